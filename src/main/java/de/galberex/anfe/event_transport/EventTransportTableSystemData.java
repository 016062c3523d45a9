/*
 * Pairs a system identifier with an EventTransportTable and converts the pair to and from a
 * PbStore. The identifier is kept as a value at "systemIdentifier" and the table as a nested store
 * at "data". restore reads both entries and hands them to newInstance, whose private constructor
 * rejects null for either part, and store writes them back. Instances are immutable apart from a
 * lazily cached hash, and equals, hashCode and toString all work from the two fields.
 */
package de.galberex.anfe.event_transport;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class EventTransportTableSystemData {
    
    public static EventTransportTableSystemData newInstance(PbIdentifier systemIdentifier, EventTransportTable data) {
        return new EventTransportTableSystemData(systemIdentifier, data);
    }
    
    
    /**
     * Both entries are required, so a PbRestorationException naming the address is thrown if
     * either is absent, rather than falling back to a default. The nested table is restored by
     * EventTransportTable.restore.
     */
    public static EventTransportTableSystemData restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        
        // Restore systemIdentifier
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        // An empty result from PbIdentifier.fromString is reported as a missing address, whatever
        // value was stored there.
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        
        // Restore data
        PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        
        
        return newInstance(systemIdentifier.get(), EventTransportTable.restore(dataStore.get()));
    }
    
    
    private final PbIdentifier systemIdentifier;
    private final EventTransportTable data;
    
    /**
     * Cached hashCode result, where 0 means not yet computed; a state whose computed hash happens
     * to be 0 is therefore recalculated on every call.
     */
    private int hash;
    
    private EventTransportTableSystemData(PbIdentifier systemIdentifier, EventTransportTable data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }
    
    
    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }
    
    
    public EventTransportTable getData() {
        return data;
    }
    
    
    /**
     * The two flags are only passed on to the nested table's store call; the identifier is written
     * regardless of them.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Store systemIdentifier
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        
        // Store data
        storeBuilder.setStore(Stores.DATA.getAddress(), data.store(includeDefaults, includePrivateData));
        
        return storeBuilder.build();
    }
    
    
    @Override
    public int hashCode() {
        int result = hash;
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventTransportTableSystemData)) {
            return false;
        }
        final EventTransportTableSystemData other = (EventTransportTableSystemData) obj;
        // Cached hashes are compared only when both sides have already computed one. Differing
        // values prove inequality because hashCode is derived from the same two fields compared
        // below.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        
        // Compare systemIdentifier:
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        
        // Compare data:
        if (!data.equals(other.data)) {
            return false;
        }
        
        return true;
    }
    
    
    @Override
    public String toString() {
        // Renders the store form without defaults or private data.
        return store(false, false).toString();
    }
    
    
    /**
     * Addresses of scalar entries, kept apart from Stores, which holds the address of the nested
     * table store.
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
