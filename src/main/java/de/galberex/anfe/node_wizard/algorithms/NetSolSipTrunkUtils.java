/*
 * Assembles the chain of configuration objects for one telephony preset by calling the shared
 * NodeWizardUtils steps in dependency order, and returns the top-level telephony stack.
 * buildObjects creates one wizard metadata value and one empty comment overwrite and hands both to
 * every step. Each later step consumes objects made by earlier ones: the network controller and
 * mappings feed the SIP transport and media negotiation, those two feed the user agent, and the
 * user agent plus a transport connection feed the SIP node, which the final node refers to by
 * name. Most public build methods only forward to NodeWizardUtils; media negotiation, user agent,
 * transport connection, SIP node and node adjust their arguments first.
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
 * Static-only holder. The private constructor blocks instantiation, and every method is callable
 * on its own, so a caller can rebuild a single step with its own config instead of running
 * buildObjects.
 */
public final class NetSolSipTrunkUtils {
    public static final String PRODUCT_NAME = "net-sol SIP-Trunk";
    /**
     * Fixed preset identifier. buildObjects passes it with COMPATIBILITY to
     * NodeWizardUtils.buildMetaData, so the metadata handed to every step names this preset.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("2B184789-20B2-46C7-AF12-3FC88F46CB70");
    /**
     * Compatibility level 0, stored next to NAME in the wizard metadata.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    private NetSolSipTrunkUtils() {
    }

    /**
     * Builds every object through the shared builder and returns only the top node. Each step gets
     * its type's default options as the new-instance config, except where a per-type method below
     * overrides fields. Intermediate results are passed along as locals and are not returned.
     */
    public static TelephonyStack buildObjects(final NodeWizardOptions options, final InNwInterfaceTable interfaceTable, final boolean voicemailSpecific, final ConfigStatusObjectTable.Builder builder) {
        // Only the reference arguments are checked here; voicemailSpecific is a primitive and
        // needs no check.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Created once and reused by all steps, so every object built in this call receives the
        // same metadata instance.
        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // The table is built before any of the steps below run, so it reflects the builder as it
        // stood on entry. It is used only by the peer-whitelist step.
        final ConfigStatusObjectTable objectTable = builder.build();

        // A single "no change" comment overwrite is shared by all steps, so this method sets no
        // comment on any new instance.
        final Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The controller comes back as an optional and is passed on unchanged to the static
        // mapping, whitelist, transport and media steps, which therefore must run after this one.
        final PbOptional<NetworkController> networkController = buildNetworkController(options, builder, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);

        final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);

        // Static mapping depends on the controller, and the general mapping on the line below
        // depends on the static mapping, so these two calls must stay in this order.
        final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        // The whitelist is the only step that receives the interface table and the object table
        // taken at entry.
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);

        // The transport needs all four network results above (controller, security profile,
        // mapping, whitelist), so it has to come after them.
        final SipStack sipTransport = buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
        final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);

        // This profile goes to the transport connection, not to the user agent; buildSipUserAgent
        // passes its own empty profiles.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(options, builder, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
        final SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, newInstanceComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);

        // A fresh UUID name is generated once and passed to both the transport connection and the
        // SIP node, so both refer to the same name; generating it separately for each call would
        // give two different names.
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        final PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(), nodeWizardMetaData);
        final TelephonyViaSipStack sipNode = buildSipNode(options, builder, sipNodeName, sipUserAgent, standardTransportConnection, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
        // The node receives only the SIP node's name (see buildNode), together with the caller's
        // voicemailSpecific flag.
        final TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        return node;
    }

    public static PbOptional<NetworkController> buildNetworkController(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkControllerOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static NetworkSecurityProfile buildNetworkSecurityProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkSecurityProfileOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final Overwrite<String> newInstanceComment, final NetworkStaticMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<NetworkMapping> buildNetworkMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkStaticMapping> networkStaticMapping, final Overwrite<String> newInstanceComment, final NetworkMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final InNwInterfaceTable interfaceTable, final ConfigStatusObjectTable objectTable, final Overwrite<String> newInstanceComment, final NetworkPeerWhitelistOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static SipStack buildSipTransport(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final NetworkSecurityProfile networkSecurityProfile, final PbOptional<NetworkMapping> networkMapping, final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, final Overwrite<String> newInstanceComment, final SipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Same signature as the shared step, but the security setting of the given config is always
     * replaced before forwarding.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final PbOptional<NetworkMapping> networkMapping, final Overwrite<String> newInstanceComment, final MediaNegotiationViaSdpOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // The caller's options are copied into a builder, so all fields except security keep the
        // values passed in.
        final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
        // Whatever security value the passed config held, OFFER is what reaches NodeWizardUtils.
        config.setSecurity(MnsSecurity.OFFER);
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final boolean useRegistrarUserAddressMatch, final Overwrite<String> newInstanceComment, final StaticUserDirectoryOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<? extends Directory<?, ?>> directory, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * The SIP transport and media negotiation must already be built. Two address-mapping settings
     * are fixed here, and both authentication profiles are forced empty.
     */
    public static SipUserAgentStack buildSipUserAgent(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport, final MediaNegotiationViaSdpStack mediaNegotiation, final Overwrite<String> newInstanceComment, final SipUserAgentOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        final SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
        // The incoming remote destination is mapped from two sources, TO and TARGET, passed in
        // this order; any other sources the caller's config held for this setting are replaced by
        // these two.
        config.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO, SipuaMapAddressIncomingSource.TARGET);
        // The outgoing P-Asserted-Identity mapping is set to the sources LOCAL and SIPST, in this
        // order.
        config.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.SIPST);

        // Both profiles are empty regardless of what buildObjects built. The client profile is
        // attached to the transport connection instead.
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
        final PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();

        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    public static PbOptional<SipRegistrar> buildSipRegistrar(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport, final PbOptional<SipAuthenticationStack> serverAuthenticationProfile, final Overwrite<String> newInstanceComment, final SipRegistrarOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Flow, sending OPTIONS and omitting the initial route set are all switched off. The rest
     * comes from the caller's config and the client authentication profile.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordName sipNodeName, final PbOptional<SipAuthenticationStack> clientAuthenticationProfile, final Overwrite<String> newInstanceComment, final StandardTransportConnectionOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        final boolean flow = false;
        final boolean sendOptions = false;
        final boolean omitInitialRouteSet = false;
        return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static TelephonyViaSipStack buildSipNode(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordName sipNodeName, final SipUserAgentStack sipUserAgent, final PbOptional<StandardTransportConnection> standardTransportConnection, final Overwrite<String> newInstanceComment, final TelephonyViaSipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // Both domain overwrites are "nothing", so neither the local nor the remote SIP domain is
        // set by this preset.
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

        // No registrar is attached, and buildObjects does not build one.
        final PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();

        // The user agent is required here and is wrapped as present. The
        // standard-transport-connection variant of the shared step is used, with the connection
        // passed through as an optional.
        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    public static TelephonyStack buildNode(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final TelephonyViaSipStack sipNode, final boolean voicemailSpecific, final Overwrite<String> newInstanceComment, final TelephonyOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // The explicit check is needed because the next line reads the SIP node's name; only that
        // name is forwarded, not the stack itself.
        PbArguments.checkNotNull(sipNode, "sipNode");
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
}
