/*
 * The version-0 counterpart of the route list conversion: routes go through
 * RoutingDomainRouteRestV0, and the IPCX form is a generic PbStore array rather than a typed list
 * struct. Both output methods declare RestVersionIncompatibleException and abort on the first
 * route that raises it, returning no partial result. Restoration follows the same rule as the
 * current version: entries that yield no JSON object or fail to restore are skipped silently.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * This *REST-Data-Store* class converts a list {@link de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList} to a {@link PbStore} or {@link PbJsonArray} and restores it from a {@link PbJsonArray}.
 *
 */
public final class RoutingDomainRouteListRestV0
{
    public static PbStore toIpcxStruct(final RoutingDomainRouteList routes) throws RestVersionIncompatibleException
    {
        checkNotNull(routes, "routes");

        // An array-form store, so each appended route store becomes the next element and list
        // order is kept.
        final PbStore.Builder builder = PbStore.Builder.newArrayInstance();

        for(final TelephonyRouterRoute route : routes)
        {
            builder.appendStore(RoutingDomainRouteRestV0.toIpcxStruct(route));
        }

        return builder.build();
    }

    public static JsonArray toJsonList(final RoutingDomainRouteList source) throws RestVersionIncompatibleException
    {
        checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for(final TelephonyRouterRoute item : source)
        {
            builder.add(RoutingDomainRouteRestV0.toJson(item));
        }

        return builder.build();
    }

    public static RoutingDomainRouteList fromJson(final JsonArray objectList)
    {
        // Begins from the empty list, so only restored array entries end up in the result.
        return copyWithJson(RoutingDomainRouteList.getEmptyInstance(), objectList);
    }

    public static RoutingDomainRouteList copyWithJson(final RoutingDomainRouteList source, final JsonArray objectList)
    {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        final RoutingDomainRouteList.Builder builder = source.newBuilder();

        for(int index = 0; index < objectList.size(); ++index)
        {
            final PbOptional<JsonObject> object = objectList.getObject(index);

            if(object.isPresent())
            {
                final TelephonyRouterRoute item;

                // Invalid routes are dropped without stopping the loop; the caller can only tell
                // how many entries were discarded by comparing sizes.
                try
                {
                    // check if element is a valid routing route
                    item = RoutingDomainRouteRestV0.fromJson(object.get());
                }
                catch(final PbRestorationException ignored)
                {
                    // invalid element - ignore it
                    continue;
                }

                // add valid element
                builder.add(item);
            }
        }

        return builder.build();
    }

    private RoutingDomainRouteListRestV0()
    {
    }
}
