/*
 * Reports that the IPC control protocol saw a protocol name other than the one it expected, and
 * keeps both names. newInstance builds the message from the two names. storeImpl saves them as
 * plain values under expectedName and name, so restore can read them back through
 * IpcControlProtocolName.fromString. restore reuses the stored message, cause and stack trace.
 * Friend.startup registers RESTORE_FACTORY with PbException so that restoring through that
 * registry works, and Friend.shutdown removes it.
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
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;

public class IpcControlProtocolUnexpectedProtocolNameException extends PbException {
    public static final PbRestoreThrowableFactory<IpcControlProtocolUnexpectedProtocolNameException> RESTORE_FACTORY = (
            PbStore store, PbRestoreOptions options) -> restore(store, options);

    private final IpcControlProtocolName expectedName;
    private final IpcControlProtocolName name;

    public static IpcControlProtocolUnexpectedProtocolNameException newInstance(IpcControlProtocolName expectedName,
            IpcControlProtocolName name) {
        return new IpcControlProtocolUnexpectedProtocolNameException(expectedName, name);
    }

    public static IpcControlProtocolUnexpectedProtocolNameException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Java evaluates arguments left to right, so message, cause and stack trace are read
        // first, and a missing expectedName is reported before name is looked at.
        return new IpcControlProtocolUnexpectedProtocolNameException(
                restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options),
                restoreExpectedNameImpl(store, options), restoreNameImpl(store, options));
    }

    private static IpcControlProtocolName restoreExpectedNameImpl(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {

        // Any empty result from fromString is reported as a missing address for expectedName.
        PbOptional<IpcControlProtocolName> expectedName = IpcControlProtocolName
                .fromString(store.getValue(Values.EXPECTED_NAME.getAddress()));

        if (!expectedName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXPECTED_NAME.getAddress());
        }

        return expectedName.get();
    }

    private static IpcControlProtocolName restoreNameImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        // Same rule as for the expected name, under the name address.
        PbOptional<IpcControlProtocolName> name = IpcControlProtocolName.fromString(store.getValue(Values.NAME.getAddress()));

        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }

        return name.get();
    }

    /**
     * Both names must be non-null; for example, expected A and actual B give a message ending in
     * "Expected name: A, Name: B", using each name's string form.
     */
    private static final String generateMessage(IpcControlProtocolName expectedName, IpcControlProtocolName name) {

        PbArguments.checkNotNull(expectedName, "expectedName");
        PbArguments.checkNotNull(name, "name");

        return PbStrings.format("IPC control protocol: "
                + "An unexpected protocol name was detected. Expected name: %s, Name: %s", expectedName, name);
    }

    protected IpcControlProtocolUnexpectedProtocolNameException(IpcControlProtocolName expectedName,
            IpcControlProtocolName name) {

        // Building the message in the super call checks both names for null before the fields are
        // set.
        super(generateMessage(expectedName, name));
        this.expectedName = expectedName;
        this.name = name;
    }

    protected IpcControlProtocolUnexpectedProtocolNameException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace, IpcControlProtocolName expectedName, IpcControlProtocolName name) {

        // Restored path: the message comes from the store and is not rebuilt; only expectedName is
        // checked for null here.
        super(message, cause, stackTrace);
        PbArguments.checkNotNull(expectedName, "expectedName");
        this.expectedName = expectedName;
        this.name = name;
    }

    public IpcControlProtocolName getExpectedName() {
        return expectedName;
    }

    public IpcControlProtocolName getName() {
        return name;
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // These addresses must match the ones read by restoreExpectedNameImpl and restoreNameImpl,
        // or a stored instance cannot be restored.
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValue(Values.EXPECTED_NAME.getAddress(), expectedName);
        storeBuilder.setValue(Values.NAME.getAddress(), name);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        // Gives (r*p + h(expectedName))*p + h(name) for superclass result r and prime p, over the
        // same two fields compared in equalsImpl.
        result = super.hashCodeImpl(prime, result);
        result = prime * result + expectedName.hashCode();
        result = prime * result + name.hashCode();
        return result;
    }

    protected boolean equalsImpl(IpcControlProtocolUnexpectedProtocolNameException other) {

        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!expectedName.equals(other.expectedName)) {
            return false;
        }

        if (!name.equals(other.name)) {
            return false;
        }

        return true;
    }

    private enum Values implements PbStoreField {
        EXPECTED_NAME("expectedName"), NAME("name");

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
     * startup must have run before this type can be rebuilt through the PbException registry;
     * shutdown undoes the registration.
     */
    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IpcControlProtocolUnexpectedProtocolNameException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(IpcControlProtocolUnexpectedProtocolNameException.class);
        }
    }
}
