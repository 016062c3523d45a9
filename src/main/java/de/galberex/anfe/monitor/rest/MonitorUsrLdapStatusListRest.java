package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.ldap_directory.AnfeIpcxDashboardLdapDirectoryList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatus;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of list of {@link MonitorUsrldapStatus}
 * to json.
 */
public final class MonitorUsrLdapStatusListRest {

    /**
     * Return json list to {@link MonitorUsrldapStatusList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final MonitorUsrldapStatusList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        // Keeps source order; an empty list gives an empty array.
        for (final MonitorUsrldapStatus client : source) {
            // Each element uses the single-object converter.
            final JsonObject item = MonitorUsrLdapStatusRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    private MonitorUsrLdapStatusListRest() {}

    /**
     * The IPCX struct is the store form of the JSON list: both use the same keys.
     */
    public static AnfeIpcxDashboardLdapDirectoryList toIpcxStruct(final MonitorUsrldapStatusList source) {
        return AnfeIpcxDashboardLdapDirectoryList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
