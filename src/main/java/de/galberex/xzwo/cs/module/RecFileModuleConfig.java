package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration for the recfile module.
 */
public final class RecFileModuleConfig {
    /**
     * Store fields available in this class.
     */
    public enum Values implements PbStoreField {
        /**
         * No fields declared, so all keys of a restored store become unknown options.
         */
        ;
        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store fields available in this class.
     */
    public enum Stores implements PbStoreField {
        ;
        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty unknown store, so its stored form is empty too.
     */
    private static final RecFileModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return the default instance.
     */
    public static RecFileModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a store.
     *
     * @param store must not be {@code null}.
     *
     * @return the restored options.
     */
    public static RecFileModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Lazily cached hash; zero marks it as not computed, so a computed zero is worked out again
     * each time.
     */
    private int hash;

    private RecFileModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    /**
     * @return options that are not restored to convenience methods.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * @return this instance as store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merged into a new builder so the returned store is a separate instance from the held
        // one.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * @return a builder with all values set to their respective values in this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Single field: 31 plus the options hash, for example 31 + 10 = 41.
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
        if (!(obj instanceof RecFileModuleConfig)) {
            return false;
        } else {
            RecFileModuleConfig other = (RecFileModuleConfig) obj;

            // Differing hashes decide early only if both were already computed; matching ones
            // still compare the options.
            if (((hash != 0) && (other.hash != 0)) && (hash != other.hash)) {
                return false;
            }
            if (!unknownOptions.equals(other.unknownOptions)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        /**
         * @return a new configuration builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param source must not be {@code null}.
         *
         * @return a configuration builder copy.
         */
        public static Builder copyOf(RecFileModuleConfig source) {
            return new Builder(source);
        }

        /**
         * @param store must not be {@code null}.
         *
         * @return a configuration builder from a store.
         */
        public static Builder restore(PbStore store) {
            // Rejects a null store before building anything.
            PbArguments.checkNotNull(store, "store");

            // Reset all values to defaults.
            Builder builder = newInstance();

            // The store default values should be identical to this default instance values. Therefore,
            // we remove all value and store keys.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Declared keys would be removed here before the remainder is kept; with empty enums
            // nothing is removed.
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Restore all fields.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Empty by default, matching the default instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(RecFileModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            unknownOptions = source.unknownOptions;
        }

        /**
         * @return all options contained in this configuration.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets all options in this configuration.
         *
         * @param unknownOptions must not be {@code null}.
         *
         * @return this builder, for chaining.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return the created configuration.
         */
        public RecFileModuleConfig build() {
            return new RecFileModuleConfig(this);
        }

        /**
         * @return the created configuration as a store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hash and equality follow the built instance, so builders with equal options compare
            // equal.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            } else {
                Builder other = (Builder) obj;
                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
