package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

import java.util.Locale;

/**
 * Full (language independent) lower case mapping of a code point, as the Unicode character
 * database of the Java runtime defines it (UnicodeData and the unconditional SpecialCasing
 * mappings).
 */
public class PbUnicodeLowerCaseDb {

    private static final int[] NO_MAPPING = new int[0];

    /**
     * Returns the lower case mapping of a code point: one code point or, for some characters,
     * several. A code point that maps to itself yields an empty array.
     */
    public static int[] lookup(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        final String str = new String(Character.toChars(codePoint));
        // Locale.ROOT keeps language-specific rules, such as the Turkish dotted i, out of the
        // result.
        final String mapped = str.toLowerCase(Locale.ROOT);
        if (mapped.equals(str)) {
            return NO_MAPPING;
        }
        // Example: U+0130 lowers to U+0069 U+0307, giving a two-element array.
        return mapped.codePoints().toArray();
    }
}
