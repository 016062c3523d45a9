package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

/**
 * Simple implementation of a {@link PbFutureResultNoThrow}.
 * <p>
 * Thread safety is synchronized on a monitor.
 */
public final class PbSimpleFutureResultNoThrow<R> implements PbFutureResultNoThrow<R>
{
    public static <R> PbSimpleFutureResultNoThrow<R> newInstance()
    {
        return new PbSimpleFutureResultNoThrow<>();
    }

    private final Signal endSignal = Signal.newInstance();

    private final Object monitor = new Object();
    /**
     * Null means "not yet set"; set rejects null, so null can never be a real result.
     */
    private R result;

    private PbSimpleFutureResultNoThrow()
    {
        // nop
    }

    @Override
    public R get()
    {
        synchronized (monitor)
        {
            // Does not wait: get before set throws IllegalStateException.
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
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        PbArguments.checkNotNull(abortSignal, "abortSignal");

        // Waits for the end signal or the abort signal, whichever fires first, then detaches the
        // helper signal from both.
        Signal signal = Signal.newInstance();
        endSignal.addSignal(signal);
        abortSignal.addSignal(signal);

        signal.waitAsserted();

        endSignal.removeSignal(signal);
        abortSignal.removeSignal(signal);

        // Waits for the end only when no abort was signalled, so an abort returns without waiting
        // for the result.
        if (!abortSignal.isAsserted())
        {
            endSignal.waitAsserted();
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable)
    {
        endSignal.addSignalable(signalable);
    }

    @Override
    public void removeEndSignalable(Signalable signalable)
    {
        endSignal.removeSignalable(signalable);
    }

    /**
     * Signals that result calculation has finished successfully with the given
     * result.
     * <p>
     * Results must always be non-null.
     * 
     * @throws PbAssertionException
     *             if result is already present.
     */
    public void set(R result)
    {
        PbArguments.checkNotNull(result, "result");

        synchronized (monitor)
        {
            PbAsserts.assertNull(this.result, "result");
            // The result is stored before the end signal is raised, so a woken waiter can always
            // read it.
            this.result = result;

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
                storeBuilder.setValue("result", result);
        }

        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
