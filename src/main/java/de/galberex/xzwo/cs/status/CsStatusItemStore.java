package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * CsStatusItemStore is an immutable implementation of {@link CsStatusItem} which holds a store.
 */
public final class CsStatusItemStore extends CsStatusItem {
    
    /**
     * Shared instance that every empty store maps to.
     */
    private static final CsStatusItemStore EMPTY_INSTANCE = new CsStatusItemStore(PbStore.getEmptyInstance());
    
    /**
     * @return The empty instance.
     */
    public static CsStatusItemStore getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    /**
     * @param value The value of the CsStatusItemStore.
     * @return A new or cached instance of the CsStatusItemStore for the given parameters.
     */
    public static CsStatusItemStore newInstance(PbStore value) {
        PbArguments.checkNotNull(value, "value");
        
        // Any empty store gives the shared instance, so the identity of the passed store is not
        // kept.
        if (value.isEmpty()) {
            return EMPTY_INSTANCE;
        } else {
            return new CsStatusItemStore(value);
        }
    }
    
    /**
     * @param store The PbStore with the data to restore the CsStatusItemStore from.
     * @return The restored CsStatusItemStore.
     * @throws PbRestorationException If the CsStatusItem could not be restored.
     */
    public static CsStatusItemStore restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        
        // Checks the type tag before looking for the sub store.
        restoreType(store, CsStatusItemType.STORE);
        
        // The value is read as a sub store, not as a plain value; a plain value at this address
        // counts as missing.
        PbOptional<PbStore> value = store.getStore(Stores.VALUE.getAddress());
        if (!value.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
        }
        
        return newInstance(value.get());
    }
    
    private enum Stores implements PbStoreField {
        
        VALUE("value");
        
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
    
    private final PbStore value;
    
    /**
     * @param value The value of the CsStatusItemStore.
     */
    private CsStatusItemStore(PbStore value) {
        PbArguments.checkNotNull(value, "value");
        
        this.value = value;
    }
    
    @Override
    public CsStatusItemType getType() {
        return CsStatusItemType.STORE;
    }
    
    /**
     * @return The value of the CsStatusItemStore.
     */
    public PbStore getValue() {
        return value;
    }
    
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeType(storeBuilder, CsStatusItemType.STORE);
        
        // Written as a nested store, matching what restore reads with getStore.
        storeBuilder.setStore(Stores.VALUE.getAddress(), value);
        
        return storeBuilder.build();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The STORE type hash separates this hash from those of other item types.
        result = prime * result + CsStatusItemType.STORE.hashCode();
        result = prime * result + value.hashCode();
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof CsStatusItemStore)) {
            return false;
        }
        
        CsStatusItemStore other = (CsStatusItemStore) obj;
        
        if (!value.equals(other.value)) {
            return false;
        }
        
        return true;
    }
    
}
