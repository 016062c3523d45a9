/*
 * Holds an immutable set of page settings (visibility, activation, a default wizard mode, four
 * enable flags for certificate sources, and optional certificate, certificate info, private key
 * and CA root certificate values) and converts them to and from a PbStore. Builder is the only way
 * to create instances: build copies the builder's fields into final fields, newBuilder goes the
 * other way through copyOf, and restore reads a store into a fresh builder so missing keys keep
 * the defaults. store writes each scalar under a Values address and each present object as a
 * nested store under a Stores address, leaving out the private key on request. equals and hashCode
 * cover all eleven fields, with the hash cached in one mutable field, and the builder's store,
 * equals, hashCode and toString all delegate to a freshly built instance.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * Immutable settings for the certificate and private key page; instances come only from Builder,
 * and every Optional field is never null because the builder setters reject null.
 */
public final class CertificateAndPrivateKeyPageOptions {
    /**
     * Built from a fresh builder, so it carries the builder defaults: not visible, not activated,
     * certificate enrollment request mode, all four source options enabled and no certificate or
     * key.
     */
    private static final CertificateAndPrivateKeyPageOptions DEFAULT_INSTANCE =
            new CertificateAndPrivateKeyPageOptions(Builder.newInstance());

    /**
     * Store keys for the scalar settings; the address strings are the persisted names, so renaming
     * one breaks restoring stores already written.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        ACTIVATED("activated"),
        /**
         * The mode is written with setValue but read back through
         * CertificateAndPrivateKeyWizardMode.fromString, so whatever text the store holds for it
         * must be something fromString accepts, or restore keeps the default mode.
         */
        MODE_DEFAULT("modeDefault"),
        /**
         * The constant name differs from its address "importEnabled"; only the address reaches the
         * store.
         */
        IMPORT_ENABLED_ENABLED("importEnabled"),
        /**
         * Like importEnabled, these three flags default to true in the builder, so a store that
         * lacks any of them restores with that option enabled.
         */
        SELF_SIGNED_CERTIFICATE_ENABLED("selfSignedCertificateEnabled"),
        CSR_ENABLED("csrEnabled"),
        CERT_ENROLLMENT_ENABLED("certEnrollmentEnabled");

        /**
         * Built once in the constructor, so each getAddress call returns the same PbStoreAddress
         * object instead of creating a new one.
         */
        private final PbStoreAddress address;

        Values(final String address) {
            // Rejects a null address while the enum constants are created, so every constant must
            // pass a non-null literal.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Store keys for the nested stores of certificate and key objects; each is written only when
     * its value is present.
     */
    private enum Stores implements PbStoreField {
        /**
         * CERTIFICATE and CERT_ENROLLMENT_CA_ROOT_CERTIFICATE hold the same type and are both
         * restored with CryX509Certificate.restore; only their address keeps them apart in the
         * store.
         */
        CERTIFICATE("certificate"),
        CERTIFICATE_INFO("certificateInfo"),
        PRIVATE_KEY("privateKey"),
        CERT_ENROLLMENT_CA_ROOT_CERTIFICATE("certEnrollmentCaRootCertificate");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The same object is returned on each call; because instances are immutable, callers share it
     * without copying.
     */
    public static CertificateAndPrivateKeyPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store keep the builder defaults rather than failing.
     */
    public static CertificateAndPrivateKeyPageOptions restore(final PbStore store) {
        // Goes through Builder.restore, so the dropping of nested certificate and key stores that
        // fail to restore applies here as well.
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final boolean activated;
    private final CertificateAndPrivateKeyWizardMode modeDefault;
    private final boolean importEnabled;
    private final boolean selfSignedCertificateEnabled;
    private final boolean csrEnabled;
    private final boolean certEnrollmentEnabled;
    /**
     * The four Optional fields hold the certificate and key objects; empty means absent, and store
     * then writes no key for that value.
     */
    private final PbOptional<CryX509Certificate> certificate;
    private final PbOptional<CertCertificateExt> certificateInfo;
    private final PbOptional<CryPkeyPrivate> privateKey;
    private final PbOptional<CryX509Certificate> certEnrollmentCaRootCertificate;

    /**
     * Cached hash code, with 0 meaning not yet computed; a real hash of 0 is simply recomputed on
     * each call.
     */
    private int hash;

    /**
     * Private so that Builder.build is the only way in; the builder's null checks are what keep
     * modeDefault and the Optional fields non-null here.
     */
    private CertificateAndPrivateKeyPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.activated = builder.activated;
        this.modeDefault = builder.modeDefault;
        this.importEnabled = builder.importEnabled;
        this.selfSignedCertificateEnabled = builder.selfSignedCertificateEnabled;
        this.csrEnabled = builder.csrEnabled;
        this.certEnrollmentEnabled = builder.certEnrollmentEnabled;
        // The Optional references are copied as they are; a later setter call on the builder
        // replaces the builder's reference and leaves this instance unchanged.
        this.certificate = builder.certificate;
        this.certificateInfo = builder.certificateInfo;
        this.privateKey = builder.privateKey;
        this.certEnrollmentCaRootCertificate = builder.certEnrollmentCaRootCertificate;
    }

    /**
     * The accessors return the stored values directly; the Optional getters hand out the same
     * Optional objects this instance holds.
     */
    public boolean isVisible() {
        return this.visible;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public CertificateAndPrivateKeyWizardMode getModeDefault() {
        return this.modeDefault;
    }

    public boolean isImportEnabled() {
        return this.importEnabled;
    }

    public boolean isSelfSignedCertificateEnabled() {
        return this.selfSignedCertificateEnabled;
    }

    public boolean isCsrEnabled() {
        return this.csrEnabled;
    }

    public boolean isCertEnrollmentEnabled() {
        return this.certEnrollmentEnabled;
    }

    public PbOptional<CryX509Certificate> getCertificate() {
        return this.certificate;
    }

    public PbOptional<CertCertificateExt> getCertificateInfo() {
        return this.certificateInfo;
    }

    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return this.privateKey;
    }

    public PbOptional<CryX509Certificate> getCertEnrollmentCaRootCertificate() {
        return this.certEnrollmentCaRootCertificate;
    }

    /**
     * With includePrivateData false the private key is left out, so restoring that store yields an
     * object without a key that is not equal to the source.
     */
    public PbStore store(final boolean includePrivateData) {
        // A new store is built on each call; nothing about it is cached.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The seven scalar values are always written, even when they equal the builder defaults,
        // so restoring the store gives back exactly these values.
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), this.activated);
        storeBuilder.setValue(Values.MODE_DEFAULT.getAddress(), this.modeDefault);
        storeBuilder.setValueBool(Values.IMPORT_ENABLED_ENABLED.getAddress(), this.importEnabled);
        storeBuilder.setValueBool(Values.SELF_SIGNED_CERTIFICATE_ENABLED.getAddress(), this.selfSignedCertificateEnabled);
        storeBuilder.setValueBool(Values.CSR_ENABLED.getAddress(), this.csrEnabled);
        storeBuilder.setValueBool(Values.CERT_ENROLLMENT_ENABLED.getAddress(), this.certEnrollmentEnabled);

        // Each object goes into its own nested store; an empty Optional writes no key, and restore
        // then leaves that field empty.
        if (this.certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.get().store());

        }
        // certificateInfo is written on its own; the code does not require it to be present
        // together with certificate.
        if (this.certificateInfo.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE_INFO.getAddress(), this.certificateInfo.get().store());

        }
        // Both conditions must hold; toString depends on this to keep the key out of its text.
        if (this.privateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());

        }
        if (this.certEnrollmentCaRootCertificate.isPresent()) {
            storeBuilder.setStore(Stores.CERT_ENROLLMENT_CA_ROOT_CERTIFICATE.getAddress(), this.certEnrollmentCaRootCertificate.get().store());

        }

        return storeBuilder.build();
    }

    /**
     * Passes on only the activation flag and the certificate and key values; visibility, the
     * default mode and the enable flags are not carried over.
     */
    public de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions toNodeWizardOptions() {
        // Example: an instance with visible true, a non-default mode and csrEnabled false yields
        // options with visible false, mode REQUEST_CERTIFICATE_ENROLLMENT and csrEnabled true,
        // while activation and the four object values match this instance.
        return de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions.Builder.newInstance()
                .setActivated(activated)
                .setCertificate(certificate)
                .setCertificateInfo(certificateInfo)
                .setPrivateKey(privateKey)
                .setCertEnrollmentCaRootCertificate(certEnrollmentCaRootCertificate)
                .build();
    }

    /**
     * Returns a builder filled with this instance's values, so a caller can change one field and
     * build a modified copy while this instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash is built over every field in the same set used by equals, so equal objects always
     * hash alike.
     */
    @Override
    public int hashCode() {
        // The cached field is read once into a local, so the check and the returned value both use
        // that single read.
        int result = this.hash;
        if (result == 0) {
            // Standard 31-multiplier fold in which field order matters: with two field hashes a
            // and b the result is 31 * (31 * 1 + a) + b, which is 961 + 31a + b.
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(this.visible);
            result = prime * result + Booleans.hashCode(this.activated);
            // modeDefault is never null, since the builder default is non-null and its setter
            // rejects null.
            result = prime * result + this.modeDefault.hashCode();
            result = prime * result + Booleans.hashCode(this.importEnabled);
            result = prime * result + Booleans.hashCode(this.selfSignedCertificateEnabled);
            result = prime * result + Booleans.hashCode(this.csrEnabled);
            result = prime * result + Booleans.hashCode(this.certEnrollmentEnabled);
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.certificateInfo.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.certEnrollmentCaRootCertificate.hashCode();
            // Stored without synchronisation; threads that race here each compute the same value
            // from the final fields, so the cache only ever holds that value.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check comes first, so comparing an instance with itself does no field work.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null as well; the class is final, so no subclass can make the
        // comparison one-sided.
        if (!(obj instanceof CertificateAndPrivateKeyPageOptions)) {
            return false;
        }
        final CertificateAndPrivateKeyPageOptions other = (CertificateAndPrivateKeyPageOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparison is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in declaration order, the scalars with == and modeDefault and the
        // Optionals with equals; the first difference returns false.
        if (this.visible != other.visible) {
            return false;
        }
        if (this.activated != other.activated) {
            return false;
        }
        if (!this.modeDefault.equals(other.modeDefault)) {
            return false;
        }
        if (this.importEnabled != other.importEnabled) {
            return false;
        }
        if (this.selfSignedCertificateEnabled != other.selfSignedCertificateEnabled) {
            return false;
        }
        if (this.csrEnabled != other.csrEnabled) {
            return false;
        }
        if (this.certEnrollmentEnabled != other.certEnrollmentEnabled) {
            return false;
        }
        if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        if (!this.certificateInfo.equals(other.certificateInfo)) {
            return false;
        }
        // privateKey takes part in equals and hashCode even though toString hides it, so two
        // instances that print the same text can still be unequal.
        if (!this.privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!this.certEnrollmentCaRootCertificate.equals(other.certEnrollmentCaRootCertificate)) {
            return false;
        }
        return true;
    }

    /**
     * Because the text comes from store(false), any change to what store writes also changes this
     * output.
     */
    @Override
    public String toString() {
        // Passes false so the private key never appears in the text.
        return store(false).toString();
    }

    /**
     * Mutable and not synchronised; it starts from the defaults declared on its fields, and each
     * setter returns this so calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from an existing instance; the copy constructor rejects a null source.
         */
        public static Builder copyOf(final CertificateAndPrivateKeyPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores leniently: absent values keep the defaults, and a certificate or key that fails
         * to restore with PbRestorationException is dropped instead of failing the whole restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Starting from a fresh builder means each absent key keeps its declared default; for
            // example, a store holding only visible true restores with visible true, activation
            // false and every enable flag true.
            final Builder builder = Builder.newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            // An absent or unrecognised mode string yields an empty Optional and leaves the
            // default mode in place.
            final PbOptional<CertificateAndPrivateKeyWizardMode> modeDefault =
                    CertificateAndPrivateKeyWizardMode.fromString(store.getValue(Values.MODE_DEFAULT.getAddress()));
            if (modeDefault.isPresent()) {
                builder.setModeDefault(modeDefault.get());
            }
            final PbOptional<Boolean> importEnabled = store.getValueBool(Values.IMPORT_ENABLED_ENABLED.getAddress());
            if (importEnabled.isPresent()) {
                builder.setImportEnabled(importEnabled.get());
            }
            final PbOptional<Boolean> selfSignedCertificateEnabled = store.getValueBool(Values.SELF_SIGNED_CERTIFICATE_ENABLED.getAddress());
            if (selfSignedCertificateEnabled.isPresent()) {
                builder.setSelfSignedCertificateEnabled(selfSignedCertificateEnabled.get());
            }
            final PbOptional<Boolean> csrEnabled = store.getValueBool(Values.CSR_ENABLED.getAddress());
            if (csrEnabled.isPresent()) {
                builder.setCsrEnabled(csrEnabled.get());
            }
            final PbOptional<Boolean> certEnrollmentEnabled = store.getValueBool(Values.CERT_ENROLLMENT_ENABLED.getAddress());
            if (certEnrollmentEnabled.isPresent()) {
                builder.setCertEnrollmentEnabled(certEnrollmentEnabled.get());
            }

            // Each nested store is restored on its own; a PbRestorationException on the
            // certificate leaves it empty, and the stores after it are still read.
            final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (certificateStore.isPresent()) {
                try {
                    builder.setCertificate(CryX509Certificate.restore(certificateStore.get()));
                } catch (PbRestorationException e) {
                    // ignored
                }
            }
            final PbOptional<PbStore> certificateInfoStore = store.getStore(Stores.CERTIFICATE_INFO.getAddress());
            if (certificateInfoStore.isPresent()) {
                // Unlike the other nested stores, this restore is not wrapped in a catch, so its
                // exceptions reach the caller.
                builder.setCertificateInfo(CertCertificateExt.restore(certificateInfoStore.get()));
            }
            // A store written with includePrivateData false has no privateKey entry, so it
            // restores here with an empty key.
            final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                try {
                    builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
                } catch (PbRestorationException e) {
                    // ignored
                }
            }
            final PbOptional<PbStore> certEnrollmentCaRootCertificateStore = store.getStore(Stores.CERT_ENROLLMENT_CA_ROOT_CERTIFICATE.getAddress());
            if (certEnrollmentCaRootCertificateStore.isPresent()) {
                try {
                    builder.setCertEnrollmentCaRootCertificate(CryX509Certificate.restore(certEnrollmentCaRootCertificateStore.get()));
                } catch (PbRestorationException e) {
                    // ignored
                }
            }
            // Returns the builder rather than built options, so callers can adjust fields before
            // calling build.
            return builder;
        }

        /**
         * visible and activated start as false through the default values of boolean fields.
         */
        private boolean visible;
        private boolean activated;
        /**
         * These defaults also form the default instance and fill in any key a restored store
         * lacks.
         */
        private CertificateAndPrivateKeyWizardMode modeDefault = CertificateAndPrivateKeyWizardMode.REQUEST_CERTIFICATE_ENROLLMENT;
        private boolean importEnabled = true;
        private boolean selfSignedCertificateEnabled = true;
        private boolean csrEnabled = true;
        private boolean certEnrollmentEnabled = true;
        /**
         * Every Optional starts empty rather than null, which store, equals and hashCode rely on
         * when they call methods on these fields without a null check.
         */
        private PbOptional<CryX509Certificate> certificate = PbOptional.empty();
        private PbOptional<CertCertificateExt> certificateInfo = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();
        private PbOptional<CryX509Certificate> certEnrollmentCaRootCertificate = PbOptional.empty();

        /**
         * Used by newInstance; every field keeps its declared default.
         */
        private Builder() {
        }

        /**
         * Copies the field references; the Optional fields are shared with the source.
         */
        private Builder(final CertificateAndPrivateKeyPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.visible = source.visible;
            this.activated = source.activated;
            this.modeDefault = source.modeDefault;
            this.importEnabled = source.importEnabled;
            this.selfSignedCertificateEnabled = source.selfSignedCertificateEnabled;
            this.csrEnabled = source.csrEnabled;
            this.certEnrollmentEnabled = source.certEnrollmentEnabled;

            // The source's Optional objects are reused; the setters only replace these references
            // and never modify the objects, so the source keeps its values.
            this.certificate = source.certificate;
            this.certificateInfo = source.certificateInfo;
            this.privateKey = source.privateKey;
            this.certEnrollmentCaRootCertificate = source.certEnrollmentCaRootCertificate;
        }

        public boolean isVisible() {
            return this.visible;
        }

        /**
         * The boolean setters take any value without checks; only the object setters check for
         * null.
         */
        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public boolean isActivated() {
            return this.activated;
        }

        public Builder setActivated(final boolean activated) {
            this.activated = activated;
            return this;
        }

        public CertificateAndPrivateKeyWizardMode getModeDefault() {
            return this.modeDefault;
        }

        /**
         * Null is rejected so that equals and hashCode can call methods on modeDefault without a
         * null check.
         */
        public Builder setModeDefault(final CertificateAndPrivateKeyWizardMode modeDefault) {
            PbArguments.checkNotNull(modeDefault, "modeDefault");

            this.modeDefault = modeDefault;
            return this;
        }

        public boolean isImportEnabled() {
            return this.importEnabled;
        }

        public Builder setImportEnabled(final boolean importEnabled) {
            this.importEnabled = importEnabled;
            return this;
        }

        public boolean isSelfSignedCertificateEnabled() {
            return this.selfSignedCertificateEnabled;
        }

        public Builder setSelfSignedCertificateEnabled(final boolean selfSignedCertificateEnabled) {
            this.selfSignedCertificateEnabled = selfSignedCertificateEnabled;
            return this;
        }

        public boolean isCsrEnabled() {
            return this.csrEnabled;
        }

        public Builder setCsrEnabled(final boolean csrEnabled) {
            this.csrEnabled = csrEnabled;
            return this;
        }

        public boolean isCertEnrollmentEnabled() {
            return this.certEnrollmentEnabled;
        }

        public Builder setCertEnrollmentEnabled(final boolean certEnrollmentEnabled) {
            this.certEnrollmentEnabled = certEnrollmentEnabled;
            return this;
        }

        public PbOptional<CryX509Certificate> getCertificate() {
            return this.certificate;
        }

        /**
         * Passing PbOptional.empty() clears the certificate; a null Optional is rejected.
         */
        public Builder setCertificate(final PbOptional<CryX509Certificate> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");

            this.certificate = certificate;
            return this;
        }

        /**
         * Convenience overload that wraps the value; it goes through the Optional setter.
         */
        public Builder setCertificate(final CryX509Certificate certificate) {
            // To clear the field, use the Optional overload with an empty value instead of this
            // one.
            return setCertificate(PbOptional.of(certificate));
        }

        public PbOptional<CertCertificateExt> getCertificateInfo() {
            return this.certificateInfo;
        }

        public Builder setCertificateInfo(final PbOptional<CertCertificateExt> certificateInfo) {
            PbArguments.checkNotNull(certificateInfo, "certificateInfo");

            this.certificateInfo = certificateInfo;
            return this;
        }

        public Builder setCertificateInfo(final CertCertificateExt certificateInfo) {
            return setCertificateInfo(PbOptional.of(certificateInfo));
        }

        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return this.privateKey;
        }

        public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");

            this.privateKey = privateKey;
            return this;
        }

        public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public PbOptional<CryX509Certificate> getCertEnrollmentCaRootCertificate() {
            return this.certEnrollmentCaRootCertificate;
        }

        public Builder setCertEnrollmentCaRootCertificate(final PbOptional<CryX509Certificate> certEnrollmentCaRootCertificate) {
            PbArguments.checkNotNull(certEnrollmentCaRootCertificate, "certEnrollmentCaRootCertificate");

            this.certEnrollmentCaRootCertificate = certEnrollmentCaRootCertificate;
            return this;
        }

        public Builder setCertEnrollmentCaRootCertificate(final CryX509Certificate certEnrollmentCaRootCertificate) {
            return setCertEnrollmentCaRootCertificate(PbOptional.of(certEnrollmentCaRootCertificate));
        }

        /**
         * Each call builds a new instance from the current fields, so later setter calls do not
         * affect options already built.
         */
        public CertificateAndPrivateKeyPageOptions build() {
            return new CertificateAndPrivateKeyPageOptions(this);
        }

        /**
         * Builds a new instance on each call; the same applies to hashCode, equals and toString
         * below.
         */
        public PbStore store(final boolean includePrivateData) {
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode() {
            // This matches equals below, because both work on built instances: builders that would
            // build equal options get the same hash.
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
            final Builder other = (Builder) obj;
            // Builders count as equal when they would build equal options, whatever their history
            // of setter calls.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Like the options' own toString, the text leaves out any private key the builder
            // holds.
            return build().toString();
        }
    }
}
