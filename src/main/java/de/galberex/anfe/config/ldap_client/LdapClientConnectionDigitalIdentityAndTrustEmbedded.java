/*
 * Concrete EMBEDDED-mode variant of the trust settings, adding no fields to the base class. Its
 * builder creates, copies or restores values, and store, hashCode and equals run through the base
 * class's storeImpl, hashCodeImpl and equalsImpl. hashCode is computed lazily and cached, and
 * equals uses the cached hashes to reject unequal values early.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class LdapClientConnectionDigitalIdentityAndTrustEmbedded
    extends LdapClientConnectionDigitalIdentityAndTrust
{
    /**
     * Built from a fresh builder, so it has no stack name, empty lists and default policy flags.
     */
    private static final LdapClientConnectionDigitalIdentityAndTrustEmbedded DEFAULT_INSTANCE = new LdapClientConnectionDigitalIdentityAndTrustEmbedded(Builder.newInstance());

    public static LdapClientConnectionDigitalIdentityAndTrustEmbedded getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Accepts a value of any mode; the result is always EMBEDDED and keeps only the fields
     * declared in the base class.
     */
    public static LdapClientConnectionDigitalIdentityAndTrustEmbedded copyOf(final LdapClientConnectionDigitalIdentityAndTrust source)
    {
        return Builder.copyOf(source).build();
    }

    public static LdapClientConnectionDigitalIdentityAndTrustEmbedded restore(final PbStore store, final PbRestoreOptions options)
        throws PbRestorationException
    {
        return Builder.restore(store, options).build();
    }

    /**
     * Cached hash; zero means not yet computed, so a value whose real hash is zero recomputes it
     * on every call.
     */
    private int hash;

    private LdapClientConnectionDigitalIdentityAndTrustEmbedded(final Builder builder)
    {
        super(builder);
    }

    @Override
    public LdapClientConnectionDigitalIdentityAndTrustMode getMode()
    {
        return LdapClientConnectionDigitalIdentityAndTrustMode.EMBEDDED;
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options)
    {
        super.storeImpl(storeBuilder, options);
    }

    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Example: the first call finds 0, computes hashCodeImpl(31, 1) and stores it; later calls
        // return the stored number.
        int result = this.hash;

        if(result == 0)
        {
            final int prime = 31;

            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }

        return result;
    }

    @Override
    protected int hashCodeImpl(final int prime, int result)
    {
        result = super.hashCodeImpl(prime, result);

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if((obj instanceof LdapClientConnectionDigitalIdentityAndTrustEmbedded) == false)
        {
            return false;
        }
        final LdapClientConnectionDigitalIdentityAndTrustEmbedded other = (LdapClientConnectionDigitalIdentityAndTrustEmbedded)obj;
        // Rejects early only when both hashes are already cached and differ; otherwise it falls
        // through to the full field comparison.
        if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if(equalsImpl(other) == false)
        {
            return false;
        }

        return true;
    }

    protected boolean equalsImpl(final LdapClientConnectionDigitalIdentityAndTrustEmbedded other)
    {
        if(super.equalsImpl(other) == false)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the value through a store made with the to-string options, so the text follows
        // the store's layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
        extends LdapClientConnectionDigitalIdentityAndTrust.Builder
        implements Storable
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final LdapClientConnectionDigitalIdentityAndTrustEmbedded source)
        {
            return new Builder(source);
        }

        /**
         * Dispatches on the runtime type; both branches end in the base copy constructor, which
         * takes the shared fields.
         */
        public static Builder copyOf(final LdapClientConnectionDigitalIdentityAndTrust source)
        {
            if(source instanceof LdapClientConnectionDigitalIdentityAndTrustEmbedded)
            {
                return copyOf((LdapClientConnectionDigitalIdentityAndTrustEmbedded)source);
            }
            else
            {
                return new Builder(source);
            }
        }

        /**
         * Starts from a fresh builder, so entries missing from the store keep the defaults; unlike
         * the base Builder.restore, it does not read or check the stored mode.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException
        {
            PbArguments.checkNotNull(store, Name.STORE);

            final Builder builder = newInstance();
            restoreImpl(builder, store, options);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException
        {
            LdapClientConnectionDigitalIdentityAndTrust.Builder.restoreImpl(builder, store, options);
        }

        private Builder()
        {
        }

        private Builder(final LdapClientConnectionDigitalIdentityAndTrustEmbedded source)
        {
            super(source);
        }

        private Builder(final LdapClientConnectionDigitalIdentityAndTrust source)
        {
            super(source);
        }

        @Override
        public LdapClientConnectionDigitalIdentityAndTrustMode getMode()
        {
            return LdapClientConnectionDigitalIdentityAndTrustMode.EMBEDDED;
        }

        @Override
        public LdapClientConnectionDigitalIdentityAndTrustEmbedded build()
        {
            return new LdapClientConnectionDigitalIdentityAndTrustEmbedded(this);
        }
    }

    private static final class Name
    {
        public static final String STORE = "store";

        private Name()
        {
        }
    }
}
