/*
 * Defines a NoExclusiveAccessException subtype that can be built from a message, a cause, both, or
 * an ExclusiveAccessToken, and rebuilt from a PbStore. The PbException restore registry uses
 * RESTORE_FACTORY for this class. Friend.startup registers it and Friend.shutdown removes it.
 * Restoration through PbException can only yield this class between those two calls.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class LowLevelExclusiveAccessUnavailableException extends NoExclusiveAccessException {
    /**
     * Forwards to restore, so registry-driven restoration and direct calls to restore build the
     * exception in the same way.
     */
    public static final PbRestoreThrowableFactory<LowLevelExclusiveAccessUnavailableException> RESTORE_FACTORY =
        (PbStore store, PbRestoreOptions options) -> {
            return restore(store, options);
        };
    public static LowLevelExclusiveAccessUnavailableException newInstance(String message,
                                                                          Throwable cause) {
        return new LowLevelExclusiveAccessUnavailableException(
            message,
            cause
        );
    }

    public static LowLevelExclusiveAccessUnavailableException newInstance(String message) {
        return new LowLevelExclusiveAccessUnavailableException(message);
    }

    public static LowLevelExclusiveAccessUnavailableException newInstance(Throwable cause) {
        return new LowLevelExclusiveAccessUnavailableException(cause);
    }

    public static LowLevelExclusiveAccessUnavailableException newInstance(ExclusiveAccessToken token) {
        return new LowLevelExclusiveAccessUnavailableException(token);
    }

    /**
     * Checks both arguments for null first. It then rebuilds the message, cause and stack trace
     * through the inherited restore helpers and passes them to the three-part constructor.
     */
    public static LowLevelExclusiveAccessUnavailableException restore(PbStore store,
                                                                      PbRestoreOptions options)
        throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new LowLevelExclusiveAccessUnavailableException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options)
        );
    }

    protected LowLevelExclusiveAccessUnavailableException(String message,
                                                          Throwable cause) {

        super(message, cause);
    }

    protected LowLevelExclusiveAccessUnavailableException(String message) {
        super(message);
    }

    protected LowLevelExclusiveAccessUnavailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Private, so the token form can only be created through newInstance(ExclusiveAccessToken).
     */
    private LowLevelExclusiveAccessUnavailableException(ExclusiveAccessToken token) {
        super(token);
    }

    protected LowLevelExclusiveAccessUnavailableException(String message,
                                                          PbOptional<PbException> cause,
                                                          StackTraceElement[] stackTrace) {

        super(message, cause, stackTrace);
    }

    public interface Friend {
        /**
         * Must run before any stored instance of this class is restored through PbException, and
         * shutdown should undo it with the same class key.
         */
        static void startup() {
            PbException.registerRestoreFactory(
                LowLevelExclusiveAccessUnavailableException.class,
                LowLevelExclusiveAccessUnavailableException.RESTORE_FACTORY
            );
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(LowLevelExclusiveAccessUnavailableException.class);
        }
    }
}
