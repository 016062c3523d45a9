/*
 * Converts a route list to a JSON array of route objects and back, handing each element to
 * TelephonyRouterRouteRest. fromJson parses onto an empty list, so its result holds only the
 * routes read from the array. Elements that are not objects, or that fail to parse, are left out.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Converts a route list to and from a JSON array.
 */
public final class TelephonyRouterRouteListRest {

    public static JsonArray toJsonList(
            final RoutingDomainRouteList source) {
        PbArguments.checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Routes are written in the list's iteration order, one JSON object each.
        for (TelephonyRouterRoute item : source) {
            builder.add(TelephonyRouterRouteRest.toJson(item));
        }

        return builder.build();
    }

    public static RoutingDomainRouteList fromJson(
            final JsonArray objectList) {
        return copyWithJson(RoutingDomainRouteList.getEmptyInstance(),
                objectList);
    }

    /**
     * Appends the parsed routes to source's existing routes.
     */
    public static RoutingDomainRouteList copyWithJson(
            final RoutingDomainRouteList source,
            final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        RoutingDomainRouteList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            // Elements that are not objects are skipped.
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                final TelephonyRouterRoute item;
                // A route whose parsing throws PbRestorationException is dropped and the loop
                // moves on to the next element. One bad route therefore does not fail the whole
                // list, and the result can be shorter than the array. Other exception types are
                // not caught here and still propagate.
                try {
                    item = TelephonyRouterRouteRest
                            .fromJson(object.get());
                } catch (PbRestorationException e) {
                    continue;
                }
                // Routes are appended in array order, after any routes already in source.
                builder.add(item);
            }
        }

        return builder.build();
    }

    private TelephonyRouterRouteListRest() {
    }
}
