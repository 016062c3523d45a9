/*
 * Converts a list of transport connection states into a JSON array or an IPCX list. Each element
 * is converted by MonitorRequestRouterTransportConnectionStateRest, in the list's iteration order.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRequestRouterTransportConnectionState;
import de.galberex.anfe.monitor.status.MonitorRequestRouterTransportConnectionStateList;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterTransportConnectionList;
import de.galberex.base.JsonArray;

public class MonitorRequestRouterTransportConnectionStateListRest {
	
	public static JsonArray toJson(MonitorRequestRouterTransportConnectionStateList stateList) {
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		// The index grows by one per element, so three states land at positions 0, 1 and 2. An
		// empty list gives an empty array.
		int index = 0;
		// The list itself is not checked, so a null list throws a NullPointerException here.
		for (MonitorRequestRouterTransportConnectionState state : stateList) {
			builder.setObject(index++, MonitorRequestRouterTransportConnectionStateRest.toJson(state));
		}

		return builder.build();
	}
	
	public static AnfeIpcxDashboardRequestRouterTransportConnectionList toIpcxStruct(
			MonitorRequestRouterTransportConnectionStateList stateList) {
		AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder builder = AnfeIpcxDashboardRequestRouterTransportConnectionList.Builder
				.newInstance();
		// Elements are appended in iteration order, matching the positions used in the JSON array.
		for (MonitorRequestRouterTransportConnectionState state : stateList) {
			builder.add(MonitorRequestRouterTransportConnectionStateRest
					.toIpcxStruct(state));
		}
		return builder.build();
	}
}
