/*
 * Signals a parse failure and can be rebuilt from a PbStore. Friend.startup registers
 * RESTORE_FACTORY with PbException under this class, and Friend.shutdown removes that
 * registration. Restoring reads the message, cause and stack trace through the inherited helpers.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public class PbParsingException extends PbException {

    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(PbParsingException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(PbParsingException.class);
        }
    }

    /**
     * Delegates to restore; it is what Friend.startup registers for this class.
     */
    public static final PbRestoreThrowableFactory<PbParsingException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static PbParsingException newInstance(String message, Throwable cause) {
        return new PbParsingException(message, cause);
    }

    public static PbParsingException newInstance(String message) {
        return new PbParsingException(message);
    }

    public static PbParsingException newInstance(Throwable cause) {
        return new PbParsingException(cause);
    }

    public static PbParsingException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        checkNotNull(store, "store");
        checkNotNull(options, "options");
        return new PbParsingException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    public PbParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public PbParsingException(String message) {
        super(message);
    }

    public PbParsingException(Throwable cause) {
        super(cause);
    }

    /**
     * Used only by restore, to rebuild an exception with an already restored cause and stack
     * trace.
     */
    protected PbParsingException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
