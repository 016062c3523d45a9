/*
 * Holds the rec module's info as an immutable value whose only content is a PbStore of entries it
 * does not recognise. restore strips the addresses listed in Values and Stores from an incoming
 * store and keeps the remainder as unknownOptions. store() writes that remainder back, so
 * restoring and then storing carries those entries forward. With no constants in either enum,
 * every source entry is kept. Only the mutable Builder creates instances, and its equals, hashCode
 * and toString each build a fresh value first.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RecModuleInfo {


    private static final RecModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
    public static RecModuleInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static RecModuleInfo restore(PbStore source)
    {
        return Builder.restore(source).build();
    }

    /**
     * Never null: the builder's field starts as the empty store and only non-null values pass its
     * setter and copy constructor.
     */
    private final PbStore unknownOptions;
    private RecModuleInfo(Builder builder)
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
        // Only the unknown options are merged into the new builder, so the result contains just
        // what restore retained.
        result.merge(unknownOptions, true);
        return result.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled hash; 0 means not computed yet. Unsynchronised writes are harmless because
     * every thread computes the same number.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // Example: an unknownOptions hash of 7 gives 31 * 1 + 7 = 38, which is cached. If the sum
        // is exactly 0, it is recomputed on each call, because 0 doubles as the empty marker.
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
        if (!(obj instanceof RecModuleInfo)) return false;

        RecModuleInfo other = (RecModuleInfo)obj;

        // Taken only when both hashes are cached: unequal hashes prove unequal contents, so the
        // store comparison is skipped.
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

        public static Builder copyOf(RecModuleInfo source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore source)
        {
            PbArguments.checkNotNull(source, "store");
            Builder result = newInstance();
            // Begins with a builder over all of source and deletes each known address, plain
            // values through Values and nested stores through Stores, leaving only unrecognised
            // entries.
            PbStore.Builder unknownOptionsBuilder = source.newBuilder();
            // Both enums are empty, so neither loop deletes anything and the whole source is kept
            // as unknownOptions.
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
            // Starting from the empty store lets build() succeed with no setter call and keeps the
            // instance's field non-null.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(RecModuleInfo source)
        {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }
        /**
         * Overwrites the held options instead of merging into them, and returns this for chaining.
         */
        public Builder setUnknownOptions(PbStore value)
        {
            PbArguments.checkNotNull(value, "unknownOptions");
            this.unknownOptions = value;
            return this;
        }






        public RecModuleInfo build()
        {
            return new RecModuleInfo(this);
        }
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a new instance per call, so the value tracks the builder's current state and
         * shifts after setUnknownOptions. Do not keep a builder in a hash-based collection while
         * changing it.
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
     * Addresses stored as plain values; restore deletes each from the unknown options. Since
     * store() emits only unknownOptions, any address added here would be dropped from the stored
     * output.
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
     * Counterpart of Values for addresses holding nested stores, which restore removes with
     * delStore.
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
