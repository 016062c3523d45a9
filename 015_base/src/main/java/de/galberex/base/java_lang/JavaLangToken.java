package de.galberex.base.java_lang;

import de.galberex.base.Optional;

public interface JavaLangToken extends JavaLangInputElement {

    /**
     * Currently never recognizes a token and always returns an empty result.
     */
    static Optional<? extends JavaLangToken> tryTokenize(JavaLangLexerInput lexerInput) throws JavaLangLexerException {
        return Optional.empty();
    }
    
}
