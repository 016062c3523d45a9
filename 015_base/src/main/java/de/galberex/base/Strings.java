package de.galberex.base;

import de.galberex.base.unicode.PbUnicode;

import java.io.UnsupportedEncodingException;

public final class Strings {

    private static final BoolLut[] BOOL_LUT = new BoolLut[6];

    private static class BoolLut {

        public boolean value;
        public int[] upper;

        public BoolLut(boolean value, int[] upper) {
            this.value = value;
            this.upper = upper;
        }

    }

    static {
        // Each entry holds the upper-case code points of a keyword; scanBool takes the first entry
        // that matches, and no keyword is a prefix of another here, so order does not change the
        // result.
        BOOL_LUT[0] = new BoolLut(true, getCodePoints("TRUE"));
        BOOL_LUT[1] = new BoolLut(true, getCodePoints("ON"));
        BOOL_LUT[2] = new BoolLut(true, getCodePoints("YES"));
        BOOL_LUT[3] = new BoolLut(false, getCodePoints("FALSE"));
        BOOL_LUT[4] = new BoolLut(false, getCodePoints("OFF"));
        BOOL_LUT[5] = new BoolLut(false, getCodePoints("NO"));
    }

    // Scanning

    private static class BasePrefixLut {
        public int base;
        public int[] chars;

        public BasePrefixLut(int base, int[] chars) {
            this.base = base;
            this.chars = chars;
        }

    }

    /**
     * 41 entries for the "n:" prefixes plus 2 more; the table has 43 slots, indices 0 to 42.
     */
    private static final BasePrefixLut[] BASE_PREFIX_LUT = new BasePrefixLut[41 + 2];

    static {
        // Entries are tried in index order and the first full match wins, so "0b" and "0x" are
        // checked before "2:" and "16:".
        BASE_PREFIX_LUT[0] = new BasePrefixLut(2, getCodePoints("0b"));
        BASE_PREFIX_LUT[1] = new BasePrefixLut(2, getCodePoints("0B"));
        BASE_PREFIX_LUT[2] = new BasePrefixLut(8, getCodePoints("0o"));
        BASE_PREFIX_LUT[3] = new BasePrefixLut(8, getCodePoints("0O"));
        BASE_PREFIX_LUT[4] = new BasePrefixLut(10, getCodePoints("0d"));
        BASE_PREFIX_LUT[5] = new BasePrefixLut(10, getCodePoints("0D"));
        BASE_PREFIX_LUT[6] = new BasePrefixLut(16, getCodePoints("0x"));
        BASE_PREFIX_LUT[7] = new BasePrefixLut(16, getCodePoints("0X"));
        // The "n:" forms name the base in decimal, e.g. "16:ff" gives base 16 and digits "ff",
        // value 255.
        BASE_PREFIX_LUT[8] = new BasePrefixLut(2, getCodePoints("2:"));
        BASE_PREFIX_LUT[9] = new BasePrefixLut(3, getCodePoints("3:"));
        BASE_PREFIX_LUT[10] = new BasePrefixLut(4, getCodePoints("4:"));
        BASE_PREFIX_LUT[11] = new BasePrefixLut(5, getCodePoints("5:"));
        BASE_PREFIX_LUT[12] = new BasePrefixLut(6, getCodePoints("6:"));
        BASE_PREFIX_LUT[13] = new BasePrefixLut(7, getCodePoints("7:"));
        BASE_PREFIX_LUT[14] = new BasePrefixLut(8, getCodePoints("8:"));
        BASE_PREFIX_LUT[15] = new BasePrefixLut(9, getCodePoints("9:"));
        BASE_PREFIX_LUT[16] = new BasePrefixLut(10, getCodePoints("10:"));
        BASE_PREFIX_LUT[17] = new BasePrefixLut(11, getCodePoints("11:"));
        BASE_PREFIX_LUT[18] = new BasePrefixLut(12, getCodePoints("12:"));
        BASE_PREFIX_LUT[19] = new BasePrefixLut(13, getCodePoints("13:"));
        BASE_PREFIX_LUT[20] = new BasePrefixLut(14, getCodePoints("14:"));
        BASE_PREFIX_LUT[21] = new BasePrefixLut(15, getCodePoints("15:"));
        BASE_PREFIX_LUT[22] = new BasePrefixLut(16, getCodePoints("16:"));
        BASE_PREFIX_LUT[23] = new BasePrefixLut(17, getCodePoints("17:"));
        BASE_PREFIX_LUT[24] = new BasePrefixLut(18, getCodePoints("18:"));
        BASE_PREFIX_LUT[25] = new BasePrefixLut(19, getCodePoints("19:"));
        BASE_PREFIX_LUT[26] = new BasePrefixLut(20, getCodePoints("20:"));
        BASE_PREFIX_LUT[27] = new BasePrefixLut(21, getCodePoints("21:"));
        BASE_PREFIX_LUT[28] = new BasePrefixLut(22, getCodePoints("22:"));
        BASE_PREFIX_LUT[29] = new BasePrefixLut(23, getCodePoints("23:"));
        BASE_PREFIX_LUT[30] = new BasePrefixLut(24, getCodePoints("24:"));
        BASE_PREFIX_LUT[31] = new BasePrefixLut(25, getCodePoints("25:"));
        BASE_PREFIX_LUT[32] = new BasePrefixLut(26, getCodePoints("26:"));
        BASE_PREFIX_LUT[33] = new BasePrefixLut(27, getCodePoints("27:"));
        BASE_PREFIX_LUT[34] = new BasePrefixLut(28, getCodePoints("28:"));
        BASE_PREFIX_LUT[35] = new BasePrefixLut(29, getCodePoints("29:"));
        BASE_PREFIX_LUT[36] = new BasePrefixLut(30, getCodePoints("30:"));
        BASE_PREFIX_LUT[37] = new BasePrefixLut(31, getCodePoints("31:"));
        BASE_PREFIX_LUT[38] = new BasePrefixLut(32, getCodePoints("32:"));
        BASE_PREFIX_LUT[39] = new BasePrefixLut(33, getCodePoints("33:"));
        BASE_PREFIX_LUT[40] = new BasePrefixLut(34, getCodePoints("34:"));
        BASE_PREFIX_LUT[41] = new BasePrefixLut(35, getCodePoints("35:"));
        BASE_PREFIX_LUT[42] = new BasePrefixLut(36, getCodePoints("36:"));
    }

    /**
     * Scans a boolean.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.<br>
     * <p>
     * Any case variation of 'TRUE', 'ON', 'YES' is successfully scanned as
     * {@literal true}. Any case variation of 'FALSE', 'OFF', 'NO' is
     * successfully scanned as {@literal false}.<br>
     * <p>
     * If {@code acceptNumbers} is true, any number that is {@link #scanDouble}
     * able is scanned too.
     *
     * @param charSequence
     *            The char sequence to scan.
     * @return the scan result iff scanning was successfull, otherwise
     *         {@literal null}.
     */
    @Deprecated
    public static ScanResult<Boolean> scanBool(CharSequence charSequence, boolean acceptNumbers) {
        int[] codePoints = getCodePoints(charSequence);
        return scanBool(codePoints, 0, codePoints.length, acceptNumbers);
    }

    /**
     * Scans a boolean.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.<br>
     * <p>
     * Any case variation of 'TRUE', 'ON', 'YES' is successfully scanned as
     * {@literal true}. Any case variation of 'FALSE', 'OFF', 'NO' is
     * successfully scanned as {@literal false}.<br>
     * <p>
     * If {@code acceptNumbers} is true, any number that is {@link #scanDouble}
     * able is scanned too.
     *
     * @param src
     *            The array containing the code points.
     * @param offset
     *            The offset into {@code src}. Must be >= 0.
     * @param length
     *            The number of code points to take from {@code src}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code src}.
     * @return the scan result iff scanning was successfull, otherwise
     *         {@literal null}.
     */
    @Deprecated
    public static ScanResult<Boolean> scanBool(int[] src, int offset, int length, boolean acceptNumbers) {
        Arguments.checkNotNull(src, "src");
        ArrayUtils.checkOffsetAndCount(offset, "offset", length, "length", src.length, "src.length");

        if (length == 0) {
            return null;
        }
        // Numbers are tried before words, so with acceptNumbers a numeric input is never matched
        // against the LUT.
        if (acceptNumbers) {
            // Base -1 lets scanDouble detect a base prefix, so "0x1" is also scanned as true.
            ScanResult<Double> number = scanDouble(src, offset, length, -1);
            if (number != null) {
                // Any number not within epsilon of zero counts as true, so "-3" and "0.5" give
                // true and "0" or "0,0" give false.
                if (!Doubles.epsilonEqual(number.getValue().doubleValue(), 0d)) {
                    return new ScanResultImpl<Boolean>(true, number.getCharsRead(),
                            number.getCodePointsRead());
                } else {
                    return new ScanResultImpl<Boolean>(false, number.getCharsRead(),
                            number.getCodePointsRead());
                }
            }
        }

        int charsRead = 0;

        // Skip white space at the beginning
        int i = 0;
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Input made only of whitespace is rejected here rather than matched as an empty word.
        if (i >= length) {
            return null;
        }

        // Compare every LUT entry if it is contained starting at pos i.
        for (int j = 0; j < BOOL_LUT.length; j++) {
            int additionalCharsRead = 0;
            int k = i;
            int l = 0;

            // Matching is case-insensitive only by adding the ASCII distance 'a' - 'A' to each
            // upper-case entry, so only ASCII letters fold; "True", "tRuE" and "true" all match.
            while (k < length
                    && l < BOOL_LUT[j].upper.length
                    && (src[offset + k] == BOOL_LUT[j].upper[l] ||
                            src[offset + k] == BOOL_LUT[j].upper[l] + ('a' - 'A'))) {
                additionalCharsRead += Character.charCount(src[offset + k]);
                k++;
                l++;
            }

            // A match needs the whole LUT word but nothing after it, so "yesterday" matches "YES"
            // and is scanned as true with the rest left unread; callers compare getCodePointsRead
            // with the input length to catch this.
            if (l == BOOL_LUT[j].upper.length) {
                // Count the matched chars
                charsRead += additionalCharsRead;

                // Skip rest of white space at the end
                while (k < length && PbUnicode.isWhiteSpace(src[offset + k])) {
                    charsRead += Character.charCount(src[offset + k]);
                    k++;
                }

                // The code point count returned is k, measured from the start of the range, so it
                // includes the leading whitespace as well as the word and trailing whitespace.
                return new ScanResultImpl<Boolean>(BOOL_LUT[j].value, charsRead, k);
            }
        }

        return null;
    }

    /**
     * Returns the base and its prefix length, or null if src does not start with any table entry;
     * matching is exact and case-sensitive except where both cases are listed.
     */
    private static ScanResult<Integer> scanBasePrefix(int[] src, int offset, int length) {
        Arguments.checkNotNull(src, "src");
        ArrayUtils.checkOffsetAndCount(offset, "offset", length, "length", src.length,
                "src.length");

        for (int i = 0; i < BASE_PREFIX_LUT.length; i++) {
            // Entries longer than the remaining range are skipped, so a range of one code point
            // never matches a prefix.
            if (length >= BASE_PREFIX_LUT[i].chars.length) {
                int charsRead = 0;

                int j;
                // Reads src from offset without skipping whitespace; callers strip whitespace
                // before calling.
                for (j = 0; j < BASE_PREFIX_LUT[i].chars.length; j++) {
                    if (src[j + offset] == BASE_PREFIX_LUT[i].chars[j]) {
                        charsRead += Character.charCount(src[j + offset]);
                    } else {
                        break;
                    }
                }

                if (j == BASE_PREFIX_LUT[i].chars.length) {
                    // j equals the prefix length in code points, and every prefix char is ASCII,
                    // so charsRead equals j too.
                    return new ScanResultImpl<Integer>(BASE_PREFIX_LUT[i].base, charsRead, j);
                }
            }
        }

        return null;
    }

    /**
     * Scans a long.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.
     *
     * @param src
     *            The char sequence to scan.
     * @param base
     *            The base to use. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code charSequence} is empty.
     */
    @Deprecated
    public static ScanResult<Long> scanLong(CharSequence src, int base) {
        int[] codePoints = getCodePoints(src);
        return scanLong(codePoints, 0, codePoints.length, base);
    }

    /**
     * Scans a long.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.
     *
     * @param src
     *            The array containing the code points.
     * @param offset
     *            The offset into {@code src}. Must be >= 0.
     * @param length
     *            The number of code points to take from {@code src}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code src}.
     * @param base
     *            The base to use. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code length == 0}.
     */
    @Deprecated
    public static ScanResult<Long> scanLong(int[] src, int offset, int length, int base) {
        Arguments.checkNotNull(src, "src");
        ArrayUtils.checkOffsetAndCount(offset, "offset", length, "length", src.length, "src.length");

        // The base is checked before the length, so an invalid base throws even on empty input.
        if (!((2 <= base && base <= 36) || base == -1)) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }
        if (length == 0) {
            return null;
        }

        int i = 0;

        int charsRead = 0;
        // Skip white space at the beginning
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        int sign = 1;
        boolean haveSign = false;
        // A sign before the base prefix is accepted, so "-0x10" gives -16.
        if (src[offset + i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        } else if (src[offset + i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Skip white space after the sign
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        // With base -1 a prefix such as "0x" sets the base; without one, decimal is used. A given
        // base never reads a prefix, so "0x10" with base 16 scans only "0".
        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src, offset + i, length - i);
            if (rBase != null) {
                base = rBase.getValue().intValue();
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            // Skip white space after the base prefix
            while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                charsRead += Character.charCount(src[offset + i]);
                i++;
            }
            if (i >= length) {
                return null;
            }

            // Allow sign behind the base prefix, if no sign was found yet.
            if (!haveSign) {
                if (src[offset + i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                } else if (src[offset + i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }

                // Skip white space after the sign
                while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }
                if (i >= length) {
                    return null;
                }
            }
        }

        int valChars = 0;
        long val = 0L;

        // Scan value chars as long as there are some and no overflow occurs.
        while (i < length) {
            int digit;
            try {
                digit = PbUnicode.baseNDigitValue(src[offset + i], base);
            } catch (NumberFormatException e) {
                break;
            }
            // The digit is added with the sign already applied, so the value grows toward the
            // minimum on negative input and Long.MIN_VALUE can be reached, which would overflow if
            // it were built as a positive value and negated.
            if (!(Longs.isMulOk(val, base) && Longs.isAddOk(val * base, sign * digit))) {
                break;
            }
            val = (val * base + sign * digit);
            valChars++;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        // A prefix or sign with no digit after it fails, so "0x" or "-" alone gives null.
        if (valChars == 0) {
            return null;
        }

        // Skip white space at the end
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // i counts code points from the start of the range, including all skipped whitespace;
        // trailing non-digits are not counted, so callers compare i with the length to check for a
        // full match.
        return new ScanResultImpl<Long>(val, charsRead, i);
    }

    /**
     * Scans {@code src} as {@link Integer int}.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.
     *
     * @param src
     *            The char sequence to scan.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code src} is empty.
     */
    @Deprecated
    public static ScanResult<Integer> scanInt(CharSequence src) {
        // Base -1 tries to recognize the correct base automatically
        return scanInt(src, -1);
    }

    /**
     * Scans {@code src} as {@link Integer int}.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.
     *
     * @param src
     *            The char sequence to scan.
     * @param base
     *            The base to use. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code src} is empty.
     */
    @Deprecated
    public static ScanResult<Integer> scanInt(CharSequence src, int base) {
        int[] codePoints = getCodePoints(src);
        return scanInt(codePoints, 0, codePoints.length, base);
    }

    /**
     * Scans {@code src} as {@link Integer int}.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.
     *
     * @param src
     *            The array containing the code points.
     * @param offset
     *            The offset into {@code src}. Must be >= 0.
     * @param length
     *            The number of code points to take from {@code src}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code src}.
     * @param base
     *            The base. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code length == 0}.
     */
    @Deprecated
    public static ScanResult<Integer> scanInt(int[] src, int offset, int length, int base) {
        Arguments.checkNotNull(src, "src");
        ArrayUtils.checkOffsetAndCount(offset, "offset", length, "length", src.length, "src.length");

        if (!((2 <= base && base <= 36) || base == -1)) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }
        if (length == 0) {
            return null;
        }

        int i = 0;

        int charsRead = 0;
        // Skip white space at the beginning
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        int sign = 1;
        boolean haveSign = false;
        if (src[offset + i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        } else if (src[offset + i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Skip white space after the sign
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src, offset + i, length - i);
            if (rBase != null) {
                base = rBase.getValue().intValue();
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            // Skip white space after the base prefix
            while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                charsRead += Character.charCount(src[offset + i]);
                i++;
            }
            if (i >= length) {
                return null;
            }

            // Allow sign behind the base prefix, if no sign was found yet.
            if (!haveSign) {
                if (src[offset + i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                } else if (src[offset + i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }

                // Skip white space after the sign
                while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }
                if (i >= length) {
                    return null;
                }
            }
        }

        int valChars = 0;
        int val = 0;

        // Scan value chars as long as there are some and no overflow occurs.
        while (i < length) {
            int digit;
            try {
                digit = PbUnicode.baseNDigitValue(src[offset + i], base);
            } catch (NumberFormatException e) {
                break;
            }
            // Same overflow rule as scanLong, for int; "-2147483648" scans fully while
            // "2147483648" stops after "214748364".
            if (!(Integers.isMulOk(val, base) && Integers.isAddOk(val * base, sign * digit))) {
                break;
            }
            val = (val * base + sign * digit);
            valChars++;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (valChars == 0) {
            return null;
        }

        // Skip white space at the end
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        return new ScanResultImpl<Integer>(val, charsRead, i);
    }

    /**
     * Scans {@code src} as {@link Double double}.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.<br>
     * <p>
     * The decimal point can be represented by '.' or ','.
     *
     * @param src
     *            The char sequence to scan.
     * @param base
     *            The base to use. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code src} is empty or no value chars were found.
     */
    @Deprecated
    public static ScanResult<Double> scanDouble(CharSequence src, int base) {
        int[] codePoints = getCodePoints(src);
        return scanDouble(codePoints, 0, codePoints.length, base);
    }

    /**
     * Scans {@code src} as {@link Double double}.<br>
     * <p>
     * A scan skips all leading and trailing whitespace chars.<br>
     * <p>
     * The decimal point can be represented by '.' or ','.
     *
     * @param src
     *            The array containing the code points.
     * @param offset
     *            The offset into {@code src}. Must be >= 0.
     * @param length
     *            The number of code points to take from {@code src}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code src}.
     * @param base
     *            The base to use. Must be >= 2 and <= 36 or -1.
     * @return the scan result iff scanning was successfull. {@literal null} if
     *         {@code length == 0} or no value chars were found.
     */
    @Deprecated
    public static ScanResult<Double> scanDouble(int[] src, int offset, int length, int base) {
        Arguments.checkNotNull(src, "src");
        ArrayUtils.checkOffsetAndCount(offset, "offset", length, "length", src.length, "src.length");

        if (!((2 <= base && base <= 36) || base == -1)) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }
        if (length == 0) {
            return null;
        }

        int i = 0;

        int charsRead = 0;
        // Skip white space at the beginning
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        int sign = 1;
        boolean haveSign = false;
        if (src[offset + i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        } else if (src[offset + i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Skip white space after the sign
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }
        if (i >= length) {
            return null;
        }

        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src, offset + i, length - i);
            if (rBase != null) {
                base = rBase.getValue().intValue();
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            // Skip white space after the base prefix
            while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                charsRead += Character.charCount(src[offset + i]);
                i++;
            }
            if (i >= length) {
                return null;
            }

            // Allow sign behind the base prefix, if no sign was found yet.
            if (!haveSign) {
                if (src[offset + i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                } else if (src[offset + i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }

                // Skip white space after the sign
                while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
                    charsRead += Character.charCount(src[offset + i]);
                    i++;
                }
                if (i >= length) {
                    return null;
                }
            }
        }

        boolean havePoint = false;
        int valChars = 0;
        double val = 0.;
        // Weight of the first digit after the point, e.g. 0.1 in base 10 or 0.0625 in base 16.
        double pointMultiplier = 1. / (double) base;

        // Scan value chars as long as there are some.
        while (i < length) {
            // Both '.' and ',' mark the point; a second point ends the scan, so "1.2.3" reads 1.2
            // and leaves ".3".
            if (src[offset + i] == '.' || src[offset + i] == ',') {
                if (havePoint) {
                    break;
                } else {
                    havePoint = true;
                }
            } else {
                int digit;
                try {
                    digit = PbUnicode.baseNDigitValue(src[offset + i], base);
                } catch (NumberFormatException e) {
                    break;
                }
                if (!havePoint) {
                    // No overflow check here: large integer parts grow toward infinity in double
                    // precision.
                    val = (val * base + sign * digit);
                } else {
                    // Fraction digits use the shrinking weight, e.g. "0.25" adds 2 * 0.1 then 5 *
                    // 0.01 to give 0.25, carrying the sign just as integer digits do.
                    val += (pointMultiplier * sign * digit);
                    pointMultiplier /= base;
                }
            }
            // The point itself counts as a value char, so "." alone gives 0.0 rather than null.
            valChars++;
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Skip white space at the end
        while (i < length && PbUnicode.isWhiteSpace(src[offset + i])) {
            charsRead += Character.charCount(src[offset + i]);
            i++;
        }

        // Unlike scanLong and scanInt, trailing whitespace is skipped before this check; since a
        // null is returned either way, this does not change the result.
        if (valChars == 0) {
            return null;
        }

        return new ScanResultImpl<Double>(val, charsRead, i);
    }

    /**
     * @see Strings#scanLong
     * @see Strings#scanDouble
     */
    public interface ScanResult<T> {
        /**
         * @return The number read.
         */
        T getValue();

        /**
         * @return The number of read chars.
         */
        int getCharsRead();

        /**
         * @return The number of read code points.
         */
        int getCodePointsRead();

    }

    /**
     * @see Strings#scanLong
     * @see Strings#scanDouble
     */
    @Deprecated
    private static class ScanResultImpl<T> implements ScanResult<T> {
        private T value = null;
        private int charsRead = 0;
        private int codePointsRead = 0;

        public ScanResultImpl(T value, int charsRead, int codePointsRead) {
            this.value = value;
            this.charsRead = charsRead;
            this.codePointsRead = codePointsRead;
        }

        public T getValue() {
            return value;
        }

        public int getCharsRead() {
            return charsRead;
        }

        public int getCodePointsRead() {
            return codePointsRead;
        }

        @Override
        public String toString() {
            return "ScanResult [value=" + value + ", charsRead=" + charsRead + ", codePointsRead="
                    + codePointsRead + "]";
        }

    }

    // End of scanning

    /**
     * Splits {@code str} to its whitespace separated chunks.
     * <p>
     * This is a non regular expression equivalent to
     * {@code str.split("\\s+")}.
     *
     * @param str
     *            The string to split.
     * @return The split chunks.
     */
    public static String[] splitWhitspace(String str) {
        Arguments.checkNotNull(str, "str");

        return StringsGwtEmulation.splitWhitspace(str);
    }

    /**
     * Formats {@code format} by putting {@code args} into {@code format}.<br>
     * <p>
     * This method is a simplified replacement for {@link String#format} because
     * {@link String#format} isn't supported by GWT.
     * <p>
     * {@code args} are converted into {@link String}s by calling
     * {@link String#valueOf(Object)}.
     * <p>
     * The static part of format gets copied into the result. Format control
     * strings define where the next arg normally goes. E.g.
     *
     * <pre>
     * <code>.*?%s</code>
     * </pre>
     *
     * defines that the next arg goes at this position.
     * <p>
     * Known restrictions: The supported format control strings are not further
     * specified. Only the format control string {@code %s} is tested to work.
     * The format args can't be reordered.
     *
     * @param format
     *            The format.
     * @param args
     *            The arguments to put into {@code format}.
     * @return The formatted string.
     */
    public static String format(String format, Object... args) {
        return StringsGwtEmulation.format(format, args);
    }

    /**
     * Creates a string from {@code asciiBytes}.
     *
     * @param asciiBytes
     *            The bytes to read ASCII data from.
     * @return The constructed string.
     */
    public static String fromAsciiBytes(byte[] asciiBytes) {
        Arguments.checkNotNull(asciiBytes, "asciiBytes");

        return fromAsciiBytes(asciiBytes, 0, asciiBytes.length);
    }

    /**
     * Creates a string from {@code asciiBytes}.
     *
     * @param asciiBytes
     *            The bytes to read ASCII data from. Must not be {@literal null}.
     * @param offset
     *            The offset into {@code asciiBytes}. Must be >= 0.
     * @param count
     *            The count of bytes to take from {@code asciiBytes}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code asciiBytes}.
     * @return The constructed string.
     */
    public static String fromAsciiBytes(byte[] asciiBytes, int offset, int count) {
        Arguments.checkNotNull(asciiBytes, "asciiBytes");
        ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", asciiBytes.length,
                "asciiBytes.length");

        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // Masking with 0xff turns the signed byte into 0..255 so that bytes 128..255 are
            // recognized as non-ASCII.
            int value = (int) asciiBytes[offset + i] & 0xff;
            if (value <= 127) {
                result[i] = (char) value;
            } else {
                // Each non-ASCII byte becomes one U+FFFD, so the result always has exactly count
                // chars.
                result[i] = (char) 0xfffd; // Use the unicode replacement char
            }
        }
        return new String(result, 0, result.length);
    }

    /**
     * Creates a ASCII bytes representation of the Unicode char sequence given.
     *
     * @param src
     *            The source to read Unicode from.
     * @return The constructed ASCII bytes representation. Non ASCII chars are
     *         replaced by the letter '?'.
     */
    public static byte[] toAsciiBytes(CharSequence src) {
        Arguments.checkNotNull(src, "src");

        // The array is sized in code points, not chars, so a surrogate pair writes one '?' rather
        // than two.
        byte[] result = new byte[Character.codePointCount(src, 0, src.length())];
        // count equals the code point count, so the fill char is never written here.
        toAsciiBytes(src, result, 0, result.length, '\0');
        return result;
    }

    /**
     * Creates a ASCII bytes representation of the Unicode char sequence given.
     *
     * @param src
     *            The source to read Unicode from.
     * @param asciiBytes
     *            The array where to write the constructed ASCII chars. Must not
     *            be {@literal null}.
     * @param offset
     *            The offset into {@code asciiBytes}. Must be >= 0.
     * @param count
     *            The count of bytes to write into {@code asciiBytes}. {@code
     *            offset + count} must be less than or equal to the length of
     *            {@code asciiBytes}.
     * @param fillChar
     *            A char to fill the rest of {@code asciiBytes} which isn't
     *            filled by {@code src}.
     */
    public static void toAsciiBytes(CharSequence src, byte[] asciiBytes, int offset, int count,
            char fillChar) {
        Arguments.checkNotNull(src, "src");
        Arguments.checkNotNull(asciiBytes, "asciiBytes");
        ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", asciiBytes.length,
                "asciiBytes.length");

        CodePointIterator it = CodePointIterator.newInstance(src);
        int i = offset;
        // Writes exactly count bytes: src code points first, then fillChar once src runs out;
        // longer src is cut at count.
        while (count > 0) {
            int codePoint;
            if (it.hasNext()) {
                codePoint = it.next();
            } else {
                codePoint = (int) fillChar;
            }

            // A non-ASCII fillChar is also written as '?'.
            if (Chars.isAscii(codePoint)) {
                asciiBytes[i] = (byte) codePoint;
            } else {
                asciiBytes[i] = '?';
            }

            i++;
            count--;
        }
    }

    /**
     * Creates a string from {@code utf8Bytes}.
     *
     * @param utf8Bytes
     *            The byte array containing the Utf8 string to read.
     * @return The read string.
     */
    public static String fromUtf8(byte[] utf8Bytes) {
        Arguments.checkNotNull(utf8Bytes, "utf8Bytes");
        try {
            // Invalid UTF-8 sequences are replaced by the String constructor rather than raising
            // an error.
            return new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is unreachable.
            throw new AssertionError(e);
        }
    }

    /**
     * Creates a string from {@code utf8Bytes}.
     *
     * @param utf8Bytes
     *            The byte array containing the Utf8 string to read. Must not be
     *            {@literal null}.
     * @param offset
     *            The offset into {@code utf8Bytes}. Must be >= 0.
     * @param count
     *            The count of bytes to take from {@code utf8Bytes}. {@code
     *            offset + length} must be less than or equal to the length of
     *            {@code utf8Bytes}.
     * @return The read string.
     */
    public static String fromUtf8(byte[] utf8Bytes, int offset, int count) {
        Arguments.checkNotNull(utf8Bytes, "utf8Bytes");
        ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", utf8Bytes.length,
                "utf8Bytes.length");

        try {
            return new String(utf8Bytes, offset, count, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates a Utf8 byte array from {@code str}.
     *
     * @param str
     *            The string to convert into Utf8 byte array.
     * @return The Utf8 byte array.
     */
    public static byte[] toUtf8(String str) {
        Arguments.checkNotNull(str, "str");
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gets the code points of {@code charSequence}.
     *
     * @param charSequence
     *            The char sequence to get the code points of.
     * @return The code points.
     */
    public static int[] getCodePoints(CharSequence charSequence) {
        Arguments.checkNotNull(charSequence, "charSequence");

        int codePointCount = getCodePointCount(charSequence);
        int[] codePoints = new int[codePointCount];

        CodePointIterator it = CodePointIterator.newInstance(charSequence);
        while (it.hasNext()) {
            // Each code point goes to its own index, given by the iterator before next() advances.
            codePoints[it.nextCodePointIndex()] = it.next();
        }

        return codePoints;
    }

    /**
     * Gets the code point count of {@code charSequence}. (I.e. the count of
     * codepoints a char sequence contains.)
     *
     * @param charSequence
     *            The char sequence to get the code point count.
     * @return the number of code points in {@code charSequence}.
     */
    public static int getCodePointCount(CharSequence charSequence) {
        Arguments.checkNotNull(charSequence, "charSequence");

        CodePointIterator it = CodePointIterator.newInstance(charSequence);
        while (it.hasNext()) {
            it.next();
        }
        // Relies on the previous index being -1 when nothing was read, so an empty sequence gives
        // 0.
        return it.previousCodePointIndex() + 1;
    }

    /**
     * Reads a single char from the string.
     *
     * @param str
     *            The string to read the char from.
     * @param pos
     *            The position to read the char from.
     * @return The read char.
     * @throws ParsingException
     *             if the end of string is reached.
     * */
    public static char readChar(String str, int pos) throws ParsingException {
        Arguments.checkNotNull(str, "str");
        Arguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        // pos may equal str.length(); that position is valid but has no char and raises
        // ParsingException below.
        Arguments.checkLessOrEqual(pos, "pos", str.length(), "str.length()");

        if (pos == str.length()) {
            throw new ParsingException("End of string. String: " + str + ", Pos: " + pos);
        }

        return str.charAt(pos);
    }

    /**
     * Tells if the string has the position behind the end of string.
     *
     * @param str
     *            The str.
     * @param pos
     *            The post to check whether the end is reached.
     * @return {@literal true} iff the position is behind the end of the string.
     */
    public static boolean isEndOfStr(String str, int pos) {
        Arguments.checkNotNull(str, "str");
        Arguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        Arguments.checkLessOrEqual(pos, "pos", str.length(), "str.length()");

        return str.length() == pos;
    }

    /**
     * Normalizes {@code src} into NFC form.
     *
     * @param src
     *            The string to normalize.
     */
    public static String normalizeNfc(String src) {
        return CodePointString.copyOf(src).normalizeNfc().toString();
    }

    /**
     * Normalizes {@code src} into NFD form.
     *
     * @param src
     *            The string to normalize.
     */
    public static String normalizeNfd(String src) {
        return CodePointString.copyOf(src).normalizeNfd().toString();
    }

    /**
     * Normalizes {@code src} into NFKC form.
     *
     * @param src
     *            The string to normalize.
     */
    public static String normalizeNfkc(String src) {
        return CodePointString.copyOf(src).normalizeNfkc().toString();
    }

    /**
     * Normalizes {@code src} into NFKD form.
     *
     * @param src
     *            The string to normalize.
     */
    public static String normalizeNfkd(String src) {
        return CodePointString.copyOf(src).normalizeNfkd().toString();
    }

    /**
     * Appends {@code src} to {@code dest} using character delimiter
     * {@code delimiter} if {@code dest} not empty.
     *
     * @param dest
     *            The destination string builder.
     * @param src
     *            The source string to append.
     * @param delimiter
     *            The character delimiter to append if {@code dest} isn't empty.
     */
    public static void delimitedAppendCharDelimiter(StringBuilder dest, String src, char delimiter) {
        Arguments.checkNotNull(dest, "dest");
        Arguments.checkNotNull(src, "src");

        // The delimiter goes only between entries: the first append into an empty builder adds
        // none, and appending an empty src still adds a delimiter.
        if (dest.length() > 0) {
            dest.append(delimiter);
        }
        dest.append(src);
    }

    /**
     * Returns true if {@code str} starts with {@code prefix} while ignoring
     * character case.
     *
     * @param str
     *            The source string.
     * @param prefix
     *            The prefix string to test for.
     * @return {@literal true} iff {@code str} starts with {@code prefix} while
     *         ignoring character case.
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        Arguments.checkNotNull(str, "str");
        Arguments.checkNotNull(prefix, "prefix");

        // Lengths are compared in chars, and per-char upper-casing keeps lengths equal, so no
        // index can go out of range.
        if (prefix.length() > str.length()) {
            return false;
        }

        for (int i = 0; i < prefix.length(); i++) {
            char c1 = Character.toUpperCase(str.charAt(i));
            char c2 = Character.toUpperCase(prefix.charAt(i));
            if (c1 != c2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if {@code str} ends with {@code suffix} while ignoring
     * character case.
     *
     * @param str
     *            The source string.
     * @param suffix
     *            The suffix string to test for.
     * @return {@literal true} iff {@code str} ends with {@code suffix} while
     *         ignoring character case.
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        Arguments.checkNotNull(str, "str");
        Arguments.checkNotNull(suffix, "suffix");

        if (suffix.length() > str.length()) {
            return false;
        }

        for (int i = 0; i < suffix.length(); i++) {
            char c1 = Character.toUpperCase(str.charAt(str.length() - 1 - i));
            char c2 = Character.toUpperCase(suffix.charAt(suffix.length() - 1 - i));
            if (c1 != c2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tells if {@code str} begins with {@code chars}. (Is prefixed with
     * {@code chars}.)
     * 
     * @param str
     *            The string to check.
     * @param chars
     *            The chars to search in the begin of {@code str}.
     * @return {@literal true} iff {@code chars} are prefixing {@code str}
     *         exactly.
     */
    public static boolean beginsWithChars(String str, char[] chars) {
        Arguments.checkNotNull(str, "str");
        Arguments.checkNotNull(chars, "chars");
        Asserts.assertTrue(chars.length >= 0, "chars.length >= 0");

        if (chars.length > str.length()) {
            return false;
        }

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != str.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prepends characters {@code chars} to {@code str}.
     * 
     * @param str
     *            The string to prepend {@code chars}.
     * @param chars
     *            The chars to prepend to {@code str}.
     * @return The string {@code str} prepended with {@code chars}.
     */
    public static String prependChars(String str, char[] chars) {
        Arguments.checkNotNull(str, "str");
        Arguments.checkNotNull(chars, "chars");
        Asserts.assertTrue(chars.length >= 0, "chars.length >= 0");

        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            // c is a primitive char and is boxed for the call, so this check never fails.
            Arguments.checkNotNull(c, "c");
            sb.append(c);
        }
        sb.append(str);

        return sb.toString();
    }

    /**
     * Changes the first char to upper case if it isn't already.
     * 
     * @param str
     *            The string to process. Must not be {@literal null}.
     * @return {@code str} but the first char changed to upper case.
     */
    public static String firstCharToUpperCase(String str) {
        Arguments.checkNotNull(str, "str");

        if (str.isEmpty()) {
            return str;
        }

        char c = str.charAt(0);
        if (Character.isUpperCase(c)) {
            return str;
        }
        // Only one char is changed; a leading surrogate pair is left unchanged because neither
        // half is upper case.
        c = Character.toUpperCase(c);
        return c + str.substring(1);
    }

    /**
     * Converts a String into it's UpperCamelCase notation.
     * 
     * @param str
     *            The String to convert.
     * @return {@code str} but converted into it's UpperCamelCase notation.
     */
    public static String toUpperCamelCase(String str) {
        return toCamelCase(str, true);
    }

    /**
     * Converts a String into it's lowerCamelCase notation.
     * 
     * @param str
     *            The String to convert.
     * @return {@code str} but converted into it's lowerCamelCase notation.
     */
    public static String toLowerCamelCase(String str) {
        return toCamelCase(str, false);
    }

    /**
     * Converts a String into it's camelCase notation.
     * 
     * @param str
     *            The String to convert.
     * @param upperCamelCase
     *            {@literal true} if upperCamelCase (word starts with upper case
     *            char). {@literal false} if lowerCamelCase (word starts with
     *            lower case char).
     * @return {@code str} but converted into it's camelCase notation.
     */
    public static String toCamelCase(String str, boolean upperCamelCase) {
        Arguments.checkNotNull(str, "str");

        if (str.isEmpty()) {
            return str;
        }

        StringBuilder sb = new StringBuilder(str.length());

        /*
         Word start means:
             - Uppercase 1st char of a word.
             - Lowercase from 2nd char on.
         */
        boolean wordStart = upperCamelCase;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            // The separators are dropped and consecutive ones act as one, so "foo__bar" and "foo
            // bar" both give "FooBar" in upper mode; all other chars, digits included, are kept
            // and all but word starts are lower-cased, so "HTTP_server" gives "HttpServer".
            switch (ch) {
                case '.':
                case ' ':
                case '-':
                case '_':
                    wordStart = true;
                    break;
                default:
                    if (wordStart) {
                        ch = Character.toUpperCase(ch);
                    } else {
                        ch = Character.toLowerCase(ch);
                    }

                    wordStart = false;
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * AutoAdjustGenerator is a generator of type T to a textual representation:
     * String.
     */
    public static interface AutoAdjustGenerator<T> {
        String generateFrom(T source);
    }

    /**
     * If the {@code currentString} equals to a string generated by
     * {@code generator} by using {@code currentSource}, the {@code newSource}
     * is converted into {@code newString} and returned from the result of the
     * {@code Optional<String>}. Otherwise, iff {@code currentString} doesn't
     * equal a string generated by {@code generator} by using
     * {@code currentSource}, it isn't adjusted and thus nothing gets returned.
     * (The return value is {@link Optional#empty}.)
     * 
     * @param currentString
     *            The current string. Generated by {@code generator} by using
     *            {@code currentSource}.
     * @param currentSource
     *            The current source.
     * @param newSource
     *            The new source.
     * @param generator
     *            The generator to generate the (auxiliary) strings needed.
     * @return The new auto adjusted string.
     */
    public static <T> Optional<String> autoAdjustIfUnchanged(String currentString, T currentSource,
            T newSource, AutoAdjustGenerator<T> generator) {
        Arguments.checkNotNull(generator, "generator");

        // currentSource is passed to the generator as is, so a null source must be handled by the
        // generator.
        String currentSourceStr = generator.generateFrom(currentSource);
        // currentString is compared by equals on the generated string, so a null currentString
        // never matches and gives an empty result.
        if (!currentSourceStr.equals(currentString)) {
            return Optional.empty();
        }

        return Optional.of(generator.generateFrom(newSource));
    }

    private Strings() {
    }

}
