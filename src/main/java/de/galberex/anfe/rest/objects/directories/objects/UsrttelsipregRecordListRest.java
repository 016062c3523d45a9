/*
 * Converts a list of registration records to a JSON array and back, one element per record through
 * UsrttelsipregRecordRest, keeping list order in both directions.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregRecord;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregRecordList;

public class UsrttelsipregRecordListRest {
    public static JsonArray toJson(final UsrttelsipregRecordList source) {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Record n is written at index n through setObject, so the first record lands at index 0
        // and the array has no gaps.
        int index = 0;

        for (final UsrttelsipregRecord record : source) {
            builder.setObject(index++, UsrttelsipregRecordRest.toJson(record));
        }

        return builder.build();
    }

    public static UsrttelsipregRecordList fromJson(final JsonArray object) {
        final UsrttelsipregRecordList.Builder builder = UsrttelsipregRecordList.Builder.newInstance();

        int index = 0;

        while(index < object.size()) {
            // The index is advanced inside the call, which is what ends the loop after
            // object.size() elements.
            final PbOptional<JsonObject> recordJson = object.getObject(index++);

            builder.add(UsrttelsipregRecordRest.fromJson(recordJson.get()));
        }

        return builder.build();
    }
}
