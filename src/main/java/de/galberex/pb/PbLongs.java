package de.galberex.pb;

public final class PbLongs {

	public static int hashCode(long value) {
		// Same mixing as Long.hashCode: the high 32 bits are folded into the low ones, so 1L << 32
		// hashes to 1.
		return (int) (value ^ (value >>> 32));
	}

	public static int compare(long x, long y) {
		return x < y ? -1 : x == y ? 0 : 1;
	}

	/**
	 * Converts a long to a int.
	 * <p>
	 * It returns the int value as no overflow ocurred or {@code Integer.MAX_VALUE} or {@code Integer.MIN_VALUE} if
	 * overflow occurs.
	 * <p>
	 * </p>
	 *
	 * @param value
	 *            a long value
	 * @return the int value as no overflow ocurred or {@code Integer.MAX_VALUE} or {@code Integer.MIN_VALUE} if
	 *         overflow occurs.
	 */
	public static int toIntSaturating(long value) {
		// Clamps instead of truncating. 3_000_000_000L gives Integer.MAX_VALUE, where a plain cast
		// would give a negative number.
		if (value > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		if (value < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		return (int) value;
	}

	/**
	 * Parses a long from a string. The accepted format is the same as used by
	 * {@link #parse(CharSequence, int)} with the base -1. Especially it means
	 * that the string is not trimmed.
	 * 
	 * @see #parse(CharSequence, int)
	 *
	 * @param src
	 *            the source char sequence
	 * @return the parsed long or {@link de.galberex.pb.PbOptional#empty()} if no valid long value could be found
	 *         at the beginning
	 */
	public static PbOptional<ParseResult> parse(CharSequence src) {
		return parse(src, -1);
	}

	/**
	 * Parses a long from a string. The accepted format is the same as used by
	 * {@code Long.parseLong(String src, int base)}. Especially it means that the string is not trimmed.
	 * 
	 * @see java.lang.Long#parseLong(String src, int base)
	 *
	 * @param src
	 *            the source char sequence
	 * @param base
	 *            the number base or -1
	 * @return the parsed long or {@link de.galberex.pb.PbOptional#empty()} if no valid long value could be found
	 *         at the beginning
	 */
	public static PbOptional<ParseResult> parse(CharSequence src, int base) {
		// The result carries both a char count and a code-point count. A caller indexing back into
		// the original CharSequence needs getCharsRead.
		final int[] codePoints = PbStrings.getCodePoints(src);

		return parse(codePoints, 0, codePoints.length, base);
	}

	/**
	 * Parses a long from a string. The accepted format is the same as used by
	 * {@code Long.parseLong(String src, int base)}. Especially it means that the string is not trimmed.
	 * 
	 * @see java.lang.Long#parseLong(String src, int base)
	 *
	 * @param src
	 *            the source code points
	 * @return the parsed long or {@link de.galberex.pb.PbOptional#empty()} if no valid long value could be found
	 *         at the beginning
	 */
	public static PbOptional<ParseResult> parse(int[] src, int offset, int length, int base) {
		final PbStrings.ScanResult<Long> result = PbStrings.scanLong(src, offset, length, base);
		// A null scan result means no number at the start of the input, and it is reported as
		// empty rather than as an exception.
		if (result == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(//
				new ParseResult(//
						result.getValue(), //
						result.getCharsRead(), //
						result.getCodePointsRead()//
				) //
		);
	}

	/**
	 * Immutable result of a parse. equals and hashCode cover the value and both counts.
	 */
	public static final class ParseResult {

		private long value;

		private int charsRead = 0;

		private int codePointsRead = 0;

		public ParseResult(long value, int charsRead, int codePointsRead) {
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
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValueLong("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}
	}

	/**
	 * Returns true if the double can be represented in a long (no rounding).
	 *
	 * @param value
	 *            a double value
	 * @return true if the double can be represented in an long (no rounding)
	 */
	public static boolean isOk(double value) {
		// NaN and the infinities fail the first test, because their remainder by 1 is NaN.
		return (value % 1) == 0//
				&& Long.MIN_VALUE <= value && value <= Long.MAX_VALUE;
	}

	/**
	 * Returns true if there is no overflow if the two values will be added.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the addition
	 * @param b
	 *            the second value for the addition
	 * @return true if the magnitude of the sum does not exceed the number scope for a long value
	 */
	public static boolean isAddOk(long a, long b) {
		// Each bound is computed on the side where it cannot overflow itself. For b >= 0, MAX - b
		// stays in range. Example: a = MAX - 1, b = 2 gives MAX - 2 >= a, which is false.
		if (b >= 0) {
			return Long.MAX_VALUE - b >= a;
		}

		// For b < 0, MIN - b lies between MIN + 1 and MAX, so it cannot wrap either.
		return Long.MIN_VALUE - b <= a;
	}

	/**
	 * Returns true if there is no overflow if the two values will be subtracted.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the subtraction
	 * @param b
	 *            the second value for the subtraction
	 * @return true if the magnitude of the difference does not exceed the number scope for a long value
	 */
	public static boolean isSubOk(long a, long b) {
		// a - b fits exactly when a >= MIN + b for b >= 0, or a <= MAX + b for b < 0. Example: a =
		// -5, b = MIN gives MAX + MIN = -1 >= -5, so -5 - MIN = MAX - 4 is accepted.
		if (b >= 0) {
			return Long.MIN_VALUE + b <= a;
		}

		return Long.MAX_VALUE + b >= a;
	}

	/**
	 * Returns true if there is no overflow if the two values will be multiplied.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the multiplication
	 * @param b
	 *            the second value for the multiplication
	 * @return true if the magnitude of the product does not exceed the number scope for a long value
	 */
	public static boolean isMulOk(long a, long b) {
		// Limits are divided instead of multiplied, so the test itself cannot overflow. A zero
		// factor always passes: for a > 0 and b = 0, MIN / a is negative and so <= 0.
		if (a > 0) {
			if (b > 0) {
				return Long.MAX_VALUE / b >= a;
			}

			return Long.MIN_VALUE / a <= b;
		}

		if (b > 0) {
			return Long.MIN_VALUE / b <= a;
		}

		if (b != 0) {
			// -MAX is used because -MIN would wrap. Example: a = MIN, b = -1 gives -(MAX) = MIN +
			// 1 <= MIN, which is false. a = -4, b = -3 gives about -3.07e18 <= -4, which is true.
			return -(-Long.MAX_VALUE / b) <= a;
		}

		return true;
	}

	/**
	 * Returns true if there is no overflow if the two values will be divided.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the division
	 * @param b
	 *            the second value for the division
	 * @return true if the divisor is not zero and the magnitude of the quotient does not exceed the number scope for
	 *         a long value
	 */
	public static boolean isDivOk(long a, long b) {
		// Only two cases fail: a zero divisor, and MIN / -1, whose true result MAX + 1 does not
		// fit (Java yields MIN).
		if (b > 0) {
			return true;
		} else if (b == 0) {
			return false;
		}

		// b is negative

		return (a >= 0) //
				|| (-Long.MAX_VALUE <= a//
						|| b != -1);
	}

	/**
	 * Adds the two values together and saturate at {@link Long#MAX_VALUE} or
	 * {@link Long#MIN_VALUE}.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the addition
	 * @param b
	 *            the second value for the addition
	 * @return if oversized, the maximum value for the type of the result
	 */
	public static long addSaturating(long a, long b) {
		// An addition can only overflow when both operands have the same nonzero sign, so the
		// final throw is never reached.
		if (isAddOk(a, b)) {
			return a + b;
		}

		if (a > 0 && b > 0) {
			return Long.MAX_VALUE;
		}

		if (a < 0 && b < 0) {
			return Long.MIN_VALUE;
		}

		throw new PbUnreachableCodeError();
	}

	/**
	 * Subtracts the second value from the first one and saturate at {@link Long#MAX_VALUE} or
	 * {@link Long#MIN_VALUE}.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the subtraction
	 * @param b
	 *            the second value for the subtraction
	 * @return if oversized, the maximum value for the type of the result
	 */
	public static long subSaturating(long a, long b) {
		// Overflow needs operands of opposite sign, for example 0 - MIN, which saturates to MAX.
		// -1 - MAX equals MIN exactly and passes the check.
		if (isSubOk(a, b)) {
			return a - b;
		}

		if (a < 0 && b >= 0) {
			return Long.MIN_VALUE;
		}

		if (a >= 0 && b < 0) {
			return Long.MAX_VALUE;
		}

		throw new PbUnreachableCodeError();
	}

	/**
	 * Multiplies the values together and saturate at {@link Long#MAX_VALUE} or
	 * {@link Long#MIN_VALUE}.
	 * <p>
	 * </p>
	 *
	 * @param a
	 *            the first value for the multiplication
	 * @param b
	 *            the second value for the multiplication
	 * @return if oversized, the maximum value for the type of the result
	 */
	public static long mulSaturating(long a, long b) {
		// Zero factors never fail the check, so the sign test below only sees nonzero values. MIN
		// * -1 returns MAX.
		if (isMulOk(a, b)) {
			return a * b;
		}

		if ((a >= 0 && b >= 0) || (a < 0 && b < 0)) {
			return Long.MAX_VALUE;
		}

		return Long.MIN_VALUE;
	}

	/**
	 * Divides the two values and saturate at {@link Long#MAX_VALUE}.
	 * <p>
	 * This method will fail if division by zero is intended.
	 * </p>
	 *
	 * @param a
	 *            the first value for the division
	 * @param b
	 *            the second value for the division
	 * @return if oversized, the maximum value for the type of the result
	 */
	public static long divSaturating(long a, long b) {
		// Only MIN / -1 saturates. A zero divisor ends in an AssertionError here, not the
		// ArithmeticException of plain division.
		if (isDivOk(a, b)) {
			return a / b;
		}

		// a < -MAX holds only for a == MIN.
		if (a < -Long.MAX_VALUE && b == -1) {
			return Long.MAX_VALUE;
		}

		throw new AssertionError("Div by zero: " + a + " / " + b);
	}

	// region Precondition

	/**
	 * Checks that the two values can be added without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.IllegalArgumentException
	 *             if the addition would overflow
	 */
	public static void checkAddOk(long a, String aName, long b, String bName) {
		// Precondition variants throw IllegalArgumentException. The assert* variants below throw
		// AssertionError unconditionally, whether or not -ea is set.
		if (!isAddOk(a, b)) {
			throw new IllegalArgumentException("AddOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Checks that the second value can be subtracted from the first one without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.IllegalArgumentException
	 *             if the subtraction would overflow
	 */
	public static void checkSubOk(long a, String aName, long b, String bName) {
		if (!isSubOk(a, b)) {
			throw new IllegalArgumentException("SubOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Checks that the two values can be multiplied without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.IllegalArgumentException
	 *             if the multiplication would overflow
	 */
	public static void checkMulOk(long a, String aName, long b, String bName) {
		if (!isMulOk(a, b)) {
			throw new IllegalArgumentException("MulOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Checks that the first value can be divided by the second one without overflow or division by zero.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.IllegalArgumentException
	 *             if the division would overflow or divide by zero
	 */
	public static void checkDivOk(long a, String aName, long b, String bName) {
		if (!isDivOk(a, b)) {
			throw new IllegalArgumentException("DivOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	// endregion

	// region Assertion

	/**
	 * Asserts that the two values can be added without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.AssertionError
	 *             if the addition would overflow
	 */
	public static void assertAddOk(long a, String aName, long b, String bName) {
		if (!isAddOk(a, b)) {
			throw new AssertionError("AddOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Asserts that the second value can be subtracted from the first one without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.AssertionError
	 *             if the subtraction would overflow
	 */
	public static void assertSubOk(long a, String aName, long b, String bName) {
		if (!isSubOk(a, b)) {
			throw new AssertionError("SubOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Asserts that the two values can be multiplied without overflow.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.AssertionError
	 *             if the multiplication would overflow
	 */
	public static void assertMulOk(long a, String aName, long b, String bName) {
		if (!isMulOk(a, b)) {
			throw new AssertionError("MulOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	/**
	 * Asserts that the first value can be divided by the second one without overflow or division by zero.
	 *
	 * @param a
	 *            the first value that should be checked
	 * @param aName
	 *            the name of the first value that should be checked
	 * @param b
	 *            the second value that should be checked
	 * @param bName
	 *            the name of the second value that should be checked
	 * @throws java.lang.AssertionError
	 *             if the division would overflow or divide by zero
	 */
	public static void assertDivOk(long a, String aName, long b, String bName) {
		if (!isDivOk(a, b)) {
			throw new AssertionError("DivOk( " //
					+ PbObjects.variableToString(a, aName) //
					+ ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	// endregion

	public static String toString(long value) {
		return Long.toString(value);
	}

	/**
	 * Returns a string representation of the long argument as an unsigned integer in base 16.
	 * <p>
	 * The argument is converted to unsigned long, then to a string consisting of hexadecimal digits in the range
	 * {@code 0} to {@code f}. The characters {@code 0} through {@code 9} and {@code a} through {@code f} are used as
	 * hexadecimal digits.
	 * <p>
	 * If {@code width} is -1 the digits are returned unchanged, otherwise they are left padded with zeros or cut to
	 * the last {@code width} digits.
	 * </p>
	 *
	 * @param value
	 *            a long value.
	 * @param width
	 *            the number of digits of the result or -1
	 * @return the string representation of the long argument as an unsigned integer in base 16.
	 */
	public static String toHexString(long value, int width) {
		// Width must be -1 or larger. Width 0 yields an empty string through the substring branch.
		PbArguments.checkGreaterOrEqual(width, "width", -1, "-1");

		// Negative values print as their 64-bit two's complement, so -1 gives sixteen 'f' digits.
		String hexStr = Long.toHexString(value);
		if (width == -1) {
			return hexStr;
		}

		if (width < hexStr.length()) {
			// Truncation keeps the low-order digits: 0x1234 with width 2 gives "34".
			return hexStr.substring(hexStr.length() - width);
		}

		// Left padding with zeros: 0xab with width 4 gives "00ab".
		int padCount = width - hexStr.length();
		StringBuilder sb = new StringBuilder(width);
		while (sb.length() < padCount) {
			sb.append("0");
		}
		sb.append(hexStr);
		return sb.toString();
	}

	/**
	 * Static helpers only, so no instances.
	 */
	private PbLongs() {
	}
}
