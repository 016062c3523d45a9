/*
 * Converts a TelMatchPatternSegmentList to and from a JSON array of objects, passing each element
 * through TelMatchPatternSegmentRest. copyWithJson appends the decoded segments after those
 * already in source. fromJson starts from the empty list, so it yields exactly the JSON's segments
 * in their order.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchPatternSegment;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentList;

public final class TelMatchPatternSegmentListRest {

    public static JsonArray toJsonList(TelMatchPatternSegmentList source) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (TelMatchPatternSegment message : source) {
            builder.add(TelMatchPatternSegmentRest.toJson(message));
        }

        return builder.build();
    }

    public static TelMatchPatternSegmentList fromJson(JsonArray objectList) {
        return TelMatchPatternSegmentListRest.copyWithJson(TelMatchPatternSegmentList.getEmptyInstance(), objectList);
    }

    public static TelMatchPatternSegmentList copyWithJson(TelMatchPatternSegmentList source, JsonArray objectList) {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // Copy reused existing message list
        TelMatchPatternSegmentList.Builder builder = source.newBuilder();

        // add all converted JSON list elements
        for (int i = 0 ; i < objectList.size() ; i++) {
            // Elements for which getObject yields no value are skipped, so the result can be
            // shorter than the array.
            PbOptional<JsonObject> object = objectList.getObject(i);

            if (object.isPresent()) {
                // Each object is decoded starting from the default segment, not from any segment
                // already in source.
                TelMatchPatternSegment item = TelMatchPatternSegmentRest.fromJson(object.get());
                builder.add(item);
            }
        }

        // create message list
        return builder.build();
    }

    private TelMatchPatternSegmentListRest() { }

}
