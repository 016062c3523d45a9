/*
 * Builds the full set of configuration objects for one telephony preset, identified by NAME and
 * described by PRODUCT_NAME, and appends each object to a shared ConfigStatusObjectTable.Builder.
 * buildObjects drives a fixed chain of steps: network controller, security profile, static and
 * dynamic mapping, peer whitelist, SIP transport, media negotiation, user agent, load balancing,
 * SIP node and the top-level node. Each step takes objects made by earlier steps, so the order
 * matters. Most steps adjust a default options instance and then hand it to the matching
 * NodeWizardUtils builder. Every object falls back to OBJECT_INFORMATION_ID when the caller
 * supplies no identifier, and it shares one node wizard metadata value.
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
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.node_wizard.pages.TelstraTrunkGroupPageOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Mulaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG729;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioChannels;
import de.galberex.xzwo.media.audio.MediaAudioFormatG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioFormatG711Mulaw;
import de.galberex.xzwo.media.audio.MediaAudioFrameRate;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnHostUtils;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;

/**
 * Utility methods for Telstra EP (SIP Connect).
 */
public final class TelstraEpUtils {

    /**
     * The product name.
     */
    public static final String PRODUCT_NAME = "Telstra EP (SIP Connect)";

    /**
     * The telephony stack preset name.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("477e15b6-18bd-40ae-9a87-2f357cfe3e10");

    /**
     * The default object identifier of the associated object information record.
     */
    public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance("477E15B618BD40AE9A872F357CFE3E10");

    /**
     * Compatibility level.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * A private constructor keeps this static-only class from being instantiated.
     */
    private TelstraEpUtils() {
        super();
    }

    /**
     * Builds objects for Telstra EP.
     *
     * @param options The node wizard options.
     * @param interfaceTable The interface table.
     * @param voicemailSpecific {@code true} to apply voicemail specific configuration.
     * @param builder The configuration status object builder to append objects to.
     * @param objectInformationDb The global object information database.
     * @param objectInformationId The object information identifier where no identifier exists yet.
     * @return The telephony stack.
     */
    public static TelephonyStack buildObjects(final NodeWizardOptions options,
                                              final InNwInterfaceTable interfaceTable,
                                              final boolean voicemailSpecific,
                                              final ConfigStatusObjectTable.Builder builder,
                                              final ObjectInformationDb objectInformationDb,
                                              final Overwrite<PbIdentifier> objectInformationId) {
        // Only these three arguments are checked up front; each builder below may do its own
        // checks.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        //
        // Meta-Data
        //

        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // Holds no value, so the objects that get this comment fall back to the name page comment,
        // as buildClientAuthenticationProfile and buildSipLoadBalancingStack do with orElse.
        final Overwrite<String> newInstanceComment = Overwrite.nothing();

        //
        // Network Objects
        //

        final ConfigStatusObjectTable objectTable = builder.build();

        // The snapshot objectTable was taken before any object in this run was added, so the
        // proposed comment is derived from PRODUCT_NAME against only the objects that already
        // existed.
        final Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));

        // The network controller gets the per-instance comment, and the base objects that follow
        // get the proposed base comment. Each later step takes the objects returned by the earlier
        // ones, so these calls cannot be reordered.
        final PbOptional<NetworkController> networkController = buildNetworkController(options, builder, objectInformationDb, objectInformationId, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
        final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, builder, objectInformationDb, objectInformationId, newBaseObjectComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
        final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, objectInformationDb, objectInformationId, networkController, newBaseObjectComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, objectInformationDb, objectInformationId, networkStaticMapping, newBaseObjectComment, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, objectInformationDb, objectInformationId, networkController, interfaceTable, objectTable, newBaseObjectComment, NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // SIP Transport
        //

        final SipStack sipTransport = buildSipTransport(options, builder, objectInformationDb, objectInformationId, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newBaseObjectComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // Media Negotiation
        //

        final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, objectInformationDb, objectInformationId, networkController, networkMapping, newBaseObjectComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // User Agent
        //

        final PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(buildSipUserAgent(options, builder, objectInformationDb, objectInformationId, sipTransport, mediaNegotiation, newBaseObjectComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData));

        //
        // Load Balancing
        //

        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // sipNodeName is generated before the SIP node exists, because the trunk transport
        // connections built inside this call must store the node's name, and buildSipNode then
        // creates the node under that same name.
        final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack(options, builder, objectInformationDb, objectInformationId, sipNodeName, newInstanceComment, SipLoadBalancingOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // SIP Node
        //

        final TelephonyViaSipStack sipNode = buildSipNode(options, builder, objectInformationDb, objectInformationId, sipNodeName, sipUserAgent, PbOptional.empty(), sipLoadBalancingStack, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // Node
        //

        final TelephonyStack node = buildNode(options, builder, objectInformationDb, objectInformationId, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        // The top-level telephony stack is returned; every object built along the way has already
        // been added to builder.
        return node;
    }

    /**
     * Proposes a comment from PRODUCT_NAME and the given table through
     * ConfigStatusObjectTableUtils. buildObjects applies it to the shared base objects such as the
     * security profile, transport, mapping and whitelist.
     */
    public static String getBaseObjectCommentProposal(final ConfigStatusObjectTable objectTable) {
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
    }

    /**
     * Forces DNS domain-name queries off on the incoming options and then delegates the rest of
     * the controller building to NodeWizardUtils.
     */
    public static PbOptional<NetworkController> buildNetworkController(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final Overwrite<String> newInstanceComment, NetworkControllerOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        {
            // disable querying domain names
            final InDnsOptions inDnsOptions = newInstanceConfig.getDnsOptions().orDefault(NetworkControllerOptions.getDnsOptionsDefault())
                    .newBuilder()
                    .setDisableQueryDomainNames(true)
                    .build();
            // The parameter is reassigned so that the delegate sees the copy with DNS options
            // changed. Existing DNS options are kept where present, and only when they are absent
            // do the controller's default DNS options serve as the base.
            newInstanceConfig = newInstanceConfig.newBuilder()
                    .setDnsOptions(inDnsOptions)
                    .build();
        }

        // The delegate returns a PbOptional, so callers must not assume a controller was created.
        return NodeWizardUtils.buildNetworkController(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Sets up the security profile: ACME-issued identity when that source is selected, identity
     * set up below, and lenient IP address subject checks added to the certificate flags.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final Overwrite<String> newInstanceComment, final NetworkSecurityProfileOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        NetworkSecurityProfileOptions.Builder config = newInstanceConfig.newBuilder();

        // Only the ACME selection changes the private identity and trust options; for any other
        // selection they stay as the incoming config has them.
        if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection() == CertificateAndPrivateKeySourceSelection.ACME) {
            // A builder is taken from the current private options so that settings not touched
            // here are carried over.
            final DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = config.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

            {
                // The three wizard pages hold the identifiers of the chosen ACME service, account
                // and order, and together they form the issuance key.
                final AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
                final AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
                final AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();

                // The get() calls presume that every ACME page holds an identifier whenever ACME
                // was selected on the source selection page.
                final AcmeCertificateIssuanceKey letsEncryptIssuanceKey = AcmeCertificateIssuanceKey.Builder.newInstance(
                        acmeServicePage.getServiceIdentifier().get(),
                        acmeAccountPage.getAccountIdentifier().get(),
                        acmeOrderPage.getOrderIdentifier().get()
                ).build();

                // VAULT identity mode pairs with the vault identifier set on the next line, which
                // is where the issued certificate is looked up.
                privateDigitalIdentityAndTrustOptionsBuilder.setIdentityMode(CryX509StackIdentityMode.VAULT);
                // A fresh random vault identifier is made on each call, so two wizard runs never
                // share a vault entry even when they use the same issuance key.
                privateDigitalIdentityAndTrustOptionsBuilder.setIdentityCertificateIssuanceKey(letsEncryptIssuanceKey).setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
            }

            // The modified private options are written back only inside the ACME branch.
            config.setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());
        }

        // This is set whatever the key source, so the profile always uses its own identity and
        // trust settings.
        config.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);

        // When no flags are set, the fallback is the default flag set for the config's current
        // defaults, so the lenient flag is added on top of the defaults rather than replacing
        // them.
        PbFlagSet<InsStackCertificateFlag> certificateFlags = config.getCertificateFlags().orDefault(NetworkSecurityProfileOptions.getCertificateFlagsDefault(config.getDefaults()));
        // addKnownFlags returns a new set, so the result must be reassigned and then written back
        // on the following line.
        certificateFlags = certificateFlags.addKnownFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS);

        // Without this write-back the lenient subject check flag would be lost.
        config.setCertificateFlags(certificateFlags);

        // The fully adjusted config is built here and passed to the shared builder, which adds the
        // profile to the table.
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Adds no preset-specific settings and delegates unchanged, apart from falling back to
     * OBJECT_INFORMATION_ID.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final PbOptional<NetworkController> networkController, final Overwrite<String> newInstanceComment, final NetworkStaticMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // The controller is passed through because the delegate may link the static mapping to it.
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Delegates directly; the mapping is tied to whatever static mapping the previous step
     * returned, which may be empty.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final PbOptional<NetworkStaticMapping> networkStaticMapping, final Overwrite<String> newInstanceComment, final NetworkMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // objectInformationId.orElse picks the caller's identifier when present and
        // OBJECT_INFORMATION_ID otherwise, the same rule every builder here follows.
        return NodeWizardUtils.buildNetworkMapping(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Lets the shared helper build and add the whitelist, then replaces its filter entries with
     * two fixed SIP peer hosts and swaps the object in the builder.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final PbOptional<NetworkController> networkController, final InNwInterfaceTable interfaceTable, final ConfigStatusObjectTable objectTable, final Overwrite<String> newInstanceComment, final NetworkPeerWhitelistOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {

        // The config is passed to the delegate unchanged, because the entries can only be applied
        // to the object the delegate returns.
        NetworkPeerWhitelistOptions.Builder config = newInstanceConfig.newBuilder();

        //
        // IP/host whitelist
        //

        final InFilterEntryList entries = InFilterEntryList.copyOf(
                ImmutableList.of(
                        SipsnHostUtils.toInFilterEntry(SipsnHost.newInstance("ss-9.cust20.dfw3.bandwidth.com")).get(),
                        SipsnHostUtils.toInFilterEntry(SipsnHost.newInstance("ss-9.cust20.lax2.bandwidth.com")).get()
                )
        );

        //
        // add
        //

        PbOptional<NetworkPeerWhitelist> newObject = NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), networkController, interfaceTable, objectTable, newInstanceComment, config.build(), nodeWizardMetaData);

        // This step presumes that the delegate returned a present whitelist. setEntries replaces
        // whatever entry list the delegate produced, so only the two fixed hosts remain.
        final NetworkPeerWhitelistOptions newObjectConfig = newObject.get().getConfig().newBuilder()
                .setEntries(entries)
                .build();

        // Objects here are immutable, so a new whitelist is built around the updated config.
        newObject = PbOptional.of(newObject.get().newBuilder().setConfig(newObjectConfig).build());
        // The delegate has already stored its version in builder, so replace swaps in the copy
        // with the new entries, and the table and the returned value then match.
        builder.networkPeerWhitelists().replace(newObject.get());

        // The returned object carries the replaced entries, which the SIP transport step uses
        // next.
        return newObject;
    }

    /**
     * Adjusts the transport-layer flags so that, of the transports named here, only TCP stays
     * enabled, then builds the SIP transport through NodeWizardUtils.
     */
    public static SipStack buildSipTransport(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final PbOptional<NetworkController> networkController, final NetworkSecurityProfile networkSecurityProfile, final PbOptional<NetworkMapping> networkMapping, final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, final Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {

        // The defaults are set first because the flag fallback on the next line is derived from
        // the builder's current defaults.
        SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = newInstanceConfig.getTransportOptions().newBuilder().setDefaults(SiptpDefaults.STANDARD_SECURE);

        // When no flags are present, the default flags for STANDARD_SECURE are used as the base,
        // so the changes below alter the secure defaults instead of starting from an empty set.
        PbFlagSet<SiptpFlag> sipTransportLayerFlags = sipTransportLayerOptionsBuilder.getFlags().orDefault(SipTransportLayerOptions.getFlagsDefault(sipTransportLayerOptionsBuilder.getDefaults()));

        // Each add and remove returns a new set. Adding DISABLE_TLS here, then UDP, WS and WSS,
        // and finally removing DISABLE_TCP leaves TCP as the only one of these transports left
        // enabled.
        sipTransportLayerFlags = sipTransportLayerFlags.addKnownFlags(SiptpFlag.DISABLE_TLS);

        /*
            Disable UDP, WS and WSS.
        */
        sipTransportLayerFlags = sipTransportLayerFlags.addKnownFlags(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_WS, SiptpFlag.DISABLE_WSS);

        /*
            Keep TCP enabled.
        */
        sipTransportLayerFlags = sipTransportLayerFlags.removeKnownFlags(SiptpFlag.DISABLE_TCP);

        // The final flag set is stored before the transport options are built into
        // newInstanceConfig below.
        sipTransportLayerOptionsBuilder.setFlags(sipTransportLayerFlags);

        //
        // Add to newInstanceConfig
        //

        newInstanceConfig = newInstanceConfig.newBuilder().setTransportOptions(sipTransportLayerOptionsBuilder.build()).build();

        //
        // add
        //

        return NodeWizardUtils.buildSipTransport(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

    /**
     * Sets STANDARD media negotiation defaults and replaces the audio capabilities with G.711
     * A-law, G.711 mu-law and G.729, then delegates.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final PbOptional<NetworkController> networkController, final PbOptional<NetworkMapping> networkMapping, final Overwrite<String> newInstanceComment, final MediaNegotiationViaSdpOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // All later changes are made on this builder, so the incoming config stays untouched.
        MediaNegotiationViaSdpOptions.Builder config = newInstanceConfig.newBuilder();

        // The defaults must be set before the next line, because the media setup fallback is taken
        // from config.getDefaults().
        config.setDefaults(MnsDefaults.STANDARD);

        // An existing media setup is kept as the base, so settings other than audio carry over;
        // when none is set, the default setup for STANDARD is used.
        final MediaSetup.Builder mediaSetupBuilder = config.getMediaSetup().orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(config.getDefaults())).newBuilder();

        {
            // When no audio setup exists, the default instance becomes the base, and only its
            // capabilities are changed.
            final MediaAudioSetup.Builder mediaAudioSetupBuilder = mediaSetupBuilder.getAudio().orElse(MediaAudioSetup.getDefaultInstance()).newBuilder();

            {
                // The capacity of 3 matches the three codecs added below.
                final MediaAudioCapabilityList.Builder capabilitiesBuilder = MediaAudioCapabilityList.Builder.newInstance(3);

                // A-law is added first, at 8000 Hz with one channel, and with no extra parameter
                // in the empty optional.
                capabilitiesBuilder.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFormatG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000), MediaAudioChannels.valueOf(1)), PbOptional.empty()));
                // Mu-law is added second with the same 8000 Hz mono format.
                capabilitiesBuilder.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFormatG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8000), MediaAudioChannels.valueOf(1)), PbOptional.empty()));
                // G.729 uses its default instance and comes last in the list.
                capabilitiesBuilder.add(MediaAudioCapabilityG729.getDefaultInstance());

                // setCapabilities replaces the whole capability list, so any codecs in the
                // incoming audio setup are dropped.
                mediaAudioSetupBuilder.setCapabilities(capabilitiesBuilder.build());
            }

            // The inner builders are written back from the inside out: audio into the media setup,
            // then the media setup into the config.
            mediaSetupBuilder.setAudio(mediaAudioSetupBuilder.build());
        }

        // Without this the capability changes would never reach the config passed to the delegate.
        config.setMediaSetup(mediaSetupBuilder.build());

        // The controller and mapping are passed on so the delegate can tie the media stack to
        // them.
        return NodeWizardUtils.buildMediaNegotiation(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), networkController, networkMapping, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Builds a SIP authentication stack directly rather than through NodeWizardUtils, gives it a
     * fresh UUID name and the wizard metadata, and adds it to builder.
     */
    public static SipAuthenticationStack buildClientAuthenticationProfile(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {

        //
        // Meta-Data
        //

        final SipAuthenticationStackAnynodefeMetaData.Builder metaDataBuilder = SipAuthenticationStackAnynodefeMetaData.Builder.newInstance();

        // The same node wizard metadata is shared by every object in the run.
        metaDataBuilder.setNodeWizard(nodeWizardMetaData);

        // Object Information

        metaDataBuilder.setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID));

        // The metadata is built before the object because the object builder takes the finished
        // value.
        final SipAuthenticationStackAnynodefeMetaData metaData = metaDataBuilder.build();

        //
        // Object
        //

        final SipAuthenticationStack.Builder objectBuilder = SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());

        // comment
        objectBuilder.setComment(newInstanceComment.orElse(options.getNamePage().getComment()));

        // anynodefe-meta-data
        objectBuilder.setAnynodefeMetaData(metaData);

        // config
        objectBuilder.setConfig(newInstanceConfig);

        // The name is a new UUID, so each call creates a distinct profile, one per activated trunk
        // group.
        final SipAuthenticationStack result = objectBuilder.build();

        // The profile must already be in the table, because the transport connection's
        // authentication policy refers to it by name.
        builder.sipAuthenticationStacks().add(result);

        // Callers use the returned profile's name to link the credentials to it.
        return result;
    }

    /**
     * Sets outgoing From mapping to SIPRT then LOCAL, P-Asserted-Identity mapping to ROUTE and RFC
     * 7044 off, then delegates.
     */
    public static SipUserAgentStack buildSipUserAgent(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final SipStack sipTransport, final MediaNegotiationViaSdpStack mediaNegotiation, final Overwrite<String> newInstanceComment, final SipUserAgentOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // Checked before newBuilder is called on it on the next line.
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The user agent settings are applied to a copy built from the incoming options.
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = newInstanceConfig.newBuilder();

        //
        // Map Address Outgoing
        //

        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPRT, SipuaMapAddressOutgoingSource.LOCAL);
        // The P-Asserted-Identity address is taken only from the route source.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE);
        // Turns RFC 7044 handling off for this preset's user agent.
        sipUserAgentOptionsBuilder.setRfc7044Enabled(false);

        // Two optional inputs of the shared builder are passed as empty here.
        return NodeWizardUtils.buildSipUserAgent(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), sipTransport, mediaNegotiation, PbOptional.empty(), PbOptional.empty(), newInstanceComment, sipUserAgentOptionsBuilder.build(), nodeWizardMetaData);
    }

    /**
     * Builds one registering proxy transport connection for a trunk group page, together with its
     * own authentication profile. It returns empty when the trunk is not activated.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder,
                                                                                           final ObjectInformationDb objectInformationDb,
                                                                                           final Overwrite<PbIdentifier> objectInformationId,
                                                                                           final CsObjectRecordName sipNodeName,
                                                                                           final Overwrite<String> newInstanceComment,
                                                                                           final TelstraTrunkGroupPageOptions telstraTrunkGroupPageOptions,
                                                                                           final NodeWizardMetaData nodeWizardMetaData) {

        // These three settings are fixed for every trunk, so proxy flow, OPTIONS sending and
        // omitting the initial route set are all off.
        final boolean flow = false;
        final boolean sendOptions = false;

        final boolean omitInitialRouteSet = false;

        // Returning here, before the authentication profile is created, means an inactive trunk
        // adds nothing at all to builder.
        if (!telstraTrunkGroupPageOptions.isTrunkActivated()) {
            return PbOptional.empty();
        }

        //
        // Client Authentication
        //

        final SipAuthenticationStack authenticationProfile = buildClientAuthenticationProfile(options, builder, objectInformationDb, objectInformationId, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);

        //
        // Standard Transport Connection
        //

        StandardTransportConnectionOptions config = StandardTransportConnectionOptions.getDefaultInstance();
        // The connection acts as proxy and registers. The AoR, registrar domain and proxy IRIs all
        // come from the trunk page, and sipNodeName points it at the SIP node that buildObjects
        // creates afterwards.
        config = config.newBuilder().setProxyFlow(flow)
                .setProxyOptions(sendOptions)
                .setTelephonyViaSipStackName(sipNodeName)
                .setProxy(true)
                .setProxyOmitInitialRouteSet(omitInitialRouteSet)

                .setRegistrationAorIri(telstraTrunkGroupPageOptions.getAorIri())
                .setRegistration(true)
                .setRegistrationDomainIri(telstraTrunkGroupPageOptions.getRegistrarIri())
                .setProxyIri(telstraTrunkGroupPageOptions.getProxyIri())

                .setAuthenticationPolicy(SipDialogsClientAuthenticationPolicy.Builder.newInstance()
                        .setSipauthCredentials(telstraTrunkGroupPageOptions.getCredentials())
                        .setSipAuthenticationStackName(authenticationProfile.getName())
                        .build()
                )
                .build();

        //
        // Meta-Data
        //

        final StandardTransportConnectionAnynodefeMetaData.Builder metaDataBuilder = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance();

        // The connection receives the same metadata and object-information fallback as the other
        // objects.
        metaDataBuilder.setNodeWizard(nodeWizardMetaData);

        // Object Information

        metaDataBuilder.setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID));

        // The metadata is built here so that it can be set on the object builder below.
        final StandardTransportConnectionAnynodefeMetaData metaData = metaDataBuilder.build();

        //
        // Object
        //

        final StandardTransportConnection.Builder objectBuilder = StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance());

        // comment
        objectBuilder.setComment(newInstanceComment.orElse(options.getNamePage().getComment()));

        // anynodefe-meta-data
        objectBuilder.setAnynodefeMetaData(metaData);

        // config
        objectBuilder.setConfig(config);

        // The object gets a fresh UUID name, which the load-balancing target uses as its route
        // name.
        final PbOptional<StandardTransportConnection> result = PbOptional.of(objectBuilder.build());

        //
        // Add to Database
        //

        builder.standardTransportConnections().add(result.get());

        // The result is always present on this path; empty comes only from the inactive-trunk
        // return above.
        return result;
    }

    /**
     * Builds up to two trunk-group transport connections, collects the present ones as failover
     * targets and adds one visible load-balancing stack that holds them.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final CsObjectRecordName sipNodeName, final Overwrite<String> newInstanceComment, final SipLoadBalancingOptions newInstanceOptions, final NodeWizardMetaData nodeWizardMetaData) {
        // Targets are added in trunk order, first group then second, and only for trunks that
        // produced a connection.
        final SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();

        {
            // The first trunk group is handled first, so its connection is the first target.
            final TelstraTrunkGroupPageOptions telstra1thTrunkGroupPageOptions = options.getTelstra1thTrunkGroup();

            // The comment is the instance comment, or else the name page comment, plus a suffix.
            // For example, a name page comment of Office becomes Office 1th Trunk Group. The
            // trunk's connection and its authentication profile both get that comment.
            final PbOptional<StandardTransportConnection> telstra1thTrunkTransportConnection = buildStandardTransportConnection(options, builder,
                    objectInformationDb, objectInformationId, sipNodeName,
                    Overwrite.ofNullable(newInstanceComment.orElse(options.getNamePage().getComment()) + " 1th Trunk Group"),
                    telstra1thTrunkGroupPageOptions, nodeWizardMetaData);

            // An inactive trunk returns empty and is simply skipped. When neither trunk is active
            // the target list is empty, yet the stack is still built.
            if (telstra1thTrunkTransportConnection.isPresent()) {
                // The target refers to the connection only by its name.
                targetListBuilder.add(SiplbTarget.Builder.newInstance().setRouteName(telstra1thTrunkTransportConnection.get().getName()).build());
            }
        }

        {
            // The second trunk group follows the same steps with its own page options.
            final TelstraTrunkGroupPageOptions telstra2ndTrunkGroupPageOptions = options.getTelstra2ndTrunkGroup();

            // With the same example, this comment becomes Office 2nd Trunk Group.
            final PbOptional<StandardTransportConnection> telstra2ndTrunkTransportConnection = buildStandardTransportConnection(options, builder,
                    objectInformationDb, objectInformationId, sipNodeName,
                    Overwrite.ofNullable(newInstanceComment.orElse(options.getNamePage().getComment()) + " 2nd Trunk Group"),
                    telstra2ndTrunkGroupPageOptions, nodeWizardMetaData);

            // Only a present connection is added, so the second group can be the only target if
            // the first is inactive.
            if (telstra2ndTrunkTransportConnection.isPresent()) {
                // This becomes the second target when both trunks are active.
                targetListBuilder.add(SiplbTarget.Builder.newInstance().setRouteName(telstra2ndTrunkTransportConnection.get().getName()).build());
            }
        }


        // The targets and flags below are set on a copy of the incoming options.
        final SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        // The targets collected above replace any targets in the incoming options.
        optionsBuilder.setTargets(targetListBuilder.build());
        // Sets FAILOVER as the only flag, so the targets are used in the order they were added.
        optionsBuilder.setFlags(SiplbFlag.FAILOVER);

        // The stack gets a fresh UUID name. buildSipNode routes to it by that name.
        SipLoadBalancingStack newObject = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setVisible(true)
                .build();

        // The metadata is derived from the object's own current metadata so that its other fields
        // are kept, and only the wizard metadata and object-information identifier are set.
        final SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject.getAnynodefeMetaData().newBuilder()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId.orElse(OBJECT_INFORMATION_ID)).build();
        // The object is rebuilt because it is immutable, and this must happen before it is added
        // so that the table holds the version with metadata.
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();
        // Added exactly once, in its final form.
        builder.sipLoadBalancingStacks().add(newObject);
        // Always present; the optional type lets buildSipNode treat load balancing as optional.
        return PbOptional.of(newObject);
    }

    /**
     * Sets the SIP node's base routes to send every call to the load-balancing stack when one
     * exists, passes on the remote SIP domain when the wizard has one, and delegates the rest.
     */
    public static TelephonyViaSipStack buildSipNode(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final CsObjectRecordName sipNodeName, final PbOptional<SipUserAgentStack> sipUserAgent, final PbOptional<SipRegistrar> sipRegistrar, final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack, final Overwrite<String> newInstanceComment, final TelephonyViaSipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // Checks the inputs that this method reads directly before using them.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipLoadBalancingStack, "sipRegistration");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");

        // The base routes are set on a copy of the incoming options.
        final TelephonyViaSipOptions.Builder config = newInstanceConfig.newBuilder();

        // With no load-balancing stack the node gets an empty base route list rather than keeping
        // the incoming one.
        TelephonyViaSipRouteList baseTransportConnections = TelephonyViaSipRouteList.getEmptyInstance();

        // From buildObjects this branch is always taken, since buildSipLoadBalancingStack always
        // returns a present stack.
        if (sipLoadBalancingStack.isPresent()) {
            // The capacity of 1 matches the single route added below.
            final TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = TelephonyViaSipRouteList.Builder.newInstance(1);

            // The match-always local match sends every call to the load-balancing stack, which is
            // named as the route.
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setLocalMatch(TelMatch.getMatchAlwaysInstance())
                    .setSipRoutesRouteName(sipLoadBalancingStack.get().getName()).build()
            );

            // This replaces the empty default only when a stack exists.
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }

        // Whatever the case, the base routes in the incoming options are overwritten.
        config.setBaseRoutes(baseTransportConnections);

        // The local domain is never overwritten here, so the delegate keeps its own handling for
        // it.
        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        // This stays empty unless the remote SIP domain page holds an IRI.
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();

        // Only an IRI that is present is applied, so an empty IRI on the page never overwrites the
        // delegate's value.
        if (options.getRemoteSipDomainPage().getSipDomain().getIri().isPresent()) {
            // The IRI is passed as a present optional wrapped in an Overwrite, which the delegate
            // uses as the remote domain.
            remoteSipDomain = Overwrite.ofNullable(options.getRemoteSipDomainPage().getSipDomain().getIri());
        }

        // sipNodeName must be the same name that the trunk transport connections were given, or
        // they would not refer to this node.
        return NodeWizardUtils.buildSipNode(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), sipNodeName, sipUserAgent, PbOptional.empty(), sipRegistrar, localSipDomain, remoteSipDomain, newInstanceComment, config.build(), nodeWizardMetaData);
    }

    /**
     * Builds the top-level telephony stack and links it to the SIP node by name.
     */
    public static TelephonyStack buildNode(final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final ObjectInformationDb objectInformationDb, final Overwrite<PbIdentifier> objectInformationId, final TelephonyViaSipStack sipNode, final boolean voicemailSpecific, final Overwrite<String> newInstanceComment, final TelephonyOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData) {
        // sipNode is checked because its name is read on the next line.
        PbArguments.checkNotNull(sipNode, "sipNode");

        // Only the SIP node's name is passed, wrapped as present, so the node refers to it by
        // name.
        return NodeWizardUtils.buildNode(options, builder, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
}
