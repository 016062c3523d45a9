/*
 * Metadata for a network static mapping that adds no fields of its own to its base class.
 * Instances come from the nested Builder through newInstance, copyOf or restore, and every
 * constructor only passes on to its base class. The object-specific hooks for storing, equality
 * and hashing add nothing. They write no keys, always report equal and always hash to 1.
 */
package de.galberex.anfe.config.network_static_mapping;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkStaticMappingAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
    /**
     * Has no constants, so this class writes and reads no values of its own.
     */
    public enum Values implements PbStoreField
    {
        ;

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Has no constants, so this class has no nested stores.
     */
    public enum Stores implements PbStoreField
    {
        ;

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }


    /**
     * Both constants are returned by the object and by its Builder, so they report the same
     * version and compatibility.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    /**
     * Built from a fresh Builder, so its whole content is the base class's defaults.
     */
    private static final NetworkStaticMappingAnynodefeMetaData DEFAULT_INSTANCE = new NetworkStaticMappingAnynodefeMetaData(NetworkStaticMappingAnynodefeMetaData.Builder.newInstance());

    public static NetworkStaticMappingAnynodefeMetaData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    public static NetworkStaticMappingAnynodefeMetaData newInstance()
    {
        return NetworkStaticMappingAnynodefeMetaData.Builder.newInstance().build();
    }


    /**
     * Only the base class reads anything from the store, since this class defines no keys.
     */
    public static NetworkStaticMappingAnynodefeMetaData restore(PbStore store)
    {
        return NetworkStaticMappingAnynodefeMetaData.Builder.restore(store).build();
    }


    /**
     * All state is set by the base constructor; this class keeps none of its own.
     */
    private NetworkStaticMappingAnynodefeMetaData(NetworkStaticMappingAnynodefeMetaData.Builder builder)
    {
        super(builder);
    }

    @Override
    public PbIntUnsigned getVersion()
    {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility()
    {
        return COMPATIBILITY;
    }



    @Override
    public NetworkStaticMappingAnynodefeMetaData.Builder newBuilder()
    {
        return NetworkStaticMappingAnynodefeMetaData.Builder.copyOf(this);
    }

    @Override
    @SuppressWarnings("squid:S1186")
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
    {
        // A null storeBuilder is still rejected even though nothing is written.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
    {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The other object must be of this class; any other subclass makes this cast throw
        // ClassCastException.
        NetworkStaticMappingAnynodefeMetaData other = (NetworkStaticMappingAnynodefeMetaData) otherMetaData;

        // Adds no conditions of its own, so this hook never makes two instances unequal.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific()
    {
        // The result is always 1, so this hook gives every instance the same object-specific hash.
        final int prime = 31;
        int result = 1;
        return result;
    }


    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
    {
        public static NetworkStaticMappingAnynodefeMetaData.Builder newInstance()
        {
            return new NetworkStaticMappingAnynodefeMetaData.Builder();
        }

        public static NetworkStaticMappingAnynodefeMetaData.Builder copyOf(NetworkStaticMappingAnynodefeMetaData source)
        {
            return new NetworkStaticMappingAnynodefeMetaData.Builder(source);
        }

        public static NetworkStaticMappingAnynodefeMetaData.Builder restore(PbStore store)
        {
            return new NetworkStaticMappingAnynodefeMetaData.Builder(store);
        }


        private Builder()
        {
        }

        /**
         * Copying needs no field work here because the base constructor handles all state.
         */
        private Builder(NetworkStaticMappingAnynodefeMetaData source)
        {
            super(source);
        }

        private Builder(PbStore store)
        {
            super(store);
        }

        @Override
        public PbIntUnsigned getVersion()
        {
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility()
        {
            return COMPATIBILITY;
        }



        /**
         * Each call makes a new object from the Builder's current base-class values.
         */
        @Override
        public NetworkStaticMappingAnynodefeMetaData build()
        {
            return new NetworkStaticMappingAnynodefeMetaData(this);
        }

        /**
         * Each override narrows the base-class return type so chained calls keep this Builder
         * type.
         */
        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNote(String notes)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setNote(notes);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setGeneratedBy(String generatedBy)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public NetworkStaticMappingAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId)
        {
            return (NetworkStaticMappingAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
        }

    }
}
