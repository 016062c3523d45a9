package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.annotations.GwtIncompatible;

import java.io.FileNotFoundException;

/**
 * {@link Throwable} and exception utility class.
 *
 * @see #throwThrowable(Throwable)
 * @see #printStackTraceToConsole(Throwable)
 */
public final class PbExceptions
{
    /**
     * Throws the given throwable.
     *
     * @param throwable The throwable.
     * @throws RuntimeException Thrown on the throwable is an instance of {@link RuntimeException} or this exception
     *             when the given throwable is not a {@link RuntimeException} or an {@link Error}.
     * @throws Error Thrown on the throwable is an instance of {@link Error}.
     */
    public static void throwThrowable(Throwable throwable)
    {
        checkNotNull(throwable, "throwable");
        if (throwable instanceof RuntimeException)
        {
            // Unchecked types are rethrown unchanged so callers see the original instance.
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error)
        {
            throw (Error) throwable;
        }
        // Checked throwables are wrapped, since this method declares no checked exceptions.
        throw new RuntimeException("Unknown throwable.", throwable);
    }

    /**
     * Extracts an object of type T, from {@code instance}'s {@code throwable}'s list of (inner) exceptions if any of
     * them is of the specified type, using a given extractor used for testing and extraction.
     *
     * @param instance A throwable.
     * @param extractor An extractor used for testing and extraction.
     * @return The extracted object.
     */
    public static <T> PbOptional<? extends T> extract(Throwable instance, Extractor<T> extractor)
    {
        checkNotNull(extractor, "extractor");
        checkNotNull(instance, "instance");

        Throwable cause = instance;
        // do-while so the given throwable itself is tested before its causes.
        do
        {
            if (extractor.test(cause))
            {
                return PbOptional.of(extractor.transform(cause));
            }
            // Walks getCause until null; a cyclic cause chain would loop forever.
            cause = cause.getCause();
        } while (cause != null);
        return PbOptional.empty();
    }

    /**
     * Extracts an exception of the specific type T, from {@code instance}'s list of (inner) exceptions if any of them
     * is of the specified type.
     *
     * @param instance A throwable.
     * @param exceptionClass The specific class type.
     * @return The extracted exception.
     */
    @GwtIncompatible
    public static <T extends Throwable> PbOptional<? extends T> extract(Throwable instance, Class<T> exceptionClass)
    {
        checkNotNull(exceptionClass, "exceptionClass");
        checkNotNull(instance, "instance");

        Throwable cause = instance;
        do
        {
            if (exceptionClass.isInstance(cause))
            {
                // The first match wins, searching from the outermost throwable inward.
                return PbOptional.of(exceptionClass.cast(cause));
            }
            cause = cause.getCause();
        } while (cause != null);
        return PbOptional.empty();
    }

    /**
     * Prints the given {@link Throwable}'s stack trace to the console (System.err).
     *
     * @param throwable The {@link Throwable} object to be analyzed.
     */
    @GwtIncompatible
    public static void printStackTraceToConsole(Throwable throwable)
    {
        checkNotNull(throwable, "throwable");
        // Throwable.printStackTrace writes to System.err.
        throwable.printStackTrace();
    }

    /**
     * Extracts a file not found exception from either {@code throwable} itself or from {@code throwable}'s list of
     * (inner) exceptions if any of them is a file not found exception.
     *
     * @param throwable A throwable.
     * @return Extracted file not found exception.
     */
    @GwtIncompatible
    public static PbOptional<FileNotFoundException> extractFileNotFoundException(Throwable throwable)
    {
        checkNotNull(throwable, "throwable");
        Throwable exception = throwable;
        // Tests the throwable itself first, then each cause in turn.
        do
        {
            if (exception instanceof FileNotFoundException)
            {
                return PbOptional.of((FileNotFoundException) exception);
            }
            exception = exception.getCause();
        } while (exception != null);
        return PbOptional.empty();
    }

    /**
     * Suppresses default constructor.
     */
    private PbExceptions()
    {
        super();
    }

    /**
     * Represents a object extractor from a general throwable. It is used for easily testing and getting one specific
     * exception within a set of exceptions.
     *
     * @param <T> The extraction type.
     */
    public interface Extractor<T>
    {
        /**
         * Returns true if and only if given input matches specified extraction requirements.
         *
         * @param exception A throwable.
         * @return True if the input matches, false otherwise.
         */
        boolean test(Throwable exception);

        /**
         * Applies the object extraction.
         *
         * @param exception A throwable.
         * @return The extracted object.
         */
        T transform(Throwable exception);
    }
}
