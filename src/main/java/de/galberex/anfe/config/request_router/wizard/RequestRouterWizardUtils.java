/*
 * Assembles the configuration objects for a request router in a shared config status table
 * builder, driven by the wizard's page options. The helpers create objects under fresh UUID names,
 * or under names taken from a page, register them in the builder and return them. Callers link
 * later objects to earlier ones by name, so the call order follows the dependencies: network
 * controller, security profile and peer whitelist come before the SIP transport, then media
 * negotiation, user agent and SIP node, then the load balancer with its transport connections, and
 * the router comes last. For remote targets the whole chain is built fresh. For a local SIP node,
 * the node's objects are read from the given object table, copied into new instances and relinked.
 * The builder is changed throughout the run and built once at the end.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.udp.InUdpOptions;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriUtils;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;

/**
 * Stateless holder of static helpers. The only state is the builder passed into every call, which
 * each helper changes by adding or replacing entries.
 */
public class RequestRouterWizardUtils {

    /**
     * Builds the objects for a request router track from the given {@link RequestRouterWizardOptions}.
     */
    public static Pair<ConfigStatusObjectTable, RequestRouter> buildObjects(ConfigStatusObjectTable.Builder builder,
                                                                              ConfigStatusObjectTable objectTable,
                                                                              RequestRouterWizardOptions options) {
        // These checks run before the builder is touched, so if one rejects its argument, nothing
        // has been added yet.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(options, "options");

        // This one string from the comment page is handed to every helper and becomes the comment
        // of the objects it creates. Transport connections append their IRI to it, and a newly
        // created network controller may take its own comment from the controller page instead.
        String newInstanceComment = options.getCommentPageOptions().getComment();
        RequestRouter result;

        // REMOTE_NODES builds a chain that references nothing already in the table. The
        // objectTable argument is read only in the LOCAL_NODE branch below.
        if (options.getLocalNodeTargetOptions().getSelection() == TargetSelection.REMOTE_NODES) {
            // Build the network controller
            NetworkController networkController = buildNetworkController(
                    builder,
                    NetworkControllerOptions.getDefaultInstance(),
                    PbOptional.<NetworkController>empty(),
                    options.getNetworkControllerPageOptions(),
                    options.getPortsPageOptions(),
                    newInstanceComment);

            // Build the network security profile
            NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                    builder,
                    newInstanceComment,
                    NetworkSecurityProfileOptions.getDefaultInstance(),
                    PbOptional.empty());

            // Build the network peer whitelist
            NetworkPeerWhitelist networkPeerWhitelist = buidNetworkPeerWhitelist(
                    builder,
                    newInstanceComment,
                    NetworkPeerWhitelistOptions.getDefaultInstance(),
                    PbOptional.of(networkController.getName()),
                    options.getLoadBalancerTargetsPageOptions());

            // Build the SIP transport. Requires controller, profile, and whitelist
            SipStack sipTransport = buildSipTransport(
                    builder,
                    newInstanceComment,
                    PbOptional.of(networkController.getName()),
                    PbOptional.of(networkSecurityProfile.getName()),
                    PbOptional.of(networkPeerWhitelist.getName()),
                    options.getPortsPageOptions(),
                    options.getFqdnPageOptions());

            // Build the media negotiation stack
            MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                    builder,
                    newInstanceComment,
                    networkController.getName(),
                    networkSecurityProfile.getName());

            // Build the SIP user agent stack. Requires sip transport and media negotiation.
            SipUserAgentStack sipUserAgent = buildSipUserAgent(
                    builder,
                    newInstanceComment,
                    mediaNegotiation.getName(),
                    sipTransport.getName());

            // Build the SIP node stack. Requires sip user agent.
            TelephonyViaSipStack sipNode = buildSipNode(
                    builder,
                    newInstanceComment,
                    sipUserAgent.getName());

            // Build the SIP load balancer. Requires sip node and its list of targets.
            SipLoadBalancingStack loadBalancingStack = buildSipLoadBalancer(
                    builder,
                    newInstanceComment,
                    options.getLoadBalancerTargetsPageOptions(),
                    sipNode.getName());

            // Finally, build the request router. Requires sip transport and SIP load balancer.
            result = buildRequestRouter(builder,
                                                   newInstanceComment,
                                                   sipTransport.getName(),
                                                   loadBalancingStack.getName());
        } else if (options.getLocalNodeTargetOptions().getSelection() == TargetSelection.LOCAL_NODE) {
            // Use a local SIP node: its stacks are copied so that the existing node stays unchanged.

            PbOptional<CsObjectRecordName> nodeName = options.getLocalNodeTargetOptions().getLocalSipNodeName();
            // The LOCAL_NODE path needs the chosen node's name, because every NodeUtils lookup
            // below is keyed by it. If the name is absent, the run stops here, before this branch
            // has added anything to the builder.
            PbAsserts.assertPresent(nodeName, "nodeName");

            // Copy the node's network controller
            NetworkController networkController = buildNetworkController(
                    builder,
                    NetworkControllerOptions.getDefaultInstance(),
                    NodeUtils.getSipTransportNetworkController(nodeName.get(), objectTable),
                    options.getNetworkControllerPageOptions(),
                    options.getPortsPageOptions(),
                    newInstanceComment);

            PbOptional<SipStack> oldSipTransport = NodeUtils.getSipTransport(nodeName.get(), objectTable);

            // If the node has no SIP transport, one is built from the page's ports and FQDN with
            // empty controller, profile and whitelist names. This gives the steps below a
            // transport to read and update in either case.
            if (!oldSipTransport.isPresent()) {
                oldSipTransport = PbOptional.of(buildSipTransport(
                        builder,
                        newInstanceComment,
                        PbOptional.empty(),
                        PbOptional.empty(),
                        PbOptional.empty(),
                        options.getPortsPageOptions(),
                        options.getFqdnPageOptions()));
            }
            
            SipOptions oldSipTransportOptions = oldSipTransport.get().getConfig();
            // Both variables start as the same value. The first is rebuilt with the page ports and
            // written back to the node's stack. The second becomes the base of the new transport.
            // Because the rebuild at 181 assigns a new value to oldSipTransportOptions, the port
            // change does not reach newSipTransportOptions.
            SipOptions newSipTransportOptions = oldSipTransport.get().getConfig();

            // Add these targets to the existing network peer whitelist if any
            PbOptional<NetworkPeerWhitelist> oldNetworkPeerWhitelist = NodeUtils.getSipTransportNetworkPeerWhitelist(nodeName.get(), objectTable);

            // Only an existing whitelist is extended in place. When the node has none, nothing is
            // replaced here, and a fresh whitelist is created further down from defaults.
            if (oldNetworkPeerWhitelist.isPresent()) {
                addLoadBalancerTargetsToNetworkPeerWhitelist(builder, oldNetworkPeerWhitelist.get(), options.getLoadBalancerTargetsPageOptions());
            }

            // Update ports on old SIP transport
            SipTransportLayerOptions.Builder oldSipTransportLayerOptions = oldSipTransportOptions.getTransportOptions().newBuilder();

            // Only the plain and TLS ports are overwritten. All other transport-layer settings of
            // the node's transport keep their values.
            oldSipTransportLayerOptions
                .setPort(options.getPortsPageOptions().getTransportPort())
                .setTlsPort(options.getPortsPageOptions().getTransportTlsPort());
            oldSipTransportOptions = oldSipTransportOptions.newBuilder()
                    .setTransportOptions(oldSipTransportLayerOptions.build())
                    .build();

            // The stack is rebuilt from its own builder, so it keeps its original name when it is
            // passed to replace below.
            oldSipTransport = PbOptional.of(oldSipTransport.get().newBuilder()
                    .setConfig(oldSipTransportOptions)
                    .build());

            builder.sipStacks().replace(oldSipTransport.get());

            // Replace network security profile
            NetworkSecurityProfile newNetworkSecurityProfile;
            PbOptional<NetworkSecurityProfile> oldNetworkSecurityProfile = NodeUtils.getNetworkSecurityProfile(nodeName.get(), objectTable);

            // With an existing profile, its options are copied and the FQDN page's additional SAN
            // is added if it is not already trusted. Without a profile, a new one is built from
            // defaults, trusting that SAN if one is given.
            if (oldNetworkSecurityProfile.isPresent()) {
                newNetworkSecurityProfile = buildNetworkSecurityProfileCopyOptions(
                        builder,
                        objectTable,
                        newInstanceComment,
                        oldNetworkSecurityProfile.get().getConfig(),
                        options.getFqdnPageOptions().getAdditionalSan());
            } else {
                newNetworkSecurityProfile = buildNetworkSecurityProfile(
                        builder,
                        newInstanceComment, 
                        NetworkSecurityProfileOptions.getDefaultInstance(),
                        options.getFqdnPageOptions().getAdditionalSan());
            }

            // Build or copy network peer whitelist
            NetworkPeerWhitelist newNetworkPeerWhitelist;
            // The copy starts from oldNetworkPeerWhitelist's config, which still holds the entries
            // from before the update at 172, because that helper reassigns only its own parameter.
            // The page targets are then appended to those entries, and the copy is bound to the
            // new controller.
            if (oldNetworkPeerWhitelist.isPresent()) {
                newNetworkPeerWhitelist = buidNetworkPeerWhitelist(
                        builder,
                        newInstanceComment,
                        oldNetworkPeerWhitelist.get().getConfig(),
                        PbOptional.of(networkController.getName()),
                        options.getLoadBalancerTargetsPageOptions());
            } else {
                newNetworkPeerWhitelist = buidNetworkPeerWhitelist(
                        builder,
                        newInstanceComment,
                        NetworkPeerWhitelistOptions.getDefaultInstance(),
                        PbOptional.of(networkController.getName()),
                        options.getLoadBalancerTargetsPageOptions());
            }

            // Point the new SIP transport at the new security profile, whitelist and network controller
            SipTransportLayerOptions.Builder newSipTransportLayerOptions = newSipTransportOptions.getTransportOptions().newBuilder()
                    .setNetworkSecurityProfileName(newNetworkSecurityProfile.getName())
                    .setNetworkPeerWhitelistName(newNetworkPeerWhitelist.getName())
                    .setNetworkControllerName(networkController.getName());

            // Only the three reference names change. Ports, override host and every other setting
            // come from the node's transport as it was read at 166.
            newSipTransportOptions = newSipTransportOptions.newBuilder()
                    .setTransportOptions(newSipTransportLayerOptions.build())
                    .build();

            // The fresh UUID name keeps the new transport apart from the node's own transport.
            // That one stays registered with its updated ports, so both stacks exist afterwards.
            SipStack newSipTransport = SipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setConfig(newSipTransportOptions)
                    .setComment(newInstanceComment)
                    .build();

            // This uses add rather than replace, since no entry under the new name exists yet.
            builder.sipStacks().add(newSipTransport);

            // Build new media negotiation stack supplied with new transport and DTLS profile
            PbOptional<MediaNegotiationViaSdpStack> oldMediaNegotiation = NodeUtils.getMediaNegotiation(nodeName.get(), objectTable);

            MediaNegotiationViaSdpOptions oldMediaNegotiationOptions;

            // If the node has no media negotiation stack, defaults stand in, so the new stack
            // still gets the three network references set below.
            if (oldMediaNegotiation.isPresent()) {
                oldMediaNegotiationOptions = oldMediaNegotiation.get().getConfig();
            } else {
                oldMediaNegotiationOptions = MediaNegotiationViaSdpOptions.getDefaultInstance();
            }

            // DTLS is pointed at the new security profile. Unlike buildMediaNegotiation, this path
            // also sets the peer whitelist name.
            MediaNegotiationNetworkOptions mediaNegotiationNetworkOptions = oldMediaNegotiationOptions.getNetworkOptions().newBuilder()
                    .setDtlsNetworkSecurityProfileName(newNetworkSecurityProfile.getName())
                    .setNetworkControllerName(networkController.getName())
                    .setNetworkPeerWhitelistName(newNetworkPeerWhitelist.getName())
                    .build();

            // The node's other media negotiation options are kept. Only the network options are
            // swapped for the relinked ones.
            MediaNegotiationViaSdpStack newMediaNegotiation = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setConfig(oldMediaNegotiationOptions.newBuilder()
                            .setNetworkOptions(mediaNegotiationNetworkOptions)
                            .build())
                    .setComment(newInstanceComment)
                    .build();

            builder.mediaNegotiationViaSdpStacks().add(newMediaNegotiation);

            // Build new SIP user agent stack supplied with new media negotiation and transport
            PbOptional<SipUserAgentStack> oldSipUserAgent =
                    NodeUtils.getSipUserAgent(nodeName.get(), objectTable);

            SipUserAgentOptions oldSipUserAgentOptions;

            // Same copy-or-default pattern as for media negotiation: if the node lacks a user
            // agent, a default one is relinked instead.
            if (oldSipUserAgent.isPresent()) {
                oldSipUserAgentOptions = oldSipUserAgent.get().getConfig();
            } else {
                oldSipUserAgentOptions = SipUserAgentOptions.getDefaultInstance();
            }

            // The existing user agent settings are kept. Only the base transport and the media
            // negotiation names are pointed at the new stacks.
            SipUserAgentOptions newSipUserAgentOptions = oldSipUserAgentOptions.newBuilder()
                    .setBaseSipStackName(newSipTransport.getName())
                    .setMediaMediaNegotiationViaSdpStackName(newMediaNegotiation.getName())
                    .build();

            SipUserAgentStack newSipUserAgent = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setConfig(newSipUserAgentOptions)
                    .setComment(newInstanceComment)
                    .build();

            builder.sipUserAgentStacks().add(newSipUserAgent);

            // Build new SIP node stack supplied with the new SIP user agent
            PbOptional<TelephonyViaSipStack> oldSipNode =
                    NodeUtils.getSipNode(nodeName.get(), objectTable);
            
            TelephonyViaSipOptions oldSipNodeOptions;

            // If the node lacks a SIP node stack, default options are used, so the copy still gets
            // a base user agent.
            if (oldSipNode.isPresent()) {
                oldSipNodeOptions = oldSipNode.get().getConfig();
            } else {
                oldSipNodeOptions = TelephonyViaSipOptions.getDefaultInstance();
            }

            // Only the base user agent name changes. All other settings of the node's SIP node are
            // carried into the copy.
            TelephonyViaSipOptions newSipNodeOptions = oldSipNodeOptions.newBuilder()
                    .setBaseSipUserAgentStackName(newSipUserAgent.getName())
                    .build();

            TelephonyViaSipStack newSipNode = TelephonyViaSipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setConfig(newSipNodeOptions)
                    .setComment(newInstanceComment)
                    .build();

            // The new SIP node is registered before the load balancer, whose transport connections
            // reference it by name.
            builder.telephonyViaSipStacks().add(newSipNode);

            // Build SIP load balancer
            SipLoadBalancingStack loadBalancingStack = buildSipLoadBalancer(
                    builder,
                    newInstanceComment,
                    options.getLoadBalancerTargetsPageOptions(),
                    newSipNode.getName());

            // Build actual request router
            result = buildRequestRouter(builder,
                                                   newInstanceComment,
                                                   newSipTransport.getName(),
                                                   loadBalancingStack.getName());
        } else {
            // Any selection other than the two handled values fails here. Nothing has been added
            // for it, because the checks come before any builder call.
            throw new UnimplementedEnumError(options.getLocalNodeTargetOptions().getSelection());
        }

        // The builder is built once, after the whole chain is registered. The returned router
        // refers by name to objects in that table.
        return Pair.newInstance(builder.build(), result);
    }

    /**
     * Appends a filter entry for each target IRI that converts to one, then writes the whitelist
     * back via replace. For example, with three target IRIs of which one has no filter form, two
     * entries are appended after the existing ones. The caller's whitelist object is not changed;
     * only the local parameter is reassigned to the rebuilt whitelist.
     */
    private static void addLoadBalancerTargetsToNetworkPeerWhitelist(ConfigStatusObjectTable.Builder builder,
                                                                     NetworkPeerWhitelist networkPeerWhitelist,
                                                                     LoadBalancerTargetsPageOptions loadBalancerTargetsPageOptions) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
        PbArguments.checkNotNull(loadBalancerTargetsPageOptions, "loadBalancerTargetsPageOptions");

        // Starting from the whitelist's current entries keeps them, and new entries follow them in
        // target order.
        NetworkPeerWhitelistOptions.Builder optionsBuilder = networkPeerWhitelist.getConfig().newBuilder();

        InFilterEntryList.Builder entriesBuilder = optionsBuilder.getEntries().newBuilder();

        for (SipsnIri iri : loadBalancerTargetsPageOptions.getTargetIris()) {
            PbOptional<InFilterEntry> entry = SipsnIriUtils.toInFilterEntry(iri);

            // IRIs with no filter-entry form are skipped silently. They still get a transport
            // connection in buildSipLoadBalancer.
            if (!entry.isPresent()) {
                continue;
            }

            entriesBuilder.add(entry.get());
        }

        optionsBuilder.setEntries(entriesBuilder.build());

        // The whitelist is rebuilt from its own builder, so it keeps its name for the replace
        // below.
        networkPeerWhitelist = networkPeerWhitelist.newBuilder()
                .setConfig(optionsBuilder.build())
                .build();

        builder.networkPeerWhitelists().replace(networkPeerWhitelist);
    }

    /**
     * Creates a SIP node stack whose only set option is the base user agent name. All other
     * options keep the values of a new options builder. It is registered under a fresh UUID name
     * and returned so the load balancer can reference it.
     */
    private static TelephonyViaSipStack buildSipNode(ConfigStatusObjectTable.Builder builder,
                                                    String newInstanceComment,
                                                    CsObjectRecordName sipUserAgentName) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(sipUserAgentName, "sipUserAgentName");

        TelephonyViaSipOptions.Builder optionsBuilder = TelephonyViaSipOptions.Builder.newInstance();

        optionsBuilder.setBaseSipUserAgentStackName(sipUserAgentName);

        TelephonyViaSipStack sipNode = TelephonyViaSipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment)
                .build();

        builder.telephonyViaSipStacks().add(sipNode);
        return sipNode;
    }

    /**
     * Creates a user agent stack linked to the given transport and media negotiation stacks by
     * name. It is registered under a fresh UUID name and returned for the SIP node to reference.
     */
    private static SipUserAgentStack buildSipUserAgent(ConfigStatusObjectTable.Builder builder,
                                                       String newInstanceComment,
                                                       CsObjectRecordName mediaNegotiationName,
                                                       CsObjectRecordName sipTransportName) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(mediaNegotiationName, "mediaNegotiationName");
        PbArguments.checkNotNull(sipTransportName, "sipTransportName");

        SipUserAgentOptions.Builder optionsBuilder = SipUserAgentOptions.Builder.newInstance();

        optionsBuilder
            .setBaseSipStackName(sipTransportName)
            .setMediaMediaNegotiationViaSdpStackName(mediaNegotiationName);

        SipUserAgentStack sipUserAgent = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment)
                .build();
        
        builder.sipUserAgentStacks().add(sipUserAgent);
        return sipUserAgent;
    }

    /**
     * Creates a media negotiation stack that names the controller and the DTLS security profile.
     * No peer whitelist name is set here. It is registered under a fresh UUID name and returned
     * for the user agent to reference.
     */
    private static MediaNegotiationViaSdpStack buildMediaNegotiation(ConfigStatusObjectTable.Builder builder,
                                                                     String newInstanceComment,
                                                                     CsObjectRecordName networkControllerName,
                                                                     CsObjectRecordName networkSecurityProfileName) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(networkControllerName, "networkControllerName");
        PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");

        MediaNegotiationViaSdpOptions.Builder optionsBuilder = MediaNegotiationViaSdpOptions.Builder.newInstance();

        // The names are set on a separate network options builder. They reach optionsBuilder only
        // through setNetworkOptions below; without that call they would be lost.
        MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = optionsBuilder.getNetworkOptions().newBuilder();

        networkOptionsBuilder
            .setNetworkControllerName(networkControllerName)
            .setDtlsNetworkSecurityProfileName(networkSecurityProfileName);

        optionsBuilder.setNetworkOptions(networkOptionsBuilder.build());

        MediaNegotiationViaSdpStack mediaNegotiation = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment)
                .build();

        builder.mediaNegotiationViaSdpStacks().add(mediaNegotiation);
        return mediaNegotiation;
    }

    /**
     * Copies the existing network controller under a new name, or builds one from the page options
     * if there is no existing network controller.
     */
    private static NetworkController buildNetworkController(ConfigStatusObjectTable.Builder builder,
                                                            NetworkControllerOptions defaultInstance,
                                                            PbOptional<NetworkController> oldNetworkController,
                                                            NetworkControllerPageOptions networkControllerPage,
                                                            PortsPageOptions portsPage,
                                                            String newInstanceComment) {
        // With no node controller, the page decides. Either the controller it names is looked up
        // and its port ranges are synced, or a new controller is created.
        if (!(oldNetworkController.isPresent())) {
            PbOptional<NetworkController> created = buildNetworkController(
                    builder,
                    NetworkControllerOptions.getDefaultInstance(),
                    networkControllerPage,
                    portsPage,
                    newInstanceComment);
            // The first call returns empty when the page asks to use an existing controller whose
            // name is not in the builder. The retry keeps the same page options but forces
            // CREATE_NEW, which always yields a controller. That is why created.get() is called
            // below without a check.
            if (!(created.isPresent())) {
                // No existing network controller was found, so create a new one.
                created = buildNetworkController(
                        builder,
                        NetworkControllerOptions.getDefaultInstance(),
                        networkControllerPage.newBuilder()
                            .setSelection(NetworkControllerSelection.CREATE_NEW)
                            .build(),
                        portsPage,
                        newInstanceComment);
            }
            return created.get();
        } else {
            // The node's controller config is copied unchanged under a fresh UUID name. The
            // controller page's choice and the ports page's ranges are not applied on this path.
            NetworkControllerOptions options = oldNetworkController.get().getConfig();

            NetworkController result = NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance()) 
                    .setConfig(options)
                    .setComment(newInstanceComment)
                    .build();

            // Only the copy is added; the node's own controller entry is left as it is.
            builder.networkControllers().add(result);

            return result;
        }
    }

    /**
     * Returns the controller named by the page under USE_REFERENCE, or a newly added one under
     * CREATE_NEW. A referenced controller is looked up only in the builder. Its UDP and TCP ranges
     * are overwritten with the ports page's ranges unless both already match. newInstanceConfig is
     * used only for CREATE_NEW. The result is empty only when the referenced name is not in the
     * builder.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            ConfigStatusObjectTable.Builder builder,
            NetworkControllerOptions newInstanceConfig,
            NetworkControllerPageOptions networkControllerPage,
            PortsPageOptions portsPage,
            String newInstanceComment)
    {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbOptional<NetworkController> result = PbOptional.empty();

        switch (networkControllerPage.getSelection())
        {
            case USE_REFERENCE:
                result = builder.networkControllers().get(networkControllerPage.getStackName());

                if (result.isPresent()) {
                    // Missing UDP or TCP options fall back to the class defaults, so there is
                    // always a range to compare and to set.
                    InUdpOptions udpOptions = result.get().getConfig().getUdpOptions()
                            .orDefault(NetworkControllerOptions.getUdpOptionsDefault());
                    InTcpOptions tcpOptions = result.get().getConfig().getTcpOptions()
                            .orDefault(NetworkControllerOptions.getTcpOptionsDefault());

                    PbOptional<InUdpPortRange> newUdpRange = portsPage.getUdpPortRange();
                    PbOptional<InUdpPortRange> currentUdpRange = udpOptions.getPortRange();

                    PbOptional<InTcpPortRange> newTcpRange = portsPage.getTcpPortRange();
                    PbOptional<InTcpPortRange> currentTcpRange = tcpOptions.getPortRange();

                    // Both pairs must match for the early exit. For example, with page UDP
                    // 10000-20000 equal to the current UDP range but a different TCP range, both
                    // ranges are rewritten, the UDP one to the same value.
                    if (newUdpRange.equals(currentUdpRange) && newTcpRange.equals(currentTcpRange)) {
                        // This break leaves the switch and returns the found controller as it is,
                        // with no replace.
                        break;
                    }

                    // The page's optional range is passed as is. The CREATE_NEW path differs: it
                    // sets a range only when one is present.
                    udpOptions = udpOptions.newBuilder()
                            .setPortRange(newUdpRange)
                            .build();

                    tcpOptions = tcpOptions.newBuilder()
                            .setPortRange(newTcpRange)
                            .build();
                    
                    NetworkControllerOptions config = result.get().getConfig().newBuilder()
                            .setUdpOptions(udpOptions)
                            .setTcpOptions(tcpOptions)
                            .build();

                    // The controller is rebuilt from its own builder, so it keeps the referenced
                    // name for the replace below.
                    result = PbOptional.of(result.get().newBuilder()
                            .setConfig(config)
                            .build());

                    builder.networkControllers().replace(result.get());
                }

                // otherwise no stack was found and the result stays empty
                break;
            // CREATE_NEW starts from newInstanceConfig and takes the page's new-instance values
            // where given. Otherwise it falls back to the default network filter, a fresh UUID
            // name and the caller's comment.
            case CREATE_NEW:
                {
                    NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();
                    configBuilder.setNetworkFilter(networkControllerPage.getNewInstanceNetworkFilter().orElse(NetworkFilter.getDefaultInstance()));
                    InDnsOptions dnsOptions = configBuilder.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault());

                    // Only present ranges are written. For example, with a UDP range present and
                    // the TCP range absent, the UDP options get the range and the TCP options stay
                    // as newInstanceConfig has them.
                    if (portsPage.getNewInstanceUdpPortRange().isPresent()) {
                        InUdpOptions udpOptions = configBuilder.getUdpOptions().orDefault(NetworkControllerOptions.getUdpOptionsDefault());
                        configBuilder.setUdpOptions(udpOptions.newBuilder()
                            .setPortRange(portsPage.getNewInstanceUdpPortRange().get())
                            .build());
                    }

                    if (portsPage.getNewInstanceTcpPortRange().isPresent()) {
                        InTcpOptions tcpOptions = configBuilder.getTcpOptions().orDefault(NetworkControllerOptions.getTcpOptionsDefault());
                        configBuilder.setTcpOptions(tcpOptions.newBuilder()
                            .setPortRange(portsPage.getNewInstanceTcpPortRange().get())
                            .build());
                    }

                    result = PbOptional.of(
                            NetworkController.Builder.newInstance(
                                    networkControllerPage.getNewInstanceStackName().orElse(CsObjectRecordName.newUuidInstance()))
                                    .setComment(networkControllerPage.getNewInstanceComment().orElse(newInstanceComment))
                                    .setConfig(configBuilder.build())
                                    .build());

                    // The controller is added under the page's name if one was given, so later
                    // lookups by that name find it.
                    builder.networkControllers().add(result.get());
                }
                break;
            default:
                // Any other selection value is rejected before anything is added.
                throw new UnimplementedEnumError(networkControllerPage.getSelection());
        }

        return result;
    }

    /**
     * Builds a new network security profile from the given {@link NetworkSecurityProfileOptions} and
     * optional trusted SAN.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            ConfigStatusObjectTable.Builder builder,
            String newInstanceComment,
            NetworkSecurityProfileOptions newInstanceConfig,
            PbOptional<CryX509San> trustedSan) {
        // The SAN optional is not checked here, unlike the three values above.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        NetworkSecurityProfileOptions.Builder configBuilder = newInstanceConfig.newBuilder();

        // The identity and trust set-up is forced to SET_UP_BELOW, overriding whatever
        // newInstanceConfig holds.
        configBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);

        // Without a SAN, the private trust options stay as newInstanceConfig has them. When a SAN
        // is given, it is appended without the duplicate check that
        // buildNetworkSecurityProfileCopyOptions makes.
        if (trustedSan.isPresent()) {
            DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder = configBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
            CryX509SanList.Builder trustedSansBuilder = digitalIdentityAndTrustOptionsBuilder.getTrustedSans().newBuilder();

            trustedSansBuilder.add(trustedSan.get());

            digitalIdentityAndTrustOptionsBuilder.setTrustedSans(trustedSansBuilder.build());
            configBuilder.setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptionsBuilder.build());
        }

        // The new profile gets a fresh UUID name, so the stacks linked to it below reference this
        // instance and not any profile it was based on.
        NetworkSecurityProfile result = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment)
                .setConfig(configBuilder.build())
                .build();

        builder.networkSecurityProfiles().replace(result);

        return result;
    }

    /**
     * Builds a new network peer whitelist with filter entries for the load balancer target IRIs,
     * optionally bound to the given network controller.
     */
    public static NetworkPeerWhitelist buidNetworkPeerWhitelist(
            ConfigStatusObjectTable.Builder builder,
            String newInstanceComment,
            NetworkPeerWhitelistOptions newInstanceConfig,
            PbOptional<CsObjectRecordName> networkControllerName,
            LoadBalancerTargetsPageOptions loadBalancerTargetsPageOptions) {
        // All five arguments are checked before the builder is touched.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(networkControllerName, "networkControllerName");
        PbArguments.checkNotNull(loadBalancerTargetsPageOptions, "loadBalancerTargetsPageOptions");

        // Entries already in newInstanceConfig are kept, and each target IRI with a filter-entry
        // form is appended after them. In the LOCAL_NODE copy, this means the old whitelist's
        // entries come first.
        NetworkPeerWhitelistOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        
        InFilterEntryList.Builder entriesBuilder = configBuilder.getEntries().newBuilder();

        for (SipsnIri iri : loadBalancerTargetsPageOptions.getTargetIris()) {
            PbOptional<InFilterEntry> entry = SipsnIriUtils.toInFilterEntry(iri);

            if (!entry.isPresent()) {
                continue;
            }

            entriesBuilder.add(entry.get());
        }

        configBuilder.setEntries(entriesBuilder.build());

        // Without a controller name, the stack name stays as newInstanceConfig has it. With one,
        // as in both callers in buildObjects, the whitelist is bound to that controller, replacing
        // any name copied from an old whitelist.
        if (networkControllerName.isPresent()) { 
            configBuilder.setStackName(networkControllerName.get());
        }

        NetworkPeerWhitelist result = NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment)
                .setConfig(configBuilder.build())
                .build();

        // The whitelist is registered under its fresh UUID name with add.
        builder.networkPeerWhitelists().add(result);

        return result;
    }

    /**
     * Creates a new profile under a fresh UUID name from an existing profile's options, optionally
     * trusting one more SAN. When a SAN is given, the trust options that apply to the old profile
     * are resolved with objectTable, or taken from defaults if none apply. The SAN is added once,
     * and the result is stored as the profile's private trust options. XzwoPrivateCryX509StackName
     * is cleared in every case.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfileCopyOptions(
            ConfigStatusObjectTable.Builder builder,
            ConfigStatusObjectTable objectTable,
            String newInstanceComment,
            NetworkSecurityProfileOptions oldInstanceConfig,
            PbOptional<CryX509San> trustedSan) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(oldInstanceConfig, "oldInstanceConfig");

        NetworkSecurityProfileOptions.Builder configBuilder = oldInstanceConfig.newBuilder();

        if (trustedSan.isPresent()) {
            // The resolved options are used rather than only the private ones, so trust settings
            // obtained through objectTable are carried into the private copy.
            DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder = oldInstanceConfig
                    .getRelevantDigitalIdentityAndTrustOptions(objectTable)
                    .orElse(DigitalIdentityAndTrustOptions.getDefaultInstance()).newBuilder();
            CryX509SanList.Builder trustedSansBuilder = digitalIdentityAndTrustOptionsBuilder.getTrustedSans().newBuilder();

            // Guards against duplicates. If the SAN is already trusted, the list is unchanged but
            // is still written back as the private options.
            if (!(trustedSansBuilder.contains(trustedSan.get()))) {
                trustedSansBuilder.add(trustedSan.get());
            }

            digitalIdentityAndTrustOptionsBuilder.setTrustedSans(trustedSansBuilder.build());
            configBuilder.setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptionsBuilder.build());
        }

        // This reset is unconditional, whether or not a SAN was given.
        configBuilder.setXzwoPrivateCryX509StackName(PbOptional.empty());

        NetworkSecurityProfile result = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment)
                .setConfig(configBuilder.build())
                .build();

        // The profile is registered under its new name; the old profile's entry is not touched
        // here.
        builder.networkSecurityProfiles().replace(result);

        return result;
    }

    /**
     * Builds the SIP transport stack from the given arguments.
     */
    public static SipStack buildSipTransport(
            ConfigStatusObjectTable.Builder builder,
            String newInstanceComment,
            PbOptional<CsObjectRecordName> networkControllerName,
            PbOptional<CsObjectRecordName> networkSecurityProfileName,
            PbOptional<CsObjectRecordName> networkPeerWhitelistName,
            PortsPageOptions portsOptions,
            FqdnPageOptions fqdnPageOptions) {
        // All the optionals must be non-null objects, though each may be empty.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(networkControllerName, "networkControllerName");
        PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
        PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
        PbArguments.checkNotNull(portsOptions, "portsOptions");
        PbArguments.checkNotNull(fqdnPageOptions, "fqdnPageOptions");

        SipOptions.Builder optionsBuilder = SipOptions.Builder.newInstance();

        SipTransportLayerOptions.Builder transportLayerOptionsBuilder = optionsBuilder.getTransportOptions().newBuilder();

        // The three names are optionals and are passed as they are. The LOCAL_NODE fallback passes
        // all three empty. The page's FQDN becomes the override host.
        transportLayerOptionsBuilder
            .setNetworkControllerName(networkControllerName)
            .setPort(portsOptions.getTransportPort())
            .setTlsPort(portsOptions.getTransportTlsPort())
            .setOverrideHost(fqdnPageOptions.getFqdn())
            .setNetworkSecurityProfileName(networkSecurityProfileName)
            .setNetworkPeerWhitelistName(networkPeerWhitelistName);

        optionsBuilder.setTransportOptions(transportLayerOptionsBuilder.build());
        
        // The transport gets a fresh UUID name, which the user agent and the router reference.
        SipStack result = SipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment)
                .setConfig(optionsBuilder.build())
                .build();

        builder.sipStacks().add(result);
        return result;
    }

    /**
     * Builds an outgoing transport connection for an egress request forwarding connection.
     */
    public static StandardTransportConnection buildTransportConnection(
            ConfigStatusObjectTable.Builder builder,
            SipsnIri uri,
            String newInstanceComment,
            CsObjectRecordName sipNodeName) {
        // sipNodeName is not checked here, unlike the other arguments.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(uri, "uri");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");

        StandardTransportConnectionOptions.Builder optionsBuilder = StandardTransportConnectionOptions.Builder.newInstance();

        // The connection is set to proxy towards the given IRI, with proxy options on, and is tied
        // to the given SIP node stack by name.
        optionsBuilder
            .setProxy(true)
            .setProxyIri(uri)
            .setProxyOptions(true)
            .setTelephonyViaSipStackName(sipNodeName);

        // The IRI's string form is appended to the comment, so the connections created for one
        // load balancer have distinct comments.
        StandardTransportConnection result = StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment + " " + uri)
                .setConfig(optionsBuilder.build())
                .build();

        builder.standardTransportConnections().add(result);
        return result;
    }

    /**
     * Builds a SIP load balancer with one target per target IRI.
     * 
     * This function also creates a transport connection for each target IRI.
     */
    public static SipLoadBalancingStack buildSipLoadBalancer(
            ConfigStatusObjectTable.Builder builder,
            String newInstanceComment,
            LoadBalancerTargetsPageOptions targetOptions,
            CsObjectRecordName sipNodeName) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(targetOptions, "targetOptions");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(sipNodeName, "sipNodeName");

        SipLoadBalancingOptions.Builder optionsBuilder = SipLoadBalancingOptions.Builder.newInstance();
        SiplbTargetList.Builder targetsBuilder = SiplbTargetList.Builder.newInstance();

        // One connection and one target are created per IRI, in list order, with no filtering. For
        // example, three IRIs add three connections plus this stack, four objects in all; an empty
        // list adds only a stack with no targets.
        for (SipsnIri targetIri : targetOptions.getTargetIris()) {
            StandardTransportConnection transportConnection = buildTransportConnection(
                    builder,
                    targetIri,
                    newInstanceComment,
                    sipNodeName);
            // Each target refers to its transport connection by route name.
            targetsBuilder.add(
                SiplbTarget.Builder.newInstance()
                    .setRouteName(transportConnection.getName())
                    .build()
            );
        }

        // The targets list is set only after the loop, so it holds one target per created
        // connection.
        optionsBuilder.setTargets(targetsBuilder.build());

        SipLoadBalancingStack result = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment)
                .build();

        // The load balancer is registered after its connections, and its name is what callers hand
        // to buildRequestRouter.
        builder.sipLoadBalancingStacks().add(result);
        return result;
    }

    /**
     * Thin wrapper around {@link RequestRouter.Builder}.
     */
	public static RequestRouter buildRequestRouter(
            ConfigStatusObjectTable.Builder builder,
            String newInstanceComment,
            CsObjectRecordName sipTransportName,
            CsObjectRecordName transportConnectionName) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(sipTransportName, "sipTransportName");
        // The value is checked under the message "transportConnection". Both callers in
        // buildObjects pass the load balancing stack's name here.
        PbArguments.checkNotNull(transportConnectionName, "transportConnection");

        RequestRouterOptions.Builder optionsBuilder = RequestRouterOptions.Builder.newInstance();
        
        SippxSideOptions.Builder primarySideOptionsBuilder = SippxSideOptions.Builder.newInstance();

        // The primary side uses the given SIP transport. No routes are set on it.
        primarySideOptionsBuilder.setSipstStackName(sipTransportName);

        // Primary side is inherently the source = ingress rules
        optionsBuilder.setPrimarySideOptions(primarySideOptionsBuilder.build());

        SippxSideOptions.Builder secondarySideOptionsBuilder = SippxSideOptions.Builder.newInstance();
        SippxSideRoute.Builder routeBuilder = SippxSideRoute.Builder.newInstance();

        // The secondary side gets exactly one route, to the name passed in as
        // transportConnectionName.
        routeBuilder.setSiprtRouteName(transportConnectionName);

        SippxSideRouteList.Builder routeListBuilder = SippxSideRouteList.Builder.newInstance();

        routeListBuilder.add(routeBuilder.build());

        // The secondary side reuses the SIP transport of the primary side.

        secondarySideOptionsBuilder.setSipstStackName(sipTransportName);
        secondarySideOptionsBuilder.setRoutes(routeListBuilder.build());
        // Both sides use the same transport. With this flag set on the secondary side, only the
        // primary side keeps ingress enabled.
        secondarySideOptionsBuilder.setDisableIngress(true);

        // Secondary side is inherently the egress rules
        optionsBuilder.setSecondarySideOptions(secondarySideOptionsBuilder.build());

        // The router gets a fresh UUID name and is the value returned from buildObjects.
        RequestRouter result = RequestRouter.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment)
                .build();

        // The router is added last, after every stack it references by name is in the builder.
        builder.requestRouters().add(result);
        return result;
    }

    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * methods.
     */
    private RequestRouterWizardUtils() {
    }
}
