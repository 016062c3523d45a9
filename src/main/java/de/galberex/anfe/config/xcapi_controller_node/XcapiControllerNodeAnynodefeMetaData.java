/*
 * Defines the per-record metadata for the record type above; it adds no fields of its own, so its
 * content is whatever the base metadata class holds. Version and compatibility are both fixed at
 * zero. The type-specific store, equality and hash hooks contribute nothing, and the Values and
 * Stores enums declare no constants, so restoring and copying rest entirely on the base class. The
 * Builder overrides setters only to return its own type, and a shared default instance is built
 * once from an empty builder.
 */
package de.galberex.anfe.config.xcapi_controller_node;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class XcapiControllerNodeAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * The instance getters and the Builder getters both return these same two constants.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);


    /**
     * Created once during class initialization from an empty builder; getDefaultInstance returns
     * this same object on every call.
     */
    private static final XcapiControllerNodeAnynodefeMetaData DEFAULT_INSTANCE =
            new XcapiControllerNodeAnynodefeMetaData(XcapiControllerNodeAnynodefeMetaData.Builder.newInstance());


    public static XcapiControllerNodeAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static XcapiControllerNodeAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }


    /**
     * Reading the store is left to the base builder constructor; this class extracts nothing from
     * it itself.
     */
    public static XcapiControllerNodeAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }


    private XcapiControllerNodeAnynodefeMetaData(Builder builder) {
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
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * No constants are declared, so this type lists no value addresses; each constant would hold
     * one address built by PbStoreAddress.newInstance.
     */
    public enum Values implements PbStoreField {
        ;


        private final PbStoreAddress address;

        Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }


    /**
     * Likewise declares no constants, so no sub-store addresses belong to this type.
     */
    public enum Stores implements PbStoreField {
        ;


        private final PbStoreAddress address;

        Stores(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }


    @Override
    protected void storeObjectSpecific(
            PbStore.Builder storeBuilder,
            boolean includeDefaults,
            boolean includePrivateData
    ) {
        // Apart from the argument check, this type writes no entries, whatever the two flags say.
        checkNotNull(storeBuilder, "storeBuilder");

    }


    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        checkNotNull(otherMetaData, "otherMetaData");

        XcapiControllerNodeAnynodefeMetaData other = (XcapiControllerNodeAnynodefeMetaData) otherMetaData;

        // With no type-specific fields, this hook treats any two instances as equal; the cast
        // means another metadata type here raises ClassCastException.
        return true;
    }


    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;

        // Always 1, consistent with equalsObjectSpecific treating all instances alike.
        return result;
    }


    /**
     * As in the record's builder, the setter overrides exist only to return this Builder type for
     * chaining.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(XcapiControllerNodeAnynodefeMetaData source) {
            return new Builder(source);
        }


        public static Builder restore(PbStore store) {
            return new Builder(store);
        }


        private Builder() {
            super();
        }


        private Builder(XcapiControllerNodeAnynodefeMetaData source) {
            super(source);
        }


        private Builder(PbStore store) {
            super(store);
        }


        @Override
        public PbIntUnsigned getVersion() {
            // Same constants as the instance's getters, so a builder reports the version and
            // compatibility of what it will build.
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }


        @Override
        public XcapiControllerNodeAnynodefeMetaData build() {
            return new XcapiControllerNodeAnynodefeMetaData(this);
        }


        @Override
        public Builder setNote(String notes) {
            return (Builder) super.setNote(notes);
        }


        @Override
        public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }


        @Override
        public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }


        @Override
        public Builder setGeneratedBy(String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }
        @Override
        public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
        @Override
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

    }

}
