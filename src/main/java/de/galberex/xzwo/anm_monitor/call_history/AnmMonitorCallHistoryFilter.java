/*
 * Holds a set of call-history query criteria, such as paging, result and priority sets, date-time
 * range, number match, timezone and duration bounds, and converts it to and from a PbStore of
 * named values. Instances come only from the nested Builder, which is either fresh with defaults,
 * copied from an existing filter through newBuilder, or filled by Builder.restore from a store.
 * build passes the builder's current field references to the private constructor. store always
 * writes paging, number mode and timezone, and writes the rest only when set or non-empty; restore
 * reads each address back and keeps the builder default wherever a value is missing or does not
 * convert. Equality and hashing cover every field, and the hash is cached after first use.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIndex;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.AnmMonitorPrioritySet;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;

/**
 * Every field is final and is assigned once from a Builder, and nothing in the class reassigns it,
 * which is what lets hashCode cache its result in the hash field.
 */
public final class AnmMonitorCallHistoryFilter {

    /**
     * Built from a fresh builder, so it carries the defaults of Builder(): start index 0, count 0,
     * empty result and priority sets, empty number and tag strings, CONTAINS number mode, UTC
     * timezone with offset 0, and every optional empty.
     */
    private static final AnmMonitorCallHistoryFilter DEFAULT_INSTANCE = new AnmMonitorCallHistoryFilter(Builder.newInstance());

    public static AnmMonitorCallHistoryFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * store writes both paging values as ints unconditionally, so every stored filter contains
     * them even at their defaults of 0.
     */
    private final PbIndex startIndex;
    private final PbIntUnsigned count;
    /**
     * An empty set means no result filter; store then skips the key and restore keeps the empty
     * default, so the round trip gives the same value.
     */
    private final AnmMonitorCallHistoryCallResultSet filterByResult;
    private final PbOptional<PbNotEmptyString> filterByNode;
    private final PbOptional<PbNotEmptyString> filterByRoute;
    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    /**
     * Never null, because the builder rejects null. The empty string means no number filter and is
     * not written by store, while the match mode below is written even then.
     */
    private final String filterByNumber;
    private final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
    /**
     * Kept as an optional so that "not set" stays distinct from false; it is written as a bool
     * only when present.
     */
    private final PbOptional<Boolean> filterUseEndDateTime;
    private final String filterTagSet;
    private final AnmMonitorPrioritySet filterByPriority;
    /**
     * The offset seconds reach the stored form only when filterTimezone is OFFSET. For any other
     * zone they are held and compared but not written, so a restored filter of that zone gets the
     * builder default 0.
     */
    private final AnmMonitorFilterTimezone filterTimezone;
    private final int filterTimezoneOffsetSeconds;
    /**
     * Optional unsigned bounds, written as plain ints under their own addresses only when present.
     */
    private final PbOptional<PbIntUnsigned> filterDurationGreater;
    private final PbOptional<PbIntUnsigned> filterDurationLess;
    private final PbOptional<PbIdentifier> filterSystemIdentifier;
    private final PbOptional<String> filterSipCallId;
    private final PbOptional<String> filterMsCorrelationId;
    private final PbOptional<PbIntUnsigned> maxExecutionTime;

    /**
     * Copies each field reference as the builder holds it now. Builder setters only replace
     * references, so later setter calls on the builder do not reach this filter.
     */
    private AnmMonitorCallHistoryFilter(final Builder builder) {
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
        this.filterUseEndDateTime = builder.filterUseEndDateTime;
        this.filterTagSet = builder.filterTagSet;
        this.filterByPriority = builder.filterByPriority;
        this.filterTimezone = builder.filterTimezone;
        this.filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        this.filterDurationGreater = builder.filterDurationGreater;
        this.filterDurationLess = builder.filterDurationLess;
        this.filterSystemIdentifier = builder.filterSystemIdentifier;
        this.filterSipCallId = builder.filterSipCallId;
        this.filterMsCorrelationId = builder.filterMsCorrelationId;
        this.maxExecutionTime = builder.maxExecutionTime;
    }

    public PbIndex getStartIndex() {
        return startIndex;
    }

    public PbIntUnsigned getCount() {
        return count;
    }

    public AnmMonitorCallHistoryCallResultSet getFilterByResult() {
        return filterByResult;
    }

    public PbOptional<PbNotEmptyString> getFilterByNode() {
        return filterByNode;
    }

    public PbOptional<PbNotEmptyString> getFilterByRoute() {
        return filterByRoute;
    }

    public PbOptional<DateTime> getFilterByDateTimeStart() {
        return filterByDateTimeStart;
    }

    public PbOptional<DateTime> getFilterByDateTimeEnd() {
        return filterByDateTimeEnd;
    }

    public String getFilterByNumber() {
        return this.filterByNumber;
    }

    public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
        return filterByNumberMode;
    }

    public PbOptional<Boolean> getFilterUseEndDateTime() {
        return filterUseEndDateTime;
    }

    public String getFilterTagSet() {
        return filterTagSet;
    }

    public AnmMonitorPrioritySet getFilterByPriority() {
        return filterByPriority;
    }

    public AnmMonitorFilterTimezone getFilterTimezone() {
        return filterTimezone;
    }

    public int getFilterTimezoneOffsetSeconds() {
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

    public PbOptional<PbIntUnsigned> getMaxExecutionTime() {
        return maxExecutionTime;
    }

    /**
     * Delegates to Builder.restore and builds at once, so any value absent from the store comes
     * out as the builder default.
     */
    public static AnmMonitorCallHistoryFilter restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Builds a fresh PbStore on each call. The conditions below decide which keys appear, and
     * Builder.restore must read the same addresses with matching kinds: ints for paging,
     * durations, max execution time and an offset timezone, and a bool for the end-date flag.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.START_INDEX.getAddress(), this.startIndex.intValue());
        storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.intValue());
        // Skipping the empty set keeps the stored form small, and restore falls back to the same
        // empty default.
        if (!this.filterByResult.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_RESULT.getAddress(), this.filterByResult);
        }
        if (this.filterByNode.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_NODE.getAddress(), this.filterByNode.get());
        }
        if (this.filterByRoute.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_ROUTE.getAddress(), this.filterByRoute.get());
        }
        // A date-time is split across two keys: the date, formatted by AnmMonitorDateUtils, and
        // the time of day, formatted by AnmMonitorTimeUtils. restore joins them again and falls
        // back to the date alone when the time key does not convert.
        if (this.filterByDateTimeStart.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_DATE_START.getAddress(), AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeStart.get())));
            storeBuilder.setValue(Values.FILTER_BY_START_TIME.getAddress(), AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeStart.get())));
        }
        // Same split as the start, under the two end addresses.
        if (this.filterByDateTimeEnd.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_DATE_END.getAddress(), AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeEnd.get())));
            storeBuilder.setValue(Values.FILTER_BY_END_TIME.getAddress(), AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeEnd.get())));
        }
        // Written only when non-empty; restore then leaves the empty default, which means no
        // number filter.
        if (!this.filterByNumber.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_NUMBER.getAddress(), this.filterByNumber);
        }
        // Written unconditionally, so a stored filter always names a mode, even when there is no
        // number to match.
        storeBuilder.setValue(Values.FILTER_BY_NUMBER_MODE.getAddress(), this.filterByNumberMode);
        if (this.filterUseEndDateTime.isPresent()) {
            storeBuilder.setValueBool(Values.FILTER_USE_END_DATE_TIME.getAddress(), this.filterUseEndDateTime.get());
        }
        if (!this.filterTagSet.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_TAG_SET.getAddress(), this.filterTagSet);
        }
        if (!this.filterByPriority.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_PRIORITY.getAddress(), this.filterByPriority);
        }
        // An offset timezone is stored as its offset in seconds under the same address
        if (this.filterTimezone != AnmMonitorFilterTimezone.OFFSET) {
            storeBuilder.setValue(Values.FILTER_TIMEZONE.getAddress(), this.filterTimezone);
        } else {
            storeBuilder.setValueInt(Values.FILTER_TIMEZONE.getAddress(), this.filterTimezoneOffsetSeconds);
        }
        // Each duration bound is reduced to its int value; restore turns it back through
        // PbIntUnsigned.fromInt.
        if (this.filterDurationGreater.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_GREATER.getAddress(), this.filterDurationGreater.get().intValue());
        }
        if (this.filterDurationLess.isPresent()) {
            storeBuilder.setValueInt(Values.FILTER_DURATION_LESS.getAddress(), this.filterDurationLess.get().intValue());
        }
        if (this.filterSystemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), this.filterSystemIdentifier.get());
        }
        if (this.filterSipCallId.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SIP_CALL_ID.getAddress(), this.filterSipCallId.get());
        }
        if (this.filterMsCorrelationId.isPresent()) {
            storeBuilder.setValue(Values.FILTER_MS_CORRELATION_ID.getAddress(), this.filterMsCorrelationId.get());
        }
        // Written as an int like the durations, and read back the same way.
        if (this.maxExecutionTime.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_EXECUTION_TIME.getAddress(), this.maxExecutionTime.get().intValue());
        }
        return storeBuilder.build();
    }

    /**
     * The filter has no setters, so a changed filter is derived by editing this preloaded builder
     * and building again.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cache for hashCode, where 0 means not yet computed. A filter whose hash really is 0
     * recomputes on every call. The field is not volatile, so two threads may both compute it;
     * each gets the same value because the fields never change.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            // Combines every field in declaration order with the multiplier 31, adding the offset
            // int directly. A field added to the class belongs here and in equals, so the two stay
            // in step.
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
            result = prime * result + filterUseEndDateTime.hashCode();
            result = prime * result + filterTagSet.hashCode();
            result = prime * result + filterByPriority.hashCode();
            result = prime * result + filterTimezone.hashCode();
            result = prime * result + filterTimezoneOffsetSeconds;
            result = prime * result + filterDurationGreater.hashCode();
            result = prime * result + filterDurationLess.hashCode();
            result = prime * result + filterSystemIdentifier.hashCode();
            result = prime * result + filterSipCallId.hashCode();
            result = prime * result + filterMsCorrelationId.hashCode();
            result = prime * result + maxExecutionTime.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorCallHistoryFilter)) {
            return false;
        }
        final AnmMonitorCallHistoryFilter other = (AnmMonitorCallHistoryFilter) obj;
        // When both hashes are already cached and differ, the filters cannot be equal, so the
        // field-by-field comparison is skipped. A zero hash counts as not cached and never takes
        // this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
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
        if (!this.filterUseEndDateTime.equals(other.filterUseEndDateTime)) {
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
        // The offset is compared for every timezone, not only for OFFSET.
        if (this.filterTimezoneOffsetSeconds != other.filterTimezoneOffsetSeconds) {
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
        if (!this.maxExecutionTime.equals(other.maxExecutionTime)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so only fields that store writes appear: unset optionals and
        // empty sets are absent from the text, and the offset shows only for OFFSET.
        return this.store().toString();
    }

    /**
     * Maps each stored field to its key in the PbStore. The stored data carries the key strings,
     * not the constant names; FILTER_TAG_SET, for instance, uses filterByTagSet. Changing a string
     * stops restore from finding values written under the old key.
     */
    private static enum Values implements PbStoreField {
        START_INDEX("startIndex"),
        COUNT("count"),
        FILTER_BY_RESULT("filterByResult"),
        FILTER_BY_NODE("filterByNode"),
        FILTER_BY_ROUTE("filterByRoute"),
        FILTER_BY_DATE_START("filterByDateStart"),
        FILTER_BY_DATE_END("filterByDateEnd"),
        FILTER_BY_START_TIME("filterByStartTime"),
        FILTER_BY_END_TIME("filterByEndTime"),
        FILTER_BY_NUMBER("filterByNumber"),
        FILTER_BY_NUMBER_MODE("filterByNumberMode"),
        FILTER_USE_END_DATE_TIME("filterUseEndDateTime"),
        FILTER_TAG_SET("filterByTagSet"),
        FILTER_BY_PRIORITY("filterByPriority"),
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_DURATION_GREATER("filterDurationGreater"),
        FILTER_DURATION_LESS("filterDurationLess"),
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
        FILTER_SIP_CALL_ID("filterSipCallId"),
        FILTER_MS_CORRELATION_ID("filterMsCorrelationId"),
        MAX_EXECUTION_TIME("maxExecutionTime");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once per constant when the enum initialises and is reused by
            // every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable, unsynchronized companion used for all construction. Setters reject null where they
     * check and return this for chaining, and build can be called repeatedly, each time producing
     * a new filter from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from an existing filter so that only the fields that differ need setting.
         */
        public static Builder copyOf(final AnmMonitorCallHistoryFilter source) {
            return new Builder(source);
        }

        /**
         * Starts from a fresh builder and overwrites only the fields whose key converts; every
         * other field keeps the defaults of Builder(). The Pb conversion helpers take the store's
         * optional read directly, and when their result is empty the field is left as it was.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                // When fromInt yields no value, whether the key is missing or for any other
                // reason, the start index stays 0.
                final PbOptional<PbIndex> startIndex = PbIndex.fromInt(store
                        .getValueInt(Values.START_INDEX.getAddress()));
                if (startIndex.isPresent()) {
                    builder.setStartIndex(startIndex.get());
                }
            }
            {
                // Same pattern as the start index: when the conversion is empty, count stays 0.
                final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store
                        .getValueInt(Values.COUNT.getAddress()));
                if (count.isPresent()) {
                    builder.setCount(count.get());
                }
            }
            // The string goes straight to the set's fromString, which returns a set rather than an
            // optional, so no emptiness check follows.
            PbOptional<String> filterByResultStr = store.getValue(Values.FILTER_BY_RESULT.getAddress());
            if (filterByResultStr.isPresent()) {
                builder.setFilterByResult(AnmMonitorCallHistoryCallResultSet.fromString(filterByResultStr.get()));
            }
            // The optional itself goes to the setter; skipping the empty case leaves the default,
            // which is also empty.
            PbOptional<PbNotEmptyString> filterByNode = PbNotEmptyString.fromString(store.getValue(Values.FILTER_BY_NODE.getAddress()));
            if (filterByNode.isPresent()) {
                builder.setFilterByNode(filterByNode);
            }
            PbOptional<PbNotEmptyString> filterByRoute = PbNotEmptyString.fromString(store.getValue(Values.FILTER_BY_ROUTE.getAddress()));
            if (filterByRoute.isPresent()) {
                builder.setFilterByRoute(filterByRoute);
            }
            // The time key is read only when the date converts, so a stored time with no date is
            // ignored. With a date but no usable time, the date's own getDateTime() value is used
            // as the start.
            PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_START.getAddress()));
            if (filterByDateStart.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_START_TIME.getAddress()));
                if (filterByStartTime.isPresent()) {
                    builder.setFilterByDateTimeStart(DateTime.newInstance(filterByDateStart.get(), filterByStartTime.get()));
                } else {
                    builder.setFilterByDateTimeStart(filterByDateStart.get().getDateTime());
                }
            }
            // Same rule as the start: a missing end date discards any end time, and a missing end
            // time falls back to the end date's getDateTime().
            PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_END.getAddress()));
            if (filterByDateEnd.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_END_TIME.getAddress()));
                if (filterByEndTime.isPresent()) {
                    builder.setFilterByDateTimeEnd(DateTime.newInstance(filterByDateEnd.get(), filterByEndTime.get()));
                } else {
                    builder.setFilterByDateTimeEnd(filterByDateEnd.get().getDateTime());
                }
            }
            PbOptional<String> filterByNumber = store.getValue(Values.FILTER_BY_NUMBER.getAddress());
            if (filterByNumber.isPresent()) {
                builder.setFilterByNumber(filterByNumber.get());
            }
            // When the mode is absent or unknown, the CONTAINS default from Builder() remains.
            PbOptional<AnmMonitorCallHistoryFilterNumberMode> filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.fromString(store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
            if (filterByNumberMode.isPresent()) {
                builder.setFilterByNumberMode(filterByNumberMode.get());
            }
            // Read as a bool, so a present key sets the optional and an absent key keeps it empty.
            final PbOptional<Boolean> filterUseEndDateTime = store.getValueBool(Values.FILTER_USE_END_DATE_TIME.getAddress());
            if (filterUseEndDateTime.isPresent()) {
                builder.setFilterUseEndDateTime(filterUseEndDateTime);
            }
            PbOptional<String> filterTagSet = store.getValue(Values.FILTER_TAG_SET.getAddress());
            if (filterTagSet.isPresent()) {
                builder.setFilterTagSet(filterTagSet.get());
            }
            // Converted by the priority set's own fromString, as with the result set above.
            PbOptional<String> filterByPriorityStr = store.getValue(Values.FILTER_BY_PRIORITY.getAddress());
            if (filterByPriorityStr.isPresent()) {
                builder.setFilterByPriority(AnmMonitorPrioritySet.fromString(filterByPriorityStr.get()));
            }
            {
                // The timezone is either a named value or an offset in seconds
                final PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(store.getValue(Values.FILTER_TIMEZONE.getAddress()));
                // A named zone other than OFFSET is taken as is. A stored OFFSET name is ignored,
                // because store never writes that name and writes the int offset instead, so UTC
                // remains. When no name converts, the key is read as an int; if that succeeds the
                // zone becomes OFFSET with those seconds, otherwise UTC and 0 stay.
                if (filterTimezone.isPresent()) {
                    if (filterTimezone.get() != AnmMonitorFilterTimezone.OFFSET) {
                        builder.setFilterTimezone(filterTimezone.get());
                    }
                } else {
                    final PbOptional<Integer> filterTimezoneOffsetSeconds = store.getValueInt(Values.FILTER_TIMEZONE.getAddress());
                    if (filterTimezoneOffsetSeconds.isPresent()) {
                        builder.setFilterTimezone(AnmMonitorFilterTimezone.OFFSET);
                        builder.setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get().intValue());
                    }
                }
            }

            {
                // Both duration bounds follow the int path: read as int, converted to unsigned,
                // and kept only when the conversion yields a value.
                final PbOptional<PbIntUnsigned> filterDurationGreater = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_GREATER.getAddress()));
                if (filterDurationGreater.isPresent()) {
                    builder.setFilterDurationGreater(filterDurationGreater);
                }
            }
            {
                final PbOptional<PbIntUnsigned> filterDurationLess = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_DURATION_LESS.getAddress()));
                if (filterDurationLess.isPresent()) {
                    builder.setFilterDurationLess(filterDurationLess);
                }
            }
            // The identifier must convert through PbIdentifier.fromString, otherwise the field
            // stays empty.
            final PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier.fromString(store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
            if (filterSystemIdentifier.isPresent()) {
                builder.setFilterSystemIdentifier(filterSystemIdentifier);
            }
            // Both identifiers below are taken as raw strings, with no further conversion.
            final PbOptional<String> filterSipCallId = store.getValue(Values.FILTER_SIP_CALL_ID.getAddress());
            if (filterSipCallId.isPresent()) {
                builder.setFilterSipCallId(filterSipCallId);
            }
            final PbOptional<String> filterMsCorrelationId = store.getValue(Values.FILTER_MS_CORRELATION_ID.getAddress());
            if (filterMsCorrelationId.isPresent()) {
                builder.setFilterMsCorrelationId(filterMsCorrelationId);
            }
            // Read like the durations; an empty conversion leaves the optional empty.
            final PbOptional<PbIntUnsigned> maxExecutionTime = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_EXECUTION_TIME.getAddress()));
            if (maxExecutionTime.isPresent()) {
                builder.setMaxExecutionTime(maxExecutionTime);
            }
            return builder;
        }

        private PbIndex startIndex;
        private PbIntUnsigned count;
        private AnmMonitorCallHistoryCallResultSet filterByResult;
        private PbOptional<PbNotEmptyString> filterByNode;
        private PbOptional<PbNotEmptyString> filterByRoute;
        private PbOptional<DateTime> filterByDateTimeStart;
        private PbOptional<DateTime> filterByDateTimeEnd;
        private String filterByNumber;
        private AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
        private PbOptional<Boolean> filterUseEndDateTime;
        private String filterTagSet;
        private AnmMonitorPrioritySet filterByPriority;
        private AnmMonitorFilterTimezone filterTimezone;
        private int filterTimezoneOffsetSeconds;
        private PbOptional<PbIntUnsigned> filterDurationGreater;
        private PbOptional<PbIntUnsigned> filterDurationLess;
        private PbOptional<PbIdentifier> filterSystemIdentifier;
        private PbOptional<String> filterSipCallId;
        private PbOptional<String> filterMsCorrelationId;
        private PbOptional<PbIntUnsigned> maxExecutionTime;

        /**
         * These defaults define DEFAULT_INSTANCE and the result of restoring a store that lacks a
         * key; filterTimezoneOffsetSeconds is left at Java's int default 0. store omits most of
         * these values, so changing one here also changes what restore yields for stores without
         * that key.
         */
        private Builder() {
            this.startIndex = PbIndex.valueOf(0);
            this.count = PbIntUnsigned.valueOf(0);
            this.filterByResult = AnmMonitorCallHistoryCallResultSet.getEmptyInstance();
            this.filterByNode = PbOptional.empty();
            this.filterByRoute = PbOptional.empty();
            this.filterByDateTimeStart = PbOptional.empty();
            this.filterByDateTimeEnd = PbOptional.empty();
            this.filterByNumber = "";
            this.filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.CONTAINS;
            this.filterUseEndDateTime = PbOptional.empty();
            this.filterTagSet = "";
            this.filterByPriority = AnmMonitorPrioritySet.getEmptyInstance();
            this.filterTimezone = AnmMonitorFilterTimezone.UTC;
            this.filterDurationGreater = PbOptional.empty();
            this.filterDurationLess = PbOptional.empty();
            this.filterSystemIdentifier = PbOptional.empty();
            this.filterSipCallId = PbOptional.empty();
            this.filterMsCorrelationId = PbOptional.empty();
            this.maxExecutionTime = PbOptional.empty();
        }

        /**
         * Takes the source's field references directly. The builder only reassigns its fields, so
         * setting values afterwards never alters the source filter.
         */
        private Builder(final AnmMonitorCallHistoryFilter source) {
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
            this.filterUseEndDateTime = source.filterUseEndDateTime;
            this.filterTagSet = source.filterTagSet;
            this.filterByPriority = source.filterByPriority;
            this.filterTimezone = source.filterTimezone;
            this.filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            this.filterDurationGreater = source.filterDurationGreater;
            this.filterDurationLess = source.filterDurationLess;
            this.filterSystemIdentifier = source.filterSystemIdentifier;
            this.filterSipCallId = source.filterSipCallId;
            this.filterMsCorrelationId = source.filterMsCorrelationId;
            this.maxExecutionTime = source.maxExecutionTime;
        }

        public PbIndex getStartIndex() {
            return startIndex;
        }

        public Builder setStartIndex(PbIndex startIndex) {
            PbArguments.checkNotNull(startIndex, "startIndex");
            this.startIndex = startIndex;
            return this;
        }

        /**
         * Converts through PbIndex.valueOf and then applies the same null check as the PbIndex
         * overload.
         */
        public Builder setStartIndex(int startIndex) {
            return setStartIndex(PbIndex.valueOf(startIndex));
        }

        public PbIntUnsigned getCount() {
            return count;
        }

        public Builder setCount(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        public Builder setCount(int count) {
            return setCount(PbIntUnsigned.valueOf(count));
        }

        public AnmMonitorCallHistoryCallResultSet getFilterByResult() {
            return filterByResult;
        }

        public Builder setFilterByResult(AnmMonitorCallHistoryCallResultSet filterByResult) {
            PbArguments.checkNotNull(filterByResult, "filterByResult");
            this.filterByResult = filterByResult;
            return this;
        }

        public PbOptional<PbNotEmptyString> getFilterByNode() {
            return filterByNode;
        }

        public Builder setFilterByNode(PbOptional<PbNotEmptyString> filterByNode) {
            PbArguments.checkNotNull(filterByNode, "filterByNode");
            this.filterByNode = filterByNode;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of; to clear the node filter, pass PbOptional.empty() to
         * the optional overload.
         */
        public Builder setFilterByNode(PbNotEmptyString filterByNode) {
            return setFilterByNode(PbOptional.of(filterByNode));
        }

        public PbOptional<PbNotEmptyString> getFilterByRoute() {
            return filterByRoute;
        }

        public Builder setFilterByRoute(PbOptional<PbNotEmptyString> filterByRoute) {
            PbArguments.checkNotNull(filterByRoute, "filterByRoute");
            this.filterByRoute = filterByRoute;
            return this;
        }

        /**
         * Same wrapping as for the node; PbOptional.empty() through the other overload clears the
         * route filter.
         */
        public Builder setFilterByRoute(PbNotEmptyString filterByRoute) {
            return setFilterByRoute(PbOptional.of(filterByRoute));
        }

        public PbOptional<DateTime> getFilterByDateTimeStart() {
            return filterByDateTimeStart;
        }

        public Builder setFilterByDateTimeStart(PbOptional<DateTime> filterByDateTimeStart) {
            PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");
            this.filterByDateTimeStart = filterByDateTimeStart;
            return this;
        }

        /**
         * Wraps with PbOptional.of; the date-time is later split into date and time of day by
         * store.
         */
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

        public String getFilterByNumber() {
            return filterByNumber;
        }

        public Builder setFilterByNumber(String filterByNumber) {
            PbArguments.checkNotNull(filterByNumber, "filterByNumber");
            this.filterByNumber = filterByNumber;
            return this;
        }

        public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
            return filterByNumberMode;
        }

        public Builder setFilterByNumberMode(AnmMonitorCallHistoryFilterNumberMode filterByNumberMode) {
            PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
            this.filterByNumberMode = filterByNumberMode;
            return this;
        }

        public PbOptional<Boolean> getFilterUseEndDateTime() {
            return filterUseEndDateTime;
        }

        public Builder setFilterUseEndDateTime(PbOptional<Boolean> filterUseEndDateTime) {
            PbArguments.checkNotNull(filterUseEndDateTime, "filterUseEndDateTime");
            this.filterUseEndDateTime = filterUseEndDateTime;
            return this;
        }

        /**
         * Wraps the Boolean; passing PbOptional.empty() to the other overload clears the flag so
         * that store omits it.
         */
        public Builder setFilterUseEndDateTime(Boolean filterUseEndDateTime) {
            return setFilterUseEndDateTime(PbOptional.of(filterUseEndDateTime));
        }

        public String getFilterTagSet() {
            return filterTagSet;
        }

        public Builder setFilterTagSet(String filterTagSet) {
            PbArguments.checkNotNull(filterTagSet, "filterTagSet");
            this.filterTagSet = filterTagSet;
            return this;
        }

        public AnmMonitorPrioritySet getFilterByPriority() {
            return filterByPriority;
        }

        public Builder setFilterByPriority(AnmMonitorPrioritySet filterByPriority) {
            PbArguments.checkNotNull(filterByPriority, "filterByPriority");
            this.filterByPriority = filterByPriority;
            return this;
        }

        public AnmMonitorFilterTimezone getFilterTimezone() {
            return filterTimezone;
        }

        public Builder setFilterTimezone(AnmMonitorFilterTimezone filterTimezone) {
            PbArguments.checkNotNull(filterTimezone, "filterTimezone");
            this.filterTimezone = filterTimezone;
            return this;
        }

        public int getFilterTimezoneOffsetSeconds() {
            return filterTimezoneOffsetSeconds;
        }

        /**
         * Has no null check because it takes a primitive, and accepts a value for any timezone.
         * store writes it only when the timezone is OFFSET, so the two are set together.
         */
        public Builder setFilterTimezoneOffsetSeconds(int filterTimezoneOffsetSeconds) {
            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            return this;
        }

        public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
            return filterDurationGreater;
        }

        public Builder setFilterDurationGreater(PbOptional<PbIntUnsigned> filterDurationGreater) {
            PbArguments.checkNotNull(filterDurationGreater, "filterDurationGreater");
            this.filterDurationGreater = filterDurationGreater;
            return this;
        }

        public Builder setFilterDurationGreater(PbIntUnsigned filterDurationGreater) {
            return setFilterDurationGreater(PbOptional.of(filterDurationGreater));
        }

        /**
         * Chains int to PbIntUnsigned.valueOf, then to PbOptional.of, then to the optional setter.
         */
        public Builder setFilterDurationGreater(int filterDurationGreater) {
            return setFilterDurationGreater(PbIntUnsigned.valueOf(filterDurationGreater));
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

        /**
         * Same chain as the greater-than bound: valueOf, then PbOptional.of, then the optional
         * setter.
         */
        public Builder setFilterDurationLess(int filterDurationLess) {
            return setFilterDurationLess(PbIntUnsigned.valueOf(filterDurationLess));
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

        public PbOptional<PbIntUnsigned> getMaxExecutionTime() {
            return maxExecutionTime;
        }

        public Builder setMaxExecutionTime(PbOptional<PbIntUnsigned> maxExecutionTime) {
            PbArguments.checkNotNull(maxExecutionTime, "maxExecutionTime");
            this.maxExecutionTime = maxExecutionTime;
            return this;
        }

        public Builder setMaxExecutionTime(PbIntUnsigned maxExecutionTime) {
            return setMaxExecutionTime(PbOptional.of(maxExecutionTime));
        }

        /**
         * Goes through PbIntUnsigned.fromInt, whose optional result is stored directly, unlike the
         * duration int overloads that use valueOf and wrap with PbOptional.of.
         */
        public Builder setMaxExecutionTime(int maxExecutionTime) {
            return setMaxExecutionTime(PbIntUnsigned.fromInt(maxExecutionTime));
        }

        /**
         * Each call makes a new filter, with its own empty hash cache, from the current values;
         * the builder stays usable afterwards.
         */
        public AnmMonitorCallHistoryFilter build() {
            return new AnmMonitorCallHistoryFilter(this);
        }

        /**
         * Builds a throwaway filter and stores that, so the builder's stored form always matches
         * the filter it would build.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a filter on every call, so the hash follows the builder's current values and
            // changes after any setter runs; a builder modified while used as a map key would no
            // longer be found under its old hash.
            return this.build().hashCode();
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the stored form of the filter this builder would build now.
            return this.build().toString();
        }
    }
}
