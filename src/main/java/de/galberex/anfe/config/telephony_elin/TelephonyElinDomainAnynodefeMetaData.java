package de.galberex.anfe.config.telephony_elin;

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
 * The AnyNodeFE specific meta data of an {@link TelephonyElinDomain}.
 */
public final class TelephonyElinDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
    // values and stores

    /**
     * {@link StoreField}s that can be used in a {@link Store} representing an instance of this class to store a single value.
     */
    public enum Values implements PbStoreField {
        /**
         * No constants are declared, so this meta data adds no single-value fields of its own to a
         * store.
         */
        ;

        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Instantiates the field.
         *
         * @param address The store address.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * {@link StoreField}s that can be used in a {@link Store} representing an instance of this class to store a nested {@link Store}.
     */
    public enum Stores implements PbStoreField {
        /**
         * No constants are declared, so no nested stores are written for this class.
         */
        ;

        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Instantiates the field.
         *
         * @param address The store address.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // constants

    /**
     * The current version of this class.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /**
     * The current compatibility of this class.
     */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * The default instance.
     */
    private static final TelephonyElinDomainAnynodefeMetaData DEFAULT_INSTANCE =
        new TelephonyElinDomainAnynodefeMetaData(Builder.newInstance());

    // static methods

    /**
     * Returns the default instance.
     *
     * @return The default instance.
     */
    public static TelephonyElinDomainAnynodefeMetaData getDefaultInstance() {
        // The same shared instance is returned on every call. This is possible because instances
        // are built once and not changed afterward.
        return DEFAULT_INSTANCE;
    }

    /**
     * Instantiates a new {@link TelephonyElinDomainAnynodefeMetaData} with default values.
     *
     * @return The corresponding {@link TelephonyElinDomainAnynodefeMetaData}.
     */
    public static TelephonyElinDomainAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Restores an instance of this class from the passed store.
     *
     * @param store A {@link Store} containing meta data permitted for this class.
     *
     * @return The restored meta data.
     */
    public static TelephonyElinDomainAnynodefeMetaData restore(
        final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * The constructor.
     *
     * @param builder The {@link Builder} to construct the object from.
     */
    private TelephonyElinDomainAnynodefeMetaData(final Builder builder) {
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

    // Methods related to builder

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Misc methods

    @Override
    protected void storeObjectSpecific(
        final PbStore.Builder storeBuilder,
        final boolean includeDefaults,
        final boolean includePrivateData)
    {
        // There are no class-specific fields, so nothing is added beyond what the superclass
        // writes. Only the null check on the builder remains.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The superclass is expected to call this only with meta data of the same class. Any other
        // type would fail at this cast.
        final TelephonyElinDomainAnynodefeMetaData other = (TelephonyElinDomainAnynodefeMetaData)otherMetaData;
        // Without any fields of its own, any two instances are equal here, so equality rests
        // entirely on the superclass fields.
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        final int prime = 31;
        int result = 1;
        // A constant 1 keeps hashing consistent with equalsObjectSpecific, which always returns
        // true.
        return result;
    }

    // nested types

    /**
     * A {@link Builder} for {@link TelephonyElinDomainAnynodefeMetaData}.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
        // Methods related to construction

        /**
         * Instantiates a {@link Builder} for this class with default values.
         *
         * @return The builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Instantiates a {@link Builder} for this class with initial values from the passed {@link TelephonyElinDomainAnynodefeMetaData}.
         *
         * @param source The {@link TelephonyElinDomainAnynodefeMetaData}.
         *
         * @return The builder.
         */
        public static Builder copyOf(final TelephonyElinDomainAnynodefeMetaData source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} for this class.
         *
         * @param store A {@link Store} containing meta data permitted for this class.
         *
         * @return The restored builder.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        /**
         * Instantiates a {@link Builder} for this class with default values.
         */
        private Builder() {
            // NO-OP
        }

        /**
         * Instantiates a {@link Builder} for this class with initial values from the passed {@link TelephonyElinDomainAnynodefeMetaData}.
         *
         * @param source The {@link TelephonyElinDomainAnynodefeMetaData}.
         */
        private Builder(final TelephonyElinDomainAnynodefeMetaData source) {
            super(source);
        }

        /**
         * Restores a {@link Builder} for this class.
         *
         * @param store A {@link Store} containing meta data permitted for this class.
         */
        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        public PbIntUnsigned getVersion() {
            // Must match the outer class's getVersion, so that a builder and its built object
            // report the same version.
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        // Methods related to building

        @Override
        public TelephonyElinDomainAnynodefeMetaData build() {
            return new TelephonyElinDomainAnynodefeMetaData(this);
        }

        // Methods to set

        @Override
        public Builder setNote(final String value) {
            // Overridden only to narrow the return type, so chained calls keep this Builder.
            return (Builder)super.setNote(value);
        }

        @Override
        public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> value) {
            return (Builder)super.setNodeWizard(value);
        }

        @Override
        public Builder setNodeWizard(final NodeWizardMetaData value) {
            return (Builder)super.setNodeWizard(value);
        }

        @Override
        public Builder setGeneratedBy(final String value) {
            return (Builder)super.setGeneratedBy(value);
        }

        @Override
        public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }

        @Override
        public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
            return (Builder)super.setObjectInformationId(objectInformationId);
        }
    }
}
