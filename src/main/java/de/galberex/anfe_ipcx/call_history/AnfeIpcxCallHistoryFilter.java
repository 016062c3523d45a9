/*
 * Holds one immutable call-history query: a paging window (a required start index and an optional
 * count) plus optional filter criteria such as result set, node, route, time range, number,
 * priority, time zone, duration bounds and call identifiers. Instances are assembled through the
 * nested Builder, either directly, from one of the preset factories, or by copying an existing
 * filter. store() writes the filter into a PbStore under the addresses held by the Values and
 * Stores enums, and restore reads that store back through Builder.restore. Only present optional
 * fields are written, and restore leaves any address it does not find at the builder default. The
 * hash code is computed on first use and cached in a field that equals also reads.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;

/**
 * All fields are final and are set once, from a Builder, in the constructor, so a built filter
 * never changes; use newBuilder to derive a changed copy.
 */
public class AnfeIpcxCallHistoryFilter {

    /**
     * Returns one shared instance built from an untouched Builder, so it has start index 0, count
     * 10 and every filter empty.
     */
    public static AnfeIpcxCallHistoryFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads the clock once and takes year, month and day from that single reading, so start and
     * end always fall on the same calendar day: midnight through 23:59:59 of it, with a count of
     * 1000.
     */
    public static AnfeIpcxCallHistoryFilter newInstanceToday() {

        // A fresh builder starts from the defaults, so every field not set below stays empty and
        // the start index stays 0.
        Builder builder = Builder.newInstance();
        DateTime dateTimeNow = DateTime.newInstanceNow();

        builder.setFilterByDateTimeStart(DateTime.newInstance(
                dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay(), 0, 0, 0));
        builder.setFilterByDateTimeEnd(DateTime.newInstance(
                dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay(), 23, 59, 59));
        // Replaces the builder default of 10 so that a full day of calls fits in one page.
        builder.setCount(PbIntUnsigned.valueOf(1000));

        return builder.build();
    }

    /**
     * Covers the year so far rather than the whole year: from January 1 at 00:00:00 to 23:59:59 of
     * the current day, both in the year read from one clock reading.
     */
    public static AnfeIpcxCallHistoryFilter newInstanceThisYear() {

        Builder builder = Builder.newInstance();
        DateTime dateTimeNow = DateTime.newInstanceNow();

        builder.setFilterByDateTimeStart(DateTime.newInstance(
                dateTimeNow.getYear(), 1, 1, 0, 0, 0));
        // The end uses today's month and day, not December 31, so calls dated after today fall
        // outside the window.
        builder.setFilterByDateTimeEnd(DateTime.newInstance(
                dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay(), 23, 59, 59));
        builder.setCount(PbIntUnsigned.valueOf(1000));

        return builder.build();
    }

    /**
     * Rebuilds a filter from a store written by store(); a PbRestorationException from
     * Builder.restore, for example when the start index address is missing, propagates and no
     * filter is returned.
     */
    public static AnfeIpcxCallHistoryFilter restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's field references at this moment, so later setter calls on the same
     * builder do not reach this instance; the cached hash starts at 0, meaning not yet computed.
     */
    public AnfeIpcxCallHistoryFilter(Builder builder) {
        // Rejects a null builder before any field is read.
        PbArguments.checkNotNull(builder, "builder");
        this.startIndex = builder.startIndex;
        this.count = builder.count;
        this.filterByResult = builder.filterByResult;
        this.filterByNode = builder.filterByNode;
        this.filterByRoute = builder.filterByRoute;
        this.filterByDateTimeStart = builder.filterByDateTimeStart;
        this.filterByDateTimeEnd = builder.filterByDateTimeEnd;
        this.filterByNumber = builder.filterByNumber;
        this.filterByNumberMode = builder.filterByNumberMode;
        this.filterTagSet = builder.filterTagSet;
        this.filterByPriority = builder.filterByPriority;
        this.filterTimezone = builder.filterTimezone;
        this.filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        this.filterDurationGreater = builder.filterDurationGreater;
        this.filterDurationLess = builder.filterDurationLess;
        this.filterSystemIdentifier = builder.filterSystemIdentifier;
        this.filterSipCallId = builder.filterSipCallId;
        this.filterMsCorrelationId = builder.filterMsCorrelationId;
    }

    /**
     * The start index is the only paging field that is not optional, so this never returns an
     * empty wrapper.
     */
    public PbIntUnsigned getStartIndex() {
        return startIndex;
    }

    /**
     * An empty count is a valid state reachable through Builder.setCount with an empty PbOptional;
     * store() then writes no count address.
     */
    public PbOptional<PbIntUnsigned> getCount() {
        return count;
    }

    public PbOptional<AnfeIpcxCallHistoryCallResultSet> getFilterByResult() {
        return filterByResult;
    }

    public PbOptional<String> getFilterByNode() {
        return filterByNode;
    }

    public PbOptional<String> getFilterByRoute() {
        return filterByRoute;
    }

    public PbOptional<DateTime> getFilterByDateTimeStart() {
        return filterByDateTimeStart;
    }

    public PbOptional<DateTime> getFilterByDateTimeEnd() {
        return filterByDateTimeEnd;
    }

    public PbOptional<String> getFilterByNumber() {
        return filterByNumber;
    }

    public PbOptional<AnfeIpcxCallHistoryFilterNumberMode> getFilterByNumberMode() {
        return filterByNumberMode;
    }

    public PbOptional<PbTagSet> getFilterTagSet() {
        return filterTagSet;
    }

    public PbOptional<AnfeIpcxCallHistoryCallPrioritySet> getFilterByPriority() {
        return filterByPriority;
    }

    public PbOptional<AnmMonitorFilterTimezone> getFilterTimezone() {
        return filterTimezone;
    }

    public PbOptional<PbIntUnsigned> getFilterTimezoneOffsetSeconds() {
        return filterTimezoneOffsetSeconds;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
        return filterDurationGreater;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationLess() {
        return filterDurationLess;
    }

    public PbOptional<PbIdentifier> getFilterSystemIdentifier() {
        return filterSystemIdentifier;
    }

    public PbOptional<String> getFilterSipCallId() {
        return filterSipCallId;
    }

    public PbOptional<String> getFilterMsCorrelationId() {
        return filterMsCorrelationId;
    }

    /**
     * Writes the start index unconditionally and every other field only when present, so the store
     * carries exactly the set fields. Strings are written as they are; numbers go through
     * setValueInt; DateTime, mode, tag set, priority set, time zone and identifier are written as
     * their toString text, which Builder.restore parses back with the matching fromString. The
     * result set is the one field written as a nested store.
     */
    public PbStore store() {

        // A new store builder per call, so each store() result is independent of earlier ones.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written without a presence check because Builder.restore treats a missing start index as
        // an error.
        storeBuilder.setValueInt(Values.START_INDEX.getAddress(), startIndex.intValue());

        if (count.isPresent()) {
            storeBuilder.setValueInt(Values.COUNT.getAddress(), count.get().intValue());
        }

        if (filterByResult.isPresent()) {
            // The result set serializes itself into a sub-store placed under the Stores address,
            // rather than as a single text value.
            storeBuilder.setStore(Stores.FILTER_BY_RESULT.getAddress(), filterByResult.get().store());
        }

        if (filterByNode.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_NODE.getAddress(), filterByNode.get());
        }

        if (filterByRoute.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_ROUTE.getAddress(), filterByRoute.get());
        }

        if (filterByDateTimeStart.isPresent()) {
            // The text form of DateTime is what Builder.restore hands to DateTime.fromString, so
            // the two must stay in step.
            storeBuilder.setValue(Values.FILTER_BY_DATE_TIME_START.getAddress(), filterByDateTimeStart.get().toString());
        }

        if (filterByDateTimeEnd.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_DATE_TIME_END.getAddress(), filterByDateTimeEnd.get().toString());
        }

        if (filterByNumber.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_NUMBER.getAddress(), filterByNumber.get());
        }

        if (filterByNumberMode.isPresent()) {
            // Mode is stored as its text and read back with
            // AnfeIpcxCallHistoryFilterNumberMode.fromString.
            storeBuilder.setValue(Values.FILTER_BY_NUMBER_MODE.getAddress(), filterByNumberMode.get().toString());
        }

        if (filterTagSet.isPresent()) {
            storeBuilder.setValue(Values.FILTER_TAG_SET.getAddress(), filterTagSet.get().toString());
        }

        if (filterByPriority.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_PRIORITY.getAddress(), filterByPriority.get().toString());
        }

        if (filterTimezone.isPresent()) {
            storeBuilder.setValue(Values.FILTER_TIMEZONE.getAddress(), filterTimezone.get().toString());
        }

        if (filterTimezoneOffsetSeconds.isPresent()) {
            // Offset and duration bounds are stored as plain ints via intValue and rebuilt through
            // PbIntUnsigned.fromInt on restore.
            storeBuilder.setValueInt(Values.FILTER_TIMEZONE_OFFSET_SECONDS.getAddress(), filterTimezoneOffsetSeconds.get().intValue());
        }

        if (filterDurationGreater.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_GREATER.getAddress(), filterDurationGreater.get().intValue());
        }

        if (filterDurationLess.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_LESS.getAddress(), filterDurationLess.get().intValue());
        }

        if (filterSystemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), filterSystemIdentifier.get().toString());
        }

        if (filterSipCallId.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SIP_CALL_ID.getAddress(), filterSipCallId.get());
        }

        if (filterMsCorrelationId.isPresent()) {
            storeBuilder.setValue(Values.FILTER_MS_CORRELATION_ID.getAddress(), filterMsCorrelationId.get());
        }

        // Fields absent here leave no address in the store, which is how restore tells a present
        // value from an unset one.
        return storeBuilder.build();
    }

    /**
     * Returns a builder pre-filled with this filter's values; changing it and calling build yields
     * a new filter and leaves this one as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computes the hash once and caches it in the hash field; 0 doubles as the marker for not yet
     * computed, so a filter whose real hash is 0 recomputes it on every call but still returns the
     * same value.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Standard multiply-and-add combination over all eighteen fields in declaration order;
            // with result starting at 1, the first step gives 31 + startIndex.hashCode(), then
            // each later field adds to 31 times the running value, with int overflow wrapping.
            final int prime = 31;
            result = 1;
            result = prime * result + startIndex.hashCode();
            result = prime * result + count.hashCode();
            result = prime * result + filterByResult.hashCode();
            result = prime * result + filterByNode.hashCode();
            result = prime * result + filterByRoute.hashCode();
            result = prime * result + filterByDateTimeStart.hashCode();
            result = prime * result + filterByDateTimeEnd.hashCode();
            result = prime * result + filterByNumber.hashCode();
            result = prime * result + filterByNumberMode.hashCode();
            result = prime * result + filterTagSet.hashCode();
            result = prime * result + filterByPriority.hashCode();
            result = prime * result + filterTimezone.hashCode();
            result = prime * result + filterTimezoneOffsetSeconds.hashCode();
            result = prime * result + filterDurationGreater.hashCode();
            result = prime * result + filterDurationLess.hashCode();
            result = prime * result + filterSystemIdentifier.hashCode();
            result = prime * result + filterSipCallId.hashCode();
            result = prime * result + filterMsCorrelationId.hashCode();
            // The cache is written only after every field has been folded in, so a partly computed
            // value is never stored.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal without looking at any field.
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for null, and a Builder is never equal to a
        // filter.
        if (!(obj instanceof AnfeIpcxCallHistoryFilter)) {
            return false;
        }
        AnfeIpcxCallHistoryFilter other = (AnfeIpcxCallHistoryFilter) obj;
        // Shortcut that applies only when both hashes are already cached and non-zero: different
        // hashes prove inequality. When either side has not computed its hash, the full comparison
        // below runs instead.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Compares each field with equals in declaration order and stops at the first mismatch;
        // empty and present optionals compare through PbOptional.equals.
        if (!this.startIndex.equals(other.startIndex)) {
            return false;
        }
        if (!this.count.equals(other.count)) {
            return false;
        }
        if (!this.filterByResult.equals(other.filterByResult)) {
            return false;
        }
        if (!this.filterByNode.equals(other.filterByNode)) {
            return false;
        }
        if (!this.filterByRoute.equals(other.filterByRoute)) {
            return false;
        }
        if (!this.filterByDateTimeStart.equals(other.filterByDateTimeStart)) {
            return false;
        }
        if (!this.filterByDateTimeEnd.equals(other.filterByDateTimeEnd)) {
            return false;
        }
        if (!this.filterByNumber.equals(other.filterByNumber)) {
            return false;
        }
        if (!this.filterByNumberMode.equals(other.filterByNumberMode)) {
            return false;
        }
        if (!this.filterTagSet.equals(other.filterTagSet)) {
            return false;
        }
        if (!this.filterByPriority.equals(other.filterByPriority)) {
            return false;
        }
        if (!this.filterTimezone.equals(other.filterTimezone)) {
            return false;
        }
        if (!this.filterTimezoneOffsetSeconds.equals(other.filterTimezoneOffsetSeconds)) {
            return false;
        }
        if (!this.filterDurationGreater.equals(other.filterDurationGreater)) {
            return false;
        }
        if (!this.filterDurationLess.equals(other.filterDurationLess)) {
            return false;
        }
        if (!this.filterSystemIdentifier.equals(other.filterSystemIdentifier)) {
            return false;
        }
        if (!this.filterSipCallId.equals(other.filterSipCallId)) {
            return false;
        }
        if (!this.filterMsCorrelationId.equals(other.filterMsCorrelationId)) {
            return false;
        }
        // Reached only when all eighteen fields match, which agrees with hashCode covering the
        // same eighteen fields.
        return true;
    }

    /**
     * Builds a fresh store on every call, so the text shows the start index plus only the optional
     * fields that are present.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable companion used to assemble a filter. Its field initializers hold the defaults (start
     * index 0, count 10, all filters empty); each setter returns the builder for chaining.
     * Optional setters accept an empty PbOptional to clear a field but reject null, and the
     * plain-value overloads wrap the value in PbOptional.of.
     */
    public static final class Builder {

        /**
         * Starts from the field defaults only; nothing is read from any existing filter.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Pre-fills the builder from an existing filter; a null source is rejected inside the
         * private constructor.
         */
        public static Builder copyOf(AnfeIpcxCallHistoryFilter source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store, one field per block. The start index is required and
         * its absence throws; every other field is set only when its address yields a present
         * value, otherwise the builder default stays in place. The builder is returned unbuilt so
         * callers can still change it.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {

            // A null store is rejected before any address is read.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            //
            // startIndex
            //

            {
                // getValueInt's result is passed straight to PbIntUnsigned.fromInt, and any empty
                // outcome from that chain counts as a missing start index.
                PbOptional<PbIntUnsigned> startIndex = PbIntUnsigned.fromInt(store.getValueInt(Values.START_INDEX.getAddress()));
                if (startIndex.isPresent()) {
                    builder.setStartIndex(startIndex.get());
                } else {
                    // Throwing here aborts the whole restore, so no builder with a guessed start
                    // index is ever returned.
                    throw PbRestorationException.newMissingAddressInstance(Values.START_INDEX.getAddress());
                }
            }

            //
            // count
            //

            {
                // When no count is stored, the count setter is skipped and the builder keeps its
                // default of 10, not an empty count.
                PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
                if (count.isPresent()) {
                    builder.setCount(count.get());
                }
            }

            //
            // filterByResult
            //

            {
                // The result set is read with getStore, matching the setStore call in store(); a
                // restore failure inside the nested store propagates out of this method.
                PbOptional<PbStore> filterByResultStore = store.getStore(Stores.FILTER_BY_RESULT.getAddress());
                if (filterByResultStore.isPresent()) {
                    builder.setFilterByResult(AnfeIpcxCallHistoryCallResultSet.restore(filterByResultStore.get()));
                }
            }

            //
            // filterByNode
            //

            {
                // Plain string fields are taken from getValue unchanged, with no parsing step.
                PbOptional<String> filterByNode = store.getValue(Values.FILTER_BY_NODE.getAddress());
                if (filterByNode.isPresent()) {
                    builder.setFilterByNode(filterByNode.get());
                }
            }

            //
            // filterByRoute
            //

            {
                PbOptional<String> filterByRoute = store.getValue(Values.FILTER_BY_ROUTE.getAddress());
                if (filterByRoute.isPresent()) {
                    builder.setFilterByRoute(filterByRoute.get());
                }
            }

            //
            // filterByDateTimeStart
            //

            {
                // DateTime.fromString takes the optional text from getValue directly and yields an
                // optional DateTime; an empty outcome leaves the start of the range unset.
                PbOptional<DateTime> filterByDateTimeStart = DateTime.fromString(store.getValue(Values.FILTER_BY_DATE_TIME_START.getAddress()));
                if (filterByDateTimeStart.isPresent()) {
                    builder.setFilterByDateTimeStart(filterByDateTimeStart.get());
                }
            }

            //
            // filterByDateTimeEnd
            //

            {
                // Same parsing as the start field; the two ends are restored independently, so a
                // store may yield only one of them.
                PbOptional<DateTime> filterByDateTimeEnd = DateTime.fromString(store.getValue(Values.FILTER_BY_DATE_TIME_END.getAddress()));
                if (filterByDateTimeEnd.isPresent()) {
                    builder.setFilterByDateTimeEnd(filterByDateTimeEnd.get());
                }
            }

            //
            // filterByNumber
            //

            {
                PbOptional<String> filterByNumber = store.getValue(Values.FILTER_BY_NUMBER.getAddress());
                if (filterByNumber.isPresent()) {
                    builder.setFilterByNumber(filterByNumber.get());
                }
            }

            //
            // filterByNumberMode
            //

            {
                // The mode text is parsed by the mode type's own fromString; an empty outcome
                // leaves the mode unset.
                PbOptional<AnfeIpcxCallHistoryFilterNumberMode> filterByNumberMode = AnfeIpcxCallHistoryFilterNumberMode.fromString(store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
                if (filterByNumberMode.isPresent()) {
                    builder.setFilterByNumberMode(filterByNumberMode.get());
                }
            }

            //
            // filterTagSet
            //

            {
                // Tag sets come back from the text written by PbTagSet.toString in store().
                PbOptional<PbTagSet> filterTagSet = PbTagSet.fromString(store.getValue(Values.FILTER_TAG_SET.getAddress()));
                if (filterTagSet.isPresent()) {
                    builder.setFilterTagSet(filterTagSet.get());
                }
            }

            //
            // filterByPriority
            //

            {
                // Priority set text is parsed by the priority set type; an empty outcome leaves
                // the field unset.
                PbOptional<AnfeIpcxCallHistoryCallPrioritySet> filterByPriority = AnfeIpcxCallHistoryCallPrioritySet.fromString(store.getValue(Values.FILTER_BY_PRIORITY.getAddress()));
                if (filterByPriority.isPresent()) {
                    builder.setFilterByPriority(filterByPriority.get());
                }
            }

            //
            // filterTimezone
            //

            {
                // The time zone is restored from its text independently of the offset field below;
                // neither depends on the other here.
                PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(store.getValue(Values.FILTER_TIMEZONE.getAddress()));
                if (filterTimezone.isPresent()) {
                    builder.setFilterTimezone(filterTimezone.get());
                }
            }

            //
            // filterTimezoneOffsetSeconds
            //

            {
                // Offset seconds go through the same int-to-unsigned conversion as the start
                // index, but an empty outcome only leaves the field unset instead of throwing.
                PbOptional<PbIntUnsigned> filterTimezoneOffsetSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_TIMEZONE_OFFSET_SECONDS.getAddress()));
                if (filterTimezoneOffsetSeconds.isPresent()) {
                    builder.setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get());
                }
            }

            //
            // filterDurationGreater
            //

            {
                // The lower and upper duration bounds are restored independently, so either may be
                // present without the other.
                PbOptional<PbIntUnsigned> filterDurationGreater = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_GREATER.getAddress()));
                if (filterDurationGreater.isPresent()) {
                    builder.setFilterDurationGreater(filterDurationGreater.get());
                }
            }

            //
            // filterDurationLess
            //

            {
                PbOptional<PbIntUnsigned> filterDurationLess = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_LESS.getAddress()));
                if (filterDurationLess.isPresent()) {
                    builder.setFilterDurationLess(filterDurationLess.get());
                }
            }

            //
            // filterSystemIdentifier
            //

            {
                // The identifier text is parsed by PbIdentifier.fromString.
                PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier.fromString(store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
                if (filterSystemIdentifier.isPresent()) {
                    builder.setFilterSystemIdentifier(filterSystemIdentifier.get());
                }
            }

            //
            // filterSipCallId
            //

            {
                PbOptional<String> filterSipCallId = store.getValue(Values.FILTER_SIP_CALL_ID.getAddress());
                if (filterSipCallId.isPresent()) {
                    builder.setFilterSipCallId(filterSipCallId.get());
                }
            }

            //
            // filterMsCorrelationId
            //

            {
                PbOptional<String> filterMsCorrelationId = store.getValue(Values.FILTER_MS_CORRELATION_ID.getAddress());
                if (filterMsCorrelationId.isPresent()) {
                    builder.setFilterMsCorrelationId(filterMsCorrelationId.get());
                }
            }

            // Returned unbuilt so callers can adjust fields before calling build.
            return builder;
        }

        /**
         * Leaves every field at its initializer default.
         */
        private Builder() {
        }

        /**
         * Copies each field reference from the source, so the builder starts from exactly the
         * source's values and can then be changed without touching the source.
         */
        private Builder(AnfeIpcxCallHistoryFilter source) {
            PbArguments.checkNotNull(source, "source");
            this.startIndex = source.startIndex;
            this.count = source.count;
            this.filterByResult = source.filterByResult;
            this.filterByNode = source.filterByNode;
            this.filterByRoute = source.filterByRoute;
            this.filterByDateTimeStart = source.filterByDateTimeStart;
            this.filterByDateTimeEnd = source.filterByDateTimeEnd;
            this.filterByNumber = source.filterByNumber;
            this.filterByNumberMode = source.filterByNumberMode;
            this.filterTagSet = source.filterTagSet;
            this.filterByPriority = source.filterByPriority;
            this.filterTimezone = source.filterTimezone;
            this.filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            this.filterDurationGreater = source.filterDurationGreater;
            this.filterDurationLess = source.filterDurationLess;
            this.filterSystemIdentifier = source.filterSystemIdentifier;
            this.filterSipCallId = source.filterSipCallId;
            this.filterMsCorrelationId = source.filterMsCorrelationId;
        }

        public PbIntUnsigned getStartIndex() {
            return startIndex;
        }

        /**
         * The start index cannot be cleared, only replaced; null is rejected, which keeps the
         * filter's one required field present.
         */
        public Builder setStartIndex(PbIntUnsigned startIndex) {
            PbArguments.checkNotNull(startIndex, "startIndex");
            this.startIndex = startIndex;
            return this;
        }

        public PbOptional<PbIntUnsigned> getCount() {
            return count;
        }

        /**
         * Passing an empty PbOptional removes the count, so store() writes no count address; null
         * itself is rejected.
         */
        public Builder setCount(PbOptional<PbIntUnsigned> count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        /**
         * Wraps a single value and delegates, so the null check in the optional-taking overload
         * also guards this path.
         */
        public Builder setCount(PbIntUnsigned count) {
            return setCount(PbOptional.of(count));
        }

        /**
         * Converts a boxed Integer through PbIntUnsigned.valueOf before wrapping, so that
         * conversion decides how a value it cannot accept is handled.
         */
        public Builder setCount(Integer count) {
            return setCount(PbIntUnsigned.valueOf(count));
        }

        public PbOptional<AnfeIpcxCallHistoryCallResultSet> getFilterByResult() {
            return filterByResult;
        }

        /**
         * Same contract as the other optional setters: empty clears the field, null is rejected.
         */
        public Builder setFilterByResult(PbOptional<AnfeIpcxCallHistoryCallResultSet> filterByResult) {
            PbArguments.checkNotNull(filterByResult, "filterByResult");
            this.filterByResult = filterByResult;
            return this;
        }

        public Builder setFilterByResult(AnfeIpcxCallHistoryCallResultSet filterByResult) {
            return setFilterByResult(PbOptional.of(filterByResult));
        }

        public PbOptional<String> getFilterByNode() {
            return filterByNode;
        }

        public Builder setFilterByNode(PbOptional<String> filterByNode) {
            PbArguments.checkNotNull(filterByNode, "filterByNode");
            this.filterByNode = filterByNode;
            return this;
        }

        public Builder setFilterByNode(String filterByNode) {
            return setFilterByNode(PbOptional.of(filterByNode));
        }

        public PbOptional<String> getFilterByRoute() {
            return filterByRoute;
        }

        public Builder setFilterByRoute(PbOptional<String> filterByRoute) {
            PbArguments.checkNotNull(filterByRoute, "filterByRoute");
            this.filterByRoute = filterByRoute;
            return this;
        }

        public Builder setFilterByRoute(String filterByRoute) {
            return setFilterByRoute(PbOptional.of(filterByRoute));
        }

        public PbOptional<DateTime> getFilterByDateTimeStart() {
            return filterByDateTimeStart;
        }

        /**
         * Sets only the start of the time range; the end is set on its own, and nothing here
         * checks that start comes before end.
         */
        public Builder setFilterByDateTimeStart(PbOptional<DateTime> filterByDateTimeStart) {
            PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");
            this.filterByDateTimeStart = filterByDateTimeStart;
            return this;
        }

        public Builder setFilterByDateTimeStart(DateTime filterByDateTimeStart) {
            return setFilterByDateTimeStart(PbOptional.of(filterByDateTimeStart));
        }

        public PbOptional<DateTime> getFilterByDateTimeEnd() {
            return filterByDateTimeEnd;
        }

        public Builder setFilterByDateTimeEnd(PbOptional<DateTime> filterByDateTimeEnd) {
            PbArguments.checkNotNull(filterByDateTimeEnd, "filterByDateTimeEnd");
            this.filterByDateTimeEnd = filterByDateTimeEnd;
            return this;
        }

        public Builder setFilterByDateTimeEnd(DateTime filterByDateTimeEnd) {
            return setFilterByDateTimeEnd(PbOptional.of(filterByDateTimeEnd));
        }

        public PbOptional<String> getFilterByNumber() {
            return filterByNumber;
        }

        public Builder setFilterByNumber(PbOptional<String> filterByNumber) {
            PbArguments.checkNotNull(filterByNumber, "filterByNumber");
            this.filterByNumber = filterByNumber;
            return this;
        }

        public Builder setFilterByNumber(String filterByNumber) {
            return setFilterByNumber(PbOptional.of(filterByNumber));
        }

        public PbOptional<AnfeIpcxCallHistoryFilterNumberMode> getFilterByNumberMode() {
            return filterByNumberMode;
        }

        /**
         * Number and mode are separate fields, so a mode can be set with no number and the
         * reverse.
         */
        public Builder setFilterByNumberMode(PbOptional<AnfeIpcxCallHistoryFilterNumberMode> filterByNumberMode) {
            PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
            this.filterByNumberMode = filterByNumberMode;
            return this;
        }

        public Builder setFilterByNumberMode(AnfeIpcxCallHistoryFilterNumberMode filterByNumberMode) {
            return setFilterByNumberMode(PbOptional.of(filterByNumberMode));
        }

        public PbOptional<PbTagSet> getFilterTagSet() {
            return filterTagSet;
        }

        public Builder setFilterTagSet(PbOptional<PbTagSet> filterTagSet) {
            PbArguments.checkNotNull(filterTagSet, "filterTagSet");
            this.filterTagSet = filterTagSet;
            return this;
        }

        public Builder setFilterTagSet(PbTagSet filterTagSet) {
            return setFilterTagSet(PbOptional.of(filterTagSet));
        }

        public PbOptional<AnfeIpcxCallHistoryCallPrioritySet> getFilterByPriority() {
            return filterByPriority;
        }

        public Builder setFilterByPriority(PbOptional<AnfeIpcxCallHistoryCallPrioritySet> filterByPriority) {
            PbArguments.checkNotNull(filterByPriority, "filterByPriority");
            this.filterByPriority = filterByPriority;
            return this;
        }

        public Builder setFilterByPriority(AnfeIpcxCallHistoryCallPrioritySet filterByPriority) {
            return setFilterByPriority(PbOptional.of(filterByPriority));
        }

        public PbOptional<AnmMonitorFilterTimezone> getFilterTimezone() {
            return filterTimezone;
        }

        public Builder setFilterTimezone(PbOptional<AnmMonitorFilterTimezone> filterTimezone) {
            PbArguments.checkNotNull(filterTimezone, "filterTimezone");
            this.filterTimezone = filterTimezone;
            return this;
        }

        public Builder setFilterTimezone(AnmMonitorFilterTimezone filterTimezone) {
            return setFilterTimezone(PbOptional.of(filterTimezone));
        }

        public PbOptional<PbIntUnsigned> getFilterTimezoneOffsetSeconds() {
            return filterTimezoneOffsetSeconds;
        }

        /**
         * Stored as an unsigned int, and independent of the time zone field set above.
         */
        public Builder setFilterTimezoneOffsetSeconds(PbOptional<PbIntUnsigned> filterTimezoneOffsetSeconds) {
            PbArguments.checkNotNull(filterTimezoneOffsetSeconds, "filterTimezoneOffsetSeconds");
            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            return this;
        }

        public Builder setFilterTimezoneOffsetSeconds(PbIntUnsigned filterTimezoneOffsetSeconds) {
            return setFilterTimezoneOffsetSeconds(PbOptional.of(filterTimezoneOffsetSeconds));
        }

        public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
            return filterDurationGreater;
        }

        /**
         * Greater and less bounds are set independently; nothing here checks that they form a
         * non-empty range.
         */
        public Builder setFilterDurationGreater(PbOptional<PbIntUnsigned> filterDurationGreater) {
            PbArguments.checkNotNull(filterDurationGreater, "filterDurationGreater");
            this.filterDurationGreater = filterDurationGreater;
            return this;
        }

        public Builder setFilterDurationGreater(PbIntUnsigned filterDurationGreater) {
            return setFilterDurationGreater(PbOptional.of(filterDurationGreater));
        }

        public PbOptional<PbIntUnsigned> getFilterDurationLess() {
            return filterDurationLess;
        }

        public Builder setFilterDurationLess(PbOptional<PbIntUnsigned> filterDurationLess) {
            PbArguments.checkNotNull(filterDurationLess, "filterDurationLess");
            this.filterDurationLess = filterDurationLess;
            return this;
        }

        public Builder setFilterDurationLess(PbIntUnsigned filterDurationLess) {
            return setFilterDurationLess(PbOptional.of(filterDurationLess));
        }

        public PbOptional<PbIdentifier> getFilterSystemIdentifier() {
            return filterSystemIdentifier;
        }

        public Builder setFilterSystemIdentifier(PbOptional<PbIdentifier> filterSystemIdentifier) {
            PbArguments.checkNotNull(filterSystemIdentifier, "filterSystemIdentifier");
            this.filterSystemIdentifier = filterSystemIdentifier;
            return this;
        }

        public Builder setFilterSystemIdentifier(PbIdentifier filterSystemIdentifier) {
            return setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
        }

        public PbOptional<String> getFilterSipCallId() {
            return filterSipCallId;
        }

        public Builder setFilterSipCallId(PbOptional<String> filterSipCallId) {
            PbArguments.checkNotNull(filterSipCallId, "filterSipCallId");
            this.filterSipCallId = filterSipCallId;
            return this;
        }

        public Builder setFilterSipCallId(String filterSipCallId) {
            return setFilterSipCallId(PbOptional.of(filterSipCallId));
        }

        public PbOptional<String> getFilterMsCorrelationId() {
            return filterMsCorrelationId;
        }

        public Builder setFilterMsCorrelationId(PbOptional<String> filterMsCorrelationId) {
            PbArguments.checkNotNull(filterMsCorrelationId, "filterMsCorrelationId");
            this.filterMsCorrelationId = filterMsCorrelationId;
            return this;
        }

        public Builder setFilterMsCorrelationId(String filterMsCorrelationId) {
            return setFilterMsCorrelationId(PbOptional.of(filterMsCorrelationId));
        }

        /**
         * Creates a new filter on every call; because setters replace field references rather than
         * changing them, later setter calls do not reach filters already built.
         */
        public AnfeIpcxCallHistoryFilter build() {
            return new AnfeIpcxCallHistoryFilter(this);
        }

        /**
         * Serializes the current builder state by building a filter first, so the output matches
         * what build().store() would give.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway filter each time, so the value tracks the builder's current state and
         * changes after any setter call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the filters built from them are equal; the comparison runs
         * through build() on both sides on every call.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built filter's toString, which is the store text of the current
            // state.
            return build().toString();
        }

        // Properties

        private PbIntUnsigned startIndex = PbIntUnsigned.valueOf(0);
        /**
         * Default page size of 10, used by newInstance and therefore by the shared default
         * instance.
         */
        private PbOptional<PbIntUnsigned> count = PbOptional.of(PbIntUnsigned.valueOf(10));
        private PbOptional<AnfeIpcxCallHistoryCallResultSet> filterByResult = PbOptional.<AnfeIpcxCallHistoryCallResultSet>empty();
        private PbOptional<String> filterByNode = PbOptional.<String>empty();
        private PbOptional<String> filterByRoute = PbOptional.<String>empty();
        private PbOptional<DateTime> filterByDateTimeStart = PbOptional.<DateTime>empty();
        private PbOptional<DateTime> filterByDateTimeEnd = PbOptional.<DateTime>empty();
        private PbOptional<String> filterByNumber = PbOptional.<String>empty();
        private PbOptional<AnfeIpcxCallHistoryFilterNumberMode> filterByNumberMode = PbOptional.<AnfeIpcxCallHistoryFilterNumberMode>empty();
        private PbOptional<PbTagSet> filterTagSet = PbOptional.<PbTagSet>empty();
        private PbOptional<AnfeIpcxCallHistoryCallPrioritySet> filterByPriority = PbOptional.<AnfeIpcxCallHistoryCallPrioritySet>empty();
        private PbOptional<AnmMonitorFilterTimezone> filterTimezone = PbOptional.<AnmMonitorFilterTimezone>empty();
        private PbOptional<PbIntUnsigned> filterTimezoneOffsetSeconds = PbOptional.<PbIntUnsigned>empty();
        private PbOptional<PbIntUnsigned> filterDurationGreater = PbOptional.<PbIntUnsigned>empty();
        private PbOptional<PbIntUnsigned> filterDurationLess = PbOptional.<PbIntUnsigned>empty();
        private PbOptional<PbIdentifier> filterSystemIdentifier = PbOptional.<PbIdentifier>empty();
        private PbOptional<String> filterSipCallId = PbOptional.<String>empty();
        private PbOptional<String> filterMsCorrelationId = PbOptional.<String>empty();
    }

    /**
     * Store addresses for every field written as a single value. store() and restore look up the
     * same constants, so changing an address string stops existing stores from restoring that
     * field.
     */
    private enum Values implements PbStoreField {
        START_INDEX("startIndex"),
        COUNT("count"),
        FILTER_BY_NODE("filterByNode"),
        FILTER_BY_ROUTE("filterByRoute"),
        FILTER_BY_DATE_TIME_START("filterByDateTimeStart"),
        FILTER_BY_DATE_TIME_END("filterByDateTimeEnd"),
        FILTER_BY_NUMBER("filterByNumber"),
        FILTER_BY_NUMBER_MODE("filterByNumberMode"),
        FILTER_TAG_SET("filterTagSet"),
        FILTER_BY_PRIORITY("filterByPriority"),
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_TIMEZONE_OFFSET_SECONDS("filterTimezoneOffsetSeconds"),
        FILTER_DURATION_GREATER("filterDurationGreater"),
        FILTER_DURATION_LESS("filterDurationLess"),
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
        FILTER_SIP_CALL_ID("filterSipCallId"),
        FILTER_MS_CORRELATION_ID("filterMsCorrelationId");

        /**
         * Address built once per constant when the enum is initialized and then reused by every
         * store and restore call.
         */
        private final PbStoreAddress address;

        private Values(String address) {
            // A null address string is rejected before PbStoreAddress.newInstance is called.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses for fields written as nested stores via setStore and read via getStore; kept apart
     * from Values because those calls differ from the scalar value calls.
     */
    private enum Stores implements PbStoreField {
        FILTER_BY_RESULT("filterByResult");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built straight from an untouched builder, so it carries only the defaults;
     * getDefaultInstance hands out this one shared object.
     */
    private static final AnfeIpcxCallHistoryFilter DEFAULT_INSTANCE = new AnfeIpcxCallHistoryFilter(Builder.newInstance());

    /**
     * Required paging offset, always present.
     */
    private final PbIntUnsigned startIndex;
    /**
     * Optional page size; empty means store() writes no count.
     */
    private final PbOptional<PbIntUnsigned> count;
    private final PbOptional<AnfeIpcxCallHistoryCallResultSet> filterByResult;
    private final PbOptional<String> filterByNode;
    private final PbOptional<String> filterByRoute;
    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    private final PbOptional<String> filterByNumber;
    private final PbOptional<AnfeIpcxCallHistoryFilterNumberMode> filterByNumberMode;
    private final PbOptional<PbTagSet> filterTagSet;
    private final PbOptional<AnfeIpcxCallHistoryCallPrioritySet> filterByPriority;
    private final PbOptional<AnmMonitorFilterTimezone> filterTimezone;
    private final PbOptional<PbIntUnsigned> filterTimezoneOffsetSeconds;
    private final PbOptional<PbIntUnsigned> filterDurationGreater;
    private final PbOptional<PbIntUnsigned> filterDurationLess;
    private final PbOptional<PbIdentifier> filterSystemIdentifier;
    private final PbOptional<String> filterSipCallId;
    private final PbOptional<String> filterMsCorrelationId;
    /**
     * Lazily filled by hashCode; 0 means not yet computed, and equals compares it only when both
     * sides are non-zero.
     */
    private int hash;
}
