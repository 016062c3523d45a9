/*
 * Builds the full set of configuration objects for a preset SIP trunk and records them in a
 * ConfigStatusObjectTable builder. buildObjects drives the chain. It first creates wizard metadata
 * tagged with NAME, COMPATIBILITY and the selected region. It then builds the network controller,
 * security profile, static mapping, network mapping, peer whitelist, SIP transport, media
 * negotiation, user agent, a load balancer with one transport connection per wizard target, the
 * SIP node and finally the telephony stack, passing earlier objects into later steps. Most steps
 * adjust default options with preset-specific settings and then delegate to NodeWizardUtils, with
 * the builder serving as the shared table the steps add objects to. isSelectableNode recognises
 * stacks built by this preset through their stored metadata.
 */
package de.galberex.anfe.node_wizard.algorithms;

import com.google.common.collect.ImmutableList;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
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
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * Utilities for generating bandwidth.com trunks.
 */
public final class BandwidthComUtils {

  // -- Constants ------------------------------------------------------------

  public static final String PRODUCT_NAME = "bandwidth.com";

  /** Reference to this preset. */
  public static final TelephonyStackPresetName NAME = TelephonyStackPresetName
          .newInstance("95854b11-82d7-4e97-b136-20645b735218");

  /** Current compatibility number. */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

  // -- Group: Lifecycle -----------------------------------------------------

  private BandwidthComUtils() {
    // Utilities-only class.
  }
  // -- Group: Operations ----------------------------------------------------

  public static TelephonyStack buildObjects(NodeWizardOptions options, InNwInterfaceTable interfaceTable, boolean voicemailSpecific,
                                            ConfigStatusObjectTable.Builder builder) {
    // Only options, interfaceTable and builder are checked here; the voicemailSpecific flag is a
    // primitive and needs no check.
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");

    // Create metadata
    NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

    // Algorithms always use customized object names and comments.
    final Overwrite<String> newInstanceComment = Overwrite.nothing();
    // Propose an appropriate comment based on the other objects.
    final ConfigStatusObjectTable objectTable = builder.build();
    // objectTable is a snapshot of the builder taken before any object from this run is added, so
    // the proposed comment is unique against objects that already existed; the same snapshot is
    // later handed to the peer whitelist step.
    final Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));

    // Store Region Information in node metadata
    PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
    // The region is stored even when the wizard has none selected, since setRegion takes the
    // PbOptional as is.
    RegionNodeMetaData metaData = RegionNodeMetaData.Builder.newInstance().setRegion(region).build();
    // nodeWizardMetaData is rebuilt so the region data travels with it; every object built after
    // this line receives this enriched metadata rather than the bare one from buildMetaData.
    nodeWizardMetaData = nodeWizardMetaData.newBuilder().setData(metaData.store()).build();

    // Build NetworkController
    NetworkControllerOptions newInstanceConfig = NetworkControllerOptions.getDefaultInstance();
    // The controller gets newInstanceComment (no overwrite), while most network and SIP objects
    // below get newBaseObjectComment, the unique proposal derived from PRODUCT_NAME.
    PbOptional<NetworkController> networkController = buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);

    // Build NetworkSecurityProfile
    NetworkSecurityProfileOptions newInstanceConfig1 = NetworkSecurityProfileOptions.getDefaultInstance();
    // The security profile is needed later by buildSipTransport, so it must be built before the
    // transport.
    NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, newBaseObjectComment, newInstanceConfig1, nodeWizardMetaData);

    // Build NetworkStaticMapping
    NetworkStaticMappingOptions newInstanceConfig2 = NetworkStaticMappingOptions.getDefaultInstance();
    // The static mapping depends on the controller built above, and the network mapping in turn
    // depends on this static mapping, which fixes the order of these two steps.
    PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, networkController, newBaseObjectComment, newInstanceConfig2, nodeWizardMetaData);

    // Build NetworkMapping
    NetworkMappingOptions newInstanceConfig3 = NetworkMappingOptions.getDefaultInstance();
    // networkMapping is shared by both the SIP transport and the media negotiation steps further
    // down.
    PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, networkStaticMapping, newBaseObjectComment, newInstanceConfig3, nodeWizardMetaData);

    // Build NetworkPeerWhitelist
    NetworkPeerWhitelistOptions newInstanceConfig4 = NetworkPeerWhitelistOptions.getDefaultInstance();
    // Both the controller and the pre-run objectTable snapshot are passed on; the builder itself
    // is also updated inside this step.
    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newBaseObjectComment,
            newInstanceConfig4, nodeWizardMetaData);

    // Build SipTransport
    SipOptions newInstanceConfig5 = SipOptions.getDefaultInstance();
    // The transport combines the controller, security profile, mapping and whitelist, so it can
    // only be built once all four exist.
    SipStack sipTransport = buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newBaseObjectComment, newInstanceConfig5,
            nodeWizardMetaData);

    // Build MediaNegotiation
    MediaNegotiationViaSdpOptions newInstanceConfig6 = MediaNegotiationViaSdpOptions.getDefaultInstance();
    // Media negotiation needs only the controller and mapping, not the transport.
    MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, networkController, networkMapping, newBaseObjectComment, newInstanceConfig6, nodeWizardMetaData);

    // Build SipUserAgent
    SipUserAgentOptions newInstanceConfig7 = SipUserAgentOptions.getDefaultInstance();
    // The user agent is wrapped in PbOptional because buildSipNode takes it as an optional input;
    // here it is always present.
    PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, newBaseObjectComment, newInstanceConfig7, nodeWizardMetaData));

    // Create a list of standard transport connection and load balance them with SipLoadBalancing
    // Create a TelephonyViaSipStack
    CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

    // sipNodeName is generated before the SIP node exists so that every transport connection
    // created for the load balancer can already point back to it by name; buildSipNode later
    // reuses the same name.
    SipLoadBalancingOptions newInstanceConfig8 = SipLoadBalancingOptions.getDefaultInstance();
    // The load balancer and its connections use newInstanceComment, so their comments fall back to
    // the name page comment or to each target's own name.
    PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack(options, builder, sipNodeName, newInstanceComment, newInstanceConfig8, nodeWizardMetaData);

    // Build TelephonyViaSipStack without a registrar
    TelephonyViaSipOptions newInstanceConfig9 = TelephonyViaSipOptions.getDefaultInstance();
    // PbOptional.empty() as the registrar argument builds the node without any registrar; the load
    // balancer becomes its single base route.
    TelephonyViaSipStack sipNode = buildSipNode(options, builder, sipNodeName, sipUserAgent, PbOptional.empty(), sipLoadBalancingStack, newInstanceComment, newInstanceConfig9,
            nodeWizardMetaData);

    // Build TelephonyStack
    TelephonyOptions newInstanceConfig11 = TelephonyOptions.getDefaultInstance();
    // The telephony stack is built last because it references the SIP node by name.
    TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig11, nodeWizardMetaData);

    // Only the top-level stack is returned; all intermediate objects reach the caller solely
    // through the builder.
    return node;
  }

  /**
   * Decides whether an existing telephony stack was produced by this preset and is still
   * compatible with it.
   */
  public static boolean isSelectableNode(TelephonyStack node) {
    // A null node is rejected before any metadata is read.
    PbArguments.checkNotNull(node, "node");
    // Stacks without wizard metadata, for example ones created by hand, yield null here and are
    // never selectable.
    NodeWizardMetaData nodeWizard = node.getAnynodefeMetaData().getNodeWizard().orElse(null);
    if (nodeWizard == null) {
      return false;
    }
    // Example: a stack stored with preset NAME and compatibility 1 passes, since 1 >= 1; one
    // stored with compatibility 0, or with another preset name, returns false.
    int minimumCompatibility = 1;
    return nodeWizard.getPreset().equals(NAME)
            && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;
  }

  /**
   * Proposes a comment based on PRODUCT_NAME that does not clash with comments already in
   * objectTable.
   */
  public static String getBaseObjectCommentProposal(ConfigStatusObjectTable objectTable) {
    return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
  }

  // -- Group: Objects -------------------------------------------------------

  public static PbOptional<NetworkController> buildNetworkController(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
                                                                   NetworkControllerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Turn off attempts to resolve domain names
    InDnsOptions inDnsOptions = newInstanceConfig.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault()).newBuilder()
            .setDisableQueryDomainNames(true).build();
    // The options object is immutable, so the modified copy is assigned back to the parameter
    // before being handed to NodeWizardUtils.
    newInstanceConfig = newInstanceConfig.newBuilder().setDnsOptions(inDnsOptions).build();
    // The controller is returned as an optional straight from NodeWizardUtils; later steps accept
    // it in that form.
    return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Adds the preset's trusted root certificates and the lenient IP subject check to the security
   * profile and, when the wizard chose ACME, configures a vault-backed identity issued through
   * ACME.
   */
  public static NetworkSecurityProfile buildNetworkSecurityProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
                                                                   NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {

    // All edits go through this builder so that values already present in newInstanceConfig are
    // kept unless explicitly replaced.
    NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

    DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
            config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

    // The embedded certificates are appended to whatever trusted list the incoming config already
    // holds rather than replacing it.
    CryX509CertificateList.Builder trustedCertificates = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();
    trustedCertificates.addAll(getTrustedCertificates());

    // The ACME branch runs only for the ACME selection; for any other source the identity settings
    // of the private options stay untouched.
    if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {
      AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
      AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
      AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

      // The key combines the service, account and order identifiers chosen on the three ACME
      // wizard pages, so all three must be present when ACME is selected.
      AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder.newInstance(
              acmeServicePage.getServiceIdentifier().get(),
              acmeAccountPage.getAccountIdentifier().get(),
              acmeOrderPage.getOrderIdentifier().get()
      ).build();

      // VAULT identity mode pairs with the issuance key and vault identifier set next; the
      // identity certificate is then obtained through ACME instead of being supplied directly.
      privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
      // A fresh random vault identifier is created on each call, so two runs of the wizard never
      // share a vault entry.
      privateDigitalIdentityAndTrustOptionsBuilder
              .setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey)
              .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
    }

    // The trusted certificate list is written back after the ACME branch, so it applies whether or
    // not ACME was selected.
    privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificates.build());

    // SET_UP_BELOW makes the profile use the private options configured here instead of a separate
    // digital identity setup.
    config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
            .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());

    // Be lenient with IP address subject checks on peer certificates
    PbFlagSet<InsStackCertificateFlag> certificateFlags = config.getCertificateFlags()
            .orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults()));

    // addKnownFlags returns a new set, so the result is reassigned; existing or default flags are
    // kept and only the lenient flag is added.
    certificateFlags = certificateFlags.addKnownFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS);
    // Without this line the flag set computed above would be discarded, because certificateFlags
    // is a separate value and not a view into config.
    config.setCertificateFlags(certificateFlags);

    return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, config.build(), nodeWizardMetaData);
  }

  /**
   * Adds no preset-specific settings and simply passes through to NodeWizardUtils.
   */
  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder,
                                                                         PbOptional<NetworkController> networkController, Overwrite<String> newInstanceComment,
                                                                         NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // The result may be empty; buildNetworkMapping receives it unchanged as an optional.
    return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Like the static mapping, this is a plain pass-through with no preset changes.
   */
  public static PbOptional<NetworkMapping> buildNetworkMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkStaticMapping> networkStaticMapping,
                                                             Overwrite<String> newInstanceComment, NetworkMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // The returned optional is later shared by the transport and media negotiation steps.
    return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Builds the whitelist through the common helper and then replaces its entries with the two
   * fixed peer hosts of this preset.
   */
  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController,
                                                                         InNwInterfaceTable interfaceTable, ConfigStatusObjectTable objectTable, Overwrite<String> newInstanceComment,
                                                                         NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Only allow the fixed bandwidth.com peer hosts
    NetworkPeerWhitelistOptions.Builder config = newInstanceConfig.newBuilder();

    // InFilterEntry.of returns an optional, and get() assumes each fixed host string yields a
    // valid filter entry.
    InFilterEntryList entries = InFilterEntryList.copyOf(
            ImmutableList.of(
                    InFilterEntry.of(SipsnHost.newInstance("ss-9.cust20.dfw3.bandwidth.com")).get(),
                    InFilterEntry.of(SipsnHost.newInstance("ss-9.cust20.lax2.bandwidth.com")).get())
    );

    // config.build() still equals newInstanceConfig, so the helper creates and registers a
    // whitelist with its own default entries first.
    PbOptional<NetworkPeerWhitelist> newObject = NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, config.build(), nodeWizardMetaData);
    // setEntries replaces the helper's entry list entirely rather than merging with it, leaving
    // exactly the two fixed hosts.
    NetworkPeerWhitelistOptions newObjectConfig = newObject.get().getConfig().newBuilder().setEntries(entries).build();
    // A new whitelist object is built with the updated config; the one the helper placed in the
    // builder still carries the old entries at this point.
    newObject = PbOptional.of(newObject.get().newBuilder().setConfig(newObjectConfig).build());

    // We must override this preliminary state
    builder.networkPeerWhitelists().replace(newObject.get());
    // The returned object is the one with the fixed hosts, so buildSipTransport receives the same
    // whitelist that now sits in the builder.
    return newObject;
  }

  public static SipStack buildSipTransport(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController,
                                           NetworkSecurityProfile networkSecurityProfile, PbOptional<NetworkMapping> networkMapping, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
                                           Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Use the secure transport defaults
    SipTransportLayerOptions sipTransportLayerOptions = newInstanceConfig.getTransportOptions().newBuilder().setDefaults(SiptpDefaults.STANDARD_SECURE).build();
    // The parameter is reassigned with the updated transport options so the helper sees
    // STANDARD_SECURE transport defaults.
    newInstanceConfig = newInstanceConfig.newBuilder().setTransportOptions(sipTransportLayerOptions).build();
    return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig,
            nodeWizardMetaData);
  }

  public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController,
                                                                  PbOptional<NetworkMapping> networkMapping, Overwrite<String> newInstanceComment, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Use the secure media negotiation defaults
    final MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();
    config.setDefaults(MnsDefaults.STANDARD_SECURE);

    // The options with secure defaults are built here and passed to the helper together with the
    // controller and mapping.
    return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
  }

  /**
   * Build instance of client authentication profile.
   *
   * @param options            {@code NodeWizardOptions}, the node wizard options
   * @param builder            {@code ConfigStatusObjectTable.Builder}, the table to add new objects to
   * @param newInstanceComment {@code Overwrite<String>}, Overwrite option for new instance comments
   * @param newInstanceConfig  {@code SipAuthenticationOptions}, the config of the object
   * @param nodeWizardMetaData {@code NodeWizardMetaData}, the node wizard metadata
   * @return {@code Optional<SipAuthenticationStack>} Client Authentication Stack
   */
  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment,
                                                                                  SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Not called from buildObjects; it delegates unchanged to NodeWizardUtils.
    return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Sets the preset's address mapping sources on the user agent options and then delegates
   * creation to NodeWizardUtils.
   */
  public static SipUserAgentStack buildSipUserAgent(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, MediaNegotiationViaSdpStack mediaNegotiation,
                                                    Overwrite<String> newInstanceComment, SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // Only the config is checked here; the remaining arguments are handed unchecked to
    // NodeWizardUtils.
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
    SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = newInstanceConfig.newBuilder();

    // Map incoming remote destination from the target, or from To if the target is missing
    sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
    // Send outbound from the global sip domain
    sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
    // send PAI from the route
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);

    // The two PbOptional.empty() arguments leave those optional inputs of the helper unset, so the
    // user agent is built from the transport and media negotiation alone.
    return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, PbOptional.empty(), PbOptional.empty(), newInstanceComment, sipUserAgentOptionsBuilder.build(),
            nodeWizardMetaData);
  }

  /**
   * Creates one proxy transport connection bound to the SIP node named sipNodeName and registers
   * it in the builder; called once per load balancer target.
   */
  public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName,
                                                                                       Overwrite<String> newInstanceComment, StandardTransportConnectionOptions newInstanceConfig,
                                                                                       NodeWizardMetaData nodeWizardMetaData) {
    // no proxy flow
    final boolean flow = false;
    // send OPTIONS to the proxy
    final boolean sendOptions = true;
    // keep the initial route set
    final boolean omitInitialRouteSet = false;

    // overwrite the defaults
    newInstanceConfig = newInstanceConfig.newBuilder()
            .setProxyFlow(flow)
            .setProxyOptions(sendOptions)
            .setTelephonyViaSipStackName(sipNodeName)
            .setProxy(true)
            .setProxyOmitInitialRouteSet(omitInitialRouteSet)
            .build();

    // Make sure to mark the object as created by the assistant
    final StandardTransportConnectionAnynodefeMetaData metaData = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance()
            .setNodeWizard(nodeWizardMetaData).build();

    // Each connection gets its own UUID record name, and its comment is the overwrite value if one
    // is held, otherwise the wizard name page comment.
    PbOptional<StandardTransportConnection> result = PbOptional.of(StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setConfig(newInstanceConfig)
            .setAnynodefeMetaData(metaData).build());
    // The connection is added to the builder before returning, so callers only need its name to
    // reference it.
    builder.standardTransportConnections().add(result.get());
    return result;
  }

  /**
   * Turns the wizard's target list into transport connections and a load balancer that fails over
   * through them in order.
   */
  private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName,
                                                                            Overwrite<String> newInstanceComment, SipLoadBalancingOptions newInstanceOptions,
                                                                            NodeWizardMetaData nodeWizardMetaData) {
    // The targets are defined by the user in the node wizard using a list of SiplbTargetAndName that we need to create
    SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();
    // If the wizard list is empty, the loop creates no connections and the load balancer ends up
    // with an empty target list.
    SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();

    // -- Create the targets and add them as configuration to the load balancer
    for (SiplbTargetAndName target : targets) {
      // We have the (SIP)IRI of the node in "target.getIri()"
      StandardTransportConnectionOptions.Builder targetOptionsBuilder = StandardTransportConnectionOptions.Builder.newInstance();
      // Only the proxy IRI is set here; buildStandardTransportConnection adds the proxy, OPTIONS
      // and SIP node settings.
      targetOptionsBuilder.setProxyIri(target.getIri());
      // This will create a standard transport connection so that we can attach it to the load balancer
      PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection(options, builder, sipNodeName, Overwrite.ofNullable(target.getName()),
              targetOptionsBuilder.build(), nodeWizardMetaData);

      // -- Add the transport connection to the load balancer's target list
      SiplbTarget newTarget = SiplbTarget.Builder.newInstance().setRouteName(targetConnection.get().getName()).build();
      // Targets are appended in the order of the wizard list; for example, targets A then B give a
      // target list of A's connection followed by B's.
      targetListBuilder.add(newTarget);
    }

    // -- Add the target-list to the load balancer's configuration
    SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
    // The target list replaces any targets present in newInstanceOptions.
    optionsBuilder.setTargets(targetListBuilder.build());
    // Now enable sequential failover and create the object
    optionsBuilder.setFlags(SiplbFlag.FAILOVER, SiplbFlag.FAILOVER_SEQUENCE);

    // The load balancer gets its own UUID record name, is marked visible and takes its comment
    // from the overwrite or the name page.
    SipLoadBalancingStack newObject = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setConfig(optionsBuilder.build())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setVisible(true).build();

    // The metadata is taken from the freshly built object and extended with the wizard metadata,
    // so other metadata fields keep their defaults.
    SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject.getAnynodefeMetaData().newBuilder().setNodeWizard(nodeWizardMetaData).build();

    // The object is rebuilt because the metadata can only be set through a new builder; the
    // version with metadata is the one stored and returned.
    newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();
    builder.sipLoadBalancingStacks().add(newObject);
    // Always present when returned from here, which buildSipNode relies on to create its base
    // route.
    return PbOptional.of(newObject);
  }

  /**
   * Build TelephonyViaSipStack.
   *
   * @param options               {@code NodeWizardOptions}, the node wizard options
   * @param builder               {@code ConfigStatusObjectTable.Builder}, the table to add new objects to
   * @param sipNodeName           {@code CsObjectRecordName} name of the new stack
   * @param sipUserAgent          {@code Optional<SipUserAgentStack>} User Agent Stack
   * @param sipRegistrar          {@code Optional<SipRegistrar>} Registrar
   * @param sipLoadBalancingStack {@code Optional<SipLoadBalancingStack>} Load Balancer stack
   * @param newInstanceComment    {@code Overwrite<String>}, Overwrite option for new instance comments
   * @param newInstanceConfig     {@code TelephonyViaSipOptions}, the config of the object
   * @param nodeWizardMetaData    {@code NodeWizardMetaData}, the node wizard metadata
   * @return {@code TelephonyViaSipStack} telephonyViaSipStack
   */
  public static TelephonyViaSipStack buildSipNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName, PbOptional<SipUserAgentStack> sipUserAgent,
                                                  PbOptional<SipRegistrar> sipRegistrar, PbOptional<SipLoadBalancingStack> sipLoadBalancingStack,
                                                  Overwrite<String> newInstanceComment, TelephonyViaSipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {

    // The optional itself must not be null even when it is empty.
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(sipLoadBalancingStack, "sipRegistration");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    // Base routes and domains are set on a builder copy, and the remaining fields of
    // newInstanceConfig are kept.
    TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

    // Sets the load balancer stack as if it was the central standard transport connection
    TelephonyViaSipRouteList baseTransportConnections = TelephonyViaSipRouteList.getEmptyInstance();
    // When no load balancer is given, the base route list stays empty; from buildObjects one is
    // always present.
    if (sipLoadBalancingStack.isPresent()) {
      // The capacity of 1 matches the single route added below.
      TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = TelephonyViaSipRouteList.Builder.newInstance(1);
      // A match-always route sends every call to the load balancer, which then picks among the
      // transport connections.
      baseTransportConnectionsBuilder.add(
              TelephonyViaSipRoute.Builder.newInstance()
                      .setMatch(TelMatch.getMatchAlwaysInstance())
                      .setSipRoutesRouteName(sipLoadBalancingStack.get().getName())
                      .build());
      baseTransportConnections = baseTransportConnectionsBuilder.build();
    }
    // This replaces any base routes that newInstanceConfig already held.
    config.setBaseRoutes(baseTransportConnections);

    // Optional local sip domain
    Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();

    // Optional remote sip domain
    Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
    // A SIP domain entered on the remote domain page takes precedence over the preset default.
    if (options.getRemoteSipDomainPage().getSipDomain().getIri().isPresent()) {
      remoteSipDomain = Overwrite.ofNullable(options.getRemoteSipDomainPage().getSipDomain().getIri());
    } else {
      // If the default IRI fails to parse, remoteSipDomain stays Overwrite.nothing() and the node
      // is built without a remote domain overwrite.
      try {
        remoteSipDomain = Overwrite.ofNullable(PbOptional.of(SipsnIri.fromUri("sip:cust20.a.bandwidth.com")));
      } catch (PbParsingException e) {
        // For the moment we just keep it empty
      }
    }

    // Build the sip node
    return NodeWizardUtils.buildSipNode(options, builder, sipNodeName, sipUserAgent, sipRegistrar, localSipDomain, remoteSipDomain, newInstanceComment, config.build(),
            nodeWizardMetaData);
  }

  /**
   * Build Telephony Stack Node.
   *
   * @param options            {@code NodeWizardOptions}, the node wizard options
   * @param builder            {@code ConfigStatusObjectTable.Builder}, the table to add new objects to
   * @param sipNode            {@code TelephonyViaSipStack} provided telephonyViaSipStack
   * @param voicemailSpecific  whether the node is voicemail specific
   * @param newInstanceComment {@code Overwrite<String>}, Overwrite option for new instance comments
   * @param newInstanceConfig  {@code TelephonyOptions}, the config of the object
   * @param nodeWizardMetaData {@code NodeWizardMetaData}, the node wizard metadata
   */
  public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaSipStack sipNode, boolean voicemailSpecific,
                                         Overwrite<String> newInstanceComment, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
    // The SIP node is checked because only its name is needed, and that is read on the next line.
    PbArguments.checkNotNull(sipNode, "sipNode");
    // The telephony stack refers to the SIP node by name only, wrapped as an optional for the
    // helper.
    return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  // -- Group: Internal ------------------------------------------------------

  private static CryX509CertificateList getTrustedCertificates() {
    // Collects the embedded PEM certificates; the list may end up with zero, one or two entries.
    CryX509CertificateList.Builder setBuilder = CryX509CertificateList.Builder.newInstance();
    // The certificate text uses CRLF line breaks and full PEM header and footer lines as CryPem
    // expects them.
    String certString = "-----BEGIN CERTIFICATE-----\r\n" +
            "MIIDrzCCApegAwIBAgIQCDvgVpBCRrGhdWrJWZHHSjANBgkqhkiG9w0BAQUFADBh\r\n" +
            "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n" +
            "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBD\r\n" +
            "QTAeFw0wNjExMTAwMDAwMDBaFw0zMTExMTAwMDAwMDBaMGExCzAJBgNVBAYTAlVT\r\n" +
            "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\r\n" +
            "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IENBMIIBIjANBgkqhkiG\r\n" +
            "9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4jvhEXLeqKTTo1eqUKKPC3eQyaKl7hLOllsB\r\n" +
            "CSDMAZOnTjC3U/dDxGkAV53ijSLdhwZAAIEJzs4bg7/fzTtxRuLWZscFs3YnFo97\r\n" +
            "nh6Vfe63SKMI2tavegw5BmV/Sl0fvBf4q77uKNd0f3p4mVmFaG5cIzJLv07A6Fpt\r\n" +
            "43C/dxC//AH2hdmoRBBYMql1GNXRor5H4idq9Joz+EkIYIvUX7Q6hL+hqkpMfT7P\r\n" +
            "T19sdl6gSzeRntwi5m3OFBqOasv+zbMUZBfHWymeMr/y7vrTC0LUq7dBMtoM1O/4\r\n" +
            "gdW7jVg/tRvoSSiicNoxBN33shbyTApOB6jtSj1etX+jkMOvJwIDAQABo2MwYTAO\r\n" +
            "BgNVHQ8BAf8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUA95QNVbR\r\n" +
            "TLtm8KPiGxvDl7I90VUwHwYDVR0jBBgwFoAUA95QNVbRTLtm8KPiGxvDl7I90VUw\r\n" +
            "DQYJKoZIhvcNAQEFBQADggEBAMucN6pIExIK+t1EnE9SsPTfrgT1eXkIoyQY/Esr\r\n" +
            "hMAtudXH/vTBH1jLuG2cenTnmCmrEbXjcKChzUyImZOMkXDiqw8cvpOp/2PV5Adg\r\n" +
            "06O/nVsJ8dWO41P0jmP6P6fbtGbfYmbW0W5BjfIttep3Sp+dWOIrWcBAI+0tKIJF\r\n" +
            "PnlUkiaY4IBIqDfv8NZ5YBberOgOzW6sRBc4L0na4UU+Krk2U886UAb3LujEV0ls\r\n" +
            "YSEY1QSteDwsOoBrp+uvFRTp2InBuThs4pFsiv9kuXclVzDAGySj4dzp30d8tbQk\r\n" +
            "CAUw7C29C79Fv1C5qfPrmAESrciIxpg0X40KPMbp1ZWVbd4=\r\n" +
            "-----END CERTIFICATE-----\r\n";

    // The same variable is reused for both certificates, since each one is added to the list
    // immediately after parsing.
    CryX509Certificate certificate;
    // A parse failure skips only this certificate, and the second one is still tried.
    try {
      certificate = CryX509Certificate
              .newInstance(CryPem.newInstanceFromString(certString));
      setBuilder.add(certificate);
    } catch (PbParsingException e) {
      // skip a certificate that cannot be parsed
    }

    // The second embedded certificate is handled in exactly the same way as the first one.
    String certString1 = "-----BEGIN CERTIFICATE-----\r\n" +
            "MIIEvjCCA6agAwIBAgIQBtjZBNVYQ0b2ii+nVCJ+xDANBgkqhkiG9w0BAQsFADBh\r\n" +
            "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n" +
            "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBD\r\n" +
            "QTAeFw0yMTA0MTQwMDAwMDBaFw0zMTA0MTMyMzU5NTlaME8xCzAJBgNVBAYTAlVT\r\n" +
            "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxKTAnBgNVBAMTIERpZ2lDZXJ0IFRMUyBS\r\n" +
            "U0EgU0hBMjU2IDIwMjAgQ0ExMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\r\n" +
            "AQEAwUuzZUdwvN1PWNvsnO3DZuUfMRNUrUpmRh8sCuxkB+Uu3Ny5CiDt3+PE0J6a\r\n" +
            "qXodgojlEVbbHp9YwlHnLDQNLtKS4VbL8Xlfs7uHyiUDe5pSQWYQYE9XE0nw6Ddn\r\n" +
            "g9/n00tnTCJRpt8OmRDtV1F0JuJ9x8piLhMbfyOIJVNvwTRYAIuE//i+p1hJInuW\r\n" +
            "raKImxW8oHzf6VGo1bDtN+I2tIJLYrVJmuzHZ9bjPvXj1hJeRPG/cUJ9WIQDgLGB\r\n" +
            "Afr5yjK7tI4nhyfFK3TUqNaX3sNk+crOU6JWvHgXjkkDKa77SU+kFbnO8lwZV21r\r\n" +
            "eacroicgE7XQPUDTITAHk+qZ9QIDAQABo4IBgjCCAX4wEgYDVR0TAQH/BAgwBgEB\r\n" +
            "/wIBADAdBgNVHQ4EFgQUt2ui6qiqhIx56rTaD5iyxZV2ufQwHwYDVR0jBBgwFoAU\r\n" +
            "A95QNVbRTLtm8KPiGxvDl7I90VUwDgYDVR0PAQH/BAQDAgGGMB0GA1UdJQQWMBQG\r\n" +
            "CCsGAQUFBwMBBggrBgEFBQcDAjB2BggrBgEFBQcBAQRqMGgwJAYIKwYBBQUHMAGG\r\n" +
            "GGh0dHA6Ly9vY3NwLmRpZ2ljZXJ0LmNvbTBABggrBgEFBQcwAoY0aHR0cDovL2Nh\r\n" +
            "Y2VydHMuZGlnaWNlcnQuY29tL0RpZ2lDZXJ0R2xvYmFsUm9vdENBLmNydDBCBgNV\r\n" +
            "HR8EOzA5MDegNaAzhjFodHRwOi8vY3JsMy5kaWdpY2VydC5jb20vRGlnaUNlcnRH\r\n" +
            "bG9iYWxSb290Q0EuY3JsMD0GA1UdIAQ2MDQwCwYJYIZIAYb9bAIBMAcGBWeBDAEB\r\n" +
            "MAgGBmeBDAECATAIBgZngQwBAgIwCAYGZ4EMAQIDMA0GCSqGSIb3DQEBCwUAA4IB\r\n" +
            "AQCAMs5eC91uWg0Kr+HWhMvAjvqFcO3aXbMM9yt1QP6FCvrzMXi3cEsaiVi6gL3z\r\n" +
            "ax3pfs8LulicWdSQ0/1s/dCYbbdxglvPbQtaCdB73sRD2Cqk3p5BJl+7j5nL3a7h\r\n" +
            "qG+fh/50tx8bIKuxT8b1Z11dmzzp/2n3YWzW2fP9NsarA4h20ksudYbj/NhVfSbC\r\n" +
            "EXffPgK2fPOre3qGNm+499iTcc+G33Mw+nur7SpZyEKEOxEXGlLzyQ4UfaJbcme6\r\n" +
            "ce1XR2bFuAJKZTRei9AqPCCcUZlM51Ke92sRKw2Sfh3oius2FkOH6ipjv3U/697E\r\n" +
            "A7sKPPcw7+uvTPyLNhBzPvOk\r\n" +
            "-----END CERTIFICATE-----\r\n";

    // Independent of the first attempt, so a failure here leaves any already parsed first
    // certificate in place.
    try {
      certificate = CryX509Certificate
              .newInstance(CryPem.newInstanceFromString(certString1));
      setBuilder.add(certificate);
    } catch (PbParsingException e) {
      // skip a certificate that cannot be parsed
    }
    // Returns a new list each call; buildNetworkSecurityProfile appends its contents to the
    // profile's trusted certificates.
    return setBuilder.build();
  }
}
