package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCodePointIterator;

/**
 * Walks a CharSequence one code point at a time in either direction, combining a high and low
 * surrogate pair into a single value. Two cursors move together: nextCharIndex is the char
 * position of the next code point, and nextCodePointIndex counts the code points that lie before
 * the cursor. next and previous move by one or two chars depending on whether a pair is met,
 * goToBegin and goToEnd jump to either end, and a broken surrogate pair raises AssertionError.
 */
public final class CharSequenceCodePointIterator extends PbCodePointIterator {

    private CharSequence charSequence;
    private int nextCharIndex = 0;
    private int nextCodePointIndex = 0;

    public CharSequenceCodePointIterator(CharSequence charSequence) {
        PbArguments.checkNotNull(charSequence, "charSequence");
        this.charSequence = charSequence;
    }

    @Override
    public boolean hasNext() {
        return (this.nextCharIndex < this.charSequence.length());
    }

    @Override
    public int next() {
        // As an example, take "a" followed by one supplementary character, which is 3 chars long:
        // the first call returns 'a' and moves the cursors to 1 and 1, and the second reads chars
        // 1 and 2, combines them into one code point, and moves the cursors to 3 and 2.
        int i = this.nextCharIndex;
        if (i >= this.charSequence.length()) {
            throw new NoSuchElementException();
        }
        char c1 = this.charSequence.charAt(i);
        int result;
        // Only a high surrogate starts a pair; any other char, a lone low surrogate included, is
        // returned as its own value.
        if (Character.isHighSurrogate(c1)) {
            ++i;
            if (i >= this.charSequence.length()) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            char c2 = this.charSequence.charAt(i);
            if (!Character.isLowSurrogate(c2)) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            result = Character.toCodePoint(c1, c2);
        } else {
            result = c1;
        }
        // Setting the char index from i + 1 covers both cases, moving the cursor past one char or
        // past both halves of a pair.
        this.nextCharIndex = i + 1;
        ++this.nextCodePointIndex;
        return result;
    }


    @Override
    public boolean hasPrevious() {
        return (this.nextCharIndex > 0);
    }

    @Override
    public int previous() {
        int i = this.nextCharIndex - 1;
        if (i < 0) {
            throw new NoSuchElementException();
        }
        char c2 = this.charSequence.charAt(i);
        int result;
        // A low surrogate at the cursor must have its high half just before it; the cursor then
        // steps back two chars, which mirrors next.
        if (Character.isLowSurrogate(c2)) {
            --i;
            if (i < 0) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            char c1 = this.charSequence.charAt(i);
            if (!Character.isHighSurrogate(c1)) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            result = Character.toCodePoint(c1, c2);
        } else {
            result = c2;
        }
        this.nextCharIndex = i;
        --this.nextCodePointIndex;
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
    public int previousCharIndex() {
        // This only peeks and does not move the cursor; at the start it returns -1 instead of
        // throwing, and after a pair it returns the index of the high surrogate, which is 1 in the
        // example above.
        int i = this.nextCharIndex - 1;
        if (i < 0) {
            return i;
        }
        char c2 = this.charSequence.charAt(i);
        if (Character.isLowSurrogate(c2)) {
            --i;
            if (i < 0) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            char c1 = this.charSequence.charAt(i);
            if (!Character.isHighSurrogate(c1)) {
                throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
            }
            return i;
        } else {
            return i;
        }
    }

    @Override
    public int previousCodePointIndex() {
        // At the start this returns -1, which matches previousCharIndex.
        return this.nextCodePointIndex - 1;
    }


    @Override
    public void goToBegin() {
        this.nextCharIndex  = 0;
        this.nextCodePointIndex  = 0;
    }

    @Override
    public void goToEnd() {
        {
            // The count continues from the current position instead of restarting at 0, so
            // nextCodePointIndex stays correct; from char index 1 in the example it adds one code
            // point and ends at 2, with the char index at 3.
            for (int i = this.nextCharIndex; i < this.charSequence.length(); i++) {
                char c1 = this.charSequence.charAt(i);
                if (Character.isHighSurrogate(c1)) {
                    ++i;
                    if (i >= this.charSequence.length()) {
                        throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
                    }
                    char c2 = this.charSequence.charAt(i);
                    if (!Character.isLowSurrogate(c2)) {
                        throw new AssertionError("Invalid UTF16 string ('" + this.charSequence + "')");
                    }
                }
                ++this.nextCodePointIndex;
            }
            this.nextCharIndex = this.charSequence.length();
        }
    }

}
