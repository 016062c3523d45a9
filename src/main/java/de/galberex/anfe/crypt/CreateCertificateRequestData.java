package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;

/**
 * The data sent to create a certificate.
 *
 */
public final class CreateCertificateRequestData
{
    /**
     * Restores CreateCertificateRequestData from a PBI {@link Store}.
     * @param store the {@link Store}
     * @return the {@link CreateCertificateRequestData}
     * @throws PbRestorationException if restoration fails
     */
    public static CreateCertificateRequestData restore(final PbStore store) throws PbRestorationException
    {
        // Restoration goes through the builder, so entries missing from the store get the builder
        // defaults rather than failing.
        return Builder.restore(store).build();
    }

    /**
     * @param builder The {@link Builder}.
     */
    private CreateCertificateRequestData(final Builder builder)
    {
        // Fields are copied from the builder, so later builder changes do not reach this instance.
        PbArguments.checkNotNull(builder, "builder");
        certificateInfo = builder.certificateInfo;
        privateKey = builder.privateKey;
        signingAlgorithm = builder.signingAlgorithm;
    }

    /**
     * @return the certificateInfo
     */
    public CertCertificateExt getCertificateInfo()
    {
        return certificateInfo;
    }

    /**
     * @return the privateKey
     */
    public CryPkeyPrivate getPrivateKey()
    {
        return privateKey;
    }

    /**
     * @return the signingAlgorithm
     */
    public CertSigningAlgorithm getSigningAlgorithm()
    {
        return signingAlgorithm;
    }

    /**
     * @return a PBI Store
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Every field is written, including defaulted ones, so restore reads back an equal object.
        storeBuilder.setStore(Stores.CERTIFICATE_INFO.getAddress(), certificateInfo.store());
        storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
        // The algorithm is stored as a plain value, not a sub-store; restore parses it back with
        // CertSigningAlgorithm.fromString.
        storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm);

        return storeBuilder.build();
    }

    /**
     * @return new {@link Builder} from this {@link CreateCertificateRequestData} instance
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
        // The cached hash uses 0 as "not yet computed"; a real hash of 0 is simply recomputed on
        // each call, which costs time but stays correct.
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // Fields can be used without null checks because every builder path sets them
            // non-null: setters reject null and defaults fill the rest.
            result = prime * result + certificateInfo.hashCode();
            result = prime * result + privateKey.hashCode();
            result = prime * result + signingAlgorithm.hashCode();
            // The cache write is unsynchronized, but racing threads compute the same value, so any
            // thread sees either 0 or the final hash.
            hash = result;
        }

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

        if (!(obj instanceof CreateCertificateRequestData))
        {
            return false;
        }

        final CreateCertificateRequestData other = (CreateCertificateRequestData) obj;

        // This is a quick reject that applies only when both hashes are already cached; equal
        // objects always have equal hashes, so differing cached values prove inequality.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }

        if (!certificateInfo.equals(other.certificateInfo))
        {
            return false;
        }

        if (!privateKey.equals(other.privateKey))
        {
            return false;
        }

        if (!signingAlgorithm.equals(other.signingAlgorithm))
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
        // The text form comes from store(), so it includes the private key's store form.
        return store().toString();
    }

    /**
     * The immutable certificateInfo of the certificate.
     */
    private final CertCertificateExt certificateInfo;

    /**
     * The private key with which the certificate is created.
     */
    private final CryPkeyPrivate privateKey;

    /**
     * The algorithm to sign the certificate with.
     */
    private final CertSigningAlgorithm signingAlgorithm;

    /**
     * The hash code of this object. Lazy calculation. 0 means 'not yet calculated'.
     */
    private int hash;

    /**
     * The builder of immutable {@link CreateCertificateRequestData}.
     *
     */
    public static final class Builder
    {
        /**
         * Creates new {@link Builder}.
         *
         * @param privateKey The private key with which the certificate is created.
         * @return new {@link Builder}
         */
        public static Builder newInstance(final CryPkeyPrivate privateKey)
        {
            return new Builder(privateKey);
        }

        /**
         * Creates a {@link Builder}, which has the same properties as a given {@link CreateCertificateRequestData}
         * instance. Later change of the properties of the {@link CreateCertificateRequestData} instance does not affect
         * the {@link Builder}.
         *
         * @param source The {@link CreateCertificateRequestData} instance to set the properties of the
         * {@link Builder}.
         * @return new {@link Builder}
         */
        public static Builder copyOf(final CreateCertificateRequestData source)
        {
            return new Builder(source);
        }

        /**
         * Restores {@link Builder} from a PBI {@link Store}.
         *
         * @param store the {@link Store}
         * @return the {@link CreateCertificateRequestData.Builder}
         * @throws PbRestorationException if restoration fails
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            // The private key is the only required entry; certificate info and signing algorithm
            // fall back to builder defaults when they are absent.
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());

            if (!privateKeyStore.isPresent())
            {
                // The key is restored first because a builder cannot exist without one.
                throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());
            }

            final Builder builder = newInstance(CryPkeyPrivate.restore(privateKeyStore.get()));
            final PbOptional<PbStore> certificateInfoStore = store.getStore(Stores.CERTIFICATE_INFO.getAddress());

            if (certificateInfoStore.isPresent())
            {
                builder.setCertificateInfo(CertCertificateExt.restore(certificateInfoStore.get()));
            }

            // An absent or unrecognised algorithm string leaves the RSA_SHA256 default in place.
            final PbOptional<CertSigningAlgorithm> signingAlgorithm =
                CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));

            if (signingAlgorithm.isPresent())
            {
                builder.setSigningAlgorithm(signingAlgorithm.get());
            }

            return builder;
        }

        /**
         * @param privateKey the private key with which the certificate is created
         */
        private Builder(final CryPkeyPrivate privateKey)
        {
            // This goes through the setter so a null key is rejected here, just as it is on later
            // changes.
            setPrivateKey(privateKey);
        }

        /**
         * @param source source data
         * @see #copyOf(CreateCertificateRequestData)
         */
        private Builder(final CreateCertificateRequestData source)
        {
            PbArguments.checkNotNull(source, "source");
            // This copies references only; the fields of an immutable source are never reassigned.
            certificateInfo = source.certificateInfo;
            privateKey = source.privateKey;
            signingAlgorithm = source.signingAlgorithm;
        }

        /**
         * @return the certificateInfo
         */
        public CertCertificateExt getCertificateInfo()
        {
            return certificateInfo;
        }

        /**
         * @param certificateInfo the certificateInfo of the certificate
         * @return the Builder
         */
        public Builder setCertificateInfo(final CertCertificateExt certificateInfo)
        {
            PbArguments.checkNotNull(certificateInfo, "certificateInfo");
            this.certificateInfo = certificateInfo;
            return this;
        }

        /**
         * @return the privateKey
         */
        public CryPkeyPrivate getPrivateKey()
        {
            return privateKey;
        }

        /**
         * @param privateKey the privateKey to set
         * @return the Builder
         */
        public Builder setPrivateKey(final CryPkeyPrivate privateKey)
        {
            PbArguments.checkNotNull(privateKey, "privateKey");
            this.privateKey = privateKey;
            return this;
        }

        /**
         * @return the signingAlgorithm
         */
        public CertSigningAlgorithm getSigningAlgorithm()
        {
            return signingAlgorithm;
        }

        /**
         * @param signingAlgorithm the signingAlgorithm Default: {@code RSA_SHA256}
         * @return the Builder
         */
        public Builder setSigningAlgorithm(final CertSigningAlgorithm signingAlgorithm)
        {
            PbArguments.checkNotNull(signingAlgorithm, "signingAlgorithm");
            this.signingAlgorithm = signingAlgorithm;
            return this;
        }

        /**
         * Builds the immutable {@link CreateCertificateRequestData}.
         *
         * @return the {@link CreateCertificateRequestData}
         */
        public CreateCertificateRequestData build()
        {
            return new CreateCertificateRequestData(this);
        }

        /**
         * @return a PBI Store describing the object which would be returned by {@link #build()}
         */
        public PbStore store()
        {
            // store(), hashCode(), equals() and toString() all build a fresh instance each call,
            // so they reflect the builder's current state but cache nothing.
            return build().store();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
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

            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal objects, not when they are the
            // same builder.
            return build().equals(other.build());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return build().toString();
        }

        /**
         * The immutable certificateInfo of the certificate.
         */
        private CertCertificateExt certificateInfo = CertCertificateExt.getDefaultInstance();

        /**
         * The private key with which the certificate is created.
         */
        private CryPkeyPrivate privateKey;

        /**
         * The algorithm to sign the certificate with.
         */
        private CertSigningAlgorithm signingAlgorithm = CertSigningAlgorithm.RSA_SHA256;
    }

    /**
     * PBI {@link Store} values.
     */
    private enum Values implements PbStoreField
    {
        /**
         * {@link #getSigningAlgorithm()}
         */
        SIGNING_ALGORITHM("signingAlgorithm");

        /**
         * @param address the store address
         */
        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant and shared by store() and restore(), which
            // keeps the two in step.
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
         * The address of this value.
         */
        private final PbStoreAddress address;
    }

    /**
     * PBI {@link Store} addresses.
     */
    private enum Stores implements PbStoreField
    {
        /**
         * {@link #getCertificateInfo()}
         */
        CERTIFICATE_INFO("certificateInfo"),

        /**
         * {@link #getPrivateKey()}
         */
        PRIVATE_KEY("privateKey");

        /**
         * @param address the store address
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // Renaming these address strings breaks restoring stores written with the old names.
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
