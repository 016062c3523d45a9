/*
 * Holds the metadata kept beside a wrapped-status record and adds nothing to what
 * ConfigStatusAnynodefeMetaData provides. Both field enums are empty, nothing extra is stored, and
 * the type-specific equality and hash treat all instances alike. Version and compatibility are 0
 * for both the instance and its Builder. Instances come from the shared default, a fresh builder,
 * or restore(store).
 */
package de.galberex.anfe.config.config_status;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConfigStatusWrappedAnynodefeMetaData extends
        ConfigStatusAnynodefeMetaData {

    /**
     * Empty enum, so this type maps no plain values to store addresses. The constructor would
     * parse the address of any constant added here.
     */
    public static enum Values
            implements
                PbStoreField {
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
     * Likewise empty, for nested stores.
     */
    public static enum Stores
            implements
                PbStoreField {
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

    /**
     * Returns the single shared instance built from an empty builder. Unlike newInstance, this
     * never allocates.
     */
    public static ConfigStatusWrappedAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigStatusWrappedAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * All reading happens in the base builder's store constructor, since this type adds no keys of
     * its own.
     */
    public static ConfigStatusWrappedAnynodefeMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private ConfigStatusWrappedAnynodefeMetaData(final Builder builder) {
        super(builder);
    }

    /**
     * Version and compatibility are both the constant 0, and the Builder reports the same values.
     */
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
     * Writes nothing of its own because there are no type-specific fields, but a null storeBuilder
     * is still rejected.
     */
    @Override
    protected void storeObjectSpecific(
            final PbStore.Builder storeBuilder,
            final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    /**
     * The cast throws ClassCastException if otherMetaData is a different metadata type. For two
     * instances of this type it returns true, as there are no own fields to compare.
     */
    @Override
    protected boolean equalsObjectSpecific(
            final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        @SuppressWarnings("unused")
        final ConfigStatusWrappedAnynodefeMetaData other = (ConfigStatusWrappedAnynodefeMetaData) otherMetaData;
        return true;
    }

    /**
     * Returns the constant 1 for every instance, consistent with equalsObjectSpecific treating all
     * instances as equal.
     */
    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * Setters only narrow the base return type so that chained calls keep this Builder. The casts
     * rely on the base setters returning the same builder.
     */
    public static final class Builder extends
            ConfigStatusAnynodefeMetaData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final ConfigStatusWrappedAnynodefeMetaData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            /* empty */
        }

        private Builder(
                final ConfigStatusWrappedAnynodefeMetaData source) {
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
        public ConfigStatusWrappedAnynodefeMetaData build() {
            return new ConfigStatusWrappedAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(final String notes) {
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(
                final PbOptional<NodeWizardMetaData> nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setNodeWizard(
                final NodeWizardMetaData nodeWizard) {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(final String generatedBy) {
            return (Builder) super.setGeneratedBy(generatedBy);
        }

    }

    /**
     * Static fields initialise in textual order, so VERSION and COMPATIBILITY are set before
     * DEFAULT_INSTANCE is constructed below.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    private final static ConfigStatusWrappedAnynodefeMetaData DEFAULT_INSTANCE = new ConfigStatusWrappedAnynodefeMetaData(
            Builder.newInstance());

}
