/*
 * Streaming Unicode normalizer that accepts UTF-16 or code-point input in pieces and yields text
 * in the chosen normal form (C, D, KC or KD). Each written code point is fully decomposed into the
 * decompose buffer. The prefix before the last starter is canonically reordered into the reorder
 * buffer. For C and KC, compose() then folds reorder into the compose buffer. Callers alternate
 * write calls with readable()/read(), which hand out only text that later input can no longer
 * change, and call flush() at end of input to release the rest.
 */
package de.galberex.base.unicode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointString;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.unicode.PbUnicode;
import de.galberex.pb.unicode.PbUnicodeCccv;
import de.galberex.pb.unicode.PbUnicodeCccvDb;
import de.galberex.pb.unicode.PbUnicodeCdmt;
import de.galberex.pb.unicode.PbUnicodeCompDb;
import de.galberex.pb.unicode.PbUnicodeNormalForm;

public final class UnicodeNormalizer {

    /**
     * Limit on a run that never reaches a new starter; past it, buffered text is released anyway
     * so the buffers cannot grow without bound on a long chain of combining marks.
     */
    private static final int MAX_NON_STARTER_SEQ = 4096;

    public static UnicodeNormalizer newInstance(PbUnicodeNormalForm normalForm) {
        return new UnicodeNormalizer(normalForm);
    }

    private final PbUnicodeNormalForm normalForm;
    /**
     * Pending high surrogate from a previous writeCodePoint call, or 0 when none is waiting.
     */
    private int highSurrogate;

    private PbCodePointString.Builder decompose;
    private PbCodePointString.Builder reorder;
    private PbCodePointString.Builder compose;
    /**
     * Index in compose of the pending starter, which may still absorb later marks; everything
     * before it is final and readable.
     */
    private int composeCommit;
    /**
     * The starter at composeCommit, tested against each following character for a pairwise
     * composition.
     */
    private int composeStarter;
    /**
     * Largest combining class written since the pending starter. 255 acts as a blocking sentinel,
     * so no composition can happen until a fresh starter arrives.
     */
    private PbUnicodeCccv composeLargestCccv;

    private UnicodeNormalizer(PbUnicodeNormalForm normalForm) {
        PbArguments.checkNotNull(normalForm, "normalForm");

        this.decompose = PbCodePointString.Builder.newInstance();
        this.reorder = PbCodePointString.Builder.newInstance();
        this.composeLargestCccv = PbUnicodeCccv.valueOf(255);

        this.normalForm = normalForm;
        this.composeLargestCccv = PbUnicodeCccv.valueOf(255);

        // Only the composing forms need the third buffer; compose() asserts it is present.
        if (normalForm == PbUnicodeNormalForm.C || normalForm == PbUnicodeNormalForm.KC) {
            this.compose = PbCodePointString.Builder.newInstance();
        }
    }

    /**
     * Drops a dangling high surrogate, pushes all decomposed text through reordering and
     * composition, then commits the whole compose buffer so readable() covers everything.
     */
    public void flush() {
        this.highSurrogate = 0;
        this.reorder(true);
        if (this.normalForm == PbUnicodeNormalForm.C || this.normalForm == PbUnicodeNormalForm.KC) {
            this.compose();
            this.composeCommit = this.compose.length();
            this.composeStarter = 0;
            this.composeLargestCccv = PbUnicodeCccv.valueOf(255);
        }
    }

    /**
     * Discards all buffered input and output and resets composition state, leaving the normalizer
     * as freshly built.
     */
    public void clear() {
        this.highSurrogate = 0;
        this.composeCommit = 0;
        this.composeStarter = 0;
        this.composeLargestCccv = PbUnicodeCccv.valueOf(255);

        this.decompose.clear();
        this.reorder.clear();
        if (this.compose != null) {
            this.compose.clear();
        }
    }

    public void write(PbCodePointString src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); i++) {
            this.writeCodePoint(src.charAt(i));
        }
    }

    public void writeLeading(PbCodePointString src, int count) {
        this.writeInner(src, 0, count);
    }

    public void writeTrailing(PbCodePointString src, int count) {
        PbIntegers.checkSubOk(src.length(), "src.length()", count, "count");
        this.writeInner(src, src.length() - count, count);
    }

    public void writeInner(PbCodePointString src, int offset, int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        if (count == 0) {
            return;
        }
        for (int i = offset; i < offset + count; i++) {
            this.writeCodePoint(src.charAt(i));
        }
    }

    /**
     * Writes everything outside the range [offset, offset + count), skipping the middle slice.
     */
    public void writeOuter(PbCodePointString src, int offset, int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        for (int i = 0; i < offset; i++) {
            this.writeCodePoint(src.charAt(i));
        }
        for (int i = offset + count; i < src.length(); i++) {
            this.writeCodePoint(src.charAt(i));
        }
    }

    public void write(PbCodePointString.Builder src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); i++) {
            this.writeCodePoint(src.charAt(i));
        }
    }

    public void writeLeading(PbCodePointString.Builder src, int count) {
        this.writeInner(src, 0, count);
    }

    public void writeTrailing(PbCodePointString.Builder src, int count) {
        PbIntegers.checkSubOk(src.length(), "src.length()", count, "count");
        this.writeInner(src, src.length() - count, count);
    }

    public void writeInner(PbCodePointString.Builder src, int offset, int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        if (count == 0) {
            return;
        }
        for (int i = offset; i < offset + count; i++) {
            this.writeCodePoint(src.charAt(i));
        }

    }

    public void writeOuter(PbCodePointString.Builder src, int offset, int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        for (int i = 0; i < offset; i++) {
            this.writeCodePoint(src.charAt(i));
        }
        for (int i = offset + count; i < src.length(); i++) {
            this.writeCodePoint(src.charAt(i));
        }
    }

    /**
     * A high surrogate is only stored; it is combined when the next call brings a low surrogate. A
     * lone low surrogate, a high surrogate followed by anything else, and any code point rejected
     * by isCodePointOk are all dropped.
     */
    public void writeCodePoint(int codePoint) {
        if (PbUnicode.isSurrHi(codePoint)) {
            this.highSurrogate = codePoint;
        } else {
            if (PbUnicode.isSurrLo(codePoint)) {
                if (this.highSurrogate != 0) {
                    this.decompose(PbUnicode.codepointFromSurr(this.highSurrogate, codePoint));
                }
            } else {
                if (PbChars.isCodePointOk(codePoint)) {
                    this.decompose(codePoint);
                }
            }

            // Reset after every non-high input, so a high surrogate pairs only with the directly
            // following unit.
            this.highSurrogate = 0;
        }

        reorder(false);

        if (this.normalForm == PbUnicodeNormalForm.C || this.normalForm == PbUnicodeNormalForm.KC) {
            compose();
        }
    }

    /**
     * For C and KC this is the count before the pending starter, which is every character after a
     * flush; for D and KD it is every reordered character.
     */
    public int readable() {
        if (PbUnicodeNormalForm.C == this.normalForm || PbUnicodeNormalForm.KC == this.normalForm) {
            return this.composeCommit;
        } else {
            return this.reorder.length();
        }
    }

    /**
     * A maxLen of -1 means no limit. Characters are moved from the front of the output buffer into
     * dest and removed, and the count moved is returned.
     */
    public int read(PbCodePointString.Builder dest, int maxLen) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkGreaterOrEqual(maxLen, "maxLen", -1, "-1");

        if (maxLen == -1) {
            maxLen = Integer.MAX_VALUE;
        }

        int copyLen;

        if (PbUnicodeNormalForm.C == this.normalForm || PbUnicodeNormalForm.KC == this.normalForm) {
            copyLen = Math.min(this.composeCommit, maxLen);

            dest.appendLeading(this.compose, copyLen);

            this.compose.removeLeading(copyLen);
            this.composeCommit -= copyLen;
        } else {
            copyLen = Math.min(this.reorder.length(), maxLen);

            dest.appendLeading(this.reorder, copyLen);

            this.reorder.removeLeading(copyLen);
        }

        return copyLen;
    }

    /**
     * Recursive full decomposition: mappings may themselves decompose further. Compatibility
     * mappings apply only for KC and KD, canonical ones for every form. Code points without a
     * usable mapping are appended unchanged.
     */
    private void decompose(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        // Hangul syllables decompose algorithmically into L, V and optional T jamo
        if (codePoint >= PbUnicode.HANGUL_SBASE && codePoint < 0xD7A4) {
            // With the standard counts NCOUNT 588 and TCOUNT 28, a syllable index of 600 gives L
            // index 1, V index (600 % 588) / 28 = 0 and T index 600 % 28 = 12.
            int hangSIndex = codePoint - PbUnicode.HANGUL_SBASE;
            int hangL = PbUnicode.HANGUL_LBASE + hangSIndex / PbUnicode.HANGUL_NCOUNT;
            int hangV = PbUnicode.HANGUL_VBASE + (hangSIndex % PbUnicode.HANGUL_NCOUNT) / PbUnicode.HANGUL_TCOUNT;
            int hangT = PbUnicode.HANGUL_TBASE + hangSIndex % PbUnicode.HANGUL_TCOUNT;

            this.decompose.append(hangL);
            this.decompose.append(hangV);
            // A T index of 0 means the syllable has no trailing consonant, so only L and V are
            // emitted.
            if (hangT != PbUnicode.HANGUL_TBASE) {
                this.decompose.append(hangT);
            }
        } else {
            UnicodeCdmtDb.LookupResult result = UnicodeCdmtDb.lookup(codePoint);

            if (result.getCodePoints().length > 0 &&
                    (this. normalForm == PbUnicodeNormalForm.KC
                            || this. normalForm == PbUnicodeNormalForm.KD
                            || result.getCdmt() == PbUnicodeCdmt.CANONICAL)) {
                for (int i = 0; i < result.getCodePoints().length; i++) {
                    this.decompose(result.getCodePoints()[i]);
                }
            } else {
                this.decompose.append(codePoint);
            }
        }
    }

    /**
     * Moves decomposed text into reorder after sorting combining marks. Unless forced, the last
     * starter and what follows it stay behind, because later input may add marks that must be
     * sorted in with them.
     */
    private void reorder(boolean force) {
        int reorderLength;

        if (!force) {
            // keep the last starter and what follows it, it may still get more combining marks
            int i = this.decompose.length();
            for ( ; i > 0; i--) {
                PbUnicodeCccv cccv = PbUnicodeCccvDb.lookup(this.decompose.charAt(i - 1));

                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    // Stepping past the starter makes reorderLength equal the starter's index. A
                    // starter at index 0, or no starter at all, leaves 0 and nothing moves.
                    i--;
                    break;
                }
            }

            reorderLength = i;
        }
        else {
            reorderLength = this.decompose.length();
        }

        // The whole buffer is a single unfinished run; once it reaches the limit it is released to
        // bound memory.
        if (reorderLength == 0 && this.decompose.length() >= MAX_NON_STARTER_SEQ) {
            reorderLength = this.decompose.length();
        }
        if (reorderLength != 0) {
            PbCodePointString.Builder workingCopy = this.decompose.subString(0, reorderLength);

            PbUnicodeCccv cccv1 = PbUnicodeCccvDb.lookup(workingCopy.charAt(0));

            // canonical ordering of combining marks by combining class
            int i = 1;
            while (i < reorderLength) {
                PbUnicodeCccv cccv2 = PbUnicodeCccvDb.lookup(workingCopy.charAt(i));

                // Adjacent-swap insertion sort. A mark moves left while its predecessor has a
                // larger class. Equal classes are never swapped, which keeps their order stable,
                // and a starter is never moved left.
                if (!PbUnicodeCccv.SPACING.equals(cccv2) && cccv1.compareTo(cccv2) > 0) {
                    int chSwp = workingCopy.charAt(i - 1);
                    workingCopy.setCharAt(i - 1, workingCopy.charAt(i));
                    workingCopy.setCharAt(i, chSwp);

                    // After a swap, step back to compare the moved mark with its new predecessor.
                    // At index 1 there is nothing further left to check.
                    if (i > 1) {
                        i--;
                    }

                    cccv1 = PbUnicodeCccvDb.lookup(workingCopy.charAt(i - 1));
                }
                else {
                    cccv1 = cccv2;
                    i++;
                }
            }

            this.reorder.append(workingCopy);
            this.decompose.removeLeading(reorderLength);
        }
    }

    /**
     * Consumes all of reorder. Each character either merges into the pending starter or is
     * appended, and a newly appended starter becomes the new commit point.
     */
    private void compose() {
        PbAsserts.assertNotNull(this.compose, "compose");

        for (int i = 0; i < this.reorder.length(); i++) {
            boolean didCompose = false;

            PbUnicodeCccv cccv = PbUnicode.cccv(this.reorder.charAt(i));

            // A character can combine only with a pending starter and only if it is not blocked.
            // It is unblocked if its class exceeds every class seen since the starter, or if both
            // are starters with nothing between them.
            if (this.composeCommit < this.compose.length()
                    && (this.composeLargestCccv.compareTo(cccv) < 0
                            || (this.composeLargestCccv.equals(PbUnicodeCccv.SPACING) && cccv.equals(PbUnicodeCccv.SPACING)))) {
                // Hangul L + V -> LV syllable
                if (this.composeLargestCccv.equals(PbUnicodeCccv.SPACING) && this.composeStarter >= PbUnicode.HANGUL_LBASE && this.composeStarter < 0x1113
                        && this.reorder.charAt(i) >= PbUnicode.HANGUL_VBASE && this.reorder.charAt(i) < 0x1176) {
                    // With VCOUNT 21 and TCOUNT 28, L index 1 and V index 2 give SBASE + (1 * 21 +
                    // 2) * 28 = SBASE + 644, an LV syllable with no trailing consonant.
                    this.composeStarter = PbUnicode.HANGUL_SBASE + ((this.composeStarter - PbUnicode.HANGUL_LBASE) * PbUnicode.HANGUL_VCOUNT + (this.reorder.charAt(i) - PbUnicode.HANGUL_VBASE)) * PbUnicode.HANGUL_TCOUNT;
                    this.compose.setCharAt(this.composeCommit, this.composeStarter);
                    didCompose = true;
                }
                // Hangul LV + T -> LVT syllable
                else if (this.composeLargestCccv.equals(PbUnicodeCccv.SPACING) && this.composeStarter >= PbUnicode.HANGUL_SBASE && this.composeStarter < 0xD7A4
                        && this.reorder.charAt(i) > PbUnicode.HANGUL_TBASE && this.reorder.charAt(i) < 0x11C3
                        && 0 == (this.composeStarter - PbUnicode.HANGUL_SBASE) % PbUnicode.HANGUL_TCOUNT) {
                    // Only an LV syllable (index divisible by TCOUNT) takes a T. TBASE itself is
                    // excluded since it stands for no trailing consonant, so adding the offset
                    // yields the LVT syllable.
                    this.composeStarter += this.reorder.charAt(i) - PbUnicode.HANGUL_TBASE;
                    this.compose.setCharAt(this.composeCommit, this.composeStarter);
                    didCompose = true;
                }
                else {
                    PbUnicodeCompDb.LookupResult result = PbUnicodeCompDb.lookup(this.composeStarter, this.reorder.charAt(i));

                    if (result.isEqual()) {
                        PbAsserts.assertTrue(PbUnicode.hasCccvSpacing(result.getMap()), "PbUnicode.hasCccvSpacing(result.getMap())");

                        // The composite replaces the starter in place and the mark is dropped.
                        // composeLargestCccv is left alone, so a later mark is still blocked by
                        // marks already kept.
                        this.compose.setCharAt(this.composeCommit, result.getMap());
                        this.composeStarter = result.getMap();
                        didCompose = true;
                    }
                }
            }
            if (!didCompose) {
                this.compose.append(this.reorder.charAt(i));
                // A starter that did not compose finalizes everything before it, so the commit
                // point moves to it and blocking restarts.
                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    this.composeStarter = this.reorder.charAt(i);
                    this.composeCommit = this.compose.length() - 1;
                    this.composeLargestCccv = PbUnicodeCccv.SPACING;
                }
                else {
                    if (cccv.compareTo(this.composeLargestCccv) > 0) {
                        this.composeLargestCccv = cccv;
                    }
                }
            }

        }

        this.reorder.clear();

        // A pending tail at the limit is committed wholesale, matching the bound applied in
        // reorder.
        if (this.compose.length() - this.composeCommit >= MAX_NON_STARTER_SEQ) {
            this.composeCommit = this.compose.length();

        }
    }




}
