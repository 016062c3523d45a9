package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import javax.annotation.Nonnull;

/**
 * Immutable options for the SIP load-balancing targets page; it keeps the same shape and store key
 * as the target order options, but the two types never compare equal.
 */
public class SiplbTargetsPageOptions
{
    // This is a data holder class.
    // These objects, once created, MUST be considered as immutable!!!

    private static final SiplbTargetsPageOptions DEFAULT_INSTANCE;

    static
    {
        SiplbTargetsPageOptions.Builder sb;
        sb = SiplbTargetsPageOptions.Builder.newInstance();
        DEFAULT_INSTANCE = new SiplbTargetsPageOptions(sb);
    }

    public static SiplbTargetsPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static SiplbTargetsPageOptions restore(Store store)
    {
        return SiplbTargetsPageOptions.Builder.restore(store).build();
    }

    private final SiplbTargetAndNameList targetList;
    private int hash;

    private SiplbTargetsPageOptions(@Nonnull SiplbTargetsPageOptions.Builder builder)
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

        // The target list is always stored, even when empty, so a round trip through restore gives
        // back an equal object.
        storeBuilder.setStore(Stores.TARGET_LIST.getAddress(), targetList.store());

        return storeBuilder.build();
    }

    /**
     * Creates a new builder pre-filled with the content of this object.
     *
     * @return a new builder (not null)
     */
    @Nonnull
    public SiplbTargetsPageOptions.Builder newBuilder()
    {
        return SiplbTargetsPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Zero marks the hash as not yet computed; a real hash of zero is recomputed each time,
        // which costs time but is still correct.
        if (hash == 0)
        {
            final int prime = 31;
            int result = 1;

            // Example: a list hash of 7 gives 31 * 1 + 7 = 38.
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
        if (!(obj instanceof SiplbTargetsPageOptions))
        {
            return false;
        }
        SiplbTargetsPageOptions other = (SiplbTargetsPageOptions) obj;
        // Inequality is decided early only when both hashes are already cached and differ;
        // otherwise the list comparison decides.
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
     * Class Builder is a helper class for creating SiplbTargetsPageOptions objects.
     */
    public static final class Builder
    {
        /**
         * Create a new Builder instance to create SiplbTargetsPageOptions objects.
         *
         * @return the new builder (not null)
         * @see SiplbTargetsPageOptions
         */
        @Nonnull
        public static SiplbTargetsPageOptions.Builder newInstance()
        {
            return new SiplbTargetsPageOptions.Builder();
        }

        /**
         * Create a new Builder instance to create SiplbTargetsPageOptions objects initialized with the content of the
         * given SiplbTargetsPageOptions object.
         *
         * @param source used as template for initialization (not null)
         * @return the new builder (not null)
         * @see SiplbTargetsPageOptions
         */
        @Nonnull
        public static SiplbTargetsPageOptions.Builder copyOf(@Nonnull SiplbTargetsPageOptions source)
        {
            return new SiplbTargetsPageOptions.Builder(source);
        }

        /**
         * Create a new Builder instance from the given store.
         *
         * @param store used as template for initialization (not null)
         * @return the new builder (not null)
         */
        @Nonnull
        public static SiplbTargetsPageOptions.Builder restore(@Nonnull Store store)
        {
            Arguments.checkNotNull(store, "store");
            // start with a fresh builder with default values
            SiplbTargetsPageOptions.Builder builder = SiplbTargetsPageOptions.Builder.newInstance();
            // A missing key keeps the empty default list; restore does not reject a store for
            // missing data.
            Optional<Store> targetListStore = store.getStore(SiplbTargetsPageOptions.Stores.TARGET_LIST.getAddress());
            if(targetListStore.isPresent())
            {
                builder.setTargetList(SiplbTargetAndNameList.restore(targetListStore.get()));
            }
            return builder;
        }

        private SiplbTargetAndNameList targetList = SiplbTargetAndNameList.getEmptyInstance();

        /**
         * Creates a new SiplbTargetsPageOptions.Builder instance.
         *
         * @see SiplbTargetsPageOptions.Builder#newInstance().
         */
        private Builder()
        {
            // initialize all fields with their default values.
        }

        /**
         * Creates a new SiplbTargetsPageOptions.Builder instance pre-filled with the values from the
         * given source object.
         *
         * @param source initialization values for builder (not null)
         * @see SiplbTargetsPageOptions.Builder#copyOf(SiplbTargetsPageOptions).
         */
        private Builder(@Nonnull SiplbTargetsPageOptions source)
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
        public SiplbTargetsPageOptions.Builder setTargetList(@Nonnull SiplbTargetAndNameList targetList)
        {
            Arguments.checkNotNull(targetList, "targetList");

            this.targetList = targetList;

            return this;
        }

        /**
         * Creates a new SiplbTargetsPageOptions object based on the content of this builder.
         *
         * @return the new SiplbTargetsPageOptions object (not null)
         */
        @Nonnull
        public SiplbTargetsPageOptions build()
        {
            return new SiplbTargetsPageOptions(this);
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
         * The builder hash matches the hash of the options it builds, so a builder and its built
         * object agree in value, but each call allocates a new object.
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
            if (!(obj instanceof SiplbTargetsPageOptions.Builder))
            {
                return false;
            }
            final SiplbTargetsPageOptions.Builder other = (SiplbTargetsPageOptions.Builder) obj;
            // delegates to SiplbTargetsPageOptions.equals()
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
