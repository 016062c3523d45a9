/*
 * Holds immutable options for the time reporter: a list of conditions, a timezone defaulting to
 * UTC, optional holidays as MiscTimeDates, and a PbStore of keys this class does not recognize.
 * Builder.restore parses the known keys and keeps everything else in unknownOptions by deleting
 * the known addresses from a builder of the store. store() writes the known fields and then merges
 * those leftovers in, so unrecognized keys survive a restore-then-store round trip. hashCode and
 * equals cover all four fields, the unknown options included.
 */
package de.galberex.xzwo.misc.time;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimezone;

/**
 * Options for Reporter::Time.
 */
public final class MiscTimeReporterOptions {
  /**
   * Used when the timezone is default, and written by store(true).
   */
  private static final PbTimezone.Iana TIMEZONE_DEFAULT =
      PbTimezone.Iana.getUtcInstance();

  private static final MiscTimeReporterOptions DEFAULT_INSTANCE =
      new MiscTimeReporterOptions(Builder.newInstance());

  public static MiscTimeReporterOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static PbTimezone.Iana getTimezoneDefault() {
    return TIMEZONE_DEFAULT;
  }

  public static MiscTimeReporterOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Returns the store without the timezone value and without the conditions and holidays
   * sub-stores, which is the same leftover that Builder.restore keeps. Both loops run over the
   * Values and Stores enums, so any new constant added there is treated as known by both.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");

    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

    for (final PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }

    for (final PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }

    return unknownOptionsBuilder.build();
  }

  private final MiscTimeReporterConditionList conditions;
  private final PbDefaultable<PbTimezone.Iana> timezone;
  private final PbOptional<MiscTimeDates> holidays;
  /**
   * Keys from the restored store that neither enum names, carried through unchanged.
   */
  private final PbStore unknownOptions;
  private int hash;

  private MiscTimeReporterOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.conditions = builder.conditions;
    this.timezone = builder.timezone;
    this.holidays = builder.holidays;
    this.unknownOptions = builder.unknownOptions;
  }

  public MiscTimeReporterConditionList getConditions() {
    return this.conditions;
  }

  public PbDefaultable<PbTimezone.Iana> getTimezone() {
    return this.timezone;
  }

  public PbOptional<MiscTimeDates> getHolidays() {
    return this.holidays;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Conditions are written only when the list is non-empty and holidays only when present,
   * whatever includeDefaults says; only the timezone follows that flag. The unknown options are
   * merged in last, after every known field.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (!this.conditions.isEmpty()) {
      storeBuilder.setStore(Stores.CONDITIONS.getAddress(),
          this.conditions.store(includeDefaults));
    }

    if (!this.timezone.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.TIMEZONE.getAddress(),
          this.timezone.orDefault(getTimezoneDefault()));
    }

    if (this.holidays.isPresent()) {
      storeBuilder.setStore(Stores.HOLIDAYS.getAddress(),
          this.holidays.get().store());
    }

    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.conditions.hashCode();
      result = prime * result + this.timezone.hashCode();
      result = prime * result + this.holidays.hashCode();
      result = prime * result + this.unknownOptions.hashCode();
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MiscTimeReporterOptions)) {
      return false;
    }

    final MiscTimeReporterOptions other =
        (MiscTimeReporterOptions) obj;

    // The cached hashes are compared only when both are computed, falling back to field checks
    // otherwise. Two options that differ only in their unknown keys are unequal.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.conditions.equals(other.conditions)) {
      return false;
    }

    if (!this.timezone.equals(other.timezone)) {
      return false;
    }

    if (!this.holidays.equals(other.holidays)) {
      return false;
    }

    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  /**
   * Scalar keys, removed with delValue when the unknown options are separated out.
   */
  private enum Values implements PbStoreField {
    TIMEZONE("timezone");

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
   * Sub-store keys, removed with delStore when the unknown options are separated out, and written
   * with setStore by store().
   */
  private enum Stores implements PbStoreField {
    CONDITIONS("conditions"),
    HOLIDAYS("holidays");

    private final PbStoreAddress address;

    Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MiscTimeReporterOptions source) {
      return new Builder(source);
    }

    /**
     * Every known key is removed from the leftover builder regardless of how its value parses. As
     * a result, a timezone value for which fromString returns empty is neither set nor kept as an
     * unknown option.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      // conditions
      final PbOptional<PbStore> conditionsStore =
          store.getStore(Stores.CONDITIONS.getAddress());
      // Without a conditions sub-store the builder keeps the shared empty list, and store() then
      // omits the key.
      if (conditionsStore.isPresent()) {
        builder.setConditions(
            MiscTimeReporterConditionList.restore(conditionsStore.get()));
      }

      // timezone
      final PbOptional<PbTimezone.Iana> timezone =
          PbTimezone.Iana.fromString(store.getValue(Values.TIMEZONE
              .getAddress()));
      if (timezone.isPresent()) {
        builder.setTimezone(timezone.get());
      }

      // holidays
      final PbOptional<PbStore> holidaysStore =
          store.getStore(Stores.HOLIDAYS.getAddress());
      if (holidaysStore.isPresent()) {
        builder.setHolidays(MiscTimeDates.restore(holidaysStore.get()));
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    private MiscTimeReporterConditionList conditions;
    private PbDefaultable<PbTimezone.Iana> timezone;
    private PbOptional<MiscTimeDates> holidays;
    private PbStore unknownOptions;

    /**
     * Starts from the shared empty condition list, a default timezone, no holidays and the empty
     * store, which is exactly what DEFAULT_INSTANCE holds.
     */
    private Builder() {
      this.conditions =
          MiscTimeReporterConditionList.getEmptyInstance();
      this.timezone = PbDefaultable.getDefault();
      this.holidays = PbOptional.empty();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(final MiscTimeReporterOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.conditions = source.conditions;
      this.timezone = source.timezone;
      this.holidays = source.holidays;
      this.unknownOptions = source.unknownOptions;
    }

    public MiscTimeReporterConditionList getConditions() {
      return this.conditions;
    }

    public Builder setConditions(
        final MiscTimeReporterConditionList conditions) {
      PbArguments.checkNotNull(conditions, "conditions");
      this.conditions = conditions;
      return this;
    }

    public PbDefaultable<PbTimezone.Iana> getTimezone() {
      return this.timezone;
    }

    public Builder setTimezone(
        final PbDefaultable<PbTimezone.Iana> timezone) {
      PbArguments.checkNotNull(timezone, "timezone");
      this.timezone = timezone;
      return this;
    }

    public Builder setTimezone(final PbTimezone.Iana timezone) {
      return setTimezone(PbDefaultable.of(timezone));
    }

    /**
     * Turns a timezone name into a PbTimezone.Iana through newInstance and stores it as a set,
     * non-default value.
     */
    public Builder setTimezone(final String timezone) {
      return setTimezone(PbTimezone.Iana.newInstance(timezone));
    }

    public PbOptional<MiscTimeDates> getHolidays() {
      return this.holidays;
    }

    public Builder setHolidays(
        final PbOptional<MiscTimeDates> holidays) {
      PbArguments.checkNotNull(holidays, "holidays");
      this.holidays = holidays;
      return this;
    }

    public Builder setHolidays(final MiscTimeDates holidays) {
      return setHolidays(PbOptional.of(holidays));
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    public Builder setUnknownOptions(
        final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    public MiscTimeReporterOptions build() {
      return new MiscTimeReporterOptions(this);
    }

    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    /**
     * Builds a fresh options object on each call, so nothing is cached and the result follows the
     * builder's current fields.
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
