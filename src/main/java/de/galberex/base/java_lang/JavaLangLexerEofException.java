/*
 * Raised when a read is attempted past the last character of the lexer input.
 */
package de.galberex.base.java_lang;

public class JavaLangLexerEofException extends JavaLangLexerException {

  public static JavaLangLexerEofException newInstance() {
    return new JavaLangLexerEofException();
  }

  private JavaLangLexerEofException() {
    super("The end of the input has been reached.");
  }

}
