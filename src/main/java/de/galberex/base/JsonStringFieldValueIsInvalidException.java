/*
 * Exception for a JSON string field whose value is invalid; both constructors share
 * generateMessage, so the message and null checks match with or without a cause, and getName and
 * getValue return the values given.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class JsonStringFieldValueIsInvalidException extends PbConversionException {

    private static final String generateMessage(String name, String value) {

        PbArguments.checkNotNull(name, "name");
        // Unlike the int variant, the value here is a reference, so a null value is checked.
        PbArguments.checkNotNull(value, "value");

        // The value is printed unquoted, e.g. name "mode" and value "x" end the message with
        // "Value: x".
        return PbStrings.format(
                "The \"%s\" JSON string field does not contain a valid value. Value: %s",
                name, value);
    }

    private final String name;

    private final String value;

    public JsonStringFieldValueIsInvalidException(String name, String value) {
        super(generateMessage(name, value));
        this.name = name;
        this.value = value;
    }

    public JsonStringFieldValueIsInvalidException(String name, String value,
            Throwable cause) {
        super(generateMessage(name, value), cause);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
