package de.galberex.pb;

/**
 * Class holding constants and logic for {@link byte}.
 */
@SuppressWarnings("WeakerAccess")
public final class PbBytes {
    /**
     * Hex chars.<br>
     * The characters which can appear in hex strings.<br>
     * Will be in lower case.
     */
    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * Compares {@code x} and {@code y}.<br>
     * Returns:
     * <ul>
     *     <li>{@code -1} if {@code x} is less than {@code y}
     *     <li>{@code 0} if {@code x} is equal to {@code y}
     *     <li>{@code 1} if {@code x} is greater than {@code y}
     * </ul>
     */
    public static int compare(byte x, byte y) {
        // Signed order: (byte) 0x80 is -128, so it sorts below 0x7F. The result is always exactly
        // -1, 0 or 1, never a difference.
        return ((x < y) ? -1 : ((x == y) ? 0 : 1));
    }

    /** Compares {@code x} and {@code y} unsigned. */
    public static int compareUnsigned(byte x, byte y) {
        // Both values are widened to 0..255 first, so (byte) 0x80 (128) compares greater than 0x7F
        // (127), unlike in compare(byte, byte).
        int xUnsigned = toIntUnsigned(x);
        int yUnsigned = toIntUnsigned(y);
        return ((xUnsigned < yUnsigned) ? -1 : ((xUnsigned == yUnsigned) ? 0 : 1));
    }

    /**
     * Compares {@code x} and {@code y} unsigned lexicographical.<br>
     * Neither {@code x} nor {@code y} may be {@code null}.<br>
     * Returns:
     * <ul>
     *     <li>{@code -1} if {@code x} is less than {@code y}
     *     <li>{@code 0} if {@code x} is equal to {@code y}
     *     <li>{@code 1} if {@code x} is greater than {@code y}
     * </ul>
     */
    public static int compareUnsigned(byte[] x, byte[] y) {
        // Null arguments are rejected up front rather than failing later in the loop.
        PbArguments.checkNotNull(x, "x");
        PbArguments.checkNotNull(y, "y");

        // Fast path (same array instance)
        if (x == y) {
            // The same instance is always equal to itself, so the byte-by-byte walk is skipped.
            return 0;
        }

        // Iterate through each byte of the common length
        int result = 0;
        // Only the shared prefix is compared byte by byte; bytes past the shorter length are never
        // read.
        int minLength = Math.min(x.length, y.length);
        for (int i = 0; i < minLength; i += 1) {
            result = compareUnsigned(x[i], y[i]);
            if (result != 0) { // x and y are not equal
                // The first differing byte decides, whatever the lengths. For example, {0x02} is
                // greater than {0x01, 0xFF}.
                return result;
            }
        }

        // First minLength bytes are equal
        // Shorter byte arrays before larger byte arrays
        result = Integer.compare(x.length, y.length);
        return result;
    }


    // Check

    public static boolean isOk(short value) {
        // True when the value fits a signed byte, -128..127 inclusive, so a (byte) cast keeps it
        // unchanged.
        return ((Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE));
    }

    public static boolean isOk(int value) {
        return ((Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE));
    }

    public static boolean isOk(long value) {
        return ((Byte.MIN_VALUE <= value) && (value <= Byte.MAX_VALUE));
    }

    public static boolean isUnsignedOk(short value) {
        // True when the value fits an unsigned byte, 0..255 inclusive. fromIntUnsigned maps such a
        // value to the same bit pattern.
        return ((0 <= value) && (value <= 255));
    }

    public static boolean isUnsignedOk(int value) {
        return ((0 <= value) && (value <= 255));
    }

    public static boolean isUnsignedOk(long value) {
        return ((0 <= value) && (value <= 255));
    }

    /**
     * Tests overflow without adding. The limit is moved to the other side so that the test itself
     * cannot leave the byte range.
     */
    public static boolean isAddOk(byte a, byte b) {
        boolean result;
        if (b >= 0) {
            // A non-negative b can only overflow upward. For example, with b = 100, a may be at
            // most 27.
            result = ((Byte.MAX_VALUE - b) >= a);
        } else {
            // A negative b can only underflow. For example, with b = -100, a must be at least -28.
            result = ((Byte.MIN_VALUE - b) <= a);
        }
        return result;
    }

    /**
     * Same idea as isAddOk, mirrored: subtracting a non-negative b can only underflow, and
     * subtracting a negative b can only overflow.
     */
    public static boolean isSubOk(byte a, byte b) {
        boolean result;
        if (b >= 0) {
            // For example, with b = 1, a must be at least -127, so -128 - 1 is rejected.
            result = ((Byte.MIN_VALUE + b) <= a);
        } else {
            // For example, with b = -1, a must be at most 126, so 127 - (-1) is rejected.
            result = ((Byte.MAX_VALUE + b) >= a);
        }
        return result;
    }

    /**
     * The product's sign picks the bound. Integer division truncates toward zero, so each quotient
     * is the largest factor that stays in range.
     */
    public static boolean isMulOk(byte a, byte b) {
        boolean result;
        if (a > 0) {
            if (b > 0) {
                // Both factors are positive, so the product must stay at or below 127. For
                // example, with b = 2, a may be at most 63.
                result = ((Byte.MAX_VALUE / b) >= a);
            } else { // a > 0, b <= 0
                // The product is negative or zero and must stay at or above -128. For example,
                // with a = 2, b may go down to -64, giving exactly -128.
                result = ((Byte.MIN_VALUE / a) <= b);
            }
        } else // a <= 0
        {
            if (b > 0) {
                // Mirror of the case above with the roles swapped. For example, with b = 2, a must
                // be at least -64.
                result = ((Byte.MIN_VALUE / b) <= a);
            } else { // a <= 0, b <= 0
                if (b != 0) {
                    // Both factors are negative, so the product is positive and must stay at or
                    // below 127. For example, with b = -2, -(-127 / -2) is -63: a = -63 gives 126,
                    // while a = -64 would give 128.
                    result = ((-(-Byte.MAX_VALUE / b)) <= a);
                } else { // a <= 0, b == 0
                    // Any product with zero is zero. The b != 0 test above also keeps the division
                    // away from zero.
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Division by zero is rejected, and so is the one overflowing quotient: -128 / -1 would be
     * 128.
     */
    public static boolean isDivOk(byte a, byte b) {
        boolean result;
        if (b > 0) {
            result = true;
        } else if (b == 0) {
            result = false;
        } else // b < 0
        {
            // This is false only when a = -128 and b = -1. Every other negative divisor stays in
            // range.
            result = ((a >= 0) || (-Byte.MAX_VALUE <= a) || (b != -1));
        }
        return result;
    }


    // Ok

    public static void checkOk(short value, String name) {
        if (!isOk(value)) {
            // The message carries the variable name and value from PbObjects.variableToString so
            // the failing argument can be identified.
            throw new IllegalArgumentException("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    public static void checkOk(int value, String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    public static void checkOk(long value, String name) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    /** Throws an {@link IllegalArgumentException} if bytes cannot be added by each other cause of over- or underflow. */
    public static void checkAddOk(byte a, String aName, byte b, String bName) {
        if (!isAddOk(a, b)) {
            throw new IllegalArgumentException("AddOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link IllegalArgumentException} if bytes cannot be subtracted by each other cause of over- or underflow. */
    public static void checkSubOk(byte a, String aName, byte b, String bName) {
        if (!isSubOk(a, b)) {
            throw new IllegalArgumentException("SubOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link IllegalArgumentException} if bytes cannot be multiplied by each other cause of over- or underflow. */
    public static void checkMulOk(byte a, String aName, byte b, String bName) {
        if (!isMulOk(a, b)) {
            throw new IllegalArgumentException("MulOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link IllegalArgumentException} if bytes cannot be divided by each other cause of over- or underflow. */
    public static void checkDivOk(byte a, String aName, byte b, String bName) {
        if (!isDivOk(a, b)) {
            throw new IllegalArgumentException("DivOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }


    // Assert

    public static void assertOk(short value, String name) {
        if (!isOk(value)) {
            // Same test as checkOk, but it throws AssertionError to signal a broken internal
            // expectation rather than a bad argument.
            throw new AssertionError("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    public static void assertOk(int value, String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    public static void assertOk(long value, String name) {
        if (!isOk(value)) {
            throw new AssertionError("IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
        }
    }

    /** Throws an {@link AssertionError} if bytes cannot be added by each other cause of over- or underflow. */
    public static void assertAddOk(byte a, String aName, byte b, String bName) {
        if (!isAddOk(a, b)) {
            throw new AssertionError("AddOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link AssertionError} if bytes cannot be subtracted by each other cause of over- or underflow. */
    public static void assertSubOk(byte a, String aName, byte b, String bName) {
        if (!isSubOk(a, b)) {
            throw new AssertionError("SubOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link AssertionError} if bytes cannot be multiplied by each other cause of over- or underflow. */
    public static void assertMulOk(byte a, String aName, byte b, String bName) {
        if (!isMulOk(a, b)) {
            throw new AssertionError("MulOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }

    /** Throws an {@link AssertionError} if bytes cannot be divided by each other cause of over- or underflow. */
    public static void assertDivOk(byte a, String aName, byte b, String bName) {
        if (!isDivOk(a, b)) {
            throw new AssertionError("DivOk( "
                    + PbObjects.variableToString(a, aName) + ", "
                    + PbObjects.variableToString(b, bName) + " ) failed."
            );
        }
    }


    /**
     * Converts the given byte to a hex string.
     * Will always contain two chars.
     * Will always be in lower case.
     */
    public static String toHex(byte b) {
        // The output is always exactly two chars, high nibble first. For example, (byte) 0x0A
        // gives "0a" and (byte) 0xFF gives "ff".
        StringBuilder builder = new StringBuilder(2);
        builder.append(upperBitsToHexChar(b))
                .append(lowerBitsToHexChar(b));
        return builder.toString();
    }

    /**
     * Converts the upper four bits of the given byte to a hex char.
     * Will always be in lower case.
     */
    public static char upperBitsToHexChar(byte b) {
        // The byte is sign-extended to int, but masking with 0xF0 drops the extended bits, so the
        // index is always 0..15. For example, (byte) 0xAB gives 0xA0 >> 4 = 10, which is 'a'.
        return HEX_CHARS.charAt((b & 0xF0) >> 4);
    }

    /**
     * Converts the lower four bits of the given byte to a hex char.
     * Will always be in lower case.
     */
    public static char lowerBitsToHexChar(byte b) {
        // The mask keeps the index within 0..15 for negative bytes as well. HEX_CHARS holds
        // lower-case letters only.
        return HEX_CHARS.charAt(b & 0x0F);
    }

    /** Sets the first {@code count} least significant bits in the given byte {@code value}. */
    public static byte setBits(byte value, int count) {
        // The count must be within 0..8. A count of 0 returns the value unchanged, and 8 always
        // yields (byte) 0xFF.
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
        PbArguments.checkLessOrEqual(count, "count", Byte.SIZE, "Byte.SIZE");
        // The work is done on the unsigned int so that the shifts stay inside the low 8 bits. The
        // cast back restores the signed byte.
        int newValue = toIntUnsigned(value);
        for (int i = 0; i < count; i += 1) {
            int bitValue = 1 << i;
            newValue |= bitValue;
        }
        return fromIntUnsigned(newValue);
    }

    /** Unsets the first {@code count} least significant bits in the given byte {@code value}. */
    public static byte unsetBits(byte value, int count) {
        // The count must be within 0..8. For example, unsetBits((byte) 0xFF, 4) gives (byte) 0xF0.
        PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
        PbArguments.checkLessOrEqual(count, "count", Byte.SIZE, "Byte.SIZE");
        int newValue = toIntUnsigned(value);
        for (int i = 0; i < count; i += 1) {
            int bitValue = 1 << i;
            newValue &= ~bitValue;
        }
        return fromIntUnsigned(newValue);
    }

    /** Converts an unsigned byte to an int. */
    public static int toIntUnsigned(byte b) {
        // The mask removes sign extension. For example, (byte) -1 becomes 255 instead of -1.
        return ((int) b) & 0xFF;
    }

    /** Converts an unsigned int to a byte. */
    public static byte fromIntUnsigned(int i) {
        // The narrowing cast keeps only the low 8 bits. For example, 255 becomes -1 and 256
        // becomes 0, with no range check.
        return (byte) i;
    }


    /** Privatizes the default constructor. */
    private PbBytes() {
    }
}
