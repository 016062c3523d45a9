/*
 * Holds an immutable certificate signing request: a subject name, alternative names, an optional
 * public key, usage and extended usage flag sets, an optional signing algorithm, an optional
 * signature and a CA flag. It converts the request to and from a key-addressed PbStore and a
 * CertSigningRequest. Instances come only from the nested Builder, which starts from empty
 * defaults, copies an instance, restores from a store or converts a CertSigningRequest, and
 * build() passes its fields straight to the private constructor. The store form writes only
 * non-default entries under the addresses in the two private enums, and restoration reads them
 * back from the same addresses. The hash is computed lazily and cached in a mutable field, which
 * equals also uses to reject unequal objects early.
 */
package de.galberex.cert;

import com.google.common.primitives.Booleans;

import de.galberex.cry.auth.X500Name;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rfc.RfcBaseDecode;
import de.galberex.rfc.RfcBaseEncode;
import de.galberex.rfc.RfcBaseEncoding;

/**
 * Signing request for a certificate.
 */
public final class CertSigningRequestExt {

    /**
     * @see #getDefaultInstance
     */
    private static final CertSigningRequestExt DEFAULT_INSTANCE = new CertSigningRequestExt(Builder.newInstance());

    /**
     * @see #getSubject
     */
    private final X500Name subject;

    /**
     * @see #getSubjectAlternativeNames
     */
    private final CertCertificateAlternativeNameList subjectAlternativeNames;

    /**
     * @see #getPublicKey
     */
    private final PbOptional<CryPkeyPublic> publicKey;

    /**
     * @see #getUsage
     */
    private final PbFlagSet<CertCertificateUsageFlag> usage;

    /**
     * @see #getExtendedUsage
     */
    private final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;

    /**
     * @see #getSigningAlgorithm
     */
    private final PbOptional<CertSigningAlgorithm> signingAlgorithm;

    /**
     * @see #getSignature
     */
    private final PbOptional<PbBuffer> signature;

    /**
     * @see #isCa
     */
    private final boolean ca;

    /**
     * @see #hashCode
     */
    private int hash;

    /**
     * Shared instance built from a fresh Builder: empty subject and alternative names, empty flag
     * sets, no key, algorithm or signature, and ca false. Its store() output therefore contains no
     * entries.
     */
    public static CertSigningRequestExt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a subject, key or signature that cannot be read is skipped
     * rather than reported, and an absent entry keeps its default.
     */
    public static CertSigningRequestExt restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Converts through Builder.copyOf, where the step that can throw is parsing each subject
     * string back into a relative distinguished name.
     */
    public static CertSigningRequestExt copyOf(final CertSigningRequest signingRequest) throws PbParsingException {
        return Builder.copyOf(signingRequest).build();
    }

    /**
     * Takes the builder's references as they stand, so reassigning builder fields afterwards does
     * not change this instance. The builder's constructors and null-checking setters ensure every
     * reference here is non-null.
     */
    private CertSigningRequestExt(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        subject = builder.subject;
        subjectAlternativeNames = builder.subjectAlternativeNames;
        publicKey = builder.publicKey;
        usage = builder.usage;
        extendedUsage = builder.extendedUsage;
        signingAlgorithm = builder.signingAlgorithm;
        signature = builder.signature;
        ca = builder.ca;
    }

    /**
     * The subject.
     *
     * @return Subject to use
     */
    public X500Name getSubject() {
        return subject;
    }

    /**
     * Subject alternative name list.
     *
     * @return Alternative names to use
     */
    public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
        return subjectAlternativeNames;
    }

    /**
     * Public key if available.
     *
     * @return Public key to use or nothing if none is set
     */
    public PbOptional<CryPkeyPublic> getPublicKey() {
        return publicKey;
    }

    /**
     * The usage for the certificate.
     *
     * @return Usage to request
     */
    public PbFlagSet<CertCertificateUsageFlag> getUsage() {
        return usage;
    }

    /**
     * The extended usage for the certificate.
     *
     * @return Extended usage to request
     */
    public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
        return extendedUsage;
    }

    /**
     * Requested signing algorithm.
     *
     * @return Algorithm to use for signing
     */
    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
        return signingAlgorithm;
    }

    /**
     * Signature if present.
     *
     * @return Signature or nothing if none is set
     */
    public PbOptional<PbBuffer> getSignature() {
        return signature;
    }

    /**
     * Set when the certificate has to be marked as a CA.
     *
     * @return True when certificate should be marked as CA
     */
    public boolean isCa() {
        return ca;
    }

    /**
     * Produces the key-addressed form that Builder.restore reads. Each entry is written only when
     * it differs from the builder default, so restoring the default instance's empty store gives
     * an equal instance back. Nested objects go in as sub-stores under the Stores addresses, and
     * scalar values go under the Values addresses.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Subject and alternative names are never null, only possibly empty, so emptiness rather
        // than presence decides whether they are written.
        if (!subject.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), subject.store());
        }
        if (!subjectAlternativeNames.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), subjectAlternativeNames.store());
        }
        if (publicKey.isPresent()) {
            storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), publicKey.get().store());
        }
        // Restore reads this entry back as a string and parses it with PbFlagSet.parse against all
        // usage flag values.
        if (!usage.isEmpty()) {
            storeBuilder.setValue(Values.USAGE.getAddress(), usage);
        }
        if (!extendedUsage.isEmpty()) {
            storeBuilder.setValue(Values.EXTENDED_USAGE.getAddress(), extendedUsage);
        }
        if (signingAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm.get());
        }
        // The signature bytes are stored as Base16 text, matching the BASE16 decoding in restore.
        if (signature.isPresent()) {
            storeBuilder.setValue(Values.SIGNATURE.getAddress(), RfcBaseEncode.encode(signature.get(), RfcBaseEncoding.BASE16));
        }
        // Only true is written. Restore leaves ca at its false default when the entry is missing,
        // so false round-trips without an entry.
        if (ca) {
            storeBuilder.setValueBool(Values.IS_CA.getAddress(), ca);
        }

        return storeBuilder.build();
    }

    /**
     * The subject is the only field converted here. It becomes a list of RFC 2253 strings, one per
     * relative distinguished name in order, which Builder.copyOf(CertSigningRequest) parses back.
     */
    public CertSigningRequest toCertSigningRequest() {
        return CertSigningRequest.Builder.newInstance()
            .setSubject(CertUtils.x500NameToVector(subject))
            .setSubjectAlternativeNames(subjectAlternativeNames)
            .setPublicKey(publicKey)
            .setUsage(usage)
            .setExtendedUsage(extendedUsage)
            .setSigningAlgorithm(signingAlgorithm)
            .setSignature(signature)
            .setCa(ca)
            .build();
    }

    /**
     * Starts a builder holding this instance's field values, so any changes produce a new instance
     * and leave this one untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the non-final field after first use, and zero means not yet
        // computed. A combination that really hashes to zero is therefore recomputed on every
        // call. Every field that equals compares takes part, so equal objects get equal hashes.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running value by 31 and adds the next field's hash. For
            // example, starting from 1 with a subject hash of 5 gives 31 * 1 + 5 = 36 before the
            // alternative names are mixed in.
            result = prime * result + subject.hashCode();
            result = prime * result + subjectAlternativeNames.hashCode();
            result = prime * result + publicKey.hashCode();
            result = prime * result + usage.hashCode();
            result = prime * result + extendedUsage.hashCode();
            result = prime * result + signingAlgorithm.hashCode();
            result = prime * result + signature.hashCode();
            // Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(ca);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertSigningRequestExt)) {
            return false;
        }

        final CertSigningRequestExt other = (CertSigningRequestExt) obj;

        // Differing hashes prove inequality only when both are already cached and non-zero.
        // Otherwise the field-by-field comparison below decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!subject.equals(other.subject)) {
            return false;
        }
        if (!subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
            return false;
        }
        if (!publicKey.equals(other.publicKey)) {
            return false;
        }
        if (!usage.equals(other.usage)) {
            return false;
        }
        if (!extendedUsage.equals(other.extendedUsage)) {
            return false;
        }
        if (!signingAlgorithm.equals(other.signingAlgorithm)) {
            return false;
        }
        if (!signature.equals(other.signature)) {
            return false;
        }
        if (ca != other.ca) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows the store form, so fields at their defaults do not appear in the text.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the field references of an existing instance; newBuilder uses this.
         */
        public static Builder copyOf(final CertSigningRequestExt source) {
            return new Builder(source);
        }

        /**
         * The subject arrives as a list of strings and is parsed through CertUtils, which throws
         * PbParsingException on the first entry it cannot parse. The other values pass through the
         * setters as they are.
         */
        public static Builder copyOf(final CertSigningRequest signingRequest) throws PbParsingException {
            return newInstance()
                .setSubject(CertUtils.x500NameFromVector(signingRequest.getSubject()))
                .setSubjectAlternativeNames(signingRequest.getSubjectAlternativeNames())
                .setPublicKey(signingRequest.getPublicKey())
                .setUsage(signingRequest.getUsage())
                .setExtendedUsage(signingRequest.getExtendedUsage())
                .setSigningAlgorithm(signingRequest.getSigningAlgorithm())
                .setSignature(signingRequest.getSignature())
                .setCa(signingRequest.isCa());
        }

        /**
         * Reads each known address and applies only the entries that are present, so a missing
         * entry keeps the builder default. A subject, public key or signature that cannot be
         * restored or decoded is skipped in the same way. The calls for alternative names and flag
         * sets sit outside any try block.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent()) {
                try {
                    builder.setSubject(X500Name.restore(subjectStore.get()));
                } catch (PbRestorationException e) {
                    // ignore
                }
            }
            final PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent()) {
                builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
            }
            final PbOptional<PbStore> publicKeyStore = store.getStore(Stores.PUBLIC_KEY.getAddress());
            if (publicKeyStore.isPresent()) {
                try {
                    builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
                } catch (PbRestorationException e) {
                    // ignore
                }
            }
            final PbOptional<String> usageStr = store.getValue(Values.USAGE.getAddress());
            if (usageStr.isPresent()) {
                // The stored text is parsed against every constant of the usage flag enum.
                builder.setUsage(PbFlagSet.parse(usageStr.get(), CertCertificateUsageFlag.values(), CertCertificateUsageFlag.class));
            }
            final PbOptional<String> extendedUsageStr = store.getValue(Values.EXTENDED_USAGE.getAddress());
            if (extendedUsageStr.isPresent()) {
                builder.setExtendedUsage(PbFlagSet.parse(extendedUsageStr.get(), CertCertificateExtendedUsageFlag.values(), CertCertificateExtendedUsageFlag.class));
            }
            // The raw optional string goes straight into fromString, which returns an optional
            // algorithm. Only a present result is set, so the empty default stays otherwise.
            final PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));
            if (signingAlgorithm.isPresent()) {
                builder.setSigningAlgorithm(signingAlgorithm);
            }
            final PbOptional<String> signatureStr = store.getValue(Values.SIGNATURE.getAddress());
            if (signatureStr.isPresent()) {
                try {
                    // The Base16 text is decoded back into a buffer. On PbParsingException the
                    // signature stays absent.
                    builder.setSignature(RfcBaseDecode.decodeString_(signatureStr.get(), RfcBaseEncoding.BASE16));
                } catch (PbParsingException e) {
                    // ignore
                }
            }
            // A stored true or false is applied as given; with no entry, ca stays false.
            final PbOptional<Boolean> ca = store.getValueBool(Values.IS_CA.getAddress());
            if (ca.isPresent()) {
                builder.setCa(ca.get());
            }

            return builder;
        }

        /**
         * Mutable working copies of the instance fields. The constructors and null-checking
         * setters keep every reference non-null before build() reads them.
         */
        private X500Name subject;
        private CertCertificateAlternativeNameList subjectAlternativeNames;
        private PbOptional<CryPkeyPublic> publicKey;
        private PbFlagSet<CertCertificateUsageFlag> usage;
        private PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;
        private PbOptional<CertSigningAlgorithm> signingAlgorithm;
        private PbOptional<PbBuffer> signature;
        private boolean ca;

        /**
         * These are the defaults that build() turns into an instance equal to the default
         * instance. ca keeps Java's false default because it is not assigned here.
         */
        private Builder() {
            subject = X500Name.getEmptyInstance();
            subjectAlternativeNames = CertCertificateAlternativeNameList.getEmptyInstance();
            publicKey = PbOptional.empty();
            usage = PbFlagSet.getEmptyInstance();
            extendedUsage = PbFlagSet.getEmptyInstance();
            signingAlgorithm = PbOptional.empty();
            signature = PbOptional.empty();
        }

        /**
         * Shares the source's field references instead of copying their contents.
         */
        private Builder(final CertSigningRequestExt source) {
            PbArguments.checkNotNull(source, "source");
            subject = source.subject;
            subjectAlternativeNames = source.subjectAlternativeNames;
            publicKey = source.publicKey;
            usage = source.usage;
            extendedUsage = source.extendedUsage;
            signingAlgorithm = source.signingAlgorithm;
            signature = source.signature;
            ca = source.ca;
        }

        public X500Name getSubject() {
            return subject;
        }

        /**
         * Sets {@link #getSubject} subject.
         *
         * @param subject Subject to set
         * @return Builder instance
         */
        public Builder setSubject(final X500Name subject) {
            // Null is rejected so the built instance never holds a null subject. An empty name is
            // the way to express no subject.
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }

        public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
            return subjectAlternativeNames;
        }

        /**
         * Sets {@link #getSubjectAlternativeNames} subjectAlternativeNames.
         *
         * @param subjectAlternativeNames Subject alternative names to set
         * @return Builder instance
         */
        public Builder setSubjectAlternativeNames(final CertCertificateAlternativeNameList subjectAlternativeNames) {
            PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
            this.subjectAlternativeNames = subjectAlternativeNames;
            return this;
        }

        public PbOptional<CryPkeyPublic> getPublicKey() {
            return publicKey;
        }

        /**
         * Sets {@link #getPublicKey} publicKey.
         *
         * @param publicKey Public key presence marker to set
         * @return Builder instance
         */
        public Builder setPublicKey(final PbOptional<CryPkeyPublic> publicKey) {
            // Takes the optional itself, so an empty optional clears a previously set key, which
            // the single-value overload cannot do.
            PbArguments.checkNotNull(publicKey, "publicKey");
            this.publicKey = publicKey;
            return this;
        }

        /**
         * Sets {@link #getPublicKey} publicKey.
         *
         * @param publicKey Public key to set
         * @return Builder instance
         */
        public Builder setPublicKey(final CryPkeyPublic publicKey) {
            // Wraps the key as a present optional and forwards to the null-checking overload.
            return setPublicKey(PbOptional.of(publicKey));
        }

        public PbFlagSet<CertCertificateUsageFlag> getUsage() {
            return usage;
        }

        /**
         * Sets {@link #getUsage} usage.
         *
         * @param usage Usage to set
         * @return Builder instance
         */
        public Builder setUsage(final PbFlagSet<CertCertificateUsageFlag> usage) {
            PbArguments.checkNotNull(usage, "usage");
            this.usage = usage;
            return this;
        }

        /**
         * Sets {@link #getUsage} usage.
         *
         * @param usage Usage entries to set
         * @return Builder instance
         */
        public Builder setUsage(final Iterable<CertCertificateUsageFlag> usage) {
            // Replaces the whole usage set rather than adding to it, even though it takes
            // individual entries.
            PbArguments.checkNotNull(usage, "usage");
            return setUsage(PbFlagSet.of(usage));
        }

        /**
         * Sets {@link #getUsage} usage.
         *
         * @param flag0      A usage flag to add
         * @param otherFlags More usage flags to add
         * @return Builder instance
         */
        public Builder setUsage(final CertCertificateUsageFlag flag0, final CertCertificateUsageFlag... otherFlags) {
            // Requiring flag0 separately means this overload cannot be called with no flags at
            // all. To clear usage, pass an empty set to the set overload. The whole set is
            // replaced, not extended.
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return setUsage(PbFlagSet.of(flag0, otherFlags));
        }

        public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
            return extendedUsage;
        }

        /**
         * Sets {@link #getExtendedUsage} extended usage.
         *
         * @param extendedUsage Extended usage to set
         * @return Builder instance
         */
        public Builder setExtendedUsage(final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage) {
            PbArguments.checkNotNull(extendedUsage, "extendedUsage");
            this.extendedUsage = extendedUsage;
            return this;
        }

        /**
         * Sets {@link #getExtendedUsage} extended usage.
         *
         * @param extendedUsage Extended usage entries to set
         * @return Builder instance
         */
        public Builder setExtendedUsage(final Iterable<CertCertificateExtendedUsageFlag> extendedUsage) {
            PbArguments.checkNotNull(extendedUsage, "extendedUsage");
            return setExtendedUsage(PbFlagSet.of(extendedUsage));
        }

        /**
         * Sets {@link #getExtendedUsage} extended usage.
         *
         * @param flag0      A extended usage flag to add
         * @param otherFlags More extended usage flags to add
         * @return Builder instance
         */
        public Builder setExtendedUsage(final CertCertificateExtendedUsageFlag flag0, final CertCertificateExtendedUsageFlag... otherFlags) {
            // As with usage, this replaces the whole extended usage set, and needs at least one
            // flag.
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return setExtendedUsage(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
            return signingAlgorithm;
        }

        /**
         * Sets {@link #getSigningAlgorithm} signingAlgorithm.
         *
         * @param signingAlgorithm Algorithm presence marker to set
         * @return Builder instance
         */
        public Builder setSigningAlgorithm(final PbOptional<CertSigningAlgorithm> signingAlgorithm) {
            // An empty optional clears the algorithm, and store then writes no algorithm entry.
            PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");
            this.signingAlgorithm = signingAlgorithm;
            return this;
        }

        /**
         * Sets {@link #getSigningAlgorithm} signingAlgorithm.
         *
         * @param signingAlgorithm Algorithm to set
         * @return Builder instance
         */
        public Builder setSigningAlgorithm(final CertSigningAlgorithm signingAlgorithm) {
            return setSigningAlgorithm(PbOptional.of(signingAlgorithm));
        }

        public PbOptional<PbBuffer> getSignature() {
            return signature;
        }

        /**
         * Sets {@link #getSignature} signature.
         *
         * @param signature Signature presence marker to set
         * @return Builder instance
         */
        public Builder setSignature(final PbOptional<PbBuffer> signature) {
            // An empty optional clears the signature, so store writes no signature entry.
            PbArguments.checkNotNull(signature, "signature");
            this.signature = signature;
            return this;
        }

        /**
         * Sets {@link #getSignature} signature.
         *
         * @param signature Signature to set
         * @return Builder instance
         */
        public Builder setSignature(final PbBuffer signature) {
            return setSignature(PbOptional.of(signature));
        }

        public boolean isCa() {
            return ca;
        }

        /**
         * Sets {@link #isCa} isCa flag.
         *
         * @param ca CA flag to set
         * @return Builder instance
         */
        public Builder setCa(final boolean ca) {
            this.ca = ca;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so later setter calls do not
         * affect instances built earlier.
         */
        public CertSigningRequestExt build() {
            return new CertSigningRequestExt(this);
        }

        /**
         * Builds a throwaway instance for each call; the conversion, hash, equality and text
         * methods below do the same.
         */
        public PbStore store() {
            return build().store();
        }

        public CertSigningRequest toCertSigningRequest() {
            return build().toCertSigningRequest();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the result is recomputed each time and
            // changes whenever a setter changes a field.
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
            // Two builders are equal when the instances they would build are equal field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of plain value entries in the store. The strings are the persisted keys, so
     * changing one makes previously stored requests restore without that entry. The signing
     * algorithm is kept under signatureAlgorithm, a key that differs from the constant's name.
     */
    private enum Values implements PbStoreField {

        USAGE("usage"),
        EXTENDED_USAGE("extendedUsage"),
        SIGNING_ALGORITHM("signatureAlgorithm"),
        SIGNATURE("signature"),
        IS_CA("isCa");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once, when the enum constant is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Addresses of entries that hold nested stores, each produced by the field value's own store
     * method.
     */
    private enum Stores implements PbStoreField {

        SUBJECT("subject"),
        SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
        PUBLIC_KEY("publicKey");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
