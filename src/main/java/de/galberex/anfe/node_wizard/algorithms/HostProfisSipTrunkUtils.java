/*
 * Assembles, for the node wizard, the chain of configuration objects that make up one SIP trunk
 * telephony stack, registering each one in a shared ConfigStatusObjectTable.Builder. buildObjects
 * calls the step builders in dependency order: network objects first, then SIP transport, SDP
 * media negotiation, client authentication, SIP user agent, transport connection, SIP node and
 * finally the telephony node. Each step receives the results of earlier steps that it references.
 * Most step methods forward straight to NodeWizardUtils, while the user agent, transport
 * connection and SIP node steps fix trunk-specific settings before forwarding. Every step gets the
 * same metadata, built from NAME and COMPATIBILITY, and the same Overwrite.nothing() comment.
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
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Only static members and a private constructor, so the class is never instantiated and keeps no
 * state between calls.
 */
public final class HostProfisSipTrunkUtils {

  /**
   * Human-readable label for the preset; nothing in this class reads it.
   */
  public static final String PRODUCT_NAME = "HostProfis SIP Trunk";

  /**
   * Preset identity passed to NodeWizardUtils.buildMetaData, so every object built through
   * buildObjects carries it in its wizard metadata.
   */
  public static final TelephonyStackPresetName NAME = //
      TelephonyStackPresetName.newInstance("C7DDC4D4-4D93-422C-BED1-D8BDA96BA940");

  /**
   * Compatibility value paired with NAME in the metadata; buildObjects always uses 0.
   */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  private HostProfisSipTrunkUtils() {}

  /**
   * Returns the top telephony node; every intermediate object is only reachable through the
   * builder, which this call mutates. The step order below cannot be rearranged freely, because
   * each later step consumes the values returned by earlier ones.
   */
  public static TelephonyStack buildObjects(//
      NodeWizardOptions options, //
      InNwInterfaceTable interfaceTable, //
      boolean voicemailSpecific, //
      ConfigStatusObjectTable.Builder builder) {

    // parameter
    PbArguments.checkNotNull(options, "options");
    // voicemailSpecific is a primitive and needs no check; the later steps rely on these three
    // arguments being non-null.
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    // The builder is shared by every step, so all objects end up in the same table.
    PbArguments.checkNotNull(builder, "builder");

    // initialize
    NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

    // Taken before any step of this stack runs and handed only to the peer whitelist step as its
    // object table, so that step is given the builder's contents as they were on entry.
    ConfigStatusObjectTable staticObjects = builder.build();

    // One shared value meaning no comment override for new instances; every step below receives
    // this same object.
    Overwrite<String> newInstanceComment = Overwrite.nothing();

    // network controller
    PbOptional<NetworkController> networkController = buildNetworkController(options, builder, //
        newInstanceComment,
        NetworkControllerOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // Unlike the controller, static mapping, mapping and whitelist, the security profile comes
    // back as a plain value, and the SIP transport step takes it as such.
    NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, //
        newInstanceComment,
        NetworkSecurityProfileOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // Depends on the optional controller, so it must run after buildNetworkController.
    PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, //
        networkController, //
        newInstanceComment,
        NetworkStaticMappingOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // Chained on the static mapping result; the mapping is then shared by the SIP transport and
    // media negotiation steps.
    PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, //
        networkStaticMapping, //
        newInstanceComment,
        NetworkMappingOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // The only step that needs the interface table and the entry snapshot of the object table.
    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, //
        networkController, //
        interfaceTable, //
        staticObjects, //
        newInstanceComment,
        NetworkPeerWhitelistOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // Joins the four network results into the SIP transport stack that the user agent step later
    // consumes.
    SipStack sipTransport = buildSipTransport(options, builder, //
        networkController, //
        networkSecurityProfile, //
        networkMapping, //
        networkPeerWhitelist, //
        newInstanceComment,
        SipOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // media negotiation
    MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, //
        networkController, //
        networkMapping, //
        newInstanceComment,
        MediaNegotiationViaSdpOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // authentication
    PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
        options,
        builder, //
        newInstanceComment,
        SipAuthenticationOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // SIP user agent
    SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, //
        sipTransport, //
        mediaNegotiation, //
        newInstanceComment,
        SipUserAgentOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // standard transport connection
    CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

    // sipNodeName is created once above and passed both here and to buildSipNode, so the transport
    // connection and the SIP node share one record name; generating a second name would split
    // them.
    PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(
        options,
        builder, //
        sipNodeName, //
        clientAuthenticationProfile, //
        newInstanceComment,
        StandardTransportConnectionOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // SIP node
    TelephonyViaSipStack sipNode = buildSipNode(options, builder, //
        sipNodeName, //
        sipUserAgent, //
        standardTransportConnection, //
        newInstanceComment,
        TelephonyViaSipOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // node
    TelephonyStack node = buildNode(options, builder, //
        sipNode, //
        voicemailSpecific, //
        newInstanceComment,
        TelephonyOptions.getDefaultInstance(),
        nodeWizardMetaData);

    // return
    return node;
  }

  /**
   * Pure delegation with no trunk-specific change; the other forwarding methods below follow the
   * same pattern.
   */
  public static PbOptional<NetworkController> buildNetworkController(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      Overwrite<String> newInstanceComment, //
      NetworkControllerOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildNetworkController(options, builder, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Returns a non-optional profile as produced by NodeWizardUtils.
   */
  public static NetworkSecurityProfile buildNetworkSecurityProfile(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      Overwrite<String> newInstanceComment, //
      NetworkSecurityProfileOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards the optional controller unchanged so NodeWizardUtils decides what an empty controller
   * means.
   */
  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<NetworkController> networkController, //
      Overwrite<String> newInstanceComment, //
      NetworkStaticMappingOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildNetworkStaticMapping(options, builder, //
        networkController, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Chains the mapping onto the optional static mapping result.
   */
  public static PbOptional<NetworkMapping> buildNetworkMapping(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<NetworkStaticMapping> networkStaticMapping, //
      Overwrite<String> newInstanceComment, //
      NetworkMappingOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildNetworkMapping(options, builder, //
        networkStaticMapping, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * objectTable is a separate read-only table from builder; buildObjects passes the snapshot taken
   * on entry.
   */
  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<NetworkController> networkController, //
      InNwInterfaceTable interfaceTable, //
      ConfigStatusObjectTable objectTable, //
      Overwrite<String> newInstanceComment, //
      NetworkPeerWhitelistOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // All arguments pass through unchanged.
    return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, //
        networkController, //
        interfaceTable, //
        objectTable, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Each optional network input is forwarded as given; empty values are handled by
   * NodeWizardUtils.
   */
  public static SipStack buildSipTransport(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<NetworkController> networkController, //
      NetworkSecurityProfile networkSecurityProfile, //
      PbOptional<NetworkMapping> networkMapping, //
      PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, //
      Overwrite<String> newInstanceComment, //
      SipOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildSipTransport(options, builder, //
        networkController, //
        networkSecurityProfile, //
        networkMapping, //
        networkPeerWhitelist, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Media negotiation reuses the same controller and mapping as the SIP transport.
   */
  public static MediaNegotiationViaSdpStack buildMediaNegotiation(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<NetworkController> networkController, //
      PbOptional<NetworkMapping> networkMapping, //
      Overwrite<String> newInstanceComment, //
      MediaNegotiationViaSdpOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildMediaNegotiation(options, builder, //
        networkController, //
        networkMapping, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Called by buildObjects, which routes the result to the transport connection rather than to the
   * user agent.
   */
  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      Overwrite<String> newInstanceComment, //
      SipAuthenticationOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards useRegistrarUserAddressMatch untouched to the shared helper.
   */
  public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      boolean useRegistrarUserAddressMatch, //
      Overwrite<String> newInstanceComment, //
      StaticUserDirectoryOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildStaticUserDirectory(options, builder, //
        useRegistrarUserAddressMatch, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Accepts any directory type as an optional and forwards it unchanged.
   */
  public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      PbOptional<? extends Directory<?, ?>> directory, //
      Overwrite<String> newInstanceComment, //
      SipAuthenticationOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, //
        directory, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Starts from newInstanceConfig, sets address mapping sources and a minimum session-expires
   * value, then builds the agent with both authentication profiles empty. The caller's config
   * object is not changed: edits go to a new builder and only config.build() is forwarded.
   */
  public static SipUserAgentStack buildSipUserAgent(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      SipStack sipTransport, //
      MediaNegotiationViaSdpStack mediaNegotiation, //
      Overwrite<String> newInstanceComment, //
      SipUserAgentOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // new config
    SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();

    // map address
    config//
        .setMapAddressIncomingRemoteDestination( //
            SipuaMapAddressIncomingSource.TARGET, //
            SipuaMapAddressIncomingSource.TO);
    // Outgoing From mapping uses the SIPST and LOCAL sources, in that order.
    config//
        .setMapAddressOutgoingFrom( //
            SipuaMapAddressOutgoingSource.SIPST, //
            SipuaMapAddressOutgoingSource.LOCAL);
    // Outgoing P-Asserted-Identity mapping uses the ROUTE and ROUTE_ASSERTED sources, in that
    // order.
    config//
        .setMapAddressOutgoingPai( //
            SipuaMapAddressOutgoingSource.ROUTE, //
            SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);

    // minimum session expires
    config//
        .setRfc4028MinSessionExpires(120);

    // client and server authentication
    PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
    // Both profiles are forced empty regardless of the caller, so the client profile built in
    // buildObjects never reaches the user agent; it is applied only through
    // buildStandardTransportConnection.
    PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();

    // return
    return NodeWizardUtils.buildSipUserAgent(options, builder, //
        sipTransport, //
        mediaNegotiation, //
        clientAuthenticationProfile, //
        serverAuthenticationProfile, //
        newInstanceComment, config.build(), nodeWizardMetaData);
  }

  /**
   * Unlike the other forwarding methods, this takes the SIP transport plus an optional server
   * authentication profile.
   */
  public static PbOptional<SipRegistrar> buildSipRegistrar(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      SipStack sipTransport, //
      PbOptional<SipAuthenticationStack> serverAuthenticationProfile, //
      Overwrite<String> newInstanceComment, //
      SipRegistrarOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // return
    return NodeWizardUtils.buildSipRegistrar(options, builder, //
        sipTransport, //
        serverAuthenticationProfile, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Checks only options itself; the remaining arguments go unchecked to NodeWizardUtils together
   * with three fixed flags.
   */
  public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      CsObjectRecordName sipNodeName, //
      PbOptional<SipAuthenticationStack> clientAuthenticationProfile, //
      Overwrite<String> newInstanceComment, //
      StandardTransportConnectionOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // parameter
    PbArguments.checkNotNull(options, "options");

    // doit
    boolean flow = false;
    // flow and sendOptions are both false for this trunk; they are passed alongside the name and
    // client profile.
    boolean sendOptions = false;
    // Also false; held in a final local like the two flags above and passed positionally, so the
    // order of the three flags in the call must match the helper's parameters.
    final boolean omitInitialRouteSet = false;
    // Uses the same sipNodeName that buildSipNode later receives, which ties the connection to
    // that node.
    return NodeWizardUtils.buildStandardTransportConnection(options, builder, //
        sipNodeName, //
        clientAuthenticationProfile, //
        flow, sendOptions, omitInitialRouteSet, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Builds the node with neither SIP domain overwritten and no registrar, so it relies on the
   * standard transport connection. The user agent is wrapped as present, so callers are expected
   * to pass a built agent.
   */
  public static TelephonyViaSipStack buildSipNode(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      CsObjectRecordName sipNodeName, //
      SipUserAgentStack sipUserAgent, //
      PbOptional<StandardTransportConnection> standardTransportConnection, //
      Overwrite<String> newInstanceComment, //
      TelephonyViaSipOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // sip domain
    Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
    // Overwrite.nothing() leaves both domains at whatever newInstanceConfig and the helper
    // provide.
    Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

    // sip registrar
    PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();

    // return
    return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, //
        sipNodeName, //
        PbOptional.of(sipUserAgent), //
        sipRegistrar, //
        standardTransportConnection, //
        localSipDomain, //
        remoteSipDomain, //
        newInstanceComment, //
        newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Passes only the SIP node's name, wrapped as present, to NodeWizardUtils.buildNode. The
   * explicit null check on sipNode is needed because its name is read before delegating, while
   * options and builder are left to the helper.
   */
  public static TelephonyStack buildNode(//
      NodeWizardOptions options, //
      ConfigStatusObjectTable.Builder builder, //
      TelephonyViaSipStack sipNode, //
      boolean voicemailSpecific, //
      Overwrite<String> newInstanceComment, //
      TelephonyOptions newInstanceConfig, //
      NodeWizardMetaData nodeWizardMetaData) {

    // parameter
    PbArguments.checkNotNull(sipNode, "sipNode");

    // doit
    return NodeWizardUtils.buildNode(options, builder, //
        PbOptional.of(sipNode.getName()), //
        voicemailSpecific, //
        newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

}
