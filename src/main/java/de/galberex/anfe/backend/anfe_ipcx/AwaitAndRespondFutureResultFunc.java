/*
 * Ties an IPC request to a pending future result: callers register end signalables through it, and
 * onEnd reads the outcome and passes it, with the request, to a subclass's result or error
 * handler.
 */
package de.galberex.anfe.backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public abstract class AwaitAndRespondFutureResultFunc<RESULT_TYPE> extends BaseReferenceCountedObject {
	private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
			AwaitAndRespondFutureResultFunc.class);

	private final IpcxRequest fixRequest;
	private final PbFutureResult<RESULT_TYPE, ? extends PbException> fixFutureResult;

	public AwaitAndRespondFutureResultFunc(IpcxRequest request, PbFutureResult<RESULT_TYPE, ? extends PbException> futureResult) {
		super(SORT);

		// The request is retained here and released in onRelease, so it stays held for this
		// object's lifetime; the future result is stored without retaining.
		fixRequest = References.retain(request);
		fixFutureResult = futureResult;
	}

	public void addEndSignalable(Signalable signalable) {
		fixFutureResult.addEndSignalable(signalable);
	}

	public void removeEndSignalable(Signalable signalable) {
		fixFutureResult.removeEndSignalable(signalable);
	}

	public boolean isEnd() {
		return fixFutureResult.isEnd();
	}

	public void onEnd() {
		try {
			// A PbException raised by get skips handleResult and goes to handleError.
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
		// Drops the reference taken in the constructor before the base class finishes its own
		// release.
		References.cleanup(fixRequest);

		super.onRelease();
	}
}
