package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;

import java.util.NoSuchElementException;

/**
 * Provides an input where {@link #next()} can be called repeatedly to read the input sequentially.
 * 
 */
public final class PbJavaLangLexerInput {

    /**
     * Creates a new lexer input that reads the specified {@link String}.
     * 
     * @param str
     *            the input, not {@code null}
     * @return the new instance
     */
    public static PbJavaLangLexerInput newInstance(String str) {
        PbArguments.checkNotNull(str, "str");
        return new PbJavaLangLexerInput(str);
    }

    private final String text;
    private int pos;
    private int backslashCount;
    private boolean lastCharWasUnicodeEscaped;
    /**
     * Once set, every later next() rethrows it until a reset restores the marked state.
     */
    private PbJavaLangLexerException error;

    /**
     * Creates a new instance.
     * 
     * @param text
     *            the text, not {@code null}
     */
    private PbJavaLangLexerInput(String text) {
        this.text = text;
    }

    /**
     * If this input has more input.
     * 
     * @return {@code true} if there is more input, {@code false} if not
     * @see #next()
     */
    public boolean hasNext() {
        // Returns false after an error even if raw characters remain.
        return hasNextChar() && error == null;
    }

    /**
     * Providing Unicode escapes in a Java source file: a translation step that processes any Unicode escapes in the
     * input, turning it from a stream of ASCII characters into a stream of Unicode characters.
     * 
     * @return the next Unicode character from this input
     * @throws PbJavaLangLexerException
     *             invalid Unicode escape sequence, end of file
     */
    public char next() throws PbJavaLangLexerException {
        if (error != null) {
            throw error;
        }
        try {
            char ch = nextChar();
            // Any other character breaks a backslash run and the escaped state.
            if (ch != '\\') {
                lastCharWasUnicodeEscaped = false;
                backslashCount = 0;
                return ch;
            }

            // An even number of backslash characters is not eligible for an unicode escape
            boolean eligibleUnicodeEscapeBackslash = lastCharWasUnicodeEscaped || backslashCount % 2 == 0;

            // Fails rather than wrapping to negative on an extremely long backslash run.
            PbIntegers.assertAddOk(backslashCount, "backslashCount", 1, "1");
            backslashCount++;

            if (!eligibleUnicodeEscapeBackslash) {
                lastCharWasUnicodeEscaped = false;
                return ch;
            } else {
                if (!hasNextChar()) {
                    lastCharWasUnicodeEscaped = false;
                    return ch;
                }
                // A backslash not followed by 'u' is returned as is; the next character is read on
                // the next call.
                if (peekChar() != 'u') {
                    return ch;
                } else {
                    // skip the 'u' escape prefixes
                    ch = nextChar();
                    while (ch == 'u') {
                        if (!hasNextChar()) {
                            throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
                        }
                        ch = nextChar();
                    }
                }
            }

            if (!PbJavaLangLexicalUtils.isHexDigit(ch)) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            char hexDigit1 = ch;
            if (!this.hasNextChar()) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            ch = nextChar();
            if (!PbJavaLangLexicalUtils.isHexDigit(ch)) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            char hexDigit2 = ch;
            if (!this.hasNextChar()) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            ch = nextChar();
            if (!PbJavaLangLexicalUtils.isHexDigit(ch)) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            char hexDigit3 = ch;
            if (!this.hasNextChar()) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            ch = nextChar();
            if (!PbJavaLangLexicalUtils.isHexDigit(ch)) {
                throw PbJavaLangLexerUnicodeEscapeInvalidException.newInstance();
            }
            char hexDigit4 = ch;

            int digit1 = Character.digit(hexDigit1, 16);
            int digit2 = Character.digit(hexDigit2, 16);
            int digit3 = Character.digit(hexDigit3, 16);
            int digit4 = Character.digit(hexDigit4, 16);
            // Four hex digits give a value from 0 to 0xFFFF, e.g. "00e9" gives 0*4096 + 0*256 +
            // 14*16 + 9 = 233.
            ch = (char)(((((digit1 * 16) + digit2) * 16) + digit3) * 16 + digit4);

            lastCharWasUnicodeEscaped = true;
            // An escaped backslash keeps the count, and since lastCharWasUnicodeEscaped is true
            // the next backslash is still eligible to start an escape.
            if (ch != '\\') {
                backslashCount = 0;
            }
            return ch;
        } catch (PbJavaLangLexerException e) {
            // The error is stored so that hasNext and later next calls see it.
            error = e;
            throw error;
        }
    }

    /**
     * -1 means no mark is set; reset clears the mark, so each reset needs a fresh mark.
     */
    private int markPos = -1;
    private int markBackslashCount;
    private boolean markLastCharWasUnicodeEscaped;
    private PbJavaLangLexerException markError;

    /**
     * Marks the present position in this lexer input.
     * 
     * @see #reset()
     */
    public void mark() {
        // The whole escape state is saved along with the position, so a reset resumes translation
        // exactly where it was.
        markPos = pos;
        markBackslashCount = backslashCount;
        markLastCharWasUnicodeEscaped = lastCharWasUnicodeEscaped;
        markError = error;
    }

    /**
     * Resets this lexer input to the marked position.
     * 
     * @throws IllegalStateException
     *             no position has been marked
     * @see #mark()
     */
    public void reset() {
        // Only one mark exists; a second mark replaces the first.
        if (markPos == -1) {
            throw new IllegalStateException();
        }
        pos = markPos;
        backslashCount = markBackslashCount;
        lastCharWasUnicodeEscaped = markLastCharWasUnicodeEscaped;
        error = markError;
        markPos = -1;
        markBackslashCount = 0;
        markLastCharWasUnicodeEscaped = false;
        markError = null;
    }

    private boolean hasNextChar() {
        return pos != text.length();
    }

    private char nextChar() throws PbJavaLangLexerEofException {
        if (pos == text.length()) {
            throw PbJavaLangLexerEofException.newInstance();
        }

        char ch = text.charAt(pos);
        pos += 1;
        return ch;
    }

    private char peekChar() {
        if (!hasNextChar()) {
            throw new NoSuchElementException();
        }

        return text.charAt(pos);
    }

}
