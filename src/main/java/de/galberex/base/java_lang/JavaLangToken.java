package de.galberex.base.java_lang;

import de.galberex.pb.PbOptional;

public interface JavaLangToken extends JavaLangInputElement {

    /**
     * Currently never recognizes a token and always returns an empty result.
     */
    static PbOptional<? extends JavaLangToken> tryTokenize(JavaLangLexerInput lexerInput) throws JavaLangLexerException {
        return PbOptional.empty();
    }
    
}
