/*
 * Base checked exception for lexing failures; the public factory rejects a null message, while the
 * protected constructor lets subclasses such as the end-of-input and escape errors supply fixed
 * messages.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;

public class JavaLangLexerException extends PbException {

  /**
   * @param message not null.
   */
  public static JavaLangLexerException newInstance(String message) {
    PbArguments.checkNotNull(message, "message");
    return new JavaLangLexerException(message);
  }

  /**
   * @param message not null.
   */
  protected JavaLangLexerException(String message) {
    super(message);
  }

}
