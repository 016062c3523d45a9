/*
 * Signals that an expected state notification in the IPC control protocol did not arrive, and
 * carries no fields beyond a fixed message. restore rebuilds it from a PbStore using only the
 * stored message, cause and stack trace. Friend.startup and Friend.shutdown add and remove its
 * RESTORE_FACTORY with PbException.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class IpcControlProtocolStateNotificatationTimeoutException extends PbException {
    public static final PbRestoreThrowableFactory<IpcControlProtocolStateNotificatationTimeoutException> RESTORE_FACTORY = (
            PbStore store, PbRestoreOptions options) -> restore(store, options);

    public static IpcControlProtocolStateNotificatationTimeoutException newInstance() {

        return new IpcControlProtocolStateNotificatationTimeoutException();
    }

    public static IpcControlProtocolStateNotificatationTimeoutException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The stored message is used as is, so a restored instance keeps whatever text was saved
        // rather than the fixed text from generateMessage.
        return new IpcControlProtocolStateNotificatationTimeoutException(restoreMessageImpl(store, options),
                restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    private static final String generateMessage() {

        return "IPC control protocol: An expected state notification was not received.";
    }

    protected IpcControlProtocolStateNotificatationTimeoutException() {

        super(generateMessage());
    }

    protected IpcControlProtocolStateNotificatationTimeoutException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {

        super(message, cause, stackTrace);
    }

    /**
     * startup must run before stored instances of this type can be restored through PbException.
     */
    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IpcControlProtocolStateNotificatationTimeoutException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcControlProtocolStateNotificatationTimeoutException.class);
        }
    }
}
