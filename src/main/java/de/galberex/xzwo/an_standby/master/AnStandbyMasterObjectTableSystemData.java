/*
 * Pairs a system identifier with a table of standby masters so the two can be stored and restored
 * together as one PbStore. store writes the identifier as a value at "systemIdentifier" and the
 * table as a nested store at "data". restore reads both back from the same addresses, which the
 * private Values and Stores enums define once. Instances are immutable apart from a lazily cached
 * hash that equals also consults.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;

public final class AnStandbyMasterObjectTableSystemData {
    public static AnStandbyMasterObjectTableSystemData newInstance(PbIdentifier systemIdentifier, AnStandbyMasterObjectTable data) {
        return new AnStandbyMasterObjectTableSystemData(systemIdentifier, data);
    }



    /**
     * Throws PbRestorationException naming the address when the identifier or the data store is
     * absent. An identifier that is present but does not parse gives an empty optional and is
     * reported the same way. Problems inside the data store do not throw here, because the table's
     * restore skips masters it cannot read.
     */
    public static AnStandbyMasterObjectTableSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if(!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        PbOptional<PbStore> storeData = store.getStore(Stores.DATA.getAddress());
        if(!storeData.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        return newInstance(systemIdentifier.get(), AnStandbyMasterObjectTable.restore(storeData.get()));
    }





    private final PbIdentifier systemIdentifier;



    private final AnStandbyMasterObjectTable data;



    /**
     * Cached hash code, where 0 means not yet computed; a hash that really is 0 is therefore
     * recomputed on every call.
     */
    private int hash;



    private AnStandbyMasterObjectTableSystemData(PbIdentifier systemIdentifier, AnStandbyMasterObjectTable data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }



    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }



    public AnStandbyMasterObjectTable getData() {
        return data;
    }



    public PbStore store(boolean removeDefaults, boolean serverSide, CsConfigurationVariant configurationVariant) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store(removeDefaults, serverSide, configurationVariant));

        return storeBuilder.build();
    }



    @Override
    public int hashCode() {
        int hash = this.hash;
        if(hash == 0) {
            final int prime = 31;
            hash = 1;
            // Standard 31-based combination: for identifier hash a and data hash b the result is
            // 31*(31+a)+b, that is 961+31a+b, with int overflow wrapping.
            hash = prime * hash + systemIdentifier.hashCode();
            hash = prime * hash + data.hashCode();

            this.hash = hash;
        }

        return hash;
    }



    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof AnStandbyMasterObjectTableSystemData)) {
            return false;
        }

        AnStandbyMasterObjectTableSystemData other = (AnStandbyMasterObjectTableSystemData) o;

        // When both hashes are already computed and differ, the objects cannot be equal, so the
        // field comparisons are skipped. A 0 on either side means not computed and tells nothing.
        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if(!(systemIdentifier.equals(other.systemIdentifier))) {
            return false;
        }

        if(!(data.equals(other.data))) {
            return false;
        }

        return true;
    }



    @Override
    public String toString() {
        return store(false, false, CsConfigurationVariant.XZWO).toString();
    }



    private enum Values implements PbStoreField {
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



    private enum Stores implements PbStoreField {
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
