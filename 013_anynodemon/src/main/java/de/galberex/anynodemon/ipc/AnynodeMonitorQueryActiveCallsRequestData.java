package de.galberex.anynodemon.ipc;

import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable request that holds optional minimum and maximum wait times. Each is left out of the
 * store when empty.
 */
public final class AnynodeMonitorQueryActiveCallsRequestData
{
    /**
     * Both wait times are empty.
     */
    private static final AnynodeMonitorQueryActiveCallsRequestData DEFAULT_INSTANCE = new AnynodeMonitorQueryActiveCallsRequestData(Builder.newInstance());

    public static AnynodeMonitorQueryActiveCallsRequestData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryActiveCallsRequestData restore(final Store store)
    {
        return Builder.restore(store).build();
    }

    private final Optional<Count> minWaitTime;
    private final Optional<Count> maxWaitTime;

    private AnynodeMonitorQueryActiveCallsRequestData(final Builder builder)
    {
        super();

        Arguments.checkNotNull(builder, "builder");

        this.minWaitTime = builder.minWaitTime;
        this.maxWaitTime = builder.maxWaitTime;
    }

    public Optional<Count> getMinWaitTime()
    {
        return this.minWaitTime;
    }

    public Optional<Count> getMaxWaitTime()
    {
        return this.maxWaitTime;
    }

    /**
     * Writes only the present wait times, so the default instance stores nothing.
     */
    public Store store()
    {
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        if (this.minWaitTime.isPresent())
        {
            storeBuilder.setValueInt(
                    Values.MIN_WAIT_TIME.getAddress(),
                    this.minWaitTime.get().intValue());
        }

        if (this.maxWaitTime.isPresent())
        {
            storeBuilder.setValueInt(
                    Values.MAX_WAIT_TIME.getAddress(),
                    this.maxWaitTime.get().intValue());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed. A real hash of 0 is computed again on
     * each call.
     */
    private int hash = 0;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + this.minWaitTime.hashCode();
            result = prime * result + this.maxWaitTime.hashCode();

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

        if (!(obj instanceof AnynodeMonitorQueryActiveCallsRequestData))
        {
            return false;
        }

        final AnynodeMonitorQueryActiveCallsRequestData other = (AnynodeMonitorQueryActiveCallsRequestData) obj;

        // Rejects early only when both hashes are already cached and differ. Otherwise the fields
        // decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if (!this.minWaitTime.equals(other.minWaitTime))
        {
            return false;
        }

        if (!this.maxWaitTime.equals(other.maxWaitTime))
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
     * Key strings are the stored format and must match the names used by store and restore.
     */
    private enum Values implements StoreField
    {
        MIN_WAIT_TIME("minWaitTime"),
        MAX_WAIT_TIME("maxWaitTime");

        private final StoreAddress address;

        private Values(final String fieldName)
        {
            Arguments.checkNotNull(fieldName, "address");

            this.address = StoreAddress.newInstance(fieldName);
        }

        @Override
        public StoreAddress getAddress()
        {
            return this.address;
        }
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorQueryActiveCallsRequestData source)
        {
            return new Builder(source);
        }

        /**
         * A missing key, or a value that Count.fromInt turns into an empty result, leaves that
         * wait time empty.
         */
        public static Builder restore(final Store store)
        {
            Arguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final Optional<Count> minWaitTime = Count.fromInt(store.getValueInt(Values.MIN_WAIT_TIME.getAddress()));

            if (minWaitTime.isPresent())
            {
                builder.setMinWaitTime(minWaitTime);
            }

            final Optional<Count> maxWaitTime = Count.fromInt(store.getValueInt(Values.MAX_WAIT_TIME.getAddress()));

            if (maxWaitTime.isPresent())
            {
                builder.setMaxWaitTime(maxWaitTime);
            }

            return builder;
        }

        private Optional<Count> minWaitTime = Optional.empty();
        private Optional<Count> maxWaitTime = Optional.empty();

        private Builder()
        {
            super();
        }

        private Builder(final AnynodeMonitorQueryActiveCallsRequestData source)
        {
            super();

            Arguments.checkNotNull(source, "source");

            this.minWaitTime = source.minWaitTime;
            this.maxWaitTime = source.maxWaitTime;
        }

        public Optional<Count> getMinWaitTime()
        {
            return this.minWaitTime;
        }

        public Builder setMinWaitTime(final Optional<Count> minWaitTime)
        {
            Arguments.checkNotNull(minWaitTime, "minWaitTime");
            this.minWaitTime = minWaitTime;
            return this;
        }

        public Builder setMinWaitTime(final Count minWaitTime)
        {
            return this.setMinWaitTime(Optional.of(minWaitTime));
        }

        /**
         * Goes through Count.valueOf, so the accepted int range is whatever Count.valueOf allows.
         */
        public Builder setMinWaitTime(final int minWaitTime)
        {
            return this.setMinWaitTime(Count.valueOf(minWaitTime));
        }

        public Optional<Count> getMaxWaitTime()
        {
            return this.maxWaitTime;
        }

        public Builder setMaxWaitTime(final Optional<Count> maxWaitTime)
        {
            Arguments.checkNotNull(maxWaitTime, "maxWaitTime");
            this.maxWaitTime = maxWaitTime;
            return this;
        }

        public Builder setMaxWaitTime(final Count maxWaitTime)
        {
            return this.setMaxWaitTime(Optional.of(maxWaitTime));
        }

        public Builder setMaxWaitTime(final int maxWaitTime)
        {
            return this.setMaxWaitTime(Count.valueOf(maxWaitTime));
        }

        public AnynodeMonitorQueryActiveCallsRequestData build()
        {
            return new AnynodeMonitorQueryActiveCallsRequestData(this);
        }

        public Store store()
        {
            return this.build().store();
        }

        /**
         * Hash and equality come from a freshly built snapshot, so they change whenever the
         * builder is changed.
         */
        @Override
        public int hashCode()
        {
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
    }
}
