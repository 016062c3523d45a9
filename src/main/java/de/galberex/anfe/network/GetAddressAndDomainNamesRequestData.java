/*
 * Wraps the single argument of an address-and-domain-names request, a NetworkStackOptions value,
 * as an immutable object that converts to and from a PbStore. The nested Builder starts from the
 * default NetworkStackOptions, restore replaces it only when the payload carries a nested store
 * under networkStackOptions, and build() freezes the result. A missing key is tolerated, but a
 * nested store that cannot be restored makes restore throw PbRestorationException to the caller.
 * store() always writes the options, even when they are the defaults.
 */
package de.galberex.anfe.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.network.NetworkStackOptions;

public final class GetAddressAndDomainNamesRequestData
{
    //******************************************************************************************************************
    // Static Area
    //******************************************************************************************************************

    private static final GetAddressAndDomainNamesRequestData DEFAULT_INSTANCE =
        new GetAddressAndDomainNamesRequestData(Builder.newInstance());

    public static GetAddressAndDomainNamesRequestData getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Propagates PbRestorationException from the nested options restore; a store without the
     * options key restores to the default options.
     */
    public static GetAddressAndDomainNamesRequestData restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }


    //******************************************************************************************************************
    // Builder
    //******************************************************************************************************************

    public static final class Builder
    {
        // Static Area

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(final GetAddressAndDomainNamesRequestData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> networkStackOptionsStore = store.getStore(Stores.NETWORK_STACK_OPTIONS.getAddress());

            if (networkStackOptionsStore.isPresent())
            {
                // No catch here: a malformed options store aborts the whole restore and the
                // exception reaches the caller, where GetAddressAndDomainNamesRequestHandler
                // answers it with a bad request.
                builder.setNetworkStackOptions(NetworkStackOptions.restore(networkStackOptionsStore.get()));
            }

            return builder;
        }

        // Class

        private NetworkStackOptions networkStackOptions = NetworkStackOptions.getDefaultInstance();

        private Builder()
        {}

        /**
         * Copies the options reference of an existing instance; used by copyOf and therefore by
         * newBuilder.
         */
        private Builder(final GetAddressAndDomainNamesRequestData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.networkStackOptions = source.networkStackOptions;
        }

        public NetworkStackOptions getNetworkStackOptions() { return this.networkStackOptions; }

        public Builder setNetworkStackOptions(final NetworkStackOptions networkStackOptions)
        {
            PbArguments.checkNotNull(networkStackOptions, "networkStackOptions");

            this.networkStackOptions = networkStackOptions;

            return this;
        }

        /**
         * Each call creates a new instance, so the Builder can be changed afterwards without
         * affecting what it already built.
         */
        public GetAddressAndDomainNamesRequestData build() { return new GetAddressAndDomainNamesRequestData(this); }

        public final PbStore store() { return this.build().store(); }

        /**
         * hashCode, equals and toString of the Builder delegate to a freshly built instance, so
         * Builders compare by the value they would build; all of them are final.
         */
        @Override
        public final int hashCode() { return this.build().hashCode(); }

        @Override
        public final boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public final String toString() { return this.build().toString(); }
    }


    //******************************************************************************************************************
    // Class
    //******************************************************************************************************************

    private enum Stores implements PbStoreField
    {
        /**
         * Key of the nested store that Builder.restore reads and store() writes; both sides must
         * use this same address for a round trip.
         */
        NETWORK_STACK_OPTIONS("networkStackOptions");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return this.address; }
    }

    //******************************************************************************************************************

    private final NetworkStackOptions networkStackOptions;

    //******************************************************************************************************************

    private GetAddressAndDomainNamesRequestData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.networkStackOptions = builder.networkStackOptions;
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public NetworkStackOptions getNetworkStackOptions() { return this.networkStackOptions; }

    //******************************************************************************************************************
    // Store Handling
    //******************************************************************************************************************

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written unconditionally, so even the default instance produces a store containing the
        // options.
        storeBuilder.setStore(Stores.NETWORK_STACK_OPTIONS.getAddress(), this.networkStackOptions.store());

        return storeBuilder.build();
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        // Computed on every call with no caching, as 31 * 1 plus the options' hash code, which
        // keeps it consistent with equals below.
        final int prime = 31;

        int result = 1;

        result = prime * result + this.networkStackOptions.hashCode();

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof GetAddressAndDomainNamesRequestData)) return false;

        final GetAddressAndDomainNamesRequestData other = (GetAddressAndDomainNamesRequestData) obj;

        // Equality rests only on the options, matching the single field that hashCode uses.
        if (!this.networkStackOptions.equals(other.networkStackOptions)) return false;

        return true;
    }

    /**
     * Shows the store form, so the text lists the same keys and values that store() writes.
     */
    @Override
    public String toString() { return this.store().toString(); }
}
