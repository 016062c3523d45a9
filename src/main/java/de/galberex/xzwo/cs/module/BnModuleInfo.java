/*
 * Holds the bn module's info as a single immutable PbStore of unmapped entries and converts it to
 * and from a PbStore. Builder.restore copies the given store, deletes every address listed in
 * Values and Stores, and keeps what remains as unknownOptions; store() merges those entries back
 * into a fresh store. Instances come only from Builder.build, and newBuilder gives a builder
 * seeded from an instance. Equality and hashing use unknownOptions alone, and the hash is cached
 * once computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class BnModuleInfo {

    // -----------------------------------------------------------------------------------------------------------------
    // Value properties
    // -----------------------------------------------------------------------------------------------------------------
    public enum Values implements PbStoreField {
        /**
         * No constants are declared, so Values.values() is empty and restore deletes no value
         * addresses; a new constant must supply an address string.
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
         * Empty as well, so restore deletes no sub-stores and the input store is kept whole as
         * unknown options.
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

    public static BnModuleInfo getDefaultInstance() {
        return BnModuleInfo.DEFAULT_INSTANCE;
    }

    public static BnModuleInfo restore(final PbStore store) {
        // Builder.restore followed by build; the builder used on the way is dropped.
        return Builder.restore(store).build();
    }

    /**
     * Created by the static block below from a builder holding the empty store, so the default
     * info carries no options and is shared by all callers.
     */
    private static final BnModuleInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private final PbStore unknownOptions;
    /**
     * Lazily filled hash; 0 means not computed, so the field cannot be final.
     */
    private int hash;

    private BnModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Must not be null, since store, hashCode and equals dereference it directly; the builder
        // starts it at the empty store and checks each replacement.
        this.unknownOptions = builder.unknownOptions;
    } // constructor

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // No named fields exist to add, so the output is exactly the merge of unknownOptions into
        // an empty builder.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder begins with this instance's store reference; replacing the store there
        // leaves this instance unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A store hash h gives 31 * 1 + h, so h = 5 yields 36. If h is -31 the result is 0 and is
        // not cached, so every call recomputes it. Racing threads may each compute it but write
        // the same int while the store's hash stays stable.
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

        if (!(obj instanceof BnModuleInfo)) {
            return false;
        }

        final BnModuleInfo other = (BnModuleInfo) obj;

        // Used only when both sides have a cached hash: 36 against 40 returns false without
        // touching the stores, and a 0 on either side defers to the comparison below.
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
        // Rebuilds the store on every call to produce the text.
        return store().toString();
    }

    public static final class Builder {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final BnModuleInfo source) {
            return new Builder(source);
        }

        /**
         * The store is turned into a builder so known addresses can be deleted without changing
         * the caller's store, and the rest becomes unknownOptions. With both enums empty, nothing
         * is deleted.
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
         * Adopts the source's store reference; replacing it later through setUnknownOptions leaves
         * the source untouched.
         */
        private Builder(final BnModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        } // BnModuleInfo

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

        public BnModuleInfo build() {
            // Creates a new instance from the current store each time, so instances built before
            // later changes keep their options.
            return new BnModuleInfo(this);
        }

        public PbStore store() {
            final BnModuleInfo build = build();

            return build.store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance per call, so that instance's cached hash is lost and the value
            // is recomputed every time; it equals the hashCode of an instance built from the same
            // store.
            final BnModuleInfo build = build();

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

            // Two builders are equal exactly when their built instances are equal, meaning their
            // unknown options match.
            final BnModuleInfo build1 = build();
            final BnModuleInfo build2 = other.build();

            return build1.equals(build2);
        }

        @Override
        public String toString() {
            final BnModuleInfo build = build();

            return build.toString();
        }
    }

}
