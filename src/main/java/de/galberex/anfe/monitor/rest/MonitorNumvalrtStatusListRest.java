package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision.AnfeIpcxNumberValidationRouteSupervisionList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatus;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of a list of
 * {@link MonitorNumvalrtStatus} to json.
 */
public final class MonitorNumvalrtStatusListRest {

    /**
     * Return json list to {@link MonitorNumvalrtStatusList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final MonitorNumvalrtStatusList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        // Elements are converted in iteration order, so the array keeps the order of the source
        // list; an empty list yields an empty array.
        for (final MonitorNumvalrtStatus client : source) {
            // Each element goes through the single-object converter, so its field rules apply
            // unchanged to every entry.
            final JsonObject item = MonitorNumvalrtStatusRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    private MonitorNumvalrtStatusListRest() {}

    /**
     * The IPCX struct is the store form of the JSON list: both use the same keys.
     */
    public static AnfeIpcxNumberValidationRouteSupervisionList toIpcxStruct(final MonitorNumvalrtStatusList source) {
        return AnfeIpcxNumberValidationRouteSupervisionList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
