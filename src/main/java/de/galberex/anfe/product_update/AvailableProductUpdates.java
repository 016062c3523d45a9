/*
 * Immutable value for the case where product updates are available: it holds the update-check
 * result and an optional unsigned free-space figure. Instances come only from the nested Builder,
 * whose build() calls the private constructor; newBuilder() and Builder.copyOf start a builder
 * from an existing value. store() writes the inherited fields tagged AVAILABLE, a nested
 * productUpdates store and, when present, a freeSpace long, and Builder.restore reads the same
 * addresses back. Of the as* methods, only asAvailableUpdates returns a non-empty result.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.community.CheckProductUpdatesResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AvailableProductUpdates extends UpdatesInformation
{
    /**
     * Built from a fresh builder, so it holds the default check result and an empty free space.
     */
    private static final AvailableProductUpdates DEFAULT_INSTANCE = new AvailableProductUpdates(Builder.newInstance());

    private final CheckProductUpdatesResult productUpdates;

    /**
     * Empty when no free-space figure is known; store() then writes no freeSpace entry.
     */
    private final PbOptional<PbLongUnsigned> freeSpace;

    public static AvailableProductUpdates getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reverses store(): any entry missing from the store leaves the builder default in place.
     */
    public static AvailableProductUpdates restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private AvailableProductUpdates(Builder builder)
    {
        super(builder);

        this.productUpdates = builder.productUpdates;
        this.freeSpace = builder.freeSpace;
    }

    public CheckProductUpdatesResult getProductUpdates()
    {
        return productUpdates;
    }

    public PbOptional<PbLongUnsigned> getFreeSpace()
    {
        return freeSpace;
    }

    //region UpdatesInformation
    @Override
    public PbOptional<AvailableProductUpdates> asAvailableUpdates()
    {
        // Type dispatch over UpdatesInformation: this class answers only the available-updates
        // case, and every other as* method below returns empty.
        return PbOptional.of(this);
    }

    @Override
    public PbOptional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled()
    {
        return PbOptional.empty();
    }

    @Override
    public PbOptional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection()
    {
        return PbOptional.empty();
    }

    @Override
    public PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed()
    {
        return PbOptional.empty();
    }

    @Override
    public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid()
    {
        return PbOptional.empty();
    }

    @Override
    public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed()
    {
        return PbOptional.empty();
    }

    @Override
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // storeBase writes the inherited fields into the same builder and is given the AVAILABLE
        // type before the subclass entries are added.
        super.storeBase(storeBuilder, UpdatesInformationType.AVAILABLE);

        storeBuilder.setStore(Stores.PRODUCT_UPDATES.getAddress(), productUpdates.store());

        // An empty free space is encoded by leaving the address out, not by writing a placeholder
        // value.
        if (freeSpace.isPresent())
        {
            storeBuilder.setValueLong(Values.FREE_SPACE.getAddress(), freeSpace.get().longValue());
        }

        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is cached in the inherited hash field, with 0 meaning not yet computed, so a
        // value whose hash really is 0 is recomputed on every call.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;

            // The base contribution is folded in first, and the two subclass fields then extend it
            // in a fixed order.
            result = prime * result + super.hashCodeBase(prime, result);

            result = prime * result + this.productUpdates.hashCode();

            result = prime * result + this.freeSpace.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // The class is final, so this matches only AvailableProductUpdates itself; a null argument
        // also fails here.
        if (!(obj instanceof AvailableProductUpdates))
        {
            return false;
        }

        AvailableProductUpdates other = (AvailableProductUpdates) obj;

        // Inherited fields are compared before the two fields of this class.
        if (!super.equalsBase(other))
        {
            return false;
        }

        if (!this.productUpdates.equals(other.productUpdates))
        {
            return false;
        }

        if (!this.freeSpace.equals(other.freeSpace))
        {
            return false;
        }

        return true;
    }
    //endregion

    public final static class Builder extends UpdatesInformation.Builder
    {
        //region Static Helpers
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AvailableProductUpdates availableProductUpdates)
        {
            return new Builder(availableProductUpdates);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // restoreBase fills the inherited fields of this builder before the subclass fields
            // are read.
            UpdatesInformation.Builder.restoreBase(builder, store);

            final PbOptional<PbStore> productUpdatesStore = store.getStore(Stores.PRODUCT_UPDATES.getAddress());
            // A missing nested store keeps the default check result set by the constructor.
            if (productUpdatesStore.isPresent())
            {
                builder.setProductUpdates(CheckProductUpdatesResult.restore(productUpdatesStore.get()));
            }

            // The raw long is turned into an optional unsigned value, and only a present result
            // replaces the builder's empty default.
            final PbOptional<PbLongUnsigned> freeSpace = PbLongUnsigned.fromLong(store.getValueLong(Values.FREE_SPACE.getAddress()));
            if (freeSpace.isPresent())
            {
                builder.setFreeSpace(freeSpace);
            }

            return builder;
        }
        //endregion

        private CheckProductUpdatesResult productUpdates;

        private PbOptional<PbLongUnsigned> freeSpace;

        /**
         * These defaults are what DEFAULT_INSTANCE and any unset field end up with.
         */
        private Builder()
        {
            this.productUpdates = CheckProductUpdatesResult.getDefaultInstance();

            this.freeSpace = PbOptional.empty();
        }

        private Builder(AvailableProductUpdates availableProductUpdates)
        {
            super(availableProductUpdates);

            // The fields are taken over by reference; the setters replace them rather than change
            // them, so the source value is left as it was.
            this.productUpdates = availableProductUpdates.productUpdates;

            this.freeSpace = availableProductUpdates.freeSpace;
        }

        public CheckProductUpdatesResult getProductUpdates()
        {
            return productUpdates;
        }

        public AvailableProductUpdates.Builder setProductUpdates(CheckProductUpdatesResult productUpdates)
        {
            // Rejecting null keeps store(), hashCode and equals, which all call methods on this
            // field, from failing.
            PbArguments.checkNotNull(productUpdates, "productUpdates");

            this.productUpdates = productUpdates;

            return this;
        }

        public PbOptional<PbLongUnsigned> getFreeSpace()
        {
            return freeSpace;
        }

        public AvailableProductUpdates.Builder setFreeSpace(PbOptional<PbLongUnsigned> freeSpace)
        {
            // Only the optional itself must be non-null; an empty optional is accepted and clears
            // the free space.
            PbArguments.checkNotNull(freeSpace, "freeSpace");

            this.freeSpace = freeSpace;

            return this;
        }

        /**
         * Convenience overload that wraps the value in a present optional.
         */
        public AvailableProductUpdates.Builder setFreeSpace(PbLongUnsigned freeSpace)
        {
            return setFreeSpace(PbOptional.of(freeSpace));
        }

        @Override
        public AvailableProductUpdates build()
        {
            return new AvailableProductUpdates(this);
        }
    }

    /**
     * The address strings are the keys in the stored form, so renaming one stops restore from
     * finding entries stored under the old name.
     */
    private static enum Stores implements PbStoreField
    {
        PRODUCT_UPDATES("productUpdates");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    private static enum Values implements PbStoreField
    {
        FREE_SPACE("freeSpace");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
