/*
 * Converts a CustomUserTable to and from a JSON array, with one CustomUserOptionsRest object per
 * entry. Decoding goes through the id-reading CustomUserOptionsRest.fromJson. Entries are
 * therefore restored only if their objects carry a valid "id", which toJsonList writes only when
 * includeId is true.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUserTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link CustomUserTable} objects.
 */
public final class CustomUserTableRest {

    public static JsonArray toJsonList(CustomUserTable source, boolean includeId) {
        return toJsonList(source, includeId, DateTimeIsoFormat.getDefault());
    }

    public static JsonArray toJsonList(CustomUserTable source, boolean includeId, DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Each entry is written in the table's iteration order, using the same includeId flag and
        // date format.
        for (CustomUserOptions item : source) {
            builder.add(CustomUserOptionsRest.toJson(item, includeId, iso));
        }

        return builder.build();
    }

    public static CustomUserTable fromJson(JsonArray objectList) {
        // Starting from the empty table, the result holds only the entries decoded from the array.
        return copyWithJson(CustomUserTable.getEmptyInstance(), objectList);
    }

    public static CustomUserTable copyWithJson(CustomUserTable source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final CustomUserTable.Builder builder = source.newBuilder();

        // Array elements that are not objects are skipped. Objects whose options fail to restore,
        // such as one without a valid id, are dropped silently, so the result can hold fewer
        // entries than the array.
        for (int i = 0; i < objectList.size(); i++) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                CustomUserOptions item;
                try {
                    item = CustomUserOptionsRest.fromJson(object.get());
                } catch (PbRestorationException e) {
                    // Ignore
                    continue;
                }
                builder.add(item);
            }
        }
        return builder.build();
    }

    private CustomUserTableRest() {
        // Nothing to do
    }
}
