package de.galberex.base;

/**
 * The class <code>Bytes</code> provides utility methods that operate on <b>bytes</b> or are other helperfunctions that
 * are for <b>bytes</b> only.
 *
 */
public final class Bytes {

    /**
     * Digits in lowercase, indexed by nibble value 0..15, so toHex always yields lowercase output.
     */
    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * Signed comparison that returns exactly -1, 0 or 1 rather than an arbitrary difference.
     */
    public static int compare(byte x, byte y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Lexicographic comparison with each byte read as 0..255. Equal prefixes are decided by
     * length, so the shorter array sorts first; {0x01} < {0x01, 0x00}.
     */
    public static int compareUnsigned(byte[] x, byte[] y) {
        Arguments.checkNotNull(x, "x");
        Arguments.checkNotNull(y, "y");

        // The same array object, or a shared empty array, is equal to itself without scanning.
        if (x == y) {
            return 0;
        }

        int minLength = Math.min(x.length, y.length);
        int result = 0;
        for (int i = 0; i < minLength; i++) {
            result = compareUnsigned(x[i], y[i]);
            if (result != 0) {
                return result;
            }
        }
        // All shared bytes are equal, so length decides; two empty arrays compare as 0.
        result = Integer.compare(x.length, y.length);
        return result;
    }

    /**
     * Masking with 0xff removes sign extension, so (byte)0x80 counts as 128 and sorts above 0x7f
     * (127); a signed comparison would put it below.
     */
    public static int compareUnsigned(byte x, byte y) {
        int xUnsigned = (x & 0xff);
        int yUnsigned = (y & 0xff);
        return (xUnsigned < yUnsigned) ? -1 : ((xUnsigned == yUnsigned) ? 0 : 1);
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     */
    public static boolean isOk(short value) {
        return (Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE);
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     */
    public static boolean isOk(int value) {
        return (Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE);
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     */
    public static boolean isOk(long value) {
        return (Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE);
    }

    /**
     * Checks if a value would fit in a <b>byte</b> when treated as <b>unsigned byte</b>.<br/>
     */
    public static boolean isUnsignedOk(short value) {
        return (0 <= value) && (value <= 0xff);
    }

    /**
     * Checks if a value would fit in a <b>byte</b> when treated as <b>unsigned byte</b>.<br/>
     */
    public static boolean isUnsignedOk(int value) {
        return (0 <= value) && (value <= 0xff);
    }

    /**
     * Checks if a value would fit in a <b>byte</b> when treated as <b>unsigned byte</b>.<br/>
     */
    public static boolean isUnsignedOk(long value) {
        return  (0 <= value) && (value <= 0xff);
    }

    /**
     * Checks if <code>a + b</code> would fit in a <b>byte</b>.
     */
    public static boolean isAddOk(byte a, byte b) {
        // Each bound is moved over to the side that cannot overflow. For b >= 0, 127 - b stays in
        // int range and is compared with a. For a = 100 and b = 30, 97 >= 100 is false, so the sum
        // does not fit.
        if (b >= 0) {
            return (Byte.MAX_VALUE - b >= a);
        } else {
            return (Byte.MIN_VALUE - b <= a);
        }
    }

    /**
     * Checks if <code>a - b</code> would fit in a <b>byte</b>.
     */
    public static boolean isSubOk(byte a, byte b) {
        // For b >= 0 the result can only drop below -128, so a must be at least -128 + b. For b <
        // 0 it can only rise above 127, so a must be at most 127 + b.
        if (b >= 0) {
            return (Byte.MIN_VALUE + b <= a);
        } else {
            return (Byte.MAX_VALUE + b >= a);
        }
    }

    /**
     * Checks if <code>a * b</code> would fit in a <b>byte</b>.
     */
    public static boolean isMulOk(byte a, byte b) {
        // Signs are handled case by case so that each bound is a division whose result fits.
        // Integer division truncates toward zero, which gives the largest factor that still fits:
        // 127 / 10 = 12, so a = 12 passes and a = 13 fails.
        if (a > 0) {
            if (b > 0) {
                return Byte.MAX_VALUE / b >= a;
            } else {
                // a > 0 and b <= 0: the product is at least -128 when b >= -128 / a. b = 0 always
                // passes.
                return Byte.MIN_VALUE / a <= b;
            }
        } else {
            if (b > 0) {
                return Byte.MIN_VALUE / b <= a;
            } else {
                // Both factors are <= 0, so the product is >= 0 and must not exceed 127. For a =
                // -1 and b = -1 the bound is -127 <= -1, so the call passes with product 1. b = 0
                // gives a product of 0.
                if (b != 0) {
                    return -(-Byte.MAX_VALUE / b) <= a;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Checks if <code>a / b</code> would fit in a <b>byte</b>.
     */
    public static boolean isDivOk(byte a, byte b) {
        // Any division by a positive divisor shrinks or keeps the magnitude, so it always fits.
        // Division by zero is reported as not fitting instead of throwing.
        if (b > 0) {
            return true;
        } else if (b == 0) {
            return false;
        } else {
            if (a >= 0) {
                return true;
            } else {
                // Only -128 / -1 = 128 overflows. Every other negative pair, or any divisor other
                // than -1, fits.
                return (-Byte.MAX_VALUE <= a) || (b != -1);
            }
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     * @throws IllegalArgumentException if value would not fit in a <b>byte</b>.
     */
    public static void checkOk(short value,
            String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     * @throws IllegalArgumentException if value would not fit in a <b>byte</b>.
     */
    public static void checkOk(int value,
            String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.
     * @throws IllegalArgumentException if value would not fit in a <b>byte</b>.
     */
    public static void checkOk(long value,
            String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if <code>a + b</code> would fit in a <b>byte</b>.
     * @throws IllegalArgumentException if <code>a + b</code> would not fit in a <b>byte</b>.
     */
    public static void checkAddOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isAddOk(a, b)) {
            throw new IllegalArgumentException("AddOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a - b</code> would fit in a <b>byte</b>.
     * @throws IllegalArgumentException if <code>a - b</code> would not fit in a <b>byte</b>.
     */
    public static void checkSubOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isSubOk(a, b)) {
            throw new IllegalArgumentException("SubOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a * b</code> would fit in a <b>byte</b>.
     * @throws IllegalArgumentException if <code>a * b</code> would not fit in a <b>byte</b>.
     */
    public static void checkMulOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isMulOk(a, b)) {
            throw new IllegalArgumentException("MulOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a / b</code> would fit in a <b>byte</b>.
     * @throws IllegalArgumentException if <code>a / b</code> would not fit in a <b>byte</b>.
     */
    public static void checkDivOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isDivOk(a, b)) {
            throw new IllegalArgumentException("DivOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     * @throws AssertionError if value would not fit in a <b>byte</b>.
     */
    public static void assertOk(short value,
            String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.<br/>
     * @throws AssertionError if value would not fit in a <b>byte</b>.
     */
    public static void assertOk(int value,
            String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if a value would fit in a <b>byte</b>.
     * @throws AssertionError if value would not fit in a <b>byte</b>.
     */
    public static void assertOk(long value,
            String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + Objects.variableToString(value, name) + ") failed.");
        }
    }

    /**
     * Checks if <code>a + b</code> would fit in a <b>byte</b>.
     * @throws AssertionError if <code>a + b</code> would not fit in a <b>byte</b>.
     */
    public static void assertAddOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isAddOk(a, b)) {
            throw new AssertionError("AddOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a - b</code> would fit in a <b>byte</b>.
     * @throws AssertionError if <code>a - b</code> would not fit in a <b>byte</b>.
     */
    public static void assertSubOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isSubOk(a, b)) {
            throw new AssertionError("SubOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a * b</code> would fit in a <b>byte</b>.
     * @throws AssertionError if <code>a * b</code> would not fit in a <b>byte</b>.
     */
    public static void assertMulOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isMulOk(a, b)) {
            throw new AssertionError("MulOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Checks if <code>a / b</code> would fit in a <b>byte</b>.
     * @throws AssertionError if <code>a / b</code> would not fit in a <b>byte</b>.
     */
    public static void assertDivOk(byte a,
            String aName,
            byte b,
            String bName) {
        if (!isDivOk(a, b)) {
            throw new AssertionError("DivOk( "
                    + Objects.variableToString(a, aName) + ", "
                    + Objects.variableToString(b, bName) + " ) failed.");
        }
    }

    /**
     * Always two lowercase characters: (byte)-1 gives "ff" and (byte)10 gives "0a".
     */
    public static String toHex(byte b) {
        StringBuilder builder = new StringBuilder(2);
        builder.append(upperBitsToHexChar(b))
               .append(lowerBitsToHexChar(b));
        return builder.toString();
    }

    public static char upperBitsToHexChar(byte b) {
        // upper four bits, shifted down to the range [0, 15]
        int sixteensPlace = (b & 0xF0) >> 4;
        return HEX_CHARS.charAt(sixteensPlace);
    }

    public static char lowerBitsToHexChar(byte b) {
        // lower four bits, range [0, 15]
        int onesPlace = b & 0x0F;
        return HEX_CHARS.charAt(onesPlace);
    }

    /**
     * Returns a byte, where the count of low bits are set to 1.
     * <br/>
     * <br/>
     *
     * Example:
     * <table border="1">
     * <tr><td><pre>x            = 0x00
     * count        = 3
     * returnValue  = 0x07</pre></td></tr>
     * <tr><td><pre>x            = 0x80
     * count        = 2
     * returnValue  = 0x83</pre></td></tr>
     * <tr><td><pre>x            = 0x0F
     * count        = 0
     * returnValue  = 0x0F</pre></td></tr>
     * <tr><td><pre>x            = 0x17
     * count        = 4
     * returnValue  = 0x1F</pre></td></tr>
     * </table>
     *
     * @param count range {@code [0, Byte.SIZE]}.
     * @throws IllegalArgumentException if {@code count} is less than {@code 0} or greater than {@code Byte.SIZE}.
     */
    public static byte setBits(byte value, int count) {
        // count = Byte.SIZE (8) is allowed and sets every bit, so the result is (byte)0xFF = -1.
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");
        Arguments.checkLessOrEqual(count, "count", Byte.SIZE, "Byte.SIZE");
        // Masking to 0..255 keeps negative inputs from carrying sign bits into the int. The final
        // cast keeps only the low 8 bits anyway.
        int newValue = value & 0xFF;
        for (int i = 0; i < count; i++) {
            newValue |= (1 << i);
        }
        return (byte)newValue;
    }

    /**
     * Returns a byte, where the count of low bits are set to 0.
     * <br/>
     * <br/>
     *
     * @param count range {@code [0, Byte.SIZE]}.
     * @throws IllegalArgumentException if {@code count} is less than {@code 0} or greater than {@code Byte.SIZE}.
     */
    public static byte unsetBits(byte value, int count) {
        // count = Byte.SIZE clears every bit, so the result is 0.
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");
        Arguments.checkLessOrEqual(count, "count", Byte.SIZE, "Byte.SIZE");
        int newValue = value & 0xFF;
        for (int i = 0; i < count; i++) {
            newValue &= ~(1 << i);
        }
        return (byte)newValue;
    }

    /**
     * Converts a byte to an unsigned int.
     * <br/>
     * Equivalent to:
     * <pre>
     *     (int)(b &amp; 0xff)
     * </pre>
     *
     * <br/>
     * <h2>Example</h2>
     * <pre>
     *     byte value1 = -1; // 0xff
     *     int actualResult = Bytes.toIntUnsigned(value1);
     *     int expectedResult = 255;
     *     assert Assertions.equals(actualResult, expectedResult);
     *
     *     byte value2 = 65; // 'A'.
     *     actualResult = Bytes.toIntUnsigned(value2);
     *     expectedResult = (int)'A';
     *     assert Assertions.equals(actualResult, expectedResult);
     * </pre>
     *
     * @see #fromIntUnsigned(int) the inverse conversion
     */
    public static int toIntUnsigned(byte b) {
        // -1 gives 255 and 65 gives 65. The result is always in 0..255.
        return b & 0x0ff;
    }

    /**
     * The inverse of {@link #toIntUnsigned(byte) toIntUnsigned(byte)}.
     *
     * <br/>
     * Equivalent to:
     * <pre>
     *     (byte)(i)
     * </pre>
     *
     * @param i range {@code [0, 255]}.
     */
    public static byte fromIntUnsigned(int i) {
        // The cast keeps the low 8 bits without any check, so 255 gives -1 and values outside [0,
        // 255] wrap silently; 256 gives 0.
        return (byte)i;
    }

    private Bytes() {
    }

}
