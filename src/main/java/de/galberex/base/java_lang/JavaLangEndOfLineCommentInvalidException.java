/*
 * Checked conversion failure for text that cannot form an end-of-line comment; it stores the
 * rejected string for getValue and shows it in the message. The static factory is the only way to
 * create one.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class JavaLangEndOfLineCommentInvalidException extends PbConversionException {

  /**
   * @param value not null.
   */
  public static JavaLangEndOfLineCommentInvalidException newInstance(String value) {
    return new JavaLangEndOfLineCommentInvalidException(value);
  }

  private final String value;

  /**
   * @param value not null.
   */
  private JavaLangEndOfLineCommentInvalidException(String value) {
    super(PbStrings.format("The Java \"EndOfLineComment\" is invalid. Value: %s", PbArguments
        .checkNotNull(value, "value")));
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

}
