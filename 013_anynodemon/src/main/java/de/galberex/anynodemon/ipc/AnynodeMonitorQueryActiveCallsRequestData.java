/*
 * Holds two optional unsigned wait times as an immutable value and converts it to and from a
 * PbStore. Instances come only from the nested Builder: newInstance or copyOf start one, the
 * setters fill it, and build() copies its two optionals into a new object. store() writes each
 * present value under an address from the Values enum, and Builder.restore reads the same
 * addresses back. hashCode is computed lazily and cached, and equals uses that cache as a quick
 * mismatch test.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorQueryActiveCallsRequestData
{
    /**
     * Built from a fresh builder, so both wait times are empty and store() of this instance
     * produces a store with no values.
     */
    private static final AnynodeMonitorQueryActiveCallsRequestData DEFAULT_INSTANCE = new AnynodeMonitorQueryActiveCallsRequestData(Builder.newInstance());

    public static AnynodeMonitorQueryActiveCallsRequestData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryActiveCallsRequestData restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * An empty optional means the value is not set, and store() then leaves the key out instead of
     * writing zero.
     */
    private final PbOptional<PbIntUnsigned> minWaitTime;
    private final PbOptional<PbIntUnsigned> maxWaitTime;

    /**
     * Takes the builder's current optional references; later setter calls only reassign the
     * builder's own fields, so they do not reach an instance already built.
     */
    private AnynodeMonitorQueryActiveCallsRequestData(final Builder builder)
    {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.minWaitTime = builder.minWaitTime;
        this.maxWaitTime = builder.maxWaitTime;
    }

    public PbOptional<PbIntUnsigned> getMinWaitTime()
    {
        return this.minWaitTime;
    }

    public PbOptional<PbIntUnsigned> getMaxWaitTime()
    {
        return this.maxWaitTime;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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
     * Lazily filled cache for hashCode; zero means not yet computed, and equals reads it to reject
     * unequal pairs early.
     */
    private int hash = 0;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // If the computed hash happens to be zero, the cache never sticks and the value is
        // recomputed on every call, with the same result each time.
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // With optional hashes a and b the result is 31 * (31 * 1 + a) + b; for example a = 2
            // and b = 3 give 31 * 33 + 3 = 1026.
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

        // Two filled caches that differ prove inequality; if either cache is still zero, the field
        // comparisons below decide.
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
     * Maps each field to its store address; store() and Builder.restore both look keys up here, so
     * changing a name string changes the key on both the writing and the reading side.
     */
    private enum Values implements PbStoreField
    {
        MIN_WAIT_TIME("minWaitTime"),
        MAX_WAIT_TIME("maxWaitTime");

        private final PbStoreAddress address;

        private Values(final String fieldName)
        {
            PbArguments.checkNotNull(fieldName, "address");

            this.address = PbStoreAddress.newInstance(fieldName);
        }

        @Override
        public PbStoreAddress getAddress()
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

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The stored int goes through PbIntUnsigned.fromInt, and only a present result is
            // applied; otherwise the builder keeps its empty default.
            final PbOptional<PbIntUnsigned> minWaitTime = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_WAIT_TIME.getAddress()));

            if (minWaitTime.isPresent())
            {
                builder.setMinWaitTime(minWaitTime);
            }

            final PbOptional<PbIntUnsigned> maxWaitTime = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_WAIT_TIME.getAddress()));

            if (maxWaitTime.isPresent())
            {
                builder.setMaxWaitTime(maxWaitTime);
            }

            return builder;
        }

        private PbOptional<PbIntUnsigned> minWaitTime = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxWaitTime = PbOptional.empty();

        private Builder()
        {
            super();
        }

        private Builder(final AnynodeMonitorQueryActiveCallsRequestData source)
        {
            super();

            PbArguments.checkNotNull(source, "source");

            this.minWaitTime = source.minWaitTime;
            this.maxWaitTime = source.maxWaitTime;
        }

        public PbOptional<PbIntUnsigned> getMinWaitTime()
        {
            return this.minWaitTime;
        }

        public Builder setMinWaitTime(final PbOptional<PbIntUnsigned> minWaitTime)
        {
            PbArguments.checkNotNull(minWaitTime, "minWaitTime");
            this.minWaitTime = minWaitTime;
            return this;
        }

        public Builder setMinWaitTime(final PbIntUnsigned minWaitTime)
        {
            return this.setMinWaitTime(PbOptional.of(minWaitTime));
        }

        /**
         * Wraps the int as a PbIntUnsigned and then as a present optional; to unset the value,
         * pass PbOptional.empty() to the optional overload.
         */
        public Builder setMinWaitTime(final int minWaitTime)
        {
            return this.setMinWaitTime(PbIntUnsigned.valueOf(minWaitTime));
        }

        public PbOptional<PbIntUnsigned> getMaxWaitTime()
        {
            return this.maxWaitTime;
        }

        public Builder setMaxWaitTime(final PbOptional<PbIntUnsigned> maxWaitTime)
        {
            PbArguments.checkNotNull(maxWaitTime, "maxWaitTime");
            this.maxWaitTime = maxWaitTime;
            return this;
        }

        public Builder setMaxWaitTime(final PbIntUnsigned maxWaitTime)
        {
            return this.setMaxWaitTime(PbOptional.of(maxWaitTime));
        }

        public Builder setMaxWaitTime(final int maxWaitTime)
        {
            return this.setMaxWaitTime(PbIntUnsigned.valueOf(maxWaitTime));
        }

        /**
         * Each call creates a new instance from the current builder state; the builder stays
         * usable and can be changed and built again.
         */
        public AnynodeMonitorQueryActiveCallsRequestData build()
        {
            return new AnynodeMonitorQueryActiveCallsRequestData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Builds a temporary instance each time, so the result follows the current setter values
         * and changes whenever the builder is changed.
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
