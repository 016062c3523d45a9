package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

/**
 * Thrown if a specified date/time value is invalid to use.
 */
public final class DateTimeInvalidException extends PbConversionException {

    private final String value;

    private static String generateMessage(String value) {
        // Called before super(), so a null value fails before the exception is built. As a result,
        // getValue never returns null.
        PbArguments.checkNotNull(value, "value");

        return PbStrings.format("The date/time value is invalid. Value: %s", value);
    }

    /** For internal use only. */
    public DateTimeInvalidException(String value) {
        super(generateMessage(value));

        this.value = value;
    }

    /** For internal use only. */
    public DateTimeInvalidException(String value, PbParsingException e) {
        // The cause is checked inline because nothing may run before the super call.
        super(generateMessage(value), PbArguments.checkNotNull(e, "e"));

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
