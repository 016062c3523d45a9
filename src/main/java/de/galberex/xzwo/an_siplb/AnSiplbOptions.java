package de.galberex.xzwo.an_siplb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Options of anynode SIP load balancer stacks.
 * <p/>
 * Immutable.
 */
public final class AnSiplbOptions {

    // Constants to harden stored addresses against typos.
    private static enum Values implements PbStoreField {
        /**
         * The stored key string; renaming it changes the stored format and stops earlier stores
         * from restoring this field.
         */
        SIPLB_STACK_NAME("siplbStackName");

        // Hardened PbAddress
        private final PbStoreAddress address;

        /**
         * Each constant wraps its key string in a PbStoreAddress once, when the enum is
         * initialized.
         */
        private Values(String value) {
            PbArguments.checkNotNull(value, "value");
            this.address = PbStoreAddress.newInstance(value);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // Constants to harden stored addresses against typos.
    private static enum Stores implements PbStoreField {

        // These options do not contain PbStores so far.

        ;

        // Hardened PbAddress
        private final PbStoreAddress address;

        /**
         * Has no constants yet, but any added later are removed from the unknown options during
         * restore.
         */
        private Stores(String value) {
            PbArguments.checkNotNull(value, "value");
            this.address = PbStoreAddress.newInstance(value);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Create builder for {@link AnSiplbOptions} instances.
     */
    public static final class Builder {
        /**
         * Returns a new builder.
         *
         * @return the new builder.
         */
        public static Builder /* singleton */ newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder initialized by an existing {@link AnSiplbOptions} instance.
         *
         * @param source existing {@link AnSiplbOptions} instance to initialize with.
         * @return the new builder.
         */
        public static Builder /* singleton */ copyOf(AnSiplbOptions /* value */ source) {
            return new Builder(source);
        }

        /**
         * Returns a new builder initialized by restoring a {@link AnSiplbOptions}.
         *
         * @param store {@link PbStore} representation of {@link AnSiplbOptions} instance.
         * @return the new builder.
         */
        public static Builder /* singleton */ restore(PbStore /* singleton */ store) {
            PbArguments.checkNotNull(store, "store");

            Builder /* singleton */ builder = newInstance();

            // Starts from a copy of the whole store and strips every known key, so only foreign
            // entries are left as unknown options.
            PbStore.Builder /* singleton */ unknownOptionsBuilder = store.newBuilder();
            // Delete stored addresses
            for (PbStoreField /* value */ address : Values.values()) {
                unknownOptionsBuilder.delValue(address.getAddress());
            }
            for (PbStoreField /* value */ address : Stores.values()) {
                unknownOptionsBuilder.delStore(address.getAddress());
            }

            // Restore siplbStackName
            PbOptional<CsObjectRecordName> /* value */ siplbStackNameOpt =
                    CsObjectRecordName.fromString(store.getValue(Values.SIPLB_STACK_NAME.getAddress()));
            // When the stored value is absent or is not accepted as a record name, the builder
            // keeps its empty default.
            if (siplbStackNameOpt.isPresent()) {
                builder.setSiplbStackName(siplbStackNameOpt);
            }

            // Keep the remaining entries as unknown options
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Defaults are no stack name and an empty unknown-options store, which together make up
         * DEFAULT_INSTANCE.
         */
        private PbOptional<CsObjectRecordName> /* value */ siplbStackName = PbOptional.empty();

        private PbStore /* singleton */ unknownOptions = PbStore.getEmptyInstance();

        // New builder
        private Builder() {
        }

        // Builder initialized with existing anSiplbOptions
        private Builder(AnSiplbOptions /* value */ source) {
            PbArguments.checkNotNull(source, "source");
            // Both fields are immutable values, so the builder can share them with the source.
            this.siplbStackName = source.siplbStackName;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Name of siplb stack for this frontend.
         *
         * @return siplb stack name.
         */
        public PbOptional<CsObjectRecordName> /* value */ getSiplbStackName() {
            return siplbStackName;
        }

        /**
         * Name of siplb stack for this frontend.
         *
         * @param siplbStackName siplb stack name.
         * @return the builder.
         */
        public Builder /* singleton */ setSiplbStackName(PbOptional<CsObjectRecordName> /* value */ siplbStackName) {
            PbArguments.checkNotNull(siplbStackName, "siplbStackName");
            this.siplbStackName = siplbStackName;
            return this;
        }

        /**
         * Name of siplb stack for this frontend.
         *
         * @param siplbStackName siplb stack name.
         * @return the builder.
         */
        public Builder /* singleton */ setSiplbStackName(CsObjectRecordName /* value */ siplbStackName) {
            // Wraps the value in PbOptional.of, so this overload always sets a name; use the
            // PbOptional overload to clear it.
            return setSiplbStackName(PbOptional.of(siplbStackName));
        }

        /**
         * Name of siplb stack for this frontend.
         *
         * @param siplbStackName siplb stack name.
         * @return the builder.
         */
        public Builder /* singleton */ setSiplbStackName(String /* value */ siplbStackName) {
            // The string is converted with CsObjectRecordName.newInstance, so any validation of
            // the name happens there.
            return setSiplbStackName(CsObjectRecordName.newInstance(siplbStackName));
        }


        /**
         * Unknown or unhandled options.
         * <p/>
         * These should be kept.
         *
         * @return unknown options.
         */
        public PbStore /* singleton */ getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Unknown or unhandled options.
         * <p/>
         * These should be kept.
         *
         * @param unknownOptions unknown options.
         * @return the builder.
         */
        public Builder /* singleton */ setUnknownOptions(PbStore /* singleton */ unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Build and returns the immutable options instance for this builder.
         *
         * @return the immutable options instance.
         */
        public AnSiplbOptions build() {
            return new AnSiplbOptions(this);
        }

        /**
         * Returns the stored representation of the options for this builder.
         *
         * @return the stored representation.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hashes and compares through build(), so a builder equals another builder exactly
            // when the options they build are equal.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object /* value */ obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder /* value */ other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String /* value */ toString() {
            return build().toString();
        }
    }


    /*
     * Default immutable options.
     */
    private static final AnSiplbOptions /* singleton */ DEFAULT_INSTANCE = new AnSiplbOptions(Builder.newInstance());


    /**
     * Returns the default options instance.
     *
     * @return the default options instance.
     */
    public static AnSiplbOptions /* singleton */ getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an options instance from a {@link PbStore} instance previously retrieved via {@link #store}.
     *
     * @param store the {@link PbStore} instance previously retrieved via {@link #store}.
     * @return the restored options instance.
     */
    public static AnSiplbOptions /* singleton */ restore(PbStore /* value */ store) {
        return Builder.restore(store).build();
    }


    // Name of siplb stack for this frontend.
    private final PbOptional<CsObjectRecordName> /* singleton */ siplbStackName;

    // Unknown or unhandled options. These should be kept.
    private final PbStore /* singleton */ unknownOptions;

    // Calculated hash
    private int /* value */ hash;


    /**
     * Copies the builder fields into this instance; changing the builder afterwards has no effect
     * on it.
     */
    private AnSiplbOptions(Builder /* value */ builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.siplbStackName = builder.siplbStackName;

        this.unknownOptions = builder.unknownOptions;
    }


    /**
     * Name of siplb stack for this frontend.
     *
     * @return siplb stack name.
     */
    public PbOptional<CsObjectRecordName> /* singleton */ getSiplbStackName() {
        return siplbStackName;
    }

    /**
     * Unknown or unhandled options.
     * <p/>
     * These should be kept.
     *
     * @return unknown options.
     */
    public PbStore /* singleton */ getUnknownOptions() {
        return unknownOptions;
    }


    /**
     * Create the stored representation of these options.
     *
     * @return the created stored representation.
     */
    public PbStore /* singleton */ store() {
        PbStore.Builder /* singleton */ storeBuilder = PbStore.Builder.newInstance();

        // Store siplbStackName, if present
        if (siplbStackName.isPresent()) {
            // An absent name is left out of the store entirely, so restoring it gives back an
            // empty optional again.
            storeBuilder.setValue(Values.SIPLB_STACK_NAME.getAddress(), siplbStackName.get());
        }


        // Merge unknown options into stored values.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a new builder initialized by these options.
     *
     * @return the new builder.
     */
    public Builder /* singleton */ newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int /* value */ hashCode() {
        int /* value */ h = hash;
        // Computed lazily. A real hash of 0 is recomputed on every call, which gives the same
        // result each time.
        if (h == 0) {
            // Computed lazily; 0 means not calculated yet.
            h = 1;
            // For example, with hashes 2 and 3 this gives 31 * (31 * 1 + 2) + 3 = 1026.
            final int /* value */ prime = 31;
            h = prime * h + siplbStackName.hashCode();
            h = prime * h + unknownOptions.hashCode();

            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object /* value */ obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnSiplbOptions)) {
            return false;
        }

        AnSiplbOptions /* value */ other = (AnSiplbOptions) obj;

        // Faster verification
        int /* singleton */ localHash = this.hash;
        int /* singleton */ otherHash = other.hash;
        // A hash of 0 means not computed yet, so unequal hashes can only rule out equality when
        // both have already been computed.
        if (localHash != 0 && otherHash != 0 && localHash != otherHash) {
            return false;
        }

        // siplbStackName
        if (!siplbStackName.equals(other.siplbStackName)) {
            return false;
        }

        // unknownOptions
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String /* value */ toString() {
        // Shows the stored form, so the output includes the unknown options as well.
        return store().toString();
    }

}
