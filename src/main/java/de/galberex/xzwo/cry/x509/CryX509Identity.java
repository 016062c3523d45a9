/*
 * An immutable bundle of an optional private key, an optional certificate and a list of extra
 * certificates, assembled through the nested Builder. restore fills a builder from a PbStore,
 * treating each part as optional and dropping a key or certificate that cannot be read.
 * store(includePrivateData) writes only the parts that are present and omits the private key
 * unless asked, and toString uses the omitting form. The hash is computed lazily and cached, and
 * equals uses the cached values as a quick reject.
 */
package de.galberex.xzwo.cry.x509;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CryX509Identity {

    /**
     * Built from an empty builder: no private key, no certificate and an empty extra certificate
     * list.
     */
    private static final CryX509Identity DEFAULT_INSTANCE = new CryX509Identity(Builder.newInstance());

    public static CryX509Identity getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CryX509Identity restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CryX509Identity source) {
            return new Builder(source);
        }

        /**
         * A stored private key or certificate that fails to restore is dropped, so the result
         * simply lacks that part. The extra certificate list is passed straight to
         * CryX509CertificateList.restore. A store with none of the three addresses yields an
         * identity equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // strip the known fields, leaving only unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values has no constants, so this loop runs zero times and only the loop over Stores
            // removes entries.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            {
                final PbOptional<PbStore> optionalStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
                if (optionalStore.isPresent()) {
                    try {
                        builder.setPrivateKey(CryPkeyPrivate.restore(optionalStore.get()));
                    } catch (final PbRestorationException ignore) {
                        // ignored, the private key is optional
                    }
                }
            }
            {
                final PbOptional<PbStore> optionalStore = store.getStore(Stores.CERTIFICATE.getAddress());
                if (optionalStore.isPresent()) {
                    try {
                        builder.setCertificate(CryX509Certificate.restore(optionalStore.get()));
                    } catch (final PbRestorationException ignore) {
                        // ignored, the certificate is optional
                    }
                }
            }
            {
                final PbOptional<PbStore> optionalStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());
                if (optionalStore.isPresent()) {
                    builder.setExtraCertificates(CryX509CertificateList.restore(optionalStore.get()));
                }
            }
            return builder;
        }

        /**
         * Defaults match the default instance; the setters reject null, so none of these fields is
         * ever null.
         */
        private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();
        private PbOptional<CryX509Certificate> certificate = PbOptional.empty();
        private CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's field values directly; the identity's fields are final, so the
         * builder and the source hold the same objects until a setter replaces one.
         */
        private Builder(final CryX509Identity source) {
            PbArguments.checkNotNull(source, "source");
            this.privateKey = source.privateKey;
            this.certificate = source.certificate;
            this.extraCertificates = source.extraCertificates;
        }

        public PbOptional<CryPkeyPrivate> getPrivateKey() {
            return privateKey;
        }

        public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        /**
         * Convenience overload that wraps the key in PbOptional.of; use the optional overload to
         * clear it.
         */
        public Builder setPrivateKey(final CryPkeyPrivate privateKey) {
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public PbOptional<CryX509Certificate> getCertificate() {
            return certificate;
        }

        public Builder setCertificate(final PbOptional<CryX509Certificate> certificate) {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        public Builder setCertificate(final CryX509Certificate certificate) {
            return setCertificate(PbOptional.of(certificate));
        }

        public CryX509CertificateList getExtraCertificates() {
            return extraCertificates;
        }

        public Builder setExtraCertificates(final CryX509CertificateList extraCertificates) {
            PbArguments.checkNotNull(extraCertificates, "extraCertificates");
            this.extraCertificates = extraCertificates;
            return this;
        }

        public CryX509Identity build() {
            return new CryX509Identity(this);
        }

        /**
         * Builds a fresh identity on every call, so the output reflects the builder's state at
         * that moment.
         */
        public PbStore store(final boolean includePrivateData) {
            return build().store(includePrivateData);
        }

        /**
         * Hashing and equality go through build(), so a builder's hash changes whenever a setter
         * changes a field.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Has no constants, so an identity has no plain value fields, only the nested stores listed in
     * Stores.
     */
    private enum Values implements PbStoreField {
        ;
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses shared by store and restore for the three nested parts.
     */
    private enum Stores implements PbStoreField {
        PRIVATE_KEY("privateKey"),
        CERTIFICATE("certificate"),
        EXTRA_CERTIFICATES("extraCertificates")
        ;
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

    private final PbOptional<CryPkeyPrivate> privateKey;
    private final PbOptional<CryX509Certificate> certificate;
    private final CryX509CertificateList extraCertificates;
    /**
     * Caches hashCode; zero means not yet computed. If the real hash is zero it is recomputed on
     * each call with the same result, and concurrent callers can at most compute the same value
     * twice.
     */
    private int hash;

    private CryX509Identity(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.privateKey = builder.privateKey;
        this.certificate = builder.certificate;
        this.extraCertificates = builder.extraCertificates;
    }

    public PbOptional<CryPkeyPrivate> getPrivateKey() {
        return privateKey;
    }

    public PbOptional<CryX509Certificate> getCertificate() {
        return certificate;
    }

    public CryX509CertificateList getExtraCertificates() {
        return extraCertificates;
    }

    public PbStore store(final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The key is written only when it is present and includePrivateData is true, so a
        // store(false) result restored later yields an identity without the key that is not equal
        // to the original.
        if (privateKey.isPresent() && includePrivateData) {
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
        }
        if (certificate.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get().store());
        }
        // An empty list is left out, and restore then keeps the empty default, so a round trip
        // still gives an equal list.
        if (! extraCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), extraCertificates.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes as 31 * (31 * (31 + key) + certificate) + extras, then
        // caches the result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + privateKey.hashCode();
            result = prime * result + certificate.hashCode();
            result = prime * result + extraCertificates.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CryX509Identity)) {
            return false;
        }
        final CryX509Identity other = (CryX509Identity) obj;
        // Equal identities always have equal hashes, so differing cached hashes can only mean
        // inequality; when either hash is still zero the fields are compared in full.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!privateKey.equals(other.privateKey)) {
            return false;
        }
        if (!certificate.equals(other.certificate)) {
            return false;
        }
        if (!extraCertificates.equals(other.extraCertificates)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the printed form never contains the private key.
        return store(false).toString();
    }

}
