package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/** All options for the "certificate and private key" page. */
public final class CertificateAndPrivateKeyPageOptions {

    /**
     * Single shared default instance: not activated, with every certificate, info and key field
     * empty.
     */
    private static final CertificateAndPrivateKeyPageOptions DEFAULT_INSTANCE = new CertificateAndPrivateKeyPageOptions(Builder.newInstance());

    /** Returns an instance with default values. */
    public static CertificateAndPrivateKeyPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from the specified store. This is the same as calling {@link Builder#restore(Store)} followed by
     * {@link Builder#build()} in one go.
     */
    public static CertificateAndPrivateKeyPageOptions restore(final Store store) {
        // An entry that cannot be restored keeps its default, so the result may lack a certificate
        // or key that the store contained.
        return Builder.restore(store).build();
    }

    private final boolean activated;
    private final Optional<CryX509Certificate> certificate;
    private final Optional<CertCertificateExt> certificateInfo;
    private final Optional<CryPkeyPrivate> privateKey;
    private final Optional<CryX509Certificate> certEnrollmentCaRootCertificate;

    private CertificateAndPrivateKeyPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.activated = builder.activated;
        this.certificate = builder.certificate;
        this.certificateInfo = builder.certificateInfo;
        this.privateKey = builder.privateKey;
        this.certEnrollmentCaRootCertificate = builder.certEnrollmentCaRootCertificate;
    }

    /** Returns whether this page's options are activated. */
    public boolean isActivated() {
        return activated;
    }

    /** Returns the certificate. */
    public Optional<CryX509Certificate> getCertificate() {
        return certificate;
    }

    /** Returns the certificate info. */
    public Optional<CertCertificateExt> getCertificateInfo() {
        return certificateInfo;
    }

    /** Returns the private key. */
    public Optional<CryPkeyPrivate> getPrivateKey() {
        return privateKey;
    }

    /** Returns the CA root certificate for certificate enrollment. */
    public Optional<CryX509Certificate> getCertEnrollmentCaRootCertificate() {
        return certEnrollmentCaRootCertificate;
    }

    /** Returns a store containing all values of this record; the private key only if {@code includePrivateData}. */
    public Store store(boolean includePrivateData) {
        // Nested values are written as sub-stores under the Stores addresses. Only the activated
        // flag goes under a Values address.
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        if (certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get().store());
        }
        if (certificateInfo.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE_INFO.getAddress(), certificateInfo.get().store());
        }
        // The private key is written only when includePrivateData is true. A store made with false
        // and then restored has an empty private key, so the result is not equal to this instance.
        if (privateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
        }
        // Each Optional field that is absent writes no entry, and restore then leaves it at
        // Optional.empty().
        if (certEnrollmentCaRootCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CERT_ENROLLMENT_CA_ROOT_CERTIFICATE.getAddress(), certEnrollmentCaRootCertificate.get().store());
        }
        return storeBuilder.build();
    }

    /** Returns a new builder, copying all values of this record. Mutating the new builder is allowed. */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled hash cache where 0 means "not yet computed". A genuine hash of 0 is recomputed
     * on every call. The fields are final, so concurrent writers store the same value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + certificate.hashCode();
            result = prime * result + certificateInfo.hashCode();
            // The private key takes part in the hash and in equality even though store(false)
            // leaves it out. Two instances with the same text form can therefore still differ.
            result = prime * result + privateKey.hashCode();
            result = prime * result + certEnrollmentCaRootCertificate.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateAndPrivateKeyPageOptions)) {
            return false;
        }
        final CertificateAndPrivateKeyPageOptions other = (CertificateAndPrivateKeyPageOptions) obj;
        // The shortcut applies only when both hashes are cached. Unequal cached hashes rule out
        // equality, while equal ones fall through to the field checks.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (activated != other.activated) {
            return false;
        }
        if (!certificate.equals(other.certificate)) {
            return false;
        }
        if (!certificateInfo.equals(other.certificateInfo)) {
            return false;
        }
        if (!privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!certEnrollmentCaRootCertificate.equals(other.certEnrollmentCaRootCertificate)) {
            return false;
        }
        return true;
    }

    /** This does the same as calling {@link #store(boolean) store(false)}{@link Store#toString()}. */
    @Override
    public String toString() {
        // Uses store(false), so the private key never appears in the text form, while both
        // certificates and the certificate info do.
        return store(false).toString();
    }

    /**
     * A builder for mutating {@link CertificateAndPrivateKeyPageOptions CertificateAndPrivateKeyPageOptions} objects. This builder is not
     * thread-safe!
     */
    public static final class Builder {

        /** Creates a new builder with default values. */
        public static Builder newInstance() {
            return new Builder();
        }

        /** Creates a new builder, using the values of the specified {@code source}. */
        public static Builder copyOf(CertificateAndPrivateKeyPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a new builder from a store, using default values for any omitted values.<br>
         * Note: This doesn't check if you've specified any unknown values, such as those from newer versions. If you want to detect that, you
         * have to do it yourself.<br>
         * This does not check whether the restored values fullfil your needs (like expected non-null values). This is for you to check.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            // Each failed certificate restore is caught separately, so one bad entry does not
            // prevent the others from loading.
            Optional<Store> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (certificateStore.isPresent()) {
                try {
                    builder.setCertificate(CryX509Certificate.restore(certificateStore.get()));
                } catch (PbRestorationException e) {
                    // an unrestorable value keeps its default
                }
            }
            Optional<Store> certificateInfoStore = store.getStore(Stores.CERTIFICATE_INFO.getAddress());
            if (certificateInfoStore.isPresent()) {
                // Unlike the neighbouring entries, this restore call is not wrapped in a catch for
                // PbRestorationException.
                builder.setCertificateInfo(CertCertificateExt.restore(certificateInfoStore.get()));
            }
            // The private key is present in the store only if it was written with
            // includePrivateData true. Otherwise it stays Optional.empty().
            Optional<Store> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                try {
                    builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
                } catch (PbRestorationException e) {
                    // an unrestorable value keeps its default
                }
            }
            Optional<Store> certEnrollmentCaRootCertificateStore = store.getStore(Stores.CERT_ENROLLMENT_CA_ROOT_CERTIFICATE.getAddress());
            if (certEnrollmentCaRootCertificateStore.isPresent()) {
                try {
                    builder.setCertEnrollmentCaRootCertificate(CryX509Certificate.restore(certEnrollmentCaRootCertificateStore.get()));
                } catch (PbRestorationException e) {
                    // an unrestorable value keeps its default
                }
            }
            return builder;
        }

        private boolean activated;
        private Optional<CryX509Certificate> certificate = Optional.empty();
        private Optional<CertCertificateExt> certificateInfo = Optional.empty();
        private Optional<CryPkeyPrivate> privateKey = Optional.empty();
        private Optional<CryX509Certificate> certEnrollmentCaRootCertificate = Optional.empty();

        private Builder() {
        }

        private Builder(CertificateAndPrivateKeyPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.activated = source.activated;
            this.certificate = source.certificate;
            this.certificateInfo = source.certificateInfo;
            this.privateKey = source.privateKey;
            this.certEnrollmentCaRootCertificate = source.certEnrollmentCaRootCertificate;
        }

        /**
         * Returns the value of activated.<br>
         * Defaults to {@code false}.
         */
        public boolean isActivated() {
            return activated;
        }

        /**
         * Sets the value of activated.
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Returns the value of certificate.<br>
         * Defaults to {@code Optional.empty()}.
         */
        public Optional<CryX509Certificate> getCertificate() {
            return certificate;
        }

        /**
         * Sets the value of certificate.
         */
        public Builder setCertificate(Optional<CryX509Certificate> certificate) {
            Arguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        /**
         * Sets the value of certificate.
         *
         * @see #setCertificate(Optional)
         */
        public Builder setCertificate(CryX509Certificate certificate) {
            // Wraps the value with Optional.of, so pass Optional.empty() to the Optional overload
            // to clear the certificate.
            return setCertificate(Optional.of(certificate));
        }

        /**
         * Returns the value of certificateInfo.<br>
         * Defaults to {@code Optional.empty()}.
         */
        public Optional<CertCertificateExt> getCertificateInfo() {
            return certificateInfo;
        }

        /**
         * Sets the value of certificateInfo.
         */
        public Builder setCertificateInfo(Optional<CertCertificateExt> certificateInfo) {
            Arguments.checkNotNull(certificateInfo, "certificateInfo");
            this.certificateInfo = certificateInfo;
            return this;
        }

        /**
         * Sets the value of certificateInfo.
         *
         * @see #setCertificateInfo(Optional)
         */
        public Builder setCertificateInfo(CertCertificateExt certificateInfo) {
            return setCertificateInfo(Optional.of(certificateInfo));
        }

        /**
         * Returns the value of privateKey.<br>
         * Defaults to {@code Optional.empty()}.
         */
        public Optional<CryPkeyPrivate> getPrivateKey() {
            return privateKey;
        }

        /**
         * Sets the value of privateKey.
         */
        public Builder setPrivateKey(Optional<CryPkeyPrivate> privateKey) {
            Arguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        /**
         * Sets the value of privateKey.
         *
         * @see #setPrivateKey(Optional)
         */
        public Builder setPrivateKey(CryPkeyPrivate privateKey) {
            // Always sets a present key. Use setPrivateKey(Optional.empty()) to remove one.
            return setPrivateKey(Optional.of(privateKey));
        }

        /**
         * Returns the value of certEnrollmentCaRootCertificate.<br>
         * Defaults to {@code Optional.empty()}.
         */
        public Optional<CryX509Certificate> getCertEnrollmentCaRootCertificate() {
            return certEnrollmentCaRootCertificate;
        }

        /**
         * Sets the value of certEnrollmentCaRootCertificate.
         */
        public Builder setCertEnrollmentCaRootCertificate(Optional<CryX509Certificate> certEnrollmentCaRootCertificate) {
            Arguments.checkNotNull(certEnrollmentCaRootCertificate, "certEnrollmentCaRootCertificate");
            this.certEnrollmentCaRootCertificate = certEnrollmentCaRootCertificate;
            return this;
        }

        /**
         * Sets the value of certEnrollmentCaRootCertificate.
         *
         * @see #setCertEnrollmentCaRootCertificate(Optional)
         */
        public Builder setCertEnrollmentCaRootCertificate(CryX509Certificate certEnrollmentCaRootCertificate) {
            return setCertEnrollmentCaRootCertificate(Optional.of(certEnrollmentCaRootCertificate));
        }

        /** Creates a new {@link CertificateAndPrivateKeyPageOptions CertificateAndPrivateKeyPageOptions} object from this builder. */
        public CertificateAndPrivateKeyPageOptions build() {
            return new CertificateAndPrivateKeyPageOptions(this);
        }

        /** This does the same as {@link #build()}.{@link CertificateAndPrivateKeyPageOptions#store(boolean)}. */
        public Store store(boolean includePrivateData) {
            // Builds first, so the includePrivateData rule applies exactly as it does on the built
            // instance.
            return build().store(includePrivateData);
        }

        /** This does the same as {@link #build()}.{@link CertificateAndPrivateKeyPageOptions#hashCode()}. */
        @Override
        public int hashCode() {
            // A new instance is built on each call, so the hash follows the builder's mutable
            // state and changes when setters are used.
            return build().hashCode();
        }

        /**
         * This is semantically the same as calling {@link CertificateAndPrivateKeyPageOptions#equals(Object)} on the built objects.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Compares what both builders would build now, including the private key, so the
            // result changes with later mutation.
            return build().equals(other.build());
        }

        /** This does the same as calling {@link #build()}{@link CertificateAndPrivateKeyPageOptions#toString()}. */
        @Override
        public String toString() {
            // Goes through the built instance's toString, which uses store(false), so the private
            // key is left out here as well.
            return build().toString();
        }

    }

    private static enum Values implements StoreField {

        /**
         * The flag is a scalar value and therefore lives in Values, apart from the nested
         * sub-stores. This key name is persisted.
         */
        ACTIVATED("activated");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    private static enum Stores implements StoreField {

        /**
         * These names are persisted sub-store keys. Renaming one makes restore miss data written
         * under the old key.
         */
        CERTIFICATE("certificate"),
        CERTIFICATE_INFO("certificateInfo"),
        PRIVATE_KEY("privateKey"),
        CERT_ENROLLMENT_CA_ROOT_CERTIFICATE("certEnrollmentCaRootCertificate");

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

}
