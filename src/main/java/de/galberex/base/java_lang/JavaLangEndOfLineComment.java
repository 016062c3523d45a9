/*
 * Models the text of a // comment, without the two slashes and without the character that ends it.
 * Instances come either from validating a string, where every character must be an input
 * character, or from tryTokenize reading the lexer input. Equality, hashing, ordering and toString
 * all use the stored text alone.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class JavaLangEndOfLineComment
    implements Comparable<JavaLangEndOfLineComment>, JavaLangComment {

  /**
   * Converts the checked invalid-comment exception into an IllegalArgumentException.
   */
  public static JavaLangEndOfLineComment newInstance(String str) {
    try {
      return fromStringOrFail(str);
    } catch (JavaLangEndOfLineCommentInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaLangEndOfLineComment> fromString(String str) {
    PbArguments.checkNotNull(str, "str");
    try {
      return PbOptional.of(fromStringOrFail(str));
    } catch (JavaLangEndOfLineCommentInvalidException e) {
      return PbOptional.empty();
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaLangEndOfLineComment> fromString(PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    try {
      return fromStringOrFail(str);
    } catch (JavaLangEndOfLineCommentInvalidException e) {
      return PbOptional.empty();
    }
  }

  public static JavaLangEndOfLineComment fromStringOrFail(String str)
      throws JavaLangEndOfLineCommentInvalidException {
    PbArguments.checkNotNull(str, "str");
    // The empty string passes the loop, giving a comment with no text.
    for (int i = 0; i < str.length(); i++) {
      char inputCharacter = str.charAt(i);
      if (!JavaLangLexicalUtils.isInputCharacter(inputCharacter)) {
        throw JavaLangEndOfLineCommentInvalidException.newInstance(str);
      }
    }
    return new JavaLangEndOfLineComment(str);
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaLangEndOfLineComment> fromStringOrFail(PbOptional<String> str)
      throws JavaLangEndOfLineCommentInvalidException {
    PbArguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return PbOptional.empty();
    }
    return PbOptional.of(fromStringOrFail(str.get()));
  }

  public static PbOptional<JavaLangEndOfLineComment> tryTokenize(JavaLangLexerInput lexerInput)
      throws JavaLangLexerException {
    PbArguments.checkNotNull(lexerInput, "lexerInput");

    char inputCharacter;

    // On a mismatch, reset returns the input to this mark so no character is consumed; a lexer
    // exception from either of the two slash reads propagates instead.
    lexerInput.mark();
    inputCharacter = lexerInput.next();
    if (inputCharacter != '/') {
      lexerInput.reset();
      return PbOptional.empty();
    }

    inputCharacter = lexerInput.next();
    if (inputCharacter != '/') {
      lexerInput.reset();
      return PbOptional.empty();
    }

    StringBuilder sb = new StringBuilder();
    eachCharacter: while (true) {
      // Marking before each read lets the final reset leave the ending character, or the point of
      // an end-of-input or escape error, unread for whatever is tokenized next.
      lexerInput.mark();
      try {
        inputCharacter = lexerInput.next();
      } catch (JavaLangLexerException e) {
        break eachCharacter;
      }
      if (!JavaLangLexicalUtils.isInputCharacter(inputCharacter)) {
        break eachCharacter;
      }
      sb.append(inputCharacter);
    }
    // Undoes only the last, failed read; characters already appended stay consumed. For "// hi"
    // followed by a character that is not an input character, the text is " hi" and that character
    // stays unread.
    lexerInput.reset();
    return PbOptional.of(new JavaLangEndOfLineComment(sb.toString()));
  }

  /**
   * Comment body without the leading slashes.
   */
  private final String text;

  /**
   * @param text not null.
   */
  private JavaLangEndOfLineComment(String text) {
    this.text = text;
  }

  @Override
  public final int hashCode() {
    return this.text.hashCode();
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    JavaLangEndOfLineComment rhs = (JavaLangEndOfLineComment) obj;
    if (!this.text.equals(rhs.text)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    return this.text;
  }

  @Override
  public final int compareTo(JavaLangEndOfLineComment rhs) {
    return this.text.compareTo(rhs.text);
  }

}
