package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;

/**
 * A lexer for Java source input that reads from a {@link PbJavaLangLexerInput}.
 * 
 */
public final class PbJavaLangLexer {

    /**
     * Creates a new lexer with the specified input.
     * 
     * @param str
     *            the input, not {@code null}
     * @return the new instance
     */
    public static PbJavaLangLexer newInstance(String str) {
        PbJavaLangLexerInput lexerInput = PbJavaLangLexerInput.newInstance(str);
        return new PbJavaLangLexer(lexerInput);
    }

    /**
     * Creates a new lexer that reads from the specified {@link PbJavaLangLexerInput}.
     * 
     * @param lexerInput
     *            the lexer input, not {@code null}
     * @return the new instance
     */
    public static PbJavaLangLexer newInstance(PbJavaLangLexerInput lexerInput) {
        PbArguments.checkNotNull(lexerInput, "lexerInput");
        return new PbJavaLangLexer(lexerInput);
    }

    private PbJavaLangLexerInput lexerInput;

    private PbJavaLangLexer(PbJavaLangLexerInput lexerInput) {
        this.lexerInput = lexerInput;
    }
}
