/*
 * Immutable options value holding a private key, a certificate with extra certificates, a local
 * SIP address, a fingerprint source with an optional MS Teams node name or custom fingerprint, and
 * two optional trust store entries. Instances come only from the nested Builder, which starts from
 * defaults, copies an existing instance, or is filled from a PbStore. store writes each present
 * field under a fixed address taken from the Values and Stores enums, and Builder.restore reads
 * the same addresses back. The includePrivateData flag decides whether the private key is written,
 * and it is passed down to both trust store entries. toString, and the builder's hashCode, equals
 * and store, all work on a freshly built instance.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Final and without setters; the cached hash is the only field written after construction.
 */
public final class MsTeamsSbaBasicConfigServiceOptions {

    /*
     * default instance
     */
    private static final MsTeamsSbaBasicConfigServiceOptions DEFAULT_INSTANCE = new MsTeamsSbaBasicConfigServiceOptions(Builder.newInstance());

    /*
     * getter default instance
     */
    public static MsTeamsSbaBasicConfigServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /*
     * restore from Store
     */
    public static MsTeamsSbaBasicConfigServiceOptions restore(final PbStore store) {
        // Goes through Builder.restore, which drops nested entries whose restoration throws
        // PbRestorationException, so the result can lack fields that the store holds.
        return Builder.restore(store).build();
    }

    /*
     * private key
     */
    private final PbOptional<CryPkeyPrivate> privateKey;

    /*
     * certificate
     */
    private final PbOptional<CryX509Certificate> certificate;

    /*
     * extra certificates
     */
    private final CryX509CertificateList extraCertificates;

    /*
     * SIP address
     */
    private final PbOptional<String> localSipAddress;

    /*
     * fingerprint source
     */
    private final MsTeamsSbaBasicFingerprintSource fingerprintSource;

    /*
     * MS Teams node name
     */
    private final PbOptional<CsObjectRecordName> msTeamsNodeName;

    /*
     * custom fingerprint
     */
    private final PbOptional<String> customFingerprint;

    /*
     * personal trust store entry
     */
    private final PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry;

    /*
     * trusted trust store entry
     */
    private final PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry;

    /*
     * hash
     */
    private int hash;

    /*
     * constructor
     *
     * creates object instance from builder instance
     */
    private MsTeamsSbaBasicConfigServiceOptions(final Builder builder) {
        // The builder's field references are taken over as they are; a later setter on the builder
        // only reassigns the builder's own field, so this instance is not affected.
        PbArguments.checkNotNull(builder, "builder");
        privateKey = builder.privateKey;
        certificate = builder.certificate;
        extraCertificates = builder.extraCertificates;
        localSipAddress = builder.localSipAddress;
        fingerprintSource = builder.fingerprintSource;
        msTeamsNodeName = builder.msTeamsNodeName;
        customFingerprint = builder.customFingerprint;
        personalTrustStoreEntry = builder.personalTrustStoreEntry;
        trustedTrustStoreEntry = builder.trustedTrustStoreEntry;
    }

    /*
     * getter private key
     */
    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return this.privateKey;
    }

    /*
     * getter certificate
     */
    public PbOptional<CryX509Certificate> getCertificate() {
        return this.certificate;
    }

    /*
     * getter extra certificates
     */
    public CryX509CertificateList getExtraCertificates() {
        return this.extraCertificates;
    }

    /*
     * getter local SIP address
     */
    public PbOptional<String> getLocalSipAddress() {
        return this.localSipAddress;
    }

    /*
     * getter fingerprint source
     */
    public MsTeamsSbaBasicFingerprintSource getFingerprintSource() {
        return this.fingerprintSource;
    }

    /*
     * getter MS Teams node name
     */
    public PbOptional<CsObjectRecordName> getMsTeamsNodeName() {
        return this.msTeamsNodeName;
    }

    /*
     * getter custom fingerprint
     */
    public PbOptional<String> getCustomFingerprint() {
        return this.customFingerprint;
    }

    /*
     * getter personal trust store entry
     */
    public PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> getPersonalTrustStoreEntry() {
        return this.personalTrustStoreEntry;
    }

    /*
     * getter trusted trust store entry
     */
    public PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> getTrustedTrustStoreEntry() {
        return this.trustedTrustStoreEntry;
    }

    /*
     * store object
     */
    public PbStore store(final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The private key is written only when it is present and the caller asks for private data,
        // so store(false) and toString leave it out.
        if (privateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
        }
        if (certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get().store());
        }
        // An empty list is not written; on restore the builder then keeps its empty default, so
        // the round trip still yields an equal list.
        if (!extraCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
        }
        if (localSipAddress.isPresent()) {
            storeBuilder.setValue(Values.LOCAL_SIP_ADDRESS.getAddress(), localSipAddress.get());
        }
        // Written unconditionally because the fingerprint source has no empty state: the builder
        // defaults it and its setter rejects null.
        storeBuilder.setValue(Values.FINGERPRINT_SOURCE.getAddress(), fingerprintSource);
        if (msTeamsNodeName.isPresent()) {
            storeBuilder.setValue(Values.MS_TEAMS_NODE_NAME.getAddress(), msTeamsNodeName.get());
        }
        if (customFingerprint.isPresent()) {
            storeBuilder.setValue(Values.CUSTOM_FINGERPRINT.getAddress(), customFingerprint.get());
        }
        if (personalTrustStoreEntry.isPresent()) {
            // The flag is forwarded so the trust store entry applies the same private data choice
            // to its own content.
            storeBuilder.setStore(Stores.PERSONAL_TRUST_STORE_ENTRY.getAddress(), personalTrustStoreEntry.get().store(includePrivateData));
        }
        if (trustedTrustStoreEntry.isPresent()) {
            storeBuilder.setStore(Stores.TRUSTED_TRUST_STORE_ENTRY.getAddress(), trustedTrustStoreEntry.get().store(includePrivateData));
        }
        return storeBuilder.build();
    }

    /*
     * builder
     */
    public Builder newBuilder() {
        // Hands back a builder preloaded with this instance's fields; changing that builder and
        // building again produces a new instance and leaves this one unchanged.
        return Builder.copyOf(this);
    }

    /*
     * hash code
     */
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached, with 0 meaning not yet computed. If the real
        // hash happens to be 0, it is recomputed on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starts at 1, and each field updates the value to 31 * result + fieldHash. With two
            // fields hashing to 5 and 7, this gives 31 * (31 * 1 + 5) + 7 = 1123.
            result = prime * result + privateKey.hashCode();
            result = prime * result + certificate.hashCode();
            result = prime * result + extraCertificates.hashCode();
            result = prime * result + localSipAddress.hashCode();
            result = prime * result + fingerprintSource.hashCode();
            result = prime * result + msTeamsNodeName.hashCode();
            result = prime * result + customFingerprint.hashCode();
            result = prime * result + personalTrustStoreEntry.hashCode();
            result = prime * result + trustedTrustStoreEntry.hashCode();
            this.hash = result;
        }
        return result;
    }

    /*
     * equals
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaBasicConfigServiceOptions)) {
            return false;
        }
        final MsTeamsSbaBasicConfigServiceOptions other = (MsTeamsSbaBasicConfigServiceOptions) obj;
        // This is a shortcut used only when both hashes are already cached. Differing hashes mean
        // the field values differ, so the objects cannot be equal. A value of 0 is skipped because
        // it only means the hash has not been computed yet.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Fields are compared one by one in the same order that hashCode combines them, stopping
        // at the first mismatch.
        if (!privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!certificate.equals(other.certificate)) {
            return false;
        }
        if (!extraCertificates.equals(other.extraCertificates)) {
            return false;
        }
        if (!localSipAddress.equals(other.localSipAddress)) {
            return false;
        }
        if (!fingerprintSource.equals(other.fingerprintSource)) {
            return false;
        }
        if (!msTeamsNodeName.equals(other.msTeamsNodeName)) {
            return false;
        }
        if (!customFingerprint.equals(other.customFingerprint)) {
            return false;
        }
        if (!personalTrustStoreEntry.equals(other.personalTrustStoreEntry)) {
            return false;
        }
        if (!trustedTrustStoreEntry.equals(other.trustedTrustStoreEntry)) {
            return false;
        }
        return true;
    }

    /*
     * to String
     */
    @Override
    public String toString() {
        // Uses store(false) so that the private key does not appear in the text, and the trust
        // store entries are also rendered without private data.
        return this.store(false).toString();
    }

    /*
     * builder
     */
    public static final class Builder {

        /*
         * create a new builder
         */
        public static Builder newInstance() {
            // The new builder holds the same defaults as the ones used for the default instance.
            return new Builder();
        }

        /*
         * create a new builder as copy of an existing object
         */
        public static Builder copyOf(final MsTeamsSbaBasicConfigServiceOptions source) {
            // A null source is rejected by the copying constructor's argument check.
            return new Builder(source);
        }

        /*
         * restore builder from store
         */
        public static Builder restore(final PbStore store) {
            // Each field is read independently, and a missing address leaves the builder's default
            // in place. That makes a partial store restore to a complete builder.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            PbOptional<PbStore> storeField;
            PbOptional<String> value;
            // A present but unreadable private key is swallowed, and the field stays empty rather
            // than failing the whole restore.
            storeField = store.getStore(Stores.PRIVATE_KEY.getAddress());
            if (storeField.isPresent()) {
                try {
                    builder.setPrivateKey(CryPkeyPrivate.restore(storeField.get()));
                } catch (final PbRestorationException ex) {
                    // unreadable entry is skipped
                }
            }
            storeField = store.getStore(Stores.CERTIFICATE.getAddress());
            if (storeField.isPresent()) {
                try {
                    builder.setCertificate(CryX509Certificate.restore(storeField.get()));
                } catch (final PbRestorationException ex) {
                    // unreadable entry is skipped
                }
            }
            storeField = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
            if (storeField.isPresent()) {
                // Unlike the key, certificate and trust store entries, this list restore has no
                // catch around it.
                builder.setExtraCertificates(CryX509CertificateList.restore(storeField.get()));
            }
            value = store.getValue(Values.LOCAL_SIP_ADDRESS.getAddress());
            if (value.isPresent()) {
                // The optional read from the store is passed straight to the optional overload of
                // the setter.
                builder.setLocalSipAddress(value);
            }
            // The stored text is converted to the enum. When the conversion yields no value,
            // setFingerprintSource is not called, so the builder keeps MS_TEAMS_NODE.
            final PbOptional<MsTeamsSbaBasicFingerprintSource> fingerprintSource = MsTeamsSbaBasicFingerprintSource.fromString(store.getValue(Values.FINGERPRINT_SOURCE.getAddress()));
            if (fingerprintSource.isPresent()) {
                builder.setFingerprintSource(fingerprintSource.get());
            }
            // The node name is converted from its stored text. When the conversion yields no
            // value, the field stays empty.
            final PbOptional<CsObjectRecordName> msTeamsNodeName = CsObjectRecordName.fromString(store.getValue(Values.MS_TEAMS_NODE_NAME.getAddress()));
            if (msTeamsNodeName.isPresent()) {
                builder.setMsTeamsNodeName(msTeamsNodeName);
            }
            value = store.getValue(Values.CUSTOM_FINGERPRINT.getAddress());
            if (value.isPresent()) {
                builder.setCustomFingerprint(value);
            }
            // The personal and trusted entries are restored the same way. A PbRestorationException
            // from either one leaves only that entry empty.
            storeField = store.getStore(Stores.PERSONAL_TRUST_STORE_ENTRY.getAddress());
            if (storeField.isPresent()) {
                try {
                    builder.setPersonalTrustStoreEntry(MsTeamsSbaBasicConfigTrustStoreEntry.restore(storeField.get()));
                } catch (final PbRestorationException ex) {
                    // unreadable entry is skipped
                }
            }
            storeField = store.getStore(Stores.TRUSTED_TRUST_STORE_ENTRY.getAddress());
            if (storeField.isPresent()) {
                try {
                    builder.setTrustedTrustStoreEntry(MsTeamsSbaBasicConfigTrustStoreEntry.restore(storeField.get()));
                } catch (final PbRestorationException ex) {
                    // unreadable entry is skipped
                }
            }
            return builder;
        }

        /*
         * private key
         */
        private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();

        /*
         * certificate
         */
        private PbOptional<CryX509Certificate> certificate = PbOptional.empty();
        
        /*
         * extra certificates
         */
        private CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
        
        /*
         * SIP address
         */
        private PbOptional<String> localSipAddress = PbOptional.empty();
        
        /*
         * fingerprint source
         */
        private MsTeamsSbaBasicFingerprintSource fingerprintSource = MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE;
        
        /*
         * MS Teams node name
         */
        private PbOptional<CsObjectRecordName> msTeamsNodeName = PbOptional.empty();
        
        /*
         * custom fingerprint
         */
        private PbOptional<String> customFingerprint = PbOptional.empty();
        
        /*
         * personal trust store entry
         */
        private PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry = PbOptional.empty();

        /*
         * trusted trust store entry
         */
        private PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry = PbOptional.empty();

        /*
         * constructor
         */
        private Builder() {
        }

        /*
         * constructor
         *
         * creates builder instance from options object
         */
        private Builder(final MsTeamsSbaBasicConfigServiceOptions source) {
            // Copies references only, so the builder and the source share the same field objects
            // until a setter replaces one.
            PbArguments.checkNotNull(source, "source");
            privateKey = source.privateKey;
            certificate = source.certificate;
            extraCertificates = source.extraCertificates;
            localSipAddress = source.localSipAddress;
            fingerprintSource = source.fingerprintSource;
            msTeamsNodeName = source.msTeamsNodeName;
            customFingerprint = source.customFingerprint;
            personalTrustStoreEntry = source.personalTrustStoreEntry;
            trustedTrustStoreEntry = source.trustedTrustStoreEntry;
        }

        /*
         * - getter private key
         */
        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return this.privateKey;
        }

        /*
         * setter private key
         */
        public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey) {
            // Null is rejected; to clear the field, pass PbOptional.empty() instead.
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }
        
        /*
         * setter private key
         */
        public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
            // The plain value overload wraps its argument in PbOptional.of and delegates to the
            // optional overload. Clearing the field is only possible through the optional
            // overload.
            return this.setPrivateKey(PbOptional.of(privateKey));
        }        
        
        /*
         * getter certificate
         */
        public PbOptional<CryX509Certificate> getCertificate() {
            return this.certificate;
        }

        /*
         * setter certificate
         */
        public Builder setCertificate(final PbOptional<CryX509Certificate> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        /*
         * setter certificate
         */
        public Builder setCertificate(final CryX509Certificate certificate) {
            return this.setCertificate(PbOptional.of(certificate));
        }        
        
        /*
         * getter extra certificates
         */
        public CryX509CertificateList getExtraCertificates() {
            return this.extraCertificates;
        }

        /*
         * setter extra certificates
         */
        public Builder setExtraCertificates(final CryX509CertificateList extraCertificates) {
            // Null is not accepted; use CryX509CertificateList.getEmptyInstance() to clear the
            // list, which store then leaves out.
            PbArguments.checkNotNull(extraCertificates, "extraCertificates");
            this.extraCertificates = extraCertificates;
            return this;
        }
        
        /*
         * getter local SIP address
         */
        public PbOptional<String> getLocalSipAddress() {
            return this.localSipAddress;
        }

        /*
         * setter local SIP address
         */
        public Builder setLocalSipAddress(final PbOptional<String> localSipAddress) {
            PbArguments.checkNotNull(localSipAddress, "localSipAddress");
            this.localSipAddress = localSipAddress;
            return this;
        }

        /*
         * setter local SIP address
         */       
        public Builder setLocalSipAddress(final String localSipAddress) {
            return this.setLocalSipAddress(PbOptional.of(localSipAddress));
        }

        /*
         * getter fingerprint source
         */
        public MsTeamsSbaBasicFingerprintSource getFingerprintSource() {
            return this.fingerprintSource;
        }

        /*
         * setter fingerprint source
         */
        public Builder setFingerprintSource(final MsTeamsSbaBasicFingerprintSource fingerprintSource) {
            // Required and non-null, since store always writes this field and hashCode and equals
            // dereference it.
            PbArguments.checkNotNull(fingerprintSource, "fingerprintSource");
            this.fingerprintSource = fingerprintSource;
            return this;
        }

        /*
         * getter MS Teams node name
         */
        public PbOptional<CsObjectRecordName> getMsTeamsNodeName() {
            return this.msTeamsNodeName;
        }

        /*
         * setter MS Teams node name
         */
        public Builder setMsTeamsNodeName(final PbOptional<CsObjectRecordName> msTeamsNodeName) {
            // Same rule as the other optional setters: null is rejected, and an empty optional
            // clears the field.
            PbArguments.checkNotNull(msTeamsNodeName, "msTeamsNodeName");
            this.msTeamsNodeName = msTeamsNodeName;
            return this;
        }

        /*
         * setter MS Teams node name
         */       
        public Builder setMsTeamsNodeName(final CsObjectRecordName msTeamsNodeName) {
            return this.setMsTeamsNodeName(PbOptional.of(msTeamsNodeName));
        }
        
        /*
         * getter custom fingerprint
         */
        public PbOptional<String> getCustomFingerprint() {
            return this.customFingerprint;
        }

        /*
         * setter custom fingerprint
         */
        public Builder setCustomFingerprint(final PbOptional<String> customFingerprint) {
            // Same rule as the other optional setters: null is rejected, and an empty optional
            // clears the field.
            PbArguments.checkNotNull(customFingerprint, "customFingerprint");
            this.customFingerprint = customFingerprint;
            return this;
        }

        /*
         * setter custom fingerprint
         */        
        public Builder setCustomFingerprint(final String customFingerprint) {
            return this.setCustomFingerprint(PbOptional.of(customFingerprint));
        }

        /*
         * getter personal trust store entry
         */
        public PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> getPersonalTrustStoreEntry() {
            return this.personalTrustStoreEntry;
        }

        /*
         * setter personal trust store entry
         */
        public Builder setPersonalTrustStoreEntry(final PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry) {
            // Same rule as the other optional setters: null is rejected, and an empty optional
            // clears the field.
            PbArguments.checkNotNull(personalTrustStoreEntry, "personalTrustStoreEntry");
            this.personalTrustStoreEntry = personalTrustStoreEntry;            
            return this;
        }

        /*
         * setter personal trust store entry
         */
        public Builder setPersonalTrustStoreEntry(final MsTeamsSbaBasicConfigTrustStoreEntry personalTrustStoreEntry) {
            return this.setPersonalTrustStoreEntry(PbOptional.of(personalTrustStoreEntry));
        }

        /*
         * getter trusted trust store entry
         */
        public PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> getTrustedTrustStoreEntry() {
            return this.trustedTrustStoreEntry;
        }

        /*
         * setter trusted trust store entry
         */
        public Builder setTrustedTrustStoreEntry(final PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry) {
            // Same rule as the other optional setters: null is rejected, and an empty optional
            // clears the field.
            PbArguments.checkNotNull(trustedTrustStoreEntry, "trustedTrustStoreEntry");
            this.trustedTrustStoreEntry = trustedTrustStoreEntry;
            return this;
        }

        /*
         * setter trusted trust store entry
         */        
        public Builder setTrustedTrustStoreEntry(final MsTeamsSbaBasicConfigTrustStoreEntry trustedTrustStoreEntry) {
            return this.setTrustedTrustStoreEntry(PbOptional.of(trustedTrustStoreEntry));
        }
        
        /*
         * build options object instance from builder
         */
        public MsTeamsSbaBasicConfigServiceOptions build() {
            // Every call returns a new instance, and the builder stays usable for further changes
            // and builds.
            return new MsTeamsSbaBasicConfigServiceOptions(this);
        }
        
        /*
         * store builder
         */
        public PbStore store(final boolean includePrivateData) {
            // Goes through a temporary instance, so builder and instance produce the same store
            // for the same field values.
            return this.build().store(includePrivateData);
        }

        /*
         * hash code
         */
        @Override
        public int hashCode() {
            // A fresh instance is built on every call, so the cached hash is never reused. The
            // result also changes when a setter is called, so a builder must not be changed while
            // it sits in a hash based collection.
            return this.build().hashCode();
        }

        /*
         * equals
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
            // Builders are equal exactly when the instances they would build are equal, no matter
            // how each builder was filled.
            return this.build().equals(other.build());
        }

        /*
         * to String
         */
        @Override
        public String toString() {
            // Gives the same text as the built instance, so the private key is left out here too.
            return this.build().toString();
        }
    }

    /*
     * enumeration values
     *
     * A value represents a simple field like String or Integer etc.
     */
    private static enum Values implements PbStoreField {

        /**
         * These strings become the store addresses of the plain value fields. store and restore
         * must agree on them, so renaming one stops older stores from restoring that field.
         */
        LOCAL_SIP_ADDRESS("localSipAddress"),
        FINGERPRINT_SOURCE("fingerprintSource"),
        MS_TEAMS_NODE_NAME("msTeamsNodeName"),
        CUSTOM_FINGERPRINT("customFingerprint");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once when the enum is initialized and is shared by
            // every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /*
     * enumeration stores
     *
     * A store is a complex structure of values looks like a child element.
     */
    private static enum Stores implements PbStoreField {
        
        /**
         * These are the addresses of the nested store fields. As with Values, changing one of
         * these strings breaks reading stores written with the old name.
         */
        PRIVATE_KEY("privateKey"),
        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates"),
        PERSONAL_TRUST_STORE_ENTRY("personalTrustStoreEntry"),
        TRUSTED_TRUST_STORE_ENTRY("trustedTrustStoreEntry");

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
