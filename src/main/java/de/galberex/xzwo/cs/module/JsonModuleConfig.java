/*
 * Holds a module's configuration as a value whose only content is a PbStore of entries it does not
 * recognise. restore copies an incoming store, removes the addresses listed in the Values and
 * Stores enums, and keeps what is left as unknownOptions. store writes those entries out again by
 * merging them into a fresh store. Instances come only from the nested Builder, and equality,
 * hashing and toString all depend on unknownOptions alone.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class JsonModuleConfig {
    /**
     * The builder's unknownOptions starts as PbStore.getEmptyInstance(), so this default holds no
     * entries.
     */
    private static final JsonModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static JsonModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static JsonModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Never null, because the builder's field starts non-null and setUnknownOptions rejects null.
     */
    private final PbStore unknownOptions;

    private JsonModuleConfig(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store() {
        // Begins with an empty store and merges unknownOptions into it, passing true as the merge
        // flag, so each call returns a new PbStore.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Cached result of hashCode, where 0 means not yet computed; equals also reads it to reject
     * unequal pairs early.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Computes 31 * 1 + unknownOptions.hashCode() and caches it; an inner hash of 5 gives 36.
        // If the sum is 0 (inner hash -31), nothing is cached and the same value is worked out
        // again on each call.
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
        if (!(obj instanceof JsonModuleConfig)) {
            return false;
        }
        final JsonModuleConfig other = (JsonModuleConfig)obj;
        // Differing hashes prove inequality only once both sides have cached one; a zero on either
        // side falls through to the full store comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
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

        public static Builder copyOf(final JsonModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values and Stores declare no constants, so both loops run zero times and every entry
            // of the input store is kept as an unknown option; any constant added later would have
            // its address stripped here.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }


        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            super();
        }

        /**
         * Takes over the source's PbStore reference rather than its contents; a null source is
         * rejected first.
         */
        private Builder(final JsonModuleConfig source) {
            super();
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        public JsonModuleConfig build() {
            return new JsonModuleConfig(this);
        }


        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call, so the hash tracks the builder's current
            // state and matches equals, which compares built instances too.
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
            final Builder other = (Builder)obj;
            // Two builders are equal when the instances they would build are equal, so later edits
            // to either can change the result.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    /**
     * Addresses of known single values that restore removes from the incoming store; each
     * constant's string becomes a PbStoreAddress when the enum is initialised, and a null string
     * fails there.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    /**
     * Works like Values, but for nested stores, which restore removes with delStore instead of
     * delValue.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
