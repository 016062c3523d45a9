/*
 * Holds the frontend metadata for one kind of config-status record, adding no fields to the
 * inherited note, node-wizard, generated-by and object-information-id properties and only fixing
 * version and compatibility to constant values. Instances come from the Builder in one of three
 * ways: fresh, copied from an existing instance through newBuilder, or restored from a PbStore.
 * build() then wraps the builder's state in a new object. Because the class has no fields of its
 * own, the object-specific store, equality and hash hooks add nothing to what the base class
 * handles.
 */
package de.galberex.anfe.config.webrtc;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebrtcServerStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    
    /**
     * Both values are returned by the object and by its Builder, so a builder reports the same
     * version and compatibility as the instance it builds.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    
    /**
     * Static fields initialize in textual order, so VERSION and COMPATIBILITY are already set when
     * this instance is constructed. It is built from an empty builder, so it carries only the base
     * class's default property values.
     */
    private static final WebrtcServerStackAnynodefeMetaData DEFAULT_INSTANCE = new WebrtcServerStackAnynodefeMetaData(Builder.newInstance());
    
    /**
     * Returns the one shared instance, whereas newInstance builds a new object on every call.
     */
    public static WebrtcServerStackAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static WebrtcServerStackAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }
    
    /**
     * The builder reads the inherited properties from the store. Nothing type-specific is read,
     * because this class stores nothing of its own.
     */
    public static WebrtcServerStackAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    
    private WebrtcServerStackAnynodefeMetaData(final Builder builder) {
        super(builder);
    }
    
    
//========== INHERITED PROPERTIES =============================================================================================
    
    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }
    
    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }
    
    
//========== BUILDER-RELATED ==================================================================================================
    
    @Override
    public Builder newBuilder() {
        // The copy starts from this object's values, so setters called on it affect only the new
        // object produced by build().
        return Builder.copyOf(this);
    }
    
    
    /**
     * The setters re-declare the base versions with this Builder as the return type. A chain such
     * as newInstance().setNote(n).build() therefore yields this metadata type without a cast by
     * the caller.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final WebrtcServerStackAnynodefeMetaData source) {
            return new Builder(source);
        }
        
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }
        
        
        private Builder() {
            super();
        }
        
        private Builder(final WebrtcServerStackAnynodefeMetaData source) {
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
        public WebrtcServerStackAnynodefeMetaData build() {
            return new WebrtcServerStackAnynodefeMetaData(this);
        }
        
        @Override
        public Builder setNote(final String notes) {
            // The cast assumes the base setter returns this same builder; if it does not, a
            // ClassCastException is thrown.
            return (Builder) super.setNote(notes);
        }
        
        @Override
        public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }
        
        @Override
        public Builder setGeneratedBy(final String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
        
    }
    
    
//========== TYPED STORES =====================================================================================================
    
    public enum Stores implements PbStoreField {
        /**
         * No constants are declared, so this type defines no store addresses of its own. If a
         * constant were added, the constructor would reject a null address string and wrap the
         * string in a PbStoreAddress.
         */
        ;
        
        private final PbStoreAddress address;
        
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    public enum Values implements PbStoreField {
        /**
         * Empty like Stores, so no type-specific values are addressed in the store.
         */
        ;
        
        private final PbStoreAddress address;
        
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    
//========== METHODS REQUIRED BY INHERITANCE ==================================================================================
    
    
    @Override
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
        // Only the argument check runs and nothing is written, so the stored form comes entirely
        // from the base class.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }
    
    
    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast throws ClassCastException if otherMetaData is a different metadata subtype. For
        // any instance of this type the result stays true, since there are no own fields to
        // compare.
        final WebrtcServerStackAnynodefeMetaData other = (WebrtcServerStackAnynodefeMetaData) otherMetaData;
        boolean result = true;
        return result;
    }
    
    
    @Override
    protected int hashCodeObjectSpecific() {
        // The result is always 1, which matches equalsObjectSpecific treating every pair of
        // instances as equal in the object-specific part.
        final int prime = 31;
        int result = 1;
        return result;
    }
}
