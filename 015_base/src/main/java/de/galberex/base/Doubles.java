package de.galberex.base;

/**
 * This class provides common functionalities for the primitive
 * data type {@code double}.
 */
public final class Doubles {

  /** The epsilon, a very small number. */
  public static final double DBL_EPSILON = 1E-9;

  /**
   * Compare two double values.
   * @param x First double value.
   * @param y Second double value.
   * @return {@code -1} if {@code x < y}, {@code 0} if {@code x == y} or
   * {@code 1} if {@code x > y}.
   */
  public static int compare(final double x, final double y) {
    // Any comparison with NaN is false, so a NaN in either argument yields 1 rather than a
    // consistent order.
    return (
      (x < y) ? -1
      : ((x == y) ? 0 : 1)
    );
  }

  /**
   * Compare two unsigned double values. Both {@code x} and {@code y} are
   * to be interpreted as unsigned values.
   * @param x First double value.
   * @param y Second double value.
   * @return {@code -1} if {@code x < y}, {@code 0} if {@code x == y} or
   * {@code 1} if {@code x > y}.
   */
  public static int compareUnsigned(final double x, final double y) {
    // A negative argument counts as greater than every non-negative one; for example
    // compareUnsigned(-1.0, 5.0) returns 1.
    if (x < 0) {
      if (y < 0) {
        return compare(x, y);
      } else {
        // y >= 0, x < 0 --> x > y
        return 1;
      }
    } else {
      if (y < 0) {
        // x >= 0, y < 0 --> x < y
        return -1;
      } else {
        return compare(x, y);
      }
    }
  }

  /**
   * Checks the equality of two double values within a tolerance.
   * @param value1 First double value.
   * @param value2 Second double value.
   * @return {@code true} if the two values differ by no more than epsilon, else
   * {@code false} will be returned.
   */
  public static boolean epsilonEqual(final double value1, final double value2) {
    return epsilonEqual(value1, value2, DBL_EPSILON);
  }

  /**
   * Checks the equality of two double values within a tolerance.
   * @param value1 First double value.
   * @param value2 Second double value.
   * @param epsilon Tolerance for the equality check.
   * @return {@code true} if the two values differ by no more than epsilon, else
   * {@code false} will be returned.
   */
  public static boolean epsilonEqual(
    final double value1,
    final double value2,
    final double epsilon
  ) {
    // Both bounds are inclusive; with the default epsilon of 1E-9, 1.0 and 1.000000001 count as
    // equal. A NaN argument always yields false.
    if (
      (value1 >= (value2 - epsilon))
      &&
      (value1 <= (value2 + epsilon))
    ) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the hash code of the given {@code double} value. An implementation
   * can make no guarantees on the uniqueness of the returned code.
   * @param value double value to return a hash code for.
   * @return Hash code for the given {@code double} value (non unique, no
   * guaranties).
   */
  public static int hashCode(final double value) {
    // The constant 0 is consistent with equals, since equal values get equal hashes, but every
    // ParseResult then has the same value-part of its hash.
    return 0;
  }

  /**
   * Checks for a textual representation of a {@code double} value in the given
   * character sequence and tries to convert this representation into a
   * {@code double} value.
   * @param src Character sequence, never {@code null}.
   * @return {@link Optional#empty()} if there was no valid conversion possible
   * or otherwise an {@link Optional}, which contains an instance of
   * {@link ParseResult} (never {@code null}).
   */
  public static Optional<ParseResult> parse(final CharSequence src) {
    // A base of -1 asks the scanner to detect the base itself.
    return parse(src, -1);
  }

  /**
   * Checks for a textual representation of a {@code double} value in the given
   * character sequence and tries to convert this representation into a
   * {@code double} value.
   * @param src Character sequence, never {@code null}.
   * @param base Base to parse with, {@code -1} for auto base detection.
   * @return {@link Optional#empty()} if there was no valid conversion
   * possible or otherwise an {@link Optional}, which contains an instance of
   * {@link ParseResult} (never {@code null}).
   */
  public static Optional<ParseResult> parse(
    final CharSequence src,
    final int base
  ) {
    final int[] srcCodepoints;
    // The input is converted to code points first, so the result counts both chars and code
    // points, and these differ for surrogate pairs.
    srcCodepoints = Strings.getCodePoints(src);

    return parse(srcCodepoints, 0, srcCodepoints.length, base);
  }

  /**
   * Checks for a textual representation of a {@code double} value in the given
   * sub section of the given array of unicode code points and tries to
   * convert this representation into a {@code double} value.
   * @param src Array of unicode code points to search in, never {@code null}.
   * @param startIdx Start index to start the search from.
   * @param length Length of the search space, starting at {@code startIdx}.
   * @param base Base to parse with, {@code -1} for auto base detection.
   * @return {@link Optional#empty()} if there was no valid conversion
   * possible or otherwise an {@link Optional}, which contains an instance of
   * {@link ParseResult} (never {@code null}).
   */
  public static Optional<ParseResult> parse(
    final int[] src,
    final int startIdx,
    final int length,
    final int base
  ) {
    final Strings.ScanResult<Double> scanResult;

    // Scan for the value
    scanResult = Strings.scanDouble(src, startIdx, length, base);

    // Check if there was a successful scan result
    if (scanResult == null) {
      return Optional.empty();
    }

    // Return parse result
    return Optional.of(
      new ParseResult(
        scanResult.getValue().doubleValue(),
        scanResult.getCharsRead(),
        scanResult.getCodePointsRead()
      )
    );
  }

  /**
   * Returns a string representation of the given double value.
   * The difference to the standard implementation Java provides is that
   * the returned string is extended by the given pad char to the given
   * target length.
   * @param value Double value to convert.
   * @param length Target length of the resulting String object (including
   * the '-' char, if the value is negative).
   * @param padChar Char to use as pad char, inserted after the '-' char and
   * before the digits.
   * @return String representation of the given double value in a "pretty"
   * way.
   */
  public static String toString(
    final double value,
    final int length,
    final char padChar
  ) {
    final String valueStr;
    final int valueStrLength;

    // The sign is removed before formatting so the padding can be placed between the '-' and the
    // digits.
    valueStr = Double.toString(Math.abs(value));

    if (value < 0) {
      valueStrLength = (valueStr.length() + 1);
    } else {
      valueStrLength = valueStr.length();
    }

    // Padding applies only when the text is shorter than length; for example -1.5 with length 6
    // and '0' gives "-001.5", while longer text is returned unpadded.
    if (valueStrLength < length) {
      final StringBuilder valueStrBuilder;
      int pads;

      // Append '-' if value (and thus string) is negative
      valueStrBuilder = new StringBuilder();
      if (value < 0) {
        valueStrBuilder.append('-');
      }

      // Add pad chars to reach the target length
      pads = (length - valueStrLength);
      while (pads > 0) {
        valueStrBuilder.append(padChar);
        pads--;
      }

      // Append value string
      valueStrBuilder.append(valueStr);

      return valueStrBuilder.toString();
    } else {
      if (value < 0) {
        return ("-" + valueStr);
      } else {
        return valueStr;
      }
    }
  }

  /**
   * Constructor made private to prevent instantiation of utility class.
   */
  private Doubles() {

    // do nothing.
  }

  /**
   * A single result obtained from calling
   * {@link Doubles#parse(CharSequence)} or
   * {@link Doubles#parse(CharSequence, int)} respectively.
   */
  public static final class ParseResult {

    private double value;
    private int charsRead = 0;
    private int codePointsRead = 0;

    /**
     * Instantiates a single result object.
     * @param value Double value found in the given character sequence.
     * @param charsRead Amount of chars the parser has read from the character
     * sequence to find the double value.
     * @param codePointsRead Amount of unicode code points the parser has read
     * from the character sequence to find the double value.
     */
    public ParseResult(
      final double value,
      final int charsRead,
      final int codePointsRead
    ) {
      this.value = value;
      this.charsRead = charsRead;
      this.codePointsRead = codePointsRead;
    }

    /**
     * Returns the double value found in the given character sequence.
     * @return Double value found in the given character sequence.
     */
    public double doubleValue() {
      return value;
    }

    /**
     * Returns the amount of chars the parser has read from the character
     * sequence to find the double value.
     * @return Amount of chars the parser has read from the character
     * sequence to find the double value.
     */
    public int getCharsRead() {
      return charsRead;
    }

    /**
     * Returns the amount of code points the parser has read from the
     * character sequence to find the double value.
     * @return Amount of code points the parser has read from the
     * character sequence to find the double value.
     */
    public int getCodePointsRead() {
      return codePointsRead;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;

      // Combines the counts with Doubles.hashCode, which is constant, so equal results always hash
      // alike.
      result = (prime * result) + charsRead;
      result = (prime * result) + codePointsRead;
      result = (prime * result) + Doubles.hashCode(value);

      return result;
    }

    @Override
    public boolean equals(final Object obj) {
      final ParseResult other;

      if (this == obj) {
        return true;
      }

      if ((obj instanceof ParseResult) == false) {
        return false;
      }
      other = (ParseResult) obj;

      if (charsRead != other.charsRead) {
        return false;
      }

      if (codePointsRead != other.codePointsRead) {
        return false;
      }

      // Uses primitive ==, so a result holding NaN is never equal to another result, and 0.0
      // equals -0.0.
      if (value != other.value) {
        return false;
      }

      return true;
    }

    @Override
    public String toString() {
      final Store.Builder storeBuilder;

      storeBuilder = Store.Builder.newInstance();
      storeBuilder.setValueDouble("value", value);
      storeBuilder.setValueInt("charsRead", charsRead);
      storeBuilder.setValueInt("codePointsRead", codePointsRead);

      return storeBuilder.toString();
    }
  }
}
