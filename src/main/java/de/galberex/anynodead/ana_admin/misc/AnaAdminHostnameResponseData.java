/*
 * Wraps an optional current-hostname string as a value object that round-trips through a PbStore
 * under the address "currentHostname". The nested Builder is the only way to create instances:
 * newInstance starts empty, copyOf copies an instance, and restore reads the address from a store.
 * store writes the hostname only when present, which is why an empty value restores to an empty
 * value. Builder equality, hashing and text all delegate to a freshly built instance.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminHostnameResponseData
{
    public static AnaAdminHostnameResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnaAdminHostnameResponseData restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Instances take the builder's field as it is at build time, and later setter calls on the
     * same builder do not reach them.
     */
    private AnaAdminHostnameResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.currentHostname = builder.currentHostname;
    }

    public PbOptional<String> getCurrentHostname()
    {
        return this.currentHostname;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Skipping an absent hostname keeps the store free of the address, and restore then leaves
        // the builder's empty default in place.
        if (this.currentHostname.isPresent())
        {
            storeBuilder.setValue(Values.CURRENT_HOSTNAME.getAddress(), this.currentHostname.get());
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
        // The hash is cached lazily, with 0 marking "not computed". It works out as 31 * 1 +
        // currentHostname.hashCode(), for example 31 + 4 = 35, and a computed 0 is simply
        // recomputed on each call.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;

            result = prime * result + this.currentHostname.hashCode();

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

        if (!(obj instanceof AnaAdminHostnameResponseData))
        {
            return false;
        }

        final AnaAdminHostnameResponseData other = (AnaAdminHostnameResponseData) obj;

        // Equal instances always share a hash, so two set caches that disagree settle inequality
        // early. Otherwise the hostname optionals are compared directly.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if (!this.currentHostname.equals(other.currentHostname))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The printed form is the store's, so an instance without a hostname prints as an empty
        // store.
        return this.store().toString();
    }

    private int                          hash;
    private final PbOptional<String> currentHostname;

    /**
     * This instance is built from an empty builder and carries no hostname.
     */
    private static final AnaAdminHostnameResponseData DEFAULT_INSTANCE = new AnaAdminHostnameResponseData(Builder.newInstance());

    private static enum Values implements PbStoreField
    {
        CURRENT_HOSTNAME("currentHostname");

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

        public static Builder copyOf(final AnaAdminHostnameResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The raw value is read without conversion, and only a present result overrides the
            // empty default.
            final PbOptional<String> currentHostname = store.getValue(Values.CURRENT_HOSTNAME.getAddress());

            if (currentHostname.isPresent())
            {
                builder.setCurrentHostname(currentHostname);
            }

            return builder;
        }

        private Builder()
        {
            this.currentHostname = PbOptional.empty();
        }

        /**
         * The copy takes the source's optional directly, so the builder starts out equal to the
         * source.
         */
        private Builder(final AnaAdminHostnameResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.currentHostname = source.currentHostname;
        }

        public PbOptional<String> getCurrentHostname()
        {
            return this.currentHostname;
        }

        public Builder setCurrentHostname(final PbOptional<String> currentHostname)
        {
            PbArguments.checkNotNull(currentHostname, "currentHostname");

            this.currentHostname = currentHostname;

            return this;
        }

        public Builder setCurrentHostname(final String currentHostname)
        {
            // Wraps the string in a present optional before delegating to the null-checked setter.
            return this.setCurrentHostname(PbOptional.of(currentHostname));
        }

        public AnaAdminHostnameResponseData build()
        {
            return new AnaAdminHostnameResponseData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // A new instance is built on every call, so the hash reflects the builder's current
            // field and is never cached.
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

            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

        private PbOptional<String> currentHostname;
    }
}
