/*
 * Builds, inside a ConfigStatusObjectTable.Builder, the chain of configuration objects behind one
 * wizard-made telephony node of the preset identified by NAME, and reads such chains back.
 * buildObjects either reuses the MsTeamsConnectivity reached from an existing node or creates a
 * new connectivity with its whole supporting stack. It then always adds an MsTeamsTenant and
 * finally the TelephonyStack node, and each step takes objects returned by earlier steps as
 * references. Most per-object builders forward unchanged to MicrosoftTeamsUtils, while the
 * connectivity and tenant builders are written here and add their result to the builder
 * themselves. The lookup helpers follow name references from node to tenant to connectivity and
 * onward, returning empty at the first missing link, and the tenant FQDN is derived from the host
 * found or entered that way.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityAnynodefeMetaData;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantAnynodefeMetaData;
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
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.teamssn.TeamssnFqdn;

/**
 * Holds no state of its own: everything a method reads or fills comes in through its options,
 * tables and builder arguments.
 */
public final class MicrosoftTeamsDirectRoutingCarrierUtils {

  public static final String PRODUCT_NAME =
      "Microsoft Teams Direct Routing Carrier";

  /**
   * Preset identifier handed to NodeWizardUtils.buildMetaData, so it ends up in the wizard
   * metadata of the objects built here; isSelectableNode compares against it to recognise this
   * preset's nodes.
   */
  public static final TelephonyStackPresetName NAME =
      TelephonyStackPresetName.newInstance("01DF27B3-6E35-46B5-BB80-CE1EB9D97870");

  /**
   * Passed together with NAME to NodeWizardUtils.buildMetaData, so it travels in the same metadata
   * as the preset identifier.
   */
  public static final PbIntUnsigned COMPATIBILITY =
      PbIntUnsigned.valueOf(0);

  /**
   * Base text from which getBaseObjectCommentProposal derives the comment shared by the newly
   * created connectivity objects.
   */
  private static final String BASE_OBJECTS_COMMENT =
      "Microsoft Teams Connectivity";

  /**
   * Private so the class cannot be instantiated; it offers only static helpers.
   */
  private MicrosoftTeamsDirectRoutingCarrierUtils() {
  }

  /**
   * Fills builder with every object the preset needs and returns the new node. A null options,
   * interfaceTable or builder is rejected by PbArguments.checkNotNull before anything is added.
   * voicemailSpecific is not read here and is passed unchanged to buildNode.
   */
  public static TelephonyStack buildObjects(
      // user input
      NodeWizardOptions options,
      InNwInterfaceTable interfaceTable,
      boolean voicemailSpecific,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");

    // prepare next steps
    var nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

    var msTeamsCarrierNodePage = options.getMsTeamsCarrierNodePage();

    // Built once, before this call adds any object, and the same table is then handed to the
    // comment proposal, the peer whitelist builder and the tenant builder.
    var objectTable = builder.build();

    // part1 - build connectivity as a base
    Overwrite<String> newInstanceComment = Overwrite.nothing();

    // Final and assigned in both handled branches. It can still be empty on the reuse path when
    // the referenced node's chain cannot be resolved.
    final PbOptional<MsTeamsConnectivity> msTeamsConnectivity;
    switch (msTeamsCarrierNodePage.getSelection()) {
      // Reuse path: no base objects are created; the connectivity is looked up from the node
      // chosen on the carrier page.
      case USE_REFERENCE:
        msTeamsConnectivity = findMsTeamsConnectivity(options, builder);
        break;
      case CREATE_NEW:
        // One comment is proposed once and shared by every base object created in this branch
        // except the network controller.
        var newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));
        // The controller gets the empty Overwrite rather than newBaseObjectComment, so its comment
        // falls back to the name page's comment.
        var networkController = buildNetworkController(options, builder, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
        var networkSecurityProfile = buildNetworkSecurityProfile(options, builder, newBaseObjectComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
        // Order matters because each call takes earlier results as references: the whitelist needs
        // the controller, and the SIP transport needs the controller, the security profile and the
        // whitelist.
        var networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newBaseObjectComment, NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);
        var sipTransport = buildSipTransport(options, builder, networkController, networkSecurityProfile, networkPeerWhitelist, newBaseObjectComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
        var iceNetworkStaticMapping = buildIceNetworkStaticMapping(options, builder, newBaseObjectComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        var mediaNegotiation = buildMediaNegotiation(options, builder, networkController, iceNetworkStaticMapping, newBaseObjectComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);
        var clientAuthenticationProfile = buildClientAuthenticationProfile(options, builder, newBaseObjectComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
        var sipUserAgent = buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, newBaseObjectComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);
        // The SIP node's record name is created here from a new UUID and passed into buildSipNode.
        var sipNodeName = CsObjectRecordName.newUuidInstance();
        var sipNode = buildSipNode(options, builder, sipUserAgent, sipNodeName, newBaseObjectComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
        // The connectivity points at the SIP node just built and is added to builder by
        // buildMsTeamsConnectivity itself.
        var newInstance = buildMsTeamsConnectivity(options, builder, sipNode, newBaseObjectComment, MsTeamsConnectivityOptions.getDefaultInstance(), nodeWizardMetaData);
        msTeamsConnectivity = PbOptional.of(newInstance);
        break;
      // Any selection value other than the two handled ones fails with UnimplementedEnumError
      // before any tenant or node is built.
      default:
        throw new UnimplementedEnumError(msTeamsCarrierNodePage.getSelection());
    }

    // part2 - build tenant
    var msTeamsTenant = buildMsTeamsTenant(options, builder, msTeamsConnectivity, objectTable, newInstanceComment, MsTeamsTenantOptions.getDefaultInstance(), nodeWizardMetaData);

    // part3 - telephony
    var node = buildNode(options, builder, msTeamsTenant, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

    // done
    return node;
  }

  /**
   * True only when the node carries wizard metadata whose preset equals NAME. A node without
   * wizard metadata gives false instead of an error, and a null node is rejected.
   */
  public static boolean isSelectableNode(final TelephonyStack node) {
    PbArguments.checkNotNull(node, "node");
    // orElse(null) turns the optional into a nullable value so that the missing-metadata case can
    // return early.
    var nodeWizard = node.getAnynodefeMetaData().getNodeWizard().orElse(null);
    if (nodeWizard == null) {
      return false;
    }
    return nodeWizard.getPreset().equals(NAME);
  }

  /**
   * Delegates to ConfigStatusObjectTableUtils.proposeUniqueComment, starting from
   * BASE_OBJECTS_COMMENT and checking against objectTable.
   */
  public static String getBaseObjectCommentProposal(final ConfigStatusObjectTable objectTable) {
    return ConfigStatusObjectTableUtils.proposeUniqueComment(BASE_OBJECTS_COMMENT, objectTable);
  }

  /**
   * Follows names from a telephony stack to its tenant, connectivity, cloud SIP node, SIP user
   * agent and SIP stack, and returns that stack's transport override host. Every lookup goes to
   * objectTable, and any missing link yields empty rather than an exception.
   */
  public static PbOptional<SipsnHost> findMsTeamsNodeOverrideHost(final CsObjectRecordName name, final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(name, "name");
    PbArguments.checkNotNull(objectTable, "objectTable");

    var node = objectTable.telephonyStacks().get(name);
    if (!node.isPresent()) {
      return PbOptional.empty();
    }
    // The node's backend stack name is looked up as a tenant name.
    var msTeamsTenant = objectTable.msTeamsTenants().get(node.get().getConfig().getBackendStackName());
    if (!msTeamsTenant.isPresent()) {
      return PbOptional.empty();
    }
    var msTeamsConnectivity = objectTable.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());
    if (!msTeamsConnectivity.isPresent()) {
      return PbOptional.empty();
    }
    // Only the cloud SIP node name is followed here; buildMsTeamsConnectivity sets the SBA name to
    // the same node for new connectivities.
    var sipNode = objectTable.telephonyViaSipStacks().get(msTeamsConnectivity.get().getConfig().getCloudSipNodeName());
    if (!sipNode.isPresent()) {
      return PbOptional.empty();
    }
    var sipUserAgent = objectTable.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
    if (!sipUserAgent.isPresent()) {
      return PbOptional.empty();
    }
    var sipTransport = objectTable.sipStacks().get(sipUserAgent.get().getConfig().getBaseSipStackName());
    if (!sipTransport.isPresent()) {
      return PbOptional.empty();
    }
    // This can itself be empty when the transport has no override host.
    return sipTransport.get().getConfig().getTransportOptions().getOverrideHost();
  }

  /**
   * Joins the tenant part and the host with a dot, so part a and host b.c give a.b.c; without a
   * host the part alone is used. The result is whatever optional TeamssnFqdn.fromString returns
   * for that text. Both arguments must be non-null.
   */
  public static PbOptional<TeamssnFqdn> buildTenantFqdn(final String tenantFqdnPart, final PbOptional<SipsnHost> overrideHost) {
    PbArguments.checkNotNull(tenantFqdnPart, "tenantFqdnPart");
    PbArguments.checkNotNull(overrideHost, "overrideHost");
    var tenantFqdnStr = tenantFqdnPart;
    if (overrideHost.isPresent()) {
      tenantFqdnStr = tenantFqdnStr + "." + overrideHost.get().toString();
    }
    return TeamssnFqdn.fromString(tenantFqdnStr);
  }
  /**
   * Forwards unchanged to MicrosoftTeamsUtils. The optional result is accepted as is by the
   * whitelist, SIP transport and media negotiation builders.
   */
  public static PbOptional<NetworkController> buildNetworkController(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // details
      Overwrite<String> newInstanceComment,
      NetworkControllerOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils; buildSipTransport takes the returned profile as a
   * required reference.
   */
  public static NetworkSecurityProfile buildNetworkSecurityProfile(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // details
      Overwrite<String> newInstanceComment,
      NetworkSecurityProfileOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils together with interfaceTable and the table that
   * buildObjects built before adding anything.
   */
  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      PbOptional<NetworkController> networkController,
      InNwInterfaceTable interfaceTable,
      ConfigStatusObjectTable objectTable,
      // details
      Overwrite<String> newInstanceComment,
      NetworkPeerWhitelistOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils. The returned SipStack is the one whose override
   * host findMsTeamsNodeOverrideHost later reads, reached through the user agent's base SIP stack
   * name.
   */
  public static SipStack buildSipTransport(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      PbOptional<NetworkController> networkController,
      NetworkSecurityProfile networkSecurityProfile,
      PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
      // details
      Overwrite<String> newInstanceComment,
      SipOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils; the returned mapping is then required by
   * buildMediaNegotiation.
   */
  public static NetworkStaticMapping buildIceNetworkStaticMapping(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // details
      Overwrite<String> newInstanceComment,
      NetworkStaticMappingOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildIceNetworkStaticMapping(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils, which combines the optional controller with the
   * static mapping.
   */
  public static MediaNegotiationViaSdpStack buildMediaNegotiation(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      PbOptional<NetworkController> networkController,
      NetworkStaticMapping iceNetworkStaticMapping,
      // details
      Overwrite<String> newInstanceComment,
      MediaNegotiationViaSdpOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildMediaNegotiation(options, builder, networkController, iceNetworkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils. The optional result is passed as is into
   * buildSipUserAgent.
   */
  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // details
      Overwrite<String> newInstanceComment,
      SipAuthenticationOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils; the user agent ties together the transport, the
   * media negotiation and the optional authentication profile.
   */
  public static SipUserAgentStack buildSipUserAgent(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      SipStack sipTransport,
      MediaNegotiationViaSdpStack mediaNegotiation,
      PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
      // details
      Overwrite<String> newInstanceComment,
      SipUserAgentOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils with the record name chosen by the caller.
   */
  public static TelephonyViaSipStack buildSipNode(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      SipUserAgentStack sipUserAgent,
      // details
      CsObjectRecordName sipNodeName,
      Overwrite<String> newInstanceComment,
      TelephonyViaSipOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildSipNode(options, builder, sipUserAgent, sipNodeName, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Resolves node, then tenant, then connectivity by reading builder itself rather than a built
   * table. It returns empty when the chosen node or its tenant is not in builder.
   */
  public static PbOptional<MsTeamsConnectivity> findMsTeamsConnectivity(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(builder, "builder");

    var msTeamsCarrierNodePage = options.getMsTeamsCarrierNodePage();

    // lookup node
    var node = builder.telephonyStacks().get(msTeamsCarrierNodePage.getNodeName());
    if (!node.isPresent()) {
      return PbOptional.empty();
    }
    var msTeamsTenant = builder.msTeamsTenants().get(node.get().getConfig().getBackendStackName());
    if (!msTeamsTenant.isPresent()) {
      return PbOptional.empty();
    }
    // The lookup result is returned as is, so an absent connectivity also comes back empty.
    var msTeamsConnectivity = builder.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());

    return msTeamsConnectivity;
  }

  /**
   * Creates a connectivity under a new UUID-based name from newInstanceConfig and adds it to
   * builder before returning it. Every argument must be non-null.
   */
  public static MsTeamsConnectivity buildMsTeamsConnectivity(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      TelephonyViaSipStack sipNode,
      // details
      Overwrite<String> newInstanceComment,
      MsTeamsConnectivityOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(sipNode, "sipNode");
    PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
    PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

    // build
    var config = newInstanceConfig.newBuilder();
    // The cloud and the SBA SIP node names both refer to the single SIP node passed in.
    config.setCloudSipNodeName(sipNode.getName());
    config.setSbaSipNodeName(sipNode.getName());

    // Carries the wizard metadata built from NAME and COMPATIBILITY in buildObjects.
    var metaData = MsTeamsConnectivityAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

    // The comment comes from newInstanceComment, falling back through orElse to the name page's
    // comment.
    var result = MsTeamsConnectivity.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
        .setConfig(config.build())
        .setAnynodefeMetaData(metaData)
        .build();
    // The builder is filled here, so callers use the returned object only as a reference.
    builder.msTeamsConnectivitys().add(result);

    return result;
  }

  /**
   * Creates a tenant linked to the optional connectivity, derives its FQDN from the page
   * selections, adds it to builder and returns it. Every argument must be non-null.
   */
  public static MsTeamsTenant buildMsTeamsTenant(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
      ConfigStatusObjectTable objectTable,
      // details
      Overwrite<String> newInstanceComment,
      MsTeamsTenantOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(msTeamsConnectivity, "msTeamsConnectivity");
    PbArguments.checkNotNull(objectTable, "objectTable");
    PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
    PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

    var msTeamsCarrierNodePage = options.getMsTeamsCarrierNodePage();
    var sbcFqdnPage = options.getSbcFqdnPage();
    var msTeamsTenantFqdnPage = options.getMsTeamsTenantFqdnPage();

    // build
    var config = newInstanceConfig.newBuilder();

    // With an empty connectivity, no connectivity name is set and the value from newInstanceConfig
    // stays.
    if (msTeamsConnectivity.isPresent()) {
      config.setConnectivityName(msTeamsConnectivity.get().getName());
    }

    // The host starts empty and is set differently for the reused and the new-connectivity path.
    PbOptional<SipsnHost> overrideHost = PbOptional.empty();
    switch (msTeamsCarrierNodePage.getSelection()) {
      case USE_REFERENCE:
        // Reuse path: the host is read through the referenced node's chain in objectTable. If the
        // page has no node name, the host stays empty.
        if (msTeamsCarrierNodePage.getNodeName().isPresent()) {
          overrideHost = findMsTeamsNodeOverrideHost(msTeamsCarrierNodePage.getNodeName().get(), objectTable);
        }
        break;
      case CREATE_NEW:
        // New-connectivity path: the host is parsed from the SBC FQDN text on the page with
        // SipsnHost.fromString.
        overrideHost = SipsnHost.fromString(sbcFqdnPage.getSbcFqdn());
        break;
      default:
        throw new UnimplementedEnumError(msTeamsCarrierNodePage.getSelection());
    }

    PbOptional<TeamssnFqdn> fqdn;
    // SBC_FQDN uses the host text itself as the tenant FQDN. TENANT_FQDN puts the page's tenant
    // part in front of it, so part t and host h.d give t.h.d.
    switch (msTeamsTenantFqdnPage.getSelection()) {
      case SBC_FQDN:
        // Without a host there is nothing to reuse, so the FQDN stays empty.
        if (overrideHost.isPresent()) {
          fqdn = TeamssnFqdn.fromString(overrideHost.get().toString());
        } else {
          fqdn = PbOptional.empty();
        }
        break;
      case TENANT_FQDN:
        fqdn = buildTenantFqdn(msTeamsTenantFqdnPage.getTenantFqdnPart(), overrideHost);
        break;
      default:
        throw new UnimplementedEnumError(msTeamsTenantFqdnPage.getSelection());
    }
    // Set even when empty, so the optional is passed through as it is.
    config.setFqdn(fqdn);

    var metaData = MsTeamsTenantAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

    // The comment falls back to the name page's comment unless newInstanceComment holds a value;
    // buildObjects passes the empty Overwrite here.
    var result = MsTeamsTenant.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
        .setConfig(config.build())
        .setAnynodefeMetaData(metaData)
        .build();
    builder.msTeamsTenants().add(result);

    return result;
  }

  /**
   * Forwards unchanged to MicrosoftTeamsUtils with the tenant, and its result is the node that
   * buildObjects returns.
   */
  public static TelephonyStack buildNode(
      // user input
      NodeWizardOptions options,
      // builder to be filled
      ConfigStatusObjectTable.Builder builder,
      // references
      MsTeamsTenant msTeamsTenant,
      boolean voicemailSpecific,
      // details
      Overwrite<String> newInstanceComment,
      TelephonyOptions newInstanceConfig,
      NodeWizardMetaData nodeWizardMetaData) {
    return MicrosoftTeamsUtils.buildNode(options, builder, msTeamsTenant, voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

}
