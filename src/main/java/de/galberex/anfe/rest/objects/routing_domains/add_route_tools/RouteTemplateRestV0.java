/*
 * Converts route templates between the in-memory RouteTemplateV0 object and two external shapes: a
 * JSON object for the REST layer and a PbStore structure. toJson writes each field under a fixed
 * key and leaves out optional fields that are absent. fromIpcx builds a new template from a store,
 * while copyWithJson lays JSON keys over the builder of an existing template, so any key that is
 * missing keeps the source's value. The two private enums hold the key names used in every
 * direction, so changing one changes the wire format of all four methods at once. Filters,
 * establishment options and path-replacement options are handed to their own Rest converters.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteFilterListRest;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

/**
 * Holder of static converters only; the private constructor at the end prevents instances.
 */
public final class RouteTemplateRestV0
{
    /* ************************** ENUMERATIONS ***************************** */

    private static enum Stores
    {
        /**
         * Keys for nested parts: filters travel as an array in JSON, and the other two as nested
         * objects or stores.
         */
        FILTERS           ("filters"),
        ESTABLISH_OPTIONS ("establishment"),
        REPLACE_OPTIONS   ("pathReplacement");

        /* Variablen */

        private final String name;

        /* Komponenten */

        private Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            // The wire key, not the constant name, is returned here, and every put and get in this
            // class calls toString to get its lookup name.
            return name;
        }
    }

    private static enum Values
    {
        /**
         * Keys for scalar fields, read and written with the bool or string accessors of JSON and
         * PbStore.
         */
        UNCONDITIONAL_ROUTING ("useUnconditionalRouting"),
        USE_ROUTE_SUPERVISION ("useRouteSupervision"),
        SUPERVISION_NAME      ("supervisionId"),
        /**
         * The comment field travels under the key displayName, so clients must send and expect
         * that name rather than comment.
         */
        COMMENT               ("displayName"),
        TR_MARK               ("trMark");

        /* Variablen */

        private final String name;

        /* Komponenten */

        private Values(final String name)
        {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /* ************************* PUBLIC METHODS **************************** */

    public static JsonElement toJson(final RouteTemplateV0 source, final boolean includeDefaults)
    {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        /* filters */
        {
            final RoutingDomainRouteFilterList filters = source.getFilters();

            // Filters are written whatever their content, unlike the optional fields below, so the
            // key is present in every output.
            builder.putArray(Stores.FILTERS.toString() , RoutingDomainRouteFilterListRest.toJsonList(filters));
        }

        /* unconditional routing */
        {
            final boolean unconditionalRouting = source.isUnconditionalRouting();

            // Boolean flags are always written, so a reader sees false explicitly rather than a
            // missing key.
            builder.putBool(Values.UNCONDITIONAL_ROUTING.toString() , unconditionalRouting);
        }

        /* use route supervision */
        {
            final boolean useRouteSupervision = source.isUseRouteSupervision();

            builder.putBool(Values.USE_ROUTE_SUPERVISION.toString() , useRouteSupervision);
        }

        /* supervision name */
        {
            final PbOptional<CsObjectRecordName> supervisionName = source.getSupervisionName();

            // When no supervision name is set, the key is omitted entirely; otherwise its toString
            // form is written, which fromString parses on the way back in.
            if (supervisionName.isPresent())
                builder.putString(Values.SUPERVISION_NAME.toString() , supervisionName.get().toString());
        }

        /* establish options */
        {
            final PbOptional<RouteEstablishTemplateV0> establishOptions = source.getEstablishOptions();

            // includeDefaults is only passed on to the nested converters; none of the top-level
            // fields in this method depend on it.
            if (establishOptions.isPresent())
                builder.put(Stores.ESTABLISH_OPTIONS.toString(), RouteEstablishTemplateRestV0.toJson(establishOptions.get(), includeDefaults));
        }

        /* replace options */
        {
            final PbOptional<RouteReplaceTemplate> replaceOptions = source.getReplaceOptions();

            if (replaceOptions.isPresent())
                builder.put(Stores.REPLACE_OPTIONS.toString(), RouteReplaceTemplateRest.toJson(replaceOptions.get(), includeDefaults));
        }

        /* comment */
        {
            final PbOptional<String> comment = source.getComment();

            if (comment.isPresent())
                builder.putString(Values.COMMENT.toString() , comment.get());
        }

        /* tr mark */
        {
            final boolean trMark = source.isTrMark();

            builder.putBool(Values.TR_MARK.toString() , trMark);
        }

        return builder.build();
    }

    public static RouteTemplateV0 fromIpcx(final PbStore object) throws PbRestorationException
    {
        PbArguments.checkNotNull(object, "object");

        // A fresh builder is used, so any key missing from the store leaves whatever value
        // newInstance starts with.
        final RouteTemplateV0.Builder builder = RouteTemplateV0.Builder.newInstance();

        /* filters */
        {
            final PbOptional<PbStore> filters = object.getStore(Stores.FILTERS.toString());

            if (filters.isPresent())
                builder.setFilters(RoutingDomainRouteFilterListRest.fromIpcxStruct(filters.get()));
        }

        /* unconditional routing */
        {
            final PbOptional<Boolean> uncoditionalRouting = object.getValueBool(Values.UNCONDITIONAL_ROUTING.toString());

            if (uncoditionalRouting.isPresent())
                builder.setUnconditionalRouting(uncoditionalRouting.get());
        }

        /* use route supervision */
        {
            final PbOptional<Boolean> useRouteSupervision = object.getValueBool(Values.USE_ROUTE_SUPERVISION.toString());

            if (useRouteSupervision.isPresent())
                builder.setUseRouteSupervision(useRouteSupervision.get());
        }

        /* supervision name */
        {
            // The optional string from the store is passed straight to fromString, and the name is
            // set only when that yields a value.
            final PbOptional<CsObjectRecordName> supervisionName = CsObjectRecordName.fromString(object.getValue(Values.SUPERVISION_NAME.toString()));

            if (supervisionName.isPresent())
                builder.setSupervisionName(supervisionName.get());
        }

        /* establish options */
        {
            final PbOptional<PbStore> establishOptions = object.getStore(Stores.ESTABLISH_OPTIONS.toString());

            // The nested store is converted as a whole by the establishment converter, and its
            // result replaces the builder's establish options.
            if (establishOptions.isPresent())
                builder.setEstablishOptions(RouteEstablishTemplateRestV0.fromIpcxStruct(establishOptions.get()));
        }

        /* replace options */
        {
            final PbOptional<PbStore> replaceOptions = object.getStore(Stores.REPLACE_OPTIONS.toString());

            if (replaceOptions.isPresent())
                builder.setReplaceOptions(RouteReplaceTemplateRest.fromIpcxStruct(replaceOptions.get()));
        }

        /* comment */
        {
            final PbOptional<String> comment = object.getValue(Values.COMMENT.toString());

            if (comment.isPresent())
                builder.setComment(comment.get());
        }

        /* tr mark */
        {
            final PbOptional<Boolean> trMark = object.getValueBool(Values.TR_MARK.toString());

            // The mark is only set when the key exists; otherwise the builder's starting value
            // stays.
            if (trMark.isPresent())
                builder.setTrMark(trMark.get());
        }

        return builder.build();
    }

    /* fromJson */
    public static RouteTemplateV0 fromJson(final JsonObject object) throws PbRestorationException
    {
        // Worked example: the input {"trMark": true} gives the default template with only trMark
        // changed to true.
        return copyWithJson(RouteTemplateV0.getDefaultInstance(), object);
    }

    public static RouteTemplateV0 copyWithJson(final RouteTemplateV0 source, final JsonObject object) throws PbRestorationException
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from the source's builder makes this a partial update: with a source comment of
        // "a" and JSON {"displayName":"b"}, the result has comment "b" and every other field from
        // the source. Omitting a key never clears an optional field.
        final RouteTemplateV0.Builder builder = source.newBuilder();

        /* filters */
        {
            // A present array replaces the whole filter list; it is not merged with the source's
            // filters.
            final PbOptional<JsonArray> filters = object.tryGetArray(Stores.FILTERS.toString());

            if (filters.isPresent())
                builder.setFilters(RoutingDomainRouteFilterListRest.fromJson(filters.get()));
        }

        /* unconditional routing */
        {
            final PbOptional<Boolean> unconditionalRouting = object.getBool(Values.UNCONDITIONAL_ROUTING.toString());

            if (unconditionalRouting.isPresent())
                builder.setUnconditionalRouting(unconditionalRouting.get());
        }

        /* use route supervision */
        {
            final PbOptional<Boolean> useRouteSupervision = object.getBool(Values.USE_ROUTE_SUPERVISION.toString());

            if (useRouteSupervision.isPresent())
                builder.setUseRouteSupervision(useRouteSupervision.get());
        }

        /* supervision name */
        {
            // Same parsing path as in fromIpcx, but the string comes from the JSON object's
            // getString.
            final PbOptional<CsObjectRecordName> supervisionName = CsObjectRecordName.fromString(object.getString(Values.SUPERVISION_NAME.toString()));

            if (supervisionName.isPresent())
                builder.setSupervisionName(supervisionName.get());
        }

        /* establish options */
        {
            final PbOptional<JsonObject> establishOptions = object.getObject(Stores.ESTABLISH_OPTIONS.toString());

            // The nested object is parsed by fromJson from scratch and not overlaid onto the
            // source's existing establish options, so any sub-field missing from the JSON is lost.
            if (establishOptions.isPresent())
                builder.setEstablishOptions(RouteEstablishTemplateRestV0.fromJson(establishOptions.get()));
        }

        /* replace options */
        {
            final PbOptional<JsonObject> replaceOptions = object.getObject(Stores.REPLACE_OPTIONS.toString());

            // Replacement options are likewise rebuilt from the JSON alone, replacing whatever the
            // source held.
            if (replaceOptions.isPresent())
                builder.setReplaceOptions(RouteReplaceTemplateRest.fromJson(replaceOptions.get()));
        }

        /* comment */
        {
            final PbOptional<String> comment = object.getString(Values.COMMENT.toString());

            if (comment.isPresent())
                builder.setComment(comment.get());
        }

        /* tr mark */
        {
            final PbOptional<Boolean> trMark = object.getBool(Values.TR_MARK.toString());

            if (trMark.isPresent())
                builder.setTrMark(trMark.get());
        }

        // The result holds the source's values for every key the JSON did not name, plus the ones
        // it did.
        return builder.build();
    }

    /* ************************* PRIVATE METHODS *************************** */

    private RouteTemplateRestV0()
    {
        // hide constructor
    }
}
