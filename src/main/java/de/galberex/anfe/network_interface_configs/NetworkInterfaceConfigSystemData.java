/*
 * Pairs a system identifier with one interface config and moves the pair to and from a PbStore.
 * store() writes the identifier as a scalar value and the config's own store as a nested
 * sub-store. restore reads both back and passes the sub-store to NetworkInterfaceConfig.restore.
 * equals and hashCode combine both fields, and toString renders the store.
 */
package de.galberex.anfe.network_interface_configs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Pairs a NetworkInterfaceConfig with the identifier of the system it belongs to. Like the config,
 * it is immutable and caches its hash.
 */
public final class NetworkInterfaceConfigSystemData
{
    /**
     * The constructor rejects a null identifier or config, so this factory adds no checks of its
     * own.
     */
    public static NetworkInterfaceConfigSystemData newInstance(PbIdentifier systemIdentifier,
                                                               NetworkInterfaceConfig data)
    {
        return new NetworkInterfaceConfigSystemData(systemIdentifier, data);
    }

    /**
     * Both the system identifier and the data sub-store are required. A missing one throws
     * PbRestorationException naming its address. Errors from restoring the nested config propagate
     * unchanged.
     */
    public static NetworkInterfaceConfigSystemData restore(PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");

        // The identifier is parsed from its stored string. An empty result fails the restore
        // below.
        final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier
                .fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        // The identifier is checked before the data, so a store missing both reports only the
        // systemIdentifier address.
        final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }

        // The nested restore needs interfaceIdentifier inside the data store. Keys it does not
        // find there fall back to the config builder's defaults.
        return newInstance(systemIdentifier.get(), NetworkInterfaceConfig.restore(dataStore.get()));
    }

    private final PbIdentifier systemIdentifier;
    private final NetworkInterfaceConfig data;

    /**
     * Zero means "not computed yet". A real hash of 0 is simply recomputed each time.
     */
    private int hash;

    /**
     * Null checks here guarantee both fields are present on every instance, including restored
     * ones. hashCode and equals dereference them without further checks.
     */
    private NetworkInterfaceConfigSystemData(PbIdentifier systemIdentifier, NetworkInterfaceConfig data)
    {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");

        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }

    public PbIdentifier getSystemIdentifier()
    {
        return this.systemIdentifier;
    }

    public NetworkInterfaceConfig getData()
    {
        return this.data;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
        // The config goes in as its own sub-store rather than being flattened, so its keys cannot
        // clash with systemIdentifier at this level.
        storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store());

        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // Expands to 961 + 31*h(id) + h(data), wrapping on int overflow. With h(id)=2 and
            // h(data)=5, the result is 961 + 62 + 5 = 1028.
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.data.hashCode();

            // The field is not volatile, so two threads may both compute the hash, but each writes
            // the same value.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof NetworkInterfaceConfigSystemData))
        {
            return false;
        }
        final NetworkInterfaceConfigSystemData other = (NetworkInterfaceConfigSystemData) obj;

        // Cached hashes that differ prove inequality without comparing fields. A zero cache on
        // either side skips this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        // The data comparison is delegated to NetworkInterfaceConfig.equals, which checks all
        // seven of its fields.
        if (!this.systemIdentifier.equals(other.systemIdentifier))
        {
            return false;
        }
        if (!this.data.equals(other.data))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Builds a new store on every call, including the nested config store.
        return store().toString();
    }

    /**
     * The persisted key name. Changing it breaks the restoring of existing stores.
     */
    private static enum Values implements PbStoreField
    {
        SYSTEM_IDENTIFIER("systemIdentifier");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * "data" is the persisted sub-store key that restore requires. Renaming it makes every
     * existing store fail with a missing-address error.
     */
    private static enum Stores implements PbStoreField
    {
        DATA("data");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
