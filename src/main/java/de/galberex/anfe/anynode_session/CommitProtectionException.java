/*
 * PbException subtype for commit protection errors, which can be rebuilt from a PbStore.
 * RESTORE_FACTORY points at restore, which rebuilds the message, cause and stack trace through the
 * PbException helpers. Friend.startup registers that factory with PbException for this class, and
 * Friend.shutdown removes it again, so restoring by class depends on startup having run.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class CommitProtectionException extends PbException {

    public static final PbRestoreThrowableFactory<CommitProtectionException> RESTORE_FACTORY =
            (CommitProtectionException::restore);


    @Deprecated
    public static CommitProtectionException newInstance() {
        // Creates the exception with an empty message and no cause.
        return new CommitProtectionException("");
    }

    /**
     * @param message could be {@code null}
     * @param cause could be {@code null}
     */
    public static CommitProtectionException newInstance(
            String message, Throwable cause) {
        return new CommitProtectionException(message, cause);
    }

    public static CommitProtectionException newInstance(
            String message) {
        return new CommitProtectionException(message);
    }

    public static CommitProtectionException newInstance(
            Throwable cause) {
        return new CommitProtectionException(cause);
    }

    /**
     * Each part is read back through the inherited restore helpers, and the cause comes back as an
     * optional PbException, matching the protected constructor below.
     */
    public static CommitProtectionException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new CommitProtectionException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }


    /**
     * @param message could be {@code null}
     * @param cause could be {@code null}
     */
    protected CommitProtectionException(String message, Throwable cause) {
        super(message, cause);
    }

    protected CommitProtectionException(String message) {
        super(message);
    }

    protected CommitProtectionException(Throwable cause) {
        super(cause);
    }

    /**
     * Used only by restore, so that a restored exception keeps its recorded stack trace instead of
     * the trace of the restoring call.
     */
    protected CommitProtectionException(String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }


    public interface Friend {

        /**
         * Must run before restoring this class by its registered factory; shutdown undoes the
         * registration.
         */
        static void startup() {
            PbException.registerRestoreFactory(CommitProtectionException.class,
                    CommitProtectionException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(CommitProtectionException.class);
        }

    }

}
