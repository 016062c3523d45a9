/*
 * Pairs a main certificate with a CryX509CertificateList of further certificates and persists both
 * in a PbStore. store writes the certificate under the address "certificate" and writes
 * "extraCertificates" only when the list is non-empty. restore reads both back, failing when the
 * certificate entry is missing and using the empty list when the extras entry is absent. The hash
 * code is computed lazily and cached, and equals uses two cached hashes as a fast way to detect a
 * mismatch.
 */
package de.galberex.xzwo.cry.x509;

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

public final class CryX509CertificateChain implements PbToStoreConvertible {

    /**
     * Lets generic restore code build a chain through restore(store, options) without naming this
     * class.
     */
    public static final PbRestoreThrowableFactory<CryX509CertificateChain> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static CryX509CertificateChain newInstance(
            CryX509Certificate certificate,
            CryX509CertificateList extraCertificates) {
        return new CryX509CertificateChain(certificate, extraCertificates);
    }

    /**
     * options is only null-checked; the same two fields are read whatever it holds.
     */
    public static CryX509CertificateChain restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // A missing certificate entry is an error that reports the missing address.
        PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
        if (certificateStore.isPresent() == false) {
            throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
        }
        CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());
        // The empty list is the default because store omits the extras entry when the list is
        // empty.
        CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
        PbOptional<PbStore> extraCertificateStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
        if (extraCertificateStore.isPresent()) {
            extraCertificates = CryX509CertificateList.restore(extraCertificateStore.get());
        }
        return newInstance(certificate, extraCertificates);
    }

    /**
     * Addresses of the two stored fields, used as keys both by store when writing and by restore
     * when reading.
     */
    private enum Stores implements PbStoreField {

        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final CryX509Certificate certificate;
    private final CryX509CertificateList extraCertificates;

    /**
     * Cached hash code, where 0 means not yet computed; a chain whose computed hash is 0 therefore
     * recomputes it on each call.
     */
    private int hash;

    private CryX509CertificateChain(CryX509Certificate certificate, CryX509CertificateList extraCertificates) {
        PbArguments.checkNotNull(certificate, "certificate");
        PbArguments.checkNotNull(extraCertificates, "extraCertificates");
        this.certificate = certificate;
        this.extraCertificates = extraCertificates;
    }

    public CryX509Certificate getCertificate() {
        return certificate;
    }

    public CryX509CertificateList getExtraCertificates() {
        return extraCertificates;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());
        // An empty list is left out of the store, and restore supplies the empty instance in its
        // place.
        if (extraCertificates.isEmpty() == false) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Both fields are final, so threads that compute at the same time get the same value, and
        // the int write is atomic; caching therefore needs no locking.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            int h;
            h = 1;
            h = prime * h + certificate.hashCode();
            h = prime * h + extraCertificates.hashCode();
            hash = h;
            result = h;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof CryX509CertificateChain) == false) {
            return false;
        }
        CryX509CertificateChain other = (CryX509CertificateChain) obj;
        // If both hashes are cached and differ, the chains cannot be equal; if either side is
        // still 0, this shortcut is skipped and the fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (certificate.equals(other.certificate) == false) {
            return false;
        }
        if (extraCertificates.equals(other.extraCertificates) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendered with the to-string options, so it shows the same
        // entries that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

}
