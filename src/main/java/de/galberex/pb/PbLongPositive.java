package de.galberex.pb;

/**
 * A long wrapper class that ensures that the long value is 1 or more.
 *
 * Synchronization: All members are immutable.
 *
 */
public final class PbLongPositive implements Comparable<PbLongPositive> {

  private static final PbLongPositive[] CACHE;

  static {
    // Holds values 1..255 at index value - 1.
    CACHE = new PbLongPositive[255];
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = new PbLongPositive((long) i + 1l);
    }
  }

  public static final PbLongPositive MAX_VALUE = new PbLongPositive(Long.MAX_VALUE);

  /**
   * <p>
   * Creates an {@code PbLongPositive} instance initialized to a specific value.
   * <p>
   * If the value is between 1 and 255, a cached instance is returned.
   *
   * @param increment The initial value
   * @return The instance
   * @throws IllegalArgumentException If {@code increment < 1}
   */
  public static PbLongPositive valueOf(long increment) {
    // Cache covers 1..255 inclusive, unlike PbLongUnsigned which covers 0..254; other values,
    // including invalid ones, reach the constructor, which throws for values below 1.
    if ((0L < increment) && (increment <= CACHE.length)) {
      return CACHE[(int) (increment - 1l)];
    }
    return new PbLongPositive(increment);
  }

  /**
   * Converts an optional long value into an {@code PbLongPositive} instance.
   *
   * @param longValue The optional long value
   * @return An optional {@code PbLongPositive} instance.
   */
  public static PbOptional<PbLongPositive> fromLong(PbOptional<Long> longValue) {
    PbArguments.checkNotNull(longValue, "longValue");
    if (!longValue.isPresent()) {
      return PbOptional.empty();
    }
    // Unboxes only after checking presence, so an empty optional never reaches get().
    return fromLong(longValue.get().longValue());
  }

  public static PbOptional<PbLongPositive> fromLong(final long intValue) {
    if (!isOk(intValue)) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbLongPositive.valueOf(intValue));
  }

  public static PbErrorable<PbLongPositive> asErrorable(long longValue) {
    if (!isOk(longValue)) {
      return PbErrorable.error();
    }
    return PbErrorable.of(PbLongPositive.valueOf(longValue));
  }

  /**
   * Zero and all negative values fail; this check is also applied by the constructor.
   */
  public static boolean isOk(long increment) {
    return increment >= 1l;
  }

  private final long value;

  /**
   * C'tor. You should use {@link #valueOf(long)} instead.
   * @param increment
   */
  private PbLongPositive(long increment) {
    if (!isOk(increment)) {
      throw new IllegalArgumentException("Invalid increment: " + increment);
    }
    this.value = increment;
  }

  public boolean isOne() {
    return value == 1l;
  }

  public long longValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return PbLongs.hashCode(value);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbLongPositive)) {
      return false;
    }
    PbLongPositive other = (PbLongPositive) obj;
    if (value != other.value) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }

  @Override
  public int compareTo(PbLongPositive o) {
    return PbLongs.compare(value, o.value);
  }

}
