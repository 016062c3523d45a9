/*
 * Converts the status of one request router side into a JSON object or an IPCX struct. The side
 * status covers network state, enablement and port for UDP, TCP and TLS, SRV and NAT traversal
 * flags, an optional SIP transport state, OPTIONS counters and the transport connections. The JSON
 * form leaves out keys that are absent, disabled or empty, while the struct form sets every field
 * and passes Optionals through. Unlike the other converters here, neither public method checks its
 * argument, so a null status fails at its first getter call.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRequestRouterSideStatus;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterSideState;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterSideStatus;
import de.galberex.anynodemon.status.RequestRouterSideSipTransportState;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;

public class MonitorSipProxySideStatusRest {
	public static JsonObject toJson(MonitorRequestRouterSideStatus status) {
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// Booleans are always written, so every JSON object has networkUp and the enabled flags.
		builder.putBool(Values.NETWORK_UP.getName(), status.getNetworkUp());

		builder.putBool(Values.UDP_ENABLED.getName(), status.getSipUdpEnabled());
		// A port is written only if it is both present and enabled. For example, UDP disabled with
		// port 5060 present gives udpEnabled false and no udpPort key, and UDP enabled with no
		// port gives udpEnabled true and no udpPort key.
		if (status.getSipUdpPort().isPresent() && status.getSipUdpEnabled()) {
			builder.putInt(Values.UDP_PORT.getName(), status.getSipUdpPort().get().intValue());
		}

		builder.putBool(Values.TCP_ENABLED.getName(), status.getSipTcpEnabled());
		if (status.getSipTcpPort().isPresent() && status.getSipTcpEnabled()) {
			builder.putInt(Values.TCP_PORT.getName(), status.getSipTcpPort().get().intValue());
		}

		builder.putBool(Values.TLS_ENABLED.getName(), status.getSipTlsEnabled());
		if (status.getSipTlsPort().isPresent() && status.getSipTlsEnabled()) {
			builder.putInt(Values.TLS_PORT.getName(), status.getSipTlsPort().get().intValue());
		}

		builder.putBool(Values.SRV_ENABLED.getName(), status.getSipSrvEnabled());
		builder.putBool(Values.NAT_TRAVERSAL_ENABLED.getName(), status.getNatTraversalEnabled());
		
		// sipTransportState is left out when no state is known, so it is never written as a
		// placeholder value.
		if (status.getSipTransportState().isPresent()) {
			builder.putString(Values.SIP_TRANSPORT_STATE.getName(), sipTransportStateToString(status
					.getSipTransportState().get()));
		}

		// The four OPTIONS counters are always written and are narrowed to int through intValue.
		builder.putInt(Values.OPTIONS_RECEIVED_SUCCESS.getName(), status.getSipReceivedOptionsSuccess().intValue());
		builder.putInt(Values.OPTIONS_RECEIVED_FAILED.getName(), status.getSipReceivedOptionsFailed().intValue());
		builder.putInt(Values.OPTIONS_SEND_SUCCESS.getName(), status.getSipSendOptionsSuccess().intValue());
		builder.putInt(Values.OPTIONS_SEND_FAILED.getName(), status.getSipSendOptionsFailed().intValue());
		
		// An empty connection list leaves out the transportConnections key altogether, so readers
		// see a missing key instead of an empty array.
		if (status.getTransportConnections().isEmpty() == false) {
			builder.putArray(Stores.TRANSPORT_CONNECTIONS.getName(),
					MonitorRequestRouterTransportConnectionStateListRest
							.toJson(status.getTransportConnections()));
		}
		
		return builder.build();
	}
	
	public static AnfeIpcxDashboardRequestRouterSideStatus toIpcxStruct(MonitorRequestRouterSideStatus status) {
		AnfeIpcxDashboardRequestRouterSideStatus.Builder builder = AnfeIpcxDashboardRequestRouterSideStatus.Builder
				.newInstance();
		
		builder.setNetworkUp(status.getNetworkUp());
		builder.setUdpEnabled(status.getSipUdpEnabled());
		// Ports are passed as Optionals whatever the enabled flags say, so a disabled transport
		// can still carry a port in the struct, unlike in JSON.
		builder.setUdpPort(status.getSipUdpPort());
		builder.setTcpEnabled(status.getSipTcpEnabled());
		builder.setTcpPort(status.getSipTcpPort());
		builder.setTlsEnabled(status.getSipTlsEnabled());
		builder.setTlsPort(status.getSipTlsPort());
		builder.setSrvEnabled(status.getSipSrvEnabled());
		builder.setNatTraversalEnabled(status.getNatTraversalEnabled());
		
		// The setter is skipped when the state is absent, so the builder keeps whatever default it
		// has for that field.
		if (status.getSipTransportState().isPresent()) {
			builder.setSipTransportState(sipTransportStateToRestStruct(status
					.getSipTransportState().get()));
		}
		
		builder.setOptionsReceivedSuccess(status.getSipReceivedOptionsSuccess());
		builder.setOptionsReceivedFailed(status.getSipReceivedOptionsFailed());
		builder.setOptionsSendSuccess(status.getSipSendOptionsSuccess());
		builder.setOptionsSendFailed(status.getSipSendOptionsFailed());
		
		// The connection list is always set, even when it is empty, which differs from the JSON
		// form.
		builder.setTransportConnections(MonitorRequestRouterTransportConnectionStateListRest
				.toIpcxStruct(status.getTransportConnections()));
		
		return builder.build();
	}

	/**
	 * Produces uppercase state strings. Most match the constant names, but DOWN_CONDITION becomes
	 * "DOWN_BY_CONDITION", so JSON readers must expect that spelling.
	 */
	private static String sipTransportStateToString(
			final RequestRouterSideSipTransportState state) {
		PbArguments.checkNotNull(state, "state");
		
		switch (state) {
			case DOWN:
				return "DOWN";
			case DOWN_CONDITION:
				return "DOWN_BY_CONDITION";
			case TCP_DOWN:
				return "TCP_DOWN";
			case UDP_DOWN:
				return "UDP_DOWN";
			case UP:
				return "UP";
		}
		
		// This is reached only for a state constant that the switch does not list, because the
		// switch has no default case.
		throw new UnimplementedEnumError(state);
	}
	
	/**
	 * Maps each state constant one to one onto the IPCX side state constant of the same name.
	 * DOWN_CONDITION keeps its name here, unlike in its JSON string.
	 */
	private static AnfeIpcxDashboardRequestRouterSideState sipTransportStateToRestStruct(
			final RequestRouterSideSipTransportState state) {
		PbArguments.checkNotNull(state, "state");
		
		switch (state) {
			case DOWN:
				return AnfeIpcxDashboardRequestRouterSideState.DOWN;
			case DOWN_CONDITION:
				return AnfeIpcxDashboardRequestRouterSideState.DOWN_CONDITION;
			case TCP_DOWN:
				return AnfeIpcxDashboardRequestRouterSideState.TCP_DOWN;
			case UDP_DOWN:
				return AnfeIpcxDashboardRequestRouterSideState.UDP_DOWN;
			case UP:
				return AnfeIpcxDashboardRequestRouterSideState.UP;
		}
		
		throw new UnimplementedEnumError(state);
	}

	/**
	 * Property names for JSON iteration.
	 */
	private enum Values {
		/**
		 * JSON keys for the plain values that toJson writes. The port keys appear only when the
		 * matching transport is enabled and has a port.
		 */
		NETWORK_UP("networkUp"), 
		UDP_PORT("udpPort"), 
		TCP_PORT("tcpPort"), 
		TLS_PORT("tlsPort"), 
		UDP_ENABLED("udpEnabled"), 
		TCP_ENABLED("tcpEnabled"), 
		TLS_ENABLED("tlsEnabled"), 
		SRV_ENABLED("srvEnabled"), 
		NAT_TRAVERSAL_ENABLED("natTraversalEnabled"), 
		SIP_TRANSPORT_STATE("sipTransportState"), 
		OPTIONS_RECEIVED_SUCCESS("optionsReceivedSuccess"), 
		OPTIONS_RECEIVED_FAILED("optionsReceivedFailed"), 
		OPTIONS_SEND_SUCCESS("optionsSendSuccess"), 
		OPTIONS_SEND_FAILED("optionsSendFailed");
		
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
	
	/**
	 * Store names for JSON iteration.
	 */
	private enum Stores {
		/**
		 * The key for the nested array of transport connections, written only when the list is not
		 * empty.
		 */
		TRANSPORT_CONNECTIONS("transportConnections");

		private final String name;
		
		Stores(final String name) {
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
