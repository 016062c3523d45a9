/*
 * Reports a notify type the IPC control protocol does not recognise, and keeps the numeric type as
 * a long. newInstance builds the message from the number. storeImpl saves the number under type,
 * and restore reads it back together with the stored message, cause and stack trace.
 * Friend.startup and Friend.shutdown add and remove RESTORE_FACTORY with PbException.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;

public class IpcControlProtocolUnknownNotifyTypeException extends PbException {
    /**
     * Adapter that Friend.startup hands to PbException; it forwards to restore.
     */
    public static final PbRestoreThrowableFactory<IpcControlProtocolUnknownNotifyTypeException> RESTORE_FACTORY = (store,
            options) -> restore(store, options);

    /**
     * The type is stored with setValueLong and read back with getValueLong.
     */
    private final long type;

    public static IpcControlProtocolUnknownNotifyTypeException newInstance(long type) {
        return new IpcControlProtocolUnknownNotifyTypeException(type);
    }

    public static IpcControlProtocolUnknownNotifyTypeException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The stored message is kept as saved; only the type goes through restoreStatusCodeImpl.
        return new IpcControlProtocolUnknownNotifyTypeException(
                restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options),
                restoreStatusCodeImpl(store, options));
    }

    /**
     * Reads the value stored under "type"; a missing entry throws a PbRestorationException.
     */
    private static long restoreStatusCodeImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        PbOptional<Long> type = store.getValueLong(Values.TYPE.getAddress());

        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }

        return type.get();
    }

    private static final String generateMessage(long type) {
        // %d prints the long in decimal, so type 7 gives a message ending in "Type: 7".
        return PbStrings.format("IPC control protocol: Unknown notify type. Type: %d", type);
    }

    protected IpcControlProtocolUnknownNotifyTypeException(long type) {

        super(generateMessage(type));
        this.type = type;
    }

    protected IpcControlProtocolUnknownNotifyTypeException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace, long type) {

        super(message, cause, stackTrace);
        // Here the message comes from the store and is not rebuilt from the type, unlike in the
        // other constructor.
        this.type = type;
    }

    /**
     * Returns the type field, the same value that storeImpl writes and equalsImpl compares.
     */
    public long getStatusCode() {
        return type;
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValueLong(Values.TYPE.getAddress(), type);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Long.hashCode folds the two 32-bit halves together, giving r*p + Long.hashCode(type) for
        // superclass result r and prime p; equalsImpl compares the same value with !=.
        result = prime * result + Long.hashCode(type);
        return result;
    }

    protected boolean equalsImpl(IpcControlProtocolUnknownNotifyTypeException other) {

        if (!super.equalsImpl(other)) {
            return false;
        }

        if (type != other.type) {
            return false;
        }

        return true;
    }

    private enum Values implements PbStoreField {
        TYPE("type");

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

    /**
     * startup must run before stored instances can be restored through PbException; shutdown
     * removes the registration.
     */
    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IpcControlProtocolUnknownNotifyTypeException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcControlProtocolUnknownNotifyTypeException.class);
        }
    }
}
