/*
 * Converts a MediaTranscodingOptions (name, comment and config) to and from a flat JSON object
 * with "id" and "displayName". The one-argument toJson writes just those two keys; with full set,
 * they are added on top of the config's JSON. copyWithJson reads the two keys and passes the whole
 * object to the config converter. fromIpcxStruct stores the struct and then reads it through
 * fromJson.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxMediaTranscodingOptions;

public final class MediaTranscodingOptionsRest {

    public static JsonElement toJson(MediaTranscodingOptions source) {

        // This short form is the one used when forwarder options embed their referenced
        // transcoding options.
        return toJson(source, false);
    }

    public static JsonElement toJson(MediaTranscodingOptions source, boolean full) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        if (full) {
            MediaTranscodingOptionsOptions config = source.getConfig();

            // The config's JSON is an empty object, so with full set the output still holds only
            // the two keys written below.
            jsonBuilder = MediaTranscodingOptionsOptionsRest.toJson(config).newBuilder();
        }

        {
            CsObjectRecordName value = source.getName();

            jsonBuilder.putString(Values.NAME.toString(), value.toString());
        }
        {
            String value = source.getComment();

            jsonBuilder.putString(Values.COMMENT.toString(), value);
        }

        return jsonBuilder.build();
    }

    public static MediaTranscodingOptions fromJson(JsonObject object) {
        // The new instance gets a fresh UUID name, which an "id" key in the JSON replaces.
        return copyWithJson(MediaTranscodingOptions.newInstance(CsObjectRecordName.newUuidInstance()), object);
    }

    public static MediaTranscodingOptions copyWithJson(MediaTranscodingOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        MediaTranscodingOptions.Builder builder = source.newBuilder();

        {
            PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));

            if (value.isPresent()) {
                builder.setName(value.get());
            }
        }
        {
            PbOptional<String> value = object.getString(Values.COMMENT.toString());

            if (value.isPresent()) {
                builder.setComment(value.get());
            }
        }

        {
            // The config converter leaves the config as it is, so the builder's config comes out
            // unchanged.
            MediaTranscodingOptionsOptions value = MediaTranscodingOptionsOptionsRest.copyWithJson(builder.getConfig(), object);

            builder.setConfig(value);
        }

        return builder.build();
    }

    private enum Values {
        NAME("id"),
        COMMENT("displayName"),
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

    private MediaTranscodingOptionsRest() {
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of; the object table is not needed for that form.
     */
    public static MediaTranscodingOptions fromIpcxStruct(AnfeIpcxMediaTranscodingOptions source, ConfigStatusObjectTable objects) {
        // An "id" in the stored JSON replaces the UUID name that fromJson would otherwise
        // generate.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store()));
    }
}
