package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.directory_route_supervision.AnfeIpcxDirectoryRouteSupervisionList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatus;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of list of {@link MonitorUsrrtStatus}
 * to json.
 */
public final class MonitorUsrrtStatusListRest {

    /**
     * Return json list to {@link MonitorUsrrtStatusList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final MonitorUsrrtStatusList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        // Keeps source order; an empty list gives an empty array.
        for (final MonitorUsrrtStatus client : source) {
            // Each element uses the single-object converter.
            final JsonObject item = MonitorUsrrtStatusRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    private MonitorUsrrtStatusListRest() {}

    /**
     * The IPCX struct is the store form of the JSON list: both use the same keys.
     */
    public static AnfeIpcxDirectoryRouteSupervisionList toIpcxStruct(final MonitorUsrrtStatusList source) {
        return AnfeIpcxDirectoryRouteSupervisionList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
