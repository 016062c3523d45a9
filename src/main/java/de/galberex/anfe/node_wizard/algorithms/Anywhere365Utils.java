/*
 * Builds the configuration objects for one telephony preset from the node wizard's page options
 * and collects them in a shared ConfigStatusObjectTable.Builder. buildObjects calls the per-object
 * builders in dependency order, so each later object can reference the earlier ones: network
 * controller, security profile, peer whitelist, static mapping, network mapping, media
 * negotiation, SIP transport, client authentication, user agent, SIP node and finally the
 * telephony node. Most builders set a few preset-specific values on a copy of the given options
 * and then delegate to NodeWizardUtils. Every call in one run shares the same table builder,
 * wizard meta data, comment override and object-information id.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistAnynodefeMetaData;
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
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.in.tcp.InTcpOptions;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.iri.IriSkip;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityOpus;
import de.galberex.xzwo.media.audio.MediaAudioOpus;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapability;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityAudio;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMapEntry;
import de.galberex.xzwo.rtp.RtpPayloadType;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipdi.SipdiOptions;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/***
 * A Utility class for a concrete preset.
 *
 */
@SuppressWarnings("ConstantConditions")
public final class Anywhere365Utils {

  public static final String PRODUCT_NAME = "Anywhere365";

  /**
   * Preset name that buildObjects stores in the wizard meta data together with COMPATIBILITY.
   */
  public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("e207b134-18e4-411f-931b-5f642144e58d");

  /**
   * Object-information id that the builders pass on when the caller's objectInformationId override
   * holds nothing.
   */
  public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance("E207B13418E4411F931B5F642144E58D");

  /**
   * Compatibility value recorded with NAME in the wizard meta data; this preset uses 0.
   */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /**
   * Not instantiable; every member of this class is static.
   */
  private Anywhere365Utils() {

  }

  /**
   * Returns the top-level telephony node; every intermediate object is reachable through it or
   * through the table builder. voicemailSpecific is only passed through to buildNode.
   */
  public static TelephonyStack buildObjects(
    NodeWizardOptions options,
    InNwInterfaceTable interfaceTable,
    boolean voicemailSpecific,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId
  ) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");

    // Built once and given to every builder, so all objects of one run carry the same preset name
    // and compatibility.
    NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
    // Snapshot of the table taken before this run adds anything, so it holds only objects that
    // already existed.
    ConfigStatusObjectTable objectTable = builder.build();
    // Starts empty, so every builder falls back to the comment from the wizard's name page.
    Overwrite<String> newInstanceComment = Overwrite.nothing();

    // Built first because the whitelist, static mapping, media negotiation and SIP transport all
    // reference its name.
    PbOptional<NetworkController> networkController = buildNetworkController(options, builder, objectInformationDb, objectInformationId, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
    NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, objectInformationDb, objectInformationId, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
      options,
      builder,
      objectInformationDb,
      objectInformationId,
      networkController,
      interfaceTable,
      objectTable,
      newInstanceComment,
      NetworkPeerWhitelistOptions.getDefaultInstance(),
      nodeWizardMetaData
    );
    // The static mapping must exist before the network mapping that references it.
    PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, objectInformationDb, objectInformationId, networkController, newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
    PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, objectInformationDb, objectInformationId, networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
    // Needs both the controller and the network mapping, so it comes after them.
    MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, objectInformationDb, objectInformationId, networkController, networkMapping, newInstanceComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);
    // Combines the controller, the security profile and the whitelist, so those three must already
    // be built.
    SipStack sipTransport = buildSipTransport(options, builder, objectInformationDb, objectInformationId, networkController, networkSecurityProfile, networkPeerWhitelist, newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
    PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(options, builder, objectInformationDb, objectInformationId, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
    SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, objectInformationDb, objectInformationId, sipTransport, mediaNegotiation, clientAuthenticationProfile, newInstanceComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);
    // Fresh UUID name on every call, so repeated runs never reuse the SIP node's record name.
    CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
    // Passes an empty SRV load balancer, so this path never calls buildSrvLoadBalancer.
    TelephonyViaSipStack sipNode = buildSipNode(options, builder, objectInformationDb, objectInformationId, sipUserAgent, PbOptional.empty(), sipNodeName, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
    TelephonyStack node = buildNode(options, builder, objectInformationDb, objectInformationId, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

    return node;
  }

  public static PbOptional<NetworkController> buildNetworkController(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    Overwrite<String> newInstanceComment,
    NetworkControllerOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {
    // Works on a builder copy of the given options, so the caller's instance is left as it is.
    NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // The TCP connection shall be kept alive.
    InTcpOptions.Builder tcpOptionsBuilder = configBuilder.getTcpOptions().orDefault(NetworkControllerOptions.getTcpOptionsDefault()).newBuilder();
    tcpOptionsBuilder.setKeepAliveEnabled(true);
    configBuilder.setTcpOptions(tcpOptionsBuilder.build());

    // May return an empty optional; callers such as buildNetworkPeerWhitelist and
    // buildMediaNegotiation handle both cases.
    return NodeWizardUtils.buildNetworkController(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      newInstanceComment,
      configBuilder.build(),
      nodeWizardMetaData
    );
  }

  public static NetworkSecurityProfile buildNetworkSecurityProfile(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    Overwrite<String> newInstanceComment,
    NetworkSecurityProfileOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

    config.setCertificateFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS);

    // set ACME specific options if ACME is selected
    if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {
      DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
        config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

      // use the three objects created for ACME in DigitalIdentityAndTrustOptions
      AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
      AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
      AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();
      // Reads the service, account and order identifiers with get() and no presence check, so all
      // three pages must hold an identifier whenever ACME is selected.
      AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder
        .newInstance(acmeServicePage.getServiceIdentifier().get(), acmeAccountPage.getAccountIdentifier().get(), acmeOrderPage.getOrderIdentifier().get())
        .build();
      // VAULT mode links the identity to a vault id. A new random vault id is drawn on every call,
      // so two runs never share one.
      privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
      privateDigitalIdentityAndTrustOptionsBuilder.setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey).setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());

      config.setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());
    }

    // Set after the ACME branch, so it applies whichever certificate source was selected.
    config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
    // Reads the current flag set, falling back to the profile default for the active defaults, and
    // adds the lenient IP subject check to it.
    config.setCertificateFlags(
      config.getCertificateFlags().orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults())).addKnownFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS)
    );

    return NodeWizardUtils.buildNetworkSecurityProfile(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      newInstanceComment,
      config.build(),
      nodeWizardMetaData
    );
  }

  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    PbOptional<NetworkController> networkController,
    InNwInterfaceTable interfaceTable,
    ConfigStatusObjectTable objectTable,
    Overwrite<String> newInstanceComment,
    NetworkPeerWhitelistOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {
    NetworkPeerWhitelistOptions.Builder configBuilder = newInstanceConfig.newBuilder();
    // Starts from the entries the user entered on the whitelist page. The proxy entry below is
    // appended after them, so user entries keep their order.
    InFilterEntryList.Builder entryListBuilder = options.getWhitelistPage().getEntries().newBuilder();

    // The domain is read with get() just below, so the assertion makes a missing SRV proxy domain
    // fail here.
    PbAsserts.assertPresent(options.getSrvProxyAddressPage().getDomain(), "options.getCiscoWebexEdgeProxyAddressPage().getDomain()");

    // The host is taken from the domain's string form, which may be either a host name or a
    // literal IP address.
    InFilterEntryHost entryHost = InFilterEntryHost.newInstance(options.getSrvProxyAddressPage().getDomain().get().toString());

    PbFlagSet<InFilterEntryFlag> flags;

    // if we want to whitelist an IP address, we should never query DNS
    if (InAddress.isOk(entryHost.toString())) {
      flags = PbFlagSet.of(InFilterEntryFlag.ADDRESS);
    } else {
      flags = PbFlagSet.of(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV);
    }

    // addSipDnsSrvPrefixes lets the SRV lookup flag resolve the SIP service records for the host.
    InFilterEntry.Builder entryBuilder = InFilterEntry.Builder.newInstance(entryHost).setFlags(flags).addSipDnsSrvPrefixes();

    // No prefix length and any IP version: the entry matches every address that the host resolves
    // to, IPv4 or IPv6.
    entryBuilder.setAddressMatchingBits(PbOptional.empty());
    entryBuilder.setAddressVersion(InAddressVersionFilter.getAnyVersionInstance());

    entryListBuilder.add(entryBuilder.build());
    configBuilder.setEntries(entryListBuilder.build());

    // Binds the whitelist to the controller when one was built. Otherwise the stack name is
    // cleared explicitly rather than kept from the given options.
    if (networkController.isPresent()) {
      configBuilder.setStackName(networkController.get().getName());
    } else {
      configBuilder.setStackName(PbOptional.empty());
    }

    NetworkPeerWhitelistAnynodefeMetaData metaData = NetworkPeerWhitelistAnynodefeMetaData.Builder.newInstance()
      .setNodeWizard(nodeWizardMetaData)
      .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
      .build();

    // Each call creates a new record with a fresh UUID name, so calling it twice adds two separate
    // whitelists to the table.
    NetworkPeerWhitelist result = NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
      .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
      .setConfig(configBuilder.build())
      .setAnynodefeMetaData(metaData)
      .build();

    // Registering in the shared table builder makes the whitelist part of the output even if the
    // caller ignores the return value.
    builder.networkPeerWhitelists().add(result);

    // Always present; the optional return type only matches the other builders' signatures.
    return PbOptional.of(result);
  }

  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    PbOptional<NetworkController> networkController,
    Overwrite<String> newInstanceComment,
    NetworkStaticMappingOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {
    // Pure delegation that only substitutes this preset's object-information id when the override
    // is empty.
    return NodeWizardUtils.buildNetworkStaticMapping(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      networkController,
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static PbOptional<NetworkMapping> buildNetworkMapping(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    PbOptional<NetworkStaticMapping> networkStaticMapping,
    Overwrite<String> newInstanceComment,
    NetworkMappingOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {
    // Pure delegation. Whether a mapping comes back depends on NodeWizardUtils and on the static
    // mapping passed in.
    return NodeWizardUtils.buildNetworkMapping(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      networkStaticMapping,
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options,
                                                                  ConfigStatusObjectTable.Builder builder,
                                                                  ObjectInformationDb objectInformationDb,
                                                                  Overwrite<PbIdentifier> objectInformationId,
                                                                  PbOptional<NetworkController> networkController,
                                                                  PbOptional<NetworkMapping> networkMapping,
                                                                  Overwrite<String> newInstanceComment,
                                                                  MediaNegotiationViaSdpOptions newInstanceConfig,
                                                                  NodeWizardMetaData nodeWizardMetaData) {
    MediaNegotiationViaSdpOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // Set before the blocks below, because their default lookups take configBuilder.getDefaults()
    // and so pick up STANDARD_SECURE.
    configBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

    // Enable only Opus audio.
    {
      // Keeps the existing media setup, or the default for STANDARD_SECURE, and changes only its
      // audio part.
      MediaSetup.Builder mediaSetupBuilder = configBuilder.getMediaSetup().orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(configBuilder.getDefaults())).newBuilder();
      MediaAudioSetup.Builder mediaAudioSetupBuilder = mediaSetupBuilder.getAudio().orElse(MediaAudioSetup.getDefaultInstance()).newBuilder();
      // A new, empty capability list replaces the existing one, so after this Opus is the only
      // audio codec offered.
      MediaAudioCapabilityList.Builder mediaAudioCapabilityListBuilder = MediaAudioCapabilityList.Builder.newInstance();

      // The same opus instance is reused in the payload map below, so the advertised capability
      // and payload type 99 describe the same codec.
      MediaAudioCapabilityOpus opus = MediaAudioCapabilityOpus.newInstance(PbOptional.empty(), MediaAudioOpus.getDefaultWidebandTelephonyInstance());
      mediaAudioCapabilityListBuilder.add(opus);

      mediaAudioSetupBuilder.setCapabilities(mediaAudioCapabilityListBuilder.build());

      mediaSetupBuilder.setAudio(mediaAudioSetupBuilder.build());

      configBuilder.setMediaSetup(mediaSetupBuilder.build());

      // Enable only Srtp cipher suite AES_CM_128_HMAC_SHA1_80.
      ImnOptions.Builder imnOptionsBuilder = configBuilder.getTransportImnOptions().orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(configBuilder.getDefaults())).newBuilder();

      // Replaces the suite set with this single suite, so no other SRTP suite can be negotiated.
      imnOptionsBuilder.setRtpSrtpSuites(PbFlagSet.of(ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80));

      // Set UDP protocol.
      imnOptionsBuilder.setTransportFlags(ImnTransportFlag.UDP, ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY);

      configBuilder.setTransportImnOptions(imnOptionsBuilder.build());

      // Adds to the existing or default payload map rather than replacing it, so any mappings
      // already there stay.
      MnsPayloadRtpMap.Builder mnsPayloadRtpMapBuilder = configBuilder.getRtpPayloadTypeMapping().orDefault(MediaNegotiationViaSdpOptions.getRtpPayloadTypeMappingDefault(configBuilder.getDefaults())).newBuilder();

      // Dynamic RTP payload type 99 is mapped to the Opus capability; get() takes the audio
      // payload capability built from opus.
      mnsPayloadRtpMapBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(99), MnsPayloadRtpCapabilityAudio.newInstance(opus).get()));

      configBuilder.setRtpPayloadTypeMapping(mnsPayloadRtpMapBuilder.build());

    }

    // set network controller
    MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = configBuilder.getNetworkOptions().newBuilder();
    // A missing controller or mapping clears that name instead of keeping one from the given
    // options, so the stack never points at an object this run did not build.
    if(networkController.isPresent()) {
      networkOptionsBuilder.setNetworkControllerName(networkController.get().getName());
    } else {
      networkOptionsBuilder.setNetworkControllerName(PbOptional.empty());
    }
    // set network mapping
    if(networkMapping.isPresent()) {
      networkOptionsBuilder.setNetworkMappingName(networkMapping.get().getName());
    } else {
      networkOptionsBuilder.setNetworkMappingName(PbOptional.empty());
    }
    configBuilder.setNetworkOptions(networkOptionsBuilder.build());

    MediaNegotiationViaSdpStackAnynodefeMetaData metaData = MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
      .setNodeWizard(nodeWizardMetaData)
      .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
      .build();

    // New record with a fresh UUID name, registered in the table builder and also returned so
    // buildSipUserAgent can reference it.
    MediaNegotiationViaSdpStack result = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
      .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
      .setConfig(configBuilder.build())
      .setAnynodefeMetaData(metaData)
      .build();

    builder.mediaNegotiationViaSdpStacks().add(result);

    return result;

  }

  public static SipStack buildSipTransport(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    PbOptional<NetworkController> networkController,
    NetworkSecurityProfile networkSecurityProfile,
    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
    Overwrite<String> newInstanceComment,
    SipOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    // The SBC FQDN page supplies the host that the SIP transport presents as its own.
    SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();

    SipOptions.Builder config = newInstanceConfig.newBuilder();

    SipTransportLayerOptions.Builder transportOptions = config.getTransportOptions().newBuilder();

    // Set before the other transport settings so they apply on top of the secure defaults.
    transportOptions.setDefaults(SiptpDefaults.STANDARD_SECURE);

    // The SBC FQDN from the wizard replaces the host taken from local addresses in the SIP
    // messages this stack sends.
    transportOptions.setOverrideHost(SipsnHost.fromString(sbcFqdnPage.getSbcFqdn()));

    // Replaces all transport flags with these three: no maddr parameter in IRIs and no WebSocket
    // transports, plain or secure.
    transportOptions.setFlags(
      SiptpFlag.IRI_OMIT_MADDR,
      SiptpFlag.DISABLE_WS,
      SiptpFlag.DISABLE_WSS
    );

    config.setTransportOptions(transportOptions.build());


    // Uses the configured dialog options or the SIP default, and changes only flow maintenance.
    SipdiOptions.Builder dialogOptionsBuilder = config.getDialogOptions().orDefault(SipOptions.getDialogOptionsDefault()).newBuilder();

    dialogOptionsBuilder.setMaintainIncomingFlows(false);

    config.setDialogOptions(dialogOptionsBuilder.build());

    // The SIP transport is always built without a network mapping, even when buildObjects created
    // one for media negotiation.
    PbOptional<NetworkMapping> networkMapping = PbOptional.empty();

    return NodeWizardUtils.buildSipTransport(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      networkController,
      networkSecurityProfile,
      networkMapping,
      networkPeerWhitelist,
      newInstanceComment,
      config.build(),
      nodeWizardMetaData
    );
  }

  public static NetworkStaticMapping buildIceNetworkStaticMapping(NodeWizardOptions options,
                                                                  ConfigStatusObjectTable.Builder builder,
                                                                  ObjectInformationDb objectInformationDb,
                                                                  Overwrite<PbIdentifier> objectInformationId,
                                                                  Overwrite<String> newInstanceComment,
                                                                  NetworkStaticMappingOptions newInstanceConfig,
                                                                  NodeWizardMetaData nodeWizardMetaData) {

    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    // The given options are copied unchanged.
    NetworkStaticMappingOptions.Builder config = newInstanceConfig.newBuilder();

    // Unlike the other builders, it attaches no wizard meta data and no object-information id to
    // the record.
    NetworkStaticMapping result = NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
      .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
      .setConfig(config.build())
      .build();

    // Registered in the shared table builder; buildObjects does not call this method.
    builder.networkStaticMappings().add(result);

    return result;
  }

  public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    CsObjectRecordName sipTransportName,
    Overwrite<String> newInstanceComment,
    SrvLoadBalancerOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    // The SRV proxy domain from the wizard is the target whose records the load balancer resolves.
    SrvProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage = options.getSrvProxyAddressPage();

    // Forces TLS as the SIP transport for the resolved targets and leaves the following setting at
    // its default.
    return NodeWizardUtils.buildSrvLoadBalancer(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      sipTransportName,
      ciscoWebexEdgeProxyAddressPage.getDomain(),
      PbDefaultable.of(SipbnTransport.TLS),
      PbDefaultable.getDefault(),
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    Overwrite<String> newInstanceComment,
    SipAuthenticationOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {
    // Pure delegation; whether a profile is created is decided by NodeWizardUtils from the wizard
    // options.
    return NodeWizardUtils.buildClientAuthenticationProfile(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static SipUserAgentStack buildSipUserAgent(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    SipStack sipTransport,
    MediaNegotiationViaSdpStack mediaNegotiation,
    PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
    Overwrite<String> newInstanceComment,
    SipUserAgentOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = newInstanceConfig.newBuilder();

    // The outgoing P-Asserted-Identity address is taken from the local source.
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);

    // Minimum session expiry for RFC 4028 session timers, in seconds.
    sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(120);

    // The parameter is reassigned so that the delegation below uses the changed options.
    newInstanceConfig = sipUserAgentOptionsBuilder.build();

    // The empty optional fills an optional slot of NodeWizardUtils.buildSipUserAgent that this
    // preset leaves unset.
    return NodeWizardUtils.buildSipUserAgent(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      sipTransport,
      mediaNegotiation,
      clientAuthenticationProfile,
      PbOptional.empty(),
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static TelephonyViaSipStack buildSipNode(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    SipUserAgentStack sipUserAgent,
    PbOptional<SrvLoadBalancer> srvLoadBalancer,
    CsObjectRecordName sipNodeName,
    Overwrite<String> newInstanceComment,
    TelephonyViaSipOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    final String sbcFqdn = options.getSbcFqdnPage().getSbcFqdn();
    // Adds the sip scheme only when the FQDN does not already contain "sip:". Example:
    // "sbc.example.com" becomes "sip:sbc.example.com".
    final PbOptional<SipsnIri> localSipDomain = SipsnIri.fromString(sbcFqdn.contains("sip:") ? sbcFqdn : "sip:" + sbcFqdn);
    // Stays empty when no SRV proxy domain was entered, so the remote SIP domain is then left to
    // NodeWizardUtils.
    PbOptional<SipsnIri> remoteSipDomain = PbOptional.empty();
    if (options.getSrvProxyAddressPage().getDomain().isPresent()) {
      String proxyAddress = options.getSrvProxyAddressPage().getDomain().get().toString().trim();
      int[] src = PbStrings.getCodePoints(proxyAddress);
      // An existing scheme is recognised only if the scheme skip stops past position 0, still
      // inside the string, on a ':'. Example: if it stops at index 4 of "sips:proxy.example.com",
      // which is ':', the address is kept as it is.
      int subPos = IriSkip.skipScheme(src, 0);
      // prepend the sip scheme if the address has none
      if (subPos == 0 || subPos >= src.length || src[subPos] != ':') {
        proxyAddress = "sip:" + proxyAddress;
      }
      remoteSipDomain = SipsnIri.fromString(proxyAddress);
    }

    newInstanceConfig = newInstanceConfig.newBuilder()
      // filter only the local domain, the SBC FQDN that forms the local SIP domain above
      .setFilterLocalSipDomain(SipsnHost.fromString(sbcFqdn.replace("sip:", "").trim()))
      .build();

    // The user agent is wrapped as present, two other optional stacks stay empty, and the two
    // domain optionals are handed over as overrides.
    return NodeWizardUtils.buildSipNodeWithSrvLoadBalancer(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      sipNodeName,
      PbOptional.of(sipUserAgent),
      PbOptional.empty(),
      PbOptional.empty(),
      srvLoadBalancer,
      Overwrite.ofNullable(localSipDomain),
      Overwrite.ofNullable(remoteSipDomain),
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }

  public static TelephonyStack buildNode(
    NodeWizardOptions options,
    ConfigStatusObjectTable.Builder builder,
    ObjectInformationDb objectInformationDb,
    Overwrite<PbIdentifier> objectInformationId,
    TelephonyViaSipStack sipNode,
    boolean voicemailSpecific,
    Overwrite<String> newInstanceComment,
    TelephonyOptions newInstanceConfig,
    NodeWizardMetaData nodeWizardMetaData
  ) {

    // Pure delegation. The telephony node references the SIP node, and voicemailSpecific is passed
    // on unchanged.
    return NodeWizardUtils.buildNode(
      options,
      builder,
      objectInformationDb,
      objectInformationId.orElse(OBJECT_INFORMATION_ID),
      sipNode,
      voicemailSpecific,
      newInstanceComment,
      newInstanceConfig,
      nodeWizardMetaData
    );
  }
}
