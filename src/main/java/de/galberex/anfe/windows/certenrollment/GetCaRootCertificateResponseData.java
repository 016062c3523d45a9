/*
 * Turns a CA root certificate into a PbStore and back. GetCaRootCertificateHandler wraps the
 * certificate with Builder.newInstance and calls store(), which nests the certificate's own store
 * under one address, and restore reads that address back through Builder.restore into an immutable
 * instance. Every builder path rejects a null certificate, so the built object's methods
 * dereference the field without checks. The builder's store, equals, hashCode and toString all
 * build a fresh instance and delegate to it.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * Response payload that carries the retrieved CA root certificate.
 */
public final class GetCaRootCertificateResponseData {

    /**
     * Any PbRestorationException from Builder.restore reaches the caller unchanged; nothing is
     * caught here.
     */
    public static GetCaRootCertificateResponseData restore(PbStore store)
        throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final CryX509Certificate caRootCertificate;

    private GetCaRootCertificateResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // No null check is needed because both builder constructors guarantee a non-null
        // certificate: one goes through the checked setter, the other copies from an already built
        // instance.
        this.caRootCertificate = builder.caRootCertificate;
    }

    public CryX509Certificate getCaRootCertificate() {
        return caRootCertificate;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The certificate goes in as a nested store, and restore reads it back from that same
        // address.
        storeBuilder.setStore(Stores.CA_ROOT_CERTIFICATE.getAddress(), caRootCertificate.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed on every call and not cached, unlike the request data class.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a certificate hash of 5, the result is 31 * 1 + 5 = 36.
        result = prime * result + caRootCertificate.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetCaRootCertificateResponseData)) {
            return false;
        }
        final GetCaRootCertificateResponseData other = (GetCaRootCertificateResponseData)obj;
        // Equality depends only on the certificate's own equals.
        if (!this.caRootCertificate.equals(other.caRootCertificate)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Unlike the request data, there is no private data to leave out, so the whole nested
        // certificate store is printed.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance(CryX509Certificate caRootCertificate) {
            return new Builder(caRootCertificate);
        }

        public static Builder copyOf(GetCaRootCertificateResponseData source) {
            return new Builder(source);
        }

        /**
         * Unlike the request data, the certificate is required; if it is absent the restore fails
         * with a missing-address error.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> caRootCertificateStore = store.getStore(Stores.CA_ROOT_CERTIFICATE.getAddress());
            if (!caRootCertificateStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.CA_ROOT_CERTIFICATE.getAddress());
            }

            // The builder is created only after the certificate is restored, so it never exists
            // without one.
            final Builder builder = newInstance(CryX509Certificate.restore(caRootCertificateStore.get()));

            return builder;
        }

        /**
         * Not final, so setCaRootCertificate can replace it; instances built earlier keep the
         * reference they were given.
         */
        private CryX509Certificate caRootCertificate;

        /**
         * Routed through the setter so a null certificate is rejected at construction time.
         */
        private Builder(CryX509Certificate caRootCertificate) {
            setCaRootCertificate(caRootCertificate);
        }

        private Builder(GetCaRootCertificateResponseData source) {
            PbArguments.checkNotNull(source, "source");
            // The source was built from a checked builder, so its certificate is already known to
            // be non-null.
            this.caRootCertificate = source.caRootCertificate;
        }

        public CryX509Certificate getCaRootCertificate() {
            return caRootCertificate;
        }

        public Builder setCaRootCertificate(CryX509Certificate caRootCertificate) {
            PbArguments.checkNotNull(caRootCertificate, "caRootCertificate");
            this.caRootCertificate = caRootCertificate;
            return this;
        }

        public GetCaRootCertificateResponseData build() {
            return new GetCaRootCertificateResponseData(this);
        }

        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            // Two builders are equal when their current certificates are equal, since each side
            // builds a new snapshot.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * The single address constant is used both for writing in store and for reading in restore, so
     * the key cannot drift between them.
     */
    private enum Stores implements PbStoreField {
        CA_ROOT_CERTIFICATE("caRootCertificate"),
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
