package de.galberex.anfe.config.media_file_recorder;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Meta data for media-file-recorder in anynodefe.
 */
public final class MediaFileRecorderAnynodefeMetaData
    extends ConfigStatusAnynodefeMetaData
{
    /**
     * The version number of the anynodefe meta data.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /**
     * The compatibility of the anynodefe meta data.
     */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * The default instance for clients to use when searching for entries in data structures
     * and the similar.
     */
    private static final MediaFileRecorderAnynodefeMetaData DEFAULT_INSTANCE =
        new MediaFileRecorderAnynodefeMetaData(Builder.newInstance());


    /**
     * Constants containing all operative values of the media file recorder anynodefe meta data.
     */
    public enum Values
        implements PbStoreField
    {
        /**
         * No operative fields exist yet, so the enum is empty; new entries need a store address
         * string, which must not be null.
         */
        ;


        private final PbStoreAddress address;


        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * The {@link StoreAddress} of the field.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Constants containing all child stores of the media file recorder anynodefe meta data.
     */
    public enum Stores
        implements PbStoreField
    {
        /**
         * Empty for the same reason; child stores added here must also be written in
         * storeObjectSpecific and compared in equalsObjectSpecific.
         */
        ;


        private final PbStoreAddress address;


        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * The {@link StoreAddress} of the field.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Returns the default instance of anynodefe meta data for the media file recorder.
     */
    public static MediaFileRecorderAnynodefeMetaData getDefaultInstance()
    {
        // A single shared instance is possible because the meta data is immutable once built.
        return DEFAULT_INSTANCE;
    }


    /**
     * Returns a new instance of the anynodefe meta data for the media file recorder.
     */
    public static MediaFileRecorderAnynodefeMetaData newInstance()
    {
        return Builder.newInstance().build();
    }


    /**
     * Creates a new instance of the media file recorder anynodefe meta data with all anynodefe
     * meta data properties from the given store.
     */
    public static MediaFileRecorderAnynodefeMetaData restore(PbStore store)
    {
        return Builder.restore(store).build();
    }


    private MediaFileRecorderAnynodefeMetaData(MediaFileRecorderAnynodefeMetaData.Builder builder)
    {
        super(builder);
    }


    /**
     * Returns the version number of the anynodefe meta data.
     */
    @Override
    public PbIntUnsigned getVersion()
    {
        // Version and compatibility are both 0; when fields are added, VERSION has to rise, and
        // COMPATIBILITY has to rise only if older readers can no longer read the store.
        return VERSION;
    }


    /**
     * Returns the compatibility number of the anynodefe meta data.
     */
    @Override
    public PbIntUnsigned getCompatibility()
    {
        return COMPATIBILITY;
    }


    /**
     * Creates a new builder pre-filled with the properties of this meta data.
     */
    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }


    /**
     * Stores the object specific fields of the media file recorder.
     */
    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder,
                                       boolean includeDefaults,
                                       boolean includePrivateData)
    {
        // Nothing specific is stored; the null check still rejects a null builder, as the
        // overriding methods with fields do.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }


    /**
     * Compares all object specific fields of the given anynodefe meta data with this instance
     * of anynodefe meta data.
     */
    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
    {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");

        // The cast throws ClassCastException when another meta data type is passed in; the caller
        // has to pass only meta data of this type.
        final MediaFileRecorderAnynodefeMetaData other =
            (MediaFileRecorderAnynodefeMetaData) otherMetaData;

        // With no specific fields, any two instances of this type are equal as far as this part is
        // concerned; the common fields are compared by the superclass.
        return true;
    }


    /**
     * Generates the hashcode of all object specific fields.
     */
    @Override
    protected int hashCodeObjectSpecific()
    {
        final int prime = 31;
        int result = 1;

        // Always 1, which matches equalsObjectSpecific always returning true; prime is kept for
        // combining fields once they exist.
        return result;
    }


    /**
     * Builder class for the MediaFileRecorderAnynodefeMetaData.
     */
    public static final class Builder
        extends ConfigStatusAnynodefeMetaData.Builder
    {
        /**
         * Creates a new instance of the MediaFileRecorderAnynodefeMetaData builder.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }


        /**
         * Returns a new builder pre-filled with the properties of the given
         * MediaFileRecorderAnynodefeMetaData.
         */
        public static Builder copyOf(MediaFileRecorderAnynodefeMetaData source)
        {
            return new Builder(source);
        }


        /**
         * Returns a new MediaFileRecorderAnynodefeMetaData builder with meta data
         * properties from the given store.
         */
        public static Builder restore(PbStore store)
        {
            return new Builder(store);
        }


        private Builder()
        {
            super();
        }


        private Builder(MediaFileRecorderAnynodefeMetaData source)
        {
            super(source);
        }


        private Builder(PbStore store)
        {
            super(store);
        }


        /**
         * Returns the current version number of the anynodefe meta data.
         */
        @Override
        public PbIntUnsigned getVersion()
        {
            // The builder reports the same constants as the built object, so a restored store is
            // checked against the current version.
            return VERSION;
        }


        /**
         * Returns the current compatibility number of the anynodefe meta data.
         */
        @Override
        public PbIntUnsigned getCompatibility()
        {
            return COMPATIBILITY;
        }


        /**
         * Creates a new immutable MediaFileRecorderAnynodefeMetaData.
         */
        @Override
        public MediaFileRecorderAnynodefeMetaData build()
        {
            return new MediaFileRecorderAnynodefeMetaData(this);
        }


        /**
         * Sets the notes of anynodefe meta data and returns a reference to this builder so that
         * calls can be chained.
         */
        @Override
        public MediaFileRecorderAnynodefeMetaData.Builder setNote(String notes)
        {
            return (MediaFileRecorderAnynodefeMetaData.Builder) super.setNote(notes);
        }


        /**
         * Sets the node wizard info on the meta data and returns a reference to this builder
         * so that calls can be chained.
         */
        @Override
        public MediaFileRecorderAnynodefeMetaData.Builder
        setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
        {
            return (MediaFileRecorderAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }


        /**
         * Sets the node wizard info on the meta data and returns a reference to this builder
         * so that calls can be chained.
         */
        @Override
        public MediaFileRecorderAnynodefeMetaData.Builder
        setNodeWizard(NodeWizardMetaData nodeWizard)
        {
            return (MediaFileRecorderAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }


        /**
         * Sets the generated by attribute of the meta data and returns a reference to this builder
         * so that calls can be chained.
         */
        @Override
        public MediaFileRecorderAnynodefeMetaData.Builder
        setGeneratedBy(String generatedBy)
        {
            return (MediaFileRecorderAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
        }
    }
}
