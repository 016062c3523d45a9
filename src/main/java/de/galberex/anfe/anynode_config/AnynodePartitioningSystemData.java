/*
 * Pairs a CS system identifier with an AnynodePartitioning and converts the pair to and from a
 * PbStore, with the identifier as a value under "systemIdentifier" and the partitioning as a
 * nested store under "data". restore rejects a store lacking either entry, so every instance holds
 * both, and the constructor enforces this with null checks. The pair can also produce CS
 * configuration generation options for the same system, taking the supported sorts from the
 * partitioning's remaining CS configuration. Hash codes are computed lazily and cached, and equals
 * uses the cached values as a quick rejection.
 */
package de.galberex.anfe.anynode_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.pb.PbIdentifier;

/**
 * Encapsulates a system identifier and an anynode configuration relevant for
 * this system.
 */
public final class AnynodePartitioningSystemData {

    /**
     * Creates a new instance of this class with the provided system identifier.
     */
    public static AnynodePartitioningSystemData newInstance(PbIdentifier systemIdentifier, AnynodePartitioning data) {
        return new AnynodePartitioningSystemData(systemIdentifier, data);
    }

    /**
     * Restores an instance of this class from a store.
     */
    public static AnynodePartitioningSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // An empty result here is reported as a missing systemIdentifier address, so restore never
        // builds an instance without an identifier.
        final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        // The data store is mandatory, unlike the optional supported sorts in the generation
        // options, because there is no default partitioning to fall back on.
        final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        return newInstance(systemIdentifier.get(), AnynodePartitioning.restore(dataStore.get()));
    }

    /**
     * Maps the plain value written by store to its address; restore reads it back from the same
     * address, so both sides stay in step.
     */
    private enum Values implements PbStoreField {

        SYSTEM_IDENTIFIER("systemIdentifier");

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
     * Holds the address of the nested partitioning store, kept apart from plain values because it
     * is written with setStore and read with getStore.
     */
    private enum Stores implements PbStoreField {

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

    private final PbIdentifier systemIdentifier;
    private final AnynodePartitioning data;
    /**
     * Caches the hash code; 0 means not yet computed, so a hash that really is 0 is recomputed on
     * every call.
     */
    private int hash; // 0

    private AnynodePartitioningSystemData(PbIdentifier systemIdentifier, AnynodePartitioning data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    /**
     * Identifies the CS which configuration data shall be exported.
     */
    public PbIdentifier getSystemIdentifier() {
        return this.systemIdentifier;
    }

    /**
     * Returns the data.
     */
    public AnynodePartitioning getData() {
        return this.data;
    }

    /**
     * Generates a store containing all values of this instance.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo,
            CsConfigurationVariant variant) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(
                Values.SYSTEM_IDENTIFIER.getAddress(),
                this.systemIdentifier);

        // The four flags go unchanged to the partitioning's own store; the system identifier is
        // always written whatever the flags say.
        storeBuilder.setStore(
                Stores.DATA.getAddress(),
                this.data.store(includeDefaults, includePrivateData, includeInfo, variant));

        return storeBuilder.build();
    }

    /**
     * Creates an instance of generation options with the same system identifier
     * as contained in this object. The included objects will be set to all.
     */
    public AnynodeCsConfigurationGenerationOptions toCsConfigurationGenerationOptions() {
        // Includes are left at the builder default, every Includes constant, and
        // applyReplicationOptions stays false.
        return AnynodeCsConfigurationGenerationOptions.newInstance(
                this.systemIdentifier,
                this.data.getRemainingCsConfiguration().getSorts());
    }

    /**
     * Creates a builder of generation options with the same system identifier
     * as contained in this object. The included objects will be set to all.
     */
    public AnynodeCsConfigurationGenerationOptions.Builder toCsConfigurationGenerationOptionsBuilder() {
        // Returns the builder instead of a built object so callers can narrow includes or set
        // replication options first.
        return AnynodeCsConfigurationGenerationOptions.Builder.newInstance(
                this.systemIdentifier,
                this.data.getRemainingCsConfiguration().getSorts());
    }


    @Override
    public int hashCode() {
        int result = this.hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            // For example, with an identifier hash of 5 and a data hash of 7 the result is 31 *
            // (31 * 1 + 5) + 7 = 1123.
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.data.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodePartitioningSystemData)) {
            return false;
        }

        final AnynodePartitioningSystemData other = (AnynodePartitioningSystemData) obj;

        // Check the hash code.
        if (0 != this.hash && 0 != other.hash && this.hash != other.hash) {
            // Equal objects always yield equal hashes, so two differing cached hashes prove
            // inequality without comparing fields; a hash of 0 means not cached, so that case
            // falls through.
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
        // Omits defaults and private data but includes info, using the XZWO variant, so the text
        // can leave out values that a full store would show.
        return store(false, false, true, CsConfigurationVariant.XZWO).toString();
    }
}
