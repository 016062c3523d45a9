/*
 * Converts a TelMatchPattern, whose content is its segment list, between its message form, a JSON
 * object and an AnfeIpcx struct. For JSON, the whole list goes to TelMatchPatternSegmentListRest.
 * The struct path loops over the segments itself and maps each one through
 * TelMatchPatternSegmentRest. The single JSON key comes from the Stores enum, used for both
 * writing and reading.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchPattern;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentList;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPattern;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPatternSegment;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPatternSegmentList;
import de.galberex.xzwo.tel.match.TelMatchPatternSegment;

/**
 * Converts a TelMatchPattern to and from a JSON object whose only key, "segments", holds the
 * segment list.
 */
public final class TelMatchPatternRest {

    public static JsonObject toJson(TelMatchPattern source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        TelMatchPatternSegmentList segments = source.getSegments();
        // The key is always written, so a pattern with no segments gives {"segments":[]} rather
        // than an empty object.
        builder.putArray(Stores.SEGMENTS.toString(), TelMatchPatternSegmentListRest.toJsonList(segments));

        return builder.build();
    }

    /**
     * With no "segments" key, the result is the default instance unchanged.
     */
    public static TelMatchPattern fromJson(JsonObject object) {
        return TelMatchPatternRest.copyWithJson(TelMatchPattern.getDefaultInstance(), object);
    }

    /**
     * A missing "segments" key keeps the segments of source. When present, the array replaces them
     * completely.
     */
    public static TelMatchPattern copyWithJson(TelMatchPattern source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // Copy reused existing message
        TelMatchPattern.Builder builder = source.newBuilder();

        // segments
        PbOptional<JsonArray> segmentsJson = object.tryGetArray(Stores.SEGMENTS.toString());

        if (segmentsJson.isPresent()) {
            builder.setSegments(TelMatchPatternSegmentListRest.fromJson(segmentsJson.get()));
        }

        // create message
        return builder.build();
    }

    private TelMatchPatternRest() { }

    // Enums

    private enum Stores {

        /**
         * The text is the JSON key used by both toJson and copyWithJson.
         */
        SEGMENTS("segments");

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;

    }

    public static AnfeIpcxTelMatchPattern toIpcxStruct(TelMatchPattern source) {
        checkNotNull(source, "source");

        // Segments are collected in order into a struct list that is always set, so an empty
        // pattern still yields a struct with an empty segment list.
        AnfeIpcxTelMatchPatternSegmentList.Builder segments = AnfeIpcxTelMatchPatternSegmentList.Builder.newInstance();
        for (TelMatchPatternSegment segment : source.getSegments()) {
            segments.add(TelMatchPatternSegmentRest.toIpcxStruct(segment));
        }
        return AnfeIpcxTelMatchPattern.Builder.newInstance().setSegments(segments.build()).build();
    }

    public static TelMatchPattern fromIpcxStruct(AnfeIpcxTelMatchPattern source) {
        checkNotNull(source, "source");

        TelMatchPattern.Builder builder = TelMatchPattern.getDefaultInstance().newBuilder();
        // Segments are set only when the struct carries them; otherwise the default instance's
        // segments stay. When present, they are rebuilt from an empty list, one converted segment
        // per struct segment, in order.
        if (source.getSegments().isPresent()) {
            TelMatchPatternSegmentList.Builder segments = TelMatchPatternSegmentList.getEmptyInstance().newBuilder();
            for (AnfeIpcxTelMatchPatternSegment segment : source.getSegments().get()) {
                segments.add(TelMatchPatternSegmentRest.fromIpcxStruct(segment));
            }
            builder.setSegments(segments.build());
        }
        return builder.build();
    }
}
