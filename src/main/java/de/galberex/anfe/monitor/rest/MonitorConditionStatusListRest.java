/*
 * Turns a ConditionStatusList into a JSON array with one object per condition, each built by
 * MonitorConditionStatusRest. That same array is the input for the IPCX dashboard struct.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.conditions.AnfeIpcxDashboardConditionStatusList;
import de.galberex.anynodemon.status.ConditionStatus;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;

public final class MonitorConditionStatusListRest {

	private MonitorConditionStatusListRest(){}
	
	public static JsonArray toJsonList(ConditionStatusList source){
		PbArguments.checkNotNull(source, "source");
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		// Items are added in the list's iteration order. A null source fails the check above
		// before anything is built.
		for(ConditionStatus item : source){
			builder.add(MonitorConditionStatusRest.toJson(item));
		}
		return builder.build();
	}

	/**
	 * The IPCX struct is the store form of the JSON list: both use the same keys.
	 */
	public static AnfeIpcxDashboardConditionStatusList toIpcxStruct(final ConditionStatusList source) {
		return AnfeIpcxDashboardConditionStatusList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
	}
}
