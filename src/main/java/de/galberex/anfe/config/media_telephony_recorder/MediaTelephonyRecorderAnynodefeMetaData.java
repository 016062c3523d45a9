/*
 * Metadata for a telephony recorder record, built only through the nested Builder: newInstance and
 * restore build from a fresh or store-restored builder, and newBuilder copies the object back into
 * one. No fields are declared here, so all state belongs to ConfigStatusAnynodefeMetaData, and the
 * object-specific store, equality and hash hooks add nothing. Version and compatibility are both
 * 0, and the object and its builder report them the same way. Values and Stores contain no
 * constants, so this class defines no store addresses of its own.
 */
package de.galberex.anfe.config.media_telephony_recorder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaTelephonyRecorderAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {


    //
    // Version / Compatibility
    //

    private static final PbIntUnsigned VERSION
            = PbIntUnsigned.valueOf(0);
    /**
     * Set to 0 like VERSION; the Builder returns the same two constants, so both report the same
     * pair.
     */
    private static final PbIntUnsigned COMPATIBILITY
            = PbIntUnsigned.valueOf(0);


    //
    // Static Values
    //

    private static final MediaTelephonyRecorderAnynodefeMetaData DEFAULT_INSTANCE
            = new MediaTelephonyRecorderAnynodefeMetaData(Builder.newInstance());


    //
    // Default Instance
    //

    public static MediaTelephonyRecorderAnynodefeMetaData getDefaultInstance() {
        // Hands out one shared object made at class initialization from an empty builder;
        // newInstance makes a fresh object each time.
        return DEFAULT_INSTANCE;
    }


    //
    // Factory Methods
    //

    public static MediaTelephonyRecorderAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static MediaTelephonyRecorderAnynodefeMetaData restore(PbStore store) {
        // The store is read only by the base class, because the Builder's store constructor just
        // delegates.
        return Builder.restore(store).build();
    }


    //
    // Constructors
    //

    private MediaTelephonyRecorderAnynodefeMetaData(Builder builder) {
        super(builder);
    }


    //
    // Version / Compatibility
    //

    @Override
    public PbIntUnsigned getVersion() { return VERSION; }

    @Override
    public PbIntUnsigned getCompatibility() { return COMPATIBILITY; }


    //
    // Builder Support
    //

    @Override
    public Builder newBuilder() {
        // The builder copies this object's base-class values, so changes made through it and build
        // give a separate object.
        return Builder.copyOf(this);
    }


    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        // Apart from the null check nothing happens: no class-specific values exist, so nothing is
        // added to storeBuilder and both flags go unused here.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }


    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast raises ClassCastException for any other metadata subtype; once it succeeds
        // there are no class-specific values to compare.
        MediaTelephonyRecorderAnynodefeMetaData other = (MediaTelephonyRecorderAnynodefeMetaData) otherMetaData;

        // Always true, so equality is decided entirely by the base-class comparison.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;

        // Every instance gets 1, which matches equalsObjectSpecific treating all instances as
        // equal.
        return result;
    }


    //
    // Builder
    //

    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {


        //
        // Factory Methods
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaTelephonyRecorderAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }


        //
        // Constructors
        //

        private Builder() {
        }

        private Builder(MediaTelephonyRecorderAnynodefeMetaData source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }


        //
        // Version / Compatibility
        //

        @Override
        public PbIntUnsigned getVersion() { return VERSION; }

        @Override
        public PbIntUnsigned getCompatibility() { return COMPATIBILITY; }


        //
        // Build
        //

        @Override
        public MediaTelephonyRecorderAnynodefeMetaData build() {
            return new MediaTelephonyRecorderAnynodefeMetaData(this);
        }


        //
        // Setter Methods
        //

        @Override
        public Builder setNote(String notes) {
            // Each setter repeats the base setter and casts its result so chains keep this
            // Builder; the cast would throw if the base returned another builder type.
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


    /**
     * With no constants this enum declares no store fields; the constructor and address only
     * matter once constants are added.
     */
    public enum Values implements PbStoreField {


        // Fields
        ;


        //
        // Store Field Implementation
        //

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address string is checked for null, then converted to a PbStoreAddress once per
            // constant when the enum loads.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    };


    public enum Stores implements PbStoreField {


        // Fields
        ;


        //
        // Store Field Implementation
        //

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    };


}
