/*
 * Applies stringprep steps to a String through independent static methods: NFKC normalization, two
 * per-char mappings, a series of prohibit checks that return false at the first listed code point,
 * a bidirectional check built on two private classifiers, and a long range check. No state is
 * kept, and each method reads only its argument. Some methods walk UTF-16 chars and others decode
 * code points with PbCodePointIterator, so only the latter can match values above 0xFFFF. The
 * caller chooses the order of steps, and the order matters where tables overlap: 0x200B becomes a
 * space in one mapping but is dropped by the other.
 */
package de.galberex.rfc.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbStrings;

/**
 * Stringprep (RFC 3454) mappings and table checks.
 * <p>
 * The prohibit and check methods return {@code false} as soon as the source contains
 * a code point of the respective table, otherwise {@code true}.
 * </p>
 */
public final class Rfc3454Stringprep {

    /**
     * The result is whatever PbStrings.normalizeNfkc returns. No argument check or other
     * processing happens here, so where normalization sits relative to the mappings and checks is
     * up to the caller.
     */
    public static String normalizationNfkc(final String source) {
        return PbStrings.normalizeNfkc(source);
    }

    /**
     * Rewrites each of the 17 listed non-ASCII space chars to U+0020 and copies every other char
     * unchanged, so the result is exactly as long as the input. Example: a, U+3000, b yields "a
     * b". When no listed char occurs, the original String instance is returned instead of a copy,
     * which lets a caller detect a no-op with a reference comparison.
     */
    public static String mapSpaceNonAsciiToSpace(final String source) {
        PbArguments.checkNotNull(source, "source");
        // Set once any listed char is seen. At the end it decides whether the builder or the
        // original String is returned.
        boolean modified = false;
        // The capacity equals the input length, which is also the output length here because every
        // char produces exactly one char.
        final StringBuilder dest = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            // The scan is per UTF-16 char. Every listed value is in the BMP and none is a
            // surrogate, so each half of a surrogate pair falls to the default branch and both
            // halves are copied in order, leaving supplementary characters intact.
            final char ch = source.charAt(i);
            switch (ch) {
                // This case list is the same set that prohibitSpaceNonAscii rejects, so after this
                // mapping that check passes for all of them, while prohibitSpaceAscii would then
                // reject the resulting U+0020.
                case 0x00A0: // NO-BREAK SPACE
                case 0x1680: // OGHAM SPACE MARK
                case 0x2000: // EN QUAD
                case 0x2001: // EM QUAD
                case 0x2002: // EN SPACE
                case 0x2003: // EM SPACE
                case 0x2004: // THREE-PER-EM SPACE
                case 0x2005: // FOUR-PER-EM SPACE
                case 0x2006: // SIX-PER-EM SPACE
                case 0x2007: // FIGURE SPACE
                case 0x2008: // PUNCTUATION SPACE
                case 0x2009: // THIN SPACE
                case 0x200A: // HAIR SPACE
                // 0x200B is also in mapToNothing's list. A caller that runs mapToNothing first
                // loses it entirely, while running this method first turns it into a space that
                // mapToNothing then keeps.
                case 0x200B: // ZERO WIDTH SPACE
                case 0x202F: // NARROW NO-BREAK SPACE
                case 0x205F: // MEDIUM MATHEMATICAL SPACE
                case 0x3000: // IDEOGRAPHIC SPACE
                    dest.append(' ');
                    modified = true;
                    break;
                default:
                    dest.append(ch);
                    break;
            }
        }
        // Returning source when nothing matched avoids a second String with the same content: the
        // builder would hold an unchanged copy of every char.
        if (modified) {
            return dest.toString();
        } else {
            return source;
        }
    }

    /**
     * Deletes each of the 27 listed chars and copies all others, so the result is never longer
     * than the input and is shorter by the number of deletions. Example: a, U+00AD, b gives "ab",
     * going from length 3 to 2. An empty source skips the loop, leaves the flag false and comes
     * back as the same instance.
     */
    public static String mapToNothing(final String source) {
        PbArguments.checkNotNull(source, "source");
        boolean modified = false;
        // The builder is sized for the case where nothing is removed; deletions only leave
        // capacity unused.
        final StringBuilder dest = new StringBuilder(source.length());
        // This is a per-char scan. Surrogate halves never match a case and are copied one after
        // the other, so pairs stay together.
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            switch (ch) {
                // Four of these values, 0x200C, 0x200D, 0x2060 and 0xFEFF, are also rejected by
                // prohibitControlNonAscii. Applying this mapping first removes them, so that check
                // no longer sees them.
                case 0x00AD: // SHY
                case 0x034F: // COMBINING GRAPHEME JOINER
                case 0x1806: // MONGOLIAN TODO SOFT HYPHEN
                case 0x180B: // MONGOLIAN FREE VARIATION SELECTOR ONE
                case 0x180C: // MONGOLIAN FREE VARIATION SELECTOR TWO
                case 0x180D: // MONGOLIAN FREE VARIATION SELECTOR THREE
                case 0x200B: // ZERO WIDTH SPACE
                case 0x200C: // ZERO WIDTH NON-JOINER
                case 0x200D: // ZERO WIDTH JOINER
                case 0x2060: // WORD JOINER
                // The sixteen values 0xFE00 through 0xFE0F form one contiguous run. Each has its
                // own case label, and all fall through to the same deleting branch.
                case 0xFE00: // VARIATION SELECTOR-1
                case 0xFE01: // VARIATION SELECTOR-2
                case 0xFE02: // VARIATION SELECTOR-3
                case 0xFE03: // VARIATION SELECTOR-4
                case 0xFE04: // VARIATION SELECTOR-5
                case 0xFE05: // VARIATION SELECTOR-6
                case 0xFE06: // VARIATION SELECTOR-7
                case 0xFE07: // VARIATION SELECTOR-8
                case 0xFE08: // VARIATION SELECTOR-9
                case 0xFE09: // VARIATION SELECTOR-10
                case 0xFE0A: // VARIATION SELECTOR-11
                case 0xFE0B: // VARIATION SELECTOR-12
                case 0xFE0C: // VARIATION SELECTOR-13
                case 0xFE0D: // VARIATION SELECTOR-14
                case 0xFE0E: // VARIATION SELECTOR-15
                case 0xFE0F: // VARIATION SELECTOR-16
                case 0xFEFF: // ZERO WIDTH NO-BREAK SPACE
                    // Deletion is done by not appending. The flag still records that the output
                    // now differs from the source.
                    modified = true;
                    break;
                default:
                    dest.append(ch);
                    break;
            }
        }
        // An unchanged input keeps its identity, so a caller can test result == source to learn
        // whether any char was dropped.
        if (modified) {
            return dest.toString();
        } else {
            return source;
        }
    }


    /**
     * Combines the two space checks with &&, so it is true only when the source holds neither
     * U+0020 nor any of the 17 non-ASCII spaces. The if/else returns exactly the value of the
     * condition, and an empty source passes both scans and yields true.
     */
    public static boolean prohibitSpace(final String source) {
        // Short-circuit evaluation skips the non-ASCII scan as soon as an ASCII space is found.
        // The ASCII method runs the argument check before anything else.
        if (prohibitSpaceAscii(source) && prohibitSpaceNonAscii(source)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans chars for U+0020 only. Tab, no-break space and the other space-like chars pass here
     * and are left to prohibitControlAscii and prohibitSpaceNonAscii. Example: "a b" returns false
     * at index 1, and "ab" returns true.
     */
    public static boolean prohibitSpaceAscii(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == 0x0020) { // SPACE
                return false;
            }
        }
        // Reached only when no char equals 0x0020. An empty source also arrives here and gets
        // true.
        return true;
    }

    /**
     * Rejects the same 17 chars that mapSpaceNonAsciiToSpace rewrites. A per-char scan is enough
     * because every listed value is a BMP char outside the surrogate range.
     */
    public static boolean prohibitSpaceNonAscii(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            // The switch has no default branch. A non-matching char simply leaves the switch and
            // the loop moves on, so only a listed char ends the scan early.
            switch (ch) {
                case 0x00A0: // NO-BREAK SPACE
                case 0x1680: // OGHAM SPACE MARK
                case 0x2000: // EN QUAD
                case 0x2001: // EM QUAD
                case 0x2002: // EN SPACE
                case 0x2003: // EM SPACE
                case 0x2004: // THREE-PER-EM SPACE
                case 0x2005: // FOUR-PER-EM SPACE
                case 0x2006: // SIX-PER-EM SPACE
                case 0x2007: // FIGURE SPACE
                case 0x2008: // PUNCTUATION SPACE
                case 0x2009: // THIN SPACE
                case 0x200A: // HAIR SPACE
                case 0x200B: // ZERO WIDTH SPACE
                case 0x202F: // NARROW NO-BREAK SPACE
                case 0x205F: // MEDIUM MATHEMATICAL SPACE
                case 0x3000: // IDEOGRAPHIC SPACE
                    return false;
            }
        }
        return true;
    }

    /**
     * True only if both control checks pass. The ASCII check runs first, and when it fails the
     * non-ASCII check is not run at all.
     */
    public static boolean prohibitControl(final String source) {
        if (prohibitControlAscii(source) && prohibitControlNonAscii(source)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects the C0 controls 0x00 through 0x1F and DELETE 0x7F by char comparison. Tab, line feed
     * and carriage return all fall in the first range, so a, tab, b returns false. U+0020 passes
     * here; prohibitSpaceAscii handles it.
     */
    public static boolean prohibitControlAscii(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            // char is unsigned in Java, so ch <= 0x001F covers 0x0000 through 0x001F without a
            // lower bound. Values from 0x0080 upward, including the C1 range, are left to
            // prohibitControlNonAscii.
            if ((ch <= 0x001F) // CONTROL CHARACTERS
                    || (ch == 0x007F) // DELETE
                    ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the ASCII variant, this walks code points via PbCodePointIterator, because the last
     * range lies above 0xFFFF and would show up only as two surrogate chars in a per-char scan.
     * Each code point is first tested against twelve single values, then against four inclusive
     * ranges, and the first hit returns false.
     */
    public static boolean prohibitControlNonAscii(final String source) {
        PbArguments.checkNotNull(source, "source");
        // Creates a fresh iterator over the whole source. hasNext and next alternate strictly, and
        // each value is fully tested before the next one is fetched.
        final PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            final int codePoint = it.next();

            // The switch is on the int code point and has no default. Non-matching values leave
            // the switch and continue to the range tests below.
            switch (codePoint) {
                case 0x06DD: // ARABIC END OF AYAH
                case 0x070F: // SYRIAC ABBREVIATION MARK
                case 0x180E: // MONGOLIAN VOWEL SEPARATOR
                // 0x200C and 0x200D, like 0x2060 and 0xFEFF below, are also in mapToNothing's
                // list, so they cannot trigger this check after that mapping has run.
                case 0x200C: // ZERO WIDTH NON-JOINER
                case 0x200D: // ZERO WIDTH JOINER
                case 0x2028: // LINE SEPARATOR
                case 0x2029: // PARAGRAPH SEPARATOR
                case 0x2060: // WORD JOINER
                case 0x2061: // FUNCTION APPLICATION
                case 0x2062: // INVISIBLE TIMES
                case 0x2063: // INVISIBLE SEPARATOR
                case 0xFEFF: // ZERO WIDTH NO-BREAK SPACE
                    return false;
            }

            // The four ranges are disjoint from each other and from the single values, so their
            // order does not change the outcome. Example: 0x0085 lies within 0x0080..0x009F and
            // returns false, while 0x00A0 passes here and is left to prohibitSpaceNonAscii.
            if ((codePoint >= 0x0080) && (codePoint <= 0x009F)) { // CONTROL CHARACTERS
                return false;
            }
            // 0x206A through 0x206F are also listed one by one in prohibitDisplayOrDeprecated, so
            // a char from this range fails both checks.
            if ((codePoint >= 0x206A) && (codePoint <= 0x206F)) { // FORMAT CHARACTERS
                return false;
            }
            // 0xFFF9 through 0xFFFC also fall inside the 0xFFF9..0xFFFD range of
            // prohibitInappropriateForPlainText. Only 0xFFFD is unique to that method.
            if ((codePoint >= 0xFFF9) && (codePoint <= 0xFFFC)) { // ANNOTATION AND OBJECT REPLACEMENT CHARACTERS
                return false;
            }
            // This range holds eight values from 0x1D173 to 0x1D17A and is why the method iterates
            // code points. In bidiIsL, the L range 0x1D16A..0x1D172 ends just before it, and L
            // resumes at 0x1D183.
            if ((codePoint >= 0x1D173) && (codePoint <= 0x1D17A)) { // MUSICAL CONTROL CHARACTERS
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects three inclusive private-use ranges. 0xE000..0xF8FF in the BMP holds 6400 code
     * points, and 0xF0000..0xFFFFD and 0x100000..0x10FFFD hold 65534 each (0xFFFD plus one). The
     * method walks code points because the last two ranges exist in UTF-16 only as surrogate
     * pairs.
     */
    public static boolean prohibitPrivateUse(final String source) {
        final PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            final int codePoint = it.next();
            // 0xF8FF - 0xE000 = 0x18FF = 6399, so this inclusive BMP range holds 6400 values.
            // Every one of them is a single char outside the surrogate block.
            if ((codePoint >= 0x0000E000) && (codePoint <= 0x0000F8FF)) {
                return false;
            }
            // The upper bound stops at 0xFFFFD, so 0xFFFFE and 0xFFFFF pass here;
            // prohibitNonCharacter rejects them instead. bidiIsL classifies this whole range as L.
            if ((codePoint >= 0x000F0000) && (codePoint <= 0x000FFFFD)) {
                return false;
            }
            // Same shape one plane higher. 0x10FFFE and 0x10FFFF are excluded here and covered by
            // the last test of prohibitNonCharacter.
            if ((codePoint >= 0x00100000) && (codePoint <= 0x0010FFFD)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects 66 code points: the 32-value block 0xFDD0..0xFDEF plus the last two values of each
     * of the 17 planes 0 through 0x10. Each plane test spans p * 0x10000 + 0xFFFE through p *
     * 0x10000 + 0xFFFF. Example: 0x5FFFE is 5 * 0x10000 + 0xFFFE and returns false, while 0x5FFFD
     * passes.
     */
    public static boolean prohibitNonCharacter(final String source) {
        final PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            final int codePoint = it.next();
            // 0xFDEF - 0xFDD0 = 0x1F, so this inclusive range holds 32 values. It lies between the
            // R/AL ranges 0xFD92..0xFDC7 and 0xFDF0..0xFDFC of bidiIsROrAl.
            if ((codePoint >= 0x0000FDD0) && (codePoint <= 0x0000FDEF)) {
                return false;
            }
            // The plane 0 pair. Both values are BMP chars, but they are still read through the
            // iterator like every other value here.
            if ((codePoint >= 0x0000FFFE) && (codePoint <= 0x0000FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0001FFFE) && (codePoint <= 0x0001FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0002FFFE) && (codePoint <= 0x0002FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0003FFFE) && (codePoint <= 0x0003FFFF)) {
                return false;
            }
            // The pairs are tested in ascending plane order. They are disjoint, so a code point
            // matches at most one of them, and only the leading hex digit changes from test to
            // test.
            if ((codePoint >= 0x0004FFFE) && (codePoint <= 0x0004FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0005FFFE) && (codePoint <= 0x0005FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0006FFFE) && (codePoint <= 0x0006FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0007FFFE) && (codePoint <= 0x0007FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0008FFFE) && (codePoint <= 0x0008FFFF)) {
                return false;
            }
            if ((codePoint >= 0x0009FFFE) && (codePoint <= 0x0009FFFF)) {
                return false;
            }
            if ((codePoint >= 0x000AFFFE) && (codePoint <= 0x000AFFFF)) {
                return false;
            }
            if ((codePoint >= 0x000BFFFE) && (codePoint <= 0x000BFFFF)) {
                return false;
            }
            if ((codePoint >= 0x000CFFFE) && (codePoint <= 0x000CFFFF)) {
                return false;
            }
            if ((codePoint >= 0x000DFFFE) && (codePoint <= 0x000DFFFF)) {
                return false;
            }
            if ((codePoint >= 0x000EFFFE) && (codePoint <= 0x000EFFFF)) {
                return false;
            }
            if ((codePoint >= 0x000FFFFE) && (codePoint <= 0x000FFFFF)) {
                return false;
            }
            // The plane 0x10 pair. 0x10FFFF is the largest value a code point can take, so no
            // higher plane remains to test.
            if ((codePoint >= 0x0010FFFE) && (codePoint <= 0x0010FFFF)) {
                return false;
            }
        }
        return true;
    }

    // Surrogate pairs form supplementary code points; only unpaired surrogates are surrogate code points.
    public static boolean prohibitSurrogate(final String source) {
        // The argument check runs before the loop, so an empty source also goes through it. An
        // empty source then skips the loop and returns true.
        PbArguments.checkNotNull(source, "source");
        // The method walks indexes by hand instead of using PbCodePointIterator, so unpaired
        // surrogates are seen exactly as String.codePointAt reports them.
        int i = 0;
        while (i < source.length()) {
            // String.codePointAt joins a high surrogate followed by a low surrogate into one
            // supplementary value above 0xFFFF. Any other surrogate char comes back as its own
            // value in 0xD800..0xDFFF.
            final int codePoint = source.codePointAt(i);
            // Example: a lone 0xD800 at index 0 gives codePoint 0xD800 and returns false. The pair
            // 0xD83D, 0xDE00 gives (0x3D * 0x400) + 0x200 + 0x10000 = 0x1F600 and passes.
            if ((codePoint >= 0xD800) && (codePoint <= 0xDFFF)) { // SURROGATE CODES
                return false;
            }
            // Character.charCount gives 2 for values at or above 0x10000 and 1 otherwise, so i
            // moves past both halves of a pair. Stepping by 1 would land on the low half and
            // report it as a lone surrogate.
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Rejects the five chars 0xFFF9 through 0xFFFD. A char scan suffices because the range is in
     * the BMP and outside the surrogate block, so each matching char is a whole code point.
     */
    public static boolean prohibitInappropriateForPlainText(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            // Example: 0xFFFD returns false. 0xFFFE lies just above the upper bound, passes here,
            // and is handled by prohibitNonCharacter.
            if ((ch >= 0xFFF9) && (ch <= 0xFFFD)) { // SPECIALS
                return false;
            }
        }
        return true;
    }


    /**
     * Rejects the chars 0x2FF0 through 0x2FFB by char comparison. 0x2FFB - 0x2FF0 = 0xB, so the
     * inclusive range holds 12 values.
     */
    public static boolean prohibitInappropriateForCanonical(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            // unassignedCheck rejects 0x2FD6..0x2FEF and 0x2FFC..0x2FFF, the ranges on either side
            // of this one, so together these checks cover 0x2FD6 through 0x2FFF without a gap.
            if ((ch >= 0x2FF0) && (ch <= 0x2FFB)) { // IDEOGRAPHIC DESCRIPTION CHARACTERS
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects 15 BMP chars by a switch on char with no default: two combining tone marks, the
     * directional marks, embeddings and overrides, and six shaping and digit controls. None of
     * them is a surrogate, so scanning chars finds every occurrence.
     */
    public static boolean prohibitDisplayOrDeprecated(final String source) {
        PbArguments.checkNotNull(source, "source");
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            switch (ch) {
                case 0x0340: // COMBINING GRAVE TONE MARK
                case 0x0341: // COMBINING ACUTE TONE MARK
                // 0x200E is also in bidiIsL and 0x200F in bidiIsROrAl, so each of them also steers
                // bidiCheck when present.
                case 0x200E: // LEFT-TO-RIGHT MARK
                case 0x200F: // RIGHT-TO-LEFT MARK
                case 0x202A: // LEFT-TO-RIGHT EMBEDDING
                case 0x202B: // RIGHT-TO-LEFT EMBEDDING
                case 0x202C: // POP DIRECTIONAL FORMATTING
                case 0x202D: // LEFT-TO-RIGHT OVERRIDE
                case 0x202E: // RIGHT-TO-LEFT OVERRIDE
                // 0x206A through 0x206F repeat the format-character range that
                // prohibitControlNonAscii rejects.
                case 0x206A: // INHIBIT SYMMETRIC SWAPPING
                case 0x206B: // ACTIVATE SYMMETRIC SWAPPING
                case 0x206C: // INHIBIT ARABIC FORM SHAPING
                case 0x206D: // ACTIVATE ARABIC FORM SHAPING
                case 0x206E: // NATIONAL DIGIT SHAPES
                case 0x206F: // NOMINAL DIGIT SHAPES
                    return false;
            }
        }
        return true;
    }

    /**
     * Rejects 0xE0001 and the 96 values 0xE0020..0xE007F. It walks code points because all of them
     * lie above 0xFFFF. The values 0xE0000 and 0xE0002..0xE001F pass here but are rejected by
     * unassignedCheck.
     */
    public static boolean prohibitTagging(final String source) {
        final PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            final int codePoint = it.next();
            if (codePoint == 0xE0001) { // LANGUAGE TAG
                return false;
            }
            // 0xE007F - 0xE0020 = 0x5F, so this inclusive range holds 96 code points.
            if ((codePoint >= 0xE0020) && (codePoint <= 0xE007F)) { // TAGGING CHARACTERS
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the bidi rule in up to two passes. If no code point is R/AL, the string passes
     * whatever else it holds. If at least one is, the string fails when any code point is L, and
     * also fails unless its first and last chars are both R/AL. Examples: 0x05D0, 0x0031, 0x05D0
     * passes; 0x05D0, 0x0061 fails on the L letter; 0x0031, 0x05D0 fails because it starts with a
     * digit, which is in neither class.
     */
    public static boolean bidiCheck(final String source) {
        PbArguments.checkNotNull(source, "source");
        // The empty case returns early because the end tests below read charAt(0) and
        // charAt(length - 1), and length 0 gives them no char to read. An empty string contains no
        // R/AL in any case.
        if (source.isEmpty()) {
            return true;
        }
        // Holds the result of the first pass, which only needs to know whether at least one R/AL
        // code point exists.
        boolean hasROrAl = false;
        PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            if (bidiIsROrAl(it.next())) {
                hasROrAl = true;
                // Stops at the first R/AL hit, because the rest of the string cannot change the
                // flag. This leaves the iterator partly consumed.
                break;
            }
        }

        if (hasROrAl) {
            // A new iterator is needed because the first one stopped part way. Reusing it would
            // skip every code point up to and including the R/AL hit, and an L among them would go
            // unnoticed.
            it = PbCodePointIterator.newInstance(source);
            while (it.hasNext()) {
                // Once R/AL is present, any L code point fails the string wherever it sits.
                // Digits, spaces and punctuation outside bidiIsL's ranges may still appear in
                // between.
                if (bidiIsL(it.next())) {
                    return false;
                }
            }
            // The end tests read single chars through the char overload. bidiIsROrAl lists no
            // value above 0xFFFF and none in the surrogate block, so a surrogate half at an end is
            // never R/AL, the same answer its whole supplementary code point would get.
            if (!bidiIsROrAl(source.charAt(0))) {
                return false;
            }
            // Tests the last char. For a one-char string this reads the same char as the
            // first-char test.
            if (!bidiIsROrAl(source.charAt(source.length() - 1))) {
                return false;
            }
        }
        // Reached when no R/AL is present, or when R/AL is present, no L occurs anywhere, and R/AL
        // sits at both ends.
        return true;
    }

    /**
     * Walks code points and returns false at the first one that falls on a single value or
     * inclusive range in a long ascending list; a code point matching none of them passes. The
     * list includes whole blocks above 0xFFFF, so code point iteration is required. Many entries
     * sit exactly in the gaps between bidiIsL or bidiIsROrAl ranges: for example, 0x0221 lies
     * between the L values ending at 0x0220 and resuming at 0x0222.
     */
    public static boolean unassignedCheck(final String source) {
        final PbCodePointIterator it = PbCodePointIterator.newInstance(source);
        while (it.hasNext()) {
            final int codePoint = it.next();
            // Single value. 0x0220 and 0x0222 both pass this method, and bidiIsL lists both as L.
            if (codePoint == 0x0221) {
                return false;
            }
            // bidiIsL's L range 0x0222..0x0233 ends one below this start, and its next range
            // begins at 0x0250, one above this end.
            if ((codePoint >= 0x0234) && (codePoint <= 0x024F)) {
                return false;
            }
            if ((codePoint >= 0x02AE) && (codePoint <= 0x02AF)) {
                return false;
            }
            if ((codePoint >= 0x02EF) && (codePoint <= 0x02FF)) {
                return false;
            }
            if ((codePoint >= 0x0350) && (codePoint <= 0x035F)) {
                return false;
            }
            if ((codePoint >= 0x0370) && (codePoint <= 0x0373)) {
                return false;
            }
            // 0x0376..0x0379 and 0x037B..0x037D bracket 0x037A, which passes here and is a single
            // L value in bidiIsL.
            if ((codePoint >= 0x0376) && (codePoint <= 0x0379)) {
                return false;
            }
            if ((codePoint >= 0x037B) && (codePoint <= 0x037D)) {
                return false;
            }
            if ((codePoint >= 0x037F) && (codePoint <= 0x0383)) {
                return false;
            }
            // 0x038B, 0x038D, 0x03A2 and 0x03CF are single holes between bidiIsL's values
            // 0x0388..0x038A, 0x038C, 0x038E..0x03A1, 0x03A3..0x03CE and 0x03D0..0x03F5.
            if (codePoint == 0x038B) {
                return false;
            }
            if (codePoint == 0x038D) {
                return false;
            }
            if (codePoint == 0x03A2) {
                return false;
            }
            if (codePoint == 0x03CF) {
                return false;
            }
            // 0x03F6 is not covered. It is neither in this range nor in any L or R/AL list, so it
            // passes here and counts as neither class in bidiCheck.
            if ((codePoint >= 0x03F7) && (codePoint <= 0x03FF)) {
                return false;
            }
            if (codePoint == 0x0487) {
                return false;
            }
            if (codePoint == 0x04CF) {
                return false;
            }
            if ((codePoint >= 0x04F6) && (codePoint <= 0x04F7)) {
                return false;
            }
            if ((codePoint >= 0x04FA) && (codePoint <= 0x04FF)) {
                return false;
            }
            // 0x0530 - 0x0510 = 0x20, so this range holds 33 values. bidiIsL's 0x0500..0x050F ends
            // just below it, and 0x0531..0x0556 starts just above.
            if ((codePoint >= 0x0510) && (codePoint <= 0x0530)) {
                return false;
            }
            if ((codePoint >= 0x0557) && (codePoint <= 0x0558)) {
                return false;
            }
            if (codePoint == 0x0560) {
                return false;
            }
            if (codePoint == 0x0588) {
                return false;
            }
            if ((codePoint >= 0x058B) && (codePoint <= 0x0590)) {
                return false;
            }
            if (codePoint == 0x05A2) {
                return false;
            }
            if (codePoint == 0x05BA) {
                return false;
            }
            if ((codePoint >= 0x05C5) && (codePoint <= 0x05CF)) {
                return false;
            }
            // 0x05EB..0x05EF fills the gap between bidiIsROrAl's ranges 0x05D0..0x05EA and
            // 0x05F0..0x05F4. Gaps next to R/AL values line up in the same way as gaps next to L
            // values.
            if ((codePoint >= 0x05EB) && (codePoint <= 0x05EF)) {
                return false;
            }
            // 0x060B - 0x05F5 = 0x16, so this range holds 23 values. 0x060C, just after it, passes
            // here and belongs to neither bidi class.
            if ((codePoint >= 0x05F5) && (codePoint <= 0x060B)) {
                return false;
            }
            if ((codePoint >= 0x060D) && (codePoint <= 0x061A)) {
                return false;
            }
            if ((codePoint >= 0x061C) && (codePoint <= 0x061E)) {
                return false;
            }
            // 0x0620 sits between the R/AL values 0x061F and 0x0621..0x063A of bidiIsROrAl.
            if (codePoint == 0x0620) {
                return false;
            }
            if ((codePoint >= 0x063B) && (codePoint <= 0x063F)) {
                return false;
            }
            if ((codePoint >= 0x0656) && (codePoint <= 0x065F)) {
                return false;
            }
            if ((codePoint >= 0x06EE) && (codePoint <= 0x06EF)) {
                return false;
            }
            if (codePoint == 0x06FF) {
                return false;
            }
            if (codePoint == 0x070E) {
                return false;
            }
            if ((codePoint >= 0x072D) && (codePoint <= 0x072F)) {
                return false;
            }
            if ((codePoint >= 0x074B) && (codePoint <= 0x077F)) {
                return false;
            }
            // One of the wider BMP entries. 0x0900 - 0x07B2 = 334, so the range holds 335 values.
            // The value just below it, 0x07B1, is a single R/AL entry in bidiIsROrAl.
            if ((codePoint >= 0x07B2) && (codePoint <= 0x0900)) {
                return false;
            }
            if (codePoint == 0x0904) {
                return false;
            }
            if ((codePoint >= 0x093A) && (codePoint <= 0x093B)) {
                return false;
            }
            if ((codePoint >= 0x094E) && (codePoint <= 0x094F)) {
                return false;
            }
            if ((codePoint >= 0x0955) && (codePoint <= 0x0957)) {
                return false;
            }
            if ((codePoint >= 0x0971) && (codePoint <= 0x0980)) {
                return false;
            }
            // From here through the 0x0Dxx values, the entries follow one pattern: each single
            // value or short range falls between two L ranges of bidiIsL. For example, 0x0984 lies
            // between 0x0982..0x0983 and 0x0985..0x098C.
            if (codePoint == 0x0984) {
                return false;
            }
            if ((codePoint >= 0x098D) && (codePoint <= 0x098E)) {
                return false;
            }
            if ((codePoint >= 0x0991) && (codePoint <= 0x0992)) {
                return false;
            }
            if (codePoint == 0x09A9) {
                return false;
            }
            if (codePoint == 0x09B1) {
                return false;
            }
            if ((codePoint >= 0x09B3) && (codePoint <= 0x09B5)) {
                return false;
            }
            if ((codePoint >= 0x09BA) && (codePoint <= 0x09BB)) {
                return false;
            }
            if (codePoint == 0x09BD) {
                return false;
            }
            if ((codePoint >= 0x09C5) && (codePoint <= 0x09C6)) {
                return false;
            }
            if ((codePoint >= 0x09C9) && (codePoint <= 0x09CA)) {
                return false;
            }
            if ((codePoint >= 0x09CE) && (codePoint <= 0x09D6)) {
                return false;
            }
            if ((codePoint >= 0x09D8) && (codePoint <= 0x09DB)) {
                return false;
            }
            if (codePoint == 0x09DE) {
                return false;
            }
            if ((codePoint >= 0x09E4) && (codePoint <= 0x09E5)) {
                return false;
            }
            // bidiIsL's 0x09F4..0x09FA stops just below this range. 0x0A02, just above it, passes
            // here and belongs to neither class.
            if ((codePoint >= 0x09FB) && (codePoint <= 0x0A01)) {
                return false;
            }
            if ((codePoint >= 0x0A03) && (codePoint <= 0x0A04)) {
                return false;
            }
            if ((codePoint >= 0x0A0B) && (codePoint <= 0x0A0E)) {
                return false;
            }
            if ((codePoint >= 0x0A11) && (codePoint <= 0x0A12)) {
                return false;
            }
            // 0x0A29, 0x0A31, 0x0A34 and 0x0A37 split bidiIsL's ranges 0x0A13..0x0A28,
            // 0x0A2A..0x0A30, 0x0A32..0x0A33, 0x0A35..0x0A36 and 0x0A38..0x0A39.
            if (codePoint == 0x0A29) {
                return false;
            }
            if (codePoint == 0x0A31) {
                return false;
            }
            if (codePoint == 0x0A34) {
                return false;
            }
            if (codePoint == 0x0A37) {
                return false;
            }
            if ((codePoint >= 0x0A3A) && (codePoint <= 0x0A3B)) {
                return false;
            }
            if (codePoint == 0x0A3D) {
                return false;
            }
            if ((codePoint >= 0x0A43) && (codePoint <= 0x0A46)) {
                return false;
            }
            if ((codePoint >= 0x0A49) && (codePoint <= 0x0A4A)) {
                return false;
            }
            if ((codePoint >= 0x0A4E) && (codePoint <= 0x0A58)) {
                return false;
            }
            if (codePoint == 0x0A5D) {
                return false;
            }
            if ((codePoint >= 0x0A5F) && (codePoint <= 0x0A65)) {
                return false;
            }
            if ((codePoint >= 0x0A75) && (codePoint <= 0x0A80)) {
                return false;
            }
            if (codePoint == 0x0A84) {
                return false;
            }
            if (codePoint == 0x0A8C) {
                return false;
            }
            if (codePoint == 0x0A8E) {
                return false;
            }
            if (codePoint == 0x0A92) {
                return false;
            }
            if (codePoint == 0x0AA9) {
                return false;
            }
            if (codePoint == 0x0AB1) {
                return false;
            }
            if (codePoint == 0x0AB4) {
                return false;
            }
            if ((codePoint >= 0x0ABA) && (codePoint <= 0x0ABB)) {
                return false;
            }
            if (codePoint == 0x0AC6) {
                return false;
            }
            if (codePoint == 0x0ACA) {
                return false;
            }
            if ((codePoint >= 0x0ACE) && (codePoint <= 0x0ACF)) {
                return false;
            }
            if ((codePoint >= 0x0AD1) && (codePoint <= 0x0ADF)) {
                return false;
            }
            if ((codePoint >= 0x0AE1) && (codePoint <= 0x0AE5)) {
                return false;
            }
            if ((codePoint >= 0x0AF0) && (codePoint <= 0x0B00)) {
                return false;
            }
            if (codePoint == 0x0B04) {
                return false;
            }
            if ((codePoint >= 0x0B0D) && (codePoint <= 0x0B0E)) {
                return false;
            }
            if ((codePoint >= 0x0B11) && (codePoint <= 0x0B12)) {
                return false;
            }
            if (codePoint == 0x0B29) {
                return false;
            }
            if (codePoint == 0x0B31) {
                return false;
            }
            if ((codePoint >= 0x0B34) && (codePoint <= 0x0B35)) {
                return false;
            }
            if ((codePoint >= 0x0B3A) && (codePoint <= 0x0B3B)) {
                return false;
            }
            if ((codePoint >= 0x0B44) && (codePoint <= 0x0B46)) {
                return false;
            }
            if ((codePoint >= 0x0B49) && (codePoint <= 0x0B4A)) {
                return false;
            }
            if ((codePoint >= 0x0B4E) && (codePoint <= 0x0B55)) {
                return false;
            }
            if ((codePoint >= 0x0B58) && (codePoint <= 0x0B5B)) {
                return false;
            }
            if (codePoint == 0x0B5E) {
                return false;
            }
            if ((codePoint >= 0x0B62) && (codePoint <= 0x0B65)) {
                return false;
            }
            if ((codePoint >= 0x0B71) && (codePoint <= 0x0B81)) {
                return false;
            }
            if (codePoint == 0x0B84) {
                return false;
            }
            if ((codePoint >= 0x0B8B) && (codePoint <= 0x0B8D)) {
                return false;
            }
            if (codePoint == 0x0B91) {
                return false;
            }
            if ((codePoint >= 0x0B96) && (codePoint <= 0x0B98)) {
                return false;
            }
            if (codePoint == 0x0B9B) {
                return false;
            }
            if (codePoint == 0x0B9D) {
                return false;
            }
            if ((codePoint >= 0x0BA0) && (codePoint <= 0x0BA2)) {
                return false;
            }
            if ((codePoint >= 0x0BA5) && (codePoint <= 0x0BA7)) {
                return false;
            }
            if ((codePoint >= 0x0BAB) && (codePoint <= 0x0BAD)) {
                return false;
            }
            if (codePoint == 0x0BB6) {
                return false;
            }
            if ((codePoint >= 0x0BBA) && (codePoint <= 0x0BBD)) {
                return false;
            }
            if ((codePoint >= 0x0BC3) && (codePoint <= 0x0BC5)) {
                return false;
            }
            if (codePoint == 0x0BC9) {
                return false;
            }
            if ((codePoint >= 0x0BCE) && (codePoint <= 0x0BD6)) {
                return false;
            }
            // 0x0BE6 - 0x0BD8 = 0xE, so this range holds 15 values. 0x0BD7 just below it and
            // 0x0BE7..0x0BF2 just above it are both L in bidiIsL.
            if ((codePoint >= 0x0BD8) && (codePoint <= 0x0BE6)) {
                return false;
            }
            if ((codePoint >= 0x0BF3) && (codePoint <= 0x0C00)) {
                return false;
            }
            if (codePoint == 0x0C04) {
                return false;
            }
            if (codePoint == 0x0C0D) {
                return false;
            }
            if (codePoint == 0x0C11) {
                return false;
            }
            if (codePoint == 0x0C29) {
                return false;
            }
            if (codePoint == 0x0C34) {
                return false;
            }
            if ((codePoint >= 0x0C3A) && (codePoint <= 0x0C3D)) {
                return false;
            }
            if (codePoint == 0x0C45) {
                return false;
            }
            if (codePoint == 0x0C49) {
                return false;
            }
            if ((codePoint >= 0x0C4E) && (codePoint <= 0x0C54)) {
                return false;
            }
            if ((codePoint >= 0x0C57) && (codePoint <= 0x0C5F)) {
                return false;
            }
            if ((codePoint >= 0x0C62) && (codePoint <= 0x0C65)) {
                return false;
            }
            // 0x0C81 - 0x0C70 = 0x11, so this range holds 18 values. bidiIsL's 0x0C66..0x0C6F ends
            // below it, and 0x0C82..0x0C83 starts above.
            if ((codePoint >= 0x0C70) && (codePoint <= 0x0C81)) {
                return false;
            }
            if (codePoint == 0x0C84) {
                return false;
            }
            if (codePoint == 0x0C8D) {
                return false;
            }
            if (codePoint == 0x0C91) {
                return false;
            }
            if (codePoint == 0x0CA9) {
                return false;
            }
            if (codePoint == 0x0CB4) {
                return false;
            }
            if ((codePoint >= 0x0CBA) && (codePoint <= 0x0CBD)) {
                return false;
            }
            if (codePoint == 0x0CC5) {
                return false;
            }
            if (codePoint == 0x0CC9) {
                return false;
            }
            if ((codePoint >= 0x0CCE) && (codePoint <= 0x0CD4)) {
                return false;
            }
            if ((codePoint >= 0x0CD7) && (codePoint <= 0x0CDD)) {
                return false;
            }
            if (codePoint == 0x0CDF) {
                return false;
            }
            if ((codePoint >= 0x0CE2) && (codePoint <= 0x0CE5)) {
                return false;
            }
            if ((codePoint >= 0x0CF0) && (codePoint <= 0x0D01)) {
                return false;
            }
            if (codePoint == 0x0D04) {
                return false;
            }
            if (codePoint == 0x0D0D) {
                return false;
            }
            if (codePoint == 0x0D11) {
                return false;
            }
            if (codePoint == 0x0D29) {
                return false;
            }
            if ((codePoint >= 0x0D3A) && (codePoint <= 0x0D3D)) {
                return false;
            }
            if ((codePoint >= 0x0D44) && (codePoint <= 0x0D45)) {
                return false;
            }
            if (codePoint == 0x0D49) {
                return false;
            }
            if ((codePoint >= 0x0D4E) && (codePoint <= 0x0D56)) {
                return false;
            }
            if ((codePoint >= 0x0D58) && (codePoint <= 0x0D5F)) {
                return false;
            }
            if ((codePoint >= 0x0D62) && (codePoint <= 0x0D65)) {
                return false;
            }
            if ((codePoint >= 0x0D70) && (codePoint <= 0x0D81)) {
                return false;
            }
            if (codePoint == 0x0D84) {
                return false;
            }
            // 0x0D97..0x0D99 lies between bidiIsL's 0x0D85..0x0D96 and 0x0D9A..0x0DB1.
            if ((codePoint >= 0x0D97) && (codePoint <= 0x0D99)) {
                return false;
            }
            if (codePoint == 0x0DB2) {
                return false;
            }
            if (codePoint == 0x0DBC) {
                return false;
            }
            if ((codePoint >= 0x0DBE) && (codePoint <= 0x0DBF)) {
                return false;
            }
            if ((codePoint >= 0x0DC7) && (codePoint <= 0x0DC9)) {
                return false;
            }
            if ((codePoint >= 0x0DCB) && (codePoint <= 0x0DCE)) {
                return false;
            }
            if (codePoint == 0x0DD5) {
                return false;
            }
            if (codePoint == 0x0DD7) {
                return false;
            }
            if ((codePoint >= 0x0DE0) && (codePoint <= 0x0DF1)) {
                return false;
            }
            if ((codePoint >= 0x0DF5) && (codePoint <= 0x0E00)) {
                return false;
            }
            if ((codePoint >= 0x0E3B) && (codePoint <= 0x0E3E)) {
                return false;
            }
            // 0x0E80 - 0x0E5C = 0x24, so this range holds 37 values. bidiIsL's 0x0E4F..0x0E5B
            // stops just before it, and 0x0E81..0x0E82 begins just after.
            if ((codePoint >= 0x0E5C) && (codePoint <= 0x0E80)) {
                return false;
            }
            // 0x0E83, 0x0E85..0x0E86, 0x0E89 and 0x0E8B..0x0E8C alternate with the L values
            // 0x0E84, 0x0E87..0x0E88, 0x0E8A and 0x0E8D, so consecutive code points swing between
            // rejected here and L there.
            if (codePoint == 0x0E83) {
                return false;
            }
            if ((codePoint >= 0x0E85) && (codePoint <= 0x0E86)) {
                return false;
            }
            if (codePoint == 0x0E89) {
                return false;
            }
            if ((codePoint >= 0x0E8B) && (codePoint <= 0x0E8C)) {
                return false;
            }
            if ((codePoint >= 0x0E8E) && (codePoint <= 0x0E93)) {
                return false;
            }
            if (codePoint == 0x0E98) {
                return false;
            }
            if (codePoint == 0x0EA0) {
                return false;
            }
            if (codePoint == 0x0EA4) {
                return false;
            }
            if (codePoint == 0x0EA6) {
                return false;
            }
            if ((codePoint >= 0x0EA8) && (codePoint <= 0x0EA9)) {
                return false;
            }
            if (codePoint == 0x0EAC) {
                return false;
            }
            if (codePoint == 0x0EBA) {
                return false;
            }
            if ((codePoint >= 0x0EBE) && (codePoint <= 0x0EBF)) {
                return false;
            }
            if (codePoint == 0x0EC5) {
                return false;
            }
            if (codePoint == 0x0EC7) {
                return false;
            }
            if ((codePoint >= 0x0ECE) && (codePoint <= 0x0ECF)) {
                return false;
            }
            if ((codePoint >= 0x0EDA) && (codePoint <= 0x0EDB)) {
                return false;
            }
            if ((codePoint >= 0x0EDE) && (codePoint <= 0x0EFF)) {
                return false;
            }
            if (codePoint == 0x0F48) {
                return false;
            }
            if ((codePoint >= 0x0F6B) && (codePoint <= 0x0F70)) {
                return false;
            }
            if ((codePoint >= 0x0F8C) && (codePoint <= 0x0F8F)) {
                return false;
            }
            if (codePoint == 0x0F98) {
                return false;
            }
            if (codePoint == 0x0FBD) {
                return false;
            }
            if ((codePoint >= 0x0FCD) && (codePoint <= 0x0FCE)) {
                return false;
            }
            // 0x0FFF - 0x0FD0 = 0x2F, so this range holds 48 values. It is followed directly by
            // bidiIsL's range starting at 0x1000.
            if ((codePoint >= 0x0FD0) && (codePoint <= 0x0FFF)) {
                return false;
            }
            if (codePoint == 0x1022) {
                return false;
            }
            if (codePoint == 0x1028) {
                return false;
            }
            if (codePoint == 0x102B) {
                return false;
            }
            if ((codePoint >= 0x1033) && (codePoint <= 0x1035)) {
                return false;
            }
            if ((codePoint >= 0x103A) && (codePoint <= 0x103F)) {
                return false;
            }
            // 0x109F - 0x105A = 0x45, so this range holds 70 values. bidiIsL's 0x1040..0x1057 ends
            // two values short of this start, so 0x1058 and 0x1059 pass here and belong to neither
            // class.
            if ((codePoint >= 0x105A) && (codePoint <= 0x109F)) {
                return false;
            }
            if ((codePoint >= 0x10C6) && (codePoint <= 0x10CF)) {
                return false;
            }
            if ((codePoint >= 0x10F9) && (codePoint <= 0x10FA)) {
                return false;
            }
            if ((codePoint >= 0x10FC) && (codePoint <= 0x10FF)) {
                return false;
            }
            if ((codePoint >= 0x115A) && (codePoint <= 0x115E)) {
                return false;
            }
            if ((codePoint >= 0x11A3) && (codePoint <= 0x11A7)) {
                return false;
            }
            if ((codePoint >= 0x11FA) && (codePoint <= 0x11FF)) {
                return false;
            }
            // The 0x12xx and 0x13xx entries are mostly single values or pairs that split bidiIsL's
            // long runs. For example, 0x1247 and 0x1249 sit on either side of the single L value
            // 0x1248.
            if (codePoint == 0x1207) {
                return false;
            }
            if (codePoint == 0x1247) {
                return false;
            }
            if (codePoint == 0x1249) {
                return false;
            }
            if ((codePoint >= 0x124E) && (codePoint <= 0x124F)) {
                return false;
            }
            if (codePoint == 0x1257) {
                return false;
            }
            if (codePoint == 0x1259) {
                return false;
            }
            if ((codePoint >= 0x125E) && (codePoint <= 0x125F)) {
                return false;
            }
            if (codePoint == 0x1287) {
                return false;
            }
            if (codePoint == 0x1289) {
                return false;
            }
            if ((codePoint >= 0x128E) && (codePoint <= 0x128F)) {
                return false;
            }
            if (codePoint == 0x12AF) {
                return false;
            }
            if (codePoint == 0x12B1) {
                return false;
            }
            if ((codePoint >= 0x12B6) && (codePoint <= 0x12B7)) {
                return false;
            }
            if (codePoint == 0x12BF) {
                return false;
            }
            if (codePoint == 0x12C1) {
                return false;
            }
            if ((codePoint >= 0x12C6) && (codePoint <= 0x12C7)) {
                return false;
            }
            if (codePoint == 0x12CF) {
                return false;
            }
            if (codePoint == 0x12D7) {
                return false;
            }
            if (codePoint == 0x12EF) {
                return false;
            }
            if (codePoint == 0x130F) {
                return false;
            }
            if (codePoint == 0x1311) {
                return false;
            }
            if ((codePoint >= 0x1316) && (codePoint <= 0x1317)) {
                return false;
            }
            if (codePoint == 0x131F) {
                return false;
            }
            if (codePoint == 0x1347) {
                return false;
            }
            if ((codePoint >= 0x135B) && (codePoint <= 0x1360)) {
                return false;
            }
            if ((codePoint >= 0x137D) && (codePoint <= 0x139F)) {
                return false;
            }
            if ((codePoint >= 0x13F5) && (codePoint <= 0x1400)) {
                return false;
            }
            if ((codePoint >= 0x1677) && (codePoint <= 0x167F)) {
                return false;
            }
            if ((codePoint >= 0x169D) && (codePoint <= 0x169F)) {
                return false;
            }
            if ((codePoint >= 0x16F1) && (codePoint <= 0x16FF)) {
                return false;
            }
            if (codePoint == 0x170D) {
                return false;
            }
            if ((codePoint >= 0x1715) && (codePoint <= 0x171F)) {
                return false;
            }
            if ((codePoint >= 0x1737) && (codePoint <= 0x173F)) {
                return false;
            }
            if ((codePoint >= 0x1754) && (codePoint <= 0x175F)) {
                return false;
            }
            if (codePoint == 0x176D) {
                return false;
            }
            if (codePoint == 0x1771) {
                return false;
            }
            if ((codePoint >= 0x1774) && (codePoint <= 0x177F)) {
                return false;
            }
            if ((codePoint >= 0x17DD) && (codePoint <= 0x17DF)) {
                return false;
            }
            if ((codePoint >= 0x17EA) && (codePoint <= 0x17FF)) {
                return false;
            }
            if (codePoint == 0x180F) {
                return false;
            }
            if ((codePoint >= 0x181A) && (codePoint <= 0x181F)) {
                return false;
            }
            if ((codePoint >= 0x1878) && (codePoint <= 0x187F)) {
                return false;
            }
            // A wide block: 0x1DFF - 0x18AA = 1365, so it holds 1366 values. bidiIsL's
            // 0x1880..0x18A8 ends at 0x18A8, which leaves 0x18A9 in neither list, and L resumes at
            // 0x1E00.
            if ((codePoint >= 0x18AA) && (codePoint <= 0x1DFF)) {
                return false;
            }
            if ((codePoint >= 0x1E9C) && (codePoint <= 0x1E9F)) {
                return false;
            }
            if ((codePoint >= 0x1EFA) && (codePoint <= 0x1EFF)) {
                return false;
            }
            if ((codePoint >= 0x1F16) && (codePoint <= 0x1F17)) {
                return false;
            }
            if ((codePoint >= 0x1F1E) && (codePoint <= 0x1F1F)) {
                return false;
            }
            if ((codePoint >= 0x1F46) && (codePoint <= 0x1F47)) {
                return false;
            }
            if ((codePoint >= 0x1F4E) && (codePoint <= 0x1F4F)) {
                return false;
            }
            // 0x1F58 through 0x1F5F alternate one by one. 0x1F58, 0x1F5A, 0x1F5C and 0x1F5E are
            // rejected here, while 0x1F59, 0x1F5B, 0x1F5D and 0x1F5F are L in bidiIsL.
            if (codePoint == 0x1F58) {
                return false;
            }
            if (codePoint == 0x1F5A) {
                return false;
            }
            if (codePoint == 0x1F5C) {
                return false;
            }
            if (codePoint == 0x1F5E) {
                return false;
            }
            if ((codePoint >= 0x1F7E) && (codePoint <= 0x1F7F)) {
                return false;
            }
            if (codePoint == 0x1FB5) {
                return false;
            }
            if (codePoint == 0x1FC5) {
                return false;
            }
            if ((codePoint >= 0x1FD4) && (codePoint <= 0x1FD5)) {
                return false;
            }
            if (codePoint == 0x1FDC) {
                return false;
            }
            if ((codePoint >= 0x1FF0) && (codePoint <= 0x1FF1)) {
                return false;
            }
            if (codePoint == 0x1FF5) {
                return false;
            }
            // bidiIsL's 0x1FF6..0x1FFC stops below this value, leaving 0x1FFD and 0x1FFE in
            // neither list.
            if (codePoint == 0x1FFF) {
                return false;
            }
            // This range and 0x2058..0x205E leave 0x2057 between them, and it passes here. 0x205F,
            // just after, is in both non-ASCII space lists.
            if ((codePoint >= 0x2053) && (codePoint <= 0x2056)) {
                return false;
            }
            if ((codePoint >= 0x2058) && (codePoint <= 0x205E)) {
                return false;
            }
            // 0x2064..0x2069 starts right after 0x2063, which prohibitControlNonAscii rejects. It
            // ends right before 0x206A..0x206F, which that method and prohibitDisplayOrDeprecated
            // reject.
            if ((codePoint >= 0x2064) && (codePoint <= 0x2069)) {
                return false;
            }
            if ((codePoint >= 0x2072) && (codePoint <= 0x2073)) {
                return false;
            }
            if ((codePoint >= 0x208F) && (codePoint <= 0x209F)) {
                return false;
            }
            if ((codePoint >= 0x20B2) && (codePoint <= 0x20CF)) {
                return false;
            }
            if ((codePoint >= 0x20EB) && (codePoint <= 0x20FF)) {
                return false;
            }
            if ((codePoint >= 0x213B) && (codePoint <= 0x213C)) {
                return false;
            }
            if ((codePoint >= 0x214C) && (codePoint <= 0x2152)) {
                return false;
            }
            if ((codePoint >= 0x2184) && (codePoint <= 0x218F)) {
                return false;
            }
            if ((codePoint >= 0x23CF) && (codePoint <= 0x23FF)) {
                return false;
            }
            if ((codePoint >= 0x2427) && (codePoint <= 0x243F)) {
                return false;
            }
            if ((codePoint >= 0x244B) && (codePoint <= 0x245F)) {
                return false;
            }
            if (codePoint == 0x24FF) {
                return false;
            }
            if ((codePoint >= 0x2614) && (codePoint <= 0x2615)) {
                return false;
            }
            if (codePoint == 0x2618) {
                return false;
            }
            if ((codePoint >= 0x267E) && (codePoint <= 0x267F)) {
                return false;
            }
            if ((codePoint >= 0x268A) && (codePoint <= 0x2700)) {
                return false;
            }
            if (codePoint == 0x2705) {
                return false;
            }
            if ((codePoint >= 0x270A) && (codePoint <= 0x270B)) {
                return false;
            }
            if (codePoint == 0x2728) {
                return false;
            }
            if (codePoint == 0x274C) {
                return false;
            }
            if (codePoint == 0x274E) {
                return false;
            }
            if ((codePoint >= 0x2753) && (codePoint <= 0x2755)) {
                return false;
            }
            if (codePoint == 0x2757) {
                return false;
            }
            if ((codePoint >= 0x275F) && (codePoint <= 0x2760)) {
                return false;
            }
            if ((codePoint >= 0x2795) && (codePoint <= 0x2797)) {
                return false;
            }
            if (codePoint == 0x27B0) {
                return false;
            }
            if ((codePoint >= 0x27BF) && (codePoint <= 0x27CF)) {
                return false;
            }
            if ((codePoint >= 0x27EC) && (codePoint <= 0x27EF)) {
                return false;
            }
            if ((codePoint >= 0x2B00) && (codePoint <= 0x2E7F)) {
                return false;
            }
            if (codePoint == 0x2E9A) {
                return false;
            }
            if ((codePoint >= 0x2EF4) && (codePoint <= 0x2EFF)) {
                return false;
            }
            if ((codePoint >= 0x2FD6) && (codePoint <= 0x2FEF)) {
                return false;
            }
            if ((codePoint >= 0x2FFC) && (codePoint <= 0x2FFF)) {
                return false;
            }
            if (codePoint == 0x3040) {
                return false;
            }
            if ((codePoint >= 0x3097) && (codePoint <= 0x3098)) {
                return false;
            }
            if ((codePoint >= 0x3100) && (codePoint <= 0x3104)) {
                return false;
            }
            if ((codePoint >= 0x312D) && (codePoint <= 0x3130)) {
                return false;
            }
            if (codePoint == 0x318F) {
                return false;
            }
            if ((codePoint >= 0x31B8) && (codePoint <= 0x31EF)) {
                return false;
            }
            if ((codePoint >= 0x321D) && (codePoint <= 0x321F)) {
                return false;
            }
            if ((codePoint >= 0x3244) && (codePoint <= 0x3250)) {
                return false;
            }
            if ((codePoint >= 0x327C) && (codePoint <= 0x327E)) {
                return false;
            }
            if ((codePoint >= 0x32CC) && (codePoint <= 0x32CF)) {
                return false;
            }
            if (codePoint == 0x32FF) {
                return false;
            }
            if ((codePoint >= 0x3377) && (codePoint <= 0x337A)) {
                return false;
            }
            if ((codePoint >= 0x33DE) && (codePoint <= 0x33DF)) {
                return false;
            }
            if (codePoint == 0x33FF) {
                return false;
            }
            // 0x4DB6..0x4DFF and 0x9FA6..0x9FFF are the tails after bidiIsL's large L ranges
            // 0x3400..0x4DB5 and 0x4E00..0x9FA5. The first of these tails ends one below 0x4E00.
            if ((codePoint >= 0x4DB6) && (codePoint <= 0x4DFF)) {
                return false;
            }
            if ((codePoint >= 0x9FA6) && (codePoint <= 0x9FFF)) {
                return false;
            }
            if ((codePoint >= 0xA48D) && (codePoint <= 0xA48F)) {
                return false;
            }
            // 0xABFF - 0xA4C7 = 1848, so this range holds 1849 values. bidiIsL's 0xA000..0xA48C
            // ends before the entry 0xA48D..0xA48F above, and L resumes at 0xAC00.
            if ((codePoint >= 0xA4C7) && (codePoint <= 0xABFF)) {
                return false;
            }
            // This range ends one below 0xD800, so the surrogate block itself is not listed here.
            // prohibitSurrogate rejects unpaired surrogates.
            if ((codePoint >= 0xD7A4) && (codePoint <= 0xD7FF)) {
                return false;
            }
            // From 0xFA2E to 0xFB1C the entries here alternate with bidiIsL's ranges.
            // 0xFA2E..0xFA2F, 0xFA6B..0xFAFF, 0xFB07..0xFB12 and 0xFB18..0xFB1C are rejected here,
            // while 0xFA30..0xFA6A, 0xFB00..0xFB06 and 0xFB13..0xFB17 are L. 0xFB1D, next in line,
            // is R/AL.
            if ((codePoint >= 0xFA2E) && (codePoint <= 0xFA2F)) {
                return false;
            }
            if ((codePoint >= 0xFA6B) && (codePoint <= 0xFAFF)) {
                return false;
            }
            if ((codePoint >= 0xFB07) && (codePoint <= 0xFB12)) {
                return false;
            }
            if ((codePoint >= 0xFB18) && (codePoint <= 0xFB1C)) {
                return false;
            }
            // 0xFB37, 0xFB3D, 0xFB3F, 0xFB42 and 0xFB45 are exactly the holes between
            // bidiIsROrAl's values 0xFB2A..0xFB36, 0xFB38..0xFB3C, 0xFB3E, 0xFB40..0xFB41,
            // 0xFB43..0xFB44 and 0xFB46..0xFBB1.
            if (codePoint == 0xFB37) {
                return false;
            }
            if (codePoint == 0xFB3D) {
                return false;
            }
            if (codePoint == 0xFB3F) {
                return false;
            }
            if (codePoint == 0xFB42) {
                return false;
            }
            if (codePoint == 0xFB45) {
                return false;
            }
            // 0xFBD2 - 0xFBB2 = 0x20, so this range holds 33 values. It lies between the R/AL
            // ranges that end at 0xFBB1 and start at 0xFBD3.
            if ((codePoint >= 0xFBB2) && (codePoint <= 0xFBD2)) {
                return false;
            }
            // This range, 0xFD90..0xFD91 and 0xFDC8..0xFDCF are likewise gaps in bidiIsROrAl's
            // 0xFBD3..0xFD3D, 0xFD50..0xFD8F, 0xFD92..0xFDC7 and 0xFDF0..0xFDFC. 0xFDD0..0xFDEF,
            // between the last two, is left to prohibitNonCharacter.
            if ((codePoint >= 0xFD40) && (codePoint <= 0xFD4F)) {
                return false;
            }
            if ((codePoint >= 0xFD90) && (codePoint <= 0xFD91)) {
                return false;
            }
            if ((codePoint >= 0xFDC8) && (codePoint <= 0xFDCF)) {
                return false;
            }
            if ((codePoint >= 0xFDFD) && (codePoint <= 0xFDFF)) {
                return false;
            }
            // 0xFE00..0xFE0F lies between 0xFDFD..0xFDFF and this range and passes here. Those are
            // the values mapToNothing deletes.
            if ((codePoint >= 0xFE10) && (codePoint <= 0xFE1F)) {
                return false;
            }
            if ((codePoint >= 0xFE24) && (codePoint <= 0xFE2F)) {
                return false;
            }
            if ((codePoint >= 0xFE47) && (codePoint <= 0xFE48)) {
                return false;
            }
            if (codePoint == 0xFE53) {
                return false;
            }
            if (codePoint == 0xFE67) {
                return false;
            }
            if ((codePoint >= 0xFE6C) && (codePoint <= 0xFE6F)) {
                return false;
            }
            if (codePoint == 0xFE75) {
                return false;
            }
            // This range follows bidiIsROrAl's 0xFE76..0xFEFC. 0xFEFF, between it and 0xFF00,
            // passes here; mapToNothing deletes it and prohibitControlNonAscii rejects it.
            if ((codePoint >= 0xFEFD) && (codePoint <= 0xFEFE)) {
                return false;
            }
            if (codePoint == 0xFF00) {
                return false;
            }
            // The entries from 0xFFBF to 0xFFDF interleave with bidiIsL's 0xFF66..0xFFBE,
            // 0xFFC2..0xFFC7, 0xFFCA..0xFFCF, 0xFFD2..0xFFD7 and 0xFFDA..0xFFDC. Each range here
            // is the gap between two of them.
            if ((codePoint >= 0xFFBF) && (codePoint <= 0xFFC1)) {
                return false;
            }
            if ((codePoint >= 0xFFC8) && (codePoint <= 0xFFC9)) {
                return false;
            }
            if ((codePoint >= 0xFFD0) && (codePoint <= 0xFFD1)) {
                return false;
            }
            if ((codePoint >= 0xFFD8) && (codePoint <= 0xFFD9)) {
                return false;
            }
            if ((codePoint >= 0xFFDD) && (codePoint <= 0xFFDF)) {
                return false;
            }
            if (codePoint == 0xFFE7) {
                return false;
            }
            // This range stops right before 0xFFF9, where the ranges of prohibitControlNonAscii
            // and prohibitInappropriateForPlainText start. 0xFFFE and 0xFFFF are not listed here;
            // prohibitNonCharacter rejects them.
            if ((codePoint >= 0xFFEF) && (codePoint <= 0xFFF8)) {
                return false;
            }
            // This is the first entry above 0xFFFF. 0x102FF - 0x10000 + 1 = 0x300, or 768 values.
            // Values like these can match only because the loop compares whole code points from
            // the iterator; a per-char loop would see surrogate halves.
            if ((codePoint >= 0x10000) && (codePoint <= 0x102FF)) {
                return false;
            }
            // The single hole between bidiIsL's ranges 0x10300..0x1031E and 0x10320..0x10323.
            if (codePoint == 0x1031F) {
                return false;
            }
            if ((codePoint >= 0x10324) && (codePoint <= 0x1032F)) {
                return false;
            }
            if ((codePoint >= 0x1034B) && (codePoint <= 0x103FF)) {
                return false;
            }
            // Splits bidiIsL's ranges 0x10400..0x10425 and 0x10428..0x1044D.
            if ((codePoint >= 0x10426) && (codePoint <= 0x10427)) {
                return false;
            }
            // The largest span so far: 0x1CFFF - 0x1044E = 52145, so it covers 52146 values. It
            // runs from just past bidiIsL's 0x10428..0x1044D to just before its 0x1D000..0x1D0F5.
            if ((codePoint >= 0x1044E) && (codePoint <= 0x1CFFF)) {
                return false;
            }
            if ((codePoint >= 0x1D0F6) && (codePoint <= 0x1D0FF)) {
                return false;
            }
            if ((codePoint >= 0x1D127) && (codePoint <= 0x1D129)) {
                return false;
            }
            // Follows bidiIsL's 0x1D1AE..0x1D1DD and ends just below its 0x1D400..0x1D454.
            if ((codePoint >= 0x1D1DE) && (codePoint <= 0x1D3FF)) {
                return false;
            }
            // From 0x1D455 to 0x1D6A7 the entries are single values or short runs, each filling
            // one gap between bidiIsL's ranges. For example, 0x1D49D lies between 0x1D456..0x1D49C
            // and 0x1D49E..0x1D49F, and 0x1D4A2, between the two pairs below, is a single L value.
            if (codePoint == 0x1D455) {
                return false;
            }
            if (codePoint == 0x1D49D) {
                return false;
            }
            if ((codePoint >= 0x1D4A0) && (codePoint <= 0x1D4A1)) {
                return false;
            }
            if ((codePoint >= 0x1D4A3) && (codePoint <= 0x1D4A4)) {
                return false;
            }
            if ((codePoint >= 0x1D4A7) && (codePoint <= 0x1D4A8)) {
                return false;
            }
            if (codePoint == 0x1D4AD) {
                return false;
            }
            if (codePoint == 0x1D4BA) {
                return false;
            }
            if (codePoint == 0x1D4BC) {
                return false;
            }
            if (codePoint == 0x1D4C1) {
                return false;
            }
            if (codePoint == 0x1D4C4) {
                return false;
            }
            if (codePoint == 0x1D506) {
                return false;
            }
            if ((codePoint >= 0x1D50B) && (codePoint <= 0x1D50C)) {
                return false;
            }
            if (codePoint == 0x1D515) {
                return false;
            }
            if (codePoint == 0x1D51D) {
                return false;
            }
            if (codePoint == 0x1D53A) {
                return false;
            }
            if (codePoint == 0x1D53F) {
                return false;
            }
            if (codePoint == 0x1D545) {
                return false;
            }
            if ((codePoint >= 0x1D547) && (codePoint <= 0x1D549)) {
                return false;
            }
            if (codePoint == 0x1D551) {
                return false;
            }
            // This range and 0x1D7CA..0x1D7CD close the gaps after bidiIsL's 0x1D552..0x1D6A3 and
            // 0x1D6A8..0x1D7C9. 0x1D7CE..0x1D7FF is in neither list and passes.
            if ((codePoint >= 0x1D6A4) && (codePoint <= 0x1D6A7)) {
                return false;
            }
            if ((codePoint >= 0x1D7CA) && (codePoint <= 0x1D7CD)) {
                return false;
            }
            // 0x1FFFD - 0x1D800 = 10237, so this range holds 10238 values. Its upper bound stops
            // at 0x1FFFD, so 0x1FFFE and 0x1FFFF pass here; prohibitNonCharacter's plane 1 test
            // rejects them.
            if ((codePoint >= 0x1D800) && (codePoint <= 0x1FFFD)) {
                return false;
            }
            // This range and 0x2FA1E..0x2FFFD are the complement, within plane 2, of bidiIsL's
            // 0x20000..0x2A6D6 and 0x2F800..0x2FA1D. They too stop at the plane's 0xFFFD offset.
            if ((codePoint >= 0x2A6D7) && (codePoint <= 0x2F7FF)) {
                return false;
            }
            if ((codePoint >= 0x2FA1E) && (codePoint <= 0x2FFFD)) {
                return false;
            }
            // Planes 3 through 0x0D are each rejected whole, with one test per plane from p *
            // 0x10000 to p * 0x10000 + 0xFFFD, 65534 values each. The last two values of each
            // plane are left to prohibitNonCharacter.
            if ((codePoint >= 0x30000) && (codePoint <= 0x3FFFD)) {
                return false;
            }
            if ((codePoint >= 0x40000) && (codePoint <= 0x4FFFD)) {
                return false;
            }
            if ((codePoint >= 0x50000) && (codePoint <= 0x5FFFD)) {
                return false;
            }
            if ((codePoint >= 0x60000) && (codePoint <= 0x6FFFD)) {
                return false;
            }
            if ((codePoint >= 0x70000) && (codePoint <= 0x7FFFD)) {
                return false;
            }
            if ((codePoint >= 0x80000) && (codePoint <= 0x8FFFD)) {
                return false;
            }
            if ((codePoint >= 0x90000) && (codePoint <= 0x9FFFD)) {
                return false;
            }
            if ((codePoint >= 0xA0000) && (codePoint <= 0xAFFFD)) {
                return false;
            }
            if ((codePoint >= 0xB0000) && (codePoint <= 0xBFFFD)) {
                return false;
            }
            if ((codePoint >= 0xC0000) && (codePoint <= 0xCFFFD)) {
                return false;
            }
            if ((codePoint >= 0xD0000) && (codePoint <= 0xDFFFD)) {
                return false;
            }
            // Plane 0x0E is listed in pieces: 0xE0000, 0xE0002..0xE001F and 0xE0080..0xEFFFD. The
            // holes, 0xE0001 and 0xE0020..0xE007F, are exactly what prohibitTagging rejects.
            if (codePoint == 0xE0000) {
                return false;
            }
            if ((codePoint >= 0xE0002) && (codePoint <= 0xE001F)) {
                return false;
            }
            // Last entry. Planes 0x0F and 0x10 do not appear in this method; prohibitPrivateUse
            // rejects them, and bidiIsL counts them as L.
            if ((codePoint >= 0xE0080) && (codePoint <= 0xEFFFD)) {
                return false;
            }
        }
        // Reached only when no code point matched any entry.
        return true;
    }

    // Help methods

    private static boolean bidiIsROrAl(final char ch) {
        // Widening a char to int keeps its value, so this forwards to the int overload. bidiCheck
        // uses it for the first and last chars of the source.
        return bidiIsROrAl((int) ch);
    }


    /**
     * Classifies a code point as R/AL by testing single values and inclusive ranges in ascending
     * order, returning true on the first hit and false otherwise. Nothing above 0xFFFF is listed.
     * It serves both bidiCheck's first pass over code points and the end-char tests.
     */
    private static boolean bidiIsROrAl(final int codePoint) {
        // 0x05BE, 0x05C0 and 0x05C3 are isolated values. Their neighbours 0x05BF, 0x05C1 and
        // 0x05C2 are absent from both this list and bidiIsL, so they count as neither class.
        if (codePoint == 0x05BE) {
            return true;
        }
        if (codePoint == 0x05C0) {
            return true;
        }
        if (codePoint == 0x05C3) {
            return true;
        }
        // 0x05EA - 0x05D0 = 0x1A, so this range holds 27 values. 0x05D0 is the R/AL value used in
        // bidiCheck's examples.
        if ((codePoint >= 0x05D0) && (codePoint <= 0x05EA)) {
            return true;
        }
        if ((codePoint >= 0x05F0) && (codePoint <= 0x05F4)) {
            return true;
        }
        if (codePoint == 0x061B) {
            return true;
        }
        if (codePoint == 0x061F) {
            return true;
        }
        if ((codePoint >= 0x0621) && (codePoint <= 0x063A)) {
            return true;
        }
        if ((codePoint >= 0x0640) && (codePoint <= 0x064A)) {
            return true;
        }
        if ((codePoint >= 0x066D) && (codePoint <= 0x066F)) {
            return true;
        }
        if ((codePoint >= 0x0671) && (codePoint <= 0x06D5)) {
            return true;
        }
        // 0x06DD is R/AL here and is also one of the twelve single values that
        // prohibitControlNonAscii rejects.
        if (codePoint == 0x06DD) {
            return true;
        }
        if ((codePoint >= 0x06E5) && (codePoint <= 0x06E6)) {
            return true;
        }
        if ((codePoint >= 0x06FA) && (codePoint <= 0x06FE)) {
            return true;
        }
        if ((codePoint >= 0x0700) && (codePoint <= 0x070D)) {
            return true;
        }
        if (codePoint == 0x0710) {
            return true;
        }
        if ((codePoint >= 0x0712) && (codePoint <= 0x072C)) {
            return true;
        }
        // This range and 0x07B1 are the last R/AL values below 0x200F. unassignedCheck rejects the
        // range 0x07B2..0x0900 that follows.
        if ((codePoint >= 0x0780) && (codePoint <= 0x07A5)) {
            return true;
        }
        if (codePoint == 0x07B1) {
            return true;
        }
        // 0x200F is the only R/AL value from 0x07B2 up to 0xFB1C, and prohibitDisplayOrDeprecated
        // also rejects it.
        if (codePoint == 0x200F) {
            return true;
        }
        // 0xFB1E, skipped between this value and 0xFB1F..0xFB28, is in neither this list nor
        // unassignedCheck and counts as neither class, as does 0xFB29. The later gaps 0xFB37,
        // 0xFB3D, 0xFB3F, 0xFB42 and 0xFB45 are rejected by unassignedCheck.
        if (codePoint == 0xFB1D) {
            return true;
        }
        if ((codePoint >= 0xFB1F) && (codePoint <= 0xFB28)) {
            return true;
        }
        if ((codePoint >= 0xFB2A) && (codePoint <= 0xFB36)) {
            return true;
        }
        if ((codePoint >= 0xFB38) && (codePoint <= 0xFB3C)) {
            return true;
        }
        if (codePoint == 0xFB3E) {
            return true;
        }
        if ((codePoint >= 0xFB40) && (codePoint <= 0xFB41)) {
            return true;
        }
        if ((codePoint >= 0xFB43) && (codePoint <= 0xFB44)) {
            return true;
        }
        if ((codePoint >= 0xFB46) && (codePoint <= 0xFBB1)) {
            return true;
        }
        // 0xFD3D - 0xFBD3 = 0x16A, so this range holds 363 values, the widest R/AL range.
        // 0xFB46..0xFBB1 above holds 108.
        if ((codePoint >= 0xFBD3) && (codePoint <= 0xFD3D)) {
            return true;
        }
        if ((codePoint >= 0xFD50) && (codePoint <= 0xFD8F)) {
            return true;
        }
        if ((codePoint >= 0xFD92) && (codePoint <= 0xFDC7)) {
            return true;
        }
        if ((codePoint >= 0xFDF0) && (codePoint <= 0xFDFC)) {
            return true;
        }
        if ((codePoint >= 0xFE70) && (codePoint <= 0xFE74)) {
            return true;
        }
        // 0xFEFC - 0xFE76 = 0x86, so this range holds 135 values. 0xFE75, between it and
        // 0xFE70..0xFE74, is rejected by unassignedCheck.
        if ((codePoint >= 0xFE76) && (codePoint <= 0xFEFC)) {
            return true;
        }
        // Any code point not matched above, including every value over 0xFFFF and every surrogate,
        // is reported as not R/AL.
        return false;
    }

    // Bidi
    private static boolean bidiIsL(final int codePoint) {
        // Classifies a code point as L using the same kind of ascending list, returning true at
        // the first hit. Unlike bidiIsROrAl, it includes ranges above 0xFFFF. Only bidiCheck's
        // second pass calls it, after an R/AL code point was found. The first two ranges are the
        // ASCII letters A to Z and a to z, so 0x0061 is L, while digits, space and punctuation are
        // not.
        if ((codePoint >= 0x0041) && (codePoint <= 0x005A)) {
            return true;
        }
        if ((codePoint >= 0x0061) && (codePoint <= 0x007A)) {
            return true;
        }
        if (codePoint == 0x00AA) {
            return true;
        }
        if (codePoint == 0x00B5) {
            return true;
        }
        if (codePoint == 0x00BA) {
            return true;
        }
        if ((codePoint >= 0x00C0) && (codePoint <= 0x00D6)) {
            return true;
        }
        if ((codePoint >= 0x00D8) && (codePoint <= 0x00F6)) {
            return true;
        }
        // 0x0220 - 0x00F8 = 0x128, so this run holds 297 values. 0x0221 is skipped and rejected by
        // unassignedCheck, and L resumes at 0x0222.
        if ((codePoint >= 0x00F8) && (codePoint <= 0x0220)) {
            return true;
        }
        if ((codePoint >= 0x0222) && (codePoint <= 0x0233)) {
            return true;
        }
        if ((codePoint >= 0x0250) && (codePoint <= 0x02AD)) {
            return true;
        }
        if ((codePoint >= 0x02B0) && (codePoint <= 0x02B8)) {
            return true;
        }
        if ((codePoint >= 0x02BB) && (codePoint <= 0x02C1)) {
            return true;
        }
        if ((codePoint >= 0x02D0) && (codePoint <= 0x02D1)) {
            return true;
        }
        if ((codePoint >= 0x02E0) && (codePoint <= 0x02E4)) {
            return true;
        }
        if (codePoint == 0x02EE) {
            return true;
        }
        if (codePoint == 0x037A) {
            return true;
        }
        if (codePoint == 0x0386) {
            return true;
        }
        if ((codePoint >= 0x0388) && (codePoint <= 0x038A)) {
            return true;
        }
        if (codePoint == 0x038C) {
            return true;
        }
        if ((codePoint >= 0x038E) && (codePoint <= 0x03A1)) {
            return true;
        }
        if ((codePoint >= 0x03A3) && (codePoint <= 0x03CE)) {
            return true;
        }
        if ((codePoint >= 0x03D0) && (codePoint <= 0x03F5)) {
            return true;
        }
        if ((codePoint >= 0x0400) && (codePoint <= 0x0482)) {
            return true;
        }
        if ((codePoint >= 0x048A) && (codePoint <= 0x04CE)) {
            return true;
        }
        if ((codePoint >= 0x04D0) && (codePoint <= 0x04F5)) {
            return true;
        }
        if ((codePoint >= 0x04F8) && (codePoint <= 0x04F9)) {
            return true;
        }
        if ((codePoint >= 0x0500) && (codePoint <= 0x050F)) {
            return true;
        }
        // This range, 0x0559..0x055F and 0x0561..0x0587 skip 0x0557..0x0558 and 0x0560, the values
        // unassignedCheck rejects in this stretch.
        if ((codePoint >= 0x0531) && (codePoint <= 0x0556)) {
            return true;
        }
        if ((codePoint >= 0x0559) && (codePoint <= 0x055F)) {
            return true;
        }
        if ((codePoint >= 0x0561) && (codePoint <= 0x0587)) {
            return true;
        }
        if (codePoint == 0x0589) {
            return true;
        }
        // 0x0903 begins a long stretch of ranges whose gaps mostly match unassignedCheck entries.
        // Others, such as 0x0901 and 0x0902, are in neither list.
        if (codePoint == 0x0903) {
            return true;
        }
        if ((codePoint >= 0x0905) && (codePoint <= 0x0939)) {
            return true;
        }
        if ((codePoint >= 0x093D) && (codePoint <= 0x0940)) {
            return true;
        }
        if ((codePoint >= 0x0949) && (codePoint <= 0x094C)) {
            return true;
        }
        if (codePoint == 0x0950) {
            return true;
        }
        if ((codePoint >= 0x0958) && (codePoint <= 0x0961)) {
            return true;
        }
        if ((codePoint >= 0x0964) && (codePoint <= 0x0970)) {
            return true;
        }
        if ((codePoint >= 0x0982) && (codePoint <= 0x0983)) {
            return true;
        }
        if ((codePoint >= 0x0985) && (codePoint <= 0x098C)) {
            return true;
        }
        if ((codePoint >= 0x098F) && (codePoint <= 0x0990)) {
            return true;
        }
        if ((codePoint >= 0x0993) && (codePoint <= 0x09A8)) {
            return true;
        }
        if ((codePoint >= 0x09AA) && (codePoint <= 0x09B0)) {
            return true;
        }
        if (codePoint == 0x09B2) {
            return true;
        }
        if ((codePoint >= 0x09B6) && (codePoint <= 0x09B9)) {
            return true;
        }
        if ((codePoint >= 0x09BE) && (codePoint <= 0x09C0)) {
            return true;
        }
        if ((codePoint >= 0x09C7) && (codePoint <= 0x09C8)) {
            return true;
        }
        if ((codePoint >= 0x09CB) && (codePoint <= 0x09CC)) {
            return true;
        }
        if (codePoint == 0x09D7) {
            return true;
        }
        if ((codePoint >= 0x09DC) && (codePoint <= 0x09DD)) {
            return true;
        }
        if ((codePoint >= 0x09DF) && (codePoint <= 0x09E1)) {
            return true;
        }
        if ((codePoint >= 0x09E6) && (codePoint <= 0x09F1)) {
            return true;
        }
        if ((codePoint >= 0x09F4) && (codePoint <= 0x09FA)) {
            return true;
        }
        if ((codePoint >= 0x0A05) && (codePoint <= 0x0A0A)) {
            return true;
        }
        if ((codePoint >= 0x0A0F) && (codePoint <= 0x0A10)) {
            return true;
        }
        if ((codePoint >= 0x0A13) && (codePoint <= 0x0A28)) {
            return true;
        }
        if ((codePoint >= 0x0A2A) && (codePoint <= 0x0A30)) {
            return true;
        }
        if ((codePoint >= 0x0A32) && (codePoint <= 0x0A33)) {
            return true;
        }
        if ((codePoint >= 0x0A35) && (codePoint <= 0x0A36)) {
            return true;
        }
        if ((codePoint >= 0x0A38) && (codePoint <= 0x0A39)) {
            return true;
        }
        if ((codePoint >= 0x0A3E) && (codePoint <= 0x0A40)) {
            return true;
        }
        if ((codePoint >= 0x0A59) && (codePoint <= 0x0A5C)) {
            return true;
        }
        if (codePoint == 0x0A5E) {
            return true;
        }
        if ((codePoint >= 0x0A66) && (codePoint <= 0x0A6F)) {
            return true;
        }
        if ((codePoint >= 0x0A72) && (codePoint <= 0x0A74)) {
            return true;
        }
        if (codePoint == 0x0A83) {
            return true;
        }
        if ((codePoint >= 0x0A85) && (codePoint <= 0x0A8B)) {
            return true;
        }
        if (codePoint == 0x0A8D) {
            return true;
        }
        if ((codePoint >= 0x0A8F) && (codePoint <= 0x0A91)) {
            return true;
        }
        if ((codePoint >= 0x0A93) && (codePoint <= 0x0AA8)) {
            return true;
        }
        if ((codePoint >= 0x0AAA) && (codePoint <= 0x0AB0)) {
            return true;
        }
        if ((codePoint >= 0x0AB2) && (codePoint <= 0x0AB3)) {
            return true;
        }
        if ((codePoint >= 0x0AB5) && (codePoint <= 0x0AB9)) {
            return true;
        }
        if ((codePoint >= 0x0ABD) && (codePoint <= 0x0AC0)) {
            return true;
        }
        if (codePoint == 0x0AC9) {
            return true;
        }
        if ((codePoint >= 0x0ACB) && (codePoint <= 0x0ACC)) {
            return true;
        }
        if (codePoint == 0x0AD0) {
            return true;
        }
        if (codePoint == 0x0AE0) {
            return true;
        }
        if ((codePoint >= 0x0AE6) && (codePoint <= 0x0AEF)) {
            return true;
        }
        if ((codePoint >= 0x0B02) && (codePoint <= 0x0B03)) {
            return true;
        }
        if ((codePoint >= 0x0B05) && (codePoint <= 0x0B0C)) {
            return true;
        }
        if ((codePoint >= 0x0B0F) && (codePoint <= 0x0B10)) {
            return true;
        }
        if ((codePoint >= 0x0B13) && (codePoint <= 0x0B28)) {
            return true;
        }
        if ((codePoint >= 0x0B2A) && (codePoint <= 0x0B30)) {
            return true;
        }
        if ((codePoint >= 0x0B32) && (codePoint <= 0x0B33)) {
            return true;
        }
        if ((codePoint >= 0x0B36) && (codePoint <= 0x0B39)) {
            return true;
        }
        if ((codePoint >= 0x0B3D) && (codePoint <= 0x0B3E)) {
            return true;
        }
        if (codePoint == 0x0B40) {
            return true;
        }
        if ((codePoint >= 0x0B47) && (codePoint <= 0x0B48)) {
            return true;
        }
        if ((codePoint >= 0x0B4B) && (codePoint <= 0x0B4C)) {
            return true;
        }
        if (codePoint == 0x0B57) {
            return true;
        }
        if ((codePoint >= 0x0B5C) && (codePoint <= 0x0B5D)) {
            return true;
        }
        if ((codePoint >= 0x0B5F) && (codePoint <= 0x0B61)) {
            return true;
        }
        if ((codePoint >= 0x0B66) && (codePoint <= 0x0B70)) {
            return true;
        }
        if (codePoint == 0x0B83) {
            return true;
        }
        if ((codePoint >= 0x0B85) && (codePoint <= 0x0B8A)) {
            return true;
        }
        if ((codePoint >= 0x0B8E) && (codePoint <= 0x0B90)) {
            return true;
        }
        if ((codePoint >= 0x0B92) && (codePoint <= 0x0B95)) {
            return true;
        }
        if ((codePoint >= 0x0B99) && (codePoint <= 0x0B9A)) {
            return true;
        }
        if (codePoint == 0x0B9C) {
            return true;
        }
        if ((codePoint >= 0x0B9E) && (codePoint <= 0x0B9F)) {
            return true;
        }
        if ((codePoint >= 0x0BA3) && (codePoint <= 0x0BA4)) {
            return true;
        }
        if ((codePoint >= 0x0BA8) && (codePoint <= 0x0BAA)) {
            return true;
        }
        if ((codePoint >= 0x0BAE) && (codePoint <= 0x0BB5)) {
            return true;
        }
        if ((codePoint >= 0x0BB7) && (codePoint <= 0x0BB9)) {
            return true;
        }
        if ((codePoint >= 0x0BBE) && (codePoint <= 0x0BBF)) {
            return true;
        }
        if ((codePoint >= 0x0BC1) && (codePoint <= 0x0BC2)) {
            return true;
        }
        if ((codePoint >= 0x0BC6) && (codePoint <= 0x0BC8)) {
            return true;
        }
        if ((codePoint >= 0x0BCA) && (codePoint <= 0x0BCC)) {
            return true;
        }
        if (codePoint == 0x0BD7) {
            return true;
        }
        if ((codePoint >= 0x0BE7) && (codePoint <= 0x0BF2)) {
            return true;
        }
        if ((codePoint >= 0x0C01) && (codePoint <= 0x0C03)) {
            return true;
        }
        if ((codePoint >= 0x0C05) && (codePoint <= 0x0C0C)) {
            return true;
        }
        if ((codePoint >= 0x0C0E) && (codePoint <= 0x0C10)) {
            return true;
        }
        if ((codePoint >= 0x0C12) && (codePoint <= 0x0C28)) {
            return true;
        }
        if ((codePoint >= 0x0C2A) && (codePoint <= 0x0C33)) {
            return true;
        }
        if ((codePoint >= 0x0C35) && (codePoint <= 0x0C39)) {
            return true;
        }
        if ((codePoint >= 0x0C41) && (codePoint <= 0x0C44)) {
            return true;
        }
        if ((codePoint >= 0x0C60) && (codePoint <= 0x0C61)) {
            return true;
        }
        if ((codePoint >= 0x0C66) && (codePoint <= 0x0C6F)) {
            return true;
        }
        if ((codePoint >= 0x0C82) && (codePoint <= 0x0C83)) {
            return true;
        }
        if ((codePoint >= 0x0C85) && (codePoint <= 0x0C8C)) {
            return true;
        }
        if ((codePoint >= 0x0C8E) && (codePoint <= 0x0C90)) {
            return true;
        }
        if ((codePoint >= 0x0C92) && (codePoint <= 0x0CA8)) {
            return true;
        }
        if ((codePoint >= 0x0CAA) && (codePoint <= 0x0CB3)) {
            return true;
        }
        if ((codePoint >= 0x0CB5) && (codePoint <= 0x0CB9)) {
            return true;
        }
        if (codePoint == 0x0CBE) {
            return true;
        }
        if ((codePoint >= 0x0CC0) && (codePoint <= 0x0CC4)) {
            return true;
        }
        if ((codePoint >= 0x0CC7) && (codePoint <= 0x0CC8)) {
            return true;
        }
        if ((codePoint >= 0x0CCA) && (codePoint <= 0x0CCB)) {
            return true;
        }
        if ((codePoint >= 0x0CD5) && (codePoint <= 0x0CD6)) {
            return true;
        }
        if (codePoint == 0x0CDE) {
            return true;
        }
        if ((codePoint >= 0x0CE0) && (codePoint <= 0x0CE1)) {
            return true;
        }
        if ((codePoint >= 0x0CE6) && (codePoint <= 0x0CEF)) {
            return true;
        }
        if ((codePoint >= 0x0D02) && (codePoint <= 0x0D03)) {
            return true;
        }
        if ((codePoint >= 0x0D05) && (codePoint <= 0x0D0C)) {
            return true;
        }
        if ((codePoint >= 0x0D0E) && (codePoint <= 0x0D10)) {
            return true;
        }
        if ((codePoint >= 0x0D12) && (codePoint <= 0x0D28)) {
            return true;
        }
        if ((codePoint >= 0x0D2A) && (codePoint <= 0x0D39)) {
            return true;
        }
        if ((codePoint >= 0x0D3E) && (codePoint <= 0x0D40)) {
            return true;
        }
        if ((codePoint >= 0x0D46) && (codePoint <= 0x0D48)) {
            return true;
        }
        if ((codePoint >= 0x0D4A) && (codePoint <= 0x0D4C)) {
            return true;
        }
        if (codePoint == 0x0D57) {
            return true;
        }
        if ((codePoint >= 0x0D60) && (codePoint <= 0x0D61)) {
            return true;
        }
        if ((codePoint >= 0x0D66) && (codePoint <= 0x0D6F)) {
            return true;
        }
        if ((codePoint >= 0x0D82) && (codePoint <= 0x0D83)) {
            return true;
        }
        if ((codePoint >= 0x0D85) && (codePoint <= 0x0D96)) {
            return true;
        }
        if ((codePoint >= 0x0D9A) && (codePoint <= 0x0DB1)) {
            return true;
        }
        if ((codePoint >= 0x0DB3) && (codePoint <= 0x0DBB)) {
            return true;
        }
        if (codePoint == 0x0DBD) {
            return true;
        }
        if ((codePoint >= 0x0DC0) && (codePoint <= 0x0DC6)) {
            return true;
        }
        if ((codePoint >= 0x0DCF) && (codePoint <= 0x0DD1)) {
            return true;
        }
        if ((codePoint >= 0x0DD8) && (codePoint <= 0x0DDF)) {
            return true;
        }
        if ((codePoint >= 0x0DF2) && (codePoint <= 0x0DF4)) {
            return true;
        }
        // This range and 0x0E32..0x0E33 leave 0x0E31 between them, and it is in neither list, so
        // it counts as neither class.
        if ((codePoint >= 0x0E01) && (codePoint <= 0x0E30)) {
            return true;
        }
        if ((codePoint >= 0x0E32) && (codePoint <= 0x0E33)) {
            return true;
        }
        if ((codePoint >= 0x0E40) && (codePoint <= 0x0E46)) {
            return true;
        }
        if ((codePoint >= 0x0E4F) && (codePoint <= 0x0E5B)) {
            return true;
        }
        if ((codePoint >= 0x0E81) && (codePoint <= 0x0E82)) {
            return true;
        }
        if (codePoint == 0x0E84) {
            return true;
        }
        if ((codePoint >= 0x0E87) && (codePoint <= 0x0E88)) {
            return true;
        }
        if (codePoint == 0x0E8A) {
            return true;
        }
        if (codePoint == 0x0E8D) {
            return true;
        }
        if ((codePoint >= 0x0E94) && (codePoint <= 0x0E97)) {
            return true;
        }
        if ((codePoint >= 0x0E99) && (codePoint <= 0x0E9F)) {
            return true;
        }
        if ((codePoint >= 0x0EA1) && (codePoint <= 0x0EA3)) {
            return true;
        }
        if (codePoint == 0x0EA5) {
            return true;
        }
        if (codePoint == 0x0EA7) {
            return true;
        }
        if ((codePoint >= 0x0EAA) && (codePoint <= 0x0EAB)) {
            return true;
        }
        if ((codePoint >= 0x0EAD) && (codePoint <= 0x0EB0)) {
            return true;
        }
        if ((codePoint >= 0x0EB2) && (codePoint <= 0x0EB3)) {
            return true;
        }
        if (codePoint == 0x0EBD) {
            return true;
        }
        if ((codePoint >= 0x0EC0) && (codePoint <= 0x0EC4)) {
            return true;
        }
        if (codePoint == 0x0EC6) {
            return true;
        }
        if ((codePoint >= 0x0ED0) && (codePoint <= 0x0ED9)) {
            return true;
        }
        if ((codePoint >= 0x0EDC) && (codePoint <= 0x0EDD)) {
            return true;
        }
        if ((codePoint >= 0x0F00) && (codePoint <= 0x0F17)) {
            return true;
        }
        if ((codePoint >= 0x0F1A) && (codePoint <= 0x0F34)) {
            return true;
        }
        if (codePoint == 0x0F36) {
            return true;
        }
        if (codePoint == 0x0F38) {
            return true;
        }
        if ((codePoint >= 0x0F3E) && (codePoint <= 0x0F47)) {
            return true;
        }
        if ((codePoint >= 0x0F49) && (codePoint <= 0x0F6A)) {
            return true;
        }
        if (codePoint == 0x0F7F) {
            return true;
        }
        if (codePoint == 0x0F85) {
            return true;
        }
        if ((codePoint >= 0x0F88) && (codePoint <= 0x0F8B)) {
            return true;
        }
        if ((codePoint >= 0x0FBE) && (codePoint <= 0x0FC5)) {
            return true;
        }
        if ((codePoint >= 0x0FC7) && (codePoint <= 0x0FCC)) {
            return true;
        }
        if (codePoint == 0x0FCF) {
            return true;
        }
        if ((codePoint >= 0x1000) && (codePoint <= 0x1021)) {
            return true;
        }
        if ((codePoint >= 0x1023) && (codePoint <= 0x1027)) {
            return true;
        }
        if ((codePoint >= 0x1029) && (codePoint <= 0x102A)) {
            return true;
        }
        if (codePoint == 0x102C) {
            return true;
        }
        if (codePoint == 0x1031) {
            return true;
        }
        if (codePoint == 0x1038) {
            return true;
        }
        if ((codePoint >= 0x1040) && (codePoint <= 0x1057)) {
            return true;
        }
        if ((codePoint >= 0x10A0) && (codePoint <= 0x10C5)) {
            return true;
        }
        if ((codePoint >= 0x10D0) && (codePoint <= 0x10F8)) {
            return true;
        }
        if (codePoint == 0x10FB) {
            return true;
        }
        // This range, 0x115F..0x11A2 and 0x11A8..0x11F9 leave the gaps 0x115A..0x115E,
        // 0x11A3..0x11A7 and 0x11FA..0x11FF, each an unassignedCheck entry.
        if ((codePoint >= 0x1100) && (codePoint <= 0x1159)) {
            return true;
        }
        if ((codePoint >= 0x115F) && (codePoint <= 0x11A2)) {
            return true;
        }
        if ((codePoint >= 0x11A8) && (codePoint <= 0x11F9)) {
            return true;
        }
        if ((codePoint >= 0x1200) && (codePoint <= 0x1206)) {
            return true;
        }
        if ((codePoint >= 0x1208) && (codePoint <= 0x1246)) {
            return true;
        }
        if (codePoint == 0x1248) {
            return true;
        }
        if ((codePoint >= 0x124A) && (codePoint <= 0x124D)) {
            return true;
        }
        if ((codePoint >= 0x1250) && (codePoint <= 0x1256)) {
            return true;
        }
        if (codePoint == 0x1258) {
            return true;
        }
        if ((codePoint >= 0x125A) && (codePoint <= 0x125D)) {
            return true;
        }
        if ((codePoint >= 0x1260) && (codePoint <= 0x1286)) {
            return true;
        }
        if (codePoint == 0x1288) {
            return true;
        }
        if ((codePoint >= 0x128A) && (codePoint <= 0x128D)) {
            return true;
        }
        if ((codePoint >= 0x1290) && (codePoint <= 0x12AE)) {
            return true;
        }
        if (codePoint == 0x12B0) {
            return true;
        }
        if ((codePoint >= 0x12B2) && (codePoint <= 0x12B5)) {
            return true;
        }
        if ((codePoint >= 0x12B8) && (codePoint <= 0x12BE)) {
            return true;
        }
        if (codePoint == 0x12C0) {
            return true;
        }
        if ((codePoint >= 0x12C2) && (codePoint <= 0x12C5)) {
            return true;
        }
        if ((codePoint >= 0x12C8) && (codePoint <= 0x12CE)) {
            return true;
        }
        if ((codePoint >= 0x12D0) && (codePoint <= 0x12D6)) {
            return true;
        }
        if ((codePoint >= 0x12D8) && (codePoint <= 0x12EE)) {
            return true;
        }
        if ((codePoint >= 0x12F0) && (codePoint <= 0x130E)) {
            return true;
        }
        if (codePoint == 0x1310) {
            return true;
        }
        if ((codePoint >= 0x1312) && (codePoint <= 0x1315)) {
            return true;
        }
        if ((codePoint >= 0x1318) && (codePoint <= 0x131E)) {
            return true;
        }
        if ((codePoint >= 0x1320) && (codePoint <= 0x1346)) {
            return true;
        }
        if ((codePoint >= 0x1348) && (codePoint <= 0x135A)) {
            return true;
        }
        if ((codePoint >= 0x1361) && (codePoint <= 0x137C)) {
            return true;
        }
        if ((codePoint >= 0x13A0) && (codePoint <= 0x13F4)) {
            return true;
        }
        // 0x1676 - 0x1401 = 0x275, so this range holds 630 values. 0x1400, just before it, is
        // rejected by unassignedCheck's 0x13F5..0x1400.
        if ((codePoint >= 0x1401) && (codePoint <= 0x1676)) {
            return true;
        }
        if ((codePoint >= 0x1681) && (codePoint <= 0x169A)) {
            return true;
        }
        if ((codePoint >= 0x16A0) && (codePoint <= 0x16F0)) {
            return true;
        }
        if ((codePoint >= 0x1700) && (codePoint <= 0x170C)) {
            return true;
        }
        if ((codePoint >= 0x170E) && (codePoint <= 0x1711)) {
            return true;
        }
        if ((codePoint >= 0x1720) && (codePoint <= 0x1731)) {
            return true;
        }
        if ((codePoint >= 0x1735) && (codePoint <= 0x1736)) {
            return true;
        }
        if ((codePoint >= 0x1740) && (codePoint <= 0x1751)) {
            return true;
        }
        if ((codePoint >= 0x1760) && (codePoint <= 0x176C)) {
            return true;
        }
        if ((codePoint >= 0x176E) && (codePoint <= 0x1770)) {
            return true;
        }
        if ((codePoint >= 0x1780) && (codePoint <= 0x17B6)) {
            return true;
        }
        if ((codePoint >= 0x17BE) && (codePoint <= 0x17C5)) {
            return true;
        }
        if ((codePoint >= 0x17C7) && (codePoint <= 0x17C8)) {
            return true;
        }
        if ((codePoint >= 0x17D4) && (codePoint <= 0x17DA)) {
            return true;
        }
        if (codePoint == 0x17DC) {
            return true;
        }
        if ((codePoint >= 0x17E0) && (codePoint <= 0x17E9)) {
            return true;
        }
        if ((codePoint >= 0x1810) && (codePoint <= 0x1819)) {
            return true;
        }
        if ((codePoint >= 0x1820) && (codePoint <= 0x1877)) {
            return true;
        }
        if ((codePoint >= 0x1880) && (codePoint <= 0x18A8)) {
            return true;
        }
        if ((codePoint >= 0x1E00) && (codePoint <= 0x1E9B)) {
            return true;
        }
        if ((codePoint >= 0x1EA0) && (codePoint <= 0x1EF9)) {
            return true;
        }
        if ((codePoint >= 0x1F00) && (codePoint <= 0x1F15)) {
            return true;
        }
        if ((codePoint >= 0x1F18) && (codePoint <= 0x1F1D)) {
            return true;
        }
        if ((codePoint >= 0x1F20) && (codePoint <= 0x1F45)) {
            return true;
        }
        if ((codePoint >= 0x1F48) && (codePoint <= 0x1F4D)) {
            return true;
        }
        if ((codePoint >= 0x1F50) && (codePoint <= 0x1F57)) {
            return true;
        }
        // 0x1F59, 0x1F5B and 0x1F5D are single L values that alternate with the single values
        // unassignedCheck rejects at 0x1F58, 0x1F5A, 0x1F5C and 0x1F5E.
        if (codePoint == 0x1F59) {
            return true;
        }
        if (codePoint == 0x1F5B) {
            return true;
        }
        if (codePoint == 0x1F5D) {
            return true;
        }
        if ((codePoint >= 0x1F5F) && (codePoint <= 0x1F7D)) {
            return true;
        }
        if ((codePoint >= 0x1F80) && (codePoint <= 0x1FB4)) {
            return true;
        }
        if ((codePoint >= 0x1FB6) && (codePoint <= 0x1FBC)) {
            return true;
        }
        if (codePoint == 0x1FBE) {
            return true;
        }
        if ((codePoint >= 0x1FC2) && (codePoint <= 0x1FC4)) {
            return true;
        }
        if ((codePoint >= 0x1FC6) && (codePoint <= 0x1FCC)) {
            return true;
        }
        if ((codePoint >= 0x1FD0) && (codePoint <= 0x1FD3)) {
            return true;
        }
        if ((codePoint >= 0x1FD6) && (codePoint <= 0x1FDB)) {
            return true;
        }
        if ((codePoint >= 0x1FE0) && (codePoint <= 0x1FEC)) {
            return true;
        }
        if ((codePoint >= 0x1FF2) && (codePoint <= 0x1FF4)) {
            return true;
        }
        if ((codePoint >= 0x1FF6) && (codePoint <= 0x1FFC)) {
            return true;
        }
        // 0x200E is the only value from 0x2000 to 0x206F in this list, and
        // prohibitDisplayOrDeprecated also rejects it.
        if (codePoint == 0x200E) {
            return true;
        }
        if (codePoint == 0x2071) {
            return true;
        }
        if (codePoint == 0x207F) {
            return true;
        }
        if (codePoint == 0x2102) {
            return true;
        }
        if (codePoint == 0x2107) {
            return true;
        }
        if ((codePoint >= 0x210A) && (codePoint <= 0x2113)) {
            return true;
        }
        if (codePoint == 0x2115) {
            return true;
        }
        if ((codePoint >= 0x2119) && (codePoint <= 0x211D)) {
            return true;
        }
        if (codePoint == 0x2124) {
            return true;
        }
        if (codePoint == 0x2126) {
            return true;
        }
        if (codePoint == 0x2128) {
            return true;
        }
        if ((codePoint >= 0x212A) && (codePoint <= 0x212D)) {
            return true;
        }
        if ((codePoint >= 0x212F) && (codePoint <= 0x2131)) {
            return true;
        }
        if ((codePoint >= 0x2133) && (codePoint <= 0x2139)) {
            return true;
        }
        if ((codePoint >= 0x213D) && (codePoint <= 0x213F)) {
            return true;
        }
        if ((codePoint >= 0x2145) && (codePoint <= 0x2149)) {
            return true;
        }
        if ((codePoint >= 0x2160) && (codePoint <= 0x2183)) {
            return true;
        }
        if ((codePoint >= 0x2336) && (codePoint <= 0x237A)) {
            return true;
        }
        if (codePoint == 0x2395) {
            return true;
        }
        if ((codePoint >= 0x249C) && (codePoint <= 0x24E9)) {
            return true;
        }
        if ((codePoint >= 0x3005) && (codePoint <= 0x3007)) {
            return true;
        }
        if ((codePoint >= 0x3021) && (codePoint <= 0x3029)) {
            return true;
        }
        if ((codePoint >= 0x3031) && (codePoint <= 0x3035)) {
            return true;
        }
        if ((codePoint >= 0x3038) && (codePoint <= 0x303C)) {
            return true;
        }
        if ((codePoint >= 0x3041) && (codePoint <= 0x3096)) {
            return true;
        }
        if ((codePoint >= 0x309D) && (codePoint <= 0x309F)) {
            return true;
        }
        if ((codePoint >= 0x30A1) && (codePoint <= 0x30FA)) {
            return true;
        }
        if ((codePoint >= 0x30FC) && (codePoint <= 0x30FF)) {
            return true;
        }
        if ((codePoint >= 0x3105) && (codePoint <= 0x312C)) {
            return true;
        }
        if ((codePoint >= 0x3131) && (codePoint <= 0x318E)) {
            return true;
        }
        if ((codePoint >= 0x3190) && (codePoint <= 0x31B7)) {
            return true;
        }
        if ((codePoint >= 0x31F0) && (codePoint <= 0x321C)) {
            return true;
        }
        if ((codePoint >= 0x3220) && (codePoint <= 0x3243)) {
            return true;
        }
        if ((codePoint >= 0x3260) && (codePoint <= 0x327B)) {
            return true;
        }
        if ((codePoint >= 0x327F) && (codePoint <= 0x32B0)) {
            return true;
        }
        if ((codePoint >= 0x32C0) && (codePoint <= 0x32CB)) {
            return true;
        }
        if ((codePoint >= 0x32D0) && (codePoint <= 0x32FE)) {
            return true;
        }
        if ((codePoint >= 0x3300) && (codePoint <= 0x3376)) {
            return true;
        }
        if ((codePoint >= 0x337B) && (codePoint <= 0x33DD)) {
            return true;
        }
        if ((codePoint >= 0x33E0) && (codePoint <= 0x33FE)) {
            return true;
        }
        // This range and 0x4E00..0x9FA5 together cover 6582 + 20902 = 27484 values. The gap
        // between them, 0x4DB6..0x4DFF, is rejected by unassignedCheck.
        if ((codePoint >= 0x3400) && (codePoint <= 0x4DB5)) {
            return true;
        }
        if ((codePoint >= 0x4E00) && (codePoint <= 0x9FA5)) {
            return true;
        }
        if ((codePoint >= 0xA000) && (codePoint <= 0xA48C)) {
            return true;
        }
        // This range ends one below unassignedCheck's 0xD7A4..0xD7FF.
        if ((codePoint >= 0xAC00) && (codePoint <= 0xD7A3)) {
            return true;
        }
        if ((codePoint >= 0xD800) && (codePoint <= 0xFA2D)) {
            return true;
        }
        if ((codePoint >= 0xFA30) && (codePoint <= 0xFA6A)) {
            return true;
        }
        if ((codePoint >= 0xFB00) && (codePoint <= 0xFB06)) {
            return true;
        }
        if ((codePoint >= 0xFB13) && (codePoint <= 0xFB17)) {
            return true;
        }
        // This range and 0xFF41..0xFF5A each hold 26 values, the same span as the ASCII letter
        // ranges at the top.
        if ((codePoint >= 0xFF21) && (codePoint <= 0xFF3A)) {
            return true;
        }
        if ((codePoint >= 0xFF41) && (codePoint <= 0xFF5A)) {
            return true;
        }
        if ((codePoint >= 0xFF66) && (codePoint <= 0xFFBE)) {
            return true;
        }
        if ((codePoint >= 0xFFC2) && (codePoint <= 0xFFC7)) {
            return true;
        }
        if ((codePoint >= 0xFFCA) && (codePoint <= 0xFFCF)) {
            return true;
        }
        if ((codePoint >= 0xFFD2) && (codePoint <= 0xFFD7)) {
            return true;
        }
        if ((codePoint >= 0xFFDA) && (codePoint <= 0xFFDC)) {
            return true;
        }
        // These are the first L values above 0xFFFF. They can match only because bidiCheck's
        // second pass hands whole code points from the iterator to this method; it is never called
        // with a single char.
        if ((codePoint >= 0x10300) && (codePoint <= 0x1031E)) {
            return true;
        }
        if ((codePoint >= 0x10320) && (codePoint <= 0x10323)) {
            return true;
        }
        if ((codePoint >= 0x10330) && (codePoint <= 0x1034A)) {
            return true;
        }
        if ((codePoint >= 0x10400) && (codePoint <= 0x10425)) {
            return true;
        }
        if ((codePoint >= 0x10428) && (codePoint <= 0x1044D)) {
            return true;
        }
        if ((codePoint >= 0x1D000) && (codePoint <= 0x1D0F5)) {
            return true;
        }
        if ((codePoint >= 0x1D100) && (codePoint <= 0x1D126)) {
            return true;
        }
        if ((codePoint >= 0x1D12A) && (codePoint <= 0x1D166)) {
            return true;
        }
        if ((codePoint >= 0x1D16A) && (codePoint <= 0x1D172)) {
            return true;
        }
        if ((codePoint >= 0x1D183) && (codePoint <= 0x1D184)) {
            return true;
        }
        if ((codePoint >= 0x1D18C) && (codePoint <= 0x1D1A9)) {
            return true;
        }
        if ((codePoint >= 0x1D1AE) && (codePoint <= 0x1D1DD)) {
            return true;
        }
        // The L ranges from 0x1D400 to 0x1D7C9 interleave with unassignedCheck's entries from
        // 0x1D455 to 0x1D6A7, and each gap here matches exactly one entry there.
        if ((codePoint >= 0x1D400) && (codePoint <= 0x1D454)) {
            return true;
        }
        if ((codePoint >= 0x1D456) && (codePoint <= 0x1D49C)) {
            return true;
        }
        if ((codePoint >= 0x1D49E) && (codePoint <= 0x1D49F)) {
            return true;
        }
        if (codePoint == 0x1D4A2) {
            return true;
        }
        if ((codePoint >= 0x1D4A5) && (codePoint <= 0x1D4A6)) {
            return true;
        }
        if ((codePoint >= 0x1D4A9) && (codePoint <= 0x1D4AC)) {
            return true;
        }
        if ((codePoint >= 0x1D4AE) && (codePoint <= 0x1D4B9)) {
            return true;
        }
        if (codePoint == 0x1D4BB) {
            return true;
        }
        if ((codePoint >= 0x1D4BD) && (codePoint <= 0x1D4C0)) {
            return true;
        }
        if ((codePoint >= 0x1D4C2) && (codePoint <= 0x1D4C3)) {
            return true;
        }
        if ((codePoint >= 0x1D4C5) && (codePoint <= 0x1D505)) {
            return true;
        }
        if ((codePoint >= 0x1D507) && (codePoint <= 0x1D50A)) {
            return true;
        }
        if ((codePoint >= 0x1D50D) && (codePoint <= 0x1D514)) {
            return true;
        }
        if ((codePoint >= 0x1D516) && (codePoint <= 0x1D51C)) {
            return true;
        }
        if ((codePoint >= 0x1D51E) && (codePoint <= 0x1D539)) {
            return true;
        }
        if ((codePoint >= 0x1D53B) && (codePoint <= 0x1D53E)) {
            return true;
        }
        if ((codePoint >= 0x1D540) && (codePoint <= 0x1D544)) {
            return true;
        }
        if (codePoint == 0x1D546) {
            return true;
        }
        if ((codePoint >= 0x1D54A) && (codePoint <= 0x1D550)) {
            return true;
        }
        if ((codePoint >= 0x1D552) && (codePoint <= 0x1D6A3)) {
            return true;
        }
        if ((codePoint >= 0x1D6A8) && (codePoint <= 0x1D7C9)) {
            return true;
        }
        // This range and 0x2F800..0x2FA1D are the only L ranges in plane 2. The rest of that plane
        // up to 0x2FFFD is rejected by unassignedCheck.
        if ((codePoint >= 0x20000) && (codePoint <= 0x2A6D6)) {
            return true;
        }
        if ((codePoint >= 0x2F800) && (codePoint <= 0x2FA1D)) {
            return true;
        }
        // Both private-use planes are L here, so a string that mixes R/AL with any code point from
        // 0xF0000..0xFFFFD or 0x100000..0x10FFFD fails bidiCheck. prohibitPrivateUse rejects the
        // same ranges independently.
        if ((codePoint >= 0xF0000) && (codePoint <= 0xFFFFD)) {
            return true;
        }
        if ((codePoint >= 0x100000) && (codePoint <= 0x10FFFD)) {
            return true;
        }
        // Everything else, including digits, space, ASCII punctuation and any code point absent
        // from the list, is not L and may sit between R/AL code points in bidiCheck.
        return false;
    }

    /**
     * Private and empty, so the class, which holds only static methods, cannot be instantiated
     * outside itself.
     */
    private Rfc3454Stringprep() {
    }

}
