/*
 * Holds an immutable certificate entry: a required X.509 certificate, an optional private key and
 * a possibly empty list of extra certificates. It converts to and from MsTeamsSbaBasicRpcOptions
 * through extractFrom and integrateInto, and to and from a PbStore through store and restore.
 * store writes the private key only when asked to, and toString uses store(false), so the key
 * never appears in the string form. Restore fails when the certificate is missing or unreadable,
 * while an unreadable private key is simply dropped.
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

public final class MsTeamsSbaBasicConfigTrustStoreEntry
{

    /**
     * Throws PbRestorationException when the certificate store is missing or cannot be restored.
     */
    public static MsTeamsSbaBasicConfigTrustStoreEntry restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * Empty when the options carry no certificate; otherwise the entry takes the options' key and
     * extra certificates as they stand.
     */
    public static PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> extractFrom(final MsTeamsSbaBasicRpcOptions options)
    {
        final PbOptional<Builder> builder = Builder.extractFrom(options);

        if (builder.isPresent())
            return PbOptional.of(builder.get().build());

        return PbOptional.empty();
    }

    /**
     * Never null: setCertificate rejects null, and the copy constructor takes it from an existing
     * entry.
     */
    private final CryX509Certificate certificate;
    private final PbOptional<CryPkeyPrivate> privateKey;
    /**
     * Never null; an empty list, not an optional, is how this entry means no extra certificates.
     */
    private final CryX509CertificateList extraCertificates;

    private MsTeamsSbaBasicConfigTrustStoreEntry(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.certificate = builder.certificate;
        this.privateKey = builder.privateKey;
        this.extraCertificates = builder.extraCertificates;
    }

    public CryX509Certificate getCertificate()
    {
        return this.certificate;
    }

    public PbOptional<CryPkeyPrivate> getPrivateKey()
    {
        return this.privateKey;
    }

    public CryX509CertificateList getExtraCertificates()
    {
        return this.extraCertificates;
    }

    /**
     * The certificate is always written. The key is written only when it is present and
     * includePrivateData is true, and the extra list only when it is not empty. So restoring a
     * store(false) result gives an entry without a key.
     */
    public PbStore store(final boolean includePrivateData)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), this.certificate.store());

        if (this.privateKey.isPresent() && includePrivateData)
            storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());

        if (!this.extraCertificates.isEmpty())
            storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(), this.extraCertificates.store());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Passes the optional key and the list as they stand, including when they are empty, so the
     * options receive all three parts of this entry.
     */
    public MsTeamsSbaBasicRpcOptions.Builder integrateInto(final MsTeamsSbaBasicRpcOptions.Builder options)
    {
        return options //
                .setCertificate(this.certificate) //
                .setPrivateKey(this.privateKey) //
                .setExtraCertificates(this.extraCertificates);
    }

    /**
     * Cached hash; 0 means not yet computed, and it is recomputed on each call if the real value
     * is 0.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 0x1F;
            result = 0x1;
            result = prime * result + this.certificate.hashCode();
            result = prime * result + this.privateKey.hashCode();
            result = prime * result + this.extraCertificates.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof MsTeamsSbaBasicConfigTrustStoreEntry))
            return false;

        final MsTeamsSbaBasicConfigTrustStoreEntry other = (MsTeamsSbaBasicConfigTrustStoreEntry) obj;

        // If both hashes are cached and differ, the entries cannot be equal, so the field
        // comparison is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!this.certificate.equals(other.certificate))
            return false;

        if (!this.privateKey.equals(other.privateKey))
            return false;

        if (!this.extraCertificates.equals(other.extraCertificates))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Uses store(false) so the private key is left out of any log or debug output.
        return store(false).toString();
    }

    /**
     * Persisted keys of the nested stores; renaming one stops restore from finding data written
     * under the old key.
     */
    private static enum Stores implements PbStoreField
    {
        PRIVATE_KEY("privateKey"), //
        CERTIFICATE("certificate"), //
        EXTRA_CERTIFICATES("extraCertificates");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            {
                PbArguments.checkNotNull(address, "address");
            }

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    public static final class Builder
    {

        public static Builder newInstance(final CryX509Certificate certificate)
        {
            return new Builder(certificate);
        }

        public static Builder copyOf(final MsTeamsSbaBasicConfigTrustStoreEntry source)
        {
            return new Builder(source);
        }

        /**
         * Restores the certificate first, because a builder cannot be created without one.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            {
                PbArguments.checkNotNull(store, "store");
            }

            final CryX509Certificate certificate;

            {
                final PbOptional<PbStore> certificateStore = store.getStore(Stores.CERTIFICATE.getAddress());

                // A missing certificate is a missing-address failure. A certificate that is
                // present but unreadable is rethrown below as a restoration failure for that
                // address, with the cause kept.
                if (!certificateStore.isPresent())
                    throw PbRestorationException.newMissingAddressInstance(Stores.CERTIFICATE.getAddress());

                try
                {
                    certificate = CryX509Certificate.restore(certificateStore.get());
                }
                catch (final PbRestorationException e)
                {
                    throw PbRestorationException.newRestorationFailedInstance(Stores.CERTIFICATE.getAddress(), e);
                }
            }

            final Builder builder = newInstance(certificate);

            {
                final PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());

                if (privateKeyStore.isPresent())
                {
                    try
                    {
                        // An unreadable key is dropped rather than failing the whole entry, so the
                        // result has an empty key.
                        builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
                    }
                    catch (final PbRestorationException e)
                    {
                        // PrivateKey stays unset
                    }
                }
            }

            {
                final PbOptional<PbStore> extraCertificatesStore = store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());

                // When absent, the list keeps the empty instance set by the constructor.
                if (extraCertificatesStore.isPresent())
                    builder.setExtraCertificates(CryX509CertificateList.restore(extraCertificatesStore.get()));
            }

            return builder;
        }

        /**
         * Returns empty rather than throwing when the options have no certificate, since an entry
         * cannot exist without one.
         */
        public static PbOptional<Builder> extractFrom(final MsTeamsSbaBasicRpcOptions options)
        {
            {
                PbArguments.checkNotNull(options, "options");
            }

            if (!options.getCertificate().isPresent())
                return PbOptional.empty();

            return PbOptional.of(Builder //
                    .newInstance(options.getCertificate().get()) //
                    .setPrivateKey(options.getPrivateKey()) //
                    .setExtraCertificates(options.getExtraCertificates()));
        }

        private PbOptional<CryPkeyPrivate> privateKey;
        private CryX509Certificate certificate;
        private CryX509CertificateList extraCertificates;

        /**
         * Defaults are set first; the certificate then goes through setCertificate so a null
         * certificate is rejected there.
         */
        private Builder(final CryX509Certificate certificate)
        {
            this.privateKey = PbOptional.empty();
            this.extraCertificates = CryX509CertificateList.getEmptyInstance();

            setCertificate(certificate);
        }

        private Builder(final MsTeamsSbaBasicConfigTrustStoreEntry source)
        {
            PbArguments.checkNotNull(source, "source");

            this.privateKey = source.privateKey;
            this.certificate = source.certificate;
            this.extraCertificates = source.extraCertificates;
        }

        public PbOptional<CryPkeyPrivate> getPrivateKey()
        {
            return this.privateKey;
        }

        public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey)
        {
            PbArguments.checkNotNull(privateKey, "privateKey");

            this.privateKey = privateKey;
            return this;
        }

        public Builder setPrivateKey(final CryPkeyPrivate privateKey)
        {
            return setPrivateKey(PbOptional.of(privateKey));
        }

        public CryX509Certificate getCertificate()
        {
            return this.certificate;
        }

        public Builder setCertificate(final CryX509Certificate certificate)
        {
            PbArguments.checkNotNull(certificate, "certificate");

            this.certificate = certificate;
            return this;
        }

        public CryX509CertificateList getExtraCertificates()
        {
            return this.extraCertificates;
        }

        public Builder setExtraCertificates(final CryX509CertificateList extraCertificates)
        {
            PbArguments.checkNotNull(extraCertificates, "extraCertificates");

            this.extraCertificates = extraCertificates;
            return this;
        }

        public MsTeamsSbaBasicConfigTrustStoreEntry build()
        {
            return new MsTeamsSbaBasicConfigTrustStoreEntry(this);
        }

        public PbStore store(final boolean includePrivateData)
        {
            return build().store(includePrivateData);
        }

        /**
         * Delegates to a freshly built entry, so the value follows the builder's current fields
         * and changes as setters are called.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two builders are equal when they would build equal entries.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
