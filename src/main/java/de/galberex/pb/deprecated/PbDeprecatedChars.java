package de.galberex.pb.deprecated;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBytes;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbIntegers;

import java.io.UnsupportedEncodingException;

/**
 * Character and string related utilities.
 */
public class PbDeprecatedChars {

    /**
     * Convert <code>src</code> to a byte array with values taken from the ASCII
     * table: characters with code point less than 128 are converted directly to
     * the value of their code point, all other code points will be converted to
     * '?' = 63.
     *
     * <code>null</code> default values are not supported, use an empty
     * string <code>""</code> instead.
     *
     * <code>src</code> must not exceed <code>Integer.MAX_VALUE</code>
     * code points.
     *
     * @param src             String to convert
     * @param trailingNull    <code>true</code> if the result array should end with a 0 byte
     * @return                converted string as unsigned byte array
     */
    public static byte[] convertToAscii(String src, boolean trailingNull) {
        if (null == src)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        // A String can hold at most Integer.MAX_VALUE chars; the check keeps resultLength + 1 for
        // the trailing null from overflowing.
        if (src.length() >= Integer.MAX_VALUE)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lt("src.length()", src.length(), "Integer.MAX_VALUE", Integer.MAX_VALUE));
        // The size is in code points, not chars, so a surrogate pair becomes a single '?' byte.
        int resultLength = src.codePointCount(0, src.length());
        if (trailingNull)
            ++resultLength;

        byte[] result = new byte[resultLength];
        int i = 0;
        // Advancing by Character.charCount steps over both halves of a surrogate pair so that i
        // stays in line with resultLength.
        for (int codePointOffset = 0, codePoint; codePointOffset < src.length(); codePointOffset += Character.charCount(codePoint)) {
            codePoint = src.codePointAt(codePointOffset);
            if (codePoint <= 127)
                result[i] = (byte)codePoint;
            else
                result[i] = '?';
            ++i;
        }
        if (trailingNull)
            result[i] = 0;
        return result;
    }

    /**
     * Convert the {@code byte[]} <code>src</code> to a {@code String}
     * interpreting each value as a Unicode char in the range 0..127.
     * Values between 0 and 127 will be printed as their ASCII representation.
     * All other values will be converted to the Unicode replacement character U+FFFD.
     *
     * @param src           byte array with unsigned values
     * @param detectLength  <code>true</code> if the first trailing 0 value
     *                      should be interpreted as marking the end of the valid byte range
     * @return              converted string
     */
    public static String convertFromAscii(byte[] src, boolean detectLength) {
        if (null == src) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        }
        return convertFromAscii(src, 0, src.length, detectLength);
    }

    /**
     * Convert the {@code byte[]} <code>src</code> to a {@code String}
     * interpreting each value as a Unicode char in the range 0..127.
     * Values between 0 and 127 will be printed as their ASCII representation.
     * All other values will be converted to the Unicode replacement character U+FFFD.
     *
     * @param src           byte array with unsigned values
     * @param srcOffset     0-based byte index of first byte from <code>src</code> to convert
     * @param srcLength     number of values starting from <code>srcOffset</code>
     * @param detectLength  <code>true</code> if the first trailing 0 value
     *                      should be interpreted as marking the end of the valid byte range
     * @return              converted string
     */
    public static String convertFromAscii(byte[] src, int srcOffset, int srcLength, boolean detectLength) {
        if (null == src)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        if (srcOffset < 0)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("srcOffset", srcOffset, "0", 0));
        if (srcLength < 0)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("srcLength", srcLength, "0", 0));
        if (!PbIntegers.isAddOk(srcOffset, srcLength))
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("srcOffset", srcOffset, "srcLength", srcLength));
        if ((srcOffset + srcLength) > src.length)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("srcOffset + srcLength", srcOffset + srcLength, "src.length", src.length));

        int length = srcLength;
        if (detectLength) {
            // Only the first 0 byte ends the string; when there is none, all srcLength bytes are
            // converted.
            for (int i = 0; i < srcLength; ++i) {
                if (src[srcOffset + i] == 0) {
                    length = i;
                    break;
                }
            }
        }

        int[] result = new int[length];
        for (int i = 0; i < length; ++i) {
            // The mask gives 0..255, so bytes 0x80..0xFF become U+FFFD instead of negative code
            // points.
            int value = src[srcOffset + i] & 0xFF;
            if (value <= 127) {
                result[i] = value;
            }
            else {
                result[i] = 0xFFFD;     // the Unicode replacement character
            }
        }

        return new String(result, 0, result.length);
    }

    /**
     * Convert the int array <code>src</code> from a Unicode codePoint array to a UTF-8
     * array in a byte array as unsigned values.
     * @param src              Unicode code points
     * @param srcOffset        start offset for src
     * @param srcLength        length starting with offset
     * @param addTrailingZero  if true: add an extra 0 value at the end
     * @return length of complete utf8 representation
     */
    public static int convertToUtf8(int[] src, int srcOffset, int srcLength, boolean addTrailingZero) {
        return convertToUtf8Impl(null, src, srcOffset, srcLength, addTrailingZero);
    }

    /**
     * Convert the int array <code>src</code> from a Unicode codePoint array to a UTF-8
     * array in a byte array as unsigned values and store the result in <code>dest</code>.
     * @param dest             destination array
     * @param src              Unicode code points
     * @param srcOffset        start offset for src
     * @param srcLength        length starting with offset
     * @param addTrailingZero  if true: add an extra 0 value at the end
     * @return length of complete utf8 representation
     */
    public static int convertToUtf8(byte[] dest, int[] src, int srcOffset, int srcLength, boolean addTrailingZero) {
        return convertToUtf8Impl(dest, src, srcOffset, srcLength, addTrailingZero);
    }

    /**
     * The actual implementation of the UTF8 conversion method.
     * The argument <code>dest</code> can be <code>null</code>,
     * in which case the function only computes the resulting length.
     *
     * @param dest
     * @param src
     * @param srcOffset
     * @param srcLength
     * @param addTrailingZero
     * @return
     */
    public static int convertToUtf8Impl(byte[] dest, int[] src, int srcOffset, int srcLength, boolean addTrailingZero) {
        // dest may be null or too short: the full encoded length is still counted and returned,
        // but only bytes that fit are written, so a caller can size dest with a first pass.
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", srcLength, "srcLength", src.length, "src.length");

        int compLen = 0;
        int out = 0;
        byte[] addChars = new byte[4];
        for (int i = srcOffset; i < srcOffset + srcLength; ++i) {
            int codePoint = src[i];
            // Invalid code points are encoded as U+FFFD, which takes 3 bytes, e.g. EF BF BD.
            if (!PbChars.isCodePointOk(codePoint))
                codePoint = 0xFFFD;
            int addLen;
            if (codePoint <= 0x7F) {
                addLen = 1;
                addChars[0] = PbBytes.fromIntUnsigned(codePoint & 0x7F);
            }
            else if (codePoint <= 0x7FF) {
                addLen = 2;
                // Two-byte form 110xxxxx 10xxxxxx; e.g. U+00E9 becomes C3 A9.
                addChars[0] = PbBytes.fromIntUnsigned(0b11000000 | ((codePoint >> 6) & 0x1F));
                addChars[1] = PbBytes.fromIntUnsigned(0b10000000 | (codePoint & 0x3F));
            }
            else if (codePoint <= 0xFFFF) {
                addLen = 3;
                addChars[0] = PbBytes.fromIntUnsigned(0b11100000 | ((codePoint >> 12) & 0xF));
                addChars[1] = PbBytes.fromIntUnsigned(0b10000000 | ((codePoint >> 6) & 0x3F));
                addChars[2] = PbBytes.fromIntUnsigned(0b10000000 | (codePoint & 0x3F));
            }
            else {
                PbAsserts.assertTrue(codePoint <= 0x10FFFF, "codePoint <= 0x10ffff");
                addLen = 4;
                // Four-byte form 11110xxx and three continuation bytes, e.g. U+1F600 becomes F0 9F
                // 98 80.
                addChars[0] = PbBytes.fromIntUnsigned(0b11110000 | ((codePoint >> 18) & 0x7));
                addChars[1] = PbBytes.fromIntUnsigned(0b10000000 | ((codePoint >> 12) & 0x3F));
                addChars[2] = PbBytes.fromIntUnsigned(0b10000000 | ((codePoint >> 6) & 0x3F));
                addChars[3] = PbBytes.fromIntUnsigned(0b10000000 | (codePoint & 0x3F));
            }
            PbIntegers.assertAddOk(compLen, "compLen", addLen, "addLen");
            compLen += addLen;

            if (dest != null) {
                for (int j = 0; j < addLen; ++j) {
                    // Bytes past the end of dest are dropped, so a sequence can be cut off partway
                    // while compLen still counts it in full.
                    if (out < dest.length) {
                        dest[out++] = addChars[j];
                    }
                }
            }
        }
        // Checked even without a trailing zero so that the optional increment below can never
        // overflow.
        PbIntegers.assertAddOk(compLen, "compLen", 1, "1");
        if (addTrailingZero) {
            ++compLen;
            if (dest != null && out < dest.length) {
                dest[out++] = 0;
            }
        }
        return compLen;
    }

    /**
     * Convert <code>src</code> to an UTF-8 byte array.
     *
     * @param src String to convert
     * @return    converted string as (UTF-8) byte array
     */
    public static byte[] convertToUtf8(String src) {
        if (null == src)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        try {
            // Every Java platform must support UTF-8, so the catch cannot be reached and is turned
            // into an AssertionError.
            return src.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Convert the byte array <code>src</code> in UTF-8 to a Unicode String, where
     * each element of <code>src</code> is an unsigned value.
     *
     * Invalid UTF-8 characters are handled as follows:
     * -> a wrong continuation byte yields the replacement character U+FFFD and is itself dropped
     * -> an invalid lead byte yields U+FFFD; following continuation bytes are ignored
     *
     * @param src        UTF-8 encoded string as byte array
     * @return           decoded string
     */
    public static String convertFromUtf8(byte[] src) {
        if (src == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        return convertFromUtf8(src, 0, src.length);
    }

    /**
     * Convert the byte array <code>src</code> in UTF-8 to a Unicode String, where
     * each element of <code>src</code> is an unsigned value.
     *
     * Invalid UTF-8 characters are handled as follows:
     * -> a wrong continuation byte yields the replacement character U+FFFD and is itself dropped
     * -> an invalid lead byte yields U+FFFD; following continuation bytes are ignored
     *
     * @param src        UTF-8 encoded string as byte array
     * @param srcOffset  starting offset in src
     * @param srcLength  number of bytes to convert, starting at offset
     * @return           decoded string
     */
    public static String convertFromUtf8(byte[] src, int srcOffset, int srcLength) {
        if (src == null)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("src"));
        if (srcOffset < 0)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("srcOffset", srcOffset, "0", 0));
        if (srcLength < 0)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("srcLength", srcLength, "0", 0));
        if (!PbIntegers.isAddOk(srcOffset, srcLength))
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("srcOffset", srcOffset, "srcLength", srcLength));
        if ((srcOffset + srcLength) > src.length)
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("srcOffset + srcLength", srcOffset + srcLength, "src.length", src.length));

        final int STATE_READ       = 0;    // reading from outside representation sequence
        final int STATE_EXT        = 1;    // reading extension of UTF8 sequence
        final int STATE_IGNORE     = 2;    // ignoring continuation bytes until an ASCII or lead byte appears
        // Sized to srcLength because each input byte adds at most one code point to dest.
        int[] dest = new int[srcLength];
        int   cellPos   = 0;    // position where the current char with high-byte-cnt bytes will be written
        int   cellCount = 0;
        int[] cells = new int[4];

        int state = STATE_READ;
        int out = 0;

        for (int i = 0; i < srcLength; i++) {
            int sb = src[i + srcOffset] & 0xFF;    // convert to unsigned byte
            switch (state) {
            case STATE_READ:
                if ((sb & 0b10000000) == 0) {      // highest bit is 0
                    if (!PbIntegers.isAddOk(out, 1))
                        throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("out", out, "1", 1));
                    dest[out++] = sb & 0b01111111;
                }
                else {
                    // A lead byte starts a sequence; cells[0] holds its payload bits and cellCount
                    // is the total byte count.
                    state = STATE_EXT;
                    // determine # of bytes required to represent the char and store the marker bits
                    cellPos = 1;
                    if ((sb & 0b11100000) == 0b11000000) {
                        cells[0] = sb & 0b00011111;
                        cellCount = 2;
                    }
                    else if ((sb & 0b11110000) == 0b11100000) {
                        cells[0] = sb & 0b00001111;
                        cellCount = 3;
                    }
                    else if ((sb & 0b11111000) == 0b11110000){
                        cells[0] = sb & 0b00000111;
                        cellCount = 4;
                    }
                    else {
                        // Continuation bytes (10xxxxxx) and 5- or 6-byte lead bytes are invalid
                        // here; they give one U+FFFD and continuation bytes after them are skipped.
                        if (!PbIntegers.isAddOk(out, 1))
                            throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("out", out, "1", 1));
                        dest[out++] = 0xFFFD;
                        state = STATE_IGNORE;
                    }
                }
                break;
            case STATE_EXT:
                // if this is not a continuation byte: emit the replacement character instead
                if ((sb & 0b11000000) != 0b10000000) {
                    if (!PbIntegers.isAddOk(out, 1))
                        throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("out", out, "1", 1));
                    dest[out++] = 0xFFFD;
                    state = STATE_READ;
                }
                else {
                    cells[cellPos++] = sb & 0b00111111;
                    if (cellPos == cellCount) {
                        // Joins the 6-bit groups, e.g. C3 A9: (0x03 << 6) | 0x29 = 0xE9.
                        int dc = cells[0];
                        for (int j = 1; j < cellCount; ++j) {
                            dc <<= 6;
                            dc |= cells[j];
                        }
                        if (!PbIntegers.isAddOk(out, 1))
                            throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("out", out, "1", 1));
                        // A code point that fails the check is dropped without any replacement;
                        // overlong forms are not rejected here.
                        if (PbChars.isCodePointOk(dc))    // the code check is made only here
                            dest[out++] = dc;
                        state = STATE_READ;
                    }
                }
                break;
            case STATE_IGNORE:
                if ((sb & 0b10000000) == 0) {
                    state = STATE_READ;
                    --i;    // process this byte again in STATE_READ
                }
                else if ((sb & 0b11000000) == 0b11000000) {
                    state = STATE_READ;
                    --i;    // process this byte again in STATE_READ
                }
                break;
            }
        }
        // A sequence still open when the input ends is dropped without a replacement character.
        return new String(dest, 0, out);
    }
}
