package de.galberex.pb;

import de.galberex.base.CharSequenceCodePointIterator;
import de.galberex.base.IntArrayCodePointIterator;

/**
 * Iterates in both directions over the elements of an array of code points.
 */
public abstract class PbCodePointIterator
{
    /**
     * Returns whether the end of the array of the iterator has been reached.
     *
     * @return {@code true} if the end of the array of the iterator has been reached, {@code false} otherwise.
     */
    public abstract boolean hasNext();

    /**
     * Returns the code point at the current position and moves the position to the next one.
     *
     * @return the code point at the current position. If {@code hasNext} returns {@code false}, the result is undefined.
     */
    public abstract int next();

    /**
     * Returns the index of the first character representing the code point at the current position.
     *
     * @return the index of the first character representing the code point at the current position.
     */
    public abstract int nextCharIndex();

    /**
     * Returns the array index of the current position.
     *
     * @return the array index of the current position.
     */
    public abstract int nextCodePointIndex();

    /**
     * Returns whether the start of the array of the iterator has been reached.
     *
     * @return {@code true} if the start of the array of the iterator has been reached, {@code false} otherwise.
     */
    public abstract boolean hasPrevious();

    /**
     * Returns the code point after the current position and moves the position to the previous one.
     *
     * @return the code point after the current position. If {@code hasPrevious} returns {@code false}, the result is undefined.
     */
    public abstract int previous();

    /**
     * Returns the index of the first character representing the code point after the current position.
     *
     * @return the index of the first character representing the code point after the current position.
     */
    public abstract int previousCharIndex();

    /**
     * Returns the array index of the previous position.
     *
     * @return the array index of the previous position.
     */
    public abstract int previousCodePointIndex();

    /**
     * Sets the position to the start of the array.
     */
    public abstract void goToBegin();

    /**
     * Sets the position to the end of the array.
     */
    public abstract void goToEnd();

    /**
     * Creates a new instance.
     *
     * @param codePoints the code points to iterate over. Must not be {@code null}.
     * @param offset     the array index of the first code point to iterate over. Must be non-negative.
     * @param length     the length of the array section relative to {@code offset} to iterate. Must be non-negative.
     * @return the new instance. Never {@code null}.
     */
    public static PbCodePointIterator newInstance(final int[] codePoints, final int offset, final int length)
    {
        // The array is passed as given, not checked here; validating offset and length is left to
        // PbIntArrayCodePointIterator.
        return new IntArrayCodePointIterator(codePoints, offset, length);
    }

    /**
     * Creates a new instance initialized with all elements in {@code codePoints}.
     *
     * @param codePoints the code points to iterate over. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     * @throws NullPointerException Thrown if {@code codePoints} is {@code null}.
     */
    public static PbCodePointIterator newInstance(final int[] codePoints)
    {
        // Null is checked first because codePoints.length would otherwise throw without the
        // argument name.
        PbArguments.checkNotNull(codePoints, "codePoints");

        // Covers the whole array: offset 0 and length equal to the array length, so an empty array
        // gives an iterator with no elements.
        return newInstance(codePoints, 0, codePoints.length);
    }

    /**
     * Creates a new instance.
     *
     * @param charSequence the (encoded) characters that encode code points to iterate over. Must not be {@code null}.
     * @return the new instance. Never {@code null}.
     */
    public static PbCodePointIterator newInstance(final CharSequence charSequence)
    {
        // For char sequences, char indices and code point indices can differ: a surrogate pair is
        // two chars but one code point.
        return new CharSequenceCodePointIterator(charSequence);
    }

    /**
     * Package-private constructor, so only classes in this package can provide implementations;
     * callers use the newInstance factories.
     */
    protected PbCodePointIterator()
    {
    }
}
