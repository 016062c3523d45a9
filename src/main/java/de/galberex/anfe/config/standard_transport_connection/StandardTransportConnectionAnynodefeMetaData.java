package de.galberex.anfe.config.standard_transport_connection;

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
 * Standard transport connection anynodefe meta data.
 */
public final class StandardTransportConnectionAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /** Version number. */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /** Compatibility version number. */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /** Default instance. */
    private static final StandardTransportConnectionAnynodefeMetaData DEFAULT_INSTANCE =
            new StandardTransportConnectionAnynodefeMetaData(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return the default instance
     */
    public static StandardTransportConnectionAnynodefeMetaData getDefaultInstance() {
        // Shared singleton built once from an empty builder, so callers receive the same instance
        // on every call.
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a new instance.
     *
     * @return the new instance
     */
    public static StandardTransportConnectionAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Creates a new instance from a Store.
     *
     * @param store the Store to restore from
     * @return the new instance
     */
    public static StandardTransportConnectionAnynodefeMetaData restore(PbStore store) {
        // Restore delegates to the parent Builder to read the common fields, and this type adds no
        // fields of its own.
        return Builder.restore(store).build();
    }

    /**
     * Creates a new StandardTransportConnectionAnynodefeMetaData instance from a builder.
     *
     * @param builder the builder that contains the values for the new instance
     */
    private StandardTransportConnectionAnynodefeMetaData(Builder builder) {
        super(builder);
    }

    @Override
    public PbIntUnsigned getVersion() {
        // The version and the compatibility both stay at 0 while no object-specific fields exist.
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
            de.galberex.pb.PbStore.Builder storeBuilder,
            boolean includeDefaults, boolean includePrivateData) {
        // Nothing is written beyond the common fields, because the Stores and Values enums declare
        // no constants.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder"); //$NON-NLS-1$
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData"); //$NON-NLS-1$
        // The cast throws ClassCastException if metadata of another type is passed.
        StandardTransportConnectionAnynodefeMetaData other = (StandardTransportConnectionAnynodefeMetaData) otherMetaData;
        // no specific values
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        // Prime and result are kept in the usual hash pattern; with no specific values the result
        // is always 1.
        final int prime = 31;
        int result = 1;
        // no specific values
        return result;
    }

    /**
     * Builder.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        /**
         * Creates a new builder.
         *
         * @return the new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder that is a copy of some existing StandardTransportConnectionAnynodefeMetaData.
         *
         * @param source the StandardTransportConnectionAnynodefeMetaData to copy
         * @return the new builder
         */
        public static Builder copyOf(StandardTransportConnectionAnynodefeMetaData source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder from a Store.
         *
         * @param store the Store to restore from
         * @return the new builder
         */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        /**
         * Creates a new builder.
         */
        private Builder() {
        }

        /**
         * Creates a new builder that is a copy of some existing StandardTransportConnectionAnynodefeMetaData.
         *
         * @param source the StandardTransportConnectionAnynodefeMetaData to copy
         */
        private Builder(StandardTransportConnectionAnynodefeMetaData source) {
            super(source);
        }

        /**
         * Creates a new builder from a Store.
         *
         * @param store the Store to restore from
         */
        private Builder(PbStore store) {
            super(store);
        }

        @Override
        public PbIntUnsigned getVersion() {
            // These must match the enclosing class's values so that a built object reports the
            // same version as its builder.
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public StandardTransportConnectionAnynodefeMetaData build() {
            return new StandardTransportConnectionAnynodefeMetaData(this);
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

    // *****************************************************************************************************************
    // * Stores
    // *****************************************************************************************************************

    /**
     * Stores.
     */
    public enum Stores implements PbStoreField {
        /**
         * There are no constants, so no object-specific store addresses exist yet.
         */
        ;

        /** Store address. */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address the Store address, relative to the parent object address
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // *****************************************************************************************************************
    // * Values
    // *****************************************************************************************************************

    /**
     * Values.
     */
    public enum Values implements PbStoreField {
        /**
         * There are no constants, so no object-specific values are stored.
         */
        ;

        /** Store address. */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address the Store address, relative to the parent object address
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
