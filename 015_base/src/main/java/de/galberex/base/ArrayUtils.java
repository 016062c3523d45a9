package de.galberex.base;

/**
 * Array utility for functions not contained in {@link java.util.Arrays}.
 *
 * @ingroup base
 */
public final class ArrayUtils {
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Function to validate arguments (array) passed to a function, which operates only a slice of the array.
     *
     * @param offset     Offset from where to start counting.
     * @param offsetName Name of the offset argument.
     * @param count      Number of elements to be counted.
     * @param countName  Name of the count argument.
     * @param size       Size of the array to be validated.
     * @param sizeName   Name of the size argument.
     */
    public static void checkOffsetAndCount(int offset,
                                           String offsetName,
                                           int count,
                                           String countName,
                                           int size,
                                           String sizeName) {
        // Both offset and count must be non-negative. A count of zero is allowed, so an empty
        // slice at offset == size passes.
        Arguments.checkGreaterOrEqual(offset, offsetName, 0, "0");
        Arguments.checkGreaterOrEqual(count, countName, 0, "0");

        // Checks whether we have an integer overflow or not.
        Integers.checkAddOk(offset, offsetName, count, countName);

        // The overflow check above must come first. For example, 2147483647 + 1 would wrap to a
        // negative sum and wrongly pass this bound test.
        Arguments.checkLessOrEqual(offset + count,
                "(" + offsetName + " + " + countName + ")", size, sizeName);
    }

    /**
     * Converts an array of bytes to a hex string.
     *
     * @param bytes     Array of bytes.
     * @param separator The separator of each byte in the resulting string.
     * @return A readable representation of bytes array as hex string.
     */
    public static String toHexString(byte[] bytes, String separator) {
        Arguments.checkNotNull(bytes, "bytes");
        return toHexString(bytes, bytes.length, separator);
    }


    /**
     * Converts an array of bytes to a hex string.
     *
     * @param bytes     Array of bytes.
     * @param length    Length of the bytes to be converted.
     * @param separator The separator of each byte in the resulting string.
     * @return A readable representation of bytes array as hex string.
     */
    public static String toHexString(byte[] bytes, int length, String separator) {
        Arguments.checkNotNull(bytes, "bytes");
        Arguments.checkGreaterOrEqual(length, "length", 0, "0");
        Arguments.checkLessOrEqual(length, "length", bytes.length, "bytes.length");
        Arguments.checkNotNull(separator, "separator");

        int separatorCharCount = 0;

        // n bytes need n-1 separators, so no separator space is reserved for a length of 0 or 1.
        if (length > 1) {
            Integers.assertMulOk((length - 1), "(length - 1)", separator.length(),
                    "separator.length()");
            separatorCharCount = (length - 1) * separator.length();
        }

        // Each byte becomes two hex digits. The capacity is 2*length plus the separator
        // characters; for example, 3 bytes with ":" gives 6 + 2 = 8.
        Integers.assertMulOk(length, "length", 2, "2");

        Integers.assertAddOk(length * 2, "length * 2",
                separatorCharCount, "separatorCharCount");

        StringBuilder strBuilder = new StringBuilder(length * 2 + separatorCharCount);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                strBuilder.append(separator);
            }
            byte b = bytes[i];
            // The mask is applied before the shift because bytes are signed. Without it, a
            // negative byte would sign-extend to a negative index. For example, (byte)0xAB gives
            // 'A' then 'B'.
            strBuilder.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return strBuilder.toString();
    }


    /**
     * Converts an array of strings into a single string.
     *
     * @param array   Array of strings.
     * @param seperator   The seperator to be used for the resulting string.
     * @return A single string representing all strings in the array, delimited by the seperator.
     */
    public static String toString(String[] array, String seperator) {
        // A null array throws a NullPointerException here. Null elements are appended as the text
        // "null".
        if (array.length == 0) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            strBuilder.append(array[i]);
            // The separator goes only between elements, so ["a","b"] with "," gives "a,b".
            if ((i < array.length - 1)) {
                strBuilder.append(seperator);
            }
        }
        return strBuilder.toString();
    }

    private ArrayUtils() {
    }
}
