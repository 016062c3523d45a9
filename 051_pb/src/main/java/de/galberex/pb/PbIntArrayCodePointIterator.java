/*
 * Walks the code points stored in the range offset to offset + count of an int array, forward and
 * backward, tracking two cursors: the position in code points and the matching position in UTF-16
 * chars. Each step moves the char cursor by Character.charCount of the code point crossed, so a
 * supplementary code point such as 0x1F600 counts 2 and other values count 1. goToEnd adds up the
 * counts still ahead, while goToBegin resets both cursors to zero.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

final class PbIntArrayCodePointIterator extends PbCodePointIterator {
    private int[] codePoints;
    private int offset;
    private int count;
    private int nextCharIndex = 0;
    private int nextCodePointIndex = 0;

    public PbIntArrayCodePointIterator(int[] codePoints, int offset, int count) {
        PbArguments.checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");
        this.codePoints = codePoints;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public boolean hasNext() {
        return this.nextCodePointIndex < this.count;
    }

    @Override
    public int next() {
        int i = this.nextCodePointIndex;
        if (i >= this.count) throw new NoSuchElementException();
        int result = this.codePoints[this.offset + i];
        this.nextCodePointIndex = i + 1;
        // Example: after 0x41 and 0x1F600 the char index is 1 + 2 = 3 while the code point index
        // is 2.
        this.nextCharIndex += Character.charCount(result);
        return result;
    }

    @Override
    public int nextCharIndex() {
        return this.nextCharIndex;
    }

    @Override
    public int nextCodePointIndex() {
        return this.nextCodePointIndex;
    }

    @Override
    public boolean hasPrevious() {
        return this.nextCodePointIndex > 0;
    }

    @Override
    public int previous() {
        int i = this.nextCodePointIndex - 1;
        if (i < 0) throw new NoSuchElementException();
        int result = this.codePoints[this.offset + i];
        this.nextCodePointIndex = i;
        this.nextCharIndex -= Character.charCount(result);
        return result;
    }

    @Override
    public int previousCharIndex() {
        int i = this.nextCodePointIndex - 1;
        // At the beginning there is no previous code point, so the result is nextCharIndex - 1,
        // which is -1 there.
        if (i < 0) return this.nextCharIndex - 1;
        int cp = this.codePoints[this.offset + i];
        return this.nextCharIndex - Character.charCount(cp);
    }

    @Override
    public int previousCodePointIndex() {
        return this.nextCodePointIndex - 1;
    }

    @Override
    public void goToBegin() {
        this.nextCharIndex = 0;
        this.nextCodePointIndex = 0;
    }

    @Override
    public void goToEnd() {
        for (int i = this.nextCodePointIndex; i < this.count; ++i) {
            this.nextCharIndex += Character.charCount(this.codePoints[this.offset + i]);
        }
        this.nextCodePointIndex = this.count;
    }

}
