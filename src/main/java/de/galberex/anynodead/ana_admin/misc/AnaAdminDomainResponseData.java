/*
 * Wraps an optional current-domain string as a value object stored under the PbStore address
 * "currentDomain". Instances are created only through the nested Builder, which starts empty, from
 * an existing instance, or from a store, and build copies its field into a new instance. store and
 * restore are inverses for this one field: an absent domain writes nothing, and a store without
 * the address restores to an empty field. The builder's equals, hashCode and toString each build a
 * value and delegate to it.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminDomainResponseData
{
    public static AnaAdminDomainResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnaAdminDomainResponseData restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * The builder's field reference is copied once, so reassigning it on the builder later leaves
     * already built instances unchanged.
     */
    private AnaAdminDomainResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.currentDomain = builder.currentDomain;
    }

    public PbOptional<String> getCurrentDomain()
    {
        return this.currentDomain;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The address is written only for a present domain; an empty value produces an empty
        // store.
        if (this.currentDomain.isPresent())
        {
            storeBuilder.setValue(Values.CURRENT_DOMAIN.getAddress(), this.currentDomain.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed on first use and cached in hash, where 0 means "not yet". The
        // formula is 31 * 1 + currentDomain.hashCode(); for example, an optional hashing to 100
        // gives 131.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;

            result = prime * result + this.currentDomain.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnaAdminDomainResponseData))
        {
            return false;
        }

        final AnaAdminDomainResponseData other = (AnaAdminDomainResponseData) obj;

        // Differing cached hashes on both sides prove the instances unequal without comparing the
        // domain. When either cache is still 0, the comparison below decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if (!this.currentDomain.equals(other.currentDomain))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    /**
     * This field is mutable only so hashCode can cache into it, and it takes part in no equality
     * decision beyond the shortcut in equals.
     */
    private int                          hash;
    private final PbOptional<String> currentDomain;

    /**
     * This shared instance is built from an empty builder, so it has no domain and equals every
     * other instance whose domain is absent.
     */
    private static final AnaAdminDomainResponseData DEFAULT_INSTANCE = new AnaAdminDomainResponseData(Builder.newInstance());

    private static enum Values implements PbStoreField
    {
        CURRENT_DOMAIN("currentDomain");

        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnaAdminDomainResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The stored value is taken as a string optional as is, with no parsing step.
            final PbOptional<String> currentDomain = store.getValue(Values.CURRENT_DOMAIN.getAddress());

            if (currentDomain.isPresent())
            {
                builder.setCurrentDomain(currentDomain);
            }

            return builder;
        }

        private Builder()
        {
            this.currentDomain = PbOptional.empty();
        }

        private Builder(final AnaAdminDomainResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.currentDomain = source.currentDomain;
        }

        public PbOptional<String> getCurrentDomain()
        {
            return this.currentDomain;
        }

        public Builder setCurrentDomain(final PbOptional<String> currentDomain)
        {
            PbArguments.checkNotNull(currentDomain, "currentDomain");

            this.currentDomain = currentDomain;

            return this;
        }

        public Builder setCurrentDomain(final String currentDomain)
        {
            // Wraps the plain string in a present optional and goes through the null-checked
            // setter above.
            return this.setCurrentDomain(PbOptional.of(currentDomain));
        }

        public AnaAdminDomainResponseData build()
        {
            return new AnaAdminDomainResponseData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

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

            // Two builders compare equal when the values they would build are equal, so the result
            // changes as either builder is modified.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

        private PbOptional<String> currentDomain;
    }
}
