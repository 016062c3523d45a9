/*
 * Signals that no IPC session is available for a request. Static factories build it from a
 * message, a cause or both, and restore rebuilds it from a PbStore. Friend.startup registers that
 * rebuilder under this class and Friend.shutdown removes it, so stored instances can be rebuilt
 * only between those two calls.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

/**
 * This exception is thrown if no IPC session is available.
 */
public class NoIpcSessionAvailableException extends PbException {

    // ----------------------------------------------------------------------
    // NESTED TYPES
    // ----------------------------------------------------------------------

    public interface Friend {

        /**
         * After this call, stored exceptions of this class are rebuilt through RESTORE_FACTORY,
         * which calls restore.
         */
        public static void startup() {
            registerRestoreFactory(NoIpcSessionAvailableException.class, RESTORE_FACTORY);
        }

        /**
         * Undoes the registration made by startup.
         */
        public static void shutdown() {
            deregisterRestoreFactory(NoIpcSessionAvailableException.class);
        }

    }

    // ----------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------

    public static final PbRestoreThrowableFactory<NoIpcSessionAvailableException> RESTORE_FACTORY = NoIpcSessionAvailableException::restore;

    // ----------------------------------------------------------------------
    // IMPLEMENTATION
    // ----------------------------------------------------------------------

    @Deprecated
    public static NoIpcSessionAvailableException newInstance() {
        // The deprecated no-argument form uses an empty message.
        return new NoIpcSessionAvailableException("");
    }

    public static NoIpcSessionAvailableException newInstance(String message, Throwable cause) {
        return new NoIpcSessionAvailableException(message, cause);
    }

    public static NoIpcSessionAvailableException newInstance(String message) {
        return new NoIpcSessionAvailableException(message);
    }

    public static NoIpcSessionAvailableException newInstance(Throwable cause) {
        return new NoIpcSessionAvailableException(cause);
    }

    /**
     * Rebuilds the message, optional cause and stack trace from the store; a store that cannot be
     * read surfaces as PbRestorationException.
     */
    public static NoIpcSessionAvailableException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new NoIpcSessionAvailableException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    protected NoIpcSessionAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    protected NoIpcSessionAvailableException(String message) {
        super(message);
    }

    protected NoIpcSessionAvailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Restoration-only constructor that keeps the stored stack trace instead of the one at
     * construction time.
     */
    protected NoIpcSessionAvailableException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
