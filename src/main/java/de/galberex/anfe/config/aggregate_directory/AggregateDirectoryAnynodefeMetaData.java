package de.galberex.anfe.config.aggregate_directory;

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
 * Meta data for aggregate directories that adds no fields of its own; everything stored comes from
 * the base class.
 */
public final class AggregateDirectoryAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

    //
    // compatibility information
    //

    /**
     * The current version of this class.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

    /**
     * The current compatibility of this class.
     */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    //
    // default instance
    //

    private static final AggregateDirectoryAnynodefeMetaData DEFAULT_INSTANCE =
            new AggregateDirectoryAnynodefeMetaData(Builder.newInstance());

    //
    // static factory methods
    //

    /**
     * @return The default instance.
     */
    public static AggregateDirectoryAnynodefeMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a new instance.
     *
     * @return The new instance.
     */
    public static AggregateDirectoryAnynodefeMetaData newInstance() {
        return Builder.newInstance().build();
    }

    /**
     * Restores an instance from a {@link Store}.
     *
     * @param store The store.
     * @return The new instance.
     * @throws NullPointerException         When {@code store} is {@code null}.
     * @throws UnknownStoreVersionException When an unknown store version was passed.
     */
    public static AggregateDirectoryAnynodefeMetaData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // constructor
    //

    private AggregateDirectoryAnynodefeMetaData(Builder builder) {
        super(builder);
    }

    //
    // getter
    //

    @Override
    public PbIntUnsigned getVersion() {
        return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    //
    // builder methods
    //

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //
    // store & restore methods
    //

    @Override
    protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
        // Nothing type-specific is stored; only the null check runs, so the stored form consists
        // of the base fields alone.
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    }

    @Override
    protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
        PbArguments.checkNotNull(otherMetaData, "otherMetaData");
        // The cast fails with ClassCastException when the other meta data is of a different type.
        // With no fields of its own, any two instances of this type count as equal here.
        AggregateDirectoryAnynodefeMetaData other = (AggregateDirectoryAnynodefeMetaData) otherMetaData;
        return true;
    }

    @Override
    protected int hashCodeObjectSpecific() {
        // Always returns 1, the starting value for hashing with prime 31 when there are no fields,
        // which agrees with equalsObjectSpecific always returning true.
        final int prime = 31;
        int result = 1;
        return result;
    }

    /**
     * The builder.
     */
    public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

        //
        // static factory methods
        //

        /**
         * Creates a new instance.
         *
         * @return The new instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new instance as a copy of the passed instance.
         *
         * @param source The source instance.
         * @return The new instance.
         * @throws NullPointerException When {@code source} is {@code null}.
         */
        public static Builder copyOf(AggregateDirectoryAnynodefeMetaData source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from a {@link Store}.
         *
         * @param store The store.
         * @return The new instance.
         * @throws NullPointerException         When {@code store} is {@code null}.
         * @throws UnknownStoreVersionException When an unknown store version was passed.
         */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        //
        // CONSTRUCTORS
        //

        private Builder() {
        }

        private Builder(AggregateDirectoryAnynodefeMetaData source) {
            super(source);
        }

        /**
         * Version checking and base field restoration happen in the base constructor; nothing
         * type-specific is read from the store.
         */
        private Builder(PbStore store) {
            super(store);
        }

        //
        // GETTER
        //

        @Override
        public PbIntUnsigned getVersion() {
            // Version and compatibility are repeated on the builder so both the builder and the
            // built instance report the same values.
            return VERSION;
        }

        @Override
        public PbIntUnsigned getCompatibility() {
            return COMPATIBILITY;
        }

        //
        // IMPLEMENTATION
        //

        @Override
        public AggregateDirectoryAnynodefeMetaData build() {
            return new AggregateDirectoryAnynodefeMetaData(this);
        }

        //
        // modifier methods re-defined for covariant return types
        //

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

    /**
     * The static enumerators of the {@link Values @Values} store.
     */
    public enum Values implements PbStoreField {
        /**
         * Has no constants yet. New stored values go here, each with its StoreAddress, together
         * with matching store, equals and hash code code.
         */
        ;

        //
        // FIELD & CONSTRUCTOR
        //

        /**
         * The field address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address The field address.
         * @throws NullPointerException     When {@code address} is {@code null}.
         * @throws IllegalArgumentException When {@code address} is no store on its own or top level
         *                                  store.
         */
        Values(final String address) {

            // check the address
            PbArguments.checkNotNull(address, "address");

            // set the address
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // IMPLEMENTS STORE FIELD
        //

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * The static enumerators of the {@link Stores @Stores} store.
     */
    public enum Stores implements PbStoreField {
        /**
         * Has no constants yet; nested stores go here the same way as the entries in Values.
         */
        ;

        //
        // FIELD & CONSTRUCTOR
        //

        /**
         * The field address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address The field address.
         * @throws NullPointerException     When {@code address} is {@code null}.
         * @throws IllegalArgumentException When {@code address} is no store on its own or top level store.
         */
        Stores(final String address) {

            // check the address
            PbArguments.checkNotNull(address, "address");

            // set the address
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // IMPLEMENTS STORE FIELD
        //

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
