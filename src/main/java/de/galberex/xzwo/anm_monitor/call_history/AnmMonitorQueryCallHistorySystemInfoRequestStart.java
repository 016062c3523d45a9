/*
 * Builds, stores and restores the start variant of the call-history system-info request, whose
 * only field is an optional unsigned maximum execution time. A mutable Builder gathers the field,
 * either through its setters or by reading a PbStore, and build() copies it into an immutable
 * instance. store() writes the field back into a PbStore only when it is present, and toString
 * prints that store. hashCode is cached in the instance and is also used by equals to reject
 * unequal objects early.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorQueryCallHistorySystemInfoRequestStart
        extends AnmMonitorQueryCallHistorySystemInfoRequestData
{
    private enum Values implements PbStoreField
    {
        MAX_EXECUTION_TIME("maxExecutionTime");

        private final PbStoreAddress address;

        private Values(final String address)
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

    /**
     * Built from an empty builder, so this shared instance has no maximum execution time set.
     */
    private static final AnmMonitorQueryCallHistorySystemInfoRequestStart DEFAULT_INSTANCE = new AnmMonitorQueryCallHistorySystemInfoRequestStart(
            Builder.newInstance());

    private final PbOptional<PbIntUnsigned> maxExecutionTime;

    /**
     * Cached hash; 0 means not yet computed, so a hash that really works out to 0 is recomputed on
     * every call.
     */
    private int hash;

    public static AnmMonitorQueryCallHistorySystemInfoRequestStart getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnmMonitorQueryCallHistorySystemInfoRequestStart restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private AnmMonitorQueryCallHistorySystemInfoRequestStart(final Builder builder)
    {
        super(builder);
        this.maxExecutionTime = builder.maxExecutionTime;
    }

    public PbOptional<PbIntUnsigned> getMaxExecutionTime()
    {
        return maxExecutionTime;
    }

    @Override
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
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
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // Example: with an empty maxExecutionTime whose hash is h, the base returns 1
            // unchanged, and this file's hook gives 31 * 1 + h.
            result = hashCodeImpl(prime, result);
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
        else if (!(obj instanceof AnmMonitorQueryCallHistorySystemInfoRequestStart))
        {
            return false;
        }

        final AnmMonitorQueryCallHistorySystemInfoRequestStart other = (AnmMonitorQueryCallHistorySystemInfoRequestStart) obj;
        // Only when both cached hashes are already computed and they differ can the objects not be
        // equal, which skips the field comparison; otherwise the fields decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (!equalsImpl(other))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder)
    {
        super.storeImpl(storeBuilder);
        // An absent value writes nothing, so a restore of the resulting store leaves the field
        // empty again.
        if (maxExecutionTime.isPresent())
        {
            // The unsigned value is stored through its int form.
            storeBuilder.setValueInt(Values.MAX_EXECUTION_TIME.getAddress(), maxExecutionTime.get().intValue());
        }
    }

    @Override
    protected int hashCodeImpl(final int prime, int result)
    {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + maxExecutionTime.hashCode();
        return result;
    }

    protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoRequestStart other)
    {
        if (!super.equalsImpl(other))
        {
            return false;
        }
        else if (!maxExecutionTime.equals(other.maxExecutionTime))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static final class Builder extends AnmMonitorQueryCallHistorySystemInfoRequestData.Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorQueryCallHistorySystemInfoRequestStart source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store)
        {
            AnmMonitorQueryCallHistorySystemInfoRequestData.Builder.restoreImpl(builder, store);
            // PbIntUnsigned.fromInt turns the stored int into an optional, and the setter runs
            // only when that optional is present.
            final PbOptional<PbIntUnsigned> maxExecutionTime = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.MAX_EXECUTION_TIME.getAddress()));
            if (maxExecutionTime.isPresent())
            {
                builder.setMaxExecutionTime(maxExecutionTime);
            }
        }

        /**
         * Starts empty, so a builder that is never set, or a store without this value, builds an
         * instance without a maximum execution time.
         */
        private PbOptional<PbIntUnsigned> maxExecutionTime = PbOptional.empty();

        private Builder()
        {
            super();
        }

        private Builder(final AnmMonitorQueryCallHistorySystemInfoRequestStart source)
        {
            super(source);
            // Copies the source's current optional, so setting the field on this builder later
            // leaves the source instance unchanged.
            this.maxExecutionTime = source.maxExecutionTime;
        }

        public PbOptional<PbIntUnsigned> getMaxExecutionTime()
        {
            return maxExecutionTime;
        }

        public Builder setMaxExecutionTime(final PbOptional<PbIntUnsigned> maxExecutionTime)
        {
            PbArguments.checkNotNull(maxExecutionTime, "maxExecutionTime");
            this.maxExecutionTime = maxExecutionTime;
            return this;
        }

        public Builder setMaxExecutionTime(final PbIntUnsigned maxExecutionTime)
        {
            return setMaxExecutionTime(PbOptional.of(maxExecutionTime));
        }

        public Builder setMaxExecutionTime(final int maxExecutionTime)
        {
            // The int goes through PbIntUnsigned.valueOf and then PbOptional.of, so every overload
            // ends in the null-checked optional setter.
            return setMaxExecutionTime(PbIntUnsigned.valueOf(maxExecutionTime));
        }

        @Override
        public AnmMonitorQueryCallHistorySystemInfoRequestStart build()
        {
            // The constructor copies the builder's field, so later changes to this builder do not
            // affect instances already built.
            return new AnmMonitorQueryCallHistorySystemInfoRequestStart(this);
        }
    }
}
