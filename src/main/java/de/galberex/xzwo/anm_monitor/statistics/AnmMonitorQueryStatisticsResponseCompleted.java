/*
 * Immutable completed response holding one AnmMonitorStatistics value, created through the nested
 * Builder and convertible to and from a PbStore. storeImpl merges the statistics' own store into
 * this response's store at the top level, and restore reads the statistics back from that same
 * store. A shared default instance wraps AnmMonitorStatistics.getDefaultInstance. The base
 * response Builder.restore restores this type whenever the pending response's identifier address
 * is absent. hashCode caches its result, and equals uses cached hashes as a quick mismatch check.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * Contains the statistics that match the criteria given to a AnmMonitorQueryStatisticsRequestStart or
 * AnmMonitorQueryStatisticsRequestContinue.
 */
public final class AnmMonitorQueryStatisticsResponseCompleted extends AnmMonitorQueryStatisticsResponseData
{
    private final AnmMonitorStatistics statistics;

    private int hash;
    /**
     * Set once during class initialization from an empty builder, so it holds the default
     * statistics.
     */
    private static final AnmMonitorQueryStatisticsResponseCompleted DEFAULT_INSTANCE =
        new AnmMonitorQueryStatisticsResponseCompleted(AnmMonitorQueryStatisticsResponseCompleted.Builder.newInstance());

    public static AnmMonitorQueryStatisticsResponseCompleted getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Declares no PbRestorationException; any failure depends on AnmMonitorStatistics.restore.
     */
    public static AnmMonitorQueryStatisticsResponseCompleted restore(PbStore store) {
        return AnmMonitorQueryStatisticsResponseCompleted.Builder.restore(store).build();
    }


    private AnmMonitorQueryStatisticsResponseCompleted(Builder builder) {
        super(builder);
        this.statistics = builder.statistics;
    }

    public AnmMonitorStatistics getStatistics() {
        return this.statistics;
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
        // A cached 0 means the hash has not been computed, so the hashCodeImpl result is stored
        // for later calls.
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
        if (!(obj instanceof AnmMonitorQueryStatisticsResponseCompleted)) {
            return false;
        }
        final AnmMonitorQueryStatisticsResponseCompleted other = (AnmMonitorQueryStatisticsResponseCompleted)obj;

        // Differing cached hashes prove inequality without comparing statistics; a 0 on either
        // side falls through to equalsImpl.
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
        PbStore statisticsStore = this.statistics.store();
        // Merged at the top level, so the statistics entries share the address space with this
        // response; restoreImpl reads them from the same store.
        storeBuilder.merge(statisticsStore, true);
    }


    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // statistics cannot be null: the builder starts with the default instance and
        // setStatistics rejects null.
        result = (prime * result) + this.statistics.hashCode();
        return result;
    }

    /**
     * An overload taking this class rather than an override of the base method; equals calls it
     * after casting.
     */
    protected boolean equalsImpl(AnmMonitorQueryStatisticsResponseCompleted other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!this.statistics.equals(other.statistics)) {
            return false;
        }

        return true;
    }



    public static final class Builder extends AnmMonitorQueryStatisticsResponseData.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnmMonitorQueryStatisticsResponseCompleted source) {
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
            AnmMonitorQueryStatisticsResponseData.Builder.restoreImpl(builder, store);
            // Runs the base step first and then restores the statistics from the whole store, in
            // the same order storeImpl writes them.
            builder.setStatistics(AnmMonitorStatistics.restore(store));
        }


        private AnmMonitorStatistics statistics = AnmMonitorStatistics.getDefaultInstance();

        private Builder() {
            super();
        }

        private Builder(AnmMonitorQueryStatisticsResponseCompleted source) {
            // Uses the no-argument base constructor and checks source here before copying its
            // statistics.
            super();
            PbArguments.checkNotNull(source, "source");
            this.statistics = source.statistics;
        }


        public AnmMonitorStatistics getStatistics() {
            return this.statistics;
        }

        /**
         * The statistics that match the criteria.
         */
        public Builder setStatistics(AnmMonitorStatistics statistics) {
            PbArguments.checkNotNull(statistics, "statistics");
            this.statistics = statistics;
            return this;
        }


        @Override
        public AnmMonitorQueryStatisticsResponseCompleted build() {
            return new AnmMonitorQueryStatisticsResponseCompleted(this);
        }

    } // Builder


}
