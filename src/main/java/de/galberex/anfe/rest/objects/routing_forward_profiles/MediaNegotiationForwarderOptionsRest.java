/*
 * Converts MediaNegotiationForwarderOptions to and from JSON: a media mode under renamed string
 * values, and a reference to media transcoding options. On output, the referenced transcoding
 * options are embedded as an object when an object table is given and contains them; otherwise
 * only their id is written. On input, copyWithJson reads the mode and the id key over a copy of
 * the source, and keys that are absent or do not convert leave fields unchanged. modeToString and
 * modeFromString hold the same name mapping in opposite directions.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;

public final class MediaNegotiationForwarderOptionsRest {

    public static JsonObject toJson(MediaNegotiationForwarderOptions source) {
        return toJson(source, PbOptional.empty());
    }

    public static JsonObject toJson(MediaNegotiationForwarderOptions source, ConfigStatusObjectTable objects) {
        return toJson(source, PbOptional.of(objects));
    }

    public static JsonObject toJson(MediaNegotiationForwarderOptions source, PbOptional<ConfigStatusObjectTable> objects) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        {
            PbDefaultable<MnsForwarderMode> value = source.getMode();

            // The mode is always written; an unset mode falls back to getModeDefault before it is
            // converted.
            jsonBuilder.putString(Values.MODE.toString(), modeToString(value.orDefault(MediaNegotiationForwarderOptions.getModeDefault())));
        }
        {
            PbOptional<CsObjectRecordName> value = source.getMediaTranscodingOptionsName();

            // Nothing is written for the transcoding options when the source names none.
            if (value.isPresent()) {
                boolean included = false;

                if (objects.isPresent()) {
                    // The name is looked up in the table's transcoding options; a miss yields
                    // empty, and the code then falls through to the id form.
                    PbOptional<MediaTranscodingOptions> mediaTranscodingOptions = objects.get().mediaTranscodingOptionss().get(value.get());

                    if (mediaTranscodingOptions.isPresent()) {
                        // The one-argument toJson is used, so the embedded object holds only "id"
                        // and "displayName".
                        JsonElement mediaTranscodingOptionsJson = MediaTranscodingOptionsRest.toJson(mediaTranscodingOptions.get());

                        jsonBuilder.put(Stores.MEDIA_TRANSCODING_OPTIONS.toString(), mediaTranscodingOptionsJson);

                        included = true;
                    }
                }

                // An example: when the name is present but no table was given, or the table lacks
                // it, included stays false and the name is written as the
                // "mediaTranscodingOptionsId" string.
                if (!included) {
                    jsonBuilder.putString(Values.MEDIA_TRANSCODING_OPTIONS_NAME.toString(), value.get().toString());
                }
            }
        }

        return jsonBuilder.build();
    }

    public static MediaNegotiationForwarderOptions fromJson(JsonObject object) {
        return copyWithJson(MediaNegotiationForwarderOptions.getDefaultInstance(), object);
    }

    public static MediaNegotiationForwarderOptions copyWithJson(MediaNegotiationForwarderOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        MediaNegotiationForwarderOptions.Builder builder = source.newBuilder();

        {
            PbOptional<MnsForwarderMode> value = modeFromString(object.getString(Values.MODE.toString()));

            if (value.isPresent()) {
                builder.setMode(value.get());
            }
        }
        {
            // Only the id key is read here; an embedded "mediaTranscodingOptions" object is not
            // read by this method.
            PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(object.getString(Values.MEDIA_TRANSCODING_OPTIONS_NAME.toString()));

            if (value.isPresent()) {
                builder.setMediaTranscodingOptionsName(value.get());
            }
        }

        return builder.build();
    }

    /**
     * The JSON names differ from the enum names, for example PASSTHROUGH is written as "BYPASS"
     * and TERMINATE as "PASSTHROUGH"; any change here must be made in modeFromString as well. Any
     * other constant maps to "", which modeFromString turns into empty.
     */
    private static String modeToString(MnsForwarderMode mode) {
        PbArguments.checkNotNull(mode, "mode");

        switch (mode) {
            case PASSTHROUGH:
                return "BYPASS";
            case MEDIA:
                return "TRANSCODING";
            case TERMINATE:
                return "PASSTHROUGH";
            case TERMINATE_PASSTHROUGH:
                return "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS";
            default:
                return "";
        }
    }

    /**
     * An empty optional, or a string not in the table, returns empty, and copyWithJson then keeps
     * the builder's current mode.
     */
    private static PbOptional<MnsForwarderMode> modeFromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "mode");

        if (!value.isPresent()) {
            return PbOptional.empty();
        }

        switch (value.get()) {
            case "BYPASS":
                return PbOptional.of(MnsForwarderMode.PASSTHROUGH);
            case "TRANSCODING":
                return PbOptional.of(MnsForwarderMode.MEDIA);
            case "PASSTHROUGH":
                return PbOptional.of(MnsForwarderMode.TERMINATE);
            case "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS":
                return PbOptional.of(MnsForwarderMode.TERMINATE_PASSTHROUGH);
            default:
                return PbOptional.empty();
        }
    }

    private enum Values {
        MODE("mediaMode"),
        MEDIA_TRANSCODING_OPTIONS_NAME("mediaTranscodingOptionsId"),
        ;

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

    private enum Stores {
        MEDIA_TRANSCODING_OPTIONS("mediaTranscodingOptions"),
        ;

        private final String name;

        private Stores(String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private MediaNegotiationForwarderOptionsRest() {
    }
}
