/*
 * Builds the full chain of configuration objects for one telephony node preset and registers each
 * object in a shared ConfigStatusObjectTable.Builder. buildObjects calls the builders in
 * dependency order: network controller, security profile, mappings and peer whitelist, SIP
 * transport and media negotiation, user agent, load-balancing targets, SIP node and finally the
 * telephony node. Each call both adds its object to the builder and returns it, so later steps can
 * reference earlier ones. Every object carries the same wizard metadata, which holds the preset
 * identifier, the compatibility level and the selected region. isSelectableNode later recognises
 * nodes built this way through that metadata.
 */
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

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class ZoomPhoneProviderExchangeUtils {

    /*
     * Constants
     */

    public static final String PRODUCT_NAME = "Zoom Phone Provider Exchange";

    /**
     * Fixed preset identifier written into every created object's wizard metadata and compared by
     * isSelectableNode; changing it would stop existing nodes from being recognised as this
     * preset.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("5d4809f6-702d-4787-a604-9f26554655f4");

    /**
     * Compatibility level stamped into new metadata; isSelectableNode accepts stored levels at or
     * above its own minimum, which is also 1.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /*
     * Constructors
     */

    private ZoomPhoneProviderExchangeUtils() {
        // Prevent instance creation.
    }

    /*
     * Static methods
     */

    public static TelephonyStack buildObjects(
            final NodeWizardOptions options,
            final InNwInterfaceTable interfaceTable,
            final boolean voicemailSpecific,
            final ConfigStatusObjectTable.Builder builder) {

        // options, interfaceTable and builder are required; voicemailSpecific is a primitive and
        // needs no check.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // Holds no overwrite, so objects built with it take their comment from the name page (see
        // the orElse calls below) rather than a generated one.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // Snapshot of the table before any object of this run is added; the comment proposal and
        // the peer whitelist see only pre-existing objects.
        final ConfigStatusObjectTable objectTable = builder.build();

        // Base objects (profiles, mappings, transport, media, user agent) get the proposed comment
        // instead of the name-page comment, so they can be told apart from the node-level
        // instances.
        Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));

        final PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
        // The region stays optional; an unselected region is stored as absent in the region
        // metadata.
        final RegionNodeMetaData metaData = RegionNodeMetaData.Builder.newInstance().setRegion(region).build();
        // Replaces the plain metadata with a copy carrying the region data, so every object built
        // below records the region; it must run before the first builder call.
        nodeWizardMetaData = nodeWizardMetaData.newBuilder().setData(metaData.store()).build();

        // Controller is optional; its result is passed to the static mapping, whitelist, transport
        // and media builders, so it must be built first.
        final PbOptional<NetworkController> networkController = ZoomPhoneUtils.buildNetworkController(
                options,
                builder,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        final NetworkSecurityProfile networkSecurityProfile = ZoomPhoneUtils.buildNetworkSecurityProfile(
                options,
                builder,
                newBaseObjectComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Static mapping depends on the controller and feeds buildNetworkMapping on the next step.
        final PbOptional<NetworkStaticMapping> networkStaticMapping = ZoomPhoneUtils.buildNetworkStaticMapping(
                options,
                builder,
                networkController,
                newBaseObjectComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        final PbOptional<NetworkMapping> networkMapping = ZoomPhoneUtils.buildNetworkMapping(
                options,
                builder,
                networkStaticMapping,
                newBaseObjectComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The whitelist also receives the interface table and the pre-run object table snapshot.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = ZoomPhoneUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                networkController,
                interfaceTable,
                objectTable,
                newBaseObjectComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // SIP transport ties together the controller, security profile, mapping and whitelist
        // built above.
        final SipStack sipTransport = ZoomPhoneUtils.buildSipTransport(
                options,
                builder,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newBaseObjectComment,
                SipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        final MediaNegotiationViaSdpStack mediaNegotiation = ZoomPhoneUtils.buildMediaNegotiation(
                options,
                builder,
                networkController,
                networkMapping,
                newBaseObjectComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Wrapped in an optional because buildSipNode takes the user agent as PbOptional.
        final PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(ZoomPhoneUtils.buildSipUserAgent(
                options,
                builder,
                sipTransport,
                mediaNegotiation,
                newBaseObjectComment,
                SipUserAgentOptions.getDefaultInstance(),
                nodeWizardMetaData));

        // Name generated ahead of the SIP node so the load-balancing target connections can refer
        // to it before the node object itself exists; the same name is then passed to
        // buildSipNode.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack(
                options,
                builder,
                sipNodeName,
                newInstanceComment,
                SipLoadBalancingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        final TelephonyViaSipStack sipNode = ZoomPhoneUtils.buildSipNode(
                options,
                builder,
                sipNodeName,
                sipUserAgent,
                PbOptional.empty(),
                sipLoadBalancingStack,
                newInstanceComment,
                ZoomPhonePremisePeeringPbxUtils.getSipNodeOpitonsDefault(),
                nodeWizardMetaData);

        // The top-level node wraps the SIP node; it is returned, while all intermediate objects
        // stay only in the builder.
        final TelephonyStack node = ZoomPhoneUtils.buildNode(
                options,
                builder,
                sipNode,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData);

        return node;

    }

    public static boolean isSelectableNode(final TelephonyStack node) {

        PbArguments.checkNotNull(node, "node");

        // Nodes without wizard metadata were not created by a wizard preset and are never
        // selectable.
        final NodeWizardMetaData nodeWizard = node.getAnynodefeMetaData().getNodeWizard().orElse(null);
        if (nodeWizard == null) {
            return false;
        }

        // Oldest compatibility level still accepted; e.g. stored level 1 with this preset passes,
        // level 0 or a different preset fails.
        final int minimumCompatibility = 1;

        return nodeWizard.getPreset().equals(NAME) && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;

    }

    public static String getBaseObjectCommentProposal(final ConfigStatusObjectTable objectTable) {
        // Delegates to the object-table helper with the product name as the base text and the
        // snapshot as the set to check against.
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
    }

    /**
     * Plain pass-through to the general wizard helper with identical arguments.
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
     * Follows names through the builder's tables, returning empty as soon as a link is missing.
     */
    public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");

        // The starting node name is read from the basis page options.
        final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage =
                options.getDeutscheTelekomNodeBasisPage();

        final PbOptional<TelephonyStack> node = builder.telephonyStacks().get(deutscheTelekomNodeBasisPage.getNodeName());
        if (!node.isPresent()) {
            return PbOptional.empty();
        }

        // The telephony node's backend stack name identifies its SIP node.
        final PbOptional<TelephonyViaSipStack> sipNode =
                builder.telephonyViaSipStacks().get(node.get().getConfig().getBackendStackName());
        if (!sipNode.isPresent()) {
            return PbOptional.empty();
        }

        // Base routes are checked in list order, so the first one that resolves wins.
        final TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
        for (TelephonyViaSipRoute baseRoute : baseRoutes) {
            // A route name is looked up as a user-agent registration; routes that are not
            // registrations are skipped.
            final PbOptional<SipUserAgentRegistration> sipRegistration =
                    builder.sipUserAgentRegistrations().get(baseRoute.getSipRoutesRouteName());
            if (!sipRegistration.isPresent()) {
                continue;
            }

            // The registration's own route name then selects the plain route; e.g. routes A and B
            // where only B maps to a registration whose route has a plain entry yield B's plain
            // route.
            final PbOptional<SipRoutesPlainRoute> result = builder.sipRoutesPlainRoutes()
                    .get(sipRegistration.get().getConfig().getSipRoutesRouteName());
            if (result.isPresent()) {
                return result;
            }
        }

        return PbOptional.empty();
    }

    /**
     * Always returns a present optional; the connection is also added to the builder as a side
     * effect.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final SipbnAddress assertedAddress,
            final Overwrite<String> newInstanceComment,
            final StandardTransportConnectionOptions newInstanceConfig,
            final NodeWizardMetaData nodeWizardMetaData) {

        // Fixed connection settings: proxy flow off, OPTIONS sending on, initial route set kept.
        final boolean flow = false;

        final boolean sendOptions = true;

        final boolean omitInitialRouteSet = false;

        // Builds on newInstanceConfig, so values already set there (such as the proxy IRI from
        // buildSipLoadBalancingStack) survive unless overridden here.
        final StandardTransportConnectionOptions config = newInstanceConfig.newBuilder()
                .setProxyFlow(flow)
                .setProxyOptions(sendOptions)
                .setTelephonyViaSipStackName(sipNodeName)
                .setAssertedAddress(assertedAddress)
                .setProxy(true)
                .setProxyOmitInitialRouteSet(omitInitialRouteSet)
                .build();

        final StandardTransportConnectionAnynodefeMetaData metaData =
                StandardTransportConnectionAnynodefeMetaData.Builder.newInstance()
                        .setNodeWizard(nodeWizardMetaData)
                        .build();

        // Each connection gets a fresh UUID name; the comment comes from the overwrite when it
        // holds one, else from the name page.
        final PbOptional<StandardTransportConnection> result = PbOptional.of(
                StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                        .setConfig(config)
                        .setAnynodefeMetaData(metaData)
                        .build());

        // Registers the same instance that is returned, so callers can use its name as a route
        // reference.
        builder.standardTransportConnections().add(result.get());

        return result;

    }

    /**
     * Creates one transport connection per configured target and a failover load-balancing stack
     * over them.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
            final NodeWizardOptions options,
            final ConfigStatusObjectTable.Builder builder,
            final CsObjectRecordName sipNodeName,
            final Overwrite<String> newInstanceComment,
            final SipLoadBalancingOptions newInstanceOptions,
            final NodeWizardMetaData nodeWizardMetaData) {

        // Targets are added in the order of the wizard's target list, which keeps their order in
        // the stack.
        final SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();

        final SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();
        for (SiplbTargetAndName target : targets) {

            // Each target must carry an IRI; the get() calls below rely on it.
            PbAsserts.assertPresent(target.getIri(), "target.getIri()");

            final StandardTransportConnectionOptions.Builder targetOptionsBuilder =
                    StandardTransportConnectionOptions.Builder.newInstance();

            // The target IRI serves both as proxy IRI here and as asserted address in the call
            // below.
            targetOptionsBuilder.setProxyIri(target.getIri());

            final PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection(
                    options,
                    builder,
                    sipNodeName,
                    SipbnAddress.newInstance(target.getIri().get()),
                    Overwrite.ofNullable(target.getName()),
                    targetOptionsBuilder.build(),
                    nodeWizardMetaData);

            // get() is safe because buildStandardTransportConnection always returns a present
            // value; the target refers to the connection by its generated name.
            final SiplbTarget newTarget = SiplbTarget.Builder.newInstance()
                    .setRouteName(targetConnection.get().getName())
                    .build();

            targetListBuilder.add(newTarget);

        }

        // E.g. two targets give two connections and a two-entry target list with the failover
        // flag; an empty target list yields a stack with no targets.
        final SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        optionsBuilder.setTargets(targetListBuilder.build());
        optionsBuilder.setFlags(SiplbFlag.FAILOVER);

        SipLoadBalancingStack newObject =
                SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(optionsBuilder.build())
                        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                        .setVisible(true)
                        .build();

        // Starts from the metadata the built object already carries and adds the wizard data, then
        // rebuilds the object with it.
        final SipLoadBalancingStackAnynodefeMetaData lbStackMetaData =
                newObject.getAnynodefeMetaData().newBuilder().setNodeWizard(nodeWizardMetaData).build();
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();

        // Only the final object with metadata is registered; the earlier intermediate copy is
        // discarded.
        builder.sipLoadBalancingStacks().add(newObject);

        return PbOptional.of(newObject);

    }

}
