/*
 * Combines the two comment tokenizers. The traditional form is tried first, then the end-of-line
 * form, and the first present result is returned; if neither matches, the result is empty. Lexer
 * exceptions from either tokenizer propagate.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbOptional;

public interface PbJavaLangComment extends PbJavaLangInputElement {

    static PbOptional<? extends PbJavaLangComment> tryTokenize(PbJavaLangLexerInput lexerInput)
        throws PbJavaLangLexerException {
        PbOptional<? extends PbJavaLangComment> result = PbJavaLangTraditionalComment.tryTokenize(lexerInput);
        if (result.isPresent()) {
            return result;
        }
        result = PbJavaLangEndOfLineComment.tryTokenize(lexerInput);
        if (result.isPresent()) {
            return result;
        }
        return PbOptional.empty();
    }

}
