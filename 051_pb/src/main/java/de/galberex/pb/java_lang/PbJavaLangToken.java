/*
 * Common type for lexer tokens; its default tryTokenize matches nothing and always returns empty.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbOptional;

public interface PbJavaLangToken extends PbJavaLangInputElement {
	static PbOptional<? extends PbJavaLangToken> tryTokenize(PbJavaLangLexerInput lexerInput) throws PbJavaLangLexerException {
		return PbOptional.empty();
	}

}
