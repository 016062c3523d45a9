/*
 * Holds the capi module's configuration as one immutable PbStore of unmapped entries and converts
 * it to and from a PbStore. Builder.restore copies an input store, strips each address named by
 * Values and Stores, and keeps the remainder as unknownOptions; store() merges those entries into
 * a fresh store. Instances are created only through Builder.build, and newBuilder returns a
 * builder seeded from an instance. equals and hashCode depend on unknownOptions alone, and the
 * hash is cached after its first computation.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiModuleConfig {

    // -----------------------------------------------------------------------------------------------------------------
    // Value properties
    // -----------------------------------------------------------------------------------------------------------------
    public enum Values implements PbStoreField {
        /**
         * Holds no constants, so Values.values() is empty and restore removes no value addresses;
         * a constant added here must pass an address string.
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
         * Empty too, so no sub-store is removed and restore keeps the full input store as unknown
         * options.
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

    public static CapiModuleConfig getDefaultInstance() {
        return CapiModuleConfig.DEFAULT_INSTANCE;
    }

    public static CapiModuleConfig restore(final PbStore store) {
        // Builder.restore and build in one step; the builder in between is not kept.
        return Builder.restore(store).build();
    }

    /**
     * Set by the static block below from a builder holding the empty store, so the default
     * configuration has no options and is a single shared object.
     */
    private static final CapiModuleConfig DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private final PbStore unknownOptions;
    /**
     * Cached hash filled on first use; 0 means not computed yet, so the field is not final.
     */
    private int hash;

    private CapiModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Has to be non-null because store, hashCode and equals use it without checking; the
        // builder starts it at the empty store and checks every value passed to setUnknownOptions.
        this.unknownOptions = builder.unknownOptions;
    } // constructor

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // With no named fields, the produced store is simply the merge of unknownOptions into an
        // empty builder.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The returned builder holds this instance's store reference, and setting another store
        // there does not change this instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // For a store hash h the result is 31 + h, e.g. 36 when h = 5. A result of 0, reached when
        // h = -31, is never cached and gets recomputed on every call. Concurrent callers can both
        // compute it and write the same int provided the store's hash does not change.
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

        if (!(obj instanceof CapiModuleConfig)) {
            return false;
        }

        final CapiModuleConfig other = (CapiModuleConfig) obj;

        // Decides early only when both hashes are cached: 36 against 40 returns false immediately,
        // while a 0 on either side means not computed and the store comparison below decides.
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
        // Builds a new store on every call and returns its text.
        return store().toString();
    }

    public static final class Builder {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CapiModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Copies the input into a store builder so known addresses can be deleted without changing
         * the caller's store; the rest becomes unknownOptions. Because both enums are empty, every
         * input entry is kept.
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
         * Reuses the source's store reference; a later setUnknownOptions replaces it without
         * touching the source instance.
         */
        private Builder(final CapiModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        } // CapiModuleConfig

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
         * Builds a new instance from the current store on each call, so previously built instances
         * keep their own options.
         */
        public CapiModuleConfig build() {
            return new CapiModuleConfig(this);
        }

        public PbStore store() {
            final CapiModuleConfig build = build();

            return build.store();
        }

        @Override
        public int hashCode() {
            // A fresh instance is made per call, so its cached hash is discarded and recomputed
            // every time; the value equals the hashCode of an instance built from the same store.
            final CapiModuleConfig build = build();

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

            // Builders compare equal exactly when the instances they build are equal, that is when
            // their unknown options are equal.
            final CapiModuleConfig build1 = build();
            final CapiModuleConfig build2 = other.build();

            return build1.equals(build2);
        }

        @Override
        public String toString() {
            final CapiModuleConfig build = build();

            return build.toString();
        }
    }

}
