package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration data for a wrapped resource.
 */
public final class CsWrappedOptions {

    /** The default instance. */
    private static final CsWrappedOptions DEFAULT_INSTANCE = new CsWrappedOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return the default instance.
     */
    public static CsWrappedOptions getDefaultInstance() {
        // One shared instance; instances have no setters, and changes go through a new builder.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores wrapped resource options from the specified store.
     *
     * @param store the store containing the wrapped resource options.
     * @return the restored wrapped resource options.
     */
    public static CsWrappedOptions restore(PbStore store) {
        // Known fields are read from store and everything else is kept as unknown options.
        return Builder.restore(store).build();
    }

    /** The sort of the wrapped resource, if any. */
    private final PbOptional<PbSort> sort;

    /** The mode of the wrapped resource. */
    private final CsWrappedMode mode;

    /** The configuration. */
    private final PbStore config;

    /** The options not covered by the known fields. */
    private final PbStore unknownOptions;

    /** The hash code for this object. */
    private int hash;

    /**
     * Creates wrapped resource options.
     *
     * @param builder the builder.
     */
    private CsWrappedOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        sort = builder.sort;
        mode = builder.mode;
        // The four values are taken as set on the builder; its setters reject null.
        config = builder.config;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the sort of the wrapped resource, if any.
     *
     * @return the sort of the wrapped resource, if any.
     */
    public PbOptional<PbSort> getSort() {
        return sort;
    }

    /**
     * Returns the mode of the wrapped resource.
     *
     * @return the mode of the wrapped resource.
     */
    public CsWrappedMode getMode() {
        return mode;
    }

    /**
     * Returns the configuration.
     *
     * @return the configuration.
     */
    public PbStore getConfig() {
        return config;
    }

    /**
     * Returns the options not covered by the known fields.
     *
     * @return the options not covered by the known fields.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Builds the store representation of wrapped resource options.
     *
     * @param includeDefaults flag indicating whether to include default values.
     * @return the store representation.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (sort.isPresent()) {
            // An absent sort is not written, so it restores as empty again.
            storeBuilder.setValue(Values.SORT.getAddress(), sort.get());
        }

        // The mode is always written, even when it is FALLBACK and includeDefaults is false.
        storeBuilder.setValue(Values.MODE.getAddress(), mode);

        storeBuilder.setStore(Stores.CONFIG.getAddress(), config);

        // Unknown options are merged last; restore has removed the known keys from them, so they
        // normally do not clash with the keys written above.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder that is initialized with the values of this wrapped
     * resource options object.
     *
     * @return a builder that is initialized with the values of this wrapped
     *         resource options object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached lazily with 0 meaning not yet computed, so an object whose real hash
        // is 0 recomputes it on every call.
        int result = hash;
        if (result == 0) {
            // Fields combine as ((((1*31+sort)*31+mode)*31+config)*31+unknown); for example field
            // hashes 1, 2, 3, 4 give 954305.
            final int prime = 31;
            result = 1;
            result = prime * result + sort.hashCode();
            result = prime * result + mode.hashCode();
            result = prime * result + config.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsWrappedOptions)) {
            return false;
        }
        final CsWrappedOptions other = (CsWrappedOptions) obj;
        // Cached hashes are compared only when both are computed, since 0 means unknown; differing
        // hashes prove inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!sort.equals(other.sort)) {
            return false;
        }
        if (!mode.equals(other.mode)) {
            return false;
        }
        if (!config.equals(other.config)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form without defaults, the same form used to persist.
        return store(false).toString();
    }

    /**
     * Annotated fields of the wrapped resource options class.
     */
    public enum Values implements PbStoreField {

        /** The sort of the wrapped resource. */
        SORT("sort"),

        /** The mode of the wrapped resource. */
        MODE("mode");

        /** The address of the field. */
        private final PbStoreAddress address;

        /**
         * Creates an annotated field.
         *
         * @param address the address of the field.
         */
        private Values(String address) {
            // The address strings are keys inside the options store; renaming them changes what
            // restore reads back.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Annotated nested stores of the wrapped resource options class.
     */
    private enum Stores implements PbStoreField {

        /** The configuration. */
        CONFIG("config");

        /** The address of the field. */
        private final PbStoreAddress address;

        /**
         * Creates an annotated nested store.
         *
         * @param address the address of the field.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Builder for the wrapped resource options class.
     */
    public static final class Builder {

        /**
         * Creates a builder for wrapped resource options.
         *
         * @return a builder for wrapped resource options.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder for wrapped resource options from a source object.
         *
         * @param source the source object.
         * @return a builder for wrapped resource options.
         */
        public static Builder copyOf(CsWrappedOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a builder for wrapped resource options from a store.
         *
         * @param store the store containing wrapped resource options.
         * @return a builder for wrapped resource options.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // Starts from a full copy of the store and removes the known keys, so only the rest
            // survives as unknown options and is not written twice.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent or unparsable sort leaves the builder's empty sort.
            final PbOptional<PbSort> sort = PbSort.fromString(store.getValue(Values.SORT.getAddress()));
            if (sort.isPresent()) {
                builder.setSort(sort);
            }

            // An absent or unrecognized mode keeps the FALLBACK default.
            final PbOptional<CsWrappedMode> mode = CsWrappedMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }

            final PbOptional<PbStore> config = store.getStore(Stores.CONFIG.getAddress());
            if (config.isPresent()) {
                // An absent nested config keeps the empty store.
                builder.setConfig(config.get());
            }

            // Set last, after the known fields were removed from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /** The sort of the wrapped resource, if any. */
        private PbOptional<PbSort> sort = PbOptional.empty();

        /** The mode of the wrapped resource. */
        private CsWrappedMode mode = CsWrappedMode.FALLBACK;

        /** The configuration. */
        private PbStore config = PbStore.getEmptyInstance();

        /** The options not covered by the known fields. */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Creates a builder for wrapped resource options.
         */
        private Builder() {
        }

        /**
         * Creates a builder for wrapped resource options from a source object.
         *
         * @param source the source object.
         */
        private Builder(CsWrappedOptions source) {
            PbArguments.checkNotNull(source, "source");
            sort = source.sort;
            mode = source.mode;
            config = source.config;
            // The stores are shared with the source, not copied.
            unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the sort of the wrapped resource, if any.
         *
         * @return the sort of the wrapped resource, if any.
         */
        public PbOptional<PbSort> getSort() {
            return sort;
        }

        /**
         * Sets the sort of the wrapped resource.
         *
         * @param sort the sort of the wrapped resource, if any.
         * @return this builder.
         */
        public Builder setSort(PbOptional<PbSort> sort) {
            PbArguments.checkNotNull(sort, "sort");
            this.sort = sort;
            return this;
        }

        /**
         * Sets the sort of the wrapped resource.
         *
         * @param sort the sort of the wrapped resource.
         * @return this builder.
         */
        public Builder setSort(PbSort sort) {
            // PbOptional.of is given the sort as is; use the optional overload to clear it.
            return setSort(PbOptional.of(sort));
        }

        /**
         * Sets the sort of the wrapped resource.
         * <p>
         * The sort will be parsed from the specified string, see
         * {@link PbSort#newInstance(String)}.
         *
         * @param sort the sort of the wrapped resource.
         * @return this builder.
         */
        public Builder setSort(String sort) {
            return setSort(PbSort.newInstance(sort));
        }

        /**
         * Returns the mode of the wrapped resource.
         *
         * @return the mode of the wrapped resource.
         */
        public CsWrappedMode getMode() {
            return mode;
        }

        /**
         * Sets the mode of the wrapped resource.
         *
         * @param mode the mode of the wrapped resource.
         * @return this builder.
         */
        public Builder setMode(CsWrappedMode mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /**
         * Returns the configuration.
         *
         * @return the configuration.
         */
        public PbStore getConfig() {
            return config;
        }

        /**
         * Sets the configuration.
         *
         * @param config the configuration.
         * @return this builder.
         */
        public Builder setConfig(PbStore config) {
            PbArguments.checkNotNull(config, "config");
            this.config = config;
            return this;
        }

        /**
         * Returns the options not covered by the known fields.
         *
         * @return the options not covered by the known fields.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the options not covered by the known fields.
         *
         * @param unknownOptions the options not covered by the known fields.
         * @return this builder.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds wrapped resource options from the contents of this builder.
         *
         * @return the built wrapped resource options.
         */
        public CsWrappedOptions build() {
            return new CsWrappedOptions(this);
        }

        /**
         * Builds the store representation from the contents of this builder.
         *
         * @param includeDefaults flag indicating whether to include default values.
         * @return the store representation.
         */
        public PbStore store(boolean includeDefaults) {
            // Each call builds a fresh snapshot, so the result follows the builder's current
            // contents.
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // The hash follows the builder's current contents and changes whenever the builder
            // does, so a builder should not be changed while it is a key in a hash-based
            // collection.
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
            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
