package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * The data of a created certificate.
 *
 */
public final class CreateCertificateResponseData
{
    /**
     * Restores CreateCertificateResponseData from a PBI {@link Store}.
     * @param store the {@link Store}
     * @return the {@link CreateCertificateResponseData}
     * @throws PbRestorationException if restoration fails
     */
    public static CreateCertificateResponseData restore(final PbStore store) throws PbRestorationException
    {
        // A missing certificate makes this throw; there is no default for it.
        return Builder.restore(store).build();
    }

    /**
     * @param builder The {@link Builder}.
     */
    private CreateCertificateResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // Builder setters reject null, so the certificate is never null here.
        certificate = builder.certificate;
    }

    /**
     * @return the certificate
     */
    public CryX509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * @return a PBI Store
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.store());

        return storeBuilder.build();
    }

    /**
     * @return new {@link Builder} from this {@link CreateCertificateResponseData} instance
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Unlike the request classes, this hash is not cached; with one field the recomputation is
        // cheap. The value is 31 + certificate.hashCode().
        final int prime = 31;
        int result = 1;
        result = (prime * result) + certificate.hashCode();
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof CreateCertificateResponseData))
        {
            return false;
        }

        final CreateCertificateResponseData other = (CreateCertificateResponseData) obj;

        // The certificate is non-null on every path, so it is compared directly.
        if (!certificate.equals(other.certificate))
        {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text form is the store form, so it contains the full certificate.
        return store().toString();
    }

    /**
     * The immutable new certificate.
     */
    private final CryX509Certificate certificate;

    /**
     * The builder of immutable {@link CreateCertificateResponseData}.
     *
     */
    public static final class Builder
    {
        /**
         * Creates new {@link Builder}.
         *
         * @param certificate The immutable new certificate.
         * @return new {@link Builder}
         */
        public static Builder newInstance(final CryX509Certificate certificate)
        {
            return new Builder(certificate);
        }

        /**
         * Creates a {@link Builder}, which has the same properties as a given {@link CreateCertificateResponseData}
         * instance. Later change of the properties of the {@link CreateCertificateResponseData} instance does not affect
         * the {@link Builder}.
         *
         * @param source The {@link CreateCertificateResponseData} instance to set the properties of the
         * {@link Builder}.
         * @return new {@link Builder}
         */
        public static Builder copyOf(final CreateCertificateResponseData source)
        {
            return new Builder(source);
        }

        /**
         * Restores {@link Builder} from a PBI {@link Store}.
         *
         * @param store the {@link Store}
         * @return the {@link CreateCertificateResponseData.Builder}
         * @throws PbRestorationException if restoration fails
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());

            if (!certificateStore.isPresent())
            {
                // The certificate is mandatory; without it the builder cannot be created at all.
                throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
            }

            final Builder builder = newInstance(CryX509Certificate.restore(certificateStore.get()));

            return builder;
        }

        /**
         * @param certificate the new certificate
         */
        private Builder(final CryX509Certificate certificate)
        {
            // This goes through the setter so a null certificate is rejected.
            setCertificate(certificate);
        }

        /**
         * @param source source data
         * @see #copyOf(CreateCertificateResponseData)
         */
        private Builder(final CreateCertificateResponseData source)
        {
            PbArguments.checkNotNull(source, "source");
            certificate = source.certificate;
        }

        /**
         * @return the certificate
         */
        public CryX509Certificate getCertificate()
        {
            return certificate;
        }

        /**
         * @param certificate the certificate to set
         * @return the Builder
         */
        public Builder setCertificate(final CryX509Certificate certificate)
        {
            PbArguments.checkNotNull(certificate, "certificate");
            this.certificate = certificate;
            return this;
        }

        /**
         * Builds the immutable {@link CreateCertificateResponseData}.
         *
         * @return the {@link CreateCertificateResponseData}
         */
        public CreateCertificateResponseData build()
        {
            return new CreateCertificateResponseData(this);
        }

        /**
         * @return a PBI Store describing the object which would be returned by {@link #build()}
         */
        public final PbStore store()
        {
            // These methods are final and build a fresh response on each call, so they reflect the
            // current certificate.
            return build().store();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode()
        {
            return build().hashCode();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;
            // Equality is judged by the data the builders would produce.
            return build().equals(other.build());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString()
        {
            return build().toString();
        }

        /**
         * The immutable new certificate.
         */
        private CryX509Certificate certificate;
    }

    /**
     * PBI {@link Store} addresses.
     */
    private enum Stores implements PbStoreField
    {
        /**
         * {@link #getCertificate()}
         */
        CERTIFICATE("certificate");

        /**
         * @param address the store address
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /* (non-Javadoc)
         * @see de.galberex.base.deprecated.StoreField#getAddress()
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        /**
         * The address of this store entry.
         */
        private final PbStoreAddress address;
    }
}
