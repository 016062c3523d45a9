/*
 * Holds one set of call-history export filter settings in an object that does not change once
 * built. A new filter comes from the nested Builder: start with Builder.newInstance, copyOf or
 * restore, call setters in any order, then call build, which copies the builder's current values
 * into a new filter. store turns a filter into a PbStore under the keys listed in the Values enum,
 * leaving out unset optionals, empty strings and empty result or priority sets. Builder.restore
 * reads those keys back one by one. Equality and hashing cover all twenty fields, and the hash is
 * cached after its first computation.
 */
package de.galberex.anynodemon.callhistory.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.AnmMonitorPrioritySet;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResultSet;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilterNumberMode;
import de.galberex.pb.PbIdentifier;

/**
 * Apart from the cached hash, no field changes after construction. To get a changed filter, call
 * newBuilder, adjust the copy and build it again.
 */
public final class AnynodemonCallHistoryExportFilter {

    /**
     * Built from a fresh Builder, so it holds every Builder default. The constructor only copies
     * builder fields and reads no static field, so it is safe to create this before
     * SORT_ORDER_DEFAULT below is assigned.
     */
    private static final AnynodemonCallHistoryExportFilter DEFAULT_INSTANCE = new AnynodemonCallHistoryExportFilter(AnynodemonCallHistoryExportFilter.Builder.newInstance());
    /**
     * store writes this value when the sort order is left at its default and includeDefaults is
     * true. Reading that store back sets the sort order through setSortOrder, so it becomes an
     * explicit DESCENDING rather than the default state.
     */
    private static final AnynodemonCallHistoryExportFilterSortOrder SORT_ORDER_DEFAULT = AnynodemonCallHistoryExportFilterSortOrder.DESCENDING;

    public static AnynodemonCallHistoryExportFilter getDefaultInstance() {
        return AnynodemonCallHistoryExportFilter.DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build. Each key missing from the store leaves the
     * matching Builder default in place.
     */
    public static AnynodemonCallHistoryExportFilter restore(final PbStore store) {
        return AnynodemonCallHistoryExportFilter.Builder.restore(store).build();
    }

    public static AnynodemonCallHistoryExportFilterSortOrder getSortOrderDefault() {
        return AnynodemonCallHistoryExportFilter.SORT_ORDER_DEFAULT;
    }

    /**
     * Number of entries requested. store writes it as an int on every call, including the Builder
     * default of zero.
     */
    private final PbIntUnsigned count;
    private final PbIntUnsigned maxFrameSize;
    /**
     * Kept as a PbDefaultable so store can tell "left at default" apart from an explicitly chosen
     * order. That difference decides whether the sortOrder key is written when includeDefaults is
     * false.
     */
    private final PbDefaultable<AnynodemonCallHistoryExportFilterSortOrder> sortOrder;
    private final AnmMonitorCallHistoryCallResultSet filterByResult;
    private final PbOptional<PbNotEmptyString> filterByNode;
    private final PbOptional<PbNotEmptyString> filterByRoute;
    /**
     * store does not write this as a single value. It splits it into a date key and a time-of-day
     * key, and restore joins them again; the end value below is handled the same way.
     */
    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    /**
     * Never null, because the Builder rejects null. The empty string is the default, and store
     * omits it.
     */
    private final String filterByNumber;
    /**
     * Defaults to CONTAINS. store writes it on every call, whether or not a number is set.
     */
    private final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
    private final PbOptional<Boolean> filterUseEndDateTime;
    private final PbOptional<String> filterSipCallId;
    private final PbOptional<String> filterMsCorrelationId;
    private final String filterTagSet;
    private final AnmMonitorPrioritySet filterByPriority;
    /**
     * Works together with filterTimezoneOffsetSeconds. Only when this is OFFSET does the offset
     * take its place in the stored data.
     */
    private final AnmMonitorFilterTimezone filterTimezone;
    /**
     * Seconds used with the OFFSET zone. For any other zone store drops it, yet equals and
     * hashCode still compare it.
     */
    private final int filterTimezoneOffsetSeconds;
    private final PbOptional<PbIntUnsigned> filterDurationGreater;
    private final PbOptional<PbIntUnsigned> filterDurationLess;
    private final PbOptional<PbIdentifier> systemIdentifier;

    /**
     * Lazily computed result of hashCode, where zero means "not computed yet". A filter whose real
     * hash is zero therefore recomputes it on every call. equals also reads this field to reject
     * filters early.
     */
    private int hash;

    /**
     * Copies each builder field reference as it is. The object-taking setters have already
     * null-checked their arguments, so here only the builder itself is checked. Builder setters
     * replace fields rather than changing them, so later calls on the builder leave this instance
     * untouched.
     */
    private AnynodemonCallHistoryExportFilter(final AnynodemonCallHistoryExportFilter.Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.count = builder.count;
        this.maxFrameSize = builder.maxFrameSize;
        this.sortOrder = builder.sortOrder;
        this.filterByResult = builder.filterByResult;
        this.filterByNode = builder.filterByNode;
        this.filterByRoute = builder.filterByRoute;
        this.filterByDateTimeStart = builder.filterByDateTimeStart;
        this.filterByDateTimeEnd = builder.filterByDateTimeEnd;
        this.filterByNumber = builder.filterByNumber;
        this.filterByNumberMode = builder.filterByNumberMode;
        this.filterUseEndDateTime = builder.filterUseEndDateTime;
        this.filterSipCallId = builder.filterSipCallId;
        this.filterMsCorrelationId = builder.filterMsCorrelationId;
        this.filterTagSet = builder.filterTagSet;
        this.filterByPriority = builder.filterByPriority;
        this.filterTimezone = builder.filterTimezone;
        this.filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        this.filterDurationGreater = builder.filterDurationGreater;
        this.filterDurationLess = builder.filterDurationLess;
        this.systemIdentifier = builder.systemIdentifier;
    }

    /**
     * Stored as a PbIntUnsigned; store converts it with intValue, and restore wraps it again with
     * PbIntUnsigned.fromInt.
     */
    public PbIntUnsigned getCount() {
        return this.count;
    }

    public PbIntUnsigned getMaxFrameSize() {
        return this.maxFrameSize;
    }

    /**
     * Returns the wrapper, not a concrete order. Callers needing a value can call orDefault with
     * getSortOrderDefault, as store does.
     */
    public PbDefaultable<AnynodemonCallHistoryExportFilterSortOrder> getSortOrder() {
        return this.sortOrder;
    }

    public AnmMonitorCallHistoryCallResultSet getFilterByResult() {
        return this.filterByResult;
    }

    public PbOptional<PbNotEmptyString> getFilterByNode() {
        return this.filterByNode;
    }

    public PbOptional<PbNotEmptyString> getFilterByRoute() {
        return this.filterByRoute;
    }

    public PbOptional<DateTime> getFilterByDateTimeStart() {
        return this.filterByDateTimeStart;
    }

    public PbOptional<DateTime> getFilterByDateTimeEnd() {
        return this.filterByDateTimeEnd;
    }

    /**
     * An empty string here is the Builder default and is not persisted by store.
     */
    public String getFilterByNumber() {
        return this.filterByNumber;
    }

    /**
     * Always present and always written by store, even when getFilterByNumber is empty.
     */
    public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
        return this.filterByNumberMode;
    }

    /**
     * Has three states: empty, true or false. store writes the key only when a value is present,
     * using setValueBool.
     */
    public PbOptional<Boolean> isFilterUseEndDateTime() {
        return this.filterUseEndDateTime;
    }

    public String getFilterTagSet() {
        return this.filterTagSet;
    }

    public PbOptional<String> getFilterSipCallId() {
        return this.filterSipCallId;
    }

    public PbOptional<String> getFilterMsCorrelationId() {
        return this.filterMsCorrelationId;
    }

    public AnmMonitorPrioritySet getFilterByPriority() {
        return this.filterByPriority;
    }

    public AnmMonitorFilterTimezone getFilterTimezone() {
        return this.filterTimezone;
    }

    /**
     * Meaningful for persistence only together with getFilterTimezone returning OFFSET. Defaults
     * to 0.
     */
    public int getFilterTimezoneOffsetSeconds() {
        return this.filterTimezoneOffsetSeconds;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
        return this.filterDurationGreater;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationLess() {
        return this.filterDurationLess;
    }

    public PbOptional<PbIdentifier> getSystemIdentifier() {
        return this.systemIdentifier;
    }

    /**
     * Builds a fresh PbStore from the current fields. includeDefaults affects only the sortOrder
     * key. Other unset or empty fields are skipped either way. count, maxFrameSize,
     * filterByNumberMode and the filterTimezone key are written on every call.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // count and maxFrameSize go out as plain ints through intValue.
        storeBuilder.setValueInt(AnynodemonCallHistoryExportFilter.Values.COUNT.getAddress(), this.count.intValue());
        storeBuilder.setValueInt(AnynodemonCallHistoryExportFilter.Values.MAX_FRAME_SIZE.getAddress(), this.maxFrameSize.intValue());
        // Example: with the default sort order and includeDefaults false, no sortOrder key is
        // written, and restore leaves the Builder default. With includeDefaults true, the
        // DESCENDING value from getSortOrderDefault is written, and restore then calls
        // setSortOrder(DESCENDING).
        if (!this.sortOrder.isDefault() || includeDefaults) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.SORT_ORDER.getAddress(), this.sortOrder.orDefault(AnynodemonCallHistoryExportFilter.getSortOrderDefault()));
        }
        // Written as the set object. restore reads it back as a string and parses it with
        // AnmMonitorCallHistoryCallResultSet.fromString, so the round trip depends on the stored
        // form being one that fromString reads.
        if (!this.filterByResult.isEmpty()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_RESULT.getAddress(), this.filterByResult);
        }
        // Node and route are written only when present, through their PbNotEmptyString values.
        if (this.filterByNode.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NODE.getAddress(), this.filterByNode.get());
        }
        if (this.filterByRoute.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_ROUTE.getAddress(), this.filterByRoute.get());
        }
        // The start DateTime becomes two keys: a date formatted by AnmMonitorDateUtils and a time
        // of day formatted by AnmMonitorTimeUtils. Both come from the same DateTime, so both are
        // written or neither is.
        if (this.filterByDateTimeStart.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_DATE_START.getAddress(),
                    AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeStart.get())));
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_START_TIME.getAddress(),
                    AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeStart.get())));
        }
        // Same split as the start value, written under the end date and end time keys.
        if (this.filterByDateTimeEnd.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_DATE_END.getAddress(),
                    AnmMonitorDateUtils.toString(PbDate.newInstance(this.filterByDateTimeEnd.get())));
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_END_TIME.getAddress(),
                    AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(this.filterByDateTimeEnd.get())));
        }
        // Skipping the empty string keeps the key absent, so restore leaves the number at its
        // empty default.
        if (!this.filterByNumber.isEmpty()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NUMBER.getAddress(), this.filterByNumber);
        }
        // Written without a presence check, because the field always holds a mode.
        storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NUMBER_MODE.getAddress(), this.filterByNumberMode);
        // The unwrapped Boolean is stored with setValueBool; restore reads it with getValueBool.
        if (this.filterUseEndDateTime.isPresent()) {
            storeBuilder.setValueBool(AnynodemonCallHistoryExportFilter.Values.FILTER_USE_END_DATE_TIME.getAddress(), this.filterUseEndDateTime.get());
        }
        if (this.filterSipCallId.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_SIP_CALL_ID.getAddress(), this.filterSipCallId.get());
        }
        if (this.filterMsCorrelationId.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_MS_CORRELATION_ID.getAddress(), this.filterMsCorrelationId.get());
        }
        // Written under the key filterByTagSet (see Values), not filterTagSet. An empty tag set is
        // left out like an empty number.
        if (!this.filterTagSet.isEmpty()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_TAG_SET.getAddress(), this.filterTagSet);
        }
        // An empty priority set is skipped. restore parses the stored value with
        // AnmMonitorPrioritySet.fromString.
        if (!this.filterByPriority.isEmpty()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_PRIORITY.getAddress(), this.filterByPriority);
        }
        // The OFFSET zone is never written by name. Instead the same key holds the offset as an
        // int of seconds, and Builder.restore tells the two forms apart. Example: zone UTC writes
        // the zone value, while OFFSET with 3600 writes the int 3600 under filterTimezone.
        if (this.filterTimezone != AnmMonitorFilterTimezone.OFFSET) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.FILTER_TIMEZONE.getAddress(), this.filterTimezone);
        } else {
            storeBuilder.setValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_TIMEZONE.getAddress(), this.filterTimezoneOffsetSeconds);
        }
        // Both duration bounds are written as plain ints only when present. restore wraps them
        // again through PbIntUnsigned.fromInt.
        if (this.filterDurationGreater.isPresent()) {
            storeBuilder.setValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_DURATION_GREATER.getAddress(), this.filterDurationGreater.get().intValue());
        }
        if (this.filterDurationLess.isPresent()) {
            storeBuilder.setValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_DURATION_LESS.getAddress(), this.filterDurationLess.get().intValue());
        }
        // Written only when present and read back with PbIdentifier.fromString.
        if (this.systemIdentifier.isPresent()) {
            storeBuilder.setValue(AnynodemonCallHistoryExportFilter.Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier.get());
        }
        return storeBuilder.build();
    }

    /**
     * Because this class has no setters, this is how a changed filter is derived. The returned
     * Builder starts from this filter's current values.
     */
    public AnynodemonCallHistoryExportFilter.Builder newBuilder() {
        return AnynodemonCallHistoryExportFilter.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the zero check and the returned value cannot
        // disagree.
        int result = this.hash;
        if (result == 0) {
            // A 31-multiplier chain over the fields in declaration order. equals compares the same
            // fields, so a new field must be added to both methods, or equal filters could hash
            // differently.
            final int prime = 31;
            result = 1;
            result = prime * result + this.count.hashCode();
            result = prime * result + this.maxFrameSize.hashCode();
            result = prime * result + this.sortOrder.hashCode();
            result = prime * result + this.filterByResult.hashCode();
            result = prime * result + this.filterByNode.hashCode();
            result = prime * result + this.filterByRoute.hashCode();
            result = prime * result + this.filterByDateTimeStart.hashCode();
            result = prime * result + this.filterByDateTimeEnd.hashCode();
            result = prime * result + this.filterByNumber.hashCode();
            result = prime * result + this.filterByNumberMode.hashCode();
            result = prime * result + this.filterUseEndDateTime.hashCode();
            result = prime * result + this.filterSipCallId.hashCode();
            result = prime * result + this.filterMsCorrelationId.hashCode();
            result = prime * result + this.filterTagSet.hashCode();
            result = prime * result + this.filterByPriority.hashCode();
            result = prime * result + this.filterTimezone.hashCode();
            // The offset is a primitive int and is added directly instead of through a hashCode
            // call.
            result = prime * result + this.filterTimezoneOffsetSeconds;
            result = prime * result + this.filterDurationGreater.hashCode();
            result = prime * result + this.filterDurationLess.hashCode();
            result = prime * result + this.systemIdentifier.hashCode();
            // The cache is written only after the whole value is computed. If the result is 0 it
            // stays indistinguishable from "not cached" and is recomputed next time.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same reference: equal without comparing fields.
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof admits only this exact type. A null argument fails the
        // test and returns false.
        if (!(obj instanceof AnynodemonCallHistoryExportFilter)) {
            return false;
        }
        final AnynodemonCallHistoryExportFilter other = (AnynodemonCallHistoryExportFilter) obj;
        // When both caches are filled and differ, the filters are treated as unequal without
        // comparing any field. A zero on either side means that hash is not computed yet, so the
        // comparison goes on field by field.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in the same order as in hashCode. No object field can be null
        // because the Builder rejects null, so equals is called on them directly.
        if (!this.count.equals(other.count)) {
            return false;
        }
        if (!this.maxFrameSize.equals(other.maxFrameSize)) {
            return false;
        }
        if (!this.sortOrder.equals(other.sortOrder)) {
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
        if (!this.filterSipCallId.equals(other.filterSipCallId)) {
            return false;
        }
        if (!this.filterMsCorrelationId.equals(other.filterMsCorrelationId)) {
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
        // Compared even when the zone is not OFFSET. Two filters that store writes identically can
        // therefore still differ here.
        if (this.filterTimezoneOffsetSeconds != other.filterTimezoneOffsetSeconds) {
            return false;
        }
        if (!this.filterDurationGreater.equals(other.filterDurationGreater)) {
            return false;
        }
        if (!this.filterDurationLess.equals(other.filterDurationLess)) {
            return false;
        }
        if (!this.systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        // Every field matched.
        return true;
    }

    /**
     * Mutable, with no locking. Each setter returns this for chaining. The overloads that take a
     * bare value wrap it with PbOptional.of, PbDefaultable.of or PbIntUnsigned.valueOf and
     * delegate to the wrapped form, which does the null check. setFilterTimezoneOffsetSeconds
     * takes an int and has no check.
     */
    public static final class Builder {

        /**
         * Starts from the defaults listed in the private no-argument constructor.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Shares the source's field references instead of copying them. This is enough because
         * setters replace a field rather than altering the object it points to.
         */
        public static Builder copyOf(final AnynodemonCallHistoryExportFilter source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own and sets a field only when the key yields a value. A store
         * missing some keys still gives a builder whose other fields keep their newInstance
         * defaults. The result is a builder, so callers can adjust values before build.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // getValueInt's result goes straight into PbIntUnsigned.fromInt. Nothing is set when
            // the key is missing or fromInt yields no value. maxFrameSize below follows the same
            // steps.
            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(AnynodemonCallHistoryExportFilter.Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }
            final PbOptional<PbIntUnsigned> maxFrameSize = PbIntUnsigned.fromInt(store.getValueInt(AnynodemonCallHistoryExportFilter.Values.MAX_FRAME_SIZE.getAddress()));
            if (maxFrameSize.isPresent()) {
                builder.setMaxFrameSize(maxFrameSize.get());
            }
            // A parsed order is set through the bare-value overload, so it becomes explicit even
            // when it equals DESCENDING.
            final PbOptional<AnynodemonCallHistoryExportFilterSortOrder> sortOrder = AnynodemonCallHistoryExportFilterSortOrder.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.SORT_ORDER.getAddress()));
            if (sortOrder.isPresent()) {
                builder.setSortOrder(sortOrder.get());
            }
            // Read as a string because the set has its own fromString parser. Only a present
            // string is parsed.
            final PbOptional<String> filterByResultStr = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_RESULT.getAddress());
            if (filterByResultStr.isPresent()) {
                builder.setFilterByResult(AnmMonitorCallHistoryCallResultSet.fromString(filterByResultStr.get()));
            }
            // The optional itself is passed on after the presence check. Route below is read the
            // same way.
            final PbOptional<PbNotEmptyString> filterByNode = PbNotEmptyString.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NODE.getAddress()));
            if (filterByNode.isPresent()) {
                builder.setFilterByNode(filterByNode);
            }
            final PbOptional<PbNotEmptyString> filterByRoute = PbNotEmptyString.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_ROUTE.getAddress()));
            if (filterByRoute.isPresent()) {
                builder.setFilterByRoute(filterByRoute);
            }
            // The time key is read only after the date key parses, so a stored time without its
            // date is ignored.
            final PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_DATE_START.getAddress()));
            if (filterByDateStart.isPresent()) {
                // Parsed with AnmMonitorTimeUtils, which matches the toString used by store for
                // the same key.
                final PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_START_TIME.getAddress()));
                if (filterByStartTime.isPresent()) {
                    builder.setFilterByDateTimeStart(DateTime.newInstance(filterByDateStart.get(), filterByStartTime.get()));
                } else {
                    // When only the date parses, the start becomes the DateTime that the date
                    // itself provides through getDateTime.
                    builder.setFilterByDateTimeStart(filterByDateStart.get().getDateTime());
                }
            }
            // Same date-then-time steps as the start value, applied to the end keys.
            final PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_DATE_END.getAddress()));
            if (filterByDateEnd.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_END_TIME.getAddress()));
                if (filterByEndTime.isPresent()) {
                    builder.setFilterByDateTimeEnd(DateTime.newInstance(filterByDateEnd.get(), filterByEndTime.get()));
                } else {
                    builder.setFilterByDateTimeEnd(filterByDateEnd.get().getDateTime());
                }
            }
            // Any present string is taken as it is, including strings that store would not write,
            // such as an empty one.
            final PbOptional<String> filterByNumber = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NUMBER.getAddress());
            if (filterByNumber.isPresent()) {
                builder.setFilterByNumber(filterByNumber.get());
            }
            // A mode that does not parse leaves the CONTAINS default.
            final PbOptional<AnmMonitorCallHistoryFilterNumberMode> filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_NUMBER_MODE.getAddress()));
            if (filterByNumberMode.isPresent()) {
                builder.setFilterByNumberMode(filterByNumberMode.get());
            }
            // Read with getValueBool to match setValueBool in store. The present optional is
            // handed on unchanged.
            final PbOptional<Boolean> filterUseEndDateTime = store.getValueBool(AnynodemonCallHistoryExportFilter.Values.FILTER_USE_END_DATE_TIME.getAddress());
            if (filterUseEndDateTime.isPresent()) {
                builder.setFilterUseEndDateTime(filterUseEndDateTime);
            }
            // SIP call id and correlation id are plain strings and are passed on as the present
            // optionals.
            final PbOptional<String> filterSipCallId = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_SIP_CALL_ID.getAddress());
            if (filterSipCallId.isPresent()) {
                builder.setFilterSipCallId(filterSipCallId);
            }
            final PbOptional<String> filterMsCorrelationId = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_MS_CORRELATION_ID.getAddress());
            if (filterMsCorrelationId.isPresent()) {
                builder.setFilterMsCorrelationId(filterMsCorrelationId);
            }
            // Reads the key filterByTagSet, the same key store writes for the tag set.
            final PbOptional<String> filterTagSet = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_TAG_SET.getAddress());
            if (filterTagSet.isPresent()) {
                builder.setFilterTagSet(filterTagSet.get());
            }
            // Parsed from its string form with AnmMonitorPrioritySet.fromString.
            final PbOptional<String> filterByPriorityStr = store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_BY_PRIORITY.getAddress());
            if (filterByPriorityStr.isPresent()) {
                builder.setFilterByPriority(AnmMonitorPrioritySet.fromString(filterByPriorityStr.get()));
            }
            // Follows the overloaded FILTER_TIMEZONE key written by store(). A value that parses
            // as a zone name is taken as the zone. A value that parses as OFFSET itself sets
            // nothing. Otherwise the value is read as an int, which sets filterTimezone to OFFSET
            // and sets the offset seconds.
            final PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.FILTER_TIMEZONE.getAddress()));
            if (filterTimezone.isPresent()) {
                if (filterTimezone.get() != AnmMonitorFilterTimezone.OFFSET) {
                    builder.setFilterTimezone(filterTimezone.get());
                }
            } else {
                final PbOptional<Integer> filterTimezoneOffsetSeconds = store.getValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_TIMEZONE.getAddress());
                if (filterTimezoneOffsetSeconds.isPresent()) {
                    builder.setFilterTimezone(AnmMonitorFilterTimezone.OFFSET).setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get());
                }
            }
            // Same int-to-PbIntUnsigned steps as count. The present optionals are passed on
            // directly.
            final PbOptional<PbIntUnsigned> filterDurationGreater = PbIntUnsigned.fromInt(store.getValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_DURATION_GREATER.getAddress()));
            if (filterDurationGreater.isPresent()) {
                builder.setFilterDurationGreater(filterDurationGreater);
            }
            final PbOptional<PbIntUnsigned> filterDurationLess = PbIntUnsigned.fromInt(store.getValueInt(AnynodemonCallHistoryExportFilter.Values.FILTER_DURATION_LESS.getAddress()));
            if (filterDurationLess.isPresent()) {
                builder.setFilterDurationLess(filterDurationLess);
            }
            // An identifier that PbIdentifier.fromString cannot produce leaves the field empty.
            final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(AnynodemonCallHistoryExportFilter.Values.SYSTEM_IDENTIFIER.getAddress()));
            if (systemIdentifier.isPresent()) {
                builder.setSystemIdentifier(systemIdentifier);
            }
            // Returned unbuilt so the caller decides when to call build.
            return builder;
        }

        /**
         * These mirror the filter's fields one to one. build copies each of them into the new
         * filter.
         */
        private PbIntUnsigned count;
        private PbIntUnsigned maxFrameSize;
        private PbDefaultable<AnynodemonCallHistoryExportFilterSortOrder> sortOrder;
        private AnmMonitorCallHistoryCallResultSet filterByResult;
        private PbOptional<PbNotEmptyString> filterByNode;
        private PbOptional<PbNotEmptyString> filterByRoute;
        private PbOptional<DateTime> filterByDateTimeStart;
        private PbOptional<DateTime> filterByDateTimeEnd;
        private String filterByNumber;
        private AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;
        private PbOptional<Boolean> filterUseEndDateTime;
        private PbOptional<String> filterSipCallId;
        private PbOptional<String> filterMsCorrelationId;
        private String filterTagSet;
        private AnmMonitorPrioritySet filterByPriority;
        private AnmMonitorFilterTimezone filterTimezone;
        /**
         * The no-argument constructor never assigns this, so it starts at Java's int default of 0.
         */
        private int filterTimezoneOffsetSeconds;
        private PbOptional<PbIntUnsigned> filterDurationGreater;
        private PbOptional<PbIntUnsigned> filterDurationLess;
        private PbOptional<PbIdentifier> systemIdentifier;

        /**
         * These are the values getDefaultInstance holds and that restore keeps for missing keys.
         * They are: zero count and frame size, default sort order, empty result and priority sets,
         * empty strings, CONTAINS mode, the UTC zone, and empty optionals elsewhere.
         */
        private Builder() {
            super();
            this.count = PbIntUnsigned.valueOf(0);
            this.maxFrameSize = PbIntUnsigned.valueOf(0);
            this.sortOrder = PbDefaultable.getDefault();
            this.filterByResult = AnmMonitorCallHistoryCallResultSet.getEmptyInstance();
            this.filterByNode = PbOptional.empty();
            this.filterByRoute = PbOptional.empty();
            this.filterByDateTimeStart = PbOptional.empty();
            this.filterByDateTimeEnd = PbOptional.empty();
            this.filterByNumber = "";
            this.filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.CONTAINS;
            this.filterUseEndDateTime = PbOptional.empty();
            this.systemIdentifier = PbOptional.empty();
            this.filterTagSet = "";
            this.filterSipCallId = PbOptional.empty();
            this.filterMsCorrelationId = PbOptional.empty();
            this.filterByPriority = AnmMonitorPrioritySet.getEmptyInstance();
            this.filterTimezone = AnmMonitorFilterTimezone.UTC;
            this.filterDurationGreater = PbOptional.empty();
            this.filterDurationLess = PbOptional.empty();
        }

        /**
         * Used by copyOf and newBuilder. Checks only the source reference, since its fields were
         * null-checked when it was built.
         */
        private Builder(final AnynodemonCallHistoryExportFilter source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.count = source.count;
            this.maxFrameSize = source.maxFrameSize;
            this.sortOrder = source.sortOrder;
            this.filterByResult = source.filterByResult;
            this.filterByNode = source.filterByNode;
            this.filterByRoute = source.filterByRoute;
            this.filterByDateTimeStart = source.filterByDateTimeStart;
            this.filterByDateTimeEnd = source.filterByDateTimeEnd;
            this.filterByNumber = source.filterByNumber;
            this.filterByNumberMode = source.filterByNumberMode;
            this.filterUseEndDateTime = source.filterUseEndDateTime;
            this.filterSipCallId = source.filterSipCallId;
            this.filterMsCorrelationId = source.filterMsCorrelationId;
            this.filterTagSet = source.filterTagSet;
            this.filterByPriority = source.filterByPriority;
            this.filterTimezone = source.filterTimezone;
            this.filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            this.filterDurationGreater = source.filterDurationGreater;
            this.filterDurationLess = source.filterDurationLess;
            this.systemIdentifier = source.systemIdentifier;
        }

        public PbIntUnsigned getCount() {
            return this.count;
        }

        /**
         * Replaces the count. The int overload below routes through here after
         * PbIntUnsigned.valueOf.
         */
        public Builder setCount(final PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        /**
         * Any range rule on the int is whatever PbIntUnsigned.valueOf applies.
         * setMaxFrameSize(int) below works the same way.
         */
        public Builder setCount(final int count) {
            return setCount(PbIntUnsigned.valueOf(count));
        }

        public PbIntUnsigned getMaxFrameSize() {
            return this.maxFrameSize;
        }

        public Builder setMaxFrameSize(final PbIntUnsigned maxFrameSize) {
            PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
            this.maxFrameSize = maxFrameSize;
            return this;
        }

        public Builder setMaxFrameSize(final int maxFrameSize) {
            return setMaxFrameSize(PbIntUnsigned.valueOf(maxFrameSize));
        }

        public PbDefaultable<AnynodemonCallHistoryExportFilterSortOrder> getSortOrder() {
            return this.sortOrder;
        }

        /**
         * Passing PbDefaultable.getDefault returns the order to the default state, which store can
         * omit.
         */
        public Builder setSortOrder(final PbDefaultable<AnynodemonCallHistoryExportFilterSortOrder> sortOrder) {
            PbArguments.checkNotNull(sortOrder, "sortOrder");
            this.sortOrder = sortOrder;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of, so it always counts as explicitly chosen, even
         * for DESCENDING.
         */
        public Builder setSortOrder(final AnynodemonCallHistoryExportFilterSortOrder sortOrder) {
            return setSortOrder(PbDefaultable.of(sortOrder));
        }

        public AnmMonitorCallHistoryCallResultSet getFilterByResult() {
            return this.filterByResult;
        }

        public Builder setFilterByResult(final AnmMonitorCallHistoryCallResultSet filterByResult) {
            PbArguments.checkNotNull(filterByResult, "filterByResult");
            this.filterByResult = filterByResult;
            return this;
        }

        public PbOptional<PbNotEmptyString> getFilterByNode() {
            return this.filterByNode;
        }

        /**
         * Passing PbOptional.empty clears the node filter. The bare-value overload below always
         * makes it present. The route setters follow the same pattern.
         */
        public Builder setFilterByNode(final PbOptional<PbNotEmptyString> filterByNode) {
            PbArguments.checkNotNull(filterByNode, "filterByNode");
            this.filterByNode = filterByNode;
            return this;
        }

        public Builder setFilterByNode(final PbNotEmptyString filterByNode) {
            return setFilterByNode(PbOptional.of(filterByNode));
        }

        public PbOptional<PbNotEmptyString> getFilterByRoute() {
            return this.filterByRoute;
        }

        public Builder setFilterByRoute(final PbOptional<PbNotEmptyString> filterByRoute) {
            PbArguments.checkNotNull(filterByRoute, "filterByRoute");
            this.filterByRoute = filterByRoute;
            return this;
        }

        public Builder setFilterByRoute(final PbNotEmptyString filterByRoute) {
            return setFilterByRoute(PbOptional.of(filterByRoute));
        }

        public PbOptional<DateTime> getFilterByDateTimeStart() {
            return this.filterByDateTimeStart;
        }

        /**
         * Pass PbOptional.empty to clear the start. The end setters further down work the same
         * way.
         */
        public Builder setFilterByDateTimeStart(final PbOptional<DateTime> filterByDateTimeStart) {
            PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");
            this.filterByDateTimeStart = filterByDateTimeStart;
            return this;
        }

        public Builder setFilterByDateTimeStart(final DateTime filterByDateTimeStart) {
            return setFilterByDateTimeStart(PbOptional.of(filterByDateTimeStart));
        }

        public PbOptional<DateTime> getFilterByDateTimeEnd() {
            return this.filterByDateTimeEnd;
        }

        public Builder setFilterByDateTimeEnd(final PbOptional<DateTime> filterByDateTimeEnd) {
            PbArguments.checkNotNull(filterByDateTimeEnd, "filterByDateTimeEnd");
            this.filterByDateTimeEnd = filterByDateTimeEnd;
            return this;
        }

        public Builder setFilterByDateTimeEnd(final DateTime filterByDateTimeEnd) {
            return setFilterByDateTimeEnd(PbOptional.of(filterByDateTimeEnd));
        }

        public String getFilterByNumber() {
            return this.filterByNumber;
        }

        /**
         * Accepts any non-null string. store leaves out the empty string, so an empty value
         * behaves as unset after a round trip.
         */
        public Builder setFilterByNumber(final String filterByNumber) {
            PbArguments.checkNotNull(filterByNumber, "filterByNumber");
            this.filterByNumber = filterByNumber;
            return this;
        }

        public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
            return this.filterByNumberMode;
        }

        /**
         * Rejects null. This is the only way to change the number mode from its CONTAINS default.
         */
        public Builder setFilterByNumberMode(final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode) {
            PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
            this.filterByNumberMode = filterByNumberMode;
            return this;
        }

        public PbOptional<Boolean> isFilterUseEndDateTime() {
            return this.filterUseEndDateTime;
        }

        /**
         * An empty optional clears the flag. The Boolean overload wraps its argument with
         * PbOptional.of.
         */
        public Builder setFilterUseEndDateTime(final PbOptional<Boolean> filterUseEndDateTime) {
            PbArguments.checkNotNull(filterUseEndDateTime, "filterUseEndDateTime");
            this.filterUseEndDateTime = filterUseEndDateTime;
            return this;
        }

        public Builder setFilterUseEndDateTime(final Boolean filterUseEndDateTime) {
            return setFilterUseEndDateTime(PbOptional.of(filterUseEndDateTime));
        }

        public PbOptional<String> getFilterSipCallId() {
            return this.filterSipCallId;
        }

        public Builder setFilterSipCallId(final PbOptional<String> filterSipCallId) {
            PbArguments.checkNotNull(filterSipCallId, "filterSipCallId");
            this.filterSipCallId = filterSipCallId;
            return this;
        }

        public Builder setFilterSipCallId(final String filterSipCallId) {
            return setFilterSipCallId(PbOptional.of(filterSipCallId));
        }

        public PbOptional<String> getFilterMsCorrelationId() {
            return this.filterMsCorrelationId;
        }

        public Builder setFilterMsCorrelationId(final PbOptional<String> filterMsCorrelationId) {
            PbArguments.checkNotNull(filterMsCorrelationId, "filterMsCorrelationId");
            this.filterMsCorrelationId = filterMsCorrelationId;
            return this;
        }

        public Builder setFilterMsCorrelationId(final String filterMsCorrelationId) {
            return setFilterMsCorrelationId(PbOptional.of(filterMsCorrelationId));
        }

        public String getFilterTagSet() {
            return this.filterTagSet;
        }

        public Builder setFilterTagSet(final String filterTagSet) {
            PbArguments.checkNotNull(filterTagSet, "filterTagSet");
            this.filterTagSet = filterTagSet;
            return this;
        }

        public AnmMonitorPrioritySet getFilterByPriority() {
            return this.filterByPriority;
        }

        public Builder setFilterByPriority(final AnmMonitorPrioritySet filterByPriority) {
            PbArguments.checkNotNull(filterByPriority, "filterByPriority");
            this.filterByPriority = filterByPriority;
            return this;
        }

        public AnmMonitorFilterTimezone getFilterTimezone() {
            return this.filterTimezone;
        }

        /**
         * Choosing OFFSET also calls for setFilterTimezoneOffsetSeconds, because for OFFSET store
         * writes the offset in place of the zone. With any other zone the offset is not persisted.
         */
        public Builder setFilterTimezone(final AnmMonitorFilterTimezone filterTimezone) {
            PbArguments.checkNotNull(filterTimezone, "filterTimezone");
            this.filterTimezone = filterTimezone;
            return this;
        }

        public int getFilterTimezoneOffsetSeconds() {
            return this.filterTimezoneOffsetSeconds;
        }

        /**
         * No range check. The value is kept whatever the zone, but store persists it only when the
         * zone is OFFSET.
         */
        public Builder setFilterTimezoneOffsetSeconds(final int filterTimezoneOffsetSeconds) {
            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            return this;
        }

        public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
            return this.filterDurationGreater;
        }

        /**
         * Pass PbOptional.empty to drop the lower duration bound. The filterDurationLess setters
         * mirror this one.
         */
        public Builder setFilterDurationGreater(final PbOptional<PbIntUnsigned> filterDurationGreater) {
            PbArguments.checkNotNull(filterDurationGreater, "filterDurationGreater");
            this.filterDurationGreater = filterDurationGreater;
            return this;
        }

        public Builder setFilterDurationGreater(final PbIntUnsigned filterDurationGreater) {
            return setFilterDurationGreater(PbOptional.of(filterDurationGreater));
        }

        /**
         * Wraps the int with PbIntUnsigned.valueOf, then wraps the result in PbOptional.of, going
         * through both overloads above.
         */
        public Builder setFilterDurationGreater(final int filterDurationGreater) {
            return setFilterDurationGreater(PbIntUnsigned.valueOf(filterDurationGreater));
        }

        public PbOptional<PbIntUnsigned> getFilterDurationLess() {
            return this.filterDurationLess;
        }

        public Builder setFilterDurationLess(final PbOptional<PbIntUnsigned> filterDurationLess) {
            PbArguments.checkNotNull(filterDurationLess, "filterDurationLess");
            this.filterDurationLess = filterDurationLess;
            return this;
        }

        public Builder setFilterDurationLess(final PbIntUnsigned filterDurationLess) {
            return setFilterDurationLess(PbOptional.of(filterDurationLess));
        }

        public Builder setFilterDurationLess(final int filterDurationLess) {
            return setFilterDurationLess(PbIntUnsigned.valueOf(filterDurationLess));
        }

        public PbOptional<PbIdentifier> getSystemIdentifier() {
            return this.systemIdentifier;
        }

        /**
         * An empty optional clears the identifier, and store then omits its key.
         */
        public Builder setSystemIdentifier(final PbOptional<PbIdentifier> systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            this.systemIdentifier = systemIdentifier;
            return this;
        }

        public Builder setSystemIdentifier(final PbIdentifier systemIdentifier) {
            return setSystemIdentifier(PbOptional.of(systemIdentifier));
        }

        /**
         * Each call makes a new filter from the current values. The builder stays usable, and
         * later setter calls do not reach filters already built.
         */
        public AnynodemonCallHistoryExportFilter build() {
            return new AnynodemonCallHistoryExportFilter(this);
        }

        /**
         * Builds a throwaway filter and stores it, so the output matches what build().store would
         * give.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a new filter on every call, so the hash follows the builder's current values and
         * changes after any setter call.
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
            // Builds a filter for each side on every call. Its cost grows with use, not with
            // builder size.
            return build().equals(other.build());
        }

        /**
         * Delegates to the built filter, so the text matches the filter's store-based form.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Uses store(false), so a default sort order is left out of the text, while count, frame size,
     * number mode and timezone always appear.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Maps each persisted setting to its PbStore key. The string given to each constant is the
     * exact key written by store and read by restore, so renaming one stops restore from finding
     * values stored under the earlier key.
     */
    private enum Values implements PbStoreField {

        COUNT("count"),
        MAX_FRAME_SIZE("maxFrameSize"),
        SORT_ORDER("sortOrder"),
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
        FILTER_SIP_CALL_ID("filterSipCallId"),
        FILTER_MS_CORRELATION_ID("filterMsCorrelationId"),
        /**
         * The key string is filterByTagSet, unlike the constant, field and getter names.
         */
        FILTER_TAG_SET("filterByTagSet"),
        FILTER_BY_PRIORITY("filterByPriority"),
        /**
         * One key holds two forms of value: a zone value for every zone except OFFSET, or an int
         * of seconds for OFFSET.
         */
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_DURATION_GREATER("filterDurationGreater"),
        FILTER_DURATION_LESS("filterDurationLess"),
        SYSTEM_IDENTIFIER("systemIdentifier");

        /**
         * Built once per constant at class initialization and shared by every store and restore
         * call.
         */
        private final PbStoreAddress address;

        /**
         * Checks the key string and wraps it once with PbStoreAddress.newInstance.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the same address object on each call.
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
