/*
 * Immutable start request holding one AnmMonitorStatisticsFilter, created through the nested
 * Builder and convertible to a PbStore. storeImpl merges the filter's own store into a new store
 * builder, and restore rebuilds the filter from that same store through
 * AnmMonitorStatisticsFilter.restore. A shared default instance is built from an empty builder,
 * whose filter is the filter's default instance. hashCode caches its result, and equals uses
 * cached hashes as a quick mismatch check before comparing filters.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * Requests the retrieval of the statistics that match the given criteria.
 */
public final class AnmMonitorQueryStatisticsRequestStart extends AnmMonitorQueryStatisticsRequestData {

    /**
     * Built during class initialization from an empty builder, whose field initializer calls
     * AnmMonitorStatisticsFilter.getDefaultInstance.
     */
    private static final AnmMonitorQueryStatisticsRequestStart DEFAULT_INSTANCE =
        new AnmMonitorQueryStatisticsRequestStart(Builder.newInstance());

    public static AnmMonitorQueryStatisticsRequestStart getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Unlike the continue request, declares no PbRestorationException; how restoration fails is
     * left to AnmMonitorStatisticsFilter.restore.
     */
    public static AnmMonitorQueryStatisticsRequestStart restore(PbStore store) {
        return Builder.restore(store).build();
    }


    private final AnmMonitorStatisticsFilter filter;

    /**
     * Cached hash where 0 means not yet computed.
     */
    private int hash;


    private AnmMonitorQueryStatisticsRequestStart(Builder builder) {
        super(builder);
        this.filter = builder.filter;
    }


    public AnmMonitorStatisticsFilter getFilter() {
        return this.filter;
    }


    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorQueryStatisticsRequestStart)) {
            return false;
        }
        final AnmMonitorQueryStatisticsRequestStart other = (AnmMonitorQueryStatisticsRequestStart)obj;

        // Differing cached hashes prove inequality early; when either hash is still 0 the fields
        // are compared.
        if ((this.hash != 0)
        && (other.hash != 0)
        && (this.hash != other.hash)) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }


    @Override
    public String toString() {
        return store().toString();
    }


    @Override
    protected void storeImpl(PbStore.Builder storeBuilder) {
        super.storeImpl(storeBuilder);
        // The filter's entries go directly into this request's store rather than under a nested
        // address, so restoreImpl reads the filter from the top-level store as well.
        storeBuilder.merge(this.filter.store(), true);
    }


    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // filter is never null because the builder starts with the default filter and setFilter
        // rejects null.
        result = (prime * result) + this.filter.hashCode();
        return result;
    }

    /**
     * An overload taking this class, not an override of the base method; equals calls it after
     * casting.
     */
    protected boolean equalsImpl(AnmMonitorQueryStatisticsRequestStart other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!this.filter.equals(other.filter)) {
            return false;
        }

        return true;
    }


    public static final class Builder extends AnmMonitorQueryStatisticsRequestData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnmMonitorQueryStatisticsRequestStart source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(
            Builder builder,
            PbStore store
        ) {
            AnmMonitorQueryStatisticsRequestData.Builder.restoreImpl(builder, store);
            // Reads the filter from the whole store, matching storeImpl, which merges it at the
            // top level.
            builder.setFilter(AnmMonitorStatisticsFilter.restore(store));
        }


        /**
         * Starts at the default filter, so newInstance().build() gives a usable request without
         * any setter call.
         */
        private AnmMonitorStatisticsFilter filter = AnmMonitorStatisticsFilter.getDefaultInstance();

        private Builder() {
            super();
        }

        private Builder(AnmMonitorQueryStatisticsRequestStart source) {
            super(source);
            this.filter = source.filter;
        }


        public AnmMonitorStatisticsFilter getFilter() {
            return this.filter;
        }

        public Builder setFilter(AnmMonitorStatisticsFilter filter) {
            PbArguments.checkNotNull(filter, "filter");
            this.filter = filter;
            return this;
        }


        @Override
        public AnmMonitorQueryStatisticsRequestStart build() {
            return new AnmMonitorQueryStatisticsRequestStart(this);
        }

    } // Builder

}
