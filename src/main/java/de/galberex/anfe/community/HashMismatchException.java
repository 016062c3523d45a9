/*
 * Defines the exception raised on a hash mismatch, built through static factories, and lets it be
 * restored from a PbStore. The restore path reads the message, cause and stack trace from the
 * store. Friend registers RESTORE_FACTORY with PbException keyed by this class, and removes that
 * entry again on shutdown.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Is thrown in case of a hash mismatch.
 */
public final class HashMismatchException extends PbException {

    /**
     * Forwards to restore, so registering this factory routes restoration of this class through
     * the checked path below.
     */
    public static final PbRestoreThrowableFactory<HashMismatchException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static HashMismatchException newInstance(String message, Throwable cause) {
        return new HashMismatchException(message, cause);
    }

    public static HashMismatchException newInstance(String message) {
        return new HashMismatchException(message);
    }

    public static HashMismatchException newInstance(Throwable cause) {
        return new HashMismatchException(cause);
    }

    /**
     * Both arguments are checked before anything is read. Message, cause and stack trace are then
     * restored in that order.
     */
    public static HashMismatchException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new HashMismatchException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    protected HashMismatchException(String message, Throwable cause) {
        super(message, cause);
    }

    protected HashMismatchException(String message) {
        super(message);
    }

    protected HashMismatchException(Throwable cause) {
        super(cause);
    }

    /**
     * Called only from restore; the cause arrives as an optional PbException rather than any
     * Throwable.
     */
    protected HashMismatchException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Registers and deregisters the restore factory of this exception.
     */
    public interface Friend {

        /**
         * Pairs with shutdown, which deregisters the same class key.
         */
        public static void startup() {
            PbException.registerRestoreFactory(HashMismatchException.class, RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(HashMismatchException.class);
        }
    }
}
