/*
 * Holds an X.509 certificate, its extra chain certificates and a private key in final fields, and
 * converts them to and from a PbStore. The two newInstance factories and restore all end in the
 * private constructor, which rejects a null part. store always writes the certificate, writes the
 * extra certificates only when there are any, and writes the private key only when the options ask
 * for private data. restore reads the same addresses and uses the empty list when the extra
 * certificates are absent. Equality and the cached hash cover all three parts, including the key.
 */
package de.galberex.cry;

import de.galberex.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.x509.CryX509Certificate;
import de.galberex.cry.x509.CryX509CertificateChain;
import de.galberex.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class CryX509CertificateChainAndPrivateKey implements PbToStoreConvertible {
    // ----------------------------------------------------------
    // Types
    // ----------------------------------------------------------
    private enum Stores implements PbStoreField {
        // @formatter:off
        CERTIFICATE("certificate"),
        /**
         * Each string is the key under which store writes a part and restore looks it up, so
         * changing one stops restore from finding data written under the old key.
         */
        EXTRA_CERTIFICATES("extraCertificates"),
        PRIVATE_KEY("privateKey");
        // @formatter:on

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // ----------------------------------------------------------
    // Constants
    // ----------------------------------------------------------
    @SuppressWarnings("null")
    public static final PbRestoreThrowableFactory<CryX509CertificateChainAndPrivateKey> RESTORE_FACTORY = //
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------
    public static CryX509CertificateChainAndPrivateKey newInstance(//
            final CryX509CertificateChain chain, final CryPkeyPrivate privateKey) {
        // Only the chain is checked here; the constructor rejects a null privateKey. The chain is
        // split into its leading certificate and its extras, and toCertificateChain joins them
        // again.
        PbArguments.checkNotNull(chain, "chain");
        return new CryX509CertificateChainAndPrivateKey(//
                chain.getCertificate(), chain.getExtraCertificates(), privateKey);
    }

    public static CryX509CertificateChainAndPrivateKey newInstance(//
            final CryX509Certificate certificate, //
            final CryX509CertificateList extraCertificates, //
            final CryPkeyPrivate privateKey) {

        return new CryX509CertificateChainAndPrivateKey(//
                certificate, extraCertificates, privateKey);
    }

    /**
     * A missing certificate or private key raises a missing-address PbRestorationException. A
     * missing extra-certificates entry yields the empty list, matching store, which omits that
     * entry for an empty list. Because store writes the key only when private data is requested, a
     * store written without private data fails at the private-key step. options is checked but is
     * not passed to the part restores.
     */
    public static CryX509CertificateChainAndPrivateKey restore(final PbStore store, final PbRestoreOptions options) //
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
        if (!certificateStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
        }
        final CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());

        CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
        final PbOptional<PbStore> extraCertificateStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
        if (extraCertificateStore.isPresent()) {
            extraCertificates = CryX509CertificateList.restore(extraCertificateStore.get());

        }

        final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
        if (!privateKeyStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());
        }
        final CryPkeyPrivate privateKey = CryPkeyPrivate.restore(privateKeyStore.get());

        // Going through newInstance applies the constructor's null checks to restored parts too.
        return newInstance(certificate, extraCertificates, privateKey);
    }

    // ----------------------------------------------------------
    // Data
    // ----------------------------------------------------------
    @SuppressWarnings("null")
    private final CryX509Certificate certificate;

    @SuppressWarnings("null")
    private final CryX509CertificateList extraCertificates;

    @SuppressWarnings("null")
    private final CryPkeyPrivate privateKey;

    /**
     * Lazily cached hashCode, where 0 means not yet computed. An instance whose real hash is 0
     * recomputes it on every call. Racing threads each compute and write the same value from the
     * final fields.
     */
    private int hash;

    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    private CryX509CertificateChainAndPrivateKey(final CryX509Certificate certificate, //
            final CryX509CertificateList extraCertificates, //
            final CryPkeyPrivate privateKey) {

        PbArguments.checkNotNull(certificate, "certificate");
        PbArguments.checkNotNull(extraCertificates, "extraCertificates");
        PbArguments.checkNotNull(privateKey, "privateKey");
        this.certificate = certificate;
        this.extraCertificates = extraCertificates;
        this.privateKey = privateKey;
    }

    // ----------------------------------------------------------
    // Getters
    // ----------------------------------------------------------
    public CryX509Certificate getCertificate() {
        return certificate;
    }

    public CryX509CertificateList getExtraCertificates() {
        return extraCertificates;
    }

    public CryPkeyPrivate getPrivateKey() {
        return privateKey;
    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    public CryX509CertificateChain toCertificateChain() {
        // Rebuilds a chain from the certificate and extras only; the private key is left out.
        return CryX509CertificateChain.newInstance(certificate, extraCertificates);
    }

    // ----------------------------------------------------------
    // Overridden Methods
    // ----------------------------------------------------------
    @SuppressWarnings("null")
    public PbStore store(final PbStoreOptions options) {
        // The certificate is always written because restore requires it. Omitting the key when
        // isIncludePrivateData() is false lets one instance produce a public-only store.
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());
        if (!extraCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
        }
        if (options.isIncludePrivateData()) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
        }

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // For part hashes c, e and k the fold gives 31*(31*(31*1 + c) + e) + k, and int overflow
        // wraps.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + certificate.hashCode();
            result = prime * result + extraCertificates.hashCode();
            result = prime * result + privateKey.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CryX509CertificateChainAndPrivateKey)) {
            return false;
        }
        final CryX509CertificateChainAndPrivateKey other = (CryX509CertificateChainAndPrivateKey) obj;
        // Quick reject: if both hashes are cached and they differ, the parts cannot all be equal.
        // A 0 on either side only means not yet computed.
        if (hash != 0 && other.hash != 0 //
                && hash != other.hash) {
            return false;
        }

        if (!certificate.equals(other.certificate)) {
            return false;
        }
        if (!extraCertificates.equals(other.extraCertificates)) {
            return false;
        }
        // The key takes part in equality, so two instances with the same chain but different keys
        // are unequal.
        if (!privateKey.equals(other.privateKey)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the store built with the toString options, so those options decide whether
        // the private key appears in it.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
