/*
 * Pairs a system identifier with an opaque PbStore of data and serializes both into one PbStore:
 * the identifier as a value at "systemIdentifier" and the data as a nested store at "data".
 * restore reverses store, parsing the identifier text with PbIdentifier.fromString and fetching
 * the nested store, and throws a PbRestorationException naming the missing address when either
 * cannot be read. Instances are immutable after the constructor's null checks, with equality over
 * both fields and a lazily cached hash.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsConfigurationStoreSystemData
{
    public static CsConfigurationStoreSystemData newInstance(PbIdentifier systemIdentifier, PbStore data)
    {
        return new CsConfigurationStoreSystemData(systemIdentifier, data);
    }
    
    public static CsConfigurationStoreSystemData restore(PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        // The identifier is checked before the data, so a store missing both is reported as
        // missing systemIdentifier.
        PbOptional<PbIdentifier> systemIdentifier =
                PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent())
        {
            // An empty result from PbIdentifier.fromString is reported the same way as an absent
            // address.
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        // The nested store is passed through as is; no check is made on its contents.
        return newInstance(systemIdentifier.get(), dataStore.get());
    }
    
    private final PbIdentifier systemIdentifier;
    /**
     * Kept as an opaque store; this class neither reads nor changes its entries.
     */
    private final PbStore data;
    
    private int hash; // Cached hash code, 0 until computed
    
    private CsConfigurationStoreSystemData(PbIdentifier systemIdentifier, PbStore data)
    {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }
    
    public PbIdentifier getSystemIdentifier()
    {
        return systemIdentifier;
    }
    
    public PbStore getData()
    {
        return data;
    }
    
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), data);
        return storeBuilder.build();
    }
    
    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = (prime * result) + systemIdentifier.hashCode();
            // If the combined value happens to be exactly 0 it is never cached and is recomputed
            // on each call; the result stays correct, only the caching is lost.
            result = (prime * result) + data.hashCode();
            hash = result;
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
        if (!(obj instanceof CsConfigurationStoreSystemData))
        {
            return false;
        }
        CsConfigurationStoreSystemData other = (CsConfigurationStoreSystemData)obj;
        // Differing cached hashes prove inequality without comparing the data store; a 0 on either
        // side means not yet computed and skips this shortcut.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier))
        {
            return false;
        }
        if (!data.equals(other.data))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        return store().toString();
    }
    
    /**
     * Values holds scalar addresses, used with setValue and getValue, while Stores holds
     * nested-store addresses, used with setStore and getStore; both enums build their
     * PbStoreAddress once at class load.
     */
    private enum Values implements PbStoreField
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
            return address;
        }
    }
    
    private enum Stores implements PbStoreField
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
            return address;
        }
    }
}
