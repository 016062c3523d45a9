/*
 * Holds the sipgeo module's configuration payload as an immutable wrapper around one PbStore of
 * unknown options. restore reads a store into a Builder and deletes each address named by the
 * Values and Stores enums. Both enums have no constants, so nothing is deleted and every stored
 * entry is kept as an unknown option. store() writes those options out by merging them into a
 * fresh store. Equality and hashing depend only on the unknown options, and the hash is cached
 * after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipgeoModuleConfig {
    /**
     * Built from an empty builder, so its unknown options are PbStore.getEmptyInstance().
     */
    private static final SipgeoModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipgeoModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipgeoModuleConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * Cached hash, where 0 means not yet computed; a result that is itself 0 is therefore
     * recomputed on each call.
     */
    private int           hash;

    private SipgeoModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        // Builds a new store on every call by merging the unknown options into an empty builder,
        // rather than handing out the field.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // unknown options
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public int hashCode() {
        int result = this.hash;
        // Computes 31 * 1 + unknownOptions.hashCode(): a store hash of 5 gives 36. A store hash of
        // -31 gives 0, which looks uncomputed, so that value is recalculated on every call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipgeoModuleConfig)) {
            return false;
        }

        // The cached hashes allow a quick reject only when both sides have already computed them;
        // a 0 on either side skips the check and falls through to the store comparison.
        final SipgeoModuleConfig other = (SipgeoModuleConfig) obj;

        // hash mismatch
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    public String toString() {
        // Renders through store(), so each call builds a new store.
        return store().toString();
    }

    /**
     * Names the value addresses that restore strips before keeping the rest as unknown options;
     * with no constants it strips nothing.
     */
    public static enum Values implements PbStoreField {
        ;
        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Names the nested-store addresses that restore removes with delStore; it is empty, so no
     * nested store is removed.
     */
    public static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipgeoModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a builder over the given store and deletes the known value and store
            // addresses; with both enums empty, both loops run zero times.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Whatever survives the deletions is kept whole, so entries this class does not model
            // are still emitted by store().
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Starts as the empty store, which is what newInstance and the default instance carry.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // default
        }

        private Builder(final SipgeoModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's PbStore reference; no entries are copied.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejecting null means the field read by hashCode and equals is never null: it starts
            // empty, and this setter and the copy constructor are its only writers.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipgeoModuleConfig build() {
            return new SipgeoModuleConfig(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new config on each call, so the value follows the builder's current state and
         * is never cached on the builder.
         */
        public int hashCode() {
            return build().hashCode();
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal when the configs they would build are equal, which means
            // their unknown options are equal.
            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }
    }
}
