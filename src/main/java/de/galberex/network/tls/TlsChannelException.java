/*
 * Signals a failure tied to a TLS channel within the Pb exception framework, and can be rebuilt
 * from a PbStore. RESTORE_FACTORY delegates to restore, which rebuilds the message, cause and
 * stack trace using helpers inherited from PbException. Friend.startup registers that factory
 * under this class, and Friend.shutdown removes it again.
 */
package de.galberex.network.tls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

/**
 * Exceptional condition related to a TLS channel.
 */
public final class TlsChannelException extends PbException {

    /**
     * Lambda that forwards straight to restore, so it throws whatever restore throws.
     */
    public static final PbRestoreThrowableFactory<TlsChannelException> RESTORE_FACTORY = (final PbStore store,
            final PbRestoreOptions options) -> TlsChannelException.restore(store, options);

    public interface Friend {

        /**
         * Registers RESTORE_FACTORY under this class so the shared restore registry can recreate
         * stored instances. shutdown deletes that entry.
         */
        public static void startup() {
            registerRestoreFactory(TlsChannelException.class, RESTORE_FACTORY);
        }

        public static void shutdown() {
            deregisterRestoreFactory(TlsChannelException.class);
        }

    }

    public static TlsChannelException newInstance(final String message, final Throwable cause) {
        return new TlsChannelException(message, cause);
    }

    public static TlsChannelException newInstance(final String message) {
        return new TlsChannelException(message);
    }

    public static TlsChannelException newInstance(final Throwable cause) {
        return new TlsChannelException(cause);
    }

    public static TlsChannelException restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Message, cause and stack trace are each read back by inherited helpers. The cause comes
        // back as a PbOptional of PbException, which matches the restoring constructor below.
        return new TlsChannelException(TlsChannelException.restoreMessageImpl(store, options),
                restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    protected TlsChannelException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected TlsChannelException(final String message) {
        super(message);
    }

    protected TlsChannelException(final Throwable cause) {
        super(cause);
    }

    /**
     * Only restore uses this, to recreate a stored exception along with its recorded stack trace.
     */
    protected TlsChannelException(final String message, final PbOptional<PbException> cause,
            final StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
