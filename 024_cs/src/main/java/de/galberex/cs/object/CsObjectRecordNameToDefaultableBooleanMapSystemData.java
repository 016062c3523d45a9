/*
 * Holds a system identifier paired with a CsObjectRecordNameToDefaultableBooleanMap, and converts
 * the pair to and from a PbStore. The identifier is written as a value at "systemIdentifier" and
 * the map is written as a nested store at "data". restore reads those same two addresses, so its
 * output round-trips with store. Instances are immutable apart from a lazily cached hash, which
 * equals and hashCode share.
 */
package de.galberex.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsObjectRecordNameToDefaultableBooleanMapSystemData
{
    /**
     * Addresses of the scalar entries in the store.
     */
    private enum Values
        implements PbStoreField
    {
        SYSTEM_IDENTIFIER("systemIdentifier");
        
        private final PbStoreAddress fixAddress;
        
        private Values(String pAddress)
        {
            super();
            
            PbArguments.checkNotNull(pAddress, "address");
            
            // Each constant builds its address once, when the enum is initialised, so getAddress
            // never allocates.
            this.fixAddress = PbStoreAddress.newInstance(pAddress);
        }
        
        @Override
        public PbStoreAddress getAddress()
        {
            return this.fixAddress;
        }
    }
    
    /**
     * Addresses of the nested stores, kept apart from the scalar values.
     */
    private enum Stores
        implements PbStoreField
    {
        DATA("data");
        
        private final PbStoreAddress fixAddress;
        
        private Stores(String pAddress)
        {
            super();
            
            PbArguments.checkNotNull(pAddress, "address");
            
            this.fixAddress = PbStoreAddress.newInstance(pAddress);
        }
        
        @Override
        public PbStoreAddress getAddress()
        {
            return this.fixAddress;
        }
    }
    
    public static CsObjectRecordNameToDefaultableBooleanMapSystemData newInstance(PbIdentifier pSystemIdentifier, CsObjectRecordNameToDefaultableBooleanMap pData)
    {
        return new CsObjectRecordNameToDefaultableBooleanMapSystemData(pSystemIdentifier, pData);
    }
    
    /**
     * Fails with a missing-address exception when the identifier does not parse to a present
     * value, or when the "data" substore is absent; otherwise the nested map is rebuilt from that
     * substore.
     */
    public static CsObjectRecordNameToDefaultableBooleanMapSystemData restore(PbStore pStore)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(pStore, "store");
        
        PbOptional<PbIdentifier> optSystemIdentifier = PbIdentifier.fromString(pStore.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!optSystemIdentifier.isPresent())
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        
        PbOptional<PbStore> optDataStore = pStore.getStore(Stores.DATA.getAddress());
        if (!optDataStore.isPresent())
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        
        return newInstance(optSystemIdentifier.get(), CsObjectRecordNameToDefaultableBooleanMap.restore(optDataStore.get()));
    }
    
    private final PbIdentifier fixSystemIdentifier;
    
    private final CsObjectRecordNameToDefaultableBooleanMap fixData;
    
    /**
     * Zero means the hash has not been computed yet; a computed hash of zero is simply recomputed
     * on every call.
     */
    private int iHash;
    
    private CsObjectRecordNameToDefaultableBooleanMapSystemData(PbIdentifier pSystemIdentifier, CsObjectRecordNameToDefaultableBooleanMap pData)
    {
        super();
        
        PbArguments.checkNotNull(pSystemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(pData, "data");
        
        this.fixSystemIdentifier = pSystemIdentifier;
        
        this.fixData = pData;
    }
    
    public PbIdentifier getSystemIdentifier()
    {
        return this.fixSystemIdentifier;
    }
    
    public CsObjectRecordNameToDefaultableBooleanMap getData()
    {
        return this.fixData;
    }
    
    /**
     * Writes the same two addresses that restore reads, so restore(x.store()) rebuilds the pair
     * from equal parts.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.fixSystemIdentifier);
        
        storeBuilder.setStore(Stores.DATA.getAddress(), this.fixData.store());
        
        return storeBuilder.build();
    }
    
    @Override
    public int hashCode()
    {
        int result = this.iHash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // Standard 31-based combination: with identifier hash 5 and data hash 7 the result is
            // 31 * (31 * 1 + 5) + 7 = 1123.
            result = prime * result + this.fixSystemIdentifier.hashCode();
            result = prime * result + this.fixData.hashCode();
            this.iHash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object pObject)
    {
        if (this == pObject)
            return true;
        if (!(pObject instanceof CsObjectRecordNameToDefaultableBooleanMapSystemData))
            return false;
        CsObjectRecordNameToDefaultableBooleanMapSystemData other = (CsObjectRecordNameToDefaultableBooleanMapSystemData)pObject;
        // Cached hashes are compared only when both sides have already computed one; differing
        // hashes prove inequality without comparing the fields.
        if (this.iHash != 0 && other.iHash != 0 && this.iHash != other.iHash)
            return false;
        if (!this.fixSystemIdentifier.equals(other.fixSystemIdentifier))
            return false;
        if (!this.fixData.equals(other.fixData))
            return false;
        return true;
    }
    
    @Override
    public String toString()
    {
        // The text form is the stored form, so it shows exactly what store would persist.
        return this.store().toString();
    }
}
