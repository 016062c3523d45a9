/*
 * Represents a Java end-of-line comment by its body, meaning the characters after the "//".
 * tryTokenize recognises one in a PbJavaLangLexerInput and reads decoded characters through
 * next(), so Unicode escapes count, while fromStringOrFail builds one from plain text. Both paths
 * accept only characters that pass PbJavaLangLexicalUtils.isInputCharacter. newInstance throws
 * IllegalArgumentException, fromString yields empty, and the PbOptional overloads pass empty
 * through. Equality, hashing, ordering and toString all use the body text alone.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class PbJavaLangEndOfLineComment implements Comparable<PbJavaLangEndOfLineComment>, PbJavaLangComment {

    public static PbJavaLangEndOfLineComment newInstance(String text) {
        try {
            return fromStringOrFail(text);
        } catch (PbJavaLangEndOfLineCommentInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<PbJavaLangEndOfLineComment> fromString(String text) {
        PbArguments.checkNotNull(text, "str");
        try {
            return PbOptional.of(fromStringOrFail(text));
        } catch (PbJavaLangEndOfLineCommentInvalidException e) {
            return PbOptional.empty();
        }
    }

    public static PbOptional<PbJavaLangEndOfLineComment> fromString(PbOptional<String> text) {
        PbArguments.checkNotNull(text, "str");
        try {
            return fromStringOrFail(text);
        } catch (PbJavaLangEndOfLineCommentInvalidException e) {
            return PbOptional.empty();
        }
    }

    public static PbJavaLangEndOfLineComment fromStringOrFail(String text)
        throws PbJavaLangEndOfLineCommentInvalidException {
        PbArguments.checkNotNull(text, "str");
        // Every character is checked; an empty text passes and gives a comment with an empty body.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!PbJavaLangLexicalUtils.isInputCharacter(ch)) {
                throw PbJavaLangEndOfLineCommentInvalidException.newInstance(text);
            }
        }
        return new PbJavaLangEndOfLineComment(text);
    }

    public static PbOptional<PbJavaLangEndOfLineComment> fromStringOrFail(PbOptional<String> text)
        throws PbJavaLangEndOfLineCommentInvalidException {
        PbArguments.checkNotNull(text, "str");
        if (!text.isPresent()) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(PbJavaLangEndOfLineComment.fromStringOrFail(text.get()));
        }
    }

    private final String text;

    /**
     * Returns empty with the input restored when the next two characters aren't both '/'. An
     * end-of-input or escape error on those two reads propagates as an exception. After the
     * prefix, characters are collected until one fails isInputCharacter or next() throws, and that
     * last read is undone, so the stopping character stays in the input for the next tokenizer.
     */
    public static PbOptional<PbJavaLangEndOfLineComment> tryTokenize(PbJavaLangLexerInput lexerInput)
        throws PbJavaLangLexerException {
        PbArguments.checkNotNull(lexerInput, "lexerInput");

        // Marked before the first read so that either mismatch below can rewind both characters.
        lexerInput.mark();
        char ch = lexerInput.next();
        if (ch != '/') {
            lexerInput.reset();
            return PbOptional.empty();
        }

        ch = lexerInput.next();
        if (ch != '/') {
            lexerInput.reset();
            return PbOptional.empty();
        }

        StringBuilder sb = new StringBuilder();
        while (true) {
            // Re-marked on every pass, so the reset after the loop rewinds only the last read, not
            // the whole comment.
            lexerInput.mark();
            try {
                ch = lexerInput.next();
            } catch (PbJavaLangLexerException e) {
                break;
            }

            if (PbJavaLangLexicalUtils.isInputCharacter(ch)) {
                sb.append(ch);
            } else {
                break;
            }
        }

        // Restoring the mark also restores the error field that mark() saved, so a failed read in
        // the loop doesn't stick to the input for later reads.
        lexerInput.reset();
        return PbOptional.of(new PbJavaLangEndOfLineComment(sb.toString()));
    }

    private PbJavaLangEndOfLineComment(String text) {
        this.text = text;
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    /**
     * Uses getClass rather than instanceof; because the class is final, the two checks behave
     * alike here.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PbJavaLangEndOfLineComment other = (PbJavaLangEndOfLineComment)obj;
        if (!text.equals(other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.text;
    }

    /**
     * Lexicographic String order of the bodies, consistent with equals.
     */
    @Override
    public final int compareTo(PbJavaLangEndOfLineComment other) {
        return this.text.compareTo(other.text);
    }

}
