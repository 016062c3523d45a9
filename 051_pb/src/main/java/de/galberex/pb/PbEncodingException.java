/*
 * Defines the exception for encoding failures and lets it be rebuilt from a stored form. restore
 * reads the message, cause and stack trace back out of a PbStore through the restore helpers.
 * RESTORE_FACTORY exposes restore so that Friend.startup can register it under this class, and
 * Friend.shutdown removes that registration again.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public class PbEncodingException extends PbException {
    public static PbEncodingException newInstance(String message, Throwable cause) {
        return new PbEncodingException(message, cause);
    }

    public static PbEncodingException newInstance(String message) {
        return new PbEncodingException(message);
    }

    public static PbEncodingException newInstance(Throwable cause) {
        return new PbEncodingException(cause);
    }

    public static PbEncodingException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        checkNotNull(store, "store");
        checkNotNull(options, "options");

        return new PbEncodingException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    protected PbEncodingException(String message, Throwable cause) {
        super(message, cause);
    }

    protected PbEncodingException(String message) {
        super(message);
    }

    protected PbEncodingException(Throwable cause) {
        super(cause);
    }

    /**
     * Used by restore to carry a cause and stack trace read from a store.
     */
    protected PbEncodingException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    public interface Friend {
        public static void startup() {
            PbException.registerRestoreFactory(PbEncodingException.class, PbEncodingException.RESTORE_FACTORY);
        }
        public static void shutdown() {
            PbException.deregisterRestoreFactory(PbEncodingException.class);
        }
    }

    /**
     * Static, so it is set when the class initializes, which the reference in Friend.startup
     * brings about before the value is read.
     */
    public static final PbRestoreThrowableFactory<PbEncodingException> RESTORE_FACTORY = PbEncodingException::restore;
}
