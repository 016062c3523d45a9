/*
 * Immutable set of 44 optional settings, each held in a PbOptional, that is turned into a PbStore
 * and back. Scalar settings are written as single entries under the keys of Values, and 12
 * compound settings are written as nested stores under the keys of Stores. Instances come only
 * from the nested Builder, which is filled by setters or by Builder.restore(store); build() copies
 * the builder's optionals into final fields, and newBuilder() goes the other way for changed
 * copies. store(options) skips empty fields. Under TO_STRING_INSTANCE it also leaves out both
 * credential sets and xGooglePbxTrunkSecretKey, which keeps them out of toString.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Settings of a system template (a telephony system preset) used by the add-system function. Every
 * field is optional; an absent field keeps the value of the preset the template is copied onto.
 */
public class AnfeIpcxSystemTemplate implements PbToStoreConvertible {

    /**
     * Keys of the 32 scalar settings. The text given to each constant is the entry name that
     * store() writes and Builder.restore() reads, so changing it makes stores written earlier lose
     * that setting on restore. The enum is public, so code outside this class can use these keys
     * as well.
     */
    public static enum Values implements PbStoreField {
        ID("id"),
        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        NETWORK_CONTROLLER_DISPLAY_NAME("networkControllerDisplayName"),
        NETWORK_CONTROLLER_INTERFACE("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        NETWORK_CONTROLLER_ID("networkControllerId"),
        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort"),
        SIP_INTERCONNECTION("sipInterconnection"),
        LOCAL_SIP_DOMAIN("localSipDomain"),
        ACTIVATE_CLIENT_AUTHENTICATION("activateClientAuthentication"),
        ACTIVATE_SERVER_AUTHENTICATION("activateServerAuthentication"),
        REGISTRAR_URI("registrarUri"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        SRV_PROXY_DOMAIN("srvProxyDomain"),
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST("includeRemoteSipDomainInWhitelist"),
        INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
        INCLUDE_OWN_SUBNET_IN_WHITELIST("includeOwnSubnetInWhitelist"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
        REGION("region"),
        DISPLAY_NAME("displayName"),
        CREATE_NEW_TEAMS_CARRIER_NODE("createNewTeamsCarrierNode"),
        TEAMS_CARRIER_NODE_ID("teamsCarrierNodeId"),
        SBC_FQDN("sbcFqdn"),
        TENANT_FQDN("tenantFqdn"),
        CREATE_NEW_MS_OPERATOR_CONNECT_NODE("createNewMsOperatorConnectNode"),
        MS_OPERATOR_CONNECT_NODE_ID("msOperatorConnectNodeId"),
        TENANT_ID("tenantId"),
        X_GOOGLE_PBX_TRUNK_SECRET_KEY("xGooglePbxTrunkSecretKey");

        private final PbStoreAddress address;

        /**
         * Each constant turns its key text into a PbStoreAddress once, during enum initialisation.
         * A null text is rejected by PbArguments.checkNotNull.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /**
         * Prints the address's own text form instead of the constant name, such as TLS_PORT.
         */
        @Override
        public String toString() {
            return address.toString();
        }
    }

    /**
     * Keys of the 12 settings that are stored as nested PbStores. Each is written with setStore
     * and read back with getStore plus the nested type's restore. The enum is private, so only
     * this class uses these keys; as with Values, changing a key text breaks restoring older
     * stores.
     */
    private static enum Stores implements PbStoreField {
        SIP_TRANSPORT("sipTransport"),
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        CLIENT_CREDENTIALS("clientCredentials"),
        SERVER_CREDENTIALS("serverCredentials"),
        SIP_REGISTRAR("sipRegistrar"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        SIP_NODE_NETWORK_PEER_WHITELIST("sipNodeNetworkPeerWhitelist"),
        INCOMING_DIAL_STRING_REWRITE_RULES("incomingDialStringRewriteRules"),
        OUTGOING_DIAL_STRING_REWRITE_RULES("outgoingDialStringRewriteRules"),
        ROUTING_DOMAINS("routingDomains");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an untouched builder, so every field is empty.
     */
    private static final AnfeIpcxSystemTemplate DEFAULT_INSTANCE = new AnfeIpcxSystemTemplate(Builder.newInstance());

    /**
     * Shared instance with every setting empty; its store() returns a store with no entries.
     */
    public static AnfeIpcxSystemTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store leave the matching field empty.
     */
    public static AnfeIpcxSystemTemplate restore(PbStore store) throws PbRestorationException {
        // Delegates to Builder.restore and builds at once. Call Builder.restore directly to adjust
        // settings before building.
        return Builder.restore(store).build();
    }

    /**
     * Lazily cached hash code; 0 means "not computed yet".
     */
    private int hash;

    /**
     * No field is ever null. Builder fields start as PbOptional.empty(), the optional setters
     * reject null, and the copy constructor copies only fields of an existing instance. That lets
     * store, equals and hashCode call isPresent, equals and hashCode on every field without
     * checks.
     */
    private final PbOptional<String> id;
    /**
     * Compound transport settings, stored as their own sub-store under sipTransport rather than as
     * a single value.
     */
    private final PbOptional<AnfeIpcxSipTransportTemplate> sipTransport;
    private final PbOptional<Boolean> createNewNetworkController;
    private final PbOptional<String> networkControllerDisplayName;
    /**
     * The three network controller filters are stored as their toString text and parsed back with
     * each filter's fromString.
     */
    private final PbOptional<InInterfaceIdentifierFilter> networkControllerInterface;
    private final PbOptional<InAddressVersionFilter> networkControllerIpVersion;
    private final PbOptional<InAddressFilter> networkControllerIpAddress;
    private final PbOptional<Boolean> enableReverseDnsLookup;
    /**
     * Record name stored as its text and parsed back with CsObjectRecordName.fromString. It is
     * separate from createNewNetworkController, and each is stored and restored on its own.
     */
    private final PbOptional<CsObjectRecordName> networkControllerId;
    /**
     * Both ports are written as ints through SipsnPort.intValue() and read back with
     * SipsnPort.fromInt, each under its own key.
     */
    private final PbOptional<SipsnPort> udpTcpPort;
    private final PbOptional<SipsnPort> tlsPort;
    /**
     * The port ranges are compound values, written as sub-stores through their own store().
     */
    private final PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
    private final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
    private final PbOptional<AnfeIpcxSipInterconnectionType> sipInterconnection;
    private final PbOptional<AnfeIpcxAddNodeSipDomainOptions> remoteSipDomain;
    private final PbOptional<SipsnHost> localSipDomain;
    private final PbOptional<Boolean> activateClientAuthentication;
    /**
     * Credentials are nested stores and are among the three settings that store() leaves out under
     * TO_STRING_INSTANCE. clientCredentials and serverCredentials share the
     * AnfeIpcxSipauthCredentials type; only their keys tell them apart.
     */
    private final PbOptional<AnfeIpcxSipauthCredentials> clientCredentials;
    private final PbOptional<Boolean> activateServerAuthentication;
    private final PbOptional<AnfeIpcxSipauthCredentials> serverCredentials;
    private final PbOptional<SipsnIri> registrarUri;
    private final PbOptional<String> addressOfRecord;
    /**
     * A nested AnfeIpcxTelMatch written as a sub-store under sipRegistrar. registrarUri and
     * addressOfRecord above are single text entries instead.
     */
    private final PbOptional<AnfeIpcxTelMatch> sipRegistrar;
    private final PbOptional<String> srvProxyDomain;
    private final PbOptional<Boolean> useNetworkPeerWhitelist;
    private final PbOptional<Boolean> includeRemoteSipDomainInWhitelist;
    private final PbOptional<Boolean> includeSipRegistrarInWhitelist;
    private final PbOptional<Boolean> includeOwnSubnetInWhitelist;
    /**
     * The whitelist itself is a nested entry list. The Boolean flags around it and
     * sipNodeNetworkPeerWhitelist are stored and restored separately, so any mix of set and empty
     * can occur.
     */
    private final PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist;
    private final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp;
    private final PbOptional<AnfeIpcxSipNodeWhitelistTemplate> sipNodeNetworkPeerWhitelist;
    /**
     * Incoming and outgoing rules share the AnfeIpcxTelRewriteList type; only their store keys
     * keep them apart.
     */
    private final PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules;
    private final PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules;
    /**
     * Stored as its toString text and parsed back with AnfeIpcxRegion.fromString.
     */
    private final PbOptional<AnfeIpcxRegion> region;
    /**
     * Set of record names stored as a sub-store, built with the caller's options.
     */
    private final PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains;
    private final PbOptional<String> displayName;
    /**
     * The createNewTeamsCarrierNode and createNewMsOperatorConnectNode flags each come with a
     * record-name field and text fields, and every one is its own independent entry.
     */
    private final PbOptional<Boolean> createNewTeamsCarrierNode;
    private final PbOptional<CsObjectRecordName> teamsCarrierNodeId;
    private final PbOptional<String> sbcFqdn;
    private final PbOptional<String> tenantFqdn;
    private final PbOptional<Boolean> createNewMsOperatorConnectNode;
    private final PbOptional<CsObjectRecordName> msOperatorConnectNodeId;
    private final PbOptional<String> tenantId;
    /**
     * Secret text stored as a plain string entry under xGooglePbxTrunkSecretKey. It is left out
     * only of the toString store, not of the serialization store.
     */
    private final PbOptional<String> xGooglePbxTrunkSecretKey;

    /**
     * Copies the builder's optional references into the final fields. Later setter calls on the
     * builder only replace the builder's references, so they do not change this instance.
     */
    private AnfeIpcxSystemTemplate(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.sipTransport = builder.sipTransport;
        this.createNewNetworkController = builder.createNewNetworkController;
        this.networkControllerDisplayName = builder.networkControllerDisplayName;
        this.networkControllerInterface = builder.networkControllerInterface;
        this.networkControllerIpVersion = builder.networkControllerIpVersion;
        this.networkControllerIpAddress = builder.networkControllerIpAddress;
        this.enableReverseDnsLookup = builder.enableReverseDnsLookup;
        this.networkControllerId = builder.networkControllerId;
        this.udpTcpPort = builder.udpTcpPort;
        this.tlsPort = builder.tlsPort;
        this.udpPortRange = builder.udpPortRange;
        this.tcpPortRange = builder.tcpPortRange;
        this.sipInterconnection = builder.sipInterconnection;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.localSipDomain = builder.localSipDomain;
        this.activateClientAuthentication = builder.activateClientAuthentication;
        this.clientCredentials = builder.clientCredentials;
        this.activateServerAuthentication = builder.activateServerAuthentication;
        this.serverCredentials = builder.serverCredentials;
        this.registrarUri = builder.registrarUri;
        this.addressOfRecord = builder.addressOfRecord;
        this.sipRegistrar = builder.sipRegistrar;
        this.srvProxyDomain = builder.srvProxyDomain;
        this.useNetworkPeerWhitelist = builder.useNetworkPeerWhitelist;
        this.includeRemoteSipDomainInWhitelist = builder.includeRemoteSipDomainInWhitelist;
        this.includeSipRegistrarInWhitelist = builder.includeSipRegistrarInWhitelist;
        this.includeOwnSubnetInWhitelist = builder.includeOwnSubnetInWhitelist;
        this.networkPeerWhitelist = builder.networkPeerWhitelist;
        this.allowOnlyNegotiatedPeersForRtpRtcp = builder.allowOnlyNegotiatedPeersForRtpRtcp;
        this.sipNodeNetworkPeerWhitelist = builder.sipNodeNetworkPeerWhitelist;
        this.incomingDialStringRewriteRules = builder.incomingDialStringRewriteRules;
        this.outgoingDialStringRewriteRules = builder.outgoingDialStringRewriteRules;
        this.region = builder.region;
        this.routingDomains = builder.routingDomains;
        this.displayName = builder.displayName;
        this.createNewTeamsCarrierNode = builder.createNewTeamsCarrierNode;
        this.teamsCarrierNodeId = builder.teamsCarrierNodeId;
        this.sbcFqdn = builder.sbcFqdn;
        this.tenantFqdn = builder.tenantFqdn;
        this.createNewMsOperatorConnectNode = builder.createNewMsOperatorConnectNode;
        this.msOperatorConnectNodeId = builder.msOperatorConnectNodeId;
        this.tenantId = builder.tenantId;
        this.xGooglePbxTrunkSecretKey = builder.xGooglePbxTrunkSecretKey;
    }

    /**
     * Getters return the stored PbOptional as it is: an empty optional means the template does not
     * set that value, and a getter never returns null.
     */
    public PbOptional<String> getId() {
        return id;
    }

    /**
     * Returns the nested transport object; its own store() gives the sub-store written under
     * sipTransport.
     */
    public PbOptional<AnfeIpcxSipTransportTemplate> getSipTransport() {
        return sipTransport;
    }

    public PbOptional<Boolean> getCreateNewNetworkController() {
        return createNewNetworkController;
    }

    public PbOptional<String> getNetworkControllerDisplayName() {
        return networkControllerDisplayName;
    }

    /**
     * Returns the parsed filter object, not the stored text; the text form exists only inside a
     * store.
     */
    public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface() {
        return networkControllerInterface;
    }

    public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion() {
        return networkControllerIpVersion;
    }

    public PbOptional<InAddressFilter> getNetworkControllerIpAddress() {
        return networkControllerIpAddress;
    }

    public PbOptional<Boolean> getEnableReverseDnsLookup() {
        return enableReverseDnsLookup;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerId() {
        return networkControllerId;
    }

    /**
     * The same SipsnPort type backs tlsPort, but the two are stored under different keys.
     */
    public PbOptional<SipsnPort> getUdpTcpPort() {
        return udpTcpPort;
    }

    public PbOptional<SipsnPort> getTlsPort() {
        return tlsPort;
    }

    public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
        return udpPortRange;
    }

    public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
        return tcpPortRange;
    }

    public PbOptional<AnfeIpcxSipInterconnectionType> getSipInterconnection() {
        return sipInterconnection;
    }

    public PbOptional<AnfeIpcxAddNodeSipDomainOptions> getRemoteSipDomain() {
        return remoteSipDomain;
    }

    public PbOptional<SipsnHost> getLocalSipDomain() {
        return localSipDomain;
    }

    public PbOptional<Boolean> getActivateClientAuthentication() {
        return activateClientAuthentication;
    }

    /**
     * Returns the credentials even though toString hides them; the filtering happens only inside
     * store(TO_STRING_INSTANCE).
     */
    public PbOptional<AnfeIpcxSipauthCredentials> getClientCredentials() {
        return clientCredentials;
    }

    public PbOptional<Boolean> getActivateServerAuthentication() {
        return activateServerAuthentication;
    }

    /**
     * Like clientCredentials, available here in full although never printed by toString.
     */
    public PbOptional<AnfeIpcxSipauthCredentials> getServerCredentials() {
        return serverCredentials;
    }

    public PbOptional<SipsnIri> getRegistrarUri() {
        return registrarUri;
    }

    public PbOptional<String> getAddressOfRecord() {
        return addressOfRecord;
    }

    /**
     * A match object, not an address; registrarUri holds the address as SipsnIri.
     */
    public PbOptional<AnfeIpcxTelMatch> getSipRegistrar() {
        return sipRegistrar;
    }

    public PbOptional<String> getSrvProxyDomain() {
        return srvProxyDomain;
    }

    public PbOptional<Boolean> getUseNetworkPeerWhitelist() {
        return useNetworkPeerWhitelist;
    }

    public PbOptional<Boolean> getIncludeRemoteSipDomainInWhitelist() {
        return includeRemoteSipDomainInWhitelist;
    }

    public PbOptional<Boolean> getIncludeSipRegistrarInWhitelist() {
        return includeSipRegistrarInWhitelist;
    }

    public PbOptional<Boolean> getIncludeOwnSubnetInWhitelist() {
        return includeOwnSubnetInWhitelist;
    }

    /**
     * Returns the entry list as stored; whether it is used is a separate setting,
     * useNetworkPeerWhitelist.
     */
    public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist() {
        return networkPeerWhitelist;
    }

    public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp() {
        return allowOnlyNegotiatedPeersForRtpRtcp;
    }

    /**
     * A template type of its own, stored as a sub-store with the caller's options.
     */
    public PbOptional<AnfeIpcxSipNodeWhitelistTemplate> getSipNodeNetworkPeerWhitelist() {
        return sipNodeNetworkPeerWhitelist;
    }

    public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules() {
        return incomingDialStringRewriteRules;
    }

    public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules() {
        return outgoingDialStringRewriteRules;
    }

    public PbOptional<AnfeIpcxRegion> getRegion() {
        return region;
    }

    /**
     * The set is stored as a whole sub-store, so it is replaced, never merged, on restore.
     */
    public PbOptional<AnfeIpcxCsObjectRecordNameSet> getRoutingDomains() {
        return routingDomains;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<Boolean> getCreateNewTeamsCarrierNode() {
        return createNewTeamsCarrierNode;
    }

    public PbOptional<CsObjectRecordName> getTeamsCarrierNodeId() {
        return teamsCarrierNodeId;
    }

    public PbOptional<String> getSbcFqdn() {
        return sbcFqdn;
    }

    public PbOptional<String> getTenantFqdn() {
        return tenantFqdn;
    }

    public PbOptional<Boolean> getCreateNewMsOperatorConnectNode() {
        return createNewMsOperatorConnectNode;
    }

    public PbOptional<CsObjectRecordName> getMsOperatorConnectNodeId() {
        return msOperatorConnectNodeId;
    }

    public PbOptional<String> getTenantId() {
        return tenantId;
    }

    /**
     * Returns the secret text in full; only toString leaves it out.
     */
    public PbOptional<String> getXGooglePbxTrunkSecretKey() {
        return xGooglePbxTrunkSecretKey;
    }

    /**
     * Builds a new store on each call, visiting the fields in declaration order and writing only
     * present ones. options matters in two ways: TO_STRING_INSTANCE suppresses clientCredentials,
     * serverCredentials and xGooglePbxTrunkSecretKey, and options is passed on to the six nested
     * objects whose store takes it. Example: id "t1" and tlsPort 5061, with all else empty, give
     * two entries: the text "t1" under id and the int 5061 under tlsPort.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Plain text settings are written as read, with no conversion.
        if (id.isPresent()) {
            storeBuilder.setValue(Values.ID.getAddress(), id.get());
        }
        // sipTransport is written with its no-argument store(), so the caller's options do not
        // reach that nested object. The same holds for the port ranges, the credentials and
        // sipRegistrar.
        if (sipTransport.isPresent()) {
            storeBuilder.setStore(Stores.SIP_TRANSPORT.getAddress(), sipTransport.get().store());
        }
        // Booleans go in with setValueBool. An empty field writes no entry at all, which is
        // distinct from writing false.
        if (createNewNetworkController.isPresent()) {
            storeBuilder.setValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress(), createNewNetworkController.get());
        }
        if (networkControllerDisplayName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress(), networkControllerDisplayName.get());
        }
        // Filters are written as text through toString, and restore parses that text with the
        // matching fromString, so the two must agree on the format.
        if (networkControllerInterface.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_INTERFACE.getAddress(), networkControllerInterface.get().toString());
        }
        if (networkControllerIpVersion.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress(), networkControllerIpVersion.get().toString());
        }
        if (networkControllerIpAddress.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress(), networkControllerIpAddress.get().toString());
        }
        if (enableReverseDnsLookup.isPresent()) {
            storeBuilder.setValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress(), enableReverseDnsLookup.get());
        }
        // Record names are stored as their text form; teamsCarrierNodeId and
        // msOperatorConnectNodeId follow the same pattern.
        if (networkControllerId.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_ID.getAddress(), networkControllerId.get().toString());
        }
        // Ports are written as ints from intValue(); restore wraps them again with
        // SipsnPort.fromInt.
        if (udpTcpPort.isPresent()) {
            storeBuilder.setValueInt(Values.UDP_TCP_PORT.getAddress(), udpTcpPort.get().intValue());
        }
        if (tlsPort.isPresent()) {
            storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), tlsPort.get().intValue());
        }
        // Both port ranges use their own no-argument store(), so they are written the same way for
        // every options value.
        if (udpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), udpPortRange.get().store());
        }
        if (tcpPortRange.isPresent()) {
            storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), tcpPortRange.get().store());
        }
        // The interconnection type is written as its toString text and read back with its
        // fromString.
        if (sipInterconnection.isPresent()) {
            storeBuilder.setValue(Values.SIP_INTERCONNECTION.getAddress(), sipInterconnection.get().toString());
        }
        // remoteSipDomain receives the caller's options, so its nested store follows the same
        // output mode as this one.
        if (remoteSipDomain.isPresent()) {
            storeBuilder.setStore(Stores.REMOTE_SIP_DOMAIN.getAddress(), remoteSipDomain.get().store(options));
        }
        if (localSipDomain.isPresent()) {
            storeBuilder.setValue(Values.LOCAL_SIP_DOMAIN.getAddress(), localSipDomain.get().toString());
        }
        if (activateClientAuthentication.isPresent()) {
            storeBuilder.setValueBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress(), activateClientAuthentication.get());
        }
        // Client credentials are written only when present and the options are not
        // TO_STRING_INSTANCE, so toString never shows them. A store made for toString therefore
        // restores with clientCredentials empty.
        if (clientCredentials.isPresent() && !PbStoreOptions.TO_STRING_INSTANCE.equals(options)) {
            storeBuilder.setStore(Stores.CLIENT_CREDENTIALS.getAddress(), clientCredentials.get().store());
        }
        if (activateServerAuthentication.isPresent()) {
            storeBuilder.setValueBool(Values.ACTIVATE_SERVER_AUTHENTICATION.getAddress(), activateServerAuthentication.get());
        }
        // Server credentials follow the same rule: left out under TO_STRING_INSTANCE, otherwise
        // written with the nested store().
        if (serverCredentials.isPresent() && !PbStoreOptions.TO_STRING_INSTANCE.equals(options)) {
            storeBuilder.setStore(Stores.SERVER_CREDENTIALS.getAddress(), serverCredentials.get().store());
        }
        // registrarUri and addressOfRecord are single text entries; sipRegistrar below is a nested
        // store.
        if (registrarUri.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR_URI.getAddress(), registrarUri.get().toString());
        }
        if (addressOfRecord.isPresent()) {
            storeBuilder.setValue(Values.ADDRESS_OF_RECORD.getAddress(), addressOfRecord.get());
        }
        if (sipRegistrar.isPresent()) {
            storeBuilder.setStore(Stores.SIP_REGISTRAR.getAddress(), sipRegistrar.get().store());
        }
        if (srvProxyDomain.isPresent()) {
            storeBuilder.setValue(Values.SRV_PROXY_DOMAIN.getAddress(), srvProxyDomain.get());
        }
        // The whitelist flags are each written only when set, so a store may carry any subset of
        // them.
        if (useNetworkPeerWhitelist.isPresent()) {
            storeBuilder.setValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress(), useNetworkPeerWhitelist.get());
        }
        if (includeRemoteSipDomainInWhitelist.isPresent()) {
            storeBuilder.setValueBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress(), includeRemoteSipDomainInWhitelist.get());
        }
        if (includeSipRegistrarInWhitelist.isPresent()) {
            storeBuilder.setValueBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress(), includeSipRegistrarInWhitelist.get());
        }
        if (includeOwnSubnetInWhitelist.isPresent()) {
            storeBuilder.setValueBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.getAddress(), includeOwnSubnetInWhitelist.get());
        }
        // The whitelist entries, the node whitelist, both rewrite lists and the routing domains
        // are nested with the caller's options passed on.
        if (networkPeerWhitelist.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST.getAddress(), networkPeerWhitelist.get().store(options));
        }
        if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
            storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress(), allowOnlyNegotiatedPeersForRtpRtcp.get());
        }
        if (sipNodeNetworkPeerWhitelist.isPresent()) {
            storeBuilder.setStore(Stores.SIP_NODE_NETWORK_PEER_WHITELIST.getAddress(), sipNodeNetworkPeerWhitelist.get().store(options));
        }
        // Incoming and outgoing rules go under separate keys although both are
        // AnfeIpcxTelRewriteList.
        if (incomingDialStringRewriteRules.isPresent()) {
            storeBuilder.setStore(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress(), incomingDialStringRewriteRules.get().store(options));
        }
        if (outgoingDialStringRewriteRules.isPresent()) {
            storeBuilder.setStore(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress(), outgoingDialStringRewriteRules.get().store(options));
        }
        // region is written as its toString text and restored with AnfeIpcxRegion.fromString.
        if (region.isPresent()) {
            storeBuilder.setValue(Values.REGION.getAddress(), region.get().toString());
        }
        if (routingDomains.isPresent()) {
            storeBuilder.setStore(Stores.ROUTING_DOMAINS.getAddress(), routingDomains.get().store(options));
        }
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        // Each create flag is written independently of the node record name next to it, so both or
        // neither may appear.
        if (createNewTeamsCarrierNode.isPresent()) {
            storeBuilder.setValueBool(Values.CREATE_NEW_TEAMS_CARRIER_NODE.getAddress(), createNewTeamsCarrierNode.get());
        }
        if (teamsCarrierNodeId.isPresent()) {
            storeBuilder.setValue(Values.TEAMS_CARRIER_NODE_ID.getAddress(), teamsCarrierNodeId.get().toString());
        }
        if (sbcFqdn.isPresent()) {
            storeBuilder.setValue(Values.SBC_FQDN.getAddress(), sbcFqdn.get());
        }
        if (tenantFqdn.isPresent()) {
            storeBuilder.setValue(Values.TENANT_FQDN.getAddress(), tenantFqdn.get());
        }
        if (createNewMsOperatorConnectNode.isPresent()) {
            storeBuilder.setValueBool(Values.CREATE_NEW_MS_OPERATOR_CONNECT_NODE.getAddress(), createNewMsOperatorConnectNode.get());
        }
        if (msOperatorConnectNodeId.isPresent()) {
            storeBuilder.setValue(Values.MS_OPERATOR_CONNECT_NODE_ID.getAddress(), msOperatorConnectNodeId.get().toString());
        }
        // tenantId and the FQDN fields are plain text with no parsing either way.
        if (tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
        }
        // The secret key is the only scalar setting that store() leaves out under
        // TO_STRING_INSTANCE; under any other options it is written as plain text.
        if (xGooglePbxTrunkSecretKey.isPresent() && !PbStoreOptions.TO_STRING_INSTANCE.equals(options)) {
            storeBuilder.setValue(Values.X_GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress(), xGooglePbxTrunkSecretKey.get());
        }
        // The result is a new store each time, and nothing from it is cached in this instance.
        return storeBuilder.build();
    }

    /**
     * Default form that uses SERIALIZATION_INSTANCE, so it includes the credentials and the secret
     * key.
     */
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * Returns a builder prefilled with this template's settings, for making a changed copy; this
     * instance is left unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Folds all 44 field hashes in declaration order, starting from 1 with multiplier 31 and
        // int overflow wrapping; for two fields a and b it would be (31 + a)·31 + b. Credentials
        // and the secret key are included although toString hides them. A result of 0 cannot be
        // told apart from not computed, so it is recomputed on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + sipTransport.hashCode();
            result = prime * result + createNewNetworkController.hashCode();
            result = prime * result + networkControllerDisplayName.hashCode();
            result = prime * result + networkControllerInterface.hashCode();
            result = prime * result + networkControllerIpVersion.hashCode();
            result = prime * result + networkControllerIpAddress.hashCode();
            result = prime * result + enableReverseDnsLookup.hashCode();
            result = prime * result + networkControllerId.hashCode();
            result = prime * result + udpTcpPort.hashCode();
            result = prime * result + tlsPort.hashCode();
            result = prime * result + udpPortRange.hashCode();
            result = prime * result + tcpPortRange.hashCode();
            result = prime * result + sipInterconnection.hashCode();
            result = prime * result + remoteSipDomain.hashCode();
            result = prime * result + localSipDomain.hashCode();
            result = prime * result + activateClientAuthentication.hashCode();
            result = prime * result + clientCredentials.hashCode();
            result = prime * result + activateServerAuthentication.hashCode();
            result = prime * result + serverCredentials.hashCode();
            result = prime * result + registrarUri.hashCode();
            result = prime * result + addressOfRecord.hashCode();
            result = prime * result + sipRegistrar.hashCode();
            result = prime * result + srvProxyDomain.hashCode();
            result = prime * result + useNetworkPeerWhitelist.hashCode();
            result = prime * result + includeRemoteSipDomainInWhitelist.hashCode();
            result = prime * result + includeSipRegistrarInWhitelist.hashCode();
            result = prime * result + includeOwnSubnetInWhitelist.hashCode();
            result = prime * result + networkPeerWhitelist.hashCode();
            result = prime * result + allowOnlyNegotiatedPeersForRtpRtcp.hashCode();
            result = prime * result + sipNodeNetworkPeerWhitelist.hashCode();
            result = prime * result + incomingDialStringRewriteRules.hashCode();
            result = prime * result + outgoingDialStringRewriteRules.hashCode();
            result = prime * result + region.hashCode();
            result = prime * result + routingDomains.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + createNewTeamsCarrierNode.hashCode();
            result = prime * result + teamsCarrierNodeId.hashCode();
            result = prime * result + sbcFqdn.hashCode();
            result = prime * result + tenantFqdn.hashCode();
            result = prime * result + createNewMsOperatorConnectNode.hashCode();
            result = prime * result + msOperatorConnectNodeId.hashCode();
            result = prime * result + tenantId.hashCode();
            result = prime * result + xGooglePbxTrunkSecretKey.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut first; the instanceof test then also returns false for a null obj.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxSystemTemplate)) {
            return false;
        }
        final AnfeIpcxSystemTemplate other = (AnfeIpcxSystemTemplate) obj;
        // Different cached hashes prove inequality; equal ones prove nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares the 44 fields in the same order as hashCode and returns at the first
        // difference. Credentials and the secret key take part, so two templates whose toString
        // text is the same may still be unequal. Keep the field lists of equals and hashCode
        // matching so equal templates always hash alike.
        if (!id.equals(other.id)) {
            return false;
        }
        if (!sipTransport.equals(other.sipTransport)) {
            return false;
        }
        if (!createNewNetworkController.equals(other.createNewNetworkController)) {
            return false;
        }
        if (!networkControllerDisplayName.equals(other.networkControllerDisplayName)) {
            return false;
        }
        if (!networkControllerInterface.equals(other.networkControllerInterface)) {
            return false;
        }
        if (!networkControllerIpVersion.equals(other.networkControllerIpVersion)) {
            return false;
        }
        if (!networkControllerIpAddress.equals(other.networkControllerIpAddress)) {
            return false;
        }
        if (!enableReverseDnsLookup.equals(other.enableReverseDnsLookup)) {
            return false;
        }
        if (!networkControllerId.equals(other.networkControllerId)) {
            return false;
        }
        if (!udpTcpPort.equals(other.udpTcpPort)) {
            return false;
        }
        if (!tlsPort.equals(other.tlsPort)) {
            return false;
        }
        if (!udpPortRange.equals(other.udpPortRange)) {
            return false;
        }
        if (!tcpPortRange.equals(other.tcpPortRange)) {
            return false;
        }
        if (!sipInterconnection.equals(other.sipInterconnection)) {
            return false;
        }
        if (!remoteSipDomain.equals(other.remoteSipDomain)) {
            return false;
        }
        if (!localSipDomain.equals(other.localSipDomain)) {
            return false;
        }
        if (!activateClientAuthentication.equals(other.activateClientAuthentication)) {
            return false;
        }
        // Credentials are compared by value through PbOptional.equals, like every other field.
        if (!clientCredentials.equals(other.clientCredentials)) {
            return false;
        }
        if (!activateServerAuthentication.equals(other.activateServerAuthentication)) {
            return false;
        }
        if (!serverCredentials.equals(other.serverCredentials)) {
            return false;
        }
        if (!registrarUri.equals(other.registrarUri)) {
            return false;
        }
        if (!addressOfRecord.equals(other.addressOfRecord)) {
            return false;
        }
        if (!sipRegistrar.equals(other.sipRegistrar)) {
            return false;
        }
        if (!srvProxyDomain.equals(other.srvProxyDomain)) {
            return false;
        }
        if (!useNetworkPeerWhitelist.equals(other.useNetworkPeerWhitelist)) {
            return false;
        }
        if (!includeRemoteSipDomainInWhitelist.equals(other.includeRemoteSipDomainInWhitelist)) {
            return false;
        }
        if (!includeSipRegistrarInWhitelist.equals(other.includeSipRegistrarInWhitelist)) {
            return false;
        }
        if (!includeOwnSubnetInWhitelist.equals(other.includeOwnSubnetInWhitelist)) {
            return false;
        }
        if (!networkPeerWhitelist.equals(other.networkPeerWhitelist)) {
            return false;
        }
        if (!allowOnlyNegotiatedPeersForRtpRtcp.equals(other.allowOnlyNegotiatedPeersForRtpRtcp)) {
            return false;
        }
        if (!sipNodeNetworkPeerWhitelist.equals(other.sipNodeNetworkPeerWhitelist)) {
            return false;
        }
        if (!incomingDialStringRewriteRules.equals(other.incomingDialStringRewriteRules)) {
            return false;
        }
        if (!outgoingDialStringRewriteRules.equals(other.outgoingDialStringRewriteRules)) {
            return false;
        }
        if (!region.equals(other.region)) {
            return false;
        }
        if (!routingDomains.equals(other.routingDomains)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!createNewTeamsCarrierNode.equals(other.createNewTeamsCarrierNode)) {
            return false;
        }
        if (!teamsCarrierNodeId.equals(other.teamsCarrierNodeId)) {
            return false;
        }
        if (!sbcFqdn.equals(other.sbcFqdn)) {
            return false;
        }
        if (!tenantFqdn.equals(other.tenantFqdn)) {
            return false;
        }
        if (!createNewMsOperatorConnectNode.equals(other.createNewMsOperatorConnectNode)) {
            return false;
        }
        if (!msOperatorConnectNodeId.equals(other.msOperatorConnectNodeId)) {
            return false;
        }
        if (!tenantId.equals(other.tenantId)) {
            return false;
        }
        // The last field checked; reaching the return below means all 44 pairs matched.
        if (!xGooglePbxTrunkSecretKey.equals(other.xGooglePbxTrunkSecretKey)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the TO_STRING_INSTANCE store, so the credentials and xGooglePbxTrunkSecretKey
        // never appear in the text while all other present settings do.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder with the same 44 optional fields, all starting empty. build() can be called
     * any number of times, each time making a new template from the current state.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxSystemTemplate source) {
            return new Builder(source);
        }

        /**
         * Reads every key of Values and Stores from store into a fresh builder, one block per
         * field in declaration order. A missing entry, or a text or int that the field's parser
         * turns into an empty optional, leaves that field empty. Nested sub-stores go through the
         * nested type's restore.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                // Plain text entries are copied over as read, without parsing.
                final PbOptional<String> value = store.getValue(Values.ID.getAddress());
                if (value.isPresent()) {
                    builder.setId(value.get());
                }
            }
            {
                // Nested settings arrive as a sub-store and are rebuilt by the nested type's own
                // restore; the result replaces the empty default.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.SIP_TRANSPORT.getAddress());
                if (valueStore.isPresent()) {
                    builder.setSipTransport(AnfeIpcxSipTransportTemplate.restore(valueStore.get()));
                }
            }
            {
                // Boolean entries come back through getValueBool, and only a present result is
                // set, so a missing entry keeps the builder's empty optional.
                final PbOptional<Boolean> value = store.getValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
                if (value.isPresent()) {
                    builder.setCreateNewNetworkController(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress());
                if (value.isPresent()) {
                    builder.setNetworkControllerDisplayName(value.get());
                }
            }
            {
                // Unlike the record-name and port blocks, the three filter blocks test the raw
                // text for presence and then set the parsed filter directly.
                final PbOptional<String> value = store.getValue(Values.NETWORK_CONTROLLER_INTERFACE.getAddress());
                if (value.isPresent()) {
                    // fromString gives the filter itself; it parses the optional as a whole.
                    builder.setNetworkControllerInterface(InInterfaceIdentifierFilter.fromString(value));
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress());
                if (value.isPresent()) {
                    // fromString gives the filter itself; it parses the optional as a whole.
                    builder.setNetworkControllerIpVersion(InAddressVersionFilter.fromString(value));
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress());
                if (value.isPresent()) {
                    // fromString gives the filter itself; it parses the optional as a whole.
                    builder.setNetworkControllerIpAddress(InAddressFilter.fromString(value));
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress());
                if (value.isPresent()) {
                    builder.setEnableReverseDnsLookup(value.get());
                }
            }
            {
                // The record-name parser takes the optional lookup result itself, and the builder
                // is set only when the parse yields a present name.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_ID.getAddress()));
                if (value.isPresent()) {
                    builder.setNetworkControllerId(value.get());
                }
            }
            {
                // Ports are read as ints and wrapped by SipsnPort.fromInt; an empty result,
                // whether from a missing entry or otherwise, keeps the field empty.
                final PbOptional<SipsnPort> value = SipsnPort.fromInt(store.getValueInt(Values.UDP_TCP_PORT.getAddress()));
                if (value.isPresent()) {
                    builder.setUdpTcpPort(value.get());
                }
            }
            {
                final PbOptional<SipsnPort> value = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
                if (value.isPresent()) {
                    builder.setTlsPort(value.get());
                }
            }
            {
                // The UDP and TCP ranges are independent sub-stores, each rebuilt by its own
                // type's restore.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
                if (valueStore.isPresent()) {
                    builder.setUdpPortRange(AnfeIpcxUdpPortRange.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<PbStore> valueStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
                if (valueStore.isPresent()) {
                    builder.setTcpPortRange(AnfeIpcxTcpPortRange.restore(valueStore.get()));
                }
            }
            {
                // The interconnection type comes back from its stored text through fromString,
                // mirroring the toString used by store().
                final PbOptional<AnfeIpcxSipInterconnectionType> value = AnfeIpcxSipInterconnectionType.fromString(store.getValue(Values.SIP_INTERCONNECTION.getAddress()));
                if (value.isPresent()) {
                    builder.setSipInterconnection(value.get());
                }
            }
            {
                // remoteSipDomain is rebuilt from its sub-store with
                // AnfeIpcxAddNodeSipDomainOptions.restore.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.REMOTE_SIP_DOMAIN.getAddress());
                if (valueStore.isPresent()) {
                    builder.setRemoteSipDomain(AnfeIpcxAddNodeSipDomainOptions.restore(valueStore.get()));
                }
            }
            {
                // The local domain text is parsed with SipsnHost.fromString, and only a present
                // result is set.
                final PbOptional<SipsnHost> value = SipsnHost.fromString(store.getValue(Values.LOCAL_SIP_DOMAIN.getAddress()));
                if (value.isPresent()) {
                    builder.setLocalSipDomain(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress());
                if (value.isPresent()) {
                    builder.setActivateClientAuthentication(value.get());
                }
            }
            {
                // Credentials are restored whenever their sub-store exists. A store made with
                // TO_STRING_INSTANCE has none, so they stay empty.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.CLIENT_CREDENTIALS.getAddress());
                if (valueStore.isPresent()) {
                    builder.setClientCredentials(AnfeIpcxSipauthCredentials.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.ACTIVATE_SERVER_AUTHENTICATION.getAddress());
                if (value.isPresent()) {
                    builder.setActivateServerAuthentication(value.get());
                }
            }
            {
                final PbOptional<PbStore> valueStore = store.getStore(Stores.SERVER_CREDENTIALS.getAddress());
                if (valueStore.isPresent()) {
                    builder.setServerCredentials(AnfeIpcxSipauthCredentials.restore(valueStore.get()));
                }
            }
            {
                // The registrar address text is parsed with SipsnIri.fromString, and only a
                // present parse result is set.
                final PbOptional<SipsnIri> value = SipsnIri.fromString(store.getValue(Values.REGISTRAR_URI.getAddress()));
                if (value.isPresent()) {
                    builder.setRegistrarUri(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.ADDRESS_OF_RECORD.getAddress());
                if (value.isPresent()) {
                    builder.setAddressOfRecord(value.get());
                }
            }
            {
                // sipRegistrar is a nested AnfeIpcxTelMatch sub-store, restored separately from
                // registrarUri and addressOfRecord.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.SIP_REGISTRAR.getAddress());
                if (valueStore.isPresent()) {
                    builder.setSipRegistrar(AnfeIpcxTelMatch.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.SRV_PROXY_DOMAIN.getAddress());
                if (value.isPresent()) {
                    builder.setSrvProxyDomain(value.get());
                }
            }
            {
                // The whitelist flags are restored one by one, so a store may set any subset of
                // them.
                final PbOptional<Boolean> value = store.getValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress());
                if (value.isPresent()) {
                    builder.setUseNetworkPeerWhitelist(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress());
                if (value.isPresent()) {
                    builder.setIncludeRemoteSipDomainInWhitelist(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress());
                if (value.isPresent()) {
                    builder.setIncludeSipRegistrarInWhitelist(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.getAddress());
                if (value.isPresent()) {
                    builder.setIncludeOwnSubnetInWhitelist(value.get());
                }
            }
            {
                // The whitelist entries themselves come from a sub-store restored by
                // AnfeIpcxInFilterEntryList.restore.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
                if (valueStore.isPresent()) {
                    builder.setNetworkPeerWhitelist(AnfeIpcxInFilterEntryList.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress());
                if (value.isPresent()) {
                    builder.setAllowOnlyNegotiatedPeersForRtpRtcp(value.get());
                }
            }
            {
                // The node whitelist is a template type of its own with its own restore.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.SIP_NODE_NETWORK_PEER_WHITELIST.getAddress());
                if (valueStore.isPresent()) {
                    builder.setSipNodeNetworkPeerWhitelist(AnfeIpcxSipNodeWhitelistTemplate.restore(valueStore.get()));
                }
            }
            {
                // Both rewrite lists use AnfeIpcxTelRewriteList.restore; their separate keys keep
                // incoming and outgoing rules apart.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress());
                if (valueStore.isPresent()) {
                    builder.setIncomingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<PbStore> valueStore = store.getStore(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress());
                if (valueStore.isPresent()) {
                    builder.setOutgoingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(valueStore.get()));
                }
            }
            {
                // Region text is parsed back through AnfeIpcxRegion.fromString.
                final PbOptional<AnfeIpcxRegion> value = AnfeIpcxRegion.fromString(store.getValue(Values.REGION.getAddress()));
                if (value.isPresent()) {
                    builder.setRegion(value.get());
                }
            }
            {
                // Routing domains come back as a whole set of record names from their sub-store.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.ROUTING_DOMAINS.getAddress());
                if (valueStore.isPresent()) {
                    builder.setRoutingDomains(AnfeIpcxCsObjectRecordNameSet.restore(valueStore.get()));
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (value.isPresent()) {
                    builder.setDisplayName(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.CREATE_NEW_TEAMS_CARRIER_NODE.getAddress());
                if (value.isPresent()) {
                    builder.setCreateNewTeamsCarrierNode(value.get());
                }
            }
            {
                // The carrier and operator-connect node record names follow the same
                // parse-then-set pattern as networkControllerId.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.TEAMS_CARRIER_NODE_ID.getAddress()));
                if (value.isPresent()) {
                    builder.setTeamsCarrierNodeId(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.SBC_FQDN.getAddress());
                if (value.isPresent()) {
                    builder.setSbcFqdn(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.TENANT_FQDN.getAddress());
                if (value.isPresent()) {
                    builder.setTenantFqdn(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.CREATE_NEW_MS_OPERATOR_CONNECT_NODE.getAddress());
                if (value.isPresent()) {
                    builder.setCreateNewMsOperatorConnectNode(value.get());
                }
            }
            {
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.MS_OPERATOR_CONNECT_NODE_ID.getAddress()));
                if (value.isPresent()) {
                    builder.setMsOperatorConnectNodeId(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.TENANT_ID.getAddress());
                if (value.isPresent()) {
                    builder.setTenantId(value.get());
                }
            }
            {
                // The secret key is restored as plain text whenever present; it is missing from
                // stores written with TO_STRING_INSTANCE.
                final PbOptional<String> value = store.getValue(Values.X_GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress());
                if (value.isPresent()) {
                    builder.setXGooglePbxTrunkSecretKey(value.get());
                }
            }
            // Returns the builder rather than a template, so callers can still change settings
            // before build().
            return builder;
        }

        /**
         * Builder fields start as PbOptional.empty(), so a fresh builder builds a template with no
         * settings; this is how DEFAULT_INSTANCE gets its all-empty state.
         */
        private PbOptional<String> id = PbOptional.empty();
        private PbOptional<AnfeIpcxSipTransportTemplate> sipTransport = PbOptional.empty();
        private PbOptional<Boolean> createNewNetworkController = PbOptional.empty();
        private PbOptional<String> networkControllerDisplayName = PbOptional.empty();
        private PbOptional<InInterfaceIdentifierFilter> networkControllerInterface = PbOptional.empty();
        private PbOptional<InAddressVersionFilter> networkControllerIpVersion = PbOptional.empty();
        private PbOptional<InAddressFilter> networkControllerIpAddress = PbOptional.empty();
        private PbOptional<Boolean> enableReverseDnsLookup = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkControllerId = PbOptional.empty();
        private PbOptional<SipsnPort> udpTcpPort = PbOptional.empty();
        private PbOptional<SipsnPort> tlsPort = PbOptional.empty();
        private PbOptional<AnfeIpcxUdpPortRange> udpPortRange = PbOptional.empty();
        private PbOptional<AnfeIpcxTcpPortRange> tcpPortRange = PbOptional.empty();
        private PbOptional<AnfeIpcxSipInterconnectionType> sipInterconnection = PbOptional.empty();
        private PbOptional<AnfeIpcxAddNodeSipDomainOptions> remoteSipDomain = PbOptional.empty();
        private PbOptional<SipsnHost> localSipDomain = PbOptional.empty();
        private PbOptional<Boolean> activateClientAuthentication = PbOptional.empty();
        private PbOptional<AnfeIpcxSipauthCredentials> clientCredentials = PbOptional.empty();
        private PbOptional<Boolean> activateServerAuthentication = PbOptional.empty();
        private PbOptional<AnfeIpcxSipauthCredentials> serverCredentials = PbOptional.empty();
        private PbOptional<SipsnIri> registrarUri = PbOptional.empty();
        private PbOptional<String> addressOfRecord = PbOptional.empty();
        private PbOptional<AnfeIpcxTelMatch> sipRegistrar = PbOptional.empty();
        private PbOptional<String> srvProxyDomain = PbOptional.empty();
        private PbOptional<Boolean> useNetworkPeerWhitelist = PbOptional.empty();
        private PbOptional<Boolean> includeRemoteSipDomainInWhitelist = PbOptional.empty();
        private PbOptional<Boolean> includeSipRegistrarInWhitelist = PbOptional.empty();
        private PbOptional<Boolean> includeOwnSubnetInWhitelist = PbOptional.empty();
        private PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist = PbOptional.empty();
        private PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp = PbOptional.empty();
        private PbOptional<AnfeIpcxSipNodeWhitelistTemplate> sipNodeNetworkPeerWhitelist = PbOptional.empty();
        private PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules = PbOptional.empty();
        private PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules = PbOptional.empty();
        private PbOptional<AnfeIpcxRegion> region = PbOptional.empty();
        private PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<Boolean> createNewTeamsCarrierNode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> teamsCarrierNodeId = PbOptional.empty();
        private PbOptional<String> sbcFqdn = PbOptional.empty();
        private PbOptional<String> tenantFqdn = PbOptional.empty();
        private PbOptional<Boolean> createNewMsOperatorConnectNode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> msOperatorConnectNodeId = PbOptional.empty();
        private PbOptional<String> tenantId = PbOptional.empty();
        private PbOptional<String> xGooglePbxTrunkSecretKey = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes the source's optional references one to one, so the copy starts equal to the
         * source. Later setter calls on this builder do not affect the source.
         */
        private Builder(AnfeIpcxSystemTemplate source) {
            PbArguments.checkNotNull(source, "source");
            this.id = source.id;
            this.sipTransport = source.sipTransport;
            this.createNewNetworkController = source.createNewNetworkController;
            this.networkControllerDisplayName = source.networkControllerDisplayName;
            this.networkControllerInterface = source.networkControllerInterface;
            this.networkControllerIpVersion = source.networkControllerIpVersion;
            this.networkControllerIpAddress = source.networkControllerIpAddress;
            this.enableReverseDnsLookup = source.enableReverseDnsLookup;
            this.networkControllerId = source.networkControllerId;
            this.udpTcpPort = source.udpTcpPort;
            this.tlsPort = source.tlsPort;
            this.udpPortRange = source.udpPortRange;
            this.tcpPortRange = source.tcpPortRange;
            this.sipInterconnection = source.sipInterconnection;
            this.remoteSipDomain = source.remoteSipDomain;
            this.localSipDomain = source.localSipDomain;
            this.activateClientAuthentication = source.activateClientAuthentication;
            this.clientCredentials = source.clientCredentials;
            this.activateServerAuthentication = source.activateServerAuthentication;
            this.serverCredentials = source.serverCredentials;
            this.registrarUri = source.registrarUri;
            this.addressOfRecord = source.addressOfRecord;
            this.sipRegistrar = source.sipRegistrar;
            this.srvProxyDomain = source.srvProxyDomain;
            this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
            this.includeRemoteSipDomainInWhitelist = source.includeRemoteSipDomainInWhitelist;
            this.includeSipRegistrarInWhitelist = source.includeSipRegistrarInWhitelist;
            this.includeOwnSubnetInWhitelist = source.includeOwnSubnetInWhitelist;
            this.networkPeerWhitelist = source.networkPeerWhitelist;
            this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
            this.sipNodeNetworkPeerWhitelist = source.sipNodeNetworkPeerWhitelist;
            this.incomingDialStringRewriteRules = source.incomingDialStringRewriteRules;
            this.outgoingDialStringRewriteRules = source.outgoingDialStringRewriteRules;
            this.region = source.region;
            this.routingDomains = source.routingDomains;
            this.displayName = source.displayName;
            this.createNewTeamsCarrierNode = source.createNewTeamsCarrierNode;
            this.teamsCarrierNodeId = source.teamsCarrierNodeId;
            this.sbcFqdn = source.sbcFqdn;
            this.tenantFqdn = source.tenantFqdn;
            this.createNewMsOperatorConnectNode = source.createNewMsOperatorConnectNode;
            this.msOperatorConnectNodeId = source.msOperatorConnectNodeId;
            this.tenantId = source.tenantId;
            this.xGooglePbxTrunkSecretKey = source.xGooglePbxTrunkSecretKey;
        }

        public PbOptional<String> getId() {
            return id;
        }

        /**
         * The optional-taking setter rejects a null optional but accepts PbOptional.empty(), which
         * is the way to clear a setting. The same pair of setters repeats for each field below.
         */
        public Builder setId(PbOptional<String> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * The plain-value setter wraps its argument with PbOptional.of and delegates. Every setter
         * returns this, so calls such as setId(...).setTlsPort(...) can be chained.
         */
        public Builder setId(String id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<AnfeIpcxSipTransportTemplate> getSipTransport() {
            return sipTransport;
        }

        /**
         * Replaces the whole nested transport settings; nothing is merged with a previous value.
         */
        public Builder setSipTransport(PbOptional<AnfeIpcxSipTransportTemplate> sipTransport) {
            PbArguments.checkNotNull(sipTransport, "sipTransport");
            this.sipTransport = sipTransport;
            return this;
        }

        public Builder setSipTransport(AnfeIpcxSipTransportTemplate sipTransport) {
            return setSipTransport(PbOptional.of(sipTransport));
        }

        public PbOptional<Boolean> getCreateNewNetworkController() {
            return createNewNetworkController;
        }

        /**
         * Setting false here is a present value and will be written; only PbOptional.empty()
         * removes the entry.
         */
        public Builder setCreateNewNetworkController(PbOptional<Boolean> createNewNetworkController) {
            PbArguments.checkNotNull(createNewNetworkController, "createNewNetworkController");
            this.createNewNetworkController = createNewNetworkController;
            return this;
        }

        public Builder setCreateNewNetworkController(Boolean createNewNetworkController) {
            return setCreateNewNetworkController(PbOptional.of(createNewNetworkController));
        }

        public PbOptional<String> getNetworkControllerDisplayName() {
            return networkControllerDisplayName;
        }

        public Builder setNetworkControllerDisplayName(PbOptional<String> networkControllerDisplayName) {
            PbArguments.checkNotNull(networkControllerDisplayName, "networkControllerDisplayName");
            this.networkControllerDisplayName = networkControllerDisplayName;
            return this;
        }

        public Builder setNetworkControllerDisplayName(String networkControllerDisplayName) {
            return setNetworkControllerDisplayName(PbOptional.of(networkControllerDisplayName));
        }

        public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface() {
            return networkControllerInterface;
        }

        public Builder setNetworkControllerInterface(PbOptional<InInterfaceIdentifierFilter> networkControllerInterface) {
            PbArguments.checkNotNull(networkControllerInterface, "networkControllerInterface");
            this.networkControllerInterface = networkControllerInterface;
            return this;
        }

        /**
         * Takes a filter object; this is the overload Builder.restore uses after parsing the
         * stored text.
         */
        public Builder setNetworkControllerInterface(InInterfaceIdentifierFilter networkControllerInterface) {
            return setNetworkControllerInterface(PbOptional.of(networkControllerInterface));
        }

        public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion() {
            return networkControllerIpVersion;
        }

        public Builder setNetworkControllerIpVersion(PbOptional<InAddressVersionFilter> networkControllerIpVersion) {
            PbArguments.checkNotNull(networkControllerIpVersion, "networkControllerIpVersion");
            this.networkControllerIpVersion = networkControllerIpVersion;
            return this;
        }

        public Builder setNetworkControllerIpVersion(InAddressVersionFilter networkControllerIpVersion) {
            return setNetworkControllerIpVersion(PbOptional.of(networkControllerIpVersion));
        }

        public PbOptional<InAddressFilter> getNetworkControllerIpAddress() {
            return networkControllerIpAddress;
        }

        public Builder setNetworkControllerIpAddress(PbOptional<InAddressFilter> networkControllerIpAddress) {
            PbArguments.checkNotNull(networkControllerIpAddress, "networkControllerIpAddress");
            this.networkControllerIpAddress = networkControllerIpAddress;
            return this;
        }

        public Builder setNetworkControllerIpAddress(InAddressFilter networkControllerIpAddress) {
            return setNetworkControllerIpAddress(PbOptional.of(networkControllerIpAddress));
        }

        public PbOptional<Boolean> getEnableReverseDnsLookup() {
            return enableReverseDnsLookup;
        }

        public Builder setEnableReverseDnsLookup(PbOptional<Boolean> enableReverseDnsLookup) {
            PbArguments.checkNotNull(enableReverseDnsLookup, "enableReverseDnsLookup");
            this.enableReverseDnsLookup = enableReverseDnsLookup;
            return this;
        }

        public Builder setEnableReverseDnsLookup(Boolean enableReverseDnsLookup) {
            return setEnableReverseDnsLookup(PbOptional.of(enableReverseDnsLookup));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerId() {
            return networkControllerId;
        }

        /**
         * Holds a parsed record name; store() writes it back as text.
         */
        public Builder setNetworkControllerId(PbOptional<CsObjectRecordName> networkControllerId) {
            PbArguments.checkNotNull(networkControllerId, "networkControllerId");
            this.networkControllerId = networkControllerId;
            return this;
        }

        public Builder setNetworkControllerId(CsObjectRecordName networkControllerId) {
            return setNetworkControllerId(PbOptional.of(networkControllerId));
        }

        public PbOptional<SipsnPort> getUdpTcpPort() {
            return udpTcpPort;
        }

        /**
         * A present port becomes an int entry in store(); an empty optional means no udpTcpPort
         * entry at all.
         */
        public Builder setUdpTcpPort(PbOptional<SipsnPort> udpTcpPort) {
            PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
            this.udpTcpPort = udpTcpPort;
            return this;
        }

        public Builder setUdpTcpPort(SipsnPort udpTcpPort) {
            return setUdpTcpPort(PbOptional.of(udpTcpPort));
        }

        public PbOptional<SipsnPort> getTlsPort() {
            return tlsPort;
        }

        public Builder setTlsPort(PbOptional<SipsnPort> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(SipsnPort tlsPort) {
            return setTlsPort(PbOptional.of(tlsPort));
        }

        public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
            return udpPortRange;
        }

        /**
         * Replaces the UDP range as a whole; the TCP range is set independently.
         */
        public Builder setUdpPortRange(PbOptional<AnfeIpcxUdpPortRange> udpPortRange) {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(AnfeIpcxUdpPortRange udpPortRange) {
            return setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
            return tcpPortRange;
        }

        public Builder setTcpPortRange(PbOptional<AnfeIpcxTcpPortRange> tcpPortRange) {
            PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
            this.tcpPortRange = tcpPortRange;
            return this;
        }

        public Builder setTcpPortRange(AnfeIpcxTcpPortRange tcpPortRange) {
            return setTcpPortRange(PbOptional.of(tcpPortRange));
        }

        public PbOptional<AnfeIpcxSipInterconnectionType> getSipInterconnection() {
            return sipInterconnection;
        }

        public Builder setSipInterconnection(PbOptional<AnfeIpcxSipInterconnectionType> sipInterconnection) {
            PbArguments.checkNotNull(sipInterconnection, "sipInterconnection");
            this.sipInterconnection = sipInterconnection;
            return this;
        }

        public Builder setSipInterconnection(AnfeIpcxSipInterconnectionType sipInterconnection) {
            return setSipInterconnection(PbOptional.of(sipInterconnection));
        }

        public PbOptional<AnfeIpcxAddNodeSipDomainOptions> getRemoteSipDomain() {
            return remoteSipDomain;
        }

        /**
         * Replaces the remote domain options as a whole; they are stored as a sub-store with the
         * caller's options.
         */
        public Builder setRemoteSipDomain(PbOptional<AnfeIpcxAddNodeSipDomainOptions> remoteSipDomain) {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
            this.remoteSipDomain = remoteSipDomain;
            return this;
        }

        public Builder setRemoteSipDomain(AnfeIpcxAddNodeSipDomainOptions remoteSipDomain) {
            return setRemoteSipDomain(PbOptional.of(remoteSipDomain));
        }

        public PbOptional<SipsnHost> getLocalSipDomain() {
            return localSipDomain;
        }

        public Builder setLocalSipDomain(PbOptional<SipsnHost> localSipDomain) {
            PbArguments.checkNotNull(localSipDomain, "localSipDomain");
            this.localSipDomain = localSipDomain;
            return this;
        }

        public Builder setLocalSipDomain(SipsnHost localSipDomain) {
            return setLocalSipDomain(PbOptional.of(localSipDomain));
        }

        public PbOptional<Boolean> getActivateClientAuthentication() {
            return activateClientAuthentication;
        }

        public Builder setActivateClientAuthentication(PbOptional<Boolean> activateClientAuthentication) {
            PbArguments.checkNotNull(activateClientAuthentication, "activateClientAuthentication");
            this.activateClientAuthentication = activateClientAuthentication;
            return this;
        }

        public Builder setActivateClientAuthentication(Boolean activateClientAuthentication) {
            return setActivateClientAuthentication(PbOptional.of(activateClientAuthentication));
        }

        public PbOptional<AnfeIpcxSipauthCredentials> getClientCredentials() {
            return clientCredentials;
        }

        /**
         * Credentials set here are kept, compared by equals and hashCode, and written by store()
         * except under TO_STRING_INSTANCE.
         */
        public Builder setClientCredentials(PbOptional<AnfeIpcxSipauthCredentials> clientCredentials) {
            PbArguments.checkNotNull(clientCredentials, "clientCredentials");
            this.clientCredentials = clientCredentials;
            return this;
        }

        public Builder setClientCredentials(AnfeIpcxSipauthCredentials clientCredentials) {
            return setClientCredentials(PbOptional.of(clientCredentials));
        }

        public PbOptional<Boolean> getActivateServerAuthentication() {
            return activateServerAuthentication;
        }

        public Builder setActivateServerAuthentication(PbOptional<Boolean> activateServerAuthentication) {
            PbArguments.checkNotNull(activateServerAuthentication, "activateServerAuthentication");
            this.activateServerAuthentication = activateServerAuthentication;
            return this;
        }

        public Builder setActivateServerAuthentication(Boolean activateServerAuthentication) {
            return setActivateServerAuthentication(PbOptional.of(activateServerAuthentication));
        }

        public PbOptional<AnfeIpcxSipauthCredentials> getServerCredentials() {
            return serverCredentials;
        }

        /**
         * Same rules as clientCredentials, under its own key.
         */
        public Builder setServerCredentials(PbOptional<AnfeIpcxSipauthCredentials> serverCredentials) {
            PbArguments.checkNotNull(serverCredentials, "serverCredentials");
            this.serverCredentials = serverCredentials;
            return this;
        }

        public Builder setServerCredentials(AnfeIpcxSipauthCredentials serverCredentials) {
            return setServerCredentials(PbOptional.of(serverCredentials));
        }

        public PbOptional<SipsnIri> getRegistrarUri() {
            return registrarUri;
        }

        /**
         * Holds a parsed address; store() writes its toString text and restore parses it with
         * SipsnIri.fromString.
         */
        public Builder setRegistrarUri(PbOptional<SipsnIri> registrarUri) {
            PbArguments.checkNotNull(registrarUri, "registrarUri");
            this.registrarUri = registrarUri;
            return this;
        }

        public Builder setRegistrarUri(SipsnIri registrarUri) {
            return setRegistrarUri(PbOptional.of(registrarUri));
        }

        public PbOptional<String> getAddressOfRecord() {
            return addressOfRecord;
        }

        public Builder setAddressOfRecord(PbOptional<String> addressOfRecord) {
            PbArguments.checkNotNull(addressOfRecord, "addressOfRecord");
            this.addressOfRecord = addressOfRecord;
            return this;
        }

        public Builder setAddressOfRecord(String addressOfRecord) {
            return setAddressOfRecord(PbOptional.of(addressOfRecord));
        }

        public PbOptional<AnfeIpcxTelMatch> getSipRegistrar() {
            return sipRegistrar;
        }

        /**
         * Replaces the registrar match; it is independent of registrarUri and addressOfRecord.
         */
        public Builder setSipRegistrar(PbOptional<AnfeIpcxTelMatch> sipRegistrar) {
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
            this.sipRegistrar = sipRegistrar;
            return this;
        }

        public Builder setSipRegistrar(AnfeIpcxTelMatch sipRegistrar) {
            return setSipRegistrar(PbOptional.of(sipRegistrar));
        }

        public PbOptional<String> getSrvProxyDomain() {
            return srvProxyDomain;
        }

        public Builder setSrvProxyDomain(PbOptional<String> srvProxyDomain) {
            PbArguments.checkNotNull(srvProxyDomain, "srvProxyDomain");
            this.srvProxyDomain = srvProxyDomain;
            return this;
        }

        public Builder setSrvProxyDomain(String srvProxyDomain) {
            return setSrvProxyDomain(PbOptional.of(srvProxyDomain));
        }

        public PbOptional<Boolean> getUseNetworkPeerWhitelist() {
            return useNetworkPeerWhitelist;
        }

        /**
         * Only records whether the whitelist is used; the entry list is set with
         * setNetworkPeerWhitelist.
         */
        public Builder setUseNetworkPeerWhitelist(PbOptional<Boolean> useNetworkPeerWhitelist) {
            PbArguments.checkNotNull(useNetworkPeerWhitelist, "useNetworkPeerWhitelist");
            this.useNetworkPeerWhitelist = useNetworkPeerWhitelist;
            return this;
        }

        public Builder setUseNetworkPeerWhitelist(Boolean useNetworkPeerWhitelist) {
            return setUseNetworkPeerWhitelist(PbOptional.of(useNetworkPeerWhitelist));
        }

        public PbOptional<Boolean> getIncludeRemoteSipDomainInWhitelist() {
            return includeRemoteSipDomainInWhitelist;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(PbOptional<Boolean> includeRemoteSipDomainInWhitelist) {
            PbArguments.checkNotNull(includeRemoteSipDomainInWhitelist, "includeRemoteSipDomainInWhitelist");
            this.includeRemoteSipDomainInWhitelist = includeRemoteSipDomainInWhitelist;
            return this;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(Boolean includeRemoteSipDomainInWhitelist) {
            return setIncludeRemoteSipDomainInWhitelist(PbOptional.of(includeRemoteSipDomainInWhitelist));
        }

        public PbOptional<Boolean> getIncludeSipRegistrarInWhitelist() {
            return includeSipRegistrarInWhitelist;
        }

        public Builder setIncludeSipRegistrarInWhitelist(PbOptional<Boolean> includeSipRegistrarInWhitelist) {
            PbArguments.checkNotNull(includeSipRegistrarInWhitelist, "includeSipRegistrarInWhitelist");
            this.includeSipRegistrarInWhitelist = includeSipRegistrarInWhitelist;
            return this;
        }

        public Builder setIncludeSipRegistrarInWhitelist(Boolean includeSipRegistrarInWhitelist) {
            return setIncludeSipRegistrarInWhitelist(PbOptional.of(includeSipRegistrarInWhitelist));
        }

        public PbOptional<Boolean> getIncludeOwnSubnetInWhitelist() {
            return includeOwnSubnetInWhitelist;
        }

        public Builder setIncludeOwnSubnetInWhitelist(PbOptional<Boolean> includeOwnSubnetInWhitelist) {
            PbArguments.checkNotNull(includeOwnSubnetInWhitelist, "includeOwnSubnetInWhitelist");
            this.includeOwnSubnetInWhitelist = includeOwnSubnetInWhitelist;
            return this;
        }

        public Builder setIncludeOwnSubnetInWhitelist(Boolean includeOwnSubnetInWhitelist) {
            return setIncludeOwnSubnetInWhitelist(PbOptional.of(includeOwnSubnetInWhitelist));
        }

        public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist() {
            return networkPeerWhitelist;
        }

        /**
         * Replaces the entry list as a whole; the inclusion flags are separate settings and are
         * not changed by this call.
         */
        public Builder setNetworkPeerWhitelist(PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist) {
            PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
            this.networkPeerWhitelist = networkPeerWhitelist;
            return this;
        }

        public Builder setNetworkPeerWhitelist(AnfeIpcxInFilterEntryList networkPeerWhitelist) {
            return setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
        }

        public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp() {
            return allowOnlyNegotiatedPeersForRtpRtcp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp) {
            PbArguments.checkNotNull(allowOnlyNegotiatedPeersForRtpRtcp, "allowOnlyNegotiatedPeersForRtpRtcp");
            this.allowOnlyNegotiatedPeersForRtpRtcp = allowOnlyNegotiatedPeersForRtpRtcp;
            return this;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(Boolean allowOnlyNegotiatedPeersForRtpRtcp) {
            return setAllowOnlyNegotiatedPeersForRtpRtcp(PbOptional.of(allowOnlyNegotiatedPeersForRtpRtcp));
        }

        public PbOptional<AnfeIpcxSipNodeWhitelistTemplate> getSipNodeNetworkPeerWhitelist() {
            return sipNodeNetworkPeerWhitelist;
        }

        /**
         * Replaces the node whitelist template as a whole.
         */
        public Builder setSipNodeNetworkPeerWhitelist(PbOptional<AnfeIpcxSipNodeWhitelistTemplate> sipNodeNetworkPeerWhitelist) {
            PbArguments.checkNotNull(sipNodeNetworkPeerWhitelist, "sipNodeNetworkPeerWhitelist");
            this.sipNodeNetworkPeerWhitelist = sipNodeNetworkPeerWhitelist;
            return this;
        }

        public Builder setSipNodeNetworkPeerWhitelist(AnfeIpcxSipNodeWhitelistTemplate sipNodeNetworkPeerWhitelist) {
            return setSipNodeNetworkPeerWhitelist(PbOptional.of(sipNodeNetworkPeerWhitelist));
        }

        public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules() {
            return incomingDialStringRewriteRules;
        }

        public Builder setIncomingDialStringRewriteRules(PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules) {
            PbArguments.checkNotNull(incomingDialStringRewriteRules, "incomingDialStringRewriteRules");
            this.incomingDialStringRewriteRules = incomingDialStringRewriteRules;
            return this;
        }

        public Builder setIncomingDialStringRewriteRules(AnfeIpcxTelRewriteList incomingDialStringRewriteRules) {
            return setIncomingDialStringRewriteRules(PbOptional.of(incomingDialStringRewriteRules));
        }

        public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules() {
            return outgoingDialStringRewriteRules;
        }

        /**
         * Outgoing rules are kept apart from the incoming ones, although both use the same list
         * type.
         */
        public Builder setOutgoingDialStringRewriteRules(PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules) {
            PbArguments.checkNotNull(outgoingDialStringRewriteRules, "outgoingDialStringRewriteRules");
            this.outgoingDialStringRewriteRules = outgoingDialStringRewriteRules;
            return this;
        }

        public Builder setOutgoingDialStringRewriteRules(AnfeIpcxTelRewriteList outgoingDialStringRewriteRules) {
            return setOutgoingDialStringRewriteRules(PbOptional.of(outgoingDialStringRewriteRules));
        }

        public PbOptional<AnfeIpcxRegion> getRegion() {
            return region;
        }

        /**
         * Holds a parsed region; store() writes it as text.
         */
        public Builder setRegion(PbOptional<AnfeIpcxRegion> region) {
            PbArguments.checkNotNull(region, "region");
            this.region = region;
            return this;
        }

        public Builder setRegion(AnfeIpcxRegion region) {
            return setRegion(PbOptional.of(region));
        }

        public PbOptional<AnfeIpcxCsObjectRecordNameSet> getRoutingDomains() {
            return routingDomains;
        }

        /**
         * Replaces the whole set of routing domains rather than adding to it.
         */
        public Builder setRoutingDomains(PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains) {
            PbArguments.checkNotNull(routingDomains, "routingDomains");
            this.routingDomains = routingDomains;
            return this;
        }

        public Builder setRoutingDomains(AnfeIpcxCsObjectRecordNameSet routingDomains) {
            return setRoutingDomains(PbOptional.of(routingDomains));
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<Boolean> getCreateNewTeamsCarrierNode() {
            return createNewTeamsCarrierNode;
        }

        public Builder setCreateNewTeamsCarrierNode(PbOptional<Boolean> createNewTeamsCarrierNode) {
            PbArguments.checkNotNull(createNewTeamsCarrierNode, "createNewTeamsCarrierNode");
            this.createNewTeamsCarrierNode = createNewTeamsCarrierNode;
            return this;
        }

        public Builder setCreateNewTeamsCarrierNode(Boolean createNewTeamsCarrierNode) {
            return setCreateNewTeamsCarrierNode(PbOptional.of(createNewTeamsCarrierNode));
        }

        public PbOptional<CsObjectRecordName> getTeamsCarrierNodeId() {
            return teamsCarrierNodeId;
        }

        /**
         * Holds a parsed record name, written back as text by store().
         */
        public Builder setTeamsCarrierNodeId(PbOptional<CsObjectRecordName> teamsCarrierNodeId) {
            PbArguments.checkNotNull(teamsCarrierNodeId, "teamsCarrierNodeId");
            this.teamsCarrierNodeId = teamsCarrierNodeId;
            return this;
        }

        public Builder setTeamsCarrierNodeId(CsObjectRecordName teamsCarrierNodeId) {
            return setTeamsCarrierNodeId(PbOptional.of(teamsCarrierNodeId));
        }

        public PbOptional<String> getSbcFqdn() {
            return sbcFqdn;
        }

        public Builder setSbcFqdn(PbOptional<String> sbcFqdn) {
            PbArguments.checkNotNull(sbcFqdn, "sbcFqdn");
            this.sbcFqdn = sbcFqdn;
            return this;
        }

        public Builder setSbcFqdn(String sbcFqdn) {
            return setSbcFqdn(PbOptional.of(sbcFqdn));
        }

        public PbOptional<String> getTenantFqdn() {
            return tenantFqdn;
        }

        public Builder setTenantFqdn(PbOptional<String> tenantFqdn) {
            PbArguments.checkNotNull(tenantFqdn, "tenantFqdn");
            this.tenantFqdn = tenantFqdn;
            return this;
        }

        public Builder setTenantFqdn(String tenantFqdn) {
            return setTenantFqdn(PbOptional.of(tenantFqdn));
        }

        public PbOptional<Boolean> getCreateNewMsOperatorConnectNode() {
            return createNewMsOperatorConnectNode;
        }

        public Builder setCreateNewMsOperatorConnectNode(PbOptional<Boolean> createNewMsOperatorConnectNode) {
            PbArguments.checkNotNull(createNewMsOperatorConnectNode, "createNewMsOperatorConnectNode");
            this.createNewMsOperatorConnectNode = createNewMsOperatorConnectNode;
            return this;
        }

        public Builder setCreateNewMsOperatorConnectNode(Boolean createNewMsOperatorConnectNode) {
            return setCreateNewMsOperatorConnectNode(PbOptional.of(createNewMsOperatorConnectNode));
        }

        public PbOptional<CsObjectRecordName> getMsOperatorConnectNodeId() {
            return msOperatorConnectNodeId;
        }

        /**
         * Holds a parsed record name, written back as text by store().
         */
        public Builder setMsOperatorConnectNodeId(PbOptional<CsObjectRecordName> msOperatorConnectNodeId) {
            PbArguments.checkNotNull(msOperatorConnectNodeId, "msOperatorConnectNodeId");
            this.msOperatorConnectNodeId = msOperatorConnectNodeId;
            return this;
        }

        public Builder setMsOperatorConnectNodeId(CsObjectRecordName msOperatorConnectNodeId) {
            return setMsOperatorConnectNodeId(PbOptional.of(msOperatorConnectNodeId));
        }

        public PbOptional<String> getTenantId() {
            return tenantId;
        }

        /**
         * Plain text with no parsing on store or restore.
         */
        public Builder setTenantId(PbOptional<String> tenantId) {
            PbArguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(String tenantId) {
            return setTenantId(PbOptional.of(tenantId));
        }

        public PbOptional<String> getXGooglePbxTrunkSecretKey() {
            return xGooglePbxTrunkSecretKey;
        }

        /**
         * Accepts the secret key as text; it then appears in serialized stores but not in toString
         * output.
         */
        public Builder setXGooglePbxTrunkSecretKey(PbOptional<String> xGooglePbxTrunkSecretKey) {
            PbArguments.checkNotNull(xGooglePbxTrunkSecretKey, "xGooglePbxTrunkSecretKey");
            this.xGooglePbxTrunkSecretKey = xGooglePbxTrunkSecretKey;
            return this;
        }

        public Builder setXGooglePbxTrunkSecretKey(String xGooglePbxTrunkSecretKey) {
            return setXGooglePbxTrunkSecretKey(PbOptional.of(xGooglePbxTrunkSecretKey));
        }

        /**
         * Each call makes a new template from the current fields; the builder stays usable and can
         * be changed and built again.
         */
        public AnfeIpcxSystemTemplate build() {
            return new AnfeIpcxSystemTemplate(this);
        }
    }
}
