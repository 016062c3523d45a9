package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * Reports a JSON number field whose value is no long (for example a fraction, or a number out of
 * the long range), keeping the field name and the value text for callers.
 */
public class JsonNumberIsNotALongException extends PbConversionException {

    /**
     * Runs inside the constructor's super call, so the checks on name and value come before either
     * field is stored.
     */
    private static final String generateMessage(String name, String value) {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format(
                "The \"%s\" JSON number field does not contain a long value. Value: %s",
                name, value);
    }

    private final String name;

    private final String value;

    /**
     * The name and value passed here are the ones checked in generateMessage, so the getters
     * return exactly what was checked.
     */
    public JsonNumberIsNotALongException(String name, String value) {
        super(generateMessage(name, value));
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
