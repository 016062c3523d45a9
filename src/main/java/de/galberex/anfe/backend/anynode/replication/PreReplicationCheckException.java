/*
 * A PbException subclass with no fields of its own whose instances can be rebuilt from stored
 * data. Restoration depends on Friend.startup having registered RESTORE_FACTORY with PbException;
 * Friend.shutdown deregisters it again. The factory forwards to restore, which rebuilds the
 * exception from the message, cause and stack trace held in the PbStore.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public final class PreReplicationCheckException
        extends PbException {

    /**
     * Call startup before restoring stored instances of this class and pair it with shutdown so
     * the registration does not outlive its use.
     */
    public interface Friend {
        public static void startup() {
            PbException.registerRestoreFactory(PreReplicationCheckException.class, RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(PreReplicationCheckException.class);
        }
    }

    /**
     * The lambda only forwards to restore, so both paths produce the same result.
     */
    public static final PbRestoreThrowableFactory<PreReplicationCheckException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static PreReplicationCheckException newInstance(String message, Throwable cause) {
        return new PreReplicationCheckException(message, cause);
    }

    public static PreReplicationCheckException newInstance(String message) {
        return new PreReplicationCheckException(message);
    }

    public static PreReplicationCheckException newInstance(Throwable cause) {
        return new PreReplicationCheckException(cause);
    }

    /**
     * Checks store and options for null before reading; a failure in any restore*Impl helper
     * surfaces as PbRestorationException.
     */
    public static PreReplicationCheckException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new PreReplicationCheckException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    protected PreReplicationCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    protected PreReplicationCheckException(String message) {
        super(message);
    }

    protected PreReplicationCheckException(Throwable cause) {
        super(cause);
    }

    /**
     * Reserved for restore, which supplies the cause as an optional PbException together with a
     * saved stack trace.
     */
    protected PreReplicationCheckException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
