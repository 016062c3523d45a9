/*
 * A settable future result: a producer completes it once with set or setException, and consumers
 * poll isEnd, block in endWait, register signalables on the end signal, or call get. The end
 * signal is asserted inside the same locks that store the outcome, so a waiter woken by it finds
 * the result or exception already in place. The stored result is retained on set, each get hands
 * out another retained reference, and onRelease drops the stored one.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbModule;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * The {@link #endWait(PbSignal)} operation waits by wrapping the end signal in an end or abort signal.
 * The {@link #endWait()} operation does not wrap the end signal.
 */
public final class PbRcSimpleFutureResult<R extends PbRcObject, E extends Exception>
    extends BaseReferenceCountedObject implements ReferenceCountedFutureResult<R, E> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      PbModule.INSTANCE, PbRcSimpleFutureResult.class);

  public static <R extends PbRcObject, E extends Exception> PbRcSimpleFutureResult<R, E>
      newInstance() {
    return new PbRcSimpleFutureResult<>();
  }

  /**
   * Asserted once, by whichever of set or setException runs; nothing here clears it again.
   */
  private final Signal endSignal = Signal.newInstance();
  private final Object monitor = new Object();

  private E exception;
  private R result;

  private PbRcSimpleFutureResult() {
    super(SORT);
  }

  @Override
  public R get() throws E {
    synchronized (isMonitor) {
      checkReleased();

      synchronized (monitor) {
        if (exception != null) {
          throw exception;
        }

        // Reached when get is called before completion, for example without waiting for the end
        // signal first.
        if (result == null) {
          throw new IllegalStateException();
        }

        return References.retain(result);
      }
    }
  }

  @Override
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();

      synchronized (monitor) {
        return endSignal.isAsserted();
      }
    }
  }

  @Override
  public void endWait()
      throws InterruptedException {
    synchronized (isMonitor) {
      checkReleased();
    }

    // Waits without holding isMonitor, so set and setException can assert the end signal.
    endSignal.waitAsserted();
  }

  @Override
  public void endWait(final Signal abortSignal)
      throws InterruptedException {
    PbArguments.checkNotNull(abortSignal, "abortSignal");

    synchronized (isMonitor) {
      checkReleased();
    }

    // A private signal fed by both the end and abort signals, so one wait wakes on whichever is
    // asserted first.
    Signal signal = Signal.newInstance();
    endSignal.addSignal(signal);
    abortSignal.addSignal(signal);
    signal.waitAsserted();
    // Detaches the private signal from both sources so the end and abort signals do not keep it
    // after the wait.
    endSignal.removeSignal(signal);
    abortSignal.removeSignal(signal);

    // After an abort this returns at once; otherwise the end signal is already asserted.
    if (!abortSignal.isAsserted()) {
      endSignal.waitAsserted();
    }
  }

  @Override
  public void addEndSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      endSignal.addSignalable(signalable);
    }
  }

  @Override
  public void removeEndSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      endSignal.removeSignalable(signalable);
    }
  }

  public void set(R result) {
    PbArguments.checkNotNull(result, "result");

    synchronized (isMonitor) {
      checkReleased();

      synchronized (monitor) {
        // Both fields must still be empty, so the future is completed at most once by either
        // setter.
        PbAsserts.assertNull(this.result, "result");
        PbAsserts.assertNull(this.exception, "exception");
        // The future keeps its own reference; the caller still owns the one it passed in.
        this.result = References.retain(result);
        endSignal.setAsserted();
      }
    }
  }

  public void setException(E exception) {
    PbArguments.checkNotNull(exception, "exception");

    synchronized (isMonitor) {
      checkReleased();

      synchronized (monitor) {
        PbAsserts.assertNull(this.result, "result");
        PbAsserts.assertNull(this.exception, "exception");
        // Exceptions are not reference counted, so onRelease has nothing to release for this
        // field.
        this.exception = exception;
        endSignal.setAsserted();
      }
    }
  }

  @Override
  public PbStore store() {
    synchronized (isMonitor) {
      checkReleased();

      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      synchronized (monitor) {
        // Reads the fields under monitor so the snapshot is not mixed with a concurrent set or
        // setException.
        storeBuilder.setStore("endSignal", endSignal.store());
        if (exception != null) {
          storeBuilder.setValue("exception", exception);
        }
        if (result != null) {
          storeBuilder.setValue("result", result);
        }
      }
      return storeBuilder.build();
    }
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected void onRelease() {
    // Releases only the reference taken in set; references handed out by get belong to their
    // callers.
    synchronized (monitor) {
      if (result != null) {
        References.cleanup(result);
      }
    }
  }
}
