/*
 * Holds the options of a change-notification request as an immutable value: two optional unsigned
 * wait times, an optional identifier string and three exclusion flags. Values are set on the
 * nested Builder and copied into a new instance by build(); copyOf goes the other way for editing.
 * store() writes present optionals and always writes all three flags under addresses from the
 * Values enum, and Builder.restore reads them back, falling back to empty or false when a key is
 * missing. hashCode is cached lazily and equals uses that cache to reject mismatches early.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorNotifyChangesRequestData
{
    /**
     * Made from a fresh builder: every optional is empty and every flag is false, yet store()
     * still writes the three false flags.
     */
    private static final AnynodeMonitorNotifyChangesRequestData DEFAULT_INSTANCE = new AnynodeMonitorNotifyChangesRequestData(Builder.newInstance());

    public static AnynodeMonitorNotifyChangesRequestData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so any key missing from the store yields an empty optional or
     * a false flag.
     */
    public static AnynodeMonitorNotifyChangesRequestData restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbIntUnsigned> minWaitTime;
    private final PbOptional<PbIntUnsigned> maxWaitTime;
    /**
     * Written to the store only when present; an empty identifier leaves no key behind.
     */
    private final PbOptional<String> notifyIdentifier;
    /**
     * The three flags are plain booleans with no unset state; their default in the builder is
     * false.
     */
    private final boolean excludeResourceUsage;
    private final boolean excludeActiveCalls;
    private final boolean excludeActiveCallsCounter;

    /**
     * Copies all six builder values; later builder changes only reassign builder fields and do not
     * reach this instance.
     */
    private AnynodeMonitorNotifyChangesRequestData(final Builder builder)
    {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.minWaitTime = builder.minWaitTime;
        this.maxWaitTime = builder.maxWaitTime;
        this.notifyIdentifier = builder.notifyIdentifier;
        this.excludeResourceUsage = builder.excludeResourceUsage;
        this.excludeActiveCalls = builder.excludeActiveCalls;
        this.excludeActiveCallsCounter = builder.excludeActiveCallsCounter;
    }

    public PbOptional<PbIntUnsigned> getMinWaitTime()
    {
        return this.minWaitTime;
    }

    public PbOptional<PbIntUnsigned> getMaxWaitTime()
    {
        return this.maxWaitTime;
    }

    public PbOptional<String> getNotifyIdentifier()
    {
        return this.notifyIdentifier;
    }

    public boolean isExcludeResourceUsage()
    {
        return this.excludeResourceUsage;
    }

    public boolean isExcludeActiveCalls()
    {
        return this.excludeActiveCalls;
    }

    public boolean isExcludeActiveCallsCounter()
    {
        return this.excludeActiveCallsCounter;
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

        // The identifier is stored as a plain string value through setValue, not as an int or bool
        // entry.
        if (this.notifyIdentifier.isPresent())
        {
            storeBuilder.setValue(
                    Values.NOTIFY_IDENTIFIER.getAddress(),
                    this.notifyIdentifier.get());
        }

        // Flags are written without a presence check, so every stored request carries all three
        // flag keys even when they are false.
        storeBuilder.setValueBool(
                Values.EXCLUDE_RESOURCE_USAGE.getAddress(),
                this.excludeResourceUsage);

        storeBuilder.setValueBool(
                Values.EXCLUDE_ACTIVE_CALLS.getAddress(),
                this.excludeActiveCalls);

        // The key comes from the EXCLUDE_ACTIVATE_CALLS_COUNTER constant, whose address string is
        // excludeActiveCallsCounter, the same as the field name.
        storeBuilder.setValueBool(
                Values.EXCLUDE_ACTIVATE_CALLS_COUNTER.getAddress(),
                this.excludeActiveCallsCounter);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Hash cache; zero marks it as not yet computed.
     */
    private int hash = 0;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // A real hash of zero never stays cached and is recomputed on each call, with the same
        // result.
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // Each step multiplies by 31 and adds the next term, so the first field ends up
            // weighted by 31 to the fifth and the last by 1; reordering these lines changes every
            // hash.
            result = prime * result + this.minWaitTime.hashCode();
            result = prime * result + this.maxWaitTime.hashCode();
            result = prime * result + this.notifyIdentifier.hashCode();
            result = prime * result + Booleans.hashCode(this.excludeResourceUsage);
            result = prime * result + Booleans.hashCode(this.excludeActiveCalls);
            result = prime * result + Booleans.hashCode(this.excludeActiveCallsCounter);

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

        if (!(obj instanceof AnynodeMonitorNotifyChangesRequestData))
        {
            return false;
        }

        final AnynodeMonitorNotifyChangesRequestData other = (AnynodeMonitorNotifyChangesRequestData) obj;

        // Both caches filled and different proves inequality; otherwise all six fields are
        // compared below.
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

        if (!this.notifyIdentifier.equals(other.notifyIdentifier))
        {
            return false;
        }

        if (this.excludeResourceUsage != other.excludeResourceUsage)
        {
            return false;
        }

        if (this.excludeActiveCalls != other.excludeActiveCalls)
        {
            return false;
        }

        if (this.excludeActiveCallsCounter != other.excludeActiveCallsCounter)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the store, so the three flags always appear in the text while unset optionals do
        // not.
        return this.store().toString();
    }

    /**
     * Address table shared by store() and Builder.restore; a name string changed here changes the
     * key on both sides at once.
     */
    private enum Values implements PbStoreField
    {
        MIN_WAIT_TIME("minWaitTime"),
        MAX_WAIT_TIME("maxWaitTime"),
        NOTIFY_IDENTIFIER("notifyIdentifier"),
        EXCLUDE_RESOURCE_USAGE("excludeResourceUsage"),
        EXCLUDE_ACTIVE_CALLS("excludeActiveCalls"),
        EXCLUDE_ACTIVATE_CALLS_COUNTER("excludeActiveCallsCounter");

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

        public static Builder copyOf(final AnynodeMonitorNotifyChangesRequestData source)
        {
            return new Builder(source);
        }

        /**
         * Each key is read and applied on its own, so a store missing some keys still restores the
         * others.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The stored int is converted by PbIntUnsigned.fromInt, and only a present result
            // replaces the empty default.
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

            // Read as a string with no conversion; an absent key leaves the identifier empty.
            final PbOptional<String> notifyIdentifier = store.getValue(Values.NOTIFY_IDENTIFIER.getAddress());

            if (notifyIdentifier.isPresent())
            {
                builder.setNotifyIdentifier(notifyIdentifier);
            }

            // A flag is set only when its key exists; a missing key leaves it false, which
            // restores the same value as a stored false.
            final PbOptional<Boolean> excludeResourceUsage = store.getValueBool(Values.EXCLUDE_RESOURCE_USAGE.getAddress());

            if (excludeResourceUsage.isPresent())
            {
                builder.setExcludeResourceUsage(excludeResourceUsage.get());
            }

            final PbOptional<Boolean> excludeActiveCalls = store.getValueBool(Values.EXCLUDE_ACTIVE_CALLS.getAddress());

            if (excludeActiveCalls.isPresent())
            {
                builder.setExcludeActiveCalls(excludeActiveCalls.get());
            }

            final PbOptional<Boolean> excludeActiveCallsCounter = store.getValueBool(Values.EXCLUDE_ACTIVATE_CALLS_COUNTER.getAddress());

            if (excludeActiveCallsCounter.isPresent())
            {
                builder.setExcludeActiveCallsCounter(excludeActiveCallsCounter.get());
            }

            return builder;
        }

        /**
         * Defaults that restore and the default instance rely on: empty optionals and false flags.
         */
        private PbOptional<PbIntUnsigned> minWaitTime = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxWaitTime = PbOptional.empty();
        private PbOptional<String> notifyIdentifier = PbOptional.empty();
        private boolean excludeResourceUsage;
        private boolean excludeActiveCalls;
        private boolean excludeActiveCallsCounter;

        private Builder()
        {
            super();
        }

        private Builder(final AnynodeMonitorNotifyChangesRequestData source)
        {
            super();

            PbArguments.checkNotNull(source, "source");

            this.minWaitTime = source.minWaitTime;
            this.maxWaitTime = source.maxWaitTime;
            this.notifyIdentifier = source.notifyIdentifier;
            this.excludeResourceUsage = source.excludeResourceUsage;
            this.excludeActiveCalls = source.excludeActiveCalls;
            this.excludeActiveCallsCounter = source.excludeActiveCallsCounter;
        }

        public PbOptional<PbIntUnsigned> getMinWaitTime()
        {
            return this.minWaitTime;
        }

        /**
         * Passing PbOptional.empty() clears a wait time; the PbIntUnsigned overload always sets
         * one.
         */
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

        public PbOptional<String> getNotifyIdentifier()
        {
            return this.notifyIdentifier;
        }

        public Builder setNotifyIdentifier(final PbOptional<String> notifyIdentifier)
        {
            PbArguments.checkNotNull(notifyIdentifier, "notifyIdentifier");
            this.notifyIdentifier = notifyIdentifier;
            return this;
        }

        /**
         * Wraps the string with PbOptional.of, so this overload always sets an identifier; clear
         * it through the optional overload.
         */
        public Builder setNotifyIdentifier(final String notifyIdentifier)
        {
            return this.setNotifyIdentifier(PbOptional.of(notifyIdentifier));
        }

        public boolean isExcludeResourceUsage()
        {
            return this.excludeResourceUsage;
        }

        public Builder setExcludeResourceUsage(final boolean excludeResourceUsage)
        {
            this.excludeResourceUsage = excludeResourceUsage;
            return this;
        }

        public boolean isExcludeActiveCalls()
        {
            return this.excludeActiveCalls;
        }

        public Builder setExcludeActiveCalls(final boolean excludeActiveCalls)
        {
            this.excludeActiveCalls = excludeActiveCalls;
            return this;
        }

        public boolean isExcludeActiveCallsCounter()
        {
            return this.excludeActiveCallsCounter;
        }

        public Builder setExcludeActiveCallsCounter(final boolean excludeActiveCallsCounter)
        {
            this.excludeActiveCallsCounter = excludeActiveCallsCounter;
            return this;
        }

        /**
         * Creates a new instance on every call; the builder can keep being changed and built
         * again.
         */
        public AnynodeMonitorNotifyChangesRequestData build()
        {
            return new AnynodeMonitorNotifyChangesRequestData(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Delegates to a freshly built instance, so the value tracks the current builder state and
         * changes after any setter call.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

        /**
         * Two distinct builders are equal when the instances they would build are equal, which
         * compares all six values.
         */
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
            // Builds an instance just to print its store, so the output matches what store() would
            // write right now.
            return this.build().toString();
        }
    }
}
