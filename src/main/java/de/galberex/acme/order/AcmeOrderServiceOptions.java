/*
 * Holds one immutable set of settings for an order: identifier, comment, optional URL and
 * preparation, certificate subject and alternative names, validity and renewal days, CSR key and
 * signing settings, an optional chain name, and an optional private key and certificate chain.
 * Instances are made only through the nested Builder, whose setters reject null and whose field
 * initialisers supply the defaults. `store` writes the values into a PbStore tree under the
 * addresses of the two private enums. `restore` reads that tree back into a Builder, and any
 * address it does not find keeps the builder default. The hash is cached in a field, and `equals`
 * uses a cached hash to reject a mismatch before comparing the fields.
 */
package de.galberex.acme.order;

import de.galberex.acme.challenge.AcmeChallengePreparationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

/**
 * Immutable value type: every field is final except the lazily filled hash cache.
 */
public final class AcmeOrderServiceOptions implements Storable {

    // ----- factory & co. ------------------------------------------------
    public static final PbRestoreThrowableFactory<AcmeOrderServiceOptions> RESTORE_FACTORY = (store, options) -> AcmeOrderServiceOptions.restore(store, options);


    public static AcmeOrderServiceOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // Goes through the Builder so that absent addresses fall back to the builder defaults
        // rather than to null.
        return Builder.restore(store, options).build();
    }


    // ----- state -------------------------------------------------------
    private final PbIdentifier identifier;
    /**
     * Never null, because the builder checks it and defaults it to "". `hashCode` and `equals`
     * call methods on it without guarding.
     */
    private final String comment;

    /**
     * Each PbOptional field is itself non-null, and "not set" is represented by an empty optional,
     * so `hashCode` and `equals` dereference these fields directly.
     */
    private final PbOptional<Iri> url;
    private final PbOptional<AcmeChallengePreparationOptions> preparation;
    /**
     * Subject and alternative names use empty instances instead of optionals, and `store` skips
     * them when they are empty.
     */
    private final X500Name subject;
    private final CertCertificateAlternativeNameList sans;

    /**
     * Empty unless set. Renewal, by contrast, starts at a present 7 in the builder.
     */
    private final PbOptional<PbIntUnsigned> validityDays;
    private final PbOptional<PbIntUnsigned> renewalBeforeExpirationDays;

    /**
     * Written by `store` only when the store options ask for private data, like `privateKey`
     * below.
     */
    private final PbOptional<CryPkeyPrivate> csrPrivateKey;
    /**
     * Always written by `store`. The builder default is 4096.
     */
    private final PbIntUnsigned csrRsaKeyBits;
    private final CertSigningAlgorithm csrSigningAlgorithm;

    private final PbOptional<String> enforcedChain;

    private final PbOptional<CryPkeyPrivate> privateKey;
    private final PbOptional<CryX509CertificateChain> certificateChain;

    /**
     * Zero means "not yet computed". If the real combined hash happens to be 0, it is computed
     * again on each call and gives the same value.
     */
    private int hash;


    private AcmeOrderServiceOptions(Builder builder) {
        super();
        // The builder's setters have already rejected nulls, so the fields are taken over without
        // further checks.
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.comment = builder.comment;
        this.url = builder.url;
        this.preparation = builder.preparation;
        this.subject = builder.subject;
        this.sans = builder.sans;
        this.validityDays = builder.validityDays;
        this.renewalBeforeExpirationDays = builder.renewalBeforeExpirationDays;
        this.csrPrivateKey = builder.csrPrivateKey;
        this.csrRsaKeyBits = builder.csrRsaKeyBits;
        this.csrSigningAlgorithm = builder.csrSigningAlgorithm;
        this.enforcedChain = builder.enforcedChain;
        this.privateKey = builder.privateKey;
        this.certificateChain = builder.certificateChain;
    }


    // ----- accessors ----------------------------------------------------
    public PbIdentifier getIdentifier() {
        return this.identifier;
    }


    public String getComment() {
        // Returns "" rather than null when no comment was set.
        return this.comment;
    }


    public PbOptional<Iri> getUrl() {
        return this.url;
    }


    public PbOptional<AcmeChallengePreparationOptions> getPreparation() {
        return this.preparation;
    }


    public X500Name getSubject() {
        return this.subject;
    }


    public CertCertificateAlternativeNameList getSans() {
        return this.sans;
    }


    public PbOptional<PbIntUnsigned> getValidityDays() {
        return this.validityDays;
    }


    public PbOptional<PbIntUnsigned> getRenewalBeforeExpirationDays() {
        return this.renewalBeforeExpirationDays;
    }


    public PbOptional<CryPkeyPrivate> getCsrPrivateKey() {
        return this.csrPrivateKey;
    }


    public PbIntUnsigned getCsrRsaKeyBits() {
        return this.csrRsaKeyBits;
    }


    public CertSigningAlgorithm getCsrSigningAlgorithm() {
        return this.csrSigningAlgorithm;
    }


    public PbOptional<String> getEnforcedChain() {
        return this.enforcedChain;
    }


    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return this.privateKey;
    }


    public PbOptional<CryX509CertificateChain> getCertificateChain() {
        return this.certificateChain;
    }


    // ----- storage ------------------------------------------------------
    public PbStore store(PbStoreOptions options) {
        // A fresh tree builder is filled per call. The identifier and comment are always written,
        // because restore requires the identifier.
        PbArguments.checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
        // Empty optionals write nothing, and restore then leaves the builder default in place.
        if (this.url.isPresent()) {
            storeBuilder.setValue(Values.URL.getAddress(), this.url.get());
        }
        if (this.preparation.isPresent()) {
            // The nested options get the same store options, so they apply their own private-data
            // rule.
            storeBuilder.setStore(Stores.PREPARATION.getAddress(), this.preparation.get().store(options));
        }
        // An empty subject writes no sub-store. On restore the builder's empty instance takes its
        // place, so the value comes back equal.
        if (!this.subject.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
        }
        if (!this.sans.isEmpty()) {
            storeBuilder.setStore(Stores.SANS.getAddress(), this.sans.store());
        }
        if (this.validityDays.isPresent()) {
            storeBuilder.setValueInt(Values.VALIDITY_DAYS.getAddress(), this.validityDays.get().intValue());
        }
        if (this.renewalBeforeExpirationDays.isPresent()) {
            storeBuilder.setValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress(), this.renewalBeforeExpirationDays.get().intValue());
        }
        // Key material is kept out of the tree unless `isIncludePrivateData()` is true. A tree
        // written without it restores with an empty key.
        if (this.csrPrivateKey.isPresent() && options.isIncludePrivateData()) {
            storeBuilder.setStore(Stores.CSR_PRIVATE_KEY.getAddress(), this.csrPrivateKey.get().store());
        }
        // Written unconditionally, unlike the optional values, since the field always has a value.
        storeBuilder.setValueInt(Values.CSR_RSA_KEY_BITS.getAddress(), this.csrRsaKeyBits.intValue());
        storeBuilder.setValue(Values.CSR_SIGNING_ALGORITHM.getAddress(), this.csrSigningAlgorithm);
        if (this.enforcedChain.isPresent()) {
            storeBuilder.setValue(Values.ENFORCED_CHAIN.getAddress(), this.enforcedChain.get());
        }
        // Same private-data gate as the CSR key.
        if (this.privateKey.isPresent() && options.isIncludePrivateData()) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());
        }
        if (this.certificateChain.isPresent()) {
            // The chain receives the options and decides itself what it writes.
            storeBuilder.setStore(Stores.CERTIFICATE_CHAIN.getAddress(), this.certificateChain.get().store(options));
        }
        return storeBuilder.build();
    }


    // ----- builders -----------------------------------------------------
    public Builder newBuilder() {
        // The returned builder starts from this instance's values. Changing it never affects this
        // instance.
        return Builder.copyOf(this);
    }


    // ----- hashCode & equals --------------------------------------------
    @Override
    public int hashCode() {
        // A racing thread may compute the hash twice, but the result is deterministic and int
        // writes are atomic, so either write leaves the same value.
        int result = this.hash;
        if (result == 0) {
            int prime = 31;
            // Folds each field in declaration order as `result = 31 * result + fieldHash`. For
            // example, with identifier hash 5 the first step gives 31 * 1 + 5 = 36.
            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.url.hashCode();
            result = prime * result + this.preparation.hashCode();
            result = prime * result + this.subject.hashCode();
            result = prime * result + this.sans.hashCode();
            result = prime * result + this.validityDays.hashCode();
            result = prime * result + this.renewalBeforeExpirationDays.hashCode();
            result = prime * result + this.csrPrivateKey.hashCode();
            result = prime * result + this.csrRsaKeyBits.hashCode();
            result = prime * result + this.csrSigningAlgorithm.hashCode();
            result = prime * result + this.enforcedChain.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.certificateChain.hashCode();
            // Caching is safe only because every field is final and immutable from this class's
            // side.
            this.hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!(obj instanceof AcmeOrderServiceOptions)) { return false; }
        AcmeOrderServiceOptions other = (AcmeOrderServiceOptions) obj;
        // When both hashes are already cached and differ, the objects cannot be equal. That skips
        // the field comparison, and if either hash is still 0 the check is passed over.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) { return false; }
        // Compares every field, key material included, so two option sets differing only in a
        // private key are unequal.
        if (!this.identifier.equals(other.identifier)) { return false; }
        if (!this.comment.equals(other.comment)) { return false; }
        if (!this.url.equals(other.url)) { return false; }
        if (!this.preparation.equals(other.preparation)) { return false; }
        if (!this.subject.equals(other.subject)) { return false; }
        if (!this.sans.equals(other.sans)) { return false; }
        if (!this.validityDays.equals(other.validityDays)) { return false; }
        if (!this.renewalBeforeExpirationDays.equals(other.renewalBeforeExpirationDays)) { return false; }
        if (!this.csrPrivateKey.equals(other.csrPrivateKey)) { return false; }
        if (!this.csrRsaKeyBits.equals(other.csrRsaKeyBits)) { return false; }
        if (!this.csrSigningAlgorithm.equals(other.csrSigningAlgorithm)) { return false; }
        if (!this.enforcedChain.equals(other.enforcedChain)) { return false; }
        if (!this.privateKey.equals(other.privateKey)) { return false; }
        if (!this.certificateChain.equals(other.certificateChain)) { return false; }
        return true;
    }


    // ----- toString -----------------------------------------------------
    @Override
    public String toString() {
        // Renders the textual form of the store tree produced with the dedicated to-string store
        // options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    // ===== BUILDER ======================================================
    public static final class Builder implements Storable {

        // ----- factory & co. --------------------------------------------
        public static Builder newInstance(PbIdentifier identifier) {
            // The identifier is mandatory. It is checked in the constructor through
            // `setIdentifier`, and every other field starts at its default.
            return new Builder(identifier);
        }


        /**
         * Takes over all field values of an existing instance so they can be changed and rebuilt.
         */
        public static Builder copyOf(AcmeOrderServiceOptions source) {
            return new Builder(source);
        }


        /**
         * Reads each known address and overrides a default only when a usable value is found, so a
         * tree with just an identifier yields a fully defaulted builder.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // A missing or unparseable identifier yields an empty optional, which is reported as a
            // missing-address failure.
            PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress())); 
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            Builder builder = newInstance(identifier.get());
            // A missing comment leaves the default "".
            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }
            // `Iri.fromString` works on the optional store value, so an absent address gives an
            // empty URL.
            PbOptional<Iri> url = Iri.fromString(store.getValue(Values.URL.getAddress())); 
            if (url.isPresent()) {
                builder.setUrl(url);
            }
            PbOptional<PbStore> preparationStore = store.getStore(Stores.PREPARATION.getAddress());
            if (preparationStore.isPresent()) {
                // A preparation sub-store that fails to restore is swallowed, and the field stays
                // empty instead of aborting the whole restore.
                try {
                    builder.setPreparation(AcmeChallengePreparationOptions.restore(preparationStore.get(), options));
                } catch (PbRestorationException e) {
                    // an unreadable preparation keeps the default
                }
            }
            PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent()) {
                // The same tolerance applies to the subject: on failure it stays the empty
                // instance.
                try {
                    builder.setSubject(X500Name.restore(subjectStore.get()));
                } catch (PbRestorationException e) {
                    // an unreadable subject keeps the default
                }
            }
            PbOptional<PbStore> sansStore = store.getStore(Stores.SANS.getAddress());
            if (sansStore.isPresent()) {
                // Unlike preparation and subject, failures restoring the alternative names are not
                // caught here and end the restore.
                builder.setSans(CertCertificateAlternativeNameList.restore(sansStore.get()));
            }
            // An absent int address converts to an empty optional, and the field then keeps its
            // default.
            PbOptional<PbIntUnsigned> validityDays = PbIntUnsigned.fromInt(store.getValueInt(Values.VALIDITY_DAYS.getAddress())); 
            if (validityDays.isPresent()) {
                builder.setValidityDays(validityDays);
            }
            // If the address is absent, the builder's present default of 7 remains, not an empty
            // value.
            PbOptional<PbIntUnsigned> renewalBeforeExpirationDays = PbIntUnsigned.fromInt(store.getValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress())); 
            if (renewalBeforeExpirationDays.isPresent()) {
                builder.setRenewalBeforeExpirationDays(renewalBeforeExpirationDays);
            }
            PbOptional<PbStore> csrPrivateKeyStore = store.getStore(Stores.CSR_PRIVATE_KEY.getAddress());
            if (csrPrivateKeyStore.isPresent()) {
                // Not caught here, so a failing key restore ends the whole restore.
                builder.setCsrPrivateKey(CryPkeyPrivate.restore(csrPrivateKeyStore.get()));
            }
            // If absent, the default of 4096 bits stays.
            PbOptional<PbIntUnsigned> csrRsaKeyBits = PbIntUnsigned.fromInt(store.getValueInt(Values.CSR_RSA_KEY_BITS.getAddress())); 
            if (csrRsaKeyBits.isPresent()) {
                builder.setCsrRsaKeyBits(csrRsaKeyBits.get());
            }
            // When `fromString` returns empty, the RSA_SHA256 default stays.
            PbOptional<CertSigningAlgorithm> csrSigningAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.CSR_SIGNING_ALGORITHM.getAddress())); 
            if (csrSigningAlgorithm.isPresent()) {
                builder.setCsrSigningAlgorithm(csrSigningAlgorithm.get());
            }
            PbOptional<String> enforcedChain = store.getValue(Values.ENFORCED_CHAIN.getAddress());
            if (enforcedChain.isPresent()) {
                builder.setEnforcedChain(enforcedChain.get());
            }
            PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (privateKeyStore.isPresent()) {
                builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
            }
            PbOptional<PbStore> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
            if (certificateChainStore.isPresent()) {
                // The chain restore receives the restore options, mirroring how `store` passes
                // store options to it.
                builder.setCertificateChain(CryX509CertificateChain.restore(certificateChainStore.get(), options));
            }
            // Returned unbuilt so callers can still adjust values before `build`.
            return builder;
        }


        // ----- state ----------------------------------------------------
        private PbIdentifier identifier;
        /**
         * Field initialisers are the defaults that restore and `newInstance` rely on for anything
         * not set.
         */
        private String comment = "";
        private PbOptional<Iri> url = PbOptional.empty();
        private PbOptional<AcmeChallengePreparationOptions> preparation = PbOptional.empty();
        private X500Name subject = X500Name.getEmptyInstance();
        private CertCertificateAlternativeNameList sans = CertCertificateAlternativeNameList.getEmptyInstance();
        private PbOptional<PbIntUnsigned> validityDays = PbOptional.empty();
        /**
         * Renewal starts present at 7 days, while validity starts empty.
         */
        private PbOptional<PbIntUnsigned> renewalBeforeExpirationDays = PbOptional.of(PbIntUnsigned.valueOf(7));
        private PbOptional<CryPkeyPrivate> csrPrivateKey = PbOptional.empty();
        /**
         * The CSR key size starts at 4096 bits, paired with the RSA_SHA256 default below.
         */
        private PbIntUnsigned csrRsaKeyBits = PbIntUnsigned.valueOf(4096);
        private CertSigningAlgorithm csrSigningAlgorithm = CertSigningAlgorithm.RSA_SHA256;
        private PbOptional<String> enforcedChain = PbOptional.empty();
        private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();
        private PbOptional<CryX509CertificateChain> certificateChain = PbOptional.empty();


        private Builder(PbIdentifier identifier) {
            super();
            // Uses the setter so the null check on the identifier applies here too.
            setIdentifier(identifier);
        }


        private Builder(AcmeOrderServiceOptions source) {
            super();
            // The source's fields are already non-null, so they are copied without per-field
            // checks.
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.comment = source.comment;
            this.url = source.url;
            this.preparation = source.preparation;
            this.subject = source.subject;
            this.sans = source.sans;
            this.validityDays = source.validityDays;
            this.renewalBeforeExpirationDays = source.renewalBeforeExpirationDays;
            this.csrPrivateKey = source.csrPrivateKey;
            this.csrRsaKeyBits = source.csrRsaKeyBits;
            this.csrSigningAlgorithm = source.csrSigningAlgorithm;
            this.enforcedChain = source.enforcedChain;
            this.privateKey = source.privateKey;
            this.certificateChain = source.certificateChain;
        }


        // ----- accessors ------------------------------------------------
        public PbIdentifier getIdentifier() {
            return this.identifier;
        }


        public Builder setIdentifier(PbIdentifier identifier) {
            // Each setter rejects null and returns this builder for chaining.
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }


        public String getComment() {
            return this.comment;
        }


        public Builder setComment(String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }


        public PbOptional<Iri> getUrl() {
            return this.url;
        }


        /**
         * Passing an empty optional clears the URL. The single-value overload below always sets
         * it.
         */
        public Builder setUrl(PbOptional<Iri> url) {
            PbArguments.checkNotNull(url, "url");
            this.url = url;
            return this;
        }


        public Builder setUrl(Iri url) {
            return setUrl(PbOptional.of(url));
        }


        public PbOptional<AcmeChallengePreparationOptions> getPreparation() {
            return this.preparation;
        }


        /**
         * Passing an empty optional removes a preparation previously set or restored.
         */
        public Builder setPreparation(PbOptional<AcmeChallengePreparationOptions> preparation) {
            PbArguments.checkNotNull(preparation, "preparation");
            this.preparation = preparation;
            return this;
        }


        public Builder setPreparation(AcmeChallengePreparationOptions preparation) {
            return setPreparation(PbOptional.of(preparation));
        }


        public X500Name getSubject() {
            return this.subject;
        }


        public Builder setSubject(X500Name subject) {
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }


        public CertCertificateAlternativeNameList getSans() {
            return this.sans;
        }


        public Builder setSans(CertCertificateAlternativeNameList sans) {
            PbArguments.checkNotNull(sans, "sans");
            this.sans = sans;
            return this;
        }


        public PbOptional<PbIntUnsigned> getValidityDays() {
            return this.validityDays;
        }


        /**
         * An empty optional clears the validity. The int overload goes through
         * `PbIntUnsigned.valueOf`.
         */
        public Builder setValidityDays(PbOptional<PbIntUnsigned> validityDays) {
            PbArguments.checkNotNull(validityDays, "validityDays");
            this.validityDays = validityDays;
            return this;
        }


        public Builder setValidityDays(PbIntUnsigned validityDays) {
            return setValidityDays(PbOptional.of(validityDays));
        }


        public Builder setValidityDays(int validityDays) {
            return setValidityDays(PbIntUnsigned.valueOf(validityDays));
        }


        public PbOptional<PbIntUnsigned> getRenewalBeforeExpirationDays() {
            return this.renewalBeforeExpirationDays;
        }


        /**
         * Passing an empty optional is the only way to drop the default of 7.
         */
        public Builder setRenewalBeforeExpirationDays(PbOptional<PbIntUnsigned> renewalBeforeExpirationDays) {
            PbArguments.checkNotNull(renewalBeforeExpirationDays, "renewalBeforeExpirationDays");
            this.renewalBeforeExpirationDays = renewalBeforeExpirationDays;
            return this;
        }


        public Builder setRenewalBeforeExpirationDays(PbIntUnsigned renewalBeforeExpirationDays) {
            return setRenewalBeforeExpirationDays(PbOptional.of(renewalBeforeExpirationDays));
        }


        public Builder setRenewalBeforeExpirationDays(int renewalBeforeExpirationDays) {
            return setRenewalBeforeExpirationDays(PbIntUnsigned.valueOf(renewalBeforeExpirationDays));
        }


        public PbOptional<CryPkeyPrivate> getCsrPrivateKey() {
            return this.csrPrivateKey;
        }


        /**
         * An empty optional means no CSR key is held.
         */
        public Builder setCsrPrivateKey(PbOptional<CryPkeyPrivate> csrPrivateKey) {
            PbArguments.checkNotNull(csrPrivateKey, "csrPrivateKey");
            this.csrPrivateKey = csrPrivateKey;
            return this;
        }


        public Builder setCsrPrivateKey(CryPkeyPrivate csrPrivateKey) {
            return setCsrPrivateKey(PbOptional.of(csrPrivateKey));
        }


        public PbIntUnsigned getCsrRsaKeyBits() {
            return this.csrRsaKeyBits;
        }


        /**
         * Takes the unsigned wrapper. The int overload converts through `PbIntUnsigned.valueOf`.
         */
        public Builder setCsrRsaKeyBits(PbIntUnsigned csrRsaKeyBits) {
            PbArguments.checkNotNull(csrRsaKeyBits, "csrRsaKeyBits");
            this.csrRsaKeyBits = csrRsaKeyBits;
            return this;
        }


        public Builder setCsrRsaKeyBits(int csrRsaKeyBits) {
            return setCsrRsaKeyBits(PbIntUnsigned.valueOf(csrRsaKeyBits));
        }


        public CertSigningAlgorithm getCsrSigningAlgorithm() {
            return this.csrSigningAlgorithm;
        }


        public Builder setCsrSigningAlgorithm(CertSigningAlgorithm csrSigningAlgorithm) {
            PbArguments.checkNotNull(csrSigningAlgorithm, "csrSigningAlgorithm");
            this.csrSigningAlgorithm = csrSigningAlgorithm;
            return this;
        }


        public PbOptional<String> getEnforcedChain() {
            return this.enforcedChain;
        }


        /**
         * An empty optional clears the chain name, and `store` then writes no address for it.
         */
        public Builder setEnforcedChain(PbOptional<String> enforcedChain) {
            PbArguments.checkNotNull(enforcedChain, "enforcedChain");
            this.enforcedChain = enforcedChain;
            return this;
        }


        public Builder setEnforcedChain(String enforcedChain) {
            return setEnforcedChain(PbOptional.of(enforcedChain));
        }


        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return this.privateKey;
        }


        /**
         * An empty optional means no private key is held.
         */
        public Builder setPrivateKey(PbOptional<CryPkeyPrivate> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }


        public Builder setPrivateKey(CryPkeyPrivate privateKey) {
            return setPrivateKey(PbOptional.of(privateKey));
        }


        public PbOptional<CryX509CertificateChain> getCertificateChain() {
            return this.certificateChain;
        }


        /**
         * An empty optional means no certificate chain is held.
         */
        public Builder setCertificateChain(PbOptional<CryX509CertificateChain> certificateChain) {
            PbArguments.checkNotNull(certificateChain, "certificateChain");
            this.certificateChain = certificateChain;
            return this;
        }


        public Builder setCertificateChain(CryX509CertificateChain certificateChain) {
            return setCertificateChain(PbOptional.of(certificateChain));
        }


        // ----- build ----------------------------------------------------
        public AcmeOrderServiceOptions build() {
            // Each call makes a new instance holding the current values. Later setter calls change
            // only the builder.
            return new AcmeOrderServiceOptions(this);
        }


        // ----- storage --------------------------------------------------
        public PbStore store(PbStoreOptions options) {
            // Builds first, so the builder's tree is identical to that of the instance it would
            // produce.
            return build().store(options);
        }


        // ----- hashCode & equals ----------------------------------------
        @Override
        public int hashCode() {
            // Derived from a freshly built instance on every call, so the value changes after any
            // setter. A builder used as a key in a hash collection must therefore not be modified.
            return build().hashCode();
        }


        @Override
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            if (!(obj instanceof Builder)) { return false; }
            Builder other = (Builder) obj;
            // Two builders are equal exactly when the instances they would build are equal.
            return build().equals(other.build());
        }


        // ----- toString -------------------------------------------------
        @Override
        public String toString() {
            // Shows the same text as the built instance.
            return build().toString();
        }

    }


    // ===== ENUMS ========================================================
    private static enum Values implements PbStoreField {
        /**
         * Entries of this enum are written as plain values with `setValue` or `setValueInt`. The
         * strings are the keys under which `store` writes and `restore` reads, so both sides must
         * keep using the same names.
         */
        IDENTIFIER("identifier"),
        COMMENT("comment"),
        URL("url"),
        VALIDITY_DAYS("validityDays"),
        RENEWAL_BEFORE_EXPIRATION_DAYS("renewalBeforeExpirationDays"),
        CSR_RSA_KEY_BITS("csrRsaKeyBits"),
        CSR_SIGNING_ALGORITHM("csrSigningAlgorithm"),
        ENFORCED_CHAIN("enforcedChain");

        private final PbStoreAddress address;


        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once per constant and shared by every store and restore
            // call.
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Entries of this enum name nested sub-stores produced by the values' own `store` methods and
     * read back by their `restore` methods.
     */
    private static enum Stores implements PbStoreField {
        PREPARATION("preparation"),
        SUBJECT("subject"),
        SANS("sans"),
        CSR_PRIVATE_KEY("csrPrivateKey"),
        PRIVATE_KEY("privateKey"),
        CERTIFICATE_CHAIN("certificateChain");

        private final PbStoreAddress address;


        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
