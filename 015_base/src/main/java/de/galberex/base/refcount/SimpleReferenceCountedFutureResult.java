/*
 * A reference-counted future is completed once, either with a reference-counted result or with an
 * exception, and lets callers poll it, wait on it or register signalables for its end. set and
 * setException store the outcome under monitor and assert endSignal. get then rethrows the
 * exception or hands out a newly retained reference to the result. Each public method first
 * checks, under the inherited isMonitor, that the object has not been released, and onRelease
 * gives back the reference held on the result.
 */
package de.galberex.base.refcount;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.BaseModule;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.Store;

public final class SimpleReferenceCountedFutureResult<R extends ReferenceCountedObject, E extends Exception> extends BaseReferenceCountedObject implements ReferenceCountedFutureResult<R, E> {
    /**
     * One sort for all instances, registered with BaseModule.INSTANCE and handed to the superclass
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        BaseModule.INSTANCE,
        SimpleReferenceCountedFutureResult.class
    );

    public static <R extends ReferenceCountedObject, E extends Exception> SimpleReferenceCountedFutureResult<R, E> newInstance()
    {
        return new SimpleReferenceCountedFutureResult<>();
    }

    private final Signal endSignal;

    /**
     * Guards exception and result. Methods that take both locks take isMonitor first and monitor
     * second; onRelease takes monitor alone.
     */
    private final Object monitor;
    private E exception;
    private R result;

    private SimpleReferenceCountedFutureResult()
    {
        super(SORT);
        endSignal = Signal.newInstance();
        monitor = new Object();
    }

    @Override
    public R get() throws E
    {
        synchronized (isMonitor) {
            checkReleased();
            synchronized (monitor) {
                if (exception != null) {
                    throw exception;
                }
                // Not ended yet: get does not block but throws, so a caller that needs the value
                // waits with endWait first.
                if (result == null) {
                    throw new IllegalStateException();
                }
                // Hands the caller its own retained reference, while the future keeps its own
                // reference until onRelease.
                return References.retain(result);
            }
        }
    }

    @Override
    public boolean isEnd()
    {
        synchronized (isMonitor) {
            checkReleased();
            synchronized (monitor) {
                return endSignal.isAsserted();
            }
        }
    }

    @Override
    public void endWait() throws InterruptedException
    {
        synchronized (isMonitor) {
            checkReleased();
        }
        // Waits without holding isMonitor, so set and setException can assert the end signal.
        endSignal.waitAsserted();
    }

    /**
     * Waits until either this future ends or abortSignal fires, via a joint signal hooked to both
     * and unhooked afterwards; after an abort it returns at once, else the end signal is already
     * asserted. The waits run without holding isMonitor, so set and setException can end them.
     */
    @Override
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        Arguments.checkNotNull(abortSignal, "abortSignal");
        synchronized (isMonitor) {
            checkReleased();
        }
        final Signal composedSignal;

        composedSignal = Signal.newInstance();
        endSignal.addSignal(composedSignal);
        abortSignal.addSignal(composedSignal);
        composedSignal.waitAsserted();
        // Both hooks are removed before returning, so the short-lived joint signal does not stay
        // attached to either signal.
        endSignal.removeSignal(composedSignal);
        abortSignal.removeSignal(composedSignal);
        if (!abortSignal.isAsserted()) {
            endSignal.waitAsserted();
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor) {
            checkReleased();
            endSignal.addSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor) {
            checkReleased();
            endSignal.removeSignalable(signalable);
        }
    }

    public void set(R result)
    {
        Arguments.checkNotNull(result, "result");
        synchronized (isMonitor) {
            checkReleased();
            synchronized (monitor) {
                // A second completion of either kind fails these checks before any field is
                // written, so the first outcome stands.
                Asserts.assertNull(this.result, "result");
                Asserts.assertNull(exception, "exception");
                // The future retains a reference of its own, and the caller's reference stays with
                // the caller.
                this.result = References.retain(result);
                endSignal.setAsserted();
            }
        }
    }

    public void setException(E exception)
    {
        Arguments.checkNotNull(exception, "exception");
        synchronized (isMonitor) {
            checkReleased();
            synchronized (monitor) {
                Asserts.assertNull(result, "result");
                Asserts.assertNull(this.exception, "exception");
                // Stored as given, since exceptions are not reference-counted; every later get
                // throws this same instance.
                this.exception = exception;
                endSignal.setAsserted();
            }
        }
    }

    @Override
    public Store store()
    {
        synchronized (isMonitor) {
            checkReleased();

            final Store.Builder storeBuilder;

            storeBuilder = Store.Builder.newInstance();
            synchronized (monitor) {
                // The end signal is always stored, while the exception and result keys appear only
                // once set.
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
    public String toString()
    {
        // Goes through store, so it takes isMonitor and runs the released check too.
        return store().toString();
    }

    @Override
    protected void onRelease()
    {
        // Matches the retain in set; only the result needs cleanup, as the exception is not
        // reference-counted.
        synchronized (monitor) {
            if (result != null) {
                References.cleanup(result);
            }
        }
    }
}
