package de.galberex.anfe.config.directory_route_supervision;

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
 * Meta data for configuration of a directory route supervision on anynodefe.
 */
public final class DirectoryRouteSupervisionAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    /** Version number of this class. */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /** Latest compatible version number of this class. */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /** Default meta data for initialization. */
    private static final DirectoryRouteSupervisionAnynodefeMetaData DEFAULT_INSTANCE
            = new DirectoryRouteSupervisionAnynodefeMetaData(DirectoryRouteSupervisionAnynodefeMetaData.Builder.newInstance());

    /**
     * Gets the (shared) default meta data.
     *
     * @return the default meta data
     */
    public static DirectoryRouteSupervisionAnynodefeMetaData getDefaultInstance() {
        // The shared instance is built once during class initialization from an untouched builder,
        // so it always holds the builder defaults.
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates new meta data with default values.
     *
     * @return new meta data with default values
     */
    public static DirectoryRouteSupervisionAnynodefeMetaData newInstance() {
        // Each call builds a fresh object from a fresh builder, unlike getDefaultInstance, which
        // always hands back the one shared instance.
        return DirectoryRouteSupervisionAnynodefeMetaData.Builder.newInstance().build();
    }

    /**
     * Restores the meta data from the given store.
     *
     * @param store the store to be used
     * @return the meta data object restored from the store
     * @see DirectoryRouteSupervisionAnynodefeMetaData#store
     */
    public static DirectoryRouteSupervisionAnynodefeMetaData restore(PbStore store) {
        // Reading the store is left to the superclass builder constructor, since this class adds
        // no fields of its own to restore.
        return DirectoryRouteSupervisionAnynodefeMetaData.Builder.restore(store).build();
    }

    /** Constructor. */
    private DirectoryRouteSupervisionAnynodefeMetaData(DirectoryRouteSupervisionAnynodefeMetaData.Builder builder) {
        // Every field lives in the superclass; this class only fixes the concrete type and its
        // version numbers.
        super(builder);
    }

    /**
     * Gets the version number of this class.
     *
     * @return the version number
     */
    @Override
    public PbIntUnsigned getVersion() {
        // Version and compatibility are both 0, so any stored data of this type is at the first
        // and only compatible version.
        return VERSION;
    }

    /**
     * Gets the latest compatible version number of this class.
     *
     * @return the compatibility version number
     */
    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    /**
     * Creates a new builder initialized with the current values.
     *
     * @return a new builder
     */
    @Override
    public DirectoryRouteSupervisionAnynodefeMetaData.Builder newBuilder() {
        // The copy starts from this object's values, so building it unchanged gives an equal
        // object.
        return DirectoryRouteSupervisionAnynodefeMetaData.Builder.copyOf(this);
    }

    /**
     * Stores meta data specific values and objects in the given store builder.
     *
     * @param storeBuilder       the store builder to store values and objects in
     * @param includeDefaults    whether values equal to their defaults are included
     * @param includePrivateData whether private data is included
     */
    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        // Nothing is written here because the Values and Stores enums declare no entries; the null
        // check still rejects a missing builder.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    /**
     * Checks meta data specific values and objects whether they equal to those in the given meta data.
     *
     * @param otherMetaData the meta data to be compared
     */
    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast assumes the superclass only calls this with an object of the same class; any
        // other subtype would throw ClassCastException.
        DirectoryRouteSupervisionAnynodefeMetaData other = (DirectoryRouteSupervisionAnynodefeMetaData) otherMetaData;
        // With no fields of its own, any two instances that reach this point count as equal here.
        return true;
    }

    /**
     * Returns the hash code value for this values and objects.
     *
     * @return a hash code value for meta data specific values and objects
     */
    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        // The result is the constant 1, which agrees with equalsObjectSpecific always returning
        // true.
        return result;
    }

    /** Directory route supervision meta data builder. */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        /**
         * Creates a new builder initialized to the default values.
         *
         * @return a new builder
         */
        public static DirectoryRouteSupervisionAnynodefeMetaData.Builder newInstance() {
            return new DirectoryRouteSupervisionAnynodefeMetaData.Builder();
        }

        /**
         * Creates a new builder initialized with the values of the given source.
         *
         * @param source the source to be copied
         * @return a new builder
         */
        public static DirectoryRouteSupervisionAnynodefeMetaData.Builder copyOf(DirectoryRouteSupervisionAnynodefeMetaData source) {
            return new DirectoryRouteSupervisionAnynodefeMetaData.Builder(source);
        }

        /**
         * Creates a new builder initialized with the values of the given store.
         *
         * @param store the store with the initial values
         * @return a new builder
         */
        public static DirectoryRouteSupervisionAnynodefeMetaData.Builder restore(PbStore store) {
            return new DirectoryRouteSupervisionAnynodefeMetaData.Builder(store);
        }

        /** Constructor. */
        private Builder() {
            super();
        }

        /**
         * Constructor.
         *
         * @param source the source meta data to be copied
         */
        private Builder(DirectoryRouteSupervisionAnynodefeMetaData source) {
            super(source);
        }


        /**
         * Constructor.
         *
         * @param store store with the initial values
         */
        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Gets the version number object class.
         *
         * @return the version number of the object class
         */
        @Override
        public PbIntUnsigned getVersion() {
            // Builder and object report the same constants, so stores written by either carry one
            // version.
            return VERSION;
        }

        /**
         * Gets the latest compatible version number of this class.
         *
         * @return the compatibility version number
         */
        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        /**
         * Returns the directory route supervision meta data object initialized with the values of the builder.
         *
         * @return a new directory route supervision meta data object
         */
        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData build() {
            // Each call returns a new object, so the builder can keep being changed and reused
            // afterwards.
            return new DirectoryRouteSupervisionAnynodefeMetaData(this);
        }

        /**
         * Sets the internal note of this meta data object.
         *
         * @param notes the internal note
         * @return this builder
         */
        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setNote(String notes) {
            // The cast is safe because the superclass setter returns this builder; it only narrows
            // the type so chained calls keep this subclass's methods.
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setNote(notes);
        }

        /**
         * Sets the node wizard meta data of this configuration.
         *
         * @param nodeWizard the node wizard meta data
         * @return this builder
         */
        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        /**
         * Sets the node wizard meta data of this configuration.
         *
         * @param nodeWizard the node wizard meta data
         * @return this builder
         */
        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        /**
         * Sets the generated-by string of this meta data object.
         *
         * @param generatedBy the generated-by string
         * @return this builder
         */
        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setGeneratedBy(String generatedBy) {
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public DirectoryRouteSupervisionAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return (DirectoryRouteSupervisionAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }
    }

    /** Meta data values. */
    public enum Values implements PbStoreField {
        /**
         * The enum has no constants, so any loop over values() does nothing and no address is
         * reserved for this class.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the store address of this value
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /** Meta data stores. */
    public enum Stores implements PbStoreField {
        /**
         * The enum has no constants, so this class reserves no sub-store addresses of its own.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the store address of this value
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
