/*
 * Holds an immutable pair of a control protocol name and a set of controllable features, as
 * decoded from a start reply. Instances come either from newInstance or from restore. restore
 * reads two store entries at the addresses defined by the Values enum, and store writes those same
 * addresses, so a store produced here can be fed back into restore. equals and hashCode both
 * compare the two fields, and the hash is computed lazily and cached.
 */
package de.galberex.xzwo_system.ipc_modules.ipc.control;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;

/**
 * Represents the start response data.
 */
public final class IpcControlStartResponseData {
    public static IpcControlStartResponseData newInstance(final IpcControlProtocolName protocolName, final PbFlagSet<IpcControllableFeature> features) {
        return new IpcControlStartResponseData(protocolName, features);
    }

    /**
     * Both entries are required. If either one is absent or yields no value, restore throws a
     * missing-address exception that names that address.
     */
    public static IpcControlStartResponseData restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // Converts the stored value through fromString; if that gives no name, the protocol-name
        // address is reported as missing.
        PbOptional<IpcControlProtocolName> protocolName = IpcControlProtocolName.fromString(store.getValue(Values.PROTOCOL_NAME.getAddress()));
        if (!protocolName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PROTOCOL_NAME.getAddress());
        }

        // Parses the features optionally from the enum's values, and an empty result is reported
        // as a missing features address.
        PbOptional<PbFlagSet<IpcControllableFeature>> features = PbFlagSet.parseOptional(store.getValue(Values.FEATURES.getAddress()), IpcControllableFeature.values(), IpcControllableFeature.class);
        if (!features.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FEATURES.getAddress());
        }

        return newInstance(protocolName.get(), features.get());
    }

//------------------------------------------------------------------------------

    private enum Values implements PbStoreField
    {
        /**
         * These are the store keys shared by restore and store. Renaming one changes the stored
         * format on both sides at once.
         */
        PROTOCOL_NAME ("protocolName"),
        FEATURES      ("features")
        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

//------------------------------------------------------------------------------

    private final IpcControlProtocolName protocolName;
    private final PbFlagSet<IpcControllableFeature> features;

    /**
     * Caches the hash, where 0 means "not yet computed". If a computed hash is itself 0, it is
     * simply recomputed on each call, and the result stays correct.
     */
    private int hash;

    private IpcControlStartResponseData(final IpcControlProtocolName protocolName, final PbFlagSet<IpcControllableFeature> features) {
        PbArguments.checkNotNull(protocolName, "protocolName");
        PbArguments.checkNotNull(features, "features");

        this.protocolName = protocolName;
        this.features = features;
    }

    /**
     * Returns the protocol name.
     *
     * @return The protocol name.
     */
    public IpcControlProtocolName getProtocolName() {
        return this.protocolName;
    }

    /**
     * Returns the features.
     *
     * @return The features.
     */
    public PbFlagSet<IpcControllableFeature> getFeatures() {
        return this.features;
    }

    /**
     * Returns a store which represents this object.
     *
     * @return A store which represents this object.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.PROTOCOL_NAME.getAddress(), this.protocolName);
        storeBuilder.setValue(Values.FEATURES.getAddress(), this.features);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // This is the standard 31-based combination. With name hash n and features hash f, the
        // result is 31*(31*1+n)+f. For example, n=2 and f=5 give 31*33+5 = 1028.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.protocolName.hashCode();
            result = prime * result + this.features.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof IpcControlStartResponseData)) {
            return false;
        }

        final IpcControlStartResponseData other = (IpcControlStartResponseData)obj;

        // This check is a shortcut that applies only when both hashes are cached. Equal objects
        // always have equal hashes, so two differing cached hashes prove inequality without
        // comparing the fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Otherwise equality rests on both fields, the same fields that feed hashCode.
        if (!this.protocolName.equals(other.protocolName)) {
            return false;
        }

        if (!this.features.equals(other.features)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
