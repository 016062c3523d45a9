/*
 * Converts a telephony router route to an IPCX route struct or a JSON object and restores one from
 * JSON, handing filters, establishment and path replacement to the matching sibling Rest classes.
 * Both output methods write identifier, display name, enabled state and filters, plus
 * establishment, path replacement and supervision name when present. Restoration starts from a
 * source route's builder and overwrites only the fields whose keys are found: identifier,
 * displayName, enabled, filters, establishment and pathReplacement. Supervision keys are not read,
 * so the supervision name stays as in source, and a PbRestorationException from a nested
 * restoration aborts the whole route.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * This *REST-Data-Store* class converts a {@link de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute} to a {@link AnfeIpcxRoutingDomainRoute} or {@link PbJsonObject} and restores it from a {@link PbJsonObject}.
 *
 */
public final class RoutingDomainRouteRest
{
    public static AnfeIpcxRoutingDomainRoute toIpcxStruct(final TelephonyRouterRoute source)
    {
        checkNotNull(source, "source");

        final AnfeIpcxRoutingDomainRoute.Builder builder = AnfeIpcxRoutingDomainRoute.Builder.newInstance();

        // Identifier, display name and, further down, supervision name are passed as optionals
        // without a presence check, unlike establishment and path replacement.
        builder.setId(source.getIdentifier());
        builder.setDisplayName(source.getComment());
        builder.setEnabled(source.isEnabled());
        // Filters are always set, an empty filter list included.
        builder.setFilters(RoutingDomainRouteFilterListRest.toIpcxStruct(source.getFilters()));

        if(source.getEstablish().isPresent())
        {
            builder.setEstablishment(RoutingDomainRouteEstablishRest.toIpcxStruct(source.getEstablish().get()));
        }

        if(source.getReplace().isPresent())
        {
            builder.setPathReplacement(RoutingDomainRoutePathReplacementRest.toIpcxStruct(source.getReplace().get()));
        }

        builder.setSupervisionId(source.getSupervisionName());

        return builder.build();
    }

    /**
     * Optional fields are written only when present, so absent values show up as missing keys, not
     * nulls.
     */
    public static JsonObject toJson(final TelephonyRouterRoute source)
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

        // enabled and filters are written unconditionally, so every JSON route carries these two
        // keys even when the filter list is empty.
        builder.putBool(Values.ENABLED.toString(), source.isEnabled());

        final RoutingDomainRouteFilterList filters = source.getFilters();
        builder.putArray(Stores.FILTERS.toString(), RoutingDomainRouteFilterListRest.toJsonList(filters));

        final PbOptional<TelephonyRouterRouteEstablish> establish = source.getEstablish();
        if(establish.isPresent())
        {
            builder.putObject(Stores.ESTABLISHMENT.toString(), RoutingDomainRouteEstablishRest.toJson(establish.get()));
        }

        final PbOptional<TelrtRouteReplace> replace = source.getReplace();
        if(replace.isPresent())
        {
            builder.putObject(Stores.PATH_REPLACEMENT.toString(), RoutingDomainRoutePathReplacementRest.toJson(replace.get()));
        }

        final PbOptional<CsObjectRecordName> supervisionName = source.getSupervisionName();
        // A present supervision name writes both supervisionId and useRouteSupervision true.
        // Without one neither key appears, and useRouteSupervision is never written as false.
        if(supervisionName.isPresent())
        {
            builder.putString(Values.SUPERVISION_ID.toString(), supervisionName.get().toString());
            builder.putBool(Values.USE_ROUTE_SUPERVISION.toString(), true);
        }

        return builder.build();
    }

    public static TelephonyRouterRoute fromJson(final JsonObject object) throws PbRestorationException
    {
        // Restoring onto the default instance means every key missing from the JSON leaves that
        // default in place.
        return copyWithJson(TelephonyRouterRoute.getDefaultInstance(), object);
    }

    public static TelephonyRouterRoute copyWithJson(final TelephonyRouterRoute source, final JsonObject object) throws PbRestorationException
    {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        final TelephonyRouterRoute.Builder builder = source.newBuilder();

        // The optional string goes straight into fromString, and the identifier changes only when
        // that yields a value.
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

        // An invalid type here, say {"type":"ACCEPT"}, throws from
        // RoutingDomainRoutePathReplacementRest and makes the whole route fail. The fields already
        // read into the builder are discarded with it.
        final PbOptional<JsonObject> jsonPathReplacement = object.getObject(Stores.PATH_REPLACEMENT.toString());
        if(jsonPathReplacement.isPresent())
        {
            builder.setReplace(RoutingDomainRoutePathReplacementRest.fromJson(jsonPathReplacement.get()));
        }

        return builder.build();
    }

    /**
     * Not instantiable; every member is static.
     */
    private RoutingDomainRouteRest()
    {
    }


    /**
     * JSON keys for the route's plain values; toString yields the key, so callers use
     * Values.X.toString() as the field name.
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
     * JSON keys for nested arrays and objects, kept apart from the plain value keys but built the
     * same way.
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
