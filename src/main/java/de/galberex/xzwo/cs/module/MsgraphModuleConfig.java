package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable configuration that, with no declared options, keeps everything found in the store as
 * unknown options so a restore followed by store loses nothing.
 */
public final class MsgraphModuleConfig {

    /**
     * Default instance.
     */
    private static final MsgraphModuleConfig DEFAULT_INSTANCE;

    static {
        // default
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    /**
     * Returns default instance.
     *
     * @return default instance
     */
    public static MsgraphModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores configuration.
     *
     * @param store configuration store
     * @return restored configuration
     */
    public static MsgraphModuleConfig restore(PbStore store) {

        return Builder.restore(store)
                .build();
    }

    /**
     * Never null: both builder constructors and setUnknownOptions set it to a non-null store.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily computed hash cache; 0 means not yet computed. A hash that really is 0 is recomputed
     * on every call, which gives the same result.
     */
    private int hash;

    /**
     * Constructor.
     *
     * @param builder builder
     */
    private MsgraphModuleConfig(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns unknown options.
     *
     * @return option values not covered by this class
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Stores configuration.
     *
     * @return configuration store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Unknown options are the whole content, so the output equals what restore kept.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    //
    // Handling
    //

    /**
     * Returns builder initialized with this configuration.
     *
     * @return builder (Builder)
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //
    // Object
    //

    @Override
    public int hashCode() {

        // Reading the field once into a local keeps the check and the return consistent.
        // Unsynchronized writes are harmless because every thread computes the same value.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Example: with an empty store whose hash is h, the result is 31 * 1 + h = 31 + h.
            result = (prime * result) + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MsgraphModuleConfig)) {
            return false;
        }

        MsgraphModuleConfig other = (MsgraphModuleConfig) obj;

        // Quick reject, used only when both hashes are already cached. An uncomputed hash of 0
        // must never be compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Options.
     */
    public enum Values implements PbStoreField {
        /**
         * No options currently.
         */
        ;

        /**
         * Address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address address
         */
        Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * {@inheritDoc}
         *
         * @return {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Stores.
     */
    public enum Stores implements PbStoreField {
        /**
         * No stores currently.
         */
        ;

        /**
         * Address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address address
         */
        Stores(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * {@inheritDoc}
         *
         * @return {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Configuration builder.
     */
    public static final class Builder {

        //
        // Construction
        //

        /**
         * Creates new instance.
         *
         * @return builder
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Creates new instance for the given original.
         *
         * @param source original
         * @return builder
         */
        public static Builder copyOf(MsgraphModuleConfig source) {

            return new Builder(source);
        }

        /**
         * Restores new instance from store.
         *
         * @param store configuration store
         * @return builder
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a copy of the whole store; whatever is not claimed by Values or Stores
            // stays as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removing known addresses keeps them from showing up twice once typed fields exist.
            // Both loops are empty now.
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Unknown options.
         */
        private PbStore unknownOptions;

        /**
         * Constructor.
         */
        private Builder() {

            // Empty by default, so the default instance stores as an empty store.
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Constructor.
         *
         * @param source original
         */
        private Builder(MsgraphModuleConfig source) {

            PbArguments.checkNotNull(source, "source");

            // Shares the reference; safe to do only because a PbStore is replaced through
            // setUnknownOptions, never changed here.
            unknownOptions = source.unknownOptions;
        }

        //
        // Options and stores
        //

        /**
         * Returns unknown options.
         *
         * @return option values not covered by this class
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets unknown options.
         *
         * @param unknownOptions option values not covered by this class
         * @return builder
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {

            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        //
        // Handling
        //

        /**
         * Builds configuration.
         *
         * @return configuration
         */
        public MsgraphModuleConfig build() {
            return new MsgraphModuleConfig(this);
        }

        //
        // Handling (store)
        //

        /**
         * Stores built configuration.
         *
         * @return configuration store
         */
        public PbStore store() {
            return build().store();
        }

        //
        // Object
        //

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call. The result reflects the current builder state,
            // so it changes when the builder is changed.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal when they would build equal configurations.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
