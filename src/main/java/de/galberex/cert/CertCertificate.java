/*
 * Holds certificate data (subject and issuer names, serial, validity dates, signature, digest,
 * public key, algorithms, usage flags and a ca flag) in a value class that is made only through
 * its nested Builder, and turns it into a PbStore and back. Builder setters fill fields over
 * defaults, build() copies the references into a new certificate, store() writes each non-empty
 * field under a fixed key from the Values or Stores enum, and Builder.restore reads those keys
 * back into a fresh builder. The certificate caches its hash lazily in its one non-final field,
 * and equals uses that cache for an early exit. The Builder's equals, hashCode and toString each
 * build a throwaway certificate and delegate to it, while toCsrInfoBuilder copies a subset of
 * fields into a CertSigningRequest builder.
 */
package de.galberex.cert;

import com.google.common.primitives.Booleans;

import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

import java.math.BigInteger;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;

/**
 * The constructor is private and there are no setters, so instances come only from Builder.build,
 * restore and the shared default. To change a value, call newBuilder, edit the builder, then build
 * again.
 */
public final class CertCertificate {

    /**
     * Built from a fresh builder, so this instance carries the builder defaults: version VERSION_3
     * and every other field empty or false.
     */
    private static final CertCertificate DEFAULT_INSTANCE = new CertCertificate(Builder.newInstance());

    /**
     * Returns the same shared object on every call; its cached hash is filled in the first time
     * anyone calls hashCode on it.
     */
    public static CertCertificate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without a version entry restores with an empty version, so restoring an empty store
     * does not give a certificate equal to getDefaultInstance, which carries VERSION_3.
     */
    public static CertCertificate restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Lists and flag sets mean unset when they are empty and have no optional wrapper; the scalar
     * fields use PbOptional instead, and store() relies on these two kinds of test to decide what
     * to write.
     */
    private final PbStringList subject;
    private final PbStringList issuer;
    private final PbOptional<PbBuffer> signature;
    private final PbOptional<BigInteger> serial;
    private final PbOptional<DateTime> validFrom;
    private final PbOptional<DateTime> validUntil;
    private final PbOptional<PbBuffer> digest;
    private final CertCertificateAlternativeNameList subjectAlternativeNames;
    private final PbOptional<CryPkeyPublic> publicKey;
    private final PbOptional<CertCertificateVersion> version;
    private final PbOptional<CertDigestAlgorithm> digestAlgorithm;
    private final PbOptional<CertSigningAlgorithm> signingAlgorithm;
    private final PbFlagSet<CertCertificateUsageFlag> usage;
    private final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;
    private final PbOptional<PbIntUnsigned> pathLengthConstraint;
    /**
     * Plain boolean with false as the unset state, so after a round trip through store a false ca
     * and an absent one cannot be told apart.
     */
    private final boolean ca;

    /**
     * The only non-final field; hashCode writes it once the hash is computed, and equals reads it
     * only for the shortcut, never as part of equality itself.
     */
    private int hash;

    /**
     * Reads each value through the builder's getters at the moment of build, so later builder
     * changes do not reach this instance. The builder's setters pass every reference through
     * PbArguments.checkNotNull and its defaults are non-null, while hashCode and equals call
     * methods on each field without null checks of their own.
     */
    private CertCertificate(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.subject = builder.getSubject();
        this.issuer = builder.getIssuer();
        this.signature = builder.getSignature();
        this.serial = builder.getSerial();
        this.validFrom = builder.getValidFrom();
        this.validUntil = builder.getValidUntil();
        this.digest = builder.getDigest();
        this.subjectAlternativeNames = builder.getSubjectAlternativeNames();
        this.publicKey = builder.getPublicKey();
        this.version = builder.getVersion();
        this.digestAlgorithm = builder.getDigestAlgorithm();
        this.signingAlgorithm = builder.getSigningAlgorithm();
        this.usage = builder.getUsage();
        this.extendedUsage = builder.getExtendedUsage();
        this.pathLengthConstraint = builder.getPathLengthConstraint();
        this.ca = builder.isCa();
    }

    /**
     * The getters hand out the stored references themselves; no copy is made here.
     */
    public PbStringList getSubject() {
        return this.subject;
    }

    public PbStringList getIssuer() {
        return this.issuer;
    }

    public PbOptional<PbBuffer> getSignature() {
        return this.signature;
    }

    public PbOptional<BigInteger> getSerial() {
        return this.serial;
    }

    public PbOptional<DateTime> getValidFrom() {
        return this.validFrom;
    }

    public PbOptional<DateTime> getValidUntil() {
        return this.validUntil;
    }

    public PbOptional<PbBuffer> getDigest() {
        return this.digest;
    }

    public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
        return this.subjectAlternativeNames;
    }

    public PbOptional<CryPkeyPublic> getPublicKey() {
        return this.publicKey;
    }

    public PbOptional<CertCertificateVersion> getVersion() {
        return this.version;
    }

    public PbOptional<CertDigestAlgorithm> getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
        return this.signingAlgorithm;
    }

    public PbFlagSet<CertCertificateUsageFlag> getUsage() {
        return this.usage;
    }

    public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
        return this.extendedUsage;
    }

    public PbOptional<PbIntUnsigned> getPathLengthConstraint() {
        return this.pathLengthConstraint;
    }

    public boolean isCa() {
        return this.ca;
    }

    /**
     * Carries over only subject, subject alternative names, public key, usage, extended usage and
     * the ca flag; issuer, serial, validity, signature, digest, version and both algorithms are
     * not passed on.
     */
    public CertSigningRequest.Builder toCsrInfoBuilder() {
        // pathLengthConstraint is also not carried over. The builder is returned unbuilt, so a
        // caller can set further fields before calling build.
        return CertSigningRequest.Builder.newInstance()
                .setSubject(this.subject)
                .setSubjectAlternativeNames(this.subjectAlternativeNames)
                .setPublicKey(this.publicKey)
                .setUsage(this.usage)
                .setExtendedUsage(this.extendedUsage)
                .setCa(this.ca);
    }

    /**
     * Same projection as toCsrInfoBuilder, built at once.
     */
    public CertSigningRequest toCsrInfo() {
        return this.toCsrInfoBuilder().build();
    }

    public PbStore store() {
        // A fresh store builder is made on each call, so every call returns a new PbStore and
        // leaves this certificate unchanged.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Empty lists, absent optionals, empty flag sets and a false ca are left out of the store
        // entirely, so restore sees them as missing and falls back to the builder defaults.
        if (!this.subject.isEmpty()) {
            // Nested values are written with setStore as whole sub-stores taken from their own
            // store() method, and restore reads them back with getStore and the matching restore
            // method.
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
        }
        if (!this.issuer.isEmpty()) {
            storeBuilder.setStore(Stores.ISSUER.getAddress(), this.issuer.store());
        }
        if (this.signature.isPresent()) {
            // Buffers are written as base-16 text; restore decodes the same encoding, so both
            // sides must change together.
            storeBuilder.setValue(Values.SIGNATURE.getAddress(), RfcBaseEncode.encodeToString(this.signature.get(), RfcBaseEncoding.BASE16));
        }
        if (this.serial.isPresent()) {
            // The serial goes out as text from CertCertificateUtils.serialToString and comes back
            // through serialFromString, whose PbConversionException restore swallows. The two
            // helpers must agree, or the serial quietly disappears on restore.
            storeBuilder.setValue(Values.SERIAL.getAddress(), CertCertificateUtils.serialToString(this.serial.get()));
        }
        if (this.validFrom.isPresent()) {
            // The DateTime is handed to setValue as an object, while restore reads the entry as a
            // String and parses it with DateTime.fromString, so the text stored here has to be a
            // form that fromString accepts.
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), this.validFrom.get());
        }
        if (this.validUntil.isPresent()) {
            // validUntil is written on its own; nothing here checks that it comes after validFrom.
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), this.validUntil.get());
        }
        if (this.digest.isPresent()) {
            storeBuilder.setValue(Values.DIGEST.getAddress(), RfcBaseEncode.encodeToString(this.digest.get(), RfcBaseEncoding.BASE16));
        }
        if (!this.subjectAlternativeNames.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), this.subjectAlternativeNames.store());
        }
        if (this.publicKey.isPresent()) {
            // The key is stored through its own store(); restore catches PbRestorationException
            // from CryPkeyPublic.restore and then leaves the key empty.
            storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), this.publicKey.get().store());
        }
        if (this.version.isPresent()) {
            // Read back through CertCertificateVersion.fromString, so the text that setValue
            // writes for the enum must be one that fromString recognizes.
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.get());
        }
        if (this.digestAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.DIGEST_ALGORITHM.getAddress(), this.digestAlgorithm.get());
        }
        if (this.signingAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), this.signingAlgorithm.get());
        }
        if (!this.usage.isEmpty()) {
            // The whole flag set is stored as a single value entry and read back with
            // PbFlagSet.parse against every constant of the flag enum.
            storeBuilder.setValue(Values.USAGE.getAddress(), this.usage);
        }
        if (!this.extendedUsage.isEmpty()) {
            storeBuilder.setValue(Values.EXTENDED_USAGE.getAddress(), this.extendedUsage);
        }
        if (this.pathLengthConstraint.isPresent()) {
            // The unsigned value goes through intValue(), and restore reads it back with
            // getValueInt and PbIntUnsigned.fromInt; both sides must keep the same int form.
            storeBuilder.setValueInt(Values.PATH_LENGTH_CONSTRAINT.getAddress(), this.pathLengthConstraint.get().intValue());
        }
        // Only true is stored, because an absent entry restores to the builder default of false.
        if (this.ca) {
            storeBuilder.setValueBool(Values.IS_CA.getAddress(), this.ca);
        }
        return storeBuilder.build();
    }

    /**
     * Starts a builder from this certificate's values, which is the usual way to derive a changed
     * copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero doubles as "not yet computed"; a certificate whose real hash is zero is recomputed
        // on every call, which costs time but stays correct. The fields are final, so caching the
        // result is sound.
        int result = this.hash;
        if (result == 0) {
            // A 31-based polynomial over all sixteen fields in declaration order, for example 31 *
            // (31 + subject.hashCode()) + issuer.hashCode() after the first two steps. Int
            // overflow wraps as Java int arithmetic does, so the result can be any int, including
            // a negative one.
            final int prime = 31;
            result = 1;
            result = prime * result + this.subject.hashCode();
            result = prime * result + this.issuer.hashCode();
            result = prime * result + this.signature.hashCode();
            result = prime * result + this.serial.hashCode();
            result = prime * result + this.validFrom.hashCode();
            result = prime * result + this.validUntil.hashCode();
            result = prime * result + this.digest.hashCode();
            result = prime * result + this.subjectAlternativeNames.hashCode();
            result = prime * result + this.publicKey.hashCode();
            result = prime * result + this.version.hashCode();
            result = prime * result + this.digestAlgorithm.hashCode();
            result = prime * result + this.signingAlgorithm.hashCode();
            result = prime * result + this.usage.hashCode();
            result = prime * result + this.extendedUsage.hashCode();
            result = prime * result + this.pathLengthConstraint.hashCode();
            // The final field folds in the same way as the others, so the order here has to follow
            // the field order used by equals.
            result = prime * result + Booleans.hashCode(this.ca);
            // Int writes are atomic in Java, so another thread sees either zero or the full value,
            // and at worst it computes the same number again.
            this.hash = result;
        }
        return result;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public boolean equals(final Object obj) {
        // The identity check first means comparing an instance with itself, such as the shared
        // default, costs nothing.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here. The class is final, so
        // no subclass can break symmetry.
        if (!(obj instanceof CertCertificate)) {
            return false;
        }
        final CertCertificate other = (CertCertificate) obj;
        // Both cached hashes are used only when already computed; a mismatch settles inequality
        // early without comparing any field, and no hash is computed here.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Fields are compared in the same order in which hashCode folds them, and every field
        // takes part, so two certificates are equal only when all sixteen match.
        if (!this.subject.equals(other.subject)) {
            return false;
        }
        if (!this.issuer.equals(other.issuer)) {
            return false;
        }
        if (!this.signature.equals(other.signature)) {
            return false;
        }
        if (!this.serial.equals(other.serial)) {
            return false;
        }
        if (!this.validFrom.equals(other.validFrom)) {
            return false;
        }
        if (!this.validUntil.equals(other.validUntil)) {
            return false;
        }
        if (!this.digest.equals(other.digest)) {
            return false;
        }
        if (!this.subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
            return false;
        }
        if (!this.publicKey.equals(other.publicKey)) {
            return false;
        }
        if (!this.version.equals(other.version)) {
            return false;
        }
        if (!this.digestAlgorithm.equals(other.digestAlgorithm)) {
            return false;
        }
        if (!this.signingAlgorithm.equals(other.signingAlgorithm)) {
            return false;
        }
        if (!this.usage.equals(other.usage)) {
            return false;
        }
        if (!this.extendedUsage.equals(other.extendedUsage)) {
            return false;
        }
        if (!this.pathLengthConstraint.equals(other.pathLengthConstraint)) {
            return false;
        }
        // ca is a primitive, so it is compared with != rather than equals.
        if (this.ca != other.ca) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through store(), so fields that store() omits do not show up in the text either.
        return this.store().toString();
    }

    /**
     * The builder is mutable and chainable: each setter replaces one field and returns this.
     * Defaults come from the field initializers, and build may be called any number of times, each
     * call giving an independent certificate.
     */
    @SuppressWarnings({ "PMD.TooManyMethods", "PMD.AssignmentToNonFinalStatic" })
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        // The null check for source happens in the private constructor.
        public static Builder copyOf(final CertCertificate source) {
            return new Builder(source);
        }

        // Restores field by field. A missing entry keeps the builder default, and a signature,
        // serial, digest or public key that cannot be parsed is dropped without an error, so the
        // result can hold fewer fields than the store did.
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starting from newInstance means every entry the store lacks keeps its builder
            // default, except the version, which is always overwritten below.
            final Builder builder = newInstance();
            PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent()) {
                // An exception from PbStringList.restore is not caught here and reaches the
                // caller, unlike the signature, serial, digest and public key cases below.
                builder.setSubject(PbStringList.restore(subjectStore.get()));
            }
            PbOptional<PbStore> issuerStore = store.getStore(Stores.ISSUER.getAddress());
            if (issuerStore.isPresent()) {
                builder.setIssuer(PbStringList.restore(issuerStore.get()));
            }
            PbOptional<String> signatureStr = store.getValue(Values.SIGNATURE.getAddress());
            if (signatureStr.isPresent()) {
                try {
                    // Only PbParsingException is caught; in that case the signature stays at its
                    // empty default.
                    builder.setSignature(RfcBaseDecode.decodeString_(signatureStr.get(), RfcBaseEncoding.BASE16));
                } catch (PbParsingException ex) {
                    // malformed value is skipped
                }
            }
            PbOptional<String> serialStr = store.getValue(Values.SERIAL.getAddress());
            if (serialStr.isPresent()) {
                try {
                    builder.setSerial(CertCertificateUtils.serialFromString(serialStr.get()));
                } catch (PbConversionException ex) {
                    // malformed value is skipped
                }
            }
            // The date is only set when parsing yields a value, so the builder's empty default
            // stays otherwise.
            PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }
            // Parsed the same way as validFrom; the two dates are read independently and nothing
            // compares them.
            PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }
            PbOptional<String> digestStr = store.getValue(Values.DIGEST.getAddress());
            if (digestStr.isPresent()) {
                try {
                    builder.setDigest(RfcBaseDecode.decodeString_(digestStr.get(), RfcBaseEncoding.BASE16));
                } catch (PbParsingException ex) {
                    // malformed value is skipped
                }
            }
            PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent()) {
                // There is no try block here, so a failure from
                // CertCertificateAlternativeNameList.restore reaches the caller.
                builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
            }
            PbOptional<PbStore> publicKeyStore = store.getStore(Stores.PUBLIC_KEY.getAddress());
            if (publicKeyStore.isPresent()) {
                try {
                    builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
                } catch (PbRestorationException ex) {
                    // malformed value is skipped
                }
            }
            // a missing version is restored as empty, not as the default
            PbOptional<CertCertificateVersion> version = CertCertificateVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            // The VERSION_3 set by newInstance is replaced here in every case, so a version
            // survives a round trip only because store() writes it whenever it is present.
            builder.setVersion(version);
            PbOptional<CertDigestAlgorithm> digestAlgorithm = CertDigestAlgorithm.fromString(store.getValue(Values.DIGEST_ALGORITHM.getAddress()));
            // The builder default is already empty, so the guard gives the same result as calling
            // the setter every time; it only skips a redundant assignment.
            if (digestAlgorithm.isPresent()) {
                builder.setDigestAlgorithm(digestAlgorithm);
            }
            PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));
            if (signingAlgorithm.isPresent()) {
                builder.setSigningAlgorithm(signingAlgorithm);
            }
            // store() never writes an empty set, so a missing usage entry is the normal form of no
            // usage and leaves the empty default.
            PbOptional<String> usageStr = store.getValue(Values.USAGE.getAddress());
            if (usageStr.isPresent()) {
                // Flags are parsed against the full value set of the enum; any failure from parse
                // is not caught here and reaches the caller.
                builder.setUsage(PbFlagSet.parse(usageStr.get(), CertCertificateUsageFlag.values(), CertCertificateUsageFlag.class));
            }
            PbOptional<String> extendedUsageStr = store.getValue(Values.EXTENDED_USAGE.getAddress());
            if (extendedUsageStr.isPresent()) {
                builder.setExtendedUsage(PbFlagSet.parse(extendedUsageStr.get(), CertCertificateExtendedUsageFlag.values(), CertCertificateExtendedUsageFlag.class));
            }
            // An absent int gives an empty optional from fromInt, and the setter is skipped in
            // that case.
            PbOptional<PbIntUnsigned> pathLengthConstraint = PbIntUnsigned.fromInt(store.getValueInt(Values.PATH_LENGTH_CONSTRAINT.getAddress()));
            if (pathLengthConstraint.isPresent()) {
                builder.setPathLengthConstraint(pathLengthConstraint);
            }
            // store() writes only true, but a stored false is read and set the same way, which
            // leaves the default unchanged.
            PbOptional<Boolean> ca = store.getValueBool(Values.IS_CA.getAddress());
            if (ca.isPresent()) {
                builder.setCa(ca.get());
            }
            return builder;
        }

        // These initializers are the defaults seen by newInstance, by getDefaultInstance and by
        // every key that restore does not find.
        private PbStringList subject = PbStringList.getEmptyInstance();
        private PbStringList issuer = PbStringList.getEmptyInstance();
        private PbOptional<PbBuffer> signature = PbOptional.empty();
        private PbOptional<BigInteger> serial = PbOptional.empty();
        private PbOptional<DateTime> validFrom = PbOptional.empty();
        private PbOptional<DateTime> validUntil = PbOptional.empty();
        private PbOptional<PbBuffer> digest = PbOptional.empty();
        private CertCertificateAlternativeNameList subjectAlternativeNames = CertCertificateAlternativeNameList.getEmptyInstance();
        private PbOptional<CryPkeyPublic> publicKey = PbOptional.empty();
        // New builders start at VERSION_3, unlike restore, which can set the version back to
        // empty.
        private PbOptional<CertCertificateVersion> version = PbOptional.of(CertCertificateVersion.VERSION_3);
        private PbOptional<CertDigestAlgorithm> digestAlgorithm = PbOptional.empty();
        private PbOptional<CertSigningAlgorithm> signingAlgorithm = PbOptional.empty();
        private PbFlagSet<CertCertificateUsageFlag> usage = PbFlagSet.getEmptyInstance();
        private PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage = PbFlagSet.getEmptyInstance();
        private PbOptional<PbIntUnsigned> pathLengthConstraint = PbOptional.empty();
        // Left at Java's default of false.
        private boolean ca;

        // Private, so builders come only from newInstance, copyOf and restore.
        private Builder() {
        }

        // Copies references only; every field of the source is final, so later setter calls on the
        // builder leave the source as it was.
        private Builder(final CertCertificate source) {
            PbArguments.checkNotNull(source, "source");
            this.subject = source.subject;
            this.issuer = source.issuer;
            this.signature = source.signature;
            this.serial = source.serial;
            this.validFrom = source.validFrom;
            this.validUntil = source.validUntil;
            this.digest = source.digest;
            this.subjectAlternativeNames = source.subjectAlternativeNames;
            this.publicKey = source.publicKey;
            this.version = source.version;
            this.digestAlgorithm = source.digestAlgorithm;
            this.signingAlgorithm = source.signingAlgorithm;
            this.usage = source.usage;
            this.extendedUsage = source.extendedUsage;
            this.pathLengthConstraint = source.pathLengthConstraint;
            this.ca = source.ca;
        }

        public PbStringList getSubject() {
            return this.subject;
        }

        // Setters replace the field outright and reject null. An optional field is cleared by
        // passing PbOptional.empty() to its PbOptional overload.
        public Builder setSubject(final PbStringList subject) {
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }

        public PbStringList getIssuer() {
            return this.issuer;
        }

        public Builder setIssuer(final PbStringList issuer) {
            PbArguments.checkNotNull(issuer, "issuer");
            this.issuer = issuer;
            return this;
        }

        public PbOptional<PbBuffer> getSignature() {
            return this.signature;
        }

        public Builder setSignature(final PbOptional<PbBuffer> signature) {
            PbArguments.checkNotNull(signature, "signature");
            this.signature = signature;
            return this;
        }

        // Convenience overload that wraps the value with PbOptional.of; this form cannot clear the
        // field.
        public Builder setSignature(final PbBuffer signature) {
            return this.setSignature(PbOptional.of(signature));
        }

        public PbOptional<BigInteger> getSerial() {
            return this.serial;
        }

        public Builder setSerial(final PbOptional<BigInteger> serial) {
            PbArguments.checkNotNull(serial, "serial");
            this.serial = serial;
            return this;
        }

        public Builder setSerial(final BigInteger serial) {
            return this.setSerial(PbOptional.of(serial));
        }

        // Widened through BigInteger.valueOf, so a negative int gives a negative serial with no
        // check made here.
        public Builder setSerial(final int serial) {
            return this.setSerial(BigInteger.valueOf(serial));
        }

        public PbOptional<DateTime> getValidFrom() {
            return this.validFrom;
        }

        public Builder setValidFrom(final PbOptional<DateTime> validFrom) {
            PbArguments.checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return this;
        }

        public Builder setValidFrom(final DateTime validFrom) {
            return this.setValidFrom(PbOptional.of(validFrom));
        }

        public PbOptional<DateTime> getValidUntil() {
            return this.validUntil;
        }

        public Builder setValidUntil(final PbOptional<DateTime> validUntil) {
            PbArguments.checkNotNull(validUntil, "validUntil");
            this.validUntil = validUntil;
            return this;
        }

        public Builder setValidUntil(final DateTime validUntil) {
            return this.setValidUntil(PbOptional.of(validUntil));
        }

        public PbOptional<PbBuffer> getDigest() {
            return this.digest;
        }

        public Builder setDigest(final PbOptional<PbBuffer> digest) {
            PbArguments.checkNotNull(digest, "digest");
            this.digest = digest;
            return this;
        }

        public Builder setDigest(final PbBuffer digest) {
            return this.setDigest(PbOptional.of(digest));
        }

        public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
            return this.subjectAlternativeNames;
        }

        public Builder setSubjectAlternativeNames(final CertCertificateAlternativeNameList subjectAlternativeNames) {
            PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
            this.subjectAlternativeNames = subjectAlternativeNames;
            return this;
        }

        public PbOptional<CryPkeyPublic> getPublicKey() {
            return this.publicKey;
        }

        public Builder setPublicKey(final PbOptional<CryPkeyPublic> publicKey) {
            PbArguments.checkNotNull(publicKey, "publicKey");
            this.publicKey = publicKey;
            return this;
        }

        public Builder setPublicKey(final CryPkeyPublic publicKey) {
            return this.setPublicKey(PbOptional.of(publicKey));
        }

        public PbOptional<CertCertificateVersion> getVersion() {
            return this.version;
        }

        // Passing PbOptional.empty() here is the only way to get a certificate without a version,
        // because the field starts at VERSION_3; store() then leaves out the version entry.
        public Builder setVersion(final PbOptional<CertCertificateVersion> version) {
            PbArguments.checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public Builder setVersion(final CertCertificateVersion version) {
            return this.setVersion(PbOptional.of(version));
        }

        public PbOptional<CertDigestAlgorithm> getDigestAlgorithm() {
            return this.digestAlgorithm;
        }

        public Builder setDigestAlgorithm(final PbOptional<CertDigestAlgorithm> digestAlgorithm) {
            PbArguments.checkNotNull(digestAlgorithm, "digestAlgorithm");
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

        public Builder setDigestAlgorithm(final CertDigestAlgorithm digestAlgorithm) {
            return this.setDigestAlgorithm(PbOptional.of(digestAlgorithm));
        }

        public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
            return this.signingAlgorithm;
        }

        public Builder setSigningAlgorithm(final PbOptional<CertSigningAlgorithm> signingAlgorithm) {
            PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");
            this.signingAlgorithm = signingAlgorithm;
            return this;
        }

        public Builder setSigningAlgorithm(final CertSigningAlgorithm signingAlgorithm) {
            return this.setSigningAlgorithm(PbOptional.of(signingAlgorithm));
        }

        public PbFlagSet<CertCertificateUsageFlag> getUsage() {
            return this.usage;
        }

        public Builder setUsage(final PbFlagSet<CertCertificateUsageFlag> usage) {
            PbArguments.checkNotNull(usage, "usage");
            this.usage = usage;
            return this;
        }

        // Replaces the current set with the flags from the iterable; it does not add to the flags
        // already held.
        public Builder setUsage(final Iterable<CertCertificateUsageFlag> usage) {
            PbArguments.checkNotNull(usage, "usage");
            return this.setUsage(PbFlagSet.of(usage));
        }

        // The signature demands at least one flag, so clearing usage has to go through the
        // PbFlagSet overload with an empty set.
        public Builder setUsage(final CertCertificateUsageFlag flag0, final CertCertificateUsageFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return this.setUsage(PbFlagSet.of(flag0, otherFlags));
        }

        public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
            return this.extendedUsage;
        }

        public Builder setExtendedUsage(final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage) {
            PbArguments.checkNotNull(extendedUsage, "extendedUsage");
            this.extendedUsage = extendedUsage;
            return this;
        }

        public Builder setExtendedUsage(final Iterable<CertCertificateExtendedUsageFlag> extendedUsage) {
            PbArguments.checkNotNull(extendedUsage, "extendedUsage");
            return this.setExtendedUsage(PbFlagSet.of(extendedUsage));
        }

        // As with setUsage, this replaces the whole set and needs at least one flag.
        public Builder setExtendedUsage(final CertCertificateExtendedUsageFlag flag0, final CertCertificateExtendedUsageFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return this.setExtendedUsage(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<PbIntUnsigned> getPathLengthConstraint() {
            return this.pathLengthConstraint;
        }

        public Builder setPathLengthConstraint(final PbOptional<PbIntUnsigned> pathLengthConstraint) {
            PbArguments.checkNotNull(pathLengthConstraint, "pathLengthConstraint");
            this.pathLengthConstraint = pathLengthConstraint;
            return this;
        }

        // Wraps the value in PbOptional.of; the int overload below goes through
        // PbIntUnsigned.valueOf first.
        public Builder setPathLengthConstraint(final PbIntUnsigned pathLengthConstraint) {
            return this.setPathLengthConstraint(PbOptional.of(pathLengthConstraint));
        }

        public Builder setPathLengthConstraint(final int pathLengthConstraint) {
            // Any check on the range of the int, such as rejecting negatives, comes from
            // PbIntUnsigned.valueOf and not from this method.
            return this.setPathLengthConstraint(PbIntUnsigned.valueOf(pathLengthConstraint));
        }

        public boolean isCa() {
            return this.ca;
        }

        // Unlike the other setters, there is nothing to null-check for a primitive.
        public Builder setCa(final boolean ca) {
            this.ca = ca;
            return this;
        }

        // Each call makes a new certificate from the builder's current references, so the builder
        // can be changed and built again without affecting earlier results.
        public CertCertificate build() {
            return new CertCertificate(this);
        }

        // Builds first, so the store always matches what build would return at this moment.
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new certificate on every call, so the hash tracks the builder's current
            // state, and a builder changed after being put into a hash-based collection can no
            // longer be found there.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                // Builders are equal only to other builders, never to a certificate, even one
                // holding identical values.
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the certificates they would build right now are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Delegates to a freshly built certificate, so a builder and the certificate it builds
            // print the same text.
            return this.build().toString();
        }
    }

    /**
     * Scalar entries, written with setValue and read with getValue. Each address string is a
     * persisted key and must stay stable.
     */
    private enum Values implements PbStoreField {

        SIGNATURE("signature"),
        SERIAL("serial"),
        VALID_FROM("validFrom"),
        VALID_UNTIL("validUntil"),
        DIGEST("digest"),
        VERSION("version"),
        DIGEST_ALGORITHM("digestAlgorithm"),
        /**
         * The key written to the store is "signatureAlgorithm" and not the constant's name;
         * renaming it would break reading of existing stores.
         */
        SIGNING_ALGORITHM("signatureAlgorithm"),
        USAGE("usage"),
        EXTENDED_USAGE("extendedUsage"),
        /**
         * Written with setValueInt and read with getValueInt, not with the plain text accessors.
         */
        PATH_LENGTH_CONSTRAINT("pathLengthConstraint"),
        /**
         * Written only through setValueBool and read with getValueBool.
         */
        IS_CA("isCa"),
        ;

        /**
         * Built once per constant when the enum is initialized, so getAddress returns the same
         * PbStoreAddress every time.
         */
        private final PbStoreAddress address;

        /**
         * The null check runs before PbStoreAddress.newInstance sees the string.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Nested entries, each holding a sub-store of its own and read with getStore.
     */
    private enum Stores implements PbStoreField {

        SUBJECT("subject"),
        ISSUER("issuer"),
        SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
        /**
         * Holds the key's own store, written by its store() method and read back by
         * CryPkeyPublic.restore.
         */
        PUBLIC_KEY("publicKey"),
        ;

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
}
