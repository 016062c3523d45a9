/*
 * Holds the rec module's configuration as an immutable value whose only content is a PbStore of
 * options it does not recognise. restore deletes the addresses listed in Values and Stores from an
 * incoming store and keeps the rest as unknownOptions. store() writes that remainder back, so a
 * restore-then-store round trip carries those entries forward. Values and Stores declare no
 * constants, so every source entry lands in unknownOptions. Instances come only from the mutable
 * Builder, whose equals, hashCode and toString each work on a freshly built value.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RecModuleConfig {


    private static final RecModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();
    public static RecModuleConfig getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static RecModuleConfig restore(PbStore source)
    {
        return Builder.restore(source).build();
    }

    /**
     * Never null: the builder starts with the empty store, copies a non-null field, or accepts
     * only a checked non-null value.
     */
    private final PbStore unknownOptions;
    private RecModuleConfig(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions()
    {
        return unknownOptions;
    }

    public PbStore store()
    {
        PbStore.Builder result = PbStore.Builder.newInstance();
        // The unknown options are the only content merged into the fresh builder, so the output
        // holds nothing beyond what restore kept.
        result.merge(unknownOptions, true);
        return result.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed. It is written lazily and is not volatile,
     * so concurrent callers may each compute and store the same value.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // Example: if unknownOptions.hashCode() is 5, then hc becomes 31 * 1 + 5 = 36 and is
        // cached. A result of exactly 0 is recomputed on every call, because 0 also marks the
        // empty cache.
        int hc = hash;
        if (hc == 0)
        {
            final int prime = 31;
            hc = 1;
            hc = prime * hc + unknownOptions.hashCode();

            hash = hc;
        }
        return hc;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof RecModuleConfig)) return false;

        RecModuleConfig other = (RecModuleConfig)obj;

        // This shortcut is taken only when both sides have already cached a hash: differing hashes
        // imply differing contents, so the store comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
        
        if (!unknownOptions.equals(other.unknownOptions)) return false;
        

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(RecModuleConfig source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore source)
        {
            PbArguments.checkNotNull(source, "store");
            Builder result = newInstance();
            // Starts from a builder over the whole source, then deletes each address named in
            // Values as a plain value and in Stores as a nested store, so what is left is the
            // unrecognised part.
            PbStore.Builder unknownOptionsBuilder = source.newBuilder();
            // Neither Values nor Stores has constants, so both loops run zero times and the full
            // source becomes unknownOptions.
            for (PbStoreField field : Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            result.setUnknownOptions(unknownOptionsBuilder.build());
            return result;
        }

        private PbStore unknownOptions;
        private Builder()
        {
            // Defaults to the empty store, so build() works without any setter call and the built
            // instance never holds null.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(RecModuleConfig source)
        {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }
        /**
         * Replaces rather than merges the held options, and returns this for chaining.
         */
        public Builder setUnknownOptions(PbStore value)
        {
            PbArguments.checkNotNull(value, "unknownOptions");
            this.unknownOptions = value;
            return this;
        }






        public RecModuleConfig build()
        {
            return new RecModuleConfig(this);
        }
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a throwaway instance on every call, so the result follows the builder's current
         * contents and changes after setUnknownOptions. Do not use a builder as a hash key while
         * it is still being changed.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            Builder other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * Addresses read as plain values; restore removes each one from the unknown options. Because
     * store() writes only unknownOptions, an address added here would be left out when storing.
     */
    public static enum Values implements PbStoreField
    {
        ;

        private final PbStoreAddress address;
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Plays the role of Values for addresses that hold nested stores; restore removes these with
     * delStore instead of delValue.
     */
    public static enum Stores implements PbStoreField
    {
        ;

        private final PbStoreAddress address;
        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

}
