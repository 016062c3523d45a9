/*
 * Converts a rewrite segment between its internal form, a REST JSON object and the IPCX struct, in
 * both directions. JSON writing and reading share the key names held in Values. The capture source
 * passes through a pair of private string mappings, so its REST names differ from the enum names.
 * Reading from JSON or IPCX starts from a default or given segment and overwrites only the fields
 * that are present, so missing keys keep their earlier values. IPCX conversion maps the capture
 * source by constant name between the two enums.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteCaptureSource;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteSegment;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewriteCaptureSource;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewriteSegment;

public final class TelrtRewriteSegmentRest {
    /**
     * Optional string and number fields are written only when present, while the capture source
     * key is always written. The unsigned numbers are emitted through intValue.
     */
    public static JsonObject toJson(TelrtRewriteSegment source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbOptional<String> prefix = source.getPrefix();
        if (prefix.isPresent()) {
            builder.putString(Values.PREFIX.toString(), prefix.get());
        }

        TelrtRewriteCaptureSource captureSource = source.getCaptureSource();
        builder.putString(Values.CAPTURE_SOURCE.toString(), captureSourceToString(captureSource));

        PbOptional<PbIntUnsigned> capture = source.getCapture();
        if (capture.isPresent()) {
            builder.putInt(Values.CAPTURE.toString(), capture.get().intValue());
        }
        PbOptional<PbIntUnsigned> captureDelLeading = source.getCaptureDelLeading();
        if (captureDelLeading.isPresent()) {
            builder.putInt(Values.CAPTURE_DEL_LEADING.toString(), captureDelLeading.get().intValue());
        }
        PbOptional<PbIntUnsigned> captureDelTrailing = source.getCaptureDelTrailing();
        if (captureDelTrailing.isPresent()) {
            builder.putInt(Values.CAPTURE_DEL_TRAILING.toString(), captureDelTrailing.get().intValue());
        }
        PbOptional<PbIntUnsigned> captureKeepLeading = source.getCaptureKeepLeading();
        if (captureKeepLeading.isPresent()) {
            builder.putInt(Values.CAPTURE_KEEP_LEADING.toString(), captureKeepLeading.get().intValue());
        }
        PbOptional<PbIntUnsigned> captureKeepTrailing = source.getCaptureKeepTrailing();
        if (captureKeepTrailing.isPresent()) {
            builder.putInt(Values.CAPTURE_KEEP_TRAILING.toString(), captureKeepTrailing.get().intValue());
        }
        PbOptional<String> suffix = source.getSuffix();
        if (suffix.isPresent()) {
            builder.putString(Values.SUFFIX.toString(), suffix.get());
        }

        return builder.build();
    }

    /**
     * Parses a segment on top of the default instance, so every key the JSON lacks takes the
     * default value.
     */
    public static TelrtRewriteSegment fromJson(JsonObject object) {
        return TelrtRewriteSegmentRest.copyWithJson(TelrtRewriteSegment.getDefaultInstance(), object);
    }

    /**
     * Keys absent from the JSON leave the field as it is in source, so a partial JSON object
     * updates only what it names. For example, {"delLeading": 2} changes only the leading-delete
     * count.
     */
    public static TelrtRewriteSegment copyWithJson(TelrtRewriteSegment source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        TelrtRewriteSegment.Builder builder = source.newBuilder();

        PbOptional<String> prefix = object.getString(Values.PREFIX.toString());
        if (prefix.isPresent()) {
            builder.setPrefix(prefix);
        }

        // If the mapping yields empty, for example when the source key is missing, the capture
        // source of source is kept.
        PbOptional<TelrtRewriteCaptureSource> captureSource = captureSourceFromString(
                                                                        object.getString(Values.CAPTURE_SOURCE.toString()));
        if (captureSource.isPresent()) {
            builder.setCaptureSource(captureSource.get());
        }

        PbOptional<Integer> capture = object.getInt(Values.CAPTURE.toString());
        if (capture.isPresent()) {
            builder.setCapture(capture.get());
        }
        PbOptional<Integer> captureDelLeading = object.getInt(Values.CAPTURE_DEL_LEADING.toString());
        if (captureDelLeading.isPresent()) {
            builder.setCaptureDelLeading(captureDelLeading.get());
        }
        PbOptional<Integer> captureDelTrailing = object.getInt(Values.CAPTURE_DEL_TRAILING.toString());
        if (captureDelTrailing.isPresent()) {
            builder.setCaptureDelTrailing(captureDelTrailing.get());
        }
        PbOptional<Integer> captureKeepLeading = object.getInt(Values.CAPTURE_KEEP_LEADING.toString());
        if (captureKeepLeading.isPresent()) {
            builder.setCaptureKeepLeading(captureKeepLeading.get());
        }
        PbOptional<Integer> captureKeepTrailing = object.getInt(Values.CAPTURE_KEEP_TRAILING.toString());
        if (captureKeepTrailing.isPresent()) {
            builder.setCaptureKeepTrailing(captureKeepTrailing.get());
        }
        PbOptional<String> suffix = object.getString(Values.SUFFIX.toString());
        if (suffix.isPresent()) {
            builder.setSuffix(suffix);
        }

        return builder.build();
    }

    /**
     * Prefix of the internal enum constant names that the REST form leaves out.
     */
    private static final String TELRT_REWRITE_CAPTURE_SOURCE_PREFIX = "TELRT_REWRITE_CAPTURE_SOURCE_";

    // Some capture sources use REST names of their own; all others drop the enum prefix.
    private static String captureSourceToString(TelrtRewriteCaptureSource captureSource) {
        PbArguments.checkNotNull(captureSource, "captureSource");
        switch (captureSource) {
        case DEFAULT:
            return "MOST_APPROPRIATE";
        case FIRST_REDIRECT:
            return "FIRST_DIVERSION";
        case LAST_REDIRECT:
            return "LAST_DIVERSION";
        default:
            // Cuts the prefix length off the constant's text, so a constant printed as
            // TELRT_REWRITE_CAPTURE_SOURCE_X becomes X. This relies on every other constant's text
            // starting with the prefix.
            return captureSource.toString().substring(TELRT_REWRITE_CAPTURE_SOURCE_PREFIX.length());
        }
    }

    // Inverse of captureSourceToString.
    private static PbOptional<TelrtRewriteCaptureSource> captureSourceFromString(PbOptional<String> captureSource) {
        PbArguments.checkNotNull(captureSource, "captureSource");
        if (!captureSource.isPresent()) {
            return PbOptional.empty();
        }

        switch (captureSource.get()) {
        case "MOST_APPROPRIATE":
            return PbOptional.of(TelrtRewriteCaptureSource.DEFAULT);
        case "FIRST_DIVERSION":
            return PbOptional.of(TelrtRewriteCaptureSource.FIRST_REDIRECT);
        case "LAST_DIVERSION":
            return PbOptional.of(TelrtRewriteCaptureSource.LAST_REDIRECT);
        default:
            return TelrtRewriteCaptureSource.fromString(TELRT_REWRITE_CAPTURE_SOURCE_PREFIX + captureSource.get());
        }
    }

    /**
     * No instances; every member is static.
     */
    private TelrtRewriteSegmentRest() {
    }

    /**
     * JSON key names for each segment field, returned by toString. toJson and copyWithJson both
     * take their keys from here, so renaming one changes both directions at once.
     */
    private enum Values {
        PREFIX("prefix"),
        CAPTURE_SOURCE("source"),
        /**
         * The capture index appears in REST as matchedPart, the same name the IPCX struct uses.
         */
        CAPTURE("matchedPart"),
        CAPTURE_DEL_LEADING("delLeading"),
        CAPTURE_DEL_TRAILING("delTrailing"),
        CAPTURE_KEEP_LEADING("keepLeading"),
        CAPTURE_KEEP_TRAILING("keepTrailing"),
        SUFFIX("suffix");

        private final String name;

        private Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Copies each optional field across as it stands, absent ones included. The capture source
     * always has a value and is matched by constant name, so Enum.valueOf throws
     * IllegalArgumentException if the IPCX enum lacks that name.
     */
    public static AnfeIpcxTelrtRewriteSegment toIpcxStruct(TelrtRewriteSegment source) {
        PbArguments.checkNotNull(source, "source");

        AnfeIpcxTelrtRewriteSegment.Builder builder = AnfeIpcxTelrtRewriteSegment.Builder.newInstance();
        builder.setPrefix(source.getPrefix());
        // Both capture source enums have the same constant names.
        builder.setSource(AnfeIpcxTelrtRewriteCaptureSource.valueOf(source.getCaptureSource().name()));
        builder.setMatchedPart(source.getCapture());
        builder.setDelLeading(source.getCaptureDelLeading());
        builder.setDelTrailing(source.getCaptureDelTrailing());
        builder.setKeepLeading(source.getCaptureKeepLeading());
        builder.setKeepTrailing(source.getCaptureKeepTrailing());
        builder.setSuffix(source.getSuffix());
        return builder.build();
    }

    /**
     * Builds on the default instance and sets only the fields present in the struct, so absent
     * ones keep their defaults. The capture source goes back by constant name, with the same
     * valueOf rule as toIpcxStruct.
     */
    public static TelrtRewriteSegment fromIpcxStruct(AnfeIpcxTelrtRewriteSegment source) {
        PbArguments.checkNotNull(source, "source");

        TelrtRewriteSegment.Builder builder = TelrtRewriteSegment.getDefaultInstance().newBuilder();
        if (source.getPrefix().isPresent()) {
            builder.setPrefix(source.getPrefix());
        }
        if (source.getSource().isPresent()) {
            builder.setCaptureSource(TelrtRewriteCaptureSource.valueOf(source.getSource().get().name()));
        }
        if (source.getMatchedPart().isPresent()) {
            builder.setCapture(source.getMatchedPart());
        }
        if (source.getDelLeading().isPresent()) {
            builder.setCaptureDelLeading(source.getDelLeading());
        }
        if (source.getDelTrailing().isPresent()) {
            builder.setCaptureDelTrailing(source.getDelTrailing());
        }
        if (source.getKeepLeading().isPresent()) {
            builder.setCaptureKeepLeading(source.getKeepLeading());
        }
        if (source.getKeepTrailing().isPresent()) {
            builder.setCaptureKeepTrailing(source.getKeepTrailing());
        }
        if (source.getSuffix().isPresent()) {
            builder.setSuffix(source.getSuffix());
        }
        return builder.build();
    }
}
