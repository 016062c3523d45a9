package de.galberex.web_server;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;

/**
 * Network options of an {@link WebServerConnector}.
 */
public final class WebServerConnectorNetworkOptions
{

    /**
     * Keys under which each option is written to and read from a PbStore; renaming a key string
     * makes stores written earlier restore as the default.
     */
    private enum Values
        implements PbStoreField
    {

        INTERFACE("interface"), ADDRESS_VERSION("addressVersion"), ADDRESS(
            "address");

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
     * Built from an untouched builder, so every filter is its "any" instance and store() on it
     * yields an empty store.
     */
    private static final WebServerConnectorNetworkOptions DEFAULT_INSTANCE =
        new WebServerConnectorNetworkOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return the default instance
     */
    public static WebServerConnectorNetworkOptions getDefaultInstance()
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
    public static WebServerConnectorNetworkOptions restore(final PbStore store)
    {
        // A store with none of the keys restores to options equal to the default instance.
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts with "any" filters and its setters reject null.
     */
    private final InInterfaceIdentifierFilter intf;

    private final InAddressVersionFilter addressVersion;

    private final InAddressFilter address;

    private WebServerConnectorNetworkOptions(final Builder builder)
    {
        checkNotNull(builder, "builder");

        intf = builder.intf;
        addressVersion = builder.addressVersion;
        address = builder.address;
    }

    /**
     * Returns the interface filter.
     * 
     * @return the interface filter
     */
    public InInterfaceIdentifierFilter getInterface()
    {
        return intf;
    }

    /**
     * Returns the IP address version filter.
     * 
     * @return the IP address version filter
     */
    public InAddressVersionFilter getAddressVersion()
    {
        return addressVersion;
    }

    /**
     * Returns the IP address filter.
     * 
     * @return the IP address filter
     */
    public InAddressFilter getAddress()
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

        // Filters that match anything are left out of the store, so restore() sees a missing key
        // and keeps the builder default; both sides must keep this pairing.
        if (!intf.isAnyInterface())
        {
            storeBuilder.setValue(Values.INTERFACE.getAddress(), intf.get());
        }
        if (!addressVersion.isAnyAddressVersion())
        {
            storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(),
                                  addressVersion.get());
        }
        if (!address.isAnyAddress())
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
     * Caches the hash; zero means "not yet computed", so a state whose real hash is zero
     * recomputes on every call. The race on this field is harmless because every thread computes
     * the same value from final fields.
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
            // Standard 31-multiplier combination over the same three fields that equals()
            // compares, which keeps equal instances hashing alike.
            result = prime * result + intf.hashCode();
            result = prime * result + addressVersion.hashCode();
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
        if (!(obj instanceof WebServerConnectorNetworkOptions))
        {
            return false;
        }

        final WebServerConnectorNetworkOptions other =
            (WebServerConnectorNetworkOptions) obj;

        // Shortcut that only applies when both hashes are already cached; differing hashes prove
        // inequality, while equal hashes still fall through to the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }

        if (!intf.equals(other.intf))
        {
            return false;
        }
        if (!addressVersion.equals(other.addressVersion))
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
        // Text form is the store's text, so any option equal to its "any" filter does not appear.
        return store().toString();
    }

    /**
     * Builder of {@link WebServerConnectorNetworkOptions}.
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
            final WebServerConnectorNetworkOptions source)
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

            final InInterfaceIdentifierFilter intf =
                InInterfaceIdentifierFilter.fromString(
                    store.getValue(Values.INTERFACE.getAddress()));
            // An absent or empty value is expected to parse to the "any" filter; only a narrowing
            // filter is set, otherwise the constructor default stays.
            if (!intf.isAnyInterface())
            {
                builder.setInterface(intf);
            }

            final InAddressVersionFilter addressVersion =
                InAddressVersionFilter.fromString(
                    store.getValue(Values.ADDRESS_VERSION.getAddress()));
            if (!addressVersion.isAnyAddressVersion())
            {
                builder.setAddressVersion(addressVersion);
            }

            final InAddressFilter address = InAddressFilter.fromString(
                store.getValue(Values.ADDRESS.getAddress()));
            if (!address.isAnyAddress())
            {
                builder.setAddress(address);
            }

            return builder;
        }

        private InInterfaceIdentifierFilter intf;

        private InAddressVersionFilter addressVersion;

        private InAddressFilter address;

        /**
         * Every filter starts as "match anything", so a builder with nothing set builds options
         * equal to the default instance.
         */
        private Builder()
        {
            intf = InInterfaceIdentifierFilter.getAnyInterfaceInstance();
            addressVersion =
                InAddressVersionFilter.getAnyVersionInstance();
            address = InAddressFilter.getAnyAddressInstance();
        }

        /**
         * Copies references only; this relies on the filters being safe to share between the
         * instance and the builder.
         */
        private Builder(final WebServerConnectorNetworkOptions source)
        {
            checkNotNull(source, "source");

            intf = source.intf;
            addressVersion = source.addressVersion;
            address = source.address;
        }

        /**
         * Returns the interface filter.
         * 
         * @return the interface filter
         */
        public InInterfaceIdentifierFilter getInterface()
        {
            return intf;
        }

        /**
         * Sets the interface filter.
         * 
         * @param intf the interface filter to set
         * 
         * @return this builder
         *         
         * @throws PbArgumentIsNullException if {@code intf} is {@code null}
         */
        public Builder setInterface(final InInterfaceIdentifierFilter intf)
        {
            checkNotNull(intf, "intf");

            this.intf = intf;

            return this;
        }

        /**
         * Sets the interface filter.
         * 
         * @param intf the interface filter to set
         * 
         * @return this builder
         *         
         * @throws PbArgumentIsNullException if {@code intf} is {@code null}
         */
        public Builder setInterface(final String intf)
        {
            // Routes through the filter overload so its null check and assignment apply; what
            // newInstance does with a null string is up to that factory.
            return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
        }

        /**
         * Returns the IP address version filter.
         * 
         * @return the IP address version filter
         */
        public InAddressVersionFilter getAddressVersion()
        {
            return addressVersion;
        }

        /**
         * Sets the IP address version filter.
         * 
         * @param addressVersion the IP address version filter to set
         * 
         * @return this builder
         *         
         * @throws PbArgumentIsNullException if {@code addressVersion} is
         *         {@code null}
         */
        public Builder setAddressVersion(
            final InAddressVersionFilter addressVersion)
        {
            checkNotNull(addressVersion, "addressVersion");

            this.addressVersion = addressVersion;

            return this;
        }

        /**
         * Sets the IP address version filter.
         * 
         * @param addressVersion the IP address version to set
         *        
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code addressVersion} is
         *         {@code null}
         */
        public Builder setAddressVersion(
            final InAddressVersion addressVersion)
        {
            return setAddressVersion(
                InAddressVersionFilter.newInstance(addressVersion));
        }

        /**
         * Returns the IP address filter.
         * 
         * @return the IP address filter
         */
        public InAddressFilter getAddress()
        {
            return address;
        }

        /**
         * Sets the IP address filter.
         * 
         * @param address the IP address filter to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final InAddressFilter address)
        {
            checkNotNull(address, "address");

            this.address = address;

            return this;
        }

        /**
         * Sets the IP address filter.
         * 
         * @param address the IP address to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final InAddress address)
        {
            return setAddress(InAddressFilter.newInstance(address));
        }

        /**
         * Sets the IP address filter.
         * 
         * @param address the IP address to set
         * 
         * @return this builder
         * 
         * @throws PbArgumentIsNullException if {@code address} is {@code null}
         */
        public Builder setAddress(final String address)
        {
            // Delegates through InAddress and then InAddressFilter, so a string the InAddress
            // parser rejects fails before the builder changes.
            return setAddress(InAddress.newInstance(address));
        }

        /**
         * Returns a newly created instance. The instance's values are the
         * builder's values.
         * 
         * @return a new instance
         */
        public WebServerConnectorNetworkOptions build()
        {
            return new WebServerConnectorNetworkOptions(this);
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
         * Builder equality and hash go through build(), so they compare current values and change
         * as the builder is modified; a builder used as a map key or set element is lost once it
         * is mutated.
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
