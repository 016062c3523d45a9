/*
 * Pairs a licence table with the identifier of the system it belongs to, as an immutable value.
 * restore reads a store holding a systemIdentifier value and a data sub-store, and fails if either
 * is missing. store writes the same two addresses. Equality compares the identifier and the table,
 * and the hash is computed lazily and cached.
 */
package de.galberex.xzwo.lic.licence;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;

public final class LicLicenceObjectTableSystemData {

    public static LicLicenceObjectTableSystemData newInstance(
            final PbIdentifier systemIdentifier,
            final LicLicenceObjectTable data) {

        return new LicLicenceObjectTableSystemData(systemIdentifier, data);
    }

    public static LicLicenceObjectTableSystemData restore(final PbStore store) throws PbRestorationException {

        checkNotNull(store, "store");

        // An identifier that cannot be obtained from the systemIdentifier value is reported as a
        // missing address.
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier
                .fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        // The data store is restored leniently: licence entries that cannot be restored are
        // dropped, not reported.
        return newInstance(systemIdentifier.get(), LicLicenceObjectTable.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;
    private final LicLicenceObjectTable data;
    /**
     * Cached hash code, where 0 means not yet computed; see hashCode.
     */
    private int hash;

    private LicLicenceObjectTableSystemData(final PbIdentifier systemIdentifier, final LicLicenceObjectTable data) {

        checkNotNull(systemIdentifier, "systemIdentifier");
        checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public LicLicenceObjectTable getData() {
        return data;
    }

    public PbStore store(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(),
                data.store(includeDefaults, includePrivateData, variant));

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {

        int result = hash;
        // The hash is 31 * (31 + identifier hash) + table hash. A computed result of 0 looks the
        // same as not yet computed, so in that case it is recomputed on each call.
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
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LicLicenceObjectTableSystemData)) {
            return false;
        }

        final LicLicenceObjectTableSystemData other = (LicLicenceObjectTableSystemData) obj;

        // Cached hashes are compared only when both sides have computed one; differing non-zero
        // hashes prove inequality without comparing the tables.
        if (hash != 0 &&
                other.hash != 0 &&
                hash != other.hash) {
            return false;
        }

        if (!this.systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }

        if (!this.data.equals(other.data)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(false, false, CsConfigurationVariant.XZWO).toString();
    }

    /**
     * Address of the plain value that holds the system identifier.
     */
    private enum Values implements PbStoreField {

        SYSTEM_IDENTIFIER("systemIdentifier");

        private final PbStoreAddress address;

        private Values(final String address) {

            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Address of the sub-store that holds the licence table.
     */
    private enum Stores implements PbStoreField {

        DATA("data");

        private final PbStoreAddress address;

        private Stores(final String address) {

            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
