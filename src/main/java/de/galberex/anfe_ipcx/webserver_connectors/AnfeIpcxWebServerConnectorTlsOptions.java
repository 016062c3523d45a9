/*
 * Holds an immutable set of optional TLS settings for a web server connector: protocols, two
 * boolean flags, a PEM private key and certificate, and two PEM certificate lists. Every instance
 * is built from the nested Builder, which starts with all fields empty, copies an existing
 * instance, or is filled from a PbStore by restore. store() writes each present field under the
 * address named in the Stores or Values enum, and Builder.restore reads the same addresses back,
 * so the two must be changed together. Equality and the cached hash cover all seven fields, and
 * toString prints the store form.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPem;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPemList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for TLS
 */
// CSOFF: HiddenField
public class AnfeIpcxWebServerConnectorTlsOptions {
    /**
     * Built from a fresh Builder, so every field is empty; store() on it therefore writes an empty
     * store.
     */
    private static final AnfeIpcxWebServerConnectorTlsOptions DEFAULT_INSTANCE =
            new AnfeIpcxWebServerConnectorTlsOptions(Builder.newInstance());
    /**
     * TLS Protocols
     */
    private final PbOptional<AnfeIpcxWebServerTlsProtocolSet> protocols;
    /**
     * Verify hostnames
     */
    private final PbOptional<Boolean> hostnameVerification;
    /**
     * Demand a client certificate
     */
    private final PbOptional<Boolean> demandClientCertificate;
    /**
     * Private key in PEM format
     */
    private final PbOptional<AnfeIpcxCryPem> privateKey;
    /**
     * Certificate in PEM format
     */
    private final PbOptional<AnfeIpcxCryPem> certificate;
    /**
     * Additional certificates in PEM format
     */
    private final PbOptional<AnfeIpcxCryPemList> extraCertificates;
    /**
     * Trusted certificates in PEM format
     */
    private final PbOptional<AnfeIpcxCryPemList> trustedCertificates;
    /**
     * Lazily computed hash; 0 means not yet computed. If the real hash happens to be 0, it is
     * recomputed on every call and the shortcut in equals is never taken for this object.
     */
    private int hash;


    /**
     * Returns the shared all-empty instance instead of allocating a new one on each call.
     */
    public static AnfeIpcxWebServerConnectorTlsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Rebuilds an instance from a store written by store(); addresses that are absent leave the
     * matching field empty.
     */
    public static AnfeIpcxWebServerConnectorTlsOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Copies the builder's field references. The builder's setters replace their fields rather
     * than change the held values, so later setter calls on the same builder do not reach an
     * instance that is already built.
     */
    public AnfeIpcxWebServerConnectorTlsOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.protocols = builder.protocols;
        this.hostnameVerification = builder.hostnameVerification;
        this.demandClientCertificate = builder.demandClientCertificate;
        this.privateKey = builder.privateKey;
        this.certificate = builder.certificate;
        this.extraCertificates = builder.extraCertificates;
        this.trustedCertificates = builder.trustedCertificates;
    }


    public PbOptional<AnfeIpcxWebServerTlsProtocolSet> getProtocols() {
        return this.protocols;
    }

    public PbOptional<Boolean> getHostnameVerification() {
        return this.hostnameVerification;
    }

    public PbOptional<Boolean> getDemandClientCertificate() {
        return this.demandClientCertificate;
    }

    public PbOptional<AnfeIpcxCryPem> getPrivateKey() {
        return this.privateKey;
    }

    public PbOptional<AnfeIpcxCryPem> getCertificate() {
        return this.certificate;
    }

    public PbOptional<AnfeIpcxCryPemList> getExtraCertificates() {
        return this.extraCertificates;
    }

    public PbOptional<AnfeIpcxCryPemList> getTrustedCertificates() {
        return this.trustedCertificates;
    }


    /**
     * Only present fields are written, so an empty field leaves no entry at all. The two flags go
     * in as plain boolean values; every other field is written as a nested store produced by that
     * field's own store() method.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each field follows the same pattern: skip when empty, otherwise write under the fixed
        // address that Builder.restore reads from.
        if (this.protocols.isPresent()) {
            storeBuilder.setStore(Stores.PROTOCOLS.getAddress(), this.protocols.get().store());
        }
        if (this.hostnameVerification.isPresent()) {
            storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(),
                    this.hostnameVerification.get().booleanValue());
        }
        if (this.demandClientCertificate.isPresent()) {
            storeBuilder.setValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress(),
                    this.demandClientCertificate.get().booleanValue());
        }
        if (this.privateKey.isPresent()) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());
        }
        if (this.certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.get().store());
        }
        if (this.extraCertificates.isPresent()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), this.extraCertificates.get().store());
        }
        if (this.trustedCertificates.isPresent()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), this.trustedCertificates.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder that holds the same field references as this instance, so changing one
     * setting keeps the other six.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // A local copy is used so that the field is read once and written only after the full
        // value is computed.
        int result = this.hash;
        if (result == 0) {
            // Standard 31-based fold: result = 31 * (... (31 * (31 * 1 + h(protocols)) +
            // h(hostnameVerification)) ...) + h(trustedCertificates), with the fields taken in the
            // same order as in equals.
            final int prime = 31;
            result = 1;
            result = prime * result + this.protocols.hashCode();
            result = prime * result + this.hostnameVerification.hashCode();
            result = prime * result + this.demandClientCertificate.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.extraCertificates.hashCode();
            result = prime * result + this.trustedCertificates.hashCode();

            // Caching is possible because all seven fields are final references set in the
            // constructor.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxWebServerConnectorTlsOptions)) {
            return false;
        }
        final AnfeIpcxWebServerConnectorTlsOptions other = (AnfeIpcxWebServerConnectorTlsOptions) obj;

        // Two differing cached hashes prove inequality without comparing fields; the test applies
        // only when both objects have already computed a nonzero hash.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Fields are compared through PbOptional.equals, so two empty fields count as equal and an
        // empty field never equals a present one.
        if (!this.protocols.equals(other.protocols)) {
            return false;
        }
        if (!this.hostnameVerification.equals(other.hostnameVerification)) {
            return false;
        }
        if (!this.demandClientCertificate.equals(other.demandClientCertificate)) {
            return false;
        }
        if (!this.privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        if (!this.extraCertificates.equals(other.extraCertificates)) {
            return false;
        }
        if (!this.trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form, so the text shows only the fields that are present.
        return store().toString();
    }


    // region // stores
    private enum Stores implements PbStoreField {
        /**
         * Addresses of fields written as nested stores. Each string is the key used by both
         * store() and restore; changing one means stores written with the old key no longer
         * restore that field.
         */
        PROTOCOLS("protocols"),
        PRIVATE_KEY("privateKey"),
        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates"),
        TRUSTED_CERTIFICATES("trustedCertificates");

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
    // endregion


    // region // values
    private enum Values implements PbStoreField {
        /**
         * Addresses of the two fields written as plain boolean values rather than nested stores.
         * The strings act as keys in the same way as in Stores.
         */
        HOSTNAME_VERIFICATION("hostnameVerification"),
        DEMAND_CLIENT_CERTIFICATE("demandClientCertificate");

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
    // endregion


    // region // builder
    public static final class Builder {
        /**
         * Every field starts empty.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the field references of source; the builder can then be changed without affecting
         * source.
         */
        public static Builder copyOf(final AnfeIpcxWebServerConnectorTlsOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known address and calls the matching setter only when an entry is found, so a
         * missing entry leaves the field empty instead of failing. Entries under other addresses
         * are not read. A protocols store is turned back into a protocol set by its own restore,
         * and the PEM fields by AnfeIpcxCryPem.restore or AnfeIpcxCryPemList.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> protocolsStore = store.getStore(Stores.PROTOCOLS.getAddress());
            if (protocolsStore.isPresent()) {
                builder.setProtocols(AnfeIpcxWebServerTlsProtocolSet.restore(protocolsStore.get()));
            }

            // Boolean flags are read with getValueBool, matching the setValueBool calls in
            // store().
            final PbOptional<Boolean> hostnameVerification =
                    store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
            if (hostnameVerification.isPresent()) {
                builder.setHostnameVerification(hostnameVerification.get());
            }

            final PbOptional<Boolean> demandClientCertificate =
                    store.getValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress());
            if (demandClientCertificate.isPresent()) {
                builder.setDemandClientCertificate(demandClientCertificate.get());
            }

            final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                builder.setPrivateKey(AnfeIpcxCryPem.restore(privateKeyStore.get()));
            }

            final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (certificateStore.isPresent()) {
                builder.setCertificate(AnfeIpcxCryPem.restore(certificateStore.get()));
            }

            final PbOptional<PbStore> extraCertificatesStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
            if (extraCertificatesStore.isPresent()) {
                builder.setExtraCertificates(AnfeIpcxCryPemList.restore(extraCertificatesStore.get()));
            }

            final PbOptional<PbStore> trustedCertificatesStore =
                    store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
            if (trustedCertificatesStore.isPresent()) {
                builder.setTrustedCertificates(AnfeIpcxCryPemList.restore(trustedCertificatesStore.get()));
            }

            return builder;
        }


        /**
         * Mutable working copies of the seven fields; each is always a PbOptional reference, empty
         * by default, because every PbOptional setter rejects null.
         */
        private PbOptional<AnfeIpcxWebServerTlsProtocolSet> protocols;
        private PbOptional<Boolean> hostnameVerification;
        private PbOptional<Boolean> demandClientCertificate;
        private PbOptional<AnfeIpcxCryPem> privateKey;
        private PbOptional<AnfeIpcxCryPem> certificate;
        private PbOptional<AnfeIpcxCryPemList> extraCertificates;
        private PbOptional<AnfeIpcxCryPemList> trustedCertificates;

        private Builder() {
            this.protocols = PbOptional.empty();
            this.hostnameVerification = PbOptional.empty();
            this.demandClientCertificate = PbOptional.empty();
            this.privateKey = PbOptional.empty();
            this.certificate = PbOptional.empty();
            this.extraCertificates = PbOptional.empty();
            this.trustedCertificates = PbOptional.empty();
        }

        /**
         * Takes over the same PbOptional references that the source holds.
         */
        private Builder(final AnfeIpcxWebServerConnectorTlsOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.protocols = source.protocols;
            this.hostnameVerification = source.hostnameVerification;
            this.demandClientCertificate = source.demandClientCertificate;
            this.privateKey = source.privateKey;
            this.certificate = source.certificate;
            this.extraCertificates = source.extraCertificates;
            this.trustedCertificates = source.trustedCertificates;
        }


        public PbOptional<AnfeIpcxWebServerTlsProtocolSet> getProtocols() {
            return this.protocols;
        }

        /**
         * Accepts an empty PbOptional, which clears the field; a null reference is rejected by
         * checkNotNull.
         */
        public Builder setProtocols(final PbOptional<AnfeIpcxWebServerTlsProtocolSet> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");
            this.protocols = protocols;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of and delegates to the PbOptional
         * setter. The other value setters below follow the same pattern.
         */
        public Builder setProtocols(final AnfeIpcxWebServerTlsProtocolSet protocols) {
            //noinspection SuspiciousNameCombination
            return setProtocols(PbOptional.of(protocols));
        }

        public PbOptional<Boolean> getHostnameVerification() {
            return this.hostnameVerification;
        }

        public Builder setHostnameVerification(final PbOptional<Boolean> hostnameVerification) {
            PbArguments.checkNotNull(hostnameVerification, "hostnameVerification");
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public Builder setHostnameVerification(final Boolean hostnameVerification) {
            //noinspection SuspiciousNameCombination
            return setHostnameVerification(PbOptional.of(hostnameVerification));
        }

        public PbOptional<Boolean> getDemandClientCertificate() {
            return this.demandClientCertificate;
        }

        public Builder setDemandClientCertificate(final PbOptional<Boolean> demandClientCertificate) {
            PbArguments.checkNotNull(demandClientCertificate, "demandClientCertificate");
            this.demandClientCertificate = demandClientCertificate;
            return this;
        }

        public Builder setDemandClientCertificate(final Boolean demandClientCertificate) {
            //noinspection SuspiciousNameCombination
            return setDemandClientCertificate(PbOptional.of(demandClientCertificate));
        }

        public PbOptional<AnfeIpcxCryPem> getPrivateKey() {
            return this.privateKey;
        }

        public Builder setPrivateKey(final PbOptional<AnfeIpcxCryPem> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        public Builder setPrivateKey(final AnfeIpcxCryPem privateKey) {
            //noinspection SuspiciousNameCombination
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public PbOptional<AnfeIpcxCryPem> getCertificate() {
            return this.certificate;
        }

        public Builder setCertificate(final PbOptional<AnfeIpcxCryPem> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public Builder setCertificate(final AnfeIpcxCryPem certificate) {
            //noinspection SuspiciousNameCombination
            return setCertificate(PbOptional.of(certificate));
        }

        public PbOptional<AnfeIpcxCryPemList> getExtraCertificates() {
            return this.extraCertificates;
        }

        public Builder setExtraCertificates(final PbOptional<AnfeIpcxCryPemList> extraCertificates) {
            PbArguments.checkNotNull(extraCertificates, "extraCertificates");
            this.extraCertificates = extraCertificates;
            return this;
        }

        public Builder setExtraCertificates(final AnfeIpcxCryPemList extraCertificates) {
            //noinspection SuspiciousNameCombination
            return setExtraCertificates(PbOptional.of(extraCertificates));
        }

        public PbOptional<AnfeIpcxCryPemList> getTrustedCertificates() {
            return this.trustedCertificates;
        }

        public Builder setTrustedCertificates(final PbOptional<AnfeIpcxCryPemList> trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public Builder setTrustedCertificates(final AnfeIpcxCryPemList trustedCertificates) {
            //noinspection SuspiciousNameCombination
            return setTrustedCertificates(PbOptional.of(trustedCertificates));
        }


        /**
         * Can be called repeatedly; each call creates a new instance from the current field
         * values.
         */
        public AnfeIpcxWebServerConnectorTlsOptions build() {
            return new AnfeIpcxWebServerConnectorTlsOptions(this);
        }

        /**
         * Builds a temporary instance and stores that, so the output always matches what build()
         * would produce now.
         */
        public PbStore store() {
            return build().store();
        }


        /**
         * Builds a new instance on every call, so nothing is cached. The result follows the
         * builder's current contents and changes after any setter call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal, that is, when all
         * seven fields are equal at the time of the call.
         */
        @Override
        public boolean equals(final Object obj) {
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
    // endregion
}
// CSON: HiddenField
