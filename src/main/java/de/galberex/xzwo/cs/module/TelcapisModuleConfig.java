/*
 * Holds a module configuration whose only content is the PbStore of options this class does not
 * recognise, so a config restored from a store writes those options back out through store().
 * Instances come from the nested Builder, which starts empty, copies an existing config or
 * restores one from a store. The Stores and Values enums list the addresses restore() removes
 * before keeping the rest; both declare no constants, so nothing is removed. Equality and hashing
 * depend only on unknownOptions, and the hash is cached lazily in a mutable field.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelcapisModuleConfig
{

    public static TelcapisModuleConfig getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TelcapisModuleConfig restore(final PbStore store)
    {
        return TelcapisModuleConfig.Builder.restore(store).build();
    }

    /**
     * Built from an empty builder during class initialization, so it holds
     * PbStore.getEmptyInstance() and is the one object every getDefaultInstance() call returns.
     */
    private static final TelcapisModuleConfig DEFAULT_INSTANCE = TelcapisModuleConfig.Builder.newInstance().build();

    private final PbStore unknownOptions;

    private TelcapisModuleConfig(final TelcapisModuleConfig.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    /**
     * Each call merges unknownOptions into a new empty builder and returns a fresh store, so
     * toString() rebuilds a store every time it runs.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public TelcapisModuleConfig.Builder newBuilder()
    {
        return TelcapisModuleConfig.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // A cached value of 0 means not yet computed. If the store's hashCode is 5 the result is
        // 31 * 1 + 5 = 36 and is cached; if it is -31 the sum is 0, nothing sticks, and the same
        // value is recomputed on each call.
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

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof TelcapisModuleConfig))
        {
            return false;
        }
        final TelcapisModuleConfig other = (TelcapisModuleConfig) obj;
        // Shortcut used only when both sides have cached a hash: different cached values prove the
        // configs differ without comparing the stores.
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

    @Override
    public String toString()
    {
        return store().toString();
    }

    public enum Stores implements PbStoreField
    {

        /**
         * The bare semicolon ends an empty constant list, so values() is a zero-length array and
         * restore() deletes no sub-stores.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String address)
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

    public enum Values implements PbStoreField
    {;

        private final PbStoreAddress address;

        Values(final String address)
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

    public static final class Builder
    {

        public static TelcapisModuleConfig.Builder newInstance()
        {
            return new Builder();
        }

        public static TelcapisModuleConfig.Builder copyOf(final TelcapisModuleConfig source)
        {
            return new Builder(source);
        }

        /**
         * Copies the incoming store into a builder, deletes every address named in Values and
         * Stores, and keeps what remains as unknown options; with both enums empty the loops do
         * nothing and the whole store is kept.
         */
        public static TelcapisModuleConfig.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final TelcapisModuleConfig.Builder builder = TelcapisModuleConfig.Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final TelcapisModuleConfig.Values field : TelcapisModuleConfig.Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final TelcapisModuleConfig.Stores field : TelcapisModuleConfig.Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder()
        {
        }

        /**
         * Shares the source's store reference; setUnknownOptions swaps the reference rather than
         * editing that store, so changes made through this builder leave the source config as it
         * was.
         */
        private Builder(final TelcapisModuleConfig source)
        {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public TelcapisModuleConfig.Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelcapisModuleConfig build()
        {
            return new TelcapisModuleConfig(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a new config per call, so nothing is cached on the builder and the value
            // follows any later setUnknownOptions call.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof TelcapisModuleConfig.Builder))
            {
                return false;
            }
            final TelcapisModuleConfig.Builder other = (TelcapisModuleConfig.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Cache for hashCode() and the only non-final instance field; it stays 0 until hashCode()
     * first computes a non-zero result.
     */
    private int hash;
}
