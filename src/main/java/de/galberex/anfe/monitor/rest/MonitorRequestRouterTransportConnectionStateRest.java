/*
 * Converts one request router transport connection state into a JSON object or an IPCX struct. The
 * JSON form writes the load as a lowercase string and leaves out the target IRI when it is absent.
 * The struct form passes the optional IRI through as it is and maps the load onto the struct's own
 * enum. Both load mappings cover the same four constants and raise UnimplementedEnumError for any
 * other constant.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRequestRouterTransportConnectionState;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterTransportConnection;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterTransportConnectionLoad;
import de.galberex.anynodemon.status.SipProxyTransportConnectionLoad;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;

public class MonitorRequestRouterTransportConnectionStateRest {
	
	public static JsonObject toJson(MonitorRequestRouterTransportConnectionState state) {
		PbArguments.checkNotNull(state, "state");
		
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		
		// The targetIri key is written only when a target is present, so a reader must treat a
		// missing key as "no target". The IRI is written through its toString.
		if (state.getTransportTargetIri().isPresent()) {
			builder.putString(Values.TRANSPORT_TARGET_IRI.getName(), state
					.getTransportTargetIri().get().toString());
		}

		builder.putBool(Values.TRANSPORT_UP.getName(), state.getTransportUp());
		// The transport name goes under the "displayName" key, as set by TRANSPORT_NAME below.
		builder.putString(Values.TRANSPORT_NAME.getName(), state.getTransportName());
		builder.putString(Values.TRANSPORT_LOAD.getName(), loadToString(state.getTransportLoad()));

		return builder.build();
	}
	
	public static AnfeIpcxDashboardRequestRouterTransportConnection toIpcxStruct(
			MonitorRequestRouterTransportConnectionState state) {
		PbArguments.checkNotNull(state, "state");
		
		AnfeIpcxDashboardRequestRouterTransportConnection.Builder builder = AnfeIpcxDashboardRequestRouterTransportConnection.Builder
				.newInstance();
		
		// The Optional is handed over as it is, so the struct receives the absent case instead of
		// having the field skipped.
		builder.setTargetIri(state.getTransportTargetIri());
		builder.setUp(state.getTransportUp());
		builder.setDisplayName(state.getTransportName());
		builder.setTransportLoad(loadToRestStruct(state.getTransportLoad()));
		
		return builder.build();
	}
	
	/**
	 * Maps each load constant to its lowercase name, for example MEDIUM to "medium". The switch
	 * has no default case, so a constant added to the enum later reaches the throw below rather
	 * than producing a string.
	 */
	private static String loadToString(final SipProxyTransportConnectionLoad load) {
		PbArguments.checkNotNull(load, "load");
		
		switch (load) {
			case HIGH:
				return "high";
			case LOW:
				return "low";
			case MEDIUM:
				return "medium";
			case UNKNOWN:
				return "unknown";
		}
		// This is reached only for a load constant that the switch does not list.
		throw new UnimplementedEnumError(load);
	}
	
	/**
	 * Maps each load constant one to one onto the IPCX constant of the same name. Any unlisted
	 * constant falls through to UnimplementedEnumError.
	 */
	private static AnfeIpcxDashboardRequestRouterTransportConnectionLoad loadToRestStruct(
			final SipProxyTransportConnectionLoad load) {
		PbArguments.checkNotNull(load, "load");
		
		switch (load) {
			case HIGH:
				return AnfeIpcxDashboardRequestRouterTransportConnectionLoad.HIGH;
			case LOW:
				return AnfeIpcxDashboardRequestRouterTransportConnectionLoad.LOW;
			case MEDIUM:
				return AnfeIpcxDashboardRequestRouterTransportConnectionLoad.MEDIUM;
			case UNKNOWN:
				return AnfeIpcxDashboardRequestRouterTransportConnectionLoad.UNKNOWN;
		}
		throw new UnimplementedEnumError(load);
	}

	/**
	 * Property names for JSON iteration.
	 */
	private enum Values {
		/**
		 * JSON keys written by toJson. TRANSPORT_NAME uses "displayName", the same key the router
		 * status uses for its comment.
		 */
		TRANSPORT_TARGET_IRI("targetIri"), 
		TRANSPORT_UP("up"), 
		TRANSPORT_NAME("displayName"), 
		TRANSPORT_LOAD("transportLoad");

		private final String name;
		
		Values(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
}
