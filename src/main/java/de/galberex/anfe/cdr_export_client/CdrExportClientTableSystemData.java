/*
 * Pairs a system identifier with a CdrExportClientTable and converts the pair to and from a
 * PbStore holding a "systemIdentifier" value and a "data" sub-store. restore needs both entries
 * and throws when either is missing, while the nested table restore skips client entries that fail
 * to restore. Equality and hashing cover both fields, and the hash is cached after first use.
 */
package de.galberex.anfe.cdr_export_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class CdrExportClientTableSystemData {
    public static CdrExportClientTableSystemData newInstance(PbIdentifier systemIdentifier, CdrExportClientTable data) {
        return new CdrExportClientTableSystemData(systemIdentifier, data);
    }

    public static CdrExportClientTableSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // An empty result here, however it arises, is reported as a missing systemIdentifier
        // address, so restoration stops before the data store is read.
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent())
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());

        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent())
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());

        // Client entries inside the data store that fail to restore are dropped by the table, so
        // this can succeed with fewer clients than were stored.
        CdrExportClientTable data = CdrExportClientTable.restore(dataStore.get());

        return CdrExportClientTableSystemData.newInstance(systemIdentifier.get(), data);
    }

    private final PbIdentifier systemIdentifier;
    private final CdrExportClientTable data;

    /**
     * Lazily cached hash where 0 means not yet computed; the fields are final, so the cached value
     * stays valid once set.
     */
    private int hash;

    private CdrExportClientTableSystemData(PbIdentifier systemIdentifier, CdrExportClientTable data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public CdrExportClientTable getData() {
        return data;
    }

    /**
     * The identifier is written in its string form so that restore can read it back through
     * PbIdentifier.fromString; both flags only reach the table's store options.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.toString());
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A combination whose computed hash is exactly 0 is recomputed on each call, since 0 is
        // the not-yet-computed marker.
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
        if (!(obj instanceof CdrExportClientTableSystemData)) {
            return false;
        }
        CdrExportClientTableSystemData other = (CdrExportClientTableSystemData) obj;
        // not equal if different, non-zero hash values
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
        // Defaults and private data are left out of the text form.
        return store(false, false).toString();
    }

    /**
     * The addresses here and in Stores are shared by store and restore, so renaming one changes
     * the key on both sides and makes older stores unreadable.
     */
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
