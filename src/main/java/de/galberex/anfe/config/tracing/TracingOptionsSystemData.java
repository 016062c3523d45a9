/*
 * Pairs a system identifier with its TracingOptions and converts the pair to and from a PbStore.
 * restore reads the "systemIdentifier" value and the nested "data" store, rejects input lacking
 * either, and rebuilds the pair through newInstance. newInstance is the only path to the private
 * constructor and its null checks. store writes the same two addresses back and hands
 * includeDefaults down to TracingOptions.store; toString prints that store without defaults.
 * Instances are immutable apart from a lazily cached hash, which equals also reads.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Provides a system tracing options data object.
 */
public final class TracingOptionsSystemData {
    
    /**
     * Public factory; callers cannot reach the constructor directly, and null arguments are
     * rejected there.
     */
    public static TracingOptionsSystemData newInstance(final PbIdentifier systemIdentifier, final TracingOptions data) {
        return new TracingOptionsSystemData(systemIdentifier, data);
    }
    
    public static TracingOptionsSystemData restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        
        // The identifier is parsed from its raw string value; an empty result from fromString,
        // whatever caused it, ends restoration with a missing-address error for
        // "systemIdentifier".
        final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }
        
        // The nested options must sit under "data" as a sub-store, not as a plain value; its
        // contents are rebuilt by TracingOptions.restore, which may throw its own restoration
        // errors.
        final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
        if (!dataStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
        }
        
        return newInstance(systemIdentifier.get(), TracingOptions.restore(dataStore.get()));
    }
    
    private final PbIdentifier systemIdentifier;
    private final TracingOptions data;
    
    /**
     * Cached hash where zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int hash;
    
    private TracingOptionsSystemData(final PbIdentifier systemIdentifier, final TracingOptions data) {
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(data, "data");
        
        this.systemIdentifier = systemIdentifier;
        this.data = data;
    }
    
    public PbIdentifier getSystemIdentifier() {
        return this.systemIdentifier;
    }
    
    public TracingOptions getData() {
        return this.data;
    }
    
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
        storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store(includeDefaults));
        return storeBuilder.build();
    }
    
    @Override
    public int hashCode() {
        int result = this.hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
            // Example: an identifier hash of 2 and a data hash of 3 give 31 * (31 * 1 + 2) + 3 =
            // 1026.
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.data.hashCode();
            
            this.hash = result;
        }
        
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof TracingOptionsSystemData)) {
            return false;
        }
        
        final TracingOptionsSystemData other = (TracingOptionsSystemData)obj;
        
        // Fast-fail if hash values are both calculated and different
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        
        // The hash shortcut above is sound because hashCode and equals use the same two fields, so
        // equal objects always produce equal hashes.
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
        // Passing false leaves defaulted TracingOptions entries out of the text.
        return this.store(false).toString();
    }
    
    private static enum Values implements PbStoreField {
        SYSTEM_IDENTIFIER("systemIdentifier");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    private static enum Stores implements PbStoreField {
        DATA("data");
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
