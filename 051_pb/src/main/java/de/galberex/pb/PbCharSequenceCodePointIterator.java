/*
 * Walks a CharSequence one Unicode code point at a time in both directions, joining surrogate
 * pairs into single values. Two cursors move together: nextCharIndex counts chars consumed and
 * nextCodePointIndex counts code points consumed. They drift apart by one for each supplementary
 * code point passed. An unpaired surrogate met in any direction throws AssertionError. goToEnd
 * scans the remaining chars so the code point count stays correct.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

final class PbCharSequenceCodePointIterator extends PbCodePointIterator {
    private CharSequence charSequence;
    private int nextCharIndex = 0;
    /**
     * For "a" followed by one surrogate pair, two next() calls leave nextCharIndex at 3 and this
     * at 2.
     */
    private int nextCodePointIndex = 0;

    public PbCharSequenceCodePointIterator(CharSequence charSequence) {
        PbArguments.checkNotNull(charSequence, "charSequence");
        this.charSequence = charSequence;

    }

    // Runs in constant time
    @Override
    public boolean hasNext() {
        return (nextCharIndex < charSequence.length());
    }

    // Runs in constant time
    @Override
    public int next() {
        int i = nextCharIndex;
        if (i >= charSequence.length()) {
            throw new NoSuchElementException();
        }
        char c1 = charSequence.charAt(i);
        int result;
        // A high surrogate must be followed by a low one. A lone high surrogate at the end, or one
        // followed by anything else, is rejected rather than returned as a raw char.
        if (Character.isHighSurrogate(c1)) {
            i += 1;
            if (i >= charSequence.length()) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
            char c2 = charSequence.charAt(i);
            if (!Character.isLowSurrogate(c2)) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
            result = Character.toCodePoint(c1, c2);
        } else {
            // No supplementary
            result = c1;
        }
        // For a pair, i points at the low surrogate, so +1 skips both halves.
        nextCharIndex = i + 1;
        nextCodePointIndex += 1;
        return result;
    }

    // Runs in constant time
    @Override
    public boolean hasPrevious() {
        return (nextCharIndex > 0);
    }

    // Runs in constant time
    @Override
    public int previous() {
        int i = nextCharIndex - 1;
        if (i < 0) {
            throw new NoSuchElementException();
        }
        char c2 = charSequence.charAt(i);
        int result;
        // Read backwards, a low surrogate is the second half of a pair, so step back once more to
        // reach its high surrogate.
        if (Character.isLowSurrogate(c2)) {
            i -= 1;
            if (i < 0) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
            char c1 = charSequence.charAt(i);
            if (!Character.isHighSurrogate(c1)) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
            result = Character.toCodePoint(c1, c2);
        } else {
            // No supplementary
            result = c2;
        }
        // i is the first char of the returned code point, which becomes the next one to read.
        nextCharIndex = i;
        nextCodePointIndex -= 1;
        return result;
    }

    // Runs in constant time
    @Override
    public int nextCharIndex() {
        return nextCharIndex;
    }

    // Runs in constant time
    @Override
    public int nextCodePointIndex() {
        return nextCodePointIndex;
    }

    // Runs in constant time
    @Override
    public int previousCharIndex() {
        // Runs the same checks as previous() but moves no cursor. At the beginning it returns -1
        // instead of throwing.
        int i = nextCharIndex - 1;
        if (i < 0) {
            return i;
        }
        char c2 = charSequence.charAt(i);
        if (Character.isLowSurrogate(c2)) {
            i -= 1;
            if (i < 0) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
            char c1 = charSequence.charAt(i);
            if (!Character.isHighSurrogate(c1)) {
                throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
            }
        }
        return i;
    }

    // Runs in constant time
    @Override
    public int previousCodePointIndex() {
        // Yields -1 at the beginning.
        return nextCodePointIndex - 1;
    }

    // Runs in constant time
    @Override
    public void goToBegin() {
        nextCharIndex = 0;
        nextCodePointIndex = 0;
    }

    /**
     * Unlike the other methods this runs in time linear in the remaining chars. It counts only
     * from the current position and adds to the existing code point count.
     */
    @Override
    public void goToEnd() {
        // Number of chars and number of code points can differ

        for (int i = nextCharIndex; i < charSequence.length(); i += 1) {
            char c1 = charSequence.charAt(i);
            if (Character.isHighSurrogate(c1)) {
                // Together with the loop's own increment, this skips both halves of the pair.
                i += 1;
                if (i >= charSequence.length()) {
                    throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
                }
                char c2 = charSequence.charAt(i);
                if (!Character.isLowSurrogate(c2)) {
                    throw new AssertionError("Invalid UTF16 string ('" + charSequence + "')");
                }
            }
            nextCodePointIndex += 1;
        }
        nextCharIndex = charSequence.length();
    }
}
