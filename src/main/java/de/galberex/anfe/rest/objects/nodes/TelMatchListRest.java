/*
 * Converts a TelMatchList entry by entry between its message form, a JSON array and an AnfeIpcx
 * list, handing each TelMatch to TelMatchRest for the field mapping. All four conversions walk the
 * entries in order, so positions are kept in every direction.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchList;

/**
 * Converts a TelMatchList to and from a JSON array with one object per TelMatch.
 */
public final class TelMatchListRest {

    public static JsonArray toJsonList(TelMatchList source) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Each match becomes one array element at the same index; an empty list gives an empty
        // array.
        for (TelMatch message : source) {
            JsonElement item = TelMatchRest.toJson(message);
            builder.add(item);
        }

        return builder.build();
    }

    /**
     * Starting from the empty instance means the result holds only the entries converted from the
     * array.
     */
    public static TelMatchList fromJson(JsonArray objectList) {
        return TelMatchListRest.copyWithJson(TelMatchList.getEmptyInstance(), objectList);
    }

    /**
     * Converted entries are appended after the matches already in source. Array elements that are
     * not objects are skipped.
     */
    public static TelMatchList copyWithJson(TelMatchList source, JsonArray objectList) {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // Copy reused existing message list
        TelMatchList.Builder builder = source.newBuilder();

        // add all converted JSON list elements
        for (int i = 0 ; i < objectList.size() ; i++) {
            PbOptional<JsonObject> object = objectList.getObject(i);

            // Example: source [a, b] and the array [{...}, 5, {...}] give [a, b, c, d] when the
            // number yields no object; a skipped element leaves no gap.
            if (object.isPresent()) {
                TelMatch item = TelMatchRest.fromJson(object.get());
                builder.add(item);
            }
        }

        // create message list
        return builder.build();
    }

    private TelMatchListRest() { }

    public static AnfeIpcxTelMatchList toIpcxStruct(TelMatchList source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatchList.Builder builder = AnfeIpcxTelMatchList.Builder.newInstance();
        for (TelMatch match : source) {
            builder.add(TelMatchRest.toIpcxStruct(match));
        }
        return builder.build();
    }

    public static TelMatchList fromIpcxStruct(AnfeIpcxTelMatchList source) {
        checkNotNull(source, "source");

        // Built from the empty instance, so the result holds exactly the converted struct entries,
        // in struct order.
        TelMatchList.Builder builder = TelMatchList.getEmptyInstance().newBuilder();
        for (AnfeIpcxTelMatch match : source) {
            builder.add(TelMatchRest.fromIpcxStruct(match));
        }
        return builder.build();
    }
}
