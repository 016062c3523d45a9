/*
 * Builds the configuration objects for one telephony node preset and returns the top-level
 * telephony stack that links them. Each step delegates to NodeWizardUtils with the same builder,
 * wizard options, metadata and comment overwrite, so every object is tagged with this preset's
 * name and compatibility value. Most steps pass their options through unchanged, but a few fix
 * specific settings: SDP security, SIP user agent address mapping, transport connection flags and
 * empty registrar and domains. Steps run in dependency order, because later objects take the
 * results of earlier ones, ending with the SIP node and then the telephony node.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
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
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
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
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.mns.MnsSecurity;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * TwinCap First SIP Trunk node wizard.
 */
public final class TwinCapFirstSipTrunkUtils {
    /**
     * Display name for the preset, kept as a public constant for callers.
     */
    public static final String PRODUCT_NAME = "TwinCap First SIP Trunk";
    /**
     * Preset identifier that buildObjects passes with COMPATIBILITY into the wizard metadata; it
     * is parsed once when the class loads.
     */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName.newInstance("2B184D89-C0B2-46C7-1F12-3FC88F46CB70");
    /**
     * Compatibility value paired with NAME in the metadata attached to every object this class
     * builds.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Only static members exist, so the private constructor blocks instantiation.
     */
    private TwinCapFirstSipTrunkUtils() {
        // no instances
    }

    /**
     * Builds the whole object chain for this preset into builder and returns the final telephony
     * stack. The null checks cover the three reference arguments, while voicemailSpecific is only
     * forwarded to buildNode. Because each step consumes earlier results, reordering the calls
     * would mean passing objects that do not exist yet, so keep the sequence when inserting a new
     * step.
     */
    public static TelephonyStack buildObjects(NodeWizardOptions options,
                                              InNwInterfaceTable interfaceTable,
                                              boolean voicemailSpecific,
                                              ConfigStatusObjectTable.Builder builder) {
        // Checks run before any object is added, so a null argument fails without leaving partial
        // entries in builder.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata instance is shared by all steps, so every created object carries the same
        // preset name and compatibility value.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // The table is built once, before any of the steps below run, and is handed only to the
        // peer whitelist step.
        ConfigStatusObjectTable objectTable = builder.build();

        // An Overwrite holding nothing is shared by every step, so no step is asked to overwrite
        // the comment of the instances it creates.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The controller result is optional and is fed to the static mapping, peer whitelist, SIP
        // transport and media negotiation steps, so it has to be built first.
        PbOptional<NetworkController> networkController = buildNetworkController(
                options, builder, newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);

        // Unlike most steps, the security profile comes back as a plain value, and it is passed
        // only to the SIP transport.
        NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                options, builder, newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);

        // Depends on the controller result; its own result feeds the network mapping in the next
        // step.
        PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
                options, builder, networkController, newInstanceComment,
                NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // Uses the static mapping from the previous step, and its result is reused by both the SIP
        // transport and the media negotiation.
        PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
                options, builder, networkStaticMapping, newInstanceComment,
                NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // Needs the interface table and the object table snapshot taken before these steps, in
        // addition to the controller.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                options, builder, networkController, interfaceTable, objectTable, newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);

        // Combines controller, security profile, mapping and whitelist into the SIP transport
        // stack, so all four must already exist.
        SipStack sipTransport = buildSipTransport(
                options, builder, networkController, networkSecurityProfile,
                networkMapping, networkPeerWhitelist, newInstanceComment,
                SipOptions.getDefaultInstance(), nodeWizardMetaData);

        // Goes through the local override, which forces SDP security to OFFER whatever the default
        // options hold.
        MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                options, builder, networkController, networkMapping, newInstanceComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);

        // The client authentication profile is handed only to the standard transport connection
        // below, not to the SIP user agent.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                buildClientAuthenticationProfile(options, builder, newInstanceComment,
                        SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);

        // Needs the SIP transport and the media negotiation; the user agent result is wrapped
        // later when the SIP node is built.
        SipUserAgentStack sipUserAgent = buildSipUserAgent(
                options, builder, sipTransport, mediaNegotiation, newInstanceComment,
                SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);

        // A fresh UUID-based name is created once here so that the transport connection and the
        // SIP node below receive the same name.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // Receives the pre-generated SIP node name and the client authentication profile; its
        // optional result is passed to buildSipNode.
        PbOptional<StandardTransportConnection> standardTransportConnection =
                buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile,
                        newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // Assembles the SIP node under sipNodeName from the user agent and the transport
        // connection.
        TelephonyViaSipStack sipNode = buildSipNode(
                options, builder, sipNodeName,
                sipUserAgent, standardTransportConnection,
                newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);

        // The last step; it takes the SIP node and the voicemail flag and produces the stack that
        // buildObjects returns.
        TelephonyStack node = buildNode(
                options,
                builder,
                sipNode,
                voicemailSpecific, newInstanceComment,
                TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        return node;
    }

    /**
     * Delegates unchanged, so the result and the handling of newInstanceConfig are those of
     * NodeWizardUtils.
     */
    public static PbOptional<NetworkController> buildNetworkController(NodeWizardOptions options,
                                                                     ConfigStatusObjectTable.Builder builder,
                                                                     Overwrite<String> newInstanceComment,
                                                                     NetworkControllerOptions newInstanceConfig,
                                                                     NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Delegates unchanged and returns the profile as a non-optional value, unlike the controller
     * step.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(NodeWizardOptions options,
                                                                     ConfigStatusObjectTable.Builder builder,
                                                                     Overwrite<String> newInstanceComment,
                                                                     NetworkSecurityProfileOptions newInstanceConfig,
                                                                     NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Forwards the controller result along with the options, without adding any preset-specific
     * settings.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            Overwrite<String> newInstanceComment,
            NetworkStaticMappingOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Forwards the static mapping result; the preset sets no mapping options of its own.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(NodeWizardOptions options,
                                                               ConfigStatusObjectTable.Builder builder,
                                                               PbOptional<NetworkStaticMapping> networkStaticMapping,
                                                               Overwrite<String> newInstanceComment,
                                                               NetworkMappingOptions newInstanceConfig,
                                                               NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Passes both the interface table and the object table on unchanged; no whitelist entries are
     * set here.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<NetworkController> networkController,
            InNwInterfaceTable interfaceTable,
            ConfigStatusObjectTable objectTable,
            Overwrite<String> newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable,
                objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Forwards all four network inputs and the given SIP options unchanged.
     */
    public static SipStack buildSipTransport(NodeWizardOptions options,
                                             ConfigStatusObjectTable.Builder builder,
                                             PbOptional<NetworkController> networkController,
                                             NetworkSecurityProfile networkSecurityProfile,
                                             PbOptional<NetworkMapping> networkMapping,
                                             PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
                                             Overwrite<String> newInstanceComment,
                                             SipOptions newInstanceConfig,
                                             NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile,
                networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Starts from the caller's options and overrides only the security setting before delegating,
     * so a caller cannot choose another SDP security mode through this method.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options,
                                                                    ConfigStatusObjectTable.Builder builder,
                                                                    PbOptional<NetworkController> networkController,
                                                                    PbOptional<NetworkMapping> networkMapping,
                                                                    Overwrite<String> newInstanceComment,
                                                                    MediaNegotiationViaSdpOptions newInstanceConfig,
                                                                    NodeWizardMetaData nodeWizardMetaData) {
        // A builder copy is used so the passed-in options object is left as given and only the
        // copy is changed.
        MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
        // Set after the copy, so OFFER replaces any security value the caller supplied.
        config.setSecurity(MnsSecurity.OFFER);
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping,
                newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Delegates unchanged; the returned optional profile is used only for the standard transport
     * connection.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment,
            SipAuthenticationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Delegates unchanged, forwarding the registrar user address match flag exactly as the caller
     * sets it.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(NodeWizardOptions options,
                                                                         ConfigStatusObjectTable.Builder builder,
                                                                         boolean useRegistrarUserAddressMatch,
                                                                         Overwrite<String> newInstanceComment,
                                                                         StaticUserDirectoryOptions newInstanceConfig,
                                                                         NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Delegates unchanged; the directory may be any Directory subtype wrapped in an optional.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            PbOptional<? extends Directory<?, ?>> directory,
            Overwrite<String> newInstanceComment,
            SipAuthenticationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils
                .buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig,
                        nodeWizardMetaData);
    }

    /**
     * Fixes two address mapping settings on a copy of the caller's options, then builds the user
     * agent with neither a client nor a server authentication profile, whatever options were
     * passed.
     */
    public static SipUserAgentStack buildSipUserAgent(NodeWizardOptions options,
                                                      ConfigStatusObjectTable.Builder builder,
                                                      SipStack sipTransport,
                                                      MediaNegotiationViaSdpStack mediaNegotiation,
                                                      Overwrite<String> newInstanceComment,
                                                      SipUserAgentOptions newInstanceConfig,
                                                      NodeWizardMetaData nodeWizardMetaData) {
        // Works on a builder copy so the two mapping settings below are applied on top of the
        // caller's other options.
        SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
        // The incoming remote destination mapping receives the TO and TARGET sources in this
        // order.
        config.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TO, SipuaMapAddressIncomingSource.TARGET);
        // The outgoing PAI mapping receives the LOCAL and SIPST sources in this order.
        config.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.SIPST);

        // Both profiles are left empty on purpose here, so no authentication stack is linked to
        // the user agent; client authentication is attached to the transport connection instead.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
        // config.build() carries the two fixed mappings together with the caller's other settings.
        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport,
                mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment,
                config.build(), nodeWizardMetaData);
    }

    /**
     * Delegates unchanged; the server authentication profile may be empty.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(NodeWizardOptions options,
                                                           ConfigStatusObjectTable.Builder builder,
                                                           SipStack sipTransport,
                                                           PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
                                                           Overwrite<String> newInstanceComment,
                                                           SipRegistrarOptions newInstanceConfig,
                                                           NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Delegates with three connection flags fixed to false, so callers can only change the other
     * options.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            CsObjectRecordName sipNodeName,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            Overwrite<String> newInstanceComment,
            StandardTransportConnectionOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // These three flags are fixed for this preset and cannot be changed through
        // newInstanceConfig.
        boolean flow = false;
        boolean sendOptions = false;
        boolean omitInitialRouteSet = false;
        // The flags go in the order flow, sendOptions, omitInitialRouteSet, matching the local
        // variables above.
        return NodeWizardUtils.buildStandardTransportConnection(
                options, builder, sipNodeName, clientAuthenticationProfile,
                flow, sendOptions, omitInitialRouteSet, newInstanceComment,
                newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Builds the SIP node with a standard transport connection, no registrar and no change to the
     * local or remote SIP domain.
     */
    public static TelephonyViaSipStack buildSipNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            CsObjectRecordName sipNodeName,
            SipUserAgentStack sipUserAgent,
            PbOptional<StandardTransportConnection> standardTransportConnection,
            Overwrite<String> newInstanceComment,
            TelephonyViaSipOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // Both domain overwrites hold nothing, so neither domain is set by this preset.
        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        // No registrar is linked to the SIP node for this preset.
        PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();

        // The user agent is wrapped in an optional here because the utility expects one, while
        // callers of this method pass a plain value.
        return NodeWizardUtils
                .buildSipNodeWithStandardTransportConnection(
                        options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar,
                        standardTransportConnection, localSipDomain, remoteSipDomain,
                        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Links the telephony node to the SIP node by name only and forwards the voicemail flag
     * unchanged.
     */
    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
                                           TelephonyViaSipStack sipNode, boolean voicemailSpecific,
                                           Overwrite<String>
                                                   newInstanceComment,
                                           TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // Checked before getName() is called, so a missing SIP node fails as a named argument
        // error instead of a bare null dereference.
        PbArguments.checkNotNull(sipNode, "sipNode");
        // Only the SIP node's name is passed on, wrapped as present, so the link refers to the
        // node by name rather than by the stack object.
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
}
