/*
 * A ParsingException subtype that can be rebuilt from a Store. Every constructor is protected, so
 * the newInstance methods and restore are the ways to create one. restore reads the message, cause
 * and stack trace from the store through inherited helpers and passes them to the matching
 * constructor. Friend.startup registers RESTORE_FACTORY with UnexpectedException under this class,
 * and Friend.shutdown removes that registration.
 */
package de.galberex.base;

public class InsufficientRemainingDataException
extends ParsingException {
    /**
     * Adapts restore to the factory shape that UnexpectedException.registerRestoreFactory takes.
     */
    public static final RestoreThrowableFactory<InsufficientRemainingDataException> RESTORE_FACTORY =
            (store, options) -> InsufficientRemainingDataException.restore(store, options);

    public static InsufficientRemainingDataException newInstance(String message, Throwable cause) {
        return new InsufficientRemainingDataException(message, cause);
    }

    public static InsufficientRemainingDataException newInstance(String message) {
        return new InsufficientRemainingDataException(message);
    }

    public static InsufficientRemainingDataException newInstance(Throwable cause) {
        return new InsufficientRemainingDataException(cause);
    }

    public static InsufficientRemainingDataException restore(Store store, RestoreOptions options)
        throws PbRestorationException {
        Arguments.checkNotNull(store, "store");
        Arguments.checkNotNull(options, "options");

        // The three arguments are evaluated left to right, so message, cause and stack trace are
        // read in that order. If any read throws, no instance is built.
        return new InsufficientRemainingDataException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options)
        );
    }

    protected InsufficientRemainingDataException(String message, Throwable cause) {
        super(message, cause);
    }

    protected InsufficientRemainingDataException(String message) {
        super(message);
    }

    protected InsufficientRemainingDataException(Throwable cause) {
        super(cause);
    }

    /**
     * Used only by restore; the cause arrives as an Optional of UnexpectedException rather than a
     * Throwable.
     */
    protected InsufficientRemainingDataException(
        String message,
        Optional<UnexpectedException> cause,
        StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    public interface Friend {
        public static void startup() {
            UnexpectedException.registerRestoreFactory(
                InsufficientRemainingDataException.class,
                InsufficientRemainingDataException.RESTORE_FACTORY
            );
        }

        public static void shutdown() {
            UnexpectedException.deregisterRestoreFactory(InsufficientRemainingDataException.class);
        }
    }
}
