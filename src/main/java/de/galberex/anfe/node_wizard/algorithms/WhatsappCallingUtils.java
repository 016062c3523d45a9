/*
 * Builds the full set of configuration objects for the "WhatsApp Calling" telephony preset and
 * adds them to a caller-supplied object table builder. buildObjects creates the objects in
 * dependency order: network controller, security profile, static mapping, network mapping, peer
 * whitelist, SIP transport, SDP media negotiation, authentication profile, SIP user agent, SIP
 * node and finally the telephony node, which it returns. Each step passes earlier results on to
 * later NodeWizardUtils builders. All objects share one NodeWizardMetaData carrying the preset
 * name, compatibility value and selected region. Some objects get a unique comment derived from
 * the product name.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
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
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityOpus;
import de.galberex.xzwo.media.audio.MediaAudioOpus;
import de.galberex.xzwo.media.audio.MediaAudioOpusDefaults;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.media.audio_event.MediaAudioEvent;
import de.galberex.xzwo.media.audio_event.MediaAudioEventSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityAudio;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityTelephoneEvent;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMapEntry;
import de.galberex.xzwo.rtp.RtpPayloadType;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * Final class with a private constructor, used only through its static members and constants.
 */
public final class WhatsappCallingUtils {

    /**
     * Base text for the proposed object comment; getBaseObjectCommentProposal makes it unique
     * against the existing table.
     */
    public static final String PRODUCT_NAME = "WhatsApp Calling";
    /**
     * Preset name written into the meta data of every object that buildObjects creates.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance(
            "682558e8-88df-4791-9ccc-bc9d5f1d76c9");
    /**
     * Fallback object information id, used wherever the caller's objectInformationId Overwrite
     * holds nothing, and passed directly for the peer whitelist, authentication profile and SIP
     * node.
     */
    public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance(
            "682558E888DF47919CCCBC9D5F1D76C9");
    /**
     * Compatibility value stored in the meta data together with NAME.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * Returns default TelephonyViaSipOptions, except that the map address flags are the default
     * flags plus SIP_USER_ROUTE_ASSERTED_IRI; buildObjects uses the result for the SIP node.
     */
    public static TelephonyViaSipOptions getSipNodeOptionsDefault() {
        final TelephonyViaSipOptions.Builder builder = TelephonyViaSipOptions.Builder.newInstance();

        // The map and address builders start from the values already held by the outer builder, so
        // only the flags change and all other fields keep their defaults.
        final TelephonyViaSipMap.Builder mapBuilder = builder.getMap().newBuilder();
        final TelephonyViaSipMapAddress.Builder addressBuilder = mapBuilder.getAddress().newBuilder();

        // Starts from the default flag set rather than the builder's current flags, so the result
        // is the defaults with this one flag added.
        addressBuilder.setFlags(TelephonyViaSipMapAddress.getFlagsDefault()
                .addKnownFlags(TelsipMapAddressFlag.SIP_USER_ROUTE_ASSERTED_IRI));

        // Written back from the inside out, address into map and then map into options; if either
        // set call were skipped, the flag change would not reach the built options.
        mapBuilder.setAddress(addressBuilder.build());
        builder.setMap(mapBuilder.build());

        return builder.build();
    }

    /**
     * Blocks instantiation.
     */
    private WhatsappCallingUtils() {}

    /**
     * Product specific algorithm that builds the objects of this preset and
     * adds them to the given builder. Set the option voicemailSpecific to true
     * for the voicemail version, otherwise false.
     * <p>
     * Do not allow to specify an optional baseObjectComment, since this is
     * integral part of the functionality.
     *
     * @param options
     *            Node wizard options.
     * @param interfaceTable
     *            The InNwInterfaceTable object to use.
     * @param voicemailSpecific
     *            True for voicemail specific node.
     * @param builderConfigStatusObjectTable
     *            The builder to add objects to.
     * @param objectInformationDb
     *            The database for the objectInformation of the individual
     *            node options objects.
     * @param objectInformationId
     *            The objectInformation id to hand over to objects created.
     * @return The preset node, which is part of the added objects.
     */
    public static TelephonyStack buildObjects(NodeWizardOptions options, InNwInterfaceTable interfaceTable,
            boolean voicemailSpecific, ConfigStatusObjectTable.Builder builderConfigStatusObjectTable,
            ObjectInformationDb objectInformationDb, Overwrite<PbIdentifier> objectInformationId) {

        // Parameter check.
        PbArguments.checkNotNull(options, "options");
        // Only options, interfaceTable and the table builder are checked here; the object
        // information arguments go to the NodeWizardUtils builders unchecked.
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        // The message uses the label "builder" for the builderConfigStatusObjectTable argument.
        PbArguments.checkNotNull(builderConfigStatusObjectTable, "builder");

        // Prepare.
        NodeWizardMetaData metaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // Don't allow to set an object comment.
        Overwrite<String> objectComment = Overwrite.nothing();

        // Built before this method adds any object, so the comment proposal and the peer whitelist
        // work against the objects that were already present.
        ConfigStatusObjectTable objectTable = builderConfigStatusObjectTable.build();

        // Propose a unique base object comment.
        Overwrite<String> baseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));

        // Store the selected region in the meta data.
        PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
        // The region may be empty if none was selected on the region page; the empty optional is
        // stored as it is.
        RegionNodeMetaData regionMetaData = RegionNodeMetaData.Builder.newInstance()
                .setRegion(region).build();
        // Replaces metaData before any object is built, so every builder call below receives the
        // region data together with the preset name and compatibility value.
        metaData = metaData.newBuilder().setData(regionMetaData.store()).build();

        // Network controller.
        NetworkControllerOptions networkControllerOptions = NetworkControllerOptions.getDefaultInstance();
        // The result is optional and is passed on to the static mapping, peer whitelist, SIP
        // transport and media negotiation builders, which then receive it whether or not a
        // controller was created.
        PbOptional<NetworkController> networkController = NodeWizardUtils.buildNetworkController(options,
                builderConfigStatusObjectTable, objectInformationDb, objectInformationId
                        .orElse(OBJECT_INFORMATION_ID), objectComment, networkControllerOptions, metaData);

        // Network Security Profile.
        NetworkSecurityProfileOptions networkSecurityProfileOptions = NetworkSecurityProfileOptions.getDefaultInstance();
        // Unlike the controller, the security profile is returned directly, and its only consumer
        // here is the SIP transport.
        NetworkSecurityProfile networkSecurityProfile = NodeWizardUtils.buildNetworkSecurityProfile(options,
                builderConfigStatusObjectTable, objectInformationDb, objectInformationId.orElse(
                        OBJECT_INFORMATION_ID), objectComment, networkSecurityProfileOptions, metaData);

        // Network static mapping.
        NetworkStaticMappingOptions networkStaticMappingOptions =
                NetworkStaticMappingOptions.getDefaultInstance();
        // The static mapping depends on the network controller and feeds the network mapping; from
        // here on, objects that need a comment get the proposed baseObjectComment instead of the
        // empty objectComment.
        PbOptional<NetworkStaticMapping> networkStaticMapping = NodeWizardUtils.buildNetworkStaticMapping(options,
                builderConfigStatusObjectTable, objectInformationDb, objectInformationId.orElse(
                        OBJECT_INFORMATION_ID), networkController, baseObjectComment, networkStaticMappingOptions, metaData);

        // Network mapping.
        NetworkMappingOptions networkMappingOptions = NetworkMappingOptions.getDefaultInstance();
        // The network mapping is shared by the SIP transport and the media negotiation stack built
        // further down.
        PbOptional<NetworkMapping> networkMapping = NodeWizardUtils.buildNetworkMapping(options,
                builderConfigStatusObjectTable, objectInformationDb, objectInformationId.orElse(
                        OBJECT_INFORMATION_ID), networkStaticMapping, baseObjectComment, networkMappingOptions, metaData);

        // Network peer whitelist.
        NetworkPeerWhitelistOptions networkPeerWhitelistOptions = NetworkPeerWhitelistOptions.getDefaultInstance();
        // Unlike the other steps, this one also receives the interface table and the object table
        // taken before any objects were added.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = NodeWizardUtils.buildNetworkPeerWhitelist(options,
                builderConfigStatusObjectTable, objectInformationDb, OBJECT_INFORMATION_ID,
                networkController, interfaceTable, objectTable, objectComment, networkPeerWhitelistOptions, metaData);

        // SIP transport layer stack options.
        SipOptions.Builder sipOptionsBuilder = SipOptions.Builder.newInstance();
        // The transport options are taken from the fresh SipOptions builder, so only the defaults
        // set below differ from the standard values.
        SipTransportLayerOptions.Builder transportOptionsBuilder =
                sipOptionsBuilder.getTransportOptions().newBuilder();

        // Selects the STANDARD_SECURE transport defaults; every other SIP option stays at its
        // default value.
        transportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
        SipOptions sipOptions = sipOptionsBuilder.build();

        // SIP transport.
        SipStack sipTransport = NodeWizardUtils.buildSipTransport(options,
                builderConfigStatusObjectTable, objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, baseObjectComment,
                sipOptions, metaData);

        // Media negotiation via SDP.
        MediaNegotiationViaSdpOptions.Builder sdpOptionsBuilder = MediaNegotiationViaSdpOptions.Builder
                .newInstance();

        // Must come before the media setup and IMN lookups below, because their fallbacks are
        // computed from sdpOptionsBuilder.getDefaults().
        sdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

        // Uses the configured media setup if one is present, otherwise the default for
        // STANDARD_SECURE, and copies it into a builder so that only the audio part is replaced.
        MediaSetup.Builder mediaSetupBuilder = sdpOptionsBuilder.getMediaSetup()
                .orDefault(MediaNegotiationViaSdpOptions.getMediaSetupDefault(sdpOptionsBuilder.getDefaults()))
                .newBuilder();

        // A new audio setup and capability list, not the inherited ones, so the resulting audio
        // capabilities contain only the Opus entry added below.
        MediaAudioSetup.Builder audioSetupBuilder = MediaAudioSetup.Builder.newInstance();
        MediaAudioCapabilityList.Builder audioCapabilitiesBuilder = MediaAudioCapabilityList.Builder.newInstance();

        // opus.
        audioCapabilitiesBuilder.add(MediaAudioCapabilityOpus.newInstance(PbOptional.empty(), MediaAudioOpus.Builder
                .newInstance()
                .setDefaults(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY)
                .build()));

        // Only the audio part of the media setup is replaced; the other parts keep their values
        // from the copied setup.
        audioSetupBuilder.setCapabilities(audioCapabilitiesBuilder.build());
        mediaSetupBuilder.setAudio(audioSetupBuilder.build());

        // Media negotiation via SDP.
        sdpOptionsBuilder.setMediaSetup(mediaSetupBuilder.build());

        // Imn options.
        ImnOptions.Builder imnOptionsBuilder = sdpOptionsBuilder.getTransportImnOptions()
                .orDefault(MediaNegotiationViaSdpOptions
                        .getTransportImnOptionsDefault(sdpOptionsBuilder.getDefaults())).newBuilder();

        // UDP with a single RTP port, negotiated peers only.
        imnOptionsBuilder.setTransportFlags(ImnTransportFlag.UDP,
                ImnTransportFlag.UDP_RTP_SINGLE_PORT, ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY);

        // Same pattern as the media setup: the configured or default IMN options are copied, their
        // transport flags are replaced with UDP, single-port RTP and negotiated-peers-only, and
        // the result is stored back.
        sdpOptionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());

        // RTP payload type mapping.
        MnsPayloadRtpMap.Builder mapBuilder = MnsPayloadRtpMap.Builder.newInstance();

        // All audio events except silence.
        MediaAudioEventSetup.Builder eventSetupBuilder = MediaAudioEventSetup.Builder.newInstance();

        // Every MediaAudioEvent flag except SILENCE; this set defines the events of the
        // telephone-event payload type mapped below.
        eventSetupBuilder.setEvents(PbFlagSet.allOf(MediaAudioEvent.class)
                .removeKnownFlags(MediaAudioEvent.SILENCE));

        // Telephone Event.
        mapBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(
                126), MnsPayloadRtpCapabilityTelephoneEvent.newInstance(eventSetupBuilder.build()).get()));

        // Audio capability.
        mapBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(
                111), MnsPayloadRtpCapabilityAudio.newInstance(MediaAudioCapabilityOpus.newInstance(PbOptional.empty(), MediaAudioOpus.Builder
                .newInstance()
                .setDefaults(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY)
                .build())).get()));

        // The map binds payload type 126 to telephone events and 111 to Opus with the same
        // WIDEBAND_TELEPHONY defaults as the audio capability, both inside the RTP dynamic range
        // 96 to 127.
        sdpOptionsBuilder.setRtpPayloadTypeMapping(mapBuilder.build());

        // Create the objects.
        MediaNegotiationViaSdpStack mediaNegotiation = NodeWizardUtils.buildMediaNegotiation(options,
                builderConfigStatusObjectTable, objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID), networkController, networkMapping,
                baseObjectComment, sdpOptionsBuilder.build(), metaData);

        // Authentication profile.
        SipAuthenticationOptions sipAuthenticationOptions = SipAuthenticationOptions.getDefaultInstance();
        // Uses default authentication options and no object comment; the optional result goes
        // straight to the SIP user agent.
        PbOptional<SipAuthenticationStack> authenticationProfile =
                NodeWizardUtils.buildClientAuthenticationProfile(options,
                        builderConfigStatusObjectTable, objectInformationDb, OBJECT_INFORMATION_ID, objectComment,
                        sipAuthenticationOptions, metaData);

        // Create the SIP user agent.
        SipUserAgentOptions uaOptions = SipUserAgentOptions.getDefaultInstance();

        // Wrapped in PbOptional.of because buildSipNode takes an optional user agent; here it is
        // always present. The user agent joins the SIP transport, media negotiation and
        // authentication profile, with one optional argument left empty.
        PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(
                NodeWizardUtils.buildSipUserAgent(options, builderConfigStatusObjectTable, objectInformationDb,
                        objectInformationId.orElse(OBJECT_INFORMATION_ID), sipTransport, mediaNegotiation,
                        authenticationProfile, PbOptional.empty(),
                        baseObjectComment, uaOptions, metaData));

        // Create the SIP node.
        CsObjectRecordName sipProdinName = CsObjectRecordName.newUuidInstance();
        // The SIP node name is a new UUID on each call, so running the wizard twice gives two
        // distinct SIP nodes. Its options come from getSipNodeOptionsDefault.
        TelephonyViaSipOptions sipProdinOptions = getSipNodeOptionsDefault();
        // The two optional arguments are passed empty and the two Overwrite arguments hold the
        // defaultable default; the SIP node also gets no object comment.
        TelephonyViaSipStack sipNode = NodeWizardUtils.buildSipNode(options, builderConfigStatusObjectTable,
                objectInformationDb, OBJECT_INFORMATION_ID, sipProdinName, sipUserAgent, PbOptional.empty(),
                PbOptional.empty(), Overwrite.ofDefaultable(
                        PbDefaultable.getDefault()),
                Overwrite.ofDefaultable(PbDefaultable.getDefault()),
                objectComment, sipProdinOptions, metaData);

        // Create the node.
        TelephonyOptions nodeOptions = TelephonyOptions.getDefaultInstance();
        // voicemailSpecific is used only here, so the voicemail and non-voicemail variants build
        // identical objects up to the final telephony node.
        TelephonyStack node = NodeWizardUtils.buildNode(options, builderConfigStatusObjectTable,
                objectInformationDb, objectInformationId.orElse(OBJECT_INFORMATION_ID), sipNode,
                voicemailSpecific, objectComment, nodeOptions, metaData);

        // Only the top node is returned; all the other objects are reachable only through the
        // table builder.
        return node;
    }

    /**
     * Proposes PRODUCT_NAME, made unique against the comments already in the given table by
     * ConfigStatusObjectTableUtils.
     */
    public static String getBaseObjectCommentProposal(ConfigStatusObjectTable objectTable) {
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
    }
}
