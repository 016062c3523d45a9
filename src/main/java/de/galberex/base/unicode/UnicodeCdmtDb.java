package de.galberex.base.unicode;

import de.galberex.pb.PbChars;
import de.galberex.pb.unicode.PbUnicodeCdmt;

import java.text.Normalizer;

/**
 * Character decomposition mapping of a code point, taken from the Unicode character database of
 * the Java runtime through {@link Normalizer}. A canonical mapping is given fully decomposed; a
 * compatibility mapping is reported with the tag {@link PbUnicodeCdmt#COMPAT}, as the runtime does
 * not tell the particular tag (font, super, wide, ...) apart.
 */
public final class UnicodeCdmtDb {

    /**
     * Shared by every code point without a mapping, so its empty array must stay unchanged.
     */
    private static final LookupResult NO_DECOMPOSITION = new LookupResult(PbUnicodeCdmt.NONE, new int[0]);

    /**
     * Returns the decomposition mapping of a code point; a code point without one yields the tag
     * {@link PbUnicodeCdmt#NONE} and no code points.
     */
    public static LookupResult lookup(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        // Code points above U+FFFF become a surrogate pair, so U+1D400 gives two chars.
        final String str = new String(Character.toChars(codePoint));
        // NFD is tried first because NFKD also applies canonical mappings; checking NFKD first
        // would tag canonical mappings as COMPAT.
        final String canonical = Normalizer.normalize(str, Normalizer.Form.NFD);
        if (!canonical.equals(str)) {
            // For example, U+00E9 gives [U+0065, U+0301].
            return new LookupResult(PbUnicodeCdmt.CANONICAL, canonical.codePoints().toArray());
        }
        final String compatibility = Normalizer.normalize(str, Normalizer.Form.NFKD);
        if (!compatibility.equals(str)) {
            // For example, U+FB01 gives [U+0066, U+0069].
            return new LookupResult(PbUnicodeCdmt.COMPAT, compatibility.codePoints().toArray());
        }
        return NO_DECOMPOSITION;
    }

    private UnicodeCdmtDb() {
    }

    /**
     * Decomposition mapping type and the code points of the mapping.
     */
    public static final class LookupResult {

        private final PbUnicodeCdmt cdmt;

        private final int[] codePoints;

        private LookupResult(PbUnicodeCdmt cdmt, int[] codePoints) {
            this.cdmt = cdmt;
            this.codePoints = codePoints;
        }

        public PbUnicodeCdmt getCdmt() {
            return cdmt;
        }

        /** The array is shared; callers must not change it. */
        public int[] getCodePoints() {
            return codePoints;
        }
    }
}
