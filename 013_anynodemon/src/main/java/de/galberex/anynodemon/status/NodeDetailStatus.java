package de.galberex.anynodemon.status;

import de.galberex.anynodemon.base.CapiSignalingProtocol;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Count;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Immutable snapshot of one node's detail status. Instances come only from Builder; store() and
 * Builder.restore() convert to and from a Store keyed by the names in Values and Stores.
 */
public final class NodeDetailStatus {

	/**
	 * Built from an untouched Builder, so every field holds the Builder's default: empty comment,
	 * NodeType.SIP, RegistrationState.NONE, ports of 0, empty lists and empty optionals.
	 */
	private static final NodeDetailStatus DEFAULT_INSTANCE = new NodeDetailStatus(Builder.newInstance());

	public static NodeDetailStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys that are missing or cannot be parsed keep the Builder default, so a partial or empty
	 * store still yields a full instance.
	 */
	public static NodeDetailStatus restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final String nodeComment;
	private final Optional<CsObjectRecordName> nodeObjectRecordName;
	private final boolean nodeEnabled;
	private final NodeType nodeType;
	private final boolean nodeOperational;

	private final Optional<CsObjectRecordName> nodeNetworkObjectRecordName;
	private final Optional<InNwInterfaceStatus> nodeNetworkState;

	private final Optional<SipsnIri> nodeRemoteSipDomain;
	private final RegistrationState nodeRegistrationStatus;

	private final SipsnPort nodeSipUdpPort;
	private final SipsnPort nodeSipTcpPort;
	private final SipsnPort nodeSipTlsPort;

	private final boolean nodeSipUdpEnabled;
	private final boolean nodeSipTcpEnabled;
	private final boolean nodeSipTlsEnabled;
	private final boolean nodeSipSrvEnabled;

	private final Optional<SipTransportState> nodeSipTransportState;

	private final Optional<Count> nodeSipReceivedOptionsSuccess;
	private final Optional<Count> nodeSipReceivedOptionsFailed;
	private final Optional<Count> nodeSipSendOptionsSuccess;
	private final Optional<Count> nodeSipSendOptionsFailed;

	private final boolean nodeNatTraversalEnabled;

	private final NodeDetailStatusRegistrationInformationList nodeRegistrations;

	private final Count nodeRegistrarsConfigured;
	private final Count nodeMaxRegisteredClients;
	private final NodeDetailStatusRegisteredClientList nodeRegisteredClients;

	private final NodeDetailStatusTransportConnectionList nodeTransportConnections;

	private final Optional<Count> nodeCapiController;
	private final Optional<String> nodeCapiDevice;
	private final Optional<String> nodeCapiManufacturer;
	private final Optional<CapiSignalingProtocol> nodeCapiSignalingProtocol;

	private final Optional<String> nodeIpcClientIpAddress;
	private final Optional<TcpPort> nodeIpcClientPort;
	private final Optional<IpcClientTransport> nodeIpcClientTransport;
	private final Optional<Boolean> nodeIpcClientConnected;
	private final Optional<IpcClientState> nodeIpcClientState;

	private final Optional<String> nodeUcmaServiceVersion;
	private final Optional<Count> nodeUcmaPlatformVersion;
	private final Optional<String> nodeUcmaSfbCoreRuntimeVersion;
	private final Optional<String> nodeUcmaOperatingSystemInfo;
	private final Optional<DateTime> nodeUcmaServiceStartTime;
	private final Optional<String> nodeUcmaApplicationId;
	private final Optional<Boolean> nodeUcmaApplicationStarted;
	private final Optional<UcmaApplicationState> nodeUcmaApplicationState;
	private final Optional<String> nodeUcmaApplicationFailureReason;
	private final Optional<String> nodeUcmaApplicationFailureDetails;
	private final Optional<String> nodeUcmaApplicationDisplayName;
	private final Optional<String> nodeUcmaApplicationSipUri;
	private final Optional<String> nodeUcmaApplicationPhoneNumber;
	private final Optional<String> nodeUcmaApplicationProxyHost;
	private final Optional<TcpPort> nodeUcmaApplicationProxyPort;
	private final Optional<Count> nodeUcmaUsersSfbAccount;
	private final Optional<Count> nodeUcmaUsersSfbAccountPhone;
	private final Optional<Count> nodeUcmaUsersNoSfbAccount;
	private final Optional<Count> nodeUcmaUsersMessageWaiting;
	private final Optional<DateTime> nodeUcmaLastUserChangeNotify;
	private final Optional<DateTime> nodeUcmaLastUserRefresh;
	private final Optional<Count> nodeUcmaLastUserRefreshDuration;
	private final NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints;
	private final Optional<Count> nodeUcmaUsedTapiLines;

	private final Optional<String> nodeWebRtcDirectoryName;
	private final Optional<Boolean> nodeWebRtcDirectoryUp;
	private final Optional<Boolean> nodeWebRtcDirectoryError;

	private final Optional<Count> nodeWebRtcLoginTimeout;
	private final Optional<WebrtcTransportType> nodeWebRtcTransportType;
	private final Optional<String> nodeWebRtcAuthDirectoryName;
	private final Optional<Boolean> nodeWebRtcAuthDirectoryUp;
	private final Optional<Boolean> nodeWebRtcAuthDirectoryError;
	private final Optional<TcpPort> nodeWebRtcTransportTcpPort;
	private final Optional<TcpPort> nodeWebRtcTransportTlsPort;
	private final Optional<WebrtcTransportState> nodeWebRtcTransportState;

	/**
	 * Lazily cached hash. Zero means "not yet computed". The fields are final, so a race between
	 * threads at worst computes the same value twice.
	 */
	private int hash;

	/**
	 * No validation happens here. Every Builder setter rejects null, so each reference field is
	 * non-null from here on. equals, hashCode and store() rely on that.
	 */
	private NodeDetailStatus(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		nodeComment = builder.nodeComment;
		nodeObjectRecordName = builder.nodeObjectRecordName;
		nodeEnabled = builder.nodeEnabled;
		nodeType = builder.nodeType;
		nodeOperational = builder.nodeOperational;
		nodeNetworkObjectRecordName = builder.nodeNetworkObjectRecordName;
		nodeNetworkState = builder.nodeNetworkState;
		nodeRemoteSipDomain = builder.nodeRemoteSipDomain;
		nodeRegistrationStatus = builder.nodeRegistrationStatus;
		nodeSipUdpPort = builder.nodeSipUdpPort;
		nodeSipTcpPort = builder.nodeSipTcpPort;
		nodeSipTlsPort = builder.nodeSipTlsPort;
		nodeSipUdpEnabled = builder.nodeSipUdpEnabled;
		nodeSipTcpEnabled = builder.nodeSipTcpEnabled;
		nodeSipTlsEnabled = builder.nodeSipTlsEnabled;
		nodeSipSrvEnabled = builder.nodeSipSrvEnabled;
		nodeSipTransportState = builder.nodeSipTransportState;
		nodeSipReceivedOptionsSuccess = builder.nodeSipReceivedOptionsSuccess;
		nodeSipReceivedOptionsFailed = builder.nodeSipReceivedOptionsFailed;
		nodeSipSendOptionsSuccess = builder.nodeSipSendOptionsSuccess;
		nodeSipSendOptionsFailed = builder.nodeSipSendOptionsFailed;
		nodeNatTraversalEnabled = builder.nodeNatTraversalEnabled;
		nodeRegistrations = builder.nodeRegistrations;
		nodeRegistrarsConfigured = builder.nodeRegistrarsConfigured;
		nodeMaxRegisteredClients = builder.nodeMaxRegisteredClients;
		nodeRegisteredClients = builder.nodeRegisteredClients;
		nodeTransportConnections = builder.nodeTransportConnections;
		nodeCapiController = builder.nodeCapiController;
		nodeCapiDevice = builder.nodeCapiDevice;
		nodeCapiManufacturer = builder.nodeCapiManufacturer;
		nodeCapiSignalingProtocol = builder.nodeCapiSignalingProtocol;
		nodeIpcClientIpAddress = builder.nodeIpcClientIpAddress;
		nodeIpcClientPort = builder.nodeIpcClientPort;
		nodeIpcClientTransport = builder.nodeIpcClientTransport;
		nodeIpcClientConnected = builder.nodeIpcClientConnected;
		nodeIpcClientState = builder.nodeIpcClientState;
		nodeUcmaServiceVersion = builder.nodeUcmaServiceVersion;
		nodeUcmaPlatformVersion = builder.nodeUcmaPlatformVersion;
		nodeUcmaSfbCoreRuntimeVersion = builder.nodeUcmaSfbCoreRuntimeVersion;
		nodeUcmaOperatingSystemInfo = builder.nodeUcmaOperatingSystemInfo;
		nodeUcmaServiceStartTime = builder.nodeUcmaServiceStartTime;
		nodeUcmaApplicationId = builder.nodeUcmaApplicationId;
		nodeUcmaApplicationStarted = builder.nodeUcmaApplicationStarted;
		nodeUcmaApplicationState = builder.nodeUcmaApplicationState;
		nodeUcmaApplicationFailureReason = builder.nodeUcmaApplicationFailureReason;
		nodeUcmaApplicationFailureDetails = builder.nodeUcmaApplicationFailureDetails;
		nodeUcmaApplicationDisplayName = builder.nodeUcmaApplicationDisplayName;
		nodeUcmaApplicationSipUri = builder.nodeUcmaApplicationSipUri;
		nodeUcmaApplicationPhoneNumber = builder.nodeUcmaApplicationPhoneNumber;
		nodeUcmaApplicationProxyHost = builder.nodeUcmaApplicationProxyHost;
		nodeUcmaApplicationProxyPort = builder.nodeUcmaApplicationProxyPort;
		nodeUcmaUsersSfbAccount = builder.nodeUcmaUsersSfbAccount;
		nodeUcmaUsersSfbAccountPhone = builder.nodeUcmaUsersSfbAccountPhone;
		nodeUcmaUsersNoSfbAccount = builder.nodeUcmaUsersNoSfbAccount;
		nodeUcmaUsersMessageWaiting = builder.nodeUcmaUsersMessageWaiting;
		nodeUcmaLastUserChangeNotify = builder.nodeUcmaLastUserChangeNotify;
		nodeUcmaLastUserRefresh = builder.nodeUcmaLastUserRefresh;
		nodeUcmaLastUserRefreshDuration = builder.nodeUcmaLastUserRefreshDuration;
		nodeUcmaRegisteredEndpoints = builder.nodeUcmaRegisteredEndpoints;
		nodeUcmaUsedTapiLines = builder.nodeUcmaUsedTapiLines;
		nodeWebRtcDirectoryName = builder.nodeWebRtcDirectoryName;
		nodeWebRtcDirectoryUp = builder.nodeWebRtcDirectoryUp;
		nodeWebRtcDirectoryError = builder.nodeWebRtcDirectoryError;
		nodeWebRtcLoginTimeout = builder.nodeWebRtcLoginTimeout;
		nodeWebRtcTransportType = builder.nodeWebRtcTransportType;
		nodeWebRtcAuthDirectoryName = builder.nodeWebRtcAuthDirectoryName;
		nodeWebRtcAuthDirectoryUp = builder.nodeWebRtcAuthDirectoryUp;
		nodeWebRtcAuthDirectoryError = builder.nodeWebRtcAuthDirectoryError;
		nodeWebRtcTransportTcpPort = builder.nodeWebRtcTransportTcpPort;
		nodeWebRtcTransportTlsPort = builder.nodeWebRtcTransportTlsPort;
		nodeWebRtcTransportState = builder.nodeWebRtcTransportState;
	}

	public String getNodeComment() {
		return nodeComment;
	}

	public Optional<CsObjectRecordName> getNodeObjectRecordName() {
		return nodeObjectRecordName;
	}

	public boolean isNodeEnabled() {
		return nodeEnabled;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public boolean isNodeOperational() {
		return nodeOperational;
	}

	public Optional<CsObjectRecordName> getNodeNetworkObjectRecordName() {
		return nodeNetworkObjectRecordName;
	}

	public Optional<InNwInterfaceStatus> getNodeNetworkState() {
		return nodeNetworkState;
	}

	public Optional<SipsnIri> getNodeRemoteSipDomain() {
		return nodeRemoteSipDomain;
	}

	public RegistrationState getNodeRegistrationStatus() {
		return nodeRegistrationStatus;
	}

	public SipsnPort getNodeSipUdpPort() {
		return nodeSipUdpPort;
	}

	public SipsnPort getNodeSipTcpPort() {
		return nodeSipTcpPort;
	}

	public SipsnPort getNodeSipTlsPort() {
		return nodeSipTlsPort;
	}

	public boolean isNodeSipUdpEnabled() {
		return nodeSipUdpEnabled;
	}

	public boolean isNodeSipTcpEnabled() {
		return nodeSipTcpEnabled;
	}

	public boolean isNodeSipTlsEnabled() {
		return nodeSipTlsEnabled;
	}

	public boolean isNodeSipSrvEnabled() {
		return nodeSipSrvEnabled;
	}

	public Optional<SipTransportState> getNodeSipTransportState() {
		return nodeSipTransportState;
	}

	public Optional<Count> getNodeSipReceivedOptionsSuccess() {
		return nodeSipReceivedOptionsSuccess;
	}

	public Optional<Count> getNodeSipReceivedOptionsFailed() {
		return nodeSipReceivedOptionsFailed;
	}

	public Optional<Count> getNodeSipSendOptionsSuccess() {
		return nodeSipSendOptionsSuccess;
	}

	public Optional<Count> getNodeSipSendOptionsFailed() {
		return nodeSipSendOptionsFailed;
	}

	public boolean isNodeNatTraversalEnabled() {
		return nodeNatTraversalEnabled;
	}

	public NodeDetailStatusRegistrationInformationList getNodeRegistrations() {
		return nodeRegistrations;
	}

	public Count getNodeRegistrarsConfigured() {
		return nodeRegistrarsConfigured;
	}

	public Count getNodeMaxRegisteredClients() {
		return nodeMaxRegisteredClients;
	}

	public NodeDetailStatusRegisteredClientList getNodeRegisteredClients() {
		return nodeRegisteredClients;
	}

	public NodeDetailStatusTransportConnectionList getNodeTransportConnections() {
		return nodeTransportConnections;
	}

	public Optional<Count> getNodeCapiController() {
		return nodeCapiController;
	}

	public Optional<String> getNodeCapiDevice() {
		return nodeCapiDevice;
	}

	public Optional<String> getNodeCapiManufacturer() {
		return nodeCapiManufacturer;
	}

	public Optional<CapiSignalingProtocol> getNodeCapiSignalingProtocol() {
		return nodeCapiSignalingProtocol;
	}

	public Optional<String> getNodeIpcClientIpAddress() {
		return nodeIpcClientIpAddress;
	}

	public Optional<TcpPort> getNodeIpcClientPort() {
		return nodeIpcClientPort;
	}

	public Optional<IpcClientTransport> getNodeIpcClientTransport() {
		return nodeIpcClientTransport;
	}

	public Optional<Boolean> getNodeIpcClientConnected() {
		return nodeIpcClientConnected;
	}

	public Optional<IpcClientState> getNodeIpcClientState() {
		return nodeIpcClientState;
	}

	public Optional<String> getNodeUcmaServiceVersion() {
		return nodeUcmaServiceVersion;
	}

	public Optional<Count> getNodeUcmaPlatformVersion() {
		return nodeUcmaPlatformVersion;
	}

	public Optional<String> getNodeUcmaSfbCoreRuntimeVersion() {
		return nodeUcmaSfbCoreRuntimeVersion;
	}

	public Optional<String> getNodeUcmaOperatingSystemInfo() {
		return nodeUcmaOperatingSystemInfo;
	}

	public Optional<DateTime> getNodeUcmaServiceStartTime() {
		return nodeUcmaServiceStartTime;
	}

	public Optional<String> getNodeUcmaApplicationId() {
		return nodeUcmaApplicationId;
	}

	public Optional<Boolean> getNodeUcmaApplicationStarted() {
		return nodeUcmaApplicationStarted;
	}

	public Optional<UcmaApplicationState> getNodeUcmaApplicationState() {
		return nodeUcmaApplicationState;
	}

	public Optional<String> getNodeUcmaApplicationFailureReason() {
		return nodeUcmaApplicationFailureReason;
	}

	public Optional<String> getNodeUcmaApplicationFailureDetails() {
		return nodeUcmaApplicationFailureDetails;
	}

	public Optional<String> getNodeUcmaApplicationDisplayName() {
		return nodeUcmaApplicationDisplayName;
	}

	public Optional<String> getNodeUcmaApplicationSipUri() {
		return nodeUcmaApplicationSipUri;
	}

	public Optional<String> getNodeUcmaApplicationPhoneNumber() {
		return nodeUcmaApplicationPhoneNumber;
	}

	public Optional<String> getNodeUcmaApplicationProxyHost() {
		return nodeUcmaApplicationProxyHost;
	}

	public Optional<TcpPort> getNodeUcmaApplicationProxyPort() {
		return nodeUcmaApplicationProxyPort;
	}

	public Optional<Count> getNodeUcmaUsersSfbAccount() {
		return nodeUcmaUsersSfbAccount;
	}

	public Optional<Count> getNodeUcmaUsersSfbAccountPhone() {
		return nodeUcmaUsersSfbAccountPhone;
	}

	public Optional<Count> getNodeUcmaUsersNoSfbAccount() {
		return nodeUcmaUsersNoSfbAccount;
	}

	public Optional<Count> getNodeUcmaUsersMessageWaiting() {
		return nodeUcmaUsersMessageWaiting;
	}

	public Optional<DateTime> getNodeUcmaLastUserChangeNotify() {
		return nodeUcmaLastUserChangeNotify;
	}

	public Optional<DateTime> getNodeUcmaLastUserRefresh() {
		return nodeUcmaLastUserRefresh;
	}

	public Optional<Count> getNodeUcmaLastUserRefreshDuration() {
		return nodeUcmaLastUserRefreshDuration;
	}

	public NodeDetailStatusRegisteredSfBEndpointList getNodeUcmaRegisteredEndpoints() {
		return nodeUcmaRegisteredEndpoints;
	}

	public Optional<Count> getNodeUcmaUsedTapiLines() {
		return nodeUcmaUsedTapiLines;
	}

	public Optional<String> getNodeWebRtcDirectoryName() {
		return nodeWebRtcDirectoryName;
	}

	public Optional<Boolean> getNodeWebRtcDirectoryUp() {
		return nodeWebRtcDirectoryUp;
	}

	public Optional<Boolean> getNodeWebRtcDirectoryError() {
		return nodeWebRtcDirectoryError;
	}

	public Optional<Count> getNodeWebRtcLoginTimeout() {
		return nodeWebRtcLoginTimeout;
	}

	public Optional<WebrtcTransportType> getNodeWebRtcTransportType() {
		return nodeWebRtcTransportType;
	}

	public Optional<String> getNodeWebRtcAuthDirectoryName() {
		return nodeWebRtcAuthDirectoryName;
	}

	public Optional<Boolean> getNodeWebRtcAuthDirectoryUp() {
		return nodeWebRtcAuthDirectoryUp;
	}

	public Optional<Boolean> getNodeWebRtcAuthDirectoryError() {
		return nodeWebRtcAuthDirectoryError;
	}

	public Optional<TcpPort> getNodeWebRtcTransportTcpPort() {
		return nodeWebRtcTransportTcpPort;
	}

	public Optional<TcpPort> getNodeWebRtcTransportTlsPort() {
		return nodeWebRtcTransportTlsPort;
	}

	public Optional<WebrtcTransportState> getNodeWebRtcTransportState() {
		return nodeWebRtcTransportState;
	}

	/**
	 * Each optional field is written only when present, and absent keys are left out. restore()
	 * then leaves those fields at their empty default, so an empty optional survives a round trip.
	 * Required fields are always written.
	 */
	public Store store() {

		final Store.Builder storeBuilder = Store.Builder.newInstance();

		// The comment is always written, even when it is the default empty string.
		storeBuilder.setValue(Values.NODE_COMMENT.getAddress(), nodeComment);
		if (nodeObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(), nodeObjectRecordName.get());
		}
		// The enabled flag is stored under the key "nodeStatus", not under a name matching the
		// field. restore() reads the same key.
		storeBuilder.setValueBool(Values.NODE_STATUS.getAddress(), nodeEnabled);
		storeBuilder.setValue(Values.NODE_TYPE.getAddress(), nodeType);
		storeBuilder.setValueBool(Values.NODE_OPERATIONAL.getAddress(), nodeOperational);

		if (nodeNetworkObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.NODE_NETWORK_OBJECT_RECORD_NAME.getAddress(), nodeNetworkObjectRecordName.get());
		}
		// The network state is stored as a single boolean, "nodeNetworkUp", rather than by enum
		// name. restore() maps true back to UP and false to DOWN.
		if (nodeNetworkState.isPresent()) {
			switch (nodeNetworkState.get()) {
			case UP:
				storeBuilder.setValueBool(Values.NODE_NETWORK_UP.getAddress(), true);
				break;
			case DOWN:
				storeBuilder.setValueBool(Values.NODE_NETWORK_UP.getAddress(), false);
				break;
			// Any InNwInterfaceStatus constant other than UP or DOWN cannot be stored as a
			// boolean, so it fails loudly instead of being dropped.
			default:
				throw new UnimplementedEnumError(nodeNetworkState.get());
			}
		}

		if (nodeRemoteSipDomain.isPresent()) {
			storeBuilder.setValue(Values.NODE_REMOTE_SIP_DOMAIN.getAddress(), nodeRemoteSipDomain.get());
		}
		storeBuilder.setValue(Values.NODE_REGISTRATION_STATUS.getAddress(), nodeRegistrationStatus);

		// Ports are stored as plain ints. A default port of 0 is written too, so after a round
		// trip it comes back as 0 rather than as absent.
		storeBuilder.setValueInt(Values.NODE_SIP_UDP_PORT.getAddress(), nodeSipUdpPort.intValue());
		storeBuilder.setValueInt(Values.NODE_SIP_TCP_PORT.getAddress(), nodeSipTcpPort.intValue());
		storeBuilder.setValueInt(Values.NODE_SIP_TLS_PORT.getAddress(), nodeSipTlsPort.intValue());

		storeBuilder.setValueBool(Values.NODE_SIP_UDP_ENABLED.getAddress(), nodeSipUdpEnabled);
		storeBuilder.setValueBool(Values.NODE_SIP_TCP_ENABLED.getAddress(), nodeSipTcpEnabled);
		storeBuilder.setValueBool(Values.NODE_SIP_TLS_ENABLED.getAddress(), nodeSipTlsEnabled);
		// The key constant is spelled SVR but maps to the string "nodeSipSrvEnabled". The stored
		// name is what restore() reads.
		storeBuilder.setValueBool(Values.NODE_SIP_SVR_ENABLED.getAddress(), nodeSipSrvEnabled);

		if (nodeSipTransportState.isPresent()) {
			storeBuilder.setValue(Values.NODE_SIP_TRANSPORT_STATE.getAddress(), nodeSipTransportState.get());
		}

		if (nodeSipReceivedOptionsSuccess.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_SUCCESS.getAddress(), nodeSipReceivedOptionsSuccess.get().intValue());
		}
		if (nodeSipReceivedOptionsFailed.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_FAILED.getAddress(), nodeSipReceivedOptionsFailed.get().intValue());
		}
		if (nodeSipSendOptionsSuccess.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_SIP_SEND_OPTIONS_SUCCESS.getAddress(), nodeSipSendOptionsSuccess.get().intValue());
		}
		if (nodeSipSendOptionsFailed.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_SIP_SEND_OPTIONS_FAILED.getAddress(), nodeSipSendOptionsFailed.get().intValue());
		}

		storeBuilder.setValueBool(Values.NODE_NAT_TRAVERSAL_ENABLED.getAddress(), nodeNatTraversalEnabled);

		// Lists are always stored as nested stores, even when empty. restore() only replaces the
		// empty default when the nested store is present.
		storeBuilder.setStore(Stores.NODE_REGISTRATIONS.getAddress(), nodeRegistrations.store());

		storeBuilder.setValueInt(Values.NODE_REGISTRARS_CONFIGURED.getAddress(), nodeRegistrarsConfigured.intValue());
		storeBuilder.setValueInt(Values.NODE_MAX_REGISTERED_CLIENTS.getAddress(), nodeMaxRegisteredClients.intValue());
		storeBuilder.setStore(Stores.NODE_REGISTERED_CLIENTS.getAddress(), nodeRegisteredClients.store());

		storeBuilder.setStore(Stores.NODE_TRANSPORT_CONNECTIONS.getAddress(), nodeTransportConnections.store());

		if (nodeCapiController.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_CAPI_CONTROLLER.getAddress(), nodeCapiController.get().intValue());
		}
		if (nodeCapiDevice.isPresent()) {
			storeBuilder.setValue(Values.NODE_CAPI_DEVICE.getAddress(), nodeCapiDevice.get());
		}
		if (nodeCapiManufacturer.isPresent()) {
			storeBuilder.setValue(Values.NODE_CAPI_MANUFACTURER.getAddress(), nodeCapiManufacturer.get());
		}
		if (nodeCapiSignalingProtocol.isPresent()) {
			storeBuilder.setValue(Values.NODE_CAPI_SIGNALING_PROTOCOL.getAddress(), nodeCapiSignalingProtocol.get());
		}

		if (nodeIpcClientIpAddress.isPresent()) {
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_IP_ADDRESS.getAddress(), nodeIpcClientIpAddress.get());
		}
		if (nodeIpcClientPort.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_IPC_CLIENT_PORT.getAddress(), nodeIpcClientPort.get().intValue());
		}
		if (nodeIpcClientTransport.isPresent()) {
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_TRANSPORT.getAddress(), nodeIpcClientTransport.get());
		}
		if (nodeIpcClientConnected.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_IPC_CLIENT_CONNECTED.getAddress(), nodeIpcClientConnected.get());
		}
		if (nodeIpcClientState.isPresent()) {
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_STATE.getAddress(), nodeIpcClientState.get());
		}

		if (nodeUcmaServiceVersion.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_SERVICE_VERSION.getAddress(), nodeUcmaServiceVersion.get());
		}
		if (nodeUcmaPlatformVersion.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_PLATFORM_VERSION.getAddress(), nodeUcmaPlatformVersion.get());
		}
		if (nodeUcmaSfbCoreRuntimeVersion.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_SFB_CORE_RUNTIME_VERSION.getAddress(), nodeUcmaSfbCoreRuntimeVersion.get());
		}
		if (nodeUcmaOperatingSystemInfo.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_OPERATING_SYSTEM_INFO.getAddress(), nodeUcmaOperatingSystemInfo.get());
		}
		if (nodeUcmaServiceStartTime.isPresent()) {
			// Timestamps go through AnmMonitorDateTimeUtils as strings. restore() parses them back
			// with the matching fromString, so both sides must keep using the same helper.
			storeBuilder.setValue(Values.NODE_UCMA_SERVICE_START_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(nodeUcmaServiceStartTime.get()));
		}
		if (nodeUcmaApplicationId.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_ID.getAddress(), nodeUcmaApplicationId.get());
		}
		if (nodeUcmaApplicationStarted.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_UCMA_APPLICATION_STARTED.getAddress(), nodeUcmaApplicationStarted.get());
		}
		if (nodeUcmaApplicationState.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_STATE.getAddress(), nodeUcmaApplicationState.get());
		}
		if (nodeUcmaApplicationFailureReason.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_FAILURE_REASON.getAddress(), nodeUcmaApplicationFailureReason.get());
		}
		if (nodeUcmaApplicationFailureDetails.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_FAILURE_DETAILS.getAddress(), nodeUcmaApplicationFailureDetails.get());
		}
		if (nodeUcmaApplicationDisplayName.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_DISPLAY_NAME.getAddress(), nodeUcmaApplicationDisplayName.get());
		}
		if (nodeUcmaApplicationSipUri.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_SIP_URI.getAddress(), nodeUcmaApplicationSipUri.get());
		}
		if (nodeUcmaApplicationPhoneNumber.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_PHONE_NUMBER.getAddress(), nodeUcmaApplicationPhoneNumber.get());
		}
		if (nodeUcmaApplicationProxyHost.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_APPLICATION_PROXY_HOST.getAddress(), nodeUcmaApplicationProxyHost.get());
		}
		if (nodeUcmaApplicationProxyPort.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_APPLICATION_PROXY_PORT.getAddress(), nodeUcmaApplicationProxyPort.get().intValue());
		}
		if (nodeUcmaUsersSfbAccount.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT.getAddress(), nodeUcmaUsersSfbAccount.get().intValue());
		}
		if (nodeUcmaUsersSfbAccountPhone.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT_PHONE.getAddress(), nodeUcmaUsersSfbAccountPhone.get().intValue());
		}
		if (nodeUcmaUsersNoSfbAccount.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_USERS_NO_SFB_ACCOUNT.getAddress(), nodeUcmaUsersNoSfbAccount.get().intValue());
		}
		if (nodeUcmaUsersMessageWaiting.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_USERS_MESSAGE_WAITING.getAddress(), nodeUcmaUsersMessageWaiting.get().intValue());
		}
		if (nodeUcmaLastUserChangeNotify.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_LAST_USER_CHANGE_NOTIFY.getAddress(), AnmMonitorDateTimeUtils.toString(nodeUcmaLastUserChangeNotify.get()));
		}
		if (nodeUcmaLastUserRefresh.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_LAST_USER_REFRESH.getAddress(), AnmMonitorDateTimeUtils.toString(nodeUcmaLastUserRefresh.get()));
		}
		if (nodeUcmaLastUserRefreshDuration.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_LAST_USER_REFRESH_DURATION.getAddress(), nodeUcmaLastUserRefreshDuration.get().intValue());
		}
		// Unlike the UCMA scalars around it, the endpoint list is not optional and is always
		// written.
		storeBuilder.setStore(Stores.NODE_UCMA_REGISTERED_ENDPOINTS.getAddress(), nodeUcmaRegisteredEndpoints.store());
		if (nodeUcmaUsedTapiLines.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_UCMA_USED_TAPI_LINES.getAddress(), nodeUcmaUsedTapiLines.get().intValue());
		}

		if (nodeWebRtcDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.NODE_WEB_RTC_DIRECTORY_NAME.getAddress(), nodeWebRtcDirectoryName.get());
		}
		if (nodeWebRtcDirectoryUp.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_WEB_RTC_DIRECTORY_UP.getAddress(), nodeWebRtcDirectoryUp.get());
		}
		if (nodeWebRtcDirectoryError.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_WEB_RTC_DIRECTORY_ERROR.getAddress(), nodeWebRtcDirectoryError.get());
		}

		if (nodeWebRtcLoginTimeout.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_LOGIN_TIMEOUT.getAddress(), nodeWebRtcLoginTimeout.get().intValue());
		}
		if (nodeWebRtcTransportType.isPresent()) {
			storeBuilder.setValue(Values.NODE_WEB_RTC_TRANSPORT_TYPE.getAddress(), nodeWebRtcTransportType.get());
		}
		if (nodeWebRtcAuthDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.NODE_WEB_RTC_AUTH_DIRECTORY_NAME.getAddress(), nodeWebRtcAuthDirectoryName.get());
		}
		if (nodeWebRtcAuthDirectoryUp.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_WEB_RTC_AUTH_DIRECTORY_UP.getAddress(), nodeWebRtcAuthDirectoryUp.get());
		}
		if (nodeWebRtcAuthDirectoryError.isPresent()) {
			storeBuilder.setValue(Values.NODE_WEB_RTC_AUTH_DIRECTORY_ERROR.getAddress(), nodeWebRtcAuthDirectoryError.get());
		}
		if (nodeWebRtcTransportTcpPort.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_TRANSPORT_TCP_PORT.getAddress(), nodeWebRtcTransportTcpPort.get().intValue());
		}
		if (nodeWebRtcTransportTlsPort.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_TRANSPORT_TLS_PORT.getAddress(), nodeWebRtcTransportTlsPort.get().intValue());
		}
		if (nodeWebRtcTransportState.isPresent()) {
			storeBuilder.setValue(Values.NODE_WEB_RTC_TRANSPORT_STATE.getAddress(), nodeWebRtcTransportState.get());
		}

		return storeBuilder.build();
	}

	/**
	 * The returned Builder starts with this instance's values. Changing it does not affect this
	 * instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Any field added to the class must be added here, in equals, in store(), in restore(), in
	 * both constructors and in the Builder. Otherwise equal-looking instances may hash or compare
	 * differently, or the field may be lost on a round trip.
	 */
	@Override
	public int hashCode() {

		int result = hash;
		// A real hash of 0 is indistinguishable from "not computed", so such an instance
		// recomputes the hash on every call. The result stays correct.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-multiplier combination. Booleans.hashCode is used for the primitive
			// flags, and the objects' own hashCode for everything else. Field order matters for
			// the value but not for correctness.
			result = prime * result + nodeComment.hashCode();
			result = prime * result + nodeObjectRecordName.hashCode();
			result = prime * result + Booleans.hashCode(nodeEnabled);
			result = prime * result + nodeType.hashCode();
			result = prime * result + Booleans.hashCode(nodeOperational);
			result = prime * result + nodeNetworkObjectRecordName.hashCode();
			result = prime * result + nodeNetworkState.hashCode();
			result = prime * result + nodeRemoteSipDomain.hashCode();
			result = prime * result + nodeRegistrationStatus.hashCode();
			result = prime * result + nodeSipUdpPort.hashCode();
			result = prime * result + nodeSipTcpPort.hashCode();
			result = prime * result + nodeSipTlsPort.hashCode();
			result = prime * result + Booleans.hashCode(nodeSipUdpEnabled);
			result = prime * result + Booleans.hashCode(nodeSipTcpEnabled);
			result = prime * result + Booleans.hashCode(nodeSipTlsEnabled);
			result = prime * result + Booleans.hashCode(nodeSipSrvEnabled);
			result = prime * result + nodeSipTransportState.hashCode();
			result = prime * result + nodeSipReceivedOptionsSuccess.hashCode();
			result = prime * result + nodeSipReceivedOptionsFailed.hashCode();
			result = prime * result + nodeSipSendOptionsSuccess.hashCode();
			result = prime * result + nodeSipSendOptionsFailed.hashCode();
			result = prime * result + Booleans.hashCode(nodeNatTraversalEnabled);
			result = prime * result + nodeRegistrations.hashCode();
			result = prime * result + nodeRegistrarsConfigured.hashCode();
			result = prime * result + nodeMaxRegisteredClients.hashCode();
			result = prime * result + nodeRegisteredClients.hashCode();
			result = prime * result + nodeTransportConnections.hashCode();
			result = prime * result + nodeCapiController.hashCode();
			result = prime * result + nodeCapiDevice.hashCode();
			result = prime * result + nodeCapiManufacturer.hashCode();
			result = prime * result + nodeCapiSignalingProtocol.hashCode();
			result = prime * result + nodeIpcClientIpAddress.hashCode();
			result = prime * result + nodeIpcClientPort.hashCode();
			result = prime * result + nodeIpcClientTransport.hashCode();
			result = prime * result + nodeIpcClientConnected.hashCode();
			result = prime * result + nodeIpcClientState.hashCode();
			result = prime * result + nodeUcmaServiceVersion.hashCode();
			result = prime * result + nodeUcmaPlatformVersion.hashCode();
			result = prime * result + nodeUcmaSfbCoreRuntimeVersion.hashCode();
			result = prime * result + nodeUcmaOperatingSystemInfo.hashCode();
			result = prime * result + nodeUcmaServiceStartTime.hashCode();
			result = prime * result + nodeUcmaApplicationId.hashCode();
			result = prime * result + nodeUcmaApplicationStarted.hashCode();
			result = prime * result + nodeUcmaApplicationState.hashCode();
			result = prime * result + nodeUcmaApplicationFailureReason.hashCode();
			result = prime * result + nodeUcmaApplicationFailureDetails.hashCode();
			result = prime * result + nodeUcmaApplicationDisplayName.hashCode();
			result = prime * result + nodeUcmaApplicationSipUri.hashCode();
			result = prime * result + nodeUcmaApplicationPhoneNumber.hashCode();
			result = prime * result + nodeUcmaApplicationProxyHost.hashCode();
			result = prime * result + nodeUcmaApplicationProxyPort.hashCode();
			result = prime * result + nodeUcmaUsersSfbAccount.hashCode();
			result = prime * result + nodeUcmaUsersSfbAccountPhone.hashCode();
			result = prime * result + nodeUcmaUsersNoSfbAccount.hashCode();
			result = prime * result + nodeUcmaUsersMessageWaiting.hashCode();
			result = prime * result + nodeUcmaLastUserChangeNotify.hashCode();
			result = prime * result + nodeUcmaLastUserRefresh.hashCode();
			result = prime * result + nodeUcmaLastUserRefreshDuration.hashCode();
			result = prime * result + nodeUcmaRegisteredEndpoints.hashCode();
			result = prime * result + nodeUcmaUsedTapiLines.hashCode();
			result = prime * result + nodeWebRtcDirectoryName.hashCode();
			result = prime * result + nodeWebRtcDirectoryUp.hashCode();
			result = prime * result + nodeWebRtcDirectoryError.hashCode();
			result = prime * result + nodeWebRtcLoginTimeout.hashCode();
			result = prime * result + nodeWebRtcTransportType.hashCode();
			result = prime * result + nodeWebRtcAuthDirectoryName.hashCode();
			result = prime * result + nodeWebRtcAuthDirectoryUp.hashCode();
			result = prime * result + nodeWebRtcAuthDirectoryError.hashCode();
			result = prime * result + nodeWebRtcTransportTcpPort.hashCode();
			result = prime * result + nodeWebRtcTransportTlsPort.hashCode();
			result = prime * result + nodeWebRtcTransportState.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeDetailStatus)) {
			return false;
		}
		final NodeDetailStatus other = (NodeDetailStatus) obj;
		// Shortcut only when both hashes are already cached. Different hashes prove inequality,
		// but equal hashes still need the full comparison below.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		// Reference fields are compared with equals directly. This relies on the non-null
		// guarantee from the Builder setters.
		if (!nodeComment.equals(other.nodeComment)) {
			return false;
		}
		if (!nodeObjectRecordName.equals(other.nodeObjectRecordName)) {
			return false;
		}
		if (nodeEnabled != other.nodeEnabled) {
			return false;
		}
		if (!nodeType.equals(other.nodeType)) {
			return false;
		}
		if (nodeOperational != other.nodeOperational) {
			return false;
		}
		if (!nodeNetworkObjectRecordName.equals(other.nodeNetworkObjectRecordName)) {
			return false;
		}
		if (!nodeNetworkState.equals(other.nodeNetworkState)) {
			return false;
		}
		if (!nodeRemoteSipDomain.equals(other.nodeRemoteSipDomain)) {
			return false;
		}
		if (!nodeRegistrationStatus.equals(other.nodeRegistrationStatus)) {
			return false;
		}
		if (!nodeSipUdpPort.equals(other.nodeSipUdpPort)) {
			return false;
		}
		if (!nodeSipTcpPort.equals(other.nodeSipTcpPort)) {
			return false;
		}
		if (!nodeSipTlsPort.equals(other.nodeSipTlsPort)) {
			return false;
		}
		if (nodeSipUdpEnabled != other.nodeSipUdpEnabled) {
			return false;
		}
		if (nodeSipTcpEnabled != other.nodeSipTcpEnabled) {
			return false;
		}
		if (nodeSipTlsEnabled != other.nodeSipTlsEnabled) {
			return false;
		}
		if (nodeSipSrvEnabled != other.nodeSipSrvEnabled) {
			return false;
		}
		if (!nodeSipTransportState.equals(other.nodeSipTransportState)) {
			return false;
		}
		if (!nodeSipReceivedOptionsSuccess.equals(other.nodeSipReceivedOptionsSuccess)) {
			return false;
		}
		if (!nodeSipReceivedOptionsFailed.equals(other.nodeSipReceivedOptionsFailed)) {
			return false;
		}
		if (!nodeSipSendOptionsSuccess.equals(other.nodeSipSendOptionsSuccess)) {
			return false;
		}
		if (!nodeSipSendOptionsFailed.equals(other.nodeSipSendOptionsFailed)) {
			return false;
		}
		if (nodeNatTraversalEnabled != other.nodeNatTraversalEnabled) {
			return false;
		}
		if (!nodeRegistrations.equals(other.nodeRegistrations)) {
			return false;
		}
		if (!nodeRegistrarsConfigured.equals(other.nodeRegistrarsConfigured)) {
			return false;
		}
		if (!nodeMaxRegisteredClients.equals(other.nodeMaxRegisteredClients)) {
			return false;
		}
		if (!nodeRegisteredClients.equals(other.nodeRegisteredClients)) {
			return false;
		}
		if (!nodeTransportConnections.equals(other.nodeTransportConnections)) {
			return false;
		}
		if (!nodeCapiController.equals(other.nodeCapiController)) {
			return false;
		}
		if (!nodeCapiDevice.equals(other.nodeCapiDevice)) {
			return false;
		}
		if (!nodeCapiManufacturer.equals(other.nodeCapiManufacturer)) {
			return false;
		}
		if (!nodeCapiSignalingProtocol.equals(other.nodeCapiSignalingProtocol)) {
			return false;
		}
		if (!nodeIpcClientIpAddress.equals(other.nodeIpcClientIpAddress)) {
			return false;
		}
		if (!nodeIpcClientPort.equals(other.nodeIpcClientPort)) {
			return false;
		}
		if (!nodeIpcClientTransport.equals(other.nodeIpcClientTransport)) {
			return false;
		}
		if (!nodeIpcClientConnected.equals(other.nodeIpcClientConnected)) {
			return false;
		}
		if (!nodeIpcClientState.equals(other.nodeIpcClientState)) {
			return false;
		}
		if (!nodeUcmaServiceVersion.equals(other.nodeUcmaServiceVersion)) {
			return false;
		}
		if (!nodeUcmaPlatformVersion.equals(other.nodeUcmaPlatformVersion)) {
			return false;
		}
		if (!nodeUcmaSfbCoreRuntimeVersion.equals(other.nodeUcmaSfbCoreRuntimeVersion)) {
			return false;
		}
		if (!nodeUcmaOperatingSystemInfo.equals(other.nodeUcmaOperatingSystemInfo)) {
			return false;
		}
		if (!nodeUcmaServiceStartTime.equals(other.nodeUcmaServiceStartTime)) {
			return false;
		}
		if (!nodeUcmaApplicationId.equals(other.nodeUcmaApplicationId)) {
			return false;
		}
		if (!nodeUcmaApplicationStarted.equals(other.nodeUcmaApplicationStarted)) {
			return false;
		}
		if (!nodeUcmaApplicationState.equals(other.nodeUcmaApplicationState)) {
			return false;
		}
		if (!nodeUcmaApplicationFailureReason.equals(other.nodeUcmaApplicationFailureReason)) {
			return false;
		}
		if (!nodeUcmaApplicationFailureDetails.equals(other.nodeUcmaApplicationFailureDetails)) {
			return false;
		}
		if (!nodeUcmaApplicationDisplayName.equals(other.nodeUcmaApplicationDisplayName)) {
			return false;
		}
		if (!nodeUcmaApplicationSipUri.equals(other.nodeUcmaApplicationSipUri)) {
			return false;
		}
		if (!nodeUcmaApplicationPhoneNumber.equals(other.nodeUcmaApplicationPhoneNumber)) {
			return false;
		}
		if (!nodeUcmaApplicationProxyHost.equals(other.nodeUcmaApplicationProxyHost)) {
			return false;
		}
		if (!nodeUcmaApplicationProxyPort.equals(other.nodeUcmaApplicationProxyPort)) {
			return false;
		}
		if (!nodeUcmaUsersSfbAccount.equals(other.nodeUcmaUsersSfbAccount)) {
			return false;
		}
		if (!nodeUcmaUsersSfbAccountPhone.equals(other.nodeUcmaUsersSfbAccountPhone)) {
			return false;
		}
		if (!nodeUcmaUsersNoSfbAccount.equals(other.nodeUcmaUsersNoSfbAccount)) {
			return false;
		}
		if (!nodeUcmaUsersMessageWaiting.equals(other.nodeUcmaUsersMessageWaiting)) {
			return false;
		}
		if (!nodeUcmaLastUserChangeNotify.equals(other.nodeUcmaLastUserChangeNotify)) {
			return false;
		}
		if (!nodeUcmaLastUserRefresh.equals(other.nodeUcmaLastUserRefresh)) {
			return false;
		}
		if (!nodeUcmaLastUserRefreshDuration.equals(other.nodeUcmaLastUserRefreshDuration)) {
			return false;
		}
		if (!nodeUcmaRegisteredEndpoints.equals(other.nodeUcmaRegisteredEndpoints)) {
			return false;
		}
		if (!nodeUcmaUsedTapiLines.equals(other.nodeUcmaUsedTapiLines)) {
			return false;
		}
		if (!nodeWebRtcDirectoryName.equals(other.nodeWebRtcDirectoryName)) {
			return false;
		}
		if (!nodeWebRtcDirectoryUp.equals(other.nodeWebRtcDirectoryUp)) {
			return false;
		}
		if (!nodeWebRtcDirectoryError.equals(other.nodeWebRtcDirectoryError)) {
			return false;
		}
		if (!nodeWebRtcLoginTimeout.equals(other.nodeWebRtcLoginTimeout)) {
			return false;
		}
		if (!nodeWebRtcTransportType.equals(other.nodeWebRtcTransportType)) {
			return false;
		}
		if (!nodeWebRtcAuthDirectoryName.equals(other.nodeWebRtcAuthDirectoryName)) {
			return false;
		}
		if (!nodeWebRtcAuthDirectoryUp.equals(other.nodeWebRtcAuthDirectoryUp)) {
			return false;
		}
		if (!nodeWebRtcAuthDirectoryError.equals(other.nodeWebRtcAuthDirectoryError)) {
			return false;
		}
		if (!nodeWebRtcTransportTcpPort.equals(other.nodeWebRtcTransportTcpPort)) {
			return false;
		}
		if (!nodeWebRtcTransportTlsPort.equals(other.nodeWebRtcTransportTlsPort)) {
			return false;
		}
		if (!nodeWebRtcTransportState.equals(other.nodeWebRtcTransportState)) {
			return false;
		}

		return true;
	}

	/**
	 * The text form is the store's text form. Any change to keys or to which fields are written
	 * also changes toString output.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Keys for the nested list stores. The strings are the persisted names. Renaming one makes
	 * previously stored data unreadable for that list.
	 */
	private enum Stores implements StoreField {

		NODE_REGISTRATIONS("nodeRegistrations"),
		NODE_REGISTERED_CLIENTS("nodeRegisteredClients"),
		NODE_TRANSPORT_CONNECTIONS("nodeTransportConnections"),
		NODE_UCMA_REGISTERED_ENDPOINTS("nodeUcmaRegisteredEndpoints"),

		;

		private final StoreAddress address;

		/**
		 * Each address is created once per constant when the enum is initialised.
		 */
		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Keys for scalar values. The strings, not the constant names, are what appear in a Store, so
	 * they must stay stable for stored data to restore.
	 */
	private enum Values implements StoreField {

		NODE_COMMENT("nodeComment"),
		NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
		NODE_STATUS("nodeStatus"),
		NODE_TYPE("nodeType"),
		NODE_OPERATIONAL("nodeOperational"),
		NODE_NETWORK_OBJECT_RECORD_NAME("nodeNetworkObjectRecordName"),
		NODE_NETWORK_UP("nodeNetworkUp"),
		NODE_REMOTE_SIP_DOMAIN("nodeRemoteSipDomain"),
		NODE_REGISTRATION_STATUS("nodeRegistrationStatus"),
		NODE_SIP_UDP_PORT("nodeSipUdpPort"),
		NODE_SIP_TCP_PORT("nodeSipTcpPort"),
		NODE_SIP_TLS_PORT("nodeSipTlsPort"),
		NODE_SIP_UDP_ENABLED("nodeSipUdpEnabled"),
		NODE_SIP_TCP_ENABLED("nodeSipTcpEnabled"),
		NODE_SIP_TLS_ENABLED("nodeSipTlsEnabled"),
		NODE_SIP_SVR_ENABLED("nodeSipSrvEnabled"),
		NODE_SIP_TRANSPORT_STATE("nodeSipTransportState"),
		NODE_SIP_RECEIVED_OPTIONS_SUCCESS("nodeSipReceivedOptionsSuccess"),
		NODE_SIP_RECEIVED_OPTIONS_FAILED("nodeSipReceivedOptionsFailed"),
		NODE_SIP_SEND_OPTIONS_SUCCESS("nodeSipSendOptionsSuccess"),
		NODE_SIP_SEND_OPTIONS_FAILED("nodeSipSendOptionsFailed"),
		NODE_NAT_TRAVERSAL_ENABLED("nodeNatTraversalEnabled"),
		NODE_REGISTRARS_CONFIGURED("nodeRegistrarsConfigured"),
		NODE_MAX_REGISTERED_CLIENTS("nodeMaxRegisteredClients"),
		NODE_CAPI_CONTROLLER("nodeCapiController"),
		NODE_CAPI_DEVICE("nodeCapiDevice"),
		NODE_CAPI_MANUFACTURER("nodeCapiManufacturer"),
		NODE_CAPI_SIGNALING_PROTOCOL("nodeCapiSignalingProtocol"),
		NODE_IPC_CLIENT_IP_ADDRESS("nodeIpcClientIpAddress"),
		NODE_IPC_CLIENT_PORT("nodeIpcClientPort"),
		NODE_IPC_CLIENT_TRANSPORT("nodeIpcClientTransport"),
		NODE_IPC_CLIENT_CONNECTED("nodeIpcClientConnected"),
		NODE_IPC_CLIENT_STATE("nodeIpcClientState"),
		NODE_UCMA_SERVICE_VERSION("nodeUcmaServiceVersion"),
		NODE_UCMA_PLATFORM_VERSION("nodeUcmaPlatformVersion"),
		NODE_UCMA_SFB_CORE_RUNTIME_VERSION("nodeUcmaSfbCoreRuntimeVersion"),
		NODE_UCMA_OPERATING_SYSTEM_INFO("nodeUcmaOperatingSystemInfo"),
		NODE_UCMA_SERVICE_START_TIME("nodeUcmaServiceStartTime"),
		NODE_UCMA_APPLICATION_ID("nodeUcmaApplicationId"),
		NODE_UCMA_APPLICATION_STARTED("nodeUcmaApplicationStarted"),
		NODE_UCMA_APPLICATION_STATE("nodeUcmaApplicationState"),
		NODE_UCMA_APPLICATION_FAILURE_REASON("nodeUcmaApplicationFailureReason"),
		NODE_UCMA_APPLICATION_FAILURE_DETAILS("nodeUcmaApplicationFailureDetails"),
		NODE_UCMA_APPLICATION_DISPLAY_NAME("nodeUcmaApplicationDisplayName"),
		NODE_UCMA_APPLICATION_SIP_URI("nodeUcmaApplicationSipUri"),
		NODE_UCMA_APPLICATION_PHONE_NUMBER("nodeUcmaApplicationPhoneNumber"),
		NODE_UCMA_APPLICATION_PROXY_HOST("nodeUcmaApplicationProxyHost"),
		NODE_UCMA_APPLICATION_PROXY_PORT("nodeUcmaApplicationProxyPort"),
		NODE_UCMA_USERS_SFB_ACCOUNT("nodeUcmaUsersSfbAccount"),
		NODE_UCMA_USERS_SFB_ACCOUNT_PHONE("nodeUcmaUsersSfbAccountPhone"),
		NODE_UCMA_USERS_NO_SFB_ACCOUNT("nodeUcmaUsersNoSfbAccount"),
		NODE_UCMA_USERS_MESSAGE_WAITING("nodeUcmaUsersMessageWaiting"),
		NODE_UCMA_LAST_USER_CHANGE_NOTIFY("nodeUcmaLastUserChangeNotify"),
		NODE_UCMA_LAST_USER_REFRESH("nodeUcmaLastUserRefresh"),
		NODE_UCMA_LAST_USER_REFRESH_DURATION("nodeUcmaLastUserRefreshDuration"),
		NODE_UCMA_USED_TAPI_LINES("nodeUcmaUsedTapiLines"),
		NODE_WEB_RTC_DIRECTORY_NAME("nodeWebRtcDirectoryName"),
		NODE_WEB_RTC_DIRECTORY_UP("nodeWebRtcDirectoryUp"),
		NODE_WEB_RTC_DIRECTORY_ERROR("nodeWebRtcDirectoryError"),
		NODE_WEB_RTC_LOGIN_TIMEOUT("nodeWebRtcLoginTimeout"),
		NODE_WEB_RTC_TRANSPORT_TYPE("nodeWebRtcTransportType"),
		NODE_WEB_RTC_AUTH_DIRECTORY_NAME("nodeWebRtcAuthDirectoryName"),
		NODE_WEB_RTC_AUTH_DIRECTORY_UP("nodeWebRtcAuthDirectoryUp"),
		NODE_WEB_RTC_AUTH_DIRECTORY_ERROR("nodeWebRtcAuthDirectoryError"),
		NODE_WEB_RTC_TRANSPORT_TCP_PORT("nodeWebRtcTransportTcpPort"),
		NODE_WEB_RTC_TRANSPORT_TLS_PORT("nodeWebRtcTransportTlsPort"),
		NODE_WEB_RTC_TRANSPORT_STATE("nodeWebRtcTransportState"),

		;

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Mutable builder with defaults for every field. Required fields start with a concrete
	 * default, and optional fields start empty.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final NodeDetailStatus source) {
			return new Builder(source);
		}

		/**
		 * Reads every known key. A key that is absent or does not parse leaves the default in
		 * place, and unknown keys are ignored. Only a null store is rejected.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final Optional<String> nodeComment = store.getValue(Values.NODE_COMMENT.getAddress());
			if (nodeComment.isPresent()) {
				builder.setNodeComment(nodeComment.get());
			}
			// fromString takes the Optional straight from the store, so a missing key and an
			// unparsable value both end up empty here.
			final Optional<CsObjectRecordName> nodeObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME.getAddress()));
			if (nodeObjectRecordName.isPresent()) {
				// The Optional overload of the setter is used, so the present value is passed
				// through unchanged.
				builder.setNodeObjectRecordName(nodeObjectRecordName);
			}
			final Optional<Boolean> nodeEnabled = store.getValueBool(Values.NODE_STATUS.getAddress());
			if (nodeEnabled.isPresent()) {
				builder.setNodeEnabled(nodeEnabled.get());
			}
			final Optional<NodeType> nodeType = NodeType.fromString(store.getValue(Values.NODE_TYPE.getAddress()));
			if (nodeType.isPresent()) {
				builder.setNodeType(nodeType.get());
			}
			final Optional<Boolean> nodeOperational = store.getValueBool(Values.NODE_OPERATIONAL.getAddress());
			if (nodeOperational.isPresent()) {
				builder.setNodeOperational(nodeOperational.get());
			}
			final Optional<CsObjectRecordName> nodeNetworkObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NETWORK_OBJECT_RECORD_NAME.getAddress()));
			if (nodeNetworkObjectRecordName.isPresent()) {
				builder.setNodeNetworkObjectRecordName(nodeNetworkObjectRecordName);
			}
			// Read back as a boolean because store() writes the network state that way.
			final Optional<Boolean> nodeNetworkState = store.getValueBool(Values.NODE_NETWORK_UP.getAddress());
			if (nodeNetworkState.isPresent()) {
				// True maps to UP and anything else to DOWN. No other InNwInterfaceStatus constant
				// can come out of a restore.
				if (nodeNetworkState.get()) {
					builder.setNodeNetworkState(InNwInterfaceStatus.UP);
				} else {
					builder.setNodeNetworkState(InNwInterfaceStatus.DOWN);
				}
			}
			final Optional<SipsnIri> nodeRemoteSipDomain = SipsnIri.fromString(store.getValue(Values.NODE_REMOTE_SIP_DOMAIN.getAddress()));
			if (nodeRemoteSipDomain.isPresent()) {
				builder.setNodeRemoteSipDomain(nodeRemoteSipDomain);
			}
			final Optional<RegistrationState> nodeRegistrationStatus = RegistrationState.fromString(store.getValue(Values.NODE_REGISTRATION_STATUS.getAddress()));
			if (nodeRegistrationStatus.isPresent()) {
				builder.setNodeRegistrationStatus(nodeRegistrationStatus.get());
			}
			// A stored int outside what SipsnPort.fromInt accepts gives empty here, and the port
			// keeps its default of 0.
			final Optional<SipsnPort> nodeSipUdpPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_UDP_PORT.getAddress()));
			if (nodeSipUdpPort.isPresent()) {
				builder.setNodeSipUdpPort(nodeSipUdpPort.get());
			}
			final Optional<SipsnPort> nodeSipTcpPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_TCP_PORT.getAddress()));
			if (nodeSipTcpPort.isPresent()) {
				builder.setNodeSipTcpPort(nodeSipTcpPort.get());
			}
			final Optional<SipsnPort> nodeSipTlsPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_TLS_PORT.getAddress()));
			if (nodeSipTlsPort.isPresent()) {
				builder.setNodeSipTlsPort(nodeSipTlsPort.get());
			}
			final Optional<Boolean> nodeSipUdpEnabled = store.getValueBool(Values.NODE_SIP_UDP_ENABLED.getAddress());
			if (nodeSipUdpEnabled.isPresent()) {
				builder.setNodeSipUdpEnabled(nodeSipUdpEnabled.get());
			}
			final Optional<Boolean> nodeSipTcpEnabled = store.getValueBool(Values.NODE_SIP_TCP_ENABLED.getAddress());
			if (nodeSipTcpEnabled.isPresent()) {
				builder.setNodeSipTcpEnabled(nodeSipTcpEnabled.get());
			}
			final Optional<Boolean> nodeSipTlsEnabled = store.getValueBool(Values.NODE_SIP_TLS_ENABLED.getAddress());
			if (nodeSipTlsEnabled.isPresent()) {
				builder.setNodeSipTlsEnabled(nodeSipTlsEnabled.get());
			}
			final Optional<Boolean> nodeSipSrvEnabled = store.getValueBool(Values.NODE_SIP_SVR_ENABLED.getAddress());
			if (nodeSipSrvEnabled.isPresent()) {
				builder.setNodeSipSrvEnabled(nodeSipSrvEnabled.get());
			}
			final Optional<SipTransportState> nodeSipTransportState = SipTransportState.fromString(store.getValue(Values.NODE_SIP_TRANSPORT_STATE.getAddress()));
			if (nodeSipTransportState.isPresent()) {
				builder.setNodeSipTransportState(nodeSipTransportState.get());
			}
			final Optional<Count> nodeSipReceivedOptionsSuccess = Count.fromInt(store.getValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_SUCCESS.getAddress()));
			if (nodeSipReceivedOptionsSuccess.isPresent()) {
				builder.setNodeSipReceivedOptionsSuccess(nodeSipReceivedOptionsSuccess);
			}
			final Optional<Count> nodeSipReceivedOptionsFailed = Count.fromInt(store.getValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_FAILED.getAddress()));
			if (nodeSipReceivedOptionsFailed.isPresent()) {
				builder.setNodeSipReceivedOptionsFailed(nodeSipReceivedOptionsFailed);
			}
			final Optional<Count> nodeSipSendOptionsSuccess = Count.fromInt(store.getValueInt(Values.NODE_SIP_SEND_OPTIONS_SUCCESS.getAddress()));
			if (nodeSipSendOptionsSuccess.isPresent()) {
				builder.setNodeSipSendOptionsSuccess(nodeSipSendOptionsSuccess);
			}
			final Optional<Count> nodeSipSendOptionsFailed = Count.fromInt(store.getValueInt(Values.NODE_SIP_SEND_OPTIONS_FAILED.getAddress()));
			if (nodeSipSendOptionsFailed.isPresent()) {
				builder.setNodeSipSendOptionsFailed(nodeSipSendOptionsFailed);
			}
			final Optional<Boolean> nodeNatTraversalEnabled = store.getValueBool(Values.NODE_NAT_TRAVERSAL_ENABLED.getAddress());
			if (nodeNatTraversalEnabled.isPresent()) {
				builder.setNodeNatTraversalEnabled(nodeNatTraversalEnabled.get());
			}
			// The nested list store is restored by the list type itself. If it is absent, the
			// empty list default stays.
			final Optional<Store> nodeRegistrationsStore = store.getStore(Stores.NODE_REGISTRATIONS.getAddress());
			if (nodeRegistrationsStore.isPresent()) {
				builder.setNodeRegistrations(NodeDetailStatusRegistrationInformationList.restore(nodeRegistrationsStore.get()));
			}
			final Optional<Count> nodeRegistrarsConfigured = Count.fromInt(store.getValueInt(Values.NODE_REGISTRARS_CONFIGURED.getAddress()));
			if (nodeRegistrarsConfigured.isPresent()) {
				builder.setNodeRegistrarsConfigured(nodeRegistrarsConfigured.get());
			}
			final Optional<Count> nodeMaxRegisteredClients = Count.fromInt(store.getValueInt(Values.NODE_MAX_REGISTERED_CLIENTS.getAddress()));
			if (nodeMaxRegisteredClients.isPresent()) {
				builder.setNodeMaxRegisteredClients(nodeMaxRegisteredClients.get());
			}
			final Optional<Store> nodeRegisteredClientsStore = store.getStore(Stores.NODE_REGISTERED_CLIENTS.getAddress());
			if (nodeRegisteredClientsStore.isPresent()) {
				builder.setNodeRegisteredClients(NodeDetailStatusRegisteredClientList.restore(nodeRegisteredClientsStore.get()));
			}
			final Optional<Store> nodeTransportConnectionsStore = store.getStore(Stores.NODE_TRANSPORT_CONNECTIONS.getAddress());
			if (nodeTransportConnectionsStore.isPresent()) {
				builder.setNodeTransportConnections(NodeDetailStatusTransportConnectionList.restore(nodeTransportConnectionsStore.get()));
			}
			final Optional<Count> nodeCapiController = Count.fromInt(store.getValueInt(Values.NODE_CAPI_CONTROLLER.getAddress()));
			if (nodeCapiController.isPresent()) {
				builder.setNodeCapiController(nodeCapiController);
			}
			final Optional<String> nodeCapiDevice = store.getValue(Values.NODE_CAPI_DEVICE.getAddress());
			if (nodeCapiDevice.isPresent()) {
				builder.setNodeCapiDevice(nodeCapiDevice);
			}
			final Optional<String> nodeCapiManufacturer = store.getValue(Values.NODE_CAPI_MANUFACTURER.getAddress());
			if (nodeCapiManufacturer.isPresent()) {
				builder.setNodeCapiManufacturer(nodeCapiManufacturer);
			}

			final Optional<CapiSignalingProtocol> nodeCapiSignalingProtocol = CapiSignalingProtocol.fromString(store.getValue(Values.NODE_CAPI_SIGNALING_PROTOCOL.getAddress()));
			if (nodeCapiSignalingProtocol.isPresent()) {
				builder.setNodeCapiSignalingProtocol(nodeCapiSignalingProtocol);
			}

			final Optional<String> nodeIpcClientIpAddress = store.getValue(Values.NODE_IPC_CLIENT_IP_ADDRESS.getAddress());
			if (nodeIpcClientIpAddress.isPresent()) {
				builder.setNodeIpcClientIpAddress(nodeIpcClientIpAddress);
			}
			final Optional<TcpPort> nodeIpcClientPort = TcpPort.fromInt(store.getValueInt(Values.NODE_IPC_CLIENT_PORT.getAddress()));
			if (nodeIpcClientPort.isPresent()) {
				builder.setNodeIpcClientPort(nodeIpcClientPort);
			}
			final Optional<IpcClientTransport> nodeIpcClientTransport = IpcClientTransport.fromString(store.getValue(Values.NODE_IPC_CLIENT_TRANSPORT.getAddress()));
			if (nodeIpcClientTransport.isPresent()) {
				builder.setNodeIpcClientTransport(nodeIpcClientTransport);
			}
			final Optional<Boolean> nodeIpcClientConnected = store.getValueBool(Values.NODE_IPC_CLIENT_CONNECTED.getAddress());
			if (nodeIpcClientConnected.isPresent()) {
				builder.setNodeIpcClientConnected(nodeIpcClientConnected);
			}
			final Optional<IpcClientState> nodeIpcClientState = IpcClientState.fromString(store.getValue(Values.NODE_IPC_CLIENT_STATE.getAddress()));
			if (nodeIpcClientState.isPresent()) {
				builder.setNodeIpcClientState(nodeIpcClientState.get());
			}

			final Optional<String> nodeUcmaServiceVersion = store.getValue(Values.NODE_UCMA_SERVICE_VERSION.getAddress());
			if (nodeUcmaServiceVersion.isPresent()) {
				builder.setNodeUcmaServiceVersion(nodeUcmaServiceVersion);
			}
			// Read back as an int through Count.fromInt.
			final Optional<Count> nodeUcmaPlatformVersion = Count.fromInt(store.getValueInt(Values.NODE_UCMA_PLATFORM_VERSION.getAddress()));
			if (nodeUcmaPlatformVersion.isPresent()) {
				builder.setNodeUcmaPlatformVersion(nodeUcmaPlatformVersion);
			}
			final Optional<String> nodeUcmaSfbCoreRuntimeVersion = store.getValue(Values.NODE_UCMA_SFB_CORE_RUNTIME_VERSION.getAddress());
			if (nodeUcmaSfbCoreRuntimeVersion.isPresent()) {
				builder.setNodeUcmaSfbCoreRuntimeVersion(nodeUcmaSfbCoreRuntimeVersion);
			}
			final Optional<String> nodeUcmaOperatingSystemInfo = store.getValue(Values.NODE_UCMA_OPERATING_SYSTEM_INFO.getAddress());
			if (nodeUcmaOperatingSystemInfo.isPresent()) {
				builder.setNodeUcmaOperatingSystemInfo(nodeUcmaOperatingSystemInfo);
			}
			// Parsed with the same helper store() used to format it. A string in another format
			// leaves the field empty.
			final Optional<DateTime> nodeUcmaServiceStartTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_SERVICE_START_TIME.getAddress()));
			if (nodeUcmaServiceStartTime.isPresent()) {
				builder.setNodeUcmaServiceStartTime(nodeUcmaServiceStartTime);
			}

			final Optional<String> nodeUcmaApplicationId = store.getValue(Values.NODE_UCMA_APPLICATION_ID.getAddress());
			if (nodeUcmaApplicationId.isPresent()) {
				builder.setNodeUcmaApplicationId(nodeUcmaApplicationId);
			}
			final Optional<Boolean> nodeUcmaApplicationStarted = store.getValueBool(Values.NODE_UCMA_APPLICATION_STARTED.getAddress());
			if (nodeUcmaApplicationStarted.isPresent()) {
				builder.setNodeUcmaApplicationStarted(nodeUcmaApplicationStarted);
			}
			final Optional<UcmaApplicationState> nodeUcmaApplicationState = UcmaApplicationState.fromString(store.getValue(Values.NODE_UCMA_APPLICATION_STATE.getAddress()));
			if (nodeUcmaApplicationState.isPresent()) {
				builder.setNodeUcmaApplicationState(nodeUcmaApplicationState.get());
			}
			final Optional<String> nodeUcmaApplicationFailureReason = store.getValue(Values.NODE_UCMA_APPLICATION_FAILURE_REASON.getAddress());
			if (nodeUcmaApplicationFailureReason.isPresent()) {
				builder.setNodeUcmaApplicationFailureReason(nodeUcmaApplicationFailureReason);
			}
			final Optional<String> nodeUcmaApplicationFailureDetails = store.getValue(Values.NODE_UCMA_APPLICATION_FAILURE_DETAILS.getAddress());
			if (nodeUcmaApplicationFailureDetails.isPresent()) {
				builder.setNodeUcmaApplicationFailureDetails(nodeUcmaApplicationFailureDetails);
			}
			final Optional<String> nodeUcmaApplicationDisplayName = store.getValue(Values.NODE_UCMA_APPLICATION_DISPLAY_NAME.getAddress());
			if (nodeUcmaApplicationDisplayName.isPresent()) {
				builder.setNodeUcmaApplicationDisplayName(nodeUcmaApplicationDisplayName);
			}
			final Optional<String> nodeUcmaApplicationSipUri = store.getValue(Values.NODE_UCMA_APPLICATION_SIP_URI.getAddress());
			if (nodeUcmaApplicationSipUri.isPresent()) {
				builder.setNodeUcmaApplicationSipUri(nodeUcmaApplicationSipUri);
			}
			final Optional<String> nodeUcmaApplicationPhoneNumber = store.getValue(Values.NODE_UCMA_APPLICATION_PHONE_NUMBER.getAddress());
			if (nodeUcmaApplicationPhoneNumber.isPresent()) {
				builder.setNodeUcmaApplicationPhoneNumber(nodeUcmaApplicationPhoneNumber);
			}
			final Optional<String> nodeUcmaApplicationProxyHost = store.getValue(Values.NODE_UCMA_APPLICATION_PROXY_HOST.getAddress());
			if (nodeUcmaApplicationProxyHost.isPresent()) {
				builder.setNodeUcmaApplicationProxyHost(nodeUcmaApplicationProxyHost);
			}
			final Optional<TcpPort> nodeUcmaApplicationProxyPort = TcpPort.fromInt(store.getValueInt(Values.NODE_UCMA_APPLICATION_PROXY_PORT.getAddress()));
			if (nodeUcmaApplicationProxyPort.isPresent()) {
				builder.setNodeUcmaApplicationProxyPort(nodeUcmaApplicationProxyPort);
			}
			final Optional<Count> nodeUcmaUsersSfbAccount = Count.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT.getAddress()));
			if (nodeUcmaUsersSfbAccount.isPresent()) {
				builder.setNodeUcmaUsersSfbAccount(nodeUcmaUsersSfbAccount);
			}
			final Optional<Count> nodeUcmaUsersSfbAccountPhone = Count.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT_PHONE.getAddress()));
			if (nodeUcmaUsersSfbAccountPhone.isPresent()) {
				builder.setNodeUcmaUsersSfbAccountPhone(nodeUcmaUsersSfbAccountPhone);
			}
			final Optional<Count> nodeUcmaUsersNoSfbAccount = Count.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_NO_SFB_ACCOUNT.getAddress()));
			if (nodeUcmaUsersNoSfbAccount.isPresent()) {
				builder.setNodeUcmaUsersNoSfbAccount(nodeUcmaUsersNoSfbAccount);
			}
			final Optional<Count> nodeUcmaUsersMessageWaiting = Count.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_MESSAGE_WAITING.getAddress()));
			if (nodeUcmaUsersMessageWaiting.isPresent()) {
				builder.setNodeUcmaUsersMessageWaiting(nodeUcmaUsersMessageWaiting);
			}
			final Optional<DateTime> nodeUcmaLastUserChangeNotify = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_LAST_USER_CHANGE_NOTIFY.getAddress()));
			if (nodeUcmaLastUserChangeNotify.isPresent()) {
				builder.setNodeUcmaLastUserChangeNotify(nodeUcmaLastUserChangeNotify);
			}
			final Optional<DateTime> nodeUcmaLastUserRefresh = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_LAST_USER_REFRESH.getAddress()));
			if (nodeUcmaLastUserRefresh.isPresent()) {
				builder.setNodeUcmaLastUserRefresh(nodeUcmaLastUserRefresh);
			}
			final Optional<Count> nodeUcmaLastUserRefreshDuration = Count.fromInt(store.getValueInt(Values.NODE_UCMA_LAST_USER_REFRESH_DURATION.getAddress()));
			if (nodeUcmaLastUserRefreshDuration.isPresent()) {
				builder.setNodeUcmaLastUserRefreshDuration(nodeUcmaLastUserRefreshDuration);
			}
			final Optional<Store> nodeUcmaRegisteredEndpointsStore = store.getStore(Stores.NODE_UCMA_REGISTERED_ENDPOINTS.getAddress());
			if (nodeUcmaRegisteredEndpointsStore.isPresent()) {
				builder.setNodeUcmaRegisteredEndpoints(NodeDetailStatusRegisteredSfBEndpointList.restore(nodeUcmaRegisteredEndpointsStore.get()));
			}
			final Optional<Count> nodeUcmaUsedTapiLines = Count.fromInt(store.getValueInt(Values.NODE_UCMA_USED_TAPI_LINES.getAddress()));
			if (nodeUcmaUsedTapiLines.isPresent()) {
				builder.setNodeUcmaUsedTapiLines(nodeUcmaUsedTapiLines);
			}

			final Optional<String> nodeWebRtcDirectoryName = store.getValue(Values.NODE_WEB_RTC_DIRECTORY_NAME.getAddress());
			if (nodeWebRtcDirectoryName.isPresent()) {
				builder.setNodeWebRtcDirectoryName(nodeWebRtcDirectoryName);
			}
			final Optional<Boolean> nodeWebRtcDirectoryUp = store.getValueBool(Values.NODE_WEB_RTC_DIRECTORY_UP.getAddress());
			if (nodeWebRtcDirectoryUp.isPresent()) {
				builder.setNodeWebRtcDirectoryUp(nodeWebRtcDirectoryUp);
			}
			final Optional<Boolean> nodeWebRtcDirectoryError = store.getValueBool(Values.NODE_WEB_RTC_DIRECTORY_ERROR.getAddress());
			if (nodeWebRtcDirectoryError.isPresent()) {
				builder.setNodeWebRtcDirectoryError(nodeWebRtcDirectoryError);
			}

			final Optional<Count> nodeWebRtcLoginTimeout = Count.fromInt(store.getValueInt(Values.NODE_WEB_RTC_LOGIN_TIMEOUT.getAddress()));
			if (nodeWebRtcLoginTimeout.isPresent()) {
				builder.setNodeWebRtcLoginTimeout(nodeWebRtcLoginTimeout);
			}
			final Optional<WebrtcTransportType> nodeWebRtcTransportType = WebrtcTransportType.fromString(store.getValue(Values.NODE_WEB_RTC_TRANSPORT_TYPE.getAddress()));
			if (nodeWebRtcTransportType.isPresent()) {
				builder.setNodeWebRtcTransportType(nodeWebRtcTransportType);
			}
			final Optional<String> nodeWebRtcAuthDirectoryName = store.getValue(Values.NODE_WEB_RTC_AUTH_DIRECTORY_NAME.getAddress());
			if (nodeWebRtcAuthDirectoryName.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryName(nodeWebRtcAuthDirectoryName);
			}
			final Optional<Boolean> nodeWebRtcAuthDirectoryUp = store.getValueBool(Values.NODE_WEB_RTC_AUTH_DIRECTORY_UP.getAddress());
			if (nodeWebRtcAuthDirectoryUp.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryUp(nodeWebRtcAuthDirectoryUp);
			}
			final Optional<Boolean> nodeWebRtcAuthDirectoryError = store.getValueBool(Values.NODE_WEB_RTC_AUTH_DIRECTORY_ERROR.getAddress());
			if (nodeWebRtcAuthDirectoryError.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryError(nodeWebRtcAuthDirectoryError);
			}
			final Optional<TcpPort> nodeWebRtcTransportTcpPort = TcpPort.fromInt(store.getValueInt(Values.NODE_WEB_RTC_TRANSPORT_TCP_PORT.getAddress()));
			if (nodeWebRtcTransportTcpPort.isPresent()) {
				builder.setNodeWebRtcTransportTcpPort(nodeWebRtcTransportTcpPort);
			}
			final Optional<TcpPort> nodeWebRtcTransportTlsPort = TcpPort.fromInt(store.getValueInt(Values.NODE_WEB_RTC_TRANSPORT_TLS_PORT.getAddress()));
			if (nodeWebRtcTransportTlsPort.isPresent()) {
				builder.setNodeWebRtcTransportTlsPort(nodeWebRtcTransportTlsPort);
			}
			final Optional<WebrtcTransportState> nodeWebRtcTransportState = WebrtcTransportState.fromString(store.getValue(Values.NODE_WEB_RTC_TRANSPORT_STATE.getAddress()));
			if (nodeWebRtcTransportState.isPresent()) {
				builder.setNodeWebRtcTransportState(nodeWebRtcTransportState);
			}

			return builder;
		}

		/**
		 * Non-null default, so the required getter on the built instance never returns null.
		 */
		private String nodeComment = "";

		private Optional<CsObjectRecordName> nodeObjectRecordName = Optional.empty();

		private boolean nodeEnabled = false;

		/**
		 * Default type when neither a setter nor a restored value provides one.
		 */
		private NodeType nodeType = NodeType.SIP;

		private boolean nodeOperational = false;

		private Optional<CsObjectRecordName> nodeNetworkObjectRecordName = Optional.empty();

		private Optional<InNwInterfaceStatus> nodeNetworkState = Optional.empty();

		private Optional<SipsnIri> nodeRemoteSipDomain = Optional.empty();

		/**
		 * Default registration state when neither a setter nor a restored value provides one.
		 */
		private RegistrationState nodeRegistrationStatus = RegistrationState.NONE;

		/**
		 * Port 0 is the default for all three SIP ports and is stored like any other value.
		 */
		private SipsnPort nodeSipUdpPort = SipsnPort.newInstance(0);

		private SipsnPort nodeSipTcpPort = SipsnPort.newInstance(0);

		private SipsnPort nodeSipTlsPort = SipsnPort.newInstance(0);

		private boolean nodeSipUdpEnabled = false;

		private boolean nodeSipTcpEnabled = false;

		private boolean nodeSipTlsEnabled = false;

		private boolean nodeSipSrvEnabled = false;

		private Optional<SipTransportState> nodeSipTransportState = Optional.empty();

		private Optional<Count> nodeSipReceivedOptionsSuccess = Optional.empty();

		private Optional<Count> nodeSipReceivedOptionsFailed = Optional.empty();

		private Optional<Count> nodeSipSendOptionsSuccess = Optional.empty();

		private Optional<Count> nodeSipSendOptionsFailed = Optional.empty();

		private boolean nodeNatTraversalEnabled = false;

		/**
		 * Empty-list singletons as defaults keep these fields non-null without allocating.
		 */
		private NodeDetailStatusRegistrationInformationList nodeRegistrations = NodeDetailStatusRegistrationInformationList.getEmptyInstance();

		/**
		 * Counts default to zero and are always stored, unlike the optional counters.
		 */
		private Count nodeRegistrarsConfigured = Count.valueOf(0);

		private Count nodeMaxRegisteredClients = Count.valueOf(0);

		private NodeDetailStatusRegisteredClientList nodeRegisteredClients = NodeDetailStatusRegisteredClientList.getEmptyInstance();

		private NodeDetailStatusTransportConnectionList nodeTransportConnections = NodeDetailStatusTransportConnectionList.getEmptyInstance();

		private Optional<Count> nodeCapiController = Optional.empty();

		private Optional<String> nodeCapiDevice = Optional.empty();

		private Optional<String> nodeCapiManufacturer = Optional.empty();

		private Optional<CapiSignalingProtocol> nodeCapiSignalingProtocol = Optional.empty();

		private Optional<String> nodeIpcClientIpAddress = Optional.empty();

		private Optional<TcpPort> nodeIpcClientPort = Optional.empty();

		private Optional<IpcClientTransport> nodeIpcClientTransport = Optional.empty();

		private Optional<Boolean> nodeIpcClientConnected = Optional.empty();

		private Optional<IpcClientState> nodeIpcClientState = Optional.empty();

		private Optional<String> nodeUcmaServiceVersion = Optional.empty();

		private Optional<Count> nodeUcmaPlatformVersion = Optional.empty();

		private Optional<String> nodeUcmaSfbCoreRuntimeVersion = Optional.empty();

		private Optional<String> nodeUcmaOperatingSystemInfo = Optional.empty();

		private Optional<DateTime> nodeUcmaServiceStartTime = Optional.empty();

		private Optional<String> nodeUcmaApplicationId = Optional.empty();

		private Optional<Boolean> nodeUcmaApplicationStarted = Optional.empty();

		private Optional<UcmaApplicationState> nodeUcmaApplicationState = Optional.empty();

		private Optional<String> nodeUcmaApplicationFailureReason = Optional.empty();

		private Optional<String> nodeUcmaApplicationFailureDetails = Optional.empty();

		private Optional<String> nodeUcmaApplicationDisplayName = Optional.empty();

		private Optional<String> nodeUcmaApplicationSipUri = Optional.empty();

		private Optional<String> nodeUcmaApplicationPhoneNumber = Optional.empty();

		private Optional<String> nodeUcmaApplicationProxyHost = Optional.empty();

		private Optional<TcpPort> nodeUcmaApplicationProxyPort = Optional.empty();

		private Optional<Count> nodeUcmaUsersSfbAccount = Optional.empty();

		private Optional<Count> nodeUcmaUsersSfbAccountPhone = Optional.empty();

		private Optional<Count> nodeUcmaUsersNoSfbAccount = Optional.empty();

		private Optional<Count> nodeUcmaUsersMessageWaiting = Optional.empty();

		private Optional<DateTime> nodeUcmaLastUserChangeNotify = Optional.empty();

		private Optional<DateTime> nodeUcmaLastUserRefresh = Optional.empty();

		private Optional<Count> nodeUcmaLastUserRefreshDuration = Optional.empty();

		private NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints = NodeDetailStatusRegisteredSfBEndpointList.getEmptyInstance();

		private Optional<Count> nodeUcmaUsedTapiLines = Optional.empty();

		private Optional<String> nodeWebRtcDirectoryName = Optional.empty();

		private Optional<Boolean> nodeWebRtcDirectoryUp = Optional.empty();

		private Optional<Boolean> nodeWebRtcDirectoryError = Optional.empty();

		private Optional<Count> nodeWebRtcLoginTimeout = Optional.empty();

		private Optional<WebrtcTransportType> nodeWebRtcTransportType = Optional.empty();

		private Optional<String> nodeWebRtcAuthDirectoryName = Optional.empty();

		private Optional<Boolean> nodeWebRtcAuthDirectoryUp = Optional.empty();

		private Optional<Boolean> nodeWebRtcAuthDirectoryError = Optional.empty();

		private Optional<TcpPort> nodeWebRtcTransportTcpPort = Optional.empty();

		private Optional<TcpPort> nodeWebRtcTransportTlsPort = Optional.empty();

		private Optional<WebrtcTransportState> nodeWebRtcTransportState = Optional.empty();

		/**
		 * Fresh builder with all field initialisers applied.
		 */
		private Builder() {
			// empty
		}

		/**
		 * Copies the field references as they are. The values are final fields of an immutable
		 * source, so sharing them is fine as long as they are not mutated.
		 */
		private Builder(final NodeDetailStatus source) {
			Arguments.checkNotNull(source, "source");
			nodeComment = source.nodeComment;
			nodeObjectRecordName = source.nodeObjectRecordName;
			nodeEnabled = source.nodeEnabled;
			nodeType = source.nodeType;
			nodeOperational = source.nodeOperational;
			nodeNetworkObjectRecordName = source.nodeNetworkObjectRecordName;
			nodeNetworkState = source.nodeNetworkState;
			nodeRemoteSipDomain = source.nodeRemoteSipDomain;
			nodeRegistrationStatus = source.nodeRegistrationStatus;
			nodeSipUdpPort = source.nodeSipUdpPort;
			nodeSipTcpPort = source.nodeSipTcpPort;
			nodeSipTlsPort = source.nodeSipTlsPort;
			nodeSipUdpEnabled = source.nodeSipUdpEnabled;
			nodeSipTcpEnabled = source.nodeSipTcpEnabled;
			nodeSipTlsEnabled = source.nodeSipTlsEnabled;
			nodeSipSrvEnabled = source.nodeSipSrvEnabled;
			nodeSipTransportState = source.nodeSipTransportState;
			nodeSipReceivedOptionsSuccess = source.nodeSipReceivedOptionsSuccess;
			nodeSipReceivedOptionsFailed = source.nodeSipReceivedOptionsFailed;
			nodeSipSendOptionsSuccess = source.nodeSipSendOptionsSuccess;
			nodeSipSendOptionsFailed = source.nodeSipSendOptionsFailed;
			nodeNatTraversalEnabled = source.nodeNatTraversalEnabled;
			nodeRegistrations = source.nodeRegistrations;
			nodeRegistrarsConfigured = source.nodeRegistrarsConfigured;
			nodeMaxRegisteredClients = source.nodeMaxRegisteredClients;
			nodeRegisteredClients = source.nodeRegisteredClients;
			nodeTransportConnections = source.nodeTransportConnections;
			nodeCapiController = source.nodeCapiController;
			nodeCapiDevice = source.nodeCapiDevice;
			nodeCapiManufacturer = source.nodeCapiManufacturer;
			nodeCapiSignalingProtocol = source.nodeCapiSignalingProtocol;
			nodeIpcClientIpAddress = source.nodeIpcClientIpAddress;
			nodeIpcClientPort = source.nodeIpcClientPort;
			nodeIpcClientTransport = source.nodeIpcClientTransport;
			nodeIpcClientConnected = source.nodeIpcClientConnected;
			nodeIpcClientState = source.nodeIpcClientState;
			nodeUcmaServiceVersion = source.nodeUcmaServiceVersion;
			nodeUcmaPlatformVersion = source.nodeUcmaPlatformVersion;
			nodeUcmaSfbCoreRuntimeVersion = source.nodeUcmaSfbCoreRuntimeVersion;
			nodeUcmaOperatingSystemInfo = source.nodeUcmaOperatingSystemInfo;
			nodeUcmaServiceStartTime = source.nodeUcmaServiceStartTime;
			nodeUcmaApplicationId = source.nodeUcmaApplicationId;
			nodeUcmaApplicationStarted = source.nodeUcmaApplicationStarted;
			nodeUcmaApplicationState = source.nodeUcmaApplicationState;
			nodeUcmaApplicationFailureReason = source.nodeUcmaApplicationFailureReason;
			nodeUcmaApplicationFailureDetails = source.nodeUcmaApplicationFailureDetails;
			nodeUcmaApplicationDisplayName = source.nodeUcmaApplicationDisplayName;
			nodeUcmaApplicationSipUri = source.nodeUcmaApplicationSipUri;
			nodeUcmaApplicationPhoneNumber = source.nodeUcmaApplicationPhoneNumber;
			nodeUcmaApplicationProxyHost = source.nodeUcmaApplicationProxyHost;
			nodeUcmaApplicationProxyPort = source.nodeUcmaApplicationProxyPort;
			nodeUcmaUsersSfbAccount = source.nodeUcmaUsersSfbAccount;
			nodeUcmaUsersSfbAccountPhone = source.nodeUcmaUsersSfbAccountPhone;
			nodeUcmaUsersNoSfbAccount = source.nodeUcmaUsersNoSfbAccount;
			nodeUcmaUsersMessageWaiting = source.nodeUcmaUsersMessageWaiting;
			nodeUcmaLastUserChangeNotify = source.nodeUcmaLastUserChangeNotify;
			nodeUcmaLastUserRefresh = source.nodeUcmaLastUserRefresh;
			nodeUcmaLastUserRefreshDuration = source.nodeUcmaLastUserRefreshDuration;
			nodeUcmaRegisteredEndpoints = source.nodeUcmaRegisteredEndpoints;
			nodeUcmaUsedTapiLines = source.nodeUcmaUsedTapiLines;
			nodeWebRtcDirectoryName = source.nodeWebRtcDirectoryName;
			nodeWebRtcDirectoryUp = source.nodeWebRtcDirectoryUp;
			nodeWebRtcDirectoryError = source.nodeWebRtcDirectoryError;
			nodeWebRtcLoginTimeout = source.nodeWebRtcLoginTimeout;
			nodeWebRtcTransportType = source.nodeWebRtcTransportType;
			nodeWebRtcAuthDirectoryName = source.nodeWebRtcAuthDirectoryName;
			nodeWebRtcAuthDirectoryUp = source.nodeWebRtcAuthDirectoryUp;
			nodeWebRtcAuthDirectoryError = source.nodeWebRtcAuthDirectoryError;
			nodeWebRtcTransportTcpPort = source.nodeWebRtcTransportTcpPort;
			nodeWebRtcTransportTlsPort = source.nodeWebRtcTransportTlsPort;
			nodeWebRtcTransportState = source.nodeWebRtcTransportState;
		}

		public String getNodeComment() {
			return nodeComment;
		}

		/**
		 * Null is rejected for every reference setter. This is what lets the built instance use
		 * its fields without null checks.
		 */
		public Builder setNodeComment(final String nodeComment) {
			Arguments.checkNotNull(nodeComment, "nodeComment");
			this.nodeComment = nodeComment;
			return this;
		}

		public Optional<CsObjectRecordName> getNodeObjectRecordName() {
			return nodeObjectRecordName;
		}

		public Builder setNodeObjectRecordName(final Optional<CsObjectRecordName> nodeObjectRecordName) {
			Arguments.checkNotNull(nodeObjectRecordName, "nodeObjectRecordName");
			this.nodeObjectRecordName = nodeObjectRecordName;
			return this;
		}

		/**
		 * Wraps the value with Optional.of. To clear the field, pass Optional.empty() to the
		 * Optional overload instead.
		 */
		public Builder setNodeObjectRecordName(final CsObjectRecordName nodeObjectRecordName) {
			return setNodeObjectRecordName(Optional.of(nodeObjectRecordName));
		}

		/**
		 * Converts through CsObjectRecordName.newInstance, so any checks that factory makes apply
		 * to the string.
		 */
		public Builder setNodeObjectRecordName(final String nodeObjectRecordName) {
			return setNodeObjectRecordName(CsObjectRecordName.newInstance(nodeObjectRecordName));
		}

		public boolean isNodeEnabled() {
			return nodeEnabled;
		}

		public Builder setNodeEnabled(final boolean nodeEnabled) {
			this.nodeEnabled = nodeEnabled;
			return this;
		}

		public NodeType getNodeType() {
			return nodeType;
		}

		public Builder setNodeType(final NodeType nodeType) {
			Arguments.checkNotNull(nodeType, "nodeType");
			this.nodeType = nodeType;
			return this;
		}

		public boolean isNodeOperational() {
			return nodeOperational;
		}

		public Builder setNodeOperational(final boolean nodeOperational) {
			this.nodeOperational = nodeOperational;
			return this;
		}

		public Optional<CsObjectRecordName> getNodeNetworkObjectRecordName() {
			return nodeNetworkObjectRecordName;
		}

		public Builder setNodeNetworkObjectRecordName(final Optional<CsObjectRecordName> nodeNetworkObjectRecordName) {
			Arguments.checkNotNull(nodeNetworkObjectRecordName, "nodeNetworkObjectRecordName");
			this.nodeNetworkObjectRecordName = nodeNetworkObjectRecordName;
			return this;
		}

		public Builder setNodeNetworkObjectRecordName(final CsObjectRecordName nodeNetworkObjectRecordName) {
			return setNodeNetworkObjectRecordName(Optional.of(nodeNetworkObjectRecordName));
		}

		public Builder setNodeNetworkObjectRecordName(final String nodeNetworkObjectRecordName) {
			return setNodeNetworkObjectRecordName(CsObjectRecordName.newInstance(nodeNetworkObjectRecordName));
		}

		public Optional<InNwInterfaceStatus> getNodeNetworkState() {
			return nodeNetworkState;
		}

		public Builder setNodeNetworkState(final Optional<InNwInterfaceStatus> nodeNetworkState) {
			Arguments.checkNotNull(nodeNetworkState, "nodeNetworkState");
			this.nodeNetworkState = nodeNetworkState;
			return this;
		}

		/**
		 * The Optional overload is the only way to reset this field to empty.
		 */
		public Builder setNodeNetworkState(final InNwInterfaceStatus nodeNetworkState) {
			return setNodeNetworkState(Optional.of(nodeNetworkState));
		}

		public Optional<SipsnIri> getNodeRemoteSipDomain() {
			return nodeRemoteSipDomain;
		}

		public Builder setNodeRemoteSipDomain(final Optional<SipsnIri> nodeRemoteSipDomain) {
			Arguments.checkNotNull(nodeRemoteSipDomain, "nodeRemoteSipDomain");
			this.nodeRemoteSipDomain = nodeRemoteSipDomain;
			return this;
		}

		public Builder setNodeRemoteSipDomain(final SipsnIri nodeRemoteSipDomain) {
			return setNodeRemoteSipDomain(Optional.of(nodeRemoteSipDomain));
		}

		public Builder setNodeRemoteSipDomain(final String nodeRemoteSipDomain) {
			return setNodeRemoteSipDomain(SipsnIri.newInstance(nodeRemoteSipDomain));
		}

		public RegistrationState getNodeRegistrationStatus() {
			return nodeRegistrationStatus;
		}

		public Builder setNodeRegistrationStatus(final RegistrationState nodeRegistrationStatus) {
			Arguments.checkNotNull(nodeRegistrationStatus, "nodeRegistrationStatus");
			this.nodeRegistrationStatus = nodeRegistrationStatus;
			return this;
		}

		public SipsnPort getNodeSipUdpPort() {
			return nodeSipUdpPort;
		}

		public Builder setNodeSipUdpPort(final SipsnPort nodeSipUdpPort) {
			Arguments.checkNotNull(nodeSipUdpPort, "nodeSipUdpPort");
			this.nodeSipUdpPort = nodeSipUdpPort;
			return this;
		}

		/**
		 * Convenience for raw ints, converted by SipsnPort.newInstance.
		 */
		public Builder setNodeSipUdpPort(final int nodeSipUdpPort) {
			return setNodeSipUdpPort(SipsnPort.newInstance(nodeSipUdpPort));
		}

		public SipsnPort getNodeSipTcpPort() {
			return nodeSipTcpPort;
		}

		public Builder setNodeSipTcpPort(final SipsnPort nodeSipTcpPort) {
			Arguments.checkNotNull(nodeSipTcpPort, "nodeSipTcpPort");
			this.nodeSipTcpPort = nodeSipTcpPort;
			return this;
		}

		public Builder setNodeSipTcpPort(final int nodeSipTcpPort) {
			return setNodeSipTcpPort(SipsnPort.newInstance(nodeSipTcpPort));
		}

		public SipsnPort getNodeSipTlsPort() {
			return nodeSipTlsPort;
		}

		public Builder setNodeSipTlsPort(final SipsnPort nodeSipTlsPort) {
			Arguments.checkNotNull(nodeSipTlsPort, "nodeSipTlsPort");
			this.nodeSipTlsPort = nodeSipTlsPort;
			return this;
		}

		public Builder setNodeSipTlsPort(final int nodeSipTlsPort) {
			return setNodeSipTlsPort(SipsnPort.newInstance(nodeSipTlsPort));
		}

		public boolean isNodeSipUdpEnabled() {
			return nodeSipUdpEnabled;
		}

		public Builder setNodeSipUdpEnabled(final boolean nodeSipUdpEnabled) {
			this.nodeSipUdpEnabled = nodeSipUdpEnabled;
			return this;
		}

		public boolean isNodeSipTcpEnabled() {
			return nodeSipTcpEnabled;
		}

		public Builder setNodeSipTcpEnabled(final boolean nodeSipTcpEnabled) {
			this.nodeSipTcpEnabled = nodeSipTcpEnabled;
			return this;
		}

		public boolean isNodeSipTlsEnabled() {
			return nodeSipTlsEnabled;
		}

		public Builder setNodeSipTlsEnabled(final boolean nodeSipTlsEnabled) {
			this.nodeSipTlsEnabled = nodeSipTlsEnabled;
			return this;
		}

		public boolean isNodeSipSrvEnabled() {
			return nodeSipSrvEnabled;
		}

		public Builder setNodeSipSrvEnabled(final boolean nodeSipSrvEnabled) {
			this.nodeSipSrvEnabled = nodeSipSrvEnabled;
			return this;
		}

		public Optional<SipTransportState> getNodeSipTransportState() {
			return nodeSipTransportState;
		}

		public Builder setNodeSipTransportState(final Optional<SipTransportState> nodeSipTransportState) {
			Arguments.checkNotNull(nodeSipTransportState, "nodeSipTransportState");
			this.nodeSipTransportState = nodeSipTransportState;
			return this;
		}

		public Builder setNodeSipTransportState(final SipTransportState nodeSipTransportState) {
			return setNodeSipTransportState(Optional.of(nodeSipTransportState));
		}

		public Optional<Count> getNodeSipReceivedOptionsSuccess() {
			return nodeSipReceivedOptionsSuccess;
		}

		public Builder setNodeSipReceivedOptionsSuccess(final Optional<Count> nodeSipReceivedOptionsSuccess) {
			Arguments.checkNotNull(nodeSipReceivedOptionsSuccess, "nodeSipReceivedOptionsSuccess");
			this.nodeSipReceivedOptionsSuccess = nodeSipReceivedOptionsSuccess;
			return this;
		}

		public Builder setNodeSipReceivedOptionsSuccess(final Count nodeSipReceivedOptionsSuccess) {
			return setNodeSipReceivedOptionsSuccess(Optional.of(nodeSipReceivedOptionsSuccess));
		}

		/**
		 * Convenience for raw ints, converted by Count.valueOf.
		 */
		public Builder setNodeSipReceivedOptionsSuccess(final int nodeSipReceivedOptionsSuccess) {
			return setNodeSipReceivedOptionsSuccess(Count.valueOf(nodeSipReceivedOptionsSuccess));
		}

		public Optional<Count> getNodeSipReceivedOptionsFailed() {
			return nodeSipReceivedOptionsFailed;
		}

		public Builder setNodeSipReceivedOptionsFailed(final Optional<Count> nodeSipReceivedOptionsFailed) {
			Arguments.checkNotNull(nodeSipReceivedOptionsFailed, "nodeSipReceivedOptionsFailed");
			this.nodeSipReceivedOptionsFailed = nodeSipReceivedOptionsFailed;
			return this;
		}

		public Builder setNodeSipReceivedOptionsFailed(final Count nodeSipReceivedOptionsFailed) {
			return setNodeSipReceivedOptionsFailed(Optional.of(nodeSipReceivedOptionsFailed));
		}

		public Builder setNodeSipReceivedOptionsFailed(final int nodeSipReceivedOptionsFailed) {
			return setNodeSipReceivedOptionsFailed(Count.valueOf(nodeSipReceivedOptionsFailed));
		}

		public Optional<Count> getNodeSipSendOptionsSuccess() {
			return nodeSipSendOptionsSuccess;
		}

		public Builder setNodeSipSendOptionsSuccess(final Optional<Count> nodeSipSendOptionsSuccess) {
			Arguments.checkNotNull(nodeSipSendOptionsSuccess, "nodeSipSendOptionsSuccess");
			this.nodeSipSendOptionsSuccess = nodeSipSendOptionsSuccess;
			return this;
		}

		public Builder setNodeSipSendOptionsSuccess(final Count nodeSipSendOptionsSuccess) {
			return setNodeSipSendOptionsSuccess(Optional.of(nodeSipSendOptionsSuccess));
		}

		public Builder setNodeSipSendOptionsSuccess(final int nodeSipSendOptionsSuccess) {
			return setNodeSipSendOptionsSuccess(Count.valueOf(nodeSipSendOptionsSuccess));
		}

		public Optional<Count> getNodeSipSendOptionsFailed() {
			return nodeSipSendOptionsFailed;
		}

		public Builder setNodeSipSendOptionsFailed(final Optional<Count> nodeSipSendOptionsFailed) {
			Arguments.checkNotNull(nodeSipSendOptionsFailed, "nodeSipSendOptionsFailed");
			this.nodeSipSendOptionsFailed = nodeSipSendOptionsFailed;
			return this;
		}

		public Builder setNodeSipSendOptionsFailed(final Count nodeSipSendOptionsFailed) {
			return setNodeSipSendOptionsFailed(Optional.of(nodeSipSendOptionsFailed));
		}

		public Builder setNodeSipSendOptionsFailed(final int nodeSipSendOptionsFailed) {
			return setNodeSipSendOptionsFailed(Count.valueOf(nodeSipSendOptionsFailed));
		}

		public boolean isNodeNatTraversalEnabled() {
			return nodeNatTraversalEnabled;
		}

		public Builder setNodeNatTraversalEnabled(final boolean nodeNatTraversalEnabled) {
			this.nodeNatTraversalEnabled = nodeNatTraversalEnabled;
			return this;
		}

		public NodeDetailStatusRegistrationInformationList getNodeRegistrations() {
			return nodeRegistrations;
		}

		public Builder setNodeRegistrations(final NodeDetailStatusRegistrationInformationList nodeRegistrations) {
			Arguments.checkNotNull(nodeRegistrations, "nodeRegistrations");
			this.nodeRegistrations = nodeRegistrations;
			return this;
		}

		public Count getNodeRegistrarsConfigured() {
			return nodeRegistrarsConfigured;
		}

		public Builder setNodeRegistrarsConfigured(final Count nodeRegistrarsConfigured) {
			Arguments.checkNotNull(nodeRegistrarsConfigured, "nodeRegistrarsConfigured");
			this.nodeRegistrarsConfigured = nodeRegistrarsConfigured;
			return this;
		}

		public Builder setNodeRegistrarsConfigured(final int nodeRegistrarsConfigured) {
			return setNodeRegistrarsConfigured(Count.valueOf(nodeRegistrarsConfigured));
		}

		public Count getNodeMaxRegisteredClients() {
			return nodeMaxRegisteredClients;
		}

		public Builder setNodeMaxRegisteredClients(final Count nodeMaxRegisteredClients) {
			Arguments.checkNotNull(nodeMaxRegisteredClients, "nodeMaxRegisteredClients");
			this.nodeMaxRegisteredClients = nodeMaxRegisteredClients;
			return this;
		}

		public Builder setNodeMaxRegisteredClients(final int nodeMaxRegisteredClients) {
			return setNodeMaxRegisteredClients(Count.valueOf(nodeMaxRegisteredClients));
		}

		public NodeDetailStatusRegisteredClientList getNodeRegisteredClients() {
			return nodeRegisteredClients;
		}

		public Builder setNodeRegisteredClients(final NodeDetailStatusRegisteredClientList nodeRegisteredClients) {
			Arguments.checkNotNull(nodeRegisteredClients, "nodeRegisteredClients");
			this.nodeRegisteredClients = nodeRegisteredClients;
			return this;
		}

		public NodeDetailStatusTransportConnectionList getNodeTransportConnections() {
			return nodeTransportConnections;
		}

		public Builder setNodeTransportConnections(final NodeDetailStatusTransportConnectionList nodeTransportConnections) {
			Arguments.checkNotNull(nodeTransportConnections, "nodeTransportConnections");
			this.nodeTransportConnections = nodeTransportConnections;
			return this;
		}

		public Optional<Count> getNodeCapiController() {
			return nodeCapiController;
		}

		public Builder setNodeCapiController(final Optional<Count> nodeCapiController) {
			Arguments.checkNotNull(nodeCapiController, "nodeCapiController");
			this.nodeCapiController = nodeCapiController;
			return this;
		}

		public Builder setNodeCapiController(final Count nodeCapiController) {
			return setNodeCapiController(Optional.of(nodeCapiController));
		}

		public Builder setNodeCapiController(final int nodeCapiController) {
			return setNodeCapiController(Count.valueOf(nodeCapiController));
		}

		public Optional<String> getNodeCapiDevice() {
			return nodeCapiDevice;
		}

		public Builder setNodeCapiDevice(final Optional<String> nodeCapiDevice) {
			Arguments.checkNotNull(nodeCapiDevice, "nodeCapiDevice");
			this.nodeCapiDevice = nodeCapiDevice;
			return this;
		}

		public Builder setNodeCapiDevice(final String nodeCapiDevice) {
			return setNodeCapiDevice(Optional.of(nodeCapiDevice));
		}

		public Optional<String> getNodeCapiManufacturer() {
			return nodeCapiManufacturer;
		}

		public Builder setNodeCapiManufacturer(final Optional<String> nodeCapiManufacturer) {
			Arguments.checkNotNull(nodeCapiManufacturer, "nodeCapiManufacturer");
			this.nodeCapiManufacturer = nodeCapiManufacturer;
			return this;
		}

		public Builder setNodeCapiManufacturer(final String nodeCapiManufacturer) {
			return setNodeCapiManufacturer(Optional.of(nodeCapiManufacturer));
		}

		public Optional<CapiSignalingProtocol> getNodeCapiSignalingProtocol() {
			return nodeCapiSignalingProtocol;
		}

		public Builder setNodeCapiSignalingProtocol(final Optional<CapiSignalingProtocol> nodeCapiSignalingProtocol) {
			Arguments.checkNotNull(nodeCapiSignalingProtocol, "nodeCapiSignalingProtocol");
			this.nodeCapiSignalingProtocol = nodeCapiSignalingProtocol;
			return this;
		}

		public Builder setNodeCapiSignalingProtocol(final CapiSignalingProtocol nodeCapiSignalingProtocol) {
			return setNodeCapiSignalingProtocol(Optional.of(nodeCapiSignalingProtocol));
		}

		public Optional<String> getNodeIpcClientIpAddress() {
			return nodeIpcClientIpAddress;
		}

		public Builder setNodeIpcClientIpAddress(final Optional<String> nodeIpcClientIpAddress) {
			Arguments.checkNotNull(nodeIpcClientIpAddress, "nodeIpcClientIpAddress");
			this.nodeIpcClientIpAddress = nodeIpcClientIpAddress;
			return this;
		}

		public Builder setNodeIpcClientIpAddress(final String nodeIpcClientIpAddress) {
			return setNodeIpcClientIpAddress(Optional.of(nodeIpcClientIpAddress));
		}

		public Optional<TcpPort> getNodeIpcClientPort() {
			return nodeIpcClientPort;
		}

		public Builder setNodeIpcClientPort(final Optional<TcpPort> nodeIpcClientPort) {
			Arguments.checkNotNull(nodeIpcClientPort, "nodeIpcClientPort");
			this.nodeIpcClientPort = nodeIpcClientPort;
			return this;
		}

		public Builder setNodeIpcClientPort(final TcpPort nodeIpcClientPort) {
			return setNodeIpcClientPort(Optional.of(nodeIpcClientPort));
		}

		public Builder setNodeIpcClientPort(final int nodeIpcClientPort) {
			return setNodeIpcClientPort(TcpPort.newInstance(nodeIpcClientPort));
		}

		public Optional<IpcClientTransport> getNodeIpcClientTransport() {
			return nodeIpcClientTransport;
		}

		public Builder setNodeIpcClientTransport(final Optional<IpcClientTransport> nodeIpcClientTransport) {
			Arguments.checkNotNull(nodeIpcClientTransport, "nodeIpcClientTransport");
			this.nodeIpcClientTransport = nodeIpcClientTransport;
			return this;
		}

		public Builder setNodeIpcClientTransport(final IpcClientTransport nodeIpcClientTransport) {
			return setNodeIpcClientTransport(Optional.of(nodeIpcClientTransport));
		}

		public Optional<Boolean> getNodeIpcClientConnected() {
			return nodeIpcClientConnected;
		}

		public Builder setNodeIpcClientConnected(final Optional<Boolean> nodeIpcClientConnected) {
			Arguments.checkNotNull(nodeIpcClientConnected, "nodeIpcClientConnected");
			this.nodeIpcClientConnected = nodeIpcClientConnected;
			return this;
		}

		public Builder setNodeIpcClientConnected(final Boolean nodeIpcClientConnected) {
			return setNodeIpcClientConnected(Optional.of(nodeIpcClientConnected));
		}

		/**
		 * Primitive overload boxes the value and delegates, so both the boolean and Boolean forms
		 * end in the same checked setter.
		 */
		public Builder setNodeIpcClientConnected(final boolean nodeIpcClientConnected) {
			return setNodeIpcClientConnected(Boolean.valueOf(nodeIpcClientConnected));
		}

		public Optional<IpcClientState> getNodeIpcClientState() {
			return nodeIpcClientState;
		}

		public Builder setNodeIpcClientState(final Optional<IpcClientState> nodeIpcClientState) {
			Arguments.checkNotNull(nodeIpcClientState, "nodeIpcClientState");
			this.nodeIpcClientState = nodeIpcClientState;
			return this;
		}

		public Builder setNodeIpcClientState(final IpcClientState nodeIpcClientState) {
			return setNodeIpcClientState(Optional.of(nodeIpcClientState));
		}

		public Optional<String> getNodeUcmaServiceVersion() {
			return nodeUcmaServiceVersion;
		}

		public Builder setNodeUcmaServiceVersion(final Optional<String> nodeUcmaServiceVersion) {
			Arguments.checkNotNull(nodeUcmaServiceVersion, "nodeUcmaServiceVersion");
			this.nodeUcmaServiceVersion = nodeUcmaServiceVersion;
			return this;
		}

		public Builder setNodeUcmaServiceVersion(final String nodeUcmaServiceVersion) {
			return setNodeUcmaServiceVersion(Optional.of(nodeUcmaServiceVersion));
		}

		public Optional<Count> getNodeUcmaPlatformVersion() {
			return nodeUcmaPlatformVersion;
		}

		public Builder setNodeUcmaPlatformVersion(final Optional<Count> nodeUcmaPlatformVersion) {
			Arguments.checkNotNull(nodeUcmaPlatformVersion, "nodeUcmaPlatformVersion");
			this.nodeUcmaPlatformVersion = nodeUcmaPlatformVersion;
			return this;
		}

		public Builder setNodeUcmaPlatformVersion(final Count nodeUcmaPlatformVersion) {
			return setNodeUcmaPlatformVersion(Optional.of(nodeUcmaPlatformVersion));
		}

		public Builder setNodeUcmaPlatformVersion(final int nodeUcmaPlatformVersion) {
			return setNodeUcmaPlatformVersion(Count.valueOf(nodeUcmaPlatformVersion));
		}

		public Optional<String> getNodeUcmaSfbCoreRuntimeVersion() {
			return nodeUcmaSfbCoreRuntimeVersion;
		}

		public Builder setNodeUcmaSfbCoreRuntimeVersion(final Optional<String> nodeUcmaSfbCoreRuntimeVersion) {
			Arguments.checkNotNull(nodeUcmaSfbCoreRuntimeVersion, "nodeUcmaSfbCoreRuntimeVersion");
			this.nodeUcmaSfbCoreRuntimeVersion = nodeUcmaSfbCoreRuntimeVersion;
			return this;
		}

		public Builder setNodeUcmaSfbCoreRuntimeVersion(final String nodeUcmaSfbCoreRuntimeVersion) {
			return setNodeUcmaSfbCoreRuntimeVersion(Optional.of(nodeUcmaSfbCoreRuntimeVersion));
		}

		public Optional<String> getNodeUcmaOperatingSystemInfo() {
			return nodeUcmaOperatingSystemInfo;
		}

		public Builder setNodeUcmaOperatingSystemInfo(final Optional<String> nodeUcmaOperatingSystemInfo) {
			Arguments.checkNotNull(nodeUcmaOperatingSystemInfo, "nodeUcmaOperatingSystemInfo");
			this.nodeUcmaOperatingSystemInfo = nodeUcmaOperatingSystemInfo;
			return this;
		}

		public Builder setNodeUcmaOperatingSystemInfo(final String nodeUcmaOperatingSystemInfo) {
			return setNodeUcmaOperatingSystemInfo(Optional.of(nodeUcmaOperatingSystemInfo));
		}

		public Optional<DateTime> getNodeUcmaServiceStartTime() {
			return nodeUcmaServiceStartTime;
		}

		public Builder setNodeUcmaServiceStartTime(final Optional<DateTime> nodeUcmaServiceStartTime) {
			Arguments.checkNotNull(nodeUcmaServiceStartTime, "nodeUcmaServiceStartTime");
			this.nodeUcmaServiceStartTime = nodeUcmaServiceStartTime;
			return this;
		}

		public Builder setNodeUcmaServiceStartTime(final DateTime nodeUcmaServiceStartTime) {
			return setNodeUcmaServiceStartTime(Optional.of(nodeUcmaServiceStartTime));
		}

		public Optional<String> getNodeUcmaApplicationId() {
			return nodeUcmaApplicationId;
		}

		public Builder setNodeUcmaApplicationId(final Optional<String> nodeUcmaApplicationId) {
			Arguments.checkNotNull(nodeUcmaApplicationId, "nodeUcmaApplicationId");
			this.nodeUcmaApplicationId = nodeUcmaApplicationId;
			return this;
		}

		public Builder setNodeUcmaApplicationId(final String nodeUcmaApplicationId) {
			return setNodeUcmaApplicationId(Optional.of(nodeUcmaApplicationId));
		}

		public Optional<Boolean> getNodeUcmaApplicationStarted() {
			return nodeUcmaApplicationStarted;
		}

		public Builder setNodeUcmaApplicationStarted(final Optional<Boolean> nodeUcmaApplicationStarted) {
			Arguments.checkNotNull(nodeUcmaApplicationStarted, "nodeUcmaApplicationStarted");
			this.nodeUcmaApplicationStarted = nodeUcmaApplicationStarted;
			return this;
		}

		public Builder setNodeUcmaApplicationStarted(final Boolean nodeUcmaApplicationStarted) {
			return setNodeUcmaApplicationStarted(Optional.of(nodeUcmaApplicationStarted));
		}

		public Builder setNodeUcmaApplicationStarted(final boolean nodeUcmaApplicationStarted) {
			return setNodeUcmaApplicationStarted(Boolean.valueOf(nodeUcmaApplicationStarted));
		}

		public Optional<UcmaApplicationState> getNodeUcmaApplicationState() {
			return nodeUcmaApplicationState;
		}

		public Builder setNodeUcmaApplicationState(final Optional<UcmaApplicationState> nodeUcmaApplicationState) {
			Arguments.checkNotNull(nodeUcmaApplicationState, "nodeUcmaApplicationState");
			this.nodeUcmaApplicationState = nodeUcmaApplicationState;
			return this;
		}

		public Builder setNodeUcmaApplicationState(final UcmaApplicationState nodeUcmaApplicationState) {
			return setNodeUcmaApplicationState(Optional.of(nodeUcmaApplicationState));
		}

		public Optional<String> getNodeUcmaApplicationFailureReason() {
			return nodeUcmaApplicationFailureReason;
		}

		public Builder setNodeUcmaApplicationFailureReason(final Optional<String> nodeUcmaApplicationFailureReason) {
			Arguments.checkNotNull(nodeUcmaApplicationFailureReason, "nodeUcmaApplicationFailureReason");
			this.nodeUcmaApplicationFailureReason = nodeUcmaApplicationFailureReason;
			return this;
		}

		public Builder setNodeUcmaApplicationFailureReason(final String nodeUcmaApplicationFailureReason) {
			return setNodeUcmaApplicationFailureReason(Optional.of(nodeUcmaApplicationFailureReason));
		}

		public Optional<String> getNodeUcmaApplicationFailureDetails() {
			return nodeUcmaApplicationFailureDetails;
		}

		public Builder setNodeUcmaApplicationFailureDetails(final Optional<String> nodeUcmaApplicationFailureDetails) {
			Arguments.checkNotNull(nodeUcmaApplicationFailureDetails, "nodeUcmaApplicationFailureDetails");
			this.nodeUcmaApplicationFailureDetails = nodeUcmaApplicationFailureDetails;
			return this;
		}

		public Builder setNodeUcmaApplicationFailureDetails(final String nodeUcmaApplicationFailureDetails) {
			return setNodeUcmaApplicationFailureDetails(Optional.of(nodeUcmaApplicationFailureDetails));
		}

		public Optional<String> getNodeUcmaApplicationDisplayName() {
			return nodeUcmaApplicationDisplayName;
		}

		public Builder setNodeUcmaApplicationDisplayName(final Optional<String> nodeUcmaApplicationDisplayName) {
			Arguments.checkNotNull(nodeUcmaApplicationDisplayName, "nodeUcmaApplicationDisplayName");
			this.nodeUcmaApplicationDisplayName = nodeUcmaApplicationDisplayName;
			return this;
		}

		public Builder setNodeUcmaApplicationDisplayName(final String nodeUcmaApplicationDisplayName) {
			return setNodeUcmaApplicationDisplayName(Optional.of(nodeUcmaApplicationDisplayName));
		}

		public Optional<String> getNodeUcmaApplicationSipUri() {
			return nodeUcmaApplicationSipUri;
		}

		public Builder setNodeUcmaApplicationSipUri(final Optional<String> nodeUcmaApplicationSipUri) {
			Arguments.checkNotNull(nodeUcmaApplicationSipUri, "nodeUcmaApplicationSipUri");
			this.nodeUcmaApplicationSipUri = nodeUcmaApplicationSipUri;
			return this;
		}

		public Builder setNodeUcmaApplicationSipUri(final String nodeUcmaApplicationSipUri) {
			return setNodeUcmaApplicationSipUri(Optional.of(nodeUcmaApplicationSipUri));
		}

		public Optional<String> getNodeUcmaApplicationPhoneNumber() {
			return nodeUcmaApplicationPhoneNumber;
		}

		public Builder setNodeUcmaApplicationPhoneNumber(final Optional<String> nodeUcmaApplicationPhoneNumber) {
			Arguments.checkNotNull(nodeUcmaApplicationPhoneNumber, "nodeUcmaApplicationPhoneNumber");
			this.nodeUcmaApplicationPhoneNumber = nodeUcmaApplicationPhoneNumber;
			return this;
		}

		public Builder setNodeUcmaApplicationPhoneNumber(final String nodeUcmaApplicationPhoneNumber) {
			return setNodeUcmaApplicationPhoneNumber(Optional.of(nodeUcmaApplicationPhoneNumber));
		}

		public Optional<String> getNodeUcmaApplicationProxyHost() {
			return nodeUcmaApplicationProxyHost;
		}

		public Builder setNodeUcmaApplicationProxyHost(final Optional<String> nodeUcmaApplicationProxyHost) {
			Arguments.checkNotNull(nodeUcmaApplicationProxyHost, "nodeUcmaApplicationProxyHost");
			this.nodeUcmaApplicationProxyHost = nodeUcmaApplicationProxyHost;
			return this;
		}

		public Builder setNodeUcmaApplicationProxyHost(final String nodeUcmaApplicationProxyHost) {
			return setNodeUcmaApplicationProxyHost(Optional.of(nodeUcmaApplicationProxyHost));
		}

		public Optional<TcpPort> getNodeUcmaApplicationProxyPort() {
			return nodeUcmaApplicationProxyPort;
		}

		public Builder setNodeUcmaApplicationProxyPort(final Optional<TcpPort> nodeUcmaApplicationProxyPort) {
			Arguments.checkNotNull(nodeUcmaApplicationProxyPort, "nodeUcmaApplicationProxyPort");
			this.nodeUcmaApplicationProxyPort = nodeUcmaApplicationProxyPort;
			return this;
		}

		public Builder setNodeUcmaApplicationProxyPort(final TcpPort nodeUcmaApplicationProxyPort) {
			return setNodeUcmaApplicationProxyPort(Optional.of(nodeUcmaApplicationProxyPort));
		}

		public Builder setNodeUcmaApplicationProxyPort(final int nodeUcmaApplicationProxyPort) {
			return setNodeUcmaApplicationProxyPort(TcpPort.newInstance(nodeUcmaApplicationProxyPort));
		}

		public Optional<Count> getNodeUcmaUsersSfbAccount() {
			return nodeUcmaUsersSfbAccount;
		}

		public Builder setNodeUcmaUsersSfbAccount(final Optional<Count> nodeUcmaUsersSfbAccount) {
			Arguments.checkNotNull(nodeUcmaUsersSfbAccount, "nodeUcmaUsersSfbAccount");
			this.nodeUcmaUsersSfbAccount = nodeUcmaUsersSfbAccount;
			return this;
		}

		public Builder setNodeUcmaUsersSfbAccount(final Count nodeUcmaUsersSfbAccount) {
			return setNodeUcmaUsersSfbAccount(Optional.of(nodeUcmaUsersSfbAccount));
		}

		public Builder setNodeUcmaUsersSfbAccount(final int nodeUcmaUsersSfbAccount) {
			return setNodeUcmaUsersSfbAccount(Count.valueOf(nodeUcmaUsersSfbAccount));
		}

		public Optional<Count> getNodeUcmaUsersSfbAccountPhone() {
			return nodeUcmaUsersSfbAccountPhone;
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final Optional<Count> nodeUcmaUsersSfbAccountPhone) {
			Arguments.checkNotNull(nodeUcmaUsersSfbAccountPhone, "nodeUcmaUsersSfbAccountPhone");
			this.nodeUcmaUsersSfbAccountPhone = nodeUcmaUsersSfbAccountPhone;
			return this;
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final Count nodeUcmaUsersSfbAccountPhone) {
			return setNodeUcmaUsersSfbAccountPhone(Optional.of(nodeUcmaUsersSfbAccountPhone));
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final int nodeUcmaUsersSfbAccountPhone) {
			return setNodeUcmaUsersSfbAccountPhone(Count.valueOf(nodeUcmaUsersSfbAccountPhone));
		}

		public Optional<Count> getNodeUcmaUsersNoSfbAccount() {
			return nodeUcmaUsersNoSfbAccount;
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final Optional<Count> nodeUcmaUsersNoSfbAccount) {
			Arguments.checkNotNull(nodeUcmaUsersNoSfbAccount, "nodeUcmaUsersNoSfbAccount");
			this.nodeUcmaUsersNoSfbAccount = nodeUcmaUsersNoSfbAccount;
			return this;
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final Count nodeUcmaUsersNoSfbAccount) {
			return setNodeUcmaUsersNoSfbAccount(Optional.of(nodeUcmaUsersNoSfbAccount));
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final int nodeUcmaUsersNoSfbAccount) {
			return setNodeUcmaUsersNoSfbAccount(Count.valueOf(nodeUcmaUsersNoSfbAccount));
		}

		public Optional<Count> getNodeUcmaUsersMessageWaiting() {
			return nodeUcmaUsersMessageWaiting;
		}

		public Builder setNodeUcmaUsersMessageWaiting(final Optional<Count> nodeUcmaUsersMessageWaiting) {
			Arguments.checkNotNull(nodeUcmaUsersMessageWaiting, "nodeUcmaUsersMessageWaiting");
			this.nodeUcmaUsersMessageWaiting = nodeUcmaUsersMessageWaiting;
			return this;
		}

		public Builder setNodeUcmaUsersMessageWaiting(final Count nodeUcmaUsersMessageWaiting) {
			return setNodeUcmaUsersMessageWaiting(Optional.of(nodeUcmaUsersMessageWaiting));
		}

		public Builder setNodeUcmaUsersMessageWaiting(final int nodeUcmaUsersMessageWaiting) {
			return setNodeUcmaUsersMessageWaiting(Count.valueOf(nodeUcmaUsersMessageWaiting));
		}

		public Optional<DateTime> getNodeUcmaLastUserChangeNotify() {
			return nodeUcmaLastUserChangeNotify;
		}

		public Builder setNodeUcmaLastUserChangeNotify(final Optional<DateTime> nodeUcmaLastUserChangeNotify) {
			Arguments.checkNotNull(nodeUcmaLastUserChangeNotify, "nodeUcmaLastUserChangeNotify");
			this.nodeUcmaLastUserChangeNotify = nodeUcmaLastUserChangeNotify;
			return this;
		}

		public Builder setNodeUcmaLastUserChangeNotify(final DateTime nodeUcmaLastUserChangeNotify) {
			return setNodeUcmaLastUserChangeNotify(Optional.of(nodeUcmaLastUserChangeNotify));
		}

		public Optional<DateTime> getNodeUcmaLastUserRefresh() {
			return nodeUcmaLastUserRefresh;
		}

		public Builder setNodeUcmaLastUserRefresh(final Optional<DateTime> nodeUcmaLastUserRefresh) {
			Arguments.checkNotNull(nodeUcmaLastUserRefresh, "nodeUcmaLastUserRefresh");
			this.nodeUcmaLastUserRefresh = nodeUcmaLastUserRefresh;
			return this;
		}

		public Builder setNodeUcmaLastUserRefresh(final DateTime nodeUcmaLastUserRefresh) {
			return setNodeUcmaLastUserRefresh(Optional.of(nodeUcmaLastUserRefresh));
		}

		public Optional<Count> getNodeUcmaLastUserRefreshDuration() {
			return nodeUcmaLastUserRefreshDuration;
		}

		public Builder setNodeUcmaLastUserRefreshDuration(final Optional<Count> nodeUcmaLastUserRefreshDuration) {
			Arguments.checkNotNull(nodeUcmaLastUserRefreshDuration, "nodeUcmaLastUserRefreshDuration");
			this.nodeUcmaLastUserRefreshDuration = nodeUcmaLastUserRefreshDuration;
			return this;
		}

		public Builder setNodeUcmaLastUserRefreshDuration(final Count nodeUcmaLastUserRefreshDuration) {
			return setNodeUcmaLastUserRefreshDuration(Optional.of(nodeUcmaLastUserRefreshDuration));
		}

		public Builder setNodeUcmaLastUserRefreshDuration(final int nodeUcmaLastUserRefreshDuration) {
			return setNodeUcmaLastUserRefreshDuration(Count.valueOf(nodeUcmaLastUserRefreshDuration));
		}

		public NodeDetailStatusRegisteredSfBEndpointList getNodeUcmaRegisteredEndpoints() {
			return nodeUcmaRegisteredEndpoints;
		}

		public Builder setNodeUcmaRegisteredEndpoints(final NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints) {
			Arguments.checkNotNull(nodeUcmaRegisteredEndpoints, "nodeUcmaRegisteredEndpoints");
			this.nodeUcmaRegisteredEndpoints = nodeUcmaRegisteredEndpoints;
			return this;
		}

		public Optional<Count> getNodeUcmaUsedTapiLines() {
			return nodeUcmaUsedTapiLines;
		}

		public Builder setNodeUcmaUsedTapiLines(final Optional<Count> nodeUcmaUsedTapiLines) {
			Arguments.checkNotNull(nodeUcmaUsedTapiLines, "nodeUcmaUsedTapiLines");
			this.nodeUcmaUsedTapiLines = nodeUcmaUsedTapiLines;
			return this;
		}

		public Builder setNodeUcmaUsedTapiLines(final Count nodeUcmaUsedTapiLines) {
			return setNodeUcmaUsedTapiLines(Optional.of(nodeUcmaUsedTapiLines));
		}

		public Builder setNodeUcmaUsedTapiLines(final int nodeUcmaUsedTapiLines) {
			return setNodeUcmaUsedTapiLines(Count.valueOf(nodeUcmaUsedTapiLines));
		}

		public Optional<String> getNodeWebRtcDirectoryName() {
			return nodeWebRtcDirectoryName;
		}

		public Builder setNodeWebRtcDirectoryName(final Optional<String> nodeWebRtcDirectoryName) {
			Arguments.checkNotNull(nodeWebRtcDirectoryName, "nodeWebRtcDirectoryName");
			this.nodeWebRtcDirectoryName = nodeWebRtcDirectoryName;
			return this;
		}

		public Builder setNodeWebRtcDirectoryName(final String nodeWebRtcDirectoryName) {
			return setNodeWebRtcDirectoryName(Optional.of(nodeWebRtcDirectoryName));
		}

		public Optional<Boolean> getNodeWebRtcDirectoryUp() {
			return nodeWebRtcDirectoryUp;
		}

		public Builder setNodeWebRtcDirectoryUp(final Optional<Boolean> nodeWebRtcDirectoryUp) {
			Arguments.checkNotNull(nodeWebRtcDirectoryUp, "nodeWebRtcDirectoryUp");
			this.nodeWebRtcDirectoryUp = nodeWebRtcDirectoryUp;
			return this;
		}

		public Builder setNodeWebRtcDirectoryUp(final Boolean nodeWebRtcDirectoryUp) {
			return setNodeWebRtcDirectoryUp(Optional.of(nodeWebRtcDirectoryUp));
		}

		public Optional<Boolean> getNodeWebRtcDirectoryError() {
			return nodeWebRtcDirectoryError;
		}

		public Builder setNodeWebRtcDirectoryError(final Optional<Boolean> nodeWebRtcDirectoryError) {
			Arguments.checkNotNull(nodeWebRtcDirectoryError, "nodeWebRtcDirectoryError");
			this.nodeWebRtcDirectoryError = nodeWebRtcDirectoryError;
			return this;
		}

		public Builder setNodeWebRtcDirectoryError(final Boolean nodeWebRtcDirectoryError) {
			return setNodeWebRtcDirectoryError(Optional.of(nodeWebRtcDirectoryError));
		}

		public Optional<Count> getNodeWebRtcLoginTimeout() {
			return nodeWebRtcLoginTimeout;
		}

		public Builder setNodeWebRtcLoginTimeout(final Optional<Count> nodeWebRtcLoginTimeout) {
			Arguments.checkNotNull(nodeWebRtcLoginTimeout, "nodeWebRtcLoginTimeout");
			this.nodeWebRtcLoginTimeout = nodeWebRtcLoginTimeout;
			return this;
		}

		public Builder setNodeWebRtcLoginTimeout(final Count nodeWebRtcLoginTimeout) {
			return setNodeWebRtcLoginTimeout(Optional.of(nodeWebRtcLoginTimeout));
		}

		public Optional<WebrtcTransportType> getNodeWebRtcTransportType() {
			return nodeWebRtcTransportType;
		}

		public Builder setNodeWebRtcTransportType(final Optional<WebrtcTransportType> nodeWebRtcTransportType) {
			Arguments.checkNotNull(nodeWebRtcTransportType, "nodeWebRtcTransportType");
			this.nodeWebRtcTransportType = nodeWebRtcTransportType;
			return this;
		}

		public Builder setNodeWebRtcTransportType(final WebrtcTransportType nodeWebRtcTransportType) {
			return setNodeWebRtcTransportType(Optional.of(nodeWebRtcTransportType));
		}

		public Optional<String> getNodeWebRtcAuthDirectoryName() {
			return nodeWebRtcAuthDirectoryName;
		}

		public Builder setNodeWebRtcAuthDirectoryName(final Optional<String> nodeWebRtcAuthDirectoryName) {
			Arguments.checkNotNull(nodeWebRtcAuthDirectoryName, "nodeWebRtcAuthDirectoryName");
			this.nodeWebRtcAuthDirectoryName = nodeWebRtcAuthDirectoryName;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryName(final String nodeWebRtcAuthDirectoryName) {
			return setNodeWebRtcAuthDirectoryName(Optional.of(nodeWebRtcAuthDirectoryName));
		}

		public Optional<Boolean> getNodeWebRtcAuthDirectoryUp() {
			return nodeWebRtcAuthDirectoryUp;
		}

		public Builder setNodeWebRtcAuthDirectoryUp(final Optional<Boolean> nodeWebRtcAuthDirectoryUp) {
			Arguments.checkNotNull(nodeWebRtcAuthDirectoryUp, "nodeWebRtcAuthDirectoryUp");
			this.nodeWebRtcAuthDirectoryUp = nodeWebRtcAuthDirectoryUp;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryUp(final Boolean nodeWebRtcAuthDirectoryUp) {
			return setNodeWebRtcAuthDirectoryUp(Optional.of(nodeWebRtcAuthDirectoryUp));
		}

		public Optional<Boolean> getNodeWebRtcAuthDirectoryError() {
			return nodeWebRtcAuthDirectoryError;
		}

		public Builder setNodeWebRtcAuthDirectoryError(final Optional<Boolean> nodeWebRtcAuthDirectoryError) {
			Arguments.checkNotNull(nodeWebRtcAuthDirectoryError, "nodeWebRtcAuthDirectoryError");
			this.nodeWebRtcAuthDirectoryError = nodeWebRtcAuthDirectoryError;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryError(final Boolean nodeWebRtcAuthDirectoryError) {
			return setNodeWebRtcAuthDirectoryError(Optional.of(nodeWebRtcAuthDirectoryError));
		}

		public Optional<TcpPort> getNodeWebRtcTransportTcpPort() {
			return nodeWebRtcTransportTcpPort;
		}

		public Builder setNodeWebRtcTransportTcpPort(final Optional<TcpPort> nodeWebRtcTransportTcpPort) {
			Arguments.checkNotNull(nodeWebRtcTransportTcpPort, "nodeWebRtcTransportTcpPort");
			this.nodeWebRtcTransportTcpPort = nodeWebRtcTransportTcpPort;
			return this;
		}

		public Builder setNodeWebRtcTransportTcpPort(final TcpPort nodeWebRtcTransportTcpPort) {
			return setNodeWebRtcTransportTcpPort(Optional.of(nodeWebRtcTransportTcpPort));
		}

		public Optional<TcpPort> getNodeWebRtcTransportTlsPort() {
			return nodeWebRtcTransportTlsPort;
		}

		public Builder setNodeWebRtcTransportTlsPort(final Optional<TcpPort> nodeWebRtcTransportTlsPort) {
			Arguments.checkNotNull(nodeWebRtcTransportTlsPort, "nodeWebRtcTransportTlsPort");
			this.nodeWebRtcTransportTlsPort = nodeWebRtcTransportTlsPort;
			return this;
		}

		public Builder setNodeWebRtcTransportTlsPort(final TcpPort nodeWebRtcTransportTlsPort) {
			return setNodeWebRtcTransportTlsPort(Optional.of(nodeWebRtcTransportTlsPort));
		}

		public Optional<WebrtcTransportState> getNodeWebRtcTransportState() {
			return nodeWebRtcTransportState;
		}

		public Builder setNodeWebRtcTransportState(final Optional<WebrtcTransportState> nodeWebRtcTransportState) {
			Arguments.checkNotNull(nodeWebRtcTransportState, "nodeWebRtcTransportState");
			this.nodeWebRtcTransportState = nodeWebRtcTransportState;
			return this;
		}

		public Builder setNodeWebRtcTransportState(final WebrtcTransportState nodeWebRtcTransportState) {
			return setNodeWebRtcTransportState(Optional.of(nodeWebRtcTransportState));
		}

		/**
		 * Each call creates a new instance, so later setter calls do not change instances that
		 * were already built.
		 */
		public NodeDetailStatus build() {
			return new NodeDetailStatus(this);
		}

		/**
		 * Builds a temporary instance just to produce the store. The result is identical to
		 * build().store().
		 */
		public Store store() {
			return build().store();
		}

		/**
		 * Builds an instance on every call, and the value follows the current field values. A
		 * builder changed after being put in a hash-based collection will not be found again.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when they would build equal instances, whatever their identity.
		 * Each call builds twice.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Builds a temporary instance, so the text shows the current builder state in store form.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
