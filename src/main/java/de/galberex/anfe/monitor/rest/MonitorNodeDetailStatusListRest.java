/*
 * Works on lists of node detail statuses in three ways. It filters them by node type into new
 * lists, converts them to and from JSON arrays element by element through
 * MonitorNodeDetailStatusRest, and builds the IPCX dashboard node list. For the IPCX form, each
 * detail goes through its JSON form and is then completed with summary fields from the
 * MonitorNodeStatus that has the same name.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeStatus;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dashboard.node.AnfeIpcxDashboardNodeState;
import de.galberex.anfe_ipcx.dashboard.node.AnfeIpcxDashboardNodeStatus;
import de.galberex.anfe_ipcx.dashboard.node.AnfeIpcxDashboardNodeStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anynodemon.status.NodeType;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MonitorNodeDetailStatusListRest {

	private MonitorNodeDetailStatusListRest(){}

	/**
	 * Get list of all SIP Server nodes
	 * @param source Source NodeDetailStatus
	 * @return List of SIP NodeDetailStatus
	 */
	public static MonitorNodeDetailStatusList getSipNodes(MonitorNodeDetailStatusList source) {
	  PbArguments.checkNotNull(source, "source");
	  // A fresh builder is used rather than source.newBuilder(), so only matching nodes end up in
	  // the result, kept in source order.
	  MonitorNodeDetailStatusList.Builder builder = MonitorNodeDetailStatusList.Builder.newInstance();
	  for (MonitorNodeDetailStatus item : source) {
	    // A null element throws through checkNotNull instead of being skipped.
	    PbArguments.checkNotNull(item, "item");
	    if (item.getType() == NodeType.SIP)
	      builder.add(item);
	  }
	  return builder.build();
	}

	/**
	 * Get list of all UCMA Server nodes
	 * @param source Source NodeDetailStatus
	 * @return List of UCMA NodeDetailStatus
	 */
	public static MonitorNodeDetailStatusList getUcmaNodes(MonitorNodeDetailStatusList source) {
	  PbArguments.checkNotNull(source, "source");
	  MonitorNodeDetailStatusList.Builder builder = MonitorNodeDetailStatusList.Builder.newInstance();
	  for (MonitorNodeDetailStatus item : source) {
	    PbArguments.checkNotNull(item, "item");
	    if (item.getType() == NodeType.UCMA)
	      builder.add(item);
	  }
	  return builder.build();
	}

	/**
	 * Get list of all WebRTC Server nodes
	 * @param source Source NodeDetailStatus
	 * @return List of WebRTC NodeDetailStatus
	 */
	public static MonitorNodeDetailStatusList getWebrtcNodes(MonitorNodeDetailStatusList source) {
	  PbArguments.checkNotNull(source, "source");
	  MonitorNodeDetailStatusList.Builder builder = MonitorNodeDetailStatusList.Builder.newInstance();
	  for (MonitorNodeDetailStatus item : source) {
	    PbArguments.checkNotNull(item, "item");
	    // The WebRTC filter follows the same pattern as the SIP and UCMA filters, differing only
	    // in the NodeType compared.
	    if (item.getType() == NodeType.WEBRTC)
	      builder.add(item);
	  }
	  return builder.build();
	}
	
	public static JsonArray toJsonList(MonitorNodeDetailStatusList source){
		return toJsonList(source, DateTimeIsoFormat.getDefault());
	}
	
	public static JsonArray toJsonList(MonitorNodeDetailStatusList source, DateTimeIsoFormat iso){
		PbArguments.checkNotNull(source, "source");
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		for(MonitorNodeDetailStatus item : source){
			JsonObject object = MonitorNodeDetailStatusRest.toJson(item, iso);
			builder.add(object);
		}
		return builder.build();
	}
	
	public static MonitorNodeDetailStatusList fromJsonList(JsonArray objectList){
		return copyWithJsonList(MonitorNodeDetailStatusList.getEmptyInstance(), objectList);
	}
	
	/**
	 * Parsed elements are added after those of source. Entries for which getObject yields no
	 * object are skipped.
	 */
	public static MonitorNodeDetailStatusList copyWithJsonList(MonitorNodeDetailStatusList source, JsonArray objectList){
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");
		MonitorNodeDetailStatusList.Builder builder = source.newBuilder();
		for(int i = 0; i < objectList.size(); ++i){
			PbOptional<JsonObject> object = objectList.getObject(i);
			if(object.isPresent()){
				MonitorNodeDetailStatus item = MonitorNodeDetailStatusRest.fromJson(object.get());
				builder.add(item);
			}
		}
		return builder.build();	
	}

	/**
	 * Each node detail goes through its JSON form, whose keys the IPCX struct shares. The
	 * summary fields the details lack (object name, node state, registration and transport
	 * connection counts) are taken from the node status of the same object name.
	 */
	public static AnfeIpcxDashboardNodeStatusList toIpcxStruct(MonitorNodeDetailStatusList details, MonitorNodeStatusList nodes) {
		PbArguments.checkNotNull(details, "details");
		PbArguments.checkNotNull(nodes, "nodes");
		// The builder is sized by the number of details, and each detail yields exactly one output
		// entry.
		AnfeIpcxDashboardNodeStatusList.Builder builder = AnfeIpcxDashboardNodeStatusList.Builder.newInstance(details.size());
		for (MonitorNodeDetailStatus item : details) {
			// The detail is converted to JSON with the default date format and restored as the
			// IPCX struct through the keys both forms share.
			AnfeIpcxDashboardNodeStatus.Builder itemBuilder = AnfeIpcxDashboardNodeStatus.restore(
					RestIpcxStoreUtils.toStore(MonitorNodeDetailStatusRest.toJson(item))).newBuilder();
			// The id receives the detail's name optional as it is, even when that optional is
			// empty.
			itemBuilder.setId(item.getName());
			// Each detail scans the node list from the start, so the work grows with the number of
			// details times the number of nodes.
			for (MonitorNodeStatus node : nodes) {
				// A detail without a name never matches, so its summary fields stay as restored
				// from JSON.
				if (item.getName().isPresent() && item.getName().equals(node.getName())) {
					// The node state is carried across by constant name, so the two state types
					// must share their constant names.
					itemBuilder.setNodeState(AnfeIpcxDashboardNodeState.valueOf(node.getState().name()))
							.setClientActiveRegistrations(node.getClientActiveRegistrations())
							.setRegistrationsActive(node.getRegistrationsActive())
							.setRegistrationsConfigured(node.getRegistrationsConfigured())
							.setTransportConnectionsActive(node.getTransportConnectionsActive())
							.setTransportConnectionsConfigured(node.getTransportConnectionsConfigured());
					// Only the first node with a matching name is used, and any later node with
					// the same name is ignored.
					break;
				}
			}
			builder.add(itemBuilder.build());
		}
		return builder.build();
	}
}
