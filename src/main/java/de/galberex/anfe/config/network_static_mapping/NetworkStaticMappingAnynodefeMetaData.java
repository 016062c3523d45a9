/*
 * Describes the network static mapping config status metadata, which adds no fields to its base
 * class. Objects come from the nested Builder, which can start empty, copy an existing object, or
 * be restored from a PbStore. Version and compatibility are both zero. The store, equals and hash
 * hooks add nothing, so all data and comparison come from the base class. The Stores and Values
 * enums declare no constants, so this type names no store addresses of its own.
 */
package de.galberex.anfe.config.network_static_mapping;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbIdentifier;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkStaticMappingAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * Both the object and its Builder return these zero constants, so a builder reports the same
     * version and compatibility as the object it builds.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    
    /**
     * Built once from an empty builder when the class loads. getDefaultInstance returns this same
     * object, while newInstance builds a new one on every call.
     */
    private static final NetworkStaticMappingAnynodefeMetaData DEFAULT_INSTANCE = new NetworkStaticMappingAnynodefeMetaData(Builder.newInstance());
    
    public static NetworkStaticMappingAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static NetworkStaticMappingAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }
    
    /**
     * The store goes to the private Builder(PbStore) constructor, which passes it to the base
     * builder to read the shared fields.
     */
    public static NetworkStaticMappingAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    private NetworkStaticMappingAnynodefeMetaData(final NetworkStaticMappingAnynodefeMetaData.Builder builder) {
        super(builder);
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
    public NetworkStaticMappingAnynodefeMetaData.Builder newBuilder() {
        // Edits made on the returned copy reach a new object only through build().
        return Builder.copyOf(this);
    }
    
    @Override
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(storeBuilder, "storeBuilder");
    }
    
    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        checkNotNull(otherMetaData, "otherMetaData");
        final NetworkStaticMappingAnynodefeMetaData other = (NetworkStaticMappingAnynodefeMetaData) otherMetaData;
        return true;
    }
    
    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        return result;
    }
    
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final NetworkStaticMappingAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }
        
        /**
         * The three private constructors match the three factories: empty, copy of an object, and
         * restore from a store.
         */
        private Builder() {}
        
        private Builder(final NetworkStaticMappingAnynodefeMetaData source) {
            super(source);
        }
        
        private Builder(final PbStore store) {
            super(store);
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
        public NetworkStaticMappingAnynodefeMetaData build() {
            return new NetworkStaticMappingAnynodefeMetaData(this);
        }
        
        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNote(final String notes) {
            return (Builder)super.setNote(notes);
        }
        
        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder)super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
            return (Builder)super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
            return (Builder)super.setGeneratedBy(generatedBy);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }
        
    }
    
    /**
     * The semicolon right after the brace means the constant list is empty, so this enum defines
     * no store addresses.
     */
    public static enum Stores implements PbStoreField {;
    
        private final PbStoreAddress address;
        
        /**
         * Would turn each constant's address string into a PbStoreAddress, rejecting null.
         */
        Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }
    
    /**
     * The constant list is also empty here, so no value addresses are defined for this type.
     */
    public static enum Values implements PbStoreField {;
        
        private final PbStoreAddress address;
        
        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }

}
