package de.galberex.pb.unicode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointString;
import de.galberex.pb.PbIntegers;

/**
 * Streaming normalizer: code points are fed in with write*, pass through decompose, then reorder
 * (canonical ordering), and in the C and KC forms also compose; read() hands out only the part
 * that can no longer change. Not safe for concurrent use, as all stages are mutable fields.
 */
public final class PbUnicodeNormalizer {

    public static PbUnicodeNormalizer newInstance(final PbUnicodeNormalForm normalForm) {
        return new PbUnicodeNormalizer(normalForm);
    }

    /**
     * Cap on a run of non-starters held back; past it the buffered text is released anyway, so
     * unbounded combining sequences cannot grow the buffers forever, at the cost of exact
     * normalization for such runs.
     */
    private static final int MAX_NON_STARTER_SEQ = 4096;

    private final PbUnicodeNormalForm normalForm;

    // hold surrogate while incomplete
    private int highSurrogate;

    private PbCodePointString.Builder decompose = PbCodePointString.Builder.newInstance();
    private PbCodePointString.Builder reorder = PbCodePointString.Builder.newInstance();

    /**
     * Stays null in D and KD forms; every use of compose is guarded by a form check or a null
     * check.
     */
    private PbCodePointString.Builder compose; // only used in C and KC forms
    /**
     * Prefix of compose that is final and readable; characters after it may still combine with
     * later input.
     */
    private int composeCommit; // already commited length
    private int composeStarter;
    /**
     * Larger than any real combining class, so before the first starter nothing is treated as
     * composable.
     */
    private PbUnicodeCccv composeLargestCccv = PbUnicodeCccv.valueOf(255);

    //
    //// FRIENDLY
    //
    private PbUnicodeNormalizer(final PbUnicodeNormalForm normalForm) {
        PbArguments.checkNotNull(normalForm, "normalForm");

        this.normalForm = normalForm;
        this.composeLargestCccv = PbUnicodeCccv.valueOf(255);

        if (normalForm == PbUnicodeNormalForm.C || normalForm == PbUnicodeNormalForm.KC) {
            this.compose = PbCodePointString.Builder.newInstance();
        }
    }

    //
    //// ACCESSOR -- NORMALIZER
    //
    /**
     * Complete current sequence. All input written so far is reordered and, in the compose forms, composed and committed,
     * so it becomes readable. An incomplete surrogate is discarded.
     */
    public void flush() {
        // finalize decomposition
        // throw incomplete surrogates away
        this.highSurrogate = 0;
        // Forced reorder moves all of decompose on, even the trailing starter that would normally
        // wait for following marks.
        reorder(true);

        if (this.normalForm == PbUnicodeNormalForm.C || this.normalForm == PbUnicodeNormalForm.KC) {
            compose();

            // Everything composed so far is committed, and the starter state is reset so text
            // written after the flush never combines with text before it.
            this.composeCommit = compose.length();
            this.composeStarter = 0;
            this.composeLargestCccv = PbUnicodeCccv.valueOf(255);
        }
    }

    public void clear() {
        this.highSurrogate = 0;
        this.composeCommit = 0;
        this.composeStarter = 0;
        this.composeLargestCccv = PbUnicodeCccv.valueOf(255);
        this.decompose.clear();
        this.reorder.clear();

        if (compose != null) {
            compose.clear();
        }
    }

    public void write(final PbCodePointString src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); ++i) {
            writeCodePoint(src.charAt(i));
        }
    }

    /**
     * Plain write(int) is used per code point, so a surrogate pair split across two calls still
     * joins, as highSurrogate persists between calls.
     */
    public void writeLeading(final PbCodePointString src, final int count) {
        writeInner(src, 0, count);
    }

    public void writeTrailing(final PbCodePointString src, final int count) {
        // Rejects count larger than the length before computing the start offset, so the offset
        // never goes negative.
        PbIntegers.checkSubOk(src.length(), "src.length()", count, "count");
        writeInner(src, src.length() - count, count);
    }

    public void writeInner(final PbCodePointString src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        if (count == 0) {
            return;
        }

        for (int i = offset; i < offset + count; ++i) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeOuter(final PbCodePointString src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        // Writes everything except the range [offset, offset + count), prefix first, then suffix.
        for (int i = 0; i < offset; ++i) {
            writeCodePoint(src.charAt(i));
        }

        for (int i = offset + count; i < src.length(); ++i) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void write(final PbCodePointString.Builder src) {
        PbArguments.checkNotNull(src, "src");

        for (int i = 0; i < src.length(); ++i) {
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

        for (int i = offset; i < offset + count; ++i) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeOuter(final PbCodePointString.Builder src, final int offset, final int count) {
        PbArguments.checkNotNull(src, "src");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", src.length(), "src.length()");

        for (int i = 0; i < offset; ++i) {
            writeCodePoint(src.charAt(i));
        }

        for (int i = offset + count; i < src.length(); ++i) {
            writeCodePoint(src.charAt(i));
        }
    }

    public void writeCodePoint(final int codePoint) {
        // check if it is high half of surrogate
        if (PbUnicode.isSurrHi(codePoint)) {
            // A second high surrogate in a row replaces the first, which is dropped.
            this.highSurrogate = codePoint;
        } else {
            // check if it is a low half of surrogate
            if (PbUnicode.isSurrLo(codePoint)) {
                // test if there is a high half of surrogate
                if (this.highSurrogate != 0) {
                    decompose(PbUnicode.codepointFromSurr(this.highSurrogate, codePoint));
                }
            } else if (PbChars.isCodePointOk(codePoint)) {
                // not a surrogate
                decompose(codePoint);
            }

            // clear surrogate (on error or after success)
            this.highSurrogate = 0;
        }

        reorder(false);

        if (this.normalForm == PbUnicodeNormalForm.C || this.normalForm == PbUnicodeNormalForm.KC) {
            compose();
        }
    }

    /**
     * Number of code points that can currently be read.
     */
    public int readable() {
        if (PbUnicodeNormalForm.C != this.normalForm && PbUnicodeNormalForm.KC != this.normalForm) {
            return reorder.length();
        } else {
            return composeCommit;
        }
    }

    public int read(final PbCodePointString.Builder dest, int maxLen) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkGreaterOrEqual(maxLen, "maxLen", -1, "-1");

        // -1 means no limit.
        if (maxLen == -1) {
            maxLen = Integer.MAX_VALUE;
        }

        final int copyLen;

        if (PbUnicodeNormalForm.C != this.normalForm && PbUnicodeNormalForm.KC != this.normalForm) {
            copyLen = Math.min(reorder.length(), maxLen);
            dest.appendLeading(reorder, copyLen);

            // remove copied leading part
            reorder.removeLeading(copyLen);
        } else {
            copyLen = Math.min(composeCommit, maxLen);
            dest.appendLeading(compose, copyLen);
            compose.removeLeading(copyLen);

            // Committed length shrinks with what was read, so composeCommit keeps indexing the
            // first uncommitted character in compose.
            composeCommit -= copyLen;
        }

        return copyLen;
    }

    private void decompose(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        // Hangul decomposition
        if (codePoint >= 0xAC00 && codePoint < 0xD7A4) {
            final int hangSIndex = codePoint - 0xAC00;
            final int hangL = 0x1100 + (hangSIndex / 588);
            final int hangV = 0x1161 + (hangSIndex % 588) / 28;
            final int hangT = 0x11A7 + (hangSIndex % 28);

            decompose.append(hangL);
            decompose.append(hangV);

            // ignore 0x11A7
            if (hangT != 0x11A7) {
                decompose.append(hangT);
            }
        } else {
            final PbUnicodeCdmDb.LookupResult result = PbUnicodeCdmDb.lookup(codePoint);

            // Compatibility mappings are applied only in the KC and KD forms, canonical ones in
            // all forms; the result is decomposed recursively until no mapping applies.
            if (result.getCodePoints().length > 0 && (this.normalForm == PbUnicodeNormalForm.KC || this.normalForm == PbUnicodeNormalForm.KD || result
                    .getCdmt() == PbUnicodeCdmt.CANONICAL)) {
                for (int i = 0; i < result.getCodePoints().length; ++i) {
                    decompose(result.getCodePoints()[i]);
                }
            } else {
                decompose.append(codePoint);
            }
        }
    }

    private void reorder(final boolean force) {
        int reorderLength;

        if (!force) {
            // search for the last starter (SPACING CCCV)
            // everything from it on is incomplete (waiting for more following chars)
            for (reorderLength = decompose.length(); reorderLength > 0; --reorderLength) {
                final PbUnicodeCccv cccv = PbUnicodeCccvDb.lookup(this.decompose.charAt(reorderLength - 1));

                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    --reorderLength;
                    break;
                }
            }
        } else {
            reorderLength = decompose.length();
        }

        // if after reordering there are no Spacing CCCV and the
        // decompose buffer is full
        // just reorder everything
        if (reorderLength == 0 && decompose.length() >= MAX_NON_STARTER_SEQ) {
            reorderLength = decompose.length();
        }

        if (reorderLength != 0) {
            // setLength smaller than before -- (create substring)
            final PbCodePointString.Builder workingCopy = this.decompose.subString(0, reorderLength);

            // do not compare first position (always assume order is correct)
            PbUnicodeCccv cccv1 = PbUnicodeCccvDb.lookup(workingCopy.charAt(0));

            int i = 1;
            // Stable bubble sort by combining class, never moving a starter: a swap steps back one
            // place to re-check, so equal classes keep their input order.
            while (i < reorderLength) {
                final PbUnicodeCccv cccv2 = PbUnicodeCccvDb.lookup(workingCopy.charAt(i));

                if (!PbUnicodeCccv.SPACING.equals(cccv2) && cccv1.compareTo(cccv2) > 0) {
                    final int chSwp = workingCopy.charAt(i - 1);

                    workingCopy.setCharAt(i - 1, workingCopy.charAt(i));
                    workingCopy.setCharAt(i, chSwp);

                    // go back if possible
                    if (i > 1) {
                        --i;
                    }

                    cccv1 = PbUnicodeCccvDb.lookup(workingCopy.charAt(i - 1));
                } else {
                    cccv1 = cccv2;
                    ++i;
                }
            }

            // workingCopy contains the reordered characters before the last starter
            this.reorder.append(workingCopy);

            // remove all reordering characters from decompose
            this.decompose.removeLeading(reorderLength);
        }
    }

    // reorder output may be shorter than input because it has canonical composition
    // e.g. "o" ◌̆   --> "ŏ"
    //
    // All characters to compose later must be in input already
    //
    // Equally all characters that can be composed with each other must be in
    // original.charAt(position --> ? ) as compositing may result in a starter character
    private void compose() {
        PbAsserts.assertNotNull(compose, "compose");

        // Each reordered code point is tried against the current starter; on success the starter
        // in compose is replaced in place at composeCommit.
        for (int i = 0; i < this.reorder.length(); ++i) {
            boolean didCompose = false;
            final PbUnicodeCccv cccv = PbUnicode.cccv(this.reorder.charAt(i));

            // 1. must not be blocked
            // --> decided by Normalization_Form_C (order of arguments for composition is important)
            //
            // 2. character must not be composed with a changed (in compose) starter, during
            // regular starter composition
            //
            // 3. starter must be commitPoint
            //
            // Note: if there are no starters, there are no complete characters either

            if (composeCommit < compose.length() &&
                    (composeLargestCccv.compareTo(cccv) < 0 ||
                    (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && cccv.equals(PbUnicodeCccv.SPACING)))) {

                // special case for LV and LVT Hangul
                // composeStarter = L

                if (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && composeStarter >= 0x1100 && composeStarter < 0x1113 &&
                        reorder.charAt(i) >= 0x1161 && reorder.charAt(i) < 0x1176) {
                    // L + V to LV syllable: 0xAC00 + (L index * 21 + V index) * 28. E.g. 0x1100
                    // with 0x1161 gives 0xAC00.
                    composeStarter =
                            0xAC00 + ((composeStarter - 0x1100) * 21 + (reorder.charAt(i) - 0x1161)) * 28;
                    compose.setCharAt(composeCommit, composeStarter);

                    didCompose = true;
                } else if (composeLargestCccv.equals(PbUnicodeCccv.SPACING) && composeStarter >= 0xAC00 && composeStarter < 0xD7A4 &&
                        reorder.charAt(i) > 0x11A7 && reorder.charAt(i) < 0x11C3 &&
                        0 == (composeStarter - 0xAC00) % 28) {
                    composeStarter += (reorder.charAt(i) - 0x11A7);
                    compose.setCharAt(composeCommit, composeStarter);

                    didCompose = true;
                } else {
                    final PbUnicodeCompDb.LookupResult result = PbUnicodeCompDb.lookup(composeStarter, reorder.charAt(i));

                    if (result.isEqual()) {
                        // A composite must itself be a starter, as it becomes the new
                        // composeStarter.
                        PbAsserts.assertTrue(PbUnicode.hasCccvSpacing(result.getMap()), "PbUnicode.hasCccvSpacing(result.getMap())");

                        // commit compose
                        compose.setCharAt(composeCommit, result.getMap());

                        // store map as new starter
                        composeStarter = result.getMap();

                        // no compose output
                        // just new "commit" character
                        didCompose = true;
                    }
                }
            }

            if (!didCompose) {
                // reorder.charAt(i) is new starter in compose
                this.compose.append(reorder.charAt(i));

                if (PbUnicodeCccv.SPACING.equals(cccv)) {
                    // store this character as new starter, it can't be composed further
                    composeStarter = reorder.charAt(i);

                    // commit everything, as soon as there is at least one starter
                    composeCommit = compose.length() - 1;

                    composeLargestCccv = PbUnicodeCccv.SPACING;
                } else if (cccv.compareTo(composeLargestCccv) > 0) {
                    // set new largestCccv
                    composeLargestCccv = cccv;
                }
            }
        }

        // all of reorder is already composed
        // -- reorder is now cleared, and simply waits for the completion of decompose
        reorder.clear();

        // as providing read() should not need the following, the rule of a max bufferlength is added
        // to the compose normalizer.
        if (compose.length() - composeCommit >= MAX_NON_STARTER_SEQ) {
            composeCommit = compose.length();
        }
    }
}
