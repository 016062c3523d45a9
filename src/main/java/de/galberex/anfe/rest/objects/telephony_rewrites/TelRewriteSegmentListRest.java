/*
 * Static helpers that convert a TelRewriteSegmentList to a JSON array and back, handing each
 * element to TelRewriteSegmentRest. fromJson starts from the empty list. copyWithJson adds the
 * parsed segments to a builder made from the given source list, so existing segments are kept.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;

public final class TelRewriteSegmentListRest {

    public static JsonArray toJsonList(final TelRewriteSegmentList source) {

        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final TelRewriteSegment telRewriteSegment : source) {
            // Segments appear in the array in list order.
            builder.add(TelRewriteSegmentRest.toJson(telRewriteSegment));
        }

        return builder.build();
    }

    public static TelRewriteSegmentList fromJson(final JsonArray objectList) {
        return copyWithJson(TelRewriteSegmentList.getEmptyInstance(), objectList);
    }

    public static TelRewriteSegmentList copyWithJson(final TelRewriteSegmentList source, final JsonArray objectList) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        // The builder starts with source's segments, so the parsed ones are added to them rather
        // than replacing them.
        final TelRewriteSegmentList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {

            final PbOptional<JsonObject> objectOptional = objectList.getObject(i);

            // Array elements for which getObject yields nothing are skipped rather than causing a
            // failure.
            if (objectOptional.isPresent()) {

                final TelRewriteSegment telRewriteSegment = TelRewriteSegmentRest.fromJson(objectOptional.get());

                builder.add(telRewriteSegment);
            }
        }

        return builder.build();
    }

    private TelRewriteSegmentListRest() { }
}
