/*
 * Represents a future result that is already finished when created, holding either a value or an
 * exception, chosen by which newInstance overload is called. The constructor asserts the end
 * signal, so isEnd reports true from the start, and the waiting and signalable methods act on a
 * signal that is already set. Every public method except toString takes isMonitor and calls
 * checkReleased first, so using the object after release fails with IllegalStateException. The
 * result variant keeps its own reference to the value and hands out an extra one on each get.
 */
package de.galberex.base.refcount;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.BaseModule;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;

public abstract class ConstReferenceCountedFutureResult<R extends PbRcObject, E extends Exception>
extends BaseReferenceCountedObject
implements ReferenceCountedFutureResult<R, E> {
  public static final ReferenceCountedObjectSort SORT =
     ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, ConstReferenceCountedFutureResult.class);

  public static <R extends PbRcObject, E extends Exception> ConstReferenceCountedFutureResult<R, E>
  newInstance(R result) {
    return new ConstResultReferenceCountedFutureResult<>(result);
  }

  public static <R extends PbRcObject, E extends Exception> ConstReferenceCountedFutureResult<R, E>
  newInstance(E exception) {
    return new ConstExceptionReferenceCountedFutureResult<>(exception);
  }

  private final Signal endSignal;

  ConstReferenceCountedFutureResult() {
    super(SORT);
    endSignal = Signal.newInstance();
    // Asserted before any caller can see the object, and nothing in this class unsets it.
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
  public void endWait(Signal abortSignal) throws InterruptedException {
    PbArguments.checkNotNull(abortSignal, "abortSignal");
    synchronized (isMonitor) {
      checkReleased();
      // Builds a one-off signal fed by both the end signal and the abort signal, waits until
      // either asserts it, then unhooks it from both before waiting on the end signal itself.
      Signal signal = Signal.newInstance();
      endSignal.addSignal(signal);
      abortSignal.addSignal(signal);
      signal.waitAsserted();
      endSignal.removeSignal(signal);
      abortSignal.removeSignal(signal);
      endSignal.waitAsserted();
    }
  }

  @Override
  public void addEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      endSignal.addSignalable(signalable);
    }
  }

  @Override
  public void removeEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      endSignal.removeSignalable(signalable);
    }
  }

  @Override
  public String toString() {
    return store().toString();
  }

  private final static class ConstResultReferenceCountedFutureResult<
     R extends PbRcObject,
     E extends Exception>
  extends ConstReferenceCountedFutureResult<R, E> {
    private final R result;

    /** @throws NullPointerException If the result is null. */
    protected ConstResultReferenceCountedFutureResult(R result) {
      PbArguments.checkNotNull(result, "result");
      // The future owns this reference, and onRelease gives it back.
      this.result = References.retain(result);
    }

    @Override
    public R get() throws E {
      // Each call returns a new reference that the caller must release, while the future keeps its
      // own until onRelease.
      return References.retain(result);
    }

    @Override
    public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue("result", result);
      return storeBuilder.build();
    }

    @Override
    protected void onRelease() {
      References.cleanup(result);
    }
  }

  private final static class ConstExceptionReferenceCountedFutureResult<
     R extends PbRcObject,
     E extends Exception>
  extends ConstReferenceCountedFutureResult<R, E> {
    private final E exception;

    /** @throws NullPointerException If the exception is null. */
    protected ConstExceptionReferenceCountedFutureResult(E exception) {
      PbArguments.checkNotNull(exception, "exception");
      // The exception is not reference counted, so nothing is retained here or released later, and
      // get rethrows this same instance on every call.
      this.exception = exception;
    }

    @Override
    public R get() throws E {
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
