package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**Provides the getter methods to obtain the
 * set values and allows the storing and restoring of
 * the values using standard storing/restoration methods.
 * <p>
 * In addition, a builder construct is provided to
 * create and change values and convert them into
 * objects of this class.
 * <p>
 * An object of this type is immutable.</p>
 */
public final class GetCertificateResponseData
{
    // <editor-fold defaultstate="expanded" desc="Factory">

    /**Restores data from the specified store.
     * <p>
     * Calling this method is equivalent to:
     * {@code GetCertificateResponseData.Builder.restore(store).build()}.
     *
     * @param store the store to restore from
     * @return the restored result
     * @throws NullPointerException if some argument is {@code null}
     * @throws PbRestorationException if a value could not be restored
     */
    public static GetCertificateResponseData restore(final PbStore store)
            throws PbRestorationException
    {
        // The certificate is the only required value. A store without it throws instead of
        // producing a partial response.
        return Builder.restore(store).build();
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Enums">

    private enum Stores implements PbStoreField
    {
        CERTIFICATE("certificate");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Attributes">

    private final CryX509Certificate certificate;

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Construction">

    private GetCertificateResponseData(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.certificate = builder.certificate;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Getters">

    /**Returns the certificate response by certificate-enrollment service.
     *
     * @return the certificate
     */
    public CryX509Certificate getCertificate()
    {
        return this.certificate;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="PbStorable">

    public PbStore store()
    {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The certificate goes in as a nested store under "certificate", and restore reads it back
        // from that same key.
        builder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());

        return builder.build();
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Copy Factory">

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="hashCode">

    @Override
    public int hashCode()
    {
        // Nothing is cached here, unlike the request classes, so the hash is worked out again on
        // each call.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.certificate.hashCode();

        return result;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="equals">

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof GetCertificateResponseData))
        {
            return false;
        }
        final GetCertificateResponseData other = (GetCertificateResponseData) obj;
        if (!this.certificate.equals(other.certificate))
        {
            return false;
        }

        return true;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="toString">

    @Override
    public String toString()
    {
        // Printing writes out the whole certificate store. Unlike the request, there is no
        // private-data switch.
        return store().toString();
    }

    // </editor-fold>

    /**Supports an incremental creation of a
     * <code>GetCertificateResponseData</code> value.
     */
    public static final class Builder
    {
        // <editor-fold defaultstate="expanded" desc="Factory">

        public static Builder newInstance(final CryX509Certificate certificate)
        {
            return new Builder(certificate);
        }

        public static Builder copyOf(final GetCertificateResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());
            if (!certificateStore.isPresent())
            {
                // A missing certificate fails the restore, because the builder cannot exist
                // without a certificate.
                throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());
            }
            final Builder builder = newInstance(CryX509Certificate.restore(certificateStore.get()));

            return builder;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Attributes">

        private CryX509Certificate certificate;

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Construction">

        private Builder(final CryX509Certificate certificate)
        {
            super();
            // The certificate goes through the setter, so a null certificate is rejected already
            // at creation.
            this.setCertificate(certificate);
        }

        private Builder(final GetCertificateResponseData source)
        {
            super();
            PbArguments.checkNotNull(source, "source");

            this.certificate = source.certificate;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Getters">

        public CryX509Certificate getCertificate()
        {
            return this.certificate;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Setters">

        /**Sets the certificate response by certificate-enrollment service.
         * <p>
         * There is no default value. It must be specified.</p>
         *
         * @param certificate the certificate
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setCertificate(final CryX509Certificate certificate)
        {
            PbArguments.checkNotNull(certificate, "certificate");

            this.certificate = certificate;

            return this;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Exports">

        public GetCertificateResponseData build()
        {
            return new GetCertificateResponseData(this);
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Storable">

        public final PbStore store()
        {
            return this.build().store();
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="hashCode">

        @Override
        public final int hashCode()
        {
            // Each call builds a new object. The result therefore follows the builder's changes,
            // so a builder should not be used as a hash key while it is still being changed.
            return this.build().hashCode();
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="equals">

        @Override
        public final boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        // </editor-fold>

        // <editor-fold desc="toString">

        @Override
        public final String toString()
        {
            return this.build().toString();
        }

        // </editor-fold>
    }
}
