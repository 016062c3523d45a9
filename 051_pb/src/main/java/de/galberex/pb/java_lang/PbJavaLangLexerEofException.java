package de.galberex.pb.java_lang;

/**
 * A lexer EOF (end of file) exception.
 * 
 */
public class PbJavaLangLexerEofException extends PbJavaLangLexerException {

    /**
     * Creates a new instance.
     * 
     * @return the new instance, not {@code null}
     */
    public static PbJavaLangLexerEofException newInstance() {
        return new PbJavaLangLexerEofException();
    }

    private PbJavaLangLexerEofException() {
        super("The end of the input has been reached.");
    }

}
