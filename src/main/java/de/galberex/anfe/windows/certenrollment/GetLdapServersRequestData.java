package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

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
public final class GetLdapServersRequestData
{
    // <editor-fold defaultstate="expanded" desc="Factory">

    private static final GetLdapServersRequestData DEFAULT_INSTANCE =
            new GetLdapServersRequestData(Builder.newInstance());

    /**Returns an object that has all values set to it's default values.
     *
     * @return the default value object
     */
    public static GetLdapServersRequestData getDefaultInstance()
    {
        // This single shared instance is safe to share because objects of this class cannot
        // change.
        return DEFAULT_INSTANCE;
    }

    /**Restores data from the specified store.
     * <p>
     * Calling this method is equivalent to:
     * {@code GetLdapServersRequestData.Builder.restore(store).build()}.
     *
     * @param store the store to restore from
     * @return the restored result
     * @throws NullPointerException if some argument is {@code null}
     */
    public static GetLdapServersRequestData restore(final PbStore store)
    {
        // This never fails. A missing or unreadable domain leaves the empty domain in place.
        return Builder.restore(store).build();
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Enums">

    private enum Values implements PbStoreField
    {
        DOMAIN("domain");

        private final PbStoreAddress address;

        Values(final String address)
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

    private final IdnaDomainName domain;

    /*[hash:calculated]*/
    private int hash;

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Construction">

    private GetLdapServersRequestData(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.domain = builder.domain;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Getters">

    public IdnaDomainName getDomain()
    {
        return this.domain;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="PbStorable">

    public PbStore store(final boolean includePrivateData)
    {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // The includePrivateData flag is ignored because this request holds no private values.
        builder.setValue(Values.DOMAIN.getAddress(), this.domain);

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
        // Zero means "not yet computed". A real hash of zero is simply worked out again on the
        // next call.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.domain.hashCode();

            //Set calculated hash:
            this.hash = result;
        }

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
        else if (!(obj instanceof GetLdapServersRequestData))
        {
            return false;
        }
        final GetLdapServersRequestData other = (GetLdapServersRequestData) obj;
        // Two cached hashes that differ prove inequality at once. If either hash is still zero,
        // the domains are compared directly.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (!this.domain.equals(other.domain))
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
        return store(false).toString();
    }

    // </editor-fold>

    /**Supports an incremental creation of a
     * <code>GetLdapServersRequestData</code> value.
     */
    public static final class Builder
    {
        // <editor-fold defaultstate="expanded" desc="Factory">

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final GetLdapServersRequestData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // An absent or unreadable value keeps the empty domain, so restoring never throws over
            // the domain.
            final PbOptional<IdnaDomainName> domain =
                    IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
            if (domain.isPresent())
            {
                builder.setDomain(domain.get());
            }

            return builder;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Attributes">

        private IdnaDomainName domain = IdnaDomainName.getEmptyInstance();

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Construction">

        private Builder()
        {
            super();
        }

        private Builder(final GetLdapServersRequestData source)
        {
            super();
            PbArguments.checkNotNull(source, "source");

            this.domain = source.domain;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Getters">

        public IdnaDomainName getDomain()
        {
            return this.domain;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Setters">

        public Builder setDomain(final IdnaDomainName domain)
        {
            PbArguments.checkNotNull(domain, "domain");

            this.domain = domain;
            return this;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Exports">

        public GetLdapServersRequestData build()
        {
            return new GetLdapServersRequestData(this);
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Storable">

        public PbStore store(final boolean includePrivateData)
        {
            return this.build().store(includePrivateData);
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="hashCode">

        @Override
        public int hashCode()
        {
            // This builds an object on every call, so the hash changes whenever the builder
            // changes.
            return this.build().hashCode();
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
        public String toString()
        {
            return this.build().toString();
        }

        // </editor-fold>
    }
}
