/*
 * Holds the settings for an event log export: a limit on entry count, a frame size, and optional
 * filters on entry type, identifier, time range, timezone and system. Values are collected in the
 * mutable Builder, frozen by build(), and copied back out with newBuilder() for edits. store()
 * writes the values into a PbStore under the addresses in the Values enum, and restore() reads
 * them back through Builder.restore. The two must therefore agree on every address and on how each
 * value is encoded. equals() and hashCode() cover all ten fields in the same order.
 */
package de.galberex.anynodemon.eventlog.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryTypeSet;
import de.galberex.pb.PbIdentifier;

/**
 * Immutable export filter. It round-trips through a Store with store() and restore(), and it
 * caches its hash code.
 */
public final class AnynodemonEventLogExportFilter {
    
    /**
     * Built from an untouched Builder, so it carries the builder defaults: unlimited count, frame
     * size 1000, no type filter, UTC and no other filter.
     */
    private static final AnynodemonEventLogExportFilter DEFAULT_INSTANCE = new AnynodemonEventLogExportFilter(Builder.newInstance());
    
    private final PbIntUnsigned count;
    /**
     * Stored as a plain int. restore() takes it back only when PbIntPositive.fromInt accepts that
     * int; otherwise the Builder default of 1000 stays.
     */
    private final PbIntPositive maxFrameSize;
    /**
     * An empty set is the unrestricted state. It is the Builder default, and it is what restore()
     * leaves in place when the type address is absent.
     */
    private final AnmMonitorEventlogEntryTypeSet filterByType;
    /**
     * The include and exclude identifiers are independent. Both may be set at once, and each has
     * its own address. An empty string is kept verbatim here, so equals() tells it apart from
     * absent.
     */
    private final PbOptional<String> filterByIdentifier;
    private final PbOptional<String> filterByIdentifierExclude;
    /**
     * Start and end are set independently. Neither the constructor nor the Builder compares them
     * with each other.
     */
    private final PbOptional<DateTime> filterByDateTimeStart;
    private final PbOptional<DateTime> filterByDateTimeEnd;
    /**
     * Only OFFSET makes filterTimezoneOffsetSeconds part of the stored form. For every other value
     * the offset is held here but not written.
     */
    private final AnmMonitorFilterTimezone filterTimezone;
    /**
     * A plain int in seconds, kept even when the timezone is a named zone. equals() and hashCode()
     * therefore still see it.
     */
    private final int filterTimezoneOffsetSeconds;
    /**
     * restore() sets this only when PbIdentifier.fromString yields a value for the stored string.
     */
    private final PbOptional<PbIdentifier> filterSystemIdentifier;
    
    /**
     * Lazily cached hash code; 0 means not yet computed. Every field is final, so the cached value
     * never goes stale. A real hash of 0 is simply recomputed on each call.
     */
    private int hash;
    
    /**
     * Returns the same shared instance on every call. It holds exactly the values of a fresh
     * Builder.
     */
    public static AnynodemonEventLogExportFilter getDefaultInstance() {
        
        return DEFAULT_INSTANCE;
        
    }
    
    /**
     * Missing or unparsable entries in the store fall back to the Builder defaults rather than
     * failing.
     */
    public static AnynodemonEventLogExportFilter restore(final PbStore store) {
        
        // Delegates to Builder.restore, so all parsing rules live in one place. The null check on
        // the store happens there.
        return Builder.restore(store).build();
        
    }
    
    /**
     * Copies every Builder field by reference. Builder setters only reassign their own fields, so
     * later changes to the Builder do not reach this filter.
     */
    private AnynodemonEventLogExportFilter(final Builder builder) {
        
        PbArguments.checkNotNull(builder, "builder");
        
        this.count = builder.count;
        this.maxFrameSize = builder.maxFrameSize;
        this.filterByType = builder.filterByType;
        this.filterByIdentifier = builder.filterByIdentifier;
        this.filterByIdentifierExclude = builder.filterByIdentifierExclude;
        this.filterByDateTimeStart = builder.filterByDateTimeStart;
        this.filterByDateTimeEnd = builder.filterByDateTimeEnd;
        this.filterTimezone = builder.filterTimezone;
        this.filterTimezoneOffsetSeconds = builder.filterTimezoneOffsetSeconds;
        this.filterSystemIdentifier = builder.filterSystemIdentifier;
        
    }
    
    public PbIntUnsigned getCount() {
        
        return this.count;
        
    }
    
    public PbIntPositive getMaxFrameSize() {
        
        return this.maxFrameSize;
        
    }
    
    public AnmMonitorEventlogEntryTypeSet getFilterByType() {
        
        return this.filterByType;
        
    }
    
    public PbOptional<String> getFilterByIdentifier() {
        
        return this.filterByIdentifier;
        
    }
    
    public PbOptional<String> getFilterByIdentifierExclude() {
        
        return this.filterByIdentifierExclude;
        
    }
    
    public PbOptional<DateTime> getFilterByDateTimeStart() {
        
        return this.filterByDateTimeStart;
        
    }
    
    public PbOptional<DateTime> getFilterByDateTimeEnd() {
        
        return this.filterByDateTimeEnd;
        
    }
    
    public AnmMonitorFilterTimezone getFilterTimezone() {
        
        return this.filterTimezone;
        
    }
    
    /**
     * Meaningful only when getFilterTimezone() is OFFSET. Otherwise it is whatever the Builder
     * held, which is zero unless it was set.
     */
    public int getFilterTimezoneOffsetSeconds() {
        
        return this.filterTimezoneOffsetSeconds;
        
    }
    
    public PbOptional<PbIdentifier> getFilterSystemIdentifier() {
        
        return this.filterSystemIdentifier;
        
    }
    
    /**
     * Writes only what differs from "no filter". An empty type set, an absent or empty identifier,
     * and absent start and end times are omitted. restore() then reads those absent keys back as
     * the defaults. An empty identifier string is therefore restored as absent, so equals() can
     * differ after a round trip.
     */
    public PbStore store() {
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Count and frame size are written on every call, even at their defaults. A stored filter
        // therefore always carries these two addresses. Example: a default filter writes the count
        // as 2147483647 and the frame size as 1000.
        storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.intValue());
        storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), this.maxFrameSize.intValue());
        
        // An empty type set is never written. restore() leaves the Builder's empty set in place
        // for it.
        if ( !this.filterByType.isEmpty() ) {
            
            storeBuilder.setValue(Values.FILTER_BY_TYPE.getAddress(), this.filterByType);
            
        }
        
        if ( this.filterByIdentifier.isPresent() && !this.filterByIdentifier.get().isEmpty() ) {
            
            // The stored value is the unwrapped string, and restore() reads it back as a present
            // optional. The exclude identifier below follows the same rule on its own address.
            storeBuilder.setValue(Values.FILTER_BY_IDENTIFIER.getAddress(), this.filterByIdentifier.get());
            
        }
        
        if ( this.filterByIdentifierExclude.isPresent() && !this.filterByIdentifierExclude.get().isEmpty() ) {
            
            storeBuilder.setValue(Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress(), this.filterByIdentifierExclude.get());
            
        }
        
        // The start instant is split into separate date and time strings under two addresses.
        // restore() needs the date to be present and treats the time as optional.
        if ( this.filterByDateTimeStart.isPresent() ) {
            
            // PbDate.newInstance takes the date part of the instant, and AnmMonitorDateUtils turns
            // it into text. restore() parses that text back with AnmMonitorDateUtils.fromString.
            storeBuilder.setValue(
                Values.FILTER_BY_DATE_START.getAddress(),
                AnmMonitorDateUtils.toString(
                    PbDate.newInstance(this.filterByDateTimeStart.get())
                )
            );
            // The time-of-day part of the same instant goes under its own address. restore() joins
            // the two halves again with DateTime.newInstance(date, time).
            storeBuilder.setValue(
                Values.FILTER_BY_START_TIME.getAddress(),
                AnmMonitorTimeUtils.toString(
                    PbTimeOfDay.newInstance(this.filterByDateTimeStart.get())
                )
            );
            
        }
        
        if ( this.filterByDateTimeEnd.isPresent() ) {
            
            // The end instant uses the same date and time split as the start, under its own two
            // addresses.
            storeBuilder.setValue(
                Values.FILTER_BY_DATE_END.getAddress(),
                AnmMonitorDateUtils.toString(
                    PbDate.newInstance(this.filterByDateTimeEnd.get())
                )
            );
            storeBuilder.setValue(
                Values.FILTER_BY_END_TIME.getAddress(),
                AnmMonitorTimeUtils.toString(
                    PbTimeOfDay.newInstance(this.filterByDateTimeEnd.get())
                )
            );
            
        }
        
        // FILTER_TIMEZONE is a shared address. Named zones are stored as a value, while OFFSET
        // stores only the integer seconds. restore() tells the two apart by first trying to parse
        // a zone name, so both branches must keep writing to this one address. The offset is
        // dropped for named zones, so a non-zero offset set alongside a named zone does not
        // survive a round trip.
        if ( this.filterTimezone != AnmMonitorFilterTimezone.OFFSET ) {
            
            // The zone enum itself is passed as the value. restore() reads it back with
            // AnmMonitorFilterTimezone.fromString.
            storeBuilder.setValue(Values.FILTER_TIMEZONE.getAddress(), this.filterTimezone);
            
        } else {
            
            // Example: an OFFSET filter with 3600 seconds writes the int 3600 here. On restore no
            // zone name parses from it, so the int branch sets OFFSET together with 3600.
            storeBuilder.setValueInt(Values.FILTER_TIMEZONE.getAddress(), this.filterTimezoneOffsetSeconds);
            
        }
        
        if ( this.filterSystemIdentifier.isPresent() ) {
            
            // Written only when present, so an absent system identifier stays absent after a round
            // trip.
            storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), this.filterSystemIdentifier.get());
            
        }
        
        return storeBuilder.build();
        
    }
    
    public Builder newBuilder() {
        
        // The Builder starts with this filter's values. A changed copy is made as newBuilder(),
        // then a setter, then build(), and this instance stays unchanged.
        return Builder.copyOf(this);
        
    }
    
    /**
     * Standard 31-multiplier combination over every field that equals() compares. Keep the two
     * methods in step when adding a field.
     */
    @Override
    public int hashCode() {
        
        // The cache is read once into a local. When it is non-zero it is returned without reading
        // any field.
        int result = this.hash;
        
        if ( result == 0 ) {
            
            final int prime = 31;
            
            result = 1;
            // Each step multiplies the running sum by 31 before adding the next field, so the
            // order of fields changes the result. Example with two terms of hash 2 and 3:
            // (31*1+2)*31+3 = 1026.
            result = prime * result + this.count.hashCode();
            result = prime * result + this.maxFrameSize.hashCode();
            result = prime * result + this.filterByType.hashCode();
            result = prime * result + this.filterByIdentifier.hashCode();
            result = prime * result + this.filterByIdentifierExclude.hashCode();
            result = prime * result + this.filterByDateTimeStart.hashCode();
            result = prime * result + this.filterByDateTimeEnd.hashCode();
            result = prime * result + this.filterTimezone.hashCode();
            // The int offset is added as is, which matches what Integer.hashCode would give for
            // it.
            result = prime * result + this.filterTimezoneOffsetSeconds;
            result = prime * result + this.filterSystemIdentifier.hashCode();
            
            // Unsynchronized write. Every field is final, so any thread computes the same value
            // and it does not matter which write lands.
            this.hash = result;
            
        }
        
        return result;
        
    }
    
    @Override
    public boolean equals(final Object obj) {
        
        if ( this == obj ) {
            
            return true;
            
        } else if ( !( obj instanceof AnynodemonEventLogExportFilter ) ) {
            
            // instanceof is false for null, so equals(null) returns false here.
            return false;
            
        }
        
        final AnynodemonEventLogExportFilter other = (AnynodemonEventLogExportFilter) obj;
        
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal. A
        // zero hash means "not cached", so the shortcut is skipped.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            
            return false;
            
        } else if ( !this.count.equals(other.count) ) {
            
            // Fields are checked in the same order hashCode() combines them, and the first
            // mismatch returns false. Each field uses its own equals(), except the int offset,
            // which uses !=.
            return false;
            
        } else if ( !this.maxFrameSize.equals(other.maxFrameSize) ) {
            
            return false;
            
        } else if ( !this.filterByType.equals(other.filterByType) ) {
            
            return false;
            
        } else if ( !this.filterByIdentifier.equals(other.filterByIdentifier) ) {
            
            return false;
            
        } else if ( !this.filterByIdentifierExclude.equals(other.filterByIdentifierExclude) ) {
            
            return false;
        
        } else if ( !this.filterByDateTimeStart.equals(other.filterByDateTimeStart) ) {
            
            return false;
            
        } else if ( !this.filterByDateTimeEnd.equals(other.filterByDateTimeEnd) ) {
            
            return false;
            
        } else if ( !this.filterTimezone.equals(other.filterTimezone) ) {
            
            return false;
            
        } else if ( this.filterTimezoneOffsetSeconds != other.filterTimezoneOffsetSeconds ) {
            
            // The offset is compared even for named zones. Two UTC filters that differ only in
            // offset are therefore unequal.
            return false;
            
        } else if ( !this.filterSystemIdentifier.equals(other.filterSystemIdentifier) ) {
            
            return false;
            
        }
        
        // Reached only when all ten fields match.
        return true;
        
    }
    
    /**
     * Uses the Store form, so the text shows only the fields store() writes, not the defaults.
     */
    @Override
    public String toString() {
        
        // Every call runs store() again and builds a fresh PbStore just for the text.
        return this.store().toString();
        
    }
    
    /**
     * A mutable, unsynchronized holder of filter values. Object setters reject null and return
     * this for chaining. build() snapshots the current values, so one Builder can produce many
     * filters.
     */
    public static final class Builder {
        
        public static Builder newInstance() {
            
            return new Builder();
            
        }
        
        public static Builder copyOf(final AnynodemonEventLogExportFilter source) {
            
            // A null source is rejected in the private constructor.
            return new Builder(source);
            
        }
        
        /**
         * Lenient restore. Each field is applied only when present and parsable, otherwise the
         * default stays, and no exception is thrown.
         */
        public static Builder restore(final PbStore store) {
            
            PbArguments.checkNotNull(store, "store");
            
            // Starts from the defaults. Any address that is missing or rejected leaves its default
            // in place, because each setter below runs only on a usable value.
            final Builder builder = Builder.newInstance();
            
            // Count.fromInt yields empty when the stored int is missing or rejected, and the
            // default then stays.
            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            
            if ( count.isPresent() ) {
                
                builder.setCount(count.get());
                
            }
            
            // Same pattern as count: when PbIntPositive.fromInt does not accept the stored int,
            // the default frame size stays.
            final PbOptional<PbIntPositive> maxFrameSize = PbIntPositive.fromInt(store.getValueInt(Values.MAX_FRAME_SIZE.getAddress()));
            
            if ( maxFrameSize.isPresent() ) {
                
                builder.setMaxFrameSize(maxFrameSize.get());
                
            }
            
            final PbOptional<String> filterByTypeStr = store.getValue(Values.FILTER_BY_TYPE.getAddress());
            
            if ( filterByTypeStr.isPresent() ) {
                
                // The string is parsed by AnmMonitorEventlogEntryTypeSet.fromString. Its result is
                // a set, not an optional, and is handed to the setter directly.
                builder.setFilterByType(AnmMonitorEventlogEntryTypeSet.fromString(filterByTypeStr.get()));
                
            }
            
            final PbOptional<String> filterByIdentifierStr = store.getValue(Values.FILTER_BY_IDENTIFIER.getAddress());
            
            if ( filterByIdentifierStr.isPresent() ) {
                
                // The optional read from the store is passed on as is, not unwrapped, so the
                // PbOptional overload of the setter is used.
                builder.setFilterByIdentifier(filterByIdentifierStr);
                
            }
            
            final PbOptional<String> filterByIdentifierExcludeStr = store.getValue(Values.FILTER_BY_IDENTIFIER_EXCLUDE.getAddress());
            
            if ( filterByIdentifierExcludeStr.isPresent() ) {
                
                builder.setFilterByIdentifierExclude(filterByIdentifierExcludeStr);
                
            }
            
            // The time is read only when a date exists. A date without a time becomes that date's
            // DateTime, so a stored time without a date is ignored.
            final PbOptional<PbDate> filterByDateStart = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_START.getAddress()));
            
            if ( filterByDateStart.isPresent() ) {
                
                // Date and time are parsed separately. A valid date with a missing or unparsable
                // time falls to the else branch.
                final PbOptional<PbTimeOfDay> filterByStartTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_START_TIME.getAddress()));
                
                if ( filterByStartTime.isPresent() ) {
                    
                    builder.setFilterByDateTimeStart(
                        DateTime.newInstance(
                            filterByDateStart.get(),
                            filterByStartTime.get()
                        )
                    );
                    
                } else {
                    
                    // Uses the date alone through getDateTime(), so the date filter survives even
                    // when the time cannot be read.
                    builder.setFilterByDateTimeStart(
                        filterByDateStart.get().getDateTime()
                    );
                    
                }
                
            }
            
            // The end instant follows exactly the start logic, using the end addresses.
            final PbOptional<PbDate> filterByDateEnd = AnmMonitorDateUtils.fromString(store.getValue(Values.FILTER_BY_DATE_END.getAddress()));
            
            if ( filterByDateEnd.isPresent() ) {
                
                final PbOptional<PbTimeOfDay> filterByEndTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.FILTER_BY_END_TIME.getAddress()));
                
                if ( filterByEndTime.isPresent() ) {
                    
                    builder.setFilterByDateTimeEnd(
                        DateTime.newInstance(
                            filterByDateEnd.get(),
                            filterByEndTime.get()
                        )
                    );
                    
                } else {
                    
                    builder.setFilterByDateTimeEnd(
                        filterByDateEnd.get().getDateTime()
                    );
                    
                }
                
            }
            
            // Mirrors store(). A parsable zone name is taken as is. A stored OFFSET name is
            // ignored, because store() never writes it. Otherwise the same address is read as an
            // int offset, which selects OFFSET.
            final PbOptional<AnmMonitorFilterTimezone> filterTimezone = AnmMonitorFilterTimezone.fromString(store.getValue(Values.FILTER_TIMEZONE.getAddress()));
            
            if ( filterTimezone.isPresent() ) {
                
                // An OFFSET name without seconds carries no usable offset, so the UTC default is
                // kept.
                if ( filterTimezone.get() != AnmMonitorFilterTimezone.OFFSET ) {
                    
                    builder.setFilterTimezone(filterTimezone.get());
                    
                }
                
            } else {
                
                // Reached when the timezone address is absent or holds no parsable zone name.
                // getValueInt then decides whether an offset was stored.
                final PbOptional<Integer> filterTimezoneOffsetSeconds = store.getValueInt(Values.FILTER_TIMEZONE.getAddress());
                
                if ( filterTimezoneOffsetSeconds.isPresent() ) {
                    
                    // The timezone and the offset are set together, so the built filter pairs
                    // OFFSET with the stored seconds. Without an int here, UTC and 0 remain.
                    builder.setFilterTimezone(AnmMonitorFilterTimezone.OFFSET);
                    builder.setFilterTimezoneOffsetSeconds(filterTimezoneOffsetSeconds.get());
                    
                }
                
            }
            
            // An unparsable identifier string gives empty, and the default of absent stays.
            final PbOptional<PbIdentifier> filterSystemIdentifier = PbIdentifier.fromString(store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress()));
            
            if ( filterSystemIdentifier.isPresent() ) {
                
                builder.setFilterSystemIdentifier(filterSystemIdentifier);
                
            }
            
            // Returned without building, so callers can still change values. The static restore()
            // of the outer class builds it at once.
            return builder;
            
        }
        
        /**
         * Integer.MAX_VALUE acts as "no limit" on the number of exported entries.
         */
        private PbIntUnsigned count = PbIntUnsigned.valueOf(Integer.MAX_VALUE);
        /**
         * The default page size. store() always writes it, so a restored filter keeps this value
         * unless the store holds another accepted int.
         */
        private PbIntPositive maxFrameSize = PbIntPositive.valueOf(1000);
        /**
         * The empty default means no type restriction. It matches the case that store() omits.
         */
        private AnmMonitorEventlogEntryTypeSet filterByType = AnmMonitorEventlogEntryTypeSet.getEmptyInstance();
        private PbOptional<String> filterByIdentifier = PbOptional.empty();
        private PbOptional<String> filterByIdentifierExclude = PbOptional.empty();
        private PbOptional<DateTime> filterByDateTimeStart = PbOptional.empty();
        private PbOptional<DateTime> filterByDateTimeEnd = PbOptional.empty();
        /**
         * UTC is also what restore() keeps when the timezone address is missing, unreadable, or
         * names OFFSET.
         */
        private AnmMonitorFilterTimezone filterTimezone = AnmMonitorFilterTimezone.UTC;
        /**
         * Zero unless set. It is stored and read only when the timezone is OFFSET.
         */
        private int filterTimezoneOffsetSeconds;
        private PbOptional<PbIdentifier> filterSystemIdentifier = PbOptional.empty();
        
        /**
         * Private. Instances come from newInstance(), copyOf() or restore().
         */
        private Builder() {
            
            // Empty block
            
        }
        
        private Builder(final AnynodemonEventLogExportFilter source) {
            
            PbArguments.checkNotNull(source, "source");
            
            // Takes the source's references. Setters here only replace fields, so the source
            // filter is never changed.
            this.count = source.count;
            this.maxFrameSize = source.maxFrameSize;
            this.filterByType = source.filterByType;
            this.filterByIdentifier = source.filterByIdentifier;
            this.filterByIdentifierExclude = source.filterByIdentifierExclude;
            this.filterByDateTimeStart = source.filterByDateTimeStart;
            this.filterByDateTimeEnd = source.filterByDateTimeEnd;
            this.filterTimezone = source.filterTimezone;
            this.filterTimezoneOffsetSeconds = source.filterTimezoneOffsetSeconds;
            this.filterSystemIdentifier = source.filterSystemIdentifier;
            
        }
        
        public PbIntUnsigned getCount() {
            
            return this.count;
            
        }
        
        public Builder setCount(final PbIntUnsigned count) {
            
            // Every object setter rejects null through PbArguments.checkNotNull before assigning,
            // then returns this for chaining.
            PbArguments.checkNotNull(count, "count");
            
            this.count = count;
            
            return this;
            
        }
        
        public PbIntPositive getMaxFrameSize() {
            
            return this.maxFrameSize;
            
        }
        
        public Builder setMaxFrameSize(final PbIntPositive maxFrameSize) {
            
            PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
            
            this.maxFrameSize = maxFrameSize;
            
            return this;
            
        }
        
        public AnmMonitorEventlogEntryTypeSet getFilterByType() {
            
            return this.filterByType;
            
        }
        
        public Builder setFilterByType(final AnmMonitorEventlogEntryTypeSet filterByType) {
            
            PbArguments.checkNotNull(filterByType, "filterByType");
            
            this.filterByType = filterByType;
            
            return this;
            
        }
        
        public PbOptional<String> getFilterByIdentifier() {
            
            return this.filterByIdentifier;
            
        }
        
        public Builder setFilterByIdentifier(final PbOptional<String> filterByIdentifier) {
            
            PbArguments.checkNotNull(filterByIdentifier, "filterByIdentifier");
            
            this.filterByIdentifier = filterByIdentifier;
            
            return this;
            
        }
        
        /**
         * Convenience overloads. They wrap the value with Optional.of, so null is not a way to
         * clear the filter; pass Optional.empty() to clear it.
         */
        public Builder setFilterByIdentifier(final String filterByIdentifier) {
            
            return this.setFilterByIdentifier(PbOptional.of(filterByIdentifier));
            
        }
        
        public PbOptional<String> getFilterByIdentifierExclude() {
            
            return this.filterByIdentifierExclude;
            
        }
        
        public Builder setFilterByIdentifierExclude(final PbOptional<String> filterByIdentifierExclude) {
            
            PbArguments.checkNotNull(filterByIdentifierExclude, "filterByIdentifierExclude");
            
            this.filterByIdentifierExclude = filterByIdentifierExclude;
            
            return this;
            
        }
        
        public Builder setFilterByIdentifierExclude(final String filterByIdentifierExclude) {
            
            return this.setFilterByIdentifierExclude(PbOptional.of(filterByIdentifierExclude));
            
        }
        
        public PbOptional<DateTime> getFilterByDateTimeStart() {
            
            return this.filterByDateTimeStart;
            
        }
        
        public Builder setFilterByDateTimeStart(final PbOptional<DateTime> filterByDateTimeStart) {
            
            PbArguments.checkNotNull(filterByDateTimeStart, "filterByDateTimeStart");
            
            this.filterByDateTimeStart = filterByDateTimeStart;
            
            return this;
            
        }
        
        public Builder setFilterByDateTimeStart(final DateTime filterByDateTimeStart) {
            
            return this.setFilterByDateTimeStart(PbOptional.of(filterByDateTimeStart));
            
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
            
            return this.setFilterByDateTimeEnd(PbOptional.of(filterByDateTimeEnd));
            
        }
        
        public AnmMonitorFilterTimezone getFilterTimezone() {
            
            return this.filterTimezone;
            
        }
        
        public Builder setFilterTimezone(final AnmMonitorFilterTimezone filterTimezone) {
            
            PbArguments.checkNotNull(filterTimezone, "filterTimezone");
            
            this.filterTimezone = filterTimezone;
            
            return this;
            
        }
        
        public int getFilterTimezoneOffsetSeconds() {
            
            return this.filterTimezoneOffsetSeconds;
            
        }
        
        /**
         * No range check and no null check, because any int is accepted, including negative
         * values.
         */
        public Builder setFilterTimezoneOffsetSeconds(final int filterTimezoneOffsetSeconds) {
            
            this.filterTimezoneOffsetSeconds = filterTimezoneOffsetSeconds;
            
            return this;
            
        }
        
        public PbOptional<PbIdentifier> getFilterSystemIdentifier() {
            
            return this.filterSystemIdentifier;
            
        }
        
        public Builder setFilterSystemIdentifier(final PbOptional<PbIdentifier> filterSystemIdentifier) {
            
            PbArguments.checkNotNull(filterSystemIdentifier, "filterSystemIdentifier");
            
            this.filterSystemIdentifier = filterSystemIdentifier;
            
            return this;
            
        }
        
        public Builder setFilterSystemIdentifier(final PbIdentifier filterSystemIdentifier) {
            
            return this.setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
            
        }
        
        public AnynodemonEventLogExportFilter build() {
            
            // Each call makes a new filter from the current values. Later setter calls do not
            // affect filters already built.
            return new AnynodemonEventLogExportFilter(this);
            
        }
        
        public PbStore store() {
            
            // Builds a throwaway filter only to serialize the current values.
            return this.build().store();
            
        }
        
        /**
         * Builder equality and hashing go through a freshly built filter, so two builders with the
         * same field values are equal. These values change with every setter, so a Builder makes a
         * poor hash key.
         */
        @Override
        public int hashCode() {
            
            return this.build().hashCode();
            
        }
        
        @Override
        public boolean equals(final Object obj) {
            
            if ( this == obj ) {
                
                return true;
                
            } else if ( !( obj instanceof Builder ) ) {
                
                return false;
                
            }
            
            final Builder other = (Builder) obj;
            
            // Builds two filters and compares those, so builders match exactly when their built
            // filters match.
            return this.build().equals(other.build());
            
        }
        
        @Override
        public String toString() {
            
            return this.build().toString();
            
        }
        
    }
    
    /**
     * Maps each stored setting to its PbStore address. store() writes these keys and restore()
     * reads them, so renaming one makes stores written under the old key read back as defaults.
     * The start and end instants each use two keys, one for the date and one for the time.
     */
    private static enum Values implements PbStoreField {
        
        COUNT("count"),
        MAX_FRAME_SIZE("maxFrameSize"),
        FILTER_BY_TYPE("filterByType"),
        FILTER_BY_IDENTIFIER("filterByIdentifier"),
        FILTER_BY_IDENTIFIER_EXCLUDE("filterByIdentifierExclude"),
        FILTER_BY_DATE_START("filterByDateStart"),
        FILTER_BY_DATE_END("filterByDateEnd"),
        FILTER_BY_START_TIME("filterByStartTime"),
        FILTER_BY_END_TIME("filterByEndTime"),
        FILTER_TIMEZONE("filterTimezone"),
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            
            PbArguments.checkNotNull(address, "address");
            
            // The address is built once per constant when the enum is initialized, then reused by
            // every store() and restore() call.
            this.address = PbStoreAddress.newInstance(address);
            
        }
        
        public PbStoreAddress getAddress() {
            
            return this.address;
            
        }
        
    }
    
    /**
     * No constants; it only provides the StoreField shape.
     */
    private static enum Stores implements PbStoreField {
        
        ;
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
            
        }
        
        public PbStoreAddress getAddress() {
            
            return this.address;
            
        }
        
    }
    
}
