/*
 * Converts a list of user-database statuses into either a JSON array or an IPC dashboard directory
 * status list, handing each entry to MonitorUsrdbStatusRest.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorUsrdbStatus;
import de.galberex.anfe.monitor.status.MonitorUsrdbStatusList;
import de.galberex.anfe_ipcx.dashboard.db_directory.AnfeIpcxDashboardDbDirectoryStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import org.jetbrains.annotations.NotNull;

public final class MonitorUsrdbStatusListRest {
    /**
     * Converts each status to a JSON object and adds it in the source's iteration order, so an
     * empty source gives an empty array.
     */
    @NotNull
    public static JsonArray toJsonList(@NotNull final MonitorUsrdbStatusList source) {
        // Checks the source for null before the loop dereferences it.
        PbArguments.checkNotNull(source, "source");
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (MonitorUsrdbStatus client : source) {
            JsonObject item = MonitorUsrdbStatusRest.toJson(client);
            builder.add(item);
        }
        return builder.build();
    }

    /**
     * Walks the list the same way as toJsonList, but collects IPC structs instead of JSON objects.
     */
    @NotNull
    public static AnfeIpcxDashboardDbDirectoryStatusList toIpcxStruct(@NotNull final MonitorUsrdbStatusList source) {
        PbArguments.checkNotNull(source, "source");
        final AnfeIpcxDashboardDbDirectoryStatusList.Builder builder = AnfeIpcxDashboardDbDirectoryStatusList.Builder.newInstance();
        for (MonitorUsrdbStatus client : source) {
            builder.add(MonitorUsrdbStatusRest.toIpcxStruct(client));
        }
        return builder.build();
    }

    /**
     * The class holds only static helpers, so instantiation is blocked.
     */
    private MonitorUsrdbStatusListRest() {
    }
}
