/*
 * Provides int arithmetic that is checked or saturating, range tests, parsing, and decimal and hex
 * formatting. Each is*Ok predicate decides whether an operation would overflow without performing
 * it. The saturating, check* and assert* methods all call these predicates first, so changing a
 * predicate changes every caller. The parse overloads turn a CharSequence into a code-point array
 * and pass it to PbStrings.scanInt, then wrap the result in ParseResult or return an empty
 * optional. All members are static and no state is shared.
 */
package de.galberex.pb;

/**
 *
 * Synchronization: All public methods are stateless. {@link ParseResult} is immutable.
 *
 */
public final class PbIntegers {

  /**
   * Carries the parsed number and the two counts reported by the scanner. The fields are set only
   * in the constructor and nothing reassigns them afterward.
   */
  public static final class ParseResult {
    private int value = 0;
    private int charsRead = 0;
    private int codePointsRead = 0;

    public ParseResult(int value, int charsRead, int codePointsRead) {
      super();
      this.value = value;
      this.charsRead = charsRead;
      this.codePointsRead = codePointsRead;
    }

    /**
     * @return the int
     */
    public int intValue() {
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
      result = prime * result + value;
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
      storeBuilder.setValueInt("value", value);
      storeBuilder.setValueInt("charsRead", charsRead);
      storeBuilder.setValueInt("codePointsRead", codePointsRead);
      return storeBuilder.toString();
    }

  }

  public static int compare(int x, int y) {
    return (x < y) ? -1 : ((x == y) ? 0 : 1);
  }

  /**
   * Orders the values as unsigned 32-bit numbers. A negative int has its top bit set, so it
   * exceeds every non-negative int: compareUnsigned(-1, 5) is 1 because -1 stands for 0xFFFFFFFF.
   * When both values have the same sign, signed order already matches unsigned order, so compare
   * is reused.
   */
  public static int compareUnsigned(int x, int y) {
    if (x < 0) {
      if (y < 0) {
        return compare(x, y);
      } else {
        return 1;
      }
    } else {
      if (y < 0) {
        return -1;
      } else {
        return compare(x, y);
      }
    }
  }

  /** If {@link #isAddOk(int, int)} returns false, addSaturating will return {@link Integer#MAX_VALUE}
   * or {@link Integer#MIN_VALUE} and if they would not be valid either, an exception will be thrown. */
  public static int addSaturating(int a, int b) {
    if (isAddOk(a, b)) {
      return a + b;
    }
    // An addition can only overflow when both operands have the same sign, so these two branches
    // cover every rejected case. For example, MAX_VALUE + 1 yields MAX_VALUE.
    if ((a > 0) && (b > 0)) {
      return Integer.MAX_VALUE;
    }
    if ((a < 0) && (b < 0)) {
      return Integer.MIN_VALUE;
    }
    throw new PbUnreachableCodeError();
  }

  /** If {@link #isSubOk(int, int)} returns false, subSaturating will return {@link Integer#MAX_VALUE} or
   * {@link Integer#MIN_VALUE} and if they would not be valid either, an exception will be thrown. */
  public static int subSaturating(int a, int b) {
    if (isSubOk(a, b)) {
      return a - b;
    }
    // Subtraction overflows only when the operands have opposite signs. For example, 0 - MIN_VALUE
    // fails isSubOk and reaches the second branch, which gives MAX_VALUE.
    if ((a < 0) && (b >= 0)) {
      return Integer.MIN_VALUE;
    }
    if ((a >= 0) && (b < 0)) {
      return Integer.MAX_VALUE;
    }
    throw new PbUnreachableCodeError();
  }

  /** If {@link #isMulOk(int, int)} returns false, mulSaturating will return {@link Integer#MAX_VALUE}
   * or {@link Integer#MIN_VALUE}. */
  public static int mulSaturating(int a, int b) {
    if (isMulOk(a, b)) {
      return a * b;
    }
    // A product with a zero operand always passes isMulOk, so here the signs alone decide the
    // result. Like signs clamp upward and unlike signs clamp downward: 65536 * 65536 gives
    // MAX_VALUE and -65536 * 65536 gives MIN_VALUE.
    if (((a >= 0) && (b >= 0)) || ((a < 0) && (b < 0))) {
      return Integer.MAX_VALUE;
    }
    return Integer.MIN_VALUE;
  }

  /** If {@link #isDivOk(int, int)} returns false, divSaturating will return {@link Integer#MAX_VALUE} or
   * throw an exception. */
  public static int divSaturating(int a, int b) {
    if (isDivOk(a, b)) {
      return a / b;
    }
    // Apart from a zero divisor, the only case isDivOk rejects is MIN_VALUE / -1, whose true
    // result 2147483648 does not fit in an int; that case saturates to MAX_VALUE. A zero divisor
    // falls through to the throw.
    if ((a < -2147483647) && (b == -1)) {
      return Integer.MAX_VALUE;
    }
    throw new PbUnreachableCodeError();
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
    // The whole sequence becomes code points, so offset 0 and the array length together cover all
    // of it.
    int[] codePoints = PbStrings.getCodePoints(src);
    return parse(codePoints, 0 /*=offset*/, codePoints.length, base);
  }

  public static PbOptional<ParseResult> parse(int[] src, int offset, int length, int base) {
    PbStrings.ScanResult<Integer> result = PbStrings.scanInt(src, offset, length, base);
    // A null scan result means no integer could be read, and it is reported as an empty optional.
    if (result == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(new ParseResult(result.getValue(), result.getCharsRead(),
        result.getCodePointsRead()));
  }

  public static boolean isOk(long value) {
    return (Integer.MIN_VALUE <= value) && (value <= Integer.MAX_VALUE);
  }

  public static boolean isOk(double value) {
    // value % 1.0 is zero only for whole numbers, so 3.5 is rejected while -7.0 passes. NaN and
    // the infinities also give NaN in this step and are rejected.
    return ((value % 1.0) == 0.0) && (Integer.MIN_VALUE <= value) && (value <= Integer.MAX_VALUE);
  }

  public static boolean isAddOk(int a, int b) {
    // Each bound is computed on the side that cannot overflow. For non-negative b, MAX_VALUE - b
    // stays in range: with a = MAX_VALUE and b = 1, the bound MAX_VALUE - 1 is less than a, so the
    // result is false. For negative b, MIN_VALUE - b stays in range in the same way.
    if (b >= 0) {
      return ((Integer.MAX_VALUE - b) >= a);
    }
    return ((Integer.MIN_VALUE - b) <= a);
  }

  public static boolean isSubOk(int a, int b) {
    if (b >= 0) {
      return ((Integer.MIN_VALUE + b) <= a);
    }
    return ((Integer.MAX_VALUE + b) >= a);
  }

  /**
   * Divides a limit by one operand instead of multiplying, so the test itself never overflows. For
   * example, 46341 * 46341 is rejected because MAX_VALUE / 46341 is 46340.
   */
  public static boolean isMulOk(int a, int b) {
    if (a > 0) { // a is positive
      if (b > 0) { // a and b are positive
        return ((Integer.MAX_VALUE / b) >= a);
      }
      // a positive, b non-positive
      return ((Integer.MIN_VALUE / a) <= b);
    } else { // a is non-positive
      if (b > 0) { // a is negative, b is positive
        return ((Integer.MIN_VALUE / b) <= a);
      } else if (b != 0) { // a and b are non-positive
        // Here a is non-positive and b is negative. The limit uses -2147483647 instead of
        // MIN_VALUE because MIN_VALUE / -1 would itself overflow. With b = -1 the bound is
        // -2147483647, so only a = MIN_VALUE fails.
        return (-(-2147483647 / b) <= a);
      } else {
        return true;
      }
    }
  }

  public static boolean isDivOk(int a, int b) {
    if (b > 0) { // divisor is a positive number
      return true;
    }
    if (b == 0) { // divisor is zero
      return false;
    }
    // divisor is a negative number
    if (a >= 0) {
      return true;
    }
    return ((-2147483647 <= a) || (b != -1)); // avoid the one exceptional case
  }

  /**
   * The check* methods report a failure as IllegalArgumentException. The assert* methods below run
   * the same predicates but throw AssertionError explicitly, so they act whether or not JVM
   * assertions are enabled.
   */
  public static void checkOk(long value, String name) {
    if (!isOk(value)) {
      throw new IllegalArgumentException(
          "IsOk(" + PbObjects.variableToString(Long.valueOf(value), name) + ") failed.");
    }
  }

  public static void checkAddOk(int a, String aName, int b, String bName) {
    if (!isAddOk(a, b)) {
      throw new IllegalArgumentException("AddOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkSubOk(int a, String aName, int b, String bName) {
    if (!isSubOk(a, b)) {
      throw new IllegalArgumentException("SubOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkMulOk(int a, String aName, int b, String bName) {
    if (!isMulOk(a, b)) {
      throw new IllegalArgumentException("MulOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void checkDivOk(int a, String aName, int b, String bName) {
    if (!isDivOk(a, b)) {
      throw new IllegalArgumentException("DivOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertOk(long value, String name) {
    if (!isOk(value)) {
      throw new AssertionError("IsOk(" + PbObjects.variableToString(Long.valueOf(value), name) + ") failed.");
    }
  }

  public static void assertAddOk(int a, String aName, int b, String bName) {
    if (!isAddOk(a, b)) {
      throw new AssertionError("AddOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertSubOk(int a, String aName, int b, String bName) {
    if (!isSubOk(a, b)) {
      throw new AssertionError("SubOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertMulOk(int a, String aName, int b, String bName) {
    if (!isMulOk(a, b)) {
      throw new AssertionError("MulOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  public static void assertDivOk(int a, String aName, int b, String bName) {
    if (!isDivOk(a, b)) {
      throw new AssertionError("DivOk( " + PbObjects.variableToString(Integer.valueOf(a), aName) + ", "
          + PbObjects.variableToString(Integer.valueOf(b), bName) + " ) failed.");
    }
  }

  /**
   * Counts decimal digits by repeated division by ten: 999 gives 3 and 1000 gives 4. Zero returns
   * 0, not 1, and a negative argument is rejected by the argument check.
   */
  public static int getDigitCount(int maxValue) {
    PbArguments.checkGreaterOrEqual(maxValue, "maxValue", 0, "0");
    if (maxValue == 0) {
      return 0;
    }
    int digitCount = 1;
    maxValue /= 10;
    while (maxValue > 0) {
      digitCount++;
      maxValue /= 10;
    }
    return digitCount;
  }

  public static String toString(int value, int digitCount, char leadingPadChar) {
    // Widening to long lets Math.abs handle Integer.MIN_VALUE, so valueStr never holds a minus
    // sign.
    String valueStr = Long.toString(Math.abs((long) value));
    // The minus sign counts toward digitCount. For example, -42 with digitCount 5 and pad '0'
    // gives "-0042": the sign, then two pad characters, then "42". A value already at least
    // digitCount wide is returned whole and never cut.
    int valueDigitCount = value < 0 ? valueStr.length() + 1 : valueStr.length();
    if (valueDigitCount < digitCount) {
      StringBuilder builder = new StringBuilder();
      if (value < 0) {
        builder.append('-');
      }
      for (int count = digitCount - valueDigitCount; count > 0; count--) {
        builder.append(leadingPadChar);
      }
      builder.append(valueStr);
      return builder.toString();
    }
    return value < 0 ? "-" + valueStr : valueStr;
  }

  public static String toHexString(int value, int width) {
    PbArguments.checkGreaterOrEqual(width, "width", -1, "-1");
    // Integer.toHexString gives lowercase two's-complement digits with no sign, so -1 becomes
    // "ffffffff".
    String hexStr = Integer.toHexString(value);
    if (width == -1) {
      return hexStr;
    }

    // For example, 0x12345 with width 2 gives "45", and width 0 gives an empty string.
    if (width < hexStr.length()) {
      // keep the lowest-order digits
      return hexStr.substring(hexStr.length() - width);
    }

    // Prepends zeros up to width: 0xab with width 4 gives "00ab".
    int padCount = width - hexStr.length();
    StringBuilder sb = new StringBuilder(width);
    while (sb.length() < padCount) {
      sb.append("0");
    }
    sb.append(hexStr);
    return sb.toString();
  }

  private PbIntegers() {
  }

}
