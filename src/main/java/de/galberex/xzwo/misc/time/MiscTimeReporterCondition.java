/*
 * Holds one immutable reporter condition: a start time, a stop time and a set of weekday flags,
 * each wrapped in PbDefaultable so an unset value can be told apart from a set one. The Builder
 * collects the values from setters, from an existing condition via copyOf, or from a PbStore via
 * restore, and build() hands its three fields to the private constructor. store() turns the
 * condition back into a PbStore under the addresses in Values. toString, hashCode and equals all
 * work from the same three fields.
 */
package de.galberex.xzwo.misc.time;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;

/**
 * A single reporter condition.
 */
public final class MiscTimeReporterCondition {
  /**
   * Fallbacks used when a field is default: the start is whatever PbTimeOfDay.newInstance() gives,
   * the stop is 23:59:59, and the weekdays are every MiscTimeDaysFlag.
   */
  private static final PbTimeOfDay START_TIME_DEFAULT = PbTimeOfDay
      .newInstance();
  private static final PbTimeOfDay STOP_TIME_DEFAULT = PbTimeOfDay
      .newInstance(23, 59, 59);
  private static final PbFlagSet<MiscTimeDaysFlag> FLAGS_DEFAULT =
      PbFlagSet.allOf(MiscTimeDaysFlag.class);

  /**
   * Built from a fresh Builder, so all three fields hold PbDefaultable.getDefault().
   */
  private static final MiscTimeReporterCondition DEFAULT_INSTANCE =
      new MiscTimeReporterCondition(Builder.newInstance());

  public static MiscTimeReporterCondition getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Builds straight from Builder.restore, so any field missing from the store stays default.
   */
  public static MiscTimeReporterCondition restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public static PbTimeOfDay getStartTimeDefault() {
    return START_TIME_DEFAULT;
  }

  public static PbTimeOfDay getStopTimeDefault() {
    return STOP_TIME_DEFAULT;
  }

  public static PbFlagSet<MiscTimeDaysFlag> getWeekdaysDefault() {
    return FLAGS_DEFAULT;
  }

  /**
   * Restore sets a time field only when the returned PbOptional is present.
   */
  public static PbOptional<PbTimeOfDay> timeFromString(
      final PbOptional<String> timeStr) {
    return PbTimeOfDay.fromString(timeStr, false);
  }

  /**
   * Formats in UTC with the pattern HH:mm, so seconds are dropped: the stop default 23:59:59 is
   * written as 23:59.
   */
  public String timeToString(final PbTimeOfDay time) {
    PbArguments.checkNotNull(time, "time");
    return time.formatUtc("HH:mm");
  }

  private final PbDefaultable<PbTimeOfDay> startTime;
  private final PbDefaultable<PbTimeOfDay> stopTime;
  private final PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> weekdays;
  /**
   * Cached hash, where 0 means not yet computed; hashCode fills it lazily.
   */
  private int hash;

  private MiscTimeReporterCondition(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.startTime = builder.startTime;
    this.stopTime = builder.stopTime;
    this.weekdays = builder.weekdays;
  }

  public PbDefaultable<PbTimeOfDay> getStartTime() {
    return this.startTime;
  }

  public PbDefaultable<PbTimeOfDay> getStopTime() {
    return this.stopTime;
  }

  public PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> getWeekdays() {
    return this.weekdays;
  }

  /**
   * Writes only the fields that are not default, or all three when includeDefaults is true. A
   * default field is written as the class default, so store(true) on the default instance carries
   * a stop time of 23:59 and every weekday flag. Times go in as HH:mm strings and weekdays as the
   * flag set itself.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (!this.startTime.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.START_TIME.getAddress(),
          timeToString(this.startTime.orDefault(getStartTimeDefault())));
    }

    if (!this.stopTime.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.STOP_TIME.getAddress(),
          timeToString(this.stopTime.orDefault(getStopTimeDefault())));
    }

    if (!this.weekdays.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.WEEKDAYS.getAddress(),
          this.weekdays.orDefault(getWeekdaysDefault()));
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines the three fields with the usual factor of 31 and caches the result. If the
    // combination itself comes out as 0, it is recomputed on each call.
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.startTime.hashCode();
      result = prime * result + this.stopTime.hashCode();
      result = prime * result + this.weekdays.hashCode();
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MiscTimeReporterCondition)) {
      return false;
    }

    final MiscTimeReporterCondition other =
        (MiscTimeReporterCondition) obj;

    // This shortcut applies only when both hashes are already cached, and then different hashes
    // mean different fields; if either side is still 0 the check falls through to the field
    // comparisons.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.startTime.equals(other.startTime)) {
      return false;
    }

    if (!this.stopTime.equals(other.stopTime)) {
      return false;
    }

    if (!this.weekdays.equals(other.weekdays)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  /**
   * Store keys for the three fields. store() and Builder.restore both read them, so renaming one
   * changes the key for writing and reading alike.
   */
  private enum Values implements PbStoreField {
    START_TIME("startTime"),
    STOP_TIME("stopTime"),
    WEEKDAYS("weekdays");

    private final PbStoreAddress address;

    Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Mutable collector for a condition. Every field starts as PbDefaultable.getDefault(), and each
   * setter rejects null and returns this for chaining.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(
        final MiscTimeReporterCondition source) {
      return new Builder(source);
    }

    /**
     * Sets a time only when timeFromString returns a present value, and sets weekdays only when
     * the parsed PbDefaultable is not default. A missing key therefore leaves its field default,
     * and store(false) will not write that field back.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();

      // start time
      final PbOptional<PbTimeOfDay> startTime = timeFromString(
          store.getValue(Values.START_TIME.getAddress()));
      if (startTime.isPresent()) {
        builder.setStartTime(startTime.get());
      }

      // stop time
      final PbOptional<PbTimeOfDay> stopTime = timeFromString(
          store.getValue(Values.STOP_TIME.getAddress()));
      if (stopTime.isPresent()) {
        builder.setStopTime(stopTime.get());
      }

      // weekdays
      final PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> weekdays =
          PbFlagSet.parseDefaultable(
              store.getValue(Values.WEEKDAYS.getAddress()),
              MiscTimeDaysFlag.values(),
              MiscTimeDaysFlag.class);
      if (!weekdays.isDefault()) {
        builder.setWeekdays(weekdays);
      }

      return builder;
    }

    private PbDefaultable<PbTimeOfDay> startTime;
    private PbDefaultable<PbTimeOfDay> stopTime;
    private PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> weekdays;

    private Builder() {
      this.startTime = PbDefaultable.getDefault();
      this.stopTime = PbDefaultable.getDefault();
      this.weekdays = PbDefaultable.getDefault();
    }

    /**
     * Takes over the source's values; later setters replace the builder's fields and leave the
     * source untouched.
     */
    private Builder(final MiscTimeReporterCondition source) {
      PbArguments.checkNotNull(source, "source");
      this.startTime = source.startTime;
      this.stopTime = source.stopTime;
      this.weekdays = source.weekdays;
    }

    public PbDefaultable<PbTimeOfDay> getStartTime() {
      return this.startTime;
    }

    public Builder setStartTime(
        final PbDefaultable<PbTimeOfDay> startTime) {
      PbArguments.checkNotNull(startTime, "startTime");
      this.startTime = startTime;
      return this;
    }

    public Builder setStartTime(final PbTimeOfDay startTime) {
      return setStartTime(PbDefaultable.of(startTime));
    }

    public PbDefaultable<PbTimeOfDay> getStopTime() {
      return this.stopTime;
    }

    public Builder setStopTime(
        final PbDefaultable<PbTimeOfDay> stopTime) {
      PbArguments.checkNotNull(stopTime, "stopTime");
      this.stopTime = stopTime;
      return this;
    }

    public Builder setStopTime(final PbTimeOfDay stopTime) {
      return setStopTime(PbDefaultable.of(stopTime));
    }

    public PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> getWeekdays() {
      return this.weekdays;
    }

    public Builder setWeekdays(
        final PbDefaultable<PbFlagSet<MiscTimeDaysFlag>> weekdays) {
      PbArguments.checkNotNull(weekdays, "weekdays");
      this.weekdays = weekdays;
      return this;
    }

    public Builder setWeekdays(
        final PbFlagSet<MiscTimeDaysFlag> weekdays) {
      return setWeekdays(PbDefaultable.of(weekdays));
    }

    /**
     * The Iterable and varargs overloads build a PbFlagSet with PbFlagSet.of and pass it on
     * through PbDefaultable.of.
     */
    public Builder setWeekdays(
        final Iterable<MiscTimeDaysFlag> weekdays) {
      return setWeekdays(PbFlagSet.of(weekdays));
    }

    public Builder setWeekdays(
        final MiscTimeDaysFlag weekday0,
        final MiscTimeDaysFlag... otherWeekdays) {
      return setWeekdays(PbFlagSet.of(weekday0, otherWeekdays));
    }

    public MiscTimeReporterCondition build() {
      return new MiscTimeReporterCondition(this);
    }

    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    /**
     * Builds a fresh condition on each call, so nothing is cached and both hash and equality
     * follow the builder's current fields. Changing a builder that serves as a hash key changes
     * its hash.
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
}
