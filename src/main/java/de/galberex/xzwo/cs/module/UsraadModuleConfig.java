package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A {@code xzwo-cs} {@code usraad} module config.<br/>
 * 
 */
public final class UsraadModuleConfig {

    /**
     * Default instance.
     */
    private static final UsraadModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return default instance
     */
    public static UsraadModuleConfig getDefaultInstance() {
        // Shared instance with no options, built once when the class is initialized.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new {@code UsraadModuleConfig} instance from a store.
     * 
     * @param store
     * 
     * @return restored config
     */
    public static UsraadModuleConfig restore(final PbStore store) {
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
    private UsraadModuleConfig(final Builder builder) {
        // Builder is private-only in practice, but the check keeps a misuse from turning into a
        // later NullPointerException.
        PbArguments.checkNotNull(builder, "builder");

        // The builder guarantees a non-null store here: its field starts as the empty store and
        // setUnknownOptions rejects null.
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
        // Starts from an empty store so the result holds only what this config owns.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // With no known fields, the output is exactly the unknown options carried over from
        // restore.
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
        // Reads the cached field once into a local so the check and the return use the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starting at 1 and multiplying by 31 follows the usual pattern, so more fields can be
            // appended as further prime * result + ... steps.
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut; also covers comparing the shared default instance with itself.
        if (this == obj) {
            return true;
        }

        // instanceof also rejects null. The class is final, so no subclass can break symmetry.
        if (!(obj instanceof UsraadModuleConfig)) {
            return false;
        }

        final UsraadModuleConfig other = (UsraadModuleConfig) obj;
        // Quick reject: only when both hashes are already cached and differ. Equal or uncomputed
        // hashes fall through to the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Equality rests only on the unknown-options store, in line with hashCode.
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
     * Builder for class {@code UsraadModuleConfig}.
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
        public static Builder copyOf(final UsraadModuleConfig source) {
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
            // Rejects null before store.newBuilder() is called on it.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Starts from a copy of the whole store and strips the known addresses, so whatever
            // remains is by definition unknown.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values has no constants, so this loop removes nothing and the whole store is kept as
            // unknown options. Adding a constant makes its address be removed from here, so it
            // must then be read into its own field or it is lost.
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
        private Builder(final UsraadModuleConfig source) {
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
            // Null is refused here, which keeps the non-null invariant relied on by hashCode,
            // equals and store().
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return created instance
         */
        public UsraadModuleConfig build() {
            return new UsraadModuleConfig(this);
        }

        /**
         * @return config as a store object
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on every call, so builder hashing and equality follow
            // the built value and cost one allocation each. A builder changed after being put into
            // a hash-based collection will no longer be found.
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
            // Two builders are equal when they would build equal configs.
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
         * An address string is required for each constant; null is rejected before it is turned
         * into a store address.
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
         * Mirrors Values, but the addresses name nested stores and are removed with delStore
         * during restore.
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
