package de.galberex.xzwo.misc.odbc_info;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.db.OdbcDriverNameList;

/** Result data object holding ODBC information. */
public class MiscOdbcInfoResult
{
    /**
     * Built from an empty builder, so it holds the empty driver list that a new builder starts
     * with.
     */
    private static final MiscOdbcInfoResult           DEFAULT_INSTANCE = new MiscOdbcInfoResult(
        Builder.newInstance());

    /** Returns the result instance with default values. */
    public static MiscOdbcInfoResult getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a result instance from the given store.
     * 
     * @param store
     *            The source store.
     * @return The result instance with restored values.
     * @throws NullPointerException
     *             If store is null.
     */
    public static MiscOdbcInfoResult restore(final PbStore store)
    {
        // A store without the "odbcDrivers" entry restores to the default instance's values rather
        // than failing.
        return Builder.restore(store).build();
    }

    /**
     * The available ODBC driver names.
     */
    private final OdbcDriverNameList                  odbcDrivers;

    /**
     * @see Object#hashCode()
     */
    private int                                       hash;

    /**
     * @param builder
     *            The builder instance.
     */
    private MiscOdbcInfoResult(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        // The builder has already rejected null, so odbcDrivers is never null here and hashCode
        // and equals can dereference it directly.
        this.odbcDrivers = builder.odbcDrivers;
    }

    /**
     * Returns the available ODBC driver names.
     */
    public OdbcDriverNameList getOdbcDrivers()
    {
        return this.odbcDrivers;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The driver list is always written, even when empty, so restore sees an explicit empty
        // list rather than a missing address.
        storeBuilder.setStore(Stores.ODBC_DRIVERS.getAddress(), this.odbcDrivers.store());
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // A hash of 0 means "not yet computed". If the real hash is 0 it is recomputed on every
        // call, which is harmless because the fields are final.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.odbcDrivers.hashCode();
            // The cache is written without synchronization. A race only makes two threads compute
            // the same value.
            this.hash = result;
        }

        return result;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof MiscOdbcInfoResult == false)
        {
            return false;
        }
        final MiscOdbcInfoResult other = (MiscOdbcInfoResult) obj;

        // Compares cached hashes only when both are already computed, so equal objects are never
        // rejected by a stale zero.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if (this.odbcDrivers.equals(other.odbcDrivers) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Reuses the store form, so the text always matches what store() would persist.
        return store().toString();
    }

    /** Builder for {@link MiscOdbcInfoResult}s. */
    public static final class Builder
    {
        /** Creates a new builder. */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a builder as a copy of the given source.
         * 
         * @param source
         *            The source instance.
         * @return A new builder with copied values.
         * @throws NullPointerException
         *             If source is null.
         */
        public static Builder copyOf(final MiscOdbcInfoResult source)
        {
            return new Builder(source);
        }

        /**
         * Creates a new builder with values extracted from the given store.
         * 
         * @param store
         *            The source store.
         * @return The new builder instance with restored values.
         * @throws NullPointerException
         *             If store is null.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> odbcDrivers = store.getStore(Stores.ODBC_DRIVERS.getAddress());
            if (odbcDrivers.isPresent())
            {
                // Only overrides the builder's empty-list default when the address is present. A
                // missing entry is not an error.
                builder.setOdbcDrivers(OdbcDriverNameList.restore(odbcDrivers.get()));
            }

            return builder;
        }

        /**
         * The available ODBC driver names.
         */
        private OdbcDriverNameList odbcDrivers = OdbcDriverNameList.getEmptyInstance();

        /** Use {@link #newInstance()}. */
        private Builder()
        {
        }

        /**
         * @param source
         *            The source instance.
         * @throws NullPointerException
         *             If source is null.
         */
        private Builder(final MiscOdbcInfoResult source)
        {
            PbArguments.checkNotNull(source, "source");

            // Shares the list reference rather than copying it. This relies on the list being
            // immutable.
            this.odbcDrivers = source.odbcDrivers;
        }

        /**
         * Returns the available ODBC driver names.
         */
        public OdbcDriverNameList getOdbcDrivers()
        {
            return this.odbcDrivers;
        }

        /**
         * Sets the available ODBC driver names.
         * 
         * @throws NullPointerException
         *             If odbcDrivers is null.
         */
        public Builder setOdbcDrivers(final OdbcDriverNameList odbcDrivers)
        {
            PbArguments.checkNotNull(odbcDrivers, "odbcDrivers");

            this.odbcDrivers = odbcDrivers;
            return this;
        }

        /** Creates a new result instance with this builder's values. */
        public MiscOdbcInfoResult build()
        {
            return new MiscOdbcInfoResult(this);
        }

        public PbStore store()
        {
            // Each call builds a fresh instance. Builder hashCode, equals and toString below do
            // the same, so they follow the builder's current state.
            return build().store();
        }

        /**
         * @see Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Builder == false)
            {
                return false;
            }
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        /**
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /** Store parameters for {@link MiscOdbcInfoResult}. */
    private enum Stores implements PbStoreField
    {
        /**
         * The available ODBC driver names.
         */
        ODBC_DRIVERS("odbcDrivers");

        /** Creates the field with the given address. */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address string is the persisted key. Renaming it breaks restoring stores written
            // earlier.
            this.address = PbStoreAddress.newInstance(address);
        }

        /** The field address. */
        private final PbStoreAddress address;

        /** @see PbStoreField#getAddress() */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
