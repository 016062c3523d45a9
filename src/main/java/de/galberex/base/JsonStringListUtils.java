/*
 * Converts between a PbStringList and a JsonArray of strings in either direction, keeping element
 * order by walking indexes or iteration in sequence; fromJson is builderFromJson followed by
 * build, so both share the same null check and element reading.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStringList;

public final class JsonStringListUtils {

    public static JsonArray toJson(PbStringList stringList) {

        PbArguments.checkNotNull(stringList, "stringList");

        JsonArray.Builder builder = JsonArray.Builder.newInstance(stringList.size());
        for (String string : stringList) {
            builder.add(string);
        }

        return builder.build();
    }

    public static PbStringList fromJson(JsonArray jsonArray)
            throws PbConversionException {
        // Any PbConversionException from builderFromJson passes straight through, so no partial
        // list is built.
        return builderFromJson(jsonArray).build();
    }

    public static PbStringList.Builder builderFromJson(JsonArray jsonArray)
            throws PbConversionException {

        PbArguments.checkNotNull(jsonArray, "jsonArray");

        PbStringList.Builder builder = PbStringList.Builder
                .newInstance(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            // getString2 reads each element by index; if it throws, the method ends without
            // returning the partly filled builder.
            builder.add(jsonArray.getString2(i));
        }

        return builder;
    }

    private JsonStringListUtils() {
        // Empty on purpose.
    }
}
