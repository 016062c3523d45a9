package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.NoSuchElementException;

/**
 * This class represents a result state which is either a {@code value} or a {@code exception}. While you may raise an
 * exception, asynchronous operations may not have raised an exception in the thread running the method. Such operation
 * may have returned an asynchronous object which was then processed within an asynchronous callback. In such cases
 * where an exception occurred, and where this was non-recoverable, within the mentioned call back such instance is
 * useful to pass an exception to the callback rather than handling the not-completed operation task, e.g.
 * {@code onFail}.
 *
 *
 * @param <T> Type of the value response to return.
 * @see PbOptional
 */
public abstract class PbExpected<T>
{
    /**
     * Returns a new instance of {@link PbExpected} with a result value.
     *
     * @param value The result value.
     * @return A new {@code PbExpected} instance with a result value.
     */
    public static final <T> PbExpected<T> of(T value)
    {
        // Null values are rejected by ValueImpl's constructor.
        return new ValueImpl<>(value);
    }

    /**
     * Returns a new instance of {@link PbExpected} with a result exception.
     *
     * @param exception The result exception.
     * @return A new {@code PbExpected} instance with a result exception.
     */
    public static final <T> PbExpected<T> ofException(PbException exception)
    {
        // Null exceptions are rejected by ExceptionImpl's constructor.
        return new ExceptionImpl<>(exception);
    }

    /**
     * Transforms a {@code PbExpected} type optional into an {@link PbOptional}.
     * <p>
     * When the given {@code value} is present, the returned optional will also be present.
     *
     * @param value A {@code PbExpected} type optional.
     * @return An optional of the value, empty when the given {@code value} holds an exception.
     */
    public static <T> PbOptional<T> toOptional(PbExpected<T> value)
    {
        checkNotNull(value, "value");
        if (value.isPresent())
        {
            return PbOptional.of(value.get());
        }
        return PbOptional.empty();
    }

    /**
     * Returns {@code true} if this result contains a value, {@code false} otherwise.
     * 
     * @return {@code true} if this result contains a value.
     * @see #get()
     */
    public abstract boolean isPresent();

    /**
     * Returns the result value.
     * 
     * @return The result value.
     * @throws NoSuchElementException Thrown when there is no value present.
     * @see #isPresent()
     */
    public abstract T get();

    /**
     * Returns the result exception.
     *
     * @return The result exception.
     * @throws NoSuchElementException Thrown when the result is a valid value.
     * @see #isPresent()
     */
    public abstract PbException getException();

    /**
     * Returns the result value, or throws the exception present in this result.
     *
     * @return The result value.
     * @throws PbException Thrown when the result contains an exception rather than a value.
     * @see #isPresent()
     */
    public abstract T getOrThrow() throws PbException;

    /**
     * Casts this result exception into a specific instance.
     * <p>
     * This is rather unsafely.
     *
     * @return This result exception casted.
     * @see #isPresent()
     */
    public abstract <CASTED extends PbException> CASTED castException();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    /**
     * Returns the result value in case such is present and the second parameter in case not.
     *
     * @param valueIfUnexpected The return value in case no result value is present.
     * @return Result value (or the second parameter's value when no result value is present).
     */
    public abstract String toString(String valueIfUnexpected);

    /**
     * Implementation for results containing a value.
     * 
     * @param <T> Value's type.
     */
    private static class ValueImpl<T> extends PbExpected<T>
    {
        /** The result value. */
        private final T value;

        /**
         * Constructor.
         * 
         * @param value Result value.
         */
        private ValueImpl(T value)
        {
            super();
            checkNotNull(value, "value");
            this.value = value;

        }

        @Override
        public boolean isPresent()
        {
            return true;
        }

        @Override
        public T get()
        {
            return value;
        }

        @Override
        public PbException getException()
        {
            throw new NoSuchElementException();
        }

        @Override
        public T getOrThrow() throws PbException
        {
            return value;
        }

        @Override
        public <CASTED extends PbException> CASTED castException()
        {
            throw new NoSuchElementException();
        }

        @Override
        public int hashCode()
        {
            // Value is never null, as the constructor rejects it.
            return value.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            // A value result never equals an exception result, even when their contents match.
            if (!(obj instanceof ValueImpl))
            {
                return false;
            }
            ValueImpl<?> other = (ValueImpl<?>) obj;
            if (!value.equals(other.value))
            {
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            return value.toString();
        }

        @Override
        public String toString(String valueIfUnexpected)
        {
            checkNotNull(valueIfUnexpected, "valueIfUnexpected");
            // The argument is still null-checked for parity with ExceptionImpl, although the value
            // is always returned.
            return value.toString();
        }
    }

    /**
     * Implementation for results containing an exception.
     */
    private static final class ExceptionImpl<T> extends PbExpected<T>
    {
        /** The result exception. */
        private final PbException exception;

        /**
         * Constructor.
         * 
         * @param exception Result exception.
         */
        private ExceptionImpl(PbException exception)
        {
            super();
            checkNotNull(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean isPresent()
        {
            return false;
        }

        @Override
        public T get()
        {
            throw new NoSuchElementException();
        }

        @Override
        public PbException getException()
        {
            return exception;
        }

        @Override
        public T getOrThrow() throws PbException
        {
            // Rethrows the same stored instance each time, so repeated calls surface the same
            // exception.
            throw exception;
        }

        @Override
        public <CASTED extends PbException> CASTED castException()
        {
            // The cast is unchecked; a wrong CASTED type fails with ClassCastException at the
            // caller's assignment, not here.
            return (CASTED) exception;
        }

        @Override
        public int hashCode()
        {
            return exception.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof ExceptionImpl))
            {
                return false;
            }
            ExceptionImpl<?> other = (ExceptionImpl<?>) obj;
            if (!exception.equals(other.exception))
            {
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            // Value results print just the value, while exception results get this prefix so the
            // two can be told apart.
            return "Unexpected [" + exception + "]";
        }

        @Override
        public String toString(String valueIfUnexpected)
        {
            checkNotNull(valueIfUnexpected, "valueIfUnexpected");
            return valueIfUnexpected;
        }
    }
}
