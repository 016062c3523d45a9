/*
 * Provides future results that are already complete when they are created. A static factory wraps
 * either a result object or an exception in a private subclass. The shared constructor asserts the
 * end signal, so waits and end queries see a finished future. Every public operation takes the
 * object's monitor and fails once the object has been released. The result variant keeps its own
 * reference to the result, hands a new reference to each caller of get, and gives it up on
 * release. The exception variant rethrows the same exception on every get.
 */
package de.galberex.pb.rc;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStore;

/**
 * Constant known result (exception or result) for {@link PbRcFutureResult}.
 */
public abstract class PbRcConstFutureResult<R extends PbRcObject, E extends Exception>
		extends PbRcBaseObject
		implements PbRcFutureResult<R, E> {
	public final static PbRcObjectSort SORT= PbRcObjectSort.newInstance(PbModule.INSTANCE, PbRcConstFutureResult.class);

	public static <R extends PbRcObject, E extends Exception> PbRcConstFutureResult<R, E> newInstance(R result) {
		return new ConstResultReferenceCountedFutureResult<>(result);
	}

	public static <R extends PbRcObject, E extends Exception> PbRcConstFutureResult<R, E> newInstance(E exception) {
		return new ConstExceptionReferenceCountedFutureResult<>(exception);
	}

	private final PbSignal endSignal;

	PbRcConstFutureResult() {
		super(SORT);

		this.endSignal= PbSignal.newInstance();

		// Asserting here is what makes the result constant. Nothing in this class unasserts the
		// signal, so isEnd reports true until the object is released.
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
	public void endWait()
			throws InterruptedException {
		synchronized (isMonitor) {
			checkReleased();

			endSignal.waitAsserted();
		}
	}

	@Override
	@GwtIncompatible
	public void endWait(PbSignal abortSignal)
			throws InterruptedException {
		PbArguments.checkNotNull(abortSignal, "abortSignal");

		synchronized (isMonitor) {
			checkReleased();

			// A fresh signal is registered with both the end signal and the abort signal, so the
			// wait returns when either one asserts. It is unregistered afterwards so that neither
			// keeps it.
			PbSignal signal= PbSignal.newInstance();

			endSignal.addSignal(signal);
			abortSignal.addSignal(signal);

			signal.waitAsserted();

			endSignal.removeSignal(signal);
			abortSignal.removeSignal(signal);

			// After the combined wait, this waits on the end signal itself, which was asserted in
			// the constructor.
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
		// Delegates to the subclass store, so the text shows either the result entry or the
		// exception entry.
		return store().toString();
	}

	private final static class ConstResultReferenceCountedFutureResult<R extends PbRcObject, E extends Exception>
			extends PbRcConstFutureResult<R, E> {
		private final R result;

		protected ConstResultReferenceCountedFutureResult(R result) {
			PbArguments.checkNotNull(result, "result");

			// The future keeps a reference of its own, independent of the caller's, and drops it
			// in onRelease.
			this.result= PbRcReferences.retain(result);
		}

		@Override
		public R get()
				throws E {
			// Each call hands out one more reference, which the caller has to release.
			return PbRcReferences.retain(result);
		}

		@Override
		public PbStore store() {
			PbStore.Builder storeBuilder= PbStore.Builder.newInstance();

			storeBuilder.setValue("result", result);

			return storeBuilder.build();
		}

		@Override
		protected void onRelease() {
			PbRcReferences.cleanup(result);
		}
	}

	private final static class ConstExceptionReferenceCountedFutureResult<R extends PbRcObject, E extends Exception>
			extends PbRcConstFutureResult<R, E> {
		private final E exception;

		protected ConstExceptionReferenceCountedFutureResult(E exception) {
			PbArguments.checkNotNull(exception, "exception");

			this.exception= exception;
		}

		@Override
		public R get()
				throws E {
			// The same exception instance is thrown on every call, and it is not reference
			// counted.
			throw exception;
		}

		@Override
		public PbStore store() {
			PbStore.Builder storeBuilder= PbStore.Builder.newInstance();

			storeBuilder.setValue("exception", exception);

			return storeBuilder.build();
		}
	}
}
