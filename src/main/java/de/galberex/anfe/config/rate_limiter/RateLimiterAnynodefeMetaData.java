/*
 * Holds the front-end metadata for a rate limiter record, and adds nothing beyond what
 * ConfigStatusAnynodefeMetaData already keeps. No object-specific values are stored, compared or
 * hashed. Version and compatibility are both fixed at 0 and are reported by the instance and by
 * its Builder alike. Instances come from a shared default, a fresh builder or a restored PbStore,
 * and newBuilder copies an existing instance for editing.
 */
package de.galberex.anfe.config.rate_limiter;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RateLimiterAnynodefeMetaData
extends ConfigStatusAnynodefeMetaData {
    
    /**
     * Both constants report 0 through getVersion and getCompatibility on the instance and on the
     * Builder, so a builder and what it builds agree.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    
    /**
     * Declared after VERSION and COMPATIBILITY, so both are already assigned when this default is
     * built from an empty builder.
     */
    private static final RateLimiterAnynodefeMetaData DEFAULT_INSTANCE =
            new RateLimiterAnynodefeMetaData(RateLimiterAnynodefeMetaData.Builder.newInstance());
    
    public static RateLimiterAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static RateLimiterAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }
    
    /**
     * Only the base fields are read from the store, through the Builder(PbStore) constructor,
     * because this type has no entries of its own.
     */
    public static RateLimiterAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    private RateLimiterAnynodefeMetaData(final Builder builder) {
        super(builder);
    }
    
    /**
     * Has no constants, so this metadata type keys no values of its own in a store.
     */
    public enum Values implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Likewise empty, so no nested stores belong to this metadata type.
     */
    public enum Stores implements PbStoreField {
        ;
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }
    
    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }
    
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    protected void storeObjectSpecific(
            final PbStore.Builder storeBuilder,
            final boolean includeDefaults,
            final boolean includePrivateData
    ) {
        // storeBuilder is still checked for null even though nothing is written to it.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        
        /* No-op: there are no object-specific values to store */
    }
    
    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        
        // The cast throws ClassCastException if the other metadata is a different subclass;
        // otherwise any two instances are equal here.
        final RateLimiterAnynodefeMetaData other = (RateLimiterAnynodefeMetaData) otherMetaData;
        
        return true;
    }
    
    @Override
    protected int hashCodeObjectSpecific() {
        // With no object-specific fields the result is always 1, which matches
        // equalsObjectSpecific returning true for every same-type pair.
        final int prime = 31;
        int result = 1;
        
        return result;
    }
    
    public static final class Builder
    extends ConfigStatusAnynodefeMetaData.Builder {
        
        public static RateLimiterAnynodefeMetaData.Builder newInstance() {
            return new RateLimiterAnynodefeMetaData.Builder();
        }
        
        public static RateLimiterAnynodefeMetaData.Builder copyOf(final RateLimiterAnynodefeMetaData source) {
            return new RateLimiterAnynodefeMetaData.Builder(source);
        }
        
        public static RateLimiterAnynodefeMetaData.Builder restore(final PbStore store) {
            return new RateLimiterAnynodefeMetaData.Builder(store);
        }
        
        private Builder() {}
        
        private Builder(final RateLimiterAnynodefeMetaData source) {
            super(source);
        }
        
        private Builder(final PbStore store) {
            super(store);
        }
        
        /**
         * The builder reports the same constants as the built instance, so both sides of a store
         * or restore see version 0 and compatibility 0.
         */
        @Override
        public PbIntUnsigned getVersion() {
            return RateLimiterAnynodefeMetaData.VERSION;
        }
        
        @Override
        public PbIntUnsigned getCompatibility() {
            return RateLimiterAnynodefeMetaData.COMPATIBILITY;
        }
        
        @Override
        public RateLimiterAnynodefeMetaData build() {
            return new RateLimiterAnynodefeMetaData(this);
        }
        
        @Override
        public RateLimiterAnynodefeMetaData.Builder setNote(final String notes) {
            // Each setter override casts the base result back to this Builder so chained calls
            // stay typed; this relies on the base setter returning the same builder.
            return (RateLimiterAnynodefeMetaData.Builder) super.setNote(notes);
        }
        
        @Override
        public RateLimiterAnynodefeMetaData.Builder setNodeWizard(
                final PbOptional<NodeWizardMetaData> nodeWizard) {
            return (RateLimiterAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public RateLimiterAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
            return (RateLimiterAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public RateLimiterAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
            return (RateLimiterAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public RateLimiterAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
            return (RateLimiterAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public RateLimiterAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
            return (RateLimiterAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }
        
    }
    
}
