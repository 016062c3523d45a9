package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Metadata type with no fields of its own: everything stored, compared and hashed comes from the
 * shared config-status base, so the hooks below add nothing.
 */
public final class MediaTranscodingOptionsAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * Version and compatibility are both zero; the builder reports the same constants so a builder
     * and its built object agree.
     */
    private static final Count VERSION = Count.valueOf(0);
    private static final Count COMPATIBILITY = Count.valueOf(0);
    /**
     * Built from an empty builder, so it carries only the base class defaults; shared by every
     * caller of getDefaultInstance.
     */
    private static final MediaTranscodingOptionsAnynodefeMetaData DEFAULT_INSTANCE = new MediaTranscodingOptionsAnynodefeMetaData(Builder.newInstance());

    public static MediaTranscodingOptionsAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaTranscodingOptionsAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static MediaTranscodingOptionsAnynodefeMetaData restore(Store store) {
        return Builder.restore(store).build();
    }

    private MediaTranscodingOptionsAnynodefeMetaData(Builder builder) {
        super(builder);
    }

    @Override
    public Count getVersion() {
        return VERSION;
    }

    @Override
    public Count getCompatibility() {
        return COMPATIBILITY;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        Arguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        Arguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast relies on the base class passing only an instance of this same type; with no
        // own fields, any two such instances are equal here.
        MediaTranscodingOptionsAnynodefeMetaData other = (MediaTranscodingOptionsAnynodefeMetaData) otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * Empty on purpose: no nested stores belong to this type, yet the enum keeps the same shape as
     * other option classes.
     */
    public enum Stores implements StoreField {
        ;

        private final StoreAddress address;

        Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    public enum Values implements StoreField {
        ;

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaTranscodingOptionsAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(Store store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(MediaTranscodingOptionsAnynodefeMetaData source) {
            super(source);
        }

        private Builder(Store store) {
            super(store);
        }

        @Override
        public Count getVersion() {
            return VERSION;
        }

        @Override
        public Count getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public MediaTranscodingOptionsAnynodefeMetaData build() {
            return new MediaTranscodingOptionsAnynodefeMetaData(this);
        }

        /**
         * Overrides only narrow the return type so chained calls keep this Builder type; the cast
         * holds because the base returns this.
         */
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
}
