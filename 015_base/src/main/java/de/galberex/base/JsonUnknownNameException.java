package de.galberex.base;

/**
 * Raised for a JSON field name that the reader does not recognise.
 */
public class JsonUnknownNameException extends ConversionException {

    private final String fieldName;

    /**
     * Creates a new {@link JsonUnknownNameException} of the given name.
     *
     * @param fieldName
     *        The name of the field in the JSON object that is unknown.
     */
    public JsonUnknownNameException(String fieldName) {
        // The null check sits inside the super call, because nothing may run before super().
        super(Strings.format("The JSON field \"%s\" is unknown.",
                Arguments.checkNotNull(fieldName, "fieldName")));
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
