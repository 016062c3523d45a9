/*
 * Converts a RoutingDomainRouteFilterList to a JSON array and back, one array element per filter,
 * and passes each element to TelephonyRouterRouteFilterRest. Reading adds the parsed filters after
 * those of a given list.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class TelephonyRouterRouteFilterListRest {

    /**
     * Keeps the list order; an empty list gives an empty array.
     */
    public static JsonArray toJsonList(
            final RoutingDomainRouteFilterList source) {
        PbArguments.checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final TelephonyRouterRouteFilter item : source) {
            builder.add(TelephonyRouterRouteFilterRest.toJson(item));
        }

        return builder.build();
    }

    /**
     * Starting from the empty instance means the result holds only filters parsed from the array.
     */
    public static RoutingDomainRouteFilterList fromJson(
            final JsonArray objectList) {
        return copyWithJson(
                RoutingDomainRouteFilterList.getEmptyInstance(),
                objectList);
    }

    /**
     * The builder starts from source, so its existing filters stay in front and the parsed ones
     * are appended after them.
     */
    public static RoutingDomainRouteFilterList copyWithJson(
            final RoutingDomainRouteFilterList source,
            final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        RoutingDomainRouteFilterList.Builder builder = source
                .newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            // Elements that are not JSON objects come back empty and are skipped without error, so
            // the result can hold fewer filters than the array size.
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                final TelephonyRouterRouteFilter item = TelephonyRouterRouteFilterRest
                        .fromJson(object.get());
                builder.add(item);
            }
        }

        return builder.build();
    }

    private TelephonyRouterRouteFilterListRest() {
    }
}
