/*
 * Exception for a missing mandatory JSON field: the constructor passes the field name through
 * Arguments.checkNotNull into the formatted message and also keeps it, so getFieldName returns the
 * same name later.
 */
package de.galberex.base;

public class JsonMissingMandatoryNameException extends ConversionException {

    public static JsonMissingMandatoryNameException newInstance() {
        return new JsonMissingMandatoryNameException("");
    }

    private final String fieldName;

    public JsonMissingMandatoryNameException(String fieldName) {
        super(Strings.format("The mandatory JSON field \"%s\" is missing.",
                Arguments.checkNotNull(fieldName, "fieldName")));
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
