package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.base.CapiSignalingProtocol;
import de.galberex.anynodemon.status.IpcClientState;
import de.galberex.anynodemon.status.IpcClientTransport;
import de.galberex.anynodemon.status.NodeDetailStatus;
import de.galberex.anynodemon.status.NodeDetailStatusTransportConnectionList;
import de.galberex.anynodemon.status.NodeType;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.anynodemon.status.SipTransportState;
import de.galberex.anynodemon.status.UcmaApplicationState;
import de.galberex.anynodemon.status.WebrtcTransportState;
import de.galberex.anynodemon.status.WebrtcTransportType;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Monitor node detail status data.
 */
public final class MonitorNodeDetailStatus {

    /**
     * Returns a default instance.
     *
     * @return Default instance.
     */
    public static MonitorNodeDetailStatus getDefaultInstance() {
        // The same shared instance is returned on every call. This is safe to share only because
        // every field is final.
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a new {@link MonitorNodeDetailStatus} instance with the specified {@link NodeDetailStatus} data.
     *
     * @param status Status.
     * @return New {@link MonitorNodeDetailStatus} instance.
     */
    public static MonitorNodeDetailStatus newInstance(final NodeDetailStatus status) {
        // Fields with no counterpart in NodeDetailStatus keep the defaults of the empty builder.
        return Builder.newInstance(status).build();
    }

    /**
     * Restores a {@link MonitorNodeDetailStatus} instance from the specified {@link Store}.
     *
     * @param store Backing store.
     * @return New {@link MonitorNodeDetailStatus} instance.
     * @see #store()
     */
    public static MonitorNodeDetailStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a string representation of the UCMA platform version.
     *
     * @param version UCMA platform version.
     * @return String representation of the UCMA platform version.
     */
    public static PbOptional<String> getUcmaPlatformVersionString(final int version) {
        // Only platform versions 4, 5 and 6 have a display name. Any other value, including 0 or a
        // negative number, gives an empty result rather than an error.
        switch (version) {
            case 4:
                return PbOptional.of("Microsoft Lync 2013");    // UCMA 4.0
            case 5:
                return PbOptional.of("Skype for Business 2015");    // UCMA 5.0
            case 6:
                return PbOptional.of("Skype for Business 2019");    // UCMA 6.0

            default:
                return PbOptional.empty();
        }
    }

    /**
     * Comment.
     */
    private final String comment;

    /**
     * Node name.
     */
    private final PbOptional<CsObjectRecordName> name;

    /**
     * Enabled status flag.
     */
    private final boolean enabled;

    /**
     * Node type.
     */
    private final NodeType type;

    /**
     * Operational status flag.
     */
    private final boolean operational;

    /**
     * Network name.
     */
    private final PbOptional<CsObjectRecordName> networkName;

    /**
     * Network NW interface status.
     */
    private final PbOptional<InNwInterfaceStatus> networkState;

    /**
     * Remote SIP domain.
     */
    private final PbOptional<SipsnIri> remoteSipDomain;

    /**
     * Registration status.
     */
    private final RegistrationState registrationState;

    /**
     * SIP on UDP local port.
     */
    private final SipsnPort sipUdpPort;

    /**
     * SIP on TCP local port.
     */
    private final SipsnPort sipTcpPort;

    /**
     * SIP on TLS local port.
     */
    private final SipsnPort sipTlsPort;

    /**
     * SIP on UDP listener status flag.
     */
    private final boolean sipUdpEnabled;

    /**
     * SIP on TCP listener status flag.
     */
    private final boolean sipTcpEnabled;

    /**
     * SIP on TLS listener status flag.
     */
    private final boolean sipTlsEnabled;

    /**
     * SIP SRV flag.
     */
    private final boolean sipSrvEnabled;

    /**
     * Current SIP transport state.
     */
    private final PbOptional<SipTransportState> sipTransportState;

    /**
     * SIP received OPTION requests with response code 200 OK counter.
     */
    private final PbOptional<PbIntUnsigned> sipReceivedOptionsSuccess;

    /**
     * SIP received OPTION requests with error response code counter.
     */
    private final PbOptional<PbIntUnsigned> sipReceivedOptionsFailed;

    /**
     * SIP sent OPTION requests with response code 200 OK counter.
     */
    private final PbOptional<PbIntUnsigned> sipSendOptionsSuccess;

    /**
     * SIP sent OPTION requests with error response code counter.
     */
    private final PbOptional<PbIntUnsigned> sipSendOptionsFailed;

    /**
     * NAT traversal enabled status flag.
     */
    private final boolean natTraversalEnabled;

    /**
     * Registration list.
     */
    private final MonitorNodeDetailStatusRegistrationInformationList registrationList;

    /**
     * Number of configured registrars.
     */
    private final PbIntUnsigned registrarsConfigured;

    /**
     * Maximum allowed clients to register.
     */
    private final PbIntUnsigned maxRegisteredClients;

    /**
     * Registered client list.
     */
    private final MonitorNodeDetailStatusRegisteredClientList registeredClientList;

    /**
     * Transport connection list.
     */
    private final NodeDetailStatusTransportConnectionList transportConnections;

    /**
     * CAPI controller.
     */
    private final PbOptional<PbIntUnsigned> capiController;

    /**
     * CAPI device.
     */
    private final PbOptional<String> capiDevice;

    /**
     * CAPI manufacturer.
     */
    private final PbOptional<String> capiManufacturer;

    /**
     * CAPI signaling protocol.
     */
    private final PbOptional<CapiSignalingProtocol> capiSignalingProtocol;

    /**
     * IPC client IP address.
     */
    private final PbOptional<String> ipcClientIpAddress;

    /**
     * IPC client TCP port.
     */
    private final PbOptional<TcpPort> ipcClientPort;

    /**
     * IPC client transport.
     */
    private final PbOptional<IpcClientTransport> ipcClientTransport;

    /**
     * IPC client connected flag.
     */
    private final PbOptional<Boolean> ipcClientConnected;

    /**
     * IPC client state.
     */
    private final PbOptional<IpcClientState> ipcClientState;

    /**
     * UCMA version string.
     */
    private final PbOptional<String> ucmaServiceVersion;

    /**
     * UCMA platform version.
     */
    private final PbOptional<PbIntUnsigned> ucmaPlatformVersion;

    /**
     * UCMA SkypeforBusiness core runtime version string.
     */
    private final PbOptional<String> ucmaSfbCoreRuntimeVersion;

    /**
     * UCMA operating system info string.
     */
    private final PbOptional<String> ucmaOperatingSystemInfo;

    /**
     * UCMA service start time.
     */
    private final PbOptional<DateTime> ucmaServiceStartTime;

    /**
     * UCMA application ID.
     */
    private final PbOptional<String> ucmaApplicationId;

    /**
     * UCMA application started flag.
     */
    private final PbOptional<Boolean> ucmaApplicationStarted;

    /**
     * UCMA application state.
     */
    private final PbOptional<UcmaApplicationState> ucmaApplicationState;

    /**
     * UCMA application failure reason.
     */
    private final PbOptional<String> ucmaApplicationFailureReason;

    /**
     * UCMA application failure text details.
     */
    private final PbOptional<String> ucmaApplicationFailureDetails;

    /**
     * UCMA application display name.
     */
    private final PbOptional<String> ucmaApplicationDisplayName;

    /**
     * UCMA application SIP URI.
     */
    private final PbOptional<String> ucmaApplicationSipUri;

    /**
     * UCMA application phone number.
     */
    private final PbOptional<String> ucmaApplicationPhoneNumber;

    /**
     * UCMA application proxy host.
     */
    private final PbOptional<String> ucmaApplicationProxyHost;

    /**
     * UCMA application proxy port.
     */
    private final PbOptional<TcpPort> ucmaApplicationProxyPort;

    /**
     * UCMA users with SkypeforBusiness account count.
     */
    private final PbOptional<PbIntUnsigned> ucmaUsersSfbAccount;

    /**
     * UCMA users with SkypeforBusiness account and phone number count.
     */
    private final PbOptional<PbIntUnsigned> ucmaUsersSfbAccountPhone;

    /**
     * UCMA users without SkypeforBusiness account count.
     */
    private final PbOptional<PbIntUnsigned> ucmaUsersNoSfbAccount;

    /**
     * UCMA users with SkypeforBusiness messaging waiting count.
     */
    private final PbOptional<PbIntUnsigned> ucmaUsersMessageWaiting;

    /**
     * UCMA time of the last user change notification update.
     */
    private final PbOptional<DateTime> ucmaLastUserChangeNotify;

    /**
     * UCMA time of the last user refresh.
     */
    private final PbOptional<DateTime> ucmaLastUserRefresh;

    /**
     * UCMA duration of the last user refresh measurement (milliseconds).
     */
    private final PbOptional<PbIntUnsigned> ucmaLastUserRefreshDuration;

    /**
     * UCMA registered endpoints list.
     */
    private final MonitorNodeDetailStatusRegisteredSfBEndpointList ucmaRegisteredEndpoints;

    /**
     * UCMA used TAPI lines.
     */
    private final PbOptional<PbIntUnsigned> ucmaUsedTapiLines;

    /**
     * WEBRTC directory name.
     */
    private final PbOptional<String> webrtcDirectoryName;

    /**
     * WEBRTC directory server state.
     */
    private final PbOptional<Boolean> webrtcDirectoryUp;

    /**
     * WEBRTC directory server error flag.
     */
    private final PbOptional<Boolean> webrtcDirectoryError;

    /**
     * WEBRTC login timeout.
     */
    private final PbOptional<PbIntUnsigned> webrtcLoginTimeout;

    /**
     * WEBRTC transport type.
     */
    private final PbOptional<WebrtcTransportType> webrtcTransportType;

    /**
     * WEBRTC authorization directory name.
     */
    private final PbOptional<String> webrtcAuthDirectoryName;

    /**
     * WEBRTC authorization directory server state.
     */
    private final PbOptional<Boolean> webrtcAuthDirectoryUp;

    /**
     * WEBRTC authorization directory error flag.
     */
    private final PbOptional<Boolean> webrtcAuthDirectoryError;

    /**
     * WEBRTC transport TCP port.
     */
    private final PbOptional<TcpPort> webrtcTransportTcpPort;

    /**
     * WEBRTC transport TLS port.
     */
    private final PbOptional<TcpPort> webrtcTransportTlsPort;

    /**
     * WEBRTC transport state.
     */
    private final PbOptional<WebrtcTransportState> webrtcTransportState;

    /**
     * Incoming calls counter.
     */
    private final PbIntUnsigned incomingCalls;

    /**
     * Outgoing calls counter.
     */
    private final PbIntUnsigned outgoingCalls;

    /**
     * Network address.
     */
    private final PbOptional<InAddress> inAddress;

    /**
     * Network TCP port range.
     */
    private final PbOptional<InTcpPortRange> networkTcpPortRange;

    /**
     * Network UDP port range.
     */
    private final PbOptional<InUdpPortRange> networkUdpPortRange;

    /**
     * Cached hash code (0 if not yet computed).
     */
    private int hash;

    /**
     * Creates a new {@link MonitorNodeDetailStatus} instance.
     *
     * @param builder Builder (must not be {@code null}).
     */
    private MonitorNodeDetailStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        comment = builder.comment;
        name = builder.name;
        enabled = builder.enabled;
        type = builder.type;
        operational = builder.operational;
        networkName = builder.networkName;
        networkState = builder.networkState;
        remoteSipDomain = builder.remoteSipDomain;
        registrationState = builder.registrationState;
        sipUdpPort = builder.sipUdpPort;
        sipTcpPort = builder.sipTcpPort;
        sipTlsPort = builder.sipTlsPort;
        sipUdpEnabled = builder.sipUdpEnabled;
        sipTcpEnabled = builder.sipTcpEnabled;
        sipTlsEnabled = builder.sipTlsEnabled;
        sipSrvEnabled = builder.sipSrvEnabled;
        sipTransportState = builder.sipTransportState;
        sipReceivedOptionsSuccess = builder.sipReceivedOptionsSuccess;
        sipReceivedOptionsFailed = builder.sipReceivedOptionsFailed;
        sipSendOptionsSuccess = builder.sipSendOptionsSuccess;
        sipSendOptionsFailed = builder.sipSendOptionsFailed;
        natTraversalEnabled = builder.natTraversalEnabled;
        registrationList = builder.registrationList;
        registrarsConfigured = builder.registrarsConfigured;
        maxRegisteredClients = builder.maxRegisteredClients;
        registeredClientList = builder.registeredClientList;
        transportConnections = builder.transportConnections;
        capiController = builder.capiController;
        capiDevice = builder.capiDevice;
        capiManufacturer = builder.capiManufacturer;
        capiSignalingProtocol = builder.capiSignalingProtocol;
        ipcClientIpAddress = builder.ipcClientIpAddress;
        ipcClientPort = builder.ipcClientPort;
        ipcClientTransport = builder.ipcClientTransport;
        ipcClientConnected = builder.ipcClientConnected;
        ipcClientState = builder.ipcClientState;
        ucmaServiceVersion = builder.ucmaServiceVersion;
        ucmaPlatformVersion = builder.ucmaPlatformVersion;
        ucmaSfbCoreRuntimeVersion = builder.ucmaSfbCoreRuntimeVersion;
        ucmaOperatingSystemInfo = builder.ucmaOperatingSystemInfo;
        ucmaServiceStartTime = builder.ucmaServiceStartTime;
        ucmaApplicationId = builder.ucmaApplicationId;
        ucmaApplicationStarted = builder.ucmaApplicationStarted;
        ucmaApplicationState = builder.ucmaApplicationState;
        ucmaApplicationFailureReason = builder.ucmaApplicationFailureReason;
        ucmaApplicationFailureDetails = builder.ucmaApplicationFailureDetails;
        ucmaApplicationDisplayName = builder.ucmaApplicationDisplayName;
        ucmaApplicationSipUri = builder.ucmaApplicationSipUri;
        ucmaApplicationPhoneNumber = builder.ucmaApplicationPhoneNumber;
        ucmaApplicationProxyHost = builder.ucmaApplicationProxyHost;
        ucmaApplicationProxyPort = builder.ucmaApplicationProxyPort;
        ucmaUsersSfbAccount = builder.ucmaUsersSfbAccount;
        ucmaUsersSfbAccountPhone = builder.ucmaUsersSfbAccountPhone;
        ucmaUsersNoSfbAccount = builder.ucmaUsersNoSfbAccount;
        ucmaUsersMessageWaiting = builder.ucmaUsersMessageWaiting;
        ucmaLastUserChangeNotify = builder.ucmaLastUserChangeNotify;
        ucmaLastUserRefresh = builder.ucmaLastUserRefresh;
        ucmaLastUserRefreshDuration = builder.ucmaLastUserRefreshDuration;
        ucmaRegisteredEndpoints = builder.ucmaRegisteredEndpoints;
        ucmaUsedTapiLines = builder.ucmaUsedTapiLines;
        webrtcDirectoryName = builder.webrtcDirectoryName;
        webrtcDirectoryUp = builder.webrtcDirectoryUp;
        webrtcDirectoryError = builder.webrtcDirectoryError;
        webrtcLoginTimeout = builder.webrtcLoginTimeout;
        webrtcTransportType = builder.webrtcTransportType;
        webrtcAuthDirectoryName = builder.webrtcAuthDirectoryName;
        webrtcAuthDirectoryUp = builder.webrtcAuthDirectoryUp;
        webrtcAuthDirectoryError = builder.webrtcAuthDirectoryError;
        webrtcTransportTcpPort = builder.webrtcTransportTcpPort;
        webrtcTransportTlsPort = builder.webrtcTransportTlsPort;
        webrtcTransportState = builder.webrtcTransportState;
        incomingCalls = builder.incomingCalls;
        outgoingCalls = builder.outgoingCalls;
        inAddress = builder.inAddress;
        networkTcpPortRange = builder.networkTcpPortRange;
        networkUdpPortRange = builder.networkUdpPortRange;
    }

    /**
     * Returns the node comment.
     *
     * @return Node comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns the node name.
     *
     * @return Node name.
     */
    public PbOptional<CsObjectRecordName> getName() {
        return name;
    }

    /**
     * Returns the node enabled status flag.
     *
     * @return Node enabled status flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the node type.
     *
     * @return Node type.
     */
    public NodeType getType() {
        return type;
    }

    /**
     * Returns the node operational status flag.
     *
     * @return Node operational status flag.
     */
    public boolean isOperational() {
        return operational;
    }

    /**
     * Returns the node network name.
     *
     * @return Node network name.
     */
    public PbOptional<CsObjectRecordName> getNetworkName() {
        return networkName;
    }

    /**
     * Returns the NW interface status.
     *
     * @return NW interface status.
     */
    public PbOptional<InNwInterfaceStatus> getNetworkState() {
        return networkState;
    }

    /**
     * Returns the remote SIP domain.
     *
     * @return Remote SIP domain.
     */
    public PbOptional<SipsnIri> getRemoteSipDomain() {
        return remoteSipDomain;
    }

    /**
     * Returns the registration status.
     *
     * @return Registration status.
     */
    public RegistrationState getRegistrationState() {
        return registrationState;
    }

    /**
     * Returns the SIP on UDP local port.
     *
     * @return SIP on UDP local port.
     */
    public SipsnPort getSipUdpPort() {
        return sipUdpPort;
    }

    /**
     * Returns the SIP on TCP local port.
     *
     * @return SIP on TCP local port.
     */
    public SipsnPort getSipTcpPort() {
        return sipTcpPort;
    }

    /**
     * Returns the SIP on TLS local port.
     *
     * @return SIP on TLS local port.
     */
    public SipsnPort getSipTlsPort() {
        return sipTlsPort;
    }

    /**
     * Returns the SIP on UDP listener status flag.
     *
     * @return SIP on UDP listener status flag.
     */
    public boolean isSipUdpEnabled() {
        return sipUdpEnabled;
    }

    /**
     * Returns the SIP on TCP listener status flag.
     *
     * @return SIP on TCP listener status flag.
     */
    public boolean isSipTcpEnabled() {
        return sipTcpEnabled;
    }

    /**
     * Returns the SIP on TLS listener status flag.
     *
     * @return SIP on TLS listener status flag.
     */
    public boolean isSipTlsEnabled() {
        return sipTlsEnabled;
    }

    /**
     * Returns the SIP SRV status flag.
     *
     * @return SIP SRV status flag.
     */
    public boolean isSipSrvEnabled() {
        return sipSrvEnabled;
    }

    /**
     * Returns the SIP transport state.
     *
     * @return SIP transport state.
     */
    public PbOptional<SipTransportState> getSipTransportState() {
        return sipTransportState;
    }

    /**
     * Returns the SIP received OPTION requests with response code 200 OK counter.
     *
     * @return SIP received OPTION requests with response code 200 OK counter.
     */
    public PbOptional<PbIntUnsigned> getSipReceivedOptionsSuccess() {
        return sipReceivedOptionsSuccess;
    }

    /**
     * Returns the SIP received OPTION requests with error response code counter.
     *
     * @return SIP received OPTION requests with error response code counter.
     */
    public PbOptional<PbIntUnsigned> getSipReceivedOptionsFailed() {
        return sipReceivedOptionsFailed;
    }

    /**
     * Returns the SIP sent OPTION requests with response code 200 OK counter.
     *
     * @return SIP sent OPTION requests with response code 200 OK counter.
     */
    public PbOptional<PbIntUnsigned> getSipSendOptionsSuccess() {
        return sipSendOptionsSuccess;
    }

    /**
     * Returns the SIP sent OPTION requests with error response code counter.
     *
     * @return SIP sent OPTION requests with error response code counter.
     */
    public PbOptional<PbIntUnsigned> getSipSendOptionsFailed() {
        return sipSendOptionsFailed;
    }

    /**
     * Returns the NAT traversal enabled status flag.
     *
     * @return NAT traversal enabled status flag.
     */
    public boolean isNatTraversalEnabled() {
        return natTraversalEnabled;
    }

    /**
     * Returns the registration list.
     *
     * @return Registration list.
     */
    public MonitorNodeDetailStatusRegistrationInformationList getRegistrationList() {
        return registrationList;
    }

    /**
     * Returns the number of configured registrars.
     *
     * @return Number of configured registrars.
     */
    public PbIntUnsigned getRegistrarsConfigured() {
        return registrarsConfigured;
    }

    /**
     * Returns the maximum number of allowed clients to register.
     *
     * @return Maximum number of allowed clients to register.
     */
    public PbIntUnsigned getMaxRegisteredClients() {
        return maxRegisteredClients;
    }

    /**
     * Returns the registered client list.
     *
     * @return Registered client list.
     */
    public MonitorNodeDetailStatusRegisteredClientList getRegisteredClientList() {
        return registeredClientList;
    }

    /**
     * Returns the transport connection list.
     *
     * @return Transport connection list.
     */
    public NodeDetailStatusTransportConnectionList getTransportConnections() {
        return transportConnections;
    }

    /**
     * Returns the CAPI controller.
     *
     * @return CAPI controller.
     */
    public PbOptional<PbIntUnsigned> getCapiController() {
        return capiController;
    }

    /**
     * Returns the CAPI device.
     *
     * @return CAPI device.
     */
    public PbOptional<String> getCapiDevice() {
        return capiDevice;
    }

    /**
     * Returns the CAPI manufacturer.
     *
     * @return CAPI manufacturer.
     */
    public PbOptional<String> getCapiManufacturer() {
        return capiManufacturer;
    }

    /**
     * Returns the CAPI signaling protocol.
     *
     * @return CAPI signaling protocol.
     */
    public PbOptional<CapiSignalingProtocol> getCapiSignalingProtocol() {
        return capiSignalingProtocol;
    }

    /**
     * Returns the IPC client IP address.
     *
     * @return IPC client IP address.
     */
    public PbOptional<String> getIpcClientIpAddress() {
        return ipcClientIpAddress;
    }

    /**
     * Returns the IPC client TCP port.
     *
     * @return IPC client TCP port.
     */
    public PbOptional<TcpPort> getIpcClientPort() {
        return ipcClientPort;
    }

    /**
     * Returns the IPC client transport.
     *
     * @return IPC client transport.
     */
    public PbOptional<IpcClientTransport> getIpcClientTransport() {
        return ipcClientTransport;
    }

    /**
     * Returns the IPC client connected flag.
     *
     * @return IPC client connected flag.
     */
    public PbOptional<Boolean> getIpcClientConnected() {
        return ipcClientConnected;
    }

    /**
     * Returns the IPC client state.
     *
     * @return IPC client state.
     */
    public PbOptional<IpcClientState> getIpcClientState() {
        return ipcClientState;
    }

    /**
     * Returns the UCMA version string.
     *
     * @return UCMA version string.
     */
    public PbOptional<String> getUcmaServiceVersion() {
        return ucmaServiceVersion;
    }

    /**
     * Returns the UCMA platform version.
     *
     * @return UCMA platform version.
     */
    public PbOptional<PbIntUnsigned> getUcmaPlatformVersion() {
        return ucmaPlatformVersion;
    }

    /**
     * Returns the UCMA platform version string.
     *
     * @return UCMA platform version string.
     */
    public PbOptional<String> getUcmaPlatformVersionString() {
        // An absent platform version and a version with no known name both give an empty result,
        // so callers cannot tell the two apart from the return value.
        if (!ucmaPlatformVersion.isPresent()) {
            return PbOptional.empty();
        }

        // Delegates to the static lookup so that the instance and the builder share one
        // version-to-name table.
        return getUcmaPlatformVersionString(ucmaPlatformVersion.get().intValue());
    }

    /**
     * Returns the UCMA SkypeforBusiness core runtime version string.
     *
     * @return UCMA SkypeforBusiness core runtime version string.
     */
    public PbOptional<String> getUcmaSfbCoreRuntimeVersion() {
        return ucmaSfbCoreRuntimeVersion;
    }

    /**
     * Returns the UCMA operating system info string.
     *
     * @return UCMA operating system info string.
     */
    public PbOptional<String> getUcmaOperatingSystemInfo() {
        return ucmaOperatingSystemInfo;
    }

    /**
     * Returns the UCMA service start time.
     *
     * @return UCMA service start time.
     */
    public PbOptional<DateTime> getUcmaServiceStartTime() {
        return ucmaServiceStartTime;
    }

    /**
     * Returns the UCMA application ID.
     *
     * @return UCMA application ID.
     */
    public PbOptional<String> getUcmaApplicationId() {
        return ucmaApplicationId;
    }

    /**
     * Returns the UCMA application started flag.
     *
     * @return UCMA application started flag.
     */
    public PbOptional<Boolean> getUcmaApplicationStarted() {
        return ucmaApplicationStarted;
    }

    /**
     * Returns the UCMA application state.
     *
     * @return UCMA application state.
     */
    public PbOptional<UcmaApplicationState> getUcmaApplicationState() {
        return ucmaApplicationState;
    }

    /**
     * Returns the UCMA application failure reason.
     *
     * @return UCMA application failure reason.
     */
    public PbOptional<String> getUcmaApplicationFailureReason() {
        return ucmaApplicationFailureReason;
    }

    /**
     * Returns the UCMA application failure text details.
     *
     * @return UCMA application failure text details.
     */
    public PbOptional<String> getUcmaApplicationFailureDetails() {
        return ucmaApplicationFailureDetails;
    }

    /**
     * Returns the UCMA application display name.
     *
     * @return UCMA application display name.
     */
    public PbOptional<String> getUcmaApplicationDisplayName() {
        return ucmaApplicationDisplayName;
    }

    /**
     * Returns the UCMA application SIP URI.
     *
     * @return UCMA application SIP URI.
     */
    public PbOptional<String> getUcmaApplicationSipUri() {
        return ucmaApplicationSipUri;
    }

    /**
     * Returns the UCMA application phone number.
     *
     * @return UCMA application phone number.
     */
    public PbOptional<String> getUcmaApplicationPhoneNumber() {
        return ucmaApplicationPhoneNumber;
    }

    /**
     * Returns the UCMA application proxy host.
     *
     * @return UCMA application proxy host.
     */
    public PbOptional<String> getUcmaApplicationProxyHost() {
        return ucmaApplicationProxyHost;
    }

    /**
     * Returns the UCMA application proxy port.
     *
     * @return UCMA application proxy port.
     */
    public PbOptional<TcpPort> getUcmaApplicationProxyPort() {
        return ucmaApplicationProxyPort;
    }

    /**
     * Returns the UCMA users with SkypeforBusiness account count.
     *
     * @return UCMA users with SkypeforBusiness account count.
     */
    public PbOptional<PbIntUnsigned> getUcmaUsersSfbAccount() {
        return ucmaUsersSfbAccount;
    }

    /**
     * Returns the UCMA users with SkypeforBusiness account and phone number count.
     *
     * @return UCMA users with SkypeforBusiness account and phone number count.
     */
    public PbOptional<PbIntUnsigned> getUcmaUsersSfbAccountPhone() {
        return ucmaUsersSfbAccountPhone;
    }

    /**
     * Returns the UCMA users without SkypeforBusiness account count.
     *
     * @return UCMA users without SkypeforBusiness account count.
     */
    public PbOptional<PbIntUnsigned> getUcmaUsersNoSfbAccount() {
        return ucmaUsersNoSfbAccount;
    }

    /**
     * Returns the UCMA users with SkypeforBusiness messaging waiting count.
     *
     * @return UCMA users with SkypeforBusiness messaging waiting count.
     */
    public PbOptional<PbIntUnsigned> getUcmaUsersMessageWaiting() {
        return ucmaUsersMessageWaiting;
    }

    /**
     * Returns the UCMA time of the last user change notification update.
     *
     * @return UCMA time of the last user change notification update.
     */
    public PbOptional<DateTime> getUcmaLastUserChangeNotify() {
        return ucmaLastUserChangeNotify;
    }

    /**
     * Returns the UCMA time of the last user refresh.
     *
     * @return UCMA time of the last user refresh.
     */
    public PbOptional<DateTime> getUcmaLastUserRefresh() {
        return ucmaLastUserRefresh;
    }

    /**
     * Returns the UCMA duration of the last user refresh measurement (milliseconds).
     *
     * @return UCMA duration of the last user refresh measurement (milliseconds).
     */
    public PbOptional<PbIntUnsigned> getUcmaLastUserRefreshDuration() {
        return ucmaLastUserRefreshDuration;
    }

    /**
     * Returns the UCMA registered endpoints list.
     *
     * @return UCMA registered endpoints list.
     */
    public MonitorNodeDetailStatusRegisteredSfBEndpointList getUcmaRegisteredEndpoints() {
        return ucmaRegisteredEndpoints;
    }

    /**
     * Returns the UCMA used TAPI lines.
     *
     * @return UCMA used TAPI lines.
     */
    public PbOptional<PbIntUnsigned> getUcmaUsedTapiLines() {
        return ucmaUsedTapiLines;
    }

    /**
     * Returns the WEBRTC directory name.
     *
     * @return WEBRTC directory name.
     */
    public PbOptional<String> getWebrtcDirectoryName() {
        return webrtcDirectoryName;
    }

    /**
     * Returns the WEBRTC directory server state.
     *
     * @return WEBRTC directory server state.
     */
    public PbOptional<Boolean> getWebrtcDirectoryUp() {
        return webrtcDirectoryUp;
    }

    /**
     * Returns the WEBRTC directory server error flag.
     *
     * @return WEBRTC directory server error flag.
     */
    public PbOptional<Boolean> getWebrtcDirectoryError() {
        return webrtcDirectoryError;
    }

    /**
     * Returns the WEBRTC login timeout.
     *
     * @return WEBRTC login timeout.
     */
    public PbOptional<PbIntUnsigned> getWebrtcLoginTimeout() {
        return webrtcLoginTimeout;
    }

    /**
     * Returns the WEBRTC transport type.
     *
     * @return WEBRTC transport type.
     */
    public PbOptional<WebrtcTransportType> getWebrtcTransportType() {
        return webrtcTransportType;
    }

    /**
     * Returns the WEBRTC authorization directory name.
     *
     * @return WEBRTC authorization directory name.
     */
    public PbOptional<String> getWebrtcAuthDirectoryName() {
        return webrtcAuthDirectoryName;
    }

    /**
     * Returns the WEBRTC authorization directory server state.
     *
     * @return WEBRTC authorization directory server state.
     */
    public PbOptional<Boolean> getWebrtcAuthDirectoryUp() {
        return webrtcAuthDirectoryUp;
    }

    /**
     * Returns the WEBRTC authorization directory error flag.
     *
     * @return WEBRTC authorization directory error flag.
     */
    public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
        return webrtcAuthDirectoryError;
    }

    /**
     * Returns the WEBRTC transport TCP port.
     *
     * @return WEBRTC transport TCP port.
     */
    public PbOptional<TcpPort> getWebrtcTransportTcpPort() {
        return webrtcTransportTcpPort;
    }

    /**
     * Returns the WEBRTC transport TLS port.
     *
     * @return WEBRTC transport TLS port.
     */
    public PbOptional<TcpPort> getWebrtcTransportTlsPort() {
        return webrtcTransportTlsPort;
    }

    /**
     * Returns the WEBRTC transport state.
     *
     * @return WEBRTC transport state.
     */
    public PbOptional<WebrtcTransportState> getWebrtcTransportState() {
        return webrtcTransportState;
    }

    /**
     * Returns the incoming calls counter.
     *
     * @return Incoming calls counter.
     */
    public PbIntUnsigned getIncomingCalls() {
        return incomingCalls;
    }

    /**
     * Returns the outgoing calls counter.
     *
     * @return Outgoing calls counter.
     */
    public PbIntUnsigned getOutgoingCalls() {
        return outgoingCalls;
    }

    /**
     * Returns the network address.
     *
     * @return Network address.
     */
    public PbOptional<InAddress> getInAddress() {
        return inAddress;
    }

    /**
     * Returns the network TCP port range.
     *
     * @return Network TCP port range.
     */
    public PbOptional<InTcpPortRange> getNetworkTcpPortRange() {
        return networkTcpPortRange;
    }

    /**
     * Returns the network UDP port range.
     *
     * @return Network UDP port range.
     */
    public PbOptional<InUdpPortRange> getNetworkUdpPortRange() {
        return networkUdpPortRange;
    }

    /**
     * Returns the monitor node detail status as {@link Store}.
     *
     * @return Monitor node detail status as {@link Store}.
     * @see #restore(Store)
     */
    public PbStore store() {
        // Optional fields are written only when present. An absent field therefore has no key at
        // all, which restore() reads back as "keep the default".
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The comment is always written, even when it is the empty string, so restore() always
        // finds it.
        storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
        if (name.isPresent()) {
            storeBuilder.setValue(Values.NAME.getAddress(), name.get());
        }
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        storeBuilder.setValue(Values.TYPE.getAddress(), type);
        storeBuilder.setValueBool(Values.OPERATIONAL.getAddress(), operational);
        if (networkName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_NAME.getAddress(), networkName.get());
        }
        if (networkState.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_STATE.getAddress(), networkState.get());
        }
        if (remoteSipDomain.isPresent()) {
            storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN.getAddress(), remoteSipDomain.get());
        }
        storeBuilder.setValue(Values.REGISTRATION_STATE.getAddress(), registrationState);
        // Ports and counters are written as plain ints and read back through fromInt on restore.
        // Their range is limited to what those factories accept.
        storeBuilder.setValueInt(Values.SIP_UDP_PORT.getAddress(), sipUdpPort.intValue());
        storeBuilder.setValueInt(Values.SIP_TCP_PORT.getAddress(), sipTcpPort.intValue());
        storeBuilder.setValueInt(Values.SIP_TLS_PORT.getAddress(), sipTlsPort.intValue());
        storeBuilder.setValueBool(Values.SIP_UDP_ENABLED.getAddress(), sipUdpEnabled);
        storeBuilder.setValueBool(Values.SIP_TCP_ENABLED.getAddress(), sipTcpEnabled);
        storeBuilder.setValueBool(Values.SIP_TLS_ENABLED.getAddress(), sipTlsEnabled);
        storeBuilder.setValueBool(Values.SIP_SVR_ENABLED.getAddress(), sipSrvEnabled);
        if (sipTransportState.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT_STATE.getAddress(), sipTransportState.get());
        }
        if (sipReceivedOptionsSuccess.isPresent()) {
            storeBuilder.setValueInt(Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress(), sipReceivedOptionsSuccess.get().intValue());
        }
        if (sipReceivedOptionsFailed.isPresent()) {
            storeBuilder.setValueInt(Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress(), sipReceivedOptionsFailed.get().intValue());
        }
        if (sipSendOptionsSuccess.isPresent()) {
            storeBuilder.setValueInt(Values.SIP_SEND_OPTIONS_SUCCESS.getAddress(), sipSendOptionsSuccess.get().intValue());
        }
        if (sipSendOptionsFailed.isPresent()) {
            storeBuilder.setValueInt(Values.SIP_SEND_OPTIONS_FAILED.getAddress(), sipSendOptionsFailed.get().intValue());
        }
        storeBuilder.setValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress(), natTraversalEnabled);
        // Child lists are always written as nested stores, even when empty. On restore they
        // replace the empty-instance defaults.
        storeBuilder.setStore(Stores.REGISTRATION_LIST.getAddress(), registrationList.store());
        storeBuilder.setValueInt(Values.REGISTRARS_CONFIGURED.getAddress(), registrarsConfigured.intValue());
        storeBuilder.setValueInt(Values.MAX_REGISTERED_CLIENTS.getAddress(), maxRegisteredClients.intValue());
        storeBuilder.setStore(Stores.REGISTERED_CLIENT_LIST.getAddress(), registeredClientList.store());
        storeBuilder.setStore(Stores.TRANSPORT_CONNECTIONS.getAddress(), transportConnections.store());
        if (capiController.isPresent()) {
            storeBuilder.setValueInt(Values.CAPI_CONTROLLER.getAddress(), capiController.get().intValue());
        }
        if (capiDevice.isPresent()) {
            storeBuilder.setValue(Values.CAPI_DEVICE.getAddress(), capiDevice.get());
        }
        if (capiManufacturer.isPresent()) {
            storeBuilder.setValue(Values.CAPI_MANUFACTURER.getAddress(), capiManufacturer.get());
        }
        if (capiSignalingProtocol.isPresent()) {
            storeBuilder.setValue(Values.CAPI_SIGNALING_PROTOCOL.getAddress(), capiSignalingProtocol.get());
        }
        if (ipcClientIpAddress.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_IP_ADDRESS.getAddress(), ipcClientIpAddress.get());
        }
        if (ipcClientPort.isPresent()) {
            storeBuilder.setValueInt(Values.IPC_CLIENT_PORT.getAddress(), ipcClientPort.get().intValue());
        }
        if (ipcClientTransport.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_TRANSPORT.getAddress(), ipcClientTransport.get());
        }
        if (ipcClientConnected.isPresent()) {
            storeBuilder.setValueBool(Values.IPC_CLIENT_CONNECTED.getAddress(), ipcClientConnected.get().booleanValue());
        }
        if (ipcClientState.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_STATE.getAddress(), ipcClientState.get());
        }
        if (ucmaServiceVersion.isPresent()) {
            storeBuilder.setValue(Values.UCMA_SERVICE_VERSION.getAddress(), ucmaServiceVersion.get());
        }
        if (ucmaPlatformVersion.isPresent()) {
            storeBuilder.setValue(Values.UCMA_PLATFORM_VERSION.getAddress(), ucmaPlatformVersion.get());
        }
        if (ucmaSfbCoreRuntimeVersion.isPresent()) {
            storeBuilder.setValue(Values.UCMA_SFB_CORE_RUNTIME_VERSION.getAddress(), ucmaSfbCoreRuntimeVersion.get());
        }
        if (ucmaOperatingSystemInfo.isPresent()) {
            storeBuilder.setValue(Values.UCMA_OPERATING_SYSTEM_INFO.getAddress(), ucmaOperatingSystemInfo.get());
        }
        if (ucmaServiceStartTime.isPresent()) {
            // Date-times go through AnmMonitorDateTimeUtils in both directions, so the string
            // format written here must match what its fromString parses in restore().
            storeBuilder.setValue(Values.UCMA_SERVICE_START_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(ucmaServiceStartTime.get()));
        }
        if (ucmaApplicationId.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_ID.getAddress(), ucmaApplicationId.get());
        }
        if (ucmaApplicationStarted.isPresent()) {
            storeBuilder.setValueBool(Values.UCMA_APPLICATION_STARTED.getAddress(), ucmaApplicationStarted.get().booleanValue());
        }
        if (ucmaApplicationState.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_STATE.getAddress(), ucmaApplicationState.get());
        }
        if (ucmaApplicationFailureReason.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_FAILURE_REASON.getAddress(), ucmaApplicationFailureReason.get());
        }
        if (ucmaApplicationFailureDetails.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_FAILURE_DETAILS.getAddress(), ucmaApplicationFailureDetails.get());
        }
        if (ucmaApplicationDisplayName.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_DISPLAY_NAME.getAddress(), ucmaApplicationDisplayName.get());
        }
        if (ucmaApplicationSipUri.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_SIP_URI.getAddress(), ucmaApplicationSipUri.get());
        }
        if (ucmaApplicationPhoneNumber.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_PHONE_NUMBER.getAddress(), ucmaApplicationPhoneNumber.get());
        }
        if (ucmaApplicationProxyHost.isPresent()) {
            storeBuilder.setValue(Values.UCMA_APPLICATION_PROXY_HOST.getAddress(), ucmaApplicationProxyHost.get());
        }
        if (ucmaApplicationProxyPort.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_APPLICATION_PROXY_PORT.getAddress(), ucmaApplicationProxyPort.get().intValue());
        }
        if (ucmaUsersSfbAccount.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_USERS_SFB_ACCOUNT.getAddress(), ucmaUsersSfbAccount.get().intValue());
        }
        if (ucmaUsersSfbAccountPhone.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_USERS_SFB_ACCOUNT_PHONE.getAddress(), ucmaUsersSfbAccountPhone.get().intValue());
        }
        if (ucmaUsersNoSfbAccount.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_USERS_NO_SFB_ACCOUNT.getAddress(), ucmaUsersNoSfbAccount.get().intValue());
        }
        if (ucmaUsersMessageWaiting.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_USERS_MESSAGE_WAITING.getAddress(), ucmaUsersMessageWaiting.get().intValue());
        }
        if (ucmaLastUserChangeNotify.isPresent()) {
            storeBuilder.setValue(Values.UCMA_LAST_USER_CHANGE_NOTIFY.getAddress(), AnmMonitorDateTimeUtils.toString(ucmaLastUserChangeNotify.get()));
        }
        if (ucmaLastUserRefresh.isPresent()) {
            storeBuilder.setValue(Values.UCMA_LAST_USER_REFRESH.getAddress(), AnmMonitorDateTimeUtils.toString(ucmaLastUserRefresh.get()));
        }
        if (ucmaLastUserRefreshDuration.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_LAST_USER_REFRESH_DURATION.getAddress(), ucmaLastUserRefreshDuration.get().intValue());
        }
        storeBuilder.setStore(Stores.UCMA_REGISTERED_ENDPOINTS.getAddress(), ucmaRegisteredEndpoints.store());
        if (ucmaUsedTapiLines.isPresent()) {
            storeBuilder.setValueInt(Values.UCMA_USED_TAPI_LINES.getAddress(), ucmaUsedTapiLines.get().intValue());
        }
        if (webrtcDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.WEB_RTC_DIRECTORY_NAME.getAddress(), webrtcDirectoryName.get());
        }
        if (webrtcDirectoryUp.isPresent()) {
            storeBuilder.setValueBool(Values.WEB_RTC_DIRECTORY_UP.getAddress(), webrtcDirectoryUp.get().booleanValue());
        }
        if (webrtcDirectoryError.isPresent()) {
            storeBuilder.setValueBool(Values.WEB_RTC_DIRECTORY_ERROR.getAddress(), webrtcDirectoryError.get().booleanValue());
        }
        if (webrtcLoginTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.WEB_RTC_LOGIN_TIMEOUT.getAddress(), webrtcLoginTimeout.get().intValue());
        }
        if (webrtcTransportType.isPresent()) {
            storeBuilder.setValue(Values.WEB_RTC_TRANSPORT_TYPE.getAddress(), webrtcTransportType.get());
        }
        if (webrtcAuthDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.WEB_RTC_AUTH_DIRECTORY_NAME.getAddress(), webrtcAuthDirectoryName.get());
        }
        if (webrtcAuthDirectoryUp.isPresent()) {
            storeBuilder.setValueBool(Values.WEB_RTC_AUTH_DIRECTORY_UP.getAddress(), webrtcAuthDirectoryUp.get().booleanValue());
        }
        if (webrtcAuthDirectoryError.isPresent()) {
            storeBuilder.setValue(Values.WEB_RTC_AUTH_DIRECTORY_ERROR.getAddress(), webrtcAuthDirectoryError.get());
        }
        if (webrtcTransportTcpPort.isPresent()) {
            storeBuilder.setValueInt(Values.WEB_RTC_TRANSPORT_TCP_PORT.getAddress(), webrtcTransportTcpPort.get().intValue());
        }
        if (webrtcTransportTlsPort.isPresent()) {
            storeBuilder.setValueInt(Values.WEB_RTC_TRANSPORT_TLS_PORT.getAddress(), webrtcTransportTlsPort.get().intValue());
        }
        if (webrtcTransportState.isPresent()) {
            storeBuilder.setValue(Values.WEB_RTC_TRANSPORT_STATE.getAddress(), webrtcTransportState.get());
        }
        storeBuilder.setValueInt(Values.INCOMING_CALLS.getAddress(), incomingCalls.intValue());
        storeBuilder.setValueInt(Values.OUTGOING_CALLS.getAddress(), outgoingCalls.intValue());
        if (inAddress.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_ADDRESS.getAddress(), inAddress.get());
        }
        // Port ranges are stored as child stores under the Stores addresses, not the Values
        // addresses, and only when present.
        if (networkTcpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_TCP_PORT_RANGE.getAddress(), networkTcpPortRange.get().store());
        }
        if (networkUdpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_UDP_PORT_RANGE.getAddress(), networkUdpPortRange.get().store());
        }

        // Each call builds a new store. toString() goes through here, so it pays the cost of a
        // full serialization.
        return storeBuilder.build();
    }

    /**
     * Creates a builder containing monitor node detail status data.
     *
     * @return Builder with node instance data.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Creates a hash code representation of the monitor node detail status data.
     *
     * @return Hash code representation.
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
        // The hash is cached in a non-final field. Zero means "not yet computed", so an instance
        // whose hash really is zero recomputes it on every call. Concurrent callers may each
        // compute it, but every field is final, so they all store the same value.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            // The field order here must match equals() field for field. Any field added to the
            // class has to be added both here and in equals(), or equal objects could hash
            // differently.
            result = 1;
            result = prime * result + comment.hashCode();
            result = prime * result + name.hashCode();
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + type.hashCode();
            result = prime * result + Booleans.hashCode(operational);
            result = prime * result + networkName.hashCode();
            result = prime * result + networkState.hashCode();
            result = prime * result + remoteSipDomain.hashCode();
            result = prime * result + registrationState.hashCode();
            result = prime * result + sipUdpPort.hashCode();
            result = prime * result + sipTcpPort.hashCode();
            result = prime * result + sipTlsPort.hashCode();
            result = prime * result + Booleans.hashCode(sipUdpEnabled);
            result = prime * result + Booleans.hashCode(sipTcpEnabled);
            result = prime * result + Booleans.hashCode(sipTlsEnabled);
            result = prime * result + Booleans.hashCode(sipSrvEnabled);
            result = prime * result + sipTransportState.hashCode();
            result = prime * result + sipReceivedOptionsSuccess.hashCode();
            result = prime * result + sipReceivedOptionsFailed.hashCode();
            result = prime * result + sipSendOptionsSuccess.hashCode();
            result = prime * result + sipSendOptionsFailed.hashCode();
            result = prime * result + Booleans.hashCode(natTraversalEnabled);
            result = prime * result + registrationList.hashCode();
            result = prime * result + registrarsConfigured.hashCode();
            result = prime * result + maxRegisteredClients.hashCode();
            result = prime * result + registeredClientList.hashCode();
            result = prime * result + transportConnections.hashCode();
            result = prime * result + capiController.hashCode();
            result = prime * result + capiDevice.hashCode();
            result = prime * result + capiManufacturer.hashCode();
            result = prime * result + capiSignalingProtocol.hashCode();
            result = prime * result + ipcClientIpAddress.hashCode();
            result = prime * result + ipcClientPort.hashCode();
            result = prime * result + ipcClientTransport.hashCode();
            result = prime * result + ipcClientConnected.hashCode();
            result = prime * result + ipcClientState.hashCode();
            result = prime * result + ucmaServiceVersion.hashCode();
            result = prime * result + ucmaPlatformVersion.hashCode();
            result = prime * result + ucmaSfbCoreRuntimeVersion.hashCode();
            result = prime * result + ucmaOperatingSystemInfo.hashCode();
            result = prime * result + ucmaServiceStartTime.hashCode();
            result = prime * result + ucmaApplicationId.hashCode();
            result = prime * result + ucmaApplicationStarted.hashCode();
            result = prime * result + ucmaApplicationState.hashCode();
            result = prime * result + ucmaApplicationFailureReason.hashCode();
            result = prime * result + ucmaApplicationFailureDetails.hashCode();
            result = prime * result + ucmaApplicationDisplayName.hashCode();
            result = prime * result + ucmaApplicationSipUri.hashCode();
            result = prime * result + ucmaApplicationPhoneNumber.hashCode();
            result = prime * result + ucmaApplicationProxyHost.hashCode();
            result = prime * result + ucmaApplicationProxyPort.hashCode();
            result = prime * result + ucmaUsersSfbAccount.hashCode();
            result = prime * result + ucmaUsersSfbAccountPhone.hashCode();
            result = prime * result + ucmaUsersNoSfbAccount.hashCode();
            result = prime * result + ucmaUsersMessageWaiting.hashCode();
            result = prime * result + ucmaLastUserChangeNotify.hashCode();
            result = prime * result + ucmaLastUserRefresh.hashCode();
            result = prime * result + ucmaLastUserRefreshDuration.hashCode();
            result = prime * result + ucmaRegisteredEndpoints.hashCode();
            result = prime * result + ucmaUsedTapiLines.hashCode();
            result = prime * result + webrtcDirectoryName.hashCode();
            result = prime * result + webrtcDirectoryUp.hashCode();
            result = prime * result + webrtcDirectoryError.hashCode();
            result = prime * result + webrtcLoginTimeout.hashCode();
            result = prime * result + webrtcTransportType.hashCode();
            result = prime * result + webrtcAuthDirectoryName.hashCode();
            result = prime * result + webrtcAuthDirectoryUp.hashCode();
            result = prime * result + webrtcAuthDirectoryError.hashCode();
            result = prime * result + webrtcTransportTcpPort.hashCode();
            result = prime * result + webrtcTransportTlsPort.hashCode();
            result = prime * result + webrtcTransportState.hashCode();
            result = prime * result + incomingCalls.hashCode();
            result = prime * result + outgoingCalls.hashCode();
            result = prime * result + inAddress.hashCode();
            result = prime * result + networkTcpPortRange.hashCode();
            result = prime * result + networkUdpPortRange.hashCode();

            // This write is the only mutation of an otherwise immutable instance.
            hash = result;
        }

        return result;
    }

    /**
     * Compares monitor node detail status objects to each other.
     *
     * @param obj Object to compare.
     * @return {@code true} if the objects are equal, {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MonitorNodeDetailStatus)) {
            return false;
        }

        final MonitorNodeDetailStatus other = (MonitorNodeDetailStatus) obj;

        // Differing cached hash codes mean the objects cannot be equal.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // This shortcut only applies when both hashes have already been cached. A zero on
            // either side falls through to the full field comparison.
            return false;
        }
        // Every field is compared with equals() without null checks. This relies on the builder
        // rejecting null for every field and on the empty builder giving every field a non-null
        // default.
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (!type.equals(other.type)) {
            return false;
        }
        if (operational != other.operational) {
            return false;
        }
        if (!networkName.equals(other.networkName)) {
            return false;
        }
        if (!networkState.equals(other.networkState)) {
            return false;
        }
        if (!remoteSipDomain.equals(other.remoteSipDomain)) {
            return false;
        }
        if (!registrationState.equals(other.registrationState)) {
            return false;
        }
        if (!sipUdpPort.equals(other.sipUdpPort)) {
            return false;
        }
        if (!sipTcpPort.equals(other.sipTcpPort)) {
            return false;
        }
        if (!sipTlsPort.equals(other.sipTlsPort)) {
            return false;
        }
        if (sipUdpEnabled != other.sipUdpEnabled) {
            return false;
        }
        if (sipTcpEnabled != other.sipTcpEnabled) {
            return false;
        }
        if (sipTlsEnabled != other.sipTlsEnabled) {
            return false;
        }
        if (sipSrvEnabled != other.sipSrvEnabled) {
            return false;
        }
        if (!sipTransportState.equals(other.sipTransportState)) {
            return false;
        }
        if (!sipReceivedOptionsSuccess.equals(other.sipReceivedOptionsSuccess)) {
            return false;
        }
        if (!sipReceivedOptionsFailed.equals(other.sipReceivedOptionsFailed)) {
            return false;
        }
        if (!sipSendOptionsSuccess.equals(other.sipSendOptionsSuccess)) {
            return false;
        }
        if (!sipSendOptionsFailed.equals(other.sipSendOptionsFailed)) {
            return false;
        }
        if (natTraversalEnabled != other.natTraversalEnabled) {
            return false;
        }
        if (!registrationList.equals(other.registrationList)) {
            return false;
        }
        if (!registrarsConfigured.equals(other.registrarsConfigured)) {
            return false;
        }
        if (!maxRegisteredClients.equals(other.maxRegisteredClients)) {
            return false;
        }
        if (!registeredClientList.equals(other.registeredClientList)) {
            return false;
        }
        if (!transportConnections.equals(other.transportConnections)) {
            return false;
        }
        if (!capiController.equals(other.capiController)) {
            return false;
        }
        if (!capiDevice.equals(other.capiDevice)) {
            return false;
        }
        if (!capiManufacturer.equals(other.capiManufacturer)) {
            return false;
        }
        if (!capiSignalingProtocol.equals(other.capiSignalingProtocol)) {
            return false;
        }
        if (!ipcClientIpAddress.equals(other.ipcClientIpAddress)) {
            return false;
        }
        if (!ipcClientPort.equals(other.ipcClientPort)) {
            return false;
        }
        if (!ipcClientTransport.equals(other.ipcClientTransport)) {
            return false;
        }
        if (!ipcClientConnected.equals(other.ipcClientConnected)) {
            return false;
        }
        if (!ipcClientState.equals(other.ipcClientState)) {
            return false;
        }
        if (!ucmaServiceVersion.equals(other.ucmaServiceVersion)) {
            return false;
        }
        if (!ucmaPlatformVersion.equals(other.ucmaPlatformVersion)) {
            return false;
        }
        if (!ucmaSfbCoreRuntimeVersion.equals(other.ucmaSfbCoreRuntimeVersion)) {
            return false;
        }
        if (!ucmaOperatingSystemInfo.equals(other.ucmaOperatingSystemInfo)) {
            return false;
        }
        if (!ucmaServiceStartTime.equals(other.ucmaServiceStartTime)) {
            return false;
        }
        if (!ucmaApplicationId.equals(other.ucmaApplicationId)) {
            return false;
        }
        if (!ucmaApplicationStarted.equals(other.ucmaApplicationStarted)) {
            return false;
        }
        if (!ucmaApplicationState.equals(other.ucmaApplicationState)) {
            return false;
        }
        if (!ucmaApplicationFailureReason.equals(other.ucmaApplicationFailureReason)) {
            return false;
        }
        if (!ucmaApplicationFailureDetails.equals(other.ucmaApplicationFailureDetails)) {
            return false;
        }
        if (!ucmaApplicationDisplayName.equals(other.ucmaApplicationDisplayName)) {
            return false;
        }
        if (!ucmaApplicationSipUri.equals(other.ucmaApplicationSipUri)) {
            return false;
        }
        if (!ucmaApplicationPhoneNumber.equals(other.ucmaApplicationPhoneNumber)) {
            return false;
        }
        if (!ucmaApplicationProxyHost.equals(other.ucmaApplicationProxyHost)) {
            return false;
        }
        if (!ucmaApplicationProxyPort.equals(other.ucmaApplicationProxyPort)) {
            return false;
        }
        if (!ucmaUsersSfbAccount.equals(other.ucmaUsersSfbAccount)) {
            return false;
        }
        if (!ucmaUsersSfbAccountPhone.equals(other.ucmaUsersSfbAccountPhone)) {
            return false;
        }
        if (!ucmaUsersNoSfbAccount.equals(other.ucmaUsersNoSfbAccount)) {
            return false;
        }
        if (!ucmaUsersMessageWaiting.equals(other.ucmaUsersMessageWaiting)) {
            return false;
        }
        if (!ucmaLastUserChangeNotify.equals(other.ucmaLastUserChangeNotify)) {
            return false;
        }
        if (!ucmaLastUserRefresh.equals(other.ucmaLastUserRefresh)) {
            return false;
        }
        if (!ucmaLastUserRefreshDuration.equals(other.ucmaLastUserRefreshDuration)) {
            return false;
        }
        if (!ucmaRegisteredEndpoints.equals(other.ucmaRegisteredEndpoints)) {
            return false;
        }
        if (!ucmaUsedTapiLines.equals(other.ucmaUsedTapiLines)) {
            return false;
        }
        if (!webrtcDirectoryName.equals(other.webrtcDirectoryName)) {
            return false;
        }
        if (!webrtcDirectoryUp.equals(other.webrtcDirectoryUp)) {
            return false;
        }
        if (!webrtcDirectoryError.equals(other.webrtcDirectoryError)) {
            return false;
        }
        if (!webrtcLoginTimeout.equals(other.webrtcLoginTimeout)) {
            return false;
        }
        if (!webrtcTransportType.equals(other.webrtcTransportType)) {
            return false;
        }
        if (!webrtcAuthDirectoryName.equals(other.webrtcAuthDirectoryName)) {
            return false;
        }
        if (!webrtcAuthDirectoryUp.equals(other.webrtcAuthDirectoryUp)) {
            return false;
        }
        if (!webrtcAuthDirectoryError.equals(other.webrtcAuthDirectoryError)) {
            return false;
        }
        if (!webrtcTransportTcpPort.equals(other.webrtcTransportTcpPort)) {
            return false;
        }
        if (!webrtcTransportTlsPort.equals(other.webrtcTransportTlsPort)) {
            return false;
        }
        if (!webrtcTransportState.equals(other.webrtcTransportState)) {
            return false;
        }
        if (!incomingCalls.equals(other.incomingCalls)) {
            return false;
        }
        if (!outgoingCalls.equals(other.outgoingCalls)) {
            return false;
        }
        if (!inAddress.equals(other.inAddress)) {
            return false;
        }
        if (!networkTcpPortRange.equals(other.networkTcpPortRange)) {
            return false;
        }
        if (!networkUdpPortRange.equals(other.networkUdpPortRange)) {
            return false;
        }

        return true;
    }

    /**
     * Creates a string representation of the monitor node detail status data.
     *
     * @return String representation.
     */
    @Override
    public String toString() {
        // The text form is the store form, so it changes whenever a store key or a stored value
        // changes.
        return store().toString();
    }

    /**
     * Monitor node detail status builder.
     */
    public static final class Builder {

        /**
         * Creates a new {@link Builder} instance.
         *
         * @return New {@link Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link Builder} instance with the specified {@link NodeDetailStatus} data.
         *
         * @param status Status.
         * @return New {@link Builder} instance.
         */
        public static Builder newInstance(final NodeDetailStatus status) {
            // Null status is rejected before any getter is called on it.
            PbArguments.checkNotNull(status, "status");

            // Only the fields set in this chain come from the status. Incoming and outgoing calls,
            // the network address and both port ranges are not set here. They keep the
            // empty-builder defaults: zero counts and empty optionals.
            final Builder builder = Builder.newInstance();
            // The three list fields are converted into monitor list types by their own builders.
            // The transport connection list is taken over as it is.
            builder.setComment(status.getNodeComment())
                    .setName(status.getNodeObjectRecordName())
                    .setEnabled(status.isNodeEnabled())
                    .setType(status.getNodeType())
                    .setOperational(status.isNodeOperational())
                    .setNetworkName(status.getNodeNetworkObjectRecordName())
                    .setNetworkState(status.getNodeNetworkState())
                    .setRemoteSipDomain(status.getNodeRemoteSipDomain())
                    .setRegistrationState(status.getNodeRegistrationStatus())
                    .setSipUdpPort(status.getNodeSipUdpPort())
                    .setSipTcpPort(status.getNodeSipTcpPort())
                    .setSipTlsPort(status.getNodeSipTlsPort())
                    .setSipUdpEnabled(status.isNodeSipUdpEnabled())
                    .setSipTcpEnabled(status.isNodeSipTcpEnabled())
                    .setSipTlsEnabled(status.isNodeSipTlsEnabled())
                    .setSipSrvEnabled(status.isNodeSipSrvEnabled())
                    .setSipTransportState(status.getNodeSipTransportState())
                    .setSipReceivedOptionsSuccess(status.getNodeSipReceivedOptionsSuccess())
                    .setSipReceivedOptionsFailed(status.getNodeSipReceivedOptionsFailed())
                    .setSipSendOptionsSuccess(status.getNodeSipSendOptionsSuccess())
                    .setSipSendOptionsFailed(status.getNodeSipSendOptionsFailed())
                    .setNatTraversalEnabled(status.isNodeNatTraversalEnabled())
                    .setRegistrationList(MonitorNodeDetailStatusRegistrationInformationList.Builder.newInstance(status.getNodeRegistrations()).build())
                    .setRegistrarsConfigured(status.getNodeRegistrarsConfigured())
                    .setMaxRegisteredClients(status.getNodeMaxRegisteredClients())
                    .setRegisteredClientList(MonitorNodeDetailStatusRegisteredClientList.Builder.newInstance(status.getNodeRegisteredClients()).build())
                    .setTransportConnections(status.getNodeTransportConnections())
                    .setCapiController(status.getNodeCapiController())
                    .setCapiDevice(status.getNodeCapiDevice())
                    .setCapiManufacturer(status.getNodeCapiManufacturer())
                    .setCapiSignalingProtocol(status.getNodeCapiSignalingProtocol())
                    .setIpcClientIpAddress(status.getNodeIpcClientIpAddress())
                    .setIpcClientPort(status.getNodeIpcClientPort())
                    .setIpcClientTransport(status.getNodeIpcClientTransport())
                    .setIpcClientConnected(status.getNodeIpcClientConnected())
                    .setIpcClientState(status.getNodeIpcClientState())
                    .setUcmaServiceVersion(status.getNodeUcmaServiceVersion())
                    .setUcmaPlatformVersion(status.getNodeUcmaPlatformVersion())
                    .setUcmaSfbCoreRuntimeVersion(status.getNodeUcmaSfbCoreRuntimeVersion())
                    .setUcmaOperatingSystemInfo(status.getNodeUcmaOperatingSystemInfo())
                    .setUcmaServiceStartTime(status.getNodeUcmaServiceStartTime())
                    .setUcmaApplicationId(status.getNodeUcmaApplicationId())
                    .setUcmaApplicationStarted(status.getNodeUcmaApplicationStarted())
                    .setUcmaApplicationState(status.getNodeUcmaApplicationState())
                    .setUcmaApplicationFailureReason(status.getNodeUcmaApplicationFailureReason())
                    .setUcmaApplicationFailureDetails(status.getNodeUcmaApplicationFailureDetails())
                    .setUcmaApplicationDisplayName(status.getNodeUcmaApplicationDisplayName())
                    .setUcmaApplicationSipUri(status.getNodeUcmaApplicationSipUri())
                    .setUcmaApplicationPhoneNumber(status.getNodeUcmaApplicationPhoneNumber())
                    .setUcmaApplicationProxyHost(status.getNodeUcmaApplicationProxyHost())
                    .setUcmaApplicationProxyPort(status.getNodeUcmaApplicationProxyPort())
                    .setUcmaUsersSfbAccount(status.getNodeUcmaUsersSfbAccount())
                    .setUcmaUsersSfbAccountPhone(status.getNodeUcmaUsersSfbAccountPhone())
                    .setUcmaUsersNoSfbAccount(status.getNodeUcmaUsersNoSfbAccount())
                    .setUcmaUsersMessageWaiting(status.getNodeUcmaUsersMessageWaiting())
                    .setUcmaLastUserChangeNotify(status.getNodeUcmaLastUserChangeNotify())
                    .setUcmaLastUserRefresh(status.getNodeUcmaLastUserRefresh())
                    .setUcmaLastUserRefreshDuration(status.getNodeUcmaLastUserRefreshDuration())
                    .setUcmaRegisteredEndpoints(MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder.newInstance(status.getNodeUcmaRegisteredEndpoints()).build())
                    .setUcmaUsedTapiLines(status.getNodeUcmaUsedTapiLines())
                    .setWebrtcDirectoryName(status.getNodeWebRtcDirectoryName())
                    .setWebrtcDirectoryUp(status.getNodeWebRtcDirectoryUp())
                    .setWebrtcDirectoryError(status.getNodeWebRtcDirectoryError())
                    .setWebrtcLoginTimeout(status.getNodeWebRtcLoginTimeout())
                    .setWebrtcTransportType(status.getNodeWebRtcTransportType())
                    .setWebrtcAuthDirectoryName(status.getNodeWebRtcAuthDirectoryName())
                    .setWebrtcAuthDirectoryUp(status.getNodeWebRtcAuthDirectoryUp())
                    .setWebrtcAuthDirectoryError(status.getNodeWebRtcAuthDirectoryError())
                    .setWebrtcTransportTcpPort(status.getNodeWebRtcTransportTcpPort())
                    .setWebrtcTransportTlsPort(status.getNodeWebRtcTransportTlsPort())
                    .setWebrtcTransportState(status.getNodeWebRtcTransportState());

            return builder;
        }

        /**
         * Creates a new {@link Builder} instance with the specified {@link MonitorNodeDetailStatus} data.
         *
         * @param source Source data.
         * @return New {@link Builder} instance.
         */
        public static Builder copyOf(final MonitorNodeDetailStatus source) {
            // This is a field-by-field reference copy. Because the instance is immutable, sharing
            // its field values with the new builder is harmless.
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} instance from the specified {@link Store}.
         *
         * @param store Backing store.
         * @return New {@link Builder} instance.
         * @see MonitorNodeDetailStatus#restore(Store)
         */
        public static Builder restore(final PbStore store) {
            // Null is rejected up front. A store missing any or all keys is accepted and gives an
            // instance built from defaults.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The comment is mandatory on the instance but optional in the store. A missing entry
            // keeps the empty string set by the empty builder.
            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // The parsed Optional is passed through whole, and only when present. A name that does
            // not parse leaves the field empty rather than failing the restore.
            PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
            if (name.isPresent()) {
                builder.setName(name);
            }

            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }

            PbOptional<NodeType> type = NodeType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            PbOptional<Boolean> operational = store.getValueBool(Values.OPERATIONAL.getAddress());
            if (operational.isPresent()) {
                builder.setOperational(operational.get());
            }

            PbOptional<CsObjectRecordName> networkName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_NAME.getAddress()));
            if (networkName.isPresent()) {
                builder.setNetworkName(networkName);
            }

            PbOptional<InNwInterfaceStatus> networkState = InNwInterfaceStatus.fromString(store.getValue(Values.NETWORK_STATE.getAddress()));
            if (networkState.isPresent()) {
                builder.setNetworkState(networkState);
            }

            PbOptional<SipsnIri> remoteSipDomain = SipsnIri.fromString(store.getValue(Values.REMOTE_SIP_DOMAIN.getAddress()));
            if (remoteSipDomain.isPresent()) {
                builder.setRemoteSipDomain(remoteSipDomain);
            }

            // Keys absent from the store leave the empty builder's default for that field. A
            // present key whose value fails to parse is skipped the same way. A restored instance
            // can therefore differ from the one that was stored whenever a value does not
            // round-trip.
            PbOptional<RegistrationState> registrationStatus = RegistrationState.fromString(store.getValue(Values.REGISTRATION_STATE.getAddress()));
            if (registrationStatus.isPresent()) {
                builder.setRegistrationState(registrationStatus.get());
            }

            PbOptional<SipsnPort> sipUdpPort = SipsnPort.fromInt(store.getValueInt(Values.SIP_UDP_PORT.getAddress()));
            if (sipUdpPort.isPresent()) {
                builder.setSipUdpPort(sipUdpPort.get());
            }

            PbOptional<SipsnPort> sipTcpPort = SipsnPort.fromInt(store.getValueInt(Values.SIP_TCP_PORT.getAddress()));
            if (sipTcpPort.isPresent()) {
                builder.setSipTcpPort(sipTcpPort.get());
            }

            PbOptional<SipsnPort> sipTlsPort = SipsnPort.fromInt(store.getValueInt(Values.SIP_TLS_PORT.getAddress()));
            if (sipTlsPort.isPresent()) {
                builder.setSipTlsPort(sipTlsPort.get());
            }

            PbOptional<Boolean> udpEnabled = store.getValueBool(Values.SIP_UDP_ENABLED.getAddress());
            if (udpEnabled.isPresent()) {
                builder.setSipUdpEnabled(udpEnabled.get());
            }

            PbOptional<Boolean> tcpEnabled = store.getValueBool(Values.SIP_TCP_ENABLED.getAddress());
            if (tcpEnabled.isPresent()) {
                builder.setSipTcpEnabled(tcpEnabled.get());
            }

            PbOptional<Boolean> tlsEnabled = store.getValueBool(Values.SIP_TLS_ENABLED.getAddress());
            if (tlsEnabled.isPresent()) {
                builder.setSipTlsEnabled(tlsEnabled.get());
            }

            PbOptional<Boolean> srvEnabled = store.getValueBool(Values.SIP_SVR_ENABLED.getAddress());
            if (srvEnabled.isPresent()) {
                builder.setSipSrvEnabled(srvEnabled.get());
            }

            PbOptional<SipTransportState> sipTransportState = SipTransportState.fromString(store.getValue(Values.SIP_TRANSPORT_STATE.getAddress()));
            if (sipTransportState.isPresent()) {
                builder.setSipTransportState(sipTransportState.get());
            }

            PbOptional<PbIntUnsigned> sipReceivedOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress()));
            if (sipReceivedOptionsSuccess.isPresent()) {
                builder.setSipReceivedOptionsSuccess(sipReceivedOptionsSuccess);
            }

            PbOptional<PbIntUnsigned> sipReceivedOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress()));
            if (sipReceivedOptionsFailed.isPresent()) {
                builder.setSipReceivedOptionsFailed(sipReceivedOptionsFailed);
            }

            PbOptional<PbIntUnsigned> sipSendOptionsSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_SEND_OPTIONS_SUCCESS.getAddress()));
            if (sipSendOptionsSuccess.isPresent()) {
                builder.setSipSendOptionsSuccess(sipSendOptionsSuccess);
            }

            PbOptional<PbIntUnsigned> sipSendOptionsFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_SEND_OPTIONS_FAILED.getAddress()));
            if (sipSendOptionsFailed.isPresent()) {
                builder.setSipSendOptionsFailed(sipSendOptionsFailed);
            }

            PbOptional<Boolean> natTraversalEnabled = store.getValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress());
            if (natTraversalEnabled.isPresent()) {
                builder.setNatTraversalEnabled(natTraversalEnabled.get());
            }

            PbOptional<PbStore> registrationList = store.getStore(Stores.REGISTRATION_LIST.getAddress());
            if (registrationList.isPresent()) {
                builder.setRegistrationList(MonitorNodeDetailStatusRegistrationInformationList.restore(registrationList.get()));
            }

            PbOptional<PbIntUnsigned> registrarsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRARS_CONFIGURED.getAddress()));
            if (registrarsConfigured.isPresent()) {
                builder.setRegistrarsConfigured(registrarsConfigured.get());
            }

            PbOptional<PbIntUnsigned> maxRegisteredClients = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_REGISTERED_CLIENTS.getAddress()));
            if (maxRegisteredClients.isPresent()) {
                builder.setMaxRegisteredClients(maxRegisteredClients.get());
            }

            PbOptional<PbStore> registeredClientList = store.getStore(Stores.REGISTERED_CLIENT_LIST.getAddress());
            if (registeredClientList.isPresent()) {
                builder.setRegisteredClientList(MonitorNodeDetailStatusRegisteredClientList.restore(registeredClientList.get()));
            }

            PbOptional<PbStore> transportConnections = store.getStore(Stores.TRANSPORT_CONNECTIONS.getAddress());
            if (transportConnections.isPresent()) {
                builder.setTransportConnections(NodeDetailStatusTransportConnectionList.restore(transportConnections.get()));
            }

            PbOptional<PbIntUnsigned> capiController = PbIntUnsigned.fromInt(store.getValueInt(Values.CAPI_CONTROLLER.getAddress()));
            if (capiController.isPresent()) {
                builder.setCapiController(capiController);
            }

            PbOptional<String> capiDevice = store.getValue(Values.CAPI_DEVICE.getAddress());
            if (capiDevice.isPresent()) {
                builder.setCapiDevice(capiDevice);
            }

            PbOptional<String> capiManufacturer = store.getValue(Values.CAPI_MANUFACTURER.getAddress());
            if (capiManufacturer.isPresent()) {
                builder.setCapiManufacturer(capiManufacturer);
            }

            PbOptional<CapiSignalingProtocol> capiSignalingProtocol = CapiSignalingProtocol.fromString(store.getValue(Values.CAPI_SIGNALING_PROTOCOL.getAddress()));
            if (capiSignalingProtocol.isPresent()) {
                builder.setCapiSignalingProtocol(capiSignalingProtocol);
            }

            PbOptional<String> ipcClientIpAddress = store.getValue(Values.IPC_CLIENT_IP_ADDRESS.getAddress());
            if (ipcClientIpAddress.isPresent()) {
                builder.setIpcClientIpAddress(ipcClientIpAddress);
            }

            PbOptional<TcpPort> ipcClientPort = TcpPort.fromInt(store.getValueInt(Values.IPC_CLIENT_PORT.getAddress()));
            if (ipcClientPort.isPresent()) {
                builder.setIpcClientPort(ipcClientPort);
            }

            PbOptional<IpcClientTransport> ipcClientTransport = IpcClientTransport.fromString(store.getValue(Values.IPC_CLIENT_TRANSPORT.getAddress()));
            if (ipcClientTransport.isPresent()) {
                builder.setIpcClientTransport(ipcClientTransport);
            }

            PbOptional<Boolean> ipcClientConnected = store.getValueBool(Values.IPC_CLIENT_CONNECTED.getAddress());
            if (ipcClientConnected.isPresent()) {
                builder.setIpcClientConnected(ipcClientConnected);
            }

            PbOptional<IpcClientState> ipcClientState = IpcClientState.fromString(store.getValue(Values.IPC_CLIENT_STATE.getAddress()));
            if (ipcClientState.isPresent()) {
                builder.setIpcClientState(ipcClientState.get());
            }

            PbOptional<String> ucmaServiceVersion = store.getValue(Values.UCMA_SERVICE_VERSION.getAddress());
            if (ucmaServiceVersion.isPresent()) {
                builder.setUcmaServiceVersion(ucmaServiceVersion);
            }

            PbOptional<PbIntUnsigned> ucmaPlatformVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_PLATFORM_VERSION.getAddress()));
            if (ucmaPlatformVersion.isPresent()) {
                builder.setUcmaPlatformVersion(ucmaPlatformVersion);
            }

            PbOptional<String> ucmaSfbCoreRuntimeVersion = store.getValue(Values.UCMA_SFB_CORE_RUNTIME_VERSION.getAddress());
            if (ucmaSfbCoreRuntimeVersion.isPresent()) {
                builder.setUcmaSfbCoreRuntimeVersion(ucmaSfbCoreRuntimeVersion);
            }

            PbOptional<String> ucmaOperatingSystemInfo = store.getValue(Values.UCMA_OPERATING_SYSTEM_INFO.getAddress());
            if (ucmaOperatingSystemInfo.isPresent()) {
                builder.setUcmaOperatingSystemInfo(ucmaOperatingSystemInfo);
            }

            PbOptional<DateTime> ucmaStartTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.UCMA_SERVICE_START_TIME.getAddress()));
            if (ucmaStartTime.isPresent()) {
                builder.setUcmaServiceStartTime(ucmaStartTime);
            }

            PbOptional<String> ucmaApplicationId = store.getValue(Values.UCMA_APPLICATION_ID.getAddress());
            if (ucmaApplicationId.isPresent()) {
                builder.setUcmaApplicationId(ucmaApplicationId);
            }

            PbOptional<Boolean> ucmaApplicationStarted = store.getValueBool(Values.UCMA_APPLICATION_STARTED.getAddress());
            if (ucmaApplicationStarted.isPresent()) {
                builder.setUcmaApplicationStarted(ucmaApplicationStarted);
            }

            PbOptional<UcmaApplicationState> ucmaApplicationState = UcmaApplicationState.fromString(store.getValue(Values.UCMA_APPLICATION_STATE.getAddress()));
            if (ucmaApplicationState.isPresent()) {
                builder.setUcmaApplicationState(ucmaApplicationState.get());
            }

            PbOptional<String> ucmaApplicationFailureReason = store.getValue(Values.UCMA_APPLICATION_FAILURE_REASON.getAddress());
            if (ucmaApplicationFailureReason.isPresent()) {
                builder.setUcmaApplicationFailureReason(ucmaApplicationFailureReason);
            }

            PbOptional<String> ucmaApplicationFailureDetails = store.getValue(Values.UCMA_APPLICATION_FAILURE_DETAILS.getAddress());
            if (ucmaApplicationFailureDetails.isPresent()) {
                builder.setUcmaApplicationFailureDetails(ucmaApplicationFailureDetails);
            }

            PbOptional<String> ucmaApplicationDisplayName = store.getValue(Values.UCMA_APPLICATION_DISPLAY_NAME.getAddress());
            if (ucmaApplicationDisplayName.isPresent()) {
                builder.setUcmaApplicationDisplayName(ucmaApplicationDisplayName);
            }

            PbOptional<String> ucmaApplicationSipUri = store.getValue(Values.UCMA_APPLICATION_SIP_URI.getAddress());
            if (ucmaApplicationSipUri.isPresent()) {
                builder.setUcmaApplicationSipUri(ucmaApplicationSipUri);
            }

            PbOptional<String> ucmaApplicationPhoneNumber = store.getValue(Values.UCMA_APPLICATION_PHONE_NUMBER.getAddress());
            if (ucmaApplicationPhoneNumber.isPresent()) {
                builder.setUcmaApplicationPhoneNumber(ucmaApplicationPhoneNumber);
            }

            PbOptional<String> ucmaApplicationProxyHost = store.getValue(Values.UCMA_APPLICATION_PROXY_HOST.getAddress());
            if (ucmaApplicationProxyHost.isPresent()) {
                builder.setUcmaApplicationProxyHost(ucmaApplicationProxyHost);
            }

            PbOptional<TcpPort> ucmaApplicationProxyPort = TcpPort.fromInt(store.getValueInt(Values.UCMA_APPLICATION_PROXY_PORT.getAddress()));
            if (ucmaApplicationProxyPort.isPresent()) {
                builder.setUcmaApplicationProxyPort(ucmaApplicationProxyPort);
            }

            PbOptional<PbIntUnsigned> ucmaUsersSfbAccount = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_USERS_SFB_ACCOUNT.getAddress()));
            if (ucmaUsersSfbAccount.isPresent()) {
                builder.setUcmaUsersSfbAccount(ucmaUsersSfbAccount);
            }

            PbOptional<PbIntUnsigned> ucmaUsersSfbAccountPhone = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_USERS_SFB_ACCOUNT_PHONE.getAddress()));
            if (ucmaUsersSfbAccountPhone.isPresent()) {
                builder.setUcmaUsersSfbAccountPhone(ucmaUsersSfbAccountPhone);
            }

            PbOptional<PbIntUnsigned> ucmaUsersNoSfbAccount = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_USERS_NO_SFB_ACCOUNT.getAddress()));
            if (ucmaUsersNoSfbAccount.isPresent()) {
                builder.setUcmaUsersNoSfbAccount(ucmaUsersNoSfbAccount);
            }

            PbOptional<PbIntUnsigned> ucmaUsersMessageWaiting = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_USERS_MESSAGE_WAITING.getAddress()));
            if (ucmaUsersMessageWaiting.isPresent()) {
                builder.setUcmaUsersMessageWaiting(ucmaUsersMessageWaiting);
            }

            PbOptional<DateTime> ucmaLastUserChangeNotify = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.UCMA_LAST_USER_CHANGE_NOTIFY.getAddress()));
            if (ucmaLastUserChangeNotify.isPresent()) {
                builder.setUcmaLastUserChangeNotify(ucmaLastUserChangeNotify);
            }

            PbOptional<DateTime> ucmaLastUserRefresh = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.UCMA_LAST_USER_REFRESH.getAddress()));
            if (ucmaLastUserRefresh.isPresent()) {
                builder.setUcmaLastUserRefresh(ucmaLastUserRefresh);
            }

            PbOptional<PbIntUnsigned> ucmaLastUserRefreshDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_LAST_USER_REFRESH_DURATION.getAddress()));
            if (ucmaLastUserRefreshDuration.isPresent()) {
                builder.setUcmaLastUserRefreshDuration(ucmaLastUserRefreshDuration);
            }

            PbOptional<PbStore> ucmaRegisteredEndpoints = store.getStore(Stores.UCMA_REGISTERED_ENDPOINTS.getAddress());
            if (ucmaRegisteredEndpoints.isPresent()) {
                builder.setUcmaRegisteredEndpoints(MonitorNodeDetailStatusRegisteredSfBEndpointList.restore(ucmaRegisteredEndpoints.get()));
            }

            PbOptional<PbIntUnsigned> ucmaUsedTapiLines = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_USED_TAPI_LINES.getAddress()));
            if (ucmaUsedTapiLines.isPresent()) {
                builder.setUcmaUsedTapiLines(ucmaUsedTapiLines);
            }

            PbOptional<String> webrtcDirectoryName = store.getValue(Values.WEB_RTC_DIRECTORY_NAME.getAddress());
            if (webrtcDirectoryName.isPresent()) {
                builder.setWebrtcDirectoryName(webrtcDirectoryName);
            }

            PbOptional<Boolean> webrtcDirectoryUp = store.getValueBool(Values.WEB_RTC_DIRECTORY_UP.getAddress());
            if (webrtcDirectoryUp.isPresent()) {
                builder.setWebrtcDirectoryUp(webrtcDirectoryUp);
            }

            PbOptional<Boolean> webrtcDirectoryError = store.getValueBool(Values.WEB_RTC_DIRECTORY_ERROR.getAddress());
            if (webrtcDirectoryError.isPresent()) {
                builder.setWebrtcDirectoryError(webrtcDirectoryError);
            }

            PbOptional<PbIntUnsigned> webrtcLoginTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.WEB_RTC_LOGIN_TIMEOUT.getAddress()));
            if (webrtcLoginTimeout.isPresent()) {
                builder.setWebrtcLoginTimeout(webrtcLoginTimeout);
            }

            PbOptional<WebrtcTransportType> webrtcTransportType = WebrtcTransportType.fromString(store.getValue(Values.WEB_RTC_TRANSPORT_TYPE.getAddress()));
            if (webrtcTransportType.isPresent()) {
                builder.setWebrtcTransportType(webrtcTransportType);
            }

            PbOptional<String> webrtcAuthDirectoryName = store.getValue(Values.WEB_RTC_AUTH_DIRECTORY_NAME.getAddress());
            if (webrtcAuthDirectoryName.isPresent()) {
                builder.setWebrtcAuthDirectoryName(webrtcAuthDirectoryName);
            }

            PbOptional<Boolean> webrtcAuthDirectoryUp = store.getValueBool(Values.WEB_RTC_AUTH_DIRECTORY_UP.getAddress());
            if (webrtcAuthDirectoryUp.isPresent()) {
                builder.setWebrtcAuthDirectoryUp(webrtcAuthDirectoryUp);
            }

            PbOptional<Boolean> webrtcAuthDirectoryError = store.getValueBool(Values.WEB_RTC_AUTH_DIRECTORY_ERROR.getAddress());
            if (webrtcAuthDirectoryError.isPresent()) {
                builder.setWebrtcAuthDirectoryError(webrtcAuthDirectoryError);
            }

            PbOptional<TcpPort> webrtcTransportTcpPort = TcpPort.fromInt(store.getValueInt(Values.WEB_RTC_TRANSPORT_TCP_PORT.getAddress()));
            if (webrtcTransportTcpPort.isPresent()) {
                builder.setWebrtcTransportTcpPort(webrtcTransportTcpPort);
            }

            PbOptional<TcpPort> webrtcTransportTlsPort = TcpPort.fromInt(store.getValueInt(Values.WEB_RTC_TRANSPORT_TLS_PORT.getAddress()));
            if (webrtcTransportTlsPort.isPresent()) {
                builder.setWebrtcTransportTlsPort(webrtcTransportTlsPort);
            }

            PbOptional<WebrtcTransportState> webrtcTransportState = WebrtcTransportState.fromString(store.getValue(Values.WEB_RTC_TRANSPORT_STATE.getAddress()));
            if (webrtcTransportState.isPresent()) {
                builder.setWebrtcTransportState(webrtcTransportState);
            }

            PbOptional<PbIntUnsigned> incomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.INCOMING_CALLS.getAddress()));
            if (incomingCalls.isPresent()) {
                builder.setIncomingCalls(incomingCalls.get());
            }

            PbOptional<PbIntUnsigned> outgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.OUTGOING_CALLS.getAddress()));
            if (outgoingCalls.isPresent()) {
                builder.setOutgoingCalls(outgoingCalls.get());
            }

            PbOptional<InAddress> inAddress = InAddress.fromString(store.getValue(Values.NETWORK_ADDRESS.getAddress()));
            if (inAddress.isPresent()) {
                builder.setInAddress(inAddress);
            }

            // Port ranges are nested stores, not flat values, so they are restored through their
            // own restore methods.
            PbOptional<PbStore> tcpPortRange = store.getStore(Stores.NETWORK_TCP_PORT_RANGE.getAddress());
            if (tcpPortRange.isPresent()) {
                // A child store that cannot be restored leaves the range empty instead of failing
                // the whole restore. The other fields restored above are kept.
                try {
                    builder.setNetworkTcpPortRange(InTcpPortRange.restore(tcpPortRange.get()));
                } catch (PbRestorationException e) {
                    // No logging here.
                }
            }

            PbOptional<PbStore> udpPortRange = store.getStore(Stores.NETWORK_UDP_PORT_RANGE.getAddress());
            if (udpPortRange.isPresent()) {
                // Same handling as the TCP range: a PbRestorationException leaves the UDP range
                // empty and the rest of the restore is kept.
                try {
                    builder.setNetworkUdpPortRange(InUdpPortRange.restore(udpPortRange.get()));
                } catch (PbRestorationException e) {
                    // No logging here.
                }
            }

            // The builder is returned rather than built, so callers can adjust fields before
            // calling build().
            return builder;
        }

        /**
         * Comment.
         */
        private String comment;

        /**
         * Node name.
         */
        private PbOptional<CsObjectRecordName> name;

        /**
         * Enabled status flag.
         */
        private boolean enabled;

        /**
         * Node type.
         */
        private NodeType type;

        /**
         * Operational status flag.
         */
        private boolean operational;

        /**
         * Network name.
         */
        private PbOptional<CsObjectRecordName> networkName;

        /**
         * Network NW interface status.
         */
        private PbOptional<InNwInterfaceStatus> networkState;

        /**
         * Remote SIP domain.
         */
        private PbOptional<SipsnIri> remoteSipDomain;

        /**
         * Registration state.
         */
        private RegistrationState registrationState;

        /**
         * SIP on UDP local port.
         */
        private SipsnPort sipUdpPort;

        /**
         * SIP on TCP local port.
         */
        private SipsnPort sipTcpPort;

        /**
         * SIP on TLS local port.
         */
        private SipsnPort sipTlsPort;

        /**
         * SIP on UDP listener status flag.
         */
        private boolean sipUdpEnabled;

        /**
         * SIP on TCP listener status flag.
         */
        private boolean sipTcpEnabled;

        /**
         * SIP on TLS listener status flag.
         */
        private boolean sipTlsEnabled;

        /**
         * SIP SRV status flag.
         */
        private boolean sipSrvEnabled;

        /**
         * SIP transport state.
         */
        private PbOptional<SipTransportState> sipTransportState;

        /**
         * SIP received OPTION requests with response code 200 OK counter.
         */
        private PbOptional<PbIntUnsigned> sipReceivedOptionsSuccess;

        /**
         * SIP received OPTION requests with error response code counter.
         */
        private PbOptional<PbIntUnsigned> sipReceivedOptionsFailed;

        /**
         * SIP sent OPTION requests with response code 200 OK counter.
         */
        private PbOptional<PbIntUnsigned> sipSendOptionsSuccess;

        /**
         * SIP sent OPTION requests with error response code counter.
         */
        private PbOptional<PbIntUnsigned> sipSendOptionsFailed;

        /**
         * NAT traversal enabled flag.
         */
        private boolean natTraversalEnabled;

        /**
         * Registration list.
         */
        private MonitorNodeDetailStatusRegistrationInformationList registrationList;

        /**
         * Number of configured registrars.
         */
        private PbIntUnsigned registrarsConfigured;

        /**
         * Maximum allowed clients to register.
         */
        private PbIntUnsigned maxRegisteredClients;

        /**
         * Registered client list.
         */
        private MonitorNodeDetailStatusRegisteredClientList registeredClientList;

        /**
         * Transport connection list.
         */
        private NodeDetailStatusTransportConnectionList transportConnections;

        /**
         * CAPI controller.
         */
        private PbOptional<PbIntUnsigned> capiController;

        /**
         * CAPI device.
         */
        private PbOptional<String> capiDevice;

        /**
         * CAPI manufacturer.
         */
        private PbOptional<String> capiManufacturer;

        /**
         * CAPI signaling protocol.
         */
        private PbOptional<CapiSignalingProtocol> capiSignalingProtocol;

        /**
         * IPC client IP address.
         */
        private PbOptional<String> ipcClientIpAddress;

        /**
         * IPC client TCP port.
         */
        private PbOptional<TcpPort> ipcClientPort;

        /**
         * IPC client transport.
         */
        private PbOptional<IpcClientTransport> ipcClientTransport;

        /**
         * IPC client connected flag.
         */
        private PbOptional<Boolean> ipcClientConnected;

        /**
         * IPC client state.
         */
        private PbOptional<IpcClientState> ipcClientState;

        /**
         * UCMA version string.
         */
        private PbOptional<String> ucmaServiceVersion;

        /**
         * UCMA platform version.
         */
        private PbOptional<PbIntUnsigned> ucmaPlatformVersion;

        /**
         * UCMA SkypeforBusiness core runtime version string.
         */
        private PbOptional<String> ucmaSfbCoreRuntimeVersion;

        /**
         * UCMA operating system info string.
         */
        private PbOptional<String> ucmaOperatingSystemInfo;

        /**
         * UCMA service start time.
         */
        private PbOptional<DateTime> ucmaServiceStartTime;

        /**
         * UCMA application ID.
         */
        private PbOptional<String> ucmaApplicationId;

        /**
         * UCMA application started flag.
         */
        private PbOptional<Boolean> ucmaApplicationStarted;

        /**
         * UCMA application state.
         */
        private PbOptional<UcmaApplicationState> ucmaApplicationState;

        /**
         * UCMA application failure reason.
         */
        private PbOptional<String> ucmaApplicationFailureReason;

        /**
         * UCMA application failure text details.
         */
        private PbOptional<String> ucmaApplicationFailureDetails;

        /**
         * UCMA application display name.
         */
        private PbOptional<String> ucmaApplicationDisplayName;

        /**
         * UCMA application SIP URI.
         */
        private PbOptional<String> ucmaApplicationSipUri;

        /**
         * UCMA application phone number.
         */
        private PbOptional<String> ucmaApplicationPhoneNumber;

        /**
         * UCMA application proxy host.
         */
        private PbOptional<String> ucmaApplicationProxyHost;

        /**
         * UCMA application proxy port.
         */
        private PbOptional<TcpPort> ucmaApplicationProxyPort;

        /**
         * UCMA users with SkypeforBusiness account count.
         */
        private PbOptional<PbIntUnsigned> ucmaUsersSfbAccount;

        /**
         * UCMA users with SkypeforBusiness account and phone number count.
         */
        private PbOptional<PbIntUnsigned> ucmaUsersSfbAccountPhone;

        /**
         * UCMA users without SkypeforBusiness account count.
         */
        private PbOptional<PbIntUnsigned> ucmaUsersNoSfbAccount;

        /**
         * UCMA users with SkypeforBusiness messaging waiting count.
         */
        private PbOptional<PbIntUnsigned> ucmaUsersMessageWaiting;

        /**
         * UCMA time of the last user change notification update.
         */
        private PbOptional<DateTime> ucmaLastUserChangeNotify;

        /**
         * UCMA time of the last user refresh.
         */
        private PbOptional<DateTime> ucmaLastUserRefresh;

        /**
         * UCMA duration of the last user refresh measurement (milliseconds).
         */
        private PbOptional<PbIntUnsigned> ucmaLastUserRefreshDuration;

        /**
         * UCMA registered endpoints list.
         */
        private MonitorNodeDetailStatusRegisteredSfBEndpointList ucmaRegisteredEndpoints;

        /**
         * UCMA used TAPI lines.
         */
        private PbOptional<PbIntUnsigned> ucmaUsedTapiLines;

        /**
         * WEBRTC directory name.
         */
        private PbOptional<String> webrtcDirectoryName;

        /**
         * WEBRTC directory server state.
         */
        private PbOptional<Boolean> webrtcDirectoryUp;

        /**
         * WEBRTC directory server error flag.
         */
        private PbOptional<Boolean> webrtcDirectoryError;

        /**
         * WEBRTC login timeout.
         */
        private PbOptional<PbIntUnsigned> webrtcLoginTimeout;

        /**
         * WEBRTC transport type.
         */
        private PbOptional<WebrtcTransportType> webrtcTransportType;

        /**
         * WEBRTC authorization directory name.
         */
        private PbOptional<String> webrtcAuthDirectoryName;

        /**
         * WEBRTC authorization directory server state.
         */
        private PbOptional<Boolean> webrtcAuthDirectoryUp;

        /**
         * WEBRTC authorization directory error flag.
         */
        private PbOptional<Boolean> webrtcAuthDirectoryError;

        /**
         * WEBRTC transport TCP port.
         */
        private PbOptional<TcpPort> webrtcTransportTcpPort;

        /**
         * WEBRTC transport TLS port.
         */
        private PbOptional<TcpPort> webrtcTransportTlsPort;

        /**
         * WEBRTC transport state.
         */
        private PbOptional<WebrtcTransportState> webrtcTransportState;

        /**
         * Incoming calls counter.
         */
        private PbIntUnsigned incomingCalls;

        /**
         * Outgoing calls counter.
         */
        private PbIntUnsigned outgoingCalls;

        /**
         * Network address.
         */
        private PbOptional<InAddress> inAddress;

        /**
         * Network TCP port range.
         */
        private PbOptional<InTcpPortRange> networkTcpPortRange;

        /**
         * Network UDP port range.
         */
        private PbOptional<InUdpPortRange> networkUdpPortRange;

        /**
         * Creates an empty {@link Builder} instance.
         */
        private Builder() {
            // These are the defaults every construction path starts from: an empty comment, type
            // SIP, registration NONE, ports 0, counters 0, empty lists and empty optionals. Every
            // field must be non-null here because equals() and hashCode() dereference every field.
            comment = "";
            name = PbOptional.empty();
            enabled = false;
            type = NodeType.SIP;
            operational = false;
            networkName = PbOptional.empty();
            networkState = PbOptional.empty();
            remoteSipDomain = PbOptional.empty();
            registrationState = RegistrationState.NONE;
            // A port of 0 marks "not set" for the three SIP ports, which are not optional.
            sipUdpPort = SipsnPort.newInstance(0);
            sipTcpPort = SipsnPort.newInstance(0);
            sipTlsPort = SipsnPort.newInstance(0);
            sipUdpEnabled = false;
            sipTcpEnabled = false;
            sipTlsEnabled = false;
            sipSrvEnabled = false;
            sipTransportState = PbOptional.empty();
            sipReceivedOptionsSuccess = PbOptional.empty();
            sipReceivedOptionsFailed = PbOptional.empty();
            sipSendOptionsSuccess = PbOptional.empty();
            sipSendOptionsFailed = PbOptional.empty();
            natTraversalEnabled = false;
            registrationList = MonitorNodeDetailStatusRegistrationInformationList.getEmptyInstance();
            registrarsConfigured = PbIntUnsigned.valueOf(0);
            maxRegisteredClients = PbIntUnsigned.valueOf(0);
            registeredClientList = MonitorNodeDetailStatusRegisteredClientList.getEmptyInstance();
            transportConnections = NodeDetailStatusTransportConnectionList.getEmptyInstance();
            capiController = PbOptional.empty();
            capiDevice = PbOptional.empty();
            capiManufacturer = PbOptional.empty();
            capiSignalingProtocol = PbOptional.empty();
            ipcClientIpAddress = PbOptional.empty();
            ipcClientPort = PbOptional.empty();
            ipcClientTransport = PbOptional.empty();
            ipcClientConnected = PbOptional.empty();
            ipcClientState = PbOptional.empty();
            ucmaServiceVersion = PbOptional.empty();
            ucmaPlatformVersion = PbOptional.empty();
            ucmaSfbCoreRuntimeVersion = PbOptional.empty();
            ucmaOperatingSystemInfo = PbOptional.empty();
            ucmaServiceStartTime = PbOptional.empty();
            ucmaApplicationId = PbOptional.empty();
            ucmaApplicationStarted = PbOptional.empty();
            ucmaApplicationState = PbOptional.empty();
            ucmaApplicationFailureReason = PbOptional.empty();
            ucmaApplicationFailureDetails = PbOptional.empty();
            ucmaApplicationDisplayName = PbOptional.empty();
            ucmaApplicationSipUri = PbOptional.empty();
            ucmaApplicationPhoneNumber = PbOptional.empty();
            ucmaApplicationProxyHost = PbOptional.empty();
            ucmaApplicationProxyPort = PbOptional.empty();
            ucmaUsersSfbAccount = PbOptional.empty();
            ucmaUsersSfbAccountPhone = PbOptional.empty();
            ucmaUsersNoSfbAccount = PbOptional.empty();
            ucmaUsersMessageWaiting = PbOptional.empty();
            ucmaLastUserChangeNotify = PbOptional.empty();
            ucmaLastUserRefresh = PbOptional.empty();
            ucmaLastUserRefreshDuration = PbOptional.empty();
            ucmaRegisteredEndpoints = MonitorNodeDetailStatusRegisteredSfBEndpointList.getEmptyInstance();
            ucmaUsedTapiLines = PbOptional.empty();
            webrtcDirectoryName = PbOptional.empty();
            webrtcDirectoryUp = PbOptional.empty();
            webrtcDirectoryError = PbOptional.empty();
            webrtcLoginTimeout = PbOptional.empty();
            webrtcTransportType = PbOptional.empty();
            webrtcAuthDirectoryName = PbOptional.empty();
            webrtcAuthDirectoryUp = PbOptional.empty();
            webrtcAuthDirectoryError = PbOptional.empty();
            webrtcTransportTcpPort = PbOptional.empty();
            webrtcTransportTlsPort = PbOptional.empty();
            webrtcTransportState = PbOptional.empty();
            incomingCalls = PbIntUnsigned.valueOf(0);
            outgoingCalls = PbIntUnsigned.valueOf(0);
            inAddress = PbOptional.empty();
            networkTcpPortRange = PbOptional.empty();
            networkUdpPortRange = PbOptional.empty();
        }

        /**
         * Creates a new {@link Builder} instance using the specified source data.
         *
         * @param source Source data (must not be {@code null}).
         */
        private Builder(final MonitorNodeDetailStatus source) {
            // The copy constructor performs no validation beyond the null check, because the
            // source was already checked when it was built.
            PbArguments.checkNotNull(source, "source");

            comment = source.comment;
            name = source.name;
            enabled = source.enabled;
            type = source.type;
            operational = source.operational;
            networkName = source.networkName;
            networkState = source.networkState;
            remoteSipDomain = source.remoteSipDomain;
            registrationState = source.registrationState;
            sipUdpPort = source.sipUdpPort;
            sipTcpPort = source.sipTcpPort;
            sipTlsPort = source.sipTlsPort;
            sipUdpEnabled = source.sipUdpEnabled;
            sipTcpEnabled = source.sipTcpEnabled;
            sipTlsEnabled = source.sipTlsEnabled;
            sipSrvEnabled = source.sipSrvEnabled;
            sipTransportState = source.sipTransportState;
            sipReceivedOptionsSuccess = source.sipReceivedOptionsSuccess;
            sipReceivedOptionsFailed = source.sipReceivedOptionsFailed;
            sipSendOptionsSuccess = source.sipSendOptionsSuccess;
            sipSendOptionsFailed = source.sipSendOptionsFailed;
            natTraversalEnabled = source.natTraversalEnabled;
            registrationList = source.registrationList;
            registrarsConfigured = source.registrarsConfigured;
            maxRegisteredClients = source.maxRegisteredClients;
            registeredClientList = source.registeredClientList;
            transportConnections = source.transportConnections;
            capiController = source.capiController;
            capiDevice = source.capiDevice;
            capiManufacturer = source.capiManufacturer;
            capiSignalingProtocol = source.capiSignalingProtocol;
            ipcClientIpAddress = source.ipcClientIpAddress;
            ipcClientPort = source.ipcClientPort;
            ipcClientTransport = source.ipcClientTransport;
            ipcClientConnected = source.ipcClientConnected;
            ipcClientState = source.ipcClientState;
            ucmaServiceVersion = source.ucmaServiceVersion;
            ucmaPlatformVersion = source.ucmaPlatformVersion;
            ucmaSfbCoreRuntimeVersion = source.ucmaSfbCoreRuntimeVersion;
            ucmaOperatingSystemInfo = source.ucmaOperatingSystemInfo;
            ucmaServiceStartTime = source.ucmaServiceStartTime;
            ucmaApplicationId = source.ucmaApplicationId;
            ucmaApplicationStarted = source.ucmaApplicationStarted;
            ucmaApplicationState = source.ucmaApplicationState;
            ucmaApplicationFailureReason = source.ucmaApplicationFailureReason;
            ucmaApplicationFailureDetails = source.ucmaApplicationFailureDetails;
            ucmaApplicationDisplayName = source.ucmaApplicationDisplayName;
            ucmaApplicationSipUri = source.ucmaApplicationSipUri;
            ucmaApplicationPhoneNumber = source.ucmaApplicationPhoneNumber;
            ucmaApplicationProxyHost = source.ucmaApplicationProxyHost;
            ucmaApplicationProxyPort = source.ucmaApplicationProxyPort;
            ucmaUsersSfbAccount = source.ucmaUsersSfbAccount;
            ucmaUsersSfbAccountPhone = source.ucmaUsersSfbAccountPhone;
            ucmaUsersNoSfbAccount = source.ucmaUsersNoSfbAccount;
            ucmaUsersMessageWaiting = source.ucmaUsersMessageWaiting;
            ucmaLastUserChangeNotify = source.ucmaLastUserChangeNotify;
            ucmaLastUserRefresh = source.ucmaLastUserRefresh;
            ucmaLastUserRefreshDuration = source.ucmaLastUserRefreshDuration;
            ucmaRegisteredEndpoints = source.ucmaRegisteredEndpoints;
            ucmaUsedTapiLines = source.ucmaUsedTapiLines;
            webrtcDirectoryName = source.webrtcDirectoryName;
            webrtcDirectoryUp = source.webrtcDirectoryUp;
            webrtcDirectoryError = source.webrtcDirectoryError;
            webrtcLoginTimeout = source.webrtcLoginTimeout;
            webrtcTransportType = source.webrtcTransportType;
            webrtcAuthDirectoryName = source.webrtcAuthDirectoryName;
            webrtcAuthDirectoryUp = source.webrtcAuthDirectoryUp;
            webrtcAuthDirectoryError = source.webrtcAuthDirectoryError;
            webrtcTransportTcpPort = source.webrtcTransportTcpPort;
            webrtcTransportTlsPort = source.webrtcTransportTlsPort;
            webrtcTransportState = source.webrtcTransportState;
            incomingCalls = source.incomingCalls;
            outgoingCalls = source.outgoingCalls;
            inAddress = source.inAddress;
            networkTcpPortRange = source.networkTcpPortRange;
            networkUdpPortRange = source.networkUdpPortRange;
        }

        /**
         * Returns the node comment.
         *
         * @return Node comment.
         */
        public String getComment() {
            return comment;
        }

        /**
         * Sets the node comment.
         *
         * @param comment Node comment (must not be {@code null}).
         * @return Builder.
         */
        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        /**
         * Returns the node name.
         *
         * @return Node name.
         */
        public PbOptional<CsObjectRecordName> getName() {
            return name;
        }

        /**
         * Sets the node name.
         *
         * @param name Node name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;

            return this;
        }

        /**
         * Sets the node name.
         *
         * @param name Node name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setName(final CsObjectRecordName name) {
            // The plain-value overloads wrap the value in Optional.of. Passing null to them is
            // rejected by the Optional-taking setter they delegate to, or by Optional.of itself.
            return setName(PbOptional.of(name));
        }

        /**
         * Sets the node name.
         *
         * @param name Node name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setName(final String name) {
            // The name is parsed from the string. A string that does not parse sets the name to
            // empty instead of failing.
            return setName(CsObjectRecordName.fromString(name));
        }

        /**
         * Returns the node enabled status flag.
         *
         * @return Node enabled status flag.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Sets the node enabled status flag.
         *
         * @param enabled Node enabled status flag.
         * @return Builder.
         */
        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;

            return this;
        }

        /**
         * Returns the node type.
         *
         * @return Node type.
         */
        public NodeType getType() {
            return type;
        }

        /**
         * Sets the node type.
         *
         * @param type Node type (must not be {@code null}).
         * @return Builder.
         */
        public Builder setType(final NodeType type) {
            PbArguments.checkNotNull(type, "type");

            this.type = type;

            return this;
        }

        /**
         * Returns the node operational status flag.
         *
         * @return Node operational status flag.
         */
        public boolean isOperational() {
            return operational;
        }

        /**
         * Sets the node operational status flag.
         *
         * @param operational Node operational status flag.
         * @return Builder.
         */
        public Builder setOperational(final boolean operational) {
            this.operational = operational;

            return this;
        }

        /**
         * Returns the node network name.
         *
         * @return Node network name.
         */
        public PbOptional<CsObjectRecordName> getNetworkName() {
            return networkName;
        }

        /**
         * Sets the node network name.
         *
         * @param networkName Node network name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkName(final PbOptional<CsObjectRecordName> networkName) {
            PbArguments.checkNotNull(networkName, "networkName");

            this.networkName = networkName;

            return this;
        }

        /**
         * Sets the node network name.
         *
         * @param networkName Node network name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkName(final CsObjectRecordName networkName) {
            return setNetworkName(PbOptional.of(networkName));
        }

        /**
         * Sets the node network name.
         *
         * @param networkName Node network name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkName(final String networkName) {
            // As with setName(String), an unparsable network name leaves the field empty.
            return setNetworkName(CsObjectRecordName.fromString(networkName));
        }

        /**
         * Returns the NW interface status.
         *
         * @return NW interface status.
         */
        public PbOptional<InNwInterfaceStatus> getNetworkState() {
            return networkState;
        }

        /**
         * Sets the NW interface status.
         *
         * @param networkState NW interface status (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkState(final PbOptional<InNwInterfaceStatus> networkState) {
            PbArguments.checkNotNull(networkState, "networkState");

            this.networkState = networkState;

            return this;
        }

        /**
         * Sets the NW interface status.
         *
         * @param networkState NW interface status (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkState(final InNwInterfaceStatus networkState) {
            return setNetworkState(PbOptional.of(networkState));
        }

        /**
         * Returns the remote SIP domain.
         *
         * @return Remote SIP domain.
         */
        public PbOptional<SipsnIri> getRemoteSipDomain() {
            return remoteSipDomain;
        }

        /**
         * Sets the remote SIP domain.
         *
         * @param remoteSipDomain Remote SIP domain (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRemoteSipDomain(final PbOptional<SipsnIri> remoteSipDomain) {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");

            this.remoteSipDomain = remoteSipDomain;

            return this;
        }

        /**
         * Sets the remote SIP domain.
         *
         * @param remoteSipDomain Remote SIP domain (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRemoteSipDomain(final SipsnIri remoteSipDomain) {
            return setRemoteSipDomain(PbOptional.of(remoteSipDomain));
        }

        /**
         * Sets the remote SIP domain.
         *
         * @param remoteSipDomain Remote SIP domain (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRemoteSipDomain(final String remoteSipDomain) {
            return setRemoteSipDomain(SipsnIri.newInstance(remoteSipDomain));
        }

        /**
         * Returns the registration state.
         *
         * @return Registration state.
         */
        public RegistrationState getRegistrationState() {
            return registrationState;
        }

        /**
         * Sets the registration state.
         *
         * @param registrationState Registration state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRegistrationState(final RegistrationState registrationState) {
            PbArguments.checkNotNull(registrationState, "registrationState");

            this.registrationState = registrationState;

            return this;
        }

        /**
         * Returns the SIP on UDP local port.
         *
         * @return SIP on UDP local port.
         */
        public SipsnPort getSipUdpPort() {
            return sipUdpPort;
        }

        /**
         * Sets the SIP on UDP local port.
         *
         * @param sipUdpPort SIP on UDP local port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipUdpPort(final SipsnPort sipUdpPort) {
            PbArguments.checkNotNull(sipUdpPort, "sipUdpPort");

            this.sipUdpPort = sipUdpPort;

            return this;
        }

        /**
         * Sets the SIP on UDP local port.
         *
         * @param sipUdpPort SIP on UDP local port.
         * @return Builder.
         */
        public Builder setSipUdpPort(final int sipUdpPort) {
            return setSipUdpPort(SipsnPort.newInstance(sipUdpPort));
        }

        /**
         * Returns the SIP on TCP local port.
         *
         * @return SIP on TCP local port.
         */
        public SipsnPort getSipTcpPort() {
            return sipTcpPort;
        }

        /**
         * Sets the SIP on TCP local port.
         *
         * @param sipTcpPort SIP on TCP local port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipTcpPort(final SipsnPort sipTcpPort) {
            PbArguments.checkNotNull(sipTcpPort, "sipTcpPort");

            this.sipTcpPort = sipTcpPort;

            return this;
        }

        /**
         * Sets the SIP on TCP local port.
         *
         * @param sipTcpPort SIP on TCP local port.
         * @return Builder.
         */
        public Builder setSipTcpPort(final int sipTcpPort) {
            return setSipTcpPort(SipsnPort.newInstance(sipTcpPort));
        }

        /**
         * Returns the SIP on TLS local port.
         *
         * @return SIP on TLS local port.
         */
        public SipsnPort getSipTlsPort() {
            return sipTlsPort;
        }

        /**
         * Sets the SIP on TLS local port.
         *
         * @param sipTlsPort SIP on TLS local port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipTlsPort(final SipsnPort sipTlsPort) {
            PbArguments.checkNotNull(sipTlsPort, "sipTlsPort");

            this.sipTlsPort = sipTlsPort;

            return this;
        }

        /**
         * Sets the SIP on TLS local port.
         *
         * @param sipTlsPort SIP on TLS local port.
         * @return Builder.
         */
        public Builder setSipTlsPort(final int sipTlsPort) {
            return setSipTlsPort(SipsnPort.newInstance(sipTlsPort));
        }

        /**
         * Returns the SIP on UDP listener status flag.
         *
         * @return SIP on UDP listener status flag.
         */
        public boolean isSipUdpEnabled() {
            return sipUdpEnabled;
        }

        /**
         * Sets the SIP on UDP listener status flag.
         *
         * @param sipUdpEnabled SIP on UDP listener status flag.
         * @return Builder.
         */
        public Builder setSipUdpEnabled(final boolean sipUdpEnabled) {
            this.sipUdpEnabled = sipUdpEnabled;

            return this;
        }

        /**
         * Returns the SIP on TCP listener status flag.
         *
         * @return SIP on TCP listener status flag.
         */
        public boolean isSipTcpEnabled() {
            return sipTcpEnabled;
        }

        /**
         * Sets the SIP on TCP listener status flag.
         *
         * @param sipTcpEnabled SIP on TCP listener status flag.
         * @return Builder.
         */
        public Builder setSipTcpEnabled(final boolean sipTcpEnabled) {
            this.sipTcpEnabled = sipTcpEnabled;

            return this;
        }

        /**
         * Returns the SIP on TLS listener status flag.
         *
         * @return SIP on TLS listener status flag.
         */
        public boolean isSipTlsEnabled() {
            return sipTlsEnabled;
        }

        /**
         * Sets the SIP on TLS listener status flag.
         *
         * @param sipTlsEnabled SIP on TLS listener status flag.
         * @return Builder.
         */
        public Builder setSipTlsEnabled(final boolean sipTlsEnabled) {
            this.sipTlsEnabled = sipTlsEnabled;

            return this;
        }

        /**
         * Returns the SIP SRV status flag.
         *
         * @return SIP SRV status flag.
         */
        public boolean isSipSrvEnabled() {
            return sipSrvEnabled;
        }

        /**
         * Sets the SIP SRV status flag.
         *
         * @param sipSrvEnabled SIP SRV status flag.
         * @return Builder.
         */
        public Builder setSipSrvEnabled(final boolean sipSrvEnabled) {
            this.sipSrvEnabled = sipSrvEnabled;

            return this;
        }

        /**
         * Returns the SIP transport state.
         *
         * @return SIP transport state.
         */
        public PbOptional<SipTransportState> getSipTransportState() {
            return sipTransportState;
        }

        /**
         * Sets the SIP transport state.
         *
         * @param sipTransportState SIP transport state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipTransportState(final PbOptional<SipTransportState> sipTransportState) {
            PbArguments.checkNotNull(sipTransportState, "sipTransportState");

            this.sipTransportState = sipTransportState;

            return this;
        }

        /**
         * Sets the SIP transport state.
         *
         * @param sipTransportState SIP transport state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipTransportState(final SipTransportState sipTransportState) {
            return setSipTransportState(PbOptional.of(sipTransportState));
        }

        /**
         * Returns the SIP received OPTION requests with response code 200 OK counter.
         *
         * @return SIP received OPTION requests with response code 200 OK counter.
         */
        public PbOptional<PbIntUnsigned> getSipReceivedOptionsSuccess() {
            return sipReceivedOptionsSuccess;
        }

        /**
         * Sets the SIP received OPTION requests with response code 200 OK counter.
         *
         * @param sipReceivedOptionsSuccess SIP received OPTION requests with response code 200 OK counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipReceivedOptionsSuccess(final PbOptional<PbIntUnsigned> sipReceivedOptionsSuccess) {
            PbArguments.checkNotNull(sipReceivedOptionsSuccess, "sipReceivedOptionsSuccess");

            this.sipReceivedOptionsSuccess = sipReceivedOptionsSuccess;

            return this;
        }

        /**
         * Sets the SIP received OPTION requests with response code 200 OK counter.
         *
         * @param sipReceivedOptionsSuccess SIP received OPTION requests with response code 200 OK counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipReceivedOptionsSuccess(final PbIntUnsigned sipReceivedOptionsSuccess) {
            return setSipReceivedOptionsSuccess(PbOptional.of(sipReceivedOptionsSuccess));
        }

        /**
         * Sets the SIP received OPTION requests with response code 200 OK counter.
         *
         * @param sipReceivedOptionsSuccess SIP received OPTION requests with response code 200 OK counter.
         * @return Builder.
         */
        public Builder setSipReceivedOptionsSuccess(final int sipReceivedOptionsSuccess) {
            return setSipReceivedOptionsSuccess(PbIntUnsigned.valueOf(sipReceivedOptionsSuccess));
        }

        /**
         * Returns the SIP received OPTION requests with error response code counter.
         *
         * @return SIP received OPTION requests with error response code counter.
         */
        public PbOptional<PbIntUnsigned> getSipReceivedOptionsFailed() {
            return sipReceivedOptionsFailed;
        }

        /**
         * Sets the SIP received OPTION requests with error response code counter.
         *
         * @param sipReceivedOptionsFailed SIP received OPTION requests with error response code counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipReceivedOptionsFailed(final PbOptional<PbIntUnsigned> sipReceivedOptionsFailed) {
            PbArguments.checkNotNull(sipReceivedOptionsFailed, "sipReceivedOptionsFailed");

            this.sipReceivedOptionsFailed = sipReceivedOptionsFailed;

            return this;
        }

        /**
         * Sets the SIP received OPTION requests with error response code counter.
         *
         * @param sipReceivedOptionsFailed SIP received OPTION requests with error response code counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipReceivedOptionsFailed(final PbIntUnsigned sipReceivedOptionsFailed) {
            return setSipReceivedOptionsFailed(PbOptional.of(sipReceivedOptionsFailed));
        }

        /**
         * Sets the SIP received OPTION requests with error response code counter.
         *
         * @param sipReceivedOptionsFailed SIP received OPTION requests with error response code counter.
         * @return Builder.
         */
        public Builder setSipReceivedOptionsFailed(final int sipReceivedOptionsFailed) {
            return setSipReceivedOptionsFailed(PbIntUnsigned.valueOf(sipReceivedOptionsFailed));
        }

        /**
         * Returns the SIP sent OPTION requests with response code 200 OK counter.
         *
         * @return SIP sent OPTION requests with response code 200 OK counter.
         */
        public PbOptional<PbIntUnsigned> getSipSendOptionsSuccess() {
            return sipSendOptionsSuccess;
        }

        /**
         * Sets the SIP sent OPTION requests with response code 200 OK counter.
         *
         * @param sipSendOptionsSuccess SIP sent OPTION requests with response code 200 OK counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipSendOptionsSuccess(final PbOptional<PbIntUnsigned> sipSendOptionsSuccess) {
            PbArguments.checkNotNull(sipSendOptionsSuccess, "sipSendOptionsSuccess");

            this.sipSendOptionsSuccess = sipSendOptionsSuccess;

            return this;
        }

        /**
         * Sets the SIP sent OPTION requests with response code 200 OK counter.
         *
         * @param sipSendOptionsSuccess SIP sent OPTION requests with response code 200 OK counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipSendOptionsSuccess(final PbIntUnsigned sipSendOptionsSuccess) {
            return setSipSendOptionsSuccess(PbOptional.of(sipSendOptionsSuccess));
        }

        /**
         * Sets the SIP sent OPTION requests with response code 200 OK counter.
         *
         * @param sipSendOptionsSuccess SIP sent OPTION requests with response code 200 OK counter.
         * @return Builder.
         */
        public Builder setSipSendOptionsSuccess(final int sipSendOptionsSuccess) {
            return setSipSendOptionsSuccess(PbIntUnsigned.valueOf(sipSendOptionsSuccess));
        }

        /**
         * Returns the SIP sent OPTION requests with error response code counter.
         *
         * @return SIP sent OPTION requests with error response code counter.
         */
        public PbOptional<PbIntUnsigned> getSipSendOptionsFailed() {
            return sipSendOptionsFailed;
        }

        /**
         * Sets the SIP sent OPTION requests with error response code counter.
         *
         * @param sipSendOptionsFailed SIP sent OPTION requests with error response code counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipSendOptionsFailed(final PbOptional<PbIntUnsigned> sipSendOptionsFailed) {
            PbArguments.checkNotNull(sipSendOptionsFailed, "sipSendOptionsFailed");

            this.sipSendOptionsFailed = sipSendOptionsFailed;

            return this;
        }

        /**
         * Sets the SIP sent OPTION requests with error response code counter.
         *
         * @param sipSendOptionsFailed SIP sent OPTION requests with error response code counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setSipSendOptionsFailed(final PbIntUnsigned sipSendOptionsFailed) {
            return setSipSendOptionsFailed(PbOptional.of(sipSendOptionsFailed));
        }

        /**
         * Sets the SIP sent OPTION requests with error response code counter.
         *
         * @param sipSendOptionsFailed SIP sent OPTION requests with error response code counter.
         * @return Builder.
         */
        public Builder setSipSendOptionsFailed(final int sipSendOptionsFailed) {
            return setSipSendOptionsFailed(PbIntUnsigned.valueOf(sipSendOptionsFailed));
        }

        /**
         * Returns the NAT traversal enabled status flag.
         *
         * @return NAT traversal enabled status flag.
         */
        public boolean isNatTraversalEnabled() {
            return natTraversalEnabled;
        }

        /**
         * Sets the NAT traversal enabled status flag.
         *
         * @param natTraversalEnabled NAT traversal enabled status flag.
         * @return Builder.
         */
        public Builder setNatTraversalEnabled(final boolean natTraversalEnabled) {
            this.natTraversalEnabled = natTraversalEnabled;

            return this;
        }

        /**
         * Returns the registration list.
         *
         * @return Registration list.
         */
        public MonitorNodeDetailStatusRegistrationInformationList getRegistrationList() {
            return registrationList;
        }

        /**
         * Sets the registration list.
         *
         * @param registrationList Registration list. (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRegistrationList(final MonitorNodeDetailStatusRegistrationInformationList registrationList) {
            PbArguments.checkNotNull(registrationList, "registrationList");

            this.registrationList = registrationList;

            return this;
        }

        /**
         * Returns the number of configured registrars.
         *
         * @return Number of configured registrars.
         */
        public PbIntUnsigned getRegistrarsConfigured() {
            return registrarsConfigured;
        }

        /**
         * Sets the number of configured registrars.
         *
         * @param registrarsConfigured Number of configured registrars.
         * @return Builder.
         */
        public Builder setRegistrarsConfigured(final PbIntUnsigned registrarsConfigured) {
            PbArguments.checkNotNull(registrarsConfigured, "registrarsConfigured");

            this.registrarsConfigured = registrarsConfigured;

            return this;
        }

        /**
         * Sets the number of configured registrars.
         *
         * @param registrarsConfigured Number of configured registrars.
         * @return Builder.
         */
        public Builder setRegistrarsConfigured(final int registrarsConfigured) {
            return setRegistrarsConfigured(PbIntUnsigned.valueOf(registrarsConfigured));
        }

        /**
         * Returns the maximum number of allowed clients to register.
         *
         * @return Maximum number of allowed clients to register.
         */
        public PbIntUnsigned getMaxRegisteredClients() {
            return maxRegisteredClients;
        }

        /**
         * Sets the maximum number of allowed clients to register.
         *
         * @param maxRegisteredClients Maximum number of allowed clients to register. (must not be {@code null}).
         * @return Builder.
         */
        public Builder setMaxRegisteredClients(final PbIntUnsigned maxRegisteredClients) {
            PbArguments.checkNotNull(maxRegisteredClients, "maxRegisteredClients");

            this.maxRegisteredClients = maxRegisteredClients;

            return this;
        }

        /**
         * Sets the maximum number of allowed clients to register.
         *
         * @param maxRegisteredClients Maximum number of allowed clients to register.
         * @return Builder.
         */
        public Builder setMaxRegisteredClients(final int maxRegisteredClients) {
            return setMaxRegisteredClients(PbIntUnsigned.valueOf(maxRegisteredClients));
        }

        /**
         * Returns the registered client list.
         *
         * @return Registered client list.
         */
        public MonitorNodeDetailStatusRegisteredClientList getRegisteredClientList() {
            return registeredClientList;
        }

        /**
         * Sets the registered client list.
         *
         * @param registeredClientList Registered client list (must not be {@code null}).
         * @return Builder.
         */
        public Builder setRegisteredClientList(final MonitorNodeDetailStatusRegisteredClientList registeredClientList) {
            PbArguments.checkNotNull(registeredClientList, "registeredClientList");

            this.registeredClientList = registeredClientList;

            return this;
        }

        /**
         * Returns the transport connection list.
         *
         * @return Transport connection list.
         */
        public NodeDetailStatusTransportConnectionList getTransportConnections() {
            return transportConnections;
        }

        /**
         * Sets the transport connection list.
         *
         * @param transportConnections Transport connection list (must not be {@code null}).
         * @return Builder.
         */
        public Builder setTransportConnections(final NodeDetailStatusTransportConnectionList transportConnections) {
            PbArguments.checkNotNull(transportConnections, "transportConnections");

            this.transportConnections = transportConnections;

            return this;
        }

        /**
         * Returns the CAPI controller.
         *
         * @return CAPI controller.
         */
        public PbOptional<PbIntUnsigned> getCapiController() {
            return capiController;
        }

        /**
         * Sets the CAPI controller.
         *
         * @param capiController CAPI controller (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiController(final PbOptional<PbIntUnsigned> capiController) {
            PbArguments.checkNotNull(capiController, "capiController");

            this.capiController = capiController;

            return this;
        }

        /**
         * Sets the CAPI controller.
         *
         * @param capiController CAPI controller (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiController(final PbIntUnsigned capiController) {
            return setCapiController(PbOptional.of(capiController));
        }

        /**
         * Sets the CAPI controller.
         *
         * @param capiController CAPI controller.
         * @return Builder.
         */
        public Builder setCapiController(final int capiController) {
            return setCapiController(PbIntUnsigned.valueOf(capiController));
        }

        /**
         * Returns the CAPI device.
         *
         * @return CAPI device.
         */
        public PbOptional<String> getCapiDevice() {
            return capiDevice;
        }

        /**
         * Sets the CAPI device.
         *
         * @param capiDevice CAPI device (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiDevice(final PbOptional<String> capiDevice) {
            PbArguments.checkNotNull(capiDevice, "capiDevice");

            this.capiDevice = capiDevice;

            return this;
        }

        /**
         * Sets the CAPI device.
         *
         * @param capiDevice CAPI device (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiDevice(final String capiDevice) {
            return setCapiDevice(PbOptional.of(capiDevice));
        }

        /**
         * Returns the CAPI manufacturer.
         *
         * @return CAPI manufacturer.
         */
        public PbOptional<String> getCapiManufacturer() {
            return capiManufacturer;
        }

        /**
         * Sets the CAPI manufacturer.
         *
         * @param capiManufacturer CAPI manufacturer (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiManufacturer(final PbOptional<String> capiManufacturer) {
            PbArguments.checkNotNull(capiManufacturer, "capiManufacturer");

            this.capiManufacturer = capiManufacturer;

            return this;
        }

        /**
         * Sets the CAPI manufacturer.
         *
         * @param capiManufacturer CAPI manufacturer (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiManufacturer(final String capiManufacturer) {
            return setCapiManufacturer(PbOptional.of(capiManufacturer));
        }

        /**
         * Returns the CAPI signaling protocol.
         *
         * @return CAPI signaling protocol.
         */
        public PbOptional<CapiSignalingProtocol> getCapiSignalingProtocol() {
            return capiSignalingProtocol;
        }

        /**
         * Sets the CAPI signaling protocol.
         *
         * @param capiSignalingProtocol CAPI signaling protocol (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiSignalingProtocol(final PbOptional<CapiSignalingProtocol> capiSignalingProtocol) {
            PbArguments.checkNotNull(capiSignalingProtocol, "capiSignalingProtocol");

            this.capiSignalingProtocol = capiSignalingProtocol;

            return this;
        }

        /**
         * Sets the CAPI signaling protocol.
         *
         * @param capiSignalingProtocol CAPI signaling protocol (must not be {@code null}).
         * @return Builder.
         */
        public Builder setCapiSignalingProtocol(final CapiSignalingProtocol capiSignalingProtocol) {
            return setCapiSignalingProtocol(PbOptional.of(capiSignalingProtocol));
        }

        /**
         * Returns the IPC client IP address.
         *
         * @return IPC client IP address.
         */
        public PbOptional<String> getIpcClientIpAddress() {
            return ipcClientIpAddress;
        }

        /**
         * Sets the IPC client IP address.
         *
         * @param ipcClientIpAddress IPC client IP address (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientIpAddress(final PbOptional<String> ipcClientIpAddress) {
            PbArguments.checkNotNull(ipcClientIpAddress, "ipcClientIpAddress");

            this.ipcClientIpAddress = ipcClientIpAddress;

            return this;
        }

        /**
         * Sets the IPC client IP address.
         *
         * @param ipcClientIpAddress IPC client IP address (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientIpAddress(final String ipcClientIpAddress) {
            return setIpcClientIpAddress(PbOptional.of(ipcClientIpAddress));
        }

        /**
         * Returns the IPC client TCP port.
         *
         * @return IPC client TCP port.
         */
        public PbOptional<TcpPort> getIpcClientPort() {
            return ipcClientPort;
        }

        /**
         * Sets the IPC client TCP port.
         *
         * @param ipcClientPort IPC client TCP port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientPort(final PbOptional<TcpPort> ipcClientPort) {
            PbArguments.checkNotNull(ipcClientPort, "ipcClientPort");

            this.ipcClientPort = ipcClientPort;

            return this;
        }

        /**
         * Sets the IPC client TCP port.
         *
         * @param ipcClientPort IPC client TCP port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientPort(final TcpPort ipcClientPort) {
            return setIpcClientPort(PbOptional.of(ipcClientPort));
        }

        /**
         * Sets the IPC client TCP port.
         *
         * @param ipcClientPort IPC client TCP port.
         * @return Builder.
         */
        public Builder setIpcClientPort(final int ipcClientPort) {
            return setIpcClientPort(TcpPort.newInstance(ipcClientPort));
        }

        /**
         * Returns the IPC client transport.
         *
         * @return IPC client transport.
         */
        public PbOptional<IpcClientTransport> getIpcClientTransport() {
            return ipcClientTransport;
        }

        /**
         * Sets the IPC client transport.
         *
         * @param ipcClientTransport IPC client transport (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientTransport(final PbOptional<IpcClientTransport> ipcClientTransport) {
            PbArguments.checkNotNull(ipcClientTransport, "ipcClientTransport");

            this.ipcClientTransport = ipcClientTransport;

            return this;
        }

        /**
         * Sets the IPC client transport.
         *
         * @param ipcClientTransport IPC client transport (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientTransport(final IpcClientTransport ipcClientTransport) {
            return setIpcClientTransport(PbOptional.of(ipcClientTransport));
        }

        /**
         * Returns the IPC client connected flag.
         *
         * @return IPC client connected flag.
         */
        public PbOptional<Boolean> getIpcClientConnected() {
            return ipcClientConnected;
        }

        /**
         * Sets the IPC client connected flag.
         *
         * @param ipcClientConnected IPC client connected flag (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientConnected(final PbOptional<Boolean> ipcClientConnected) {
            PbArguments.checkNotNull(ipcClientConnected, "ipcClientConnected");

            this.ipcClientConnected = ipcClientConnected;

            return this;
        }

        /**
         * Sets the IPC client connected flag.
         *
         * @param ipcClientConnected IPC client connected flag (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientConnected(final Boolean ipcClientConnected) {
            return setIpcClientConnected(PbOptional.of(ipcClientConnected));
        }

        /**
         * Sets the IPC client connected flag.
         *
         * @param ipcClientConnected IPC client connected flag.
         * @return Builder.
         */
        public Builder setIpcClientConnected(final boolean ipcClientConnected) {
            // The primitive overload boxes the value and delegates, so all three overloads of this
            // setter end in the same null check.
            return setIpcClientConnected(Boolean.valueOf(ipcClientConnected));
        }

        /**
         * Returns the IPC client state.
         *
         * @return IPC client state.
         */
        public PbOptional<IpcClientState> getIpcClientState() {
            return ipcClientState;
        }

        /**
         * Sets the IPC client state.
         *
         * @param ipcClientState IPC client state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientState(final PbOptional<IpcClientState> ipcClientState) {
            PbArguments.checkNotNull(ipcClientState, "ipcClientState");

            this.ipcClientState = ipcClientState;

            return this;
        }

        /**
         * Sets the IPC client state.
         *
         * @param ipcClientState IPC client state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIpcClientState(final IpcClientState ipcClientState) {
            return setIpcClientState(PbOptional.of(ipcClientState));
        }

        /**
         * Returns the UCMA version string.
         *
         * @return UCMA version string.
         */
        public PbOptional<String> getUcmaServiceVersion() {
            return ucmaServiceVersion;
        }

        /**
         * Sets the UCMA version string.
         *
         * @param ucmaServiceVersion UCMA version string (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaServiceVersion(final PbOptional<String> ucmaServiceVersion) {
            PbArguments.checkNotNull(ucmaServiceVersion, "ucmaServiceVersion");

            this.ucmaServiceVersion = ucmaServiceVersion;

            return this;
        }

        /**
         * Sets the UCMA version string.
         *
         * @param ucmaServiceVersion UCMA version string (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaServiceVersion(final String ucmaServiceVersion) {
            return setUcmaServiceVersion(PbOptional.of(ucmaServiceVersion));
        }

        /**
         * Returns the UCMA platform version.
         *
         * @return UCMA platform version.
         */
        public PbOptional<PbIntUnsigned> getUcmaPlatformVersion() {
            return ucmaPlatformVersion;
        }

        /**
         * Returns the UCMA platform version string.
         *
         * @return UCMA platform version string.
         */
        public PbOptional<String> getUcmaPlatformVersionString() {
            if (!ucmaPlatformVersion.isPresent()) {
                return PbOptional.empty();
            }

            // Same lookup as the instance method, so a builder and the instance it builds report
            // the same version string.
            return MonitorNodeDetailStatus.getUcmaPlatformVersionString(ucmaPlatformVersion.get().intValue());
        }

        /**
         * Sets the UCMA platform version.
         *
         * @param ucmaPlatformVersion UCMA platform version (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaPlatformVersion(final PbOptional<PbIntUnsigned> ucmaPlatformVersion) {
            PbArguments.checkNotNull(ucmaPlatformVersion, "ucmaPlatformVersion");

            this.ucmaPlatformVersion = ucmaPlatformVersion;

            return this;
        }

        /**
         * Sets the UCMA platform version.
         *
         * @param ucmaPlatformVersion UCMA platform version (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaPlatformVersion(final PbIntUnsigned ucmaPlatformVersion) {
            return setUcmaPlatformVersion(PbOptional.of(ucmaPlatformVersion));
        }

        /**
         * Sets the UCMA platform version.
         *
         * @param ucmaPlatformVersion UCMA platform version.
         * @return Builder.
         */
        public Builder setUcmaPlatformVersion(final int ucmaPlatformVersion) {
            return setUcmaPlatformVersion(PbIntUnsigned.valueOf(ucmaPlatformVersion));
        }

        /**
         * Returns the UCMA SkypeforBusiness core runtime version string.
         *
         * @return UCMA SkypeforBusiness core runtime version string.
         */
        public PbOptional<String> getUcmaSfbCoreRuntimeVersion() {
            return ucmaSfbCoreRuntimeVersion;
        }

        /**
         * Sets the UCMA SkypeforBusiness core runtime version string.
         *
         * @param ucmaSfbCoreRuntimeVersion UCMA SkypeforBusiness core runtime version string (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaSfbCoreRuntimeVersion(final PbOptional<String> ucmaSfbCoreRuntimeVersion) {
            PbArguments.checkNotNull(ucmaSfbCoreRuntimeVersion, "ucmaSfbCoreRuntimeVersion");

            this.ucmaSfbCoreRuntimeVersion = ucmaSfbCoreRuntimeVersion;

            return this;
        }

        /**
         * Sets the UCMA SkypeforBusiness core runtime version string.
         *
         * @param ucmaSfbCoreRuntimeVersion UCMA SkypeforBusiness core runtime version string (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaSfbCoreRuntimeVersion(final String ucmaSfbCoreRuntimeVersion) {
            return setUcmaSfbCoreRuntimeVersion(PbOptional.of(ucmaSfbCoreRuntimeVersion));
        }

        /**
         * Returns the UCMA operating system info string.
         *
         * @return UCMA operating system info string.
         */
        public PbOptional<String> getUcmaOperatingSystemInfo() {
            return ucmaOperatingSystemInfo;
        }

        /**
         * Sets the UCMA operating system info string.
         *
         * @param ucmaOperatingSystemInfo UCMA operating system info string  (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaOperatingSystemInfo(final PbOptional<String> ucmaOperatingSystemInfo) {
            PbArguments.checkNotNull(ucmaOperatingSystemInfo, "ucmaOperatingSystemInfo");

            this.ucmaOperatingSystemInfo = ucmaOperatingSystemInfo;

            return this;
        }

        /**
         * Sets the UCMA operating system info string.
         *
         * @param ucmaOperatingSystemInfo UCMA operating system info string (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaOperatingSystemInfo(final String ucmaOperatingSystemInfo) {
            return setUcmaOperatingSystemInfo(PbOptional.of(ucmaOperatingSystemInfo));
        }

        /**
         * Returns the UCMA service start time.
         *
         * @return UCMA service start time.
         */
        public PbOptional<DateTime> getUcmaServiceStartTime() {
            return ucmaServiceStartTime;
        }

        /**
         * Sets the UCMA service start time.
         *
         * @param ucmaServiceStartTime UCMA service start time (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaServiceStartTime(final PbOptional<DateTime> ucmaServiceStartTime) {
            PbArguments.checkNotNull(ucmaServiceStartTime, "ucmaServiceStartTime");

            this.ucmaServiceStartTime = ucmaServiceStartTime;

            return this;
        }

        /**
         * Sets the UCMA service start time.
         *
         * @param ucmaServiceStartTime UCMA service start time (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaServiceStartTime(final DateTime ucmaServiceStartTime) {
            return setUcmaServiceStartTime(PbOptional.of(ucmaServiceStartTime));
        }

        /**
         * Returns the UCMA application ID.
         *
         * @return UCMA application ID.
         */
        public PbOptional<String> getUcmaApplicationId() {
            return ucmaApplicationId;
        }

        /**
         * Sets the UCMA application ID.
         *
         * @param ucmaApplicationId UCMA application ID (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationId(final PbOptional<String> ucmaApplicationId) {
            PbArguments.checkNotNull(ucmaApplicationId, "ucmaApplicationId");

            this.ucmaApplicationId = ucmaApplicationId;

            return this;
        }

        /**
         * Sets the UCMA application ID.
         *
         * @param ucmaApplicationId UCMA application ID (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationId(final String ucmaApplicationId) {
            return setUcmaApplicationId(PbOptional.of(ucmaApplicationId));
        }

        /**
         * Returns the UCMA application started flag.
         *
         * @return UCMA application started flag.
         */
        public PbOptional<Boolean> getUcmaApplicationStarted() {
            return ucmaApplicationStarted;
        }

        /**
         * Sets the UCMA application started flag.
         *
         * @param ucmaApplicationStarted UCMA application started flag (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationStarted(final PbOptional<Boolean> ucmaApplicationStarted) {
            PbArguments.checkNotNull(ucmaApplicationStarted, "ucmaApplicationStarted");

            this.ucmaApplicationStarted = ucmaApplicationStarted;

            return this;
        }

        /**
         * Sets the UCMA application started flag.
         *
         * @param ucmaApplicationStarted UCMA application started flag (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationStarted(final Boolean ucmaApplicationStarted) {
            return setUcmaApplicationStarted(PbOptional.of(ucmaApplicationStarted));
        }

        /**
         * Sets the UCMA application started flag.
         *
         * @param ucmaApplicationStarted UCMA application started flag.
         * @return Builder.
         */
        public Builder setUcmaApplicationStarted(final boolean ucmaApplicationStarted) {
            return setUcmaApplicationStarted(Boolean.valueOf(ucmaApplicationStarted));
        }

        /**
         * Returns the UCMA application state.
         *
         * @return UCMA application state.
         */
        public PbOptional<UcmaApplicationState> getUcmaApplicationState() {
            return ucmaApplicationState;
        }

        /**
         * Sets the UCMA application state.
         *
         * @param ucmaApplicationState UCMA application state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationState(final PbOptional<UcmaApplicationState> ucmaApplicationState) {
            PbArguments.checkNotNull(ucmaApplicationState, "ucmaApplicationState");

            this.ucmaApplicationState = ucmaApplicationState;

            return this;
        }

        /**
         * Sets the UCMA application state.
         *
         * @param ucmaApplicationState UCMA application state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationState(final UcmaApplicationState ucmaApplicationState) {
            return setUcmaApplicationState(PbOptional.of(ucmaApplicationState));
        }

        /**
         * Returns the UCMA application failure reason.
         *
         * @return UCMA application failure reason.
         */
        public PbOptional<String> getUcmaApplicationFailureReason() {
            return ucmaApplicationFailureReason;
        }

        /**
         * Sets the UCMA application failure reason.
         *
         * @param ucmaApplicationFailureReason UCMA application failure reason (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationFailureReason(final PbOptional<String> ucmaApplicationFailureReason) {
            PbArguments.checkNotNull(ucmaApplicationFailureReason, "ucmaApplicationFailureReason");

            this.ucmaApplicationFailureReason = ucmaApplicationFailureReason;

            return this;
        }

        /**
         * Sets the UCMA application failure reason.
         *
         * @param ucmaApplicationFailureReason UCMA application failure reason (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationFailureReason(final String ucmaApplicationFailureReason) {
            return setUcmaApplicationFailureReason(PbOptional.of(ucmaApplicationFailureReason));
        }

        /**
         * Returns the UCMA application failure text details.
         *
         * @return UCMA application failure text details.
         */
        public PbOptional<String> getUcmaApplicationFailureDetails() {
            return ucmaApplicationFailureDetails;
        }

        /**
         * Sets the UCMA application failure text details.
         *
         * @param ucmaApplicationFailureDetails UCMA application failure text details (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationFailureDetails(final PbOptional<String> ucmaApplicationFailureDetails) {
            PbArguments.checkNotNull(ucmaApplicationFailureDetails, "ucmaApplicationFailureDetails");

            this.ucmaApplicationFailureDetails = ucmaApplicationFailureDetails;

            return this;
        }

        /**
         * Sets the UCMA application failure text details.
         *
         * @param ucmaApplicationFailureDetails UCMA application failure text details (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationFailureDetails(final String ucmaApplicationFailureDetails) {
            return setUcmaApplicationFailureDetails(PbOptional.of(ucmaApplicationFailureDetails));
        }

        /**
         * Returns the UCMA application display name.
         *
         * @return UCMA application display name.
         */
        public PbOptional<String> getUcmaApplicationDisplayName() {
            return ucmaApplicationDisplayName;
        }

        /**
         * Sets the UCMA application display name.
         *
         * @param ucmaApplicationDisplayName UCMA application display name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationDisplayName(final PbOptional<String> ucmaApplicationDisplayName) {
            PbArguments.checkNotNull(ucmaApplicationDisplayName, "ucmaApplicationDisplayName");

            this.ucmaApplicationDisplayName = ucmaApplicationDisplayName;

            return this;
        }

        /**
         * Sets the UCMA application display name.
         *
         * @param ucmaApplicationDisplayName UCMA application display name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationDisplayName(final String ucmaApplicationDisplayName) {
            return setUcmaApplicationDisplayName(PbOptional.of(ucmaApplicationDisplayName));
        }

        /**
         * Returns the UCMA application SIP URI.
         *
         * @return UCMA application SIP URI.
         */
        public PbOptional<String> getUcmaApplicationSipUri() {
            return ucmaApplicationSipUri;
        }

        /**
         * Sets the UCMA application SIP URI.
         *
         * @param ucmaApplicationSipUri UCMA application SIP URI (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationSipUri(final PbOptional<String> ucmaApplicationSipUri) {
            PbArguments.checkNotNull(ucmaApplicationSipUri, "ucmaApplicationSipUri");

            this.ucmaApplicationSipUri = ucmaApplicationSipUri;

            return this;
        }

        /**
         * Sets the UCMA application SIP URI.
         *
         * @param ucmaApplicationSipUri UCMA application SIP URI (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationSipUri(final String ucmaApplicationSipUri) {
            return setUcmaApplicationSipUri(PbOptional.of(ucmaApplicationSipUri));
        }

        /**
         * Returns the UCMA application phone number.
         *
         * @return UCMA application phone number.
         */
        public PbOptional<String> getUcmaApplicationPhoneNumber() {
            return ucmaApplicationPhoneNumber;
        }

        /**
         * Sets the UCMA application phone number.
         *
         * @param ucmaApplicationPhoneNumber UCMA application phone number (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationPhoneNumber(final PbOptional<String> ucmaApplicationPhoneNumber) {
            PbArguments.checkNotNull(ucmaApplicationPhoneNumber, "ucmaApplicationPhoneNumber");

            this.ucmaApplicationPhoneNumber = ucmaApplicationPhoneNumber;

            return this;
        }

        /**
         * Sets the UCMA application phone number.
         *
         * @param ucmaApplicationPhoneNumber UCMA application phone number (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationPhoneNumber(final String ucmaApplicationPhoneNumber) {
            return setUcmaApplicationPhoneNumber(PbOptional.of(ucmaApplicationPhoneNumber));
        }

        /**
         * Returns the UCMA application proxy host.
         *
         * @return UCMA application proxy host.
         */
        public PbOptional<String> getUcmaApplicationProxyHost() {
            return ucmaApplicationProxyHost;
        }

        /**
         * Sets the UCMA application proxy host.
         *
         * @param ucmaApplicationProxyHost UCMA application proxy host (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationProxyHost(final PbOptional<String> ucmaApplicationProxyHost) {
            PbArguments.checkNotNull(ucmaApplicationProxyHost, "ucmaApplicationProxyHost");

            this.ucmaApplicationProxyHost = ucmaApplicationProxyHost;

            return this;
        }

        /**
         * Sets the UCMA application proxy host.
         *
         * @param ucmaApplicationProxyHost UCMA application proxy host (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationProxyHost(final String ucmaApplicationProxyHost) {
            return setUcmaApplicationProxyHost(PbOptional.of(ucmaApplicationProxyHost));
        }

        /**
         * Returns the UCMA application proxy port.
         *
         * @return UCMA application proxy port.
         */
        public PbOptional<TcpPort> getUcmaApplicationProxyPort() {
            return ucmaApplicationProxyPort;
        }

        /**
         * Sets the UCMA application proxy port.
         *
         * @param ucmaApplicationProxyPort UCMA application proxy port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationProxyPort(final PbOptional<TcpPort> ucmaApplicationProxyPort) {
            PbArguments.checkNotNull(ucmaApplicationProxyPort, "ucmaApplicationProxyPort");

            this.ucmaApplicationProxyPort = ucmaApplicationProxyPort;

            return this;
        }

        /**
         * Sets the UCMA application proxy port.
         *
         * @param ucmaApplicationProxyPort UCMA application proxy port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaApplicationProxyPort(final TcpPort ucmaApplicationProxyPort) {
            return setUcmaApplicationProxyPort(PbOptional.of(ucmaApplicationProxyPort));
        }

        /**
         * Sets the UCMA application proxy port.
         *
         * @param ucmaApplicationProxyPort UCMA application proxy port.
         * @return Builder.
         */
        public Builder setUcmaApplicationProxyPort(final int ucmaApplicationProxyPort) {
            return setUcmaApplicationProxyPort(TcpPort.newInstance(ucmaApplicationProxyPort));
        }

        /**
         * Returns the UCMA users with SkypeforBusiness account count.
         *
         * @return UCMA users with SkypeforBusiness account count.
         */
        public PbOptional<PbIntUnsigned> getUcmaUsersSfbAccount() {
            return ucmaUsersSfbAccount;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account count.
         *
         * @param ucmaUsersSfbAccount UCMA users with SkypeforBusiness account count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccount(final PbOptional<PbIntUnsigned> ucmaUsersSfbAccount) {
            PbArguments.checkNotNull(ucmaUsersSfbAccount, "ucmaUsersSfbAccount");

            this.ucmaUsersSfbAccount = ucmaUsersSfbAccount;

            return this;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account count.
         *
         * @param ucmaUsersSfbAccount UCMA users with SkypeforBusiness account count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccount(final PbIntUnsigned ucmaUsersSfbAccount) {
            return setUcmaUsersSfbAccount(PbOptional.of(ucmaUsersSfbAccount));
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account count.
         *
         * @param ucmaUsersSfbAccount UCMA users with SkypeforBusiness account count.
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccount(final int ucmaUsersSfbAccount) {
            return setUcmaUsersSfbAccount(PbIntUnsigned.valueOf(ucmaUsersSfbAccount));
        }

        /**
         * Returns the UCMA users with SkypeforBusiness account and phone number count.
         *
         * @return UCMA users with SkypeforBusiness account and phone number count.
         */
        public PbOptional<PbIntUnsigned> getUcmaUsersSfbAccountPhone() {
            return ucmaUsersSfbAccountPhone;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account and phone number count.
         *
         * @param ucmaUsersSfbAccountPhone UCMA users with SkypeforBusiness account and phone number count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccountPhone(final PbOptional<PbIntUnsigned> ucmaUsersSfbAccountPhone) {
            PbArguments.checkNotNull(ucmaUsersSfbAccountPhone, "ucmaUsersSfbAccountPhone");

            this.ucmaUsersSfbAccountPhone = ucmaUsersSfbAccountPhone;

            return this;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account and phone number count.
         *
         * @param ucmaUsersSfbAccountPhone UCMA users with SkypeforBusiness account and phone number count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccountPhone(final PbIntUnsigned ucmaUsersSfbAccountPhone) {
            return setUcmaUsersSfbAccountPhone(PbOptional.of(ucmaUsersSfbAccountPhone));
        }

        /**
         * Sets the UCMA users with SkypeforBusiness account and phone number count.
         *
         * @param ucmaUsersSfbAccountPhone UCMA users with SkypeforBusiness account and phone number count.
         * @return Builder.
         */
        public Builder setUcmaUsersSfbAccountPhone(final int ucmaUsersSfbAccountPhone) {
            return setUcmaUsersSfbAccountPhone(PbIntUnsigned.valueOf(ucmaUsersSfbAccountPhone));
        }

        /**
         * Returns the UCMA users without SkypeforBusiness account count.
         *
         * @return UCMA users without SkypeforBusiness account count.
         */
        public PbOptional<PbIntUnsigned> getUcmaUsersNoSfbAccount() {
            return ucmaUsersNoSfbAccount;
        }

        /**
         * Sets the UCMA users without SkypeforBusiness account count.
         *
         * @param ucmaUsersNoSfbAccount UCMA users without SkypeforBusiness account count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersNoSfbAccount(final PbOptional<PbIntUnsigned> ucmaUsersNoSfbAccount) {
            PbArguments.checkNotNull(ucmaUsersNoSfbAccount, "ucmaUsersNoSfbAccount");

            this.ucmaUsersNoSfbAccount = ucmaUsersNoSfbAccount;

            return this;
        }

        /**
         * Sets the UCMA users without SkypeforBusiness account count.
         *
         * @param ucmaUsersNoSfbAccount UCMA users without SkypeforBusiness account count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersNoSfbAccount(final PbIntUnsigned ucmaUsersNoSfbAccount) {
            return setUcmaUsersNoSfbAccount(PbOptional.of(ucmaUsersNoSfbAccount));
        }

        /**
         * Sets the UCMA users without SkypeforBusiness account count.
         *
         * @param ucmaUsersNoSfbAccount UCMA users without SkypeforBusiness account count.
         * @return Builder.
         */
        public Builder setUcmaUsersNoSfbAccount(final int ucmaUsersNoSfbAccount) {
            return setUcmaUsersNoSfbAccount(PbIntUnsigned.valueOf(ucmaUsersNoSfbAccount));
        }

        /**
         * Returns the UCMA users with SkypeforBusiness messaging waiting count.
         *
         * @return UCMA users with SkypeforBusiness messaging waiting count.
         */
        public PbOptional<PbIntUnsigned> getUcmaUsersMessageWaiting() {
            return ucmaUsersMessageWaiting;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness messaging waiting count.
         *
         * @param ucmaUsersMessageWaiting UCMA users with SkypeforBusiness messaging waiting count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersMessageWaiting(final PbOptional<PbIntUnsigned> ucmaUsersMessageWaiting) {
            PbArguments.checkNotNull(ucmaUsersMessageWaiting, "ucmaUsersMessageWaiting");

            this.ucmaUsersMessageWaiting = ucmaUsersMessageWaiting;

            return this;
        }

        /**
         * Sets the UCMA users with SkypeforBusiness messaging waiting count.
         *
         * @param ucmaUsersMessageWaiting UCMA users with SkypeforBusiness messaging waiting count (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsersMessageWaiting(final PbIntUnsigned ucmaUsersMessageWaiting) {
            return setUcmaUsersMessageWaiting(PbOptional.of(ucmaUsersMessageWaiting));
        }

        /**
         * Sets the UCMA users with SkypeforBusiness messaging waiting count.
         *
         * @param ucmaUsersMessageWaiting UCMA users with SkypeforBusiness messaging waiting count.
         * @return Builder.
         */
        public Builder setUcmaUsersMessageWaiting(final int ucmaUsersMessageWaiting) {
            return setUcmaUsersMessageWaiting(PbIntUnsigned.valueOf(ucmaUsersMessageWaiting));
        }

        /**
         * Returns the UCMA time of the last user change notification update.
         *
         * @return UCMA time of the last user change notification update.
         */
        public PbOptional<DateTime> getUcmaLastUserChangeNotify() {
            return ucmaLastUserChangeNotify;
        }

        /**
         * Sets the UCMA time of the last user change notification update.
         *
         * @param ucmaLastUserChangeNotify UCMA time of the last user change notification update (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserChangeNotify(final PbOptional<DateTime> ucmaLastUserChangeNotify) {
            PbArguments.checkNotNull(ucmaLastUserChangeNotify, "ucmaLastUserChangeNotify");

            this.ucmaLastUserChangeNotify = ucmaLastUserChangeNotify;

            return this;
        }

        /**
         * Sets the UCMA time of the last user change notification update.
         *
         * @param ucmaLastUserChangeNotify UCMA time of the last user change notification update (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserChangeNotify(final DateTime ucmaLastUserChangeNotify) {
            return setUcmaLastUserChangeNotify(PbOptional.of(ucmaLastUserChangeNotify));
        }

        /**
         * Returns the UCMA time of the last user refresh.
         *
         * @return UCMA time of the last user refresh.
         */
        public PbOptional<DateTime> getUcmaLastUserRefresh() {
            return ucmaLastUserRefresh;
        }

        /**
         * Sets the UCMA time of the last user refresh.
         *
         * @param ucmaLastUserRefresh UCMA time of the last user refresh (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserRefresh(final PbOptional<DateTime> ucmaLastUserRefresh) {
            PbArguments.checkNotNull(ucmaLastUserRefresh, "ucmaLastUserRefresh");

            this.ucmaLastUserRefresh = ucmaLastUserRefresh;

            return this;
        }

        /**
         * Sets the UCMA time of the last user refresh.
         *
         * @param ucmaLastUserRefresh UCMA time of the last user refresh (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserRefresh(final DateTime ucmaLastUserRefresh) {
            return setUcmaLastUserRefresh(PbOptional.of(ucmaLastUserRefresh));
        }

        /**
         * Returns the UCMA duration of the last user refresh measurement (milliseconds).
         *
         * @return UCMA duration of the last user refresh measurement (milliseconds).
         */
        public PbOptional<PbIntUnsigned> getUcmaLastUserRefreshDuration() {
            return ucmaLastUserRefreshDuration;
        }

        /**
         * Sets the UCMA duration of the last user refresh measurement (milliseconds).
         *
         * @param ucmaLastUserRefreshDuration UCMA duration of the last user refresh measurement (milliseconds) (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserRefreshDuration(final PbOptional<PbIntUnsigned> ucmaLastUserRefreshDuration) {
            PbArguments.checkNotNull(ucmaLastUserRefreshDuration, "ucmaLastUserRefreshDuration");

            this.ucmaLastUserRefreshDuration = ucmaLastUserRefreshDuration;

            return this;
        }

        /**
         * Sets the UCMA duration of the last user refresh measurement (milliseconds).
         *
         * @param ucmaLastUserRefreshDuration UCMA duration of the last user refresh measurement (milliseconds) (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaLastUserRefreshDuration(final PbIntUnsigned ucmaLastUserRefreshDuration) {
            return setUcmaLastUserRefreshDuration(PbOptional.of(ucmaLastUserRefreshDuration));
        }

        /**
         * Sets the UCMA duration of the last user refresh measurement (milliseconds).
         *
         * @param ucmaLastUserRefreshDuration UCMA duration of the last user refresh measurement (milliseconds).
         * @return Builder.
         */
        public Builder setUcmaLastUserRefreshDuration(final int ucmaLastUserRefreshDuration) {
            return setUcmaLastUserRefreshDuration(PbIntUnsigned.valueOf(ucmaLastUserRefreshDuration));
        }

        /**
         * Returns the UCMA registered endpoints list.
         *
         * @return UCMA registered endpoints list.
         */
        public MonitorNodeDetailStatusRegisteredSfBEndpointList getUcmaRegisteredEndpoints() {
            return ucmaRegisteredEndpoints;
        }

        /**
         * Sets the UCMA registered endpoints list.
         *
         * @param ucmaRegisteredEndpoints UCMA registered endpoints list (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaRegisteredEndpoints(final MonitorNodeDetailStatusRegisteredSfBEndpointList ucmaRegisteredEndpoints) {
            PbArguments.checkNotNull(ucmaRegisteredEndpoints, "ucmaRegisteredEndpoints");

            this.ucmaRegisteredEndpoints = ucmaRegisteredEndpoints;

            return this;
        }

        /**
         * Returns the UCMA used TAPI lines.
         *
         * @return UCMA used TAPI lines.
         */
        public PbOptional<PbIntUnsigned> getUcmaUsedTapiLines() {
            return ucmaUsedTapiLines;
        }

        /**
         * Sets the UCMA used TAPI lines.
         *
         * @param ucmaUsedTapiLines UCMA used TAPI lines (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsedTapiLines(final PbOptional<PbIntUnsigned> ucmaUsedTapiLines) {
            PbArguments.checkNotNull(ucmaUsedTapiLines, "ucmaUsedTapiLines");

            this.ucmaUsedTapiLines = ucmaUsedTapiLines;

            return this;
        }

        /**
         * Sets the UCMA used TAPI lines.
         *
         * @param ucmaUsedTapiLines UCMA used TAPI lines (must not be {@code null}).
         * @return Builder.
         */
        public Builder setUcmaUsedTapiLines(final PbIntUnsigned ucmaUsedTapiLines) {
            return setUcmaUsedTapiLines(PbOptional.of(ucmaUsedTapiLines));
        }

        /**
         * Sets the UCMA used TAPI lines.
         *
         * @param ucmaUsedTapiLines UCMA used TAPI lines.
         * @return Builder.
         */
        public Builder setUcmaUsedTapiLines(final int ucmaUsedTapiLines) {
            return setUcmaUsedTapiLines(PbIntUnsigned.valueOf(ucmaUsedTapiLines));
        }

        /**
         * Returns the WEBRTC directory name.
         *
         * @return WEBRTC directory name.
         */
        public PbOptional<String> getWebrtcDirectoryName() {
            return webrtcDirectoryName;
        }

        /**
         * Sets the WEBRTC directory name.
         *
         * @param webrtcDirectoryName WEBRTC directory name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcDirectoryName(final PbOptional<String> webrtcDirectoryName) {
            PbArguments.checkNotNull(webrtcDirectoryName, "webrtcDirectoryName");

            this.webrtcDirectoryName = webrtcDirectoryName;

            return this;
        }

        /**
         * Sets the WEBRTC directory name.
         *
         * @param webrtcDirectoryName WEBRTC directory name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcDirectoryName(final String webrtcDirectoryName) {
            return setWebrtcDirectoryName(PbOptional.of(webrtcDirectoryName));
        }

        /**
         * Returns the WEBRTC directory server state.
         *
         * @return WEBRTC directory server state.
         */
        public PbOptional<Boolean> getWebrtcDirectoryUp() {
            return webrtcDirectoryUp;
        }

        /**
         * Sets the WEBRTC directory server state.
         *
         * @param webrtcDirectoryUp Flag.
         * @return Builder.
         */
        public Builder setWebrtcDirectoryUp(final PbOptional<Boolean> webrtcDirectoryUp) {
            PbArguments.checkNotNull(webrtcDirectoryUp, "webrtcDirectoryUp");

            this.webrtcDirectoryUp = webrtcDirectoryUp;

            return this;
        }

        /**
         * Sets the WEBRTC directory server state.
         *
         * @param webrtcDirectoryUp Flag.
         * @return Builder.
         */
        public Builder setWebrtcDirectoryUp(final Boolean webrtcDirectoryUp) {
            return setWebrtcDirectoryUp(PbOptional.of(webrtcDirectoryUp));
        }

        /**
         * Returns the WEBRTC directory server error flag.
         *
         * @return WEBRTC directory server error flag.
         */
        public PbOptional<Boolean> getWebrtcDirectoryError() {
            return webrtcDirectoryError;
        }

        /**
         * Sets the WEBRTC directory server error flag.
         *
         * @param webrtcDirectoryError Flag.
         * @return Builder.
         */
        public Builder setWebrtcDirectoryError(final PbOptional<Boolean> webrtcDirectoryError) {
            PbArguments.checkNotNull(webrtcDirectoryError, "webrtcDirectoryError");

            this.webrtcDirectoryError = webrtcDirectoryError;

            return this;
        }

        /**
         * Sets the WEBRTC directory server error flag.
         *
         * @param webrtcDirectoryError Flag.
         * @return Builder.
         */
        public Builder setWebrtcDirectoryError(final Boolean webrtcDirectoryError) {
            return setWebrtcDirectoryError(PbOptional.of(webrtcDirectoryError));
        }

        /**
         * Returns the WEBRTC login timeout.
         *
         * @return WEBRTC login timeout.
         */
        public PbOptional<PbIntUnsigned> getWebrtcLoginTimeout() {
            return webrtcLoginTimeout;
        }

        /**
         * Sets the WEBRTC login timeout.
         *
         * @param webrtcLoginTimeout WEBRTC login timeout (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcLoginTimeout(final PbOptional<PbIntUnsigned> webrtcLoginTimeout) {
            PbArguments.checkNotNull(webrtcLoginTimeout, "webrtcLoginTimeout");

            this.webrtcLoginTimeout = webrtcLoginTimeout;

            return this;
        }

        /**
         * Sets the WEBRTC login timeout.
         *
         * @param webrtcLoginTimeout WEBRTC login timeout (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcLoginTimeout(final PbIntUnsigned webrtcLoginTimeout) {
            return setWebrtcLoginTimeout(PbOptional.of(webrtcLoginTimeout));
        }

        /**
         * Returns the WEBRTC transport type.
         *
         * @return WEBRTC transport type.
         */
        public PbOptional<WebrtcTransportType> getWebrtcTransportType() {
            return webrtcTransportType;
        }

        /**
         * Sets the WEBRTC transport type.
         *
         * @param webrtcTransportType WEBRTC transport type (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportType(final PbOptional<WebrtcTransportType> webrtcTransportType) {
            PbArguments.checkNotNull(webrtcTransportType, "webrtcTransportType");

            this.webrtcTransportType = webrtcTransportType;

            return this;
        }

        /**
         * Sets the WEBRTC transport type.
         *
         * @param webrtcTransportType WEBRTC transport type (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportType(final WebrtcTransportType webrtcTransportType) {
            return setWebrtcTransportType(PbOptional.of(webrtcTransportType));
        }

        /**
         * Returns the WEBRTC authorization directory name.
         *
         * @return WEBRTC authorization directory name.
         */
        public PbOptional<String> getWebrtcAuthDirectoryName() {
            return webrtcAuthDirectoryName;
        }

        /**
         * Sets the WEBRTC authorization directory name.
         *
         * @param webrtcAuthDirectoryName WEBRTC authorization directory name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryName(final PbOptional<String> webrtcAuthDirectoryName) {
            PbArguments.checkNotNull(webrtcAuthDirectoryName, "webrtcAuthDirectoryName");

            this.webrtcAuthDirectoryName = webrtcAuthDirectoryName;

            return this;
        }

        /**
         * Sets the WEBRTC authorization directory name.
         *
         * @param webrtcAuthDirectoryName WEBRTC authorization directory name (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryName(final String webrtcAuthDirectoryName) {
            return setWebrtcAuthDirectoryName(PbOptional.of(webrtcAuthDirectoryName));
        }

        /**
         * Returns the WEBRTC authorization directory server state.
         *
         * @return WEBRTC authorization directory server state.
         */
        public PbOptional<Boolean> getWebrtcAuthDirectoryUp() {
            return webrtcAuthDirectoryUp;
        }

        /**
         * Sets the WEBRTC authorization directory server state.
         *
         * @param webrtcAuthDirectoryUp Flag.
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryUp(final PbOptional<Boolean> webrtcAuthDirectoryUp) {
            PbArguments.checkNotNull(webrtcAuthDirectoryUp, "webrtcAuthDirectoryUp");

            this.webrtcAuthDirectoryUp = webrtcAuthDirectoryUp;

            return this;
        }

        /**
         * Sets the WEBRTC authorization directory server state.
         *
         * @param webrtcAuthDirectoryUp Flag.
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryUp(final Boolean webrtcAuthDirectoryUp) {
            return setWebrtcAuthDirectoryUp(PbOptional.of(webrtcAuthDirectoryUp));
        }

        /**
         * Returns the WEBRTC authorization directory error flag.
         *
         * @return WEBRTC authorization directory error flag.
         */
        public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
            return webrtcAuthDirectoryError;
        }

        /**
         * Sets the WEBRTC authorization directory error flag.
         *
         * @param webrtcAuthDirectoryError Flag.
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryError(final PbOptional<Boolean> webrtcAuthDirectoryError) {
            PbArguments.checkNotNull(webrtcAuthDirectoryError, "webrtcAuthDirectoryError");

            this.webrtcAuthDirectoryError = webrtcAuthDirectoryError;

            return this;
        }

        /**
         * Sets the WEBRTC authorization directory error flag.
         *
         * @param webrtcAuthDirectoryError Flag.
         * @return Builder.
         */
        public Builder setWebrtcAuthDirectoryError(final Boolean webrtcAuthDirectoryError) {
            return setWebrtcAuthDirectoryError(PbOptional.of(webrtcAuthDirectoryError));
        }

        /**
         * Returns the WEBRTC transport TCP port.
         *
         * @return WEBRTC transport TCP port.
         */
        public PbOptional<TcpPort> getWebrtcTransportTcpPort() {
            return webrtcTransportTcpPort;
        }

        /**
         * Sets the WEBRTC transport TCP port.
         *
         * @param webrtcTransportTcpPort WEBRTC transport TCP port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportTcpPort(final PbOptional<TcpPort> webrtcTransportTcpPort) {
            PbArguments.checkNotNull(webrtcTransportTcpPort, "webrtcTransportTcpPort");

            this.webrtcTransportTcpPort = webrtcTransportTcpPort;

            return this;
        }

        /**
         * Sets the WEBRTC transport TCP port.
         *
         * @param webrtcTransportTcpPort WEBRTC transport TCP port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportTcpPort(final TcpPort webrtcTransportTcpPort) {
            return setWebrtcTransportTcpPort(PbOptional.of(webrtcTransportTcpPort));
        }

        /**
         * Returns the WEBRTC transport TLS port.
         *
         * @return WEBRTC transport TLS port.
         */
        public PbOptional<TcpPort> getWebrtcTransportTlsPort() {
            return webrtcTransportTlsPort;
        }

        /**
         * Sets the WEBRTC transport TLS port.
         *
         * @param webrtcTransportTlsPort WEBRTC transport TLS port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportTlsPort(final PbOptional<TcpPort> webrtcTransportTlsPort) {
            PbArguments.checkNotNull(webrtcTransportTlsPort, "webrtcTransportTlsPort");

            this.webrtcTransportTlsPort = webrtcTransportTlsPort;

            return this;
        }

        /**
         * Sets the WEBRTC transport TLS port.
         *
         * @param webrtcTransportTlsPort WEBRTC transport TLS port (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportTlsPort(final TcpPort webrtcTransportTlsPort) {
            return setWebrtcTransportTlsPort(PbOptional.of(webrtcTransportTlsPort));
        }

        /**
         * Returns the WEBRTC transport state.
         *
         * @return WEBRTC transport state.
         */
        public PbOptional<WebrtcTransportState> getWebrtcTransportState() {
            return webrtcTransportState;
        }

        /**
         * Sets the WEBRTC transport state.
         *
         * @param webrtcTransportState WEBRTC transport state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportState(final PbOptional<WebrtcTransportState> webrtcTransportState) {
            PbArguments.checkNotNull(webrtcTransportState, "webrtcTransportState");

            this.webrtcTransportState = webrtcTransportState;

            return this;
        }

        /**
         * Sets the WEBRTC transport state.
         *
         * @param webrtcTransportState WEBRTC transport state (must not be {@code null}).
         * @return Builder.
         */
        public Builder setWebrtcTransportState(final WebrtcTransportState webrtcTransportState) {
            return setWebrtcTransportState(PbOptional.of(webrtcTransportState));
        }

        /**
         * Returns the incoming calls counter.
         *
         * @return Incoming calls counter.
         */
        public PbIntUnsigned getIncomingCalls() {
            return incomingCalls;
        }

        /**
         * Sets the incoming calls counter.
         *
         * @param incomingCalls Incoming calls counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setIncomingCalls(final PbIntUnsigned incomingCalls) {
            PbArguments.checkNotNull(incomingCalls, "incomingCalls");

            this.incomingCalls = incomingCalls;

            return this;
        }

        /**
         * Sets the incoming calls counter.
         *
         * @param incomingCalls Incoming calls counter.
         * @return Builder.
         */
        public Builder setIncomingCalls(final int incomingCalls) {
            return setIncomingCalls(PbIntUnsigned.valueOf(incomingCalls));
        }

        /**
         * Returns the outgoing calls counter.
         *
         * @return Outgoing calls counter.
         */
        public PbIntUnsigned getOutgoingCalls() {
            return outgoingCalls;
        }

        /**
         * Sets the outgoing calls counter.
         *
         * @param outgoingCalls Outgoing calls counter (must not be {@code null}).
         * @return Builder.
         */
        public Builder setOutgoingCalls(final PbIntUnsigned outgoingCalls) {
            PbArguments.checkNotNull(outgoingCalls, "outgoingCalls");

            this.outgoingCalls = outgoingCalls;

            return this;
        }

        /**
         * Sets the outgoing calls counter.
         *
         * @param outgoingCalls Outgoing calls counter.
         * @return Builder.
         */
        public Builder setOutgoingCalls(final int outgoingCalls) {
            return setOutgoingCalls(PbIntUnsigned.valueOf(outgoingCalls));
        }

        /**
         * Returns the network address.
         *
         * @return Network address.
         */
        public PbOptional<InAddress> getInAddress() {
            return inAddress;
        }

        /**
         * Sets the network address.
         *
         * @param inAddress Network address (must not be {@code null}).
         * @return Builder.
         */
        public Builder setInAddress(final PbOptional<InAddress> inAddress) {
            PbArguments.checkNotNull(inAddress, "inAddress");

            this.inAddress = inAddress;

            return this;
        }

        /**
         * Sets the network address.
         *
         * @param inAddress Network address (must not be {@code null}).
         * @return Builder.
         */
        public Builder setInAddress(final InAddress inAddress) {
            return setInAddress(PbOptional.of(inAddress));
        }

        /**
         * Sets the network address.
         *
         * @param networkAddress Network address (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkAddress(final String networkAddress) {
            // The string is turned into an address by InAddress.newInstance. Any rejection of bad
            // input happens there, not in this class.
            return setInAddress(InAddress.newInstance(networkAddress));
        }

        /**
         * Returns the network TCP port range.
         *
         * @return Network TCP port range.
         */
        public PbOptional<InTcpPortRange> getNetworkTcpPortRange() {
            return networkTcpPortRange;
        }

        /**
         * Sets the network TCP port range.
         *
         * @param networkTcpPortRange Network TCP port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkTcpPortRange(final PbOptional<InTcpPortRange> networkTcpPortRange) {
            PbArguments.checkNotNull(networkTcpPortRange, "networkTcpPortRange");

            this.networkTcpPortRange = networkTcpPortRange;

            return this;
        }

        /**
         * Sets the network TCP port range.
         *
         * @param networkTcpPortRange Network TCP port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkTcpPortRange(final InTcpPortRange networkTcpPortRange) {
            return setNetworkTcpPortRange(PbOptional.of(networkTcpPortRange));
        }

        /**
         * Sets the network TCP port range.
         *
         * @param firstPort First port of the port range (must not be {@code null}).
         * @param count     Number of ports.
         * @return Builder.
         */
        public Builder setNetworkTcpPortRange(final TcpPort firstPort, final int count) {
            // The range is given as a first port plus a count, for example a first port of 5000
            // with a count of 10.
            return setNetworkTcpPortRange(InTcpPortRange.newInstance(firstPort, count));
        }

        /**
         * Sets the network TCP port range.
         *
         * @param port1 First port of the port range (must not be {@code null}).
         * @param port2 Second port of the port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkTcpPortRange(final TcpPort port1, final TcpPort port2) {
            // The range is given by its two end ports. How the order of port1 and port2 is handled
            // is up to InTcpPortRange.newInstance.
            return setNetworkTcpPortRange(InTcpPortRange.newInstance(port1, port2));
        }

        /**
         * Returns the network UDP port range.
         *
         * @return Network UDP port range.
         */
        public PbOptional<InUdpPortRange> getNetworkUdpPortRange() {
            return networkUdpPortRange;
        }

        /**
         * Sets the network UDP port range.
         *
         * @param networkUdpPortRange Network UDP port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkUdpPortRange(final PbOptional<InUdpPortRange> networkUdpPortRange) {
            PbArguments.checkNotNull(networkUdpPortRange, "networkUdpPortRange");

            this.networkUdpPortRange = networkUdpPortRange;

            return this;
        }

        /**
         * Sets the network UDP port range.
         *
         * @param networkUdpPortRange Network UDP port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkUdpPortRange(final InUdpPortRange networkUdpPortRange) {
            return setNetworkUdpPortRange(PbOptional.of(networkUdpPortRange));
        }

        /**
         * Sets the network UDP port range.
         *
         * @param firstPort First port of the port range (must not be {@code null}).
         * @param count     Number of ports.
         * @return Builder.
         */
        public Builder setNetworkUdpPortRange(final UdpPort firstPort, final int count) {
            return setNetworkUdpPortRange(InUdpPortRange.newInstance(firstPort, count));
        }

        /**
         * Sets the network UDP port range.
         *
         * @param port1 First port of the port range (must not be {@code null}).
         * @param port2 Second port of the port range (must not be {@code null}).
         * @return Builder.
         */
        public Builder setNetworkUdpPortRange(final UdpPort port1, final UdpPort port2) {
            return setNetworkUdpPortRange(InUdpPortRange.newInstance(port1, port2));
        }

        /**
         * Creates a new {@link MonitorNodeDetailStatus} instance with the collected data.
         *
         * @return Monitor node detail status.
         */
        public MonitorNodeDetailStatus build() {
            // A builder can be built many times. Each build() call gives a new immutable instance
            // holding the builder's current values.
            return new MonitorNodeDetailStatus(this);
        }

        /**
         * Creates a new {@link Store} instance with the collected data.
         *
         * @return Builder in {@link Store}.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Creates a hash code representation of the monitor node detail status data.
         *
         * @return Hash code representation.
         * @see #equals(Object)
         */
        @Override
        public int hashCode() {
            // The builder has no hash of its own. It builds a full instance on every call, so two
            // builders with equal content have equal hashes, and the cost of each call grows with
            // the number of fields.
            return build().hashCode();
        }

        /**
         * Compares builders to each other.
         *
         * @param obj Object to compare.
         * @return {@code true} if the objects are equal, {@code false} otherwise.
         * @see #hashCode()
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

            // Builders are equal exactly when the instances they would build are equal. Changing a
            // builder afterwards changes that result.
            return build().equals(other.build());
        }

        /**
         * Creates a string representation of the monitor node detail status data.
         *
         * @return String representation.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /*
     * Data containers.
     */
    private enum Values implements PbStoreField {

        /**
         * Comment.
         */
        COMMENT("comment"),

        /**
         * Node name.
         */
        NAME("name"),

        /**
         * Enabled status flag.
         */
        ENABLED("enabled"),

        /**
         * Node type.
         */
        TYPE("type"),

        /**
         * Operational status flag.
         */
        OPERATIONAL("operational"),

        /**
         * Network name.
         */
        NETWORK_NAME("networkName"),

        /**
         * Network state.
         */
        NETWORK_STATE("networkState"),

        /**
         * Remote SIP domain.
         */
        REMOTE_SIP_DOMAIN("remoteSipDomain"),

        /**
         * Registration state.
         */
        REGISTRATION_STATE("registrationState"),

        /**
         * SIP on UDP local port.
         */
        SIP_UDP_PORT("sipUdpPort"),

        /**
         * SIP on TCP local port.
         */
        SIP_TCP_PORT("sipTcpPort"),

        /**
         * SIP on TLS local port.
         */
        SIP_TLS_PORT("sipTlsPort"),

        /**
         * SIP on UDP listener status flag.
         */
        SIP_UDP_ENABLED("sipUdpEnabled"),

        /**
         * SIP on TCP listener status flag.
         */
        SIP_TCP_ENABLED("sipTcpEnabled"),

        /**
         * SIP on TLS listener status flag.
         */
        SIP_TLS_ENABLED("sipTlsEnabled"),

        /**
         * SIP SRV flag.
         */
        SIP_SVR_ENABLED("sipSrvEnabled"),

        /**
         * SIP transport state.
         */
        SIP_TRANSPORT_STATE("sipTransportState"),

        /**
         * SIP received OPTION requests with response code 200 OK counter.
         */
        SIP_RECEIVED_OPTIONS_SUCCESS("sipReceivedOptionsSuccess"),

        /**
         * SIP received OPTION requests with error response code counter.
         */
        SIP_RECEIVED_OPTIONS_FAILED("sipReceivedOptionsFailed"),

        /**
         * SIP sent OPTION requests with response code 200 OK counter.
         */
        SIP_SEND_OPTIONS_SUCCESS("sipSendOptionsSuccess"),

        /**
         * SIP sent OPTION requests with error response code counter.
         */
        SIP_SEND_OPTIONS_FAILED("sipSendOptionsFailed"),

        /**
         * NAT traversal enabled flag.
         */
        NAT_TRAVERSAL_ENABLED("natTraversalEnabled"),

        /**
         * Number of configured registrars.
         */
        REGISTRARS_CONFIGURED("registrarsConfigured"),

        /**
         * Maximum allowed clients to register.
         */
        MAX_REGISTERED_CLIENTS("maxRegisteredClients"),

        /**
         * CAPI controller.
         */
        CAPI_CONTROLLER("capiController"),

        /**
         * CAPI device.
         */
        CAPI_DEVICE("capiDevice"),

        /**
         * CAPI manufacturer.
         */
        CAPI_MANUFACTURER("capiManufacturer"),

        /**
         * CAPI signaling protocol.
         */
        CAPI_SIGNALING_PROTOCOL("capiSignalingProtocol"),

        /**
         * IPC client IP address.
         */
        IPC_CLIENT_IP_ADDRESS("ipcClientIpAddress"),

        /**
         * IPC client TCP port.
         */
        IPC_CLIENT_PORT("ipcClientPort"),

        /**
         * IPC client transport.
         */
        IPC_CLIENT_TRANSPORT("ipcClientTransport"),

        /**
         * IPC client connected flag.
         */
        IPC_CLIENT_CONNECTED("ipcClientConnected"),

        /**
         * IPC client state.
         */
        IPC_CLIENT_STATE("ipcClientState"),

        /**
         * UCMA version string.
         */
        UCMA_SERVICE_VERSION("ucmaServiceVersion"),

        /**
         * UCMA platform version.
         */
        UCMA_PLATFORM_VERSION("ucmaPlatformVersion"),

        /**
         * UCMA SkypeforBusiness core runtime version string.
         */
        UCMA_SFB_CORE_RUNTIME_VERSION("ucmaSfbCoreRuntimeVersion"),

        /**
         * UCMA operating system info string.
         */
        UCMA_OPERATING_SYSTEM_INFO("ucmaOperatingSystemInfo"),

        /**
         * UCMA service start time.
         */
        UCMA_SERVICE_START_TIME("ucmaServiceStartTime"),

        /**
         * UCMA application ID.
         */
        UCMA_APPLICATION_ID("ucmaApplicationId"),

        /**
         * UCMA application started flag.
         */
        UCMA_APPLICATION_STARTED("ucmaApplicationStarted"),

        /**
         * UCMA application state.
         */
        UCMA_APPLICATION_STATE("ucmaApplicationState"),

        /**
         * UCMA application failure reason.
         */
        UCMA_APPLICATION_FAILURE_REASON("ucmaApplicationFailureReason"),

        /**
         * UCMA application failure text details.
         */
        UCMA_APPLICATION_FAILURE_DETAILS("ucmaApplicationFailureDetails"),

        /**
         * UCMA application display name.
         */
        UCMA_APPLICATION_DISPLAY_NAME("ucmaApplicationDisplayName"),

        /**
         * UCMA application SIP URI.
         */
        UCMA_APPLICATION_SIP_URI("ucmaApplicationSipUri"),

        /**
         * UCMA application phone number.
         */
        UCMA_APPLICATION_PHONE_NUMBER("ucmaApplicationPhoneNumber"),

        /**
         * UCMA application proxy host.
         */
        UCMA_APPLICATION_PROXY_HOST("ucmaApplicationProxyHost"),

        /**
         * UCMA application proxy port.
         */
        UCMA_APPLICATION_PROXY_PORT("ucmaApplicationProxyPort"),

        /**
         * UCMA users with SkypeforBusiness account count.
         */
        UCMA_USERS_SFB_ACCOUNT("ucmaUsersSfbAccount"),

        /**
         * UCMA users with SkypeforBusiness account and phone number count.
         */
        UCMA_USERS_SFB_ACCOUNT_PHONE("ucmaUsersSfbAccountPhone"),

        /**
         * UCMA users without SkypeforBusiness account count.
         */
        UCMA_USERS_NO_SFB_ACCOUNT("ucmaUsersNoSfbAccount"),

        /**
         * UCMA users with SkypeforBusiness messaging waiting count.
         */
        UCMA_USERS_MESSAGE_WAITING("ucmaUsersMessageWaiting"),

        /**
         * UCMA time of the last user change notification update.
         */
        UCMA_LAST_USER_CHANGE_NOTIFY("ucmaLastUserChangeNotify"),

        /**
         * UCMA time of the last user refresh.
         */
        UCMA_LAST_USER_REFRESH("ucmaLastUserRefresh"),

        /**
         * UCMA duration of the last user refresh measurement (milliseconds).
         */
        UCMA_LAST_USER_REFRESH_DURATION("ucmaLastUserRefreshDuration"),

        /**
         * UCMA used TAPI lines.
         */
        UCMA_USED_TAPI_LINES("ucmaUsedTapiLines"),

        /**
         * Directory server name.
         */
        WEB_RTC_DIRECTORY_NAME("webrtcDirectoryName"),

        /**
         * Directory server state.
         */
        WEB_RTC_DIRECTORY_UP("webrtcDirectoryUp"),

        /**
         * Directory server error flag.
         */
        WEB_RTC_DIRECTORY_ERROR("webrtcDirectoryError"),

        /**
         * WEBRTC login timeout.
         */
        WEB_RTC_LOGIN_TIMEOUT("webrtcLoginTimeout"),

        /**
         * WEBRTC transport type.
         */
        WEB_RTC_TRANSPORT_TYPE("webrtcTransportType"),

        /**
         * WEBRTC authorization directory name.
         */
        WEB_RTC_AUTH_DIRECTORY_NAME("webrtcAuthDirectoryName"),

        /**
         * WEBRTC authorization directory state.
         */
        WEB_RTC_AUTH_DIRECTORY_UP("webrtcAuthDirectoryUp"),

        /**
         * WEBRTC authorization directory error flag.
         */
        WEB_RTC_AUTH_DIRECTORY_ERROR("webrtcAuthDirectoryError"),

        /**
         * WEBRTC transport TCP port.
         */
        WEB_RTC_TRANSPORT_TCP_PORT("webrtcTransportTcpPort"),

        /**
         * WEBRTC transport TLS port.
         */
        WEB_RTC_TRANSPORT_TLS_PORT("webrtcTransportTlsPort"),

        /**
         * WEBRTC transport state.
         */
        WEB_RTC_TRANSPORT_STATE("webrtcTransportState"),

        /**
         * Incoming calls counter.
         */
        INCOMING_CALLS("incomingCalls"),

        /**
         * Outgoing calls counter.
         */
        OUTGOING_CALLS("outgoingCalls"),

        /**
         * Network address.
         */
        NETWORK_ADDRESS("inAddress");

        /**
         * Creates a new {@link Values} instance.
         *
         * @param address Address (must not be {@code null}).
         */
        Values(final String address) {
            // These addresses are the store keys. Renaming one makes data stored under the old
            // name unreadable by restore().
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    /*
     * Child store containers.
     */
    private enum Stores implements PbStoreField {

        /**
         * Registration list.
         */
        REGISTRATION_LIST("registrationList"),

        /**
         * Registered client list.
         */
        REGISTERED_CLIENT_LIST("registeredClientList"),

        /**
         * Transport connection list.
         */
        TRANSPORT_CONNECTIONS("transportConnections"),

        /**
         * UCMA registered endpoints list.
         */
        UCMA_REGISTERED_ENDPOINTS("ucmaRegisteredEndpoints"),

        /**
         * Network TCP port range.
         */
        NETWORK_TCP_PORT_RANGE("networkTcpPortRange"),

        /**
         * Network UDP port range.
         */
        NETWORK_UDP_PORT_RANGE("networkUdpPortRange");

        /**
         * Creates a new {@link Stores} instance.
         *
         * @param address Address (must not be {@code null}).
         */
        Stores(final String address) {
            // These child-store keys are separate from the value keys. A field written under a
            // Stores key must also be read back under that same key.
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private static final MonitorNodeDetailStatus DEFAULT_INSTANCE = new MonitorNodeDetailStatus(Builder.newInstance());
}
