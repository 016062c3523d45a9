/*
 * Builds the chain of configuration objects that the node wizard creates for a Microsoft Azure
 * Communication Services telephony node, and returns the top-level telephony stack. buildObjects
 * is the entry point: it validates its inputs, derives wizard metadata from the preset name and
 * compatibility value, then calls the step methods in dependency order and passes each result to
 * the later steps that reference it. Each step method forwards its arguments unchanged to the
 * same-named MicrosoftTeamsUtils method, so the content of each object is decided there. This
 * class contributes the preset identity, the call order and the wiring between steps. All steps
 * share one object table builder, one new-instance comment and one metadata instance.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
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
 * Holds no state: every member is static and the constructor is private, so the class is used only
 * through its constants and static methods.
 */
public final class MicrosoftAzureCommunicationServicesUtils {
    // region - Class attribute
    // region - - Public
    // region - - - Fields
    public static final String PRODUCT_NAME = "Microsoft Azure Communication Services";
    /**
     * Preset identifier built from a fixed UUID string. It goes into the metadata that every step
     * receives, so changing it changes the preset name recorded for every object this class
     * produces.
     */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName.newInstance("48953981-a661-4b55-9cad-558dd07b7321");
    /**
     * Compatibility value 0, passed together with NAME to NodeWizardUtils.buildMetaData so that
     * the metadata records both values.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
    // endregion - - - Fields
    // endregion - - Public
    // endregion - Class Attribute

    // region - Class behavior
    private MicrosoftAzureCommunicationServicesUtils() {
        // inhibit instantiation of this utility class
    }

    // region - Public
    public static TelephonyStack buildObjects(
            NodeWizardOptions options,
            InNwInterfaceTable interfaceTable,
            boolean voicemailSpecific,
            ConfigStatusObjectTable.Builder builder) {
        // Only these three references are checked. voicemailSpecific is a primitive and cannot be
        // null, and the step methods below add no checks of their own before delegating.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata instance is built per call and handed to every step, so all objects created
        // in one run carry the same preset name and compatibility value.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // The table is built from the builder before any step runs. Only the peer whitelist step
        // receives it, together with the interface table.
        final ConfigStatusObjectTable objectTable = builder.build();

        // An Overwrite holding nothing, shared by every step as the comment setting for new
        // instances, so no comment text is supplied anywhere in this chain.
        final Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The controller comes first because the whitelist, SIP transport and media negotiation
        // steps all take it as input. Its result is optional, and an empty result is passed on as
        // it is rather than ending the run.
        final PbOptional<NetworkController> networkController =
                buildNetworkController(options, builder,
                        newInstanceComment, NetworkControllerOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Not optional, and its only consumer in this chain is the SIP transport step, so it must
        // be built before that step.
        final NetworkSecurityProfile networkSecurityProfile =
                buildNetworkSecurityProfile(options, builder,
                        newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Needs the controller from the first step plus the interface table and the table built at
        // entry. Its optional result is passed on to the SIP transport step.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                buildNetworkPeerWhitelist(options, builder,
                        networkController, interfaceTable, objectTable,
                        newInstanceComment, NetworkPeerWhitelistOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Must follow the controller, security profile and whitelist steps, because it references
        // all three results.
        final SipStack sipTransport =
                buildSipTransport(options, builder,
                        networkController, networkSecurityProfile, networkPeerWhitelist,
                        newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
        // Takes no earlier result, so it could run anywhere before media negotiation, which is the
        // only step that uses it.
        final NetworkStaticMapping iceNetworkStaticMapping =
                buildIceNetworkStaticMapping(options, builder,
                        newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Combines the optional controller with the ICE static mapping built just above.
        final MediaNegotiationViaSdpStack mediaNegotiation =
                buildMediaNegotiation(options, builder,
                        networkController, iceNetworkStaticMapping,
                        newInstanceComment, MediaNegotiationViaSdpOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Takes no earlier result. Its optional profile is handed on only to the SIP user agent
        // step.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                buildClientAuthenticationProfile(options, builder,
                        newInstanceComment, SipAuthenticationOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Joins the SIP transport, the media negotiation and the optional authentication profile,
        // so all three must already exist when this runs.
        final SipUserAgentStack sipUserAgent =
                buildSipUserAgent(options, builder,
                        sipTransport, mediaNegotiation, clientAuthenticationProfile,
                        newInstanceComment, SipUserAgentOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // A new UUID-based record name is created on every call instead of using a fixed one. It
        // is then passed explicitly into the SIP node step.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        // Wraps the user agent using the name generated above. The result is the only input from
        // this chain that the connectivity step takes.
        final TelephonyViaSipStack sipNode =
                buildSipNode(options, builder,
                        sipUserAgent, sipNodeName,
                        newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Uses the required (non-optional) connectivity form, so the single-object
        // buildMsTeamsTenant overload is chosen next.
        final MsTeamsConnectivity msTeamsConnectivity =
                buildMsTeamsConnectivity(options, builder,
                        sipNode,
                        newInstanceComment, MsTeamsConnectivityOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // Calls the overload that takes a plain MsTeamsConnectivity. The optional-based overload
        // with a Teams media-negotiation extension is not used on this path.
        final MsTeamsTenant msTeamsTenant =
                buildMsTeamsTenant(options, builder,
                        msTeamsConnectivity,
                        newInstanceComment, MsTeamsTenantOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // The top of the chain. voicemailSpecific is consumed only here, and no earlier step sees
        // it.
        final TelephonyStack node =
                buildNode(options, builder,
                        msTeamsTenant, voicemailSpecific,
                        newInstanceComment, TelephonyOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Only the top-level stack is returned. The intermediate objects are reachable only
        // through whatever the delegated builders recorded in the shared builder.
        return node;
    }
    // endregion - Public
    // endregion - Class Behavior

    // region - Auxiliary algorithms
    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            Overwrite<String> newInstanceComment,
            NetworkControllerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildNetworkController(options, objectTableBuilder,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Like every step method here, this forwards each parameter in the same order to
     * MicrosoftTeamsUtils. Unlike the controller step, its return type is not optional.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            Overwrite<String> newInstanceComment,
            NetworkSecurityProfileOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildNetworkSecurityProfile(options, objectTableBuilder,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Takes both the live builder and a table built from it earlier. Both are forwarded as they
     * are, together with the optional controller and the interface table.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            PbOptional<NetworkController> networkController,
            InNwInterfaceTable interfaceTable,
            ConfigStatusObjectTable objectTable,
            Overwrite<String> newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildNetworkPeerWhitelist(options, objectTableBuilder,
                networkController, interfaceTable, objectTable,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Takes the optional controller and the optional whitelist as they came from their steps, so
     * an empty value reaches MicrosoftTeamsUtils unchanged.
     */
    public static SipStack buildSipTransport(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            PbOptional<NetworkController> networkController,
            NetworkSecurityProfile networkSecurityProfile,
            PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            Overwrite<String> newInstanceComment,
            SipOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildSipTransport(options, objectTableBuilder,
                networkController, networkSecurityProfile, networkPeerWhitelist,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Has no dependency on other generated objects. It needs only the options, the builder, the
     * comment setting, the default config and the metadata.
     */
    public static NetworkStaticMapping buildIceNetworkStaticMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            Overwrite<String> newInstanceComment,
            NetworkStaticMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildIceNetworkStaticMapping(options, objectTableBuilder,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Passes the optional controller and the required ICE mapping through together, in the same
     * order as the MicrosoftTeamsUtils signature.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            PbOptional<NetworkController> networkController,
            NetworkStaticMapping iceNetworkStaticMapping,
            Overwrite<String> newInstanceComment,
            MediaNegotiationViaSdpOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildMediaNegotiation(options, objectTableBuilder,
                networkController, iceNetworkStaticMapping,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Returns an optional stack, and that same optional is later given as is to buildSipUserAgent.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            Overwrite<String> newInstanceComment,
            SipAuthenticationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildClientAuthenticationProfile(options, objectTableBuilder,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Three generated inputs are forwarded: transport, media negotiation and the optional
     * authentication profile. The caller must build all of them first.
     */
    public static SipUserAgentStack buildSipUserAgent(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            SipStack sipTransport,
            MediaNegotiationViaSdpStack mediaNegotiation,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            Overwrite<String> newInstanceComment,
            SipUserAgentOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildSipUserAgent(options, objectTableBuilder,
                sipTransport, mediaNegotiation, clientAuthenticationProfile,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * The SIP node name is supplied by the caller, not created here, so a caller using this method
     * directly chooses the name itself.
     */
    public static TelephonyViaSipStack buildSipNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            SipUserAgentStack sipUserAgent,
            CsObjectRecordName sipNodeName,
            Overwrite<String> newInstanceComment,
            TelephonyViaSipOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildSipNode(options, objectTableBuilder,
                sipUserAgent, sipNodeName, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * The SIP node is its only generated input. Its result is the required connectivity that the
     * single-object buildMsTeamsTenant overload expects.
     */
    public static MsTeamsConnectivity buildMsTeamsConnectivity(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            TelephonyViaSipStack sipNode,
            Overwrite<String> newInstanceComment,
            MsTeamsConnectivityOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildMsTeamsConnectivity(options, objectTableBuilder,
                sipNode, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * The overload used by buildObjects. It takes a required connectivity object and no
     * media-negotiation extension.
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            MsTeamsConnectivity msTeamsConnectivity,
            Overwrite<String> newInstanceComment,
            MsTeamsTenantOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildMsTeamsTenant(options, objectTableBuilder,
                msTeamsConnectivity, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * The second overload takes an optional connectivity and an optional Teams media-negotiation
     * extension, and forwards both unchanged to the matching MicrosoftTeamsUtils overload. Either
     * argument may therefore be empty when passed through.
     */
    public static MsTeamsTenant buildMsTeamsTenant(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
            PbOptional<MediaNegotiationMsTeamsExt> mediaNegotiationMsTeamsExt,
            Overwrite<String> newInstanceComment,
            MsTeamsTenantOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildMsTeamsTenant(options, objectTableBuilder,
                msTeamsConnectivity, mediaNegotiationMsTeamsExt,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds the top-level telephony stack from the tenant. The voicemailSpecific flag is
     * forwarded without being interpreted here.
     */
    public static TelephonyStack buildNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            MsTeamsTenant msTeamsTenant,
            boolean voicemailSpecific,
            Overwrite<String> newInstanceComment,
            TelephonyOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Use Microsoft Teams algorithm
        return MicrosoftTeamsUtils.buildNode(options, objectTableBuilder,
                msTeamsTenant, voicemailSpecific, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }
    // endregion - Auxiliary algorithms
}
