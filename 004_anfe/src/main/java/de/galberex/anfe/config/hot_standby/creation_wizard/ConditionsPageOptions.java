/*
 * Holds an immutable value for one wizard page that wraps a single ConditionsCreationOptions and
 * converts it to and from a PbStore. Instances come only from the nested Builder. The Builder
 * starts with every condition flag enabled through the shared full instance, can be filled from a
 * store or copied from an existing value, and build() copies its one field into a new instance.
 * store() writes the nested options as a sub-store under the key held by the Stores enum, and
 * Builder.restore reads that same key back, so the two must stay in step. The hash code is
 * computed lazily and cached, and equals uses it to reject mismatches early.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConditionsPageOptions
{
    /**
     * Built from a fresh builder, so the default value carries the full instance, with all six
     * creation flags true.
     */
    private static final ConditionsPageOptions DEFAULT_INSTANCE =
            new ConditionsPageOptions(ConditionsPageOptions.Builder.newInstance());

    public static ConditionsPageOptions getDefaultInstance()
    {
        return ConditionsPageOptions.DEFAULT_INSTANCE;
    }

    /**
     * If the store has no entry under the nested key, the builder's full-instance default is kept,
     * so restoring an empty store gives a value equal to the default instance.
     */
    public static ConditionsPageOptions restore(final PbStore store)
    {
        return ConditionsPageOptions.Builder.restore(store).build();
    }

    private final ConditionsCreationOptions conditionsCreationOptions;

    /**
     * Creates an instance from the given builder.
     *
     * @param builder The builder instance. The argument must not be {@code null}.
     */
    private ConditionsPageOptions(final Builder builder)
    {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // Never null: the setter rejects null, and both builder constructors fill the field from a
        // non-null source.
        this.conditionsCreationOptions = builder.conditionsCreationOptions;
    }

    /**
     * @return the conditionsCreationOptions
     */
    public ConditionsCreationOptions getConditionsCreationOptions()
    {
        return this.conditionsCreationOptions;
    }

    /**
     * Returns this instance as store.
     *
     * @return This instance as store, never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The nested options are written as a sub-store rather than flattened into this store,
        // which is the shape Builder.restore expects when it calls getStore with the same address.
        storeBuilder.setStore(Stores.CONDITIONS_CREATION_OPTIONS.getAddress(), this.conditionsCreationOptions.store());

        return storeBuilder.build();
    }

    /**
     * Creates a builder for this value.
     *
     * @return The builder instance, never {@code null}.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash, where 0 means not yet computed; a value whose hash works out to
     * exactly 0 is recomputed on every call and never takes part in the early exit in equals.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // Example: if the nested options hash to 5, the result is 31 * 1 + 5 = 36.
            result = prime * result + this.conditionsCreationOptions.hashCode();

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
        else if (!(obj instanceof ConditionsPageOptions))
        {
            return false;
        }

        final ConditionsPageOptions other = (ConditionsPageOptions) obj;

        // Equal values always have equal hashes, so two cached hashes that differ prove inequality
        // without comparing fields; if either side is still 0, the full comparison runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if (!this.conditionsCreationOptions.equals(other.conditionsCreationOptions))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, so it shows the same keys that store() writes.
        return this.store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final ConditionsPageOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // restore from store
            final PbOptional<PbStore> conditionsCreationOptionsStore =
                    store.getStore(Stores.CONDITIONS_CREATION_OPTIONS.getAddress());

            // An absent entry keeps the full-instance default from newInstance, not an all-false
            // value.
            if (conditionsCreationOptionsStore.isPresent())
            {
                builder.setConditionsCreationOptions(ConditionsCreationOptions.restore(conditionsCreationOptionsStore
                        .get()));
            }

            return builder;
        }

        private ConditionsCreationOptions conditionsCreationOptions;

        private Builder()
        {
            super();

            // The default is the shared full instance, with every condition flag true.
            this.conditionsCreationOptions = ConditionsCreationOptions.getFullInstance();
        }

        private Builder(final ConditionsPageOptions source)
        {
            super();

            PbArguments.checkNotNull(source, "source");

            // Shares the source's nested value, which is immutable, instead of copying it.
            this.conditionsCreationOptions = source.conditionsCreationOptions;
        }

        /**
         * @return the conditionsCreationOptions
         */
        public ConditionsCreationOptions getConditionsCreationOptions()
        {
            return this.conditionsCreationOptions;
        }

        /**
         * @param conditionsCreationOptions the conditionsCreationOptions to set
         */
        public Builder setConditionsCreationOptions(final ConditionsCreationOptions conditionsCreationOptions)
        {
            // Rejecting null keeps store(), hashCode() and equals() safe to dereference the nested
            // value without checks.
            PbArguments.checkNotNull(conditionsCreationOptions, "conditionsCreationOptions");

            this.conditionsCreationOptions = conditionsCreationOptions;
            return this;
        }

        /**
         * Creates immutable instance of {@code ConditionsPageOptions} class.
         *
         * @return Immutable instance of {@code ConditionsPageOptions} class, never {@code null}.
         */
        public ConditionsPageOptions build()
        {
            return new ConditionsPageOptions(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a throwaway instance on every call, so the hash follows the builder's current
            // state and is never cached on the builder.
            return this.build().hashCode();
        }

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

            // Builders are equal when the values they would build are equal, whatever their
            // identity.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    private static enum Stores implements PbStoreField
    {
        /**
         * This string is the key written into and read from stores; changing it means data stored
         * under the old key is no longer found, and restore then keeps the full-instance default.
         */
        CONDITIONS_CREATION_OPTIONS("conditionsCreationOptions");

        private final PbStoreAddress address;

        private Stores(final String address)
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
}
