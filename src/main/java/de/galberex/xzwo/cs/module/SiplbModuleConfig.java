/*
 * Holds the siplb configuration as an immutable value made only of a PbStore of unknown options,
 * because no named fields are declared. Builder.restore takes a builder of the given store and
 * deletes the addresses listed in the Values and Stores enums. Both enums have no constants, so
 * the whole store is kept as unknown options. store() writes those options into a fresh store.
 * Equality and hashing depend on the unknown options alone, and the hash is cached after it is
 * first computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiplbModuleConfig {
    private static final SiplbModuleConfig DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static SiplbModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiplbModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Holds every stored entry not claimed by a named field. It is never null, because the builder
     * starts from the empty store and rejects null on set.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hash code; zero means it has not been computed yet.
     */
    private int hash;

    private SiplbModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Starts from an empty store builder and merges in the unknown options, so the result holds
     * only those entries. toString prints this same store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computes 31 + unknownOptions.hashCode() once and caches it; for example, an options hash
        // of 5 gives 36. An options hash of -31 gives 0, which looks the same as the
        // not-yet-computed marker, so that value is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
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
        if (obj instanceof SiplbModuleConfig == false) {
            return false;
        }
        final SiplbModuleConfig other = (SiplbModuleConfig) obj;
        // If both hashes are already cached and they differ, the objects cannot be equal, so the
        // store comparison is skipped. If either side is uncached, the check falls through to the
        // full comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (unknownOptions.equals(other.unknownOptions) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiplbModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store first. It then edits a builder made from the store, deleting each
         * known value and sub-store address, and keeps what is left as the unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsbuilder = store.newBuilder();
            // Values and Stores have no constants, so these loops delete nothing.
            for (final Values value : Values.values()) {
                unknownOptionsbuilder.delValue(value.getAddress());
            }
            for (final Stores value : Stores.values()) {
                unknownOptionsbuilder.delStore(value.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsbuilder.build());

            return builder;
        }

        /**
         * Starts as the shared empty store, so a fresh builder builds a config with no options.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final SiplbModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Rejecting null here is what keeps the built config's unknownOptions non-null.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SiplbModuleConfig build() {
            return new SiplbModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new config on each call, so two builders hash and compare equal exactly when
         * the configs they would build do.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Builder == false) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Would list the single-value addresses this config reads. Each constant's constructor rejects
     * a null string and wraps it as a PbStoreAddress.
     */
    public static enum Values
        implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Has the same shape as Values, but for nested-store addresses, which restore removes with
     * delStore instead of delValue.
     */
    public static enum Stores
        implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
