/*
 * Holds one required boolean success flag as an immutable value that round-trips through a PbStore
 * under the address "success". The static restore passes the store to Builder.restore, which reads
 * the flag or throws, and then builds the value; store writes the flag back, so storing and then
 * restoring gives an equal value. newBuilder copies the flag into a mutable Builder, where
 * setSuccess can change it before build makes a new value. The Builder's equality, hash and text
 * all come from a freshly built value.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value with a required success flag under "success". It has no default instance, and
 * restore throws when the flag is missing.
 */
public final class AnaAdminSetAdminStateResponseData
{
    /**
     * The presence check lives only in Builder.restore, so this method and the builder route fail
     * in the same way.
     */
    public static AnaAdminSetAdminStateResponseData restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    private AnaAdminSetAdminStateResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.success = builder.success;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The flag is written unconditionally, which keeps it restorable, since restore requires
        // the address to be present.
        storeBuilder.setValueBool(Values.SUCCESS.getAddress(), this.success);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The computed value is 31 + Booleans.hashCode(success), since result starts at 1 and is
        // multiplied by 31 once.
        int result = this.hash;

        // The hash is cached on first use, with zero as the "not computed" marker.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;

            result = prime * result + Booleans.hashCode(this.success);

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

        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(obj instanceof AnaAdminSetAdminStateResponseData))
        {
            return false;
        }

        final AnaAdminSetAdminStateResponseData other = (AnaAdminSetAdminStateResponseData) obj;

        // Cached hashes that differ prove inequality early. Otherwise the flag comparison decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if (this.success != other.success)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text is that of the stored form, so it shows the "success" address and its value
        // rather than the Java field names.
        return this.store().toString();
    }

    /**
     * Stays zero until hashCode runs. equals reads it only as a shortcut, and it is not part of
     * the value.
     */
    private int           hash;
    private final boolean success;

    /**
     * Maps the single field to its store address. The address is built once, when the enum
     * constant is initialised, and is shared by store and restore.
     */
    private static enum Values implements PbStoreField
    {
        SUCCESS("success");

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
        /**
         * A success value is required at creation, so every builder can build a complete value.
         */
        public static Builder newInstance(final boolean success)
        {
            return new Builder(success);
        }

        public static Builder copyOf(final AnaAdminSetAdminStateResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<Boolean> success = store.getValueBool(Values.SUCCESS.getAddress());

            // A store without "success" is rejected with PbRestorationException, and no false
            // default is assumed.
            if (!success.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.SUCCESS.getAddress());
            }

            // Going through newInstance means restored builders are set up by the same path as
            // builders that callers create.
            final Builder builder = newInstance(success.get());

            return builder;
        }

        private Builder(final boolean success)
        {
            this.setSuccess(success);
        }

        private Builder(final AnaAdminSetAdminStateResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            // Only the flag is copied. The source's cached hash is not carried over, because the
            // builder holds no hash.
            this.success = source.success;
        }

        public boolean isSuccess()
        {
            return this.success;
        }

        public Builder setSuccess(final boolean success)
        {
            this.success = success;

            return this;
        }

        public AnaAdminSetAdminStateResponseData build()
        {
            // Each call makes a new value. Later calls to setSuccess change the builder only, not
            // values already built.
            return new AnaAdminSetAdminStateResponseData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // The result follows the current flag, so it changes after setSuccess. A builder kept
            // in a hashed collection must not be changed while it is stored there.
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

            // Two builders are equal exactly when their current flags match.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

        private boolean success;
    }
}
