/*
 * Holds the silkmedia module's configuration as a value whose sole content is a PbStore of unknown
 * options, that is, entries claimed by no declared field. Builder.restore removes from an incoming
 * store every address listed in the Values and Stores enums. Since neither enum has constants,
 * nothing is removed and all entries end up as unknown options. store() merges them into a fresh
 * store to write the config out. Equality and hashing depend only on those options, and the hash
 * is computed once and cached.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SilkmediaModuleConfig
{
    /**
     * Addresses of single values the config would own as fields; restore deletes each one with
     * delValue. No constants exist, so that loop does nothing.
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
            return this.address;
        }
    }

    /**
     * Addresses of nested stores the config would own, deleted in restore with delStore; it is
     * empty too, so no nested store is dropped.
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
            return this.address;
        }
    }

    /**
     * Built a single time from an empty builder and returned by every getDefaultInstance call; its
     * unknown options are the empty store.
     */
    private static final SilkmediaModuleConfig DEFAULT_INSTANCE = SilkmediaModuleConfig.Builder.newInstance()
                                                                                     .build();

    public static SilkmediaModuleConfig getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static SilkmediaModuleConfig restore(PbStore store)
    {
        return SilkmediaModuleConfig.Builder.restore(store)
                                           .build();
    }

    /**
     * Cannot be null: the builder starts from the empty store, copies a source config's store, or
     * accepts a new value only after a null check. hashCode and equals rely on this and skip null
     * checks.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hash code, filled in by hashCode; 0 marks it as not computed.
     */
    private int           hash;

    private SilkmediaModuleConfig(final SilkmediaModuleConfig.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // A new, empty store builder receives the unknown options through merge with the flag
        // true; no other entries are added, since no fields are declared.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public SilkmediaModuleConfig.Builder newBuilder()
    {
        return SilkmediaModuleConfig.Builder.copyOf(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Worked case: a store hash of 7 yields 31 * 1 + 7 = 38, which is stored in the cache, and
        // int overflow wraps quietly. A store hash of -31 yields 0, which matches the not-computed
        // marker, so that value is recalculated on every call.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SilkmediaModuleConfig))
        {
            return false;
        }

        SilkmediaModuleConfig other = (SilkmediaModuleConfig) obj;
        // Rejects early only if both hashes are cached and unequal, which cannot happen for equal
        // stores; with either hash still 0, the store comparison settles it.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Uses store() for the text, so it shows the config as it would be written.
        return store().toString();
    }

    public static final class Builder
    {
        public static SilkmediaModuleConfig.Builder newInstance()
        {
            return new Builder();
        }

        public static SilkmediaModuleConfig.Builder copyOf(final SilkmediaModuleConfig source)
        {
            return new Builder(source);
        }

        public static SilkmediaModuleConfig.Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            SilkmediaModuleConfig.Builder builder = SilkmediaModuleConfig.Builder.newInstance();

            // Deletes the known addresses from a builder derived from the given store, and the
            // leftover entries become the unknown options. A null store is rejected before this
            // point.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values())
                unknownOptionsBuilder.delValue(field.getAddress());
            for (Stores field : Stores.values())
                unknownOptionsBuilder.delStore(field.getAddress());

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions;

        private Builder()
        {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(SilkmediaModuleConfig source)
        {
            PbArguments.checkNotNull(source, "source");
            // Takes over the source's store reference directly; nothing is copied here.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public SilkmediaModuleConfig.Builder setUnknownOptions(PbStore value)
        {
            PbArguments.checkNotNull(value, "unknownOptions");
            this.unknownOptions = value;
            return this;
        }

        public SilkmediaModuleConfig build()
        {
            return new SilkmediaModuleConfig(this);
        }

        public PbStore store()
        {
            return this.build()
                       .store();
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // Builds a new config each time, so no hash is cached on the builder; builders with
            // equal unknown options hash the same, in line with equals.
            return this.build()
                       .hashCode();
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof SilkmediaModuleConfig.Builder))
            {
                return false;
            }

            SilkmediaModuleConfig.Builder other = (SilkmediaModuleConfig.Builder) obj;

            // Two builders match when the configs they would build match, meaning equal unknown
            // options at the moment of the call.
            return this.build()
                       .equals(other.build());
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return this.build()
                       .toString();
        }
    }
}
