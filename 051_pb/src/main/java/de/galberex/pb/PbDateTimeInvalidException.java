/*
 * Conversion error for a date/time value that is invalid; the message quotes the value, getValue
 * returns it, and the second constructor also keeps the parsing failure as cause.
 */
package de.galberex.pb;

public final class PbDateTimeInvalidException extends PbConversionException {

  private final String value;

  private static String generateMessage(String value) {

    PbArguments.checkNotNull(value, "value");

    return PbStrings.format("The date/time value is invalid. Value: %s", value);

  }

  public PbDateTimeInvalidException(String value) {

    // The value is never null afterwards, because generateMessage rejects null before the
    // superclass constructor runs.
    super(generateMessage(value));

    this.value = value;

  }

  public PbDateTimeInvalidException(String value, PbParsingException e) {

    super(generateMessage(value), PbArguments.checkNotNull(e, "e"));

    this.value = value;

  }

  public String getValue() {

    return value;

  }

}
