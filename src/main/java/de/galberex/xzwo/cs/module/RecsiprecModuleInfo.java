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
public final class RecsiprecModuleInfo {
    /**
     * Gets the default instance of the module info class.
     * 
     * @return The default instance.
     */
    public static RecsiprecModuleInfo getDefaultInstance() {
        // The shared instance is created once when the class is initialized and holds an empty
        // unknown-options store.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module info instance from the provided store.
     * 
     * @param store The store; may <b>not</b> be {@code null}.
     * @return The module info instance (never {@code null}).
     */
    public static RecsiprecModuleInfo restore(final PbStore store) {
        // Store fields are stripped into the builder first, so everything not listed in Values or
        // Stores ends up as unknown options.
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * A lazily computed hash cache; 0 means "not computed yet". A race between threads only
     * repeats the same computation, because int writes are atomic and the result is deterministic.
     */
    private int hash;

    private RecsiprecModuleInfo(final Builder builder) {
        // The builder stays the only way in, so unknownOptions is never null: the builder starts
        // with the empty store and its setter rejects null.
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
        // Everything is written back through a fresh builder, so a restore followed by a store
        // round-trips the whole original store while no fields are defined.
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
        // If the computed value happens to be 0, it is recomputed on every call, with the same
        // result.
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
        if (!(obj instanceof RecsiprecModuleInfo)) {
            return false;
        }
        final RecsiprecModuleInfo other = (RecsiprecModuleInfo) obj;
        // This shortcut applies only when both hashes are cached. Two unequal cached hashes prove
        // inequality, so the store comparison can be skipped.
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
        // The printed form is the stored form, so two instances that print the same also store the
        // same.
        return store().toString();
    }

    /**
     * Parameter value fields for module info store.
     */
    public static enum Values implements PbStoreField {
        /**
         * Currently empty.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Every constant must supply a non-null path. The argument check names it "address".
         */
        private Values(final String path) {
            PbArguments.checkNotNull(path, "address");
            this.address = PbStoreAddress.newInstance(path);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Parameter store fields for module info store.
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
        public static Builder copyOf(final RecsiprecModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided store.
         * 
         * @param store The store; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder restore(final PbStore store) {
            // The loops below edit a builder made from the store, so the caller's store is left
            // untouched.
            PbArguments.checkNotNull(store, "store");
            final Builder b = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Known fields are deleted so that the remainder counts as unknown options. With no
            // fields declared, the whole input is kept.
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
         * Starts from the empty store so that build() never sees null.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // nothing to do
        }

        private Builder(final RecsiprecModuleInfo source) {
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
        public RecsiprecModuleInfo build() {
            return new RecsiprecModuleInfo(this);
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
            // Each call builds a new instance, so the result follows the builder's current state.
            // A builder mutated while held in a hash collection will be lost there.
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
            // Builders are equal when the instances they would build are equal, not when they are
            // the same object.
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
    private static final RecsiprecModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
}
