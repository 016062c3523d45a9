/*
 * A PbException subclass that adds no state and can be rebuilt from a PbStore. Friend.startup
 * registers RESTORE_FACTORY with PbException under this class, and Friend.shutdown removes it
 * again. The factory forwards to restore, which reassembles the message, cause and stack trace.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public final class FileReplicationException
        extends PbException {

    /**
     * startup has to run before stored exceptions of this class can be restored through
     * PbException; shutdown undoes it.
     */
    public interface Friend {
        public static void startup() {
            PbException.registerRestoreFactory(FileReplicationException.class, RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(FileReplicationException.class);
        }
    }

    /**
     * Adapts the static restore to the factory interface that the registration expects.
     */
    public static final PbRestoreThrowableFactory<FileReplicationException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static FileReplicationException newInstance(String message, Throwable cause) {
        return new FileReplicationException(message, cause);
    }

    public static FileReplicationException newInstance(String message) {
        return new FileReplicationException(message);
    }

    public static FileReplicationException newInstance(Throwable cause) {
        return new FileReplicationException(cause);
    }

    /**
     * Null store or options are rejected first; each restore*Impl helper reads one part and may
     * fail with PbRestorationException.
     */
    public static FileReplicationException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new FileReplicationException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    protected FileReplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    protected FileReplicationException(String message) {
        super(message);
    }

    protected FileReplicationException(Throwable cause) {
        super(cause);
    }

    /**
     * Used only by restore, where the cause arrives as an optional PbException instead of a plain
     * Throwable.
     */
    protected FileReplicationException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
