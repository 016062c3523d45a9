package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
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
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRouteAnynodefeMetaData;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnRoute;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.SipuaRfc4028Flags;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * Utilities for building a node corresponding to the selection made on the
 * Deutsche Telekom node basis page of the node wizard.
 */
public final class DeutscheTelekomDeutschlandlanSipTrunkUtils {
    /**
     * Name of the product ("Deutsche Telekom DeutschlandLAN SIP-Trunk (1TR118)").
     */
    public static final String PRODUCT_NAME =
            "Deutsche Telekom DeutschlandLAN SIP-Trunk (1TR118)";

    /**
     * Short name of the product ("DeutschlandLAN SIP-Trunk").
     */
    public static final String PRODUCT_NAME_SHORT =
            "DeutschlandLAN SIP-Trunk";

    /**
     * Name of the corresponding preset ("6A519074-9EB7-41EF-BF59-9BCF18F4F332").
     */
    public static final TelephonyStackPresetName NAME =
            TelephonyStackPresetName.newInstance(
                    "6A519074-9EB7-41EF-BF59-9BCF18F4F332");

    /**
     * Compatibility number ("1").
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * The base for the unique comment proposal; ConfigStatusObjectTableUtils.proposeUniqueComment
     * receives it together with the object table.
     */
    private static final String BASE_OBJECTS_COMMENT = "DeutschlandLAN";

    private DeutscheTelekomDeutschlandlanSipTrunkUtils() {
        // This utility class is not supposed to be instantiated.
    }

    /**
     * Builds the {@linkplain TelephonyStack node} corresponding to the selection
     * made on the Deutsche Telekom node basis page of the node wizard.
     * @param options the node wizard options
     * @param interfaceTable The interface table of the node.
     *                       This is needed for the creation of the local
     *                       {@linkplain NetworkPeerWhitelist network peer whitelist}.
     * @param voicemailSpecific specifies whether the created node is supposed to be
     *                          {@linkplain NodeWizardMetaData#getVoicemailSpecific()
     *                          specific for voice mailboxes}.
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @return the new {@linkplain TelephonyStack node}
     */
    public static TelephonyStack buildObjects(final NodeWizardOptions options,
            final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        final NodeWizardMetaData nodeWizardMetaData =
                NodeWizardUtils.buildMetaData(
                        NAME,
                        COMPATIBILITY);

        final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage =
                options.getDeutscheTelekomNodeBasisPage();
        // Nothing is forced here, so the node-level objects (registration, SIP node, node) fall
        // back to the name page comment through their orElse calls. The base objects get the
        // unique proposal instead.
        final Overwrite<String> newInstanceComment =
                Overwrite.nothing();

        final PbOptional<SipUserAgentStack> sipUserAgent;
        final PbOptional<SipRoutesPlainRoute> plainTransportConnection;
        // Both branches must assign sipUserAgent and plainTransportConnection. In the reference
        // branch either may be empty, and every later step accepts empty values.
        switch (deutscheTelekomNodeBasisPage.getSelection()) {
            case USE_REFERENCE:
                // The lookup goes from node to backend SIP node, then to a registration, then to
                // its plain route. Any missing link yields empty rather than an error.
                plainTransportConnection = findPlainTransportConnection(
                        options,
                        builder);
                sipUserAgent = findSipUserAgent(
                        options,
                        builder);
                break;
            case CREATE_NEW: {
                // Snapshot of the table taken before any base object of this run is added. The
                // comment proposal and the peer whitelist below see only objects that existed
                // before.
                final ConfigStatusObjectTable objectTable = builder.build();
                final Overwrite<String> newBaseObjectComment =
                        Overwrite.with(
                                getBaseObjectCommentProposal(objectTable));

                final PbOptional<NetworkController> networkController =
                        buildNetworkController(
                                options,
                                builder,
                                newInstanceComment,
                                NetworkControllerOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final NetworkSecurityProfile networkSecurityProfile =
                        buildNetworkSecurityProfile(
                                options,
                                builder,
                                newBaseObjectComment,
                                NetworkSecurityProfileOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final PbOptional<NetworkStaticMapping> networkStaticMapping =
                        buildNetworkStaticMapping(
                                options,
                                builder,
                                networkController,
                                newBaseObjectComment,
                                NetworkStaticMappingOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final PbOptional<NetworkMapping> networkMapping =
                        buildNetworkMapping(
                                options,
                                builder,
                                networkStaticMapping,
                                newBaseObjectComment,
                                NetworkMappingOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                        buildNetworkPeerWhitelist(
                                options,
                                builder,
                                networkController,
                                interfaceTable,
                                objectTable,
                                newBaseObjectComment,
                                NetworkPeerWhitelistOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final SipStack sipTransport =
                        buildSipTransport(
                                options,
                                builder,
                                networkController,
                                networkSecurityProfile,
                                networkMapping,
                                networkPeerWhitelist,
                                newBaseObjectComment,
                                SipOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                final MediaNegotiationViaSdpStack mediaNegotiation =
                        buildMediaNegotiation(
                                options,
                                builder,
                                networkController,
                                networkMapping,
                                newBaseObjectComment,
                                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                                nodeWizardMetaData);
                sipUserAgent = PbOptional.of(
                        buildSipUserAgent(
                                options,
                                builder,
                                sipTransport,
                                mediaNegotiation,
                                newBaseObjectComment,
                                SipUserAgentOptions.getDefaultInstance(),
                                nodeWizardMetaData));
                plainTransportConnection = buildPlainTransportConnection(
                        options,
                        builder,
                        sipTransport,
                        newBaseObjectComment,
                        SipRoutesPlainOptions.getDefaultInstance(),
                        nodeWizardMetaData);
                break;
            }
            default:
                throw new UnimplementedEnumError(
                        deutscheTelekomNodeBasisPage.getSelection());
        }

        // Built in both branches, because the registration, SIP node and node are always new
        // objects even when the base objects are reused.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                buildClientAuthenticationProfile(
                        options,
                        builder,
                        newInstanceComment,
                        SipAuthenticationOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        final PbOptional<SipUserAgentRegistration> sipRegistration =
                buildSipRegistration(
                        options,
                        builder,
                        clientAuthenticationProfile,
                        plainTransportConnection,
                        sipUserAgent,
                        newInstanceComment,
                        SipUserAgentRegistrationOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        // No registrar is passed, so the SIP node relies only on the registration as its base
        // route.
        final TelephonyViaSipStack sipNode =
                buildSipNode(
                        options,
                        builder,
                        sipUserAgent,
                        PbOptional.empty(),
                        sipRegistration,
                        newInstanceComment,
                        TelephonyViaSipOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        final TelephonyStack node =
                buildNode(
                        options,
                        builder,
                        sipNode,
                        voicemailSpecific,
                        newInstanceComment,
                        TelephonyOptions.getDefaultInstance(),
                        nodeWizardMetaData);
        return node;
    }

    /**
     * Looks up if the specified node was created using the node wizard with
     * this preset and a sufficient compatibility number.
     *
     * @param node the node to check
     * @return if the specified node can be selected as reference for creating
     *         the associated node configuration
     */
    public static boolean isSelectableNode(
            final TelephonyStack node) {
        PbArguments.checkNotNull(node, "node");
        final NodeWizardMetaData nodeWizard = node
                .getAnynodefeMetaData()
                .getNodeWizard()
                .orElse(null);
        // Nodes created without the wizard carry no wizard metadata and can never serve as
        // reference.
        if (nodeWizard == null) {
            return false;
        }
        final int minimumCompatibility = 1;
        // Both the preset and the compatibility must match. Example: this preset with
        // compatibility 1 is selectable, but compatibility 0 or any other preset is not.
        return nodeWizard.getPreset().equals(NAME)
                && nodeWizard.getCompatibility().intValue()
                >= minimumCompatibility;
    }

    /**
     * Proposes a unique comment for the base objects (network, SIP, and
     * so on).
     * @param objectTable the object table
     * @return the proposed comment
     */
    public static String getBaseObjectCommentProposal(
            final ConfigStatusObjectTable objectTable) {
        return ConfigStatusObjectTableUtils.proposeUniqueComment(
                BASE_OBJECTS_COMMENT,
                objectTable);
    }

    /**
     * Builds the {@linkplain NetworkController recommended network controller}
     * for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain NetworkController network controller} to use
     */
    public static PbOptional<NetworkController> buildNetworkController(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkControllerOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Builds the {@linkplain NetworkSecurityProfile recommended network
     * security profile} for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain NetworkSecurityProfile network security profile}
     *         to use
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final NetworkSecurityProfileOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Builds the {@linkplain NetworkStaticMapping recommended network static
     * mapping} for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param networkController the
     *                          {@linkplain NetworkController network
     *                          controller} of the IP endpoint
     *                          using the
     *                          {@linkplain NetworkStaticMapping return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain NetworkStaticMapping network static mapping}
     *         to use
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final Overwrite<String> newInstanceComment,
            final NetworkStaticMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(
                options,
                builder,
                networkController,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Builds the {@linkplain NetworkMapping recommended network mapping}
     * for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param networkStaticMapping the
     *                             {@linkplain NetworkStaticMapping network
     *                             static mapping} of the IP endpoint
     *                             using the
     *                             {@linkplain NetworkMapping return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain NetworkMapping network mapping}
     *         to use
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkStaticMapping> networkStaticMapping,
            final Overwrite<String> newInstanceComment,
            final NetworkMappingOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(
                options,
                builder,
                networkStaticMapping,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Builds the {@linkplain NetworkPeerWhitelist recommended network peer
     * whitelist} for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param networkController the
     *                          {@linkplain NetworkController network
     *                          controller} of the IP endpoint
     *                          using the
     *                          {@linkplain NetworkPeerWhitelist return value}
     * @param interfaceTable The interface table of the node.
     *                       This is needed for the creation of the local
     *                       {@linkplain NetworkPeerWhitelist network peer whitelist}.
     * @param objectTable the object table
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain NetworkPeerWhitelist network peer whitelist}
     *         to use
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final InNwInterfaceTable interfaceTable,
            final ConfigStatusObjectTable objectTable,
            final Overwrite<String> newInstanceComment,
            final NetworkPeerWhitelistOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(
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
     * Finds the {@linkplain SipUserAgentStack SIP user agent} of the corresponding
     * product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @return the {@linkplain SipUserAgentStack SIP user agent}
     */
    public static PbOptional<SipUserAgentStack> findSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage =
                options.getDeutscheTelekomNodeBasisPage();

        // Find node
        final PbOptional<TelephonyStack> node = builder
                .telephonyStacks()
                .get(deutscheTelekomNodeBasisPage.getNodeName());
        // A missing referenced node yields empty, and the caller goes on building without a user
        // agent.
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // Find backend stack
        final PbOptional<TelephonyViaSipStack> sipNode = builder
                .telephonyViaSipStacks()
                .get(node.get().getConfig().getBackendStackName());
        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Find SIP user agent
        return builder
                .sipUserAgentStacks()
                .get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
    }

    /**
     * Builds the {@linkplain SipStack recommended SIP transport} for the
     * corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param networkController the {@linkplain NetworkController network
     *                          controller} of the
     *                          {@linkplain SipStack return value}
     * @param networkSecurityProfile the {@linkplain NetworkSecurityProfile
     *                               network security profile} of the
     *                               {@linkplain SipStack return value}
     * @param networkMapping the {@linkplain NetworkMapping network mapping} of
     *                       the {@linkplain SipStack return value}
     * @param networkPeerWhitelist the {@linkplain NetworkPeerWhitelist network
     *                             peer whitelist} of the
     *                             {@linkplain SipStack return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain SipStack SIP transport} to use
     */
    public static SipStack buildSipTransport(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final NetworkSecurityProfile networkSecurityProfile,
            final PbOptional<NetworkMapping> networkMapping,
            final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            final Overwrite<String> newInstanceComment,
            final SipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final SipOptions.Builder config = newInstanceConfig.newBuilder();

        // Disable the flow idle timeout
        final SipTransportLayerOptions.Builder transportOptions = config
                .getTransportOptions()
                .newBuilder();
        // Empty removes the idle limit instead of keeping the default value.
        transportOptions.setFlowMaxIdleTime(PbOptional.empty());

        // Only use explicit flows
        PbFlagSet<SiptpFlag> flags = transportOptions
                .getFlags()
                .orDefault(SipTransportLayerOptions.getFlagsDefault(
                        transportOptions.getDefaults()));
        // The flags are written only when the flag is missing, which leaves an already suitable
        // flag set untouched.
        if (!flags.getKnownFlags().contains(
                SiptpFlag.EXPLICIT_FLOWS_ONLY)) {
            flags = flags.addKnownFlags(
                    SiptpFlag.EXPLICIT_FLOWS_ONLY);
            transportOptions.setFlags(flags);
        }

        // transportOptions is a separate builder, and its changes take effect only once written
        // back here.
        config.setTransportOptions(transportOptions.build());

        return NodeWizardUtils.buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Builds the {@linkplain MediaNegotiationViaSdpStack recommended media
     * negotiation} for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param networkController the
     *                          {@linkplain NetworkController network
     *                          controller} of the IP endpoint
     *                          using the
     *                          {@linkplain MediaNegotiationViaSdpStack return value}
     * @param networkMapping the
     *                       {@linkplain NetworkMapping network mapping} of the
     *                       IP endpoint
     *                       using the
     *                       {@linkplain MediaNegotiationViaSdpStack return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain MediaNegotiationViaSdpStack media negotiation} to use
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<NetworkController> networkController,
            final PbOptional<NetworkMapping> networkMapping,
            final Overwrite<String> newInstanceComment,
            final MediaNegotiationViaSdpOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                networkMapping,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    /**
     * Creates the associated
     * {@linkplain SipAuthenticationStack client authentication
     * profile} for the corresponding product if needed.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain SipAuthenticationStack client authentication profile}
     *         to use
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final Overwrite<String> newInstanceComment,
            final SipAuthenticationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(
                options,
                builder,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);

    }

    /**
     * Builds the {@linkplain SipUserAgentStack recommended SIP user agent} for the
     * corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param sipTransport the {@linkplain SipStack SIP transport} of the
     *                     {@linkplain SipUserAgentStack return value}
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param mediaNegotiation the
     *                         {@linkplain MediaNegotiationViaSdpStack media
     *                         negotiation} of the
     *                         {@linkplain SipUserAgentStack return value}
     * @param newInstanceComment the comment for the new instance
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain SipUserAgentStack SIP user agent} to use
     */
    public static SipUserAgentStack buildSipUserAgent(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final MediaNegotiationViaSdpStack mediaNegotiation,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();

        config.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO,
                SipuaMapAddressIncomingSource.PCPI);
        config.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL);
        config.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.ROUTE);
        config.setMapAddressOutgoingTo(
                SipuaMapAddressOutgoingSource.REMOTE);

        // RFC 3311: disable the UPDATE method
        config.setRfc3311Enabled(false);

        // RFC 4028: minimum session expires and explicit refresh for
        // incoming calls
        config.setRfc4028MinSessionExpires(900);
        // Replaces the whole RFC 4028 flag set with this single flag.
        config.setRfc4028Flags(SipuaRfc4028Flags.INCOMING_EXPLICIT_REFRESH);

        // No authentication profiles on the SIP user agent itself
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
                PbOptional.empty();
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile =
                PbOptional.empty();

        return NodeWizardUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                clientAuthenticationProfile,
                serverAuthenticationProfile,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Finds a reference to a plain transport connection of the corresponding
     * product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @return the {@linkplain SipRoutesPlainRoute plain transport connection}
     */
    public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage =
                options.getDeutscheTelekomNodeBasisPage();

        // Find node
        final PbOptional<TelephonyStack> node = builder
                .telephonyStacks()
                .get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // Find backend stack
        final PbOptional<TelephonyViaSipStack> sipNode = builder
                .telephonyViaSipStacks()
                .get(node.get().getConfig().getBackendStackName());
        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Find plain transport connection
        final TelephonyViaSipRouteList baseRoutes =
                sipNode.get().getConfig().getBaseRoutes();
        // The first base route that resolves to a registration which itself names an existing
        // plain route wins. Routes that fail either lookup are skipped.
        for (TelephonyViaSipRoute baseRoute : baseRoutes) {
            final PbOptional<SipUserAgentRegistration> sipRegistration = builder
                    .sipUserAgentRegistrations()
                    .get(baseRoute.getSipRoutesRouteName());
            if (!sipRegistration.isPresent()) {
                continue;
            }
            final PbOptional<SipRoutesPlainRoute> result = builder
                    .sipRoutesPlainRoutes()
                    .get(sipRegistration
                            .get()
                            .getConfig()
                            .getSipRoutesRouteName());
            if (result.isPresent()) {
                return result;
            }
        }
        return PbOptional.empty();
    }

    /**
     * Replaces the plain transport connection of the corresponding product by
     * creating a new object.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param sipTransport the {@linkplain SipStack SIP transport} of the
     *                     {@linkplain SipUserAgentStack SIP user agent} of the
     *                     {@linkplain SipUserAgentRegistration SIP registration}
     *                     using the {@linkplain SipRoutesPlainRoute return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain SipRoutesPlainRoute plain transport connection}
     */
    public static PbOptional<SipRoutesPlainRoute> buildPlainTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final SipStack sipTransport,
            final Overwrite<String> newInstanceComment,
            final SipRoutesPlainOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipTransport, "sipTransport");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();
        final ProxyPageOptions proxyPage = options.getProxyPage();

        final SipRoutesPlainOptions.Builder config = newInstanceConfig.newBuilder();

        // The proxy page wins, and the remote SIP domain is the fallback. If both are empty, no
        // route set, flow IRI or options IRI is set, but the flow and options flags are still
        // enabled.
        PbOptional<SipsnIri> proxyIri = proxyPage.getIri();
        if (!proxyIri.isPresent()) {
            proxyIri = remoteSipDomainPage
                    .getSipDomain()
                    .toSipsnIri();
        }

        // Set "lr" parameter
        if (proxyIri.isPresent()) {
            final SipbnSipIri sipIri;
            try {
                // If the proxy IRI is not a SIP IRI, the whole transport connection is dropped.
                // Empty is returned and nothing is added to the builder, so the registration gets
                // no route name.
                sipIri = SipbnSipIri.decode(proxyIri.get());
            } catch (PbParsingException e) {
                return PbOptional.empty();
            }
            // The same IRI gains the "lr" parameter, e.g. sip:host becomes sip:host;lr. Route set,
            // flow IRI and options IRI all use this rewritten value.
            proxyIri = PbOptional.of(sipIri
                    .newBuilder()
                    .setLrParameter(true)
                    .encodeToIri());
        }

        // Set initial route set
        if (proxyIri.isPresent()) {
            final SipsnRoute route =
                    SipsnRoute.newInstance(proxyIri.get());
            // The capacity of 1 matches the single route added.
            final SipdiRouteSet.Builder routeSet =
                    SipdiRouteSet.Builder.newInstance(1);
            routeSet.add(route);
            config.setInitialRouteSet(routeSet.build());
        }

        // Set SIP transport
        config.setSipStackName(sipTransport.getName());

        // Starts from an empty set, not from the flags in newInstanceConfig. setFlags below
        // therefore replaces any preset flags.
        PbFlagSet<SiprtPlainFlag> flags =
                PbFlagSet.getEmptyInstance();

        // Set IRI and enable "flow" feature
        flags = flags.addKnownFlags(
                SiprtPlainFlag.FLOW,
                SiprtPlainFlag.FLOW_PRIVATE);
        if (proxyIri.isPresent()) {
            config.setFlowIri(proxyIri.get());
        }

        // Set IRI and enable "optionsLoad" feature
        flags = flags.addKnownFlags(
                SiprtPlainFlag.OPTIONS,
                SiprtPlainFlag.OPTIONS_LOAD);
        if (proxyIri.isPresent()) {
            config.setOptionsIri(proxyIri.get());
        }

        // Set flags
        config.setFlags(flags);

        final SipRoutesPlainRouteAnynodefeMetaData metaData =
                SipRoutesPlainRouteAnynodefeMetaData
                    .Builder
                    .newInstance()
                    .setNodeWizard(nodeWizardMetaData)
                    .build();
        // A new UUID name is used on every call, so repeated runs add new records instead of
        // colliding with existing ones.
        final PbOptional<SipRoutesPlainRoute> result =
                PbOptional.of(SipRoutesPlainRoute
                        .Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment.orElse(
                                options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .setAnynodefeMetaData(metaData)
                        .build());
        // Added only after everything is built, so an early return above leaves the builder
        // unchanged.
        builder.sipRoutesPlainRoutes().add(result.get());
        return result;
    }

    /**
     * Builds the {@linkplain SipUserAgentRegistration recommended SIP
     * registration} for the corresponding product.
     * @param options the node wizard options
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param clientAuthenticationProfile the
     *                                    {@linkplain SipAuthenticationStack client
     *                                    authentication profile} used for the
     *                                    {@linkplain SipUserAgentRegistration return value}
     * @param plainTransportConnection the
     *                                 {@linkplain SipRoutesPlainRoute plain
     *                                 transport connection} used by the
     *                                 {@linkplain SipUserAgentRegistration return value}
     * @param sipUserAgent the {@linkplain SipUserAgentStack SIP user agent} using the
     *                        {@linkplain SipUserAgentRegistration return value}
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain SipUserAgentRegistration SIP registration} to use
     */
    public static PbOptional<SipUserAgentRegistration> buildSipRegistration(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            final PbOptional<SipRoutesPlainRoute> plainTransportConnection,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final Overwrite<String> newInstanceComment,
            final SipUserAgentRegistrationOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(plainTransportConnection, "plainTransportConnection");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        final RemoteSipDomainPageOptions remoteSipDomainPage =
                options.getRemoteSipDomainPage();
        final ClientAuthenticationPageOptions clientAuthenticationPage =
                options.getClientAuthenticationPage();
        final SipRegistrationPageOptions sipRegistrationPage =
                options.getSipRegistrationPage();

        final SipUserAgentRegistrationOptions.Builder config = newInstanceConfig.newBuilder();

        // Limit the registration expiry
        config.setMaxExpires(240);

        config.setRfc6140(true);

        // Set SIP user agent
        if (sipUserAgent.isPresent()) {
            config.setSipUserAgentStackName(sipUserAgent.get().getName());
        }

        // Set address of record (falls back to the remote SIP domain)
        PbOptional<SipsnIri> aorIri = sipRegistrationPage.getAorIri();
        // Same fallback order as for the proxy: the page value first, then the remote SIP domain.
        if (!aorIri.isPresent()) {
            aorIri = remoteSipDomainPage
                    .getSipDomain()
                    .toSipsnIri();
        }
        if (aorIri.isPresent()) {
            final SipbnAddress aorAddr =
                    SipbnAddress.newInstance(aorIri.get());
            config.setAddressOfRecordAddress(aorAddr);
        }

        // Set registrar (falls back to the AOR without user and password)
        PbOptional<SipsnIri> domainIri = sipRegistrationPage.getRegistrarIri();
        // Without an explicit registrar, it is derived from the AOR with user and password
        // removed, e.g. sip:user@host becomes sip:host. If the AOR does not decode as a SIP IRI,
        // the registrar stays empty.
        if (!domainIri.isPresent()) {
            if (aorIri.isPresent()) {
                SipbnSipIri sipIri;
                try {
                    sipIri = SipbnSipIri.decode(aorIri.get());
                } catch (PbParsingException e) {
                    sipIri = null;
                }
                if (sipIri != null) {
                    domainIri = PbOptional.of(sipIri
                            .newBuilder()
                            .setUser(PbOptional.empty())
                            .setPassword(PbOptional.empty())
                            .encodeToIri());
                }
            }
        }
        // Written even when empty, so the value chosen here always replaces the registrar of
        // newInstanceConfig.
        config.setDomainIri(domainIri);

        // Set plain transport connection
        if (plainTransportConnection.isPresent()) {
            config.setSipRoutesRouteName(plainTransportConnection
                    .get()
                    .getName());
        }

        // Set credentials for client authentication
        if (clientAuthenticationProfile.isPresent()) {
            final SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicyBuilder =
                    SipDialogsClientAuthenticationPolicy.Builder.newInstance();

            // Credentials
            clientAuthenticationPolicyBuilder.setSipauthCredentials(
                    clientAuthenticationPage.getCredentials());

            // Client authentication profile
            clientAuthenticationPolicyBuilder.setSipAuthenticationStackName(
                    clientAuthenticationProfile
                    .get()
                    .getName());

            final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy =
                    clientAuthenticationPolicyBuilder.build();

            // One policy serves both ordinary (401) and proxy (407) authentication challenges.
            config.setClientAuthenticationPolicy(clientAuthenticationPolicy);
            config.setClientProxyAuthenticationPolicy(clientAuthenticationPolicy);
        }

        final SipUserAgentRegistrationAnynodefeMetaData metaData =
                SipUserAgentRegistrationAnynodefeMetaData
                    .Builder
                    .newInstance()
                    .setNodeWizard(nodeWizardMetaData)
                    .build();
        final PbOptional<SipUserAgentRegistration> result =
                PbOptional.of(SipUserAgentRegistration
                        .Builder
                        .newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment.orElse(
                                options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .setAnynodefeMetaData(metaData)
                        .build());
        builder.sipUserAgentRegistrations().add(result.get());
        return result;
    }

    /**
     * Replaces the base SIP node of the corresponding product
     * by creating a new object.
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param options the node wizard options
     * @param sipUserAgent the {@linkplain SipUserAgentStack SIP user agent}
     * @param sipRegistrar the
     *                     {@linkplain SipRegistrar SIP registrar}
     *                     using the {@linkplain TelephonyViaSipStack return
     *                     value} as backend or {@linkplain Optional#empty()}
     *                     if such a registrar does not exist
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @param sipRegistration the
     *                        {@linkplain SipUserAgentRegistration SIP registration}
     *                        used as base transport connection of the
     *                        {@linkplain TelephonyViaSipStack return value}
     * @return the {@linkplain TelephonyViaSipStack SIP node}
     */
    public static TelephonyViaSipStack buildSipNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final PbOptional<SipUserAgentStack> sipUserAgent,
            final PbOptional<SipRegistrar> sipRegistrar,
            final PbOptional<SipUserAgentRegistration> sipRegistration,
            final Overwrite<String> newInstanceComment,
            final TelephonyViaSipOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipRegistration, "sipRegistration");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage =
                options.getDeutscheTelekomNodeBasisPage();

        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        // Ignore the match of the base routes for outgoing calls
        config.setBaseRouteOutgoingIgnoreMatch(true);

        // Add transport connections
        TelephonyViaSipRouteList baseTransportConnections =
                TelephonyViaSipRouteList.getEmptyInstance();
        // Without a registration the SIP node gets an empty base route list.
        if (sipRegistration.isPresent()) {

            // Set match
            final TelMatch match = TelMatch
                .Builder
                .newInstance()
                .setExtensionRange(deutscheTelekomNodeBasisPage.getExtensionRange())
                .build();

            // Add transport connection
            final TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder =
                    TelephonyViaSipRouteList.Builder.newInstance(1);
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute
                            .Builder
                            .newInstance()
                            .setMatch(match)
                            .setSipRoutesRouteName(sipRegistration.get().getName())
                            .build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        // Always set, replacing any base routes in newInstanceConfig.
        config.setBaseRoutes(baseTransportConnections);

        final CsObjectRecordName sipNodeName =
                CsObjectRecordName.newUuidInstance();
        // Nothing is forced here, so the shared builder decides the local and remote SIP domains.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain =
                Overwrite.nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain =
                Overwrite.nothing();
        return NodeWizardUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                sipRegistrar,
                localSipDomain,
                remoteSipDomain,
                newInstanceComment,
                config.build(),
                nodeWizardMetaData);
    }

    /**
     * Replaces the base node of the corresponding product by creating a
     * new object.
     * @param builder the builder for the {@linkplain ConfigStatusObjectTable
     *                object table}
     * @param options the node wizard options
     * @param sipNode the base {@linkplain TelephonyViaSipStack SIP node}
     * @param voicemailSpecific specifies whether the created node is supposed to be
     *                          {@linkplain NodeWizardMetaData#getVoicemailSpecific()
     *                          specific for voice mailboxes}.
     * @param newInstanceComment the comment for the new instance
     * @param newInstanceConfig the configuration options that are forced for
     *                          presetting the new instance to be created
     * @param nodeWizardMetaData the node wizard metadata for the new instance to
     *                           be created
     * @return the {@linkplain TelephonyStack node}
     */
    public static TelephonyStack buildNode(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final TelephonyViaSipStack sipNode,
            final boolean voicemailSpecific,
            final Overwrite<String> newInstanceComment,
            final TelephonyOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        // Only the name of sipNode is used for the new node.
        PbArguments.checkNotNull(sipNode, "sipNode");

        // Create new node
        return NodeWizardUtils.buildNode(
                options,
                builder,
                PbOptional.of(sipNode.getName()),
                voicemailSpecific,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }
}
