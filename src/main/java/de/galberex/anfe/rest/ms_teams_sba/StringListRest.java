/*
 * Converts a PbStringList to and from a JSON array of strings. fromJson starts from an empty list,
 * and copyWithJson adds each string element of the array to a builder made from the given source,
 * so the source's entries remain in the result.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;

public final class StringListRest {

    public static JsonArray toJsonList(final PbStringList source) {
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // Each string becomes one array element, in the order in which the source list iterates.
        for (String sipUri : source) {
            builder.add(sipUri);
        }
        return builder.build();
    }

    public static PbStringList fromJson(final JsonArray objectList) {
        return copyWithJson(PbStringList.getEmptyInstance(), objectList);
    }

    public static PbStringList copyWithJson(final PbStringList source, final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        PbStringList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<String> object = objectList.getString(i);
            // Elements for which getString yields no value are skipped instead of failing the
            // whole conversion.
            if (object.isPresent()) {
                String item = object.get();
                builder.add(item);
            }
        }
        return builder.build();
    }

    // suppress default constructor for noninstantiability
    private StringListRest() {
    }
}
