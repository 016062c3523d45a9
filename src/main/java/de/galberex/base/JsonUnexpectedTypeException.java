package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.json.PbJsonType;

/**
 * Records a field whose JSON type differed from the expected one. All three values are required
 * and appear in the message.
 */
public class JsonUnexpectedTypeException extends PbConversionException {

    private final String fieldName;

    private final PbJsonType type;

    private final PbJsonType expectedType;

    /**
     * Creates a new {@link JsonUnexpectedTypeException} of the given name.
     *
     * @param fieldName
     *        The name of the affected field in the JSON object.
     * @param type
     *        The type that the field has.
     * @param expectedType
     *        The type the field was expected to have.
     */
    public JsonUnexpectedTypeException(String fieldName, PbJsonType type,
            PbJsonType expectedType) {
        // The arguments are checked inside the super call because no statement may come before it.
        // A null argument throws before the fields are assigned.
        super(PbStrings.format(
                "An unexpected JSON data type was found. Field: %s, Type: %s, Expected Type: %s.",
                PbArguments.checkNotNull(fieldName, "fieldName"), PbArguments.checkNotNull(type, "type"),
                PbArguments.checkNotNull(expectedType, "expectedType")));
        this.fieldName = fieldName;
        this.type = type;
        this.expectedType = expectedType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public PbJsonType getType() {
        return type;
    }

    public PbJsonType getExpectedType() {
        return expectedType;
    }
}
