/*
 * Defines the metadata attached to a TelephonyForwardingStack. It adds no fields beyond those its
 * Builder can set through the base class: note, node wizard, generated-by and object information
 * id. It writes nothing extra when stored, treats any two instances as equal in its specific part
 * and adds a constant hash, so any difference between instances has to come from the base class.
 * Instance and Builder both report version 0 and compatibility 0. The Values and Stores enums
 * declare no constants, so this type defines no store fields of its own.
 */
package de.galberex.anfe.config.telephony_forwarding;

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
 * The anynodefe meta data of a {@link TelephonyForwardingStack}.
 */
public final class TelephonyForwardingStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{

    /**
     * Both are 0 and are returned by the instance getters and the Builder getters alike.
     */
    private static final PbIntUnsigned VERSION       = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Built once, from an empty Builder, when the class is initialised. getDefaultInstance always
     * returns this shared object, while newInstance builds a new one on each call.
     */
    private static final TelephonyForwardingStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyForwardingStackAnynodefeMetaData(Builder.newInstance());

    public static TelephonyForwardingStackAnynodefeMetaData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyForwardingStackAnynodefeMetaData newInstance()
    {
        return Builder.newInstance().build();
    }

    public static TelephonyForwardingStackAnynodefeMetaData restore(final PbStore store)
    {
        // The Builder constructor reads the base fields from the store. Unlike
        // TelephonyForwardingStack.restore, this declares no checked exception.
        return Builder.restore(store).build();
    }

    private TelephonyForwardingStackAnynodefeMetaData(final Builder builder)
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

    // Builder

    @Override
    public Builder newBuilder()
    {
        // The copy keeps every base field, so changes made on the builder affect only the next
        // build.
        return Builder.copyOf(this);
    }

    @Override
    protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
    {
        // The null check runs even though nothing specific is written, so a null builder still
        // fails here.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        // nothing to do here
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
    {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        @SuppressWarnings("unused")
        final TelephonyForwardingStackAnynodefeMetaData other = (TelephonyForwardingStackAnynodefeMetaData) otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific()
    {
        // Returns 1 for every instance, which matches equalsObjectSpecific treating all instances
        // as equal.
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * Adds only version reporting and return-type narrowing to the base builder; every value is
     * held by the base.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyForwardingStackAnynodefeMetaData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            return new Builder(store);
        }

        private Builder()
        {
            super();
        }

        private Builder(final TelephonyForwardingStackAnynodefeMetaData source)
        {
            super(source);
        }

        private Builder(final PbStore store)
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

        @Override
        public TelephonyForwardingStackAnynodefeMetaData build()
        {
            return new TelephonyForwardingStackAnynodefeMetaData(this);
        }

        // inherited

        @Override
        public Builder setNote(final String notes)
        {
            // Each setter here only narrows the return type to this Builder, so chains end in a
            // build that yields this metadata type.
            return (Builder) super.setNote(notes);
        }

        @Override
        public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
        {
            // Optional variant; the plain overload below takes a NodeWizardMetaData directly.
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
        {
            return (Builder) super.setNodeWizard(nodeWizard);
        }

        @Override
        public Builder setGeneratedBy(final String generatedBy)
        {
            return (Builder) super.setGeneratedBy(generatedBy);
        }

        @Override
        public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
        {
            // Optional variant of the object information id setter, next to the plain PbIdentifier
            // overload.
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

        @Override
        public Builder setObjectInformationId(final PbIdentifier objectInformationId)
        {
            return (Builder) super.setObjectInformationId(objectInformationId);
        }

    }

    /**
     * The possible types of values to store.
     */
    public enum Values implements PbStoreField
    {
        /**
         * The lone semicolon ends an empty constant list, so the constructor below never runs and
         * no address exists.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // Each constant would wrap its address string once into a PbStoreAddress, after the
            // null check.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * The store of specific value objects to store.
     */
    public enum Stores implements PbStoreField
    {
        /**
         * Empty as well, so this type declares no nested stores.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String address)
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

}
