/*
 * Lexes a maximal run of white-space characters from a marked, resettable input and keeps it as an
 * immutable text value. Equality, hashing, ordering and toString use only that text.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class JavaLangWhiteSpace implements Comparable<JavaLangWhiteSpace>, JavaLangInputElement {
    public static JavaLangWhiteSpace newInstance(String str) {
        PbArguments.checkNotNull(str, "str");
        return new JavaLangWhiteSpace(str);
    }
    
    /**
     * Reads greedily; the first character that is not white space is pushed back through mark and
     * reset, so the next tokenizer sees it.
     */
    public static PbOptional<JavaLangWhiteSpace> tryTokenize(JavaLangLexerInput lexerInput) throws JavaLangLexerException {
        PbArguments.checkNotNull(lexerInput, "lexerInput");
        
        // When the first character is not white space the input is rewound, so an empty result
        // means nothing was consumed.
        lexerInput.mark();
        char ch = lexerInput.next();
        if (!JavaLangLexicalUtils.isWhiteSpace(ch)) {
            lexerInput.reset();
            return PbOptional.empty();
        }
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(ch);
            
            // Marking before each read lets the final reset undo just the one character that ended
            // the run. Example: for ' \tx' marks are set before '\t' and before 'x', so after the
            // reset the input points at 'x' and the token is ' \t'.
            lexerInput.mark();
            try {
                // End of input ends the run instead of failing; the reset below then returns to
                // the last mark.
                ch = lexerInput.next();
            } catch (JavaLangLexerException e) {
                break;
            }
        } while (JavaLangLexicalUtils.isWhiteSpace(ch));
        lexerInput.reset();
        
        return PbOptional.of(new JavaLangWhiteSpace(sb.toString()));
    }
    
    private final String str;
    
    private JavaLangWhiteSpace(String str) {
        this.str = str;
    }
    
    @Override
    public final int hashCode() {
        return str.hashCode();
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        JavaLangWhiteSpace other = (JavaLangWhiteSpace) obj;
        if (!str.equals(other.str))
            return false;
        return true;
    }
    
    /**
     * Returns exactly the characters that were consumed from the input.
     */
    @Override
    public final String toString() {
        return str;
    }
    
    @Override
    public final int compareTo(JavaLangWhiteSpace other) {
        return str.compareTo(other.str);
    }

}
