package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;

/**
 * The const implementation of an FutureResult.
 *
 * @param <R>
 *     The type of result.
 * @param <E>
 *     The type of exception during execution.
 */
public abstract class ConstFutureResult<R, E extends Exception> implements PbFutureResult<R, E>
{
    /**
     * Returns an instance, which always return result.
     *
     * The exception type does not matter.
     *
     * @param <R>
     *     The result type of reference.
     * @param <E>
     *     The exception type of reference.
     * @param result
     *     The result for every get().
     *
     * @return
     *     The new constant instance.
     *
     * @throws NullPointerException
     *     if result is null.
     */
    public static <R, E extends Exception> ConstFutureResult<R, E> newInstance(R result)
    {
        /**
         * Return
         */
        return new ConstResultFutureResult<>(result);
    }

    /**
     * Returns an instance, which always throws exception.
     *
     * The exception type does not matter.
     *
     * @param <R>
     *     The result type of reference.
     * @param <E>
     *     The exception type of reference.
     * @param exception
     *     The exception thrown by every get().
     *
     * @return
     *     The new constant instance.
     *
     * @throws NullPointerException
     *     if exception is null.
     */
    public static <R, E extends Exception> ConstFutureResult<R, E> newInstance(E exception)
    {
        /**
         * Return
         */
        return new ConstExceptionFutureResult<>(exception);
    }

    /**
     * Protected constructor.
     */
    protected ConstFutureResult()
    {
    }

    /**
     * A constant result is complete from creation, so it always reports that it has ended.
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
     * Nothing to wait for; this returns at once and never throws InterruptedException.
     */
    @GwtIncompatible
    @Override
    public void endWait() throws InterruptedException
    {
    }

    /**
     * The signal is only checked for null, so callers see the same argument rules as with a
     * running future, but it is never used.
     */
    @GwtIncompatible
    @Override
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(abortSignal, "abortSignal");
    }

    /**
     * The result is already at its end, so the signalable is signalled immediately on registration
     * and is not stored.
     */
    @Override
    public void addEndSignalable(Signalable signalable)
    {
        /**
         * Check
         */
        PbArguments.checkNotNull(signalable, "signalable");
        /**
         * Signal
         */
        signalable.signal();
    }

    /**
     * Nothing is stored by addEndSignalable, so there is nothing to remove.
     */
    @Override
    public void removeEndSignalable(Signalable signalable)
    {
    }

    /**
     * The text is built from store(), so each subclass controls what appears by what it puts into
     * its store.
     */
    @Override
    public String toString()
    {
        /**
         * Pass
         */
        return this.store().toString();
    }

    /**
     * An implementation, which always returns a result.
     *
     * @param <R>
     *     The result type of reference.
     * @param <E>
     *     The exception type of reference.
     */
    private static final class ConstResultFutureResult<R, E extends Exception> extends ConstFutureResult<R, E>
    {
        /**
         * The result for every get()
         */
        private final R result;

        /**
         * Protected constructor.
         *
         * @param result
         *     The result for every get().
         *
         * @throws NullPointerException
         *     if result is null.
         */
        protected ConstResultFutureResult(R result)
        {
            /**
             * Check
             */
            PbArguments.checkNotNull(result, "result");
            /**
             * Member
             */
            this.result = result;
        }

        /**
         * The same instance is returned on every call; it is never null because the constructor
         * rejects null.
         */
        @Override
        public R get() throws E
        {
            /**
             * Return
             */
            return this.result;
        }

        @Override
        public PbExpected<R> asExpected()
        {
            return PbExpected.of(this.result);
        }

        /**
         * The store holds only the key result, so it can be told apart from the exception variant,
         * which uses the key exception.
         */
        @Override
        public PbStore store()
        {
            /**
             * Create builder
             */
            final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            /**
             * Store member
             */
            storeBuilder.setValue("result", this.result);
            /**
             * Return
             */
            return storeBuilder.build();
        }
    }

    /**
     * An implementation, which always throws an exception.
     *
     * @param <R>
     *     The result type of reference.
     * @param <E>
     *     The exception type of reference.
     */
    private static final class ConstExceptionFutureResult<R, E extends Exception> extends ConstFutureResult<R, E>
    {
        /**
         * The exception.
         */
        private final E exception;

        /**
         * Protected constructor.
         *
         * @param exception
         *     The exception thrown by every get().
         *
         * @throws NullPointerException
         *     if exception is null.
         */
        protected ConstExceptionFutureResult(E exception)
        {
            /**
             * Check
             */
            PbArguments.checkNotNull(exception, "exception");
            /**
             * Member
             */
            this.exception = exception;
        }

        /**
         * The same exception object is thrown on every call, so its stack trace is the one
         * captured when it was created.
         */
        @Override
        public R get() throws E
        {
            /**
             * Throw
             */
            throw this.exception;
        }

        /**
         * An exception that is no PbException is handed over as the cause of a PbException.
         */
        @Override
        public PbExpected<R> asExpected()
        {
            return PbExpected.ofException((this.exception instanceof PbException) ? (PbException) this.exception : PbException.newInstance(this.exception));
        }

        /**
         * The store holds only the key exception, never the key result.
         */
        @Override
        public PbStore store()
        {
            /**
             * Create builder
             */
            final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            /**
             * Store member
             */
            storeBuilder.setValue("exception", this.exception);
            /**
             * Return
             */
            return storeBuilder.build();
        }
    }
}
