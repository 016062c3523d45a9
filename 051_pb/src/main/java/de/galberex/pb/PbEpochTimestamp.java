package de.galberex.pb;

/**
 * Represents a timestamp. Timestamps are stored as UNIX epoch timestamps which means milliseconds since 1970.
 * 
 * <p>
 * This class is immutable.
 * </p>
 */
public final class PbEpochTimestamp {
  /**
   * The minimal value of this type, which equals {@link Long#MIN_VALUE}.
   */
  public static final PbEpochTimestamp MIN_VALUE = new PbEpochTimestamp(Long.MIN_VALUE);

  /**
   * The maximum value of this type, which equals {@link Long#MAX_VALUE}.
   */
  public static final PbEpochTimestamp MAX_VALUE = new PbEpochTimestamp(Long.MAX_VALUE);

  /**
   * Returns the current timestamp in milliseconds since 1970.
   * 
   * @return The current timestamp as {@code long}.
   */
  public static long now() {
    // Plain wall-clock milliseconds, returned as a long and not wrapped in a PbEpochTimestamp.
    return System.currentTimeMillis();
  }

  /**
   * Creates a new {@link PbEpochTimestamp} instance based on the given optional {@link Long}.
   * 
   * @param value The optional value.
   * @return The optional instance. In case of <code>value</code> was {@link PbOptional#empty()} the result will be {@link PbOptional#empty()}.
   */
  public static PbOptional<PbEpochTimestamp> fromLong(PbOptional<Long> value) {
    PbArguments.checkNotNull(value, "value");
    // An empty input gives an empty result and never an instance, so absence is kept rather than
    // mapped to some default timestamp.
    if (!value.isPresent()) {
      return PbOptional.empty();
    }
    return PbOptional.of(newInstance(value.get()));
  }

  /**
   * Creates a new instance representing the current timestamp.
   * 
   * @return The new {@link PbEpochTimestamp} instance.
   */
  public static PbEpochTimestamp newNowInstance() {
    // Reads the clock through PbTimestampGwtEmulation and not through now(), so instances built
    // here and the raw value from now() may come from different clock sources.
    return new PbEpochTimestamp(PbTimestampGwtEmulation.getNow());
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Creates a new {@link PbEpochTimestamp} instance based on the given value.
   * 
   * @param value The milliseconds since 1970.
   * @return The new instance.
   */
  public static PbEpochTimestamp newInstance(long value) {
    return new PbEpochTimestamp(value);
  }

  /**
   * Creates a new {@link PbEpochTimestamp} instance based on the given {@link PbDateTime}.
   * 
   * @param dateTime The date time.
   * @return The new {@link PbEpochTimestamp} instance.
   */
  public static PbEpochTimestamp newInstance(PbDateTime dateTime) {
    PbArguments.checkNotNull(dateTime, "dateTime");
    // Takes the same millisecond count that the date time exposes, so toDateTime() on the result
    // should give back an equal moment.
    return new PbEpochTimestamp(dateTime.getTimestamp());
  }

  // ==================================================================================================================

  private final long value;

  /**
   * Creates a new {@link PbEpochTimestamp} instance.
   * 
   * @param value The value.
   */
  private PbEpochTimestamp(long value) {
    // Any long is accepted, including MIN_VALUE and MAX_VALUE; no range check is made, so values
    // before 1970 are negative.
    this.value = value;
  }

  /**
   * Returns the value.
   * 
   * @return The value.
   */
  public long getValue() {
    return this.value;
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a new {@link PbEpochTimestamp} instance of the current instance plus the passed {@link PbTimeInterval}.
   * 
   * @param timeInterval The {@link PbTimeInterval} to add.
   * @return The new {@link PbEpochTimestamp} instance.
   */
  public PbEpochTimestamp addInterval(PbTimeInterval timeInterval) {
    PbArguments.checkNotNull(timeInterval, "timeInterval");
    // Saturates instead of wrapping: MAX_VALUE plus any positive interval stays at MAX_VALUE and
    // never becomes a large negative timestamp.
    return new PbEpochTimestamp(PbLongs.addSaturating(value, timeInterval.getValue()));
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a new {@link PbEpochTimestamp} instance of the current instance minus the passed {@link PbTimeInterval}.
   * 
   * @param timeInterval The {@link PbTimeInterval} to subtract.
   * @return The new {@link PbEpochTimestamp} instance.
   */
  public PbEpochTimestamp subtractInterval(PbTimeInterval timeInterval) {
    PbArguments.checkNotNull(timeInterval, "timeInterval");
    // Saturates at the long bounds in the same way, so MIN_VALUE minus a positive interval stays
    // at MIN_VALUE.
    return new PbEpochTimestamp(PbLongs.subSaturating(value, timeInterval.getValue()));
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Creates a new {@link PbDateTime} instance representing this instance.
   * 
   * @return The new {@link PbDateTime} instance.
   */
  public PbDateTime toDateTime() {
    return PbDateTime.newInstance(value);
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a {@link PbTimeInterval} from the passed start {@link PbEpochTimestamp} to the current instance.
   * <p>
   * If the passed {@code startTimestamp} is after the current instance, then the result will be a zero interval.
   * 
   * @param startTimestamp The start {@link PbEpochTimestamp} instance.
   * @return The {@link PbTimeInterval} instance.
   */
  public PbTimeInterval intervalFromStartTimestamp(PbEpochTimestamp startTimestamp) {
    PbArguments.checkNotNull(startTimestamp, "startTimestamp");
    // Delegates with the roles swapped, so the zero-clamp and overflow rules of
    // intervalToEndTimestamp apply here too.
    return startTimestamp.intervalToEndTimestamp(this);
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a {@link PbTimeInterval} from the current instance to the passed end {@link PbEpochTimestamp}.
   * <p>
   * If the passed {@code endTimestamp} is before the current instance, then the result will be a zero interval.
   * 
   * @param endTimestamp The end {@link PbEpochTimestamp} instance.
   * @return The {@link PbTimeInterval} instance.
   */
  public PbTimeInterval intervalToEndTimestamp(PbEpochTimestamp endTimestamp) {
    PbArguments.checkNotNull(endTimestamp, "endTimestamp");
    // Intervals are never negative: an end before the start gives zero and not a negative length.
    if (endTimestamp.getValue() < value) {
      return PbTimeInterval.newInstance(0);
    }
    // The difference can exceed the long range even when end >= start, e.g. end = MAX_VALUE and
    // start = -1 would give MAX_VALUE + 1; such cases are capped at Long.MAX_VALUE.
    if (!PbLongs.isSubOk(endTimestamp.getValue(), value)) {
      return PbTimeInterval.newInstance(Long.MAX_VALUE);
    }
    // Safe here because both the ordering and the overflow case have already been handled; e.g.
    // start 1000, end 4500 gives 3500 ms.
    return PbTimeInterval.newInstance(endTimestamp.getValue() - value);
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a {@link PbTimeInterval} from now to the current instance.
   * <p>
   * If this instance is referencing a timestamp in the past the result will be a zero interval.
   * 
   * @return The {@link PbTimeInterval} instance.
   */
  public PbTimeInterval intervalFromNow() {
    // Now is taken as the start, so a timestamp already in the past yields a zero interval.
    return intervalFromStartTimestamp(newNowInstance());
  }

  /**------------------------------------------------------------------------------------------------------------------
   * Returns a {@link PbTimeInterval} from the current instance to now.
   * <p>
   * If this instance is referencing a timestamp in the future the result will be a zero interval.
   * 
   * @return The {@link PbTimeInterval} instance.
   */
  public PbTimeInterval intervalToNow() {
    // Now is taken as the end, so a timestamp in the future yields a zero interval.
    return intervalToEndTimestamp(newNowInstance());
  }

  // Object

  /**
   * Returns the agreed hash code equal to any other hash code for any other instance of this type with the same value.
   * 
   * @return The hash code.
   */
  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32 bits, the same scheme Long.hashCode uses, so equal
    // values always hash equally.
    return (int) (value ^ (value >>> 32));
  }

  /**
   * Returns whether both instances does equal or not.
   * 
   * @param obj The other {@link PbEpochTimestamp} instance.
   * @return {@code true} when both instances have the same value, otherwise {@code false}.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbEpochTimestamp)) {
      return false;
    }
    PbEpochTimestamp other = (PbEpochTimestamp)obj;
    if (value != other.value) {
      return false;
    }
    return true;
  }

  /**
   * Returns the decimal {@link String} representation of this instance regarding its value.
   * 
   * @return The {@link String} representation of this instance.
   */
  @Override
  public String toString() {
    return Long.toString(value);
  }
}
