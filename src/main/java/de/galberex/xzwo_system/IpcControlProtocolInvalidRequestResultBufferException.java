/*
 * Describes a failure in which the result buffer of an IPC control request is rejected, and keeps
 * the protocol name, function and buffer alongside the message. newInstance builds a new exception
 * whose message is composed from those three values. restore rebuilds one from a PbStore written
 * by storeImpl, reusing the stored message, cause and stack trace rather than composing a new
 * message. Friend.startup registers RESTORE_FACTORY with PbException for this class and
 * Friend.shutdown removes it, so restoring through the PbException registry depends on startup
 * having run.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExceptionUtils;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.ipc.control.IpcControlFunction;
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;

public class IpcControlProtocolInvalidRequestResultBufferException extends PbException {
    /**
     * Adapter that lets the PbException registry call restore for this class; Friend.startup
     * registers it.
     */
    public static final PbRestoreThrowableFactory<IpcControlProtocolInvalidRequestResultBufferException> RESTORE_FACTORY = (PbStore store,
            PbRestoreOptions options) -> restore(store, options);

    private final IpcControlProtocolName protocolName;
    private final IpcControlFunction function;
    private final PbBuffer buffer;

    public static IpcControlProtocolInvalidRequestResultBufferException newInstance(IpcControlProtocolName protocolName,
            IpcControlFunction function, PbBuffer buffer) {

        return new IpcControlProtocolInvalidRequestResultBufferException(protocolName, function, buffer);
    }

    /**
     * Each helper either returns a value or throws PbRestorationException, so a store lacking
     * protocolName, function or buffer produces no exception object at all.
     */
    public static IpcControlProtocolInvalidRequestResultBufferException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new IpcControlProtocolInvalidRequestResultBufferException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options),
                restoreProtocolNameImpl(store, options),
                restoreFunctionImpl(store, options),
                restoreBufferImpl(store, options));
    }

    private static IpcControlProtocolName restoreProtocolNameImpl(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        // Whenever IpcControlProtocolName.fromString yields nothing for the text at protocolName,
        // the failure is reported as a missing address for protocolName.
        PbOptional<IpcControlProtocolName> protocolName = IpcControlProtocolName
                .fromString(store.getValue(Values.PROTOCOL_NAME.getAddress()));

        if (!protocolName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PROTOCOL_NAME.getAddress());
        }

        return protocolName.get();
    }

    private static IpcControlFunction restoreFunctionImpl(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        // Same rule as for the protocol name: an empty result from IpcControlFunction.fromString
        // ends restoration with a missing-address error for function.
        PbOptional<IpcControlFunction> function = IpcControlFunction.fromString(store.getValue(Values.FUNCTION.getAddress()));

        if (!function.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FUNCTION.getAddress());
        }

        return function.get();
    }

    private static PbBuffer restoreBufferImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        // The buffer is held in a nested store rather than a plain value, matching the setStore
        // call in storeImpl, and PbBuffer.restore turns it back into a buffer.
        PbOptional<PbStore> bufferStore = store.getStore(Stores.BUFFER.getAddress());

        if (!bufferStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.BUFFER.getAddress());
        }

        return PbBuffer.restore(bufferStore.get());
    }

    /**
     * Rejects a null protocol name, function or buffer before formatting; the buffer is rendered
     * through PbExceptionUtils.bufferToString with the argument 20 instead of being formatted
     * directly.
     */
    private static final String generateMessage(IpcControlProtocolName protocolName, IpcControlFunction function, PbBuffer buffer) {

        PbArguments.checkNotNull(protocolName, "protocolName");
        PbArguments.checkNotNull(function, "function");
        PbArguments.checkNotNull(buffer, "buffer");

        return PbStrings.format("IPC control protocol: Invalid request result buffer. "
                + "Protocol name: %s, Function: %s, Buffer: %s",
                protocolName, function, PbExceptionUtils.bufferToString(buffer, 20));
    }

    protected IpcControlProtocolInvalidRequestResultBufferException(IpcControlProtocolName protocolName,
            IpcControlFunction function, PbBuffer buffer) {

        // The message is built inside the super call, so the null checks in generateMessage run
        // before any field is assigned.
        super(generateMessage(protocolName, function, buffer));
        this.protocolName = protocolName;
        this.function = function;
        this.buffer = buffer;
    }

    protected IpcControlProtocolInvalidRequestResultBufferException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace, IpcControlProtocolName protocolName, IpcControlFunction function, PbBuffer buffer) {

        // Used by restore: the message, cause and stack trace are taken as they were saved, not
        // rebuilt by generateMessage.
        super(message, cause, stackTrace);
        PbArguments.checkNotNull(protocolName, "protocolName");
        this.protocolName = protocolName;
        this.function = function;
        this.buffer = buffer;
    }

    public IpcControlProtocolName getProtocolName() {
        return protocolName;
    }

    public IpcControlFunction getFunction() {
        return function;
    }

    public PbBuffer getBuffer() {
        return buffer;
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // The superclass writes its entries first; the addresses written here must match those the
        // restore helpers read, or a stored exception cannot be rebuilt.
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValue(Values.PROTOCOL_NAME.getAddress(), protocolName);
        storeBuilder.setValue(Values.FUNCTION.getAddress(), function);
        storeBuilder.setStore(Stores.BUFFER.getAddress(), buffer.store());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        // For superclass result r and prime p this gives ((r*p + h(protocolName))*p +
        // h(function))*p + h(buffer), and int overflow simply wraps. The same fields are compared
        // in equalsImpl.
        result = super.hashCodeImpl(prime, result);
        result = prime * result + protocolName.hashCode();
        result = prime * result + function.hashCode();
        result = prime * result + buffer.hashCode();
        return result;
    }

    protected boolean equalsImpl(IpcControlProtocolInvalidRequestResultBufferException other) {

        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!protocolName.equals(other.protocolName)) {
            return false;
        }

        if (!function.equals(other.function)) {
            return false;
        }

        if (!buffer.equals(other.buffer)) {
            return false;
        }

        return true;
    }

    /**
     * Addresses for entries stored as plain values; the nested buffer store uses the address in
     * Stores instead.
     */
    private enum Values implements PbStoreField {
        PROTOCOL_NAME("protocolName"), FUNCTION("function");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        BUFFER("buffer");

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
     * startup must run before this type can be restored through PbException, and shutdown
     * deregisters it.
     */
    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IpcControlProtocolInvalidRequestResultBufferException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcControlProtocolInvalidRequestResultBufferException.class);
        }
    }
}
