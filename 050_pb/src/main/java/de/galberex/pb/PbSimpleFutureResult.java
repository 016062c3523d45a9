package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

/**
 * Simple implementation of a {@link PbFutureResult}.
 * <p>
 * Thread safety is synchronized on a monitor.
 */
public final class PbSimpleFutureResult<R, E extends PbException> implements PbFutureResult<R, E>
{
    public static <R, E extends PbException> PbSimpleFutureResult<R, E> newInstance()
    {
        return new PbSimpleFutureResult<>();
    }

    private final PbSignal endSignal = PbSignal.newInstance();

    private final Object monitor = new Object();
    /**
     * Null until exactly one setter runs; from then on it is never replaced.
     */
    private PbExpected<R> result;

    private PbSimpleFutureResult()
    {
        // nop
    }

    @Override
    public R get() throws E
    {
        // Calling get before completion throws IllegalStateException instead of blocking; use
        // endWait first.
        synchronized (monitor)
        {
            if (result == null)
            {
                throw new IllegalStateException();
            }

            if (!result.isPresent())
            {
                E exception = result.castException();
                throw exception;
            }
            return result.get();
        }
    }

    @Override
    public PbExpected<R> asExpected()
    {
        synchronized (monitor)
        {
            if (result == null)
            {
                throw new IllegalStateException();
            }

            return result;
        }
    }

    @Override
    public boolean isEnd()
    {
        synchronized (monitor)
        {
            return endSignal.isAsserted();
        }
    }

    @GwtIncompatible
    @Override
    public void endWait() throws InterruptedException
    {
        endSignal.waitAsserted();
    }

    @GwtIncompatible
    @Override
    public void endWait(PbSignal abortSignal) throws InterruptedException
    {
        PbArguments.checkNotNull(abortSignal, "abortSignal");

        // A private signal is asserted by either the end signal or the abort signal. Waiting on it
        // wakes the thread on whichever comes first.
        PbSignal signal = PbSignal.newInstance();
        endSignal.addSignal(signal);
        abortSignal.addSignal(signal);

        signal.waitAsserted();

        // Detaches the helper so repeated waits do not pile up listeners on long-lived signals.
        endSignal.removeSignal(signal);
        abortSignal.removeSignal(signal);

        // After an abort this does not wait for the result to end, so the method returns early.
        if (!abortSignal.isAsserted())
        {
            endSignal.waitAsserted();
        }
    }

    @Override
    public void addEndSignalable(PbSignalable signalable)
    {
        endSignal.addSignalable(signalable);
    }

    @Override
    public void removeEndSignalable(PbSignalable signalable)
    {
        endSignal.removeSignalable(signalable);
    }

    /**
     * Signals that result calculation has finished successfully with the given
     * result.
     * <p>
     * Results must always be non-null.
     * <p>
     * Only one of - {@link #set(Object)}, {@link #setException(PbException)},
     * {@link #set(PbFutureResult)} - will succeed.
     * 
     * @throws PbAssertionException
     *             if result is already present.
     */
    public void set(R result)
    {
        PbArguments.checkNotNull(result, "result");

        synchronized (monitor)
        {
            // The result is assigned before the end signal is raised, inside the lock, so a woken
            // waiter always finds a result. A second set fails the assertion.
            PbAsserts.assertNull(this.result, "result");
            this.result = PbExpected.of(result);

            endSignal.setAsserted();
        }
    }

    /**
     * Signals that result calculation has finished erroneously with the given
     * exception.
     * <p>
     * Exceptions must always be non-null.
     * <p>
     * Only one of - {@link #set(Object)}, {@link #setException(PbException)},
     * {@link #set(PbFutureResult)} - will succeed.
     * 
     * @throws PbAssertionException
     *             if result is already present.
     */
    public void setException(E exception)
    {
        PbArguments.checkNotNull(exception, "exception");

        synchronized (monitor)
        {
            PbAsserts.assertNull(result, "result");
            result = PbExpected.ofException(exception);

            endSignal.setAsserted();
        }
    }

    /**
     * Sets this result to the result of the given another.
     * <p>
     * Only one of - {@link #set(Object)}, {@link #setException(PbException)},
     * {@link #set(PbFutureResult)} - will succeed.
     * 
     * @throws PbAssertionException
     *             if result is already present.
     */
    public void set(PbFutureResult<R, E> result)
    {
        PbArguments.checkNotNull(result, "result");

        synchronized (monitor)
        {
            PbAsserts.assertNull(this.result, "result");
            // Copies the other result's current state; asExpected throws IllegalStateException if
            // that one has not finished.
            this.result = result.asExpected();

            endSignal.setAsserted();
        }
    }

    @Override
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        synchronized (monitor)
        {
            storeBuilder.setStore("endSignal", endSignal.store());
            if (result != null)
            {
                // A success is stored as its toString text and a failure as a tracing store of the
                // exception.
                if (result.isPresent())
                    storeBuilder.setValue("result", result.get().toString());
                else
                    storeBuilder.setStore("exception",
                            result.getException().store(PbStoreOptions.TRACING_INSTANCE));
            }
        }

        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
