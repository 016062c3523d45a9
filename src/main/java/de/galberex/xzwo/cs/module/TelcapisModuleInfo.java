/*
 * Carries module information whose sole content is a PbStore of unrecognised options, so a store
 * passed to restore() comes back out of store() with the same entries. The nested Builder is the
 * only way to create instances: empty, copied from an existing info via newBuilder(), or restored
 * from a store. Restore removes the addresses listed in the Values and Stores enums, which declare
 * no constants, so the full store is retained. hashCode() and equals() look at unknownOptions
 * only, and the hash is cached after it is first computed.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelcapisModuleInfo
{

    public static TelcapisModuleInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TelcapisModuleInfo restore(final PbStore store)
    {
        return TelcapisModuleInfo.Builder.restore(store).build();
    }

    /**
     * Created during class initialization from an empty builder, so it holds
     * PbStore.getEmptyInstance() and every getDefaultInstance() call returns this same object.
     */
    private static final TelcapisModuleInfo DEFAULT_INSTANCE = TelcapisModuleInfo.Builder.newInstance().build();

    private final PbStore unknownOptions;

    private TelcapisModuleInfo(final TelcapisModuleInfo.Builder builder)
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
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merging into a fresh builder gives each call its own new store; toString() goes through
        // here, so printing also rebuilds that store.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public TelcapisModuleInfo.Builder newBuilder()
    {
        return TelcapisModuleInfo.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Worked case: a store hashCode of 10 gives 31 + 10 = 41, which is cached. Zero doubles as
        // the not-computed marker, so a store hashCode of -31 yields 0 and is recomputed on each
        // call.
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
        if (!(obj instanceof TelcapisModuleInfo))
        {
            return false;
        }
        final TelcapisModuleInfo other = (TelcapisModuleInfo) obj;
        // A mismatch ends the comparison early only when both objects already cached a hash; in
        // every other case the stores themselves are compared.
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
         * The lone semicolon closes an empty constant list, so the delStore loop in restore() has
         * nothing to iterate.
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

        public static TelcapisModuleInfo.Builder newInstance()
        {
            return new Builder();
        }

        public static TelcapisModuleInfo.Builder copyOf(final TelcapisModuleInfo source)
        {
            return new Builder(source);
        }

        /**
         * Each address from Values is deleted as a value and each from Stores as a sub-store;
         * since neither enum has constants, both loops run zero times and every entry becomes an
         * unknown option.
         */
        public static TelcapisModuleInfo.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final TelcapisModuleInfo.Builder builder = TelcapisModuleInfo.Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final TelcapisModuleInfo.Values field : TelcapisModuleInfo.Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final TelcapisModuleInfo.Stores field : TelcapisModuleInfo.Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Defaults to the shared empty store, so newInstance().build() is equal to the default
         * instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder()
        {
        }

        private Builder(final TelcapisModuleInfo source)
        {
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public TelcapisModuleInfo.Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelcapisModuleInfo build()
        {
            return new TelcapisModuleInfo(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Each call builds a fresh info, so no hash is kept on the builder and the result
            // tracks the current unknownOptions.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof TelcapisModuleInfo.Builder))
            {
                return false;
            }
            final TelcapisModuleInfo.Builder other = (TelcapisModuleInfo.Builder) obj;
            // Two builders count as equal when the infos they would build are equal, that is, when
            // their unknown options are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Written only by hashCode(); stays 0 until a non-zero hash is first computed.
     */
    private int hash;
}
