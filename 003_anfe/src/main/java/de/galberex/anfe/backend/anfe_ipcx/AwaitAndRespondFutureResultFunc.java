package de.galberex.anfe.backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;

/**
 * Forwards the outcome of a future result to handleResult or handleError for the request it
 * answers.
 */
public abstract class AwaitAndRespondFutureResultFunc<RESULT_TYPE> extends PbRcBaseObject {
	private static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
			AwaitAndRespondFutureResultFunc.class);

	private final IpcxRequest fixRequest;
	private final PbFutureResult<RESULT_TYPE, PbException> fixFutureResult;

	public AwaitAndRespondFutureResultFunc(IpcxRequest request, PbFutureResult<RESULT_TYPE, PbException> futureResult) {
		super(SORT);

		// The request is retained here and released in onRelease; the future result is not
		// retained.
		fixRequest = PbRcReferences.retain(request);
		fixFutureResult = futureResult;
	}

	public void addEndSignalable(PbSignalable signalable) {
		fixFutureResult.addEndSignalable(signalable);
	}

	public void removeEndSignalable(PbSignalable signalable) {
		fixFutureResult.removeEndSignalable(signalable);
	}

	public boolean isEnd() {
		return fixFutureResult.isEnd();
	}

	/**
	 * Meant to run after the result has ended; get() either yields the value or throws the
	 * failure.
	 */
	public void onEnd() {
		try {
			RESULT_TYPE result = fixFutureResult.get();
			handleResult(fixRequest, result);
		} catch (PbException e) {
			handleError(fixRequest, e);
		}
	}

	public abstract void handleResult(IpcxRequest request, RESULT_TYPE result);

	public abstract void handleError(IpcxRequest request, PbException e);

	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(fixRequest);

		super.onRelease();
	}
}
