/*
 * Holds the TLS settings for a web server connector: the allowed protocol versions, hostname
 * verification, whether a client certificate is demanded, the SNI host check, the digital identity
 * mode, the server's private key and certificate with extra and trusted certificates, and a
 * certificate issuance key and value. Instances come only from the nested Builder, which can start
 * from fixed defaults, copy an existing instance, or be filled from a PbStore by restore. store
 * writes the settings back into a PbStore under the addresses named in the Values and Stores
 * enums, and toString prints that store. Equality and hashing compare every field, and the
 * Builder's own equality, hash and text all go through a freshly built instance.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.digital_identity.DigitalIdentityMode;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

/**
 * Every field except the hash cache is final and assigned once from a Builder in the private
 * constructor, so the only state that changes after construction is the lazily cached hash.
 */
@SuppressWarnings("PMD.GodClass")
public final class WebServerConnectorTlsOptions implements PbToStoreConvertible {

    /**
     * Passed to orDefault in store whenever the protocols entry is written, so a store made with
     * defaults included writes TLSv1_2 and TLSv1_3 for options left at the default.
     */
    private static final ImmutableSet<WebServerTlsProtocol> PROTOCOLS_DEFAULT = Sets.immutableEnumSet(
            WebServerTlsProtocol.TLSv1_2, WebServerTlsProtocol.TLSv1_3);

    /**
     * Built from an untouched Builder, so it carries the Builder constructor's values: hostname
     * verification on, no client certificate demanded, FIXED identity mode, default-marked
     * protocols and SNI check, and no keys, certificates or issuance data. Every caller shares
     * this one object.
     */
    private static final WebServerConnectorTlsOptions DEFAULT_INSTANCE = new WebServerConnectorTlsOptions(
            Builder.newInstance());

    public static WebServerConnectorTlsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries missing from the store keep the Builder defaults; Builder.restore describes how
     * nested entries that fail to restore are handled.
     */
    public static WebServerConnectorTlsOptions restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    /**
     * Returns the same shared set on every call rather than a new one.
     */
    public static ImmutableSet<WebServerTlsProtocol> getProtocolsDefault() {
        return PROTOCOLS_DEFAULT;
    }

    /**
     * The TLS server name (SNI) must match the request's host unless this is turned off; used when
     * sniHostCheck is left at its default.
     */
    public static boolean getSniHostCheckDefault() {
        return true;
    }

    /**
     * Kept as a PbDefaultable so store can tell a value left at default from one set explicitly,
     * and leave the former out unless the options ask for defaults.
     */
    private final PbDefaultable<ImmutableSet<WebServerTlsProtocol>> protocols;

    private final boolean hostnameVerification;

    private final boolean demandClientCertificate;

    /**
     * Same default-or-explicit scheme as protocols; when written while still at default, the value
     * comes from getSniHostCheckDefault.
     */
    private final PbDefaultable<Boolean> sniHostCheck;

    private final DigitalIdentityMode digitalIdentityMode;

    /**
     * Empty unless a key was set or restored; store writes it as a nested store only when present.
     */
    private final PbOptional<CryPkeyPrivate> privateKey;

    private final PbOptional<CryX509Certificate> certificate;

    /**
     * The Builder starts from the empty list and its setter rejects null, so this list is never
     * null; an empty list is left out of the stored form.
     */
    private final CryX509CertificateList extraCertificates;

    private final CryX509CertificateList trustedCertificates;

    private final PbOptional<CertificateIssuanceKey> certificateIssuanceKey;

    private final PbOptional<CryX509CertificateChainAndPrivateKey> certificateIssuanceValue;

    /**
     * Lazily cached result of hashCode, where 0 means not computed yet. All other fields are
     * final, so two threads racing here at worst compute and write the same value twice.
     */
    private int hash;

    /**
     * Copies the Builder's field references. Builder setters reassign their fields rather than
     * changing the objects, so later setter calls on the same Builder do not reach this instance.
     */
    private WebServerConnectorTlsOptions(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.protocols = builder.protocols;
        this.hostnameVerification = builder.hostnameVerification;
        this.demandClientCertificate = builder.demandClientCertificate;
        this.sniHostCheck = builder.sniHostCheck;
        this.digitalIdentityMode = builder.digitalIdentityMode;
        this.privateKey = builder.privateKey;
        this.certificate = builder.certificate;
        this.extraCertificates = builder.extraCertificates;
        this.trustedCertificates = builder.trustedCertificates;
        this.certificateIssuanceKey = builder.certificateIssuanceKey;
        this.certificateIssuanceValue = builder.certificateIssuanceValue;
    }

    public PbDefaultable<ImmutableSet<WebServerTlsProtocol>> getProtocols() {
        return this.protocols;
    }

    public boolean isHostnameVerification() {
        return this.hostnameVerification;
    }

    public boolean isDemandClientCertificate() {
        return this.demandClientCertificate;
    }

    public PbDefaultable<Boolean> getSniHostCheck() {
        return this.sniHostCheck;
    }

    public DigitalIdentityMode getDigitalIdentityMode() {
        return this.digitalIdentityMode;
    }

    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return this.privateKey;
    }

    public PbOptional<CryX509Certificate> getCertificate() {
        return this.certificate;
    }

    public CryX509CertificateList getExtraCertificates() {
        return this.extraCertificates;
    }

    public CryX509CertificateList getTrustedCertificates() {
        return this.trustedCertificates;
    }

    public PbOptional<CertificateIssuanceKey> getCertificateIssuanceKey() {
        return this.certificateIssuanceKey;
    }

    public PbOptional<CryX509CertificateChainAndPrivateKey> getCertificateIssuanceValue() {
        return this.certificateIssuanceValue;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        // hostnameVerification, demandClientCertificate and digitalIdentityMode are written every
        // time; the other fields are written only when non-default, present or non-empty.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Left out while still at default unless the options ask for defaults. When written,
        // PbIdEnumSets.generate turns the set into one string value, which Builder.restore turns
        // back into a set with parseEnums.
        if (!protocols.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValue(Values.PROTOCOLS.getAddress(), PbIdEnumSets.generate(
                    this.protocols.orDefault(getProtocolsDefault())));
        }
        storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), this.hostnameVerification);
        storeBuilder.setValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress(), this.demandClientCertificate);
        // With defaults included and the field still at default, this writes true, the value of
        // getSniHostCheckDefault.
        if (!sniHostCheck.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.SNI_HOST_CHECK.getAddress(), this.sniHostCheck.orDefault(getSniHostCheckDefault()));
        }
        storeBuilder.setValue(Values.DIGITAL_IDENTITY_MODE.getAddress(), this.digitalIdentityMode);
        // The key and the certificate are stored through their own store() with no options; only
        // the issuance key and value below receive the caller's options.
        if (this.privateKey.isPresent()) {
            // Always written under the privateKey address; the rsaPrivateKey address is only read,
            // as a fallback in Builder.restore.
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(),
                    this.privateKey.get().store());
        }
        if (this.certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(),
                    this.certificate.get().store());
        }
        // An empty list is skipped, and restore then keeps its empty-list default for the missing
        // entry.
        if (!this.extraCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(),
                    this.extraCertificates.store());
        }
        if (!this.trustedCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
                    this.trustedCertificates.store());
        }
        // The caller's options are passed through here, so settings such as including defaults
        // also reach the nested issuance key store.
        if (this.certificateIssuanceKey.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE_ISSUANCE_KEY.getAddress(),
                    this.certificateIssuanceKey.get().store(options));
        }
        if (this.certificateIssuanceValue.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE_ISSUANCE_VALUE.getAddress(),
                    this.certificateIssuanceValue.get().store(options));
        }

        return storeBuilder.build();
    }

    /**
     * The new Builder starts with this instance's field objects; changing it leaves this instance
     * as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and cached in hash. Each step folds in one field as 31 times the running
        // total plus that field's hash, starting from 1, so after the first field the result is 31
        // + protocols.hashCode(). If the fold ever comes out as exactly 0, it is recomputed on
        // every call, because 0 is the not-computed marker.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.protocols.hashCode();
            result = prime * result + Booleans.hashCode(this.hostnameVerification);
            result = prime * result + Booleans.hashCode(this.demandClientCertificate);
            result = prime * result + this.sniHostCheck.hashCode();
            result = prime * result + this.digitalIdentityMode.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.extraCertificates.hashCode();
            result = prime * result + this.trustedCertificates.hashCode();
            result = prime * result + this.certificateIssuanceKey.hashCode();
            result = prime * result + this.certificateIssuanceValue.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebServerConnectorTlsOptions)) {
            return false;
        }
        final WebServerConnectorTlsOptions other = (WebServerConnectorTlsOptions) obj;

        // Both cached values must be non-zero, because 0 only means not yet computed. Equal
        // objects always have equal hashes, so two computed hashes that differ prove inequality
        // without comparing any fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            // different hash -> different object
            return false;
        }

        // Fields are compared in the same order they are hashed; the PbDefaultable and PbOptional
        // wrappers are compared through their own equals, not through unwrapped values.
        if (!this.protocols.equals(other.protocols)) {
            return false;
        }
        if (this.hostnameVerification != other.hostnameVerification) {
            return false;
        }
        if (this.demandClientCertificate != other.demandClientCertificate) {
            return false;
        }
        if (!this.sniHostCheck.equals(other.sniHostCheck)) {
            return false;
        }
        if (!this.digitalIdentityMode.equals(other.digitalIdentityMode)) {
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
        if (!this.certificateIssuanceKey.equals(other.certificateIssuanceKey)) {
            return false;
        }
        if (!this.certificateIssuanceValue.equals(other.certificateIssuanceValue)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the store built with PbStoreOptions.TO_STRING_INSTANCE, so it uses the same
        // addresses as the stored form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable and unsynchronized. Each setter replaces one field and returns this for chaining, so
     * calls can be chained; build can be called again and again and returns a new instance each
     * time.
     */
    public static final class Builder implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the copying constructor.
         */
        public static Builder copyOf(final WebServerConnectorTlsOptions source) {
            return new Builder(source);
        }

        @SuppressWarnings("PMD.CyclomaticComplexity")
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> optionalProtocolsStore = store.getValue(Values.PROTOCOLS.getAddress());
            if (optionalProtocolsStore.isPresent()) {
                // Reverses the PbIdEnumSets.generate step used by store, mapping the stored string
                // back to WebServerTlsProtocol constants.
                builder.setProtocols(PbIdEnumSets.parseEnums(optionalProtocolsStore.get(),
                        WebServerTlsProtocol.values(), WebServerTlsProtocol.class));
            }

            final PbOptional<Boolean> optionalHostnameVerificationStore = store.getValueBool(
                    Values.HOSTNAME_VERIFICATION.getAddress());
            if (optionalHostnameVerificationStore.isPresent()) {
                builder.setHostnameVerification(optionalHostnameVerificationStore.get());
            }

            final PbOptional<Boolean> optionalDemandClientCertificateValue = store.getValueBool(
                    Values.DEMAND_CLIENT_CERTIFICATE.getAddress());
            if (optionalDemandClientCertificateValue.isPresent()) {
                builder.setDemandClientCertificate(optionalDemandClientCertificateValue.get());
            }

            final PbOptional<Boolean> optionalSniHostCheckValue = store.getValueBool(
                    Values.SNI_HOST_CHECK.getAddress());
            if (optionalSniHostCheckValue.isPresent()) {
                builder.setSniHostCheck(optionalSniHostCheckValue.get());
            }

            // fromString takes the optional string directly, absent or not; when it yields
            // nothing, the mode stays FIXED.
            final PbOptional<DigitalIdentityMode> digitalIdentityModeOptional = DigitalIdentityMode.fromString(
                    store.getValue(Values.DIGITAL_IDENTITY_MODE.getAddress()));
            if (digitalIdentityModeOptional.isPresent()) {
                builder.setDigitalIdentityMode(digitalIdentityModeOptional.get());
            }

            // privateKey is preferred. rsaPrivateKey is consulted only when no store exists at
            // privateKey, so when both exist the rsaPrivateKey store is ignored.
            PbOptional<PbStore> optionalPrivateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (!optionalPrivateKeyStore.isPresent()) {
                // Fall back to the rsaPrivateKey address
                optionalPrivateKeyStore = store.getStore(Stores.RSA_PRIVATE_KEY.getAddress());
            }
            if (optionalPrivateKeyStore.isPresent()) {
                // If the nested key store throws PbRestorationException, it is skipped and
                // privateKey stays empty, so the rest of the options still restore; the
                // certificate, issuance key and issuance value entries below are handled the same
                // way.
                try {
                    builder.setPrivateKey(CryPkeyPrivate.restore(optionalPrivateKeyStore.get()));
                } catch (final PbRestorationException ignored) {
                    // Ignored
                }
            }

            final PbOptional<PbStore> optionalCertificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (optionalCertificateStore.isPresent()) {
                try {
                    builder.setCertificate(CryX509Certificate.restore(optionalCertificateStore.get()));
                } catch (final PbRestorationException ignored) {
                    // Ignored
                }
            }

            final PbOptional<PbStore> optionalExtraCertificatesStore = store.getStore(
                    Stores.EXTRA_CERTIFICATES.getAddress());
            // A present entry replaces the empty-list default; an absent one leaves it as it is.
            if (optionalExtraCertificatesStore.isPresent()) {
                builder.setExtraCertificates(CryX509CertificateList.restore(
                        optionalExtraCertificatesStore.get()));
            }

            final PbOptional<PbStore> optionalTrustedCertificatesStore = store.getStore(
                    Stores.TRUSTED_CERTIFICATES.getAddress());
            if (optionalTrustedCertificatesStore.isPresent()) {
                builder.setTrustedCertificates(CryX509CertificateList.restore(
                        optionalTrustedCertificatesStore.get()));
            }

            final PbOptional<PbStore> optionalCertificateIssuanceKeyStore = store.getStore(
                    Stores.CERTIFICATE_ISSUANCE_KEY.getAddress());
            if (optionalCertificateIssuanceKeyStore.isPresent()) {
                try {
                    builder.setCertificateIssuanceKey(CertificateIssuanceKey.restore(
                            optionalCertificateIssuanceKeyStore.get(), options));
                } catch (final PbRestorationException ignored) {
                    // Ignored
                }
            }

            final PbOptional<PbStore> optionalCertificateIssuanceValueStore = store.getStore(
                    Stores.CERTIFICATE_ISSUANCE_VALUE.getAddress());
            if (optionalCertificateIssuanceValueStore.isPresent()) {
                try {
                    builder.setCertificateIssuanceValue(CryX509CertificateChainAndPrivateKey.restore(
                            optionalCertificateIssuanceValueStore.get(), options));
                } catch (final PbRestorationException ignored) {
                    // Ignored
                }
            }

            return builder;
        }

        /**
         * The Builder fields mirror those of the built class and start at the values set in the
         * no-argument constructor.
         */
        private PbDefaultable<ImmutableSet<WebServerTlsProtocol>> protocols;

        private boolean hostnameVerification;

        private boolean demandClientCertificate;

        private PbDefaultable<Boolean> sniHostCheck;

        private DigitalIdentityMode digitalIdentityMode;

        private PbOptional<CryPkeyPrivate> privateKey;

        private PbOptional<CryX509Certificate> certificate;

        private CryX509CertificateList extraCertificates;

        private CryX509CertificateList trustedCertificates;

        private PbOptional<CertificateIssuanceKey> certificateIssuanceKey;

        private PbOptional<CryX509CertificateChainAndPrivateKey> certificateIssuanceValue;

        /**
         * These are the defaults that every newInstance and restore start from, and
         * DEFAULT_INSTANCE is built from them. The two PbDefaultable fields stay marked as default
         * so store can leave them out.
         */
        private Builder() {
            super();

            this.protocols = PbDefaultable.getDefault();
            this.hostnameVerification = true;
            this.demandClientCertificate = false;
            this.sniHostCheck = PbDefaultable.getDefault();
            this.digitalIdentityMode = DigitalIdentityMode.FIXED;
            this.privateKey = PbOptional.empty();
            this.certificate = PbOptional.empty();
            this.extraCertificates = CryX509CertificateList.getEmptyInstance();
            this.trustedCertificates = CryX509CertificateList.getEmptyInstance();
            this.certificateIssuanceKey = PbOptional.empty();
            this.certificateIssuanceValue = PbOptional.empty();
        }

        /**
         * Copies references only. Since setters replace fields rather than changing the objects,
         * later setter calls never change the source instance.
         */
        private Builder(final WebServerConnectorTlsOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.protocols = source.protocols;
            this.hostnameVerification = source.hostnameVerification;
            this.demandClientCertificate = source.demandClientCertificate;
            this.sniHostCheck = source.sniHostCheck;
            this.digitalIdentityMode = source.digitalIdentityMode;
            this.privateKey = source.privateKey;
            this.certificate = source.certificate;
            this.extraCertificates = source.extraCertificates;
            this.trustedCertificates = source.trustedCertificates;
            this.certificateIssuanceKey = source.certificateIssuanceKey;
            this.certificateIssuanceValue = source.certificateIssuanceValue;
        }

        public PbDefaultable<ImmutableSet<WebServerTlsProtocol>> getProtocols() {
            return this.protocols;
        }

        /**
         * Takes a PbDefaultable, so passing PbDefaultable.getDefault() returns the field to its
         * default state; the other overloads always wrap their set with PbDefaultable.of.
         */
        public Builder setProtocols(final PbDefaultable<ImmutableSet<WebServerTlsProtocol>> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");

            this.protocols = protocols;

            return this;
        }

        /**
         * Marks the set as explicitly chosen through PbDefaultable.of, unlike the getDefault value
         * the Builder starts with.
         */
        public Builder setProtocols(final ImmutableSet<WebServerTlsProtocol> protocols) {
            return setProtocols(PbDefaultable.of(protocols));
        }

        /**
         * Guava's immutableEnumSet drops duplicates and rejects null elements. For example,
         * TLSv1_3, TLSv1_2, TLSv1_3 becomes a two-element set that iterates in the enum's
         * declaration order.
         */
        public Builder setProtocols(final Iterable<WebServerTlsProtocol> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");

            return setProtocols(Sets.immutableEnumSet(protocols));
        }

        /**
         * Because protocol0 is required and null-checked, this overload always yields a set with
         * at least one protocol.
         */
        public Builder setProtocols(final WebServerTlsProtocol protocol0, final WebServerTlsProtocol... otherProtocols) {
            PbArguments.checkNotNull(protocol0, "protocol0");
            PbArguments.checkNotNull(otherProtocols, "otherProtocols");

            return setProtocols(Sets.immutableEnumSet(protocol0, otherProtocols));
        }

        public boolean getHostnameVerification() {
            return this.hostnameVerification;
        }

        public Builder setHostnameVerification(final boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;

            return this;
        }

        public boolean getDemandClientCertificate() {
            return this.demandClientCertificate;
        }

        public Builder setDemandClientCertificate(final boolean demandClientCertificate) {
            this.demandClientCertificate = demandClientCertificate;

            return this;
        }

        public PbDefaultable<Boolean> getSniHostCheck() {
            return this.sniHostCheck;
        }

        /**
         * Takes a PbDefaultable, so passing PbDefaultable.getDefault() restores the default state;
         * the boolean overload below always wraps its value with of.
         */
        public Builder setSniHostCheck(final PbDefaultable<Boolean> sniHostCheck) {
            PbArguments.checkNotNull(sniHostCheck, "sniHostCheck");

            this.sniHostCheck = sniHostCheck;

            return this;
        }

        public Builder setSniHostCheck(final boolean sniHostCheck) {
            return setSniHostCheck(PbDefaultable.of(sniHostCheck));
        }

        public DigitalIdentityMode getDigitalIdentityMode() {
            return this.digitalIdentityMode;
        }

        /**
         * Null is rejected; a Builder that never calls this keeps FIXED.
         */
        public Builder setDigitalIdentityMode(final DigitalIdentityMode digitalIdentityMode) {
            PbArguments.checkNotNull(digitalIdentityMode, "digitalIdentityMode");

            this.digitalIdentityMode = digitalIdentityMode;

            return this;
        }

        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return this.privateKey;
        }

        /**
         * Passing PbOptional.empty() clears the key; the overload below always wraps its argument
         * with PbOptional.of.
         */
        public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");

            this.privateKey = privateKey;

            return this;
        }

        public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public PbOptional<CryX509Certificate> getCertificate() {
            return this.certificate;
        }

        /**
         * Passing PbOptional.empty() clears the certificate, which store then leaves out.
         */
        public Builder setCertificate(final PbOptional<CryX509Certificate> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");

            this.certificate = certificate;

            return this;
        }

        public Builder setCertificate(final CryX509Certificate certificate) {
            return setCertificate(PbOptional.of(certificate));
        }

        public CryX509CertificateList getExtraCertificates() {
            return this.extraCertificates;
        }

        /**
         * Replaces the whole list; passing an empty list makes store leave the entry out.
         */
        public Builder setExtraCertificates(final CryX509CertificateList extraCertificates) {
            PbArguments.checkNotNull(extraCertificates, "extraCertificates");

            this.extraCertificates = extraCertificates;

            return this;
        }

        public CryX509CertificateList getTrustedCertificates() {
            return this.trustedCertificates;
        }

        public Builder setTrustedCertificates(final CryX509CertificateList trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

            this.trustedCertificates = trustedCertificates;

            return this;
        }

        public PbOptional<CertificateIssuanceKey> getCertificateIssuanceKey() {
            return this.certificateIssuanceKey;
        }

        /**
         * Passing PbOptional.empty() clears the issuance key, which store then leaves out.
         */
        public Builder setCertificateIssuanceKey(
                final PbOptional<CertificateIssuanceKey> certificateIssuanceKey) {
            PbArguments.checkNotNull(certificateIssuanceKey, "certificateIssuanceKey");

            this.certificateIssuanceKey = certificateIssuanceKey;

            return this;
        }

        public Builder setCertificateIssuanceKey(final CertificateIssuanceKey certificateIssuanceKey) {
            return setCertificateIssuanceKey(PbOptional.of(certificateIssuanceKey));
        }

        public PbOptional<CryX509CertificateChainAndPrivateKey> getCertificateIssuanceValue() {
            return this.certificateIssuanceValue;
        }

        /**
         * Passing PbOptional.empty() clears the issuance value, which store then leaves out.
         */
        public Builder setCertificateIssuanceValue(
                final PbOptional<CryX509CertificateChainAndPrivateKey> certificateIssuanceValue) {
            PbArguments.checkNotNull(certificateIssuanceValue, "certificateIssuanceValue");

            this.certificateIssuanceValue = certificateIssuanceValue;

            return this;
        }

        public Builder setCertificateIssuanceValue(final CryX509CertificateChainAndPrivateKey certificateIssuanceValue) {
            return setCertificateIssuanceValue(PbOptional.of(certificateIssuanceValue));
        }

        /**
         * Each call returns a new instance built from the current field values, and the Builder
         * stays usable afterwards.
         */
        public WebServerConnectorTlsOptions build() {
            return new WebServerConnectorTlsOptions(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            // Builds first, so the output is exactly what the built options would store with the
            // same options.
            return build().store(options);
        }

        /**
         * Recomputed from a fresh instance on each call, so the value changes whenever a setter
         * changes a field; a Builder kept in a hash-based collection must not be changed.
         */
        @Override
        public int hashCode() {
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the scalar entries, read and written with getValue, setValue and their Bool
     * variants. Each constant's PbStoreAddress is created once, when the enum is initialized.
     */
    private enum Values implements PbStoreField {
        PROTOCOLS("protocols"),
        HOSTNAME_VERIFICATION("hostnameVerification"),
        DEMAND_CLIENT_CERTIFICATE("demandClientCertificate"),
        SNI_HOST_CHECK("sniHostCheck"),
        DIGITAL_IDENTITY_MODE("digitalIdentityMode");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested sub-stores, used with getStore and setStore. RSA_PRIVATE_KEY is only
     * read, as the fallback in Builder.restore, and is never written by store.
     */
    private enum Stores implements PbStoreField {
        PRIVATE_KEY("privateKey"),
        RSA_PRIVATE_KEY("rsaPrivateKey"),
        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates"),
        TRUSTED_CERTIFICATES("trustedCertificates"),
        CERTIFICATE_ISSUANCE_KEY("certificateIssuanceKey"),
        CERTIFICATE_ISSUANCE_VALUE("certificateIssuanceValue");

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
}
