package de.galberex.anfe.config.media_telephony_recorder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Metadata for a media telephony recorder that adds no fields of its own; storage, equality and
 * hashing all fall back to the base metadata class.
 */
public final class MediaTelephonyRecorderAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {


    //
    // Version / Compatibility
    //

    private static final Count VERSION
            = Count.valueOf(0);
    /**
     * Version and compatibility both stay at 0 while there are no own fields; the builder returns
     * the same constants so built and restored objects agree.
     */
    private static final Count COMPATIBILITY
            = Count.valueOf(0);


    //
    // Static Values
    //

    private static final MediaTelephonyRecorderAnynodefeMetaData DEFAULT_INSTANCE
            = new MediaTelephonyRecorderAnynodefeMetaData(Builder.newInstance());


    //
    // Default Instance
    //

    public static MediaTelephonyRecorderAnynodefeMetaData getDefaultInstance() {
        // The shared default is built once from an empty builder and is the value the recorder
        // builder and converter fall back to.
        return DEFAULT_INSTANCE;
    }


    //
    // Factory Methods
    //

    public static MediaTelephonyRecorderAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Restoring reads only base metadata fields, since this class stores nothing of its own.
     */
    public static MediaTelephonyRecorderAnynodefeMetaData restore(Store store) {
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
    public Count getVersion() { return VERSION; }

    @Override
    public Count getCompatibility() { return COMPATIBILITY; }


    //
    // Builder Support
    //

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Nothing object specific is written; the null check still rejects a null builder.
     */
    @Override
    protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        Arguments.checkNotNull(storeBuilder, "storeBuilder");
    }


    /**
     * The cast throws ClassCastException for metadata of another class; with no own fields any two
     * of this type compare equal at this level.
     */
    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        Arguments.checkNotNull(otherMetaData, "otherMetaData");
        MediaTelephonyRecorderAnynodefeMetaData other = (MediaTelephonyRecorderAnynodefeMetaData) otherMetaData;

        return true;
    }

    /**
     * Always returns 1 so that equal objects give the same hash part.
     */
    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;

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

        public static Builder restore(Store store) {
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

        private Builder(Store store) {
            super(store);
        }


        //
        // Version / Compatibility
        //

        @Override
        public Count getVersion() { return VERSION; }

        @Override
        public Count getCompatibility() { return COMPATIBILITY; }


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
            return (Builder) super.setNote(notes);
        }


        @Override
        public Builder setNodeWizard(Optional<NodeWizardMetaData> nodeWizard) {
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
    }


    /**
     * Both field enums are empty because this metadata stores no values or nested stores of its
     * own.
     */
    public enum Values implements StoreField {


        // Fields
        ;


        //
        // Store Field Implementation
        //

        private final StoreAddress address;

        /**
         * Rejecting a null address keeps every constant's getAddress non-null once fields are
         * added.
         */
        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() { return address; }
    };


    public enum Stores implements StoreField {


        // Fields
        ;


        //
        // Store Field Implementation
        //

        private final StoreAddress address;

        Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() { return address; }
    };


}
