/*
 * Static int helpers covering signed and unsigned comparison, overflow tests for +, -, * and /,
 * saturating arithmetic, parsing through Strings.scanInt, digit counting, and padded decimal and
 * hex formatting. Each saturating method asks the matching isXxxOk test first and computes the
 * plain result only when it cannot overflow. Otherwise it returns the bound that the true result
 * passed. check methods throw IllegalArgumentException and assert methods throw AssertionError,
 * both naming the operands through Objects.variableToString.
 */
package de.galberex.base;

public final class Integers {

    public static int compare(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compareUnsigned(int x, int y) {
        // A negative int stands for an unsigned value of 2^31 or more, so it is larger than any
        // non-negative one. Two values of the same sign keep their signed order. Example: -1
        // (unsigned 4294967295) compared with 1 gives 1.
        if (x < 0) {
            if (y < 0) {
                return compare(x, y);
            } else {
                return 1;
            }
        } else if (y < 0) {
            return -1;
        } else {
            return compare(x, y);
        }
    }

    public static int addSaturating(int a, int b) {
        if (isAddOk(a, b)) {
            return a + b;
        } else if (a > 0 && b > 0) {
            // Overflow needs both operands to have the same sign, so the result saturates toward
            // that sign. If the signs differ or one operand is 0, isAddOk is already true.
            return Integer.MAX_VALUE;
        } else if (a < 0 && b < 0) {
            return Integer.MIN_VALUE;
        } else {
            throw new UnreachableCodeError();
        }
    }

    public static int subSaturating(int a, int b) {
        if (isSubOk(a, b)) {
            return a - b;
        } else if (a < 0 && b >= 0) {
            return Integer.MIN_VALUE;
        } else if (a >= 0 && b < 0) {
            return Integer.MAX_VALUE;
        } else {
            throw new UnreachableCodeError();
        }
    }

    public static int mulSaturating(int a, int b) {
        if (isMulOk(a, b)) {
            return a * b;
        } else if (a >= 0 && b >= 0 || a < 0 && b < 0) {
            return Integer.MAX_VALUE;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public static int divSaturating(int a, int b) {
        if (isDivOk(a, b)) {
            return a / b;
        } else if (a < -Integer.MAX_VALUE && b == -1) {
            return Integer.MAX_VALUE;
        } else {
            throw new UnreachableCodeError();
        }
    }

    public static Optional<ParseResult> parse(CharSequence src) {
        // Passes -1 as the base, so Strings.scanInt decides how that value is handled.
        return parse(src, -1);
    }

    public static Optional<ParseResult> parse(CharSequence src, int base) {
        // Converts to code points so the array overload can scan the whole text.
        int[] codePoints = Strings.getCodePoints(src);
        return Integers.parse(codePoints, 0, codePoints.length, base);
    }

    public static Optional<ParseResult> parse(int[] src, int offset, int length, int base) {
        Strings.ScanResult<Integer> result = Strings.scanInt(src, offset, length, base);
        // A null scan result means no number was read and maps to empty. Otherwise ParseResult
        // keeps the value and both read counts as scanInt reported them.
        if (result == null) {
            return Optional.empty();
        } else {
            return Optional.of(
                new ParseResult(result.getValue(), result.getCharsRead(), result.getCodePointsRead()));
        }
    }

    public static boolean isOk(long value) {
        return Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE;
    }

    public static boolean isOk(double value) {
        // value % 1 == 0 rejects fractions, and NaN or infinity give NaN there and fail. Example:
        // 3.0 passes, while 3.5 and 2147483648.0 fail.
        return value % 1 == 0 && Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE;
    }

    public static boolean isAddOk(int a, int b) {
        // Each bound is computed where it cannot overflow itself: MAX_VALUE - b for b >= 0 and
        // MIN_VALUE - b for b < 0. Example: a = MAX_VALUE, b = 1 tests MAX_VALUE - 1 >= MAX_VALUE,
        // which is false.
        if (b >= 0) {
            return Integer.MAX_VALUE - b >= a;
        } else {
            return Integer.MIN_VALUE - b <= a;
        }
    }

    public static boolean isSubOk(int a, int b) {
        // Uses the isAddOk approach with the signs turned around. Example: a = MIN_VALUE, b = 1
        // tests MIN_VALUE + 1 <= MIN_VALUE, which is false.
        if (b >= 0) {
            return Integer.MIN_VALUE + b <= a;
        } else {
            return Integer.MAX_VALUE + b >= a;
        }
    }

    public static boolean isMulOk(int a, int b) {
        // Dividing the bound by one nonzero factor gives the limit for the other factor without
        // overflowing. b == 0 always passes, either through MIN_VALUE / a <= 0 or through the
        // explicit true below.
        if (a > 0) {
            if (b > 0) {
                return Integer.MAX_VALUE / b >= a;
            } else {
                return Integer.MIN_VALUE / a <= b;
            }
        } else {
            // Example for two negatives: a = b = -46341 has the product 2147488281. -(-MAX_VALUE /
            // -46341) is -46340, and -46340 <= -46341 is false, so the pair is rejected.
            if (b > 0) {
                return Integer.MIN_VALUE / b <= a;
            } else if (b != 0) {
                // Both factors are non-positive, so the product must not exceed Integer.MAX_VALUE.
                return -(-Integer.MAX_VALUE / b) <= a;
            } else {
                return true;
            }
        }
    }

    public static boolean isDivOk(int a, int b) {
        // Only a zero divisor or Integer.MIN_VALUE / -1 fail. The last test is false exactly when
        // a is Integer.MIN_VALUE and b is -1.
        if (b > 0) {
            return true;
        } else if (b == 0) {
            return false;
        } else if (a >= 0) {
            return true;
        } else {
            return -Integer.MAX_VALUE <= a || b != -1;
        }
    }

    public static void checkOk(long value, String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    public static void checkAddOk(int a, String aName, int b, String bName) {
        if (!isAddOk(a, b)) {
            throw new IllegalArgumentException("AddOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void checkSubOk(int a, String aName, int b, String bName) {
        if (!isSubOk(a, b)) {
            throw new IllegalArgumentException("SubOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void checkMulOk(int a, String aName, int b, String bName) {
        if (!isMulOk(a, b)) {
            throw new IllegalArgumentException("MulOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void checkDivOk(int a, String aName, int b, String bName) {
        if (!isDivOk(a, b)) {
            throw new IllegalArgumentException("DivOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void assertOk(long value, String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    public static void assertAddOk(int a, String aName, int b, String bName) {
        if (!isAddOk(a, b)) {
            throw new AssertionError("AddOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void assertSubOk(int a, String aName, int b, String bName) {
        if (!isSubOk(a, b)) {
            throw new AssertionError("SubOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void assertMulOk(int a, String aName, int b, String bName) {
        if (!isMulOk(a, b)) {
            throw new AssertionError("MulOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static void assertDivOk(int a, String aName, int b, String bName) {
        if (!isDivOk(a, b)) {
            throw new AssertionError("DivOk( " +
                Objects.variableToString(a, aName) + ", " +
                Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    public static int getDigitCount(int maxValue) {
        Arguments.checkGreaterOrEqual(maxValue, "maxValue", 0, "0");

        // Zero counts as 0 digits, not 1. Otherwise the count is how many divisions by 10 it takes
        // to reach 0, so 999 gives 3 and 1000 gives 4.
        if (maxValue == 0) {
            return 0;
        }

        int digitCount = 1;
        maxValue /= 10;
        while (maxValue > 0) {
            digitCount += 1;
            maxValue /= 10;
        }
        return digitCount;
    }

    public static String toString(int value, int digitCount, char leadingPadChar) {
        String valueStr = Integer.toString(Math.abs(value));
        // The minus sign counts toward digitCount, and the padding goes between the sign and the
        // digits. Example: -5 with digitCount 3 and '0' gives "-05".
        final int valueDigitCount =
                value < 0
                ? valueStr.length() + 1
                : valueStr.length();
        if (valueDigitCount < digitCount) {
            StringBuilder builder = new StringBuilder();
            if (value < 0) {
                builder.append('-');
            }
            for (int count = digitCount - valueDigitCount; count > 0; count -= 1) {
                builder.append(leadingPadChar);
            }
            builder.append(valueStr);
            return builder.toString();
        } else {
            // A value already as wide as digitCount is returned unpadded and is never cut.
            return value < 0 ? "-" + valueStr : valueStr;
        }
    }

    public static String toHexString(int value, int width) {
        Arguments.checkGreaterOrEqual(width, "width", -1, "-1");

        String hexStr = Integer.toHexString(value);
        // Width -1 returns the hex text unchanged. A smaller width keeps only the low-order
        // digits, and a larger one pads with '0'. Example for 0x1234: width 2 gives "34" and width
        // 6 gives "001234". A negative value starts from its 8-digit two's complement form, such
        // as "ffffffff" for -1.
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

    private Integers() {
        // nothing to do
    }

    /**
     * Holds the parsed value and how many chars and code points the scan used; it has no setters.
     */
    public static final class ParseResult {
        private int value;
        private int charsRead = 0;
        private int codePointsRead = 0;

        public ParseResult(int value, int charsRead, int codePointsRead) {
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
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof ParseResult)) {
                return false;
            }

            ParseResult other = (ParseResult) obj;
            if (charsRead != other.charsRead) {
                return false;
            } else if (codePointsRead != other.codePointsRead) {
                return false;
            } else if (value != other.value) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Renders the three fields through Store.Builder's text form.
            Store.Builder storeBuilder = Store.Builder.newInstance();
            storeBuilder.setValueInt("value", value);
            storeBuilder.setValueInt("charsRead", charsRead);
            storeBuilder.setValueInt("codePointsRead", codePointsRead);
            return storeBuilder.toString();
        }
    }
}
