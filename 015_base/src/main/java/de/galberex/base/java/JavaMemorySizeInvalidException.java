package de.galberex.base.java;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Carries the rejected input so callers can report it.
 */
public final class JavaMemorySizeInvalidException extends ConversionException {

  /**
   * @param value not null.
   */
  public static JavaMemorySizeInvalidException newInstance(String value) {
    return new JavaMemorySizeInvalidException(value);
  }

  private final String value;

  /**
   * @param value not null.
   */
  private JavaMemorySizeInvalidException(String value) {
    // The null check runs inside the super call because it must precede the constructor chain.
    super(Strings.format("The Java memory size is invalid. Value: %s", Arguments
        .checkNotNull(value, "value")));
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

}
