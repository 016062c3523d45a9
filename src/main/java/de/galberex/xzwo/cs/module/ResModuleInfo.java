package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The module info for the module.
 * 
 * This class is immutable.
 * 
 * Schemas:
 * -
 */
public final class ResModuleInfo {
    /**
     * Gets the default instance of the module info class.
     * 
     * @return The default instance.
     */
    public static ResModuleInfo getDefaultInstance() {
        // Shared instance with empty unknown options, created when the class is initialized.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module info instance from the provided store.
     * 
     * @param store The store; may <b>not</b> be {@code null}.
     * @return The module info instance (never {@code null}).
     */
    public static ResModuleInfo restore(final PbStore store) {
        // Every field not listed in Values or Stores is kept as an unknown option. At present that
        // means the whole store.
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * Cached hash, where 0 means uncomputed. A race only recomputes the same value.
     */
    private int hash;

    private ResModuleInfo(final Builder builder) {
        // The builder guarantees a non-null store, so later methods never check unknownOptions for
        // null.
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
        // The unknown options are copied into a new store. While no fields are declared, this
        // reproduces the restored input.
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
        // If the real hash is 0, it is recomputed each time with the same result.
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
        if (!(obj instanceof ResModuleInfo)) {
            return false;
        }
        final ResModuleInfo other = (ResModuleInfo) obj;
        // The hash shortcut is used only when both caches are filled. Otherwise the full store
        // comparison decides.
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
     * Status value fields for module info store.
     */
    public static enum Values implements PbStoreField {
        /**
         * Currently empty.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String path) {
            // A null path is rejected, reported under the name "address".
            PbArguments.checkNotNull(path, "address");
            this.address = PbStoreAddress.newInstance(path);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Status store fields for module info store.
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
     * A builder for created module info instances.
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
         * Creates a new builder instance which is initialized with the values of the provided module info instance.
         * 
         * @param source The source module info instance; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder copyOf(final ResModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided store.
         * 
         * @param store The store; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder restore(final PbStore store) {
            // Works on a builder derived from the input, so the given store is not modified.
            PbArguments.checkNotNull(store, "store");
            final Builder b = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // The remainder after deleting known addresses becomes the unknown options.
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
         * Starts empty so build() works without any setter call.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // nothing to do
        }

        private Builder(final ResModuleInfo source) {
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
         * Builds a new instance of the module info class, based on the builder values.
         * 
         * @return The built instance (never {@code null}).
         */
        public ResModuleInfo build() {
            return new ResModuleInfo(this);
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
            // Reflects the current builder state through a fresh build, so the value changes after
            // mutation.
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
            // Compares what the two builders would build, not their identity.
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
    private static final ResModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
}
