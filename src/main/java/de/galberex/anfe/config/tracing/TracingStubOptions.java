/*
 * Holds one tracing selection as an immutable value and converts it to and from a PbStore under
 * the single key "selection". restore reads that key through TracingSelection.fromString, which
 * ignores case, and store writes it back; toString prints that stored form. equals and hashCode
 * depend only on the selection, and the hash is cached after its first computation. Instances come
 * from getDefaultInstance, newInstance or restore, and every path ends in the constructor's null
 * check.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TracingStubOptions {
    
    /**
     * Defaults to file selection.
     */
    private static final TracingStubOptions DEFAULT_INSTANCE = new TracingStubOptions(TracingSelection.FILE);
    
    /**
     * Returns the same shared instance on each call; its only field is final, so sharing it does
     * not let callers change it.
     */
    public static TracingStubOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static TracingStubOptions newInstance(final TracingSelection selection) {
        return new TracingStubOptions(selection);
    }
    
    /**
     * Selection is mandatory; a missing or unrecognized name fails restoration instead of falling
     * back to the default.
     */
    public static TracingStubOptions restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        
        // Both an absent value and an unrecognised name give an empty result here, so both reach
        // the throw below; a stored "file" restores as FILE because matching ignores case.
        final PbOptional<TracingSelection> selection = TracingSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
        if (!selection.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SELECTION.getAddress());
        }
        
        return new TracingStubOptions(selection.get());
    }
    
    private final TracingSelection selection;
    
    /**
     * Lazily cached hash; zero means "not yet computed".
     */
    private int hash;
    
    private TracingStubOptions(final TracingSelection selection) {
        // Because of this check, getSelection never returns null, and hashCode and equals can
        // dereference the field without guarding it.
        PbArguments.checkNotNull(selection, "selection");
        
        this.selection = selection;
    }
    
    public TracingSelection getSelection() {
        return this.selection;
    }
    
    /**
     * There is no includeDefaults switch: the only field is required, so it is always written.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Uses the same key that restore reads, so a store produced here carries the value restore
        // looks for.
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        
        return storeBuilder.build();
    }
    
    @Override
    public int hashCode() {
        int result = this.hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
            // Enum hash codes are identity based, so this value can differ between program runs
            // and is only meaningful within one.
            result = prime * result + this.selection.hashCode();
            
            this.hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof TracingStubOptions)) {
            return false;
        }
        
        final TracingStubOptions other = (TracingStubOptions)obj;
        
        // Fast-fail if hash values are both calculated and different
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        
        // Enum constants are singletons, so this comparison is effectively an identity check.
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // Builds a new store on every call; nothing is cached.
        return this.store().toString();
    }
    
    /**
     * The key names form the stored layout; changing one breaks reading previously stored options.
     */
    public static enum Values implements PbStoreField {
        SELECTION("selection");
        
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
}
