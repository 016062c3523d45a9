package de.galberex.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Failure of an IPC client session; it can be rebuilt from a Store through the factory
 * that Friend registers with PbException.
 */
public class IpcClientSessionException extends PbException {
    // ------------------------------------------------------------------
    // Restorers
    // ------------------------------------------------------------------
    public static final PbRestoreThrowableFactory<IpcClientSessionException> RESTORE_FACTORY =
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    public static IpcClientSessionException newInstance(final String message, final Throwable cause) {
        return new IpcClientSessionException(message, cause);
    }

    public static IpcClientSessionException newInstance(final String message) {
        return new IpcClientSessionException(message);
    }

    public static IpcClientSessionException newInstance(final Throwable cause) {
        return new IpcClientSessionException(cause);
    }

    /**
     * Rebuilds an exception from its stored message, cause and stack trace, so a failure that is
     * persisted or carried across a process boundary keeps its detail. Null arguments are rejected
     * before any field is read.
     */
    public static IpcClientSessionException restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new IpcClientSessionException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options)
        );
    }

    // ------------------------------------------------------------------
    // Friends
    // ------------------------------------------------------------------
    public interface Friend {
        /**
         * Until this runs, PbException has no factory for this class and cannot restore
         * it; call it before any stored instance may be read.
         */
        static void startup() {
            PbException.registerRestoreFactory(IpcClientSessionException.class, RESTORE_FACTORY);
        }

        /**
         * Undoes startup; after this, stored instances of this class can no longer be restored
         * through PbException.
         */
        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcClientSessionException.class);
        }
    }

    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    protected IpcClientSessionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected IpcClientSessionException(final String message) {
        super(message);
    }

    protected IpcClientSessionException(final Throwable cause) {
        super(cause);
    }

    /**
     * Used only by restore; the cause is an Optional PbException and the stack trace is
     * taken over as stored.
     */
    protected IpcClientSessionException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
