package de.galberex.anfe.config.media_recorder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Meta data with no fields beyond the base; equality, hashing and storing add nothing
 * object-specific.
 */
public final class MediaRecorderAnynodefeMetaData
        extends ConfigStatusAnynodefeMetaData {

    /**
     * Version and compatibility both 0; builder and built object return the same constants so
     * stored and restored data agree.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Built once at class load from a fresh builder; getDefaultInstance always returns this shared
     * object.
     */
    private static final MediaRecorderAnynodefeMetaData DEFAULT_INSTANCE = new MediaRecorderAnynodefeMetaData(Builder.newInstance());

    /**
     * May be stored in caches.
     *
     * @return A publicly known object containing default values. Cannot be {@code null}.
     */
    public static MediaRecorderAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @return The instance as produced by building an instance of {@link Builder} with default values. Cannot be {@code null}.
     */
    public static MediaRecorderAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * @param store A store holding the configuration. Cannot be {@code null}.
     * @return The instance representing the configuration. Cannot be {@code null}.
     */
    public static MediaRecorderAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MediaRecorderAnynodefeMetaData(final Builder builder) {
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

    @Override
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
        // Nothing is written, since this type has no fields of its own; only the null check stays.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast throws ClassCastException if the base passes meta data of another type.
        final MediaRecorderAnynodefeMetaData other = (MediaRecorderAnynodefeMetaData) otherMetaData;
        // With no own fields, any two instances of this type are equal here.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        // Constant 1 keeps hashing consistent with equalsObjectSpecific, which always returns
        // true.
        return result;
    }

    public static final class Builder
            extends ConfigStatusAnynodefeMetaData.Builder {

        /**
         * @return A new builder. Cannot be {@code null}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param source The source object. Cannot be {@code null}.
         * @return A new builder. Cannot be {@code null}.
         */
        public static Builder copyOf(final MediaRecorderAnynodefeMetaData source) {
            return new Builder(source);
        }

        /**
         * @param store A store holding the configuration. Cannot be {@code null}.
         * @return A new builder holding the configuration. Cannot be {@code null}.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        /**
         * Use the static factory methods, instead.
         */
        private Builder() {
        }

        /**
         * @param source The source object. Cannot be {@code null}.
         */
        private Builder(final MediaRecorderAnynodefeMetaData source) {
            super(source);
        }

        /**
         * @param store A store holding the configuration. Cannot be {@code null}.
         */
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
        public MediaRecorderAnynodefeMetaData build() {
            return new MediaRecorderAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(final String notes) {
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

    /**
     * Empty store address table; an entry needs a non-null address string, turned into a
     * StoreAddress.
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
     * Empty table of nested store addresses, with the same non-null address rule as Values.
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
}
