/*
 * Immutable value holding a private key, its certificate and a list of further certificates, built
 * only through the nested Builder. A Builder starts from a key and certificate with an empty
 * certificate list, from an existing instance, or from a PbStore, and build() copies its three
 * fields into a new instance. store() and Builder.restore() convert to and from a PbStore keyed by
 * the Stores addresses, so the two must keep using the same address names. Equality and hashing
 * compare all three fields, and the instance caches its hash after first use.
 */
package de.galberex.cry.pkcs12;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CryPkcs12 {
    /**
     * Delegates to Builder.restore, so the same missing-address exceptions and sub-store restore
     * failures apply.
     */
    public static CryPkcs12 restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static final class Builder {
        public static Builder newInstance(final CryPkeyPrivate privateKey,
                                          final CryX509Certificate certificate) {
            return new Builder(privateKey, certificate);
        }

        public static Builder copyOf(final CryPkcs12 source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store written by store(). The privateKey and certificate
         * sub-stores are required, and a missing one raises PbRestorationException naming its
         * address before anything is restored. A missing certificates sub-store leaves the empty
         * list set by the constructor. Each sub-store is decoded by its own type's restore method,
         * and any failure there propagates.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            {
                final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY
                        .getAddress());
                if (!privateKeyStore.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY
                            .getAddress());
                }

                final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE
                        .getAddress());
                if (!certificateStore.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE
                            .getAddress());
                }

                final CryPkeyPrivate privateKey = CryPkeyPrivate.restore(privateKeyStore.get());
                final CryX509Certificate certificate = CryX509Certificate.restore(certificateStore.get());
                final Builder builder = newInstance(privateKey, certificate);

                final PbOptional<PbStore> certificatesStore = store.getStore(Stores.CERTIFICATES
                        .getAddress());
                // This entry is optional so that stores lacking it still restore; store() always
                // writes it, even for an empty list.
                if (certificatesStore.isPresent()) {
                    final CryX509CertificateList certificates = CryX509CertificateList
                            .restore(certificatesStore.get());
                    builder.setCertificates(certificates);
                }

                return builder;
            }
        }

        private CryPkeyPrivate privateKey;

        private CryX509Certificate certificate;

        private CryX509CertificateList certificates;

        /**
         * The list is set first because only the key and certificate go through validating
         * setters. Every builder therefore has three non-null fields, which build() and the
         * value's hashCode and equals rely on.
         */
        private Builder(final CryPkeyPrivate privateKey,
                        final CryX509Certificate certificate) {
            this.certificates = CryX509CertificateList.getEmptyInstance();
            this.setPrivateKey(privateKey);
            this.setCertificate(certificate);
        }

        /**
         * Copies the fields without null checks; they are non-null because the source was built
         * from a validated builder.
         */
        private Builder(final CryPkcs12 source) {
            PbArguments.checkNotNull(source, "source");
            this.privateKey = source.privateKey;
            this.certificate = source.certificate;
            this.certificates = source.certificates;
        }

        public CryPkeyPrivate getPrivateKey() {
            return this.privateKey;
        }

        public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        public CryX509Certificate getCertificate() {
            return this.certificate;
        }

        public Builder setCertificate(final CryX509Certificate certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public CryX509CertificateList getCertificates() {
            return this.certificates;
        }

        public Builder setCertificates(final CryX509CertificateList certificates) {
            PbArguments.checkNotNull(certificates, "certificates");
            this.certificates = certificates;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so later setter calls do not
         * change values already built.
         */
        public CryPkcs12 build() {
            return new CryPkcs12(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hashing and equality go through a freshly built value on each call. Two builders
         * are equal exactly when they would build equal values, and nothing is cached because the
         * builder can still change.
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These sub-store addresses are shared by store() and Builder.restore(). Renaming one makes
     * previously stored data fail to restore with a missing-address error.
     */
    private enum Stores implements PbStoreField {
        PRIVATE_KEY("privateKey"),
        CERTIFICATE("certificate"),
        CERTIFICATES("certificates");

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

    private final CryPkeyPrivate privateKey;

    private final CryX509Certificate certificate;

    private final CryX509CertificateList certificates;

    /**
     * Cached hashCode, where 0 means not yet computed; a combination that really hashes to 0 is
     * therefore recomputed on each call.
     */
    private int hash;

    private CryPkcs12(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.privateKey = builder.privateKey;
        this.certificate = builder.certificate;
        this.certificates = builder.certificates;
    }

    public CryPkeyPrivate getPrivateKey() {
        return this.privateKey;
    }

    public CryX509Certificate getCertificate() {
        return this.certificate;
    }

    public CryX509CertificateList getCertificates() {
        return this.certificates;
    }

    /**
     * Writes all three entries under the Stores addresses, including an empty certificate list;
     * the result is what Builder.restore reads back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.store());
        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());
        storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), this.certificates.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result != 0) {
            return result;
        }

        // Uses the usual 31-multiplier combination in field order. With field hashes a, b and c
        // the result is 31 * (31 * (31 + a) + b) + c, and int overflow wraps.
        final int prime = 31;
        result = 1;
        result = prime * result + this.privateKey.hashCode();
        result = prime * result + this.certificate.hashCode();
        result = prime * result + this.certificates.hashCode();
        this.hash = result;

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CryPkcs12)) {
            return false;
        }

        final CryPkcs12 other = (CryPkcs12) obj;
        // This shortcut applies only when both hashes are already cached: differing cached hashes
        // prove inequality, while equal or uncached hashes fall through to the field comparisons.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        if (!this.certificates.equals(other.certificates)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store form, so the text lists the same three entries that store() writes.
        return this.store().toString();
    }
}
