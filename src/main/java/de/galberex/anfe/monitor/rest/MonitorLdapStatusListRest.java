/*
 * Converts a MonitorLdapStatusList to and from a JSON array, delegating each element to
 * MonitorLdapStatusRest. It also derives the IPCX dashboard struct from that JSON array.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.ldap_connection.AnfeIpcxMonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorLdapStatus;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MonitorLdapStatusListRest {

	private MonitorLdapStatusListRest(){}
	
	public static JsonArray toJsonList(MonitorLdapStatusList source){
		return toJsonList(source, DateTimeIsoFormat.getDefault());
	}
	
	/**
	 * The format is passed unchanged to each element's conversion, where it renders the establish
	 * and last search times.
	 */
	public static JsonArray toJsonList(MonitorLdapStatusList source, DateTimeIsoFormat iso){
		PbArguments.checkNotNull(source, "source");
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		for(MonitorLdapStatus item : source){
			JsonObject object = MonitorLdapStatusRest.toJson(item, iso);
			builder.add(object);
		}
		return builder.build();
	}
	
	/**
	 * Starting from the empty list means the result holds only the parsed elements.
	 */
	public static MonitorLdapStatusList fromJsonList(JsonArray objectList){
		return copyWithJsonList(MonitorLdapStatusList.getEmptyInstance(), objectList);
	}
	
	/**
	 * Elements of source stay in the builder, and each parsed object is added after them. For
	 * example, a source of two statuses and an array of three objects gives five entries.
	 */
	public static MonitorLdapStatusList copyWithJsonList(MonitorLdapStatusList source, JsonArray objectList){
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");
		MonitorLdapStatusList.Builder builder = source.newBuilder();
		for(int i = 0; i < objectList.size(); ++i){
			// Entries for which getObject yields no object are skipped, so the result can be
			// shorter than the array.
			PbOptional<JsonObject> object = objectList.getObject(i);
			if(object.isPresent()){
				MonitorLdapStatus item = MonitorLdapStatusRest.fromJson(object.get());
				builder.add(item);
			}
		}
		return builder.build();	
	}
	

	/**
	 * The IPCX struct is the store form of the JSON list: both use the same keys.
	 */
	public static AnfeIpcxMonitorLdapStatusList toIpcxStruct(final MonitorLdapStatusList source) {
		// The single-argument toJsonList is used, so times are formatted with the default ISO
		// format.
		return AnfeIpcxMonitorLdapStatusList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
	}
}
