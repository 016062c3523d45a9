/*
 * Pairs a system identifier with an AnynodemonPartitioning and converts the pair to and from a
 * PbStore. The identifier is written as a value under "systemIdentifier", and the partitioning's
 * own store is nested under "data". restore reads both back and throws PbRestorationException
 * naming whichever address it finds absent. The pair can also be turned into CS configuration
 * generation options, built from the identifier and the sorts of the partitioning's remaining
 * configuration. Both fields are final, and a lazily cached hash lets equals reject unequal
 * objects early.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.pb.PbIdentifier;

public final class AnynodemonPartitioningSystemData {

    public static AnynodemonPartitioningSystemData newInstance(PbIdentifier systemIdentifier, AnynodemonPartitioning data) {
        return new AnynodemonPartitioningSystemData(systemIdentifier, data);
    }

    /**
     * The identifier is parsed from the string value at "systemIdentifier", and the method fails
     * when fromString yields no identifier. The identifier is checked before the data store, so a
     * store lacking both reports the identifier address. The nested store is handed to
     * AnynodemonPartitioning.restore, which may throw on its own.
     */
    public static AnynodemonPartitioningSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        return newInstance(systemIdentifier.get(), AnynodemonPartitioning.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;
    private final AnynodemonPartitioning data;
    /**
     * Cached hash code, where 0 means "not yet computed". A hash that really works out to 0 is
     * therefore recomputed on every call, and equals cannot use it for its shortcut.
     */
    private int hash;

    private AnynodemonPartitioningSystemData(PbIdentifier systemIdentifier, AnynodemonPartitioning data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return this.systemIdentifier;
    }

    public AnynodemonPartitioning getData() {
        return this.data;
    }

    /**
     * The identifier is written whatever the flags say; the flags and variant are only passed on
     * unchanged to the partitioning's own store method.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo,
            CsConfigurationVariant variant) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
        storeBuilder.setStore(
                Stores.DATA.getAddress(),
                this.data.store(includeDefaults, includePrivateData, includeInfo, variant)
        );
        return storeBuilder.build();
    }

    /**
     * The options take the identifier of this pair and the sort set of the partitioning's
     * remaining CS configuration, so both must describe the same system.
     */
    public AnynodemonCsConfigurationGenerationOptions toCsConfigurationGenerationOptions() {
        return AnynodemonCsConfigurationGenerationOptions.newInstance(
                this.systemIdentifier,
                this.data.getRemainingCsConfiguration().getSorts()
        );
    }

    /**
     * Same inputs as toCsConfigurationGenerationOptions, but returns a builder so a caller can
     * adjust the options before building them.
     */
    public AnynodemonCsConfigurationGenerationOptions.Builder toCsConfigurationGenerationOptionsBuilder() {
        return AnynodemonCsConfigurationGenerationOptions.Builder.newInstance(
                this.systemIdentifier,
                this.data.getRemainingCsConfiguration().getSorts()
        );
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Computed once and stored. With identifier hash a and data hash b, the result is 31 * (31
        // * 1 + a) + b, which is 961 + 31a + b.
        if (0 == result) {
            final int prime = 31;
            result = 1;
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
        if (!(obj instanceof AnynodemonPartitioningSystemData)) {
            return false;
        }
        AnynodemonPartitioningSystemData other = (AnynodemonPartitioningSystemData) obj;
        // Two cached, nonzero and different hashes prove the objects are unequal without comparing
        // fields. If either cache is still 0, the shortcut is skipped and the fields decide.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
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
        // Shows the stored form with defaults and private data left out but info included,
        // rendered for the XZWO variant.
        return store(false, false, true, CsConfigurationVariant.XZWO).toString();
    }

    /**
     * Addresses of plain values in the store; the Stores enum below holds the address of the
     * nested store.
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
