/*
 * Pairs a system identifier with that system's ConfigStatusConfiguration and converts the pair to
 * and from a PbStore. store writes the identifier as a value at "systemIdentifier" and the
 * configuration as a nested store at "data", passing the three include flags to the configuration
 * unchanged. restore reads both back and throws PbRestorationException when either is absent. Both
 * fields are final and checked for null. The hash is computed on first use and cached, and equals
 * uses the cached hashes as a shortcut.
 */
package de.galberex.anfe.anynode_config;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class AnynodeConfigSystemData {

    public static AnynodeConfigSystemData newInstance(PbIdentifier systemIdentifier, ConfigStatusConfiguration data) {
        return new AnynodeConfigSystemData(systemIdentifier, data);
    }

    /**
     * The store must hold both addresses. There is no default for either.
     */
    public static AnynodeConfigSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // Whenever fromString yields empty, it is reported below as a missing systemIdentifier
        // address. A value that does not parse therefore fails with the same exception as one that
        // is absent.
        PbOptional<PbIdentifier> systemIdentifier = 
                PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        // The configuration is a nested store, not a plain value. Its own restore may also throw
        // while reading it.
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        // Goes through newInstance, so the constructor's null checks also apply to restored data.
        return newInstance(systemIdentifier.get(), ConfigStatusConfiguration.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;
    private final ConfigStatusConfiguration data;
    /**
     * Zero means not yet computed. If the real hash is 0, it is recomputed on each call, which
     * gives the same result but is never cached.
     */
    private int hash;

    private AnynodeConfigSystemData(PbIdentifier systemIdentifier, ConfigStatusConfiguration data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public ConfigStatusConfiguration getData() {
        return data;
    }

    /**
     * The identifier is always written. The three flags only affect how much of the nested
     * configuration is stored.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), 
                data.store(includeDefaults, includePrivateData, includeInfo));

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Example: with identifier hash h1 and data hash h2, the result is 31*(31*1+h1)+h2 =
        // 961+31*h1+h2, with int overflow wrapping.
        if (result == 0) { // not initialized
            final int prime = 31;
            result = 1;
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + data.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeConfigSystemData)) {
            return false;
        }

        final AnynodeConfigSystemData other = (AnynodeConfigSystemData) obj;
        // Equal objects have equal hashes, so two cached non-zero hashes that differ prove
        // inequality without comparing the fields.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!data.equals(other.data)) {
            return false;
        }
        
        return true;
    }

    @Override
    public String toString() {
        // Calls store with includeDefaults false, includePrivateData false and includeInfo true.
        // The text form therefore leaves out what those flags exclude.
        return store(false, false, true).toString();
    }

    /**
     * Holds addresses of plain values, while Stores holds addresses of nested stores. Each address
     * is built once, when the enum is initialized.
     */
    private static enum Values implements PbStoreField {
        SYSTEM_IDENTIFIER("systemIdentifier");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The nested-store address used by both store and restore.
     */
    private static enum Stores implements PbStoreField {
        DATA("data");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
