/*
 * Holds those options as an immutable value built through the nested Builder, which starts from an
 * id, from a copy or from a PbStore. store writes each field under the addresses in Values and
 * Stores, and Builder.restore reads them back, keeping the builder default for whatever is missing
 * and accepting a host or port that did not parse. A restored value can therefore be incomplete;
 * toOptions is where a missing host, or credentials or proxy settings that do not convert, are
 * rejected with a PbConversionException. fromOptions and toOptions map between this form and the
 * channel options, turning a default port into an empty one and back. The hash code is cached and
 * used by equals to reject early.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainTlsProtocol;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.usr.UsrCredentials;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Options of one session to an ANMGR as the web front end edits them: the id of the endpoint and
 * the settings of its websocket channel. The credentials and the proxy server are kept in their
 * editable forms (AnmgrCredentials, ProxyServerOptions); toOptions turns the whole into the
 * channel establisher options and fromOptions does the reverse.
 */
public final class AnmgrSessionEstablishmentOptions implements PbToStoreConvertible {

    public static AnmgrSessionEstablishmentOptions restore(
        final PbStore store,
        final PbRestoreOptions restoreOptions
    ) throws PbRestorationException {
        // Builds the builder that restore fills, without further changes, so the restore rules on
        // the builder apply.
        return Builder.restore(store, restoreOptions).build();
    }

    /**
     * The proxy server is marked activated exactly when the channel options hold proxy settings,
     * and missing credentials become the empty default credentials.
     */
    @GwtIncompatible
    public static AnmgrSessionEstablishmentOptions fromOptions(
        final PbIdentifier id,
        final IpcxWsClientChannelEstablisherOptions options
    ) {
        PbArguments.checkNotNull(id, "id");
        PbArguments.checkNotNull(options, "options");
        // The host is always set present here. A port left at its default becomes empty, so store
        // omits it and toOptions leaves the channel's default in place; an explicit port is kept.
        final Builder builder = Builder.newInstance(id)
            .setHost(PbOptional.of(options.getHost()))
            .setPort(options.getPort().isDefault() ? PbOptional.<TcpPort>empty() : PbOptional.of(options.getPort().get()))
            .setSecure(options.isSecure())
            .setTlsProtocols(options.getTlsProtocols())
            .setClientCertificate(options.getClientCertificate())
            .setClientPrivateKey(options.getClientPrivateKey())
            .setServerCertificates(options.getServerCertificates())
            .setBuiltInServerCertificates(options.isBuiltInServerCertificates())
            .setHostnameVerification(options.isHostnameVerification())
            .setCredentials(AnmgrCredentials.fromOptions(options.getCredentials()));
        // Without proxy settings the builder keeps ProxyServerOptions.getDefaultInstance().
        if (options.getProxySettings().isPresent()) {
            builder.setProxyServer(ProxyServerOptions.fromOptions(options.getProxySettings().get()));
        }
        return builder.build();
    }

    private final PbIdentifier id;
    /**
     * Empty while the form has no host or the stored text did not parse; toOptions then fails.
     */
    private final PbOptional<InAddressOrDomainNameHost> host;
    /**
     * Empty means the channel's default port; toOptions sets a port only when one is present.
     */
    private final PbOptional<TcpPort> port;
    private final boolean secure;
    /**
     * Default means no explicit protocol choice; store writes the set only when it is not the
     * default.
     */
    private final PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols;
    private final PbOptional<CryX509Certificate> clientCertificate;
    private final PbOptional<CryPkeyPrivate> clientPrivateKey;
    /**
     * Extra server certificates; store does not write an empty list.
     */
    private final CryX509CertificateList serverCertificates;
    private final boolean builtInServerCertificates;
    private final boolean hostnameVerification;
    /**
     * Never null, since the builder starts with AnmgrCredentials.getDefaultInstance() and its
     * setter rejects null.
     */
    private final AnmgrCredentials credentials;
    /**
     * Kept even when not activated, so its fields survive store and restore; toOptions uses it
     * only when isProxyServerActivated returns true.
     */
    private final ProxyServerOptions proxyServer;
    /**
     * Cached hash code, 0 until hashCode first runs.
     */
    private int hash;

    private AnmgrSessionEstablishmentOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.host = builder.host;
        this.port = builder.port;
        this.secure = builder.secure;
        this.tlsProtocols = builder.tlsProtocols;
        this.clientCertificate = builder.clientCertificate;
        this.clientPrivateKey = builder.clientPrivateKey;
        this.serverCertificates = builder.serverCertificates;
        this.builtInServerCertificates = builder.builtInServerCertificates;
        this.hostnameVerification = builder.hostnameVerification;
        this.credentials = builder.credentials;
        this.proxyServer = builder.proxyServer;
    }

    public PbIdentifier getId() {
        return this.id;
    }

    public PbOptional<InAddressOrDomainNameHost> getHost() {
        return this.host;
    }

    public PbOptional<TcpPort> getPort() {
        return this.port;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> getTlsProtocols() {
        return this.tlsProtocols;
    }

    public PbOptional<CryX509Certificate> getClientCertificate() {
        return this.clientCertificate;
    }

    public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
        return this.clientPrivateKey;
    }

    public CryX509CertificateList getServerCertificates() {
        return this.serverCertificates;
    }

    public boolean isBuiltInServerCertificates() {
        return this.builtInServerCertificates;
    }

    public boolean isHostnameVerification() {
        return this.hostnameVerification;
    }

    public AnmgrCredentials getCredentials() {
        return this.credentials;
    }

    public ProxyServerOptions getProxyServer() {
        return this.proxyServer;
    }

    /**
     * A host is required. Credentials with neither user name nor password mean none; credentials
     * with only one of them fail. A proxy server that is not activated is left out.
     */
    @GwtIncompatible
    public IpcxWsClientChannelEstablisherOptions toOptions() throws PbConversionException {
        // The host is checked first because the channel builder cannot be created without one.
        if (!this.host.isPresent()) {
            throw PbConversionException.newInstance("Host missing");
        }
        final IpcxWsClientChannelEstablisherOptions.Builder builder = IpcxWsClientChannelEstablisherOptions.Builder
            .newInstance(this.host.get())
            .setSecure(this.secure)
            .setTlsProtocols(this.tlsProtocols)
            .setClientCertificate(this.clientCertificate)
            .setClientPrivateKey(this.clientPrivateKey)
            .setServerCertificates(this.serverCertificates)
            .setBuiltInServerCertificates(this.builtInServerCertificates)
            .setHostnameVerification(this.hostnameVerification);
        // Only an explicit port is set; otherwise the channel builder's own default stays.
        if (this.port.isPresent()) {
            builder.setPort(this.port.get());
        }
        // Either part being present sends the pair to AnmgrCredentials.toOptions; for example, a
        // user name with no password still goes there, and that conversion decides the outcome.
        if (this.credentials.getUserName().isPresent() || this.credentials.getPassword().isPresent()) {
            builder.setCredentials(PbOptional.<UsrCredentials>of(this.credentials.toOptions()));
        }
        // An activated proxy whose toOptions returns empty makes the whole conversion fail instead
        // of connecting without a proxy.
        if (this.proxyServer.isProxyServerActivated()) {
            final PbOptional<HttpClientDomainProxyOptions> proxySettings = this.proxyServer.toOptions();
            if (!proxySettings.isPresent()) {
                throw PbConversionException.newInstance("Proxy server incomplete");
            }
            builder.setProxySettings(proxySettings);
        }
        return builder.build();
    }

    /**
     * The client private key and the password are written only when the options ask for private
     * data.
     */
    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The id is always written as text; restore rejects the store if the id is missing or does
        // not parse.
        storeBuilder.setValue(Values.ID.getAddress(), this.id.toString());
        // Host and port are written only when present, and restore leaves each one empty when its
        // key is missing.
        if (this.host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), this.host.get().toString());
        }
        if (this.port.isPresent()) {
            storeBuilder.setValue(Values.PORT.getAddress(), this.port.get().toString());
        }
        // The three flags are always written, so restore reads back the stored value instead of
        // the builder default; for example, a false builtInServerCertificates stays false, whereas
        // a store without that key would restore it as true.
        storeBuilder.setValueBool(Values.SECURE.getAddress(), this.secure);
        // Default TLS protocols write nothing; restore hands the absent value to
        // PbStrictFlagSet.parseDefaultable.
        if (!this.tlsProtocols.isDefault()) {
            storeBuilder.setValue(Values.TLS_PROTOCOLS.getAddress(), this.tlsProtocols.get().toString());
        }
        // The certificate is written whenever present, while the matching private key below also
        // needs private data to be included.
        if (this.clientCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), this.clientCertificate.get().store());
        }
        if (this.clientPrivateKey.isPresent() && storeOptions.isIncludePrivateData()) {
            storeBuilder.setStore(Stores.CLIENT_PRIVATE_KEY.getAddress(), this.clientPrivateKey.get().store());
        }
        // An empty list is left out; restore then keeps the empty list default.
        if (!this.serverCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), this.serverCertificates.store());
        }
        storeBuilder.setValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), this.builtInServerCertificates);
        storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), this.hostnameVerification);
        // Credentials and proxy server are always written as nested stores; the credentials get
        // the full store options, the proxy server only the private-data flag.
        storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), this.credentials.store(storeOptions));
        storeBuilder.setStore(Stores.PROXY_SERVER.getAddress(), this.proxyServer.store(storeOptions.isIncludePrivateData()));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computes the hash once from all twelve fields in declaration order and caches it; the
        // fields are final, so the cached value stays valid.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.id.hashCode();
            result = (prime * result) + this.host.hashCode();
            result = (prime * result) + this.port.hashCode();
            result = (prime * result) + Boolean.hashCode(this.secure);
            result = (prime * result) + this.tlsProtocols.hashCode();
            result = (prime * result) + this.clientCertificate.hashCode();
            result = (prime * result) + this.clientPrivateKey.hashCode();
            result = (prime * result) + this.serverCertificates.hashCode();
            result = (prime * result) + Boolean.hashCode(this.builtInServerCertificates);
            result = (prime * result) + Boolean.hashCode(this.hostnameVerification);
            result = (prime * result) + this.credentials.hashCode();
            result = (prime * result) + this.proxyServer.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmgrSessionEstablishmentOptions)) {
            return false;
        }
        final AnmgrSessionEstablishmentOptions other = (AnmgrSessionEstablishmentOptions) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a 0 means not
        // computed yet and skips this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        return this.id.equals(other.id)
            && this.host.equals(other.host)
            && this.port.equals(other.port)
            && (this.secure == other.secure)
            && this.tlsProtocols.equals(other.tlsProtocols)
            && this.clientCertificate.equals(other.clientCertificate)
            && this.clientPrivateKey.equals(other.clientPrivateKey)
            && this.serverCertificates.equals(other.serverCertificates)
            && (this.builtInServerCertificates == other.builtInServerCertificates)
            && (this.hostnameVerification == other.hostnameVerification)
            && this.credentials.equals(other.credentials)
            && this.proxyServer.equals(other.proxyServer);
    }

    @Override
    public String toString() {
        // Uses the toString store options, which decide whether the client private key and
        // password appear.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart used to create or change values; unlike the value, it is not storable,
     * and every object-typed setter rejects null, so built values never hold null fields.
     */
    public static final class Builder {

        public static Builder newInstance(final PbIdentifier id) {
            return new Builder(id);
        }

        public static Builder copyOf(final AnmgrSessionEstablishmentOptions source) {
            PbArguments.checkNotNull(source, "source");
            // Goes through the setters so their null checks apply; field values are shared with
            // the source rather than copied, and the copy builds to an equal value.
            return new Builder(source.id)
                .setHost(source.host)
                .setPort(source.port)
                .setSecure(source.secure)
                .setTlsProtocols(source.tlsProtocols)
                .setClientCertificate(source.clientCertificate)
                .setClientPrivateKey(source.clientPrivateKey)
                .setServerCertificates(source.serverCertificates)
                .setBuiltInServerCertificates(source.builtInServerCertificates)
                .setHostnameVerification(source.hostnameVerification)
                .setCredentials(source.credentials)
                .setProxyServer(source.proxyServer);
        }

        /**
         * The id is required. A host or port that is missing or does not parse is left empty, so
         * an incomplete form still restores and only toOptions rejects it.
         */
        public static Builder restore(
            final PbStore store,
            final PbRestoreOptions restoreOptions
        ) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbArguments.checkNotNull(restoreOptions, "restoreOptions");

            // A missing id and an unparsable id fail differently: the first as a missing address,
            // the second as an invalid value that names the stored text.
            final PbOptional<String> idValue = store.getValue(Values.ID.getAddress());
            if (!idValue.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
            }
            final PbOptional<PbIdentifier> id = PbIdentifier.fromString(idValue.get());
            if (!id.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(idValue.get(), Values.ID.getAddress());
            }
            final Builder builder = newInstance(id.get());

            final PbOptional<String> hostValue = store.getValue(Values.HOST.getAddress());
            if (hostValue.isPresent()) {
                // fromString already returns an optional, which replaces the empty default as is.
                builder.setHost(InAddressOrDomainNameHost.fromString(hostValue.get()));
            }
            final PbOptional<String> portValue = store.getValue(Values.PORT.getAddress());
            if (portValue.isPresent()) {
                builder.setPort(TcpPort.fromString(portValue.get()));
            }
            final PbOptional<Boolean> secure = store.getValueBool(Values.SECURE.getAddress());
            if (secure.isPresent()) {
                builder.setSecure(secure.get());
            }
            // The TLS protocols are always set, from whatever parseDefaultable makes of the value,
            // including an absent one.
            builder.setTlsProtocols(PbStrictFlagSet.parseDefaultable(store.getValue(Values.TLS_PROTOCOLS.getAddress()),
                HttpClientDomainTlsProtocol.values(), HttpClientDomainTlsProtocol.class));
            final PbOptional<PbStore> clientCertificate = store.getStore(Stores.CLIENT_CERTIFICATE.getAddress());
            if (clientCertificate.isPresent()) {
                // If any of the nested restores from here on throws, nothing falls back to a
                // default and the whole restore fails.
                builder.setClientCertificate(PbOptional.of(CryX509Certificate.restore(clientCertificate.get())));
            }
            final PbOptional<PbStore> clientPrivateKey = store.getStore(Stores.CLIENT_PRIVATE_KEY.getAddress());
            if (clientPrivateKey.isPresent()) {
                builder.setClientPrivateKey(PbOptional.of(CryPkeyPrivate.restore(clientPrivateKey.get())));
            }
            final PbOptional<PbStore> serverCertificates = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
            if (serverCertificates.isPresent()) {
                builder.setServerCertificates(CryX509CertificateList.restore(serverCertificates.get()));
            }
            final PbOptional<Boolean> builtInServerCertificates = store.getValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress());
            if (builtInServerCertificates.isPresent()) {
                builder.setBuiltInServerCertificates(builtInServerCertificates.get());
            }
            final PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
            if (hostnameVerification.isPresent()) {
                builder.setHostnameVerification(hostnameVerification.get());
            }
            final PbOptional<PbStore> credentials = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentials.isPresent()) {
                builder.setCredentials(AnmgrCredentials.restore(credentials.get()));
            }
            final PbOptional<PbStore> proxyServer = store.getStore(Stores.PROXY_SERVER.getAddress());
            if (proxyServer.isPresent()) {
                builder.setProxyServer(ProxyServerOptions.restore(proxyServer.get()));
            }
            return builder;
        }

        /**
         * Not final, because setId lets the id of a builder change.
         */
        private PbIdentifier id;
        private PbOptional<InAddressOrDomainNameHost> host = PbOptional.empty();
        private PbOptional<TcpPort> port = PbOptional.empty();
        /**
         * secure starts false, while builtInServerCertificates and hostnameVerification start
         * true; restore keeps these values for missing keys.
         */
        private boolean secure = false;
        private PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols = PbDefaultable.getDefault();
        private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
        private CryX509CertificateList serverCertificates = CryX509CertificateList.getEmptyInstance();
        private boolean builtInServerCertificates = true;
        private boolean hostnameVerification = true;
        private AnmgrCredentials credentials = AnmgrCredentials.getDefaultInstance();
        private ProxyServerOptions proxyServer = ProxyServerOptions.getDefaultInstance();

        private Builder(final PbIdentifier id) {
            // Goes through setId so the id gets the same null check as later changes.
            setId(id);
        }

        public PbIdentifier getId() {
            return this.id;
        }

        public Builder setId(final PbIdentifier id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        public PbOptional<InAddressOrDomainNameHost> getHost() {
            return this.host;
        }

        public Builder setHost(final PbOptional<InAddressOrDomainNameHost> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public PbOptional<TcpPort> getPort() {
            return this.port;
        }

        public Builder setPort(final PbOptional<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public boolean isSecure() {
            return this.secure;
        }

        public Builder setSecure(final boolean secure) {
            this.secure = secure;
            return this;
        }

        public PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> getTlsProtocols() {
            return this.tlsProtocols;
        }

        public Builder setTlsProtocols(final PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols) {
            PbArguments.checkNotNull(tlsProtocols, "tlsProtocols");
            this.tlsProtocols = tlsProtocols;
            return this;
        }

        public PbOptional<CryX509Certificate> getClientCertificate() {
            return this.clientCertificate;
        }

        public Builder setClientCertificate(final PbOptional<CryX509Certificate> clientCertificate) {
            PbArguments.checkNotNull(clientCertificate, "clientCertificate");
            this.clientCertificate = clientCertificate;
            return this;
        }

        public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
            return this.clientPrivateKey;
        }

        public Builder setClientPrivateKey(final PbOptional<CryPkeyPrivate> clientPrivateKey) {
            PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
            this.clientPrivateKey = clientPrivateKey;
            return this;
        }

        public CryX509CertificateList getServerCertificates() {
            return this.serverCertificates;
        }

        public Builder setServerCertificates(final CryX509CertificateList serverCertificates) {
            PbArguments.checkNotNull(serverCertificates, "serverCertificates");
            this.serverCertificates = serverCertificates;
            return this;
        }

        public boolean isBuiltInServerCertificates() {
            return this.builtInServerCertificates;
        }

        public Builder setBuiltInServerCertificates(final boolean builtInServerCertificates) {
            this.builtInServerCertificates = builtInServerCertificates;
            return this;
        }

        public boolean isHostnameVerification() {
            return this.hostnameVerification;
        }

        public Builder setHostnameVerification(final boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public AnmgrCredentials getCredentials() {
            return this.credentials;
        }

        public Builder setCredentials(final AnmgrCredentials credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public ProxyServerOptions getProxyServer() {
            return this.proxyServer;
        }

        public Builder setProxyServer(final ProxyServerOptions proxyServer) {
            PbArguments.checkNotNull(proxyServer, "proxyServer");
            this.proxyServer = proxyServer;
            return this;
        }

        /**
         * Every call creates a new value; the builder can be changed and built again.
         */
        public AnmgrSessionEstablishmentOptions build() {
            return new AnmgrSessionEstablishmentOptions(this);
        }
    }

    /**
     * Addresses of plain values. The strings are the stored format, so renaming one makes restore
     * miss that field in stores written before.
     */
    private enum Values implements PbStoreField {
        ID("id"),
        HOST("host"),
        PORT("port"),
        SECURE("secure"),
        TLS_PROTOCOLS("tlsProtocols"),
        BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates"),
        HOSTNAME_VERIFICATION("hostnameVerification");

        private final PbStoreAddress address;

        Values(final String address) {
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested stores, each written and read by the component's own store and restore
     * methods.
     */
    private enum Stores implements PbStoreField {
        CLIENT_CERTIFICATE("clientCertificate"),
        CLIENT_PRIVATE_KEY("clientPrivateKey"),
        SERVER_CERTIFICATES("serverCertificates"),
        CREDENTIALS("credentials"),
        PROXY_SERVER("proxyServer");

        private final PbStoreAddress address;

        Stores(final String address) {
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
