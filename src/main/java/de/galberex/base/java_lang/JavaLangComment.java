/*
 * Tries each comment form at the current lexer position, traditional comments before end-of-line
 * comments, and returns the first one recognised, or an empty result when neither matches. Lexer
 * exceptions propagate to the caller.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbOptional;

public interface JavaLangComment extends JavaLangInputElement {

  /**
   * @param lexerInput not null.
   * @return not null.
   */
  public static PbOptional<? extends JavaLangComment> tryTokenize(JavaLangLexerInput lexerInput)
      throws JavaLangLexerException {
    PbOptional<? extends JavaLangComment> comment;
    comment = JavaLangTraditionalComment.tryTokenize(lexerInput);
    if (comment.isPresent()) {
      return comment;
    }
    comment = JavaLangEndOfLineComment.tryTokenize(lexerInput);
    if (comment.isPresent()) {
      return comment;
    }
    return PbOptional.empty();
  }

}
