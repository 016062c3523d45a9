/*
 * Exception for a value under a JSON name whose data type cannot be converted; newInstance only
 * forwards to the public constructor, which formats the name into the message and keeps it for
 * getJsonFieldName.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class JsonUnsupportedToStoreConversionDataTypeException
        extends PbConversionException {

    public static JsonUnsupportedToStoreConversionDataTypeException newInstance(
            String jsonFieldName) {
        return new JsonUnsupportedToStoreConversionDataTypeException(
                jsonFieldName);
    }

    private final String jsonFieldName;

    public JsonUnsupportedToStoreConversionDataTypeException(
            String jsonFieldName) {
        super(PbStrings.format(
                "The data type that is stored under the JSON name \"%s\" cannot be converted.",
                PbArguments.checkNotNull(jsonFieldName, "jsonFieldName")));
        this.jsonFieldName = jsonFieldName;
    }

    public String getJsonFieldName() {
        return jsonFieldName;
    }
}
