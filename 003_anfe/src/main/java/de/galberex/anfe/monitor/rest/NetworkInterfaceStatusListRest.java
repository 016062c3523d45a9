package de.galberex.anfe.monitor.rest;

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
}
