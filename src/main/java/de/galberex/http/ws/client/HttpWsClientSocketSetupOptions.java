/*
 * Collects the settings for opening a client WebSocket through Builder and freezes them in an
 * instance whose fields are never null. This holds because the builder starts from non-null
 * values, every reference setter rejects null, and the private constructor copies the builder
 * field by field. Settings that have a default are held as PbDefaultable, and the default
 * constants are applied only when store resolves them with orDefault. store writes the settings
 * into a PbStore, leaving out values still at their default unless includeDefaults is set and
 * leaving out the client private key unless includePrivateData is set. newBuilder and
 * Builder.copyOf take the reverse path: an instance is changed by copying it into a builder,
 * setting fields and building a new instance.
 */
package de.galberex.http.ws.client;

import de.galberex.base.Booleans;
import de.galberex.base.Storable;
import de.galberex.http.auth.HttpAuthBasicCredentials;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainTlsProtocol;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.iri.Iri;

/**
 * Immutable options for setting up a client WebSocket: the server IRI, the sub-protocols offered,
 * TLS settings (protocol versions, client certificate and key, trusted server certificates, host
 * name verification), optional proxy settings and basic credentials, and the session limits
 * (idle timeout, buffer and message sizes), each of which may be left at its default.
 */
public final class HttpWsClientSocketSetupOptions implements Storable {

    /**
     * Used only when tlsProtocols is still at its default; store then writes this set's toString
     * form.
     */
    private static final PbStrictFlagSet<HttpClientDomainTlsProtocol> TLS_PROTOCOLS_DEFAULT = PbStrictFlagSet
            .of(HttpClientDomainTlsProtocol.TLSv1_2, HttpClientDomainTlsProtocol.TLSv1_3);
    /**
     * Milliseconds; empty would mean no idle timeout.
     */
    private static final PbOptional<PbIntUnsigned> IDLE_TIMEOUT_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(30000));
    private static final PbIntUnsigned INPUT_BUFFER_SIZE_DEFAULT = PbIntUnsigned.valueOf(4096);
    private static final PbIntUnsigned OUTPUT_BUFFER_SIZE_DEFAULT = PbIntUnsigned.valueOf(4096);
    private static final PbIntUnsigned MAX_TEXT_MESSAGE_SIZE_DEFAULT = PbIntUnsigned.valueOf(65536);
    private static final PbIntUnsigned MAX_BINARY_MESSAGE_SIZE_DEFAULT = PbIntUnsigned.valueOf(65536);

    /**
     * Gives callers the set that stands in for a default tlsProtocols, the same value store
     * resolves with orDefault.
     */
    public static PbStrictFlagSet<HttpClientDomainTlsProtocol> getTlsProtocolsDefault() {
        return TLS_PROTOCOLS_DEFAULT;
    }

    /**
     * The value that stands in for a default idleTimeout; a caller resolving getIdleTimeout() with
     * orDefault gets the same result store uses.
     */
    public static PbOptional<PbIntUnsigned> getIdleTimeoutDefault() {
        return IDLE_TIMEOUT_DEFAULT;
    }

    public static PbIntUnsigned getInputBufferSizeDefault() {
        return INPUT_BUFFER_SIZE_DEFAULT;
    }

    public static PbIntUnsigned getOutputBufferSizeDefault() {
        return OUTPUT_BUFFER_SIZE_DEFAULT;
    }

    public static PbIntUnsigned getMaxTextMessageSizeDefault() {
        return MAX_TEXT_MESSAGE_SIZE_DEFAULT;
    }

    public static PbIntUnsigned getMaxBinaryMessageSizeDefault() {
        return MAX_BINARY_MESSAGE_SIZE_DEFAULT;
    }

    private final Iri iri;
    private final PbStringList protocols;
    /**
     * Holds either "left at default" or an explicit set; store decides by isDefault(), not by
     * comparing with TLS_PROTOCOLS_DEFAULT.
     */
    private final PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols;
    private final PbOptional<CryX509Certificate> clientCertificate;
    private final PbOptional<CryPkeyPrivate> clientPrivateKey;
    private final CryX509CertificateList serverCertificates;
    /**
     * Plain booleans have no default state, so store writes both of them on every call.
     */
    private final boolean builtInServerCertificates;
    private final boolean hostnameVerification;
    private final PbOptional<HttpClientDomainProxyOptions> proxySettings;
    private final PbOptional<HttpAuthBasicCredentials> basicCredentials;
    /**
     * Two layers: the outer PbDefaultable says whether a value was set at all, and the inner
     * PbOptional, when set, may be empty to mean no idle timeout.
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout;
    private final PbDefaultable<PbIntUnsigned> inputBufferSize;
    private final PbDefaultable<PbIntUnsigned> outputBufferSize;
    private final PbDefaultable<PbIntUnsigned> maxTextMessageSize;
    private final PbDefaultable<PbIntUnsigned> maxBinaryMessageSize;

    /**
     * Cached hashCode, 0 meaning not yet computed; safe to cache because every field is final.
     */
    private int hash;

    /**
     * Takes the builder's references as they are, so the instance shares the same value objects;
     * later builder setter calls replace the builder's fields and do not reach this instance.
     */
    private HttpWsClientSocketSetupOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        iri = builder.iri;
        protocols = builder.protocols;
        tlsProtocols = builder.tlsProtocols;
        clientCertificate = builder.clientCertificate;
        clientPrivateKey = builder.clientPrivateKey;
        serverCertificates = builder.serverCertificates;
        builtInServerCertificates = builder.builtInServerCertificates;
        hostnameVerification = builder.hostnameVerification;
        proxySettings = builder.proxySettings;
        basicCredentials = builder.basicCredentials;
        idleTimeout = builder.idleTimeout;
        inputBufferSize = builder.inputBufferSize;
        outputBufferSize = builder.outputBufferSize;
        maxTextMessageSize = builder.maxTextMessageSize;
        maxBinaryMessageSize = builder.maxBinaryMessageSize;
    }

    public Iri getIri() {
        return iri;
    }

    public PbStringList getProtocols() {
        return protocols;
    }

    public PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> getTlsProtocols() {
        return tlsProtocols;
    }

    public PbOptional<CryX509Certificate> getClientCertificate() {
        return clientCertificate;
    }

    public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
        return clientPrivateKey;
    }

    public CryX509CertificateList getServerCertificates() {
        return serverCertificates;
    }

    public boolean isBuiltInServerCertificates() {
        return builtInServerCertificates;
    }

    public boolean isHostnameVerification() {
        return hostnameVerification;
    }

    public PbOptional<HttpClientDomainProxyOptions> getProxySettings() {
        return proxySettings;
    }

    public PbOptional<HttpAuthBasicCredentials> getBasicCredentials() {
        return basicCredentials;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getIdleTimeout() {
        return idleTimeout;
    }

    public PbDefaultable<PbIntUnsigned> getInputBufferSize() {
        return inputBufferSize;
    }

    public PbDefaultable<PbIntUnsigned> getOutputBufferSize() {
        return outputBufferSize;
    }

    public PbDefaultable<PbIntUnsigned> getMaxTextMessageSize() {
        return maxTextMessageSize;
    }

    public PbDefaultable<PbIntUnsigned> getMaxBinaryMessageSize() {
        return maxBinaryMessageSize;
    }

    /**
     * Values left at their defaults are written only with includeDefaults; the client private key
     * and the basic credentials' password only with includePrivateData.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        final boolean includeDefaults = options.isIncludeDefaults();
        final boolean includePrivateData = options.isIncludePrivateData();

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The IRI is the only entry written unconditionally apart from the two booleans.
        storeBuilder.setValue(Values.IRI.getAddress(), iri.toString());
        // An empty protocol list is written as no entry at all rather than as an empty nested
        // store.
        if (!protocols.isEmpty()) {
            storeBuilder.setStore(Stores.PROTOCOLS.getAddress(), protocols.store());
        }
        if (!tlsProtocols.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TLS_PROTOCOLS.getAddress(), tlsProtocols.orDefault(getTlsProtocolsDefault()).toString());
        }
        // The certificate is written whenever present, unlike the private key below, which
        // additionally needs includePrivateData.
        if (clientCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), clientCertificate.get().store());
        }
        if (clientPrivateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.CLIENT_PRIVATE_KEY.getAddress(), clientPrivateKey.get().store());
        }
        if (!serverCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(), serverCertificates.store());
        }
        storeBuilder.setValueBool(Values.BUILT_IN_SERVER_CERTIFICATES.getAddress(), builtInServerCertificates);
        storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);
        // The proxy options get only the private-data flag, while the basic credentials get the
        // whole options object.
        if (proxySettings.isPresent()) {
            storeBuilder.setStore(Stores.PROXY_SETTINGS.getAddress(), proxySettings.get().store(includePrivateData));
        }
        if (basicCredentials.isPresent()) {
            storeBuilder.setStore(Stores.BASIC_CREDENTIALS.getAddress(), basicCredentials.get().store(options));
        }
        // Written when explicitly set, or when defaults are requested.
        if (!idleTimeout.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = idleTimeout.orDefault(getIdleTimeoutDefault());
            // An explicitly empty timeout, like a default one without includeDefaults, adds no
            // entry, because only a present value is written.
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.IDLE_TIMEOUT.getAddress(), value.get().intValue());
            }
        }
        // Each size follows the same rule, so one helper handles all four.
        setSize(storeBuilder, Values.INPUT_BUFFER_SIZE, inputBufferSize, getInputBufferSizeDefault(), includeDefaults);
        setSize(storeBuilder, Values.OUTPUT_BUFFER_SIZE, outputBufferSize, getOutputBufferSizeDefault(), includeDefaults);
        setSize(storeBuilder, Values.MAX_TEXT_MESSAGE_SIZE, maxTextMessageSize, getMaxTextMessageSizeDefault(),
                includeDefaults);
        setSize(storeBuilder, Values.MAX_BINARY_MESSAGE_SIZE, maxBinaryMessageSize, getMaxBinaryMessageSizeDefault(),
                includeDefaults);
        return storeBuilder.build();
    }

    /**
     * Writes a size entry when the field was set explicitly or when includeDefaults asks for
     * defaults too. Example: inputBufferSize left at default with includeDefaults true writes
     * 4096, with includeDefaults false writes nothing; a size set to 8192 writes 8192 either way.
     */
    private static void setSize(PbStore.Builder storeBuilder, Values field, PbDefaultable<PbIntUnsigned> value,
            PbIntUnsigned defaultValue, boolean includeDefaults) {
        if (!value.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(field.getAddress(), value.orDefault(defaultValue).intValue());
        }
    }

    /**
     * The returned builder starts with this instance's values; building from it yields a new
     * instance and leaves this one unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Every field takes part in the hash in the same order equals compares them, so equal
            // instances hash alike.
            result = prime * result + iri.hashCode();
            result = prime * result + protocols.hashCode();
            result = prime * result + tlsProtocols.hashCode();
            result = prime * result + clientCertificate.hashCode();
            result = prime * result + clientPrivateKey.hashCode();
            result = prime * result + serverCertificates.hashCode();
            // Booleans.hashCode turns the primitive into an int so it can join the 31-multiplier
            // chain.
            result = prime * result + Booleans.hashCode(builtInServerCertificates);
            result = prime * result + Booleans.hashCode(hostnameVerification);
            result = prime * result + proxySettings.hashCode();
            result = prime * result + basicCredentials.hashCode();
            result = prime * result + idleTimeout.hashCode();
            result = prime * result + inputBufferSize.hashCode();
            result = prime * result + outputBufferSize.hashCode();
            result = prime * result + maxTextMessageSize.hashCode();
            result = prime * result + maxBinaryMessageSize.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpWsClientSocketSetupOptions)) {
            return false;
        }
        final HttpWsClientSocketSetupOptions other = (HttpWsClientSocketSetupOptions) obj;
        // Different cached hashes prove inequality without comparing the fifteen fields; the check
        // is skipped while either hash is still 0.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        return iri.equals(other.iri)
                && protocols.equals(other.protocols)
                && tlsProtocols.equals(other.tlsProtocols)
                && clientCertificate.equals(other.clientCertificate)
                && clientPrivateKey.equals(other.clientPrivateKey)
                && serverCertificates.equals(other.serverCertificates)
                && builtInServerCertificates == other.builtInServerCertificates
                && hostnameVerification == other.hostnameVerification
                && proxySettings.equals(other.proxySettings)
                && basicCredentials.equals(other.basicCredentials)
                && idleTimeout.equals(other.idleTimeout)
                && inputBufferSize.equals(other.inputBufferSize)
                && outputBufferSize.equals(other.outputBufferSize)
                && maxTextMessageSize.equals(other.maxTextMessageSize)
                && maxBinaryMessageSize.equals(other.maxBinaryMessageSize);
    }

    @Override
    public String toString() {
        // Uses the store rendering, so which entries appear depends on the flags of
        // PbStoreOptions.TO_STRING_INSTANCE.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the options. build may be called any number of times, and each call
     * makes a new instance from the builder's current values.
     */
    public static final class Builder {
        public static Builder newInstance(Iri iri) {
            return new Builder(iri);
        }

        public static Builder copyOf(HttpWsClientSocketSetupOptions source) {
            return new Builder(source);
        }

        private Iri iri;
        /**
         * Initial values are the "nothing set" state: empty lists and optionals, every defaultable
         * setting at its default, and both TLS checks switched on.
         */
        private PbStringList protocols = PbStringList.getEmptyInstance();
        private PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols = PbDefaultable.getDefault();
        private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
        private CryX509CertificateList serverCertificates = CryX509CertificateList.getEmptyInstance();
        private boolean builtInServerCertificates = true;
        private boolean hostnameVerification = true;
        private PbOptional<HttpClientDomainProxyOptions> proxySettings = PbOptional.empty();
        private PbOptional<HttpAuthBasicCredentials> basicCredentials = PbOptional.empty();
        private PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> inputBufferSize = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> outputBufferSize = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxTextMessageSize = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxBinaryMessageSize = PbDefaultable.getDefault();

        /**
         * An IRI is required from the start, because no default exists for it; setIri rejects
         * null.
         */
        private Builder(Iri iri) {
            setIri(iri);
        }

        /**
         * Copies each field by reference; the values are kept immutable by the instance, so
         * sharing them is enough for a copy.
         */
        private Builder(HttpWsClientSocketSetupOptions source) {
            PbArguments.checkNotNull(source, "source");

            iri = source.iri;
            protocols = source.protocols;
            tlsProtocols = source.tlsProtocols;
            clientCertificate = source.clientCertificate;
            clientPrivateKey = source.clientPrivateKey;
            serverCertificates = source.serverCertificates;
            builtInServerCertificates = source.builtInServerCertificates;
            hostnameVerification = source.hostnameVerification;
            proxySettings = source.proxySettings;
            basicCredentials = source.basicCredentials;
            idleTimeout = source.idleTimeout;
            inputBufferSize = source.inputBufferSize;
            outputBufferSize = source.outputBufferSize;
            maxTextMessageSize = source.maxTextMessageSize;
            maxBinaryMessageSize = source.maxBinaryMessageSize;
        }

        public Builder setIri(Iri iri) {
            PbArguments.checkNotNull(iri, "iri");
            this.iri = iri;
            return this;
        }

        public Builder setProtocols(PbStringList protocols) {
            PbArguments.checkNotNull(protocols, "protocols");
            this.protocols = protocols;
            return this;
        }

        public Builder setTlsProtocols(PbDefaultable<PbStrictFlagSet<HttpClientDomainTlsProtocol>> tlsProtocols) {
            PbArguments.checkNotNull(tlsProtocols, "tlsProtocols");
            this.tlsProtocols = tlsProtocols;
            return this;
        }

        /**
         * Always marks the TLS protocols as explicitly set; to return to the default, the
         * PbDefaultable overload must be called with PbDefaultable.getDefault().
         */
        public Builder setTlsProtocols(PbStrictFlagSet<HttpClientDomainTlsProtocol> tlsProtocols) {
            return setTlsProtocols(PbDefaultable.of(tlsProtocols));
        }

        public Builder setClientCertificate(PbOptional<CryX509Certificate> clientCertificate) {
            PbArguments.checkNotNull(clientCertificate, "clientCertificate");
            this.clientCertificate = clientCertificate;
            return this;
        }

        public Builder setClientCertificate(CryX509Certificate clientCertificate) {
            return setClientCertificate(PbOptional.of(clientCertificate));
        }

        public Builder setClientPrivateKey(PbOptional<CryPkeyPrivate> clientPrivateKey) {
            PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
            this.clientPrivateKey = clientPrivateKey;
            return this;
        }

        public Builder setClientPrivateKey(CryPkeyPrivate clientPrivateKey) {
            return setClientPrivateKey(PbOptional.of(clientPrivateKey));
        }

        public Builder setServerCertificates(CryX509CertificateList serverCertificates) {
            PbArguments.checkNotNull(serverCertificates, "serverCertificates");
            this.serverCertificates = serverCertificates;
            return this;
        }

        public Builder setBuiltInServerCertificates(boolean builtInServerCertificates) {
            this.builtInServerCertificates = builtInServerCertificates;
            return this;
        }

        public Builder setHostnameVerification(boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public Builder setProxySettings(PbOptional<HttpClientDomainProxyOptions> proxySettings) {
            PbArguments.checkNotNull(proxySettings, "proxySettings");
            this.proxySettings = proxySettings;
            return this;
        }

        public Builder setProxySettings(HttpClientDomainProxyOptions proxySettings) {
            return setProxySettings(PbOptional.of(proxySettings));
        }

        public Builder setBasicCredentials(PbOptional<HttpAuthBasicCredentials> basicCredentials) {
            PbArguments.checkNotNull(basicCredentials, "basicCredentials");
            this.basicCredentials = basicCredentials;
            return this;
        }

        public Builder setBasicCredentials(HttpAuthBasicCredentials basicCredentials) {
            return setBasicCredentials(PbOptional.of(basicCredentials));
        }

        /**
         * PbDefaultable.getDefault() resets the timeout to its default, while PbDefaultable.of
         * with an empty optional turns the timeout off.
         */
        public Builder setIdleTimeout(PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout) {
            PbArguments.checkNotNull(idleTimeout, "idleTimeout");
            this.idleTimeout = idleTimeout;
            return this;
        }

        /**
         * Empty means: no idle timeout.
         */
        public Builder setIdleTimeout(PbOptional<PbIntUnsigned> idleTimeout) {
            // Rejects null before wrapping, so null is not taken to mean "no timeout"; only an
            // empty optional means that.
            PbArguments.checkNotNull(idleTimeout, "idleTimeout");
            return setIdleTimeout(PbDefaultable.of(idleTimeout));
        }

        public Builder setInputBufferSize(PbDefaultable<PbIntUnsigned> inputBufferSize) {
            PbArguments.checkNotNull(inputBufferSize, "inputBufferSize");
            this.inputBufferSize = inputBufferSize;
            return this;
        }

        /**
         * Wraps the int as an explicitly set size, so store writes it even when it equals the
         * default.
         */
        public Builder setInputBufferSize(int inputBufferSize) {
            return setInputBufferSize(PbDefaultable.of(PbIntUnsigned.valueOf(inputBufferSize)));
        }

        public Builder setOutputBufferSize(PbDefaultable<PbIntUnsigned> outputBufferSize) {
            PbArguments.checkNotNull(outputBufferSize, "outputBufferSize");
            this.outputBufferSize = outputBufferSize;
            return this;
        }

        public Builder setOutputBufferSize(int outputBufferSize) {
            return setOutputBufferSize(PbDefaultable.of(PbIntUnsigned.valueOf(outputBufferSize)));
        }

        public Builder setMaxTextMessageSize(PbDefaultable<PbIntUnsigned> maxTextMessageSize) {
            PbArguments.checkNotNull(maxTextMessageSize, "maxTextMessageSize");
            this.maxTextMessageSize = maxTextMessageSize;
            return this;
        }

        public Builder setMaxTextMessageSize(int maxTextMessageSize) {
            return setMaxTextMessageSize(PbDefaultable.of(PbIntUnsigned.valueOf(maxTextMessageSize)));
        }

        public Builder setMaxBinaryMessageSize(PbDefaultable<PbIntUnsigned> maxBinaryMessageSize) {
            PbArguments.checkNotNull(maxBinaryMessageSize, "maxBinaryMessageSize");
            this.maxBinaryMessageSize = maxBinaryMessageSize;
            return this;
        }

        public Builder setMaxBinaryMessageSize(int maxBinaryMessageSize) {
            return setMaxBinaryMessageSize(PbDefaultable.of(PbIntUnsigned.valueOf(maxBinaryMessageSize)));
        }

        /**
         * Each call snapshots the builder's current fields into a new instance.
         */
        public HttpWsClientSocketSetupOptions build() {
            return new HttpWsClientSocketSetupOptions(this);
        }

        /**
         * Builds a fresh snapshot on each call, so the result follows the builder's current state;
         * a builder changed after being put into a hash-based collection is no longer found there.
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
            // Two builders are equal when they would build equal options, which makes the
            // comparison depend on their current state.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of entries stored as single values; renaming one changes the key that store
     * writes.
     */
    private enum Values implements PbStoreField {
        IRI("iri"),
        TLS_PROTOCOLS("tlsProtocols"),
        BUILT_IN_SERVER_CERTIFICATES("builtInServerCertificates"),
        HOSTNAME_VERIFICATION("hostnameVerification"),
        IDLE_TIMEOUT("idleTimeout"),
        INPUT_BUFFER_SIZE("inputBufferSize"),
        OUTPUT_BUFFER_SIZE("outputBufferSize"),
        MAX_TEXT_MESSAGE_SIZE("maxTextMessageSize"),
        MAX_BINARY_MESSAGE_SIZE("maxBinaryMessageSize");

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
     * Addresses of entries stored as nested stores produced by each value's own store method.
     */
    private enum Stores implements PbStoreField {
        PROTOCOLS("protocols"),
        CLIENT_CERTIFICATE("clientCertificate"),
        CLIENT_PRIVATE_KEY("clientPrivateKey"),
        SERVER_CERTIFICATES("serverCertificates"),
        PROXY_SETTINGS("proxySettings"),
        BASIC_CREDENTIALS("basicCredentials");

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
