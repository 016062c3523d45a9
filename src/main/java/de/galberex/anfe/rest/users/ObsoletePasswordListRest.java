/*
 * Converts an ObsoletePasswordList to a JSON array and back, handing each element to
 * ObsoletePasswordRest. toJsonList emits one object per item, in iteration order, using the given
 * date format; the one-argument form uses the default format. copyWithJson adds parsed items to a
 * builder of the given list, and fromJson does so starting from the empty list.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.ObsoletePassword;
import de.galberex.anfe.user_management.ObsoletePasswordList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class ObsoletePasswordListRest {

    public static JsonArray toJsonList(final ObsoletePasswordList source) {
        return toJsonList(source, DateTimeIsoFormat.getDefault());
    }


    public static JsonArray toJsonList(final ObsoletePasswordList source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (ObsoletePassword item : source) {
            final JsonObject object = ObsoletePasswordRest.toJson(item, iso);
            builder.add(object);
        }

        return builder.build();
    }


    public static ObsoletePasswordList fromJson(final JsonArray objectList) {
        return copyWithJson(ObsoletePasswordList.getEmptyInstance(), objectList);
    }


    /**
     * Parsed items are added after those already in source, so the result extends source rather
     * than replacing it. Array positions for which getObject yields nothing are skipped instead of
     * failing the whole parse.
     */
    public static ObsoletePasswordList copyWithJson(final ObsoletePasswordList source, final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final ObsoletePasswordList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<JsonObject> optional = objectList.getObject(i);
            if (optional.isPresent()) {
                ObsoletePassword item = ObsoletePasswordRest.fromJson(optional.get());
                builder.add(item);
            }
        }

        return builder.build();
    }


    private ObsoletePasswordListRest() {
    }
}
