package de.galberex.base;

public final class Longs {

    /**
     * Gets the hash code of a long.
     * 
     * @param value
     *        The mandatory long to get the hash code of.
     * @return The hash code of the long.
     */
    public static int hashCode(long value) {
        // Folds the high 32 bits into the low ones, the same formula Long.hashCode uses, so both
        // halves count. Example: 2^32 gives 1.
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Compares the two given long values numerically.
     * 
     * @param x
     *        The first long to compare.
     * @param y
     *        The second long to compare.
     * @return {@code -1} iff {@code x < y}; {@code 0} iff {@code x == y};
     *         {@code 1} iff {@code x > y}.
     */
    public static int compare(long x, long y) {
        // Only -1, 0 or 1 is ever returned, never the difference, so the result cannot overflow.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Converts a long to an int, clamped to be within the range of the int
     * data-type.
     * 
     * When the long value is less than the smallest int value, the smallest
     * int is returned. When the long value is more than the biggest int value,
     * the biggest int is returned. At all other times, (T) value is returned.
     * 
     * This is the long equivalent of clamp() in GLSL.
     * 
     * @param value
     *        The long to be converted.
     * @return The converted int.
     */
    public static int toIntSaturating(long value) {

        // The two bounds are checked before the cast, because a plain (int) cast keeps only the
        // low 32 bits. Example: 2^31 would become Integer.MIN_VALUE.
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        return (int) value;
    }

    /**
     * @param src
     *        The input character sequence
     * 
     * @return A tuple of the parsed {@code long} value and the number of chars
     *         read or {@code empty()} if the input could not be parsed
     */
    public static Optional<ParseResult> parse(CharSequence src) {
        // -1 picks the automatic base mode of Strings.scanLong.
        return parse(src, -1);
    }

    /**
     * @param src
     *        The input character sequence
     * @param base
     *        -1 = AUTO, see {@link Strings#scanLong} for details
     * @return A tuple of the parsed {@code long} value and the number of chars
     *         read or {@code empty()} if the input could not be parsed
     */
    public static Optional<ParseResult> parse(CharSequence src, int base) {
        // The input is turned into code points first so that characters outside the BMP count
        // once. ParseResult reports both char and code point counts.
        int[] codePoints = Strings.getCodePoints(src);
        return parse(codePoints, 0, codePoints.length, base);
    }

    /**
     * @param src
     *        The input string in digestible codepoints
     * @param offset
     *        The start offset in {@code src} from which to read
     * @param length
     *        Number of codepoints to read from {@code src}
     * @param base
     *        -1 = AUTO, see {@link Strings#scanLong} for details
     * @return A tuple of the parsed {@code long} value and the number of chars
     *         read or {@code empty()} if the input could not be parsed
     */
    public static Optional<ParseResult> parse(int[] src,
            int offset,
            int length,
            int base) {
        Strings.ScanResult<Long> result = Strings.scanLong(src, offset, length, base);
        // scanLong gives null when nothing could be parsed; that is mapped to an empty Optional.
        if (result == null) {
            return Optional.empty();
        }
        else {
            return Optional.of(new ParseResult(result.getValue().longValue(),
                    result.getCharsRead(),
                    result.getCodePointsRead()));
        }
    }

    /**
     * Is the the double {@code value} within of the -{@code Long.MAX} +
     * {@code Long.MAX} value range?
     * 
     * @param value
     *        The double value to check
     * @return {@code true} iff the the double {@code value} is within of the
     *         -{@code Long.MAX} + {@code Long.MAX} value range
     */
    public static boolean isOk(double value) {
        // Only whole numbers pass, so 1.5 fails and NaN fails because NaN % 1 is NaN. The bounds
        // are compared as doubles, and Long.MAX_VALUE rounds up to 2^63 there, so 2^63 itself
        // still passes.
        return value % 1 == 0
                && Long.MIN_VALUE <= value
                && value <= Long.MAX_VALUE;
    }

    /**
     * Checks whether signed addition of {@code a + b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to add.
     * @param b
     *        The second value to add.
     * @return Returns whether the addition is possible.
     */
    public static boolean isAddOk(long a, long b) {

        // Each bound is rearranged so that the test itself cannot overflow. When b is not
        // negative, MAX - b cannot overflow, and a + b fits exactly when a is at most that.
        if (b >= 0) {
            return Long.MAX_VALUE - b >= a;
        }
        else {
            // When b is negative, MIN - b moves toward zero and stays in range. Example: a = MIN,
            // b = -1 gives MIN + 1 <= MIN, which is false.
            return Long.MIN_VALUE - b <= a;
        }
    }

    /**
     * Checks whether signed subtraction of {@code a - b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to subtract.
     * @param b
     *        The second value to subtract.
     * @return Returns whether the subtraction is possible.
     */
    public static boolean isSubOk(long a, long b) {

        if (b >= 0) {
            // For b not negative, a - b underflows exactly when a is below MIN + b.
            return Long.MIN_VALUE + b <= a;
        }
        else {
            // For b negative, a - b grows, and it fits exactly when a is at most MAX + b.
            return Long.MAX_VALUE + b >= a;
        }
    }

    /**
     * Checks whether signed multiplication of {@code a * b} is possible (result
     * is within the signed range of values).
     * 
     * @param a
     *        The first value to multiply.
     * @param b
     *        The second value to multiply.
     * @return Returns whether the multiplication is possible.
     */
    public static boolean isMulOk(long a, long b) {

        // The bounds are found by division, which cannot overflow, instead of by multiplying.
        // Which bound applies depends on the signs of a and b.
        if (a > 0) {

            if (b > 0)
                return Long.MAX_VALUE / b >= a;
            else
                return Long.MIN_VALUE / a <= b;
        }
        else {

            // With a not positive and b positive, the product is at most zero, bounded below by
            // MIN / b.
            if (b > 0)
                return Long.MIN_VALUE / b <= a;
            else if (b != 0l)
                return -(-Long.MAX_VALUE / b) <= a;

            // Reached only when b is zero (a not positive), and then the product is 0.
            return true;
        }
    }

    /**
     * Checks whether signed division of {@code a / b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to divide.
     * @param b
     *        The second value to divide.
     * @return Returns whether the division is possible.
     */
    public static boolean isDivOk(long a, long b) {

        // Dividing by a positive b never overflows.
        if (b > 0) {
            return true;
        }

        if (b == 0) {
            return false;
        }

        if (a >= 0) {
            return true;
        }

        // The only overflowing division is MIN / -1, since -MIN does not fit. MIN is the only
        // value below -MAX.
        return -Long.MAX_VALUE <= a || b != -1l;
    }

    /**
     * Adds {@code a + b} but the result is clamped, so no overflow occurs.
     * 
     * @param a
     *        The first value to add.
     * @param b
     *        The second value to add.
     * 
     * @return The result of {@code a + b} or in case of an overflow
     *         {@code Long.MAX} resp {@code Long.MIN}. .
     */
    public static long addSaturating(long a, long b) {

        if (isAddOk(a, b)) {
            return a + b;
        }

        // An addition can only overflow when both operands have the same sign, so the two branches
        // cover every failing case.
        if (a > 0l && b > 0l) {
            return Long.MAX_VALUE;
        }

        if (a < 0 && b < 0) {
            return Long.MIN_VALUE;
        }

        throw new UnreachableCodeError();

    }

    /**
     * Subtracts {@code a - b} but the result is clamped, so no overflow occurs.
     * 
     * @param a
     *        The first value to subtract.
     * @param b
     *        The second value to subtract.
     * @return In case of an overflow {@code Long.MAX} resp {@code Long.MIN}.
     *         Otherwise the result of {@code a - b}.
     */
    public static long subSaturating(long a, long b) {

        if (isSubOk(a, b)) {
            return a - b;
        }

        // An overflow in a - b needs operands of opposite sign, and the sign of a gives the
        // direction of the clamp.
        if (a < 0l && b >= 0l) {
            return Long.MIN_VALUE;
        }

        if (a >= 0l && b < 0l) {
            return Long.MAX_VALUE;
        }

        throw new UnreachableCodeError();

    }

    /**
     * Multiplies {@code a * b} but the result is clamped, so no overflow
     * occurs.
     * 
     * @param a
     *        The first value to multiply.
     * @param b
     *        The second value to multiply.
     * @return In case of an overflow {@code Long.MAX} resp {@code Long.MIN}.
     *         Otherwise the result of {@code a * b}.
     */
    public static long mulSaturating(long a, long b) {

        if (isMulOk(a, b)) {
            return a * b;
        }

        // Operands of the same sign overflow toward MAX and operands of mixed sign toward MIN. A
        // zero operand never reaches here, because isMulOk allows it.
        if (a >= 0l && b >= 0l) {
            return Long.MAX_VALUE;
        }

        if (a < 0l && b < 0l) {
            return Long.MAX_VALUE;
        }

        return Long.MIN_VALUE;

    }

    /**
     * Divides {@code a / b} but the result is clamped, so no overflow occurs.
     * 
     * @param a
     *        The first value to divide.
     * @param b
     *        The second value to divide.
     * @return In case of an overflow {@code Long.MAX}. Otherwise the result of
     *         {@code a / b}.
     */
    public static long divSaturating(long a, long b) {

        if (isDivOk(a, b)) {
            return a / b;
        }

        // MIN / -1 clamps to MAX; a divisor of zero is the only other failing case and throws
        // instead.
        if (a < -Long.MAX_VALUE && b == -1) {
            return Long.MAX_VALUE;
        }

        // Division by zero throws an AssertionError instead of ArithmeticException.
        throw new AssertionError("Div by zero: " + a + " / " + b);

    }

    /**
     * Checks whether signed addition of {@code a + b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to add.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to add.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void checkAddOk(long a,
                                  String aName,
                                  long b,
                                  String bName) {

        // The check* methods throw IllegalArgumentException for bad arguments. The assert* methods
        // below run the same tests but throw AssertionError.
        if (!Longs.isAddOk(a, b)) {
            throw new IllegalArgumentException("AddOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed subtraction of {@code a - b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to subtract.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to subtract.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void checkSubOk(long a,
                                  String aName,
                                  long b,
                                  String bName) {

        if (!Longs.isSubOk(a, b)) {
            throw new IllegalArgumentException("SubOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed multiplication of {@code a * b} is possible (result
     * is within the signed range of values).
     * 
     * @param a
     *        The first value to multiply.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to multiply.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void checkMulOk(long a,
                                  String aName,
                                  long b,
                                  String bName) {

        if (!Longs.isMulOk(a, b)) {
            throw new IllegalArgumentException("MulOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed division of {@code a / b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to divide.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to divide.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void checkDivOk(long a,
                                  String aName,
                                  long b,
                                  String bName) {

        if (!Longs.isDivOk(a, b)) {
            throw new IllegalArgumentException("DivOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed addition of {@code a + b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to add.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to add.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void assertAddOk(long a,
                                   String aName,
                                   long b,
                                   String bName) {

        if (!Longs.isAddOk(a, b)) {
            throw new AssertionError("AddOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed subtraction of {@code a - b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to subtract.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to subtract.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void assertSubOk(long a,
                                   String aName,
                                   long b,
                                   String bName) {

        if (!Longs.isSubOk(a, b)) {
            throw new AssertionError("SubOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed multiplication of {@code a * b} is possible (result
     * is within the signed range of values).
     * 
     * @param a
     *        The first value to multiply.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to multiply.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void assertMulOk(long a,
                                   String aName,
                                   long b,
                                   String bName) {

        if (!Longs.isMulOk(a, b)) {
            throw new AssertionError("MulOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Checks whether signed division of {@code a / b} is possible (result is
     * within the signed range of values).
     * 
     * @param a
     *        The first value to divide.
     * @param aName
     *        The optional name string (used for the error message).
     * @param b
     *        The second value to divide.
     * @param bName
     *        The optional name string (used for the error message).
     */
    public static void assertDivOk(long a,
                                   String aName,
                                   long b,
                                   String bName) {

        if (!Longs.isDivOk(a, b)) {
            throw new AssertionError("DivOk( " + Objects.variableToString(Long.valueOf(a), aName) + ", " + Objects.variableToString(Long.valueOf(b), bName) + " ) failed.");
        }

    }

    /**
     * Returns a hexadecimal string representation of a {@code long}.
     * 
     * Please see {@link java.lang.Long#toHexString(long)} for more information.
     * 
     * @param value
     *        The value to convert to a hex string.
     * @param width
     *        The length of the hex string to produce; it is truncated or
     *        padded with zeros. If -1 is specified there is no limit to the
     *        number of generated digits.
     * 
     * @return The hexadecimal string representation of the given value.
     */
    public static String toHexString(long value, int width) {

        // Widths below -1 are rejected; -1 means no limit.
        Arguments.checkGreaterOrEqual(width, "width", -1, "-1");

        String hexStr = Long.toHexString(value);
        if (width == -1) {
            return hexStr;
        }

        if (width < hexStr.length()) {
            // A width shorter than the digits keeps the low-order digits. Example: 0x12345 with
            // width 4 gives "2345".
            return hexStr.substring(hexStr.length() - width);
        }
        else {

            int padCount = width - hexStr.length();

            StringBuilder sb = new StringBuilder(width);
            // Zeros are added on the left up to the width. Example: 0xAB with width 4 gives "00AB"
            // in lowercase hex, that is "00ab".
            while (sb.length() < padCount) {
                sb.append("0");
            }
            sb.append(hexStr);

            return sb.toString();
        }
    }

    /**
     * No instantiation.
     */
    private Longs() {
        // Empty on purpose.
    }

    /**
     * Holds a parsed long along with how much input it used. Chars and code points differ once
     * surrogate pairs appear.
     */
    public static final class ParseResult {

        private long value;

        private int charsRead = 0;

        private int codePointsRead = 0;

        public ParseResult(long value, int charsRead, int codePointsRead) {
            super();
            this.value = value;
            this.charsRead = charsRead;
            this.codePointsRead = codePointsRead;
        }

        public long longValue() {
            return value;
        }

        public int getCharsRead() {
            return charsRead;
        }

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

        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;
            if (!(obj instanceof ParseResult))
                return false;
            ParseResult other = (ParseResult) obj;
            if (charsRead != other.charsRead)
                return false;
            if (codePointsRead != other.codePointsRead)
                return false;
            if (value != other.value)
                return false;
            return true;
        }

        @Override
        public String toString() {

            Store.Builder storeBuilder = Store.Builder.newInstance();
            storeBuilder.setValueLong("value", value);
            storeBuilder.setValueInt("charsRead", charsRead);
            storeBuilder.setValueInt("codePointsRead", codePointsRead);
            return storeBuilder.toString();

        }

    }

}
