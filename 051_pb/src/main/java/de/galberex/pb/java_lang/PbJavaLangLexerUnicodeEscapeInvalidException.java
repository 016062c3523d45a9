package de.galberex.pb.java_lang;

/**
 * A lexer Unicode escape invalid exception.
 * 
 */
public class PbJavaLangLexerUnicodeEscapeInvalidException extends PbJavaLangLexerException {

    /**
     * Creates a new instance.
     * 
     * @return the new instance, not {@code null}
     */
    public static PbJavaLangLexerUnicodeEscapeInvalidException newInstance() {
        return new PbJavaLangLexerUnicodeEscapeInvalidException();
    }

    private PbJavaLangLexerUnicodeEscapeInvalidException() {
        super("The Unicode escape sequence is invalid.");
    }

}
