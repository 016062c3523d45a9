/*
 * Signals that a request had no exclusive access to the system. Static factories build it from a
 * message, a cause, both, or an ExclusiveAccessToken whose string form goes into the message.
 * restore rebuilds an instance from a PbStore. Friend.startup registers that rebuilder under this
 * class and Friend.shutdown removes it, so stored instances can be rebuilt only between those two
 * calls.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

/**
 * This exception is thrown if no exclusive access to the system is available.
 */
public class NoExclusiveAccessException extends PbException {

    // ----------------------------------------------------------------------
    // NESTED TYPES
    // ----------------------------------------------------------------------

    public interface Friend {

        /**
         * After this call, stored exceptions of this class are rebuilt through RESTORE_FACTORY,
         * which calls restore.
         */
        public static void startup() {
            registerRestoreFactory(NoExclusiveAccessException.class, RESTORE_FACTORY);
        }

        /**
         * Removes the registration made by startup; restoring this class after that depends on the
         * base restore logic.
         */
        public static void shutdown() {
            deregisterRestoreFactory(NoExclusiveAccessException.class);
        }

    }

    // ----------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------

    public static final PbRestoreThrowableFactory<NoExclusiveAccessException> RESTORE_FACTORY = NoExclusiveAccessException::restore;

    // ----------------------------------------------------------------------
    // IMPLEMENTATION
    // ----------------------------------------------------------------------

    @Deprecated
    public static NoExclusiveAccessException newInstance() {
        // The deprecated no-argument form uses an empty message.
        return new NoExclusiveAccessException("");
    }

    public static NoExclusiveAccessException newInstance(String message, Throwable cause) {
        return new NoExclusiveAccessException(message, cause);
    }

    public static NoExclusiveAccessException newInstance(String message) {
        return new NoExclusiveAccessException(message);
    }

    public static NoExclusiveAccessException newInstance(Throwable cause) {
        return new NoExclusiveAccessException(cause);
    }

    /**
     * Builds a message that names the offending token.
     */
    public static NoExclusiveAccessException newInstance(ExclusiveAccessToken token) {
        return new NoExclusiveAccessException(token);
    }

    /**
     * Reads the message, optional cause and stack trace back from the store, in that order, and
     * passes all three to the restoring constructor.
     */
    public static NoExclusiveAccessException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new NoExclusiveAccessException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    protected NoExclusiveAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    protected NoExclusiveAccessException(String message) {
        super(message);
    }

    protected NoExclusiveAccessException(Throwable cause) {
        super(cause);
    }

    protected NoExclusiveAccessException(ExclusiveAccessToken token) {
        // The token is null-checked inside the format call, so a null token fails before any
        // message is built.
        super(PbStrings.format("Token has no exclusive access. Token: %s", PbArguments.checkNotNull(token, "token")));
    }

    /**
     * Restoration-only constructor that keeps the stored stack trace instead of the one at
     * construction time.
     */
    protected NoExclusiveAccessException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
