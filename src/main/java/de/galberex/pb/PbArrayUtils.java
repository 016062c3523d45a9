package de.galberex.pb;

/**
 * This class provides static methods for array operations.
 * <p>
 * 
 * This class cannot be instantiated.
 * 
 */
public final class PbArrayUtils {

    private PbArrayUtils()
    {
    }

    /**
     * The index of each character is its value as a hexadecimal digit, so a nibble from 0 to 15
     * maps straight to its character.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Checks offset and count.
     * <p>
     * The method throws an exception if offset or count is invalid.
     */
    public static void checkOffsetAndCount(int offset, String offsetName, int count, String countName, int size,
	    String sizeName)
    {

	PbArguments.checkGreaterOrEqual(offset, offsetName, 0, "0");
	PbArguments.checkGreaterOrEqual(count, countName, 0, "0");
	// The overflow check comes before the sum is compared with size; otherwise a large offset plus
	// count could wrap to a negative int and pass the bound check.
	PbIntegers.checkAddOk(offset, offsetName, count, countName);
	PbArguments.checkLessOrEqual(offset + count, "(" + offsetName + " + " + countName + ")", 
		size, sizeName);

    }

    public static String toHexString(byte[] bytes, String separator)
    {

	PbArguments.checkNotNull(bytes, "bytes");
	return toHexString(bytes, bytes.length, separator);

    }

    public static String toHexString(byte[] bytes, int length, String separator)
    {

	PbArguments.checkNotNull(bytes, "bytes");
	PbArguments.checkGreaterOrEqual(length, "length", 0, "0");
	PbArguments.checkLessOrEqual(length, "length", bytes.length, "bytes.length");
	PbArguments.checkNotNull(separator, "separator");

	int separatorCharCount = 0;
	// For n bytes there are n - 1 separators, none for zero or one byte; for example 3 bytes with
	// ":" need 6 + 2 = 8 characters.
	if (length > 1) {
	    PbIntegers.assertMulOk(length - 1, "(length - 1)", separator.length(), "separator.length()");
	    separatorCharCount = (length - 1) * separator.length();
	}

	// Every size part is checked for int overflow before the StringBuilder capacity is computed
	// from it.
	PbIntegers.assertMulOk(length, "length", 2, "2");
	PbIntegers.assertAddOk(length * 2, "length * 2", separatorCharCount, "separatorCharCount");
	StringBuilder strBuilder = new StringBuilder(length * 2 + separatorCharCount);
	for (int i = 0; i < length; i++) {
	    if (i > 0)
		strBuilder.append(separator);
	    final byte b = bytes[i];
	    // Masking with 0xF0 before shifting keeps the sign bits of a negative byte out of the
	    // index; for example 0xAB gives the characters "A" and "B".
	    strBuilder.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	}

	return strBuilder.toString();

    }

    /**
     * Converts the given String array to a combined String with each element
     * separated by the given seperator string.
     * <p>
     * If the array is empty, an empty string is returned.
     * 
     * @param array the array to convert
     * @param seperator the separator string
     * @return the element string, separated by seperator
     */
    public static String toString(String[] array, String seperator)
    {
        // array must not be null because its length is read at once; null elements are appended as
        // the text "null".
        if (array.length == 0)
            return "";

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            strBuilder.append(array[i]);
            // No separator follows the last element, so n elements get n - 1 separators.
            if (i < (array.length - 1))
                strBuilder.append(seperator);
        }

        return strBuilder.toString();
    }

}
