package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.network_controller.AnfeIpcxDashboardNetworkControllerList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatus;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of list of
 * {@link MonitorNetworkInterfaceStatus} to json.
 */
public final class NetworkInterfaceStatusListRest {

    /**
     * Return json list to {@link MonitorNetworkInterfaceStatusList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final MonitorNetworkInterfaceStatusList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        // Keeps source order; an empty list gives an empty array.
        for (final MonitorNetworkInterfaceStatus client : source) {
            // Each element uses the single-object converter.
            final JsonObject item = NetworkInterfaceStatusRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    private NetworkInterfaceStatusListRest() {}

    /**
     * The IPCX struct is the store form of the JSON list: both use the same keys.
     */
    public static AnfeIpcxDashboardNetworkControllerList toIpcxStruct(final MonitorNetworkInterfaceStatusList source) {
        return AnfeIpcxDashboardNetworkControllerList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
