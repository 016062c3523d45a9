/*
 * Holds an immutable proxy configuration for an HTTP client domain: whether a proxy is used, its
 * type, an optional host, port and credentials, and a set of trusted X.509 certificates. Values
 * are collected in the nested Builder and frozen by build(), and newBuilder() copies them back
 * into a builder for changes. store() writes them into a PbStore under the keys named by the
 * Values and Stores enums. restore() reads that layout back and keeps the Builder defaults for any
 * key that is missing or does not parse. isConfigValid() reports whether an activated proxy has
 * enough data to be used.
 */
package de.galberex.http.client;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.http.ProxyType;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

public final class HttpClientDomainProxyOptions {
    /**
     * Built from an untouched Builder: proxy off, type HTTP, no host, port or credentials, and an
     * empty certificate set.
     */
    private static final HttpClientDomainProxyOptions DEFAULT_INSTANCE = new HttpClientDomainProxyOptions(
            Builder.newInstance());

    private final boolean proxyServerActivated;
    private final ProxyType proxyType;
    private final PbOptional<InAddressOrDomainNameHost> host;
    private final PbOptional<TcpPort> port;
    private final PbOptional<HttpClientDomainProxyCredentials> credentials;
    private final CryX509CertificateSet trustedCertificates;

    /**
     * Lazily cached hash where 0 means not yet computed, so a configuration whose hash really is 0
     * is recomputed on every call; threads racing here only compute and write the same int.
     */
    private int hash;

    public static HttpClientDomainProxyOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }



    /**
     * Delegates to Builder.restore, so missing or unparsable entries fall back to the Builder
     * defaults rather than failing.
     */
    public static HttpClientDomainProxyOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }


    private HttpClientDomainProxyOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        proxyServerActivated = builder.proxyServerActivated;
        proxyType = builder.proxyType;
        host = builder.host;
        port = builder.port;
        credentials = builder.credentials;
        trustedCertificates = builder.trustedCertificates;
    }

    public boolean isProxyServerActivated() {
        return proxyServerActivated;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public PbOptional<InAddressOrDomainNameHost> getHost() {
        return host;
    }

    public PbOptional<TcpPort> getPort() {
        return port;
    }

    public PbOptional<HttpClientDomainProxyCredentials> getCredentials() {
        return credentials;
    }

    public CryX509CertificateSet getTrustedCertificates() {
        return trustedCertificates;
    }

    /**
     * Only present values are written: an absent host, port or credentials and an empty
     * certificate set leave no key, and restore then falls back to the builder defaults for them.
     */
    public PbStore store(boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress(), proxyServerActivated);
        storeBuilder.setValue(Values.PROXY_TYPE.getAddress(), proxyType);

        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }

        if (port.isPresent()) {
            // The port is stored as a plain int, matching the getValueInt read in Builder.restore.
            storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
        }

        if (credentials.isPresent()) {
            // includePrivateData is passed down to the credentials, whose own store decides what
            // is left out when it is false.
            storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(includePrivateData));
        }

        if (!trustedCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
        }

        return storeBuilder.build();
    }

    /**
     * An inactive proxy is valid whatever the other fields hold. An active one needs host and
     * port, and if credentials are given they must carry both username and password. Example:
     * active, with host and port set and credentials holding a username but no password, gives
     * false; removing the credentials altogether gives true.
     */
    public boolean isConfigValid() {
        if (!proxyServerActivated) {
            return true;
        }

        if (!credentials.isPresent() && host.isPresent() && port.isPresent()) {
            return true;
        }

        if (credentials.isPresent() && credentials.get().getPassword().isPresent() && credentials.get().getUsername().isPresent() && host.isPresent() && port.isPresent()) {
            return true;
        }

        return false;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(proxyServerActivated);
            result = prime * result + proxyType.hashCode();
            result = prime * result + host.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + credentials.hashCode();
            result = prime * result + trustedCertificates.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpClientDomainProxyOptions)) {
            return false;
        }
        final HttpClientDomainProxyOptions other = (HttpClientDomainProxyOptions) obj;

        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!proxyType.equals(other.proxyType)) {
            return false;
        }
        if (proxyServerActivated != other.proxyServerActivated) {
            return false;
        }

        if (!host.equals(other.host)) {
            return false;
        }

        if (!port.equals(other.port)) {
            return false;
        }

        if (!credentials.equals(other.credentials)) {
            return false;
        }

        if (!trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text is built without private data as the credentials define
        // it.
        return store(false).toString();
    }

    /**
     * Mutable counterpart used to assemble or modify options; setters return the builder for
     * chaining, and those taking a ProxyType, an optional or a certificate set reject null through
     * PbArguments.checkNotNull.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(HttpClientDomainProxyOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own; a key that is absent, or whose value ProxyType.fromString,
         * InAddressOrDomainNameHost.fromString or TcpPort.fromInt turns into an empty result,
         * leaves the matching default untouched.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            PbOptional<Boolean> proxyServerActivated = store.getValueBool(Values.PROXY_SERVER_ACTIVATED.getAddress());
            if (proxyServerActivated.isPresent()) {
                builder.setProxyServerActivated(proxyServerActivated.get());
            }

            PbOptional<ProxyType> proxyType = ProxyType.fromString(store.getValue(Values.PROXY_TYPE.getAddress()));
            if (proxyType.isPresent()) {
                builder.setProxyType(proxyType.get());
            }

            PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost.fromString(store.getValue(Values.HOST.getAddress()));
            if (host.isPresent()) {
                builder.setHost(host.get());
            }

            PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                // The optional itself is passed, which selects the PbOptional overload of setPort.
                builder.setPort(port);
            }

            PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent()) {
                builder.setCredentials(HttpClientDomainProxyCredentials.restore(credentialsStore.get()));
            }

            PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
            if (trustedCertificatesStore.isPresent()) {
                builder.setTrustedCertificates(CryX509CertificateSet.restore(trustedCertificatesStore.get()));
            }

            return builder;
        }

        private boolean proxyServerActivated;
        /**
         * Defaults that build() and getDefaultInstance() expose when nothing has been set.
         */
        private ProxyType proxyType = ProxyType.HTTP;
        private PbOptional<InAddressOrDomainNameHost> host = PbOptional.empty();
        private PbOptional<TcpPort> port = PbOptional.empty();
        private PbOptional<HttpClientDomainProxyCredentials> credentials = PbOptional.empty();
        private CryX509CertificateSet trustedCertificates = CryX509CertificateSet.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the source's field values, so later setters change only this builder and never
         * the source object.
         */
        private Builder(HttpClientDomainProxyOptions source) {
            PbArguments.checkNotNull(source, "source");

            proxyServerActivated = source.proxyServerActivated;
            proxyType = source.proxyType;
            host = source.host;
            port = source.port;
            credentials = source.credentials;
            trustedCertificates = source.trustedCertificates;
        }

        public boolean isProxyServerActivated() {
            return proxyServerActivated;
        }

        public Builder setProxyServerActivated(boolean proxyServerActivated) {
            this.proxyServerActivated = proxyServerActivated;
            return this;
        }

        public ProxyType getProxyType() {
            return proxyType;
        }

        public Builder setProxyType(ProxyType proxyType) {
            PbArguments.checkNotNull(proxyType, "proxyType");

            this.proxyType = proxyType;
            return this;
        }

        public PbOptional<InAddressOrDomainNameHost> getHost() {
            return host;
        }

        public Builder setHost(PbOptional<InAddressOrDomainNameHost> host) {
            PbArguments.checkNotNull(host, "host");

            this.host = host;
            return this;
        }

        public Builder setHost(InAddressOrDomainNameHost host) {
            return setHost(PbOptional.of(host));
        }

        public PbOptional<TcpPort> getPort() {
            return port;
        }

        public Builder setPort(PbOptional<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");

            this.port = port;
            return this;
        }

        public Builder setPort(TcpPort port) {
            return setPort(PbOptional.of(port));
        }

        /**
         * Goes through TcpPort.newInstance, so any validation of the number is whatever that
         * factory performs.
         */
        public Builder setPort(int port) {
            return setPort(TcpPort.newInstance(port));
        }

        public PbOptional<HttpClientDomainProxyCredentials> getCredentials() {
            return credentials;
        }

        public Builder setCredentials(PbOptional<HttpClientDomainProxyCredentials> credentials) {
            PbArguments.checkNotNull(credentials, "credentials");

            this.credentials = credentials;
            return this;
        }

        public Builder setCredentials(HttpClientDomainProxyCredentials credentials) {
            return setCredentials(PbOptional.of(credentials));
        }

        public CryX509CertificateSet getTrustedCertificates() {
            return trustedCertificates;
        }

        public Builder setTrustedCertificates(CryX509CertificateSet trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public Builder setTrustedCertificates(CryX509Certificate... certificates) {
            // The varargs are copied into a Guava ImmutableSet first, which drops duplicate
            // certificates and throws on a null element.
            return setTrustedCertificates(CryX509CertificateSet.copyOf(ImmutableSet.copyOf(certificates)));
        }

        public HttpClientDomainProxyOptions build() {
            return new HttpClientDomainProxyOptions(this);
        }

        public PbStore store(boolean includePrivateData) {
            // Builds a snapshot and stores it, so the result reflects the builder's state at the
            // moment of the call.
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode() {
            // Builds a new options object on each call, so hashCode and equals follow the
            // builder's current state and change whenever a setter runs; a builder should not be
            // modified while it is a key in a hash-based collection.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for scalar values in the stored PbStore; changing one of these strings means restore no
     * longer finds data stored under the old name.
     */
    private enum Values implements PbStoreField {
        PROXY_TYPE("proxyType"),
        PROXY_SERVER_ACTIVATED("proxyServerActivated"),
        HOST("host"),
        PORT("port");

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
     * Keys for nested stores holding the credentials and the trusted certificate set, kept apart
     * from Values because they are written with setStore and read with getStore.
     */
    private enum Stores implements PbStoreField {
        CREDENTIALS("credentials"),
        TRUSTED_CERTIFICATES("trustedCertificates");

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
