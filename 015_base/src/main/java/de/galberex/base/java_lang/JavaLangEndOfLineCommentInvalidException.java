package de.galberex.base.java_lang;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Carries the rejected input so callers can report it.
 */
public final class JavaLangEndOfLineCommentInvalidException extends ConversionException {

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
    // The null check runs inside the super call because it must precede the constructor chain.
    super(Strings.format("The Java \"EndOfLineComment\" is invalid. Value: %s", Arguments
        .checkNotNull(value, "value")));
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

}
