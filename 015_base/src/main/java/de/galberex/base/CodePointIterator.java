package de.galberex.base;

/**
 * Walks over Unicode code points in both directions and tracks each position as both a char index
 * and a code point index.
 */
public abstract class CodePointIterator {

    public abstract boolean hasNext();

    public abstract int next();

    /**
     * Returns the char index of the next code point.
     */
    public abstract int nextCharIndex();

    /**
     * Returns the code point index of the next code point.
     */
    public abstract int nextCodePointIndex();

    public abstract boolean hasPrevious();

    public abstract int previous();

    /**
     * Returns the char index of the previous code point.
     */
    public abstract int previousCharIndex();

    /**
     * Returns the code point index of the previous code point.
     */
    public abstract int previousCodePointIndex();

    public abstract void goToBegin();

    public abstract void goToEnd();

    /**
     * Only the range from offset to offset plus length of the array is iterated.
     */
    public static CodePointIterator newInstance(final int[] codePoints,
            final int offset,
            final int length) {
        return new IntArrayCodePointIterator(codePoints, offset, length);
    }

    public static CodePointIterator newInstance(final int[] codePoints) {
        Arguments.checkNotNull(codePoints, "codePoints");
        return new IntArrayCodePointIterator(codePoints, 0, codePoints.length);
    }

    public static CodePointIterator newInstance(final CharSequence charSequence) {
        return new CharSequenceCodePointIterator(charSequence);
    }

    /**
     * Package-private so that subclasses can only be created inside this package.
     */
    CodePointIterator() {}
}
