/*
 * Holds the front-end meta data of an MS_GRAPH_CLIENT record using only the fields its base class
 * manages, and reports version and compatibility as 0. Instances come from a Builder: the shared
 * default, a new one, a copy of an existing instance, or one restored from a PbStore. The type
 * adds no fields of its own, so its store hook writes nothing, its equality hook adds no
 * condition, and its hash hook returns a constant.
 */
package de.galberex.anfe.config.ms_graph.client;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Meta data specific to Anynodefe MS_GRAPH_CLIENT.
 */
public final class MsGraphClientAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /**
     * Both the meta data and its builder return these constants, so built and restored instances
     * report the same version and compatibility.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once, when the class is initialised. MsGraphClient's builder and converter use it as
     * their default meta data.
     */
    private static final MsGraphClientAnynodefeMetaData DEFAULT_INSTANCE =
            new MsGraphClientAnynodefeMetaData(Builder.newInstance());

    /**
     * Get the default instance.
     *
     * @return the default anynode fe meta data
     */
    public static MsGraphClientAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Create a new instance.
     *
     * @return the anynode fe meta data
     */
    public static MsGraphClientAnynodefeMetaData newInstance() {
        // Unlike getDefaultInstance, this builds a separate instance on each call.
        return Builder.newInstance().build();
    }

    /**
     * Restore anynode fe meta data from pb.
     *
     * @param store the store
     * @return the anynode fe meta data
     */
    public static MsGraphClientAnynodefeMetaData restore(PbStore store) {
        // Restores through a builder, so restored and new instances are built the same way.
        return Builder.restore(store).build();
    }

    private MsGraphClientAnynodefeMetaData(Builder builder) {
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
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        // Only the null check runs. No entries specific to this type are added to the store.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast throws ClassCastException if otherMetaData is of another type. Otherwise this
        // hook adds no condition to equality.
        MsGraphClientAnynodefeMetaData other = (MsGraphClientAnynodefeMetaData) otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        // Always returns 1, because there are no fields of this type to mix in.
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * AnynodefeMetaData Builder.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        /**
         * Create new Builder.
         *
         * @return the Builder
         */
        public static Builder newInstance() {
            // An empty builder whose values all come from the base builder's defaults.
            return new Builder();
        }

        /**
         * Create an AnynodefeMetaData Builder based on an existing instance.
         *
         * @param source the instance to copy from
         * @return the Builder
         */
        public static Builder copyOf(MsGraphClientAnynodefeMetaData source) {
            // Copies the base fields from the source, which is what newBuilder relies on.
            return new Builder(source);
        }

        /**
         * Restore a Builder from pb.
         *
         * @param store the Store
         * @return the Builder
         * @see #build()
         */
        public static Builder restore(PbStore store) {
            // The base builder reads its fields from the store. This type adds none.
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(MsGraphClientAnynodefeMetaData source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        public PbIntUnsigned getVersion() {
            // The builder reports the same constants as the built meta data.
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        @Override
        public MsGraphClientAnynodefeMetaData build() {
            return new MsGraphClientAnynodefeMetaData(this);
        }

        @Override
        public Builder setNote(String notes) {
            // Setters cast the base result back to this Builder, so chained calls keep this type.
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
            // The optional overload allows the id to be given as an optional, and the overload
            // below takes the id directly.
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
        @Override
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }
    }
}
