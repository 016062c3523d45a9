package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.ValueUnknownException;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;

/**
 * Immutable configuration and status of one web server connector. Instances are only created
 * through the Builder, and every field is non-null, because each Builder setter rejects null and
 * its constructor fills every optional field with a default.
 */
public final class WebServerConnectorState implements PbToStoreConvertible {

    /**
     * Restores through the Builder, so a store without a usable identifier, type or port throws
     * PbRestorationException, while every other missing entry falls back to the Builder's default.
     */
    public static WebServerConnectorState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return WebServerConnectorState.Builder.restore(store, options).build();
    }

    /**
     * Addresses of the scalar entries written by store() and read back by Builder.restore().
     * Renaming an address string changes the stored format, and previously stored data would then
     * restore with defaults or fail.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        COMMENT("comment"),
        TYPE("type"),
        PORT("port"),
        OPEN_PORT_ON_DEMAND("openPortOnDemand"),
        URL("url");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Addresses of the nested sub-stores. The same renaming rule applies as for the scalar
     * addresses.
     */
    private enum Stores implements PbStoreField {
        NETWORK("network"),
        TLS("tls"),
        PORT_STATUS("portStatus"),
        REDIRECTOR("redirector"),
        REQUEST_DOMAINS("requestDomains");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    private final PbIdentifier identifier;
    private final String comment;
    private final WebServerConnectorType type;
    private final WebServerConnectorNetworkState network;
    private final WebServerConnectorTlsState tls;
    private final WebServerConnectorPortStatusOrError portStatus;
    private final TcpPort port;
    private final boolean openPortOnDemand;
    private final PbOptional<Iri> url;
    private final PbOptional<WebServerRedirectConnectorState> redirector;
    private final PbOptional<WebServerRequestDomainSet> requestDomains;

    /**
     * Cached hash code, where 0 means not yet computed. It is not volatile, but a racing thread at
     * worst recomputes the same value, because every field it depends on is final.
     */
    private int hash;

    private WebServerConnectorState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.comment = builder.comment;
        this.type = builder.type;
        this.network = builder.network;
        this.tls = builder.tls;
        this.portStatus = builder.portStatus;
        this.port = builder.port;
        this.openPortOnDemand = builder.openPortOnDemand;
        this.url = builder.url;
        this.redirector = builder.redirector;
        this.requestDomains = builder.requestDomains;
    }

    public PbIdentifier getIdentifier() {
        return this.identifier;
    }

    /**
     * Gets a short line of comment for this connector configuration to identify
     * its purpose or describe its functionality.
     *
     * @return A short line of comment for this connector configuration.
     */
    public String getComment() {
        return this.comment;
    }

    public WebServerConnectorType getType() {
        return this.type;
    }

    public WebServerConnectorNetworkState getNetwork() {
        return this.network;
    }

    public WebServerConnectorTlsState getTls() {
        return this.tls;
    }

    public WebServerConnectorPortStatusOrError getPortStatus() {
        return this.portStatus;
    }

    /**
     * Gets the network port number of the server-side socket to bind the
     * connector to.
     *
     * @return The network port number of the server-side socket.
     */
    public TcpPort getPort() {
        return this.port;
    }

    /**
     * Indicates whether the server-side socket is opened and closed on demand
     * only or permanently. In the case of an open-on-demand socket, the socket
     * is opened with the first client to the connector. Once all clients to the
     * connector are disconnected or a timeout expires, the socket will be
     * closed.
     *
     * @return <code>TRUE</code> if the server-side socket gets opened when the
     * first client to the connector connects, and gets closed when all clients
     * have been disconnected or a timeout occurs, respectively; otherwise
     * (<code>FALSE</code>) the socket gets opened after its configuration is
     * applied to the running configuration of the web server and stays opened
     * til it gets disabled or the server shuts down.
     */
    public boolean isOpenPortOnDemand() {
        return this.openPortOnDemand;
    }

    /**
     * Gets an optional base {@link de.galberex.xzwo.iri.Iri Iri} for the
     * plain/ encrypted channel established to broadcast the referenced file
     * system resource to clients. This {@link de.galberex.xzwo.iri.Iri Iri} is
     * offered to the clients as absolute base reference, the relative or
     * absolute {@link de.galberex.xzwo.iri.IriReference} effectively requested
     * by the clients is used to navigate relative to this
     * {@link de.galberex.xzwo.iri.Iri Iri}.
     *
     * @return An optional base {@link de.galberex.xzwo.iri.Iri Iri} for the
     * plain/ encrypted channel established to broadcast the referenced file
     * system resource to clients; otherwise {@link PbOptional#empty()}.
     */
    public PbOptional<Iri> getUrl() {
        return this.url;
    }

    /**
     * Gets the configuration settings of a redirector connector that offers
     * redirections for unsupported protocols and WebDav methods to clients.
     *
     * @return The configuration settings of a redirector connector.
     */
    public PbOptional<WebServerRedirectConnectorState> getRedirector() {
        return this.redirector;
    }

    public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
        return this.requestDomains;
    }

    /**
     * Network, TLS and port status are always written, since they are never null. The url,
     * redirector and request domains are written only when present, so an empty optional leaves no
     * entry and restores as empty.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);

        storeBuilder.setStore(Stores.NETWORK.getAddress(), this.network.store());
        storeBuilder.setStore(Stores.TLS.getAddress(), this.tls.store(options));
        storeBuilder.setStore(Stores.PORT_STATUS.getAddress(), this.portStatus.store(options));

        // The port is stored as a plain int and read back through TcpPort.fromInt. A value that
        // fromInt rejects makes restore fail as if the port were missing.
        storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.intValue());
        storeBuilder.setValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress(), this.openPortOnDemand);

        if (this.url.isPresent()) {
            storeBuilder.setValue(Values.URL.getAddress(), this.url.get());
        }

        if (this.redirector.isPresent()) {
            storeBuilder.setStore(Stores.REDIRECTOR.getAddress(), this.redirector.get().store(options));
        }

        if (this.requestDomains.isPresent()) {
            storeBuilder.setStore(Stores.REQUEST_DOMAINS.getAddress(), this.requestDomains.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Gets a builder using the current instance's member values as initial
     * values.
     *
     * @return A builder of objects of type {@link WebServerConnectorState}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed and cached in hash. If the combined value happens to be 0, the cache never
     * takes hold and the hash is recomputed on every call, with the same result.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            // Standard 31-multiplier fold over all fields in declaration order. Every field that
            // equals compares must take part here, so hashCode stays consistent with equals.
            final int prime = 31;
            result = 1;

            result = prime * result + this.identifier.hashCode();

            result = prime * result + this.comment.hashCode();

            result = prime * result + this.type.hashCode();

            result = prime * result + this.network.hashCode();

            result = prime * result + this.tls.hashCode();

            result = prime * result + this.portStatus.hashCode();

            result = prime * result + this.port.hashCode();

            result = prime * result + Booleans.hashCode(this.openPortOnDemand);

            result = prime * result + this.url.hashCode();

            result = prime * result + this.redirector.hashCode();

            result = prime * result + this.requestDomains.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof WebServerConnectorState)) {
            return false;
        }
        final WebServerConnectorState other = (WebServerConnectorState) obj;

        // Shortcut that applies only when both hashes are already cached. Two different cached
        // hashes prove the objects are unequal, but a cached value of 0 means unknown and is not
        // compared.
        if ((this.hash != 0) && (other.hash != 0)
                && (this.hash != other.hash)) {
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

        if (!this.portStatus.equals(other.portStatus)) {
            return false;
        }

        if (!this.port.equals(other.port)) {
            return false;
        }

        if (this.openPortOnDemand != other.openPortOnDemand) {
            return false;
        }

        if (!this.url.equals(other.url)) {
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

    /**
     * Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE. The text therefore
     * follows whatever those options include or omit, for example for TLS and port status.
     */
    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder for WebServerConnectorState. Its store, hashCode, equals and toString each
     * build a fresh state first, so two builders are equal exactly when the states they would
     * build are equal.
     */
    public final static class Builder implements PbToStoreConvertible {

        public static Builder newInstance(
                final PbIdentifier identifier,
                final WebServerConnectorType type,
                final TcpPort port) {
            return new Builder(
                    identifier,
                    type,
                    port
            );
        }

        public static Builder copyOf(final WebServerConnectorState source) {
            return new Builder(source);
        }

        /**
         * Identifier, type and port are mandatory: a missing or unparsable value throws
         * PbRestorationException naming that address. Every other entry is optional and keeps the
         * Builder default when it is absent.
         */
        public static Builder restore(
                final PbStore store,
                final PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // fromString takes the optional raw value, so an absent entry and an unparsable entry
            // both end up here as empty and are reported the same way.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(
                    store.getValue(Values.IDENTIFIER.getAddress())
            );
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            final PbOptional<WebServerConnectorType> type = WebServerConnectorType.fromString(
                    store.getValue(Values.TYPE.getAddress())
            );
            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }

            final PbOptional<TcpPort> port = TcpPort.fromInt(
                    store.getValueInt(Values.PORT.getAddress())
            );
            if (!port.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());
            }

            final Builder builder = Builder.newInstance(
                    identifier.get(),
                    type.get(),
                    port.get()
            );

            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            PbOptional<PbStore> network = store.getStore(Stores.NETWORK.getAddress());
            if (network.isPresent()) {
                builder.setNetwork(
                        WebServerConnectorNetworkState.restore(network.get())
                );
            }

            PbOptional<PbStore> tls = store.getStore(Stores.TLS.getAddress());
            if (tls.isPresent()) {
                builder.setTls(
                        WebServerConnectorTlsState.restore(tls.get(), options)
                );
            }

            PbOptional<PbStore> portStatus = store.getStore(Stores.PORT_STATUS.getAddress());
            if (portStatus.isPresent()) {
                builder.setPortStatus(
                        WebServerConnectorPortStatusOrError.restore(portStatus.get(), options)
                );
            }

            PbOptional<Boolean> openPortOnDemand = store.getValueBool(Values.OPEN_PORT_ON_DEMAND.getAddress());
            if (openPortOnDemand.isPresent()) {
                builder.setOpenPortOnDemand(openPortOnDemand.get());
            }

            // Iri.fromString receives the optional raw value directly. An absent or unparsable url
            // leaves the default empty optional in place.
            PbOptional<Iri> url = Iri.fromString(store.getValue(Values.URL.getAddress()));
            if (url.isPresent()) {
                builder.setUrl(url);
            }

            PbOptional<PbStore> redirector = store.getStore(Stores.REDIRECTOR.getAddress());
            if (redirector.isPresent()) {
                builder.setRedirector(
                        WebServerRedirectConnectorState.restore(redirector.get(), options)
                );
            }

            PbOptional<PbStore> requestDomains = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
            if (requestDomains.isPresent()) {
                builder.setRequestDomains(
                        WebServerRequestDomainSet.restore(requestDomains.get())
                );
            }

            return builder;
        }

        private PbIdentifier identifier;
        private String comment;
        private WebServerConnectorType type;
        private WebServerConnectorNetworkState network;
        private WebServerConnectorTlsState tls;
        private WebServerConnectorPortStatusOrError portStatus;
        private TcpPort port;
        private boolean openPortOnDemand;
        private PbOptional<Iri> url;
        private PbOptional<WebServerRedirectConnectorState> redirector;
        private PbOptional<WebServerRequestDomainSet> requestDomains;

        /**
         * Defaults for a fresh builder: an empty comment, the default network and TLS states, a
         * port status holding an unknown-value error, and empty optionals. The three mandatory
         * values are then passed through their setters, which reject null.
         */
        private Builder(
                final PbIdentifier identifier,
                WebServerConnectorType type,
                TcpPort port) {
            this.comment = "";

            this.network = WebServerConnectorNetworkState.getDefaultInstance();
            this.tls = WebServerConnectorTlsState.getDefaultInstance();

            this.portStatus = WebServerConnectorPortStatusOrError.ofError(
                    ValueUnknownException.newInstance()
            );

            this.url = PbOptional.empty();
            this.redirector = PbOptional.empty();
            this.requestDomains = PbOptional.empty();

            this.setIdentifier(identifier);
            this.setType(type);
            this.setPort(port);
        }

        /**
         * Shallow copy of the source's fields. This is enough because the state and its PbOptional
         * fields are never reassigned after construction.
         */
        private Builder(final WebServerConnectorState source) {
            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.comment = source.comment;
            this.type = source.type;
            this.network = source.network;
            this.tls = source.tls;
            this.portStatus = source.portStatus;
            this.port = source.port;
            this.openPortOnDemand = source.openPortOnDemand;
            this.url = source.url;
            this.redirector = source.redirector;
            this.requestDomains = source.requestDomains;
        }

        public PbIdentifier getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(final PbIdentifier identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        /**
         * Gets a short line of comment for this connector configuration to
         * identify its purpose or describe its functionality.
         *
         * @return A short line of comment for this connector configuration.
         */
        public String getComment() {
            return this.comment;
        }

        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        public WebServerConnectorType getType() {
            return this.type;
        }

        public Builder setType(final WebServerConnectorType type) {
            PbArguments.checkNotNull(type, "type");

            this.type = type;

            return this;
        }

        public WebServerConnectorNetworkState getNetwork() {
            return this.network;
        }

        public Builder setNetwork(final WebServerConnectorNetworkState network) {
            PbArguments.checkNotNull(network, "network");

            this.network = network;

            return this;
        }

        public WebServerConnectorTlsState getTls() {
            return this.tls;
        }

        public Builder setTls(final WebServerConnectorTlsState tls) {
            PbArguments.checkNotNull(tls, "tls");

            this.tls = tls;

            return this;
        }

        public WebServerConnectorPortStatusOrError getPortStatus() {
            return this.portStatus;
        }

        public Builder setPortStatus(final WebServerConnectorPortStatusOrError portStatus) {
            PbArguments.checkNotNull(portStatus, "portStatus");

            this.portStatus = portStatus;

            return this;
        }

        /**
         * Gets the network port number of the server-side socket to bind the
         * connector to.
         *
         * @return The network port number of the server-side socket.
         */
        public TcpPort getPort() {
            return this.port;
        }

        /**
         * Sets the network port number of the server-side socket to bind the
         * connector to.
         *
         * @param port The network port number of the server-side socket to set.
         * @return This instance to allow call chaining.
         */
        public Builder setPort(final TcpPort port) {
            PbArguments.checkNotNull(port, "port");

            this.port = port;

            return this;
        }

        /**
         * Sets the network port number of the server-side socket to bind the
         * connector to.
         *
         * @param port The network port number of the server-side socket, as a
         * numeric value to be used creating the {@link TcpPort} instance
         * assigned to this object.
         * @return This instance to allow call chaining.
         */
        public Builder setPort(final int port) {
            // Converts the int with TcpPort.newInstance, so a value that TcpPort refuses is
            // rejected there rather than here.
            return this.setPort(TcpPort.newInstance(port));
        }

        /**
         * Indicates whether the server-side socket is opened and closed on
         * demand only or permanently. In the case of an open-on-demand socket,
         * the socket is opened with the first client to the connector. Once all
         * clients to the connector are disconnected or a timeout expires, the
         * socket will be closed.
         *
         * @return <code>TRUE</code> if the server-side socket gets opened when
         * the first client to the connector connects, and gets closed when all
         * clients have been disconnected or a timeout occurs, respectively;
         * otherwise (<code>FALSE</code>) the socket gets opened after its
         * configuration is applied to the running configuration of the web
         * server and stays opened til it gets disabled or the server shuts
         * down.
         */
        public boolean isOpenPortOnDemand() {
            return this.openPortOnDemand;
        }

        /**
         * Sets a flag value indicating whether the server-side socket is opened
         * and closed on demand only or permanently. In the case of an
         * open-on-demand socket, the socket is opened with the first client to
         * the connector. Once all clients to the connector are disconnected or
         * a timeout expires, the socket will be closed.
         *
         * @param openPortOnDemand The value to set.
         * @return This instance to allow call chaining.
         */
        public Builder setOpenPortOnDemand(final boolean openPortOnDemand) {
            this.openPortOnDemand = openPortOnDemand;

            return this;
        }

        /**
         * Gets an optional base {@link de.galberex.xzwo.iri.Iri Iri} for the
         * plain/ encrypted channel established to broadcast the referenced file
         * system resource to clients. This
         * {@link de.galberex.xzwo.iri.Iri Iri} is offered to the clients as
         * absolute base reference, the relative or absolute
         * {@link de.galberex.xzwo.iri.IriReference} effectively requested by
         * the clients is used to navigate relative to this
         * {@link de.galberex.xzwo.iri.Iri Iri}.
         *
         * @return An optional base {@link de.galberex.xzwo.iri.Iri Iri} for
         * the plain/ encrypted channel established to broadcast the referenced
         * file system resource to clients; otherwise
         * {@link PbOptional#empty()}.
         */
        public PbOptional<Iri> getUrl() {
            return this.url;
        }

        /**
         * Sets an optional base {@link de.galberex.xzwo.iri.Iri Iri} for the
         * plain/ encrypted channel established to broadcast the referenced file
         * system resource to clients. This
         * {@link de.galberex.xzwo.iri.Iri Iri} is offered to the clients as
         * absolute base reference, the relative or absolute
         * {@link de.galberex.xzwo.iri.IriReference} effectively requested by
         * the clients is used to navigate relative to this
         * {@link de.galberex.xzwo.iri.Iri Iri}.
         *
         * @param url An optional base {@link de.galberex.xzwo.iri.Iri Iri} for
         * the plain/ encrypted channel established to broadcast the referenced
         * file system resource to clients.
         * @return This instance to allow call chaining.
         *
         * @see #getUrl()
         */
        public Builder setUrl(final PbOptional<Iri> url) {
            PbArguments.checkNotNull(url, "url");

            this.url = url;

            return this;
        }

        /**
         * Sets an optional base {@link de.galberex.xzwo.iri.Iri Iri} for the
         * plain/ encrypted channel established to broadcast the referenced file
         * system resource to clients. This
         * {@link de.galberex.xzwo.iri.Iri Iri} is offered to the clients as
         * absolute base reference, the relative or absolute
         * {@link de.galberex.xzwo.iri.IriReference} effectively requested by
         * the clients is used to navigate relative to this
         * {@link de.galberex.xzwo.iri.Iri Iri}.
         *
         * @param url The {@link de.galberex.xzwo.iri.Iri Iri} for the
         * plain/ encrypted channel established to broadcast the referenced file
         * system resource to clients to set.
         * @return This instance to allow call chaining.
         *
         * @see #getUrl()
         */
        public Builder setUrl(final Iri url) {
            // Wraps the url in PbOptional.of. Clearing the url requires the overload that takes
            // PbOptional.empty().
            return this.setUrl(PbOptional.of(url));
        }

        /**
         * Gets the configuration settings of a redirector connector that offers
         * redirections for unsupported protocols and WebDav methods to clients.
         *
         * @return The configuration settings of a redirector connector.
         */
        public PbOptional<WebServerRedirectConnectorState> getRedirector() {
            return this.redirector;
        }

        /**
         * Sets the configuration settings of a redirector connector that offers
         * redirections for unsupported protocols and WebDav methods to clients.
         *
         * @return This instance to allow call chaining.
         */
        public Builder setRedirector(final PbOptional<WebServerRedirectConnectorState> redirector) {
            PbArguments.checkNotNull(redirector, "redirector");

            this.redirector = redirector;

            return this;
        }

        /**
         * Sets the configuration settings of a redirector connector that offers
         * redirections for unsupported protocols and WebDav methods to clients.
         *
         * @return This instance to allow call chaining.
         */
        public Builder setRedirector(final WebServerRedirectConnectorState redirector) {
            // Wraps the redirector in PbOptional.of. Removing the redirector requires passing
            // PbOptional.empty() to the other overload.
            return this.setRedirector(PbOptional.of(redirector));
        }

        public PbOptional<WebServerRequestDomainSet> getRequestDomains() {
            return this.requestDomains;
        }

        public Builder setRequestDomains(final PbOptional<WebServerRequestDomainSet> requestDomains) {
            PbArguments.checkNotNull(requestDomains, "requestDomains");

            this.requestDomains = requestDomains;

            return this;
        }

        /**
         * Wraps the domain set in PbOptional.of. Removing it requires passing PbOptional.empty()
         * to the other overload.
         */
        public Builder setRequestDomains(final WebServerRequestDomainSet requestDomains) {
            return this.setRequestDomains(PbOptional.of(requestDomains));
        }

        /**
         * Builds a new state from the current values of this builder.
         *
         * @return A new {@link WebServerConnectorState}.
         */
        public WebServerConnectorState build() {
            return new WebServerConnectorState(this);
        }

        @Override
        public final PbStore store(PbStoreOptions options) {
            return this.build().store(options);
        }

        /**
         * Builds a state on every call, so the result follows the builder's current values. A
         * builder changed while used as a hash key will therefore be lost in that collection.
         */
        @Override
        public final int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof WebServerConnectorState.Builder)) {
                return false;
            }
            WebServerConnectorState.Builder other = (WebServerConnectorState.Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public final String toString() {
            return this.build().toString();
        }

    }

}
