package de.galberex.pb;

/**
 * A long wrapper class that ensures that the long value is 0 or more.
 *
 * Synchronization: All members are immutable.
 */
public final class PbLongUnsigned implements Comparable<PbLongUnsigned> {

  private static final PbLongUnsigned[] CACHE;

  static {
    // Holds values 0..254 at index equal to the value.
    CACHE = new PbLongUnsigned[255];
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = new PbLongUnsigned(i);
    }
  }

  /**
   * <p>
   * Creates an {@code PbLongUnsigned} instance initialized to a specific value.
   * <p>
   * If the value is between 0 and 254, a cached instance is returned.
   *
   * @param count The initial value
   * @return The instance
   * @throws IllegalArgumentException If {@code count < 0}
   */
  public static PbLongUnsigned valueOf(long count) {
    // Cached range is 0..254; 255 and larger get new instances, so identity comparison is not
    // reliable for equality.
    if (0 <= count && count < CACHE.length) {
      return CACHE[(int) count];
    }
    return new PbLongUnsigned(count);
  }

  /**
   * Converts an optional long value into an {@code PbLongUnsigned} instance.
   *
   * @param longValue The optional long value
   * @return An optional {@code PbLongUnsigned} instance.
   */
  public static PbOptional<PbLongUnsigned> fromLong(PbOptional<Long> longValue) {
    PbArguments.checkNotNull(longValue, "longValue");
    if (!longValue.isPresent()) {
      return PbOptional.empty();
    }
    return fromLong(longValue.get().longValue());
  }

  public static PbOptional<PbLongUnsigned> fromLong(final long longValue) {
    if (!isOk(longValue)) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbLongUnsigned.valueOf(longValue));
  }

  /**
   * Converts an optional string into an {@code PbLongUnsigned} instance.
   * Returns an empty optional if the conversion fails.
   *
   * @param str The optional string
   * @return An optional {@code PbLongUnsigned} instance.
   */
  public static PbOptional<PbLongUnsigned> fromString(PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return PbOptional.empty();
    }
    try {
      // The Long constructor throws NumberFormatException on null, empty, non-numeric or
      // out-of-range text, all mapped to an empty result below.
      @SuppressWarnings("deprecation")
      long longValue = new Long(str.get()).longValue();
      // A parsed negative number yields an empty optional, not an exception.
      return fromLong(longValue);
    } catch (NumberFormatException e) {
      return PbOptional.empty();
    }
  }

  public static PbOptional<PbLongUnsigned> fromString(String str) {
    // A null string is wrapped and then fails parsing, giving an empty result as long as
    // PbOptional.of accepts null.
    return fromString(PbOptional.of(str));
  }

  public static PbErrorable<PbLongUnsigned> asErrorable(long longValue) {
    if (!isOk(longValue)) {
      return PbErrorable.error();
    }
    return PbErrorable.of(PbLongUnsigned.valueOf(longValue));
  }

  public static boolean isOk(long count) {
    return count >= 0l;
  }

  private final long value;

  /**
   * C'tor. You should use {@link #valueOf(long)} instead.
   * @param count
   */
  private PbLongUnsigned(long count) {
    if (!isOk(count)) {
      throw new IllegalArgumentException("Invalid count: " + count);
    }
    this.value = count;
  }

  public boolean isZero() {
    return value == 0l;
  }

  public long longValue() {
    return value;
  }

  @Override
  public int hashCode() {
    // Same folding of the two 32-bit halves as PbLongs.hashCode.
    return (int) (value ^ (value >>> 32));
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbLongUnsigned)) {
      return false;
    }
    PbLongUnsigned other = (PbLongUnsigned) obj;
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
  public int compareTo(PbLongUnsigned o) {
    return PbLongs.compare(this.value, o.value);
  }

}
