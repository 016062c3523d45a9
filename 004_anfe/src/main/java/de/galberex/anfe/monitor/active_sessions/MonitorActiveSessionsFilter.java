package de.galberex.anfe.monitor.active_sessions;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;

/**
 * A filter for {@link MonitorActiveSessions} objects.
 */
public final class MonitorActiveSessionsFilter {

    /**
     * Uses the builder default, so the default filter is UNLIMITED and leaves lists unchanged.
     */
    private final static MonitorActiveSessionsFilter DEFAULT_INSTANCE = new MonitorActiveSessionsFilter(Builder.newInstance());

    /**
     * Get default instance of this class.
     * @return  default instance
     */
    public static MonitorActiveSessionsFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore an object from a store.
     * @param store data store
     * @return  created object
     */
    public static MonitorActiveSessionsFilter restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final MonitorActiveSessionLimit count;
    /**
     * Lazily cached hash; 0 means not yet computed. Races are harmless because every thread
     * computes the same value.
     */
    private int hash;

    private MonitorActiveSessionsFilter(final Builder builder) {
        checkNotNull(builder, "builder");
        this.count = builder.count;
    }

    /**
     * Get maximal number of active sessions.
     * @return  session limit
     */
    public MonitorActiveSessionLimit getCount() {
        return count;
    }

    /**
     * Apply this filter on a list of active calls.
     * @param source    original list
     * @return  last min(source.size(), limit) entries or original list (if smaller)
     */
    public ActiveCallsEntryList apply(final ActiveCallsEntryList source) {
        // The limit repeats the numbers from MonitorActiveSessionLimit.count() instead of calling
        // it; both must be changed together.
        checkNotNull(source, "source");
        int count;
        switch (this.count) {
        case NONE:
            // NONE returns early because a count of 0 would otherwise drop every entry anyway.
            return ActiveCallsEntryList.getEmptyInstance();
        case COUNT_10:
            count = 10;
            break;
        case COUNT_25:
            count = 25;
            break;
        case COUNT_50:
            count = 50;
            break;
        case COUNT_100:
            count = 100;
            break;
        case UNLIMITED:
            // UNLIMITED uses the source size, so the size check below always returns the source
            // untouched.
            count = source.size();
            break;
        default:
            throw new PbUnimplementedEnumError(this.count);
        }
        // The original list is returned as is, without copying, when it already fits.
        if (source.size() <= count) {
            return source;
        }
        final ActiveCallsEntryList.Builder resultBuilder = source.newBuilder();
        // Drops from the front, keeping the last count entries, e.g. 30 entries with COUNT_25
        // remove indexes 0 to 4 and keep the last 25. Each remove(0) may shift the rest, so the
        // cost grows with the number removed.
        while (resultBuilder.size() > count) {
            resultBuilder.remove(0);
        }
        return resultBuilder.build();
    }

    /**
     * Serialize this message.
     * @return  data store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The enum is stored through its toString, i.e. its stored name, which is what fromString
        // reads back in restore.
        storeBuilder.setValue(Values.COUNT.getAddress(), count);
        return storeBuilder.build();
    }

    /**
     * Get builder initialized with this objects values.
     * @return  builder instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + count.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorActiveSessionsFilter)) {
            return false;
        }
        final MonitorActiveSessionsFilter other = (MonitorActiveSessionsFilter) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a 0 on either
        // side means not computed, so it cannot be used.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder to create {@link MonitorActiveSessionsFilter} instances.
     */
    public static final class Builder {

        /**
         * Create a new instance of this builder.
         * @return  builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a copy of an existing Builder object.
         * @param source    source object to be copied
         * @return  builder instance
         */
        public static Builder copyOf(final MonitorActiveSessionsFilter source) {
            return new Builder(source);
        }

        /**
         * Restore a builder object from a store.
         * @param store data store
         * @return  created builder object
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<MonitorActiveSessionLimit> count = MonitorActiveSessionLimit.fromString(store.getValue(Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }
            return builder;
        }

        /**
         * UNLIMITED is the default, so a builder with no count set produces a filter that keeps
         * every entry.
         */
        private MonitorActiveSessionLimit count = MonitorActiveSessionLimit.UNLIMITED;

        private Builder() {
        }

        private Builder(final MonitorActiveSessionsFilter source) {
            checkNotNull(source, "source");
            this.count = source.count;
        }

        /**
         * Get maximal number of active sessions.
         * @return  session limit
         */
        public MonitorActiveSessionLimit getCount() {
            return count;
        }

        /**
         * Set maximal number of active sessions.
         * @param count new limit, never {@code null}
         * @return  builder instance
         */
        public Builder setCount(final MonitorActiveSessionLimit count) {
            checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        /**
         * Build object.
         * @return  built object
         */
        public MonitorActiveSessionsFilter build() {
            return new MonitorActiveSessionsFilter(this);
        }

        /**
         * Serialize this message.
         * @return  data store
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder equality and hashing go through build(), so two builders are equal exactly when
         * they would build equal filters.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    private enum Values implements PbStoreField {
        COUNT("count");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
