/*
 * Holds an optional set of AnaAdminUserState flags as a value object that converts to and from a
 * PbStore under the single address "userState". Instances are made through the nested Builder.
 * newInstance starts with an empty field, copyOf starts from an existing instance, and restore
 * starts from a store. build then copies the builder's field into a new instance. Equality,
 * hashing and toString of the builder all work by building a value first, and the value's toString
 * goes through its store form.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminAdminStateResponseData
{
    public static AnaAdminAdminStateResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnaAdminAdminStateResponseData restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private AnaAdminAdminStateResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.userState = builder.userState;
    }

    public PbOptional<PbFlagSet<AnaAdminUserState>> getUserState()
    {
        return this.userState;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent flags are left out of the store rather than written as an empty value, so restore
        // finds no address and keeps the builder's empty default.
        if (this.userState.isPresent())
        {
            storeBuilder.setValue(Values.USER_STATE.getAddress(), this.userState.get());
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
        // hash caches the result, with 0 meaning not yet computed, so a result that happens to be
        // 0 is recomputed on every call. The value is 31 * 1 + userState.hashCode(); for example,
        // 31 + 7 = 38 when the optional hashes to 7.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;

            result = prime * result + this.userState.hashCode();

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

        if (!(obj instanceof AnaAdminAdminStateResponseData))
        {
            return false;
        }

        final AnaAdminAdminStateResponseData other = (AnaAdminAdminStateResponseData) obj;

        // When both cached hashes are set and differ, the instances cannot be equal, because equal
        // instances always yield the same hash. The field comparison is skipped in that case, and
        // while either hash is still 0 this check does nothing.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        if (!this.userState.equals(other.userState))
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
     * This field is not final because hashCode fills it lazily; the writes are plain, so
     * concurrent callers may each compute and store the same value.
     */
    private int                                       hash;
    private final PbOptional<PbFlagSet<AnaAdminUserState>> userState;

    private static final AnaAdminAdminStateResponseData DEFAULT_INSTANCE = new AnaAdminAdminStateResponseData(Builder.newInstance());

    /**
     * The address strings here are the keys that store writes and restore reads, so renaming one
     * stops older stores from restoring that field.
     */
    private static enum Values implements PbStoreField
    {
        USER_STATE("userState");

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

        public static Builder copyOf(final AnaAdminAdminStateResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbFlagSet<AnaAdminUserState>> userState = PbFlagSet.parseOptional(store.getValue(Values.USER_STATE.getAddress()), AnaAdminUserState.values(), AnaAdminUserState.class);

            // Only a present parse result replaces the builder's empty default.
            if (userState.isPresent())
            {
                builder.setUserState(userState);
            }

            return builder;
        }

        private Builder()
        {
            this.userState = PbOptional.empty();
        }

        private Builder(final AnaAdminAdminStateResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.userState = source.userState;
        }

        public PbOptional<PbFlagSet<AnaAdminUserState>> getUserState()
        {
            return this.userState;
        }

        public Builder setUserState(final PbOptional<PbFlagSet<AnaAdminUserState>> userState)
        {
            PbArguments.checkNotNull(userState, "userState");

            this.userState = userState;

            return this;
        }

        public Builder setUserState(final PbFlagSet<AnaAdminUserState> userState)
        {
            return this.setUserState(PbOptional.of(userState));
        }

        /**
         * Takes at least one flag, builds a PbFlagSet from them, and passes it through the
         * wrapping overload to the null-checked setter.
         */
        public Builder setUserState(final AnaAdminUserState firstUserState, final AnaAdminUserState... otherUserStates)
        {
            return this.setUserState(PbFlagSet.of(firstUserState, otherUserStates));
        }

        public AnaAdminAdminStateResponseData build()
        {
            return new AnaAdminAdminStateResponseData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Each call builds a fresh instance, so nothing is cached here and the result follows
            // every later change to the field. A builder used as a hash key must not be modified
            // afterwards.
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

        private PbOptional<PbFlagSet<AnaAdminUserState>> userState;
    }
}
