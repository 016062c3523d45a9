/*
 * Holds the settings of one web application server connector in final fields, each a PbOptional,
 * built through the nested Builder and converted to and from a PbStore. Builder.restore reads each
 * field from its named address and sets only those that come back present. store writes only the
 * present fields, as plain values for scalars and as nested stores for network options, TLS
 * options and request domains. newBuilder copies the field references into a Builder, so a changed
 * copy can be built without touching the original. Equality and hashing cover all nine fields, and
 * the hash is cached after its first computation.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxWebApplicationServerConnector implements PbToStoreConvertible
{
    /**
     * Built from a fresh builder, so every field is empty; one shared instance is handed out by
     * getDefaultInstance.
     */
    private static final AnfeIpcxWebApplicationServerConnector DEFAULT_INSTANCE = new AnfeIpcxWebApplicationServerConnector(Builder.newInstance());

    private final PbOptional<PbIdentifier> id;
    private final PbOptional<AnfeIpcxWebServerConnectorType> httpMode;
    private final PbOptional<String> displayName;
    private final PbOptional<TcpPort> port;
    private final PbOptional<AnfeIpcxWebServerConnectorNetworkOptions> networkOptions;
    private final PbOptional<AnfeIpcxWebServerConnectorTlsOptions> tlsOptions;
    private final PbOptional<Boolean> openPortOnDemand;
    private final PbOptional<TcpPort> httpRedirectorPort;
    private final PbOptional<AnfeIpcxWebApplicationServerRequestDomainFlagSet> requestDomains;

    /**
     * Lazily cached hash. Zero means not yet computed, so a real hash of zero is recomputed on
     * each call; equals only uses the cache when both sides are nonzero.
     */
    private int hash;

    public static AnfeIpcxWebApplicationServerConnector getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; fields missing from the store stay empty.
     */
    public static AnfeIpcxWebApplicationServerConnector restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current references. Builder setters replace references rather than
     * change them, so calling a setter after build does not alter an instance that is already
     * built.
     */
    public AnfeIpcxWebApplicationServerConnector(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.httpMode = builder.httpMode;
        this.displayName = builder.displayName;
        this.port = builder.port;
        this.networkOptions = builder.networkOptions;
        this.tlsOptions = builder.tlsOptions;
        this.openPortOnDemand = builder.openPortOnDemand;
        this.httpRedirectorPort = builder.httpRedirectorPort;
        this.requestDomains = builder.requestDomains;
    }

    /**
     * Unique identifier of the connector.
     */
    public PbOptional<PbIdentifier> getId()
    {
        return id;
    }

    /**
     * Connector protocol http/https
     */
    public PbOptional<AnfeIpcxWebServerConnectorType> getHttpMode()
    {
        return httpMode;
    }

    /**
     * Custom name of the connector.
     */
    public PbOptional<String> getDisplayName()
    {
        return displayName;
    }

    /**
     * Connector port.
     */
    public PbOptional<TcpPort> getPort()
    {
        return port;
    }

    /**
     * options which apply to the communication process on the network layer
     */
    public PbOptional<AnfeIpcxWebServerConnectorNetworkOptions> getNetworkOptions()
    {
        return networkOptions;
    }

    /**
     * options which apply to tls connector configurations
     */
    public PbOptional<AnfeIpcxWebServerConnectorTlsOptions> getTlsOptions()
    {
        return tlsOptions;
    }

    /**
     * when true, port will be dynamically opened, on demand
     */
    public PbOptional<Boolean> getOpenPortOnDemand()
    {
        return openPortOnDemand;
    }

    /**
     * Port of the HTTP redirector.
     */
    public PbOptional<TcpPort> getHttpRedirectorPort()
    {
        return httpRedirectorPort;
    }

    /**
     * FlagSet of domain types which use this connector as source of their request
     */
    public PbOptional<AnfeIpcxWebApplicationServerRequestDomainFlagSet> getRequestDomains()
    {
        return requestDomains;
    }

    /**
     * Each field is written only when present, so an absent field leaves no entry and comes back
     * empty from restore. The options argument is not read here, and the nested objects are
     * written with their no-argument store().
     */
    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (id.isPresent())
        {
            // The id is written as its toString text, and restore reads it back through
            // PbIdentifier.fromString, so the two forms must match for a round trip to keep the
            // id.
            storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
        }
        if (httpMode.isPresent())
        {
            // Written as the enum's toString text; restore parses it back with
            // AnfeIpcxWebServerConnectorType.fromString.
            storeBuilder.setValue(Values.HTTP_MODE.getAddress(), httpMode.get().toString());
        }
        if (displayName.isPresent())
        {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (port.isPresent())
        {
            // Ports are stored as plain ints through intValue and turned back into TcpPort by
            // TcpPort.fromInt on restore.
            storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
        }
        if (networkOptions.isPresent())
        {
            storeBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), networkOptions.get().store());
        }
        if (tlsOptions.isPresent())
        {
            storeBuilder.setStore(Stores.TLS_OPTIONS.getAddress(), tlsOptions.get().store());
        }
        if (openPortOnDemand.isPresent())
        {
            // The Boolean is unboxed by setValueBool; the field holds a value here, because
            // isPresent was checked first.
            storeBuilder.setValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress(), openPortOnDemand.get());
        }
        if (httpRedirectorPort.isPresent())
        {
            storeBuilder.setValueInt(Values.HTTP_REDIRECTOR_PORT.getAddress(), httpRedirectorPort.get().intValue());
        }
        if (requestDomains.isPresent())
        {
            storeBuilder.setStore(Stores.REQUEST_DOMAINS.getAddress(), requestDomains.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Reads the cache first; only a zero value triggers the full computation below.
        int result = hash;
        if (result == 0)
        {
            // Standard 31-based combination in field order: the result starts at 1, becomes 31 +
            // h(id) after the id, then 31 * (31 + h(id)) + h(httpMode), and so on through all nine
            // fields.
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + httpMode.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + networkOptions.hashCode();
            result = prime * result + tlsOptions.hashCode();
            result = prime * result + openPortOnDemand.hashCode();
            result = prime * result + httpRedirectorPort.hashCode();
            result = prime * result + requestDomains.hashCode();

            // Stores the result so later calls and equals can use it; the instance is not
            // otherwise changed.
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
        if (!(obj instanceof AnfeIpcxWebApplicationServerConnector))
        {
            return false;
        }
        final AnfeIpcxWebApplicationServerConnector other = (AnfeIpcxWebApplicationServerConnector) obj;
        // Fast rejection: two already-cached hashes that differ prove the contents differ. When
        // either hash is still zero, the check is skipped and the fields decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        // Fields are compared in declaration order, and the first mismatch returns false; each
        // comparison relies on PbOptional.equals.
        if (!id.equals(other.id))
        {
            return false;
        }
        if (!httpMode.equals(other.httpMode))
        {
            return false;
        }
        if (!displayName.equals(other.displayName))
        {
            return false;
        }
        if (!port.equals(other.port))
        {
            return false;
        }
        if (!networkOptions.equals(other.networkOptions))
        {
            return false;
        }
        if (!tlsOptions.equals(other.tlsOptions))
        {
            return false;
        }
        if (!openPortOnDemand.equals(other.openPortOnDemand))
        {
            return false;
        }
        if (!httpRedirectorPort.equals(other.httpRedirectorPort))
        {
            return false;
        }
        if (!requestDomains.equals(other.requestDomains))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text is that of the PbStore built with the to-string options, so it shows only
        // present fields.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * Mutable counterpart of the connector. Every setter replaces one field reference and returns
     * this, so calls can be chained before build.
     */
    public final static class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxWebApplicationServerConnector source)
        {
            return new Builder(source);
        }

        /**
         * Looks up each field in turn; when a lookup or conversion yields an empty PbOptional, the
         * field keeps the empty default from newInstance.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The stored text for the id is converted back to PbIdentifier; an empty result leaves
            // the id unset.
            final PbOptional<PbIdentifier> id = PbIdentifier.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent())
            {
                builder.setId(id.get());
            }

            final PbOptional<AnfeIpcxWebServerConnectorType> httpMode = AnfeIpcxWebServerConnectorType.fromString(store.getValue(Values.HTTP_MODE.getAddress()));
            if (httpMode.isPresent())
            {
                builder.setHttpMode(httpMode.get());
            }

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent())
            {
                builder.setDisplayName(displayName.get());
            }

            // getValueInt yields a PbOptional that TcpPort.fromInt turns into a port, so a missing
            // entry gives an empty port.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent())
            {
                builder.setPort(port.get());
            }

            final PbOptional<PbStore> networkOptionsStore = store.getStore(Stores.NETWORK_OPTIONS.getAddress());
            if (networkOptionsStore.isPresent())
            {
                // Nested option stores are restored by their own types, so their layout is defined
                // there, not here.
                builder.setNetworkOptions(AnfeIpcxWebServerConnectorNetworkOptions.restore(networkOptionsStore.get()));
            }

            final PbOptional<PbStore> tlsOptionsStore = store.getStore(Stores.TLS_OPTIONS.getAddress());
            if (tlsOptionsStore.isPresent())
            {
                builder.setTlsOptions(AnfeIpcxWebServerConnectorTlsOptions.restore(tlsOptionsStore.get()));
            }

            final PbOptional<Boolean> openPortOnDemand = store.getValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress());
            if (openPortOnDemand.isPresent())
            {
                builder.setOpenPortOnDemand(openPortOnDemand.get());
            }

            final PbOptional<TcpPort> httpRedirectorPort = TcpPort.fromInt(store.getValueInt(Values.HTTP_REDIRECTOR_PORT.getAddress()));
            if (httpRedirectorPort.isPresent())
            {
                builder.setHttpRedirectorPort(httpRedirectorPort.get());
            }

            final PbOptional<PbStore> requestDomainsStore = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
            if (requestDomainsStore.isPresent())
            {
                // The request domain flag set is likewise restored from its own sub-store.
                builder.setRequestDomains(AnfeIpcxWebApplicationServerRequestDomainFlagSet.restore(requestDomainsStore.get()));
            }


            return builder;
        }

        /**
         * Not final, unlike the connector's fields, because the setters reassign them.
         */
        private PbOptional<PbIdentifier> id;
        private PbOptional<AnfeIpcxWebServerConnectorType> httpMode;
        private PbOptional<String> displayName;
        private PbOptional<TcpPort> port;
        private PbOptional<AnfeIpcxWebServerConnectorNetworkOptions> networkOptions;
        private PbOptional<AnfeIpcxWebServerConnectorTlsOptions> tlsOptions;
        private PbOptional<Boolean> openPortOnDemand;
        private PbOptional<TcpPort> httpRedirectorPort;
        private PbOptional<AnfeIpcxWebApplicationServerRequestDomainFlagSet> requestDomains;

        /**
         * Starts with every field empty, which is what getDefaultInstance and restore build on.
         */
        private Builder()
        {
            this.id = PbOptional.empty();
            this.httpMode = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.port = PbOptional.empty();
            this.networkOptions = PbOptional.empty();
            this.tlsOptions = PbOptional.empty();
            this.openPortOnDemand = PbOptional.empty();
            this.httpRedirectorPort = PbOptional.empty();
            this.requestDomains = PbOptional.empty();
        }

        /**
         * Shares the source's references, so building this copy unchanged gives a connector equal
         * to the source.
         */
        private Builder(final AnfeIpcxWebApplicationServerConnector source)
        {
            PbArguments.checkNotNull(source, "source");
            this.id = source.id;
            this.httpMode = source.httpMode;
            this.displayName = source.displayName;
            this.port = source.port;
            this.networkOptions = source.networkOptions;
            this.tlsOptions = source.tlsOptions;
            this.openPortOnDemand = source.openPortOnDemand;
            this.httpRedirectorPort = source.httpRedirectorPort;
            this.requestDomains = source.requestDomains;
        }

        /**
         * @see #getId()
         */
        public PbOptional<PbIdentifier> getId()
        {
            return id;
        }

        /**
         * @see #getId()
         */
        public Builder setId(final PbOptional<PbIdentifier> id)
        {
            // The PbOptional itself must not be null; to clear a field, pass PbOptional.empty()
            // instead.
            PbArguments.checkNotNull(id, "id");
            this.id = id;

            return this;
        }

        /**
         * @see #getId()
         */
        public Builder setId(final PbIdentifier id)
        {
            // Convenience overload that wraps the value with PbOptional.of and goes through the
            // checked setter above. The other plain-value setters follow the same pattern.
            return setId(PbOptional.of(id));
        }

        /**
         * @see #getHttpMode()
         */
        public PbOptional<AnfeIpcxWebServerConnectorType> getHttpMode()
        {
            return httpMode;
        }

        /**
         * @see #getHttpMode()
         */
        public Builder setHttpMode(final PbOptional<AnfeIpcxWebServerConnectorType> httpMode)
        {
            PbArguments.checkNotNull(httpMode, "httpMode");
            this.httpMode = httpMode;

            return this;
        }

        /**
         * @see #getHttpMode()
         */
        public Builder setHttpMode(final AnfeIpcxWebServerConnectorType httpMode)
        {
            return setHttpMode(PbOptional.of(httpMode));
        }

        /**
         * @see #getDisplayName()
         */
        public PbOptional<String> getDisplayName()
        {
            return displayName;
        }

        /**
         * @see #getDisplayName()
         */
        public Builder setDisplayName(final PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;

            return this;
        }

        /**
         * @see #getDisplayName()
         */
        public Builder setDisplayName(final String displayName)
        {
            return setDisplayName(PbOptional.of(displayName));
        }

        /**
         * @see #getPort()
         */
        public PbOptional<TcpPort> getPort()
        {
            return port;
        }

        /**
         * @see #getPort()
         */
        public Builder setPort(final PbOptional<TcpPort> port)
        {
            PbArguments.checkNotNull(port, "port");
            this.port = port;

            return this;
        }

        /**
         * @see #getPort()
         */
        public Builder setPort(final TcpPort port)
        {
            return setPort(PbOptional.of(port));
        }

        /**
         * @see #getNetworkOptions()
         */
        public PbOptional<AnfeIpcxWebServerConnectorNetworkOptions> getNetworkOptions()
        {
            return networkOptions;
        }

        /**
         * @see #getNetworkOptions()
         */
        public Builder setNetworkOptions(final PbOptional<AnfeIpcxWebServerConnectorNetworkOptions> networkOptions)
        {
            PbArguments.checkNotNull(networkOptions, "networkOptions");
            this.networkOptions = networkOptions;

            return this;
        }

        /**
         * @see #getNetworkOptions()
         */
        public Builder setNetworkOptions(final AnfeIpcxWebServerConnectorNetworkOptions networkOptions)
        {
            return setNetworkOptions(PbOptional.of(networkOptions));
        }

        /**
         * @see #getTlsOptions()
         */
        public PbOptional<AnfeIpcxWebServerConnectorTlsOptions> getTlsOptions()
        {
            return tlsOptions;
        }

        /**
         * @see #getTlsOptions()
         */
        public Builder setTlsOptions(final PbOptional<AnfeIpcxWebServerConnectorTlsOptions> tlsOptions)
        {
            PbArguments.checkNotNull(tlsOptions, "tlsOptions");
            this.tlsOptions = tlsOptions;

            return this;
        }

        /**
         * @see #getTlsOptions()
         */
        public Builder setTlsOptions(final AnfeIpcxWebServerConnectorTlsOptions tlsOptions)
        {
            return setTlsOptions(PbOptional.of(tlsOptions));
        }

        /**
         * @see #getOpenPortOnDemand()
         */
        public PbOptional<Boolean> getOpenPortOnDemand()
        {
            return openPortOnDemand;
        }

        /**
         * @see #getOpenPortOnDemand()
         */
        public Builder setOpenPortOnDemand(final PbOptional<Boolean> openPortOnDemand)
        {
            PbArguments.checkNotNull(openPortOnDemand, "openPortOnDemand");
            this.openPortOnDemand = openPortOnDemand;

            return this;
        }

        /**
         * @see #getOpenPortOnDemand()
         */
        public Builder setOpenPortOnDemand(final Boolean openPortOnDemand)
        {
            // Takes the Boolean wrapper type, matching the PbOptional<Boolean> field it fills.
            return setOpenPortOnDemand(PbOptional.of(openPortOnDemand));
        }

        /**
         * @see #getHttpRedirectorPort()
         */
        public PbOptional<TcpPort> getHttpRedirectorPort()
        {
            return httpRedirectorPort;
        }

        /**
         * @see #getHttpRedirectorPort()
         */
        public Builder setHttpRedirectorPort(final PbOptional<TcpPort> httpRedirectorPort)
        {
            PbArguments.checkNotNull(httpRedirectorPort, "httpRedirectorPort");
            this.httpRedirectorPort = httpRedirectorPort;

            return this;
        }

        /**
         * @see #getHttpRedirectorPort()
         */
        public Builder setHttpRedirectorPort(final TcpPort httpRedirectorPort)
        {
            return setHttpRedirectorPort(PbOptional.of(httpRedirectorPort));
        }

        /**
         * @see #getRequestDomains()
         */
        public PbOptional<AnfeIpcxWebApplicationServerRequestDomainFlagSet> getRequestDomains()
        {
            return requestDomains;
        }

        /**
         * @see #getRequestDomains()
         */
        public Builder setRequestDomains(final PbOptional<AnfeIpcxWebApplicationServerRequestDomainFlagSet> requestDomains)
        {
            PbArguments.checkNotNull(requestDomains, "requestDomains");
            this.requestDomains = requestDomains;

            return this;
        }

        /**
         * @see #getRequestDomains()
         */
        public Builder setRequestDomains(final AnfeIpcxWebApplicationServerRequestDomainFlagSet requestDomains)
        {
            return setRequestDomains(PbOptional.of(requestDomains));
        }

        /**
         * Each call creates a new connector from the current state; the builder stays usable
         * afterwards.
         */
        public AnfeIpcxWebApplicationServerConnector build()
        {
            return new AnfeIpcxWebApplicationServerConnector(this);
        }

        public PbStore store(final PbStoreOptions options)
        {
            // Stores a fresh snapshot, so the result reflects the builder's contents at the time
            // of the call.
            return build().store(options);
        }

        @Override
        public int hashCode()
        {
            // Builds a connector on every call, so the value follows the builder's contents and
            // changes after any setter that changes them.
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

            // Two builders are equal exactly when the connectors they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }


    /**
     * Store addresses of the scalar fields. These strings are the keys that store writes and
     * restore reads, so changing one leaves earlier stored data unreadable under the new key.
     */
    private enum Values implements PbStoreField
    {
        ID ("id"),
        HTTP_MODE ("httpMode"),
        DISPLAY_NAME ("displayName"),
        PORT ("port"),
        OPEN_PORT_ON_DEMAND ("openPortOnDemand"),
        HTTP_REDIRECTOR_PORT ("httpRedirectorPort")
        ;

        private final PbStoreAddress address;

        /**
         * The text is null-checked before it is wrapped into a PbStoreAddress once per constant.
         */
        private Values(final String address)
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
     * Store addresses of the fields kept as nested stores rather than plain values.
     */
    private enum Stores implements PbStoreField
    {
        NETWORK_OPTIONS ("networkOptions"),
        TLS_OPTIONS ("tlsOptions"),
        REQUEST_DOMAINS ("requestDomains")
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
            return address;
        }
    }
}
