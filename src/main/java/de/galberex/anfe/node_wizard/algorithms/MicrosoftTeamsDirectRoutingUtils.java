package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

/**
 * Utility for the generation of the config objects for a <b>Microsoft Teams</b> node
 * using <b>Microsoft Teams Direct Routing</b>.
 *
 * <h1>Create a new instance</h1>
 * To create a new instance of the <b>Microsoft Teams</b> node these objects are built in this order:
 * <ol>
 * <li>{@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) Network Controller} (optional)</li>
 * <li>{@link #buildNetworkSecurityProfile(NodeWizardOptions, Builder, Overwrite, NetworkSecurityProfileOptions, NodeWizardMetaData) Network Security Profile}</li>
 * <li>{@link #buildNetworkPeerWhitelist(NodeWizardOptions, Builder, Optional, InNwInterfaceTable, ConfigStatusObjectTable, Overwrite, NetworkPeerWhitelistOptions, NodeWizardMetaData) Network Peer Whitelist} (optional, uses the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) Network Controller})</li>
 * <li>{@link #buildSipTransport(NodeWizardOptions, Builder, Optional, NetworkSecurityProfile, Optional, Overwrite, SipOptions, NodeWizardMetaData) SIP Transport} (requires the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) Network Controller}, a {@link #buildNetworkSecurityProfile(NodeWizardOptions, Builder, Overwrite, NetworkSecurityProfileOptions, NodeWizardMetaData) Network Security Profile} and the optional {@link #buildNetworkPeerWhitelist(NodeWizardOptions, Builder, Optional, InNwInterfaceTable, ConfigStatusObjectTable, Overwrite, NetworkPeerWhitelistOptions, NodeWizardMetaData) Network Peer Whitelist})</li>
 * <li>{@link #buildIceNetworkStaticMapping(NodeWizardOptions, Builder, Overwrite, NetworkStaticMappingOptions, NodeWizardMetaData) ICE Network Static Mapping}</li>
 * <li>{@link #buildMediaNegotiation(NodeWizardOptions, Builder, Optional, NetworkStaticMapping, Overwrite, MediaNegotiationViaSdpOptions, NodeWizardMetaData) Media Negotiation} (requires the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) Network Controller} and an {@link #buildIceNetworkStaticMapping(NodeWizardOptions, Builder, Overwrite, NetworkStaticMappingOptions, NodeWizardMetaData) ICE Network Static Mapping})</li>
 * <li>{@link #buildClientAuthenticationProfile(NodeWizardOptions, Builder, Overwrite, SipAuthenticationOptions, NodeWizardMetaData) Client Authentication Profile} (optional)</li>
 * <li>{@link #buildSipUserAgent(NodeWizardOptions, Builder, SipStack, MediaNegotiationViaSdpStack, Optional, Overwrite, SipUserAgentOptions, NodeWizardMetaData) SIP User Agent} (requires a {@link #buildSipTransport(NodeWizardOptions, Builder, Optional, NetworkSecurityProfile, Optional, Overwrite, SipOptions, NodeWizardMetaData) SIP Transport}, a {@link #buildMediaNegotiation(NodeWizardOptions, Builder, Optional, NetworkStaticMapping, Overwrite, MediaNegotiationViaSdpOptions, NodeWizardMetaData) Media Negotiation} and the optional {@link #buildClientAuthenticationProfile(NodeWizardOptions, Builder, Overwrite, SipAuthenticationOptions, NodeWizardMetaData) Client Authentication Profile})</li>
 * <li>{@link #buildSipNode(NodeWizardOptions, Builder, SipUserAgentStack, CsObjectRecordName, Overwrite, TelephonyViaSipOptions, NodeWizardMetaData) SIP Node} (requires a {@link #buildSipUserAgent(NodeWizardOptions, Builder, SipStack, MediaNegotiationViaSdpStack, Optional, Overwrite, SipUserAgentOptions, NodeWizardMetaData) SIP User Agent})</li>
 * <li>{@link #buildMsTeamsConnectivity(NodeWizardOptions, Builder, TelephonyViaSipStack, Overwrite, MsTeamsConnectivityOptions, NodeWizardMetaData) MS Teams Connectivity} (requires a {@link #buildSipNode(NodeWizardOptions, Builder, SipUserAgentStack, CsObjectRecordName, Overwrite, TelephonyViaSipOptions, NodeWizardMetaData) SIP Node})</li>
 * <li>{@link #buildMsTeamsTenant(NodeWizardOptions, Builder, MsTeamsConnectivity, Overwrite, MsTeamsTenantOptions, NodeWizardMetaData) MS Teams Tenant} (requires a {@link #buildMsTeamsConnectivity(NodeWizardOptions, Builder, TelephonyViaSipStack, Overwrite, MsTeamsConnectivityOptions, NodeWizardMetaData) MS Teams Connectivity})</li>
 * <li>{@link #buildNode(NodeWizardOptions, Builder, MsTeamsTenant, boolean, Overwrite, TelephonyOptions, NodeWizardMetaData) Node} (requires a {@link #buildMsTeamsTenant(NodeWizardOptions, Builder, MsTeamsConnectivity, Overwrite, MsTeamsTenantOptions, NodeWizardMetaData) MS Teams Tenant})</li>
 * </ol>
 * <p>The whole set of objects can be created with the {@link #buildObjects(NodeWizardOptions, InNwInterfaceTable, boolean, Builder)}
 * method in one go.</p>
 * <pre>
 * NodeWizardOptions options = ...
 * ConfigStatusObjectTable.Builder builder = ...
 * InNwInterfaceTable interfaceTable = ...
 * TelephonyStack node = MicrosoftTeamsDirectRoutingUtils.buildObjects(
 *         options,
 *         interfaceTable,
 *         false,
 *         builder);
 * </pre>
 */
public final class MicrosoftTeamsDirectRoutingUtils {

    /** The preset product name for <b>Microsoft Teams Direct Routing</b>. */
    public static final String PRODUCT_NAME = "Microsoft Teams Direct Routing";

    /** The preset product {@link TelephonyStackPresetName name} for <b>Microsoft Teams Direct Routing</b>. */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("25C62528-9573-48BE-8ACF-8A5FAB7D12D2");

    /** The preset product {@link Count compatibility} version for <b>Microsoft Teams Direct Routing</b>. */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * Not instantiable.
     */
    private MicrosoftTeamsDirectRoutingUtils() {
    }

    /**
     * Build the complete set of config objects to successfully create a new <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options        the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param interfaceTable the interface table for the verification step (must not be {@code null})
     * @param voicemailSpecific {@code true} if the voicemail platform shall be used, otherwise {@code false}
     * @param builder        the {@link Builder} for the config objects (must not be {@code null})
     * @return the {@link TelephonyStack node} config object of the <b>Microsoft Teams Direct Routing</b> node
     */
    public static TelephonyStack buildObjects(
            final NodeWizardOptions options,
            final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific,
            final Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");
        // The same meta data instance, carrying this preset's NAME and COMPATIBILITY, is handed to
        // every step. All objects created for one node are therefore tagged with the same preset
        // identity.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // The object table is built from the builder before any of the objects below are added to
        // it. The peer whitelist step therefore verifies against the builder's content as it was
        // on entry to this method, not against the objects this method creates. Moving this line
        // further down would change what that verification sees.
        ConfigStatusObjectTable objectTable = builder.build();
        // One shared "nothing" overwrite is passed to every step. Each step then falls back to its
        // own default comment. In buildMsTeamsConnectivity below, that default is the comment from
        // the options' name page. To give every new object a fixed comment instead, replace this
        // single value.
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        // The steps run in dependency order. Each one consumes results of earlier ones and adds
        // its own object to the shared builder. The network controller comes first because the
        // peer whitelist, the SIP transport and the media negotiation all take it. It is an
        // Optional, so those steps must cope with its absence.
        PbOptional<NetworkController> networkController = buildNetworkController(
                options,
                builder,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);
        NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // This step takes the optional network controller from above, plus the interface table and
        // the object table snapshot, for its verification. Its result is optional and is passed on
        // as is to the SIP transport.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The SIP transport needs the controller, the mandatory security profile and the optional
        // whitelist. It must stay after all three of them.
        SipStack sipTransport = buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkPeerWhitelist,
                newInstanceComment,
                SipOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The ICE static mapping is independent of the SIP transport. It only has to exist before
        // the media negotiation, which takes it as input.
        NetworkStaticMapping iceNetworkStaticMapping = buildIceNetworkStaticMapping(
                options,
                builder,
                newInstanceComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);
        MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                options,
                builder,
                networkController,
                iceNetworkStaticMapping,
                newInstanceComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The client authentication profile is optional. An empty result is passed straight into
        // the SIP user agent, which is expected to handle an absent profile.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                SipAuthenticationOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The SIP user agent joins the transport, the media negotiation and the optional
        // authentication profile. It must follow all three.
        SipUserAgentStack sipUserAgent = buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                newInstanceComment,
                SipUserAgentOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The SIP node's name is created here as a fresh UUID-based name and passed in explicitly.
        // buildMsTeamsConnectivity later reads it back through sipNode.getName(), so the
        // connectivity object refers to this exact name. Every call to buildObjects produces a
        // different name, so repeated calls create separate SIP nodes rather than reusing one.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        TelephonyViaSipStack sipNode = buildSipNode(
                options,
                builder,
                sipUserAgent,
                sipNodeName,
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The connectivity must come after the SIP node, because it stores that node's name.
        MsTeamsConnectivity msTeamsConnectivity = buildMsTeamsConnectivity(
                options,
                builder,
                sipNode,
                newInstanceComment,
                MsTeamsConnectivityOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The tenant takes the connectivity built just above. This uses the overload with a
        // mandatory connectivity, not the one with optional arguments.
        MsTeamsTenant msTeamsTenant = buildMsTeamsTenant(
                options,
                builder,
                msTeamsConnectivity,
                newInstanceComment,
                MsTeamsTenantOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // The node is the last object built. The voicemail flag reaches only this step; no other
        // step in this method receives it.
        TelephonyStack node = buildNode(
                options,
                builder,
                msTeamsTenant,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData);
        // Only the final node is returned. All other created objects can be reached only through
        // the builder they were added to.
        return node;
    }

    /**
     * Build the optional {@link NetworkController} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param newInstanceConfig the config part of the new {@link NetworkController} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the optional {@link NetworkController} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static PbOptional<NetworkController> buildNetworkController(
            final NodeWizardOptions options,
            final Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // This and the other delegating builders pass every argument through unchanged to
        // MicrosoftTeamsUtils. Any argument checks and defaults for those steps happen there, not
        // in this class.
        return MicrosoftTeamsUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link NetworkSecurityProfile} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options              the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder              the {@link Builder} for the config objects (must not be {@code null})
     * @param newInstanceConfig    the config part of the new {@link NetworkSecurityProfile} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link NetworkSecurityProfile} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options,
            final Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The security profile is mandatory. Unlike the controller, it is returned without an
        // Optional, and the SIP transport relies on it being present.
        return MicrosoftTeamsUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the optional {@link NetworkPeerWhitelist} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param networkController the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) NetworkController}
     * @param interfaceTable    the interface table for the verification step (must not be {@code null})
     * @param objectTable       the complete object table for the verification step (must not be {@code null})
     * @param newInstanceConfig the config part of the new {@link NetworkPeerWhitelist} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the optional {@link NetworkPeerWhitelist} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            final NodeWizardOptions options,
            final Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The whitelist is the only step that receives the object table snapshot and the interface
        // table. Both are forwarded untouched.
        return MicrosoftTeamsUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link SipStack} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options                   the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder                   the {@link Builder} for the config objects (must not be {@code null})
     * @param networkController         the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) NetworkController}
     * @param networkSecurityProfile    the mandatory {@link NetworkSecurityProfile}
     * @param networkPeerWhitelist      the optional {@link #buildNetworkPeerWhitelist(NodeWizardOptions, Builder, Optional, InNwInterfaceTable, ConfigStatusObjectTable, Overwrite, NetworkPeerWhitelistOptions, NodeWizardMetaData) NetworkPeerWhitelist}
     * @param newInstanceConfig         the config part of the new {@link SipStack SIP Transport} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link SipStack} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static SipStack buildSipTransport(
            final NodeWizardOptions options,
            final Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkSecurityProfile networkSecurityProfile,
            final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            final Overwrite<String> newInstanceComment,
            final SipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The transport is built purely from the results of earlier steps plus the given config.
        // The optional controller and the optional whitelist are forwarded without being
        // unwrapped.
        return MicrosoftTeamsUtils.buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkPeerWhitelist,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the {@link NetworkStaticMapping} config object for Interactive Connectivity Establishment (ICE)
     * of a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param newInstanceConfig the config part of the new {@link NetworkStaticMapping} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link NetworkStaticMapping} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static NetworkStaticMapping buildIceNetworkStaticMapping(
            final NodeWizardOptions options,
            final Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildIceNetworkStaticMapping(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the {@link MediaNegotiationViaSdpStack} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options                the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder                the {@link Builder} for the config objects (must not be {@code null})
     * @param networkController      the optional {@link #buildNetworkController(NodeWizardOptions, Builder, Overwrite, NetworkControllerOptions, NodeWizardMetaData) NetworkController}
     * @param iceNetworkStaticMapping the {@link NetworkStaticMapping} for the <b>Microsoft Teams Direct Routing</b> node
     * @param newInstanceConfig      the config part of the new {@link MediaNegotiationViaSdpStack} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link MediaNegotiationViaSdpStack} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            final NodeWizardOptions options,
            final Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkStaticMapping iceNetworkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The media negotiation receives the same optional controller instance as the SIP
        // transport. Both therefore see the same presence or absence of a controller.
        return MicrosoftTeamsUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                iceNetworkStaticMapping,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the optional {@link SipAuthenticationStack} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param newInstanceConfig the config part of the new {@link SipAuthenticationStack} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the optional {@link SipAuthenticationStack} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            final NodeWizardOptions options,
            final Builder builder,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link SipUserAgentStack} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options                  the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder                  the {@link Builder} for the config objects (must not be {@code null})
     * @param sipTransport             the mandatory {@link SipStack}
     * @param mediaNegotiation         the mandatory {@link MediaNegotiationViaSdpStack}
     * @param clientAuthenticationProfile the optional {@link SipAuthenticationStack}
     * @param newInstanceConfig        the config part of the new {@link SipUserAgentStack} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link SipUserAgentStack} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The optional authentication profile is forwarded as given. An empty Optional here means
        // the user agent is built without one.
        return MicrosoftTeamsUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link TelephonyViaSipStack SIP node} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param sipUserAgent      the mandatory {@link SipUserAgentStack}
     * @param sipNodeName       the {@link CsObjectRecordName name} for the {@link TelephonyViaSipStack}
     * @param newInstanceConfig the config part of the new {@link TelephonyViaSipStack SIP node} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link TelephonyViaSipStack SIP node} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static TelephonyViaSipStack buildSipNode(
            final NodeWizardOptions options,
            final Builder builder,
            final SipUserAgentStack sipUserAgent,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The given name is forwarded unchanged, so the SIP node gets exactly the name the caller
        // chose.
        return MicrosoftTeamsUtils.buildSipNode(
                options,
                builder,
                sipUserAgent,
                sipNodeName,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link MsTeamsConnectivity} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param sipNode           the mandatory {@link TelephonyViaSipStack SIP node}
     * @param newInstanceConfig the config part of the new {@link MsTeamsConnectivity} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link MsTeamsConnectivity} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static MsTeamsConnectivity buildMsTeamsConnectivity(
            final NodeWizardOptions options,
            final Builder builder,
            final TelephonyViaSipStack sipNode,
            final Overwrite<String> newInstanceComment,
            final MsTeamsConnectivityOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // This is the only builder in this class that does its own work instead of delegating, so
        // it checks its own arguments. A null argument fails here, before anything is added to the
        // builder. The comment overwrite is checked as well, even though it may hold "nothing".
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipNode, "sipNode");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");
        // The config starts from the given instance's values, and then only the two SIP node names
        // are replaced. All other options keep whatever the caller passed in, for example the
        // default instance.
        MsTeamsConnectivityOptions.Builder config = newInstanceConfig.newBuilder();
        // The cloud and the SBA SIP node name are both set to the same SIP node. This preset thus
        // routes both through a single node. Any values for these two names in the incoming config
        // are always overwritten.
        config.setCloudSipNodeName(sipNode.getName());
        config.setSbaSipNodeName(sipNode.getName());
        // The meta data wraps the node wizard meta data, so this object carries the same preset
        // tag as the objects built by the delegating steps.
        MsTeamsConnectivityAnynodefeMetaData metaData = MsTeamsConnectivityAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        // Every call creates a fresh UUID-based record name. Calling this method twice yields two
        // distinct connectivity objects, both pointing at the same SIP node.
        MsTeamsConnectivity result = MsTeamsConnectivity.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build();
        // The object is registered in the builder before it is returned. The caller gets the same
        // instance that was added, and no second add is needed.
        builder.msTeamsConnectivitys().add(result);
        return result;
    }

    /**
     * Build the mandatory {@link MsTeamsTenant} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param msTeamsConnectivity the mandatory {@link MsTeamsConnectivity}
     * @param newInstanceConfig the config part of the new {@link MsTeamsTenant} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link MsTeamsTenant} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            final NodeWizardOptions options,
            final Builder builder,
            final MsTeamsConnectivity msTeamsConnectivity,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return MicrosoftTeamsUtils.buildMsTeamsTenant(
                options,
                builder,
                msTeamsConnectivity,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link MsTeamsTenant} config object for a <b>Microsoft Teams Direct Routing</b> node
     * from an optional {@link MsTeamsConnectivity} and an optional {@link MediaNegotiationMsTeamsExt}.
     *
     * @param options              the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder              the {@link Builder} for the config objects (must not be {@code null})
     * @param msTeamsConnectivity    the optional {@link MsTeamsConnectivity}
     * @param mediaNegotiationMsTeamsExt the optional {@link MediaNegotiationMsTeamsExt}
     * @param newInstanceConfig    the config part of the new {@link MsTeamsTenant} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link MsTeamsTenant} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            final NodeWizardOptions options,
            final Builder builder,
            final PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
            final PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt,
            final Overwrite<String> newInstanceComment,
            final MsTeamsTenantOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // This overload accepts an optional connectivity and an optional media negotiation
        // extension. Either one may be empty, and it is handed to MicrosoftTeamsUtils as is.
        // buildObjects does not use this overload.
        return MicrosoftTeamsUtils.buildMsTeamsTenant(
                options,
                builder,
                msTeamsConnectivity,
                mediaNegotiationMsTeamsExt,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Build the mandatory {@link TelephonyStack node} config object for a <b>Microsoft Teams Direct Routing</b> node.
     *
     * @param options           the <b>Microsoft Teams Direct Routing</b> instance configuration page (must not be {@code null})
     * @param builder           the {@link Builder} for the config objects (must not be {@code null})
     * @param msTeamsTenant       the mandatory {@link MsTeamsTenant}
     * @param newInstanceConfig the config part of the new {@link TelephonyStack node} (must not be {@code null})
     * @param nodeWizardMetaData the {@link NodeWizardMetaData}
     * @return the {@link TelephonyStack node} config object for a <b>Microsoft Teams Direct Routing</b> node
     */
    public static TelephonyStack buildNode(
            final NodeWizardOptions options,
            final Builder builder,
            final MsTeamsTenant msTeamsTenant,
            final boolean voicemailSpecific,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // The voicemail flag is forwarded untouched. Whether the voicemail platform is used is
        // decided by the delegate.
        return MicrosoftTeamsUtils.buildNode(
                options,
                builder,
                msTeamsTenant,
                voicemailSpecific,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }
}
