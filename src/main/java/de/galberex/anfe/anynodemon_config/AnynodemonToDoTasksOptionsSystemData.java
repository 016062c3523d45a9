/*
 * Pairs a system identifier with AnynodemonToDoTasksOptions and converts the pair to and from a
 * PbStore. The identifier is stored under "systemIdentifier", and the options' own store is nested
 * under "data". restore requires both addresses, checks the identifier first, and throws
 * PbRestorationException for the first one missing. Both fields are final. The hash is computed
 * lazily, and equals uses it as a fast negative check; toString prints the stored form.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class AnynodemonToDoTasksOptionsSystemData {

    public static AnynodemonToDoTasksOptionsSystemData newInstance(PbIdentifier systemIdentifier, AnynodemonToDoTasksOptions data) {
        return new AnynodemonToDoTasksOptionsSystemData(systemIdentifier, data);
    }

    /**
     * The "data" store must be present even though the options inside it may hold nothing.
     * AnynodemonToDoTasksOptions.restore itself never fails on a missing flag, so the only
     * failures here are the two missing-address cases.
     */
    public static AnynodemonToDoTasksOptionsSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        return newInstance(systemIdentifier.get(), AnynodemonToDoTasksOptions.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;
    private final AnynodemonToDoTasksOptions data;
    /**
     * Cached hash code, where 0 means "not yet computed". A real hash of 0 is recomputed on each
     * call and disables the shortcut in equals.
     */
    private int hash;

    private AnynodemonToDoTasksOptionsSystemData(PbIdentifier systemIdentifier, AnynodemonToDoTasksOptions data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return this.systemIdentifier;
    }

    public AnynodemonToDoTasksOptions getData() {
        return this.data;
    }

    /**
     * Takes no flags or variant because the options' store method has none. A "data" store is
     * always written, even when the options hold no flag.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store());
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.systemIdentifier.hashCode();
            // With identifier hash a and data hash b, the result is 961 + 31a + b, and it is kept
            // in the hash field.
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
        if (!(obj instanceof AnynodemonToDoTasksOptionsSystemData)) {
            return false;
        }
        AnynodemonToDoTasksOptionsSystemData other = (AnynodemonToDoTasksOptionsSystemData) obj;
        // Nonzero, differing cached hashes prove the objects unequal before either field is
        // compared.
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
        return store().toString();
    }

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
     * Address of the nested store that holds the options' own stored form.
     */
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
