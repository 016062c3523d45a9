/*
 * Builds the configuration objects for one SIP trunk telephony node and registers each of them in
 * a shared object-table builder. buildObjects calls the build steps in dependency order and feeds
 * each step's results into later ones: network controller, security profile, static and dynamic
 * mapping, peer whitelist, SIP transport, media negotiation, client authentication, user agent,
 * transport connection, SIP node and finally the telephony stack it returns. Every step delegates
 * to NodeWizardUtils, and a few first change the default options they are given. All objects get
 * the same preset metadata and the same comment overwrite.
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
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.SipuaRfc4028Flags;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Only static members; the private constructor below stops anyone from creating an instance.
 */
public final class GnTelSipTrunkUtils {

  public static final String PRODUCT_NAME = "gnTel SIP-Trunk";

  /**
   * Fixed preset identifier. buildObjects pairs it with COMPATIBILITY in
   * NodeWizardUtils.buildMetaData, and the resulting metadata is attached to every object the
   * steps create.
   */
  public static final TelephonyStackPresetName NAME = TelephonyStackPresetName
      .newInstance("2B183872-20B2-46C7-AF12-3FC88F46CB70");

  /**
   * Compatibility value stored next to NAME in the node wizard metadata. It is the unsigned
   * integer zero here.
   */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  private GnTelSipTrunkUtils() {}

  /**
   * Builds the full object chain into builder and returns the top telephony stack. The order of
   * calls matters because each step takes objects returned by earlier steps. voicemailSpecific is
   * used only by the last step. The optional results (controller, mappings, whitelist,
   * authentication, connection) are passed on as they come back, whether empty or not, and each
   * later step decides how to handle an empty one.
   */
  public static TelephonyStack buildObjects(final NodeWizardOptions options,
      final InNwInterfaceTable interfaceTable, final boolean voicemailSpecific,
      final ConfigStatusObjectTable.Builder builder) {
    // Only these three arguments are checked here, before any object is added to the builder. The
    // other arguments of the build steps are created inside this method.
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");
    // Built once and shared by every step, so all created objects carry the same preset name and
    // compatibility value.
    final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
    // Built from the builder before any step adds objects. It is handed only to the peer whitelist
    // step.
    final ConfigStatusObjectTable objectTable = builder.build();
    // The same Overwrite.nothing() value is passed to every step as the comment setting for new
    // instances.
    final Overwrite<String> newInstanceComment = Overwrite.nothing();

    // The controller result is optional and is reused by the static mapping, peer whitelist, SIP
    // transport and media negotiation steps. It must therefore be built before all of them.
    final PbOptional<NetworkController> networkController = buildNetworkController(options, builder,
        newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
    final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options,
        builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(),
        nodeWizardMetaData);
    // The static mapping needs the controller. Its result then feeds buildNetworkMapping, so these
    // two calls have to run in this order.
    final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options,
        builder, networkController, newInstanceComment,
        NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
    final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder,
        networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(),
        nodeWizardMetaData);
    final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options,
        builder, networkController, interfaceTable, objectTable, newInstanceComment,
        NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);
    // Combines the controller, security profile, mapping and whitelist into the SIP transport
    // stack, which the user agent step needs next.
    final SipStack sipTransport = buildSipTransport(options, builder, networkController,
        networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment,
        SipOptions.getDefaultInstance(), nodeWizardMetaData);
    final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder,
        networkController, networkMapping, newInstanceComment,
        MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);
    // This client authentication profile goes to the transport connection, not to the user agent.
    // buildSipUserAgent always passes empty authentication profiles of its own.
    final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
        buildClientAuthenticationProfile(options, builder, newInstanceComment,
            SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
    final SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, sipTransport,
        mediaNegotiation, newInstanceComment, SipUserAgentOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // A fresh UUID name is created up front because the transport connection must refer to the SIP
    // node before the node itself is built. The same name is then given to buildSipNode, so the
    // two stay linked.
    final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
    final PbOptional<StandardTransportConnection> standardTransportConnection =
        buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile,
            newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(),
            nodeWizardMetaData);
    final TelephonyViaSipStack sipNode = buildSipNode(options, builder, sipNodeName, sipUserAgent,
        standardTransportConnection, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(),
        nodeWizardMetaData);
    // The telephony stack only refers to the SIP node by name. voicemailSpecific is passed through
    // unchanged.
    final TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific,
        newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);
    return node;
  }

  public static PbOptional<NetworkController> buildNetworkController(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment,
      final NetworkControllerOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig,
        nodeWizardMetaData);
  }

  public static NetworkSecurityProfile buildNetworkSecurityProfile(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment,
      final NetworkSecurityProfileOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment,
        newInstanceConfig, nodeWizardMetaData);
  }

  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController,
      final Overwrite<String> newInstanceComment,
      final NetworkStaticMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController,
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static PbOptional<NetworkMapping> buildNetworkMapping(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkStaticMapping> networkStaticMapping,
      final Overwrite<String> newInstanceComment, final NetworkMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping,
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController, final InNwInterfaceTable interfaceTable,
      final ConfigStatusObjectTable objectTable, final Overwrite<String> newInstanceComment,
      final NetworkPeerWhitelistOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController,
        interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static SipStack buildSipTransport(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController,
      final NetworkSecurityProfile networkSecurityProfile,
      final PbOptional<NetworkMapping> networkMapping,
      final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
      final Overwrite<String> newInstanceComment, final SipOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildSipTransport(options, builder, networkController,
        networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment,
        newInstanceConfig, nodeWizardMetaData);
  }

  public static MediaNegotiationViaSdpStack buildMediaNegotiation(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController,
      final PbOptional<NetworkMapping> networkMapping, final Overwrite<String> newInstanceComment,
      final MediaNegotiationViaSdpOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    // Starts from the given options and overrides only the security setting, to MnsSecurity.OFFER,
    // before delegating. Every other media negotiation option comes from newInstanceConfig.
    final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
    config.setSecurity(MnsSecurity.OFFER);
    return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping,
        newInstanceComment, config.build(), nodeWizardMetaData);
  }

  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment,
        newInstanceConfig, nodeWizardMetaData);
  }

  public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final boolean useRegistrarUserAddressMatch, final Overwrite<String> newInstanceComment,
      final StaticUserDirectoryOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch,
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final PbOptional<? extends Directory<?, ?>> directory, final Overwrite<String> newInstanceComment,
      final SipAuthenticationOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory,
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static SipUserAgentStack buildSipUserAgent(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport,
      final MediaNegotiationViaSdpStack mediaNegotiation, final Overwrite<String> newInstanceComment,
      final SipUserAgentOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // Sets the user-agent address mapping for this trunk on top of the given options. Incoming
    // remote destination uses the TARGET and TO sources. Outgoing From uses SIPST, LOCAL and
    // ROUTE_ASSERTED. P-Asserted-Identity uses ROUTE and LOCAL.
    final SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
    config.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET,
        SipuaMapAddressIncomingSource.TO);
    config.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL,
        SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
    config.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.LOCAL);
    // RFC 4028 session timer behaviour: the flag set holds only OUTGOING_REFRESHER_UAC.
    config.setRfc4028Flags(PbFlagSet.of(SipuaRfc4028Flags.OUTGOING_REFRESHER_UAC));
    // Both authentication profiles are fixed to empty here, whatever profile buildObjects built.
    // Client credentials for the trunk reach the transport connection through
    // buildStandardTransportConnection instead.
    final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
    final PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
    return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation,
        clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(),
        nodeWizardMetaData);
  }

  public static PbOptional<SipRegistrar> buildSipRegistrar(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport,
      final PbOptional<SipAuthenticationStack> serverAuthenticationProfile,
      final Overwrite<String> newInstanceComment, final SipRegistrarOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile,
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * sipNodeName must be the same name later given to buildSipNode. Otherwise the connection would
   * point at a record other than the node that is actually built.
   */
  public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
      final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
      final CsObjectRecordName sipNodeName,
      final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
      final Overwrite<String> newInstanceComment,
      final StandardTransportConnectionOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    // All three connection features are switched off for this preset. They are passed by position,
    // so they must stay in the order NodeWizardUtils.buildStandardTransportConnection expects:
    // flow, sendOptions, omitInitialRouteSet.
    final boolean flow = false;
    final boolean sendOptions = false;
    final boolean omitInitialRouteSet = false;
    return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName,
        clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment,
        newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Builds the SIP node on top of the standard transport connection. The user agent is always set,
   * while the registrar and SIP domain overrides are left out.
   */
  public static TelephonyViaSipStack buildSipNode(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final CsObjectRecordName sipNodeName,
      final SipUserAgentStack sipUserAgent,
      final PbOptional<StandardTransportConnection> standardTransportConnection,
      final Overwrite<String> newInstanceComment, final TelephonyViaSipOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    // Overwrite.nothing() for both the local and remote SIP domain, so this step supplies no
    // domain values of its own.
    final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
    final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
    // No registrar is attached to the node, and this preset does not call buildSipRegistrar from
    // buildObjects.
    final PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();
    return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName,
        PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection, localSipDomain,
        remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  public static TelephonyStack buildNode(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder, final TelephonyViaSipStack sipNode,
      final boolean voicemailSpecific, final Overwrite<String> newInstanceComment,
      final TelephonyOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // Checked explicitly because the next line calls sipNode.getName(). A null argument is
    // therefore reported by name instead of failing inside that call.
    PbArguments.checkNotNull(sipNode, "sipNode");
    // Only the SIP node's record name is passed on, wrapped as a present optional. The telephony
    // stack links to the node by that name.
    return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()),
        voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }
}
