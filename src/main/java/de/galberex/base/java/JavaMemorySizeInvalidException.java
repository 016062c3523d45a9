/*
 * Checked conversion failure raised when a memory size string cannot be parsed; it keeps the
 * rejected input for getValue and includes it in the message.
 */
package de.galberex.base.java;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class JavaMemorySizeInvalidException extends PbConversionException {

  /**
   * @param value not null.
   */
  public static JavaMemorySizeInvalidException newInstance(String value) {
    return new JavaMemorySizeInvalidException(value);
  }

  /**
   * Rejected text exactly as it was passed to the parser.
   */
  private final String value;

  /**
   * @param value not null.
   */
  private JavaMemorySizeInvalidException(String value) {
    super(PbStrings.format("The Java memory size is invalid. Value: %s", PbArguments
        .checkNotNull(value, "value")));
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

}
