/*
 * The version-0 route conversion: JSON output and restoration match RoutingDomainRouteRest field
 * for field, with the same keys and restore rules. The IPCX form is a generic PbStore keyed by the
 * same names as the JSON, and establishment is always converted through
 * RoutingDomainRouteEstablishRestV0. Both output methods declare RestVersionIncompatibleException
 * and stop on it without a partial result. RoutingDomainRouteListRestV0 calls these methods once
 * per route and skips any route whose restoration throws PbRestorationException.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * This *REST-Data-Store* class converts a {@link de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute} to a {@link PbStore} or {@link PbJsonObject} and restores it from a {@link PbJsonObject}.
 *
 */
public final class RoutingDomainRouteRestV0
{
    public static PbStore toIpcxStruct(final TelephonyRouterRoute source) throws RestVersionIncompatibleException
    {
        checkNotNull(source, "source");

        // A keyed store, unlike the array store that RoutingDomainRouteListRestV0 builds from
        // these results.
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        final PbOptional<PbIdentifier> identifier = source.getIdentifier();
        if(identifier.isPresent())
        {
            // Identifier and supervision name are stored in their string form, and a missing
            // optional simply leaves its key out of the store.
            builder.setValue(Values.IDENTIFIER.toString(), identifier.get().toString());
        }

        final PbOptional<String> comment = source.getComment();
        if(comment.isPresent())
        {
            builder.setValue(Values.COMMENT.toString(), comment.get());
        }

        // enabled is always stored, so a reader finds it even on a default route.
        builder.setValueBool(Values.ENABLED.toString(), source.isEnabled());

        final RoutingDomainRouteFilterList filters = source.getFilters();
        // Filters go through the typed IPCX struct and are then flattened into a store with the
        // serialization options. Path replacement below takes the same route but calls store()
        // with no options.
        builder.setStore(Stores.FILTERS.toString(), RoutingDomainRouteFilterListRest.toIpcxStruct(filters).store(PbStoreOptions.SERIALIZATION_INSTANCE));

        final PbOptional<TelephonyRouterRouteEstablish> establish = source.getEstablish();
        if(establish.isPresent())
        {
            // The establishment converter already returns a store, so no flattening step is
            // needed.
            builder.setStore(Stores.ESTABLISHMENT.toString(), RoutingDomainRouteEstablishRestV0.toIpcxStruct(establish.get()));
        }

        final PbOptional<TelrtRouteReplace> replace = source.getReplace();
        if(replace.isPresent())
        {
            builder.setStore(Stores.PATH_REPLACEMENT.toString(), RoutingDomainRoutePathReplacementRest.toIpcxStruct(replace.get()).store());
        }

        final PbOptional<CsObjectRecordName> supervisionName = source.getSupervisionName();
        if(supervisionName.isPresent())
        {
            // Both supervision keys are written together; useRouteSupervision is never stored as
            // false, only left out.
            builder.setValue(Values.SUPERVISION_ID.toString(), supervisionName.get().toString());
            builder.setValueBool(Values.USE_ROUTE_SUPERVISION.toString(), true);
        }

        return builder.build();
    }

    /**
     * Produces the same keys as RoutingDomainRouteRest.toJson; only the establishment object is
     * built by RoutingDomainRouteEstablishRestV0.
     */
    public static JsonObject toJson(final TelephonyRouterRoute source) throws RestVersionIncompatibleException
    {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final PbOptional<PbIdentifier> identifier = source.getIdentifier();
        if(identifier.isPresent())
        {
            builder.putString(Values.IDENTIFIER.toString(), identifier.get().toString());
        }

        final PbOptional<String> comment = source.getComment();
        if(comment.isPresent())
        {
            builder.putString(Values.COMMENT.toString(), comment.get());
        }

        // Always written, like filters below, so every JSON route from this method carries enabled
        // and filters.
        builder.putBool(Values.ENABLED.toString(), source.isEnabled());

        final RoutingDomainRouteFilterList filters = source.getFilters();
        builder.putArray(Stores.FILTERS.toString(), RoutingDomainRouteFilterListRest.toJsonList(filters));

        final PbOptional<TelephonyRouterRouteEstablish> establish = source.getEstablish();
        if(establish.isPresent())
        {
            builder.putObject(Stores.ESTABLISHMENT.toString(), RoutingDomainRouteEstablishRestV0.toJson(establish.get()));
        }

        final PbOptional<TelrtRouteReplace> replace = source.getReplace();
        if(replace.isPresent())
        {
            builder.putObject(Stores.PATH_REPLACEMENT.toString(), RoutingDomainRoutePathReplacementRest.toJson(replace.get()));
        }

        final PbOptional<CsObjectRecordName> supervisionName = source.getSupervisionName();
        if(supervisionName.isPresent())
        {
            builder.putString(Values.SUPERVISION_ID.toString(), supervisionName.get().toString());
            builder.putBool(Values.USE_ROUTE_SUPERVISION.toString(), true);
        }

        return builder.build();
    }

    public static TelephonyRouterRoute fromJson(final JsonObject object) throws PbRestorationException
    {
        // Missing keys keep the default instance's values.
        return copyWithJson(TelephonyRouterRoute.getDefaultInstance(), object);
    }

    /**
     * Fields are applied in order onto a builder of source, and a missing key leaves the source
     * value. Supervision keys are not read at all, so the supervision name always comes from
     * source.
     */
    public static TelephonyRouterRoute copyWithJson(final TelephonyRouterRoute source, final JsonObject object) throws PbRestorationException
    {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        final TelephonyRouterRoute.Builder builder = source.newBuilder();

        // An identifier is set only when fromString, given the optional lookup result, yields a
        // value.
        final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(object.getString(Values.IDENTIFIER.toString()));
        if(identifier.isPresent())
        {
            builder.setIdentifier(identifier.get());
        }

        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if(comment.isPresent())
        {
            builder.setComment(comment.get());
        }

        // enabled changes only when getBool yields a value; otherwise source's setting stays.
        final PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
        if(enabled.isPresent())
        {
            builder.setEnabled(enabled.get());
        }

        final PbOptional<JsonArray> jsonFilters = object.tryGetArray(Stores.FILTERS.toString());
        if(jsonFilters.isPresent())
        {
            final RoutingDomainRouteFilterList filters = RoutingDomainRouteFilterListRest.fromJson(jsonFilters.get());
            builder.setFilters(filters);
        }

        final PbOptional<JsonObject> jsonEstablish = object.getObject(Stores.ESTABLISHMENT.toString());
        if(jsonEstablish.isPresent())
        {
            final TelephonyRouterRouteEstablish establish = RoutingDomainRouteEstablishRestV0.fromJson(jsonEstablish.get());
            builder.setEstablish(establish);
        }

        // A path replacement with an unknown type throws PbRestorationException out of this
        // method. For example, {"pathReplacement":{"type":"ACCEPT"}} restores no route at all, and
        // the list class drops it.
        final PbOptional<JsonObject> jsonPathReplacement = object.getObject(Stores.PATH_REPLACEMENT.toString());
        if(jsonPathReplacement.isPresent())
        {
            builder.setReplace(RoutingDomainRoutePathReplacementRest.fromJson(jsonPathReplacement.get()));
        }

        return builder.build();
    }

    private RoutingDomainRouteRestV0()
    {
    }


    /**
     * Keys for plain values, shared by the PbStore and the JSON form; toString returns the key
     * text.
     */
    private static enum Values
    {
        IDENTIFIER("id"),
        COMMENT("displayName"),
        ENABLED("enabled"),

        USE_ROUTE_SUPERVISION("useRouteSupervision"),
        SUPERVISION_ID("supervisionId");

        private final String name;

        private Values(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Keys for the nested filters, establishment and pathReplacement entries, used alike in store
     * and JSON.
     */
    private static enum Stores
    {
        FILTERS("filters"),

        ESTABLISHMENT("establishment"),
        PATH_REPLACEMENT("pathReplacement");

        private final String name;

        private Stores(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
