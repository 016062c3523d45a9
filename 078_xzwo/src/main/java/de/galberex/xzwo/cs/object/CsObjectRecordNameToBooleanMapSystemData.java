package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * System data for {@link CsObjectRecordNameToBooleanMap} values, tagged with the identifier of the owning system.
 * The data is stored in a {@link PbStore store}.
 */
public final class CsObjectRecordNameToBooleanMapSystemData {
    /**
     * The system-wide unique identification of the system.
     */
    private final PbIdentifier systemIdentifier;
    /**
     * The actual data.
     */
    private final CsObjectRecordNameToBooleanMap data;
    /**
     * Cached hash, computed lazily.
     */
    private int hash;

    /**
     * Returns a new instance.
     *
     * @param systemIdentifier The system-wide unique identification of the system.
     * @param data             The actual data.
     * @return A new instance.
     */
    public static CsObjectRecordNameToBooleanMapSystemData newInstance(final PbIdentifier systemIdentifier,
                                                                       final CsObjectRecordNameToBooleanMap data) {
        // Null arguments are rejected by the constructor, not here.
        return new CsObjectRecordNameToBooleanMapSystemData(systemIdentifier, data);
    }

    /**
     * Restores a {@link CsObjectRecordNameToBooleanMapSystemData} instance from a {@link PbStore store}.
     *
     * @param store The store with the system data.
     * @return The restored instance.
     * @throws PbRestorationException If the system data cannot be restored.
     */
    public static CsObjectRecordNameToBooleanMapSystemData restore(final PbStore store) throws PbRestorationException {
        // Check arguments.
        PbArguments.checkNotNull(store, "store");

        // Get system identifier.
        final PbOptional<PbIdentifier> systemIdentifierOpt =
            PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

        // Check if system identifier is present.
        if (!systemIdentifierOpt.isPresent()) {
            // A missing or unparsable identifier fails the whole restore, unlike the map, which
            // skips bad entries.
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        // Get the data.
        final PbOptional<PbStore> dataOpt = store.getStore(Stores.DATA.getAddress());

        // Check if the data is present.
        if (!dataOpt.isPresent()) {
            // The data store must exist, but unreadable entries inside it are skipped by the map
            // restore.
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        // Create and return the instance.
        return newInstance(systemIdentifierOpt.get(), CsObjectRecordNameToBooleanMap.restore(dataOpt.get()));
    }

    /**
     * Private constructor for internal use only. Use {@link #newInstance(PbIdentifier, CsObjectRecordNameToBooleanMap)}
     * for public access.
     *
     * @param systemIdentifier The system-wide unique identification of the system.
     * @param data             The actual data.
     */
    private CsObjectRecordNameToBooleanMapSystemData(final PbIdentifier systemIdentifier, final CsObjectRecordNameToBooleanMap data) {
        // Check arguments.
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        // Both fields must be non-null, since hashCode, equals and store dereference them without
        // checks.
        PbArguments.checkNotNull(data, "data");

        // Set values.
        this.systemIdentifier = systemIdentifier;
        // Both fields are final and the map type is immutable, which lets the hash be cached.
        this.data = data;
    }

    /**
     * Returns the system-wide unique identification of the system.
     *
     * @return The system-wide unique identification of the system.
     */
    public PbIdentifier getSystemIdentifier() {
        // Never null; the constructor rejects null.
        return systemIdentifier;
    }

    /**
     * Returns the actual data.
     *
     * @return The actual data.
     */
    public CsObjectRecordNameToBooleanMap getData() {
        // Never null; an absent map is held as an empty map, not null.
        return data;
    }

    /**
     * Writes to, and returns, the {@link PbStore store} representation.
     *
     * @return {@link PbStore store} representation.
     */
    public PbStore store() {
        // Create store builder.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Set system identifier.
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);

        // Set data.
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store());

        // Return store.
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; a real hash of zero is recomputed on every call, which is
        // correct only slower.
        int result = hash;

        // Check if hash is set.
        if (result == 0) {
            // Used as prime value.
            final int prime = 31;

            // Set hash value.
            result = 1;
            // Same formula as the usual 31-based combination, so with both parts 0 the result is
            // 31 * 31 = 961.
            result = prime * result + systemIdentifier.hashCode();
            // Map equality depends only on entries, so equal maps hash equal even if built
            // differently.
            result = prime * result + data.hashCode();

            // Save hash value.
            hash = result;
        }
        // Return hash value.
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Check for reference equality.
        if (this == obj) {
            // Reference equality short-circuits before any field comparison.
            return true;
        }
        // Check for null and class.
        if (!(obj instanceof CsObjectRecordNameToBooleanMapSystemData)) {
            // The class is final, so instanceof also rules out subclasses and handles null.
            return false;
        }
        // Cast object.
        final CsObjectRecordNameToBooleanMapSystemData other = (CsObjectRecordNameToBooleanMapSystemData) obj;

        // Testing the hashes first is much faster. If both hashes are set and differ, objects must not be equal.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            // A zero hash means not computed, so hashes are compared only when both sides have one
            // cached.
            return false;
        }
        // Check for same identifier.
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            // The identifier is compared before the data because it is usually cheaper.
            return false;
        }
        // Check for same data.
        if (!data.equals(other.data)) {
            return false;
        }
        // Equality.
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so the text shows the identifier and the data as they would be
        // stored.
        return store().toString();
    }

    /**
     * The {@link PbStoreAddress address} values of single value fields.
     */
    private enum Values implements PbStoreField {
        /**
         * The system wide unique identifier.
         */
        SYSTEM_IDENTIFIER("systemIdentifier");

        /**
         * Address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address Address.
         */
        Values(final String address) {
            // Check arguments.
            PbArguments.checkNotNull(address, "address");

            // Set fields.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Fixed at construction from the enum constant's string.
            return address;
        }
    }

    /**
     * The {@link PbStoreAddress address} values of store fields.
     */
    private enum Stores implements PbStoreField {
        /**
         * The data.
         */
        DATA("data");

        /**
         * Address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address Address.
         */
        Stores(final String address) {
            // Check arguments.
            PbArguments.checkNotNull(address, "address");

            // Set fields.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Fixed at construction from the enum constant's string.
            return address;
        }
    }
}
