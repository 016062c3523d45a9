package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable description of one web server connector. Every field is non-null once built, which
 * hashCode and equals rely on since they dereference all fields without checks. Instances are
 * created only through Builder, so the null checks in the Builder setters are the only guard on
 * these fields.
 */
public final class WebServerConnectorOptions implements PbToStoreConvertible
{
    /**
     * The default port of a {@link WebServerConnectorType#HTTP} connector.
     */
    private static final TcpPort HTTP_PORT_DEFAULT = TcpPort.newInstance(80);

    /**
     * The default port of a {@link WebServerConnectorType#HTTPS} connector.
     */
    private static final TcpPort HTTPS_PORT_DEFAULT = TcpPort.newInstance(443);

    private final PbIdentifier identifier;

    private final String comment;

    private final WebServerConnectorType type;

    private final WebServerConnectorNetworkOptions network;

    private final WebServerConnectorTlsOptions tls;

    /**
     * Keeps the difference between an explicitly chosen port and the type-dependent default, so an
     * explicit 80 on an HTTP connector still differs from a default port in equals and is still
     * written by store.
     */
    private final PbDefaultable<TcpPort> port;

    private final boolean openPortOnDemand;

    private final PbOptional<WebServerRedirectConnectorOptions> redirector;

    private final PbOptional<WebServerRequestDomainSet> requestDomains;

    /**
     * @see #hashCode()
     * @see #equals(Object)
     */
    private int hash;

    /**
     * Restores {@link WebServerConnectorOptions} from the given {@code store}.
     * <p/>
     * This operation is the reverse of {@link #store(PbStoreOptions)}.
     * 
     * @param store
     *            the {@link PbStore}
     * @param options
     *            the {@link PbRestoreOptions}
     * @return the restored {@link WebServerConnectorOptions}.
     * @throws PbRestorationException
     *             see {@link Builder#restore(PbStore, PbRestoreOptions)}.
     */
    public static WebServerConnectorOptions restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException
    {
        // Identifier and type are mandatory in the store; every other field falls back to the
        // Builder default when absent, so a minimal store restores to a valid instance.
        return Builder.restore(store, options).build();
    }

    /**
     * Returns the default port according to the given {@code type}.
     * <p/>
     * Note: This is the port that would automatically been used if the field
     * {@code PORT} is kept default.
     * 
     * @param type
     *            the {@link WebServerConnectorType}.
     * @return the default {@link TcpPort}.
     */
    public static TcpPort getPortDefault(final WebServerConnectorType type)
    {
        // Throws on null rather than returning a fallback, since no default port exists without a
        // type.
        PbArguments.checkNotNull(type, "type");

        switch (type) {
        case HTTP:
            return HTTP_PORT_DEFAULT;

        case HTTPS:
            return HTTPS_PORT_DEFAULT;

        default:
            // Reached only if a constant is added to WebServerConnectorType without a port here;
            // that also breaks store for a connector of that type whose port is kept default.
            throw new UnimplementedEnumError(type);
        }
    }

    /**
     * Private since in need of a {@link Builder}.
     */
    private WebServerConnectorOptions(final Builder builder)
    {
        // Fields are copied one by one, so later changes to the same Builder do not affect this
        // instance.
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.comment = builder.comment;
        this.type = builder.type;
        this.network = builder.network;
        this.tls = builder.tls;
        this.port = builder.port;
        this.openPortOnDemand = builder.openPortOnDemand;
        this.redirector = builder.redirector;
        this.requestDomains = builder.requestDomains;
    }

    /**
     * Returns the {@link PbIdentifier}.
     * 
     * @return the identifier.
     */
    public PbIdentifier getIdentifier()
    {
        return this.identifier;
    }

    /**
     * Returns the comment.
     * 
     * @return the comment.
     */
    public String getComment()
    {
        return this.comment;
    }

    /**
     * Returns the {@link WebServerConnectorType}.
     * 
     * @return the type.
     */
    public WebServerConnectorType getType()
    {
        return this.type;
    }

    /**
     * Returns the {@link WebServerConnectorNetworkOptions}.
     * 
     * @return the network options.
     */
    public WebServerConnectorNetworkOptions getNetwork()
    {
        return this.network;
    }

    /**
     * Returns the {@link WebServerConnectorTlsOptions}.
     * 
     * @return the tls options.
     */
    public WebServerConnectorTlsOptions getTls()
    {
        return this.tls;
    }

    /**
     * Returns the {@link PbDefaultable} {@link TcpPort}.
     * <p/>
     * If the port is kept default, {@link #getPortDefault(WebServerConnectorType)}
     * applies.
     * 
     * @return the {@link PbDefaultable} port.
     */
    public PbDefaultable<TcpPort> getPort()
    {
        return this.port;
    }

    /**
     * Returns the open-port-on-demand mode.
     * 
     * @return the open-port-on-demand mode.
     */
    public boolean isOpenPortOnDemand()
    {
        return this.openPortOnDemand;
    }

    /**
     * Returns the redirector.
     * 
     * @return the redirector.
     */
    public PbOptional<WebServerRedirectConnectorOptions> getRedirector()
    {
        return this.redirector;
    }

    /**
     * Returns the request domains.
     * 
     * @return the request domains.
     */
    public PbOptional<WebServerRequestDomainSet> getRequestDomains()
    {
        return this.requestDomains;
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        // The same options are handed to the nested TLS and redirector stores so defaults and
        // formatting stay consistent through the whole tree.
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Identifier, comment, type, network and TLS are always written, so restore finds the two
        // required addresses in anything written here.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
        storeBuilder.setStore(Stores.NETWORK.getAddress(), this.network.store());
        storeBuilder.setStore(Stores.TLS.getAddress(), this.tls.store(options));

        // A default port is omitted unless defaults are requested. When it is written it is
        // resolved against the type, so an HTTPS connector with a default port stores 443, and
        // restoring that store yields an explicit port that no longer equals the default.
        if (!this.port.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValueInt(
                    Values.PORT.getAddress(),
                    this.port.orDefault(WebServerConnectorOptions.getPortDefault(this.type)).intValue());
        }

        // Written unconditionally, even when false, unlike the optional port.
        storeBuilder.setValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress(), this.openPortOnDemand);

        // Absent optionals leave no address at all, which restore maps back to empty.
        if (this.redirector.isPresent()) {
            storeBuilder.setStore(
                    Stores.REDIRECTOR.getAddress(),
                    this.redirector.get().store(options));
        }

        if (this.requestDomains.isPresent()) {
            storeBuilder.setStore(
                    Stores.REQUEST_DOMAINS.getAddress(),
                    this.requestDomains.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new {@link Builder} from {@code this}.
     * <p/>
     * This operation is indeed a simple copy.
     * 
     * @return the new {@link Builder}.
     */
    public WebServerConnectorOptions.Builder newBuilder()
    {
        return WebServerConnectorOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Cached lazily. A computed hash of 0 is indistinguishable from "not yet computed" and is
        // just recomputed each time; the race on this field is harmless because every thread
        // computes the same value from final fields.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Uses the 31-multiplier scheme: with one field, result is 31 + field hash; each
            // further field multiplies the running value by 31 before adding. int overflow wraps
            // silently and is fine for a hash.
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.type.hashCode();
            result = prime * result + this.network.hashCode();
            result = prime * result + this.tls.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + Booleans.hashCode(this.openPortOnDemand);
            result = prime * result + this.redirector.hashCode();
            result = prime * result + this.requestDomains.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebServerConnectorOptions)) {
            return false;
        }
        final WebServerConnectorOptions other = (WebServerConnectorOptions) obj;
        // Shortcut only when both hashes are already cached; unequal cached hashes prove
        // inequality, equal ones prove nothing, so the field comparison still follows.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.network.equals(other.network)) {
            return false;
        }
        if (!this.tls.equals(other.tls)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        if (this.openPortOnDemand != other.openPortOnDemand) {
            return false;
        }
        if (!this.redirector.equals(other.redirector)) {
            return false;
        }
        if (!this.requestDomains.equals(other.requestDomains)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store rendered with the to-string options, so it changes whenever
        // the stored layout changes.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A {@link Builder} for {@link WebServerConnectorOptions}.
     */
    public static final class Builder implements PbToStoreConvertible
    {
        /**
         * See {@link WebServerConnectorOptions#identifier}.
         */
        private PbIdentifier identifier;

        /**
         * See {@link WebServerConnectorOptions#comment}.
         */
        private String comment = "";

        /**
         * See {@link WebServerConnectorOptions#type}.
         */
        private WebServerConnectorType type;

        /**
         * See {@link WebServerConnectorOptions#network}.
         */
        private WebServerConnectorNetworkOptions network = WebServerConnectorNetworkOptions.getDefaultInstance();

        /**
         * See {@link WebServerConnectorOptions#tls}.
         */
        private WebServerConnectorTlsOptions tls = WebServerConnectorTlsOptions.getDefaultInstance();

        /**
         * See {@link WebServerConnectorOptions#port}.
         */
        private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();

        /**
         * See {@link WebServerConnectorOptions#openPortOnDemand}.
         */
        private boolean openPortOnDemand;

        /**
         * See {@link WebServerConnectorOptions#redirector}.
         */
        private PbOptional<WebServerRedirectConnectorOptions> redirector = PbOptional.empty();

        /**
         * See {@link WebServerConnectorOptions#requestDomains}.
         */
        private PbOptional<WebServerRequestDomainSet> requestDomains = PbOptional.empty();

        /**
         * Returns a new {@link Builder} filled with default values.
         * <ul>
         * <li>The values {@link #identifier} and {@link #type} are initialized
         * with the given parameters.</li>
         * </ul>
         * 
         * @param identifier
         *            the {@link PbIdentifier}.
         * @param type
         *            the {@link WebServerConnectorType}.
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptions.Builder newInstance(
                final PbIdentifier identifier,
                final WebServerConnectorType type)
        {
            // Identifier and type have no defaults and must be given up front; the private
            // constructor routes them through the null-checking setters.
            return new Builder(identifier, type);
        }

        /**
         * Returns a new {@link Builder} filled with the values of the given
         * {@code source}.
         * 
         * @param source
         *            the source {@link WebServerConnectorOptions}.
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptions.Builder copyOf(final WebServerConnectorOptions source)
        {
            return new Builder(source);
        }

        /**
         * Returns a new {@link Builder} restored from the given
         * {@code store}.
         * <ul>
         * <li>Identifier and type are required.</li>
         * <li>All other fields are restored only if present, otherwise they
         * keep their defaults.</li>
         * </ul>
         * 
         * @param store
         *            the {@link PbStore}.
         * @param options
         *            the {@link PbRestoreOptions}.
         * @return the new {@link Builder}.
         * @throws PbRestorationException
         *             if the identifier or the type is missing, or a nested
         *             restoration fails.
         */
        public static WebServerConnectorOptions.Builder restore(final PbStore store, final PbRestoreOptions options)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // A missing or unparseable identifier both end up as an empty optional and are
            // reported as a missing address.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER
                    .getAddress()));
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            final PbOptional<WebServerConnectorType> type = WebServerConnectorType.fromString(store
                    .getValue(Values.TYPE.getAddress()));
            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }

            // Built from the required values first, so every optional field below keeps the
            // Builder default when its address is absent.
            final Builder builder = Builder.newInstance(identifier.get(), type.get());

            /* Comment. */
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            /* Network. */
            final PbOptional<PbStore> networkStore = store.getStore(Stores.NETWORK.getAddress());
            if (networkStore.isPresent()) {
                builder.setNetwork(WebServerConnectorNetworkOptions.restore(networkStore.get()));
            }

            /* Tls. */
            final PbOptional<PbStore> tlsStore = store.getStore(Stores.TLS.getAddress());
            if (tlsStore.isPresent()) {
                builder.setTls(WebServerConnectorTlsOptions.restore(tlsStore.get(), options));
            }

            /* Port. */
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port.get());
            }

            /* OpenPortOnDemand. */
            final PbOptional<Boolean> openPortOnDemand = store
                    .getValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress());
            if (openPortOnDemand.isPresent()) {
                builder.setOpenPortOnDemand(openPortOnDemand.get());
            }

            /* Redirector. */
            final PbOptional<PbStore> redirectorStore = store.getStore(Stores.REDIRECTOR.getAddress());
            if (redirectorStore.isPresent()) {
                builder.setRedirector(WebServerRedirectConnectorOptions.restore(redirectorStore.get(), options));
            }

            /* RequestDomains. */
            final PbOptional<PbStore> requestDomainsStore = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
            if (requestDomainsStore.isPresent()) {
                builder.setRequestDomains(WebServerRequestDomainSet.restore(requestDomainsStore.get()));
            }

            return builder;
        }

        /**
         * Private since in need of {@link #newInstance(PbIdentifier, WebServerConnectorType)}.
         */
        private Builder(final PbIdentifier identifier, final WebServerConnectorType type)
        {
            // Going through the setters applies their null checks, so a null identifier or type
            // fails here.
            this.setIdentifier(identifier);
            this.setType(type);
        }

        /**
         * Private since in need of {@link #copyOf(WebServerConnectorOptions)}.
         */
        private Builder(final WebServerConnectorOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // A shallow copy: the nested option objects are shared with source, not duplicated.
            this.identifier = source.identifier;
            this.comment = source.comment;
            this.type = source.type;
            this.network = source.network;
            this.tls = source.tls;
            this.port = source.port;
            this.openPortOnDemand = source.openPortOnDemand;
            this.redirector = source.redirector;
            this.requestDomains = source.requestDomains;
        }

        /**
         * Returns the {@link PbIdentifier}.
         * 
         * @return the identifier.
         */
        public PbIdentifier getIdentifier()
        {
            return this.identifier;
        }

        /**
         * Updates the {@link #identifier}.
         * 
         * @param identifier
         *            the new identifier.
         * @return {@code this}.
         */
        public Builder setIdentifier(final PbIdentifier identifier)
        {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        /**
         * Returns the comment.
         * 
         * @return the comment.
         */
        public String getComment()
        {
            return this.comment;
        }

        /**
         * Updates the {@link #comment}.
         * 
         * @param comment
         *            the new comment.
         * @return {@code this}.
         */
        public Builder setComment(final String comment)
        {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;
            return this;
        }

        /**
         * Returns the {@link WebServerConnectorType}.
         * 
         * @return the type.
         */
        public WebServerConnectorType getType()
        {
            return this.type;
        }

        /**
         * Updates the {@link #type}.
         * 
         * @param type
         *            the new type.
         * @return {@code this}.
         */
        public Builder setType(final WebServerConnectorType type)
        {
            PbArguments.checkNotNull(type, "type");

            this.type = type;
            return this;
        }

        /**
         * Returns the {@link WebServerConnectorNetworkOptions}.
         * 
         * @return the network options.
         */
        public WebServerConnectorNetworkOptions getNetwork()
        {
            return this.network;
        }

        /**
         * Updates the {@link #network} options.
         * 
         * @param network
         *            the new options.
         * @return {@code this}.
         */
        public Builder setNetwork(final WebServerConnectorNetworkOptions network)
        {
            PbArguments.checkNotNull(network, "network");

            this.network = network;
            return this;
        }

        /**
         * Returns the {@link WebServerConnectorTlsOptions}.
         * 
         * @return the tls options.
         */
        public WebServerConnectorTlsOptions getTls()
        {
            return this.tls;
        }

        /**
         * Updates the {@link #tls} options.
         * 
         * @param tls
         *            the new options.
         * @return {@code this}.
         */
        public Builder setTls(final WebServerConnectorTlsOptions tls)
        {
            PbArguments.checkNotNull(tls, "tls");

            this.tls = tls;
            return this;
        }

        /**
         * Returns the {@link PbDefaultable} {@link TcpPort}.
         * 
         * @return the {@link PbDefaultable} port.
         */
        public PbDefaultable<TcpPort> getPort()
        {
            return this.port;
        }

        /**
         * Updates the {@link #port}.
         * 
         * @param port
         *            the new port.
         * @return {@code this}.
         */
        public Builder setPort(final PbDefaultable<TcpPort> port)
        {
            // Accepts a default PbDefaultable, the only way to reset an explicit port back to the
            // type default.
            PbArguments.checkNotNull(port, "port");

            this.port = port;
            return this;
        }

        /**
         * Updates the {@link #port} to the given {@link TcpPort}.
         * 
         * @param port
         *            the new port.
         * @return {@code this}.
         */
        public Builder setPort(final TcpPort port)
        {
            return this.setPort(PbDefaultable.of(port));
        }

        /**
         * Updates the {@link #port} to the given port number.
         * 
         * @param port
         *            the new port number.
         * @return {@code this}.
         */
        public Builder setPort(final int port)
        {
            // Port range checks, if any, happen in TcpPort.newInstance.
            return this.setPort(TcpPort.newInstance(port));
        }

        /**
         * Returns the open-port-on-demand mode.
         * 
         * @return the open-port-on-demand mode.
         */
        public boolean isOpenPortOnDemand()
        {
            return this.openPortOnDemand;
        }

        /**
         * Updates the open-port-on-demand mode.
         * 
         * @param openPortOnDemand
         *            the new open-port-on-demand mode.
         * @return {@code this}.
         */
        public Builder setOpenPortOnDemand(final boolean openPortOnDemand)
        {
            this.openPortOnDemand = openPortOnDemand;
            return this;
        }

        /**
         * Returns the redirector.
         * 
         * @return the redirector.
         */
        public PbOptional<WebServerRedirectConnectorOptions> getRedirector()
        {
            return this.redirector;
        }

        /**
         * Updates the redirector.
         * 
         * @param redirector
         *            the new redirector.
         * @return {@code this}.
         */
        public Builder setRedirector(final PbOptional<WebServerRedirectConnectorOptions> redirector)
        {
            PbArguments.checkNotNull(redirector, "redirector");

            this.redirector = redirector;
            return this;
        }

        /**
         * Updates the redirector.
         * 
         * @param redirector
         *            the new redirector.
         * @return {@code this}.
         */
        public Builder setRedirector(final WebServerRedirectConnectorOptions redirector)
        {
            // The result is always present; use the PbOptional overload to clear the redirector.
            return this.setRedirector(PbOptional.of(redirector));
        }

        /**
         * Returns the request domains.
         * 
         * @return the request domains.
         */
        public PbOptional<WebServerRequestDomainSet> getRequestDomains()
        {
            return this.requestDomains;
        }

        /**
         * Updates the request domains.
         * 
         * @param requestDomains
         *            the new request domains.
         * @return {@code this}.
         */
        public Builder setRequestDomains(final PbOptional<WebServerRequestDomainSet> requestDomains)
        {
            PbArguments.checkNotNull(requestDomains, "requestDomains");

            this.requestDomains = requestDomains;
            return this;
        }

        /**
         * Updates the request domains.
         * 
         * @param requestDomains
         *            the new request domains.
         * @return {@code this}.
         */
        public Builder setRequestDomains(final WebServerRequestDomainSet requestDomains)
        {
            // The result is always present; use the PbOptional overload to clear the request
            // domains.
            return this.setRequestDomains(PbOptional.of(requestDomains));
        }

        /**
         * Builds {@link WebServerConnectorOptions} from {@code this}.
         * 
         * @return the new {@link WebServerConnectorOptions}.
         */
        public WebServerConnectorOptions build()
        {
            return new WebServerConnectorOptions(this);
        }

        @Override
        public final PbStore store(final PbStoreOptions options)
        {
            // The Builder delegates storing, hashing, equality and text to a freshly built
            // instance, so two Builders with the same field values are equal. Each call builds a
            // new object, and the hash follows later setter calls, so a Builder held in a
            // hash-based collection must not be changed.
            return this.build().store(options);
        }

        @Override
        public final int hashCode()
        {
            return this.build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Equality is by built value, not identity, so a Builder never equals a
            // WebServerConnectorOptions even with identical fields.
            return this.build().equals(other.build());
        }

        @Override
        public final String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Store values.
     */
    private static enum Values implements PbStoreField
    {
        /**
         * See {@link WebServerConnectorOptions#identifier}.
         */
        IDENTIFIER("identifier"),

        /**
         * See {@link WebServerConnectorOptions#comment}.
         */
        COMMENT("comment"),

        /**
         * See {@link WebServerConnectorOptions#type}.
         */
        TYPE("type"),

        /**
         * See {@link WebServerConnectorOptions#port}.
         */
        PORT("port"),

        /**
         * See {@link WebServerConnectorOptions#openPortOnDemand}.
         */
        OPEN_PORT_ON_DEMAND("openPortOnDemand");

        /**
         * See {@link #getAddress()}.
         */
        private final PbStoreAddress address;

        /**
         * @param address
         *            see {@link #getAddress()}.
         */
        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once when the enum loads and then shared.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Store stores.
     */
    private static enum Stores implements PbStoreField
    {
        /**
         * See {@link WebServerConnectorOptions#network}.
         */
        NETWORK("network"),

        /**
         * See {@link WebServerConnectorOptions#tls}.
         */
        TLS("tls"),

        /**
         * See {@link WebServerConnectorOptions#redirector}.
         */
        REDIRECTOR("redirector"),

        /**
         * See {@link WebServerConnectorOptions#requestDomains}.
         */
        REQUEST_DOMAINS("requestDomains");

        /**
         * See {@link #getAddress()}.
         */
        private final PbStoreAddress address;

        /**
         * @param address
         *            see {@link #getAddress()}.
         */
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
}
