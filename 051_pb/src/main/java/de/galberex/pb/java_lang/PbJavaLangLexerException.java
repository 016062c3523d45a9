package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;

/**
 * A lexer exception.
 * 
 */
public class PbJavaLangLexerException extends PbException {

    /**
     * Creates a new instance.
     * 
     * @param message
     *            the error message, not {@code null}
     * @return the new instance, not {@code null}
     */
    public static PbJavaLangLexerException newInstance(String message) {
        PbArguments.checkNotNull(message, "message");
        return new PbJavaLangLexerException(message);
    }

    /**
     * Creates a new instance.
     * 
     * @param message
     *            the error message, not {@code null}
     */
    protected PbJavaLangLexerException(String message) {
        super(message);
    }

}
