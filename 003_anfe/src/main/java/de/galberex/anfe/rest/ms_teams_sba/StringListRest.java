package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.base.Arguments;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.StringList;

/**
 * Converts a StringList to and from a JSON array of strings.
 */
public final class StringListRest {

    public static JsonArray toJsonList(final StringList source) {
        Arguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (String sipUri : source) {
            builder.add(sipUri);
        }
        return builder.build();
    }

    /**
     * Starts from the empty list, so the result holds exactly the strings in the array.
     */
    public static StringList fromJson(final JsonArray objectList) {
        return copyWithJson(StringList.getEmptyInstance(), objectList);
    }

    /**
     * Appends the string entries of the array to those of the source in array order; entries that
     * are not strings are skipped.
     */
    public static StringList copyWithJson(final StringList source, final JsonArray objectList) {
        Arguments.checkNotNull(source, "source");
        Arguments.checkNotNull(objectList, "objectList");
        StringList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            Optional<String> object = objectList.getString(i);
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
