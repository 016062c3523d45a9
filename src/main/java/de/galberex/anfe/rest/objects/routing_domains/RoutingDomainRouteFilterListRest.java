/*
 * Converts a list of route filters between its config form, an IPC struct list, a PbStore and a
 * JSON array. Each element is handed to RoutingDomainRouteFilterRest, and the loops keep the order
 * of the source.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteFilter;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteFilterList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public final class RoutingDomainRouteFilterListRest {

    /**
     * Builds the IPC list element by element through RoutingDomainRouteFilterRest.toRestStruct.
     */
    public static AnfeIpcxRoutingDomainRouteFilterList toIpcxStruct(RoutingDomainRouteFilterList source) {
        checkNotNull(source, "source");

        AnfeIpcxRoutingDomainRouteFilterList.Builder builder = AnfeIpcxRoutingDomainRouteFilterList.Builder.newInstance();
        for (TelephonyRouterRouteFilter filter : source) {
            builder.add(RoutingDomainRouteFilterRest.toRestStruct(filter));
        }

        return builder.build();
    }

    public static JsonArray toJsonList(RoutingDomainRouteFilterList source) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (TelephonyRouterRouteFilter item : source) {
            builder.add(RoutingDomainRouteFilterRest.toJson(item));
        }

        return builder.build();
    }

    public static RoutingDomainRouteFilterList fromIpcxStruct(AnfeIpcxRoutingDomainRouteFilterList source) {
        checkNotNull(source, "source");

        RoutingDomainRouteFilterList.Builder builder = RoutingDomainRouteFilterList.Builder.newInstance();
        for (AnfeIpcxRoutingDomainRouteFilter filter : source) {
            builder.add(RoutingDomainRouteFilterRest.fromIpcxStruct(filter));
        }

        return builder.build();
    }

    /**
     * Store variant: each nested store returned by stores() becomes one filter, in the order they
     * are returned.
     */
    public static RoutingDomainRouteFilterList fromIpcxStruct(PbStore source) {
        checkNotNull(source, "source");

        RoutingDomainRouteFilterList.Builder builder = RoutingDomainRouteFilterList.Builder.newInstance();
        for (PbStore subStore : source.stores()) {
            builder.add(RoutingDomainRouteFilterRest.fromIpcxStruct(subStore));
        }

        return builder.build();
    }

    /**
     * Applies the JSON array to an empty list, so the result holds exactly the parsed object
     * elements.
     */
    public static RoutingDomainRouteFilterList fromJson(JsonArray objectList) {
        return copyWithJson(RoutingDomainRouteFilterList.getEmptyInstance(), objectList);
    }

    /**
     * Appends the parsed filters after the entries already in source instead of replacing them.
     * Array elements that are not objects are skipped. Example: two existing filters plus [object,
     * 5, object] gives four filters.
     */
    public static RoutingDomainRouteFilterList copyWithJson(RoutingDomainRouteFilterList source, JsonArray objectList) {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        RoutingDomainRouteFilterList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                TelephonyRouterRouteFilter item = RoutingDomainRouteFilterRest.fromJson(object.get());
                builder.add(item);
            }
        }

        return builder.build();
    }

    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private RoutingDomainRouteFilterListRest() {

    }
}
