package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A {@code xzwo-cs} {@code usraad} module info.<br/>
 * 
 */
public final class UsraadModuleInfo {

    /**
     * Default instance.
     */
    private static final UsraadModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return default instance
     */
    public static UsraadModuleInfo getDefaultInstance() {
        // Shared instance with no options, built once when the class is initialized.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new {@code UsraadModuleInfo} instance from a store.
     * 
     * @param store
     * 
     * @return restored info
     */
    public static UsraadModuleInfo restore(final PbStore store) {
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
    private UsraadModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Never null: the builder's field starts as the empty store and its setter rejects null.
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
        // Starts empty so the result holds only what this info owns.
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
        // Reads the cache once so the test and the return agree.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starting at 1 and multiplying by 31 keeps room to append more fields as further
            // prime * result + ... steps.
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
        if (!(obj instanceof UsraadModuleInfo)) {
            return false;
        }

        final UsraadModuleInfo other = (UsraadModuleInfo) obj;
        // Rejects early only when both hashes are cached and differ; otherwise the full comparison
        // decides.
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
     * Builder for class {@code UsraadModuleInfo}.
     */
    public static final class Builder {

        /**
         * @return new builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder instance and copies data taken from the given info into this
         * builder.
         * 
         * @param source source info to copy data from, not null
         * 
         * @return new builder
         */
        public static Builder copyOf(final UsraadModuleInfo source) {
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
            // Copies the whole store and strips the known addresses, so the remainder is the
            // unknown part.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values has no constants, so nothing is removed. A constant added later has its
            // address removed here and must then be read into its own field, or the data is
            // dropped.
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
        private Builder(final UsraadModuleInfo source) {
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
            // Null is refused, which keeps the non-null invariant that hashCode, equals and
            // store() rely on.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return created instance
         */
        public UsraadModuleInfo build() {
            return new UsraadModuleInfo(this);
        }

        /**
         * @return info as a store object
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call. A builder changed after being put into a
            // hash-based collection will no longer be found there.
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
            // Two builders are equal when they would build equal infos.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Known value fields of this info.
     */
    public static enum Values implements PbStoreField {

        // ------------------------------------------------------------------------ enumeration data
        ;

        /**
         * An address is required per constant; null is rejected before it becomes a store address.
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
     * Known store fields of this info.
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
