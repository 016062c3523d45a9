/*
 * Holds TLS channel settings as an immutable value made through Builder, which starts from fixed
 * defaults, null-checks every reference and can start from an existing instance or from a PbStore.
 * store writes the settings out without the private key, and Builder.restore reads them back. A
 * round trip through store and restore therefore drops the key and any certificate that fails to
 * restore. Builder hands its hash, equality, string form and store to a newly built instance, so
 * two builders match when they would build equal options.
 */
package de.galberex.network.tls;

import de.galberex.base.Booleans;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * Immutable TLS channel settings: the server certificate the peer must present, the client
 * certificate and private key sent to it, an optional host name to verify, whether the peer must
 * close the connection with a TLS close notification, and the handshake and close timeouts in
 * milliseconds, each of which may be left at its default.
 */
public final class TlsChannelOptions {

    /**
     * Fallback timeouts that store writes when includeDefaults is set; a stored timeout holds the
     * intValue of its duration.
     */
    private static final PbDuration CLOSE_TIMEOUT_DEFAULT = PbDuration.valueOf(5000);
    private static final PbDuration HANDSHAKE_TIMEOUT_DEFAULT = PbDuration.valueOf(30000);

    /**
     * Built from an untouched builder: no certificates, no key, no verification hostname, inbound
     * close required, and both timeouts in their default state.
     */
    private static final TlsChannelOptions DEFAULT_INSTANCE = new TlsChannelOptions(Builder.newInstance());

    public static TlsChannelOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbDuration getCloseTimeoutDefault() {
        return CLOSE_TIMEOUT_DEFAULT;
    }

    public static PbDuration getHandshakeTimeoutDefault() {
        return HANDSHAKE_TIMEOUT_DEFAULT;
    }

    /**
     * Does not fail on a bad certificate entry, because Builder.restore keeps the default for it;
     * the result can therefore hold fewer settings than the store had.
     */
    public static TlsChannelOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CryX509Certificate> serverCertificate;
    private final PbOptional<CryX509Certificate> clientCertificate;
    private final PbOptional<CryPkeyPrivate> clientPrivateKey;
    private final PbOptional<String> verificationHostname;
    private final boolean inboundCloseMandatory;
    private final PbDefaultable<PbDuration> closeTimeout;
    private final PbDefaultable<PbDuration> handshakeTimeout;

    /**
     * Cached hashCode result, where 0 means not computed; a real hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    /**
     * Takes the builder's fields as they are; the builder's non-null starting values and its
     * null-checking setters keep every field here non-null.
     */
    private TlsChannelOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.serverCertificate = builder.serverCertificate;
        this.clientCertificate = builder.clientCertificate;
        this.clientPrivateKey = builder.clientPrivateKey;
        this.verificationHostname = builder.verificationHostname;
        this.inboundCloseMandatory = builder.inboundCloseMandatory;
        this.closeTimeout = builder.closeTimeout;
        this.handshakeTimeout = builder.handshakeTimeout;
    }

    public PbOptional<CryX509Certificate> getServerCertificate() {
        return serverCertificate;
    }

    public PbOptional<CryX509Certificate> getClientCertificate() {
        return clientCertificate;
    }

    public PbOptional<CryPkeyPrivate> getClientPrivateKey() {
        return clientPrivateKey;
    }

    public PbOptional<String> getVerificationHostname() {
        return verificationHostname;
    }

    public boolean isInboundCloseMandatory() {
        return inboundCloseMandatory;
    }

    public PbDefaultable<PbDuration> getCloseTimeout() {
        return closeTimeout;
    }

    public PbDefaultable<PbDuration> getHandshakeTimeout() {
        return handshakeTimeout;
    }

    /**
     * The private key is never written; timeouts left at their defaults are written only with
     * includeDefaults.
     */
    public PbStore store(final boolean includeDefaults) {
        // Worked example: for getDefaultInstance, store(false) writes only inboundCloseMandatory
        // true, and store(true) adds closeTimeout 5000 and handshakeTimeout 30000 through
        // orDefault.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (serverCertificate.isPresent()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATE.getAddress(), serverCertificate.get().store());
        }
        if (clientCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE.getAddress(), clientCertificate.get().store());
        }
        if (verificationHostname.isPresent()) {
            storeBuilder.setValue(Values.VERIFICATION_HOSTNAME.getAddress(), verificationHostname.get());
        }
        storeBuilder.setValueBool(Values.INBOUND_CLOSE_MANDATORY.getAddress(), inboundCloseMandatory);
        // orDefault puts the class default in place of the default state, so when the entry is
        // written, an explicit 5000 and the default state give the same number.
        if (!closeTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.CLOSE_TIMEOUT.getAddress(),
                    closeTimeout.orDefault(getCloseTimeoutDefault()).intValue());
        }
        if (!handshakeTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.HANDSHAKE_TIMEOUT.getAddress(),
                    handshakeTimeout.orDefault(getHandshakeTimeoutDefault()).intValue());
        }
        return storeBuilder.build();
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
            // Folds all seven fields with multiplier 31; equals compares the same seven, so equal
            // instances hash alike.
            result = prime * result + serverCertificate.hashCode();
            result = prime * result + clientCertificate.hashCode();
            result = prime * result + clientPrivateKey.hashCode();
            result = prime * result + verificationHostname.hashCode();
            result = prime * result + Booleans.hashCode(inboundCloseMandatory);
            result = prime * result + closeTimeout.hashCode();
            result = prime * result + handshakeTimeout.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TlsChannelOptions)) {
            return false;
        }
        final TlsChannelOptions other = (TlsChannelOptions) obj;
        // Cached hashes decide the result only when both are computed and differ; otherwise every
        // field is compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        return serverCertificate.equals(other.serverCertificate)
                && clientCertificate.equals(other.clientCertificate)
                && clientPrivateKey.equals(other.clientPrivateKey)
                && verificationHostname.equals(other.verificationHostname)
                && inboundCloseMandatory == other.inboundCloseMandatory
                && closeTimeout.equals(other.closeTimeout)
                && handshakeTimeout.equals(other.handshakeTimeout);
    }

    @Override
    public String toString() {
        // Uses the non-default form, so timeouts left at their defaults are omitted and the
        // private key never appears.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TlsChannelOptions source) {
            // The copying constructor rejects a null source and takes all seven fields unchanged.
            return new Builder(source);
        }

        /**
         * Entries that are missing or cannot be read keep their defaults. The private key is not
         * in the store and stays absent.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Each certificate is restored on its own, so a bad server certificate entry does not
            // stop the client certificate from being read.
            final PbOptional<PbStore> serverCertificate = store.getStore(Stores.SERVER_CERTIFICATE.getAddress());
            if (serverCertificate.isPresent()) {
                try {
                    builder.setServerCertificate(CryX509Certificate.restore(serverCertificate.get()));
                } catch (final PbRestorationException e) {
                    // use default
                }
            }
            final PbOptional<PbStore> clientCertificate = store.getStore(Stores.CLIENT_CERTIFICATE.getAddress());
            if (clientCertificate.isPresent()) {
                try {
                    builder.setClientCertificate(CryX509Certificate.restore(clientCertificate.get()));
                } catch (final PbRestorationException e) {
                    // use default
                }
            }
            // Unlike the other entries, this one is handed to the builder without a presence
            // check.
            builder.setVerificationHostname(store.getValue(Values.VERIFICATION_HOSTNAME.getAddress()));
            final PbOptional<Boolean> inboundCloseMandatory = store.getValueBool(Values.INBOUND_CLOSE_MANDATORY.getAddress());
            if (inboundCloseMandatory.isPresent()) {
                builder.setInboundCloseMandatory(inboundCloseMandatory.get());
            }
            // A restored timeout is always set as an explicit value through PbDefaultable.of, even
            // when it equals the default; restoring a store(true) result therefore gives explicit
            // timeouts where the source had defaults.
            final PbOptional<PbDuration> closeTimeout = PbDuration.fromInt(store.getValueInt(Values.CLOSE_TIMEOUT.getAddress()));
            if (closeTimeout.isPresent()) {
                builder.setCloseTimeout(closeTimeout.get());
            }
            final PbOptional<PbDuration> handshakeTimeout = PbDuration.fromInt(store.getValueInt(Values.HANDSHAKE_TIMEOUT.getAddress()));
            if (handshakeTimeout.isPresent()) {
                builder.setHandshakeTimeout(handshakeTimeout.get());
            }
            return builder;
        }

        private PbOptional<CryX509Certificate> serverCertificate = PbOptional.empty();
        private PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
        private PbOptional<String> verificationHostname = PbOptional.empty();
        /**
         * Close notification from the peer is required unless it is turned off; store writes this
         * flag every time.
         */
        private boolean inboundCloseMandatory = true;
        private PbDefaultable<PbDuration> closeTimeout = PbDefaultable.getDefault();
        private PbDefaultable<PbDuration> handshakeTimeout = PbDefaultable.getDefault();

        private Builder() {
        }

        private Builder(final TlsChannelOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.serverCertificate = source.serverCertificate;
            this.clientCertificate = source.clientCertificate;
            this.clientPrivateKey = source.clientPrivateKey;
            this.verificationHostname = source.verificationHostname;
            this.inboundCloseMandatory = source.inboundCloseMandatory;
            this.closeTimeout = source.closeTimeout;
            this.handshakeTimeout = source.handshakeTimeout;
        }

        public Builder setServerCertificate(final PbOptional<CryX509Certificate> serverCertificate) {
            PbArguments.checkNotNull(serverCertificate, "serverCertificate");
            this.serverCertificate = serverCertificate;
            return this;
        }

        public Builder setServerCertificate(final CryX509Certificate serverCertificate) {
            // Wraps the certificate in PbOptional.of; to clear a certificate, pass an empty
            // optional to the other overload.
            return setServerCertificate(PbOptional.of(serverCertificate));
        }

        public Builder setClientCertificate(final PbOptional<CryX509Certificate> clientCertificate) {
            PbArguments.checkNotNull(clientCertificate, "clientCertificate");
            this.clientCertificate = clientCertificate;
            return this;
        }

        public Builder setClientCertificate(final CryX509Certificate clientCertificate) {
            return setClientCertificate(PbOptional.of(clientCertificate));
        }

        public Builder setClientPrivateKey(final PbOptional<CryPkeyPrivate> clientPrivateKey) {
            PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
            this.clientPrivateKey = clientPrivateKey;
            return this;
        }

        public Builder setClientPrivateKey(final CryPkeyPrivate clientPrivateKey) {
            return setClientPrivateKey(PbOptional.of(clientPrivateKey));
        }

        public Builder setVerificationHostname(final PbOptional<String> verificationHostname) {
            PbArguments.checkNotNull(verificationHostname, "verificationHostname");
            this.verificationHostname = verificationHostname;
            return this;
        }

        public Builder setVerificationHostname(final String verificationHostname) {
            return setVerificationHostname(PbOptional.of(verificationHostname));
        }

        public Builder setInboundCloseMandatory(final boolean inboundCloseMandatory) {
            this.inboundCloseMandatory = inboundCloseMandatory;
            return this;
        }

        public Builder setCloseTimeout(final PbDefaultable<PbDuration> closeTimeout) {
            PbArguments.checkNotNull(closeTimeout, "closeTimeout");
            this.closeTimeout = closeTimeout;
            return this;
        }

        public Builder setCloseTimeout(final PbDuration closeTimeout) {
            return setCloseTimeout(PbDefaultable.of(closeTimeout));
        }

        public Builder setHandshakeTimeout(final PbDefaultable<PbDuration> handshakeTimeout) {
            PbArguments.checkNotNull(handshakeTimeout, "handshakeTimeout");
            this.handshakeTimeout = handshakeTimeout;
            return this;
        }

        public Builder setHandshakeTimeout(final PbDuration handshakeTimeout) {
            return setHandshakeTimeout(PbDefaultable.of(handshakeTimeout));
        }

        public TlsChannelOptions build() {
            return new TlsChannelOptions(this);
        }

        /**
         * Builds a temporary instance, so the builder's stored form matches what build().store
         * would give.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // A new instance is built on each call, so nothing is cached and the hash follows the
            // builder's current fields.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            // Builders are equal when the instances they would build are equal, which compares all
            // seven fields.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {
        VERIFICATION_HOSTNAME("verificationHostname"),
        INBOUND_CLOSE_MANDATORY("inboundCloseMandatory"),
        CLOSE_TIMEOUT("closeTimeout"),
        HANDSHAKE_TIMEOUT("handshakeTimeout");

        private final PbStoreAddress address;

        private Values(final String address) {
            // These names are the keys that store writes and restore reads. If one is renamed,
            // restore falls back to the default for that field in stores written under the old
            // name.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Certificate entries are written as nested stores; the other settings are scalar entries in
     * Values.
     */
    private enum Stores implements PbStoreField {
        SERVER_CERTIFICATE("serverCertificate"),
        CLIENT_CERTIFICATE("clientCertificate");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
