/*
 * Recognises the next input element by trying white space, then comments, then tokens, and returns
 * the first present result, so an earlier kind wins wherever two could match. An empty result
 * means none of the three matched; lexer exceptions propagate unchanged.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbOptional;

public interface JavaLangInputElement {

  /**
   * @param lexerInput not null.
   * @return not null.
   */
  public static PbOptional<? extends JavaLangInputElement> tryTokenize(JavaLangLexerInput lexerInput)
      throws JavaLangLexerException {
    PbOptional<? extends JavaLangInputElement> inputElement;
    inputElement = JavaLangWhiteSpace.tryTokenize(lexerInput);
    if (inputElement.isPresent()) {
      return inputElement;
    }
    inputElement = JavaLangComment.tryTokenize(lexerInput);
    if (inputElement.isPresent()) {
      return inputElement;
    }
    inputElement = JavaLangToken.tryTokenize(lexerInput);
    if (inputElement.isPresent()) {
      return inputElement;
    }
    return PbOptional.empty();
  }

}
