/*
 * Holds the bn module's configuration as one immutable PbStore of unmapped entries and converts it
 * to and from a PbStore. Builder.restore copies an incoming store, removes every address named by
 * Values and Stores, and keeps the rest as unknownOptions; store() merges those entries back into
 * a fresh store. Instances are made only by Builder.build, and newBuilder returns a builder seeded
 * from an instance for changes. equals and hashCode look at unknownOptions alone, with the hash
 * cached after the first call.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class BnModuleConfig {

    // -----------------------------------------------------------------------------------------------------------------
    // Value properties
    // -----------------------------------------------------------------------------------------------------------------
    public enum Values implements PbStoreField {
        /**
         * Declares no constants, so Values.values() is empty and restore removes no value
         * addresses; each constant added here needs an address string.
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
         * Also empty, so restore removes no sub-stores and the full input store is kept as unknown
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

    public static BnModuleConfig getDefaultInstance() {
        return BnModuleConfig.DEFAULT_INSTANCE;
    }

    public static BnModuleConfig restore(final PbStore store) {
        // Builder.restore and then build; the intermediate builder is not kept.
        return Builder.restore(store).build();
    }

    /**
     * Assigned by the static block below from a builder holding the empty store, so the default
     * configuration has no options and is one shared object.
     */
    private static final BnModuleConfig DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private final PbStore unknownOptions;
    /**
     * Lazily cached hash; 0 stands for not yet computed, which is why the field is not final.
     */
    private int hash;

    private BnModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Must be non-null because store, hashCode and equals use it without a null test; the
        // builder starts it at the empty store and checks every new value.
        this.unknownOptions = builder.unknownOptions;
    } // constructor

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // With no named fields to write, the resulting store is just what merging unknownOptions
        // into the empty builder produces.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The returned builder shares this instance's store reference, and replacing it there does
        // not alter this instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // With a store hash h the result is 31 + h, for example 36 when h = 5. When h = -31 the
        // result is 0, which is never cached, so it is recomputed each call. Concurrent callers
        // may both compute it and write the same int as long as the store's hash is stable.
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

        if (!(obj instanceof BnModuleConfig)) {
            return false;
        }

        final BnModuleConfig other = (BnModuleConfig) obj;

        // Only when both hashes are already cached can they decide alone: 36 against 40 returns
        // false at once, while 0 on either side leaves the decision to the store comparison.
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
        // The text comes from a store rebuilt on every call.
        return store().toString();
    }

    public static final class Builder {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final BnModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Works on a builder copy of the input so deleting known addresses leaves the caller's
         * store untouched; whatever remains becomes unknownOptions. Since both enums are empty,
         * every input entry survives.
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
         * Starts from the source's store reference; later calls to setUnknownOptions swap the
         * reference and do not affect the source.
         */
        private Builder(final BnModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        } // BnModuleConfig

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
         * Every call yields a new instance from the current store, so earlier instances keep their
         * own options.
         */
        public BnModuleConfig build() {
            return new BnModuleConfig(this);
        }

        public PbStore store() {
            final BnModuleConfig build = build();

            return build.store();
        }

        @Override
        public int hashCode() {
            // A new instance is built per call, so its cached hash is not reused and the value is
            // recomputed each time; it matches the hashCode of an instance built from the same
            // store.
            final BnModuleConfig build = build();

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

            // Builders are equal exactly when the instances they build are equal, that is when
            // their unknown options are equal.
            final BnModuleConfig build1 = build();
            final BnModuleConfig build2 = other.build();

            return build1.equals(build2);
        }

        @Override
        public String toString() {
            final BnModuleConfig build = build();

            return build.toString();
        }
    }

}
