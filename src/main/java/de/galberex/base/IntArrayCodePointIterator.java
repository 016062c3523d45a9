/*
 * Walks a slice of an int array of code points, forward and backward. It tracks two cursors: the
 * code point position and the matching position in UTF-16 chars. Every move adjusts the char
 * position by Character.charCount of the code point passed, so a supplementary code point counts
 * as two chars. Both positions are relative to the slice start, not the array start.
 */
package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbCodePointIterator;

public final class IntArrayCodePointIterator
extends PbCodePointIterator {
    /**
     * Stored by reference, so later changes to the array are seen through the iterator.
     */
    private int[] codePoints;
    private int offset;
    private int count;
    /**
     * Counts UTF-16 chars before the cursor. Example: after reading U+0041 and U+10000 it is 3,
     * while nextCodePointIndex is 2.
     */
    private int nextCharIndex = 0;
    private int nextCodePointIndex = 0;

    public IntArrayCodePointIterator(int[] codePoints, int offset, int count) {
        PbArguments.checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");

        this.codePoints = codePoints;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public boolean hasNext() {
        return nextCodePointIndex < count;
    }

    @Override
    public int next() {
        int i = nextCodePointIndex;
        if (i >= count) {
            throw new NoSuchElementException();
        }

        int result = codePoints[offset + i];
        nextCodePointIndex = i + 1;
        nextCharIndex += Character.charCount(result);
        return result;
    }

    @Override
    public int nextCharIndex() {
        return nextCharIndex;
    }

    @Override
    public int nextCodePointIndex() {
        return nextCodePointIndex;
    }

    @Override
    public boolean hasPrevious() {
        return nextCodePointIndex > 0;
    }

    @Override
    public int previous() {
        int i = nextCodePointIndex - 1;
        if (i < 0) {
            throw new NoSuchElementException();
        }

        int result = codePoints[offset + i];
        nextCodePointIndex = i;
        nextCharIndex -= Character.charCount(result);
        return result;
    }

    @Override
    public int previousCharIndex() {
        int i = nextCodePointIndex - 1;
        if (i < 0) {
            // At the start there is no previous code point, and nextCharIndex is 0 there, so this
            // yields -1.
            return nextCharIndex - 1;
        }

        int cp = codePoints[offset + i];
        return nextCharIndex - Character.charCount(cp);
    }

    @Override
    public int previousCodePointIndex() {
        return nextCodePointIndex - 1;
    }

    @Override
    public void goToBegin() {
        nextCharIndex = 0;
        nextCodePointIndex = 0;
    }

    @Override
    public void goToEnd() {
        // Adds the char counts of only the unread code points, keeping nextCharIndex in step
        // without recounting from the start.
        for (int i = nextCodePointIndex; i < count; i++) {
            nextCharIndex += Character.charCount(codePoints[offset + i]);
        }
        nextCodePointIndex = count;
    }
}
