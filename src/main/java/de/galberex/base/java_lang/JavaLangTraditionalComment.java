package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class JavaLangTraditionalComment implements Comparable<JavaLangTraditionalComment>, JavaLangComment {

    /**
     * Wraps the text as given as the comment body; it is not lexed or checked for delimiters.
     */
    public static JavaLangTraditionalComment newInstance(String str) {
        PbArguments.checkNotNull(str, "str");
        return new JavaLangTraditionalComment(str);
    }
    
    public static PbOptional<JavaLangTraditionalComment> tryTokenize(JavaLangLexerInput lexerInput) throws JavaLangLexerException {
        PbArguments.checkNotNull(lexerInput, "lexerInput");
        
        /* MAIN BODY */
        {
            char ch;
            lexerInput.mark();
            ch = lexerInput.next(); // '/'
            if (ch != '/') {
                lexerInput.reset();
                return PbOptional.empty();
            }
            
            // The mark was set before the '/', so a lone slash is rewound as well and nothing is
            // consumed.
            ch = lexerInput.next(); // '*'
            if (ch != '*') {
                lexerInput.reset();
                return PbOptional.empty();
            }
        }
        
        StringBuilder sb = new StringBuilder();
        // Past the opening there is no reset: any exception from reading the tail reaches the
        // caller instead of producing an empty result.
        tokenizeCommentTail(lexerInput, sb);
        
        return PbOptional.of(new JavaLangTraditionalComment(sb.toString()));
    }
    
    /**
     * Reads characters in a loop until a star, then continues with the star production.
     */
    private static void tokenizeCommentTail(JavaLangLexerInput lexerInput, StringBuilder sb) throws JavaLangLexerException {
        char ch = lexerInput.next();
        while (ch != '*') {
            if (!JavaLangLexicalUtils.isNotStar(ch)) {
                throw JavaLangLexerException.newInstance("Tokenization of \"CommentTail\" production failed. Character: " + ch);
            }
            sb.append(ch);
            ch = lexerInput.next();
        }
        tokenizeCommentTailStar(lexerInput, ch, sb);
    }
    
    private static void tokenizeCommentTailStar(JavaLangLexerInput lexerInput, char precededChar, StringBuilder sb) throws JavaLangLexerException {
        while (true) {
            char ch;

            // '/'
            {
                // The mark is set but never reset here; on "/" the comment ends with the slash
                // consumed.
                lexerInput.mark();
                ch = lexerInput.next();
                if (ch == '/') {
                    return;
                }
            }
            
            sb.append(precededChar);
            
            if (ch == '*') {
                precededChar = ch;
                continue;
            }
            
            // Any character after a star other than another star or a slash starts a new run. That
            // run is scanned up to the next star, which becomes the new pending star; every other
            // character fails.
            if (JavaLangLexicalUtils.isNotStarNotSlash(ch)) {
                sb.append(ch);
                ch = lexerInput.next();
                while (ch != '*') {
                    if (!JavaLangLexicalUtils.isNotStar(ch)) {
                        throw JavaLangLexerException.newInstance("Tokenization of \"CommentTail\" production failed. Character: " + ch);
                    }
                    sb.append(ch);
                    ch = lexerInput.next();
                }
                precededChar = ch;
                continue;
            }
            
            throw JavaLangLexerException.newInstance("Tokenization of \"CommentTailStar\" production failed. Character: " + ch);
        }
    }
    
    private final String str;
    
    private JavaLangTraditionalComment(String str) {
        this.str = str;
    }
    
    /**
     * Two comments match exactly when their body text matches; the delimiters are not part of it.
     */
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
        JavaLangTraditionalComment other = (JavaLangTraditionalComment) obj;
        if (!str.equals(other.str))
            return false;
        return true;
    }
    
    @Override
    public final String toString() {
        return str;
    }
    
    @Override
    public final int compareTo(JavaLangTraditionalComment other) {
        return str.compareTo(other.str);
    }
}
