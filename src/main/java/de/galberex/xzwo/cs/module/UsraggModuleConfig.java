package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A {@code xzwo-cs} {@code usragg} module config.<br/>
 * 
 */
public final class UsraggModuleConfig {

    /**
     * Default instance.
     */
    private static final UsraggModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return default instance
     */
    public static UsraggModuleConfig getDefaultInstance() {
        // Shared instance with no options, built once when the class is initialized.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new {@code UsraggModuleConfig} instance from a store.
     * 
     * @param store
     * 
     * @return restored config
     */
    public static UsraggModuleConfig restore(final PbStore store) {
        // Everything in the store that is not a known field ends up in unknownOptions.
        return Builder.restore(store).build();
    }

    /**
     * New settings/preferences which are not known by the current version of this library.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hash code.
     */
    private int hash;

    /**
     * Creates a new instance by using the given builder.
     * 
     * @param builder builder to use to create this instance
     */
    private UsraggModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Never null: the builder starts with the empty store and its setter rejects null.
        unknownOptions = builder.unknownOptions;
    }

    /**
     * @return new/unknown settings
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * @return preferences as a store object
     */
    public PbStore store() {
        // Starts empty so the output holds only this config's data.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // With no known fields, the output equals the unknown options taken in by restore.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * @return new builder for this class
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once so the test and the return see the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starting at 1 with prime 31 lets more fields be appended in the same form.
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof also rejects null; the class is final, so equality stays symmetric.
        if (!(obj instanceof UsraggModuleConfig)) {
            return false;
        }

        final UsraggModuleConfig other = (UsraggModuleConfig) obj;
        // Early reject only when both hashes are cached and differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Equality rests only on the unknown-options store, matching hashCode.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows the same content that store() would persist.
        return store().toString();
    }

    /**
     * Builder for class {@code UsraggModuleConfig}.
     */
    public static final class Builder {

        /**
         * @return new builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder instance and copies data taken from the given config into this
         * builder.
         * 
         * @param source source config to copy data from, not null
         * 
         * @return new builder
         */
        public static Builder copyOf(final UsraggModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Returns a new builder instance and restores data taken from the given store into this
         * builder.
         * 
         * @param store source store to copy data from, not null
         * 
         * @return new builder
         */
        public static Builder restore(final PbStore store) {
            // Rejects null before newBuilder() is called on it.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Copies the whole store, then strips the known addresses; the remainder is the
            // unknown part.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values is empty, so nothing is removed. A constant added later is removed here and
            // must then be read into its own field, or it is lost.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Same for nested stores; Stores is empty too.
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Unknown settings.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Creates a new builder.
         */
        private Builder() {
        }

        /**
         * Creates a new builder by copying data taken from the given instance.
         * 
         * @param source source instance to copy data from, not null
         */
        private Builder(final UsraggModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's store reference; the store is not copied.
            unknownOptions = source.unknownOptions;
        }

        /**
         * @return new/unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces all unknown options.
         * 
         * @param unknownOptions a store containing all unknown options, not null
         * 
         * @return this builder
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Null is refused, which keeps the non-null invariant used by hashCode, equals and
            // store().
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return created instance
         */
        public UsraggModuleConfig build() {
            return new UsraggModuleConfig(this);
        }

        /**
         * @return config as a store object
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call. Changing a builder held in a hash-based
            // collection loses it there.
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
            // Builders are equal when they would build equal configs.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Known value fields of this config.
     */
    public static enum Values implements PbStoreField {

        // ------------------------------------------------------------------------ enumeration data
        ;

        /**
         * An address is required per constant; null is rejected before conversion.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        // ------------------------------------------------------------------- implementation: store
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        // --------------------------------------------------------------------------------- fields
        /**
         * Store address, not null.
         */
        private final PbStoreAddress address;
    }

    /**
     * Known store fields of this config.
     */
    public static enum Stores implements PbStoreField {

        // ------------------------------------------------------------------------ enumeration data
        ;

        /**
         * Mirrors Values for nested-store addresses, which restore removes with delStore.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        // ------------------------------------------------------------------- implementation: store
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        // --------------------------------------------------------------------------------- fields
        /**
         * Store address, not null.
         */
        private final PbStoreAddress address;
    }
}
