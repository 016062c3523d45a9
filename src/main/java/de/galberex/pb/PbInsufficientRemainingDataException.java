package de.galberex.pb;

/**
 * Parsing exception for input that ended before the expected amount of data was read.
 */
public class PbInsufficientRemainingDataException extends PbParsingException {
    /**
     * Factory providing the ability to {@link PbException#restore(PbStore, PbRestoreOptions) restore} a {@link PbInsufficientRemainingDataException};
     * it is added to the {@link PbException#registerRestoreFactory(Class, PbRestoreThrowableFactory) registry} by {@link Friend#startup()}.
     */
    public static final PbRestoreThrowableFactory<PbInsufficientRemainingDataException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static PbInsufficientRemainingDataException newInstance(String message, Throwable cause) {
        return new PbInsufficientRemainingDataException(message, cause);
    }

    public static PbInsufficientRemainingDataException newInstance(String message) {
        return new PbInsufficientRemainingDataException(message);
    }

    public static PbInsufficientRemainingDataException newInstance(Throwable cause) {
        return new PbInsufficientRemainingDataException(cause);
    }

    /**
     * Rebuilds the message, cause and stack trace from the store; the restored cause can only be a
     * PbException.
     */
    public static PbInsufficientRemainingDataException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new PbInsufficientRemainingDataException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    protected PbInsufficientRemainingDataException(String message, Throwable cause) {
        super(message, cause);
    }

    protected PbInsufficientRemainingDataException(String message) {
        super(message);
    }

    protected PbInsufficientRemainingDataException(Throwable cause) {
        super(cause);
    }

    protected PbInsufficientRemainingDataException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Hooks that register and deregister the factory; calling startup and shutdown in pairs keeps
     * the registry consistent.
     */
    public interface Friend {
        static void startup() {
            // Register the factory used to restore the throwable instance if its serialized
            PbException.registerRestoreFactory(PbInsufficientRemainingDataException.class, PbInsufficientRemainingDataException.RESTORE_FACTORY);
        }

        static void shutdown() {
            // Deregister the factory used to restore the throwable instance if its serialized
            PbException.deregisterRestoreFactory(PbInsufficientRemainingDataException.class);
        }
    }
}
