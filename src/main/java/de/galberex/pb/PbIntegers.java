/*
 * Static helpers for 32-bit int arithmetic and formatting. The overflow tests (isAddOk and its
 * siblings) decide whether an operation fits in int without performing it. The saturating
 * operations use them to clamp to MIN_VALUE or MAX_VALUE, and the check* and assert* families use
 * them to throw IllegalArgumentException or AssertionError. Parsing turns text into code points,
 * delegates the scan to PbStrings.scanInt and wraps the outcome in a ParseResult. The remaining
 * methods compare values, signed or unsigned, and format them as padded decimal or hexadecimal
 * text.
 */
package de.galberex.pb;

public final class PbIntegers {


	/**
	 * Chains comparisons: a nonzero earlier result wins, otherwise x and y decide, so
	 * compare(compare(a.x, b.x), a.y, b.y) orders by x, then by y.
	 */
	public static int compare(final int lastResult, final int x, final int y) {
		if (lastResult != 0) {
			return lastResult;
		} else {
			return compare(x, y);
		}
	}

	public static int compare(final int x, final int y) {
		return x < y ? -1 : (x == y ? 0 : 1);
	}

	/**
	 * A negative int has its top bit set, so it ranks above every non-negative one;
	 * compareUnsigned(-1, 1) is 1 because -1 is 4294967295 unsigned. Within one sign group, signed
	 * order equals unsigned order.
	 */
	public static int compareUnsigned(final int x, final int y) {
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

	/**
	 * Addition overflows only when both operands are positive or both negative, so the throwing
	 * branch isn't reached: MAX_VALUE + 1 gives MAX_VALUE, and MIN_VALUE + -1 gives MIN_VALUE.
	 */
	public static int addSaturating(final int a, final int b) {
		if (isAddOk(a, b)) {
			return a + b;
		} else if (a > 0 && b > 0) {
			return Integer.MAX_VALUE;
		} else if (a < 0 && b < 0) {
			return Integer.MIN_VALUE;
		} else {
			throw new PbUnreachableCodeError();
		}
	}

	/**
	 * Subtraction overflows only when a and b fall on opposite sides of zero, with zero counted as
	 * non-negative: -2 - MAX_VALUE clamps to MIN_VALUE, and 0 - MIN_VALUE clamps to MAX_VALUE.
	 */
	public static int subSaturating(final int a, final int b) {
		if (isSubOk(a, b)) {
			return a - b;
		} else if (a < 0 && b >= 0) {
			return Integer.MIN_VALUE;
		} else if (a >= 0 && b < 0) {
			return Integer.MAX_VALUE;
		} else {
			throw new PbUnreachableCodeError();
		}
	}

	/**
	 * An overflowing product clamps to MAX_VALUE when the operands share a sign and to MIN_VALUE
	 * otherwise: 65536 * 65536 gives MAX_VALUE, and 65536 * -65536 gives MIN_VALUE.
	 */
	public static int mulSaturating(final int a, final int b) {
		if (isMulOk(a, b)) {
			return a * b;
		} else if ((a >= 0 && b >= 0) || (a < 0 && b < 0)) {
			return Integer.MAX_VALUE;
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Clamps MIN_VALUE / -1, whose true result 2147483648 doesn't fit in int, to MAX_VALUE.
	 */
	public static int divSaturating(final int a, final int b) {
		if (isDivOk(a, b)) {
			return a / b;
		} else if (a < -Integer.MAX_VALUE && b == -1) {
			return Integer.MAX_VALUE;
		} else {
			throw new PbUnreachableCodeError();
		}
	}

	public static PbOptional<ParseResult> parse(final CharSequence src) {
		return parse(src, -1);
	}



	/**
	 * Converts to code points first, so offset and length in the int[] overload count code points
	 * rather than chars.
	 */
	public static PbOptional<ParseResult> parse(final CharSequence src, final int base) {
		final int[] codePoints = PbStrings.getCodePoints(src);
		return parse(codePoints, 0, codePoints.length, base);
	}

	public static PbOptional<ParseResult> parse(final int[] src, final int offset, final int length, final int base) {
		final PbStrings.ScanResult<Integer> result = PbStrings.scanInt(src, offset, length, base);
		// scanInt signals no match with null, which becomes an empty PbOptional rather than an
		// exception.
		if (result == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(new ParseResult(result.getValue(), result.getCharsRead(), result.getCodePointsRead()));
		}
	}

	/**
	 * Holds the parsed value plus how far the scan got, counted both in chars and in code points;
	 * equality compares all three.
	 */
	public static final class ParseResult {

		private int value;
		private int charsRead = 0;
		private int codePointsRead = 0;

		public ParseResult(final int value, final int charsRead, final int codePointsRead) {
			this.value = value;
			this.charsRead = charsRead;
			this.codePointsRead = codePointsRead;
		}

		public int intValue() {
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
			result = prime * result + value;
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ParseResult)) {
				return false;
			}
			final ParseResult other = (ParseResult) obj;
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
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValueInt("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}


	}

	/**
	 * True when the long lies in int range, so a cast to int keeps it unchanged; 2147483648L
	 * fails.
	 */
	public static boolean isOk(final long value) {
		return Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE;
	}


	/**
	 * Requires a whole number in int range: 3.0 passes, 3.5 fails the remainder test, and NaN or
	 * infinities fail because their remainder by 1.0 is NaN.
	 */
	public static boolean isOk(final double value) {
		return value % 1.0 == 0.0 && -2_147_483_648.0 <= value && value <= 2_147_483_647.0;
	}

	/**
	 * MAX_VALUE - b can't overflow for b >= 0, and a + b fits when a is at most that value; a =
	 * MAX_VALUE - 1, b = 2 fails. For negative b, MIN_VALUE - b is the lowest a that still fits.
	 */
	public static boolean isAddOk(final int a, final int b) {
		if (b >= 0) {
			return Integer.MAX_VALUE - b >= a;
		} else {
			return Integer.MIN_VALUE - b <= a;
		}
	}

	/**
	 * Mirrors isAddOk: isSubOk(0, MIN_VALUE) is false because MAX_VALUE + MIN_VALUE is -1, which
	 * is below a.
	 */
	public static boolean isSubOk(final int a, final int b) {
		if (b >= 0) {
			return Integer.MIN_VALUE + b <= a;
		} else {
			return Integer.MAX_VALUE + b >= a;
		}
	}

	/**
	 * Divides a bound by one operand instead of multiplying, so the test can't itself overflow; a
	 * zero operand always passes.
	 */
	public static boolean isMulOk(final int a, final int b) {
		if (a > 0) {
			if (b > 0) {
				return Integer.MAX_VALUE / b >= a;
			} else {
				return Integer.MIN_VALUE / a <= b;
			}
		} else {
			if (b > 0) {
				return Integer.MIN_VALUE / b <= a;
			} else {
				if (b != 0) {
					// Both operands are non-positive here, so the product is non-negative and must
					// stay within MAX_VALUE; b = -46341 gives a bound of -46340, so a = -46341
					// fails since 46341 squared exceeds MAX_VALUE.
					return -(-Integer.MAX_VALUE / b) <= a;
				} else {
					return true;
				}
			}
		}
	}

	public static boolean isDivOk(final int a, final int b) {
		if (b > 0) {
			return true;
		} else if (b == 0) {
			return false;
		} else {
			if (a >= 0) {
				return true;
			} else {
				// -MAX_VALUE <= a fails only for a == MIN_VALUE, so the one negative case rejected
				// here is MIN_VALUE / -1.
				return -Integer.MAX_VALUE <= a || b != -1;
			}
		}
	}



	public static void checkOk(final long value, final String name) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}

	public static void checkAddOk(final int a, final String aName, final int b, final String bName) {
		if (!isAddOk(a, b)) {
			throw new IllegalArgumentException("AddOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void checkSubOk(final int a, final String aName, final int b, final String bName) {
		if (!isSubOk(a, b)) {
			throw new IllegalArgumentException("SubOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void checkMulOk(final int a, final String aName, final int b, final String bName) {
		if (!isMulOk(a, b)) {
			throw new IllegalArgumentException("MulOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void checkDivOk(final int a, final String aName, final int b, final String bName) {
		if (!isDivOk(a, b)) {
			throw new IllegalArgumentException("DivOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}





	/**
	 * Runs the same tests as the check* methods, but throws AssertionError whether or not Java
	 * assertions are enabled.
	 */
	public static void assertOk(final long value, final String name) {
		if (!isOk(value)) {
			throw new AssertionError("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}

	public static void assertAddOk(final int a, final String aName, final int b, final String bName) {
		if (!isAddOk(a, b)) {
			throw new AssertionError("AddOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void assertSubOk(final int a, final String aName, final int b, final String bName) {
		if (!isSubOk(a, b)) {
			throw new AssertionError("SubOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void assertMulOk(final int a, final String aName, final int b, final String bName) {
		if (!isMulOk(a, b)) {
			throw new AssertionError("MulOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}

	public static void assertDivOk(final int a, final String aName, final int b, final String bName) {
		if (!isDivOk(a, b)) {
			throw new AssertionError("DivOk( " + PbObjects.variableToString(a, aName) + ", " + PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}



	/**
	 * Counts decimal digits by repeated division by 10: 999 gives 3, 1000 gives 4, and 0 gives 0,
	 * not 1.
	 */
	public static int getDigitCount(final int maxValue) {
		PbArguments.checkGreaterOrEqual(maxValue, "maxValue", 0, "0");
		if (maxValue == 0) {
			return 0;
		} else {
			int digitCount = 1;
			for (int value = maxValue / 10; value > 0; value = value / 10) {
				++digitCount;
			}
			return digitCount;
		}
	}

	public static String toString(final int value) {
		return Integer.toString(value);
	}

	/**
	 * Pads to digitCount characters, counting the minus sign, with the padding placed after the
	 * sign: (-5, 4, '0') gives "-005". Longer values are returned unchanged; widening to long
	 * lets Math.abs handle MIN_VALUE, which prints "-2147483648".
	 */
	public static String toString(final int value, final int digitCount, final char leadingPadChar) {
		final String valueStr = Long.toString(Math.abs((long) value));
		final int valueDigitCount = value < 0 ? valueStr.length() + 1 : valueStr.length();
		if (valueDigitCount < digitCount) {
			final StringBuilder builder = new StringBuilder();
			if (value < 0) {
				builder.append('-');
			}
			for (int count = digitCount - valueDigitCount; count > 0; --count) {
				builder.append(leadingPadChar);
			}
			builder.append(valueStr);
			return builder.toString();
		} else {
			if (value < 0) {
				return "-" + valueStr;
			} else {
				return valueStr;
			}
		}
	}

	/**
	 * A width of -1 returns Integer.toHexString as is, with negatives in two's complement, so -1
	 * gives "ffffffff". A smaller width keeps only the rightmost digits, so (0x1234, 2) gives "34"
	 * and a width of 0 gives an empty string. A larger width pads with zeros on the left, so
	 * (0xab, 4) gives "00ab".
	 */
	public static String toHexString(final int value, final int width) {
		PbArguments.checkGreaterOrEqual(width, "width", -1, "-1");
		final String hexStr = Integer.toHexString(value);
		if (width == -1) {
			return hexStr;
		} else if (width < hexStr.length()) {
			return hexStr.substring(hexStr.length() - width);
		} else {
			final int padCount = width - hexStr.length();
			final StringBuilder sb = new StringBuilder(width);
			while (sb.length() < padCount) {
				sb.append("0");
			}
			sb.append(hexStr);
			return sb.toString();
		}
	}


	private PbIntegers() {
	}

}
