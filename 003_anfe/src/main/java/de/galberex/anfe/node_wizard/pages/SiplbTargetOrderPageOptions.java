package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import javax.annotation.Nonnull;

/**
 * Immutable options for the SIP load-balancing target order page, holding one target list that is
 * never null; instances are made only through Builder.
 */
public class SiplbTargetOrderPageOptions
{
    // This is a data holder class.
    // These objects, once created, MUST be considered as immutable!!!

    private static final SiplbTargetOrderPageOptions DEFAULT_INSTANCE;

    /**
     * The default instance is built from a fresh builder, so its target list is the empty instance
     * from SiplbTargetAndNameList.
     */
    static
    {
        SiplbTargetOrderPageOptions.Builder sb;
        sb = SiplbTargetOrderPageOptions.Builder.newInstance();
        DEFAULT_INSTANCE = new SiplbTargetOrderPageOptions(sb);
    }

    public static SiplbTargetOrderPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store keep their builder defaults, so an empty store yields options
     * equal to the default instance.
     */
    public static SiplbTargetOrderPageOptions restore(Store store)
    {
        return SiplbTargetOrderPageOptions.Builder.restore(store).build();
    }

    private final SiplbTargetAndNameList targetList;
    private int hash;

    private SiplbTargetOrderPageOptions(@Nonnull SiplbTargetOrderPageOptions.Builder builder)
    {
        Arguments.checkNotNull(builder, "builder");
        targetList = builder.targetList;
    }

    // getters for all member fields
    @Nonnull
    public SiplbTargetAndNameList getTargetList()
    {
        return targetList;
    }

    /**
     * Creates a store representing the content of this object.
     *
     * @return a new store (not null)
     */
    @Nonnull
    public Store store()
    {
        Store.Builder storeBuilder = Store.Builder.newInstance();

        // The target list is always written, even when empty, so restore always finds the key for
        // stores made here.
        storeBuilder.setStore(Stores.TARGET_LIST.getAddress(), targetList.store());

        return storeBuilder.build();
    }

    /**
     * Creates a new builder pre-filled with the content of this object.
     *
     * @return a new builder (not null)
     */
    @Nonnull
    public SiplbTargetOrderPageOptions.Builder newBuilder()
    {
        return SiplbTargetOrderPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is cached lazily; zero means "not yet computed", so a list whose real hash
        // gives zero is recomputed on every call. The race on the unsynchronized field is harmless
        // because every thread computes the same value.
        if (hash == 0)
        {
            final int prime = 31;
            int result = 1;

            // With one field the result is 31 + targetList.hashCode(); for example, a list hash of
            // 5 gives 36.
            result = (prime * result) + targetList.hashCode();

            hash = result;
        }
        return hash;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SiplbTargetOrderPageOptions))
        {
            return false;
        }
        SiplbTargetOrderPageOptions other = (SiplbTargetOrderPageOptions) obj;
        // This shortcut relies only on cached hashes, so it never reads a hash that has not been
        // computed; two computed, differing hashes prove inequality without comparing the lists.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }
        // compare all fields
        if (!targetList.equals(other.targetList))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    private enum Stores implements StoreField
    {
        // define all store field names (used as keys for configuration maps)
        TARGET_LIST("targetList");

        private final StoreAddress address;

        Stores(@Nonnull String address)
        {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        /**
         * Returns the store address for this store field.
         *
         * @return the store address (not null)
         */
        @Nonnull
        @Override
        public StoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Class Builder is a helper class for creating SiplbTargetOrderPageOptions objects.
     */
    public static final class Builder
    {
        /**
         * Create a new Builder instance to create SiplbTargetOrderPageOptions objects.
         *
         * @return the new builder (not null)
         * @see SiplbTargetOrderPageOptions
         */
        @Nonnull
        public static SiplbTargetOrderPageOptions.Builder newInstance()
        {
            return new SiplbTargetOrderPageOptions.Builder();
        }

        /**
         * Create a new Builder instance to create SiplbTargetOrderPageOptions objects initialized with the content of
         * the given SiplbTargetOrderPageOptions object.
         *
         * @param source used as template for initialization (not null)
         * @return the new builder (not null)
         * @see SiplbTargetOrderPageOptions
         */
        @Nonnull
        public static SiplbTargetOrderPageOptions.Builder copyOf(@Nonnull SiplbTargetOrderPageOptions source)
        {
            return new SiplbTargetOrderPageOptions.Builder(source);
        }

        /**
         * Create a new Builder instance from the given store.
         *
         * @param store used as template for initialization (not null)
         * @return the new builder (not null)
         */
        @Nonnull
        public static SiplbTargetOrderPageOptions.Builder restore(@Nonnull Store store)
        {
            Arguments.checkNotNull(store, "store");
            // start with a fresh builder with default values
            SiplbTargetOrderPageOptions.Builder builder = SiplbTargetOrderPageOptions.Builder.newInstance();
            // A store that lacks the target list key leaves the empty default in place instead of
            // failing.
            Optional<Store> targetListStore = store.getStore(SiplbTargetOrderPageOptions.Stores.TARGET_LIST.getAddress());
            if(targetListStore.isPresent())
            {
                builder.setTargetList(SiplbTargetAndNameList.restore(targetListStore.get()));
            }
            return builder;
        }

        /**
         * The default is the shared empty instance, so build() never sees a null list.
         */
        private SiplbTargetAndNameList targetList = SiplbTargetAndNameList.getEmptyInstance();

        /**
         * Creates a new SiplbTargetOrderPageOptions.Builder instance.
         *
         * @see SiplbTargetOrderPageOptions.Builder#newInstance().
         */
        private Builder()
        {
            // initialize all fields with their default values.
        }

        /**
         * Creates a new SiplbTargetOrderPageOptions.Builder instance pre-filled with the values
         * from the given source object.
         *
         * @param source initialization values for builder (not null)
         * @see SiplbTargetOrderPageOptions.Builder#copyOf(SiplbTargetOrderPageOptions).
         */
        private Builder(@Nonnull SiplbTargetOrderPageOptions source)
        {
            Arguments.checkNotNull(source, "source");

            // initialize all fields from the source object
            this.targetList = source.targetList;
        }

        // getter for all fields

        /**
         * Returns the targetList option.
         *
         * @return the target list to be used (not null)
         */
        @Nonnull
        public SiplbTargetAndNameList getTargetList()
        {
            return targetList;
        }

        // setter for all fields

        /**
         * Sets the target list to be used.
         *
         * @param targetList the target list to be used (not null)
         * @return this builder to allow for method chaining (not null)
         */
        @Nonnull
        public SiplbTargetOrderPageOptions.Builder setTargetList(@Nonnull SiplbTargetAndNameList targetList)
        {
            Arguments.checkNotNull(targetList, "targetList");

            this.targetList = targetList;

            return this;
        }

        /**
         * Creates a new SiplbTargetOrderPageOptions object based on the content of this builder.
         *
         * @return the new SiplbTargetOrderPageOptions object (not null)
         */
        @Nonnull
        public SiplbTargetOrderPageOptions build()
        {
            return new SiplbTargetOrderPageOptions(this);
        }

        /**
         * Returns a store containing the content of this builder.
         * This is a convenience method providing the same result as {@code build().store()}.
         *
         * @return the new store (not null)
         */
        @Nonnull
        public Store store()
        {
            return build().store();
        }

        /**
         * Builders hash and compare by the options they would build, so each call creates a new
         * options object and nothing is cached.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof SiplbTargetOrderPageOptions.Builder))
            {
                return false;
            }
            final SiplbTargetOrderPageOptions.Builder other = (SiplbTargetOrderPageOptions.Builder) obj;
            // delegates to SiplbTargetOrderPageOptions.equals()
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
