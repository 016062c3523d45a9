/*
 * An already-finished future result of the reference-counted kind. The constructor asserts the end
 * signal, and nothing here unasserts it, so the result counts as ended from creation. One private
 * subclass holds a value and the other holds an exception, and the two static factories pick
 * between them. get either hands out a retained value or throws the stored exception. The public
 * members that touch the end signal lock isMonitor and call checkReleased before doing anything
 * else.
 */
package de.galberex.pb.rc;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStore;

public abstract class PbRcConstFutureResult<R extends PbRcObject,E extends Exception>
	extends PbRcBaseObject implements PbRcFutureResult<R,E> {

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
		PbModule.INSTANCE, PbRcConstFutureResult.class);

	public static <R extends PbRcObject,E extends Exception>
	PbRcConstFutureResult<R,E> newInstance(R result) {
		return new ConstResultReferenceCountedFutureResult<>(result);
	}

	public static <R extends PbRcObject,E extends Exception>
	PbRcConstFutureResult<R,E> newInstance(E exception) {
		return new ConstExceptionReferenceCountedFutureResult<>(exception);
	}

	private final PbSignal endSignal;

	/**
	 * The subclasses' constructors run this first, so the end signal is already asserted before
	 * either one stores its result or exception.
	 */
	PbRcConstFutureResult() {
		super(SORT);
		PbSignal endSignal = PbSignal.newInstance();
		this.endSignal = endSignal;
		endSignal.setAsserted();
	}

	@Override
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return endSignal.isAsserted();
		}
	}

	@Override
	@GwtIncompatible
	public void endWait() throws InterruptedException {
		synchronized (isMonitor) {
			checkReleased();
			endSignal.waitAsserted();
		}
	}

	@Override
	@GwtIncompatible
	public void endWait(PbSignal abortSignal) throws InterruptedException {
		PbArguments.checkNotNull(abortSignal, "abortSignal");
		synchronized (isMonitor) {
			checkReleased();

			// A temporary signal is linked to both the end signal and the abort signal, so the
			// wait below ends when either of them fires. It is unlinked afterwards so it does not
			// stay attached to the two longer-lived signals.
			PbSignal signal = PbSignal.newInstance();

			endSignal.addSignal(signal);
			abortSignal.addSignal(signal);

			signal.waitAsserted(); // wait

			endSignal.removeSignal(signal);
			abortSignal.removeSignal(signal);

			endSignal.waitAsserted();
		}
	}

	@Override
	public void addEndSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			endSignal.addSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			endSignal.removeSignalable(signalable);
		}
	}

	@Override
	public String toString() {
		// Each subclass builds its own store, under the key "result" or "exception", and that
		// store supplies the text.
		return store().toString();
	}

	private static final class ConstResultReferenceCountedFutureResult<R extends PbRcObject,E extends Exception>
		extends PbRcConstFutureResult<R,E> {

		private final R result;

		protected ConstResultReferenceCountedFutureResult(R result) {
			PbArguments.checkNotNull(result, "result");
			// Retaining here gives this object its own reference, which onRelease gives back.
			this.result = PbRcReferences.retain(result);
		}

		@Override
		public R get() throws E {
			// Each call adds a reference that the caller owns and must clean up. The reference
			// held by this object is left untouched.
			return PbRcReferences.retain(result);
		}

		@Override
		public PbStore store() {
			PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValue("result", result);
			return storeBuilder.build();
		}

		@Override
		protected void onRelease() {
			PbRcReferences.cleanup(result);
		}
	}

	private static final class ConstExceptionReferenceCountedFutureResult<R extends PbRcObject,E extends Exception>
		extends PbRcConstFutureResult<R,E> {

		private final E exception;

		protected ConstExceptionReferenceCountedFutureResult(E exception) {
			PbArguments.checkNotNull(exception, "exception");
			// The exception is stored as given, and this subclass has no onRelease, so there is
			// nothing to give back on release.
			this.exception = exception;
		}

		@Override
		public R get() throws E {
			// Every call throws the same stored exception instance.
			throw exception;
		}

		@Override
		public PbStore store() {
			PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValue("exception", exception);
			return storeBuilder.build();
		}
	}
}
