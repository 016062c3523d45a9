/*
 * Per-record metadata for IPC servers that adds nothing to the common fields of its base. Storing
 * writes no extra entries, the type-specific part of equality is always true, and its hash
 * contribution is the constant 1. Instances come from the nested Builder, either fresh, copied or
 * restored from a PbStore, and one shared default instance is built during class initialisation.
 * Version and compatibility are both 0, and the object and its builder report the same values.
 */
package de.galberex.anfe.config.interprocess_communication;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InterprocessCommunicationServerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    /**
     * Returns the shared instance created at class load, whereas newInstance builds a new one each
     * time.
     */
    public static InterprocessCommunicationServerAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InterprocessCommunicationServerAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    public static InterprocessCommunicationServerAnynodefeMetaData restore(final PbStore store) {
        // Only the base fields are read from the store, since this type has none of its own.
        return Builder.restore(store).build();
    }

    private InterprocessCommunicationServerAnynodefeMetaData(final Builder builder) {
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
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults,
            final boolean includePrivateData) {
        // Only validates the argument; there are no type-specific fields to write.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast throws ClassCastException for metadata of another type; otherwise the result is
        // true, as there are no fields to compare.
        final InterprocessCommunicationServerAnynodefeMetaData other = (InterprocessCommunicationServerAnynodefeMetaData) otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        // With no fields to combine, the type-specific hash is always 1.
        final int prime = 31;
        int result = 1;
        return result;
    }

    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final InterprocessCommunicationServerAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final InterprocessCommunicationServerAnynodefeMetaData source) {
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
        public InterprocessCommunicationServerAnynodefeMetaData build() {
            return new InterprocessCommunicationServerAnynodefeMetaData(this);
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
     * Declares no constants, so no value addresses exist for this type; a constant would turn its
     * string into a PbStoreAddress in the constructor.
     */
    public enum Values implements PbStoreField {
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

    /**
     * Like Values, declares no constants, so no nested store addresses exist.
     */
    public enum Stores implements PbStoreField {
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

    /**
     * Both 0; returned by getVersion and getCompatibility on the object and on its builder.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Static fields initialise in textual order, so VERSION and COMPATIBILITY already hold their
     * values when this instance is built from an empty Builder.
     */
    private static final InterprocessCommunicationServerAnynodefeMetaData DEFAULT_INSTANCE = new InterprocessCommunicationServerAnynodefeMetaData(
            Builder.newInstance());
}
