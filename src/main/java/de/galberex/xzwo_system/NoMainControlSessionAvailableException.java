/*
 * Signals that no MAIN control session is available for a request. Static factories build it from
 * a message, a cause or both, and restore rebuilds it from a PbStore. Friend.startup registers
 * that rebuilder under this class and Friend.shutdown removes it, so stored instances can be
 * rebuilt only between those two calls.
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
 * This exception is thrown if no MAIN Control session is available.
 */
public class NoMainControlSessionAvailableException extends PbException {

    // ----------------------------------------------------------------------
    // NESTED TYPES
    // ----------------------------------------------------------------------

    public interface Friend {

        /**
         * After this call, stored exceptions of this class are rebuilt through RESTORE_FACTORY,
         * which calls restore.
         */
        public static void startup() {
            registerRestoreFactory(NoMainControlSessionAvailableException.class, RESTORE_FACTORY);
        }

        /**
         * Undoes the registration made by startup.
         */
        public static void shutdown() {
            deregisterRestoreFactory(NoMainControlSessionAvailableException.class);
        }

    }

    // ----------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------

    public static final PbRestoreThrowableFactory<NoMainControlSessionAvailableException> RESTORE_FACTORY = NoMainControlSessionAvailableException::restore;

    // ----------------------------------------------------------------------
    // IMPLEMENTATION
    // ----------------------------------------------------------------------

    @Deprecated
    public static NoMainControlSessionAvailableException newInstance() {
        // The deprecated no-argument form uses an empty message.
        return new NoMainControlSessionAvailableException("");
    }

    public static NoMainControlSessionAvailableException newInstance(String message, Throwable cause) {
        return new NoMainControlSessionAvailableException(message, cause);
    }

    public static NoMainControlSessionAvailableException newInstance(String message) {
        return new NoMainControlSessionAvailableException(message);
    }

    public static NoMainControlSessionAvailableException newInstance(Throwable cause) {
        return new NoMainControlSessionAvailableException(cause);
    }

    /**
     * Rebuilds the message, optional cause and stack trace from the store; both arguments are
     * checked for null first.
     */
    public static NoMainControlSessionAvailableException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new NoMainControlSessionAvailableException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    protected NoMainControlSessionAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    protected NoMainControlSessionAvailableException(String message) {
        super(message);
    }

    protected NoMainControlSessionAvailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Restoration-only constructor that keeps the stored stack trace instead of the one at
     * construction time.
     */
    protected NoMainControlSessionAvailableException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
