/*
 * Holds statistics filter criteria in final fields: an optional start and end date-time, a
 * timezone mode with an offset in seconds, an optional system identifier and an optional maximum
 * execution time. Values are gathered in the mutable Builder and copied into a new filter by
 * build(). store() flattens a filter into a PbStore under the fixed addresses of the Values enum,
 * and Builder.restore reads them back. Each date-time is split into a date entry and a time-of-day
 * entry, and the timezone address holds either a named timezone or an integer offset. The hash is
 * computed lazily and cached, and equals uses the cached hashes to reject unequal filters early.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;

public final class AnmMonitorStatisticsFilter {

    /**
     * Built from a fresh Builder, so it has no start, end, identifier or execution limit, UTC as
     * timezone and an offset of 0.
     */
    private static final AnmMonitorStatisticsFilter DEFAULT_INSTANCE = new AnmMonitorStatisticsFilter(Builder.newInstance());

    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    private final AnmMonitorFilterTimezone filterTimezone;
    /**
     * store() writes this only when the timezone is OFFSET, but equals and hashCode compare it in
     * every case.
     */
    private final int filterTimezoneOffsetSeconds;
    private final PbOptional<PbIdentifier> filterSystemIdentifier;
    private final PbOptional<PbIntUnsigned> maxExecutionTime;

    /**
     * Cache for hashCode; 0 means not yet computed, so a filter whose real hash is 0 recomputes it
     * on each call.
     */
    private int hash;

    public static AnmMonitorStatisticsFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any entry that is missing or unreadable in the store keeps the Builder default for that
     * field.
     */
    public static AnmMonitorStatisticsFilter restore(final PbStore store) {

        return de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatisticsFilter.Builder.restore(store)
                .build();
    }

    /**
     * Copies the builder's references, and the builder's setters replace references rather than
     * changing them, so later setter calls on the same builder leave this instance as it is.
     */
    private AnmMonitorStatisticsFilter(final Builder builder) {

        super();

        PbArguments.checkNotNull(builder, "builder");
        this.filterByDateTimeStart = builder.filterByDateTimeStart;
        this.filterByDateTimeEnd = builder.filterByDateTimeEnd;
        this.filterTimezone = builder.filterTimezone;
        this.filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        this.filterSystemIdentifier = builder.filterSystemIdentifier;
        this.maxExecutionTime = builder.maxExecutionTime;
    }

    public PbOptional<DateTime> getFilterByDateTimeStart() {

        return filterByDateTimeStart;
    }

    public PbOptional<DateTime> getFilterByDateTimeEnd() {

        return filterByDateTimeEnd;
    }

    public AnmMonitorFilterTimezone getFilterTimezone() {

        return filterTimezone;
    }

    public int getFilterTimezoneOffsetSeconds() {

        return filterTimezoneOffsetSeconds;
    }

    public PbOptional<PbIdentifier> getFilterSystemIdentifier() {

        return filterSystemIdentifier;
    }

    public PbOptional<PbIntUnsigned> getMaxExecutionTime() {

        return maxExecutionTime;
    }

    /**
     * Absent optionals write nothing, so restore() falls back to its defaults for them. The
     * timezone entry is written in every case.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The start is stored as two strings, a date and a time of day; Builder.restore joins them
        // again with DateTime.newInstance.
        if (filterByDateTimeStart.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_BY_DATE_START.getAddress(),
                    AnmMonitorDateUtils.toString(
                            PbDate.newInstance(filterByDateTimeStart.get())));
            storeBuilder.setValue(
                    Values.FILTER_BY_START_TIME.getAddress(),
                    AnmMonitorTimeUtils.toString(
                            PbTimeOfDay.newInstance(filterByDateTimeStart.get())));
        }

        if (filterByDateTimeEnd.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_BY_DATE_END.getAddress(),
                    AnmMonitorDateUtils.toString(
                            PbDate.newInstance(filterByDateTimeEnd.get())));
            storeBuilder.setValue(
                    Values.FILTER_BY_END_TIME.getAddress(),
                    AnmMonitorTimeUtils.toString(
                            PbTimeOfDay.newInstance(filterByDateTimeEnd.get())));
        }

        // Named timezones and OFFSET share one address: a named zone is stored as the enum value,
        // while OFFSET stores only the integer seconds. For OFFSET with 3600, the filterTimezone
        // entry holds the int 3600, and restore() recognises OFFSET because the entry does not
        // parse as a timezone name but does read as an int.
        if (filterTimezone != AnmMonitorFilterTimezone.OFFSET) {
            storeBuilder.setValue(
                    Values.FILTER_TIMEZONE.getAddress(),
                    filterTimezone);
        } else {
            storeBuilder.setValueInt(
                    Values.FILTER_TIMEZONE.getAddress(),
                    filterTimezoneOffsetSeconds);
        }

        if (filterSystemIdentifier.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_SYSTEM_IDENTIFIER.getAddress(),
                    filterSystemIdentifier.get());
        }

        // The unsigned value is written through its intValue, and restore() reads it back with
        // getValueInt.
        if (maxExecutionTime.isPresent()) {
            storeBuilder.setValueInt(
                    Values.MAX_EXECUTION_TIME.getAddress(),
                    maxExecutionTime.get().intValue());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Starts from the cached value and computes only while it is still 0, using the usual
        // multiply-by-31 chain over every field.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + filterByDateTimeStart.hashCode();
            result = prime * result + filterByDateTimeEnd.hashCode();
            result = prime * result + filterTimezone.hashCode();
            // The int offset is added directly instead of through a hashCode call.
            result = prime * result + filterTimezoneOffsetSeconds;
            result = prime * result + filterSystemIdentifier.hashCode();
            result = prime * result + maxExecutionTime.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnmMonitorStatisticsFilter)) {
            return false;
        }

        final AnmMonitorStatisticsFilter other = (AnmMonitorStatisticsFilter)obj;
        // Equal filters always have equal hashes, so two filters whose hashes are both cached and
        // differ cannot be equal. If either hash is still 0, the full field comparison below
        // decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!filterByDateTimeStart.equals(other.filterByDateTimeStart)) {
            return false;
        }
        if (!filterByDateTimeEnd.equals(other.filterByDateTimeEnd)) {
            return false;
        }
        if (!filterTimezone.equals(other.filterTimezone)) {
            return false;
        }
        if (filterTimezoneOffsetSeconds != other.filterTimezoneOffsetSeconds) {
            return false;
        }
        if (!filterSystemIdentifier.equals(other.filterSystemIdentifier)) {
            return false;
        }
        if (!maxExecutionTime.equals(other.maxExecutionTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // Uses the stored form, so the offset appears only when the timezone is OFFSET.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorStatisticsFilter source) {

            return new Builder(source);
        }

        /**
         * Starts from the Builder defaults and overwrites only the fields whose entries could be
         * read.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatisticsFilter.Builder.newInstance();

            final PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils.fromString(
                    store.getValue(Values.FILTER_BY_DATE_START.getAddress()));
            // A time of day is read only when a date is present. Without a readable time, the
            // start comes from the date alone via getDateTime().
            if (filterByDateStart.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils.fromString(
                        store.getValue(Values.FILTER_BY_START_TIME.getAddress()));
                if (filterByStartTime.isPresent()) {
                    builder.setFilterByDateTimeStart(
                            DateTime.newInstance(filterByDateStart.get(), filterByStartTime.get()));
                } else {
                    builder.setFilterByDateTimeStart(
                            filterByDateStart.get().getDateTime());
                }
            }

            final PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils.fromString(
                    store.getValue(Values.FILTER_BY_DATE_END.getAddress()));
            // Same rule as for the start: the end time is consulted only after a date has been
            // read.
            if (filterByDateEnd.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils.fromString(
                        store.getValue(Values.FILTER_BY_END_TIME.getAddress()));
                if (filterByEndTime.isPresent()) {
                    builder.setFilterByDateTimeEnd(
                            DateTime.newInstance(filterByDateEnd.get(), filterByEndTime.get()));
                } else {
                    builder.setFilterByDateTimeEnd(
                            filterByDateEnd.get().getDateTime());
                }
            }

            // If the entry parses as a timezone name, a named zone is taken, but a parsed OFFSET
            // is ignored and leaves UTC with offset 0. OFFSET is set only through the integer
            // branch below.
            final PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(
                    store.getValue(Values.FILTER_TIMEZONE.getAddress()));
            if (filterTimezone.isPresent()) {
                if (filterTimezone.get() != AnmMonitorFilterTimezone.OFFSET) {
                    builder.setFilterTimezone(filterTimezone.get());
                }
            } else {
                // Reached when the entry is not a timezone name. An int value such as -7200 gives
                // OFFSET with -7200 seconds. If the entry is neither a name nor an int, UTC stays.
                final PbOptional<Integer> filterTimezoneOffsetSeconds = store.getValueInt(
                        Values.FILTER_TIMEZONE.getAddress());
                if (filterTimezoneOffsetSeconds.isPresent()) {
                    builder.setFilterTimezone(AnmMonitorFilterTimezone.OFFSET);
                    builder.setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get());
                }
            }

            final PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier.fromString(
                    store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
            if (filterSystemIdentifier.isPresent()) {
                // Passes the whole optional, which is known to be present here.
                builder.setFilterSystemIdentifier(
                        filterSystemIdentifier);
            }

            // The optional int from the store is handed to PbIntUnsigned.fromInt directly, and
            // only a present result replaces the empty default.
            final PbOptional<PbIntUnsigned> maxExecutionTime = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.MAX_EXECUTION_TIME.getAddress()));
            if (maxExecutionTime.isPresent()) {
                builder.setMaxExecutionTime(maxExecutionTime);
            }

            return builder;
        }

        /**
         * Mutable working copies of the filter fields. Each setter replaces a reference and
         * returns this, so calls can be chained.
         */
        private PbOptional<DateTime> filterByDateTimeStart;
        private PbOptional<DateTime> filterByDateTimeEnd;
        private AnmMonitorFilterTimezone filterTimezone;
        private int filterTimezoneOffsetSeconds;
        private PbOptional<PbIdentifier> filterSystemIdentifier;
        private PbOptional<PbIntUnsigned> maxExecutionTime;

        /**
         * Sets the defaults used by getDefaultInstance() and restore(). The offset is left at the
         * Java default of 0.
         */
        private Builder() {

            super();

            this.filterByDateTimeStart = PbOptional.empty();
            this.filterByDateTimeEnd = PbOptional.empty();
            this.filterTimezone = AnmMonitorFilterTimezone.UTC;
            this.filterSystemIdentifier = PbOptional.empty();
            this.maxExecutionTime = PbOptional.empty();
        }

        /**
         * Used by newBuilder(): starts from the filter's values so that single fields can be
         * changed and a new filter built.
         */
        private Builder(final AnmMonitorStatisticsFilter source) {

            super();

            PbArguments.checkNotNull(source, "source");
            this.filterByDateTimeStart = source.filterByDateTimeStart;
            this.filterByDateTimeEnd = source.filterByDateTimeEnd;
            this.filterTimezone = source.filterTimezone;
            this.filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            this.filterSystemIdentifier = source.filterSystemIdentifier;
            this.maxExecutionTime = source.maxExecutionTime;
        }

        public PbOptional<DateTime> getFilterByDateTimeStart() {

            return filterByDateTimeStart;
        }

        /**
         * The optional overload accepts PbOptional.empty() to clear the start. Only a null
         * optional is rejected.
         */
        public Builder setFilterByDateTimeStart(final PbOptional<DateTime> filterByDateTimeStart) {

            PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");
            this.filterByDateTimeStart = filterByDateTimeStart;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of, and then the optional overload applies its null
         * check to the wrapper.
         */
        public Builder setFilterByDateTimeStart(final DateTime filterByDateTimeStart) {

            return setFilterByDateTimeStart(PbOptional.of(filterByDateTimeStart));
        }

        public PbOptional<DateTime> getFilterByDateTimeEnd() {

            return filterByDateTimeEnd;
        }

        /**
         * An empty optional clears the end, while a null optional is rejected.
         */
        public Builder setFilterByDateTimeEnd(final PbOptional<DateTime> filterByDateTimeEnd) {

            PbArguments.checkNotNull(filterByDateTimeEnd, "filterByDateTimeEnd");
            this.filterByDateTimeEnd = filterByDateTimeEnd;
            return this;
        }

        public Builder setFilterByDateTimeEnd(final DateTime filterByDateTimeEnd) {

            return setFilterByDateTimeEnd(PbOptional.of(filterByDateTimeEnd));
        }

        public AnmMonitorFilterTimezone getFilterTimezone() {

            return filterTimezone;
        }

        /**
         * Rejects null, so the filter's timezone is never null, which hashCode and equals depend
         * on.
         */
        public Builder setFilterTimezone(final AnmMonitorFilterTimezone filterTimezone) {

            PbArguments.checkNotNull(filterTimezone, "filterTimezone");
            this.filterTimezone = filterTimezone;
            return this;
        }

        public int getFilterTimezoneOffsetSeconds() {

            return filterTimezoneOffsetSeconds;
        }

        /**
         * Not checked and not tied to the timezone: the value is kept even when the timezone is
         * not OFFSET.
         */
        public Builder setFilterTimezoneOffsetSeconds(final int filterTimezoneOffsetSeconds) {

            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            return this;
        }

        public PbOptional<PbIdentifier> getFilterSystemIdentifier() {

            return filterSystemIdentifier;
        }

        /**
         * Accepts an empty optional to clear the identifier and rejects a null optional.
         */
        public Builder setFilterSystemIdentifier(final PbOptional<PbIdentifier> filterSystemIdentifier) {

            PbArguments.checkNotNull(filterSystemIdentifier, "filterSystemIdentifier");
            this.filterSystemIdentifier = filterSystemIdentifier;
            return this;
        }

        public Builder setFilterSystemIdentifier(final PbIdentifier filterSystemIdentifier) {

            return setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
        }

        public PbOptional<PbIntUnsigned> getMaxExecutionTime() {

            return maxExecutionTime;
        }

        /**
         * Accepts an empty optional to remove the limit and rejects a null optional.
         */
        public Builder setMaxExecutionTime(final PbOptional<PbIntUnsigned> maxExecutionTime) {

            PbArguments.checkNotNull(maxExecutionTime, "maxExecutionTime");
            this.maxExecutionTime = maxExecutionTime;
            return this;
        }

        public Builder setMaxExecutionTime(final PbIntUnsigned maxExecutionTime) {

            return setMaxExecutionTime(PbOptional.of(maxExecutionTime));
        }

        /**
         * Convenience overload that turns the raw int into PbIntUnsigned through fromInt before it
         * is stored.
         */
        public Builder setMaxExecutionTime(final int maxExecutionTime) {

            return setMaxExecutionTime(PbIntUnsigned.fromInt(maxExecutionTime));
        }

        /**
         * Each call creates a new, independent filter from the current builder state.
         */
        public de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatisticsFilter build() {

            return new de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatisticsFilter(this);
        }

        /**
         * Builds a temporary filter and stores it, so the result reflects the builder state at the
         * time of the call.
         */
        public PbStore store() {

            return build().store();
        }

        /**
         * Hash and equality come from a freshly built filter, so they change whenever a setter
         * changes the builder.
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

            final Builder other = (Builder)obj;

            // Two builders are equal when the filters they would build are equal, and that
            // comparison includes the offset even under a named timezone.
            return build().equals(other.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Store keys for every persisted field. Start and end each use two keys, one for the date and
     * one for the time, and the timezone key holds either a name or an int.
     */
    private static enum Values implements PbStoreField {

        FILTER_BY_DATE_START("filterByDateStart"),
        FILTER_BY_DATE_END("filterByDateEnd"),
        FILTER_BY_START_TIME("filterByStartTime"),
        FILTER_BY_END_TIME("filterByEndTime"),
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
        MAX_EXECUTION_TIME("maxExecutionTime");

        private final PbStoreAddress address;

        /**
         * Each key string is wrapped into a PbStoreAddress once, when the enum constant is
         * created.
         */
        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return address;
        }
    }
}
