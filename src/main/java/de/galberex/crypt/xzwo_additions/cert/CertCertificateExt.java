/*
 * Holds a certificate's fields (names, signature, serial, validity, digest, alternative names,
 * key, algorithms, usage flags, path length, CA flag) as an immutable value, built and edited
 * through the nested Builder. Instances come from a fresh Builder, from a CertCertificate via
 * copyOf, or from a PbStore via restore, and go back out through toCertCertificate, store and the
 * signing-request builders. store writes only fields that carry a value, and restore starts from
 * Builder defaults and fills in whatever it can read, so an absent or unreadable entry leaves the
 * default. The two private enums supply the store addresses that both directions share, and the
 * hash code is computed lazily and cached.
 */
package de.galberex.crypt.xzwo_additions.cert;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.primitives.Booleans;

import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.cert.CertCertificate;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.cert.CertCertificateUtils;
import de.galberex.cert.CertCertificateVersion;
import de.galberex.cert.CertDigestAlgorithm;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

import java.math.BigInteger;
import de.galberex.cert.CertUtils;

/**
 * Immutable once built: every field is final except the cached hash, and every field is replaced
 * rather than mutated by the Builder, so a built instance never sees later builder changes.
 */
public final class CertCertificateExt
{
    /**
     * Returns one shared instance built from an untouched Builder, so its names and
     * alternative-name list are empty, its optionals absent, its flag sets empty and ca false.
     */
    public static CertCertificateExt getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads the store through Builder.restore and builds at once; no restoration failure escapes
     * here, because the builder swallows them field by field.
     */
    public static CertCertificateExt restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Converts the subject and issuer name vectors back into X500Name objects; a
     * PbParsingException raised during this conversion reaches the caller and no instance is
     * produced.
     */
    public static CertCertificateExt copyOf(final CertCertificate certificate)
            throws PbParsingException
    {
        return Builder.copyOf(certificate).build();
    }

    /**
     * Copies references only; the builder's setters had already rejected nulls, so no field of the
     * new instance is null.
     */
    private CertCertificateExt(final Builder builder)
    {
        checkNotNull(builder, "builder");
        this.subject = builder.subject;
        this.issuer = builder.issuer;
        this.signature = builder.signature;
        this.serial = builder.serial;
        this.validFrom = builder.validFrom;
        this.validUntil = builder.validUntil;
        this.digest = builder.digest;
        this.subjectAlternativeNames = builder.subjectAlternativeNames;
        this.publicKey = builder.publicKey;
        this.version = builder.version;
        this.digestAlgorithm = builder.digestAlgorithm;
        this.signingAlgorithm = builder.signingAlgorithm;
        this.usage = builder.usage;
        this.extendedUsage = builder.extendedUsage;
        this.pathLengthConstraint = builder.pathLengthConstraint;
        this.ca = builder.ca;
    }

    public X500Name getSubject()
    {
        return this.subject;
    }

    public X500Name getIssuer()
    {
        return this.issuer;
    }

    public PbOptional<PbBuffer> getSignature()
    {
        return this.signature;
    }

    public PbOptional<BigInteger> getSerial()
    {
        return this.serial;
    }

    public PbOptional<DateTime> getValidFrom()
    {
        return this.validFrom;
    }

    public PbOptional<DateTime> getValidUntil()
    {
        return this.validUntil;
    }

    public PbOptional<PbBuffer> getDigest()
    {
        return this.digest;
    }

    public CertCertificateAlternativeNameList getSubjectAlternativeNames()
    {
        return this.subjectAlternativeNames;
    }

    public PbOptional<CryPkeyPublic> getPublicKey()
    {
        return this.publicKey;
    }

    public PbOptional<CertCertificateVersion> getVersion()
    {
        return this.version;
    }

    public PbOptional<CertDigestAlgorithm> getDigestAlgorithm()
    {
        return this.digestAlgorithm;
    }

    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm()
    {
        return this.signingAlgorithm;
    }

    public ImmutableSet<CertCertificateUsageFlag> getUsage()
    {
        return this.usage;
    }

    public ImmutableSet<CertCertificateExtendedUsageFlag> getExtendedUsage()
    {
        return this.extendedUsage;
    }

    public PbOptional<PbIntUnsigned> getPathLengthConstraint()
    {
        return this.pathLengthConstraint;
    }

    public boolean isCa()
    {
        return this.ca;
    }

    /**
     * Builds a fresh CertCertificate on each call, turning subject and issuer back into name
     * vectors with CertUtils and passing every other field through as it is.
     */
    public CertCertificate toCertCertificate()
    {
        return CertCertificate.Builder.newInstance()
                .setSubject(CertUtils.x500NameToVector(this.subject))
                .setIssuer(CertUtils.x500NameToVector(this.issuer))
                .setSignature(this.signature)
                .setSerial(this.serial)
                .setValidFrom(this.validFrom)
                .setValidUntil(this.validUntil)
                .setDigest(this.digest)
                .setSubjectAlternativeNames(this.subjectAlternativeNames)
                .setPublicKey(this.publicKey)
                .setVersion(this.version)
                .setDigestAlgorithm(this.digestAlgorithm)
                .setSigningAlgorithm(this.signingAlgorithm)
                .setUsage(this.usage)
                .setExtendedUsage(this.extendedUsage)
                .setPathLengthConstraint(this.pathLengthConstraint)
                .setCa(this.ca)
                .build();
    }

    /**
     * Carries over only the subject, alternative names, public key, usage, extended usage and CA
     * flag; issuer, signature, serial, validity, digest, version, algorithms and path length are
     * not part of the returned builder.
     */
    public CertSigningRequestExt.Builder toCsrInfoBuilder()
    {
        return CertSigningRequestExt.Builder.newInstance()
                .setSubject(this.subject)
                .setSubjectAlternativeNames(this.subjectAlternativeNames)
                .setPublicKey(this.publicKey)
                .setUsage(this.usage)
                .setExtendedUsage(this.extendedUsage)
                .setCa(this.ca);
    }

    /**
     * Shortcut for callers that do not need to adjust the signing-request fields before building.
     */
    public CertSigningRequestExt toCsrInfo()
    {
        return toCsrInfoBuilder().build();
    }

    /**
     * Builds a new store on each call and writes an entry only for a field that holds something,
     * so a default instance yields an empty store and restore later falls back to the same
     * defaults for every missing entry.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Empty names are treated as absent: nothing is written, and restore supplies the empty
        // name again as the builder default.
        if (!this.subject.isEmpty())
        {
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
        }
        if (!this.issuer.isEmpty())
        {
            storeBuilder.setStore(Stores.ISSUER.getAddress(), this.issuer.store());
        }
        // Raw bytes are kept as a base-16 string; restore decodes this same encoding, and any text
        // that does not decode is dropped there.
        if (this.signature.isPresent())
        {
            storeBuilder.setValue(Values.SIGNATURE.getAddress(), RfcBaseEncode.encodeToString(this.signature.get(),
                    RfcBaseEncoding.BASE16));
        }
        if (this.serial.isPresent())
        {
            // The serial goes through the shared string helper so that restore can read it back
            // with serialFromString.
            storeBuilder.setValue(Values.SERIAL.getAddress(), CertCertificateUtils.serialToString(this.serial.get()));
        }
        if (this.validFrom.isPresent())
        {
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), this.validFrom.get());
        }
        if (this.validUntil.isPresent())
        {
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), this.validUntil.get());
        }
        if (this.digest.isPresent())
        {
            storeBuilder.setValue(Values.DIGEST.getAddress(), RfcBaseEncode.encodeToString(this.digest.get(),
                    RfcBaseEncoding.BASE16));
        }
        if (!this.subjectAlternativeNames.isEmpty())
        {
            storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), this.subjectAlternativeNames.store());
        }
        if (this.publicKey.isPresent())
        {
            storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), this.publicKey.get().store());
        }
        if (this.version.isPresent())
        {
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.get());
        }
        if (this.digestAlgorithm.isPresent())
        {
            storeBuilder.setValue(Values.DIGEST_ALGORITHM.getAddress(), this.digestAlgorithm.get());
        }
        if (this.signingAlgorithm.isPresent())
        {
            storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), this.signingAlgorithm.get());
        }
        // Flag sets are written as one generated value; an empty set writes nothing, and restore
        // then keeps its empty default.
        if (!this.usage.isEmpty())
        {
            storeBuilder.setValue(Values.USAGE.getAddress(), PbIdEnumSets.generate(this.usage));
        }
        if (!this.extendedUsage.isEmpty())
        {
            storeBuilder.setValue(Values.EXTENDED_USAGE.getAddress(), PbIdEnumSets.generate(this.extendedUsage));
        }
        if (this.pathLengthConstraint.isPresent())
        {
            // Stored as a plain int through intValue, and restore turns it back with
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.PATH_LENGTH_CONSTRAINT.getAddress(), this.pathLengthConstraint.get().intValue());
        }
        // Only true is written: a missing entry already restores as false, so writing false would
        // add nothing.
        if (this.ca)
        {
            storeBuilder.setValueBool(Values.IS_CA.getAddress(), this.ca);
        }
        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's field references, so building it without changes
     * gives an equal instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // A hash of 0 means not yet computed; if the real combination happens to be 0, it is
        // simply recomputed on every call, which still gives the correct value.
        int result = this.hash;
        if (result == 0)
        {
            // Folds each field in the fixed order used by equals; for two fields with hashes a and
            // b the result would be 31*(31*1+a)+b.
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
            // Booleans.hashCode gives fixed constants for true and false, so the flag adds a
            // steady term to the fold.
            result = prime * result + Booleans.hashCode(this.ca);
            // Without synchronisation two threads may both compute this, but each writes the same
            // value, so the cached result never differs.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof CertCertificateExt))
        {
            return false;
        }
        final CertCertificateExt other = (CertCertificateExt)obj;
        // A shortcut that needs both hashes already cached: cached 5 against cached 7 returns
        // false at once, while a 0 on either side falls through to the field checks.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        // Fields are compared in the same order as in hashCode, and the first mismatch ends the
        // check.
        if (!this.subject.equals(other.subject))
        {
            return false;
        }
        if (!this.issuer.equals(other.issuer))
        {
            return false;
        }
        if (!this.signature.equals(other.signature))
        {
            return false;
        }
        if (!this.serial.equals(other.serial))
        {
            return false;
        }
        if (!this.validFrom.equals(other.validFrom))
        {
            return false;
        }
        if (!this.validUntil.equals(other.validUntil))
        {
            return false;
        }
        if (!this.digest.equals(other.digest))
        {
            return false;
        }
        if (!this.subjectAlternativeNames.equals(other.subjectAlternativeNames))
        {
            return false;
        }
        if (!this.publicKey.equals(other.publicKey))
        {
            return false;
        }
        if (!this.version.equals(other.version))
        {
            return false;
        }
        if (!this.digestAlgorithm.equals(other.digestAlgorithm))
        {
            return false;
        }
        if (!this.signingAlgorithm.equals(other.signingAlgorithm))
        {
            return false;
        }
        if (!this.usage.equals(other.usage))
        {
            return false;
        }
        if (!this.extendedUsage.equals(other.extendedUsage))
        {
            return false;
        }
        if (!this.pathLengthConstraint.equals(other.pathLengthConstraint))
        {
            return false;
        }
        if (this.ca != other.ca)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Shows the store form, so fields without a value and a false CA flag do not appear in the
        // text.
        return store().toString();
    }

    /**
     * The empty X500Name stands for no subject; it is never null because the builder rejects null.
     */
    private final X500Name subject;

    private final X500Name issuer;

    /**
     * Absent means no signature; this is distinct from an empty buffer, which would still be
     * present and still stored.
     */
    private final PbOptional<PbBuffer> signature;

    private final PbOptional<BigInteger> serial;

    private final PbOptional<DateTime> validFrom;

    private final PbOptional<DateTime> validUntil;

    private final PbOptional<PbBuffer> digest;

    /**
     * Never null; an empty list is skipped by store and equals the builder default.
     */
    private final CertCertificateAlternativeNameList subjectAlternativeNames;

    private final PbOptional<CryPkeyPublic> publicKey;

    private final PbOptional<CertCertificateVersion> version;

    private final PbOptional<CertDigestAlgorithm> digestAlgorithm;

    private final PbOptional<CertSigningAlgorithm> signingAlgorithm;

    /**
     * Kept as an immutable set, so getUsage can hand it out directly without a copy.
     */
    private final ImmutableSet<CertCertificateUsageFlag> usage;

    private final ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage;

    private final PbOptional<PbIntUnsigned> pathLengthConstraint;

    /**
     * Defaults to false and is written to the store only when true.
     */
    private final boolean ca;

    /**
     * Lazily filled by hashCode; 0 marks it as not yet computed, which equals also relies on
     * before using it as a shortcut.
     */
    private int hash;

    /**
     * Mutable counterpart of the outer class; its setters check for null and replace whole field
     * values, and each build call makes a new independent instance from the current values.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Starts from the given instance's values, the same path that newBuilder takes.
         */
        public static Builder copyOf(final CertCertificateExt source)
        {
            return new Builder(source);
        }

        public static Builder copyOf(final CertCertificate certificate)
                throws PbParsingException
        {
            checkNotNull(certificate, "certificate");
            // Only the flags returned by getKnownFlags are copied, so the usage sets here can hold
            // fewer flags than the source certificate reports.
            return newInstance()
                    .setSubject(CertUtils.x500NameFromVector(certificate.getSubject()))
                    .setIssuer(CertUtils.x500NameFromVector(certificate.getIssuer()))
                    .setSignature(certificate.getSignature())
                    .setSerial(certificate.getSerial())
                    .setValidFrom(certificate.getValidFrom())
                    .setValidUntil(certificate.getValidUntil())
                    .setDigest(certificate.getDigest())
                    .setSubjectAlternativeNames(certificate.getSubjectAlternativeNames())
                    .setPublicKey(certificate.getPublicKey())
                    .setVersion(certificate.getVersion())
                    .setDigestAlgorithm(certificate.getDigestAlgorithm())
                    .setSigningAlgorithm(certificate.getSigningAlgorithm())
                    .setUsage(certificate.getUsage().getKnownFlags())
                    .setExtendedUsage(certificate.getExtendedUsage().getKnownFlags())
                    .setPathLengthConstraint(certificate.getPathLengthConstraint())
                    .setCa(certificate.isCa());
        }

        /**
         * Each entry is restored on its own: when an entry is missing or fails to parse, that
         * field keeps its builder default and the remaining entries are still read.
         */
        public static Builder restore(final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent())
            {
                // A PbRestorationException is swallowed on purpose, so an unreadable subject
                // leaves the empty default instead of failing the whole restore.
                try
                {
                    builder.setSubject(X500Name.restore(subjectStore.get()));
                }
                catch (final PbRestorationException ignore)
                {
                }
            }
            final PbOptional<PbStore> issuerStore = store.getStore(Stores.ISSUER.getAddress());
            if (issuerStore.isPresent())
            {
                try
                {
                    builder.setIssuer(X500Name.restore(issuerStore.get()));
                }
                catch (final PbRestorationException ignore)
                {
                }
            }
            // The signature is read as base-16 text, matching how store writes it; text that does
            // not decode leaves the signature absent.
            final PbOptional<String> signatureStr = store.getValue(Values.SIGNATURE.getAddress());
            if (signatureStr.isPresent())
            {
                try
                {
                    builder.setSignature(RfcBaseDecode.decodeString_(signatureStr.get(), RfcBaseEncoding.BASE16));
                }
                catch (final PbParsingException ignore)
                {
                }
            }
            // A serial string that serialFromString cannot convert is dropped, and the serial
            // stays absent.
            final PbOptional<String> serialStr = store.getValue(Values.SERIAL.getAddress());
            if (serialStr.isPresent())
            {
                try
                {
                    builder.setSerial(CertCertificateUtils.serialFromString(serialStr.get()));
                }
                catch (final PbConversionException ignore)
                {
                }
            }
            // DateTime.fromString takes the optional lookup itself, so both a missing entry and
            // one that does not parse give an absent result, and the builder default is kept.
            final PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent())
            {
                builder.setValidFrom(validFrom);
            }
            final PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent())
            {
                builder.setValidUntil(validUntil);
            }
            final PbOptional<String> digestStr = store.getValue(Values.DIGEST.getAddress());
            if (digestStr.isPresent())
            {
                try
                {
                    builder.setDigest(RfcBaseDecode.decodeString_(digestStr.get(), RfcBaseEncoding.BASE16));
                }
                catch (final PbParsingException ignore)
                {
                }
            }
            // Unlike the other nested stores, this restore is not wrapped in a catch, so any
            // exception it throws passes out of Builder.restore.
            final PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent())
            {
                builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
            }
            final PbOptional<PbStore> publicKeyStore = store.getStore(Stores.PUBLIC_KEY.getAddress());
            if (publicKeyStore.isPresent())
            {
                try
                {
                    builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
                }
                catch (final PbRestorationException ignore)
                {
                }
            }
            // The version and both algorithm fields are parsed from their stored strings the same
            // way, and a missing or unknown value leaves the field absent.
            final PbOptional<CertCertificateVersion> version = CertCertificateVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            if (version.isPresent())
            {
                builder.setVersion(version);
            }
            final PbOptional<CertDigestAlgorithm> digestAlgorithm = CertDigestAlgorithm.fromString(store.getValue(Values.DIGEST_ALGORITHM.getAddress()));
            if (digestAlgorithm.isPresent())
            {
                builder.setDigestAlgorithm(digestAlgorithm);
            }
            final PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));
            if (signingAlgorithm.isPresent())
            {
                builder.setSigningAlgorithm(signingAlgorithm);
            }
            // The optional string itself is passed to parseEnums, which maps the stored ids onto
            // the given enum constants.
            final PbOptional<String> usageStr = store.getValue(Values.USAGE.getAddress());
            if (usageStr.isPresent())
            {
                builder.setUsage(PbIdEnumSets.parseEnums(usageStr, CertCertificateUsageFlag.values(),
                        CertCertificateUsageFlag.class));
            }
            final PbOptional<String> extendedUsageStr = store.getValue(Values.EXTENDED_USAGE.getAddress());
            if (extendedUsageStr.isPresent())
            {
                builder.setExtendedUsage(PbIdEnumSets.parseEnums(extendedUsageStr, CertCertificateExtendedUsageFlag.values(),
                        CertCertificateExtendedUsageFlag.class));
            }
            // fromInt receives the optional int from the store, so a missing entry gives an absent
            // constraint and the default stays in place.
            final PbOptional<PbIntUnsigned> pathLengthConstraint = PbIntUnsigned.fromInt(store.getValueInt(Values.PATH_LENGTH_CONSTRAINT.getAddress()));
            if (pathLengthConstraint.isPresent())
            {
                builder.setPathLengthConstraint(pathLengthConstraint);
            }
            // Reads the flag only when present; a store written from a non-CA instance has no
            // entry, so ca stays false.
            final PbOptional<Boolean> ca = store.getValueBool(Values.IS_CA.getAddress());
            if (ca.isPresent())
            {
                builder.setCa(ca.get());
            }
            return builder;
        }

        private Builder()
        {
        }

        /**
         * Reference copy of every field, used by copyOf and newBuilder; the source stays
         * unaffected because setters replace references and never mutate them.
         */
        private Builder(final CertCertificateExt source)
        {
            checkNotNull(source, "source");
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

        public X500Name getSubject()
        {
            return this.subject;
        }

        /**
         * Rejects null; to clear the subject, pass X500Name.getEmptyInstance(), the default value.
         */
        public Builder setSubject(final X500Name subject)
        {
            checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }

        public X500Name getIssuer()
        {
            return this.issuer;
        }

        public Builder setIssuer(final X500Name issuer)
        {
            checkNotNull(issuer, "issuer");
            this.issuer = issuer;
            return this;
        }

        public PbOptional<PbBuffer> getSignature()
        {
            return this.signature;
        }

        /**
         * The optional overloads are the only way to clear a field back to absent; the plain-value
         * overloads below always make it present.
         */
        public Builder setSignature(final PbOptional<PbBuffer> signature)
        {
            checkNotNull(signature, "signature");
            this.signature = signature;
            return this;
        }

        /**
         * Wraps the buffer in PbOptional.of, so this overload marks the signature as present.
         */
        public Builder setSignature(final PbBuffer signature)
        {
            return setSignature(PbOptional.of(signature));
        }

        public PbOptional<BigInteger> getSerial()
        {
            return this.serial;
        }

        public Builder setSerial(final PbOptional<BigInteger> serial)
        {
            checkNotNull(serial, "serial");
            this.serial = serial;
            return this;
        }

        public Builder setSerial(final BigInteger serial)
        {
            return setSerial(PbOptional.of(serial));
        }

        /**
         * Widens through BigInteger.valueOf, so setSerial(42) stores the same value as
         * setSerial(BigInteger.valueOf(42)), and a negative int gives a negative serial.
         */
        public Builder setSerial(final int serial)
        {
            return setSerial(BigInteger.valueOf(serial));
        }

        public PbOptional<DateTime> getValidFrom()
        {
            return this.validFrom;
        }

        public Builder setValidFrom(final PbOptional<DateTime> validFrom)
        {
            checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return this;
        }

        public Builder setValidFrom(final DateTime validFrom)
        {
            return setValidFrom(PbOptional.of(validFrom));
        }

        public PbOptional<DateTime> getValidUntil()
        {
            return this.validUntil;
        }

        public Builder setValidUntil(final PbOptional<DateTime> validUntil)
        {
            checkNotNull(validUntil, "validUntil");
            this.validUntil = validUntil;
            return this;
        }

        public Builder setValidUntil(final DateTime validUntil)
        {
            return setValidUntil(PbOptional.of(validUntil));
        }

        public PbOptional<PbBuffer> getDigest()
        {
            return this.digest;
        }

        public Builder setDigest(final PbOptional<PbBuffer> digest)
        {
            checkNotNull(digest, "digest");
            this.digest = digest;
            return this;
        }

        public Builder setDigest(final PbBuffer digest)
        {
            return setDigest(PbOptional.of(digest));
        }

        public CertCertificateAlternativeNameList getSubjectAlternativeNames()
        {
            return this.subjectAlternativeNames;
        }

        public Builder setSubjectAlternativeNames(final CertCertificateAlternativeNameList subjectAlternativeNames)
        {
            checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
            this.subjectAlternativeNames = subjectAlternativeNames;
            return this;
        }

        public PbOptional<CryPkeyPublic> getPublicKey()
        {
            return this.publicKey;
        }

        public Builder setPublicKey(final PbOptional<CryPkeyPublic> publicKey)
        {
            checkNotNull(publicKey, "publicKey");
            this.publicKey = publicKey;
            return this;
        }

        public Builder setPublicKey(final CryPkeyPublic publicKey)
        {
            return setPublicKey(PbOptional.of(publicKey));
        }

        public PbOptional<CertCertificateVersion> getVersion()
        {
            return this.version;
        }

        public Builder setVersion(final PbOptional<CertCertificateVersion> version)
        {
            checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public Builder setVersion(final CertCertificateVersion version)
        {
            return setVersion(PbOptional.of(version));
        }

        public PbOptional<CertDigestAlgorithm> getDigestAlgorithm()
        {
            return this.digestAlgorithm;
        }

        public Builder setDigestAlgorithm(final PbOptional<CertDigestAlgorithm> digestAlgorithm)
        {
            checkNotNull(digestAlgorithm, "digestAlgorithm");
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

        public Builder setDigestAlgorithm(final CertDigestAlgorithm digestAlgorithm)
        {
            return setDigestAlgorithm(PbOptional.of(digestAlgorithm));
        }

        public PbOptional<CertSigningAlgorithm> getSigningAlgorithm()
        {
            return this.signingAlgorithm;
        }

        public Builder setSigningAlgorithm(final PbOptional<CertSigningAlgorithm> signingAlgorithm)
        {
            checkNotNull(signingAlgorithm, "signingAlgorithm");
            this.signingAlgorithm = signingAlgorithm;
            return this;
        }

        public Builder setSigningAlgorithm(final CertSigningAlgorithm signingAlgorithm)
        {
            return setSigningAlgorithm(PbOptional.of(signingAlgorithm));
        }

        public ImmutableSet<CertCertificateUsageFlag> getUsage()
        {
            return this.usage;
        }

        /**
         * Takes the set as it is, without copying, because an ImmutableSet cannot change
         * afterwards.
         */
        public Builder setUsage(final ImmutableSet<CertCertificateUsageFlag> usage)
        {
            checkNotNull(usage, "usage");
            this.usage = usage;
            return this;
        }

        /**
         * Copies into an immutable enum set, so duplicates collapse, and Guava's immutableEnumSet
         * rejects null elements.
         */
        public Builder setUsage(final Iterable<CertCertificateUsageFlag> usage)
        {
            checkNotNull(usage, "usage");
            return setUsage(Sets.immutableEnumSet(usage));
        }

        /**
         * Requires at least one flag; setUsage(a, b, a) gives the set {a, b}, and an empty set
         * needs one of the other overloads.
         */
        public Builder setUsage(final CertCertificateUsageFlag flag0, final CertCertificateUsageFlag... otherFlags)
        {
            checkNotNull(flag0, "flag0");
            checkNotNull(otherFlags, "otherFlags");
            return setUsage(Sets.immutableEnumSet(flag0, otherFlags));
        }

        public ImmutableSet<CertCertificateExtendedUsageFlag> getExtendedUsage()
        {
            return this.extendedUsage;
        }

        public Builder setExtendedUsage(final ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage)
        {
            checkNotNull(extendedUsage, "extendedUsage");
            this.extendedUsage = extendedUsage;
            return this;
        }

        public Builder setExtendedUsage(final Iterable<CertCertificateExtendedUsageFlag> extendedUsage)
        {
            checkNotNull(extendedUsage, "extendedUsage");
            return setExtendedUsage(Sets.immutableEnumSet(extendedUsage));
        }

        /**
         * Same rules as the usage varargs overload: one flag is required and duplicates collapse.
         */
        public Builder setExtendedUsage(final CertCertificateExtendedUsageFlag flag0, final CertCertificateExtendedUsageFlag... otherFlags)
        {
            checkNotNull(flag0, "flag0");
            checkNotNull(otherFlags, "otherFlags");
            return setExtendedUsage(Sets.immutableEnumSet(flag0, otherFlags));
        }

        public PbOptional<PbIntUnsigned> getPathLengthConstraint()
        {
            return this.pathLengthConstraint;
        }

        public Builder setPathLengthConstraint(final PbOptional<PbIntUnsigned> pathLengthConstraint)
        {
            checkNotNull(pathLengthConstraint, "pathLengthConstraint");
            this.pathLengthConstraint = pathLengthConstraint;
            return this;
        }

        public Builder setPathLengthConstraint(final PbIntUnsigned pathLengthConstraint)
        {
            return setPathLengthConstraint(PbOptional.of(pathLengthConstraint));
        }

        /**
         * Converts through PbIntUnsigned.valueOf, so any range rule on the int is enforced there.
         */
        public Builder setPathLengthConstraint(final int pathLengthConstraint)
        {
            return setPathLengthConstraint(PbIntUnsigned.valueOf(pathLengthConstraint));
        }

        public boolean isCa()
        {
            return this.ca;
        }

        /**
         * The only setter without a null check, because the argument is a primitive.
         */
        public Builder setCa(final boolean ca)
        {
            this.ca = ca;
            return this;
        }

        /**
         * Builds a full instance first, so the conversion matches the outer toCertCertificate
         * exactly.
         */
        public CertCertificate toCertCertificate()
        {
            return build().toCertCertificate();
        }

        /**
         * Each call returns a new instance with its own unset hash, so builders can be reused and
         * built again after more changes.
         */
        public CertCertificateExt build()
        {
            return new CertCertificateExt(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a temporary instance on every call, so two builders with equal field values get
         * equal hash codes, in line with equals below.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder)obj;
            // Builders are compared by the instances they would build, not by identity; later
            // setter calls can change the result.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

        /**
         * These defaults define the empty certificate: empty names and lists, absent optionals,
         * empty flag sets and ca false, which is also what restore returns for an empty store.
         */
        private X500Name subject = X500Name.getEmptyInstance();

        private X500Name issuer = X500Name.getEmptyInstance();

        private PbOptional<PbBuffer> signature = PbOptional.empty();

        private PbOptional<BigInteger> serial = PbOptional.empty();

        private PbOptional<DateTime> validFrom = PbOptional.empty();

        private PbOptional<DateTime> validUntil = PbOptional.empty();

        private PbOptional<PbBuffer> digest = PbOptional.empty();

        private CertCertificateAlternativeNameList subjectAlternativeNames = CertCertificateAlternativeNameList.getEmptyInstance();

        private PbOptional<CryPkeyPublic> publicKey = PbOptional.empty();

        private PbOptional<CertCertificateVersion> version = PbOptional.empty();

        private PbOptional<CertDigestAlgorithm> digestAlgorithm = PbOptional.empty();

        private PbOptional<CertSigningAlgorithm> signingAlgorithm = PbOptional.empty();

        private ImmutableSet<CertCertificateUsageFlag> usage = ImmutableSet.of();

        private ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage = ImmutableSet.of();

        private PbOptional<PbIntUnsigned> pathLengthConstraint = PbOptional.empty();

        /**
         * Left at the primitive default false, matching a store that has no CA entry.
         */
        private boolean ca;
    }

    /**
     * Addresses of entries that hold a nested store (names, alternative names, public key); store
     * and restore both look up the same constants, so renaming one changes where data is read and
     * written.
     */
    private enum Stores
            implements PbStoreField
    {
        SUBJECT("subject"),
        ISSUER("issuer"),
        SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
        PUBLIC_KEY("publicKey");

        /**
         * Each address is created once, when the enum is initialised, and the same object is
         * shared by every read and write.
         */
        Stores(final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Addresses of the scalar entries; the string given to each constant is the key that actually
     * appears in the store.
     */
    private enum Values
            implements PbStoreField
    {
        SIGNATURE("signature"),
        SERIAL("serial"),
        VALID_FROM("validFrom"),
        VALID_UNTIL("validUntil"),
        DIGEST("digest"),
        VERSION("version"),
        DIGEST_ALGORITHM("digestAlgorithm"),
        /**
         * The stored key is "signatureAlgorithm", not the constant's name, so stores written
         * earlier keep their meaning only while this string stays the same.
         */
        SIGNING_ALGORITHM("signatureAlgorithm"),
        USAGE("usage"),
        EXTENDED_USAGE("extendedUsage"),
        PATH_LENGTH_CONSTRAINT("pathLengthConstraint"),
        IS_CA("isCa");

        Values(final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Declared last so that the instance is created during class initialisation, through the same
     * private constructor that build uses.
     */
    private static final CertCertificateExt DEFAULT_INSTANCE = new CertCertificateExt(Builder.newInstance());
}
