/*
 * Streams code points through Unicode normalization in three buffered stages. writeCodePoint joins
 * surrogate pairs and appends each full decomposition to decompose. reorder then moves everything
 * before the last starter into reorder, sorted by combining class. For forms C and KC, compose
 * folds that into compose and keeps the last starter open for later marks. readable and read hand
 * out only settled code points, so callers interleave writes and reads, call flush at end of input
 * to release what is held back, and call clear to discard it all.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointString;
import de.galberex.pb.PbIntegers;

public final class PbUnicodeNormalizer {

    /**
     * Cap on a run held back after one starter; once decompose or the open tail of compose reaches
     * this many code points, the run is released without waiting for another starter, which bounds
     * buffer growth.
     */
    private final static int MAX_NON_STARTER_SEQ = 4096;

    public static PbUnicodeNormalizer newInstance(final PbUnicodeNormalForm normalForm) {
        return new PbUnicodeNormalizer(normalForm);
    }

    private final PbUnicodeNormalForm normalForm;

    /**
     * Decomposed code points whose order is not settled yet: the last starter seen and the
     * non-starters after it.
     */
    private PbCodePointString.Builder decompose;
    /**
     * High surrogate waiting for its low half; 0 means none is pending.
     */
    private int highSurrogate;

    /**
     * Canonically ordered code points, which are the final output for D and KD and the input to
     * compose for C and KC.
     */
    private PbCodePointString.Builder reorder;

    /**
     * Allocated only for C and KC and null otherwise, so every use sits behind a form check or a
     * null check.
     */
    private PbCodePointString.Builder compose;
    /**
     * Index in compose of the open starter that later marks may still replace; everything before
     * it is final and readable, and after flush it equals compose.length().
     */
    private int composeCommit;
    private int composeStarter;
    /**
     * Highest class appended since the open starter without composing, or SPACING right after a
     * starter; the value 255 keeps the unblocked test in compose false until a starter resets it.
     */
    private PbUnicodeCccv composeLargestCccv;

    private PbUnicodeNormalizer(final PbUnicodeNormalForm normalForm_) {
        PbArguments.checkNotNull(normalForm_, "normalForm");
        decompose = PbCodePointString.Builder.newInstance();
        reorder = PbCodePointString.Builder.newInstance();
        normalForm = normalForm_;
        composeLargestCccv = PbUnicodeCccv.valueOf(255);

        if ((normalForm == PbUnicodeNormalForm.C) || (normalForm == PbUnicodeNormalForm.KC)) {
            compose = PbCodePointString.Builder.newInstance();
        }
    }

    /**
     * Ends the current input: a pending high surrogate is dropped, reorder(true) takes all of
     * decompose including its last starter, and for C and KC composeCommit moves to the end so all
     * output becomes readable. Starter and class are reset, so text written later never composes
     * with text before the flush.
     */
    public void flush() {
        highSurrogate = 0;

        reorder(true);

        if ((normalForm == PbUnicodeNormalForm.C) || (normalForm == PbUnicodeNormalForm.KC)) {
            compose();
            composeCommit = compose.length();
            composeStarter = 0;
            composeLargestCccv = PbUnicodeCccv.valueOf(255);
        }

    }

    public void clear() {
        highSurrogate = 0;
        composeCommit = 0;
        composeStarter = 0;
        composeLargestCccv = PbUnicodeCccv.valueOf(255);

        decompose.clear();
        reorder.clear();

        if (compose != null) {
            compose.clear();
        }
    }

    /**
     * Takes each element via charAt in order, so surrogate halves are joined just as with single
     * writeCodePoint calls.
     */
    public void write(final PbCodePointString src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeLeading(final PbCodePointString src, final int count) {
        writeInner(src, 0, count);
    }

    /**
     * checkSubOk rejects a count above the length before the offset is derived; e.g. length 5 and
     * count 2 write indices 3 and 4.
     */
    public void writeTrailing(final PbCodePointString src, final int count) {
        PbIntegers.checkSubOk(src.length(), "src.length()", count, "count");
        writeInner(src, src.length() - count, count);
    }

    public void writeInner(final PbCodePointString src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        if (count == 0) {
            return;
        }

        for (int i = offset; i < offset + count; i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    /**
     * Writes all but the range, joining the part before it to the part after it; e.g. length 6,
     * offset 2, count 3 write indices 0, 1 and 5.
     */
    public void writeOuter(final PbCodePointString src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        for (int i = 0; i < offset; i++) {
            writeCodePoint(src.charAt(i));
        }

        for (int i = offset + count; i < src.length(); i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void write(final PbCodePointString.Builder src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeLeading(final PbCodePointString.Builder src, final int count) {
        writeInner(src, 0, count);
    }

    public void writeTrailing(final PbCodePointString.Builder src, final int count) {
        PbIntegers.checkSubOk(src.length(), "src.length()", count, "count");
        writeInner(src, src.length() - count, count);
    }

    public void writeInner(final PbCodePointString.Builder src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        if (count == 0) {
            return;
        }

        for (int i = offset; i < offset + count; i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeOuter(final PbCodePointString.Builder src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        for (int i = 0; i < offset; i++) {
            writeCodePoint(src.charAt(i));
        }

        for (int i = offset + count; i < src.length(); i++) {
            writeCodePoint(src.charAt(i));
        }
    }

    /**
     * A high surrogate is only stored, and a following low surrogate combines with it; a lone low
     * surrogate, an unpaired high surrogate and any value failing isCodePointOk are dropped
     * without error. After every call, reorder and, for C and KC, compose run, so output grows as
     * soon as a new starter settles earlier text.
     */
    public void writeCodePoint(final int codePoint) {
        if (PbUnicode.isSurrHi(codePoint)) {
            highSurrogate = codePoint;
        }
        else {
            if (PbUnicode.isSurrLo(codePoint)) {
                if (highSurrogate != 0) {
                    decompose(PbUnicode.codepointFromSurr(highSurrogate, codePoint));
                }
            }
            else if (PbChars.isCodePointOk(codePoint)) {
                decompose(codePoint);
            }

            highSurrogate = 0;
        }

        reorder(false);

        if ((normalForm == PbUnicodeNormalForm.C) || (normalForm == PbUnicodeNormalForm.KC)) {
            compose();
        }
    }

    /**
     * For C and KC, code points from the open starter on may still change and are not counted; for
     * D and KD all of reorder is final, because reorder only receives text before the last
     * starter.
     */
    public int readable() {
        if ((PbUnicodeNormalForm.C == normalForm) || (PbUnicodeNormalForm.KC == normalForm)) {
            return composeCommit;
        }
        else {
            return reorder.length();
        }
    }

    /**
     * Moves up to maxLen settled code points from the front into dest, where -1 means no limit.
     * E.g. composeCommit 5 and maxLen 3 copy 3 and leave composeCommit at 2, still pointing at the
     * same starter once the front is removed.
     */
    public int read(final PbCodePointString.Builder dest, int maxLen) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkGreaterOrEqual(maxLen, "maxLen", -1, "-1");

        if (maxLen == -1) {
            maxLen = Integer.MAX_VALUE;
        }

        int copyLen;

        if ((PbUnicodeNormalForm.C == normalForm) || (PbUnicodeNormalForm.KC == normalForm)) {
            copyLen = Math.min(composeCommit, maxLen);
            dest.appendLeading(compose, copyLen);

            compose.removeLeading(copyLen);
            composeCommit -= copyLen;
        }
        else {
            copyLen = Math.min(reorder.length(), maxLen);
            dest.appendLeading(reorder, copyLen);

            reorder.removeLeading(copyLen);
        }

        return copyLen;
    }

    /**
     * Recurses on every applied mapping, so nested mappings are expanded completely before
     * anything is appended.
     */
    private void decompose(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        if ((codePoint >= 0xAC00) && (codePoint < 0xD7A4)) {
            /* algorithmic decomposition of precomposed Hangul syllables into conjoining jamo */

            final int hangSIndex = codePoint - 0xAC00;
            // 588 is 21 vowels times 28 trailing forms; e.g. 0xAC01 gives index 1, so L 0x1100, V
            // 0x1161 and T 0x11A8.
            final int hangL = 0x1100 + (hangSIndex / 588);
            final int hangV = 0x1161 + ((hangSIndex % 588) / 28);
            final int hangT = 0x11A7 + (hangSIndex % 28);

            decompose.append(hangL);
            decompose.append(hangV);

            if (hangT != 0x11A7) {
                decompose.append(hangT);
            }
        }
        else {
            PbUnicodeCdmtDb.LookupResult result = PbUnicodeCdmtDb.lookup(codePoint);

            // Compatibility mappings apply only for KC and KD, canonical ones for every form; a
            // code point with no applied mapping is kept as it is.
            if ((result.getCodePoints().length > 0) && ((normalForm == PbUnicodeNormalForm.KC) || (normalForm == PbUnicodeNormalForm.KD) || (result.getCdmt() == PbUnicodeCdmt.CANONICAL))) {
                for (int i = 0; i < result.getCodePoints().length; i++) {
                    decompose(result.getCodePoints()[i]);
                }
            }
            else {
                decompose.append(codePoint);
            }
        }
    }

    /**
     * Without force, the prefix taken ends just before the last starter, since marks written later
     * may still sort in behind it; with force, all of decompose is taken.
     */
    private void reorder(final boolean force) {
        int reorderLength;

        if (!force) {
            reorderLength = decompose.length();

            // E.g. decompose holding a, mark, b, mark stops at b with length 2; with no starter,
            // or with the only one at index 0, the length ends at 0.
            while (reorderLength > 0) {
                PbUnicodeCccv cccv = PbUnicodeCccvDb.lookup(decompose.charAt(reorderLength - 1));

                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    reorderLength--;
                    break;
                }

                --reorderLength;
            }
        }
        else {
            reorderLength = decompose.length();
        }

        // Otherwise a starter followed by an endless run of marks would stay in decompose forever.
        if ((reorderLength == 0) && (decompose.length() >= MAX_NON_STARTER_SEQ)) {
            reorderLength = decompose.length();
        }

        if (reorderLength == 0) {
            return;
        }

        PbCodePointString.Builder workingCopy = decompose.subString(0, reorderLength);
        PbUnicodeCccv previousCccv = PbUnicodeCccvDb.lookup(workingCopy.charAt(0));

        int i = 1;

        // When a non-starter has a lower class than the code point before it, the two swap and i
        // steps back, not below 1, to keep moving it. Equal classes never swap, so their order is
        // kept; e.g. starter, 230, 220 becomes starter, 220, 230.
        while (i < reorderLength) {
            PbUnicodeCccv currentCccv = PbUnicodeCccvDb.lookup(workingCopy.charAt(i));

            if (!PbUnicodeCccv.SPACING.equals(currentCccv) && previousCccv.compareTo(currentCccv) > 0) {
                final int chSwp = workingCopy.charAt(i - 1);
                workingCopy.setCharAt(i - 1, workingCopy.charAt(i));
                workingCopy.setCharAt(i, chSwp);

                if (i > 1) {
                    i--;
                }

                previousCccv = PbUnicodeCccvDb.lookup(workingCopy.charAt(i - 1));
            }
            else {
                previousCccv = currentCccv;
                i++;
            }

        }

        reorder.append(workingCopy);
        decompose.removeLeading(reorderLength);
    }

    /**
     * A code point may merge into the open starter only when it is unblocked: its class is above
     * every class appended since that starter, or it is a starter that follows the open starter
     * directly.
     */
    private void compose() {
        PbAsserts.assertNotNull(compose, "compose");

        for (int i = 0; i < reorder.length(); i++) {
            boolean didCompose = false;
            PbUnicodeCccv cccv = PbUnicode.cccv(reorder.charAt(i));

            if (composeCommit < compose.length()) {
                if ((composeLargestCccv.compareTo(cccv) < 0) || (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && cccv.equals(PbUnicodeCccv.SPACING))) {
                    // Hangul L plus V, only directly after the starter; e.g. 0x1100 and 0x1161
                    // give 0xAC00 + ((0 * 21) + 0) * 28 = 0xAC00.
                    if (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && (composeStarter >= 0x1100) && (composeStarter < 0x1100 + 19) && (reorder.charAt(i) >= 0x1161) && (reorder.charAt(i) < 0x1161 + 21)) {
                        composeStarter = 0xAC00 + (((composeStarter - 0x1100) * 21 + (reorder.charAt(i) - 0x1161)) * 28);
                        compose.setCharAt(composeCommit, composeStarter);
                        didCompose = true;
                    }
                    else if (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && composeStarter >= 0xAC00 && composeStarter < 0xAC00 + 11172 && (reorder.charAt(i) > 0x11A7 && reorder.charAt(i) < 0x11A7 + 28) && ((composeStarter - 0xAC00) % 28 == 0)) {
                        composeStarter += reorder.charAt(i) - 0x11A7;
                        compose.setCharAt(composeCommit, composeStarter);
                        didCompose = true;
                    }
                    else {
                        PbUnicodeCompDb.LookupResult result = PbUnicodeCompDb.lookup(composeStarter, reorder.charAt(i));

                        if (result.isEqual()) {
                            PbAsserts.assertTrue(PbUnicode.hasCccvSpacing(result.getMap()), "PbUnicode.hasCccvSpacing(result.getMap())");
                            compose.setCharAt(composeCommit, result.getMap());

                            composeStarter = result.getMap();
                            didCompose = true;
                        }
                    }
                }
            }

            // An unmerged starter becomes the new open starter; an unmerged mark raises the
            // largest class, which blocks later marks of equal or lower class.
            if (!didCompose) {
                compose.append(reorder.charAt(i));

                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    composeStarter = reorder.charAt(i);
                    composeCommit = compose.length() - 1;
                    composeLargestCccv = PbUnicodeCccv.SPACING;
                }
                else if (cccv.compareTo(composeLargestCccv) > 0) {
                    composeLargestCccv = cccv;
                }
            }

        }

        reorder.clear();

        // Releases an overlong open tail by making all of compose readable.
        if (compose.length() - composeCommit >= MAX_NON_STARTER_SEQ) {
            composeCommit = compose.length();
        }
    }

}
