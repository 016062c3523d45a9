package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * LicModule configuation.
 * <p>
 * LicModuleConfig currently doesn't define any configuration options.
 * Thus in the context of LicModule all options from the PbStore retrieved from {@link #getUnknownOptions unknownOptions} are treated as unknown.
 */
public final class LicModuleConfig {
    /**
     * Holds an empty unknownOptions store, because the default builder starts from
     * PbStore.getEmptyInstance.
     */
    private static final LicModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns the default instance of LicModuleConfig.
     *
     * @return default instance
     */
    public static LicModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a LicModuleConfig from a PbStore.
     *
     * @param store PbStore to restore from
     * @return restored LicModuleConfig
     */
    public static LicModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: every builder path sets it and setUnknownOptions rejects null.
     */
    private final PbStore unknownOptions;

    /**
     * Aggregate of unknwon options.
     */
    @SuppressWarnings("nullness")
    private LicModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the unknown options.
     *
     * @return unknown options
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Merging into a fresh builder gives a store holding exactly the unknown options; since no
     * known fields exist, that is the whole config.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a new builder to build an LicModuleConfig.
     *
     * @return builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash, where 0 means not yet computed. If the real hash is 0 it is recomputed on every
     * call, which gives the same result.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With a single field the result is 31 + hash of unknownOptions; for example a store
            // hash of 5 gives 36.
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicModuleConfig)) {
            return false;
        }
        final LicModuleConfig other = (LicModuleConfig) obj;
        // A shortcut only when both hashes are already cached; two unequal cached hashes prove the
        // objects differ. Otherwise the full comparison below decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for LicModuleConfig.
     */
    public static final class Builder {
        /**
         * Creates a new builder for the LicModuleConfig.
         *
         * @return new LicModuleConfigBuilder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder initialized with the values from another LicModuleConfig.
         *
         * @param source LicModuleConfig to copy from
         * @return new LicModuleConfigBuilder
         */
        @SuppressWarnings("boxing")
        public static Builder copyOf(final LicModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Creates a builder from PbStore.
         *
         * @param store PbStore to restore from
         * @return new LicModuleConfigBuilder
         */
        public static Builder restore(final PbStore store) {
            // Known value and store addresses are removed from a copy of the input, and everything
            // left becomes unknownOptions. Both enums are empty, so the whole input store is kept
            // as is.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Never null: it starts as the empty store and the setter rejects null.
         */
        private PbStore unknownOptions;

        /**
         * Creates a new builder with default values.
         */
        @SuppressWarnings("nullness")
        private Builder() {
            super();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Creates a builder initialized with the values from a java bean.
         *
         * @param source LicModuleConfig to copy from
         */
        @SuppressWarnings("nullness")
        private Builder(final LicModuleConfig source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // The store reference is shared with the source, not copied.
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the unknawn options of Config.
         *
         * @return unknawn options
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the unknawn options of Config.
         *
         * @param unknownOptions unknawn options
         * @return this builder
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a new LicModuleConfig object using the builder's current state.
         *
         * @return LicModuleConfig
         */
        public LicModuleConfig build() {
            return new LicModuleConfig(this);
        }

        /**
         * Returns a PbStore that contains the values of this builder.
         *
         * @return PbStore
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway instance on each call, so builders that hold equal state have equal
         * hashes; this hash changes when the builder is changed.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Represents all known values of LicModuleConfig.
     */
    public enum Values implements PbStoreField {
        /**
         * No constants are declared, so the loop over these addresses in restore does nothing.
         * Adding a constant takes its address out of unknownOptions.
         */
        ;

        private final PbStoreAddress address;

        @SuppressWarnings("nullness")
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Represents all known stores of LicModuleConfig.
     */
    public enum Stores implements PbStoreField {
        /**
         * No constants are declared; any constant added here takes its address out of
         * unknownOptions in restore.
         */
        ;

        private final PbStoreAddress address;

        @SuppressWarnings("nullness")
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
