/*
 * Describes an IPC control protocol error in which a payload failed to parse, keeping the payload
 * and passing the PbParsingException on as the cause. A new instance takes its message from
 * generateMessage. restore rebuilds one from a PbStore written by storeImpl, where the payload is
 * a nested store under payload. Friend.startup registers RESTORE_FACTORY with PbException and
 * Friend.shutdown removes it.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExceptionUtils;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;

public class IpcControlProtocolProtocolException extends PbException {
    public static final PbRestoreThrowableFactory<IpcControlProtocolProtocolException> RESTORE_FACTORY = (PbStore store,
            PbRestoreOptions options) -> restore(store, options);

    private final PbBuffer payload;

    public static IpcControlProtocolProtocolException newInstance(PbBuffer payload, PbParsingException e) {

        return new IpcControlProtocolProtocolException(payload, e);
    }

    public static IpcControlProtocolProtocolException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // If the nested payload store is absent, restorePayloadImpl throws PbRestorationException
        // and no exception object is built.
        return new IpcControlProtocolProtocolException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options),
                restorePayloadImpl(store, options));
    }

    private static PbBuffer restorePayloadImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        PbOptional<PbStore> payloadStore = store.getStore(Stores.PAYLOAD.getAddress());

        if (!payloadStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.PAYLOAD.getAddress());
        }

        return PbBuffer.restore(payloadStore.get());
    }

    /**
     * Fails on a null payload before the exception exists; the payload is rendered by
     * PbExceptionUtils.bufferToString with the argument 20.
     */
    private static final String generateMessage(PbBuffer payload) {

        PbArguments.checkNotNull(payload, "payload");

        return PbStrings.format("IPC control protocol: Protocol error. Payload: %s",
                PbExceptionUtils.bufferToString(payload, 20));
    }

    protected IpcControlProtocolProtocolException(PbBuffer payload, PbParsingException e) {

        // The parsing exception goes to the superclass as the cause; this class keeps only the
        // payload itself.
        super(generateMessage(payload), e);
        this.payload = payload;
    }

    protected IpcControlProtocolProtocolException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace, PbBuffer payload) {

        // Restored path: the message, cause and stack trace are used as stored, and only the
        // payload is checked for null here.
        super(message, cause, stackTrace);
        PbArguments.checkNotNull(payload, "payload");
        this.payload = payload;
    }

    public PbBuffer getPayload() {
        return payload;
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        // Written as a nested store under payload, the address that restorePayloadImpl reads.
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload.store());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        // With superclass result r and prime p the result is r*p + h(payload), which covers the
        // single field compared in equalsImpl.
        result = super.hashCodeImpl(prime, result);
        result = prime * result + payload.hashCode();
        return result;
    }

    protected boolean equalsImpl(IpcControlProtocolProtocolException other) {

        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!payload.equals(other.payload)) {
            return false;
        }

        return true;
    }

    private enum Stores implements PbStoreField {
        PAYLOAD("payload");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * startup must run before this type can be restored through the PbException registry; shutdown
     * removes the registration.
     */
    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IpcControlProtocolProtocolException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcControlProtocolProtocolException.class);
        }
    }
}
