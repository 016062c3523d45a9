package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.rest_route_supervision.AnfeIpcxRestRouteSupervisionList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatus;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of list of
 * {@link MonitorRestrtStatus} to json.
 */
public final class MonitorRestrtStatusListRest {

    /**
     * Return json list to {@link MonitorRestrtStatusList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final MonitorRestrtStatusList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        // Output order follows the source list; an empty list produces an empty array.
        for (final MonitorRestrtStatus client : source) {
            // Delegates per element, so every entry follows the single-object rules.
            final JsonObject item = MonitorRestrtStatusRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    private MonitorRestrtStatusListRest() {}

    /**
     * The IPCX struct is the store form of the JSON list: both use the same keys.
     */
    public static AnfeIpcxRestRouteSupervisionList toIpcxStruct(final MonitorRestrtStatusList source) {
        return AnfeIpcxRestRouteSupervisionList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
