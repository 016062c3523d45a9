/*
 * Provides long arithmetic that is checked or saturating, range tests, parsing through
 * PbStrings.scanLong, and hex formatting. Each saturating, check* and assert* method first calls
 * the matching is*Ok predicate. Those predicates test bounds by subtracting from or dividing
 * limits, so they never perform an overflowing operation themselves. All members are static and no
 * state is shared between calls.
 */
package de.galberex.pb;

/**
 *
 * Synchronization: All public methods are stateless. {@link ParseResult} is immutable.
 *
 */
public final class PbLongs {

  /**
   * Holds a parsed long with the counts reported by the scanner. The fields are set only in the
   * constructor.
   */
  public static final class ParseResult {
    private long value = 0;
    private int charsRead = 0;
    private int codePointsRead = 0;

    public ParseResult(long value, int charsRead, int codePointsRead) {
      super();
      this.value = value;
      this.charsRead = charsRead;
      this.codePointsRead = codePointsRead;
    }

    /**
     * @return the value
     */
    public long longValue() {
      return value;
    }

    /**
     * @return the charsRead
     */
    public int getCharsRead() {
      return charsRead;
    }

    /**
     * @return the codePointsRead
     */
    public int getCodePointsRead() {
      return codePointsRead;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + charsRead;
      result = prime * result + codePointsRead;
      result = prime * result + (int) (value ^ (value >>> 32));
      return result;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof ParseResult)) {
        return false;
      }
      ParseResult other = (ParseResult) obj;
      if (charsRead != other.charsRead) {
        return false;
      }
      if (codePointsRead != other.codePointsRead) {
        return false;
      }
      if (value != other.value) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValueLong("value", value);
      storeBuilder.setValueInt("charsRead", charsRead);
      storeBuilder.setValueInt("codePointsRead", codePointsRead);
      return storeBuilder.toString();
    }
  }

  /**
   * XORs the upper 32 bits onto the lower ones before truncating, so both halves affect the hash;
   * for example, 1L << 32 hashes to 1.
   */
  public static int hashCode(long value) {
    return (int) (value ^ (value >>> 32));
  }

  public static int compare(long x, long y) {
    return (x < y) ? -1 : ((x == y) ? 0 : 1);
  }

  /**
   * Clamps out-of-range values to the int bounds so the cast cannot wrap. For example, 3000000000L
   * gives Integer.MAX_VALUE, where a plain cast would give a negative number.
   */
  public static int toIntSaturating(long value) {
    if (value > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    if (value < Integer.MIN_VALUE) {
      return Integer.MIN_VALUE;
    }
    return (int) value;
  }

  public static PbOptional<ParseResult> parse(CharSequence src) {
    return parse(src, -1 /*=auto*/);
  }

  /**
   * @param src
   * @param base 2-36 or -1 (auto)
   * @return
   */
  public static PbOptional<ParseResult> parse(CharSequence src, int base) {
    int[] codePoints = PbStrings.getCodePoints(src);
    return parse(codePoints, 0 /*=offset*/, codePoints.length, base);
  }

  public static PbOptional<ParseResult> parse(int[] src, int offset, int length, int base) {
    PbStrings.ScanResult<Long> result = PbStrings.scanLong(src, offset, length, base);
    // A null scan result means no long could be read and becomes an empty optional. Otherwise the
    // boxed value is unboxed into ParseResult.
    if (result == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(new ParseResult(result.getValue().longValue(), result.getCharsRead(),
        result.getCodePointsRead()));
  }

  public static boolean isOk(double value) {
    // Rejects fractions, NaN and infinities through value % 1.0, then compares the value against
    // the long bounds as doubles.
    return ((value % 1.0) == 0.0) && (Long.MIN_VALUE <= value) && (value <= Long.MAX_VALUE);
  }

  public static boolean isAddOk(long a, long b) {
    // For non-negative b, Long.MAX_VALUE - b cannot overflow; for negative b, Long.MIN_VALUE - b
    // cannot overflow. Either way the bound on a is exact.
    if (b >= 0) {
      return ((Long.MAX_VALUE - b) >= a);
    }
    return ((Long.MIN_VALUE - b) <= a);
  }

  public static boolean isSubOk(long a, long b) {
    if (b >= 0) {
      return ((Long.MIN_VALUE + b) <= a);
    }
    return ((Long.MAX_VALUE + b) >= a);
  }

  /**
   * For example, 3037000500 squared exceeds Long.MAX_VALUE, and Long.MAX_VALUE / 3037000500 is
   * 3037000499, so that pair is rejected.
   */
  public static boolean isMulOk(long a, long b) {
    if (a > 0l) { // a is positive
      if (b > 0l) { // a and b are positive
        return ((Long.MAX_VALUE / b) >= a);
      }
      // a positive, b non-positive
      return ((Long.MIN_VALUE / a) <= b);
    } else { // a is non-positive
      if (b > 0l) { // a is negative, b is positive
        return ((Long.MIN_VALUE / b) <= a);
      } else if (b != 0l) { // a and b are non-positive
        // The limit is -Long.MAX_VALUE instead of Long.MIN_VALUE because Long.MIN_VALUE / -1 would
        // overflow. With b = -1, only a = Long.MIN_VALUE fails.
        return (-(-9223372036854775807l / b) <= a);
      } else {
        return true;
      }
    }
  }

  public static boolean isDivOk(long a, long b) {
    if (b > 0l) { // divisor is a positive number
      return true;
    }
    if (b == 0l) { // divisor is zero
      return false;
    }
    // divisor is a negative number
    if (a >= 0l) {
      return true;
    }
    // Among negative divisors, only Long.MIN_VALUE / -1 fails, because its result 2^63 exceeds
    // Long.MAX_VALUE.
    return ((-9223372036854775807l <= a) || (b != -1l)); // avoid the one
                                                         // exceptional case
  }

  /** If {@link #isAddOk(long, long)} returns false, addSaturating will return {@link Long#MAX_VALUE}
   * or {@link Long#MIN_VALUE} and if they would not be valid either, an exception will be thrown. */
  public static long addSaturating(long a, long b) {
    if (isAddOk(a, b)) {
      return a + b;
    }
    // Overflow needs operands of the same sign, so Long.MAX_VALUE + 1 clamps to Long.MAX_VALUE and
    // Long.MIN_VALUE + -1 clamps to Long.MIN_VALUE.
    if ((a > 0l) && (b > 0l)) {
      return Long.MAX_VALUE;
    }
    if ((a < 0l) && (b < 0l)) {
      return Long.MIN_VALUE;
    }
    throw new PbUnreachableCodeError();
  }

  /** If {@link #isSubOk(long, long)} returns false, subSaturating will return {@link Long#MAX_VALUE} or
   * {@link Long#MIN_VALUE} and if they would not be valid either, an exception will be thrown. */
  public static long subSaturating(long a, long b) {
    if (isSubOk(a, b)) {
      return a - b;
    }
    if ((a < 0l) && (b >= 0l)) {
      return Long.MIN_VALUE;
    }
    if ((a >= 0l) && (b < 0l)) {
      return Long.MAX_VALUE;
    }
    throw new PbUnreachableCodeError();
  }

  /** If {@link #isMulOk(long, long)} returns false, mulSaturating will return {@link Long#MAX_VALUE}
   * or {@link Long#MIN_VALUE}. */
  public static long mulSaturating(long a, long b) {
    if (isMulOk(a, b)) {
      return a * b;
    }
    // A zero operand always passes isMulOk, so only the signs matter here: like signs give
    // Long.MAX_VALUE and unlike signs give Long.MIN_VALUE.
    if (((a >= 0l) && (b >= 0l)) || ((a < 0l) && (b < 0l))) {
      return Long.MAX_VALUE;
    }
    return Long.MIN_VALUE;
  }

  /** If {@link #isDivOk(long, long)} returns false, divSaturating will return {@link Long#MAX_VALUE} or
   * throw an exception. */
  public static long divSaturating(long a, long b) {
    if (isDivOk(a, b)) {
      return a / b;
    }
    // Long.MIN_VALUE / -1 saturates to Long.MAX_VALUE. A zero divisor reaches the AssertionError,
    // whose message includes both operands.
    if ((a < -9223372036854775807l) && (b == -1l)) {
      return Long.MAX_VALUE;
    }
    throw new AssertionError("Div by zero: " + a + " / " + b);
  }

  /**
   * Failures become IllegalArgumentException here. The assert* variants below throw AssertionError
   * explicitly, whether or not JVM assertions are enabled.
   */
  public static void checkAddOk(long a, String aName, long b, String bName) {
    if (!isAddOk(a, b)) {
      throw new IllegalArgumentException("AddOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkSubOk(long a, String aName, long b, String bName) {
    if (!isSubOk(a, b)) {
      throw new IllegalArgumentException("SubOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkMulOk(long a, String aName, long b, String bName) {
    if (!isMulOk(a, b)) {
      throw new IllegalArgumentException("MulOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkDivOk(long a, String aName, long b, String bName) {
    if (!isDivOk(a, b)) {
      throw new IllegalArgumentException("DivOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertAddOk(long a, String aName, long b, String bName) {
    if (!isAddOk(a, b)) {
      throw new AssertionError("AddOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertSubOk(long a, String aName, long b, String bName) {
    if (!isSubOk(a, b)) {
      throw new AssertionError("SubOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertMulOk(long a, String aName, long b, String bName) {
    if (!isMulOk(a, b)) {
      throw new AssertionError("MulOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertDivOk(long a, String aName, long b, String bName) {
    if (!isDivOk(a, b)) {
      throw new AssertionError("DivOk( " + PbObjects.variableToString(Long.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Long.valueOf(b), bName) + " ) failed.");
    }
  }

  public static String toHexString(long value, int width) {
    PbArguments.checkGreaterOrEqual(width, "width", -1, "-1");
    // Long.toHexString gives up to 16 lowercase two's-complement digits, so -1L becomes sixteen
    // 'f' characters. The width rules then cut or zero-pad that text.
    String hexStr = Long.toHexString(value);
    if (width == -1) {
      return hexStr;
    }

    if (width < hexStr.length()) {
      // keep the lowest-order digits
      return hexStr.substring(hexStr.length() - width);
    }

    int padCount = width - hexStr.length();
    StringBuilder sb = new StringBuilder(width);
    while (sb.length() < padCount) {
      sb.append("0");
    }
    sb.append(hexStr);
    return sb.toString();
  }

  private PbLongs() {
  }

}
