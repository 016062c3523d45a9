/*
 * Holds the sipgeo module's info payload as an immutable wrapper around one PbStore of unknown
 * options. restore reads a store into a Builder, first deleting every address listed in the Values
 * and Stores enums. Because both enums are empty, no address is deleted and the whole store
 * becomes unknown options. store() writes them back out by merging them into a fresh store.
 * Equality and hashing look only at those unknown options, and the hash is cached once computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipgeoModuleInfo {
    /**
     * Built from an empty builder, so its unknown options are PbStore.getEmptyInstance().
     */
    private static final SipgeoModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipgeoModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipgeoModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;
    /**
     * Cached hash, where 0 stands for not yet computed; a real result of 0 is therefore recomputed
     * on every call.
     */
    private int           hash;

    private SipgeoModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        // Builds a new store on every call by merging the unknown options into an empty builder,
        // rather than returning the field itself.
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
        // -31 yields 0, which is indistinguishable from uncomputed, so it is recalculated each
        // time.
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

        if (!(obj instanceof SipgeoModuleInfo)) {
            return false;
        }

        // The hash shortcut rejects only when both sides have already cached a hash; if either is
        // still 0, the store comparison below decides.
        final SipgeoModuleInfo other = (SipgeoModuleInfo) obj;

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
     * Names the value addresses restore deletes before keeping the remainder; with no constants it
     * deletes nothing.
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
     * Names the nested-store addresses that restore removes with delStore; being empty, it removes
     * none.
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

        public static Builder copyOf(final SipgeoModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a builder over the given store and removes known addresses; with both
            // enums empty, both loops run zero times.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // The remaining entries are kept whole, so data this class does not model is still
            // emitted by store().
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Starts as the empty store, matching newInstance and the default instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // default
        }

        private Builder(final SipgeoModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's PbStore reference; no entries are copied.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejecting null means the field used by hashCode and equals is never null: it starts
            // empty, and only this setter and the copy constructor write it.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipgeoModuleInfo build() {
            return new SipgeoModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new info on each call, so the value follows the builder's current state and is
         * never cached on the builder.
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
            // Builders compare by the info objects they would build, which means by their unknown
            // options.
            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }
    }
}
