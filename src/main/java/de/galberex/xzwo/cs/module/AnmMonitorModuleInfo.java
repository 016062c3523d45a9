/*
 * Holds an immutable set of options and converts it to and from a PbStore, keeping everything in
 * one store of entries that are not mapped to named fields. restore goes through the nested
 * Builder, which removes every address listed in Values and Stores and keeps the rest as
 * unknownOptions. store() writes those entries back by merging them into a fresh store. Instances
 * come only from Builder.build, and newBuilder turns an instance back into a builder for edits.
 * Equality and hashing depend on unknownOptions alone, and the hash is cached after its first
 * computation.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorModuleInfo {

    // -----------------------------------------------------------------------------------------------------------------
    // Value properties
    // -----------------------------------------------------------------------------------------------------------------
    public enum Values implements PbStoreField {
        /**
         * No constants are declared, so Values.values() is empty and restore deletes no value
         * addresses; a constant added here must pass an address string.
         */
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Store properties
    // -----------------------------------------------------------------------------------------------------------------
    public enum Stores implements PbStoreField {
        /**
         * Empty like Values, so restore deletes no sub-store addresses and the whole input store
         * ends up as unknown options.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Actual implementation
    // -----------------------------------------------------------------------------------------------------------------

    public static AnmMonitorModuleInfo getDefaultInstance() {
        return AnmMonitorModuleInfo.DEFAULT_INSTANCE;
    }

    public static AnmMonitorModuleInfo restore(final PbStore store) {
        // Same as Builder.restore followed by build; a later change to the input store does not
        // reach this instance through the builder it discards.
        return Builder.restore(store).build();
    }

    /**
     * Set by the static block below from a builder holding the empty store, so the default
     * instance has no options; getDefaultInstance hands out this one shared object.
     */
    private static final AnmMonitorModuleInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private final PbStore unknownOptions;
    /**
     * Cached hash, where 0 means not yet computed; it cannot be final because hashCode fills it
     * lazily.
     */
    private int hash;

    private AnmMonitorModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // hashCode, equals and store dereference this field with no null test, so it must be
        // non-null; the builder starts it at the empty store and checks each value passed to
        // setUnknownOptions.
        this.unknownOptions = builder.unknownOptions;
    } // constructor

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // No named fields exist to write first, so the output holds only what this merge of
        // unknownOptions puts into the empty builder.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder starts with this instance's store reference; setting a new store on it
        // leaves this instance unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // For a store hash h the result is 31 * 1 + h, so h = 5 gives 36. A result of exactly 0,
        // from h = -31, is never cached and is recomputed on every call. Two threads may compute
        // it at once; both write the same int as long as the store's hash does not change.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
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

        if (!(obj instanceof AnmMonitorModuleInfo)) {
            return false;
        }

        final AnmMonitorModuleInfo other = (AnmMonitorModuleInfo) obj;

        // Short cut used only when both hashes are cached: 36 against 40 returns false without
        // comparing stores, while a 0 on either side means not computed and the store comparison
        // below decides.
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
        // Rebuilds the store on every call and returns that store's text.
        return store().toString();
    }

    public static final class Builder {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorModuleInfo source) {
            return new Builder(source);
        }

        /**
         * The input is copied into a store builder so known addresses can be deleted without
         * touching the caller's store; what remains becomes unknownOptions. With both enums empty,
         * every entry of the input is kept.
         */
        public static Builder restore(final PbStore store) {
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

        // -------------------------------------------------------------------------------------------------------------
        // Instance methods
        // -------------------------------------------------------------------------------------------------------------

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // no special handling required
        }

        /**
         * Takes over the source's store reference; a later setUnknownOptions replaces the
         * reference and leaves the source instance as it was.
         */
        private Builder(final AnmMonitorModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        } // AnmMonitorModuleInfo

        // -------------------------------------------------------------------------------------------------------------
        // Configuration properties
        // -------------------------------------------------------------------------------------------------------------

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call creates a new instance from the builder's current store, so instances built
         * earlier keep the options they were built with.
         */
        public AnmMonitorModuleInfo build() {
            return new AnmMonitorModuleInfo(this);
        }

        public PbStore store() {
            final AnmMonitorModuleInfo build = build();

            return build.store();
        }

        @Override
        public int hashCode() {
            // A fresh instance is built on each call, so its cached hash is thrown away and the
            // value is recomputed every time; it equals the hashCode of an instance built from the
            // same store.
            final AnmMonitorModuleInfo build = build();

            return build.hashCode();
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

            // Two builders are equal exactly when instances built from them are equal, which here
            // means their unknown options are equal.
            final AnmMonitorModuleInfo build1 = build();
            final AnmMonitorModuleInfo build2 = other.build();

            return build1.equals(build2);
        }

        @Override
        public String toString() {
            final AnmMonitorModuleInfo build = build();

            return build.toString();
        }
    }
}
