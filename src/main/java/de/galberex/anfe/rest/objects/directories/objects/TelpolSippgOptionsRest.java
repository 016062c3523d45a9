/*
 * Maps sippg options to and from a JSON object whose four optional members (permit, enforce,
 * passthrough and include) each hold a privacy flag set written as a string array by
 * TelpolSippgSipbnPrivacySet. On output an empty set is omitted, so restoring that object leaves
 * the matching builder field untouched. On input, missing keys are likewise skipped. Unlike
 * TelpolPolicyRest, no checked exception can be raised in either direction.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telpol.sippg.TelpolSippgOptions;

public class TelpolSippgOptionsRest {
    /**
     * Wire keys for the four flag sets; toString gives "passthrough" for PASSTHROUGH, for example.
     */
    private enum Stores {
        PERMIT("permit"),
        ENFORCE("enforce"),
        PASSTHROUGH("passthrough"),
        INCLUDE("include"),

        ;

        private final String name;

        private Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final TelpolSippgOptions source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The emptiness check means an empty set produces no key at all rather than an empty
        // array.
        if (!source.getPermit().isEmpty()) {
            builder.putArray(Stores.PERMIT.toString(), TelpolSippgSipbnPrivacySet.toJson(source.getPermit()));
        }

        if (!source.getEnforce().isEmpty()) {
            builder.putArray(Stores.ENFORCE.toString(), TelpolSippgSipbnPrivacySet.toJson(source.getEnforce()));
        }

        if (!source.getPassthrough().isEmpty()) {
            builder.putArray(Stores.PASSTHROUGH.toString(), TelpolSippgSipbnPrivacySet.toJson(source.getPassthrough()));
        }

        if (!source.getInclude().isEmpty()) {
            builder.putArray(Stores.INCLUDE.toString(), TelpolSippgSipbnPrivacySet.toJson(source.getInclude()));
        }

        return builder.build();
    }

    public static TelpolSippgOptions fromJson(final JsonObject object) {
        PbArguments.checkNotNull(object, "object");

        final TelpolSippgOptions.Builder builder = TelpolSippgOptions.Builder.newInstance();

        final PbOptional<JsonArray> permitJson = object.getArray(Stores.PERMIT.toString());

        // A present but empty array still calls setPermit, passing an empty flag set, because
        // TelpolSippgSipbnPrivacySet.fromJson starts from the empty instance.
        if (permitJson.isPresent()) {
            builder.setPermit(TelpolSippgSipbnPrivacySet.fromJson(permitJson.get()));
        }

        final PbOptional<JsonArray> enforceJson = object.getArray(Stores.ENFORCE.toString());

        if (enforceJson.isPresent()) {
            builder.setEnforce(TelpolSippgSipbnPrivacySet.fromJson(enforceJson.get()));
        }

        final PbOptional<JsonArray> passthroughJson = object.getArray(Stores.PASSTHROUGH.toString());

        if (passthroughJson.isPresent()) {
            builder.setPassthrough(TelpolSippgSipbnPrivacySet.fromJson(passthroughJson.get()));
        }

        final PbOptional<JsonArray> includeJson = object.getArray(Stores.INCLUDE.toString());

        if (includeJson.isPresent()) {
            builder.setInclude(TelpolSippgSipbnPrivacySet.fromJson(includeJson.get()));
        }

        return builder.build();
    }
}
