/*
 * Pairs a system's PbIdentifier with the slave status reporter snapshot for that system and stores
 * both into one PbStore: the identifier as a value at systemIdentifier and the snapshot as a
 * nested store at data. restore reads those two addresses back and throws PbRestorationException
 * naming the first one missing. The nested store itself is read item by item by
 * AnStandbySlaveStatusReporterStatus, which keeps builder defaults for unusable items. Instances
 * compare and hash by both parts and cache the hash.
 */
package de.galberex.xzwo.an_standby.slave;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnStandbySlaveStatusReporterStatusSystemData {

    private final PbIdentifier systemIdentifier;

    private final AnStandbySlaveStatusReporterStatus data;

    /**
     * Cached hashCode; 0 means not yet computed, so a real hash of 0 is recomputed each time with
     * the same result.
     */
    private int hash;

    /**
     * Create.
     *
     * @param systemIdentifier System identifier.
     * @param data             Data.
     * @return AnStandbySlaveStatusReporterStatusSystemData.
     */
    public static AnStandbySlaveStatusReporterStatusSystemData newInstance(PbIdentifier systemIdentifier,
                                                                             AnStandbySlaveStatusReporterStatus data) {
        return new AnStandbySlaveStatusReporterStatusSystemData(systemIdentifier, data);
    }

    /**
     * Restore.
     *
     * @param store Store.
     * @return AnStandbySlaveStatusReporterStatusSystemData.
     * @throws PbRestorationException If an error occurs.
     */
    public static AnStandbySlaveStatusReporterStatusSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        {
            // The identifier is checked before the data store, so a store missing both addresses
            // reports only the systemIdentifier address.
            PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
            if (!systemIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
            }

            PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
            if (!dataStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
            }

            // The nested snapshot is restored through Builder.restoreFromCsStatus, which
            // substitutes DISABLED, empty flags or an empty master up status for missing or
            // unreadable items instead of failing.
            return AnStandbySlaveStatusReporterStatusSystemData.newInstance(systemIdentifier.get(), AnStandbySlaveStatusReporterStatus.restore(dataStore.get()));
        }
    }

    /**
     * Constructor.
     *
     * @param systemIdentifier System identifier.
     * @param data             Data.
     */
    private AnStandbySlaveStatusReporterStatusSystemData(PbIdentifier systemIdentifier,
                                                           AnStandbySlaveStatusReporterStatus data) {
        // Both checks run for newInstance and restore alike, so every instance holds two non-null
        // parts that hashCode, equals and store use without further checks.
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    /**
     * Get system identifier.
     *
     * @return PbIdentifier.
     */
    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    /**
     * Get data.
     *
     * @return AnStandbySlaveStatusReporterStatus.
     */
    public AnStandbySlaveStatusReporterStatus getData() {
        return data;
    }

    /**
     * Writes to the same two addresses that restore reads, so the identifier must stay a plain
     * value and the snapshot a nested store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        {
            storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
            storeBuilder.setStore(Stores.DATA.getAddress(), data.store());
        }

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Computes (31 + identifier hash) * 31 + data hash, with silent int overflow, and
            // caches it in hash.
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

        if (!(obj instanceof AnStandbySlaveStatusReporterStatusSystemData)) {
            return false;
        }

        AnStandbySlaveStatusReporterStatusSystemData other = (AnStandbySlaveStatusReporterStatusSystemData) obj;
        // Differing cached hashes prove inequality early; if either side has not computed its hash
        // yet, the parts are compared directly.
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
        // Renders through store(), so each call builds a new PbStore including the nested data
        // store.
        return store().toString();
    }

    /**
     * Address of the plain value written with setValue; Stores below holds the address of the
     * nested store written with setStore.
     */
    private static enum Values implements PbStoreField {
        SYSTEM_IDENTIFIER("systemIdentifier"),;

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

    private static enum Stores implements PbStoreField {
        DATA("data");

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

}
