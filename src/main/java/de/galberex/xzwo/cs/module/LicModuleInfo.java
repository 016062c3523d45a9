package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * LicModule info.
 * <p>
 * LicModuleInfo currently doesn't define any info values.
 * Thus in the context of LicModule all values from the PbStore retrieved from {@link #getUnknownOptions unknownOptions} are treated as unknown.
 */
public final class LicModuleInfo {
    /**
     * Holds an empty unknownOptions store, because the default builder starts from
     * PbStore.getEmptyInstance.
     */
    private static final LicModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns the default instance of LicModuleInfo.
     *
     * @return default instance
     */
    public static LicModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a LicModuleInfo from a PbStore.
     *
     * @param store PbStore to restore from
     * @return restored LicModuleInfo
     */
    public static LicModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: every builder path sets it and setUnknownOptions rejects null.
     */
    private final PbStore unknownOptions;

    /**
     * Aggregate of unknwon values/stores.
     */
    @SuppressWarnings("nullness")
    private LicModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the unknawn values/stores..
     *
     * @return unknown options
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Because no known fields exist, the result is exactly the unknown values and stores copied
     * into a fresh store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a new builder to build an LicModuleInfo.
     *
     * @return builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash, where 0 means not yet computed; a real hash of 0 is simply recomputed each
     * time.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With one field the result is 31 + hash of unknownOptions; a store hash of 5 gives
            // 36.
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
        if (!(obj instanceof LicModuleInfo)) {
            return false;
        }
        final LicModuleInfo other = (LicModuleInfo) obj;
        // Cached hashes can only prove inequality, and only when both are set; otherwise the store
        // comparison below decides.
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
     * Builder for LicModuleInfo.
     */
    public static final class Builder {
        /**
         * Creates a new builder for the LicModuleInfo.
         *
         * @return new LicModuleInfoBuilder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder initialized with the values from another LicModuleInfo.
         *
         * @param source LicModuleInfo to copy from
         * @return new LicModuleInfoBuilder
         */
        @SuppressWarnings("boxing")
        public static Builder copyOf(final LicModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Creates a builder from PbStore.
         *
         * @param store PbStore to restore from
         * @return new LicModuleInfoBuilder
         */
        public static Builder restore(final PbStore store) {
            // Addresses of the known fields are removed and the rest is kept as unknown. Both
            // enums are empty, so the whole input is kept.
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
         * @param source LicModuleInfo to copy from
         */
        @SuppressWarnings("nullness")
        private Builder(final LicModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // The store reference is shared with the source, not copied.
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the unknawn values/stores of Info.
         *
         * @return unknawn values/stores
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the unknawn values/stores of Info.
         *
         * @param unknownOptions unknawn values/stores
         * @return this builder
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a new LicModuleInfo object using the builder's current state.
         *
         * @return LicModuleInfo
         */
        public LicModuleInfo build() {
            return new LicModuleInfo(this);
        }

        /**
         * Returns a PbStore that contains the values/stores of this builder.
         *
         * @return PbStore
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Rebuilds the instance on each call, so the value follows the builder's current state.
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
     * Represents all known values of LicModuleInfo.
     */
    public enum Values implements PbStoreField {
        /**
         * No constants are declared; adding one makes restore drop its address from
         * unknownOptions.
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
     * Represents all known stores of LicModuleInfo.
     */
    public enum Stores implements PbStoreField {
        /**
         * No constants are declared; adding one makes restore drop its address from
         * unknownOptions.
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
