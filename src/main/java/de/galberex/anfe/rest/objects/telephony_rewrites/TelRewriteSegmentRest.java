/*
 * Maps the seven optional segment fields onto JSON keys named by the private Values enum. toJson
 * writes those keys and copyWithJson reads the same keys, so both directions stay in step as long
 * as both use the enum. Reading overlays the JSON on a builder made from an existing segment, so a
 * missing key leaves that field's value as it was rather than clearing it. fromJson is
 * copyWithJson applied to the default segment.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;

/**
 * Converts a {@link TelRewriteSegment} to and from JSON. Each of the fields prefix, capture,
 * delLeading, delTrailing, keepLeading, keepTrailing and suffix is only written or read when present.
 */
public final class TelRewriteSegmentRest {

    public static JsonObject toJson(final TelRewriteSegment source) {

        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();

        final PbOptional<String> prefixOptional = source.getPrefix();

        if (prefixOptional.isPresent()) {
            objectBuilder.putString(Values.PREFIX.toString(), prefixOptional.get());
        }

        final PbOptional<PbIntUnsigned> captureOptional = source.getCapture();

        if (captureOptional.isPresent()) {
            // The capture counts are unsigned in the segment but written as plain JSON ints
            // through intValue. They are read back with getInt.
            objectBuilder.putInt(Values.CAPTURE.toString(), captureOptional.get().intValue());
        }

        final PbOptional<PbIntUnsigned> captureDelLeadingOptional = source.getCaptureDelLeading();

        if (captureDelLeadingOptional.isPresent()) {
            objectBuilder.putInt(Values.CAPTURE_DEL_LEADING.toString(), captureDelLeadingOptional.get().intValue());
        }

        final PbOptional<PbIntUnsigned> captureDelTrailingOptional = source.getCaptureDelTrailing();

        if (captureDelTrailingOptional.isPresent()) {
            objectBuilder.putInt(Values.CAPTURE_DEL_TRAILING.toString(), captureDelTrailingOptional.get().intValue());
        }

        final PbOptional<PbIntUnsigned> captureKeepLeadingOptional = source.getCaptureKeepLeading();

        if (captureKeepLeadingOptional.isPresent()) {
            objectBuilder.putInt(Values.CAPTURE_KEEP_LEADING.toString(), captureKeepLeadingOptional.get().intValue());
        }

        final PbOptional<PbIntUnsigned> captureKeepTrailingOptional = source.getCaptureKeepTrailing();

        if (captureKeepTrailingOptional.isPresent()) {
            objectBuilder.putInt(Values.CAPTURE_KEEP_TRAILING.toString(), captureKeepTrailingOptional.get().intValue());
        }

        final PbOptional<String> suffixOptional = source.getSuffix();

        if (suffixOptional.isPresent()) {
            objectBuilder.putString(Values.SUFFIX.toString(), suffixOptional.get());
        }

        return objectBuilder.build();
    }

    public static TelRewriteSegment fromJson(final JsonObject object) {
        // Starts from the default segment, so a field absent from the JSON keeps its default
        // value.
        return copyWithJson(TelRewriteSegment.getDefaultInstance(), object);
    }

    public static TelRewriteSegment copyWithJson(final TelRewriteSegment source, final JsonObject object) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The builder starts with all of source's fields, and each present key overwrites one
        // field. For example, a source with prefix "0" overlaid with {"suffix":"9"} keeps prefix
        // "0" and gains suffix "9".
        final TelRewriteSegment.Builder segmentBuilder = source.newBuilder();

        final PbOptional<String> prefixOptional = object.getString(Values.PREFIX.toString());

        if (prefixOptional.isPresent()) {
            // setPrefix and setSuffix take the optional itself, while the count setters take the
            // unwrapped int.
            segmentBuilder.setPrefix(prefixOptional);
        }

        final PbOptional<Integer> captureOptional = object.getInt(Values.CAPTURE.toString());

        if (captureOptional.isPresent()) {
            segmentBuilder.setCapture(captureOptional.get());
        }

        final PbOptional<Integer> captureDelLeadingOptional = object.getInt(Values.CAPTURE_DEL_LEADING.toString());

        if (captureDelLeadingOptional.isPresent()) {
            segmentBuilder.setCaptureDelLeading(captureDelLeadingOptional.get());
        }

        final PbOptional<Integer> captureDelTrailingOptional = object.getInt(Values.CAPTURE_DEL_TRAILING.toString());

        if (captureDelTrailingOptional.isPresent()) {
            segmentBuilder.setCaptureDelTrailing(captureDelTrailingOptional.get());
        }

        final PbOptional<Integer> captureKeepLeadingOptional = object.getInt(Values.CAPTURE_KEEP_LEADING.toString());

        if (captureKeepLeadingOptional.isPresent()) {
            segmentBuilder.setCaptureKeepLeading(captureKeepLeadingOptional.get());
        }

        final PbOptional<Integer> captureKeepTrailingOptional = object.getInt(Values.CAPTURE_KEEP_TRAILING.toString());

        if (captureKeepTrailingOptional.isPresent()) {
            segmentBuilder.setCaptureKeepTrailing(captureKeepTrailingOptional.get());
        }

        final PbOptional<String> suffixOptional = object.getString(Values.SUFFIX.toString());

        if (suffixOptional.isPresent()) {
            segmentBuilder.setSuffix(suffixOptional);
        }

        return segmentBuilder.build();
    }

    private TelRewriteSegmentRest() { }

    private enum Values
    {
        PREFIX("prefix"),
        CAPTURE("capture"),
        CAPTURE_DEL_LEADING("delLeading"),
        CAPTURE_DEL_TRAILING("delTrailing"),
        CAPTURE_KEEP_LEADING("keepLeading"),
        CAPTURE_KEEP_TRAILING("keepTrailing"),
        SUFFIX("suffix");

        private final String name;

        Values(final String name) {

            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }
}
