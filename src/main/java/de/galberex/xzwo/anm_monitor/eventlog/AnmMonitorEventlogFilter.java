/*
 * Holds an immutable query filter for eventlog entries: a paging start index and count, an entry
 * type set, include and exclude identifier strings, optional start and end date-times, a timezone
 * choice with an offset in seconds, and an optional system identifier. Instances come only from
 * the nested Builder, which starts from defaults, copies an existing filter, or reads a PbStore in
 * restore. store writes the fields back to a PbStore under the same Values addresses that restore
 * reads. Each date-time is split into separate date and time entries on store and joined again on
 * restore. The timezone address holds either a named timezone or an integer offset.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIndex;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;

public final class AnmMonitorEventlogFilter {
    /**
     * Built from a fresh Builder, so it carries the Builder defaults: start index 0, count 0, the
     * empty type set, empty optionals, UTC and an offset of 0.
     */
    private static final AnmMonitorEventlogFilter DEFAULT_INSTANCE = new AnmMonitorEventlogFilter(Builder.newInstance());

    /**
     * The field names for {@link PbStore}.
     */
    private enum Values implements PbStoreField {
        /**
         * Each constant wraps its string in a PbStoreAddress once, when the enum loads. store and
         * restore both find their entries through these constants, so changing a string changes
         * the key that earlier stores were written under.
         */
        START_INDEX("startIndex"),
        COUNT("count"),
        FILTER_BY_TYPE("filterByType"),
        FILTER_BY_IDENTIFIER("filterByIdentifier"),
        FILTER_BY_IDENTIFIER_EXCLUDE("filterByIdentifierExclude"),
        FILTER_BY_DATE_START("filterByDateStart"),
        FILTER_BY_DATE_END("filterByDateEnd"),
        /**
         * A bound is kept as two entries, a date under FILTER_BY_DATE_* and a time of day under
         * FILTER_BY_*_TIME, which restore joins back into one DateTime.
         */
        FILTER_BY_START_TIME("filterByStartTime"),
        FILTER_BY_END_TIME("filterByEndTime"),
        /**
         * This one address carries either a named timezone or, for OFFSET, the offset as an int in
         * seconds; restore tells the two apart by trying the name first.
         */
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The store names for {@link PbStore}.
     */
    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static AnmMonitorEventlogFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * All parsing happens in Builder.restore, so any entry that is missing or does not parse
     * leaves the Builder default in place.
     */
    public static AnmMonitorEventlogFilter restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbIndex startIndex;
    private final PbIntUnsigned count;
    private final AnmMonitorEventlogEntryTypeSet filterByType;
    private final PbOptional<String> filterByIdentifier;
    private final PbOptional<String> filterByIdentifierExclude;
    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    private final AnmMonitorFilterTimezone filterTimezone;
    /**
     * Offset in seconds, set from the Builder. store writes it only when filterTimezone is OFFSET,
     * but equals and hashCode always compare it. Two filters with a named timezone that differ
     * only here are therefore unequal, yet they store the same entries.
     */
    private final int filterTimezoneOffsetSeconds;
    private final PbOptional<PbIdentifier> filterSystemIdentifier;

    /**
     * Lazily cached result of hashCode; 0 means not yet computed. A filter whose computed hash is
     * 0 recomputes it on every call. Every thread computes the same value from the final fields,
     * so writing the cache more than once does no harm.
     */
    private int hash;

    private AnmMonitorEventlogFilter(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        startIndex = builder.startIndex;
        count = builder.count;
        filterByType = builder.filterByType;
        filterByIdentifier = builder.filterByIdentifier;
        filterByIdentifierExclude = builder.filterByIdentifierExclude;
        filterByDateTimeStart = builder.filterByDateTimeStart;
        filterByDateTimeEnd = builder.filterByDateTimeEnd;
        filterTimezone = builder.filterTimezone;
        filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        filterSystemIdentifier = builder.filterSystemIdentifier;
    }

    public PbIndex getStartIndex() {
        return startIndex;
    }

    public PbIntUnsigned getCount() {
        return count;
    }

    public AnmMonitorEventlogEntryTypeSet getFilterByType() {
        return filterByType;
    }

    public PbOptional<String> getFilterByIdentifier() {
        return filterByIdentifier;
    }

    public PbOptional<String> getFilterByIdentifierExclude() {
        return filterByIdentifierExclude;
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

    /**
     * startIndex and count are always written as ints. Every other field is left out while it is
     * in its empty state. Each bound is split into a date string and a time string. The shape of
     * the timezone entry depends on whether the timezone is OFFSET.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.START_INDEX.getAddress(), startIndex.intValue());
        storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());
        if (!filterByType.isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_TYPE.getAddress(), filterByType);
        }
        // An identifier that is present but is the empty string is not written, so after restore
        // it comes back as an empty optional rather than as the empty string.
        if (filterByIdentifier.isPresent() && !filterByIdentifier.get().isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_IDENTIFIER.getAddress(), filterByIdentifier.get());
        }
        if (filterByIdentifierExclude.isPresent() && !filterByIdentifierExclude.get().isEmpty()) {
            storeBuilder.setValue(Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress(), filterByIdentifierExclude.get());
        }
        if (filterByDateTimeStart.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_DATE_START.getAddress(),
                AnmMonitorDateUtils.toString(PbDate.newInstance(filterByDateTimeStart.get())));
            storeBuilder.setValue(Values.FILTER_BY_START_TIME.getAddress(),
                AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(filterByDateTimeStart.get())));
        }
        if (filterByDateTimeEnd.isPresent()) {
            storeBuilder.setValue(Values.FILTER_BY_DATE_END.getAddress(),
                AnmMonitorDateUtils.toString(PbDate.newInstance(filterByDateTimeEnd.get())));
            storeBuilder.setValue(Values.FILTER_BY_END_TIME.getAddress(),
                AnmMonitorTimeUtils.toString(PbTimeOfDay.newInstance(filterByDateTimeEnd.get())));
        }
        // Named timezones are written as the enum value. For OFFSET only the int is written; an
        // offset of 3600, for example, is stored as 3600 under filterTimezone, and restore reads
        // it back as OFFSET with 3600 seconds.
        if (filterTimezone != AnmMonitorFilterTimezone.OFFSET) {
            storeBuilder.setValue(Values.FILTER_TIMEZONE.getAddress(), filterTimezone);
        }
        else {
            storeBuilder.setValueInt(Values.FILTER_TIMEZONE.getAddress(), filterTimezoneOffsetSeconds);
        }
        if (filterSystemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), filterSystemIdentifier.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cached field is read once into a local, so one call never mixes two reads of it.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + startIndex.hashCode();
            result = prime * result + count.hashCode();
            result = prime * result + filterByType.hashCode();
            result = prime * result + filterByIdentifier.hashCode();
            result = prime * result + filterByIdentifierExclude.hashCode();
            result = prime * result + filterByDateTimeStart.hashCode();
            result = prime * result + filterByDateTimeEnd.hashCode();
            result = prime * result + filterTimezone.hashCode();
            result = prime * result + filterTimezoneOffsetSeconds;
            result = prime * result + filterSystemIdentifier.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorEventlogFilter)) {
            return false;
        }
        final AnmMonitorEventlogFilter other = (AnmMonitorEventlogFilter) obj;
        // A shortcut: if both hashes are already cached and differ, the filters cannot be equal. A
        // cached 0 means not computed, so in that case the field-by-field comparison below
        // decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!startIndex.equals(other.startIndex)) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        if (!filterByType.equals(other.filterByType)) {
            return false;
        }
        if (!filterByIdentifier.equals(other.filterByIdentifier)) {
            return false;
        }
        if (!filterByIdentifierExclude.equals(other.filterByIdentifierExclude)) {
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
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form. The text therefore leaves out anything store omits, such as
        // empty filters or the offset when a named timezone is set.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnmMonitorEventlogFilter source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites only those fields whose entries are present and
         * parse. A store missing every entry therefore restores to the default filter.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // store.getValueInt gives an optional int, and PbIndex.fromInt turns it into an
            // optional index. When the result is empty, the default start index of 0 is kept.
            // Count is handled the same way below.
            final PbOptional<PbIndex> startIndex = PbIndex.fromInt(store.getValueInt(Values.START_INDEX.getAddress()));
            if (startIndex.isPresent()) {
                builder.setStartIndex(startIndex.get());
            }

            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }

            final PbOptional<String> filterByTypeStr = store.getValue(Values.FILTER_BY_TYPE.getAddress());
            if (filterByTypeStr.isPresent()) {
                // The type set is stored by its value and parsed back here with fromString. store
                // leaves an empty set out, so a missing entry stays the empty default set.
                builder.setFilterByType(AnmMonitorEventlogEntryTypeSet.fromString(filterByTypeStr.get()));
            }

            final PbOptional<String> filterByIdentifierStr = store.getValue(Values.FILTER_BY_IDENTIFIER.getAddress());
            if (filterByIdentifierStr.isPresent()) {
                // The optional read from the store is passed in as it is. It is known to be
                // present here, so this matches calling the String overload.
                builder.setFilterByIdentifier(filterByIdentifierStr);
            }

            final PbOptional<String> filterByIdentifierExcludeStr = store.getValue(Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress());
            if (filterByIdentifierExcludeStr.isPresent()) {
                builder.setFilterByIdentifierExclude(filterByIdentifierExcludeStr);
            }

            // Date/time
            final PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_START.getAddress()));
            // A time entry is read only when a date entry parses. A time stored without a date is
            // ignored. A date without a usable time becomes the DateTime that PbDate.getDateTime
            // gives for that date.
            if (filterByDateStart.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_START_TIME.getAddress()));
                if (filterByStartTime.isPresent()) {
                    builder.setFilterByDateTimeStart(DateTime.newInstance(filterByDateStart.get(), filterByStartTime.get()));
                }
                else {
                    builder.setFilterByDateTimeStart(filterByDateStart.get().getDateTime());
                }
            }
            final PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_END.getAddress()));
            if (filterByDateEnd.isPresent()) {
                final PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_END_TIME.getAddress()));
                if (filterByEndTime.isPresent()) {
                    builder.setFilterByDateTimeEnd(DateTime.newInstance(filterByDateEnd.get(), filterByEndTime.get()));
                }
                else {
                    builder.setFilterByDateTimeEnd(filterByDateEnd.get().getDateTime());
                }
            }

            // Timezone is stored either as a name or as an offset in seconds
            final PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(store.getValue(Values.FILTER_TIMEZONE.getAddress()));
            if (filterTimezone.isPresent()) {
                // A name that parses as OFFSET is not applied. With no number beside it, the
                // filter keeps UTC and offset 0.
                if (filterTimezone.get() != AnmMonitorFilterTimezone.OFFSET) {
                    builder.setFilterTimezone(filterTimezone.get());
                }
            }
            else {
                // The entry is read as an int only when it does not parse as a timezone name. This
                // matches store, which writes the int only for OFFSET. Both the timezone and the
                // offset are set together.
                final PbOptional<Integer> filterTimezoneOffsetSeconds = store.getValueInt(Values.FILTER_TIMEZONE.getAddress());
                if (filterTimezoneOffsetSeconds.isPresent()) {
                    builder.setFilterTimezone(AnmMonitorFilterTimezone.OFFSET);
                    builder.setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get());
                }
            }

            // The stored text is parsed with PbIdentifier.fromString. If it is absent or does not
            // parse, the default empty optional stays.
            final PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier.fromString(store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
            if (filterSystemIdentifier.isPresent()) {
                builder.setFilterSystemIdentifier(filterSystemIdentifier);
            }

            return builder;
        }

        private PbIndex startIndex;
        private PbIntUnsigned count;
        private AnmMonitorEventlogEntryTypeSet filterByType;
        private PbOptional<String> filterByIdentifier;
        private PbOptional<String> filterByIdentifierExclude;
        private PbOptional<DateTime> filterByDateTimeStart;
        private PbOptional<DateTime> filterByDateTimeEnd;
        private AnmMonitorFilterTimezone filterTimezone;
        private int filterTimezoneOffsetSeconds;
        private PbOptional<PbIdentifier> filterSystemIdentifier;

        /**
         * Sets the defaults that the default instance and restore start from.
         * filterTimezoneOffsetSeconds is not assigned, so it keeps the int default of 0.
         */
        private Builder() {
            startIndex = PbIndex.valueOf(0);
            count = PbIntUnsigned.valueOf(0);
            filterByType = AnmMonitorEventlogEntryTypeSet.getEmptyInstance();
            filterByIdentifier = PbOptional.empty();
            filterByIdentifierExclude = PbOptional.empty();
            filterByDateTimeStart = PbOptional.empty();
            filterByDateTimeEnd = PbOptional.empty();
            filterTimezone = AnmMonitorFilterTimezone.UTC;
            filterSystemIdentifier = PbOptional.empty();
        }

        /**
         * Copies each field reference from the source. A builder copied from a filter and then
         * built without changes gives a filter equal to the source.
         */
        private Builder(AnmMonitorEventlogFilter source) {
            PbArguments.checkNotNull(source, "source");
            startIndex = source.startIndex;
            count = source.count;
            filterByType = source.filterByType;
            filterByIdentifier = source.filterByIdentifier;
            filterByIdentifierExclude = source.filterByIdentifierExclude;
            filterByDateTimeStart = source.filterByDateTimeStart;
            filterByDateTimeEnd = source.filterByDateTimeEnd;
            filterTimezone = source.filterTimezone;
            filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            filterSystemIdentifier = source.filterSystemIdentifier;
        }

        public PbIndex getStartIndex() {
            return startIndex;
        }

        public Builder setStartIndex(PbIndex startIndex) {
            PbArguments.checkNotNull(startIndex, "startIndex");
            this.startIndex = startIndex;
            return this;
        }

        public PbIntUnsigned getCount() {
            return count;
        }

        public Builder setCount(PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        public AnmMonitorEventlogEntryTypeSet getFilterByType() {
            return filterByType;
        }

        public Builder setFilterByType(AnmMonitorEventlogEntryTypeSet filterByType) {
            PbArguments.checkNotNull(filterByType, "filterByType");
            this.filterByType = filterByType;
            return this;
        }

        public PbOptional<String> getFilterByIdentifier() {
            return filterByIdentifier;
        }

        /**
         * Takes the optional directly. This is the only way to clear the include filter back to
         * empty; the String overload below always wraps its value in PbOptional.of.
         */
        public Builder setFilterByIdentifier(PbOptional<String> filterByIdentifier) {
            PbArguments.checkNotNull(filterByIdentifier, "filterByIdentifier");
            this.filterByIdentifier = filterByIdentifier;
            return this;
        }

        public Builder setFilterByIdentifier(String filterByIdentifier) {
            return setFilterByIdentifier(PbOptional.of(filterByIdentifier));
        }

        public PbOptional<String> getFilterByIdentifierExclude() {
            return filterByIdentifierExclude;
        }

        public Builder setFilterByIdentifierExclude(PbOptional<String> filterByIdentifierExclude) {
            PbArguments.checkNotNull(filterByIdentifierExclude, "filterByIdentifierExclude");
            this.filterByIdentifierExclude = filterByIdentifierExclude;
            return this;
        }

        public Builder setFilterByIdentifierExclude(String filterByIdentifierExclude) {
            return setFilterByIdentifierExclude(PbOptional.of(filterByIdentifierExclude));
        }

        public PbOptional<DateTime> getFilterByDateTimeStart() {
            return filterByDateTimeStart;
        }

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
         * Accepts any int with no check. The value only reaches the stored form when the timezone
         * is OFFSET, yet it always takes part in equality.
         */
        public Builder setFilterTimezoneOffsetSeconds(int filterTimezoneOffsetSeconds) {
            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            return this;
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

        /**
         * Copies the current fields into a new immutable filter. No check runs across fields here,
         * so a start later than the end, or an offset paired with a named timezone, is kept as
         * given.
         */
        public AnmMonitorEventlogFilter build() {
            return new AnmMonitorEventlogFilter(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * The Builder's hashCode, equals and toString each build a fresh filter on every call, so
         * they follow the builder's current state. A builder changed after it is put in a
         * hash-based collection will no longer be found there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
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
}
