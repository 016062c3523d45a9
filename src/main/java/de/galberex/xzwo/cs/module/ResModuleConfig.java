package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The module config for the module.
 * 
 * This class is immutable.
 * 
 * Schemas:
 * -
 */
public final class ResModuleConfig {
    /**
     * Gets the default instance of the module config class.
     * 
     * @return The default instance.
     */
    public static ResModuleConfig getDefaultInstance() {
        // Shared instance with empty unknown options, created when the class is initialized.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module config instance from the provided store.
     * 
     * @param store The store; may <b>not</b> be {@code null}.
     * @return The module config instance (never {@code null}).
     */
    public static ResModuleConfig restore(final PbStore store) {
        // Restoring moves every field not listed in Values or Stores into the unknown options.
        // With both enums empty, that is the whole store.
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * Lazily cached hash; 0 marks "not yet computed". Concurrent first calls only repeat the same
     * deterministic result.
     */
    private int hash;

    private ResModuleConfig(final Builder builder) {
        // Construction goes only through the builder, whose field starts as the empty store and
        // whose setter rejects null. So unknownOptions is never null.
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Get unknown options (as a store). Never returns {@code null}.
     * 
     * @return The unknown options (as a store). Never {@code null}.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Creates a store instance from this instance.
     * 
     * @return The store instance (never {@code null}).
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // Copies the unknown options into a new store, so a restore followed by a store returns
        // the original content while no fields are declared.
        builder.merge(this.unknownOptions, true);
        return builder.build();
    }

    /**
     * Gets a new builder instance with the values of the current instance.
     * 
     * @return The new builder instance (never {@code null}).
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash that really equals 0 is simply recomputed on each call.
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + this.unknownOptions.hashCode();
            this.hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResModuleConfig)) {
            return false;
        }
        final ResModuleConfig other = (ResModuleConfig) obj;
        // Skips the store comparison only when both sides have cached hashes that differ. Equal or
        // missing hashes fall through to the full check.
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
     * Parameter value fields for module config store.
     */
    public static enum Values implements PbStoreField {
        /**
         * Currently empty.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String path) {
            // The path must be non-null. The check reports it under the name "address".
            PbArguments.checkNotNull(path, "address");
            this.address = PbStoreAddress.newInstance(path);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Parameter store fields for module config store.
     */
    public static enum Stores implements PbStoreField {
        /**
         * Currently empty.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String path) {
            PbArguments.checkNotNull(path, "address");
            this.address = PbStoreAddress.newInstance(path);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * A builder for created module config instances.
     * 
     * This class is <b>not</b> thread-safe.
     */
    public static final class Builder {
        /**
         * Creates a new builder instance which is initialized with all default values.
         * 
         * @return The new builder instance (never {@code null}).
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided module config instance.
         * 
         * @param source The source module config instance; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder copyOf(final ResModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided store.
         * 
         * @param store The store; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder restore(final PbStore store) {
            // Edits a builder made from the input, so the caller's store is left untouched.
            PbArguments.checkNotNull(store, "store");
            final Builder b = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Strips known addresses so that only unrecognized entries remain. With empty enums,
            // nothing is removed.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            b.setUnknownOptions(unknownOptionsBuilder.build());

            return b;
        }

        /**
         * Empty by default, so a new builder builds a valid config.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // nothing to do
        }

        private Builder(final ResModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Get unknown options (as a store). Never returns {@code null}.
         * 
         * @return The unknown options (as a store). Never {@code null}.
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets unknown options (as a store).
         * 
         * @param unknownOptions Unknown options (as a store). May <b>not</b> be {@code null}.
         * @return This builder instance.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a new instance of the module config class, based on the builder values.
         * 
         * @return The built instance (never {@code null}).
         */
        public ResModuleConfig build() {
            return new ResModuleConfig(this);
        }

        /**
         * Creates a store instance from this instance.
         * 
         * @return The store instance (never {@code null}).
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds on each call, so the value tracks later setter calls. Avoid mutating a
            // builder while it sits in a hash set or map.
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
            // Equality is judged on the built result, so two separate builders with equal options
            // are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The default instance of this class.
     */
    private static final ResModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
}
