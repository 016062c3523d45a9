/*
 * Maps each Charset to a charset name for decoding and to a text for display. The static
 * initializer fills two EnumMaps once from the private Values enum. getBomLength reads the first
 * bytes of a buffer and returns the byte count of the byte order mark the charset expects. It
 * returns zero when those bytes do not match or the charset has no mark. CsvParser passes
 * toFormatString's result to readString when decoding a buffer.
 */
package de.galberex.anfe.csv;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.UnimplementedEnumError;

import java.util.EnumMap;

public final class CharsetUtils {
    /**
     * Every Charset constant needs an entry here; otherwise the lookup yields null and reaches the
     * assertNotNull check in toFormatString.
     */
    private static final EnumMap<Charset, String> FORMAT_STRING;

    private static final EnumMap<Charset, String> DISPLAY_TEXT;

    static {
        FORMAT_STRING = new EnumMap<>(Charset.class);
        FORMAT_STRING.put(Charset.US_ASCII, Values.US_ASCII_FORMAT.toString());
        FORMAT_STRING.put(Charset.ISO_8859_1, Values.ISO8859_1_FORMAT.toString());
        FORMAT_STRING.put(Charset.UTF_8_NO_BOM, Values.UTF8_NO_BOM_FORMAT.toString());
        // Both UTF-8 variants map to the same decoder name, UTF-8; the BOM variant differs only in
        // its BOM length.
        FORMAT_STRING.put(Charset.UTF_8_BOM, Values.UTF8_BOM_FORMAT.toString());
        // UTF-16BE and UTF-16LE fix the byte order by name instead of reading it from a byte order
        // mark.
        FORMAT_STRING.put(Charset.UTF_16_BE, Values.UTF16_BE_FORMAT.toString());
        FORMAT_STRING.put(Charset.UTF_16_LE, Values.UTF16_LE_FORMAT.toString());
        FORMAT_STRING.put(Charset.UTF_32_BE, Values.UTF32_BE_FORMAT.toString());
        FORMAT_STRING.put(Charset.UTF_32_LE, Values.UTF32_LE_FORMAT.toString());
        FORMAT_STRING.put(Charset.WINDOWS_1252, Values.WINDOWS1252_FORMAT.toString());

        DISPLAY_TEXT = new EnumMap<>(Charset.class);
        DISPLAY_TEXT.put(Charset.US_ASCII, Values.US_ASCII.toString());
        DISPLAY_TEXT.put(Charset.ISO_8859_1, Values.ISO8859_1.toString());
        // UTF_8_NO_BOM is shown as "UTF-8 without BOM", while UTF_8_BOM is shown as plain "UTF-8".
        DISPLAY_TEXT.put(Charset.UTF_8_NO_BOM, Values.UTF8_NO_BOM.toString());
        DISPLAY_TEXT.put(Charset.UTF_8_BOM, Values.UTF8_BOM.toString());
        DISPLAY_TEXT.put(Charset.UTF_16_BE, Values.UTF16_BE.toString());
        DISPLAY_TEXT.put(Charset.UTF_16_LE, Values.UTF16_LE.toString());
        DISPLAY_TEXT.put(Charset.UTF_32_BE, Values.UTF32_BE.toString());
        DISPLAY_TEXT.put(Charset.UTF_32_LE, Values.UTF32_LE.toString());
        DISPLAY_TEXT.put(Charset.WINDOWS_1252, Values.WINDOWS1252.toString());
    }

    /**
     * @param charset the charset to get the java charset string for. Must not
     *        be {@code null}.
     * @return the java charset name for the charset
     */
    public static String toFormatString(final Charset charset) {
        PbArguments.checkNotNull(charset, "charset");

        // EnumMap.get returns null for a constant the static initializer left out.
        final String result = FORMAT_STRING.get(charset);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

    /**
     * @param charset the charset to get the display text for. Must not be
     *        {@code null}.
     * @return the display text
     */
    public static String toDisplayText(final Charset charset) {
        PbArguments.checkNotNull(charset, "charset");

        final String result = DISPLAY_TEXT.get(charset);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

    /**
     * @param src the buffer to determin the bom length for. Must not be
     *        {@code null}.
     * @param charset the charset to use for the length determination. Must not
     *        be {@code null}.
     * @return the bom length if any, zero otherwise
     */
    public static int getBomLength(final PbBuffer src, final Charset charset) {
        PbArguments.checkNotNull(src, "src");
        PbArguments.checkNotNull(charset, "charset");
        // Reading the prefix needs as many bytes as the mark is long. A two-byte buffer with
        // UTF_32_LE is rejected here even if it holds no mark at all. Charsets without a mark have
        // length zero and pass for any size, including an empty buffer.
        if (src.size() < charset.getBomLength()) {
            throw new IllegalArgumentException("file size is too small for the charset: " + toDisplayText(charset));
        }
        // The array has exactly getBomLength() bytes, for example three for UTF_8_BOM, so indexes
        // 0 to 2 below stay in range. The four charsets without a mark break out before indexing
        // it.
        final byte[] bom = new byte[charset.getBomLength()];
        src.read(0, bom);

        // Each case compares the prefix with its expected mark and on a match returns the same
        // count as bomLength. A UTF_16_LE buffer starting 0xFF 0xFE yields 2, while one starting
        // 0xFE 0xFF falls through and yields 0.
        switch (charset) {
            case US_ASCII:
            case ISO_8859_1:
            case UTF_8_NO_BOM:
            case WINDOWS_1252:
                break;
            case UTF_8_BOM:
                /*
                 * BOM: 0xEF, 0xBB, 0xBF
                 */
                if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
                    return 3;
                }
                break;
            case UTF_16_BE:
                /*
                 * BOM: 0xFE, 0xFF
                 */
                if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
                    return 2;
                }
                break;
            case UTF_16_LE:
                /*
                 * BOM: 0xFF, 0xFE
                 */
                if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
                    return 2;
                }
                break;
            case UTF_32_BE:
                /*
                 * BOM: 0x00, 0x00, 0xFE, 0xFF
                 */
                if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
                    return 4;
                }
                break;
            case UTF_32_LE:
                /*
                 * BOM: 0xFF, 0xFE, 0x00, 0x00
                 */
                if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
                    return 4;
                }
                break;
            default:
                // Reached only by a Charset constant not listed in the cases above.
                throw new UnimplementedEnumError(charset);
        }
        return 0;
    }

    private CharsetUtils() {
    }

    private enum Values {
        US_ASCII_FORMAT("US-ASCII"),

        ISO8859_1_FORMAT("ISO-8859-1"),

        UTF8_NO_BOM_FORMAT("UTF-8"),

        UTF8_BOM_FORMAT("UTF-8"),

        UTF16_NO_BOM_FORMAT("UTF-16"),

        UTF16_BE_FORMAT("UTF-16BE"),

        UTF16_LE_FORMAT("UTF-16LE"),

        UTF32_NO_BOM_FORMAT("UTF-32"),

        UTF32_BE_FORMAT("UTF-32BE"),

        UTF32_LE_FORMAT("UTF-32LE"),

        WINDOWS1252_FORMAT("WINDOWS-1252"),

        US_ASCII("US-ASCII"),

        ISO8859_1("ISO-8859-1"),

        UTF8_NO_BOM("UTF-8 without BOM"),

        UTF8_BOM("UTF-8"),

        UTF16_NO_BOM("UTF-16 without BOM"),

        UTF16_BE("UTF-16 (BE)"),

        UTF16_LE("UTF-16 (LE)"),

        UTF32_NO_BOM("UTF-32 without BOM"),

        UTF32_BE("UTF-32 (BE)"),

        UTF32_LE("UTF-32 (LE)"),

        WINDOWS1252("WINDOWS-1252");

        final String value;

        Values(final String value) {
            // Checked once for each constant as it is created during class initialization.
            PbArguments.checkNotNull(value, "value");

            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

}
