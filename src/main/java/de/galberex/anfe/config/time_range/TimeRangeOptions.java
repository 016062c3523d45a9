package de.galberex.anfe.config.time_range;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.misc.time.MiscTimeDates;
import de.galberex.xzwo.misc.time.MiscTimeReporterConditionList;
import de.galberex.xzwo.misc.time.MiscTimeReporterOptions;
import de.galberex.pb.PbTimezone;

/**
 * This class is related to {@link MiscTimeReporterOptions}.
 * Each instance of this class is immutable.
 */
public final class TimeRangeOptions {

    /**
     * Returns the default implementation of the builder which represents all default values.
     *
     * @return The default build.
     */
    public static TimeRangeOptions getDefaultInstance() {
        // Shared instance holding every builder default; it is immutable, so callers may keep and
        // compare it freely.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the default value for the timezone.
     * <p>
     * See: {@link MiscTimeReporterOptions#getTimezoneDefault()}
     *
     * @return The default value for the iana timezone.
     */
    public static PbTimezone.Iana getTimezoneDefault() {
        // Used by store() to turn a timezone left at its default into a concrete value when
        // defaults are written out.
        return MiscTimeReporterOptions.getTimezoneDefault();
    }

    /**
     * Restores an instance of this instance from a store.
     *
     * @param store The store with the value.
     *
     * @return The restored instance.
     */
    public static TimeRangeOptions restore(PbStore store) {
        // Absent or unreadable entries keep their builder defaults; anything not recognised ends
        // up in getUnknownOptions().
        return Builder.restore(store).build();
    }

    /**
     * Converts an instance of {@link MiscTimeReporterOptions} to this class.
     *
     * @param options The reporter options.
     *
     * @return The corresponding TimeRangeOptions.
     */
    public static TimeRangeOptions fromXzwo(MiscTimeReporterOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Restores a store from its unknown option part that was created by a store() method in this type.
     * When the {@code TimeRangeOptions} detects a parameter in a store which it does not now it
     * puts is to its unknown options store until it gets saved again.
     * This ensures that no data loss occurs in an update scenario.
     *
     * @param store The store.
     *
     * @return The restored unknown options store.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        // Starts from a copy of the whole store and deletes every address this class knows, so
        // whatever remains is foreign data. It must strip the same addresses as Builder.restore;
        // adding a constant to Values or Stores updates both automatically.
        PbArguments.checkNotNull(store, "store");
        // Simply remove all values and store addresses that we know.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Field references are taken over as they are; the builder setters reject null, so no field
     * here is ever null.
     */
    private TimeRangeOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.conditions = builder.conditions;
        this.timezone = builder.timezone;
        this.holidays = builder.holidays;
        this.unknownOptions = builder.unknownOptions;
    }

    public MiscTimeReporterConditionList getConditions() {
        return conditions;
    }

    public PbDefaultable<PbTimezone.Iana> getTimezone() {
        return timezone;
    }

    public PbOptional<MiscTimeDates> getHolidays() {
        return holidays;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * See: {@link MiscTimeReporterOptions#store()}
     *
     * @param includeDefaults a flag that indicates if the created store should contain
     *                        entries for default values
     *                        (a reading application should set this to {@code True},
     *                        a writing application should set this to {@code False}).
     *
     * @return the created store
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An empty condition list is left out even when includeDefaults is true, so restore falls
        // back to the empty list.
        if (!conditions.isEmpty()) {
            storeBuilder.setStore(Stores.CONDITIONS.getAddress(), conditions.store(includeDefaults));
        }
        // The timezone is written when it was set explicitly, or when defaults are requested; in
        // the latter case the default is resolved to a concrete zone first.
        if (!timezone.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TIMEZONE.getAddress(), timezone.orDefault(getTimezoneDefault()));
        }
        // Holidays have no default value, so nothing is written unless they are present.
        if (holidays.isPresent()) {
            storeBuilder.setStore(Stores.HOLIDAYS.getAddress(), holidays.get().store());
        }
        // Unknown options are merged back in after the known fields, so entries this class did not
        // understand survive a restore/store round trip.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Creates an instance of {@link MiscTimeReporterOptions} as a builder.
     *
     * @return The value as builder.
     */
    public MiscTimeReporterOptions.Builder toXzwoBuilder() {
        // Unknown options are not carried over; converting to MiscTimeReporterOptions and back
        // drops them.
        return MiscTimeReporterOptions.Builder.newInstance().
                setConditions(conditions).
                setTimezone(timezone).
                setHolidays(holidays);
    }

    /**
     * Creates an instance of {@link MiscTimeReporterOptions}.
     *
     * @return The instance of {@link MiscTimeReporterOptions} with the values from this instance.
     */
    public MiscTimeReporterOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazily cached hash; 0 means not computed yet. A result of exactly 0 is simply recomputed
        // on each call. Fields are final, so a race between threads only repeats the same
        // calculation.
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + conditions.hashCode();
            h = prime * h + timezone.hashCode();
            h = prime * h + holidays.hashCode();
            h = prime * h + unknownOptions.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Shortcut if this instance is compared with itself.
        if (this == obj) {
            return true;
        }
        // Check if obj has the same type as this instance.
        if (!(obj instanceof TimeRangeOptions)) {
            return false;
        }
        TimeRangeOptions other = (TimeRangeOptions) obj;
        // Shortcut if hashcode of this and obj is precalculated.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Check if all properties are equal.
        if (!conditions.equals(other.conditions)) {
            return false;
        }
        if (!timezone.equals(other.timezone)) {
            return false;
        }
        if (!holidays.equals(other.holidays)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so values at their defaults do not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TimeRangeOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Same stripping as restoreUnknownOptions; the known fields are read from the
            // untouched store further down.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            PbOptional<PbStore> conditionsStore = store.getStore(Stores.CONDITIONS.getAddress());
            if (conditionsStore.isPresent()) {
                builder.setConditions(MiscTimeReporterConditionList.restore(conditionsStore.get()));
            }
            // When no valid zone is found, the timezone stays at its default instead of failing.
            PbOptional<PbTimezone.Iana> timezone = PbTimezone.Iana.fromString(store.getValue(Values.TIMEZONE.getAddress()));
            if (timezone.isPresent()) {
                builder.setTimezone(timezone.get());
            }
            PbOptional<PbStore> holidaysStore = store.getStore(Stores.HOLIDAYS.getAddress());
            if (holidaysStore.isPresent()) {
                builder.setHolidays(MiscTimeDates.restore(holidaysStore.get()));
            }
            // Whatever was left after deleting the known addresses becomes the unknown options
            // carried into the next store().
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Creates a builder with the values of the given {@link MiscTimeReporterOptions}.
         */
        public static Builder fromXzwo(MiscTimeReporterOptions options) {
            PbArguments.checkNotNull(options, "options");
            // Unknown options are not set here, so they stay as the empty store.
            return newInstance().
                    setConditions(options.getConditions()).
                    setTimezone(options.getTimezone()).
                    setHolidays(options.getHolidays());
        }

        private Builder() {
        }

        private Builder(TimeRangeOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.conditions = source.conditions;
            this.timezone = source.timezone;
            this.holidays = source.holidays;
            this.unknownOptions = source.unknownOptions;
        }

        public MiscTimeReporterConditionList getConditions() {
            return conditions;
        }

        /**
         * Configure a condition for the time check.
         *
         * @param conditions The conditions for a time check.
         *
         * @return builder instance with the setting applied.
         */
        public Builder setConditions(MiscTimeReporterConditionList conditions) {
            PbArguments.checkNotNull(conditions, "conditions");
            this.conditions = conditions;
            return this;
        }

        public PbDefaultable<PbTimezone.Iana> getTimezone() {
            return timezone;
        }

        /**
         * Configure the timezone as iana string for the date check.
         *
         * @param timezone The timezone.
         *
         * @return builder instance with the setting applied.
         */
        public Builder setTimezone(PbDefaultable<PbTimezone.Iana> timezone) {
            PbArguments.checkNotNull(timezone, "timezone");
            this.timezone = timezone;
            return this;
        }

        public Builder setTimezone(PbTimezone.Iana timezone) {
            // Wraps a concrete zone; the Defaultable overload is the only way to put the timezone
            // back to its default.
            return setTimezone(PbDefaultable.of(timezone));
        }

        public Builder setTimezone(String timezone) {
            return setTimezone(PbTimezone.Iana.newInstance(timezone));
        }

        public PbOptional<MiscTimeDates> getHolidays() {
            return holidays;
        }

        public Builder setHolidays(PbOptional<MiscTimeDates> holidays) {
            PbArguments.checkNotNull(holidays, "holidays");
            this.holidays = holidays;
            return this;
        }

        public Builder setHolidays(MiscTimeDates holidays) {
            // Wraps in Optional; use the Optional overload with an empty value to clear holidays.
            return setHolidays(PbOptional.of(holidays));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TimeRangeOptions build() {
            return new TimeRangeOptions(this);
        }

        /**
         * See: {@link MiscTimeReporterOptions#store()}
         *
         * @param includeDefaults a flag that indicates if the created store should contain
         *                        entries for default values
         *                        (a reading application should set this to {@code True},
         *                        a writing application should set this to {@code False}).
         *
         * @return the created store
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Creates an instance of {@link MiscTimeReporterOptions} as a builder.
         *
         * @return The value as builder.
         */
        public MiscTimeReporterOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * Creates an instance of {@link MiscTimeReporterOptions}.
         *
         * @return The instance of {@link MiscTimeReporterOptions} with the values from this instance.
         */
        public MiscTimeReporterOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call; since the builder is mutable, its hash
            // changes with its settings, so it must not stay a hash key while being modified.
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
            Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build are equal, not when they
            // are the same object.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * These initialisers are the defaults that getDefaultInstance() and restore() fall back
         * to.
         */
        private MiscTimeReporterConditionList conditions = MiscTimeReporterConditionList.getEmptyInstance();
        private PbDefaultable<PbTimezone.Iana> timezone = PbDefaultable.getDefault();
        private PbOptional<MiscTimeDates> holidays = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    private enum Values implements PbStoreField {
        /**
         * The address string is the key in persisted stores; renaming it makes older stores lose
         * the value into unknown options.
         */
        TIMEZONE("timezone");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    private enum Stores implements PbStoreField {
        /**
         * Sub-store keys; like Values, they also decide what restoreUnknownOptions removes.
         */
        CONDITIONS("conditions"),
        HOLIDAYS("holidays");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    private static final TimeRangeOptions DEFAULT_INSTANCE = new TimeRangeOptions(Builder.newInstance());

    private final MiscTimeReporterConditionList conditions;
    private final PbDefaultable<PbTimezone.Iana> timezone;
    private final PbOptional<MiscTimeDates> holidays;
    private final PbStore unknownOptions;
    /**
     * Not final because it is filled in lazily by hashCode(); 0 marks "not yet computed".
     */
    private int hash;
}
