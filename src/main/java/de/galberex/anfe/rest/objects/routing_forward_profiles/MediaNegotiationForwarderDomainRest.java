/*
 * Converts a MediaNegotiationForwarderDomain to and from one flat JSON object, in which the
 * forwarder options' keys sit next to "id" and "displayName". All toJson overloads lead to the
 * four-argument form, which writes the options first and then the name and comment. copyWithJson
 * reads the name and comment and then passes the same whole object to the options converter, which
 * reads its keys from the top level. The object table, when given, is passed on so that referenced
 * transcoding options can be embedded.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.pb.PbStore;

public final class MediaNegotiationForwarderDomainRest {

    public static JsonElement toJson(MediaNegotiationForwarderDomain source) {
        return toJson(source, PbOptional.empty());
    }

    public static JsonElement toJson(MediaNegotiationForwarderDomain source, ConfigStatusObjectTable objects) {
        return toJson(source, PbOptional.of(objects));
    }

    public static JsonElement toJson(MediaNegotiationForwarderDomain source, PbOptional<ConfigStatusObjectTable> objects) {
        // full is true exactly when an object table is given, so toJson(source) writes only "id"
        // and "displayName".
        return toJson(source, objects, objects.isPresent());
    }

    public static JsonElement toJson(MediaNegotiationForwarderDomain source, PbOptional<ConfigStatusObjectTable> objects, boolean full) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        if (full) {
            MediaNegotiationForwarderOptions config = source.getConfig();

            // The builder is seeded with the options JSON, and the name and comment are added
            // after it. None of the options' keys ("mediaMode", "mediaTranscodingOptionsId",
            // "mediaTranscodingOptions") clashes with them.
            jsonBuilder = MediaNegotiationForwarderOptionsRest.toJson(config, objects).newBuilder();
        }

        {
            CsObjectRecordName value = source.getName();

            jsonBuilder.putString(Values.NAME.toString(), value.toString());
        }
        {
            String value = source.getComment();

            // The comment is a plain String and is always written.
            jsonBuilder.putString(Values.COMMENT.toString(), value);
        }

        return jsonBuilder.build();
    }

    public static MediaNegotiationForwarderDomain fromJson(JsonObject object) {
        // The starting domain gets a freshly generated UUID name; an "id" key in the JSON replaces
        // it, and without one the generated name is kept.
        return copyWithJson(MediaNegotiationForwarderDomain.newInstance(CsObjectRecordName.newUuidInstance()), object);
    }

    public static MediaNegotiationForwarderDomain copyWithJson(MediaNegotiationForwarderDomain source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        MediaNegotiationForwarderDomain.Builder builder = source.newBuilder();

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
            // The config is taken from the builder, so the source's options are the base and only
            // the options keys present in the object change them.
            MediaNegotiationForwarderOptions value = MediaNegotiationForwarderOptionsRest.copyWithJson(builder.getConfig(), object);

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

    private MediaNegotiationForwarderDomainRest() {
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static MediaNegotiationForwarderDomain fromIpcxStruct(PbStore store) {
        // As with fromJson, an "id" in the stored JSON decides the name, and otherwise a new UUID
        // name is used.
        return fromJson(RestIpcxStoreUtils.toJsonObject(store));
    }
}
