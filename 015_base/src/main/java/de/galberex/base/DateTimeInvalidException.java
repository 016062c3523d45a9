package de.galberex.base;

/**
 * Thrown if a specified date/time value is invalid to use.
 */
public final class DateTimeInvalidException extends ConversionException {

    private final String value;

    private static String generateMessage(String value) {
        // Called before super(), so a null value fails before the exception is built. As a result,
        // getValue never returns null.
        Arguments.checkNotNull(value, "value");

        return Strings.format("The date/time value is invalid. Value: %s", value);
    }

    /** For internal use only. */
    public DateTimeInvalidException(String value) {
        super(generateMessage(value));

        this.value = value;
    }

    /** For internal use only. */
    public DateTimeInvalidException(String value, ParsingException e) {
        // The cause is checked inline because nothing may run before the super call.
        super(generateMessage(value), Arguments.checkNotNull(e, "e"));

        this.value = value;
    }

    /**
     * Gets the invalid specified date/time value.
     * @return The invalid specified date/time value.
     */
    public String getValue() {
        return this.value;
    }

}
