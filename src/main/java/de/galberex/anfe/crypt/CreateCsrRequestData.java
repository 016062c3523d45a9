package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;

/**
 * The data sent to create a certificate signing request.
 *
 */
public final class CreateCsrRequestData
{
    /**
     * Restores CreateCsrRequestData from a PBI {@link Store}.
     * @param store the {@link Store}
     * @return the {@link CreateCsrRequestData}
     * @throws PbRestorationException if restoration fails
     */
    public static CreateCsrRequestData restore(final PbStore store) throws PbRestorationException
    {
        // Entries missing from the store take the builder defaults; only the private key is
        // required.
        return Builder.restore(store).build();
    }

    /**
     * @param builder The {@link Builder}.
     */
    private CreateCsrRequestData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // Fields are copied once, so this instance stays fixed after later builder changes.
        csrInfo = builder.csrInfo;
        privateKey = builder.privateKey;
        signingAlgorithm = builder.signingAlgorithm;
    }

    /**
     * @return the csrInfo
     */
    public CertSigningRequestExt getCsrInfo()
    {
        return csrInfo;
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

        storeBuilder.setStore(Stores.CSR_INFO.getAddress(), csrInfo.store());
        storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
        // The signing algorithm is written as a plain value; restore parses it back with
        // CertSigningAlgorithm.fromString.
        storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm);

        return storeBuilder.build();
    }

    /**
     * @return new {@link Builder} from this {@link CreateCsrRequestData} instance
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
        // A cached 0 means "not computed"; a real hash of 0 is recomputed on every call.
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + csrInfo.hashCode();
            result = prime * result + privateKey.hashCode();
            result = prime * result + signingAlgorithm.hashCode();
            // This benign race is safe because every thread stores the same value.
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

        if (!(obj instanceof CreateCsrRequestData))
        {
            return false;
        }

        final CreateCsrRequestData other = (CreateCsrRequestData) obj;

        // The cached hashes reject unequal objects early, but only when both have been computed.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }

        if (!csrInfo.equals(other.csrInfo))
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
        // The text form leaves out the private key.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CSR_INFO.getAddress(), csrInfo.store());
        storeBuilder.setValue(Values.SIGNING_ALGORITHM.getAddress(), signingAlgorithm);
        return storeBuilder.build().toString();
    }

    /**
     * The immutable csrInfo of the certificate signing request.
     */
    private final CertSigningRequestExt csrInfo;

    /**
     * The private key with which the certificate signing request is created.
     */
    private final CryPkeyPrivate privateKey;

    /**
     * The algorithm to sign the certificate signing request with.
     */
    private final CertSigningAlgorithm signingAlgorithm;

    /**
     * The hash code of this object. Lazy calculation. 0 means 'not yet calculated'.
     */
    private int hash;

    /**
     * The builder of immutable {@link CreateCsrRequestData}.
     *
     */
    public static final class Builder
    {
        /**
         * Creates new {@link Builder}.
         *
         * @param privateKey The private key with which the certificate signing request is created.
         * @return new {@link Builder}
         */
        public static Builder newInstance(final CryPkeyPrivate privateKey)
        {
            return new Builder(privateKey);
        }

        /**
         * Creates a {@link Builder}, which has the same properties as a given {@link CreateCsrRequestData} instance.
         * Later change of the properties of the {@link CreateCsrRequestData} instance does not affect the
         * {@link Builder}.
         *
         * @param source The {@link CreateCsrRequestData} instance to set the properties of the {@link Builder}.
         * @return new {@link Builder}
         */
        public static Builder copyOf(final CreateCsrRequestData source)
        {
            return new Builder(source);
        }

        /**
         * Restores {@link Builder} from a PBI {@link Store}.
         *
         * @param store the {@link Store}
         * @return the {@link CreateCsrRequestData.Builder}
         * @throws PbRestorationException if restoration fails
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // The private key must be present; csrInfo and the algorithm are optional and fall
            // back to defaults.
            final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());

            if (!privateKeyStore.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());
            }

            final Builder builder = newInstance(CryPkeyPrivate.restore(privateKeyStore.get()));
            final PbOptional<PbStore> csrInfoStore = store.getStore(Stores.CSR_INFO.getAddress());

            if (csrInfoStore.isPresent())
            {
                builder.setCsrInfo(CertSigningRequestExt.restore(csrInfoStore.get()));
            }

            // An unknown or absent algorithm string keeps the RSA_SHA256 default.
            final PbOptional<CertSigningAlgorithm> signingAlgorithm =
                CertSigningAlgorithm.fromString(store.getValue(Values.SIGNING_ALGORITHM.getAddress()));

            if (signingAlgorithm.isPresent())
            {
                builder.setSigningAlgorithm(signingAlgorithm.get());
            }

            return builder;
        }

        /**
         * @param privateKey the private key with which the certificate signing request is created
         */
        private Builder(final CryPkeyPrivate privateKey)
        {
            // The null check lives in the setter, so construction and later changes enforce the
            // same rule.
            setPrivateKey(privateKey);
        }

        /**
         * @param source source data
         * @see #copyOf(CreateCsrRequestData)
         */
        private Builder(final CreateCsrRequestData source)
        {
            PbArguments.checkNotNull(source, "source");
            csrInfo = source.csrInfo;
            privateKey = source.privateKey;
            signingAlgorithm = source.signingAlgorithm;
        }

        /**
         * @return the csrInfo
         */
        public CertSigningRequestExt getCsrInfo()
        {
            return csrInfo;
        }

        /**
         * @param csrInfo the csrInfo of the certificate signing request
         * @return the Builder
         */
        public Builder setCsrInfo(final CertSigningRequestExt csrInfo)
        {
            PbArguments.checkNotNull(csrInfo, "csrInfo");
            this.csrInfo = csrInfo;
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
         * Builds the immutable {@link CreateCsrRequestData}.
         *
         * @return the {@link CreateCsrRequestData}
         */
        public CreateCsrRequestData build()
        {
            return new CreateCsrRequestData(this);
        }

        /**
         * @return a PBI Store describing the object which would be returned by {@link #build()}
         */
        public PbStore store()
        {
            // Each call builds a new instance, so the result always matches the current builder
            // state.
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
            // Builders compare by the objects they would build.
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
         * The immutable csrInfo of the certificate signing request.
         */
        private CertSigningRequestExt csrInfo = CertSigningRequestExt.getDefaultInstance();

        /**
         * The private key with which the certificate signing request is created.
         */
        private CryPkeyPrivate privateKey;

        /**
         * The algorithm to sign the certificate signing request with.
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
         * {@link #getCsrInfo()}
         */
        CSR_INFO("csrInfo"),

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
            // These address strings are the persisted keys, so changing one breaks restoring
            // existing stores.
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
