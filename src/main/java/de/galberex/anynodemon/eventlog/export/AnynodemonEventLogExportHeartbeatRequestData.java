/*
 * Carries a heartbeat request for an event log export, holding one non-null identifier string. The
 * Builder collects the identifier and build() freezes it. store() and restore() convert to and
 * from a PbStore using the two addresses in Values. Restoring is strict and throws
 * PbRestorationException on bad input, and equals() and hashCode() depend on the identifier alone.
 */
package de.galberex.anynodemon.eventlog.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Heartbeat request for an event log export, identified only by its identifier string.
 */
public final class AnynodemonEventLogExportHeartbeatRequestData {
    
    /**
     * Never null. Every path that sets it goes through setIdentifier's null check or copies an
     * existing instance.
     */
    private final String identifier;
    
    /**
     * Cached hash, where 0 means not yet computed, as in the filter class.
     */
    private int hash;
    
    /**
     * Throws on missing or invalid fields instead of falling back to defaults.
     */
    public static AnynodemonEventLogExportHeartbeatRequestData restore(final PbStore store) throws PbRestorationException {
        
        return Builder.restore(store).build();
        
    }
    
    private AnynodemonEventLogExportHeartbeatRequestData(final Builder builder) {
        
        PbArguments.checkNotNull(builder, "builder");
        
        this.identifier = builder.identifier;
        
    }
    
    public String getIdentifier() {
        
        return this.identifier;
        
    }
    
    /**
     * COUNT is always written as 0, and restore() rejects anything else. This keeps the
     * heartbeat's store shape fixed, with a count field that is always zero.
     */
    public PbStore store() {
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        storeBuilder.setValueInt(Values.COUNT.getAddress(), 0);
        
        return storeBuilder.build();
        
    }
    
    public Builder newBuilder() {
        
        // The copy starts with this request's identifier. This instance stays unchanged whatever
        // the Builder does later.
        return Builder.copyOf(this);
        
    }
    
    @Override
    public int hashCode() {
        
        int result = this.hash;
        
        if ( result == 0 ) {
            
            final int prime = 31;
            
            result = 1;
            // Example: with one field the result is 31 + identifier.hashCode(). For "ab" that is
            // 31 + 3105 = 3136.
            result = prime * result + this.identifier.hashCode();
            
            this.hash = result;
            
        }
        
        return result;
        
    }
    
    @Override
    public boolean equals(final Object obj) {
        
        if ( this == obj ) {
            
            return true;
            
        } else if ( !( obj instanceof AnynodemonEventLogExportHeartbeatRequestData ) ) {
            
            // instanceof is false for null, so equals(null) returns false here.
            return false;
            
        }
        
        final AnynodemonEventLogExportHeartbeatRequestData other = (AnynodemonEventLogExportHeartbeatRequestData) obj;
        
        // Hash shortcut as in the filter class: a cached 0 means "not computed", so the shortcut
        // is skipped.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            
            return false;
            
        } else if ( !this.identifier.equals(other.identifier) ) {
            
            // Uses String.equals, so case and whitespace differences make requests unequal.
            return false;
            
        }
        
        return true;
        
    }
    
    @Override
    public String toString() {
        
        // The text shows the store form, so it includes the fixed count of 0 next to the
        // identifier.
        return this.store().toString();
        
    }
    
    public static final class Builder {
        
        /**
         * The identifier is required up front because the Builder has no default for it.
         */
        public static Builder newInstance(final String identifier) {
            
            return new Builder(identifier);
            
        }
        
        public static Builder copyOf(final AnynodemonEventLogExportHeartbeatRequestData source) {
            
            return new Builder(source);
            
        }
        
        /**
         * Strict restore, unlike the filter: a missing identifier, a missing or invalid count, or
         * a non-zero count throws PbRestorationException.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            
            PbArguments.checkNotNull(store, "store");
            
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            
            if ( !identifier.isPresent() ) {
                
                // Checked before the count, so a store lacking both addresses reports the
                // identifier.
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
                
            }
            
            // The Builder is made before the count is checked, but it is returned only after the
            // count passes.
            final Builder builder = Builder.newInstance(identifier.get());
            
            // Count.fromInt gives empty both for an absent address and for an int it rejects, and
            // both are reported as a missing address.
            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            
            if ( !count.isPresent() ) {
                
                throw PbRestorationException.newMissingAddressInstance(Values.COUNT.getAddress());
                
            } else if ( count.get().intValue() != 0 ) {
                
                // Example: a stored count of 5 passes fromInt but fails here, with a message
                // naming the count address.
                throw PbRestorationException.newInstance("Field \"" + Values.COUNT.getAddress() + "\" must be 0.");
                
            }
            
            return builder;
            
        }
        
        /**
         * The only field. The constructors fill it before any caller can reach the Builder.
         */
        private String identifier;
        
        /**
         * Goes through the setter so that a null identifier is rejected at construction.
         */
        private Builder(final String identifier) {
            
            this.setIdentifier(identifier);
            
        }
        
        private Builder(final AnynodemonEventLogExportHeartbeatRequestData source) {
            
            PbArguments.checkNotNull(source, "source");
            
            // Copied directly, because the source's identifier is already non-null.
            this.identifier = source.identifier;
            
        }
        
        public String getIdentifier() {
            
            return this.identifier;
            
        }
        
        public Builder setIdentifier(final String identifier) {
            
            PbArguments.checkNotNull(identifier, "identifier");
            
            this.identifier = identifier;
            
            return this;
            
        }
        
        public AnynodemonEventLogExportHeartbeatRequestData build() {
            
            // Each call creates a new request from the current identifier.
            return new AnynodemonEventLogExportHeartbeatRequestData(this);
            
        }
        
        public PbStore store() {
            
            return this.build().store();
            
        }
        
        @Override
        public int hashCode() {
            
            // The hash of a freshly built request, which changes whenever setIdentifier changes
            // the value.
            return this.build().hashCode();
            
        }
        
        @Override
        public boolean equals(final Object obj) {
            
            if ( this == obj ) {
                
                return true;
                
            } else if ( !( obj instanceof Builder ) ) {
                
                return false;
                
            }
            
            final Builder other = (Builder) obj;
            
            // Builders are equal exactly when the requests they build have equal identifiers.
            return this.build().equals(other.build());
            
        }
        
        @Override
        public String toString() {
            
            return this.build().toString();
            
        }
        
    }
    
    /**
     * Addresses for the two stored values. store() and restore() must use the same ones for a
     * round trip to succeed.
     */
    private static enum Values implements PbStoreField {
        
        IDENTIFIER("identifier"),
        COUNT("count");
        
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
