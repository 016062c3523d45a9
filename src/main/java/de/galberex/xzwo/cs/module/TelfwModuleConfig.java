/*
 * Holds one module's configuration as an immutable PbStore of options, with a Builder to create
 * and edit it. Input arrives through restore, which hands the incoming store to Builder.restore.
 * There the addresses listed in Values and Stores are deleted, and what remains is kept as unknown
 * options that build() passes to the private constructor. store() turns an instance back into a
 * PbStore, and newBuilder starts a builder from an existing instance; the hash is cached lazily in
 * a mutable field, and equals reads that cache for an early mismatch.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelfwModuleConfig {

    // No config values are defined, so only unknown options are stored.

    // -------------------------------------------------------------------------

    public enum Values implements PbStoreField {
        /**
         * Single-value addresses this type would read itself; Builder.restore deletes each one
         * from the incoming store so it does not end up among the unknown options.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    private static final TelfwModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * The instance is built once at class load from an empty builder, so every caller shares this
     * one object.
     */
    public static TelfwModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelfwModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // -------------------------------------------------------------------------

    private final PbStore unknownOptions;

    private TelfwModuleConfig(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // -------------------------------------------------------------------------

    private int hash;

    /**
     * A zero hash means not yet computed. With unknownOptions.hashCode() of 5 the result is 31 * 1
     * + 5 = 36, saved for later calls; a sum that is itself 0 is simply recomputed each time.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                  + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelfwModuleConfig))
            return false;
        final TelfwModuleConfig other = (TelfwModuleConfig) obj;
        // Differing hashes can only prove inequality when both sides have cached one; a zero on
        // either side falls through to the full store comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;
        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // -------------------------------------------------------------------------

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelfwModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // With both enums declaring no constants, these loops run zero times, so the whole
            // input store becomes the unknown options.
            for (final Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            super();
            // Starts from the empty store rather than null, so build() always yields an instance
            // with options to return and hash.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final TelfwModuleConfig source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelfwModuleConfig build() {
            return new TelfwModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a fresh instance whose hash cache is zero, so the hash is computed anew
         * every time.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
