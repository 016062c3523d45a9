/*
 * Raised by the lexer input when a backslash-u sequence lacks four hexadecimal digits or ends
 * early.
 */
package de.galberex.base.java_lang;

public class JavaLangLexerUnicodeEscapeInvalidException extends JavaLangLexerException {

  public static JavaLangLexerUnicodeEscapeInvalidException newInstance() {
    return new JavaLangLexerUnicodeEscapeInvalidException();
  }

  private JavaLangLexerUnicodeEscapeInvalidException() {
    super(
        "The Unicode escape sequence is invalid.");
  }

}
