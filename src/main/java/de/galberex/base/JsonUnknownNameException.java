package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * Raised for a JSON field name that the reader does not recognise.
 */
public class JsonUnknownNameException extends PbConversionException {

    private final String fieldName;

    /**
     * Creates a new {@link JsonUnknownNameException} of the given name.
     *
     * @param fieldName
     *        The name of the field in the JSON object that is unknown.
     */
    public JsonUnknownNameException(String fieldName) {
        // The null check sits inside the super call, because nothing may run before super().
        super(PbStrings.format("The JSON field \"%s\" is unknown.",
                PbArguments.checkNotNull(fieldName, "fieldName")));
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
