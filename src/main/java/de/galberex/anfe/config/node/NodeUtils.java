/*
 * Follows chains of record names through a ConfigStatusObjectTable, starting from a telephony
 * stack's backend stack name and reading each next name from the config of the record just found.
 * Most chains have three overloads: a record-name entry that looks the stack up in
 * telephonyStacks, an Optional entry that returns empty for an absent stack, and a TelephonyStack
 * overload that does the table reads. Deeper hops call the hop one level up and stop on empty, so
 * longer chains are built from shorter ones. Combined helpers try the direct SIP-node chain before
 * the tenant's cloud chain. All methods are static and share no state.
 */
package de.galberex.anfe.config.node;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.base.OneOf;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Static helpers that follow name references from a telephony stack through the config-status
 * object table to its backend objects. Every lookup returns an Optional; a missing record at any
 * hop ends the chain with an empty result instead of an exception, so callers cannot tell which
 * hop failed.
 */
public final class NodeUtils {
    /**
     * Entry by record name: looks the telephony stack up first, so an unknown name yields empty
     * rather than failing. Null arguments are rejected before any lookup.
     */
    public static PbOptional<TelephonyViaSipStack> getSipNodeBackendSipNode(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        // Both checks run before telephonyStacks() is read, so a null name or table fails at the
        // PbArguments check rather than somewhere inside the table lookup.
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The stack lookup result is passed on still wrapped, so this call resolves to the
        // PbOptional overload. An unknown name gives an empty stack there, and the chain returns
        // empty without reading the SIP-node table. Every record-name entry below has this same
        // check, look up and delegate shape.
        return getSipNodeBackendSipNode(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Overload for an already looked-up stack; an empty Optional short-circuits to empty. The
     * table is not null-checked here because the TelephonyStack overload checks it on the path
     * that uses it.
     */
    public static PbOptional<TelephonyViaSipStack> getSipNodeBackendSipNode(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        // Only the Optional wrapper itself must be non-null; its contents are tested on the next
        // line.
        PbArguments.checkNotNull(node, "node");

        // Returning here happens before objectTable is touched, so an empty stack with a null
        // table still yields empty instead of failing a check.
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // The unwrapped stack goes to the TelephonyStack overload, which checks both arguments
        // again before reading any table.
        return getSipNodeBackendSipNode(node.get(), objectTable);
    }

    /**
     * The backend stack name is resolved in the SIP-node table only. The same backend name is also
     * tried against the Teams tenant, CAPI client and WebRTC tables further down, so for a given
     * stack normally at most one of those lookups finds a record.
     */
    public static PbOptional<TelephonyViaSipStack> getSipNodeBackendSipNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // These checks come before node.getConfig() and before the table read, so a null stack
        // fails here rather than with a dereference further down.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Empty when the backend is not a SIP node, e.g. when it names a Teams tenant instead.
        return objectTable.telephonyViaSipStacks().get(node.getConfig().getBackendStackName());
    }

    /**
     * Record-name entry for the user agent chain; an unknown name ends with empty through the
     * Optional overload, as for the SIP-node entry.
     */
    public static PbOptional<SipUserAgentStack> getSipNodeBackendSipUserAgent(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendSipUserAgent(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; the table is checked only once a stack is present and the TelephonyStack
     * overload runs.
     */
    public static PbOptional<SipUserAgentStack> getSipNodeBackendSipUserAgent(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        // An absent stack ends the chain with no backend table read.
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendSipUserAgent(node.get(), objectTable);
    }

    /**
     * Second hop: stack -> SIP node -> its base SIP user agent.
     */
    public static PbOptional<SipUserAgentStack> getSipNodeBackendSipUserAgent(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Null checks are repeated here because this overload is public and can be called
        // directly, not only through the two entries above.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Reuses the SIP-node hop so that a non-SIP backend ends here with empty.
        PbOptional<TelephonyViaSipStack> sipNode = getSipNodeBackendSipNode(node, objectTable);
        // Empty here covers two cases the caller cannot tell apart: the backend name is not in
        // telephonyViaSipStacks at all, or it names some other kind of backend such as a tenant.
        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // The key is the SIP node config's base SIP user agent stack name. A name absent from
        // sipUserAgentStacks also yields empty, so this method performs at most two table reads:
        // SIP node, then user agent.
        return objectTable.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * Record-name entry for the media negotiation chain; same check, stack lookup and delegation
     * as the entries above.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getSipNodeBackendMediaNegotiation(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendMediaNegotiation(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack returns empty before the table is checked or read.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getSipNodeBackendMediaNegotiation(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendMediaNegotiation(node.get(), objectTable);
    }

    /**
     * Third hop: stack -> SIP node -> user agent -> SDP media negotiation stack named by the user
     * agent.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getSipNodeBackendMediaNegotiation(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checked here as well so that a direct call with a null argument fails before the user
        // agent hop runs.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Building on the user agent hop means the SIP node and user agent lookups run first; when
        // every hop hits, this chain does three table reads: SIP node, user agent, then media
        // negotiation.
        PbOptional<SipUserAgentStack> sipUserAgent = getSipNodeBackendSipUserAgent(node, objectTable);
        if (!sipUserAgent.isPresent()) {
            return PbOptional.empty();
        }

        // The media negotiation name comes from the user agent config, not from the SIP node, so
        // two SIP nodes sharing a user agent also share this stack.
        return objectTable.mediaNegotiationViaSdpStacks().get(sipUserAgent.get().getConfig().getMediaMediaNegotiationViaSdpStackName());
    }

    /**
     * Record-name entry for the controller reached through media negotiation.
     */
    public static PbOptional<NetworkController> getSipNodeBackendMediaNegotiationNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendMediaNegotiationNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an empty stack gives empty without reading the controller table.
     */
    public static PbOptional<NetworkController> getSipNodeBackendMediaNegotiationNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendMediaNegotiationNetworkController(node.get(), objectTable);
    }

    /**
     * Fourth hop: the network controller named in the media negotiation's network options. This
     * can differ from the controller of the SIP transport, which is reached through the transport
     * options instead.
     */
    public static PbOptional<NetworkController> getSipNodeBackendMediaNegotiationNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Argument checks precede the three-hop media negotiation lookup that follows.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // When all hops hit, the result comes after four table reads: SIP node, user agent, media
        // negotiation and finally network controller.
        PbOptional<MediaNegotiationViaSdpStack> mediaNegotiation = getSipNodeBackendMediaNegotiation(node, objectTable);
        if (!mediaNegotiation.isPresent()) {
            return PbOptional.empty();
        }

        // The controller name is read from the negotiation config's network options, a nested
        // options object rather than a direct field of the config.
        return objectTable.networkControllers().get(mediaNegotiation.get().getConfig().getNetworkOptions().getNetworkControllerName());
    }

    /**
     * Record-name entry for the SIP transport chain.
     */
    public static PbOptional<SipStack> getSipNodeBackendSipTransport(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendSipTransport(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack returns empty before any SIP stack lookup.
     */
    public static PbOptional<SipStack> getSipNodeBackendSipTransport(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendSipTransport(node.get(), objectTable);
    }

    /**
     * Third hop on the signalling side: stack -> SIP node -> user agent -> base SIP stack (the
     * transport).
     */
    public static PbOptional<SipStack> getSipNodeBackendSipTransport(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the shared user agent hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The signalling and media chains share every hop up to the user agent, which names both
        // the base SIP stack and the media negotiation stack; they split only after this point.
        PbOptional<SipUserAgentStack> sipUserAgent = getSipNodeBackendSipUserAgent(node, objectTable);
        if (!sipUserAgent.isPresent()) {
            return PbOptional.empty();
        }

        // The base SIP stack name from the user agent config is the key into sipStacks.
        return objectTable.sipStacks().get(sipUserAgent.get().getConfig().getBaseSipStackName());
    }

    /**
     * Record-name entry for the controller reached through the SIP transport.
     */
    public static PbOptional<NetworkController> getSipNodeBackendSipTransportNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendSipTransportNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; empty in, empty out, with no table read.
     */
    public static PbOptional<NetworkController> getSipNodeBackendSipTransportNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendSipTransportNetworkController(node.get(), objectTable);
    }

    /**
     * Controller taken from the SIP transport's transport options, not from the media negotiation.
     */
    public static PbOptional<NetworkController> getSipNodeBackendSipTransportNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the transport lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The three transport-derived helpers (controller, peer whitelist, security profile) each
        // call the transport hop afresh, so fetching all three repeats the SIP node, user agent
        // and SIP stack reads three times.
        PbOptional<SipStack> sipTransport = getSipNodeBackendSipTransport(node, objectTable);
        if (!sipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // The controller name sits in the SIP stack config's transport options; the table read is
        // the same networkControllers table the media branch uses, only with a possibly different
        // key.
        return objectTable.networkControllers().get(sipTransport.get().getConfig().getTransportOptions().getNetworkControllerName());
    }

    /**
     * Record-name entry for the peer whitelist of the SIP transport.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipNodeBackendSipTransportNetworkPeerWhitelist(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendSipTransportNetworkPeerWhitelist(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipNodeBackendSipTransportNetworkPeerWhitelist(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendSipTransportNetworkPeerWhitelist(node.get(), objectTable);
    }

    /**
     * Peer whitelist named in the SIP transport's transport options; empty if any earlier hop or
     * this lookup misses.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipNodeBackendSipTransportNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the transport lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Transport hop as in the controller helper; an empty transport ends the chain.
        PbOptional<SipStack> sipTransport = getSipNodeBackendSipTransport(node, objectTable);
        if (!sipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // Whitelist name from the transport options, looked up in networkPeerWhitelists.
        return objectTable.networkPeerWhitelists().get(sipTransport.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName());
    }

    /**
     * Record-name entry for the security profile of the SIP transport.
     */
    public static PbOptional<NetworkSecurityProfile> getSipNodeBackendNetworkSecurityProfile(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNodeBackendNetworkSecurityProfile(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkSecurityProfile> getSipNodeBackendNetworkSecurityProfile(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNodeBackendNetworkSecurityProfile(node.get(), objectTable);
    }

    /**
     * Security profile named in the SIP transport's transport options.
     */
    public static PbOptional<NetworkSecurityProfile> getSipNodeBackendNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the transport lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Reuses the full SIP node, user agent and SIP stack chain; any miss there returns empty
        // below.
        PbOptional<SipStack> sipTransport = getSipNodeBackendSipTransport(node, objectTable);
        if (!sipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // Profile name from the transport options, looked up in networkSecurityProfiles. The
        // combined getNetworkSecurityProfile further down starts from this result.
        return objectTable.networkSecurityProfiles().get(sipTransport.get().getConfig().getTransportOptions().getNetworkSecurityProfileName());
    }

    /**
     * Record-name entry for the tenant chain; the same stack name could also lead into the
     * SIP-node chain.
     */
    public static PbOptional<MsTeamsTenant> getMsTeamsTenantBackendMsTeamsTenant(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendMsTeamsTenant(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<MsTeamsTenant> getMsTeamsTenantBackendMsTeamsTenant(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendMsTeamsTenant(node.get(), objectTable);
    }

    /**
     * Resolves the same backend stack name as getSipNodeBackendSipNode, but in the Teams tenant
     * table.
     */
    public static PbOptional<MsTeamsTenant> getMsTeamsTenantBackendMsTeamsTenant(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the single tenant lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // One table read with the backend stack name as the key; a stack whose backend is a SIP
        // node normally gets empty here.
        return objectTable.msTeamsTenants().get(node.getConfig().getBackendStackName());
    }

    /**
     * Record-name entry for the tenant's connectivity record.
     */
    public static PbOptional<MsTeamsConnectivity> getMsTeamsTenantBackendConnectivity(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendConnectivity(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<MsTeamsConnectivity> getMsTeamsTenantBackendConnectivity(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendConnectivity(node.get(), objectTable);
    }

    /**
     * Tenant -> connectivity record named by the tenant config.
     */
    public static PbOptional<MsTeamsConnectivity> getMsTeamsTenantBackendConnectivity(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the tenant hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Tenant hop first; a backend name not found among tenants stops the chain before the
        // connectivity table is read.
        PbOptional<MsTeamsTenant> msTeamsTenant = getMsTeamsTenantBackendMsTeamsTenant(node, objectTable);
        if (!msTeamsTenant.isPresent()) {
            return PbOptional.empty();
        }

        // Connectivity name from the tenant config; msTeamsConnectivitys is the table accessor as
        // named in ConfigStatusObjectTable.
        return objectTable.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());
    }

    /**
     * Record-name entry for the cloud SIP node reached through tenant and connectivity.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendCloudSipNode(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudSipNode(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendCloudSipNode(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudSipNode(node.get(), objectTable);
    }

    /**
     * The connectivity record names a cloud SIP node; from here the chain matches the plain
     * SIP-node chain, just starting one level deeper.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendCloudSipNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the connectivity hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Two reads happen here at most: tenant, then connectivity.
        PbOptional<MsTeamsConnectivity> connectivity = getMsTeamsTenantBackendConnectivity(node, objectTable);
        if (!connectivity.isPresent()) {
            return PbOptional.empty();
        }

        // The cloud SIP node is looked up in the same telephonyViaSipStacks table as the direct
        // path, so from this record on both chains read identical config fields.
        return objectTable.telephonyViaSipStacks().get(connectivity.get().getConfig().getCloudSipNodeName());
    }

    /**
     * Record-name entry for the cloud SIP node's user agent.
     */
    public static PbOptional<SipUserAgentStack> getMsTeamsTenantBackendCloudSipUserAgent(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudSipUserAgent(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<SipUserAgentStack> getMsTeamsTenantBackendCloudSipUserAgent(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudSipUserAgent(node.get(), objectTable);
    }

    /**
     * Cloud path: stack -> tenant -> connectivity -> cloud SIP node -> user agent.
     */
    public static PbOptional<SipUserAgentStack> getMsTeamsTenantBackendCloudSipUserAgent(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud SIP node hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Three reads at most so far: tenant, connectivity, cloud SIP node.
        PbOptional<TelephonyViaSipStack> cloudSipNode = getMsTeamsTenantBackendCloudSipNode(node, objectTable);
        if (!cloudSipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Base user agent name from the cloud SIP node config, the same field the direct chain
        // reads from its SIP node.
        return objectTable.sipUserAgentStacks().get(cloudSipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * Record-name entry for the cloud media negotiation stack.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMsTeamsTenantBackendCloudMediaNegotiation(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudMediaNegotiation(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMsTeamsTenantBackendCloudMediaNegotiation(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudMediaNegotiation(node.get(), objectTable);
    }

    /**
     * Cloud path continued to the user agent's SDP media negotiation stack.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMsTeamsTenantBackendCloudMediaNegotiation(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud user agent hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Cloud chain up to the user agent; four reads when every hop hits.
        PbOptional<SipUserAgentStack> cloudSipUserAgent = getMsTeamsTenantBackendCloudSipUserAgent(node, objectTable);
        if (!cloudSipUserAgent.isPresent()) {
            return PbOptional.empty();
        }

        // Same user agent field as the direct chain, so the cloud media negotiation is the fifth
        // read in this chain.
        return objectTable.mediaNegotiationViaSdpStacks().get(cloudSipUserAgent.get().getConfig().getMediaMediaNegotiationViaSdpStackName());
    }

    /**
     * Record-name entry for the controller of the cloud media negotiation.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(node.get(), objectTable);
    }

    /**
     * Controller from the cloud media negotiation's network options.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud media negotiation hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Five reads at most before this point: tenant, connectivity, cloud SIP node, user agent,
        // media negotiation.
        PbOptional<MediaNegotiationViaSdpStack> cloudMediaNegotiation = getMsTeamsTenantBackendCloudMediaNegotiation(node, objectTable);
        if (!cloudMediaNegotiation.isPresent()) {
            return PbOptional.empty();
        }

        // Controller name from the negotiation's network options; a sixth and final read.
        return objectTable.networkControllers().get(cloudMediaNegotiation.get().getConfig().getNetworkOptions().getNetworkControllerName());
    }

    /**
     * Record-name entry for the cloud SIP transport.
     */
    public static PbOptional<SipStack> getMsTeamsTenantBackendCloudSipTransport(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudSipTransport(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<SipStack> getMsTeamsTenantBackendCloudSipTransport(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudSipTransport(node.get(), objectTable);
    }

    /**
     * Cloud path to the SIP transport named as the cloud user agent's base SIP stack.
     */
    public static PbOptional<SipStack> getMsTeamsTenantBackendCloudSipTransport(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud user agent hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The cloud user agent is shared by the cloud media and cloud transport branches, as in
        // the direct chain.
        PbOptional<SipUserAgentStack> cloudSipUserAgent = getMsTeamsTenantBackendCloudSipUserAgent(node, objectTable);
        if (!cloudSipUserAgent.isPresent()) {
            return PbOptional.empty();
        }

        // Base SIP stack name from the cloud user agent config, looked up in sipStacks.
        return objectTable.sipStacks().get(cloudSipUserAgent.get().getConfig().getBaseSipStackName());
    }

    /**
     * Record-name entry for the controller of the cloud SIP transport.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudSipTransportNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudSipTransportNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudSipTransportNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudSipTransportNetworkController(node.get(), objectTable);
    }

    /**
     * Controller from the cloud SIP transport's transport options.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendCloudSipTransportNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud transport hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Each call walks the whole cloud chain again; nothing is cached between this and the
        // sibling whitelist and profile helpers.
        PbOptional<SipStack> cloudSipTransport = getMsTeamsTenantBackendCloudSipTransport(node, objectTable);
        if (!cloudSipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // Controller name from the cloud transport options.
        return objectTable.networkControllers().get(cloudSipTransport.get().getConfig().getTransportOptions().getNetworkControllerName());
    }

    /**
     * Record-name entry for the peer whitelist of the cloud SIP transport.
     */
    public static PbOptional<NetworkPeerWhitelist> getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkPeerWhitelist> getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(node.get(), objectTable);
    }

    /**
     * Peer whitelist from the cloud SIP transport's transport options.
     */
    public static PbOptional<NetworkPeerWhitelist> getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud transport hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Cloud transport hop; empty ends the chain.
        PbOptional<SipStack> cloudSipTransport = getMsTeamsTenantBackendCloudSipTransport(node, objectTable);
        if (!cloudSipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // Whitelist name from the cloud transport options.
        return objectTable.networkPeerWhitelists().get(cloudSipTransport.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName());
    }

    /**
     * Record-name entry for the security profile of the cloud SIP transport.
     */
    public static PbOptional<NetworkSecurityProfile> getMsTeamsTenantBackendCloudNetworkSecurityProfile(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendCloudNetworkSecurityProfile(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkSecurityProfile> getMsTeamsTenantBackendCloudNetworkSecurityProfile(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendCloudNetworkSecurityProfile(node.get(), objectTable);
    }

    /**
     * Security profile from the cloud SIP transport's transport options.
     */
    public static PbOptional<NetworkSecurityProfile> getMsTeamsTenantBackendCloudNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the cloud transport hop.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Cloud transport hop; empty ends the chain.
        PbOptional<SipStack> cloudSipTransport = getMsTeamsTenantBackendCloudSipTransport(node, objectTable);
        if (!cloudSipTransport.isPresent()) {
            return PbOptional.empty();
        }

        // Profile name from the cloud transport options; this is the fallback value used by
        // getNetworkSecurityProfile.
        return objectTable.networkSecurityProfiles().get(cloudSipTransport.get().getConfig().getTransportOptions().getNetworkSecurityProfileName());
    }

    /**
     * Record-name entry for the SBA SIP node; the SBA variants further down offer only
     * TelephonyStack overloads.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendSbaSipNode(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMsTeamsTenantBackendSbaSipNode(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendSbaSipNode(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMsTeamsTenantBackendSbaSipNode(node.get(), objectTable);
    }

    /**
     * Resolves the connectivity's SBA SIP node rather than its cloud SIP node. The hops are
     * written inline, but an empty tenant or connectivity gives empty just as in the chained
     * helpers.
     */
    public static PbOptional<TelephonyViaSipStack> getMsTeamsTenantBackendSbaSipNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the inline tenant lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Stays empty unless all three lookups succeed.
        PbOptional<TelephonyViaSipStack> result = PbOptional.empty();

        // The tenant lookup uses the same key as getMsTeamsTenantBackendMsTeamsTenant, so both
        // agree on which stacks have a tenant backend.
        PbOptional<MsTeamsTenant> msTeamsTenant = objectTable.msTeamsTenants().get(node.getConfig().getBackendStackName());
        if (msTeamsTenant.isPresent()) {
            // The connectivity lookup runs only inside the tenant branch, so the connectivity
            // table is never read for a non-tenant backend.
            PbOptional<MsTeamsConnectivity> msTeamsConnectivity = objectTable.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());
            if (msTeamsConnectivity.isPresent()) {
                // getSbaSipNodeName is read from the same connectivity record that supplies
                // getCloudSipNodeName; both names resolve in telephonyViaSipStacks, so the two
                // nodes are records of one kind.
                result = objectTable.telephonyViaSipStacks().get(msTeamsConnectivity.get().getConfig().getSbaSipNodeName());
            }
        }

        // Holds either the SBA SIP node or the empty value set before the branches.
        return result;
    }

    /**
     * Record-name entry for the CAPI client node backend.
     */
    public static PbOptional<CapiClientNode> getCapiClientNodeBackendCapiClientNode(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getCapiClientNodeBackendCapiClientNode(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<CapiClientNode> getCapiClientNodeBackendCapiClientNode(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getCapiClientNodeBackendCapiClientNode(node.get(), objectTable);
    }

    /**
     * The backend stack name is looked up in the CAPI client node table, a third possible backend
     * type.
     */
    public static PbOptional<CapiClientNode> getCapiClientNodeBackendCapiClientNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks precede the single lookup.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // One read with the backend stack name as the key, the same key the SIP-node, tenant and
        // WebRTC tables receive.
        return objectTable.capiClientNodes().get(node.getConfig().getBackendStackName());
    }

    // Mega utility

    public static PbOptional<TelephonyViaSipStack> getSipNode(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        // Record-name entry for the combined SIP node lookup; these two checks are the only
        // argument checks made by this method itself.
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipNode(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; only the wrapper is checked before an empty stack returns empty.
     */
    public static PbOptional<TelephonyViaSipStack> getSipNode(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipNode(node.get(), objectTable);
    }

    /**
     * No argument checks here. A null node or table surfaces through the checks in the first
     * helper called.
     */
    public static PbOptional<TelephonyViaSipStack> getSipNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // The direct path wins. The cloud path is consulted only when it yields nothing, including
        // when the stack is a SIP node whose later hop is missing.
        PbOptional<TelephonyViaSipStack> result = getSipNodeBackendSipNode(node, objectTable);

        // Worked trace: a stack whose backend name is only in msTeamsTenants misses
        // telephonyViaSipStacks (one read), then the cloud chain reads tenant, connectivity and
        // cloud SIP node, four reads in all. The SBA SIP node is never tried.
        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudSipNode(node, objectTable);
        }

        return result;
    }

    /**
     * Record-name entry for the combined user agent lookup.
     */
    public static PbOptional<SipUserAgentStack> getSipUserAgent(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipUserAgent(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<SipUserAgentStack> getSipUserAgent(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipUserAgent(node.get(), objectTable);
    }

    /**
     * Same order: the SIP node's user agent first, then the cloud SIP node's user agent.
     */
    public static PbOptional<SipUserAgentStack> getSipUserAgent(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // The direct chain may fail either at the SIP node or at its user agent; both cases fall
        // through to the cloud chain below.
        PbOptional<SipUserAgentStack> result = getSipNodeBackendSipUserAgent(node, objectTable);

        // The cloud chain is keyed by the same backend stack name, so for a SIP-node backend with
        // a missing user agent it reads the tenant table and normally returns empty too.
        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudSipUserAgent(node, objectTable);
        }

        // Returns the direct result when present, otherwise whatever the cloud chain produced,
        // which may also be empty.
        return result;
    }

    /**
     * Record-name entry for the combined media negotiation lookup.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMediaNegotiation(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMediaNegotiation(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMediaNegotiation(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMediaNegotiation(node.get(), objectTable);
    }

    /**
     * Media negotiation: direct path first, cloud path as fallback.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMediaNegotiation(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Up to three reads on the direct chain; on a miss the cloud chain adds up to five more.
        PbOptional<MediaNegotiationViaSdpStack> result = getSipNodeBackendMediaNegotiation(node, objectTable);

        // Only the cloud chain is the fallback; the SBA media negotiation is reached solely
        // through getMsTeamsTenantBackendSbaMediaNegotiation.
        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudMediaNegotiation(node, objectTable);
        }

        return result;
    }

    /**
     * Record-name entry for the combined media negotiation controller.
     */
    public static PbOptional<NetworkController> getMediaNegotiationNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getMediaNegotiationNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkController> getMediaNegotiationNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getMediaNegotiationNetworkController(node.get(), objectTable);
    }

    /**
     * Controller via media negotiation options; the direct path is preferred over the cloud path.
     */
    public static PbOptional<NetworkController> getMediaNegotiationNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // A direct chain that finds the negotiation but not its controller still falls back to the
        // cloud chain, because only the final result is tested.
        PbOptional<NetworkController> result = getSipNodeBackendMediaNegotiationNetworkController(node, objectTable);

        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudMediaNegotiationNetworkController(node, objectTable);
        }

        return result;
    }

    /**
     * Record-name entry for the combined SIP transport lookup.
     */
    public static PbOptional<SipStack> getSipTransport(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipTransport(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<SipStack> getSipTransport(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipTransport(node.get(), objectTable);
    }

    /**
     * SIP transport: direct path first, cloud path as fallback.
     */
    public static PbOptional<SipStack> getSipTransport(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Direct transport first: SIP node, user agent, SIP stack.
        PbOptional<SipStack> result = getSipNodeBackendSipTransport(node, objectTable);

        // Cloud transport as fallback; the option-level transport helpers below all take their
        // transport from this method.
        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudSipTransport(node, objectTable);
        }

        return result;
    }

    /**
     * WebRTC chain: stack -> WebRTC node -> WebRTC server -> websocket stack named as the server's
     * backend. There is no Teams fallback and no Optional or record-name overload here.
     */
    public static PbOptional<WebsocketStack> getWebsocket(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // An empty server ends the chain, so a non-WebRTC backend gives empty.
        PbOptional<WebrtcServerStack> webrtcServerStack = getWebrtcServer(node, objectTable);
        // An empty server, whether from a missing WebRTC node or a missing server record, ends the
        // chain here.
        if (!webrtcServerStack.isPresent()) {
            return PbOptional.empty();
        }

        // The websocket stack is named by the server config's backend name, so the chain is three
        // reads: WebRTC node, server, websocket.
        return objectTable.websocketStacks().get(webrtcServerStack.get().getConfig().getBackendName());
    }

    /**
     * Stack -> WebRTC node -> the WebRTC server stack it names.
     */
    public static PbOptional<WebrtcServerStack> getWebrtcServer(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // The WebRTC node is the first hop; an empty node skips the server table read.
        PbOptional<TelephonyViaWebrtcStack> webrtcStack = getWebrtcNode(node, objectTable);
        if (!webrtcStack.isPresent()) {
            return PbOptional.empty();
        }

        // Server stack name from the WebRTC node config, looked up in webrtcServerStacks.
        return objectTable.webrtcServerStacks().get(webrtcStack.get().getConfig().getWebrtcServerStackName());
    }

    /**
     * Backend stack name resolved in the WebRTC node table. The node is not null-checked, so a
     * null node throws when getConfig is called.
     */
    public static PbOptional<TelephonyViaWebrtcStack> getWebrtcNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // One read keyed by the backend stack name in telephonyViaWebrtcStacks.
        return objectTable.telephonyViaWebrtcStacks().get(node.getConfig().getBackendStackName());
    }

    /**
     * Record-name entry for the combined transport controller.
     */
    public static PbOptional<NetworkController> getSipTransportNetworkController(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipTransportNetworkController(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkController> getSipTransportNetworkController(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipTransportNetworkController(node.get(), objectTable);
    }

    /**
     * Controller via SIP transport options; direct path first, cloud path as fallback.
     */
    public static PbOptional<NetworkController> getSipTransportNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Direct transport controller first; a miss at any of its four hops triggers the cloud
        // attempt.
        PbOptional<NetworkController> result = getSipNodeBackendSipTransportNetworkController(node, objectTable);

        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudSipTransportNetworkController(node, objectTable);
        }

        return result;
    }

    /**
     * Record-name entry for the combined transport peer whitelist.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipTransportNetworkPeerWhitelist(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getSipTransportNetworkPeerWhitelist(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipTransportNetworkPeerWhitelist(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getSipTransportNetworkPeerWhitelist(node.get(), objectTable);
    }

    /**
     * Peer whitelist via SIP transport; direct path first, cloud path as fallback.
     */
    public static PbOptional<NetworkPeerWhitelist> getSipTransportNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Direct whitelist first, cloud whitelist on any miss.
        PbOptional<NetworkPeerWhitelist> result = getSipNodeBackendSipTransportNetworkPeerWhitelist(node, objectTable);

        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudSipTransportNetworkPeerWhitelist(node, objectTable);
        }

        return result;
    }

    /**
     * Record-name entry for the combined transport security profile.
     */
    public static PbOptional<NetworkSecurityProfile> getNetworkSecurityProfile(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        return getNetworkSecurityProfile(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Optional entry; an absent stack yields empty.
     */
    public static PbOptional<NetworkSecurityProfile> getNetworkSecurityProfile(PbOptional<TelephonyStack> node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");

        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        return getNetworkSecurityProfile(node.get(), objectTable);
    }

    /**
     * Security profile via SIP transport; direct path first, cloud path as fallback.
     */
    public static PbOptional<NetworkSecurityProfile> getNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Direct profile first. getSipTransportNetworkSecurityProfile and
        // getSipTransportDigitalIdentityAndTrust both rely on this method, so changing the order
        // here changes all three.
        PbOptional<NetworkSecurityProfile> result = getSipNodeBackendNetworkSecurityProfile(node, objectTable);
        if (!result.isPresent()) {
            result = getMsTeamsTenantBackendCloudNetworkSecurityProfile(node, objectTable);
        }

        return result;
    }

    // Hops shared by the object tree lookups below; an empty input gives an empty result.

    private static PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrustOf(PbOptional<NetworkSecurityProfile> networkSecurityProfile, ConfigStatusObjectTable objectTable) {
        // Empty profile input short-circuits before the profile config is read.
        if (!networkSecurityProfile.isPresent()) {
            return PbOptional.empty();
        }
        // Only a profile that names a separate digital identity and trust points to one; a profile
        // set up below or not set up has none.
        final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName =
                networkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName();
        if (!setUpOrName.isValueV1()) {
            return PbOptional.empty();
        }
        // The lookup key is getValue1 of the OneOf, read only after isValueV1 confirmed that
        // alternative is the one held; any other state returns empty above.
        return objectTable.digitalIdentityAndTrusts().get(setUpOrName.getValue1());
    }

    private static PbOptional<NetworkStaticMapping> networkStaticMappingOf(PbOptional<NetworkMapping> networkMapping, ConfigStatusObjectTable objectTable) {
        // Empty mapping input yields empty without reading networkStaticMappings.
        if (!networkMapping.isPresent()) {
            return PbOptional.empty();
        }
        // The static mapping is keyed by the network mapping config's backend stack name, a field
        // of the same name as on telephony stacks but read from a different config.
        return objectTable.networkStaticMappings().get(networkMapping.get().getConfig().getBackendStackName());
    }

    private static PbOptional<SipTransportLayerOptions> transportOptionsOf(PbOptional<SipStack> sipTransport) {
        // Lifts the transport options out of a present SIP stack so the transport-level helpers
        // test a single Optional; no table is read.
        return sipTransport.isPresent() ? PbOptional.of(sipTransport.get().getConfig().getTransportOptions()) : PbOptional.empty();
    }

    private static PbOptional<MediaNegotiationNetworkOptions> networkOptionsOf(PbOptional<MediaNegotiationViaSdpStack> mediaNegotiation) {
        // Same adapter for media negotiation network options; no table is read.
        return mediaNegotiation.isPresent() ? PbOptional.of(mediaNegotiation.get().getConfig().getNetworkOptions()) : PbOptional.empty();
    }

    private static PbOptional<InterprocessCommunicationClientOptions> ipcClientOptionsOf(PbOptional<InterprocessCommunicationClient> ipcClient) {
        // For the IPC client the whole config serves as the options, so this wraps getConfig()
        // directly.
        return ipcClient.isPresent() ? PbOptional.of(ipcClient.get().getConfig()) : PbOptional.empty();
    }

    private static PbOptional<MsTeamsConnectivity> msTeamsConnectivityOf(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Thin alias over the tenant connectivity chain, used by the two route helpers so they do
        // not repeat it.
        return getMsTeamsTenantBackendConnectivity(node, objectTable);
    }

    /**
     * The UCMA node (Skype for Business) named as the node's backend.
     */
    public static PbOptional<TelephonyViaUcmaStack> getSfbUcmaNode(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Checks run here, which also covers getIpcClient and its dependents, since they call this
        // method first.
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // One read keyed by the backend stack name in telephonyViaUcmaStacks.
        return objectTable.telephonyViaUcmaStacks().get(node.getConfig().getBackendStackName());
    }

    /**
     * The interprocess communication client of the node's UCMA backend.
     */
    public static PbOptional<InterprocessCommunicationClient> getIpcClient(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // The UCMA node hop supplies the argument checks; getIpcClient has none of its own.
        final PbOptional<TelephonyViaUcmaStack> sfbUcmaNode = getSfbUcmaNode(node, objectTable);
        if (!sfbUcmaNode.isPresent()) {
            return PbOptional.empty();
        }

        // IPC client name from the UCMA node config; two reads in total when both hit.
        return objectTable.interprocessCommunicationClients().get(sfbUcmaNode.get().getConfig().getInterprocessCommunicationClientName());
    }

    /**
     * Controller of the IPC client, read from the client config itself.
     */
    public static PbOptional<NetworkController> getIpcClientNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Empty when the backend is not a UCMA node or its IPC client is missing.
        final var source = ipcClientOptionsOf(getIpcClient(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Three reads when all hit: UCMA node, IPC client, controller.
        return objectTable.networkControllers().get(source.get().getNetworkControllerName());
    }

    /**
     * Peer whitelist of the IPC client.
     */
    public static PbOptional<NetworkPeerWhitelist> getIpcClientNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same two-hop source as the controller helper; each helper repeats the hops.
        final var source = ipcClientOptionsOf(getIpcClient(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Whitelist name from the IPC client config.
        return objectTable.networkPeerWhitelists().get(source.get().getNetworkPeerWhitelistName());
    }

    /**
     * Security profile of the IPC client.
     */
    public static PbOptional<NetworkSecurityProfile> getIpcClientNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same two-hop source; empty ends the chain.
        final var source = ipcClientOptionsOf(getIpcClient(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Profile name from the IPC client config; this profile feeds
        // getIpcClientDigitalIdentityAndTrust.
        return objectTable.networkSecurityProfiles().get(source.get().getNetworkSecurityProfileName());
    }

    /**
     * QoS profile of the IPC client.
     */
    public static PbOptional<QosProfile> getIpcClientQosProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same two-hop source; empty ends the chain.
        final var source = ipcClientOptionsOf(getIpcClient(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // QoS profile name from the IPC client config, looked up in qosProfiles.
        return objectTable.qosProfiles().get(source.get().getQosProfileName());
    }

    /**
     * Digital identity behind the IPC client's security profile.
     */
    public static PbOptional<DigitalIdentityAndTrust> getIpcClientDigitalIdentityAndTrust(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Up to four reads: UCMA node, IPC client, security profile, digital identity, with the
        // OneOf test before the last.
        return digitalIdentityAndTrustOf(getIpcClientNetworkSecurityProfile(node, objectTable), objectTable);
    }

    /**
     * Network mapping of the media negotiation, taken from the combined lookup so the cloud chain
     * serves as fallback.
     */
    public static PbOptional<NetworkMapping> getMediaNegotiationNetworkMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Empty when neither the direct nor the cloud media negotiation is found.
        final var source = networkOptionsOf(getMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Mapping name from the network options, looked up in networkMappings.
        return objectTable.networkMappings().get(source.get().getNetworkMappingName());
    }

    /**
     * Peer whitelist named in the media negotiation's network options.
     */
    public static PbOptional<NetworkPeerWhitelist> getMediaNegotiationNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Combined media negotiation, direct first then cloud.
        final var source = networkOptionsOf(getMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Same networkPeerWhitelists table as the transport whitelist, keyed by the negotiation's
        // own name field.
        return objectTable.networkPeerWhitelists().get(source.get().getNetworkPeerWhitelistName());
    }

    /**
     * The DTLS security profile of the media negotiation.
     */
    public static PbOptional<NetworkSecurityProfile> getMediaNegotiationNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Combined media negotiation with cloud fallback; SBA is not consulted.
        final var source = networkOptionsOf(getMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // This reads the Dtls-named profile field, whereas the transport helpers read
        // getNetworkSecurityProfileName; the two can name different profiles.
        return objectTable.networkSecurityProfiles().get(source.get().getDtlsNetworkSecurityProfileName());
    }

    /**
     * Static mapping behind the media negotiation's network mapping.
     */
    public static PbOptional<NetworkStaticMapping> getMediaNegotiationNetworkStaticMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Two helpers chained: the mapping lookup, then the static mapping keyed by the mapping's
        // backend stack name.
        return networkStaticMappingOf(getMediaNegotiationNetworkMapping(node, objectTable), objectTable);
    }

    /**
     * QoS profile of the media negotiation.
     */
    public static PbOptional<QosProfile> getMediaNegotiationQosProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Combined media negotiation; empty ends the chain.
        final var source = networkOptionsOf(getMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // QoS profile name from the network options.
        return objectTable.qosProfiles().get(source.get().getQosProfileName());
    }

    /**
     * Digital identity behind the media negotiation's Dtls-named profile.
     */
    public static PbOptional<DigitalIdentityAndTrust> getMediaNegotiationDigitalIdentityAndTrust(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Follows the Dtls-named profile, not the transport profile, so it can differ from
        // getSipTransportDigitalIdentityAndTrust for the same stack.
        return digitalIdentityAndTrustOf(getMediaNegotiationNetworkSecurityProfile(node, objectTable), objectTable);
    }

    /**
     * Network mapping of the SIP transport, taken from the combined transport lookup.
     */
    public static PbOptional<NetworkMapping> getSipTransportNetworkMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Direct transport first, cloud transport as fallback.
        final var source = transportOptionsOf(getSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Mapping name from the transport options.
        return objectTable.networkMappings().get(source.get().getNetworkMappingName());
    }

    /**
     * Static mapping behind the SIP transport's network mapping.
     */
    public static PbOptional<NetworkStaticMapping> getSipTransportNetworkStaticMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same two-step chaining as the media negotiation variant, starting from the transport
        // mapping.
        return networkStaticMappingOf(getSipTransportNetworkMapping(node, objectTable), objectTable);
    }

    /**
     * QoS profile of the SIP transport.
     */
    public static PbOptional<QosProfile> getSipTransportQosProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Combined transport; empty ends the chain.
        final var source = transportOptionsOf(getSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // QoS name from the transport options.
        return objectTable.qosProfiles().get(source.get().getQosProfileName());
    }

    /**
     * Digital identity behind the SIP transport's security profile.
     */
    public static PbOptional<DigitalIdentityAndTrust> getSipTransportDigitalIdentityAndTrust(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Uses the combined profile, so the cloud transport's profile is consulted when the direct
        // chain yields none.
        return digitalIdentityAndTrustOf(getNetworkSecurityProfile(node, objectTable), objectTable);
    }

    /**
     * The security profile of the SIP transport; direct path first, cloud path as fallback.
     */
    public static PbOptional<NetworkSecurityProfile> getSipTransportNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Returns exactly what getNetworkSecurityProfile returns; this overload adds only argument
        // checks.
        return getNetworkSecurityProfile(node, objectTable);
    }

    /**
     * The SIP user agent of the connectivity's SBA SIP node.
     */
    public static PbOptional<SipUserAgentStack> getMsTeamsTenantBackendSbaSipUserAgent(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The SBA SIP node comes from the inline tenant, connectivity, SBA node lookups.
        final PbOptional<TelephonyViaSipStack> sbaSipNode = getMsTeamsTenantBackendSbaSipNode(node, objectTable);
        if (!sbaSipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Same base user agent field the direct and cloud chains read from their SIP nodes.
        return objectTable.sipUserAgentStacks().get(sbaSipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * SIP transport of the SBA chain.
     */
    public static PbOptional<SipStack> getMsTeamsTenantBackendSbaSipTransport(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // SBA user agent; four reads at most at this point.
        final var source = getMsTeamsTenantBackendSbaSipUserAgent(node, objectTable);
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Base SIP stack name from the SBA user agent config.
        return objectTable.sipStacks().get(source.get().getConfig().getBaseSipStackName());
    }

    /**
     * Media negotiation of the SBA chain.
     */
    public static PbOptional<MediaNegotiationViaSdpStack> getMsTeamsTenantBackendSbaMediaNegotiation(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // SBA user agent, shared with the SBA transport branch.
        final var source = getMsTeamsTenantBackendSbaSipUserAgent(node, objectTable);
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Media negotiation name from the SBA user agent config.
        return objectTable.mediaNegotiationViaSdpStacks().get(source.get().getConfig().getMediaMediaNegotiationViaSdpStackName());
    }

    /**
     * Controller of the SBA media negotiation.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendSbaMediaNegotiationNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Adapter turns the SBA negotiation into its network options, or empty.
        final var source = networkOptionsOf(getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Controller name from the SBA negotiation's network options.
        return objectTable.networkControllers().get(source.get().getNetworkControllerName());
    }

    /**
     * Network mapping of the SBA media negotiation.
     */
    public static PbOptional<NetworkMapping> getMsTeamsTenantBackendSbaMediaNegotiationNetworkMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source as the controller helper.
        final var source = networkOptionsOf(getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Mapping name from the network options; feeds the SBA static mapping helper.
        return objectTable.networkMappings().get(source.get().getNetworkMappingName());
    }

    /**
     * Peer whitelist of the SBA media negotiation.
     */
    public static PbOptional<NetworkPeerWhitelist> getMsTeamsTenantBackendSbaMediaNegotiationNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = networkOptionsOf(getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Whitelist name from the SBA negotiation's network options.
        return objectTable.networkPeerWhitelists().get(source.get().getNetworkPeerWhitelistName());
    }

    /**
     * The DTLS security profile of the media negotiation.
     */
    public static PbOptional<NetworkSecurityProfile> getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = networkOptionsOf(getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Dtls-named profile field, as in the non-SBA media negotiation helper.
        return objectTable.networkSecurityProfiles().get(source.get().getDtlsNetworkSecurityProfileName());
    }

    /**
     * Static mapping behind the SBA media negotiation's network mapping.
     */
    public static PbOptional<NetworkStaticMapping> getMsTeamsTenantBackendSbaMediaNegotiationNetworkStaticMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Chains the SBA media mapping helper into the shared static mapping hop.
        return networkStaticMappingOf(getMsTeamsTenantBackendSbaMediaNegotiationNetworkMapping(node, objectTable), objectTable);
    }

    /**
     * QoS profile of the SBA media negotiation.
     */
    public static PbOptional<QosProfile> getMsTeamsTenantBackendSbaMediaNegotiationQosProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = networkOptionsOf(getMsTeamsTenantBackendSbaMediaNegotiation(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // QoS name from the SBA negotiation's network options.
        return objectTable.qosProfiles().get(source.get().getQosProfileName());
    }

    /**
     * Digital identity behind the SBA media negotiation's Dtls-named profile.
     */
    public static PbOptional<DigitalIdentityAndTrust> getMsTeamsTenantBackendSbaMediaNegotiationDigitalIdentityAndTrust(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Delegates to the profile helper, then the shared OneOf hop.
        return digitalIdentityAndTrustOf(getMsTeamsTenantBackendSbaMediaNegotiationNetworkSecurityProfle(node, objectTable), objectTable);
    }

    /**
     * Controller of the SBA SIP transport.
     */
    public static PbOptional<NetworkController> getMsTeamsTenantBackendSbaSipTransportNetworkController(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Adapter lifts the SBA transport's transport options, or empty.
        final var source = transportOptionsOf(getMsTeamsTenantBackendSbaSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Controller name from those transport options.
        return objectTable.networkControllers().get(source.get().getNetworkControllerName());
    }

    /**
     * Peer whitelist of the SBA SIP transport.
     */
    public static PbOptional<NetworkPeerWhitelist> getMsTeamsTenantBackendSbaSipTransportNetworkPeerWhitelist(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; each helper walks the SBA chain again.
        final var source = transportOptionsOf(getMsTeamsTenantBackendSbaSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Whitelist name from the SBA transport options.
        return objectTable.networkPeerWhitelists().get(source.get().getNetworkPeerWhitelistName());
    }

    /**
     * Network mapping of the SBA SIP transport.
     */
    public static PbOptional<NetworkMapping> getMsTeamsTenantBackendSbaSipTransportNetworkMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = transportOptionsOf(getMsTeamsTenantBackendSbaSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Mapping name from the SBA transport options; feeds the static mapping helper below.
        return objectTable.networkMappings().get(source.get().getNetworkMappingName());
    }

    /**
     * Security profile of the SBA SIP transport.
     */
    public static PbOptional<NetworkSecurityProfile> getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = transportOptionsOf(getMsTeamsTenantBackendSbaSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // Profile name from the SBA transport options; feeds the SBA transport identity helper.
        return objectTable.networkSecurityProfiles().get(source.get().getNetworkSecurityProfileName());
    }

    /**
     * Static mapping behind the SBA transport's network mapping.
     */
    public static PbOptional<NetworkStaticMapping> getMsTeamsTenantBackendSbaSipTransportNetworkStaticMapping(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Chains the SBA transport mapping into the shared static mapping hop.
        return networkStaticMappingOf(getMsTeamsTenantBackendSbaSipTransportNetworkMapping(node, objectTable), objectTable);
    }

    /**
     * QoS profile of the SBA SIP transport; the method name is used as it stands.
     */
    public static PbOptional<QosProfile> getMsTeamsTenantBackendSbaSIpTransportQosProfile(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Same adapter and source; empty ends the chain.
        final var source = transportOptionsOf(getMsTeamsTenantBackendSbaSipTransport(node, objectTable));
        if (!source.isPresent()) {
            return PbOptional.empty();
        }

        // QoS name from the SBA transport options.
        return objectTable.qosProfiles().get(source.get().getQosProfileName());
    }

    /**
     * Digital identity behind the SBA transport's security profile.
     */
    public static PbOptional<DigitalIdentityAndTrust> getMsTeamsTenantBackendSbaSipTransportDigitalIdentityAndTrust(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(node, "node");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Up to seven reads: tenant, connectivity, SBA node, user agent, SIP stack, profile,
        // identity.
        return digitalIdentityAndTrustOf(getMsTeamsTenantBackendSbaSipTransportNetworkSecurityProfile(node, objectTable), objectTable);
    }

    /**
     * The explicit route that connects the connectivity's cloud SIP node.
     */
    public static PbOptional<? extends SipRoutesRoute<?, ?>> getMsTeamsTenantBackendCloudTransportConnection(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Argument checks come from getMsTeamsTenantBackendConnectivity, reached through the
        // private alias.
        final PbOptional<MsTeamsConnectivity> msTeamsConnectivity = msTeamsConnectivityOf(node, objectTable);
        if (!msTeamsConnectivity.isPresent()) {
            return PbOptional.empty();
        }

        // The cloud explicit route name on the connectivity config is the key into
        // sipRoutesRoutes; the wildcard return type leaves the route's type arguments unknown to
        // callers.
        return objectTable.sipRoutesRoutes().get(msTeamsConnectivity.get().getConfig().getCloudExplicitRouteName());
    }

    /**
     * The explicit route that connects the connectivity's SBA SIP node.
     */
    public static PbOptional<? extends SipRoutesRoute<?, ?>> getMsTeamsTenantBackendSbaTransportConnection(TelephonyStack node, ConfigStatusObjectTable objectTable) {
        // Same connectivity source as the cloud route helper.
        final PbOptional<MsTeamsConnectivity> msTeamsConnectivity = msTeamsConnectivityOf(node, objectTable);
        if (!msTeamsConnectivity.isPresent()) {
            return PbOptional.empty();
        }

        // Reads the SBA explicit route name from the same connectivity record, so both routes come
        // from one record.
        return objectTable.sipRoutesRoutes().get(msTeamsConnectivity.get().getConfig().getSbaExplicitRouteName());
    }

    /**
     * Record-name overload of getSipTransportNetworkSecurityProfile; it delegates straight to
     * getNetworkSecurityProfile.
     */
    public static PbOptional<NetworkSecurityProfile> getSipTransportNetworkSecurityProfile(CsObjectRecordName nodeName, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Goes through the Optional overload of getNetworkSecurityProfile, so an unknown name
        // yields empty with the cloud fallback intact.
        return getNetworkSecurityProfile(objectTable.telephonyStacks().get(nodeName), objectTable);
    }

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private NodeUtils() {
    }
}
