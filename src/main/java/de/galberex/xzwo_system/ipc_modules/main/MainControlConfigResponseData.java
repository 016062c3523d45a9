/*
 * Holds the configuration version and configuration store that come back from a main-control
 * config call, and converts them to and from a PbStore. restore reads two entries at the addresses
 * defined by the private Values and Stores enums, and store writes them back to the same
 * addresses, so the output of store can be passed to restore. Instances are immutable apart from a
 * lazily cached hash, which equals uses to reject unequal objects before it compares fields.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MainControlConfigResponseData {
    public static MainControlConfigResponseData newInstance(final PbLongUnsigned configVersion, final PbStore configStore) {
        return new MainControlConfigResponseData(configVersion, configStore);
    }
    /**
     * Fails with a missing-address exception that names the address when either entry cannot be
     * obtained; the version is checked first, so a store lacking both reports configVersion.
     */
    public static MainControlConfigResponseData restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // An empty result from fromLong is reported the same way as an absent entry, as a missing
        // configVersion address.
        final PbOptional<PbLongUnsigned> configVersion = PbLongUnsigned.fromLong(
                store.getValueLong(Values.CONFIG_VERSION.getAddress()));
        if (!configVersion.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CONFIG_VERSION.getAddress());
        }
        final PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG_STORE.getAddress());
        if (!configStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.CONFIG_STORE.getAddress());
        }
        return newInstance(configVersion.get(), configStore.get());
    }

    /**
     * Both arguments are required; a null is rejected through PbArguments before any field is
     * assigned.
     */
    private MainControlConfigResponseData(final PbLongUnsigned configVersion, final PbStore configStore) {
        PbArguments.checkNotNull(configVersion, "configVersion");
        PbArguments.checkNotNull(configStore, "configStore");
        this.configVersion = configVersion;
        this.configStore = configStore;
    }

    public PbLongUnsigned getConfigVersion() {
        return configVersion;
    }
    public PbStore getConfigStore() {
        return configStore;
    }
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The version is written as its raw long, which is the form restore reads back with
        // getValueLong.
        storeBuilder.setValueLong(Values.CONFIG_VERSION.getAddress(), configVersion.longValue());
        storeBuilder.setStore(Stores.CONFIG_STORE.getAddress(), configStore);
        return storeBuilder.build();
    }
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached; 0 means not yet computed.
        int result = hash;
        // A computed hash that happens to be 0 looks the same as the unset state, so it is
        // recomputed on each call; the value returned is still correct.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + configVersion.hashCode();
            result = prime * result + configStore.hashCode();
            hash = result;
        }
        return result;
    }
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MainControlConfigResponseData))
            return false;
        final MainControlConfigResponseData other = (MainControlConfigResponseData)obj;
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without comparing the stores; a zero on either side skips this shortcut.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;
        if (!configVersion.equals(other.configVersion))
            return false;
        if (!configStore.equals(other.configStore))
            return false;
        return true;
    }
    @Override
    public String toString() {
        // The text form is the store representation, so it shows the same keys that restore reads.
        return store().toString();
    }

    /**
     * Each constant ties a field to the fixed address it occupies in the serialized store; scalar
     * values and nested stores are kept in separate enums.
     */
    private enum Values implements PbStoreField {
        CONFIG_VERSION("configVersion");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }
    private enum Stores implements PbStoreField {
        CONFIG_STORE("configStore");

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private final PbLongUnsigned configVersion;
    private final PbStore configStore;

    /**
     * Written only by hashCode and read by equals as a shortcut; it takes no part in equality
     * itself.
     */
    private int hash;
}
