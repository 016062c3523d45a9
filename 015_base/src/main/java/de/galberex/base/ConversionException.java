package de.galberex.base;

/**
 * A conversion error has been occurred.
 */
public class ConversionException extends UnexpectedException
{
    /**
     * A constant instance of an ConversionExceptionRestoreFactory.
     */
    public static final RestoreThrowableFactory<ConversionException> RESTORE_FACTORY =
            (store, options) -> ConversionException.restore(store, options);

    /**
     * Factory method to construct a new instance.
     *
     * @param message
     *     The message of this exception.
     * @param cause
     *     The cause for this exception.
     *
     * @return
     *     The instance.
     */
    public static ConversionException newInstance(String message, Throwable cause)
    {
        /**
         * Return
         */
        return new ConversionException(message, cause);
    }

    /**
     * Factory method to construct a new instance.
     *
     * @param message
     *     The message of this exception.
     *
     * @return
     *     The instance.
     */
    public static ConversionException newInstance(String message)
    {
        /**
         * Return
         */
        return new ConversionException(message);
    }

    /**
     * Factory method to construct a new instance.
     *
     * @param cause
     *     The cause for this exception.
     *
     * @return
     *     The instance.
     */
    public static ConversionException newInstance(Throwable cause)
    {
        /**
         * Return
         */
        return new ConversionException(cause);
    }

    /**
     * Restores the exception.
     *
     * @param store
     *     The store with informations to restore this object.
     * @param options
     *     Options to restore this object.
     *
     * @return
     *     The restored object.
     *
     * @throws PbRestorationException
     *     if store could no reconstructed to an object.
     * @throws NullPointerException
     *     if store or options is null.
     */
    public static ConversionException restore(Store store, RestoreOptions options) throws PbRestorationException
    {
        /**
         * Check
         */
        Arguments.checkNotNull(store, "store");
        // Both arguments are checked before any field is read, so a null fails here and not part
        // way through the restore.
        Arguments.checkNotNull(options, "options");
        /**
         * Get arguments.
         */
        final String message = ConversionException.restoreMessageImpl(store, options);
        // The cause comes back as an UnexpectedException, not the original Throwable type, and it
        // is absent when the store holds none.
        final Optional<UnexpectedException> cause = ConversionException.restoreCauseImpl(store, options);
        // The restored stack trace is passed to the constructor, so the exception shows where it
        // was originally thrown and not this restore call.
        final StackTraceElement[] stackTraceElements = ConversionException.restoreStackTraceImpl(store, options);
        /**
         * Return
         */
        return new ConversionException(message, cause, stackTraceElements);
    }

    /**
     * Protected constructor.
     *
     * @param message
     *     The message of this exception.
     * @param cause
     *     The cause for this exception.
     */
    protected ConversionException(String message, Throwable cause)
    {
        /**
         * Parent
         */
        super(message, cause);
    }

    /**
     * Protected constructor.
     *
     * @param message
     *     The message of this exception.
     */
    protected ConversionException(String message)
    {
        /**
         * Parent
         */
        super(message);
    }

    /**
     * Protected constructor.
     *
     * @param cause
     *     The cause for this exception.
     */
    protected ConversionException(Throwable cause)
    {
        /**
         * Parent
         */
        super(cause);
    }

    /**
     * Protected constructor for restore.
     *
     * @param message
     *     The message of this exception.
     * @param cause
     *     The cause of this exception.
     * @param stackTraceElements
     *     The stack trace of this exception.
     */
    protected ConversionException(String message, Optional<UnexpectedException> cause, StackTraceElement[] stackTraceElements)
    {
        /**
         * Parent Class.
         */
        super(message, cause, stackTraceElements);
    }

    /**
     * Methods to extend this package.
     */
    public interface Friend
    {
        /**
         * Friend startup implementation method.
         */
        public static void startup()
        {
            /**
             * Add restore factory.
             */
            UnexpectedException.registerRestoreFactory(ConversionException.class, ConversionException.RESTORE_FACTORY);
        }

        /**
         * Friend shutdown implementation method.
         */
        public static void shutdown()
        {
            /**
             * Remove restore factory.
             */
            UnexpectedException.deregisterRestoreFactory(ConversionException.class);
        }
    }
}
