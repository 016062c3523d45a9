/*
 * Holds an immutable certificate description whose subject and issuer are X500Name objects. It
 * converts that description to and from CertCertificate, to a signing-request builder, and to and
 * from a PbStore tree. A Builder collects the values through null-checked setters, and build()
 * copies them into final fields; each factory on the outer class goes through a Builder. store()
 * writes only fields that are present, non-empty or true, under the keys listed in the Values and
 * Stores enums, and Builder.restore reads those keys back. Equality and hashing cover all sixteen
 * fields, and the hash is cached after its first computation.
 */
package de.galberex.cert;

import com.google.common.primitives.Booleans;

import de.galberex.cry.auth.X500Name;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rfc.RfcBaseDecode;
import de.galberex.rfc.RfcBaseEncode;
import de.galberex.rfc.RfcBaseEncoding;

import java.math.BigInteger;

/**
 * Every field except the hash cache is final and is set only from a Builder in the private
 * constructor, so an instance does not change once built.
 */
public final class CertCertificateExt {

    /**
     * Built from an untouched Builder, so subject and issuer are the empty X500Name, version holds
     * VERSION_3, ca is false, and every other optional, list or flag set is empty.
     */
    private final static CertCertificateExt DEFAULT_INSTANCE = new CertCertificateExt(Builder.newInstance());

    public static CertCertificateExt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a store entry that is missing, or that fails in one of the
     * caught decoding steps, leaves the matching field at its builder default instead of failing
     * the whole restore.
     */
    public static CertCertificateExt restore(final PbStore pStore) {
        return Builder.restore(pStore)
            .build();
    }

    /**
     * Converts the vector-form subject and issuer back to X500Name; unlike restore, this path
     * declares PbParsingException and lets it reach the caller.
     */
    public static CertCertificateExt copyOf(final CertCertificate pCert) throws PbParsingException {
        return Builder.copyOf(pCert)
            .build();
    }

    /**
     * Takes the builder's current references; later setter calls on the same builder reassign the
     * builder's fields and leave this instance as it is.
     */
    private CertCertificateExt(final Builder pBuilder) {
        super();
        PbArguments.checkNotNull(pBuilder, "builder");
        subject = pBuilder.subject;
        issuer = pBuilder.issuer;
        signature = pBuilder.signature;
        serial = pBuilder.serial;
        validFrom = pBuilder.validFrom;
        validUntil = pBuilder.validUntil;
        digest = pBuilder.digest;
        subjectAlternativeNames = pBuilder.subjectAlternativeNames;
        publicKey = pBuilder.publicKey;
        version = pBuilder.version;
        digestAlgorithm = pBuilder.digestAlgorithm;
        signingAlgorithm = pBuilder.signingAlgorithm;
        usage = pBuilder.usage;
        extendedUsage = pBuilder.extendedUsage;
        pathLengthConstraint = pBuilder.pathLengthConstraint;
        ca = pBuilder.ca;
    }

    /**
     * Never null: when no subject was set it is the empty X500Name, and store() then leaves it
     * out.
     */
    private final X500Name subject;

    public X500Name getSubject() {
        return subject;
    }

    private final X500Name issuer;

    public X500Name getIssuer() {
        return issuer;
    }

    /**
     * Raw signature bytes; store() writes them as Base16 text and restore decodes the same
     * encoding.
     */
    private final PbOptional<PbBuffer> signature;

    public PbOptional<PbBuffer> getSignature() {
        return signature;
    }

    /**
     * Kept as a BigInteger; its text form in a store comes from
     * CertCertificateUtils.serialToString.
     */
    private final PbOptional<BigInteger> serial;

    public PbOptional<BigInteger> getSerial() {
        return serial;
    }

    private final PbOptional<PbDateTime> validFrom;

    public PbOptional<PbDateTime> getValidFrom() {
        return validFrom;
    }

    private final PbOptional<PbDateTime> validUntil;

    public PbOptional<PbDateTime> getValidUntil() {
        return validUntil;
    }

    private final PbOptional<PbBuffer> digest;

    public PbOptional<PbBuffer> getDigest() {
        return digest;
    }

    /**
     * Never null: it defaults to the empty list and is left out of the store while empty.
     */
    private final CertCertificateAlternativeNameList subjectAlternativeNames;

    public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
        return subjectAlternativeNames;
    }

    private final PbOptional<CryPkeyPublic> publicKey;

    public PbOptional<CryPkeyPublic> getPublicKey() {
        return publicKey;
    }

    /**
     * Present as VERSION_3 on a fresh Builder; it is empty only when set so explicitly or when
     * restored from a store that has no version entry.
     */
    private final PbOptional<CertCertificateVersion> version;

    public PbOptional<CertCertificateVersion> getVersion() {
        return version;
    }

    private final PbOptional<CertDigestAlgorithm> digestAlgorithm;

    public PbOptional<CertDigestAlgorithm> getDigestAlgorithm() {
        return digestAlgorithm;
    }

    private final PbOptional<CertSigningAlgorithm> signingAlgorithm;

    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
        return signingAlgorithm;
    }

    /**
     * Never null: it defaults to an empty flag set, and store() writes it only when at least one
     * flag is set.
     */
    private final PbFlagSet<CertCertificateUsageFlag> usage;

    public PbFlagSet<CertCertificateUsageFlag> getUsage() {
        return usage;
    }

    private final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;

    public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
        return extendedUsage;
    }

    /**
     * Unsigned wrapper; store() writes it as a plain int through intValue().
     */
    private final PbOptional<PbIntUnsigned> pathLengthConstraint;

    public PbOptional<PbIntUnsigned> getPathLengthConstraint() {
        return pathLengthConstraint;
    }

    /**
     * Written to the store only when true, so after restore a false value and a missing entry look
     * the same.
     */
    private final boolean ca;

    public boolean isCa() {
        return ca;
    }

    /**
     * Builds a CertCertificate from the same sixteen fields and turns subject and issuer into
     * vector form through CertUtils; Builder.copyOf(CertCertificate) performs the reverse
     * conversion.
     */
    public CertCertificate toCertCertificate() {
        return CertCertificate.Builder.newInstance()
            .setSubject(CertUtils.x500NameToVector(subject))
            .setIssuer(CertUtils.x500NameToVector(issuer))
            .setSignature(signature)
            .setSerial(serial)
            .setValidFrom(validFrom)
            .setValidUntil(validUntil)
            .setDigest(digest)
            .setSubjectAlternativeNames(subjectAlternativeNames)
            .setPublicKey(publicKey)
            .setVersion(version)
            .setDigestAlgorithm(digestAlgorithm)
            .setSigningAlgorithm(signingAlgorithm)
            .setUsage(usage)
            .setExtendedUsage(extendedUsage)
            .setPathLengthConstraint(pathLengthConstraint)
            .setCa(ca)
            .build();
    }

    /**
     * Starts a signing-request builder with only subject, alternative names, public key, usage,
     * extended usage and the CA flag. Issuer, signature, serial, validity dates, digest, version,
     * both algorithms and the path length constraint are not carried over. The builder is returned
     * unbuilt, so the caller can still change the request before calling build().
     */
    public CertSigningRequestExt.Builder toCsrInfoBuilder() {
        return CertSigningRequestExt.Builder.newInstance()
            .setSubject(subject)
            .setSubjectAlternativeNames(subjectAlternativeNames)
            .setPublicKey(publicKey)
            .setUsage(usage)
            .setExtendedUsage(extendedUsage)
            .setCa(ca);
    }

    /**
     * Shortcut for when the request needs no changes after copying.
     */
    public CertSigningRequestExt toCsrInfo() {
        return toCsrInfoBuilder().build();
    }

    /**
     * Keys for scalar entries written with setValue, setValueInt or setValueBool. The strings are
     * the persisted key names, so renaming one makes existing stores lose that field on restore.
     * SIGNING_ALGORITHM is stored under the key "signatureAlgorithm", not the field name.
     */
    private static enum Values implements PbStoreField {
        SIGNATURE("signature"),
        SERIAL("serial"),
        VALID_FROM("validFrom"),
        VALID_UNTIL("validUntil"),
        DIGEST("digest"),
        VERSION("version"),
        DIGEST_ALGORITHM("digestAlgorithm"),
        SIGNING_ALGORITHM("signatureAlgorithm"),
        USAGE("usage"),
        EXTENDED_USAGE("extendedUsage"),
        PATH_LENGTH_CONSTRAINT("pathLengthConstraint"),
        IS_CA("isCa");

        private final PbStoreAddress address;

        private Values(final String pAddress) {
            PbArguments.checkNotNull(pAddress, "address");
            address = PbStoreAddress.newInstance(pAddress);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for entries that hold a nested PbStore, written with setStore from each field's own
     * store() result.
     */
    private static enum Stores implements PbStoreField {
        SUBJECT("subject"),
        ISSUER("issuer"),
        SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
        PUBLIC_KEY("publicKey");

        private final PbStoreAddress address;

        private Stores(final String pAddress) {
            PbArguments.checkNotNull(pAddress, "address");
            address = PbStoreAddress.newInstance(pAddress);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Adds an entry only for a field that is present or non-empty, or, for ca, true, so the
     * default instance produces a store holding just the version. Builder.restore reads the same
     * keys and leaves any missing field at its builder default; version is the one field handled
     * differently there.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!subject.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), subject.store());
        }
        if (!issuer.isEmpty()) {
            storeBuilder.setStore(Stores.ISSUER.getAddress(), issuer.store());
        }
        if (signature.isPresent()) {
            // Encodes the signature bytes as Base16 text; Builder.restore decodes with the same
            // RfcBaseEncoding.BASE16 setting.
            storeBuilder.setValue(Values.SIGNATURE.getAddress(), RfcBaseEncode.encodeToString(signature.get(),
                    RfcBaseEncoding.BASE16));
        }
        if (serial.isPresent()) {
            // The text format of the serial belongs to CertCertificateUtils; restore parses it
            // with the matching serialFromString.
            storeBuilder.setValue(Values.SERIAL.getAddress(), CertCertificateUtils.serialToString(serial.get()));
        }
        if (validFrom.isPresent()) {
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), validFrom.get());
        }
        if (validUntil.isPresent()) {
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), validUntil.get());
        }
        if (digest.isPresent()) {
            storeBuilder.setValue(Values.DIGEST.getAddress(), RfcBaseEncode.encodeToString(digest.get(),
                    RfcBaseEncoding.BASE16));
        }
        if (!subjectAlternativeNames.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), subjectAlternativeNames.store());
        }
        if (publicKey.isPresent()) {
            storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), publicKey.get().store());
        }
        if (version.isPresent()) {
            storeBuilder.setValue(Values.VERSION.getAddress(), version.get());
        }
        if (digestAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.DIGEST_ALGORITHM.getAddress(), digestAlgorithm.get());
        }
        if (signingAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm.get());
        }
        if (!usage.isEmpty()) {
            storeBuilder.setValue(Values.USAGE.getAddress(), usage);
        }
        if (!extendedUsage.isEmpty()) {
            storeBuilder.setValue(Values.EXTENDED_USAGE.getAddress(), extendedUsage);
        }
        if (pathLengthConstraint.isPresent()) {
            // Unwraps to a plain int for storage; restore wraps it again through
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.PATH_LENGTH_CONSTRAINT.getAddress(), pathLengthConstraint.get()
                    .intValue());
        }
        // Only true is written; a missing entry restores as the Builder default of false.
        if (ca) {
            storeBuilder.setValueBool(Values.IS_CA.getAddress(), ca);
        }
        return storeBuilder.build();
    }

    /**
     * Returns a Builder prefilled with this instance's references, for deriving a changed copy
     * without touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hashCode result, where 0 means not computed yet. All other fields are final, so two
     * threads computing it at once get the same value; the only cost is repeated work.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // If the combined value itself comes out as 0, it cannot be told apart from "not
        // computed", so such an instance recomputes on every call.
        if (result == 0) {
            final int prime = 31;
            // Runs the usual multiply-by-31 chain over all sixteen fields in declaration order.
            // For example, if subject.hashCode() were 5, the running value after the first field
            // would be 31 * 1 + 5 = 36, and the issuer step then starts from 36 * 31.
            result = 1;
            result = prime * result + subject.hashCode();
            result = prime * result + issuer.hashCode();
            result = prime * result + signature.hashCode();
            result = prime * result + serial.hashCode();
            result = prime * result + validFrom.hashCode();
            result = prime * result + validUntil.hashCode();
            result = prime * result + digest.hashCode();
            result = prime * result + subjectAlternativeNames.hashCode();
            result = prime * result + publicKey.hashCode();
            result = prime * result + version.hashCode();
            result = prime * result + digestAlgorithm.hashCode();
            result = prime * result + signingAlgorithm.hashCode();
            result = prime * result + usage.hashCode();
            result = prime * result + extendedUsage.hashCode();
            result = prime * result + pathLengthConstraint.hashCode();
            // Guava's Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(ca);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object pObject) {
        if (this == pObject) {
            return true;
        }
        if (!(pObject instanceof CertCertificateExt)) {
            return false;
        }
        final CertCertificateExt other = (CertCertificateExt) pObject;
        // Differing cached hashes prove the instances are unequal without comparing fields. The
        // shortcut applies only when both sides are non-zero, because a 0 hash may simply not have
        // been computed yet.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Each field is compared with equals, so two instances are equal only when all sixteen
        // match, including which optionals are empty.
        if (!subject.equals(other.subject)) {
            return false;
        }
        if (!issuer.equals(other.issuer)) {
            return false;
        }
        if (!signature.equals(other.signature)) {
            return false;
        }
        if (!serial.equals(other.serial)) {
            return false;
        }
        if (!validFrom.equals(other.validFrom)) {
            return false;
        }
        if (!validUntil.equals(other.validUntil)) {
            return false;
        }
        if (!digest.equals(other.digest)) {
            return false;
        }
        if (!subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
            return false;
        }
        if (!publicKey.equals(other.publicKey)) {
            return false;
        }
        if (!version.equals(other.version)) {
            return false;
        }
        if (!digestAlgorithm.equals(other.digestAlgorithm)) {
            return false;
        }
        if (!signingAlgorithm.equals(other.signingAlgorithm)) {
            return false;
        }
        if (!usage.equals(other.usage)) {
            return false;
        }
        if (!extendedUsage.equals(other.extendedUsage)) {
            return false;
        }
        if (!pathLengthConstraint.equals(other.pathLengthConstraint)) {
            return false;
        }
        if (ca != other.ca) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store tree, so omitted fields (empty optionals, empty names, lists or flag
        // sets, and a false ca) do not appear in the text.
        return store().toString();
    }

    /**
     * Mutable and without synchronization. Each setter rejects null through PbArguments and
     * returns this for chaining. A builder can be built any number of times, and each build()
     * captures its values at that moment.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CertCertificateExt pSource) {
            return new Builder(pSource);
        }

        /**
         * Reads each field of the certificate and converts its vector-form subject and issuer with
         * CertUtils.x500NameFromVector. Nothing here catches PbParsingException, so a failure
         * reaches the caller and no partial builder is returned.
         */
        public static Builder copyOf(final CertCertificate pCert) throws PbParsingException {
            PbArguments.checkNotNull(pCert, "certificate");
            return newInstance().setSubject(CertUtils.x500NameFromVector(pCert.getSubject()))
                .setIssuer(CertUtils.x500NameFromVector(pCert.getIssuer()))
                .setSignature(pCert.getSignature())
                .setSerial(pCert.getSerial())
                .setValidFrom(pCert.getValidFrom())
                .setValidUntil(pCert.getValidUntil())
                .setDigest(pCert.getDigest())
                .setSubjectAlternativeNames(pCert.getSubjectAlternativeNames())
                .setPublicKey(pCert.getPublicKey())
                .setVersion(pCert.getVersion())
                .setDigestAlgorithm(pCert.getDigestAlgorithm())
                .setSigningAlgorithm(pCert.getSigningAlgorithm())
                .setUsage(pCert.getUsage())
                .setExtendedUsage(pCert.getExtendedUsage())
                .setPathLengthConstraint(pCert.getPathLengthConstraint())
                .setCa(pCert.isCa());
        }

        /**
         * Rebuilds a Builder from a tree written by store(). Each missing key leaves the builder
         * default in place. Decoding failures for subject, issuer, signature, serial, digest and
         * public key are caught and ignored, so one damaged entry does not stop the others from
         * loading. The alternative-name list and the two flag sets are restored without such a
         * catch, so their exceptions propagate.
         */
        public static Builder restore(final PbStore pStore) {
            PbArguments.checkNotNull(pStore, "store");
            final Builder builder = newInstance();

            final PbOptional<PbStore> subjectStore = pStore.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent()) {
                try {
                    // If this throws PbRestorationException, the subject stays the empty X500Name
                    // default.
                    builder.setSubject(X500Name.restore(subjectStore.get()));
                } catch (final PbRestorationException ignore) {
                }
            }

            final PbOptional<PbStore> issuerStore = pStore.getStore(Stores.ISSUER.getAddress());
            if (issuerStore.isPresent()) {
                try {
                    builder.setIssuer(X500Name.restore(issuerStore.get()));
                } catch (final PbRestorationException ignore) {
                }
            }

            final PbOptional<String> signature = pStore.getValue(Values.SIGNATURE.getAddress());
            if (signature.isPresent()) {
                try {
                    // Expects the Base16 text written by store(); text that fails to decode leaves
                    // the signature empty.
                    builder.setSignature(RfcBaseDecode.decodeString_(signature.get(), RfcBaseEncoding.BASE16));
                } catch (final PbParsingException ignore) {
                }
            }

            final PbOptional<String> serial = pStore.getValue(Values.SERIAL.getAddress());
            if (serial.isPresent()) {
                try {
                    builder.setSerial(CertCertificateUtils.serialFromString(serial.get()));
                } catch (final PbConversionException ignore) {
                }
            }

            // PbDateTime.fromString takes the optional lookup result directly, and the setter runs
            // only when it returns a present date.
            final PbOptional<PbDateTime> validFrom = PbDateTime.fromString(pStore.getValue(Values.VALID_FROM
                    .getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }

            final PbOptional<PbDateTime> validUntil = PbDateTime.fromString(pStore.getValue(Values.VALID_UNTIL
                    .getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }

            final PbOptional<String> digest = pStore.getValue(Values.DIGEST.getAddress());
            if (digest.isPresent()) {
                try {
                    builder.setDigest(RfcBaseDecode.decodeString_(digest.get(), RfcBaseEncoding.BASE16));
                } catch (final PbParsingException ignore) {
                }
            }

            final PbOptional<PbStore> subjectAlternativeNamesStore = pStore
                    .getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent()) {
                // Not wrapped in a try block, so whatever the list's restore throws leaves this
                // method.
                builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore
                        .get()));
            }

            final PbOptional<PbStore> publicKeyStore = pStore.getStore(Stores.PUBLIC_KEY.getAddress());
            if (publicKeyStore.isPresent()) {
                try {
                    builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
                } catch (final PbRestorationException ignore) {
                }
            }

            // Unlike every other field, version is set even when the result is empty, so a store
            // with no version entry gives an empty version rather than the builder's VERSION_3
            // default. This matches store(), which writes version only when present, so an
            // instance with an empty version survives a round trip unchanged.
            final PbOptional<CertCertificateVersion> version = CertCertificateVersion.fromString(pStore
                    .getValue(Values.VERSION.getAddress()));
            builder.setVersion(version);

            final PbOptional<CertDigestAlgorithm> digestAlgorithm = CertDigestAlgorithm.fromString(pStore
                    .getValue(Values.DIGEST_ALGORITHM.getAddress()));
            if (digestAlgorithm.isPresent()) {
                builder.setDigestAlgorithm(digestAlgorithm);
            }

            final PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(pStore
                    .getValue(Values.SIGNING_ALGORITHM.getAddress()));
            if (signingAlgorithm.isPresent()) {
                builder.setSigningAlgorithm(signingAlgorithm);
            }

            final PbOptional<String> usage = pStore.getValue(Values.USAGE.getAddress());
            if (usage.isPresent()) {
                // Passes every CertCertificateUsageFlag constant and the enum class to
                // PbFlagSet.parse, which turns the stored text back into a flag set.
                builder.setUsage(PbFlagSet.parse(usage.get(), CertCertificateUsageFlag.values(),
                        CertCertificateUsageFlag.class));
            }

            final PbOptional<String> extendedUsage = pStore.getValue(Values.EXTENDED_USAGE.getAddress());
            if (extendedUsage.isPresent()) {
                builder.setExtendedUsage(PbFlagSet.parse(extendedUsage.get(),
                        CertCertificateExtendedUsageFlag.values(), CertCertificateExtendedUsageFlag.class));
            }

            // getValueInt's result goes straight into PbIntUnsigned.fromInt, and the optional that
            // call returns decides whether the field is set.
            final PbOptional<PbIntUnsigned> pathLengthConstraint = PbIntUnsigned.fromInt(pStore.getValueInt(Values.PATH_LENGTH_CONSTRAINT
                    .getAddress()));
            if (pathLengthConstraint.isPresent()) {
                builder.setPathLengthConstraint(pathLengthConstraint);
            }

            final PbOptional<Boolean> ca = pStore.getValueBool(Values.IS_CA.getAddress());
            if (ca.isPresent()) {
                builder.setCa(ca.get());
            }

            return builder;
        }

        private Builder() {
        }

        /**
         * Reuses the source's references field by field, which is how newBuilder() starts from an
         * existing instance; the copy's setters then change only the builder.
         */
        private Builder(final CertCertificateExt pSource) {
            PbArguments.checkNotNull(pSource, "source");
            subject = pSource.subject;
            issuer = pSource.issuer;
            signature = pSource.signature;
            serial = pSource.serial;
            validFrom = pSource.validFrom;
            validUntil = pSource.validUntil;
            digest = pSource.digest;
            subjectAlternativeNames = pSource.subjectAlternativeNames;
            publicKey = pSource.publicKey;
            version = pSource.version;
            digestAlgorithm = pSource.digestAlgorithm;
            signingAlgorithm = pSource.signingAlgorithm;
            usage = pSource.usage;
            extendedUsage = pSource.extendedUsage;
            pathLengthConstraint = pSource.pathLengthConstraint;
            ca = pSource.ca;
        }

        /**
         * Starts as the empty X500Name, never null, so a builder with no subject set still builds.
         */
        private X500Name subject = X500Name.getEmptyInstance();

        public X500Name getSubject() {
            return subject;
        }

        public Builder setSubject(final X500Name pSubject) {
            PbArguments.checkNotNull(pSubject, "subject");
            subject = pSubject;
            return this;
        }

        private X500Name issuer = X500Name.getEmptyInstance();

        public X500Name getIssuer() {
            return issuer;
        }

        public Builder setIssuer(final X500Name pIssuer) {
            PbArguments.checkNotNull(pIssuer, "issuer");
            issuer = pIssuer;
            return this;
        }

        private PbOptional<PbBuffer> signature = PbOptional.empty();

        public PbOptional<PbBuffer> getSignature() {
            return signature;
        }

        public Builder setSignature(final PbOptional<PbBuffer> pSignature) {
            PbArguments.checkNotNull(pSignature, "signature");
            signature = pSignature;
            return this;
        }

        /**
         * Wraps a single value; the null check in the PbOptional overload applies to the wrapper,
         * not to this argument.
         */
        public Builder setSignature(final PbBuffer pSignature) {
            return setSignature(PbOptional.of(pSignature));
        }

        private PbOptional<BigInteger> serial = PbOptional.empty();

        public PbOptional<BigInteger> getSerial() {
            return serial;
        }

        public Builder setSerial(final PbOptional<BigInteger> pSerial) {
            PbArguments.checkNotNull(pSerial, "serial");
            serial = pSerial;
            return this;
        }

        public Builder setSerial(final BigInteger pSerial) {
            return setSerial(PbOptional.of(pSerial));
        }

        /**
         * Widens the int through BigInteger.valueOf; for example, setSerial(1000) stores the
         * BigInteger 1000 wrapped in a present optional.
         */
        public Builder setSerial(final int pSerial) {
            return setSerial(BigInteger.valueOf(pSerial));
        }

        private PbOptional<PbDateTime> validFrom = PbOptional.empty();

        public PbOptional<PbDateTime> getValidFrom() {
            return validFrom;
        }

        public Builder setValidFrom(final PbOptional<PbDateTime> pValidFrom) {
            PbArguments.checkNotNull(pValidFrom, "validFrom");
            validFrom = pValidFrom;
            return this;
        }

        public Builder setValidFrom(final PbDateTime pValidFrom) {
            return setValidFrom(PbOptional.of(pValidFrom));
        }

        private PbOptional<PbDateTime> validUntil = PbOptional.empty();

        public PbOptional<PbDateTime> getValidUntil() {
            return validUntil;
        }

        public Builder setValidUntil(final PbOptional<PbDateTime> pValidUntil) {
            PbArguments.checkNotNull(pValidUntil, "validUntil");
            validUntil = pValidUntil;
            return this;
        }

        public Builder setValidUntil(final PbDateTime pValidUntil) {
            return setValidUntil(PbOptional.of(pValidUntil));
        }

        private PbOptional<PbBuffer> digest = PbOptional.empty();

        public PbOptional<PbBuffer> getDigest() {
            return digest;
        }

        public Builder setDigest(final PbOptional<PbBuffer> pDigest) {
            PbArguments.checkNotNull(pDigest, "digest");
            digest = pDigest;
            return this;
        }

        public Builder setDigest(final PbBuffer pDigest) {
            return setDigest(PbOptional.of(pDigest));
        }

        private CertCertificateAlternativeNameList subjectAlternativeNames = CertCertificateAlternativeNameList
                .getEmptyInstance();

        public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
            return subjectAlternativeNames;
        }

        public Builder setSubjectAlternativeNames(final CertCertificateAlternativeNameList pSubjectAlternativeNames) {
            PbArguments.checkNotNull(pSubjectAlternativeNames, "subjectAlternativeNames");
            subjectAlternativeNames = pSubjectAlternativeNames;
            return this;
        }

        private PbOptional<CryPkeyPublic> publicKey = PbOptional.empty();

        public PbOptional<CryPkeyPublic> getPublicKey() {
            return publicKey;
        }

        public Builder setPublicKey(final PbOptional<CryPkeyPublic> pPublicKey) {
            PbArguments.checkNotNull(pPublicKey, "publicKey");
            publicKey = pPublicKey;
            return this;
        }

        public Builder setPublicKey(final CryPkeyPublic pPublicKey) {
            return setPublicKey(PbOptional.of(pPublicKey));
        }

        /**
         * This is the only field with a non-empty default, so callers must pass PbOptional.empty()
         * to clear it.
         */
        private PbOptional<CertCertificateVersion> version = PbOptional.of(CertCertificateVersion.VERSION_3);

        public PbOptional<CertCertificateVersion> getVersion() {
            return version;
        }

        public Builder setVersion(final PbOptional<CertCertificateVersion> pVersion) {
            PbArguments.checkNotNull(pVersion, "version");
            version = pVersion;
            return this;
        }

        public Builder setVersion(final CertCertificateVersion pVersion) {
            return setVersion(PbOptional.of(pVersion));
        }

        private PbOptional<CertDigestAlgorithm> digestAlgorithm = PbOptional.empty();

        public PbOptional<CertDigestAlgorithm> getDigestAlgorithm() {
            return digestAlgorithm;
        }

        public Builder setDigestAlgorithm(final PbOptional<CertDigestAlgorithm> pDigestAlgorithm) {
            PbArguments.checkNotNull(pDigestAlgorithm, "digestAlgorithm");
            digestAlgorithm = pDigestAlgorithm;
            return this;
        }

        public Builder setDigestAlgorithm(final CertDigestAlgorithm pDigestAlgorithm) {
            return setDigestAlgorithm(PbOptional.of(pDigestAlgorithm));
        }

        private PbOptional<CertSigningAlgorithm> signingAlgorithm = PbOptional.empty();

        public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
            return signingAlgorithm;
        }

        public Builder setSigningAlgorithm(final PbOptional<CertSigningAlgorithm> pSigningAlgorithm) {
            PbArguments.checkNotNull(pSigningAlgorithm, "signingAlgorithm");
            signingAlgorithm = pSigningAlgorithm;
            return this;
        }

        public Builder setSigningAlgorithm(final CertSigningAlgorithm pSigningAlgorithm) {
            return setSigningAlgorithm(PbOptional.of(pSigningAlgorithm));
        }

        private PbFlagSet<CertCertificateUsageFlag> usage = PbFlagSet.getEmptyInstance();

        public PbFlagSet<CertCertificateUsageFlag> getUsage() {
            return usage;
        }

        public Builder setUsage(final PbFlagSet<CertCertificateUsageFlag> pUsage) {
            PbArguments.checkNotNull(pUsage, "usage");
            usage = pUsage;
            return this;
        }

        /**
         * Checks the iterable for null, then builds the set with PbFlagSet.of.
         */
        public Builder setUsage(final Iterable<CertCertificateUsageFlag> pUsage) {
            PbArguments.checkNotNull(pUsage, "usage");
            return setUsage(PbFlagSet.of(pUsage));
        }

        /**
         * Needs at least one flag: pFlag0 plus any number of extra flags, all combined into one
         * set by PbFlagSet.of.
         */
        public Builder setUsage(final CertCertificateUsageFlag pFlag0, final CertCertificateUsageFlag... pOtherFlags) {
            PbArguments.checkNotNull(pFlag0, "flag0");
            PbArguments.checkNotNull(pOtherFlags, "otherFlags");
            return setUsage(PbFlagSet.of(pFlag0, pOtherFlags));
        }

        private PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage = PbFlagSet.getEmptyInstance();

        public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
            return extendedUsage;
        }

        public Builder setExtendedUsage(final PbFlagSet<CertCertificateExtendedUsageFlag> pExtendedUsage) {
            PbArguments.checkNotNull(pExtendedUsage, "extendedUsage");
            extendedUsage = pExtendedUsage;
            return this;
        }

        public Builder setExtendedUsage(final Iterable<CertCertificateExtendedUsageFlag> pExtendedUsage) {
            PbArguments.checkNotNull(pExtendedUsage, "extendedUsage");
            return setExtendedUsage(PbFlagSet.of(pExtendedUsage));
        }

        /**
         * Same shape as the usage overload: one required flag plus optional extra flags, combined
         * with PbFlagSet.of.
         */
        public Builder setExtendedUsage(final CertCertificateExtendedUsageFlag pFlag0,
            final CertCertificateExtendedUsageFlag... pOtherFlags) {
            PbArguments.checkNotNull(pFlag0, "flag0");
            PbArguments.checkNotNull(pOtherFlags, "otherFlags");
            return setExtendedUsage(PbFlagSet.of(pFlag0, pOtherFlags));
        }

        private PbOptional<PbIntUnsigned> pathLengthConstraint = PbOptional.empty();

        public PbOptional<PbIntUnsigned> getPathLengthConstraint() {
            return pathLengthConstraint;
        }

        public Builder setPathLengthConstraint(final PbOptional<PbIntUnsigned> pPathLengthConstraint) {
            PbArguments.checkNotNull(pPathLengthConstraint, "pathLengthConstraint");
            pathLengthConstraint = pPathLengthConstraint;
            return this;
        }

        public Builder setPathLengthConstraint(final PbIntUnsigned pPathLengthConstraint) {
            return setPathLengthConstraint(PbOptional.of(pPathLengthConstraint));
        }

        /**
         * Hands the int to PbIntUnsigned.valueOf, which handles the range of allowed values.
         */
        public Builder setPathLengthConstraint(final int pPathLengthConstraint) {
            return setPathLengthConstraint(PbIntUnsigned.valueOf(pPathLengthConstraint));
        }

        /**
         * Defaults to false, the same value restore gives when the store has no isCa entry.
         */
        private boolean ca;

        public boolean isCa() {
            return ca;
        }

        public Builder setCa(final boolean pCa) {
            ca = pCa;
            return this;
        }

        /**
         * Builds a new instance on each call and then converts it, so later setter calls are not
         * reflected in an earlier result.
         */
        public CertCertificate toCertCertificate() {
            return build().toCertCertificate();
        }

        public CertCertificateExt build() {
            return new CertCertificateExt(this);
        }

        /**
         * Builds first, so the store contains exactly what the built instance would write.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Not cached, because the builder can change between calls; each call builds and hashes a
         * new instance. A builder used as a hash key and then modified can no longer be found
         * under its old hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal, however their
         * values were set, so two builders reached through different setter overloads can compare
         * equal.
         */
        @Override
        public boolean equals(final Object pObject) {
            if (this == pObject) {
                return true;
            }
            if (!(pObject instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) pObject;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds an instance on each call and uses its store-based text.
            return build().toString();
        }
    }
}
