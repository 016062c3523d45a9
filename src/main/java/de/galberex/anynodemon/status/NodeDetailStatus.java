/*
 * Represents one node's detail status as an immutable value with a mutable Builder, and converts
 * it to and from a PbStore of named values and nested list stores. An instance comes from building
 * a Builder, and that Builder can start from defaults, from an existing instance via newBuilder,
 * or from a store via Builder.restore. store() writes required fields unconditionally and optional
 * ones only when present, under the strings held in the Values and Stores enums. Builder.restore
 * reads the same keys back and keeps the defaults for anything missing or unparsable. equals,
 * hashCode and toString cover every field, hashCode caches its result in the one non-final field,
 * and the Builder's versions of these delegate to a freshly built instance.
 */
package de.galberex.anynodemon.status;

import de.galberex.anynodemon.base.CapiSignalingProtocol;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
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

	/**
	 * Returns the same shared object on every call. It is equal, field by field, to what
	 * Builder.newInstance().build() produces, but that call creates a new object each time, so
	 * compare with equals rather than with == unless the reference came from here.
	 */
	public static NodeDetailStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys that are missing or cannot be parsed keep the Builder default, so a partial or empty
	 * store still yields a full instance.
	 */
	public static NodeDetailStatus restore(final PbStore store) {
		// Example: a store holding only nodeComment = "x" gives an instance that differs from
		// getDefaultInstance() only in its comment, and every other field keeps its Builder
		// default. A null store is rejected inside Builder.restore by PbArguments.checkNotNull
		// before any key is read.
		return Builder.restore(store).build();
	}

	/**
	 * Required fields hold plain types and start with a concrete Builder default. Optional fields
	 * are wrapped in PbOptional and start empty. This split decides what store() writes: it writes
	 * required fields unconditionally, and optional ones only when they hold a value.
	 */
	private final String nodeComment;
	private final PbOptional<CsObjectRecordName> nodeObjectRecordName;
	/**
	 * Plain boolean with default false. Unlike the Optional Boolean fields further down it has no
	 * unknown state, so a store without its key restores as false, the same as a stored false.
	 */
	private final boolean nodeEnabled;
	private final NodeType nodeType;
	/**
	 * Kept and persisted separately from nodeEnabled. No code here derives one flag from the
	 * other, so any combination of the two is possible.
	 */
	private final boolean nodeOperational;

	/**
	 * Shares its type and its fromString parsing with nodeObjectRecordName, but it is written and
	 * read under its own key and is independent of that field.
	 */
	private final PbOptional<CsObjectRecordName> nodeNetworkObjectRecordName;
	/**
	 * May hold any InNwInterfaceStatus constant, because the setters accept any of them. store(),
	 * and with it toString(), handles only UP and DOWN, so an instance holding another constant
	 * throws UnimplementedEnumError when it is serialised or printed. equals and hashCode still
	 * work for it.
	 */
	private final PbOptional<InNwInterfaceStatus> nodeNetworkState;

	/**
	 * Parsed back from text with SipsnIri.fromString during restore, so a value survives a round
	 * trip only if fromString accepts the text that store() recorded for it. Otherwise it restores
	 * as empty.
	 */
	private final PbOptional<SipsnIri> nodeRemoteSipDomain;
	/**
	 * Required and defaulting to RegistrationState.NONE. A restored instance carries NONE both
	 * when the key was missing and when its text did not parse, so NONE alone does not show which
	 * case applied.
	 */
	private final RegistrationState nodeRegistrationStatus;

	/**
	 * Required port objects. store() writes them through intValue(), and restore() rebuilds them
	 * with SipsnPort.fromInt. A port is therefore kept across a round trip only if fromInt accepts
	 * its own int value. Otherwise it falls back to the default of 0.
	 */
	private final SipsnPort nodeSipUdpPort;
	private final SipsnPort nodeSipTcpPort;
	private final SipsnPort nodeSipTlsPort;

	/**
	 * Four independent flags. store() writes each one whatever its value, and restore() reads each
	 * back with getValueBool. A missing key leaves the Builder default of false.
	 */
	private final boolean nodeSipUdpEnabled;
	private final boolean nodeSipTcpEnabled;
	private final boolean nodeSipTlsEnabled;
	private final boolean nodeSipSrvEnabled;

	/**
	 * Optional enum state. It is written with setValue and parsed with
	 * SipTransportState.fromString, so stored text that does not parse restores as empty instead
	 * of raising an error.
	 */
	private final PbOptional<SipTransportState> nodeSipTransportState;

	/**
	 * Optional counters. Empty means the count was not reported, and its key is then left out of
	 * the store. A present zero is written as 0, so empty and zero stay distinct after a round
	 * trip.
	 */
	private final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsSuccess;
	private final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsFailed;
	private final PbOptional<PbIntUnsigned> nodeSipSendOptionsSuccess;
	private final PbOptional<PbIntUnsigned> nodeSipSendOptionsFailed;

	/**
	 * Required flag with default false, stored under a key that matches its name, unlike
	 * nodeEnabled.
	 */
	private final boolean nodeNatTraversalEnabled;

	/**
	 * Required list. It defaults to the list type's shared empty instance and is stored as a
	 * nested store under a Stores key, not as a scalar value.
	 */
	private final NodeDetailStatusRegistrationInformationList nodeRegistrations;

	/**
	 * Required counts, unlike the Optional counters above. They have no empty state, so a count
	 * that was never reported and a reported zero look the same, both before and after a restore.
	 */
	private final PbIntUnsigned nodeRegistrarsConfigured;
	private final PbIntUnsigned nodeMaxRegisteredClients;
	/**
	 * Required list. Restore rebuilds it through NodeDetailStatusRegisteredClientList.restore only
	 * when its nested store is present.
	 */
	private final NodeDetailStatusRegisteredClientList nodeRegisteredClients;

	/**
	 * Required list handled the same way as the other nested lists: always written, and restored
	 * only from a present sub-store.
	 */
	private final NodeDetailStatusTransportConnectionList nodeTransportConnections;

	/**
	 * Optional group. Each field is empty unless it was set or restored, and store() writes each
	 * key on its own, so any subset of them may appear in a store.
	 */
	private final PbOptional<PbIntUnsigned> nodeCapiController;
	private final PbOptional<String> nodeCapiDevice;
	private final PbOptional<String> nodeCapiManufacturer;
	/**
	 * Optional enum from the base package. Restore parses it with
	 * CapiSignalingProtocol.fromString, and unknown text restores as empty.
	 */
	private final PbOptional<CapiSignalingProtocol> nodeCapiSignalingProtocol;

	/**
	 * Optional IPC client fields. The address is a plain string with no parsing on either side.
	 * The port goes through intValue() when stored and through TcpPort.fromInt when restored.
	 */
	private final PbOptional<String> nodeIpcClientIpAddress;
	private final PbOptional<TcpPort> nodeIpcClientPort;
	private final PbOptional<IpcClientTransport> nodeIpcClientTransport;
	/**
	 * Optional Boolean, so it has three states: empty, true and false. store() writes only true or
	 * false, and a missing key restores as empty, so all three states survive a round trip.
	 */
	private final PbOptional<Boolean> nodeIpcClientConnected;
	private final PbOptional<IpcClientState> nodeIpcClientState;

	/**
	 * Optional UCMA fields. Strings are stored verbatim and counts as ints, while the three
	 * DateTime fields are stored as text produced by AnmMonitorDateTimeUtils.toString.
	 */
	private final PbOptional<String> nodeUcmaServiceVersion;
	private final PbOptional<PbIntUnsigned> nodeUcmaPlatformVersion;
	private final PbOptional<String> nodeUcmaSfbCoreRuntimeVersion;
	private final PbOptional<String> nodeUcmaOperatingSystemInfo;
	private final PbOptional<DateTime> nodeUcmaServiceStartTime;
	private final PbOptional<String> nodeUcmaApplicationId;
	private final PbOptional<Boolean> nodeUcmaApplicationStarted;
	private final PbOptional<UcmaApplicationState> nodeUcmaApplicationState;
	private final PbOptional<String> nodeUcmaApplicationFailureReason;
	private final PbOptional<String> nodeUcmaApplicationFailureDetails;
	private final PbOptional<String> nodeUcmaApplicationDisplayName;
	private final PbOptional<String> nodeUcmaApplicationSipUri;
	private final PbOptional<String> nodeUcmaApplicationPhoneNumber;
	private final PbOptional<String> nodeUcmaApplicationProxyHost;
	private final PbOptional<TcpPort> nodeUcmaApplicationProxyPort;
	private final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccount;
	private final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccountPhone;
	private final PbOptional<PbIntUnsigned> nodeUcmaUsersNoSfbAccount;
	private final PbOptional<PbIntUnsigned> nodeUcmaUsersMessageWaiting;
	private final PbOptional<DateTime> nodeUcmaLastUserChangeNotify;
	private final PbOptional<DateTime> nodeUcmaLastUserRefresh;
	private final PbOptional<PbIntUnsigned> nodeUcmaLastUserRefreshDuration;
	/**
	 * Required list among otherwise optional UCMA fields. It defaults to the empty list instead of
	 * an empty Optional, and store() writes it whether or not the UCMA scalars are present.
	 */
	private final NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints;
	private final PbOptional<PbIntUnsigned> nodeUcmaUsedTapiLines;

	/**
	 * Optional WebRTC directory and transport fields. Like the other optional groups, each is
	 * written when present and set on restore only when its key reads back and converts.
	 */
	private final PbOptional<String> nodeWebRtcDirectoryName;
	private final PbOptional<Boolean> nodeWebRtcDirectoryUp;
	private final PbOptional<Boolean> nodeWebRtcDirectoryError;

	/**
	 * Optional count. The Builder offers PbIntUnsigned and Optional setters for it, but no int
	 * overload.
	 */
	private final PbOptional<PbIntUnsigned> nodeWebRtcLoginTimeout;
	private final PbOptional<WebrtcTransportType> nodeWebRtcTransportType;
	private final PbOptional<String> nodeWebRtcAuthDirectoryName;
	private final PbOptional<Boolean> nodeWebRtcAuthDirectoryUp;
	private final PbOptional<Boolean> nodeWebRtcAuthDirectoryError;
	private final PbOptional<TcpPort> nodeWebRtcTransportTcpPort;
	private final PbOptional<TcpPort> nodeWebRtcTransportTlsPort;
	/**
	 * Optional enum, written as an object and parsed on restore with
	 * WebrtcTransportState.fromString.
	 */
	private final PbOptional<WebrtcTransportState> nodeWebRtcTransportState;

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
		// The constructor is private, and within this class it is reached only from
		// Builder.build() and the DEFAULT_INSTANCE initialiser, both of which pass a non-null
		// Builder. The check still guards the field reads that follow.
		PbArguments.checkNotNull(builder, "builder");
		// Copies the Builder's references as they are. Builder setters replace references rather
		// than changing the referenced objects, so setter calls made on the same Builder after
		// build() do not reach this instance.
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
		// Every field is final, so the compiler requires each one to be assigned exactly once in
		// this constructor. Pairing the wrong Builder field with a target would still compile, so
		// each assignment must match its name one to one.
		nodeWebRtcTransportState = builder.nodeWebRtcTransportState;
	}

	/**
	 * Not null: the Builder default is a non-null string, and setNodeComment rejects null.
	 */
	public String getNodeComment() {
		return nodeComment;
	}

	public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
		return nodeObjectRecordName;
	}

	public boolean isNodeEnabled() {
		return nodeEnabled;
	}

	/**
	 * Not null. It returns SIP when nothing else was set or restored, including when the stored
	 * type text did not parse.
	 */
	public NodeType getNodeType() {
		return nodeType;
	}

	public boolean isNodeOperational() {
		return nodeOperational;
	}

	public PbOptional<CsObjectRecordName> getNodeNetworkObjectRecordName() {
		return nodeNetworkObjectRecordName;
	}

	public PbOptional<InNwInterfaceStatus> getNodeNetworkState() {
		return nodeNetworkState;
	}

	public PbOptional<SipsnIri> getNodeRemoteSipDomain() {
		return nodeRemoteSipDomain;
	}

	public RegistrationState getNodeRegistrationStatus() {
		return nodeRegistrationStatus;
	}

	/**
	 * A port of 0 here is both the Builder default and what an explicit 0 looks like, so the two
	 * cannot be told apart. The TCP and TLS ports behave the same way.
	 */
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

	public PbOptional<SipTransportState> getNodeSipTransportState() {
		return nodeSipTransportState;
	}

	/**
	 * Returns the held Optional itself, which is empty when the count was not reported. Callers
	 * check isPresent before calling get(), as store() does.
	 */
	public PbOptional<PbIntUnsigned> getNodeSipReceivedOptionsSuccess() {
		return nodeSipReceivedOptionsSuccess;
	}

	public PbOptional<PbIntUnsigned> getNodeSipReceivedOptionsFailed() {
		return nodeSipReceivedOptionsFailed;
	}

	public PbOptional<PbIntUnsigned> getNodeSipSendOptionsSuccess() {
		return nodeSipSendOptionsSuccess;
	}

	public PbOptional<PbIntUnsigned> getNodeSipSendOptionsFailed() {
		return nodeSipSendOptionsFailed;
	}

	public boolean isNodeNatTraversalEnabled() {
		return nodeNatTraversalEnabled;
	}

	/**
	 * Returns the list object held by this instance. Any Builder made by newBuilder() shares the
	 * same reference until it is replaced with a setter.
	 */
	public NodeDetailStatusRegistrationInformationList getNodeRegistrations() {
		return nodeRegistrations;
	}

	/**
	 * Zero by default, with no separate state for a count that was not reported.
	 */
	public PbIntUnsigned getNodeRegistrarsConfigured() {
		return nodeRegistrarsConfigured;
	}

	public PbIntUnsigned getNodeMaxRegisteredClients() {
		return nodeMaxRegisteredClients;
	}

	public NodeDetailStatusRegisteredClientList getNodeRegisteredClients() {
		return nodeRegisteredClients;
	}

	public NodeDetailStatusTransportConnectionList getNodeTransportConnections() {
		return nodeTransportConnections;
	}

	public PbOptional<PbIntUnsigned> getNodeCapiController() {
		return nodeCapiController;
	}

	public PbOptional<String> getNodeCapiDevice() {
		return nodeCapiDevice;
	}

	public PbOptional<String> getNodeCapiManufacturer() {
		return nodeCapiManufacturer;
	}

	public PbOptional<CapiSignalingProtocol> getNodeCapiSignalingProtocol() {
		return nodeCapiSignalingProtocol;
	}

	public PbOptional<String> getNodeIpcClientIpAddress() {
		return nodeIpcClientIpAddress;
	}

	public PbOptional<TcpPort> getNodeIpcClientPort() {
		return nodeIpcClientPort;
	}

	public PbOptional<IpcClientTransport> getNodeIpcClientTransport() {
		return nodeIpcClientTransport;
	}

	/**
	 * Three states: empty when not reported, otherwise true or false.
	 */
	public PbOptional<Boolean> getNodeIpcClientConnected() {
		return nodeIpcClientConnected;
	}

	public PbOptional<IpcClientState> getNodeIpcClientState() {
		return nodeIpcClientState;
	}

	public PbOptional<String> getNodeUcmaServiceVersion() {
		return nodeUcmaServiceVersion;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaPlatformVersion() {
		return nodeUcmaPlatformVersion;
	}

	public PbOptional<String> getNodeUcmaSfbCoreRuntimeVersion() {
		return nodeUcmaSfbCoreRuntimeVersion;
	}

	public PbOptional<String> getNodeUcmaOperatingSystemInfo() {
		return nodeUcmaOperatingSystemInfo;
	}

	/**
	 * A restored value is whatever AnmMonitorDateTimeUtils.fromString makes of the stored text, so
	 * it equals the original only if that text form keeps everything DateTime compares in equals.
	 */
	public PbOptional<DateTime> getNodeUcmaServiceStartTime() {
		return nodeUcmaServiceStartTime;
	}

	public PbOptional<String> getNodeUcmaApplicationId() {
		return nodeUcmaApplicationId;
	}

	public PbOptional<Boolean> getNodeUcmaApplicationStarted() {
		return nodeUcmaApplicationStarted;
	}

	public PbOptional<UcmaApplicationState> getNodeUcmaApplicationState() {
		return nodeUcmaApplicationState;
	}

	public PbOptional<String> getNodeUcmaApplicationFailureReason() {
		return nodeUcmaApplicationFailureReason;
	}

	public PbOptional<String> getNodeUcmaApplicationFailureDetails() {
		return nodeUcmaApplicationFailureDetails;
	}

	public PbOptional<String> getNodeUcmaApplicationDisplayName() {
		return nodeUcmaApplicationDisplayName;
	}

	public PbOptional<String> getNodeUcmaApplicationSipUri() {
		return nodeUcmaApplicationSipUri;
	}

	public PbOptional<String> getNodeUcmaApplicationPhoneNumber() {
		return nodeUcmaApplicationPhoneNumber;
	}

	public PbOptional<String> getNodeUcmaApplicationProxyHost() {
		return nodeUcmaApplicationProxyHost;
	}

	public PbOptional<TcpPort> getNodeUcmaApplicationProxyPort() {
		return nodeUcmaApplicationProxyPort;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaUsersSfbAccount() {
		return nodeUcmaUsersSfbAccount;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaUsersSfbAccountPhone() {
		return nodeUcmaUsersSfbAccountPhone;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaUsersNoSfbAccount() {
		return nodeUcmaUsersNoSfbAccount;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaUsersMessageWaiting() {
		return nodeUcmaUsersMessageWaiting;
	}

	public PbOptional<DateTime> getNodeUcmaLastUserChangeNotify() {
		return nodeUcmaLastUserChangeNotify;
	}

	public PbOptional<DateTime> getNodeUcmaLastUserRefresh() {
		return nodeUcmaLastUserRefresh;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaLastUserRefreshDuration() {
		return nodeUcmaLastUserRefreshDuration;
	}

	/**
	 * Not optional. It is the empty list when nothing was set or restored.
	 */
	public NodeDetailStatusRegisteredSfBEndpointList getNodeUcmaRegisteredEndpoints() {
		return nodeUcmaRegisteredEndpoints;
	}

	public PbOptional<PbIntUnsigned> getNodeUcmaUsedTapiLines() {
		return nodeUcmaUsedTapiLines;
	}

	public PbOptional<String> getNodeWebRtcDirectoryName() {
		return nodeWebRtcDirectoryName;
	}

	public PbOptional<Boolean> getNodeWebRtcDirectoryUp() {
		return nodeWebRtcDirectoryUp;
	}

	public PbOptional<Boolean> getNodeWebRtcDirectoryError() {
		return nodeWebRtcDirectoryError;
	}

	/**
	 * Optional count. The Builder has no int overload for it.
	 */
	public PbOptional<PbIntUnsigned> getNodeWebRtcLoginTimeout() {
		return nodeWebRtcLoginTimeout;
	}

	public PbOptional<WebrtcTransportType> getNodeWebRtcTransportType() {
		return nodeWebRtcTransportType;
	}

	public PbOptional<String> getNodeWebRtcAuthDirectoryName() {
		return nodeWebRtcAuthDirectoryName;
	}

	public PbOptional<Boolean> getNodeWebRtcAuthDirectoryUp() {
		return nodeWebRtcAuthDirectoryUp;
	}

	public PbOptional<Boolean> getNodeWebRtcAuthDirectoryError() {
		return nodeWebRtcAuthDirectoryError;
	}

	public PbOptional<TcpPort> getNodeWebRtcTransportTcpPort() {
		return nodeWebRtcTransportTcpPort;
	}

	public PbOptional<TcpPort> getNodeWebRtcTransportTlsPort() {
		return nodeWebRtcTransportTlsPort;
	}

	/**
	 * Last field. store(), hashCode and equals each finish with this field as well, so a new field
	 * belongs after it in all of them.
	 */
	public PbOptional<WebrtcTransportState> getNodeWebRtcTransportState() {
		return nodeWebRtcTransportState;
	}

	/**
	 * Each optional field is written only when present, and absent keys are left out. restore()
	 * then leaves those fields at their empty default, so an empty optional survives a round trip.
	 * Required fields are always written.
	 */
	public PbStore store() {

		// Creates a fresh store builder on each call. Each key below is written at most once, in
		// the same order as the fields are declared.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The comment is always written, even when it is the default empty string.
		storeBuilder.setValue(Values.NODE_COMMENT.getAddress(), nodeComment);
		// An empty Optional writes nothing here. restore() then sees a missing key, which
		// CsObjectRecordName.fromString turns into empty, so the empty value comes back unchanged.
		if (nodeObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(), nodeObjectRecordName.get());
		}
		// The enabled flag is stored under the key "nodeStatus", not under a name matching the
		// field. restore() reads the same key.
		storeBuilder.setValueBool(Values.NODE_STATUS.getAddress(), nodeEnabled);
		// Written as the enum object. restore() parses this key with NodeType.fromString, so the
		// text that setValue records for a NodeType must be text that fromString accepts, or the
		// type falls back to SIP.
		storeBuilder.setValue(Values.NODE_TYPE.getAddress(), nodeType);
		// Written whatever its value, like every plain boolean field in this method.
		storeBuilder.setValueBool(Values.NODE_OPERATIONAL.getAddress(), nodeOperational);

		if (nodeNetworkObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.NODE_NETWORK_OBJECT_RECORD_NAME.getAddress(), nodeNetworkObjectRecordName.get());
		}
		// The network state is stored as a single boolean, "nodeNetworkUp", rather than by enum
		// name. restore() maps true back to UP and false to DOWN.
		if (nodeNetworkState.isPresent()) {
			// Only a present state reaches this switch. An empty nodeNetworkState writes no key at
			// all, and restore() then leaves the field empty.
			switch (nodeNetworkState.get()) {
			case UP:
				// Example: UP is written as nodeNetworkUp = true and restored as UP, and DOWN is
				// written as false and restored as DOWN. These two cases make up the whole round
				// trip for this field.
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
		// Required enum, written unconditionally. restore() parses it with
		// RegistrationState.fromString and falls back to NONE.
		storeBuilder.setValue(Values.NODE_REGISTRATION_STATUS.getAddress(), nodeRegistrationStatus);

		// Ports are stored as plain ints. A default port of 0 is written too, so after a round
		// trip it comes back as 0 rather than as absent.
		storeBuilder.setValueInt(Values.NODE_SIP_UDP_PORT.getAddress(), nodeSipUdpPort.intValue());
		// Written with intValue(), the same int that SipsnPort.fromInt receives during restore.
		storeBuilder.setValueInt(Values.NODE_SIP_TCP_PORT.getAddress(), nodeSipTcpPort.intValue());
		storeBuilder.setValueInt(Values.NODE_SIP_TLS_PORT.getAddress(), nodeSipTlsPort.intValue());

		// All four flags are written, so a store produced here holds explicit false values rather
		// than missing keys.
		storeBuilder.setValueBool(Values.NODE_SIP_UDP_ENABLED.getAddress(), nodeSipUdpEnabled);
		storeBuilder.setValueBool(Values.NODE_SIP_TCP_ENABLED.getAddress(), nodeSipTcpEnabled);
		storeBuilder.setValueBool(Values.NODE_SIP_TLS_ENABLED.getAddress(), nodeSipTlsEnabled);
		// The key constant is spelled SVR but maps to the string "nodeSipSrvEnabled". The stored
		// name is what restore() reads.
		storeBuilder.setValueBool(Values.NODE_SIP_SVR_ENABLED.getAddress(), nodeSipSrvEnabled);

		// Written as the enum itself, and left out when empty.
		if (nodeSipTransportState.isPresent()) {
			storeBuilder.setValue(Values.NODE_SIP_TRANSPORT_STATE.getAddress(), nodeSipTransportState.get());
		}

		// Example: a present count of 7 is written as 7 and comes back through
		// PbIntUnsigned.fromInt as 7. An empty count writes no key and comes back empty. The three
		// counters below follow the same pattern.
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

		// Required counts are written without a presence check, so a default of 0 is stored as 0,
		// and a restore reads it back as 0.
		storeBuilder.setValueInt(Values.NODE_REGISTRARS_CONFIGURED.getAddress(), nodeRegistrarsConfigured.intValue());
		storeBuilder.setValueInt(Values.NODE_MAX_REGISTERED_CLIENTS.getAddress(), nodeMaxRegisteredClients.intValue());
		// Nested list store, written even when the list is empty, so the key is present in every
		// store this method produces.
		storeBuilder.setStore(Stores.NODE_REGISTERED_CLIENTS.getAddress(), nodeRegisteredClients.store());

		// Same handling as the other nested lists.
		storeBuilder.setStore(Stores.NODE_TRANSPORT_CONNECTIONS.getAddress(), nodeTransportConnections.store());

		// Optional controller number, stored as a plain int through intValue().
		if (nodeCapiController.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_CAPI_CONTROLLER.getAddress(), nodeCapiController.get().intValue());
		}
		if (nodeCapiDevice.isPresent()) {
			// Strings are written verbatim, and restore() reads them back without parsing, so any
			// string value, including an empty one, survives.
			storeBuilder.setValue(Values.NODE_CAPI_DEVICE.getAddress(), nodeCapiDevice.get());
		}
		if (nodeCapiManufacturer.isPresent()) {
			storeBuilder.setValue(Values.NODE_CAPI_MANUFACTURER.getAddress(), nodeCapiManufacturer.get());
		}
		if (nodeCapiSignalingProtocol.isPresent()) {
			// Enum written as an object, then parsed with CapiSignalingProtocol.fromString during
			// restore.
			storeBuilder.setValue(Values.NODE_CAPI_SIGNALING_PROTOCOL.getAddress(), nodeCapiSignalingProtocol.get());
		}

		if (nodeIpcClientIpAddress.isPresent()) {
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_IP_ADDRESS.getAddress(), nodeIpcClientIpAddress.get());
		}
		if (nodeIpcClientPort.isPresent()) {
			// Port stored as an int through intValue(). restore() rebuilds it with
			// TcpPort.fromInt.
			storeBuilder.setValueInt(Values.NODE_IPC_CLIENT_PORT.getAddress(), nodeIpcClientPort.get().intValue());
		}
		if (nodeIpcClientTransport.isPresent()) {
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_TRANSPORT.getAddress(), nodeIpcClientTransport.get());
		}
		if (nodeIpcClientConnected.isPresent()) {
			// Written with setValueBool, which matches the getValueBool read in restore(), so only
			// true or false is stored here.
			storeBuilder.setValueBool(Values.NODE_IPC_CLIENT_CONNECTED.getAddress(), nodeIpcClientConnected.get());
		}
		if (nodeIpcClientState.isPresent()) {
			// Enum state written as an object and parsed on restore with
			// IpcClientState.fromString.
			storeBuilder.setValue(Values.NODE_IPC_CLIENT_STATE.getAddress(), nodeIpcClientState.get());
		}

		if (nodeUcmaServiceVersion.isPresent()) {
			// From here on, the UCMA string fields are written verbatim whenever they are present.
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
			// Three-state flag: the key appears only when the Optional is present, so a missing
			// key and the empty Optional correspond to each other.
			storeBuilder.setValueBool(Values.NODE_UCMA_APPLICATION_STARTED.getAddress(), nodeUcmaApplicationStarted.get());
		}
		if (nodeUcmaApplicationState.isPresent()) {
			// Enum written as an object. UcmaApplicationState.fromString reads it back, and
			// unknown text restores as empty.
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
			// Proxy port written as an int and rebuilt with TcpPort.fromInt during restore.
			storeBuilder.setValueInt(Values.NODE_UCMA_APPLICATION_PROXY_PORT.getAddress(), nodeUcmaApplicationProxyPort.get().intValue());
		}
		if (nodeUcmaUsersSfbAccount.isPresent()) {
			// User counts, each written as an int when present. An empty count and a present zero
			// stay distinct after a round trip.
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
			// Formatted with the same helper as the service start time, and the last-refresh
			// timestamp below follows the same pattern.
			storeBuilder.setValue(Values.NODE_UCMA_LAST_USER_CHANGE_NOTIFY.getAddress(), AnmMonitorDateTimeUtils.toString(nodeUcmaLastUserChangeNotify.get()));
		}
		if (nodeUcmaLastUserRefresh.isPresent()) {
			storeBuilder.setValue(Values.NODE_UCMA_LAST_USER_REFRESH.getAddress(), AnmMonitorDateTimeUtils.toString(nodeUcmaLastUserRefresh.get()));
		}
		if (nodeUcmaLastUserRefreshDuration.isPresent()) {
			// Duration written as a plain int. Neither side converts units.
			storeBuilder.setValueInt(Values.NODE_UCMA_LAST_USER_REFRESH_DURATION.getAddress(), nodeUcmaLastUserRefreshDuration.get().intValue());
		}
		// Unlike the UCMA scalars around it, the endpoint list is not optional and is always
		// written.
		storeBuilder.setStore(Stores.NODE_UCMA_REGISTERED_ENDPOINTS.getAddress(), nodeUcmaRegisteredEndpoints.store());
		if (nodeUcmaUsedTapiLines.isPresent()) {
			// Written after the endpoint list, which keeps the key order aligned with the field
			// order.
			storeBuilder.setValueInt(Values.NODE_UCMA_USED_TAPI_LINES.getAddress(), nodeUcmaUsedTapiLines.get().intValue());
		}

		if (nodeWebRtcDirectoryName.isPresent()) {
			// WebRTC directory name written verbatim when present.
			storeBuilder.setValue(Values.NODE_WEB_RTC_DIRECTORY_NAME.getAddress(), nodeWebRtcDirectoryName.get());
		}
		if (nodeWebRtcDirectoryUp.isPresent()) {
			// Directory flags are written with setValueBool when present, and absent when empty.
			storeBuilder.setValueBool(Values.NODE_WEB_RTC_DIRECTORY_UP.getAddress(), nodeWebRtcDirectoryUp.get());
		}
		if (nodeWebRtcDirectoryError.isPresent()) {
			storeBuilder.setValueBool(Values.NODE_WEB_RTC_DIRECTORY_ERROR.getAddress(), nodeWebRtcDirectoryError.get());
		}

		if (nodeWebRtcLoginTimeout.isPresent()) {
			// Timeout count written as an int when present.
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_LOGIN_TIMEOUT.getAddress(), nodeWebRtcLoginTimeout.get().intValue());
		}
		if (nodeWebRtcTransportType.isPresent()) {
			// Enum written as an object and parsed with WebrtcTransportType.fromString during
			// restore.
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
			// Both WebRTC ports are written as ints and rebuilt with TcpPort.fromInt during
			// restore.
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_TRANSPORT_TCP_PORT.getAddress(), nodeWebRtcTransportTcpPort.get().intValue());
		}
		if (nodeWebRtcTransportTlsPort.isPresent()) {
			storeBuilder.setValueInt(Values.NODE_WEB_RTC_TRANSPORT_TLS_PORT.getAddress(), nodeWebRtcTransportTlsPort.get().intValue());
		}
		if (nodeWebRtcTransportState.isPresent()) {
			// Last key written. The enum is parsed back with WebrtcTransportState.fromString.
			storeBuilder.setValue(Values.NODE_WEB_RTC_TRANSPORT_STATE.getAddress(), nodeWebRtcTransportState.get());
		}

		// Each call builds a new store and nothing is cached, so toString() and Builder.store()
		// pay this cost on every call.
		return storeBuilder.build();
	}

	/**
	 * The returned Builder starts with this instance's values. Changing it does not affect this
	 * instance.
	 */
	public Builder newBuilder() {
		// Builder.copyOf copies the field references, so the new Builder and this instance share
		// the same value objects until a setter replaces one.
		return Builder.copyOf(this);
	}

	/**
	 * Any field added to the class must be added here, in equals, in store(), in restore(), in
	 * both constructors and in the Builder. Otherwise equal-looking instances may hash or compare
	 * differently, or the field may be lost on a round trip.
	 */
	@Override
	public int hashCode() {

		// The cache is read once into a local, so this call works with one consistent value even
		// if another thread writes hash at the same moment.
		int result = hash;
		// A real hash of 0 is indistinguishable from "not computed", so such an instance
		// recomputes the hash on every call. The result stays correct.
		if (result == 0) {
			// Example of the first step: result starts at 1, and for a comment "a", whose String
			// hash is 97, it becomes 31 * 1 + 97 = 128. Each later field multiplies by 31 and adds
			// its own hash, and int overflow wraps silently, which is harmless here.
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
			// The result is stored even when it is zero, but a stored zero reads back as not
			// computed, so only a non-zero result saves work on later calls.
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Identity check first, which also covers DEFAULT_INSTANCE compared with itself.
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here. The class is final, so
		// no subclass can make the comparison asymmetric.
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
		// Primitive booleans are compared with !=, and reference fields with equals. The fields
		// are checked in the same order as in hashCode, and the first mismatch returns.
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
		// Lists are compared through their own equals method, so equality of two instances depends
		// on how the list types define it.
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

		// Reached only when every field matched.
		return true;
	}

	/**
	 * The text form is the store's text form. Any change to keys or to which fields are written
	 * also changes toString output.
	 */
	@Override
	public String toString() {
		// Because it goes through store(), an instance whose nodeNetworkState is neither UP nor
		// DOWN throws here instead of returning text.
		return store().toString();
	}

	/**
	 * Keys for the nested list stores. The strings are the persisted names. Renaming one makes
	 * previously stored data unreadable for that list.
	 */
	private enum Stores implements PbStoreField {

		/**
		 * Four nested lists. Each string is the key of a sub-store that holds that list's own
		 * stored form, produced by the list's store() and read back by its restore().
		 */
		NODE_REGISTRATIONS("nodeRegistrations"),
		NODE_REGISTERED_CLIENTS("nodeRegisteredClients"),
		NODE_TRANSPORT_CONNECTIONS("nodeTransportConnections"),
		NODE_UCMA_REGISTERED_ENDPOINTS("nodeUcmaRegisteredEndpoints"),

		/**
		 * The semicolon on its own line ends the constant list, so a new constant can be added
		 * with a trailing comma.
		 */
		;

		/**
		 * Built once per constant in the constructor and shared by every store() and restore()
		 * call.
		 */
		private final PbStoreAddress address;

		/**
		 * Each address is created once per constant when the enum is initialised.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			// PbStoreAddress.newInstance turns the persisted name into the key type that the
			// PbStore methods take.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			// Implements PbStoreField, so these constants can be passed wherever that interface is
			// expected.
			return address;
		}

	}

	/**
	 * Keys for scalar values. The strings, not the constant names, are what appear in a Store, so
	 * they must stay stable for stored data to restore.
	 */
	private enum Values implements PbStoreField {

		/**
		 * Each constant names one scalar key. Most strings repeat the field name, but the keys for
		 * nodeEnabled and nodeNetworkState do not.
		 */
		NODE_COMMENT("nodeComment"),
		NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
		/**
		 * Key for the nodeEnabled field.
		 */
		NODE_STATUS("nodeStatus"),
		NODE_TYPE("nodeType"),
		NODE_OPERATIONAL("nodeOperational"),
		NODE_NETWORK_OBJECT_RECORD_NAME("nodeNetworkObjectRecordName"),
		/**
		 * Key for nodeNetworkState, which is stored as this boolean.
		 */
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
		/**
		 * The three DateTime keys hold text produced by AnmMonitorDateTimeUtils.toString.
		 */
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
		/**
		 * There are no keys here for the four list fields, because they are kept in Stores.
		 */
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

		/**
		 * Ends the constant list, in the same layout as Stores.
		 */
		;

		private final PbStoreAddress address;

		/**
		 * Same construction as in Stores: the name is null-checked and its address is made once.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Mutable builder with defaults for every field. Required fields start with a concrete
	 * default, and optional fields start empty.
	 */
	public static final class Builder {

		/**
		 * Starts from the field initialisers below, which are also the defaults that restore()
		 * keeps for missing keys.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Null is rejected in the copying constructor by PbArguments.checkNotNull.
		 */
		public static Builder copyOf(final NodeDetailStatus source) {
			return new Builder(source);
		}

		/**
		 * Reads every known key. A key that is absent or does not parse leaves the default in
		 * place, and unknown keys are ignored. Only a null store is rejected.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Starts from defaults, then overwrites one field for each key that reads back and
			// converts. The order of the reads does not affect the result, because each key sets
			// only its own field.
			final Builder builder = newInstance();
			// Read as a raw string with no parsing, so any stored text, including an empty one,
			// becomes the comment.
			final PbOptional<String> nodeComment = store.getValue(Values.NODE_COMMENT.getAddress());
			if (nodeComment.isPresent()) {
				builder.setNodeComment(nodeComment.get());
			}
			// fromString takes the Optional straight from the store, so a missing key and an
			// unparsable value both end up empty here.
			final PbOptional<CsObjectRecordName> nodeObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME.getAddress()));
			if (nodeObjectRecordName.isPresent()) {
				// The Optional overload of the setter is used, so the present value is passed
				// through unchanged.
				builder.setNodeObjectRecordName(nodeObjectRecordName);
			}
			// The nodeStatus key feeds nodeEnabled. Without it, the Builder default of false
			// stays.
			final PbOptional<Boolean> nodeEnabled = store.getValueBool(Values.NODE_STATUS.getAddress());
			if (nodeEnabled.isPresent()) {
				builder.setNodeEnabled(nodeEnabled.get());
			}
			// NodeType text that does not parse leaves SIP in place.
			final PbOptional<NodeType> nodeType = NodeType.fromString(store.getValue(Values.NODE_TYPE.getAddress()));
			if (nodeType.isPresent()) {
				builder.setNodeType(nodeType.get());
			}
			final PbOptional<Boolean> nodeOperational = store.getValueBool(Values.NODE_OPERATIONAL.getAddress());
			if (nodeOperational.isPresent()) {
				builder.setNodeOperational(nodeOperational.get());
			}
			final PbOptional<CsObjectRecordName> nodeNetworkObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NETWORK_OBJECT_RECORD_NAME.getAddress()));
			if (nodeNetworkObjectRecordName.isPresent()) {
				builder.setNodeNetworkObjectRecordName(nodeNetworkObjectRecordName);
			}
			// Read back as a boolean because store() writes the network state that way.
			final PbOptional<Boolean> nodeNetworkState = store.getValueBool(Values.NODE_NETWORK_UP.getAddress());
			if (nodeNetworkState.isPresent()) {
				// True maps to UP and anything else to DOWN. No other InNwInterfaceStatus constant
				// can come out of a restore.
				if (nodeNetworkState.get()) {
					builder.setNodeNetworkState(InNwInterfaceStatus.UP);
				} else {
					builder.setNodeNetworkState(InNwInterfaceStatus.DOWN);
				}
			}
			// Text that SipsnIri.fromString rejects leaves the domain empty.
			final PbOptional<SipsnIri> nodeRemoteSipDomain = SipsnIri.fromString(store.getValue(Values.NODE_REMOTE_SIP_DOMAIN.getAddress()));
			if (nodeRemoteSipDomain.isPresent()) {
				builder.setNodeRemoteSipDomain(nodeRemoteSipDomain);
			}
			// Missing or unparsable text keeps NONE.
			final PbOptional<RegistrationState> nodeRegistrationStatus = RegistrationState.fromString(store.getValue(Values.NODE_REGISTRATION_STATUS.getAddress()));
			if (nodeRegistrationStatus.isPresent()) {
				builder.setNodeRegistrationStatus(nodeRegistrationStatus.get());
			}
			// A stored int outside what SipsnPort.fromInt accepts gives empty here, and the port
			// keeps its default of 0.
			final PbOptional<SipsnPort> nodeSipUdpPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_UDP_PORT.getAddress()));
			if (nodeSipUdpPort.isPresent()) {
				builder.setNodeSipUdpPort(nodeSipUdpPort.get());
			}
			final PbOptional<SipsnPort> nodeSipTcpPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_TCP_PORT.getAddress()));
			if (nodeSipTcpPort.isPresent()) {
				builder.setNodeSipTcpPort(nodeSipTcpPort.get());
			}
			final PbOptional<SipsnPort> nodeSipTlsPort = SipsnPort.fromInt(store.getValueInt(Values.NODE_SIP_TLS_PORT.getAddress()));
			if (nodeSipTlsPort.isPresent()) {
				builder.setNodeSipTlsPort(nodeSipTlsPort.get());
			}
			// Each boolean key that reads back overwrites the default false, and a missing key
			// leaves it unchanged.
			final PbOptional<Boolean> nodeSipUdpEnabled = store.getValueBool(Values.NODE_SIP_UDP_ENABLED.getAddress());
			if (nodeSipUdpEnabled.isPresent()) {
				builder.setNodeSipUdpEnabled(nodeSipUdpEnabled.get());
			}
			final PbOptional<Boolean> nodeSipTcpEnabled = store.getValueBool(Values.NODE_SIP_TCP_ENABLED.getAddress());
			if (nodeSipTcpEnabled.isPresent()) {
				builder.setNodeSipTcpEnabled(nodeSipTcpEnabled.get());
			}
			final PbOptional<Boolean> nodeSipTlsEnabled = store.getValueBool(Values.NODE_SIP_TLS_ENABLED.getAddress());
			if (nodeSipTlsEnabled.isPresent()) {
				builder.setNodeSipTlsEnabled(nodeSipTlsEnabled.get());
			}
			final PbOptional<Boolean> nodeSipSrvEnabled = store.getValueBool(Values.NODE_SIP_SVR_ENABLED.getAddress());
			if (nodeSipSrvEnabled.isPresent()) {
				builder.setNodeSipSrvEnabled(nodeSipSrvEnabled.get());
			}
			// Uses the plain-value overload with get(), while the neighbouring optional fields
			// pass the Optional. Both paths reach the same Optional setter with a present value.
			final PbOptional<SipTransportState> nodeSipTransportState = SipTransportState.fromString(store.getValue(Values.NODE_SIP_TRANSPORT_STATE.getAddress()));
			if (nodeSipTransportState.isPresent()) {
				builder.setNodeSipTransportState(nodeSipTransportState.get());
			}
			// PbIntUnsigned.fromInt receives the Optional int straight from the store. A missing
			// key, or a value fromInt does not accept, leaves the counter empty.
			final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_SUCCESS.getAddress()));
			if (nodeSipReceivedOptionsSuccess.isPresent()) {
				builder.setNodeSipReceivedOptionsSuccess(nodeSipReceivedOptionsSuccess);
			}
			final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_SIP_RECEIVED_OPTIONS_FAILED.getAddress()));
			if (nodeSipReceivedOptionsFailed.isPresent()) {
				builder.setNodeSipReceivedOptionsFailed(nodeSipReceivedOptionsFailed);
			}
			final PbOptional<PbIntUnsigned> nodeSipSendOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_SIP_SEND_OPTIONS_SUCCESS.getAddress()));
			if (nodeSipSendOptionsSuccess.isPresent()) {
				builder.setNodeSipSendOptionsSuccess(nodeSipSendOptionsSuccess);
			}
			final PbOptional<PbIntUnsigned> nodeSipSendOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_SIP_SEND_OPTIONS_FAILED.getAddress()));
			if (nodeSipSendOptionsFailed.isPresent()) {
				builder.setNodeSipSendOptionsFailed(nodeSipSendOptionsFailed);
			}
			final PbOptional<Boolean> nodeNatTraversalEnabled = store.getValueBool(Values.NODE_NAT_TRAVERSAL_ENABLED.getAddress());
			if (nodeNatTraversalEnabled.isPresent()) {
				builder.setNodeNatTraversalEnabled(nodeNatTraversalEnabled.get());
			}
			// The nested list store is restored by the list type itself. If it is absent, the
			// empty list default stays.
			final PbOptional<PbStore> nodeRegistrationsStore = store.getStore(Stores.NODE_REGISTRATIONS.getAddress());
			if (nodeRegistrationsStore.isPresent()) {
				builder.setNodeRegistrations(NodeDetailStatusRegistrationInformationList.restore(nodeRegistrationsStore.get()));
			}
			// Unlike the optional counters, a failed read here leaves the required default of 0
			// rather than an empty value.
			final PbOptional<PbIntUnsigned> nodeRegistrarsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_REGISTRARS_CONFIGURED.getAddress()));
			if (nodeRegistrarsConfigured.isPresent()) {
				builder.setNodeRegistrarsConfigured(nodeRegistrarsConfigured.get());
			}
			final PbOptional<PbIntUnsigned> nodeMaxRegisteredClients = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_MAX_REGISTERED_CLIENTS.getAddress()));
			if (nodeMaxRegisteredClients.isPresent()) {
				builder.setNodeMaxRegisteredClients(nodeMaxRegisteredClients.get());
			}
			// The nested list store is handed to the list type's own restore, and its absence
			// keeps the empty list.
			final PbOptional<PbStore> nodeRegisteredClientsStore = store.getStore(Stores.NODE_REGISTERED_CLIENTS.getAddress());
			if (nodeRegisteredClientsStore.isPresent()) {
				builder.setNodeRegisteredClients(NodeDetailStatusRegisteredClientList.restore(nodeRegisteredClientsStore.get()));
			}
			final PbOptional<PbStore> nodeTransportConnectionsStore = store.getStore(Stores.NODE_TRANSPORT_CONNECTIONS.getAddress());
			if (nodeTransportConnectionsStore.isPresent()) {
				builder.setNodeTransportConnections(NodeDetailStatusTransportConnectionList.restore(nodeTransportConnectionsStore.get()));
			}
			// The CAPI controller is read as an int and converted the same way as the counters.
			final PbOptional<PbIntUnsigned> nodeCapiController = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_CAPI_CONTROLLER.getAddress()));
			if (nodeCapiController.isPresent()) {
				builder.setNodeCapiController(nodeCapiController);
			}
			// Strings are taken as stored. Only a missing key leaves the field empty.
			final PbOptional<String> nodeCapiDevice = store.getValue(Values.NODE_CAPI_DEVICE.getAddress());
			if (nodeCapiDevice.isPresent()) {
				builder.setNodeCapiDevice(nodeCapiDevice);
			}
			final PbOptional<String> nodeCapiManufacturer = store.getValue(Values.NODE_CAPI_MANUFACTURER.getAddress());
			if (nodeCapiManufacturer.isPresent()) {
				builder.setNodeCapiManufacturer(nodeCapiManufacturer);
			}

			// Enum text is parsed by CapiSignalingProtocol.fromString, and unknown text leaves the
			// field empty.
			final PbOptional<CapiSignalingProtocol> nodeCapiSignalingProtocol = CapiSignalingProtocol.fromString(store.getValue(Values.NODE_CAPI_SIGNALING_PROTOCOL.getAddress()));
			if (nodeCapiSignalingProtocol.isPresent()) {
				builder.setNodeCapiSignalingProtocol(nodeCapiSignalingProtocol);
			}

			final PbOptional<String> nodeIpcClientIpAddress = store.getValue(Values.NODE_IPC_CLIENT_IP_ADDRESS.getAddress());
			if (nodeIpcClientIpAddress.isPresent()) {
				builder.setNodeIpcClientIpAddress(nodeIpcClientIpAddress);
			}
			// TcpPort.fromInt turns the stored int into a port. Anything it does not accept leaves
			// the field empty.
			final PbOptional<TcpPort> nodeIpcClientPort = TcpPort.fromInt(store.getValueInt(Values.NODE_IPC_CLIENT_PORT.getAddress()));
			if (nodeIpcClientPort.isPresent()) {
				builder.setNodeIpcClientPort(nodeIpcClientPort);
			}
			final PbOptional<IpcClientTransport> nodeIpcClientTransport = IpcClientTransport.fromString(store.getValue(Values.NODE_IPC_CLIENT_TRANSPORT.getAddress()));
			if (nodeIpcClientTransport.isPresent()) {
				builder.setNodeIpcClientTransport(nodeIpcClientTransport);
			}
			final PbOptional<Boolean> nodeIpcClientConnected = store.getValueBool(Values.NODE_IPC_CLIENT_CONNECTED.getAddress());
			if (nodeIpcClientConnected.isPresent()) {
				builder.setNodeIpcClientConnected(nodeIpcClientConnected);
			}
			// Uses the plain-value overload with get(), with the same outcome as passing the
			// Optional.
			final PbOptional<IpcClientState> nodeIpcClientState = IpcClientState.fromString(store.getValue(Values.NODE_IPC_CLIENT_STATE.getAddress()));
			if (nodeIpcClientState.isPresent()) {
				builder.setNodeIpcClientState(nodeIpcClientState.get());
			}

			final PbOptional<String> nodeUcmaServiceVersion = store.getValue(Values.NODE_UCMA_SERVICE_VERSION.getAddress());
			if (nodeUcmaServiceVersion.isPresent()) {
				builder.setNodeUcmaServiceVersion(nodeUcmaServiceVersion);
			}
			// Read back as an int through Count.fromInt.
			final PbOptional<PbIntUnsigned> nodeUcmaPlatformVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_PLATFORM_VERSION.getAddress()));
			if (nodeUcmaPlatformVersion.isPresent()) {
				builder.setNodeUcmaPlatformVersion(nodeUcmaPlatformVersion);
			}
			final PbOptional<String> nodeUcmaSfbCoreRuntimeVersion = store.getValue(Values.NODE_UCMA_SFB_CORE_RUNTIME_VERSION.getAddress());
			if (nodeUcmaSfbCoreRuntimeVersion.isPresent()) {
				builder.setNodeUcmaSfbCoreRuntimeVersion(nodeUcmaSfbCoreRuntimeVersion);
			}
			final PbOptional<String> nodeUcmaOperatingSystemInfo = store.getValue(Values.NODE_UCMA_OPERATING_SYSTEM_INFO.getAddress());
			if (nodeUcmaOperatingSystemInfo.isPresent()) {
				builder.setNodeUcmaOperatingSystemInfo(nodeUcmaOperatingSystemInfo);
			}
			// Parsed with the same helper store() used to format it. A string in another format
			// leaves the field empty.
			final PbOptional<DateTime> nodeUcmaServiceStartTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_SERVICE_START_TIME.getAddress()));
			if (nodeUcmaServiceStartTime.isPresent()) {
				builder.setNodeUcmaServiceStartTime(nodeUcmaServiceStartTime);
			}

			// UCMA strings are copied without parsing.
			final PbOptional<String> nodeUcmaApplicationId = store.getValue(Values.NODE_UCMA_APPLICATION_ID.getAddress());
			if (nodeUcmaApplicationId.isPresent()) {
				builder.setNodeUcmaApplicationId(nodeUcmaApplicationId);
			}
			final PbOptional<Boolean> nodeUcmaApplicationStarted = store.getValueBool(Values.NODE_UCMA_APPLICATION_STARTED.getAddress());
			if (nodeUcmaApplicationStarted.isPresent()) {
				builder.setNodeUcmaApplicationStarted(nodeUcmaApplicationStarted);
			}
			// Uses get() with the plain overload, like the IPC state above.
			final PbOptional<UcmaApplicationState> nodeUcmaApplicationState = UcmaApplicationState.fromString(store.getValue(Values.NODE_UCMA_APPLICATION_STATE.getAddress()));
			if (nodeUcmaApplicationState.isPresent()) {
				builder.setNodeUcmaApplicationState(nodeUcmaApplicationState.get());
			}
			final PbOptional<String> nodeUcmaApplicationFailureReason = store.getValue(Values.NODE_UCMA_APPLICATION_FAILURE_REASON.getAddress());
			if (nodeUcmaApplicationFailureReason.isPresent()) {
				builder.setNodeUcmaApplicationFailureReason(nodeUcmaApplicationFailureReason);
			}
			final PbOptional<String> nodeUcmaApplicationFailureDetails = store.getValue(Values.NODE_UCMA_APPLICATION_FAILURE_DETAILS.getAddress());
			if (nodeUcmaApplicationFailureDetails.isPresent()) {
				builder.setNodeUcmaApplicationFailureDetails(nodeUcmaApplicationFailureDetails);
			}
			final PbOptional<String> nodeUcmaApplicationDisplayName = store.getValue(Values.NODE_UCMA_APPLICATION_DISPLAY_NAME.getAddress());
			if (nodeUcmaApplicationDisplayName.isPresent()) {
				builder.setNodeUcmaApplicationDisplayName(nodeUcmaApplicationDisplayName);
			}
			final PbOptional<String> nodeUcmaApplicationSipUri = store.getValue(Values.NODE_UCMA_APPLICATION_SIP_URI.getAddress());
			if (nodeUcmaApplicationSipUri.isPresent()) {
				builder.setNodeUcmaApplicationSipUri(nodeUcmaApplicationSipUri);
			}
			final PbOptional<String> nodeUcmaApplicationPhoneNumber = store.getValue(Values.NODE_UCMA_APPLICATION_PHONE_NUMBER.getAddress());
			if (nodeUcmaApplicationPhoneNumber.isPresent()) {
				builder.setNodeUcmaApplicationPhoneNumber(nodeUcmaApplicationPhoneNumber);
			}
			final PbOptional<String> nodeUcmaApplicationProxyHost = store.getValue(Values.NODE_UCMA_APPLICATION_PROXY_HOST.getAddress());
			if (nodeUcmaApplicationProxyHost.isPresent()) {
				builder.setNodeUcmaApplicationProxyHost(nodeUcmaApplicationProxyHost);
			}
			// Proxy port restored through TcpPort.fromInt.
			final PbOptional<TcpPort> nodeUcmaApplicationProxyPort = TcpPort.fromInt(store.getValueInt(Values.NODE_UCMA_APPLICATION_PROXY_PORT.getAddress()));
			if (nodeUcmaApplicationProxyPort.isPresent()) {
				builder.setNodeUcmaApplicationProxyPort(nodeUcmaApplicationProxyPort);
			}
			// User counts go through PbIntUnsigned.fromInt. Each one stays empty unless its key
			// reads back and converts.
			final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccount = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT.getAddress()));
			if (nodeUcmaUsersSfbAccount.isPresent()) {
				builder.setNodeUcmaUsersSfbAccount(nodeUcmaUsersSfbAccount);
			}
			final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccountPhone = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_SFB_ACCOUNT_PHONE.getAddress()));
			if (nodeUcmaUsersSfbAccountPhone.isPresent()) {
				builder.setNodeUcmaUsersSfbAccountPhone(nodeUcmaUsersSfbAccountPhone);
			}
			final PbOptional<PbIntUnsigned> nodeUcmaUsersNoSfbAccount = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_NO_SFB_ACCOUNT.getAddress()));
			if (nodeUcmaUsersNoSfbAccount.isPresent()) {
				builder.setNodeUcmaUsersNoSfbAccount(nodeUcmaUsersNoSfbAccount);
			}
			final PbOptional<PbIntUnsigned> nodeUcmaUsersMessageWaiting = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_USERS_MESSAGE_WAITING.getAddress()));
			if (nodeUcmaUsersMessageWaiting.isPresent()) {
				builder.setNodeUcmaUsersMessageWaiting(nodeUcmaUsersMessageWaiting);
			}
			// Both user timestamps are parsed with the same helper as the service start time, and
			// text in another format leaves them empty.
			final PbOptional<DateTime> nodeUcmaLastUserChangeNotify = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_LAST_USER_CHANGE_NOTIFY.getAddress()));
			if (nodeUcmaLastUserChangeNotify.isPresent()) {
				builder.setNodeUcmaLastUserChangeNotify(nodeUcmaLastUserChangeNotify);
			}
			final PbOptional<DateTime> nodeUcmaLastUserRefresh = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.NODE_UCMA_LAST_USER_REFRESH.getAddress()));
			if (nodeUcmaLastUserRefresh.isPresent()) {
				builder.setNodeUcmaLastUserRefresh(nodeUcmaLastUserRefresh);
			}
			final PbOptional<PbIntUnsigned> nodeUcmaLastUserRefreshDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_LAST_USER_REFRESH_DURATION.getAddress()));
			if (nodeUcmaLastUserRefreshDuration.isPresent()) {
				builder.setNodeUcmaLastUserRefreshDuration(nodeUcmaLastUserRefreshDuration);
			}
			// The endpoint list is restored from its nested store when present. Otherwise the
			// empty list stays.
			final PbOptional<PbStore> nodeUcmaRegisteredEndpointsStore = store.getStore(Stores.NODE_UCMA_REGISTERED_ENDPOINTS.getAddress());
			if (nodeUcmaRegisteredEndpointsStore.isPresent()) {
				builder.setNodeUcmaRegisteredEndpoints(NodeDetailStatusRegisteredSfBEndpointList.restore(nodeUcmaRegisteredEndpointsStore.get()));
			}
			// Last UCMA value, converted like the other counts.
			final PbOptional<PbIntUnsigned> nodeUcmaUsedTapiLines = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_UCMA_USED_TAPI_LINES.getAddress()));
			if (nodeUcmaUsedTapiLines.isPresent()) {
				builder.setNodeUcmaUsedTapiLines(nodeUcmaUsedTapiLines);
			}

			// WebRTC strings are copied without parsing.
			final PbOptional<String> nodeWebRtcDirectoryName = store.getValue(Values.NODE_WEB_RTC_DIRECTORY_NAME.getAddress());
			if (nodeWebRtcDirectoryName.isPresent()) {
				builder.setNodeWebRtcDirectoryName(nodeWebRtcDirectoryName);
			}
			final PbOptional<Boolean> nodeWebRtcDirectoryUp = store.getValueBool(Values.NODE_WEB_RTC_DIRECTORY_UP.getAddress());
			if (nodeWebRtcDirectoryUp.isPresent()) {
				builder.setNodeWebRtcDirectoryUp(nodeWebRtcDirectoryUp);
			}
			final PbOptional<Boolean> nodeWebRtcDirectoryError = store.getValueBool(Values.NODE_WEB_RTC_DIRECTORY_ERROR.getAddress());
			if (nodeWebRtcDirectoryError.isPresent()) {
				builder.setNodeWebRtcDirectoryError(nodeWebRtcDirectoryError);
			}

			// Login timeout converted through PbIntUnsigned.fromInt.
			final PbOptional<PbIntUnsigned> nodeWebRtcLoginTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.NODE_WEB_RTC_LOGIN_TIMEOUT.getAddress()));
			if (nodeWebRtcLoginTimeout.isPresent()) {
				builder.setNodeWebRtcLoginTimeout(nodeWebRtcLoginTimeout);
			}
			// Transport type parsed by WebrtcTransportType.fromString.
			final PbOptional<WebrtcTransportType> nodeWebRtcTransportType = WebrtcTransportType.fromString(store.getValue(Values.NODE_WEB_RTC_TRANSPORT_TYPE.getAddress()));
			if (nodeWebRtcTransportType.isPresent()) {
				builder.setNodeWebRtcTransportType(nodeWebRtcTransportType);
			}
			final PbOptional<String> nodeWebRtcAuthDirectoryName = store.getValue(Values.NODE_WEB_RTC_AUTH_DIRECTORY_NAME.getAddress());
			if (nodeWebRtcAuthDirectoryName.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryName(nodeWebRtcAuthDirectoryName);
			}
			final PbOptional<Boolean> nodeWebRtcAuthDirectoryUp = store.getValueBool(Values.NODE_WEB_RTC_AUTH_DIRECTORY_UP.getAddress());
			if (nodeWebRtcAuthDirectoryUp.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryUp(nodeWebRtcAuthDirectoryUp);
			}
			final PbOptional<Boolean> nodeWebRtcAuthDirectoryError = store.getValueBool(Values.NODE_WEB_RTC_AUTH_DIRECTORY_ERROR.getAddress());
			if (nodeWebRtcAuthDirectoryError.isPresent()) {
				builder.setNodeWebRtcAuthDirectoryError(nodeWebRtcAuthDirectoryError);
			}
			// Both WebRTC ports go through TcpPort.fromInt.
			final PbOptional<TcpPort> nodeWebRtcTransportTcpPort = TcpPort.fromInt(store.getValueInt(Values.NODE_WEB_RTC_TRANSPORT_TCP_PORT.getAddress()));
			if (nodeWebRtcTransportTcpPort.isPresent()) {
				builder.setNodeWebRtcTransportTcpPort(nodeWebRtcTransportTcpPort);
			}
			final PbOptional<TcpPort> nodeWebRtcTransportTlsPort = TcpPort.fromInt(store.getValueInt(Values.NODE_WEB_RTC_TRANSPORT_TLS_PORT.getAddress()));
			if (nodeWebRtcTransportTlsPort.isPresent()) {
				builder.setNodeWebRtcTransportTlsPort(nodeWebRtcTransportTlsPort);
			}
			// Last key read. The enum text is parsed by WebrtcTransportState.fromString.
			final PbOptional<WebrtcTransportState> nodeWebRtcTransportState = WebrtcTransportState.fromString(store.getValue(Values.NODE_WEB_RTC_TRANSPORT_STATE.getAddress()));
			if (nodeWebRtcTransportState.isPresent()) {
				builder.setNodeWebRtcTransportState(nodeWebRtcTransportState);
			}

			// Returns the Builder rather than a built instance, so the caller can adjust fields
			// before calling build(). The static NodeDetailStatus.restore builds at once.
			return builder;
		}

		/**
		 * Non-null default, so the required getter on the built instance never returns null.
		 */
		private String nodeComment = "";

		/**
		 * Optional fields start as PbOptional.empty(), which store() skips.
		 */
		private PbOptional<CsObjectRecordName> nodeObjectRecordName = PbOptional.empty();

		/**
		 * Plain booleans start false, which matches what restore() keeps for a missing key.
		 */
		private boolean nodeEnabled = false;

		/**
		 * Default type when neither a setter nor a restored value provides one.
		 */
		private NodeType nodeType = NodeType.SIP;

		private boolean nodeOperational = false;

		private PbOptional<CsObjectRecordName> nodeNetworkObjectRecordName = PbOptional.empty();

		private PbOptional<InNwInterfaceStatus> nodeNetworkState = PbOptional.empty();

		private PbOptional<SipsnIri> nodeRemoteSipDomain = PbOptional.empty();

		/**
		 * Default registration state when neither a setter nor a restored value provides one.
		 */
		private RegistrationState nodeRegistrationStatus = RegistrationState.NONE;

		/**
		 * Port 0 is the default for all three SIP ports and is stored like any other value.
		 */
		private SipsnPort nodeSipUdpPort = SipsnPort.newInstance(0);

		/**
		 * Same default port of 0 as the UDP port.
		 */
		private SipsnPort nodeSipTcpPort = SipsnPort.newInstance(0);

		private SipsnPort nodeSipTlsPort = SipsnPort.newInstance(0);

		private boolean nodeSipUdpEnabled = false;

		private boolean nodeSipTcpEnabled = false;

		private boolean nodeSipTlsEnabled = false;

		private boolean nodeSipSrvEnabled = false;

		/**
		 * The optional defaults that follow all start empty. Only the required fields have
		 * concrete default values.
		 */
		private PbOptional<SipTransportState> nodeSipTransportState = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeSipReceivedOptionsSuccess = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeSipReceivedOptionsFailed = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeSipSendOptionsSuccess = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeSipSendOptionsFailed = PbOptional.empty();

		private boolean nodeNatTraversalEnabled = false;

		/**
		 * Empty-list singletons as defaults keep these fields non-null without allocating.
		 */
		private NodeDetailStatusRegistrationInformationList nodeRegistrations = NodeDetailStatusRegistrationInformationList.getEmptyInstance();

		/**
		 * Counts default to zero and are always stored, unlike the optional counters.
		 */
		private PbIntUnsigned nodeRegistrarsConfigured = PbIntUnsigned.valueOf(0);

		/**
		 * Same default of zero as the registrar count.
		 */
		private PbIntUnsigned nodeMaxRegisteredClients = PbIntUnsigned.valueOf(0);

		/**
		 * Shared empty list instance, like the other list defaults.
		 */
		private NodeDetailStatusRegisteredClientList nodeRegisteredClients = NodeDetailStatusRegisteredClientList.getEmptyInstance();

		private NodeDetailStatusTransportConnectionList nodeTransportConnections = NodeDetailStatusTransportConnectionList.getEmptyInstance();

		private PbOptional<PbIntUnsigned> nodeCapiController = PbOptional.empty();

		private PbOptional<String> nodeCapiDevice = PbOptional.empty();

		private PbOptional<String> nodeCapiManufacturer = PbOptional.empty();

		private PbOptional<CapiSignalingProtocol> nodeCapiSignalingProtocol = PbOptional.empty();

		private PbOptional<String> nodeIpcClientIpAddress = PbOptional.empty();

		private PbOptional<TcpPort> nodeIpcClientPort = PbOptional.empty();

		private PbOptional<IpcClientTransport> nodeIpcClientTransport = PbOptional.empty();

		private PbOptional<Boolean> nodeIpcClientConnected = PbOptional.empty();

		private PbOptional<IpcClientState> nodeIpcClientState = PbOptional.empty();

		private PbOptional<String> nodeUcmaServiceVersion = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaPlatformVersion = PbOptional.empty();

		private PbOptional<String> nodeUcmaSfbCoreRuntimeVersion = PbOptional.empty();

		private PbOptional<String> nodeUcmaOperatingSystemInfo = PbOptional.empty();

		private PbOptional<DateTime> nodeUcmaServiceStartTime = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationId = PbOptional.empty();

		private PbOptional<Boolean> nodeUcmaApplicationStarted = PbOptional.empty();

		private PbOptional<UcmaApplicationState> nodeUcmaApplicationState = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationFailureReason = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationFailureDetails = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationDisplayName = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationSipUri = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationPhoneNumber = PbOptional.empty();

		private PbOptional<String> nodeUcmaApplicationProxyHost = PbOptional.empty();

		private PbOptional<TcpPort> nodeUcmaApplicationProxyPort = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccount = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccountPhone = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaUsersNoSfbAccount = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaUsersMessageWaiting = PbOptional.empty();

		private PbOptional<DateTime> nodeUcmaLastUserChangeNotify = PbOptional.empty();

		private PbOptional<DateTime> nodeUcmaLastUserRefresh = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeUcmaLastUserRefreshDuration = PbOptional.empty();

		/**
		 * Required list default placed among the optional UCMA fields.
		 */
		private NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints = NodeDetailStatusRegisteredSfBEndpointList.getEmptyInstance();

		private PbOptional<PbIntUnsigned> nodeUcmaUsedTapiLines = PbOptional.empty();

		private PbOptional<String> nodeWebRtcDirectoryName = PbOptional.empty();

		private PbOptional<Boolean> nodeWebRtcDirectoryUp = PbOptional.empty();

		private PbOptional<Boolean> nodeWebRtcDirectoryError = PbOptional.empty();

		private PbOptional<PbIntUnsigned> nodeWebRtcLoginTimeout = PbOptional.empty();

		private PbOptional<WebrtcTransportType> nodeWebRtcTransportType = PbOptional.empty();

		private PbOptional<String> nodeWebRtcAuthDirectoryName = PbOptional.empty();

		private PbOptional<Boolean> nodeWebRtcAuthDirectoryUp = PbOptional.empty();

		private PbOptional<Boolean> nodeWebRtcAuthDirectoryError = PbOptional.empty();

		private PbOptional<TcpPort> nodeWebRtcTransportTcpPort = PbOptional.empty();

		private PbOptional<TcpPort> nodeWebRtcTransportTlsPort = PbOptional.empty();

		/**
		 * Last field. A new field needs a default here as well.
		 */
		private PbOptional<WebrtcTransportState> nodeWebRtcTransportState = PbOptional.empty();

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
			// The source is an already-built instance, so every reference field copied from it is
			// non-null.
			PbArguments.checkNotNull(source, "source");
			// Copies fields in declaration order. A field missing from this list would keep its
			// Builder default in the copy.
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

		/**
		 * Builder getters let callers read the current, unbuilt state, for example after
		 * restore().
		 */
		public String getNodeComment() {
			return nodeComment;
		}

		/**
		 * Null is rejected for every reference setter. This is what lets the built instance use
		 * its fields without null checks.
		 */
		public Builder setNodeComment(final String nodeComment) {
			// Rejects only null. An empty string is accepted and stored as is.
			PbArguments.checkNotNull(nodeComment, "nodeComment");
			this.nodeComment = nodeComment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
			return nodeObjectRecordName;
		}

		/**
		 * Passing PbOptional.empty() clears the field.
		 */
		public Builder setNodeObjectRecordName(final PbOptional<CsObjectRecordName> nodeObjectRecordName) {
			PbArguments.checkNotNull(nodeObjectRecordName, "nodeObjectRecordName");
			this.nodeObjectRecordName = nodeObjectRecordName;
			return this;
		}

		/**
		 * Wraps the value with Optional.of. To clear the field, pass Optional.empty() to the
		 * Optional overload instead.
		 */
		public Builder setNodeObjectRecordName(final CsObjectRecordName nodeObjectRecordName) {
			return setNodeObjectRecordName(PbOptional.of(nodeObjectRecordName));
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

		/**
		 * Primitive setters need no null check.
		 */
		public Builder setNodeEnabled(final boolean nodeEnabled) {
			this.nodeEnabled = nodeEnabled;
			return this;
		}

		public NodeType getNodeType() {
			return nodeType;
		}

		/**
		 * Rejects null, so the type always holds some NodeType.
		 */
		public Builder setNodeType(final NodeType nodeType) {
			PbArguments.checkNotNull(nodeType, "nodeType");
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

		public PbOptional<CsObjectRecordName> getNodeNetworkObjectRecordName() {
			return nodeNetworkObjectRecordName;
		}

		/**
		 * Passing PbOptional.empty() clears the field.
		 */
		public Builder setNodeNetworkObjectRecordName(final PbOptional<CsObjectRecordName> nodeNetworkObjectRecordName) {
			PbArguments.checkNotNull(nodeNetworkObjectRecordName, "nodeNetworkObjectRecordName");
			this.nodeNetworkObjectRecordName = nodeNetworkObjectRecordName;
			return this;
		}

		public Builder setNodeNetworkObjectRecordName(final CsObjectRecordName nodeNetworkObjectRecordName) {
			return setNodeNetworkObjectRecordName(PbOptional.of(nodeNetworkObjectRecordName));
		}

		/**
		 * The string becomes a CsObjectRecordName through newInstance and is then wrapped in an
		 * Optional by the overload above.
		 */
		public Builder setNodeNetworkObjectRecordName(final String nodeNetworkObjectRecordName) {
			return setNodeNetworkObjectRecordName(CsObjectRecordName.newInstance(nodeNetworkObjectRecordName));
		}

		public PbOptional<InNwInterfaceStatus> getNodeNetworkState() {
			return nodeNetworkState;
		}

		/**
		 * Any constant is accepted here, including ones that store() cannot write.
		 */
		public Builder setNodeNetworkState(final PbOptional<InNwInterfaceStatus> nodeNetworkState) {
			PbArguments.checkNotNull(nodeNetworkState, "nodeNetworkState");
			this.nodeNetworkState = nodeNetworkState;
			return this;
		}

		/**
		 * The Optional overload is the only way to reset this field to empty.
		 */
		public Builder setNodeNetworkState(final InNwInterfaceStatus nodeNetworkState) {
			return setNodeNetworkState(PbOptional.of(nodeNetworkState));
		}

		public PbOptional<SipsnIri> getNodeRemoteSipDomain() {
			return nodeRemoteSipDomain;
		}

		/**
		 * The Optional overload is the base setter that the two overloads below delegate to.
		 */
		public Builder setNodeRemoteSipDomain(final PbOptional<SipsnIri> nodeRemoteSipDomain) {
			PbArguments.checkNotNull(nodeRemoteSipDomain, "nodeRemoteSipDomain");
			this.nodeRemoteSipDomain = nodeRemoteSipDomain;
			return this;
		}

		public Builder setNodeRemoteSipDomain(final SipsnIri nodeRemoteSipDomain) {
			return setNodeRemoteSipDomain(PbOptional.of(nodeRemoteSipDomain));
		}

		/**
		 * Converts through SipsnIri.newInstance, so any checks in that factory apply to the
		 * string.
		 */
		public Builder setNodeRemoteSipDomain(final String nodeRemoteSipDomain) {
			return setNodeRemoteSipDomain(SipsnIri.newInstance(nodeRemoteSipDomain));
		}

		public RegistrationState getNodeRegistrationStatus() {
			return nodeRegistrationStatus;
		}

		/**
		 * Required enum. Null is rejected, and there is no Optional overload.
		 */
		public Builder setNodeRegistrationStatus(final RegistrationState nodeRegistrationStatus) {
			PbArguments.checkNotNull(nodeRegistrationStatus, "nodeRegistrationStatus");
			this.nodeRegistrationStatus = nodeRegistrationStatus;
			return this;
		}

		public SipsnPort getNodeSipUdpPort() {
			return nodeSipUdpPort;
		}

		/**
		 * The int overload below routes through here after SipsnPort.newInstance.
		 */
		public Builder setNodeSipUdpPort(final SipsnPort nodeSipUdpPort) {
			PbArguments.checkNotNull(nodeSipUdpPort, "nodeSipUdpPort");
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
			PbArguments.checkNotNull(nodeSipTcpPort, "nodeSipTcpPort");
			this.nodeSipTcpPort = nodeSipTcpPort;
			return this;
		}

		/**
		 * Same int conversion as for the UDP port.
		 */
		public Builder setNodeSipTcpPort(final int nodeSipTcpPort) {
			return setNodeSipTcpPort(SipsnPort.newInstance(nodeSipTcpPort));
		}

		public SipsnPort getNodeSipTlsPort() {
			return nodeSipTlsPort;
		}

		public Builder setNodeSipTlsPort(final SipsnPort nodeSipTlsPort) {
			PbArguments.checkNotNull(nodeSipTlsPort, "nodeSipTlsPort");
			this.nodeSipTlsPort = nodeSipTlsPort;
			return this;
		}

		public Builder setNodeSipTlsPort(final int nodeSipTlsPort) {
			return setNodeSipTlsPort(SipsnPort.newInstance(nodeSipTlsPort));
		}

		public boolean isNodeSipUdpEnabled() {
			return nodeSipUdpEnabled;
		}

		/**
		 * Plain flag setter. The TCP, TLS and SRV flag setters below follow the same pattern.
		 */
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

		public PbOptional<SipTransportState> getNodeSipTransportState() {
			return nodeSipTransportState;
		}

		/**
		 * Pass PbOptional.empty() to clear the field.
		 */
		public Builder setNodeSipTransportState(final PbOptional<SipTransportState> nodeSipTransportState) {
			PbArguments.checkNotNull(nodeSipTransportState, "nodeSipTransportState");
			this.nodeSipTransportState = nodeSipTransportState;
			return this;
		}

		public Builder setNodeSipTransportState(final SipTransportState nodeSipTransportState) {
			return setNodeSipTransportState(PbOptional.of(nodeSipTransportState));
		}

		public PbOptional<PbIntUnsigned> getNodeSipReceivedOptionsSuccess() {
			return nodeSipReceivedOptionsSuccess;
		}

		/**
		 * Base setter for this counter. The PbIntUnsigned and int overloads both end here.
		 */
		public Builder setNodeSipReceivedOptionsSuccess(final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsSuccess) {
			PbArguments.checkNotNull(nodeSipReceivedOptionsSuccess, "nodeSipReceivedOptionsSuccess");
			this.nodeSipReceivedOptionsSuccess = nodeSipReceivedOptionsSuccess;
			return this;
		}

		public Builder setNodeSipReceivedOptionsSuccess(final PbIntUnsigned nodeSipReceivedOptionsSuccess) {
			return setNodeSipReceivedOptionsSuccess(PbOptional.of(nodeSipReceivedOptionsSuccess));
		}

		/**
		 * Convenience for raw ints, converted by Count.valueOf.
		 */
		public Builder setNodeSipReceivedOptionsSuccess(final int nodeSipReceivedOptionsSuccess) {
			// PbIntUnsigned.valueOf converts the raw int, and any range check it makes applies
			// before the value is wrapped.
			return setNodeSipReceivedOptionsSuccess(PbIntUnsigned.valueOf(nodeSipReceivedOptionsSuccess));
		}

		public PbOptional<PbIntUnsigned> getNodeSipReceivedOptionsFailed() {
			return nodeSipReceivedOptionsFailed;
		}

		public Builder setNodeSipReceivedOptionsFailed(final PbOptional<PbIntUnsigned> nodeSipReceivedOptionsFailed) {
			PbArguments.checkNotNull(nodeSipReceivedOptionsFailed, "nodeSipReceivedOptionsFailed");
			this.nodeSipReceivedOptionsFailed = nodeSipReceivedOptionsFailed;
			return this;
		}

		public Builder setNodeSipReceivedOptionsFailed(final PbIntUnsigned nodeSipReceivedOptionsFailed) {
			return setNodeSipReceivedOptionsFailed(PbOptional.of(nodeSipReceivedOptionsFailed));
		}

		/**
		 * Same int conversion as for the received-success counter.
		 */
		public Builder setNodeSipReceivedOptionsFailed(final int nodeSipReceivedOptionsFailed) {
			return setNodeSipReceivedOptionsFailed(PbIntUnsigned.valueOf(nodeSipReceivedOptionsFailed));
		}

		public PbOptional<PbIntUnsigned> getNodeSipSendOptionsSuccess() {
			return nodeSipSendOptionsSuccess;
		}

		public Builder setNodeSipSendOptionsSuccess(final PbOptional<PbIntUnsigned> nodeSipSendOptionsSuccess) {
			PbArguments.checkNotNull(nodeSipSendOptionsSuccess, "nodeSipSendOptionsSuccess");
			this.nodeSipSendOptionsSuccess = nodeSipSendOptionsSuccess;
			return this;
		}

		public Builder setNodeSipSendOptionsSuccess(final PbIntUnsigned nodeSipSendOptionsSuccess) {
			return setNodeSipSendOptionsSuccess(PbOptional.of(nodeSipSendOptionsSuccess));
		}

		public Builder setNodeSipSendOptionsSuccess(final int nodeSipSendOptionsSuccess) {
			return setNodeSipSendOptionsSuccess(PbIntUnsigned.valueOf(nodeSipSendOptionsSuccess));
		}

		public PbOptional<PbIntUnsigned> getNodeSipSendOptionsFailed() {
			return nodeSipSendOptionsFailed;
		}

		public Builder setNodeSipSendOptionsFailed(final PbOptional<PbIntUnsigned> nodeSipSendOptionsFailed) {
			PbArguments.checkNotNull(nodeSipSendOptionsFailed, "nodeSipSendOptionsFailed");
			this.nodeSipSendOptionsFailed = nodeSipSendOptionsFailed;
			return this;
		}

		public Builder setNodeSipSendOptionsFailed(final PbIntUnsigned nodeSipSendOptionsFailed) {
			return setNodeSipSendOptionsFailed(PbOptional.of(nodeSipSendOptionsFailed));
		}

		public Builder setNodeSipSendOptionsFailed(final int nodeSipSendOptionsFailed) {
			return setNodeSipSendOptionsFailed(PbIntUnsigned.valueOf(nodeSipSendOptionsFailed));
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

		/**
		 * List setter with no Optional form. Pass the list type's empty instance to clear it.
		 */
		public Builder setNodeRegistrations(final NodeDetailStatusRegistrationInformationList nodeRegistrations) {
			PbArguments.checkNotNull(nodeRegistrations, "nodeRegistrations");
			this.nodeRegistrations = nodeRegistrations;
			return this;
		}

		public PbIntUnsigned getNodeRegistrarsConfigured() {
			return nodeRegistrarsConfigured;
		}

		public Builder setNodeRegistrarsConfigured(final PbIntUnsigned nodeRegistrarsConfigured) {
			PbArguments.checkNotNull(nodeRegistrarsConfigured, "nodeRegistrarsConfigured");
			this.nodeRegistrarsConfigured = nodeRegistrarsConfigured;
			return this;
		}

		/**
		 * Int convenience for a required count, converted with PbIntUnsigned.valueOf.
		 */
		public Builder setNodeRegistrarsConfigured(final int nodeRegistrarsConfigured) {
			return setNodeRegistrarsConfigured(PbIntUnsigned.valueOf(nodeRegistrarsConfigured));
		}

		public PbIntUnsigned getNodeMaxRegisteredClients() {
			return nodeMaxRegisteredClients;
		}

		public Builder setNodeMaxRegisteredClients(final PbIntUnsigned nodeMaxRegisteredClients) {
			PbArguments.checkNotNull(nodeMaxRegisteredClients, "nodeMaxRegisteredClients");
			this.nodeMaxRegisteredClients = nodeMaxRegisteredClients;
			return this;
		}

		/**
		 * Int convenience, converted with PbIntUnsigned.valueOf like the registrar count.
		 */
		public Builder setNodeMaxRegisteredClients(final int nodeMaxRegisteredClients) {
			return setNodeMaxRegisteredClients(PbIntUnsigned.valueOf(nodeMaxRegisteredClients));
		}

		public NodeDetailStatusRegisteredClientList getNodeRegisteredClients() {
			return nodeRegisteredClients;
		}

		/**
		 * Lists are set as whole objects, and the Builder has no method for adding single entries.
		 */
		public Builder setNodeRegisteredClients(final NodeDetailStatusRegisteredClientList nodeRegisteredClients) {
			PbArguments.checkNotNull(nodeRegisteredClients, "nodeRegisteredClients");
			this.nodeRegisteredClients = nodeRegisteredClients;
			return this;
		}

		public NodeDetailStatusTransportConnectionList getNodeTransportConnections() {
			return nodeTransportConnections;
		}

		public Builder setNodeTransportConnections(final NodeDetailStatusTransportConnectionList nodeTransportConnections) {
			PbArguments.checkNotNull(nodeTransportConnections, "nodeTransportConnections");
			this.nodeTransportConnections = nodeTransportConnections;
			return this;
		}

		public PbOptional<PbIntUnsigned> getNodeCapiController() {
			return nodeCapiController;
		}

		/**
		 * Base Optional setter for the controller.
		 */
		public Builder setNodeCapiController(final PbOptional<PbIntUnsigned> nodeCapiController) {
			PbArguments.checkNotNull(nodeCapiController, "nodeCapiController");
			this.nodeCapiController = nodeCapiController;
			return this;
		}

		public Builder setNodeCapiController(final PbIntUnsigned nodeCapiController) {
			return setNodeCapiController(PbOptional.of(nodeCapiController));
		}

		/**
		 * The int overload converts through PbIntUnsigned.valueOf and then wraps the result.
		 */
		public Builder setNodeCapiController(final int nodeCapiController) {
			return setNodeCapiController(PbIntUnsigned.valueOf(nodeCapiController));
		}

		public PbOptional<String> getNodeCapiDevice() {
			return nodeCapiDevice;
		}

		public Builder setNodeCapiDevice(final PbOptional<String> nodeCapiDevice) {
			PbArguments.checkNotNull(nodeCapiDevice, "nodeCapiDevice");
			this.nodeCapiDevice = nodeCapiDevice;
			return this;
		}

		/**
		 * Wraps the string with PbOptional.of.
		 */
		public Builder setNodeCapiDevice(final String nodeCapiDevice) {
			return setNodeCapiDevice(PbOptional.of(nodeCapiDevice));
		}

		public PbOptional<String> getNodeCapiManufacturer() {
			return nodeCapiManufacturer;
		}

		public Builder setNodeCapiManufacturer(final PbOptional<String> nodeCapiManufacturer) {
			PbArguments.checkNotNull(nodeCapiManufacturer, "nodeCapiManufacturer");
			this.nodeCapiManufacturer = nodeCapiManufacturer;
			return this;
		}

		public Builder setNodeCapiManufacturer(final String nodeCapiManufacturer) {
			return setNodeCapiManufacturer(PbOptional.of(nodeCapiManufacturer));
		}

		public PbOptional<CapiSignalingProtocol> getNodeCapiSignalingProtocol() {
			return nodeCapiSignalingProtocol;
		}

		public Builder setNodeCapiSignalingProtocol(final PbOptional<CapiSignalingProtocol> nodeCapiSignalingProtocol) {
			PbArguments.checkNotNull(nodeCapiSignalingProtocol, "nodeCapiSignalingProtocol");
			this.nodeCapiSignalingProtocol = nodeCapiSignalingProtocol;
			return this;
		}

		public Builder setNodeCapiSignalingProtocol(final CapiSignalingProtocol nodeCapiSignalingProtocol) {
			return setNodeCapiSignalingProtocol(PbOptional.of(nodeCapiSignalingProtocol));
		}

		public PbOptional<String> getNodeIpcClientIpAddress() {
			return nodeIpcClientIpAddress;
		}

		public Builder setNodeIpcClientIpAddress(final PbOptional<String> nodeIpcClientIpAddress) {
			PbArguments.checkNotNull(nodeIpcClientIpAddress, "nodeIpcClientIpAddress");
			this.nodeIpcClientIpAddress = nodeIpcClientIpAddress;
			return this;
		}

		public Builder setNodeIpcClientIpAddress(final String nodeIpcClientIpAddress) {
			return setNodeIpcClientIpAddress(PbOptional.of(nodeIpcClientIpAddress));
		}

		public PbOptional<TcpPort> getNodeIpcClientPort() {
			return nodeIpcClientPort;
		}

		public Builder setNodeIpcClientPort(final PbOptional<TcpPort> nodeIpcClientPort) {
			PbArguments.checkNotNull(nodeIpcClientPort, "nodeIpcClientPort");
			this.nodeIpcClientPort = nodeIpcClientPort;
			return this;
		}

		public Builder setNodeIpcClientPort(final TcpPort nodeIpcClientPort) {
			return setNodeIpcClientPort(PbOptional.of(nodeIpcClientPort));
		}

		/**
		 * Converts through TcpPort.newInstance and then wraps the result.
		 */
		public Builder setNodeIpcClientPort(final int nodeIpcClientPort) {
			return setNodeIpcClientPort(TcpPort.newInstance(nodeIpcClientPort));
		}

		public PbOptional<IpcClientTransport> getNodeIpcClientTransport() {
			return nodeIpcClientTransport;
		}

		public Builder setNodeIpcClientTransport(final PbOptional<IpcClientTransport> nodeIpcClientTransport) {
			PbArguments.checkNotNull(nodeIpcClientTransport, "nodeIpcClientTransport");
			this.nodeIpcClientTransport = nodeIpcClientTransport;
			return this;
		}

		public Builder setNodeIpcClientTransport(final IpcClientTransport nodeIpcClientTransport) {
			return setNodeIpcClientTransport(PbOptional.of(nodeIpcClientTransport));
		}

		public PbOptional<Boolean> getNodeIpcClientConnected() {
			return nodeIpcClientConnected;
		}

		public Builder setNodeIpcClientConnected(final PbOptional<Boolean> nodeIpcClientConnected) {
			PbArguments.checkNotNull(nodeIpcClientConnected, "nodeIpcClientConnected");
			this.nodeIpcClientConnected = nodeIpcClientConnected;
			return this;
		}

		/**
		 * Boxed overload. The primitive overload below boxes its argument and delegates here.
		 */
		public Builder setNodeIpcClientConnected(final Boolean nodeIpcClientConnected) {
			return setNodeIpcClientConnected(PbOptional.of(nodeIpcClientConnected));
		}

		/**
		 * Primitive overload boxes the value and delegates, so both the boolean and Boolean forms
		 * end in the same checked setter.
		 */
		public Builder setNodeIpcClientConnected(final boolean nodeIpcClientConnected) {
			return setNodeIpcClientConnected(Boolean.valueOf(nodeIpcClientConnected));
		}

		public PbOptional<IpcClientState> getNodeIpcClientState() {
			return nodeIpcClientState;
		}

		/**
		 * Base setter for the state Optional.
		 */
		public Builder setNodeIpcClientState(final PbOptional<IpcClientState> nodeIpcClientState) {
			PbArguments.checkNotNull(nodeIpcClientState, "nodeIpcClientState");
			this.nodeIpcClientState = nodeIpcClientState;
			return this;
		}

		public Builder setNodeIpcClientState(final IpcClientState nodeIpcClientState) {
			return setNodeIpcClientState(PbOptional.of(nodeIpcClientState));
		}

		public PbOptional<String> getNodeUcmaServiceVersion() {
			return nodeUcmaServiceVersion;
		}

		public Builder setNodeUcmaServiceVersion(final PbOptional<String> nodeUcmaServiceVersion) {
			PbArguments.checkNotNull(nodeUcmaServiceVersion, "nodeUcmaServiceVersion");
			this.nodeUcmaServiceVersion = nodeUcmaServiceVersion;
			return this;
		}

		public Builder setNodeUcmaServiceVersion(final String nodeUcmaServiceVersion) {
			return setNodeUcmaServiceVersion(PbOptional.of(nodeUcmaServiceVersion));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaPlatformVersion() {
			return nodeUcmaPlatformVersion;
		}

		public Builder setNodeUcmaPlatformVersion(final PbOptional<PbIntUnsigned> nodeUcmaPlatformVersion) {
			PbArguments.checkNotNull(nodeUcmaPlatformVersion, "nodeUcmaPlatformVersion");
			this.nodeUcmaPlatformVersion = nodeUcmaPlatformVersion;
			return this;
		}

		public Builder setNodeUcmaPlatformVersion(final PbIntUnsigned nodeUcmaPlatformVersion) {
			return setNodeUcmaPlatformVersion(PbOptional.of(nodeUcmaPlatformVersion));
		}

		/**
		 * Int overload for the platform version, converted with PbIntUnsigned.valueOf.
		 */
		public Builder setNodeUcmaPlatformVersion(final int nodeUcmaPlatformVersion) {
			return setNodeUcmaPlatformVersion(PbIntUnsigned.valueOf(nodeUcmaPlatformVersion));
		}

		public PbOptional<String> getNodeUcmaSfbCoreRuntimeVersion() {
			return nodeUcmaSfbCoreRuntimeVersion;
		}

		public Builder setNodeUcmaSfbCoreRuntimeVersion(final PbOptional<String> nodeUcmaSfbCoreRuntimeVersion) {
			PbArguments.checkNotNull(nodeUcmaSfbCoreRuntimeVersion, "nodeUcmaSfbCoreRuntimeVersion");
			this.nodeUcmaSfbCoreRuntimeVersion = nodeUcmaSfbCoreRuntimeVersion;
			return this;
		}

		public Builder setNodeUcmaSfbCoreRuntimeVersion(final String nodeUcmaSfbCoreRuntimeVersion) {
			return setNodeUcmaSfbCoreRuntimeVersion(PbOptional.of(nodeUcmaSfbCoreRuntimeVersion));
		}

		public PbOptional<String> getNodeUcmaOperatingSystemInfo() {
			return nodeUcmaOperatingSystemInfo;
		}

		public Builder setNodeUcmaOperatingSystemInfo(final PbOptional<String> nodeUcmaOperatingSystemInfo) {
			PbArguments.checkNotNull(nodeUcmaOperatingSystemInfo, "nodeUcmaOperatingSystemInfo");
			this.nodeUcmaOperatingSystemInfo = nodeUcmaOperatingSystemInfo;
			return this;
		}

		public Builder setNodeUcmaOperatingSystemInfo(final String nodeUcmaOperatingSystemInfo) {
			return setNodeUcmaOperatingSystemInfo(PbOptional.of(nodeUcmaOperatingSystemInfo));
		}

		public PbOptional<DateTime> getNodeUcmaServiceStartTime() {
			return nodeUcmaServiceStartTime;
		}

		/**
		 * Optional setter for a DateTime. The value is stored as is and is turned into text only
		 * by store().
		 */
		public Builder setNodeUcmaServiceStartTime(final PbOptional<DateTime> nodeUcmaServiceStartTime) {
			PbArguments.checkNotNull(nodeUcmaServiceStartTime, "nodeUcmaServiceStartTime");
			this.nodeUcmaServiceStartTime = nodeUcmaServiceStartTime;
			return this;
		}

		public Builder setNodeUcmaServiceStartTime(final DateTime nodeUcmaServiceStartTime) {
			return setNodeUcmaServiceStartTime(PbOptional.of(nodeUcmaServiceStartTime));
		}

		public PbOptional<String> getNodeUcmaApplicationId() {
			return nodeUcmaApplicationId;
		}

		public Builder setNodeUcmaApplicationId(final PbOptional<String> nodeUcmaApplicationId) {
			PbArguments.checkNotNull(nodeUcmaApplicationId, "nodeUcmaApplicationId");
			this.nodeUcmaApplicationId = nodeUcmaApplicationId;
			return this;
		}

		public Builder setNodeUcmaApplicationId(final String nodeUcmaApplicationId) {
			return setNodeUcmaApplicationId(PbOptional.of(nodeUcmaApplicationId));
		}

		public PbOptional<Boolean> getNodeUcmaApplicationStarted() {
			return nodeUcmaApplicationStarted;
		}

		public Builder setNodeUcmaApplicationStarted(final PbOptional<Boolean> nodeUcmaApplicationStarted) {
			PbArguments.checkNotNull(nodeUcmaApplicationStarted, "nodeUcmaApplicationStarted");
			this.nodeUcmaApplicationStarted = nodeUcmaApplicationStarted;
			return this;
		}

		public Builder setNodeUcmaApplicationStarted(final Boolean nodeUcmaApplicationStarted) {
			return setNodeUcmaApplicationStarted(PbOptional.of(nodeUcmaApplicationStarted));
		}

		/**
		 * Primitive boolean overload, boxed with Boolean.valueOf.
		 */
		public Builder setNodeUcmaApplicationStarted(final boolean nodeUcmaApplicationStarted) {
			return setNodeUcmaApplicationStarted(Boolean.valueOf(nodeUcmaApplicationStarted));
		}

		public PbOptional<UcmaApplicationState> getNodeUcmaApplicationState() {
			return nodeUcmaApplicationState;
		}

		public Builder setNodeUcmaApplicationState(final PbOptional<UcmaApplicationState> nodeUcmaApplicationState) {
			PbArguments.checkNotNull(nodeUcmaApplicationState, "nodeUcmaApplicationState");
			this.nodeUcmaApplicationState = nodeUcmaApplicationState;
			return this;
		}

		public Builder setNodeUcmaApplicationState(final UcmaApplicationState nodeUcmaApplicationState) {
			return setNodeUcmaApplicationState(PbOptional.of(nodeUcmaApplicationState));
		}

		public PbOptional<String> getNodeUcmaApplicationFailureReason() {
			return nodeUcmaApplicationFailureReason;
		}

		public Builder setNodeUcmaApplicationFailureReason(final PbOptional<String> nodeUcmaApplicationFailureReason) {
			PbArguments.checkNotNull(nodeUcmaApplicationFailureReason, "nodeUcmaApplicationFailureReason");
			this.nodeUcmaApplicationFailureReason = nodeUcmaApplicationFailureReason;
			return this;
		}

		public Builder setNodeUcmaApplicationFailureReason(final String nodeUcmaApplicationFailureReason) {
			return setNodeUcmaApplicationFailureReason(PbOptional.of(nodeUcmaApplicationFailureReason));
		}

		public PbOptional<String> getNodeUcmaApplicationFailureDetails() {
			return nodeUcmaApplicationFailureDetails;
		}

		public Builder setNodeUcmaApplicationFailureDetails(final PbOptional<String> nodeUcmaApplicationFailureDetails) {
			PbArguments.checkNotNull(nodeUcmaApplicationFailureDetails, "nodeUcmaApplicationFailureDetails");
			this.nodeUcmaApplicationFailureDetails = nodeUcmaApplicationFailureDetails;
			return this;
		}

		public Builder setNodeUcmaApplicationFailureDetails(final String nodeUcmaApplicationFailureDetails) {
			return setNodeUcmaApplicationFailureDetails(PbOptional.of(nodeUcmaApplicationFailureDetails));
		}

		public PbOptional<String> getNodeUcmaApplicationDisplayName() {
			return nodeUcmaApplicationDisplayName;
		}

		public Builder setNodeUcmaApplicationDisplayName(final PbOptional<String> nodeUcmaApplicationDisplayName) {
			PbArguments.checkNotNull(nodeUcmaApplicationDisplayName, "nodeUcmaApplicationDisplayName");
			this.nodeUcmaApplicationDisplayName = nodeUcmaApplicationDisplayName;
			return this;
		}

		public Builder setNodeUcmaApplicationDisplayName(final String nodeUcmaApplicationDisplayName) {
			return setNodeUcmaApplicationDisplayName(PbOptional.of(nodeUcmaApplicationDisplayName));
		}

		public PbOptional<String> getNodeUcmaApplicationSipUri() {
			return nodeUcmaApplicationSipUri;
		}

		public Builder setNodeUcmaApplicationSipUri(final PbOptional<String> nodeUcmaApplicationSipUri) {
			PbArguments.checkNotNull(nodeUcmaApplicationSipUri, "nodeUcmaApplicationSipUri");
			this.nodeUcmaApplicationSipUri = nodeUcmaApplicationSipUri;
			return this;
		}

		public Builder setNodeUcmaApplicationSipUri(final String nodeUcmaApplicationSipUri) {
			return setNodeUcmaApplicationSipUri(PbOptional.of(nodeUcmaApplicationSipUri));
		}

		public PbOptional<String> getNodeUcmaApplicationPhoneNumber() {
			return nodeUcmaApplicationPhoneNumber;
		}

		public Builder setNodeUcmaApplicationPhoneNumber(final PbOptional<String> nodeUcmaApplicationPhoneNumber) {
			PbArguments.checkNotNull(nodeUcmaApplicationPhoneNumber, "nodeUcmaApplicationPhoneNumber");
			this.nodeUcmaApplicationPhoneNumber = nodeUcmaApplicationPhoneNumber;
			return this;
		}

		public Builder setNodeUcmaApplicationPhoneNumber(final String nodeUcmaApplicationPhoneNumber) {
			return setNodeUcmaApplicationPhoneNumber(PbOptional.of(nodeUcmaApplicationPhoneNumber));
		}

		public PbOptional<String> getNodeUcmaApplicationProxyHost() {
			return nodeUcmaApplicationProxyHost;
		}

		public Builder setNodeUcmaApplicationProxyHost(final PbOptional<String> nodeUcmaApplicationProxyHost) {
			PbArguments.checkNotNull(nodeUcmaApplicationProxyHost, "nodeUcmaApplicationProxyHost");
			this.nodeUcmaApplicationProxyHost = nodeUcmaApplicationProxyHost;
			return this;
		}

		public Builder setNodeUcmaApplicationProxyHost(final String nodeUcmaApplicationProxyHost) {
			return setNodeUcmaApplicationProxyHost(PbOptional.of(nodeUcmaApplicationProxyHost));
		}

		public PbOptional<TcpPort> getNodeUcmaApplicationProxyPort() {
			return nodeUcmaApplicationProxyPort;
		}

		public Builder setNodeUcmaApplicationProxyPort(final PbOptional<TcpPort> nodeUcmaApplicationProxyPort) {
			PbArguments.checkNotNull(nodeUcmaApplicationProxyPort, "nodeUcmaApplicationProxyPort");
			this.nodeUcmaApplicationProxyPort = nodeUcmaApplicationProxyPort;
			return this;
		}

		public Builder setNodeUcmaApplicationProxyPort(final TcpPort nodeUcmaApplicationProxyPort) {
			return setNodeUcmaApplicationProxyPort(PbOptional.of(nodeUcmaApplicationProxyPort));
		}

		/**
		 * Converts through TcpPort.newInstance.
		 */
		public Builder setNodeUcmaApplicationProxyPort(final int nodeUcmaApplicationProxyPort) {
			return setNodeUcmaApplicationProxyPort(TcpPort.newInstance(nodeUcmaApplicationProxyPort));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaUsersSfbAccount() {
			return nodeUcmaUsersSfbAccount;
		}

		public Builder setNodeUcmaUsersSfbAccount(final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccount) {
			PbArguments.checkNotNull(nodeUcmaUsersSfbAccount, "nodeUcmaUsersSfbAccount");
			this.nodeUcmaUsersSfbAccount = nodeUcmaUsersSfbAccount;
			return this;
		}

		public Builder setNodeUcmaUsersSfbAccount(final PbIntUnsigned nodeUcmaUsersSfbAccount) {
			return setNodeUcmaUsersSfbAccount(PbOptional.of(nodeUcmaUsersSfbAccount));
		}

		public Builder setNodeUcmaUsersSfbAccount(final int nodeUcmaUsersSfbAccount) {
			return setNodeUcmaUsersSfbAccount(PbIntUnsigned.valueOf(nodeUcmaUsersSfbAccount));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaUsersSfbAccountPhone() {
			return nodeUcmaUsersSfbAccountPhone;
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final PbOptional<PbIntUnsigned> nodeUcmaUsersSfbAccountPhone) {
			PbArguments.checkNotNull(nodeUcmaUsersSfbAccountPhone, "nodeUcmaUsersSfbAccountPhone");
			this.nodeUcmaUsersSfbAccountPhone = nodeUcmaUsersSfbAccountPhone;
			return this;
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final PbIntUnsigned nodeUcmaUsersSfbAccountPhone) {
			return setNodeUcmaUsersSfbAccountPhone(PbOptional.of(nodeUcmaUsersSfbAccountPhone));
		}

		public Builder setNodeUcmaUsersSfbAccountPhone(final int nodeUcmaUsersSfbAccountPhone) {
			return setNodeUcmaUsersSfbAccountPhone(PbIntUnsigned.valueOf(nodeUcmaUsersSfbAccountPhone));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaUsersNoSfbAccount() {
			return nodeUcmaUsersNoSfbAccount;
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final PbOptional<PbIntUnsigned> nodeUcmaUsersNoSfbAccount) {
			PbArguments.checkNotNull(nodeUcmaUsersNoSfbAccount, "nodeUcmaUsersNoSfbAccount");
			this.nodeUcmaUsersNoSfbAccount = nodeUcmaUsersNoSfbAccount;
			return this;
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final PbIntUnsigned nodeUcmaUsersNoSfbAccount) {
			return setNodeUcmaUsersNoSfbAccount(PbOptional.of(nodeUcmaUsersNoSfbAccount));
		}

		public Builder setNodeUcmaUsersNoSfbAccount(final int nodeUcmaUsersNoSfbAccount) {
			return setNodeUcmaUsersNoSfbAccount(PbIntUnsigned.valueOf(nodeUcmaUsersNoSfbAccount));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaUsersMessageWaiting() {
			return nodeUcmaUsersMessageWaiting;
		}

		public Builder setNodeUcmaUsersMessageWaiting(final PbOptional<PbIntUnsigned> nodeUcmaUsersMessageWaiting) {
			PbArguments.checkNotNull(nodeUcmaUsersMessageWaiting, "nodeUcmaUsersMessageWaiting");
			this.nodeUcmaUsersMessageWaiting = nodeUcmaUsersMessageWaiting;
			return this;
		}

		public Builder setNodeUcmaUsersMessageWaiting(final PbIntUnsigned nodeUcmaUsersMessageWaiting) {
			return setNodeUcmaUsersMessageWaiting(PbOptional.of(nodeUcmaUsersMessageWaiting));
		}

		public Builder setNodeUcmaUsersMessageWaiting(final int nodeUcmaUsersMessageWaiting) {
			return setNodeUcmaUsersMessageWaiting(PbIntUnsigned.valueOf(nodeUcmaUsersMessageWaiting));
		}

		public PbOptional<DateTime> getNodeUcmaLastUserChangeNotify() {
			return nodeUcmaLastUserChangeNotify;
		}

		public Builder setNodeUcmaLastUserChangeNotify(final PbOptional<DateTime> nodeUcmaLastUserChangeNotify) {
			PbArguments.checkNotNull(nodeUcmaLastUserChangeNotify, "nodeUcmaLastUserChangeNotify");
			this.nodeUcmaLastUserChangeNotify = nodeUcmaLastUserChangeNotify;
			return this;
		}

		public Builder setNodeUcmaLastUserChangeNotify(final DateTime nodeUcmaLastUserChangeNotify) {
			return setNodeUcmaLastUserChangeNotify(PbOptional.of(nodeUcmaLastUserChangeNotify));
		}

		public PbOptional<DateTime> getNodeUcmaLastUserRefresh() {
			return nodeUcmaLastUserRefresh;
		}

		public Builder setNodeUcmaLastUserRefresh(final PbOptional<DateTime> nodeUcmaLastUserRefresh) {
			PbArguments.checkNotNull(nodeUcmaLastUserRefresh, "nodeUcmaLastUserRefresh");
			this.nodeUcmaLastUserRefresh = nodeUcmaLastUserRefresh;
			return this;
		}

		public Builder setNodeUcmaLastUserRefresh(final DateTime nodeUcmaLastUserRefresh) {
			return setNodeUcmaLastUserRefresh(PbOptional.of(nodeUcmaLastUserRefresh));
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaLastUserRefreshDuration() {
			return nodeUcmaLastUserRefreshDuration;
		}

		public Builder setNodeUcmaLastUserRefreshDuration(final PbOptional<PbIntUnsigned> nodeUcmaLastUserRefreshDuration) {
			PbArguments.checkNotNull(nodeUcmaLastUserRefreshDuration, "nodeUcmaLastUserRefreshDuration");
			this.nodeUcmaLastUserRefreshDuration = nodeUcmaLastUserRefreshDuration;
			return this;
		}

		public Builder setNodeUcmaLastUserRefreshDuration(final PbIntUnsigned nodeUcmaLastUserRefreshDuration) {
			return setNodeUcmaLastUserRefreshDuration(PbOptional.of(nodeUcmaLastUserRefreshDuration));
		}

		/**
		 * The int overload converts with PbIntUnsigned.valueOf.
		 */
		public Builder setNodeUcmaLastUserRefreshDuration(final int nodeUcmaLastUserRefreshDuration) {
			return setNodeUcmaLastUserRefreshDuration(PbIntUnsigned.valueOf(nodeUcmaLastUserRefreshDuration));
		}

		public NodeDetailStatusRegisteredSfBEndpointList getNodeUcmaRegisteredEndpoints() {
			return nodeUcmaRegisteredEndpoints;
		}

		/**
		 * Required list setter. Null is rejected.
		 */
		public Builder setNodeUcmaRegisteredEndpoints(final NodeDetailStatusRegisteredSfBEndpointList nodeUcmaRegisteredEndpoints) {
			PbArguments.checkNotNull(nodeUcmaRegisteredEndpoints, "nodeUcmaRegisteredEndpoints");
			this.nodeUcmaRegisteredEndpoints = nodeUcmaRegisteredEndpoints;
			return this;
		}

		public PbOptional<PbIntUnsigned> getNodeUcmaUsedTapiLines() {
			return nodeUcmaUsedTapiLines;
		}

		public Builder setNodeUcmaUsedTapiLines(final PbOptional<PbIntUnsigned> nodeUcmaUsedTapiLines) {
			PbArguments.checkNotNull(nodeUcmaUsedTapiLines, "nodeUcmaUsedTapiLines");
			this.nodeUcmaUsedTapiLines = nodeUcmaUsedTapiLines;
			return this;
		}

		public Builder setNodeUcmaUsedTapiLines(final PbIntUnsigned nodeUcmaUsedTapiLines) {
			return setNodeUcmaUsedTapiLines(PbOptional.of(nodeUcmaUsedTapiLines));
		}

		/**
		 * Int overload for the TAPI line count.
		 */
		public Builder setNodeUcmaUsedTapiLines(final int nodeUcmaUsedTapiLines) {
			return setNodeUcmaUsedTapiLines(PbIntUnsigned.valueOf(nodeUcmaUsedTapiLines));
		}

		public PbOptional<String> getNodeWebRtcDirectoryName() {
			return nodeWebRtcDirectoryName;
		}

		public Builder setNodeWebRtcDirectoryName(final PbOptional<String> nodeWebRtcDirectoryName) {
			PbArguments.checkNotNull(nodeWebRtcDirectoryName, "nodeWebRtcDirectoryName");
			this.nodeWebRtcDirectoryName = nodeWebRtcDirectoryName;
			return this;
		}

		public Builder setNodeWebRtcDirectoryName(final String nodeWebRtcDirectoryName) {
			return setNodeWebRtcDirectoryName(PbOptional.of(nodeWebRtcDirectoryName));
		}

		public PbOptional<Boolean> getNodeWebRtcDirectoryUp() {
			return nodeWebRtcDirectoryUp;
		}

		public Builder setNodeWebRtcDirectoryUp(final PbOptional<Boolean> nodeWebRtcDirectoryUp) {
			PbArguments.checkNotNull(nodeWebRtcDirectoryUp, "nodeWebRtcDirectoryUp");
			this.nodeWebRtcDirectoryUp = nodeWebRtcDirectoryUp;
			return this;
		}

		/**
		 * This flag has no primitive overload, so a boolean argument is autoboxed and lands here.
		 */
		public Builder setNodeWebRtcDirectoryUp(final Boolean nodeWebRtcDirectoryUp) {
			return setNodeWebRtcDirectoryUp(PbOptional.of(nodeWebRtcDirectoryUp));
		}

		public PbOptional<Boolean> getNodeWebRtcDirectoryError() {
			return nodeWebRtcDirectoryError;
		}

		public Builder setNodeWebRtcDirectoryError(final PbOptional<Boolean> nodeWebRtcDirectoryError) {
			PbArguments.checkNotNull(nodeWebRtcDirectoryError, "nodeWebRtcDirectoryError");
			this.nodeWebRtcDirectoryError = nodeWebRtcDirectoryError;
			return this;
		}

		public Builder setNodeWebRtcDirectoryError(final Boolean nodeWebRtcDirectoryError) {
			return setNodeWebRtcDirectoryError(PbOptional.of(nodeWebRtcDirectoryError));
		}

		public PbOptional<PbIntUnsigned> getNodeWebRtcLoginTimeout() {
			return nodeWebRtcLoginTimeout;
		}

		public Builder setNodeWebRtcLoginTimeout(final PbOptional<PbIntUnsigned> nodeWebRtcLoginTimeout) {
			PbArguments.checkNotNull(nodeWebRtcLoginTimeout, "nodeWebRtcLoginTimeout");
			this.nodeWebRtcLoginTimeout = nodeWebRtcLoginTimeout;
			return this;
		}

		/**
		 * The timeout has only PbIntUnsigned and Optional setters, so an int must first be
		 * converted with PbIntUnsigned.valueOf.
		 */
		public Builder setNodeWebRtcLoginTimeout(final PbIntUnsigned nodeWebRtcLoginTimeout) {
			return setNodeWebRtcLoginTimeout(PbOptional.of(nodeWebRtcLoginTimeout));
		}

		public PbOptional<WebrtcTransportType> getNodeWebRtcTransportType() {
			return nodeWebRtcTransportType;
		}

		public Builder setNodeWebRtcTransportType(final PbOptional<WebrtcTransportType> nodeWebRtcTransportType) {
			PbArguments.checkNotNull(nodeWebRtcTransportType, "nodeWebRtcTransportType");
			this.nodeWebRtcTransportType = nodeWebRtcTransportType;
			return this;
		}

		public Builder setNodeWebRtcTransportType(final WebrtcTransportType nodeWebRtcTransportType) {
			return setNodeWebRtcTransportType(PbOptional.of(nodeWebRtcTransportType));
		}

		public PbOptional<String> getNodeWebRtcAuthDirectoryName() {
			return nodeWebRtcAuthDirectoryName;
		}

		public Builder setNodeWebRtcAuthDirectoryName(final PbOptional<String> nodeWebRtcAuthDirectoryName) {
			PbArguments.checkNotNull(nodeWebRtcAuthDirectoryName, "nodeWebRtcAuthDirectoryName");
			this.nodeWebRtcAuthDirectoryName = nodeWebRtcAuthDirectoryName;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryName(final String nodeWebRtcAuthDirectoryName) {
			return setNodeWebRtcAuthDirectoryName(PbOptional.of(nodeWebRtcAuthDirectoryName));
		}

		public PbOptional<Boolean> getNodeWebRtcAuthDirectoryUp() {
			return nodeWebRtcAuthDirectoryUp;
		}

		public Builder setNodeWebRtcAuthDirectoryUp(final PbOptional<Boolean> nodeWebRtcAuthDirectoryUp) {
			PbArguments.checkNotNull(nodeWebRtcAuthDirectoryUp, "nodeWebRtcAuthDirectoryUp");
			this.nodeWebRtcAuthDirectoryUp = nodeWebRtcAuthDirectoryUp;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryUp(final Boolean nodeWebRtcAuthDirectoryUp) {
			return setNodeWebRtcAuthDirectoryUp(PbOptional.of(nodeWebRtcAuthDirectoryUp));
		}

		public PbOptional<Boolean> getNodeWebRtcAuthDirectoryError() {
			return nodeWebRtcAuthDirectoryError;
		}

		public Builder setNodeWebRtcAuthDirectoryError(final PbOptional<Boolean> nodeWebRtcAuthDirectoryError) {
			PbArguments.checkNotNull(nodeWebRtcAuthDirectoryError, "nodeWebRtcAuthDirectoryError");
			this.nodeWebRtcAuthDirectoryError = nodeWebRtcAuthDirectoryError;
			return this;
		}

		public Builder setNodeWebRtcAuthDirectoryError(final Boolean nodeWebRtcAuthDirectoryError) {
			return setNodeWebRtcAuthDirectoryError(PbOptional.of(nodeWebRtcAuthDirectoryError));
		}

		public PbOptional<TcpPort> getNodeWebRtcTransportTcpPort() {
			return nodeWebRtcTransportTcpPort;
		}

		public Builder setNodeWebRtcTransportTcpPort(final PbOptional<TcpPort> nodeWebRtcTransportTcpPort) {
			PbArguments.checkNotNull(nodeWebRtcTransportTcpPort, "nodeWebRtcTransportTcpPort");
			this.nodeWebRtcTransportTcpPort = nodeWebRtcTransportTcpPort;
			return this;
		}

		/**
		 * Wraps the TcpPort. There is no int overload for the WebRTC ports.
		 */
		public Builder setNodeWebRtcTransportTcpPort(final TcpPort nodeWebRtcTransportTcpPort) {
			return setNodeWebRtcTransportTcpPort(PbOptional.of(nodeWebRtcTransportTcpPort));
		}

		public PbOptional<TcpPort> getNodeWebRtcTransportTlsPort() {
			return nodeWebRtcTransportTlsPort;
		}

		public Builder setNodeWebRtcTransportTlsPort(final PbOptional<TcpPort> nodeWebRtcTransportTlsPort) {
			PbArguments.checkNotNull(nodeWebRtcTransportTlsPort, "nodeWebRtcTransportTlsPort");
			this.nodeWebRtcTransportTlsPort = nodeWebRtcTransportTlsPort;
			return this;
		}

		public Builder setNodeWebRtcTransportTlsPort(final TcpPort nodeWebRtcTransportTlsPort) {
			return setNodeWebRtcTransportTlsPort(PbOptional.of(nodeWebRtcTransportTlsPort));
		}

		public PbOptional<WebrtcTransportState> getNodeWebRtcTransportState() {
			return nodeWebRtcTransportState;
		}

		public Builder setNodeWebRtcTransportState(final PbOptional<WebrtcTransportState> nodeWebRtcTransportState) {
			PbArguments.checkNotNull(nodeWebRtcTransportState, "nodeWebRtcTransportState");
			this.nodeWebRtcTransportState = nodeWebRtcTransportState;
			return this;
		}

		/**
		 * Last setter. A new field needs its setters here and its read in restore().
		 */
		public Builder setNodeWebRtcTransportState(final WebrtcTransportState nodeWebRtcTransportState) {
			return setNodeWebRtcTransportState(PbOptional.of(nodeWebRtcTransportState));
		}

		/**
		 * Each call creates a new instance, so later setter calls do not change instances that
		 * were already built.
		 */
		public NodeDetailStatus build() {
			// Passes this Builder to the private constructor, which copies its references.
			return new NodeDetailStatus(this);
		}

		/**
		 * Builds a temporary instance just to produce the store. The result is identical to
		 * build().store().
		 */
		public PbStore store() {
			// Convenience for callers that hold only a Builder.
			return build().store();
		}

		/**
		 * Builds an instance on every call, and the value follows the current field values. A
		 * builder changed after being put in a hash-based collection will not be found again.
		 */
		@Override
		public int hashCode() {
			// Builds on every call, so each call costs a full instance plus its hash.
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
			// Only another Builder can be equal. A Builder is not equal to a NodeDetailStatus with
			// the same fields, and NodeDetailStatus.equals rejects a Builder too.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Example: two separate newInstance() Builders are equal here, because both build
			// instances equal to the default instance.
			return build().equals(other.build());
		}

		/**
		 * Builds a temporary instance, so the text shows the current builder state in store form.
		 */
		@Override
		public String toString() {
			// Goes through store(), so the same exception for an unsupported network state applies
			// here.
			return build().toString();
		}
	}
}
