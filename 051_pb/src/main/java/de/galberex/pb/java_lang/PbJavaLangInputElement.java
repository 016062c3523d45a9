/*
 * Tokenizes one input element by trying whitespace first, then comments, then tokens, and returns
 * the first present result. An empty result means none of the three recognised the input at its
 * current position. Lexer exceptions propagate.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbOptional;

public interface PbJavaLangInputElement {

    static PbOptional<? extends PbJavaLangInputElement> tryTokenize(PbJavaLangLexerInput lexerInput)
        throws PbJavaLangLexerException {
        PbOptional<? extends PbJavaLangInputElement> result = PbJavaLangWhiteSpace.tryTokenize(lexerInput);
        if (result.isPresent()) {
            return result;
        }
        result = PbJavaLangComment.tryTokenize(lexerInput);
        if (result.isPresent()) {
            return result;
        }
        result = PbJavaLangToken.tryTokenize(lexerInput);
        if (result.isPresent()) {
            return result;
        }
        return PbOptional.empty();
    }

}
