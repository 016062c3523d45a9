/*
 * Immutable value holding one boolean flag, available, with a mutable Builder for creating and
 * copying it. store() writes the flag into a PbStore under the single address defined by Values,
 * and restore() reads it back through Builder.restore; a store without that field yields false.
 * Equality compares the flag, hashCode is computed lazily and cached, and toString shows the
 * stored form. The Builder's own hashCode, equals and toString each build a fresh instance and
 * delegate to it.
 */
package de.galberex.anfe.rpc.ucma_ipc_access_data;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * availableResponse(boolean available)
 */
public final class AnynodefeRpcUcmaIpcAccessDataAvailableResponseData
{
    //// constants /////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final AnynodefeRpcUcmaIpcAccessDataAvailableResponseData DEFAULT_INSTANCE =
            new AnynodefeRpcUcmaIpcAccessDataAvailableResponseData(Builder.newInstance());

    //// static methods ////////////////////////////////////////////////////////////////////////////////////////////////

    public static AnynodefeRpcUcmaIpcAccessDataAvailableResponseData getDefaultInstance()
    {
        // Shared instance built from an empty Builder, so its flag is false.
        return DEFAULT_INSTANCE;
    }

    public static AnynodefeRpcUcmaIpcAccessDataAvailableResponseData restore(PbStore store)
    {
        // A missing field is not an error here; the restored instance keeps the Builder's default
        // of false.
        return Builder.restore(store).build();
    }

    //// variables /////////////////////////////////////////////////////////////////////////////////////////////////////

    private final boolean available;

    /**
     * Cached hash where 0 means not yet computed; if the computed value is itself 0 it is
     * recomputed on every call.
     */
    private int hash;

    //// constructors //////////////////////////////////////////////////////////////////////////////////////////////////

    private AnynodefeRpcUcmaIpcAccessDataAvailableResponseData(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.available = builder.available;
    }

    //// methods ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isAvailable()
    {
        return available;
    }

    public PbStore store()
    {
        // Each call builds a new store, and the available value is always written, also when it is
        // false.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.AVAILABLE.getAddress(), available);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode()
    {
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // Multiplier 31 seeded with 1, so with this single field the result is 31 plus the
            // hash of the flag.
            result = prime * result + Booleans.hashCode(available);

            // Threads racing here may each compute and store the hash, but they all write the same
            // value derived from the final field.
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof AnynodefeRpcUcmaIpcAccessDataAvailableResponseData))
            return false;

        AnynodefeRpcUcmaIpcAccessDataAvailableResponseData other =
                (AnynodefeRpcUcmaIpcAccessDataAvailableResponseData) obj;

        // Quick rejection: when both hashes are already cached and differ, the flags must differ,
        // so the field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        {
            if (available != other.available)
                return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text therefore matches the stored form rather than listing fields.
        return store().toString();
    }

    //// nested classes ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class Builder
    {
        private boolean available;

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AnynodefeRpcUcmaIpcAccessDataAvailableResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Optional read: when absent the Builder stays at false, when present the stored value
            // is copied.
            PbOptional<Boolean> available = store.getValueBool(Values.AVAILABLE.getAddress());

            if (available.isPresent())
                builder.setAvailable(available.get());

            return builder;
        }

        private Builder()
        {
        }

        private Builder(AnynodefeRpcUcmaIpcAccessDataAvailableResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.available = source.available;
        }

        public boolean isAvailable()
        {
            return available;
        }

        public Builder setAvailable(boolean available)
        {
            PbArguments.checkNotNull(available, "available");

            this.available = available;

            return this;
        }

        public AnynodefeRpcUcmaIpcAccessDataAvailableResponseData build()
        {
            // Each call creates a new immutable instance; setter calls made afterwards do not
            // affect instances already built.
            return new AnynodefeRpcUcmaIpcAccessDataAvailableResponseData(this);
        }

        public final PbStore store()
        {
            return build().store();
        }

        @Override
        public final int hashCode()
        {
            // Builder hashing and equality reflect the current flag, so they change whenever
            // setAvailable is called.
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString()
        {
            return build().toString();
        }
    }

    /**
     * Helper enum defining value names.
     *
     * @see StoreField
     */
    private enum Values implements PbStoreField
    {
        /**
         * The single field, stored under the address available; store and restore both use this
         * constant, so the names they use always match.
         */
        AVAILABLE("available");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant when the enum is initialized.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
