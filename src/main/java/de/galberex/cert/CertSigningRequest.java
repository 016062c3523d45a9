/*
 * Holds an immutable certificate signing request and converts it to and from a PbStore. Instances
 * are made only through the nested Builder, which starts from empty defaults or copies an existing
 * request, and build() hands its fields to the private constructor. store() writes only the
 * components that differ from those defaults: nested stores go under the Stores addresses and text
 * values under the Values addresses. Builder.restore reads the same addresses back, so a default
 * component survives a round trip by being absent. The hash code is computed lazily and cached;
 * equals and the builder's own equals, hashCode and toString all compare or render built requests.
 */
package de.galberex.cert;

import com.google.common.primitives.Booleans;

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
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;

/**
 * Information necessary for creating a certificate which will be signed by a CA.
 */
public final class CertSigningRequest {
    /**
     * Built from a fresh Builder, so every list and flag set is empty, every optional is absent
     * and ca is false; store() on this instance writes no entries.
     */
    private static final CertSigningRequest DEFAULT_INSTANCE = new CertSigningRequest(Builder.newInstance());
    
    private final PbStringList subject;
    private final CertCertificateAlternativeNameList subjectAlternativeNames;

    private final PbOptional<CryPkeyPublic> publicKey;

    private final PbFlagSet<CertCertificateUsageFlag> usage;
    private final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;

    private final PbOptional<CertSigningAlgorithm> signingAlgorithm;
    private final PbOptional<PbBuffer> signature;
    
    private final boolean ca;
    
    /**
     * Lazily cached result of hashCode(); 0 means not yet computed, and equals reads it only as a
     * shortcut when both sides have a nonzero value.
     */
    private int hash;
    
    public static CertSigningRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Goes through Builder.restore, so missing or unreadable entries yield the same defaults as
     * getDefaultInstance() rather than an error.
     */
    public static CertSigningRequest restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Copies references only; the builder's setters have already rejected null components, so no
     * field here is null.
     */
    private CertSigningRequest(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.subject = builder.subject;
        this.subjectAlternativeNames = builder.subjectAlternativeNames;
        this.publicKey = builder.publicKey;
        this.usage = builder.usage;
        this.extendedUsage = builder.extendedUsage;
        this.signingAlgorithm = builder.signingAlgorithm;
        this.signature = builder.signature;
        this.ca = builder.ca;
    }
    

    /**
     * The Subject (Subject Distinguished Name) component.
     *
     * @return The Subject (Subject Distinguished Name) component.
     */
    public PbStringList getSubject() {
        return this.subject;
    }

    /**
     * The Subject Alternative Name component.
     *
     * @return The Subject Alternative Name component.
     */
    public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
        return this.subjectAlternativeNames;
    }

    /**
     * The Subject Public Key component.
     *
     * @return The Subject Public Key component.
     */
    public PbOptional<CryPkeyPublic> getPublicKey() {
        return this.publicKey;
    }

    /**
     * The Key Usage component flags.
     *
     * @return The Key Usage component flags.
     */
    public PbFlagSet<CertCertificateUsageFlag> getUsage() {
        return this.usage;
    }
    

    /**
     * The Extended Key Usage component flags.
     *
     * @return The Extended Key Usage component flags.
     */
    public PbFlagSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
        return this.extendedUsage;
    }
    

    /**
     * The signing signature algorithm component.
     *
     * @return The signing signature algorithm component.
     */
    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
        return this.signingAlgorithm;
    }

    /**
     * The signature component.
     *
     * @return The signature component.
     */
    public PbOptional<PbBuffer> getSignature() {
        return this.signature;
    }
    

    /**
     * Whether the certificate is requested for a CA.
     *
     * @return Whether the certificate is requested for a CA.
     */
    public boolean isCa() {
        return this.ca;
    }

    /**
     * Each component is written only when it differs from the Builder default, which keeps the
     * output minimal and lets restore reproduce the same object. For example, a request with ca ==
     * false and no signature writes neither "isCa" nor "signature", and restore then leaves those
     * builder fields at false and empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (!this.subject.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
        }
        
        if (!this.subjectAlternativeNames.isEmpty()) {
            storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), this.subjectAlternativeNames.store());
        }
        
        if (this.publicKey.isPresent()) {
            storeBuilder.setStore(Stores.PUBLIC_KEY.getAddress(), this.publicKey.get().store());
        }
        
        if (!this.usage.isEmpty()) {
            storeBuilder.setValue(Values.USAGE.getAddress(), this.usage);
        }
        
        if (!this.extendedUsage.isEmpty()) {
            storeBuilder.setValue(Values.EXTENDED_USAGE.getAddress(), this.extendedUsage);
        }
        
        if (this.signingAlgorithm.isPresent()) {
            storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), this.signingAlgorithm.get());
        }
        
        if (this.signature.isPresent()) {
            // The signature bytes are stored as Base16 text; Builder.restore decodes with the same
            // BASE16 encoding, so the two must change together.
            storeBuilder.setValue(Values.SIGNATURE.getAddress(), RfcBaseEncode.encode(this.signature.get(), RfcBaseEncoding.BASE16));
        }
        
        // Only true is written; an absent "isCa" entry is read back as the builder default false.
        if (this.ca) {
            storeBuilder.setValueBool(Values.IS_CA.getAddress(), this.ca);
        }
        
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this request's components, so callers can change one
     * component and build a new request while this one stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        int result = this.hash;

        // When the combined value itself comes out as 0, it is recomputed on every call, because 0
        // is also the "not cached" marker. Concurrent callers may each compute it, but all fields
        // are final, so each gets the same value as long as the component hashes are stable.
        if (result == 0) {
            final int prime = 31;
            // Standard 31-multiplier combination over the same eight components that equals
            // compares, in the same order, so equal requests get equal hashes.
            result = 1;
            result = prime * result + this.subject.hashCode();
            result = prime * result + this.subjectAlternativeNames.hashCode();
            result = prime * result + this.publicKey.hashCode();
            result = prime * result + this.usage.hashCode();
            result = prime * result + this.extendedUsage.hashCode();
            result = prime * result + this.signingAlgorithm.hashCode();
            result = prime * result + this.signature.hashCode();
            result = prime * result + Booleans.hashCode(this.ca);

            this.hash = result;
        }

        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertSigningRequest)) {
            return false;
        }

        final CertSigningRequest other = (CertSigningRequest) obj;
        // Cheap rejection that works only when both hashes are already cached and nonzero;
        // otherwise the field-by-field comparison below decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.subject.equals(other.subject)) {
            return false;
        }
        
        if (!this.subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
            return false;
        }

        if (!this.publicKey.equals(other.publicKey)) {
            return false;
        }
        
        if (!this.usage.equals(other.usage)) {
            return false;
        }
        
        if (!this.extendedUsage.equals(other.extendedUsage)) {
            return false;
        }
        
        if (!this.signingAlgorithm.equals(other.signingAlgorithm)) {
            return false;
        }

        if (!this.signature.equals(other.signature)) {
            return false;
        }
        
        // The primitive flag is compared last; every other component is compared through its own
        // equals.
        if (this.ca != other.ca) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Rendering goes through store(), so default components do not appear in the text, and two
        // equal requests produce the same string.
        return this.store().toString();
    }
    
    /**
     * Mutable counterpart of the request; every setter returns this for chaining, and every
     * object-typed setter rejects null via PbArguments.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final CertSigningRequest source) {
            return new Builder(source);
        }
        
        /**
         * Each component is looked up independently and set only when present, so a store missing
         * any entry still restores, with that component left at its default. Unknown or malformed
         * entries for the public key, signing algorithm and signature are dropped instead of
         * failing the whole restore. The usage and extended-usage parsers get no such handling.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> subjectStore = store.getStore(Stores.SUBJECT.getAddress());
            if (subjectStore.isPresent()) {
                builder.setSubject(PbStringList.restore(subjectStore.get()));
            }

            final PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent()) {
                builder.setSubjectAlternativeNames(CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
            }
            
            final PbOptional<PbStore> publicKeyStore = store.getStore(Stores.PUBLIC_KEY.getAddress());
            if (publicKeyStore.isPresent()) {
                try {
                    builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
                } catch (PbRestorationException ex) {
                    // an unrestorable key leaves the public key unset
                }
            }
            
            final PbOptional<String> usageStr = store.getValue(Values.USAGE.getAddress());
            if (usageStr.isPresent()) {
                builder.setUsage(PbFlagSet.parse(usageStr.get(), CertCertificateUsageFlag.values(), CertCertificateUsageFlag.class));
            }
            
            final PbOptional<String> extendedUsageStr = store.getValue(Values.EXTENDED_USAGE.getAddress());
            if (extendedUsageStr.isPresent()) {
                builder.setExtendedUsage(PbFlagSet.parse(extendedUsageStr.get(), CertCertificateExtendedUsageFlag.values(), CertCertificateExtendedUsageFlag.class));
            }
            
            // The PbOptional<String> overload of fromString turns a missing "signatureAlgorithm"
            // entry into an empty result, and a name that matches no CertSigningAlgorithm stored
            // name also ends up empty here.
            final PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));
            if (signingAlgorithm.isPresent()) {
                // Passes the optional itself; the single-value setter would wrap it again.
                builder.setSigningAlgorithm(signingAlgorithm);
            }
            
            final PbOptional<String> signatureStr = store.getValue(Values.SIGNATURE.getAddress());
            if (signatureStr.isPresent()) {
                try {
                    builder.setSignature(RfcBaseDecode.decodeString_(signatureStr.get(), RfcBaseEncoding.BASE16));
                } catch (PbParsingException ex) {
                    // an undecodable signature leaves the signature unset
                }
            }
            
            final PbOptional<Boolean> ca = store.getValueBool(Values.IS_CA.getAddress());
            if (ca.isPresent()) {
                builder.setCa(ca.get());
            }
            
            return builder;
        }
        
        private PbStringList subject;
        private CertCertificateAlternativeNameList subjectAlternativeNames;
        
        private PbOptional<CryPkeyPublic> publicKey;
        
        private PbFlagSet<CertCertificateUsageFlag> usage;
        private PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage;
        
        private PbOptional<CertSigningAlgorithm> signingAlgorithm;
        private PbOptional<PbBuffer> signature;
        
        /**
         * No constructor assignment: a new builder relies on the Java default false.
         */
        private boolean ca;
        
        /**
         * These defaults are exactly the values store() omits, which is what makes an absent store
         * entry equivalent to an unset component.
         */
        private Builder() {
            this.subject = PbStringList.getEmptyInstance();
            this.subjectAlternativeNames = CertCertificateAlternativeNameList.getEmptyInstance();
            this.publicKey = PbOptional.empty();
            this.usage = PbFlagSet.getEmptyInstance();
            this.extendedUsage = PbFlagSet.getEmptyInstance();
            this.signingAlgorithm = PbOptional.empty();
            this.signature = PbOptional.empty();
        }
        
        /**
         * Shares the source's component objects by reference rather than copying them.
         */
        private Builder(final CertSigningRequest source) {
            PbArguments.checkNotNull(source, "source");
            
            this.subject = source.subject;
            this.subjectAlternativeNames = source.subjectAlternativeNames;
            this.publicKey = source.publicKey;
            this.usage = source.usage;
            this.extendedUsage = source.extendedUsage;
            this.signingAlgorithm = source.signingAlgorithm;
            this.signature = source.signature;
            this.ca = source.ca;
        }
        
        /**
         * The Subject (Subject Distinguished Name) component.
         *
         * @return The Subject (Subject Distinguished Name) component.
         */
        public PbStringList getSubject() {
            return this.subject;
        }

        public Builder setSubject(final PbStringList subject) {
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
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

        /**
         * Wraps the key as present; to clear the key, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setPublicKey(final CryPkeyPublic publicKey) {
            return this.setPublicKey(PbOptional.of(publicKey));
        }

        public PbFlagSet<CertCertificateUsageFlag> getUsage() {
            return this.usage;
        }

        public Builder setUsage(final PbFlagSet<CertCertificateUsageFlag> usage) {
            PbArguments.checkNotNull(usage, "usage");
            this.usage = usage;
            return this;
        }

        /**
         * Both the iterable and the converted flag set are checked: the iterable here, and the
         * result again in the PbFlagSet overload.
         */
        public Builder setUsage(final Iterable<CertCertificateUsageFlag> usage) {
            PbArguments.checkNotNull(usage, "usage");
            return this.setUsage(PbFlagSet.of(usage));
        }

        /**
         * The first flag is a separate parameter, so this overload cannot be called with no flags
         * at all; use the iterable or PbFlagSet overload for an empty set.
         */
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

        /**
         * Same shape as the usage varargs setter: one required flag plus any further flags,
         * combined through PbFlagSet.of.
         */
        public Builder setExtendedUsage(final CertCertificateExtendedUsageFlag flag0, final CertCertificateExtendedUsageFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return this.setExtendedUsage(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
            return this.signingAlgorithm;
        }

        public Builder setSigningAlgorithm(final PbOptional<CertSigningAlgorithm> signingAlgorithm) {
            PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");
            this.signingAlgorithm = signingAlgorithm;
            return this;
        }

        /**
         * Convenience form that marks the algorithm as present.
         */
        public Builder setSigningAlgorithm(final CertSigningAlgorithm signingAlgorithm) {
            return this.setSigningAlgorithm(PbOptional.of(signingAlgorithm));
        }

        public PbOptional<PbBuffer> getSignature() {
            return this.signature;
        }

        public Builder setSignature(final PbOptional<PbBuffer> signature) {
            PbArguments.checkNotNull(signature, "signature");
            this.signature = signature;
            return this;
        }

        /**
         * Convenience form that marks the signature as present; the bytes are later written as
         * Base16 text by store().
         */
        public Builder setSignature(final PbBuffer signature) {
            return this.setSignature(PbOptional.of(signature));
        }

        public boolean isCa() {
            return this.ca;
        }

        public Builder setCa(final boolean ca) {
            this.ca = ca;
            return this;
        }

        /**
         * Each call makes a new immutable request, so later setter calls on this builder do not
         * affect requests already built.
         */
        public CertSigningRequest build() {
            return new CertSigningRequest(this);
        }

        /**
         * Builds a request first, so a builder's stored form is always identical to that of the
         * request it would produce.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new request on every call and follows the current field values, so the
            // result changes after any setter call.
            return this.build().hashCode();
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
            // Two builders are equal when the requests they would build are equal, not by identity
            // or field references.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
    
    /**
     * Addresses of entries that hold nested stores; these strings are the persisted keys, so
     * renaming one makes earlier stored requests lose that component on restore.
     */
    private static enum Stores implements PbStoreField {
        SUBJECT ("subject"),
        SUBJECT_ALTERNATIVE_NAMES ("subjectAlternativeNames"),
        PUBLIC_KEY ("publicKey");
        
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
    
    /**
     * Addresses of entries that hold single values. The signing algorithm is kept under
     * "signatureAlgorithm", not under its field name, and changing any string here changes which
     * stored entries restore finds.
     */
    private static enum Values implements PbStoreField {
        USAGE ("usage"),
        EXTENDED_USAGE ("extendedUsage"),
        SIGNING_ALGORITHM ("signatureAlgorithm"),
        SIGNATURE ("signature"),
        IS_CA ("isCa");
        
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
}
