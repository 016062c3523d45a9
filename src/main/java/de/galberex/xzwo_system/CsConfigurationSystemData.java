/*
 * Pairs a system identifier with a CsConfiguration and serializes both into one PbStore: the
 * identifier as a value at "systemIdentifier" and the configuration as a nested store at "data".
 * Unlike a raw store pair, the data part is produced by CsConfiguration.store using the caller's
 * options, and restore rebuilds it through CsConfiguration.restore. restore throws a
 * PbRestorationException naming the missing address when the identifier or the nested store cannot
 * be read. Equality and the cached hash use the identifier and the configuration object, not any
 * stored form.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class CsConfigurationSystemData
{
    public static CsConfigurationSystemData newInstance(PbIdentifier systemIdentifier, CsConfiguration data)
    {
        return new CsConfigurationSystemData(systemIdentifier, data);
    }
    
    public static CsConfigurationSystemData restore(PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        // The identifier is checked first, so a store missing both addresses reports
        // systemIdentifier.
        PbOptional<PbIdentifier> systemIdentifier =
                PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        // CsConfiguration.restore runs only after both addresses are confirmed present.
        return newInstance(systemIdentifier.get(), CsConfiguration.restore(dataStore.get()));
    }
    
    private final PbIdentifier systemIdentifier;
    /**
     * Held as a CsConfiguration object; its stored form is produced only on demand by store.
     */
    private final CsConfiguration data;
    
    private int hash; // Cached hash code, 0 until computed
    
    private CsConfigurationSystemData(PbIdentifier systemIdentifier, CsConfiguration data)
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
    
    public CsConfiguration getData()
    {
        return data;
    }
    
    /**
     * The identifier is written unchanged; only the nested data depends on the arguments, which go
     * to CsConfiguration.store in the same order. The stored output for one instance therefore
     * varies with these options while equality and hashing do not.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo,
            CsObjectRecordNameSet unmodifiedObjects, CsConfigurationVariant configurationVariant)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store(includeDefaults, includePrivateData,
                includeInfo, unmodifiedObjects, configurationVariant));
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
            // A combined value of exactly 0 is never cached and is recomputed each call; the
            // result stays correct.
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
        if (!(obj instanceof CsConfigurationSystemData))
        {
            return false;
        }
        CsConfigurationSystemData other = (CsConfigurationSystemData)obj;
        // Differing cached hashes prove inequality without comparing the configurations; 0 on
        // either side means not yet computed.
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
        // Uses a fixed option set for text output: no defaults, no private data, info included, an
        // empty unmodified-objects set and the XZWO variant.
        return store(false, false, true, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO)
                .toString();
    }
    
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
    
    /**
     * Stores holds nested-store addresses, kept apart from the scalar addresses in Values to match
     * the setStore and getStore calls.
     */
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
