/*
 * Builds the full set of linked configuration objects for one telephony node preset from the
 * answers on the node wizard pages. buildObjects calls one builder per object in dependency order
 * and passes the objects or names made by earlier steps into later ones, so the media negotiation
 * links to the controller and mapping, and the SIP node links to the user agent and SRV load
 * balancer. The ConfigStatusObjectTable.Builder, the node wizard metadata and the comment override
 * are shared by every step. Most steps adjust a default config and delegate to NodeWizardUtils.
 * The whitelist, media negotiation and ICE static mapping steps build their objects here and add
 * them to the builder themselves.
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
import de.galberex.anfe.node_wizard.pages.CiscoWebexEdgeProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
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
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.rtp.RtpPayloadType;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipdi.SipdiOptions;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Static-only holder for the preset constants and the per-object build steps. Each public build
 * method can also be called on its own with a caller-supplied base config.
 */
public final class CiscoWebexCallingUtils {

  /**
   * Private so the class cannot be instantiated; all members are static.
   */
  private CiscoWebexCallingUtils() {
  }

  /**
   * Display name of this preset.
   */
  public static final String PRODUCT_NAME = "Cisco Webex Calling";

  /**
   * Fixed preset identifier that goes into the node wizard metadata of every object built here.
   * Changing it separates new objects from ones already tagged with this value.
   */
  public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("04e781fe-26ea-46ad-a3e4-ede70ccaa274");

  /**
   * Compatibility value recorded next to NAME in the node wizard metadata.
   */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);


  /**
   * Builds every object of the preset and returns the root telephony node. The order of the steps
   * below is required: each later step takes the result or the name of an earlier one, such as the
   * SIP transport name used by the SRV load balancer. Optional results such as the network
   * controller or static mapping are passed on unchanged, so an empty one leaves the dependent
   * link empty.
   */
  public static TelephonyStack buildObjects(
      NodeWizardOptions options,
      InNwInterfaceTable interfaceTable,
      boolean voicemailSpecific,
      ConfigStatusObjectTable.Builder builder) {
    // The three reference arguments are checked up front. The sub-builders that take them read
    // options without checking them again.
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");

    // A single metadata value, built from NAME and COMPATIBILITY, is attached to every object so
    // all of them can be recognised as products of this preset.
    final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

    // Snapshot of the builder's contents as they stand on entry, before any object from this
    // method is added. Only the whitelist step receives it.
    final ConfigStatusObjectTable objectTable = builder.build();

    // An empty override, so each step falls back to the comment entered on the name page; the
    // directly built objects show this through orElse.
    final Overwrite<String> newInstanceComment = Overwrite.nothing();

    // network_controller
    final PbOptional<NetworkController> networkController = buildNetworkController(
        options,
        builder,
        newInstanceComment,
        NetworkControllerOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // network_security_profile
    final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
        options,
        builder,
        newInstanceComment,
        NetworkSecurityProfileOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // network_peer_whitelist
    final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
        options,
        builder,
        networkController,
        interfaceTable,
        objectTable,
        newInstanceComment,
        NetworkPeerWhitelistOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // network_static_mapping
    final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
        options,
        builder,
        networkController,
        newInstanceComment,
        NetworkStaticMappingOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // network_mapping
    final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
        options,
        builder,
        networkStaticMapping,
        newInstanceComment,
        NetworkMappingOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // media_negotiation_via_sdp
    final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
        options,
        builder,
        networkController,
        networkMapping,
        newInstanceComment,
        MediaNegotiationViaSdpOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // sip_transport
    final SipStack sipTransport = buildSipTransport(
        options,
        builder,
        networkController,
        networkSecurityProfile,
        networkPeerWhitelist,
        newInstanceComment,
        SipOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // client_authentication_profile
    final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(
        options,
        builder,
        newInstanceComment,
        SipAuthenticationOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // sip_user_agent
    final SipUserAgentStack sipUserAgent = buildSipUserAgent(
        options,
        builder,
        sipTransport,
        mediaNegotiation,
        clientAuthenticationProfile,
        newInstanceComment,
        SipUserAgentOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // sip_node
    final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

    // The SRV load balancer is built before the SIP node because the node needs it. It refers to
    // the SIP transport only by name.
    final PbOptional<SrvLoadBalancer> srvLoadBalancer = buildSrvLoadBalancer(
        options,
        builder,
        sipTransport.getName(),
        newInstanceComment,
        SrvLoadBalancerOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // sipNodeName is generated above rather than inside buildSipNode, so the node's record name is
    // fixed before the node itself is built.
    final TelephonyViaSipStack sipNode = buildSipNode(
        options,
        builder,
        sipUserAgent,
        srvLoadBalancer,
        sipNodeName,
        newInstanceComment,
        TelephonyViaSipOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // node
    final TelephonyStack node = buildNode(
        options,
        builder,
        sipNode,
        voicemailSpecific,
        newInstanceComment,
        TelephonyOptions.getDefaultInstance(),
        nodeWizardMetaData
    );

    // All intermediate objects stay reachable through the builder; only the top-level node is
    // returned.
    return node;
  }

  /**
   * Takes the given controller config, turns TCP keep-alive on and delegates creation, which may
   * return an empty result, to NodeWizardUtils.
   */
  public static PbOptional<NetworkController> buildNetworkController(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final Overwrite<String> newInstanceComment,
      final NetworkControllerOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {

    // Works on a copy through the builder, so newInstanceConfig itself is never changed.
    final NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // If the base config has no TCP options, the class default is used as the starting point, so
    // keep-alive is added on top of the defaults rather than replacing them with a bare options
    // object.
    InTcpOptions.Builder tcpOptionsBuilder = configBuilder.getTcpOptions().orDefault(NetworkControllerOptions.getTcpOptionsDefault()).newBuilder();
    tcpOptionsBuilder.setKeepAliveEnabled(true);

    // The modified TCP options must be written back, because the builder obtained above is a
    // separate copy.
    configBuilder.setTcpOptions(tcpOptionsBuilder.build());

    // The actual object creation and its registration are left to the shared wizard utility.
    return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, configBuilder.build(), nodeWizardMetaData);
  }

  /**
   * Builds the security profile: it adds one fixed certificate to the trusted list, switches to an
   * ACME vault identity when ACME was chosen, and relaxes the IP-address subject check. The result
   * is then handed to NodeWizardUtils.
   */
  public static NetworkSecurityProfile buildNetworkSecurityProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkSecurityProfileOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // options is not checked here; buildObjects checks it, but direct callers must pass a non-null
    // value.
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

    // Starts from the private identity and trust options already in the base config, so any
    // trusted certificates it holds are kept and the new one is appended.
    DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

    CryX509CertificateList.Builder trustedCertificates = privateDigitalIdentityAndTrustOptionsBuilder.getTrustedCertificates().newBuilder();

    // The certificate is parsed from a PEM constant embedded in the code, with CRLF line endings
    // inside a single block.
    CryX509Certificate certificate;
    try {
      // PEM text is parsed first and then turned into an X.509 certificate; either step can raise
      // PbParsingException.
      certificate = CryX509Certificate.newInstance(CryPem.newInstanceFromString(
          "-----BEGIN CERTIFICATE-----\r\n" +
          "MIIFYDCCA0igAwIBAgIQCgFCgAAAAUUjyES1AAAAAjANBgkqhkiG9w0BAQsFADBK\r\n" +
          "MQswCQYDVQQGEwJVUzESMBAGA1UEChMJSWRlblRydXN0MScwJQYDVQQDEx5JZGVu\r\n" +
          "VHJ1c3QgQ29tbWVyY2lhbCBSb290IENBIDEwHhcNMTQwMTE2MTgxMjIzWhcNMzQw\r\n" +
          "MTE2MTgxMjIzWjBKMQswCQYDVQQGEwJVUzESMBAGA1UEChMJSWRlblRydXN0MScw\r\n" +
          "JQYDVQQDEx5JZGVuVHJ1c3QgQ29tbWVyY2lhbCBSb290IENBIDEwggIiMA0GCSqG\r\n" +
          "SIb3DQEBAQUAA4ICDwAwggIKAoICAQCnUBneP5k91DNG8W9RYYKyqU+PZ4ldhNlT\r\n" +
          "3Qwo2dfw/66VQ3KZ+bVdfIrBQuExUHTRgQ18zZshq0PirK1ehm7zCYofWjK9ouuU\r\n" +
          "+ehcCuz/mNKvcbO0U59Oh++SvL3sTzIwiEsXXlfEU8L2ApeN2WIrvyQfYo3fw7gp\r\n" +
          "S0l4PJNgiCL8mdo2yMKi1CxUAGc1bnO/AljwpN3lsKImesrgNqUZFvX9t++uP0D1\r\n" +
          "bVoE/c40yiTcdCMbXTMTEl3EASX2MN0CXZ/g1Ue9tOsbobtJSdifWwLziuQkkORi\r\n" +
          "T0/Br4sOdBeo0XKIanoBScy0RnnGF7HamB4HWfp1IYVl3ZBWzvurpWCdxJ35UrCL\r\n" +
          "vYf5jysjCiN2O/cz4ckA82n5S6LgTrx+kzmEB/dEcH7+B1rlsazRGMzyNeVJSQjK\r\n" +
          "Vsk9+w8YfYs7wRPCTY/JTw436R+hDmrfYi7LNQZReSzIJTj0+kuniVyc0uMNOYZK\r\n" +
          "dHzVWYfCP04MXFL0PfdSgvHqo6z9STQaKPNBiDoT7uje/5kdX7rL6B7yuVBgwDHT\r\n" +
          "c+XvvqDtMwt0viAgxGds8AgDelWAf0ZOlqf0Hj7h9tgJ4TNkK2PXMl6f+cB7D3hv\r\n" +
          "l7yTmvmcEpB4eoCHFddydJxVdHixuuFucAS6T6C6aMN7/zHwcz09lCqxC0EOoP5N\r\n" +
          "iGVreTO01wIDAQABo0IwQDAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB\r\n" +
          "/zAdBgNVHQ4EFgQU7UQZwNPwBovupHu+QucmVMiONnYwDQYJKoZIhvcNAQELBQAD\r\n" +
          "ggIBAA2ukDL2pkt8RHYZYR4nKM1eVO8lvOMIkPkp165oCOGUAFjvLi5+U1KMtlwH\r\n" +
          "6oi6mYtQlNeCgN9hCQCTrQ0U5s7B8jeUeLBfnLOic7iPBZM4zY0+sLj7wM+x8uwt\r\n" +
          "LRvM7Kqas6pgghstO8OEPVeKlh6cdbjTMM1gCIOQ045U8U1mwF10A0Cj7oV+wh93\r\n" +
          "nAbowacYXVKV7cndJZ5t+qntozo00Fl72u1Q8zW/7esUTTHHYPTa8Yec4kjixsU3\r\n" +
          "+wYQ+nVZZjFHKdp2mhzpgq7vmrlR94gjmmmVYjzlVYA211QC//G5Xc7UI2/YRYRK\r\n" +
          "W2XviQzdFKcgyxilJbQN+QHwotL0AMh0jqEqSI5l2xPE4iUXfeu+h1sXIFRRk0pT\r\n" +
          "AwvsXcoz7WL9RccvW9xYoIA55vrX/hMUpu09lEpCdNTDd1lzzY9GvlU47/rokTLq\r\n" +
          "l1gEIt44w8y8bckzOmoKaT+gyOpyj4xjhiO9bTyWnpXgSUyqorkqG5w2gXjtw+hG\r\n" +
          "4iZZRHUe2XWJUc0QhJ1hYMtd+ZciTY6Y5uN/9lu7rs3KSoFrXgvzUeF0K+l+J6fZ\r\n" +
          "mUlO+KWA2yUPHGNiiskzZ2s8EIPGrd6ozRaOjfAHN3Gf8qv8QfXBi+wAN10J5U6A\r\n" +
          "7/qxXDgGpRtK4dw4LTzcqx+QGtVKnO7RcGzM7vRX+Bi6hG6H\r\n" +
          "-----END CERTIFICATE-----\r\n"
      ));
    } catch (PbParsingException e) {
      // The PEM text is a constant, so a parse failure cannot depend on input and is reported as
      // an AssertionError instead of a checked exception.
      throw new AssertionError(e);
    }

    // Added after any certificates already present in the base config's trusted list.
    trustedCertificates.add(certificate);

    // The list builder is a copy, so the grown list has to be set back on the trust options
    // builder.
    privateDigitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(trustedCertificates.build());

    // The ACME identity is configured only for the ACME source selection; any other selection
    // leaves the identity settings from the base config as they are.
    if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {

      // The three ACME pages together identify the service, account and order whose issued
      // certificate becomes the identity.
      final AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
      final AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
      final AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

      // The service, account and order identifiers are read with get(), so all three pages must
      // have been filled in whenever ACME is selected.
      final AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder
          .newInstance(
              acmeServicePage.getServiceIdentifier().get(),
              acmeAccountPage.getAccountIdentifier().get(),
              acmeOrderPage.getOrderIdentifier().get())
          .build();

      // Vault mode pairs with the issuance key and vault identifier set next.
      privateDigitalIdentityAndTrustOptionsBuilder
          .setIdentityMode(CryX509StackIdentityMode.VAULT);

      // A fresh random vault identifier is created on every call, so two profiles built by this
      // method never share a vault identifier.
      privateDigitalIdentityAndTrustOptionsBuilder
          .setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey)
          .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
    }

    // A flag set already present in the base config is kept unchanged. Only when none is set are
    // the defaults for the config's defaults mode taken, with LENIENT_IP_ADDRESS_SUBJECT_CHECKS
    // added.
    config.setCertificateFlags(config.getCertificateFlags().orDefault(
        NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults()).addKnownFlags(
            InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS
        )
    ));

    // SET_UP_BELOW makes the profile use the private identity and trust options set on the same
    // call.
    config
        .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
        .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());

    // The finished config is passed on; object creation and registration happen in
    // NodeWizardUtils.
    return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, config.build(), nodeWizardMetaData);
  }

  /**
   * Builds a peer whitelist that keeps the entries from the whitelist page and adds one entry for
   * the edge proxy domain. It binds the whitelist to the network controller when there is one and
   * adds it to the builder. The result is never empty here.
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

    // The base config supplies everything except the entries and the stack name, which are
    // overwritten below.
    NetworkPeerWhitelistOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // Starts from the user's own whitelist entries, so the proxy entry is appended to them rather
    // than replacing them.
    InFilterEntryList.Builder entryListBuilder = options.getWhitelistPage().getEntries().newBuilder();

    // The edge proxy domain is mandatory here. buildSipNode, by contrast, tolerates a missing
    // domain.
    PbAsserts.assertPresent(options.getCiscoWebexEdgeProxyAddressPage().getDomain(), "options.getCiscoWebexEdgeProxyAddressPage().getDomain()");
    // The domain is turned into its string form and used as a filter host.
    final InFilterEntryHost entryHost = InFilterEntryHost.newInstance(options.getCiscoWebexEdgeProxyAddressPage().getDomain().get().toString());

    // Chooses how the host is matched, depending on whether it is a literal address or a name.
    final PbFlagSet<InFilterEntryFlag> flags;
    // If the host text parses as an IP address, it is matched directly as that address.
    if (InAddress.isOk(entryHost.toString())) {
      flags = PbFlagSet.of(InFilterEntryFlag.ADDRESS);
    } else {
      // Otherwise the name is resolved through address lookups and SRV lookups, so every target
      // behind the domain is admitted.
      flags = PbFlagSet.of(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV);
    }

    // The SIP SRV prefixes are added so the SRV lookup enabled above queries SIP service records
    // for the host.
    InFilterEntry.Builder entryBuilder = InFilterEntry.Builder.newInstance(entryHost).setFlags(flags).addSipDnsSrvPrefixes();
    // No prefix length is set, so the entry does not widen an address into a subnet.
    entryBuilder.setAddressMatchingBits(PbOptional.empty());
    // Addresses of any IP version match, so both IPv4 and IPv6 results of the lookups are
    // admitted.
    entryBuilder.setAddressVersion(InAddressVersionFilter.getAnyVersionInstance());

    // The proxy entry comes after the page entries in list order.
    entryListBuilder.add(entryBuilder.build());

    // The combined list replaces whatever entries the base config held.
    configBuilder.setEntries(entryListBuilder.build());

    // Without a controller the stack name is set explicitly to empty instead of being left as the
    // base config had it.
    if (networkController.isPresent()) {
      configBuilder.setStackName(networkController.get().getName());
    } else {
      configBuilder.setStackName(PbOptional.<CsObjectRecordName>empty());
    }

    // Only the node wizard part of the metadata is filled in.
    final NetworkPeerWhitelistAnynodefeMetaData metaData = NetworkPeerWhitelistAnynodefeMetaData.Builder.newInstance()
        .setNodeWizard(nodeWizardMetaData)
        .build();

    // Each call creates a new record with a random UUID name. The comment comes from the override
    // or, failing that, from the name page.
    final NetworkPeerWhitelist result = NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
        .setConfig(configBuilder.build())
        .setAnynodefeMetaData(metaData)
        .build();
    // Adding the object here makes it part of the table returned by builder.build().
    builder.networkPeerWhitelists().add(result);

    // Wrapped in an optional only to match the signature of the other network builders; this path
    // always has a value.
    return PbOptional.of(result);
  }

  /**
   * Plain delegation. It stays a separate public step so callers can supply their own base config.
   */
  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController,
      final Overwrite<String> newInstanceComment,
      final NetworkStaticMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {

    // The controller is passed on so the static mapping can refer to it when one exists.
    return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Plain delegation to NodeWizardUtils, chained to the optional static mapping.
   */
  public static PbOptional<NetworkMapping> buildNetworkMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkStaticMapping> networkStaticMapping, final Overwrite<String> newInstanceComment, final NetworkMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // An empty static mapping is passed through unchanged; how it is handled is up to
    // NodeWizardUtils.
    return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Builds the SDP media negotiation stack with Opus as the only audio capability and a single
   * SRTP suite. It maps RTP payload type 99 to that Opus capability, links the optional network
   * controller and mapping by name, and adds the stack to the builder.
   */
  public static MediaNegotiationViaSdpStack buildMediaNegotiation(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final PbOptional<NetworkController> networkController,
      final PbOptional<NetworkMapping> networkMapping,
      final Overwrite<String> newInstanceComment,
      final MediaNegotiationViaSdpOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    // Every section below reads the current value from this builder and writes a modified copy
    // back.
    MediaNegotiationViaSdpOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // Must come first: the media setup, transport and payload-map defaults below are looked up for
    // configBuilder.getDefaults(), so they follow this secure defaults mode.
    configBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

    // Shared by the audio capabilities and the RTP payload type mapping
    MediaAudioCapabilityOpus opus;

    {
      // Media setup from the base config if set; otherwise the default for the defaults mode
      // chosen above.
      MediaSetup.Builder mediaSetupBuilder = configBuilder.getMediaSetup().orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(configBuilder.getDefaults())).newBuilder();

      {
        // An unset audio setup falls back to the plain default instance before its capabilities
        // are replaced.
        MediaAudioSetup.Builder mediaAudioSetupBuilder = mediaSetupBuilder.getAudio().orElse(MediaAudioSetup.getDefaultInstance()).newBuilder();

        // A new empty list, so any audio capabilities from the base config are dropped and Opus
        // becomes the only one.
        MediaAudioCapabilityList.Builder mediaAudioCapabilityListBuilder = MediaAudioCapabilityList.Builder.newInstance();

        {
          // Opus with its first argument left empty and wideband telephony parameters. The same
          // instance is reused for the payload type entry below.
          opus = MediaAudioCapabilityOpus.newInstance(
              PbOptional.empty(),
              MediaAudioOpus.getDefaultWidebandTelephonyInstance()
          );

          // The only audio capability offered.
          mediaAudioCapabilityListBuilder.add(opus);
        }

        // Nested builders are copies, so each level has to be written back from the innermost
        // outwards.
        mediaAudioSetupBuilder.setCapabilities(mediaAudioCapabilityListBuilder.build());
        mediaSetupBuilder.setAudio(mediaAudioSetupBuilder.build());
      }

      // Without this write-back the Opus-only audio setup would be lost.
      configBuilder.setMediaSetup(mediaSetupBuilder.build());
    } {
      // Transport options for media, starting from the base config or the defaults for the secure
      // mode.
      final ImnOptions.Builder imnOptionsBuilder = configBuilder.getTransportImnOptions().orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(configBuilder.getDefaults())).newBuilder();
      // Replaces the SRTP suite set with exactly one suite, so only AES_CM_128_HMAC_SHA1_80 is
      // negotiated.
      imnOptionsBuilder.setRtpSrtpSuites(PbFlagSet.of(ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80));
      configBuilder.setTransportImnOptions(imnOptionsBuilder.build());
    } {
      // Payload map from the base config or the secure-mode default, extended rather than
      // replaced.
      final MnsPayloadRtpMap.Builder mnsPayloadRtpMapBuilder = configBuilder.getRtpPayloadTypeMapping().orDefault(MediaNegotiationViaSdpOptions.getRtpPayloadTypeMappingDefault(configBuilder.getDefaults())).newBuilder();

      // 99 = Opus
      {
        // Uses the same opus object as the capability list, so the payload map and the offered
        // capability describe identical parameters. get() requires the audio wrapper to accept
        // that capability, and the cast fits the entry type.
        mnsPayloadRtpMapBuilder.add(MnsPayloadRtpMapEntry.newInstance(
            RtpPayloadType.newInstance(99),
            (MnsPayloadRtpCapability) MnsPayloadRtpCapabilityAudio.newInstance(opus).get()
        ));
      }

      // The extended map replaces the config's mapping.
      configBuilder.setRtpPayloadTypeMapping(mnsPayloadRtpMapBuilder.build());
    } {

      // Network options are taken directly from the config without a default fallback.
      MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = configBuilder.getNetworkOptions().newBuilder();

      // Links the controller by record name. An empty optional clears the link instead of keeping
      // the base config's value.
      if (networkController.isPresent()) {
        networkOptionsBuilder.setNetworkControllerName(networkController.get().getName());
      } else {
        networkOptionsBuilder.setNetworkControllerName(PbOptional.<CsObjectRecordName>empty());
      }

      // The mapping link follows the same rule: a name when present, explicitly empty otherwise.
      if (networkMapping.isPresent()) {
        networkOptionsBuilder.setNetworkMappingName(networkMapping.get().getName());
      } else {
        networkOptionsBuilder.setNetworkMappingName(PbOptional.<CsObjectRecordName>empty());
      }

      // Written back so the links are part of the config built below.
      configBuilder.setNetworkOptions(networkOptionsBuilder.build());
    }

    // Metadata carries only the node wizard information.
    final MediaNegotiationViaSdpStackAnynodefeMetaData metaData = MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
        .setNodeWizard(nodeWizardMetaData)
        .build();

    // New record with a random UUID name; the comment comes from the override or the name page.
    MediaNegotiationViaSdpStack result = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
        .setConfig(configBuilder.build())
        .setAnynodefeMetaData(metaData)
        .build();
    // Added to the builder here, since this step does not delegate to NodeWizardUtils.
    builder.mediaNegotiationViaSdpStacks().add(result);

    // The returned stack is what buildSipUserAgent links to.
    return result;
  }

  /**
   * Prepares the SIP transport config: transport defaults from SiptpDefaults, the SBC FQDN as
   * override host and no incoming flow maintenance. Creation is left to NodeWizardUtils.
   */
  public static SipStack buildSipTransport(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final NetworkSecurityProfile networkSecurityProfile, final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, final Overwrite<String> newInstanceComment, final SipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // networkSecurityProfile and the optionals are not checked here; they are passed to
    // NodeWizardUtils as given.
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    // The SBC FQDN page supplies the host used as the transport's override host.
    final SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();

    SipOptions.Builder config = newInstanceConfig.newBuilder();

    // Transport options are read without a default fallback, modified and written back below.
    SipTransportLayerOptions.Builder transportOptions = config.getTransportOptions().newBuilder();

    // Sets the transport defaults mode; individual values set afterwards are layered on it.
    transportOptions.setDefaults(SiptpDefaults.CISCO_WEBEX);

    // SipsnHost.fromString turns the SBC FQDN into a host value for the override.
    transportOptions.setOverrideHost(SipsnHost.fromString(sbcFqdnPage.getSbcFqdn()));

    // Must be written back; the transport builder is a copy.
    config.setTransportOptions(transportOptions.build());

    {
      // Dialog options from the base config or, if unset, the SipOptions default.
      SipdiOptions.Builder dialogOptionsBuilder = config.getDialogOptions().orDefault(SipOptions.getDialogOptionsDefault()).newBuilder();
      // Turns off maintaining incoming flows.
      dialogOptionsBuilder.setMaintainIncomingFlows(false);
      config.setDialogOptions(dialogOptionsBuilder.build());
    }

    // The SIP transport gets an empty network mapping, even though buildObjects builds one for
    // media negotiation.
    final PbOptional<NetworkMapping> networkMapping = PbOptional.empty();

    // The controller, profile and whitelist are passed to NodeWizardUtils together with the
    // adjusted config.
    return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, config.build(), nodeWizardMetaData);
  }

  /**
   * Builds a static mapping straight from the given config with no changes, gives it a random UUID
   * name and adds it to the builder. buildObjects does not call it.
   */
  public static NetworkStaticMapping buildIceNetworkStaticMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkStaticMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    NetworkStaticMappingOptions.Builder config = newInstanceConfig.newBuilder();

    // Unlike buildNetworkStaticMapping, this returns the mapping directly and it always exists. It
    // carries no node wizard metadata.
    NetworkStaticMapping result = NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
        .setConfig(config.build())
        .build();
    // Added to the builder before it is returned.
    builder.networkStaticMappings().add(result);

    return result;
  }

  /**
   * Builds the SRV load balancer that points the SIP transport, by name, at the edge proxy domain
   * over TLS.
   */
  public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipTransportName, Overwrite<String> newInstanceComment, SrvLoadBalancerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {

    // The domain is passed on as an optional. Its handling, including when it is empty, is left to
    // NodeWizardUtils.
    final CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage = options.getCiscoWebexEdgeProxyAddressPage();

    // TLS is set explicitly; the next defaultable argument is left at its default.
    return NodeWizardUtils.buildSrvLoadBalancer(options, builder, sipTransportName, ciscoWebexEdgeProxyAddressPage.getDomain(), PbDefaultable.of(SipbnTransport.TLS), PbDefaultable.getDefault(), newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Plain delegation, kept as its own step so callers can supply a base config.
   */
  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // The result may be empty; buildSipUserAgent accepts it as an optional.
    return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

  /**
   * Sets the outgoing PAI source on the base config and delegates creation of the user agent with
   * links to transport, media negotiation and optional authentication.
   */
  public static SipUserAgentStack buildSipUserAgent(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport, final MediaNegotiationViaSdpStack mediaNegotiation, final PbOptional<SipAuthenticationStack> clientAuthenticationProfile, final Overwrite<String> newInstanceComment, final SipUserAgentOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // Holds the base config with the PAI source forced.
    SipUserAgentOptions newInstanceConfigFixed;

    {
      // Works on a copy; newInstanceConfig itself stays unchanged.
      SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = newInstanceConfig.newBuilder();

      // Outgoing P-Asserted-Identity is taken from the local address
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);

      // The block limits the builder's scope to this single change.
      newInstanceConfigFixed = sipUserAgentOptionsBuilder.build();
    }

    // An empty optional is passed in the slot after the authentication profile.
    return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, PbOptional.empty(), newInstanceComment, newInstanceConfigFixed, nodeWizardMetaData);
  }

  /**
   * Derives the local SIP domain from the SBC FQDN and the remote SIP domain from the edge proxy
   * domain. It sets the local domain filter and delegates creation of a node bound to the user
   * agent and SRV load balancer.
   */
  public static TelephonyViaSipStack buildSipNode(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipUserAgentStack sipUserAgent, final PbOptional<SrvLoadBalancer> srvLoadBalancer, final CsObjectRecordName sipNodeName, final Overwrite<String> newInstanceComment, final TelephonyViaSipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
    // The same FQDN feeds the local SIP domain and the local domain filter below.
    final String sbcFqdn = options.getSbcFqdnPage().getSbcFqdn();

    // "sip:" is prepended unless the text already contains "sip:" somewhere. For example
    // "sbc.example.net" becomes "sip:sbc.example.net". fromString returns an optional, so text it
    // cannot parse leaves the local domain empty.
    PbOptional<SipsnIri> localSipDomain = SipsnIri.fromString(sbcFqdn.contains("sip:") ? sbcFqdn : "sip:" + sbcFqdn);

    // Stays empty when no edge proxy domain was entered, so this step tolerates the missing page
    // value.
    PbOptional<SipsnIri> remoteSipDomain = PbOptional.empty();
    {
      // The same page value that the whitelist step requires, checked here instead.
      if (options.getCiscoWebexEdgeProxyAddressPage().getDomain().isPresent()) {
        // Trimmed so leading or trailing spaces do not end up in the IRI or upset the scheme scan.
        String proxyAddress = options.getCiscoWebexEdgeProxyAddressPage().getDomain().get().toString().trim();

        // Check if this is a URI and if not add "sip:" prefix.
        {
          // The scan works on code points, so characters outside the basic plane count as single
          // positions.
          int[] src = PbStrings.getCodePoints(proxyAddress);
          // Returns the position after the scheme characters at the start of the text, which is 0
          // when the text does not start with one.
          int subPos = IriSkip.skipScheme(src, 0);
          // "sip:" is prepended when nothing could be a scheme, when the scan reaches the end, or
          // when the next character is not ':'. For example "sips:edge" stops at ':' at position 4
          // and is kept as is.
          if (subPos == 0 || subPos >= src.length || src[subPos] != ':') {
            proxyAddress = "sip:" + proxyAddress;
          }
        }

        // Parsed into an optional; an unparseable value leaves the remote domain empty.
        remoteSipDomain = SipsnIri.fromString(proxyAddress);
      }
    }

    // The filter uses the raw FQDN as a host, without the "sip:" prefix added for the local
    // domain.
    TelephonyViaSipOptions newInstanceConfigFixed = newInstanceConfig.newBuilder()
        .setFilterLocalSipDomain(SipsnHost.fromString(sbcFqdn))
        .build();

    // The user agent is always present. The next optional slot is empty, and the SRV load balancer
    // is passed through as given.
    return NodeWizardUtils.buildSipNodeWithSrvLoadBalancer(
        options,
        builder,
        sipNodeName,
        PbOptional.of(sipUserAgent),
        PbOptional.empty(),
        srvLoadBalancer,
        Overwrite.ofNullable(localSipDomain),
        Overwrite.ofNullable(remoteSipDomain),
        newInstanceComment, newInstanceConfigFixed,
        nodeWizardMetaData
    );
  }

  /**
   * Plain delegation that builds the top-level telephony node on the SIP node.
   */
  public static TelephonyStack buildNode(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final TelephonyViaSipStack sipNode,
      final boolean voicemailSpecific,
      final Overwrite<String> newInstanceComment,
      final TelephonyOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {

    // voicemailSpecific is passed through unchanged; this class adds nothing for it.
    return NodeWizardUtils.buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
  }

}
