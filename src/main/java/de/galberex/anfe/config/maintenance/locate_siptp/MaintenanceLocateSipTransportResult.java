package de.galberex.anfe.config.maintenance.locate_siptp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;
import de.galberex.xzwo.siptp.SiptpAddressList;

/**
 * Data type to return by the {@code MaintenanceLocateSipTransport} instruction.
 */
public final class MaintenanceLocateSipTransportResult
{

    /**
     * Returns a default instance of this {@link MaintenanceLocateSipTransportResult} type.
     *
     * @return A default instance of this {@link MaintenanceLocateSipTransportResult} type.
     */
    public static MaintenanceLocateSipTransportResult getDefaultInstance()
    {
        // The shared default holds an empty address list, not null. It is immutable and can be
        // returned repeatedly.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a new instance of this {@link MaintenanceLocateSipTransportResult} type based on the given
     * {@link Store}.
     *
     * @param store The {@link Store} instance which contains the data from which to create the new
     *              {@link MaintenanceLocateSipTransportResult} instance.
     *
     * @return The new instance.
     */
    public static MaintenanceLocateSipTransportResult restore(final PbStore store)
    {
        // A store without an addresses entry restores to the empty address list.
        return Builder.restore(store).build();
    }

    /**
     * Returns a new instance of this {@link MaintenanceLocateSipTransportResult} type based on the given
     * {@link MaintLocateSiptpResult}.
     *
     * @param result The {@link MaintLocateSiptpResult} instance which contains the data from which to create the new
     *                {@link MaintenanceLocateSipTransportResult} instance.
     *
     * @return The new instance.
     */
    public static MaintenanceLocateSipTransportResult fromXzwo(final MaintLocateSiptpResult result)
    {
        return Builder.fromXzwo(result).build();
    }

    /**
     * Private constructor.
     *
     * @param builder The {@link Builder} instance to use to initialize the final fields of this class.
     */
    private MaintenanceLocateSipTransportResult(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        // The builder never holds null addresses, because it starts with the empty list and its
        // setter rejects null. So this field is always non-null.
        this.addresses = builder.addresses;
    }

    /**
     * Returns the list of SIP-TP addresses (register contacts).
     *
     * @return Adressen
     */
    public SiptpAddressList getAddresses()
    {
        return this.addresses;
    }

    /**
     * Stores this {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult} instance
     * as {@link Store}.
     *
     * @return The {@link Store} which represent this {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult} instance.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Unlike the options type, addresses are always written, even when the list is empty. A
        // restored result therefore always finds the entry.
        storeBuilder.setStore(Stores.ADDRESSES.getAddress(), this.addresses.store());
        
        return storeBuilder.build();
    }

    /**
     * Returns a {@link MaintLocateSiptpResult.Builder} containing the data of this {@link MaintenanceLocateSipTransportResult}.
     *
     * @return The {@link MaintLocateSiptpResult.Builder}.
     */
    public MaintLocateSiptpResult.Builder toXzwoBuilder()
    {
        final MaintLocateSiptpResult.Builder builder = MaintLocateSiptpResult.Builder.newInstance();

        // [Addresses]
        builder.setAddresses(this.addresses);

        return builder;
    }

    /**
     * Returns a {@link MaintLocateSiptpResult} containing the data of this {@link MaintenanceLocateSipTransportResult}.
     *
     * @return The {@link MaintLocateSiptpResult}.
     */
    public MaintLocateSiptpResult toXzwo()
    {
        return this.toXzwoBuilder().build();
    }

    /**
     * Returns a new {@link Builder} instance based on this {@link MaintenanceLocateSipTransportResult}.
     *
     * @return The new {@link Builder} instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // A hash of 0 means "not computed yet". The formula is 31 + addresses.hashCode(); if that
        // sum is 0, for example when the list hashes to -31, the hash is recomputed on every call.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + this.addresses.hashCode();

            this.hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result;

        if (this == obj)
        {
            result = true;
        }
        else if (!(obj instanceof de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult))
        {
            result = false;
        }
        else
        {
            result = false;

            final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult other =
                            (de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult) obj;

            // Cached hashes can reject a mismatch early, but only when both are already non-zero.
            // Otherwise the address lists are compared directly.
            if (this.hash == 0 || other.hash == 0 || this.hash == other.hash)
            {
                // The empty branch leaves result false. Only equal address lists set it to true.
                if (!this.addresses.equals(other.addresses)) {
                }
                else
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The text form is the stored form, which always contains the addresses entry.
        return this.store().toString();
    }

    /**
     * Builder class used to build new {@link MaintenanceLocateSipTransportResult} instances.
     */
    public static final class Builder
    {

        /**
         * Returns a new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link MaintenanceLocateSipTransportResult}.
         *
         * @param source The {@link MaintenanceLocateSipTransportResult} based on which to create the new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder copyOf(final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult source)
        {
            return new Builder(source);
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link Store}.
         *
         * @param store The {@link Store} from which to restore the new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder restore(final PbStore store)
        {
            // A null store is rejected. A store without the addresses entry leaves the empty
            // default list.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // [Addresses]
            final PbOptional<PbStore> addressesStore = store.getStore(Stores.ADDRESSES.getAddress());
            if (addressesStore.isPresent())
            {
                SiptpAddressList addresses =
                    SiptpAddressList.restore(addressesStore.get());
                builder.setAddresses(addresses);
            }

            return builder;
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link MaintLocateSiptpResult}.
         *
         * @param result The {@link MaintLocateSiptpResult} context from which to create the new {@link MaintenanceLocateSipTransportResult} instance.
         *
         * @return The new instance.
         */
        public static Builder fromXzwo(final MaintLocateSiptpResult result)
        {
            // A null result is rejected. Its address list is then set through the setter, so a
            // null list is rejected there too.
            PbArguments.checkNotNull(result, "result");

            final Builder builder = newInstance();

            // [Addresses]
            builder.setAddresses(result.getAddresses());

            return builder;
        }

        /**
         * List of addresses.
         */
        private SiptpAddressList addresses;


        /**
         * Private constructor.
         */
        private Builder()
        {
            // Starting from the empty list instead of null keeps store(), hashCode() and equals()
            // working on a builder whose setters were never called.
            addresses = SiptpAddressList.getEmptyInstance();
        }

        /**
         * Private constructor.
         *
         * @param source The {@link MaintenanceLocateSipTransportResult} instance to use to create this new {@link Builder} instance.
         */
        private Builder(final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult source)
        {
            PbArguments.checkNotNull(source, "source");

            // The list is shared with the source, not copied.
            this.addresses = source.addresses;
        }

        /**
         * Returns the list of SIP-TP addresses (register contacts).
         *
         * @return Adressen
         */
        public SiptpAddressList getAddresses()
        {
            return this.addresses;
        }

        /**
         * Sets the list of addresses of SIP-TP for this builder.
         *
         * @param addresses The list of addresses of SIP-TP.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setAddresses(final SiptpAddressList addresses)
        {
            // An empty result must use an empty list. Null is not accepted.
            PbArguments.checkNotNull(addresses, "addresses");

            this.addresses = addresses;

            return this;
        }

        /**
         * Builds and returns a new {@link MaintenanceLocateSipTransportResult} instance based on this builder.
         *
         * @return The new instance.
         */
        public de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult build()
        {
            // Each call creates a new instance. The builder can still be changed afterwards.
            return new de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult(this);
        }

        /**
         * Builds a {@link MaintenanceLocateSipTransportResult} instance based on this builder and returns the
         * {@link Store} which represent it.
         *
         * @return The {@link Store} which represent the new {@link MaintenanceLocateSipTransportResult} instance.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Returns a {@link MaintLocateSiptpResult.Builder} containing the data of this {@link MaintenanceLocateSipTransportResult}.
         *
         * @return The {@link MaintLocateSiptpResult.Builder}.
         */
        public MaintLocateSiptpResult.Builder toXzwoBuilder()
        {
            return this.build().toXzwoBuilder();
        }

        /**
         * Returns a {@link MaintLocateSiptpResult} containing the data of this {@link MaintenanceLocateSipTransportResult}.
         *
         * @return The {@link MaintLocateSiptpResult}.
         */
        public MaintLocateSiptpResult toXzwo()
        {
            return this.build().toXzwo();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // The instance is rebuilt on each call, so nothing is cached. The hash follows the
            // builder's current address list.
            return this.build().hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(final Object obj)
        {
            final boolean result;

            if (this == obj)
            {
                result = true;
            }
            else if (!(obj instanceof de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult.Builder))
            {
                result = false;
            }
            else
            {
                final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult.Builder other =
                                (de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult.Builder) obj;

                // Builders are equal when the results they would build are equal.
                result = this.build().equals(other.build());
            }

            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }

    }

    /**
     * This enumeration type is an implementation of the {@link StoreField} interface and represents the common value
     * store fields used by the {@link MaintenanceLocateSipTransportResult#store()} and {@link MaintenanceLocateSipTransportResult.Builder#store()} methods of the
     * {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult} and
     * {@link MaintenanceLocateSipTransportResult.Builder} types.
     */
    private static enum Stores implements PbStoreField
    {

        // Enumeration type constants.

        ADDRESSES ("addresses");

        /**
         * The {@link StoreAddress} representing the mapped field.
         */
        private final PbStoreAddress address;


        /**
         * Private constructor.
         *
         * @param address The {@code String} representing a relative {@link StoreAddress} used to access the field
         *                within a {@link Store} instance.
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The key is parsed into a store address once. Changing its text makes older stores
            // restore to an empty address list.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the {@link StoreAddress} representing this mapped field.
         *
         * @return The {@link StoreAddress} representing this mapped field.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

    }

    /**
     * The default static {@link MaintenanceLocateSipTransportResult} instance.
     */
    private static final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult DEFAULT_INSTANCE =
                    new de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportResult(Builder
                                    .newInstance());


    /**
     * List of addresses.
     */
    private final SiptpAddressList addresses;

    /**
     * A generated hash value of this type.
     */
    private int hash;

}
