/*
 * Converts a route establish fork between its domain form, a JSON object and an IPC struct,
 * handing each nested rewrite to TelrtRewriteRest. Every direction copies only the rewrites that
 * are present, so a missing rewrite is left unset on the output side. The JSON keys come from the
 * Stores enum, and both the JSON and the IPC struct name the source rewrite "source route".
 * fromJson is copyWithJson applied to the default instance.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishFork;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteParrallelCall;

/**
 * Converts a route establish fork to and from JSON. Each rewrite is optional and is nested as its
 * own object.
 */
public final class TelrtRouteEstablishForkRest {
    /**
     * The result has zero, one or two keys; a fork with neither rewrite present becomes an empty
     * JSON object.
     */
    public static JsonObject toJson(TelrtRouteEstablishFork source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbOptional<TelrtRewrite> destinationRewrite = source.getDestinationRewrite();
        if (destinationRewrite.isPresent()) {
            builder.putObject(Stores.DESTINATION_REWRITE.toString(),
                              TelrtRewriteRest.toJson(destinationRewrite.get()));
        }
        PbOptional<TelrtRewrite> sourceRewrite = source.getSourceRewrite();
        if (sourceRewrite.isPresent()) {
            builder.putObject(Stores.SOURCE_REWRITE.toString(),
                              TelrtRewriteRest.toJson(sourceRewrite.get()));
        }

        return builder.build();
    }

    public static TelrtRouteEstablishFork fromJson(JsonObject object) {
        // Starting from the default instance means a rewrite missing from the JSON keeps whatever
        // the default instance holds.
        return TelrtRouteEstablishForkRest.copyWithJson(TelrtRouteEstablishFork.getDefaultInstance(), object);
    }

    /**
     * Only rewrites present in the JSON replace those in source. A present rewrite is built from
     * defaults, not merged with the existing one.
     */
    public static TelrtRouteEstablishFork copyWithJson(TelrtRouteEstablishFork source,
                                                       JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The builder is seeded from source, so with JSON {"destinationRewrite": {...}} only the
        // destination rewrite changes and the source rewrite carries over unchanged.
        TelrtRouteEstablishFork.Builder builder = source.newBuilder();

        PbOptional<JsonObject> jsonDestinationRewrite = object.getObject(Stores.DESTINATION_REWRITE.toString());
        if (jsonDestinationRewrite.isPresent()) {
            TelrtRewrite destinationRewrite = TelrtRewriteRest.fromJson(jsonDestinationRewrite.get());
            builder.setDestinationRewrite(destinationRewrite);
        }
        PbOptional<JsonObject> jsonSourceRewrite = object.getObject(Stores.SOURCE_REWRITE.toString());
        if (jsonSourceRewrite.isPresent()) {
            TelrtRewrite sourceRewrite = TelrtRewriteRest.fromJson(jsonSourceRewrite.get());
            builder.setSourceRewrite(sourceRewrite);
        }

        return builder.build();
    }

    private TelrtRouteEstablishForkRest() {
    }

    /**
     * Holds the JSON key strings; toString returns the key, which is what toJson and copyWithJson
     * pass to the JSON builder and getter.
     */
    private enum Stores {
        DESTINATION_REWRITE("destinationRewrite"),
        /**
         * The key for the source rewrite is "sourceRoute", not "sourceRewrite". Clients depend on
         * this exact string.
         */
        SOURCE_REWRITE("sourceRoute");

        private final String name;

        private Stores(String name) {
            // Runs once for each constant when the enum is initialized, so a null key would fail
            // class loading.
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The struct's field for the source rewrite is set through setSourceRoute, matching the
     * "sourceRoute" JSON key.
     */
    public static AnfeIpcxRouteParrallelCall toIpcxStruct(TelrtRouteEstablishFork source) {
        PbArguments.checkNotNull(source, "source");

        AnfeIpcxRouteParrallelCall.Builder builder = AnfeIpcxRouteParrallelCall.Builder.newInstance();
        if (source.getDestinationRewrite().isPresent()) {
            builder.setDestinationRewrite(TelrtRewriteRest.toIpcxStruct(source.getDestinationRewrite().get()));
        }
        if (source.getSourceRewrite().isPresent()) {
            builder.setSourceRoute(TelrtRewriteRest.toIpcxStruct(source.getSourceRewrite().get()));
        }
        return builder.build();
    }

    public static TelrtRouteEstablishFork fromIpcxStruct(AnfeIpcxRouteParrallelCall source) {
        PbArguments.checkNotNull(source, "source");

        // Unlike copyWithJson there is no existing fork to merge into; struct fields that are
        // absent leave the default instance's values in place.
        TelrtRouteEstablishFork.Builder builder = TelrtRouteEstablishFork.getDefaultInstance().newBuilder();
        if (source.getDestinationRewrite().isPresent()) {
            builder.setDestinationRewrite(TelrtRewriteRest.fromIpcxStruct(source.getDestinationRewrite().get()));
        }
        if (source.getSourceRoute().isPresent()) {
            builder.setSourceRewrite(TelrtRewriteRest.fromIpcxStruct(source.getSourceRoute().get()));
        }
        return builder.build();
    }
}
