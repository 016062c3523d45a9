/*
 * Holds the settings of an HTTP client domain as an immutable value built through a nested
 * Builder. The settings can be written to and read back from a PbStore under keys named by the
 * Values and Stores enums. store omits values left at their defaults unless asked for them, and
 * writes the client private key only on request. Builder.restore starts from the builder defaults
 * and applies only the keys it finds. The hash is computed lazily and cached. Builder equality,
 * hashing and text all go through a freshly built instance.
 */
package de.galberex.http.client;

import de.galberex.base.Booleans;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;

/**
 * Immutable options of a client domain: the TLS protocol versions offered, whether the server's
 * host name is verified, which server certificates are trusted (the built-in trust store and/or
 * the given ones), an optional client certificate with its private key, and optional proxy
 * settings.
 */
public final class HttpClientDomainOptions {

    /**
     * Used when the protocols are left at their default: TLS 1.2 and TLS 1.3.
     */
    private static final PbFlagSet<HttpClientDomainTlsProtocol> PROTOCOLS_DEFAULT = PbFlagSet
            .of(HttpClientDomainTlsProtocol.TLSv1_2, HttpClientDomainTlsProtocol.TLSv1_3);

    /**
     * Built from an untouched builder: default protocols, host name verification on, built-in
     * trust store on, no extra certificates, no client certificate or key, no proxy.
     */
    private static final HttpClientDomainOptions DEFAULT_INSTANCE = new HttpClientDomainOptions(
            Builder.newInstance());

    public static HttpClientDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbFlagSet<HttpClientDomainTlsProtocol> getProtocolsDefault() {
        return PROTOCOLS_DEFAULT;
    }

    /**
     * Delegates to Builder.restore, so a client certificate or key that fails to restore is
     * dropped instead of failing the whole restore.
     */
    public static HttpClientDomainOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Stays in its default state until set explicitly; PROTOCOLS_DEFAULT is substituted only when
     * writing the store.
     */
    private final PbDefaultable<PbFlagSet<HttpClientDomainTlsProtocol>> protocols;
    private final boolean hostnameVerification;
    private final boolean builtInServerCertificates;
    private final CryX509CertificateSet serverCertificates;
    private final PbOptional<CryX509Certificate> clientCertificate;
    private final PbOptional<CryPkeyPrivate> clientPrivateKey;
    private final PbOptional<HttpClientDomainProxyOptions> proxySettings;

    /**
     * Cached hash code; 0 means not yet computed. An instance whose real hash is 0 recomputes it
     * on every call.
     */
    private int hash;

    /**
     * Copies the builder's field references. Later setter calls on the builder replace the
     * builder's own fields and do not reach this instance.
     */
    private HttpClientDomainOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        protocols = builder.protocols;
        hostnameVerification = builder.hostnameVerification;
        builtInServerCertificates = builder.builtInServerCertificates;
        serverCertificates = builder.serverCertificates;
        clientCertificate = builder.clientCertificate;
        clientPrivateKey = builder.clientPrivateKey;
        proxySettings = builder.proxySettings;
    }

    public PbDefaultable<PbFlagSet<HttpClientDomainTlsProtocol>> getProtocols() {
        return protocols;
    }

    public boolean isHostnameVerification() {
        return hostnameVerification;
    }

    public boolean isBuiltInServerCertificates() {
        return builtInServerCertificates;
    }

    public CryX509CertificateSet getServerCertificates() {
        return serverCertificates;
    }

    public PbOptional<CryX509Certificate> getClientCertificate() {
        return clientCertificate;
    }

    public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
        return clientPrivateKey;
    }

    public PbOptional<HttpClientDomainProxyOptions> getProxySettings() {
        return proxySettings;
    }

    /**
     * With includeDefaults false, values left at their defaults write no key. The client private
     * key is written only with includePrivateData; includePrivateData is passed on to the proxy
     * settings.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Example: with protocols left at default and includeDefaults false, no protocols key is
        // written. With includeDefaults true, the string form of the TLS 1.2 and TLS 1.3 default
        // set is written.
        if (!protocols.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PROTOCOLS.getAddress(), protocols.orDefault(getProtocolsDefault()).toString());
        }
        // Both flags default to true, so without includeDefaults only a false value is written.
        if (!hostnameVerification || includeDefaults) {
            storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);
        }
        if (!builtInServerCertificates || includeDefaults) {
            storeBuilder.setValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), builtInServerCertificates);
        }
        // An empty set is the builder default, so it is never written, even with includeDefaults.
        if (!serverCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), serverCertificates.store());
        }
        // The certificate is written whenever present, independent of includePrivateData; only the
        // matching private key is held back.
        if (clientCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), clientCertificate.get().store());
        }
        // Requires both a present key and includePrivateData. With store(true, false), a restore
        // therefore yields the certificate without its key.
        if (clientPrivateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.CLIENT_PRIVATE_KEY.getAddress(), clientPrivateKey.get().store());
        }
        // The proxy store is written whenever settings are present; the proxy options decide
        // themselves what includePrivateData hides.
        if (proxySettings.isPresent()) {
            storeBuilder.setStore(Stores.PROXY_SETTINGS.getAddress(), proxySettings.get().store(includePrivateData));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all seven fields in the same order as equals, multiplying by 31 at each step,
        // and caches the result in hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + protocols.hashCode();
            result = prime * result + Booleans.hashCode(hostnameVerification);
            result = prime * result + Booleans.hashCode(builtInServerCertificates);
            result = prime * result + serverCertificates.hashCode();
            result = prime * result + clientCertificate.hashCode();
            result = prime * result + clientPrivateKey.hashCode();
            result = prime * result + proxySettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpClientDomainOptions)) {
            return false;
        }
        final HttpClientDomainOptions other = (HttpClientDomainOptions) obj;
        // Shortcut: equal objects must have equal hash codes, so two cached, differing hashes
        // prove inequality. If either hash is still 0, the full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares field by field, covering exactly the fields used in hashCode, so the two stay
        // consistent.
        return protocols.equals(other.protocols)
                && hostnameVerification == other.hostnameVerification
                && builtInServerCertificates == other.builtInServerCertificates
                && serverCertificates.equals(other.serverCertificates)
                && clientCertificate.equals(other.clientCertificate)
                && clientPrivateKey.equals(other.clientPrivateKey)
                && proxySettings.equals(other.proxySettings);
    }

    /**
     * Defaults are left out as well, so the text shows only the settings that differ from them.
     */
    @Override
    public String toString() {
        // Without private data, so the client private key stays out of logs.
        return store(false, false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts the builder with every value of the source, so only the setters called afterwards
         * change the result.
         */
        public static Builder copyOf(HttpClientDomainOptions source) {
            return new Builder(source);
        }

        /**
         * Each key that is absent leaves the builder default in place. The protocols value is
         * always handed to parseDefaultable, so how it treats a missing value decides the
         * protocols result.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            builder.setProtocols(PbFlagSet.parseDefaultable(store.getValue(Values.PROTOCOLS.getAddress()),
                    HttpClientDomainTlsProtocol.values(), HttpClientDomainTlsProtocol.class));

            PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
            if (hostnameVerification.isPresent()) {
                builder.setHostnameVerification(hostnameVerification.get());
            }

            PbOptional<Boolean> builtIn = store.getValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress());
            if (builtIn.isPresent()) {
                builder.setBuiltInServerCertificates(builtIn.get());
            }

            // Unlike the client certificate and key below, a failure here is not caught and ends
            // the restore.
            PbOptional<PbStore> serverCertificatesStore = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
            if (serverCertificatesStore.isPresent()) {
                builder.setServerCertificates(CryX509CertificateSet.restore(serverCertificatesStore.get()));
            }

            PbOptional<PbStore> clientCertificateStore = store.getStore(Stores.CLIENT_CERTIFICATE.getAddress());
            if (clientCertificateStore.isPresent()) {
                // Only PbRestorationException is caught; any other exception still propagates to
                // the caller.
                try {
                    builder.setClientCertificate(CryX509Certificate.restore(clientCertificateStore.get()));
                } catch (PbRestorationException e) {
                    // Intentionally ignored: the certificate stays absent.
                }
            }

            PbOptional<PbStore> clientPrivateKeyStore = store.getStore(Stores.CLIENT_PRIVATE_KEY.getAddress());
            if (clientPrivateKeyStore.isPresent()) {
                // A key that cannot be restored is left unset, so a restored client certificate
                // can end up without its private key.
                try {
                    builder.setClientPrivateKey(CryPkeyPrivate.restore(clientPrivateKeyStore.get()));
                } catch (PbRestorationException e) {
                    // Intentionally ignored: the key stays absent.
                }
            }

            PbOptional<PbStore> proxySettingsStore = store.getStore(Stores.PROXY_SETTINGS.getAddress());
            if (proxySettingsStore.isPresent()) {
                builder.setProxySettings(HttpClientDomainProxyOptions.restore(proxySettingsStore.get()));
            }

            return builder;
        }

        /**
         * These defaults match the conditions under which store skips a value: true flags, an
         * empty certificate set and absent optionals write nothing without includeDefaults.
         */
        private PbDefaultable<PbFlagSet<HttpClientDomainTlsProtocol>> protocols = PbDefaultable.getDefault();
        private boolean hostnameVerification = true;
        private boolean builtInServerCertificates = true;
        private CryX509CertificateSet serverCertificates = CryX509CertificateSet.getEmptyInstance();
        private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
        private PbOptional<HttpClientDomainProxyOptions> proxySettings = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies references only; the options object itself is not modified by later builder
         * calls.
         */
        private Builder(HttpClientDomainOptions source) {
            PbArguments.checkNotNull(source, "source");

            protocols = source.protocols;
            hostnameVerification = source.hostnameVerification;
            builtInServerCertificates = source.builtInServerCertificates;
            serverCertificates = source.serverCertificates;
            clientCertificate = source.clientCertificate;
            clientPrivateKey = source.clientPrivateKey;
            proxySettings = source.proxySettings;
        }

        public PbDefaultable<PbFlagSet<HttpClientDomainTlsProtocol>> getProtocols() {
            return protocols;
        }

        public Builder setProtocols(PbDefaultable<PbFlagSet<HttpClientDomainTlsProtocol>> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");
            this.protocols = protocols;
            return this;
        }

        /**
         * Wraps the set with PbDefaultable.of, marking it as explicit. It is then written by store
         * even without includeDefaults, even when it equals PROTOCOLS_DEFAULT.
         */
        public Builder setProtocols(PbFlagSet<HttpClientDomainTlsProtocol> protocols) {
            return setProtocols(PbDefaultable.of(protocols));
        }

        /**
         * The first parameter makes at least one protocol part of every set passed through this
         * overload.
         */
        public Builder setProtocols(HttpClientDomainTlsProtocol protocol0, HttpClientDomainTlsProtocol... protocols) {
            return setProtocols(PbFlagSet.of(protocol0, protocols));
        }

        public boolean isHostnameVerification() {
            return hostnameVerification;
        }

        public Builder setHostnameVerification(boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public boolean isBuiltInServerCertificates() {
            return builtInServerCertificates;
        }

        public Builder setBuiltInServerCertificates(boolean builtInServerCertificates) {
            this.builtInServerCertificates = builtInServerCertificates;
            return this;
        }

        public CryX509CertificateSet getServerCertificates() {
            return serverCertificates;
        }

        public Builder setServerCertificates(CryX509CertificateSet serverCertificates) {
            PbArguments.checkNotNull(serverCertificates, "serverCertificates");
            this.serverCertificates = serverCertificates;
            return this;
        }

        public PbOptional<CryX509Certificate> getClientCertificate() {
            return clientCertificate;
        }

        public Builder setClientCertificate(PbOptional<CryX509Certificate> clientCertificate) {
            PbArguments.checkNotNull(clientCertificate, "clientCertificate");
            this.clientCertificate = clientCertificate;
            return this;
        }

        public Builder setClientCertificate(CryX509Certificate clientCertificate) {
            return setClientCertificate(PbOptional.of(clientCertificate));
        }

        public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
            return clientPrivateKey;
        }

        public Builder setClientPrivateKey(PbOptional<CryPkeyPrivate> clientPrivateKey) {
            PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
            this.clientPrivateKey = clientPrivateKey;
            return this;
        }

        public Builder setClientPrivateKey(CryPkeyPrivate clientPrivateKey) {
            return setClientPrivateKey(PbOptional.of(clientPrivateKey));
        }

        public PbOptional<HttpClientDomainProxyOptions> getProxySettings() {
            return proxySettings;
        }

        public Builder setProxySettings(PbOptional<HttpClientDomainProxyOptions> proxySettings) {
            PbArguments.checkNotNull(proxySettings, "proxySettings");
            this.proxySettings = proxySettings;
            return this;
        }

        public Builder setProxySettings(HttpClientDomainProxyOptions proxySettings) {
            return setProxySettings(PbOptional.of(proxySettings));
        }

        /**
         * Each call returns a new instance, so a builder can be changed and built again without
         * affecting earlier results.
         */
        public HttpClientDomainOptions build() {
            return new HttpClientDomainOptions(this);
        }

        /**
         * Builds a temporary instance to reuse the options' writing rules.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Builds on every call instead of caching, because the builder stays mutable. Its hash
         * changes after any setter call, so a builder should not be mutated while used as a hash
         * key.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the options they would build are equal, even if they are
            // separate objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys of plain values in the store. The address strings are the persisted names, so renaming
     * one stops existing stored configurations from being read back into that setting.
     */
    private enum Values implements PbStoreField {
        PROTOCOLS("protocols"),
        HOSTNAME_VERIFICATION("hostnameVerification"),
        BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys of nested stores, each written by the component's own store method and read back by its
     * restore.
     */
    private enum Stores implements PbStoreField {
        SERVER_CERTIFICATES("serverCertificates"),
        CLIENT_CERTIFICATE("clientCertificate"),
        CLIENT_PRIVATE_KEY("clientPrivateKey"),
        PROXY_SETTINGS("proxySettings");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
