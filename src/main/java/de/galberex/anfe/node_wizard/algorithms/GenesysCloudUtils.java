/*
 * Turns the answers from the node wizard into a linked set of configuration objects that end in
 * one telephony node. buildObjects runs a fixed chain: network controller, security profile, peer
 * whitelist, static mapping, network mapping, media negotiation, SIP transport, client
 * authentication, SIP user agent, SRV load balancer, SIP node and finally the node. Each step gets
 * earlier results or their names as inputs. All steps share the same
 * ConfigStatusObjectTable.Builder, comment override and wizard metadata. Most steps adjust a
 * default options instance and hand it to NodeWizardUtils. The whitelist, media negotiation and
 * ICE static mapping steps build their objects here and add them to the builder directly.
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
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipdi.SipdiOptions;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class GenesysCloudUtils {
  public static final String PRODUCT_NAME = "Genesys Cloud";

  /**
   * Preset name handed with COMPATIBILITY to NodeWizardUtils.buildMetaData, so every object
   * created by buildObjects carries the same wizard metadata.
   */
  public static final TelephonyStackPresetName NAME =
      TelephonyStackPresetName.newInstance("0c326720-938b-4fbc-9747-b2e22dfd8322");

  /**
   * Fallback object information id. Each builder uses it through objectInformationId.orElse(...)
   * whenever the caller's Overwrite holds nothing.
   */
  public static final PbIdentifier OBJECT_INFORMATION_ID =
      PbIdentifier.newInstance("9B90868BF13947E0824D7864C4870933");

  /**
   * Compatibility value stored in the wizard metadata next to NAME; zero here.
   */
  public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  private GenesysCloudUtils() {}

  /**
   * Runs the whole chain and returns only the top-level TelephonyStack. Every intermediate object
   * is added to builder as a side effect, so the caller's builder holds the full set afterwards.
   * Only options, interfaceTable and builder are checked for null here. The order of the calls
   * below matters, because later steps take earlier results as arguments.
   */
  public static TelephonyStack buildObjects(
      final NodeWizardOptions options,
      final InNwInterfaceTable interfaceTable,
      final boolean voicemailSpecific,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(interfaceTable, "interfaceTable");
    PbArguments.checkNotNull(builder, "builder");

    // Built once and passed to every step, so all created objects share one preset name and
    // compatibility value.
    final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

    // Built from builder before any step below adds to it, so it reflects the table as it was on
    // entry.
    final ConfigStatusObjectTable objectTable = builder.build();

    // Always empty here. In the builders shown, an empty comment override means each object's
    // comment falls back to the comment entered on the wizard's name page.
    final Overwrite<String> newInstanceComment = Overwrite.nothing();

    // Each step starts from the default options instance of its object type and applies its own
    // changes on top.
    final PbOptional<NetworkController> networkController =
        buildNetworkController(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            newInstanceComment,
            NetworkControllerOptions.getDefaultInstance(),
            nodeWizardMetaData);

    final NetworkSecurityProfile networkSecurityProfile =
        buildNetworkSecurityProfile(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            newInstanceComment,
            NetworkSecurityProfileOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // Needs the controller result so the whitelist can refer to the controller by name, or leave
    // the reference empty when no controller was built.
    final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
        buildNetworkPeerWhitelist(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            networkController,
            interfaceTable,
            objectTable,
            newInstanceComment,
            NetworkPeerWhitelistOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // The static mapping result feeds buildNetworkMapping next, so these two calls must stay in
    // this order.
    final PbOptional<NetworkStaticMapping> networkStaticMapping =
        buildNetworkStaticMapping(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            networkController,
            newInstanceComment,
            NetworkStaticMappingOptions.getDefaultInstance(),
            nodeWizardMetaData);

    final PbOptional<NetworkMapping> networkMapping =
        buildNetworkMapping(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            networkStaticMapping,
            newInstanceComment,
            NetworkMappingOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // Media negotiation refers to both the controller and the network mapping by name, so it must
    // come after both.
    final MediaNegotiationViaSdpStack mediaNegotiation =
        buildMediaNegotiation(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            networkController,
            networkMapping,
            newInstanceComment,
            MediaNegotiationViaSdpOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // The SIP transport takes the security profile and the whitelist created above. Its name is
    // used later by the SRV load balancer.
    final SipStack sipTransport =
        buildSipTransport(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            networkController,
            networkSecurityProfile,
            networkPeerWhitelist,
            newInstanceComment,
            SipOptions.getDefaultInstance(),
            nodeWizardMetaData);

    final PbOptional<SipAuthenticationStack> clientAuthenticationProfile =
        buildClientAuthenticationProfile(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            newInstanceComment,
            SipAuthenticationOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // The user agent joins transport, media negotiation and the optional client authentication
    // profile, so all three must exist first.
    final SipUserAgentStack sipUserAgent =
        buildSipUserAgent(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            sipTransport,
            mediaNegotiation,
            clientAuthenticationProfile,
            newInstanceComment,
            SipUserAgentOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // A fresh UUID name, created up front and passed into buildSipNode as the record name of the
    // SIP node.
    final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

    // The load balancer is linked to the SIP transport by the transport's name, so it can only be
    // built once the transport exists.
    final PbOptional<SrvLoadBalancer> srvLoadBalancer =
        buildSrvLoadBalancer(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            sipTransport.getName(),
            newInstanceComment,
            SrvLoadBalancerOptions.getDefaultInstance(),
            nodeWizardMetaData);

    final TelephonyViaSipStack sipNode =
        buildSipNode(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            sipUserAgent,
            srvLoadBalancer,
            sipNodeName,
            newInstanceComment,
            TelephonyViaSipOptions.getDefaultInstance(),
            nodeWizardMetaData);

    // The top-level node wraps the SIP node; voicemailSpecific is passed straight through to
    // NodeWizardUtils.buildNode.
    final TelephonyStack node =
        buildNode(
            options,
            builder,
            objectInformationDb,
            objectInformationId,
            sipNode,
            voicemailSpecific,
            newInstanceComment,
            TelephonyOptions.getDefaultInstance(),
            nodeWizardMetaData);

    return node;
  }

  /**
   * Turns on TCP keep-alive in the controller options and leaves every other setting as in
   * newInstanceConfig. It then delegates creation and registration to NodeWizardUtils.
   */
  public static PbOptional<NetworkController> buildNetworkController(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final Overwrite<String> newInstanceComment,
      final NetworkControllerOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    final NetworkControllerOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // tcp options
    {
      // When newInstanceConfig holds no TCP options, the class defaults are used as the base, so
      // only keep-alive differs from the defaults and no other TCP field is lost.
      final InTcpOptions.Builder tcpOptionsBuilder =
          configBuilder
              .getTcpOptions()
              .orDefault(NetworkControllerOptions.getTcpOptionsDefault())
              .newBuilder();
      tcpOptionsBuilder.setKeepAliveEnabled(true);
      configBuilder.setTcpOptions(tcpOptionsBuilder.build());
    }

    return NodeWizardUtils.buildNetworkController(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        newInstanceComment,
        configBuilder.build(),
        nodeWizardMetaData);
  }

  /**
   * Builds the security profile options and delegates to NodeWizardUtils. With ACME selected as
   * the certificate source, the private identity is switched to vault mode fed by an ACME issuance
   * key. With any other selection the private identity options from newInstanceConfig are kept
   * unchanged.
   */
  public static NetworkSecurityProfile buildNetworkSecurityProfile(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final Overwrite<String> newInstanceComment,
      final NetworkSecurityProfileOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    final NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

    {
      final CertificateAndPrivateKeySourceSelection certificateAndPrivateKeySourceSelection =
          options.getCertificateAndPrivateKeySourceSelectionPage().getSelection();

      if (certificateAndPrivateKeySourceSelection
          == CertificateAndPrivateKeySourceSelection.ACME) {
        // Starts from the private identity options already in config, so fields not set below keep
        // their incoming values.
        final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder =
            config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        final AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
        final AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
        final AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

        // The issuance key combines the service, account and order identifiers from the three ACME
        // wizard pages. Choosing ACME therefore requires all three pages to hold a value before
        // this runs.
        final AcmeCertificateIssuanceKey letsEncryptIssuanceKey =
            AcmeCertificateIssuanceKey.Builder.newInstance(
                    acmeServicePage.getServiceIdentifier().get(),
                    acmeAccountPage.getAccountIdentifier().get(),
                    acmeOrderPage.getOrderIdentifier().get())
                .build();

        // Vault mode reads the identity from a vault. A new random vault identifier is drawn on
        // each call, so two profiles built in separate runs never share a vault identifier.
        privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
        privateDigitalIdentityAndTrustOptionsBuilder
            .setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey)
            .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());

        config.setPrivateDigitalIdentityAndTrustOptions(
            privateDigitalIdentityAndTrustOptionsBuilder.build());
      }
    }

    // Set for every selection, ACME or not.
    config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);

    // If config already holds certificate flags they are kept as they are. Only when none are set
    // are the defaults derived from config.getDefaults(), plus lenient IP address subject checks.
    // An explicit flag set in newInstanceConfig therefore does not receive the lenient flag.
    config.setCertificateFlags(
        config
            .getCertificateFlags()
            .orDefault(
                NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults())
                    .addKnownFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS)));

    return NodeWizardUtils.buildNetworkSecurityProfile(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        newInstanceComment,
        config.build(),
        nodeWizardMetaData);
  }

  /**
   * Builds the whitelist here instead of delegating. It takes the user's whitelist page entries,
   * appends one entry for the SRV proxy domain, binds the list to the controller by name and
   * registers the result in builder. It always returns a present optional.
   */
  public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final PbOptional<NetworkController> networkController,
      final InNwInterfaceTable interfaceTable,
      final ConfigStatusObjectTable objectTable,
      final Overwrite<String> newInstanceComment,
      final NetworkPeerWhitelistOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    final NetworkPeerWhitelistOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // entries
    {
      // The user's entries from the whitelist page come first, and the proxy entry is appended
      // after them.
      final InFilterEntryList.Builder entryListBuilder =
          options.getWhitelistPage().getEntries().newBuilder();

      {
        // The proxy domain is required here: the whitelist step asserts it is present before
        // reading it with get().
        PbAsserts.assertPresent(
            options.getSrvProxyAddressPage().getDomain(),
            "options.getSrvProxyAddressPage().getDomain()");
        final InFilterEntryHost entryHost =
            InFilterEntryHost.newInstance(
                options.getSrvProxyAddressPage().getDomain().get().toString());

        final PbFlagSet<InFilterEntryFlag> flags;
        if (InAddress.isOk(entryHost.toString())) {
          flags = PbFlagSet.of(InFilterEntryFlag.ADDRESS);
        } else {
          flags =
              PbFlagSet.of(
                  InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV);
        }

        // addSipDnsSrvPrefixes adds the SIP-specific SRV prefixes used for the SRV queries flagged
        // above.
        final InFilterEntry.Builder entryBuilder =
            InFilterEntry.Builder.newInstance(entryHost).setFlags(flags).addSipDnsSrvPrefixes();
        entryBuilder.setAddressMatchingBits(PbOptional.empty());

        // No prefix length and any address version, so both IPv4 and IPv6 results of the host are
        // accepted.
        entryBuilder.setAddressVersion(InAddressVersionFilter.getAnyVersionInstance());
        entryListBuilder.add(entryBuilder.build());
      }

      // Replaces the entries in newInstanceConfig with the user list plus the proxy entry.
      configBuilder.setEntries(entryListBuilder.build());
    }

    // Without a controller the stack name is set empty explicitly, so a name coming from
    // newInstanceConfig is cleared rather than kept.
    if (networkController.isPresent()) {
      configBuilder.setStackName(networkController.get().getName());
    } else {
      configBuilder.setStackName(PbOptional.empty());
    }

    final NetworkPeerWhitelistAnynodefeMetaData metaData =
        NetworkPeerWhitelistAnynodefeMetaData.Builder.newInstance()
            .setNodeWizard(nodeWizardMetaData)
            .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
            .build();

    // Each call creates a new UUID record name, so calling this twice yields two distinct
    // whitelists.
    final NetworkPeerWhitelist result =
        NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
            .setConfig(configBuilder.build())
            .setAnynodefeMetaData(metaData)
            .build();

    // Registered in the shared builder before returning, so the caller does not need to add it
    // again.
    builder.networkPeerWhitelists().add(result);

    return PbOptional.of(result);
  }

  /**
   * Passes the arguments on to NodeWizardUtils unchanged, except that the object information id
   * falls back to this preset's id.
   */
  public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final PbOptional<NetworkController> networkController,
      final Overwrite<String> newInstanceComment,
      final NetworkStaticMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkStaticMapping(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        networkController,
        newInstanceComment,
        newInstanceConfig,
        nodeWizardMetaData);
  }

  /**
   * Same pass-through as the static mapping step. The static mapping result is what links the two
   * objects.
   */
  public static PbOptional<NetworkMapping> buildNetworkMapping(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final PbOptional<NetworkStaticMapping> networkStaticMapping,
      final Overwrite<String> newInstanceComment,
      final NetworkMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNetworkMapping(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        networkStaticMapping,
        newInstanceComment,
        newInstanceConfig,
        nodeWizardMetaData);
  }

  /**
   * Builds the SDP media negotiation stack with secure defaults, a single SRTP suite and name
   * links to the controller and mapping. It then registers the stack in builder and returns it.
   */
  public static MediaNegotiationViaSdpStack buildMediaNegotiation(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final PbOptional<NetworkController> networkController,
      final PbOptional<NetworkMapping> networkMapping,
      final Overwrite<String> newInstanceComment,
      final MediaNegotiationViaSdpOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    final MediaNegotiationViaSdpOptions.Builder configBuilder = newInstanceConfig.newBuilder();

    // Must run before the blocks below: both getTransportImnOptionsDefault and
    // getRtpPayloadTypeMappingDefault derive their defaults from configBuilder.getDefaults().
    // Setting the defaults later would base those options on the incoming defaults instead.
    configBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

    // transport imn options
    {
      final ImnOptions.Builder imnOptionsBuilder =
          configBuilder
              .getTransportImnOptions()
              .orDefault(
                  MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(
                      configBuilder.getDefaults()))
              .newBuilder();
      // Replaces the whole suite set, so AES_CM_128_HMAC_SHA1_80 is the only SRTP suite offered.
      imnOptionsBuilder.setRtpSrtpSuites(PbFlagSet.of(ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80));
      configBuilder.setTransportImnOptions(imnOptionsBuilder.build());
    }

    // rtp payload type mapping
    {
      // Copies the payload type mapping unchanged into the config, taking the default for
      // STANDARD_SECURE when none was given, so the config holds it explicitly.
      final MnsPayloadRtpMap.Builder mnsPayloadRtpMapBuilder =
          configBuilder
              .getRtpPayloadTypeMapping()
              .orDefault(
                  MediaNegotiationViaSdpOptions.getRtpPayloadTypeMappingDefault(
                      configBuilder.getDefaults()))
              .newBuilder();
      configBuilder.setRtpPayloadTypeMapping(mnsPayloadRtpMapBuilder.build());
    }

    // network options
    {
      final MediaNegotiationNetworkOptions.Builder networkOptionsBuilder =
          configBuilder.getNetworkOptions().newBuilder();

      // Each link is set or cleared explicitly, so names left in newInstanceConfig never survive
      // when the matching object is absent.
      if (networkController.isPresent()) {
        networkOptionsBuilder.setNetworkControllerName(networkController.get().getName());
      } else {
        networkOptionsBuilder.setNetworkControllerName(PbOptional.empty());
      }

      if (networkMapping.isPresent()) {
        networkOptionsBuilder.setNetworkMappingName(networkMapping.get().getName());
      } else {
        networkOptionsBuilder.setNetworkMappingName(PbOptional.empty());
      }

      configBuilder.setNetworkOptions(networkOptionsBuilder.build());
    }

    final MediaNegotiationViaSdpStackAnynodefeMetaData metaData =
        MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
            .setNodeWizard(nodeWizardMetaData)
            .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID))
            .build();

    // Gets a fresh UUID name, like the whitelist, and the same comment fallback.
    final MediaNegotiationViaSdpStack result =
        MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
            .setConfig(configBuilder.build())
            .setAnynodefeMetaData(metaData)
            .build();

    builder.mediaNegotiationViaSdpStacks().add(result);

    return result;
  }

  /**
   * Adapts the SIP transport options and delegates to NodeWizardUtils, passing along the
   * controller, security profile and whitelist built earlier.
   */
  public static SipStack buildSipTransport(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final PbOptional<NetworkController> networkController,
      final NetworkSecurityProfile networkSecurityProfile,
      final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
      final Overwrite<String> newInstanceComment,
      final SipOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    final SbcFqdnPageOptions sbcFqdnPage = options.getSbcFqdnPage();

    final SipOptions.Builder config = newInstanceConfig.newBuilder();

    // transport options
    {
      final SipTransportLayerOptions.Builder transportOptions =
          config.getTransportOptions().newBuilder();

      // Applies a predefined transport defaults preset. The host is then overridden with the SBC
      // FQDN entered on the wizard page, so the transport presents that name instead of one
      // derived from the local system.
      transportOptions.setDefaults(SiptpDefaults.CISCO_WEBEX);
      transportOptions.setOverrideHost(SipsnHost.fromString(sbcFqdnPage.getSbcFqdn()));

      config.setTransportOptions(transportOptions.build());
    }

    // dialog options
    {
      // Starts from the incoming dialog options, or from the class default when there are none,
      // and only turns off maintenance of incoming flows.
      final SipdiOptions.Builder dialogOptionsBuilder =
          config.getDialogOptions().orDefault(SipOptions.getDialogOptionsDefault()).newBuilder();
      dialogOptionsBuilder.setMaintainIncomingFlows(false);
      config.setDialogOptions(dialogOptionsBuilder.build());
    }

    // The transport is always given an empty network mapping, even when buildObjects created one;
    // only media negotiation receives that mapping.
    final PbOptional<NetworkMapping> networkMapping = PbOptional.empty();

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
        nodeWizardMetaData);
  }

  /**
   * Creates a static mapping whose config equals newInstanceConfig, names it with a fresh UUID and
   * registers it in builder. Unlike the other builders it attaches no wizard metadata and
   * delegates to nothing.
   */
  public static NetworkStaticMapping buildIceNetworkStaticMapping(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final Overwrite<String> newInstanceComment,
      final NetworkStaticMappingOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

    final NetworkStaticMappingOptions.Builder config = newInstanceConfig.newBuilder();

    final NetworkStaticMapping result =
        NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
            .setConfig(config.build())
            .build();

    builder.networkStaticMappings().add(result);

    return result;
  }

  /**
   * Links an SRV load balancer to the SIP transport by name. Its target domain is the SRV proxy
   * domain from the wizard, and TLS is set as the transport.
   */
  public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final CsObjectRecordName sipTransportName,
      final Overwrite<String> newInstanceComment,
      final SrvLoadBalancerOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    final SrvProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage =
        options.getSrvProxyAddressPage();

    // TLS is passed as an explicit value while the following setting is left at its default, so
    // only the transport is pinned by this preset.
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
        nodeWizardMetaData);
  }

  /**
   * Pure pass-through to NodeWizardUtils with the preset's fallback object information id.
   */
  public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final Overwrite<String> newInstanceComment,
      final SipAuthenticationOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildClientAuthenticationProfile(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        newInstanceComment,
        newInstanceConfig,
        nodeWizardMetaData);
  }

  /**
   * Sets the user agent options and delegates the creation to NodeWizardUtils.
   */
  public static SipUserAgentStack buildSipUserAgent(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final SipStack sipTransport,
      final MediaNegotiationViaSdpStack mediaNegotiation,
      final PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
      final Overwrite<String> newInstanceComment,
      final SipUserAgentOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = newInstanceConfig.newBuilder();

    // The outgoing P-Asserted-Identity address is taken from the local side.
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);

    // session timers
    {
      // SIP session timers are enabled. The Session-Expires interval is 15 * 60 = 900 seconds, so
      // an established call is refreshed within fifteen minutes.
      sipUserAgentOptionsBuilder.setRfc4028Enabled(true);
      sipUserAgentOptionsBuilder.setRfc4028SessionExpires(15 * 60);
    }

    final SipUserAgentOptions sipUserAgentOptionsTmp = sipUserAgentOptionsBuilder.build();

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
        sipUserAgentOptionsTmp,
        nodeWizardMetaData);
  }

  /**
   * Derives the remote SIP domain from the SRV proxy domain and delegates creation of the SIP
   * node, tied to the user agent and the SRV load balancer, to NodeWizardUtils.
   */
  public static TelephonyViaSipStack buildSipNode(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final SipUserAgentStack sipUserAgent,
      final PbOptional<SrvLoadBalancer> srvLoadBalancer,
      final CsObjectRecordName sipNodeName,
      final Overwrite<String> newInstanceComment,
      final TelephonyViaSipOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    options.getSbcFqdnPage().getSbcFqdn();

    // Stays empty when the wizard has no proxy domain, and the node then gets no remote domain.
    PbOptional<SipsnIri> remoteSipDomain = PbOptional.empty();

    if (options.getSrvProxyAddressPage().getDomain().isPresent()) {
      final String proxyAddress =
          options.getSrvProxyAddressPage().getDomain().get().toString().trim();

      // The value is kept as is only when skipScheme advances past at least one code point and
      // stops on a colon. For example, proxy.example.com has no colon after its leading run, so it
      // becomes sip:proxy.example.com, while sips:proxy.example.com stops at index 4 on ':' and is
      // kept.
      final int[] src = PbStrings.getCodePoints(proxyAddress);
      final int subPos = IriSkip.skipScheme(src, 0);

      final String proxyAddressNormalized;
      // The bounds check comes before src[subPos], so input with only scheme characters and no
      // colon cannot index past the array.
      if (subPos == 0 || subPos >= src.length || src[subPos] != ':') {
        proxyAddressNormalized = "sip:" + proxyAddress;
      } else {
        // scheme with colon
        proxyAddressNormalized = proxyAddress;
      }

      // Surrounding whitespace was trimmed above, so the parsed IRI is built from the normalized
      // string only.
      remoteSipDomain = SipsnIri.fromString(proxyAddressNormalized);
    }

    // The user agent is wrapped as present, and the SRV load balancer from buildObjects is passed
    // on. The remote domain is given as an Overwrite built from the optional above.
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
        Overwrite.nothing(),
        Overwrite.ofNullable(remoteSipDomain),
        newInstanceComment,
        newInstanceConfig,
        nodeWizardMetaData);
  }

  /**
   * Pass-through to NodeWizardUtils that adds the preset's fallback object information id.
   * voicemailSpecific comes unchanged from buildObjects.
   */
  public static TelephonyStack buildNode(
      final NodeWizardOptions options,
      final ConfigStatusObjectTable.Builder builder,
      final ObjectInformationDb objectInformationDb,
      final Overwrite<PbIdentifier> objectInformationId,
      final TelephonyViaSipStack sipNode,
      final boolean voicemailSpecific,
      final Overwrite<String> newInstanceComment,
      final TelephonyOptions newInstanceConfig,
      final NodeWizardMetaData nodeWizardMetaData) {
    return NodeWizardUtils.buildNode(
        options,
        builder,
        objectInformationDb,
        objectInformationId.orElse(OBJECT_INFORMATION_ID),
        sipNode,
        voicemailSpecific,
        newInstanceComment,
        newInstanceConfig,
        nodeWizardMetaData);
  }
}
