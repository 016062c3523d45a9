package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * The const implementation of an FutureResultNoThrow.
 *
 * @param <R>
 *     The type of result.
 */
public final class ConstFutureResultNoThrow<R> implements FutureResultNoThrow<R>
{
    /**
     * Returns an instance, which always return result.
     *
     * @param <R>
     *     The result type of reference.
     * @param result
     *     The result for every get().
     *
     * @return
     *     The new constant instance.
     *
     * @throws NullPointerException
     *     if result is null.
     */
    public static <R> ConstFutureResultNoThrow<R> newInstance(R result)
    {
        /**
         * Return
         */
        return new ConstFutureResultNoThrow<>(result);
    }

    /**
     * The result for every get()
     */
    private final R result;

    /**
     * Private constructor.
     *
     * @param result
     *     The result for every get().
     *
     * @throws NullPointerException
     *     if result is null.
     */
    private ConstFutureResultNoThrow(R result)
    {
        /**
         * Check
         */
        Arguments.checkNotNull(result, "result");
        /**
         * Member
         */
        this.result = result;
    }

    /**
     * The same non-null instance is returned on every call, and this method never throws.
     */
    @Override
    public R get()
    {
        /**
         * Return
         */
        return this.result;
    }

    /**
     * A constant result is complete from creation, so this always reports the end.
     */
    @Override
    public boolean isEnd()
    {
        /**
         * Return
         */
        return true;
    }

    /**
     * Nothing to wait for; this returns at once.
     */
    @GwtIncompatible
    @Override
    public void endWait() throws InterruptedException
    {
    }

    /**
     * The signal is checked for null only and is never waited on.
     */
    @GwtIncompatible
    @Override
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        /**
         * Check
         */
        Arguments.checkNotNull(abortSignal, "abortSignal");
    }

    /**
     * The result is stored under the key result, which toString then prints.
     */
    @Override
    public Store store()
    {
        /**
         * Create builder
         */
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        /**
         * Store member
         */
        storeBuilder.setValue("result", this.result);
        /**
         * Return
         */
        return storeBuilder.build();
    }

    /**
     * The result is already at its end, so the signalable is signalled immediately and is not
     * kept.
     */
    @Override
    public void addEndSignalable(Signalable signalable)
    {
        /**
         * Check
         */
        Arguments.checkNotNull(signalable, "signalable");
        /**
         * Signal
         */
        signalable.signal();
    }

    /**
     * Nothing is kept by addEndSignalable, so there is nothing to remove.
     */
    @Override
    public void removeEndSignalable(Signalable signalable)
    {
    }

    /**
     * The text is taken from store(), so it shows the result value.
     */
    @Override
    public String toString()
    {
        /**
         * Pass
         */
        return this.store().toString();
    }
}
