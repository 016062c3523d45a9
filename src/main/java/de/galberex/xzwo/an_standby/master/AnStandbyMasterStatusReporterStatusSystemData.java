/*
 * Pairs a system identifier with a master status-reporter status and converts the pair to and from
 * a PbStore. The stored form has two entries: a plain value under "systemIdentifier" and a nested
 * store under "data". restore needs both entries and hands the nested store to the status type's
 * own restore. Both fields are final and checked for null in the constructor, so only the lazily
 * computed hash changes after construction. equals uses that hash as a quick mismatch test, and
 * toString prints the stored form.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnStandbyMasterStatusReporterStatusSystemData {

    public static AnStandbyMasterStatusReporterStatusSystemData newInstance(
        final PbIdentifier systemIdentifier, final AnStandbyMasterStatusReporterStatus data) {
        return new AnStandbyMasterStatusReporterStatusSystemData(systemIdentifier, data);
    }

    /**
     * Both required entries are read before anything is built. If PbIdentifier.fromString yields
     * nothing for the identifier value, the error is reported as a missing address, the same as
     * for an absent "data" store.
     */
    public static AnStandbyMasterStatusReporterStatusSystemData restore(final PbStore store)
        throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        // The nested store goes to the status type's own restore, so any restoration failure
        // inside the status data also comes out of this method.
        return newInstance(systemIdentifier.get(), AnStandbyMasterStatusReporterStatus.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;

    private final AnStandbyMasterStatusReporterStatus data;

    /**
     * Cached result of hashCode, where 0 means "not computed yet". A pair whose real hash is 0 is
     * therefore recomputed on every call. This is harmless because the fields it depends on are
     * final.
     */
    private int hash;

    private AnStandbyMasterStatusReporterStatusSystemData(final PbIdentifier systemIdentifier,
        final AnStandbyMasterStatusReporterStatus data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public AnStandbyMasterStatusReporterStatus getData() {
        return data;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // These are the same address constants that restore reads. Renaming them would make
        // previously stored data unreadable.
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store());

        return storeBuilder.build();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-based combination of the two field hashes. For example, with field
            // hashes 2 and 5 the result is 31 * (31 * 1 + 2) + 5 = 1028.
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + data.hashCode();

            hash = result;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnStandbyMasterStatusReporterStatusSystemData)) {
            return false;
        }
        final AnStandbyMasterStatusReporterStatusSystemData other = (AnStandbyMasterStatusReporterStatusSystemData) obj;

        // Equal fields always produce equal hashes. So when both hashes are already cached and
        // differ, the objects cannot be equal and the field comparison is skipped. An uncomputed
        // hash (0) on either side disables this shortcut.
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

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Builds a fresh store on every call, so printing costs a full conversion.
        return store().toString();
    }

    /**
     * Addresses of plain values live in this enum, and addresses of nested stores live in Stores.
     * store and restore choose setValue/getValue or setStore/getStore according to which enum the
     * address comes from.
     */
    private enum Values implements PbStoreField {
        SYSTEM_IDENTIFIER("systemIdentifier");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        DATA("data");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
