package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.network_controller.AnfeIpcxDashboardNetworkController;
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
     * Each IPCX struct is the store form of the JSON object: both use the same keys. The link
     * speeds, which the JSON form shows only as text, are taken from the controller.
     */
    public static AnfeIpcxDashboardNetworkControllerList toIpcxStruct(final MonitorNetworkInterfaceStatusList source) {
        final AnfeIpcxDashboardNetworkControllerList.Builder builder = AnfeIpcxDashboardNetworkControllerList.Builder.newInstance();
        for (final MonitorNetworkInterfaceStatus client : source) {
            builder.add(AnfeIpcxDashboardNetworkController.Builder.restore(RestIpcxStoreUtils.toStore(NetworkInterfaceStatusRest.toJson(client)))
                    .setRxSpeed(client.getNetworkRxLinkSpeed()).setTxSpeed(client.getNetworkTxLinkSpeed()).build());
        }
        return builder.build();
    }
}
