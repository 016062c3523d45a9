/*
 * Exception for a JSON number field whose int value is invalid; both constructors build their
 * message through generateMessage, so the text is the same with or without a cause, and the name
 * and value stay readable through the getters.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class JsonIntFieldValueIsInvalidException extends PbConversionException {

    private static final String generateMessage(String name, int value) {

        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(value, "value");

        // %d prints the int, e.g. name "port" and value -1 end the message with "Value: -1".
        return PbStrings.format(
                "The \"%s\" JSON number field does not contain a valid value. Value: %d",
                name, value);
    }

    private final String name;

    private final int value;

    public JsonIntFieldValueIsInvalidException(String name, int value) {
        super(generateMessage(name, value));
        this.name = name;
        this.value = value;
    }

    public JsonIntFieldValueIsInvalidException(String name, int value,
            Throwable cause) {
        super(generateMessage(name, value), cause);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
