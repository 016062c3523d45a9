/*
 * Converts a request router status list into either a JSON array or an IPCX dashboard struct, by
 * handing each element to MonitorRequestRouterStatusRest in the list's iteration order. Both
 * methods reject a null list.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRequestRouterStatus;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterStatusList;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public final class MonitorRequestRouterStatusListRest {

  public static JsonArray toJsonList(MonitorRequestRouterStatusList source) {

    checkNotNull(source, "source");

    JsonArray.Builder requestRouterArrayBuilder = JsonArray.Builder.newInstance();
    // Each status becomes one JSON object, appended in the same order as the source list.
    for (MonitorRequestRouterStatus item : source) {
      JsonObject client = MonitorRequestRouterStatusRest.toJson(item);
      requestRouterArrayBuilder.add(client);
    }
    return requestRouterArrayBuilder.build();
  }

  public static AnfeIpcxDashboardRequestRouterStatusList toIpcxStruct(MonitorRequestRouterStatusList source) {

    checkNotNull(source, "source");

    AnfeIpcxDashboardRequestRouterStatusList.Builder builder = AnfeIpcxDashboardRequestRouterStatusList.Builder.newInstance();
    for (MonitorRequestRouterStatus item : source) {
      // Element conversion uses the same per-item helper as the JSON path.
      builder.add(MonitorRequestRouterStatusRest.toIpcxStruct(item));
    }
    return builder.build();
  }

  /**
   * The private constructor keeps this static-only class from being instantiated.
   */
  private MonitorRequestRouterStatusListRest() {
  }
}
