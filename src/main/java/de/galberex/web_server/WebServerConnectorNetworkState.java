package de.galberex.web_server;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;

/**
 * Network state of an {@link WebServerConnector}.
 */
public final class WebServerConnectorNetworkState
{

    /**
     * Single store key for the address; renaming it makes earlier stores restore with no address.
     */
    private enum Values
        implements PbStoreField
    {

        ADDRESS("address");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Built from an empty builder, so its address is empty and store() yields an empty store.
     */
    private static final WebServerConnectorNetworkState DEFAULT_INSTANCE =
        new WebServerConnectorNetworkState(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return the default instance
     */
    public static WebServerConnectorNetworkState getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new instance from the given {@link PbStore}.
     * 
     * @param store the store
     * 
     * @return a new instance
     *         
     * @throws PbArgumentIsNullException if {@code store} is {@code null}
     */
    public static WebServerConnectorNetworkState restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null; an unknown address is an empty PbOptional, not null.
     */
    private final PbOptional<InAddress> address;

    private WebServerConnectorNetworkState(final Builder builder)
    {
        checkNotNull(builder, "builder");

        address = builder.address;
    }

    /**
     * Returns the IP address.
     * 
     * @return the IP address
     */
    public PbOptional<InAddress> getAddress()
    {
        return address;
    }

    /**
     * Returns a newly created store containing the data.
     * 
     * @return store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty address writes no key, which restore() reads back as empty, so store and
        // restore round-trip.
        if (address.isPresent())
        {
            storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a new builder, initially populated with data from this instance.
     * 
     * @return builder.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash with zero meaning "not computed"; recomputation is deterministic, so an
     * unsynchronized write is harmless.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + address.hashCode();

            hash = result;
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
        if (!(obj instanceof WebServerConnectorNetworkState))
        {
            return false;
        }

        final WebServerConnectorNetworkState other =
            (WebServerConnectorNetworkState) obj;

        // Only rejects early when both hashes are cached and differ; equal hashes still need the
        // address comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }

        if (!address.equals(other.address))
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

    /**
     * Builder of {@link WebServerConnectorNetworkState}.
     */
    public static final class Builder
    {

        /**
         * Returns a new builder that is initially empty.
         * 
         * @return new builder
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new builder that is initially populated with values from
         * the given instance.
         * 
         * @param source the source
         * 
         * @return a new builder
         * 
         * @throws PbArgumentIsNullException if {@code source} is {@code null}
         */
        public static Builder copyOf(
            final WebServerConnectorNetworkState source)
        {
            return new Builder(source);
        }

        /**
         * Restores a new builder from the given {@link PbStore}.
         * 
         * @param store the store
         * @return a new builder
         */
        public static Builder restore(final PbStore store)
        {
            checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<InAddress> address = InAddress.fromString(
                store.getValue(Values.ADDRESS.getAddress()));
            // A missing or unparsable value leaves the address empty as set by the constructor.
            if (address.isPresent())
            {
                builder.setAddress(address);
            }

            return builder;
        }

        private PbOptional<InAddress> address;

        private Builder()
        {
            // Starts empty so a fresh builder equals the default instance.
            address = PbOptional.empty();
        }

        private Builder(final WebServerConnectorNetworkState source)
        {
            checkNotNull(source, "source");

            address = source.address;
        }

        /**
         * Returns the IP address.
         * 
         * @return the IP address
         */
        public PbOptional<InAddress> getAddress()
        {
            return address;
        }

        /**
         * Sets the IP address.
         * 
         * @param address the IP address to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final PbOptional<InAddress> address)
        {
            checkNotNull(address, "address");

            this.address = address;

            return this;
        }

        /**
         * Sets the IP address.
         * 
         * @param address the IP address to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final InAddress address)
        {
            // Wraps a present value; PbOptional.of is relied on for the null rejection the doc
            // comment states.
            return setAddress(PbOptional.of(address));
        }

        /**
         * Sets the IP address.
         * 
         * @param address the IP address to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final String address)
        {
            return setAddress(InAddress.newInstance(address));
        }

        /**
         * Returns a newly created instance. The instance's values are the
         * builder's values.
         * 
         * @return a new instance
         */
        public WebServerConnectorNetworkState build()
        {
            return new WebServerConnectorNetworkState(this);
        }

        /**
         * Returns a newly created store containing the builder's data.
         * 
         * @return store.
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Hash and equality are taken from a freshly built instance, so they track the builder's
         * current address and change whenever it is set.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

}
