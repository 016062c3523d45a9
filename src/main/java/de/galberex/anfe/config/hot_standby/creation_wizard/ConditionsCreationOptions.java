/*
 * Holds six independent boolean flags as an immutable value and converts them to and from a flat
 * PbStore of boolean entries. Two shared constants cover the uniform cases: the empty instance,
 * with all flags false, and the full instance, with all flags true. The nested Builder is the only
 * way to create instances. It starts from one initial value for all flags, copies an existing
 * value, or reads a store, and build() copies all six fields. store() writes each flag under the
 * key of its Values constant and Builder.restore reads the same keys, so those two methods and the
 * enum must cover the same six flags. hashCode() caches its result, and equals uses that cache to
 * reject mismatches early.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConditionsCreationOptions
{
    /**
     * All six flags false; it is built through the Builder, which reads no static state, so the
     * order of the two constants does not matter.
     */
    private static final ConditionsCreationOptions EMPTY_INSTANCE =
            new ConditionsCreationOptions(ConditionsCreationOptions.Builder.newInstance(false));

    public static ConditionsCreationOptions getEmptyInstance()
    {
        return ConditionsCreationOptions.EMPTY_INSTANCE;
    }

    /**
     * All six flags true; ConditionsPageOptions.Builder uses this as its starting value.
     */
    private static final ConditionsCreationOptions FULL_INSTANCE =
            new ConditionsCreationOptions(ConditionsCreationOptions.Builder.newInstance(true));

    public static ConditionsCreationOptions getFullInstance()
    {
        return ConditionsCreationOptions.FULL_INSTANCE;
    }

    /**
     * Any key missing from the store reads as false, because Builder.restore starts from
     * newInstance(false); an empty store therefore gives a value equal to the empty instance.
     */
    public static ConditionsCreationOptions restore(final PbStore store)
    {
        return ConditionsCreationOptions.Builder.restore(store).build();
    }

    /**
     * The six flags are set independently; nothing here forces a positive and negative pair, such
     * as active and not active, to differ, so both may be true or both false.
     */
    private final boolean createIsMainSystemCondition;

    private final boolean createIsStandbySystemCondition;

    private final boolean createIsSystemActiveCondition;

    private final boolean createIsSystemNotActiveCondition;

    private final boolean createIsSystemIntentToBecomeActiveCondition;

    private final boolean createIsNotSystemIntentToBecomeActiveCondition;

    /**
     * Creates an instance from the given builder.
     *
     * @param builder The builder instance. The argument must not be {@code null}.
     */
    private ConditionsCreationOptions(final Builder builder)
    {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // These are plain copies of primitives, so setter calls made on the builder after build()
        // do not affect this instance.
        this.createIsMainSystemCondition = builder.createIsMainSystemCondition;
        this.createIsStandbySystemCondition = builder.createIsStandbySystemCondition;
        this.createIsSystemActiveCondition = builder.createIsSystemActiveCondition;
        this.createIsSystemNotActiveCondition = builder.createIsSystemNotActiveCondition;
        this.createIsSystemIntentToBecomeActiveCondition = builder.createIsSystemIntentToBecomeActiveCondition;
        this.createIsNotSystemIntentToBecomeActiveCondition = builder.createIsNotSystemIntentToBecomeActiveCondition;
    }

    /**
     * @return the createIsMainSystemCondition
     */
    public boolean isCreateIsMainSystemCondition()
    {
        return this.createIsMainSystemCondition;
    }

    /**
     * @return the createIsStandbySystemCondition
     */
    public boolean isCreateIsStandbySystemCondition()
    {
        return this.createIsStandbySystemCondition;
    }

    /**
     * @return the createIsSystemActiveCondition
     */
    public boolean isCreateIsSystemActiveCondition()
    {
        return this.createIsSystemActiveCondition;
    }

    /**
     * @return the createIsSystemNotActiveCondition
     */
    public boolean isCreateIsSystemNotActiveCondition()
    {
        return this.createIsSystemNotActiveCondition;
    }

    /**
     * @return the createIsSystemIntentToBecomeActiveCondition
     */
    public boolean isCreateIsSystemIntentToBecomeActiveCondition()
    {
        return this.createIsSystemIntentToBecomeActiveCondition;
    }

    /**
     * @return the createIsNotSystemIntentToBecomeActiveCondition
     */
    public boolean isCreateIsNotSystemIntentToBecomeActiveCondition()
    {
        return this.createIsNotSystemIntentToBecomeActiveCondition;
    }

    /**
     * Returns this instance as store.
     *
     * @return This instance as store, never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Every flag is written, including the false ones, so a stored value comes back exactly as
        // it was instead of depending on restore's false default for absent keys.
        storeBuilder.setValueBool(Values.CREATE_IS_MAIN_SYSTEM_CONDITION.getAddress(),
                this.createIsMainSystemCondition);
        storeBuilder.setValueBool(Values.CREATE_IS_STANDBY_SYSTEM_CONDITION.getAddress(),
                this.createIsStandbySystemCondition);
        storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_ACTIVE_CONDITION.getAddress(),
                this.createIsSystemActiveCondition);
        storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION.getAddress(),
                this.createIsSystemNotActiveCondition);
        storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(),
                this.createIsSystemIntentToBecomeActiveCondition);
        storeBuilder.setValueBool(Values.CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(),
                this.createIsNotSystemIntentToBecomeActiveCondition);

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
     * exactly 0 is recomputed on each call and skips the early exit in equals.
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
            // Starting from 1, each line computes result = 31 * result + the flag's hash, so the
            // first flag is weighted by 31^5 and the last by 1, and any int overflow wraps.
            // Reordering these lines changes which weight each flag gets.
            result = prime * result + Booleans.hashCode(this.createIsMainSystemCondition);
            result = prime * result + Booleans.hashCode(this.createIsStandbySystemCondition);
            result = prime * result + Booleans.hashCode(this.createIsSystemActiveCondition);
            result = prime * result + Booleans.hashCode(this.createIsSystemNotActiveCondition);
            result = prime * result + Booleans.hashCode(this.createIsSystemIntentToBecomeActiveCondition);
            result = prime * result + Booleans.hashCode(this.createIsNotSystemIntentToBecomeActiveCondition);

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
        else if (!(obj instanceof ConditionsCreationOptions))
        {
            return false;
        }

        final ConditionsCreationOptions other = (ConditionsCreationOptions) obj;

        // Equal values always hash alike, so two cached hashes that differ prove inequality; if
        // either side is still 0, every flag is compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        // Flags are compared in declaration order, and the first mismatch returns false.
        if (this.createIsMainSystemCondition != other.createIsMainSystemCondition)
        {
            return false;
        }

        if (this.createIsStandbySystemCondition != other.createIsStandbySystemCondition)
        {
            return false;
        }

        if (this.createIsSystemActiveCondition != other.createIsSystemActiveCondition)
        {
            return false;
        }

        if (this.createIsSystemNotActiveCondition != other.createIsSystemNotActiveCondition)
        {
            return false;
        }

        if (this.createIsSystemIntentToBecomeActiveCondition != other.createIsSystemIntentToBecomeActiveCondition)
        {
            return false;
        }

        if (this.createIsNotSystemIntentToBecomeActiveCondition != other.createIsNotSystemIntentToBecomeActiveCondition)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, listing all six keys with their values.
        return this.store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance(final boolean initValue)
        {
            return new Builder(initValue);
        }

        public static Builder copyOf(final ConditionsCreationOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starts with all flags false, so each absent key stays false. This differs from
            // ConditionsPageOptions, where a missing nested store keeps the full instance.
            // Example: a store holding only createIsSystemActiveCondition = true restores to a
            // value where only that flag is true.
            final Builder builder = Builder.newInstance(false);

            // restore from store
            final PbOptional<Boolean> createIsMainSystemCondition =
                    store.getValueBool(Values.CREATE_IS_MAIN_SYSTEM_CONDITION.getAddress());

            // Only a present entry overrides the false default; the same pattern repeats for each
            // of the six keys below.
            if (createIsMainSystemCondition.isPresent())
            {
                builder.setCreateIsMainSystemCondition(createIsMainSystemCondition.get());
            }

            final PbOptional<Boolean> createIsStandbySystemCondition =
                    store.getValueBool(Values.CREATE_IS_STANDBY_SYSTEM_CONDITION.getAddress());

            if (createIsStandbySystemCondition.isPresent())
            {
                builder.setCreateIsStandbySystemCondition(createIsStandbySystemCondition.get());
            }

            final PbOptional<Boolean> createIsSystemActiveCondition =
                    store.getValueBool(Values.CREATE_IS_SYSTEM_ACTIVE_CONDITION.getAddress());

            if (createIsSystemActiveCondition.isPresent())
            {
                builder.setCreateIsSystemActiveCondition(createIsSystemActiveCondition.get());
            }

            final PbOptional<Boolean> createIsSystemNotActiveCondition =
                    store.getValueBool(Values.CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION.getAddress());

            if (createIsSystemNotActiveCondition.isPresent())
            {
                builder.setCreateIsSystemNotActiveCondition(createIsSystemNotActiveCondition.get());
            }

            final PbOptional<Boolean> createIsSystemIntentToBecomeActiveCondition =
                    store.getValueBool(Values.CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress());

            if (createIsSystemIntentToBecomeActiveCondition.isPresent())
            {
                builder.setCreateIsSystemIntentToBecomeActiveCondition(createIsSystemIntentToBecomeActiveCondition
                        .get());
            }

            final PbOptional<Boolean> createIsNotSystemIntentToBecomeActiveCondition =
                    store.getValueBool(Values.CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress());

            if (createIsNotSystemIntentToBecomeActiveCondition.isPresent())
            {
                builder.setCreateIsNotSystemIntentToBecomeActiveCondition(createIsNotSystemIntentToBecomeActiveCondition
                        .get());
            }

            return builder;
        }

        private boolean createIsMainSystemCondition;

        private boolean createIsStandbySystemCondition;

        private boolean createIsSystemActiveCondition;

        private boolean createIsSystemNotActiveCondition;

        private boolean createIsSystemIntentToBecomeActiveCondition;

        private boolean createIsNotSystemIntentToBecomeActiveCondition;

        /**
         * One initial value for all six flags; newInstance(false) and newInstance(true) produce
         * the empty and full constants.
         */
        private Builder(final boolean initValue)
        {
            this.createIsMainSystemCondition = initValue;
            this.createIsStandbySystemCondition = initValue;
            this.createIsSystemActiveCondition = initValue;
            this.createIsSystemNotActiveCondition = initValue;
            this.createIsSystemIntentToBecomeActiveCondition = initValue;
            this.createIsNotSystemIntentToBecomeActiveCondition = initValue;
        }

        private Builder(final ConditionsCreationOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies each of the six fields, so later setter calls on this builder leave the
            // source value unchanged.
            this.createIsMainSystemCondition = source.createIsMainSystemCondition;
            this.createIsStandbySystemCondition = source.createIsStandbySystemCondition;
            this.createIsSystemActiveCondition = source.createIsSystemActiveCondition;
            this.createIsSystemNotActiveCondition = source.createIsSystemNotActiveCondition;
            this.createIsSystemIntentToBecomeActiveCondition = source.createIsSystemIntentToBecomeActiveCondition;
            this.createIsNotSystemIntentToBecomeActiveCondition = source.createIsNotSystemIntentToBecomeActiveCondition;
        }

        /**
         * @return the createIsMainSystemCondition
         */
        public boolean isCreateIsMainSystemCondition()
        {
            return this.createIsMainSystemCondition;
        }

        /**
         * @param createIsMainSystemCondition the createIsMainSystemCondition to set
         */
        public Builder setCreateIsMainSystemCondition(final boolean createIsMainSystemCondition)
        {
            // Setters take any boolean without validation and return this so calls can be chained;
            // for example, newInstance(false).setCreateIsMainSystemCondition(true).build() gives a
            // value with only that flag set.
            this.createIsMainSystemCondition = createIsMainSystemCondition;
            return this;
        }

        /**
         * @return the createIsStandbySystemCondition
         */
        public boolean isCreateIsStandbySystemCondition()
        {
            return this.createIsStandbySystemCondition;
        }

        /**
         * @param createIsStandbySystemCondition the createIsStandbySystemCondition to set
         */
        public Builder setCreateIsStandbySystemCondition(final boolean createIsStandbySystemCondition)
        {
            this.createIsStandbySystemCondition = createIsStandbySystemCondition;
            return this;
        }

        /**
         * @return the createIsSystemActiveCondition
         */
        public boolean isCreateIsSystemActiveCondition()
        {
            return this.createIsSystemActiveCondition;
        }

        /**
         * @param createIsSystemActiveCondition the createIsSystemActiveCondition to set
         */
        public Builder setCreateIsSystemActiveCondition(final boolean createIsSystemActiveCondition)
        {
            this.createIsSystemActiveCondition = createIsSystemActiveCondition;
            return this;
        }

        /**
         * @return the createIsSystemNotActiveCondition
         */
        public boolean isCreateIsSystemNotActiveCondition()
        {
            return this.createIsSystemNotActiveCondition;
        }

        /**
         * @param createIsSystemNotActiveCondition the createIsSystemNotActiveCondition to set
         */
        public Builder setCreateIsSystemNotActiveCondition(final boolean createIsSystemNotActiveCondition)
        {
            this.createIsSystemNotActiveCondition = createIsSystemNotActiveCondition;
            return this;
        }

        /**
         * @return the createIsSystemIntentToBecomeActiveCondition
         */
        public boolean isCreateIsSystemIntentToBecomeActiveCondition()
        {
            return this.createIsSystemIntentToBecomeActiveCondition;
        }

        /**
         * @param createIsSystemIntentToBecomeActiveCondition the createIsSystemIntentToBecomeActiveCondition to set
         */
        public Builder setCreateIsSystemIntentToBecomeActiveCondition(final boolean createIsSystemIntentToBecomeActiveCondition)
        {
            this.createIsSystemIntentToBecomeActiveCondition = createIsSystemIntentToBecomeActiveCondition;
            return this;
        }

        /**
         * @return the createIsNotSystemIntentToBecomeActiveCondition
         */
        public boolean isCreateIsNotSystemIntentToBecomeActiveCondition()
        {
            return this.createIsNotSystemIntentToBecomeActiveCondition;
        }

        /**
         * @param createIsNotSystemIntentToBecomeActiveCondition the createIsNotSystemIntentToBecomeActiveCondition to set
         */
        public Builder setCreateIsNotSystemIntentToBecomeActiveCondition(final boolean createIsNotSystemIntentToBecomeActiveCondition)
        {
            this.createIsNotSystemIntentToBecomeActiveCondition = createIsNotSystemIntentToBecomeActiveCondition;
            return this;
        }

        /**
         * Creates immutable instance of {@code ConditionsCreationOptions} class.
         *
         * @return Immutable instance of {@code ConditionsCreationOptions} class, never {@code null}.
         */
        public ConditionsCreationOptions build()
        {
            // Each call makes a new, independent instance; the builder stays usable afterwards,
            // and values built earlier do not change when it is modified.
            return new ConditionsCreationOptions(this);
        }

        public PbStore store()
        {
            // Builds a throwaway instance to produce the same flat store that the built value
            // would write.
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a throwaway instance on every call, so the hash follows the current setter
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

            // Builders are equal when all six current flags match, since each side is built and
            // compared field by field.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * These are the keys of the flat store. Each string matches a field name, and renaming one
     * makes data stored under the old key unreadable, so that flag restores as false.
     */
    private static enum Values implements PbStoreField
    {
        CREATE_IS_MAIN_SYSTEM_CONDITION("createIsMainSystemCondition"),

        CREATE_IS_STANDBY_SYSTEM_CONDITION("createIsStandbySystemCondition"),

        CREATE_IS_SYSTEM_ACTIVE_CONDITION("createIsSystemActiveCondition"),

        CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION("createIsSystemNotActiveCondition"),

        CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsSystemIntentToBecomeActiveCondition"),

        CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsNotSystemIntentToBecomeActiveCondition");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant when the enum initializes and is reused by
            // every store() and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
