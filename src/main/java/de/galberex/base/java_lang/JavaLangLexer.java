/*
 * Wraps a lexer input, either built from a source string or supplied by the caller. Construction
 * goes only through the two factories, and the string factory leaves its null check to the input
 * factory.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;

public final class JavaLangLexer {

  public static JavaLangLexer newInstance(String str) {
    JavaLangLexerInput input = JavaLangLexerInput.newInstance(str);
    return new JavaLangLexer(input);
  }

  /**
   * @param lexerInput not null.
   */
  public static JavaLangLexer newInstance(JavaLangLexerInput lexerInput) {
    PbArguments.checkNotNull(lexerInput, "lexerInput");
    return new JavaLangLexer(lexerInput);
  }

  private JavaLangLexerInput lexerInput;

  /**
   * @param lexerInput not null.
   */
  private JavaLangLexer(JavaLangLexerInput lexerInput) {
    this.lexerInput = lexerInput;
  }

}
