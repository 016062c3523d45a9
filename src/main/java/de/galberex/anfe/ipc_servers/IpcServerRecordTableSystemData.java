/*
 * Pairs a system identifier with an IpcServerRecordTable and saves or loads the pair as a PbStore,
 * with the identifier as a value under "systemIdentifier" and the table as a child store under
 * "data". Instances are immutable apart from a lazily filled hash cache, which equals also uses to
 * reject unequal pairs early.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class IpcServerRecordTableSystemData {

    private final PbIdentifier systemIdentifier;
    private final IpcServerRecordTable data;
    /**
     * Cached hashCode; 0 means not yet computed, so a hash that really is 0 is computed again on
     * each call.
     */
    private int hash;

    public static IpcServerRecordTableSystemData newInstance(PbIdentifier systemIdentifier, IpcServerRecordTable data) {
        return new IpcServerRecordTableSystemData(systemIdentifier, data);
    }

    /**
     * Both entries are required, and a missing one raises a missing-address exception that names
     * its address.
     */
    public static IpcServerRecordTableSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        // Any empty result from fromString is reported as a missing address, whatever value was
        // stored.
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        return newInstance(systemIdentifier.get(), IpcServerRecordTable.restore(dataStore.get()));
    }

    private IpcServerRecordTableSystemData(PbIdentifier systemIdentifier, IpcServerRecordTable data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public IpcServerRecordTable getData() {
        return data;
    }

    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store(includeDefaults, includePrivateData));
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Combines the identifier and table hashes with multiplier 31 and caches the result;
        // concurrent callers can only repeat the same computation, because both inputs are final.
        int result = hash;
        if (result == 0) {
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
        if (!(obj instanceof IpcServerRecordTableSystemData)) {
            return false;
        }
        IpcServerRecordTableSystemData other = (IpcServerRecordTableSystemData) obj;
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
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
        return store(false, false).toString();
    }

    /**
     * Addresses of plain values in the stored form; Stores below holds the addresses of child
     * stores.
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

    private static enum Stores implements PbStoreField {

        DATA("data");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
