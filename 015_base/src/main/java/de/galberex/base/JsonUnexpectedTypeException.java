package de.galberex.base;

/**
 * Records a field whose JSON type differed from the expected one. All three values are required
 * and appear in the message.
 */
public class JsonUnexpectedTypeException extends ConversionException {

    private final String fieldName;

    private final JsonType type;

    private final JsonType expectedType;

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
    public JsonUnexpectedTypeException(String fieldName, JsonType type,
            JsonType expectedType) {
        // The arguments are checked inside the super call because no statement may come before it.
        // A null argument throws before the fields are assigned.
        super(Strings.format(
                "An unexpected JSON data type was found. Field: %s, Type: %s, Expected Type: %s.",
                Arguments.checkNotNull(fieldName, "fieldName"), Arguments.checkNotNull(type, "type"),
                Arguments.checkNotNull(expectedType, "expectedType")));
        this.fieldName = fieldName;
        this.type = type;
        this.expectedType = expectedType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public JsonType getType() {
        return type;
    }

    public JsonType getExpectedType() {
        return expectedType;
    }
}
