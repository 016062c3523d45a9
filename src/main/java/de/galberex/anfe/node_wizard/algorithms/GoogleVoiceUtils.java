/*
 * Builds the set of linked configuration objects for one telephony node preset, identified by NAME
 * and COMPATIBILITY, and returns the top-level TelephonyStack. buildObjects runs the steps in a
 * fixed order because later objects take earlier ones as inputs: the network controller feeds
 * mapping, whitelist, SIP transport and media negotiation, and the two security profiles feed SIP
 * transport and media negotiation. Every step shares one ConfigStatusObjectTable.Builder, one
 * empty comment override and one metadata value. Most steps delegate to NodeWizardUtils after
 * adjusting the given default options. The DTLS profile step builds its object here and stores it
 * in the shared builder itself.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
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
import de.galberex.xzwo.imn.ImnDefaults;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ins.stack.InsStackDefaults;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Mulaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityOpus;
import de.galberex.xzwo.media.audio.MediaAudioChannels;
import de.galberex.xzwo.media.audio.MediaAudioFormatG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioFormatG711Mulaw;
import de.galberex.xzwo.media.audio.MediaAudioFrameRate;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipauth.SipauthDefaults;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;

/**
 * Provides utility methods and static constants for Google voice.
 */
public final class GoogleVoiceUtils {

    public static final String PRODUCT_NAME = "Google Voice";
    /**
     * Fixed preset identifier; together with COMPATIBILITY it goes into the metadata that
     * buildObjects attaches to every object it builds.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("38b94f7e-daf4-462e-a5cc-7c3c335636d9");
    /**
     * Compatibility value 0, paired with NAME when buildObjects creates the wizard metadata.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);


    /**
     * Only static members exist, so instances are never needed.
     */
    private GoogleVoiceUtils() {
    }


    /**
     * Returns the TelephonyStack from buildNode, which sits at the end of the chain.
     * voicemailSpecific is only passed through to buildNode. pages is not null-checked here, but
     * buildNetworkSecurityProfile reads it, so callers must pass a non-null value.
     */
    public static TelephonyStack buildObjects(NodeWizardOptions options, PagesOptions pages, InNwInterfaceTable interfaceTable, boolean voicemailSpecific, ConfigStatusObjectTable.Builder builder) {
        // Only options, interfaceTable and builder are checked up front.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // One metadata value is created and handed to every build step below.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        //build objects
        ConfigStatusObjectTable objectTable = builder.build();

        // No comment override is set. Steps fall back to their own default, such as the name-page
        // comment in the DTLS profile.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // The controller is built first because the static mapping, peer whitelist, SIP transport
        // and media negotiation steps all receive it.
        PbOptional<NetworkController> networkController = buildNetworkController(options, builder, newInstanceComment, NetworkControllerOptions.getDefaultInstance(), nodeWizardMetaData);
        NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(options, pages, builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
        // A second, separate security profile for media. Only media negotiation uses it; the first
        // profile is used by the SIP transport.
        NetworkSecurityProfile dtlsNetworkSecurityProfile = buildDtlsNetworkSecurityProfile(options, builder, newInstanceComment, NetworkSecurityProfileOptions.getDefaultInstance(), nodeWizardMetaData);
        PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
        // objectTable comes from builder before any build step here runs, and only this step
        // receives it.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, NetworkPeerWhitelistOptions.getDefaultInstance(), nodeWizardMetaData);

        SipStack sipTransport = buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, SipOptions.getDefaultInstance(), nodeWizardMetaData);
        MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(options, builder, networkController, networkMapping, dtlsNetworkSecurityProfile, newInstanceComment, MediaNegotiationViaSdpOptions.getDefaultInstance(), nodeWizardMetaData);
        // The client authentication profile is not given to the SIP user agent. It goes to the
        // standard transport connection instead.
        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile(options, builder, newInstanceComment, SipAuthenticationOptions.getDefaultInstance(), nodeWizardMetaData);
        SipUserAgentStack sipUserAgent = buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, newInstanceComment, SipUserAgentOptions.getDefaultInstance(), nodeWizardMetaData);

        // The SIP node name is generated up front because the transport connection must refer to
        // the SIP node before that node is built.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment, StandardTransportConnectionOptions.getDefaultInstance(), nodeWizardMetaData);
        TelephonyViaSipStack sipNode = buildSipNode(options, builder, sipNodeName, sipUserAgent, standardTransportConnection, newInstanceComment, TelephonyViaSipOptions.getDefaultInstance(), nodeWizardMetaData);
        // The returned stack refers to the SIP node, which in turn refers to the user agent and
        // transport connection, so this call must come last.
        TelephonyStack node = buildNode(options, builder, sipNode, voicemailSpecific, newInstanceComment, TelephonyOptions.getDefaultInstance(), nodeWizardMetaData);

        return node;
    }


    /**
     * Delegates unchanged to the shared wizard implementation.
     */
    public static PbOptional<NetworkController> buildNetworkController(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkControllerOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /**
     * Copies the trusted SANs from pages every time. Trusted certificates are copied only when
     * that page is activated. The finished options go to LegacyNodeWizardUtils rather than
     * NodeWizardUtils.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(NodeWizardOptions options, PagesOptions pages, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {

        NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder = newInstanceConfig.newBuilder();

        // Starts from the private identity options already in newInstanceConfig, so values not set
        // below are kept.
        DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptionsBuilder.getPrivateDigitalIdentityAndTrustOptions().newBuilder();

        privateDigitalIdentityAndTrustOptions.setTrustedSans(pages.getSubjectAlternativeNames().getSubjectAltNames());

        // If the page is not activated, any trusted certificates from newInstanceConfig stay as
        // they were.
        if (pages.getTrustedCertificates().isActivated()) {
            privateDigitalIdentityAndTrustOptions.setTrustedCertificates(pages.getTrustedCertificates().getTrustedCertificates());
        }

        // SET_UP_BELOW makes the private identity options set on the next line apply. The
        // certificate flags that follow come from the defaults of the builder's current defaults
        // plus DISABLE_SUBJECT_CHECKS, which replaces any flags in newInstanceConfig.
        networkSecurityProfileOptionsBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
        networkSecurityProfileOptionsBuilder.setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions.build());

        //disable subject check
        networkSecurityProfileOptionsBuilder.setCertificateFlags(NetworkSecurityProfileOptions.getCertificateFlagsDefault(networkSecurityProfileOptionsBuilder.getDefaults()).addKnownFlags(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS));

        return LegacyNodeWizardUtils.buildNetworkSecurityProfile(options, builder, networkSecurityProfileOptionsBuilder.build(), nodeWizardMetaData);

    }


    /**
     * Builds the media security profile here, not through the shared helper. It uses DTLS_SRTP
     * defaults and a generated identity, and stores the profile in the builder. Each call gets a
     * fresh UUID name, so two calls give two distinct profiles.
     */
    public static NetworkSecurityProfile buildDtlsNetworkSecurityProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, NetworkSecurityProfileOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        NetworkSecurityProfileOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        optionsBuilder.setDefaults(InsStackDefaults.DTLS_SRTP);
        optionsBuilder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.GENERATE);

        NetworkSecurityProfileAnynodefeMetaData metaData = NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

        // The comment is the override if one is set, otherwise the name-page comment, with a
        // prefix. For example, a name-page comment "Office" gives "DTLS Office".
        NetworkSecurityProfile result = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment("DTLS " + newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(optionsBuilder.build())
                .setAnynodefeMetaData(metaData)
                .build();

        // The profile must be in the builder, because buildMediaNegotiation links to it only by
        // name.
        builder.networkSecurityProfiles().replace(result);
        return result;
    }


    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, Overwrite<String> newInstanceComment, NetworkStaticMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    public static PbOptional<NetworkMapping> buildNetworkMapping(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkStaticMapping> networkStaticMapping, Overwrite<String> newInstanceComment, NetworkMappingOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, InNwInterfaceTable interfaceTable, ConfigStatusObjectTable objectTable, Overwrite<String> newInstanceComment, NetworkPeerWhitelistOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /**
     * Sets the STANDARD_SECURE transport defaults. The flags are computed from that constant's
     * defaults plus IRI_OMIT_MADDR and EXPLICIT_FLOWS_ONLY, so any flags in newInstanceConfig are
     * replaced rather than extended.
     */
    public static SipStack buildSipTransport(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, NetworkSecurityProfile networkSecurityProfile, PbOptional<NetworkMapping> networkMapping, PbOptional<NetworkPeerWhitelist> networkPeerWhitelist, Overwrite<String> newInstanceComment, SipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        SipOptions.Builder sipOptionsBuilder = newInstanceConfig.newBuilder();

        SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();

        sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        sipTransportLayerOptionsBuilder.setFlags(SipTransportLayerOptions.getFlagsDefault(SiptpDefaults.STANDARD_SECURE).addKnownFlags(SiptpFlag.IRI_OMIT_MADDR, SiptpFlag.EXPLICIT_FLOWS_ONLY));

        sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());

        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, sipOptionsBuilder.build(), nodeWizardMetaData);
    }


    /**
     * Adds three audio codecs, turns on RTCP multiplexing and links the DTLS profile by name, then
     * delegates. Nested option objects are rebuilt from the inside out, since each level is set on
     * its parent through a builder.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<NetworkController> networkController, PbOptional<NetworkMapping> networkMapping, NetworkSecurityProfile dtlsNetworkSecurityProfile, Overwrite<String> newInstanceComment, MediaNegotiationViaSdpOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {

        MediaNegotiationViaSdpOptions.Builder optionsBuilder = newInstanceConfig.newBuilder();

        // Must come before the next line, because the media setup fallback is looked up from
        // optionsBuilder.getDefaults().
        optionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

        // If no media setup is present, the default for STANDARD_SECURE is used as the starting
        // point.
        MediaSetup.Builder mediaSetupBuilder = optionsBuilder.getMediaSetup().orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(optionsBuilder.getDefaults())).newBuilder();
        MediaAudioSetup.Builder mediaAudioSetupBuilder = mediaSetupBuilder.getAudio().orElse(MediaAudioSetup.getDefaultInstance()).newBuilder();
        // Starts from the existing capability list, so the codecs below are appended after any
        // already there.
        MediaAudioCapabilityList.Builder mediaAudioCapabilityListBuilder = mediaAudioSetupBuilder.getCapabilities().newBuilder();

        // Adds G.711 A-law, then mu-law, each at 8000 Hz mono with no extra option, then default
        // Opus, in that order.
        mediaAudioCapabilityListBuilder.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFormatG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8_000), MediaAudioChannels.valueOf(1)), PbOptional.empty()));
        mediaAudioCapabilityListBuilder.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFormatG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8_000), MediaAudioChannels.valueOf(1)), PbOptional.empty()));
        mediaAudioCapabilityListBuilder.add(MediaAudioCapabilityOpus.getDefaultInstance());

        mediaAudioSetupBuilder.setCapabilities(mediaAudioCapabilityListBuilder.build());
        mediaSetupBuilder.setAudio(mediaAudioSetupBuilder.build());
        optionsBuilder.setMediaSetup(mediaSetupBuilder.build());

        // If no IMN options are set, the default for the current defaults (STANDARD_SECURE) is
        // used.
        ImnOptions.Builder imnOptionsBuilder = optionsBuilder.getTransportImnOptions().orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(optionsBuilder.getDefaults())).newBuilder();
        // Existing transport flags are kept when present, otherwise ImnDefaults.STANDARD flags are
        // used. RTCP_MUX is added in both cases.
        imnOptionsBuilder.setTransportFlags(imnOptionsBuilder.getTransportFlags().orDefault(ImnOptions.getTransportFlagsDefault(ImnDefaults.STANDARD)).addKnownFlags(ImnTransportFlag.RTCP_MUX));

        optionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());

        MediaNegotiationNetworkOptions.Builder networkOptionsBuilder = optionsBuilder.getNetworkOptions().newBuilder();
        // Refers to the DTLS profile by name, which buildDtlsNetworkSecurityProfile has already
        // stored in the builder.
        networkOptionsBuilder.setDtlsNetworkSecurityProfileName(dtlsNetworkSecurityProfile.getName());

        optionsBuilder.setNetworkOptions(networkOptionsBuilder.build());

        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, optionsBuilder.build(), nodeWizardMetaData);
    }


    /**
     * Only changes the defaults to COMPATIBLE before delegating. buildObjects passes the result to
     * the transport connection.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, Overwrite<String> newInstanceComment, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        SipAuthenticationOptions.Builder sipAuthenticationOptionsBuilder = newInstanceConfig.newBuilder();

        sipAuthenticationOptionsBuilder.setDefaults(SipauthDefaults.COMPATIBLE);

        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, sipAuthenticationOptionsBuilder.build(), nodeWizardMetaData);
    }


    /**
     * buildObjects does not call this. It delegates unchanged.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, boolean useRegistrarUserAddressMatch, Overwrite<String> newInstanceComment, StaticUserDirectoryOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /**
     * buildObjects does not call this. It delegates unchanged with the given directory.
     */
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, PbOptional<? extends Directory<?, ?>> directory, Overwrite<String> newInstanceComment, SipAuthenticationOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /**
     * Passes newInstanceConfig through without changes, and gives the helper no authentication
     * profiles.
     */
    public static SipUserAgentStack buildSipUserAgent(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, MediaNegotiationViaSdpStack mediaNegotiation, Overwrite<String> newInstanceComment, SipUserAgentOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();

        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();  //register below
        PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();  // no register support

        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
    }


    /**
     * buildObjects does not call this. buildSipNode passes an empty registrar instead.
     */
    public static PbOptional<SipRegistrar> buildSipRegistrar(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, SipStack sipTransport, PbOptional<SipAuthenticationStack> serverAuthenticationProfile, Overwrite<String> newInstanceComment, SipRegistrarOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName, PbOptional<SipAuthenticationStack> clientAuthenticationProfile, Overwrite<String> newInstanceComment, StandardTransportConnectionOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // Delegates with the three boolean arguments fixed to true for this preset.
        return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, true, true, true, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    /**
     * Builds the SIP node with no registrar and leaves the local and remote SIP domains as they
     * are. The user agent is always present, so it is wrapped in PbOptional.of.
     */
    public static TelephonyViaSipStack buildSipNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, CsObjectRecordName sipNodeName, SipUserAgentStack sipUserAgent, PbOptional<StandardTransportConnection> standardTransportConnection, Overwrite<String> newInstanceComment, TelephonyViaSipOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        PbOptional<SipRegistrar> sipRegistrar = PbOptional.empty();

        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }


    public static TelephonyStack buildNode(NodeWizardOptions options, ConfigStatusObjectTable.Builder builder, TelephonyViaSipStack sipNode, boolean voicemailSpecific, Overwrite<String> newInstanceComment, TelephonyOptions newInstanceConfig, NodeWizardMetaData nodeWizardMetaData) {
        // The node refers to the SIP node only by its name. voicemailSpecific comes straight from
        // buildObjects.
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

}
