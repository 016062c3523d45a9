/*
 * Converts a route list into an IPCX list struct or a JSON array by passing each route, in
 * iteration order, through RoutingDomainRouteRest, and rebuilds a list from a JSON array.
 * Restoration starts from a builder of a given list, or of the empty list. It adds each array
 * entry that yields a JSON object and restores without PbRestorationException. Other entries are
 * dropped without notice, so the result may hold fewer routes than the array has entries.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * This *REST-Data-Store* class converts a list {@link de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList} to a {@link AnfeIpcxRoutingDomainRouteList} or {@link PbJsonArray} and restores it from a {@link PbJsonArray}.
 *
 */
public final class RoutingDomainRouteListRest
{
    public static AnfeIpcxRoutingDomainRouteList toIpcxStruct(final RoutingDomainRouteList source)
    {
        checkNotNull(source, "source");

        final AnfeIpcxRoutingDomainRouteList.Builder builder = AnfeIpcxRoutingDomainRouteList.Builder.newInstance();

        for(final TelephonyRouterRoute element : source)
        {
            // Order is kept: the n-th route becomes the n-th struct element, and an empty list
            // gives an empty struct.
            builder.add(RoutingDomainRouteRest.toIpcxStruct(element));
        }

        return builder.build();
    }

    public static JsonArray toJsonList(final RoutingDomainRouteList source)
    {
        checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for(final TelephonyRouterRoute item : source)
        {
            builder.add(RoutingDomainRouteRest.toJson(item));
        }

        return builder.build();
    }

    public static RoutingDomainRouteList fromJson(final JsonArray objectList)
    {
        // Starting from the empty list means the result holds only the routes restored from the
        // array.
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

                // A route whose JSON fails to restore is skipped, for example one whose
                // pathReplacement type is neither REPLACE nor REJECT. For three entries with the
                // second invalid, the builder gains the first and third, in that order.
                try
                {
                    // check if element is a valid routing route
                    item = RoutingDomainRouteRest.fromJson(object.get());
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

    /**
     * Not instantiable; every member is static.
     */
    private RoutingDomainRouteListRest()
    {
    }
}
