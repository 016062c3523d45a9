package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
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
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * Algorithms for Zoom Contact Center.
 *
 */
public final class ZoomContactCenterUtils {

    /**
     * Name of the product supported by this class (in English).
     */
    public static final String PRODUCT_NAME = "Zoom Contact Center";

    /**
     * The name to detect this wizard and the network elements.
     */
    public static final TelephonyStackPresetName NAME = //
            TelephonyStackPresetName.newInstance("2995c471-1627-4399-8fd6-9a9949ac3bef");

    /**
     * Compatibility level described by algorithms in this class.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    // *****************************************************************************************************************
    // Configuration Options
    // *****************************************************************************************************************

    /**
     * Builds the {@link TelephonyViaSipOptions} for the SIP node of a Zoom operator.
     *
     * @return The default options for the Zoom operator SIP node.
     */
    public static TelephonyViaSipOptions getSipNodeOpitonsDefault() {
        TelephonyViaSipOptions.Builder telephonyViaSipOptionsBuilder = TelephonyViaSipOptions.Builder.newInstance();

        // Address Mapping
        TelephonyViaSipMap.Builder telephonyViaSipMapBuilder = telephonyViaSipOptionsBuilder.getMap().newBuilder();
        TelephonyViaSipMapAddress.Builder telephonyViaSipMapAddressBuilder = telephonyViaSipMapBuilder.getAddress()
                .newBuilder();
        // Starts from the default flags and adds the two IRI flags, so default flags stay set
        // rather than being replaced.
        telephonyViaSipMapAddressBuilder.setFlags(TelephonyViaSipMapAddress.getFlagsDefault()//
                .addKnownFlags(TelsipMapAddressFlag.SIP_USER_ROUTE_ASSERTED_IRI)//
                .addKnownFlags(TelsipMapAddressFlag.SIP_USER_LOCAL_TRANSPORT_IRI));
        telephonyViaSipMapBuilder.setAddress(telephonyViaSipMapAddressBuilder.build());
        // The map and address are immutable values, so each nested builder result has to be
        // written back into its parent before the options are built.
        telephonyViaSipOptionsBuilder.setMap(telephonyViaSipMapBuilder.build());

        return telephonyViaSipOptionsBuilder.build();
    }

    // *****************************************************************************************************************
    // Setup
    // *****************************************************************************************************************

    private ZoomContactCenterUtils() {
        // no instance
    }

    /**
     * Updates the internal status to add the objects described by the options of this wizard.
     *
     * @param options         The options of this node wizard.
     * @param interfaceTable  The interface table to use.
     * @param voicemailSpecific  true for Voicemail configuration, false for regular Telephony
     * @param builder         The target object table to add the objects to.
     * @return  Returns the built node.
     */
    public static TelephonyStack buildObjects(final NodeWizardOptions options, final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Meta Data
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // Empty Comments (No Overwrite)
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // Comment for base configuration objects
        final ConfigStatusObjectTable objectTable = builder.build();
        // Base objects (security profile, mappings, whitelist, transport, media, user agent) get
        // this product-based comment, while per-instance objects below keep the name page comment
        // via Overwrite.nothing().
        Overwrite<String> newBaseObjectComment =
                Overwrite.with(getBaseObjectCommentProposal(objectTable));

        // Meta Data for operator selection
        PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
        // The selected region is stored in the wizard meta data so every object built afterwards
        // carries it; this must happen before the first builder call that takes
        // nodeWizardMetaData.
        RegionNodeMetaData metaData = RegionNodeMetaData.Builder.newInstance().setRegion(region).build();
        nodeWizardMetaData = nodeWizardMetaData.newBuilder().setData(metaData.store()).build();

        // Network Controller
        PbOptional<NetworkController> networkController = //
                ZoomPhoneUtils.buildNetworkController(options, builder, newInstanceComment,
                    NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);

        // TLS Security Profile
        NetworkSecurityProfile networkSecurityProfile = //
                ZoomPhoneUtils.buildNetworkSecurityProfile(options, builder, newBaseObjectComment,
                        NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);

        // Reverse Static Mapping
        PbOptional<NetworkStaticMapping> networkStaticMapping = //
                ZoomPhoneUtils.buildNetworkStaticMapping(options, builder, networkController, newBaseObjectComment,
                        NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // Reverse Mapping
        PbOptional<NetworkMapping> networkMapping = //
                ZoomPhoneUtils.buildNetworkMapping(options, builder, networkStaticMapping, newBaseObjectComment,
                        NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);

        // Peer Whitelist
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = //
                ZoomPhoneUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable,
                        objectTable, newBaseObjectComment, NetworkPeerWhitelistOptions.getDefaultInstance(),
                        nodeWizardMetaData);

        // SIP Transport
        SipStack sipTransport = //
                ZoomPhoneUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile,
                        networkMapping, networkPeerWhitelist, newBaseObjectComment,
                        SipOptions.getDefaultInstance(), nodeWizardMetaData);

        // Media Negotiation
        MediaNegotiationViaSdpStack mediaNegotiation = //
                ZoomPhoneUtils.buildMediaNegotiation(options, builder, networkController, networkMapping,
                        newBaseObjectComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);

        // SIP User Agent
        PbOptional<SipUserAgentStack> sipUserAgent = //
                PbOptional.of(ZoomPhoneUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, newBaseObjectComment,
                        SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData));

        // Common Components of operator specific patterns
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // SIP Load Balancing Stack
        PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = //
                buildSipLoadBalancingStack(options, builder, sipNodeName, newInstanceComment,
                    SipLoadBalancingOptions.getDefaultInstance(), nodeWizardMetaData);

        // SIP Node
        TelephonyViaSipStack sipNode = ZoomPhoneUtils.buildSipNode(options, builder, sipNodeName, sipUserAgent, PbOptional.empty(),
                sipLoadBalancingStack, newInstanceComment, getSipNodeOpitonsDefault(), nodeWizardMetaData);

        // Node
        TelephonyStack node = ZoomPhoneUtils.buildNode(options, builder, sipNode, voicemailSpecific,
                newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        return node;
    }

    /**
     * Checks if the provided node is selectable by this wizard.
     *
     * @param node  The node to check.
     * @return true: Load option in Node Wizard, false: hide option.
     */
    public static boolean isSelectableNode(final TelephonyStack node) {
        PbArguments.checkNotNull(node, "node");

        // A node without node wizard meta data was not created by any wizard, so it is never
        // selectable here.
        NodeWizardMetaData nodeWizard = node.getAnynodefeMetaData().getNodeWizard()
                .orElse(null);
        if (nodeWizard == null) {
            return false;
        }

        // The threshold is fixed at 1, so any node tagged with this preset at compatibility 1 or
        // higher is offered, including nodes written by a later compatibility level than
        // COMPATIBILITY.
        int minimumCompatibility = 1;
        // Both the preset name and the level must match; a node from another preset with a high
        // compatibility is still rejected.
        return nodeWizard.getPreset().equals(NAME) && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;
    }

    /**
     * Builds a proposal for a new base object's comment based on the product name.
     *
     * @param objectTable The object table used to make the comment unique.
     * @return A new unique comment for objects of this wizard.
     */
    public static String getBaseObjectCommentProposal(final ConfigStatusObjectTable objectTable) {
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
    }

    /**
     *  Builds the SIP request authentication configuration.
     *
     * @param options       The options of this node wizard.
     * @param builder       The target object table.
     * @param newInstanceComment  The new comment for new objects.
     * @param newInstanceConfig   The default options for the SIP authentication.
     * @param nodeWizardMetaData  The Node Wizard meta data to use for the new object.
     * @return  The new SIP authentication stack, if built.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
            Overwrite<String> newInstanceComment, SipAuthenticationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder,
                newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Find the plain transport connection for the given wizard options in the builder.
     *
     * @param options         The options of this node wizard.
     * @param builder         The object table with created objects.
     * @return The plain transport connection or empty if none found.
     */
    public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options.getDeutscheTelekomNodeBasisPage();
        // The node is looked up by the name entered on the basis page; if the wizard has not built
        // a node under that name yet, nothing is found.
        PbOptional<TelephonyStack> node = //
                builder.telephonyStacks().get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        PbOptional<TelephonyViaSipStack> sipNode = //
                builder.telephonyViaSipStacks().get(node.get().getConfig().getBackendStackName());
        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
        // Routes without a registration, or whose registration points to a non-plain route, are
        // skipped; the first match in route list order wins.
        for (TelephonyViaSipRoute baseRoute: baseRoutes) {
            PbOptional<SipUserAgentRegistration> sipRegistration = //
                    builder.sipUserAgentRegistrations().get(baseRoute.getSipRoutesRouteName());
            if (!sipRegistration.isPresent()) {
                continue;
            }
            PbOptional<SipRoutesPlainRoute> result = //
                    builder.sipRoutesPlainRoutes().get(sipRegistration.get().getConfig().getSipRoutesRouteName());
            if (result.isPresent()) {
                return result;
            }
        }
        return PbOptional.empty();
    }

    /**
     * Builds a standard transport connection for a Zoom operator from the options of this node wizard.
     *
     * @param options  The options of this node wizard.
     * @param builder  The target object table.
     * @param sipNodeName  The SIP Node name of the new Zoom operator.
     * @param assertedAddress  The address to use in p-asserted headers.
     * @param newInstanceComment  The new comment for new objects.
     * @param newInstanceConfig  The default configuration of the standard transport
     *                               connection object for a Zoom operator.
     * @param nodeWizardMetaData  The Node Wizard meta data to use for the new object.
     * @return The new standard transport connection object.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName, final SipbnAddress assertedAddress,
            final Overwrite<String> newInstanceComment, final StandardTransportConnectionOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {
        StandardTransportConnectionOptions config;
        {
            // Flow handling off, OPTIONS keep-alive on and the initial route set kept; these
            // override whatever newInstanceConfig carried for the same fields.
            final boolean flow = false;
            final boolean sendOptions = true;
            final boolean omitInitialRouteSet = false;

            config = newInstanceConfig.newBuilder()
                    .setProxyFlow(flow)
                    .setProxyOptions(sendOptions)
                    .setAssertedAddress(assertedAddress)
                    .setTelephonyViaSipStackName(sipNodeName)
                    .setProxy(true)
                    .setProxyOmitInitialRouteSet(omitInitialRouteSet)
                    .build();

            StandardTransportConnectionAnynodefeMetaData metaData = StandardTransportConnectionAnynodefeMetaData.Builder
                    .newInstance()
                    .setNodeWizard(nodeWizardMetaData)
                    .build();

            // The result is always present; Optional is kept for a uniform signature with the
            // other build methods.
            PbOptional<StandardTransportConnection> result = PbOptional.of(StandardTransportConnection.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                    .setConfig(config)
                    .setAnynodefeMetaData(metaData)
                    .build());
            // Added to the table before returning, so callers must not add the returned object
            // again or it would be duplicated.
            builder.standardTransportConnections().add(result.get());
            return result;
        }
    }

    /**
     * Builds the SIP Load Balancing Stack: Multiple transports can be used.
     *
     * @param options  The options for this node wizard.
     * @param builder  The target object table.
     * @param sipNodeName  The SIP Node name of the new Zoom operator.
     * @param newInstanceComment  The new comment for new objects.
     * @param newInstanceOptions  The default options of the SIP Load Balancing Stack.
     * @param nodeWizardMetaData  The Node Wizard meta data to use for the new object.
     * @return The new SIP Load Balancing Stack.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
            final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName, final Overwrite<String> newInstanceComment,
            final SipLoadBalancingOptions newInstanceOptions, final NodeWizardMetaData nodeWizardMetaData) {

        // Build Targets
        SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();
        // Each peer is created on its own
        SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();
        for (SiplbTargetAndName target : targets) {
            // Every target must carry an IRI; the asserted address and the proxy IRI below are
            // both derived from it.
            PbAsserts.assertPresent(target.getIri(), "target.getIri()");

            StandardTransportConnectionOptions.Builder targetOptionsBuilder = //
                    StandardTransportConnectionOptions.Builder.newInstance();
            targetOptionsBuilder.setProxyIri(target.getIri());

            // Each target gets its own connection with its own UUID name; a target with a null
            // name falls back to the name page comment.
            PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection(options,
                    builder, sipNodeName, SipbnAddress.newInstance(target.getIri().get()), Overwrite.ofNullable(target.getName()),
                    targetOptionsBuilder.build(), nodeWizardMetaData);
            // The load balancer refers to the connection only by its generated name, so the
            // connection must already be in the table.
            SiplbTarget newTarget = SiplbTarget.Builder.newInstance()
                    .setRouteName(targetConnection.get().getName())
                    .build();
            targetListBuilder.add(newTarget);
        }

        // Build Options
        SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        optionsBuilder.setTargets(targetListBuilder.build());
        // Failover in sequence means targets are tried in the order of the wizard's target list,
        // so that order matters.
        optionsBuilder.setFlags(SiplbFlag.FAILOVER, SiplbFlag.FAILOVER_SEQUENCE);

        // Build Node Object
        SipLoadBalancingStack newObject = SipLoadBalancingStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setVisible(true)
                .build();

        // Meta data is applied after building because the default meta data of the new object is
        // extended rather than replaced.
        SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject.getAnynodefeMetaData()
                .newBuilder()
                .setNodeWizard(nodeWizardMetaData)
                .build();
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();
        builder.sipLoadBalancingStacks().add(newObject);

        return PbOptional.of(newObject);
    }
}
