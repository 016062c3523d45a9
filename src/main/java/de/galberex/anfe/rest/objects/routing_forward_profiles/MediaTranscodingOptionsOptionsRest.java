/*
 * Holds the JSON mapping for MediaTranscodingOptionsOptions: toJson returns an empty object, and
 * copyWithJson returns a rebuilt copy of the source without reading any key from the JSON.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;

public final class MediaTranscodingOptionsOptionsRest {

    public static JsonObject toJson(MediaTranscodingOptionsOptions source) {
        PbArguments.checkNotNull(source, "source");

        // No fields are added, so the output is always an empty object, and any keys in the JSON
        // passed to copyWithJson have no effect.
        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        return jsonBuilder.build();
    }

    public static MediaTranscodingOptionsOptions fromJson(JsonObject object) {
        return copyWithJson(MediaTranscodingOptionsOptions.getDefaultInstance(), object);
    }

    public static MediaTranscodingOptionsOptions copyWithJson(MediaTranscodingOptionsOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The result equals the source; fromJson therefore yields the default instance.
        MediaTranscodingOptionsOptions.Builder builder = source.newBuilder();

        return builder.build();
    }

    private enum Stores {
        MASTER_SLAVE_FLOW_OPTIONS("flowSettingsCallingToCalled"),
        SLAVE_MASTER_FLOW_OPTIONS("flowSettingsCalledToCalling"),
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

    private MediaTranscodingOptionsOptionsRest() {
    }
}
