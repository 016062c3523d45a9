/*
 * Static string utilities: case conversion and camel-casing, case-insensitive prefix and suffix
 * tests, ASCII and UTF-8 byte conversion, UTF-16 validation, code point extraction, Unicode
 * normalization, and a set of deprecated scanners that read a boolean, int, long or double from
 * text. Each CharSequence scanner overload turns its input into an int array with getCodePoints
 * and delegates to the int[] form, which works on a window given by offset and length. The numeric
 * scanners skip whitespace, take one sign before or after an optional base prefix found through
 * scanBasePrefix and BASE_PREFIX_LUT, and report what they consumed in a ScanResult, or return
 * null when nothing was read. scanBool matches keywords from BOOL_LUT and can fall back to
 * scanDouble.
 */
package de.galberex.pb;

import de.galberex.pb.unicode.PbUnicode;

import java.io.UnsupportedEncodingException;
import de.galberex.base.StringsGwtEmulation;

public final class PbStrings {

	//
	// public AutoAdjust helper
	//

    public interface AutoAdjustGenerator<T> {
    	/**
    	 * Renders a source as the text that autoAdjustIfUnchanged compares and returns; it is
    	 * called once for the current and once for the new source, so equal sources must give
    	 * equal strings for the comparison to succeed.
    	 */
    	String generateFrom(T source);
    }
    
    /**
     * Regenerates the text of currentSource and compares it with currentString: if they match, the
     * string was never edited by hand and the text generated from newSource is returned, otherwise
     * an empty optional tells the caller to keep its string. Example: with a generator that
     * uppercases, currentSource "ab", currentString "AB" and newSource "cd" give "CD", while
     * currentString "Ab" gives empty.
     */
    public static<T> PbOptional<String> autoAdjustIfUnchanged(
    		String currentString, T currentSource, T newSource, AutoAdjustGenerator<T> generator) {
    	PbArguments.checkNotNull(generator, "generator");
		String currentSourceStr = generator.generateFrom(currentSource);
		// The generated text is the receiver of equals, so a null currentString is just unequal
		// and leads to the empty result.
		if (!currentSourceStr.equals(currentString)) {
            return PbOptional.empty();
		}
		return PbOptional.of(generator.generateFrom(newSource));
    }
    
    //
    // public misc
    //

    public static String repeat(
            String str, int count) {
        PbArguments.checkNotNull(str, "str");
        // Checked before str.length()*count becomes the builder capacity, where a product beyond
        // int range, such as 100000 chars times 30000, would wrap around.
        PbIntegers.checkMulOk(str.length(), "str.length(), ", count, "count");
        // The capacity is exact, so the loop never grows the builder; count zero skips the loop
        // and returns an empty string.
        StringBuilder sb = new StringBuilder(str.length()*count);
        for (int i = 0; i < count ; ++i) {
            sb.append(str);
        }
        return sb.toString();
    }

    public static String toUpperCamelCase(String str) {
        return toCamelCase(str, true);
    }

    public static String toLowerCamelCase(String str) {
        return toCamelCase(str, false);
    }

    /**
     * Drops each '.', ' ', '_' and '-' and uppercases the character after it, lowercasing all
     * others. Example: "foo_bar-BAZ" gives "fooBarBaz", or "FooBarBaz" with upperCamelCase true.
     */
    public static String toCamelCase(String str, boolean upperCamelCase) {
        PbArguments.checkNotNull(str, "str");
        if (str.isEmpty())
            return str;
        StringBuilder sb = new StringBuilder(str.length());
        // upperCamelCase only decides whether the very first character starts a word; a leading
        // separator makes it start one anyway, so "_foo" gives "Foo" in both modes.
        boolean wordStart = upperCamelCase;
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            switch (ch) {
            case '.':
            case ' ':
            case '_':
            case '-':
                // Separators are never appended; a run of them acts as one word break, and input
                // made only of separators yields an empty string.
                wordStart = true;
                break;
            default:
                if (wordStart) {
                    ch = Character.toUpperCase(ch);
                } else {
                    // Characters inside a word are forced to lower case, so acronyms are
                    // flattened: "HTTP_server" becomes "httpServer".
                    ch = Character.toLowerCase(ch);
                }
                wordStart = false;
                sb.append(ch);
                break;
            }
        }

        return sb.toString();
    }

    public static String firstCharToUpperCase(String str) {
        PbArguments.checkNotNull(str, "str");
        if (str.isEmpty())
            return str;
        char c = str.charAt(0);
        // An already uppercase first character returns the input instance itself.
        if (Character.isUpperCase(c)) {
            return str;
        }
        // Works on the first UTF-16 unit only; a leading surrogate or a character without case
        // stays as it was, though a new string is still built.
        c = Character.toUpperCase(c);
        return c + str.substring(1);
    }

    /**
     * Puts the delimiter in front of src only when dest already holds text, so a list built from
     * an empty builder has no leading delimiter: appending "a" then "b" with ',' gives "a,b". An
     * empty src after existing text still adds the delimiter.
     */
    public static void delimitedAppendCharDelimiter(
            StringBuilder dest, String src, char delimiter) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(src, "src");
        if (dest.length() > 0)
            dest.append(delimiter);
        dest.append(src);
    }

    /**
     * Compares UTF-16 units one by one after Character.toUpperCase on each side, with no full
     * Unicode case folding; a prefix longer than str fails at once.
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkNotNull(prefix, "prefix");
        if (prefix.length() > str.length()) {
            return false;
        }
        for (int i = 0; i < prefix.length(); ++i) {
            char c1 = Character.toUpperCase(str.charAt(i));
            char c2 = Character.toUpperCase(prefix.charAt(i));
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the given string ends with the given suffix ignoring case.
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkNotNull(suffix, "suffix");
        if (suffix.length() > str.length()) {
            return false;
        }
        for (int i = 0; i < suffix.length(); ++i) {
            // Walks both strings backwards from their ends: for str "file.TXT" and suffix ".txt",
            // i = 0 compares index 7 with index 3 ('T' and 't'), and i = 3 compares index 4 with
            // index 0 (both '.').
            char c1 = Character.toUpperCase(str.charAt(str.length() - 1 - i));
            char c2 = Character.toUpperCase(
                    suffix.charAt(suffix.length() - 1 - i));
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the first characters in {@code str} the same as {@code chars}.
     */
    public static boolean beginsWithChars(String str, char[] chars) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkNotNull(chars, "chars");
        PbAsserts.assertTrue(chars.length >= 0, "chars.length >= 0");

        // Unlike startsWithIgnoreCase the chars are compared exactly, case included; an empty
        // chars array matches any str.
        if (chars.length > str.length()) {
            return false;
        }
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] != str.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepend {@code chars} to {@code str}.
     */
    public static String prependChars(String str, char[] chars) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkNotNull(chars, "chars");
        PbAsserts.assertTrue(chars.length >= 0, "chars.length >= 0");

        // The chars go in first and str after them, so prependChars("bc", {'a'}) returns "abc"; an
        // empty array returns a string equal to str.
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            PbArguments.checkNotNull(c, "c");
            sb.append(c);
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Returns a {@code boolean scan result}. Skips whitespaces. The following
     * case insensitive values are recognized: true, on, yes, false, off, no
     * 
     * @deprecated
     */
    @Deprecated
    public static ScanResult<Boolean> scanBool(
            CharSequence src, boolean acceptNumbers) {
        // Converts the whole sequence to code points once and scans all of it.
        int[] buffer = getCodePoints(src);
        return scanBool(buffer, 0, buffer.length, acceptNumbers);
    }

    /**
     * Returns a {@code boolean scan result}. Skips whitespaces c.f.
     * {@link PbUnicode#isWhiteSpace(int)}. The following case insensitive values
     * are recognized: true, on, yes, false, off, no
     * 
     * @deprecated
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static ScanResult<Boolean> scanBool(
            int[] src, int offset, int length, boolean acceptNumbers) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", length, "length", src.length, "src.length");

        // An empty window gives null rather than a result with nothing read.
        if (length == 0) {
            return null;
        }

        // Two counters advance together: i counts code points in src, charsRead counts the UTF-16
        // units they take in the original text, which differ when a code point above U+FFFF needs
        // two units.
        int charsRead = 0;
        int i = 0;

        // Leading whitespace is consumed before any keyword is tried; a window of only whitespace
        // returns null below.
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        // Tries the keywords in table order and returns on the first full match; k and l restart
        // from i for each entry, so a failed partial match consumes nothing.
        for (int j = 0; j < BOOL_LUT.length; ++j) {
            int additionalCharsRead = 0;
            int k = i;
            int l = 0;
            // A code point matches a keyword letter either as the stored uppercase value or that
            // value plus 32, its lowercase form for the ASCII letters in the table: for "Yes", 'Y'
            // is 89 as stored, 'e' is 101 = 69 + 32 and 's' is 115 = 83 + 32.
            while (k < length && l < BOOL_LUT[j].upper.length
                    && (src[offset+k] == BOOL_LUT[j].upper[l]
                    || src[offset+k] == BOOL_LUT[j].upper[l] + 32)) {
                // TODO Support Unicode normalization
                additionalCharsRead += Character.charCount(src[offset+k]);
                ++k;
                ++l;
            }
            // Only the keyword's own letters must match; the code point after it is not examined,
            // so "only" reads as true through the "ON" entry with "ly" left over.
            if (l == BOOL_LUT[j].upper.length) {
                charsRead += additionalCharsRead;
                // Whitespace after the keyword is consumed too, and k ends as the number of code
                // points read counted from offset.
                for (; k < length && PbUnicode.isWhiteSpace(src[offset+k]); ++k) {
                    charsRead += Character.charCount(src[offset+k]);
                }
                return new ScanResultImpl<Boolean>(
                        BOOL_LUT[j].value, charsRead, k);
            }
        }

        if (acceptNumbers) {
            // Reached only after every keyword failed; scanDouble rescans from the start of the
            // window, skipping leading whitespace itself, and with base -1 it also accepts base
            // prefixes.
            ScanResult<Double> number = scanDouble(src, offset, length, -1);
            if (number != null) {
                // A value within epsilon of zero reads as false and any other number as true, so
                // "0.0" is false and "-3" is true; the counts are taken over from the number scan.
                if (PbDoubles.epsilonEqual(number.getValue(), 0.0)) {
                    return new ScanResultImpl<Boolean>(
                            false, number.getCharsRead(),
                            number.getCodePointsRead());
                } else {
                    return new ScanResultImpl<Boolean>(
                            true, number.getCharsRead(),
                            number.getCodePointsRead());
                }
            }
        }

        return null;
    }

    /**
     * Scans a Base prefix like "0x". See constant {@code BASE_PREFIX_LUT}.
     * Whitespaces will not be skipped.
     */
    private static ScanResult<Integer> scanBasePrefix(
            final int[] src, final int offset, final int length) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", length, "length", src.length, "src.length");

        // Returns the first entry whose code points all match at the window start; an entry longer
        // than the window is skipped, which keeps src[j+offset] inside it. Example: for "0x1F"
        // entries 0 to 5 stop at 'x' and entry 6 returns base 16 with 2 chars and 2 code points
        // read.
        for (int i = 0; i < BASE_PREFIX_LUT.length; ++i) {
            if (length >= BASE_PREFIX_LUT[i].chars.length) {
                int j = 0;
                int charsRead = 0;
                for (; j < BASE_PREFIX_LUT[i].chars.length
                        && src[j+offset] == BASE_PREFIX_LUT[i].chars[j]; ++j) {
                    charsRead += Character.charCount(src[j+offset]);
                }
                // j reaches the entry length only if no code point differed; partial matches fall
                // through to the next entry, and null means no prefix was found.
                if (j == BASE_PREFIX_LUT[i].chars.length) {
                    return new ScanResultImpl<Integer>(
                            Integer.valueOf(BASE_PREFIX_LUT[i].base), charsRead,
                            j);
                }
            }
        }

        return null;
    }

    /**
     * Integer scan from string. Skips whitespaces. Accepts at most one "-" or
     * "+" sign. Allows recognition of base prefixes (see constant
     * {@code BASE_PREFIX_LUT}).
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    public static ScanResult<Integer> scanInt(CharSequence src) {
        // -1 selects automatic base detection through a prefix, defaulting to 10.
        return scanInt(src, -1);
    }

    /**
     * Integer scan from string. Skips whitespaces. Accepts at most one "-" or
     * "+" sign. Allows recognition of base prefixes (see constant
     * {@code BASE_PREFIX_LUT}).
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    public static ScanResult<Integer> scanInt(CharSequence src, int base) {
        int[] buffer = getCodePoints(src);
        return scanInt(buffer, 0, buffer.length, base);
    }

    /**
     * Integer scan from string. Skips whitespaces. Accepts at most one "-" or
     * "+" sign. Allows recognition of base prefixes (see constant
     * {@code BASE_PREFIX_LUT}).
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param offset
     * @param length
     *            of scan range.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static ScanResult<Integer> scanInt(
            int[] src, int offset, int length, int base) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", length, "length", src.length, "src.length");

        // Bases outside 2 to 36, other than the -1 marker, raise an exception instead of giving a
        // null result.
        if (!(2 <= base && base <= 36) && base != -1) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }

        if (length == 0) {
            return null;
        }

        int charsRead = 0;
        int i = 0;
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        // A sign may come first; haveSign records it so that no second sign is taken after a base
        // prefix.
        int sign = 1;
        boolean haveSign = false;
        if (src[offset+i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        } else if (src[offset+i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        }

        // Whitespace is allowed between sign and number, so "- 5" reads as -5.
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        // A prefix is looked for only in automatic mode, at the position after any sign; without
        // one the base falls back to 10.
        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src,
                    offset+i, length-i);
            if (rBase != null) {
                base = rBase.getValue();
                // i advances by code points and charsRead by UTF-16 units, matching how the prefix
                // scan counted them.
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
                charsRead += Character.charCount(src[offset+i]);
            }

            if (i >= length)
                return null;

            // A sign that did not come before the prefix may follow it, so "-0x10" and "0x-10"
            // both give -16.
            if (!haveSign) {
                if (src[offset+i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                } else if (src[offset+i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                }

                for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
                    charsRead += Character.charCount(src[offset+i]);
                }

                if (i >= length)
                    return null;
            }
        }

        // valChars counts accepted digits only; sign, prefix and whitespace do not count, so a
        // text without a digit returns null.
        int valChars = 0;
        int val = 0;

        for (; i < length; ++i) {
            int digit;

            try {
                // A code point that is not a digit of the chosen base ends the number, with the
                // exception serving as the end signal.
                digit = PbUnicode.baseNDigitValue(src[offset+i], base);
            } catch (NumberFormatException e) {
                break;
            }

            // The sign is applied to each digit rather than once at the end, so a negative number
            // is built downward and Integer.MIN_VALUE fits: "-12" goes 0, -1, -12. A digit that
            // would overflow ends the scan with the value so far, so eleven nines give 999999999
            // and leave two nines unread.
            if (PbIntegers.isMulOk(val, base)
                    && PbIntegers.isAddOk(val * base, sign * digit)) {
                val = val * base + sign * digit;
                ++valChars;
                charsRead += Character.charCount(src[offset+i]);
            } else {
                break;
            }
        }

        if (valChars == 0) {
            return null;
        }

        // Trailing whitespace is consumed so the caller continues right at the next token.
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        // i is the count of code points consumed from offset, not an index into src.
        return new ScanResultImpl<Integer>(val, charsRead, i);
    }

    /**
     * Long scan from string. Skips whitespaces. Accepts at most one "-" or "+"
     * sign. Allows recognition of base prefixes (see constant
     * {@code BASE_PREFIX_LUT}).
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    public static ScanResult<Long> scanLong(CharSequence src, int base) {
        int[] buffer = getCodePoints(src);
        return scanLong(buffer, 0, buffer.length, base);
    }

    /**
     * Long scan from string. Skips whitespaces. Accepts at most one "-" or "+"
     * sign. Allows recognition of base prefixes (see constant
     * {@code BASE_PREFIX_LUT}).
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param offset
     * @param length
     *            of scan range.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static ScanResult<Long> scanLong(
            int[] src, int offset, int length, int base) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", length, "length", src.length, "src.length");

        if (!(2 <= base && base <= 36) && base != -1) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }

        if (length == 0) {
            return null;
        }

        int charsRead = 0;
        int i = 0;
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        int sign = 1;
        boolean haveSign = false;
        if (src[offset+i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        } else if (src[offset+i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        }

        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        // Prefix detection and the second chance for a sign work exactly as in the int scanner.
        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src,
                    offset+i, length-i);
            if (rBase != null) {
                base = rBase.getValue();
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
                charsRead += Character.charCount(src[offset+i]);
            }

            if (i >= length)
                return null;

            if (!haveSign) {
                if (src[offset+i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                } else if (src[offset+i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                }

                for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
                    charsRead += Character.charCount(src[offset+i]);
                }

                if (i >= length)
                    return null;
            }
        }

        int valChars = 0;
        // Same steps as the int scanner with a long accumulator and overflow tested through
        // PbLongs, so the range reaches Long.MIN_VALUE and Long.MAX_VALUE.
        long val = 0;

        for (; i < length; ++i) {
            int digit;

            try {
                digit = PbUnicode.baseNDigitValue(src[offset+i], base);
            } catch (NumberFormatException e) {
                break;
            }

            if (PbLongs.isMulOk(val, base)
                    && PbLongs.isAddOk(val * base, sign * digit)) {
                val = val * base + sign * digit;
                ++valChars;
                charsRead += Character.charCount(src[offset+i]);
            } else {
                break;
            }
        }

        if (valChars == 0) {
            return null;
        }

        // The result reports code points consumed from offset and UTF-16 units including trailing
        // whitespace.
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        return new ScanResultImpl<Long>(val, charsRead, i);
    }

    /**
     * Double scan from string.
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    public static ScanResult<Double> scanDouble(CharSequence src, int base) {
        int[] buffer = getCodePoints(src);
        return scanDouble(buffer, 0, buffer.length, base);
    }

    /**
     * Double scan from string.
     * 
     * @param src
     *            String to scan. null not allowed.
     * @param offset
     * @param length
     *            of scan range.
     * @param base
     *            [2..36], or -1 for automatic base detection,
     *            e.g. recognize hexadecimal prefix.
     * 
     * @deprecated
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static ScanResult<Double> scanDouble(
            int[] src, int offset, int length, int base) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", length, "length", src.length, "src.length");

        if (!(2 <= base && base <= 36) && base != -1) {
            throw new IllegalArgumentException("Invalid base: " + base);
        }

        if (length == 0) {
            return null;
        }

        int charsRead = 0;
        int i = 0;
        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        int sign = 1;
        boolean haveSign = false;
        if (src[offset+i] == '-') {
            sign = -1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        } else if (src[offset+i] == '+') {
            sign = 1;
            haveSign = true;
            charsRead += Character.charCount(src[offset+i]);
            ++i;
        }

        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (i >= length)
            return null;

        if (base == -1) {
            ScanResult<Integer> rBase = scanBasePrefix(src,
                    offset+i, length-i);
            if (rBase != null) {
                base = rBase.getValue();
                i += rBase.getCodePointsRead();
                charsRead += rBase.getCharsRead();
            } else {
                base = 10;
            }

            for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
                charsRead += Character.charCount(src[offset+i]);
            }

            if (i >= length)
                return null;

            if (!haveSign) {
                if (src[offset+i] == '-') {
                    sign = -1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                } else if (src[offset+i] == '+') {
                    sign = 1;
                    haveSign = true;
                    charsRead += Character.charCount(src[offset+i]);
                    ++i;
                }

                for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]);
                        ++i) {
                    charsRead += Character.charCount(src[offset+i]);
                }

                if (i >= length)
                    return null;
            }
        }

        boolean havePoint = false;
        int valChars = 0;
        double val = 0;
        // The fraction is built digit by digit: pointMultiplier starts at 1/base and is divided by
        // base after each fraction digit, so in base 10 the weights run 0.1, 0.01 and so on.
        double pointMultiplier = 1. / base;

        for (; i < length; ++i) {
            int digit;

            // Either '.' or ',' marks the fraction; the first switches to fraction mode and a
            // second ends the number, so "1,5.2" reads as 1.5 and leaves ".2".
            if (src[offset+i] == '.' || src[offset+i] == ',') {
                if (!havePoint)
                    havePoint = true;
                else
                    break;
            } else {
                try {
                    digit = PbUnicode.baseNDigitValue(src[offset+i], base);
                } catch (NumberFormatException e) {
                    break;
                }
                // Example in base 10, "-1.25": the integer part gives -1, then 2 adds 0.1 * -2 and
                // 5 adds 0.01 * -5, giving -1.25 up to rounding.
                if (!havePoint) {
                    val = val * base + sign * digit;
                } else {
                    val += pointMultiplier * sign * digit;
                    pointMultiplier /= base;
                }
            }
            // valChars and charsRead advance for the separator as well as for digits.
            ++valChars;
            charsRead += Character.charCount(src[offset+i]);
        }

        for (; i < length && PbUnicode.isWhiteSpace(src[offset+i]); ++i) {
            charsRead += Character.charCount(src[offset+i]);
        }

        if (valChars == 0) {
            return null;
        }

        return new ScanResultImpl<Double>(val, charsRead, i);
    }

    /**
     * c.f. String.split( "\\s+" )
     * 
     * @param str
     *            to split. May not be null
     * @return array of sub strings
     * @see PbStringsGwtEmulation#splitWhitspace(String)
     */
    public static String[] splitWhitspace(String str) {
        // Null is rejected here before delegating to StringsGwtEmulation.
        PbArguments.checkNotNull(str, "str");
        return StringsGwtEmulation.splitWhitspace(str);
    }

    /**
     * c.f. String.format( String, Object... )
     * 
     * @see PbStringsGwtEmulation#format(String, Object...)
     */
    public static String format(String format, Object... args) {
        // No argument checks here; format and args go straight to StringsGwtEmulation.
        return StringsGwtEmulation.format(format, args);
    }

    public static boolean isValidUtf16(String str) {
        PbArguments.checkNotNull(str, "str");
        for (int i = 0; i < str.length(); ++i) {
            char c1 = str.charAt(i);
            int codePoint;
            if (Character.isHighSurrogate(c1)) {
                ++i;
                if (i >= str.length()) {
                    return false;
                }
                char c2 = str.charAt(i);
                if (!Character.isLowSurrogate(c2)) {
                    return false;
                }
                codePoint = Character.toCodePoint(c1, c2);
            } else {
                // Any other unit, a lone low surrogate included, is checked as a code point by
                // itself.
                codePoint = c1;
            }
            // The first code point that PbChars.isCodePointOk rejects ends the check with false.
            if (!PbChars.isCodePointOk(codePoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a {@link String} from the unsigned US ASCCI code bytes. All
     * the bytes of {@code byteValue >= 128U} will be encoded as U+FFFD, the
     * Unicode replacement character.
     */
    public static String fromAsciiBytes(byte[] asciiBytes) {
        PbArguments.checkNotNull(asciiBytes, "asciiBytes");
        return fromAsciiBytes(asciiBytes, 0, asciiBytes.length);
    }

    /**
     * Creates a {@link String} from the unsigned US ASCCI code bytes. All
     * the bytes of {@code byteValue >= 128U} will be encoded as U+FFFD, the
     * Unicode replacement character.
     */
    public static String fromAsciiBytes(
            byte[] asciiBytes, int offset, int count) {
        PbArguments.checkNotNull(asciiBytes, "asciiBytes");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", count, "count",
                asciiBytes.length, "asciiBytes.length");

        // One char per byte, so the string length always equals count.
        char[] result = new char[count];

        for (int i = 0; i < count; ++i) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -61 becomes 195 and
            // is replaced, while 65 stays 'A'.
            int value = (int)(asciiBytes[offset+i] & 0xFFL);
            if (value <= 0x7F) {
                result[i] = (char)value;
            } else {
                result[i] = (char)(0xFFFD); // Unicode replacement character
            }
        }

        return new String(result, 0, result.length);
    }

    public static byte[] toAsciiBytes(CharSequence src) {
        PbArguments.checkNotNull(src, "src");
        // One byte per code point, so a surrogate pair becomes a single '?' and the fill character
        // is never used.
        byte[] result = new byte[Character.codePointCount(src, 0, src.length())];
        toAsciiBytes(src, result, 0, result.length, '\0');
        return result;
    }

    public static void toAsciiBytes(
            CharSequence src, byte[] asciiBytes, int offset, int count,
            char fillChar) {
        PbArguments.checkNotNull(src, "src");
        PbArguments.checkNotNull(asciiBytes, "asciiBytes");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", count, "count",
                asciiBytes.length, "asciiBytes.length");

        PbCodePointIterator it = PbCodePointIterator.newInstance(src);

        // Writes exactly count bytes from offset: a shorter src is padded with fillChar and code
        // points beyond count are ignored, e.g. "ab" with count 4 and fill ' ' gives 'a', 'b', '
        // ', ' '.
        for (int i = offset; count > 0; --count) {
            final int codePoint;

            if (it.hasNext()) {
                codePoint = it.next();
            } else {
                codePoint = fillChar;
            }

            // Non-ASCII code points become '?', and so does a non-ASCII fillChar, since it passes
            // the same test.
            if (PbChars.isAscii(codePoint)) {
                asciiBytes[i] = (byte)codePoint;
            } else {
                // NOTE: '?' is always encoded as 1 char (UTF-16)
                asciiBytes[i] = '?';
            }

            ++i;
        }
    }

    public static String fromUtf8(byte[] utf8Bytes) {
        PbArguments.checkNotNull(utf8Bytes, "utf8Bytes");
        try {
            // UTF-8 is a charset every Java platform must support, so the AssertionError marks a
            // path that is not taken; malformed bytes are replaced with U+FFFD by the String
            // constructor.
            return new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String fromUtf8(
            byte[] utf8Bytes, int offset, int count) {
        PbArguments.checkNotNull(utf8Bytes, "utf8Bytes");
        PbArrayUtils.checkOffsetAndCount(
                offset, "offset", count, "count",
                utf8Bytes.length, "utf8Bytes.length");

        try {
            // Decodes only the count bytes from offset, after the window was checked against the
            // array length.
            return new String(utf8Bytes, offset, count, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] toUtf8(String str) {
        PbArguments.checkNotNull(str, "str");
        try {
            // getBytes replaces characters it cannot encode, such as unpaired surrogates, with the
            // encoder's replacement bytes instead of throwing.
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @param charSequence
     *            May not be null.
     * @return the code points in the string.
     */
    public static int[] getCodePoints(CharSequence charSequence) {
        PbArguments.checkNotNull(charSequence, "charSequence");
        // Counting first lets the array be allocated at its exact size before a second pass fills
        // it.
        int codePointCount = getCodePointCount(charSequence);
        int[] codePoints = new int[codePointCount];

        PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
        while (it.hasNext()) {
            codePoints[it.nextCodePointIndex()] = it.next();
        }

        return codePoints;
    }

    public static int getCodePointCount(CharSequence charSequence) {
        PbArguments.checkNotNull(charSequence, "charSequence");
        PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
        while (it.hasNext()) {
            it.next();
        }
        // After the full pass the count is taken as the index of the last code point visited plus
        // one.
        return it.previousCodePointIndex() + 1;
    }

    /**
     * @param str
     *            The string to read from
     * @param pos
     *            The position to read from
     * @return the next char.
     * @throws PbParsingException
     *             if at end of string
     */
    public static char readChar(String str, int pos)
            throws PbParsingException {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        // pos may equal str.length(); that case is reported by the parse exception below, while a
        // larger pos fails the argument check.
        PbArguments.checkLessOrEqual(pos, "pos", str.length(), "str.length()");

        if (pos == str.length()) {
            throw new PbParsingException(
                    "End of string. String: " + str + ", Pos: " + pos);
        }

        return str.charAt(pos);
    }

    public static boolean isEndOfStr(String str, int pos) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        PbArguments.checkLessOrEqual(pos, "pos", str.length(), "str.length()");

        // True only when pos is one past the last char, the position at which readChar throws.
        return str.length() == pos;
    }

    public static String normalizeNfc(String src) {
        // Each normalization form takes the same steps, copy to code points, normalize, convert
        // back, differing only in the normalize call.
        return PbCodePointString.copyOf(src).normalizeNfc().toString();
    }

    public static String normalizeNfd(String src) {
        return PbCodePointString.copyOf(src).normalizeNfd().toString();
    }

    public static String normalizeNfkc(String src) {
        return PbCodePointString.copyOf(src).normalizeNfkc().toString();
    }

    public static String normalizeNfkd(String src) {
        return PbCodePointString.copyOf(src).normalizeNfkd().toString();
    }

    //
    // Implementation
    //

    public interface ScanResult<T> {
        public abstract T getValue();

        /**
         * UTF-16 units consumed from the original text, whitespace, sign and prefix included; use
         * it to advance an index into a String.
         */
        public abstract int getCharsRead();

        /**
         * Code points consumed from the window start; use it to advance offset in the int array.
         */
        public abstract int getCodePointsRead();
    }

    @Deprecated
    private static class ScanResultImpl<T> implements ScanResult<T> {
        /**
         * Set only by the constructor and without setters, so a result keeps its values once
         * returned.
         */
        private T value = null;
        private int charsRead = 0;
        private int codePointsRead = 0;

        public ScanResultImpl(T value, int charsRead, int codePointsRead) {
            this.value = value;
            this.charsRead = charsRead;
            this.codePointsRead = codePointsRead;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public int getCharsRead() {
            return charsRead;
        }

        @Override
        public int getCodePointsRead() {
            return codePointsRead;
        }

        @Override
        public String toString() {
            return "ScanResult [value=" + value + ", charsRead=" + charsRead
                    + ", codePointsRead=" + codePointsRead + "]";
        }
    }

    /**
     * One scanBool keyword: value is returned on a match, upper holds the keyword's uppercase code
     * points.
     */
    private static class BoolLut {
        public BoolLut(boolean value, int[] upper) {
            this.value = value;
            this.upper = upper;
        }

        public boolean value = false;
        public int[] upper = null;
    }

    /**
     * Searched in index order by scanBool, which returns on the first entry that matches in full.
     */
    private static final BoolLut[] BOOL_LUT = new BoolLut[6];
    // NOTE: Unicode problem: Upper and lower case comparison is broken!
    static {
        BOOL_LUT[0] = new BoolLut(true, getCodePoints("TRUE"));
        BOOL_LUT[1] = new BoolLut(true, getCodePoints("ON"));
        BOOL_LUT[2] = new BoolLut(true, getCodePoints("YES"));
        BOOL_LUT[3] = new BoolLut(false, getCodePoints("FALSE"));
        BOOL_LUT[4] = new BoolLut(false, getCodePoints("OFF"));
        BOOL_LUT[5] = new BoolLut(false, getCodePoints("NO"));
    }

    private static class BasePrefixLut {
        public BasePrefixLut(int base, int[] chars) {
            this.base = base;
            this.chars = chars;
        }

        public int base = 0;
        public int[] chars = null;
    }

    /**
     * Eight letter prefixes for bases 2, 8, 10 and 16 in both letter cases, then the base written
     * in decimal plus a colon for each base from 2 to 36, so "2:101" reads as 5.
     */
    private static final BasePrefixLut[] BASE_PREFIX_LUT =
            new BasePrefixLut[43];
    static {
        BASE_PREFIX_LUT[0] = new BasePrefixLut(2, getCodePoints("0b"));
        BASE_PREFIX_LUT[1] = new BasePrefixLut(2, getCodePoints("0B"));
        BASE_PREFIX_LUT[2] = new BasePrefixLut(8, getCodePoints("0o"));
        BASE_PREFIX_LUT[3] = new BasePrefixLut(8, getCodePoints("0O"));
        BASE_PREFIX_LUT[4] = new BasePrefixLut(10, getCodePoints("0d"));
        BASE_PREFIX_LUT[5] = new BasePrefixLut(10, getCodePoints("0D"));
        BASE_PREFIX_LUT[6] = new BasePrefixLut(16, getCodePoints("0x"));
        BASE_PREFIX_LUT[7] = new BasePrefixLut(16, getCodePoints("0X"));

        // Entries must match in full, so "2:" does not shadow "20:" to "29:": for "25:" it fails
        // at '5' and the search goes on.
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
     * Private, so no instance can be created; the final class already rules out subclasses.
     */
    private PbStrings() {
        // Prevents instantiation and inheritance
    }

}
