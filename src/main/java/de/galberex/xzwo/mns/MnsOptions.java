package de.galberex.xzwo.mns;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.imn.ImnDefaults;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Alaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG711Mulaw;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityOpus;
import de.galberex.xzwo.media.audio.MediaAudioCapabilitySilk;
import de.galberex.xzwo.media.audio.MediaAudioChannels;
import de.galberex.xzwo.media.audio.MediaAudioFrameRate;
import de.galberex.xzwo.media.audio.MediaAudioOpus;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.media.audio.MediaAudioSilk;
import de.galberex.xzwo.media.audio.MediaAudioSilkFrameRate;
import de.galberex.xzwo.media.audio_event.MediaAudioEventSetup;
import de.galberex.xzwo.mns.payload.MnsPayloadFlag;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapability;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityAudio;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpCapabilityTelephoneEvent;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMapEntry;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMask;
import de.galberex.xzwo.mns.payload.MnsPayloadSecurityFlag;
import de.galberex.xzwo.mns.sdp.MnsSdpFilter;
import de.galberex.xzwo.mns.transport.MnsTransportFlag;
import de.galberex.xzwo.rtp.RtpPayloadType;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpValueUserName;

/**
 * Media negotiation options.
 */
public final class MnsOptions {
    /**
     * Maps only the profiles whose negotiation flags differ from FLAGS_DEFAULT; any profile not
     * listed here gets the empty set.
     */
    private static final ImmutableMap<MnsDefaults, PbFlagSet<MnsFlag>> FLAGS_DEFAULTS;
    private static final PbFlagSet<MnsFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

    static {
        FLAGS_DEFAULTS = PbEnumMaps.<MnsDefaults, PbFlagSet<MnsFlag>>immutableMapBuilder(MnsDefaults.class)
                .put(MnsDefaults.MICROSOFT_LYNC,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_LYNC_SECURE,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_TEAMS,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC,
                        PbFlagSet.of(MnsFlag.MINIMIZE_OFFERS,
                                MnsFlag.MINIMIZE_OFFERS_ANSWER,
                                MnsFlag.TENTATIVE_NEGOTIATION))
                .build();
    }

    private static final PbIntUnsigned MAX_TENTATIVE_ANSWERS_DEFAULT = PbIntUnsigned.valueOf(50);

    private static final PbFlagSet<MnsNullFlag> NULL_FLAGS_DEFAULT = PbFlagSet.of(MnsNullFlag.RTP,
            MnsNullFlag.RTP_PAYLOAD);
    private static final ImmutableMap<MnsDefaults, PbFlagSet<MnsNullFlag>> NULL_FLAGS_DEFAULTS;

    static {
        // Teams profiles map to an empty set, which switches off both RTP null flags that other
        // profiles get by default.
        NULL_FLAGS_DEFAULTS = PbEnumMaps.<MnsDefaults, PbFlagSet<MnsNullFlag>>immutableMapBuilder(MnsDefaults.class)
                .put(MnsDefaults.MICROSOFT_TEAMS,
                        PbFlagSet.<MnsNullFlag>getEmptyInstance())
                .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC,
                        PbFlagSet.<MnsNullFlag>getEmptyInstance())
                .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC,
                        PbFlagSet.<MnsNullFlag>getEmptyInstance())
                .build();
    }

    private static final PbFlagSet<MnsTransportFlag> TRANSPORT_FLAGS_DEFAULT =
            PbFlagSet.of(MnsTransportFlag.C_LINE_SESSION_LEVEL, MnsTransportFlag.NULL_ON_SECURITY_AMBIGUITY);
    private static final ImmutableMap<MnsDefaults, PbFlagSet<MnsTransportFlag>> TRANSPORT_FLAGS_DEFAULTS;

    static {
        TRANSPORT_FLAGS_DEFAULTS =
                PbEnumMaps.<MnsDefaults, PbFlagSet<MnsTransportFlag>>immutableMapBuilder(MnsDefaults.class)
                .put(MnsDefaults.MICROSOFT_LYNC_SECURE, TRANSPORT_FLAGS_DEFAULT
                        .addKnownFlags(MnsTransportFlag.SDES_FORCE_REKEY))
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE, TRANSPORT_FLAGS_DEFAULT)
                .put(MnsDefaults.MICROSOFT_TEAMS, TRANSPORT_FLAGS_DEFAULT
                        .addKnownFlags(MnsTransportFlag.REJECT_ON_SECURITY_NEGOTIATION_FAILURE))
                .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC, TRANSPORT_FLAGS_DEFAULT
                        .addKnownFlags(MnsTransportFlag.REJECT_ON_SECURITY_NEGOTIATION_FAILURE))
                .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC, TRANSPORT_FLAGS_DEFAULT
                        .addKnownFlags(MnsTransportFlag.REJECT_ON_SECURITY_NEGOTIATION_FAILURE))
                .put(MnsDefaults.GALBEREX_XCAPI, TRANSPORT_FLAGS_DEFAULT
                        .addKnownFlags(MnsTransportFlag.NULL_ON_SDP_PROTOCOL_MISMATCH,
                                MnsTransportFlag.M_LINE_REORDERING))
                .build();
    }

    private static final ImmutableMap<MnsDefaults, ImnOptions> TRANSPORT_IMN_OPTIONS_DEFAULTS =
            PbEnumMaps.<MnsDefaults, ImnOptions>immutableMapBuilder(MnsDefaults.class)
            .put(MnsDefaults.ETSI_TS_103_389, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.ETSI_TS_103_389)
                    .build())
            .put(MnsDefaults.MICROSOFT_LYNC, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_LYNC)
                    .build())
            .put(MnsDefaults.MICROSOFT_LYNC_SECURE, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_LYNC)
                    .build())
            .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS)
                    .build())
            .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS)
                    .build())
            .put(MnsDefaults.MICROSOFT_TEAMS, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_TEAMS)
                    .build())
            .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_TEAMS_PROXY_SBC)
                    .build())
            .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.MICROSOFT_TEAMS_SITE_SBC)
                    .build())
            .put(MnsDefaults.UNIFY_OPENSCAPE_4000, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.UNIFY_OPENSCAPE_4000)
                    .build())
            .put(MnsDefaults.UNIFY_OPENSCAPE_VOICE, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.UNIFY_OPENSCAPE_VOICE)
                    .build())
            .put(MnsDefaults.PROVIDER, ImnOptions.Builder.newInstance()
                    .setDefaults(ImnDefaults.PROVIDER)
                    .build())
            .build();

    private static final ImnOptions TRANSPORT_IMN_OPTIONS_DEFAULT = ImnOptions.getDefaultInstance();

    private static final ImmutableMap<MnsDefaults, PbFlagSet<MnsPayloadFlag>> PAYLOAD_FLAGS_DEFAULTS;

    static {
        PAYLOAD_FLAGS_DEFAULTS = PbEnumMaps.<MnsDefaults, PbFlagSet<MnsPayloadFlag>>immutableMapBuilder(
                MnsDefaults.class)
                .put(MnsDefaults.MICROSOFT_LYNC, PbFlagSet.of(MnsPayloadFlag.RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT,
                        MnsPayloadFlag.RTP_FLIP_MAPS))
                .put(MnsDefaults.MICROSOFT_LYNC_SECURE, PbFlagSet.of(MnsPayloadFlag.RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT,
                        MnsPayloadFlag.RTP_FLIP_MAPS))
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                        PbFlagSet.of(MnsPayloadFlag.RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT,
                                MnsPayloadFlag.RTP_FLIP_MAPS))
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE,
                        PbFlagSet.of(MnsPayloadFlag.RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT,
                                MnsPayloadFlag.RTP_FLIP_MAPS))
                .put(MnsDefaults.MICROSOFT_TEAMS, PbFlagSet.of(MnsPayloadFlag.HOLD_NO_SEND))
                .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC, PbFlagSet.of(MnsPayloadFlag.HOLD_NO_SEND))
                .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC, PbFlagSet.of(MnsPayloadFlag.HOLD_NO_SEND))
                .put(MnsDefaults.PROVIDER, PbFlagSet.of(MnsPayloadFlag.HOLD_RECEIVE))
                .build();
    }

    private static final PbFlagSet<MnsPayloadFlag> PAYLOAD_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

    private static final PbFlagSet<MnsPayloadSecurityFlag> PAYLOAD_SECURITY_FLAGS_DEFAULT =
            PbFlagSet.getEmptyInstance();

    private static final PbOptional<PbIntPositive> DESIRED_PAYLOAD_PACKETIZATION_DEFAULT = PbOptional.empty();

    private static final ImmutableMap<MnsDefaults, MediaSetup> MEDIA_SETUP_DEFAULTS;
    private static final MediaSetup MEDIA_SETUP_DEFAULT;

    static {
        // The packetization value 20000000 is given in nanoseconds, so it means 20 ms.
        MediaAudioCapabilityList.Builder etsiTs103_389Capabilities = MediaAudioCapabilityList.Builder.newInstance(4);
        etsiTs103_389Capabilities.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1), PbOptional.of(PbLongPositive.valueOf(20000000))));
        etsiTs103_389Capabilities.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1), PbOptional.of(PbLongPositive.valueOf(20000000))));
        MediaAudioSetup etsiTs103_389MediaAudioSetup = MediaAudioSetup.Builder.newInstance()
                .setCapabilities(etsiTs103_389Capabilities.build())
                .build();
        MediaSetup etsiTs103_389MediaSetup = MediaSetup.Builder.newInstance()
                .setAudio(etsiTs103_389MediaAudioSetup)
                .setAudioEvent(MediaAudioEventSetup.getAllInstance())
                .build();

        // The same Silk settings with in-band FEC are shared by the 16 kHz and 8 kHz entries. The
        // 16 kHz entry is listed first; list order sets the order of preference.
        MediaAudioCapabilityList.Builder microsoftTeamsCapabilities = MediaAudioCapabilityList.Builder.newInstance(4);
        MediaAudioSilk microsoftTeamsSilk = MediaAudioSilk.Builder.newInstance()
                .setUseInBandFec(true)
                .build();
        microsoftTeamsCapabilities.add(MediaAudioCapabilitySilk.newInstance(MediaAudioSilkFrameRate.HZ_16000,
                PbOptional.of(PbLongPositive.valueOf(20000000)), microsoftTeamsSilk));
        microsoftTeamsCapabilities.add(MediaAudioCapabilitySilk.newInstance(MediaAudioSilkFrameRate.HZ_8000,
                PbOptional.of(PbLongPositive.valueOf(20000000)), microsoftTeamsSilk));
        microsoftTeamsCapabilities.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        microsoftTeamsCapabilities.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        MediaAudioSetup microsoftTeamsMediaAudioSetup = MediaAudioSetup.Builder.newInstance()
                .setCapabilities(microsoftTeamsCapabilities.build())
                .build();
        MediaSetup microsoftTeamsMediaSetup = MediaSetup.Builder.newInstance()
                .setAudio(microsoftTeamsMediaAudioSetup)
                .setAudioEvent(MediaAudioEventSetup.getAllInstance())
                .build();

        MediaAudioCapabilityList.Builder unifyHipath3000Capabilities = MediaAudioCapabilityList.Builder.newInstance(1);
        unifyHipath3000Capabilities.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        MediaAudioSetup unifyHipath3000MediaAudioSetup = MediaAudioSetup.Builder.newInstance()
                .setCapabilities(unifyHipath3000Capabilities.build())
                .build();
        MediaSetup unifyHipath3000MediaSetup = MediaSetup.Builder.newInstance()
                .setAudio(unifyHipath3000MediaAudioSetup)
                .setAudioEvent(MediaAudioEventSetup.getAllInstance())
                .build();

        // Zoom Phone lists Opus first and puts mu-law before A-law, the reverse of the default
        // order.
        MediaAudioCapabilityList.Builder zoomPhoneCapabilities = MediaAudioCapabilityList.Builder.newInstance(4);
        zoomPhoneCapabilities.add(MediaAudioCapabilityOpus.newInstance(PbOptional.empty(),
                MediaAudioOpus.getDefaultWidebandTelephonyInstance()));
        zoomPhoneCapabilities.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        zoomPhoneCapabilities.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        MediaAudioSetup zoomPhoneMediaAudioSetup = MediaAudioSetup.Builder.newInstance()
                .setCapabilities(zoomPhoneCapabilities.build())
                .build();
        MediaSetup zoomPhoneMediaSetup = MediaSetup.Builder.newInstance()
                .setAudio(zoomPhoneMediaAudioSetup)
                .setAudioEvent(MediaAudioEventSetup.getAllInstance())
                .build();

        MEDIA_SETUP_DEFAULTS = PbEnumMaps.<MnsDefaults, MediaSetup>immutableMapBuilder(MnsDefaults.class)
                .put(MnsDefaults.ETSI_TS_103_389, etsiTs103_389MediaSetup)
                .put(MnsDefaults.MICROSOFT_TEAMS, microsoftTeamsMediaSetup)
                .put(MnsDefaults.MICROSOFT_TEAMS_PROXY_SBC, microsoftTeamsMediaSetup)
                .put(MnsDefaults.MICROSOFT_TEAMS_SITE_SBC, microsoftTeamsMediaSetup)
                .put(MnsDefaults.UNIFY_HIPATH_3000, unifyHipath3000MediaSetup)
                .put(MnsDefaults.ZOOM_PHONE, zoomPhoneMediaSetup)
                .build();

        // Used for every defaults profile that has no entry in MEDIA_SETUP_DEFAULTS: A-law, then
        // mu-law, at 8000 Hz mono.
        MediaAudioCapabilityList.Builder capabilitiesBuilder = MediaAudioCapabilityList.Builder.newInstance(2);
        capabilitiesBuilder.add(MediaAudioCapabilityG711Alaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        capabilitiesBuilder.add(MediaAudioCapabilityG711Mulaw.newInstance(MediaAudioFrameRate.valueOf(8000),
                MediaAudioChannels.valueOf(1)));
        MediaAudioSetup mediaAudioSetup = MediaAudioSetup.Builder.newInstance()
                .setCapabilities(capabilitiesBuilder.build())
                .build();
        MEDIA_SETUP_DEFAULT = MediaSetup.Builder.newInstance()
                .setAudio(mediaAudioSetup)
                .setAudioEvent(MediaAudioEventSetup.getAllInstance())
                .build();
    }

    private static final SdpValueUserName SDP_USER_NAME_DEFAULT = SdpValueUserName.newInstance("-");

    private static final PbOptional<SdpAddress> SDP_ORIGIN_ADDRESS_DEFAULT = PbOptional.empty();

    private static final MnsSdpFilter SDP_FILTER_DEFAULT = MnsSdpFilter.getDefaultInstance();
    private static final ImmutableMap<MnsDefaults, MnsSdpFilter> SDP_FILTER_DEFAULTS;

    static {
        SDP_FILTER_DEFAULTS = PbEnumMaps.<MnsDefaults, MnsSdpFilter>immutableMapBuilder(MnsDefaults.class)
                .put(MnsDefaults.UNIFY_OPENSCAPE_4000, MnsSdpFilter.Builder.newInstance()
                        .setAvpSavpRemoveAvp(true)
                        .build())
                .put(MnsDefaults.UNIFY_OPENSCAPE_VOICE, MnsSdpFilter.Builder.newInstance()
                        .setAvpSavpRemoveAvp(true)
                        .build())
                .build();
    }

    private static final MnsPayloadRtpMask RTP_DYNAMIC_PAYLOAD_TYPES_DEFAULT =
            MnsPayloadRtpMask.Builder.newInstance()
                    .addRange(RtpPayloadType.DYNAMIC_FIRST, RtpPayloadType.DYNAMIC_LAST)
                    .build();
    private static final MnsPayloadRtpMap RTP_PAYLOAD_TYPE_MAPPING_DEFAULT;

    private static final ImmutableMap<MnsDefaults, MnsPayloadRtpMap> RTP_PAYLOAD_TYPE_MAPPING_DEFAULTS;

    static {
        // The builder is built once for the plain default map, which holds only payload type 101,
        // and is then extended with 103 and 104 and built again for the Lync, Skype for Business
        // and Teams profiles. The first build must happen before the later additions.
        MnsPayloadRtpMap.Builder rtpPayloadTypeMappingBuilder = MnsPayloadRtpMap.Builder.newInstance(1);
        PbOptional<? extends MnsPayloadRtpCapability> capability =
                MnsPayloadRtpCapabilityTelephoneEvent.newInstance(MediaAudioEventSetup.getAllDtmfsInstance());
        // A missing telephone-event capability would leave the default map incomplete, so an empty
        // optional fails class initialization here.
        PbAsserts.assertPresent(capability, "capability");
        rtpPayloadTypeMappingBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(101),
                capability.get()));
        RTP_PAYLOAD_TYPE_MAPPING_DEFAULT = rtpPayloadTypeMappingBuilder.build();

        capability = MnsPayloadRtpCapabilityAudio.newInstance(MediaAudioCapabilitySilk.newInstance(
                MediaAudioSilkFrameRate.HZ_8000));
        PbAsserts.assertPresent(capability, "capability");
        rtpPayloadTypeMappingBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(103),
                capability.get()));
        capability = MnsPayloadRtpCapabilityAudio.newInstance(MediaAudioCapabilitySilk.newInstance(
                MediaAudioSilkFrameRate.HZ_16000));
        PbAsserts.assertPresent(capability, "capability");
        rtpPayloadTypeMappingBuilder.add(MnsPayloadRtpMapEntry.newInstance(RtpPayloadType.newInstance(104),
                capability.get()));
        MnsPayloadRtpMap microsoftTeamsPayloadRtpMap = rtpPayloadTypeMappingBuilder.build();

        RTP_PAYLOAD_TYPE_MAPPING_DEFAULTS = PbEnumMaps.<MnsDefaults, MnsPayloadRtpMap>immutableMapBuilder(
                MnsDefaults.class)
                .put(MnsDefaults.MICROSOFT_LYNC, microsoftTeamsPayloadRtpMap)
                .put(MnsDefaults.MICROSOFT_LYNC_SECURE, microsoftTeamsPayloadRtpMap)
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS, microsoftTeamsPayloadRtpMap)
                .put(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE, microsoftTeamsPayloadRtpMap)
                .put(MnsDefaults.MICROSOFT_TEAMS, microsoftTeamsPayloadRtpMap)
                .build();
    }

    private static final MediaQueueOptions AUDIO_RECEIVE_QUEUE_OPTIONS_DEFAULT =
            MediaQueueOptions.Builder.newInstance()
                    .setMaxLatency(500)
                    .setMaxDuration(500)
                    .setMaxLength(100)
                    .build();
    private static final PbIntUnsigned AUDIO_RECEIVE_PROBATION_DEFAULT = PbIntUnsigned.valueOf(50);

    private static final PbIntUnsigned AUDIO_SEND_MAX_JITTER_DEFAULT = PbIntUnsigned.valueOf(50);

    private static final MediaQueueOptions AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS_DEFAULT =
            MediaQueueOptions.Builder.newInstance()
                    .setMaxLatency(500)
                    .setMaxDuration(500)
                    .setMaxLength(100)
                    .build();
    private static final PbIntUnsigned AUDIO_EVENT_RECEIVE_PROBATION_DEFAULT = PbIntUnsigned.valueOf(500);
    private static final PbIntUnsigned AUDIO_EVENT_RECEIVE_SILENCE_HOLD_DEFAULT = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned AUDIO_EVENT_RECEIVE_DTMF_HOLD_DEFAULT = PbIntUnsigned.valueOf(300);
    private static final PbOptional<PbLongUnsigned> AUDIO_EVENT_SEND_DTMF_MAX_DURATION = PbOptional.empty();

    private static final MediaQueueOptions FAX_RECEIVE_QUEUE_OPTIONS_DEFAULT = MediaQueueOptions.Builder.newInstance()
            .setMaxLength(100)
            .build();

    private static final MnsOptions DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new MnsOptions(Builder.newInstance());
    }

    /**
     * Gets the default instance.
     *
     * @return the default options
     */
    public static MnsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the options from the given store.
     *
     * @param store the options store
     * @return the options
     */
    public static MnsOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Gets the default negotiation flags for the given defaults.
     *
     * @param defaults the defaults
     * @return the negotiation flags
     */
    public static PbFlagSet<MnsFlag> getFlagsDefault(MnsDefaults defaults) {
        // Every *Default(defaults) lookup goes through a profile map and falls back to the shared
        // constant when the profile has no entry.
        PbArguments.checkNotNull(defaults, "defaults");
        PbFlagSet<MnsFlag> result = FLAGS_DEFAULTS.get(defaults);
        if (result == null) {
            result = FLAGS_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default security negotiation mode for the given defaults.
     *
     * @param defaults the defaults
     * @return the security negotiation
     */
    public static MnsSecurity getSecurityDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        // Profiles not listed here, including STANDARD, fall back to ACCEPT.
        switch (defaults) {
        case ETSI_TS_103_389:
            return MnsSecurity.REJECT;

        case STANDARD_SECURE:
        case MICROSOFT_LYNC_SECURE:
        case MICROSOFT_SKYPE_FOR_BUSINESS_SECURE:
        case MICROSOFT_TEAMS:
        case MICROSOFT_TEAMS_PROXY_SBC:
        case MICROSOFT_TEAMS_SITE_SBC:
        case ZOOM_PHONE:
            return MnsSecurity.REQUIRE_SUPPORTED;

        default:
            return MnsSecurity.ACCEPT;
        }
    }

    /**
     * Gets the default maximum number of tentative answers to keep.
     *
     * @return the default number of tentative answers
     */
    public static PbIntUnsigned getMaxTentativeAnswersDefault() {
        return MAX_TENTATIVE_ANSWERS_DEFAULT;
    }

    /**
     * Gets the default enablement of end-to-access-edge media security.
     *
     * @return the default enablement of end-to-access-edge media security
     */
    public static boolean getEndToAccessEdgeMediaSecurityDefault() {
        return false;
    }

    /**
     * Gets the default nullable negotiation extensions for the given defaults.
     *
     * @param defaults the defaults
     * @return the nullable negotiation extensions
     */
    public static PbFlagSet<MnsNullFlag> getNullFlagsDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        PbFlagSet<MnsNullFlag> result = NULL_FLAGS_DEFAULTS.get(defaults);
        if (result == null) {
            result = NULL_FLAGS_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default negotiation transport layer extension flags for the given defaults.
     *
     * @param defaults the defaults
     * @return the negotiation transport layer extension flags
     */
    public static PbFlagSet<MnsTransportFlag> getTransportFlagsDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        PbFlagSet<MnsTransportFlag> result = TRANSPORT_FLAGS_DEFAULTS.get(defaults);
        if (result == null) {
            result = TRANSPORT_FLAGS_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default transport layer IMN options for the given defaults.
     *
     * @param defaults the defaults
     * @return the transport layer IMN options
     */
    public static ImnOptions getTransportImnOptionsDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        ImnOptions result = TRANSPORT_IMN_OPTIONS_DEFAULTS.get(defaults);
        if (result == null) {
            result = TRANSPORT_IMN_OPTIONS_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default negotiation payload layer extension flags for the given defaults.
     *
     * @param defaults the defaults
     * @return the negotiation payload layer extension flags
     */
    public static PbFlagSet<MnsPayloadFlag> getPayloadFlagsDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        PbFlagSet<MnsPayloadFlag> result = PAYLOAD_FLAGS_DEFAULTS.get(defaults);
        if (result == null) {
            result = PAYLOAD_FLAGS_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default negotiation payload layer security extension flags.
     *
     * @return the negotiation payload layer security extension flags
     */
    public static PbFlagSet<MnsPayloadSecurityFlag> getPayloadSecurityFlagsDefault() {
        return PAYLOAD_SECURITY_FLAGS_DEFAULT;
    }

    /**
     * Gets the default desired payload packetization time.
     *
     * @return the default desired payload packetization time
     */
    public static PbOptional<PbIntPositive> getDesiredPayloadPacketizationDefault() {
        return DESIRED_PAYLOAD_PACKETIZATION_DEFAULT;
    }

    /**
     * Gets the default desired media setup for the given defaults.
     *
     * @param defaults the defaults
     * @return the desired media setup
     */
    public static MediaSetup getMediaSetupDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        MediaSetup result = MEDIA_SETUP_DEFAULTS.get(defaults);
        if (result == null) {
            result = MEDIA_SETUP_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default SDP origin user name.
     *
     * @return the default SDP origin user name
     */
    public static SdpValueUserName getSdpOriginUserNameDefault() {
        return SDP_USER_NAME_DEFAULT;
    }

    /**
     * Gets the default SDP origin address.
     *
     * @return the default SDP origin address
     */
    public static PbOptional<SdpAddress> getSdpOriginAddressDefault() {
        return SDP_ORIGIN_ADDRESS_DEFAULT;
    }

    /**
     * Gets the default SDP filter for the given defaults.
     *
     * @param defaults the defaults
     * @return the SDP filter
     */
    public static MnsSdpFilter getSdpFilterDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        MnsSdpFilter result = SDP_FILTER_DEFAULTS.get(defaults);
        if (result == null) {
            result = SDP_FILTER_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default RTP dynamic payload types.
     *
     * @return the default RTP dynamic payload types
     */
    public static MnsPayloadRtpMask getRtpDynamicPayloadTypesDefault() {
        return RTP_DYNAMIC_PAYLOAD_TYPES_DEFAULT;
    }

    /**
     * Gets the default RTP payload mapping for the given defaults.
     *
     * @param defaults the defaults
     * @return the RTP payload mapping
     */
    public static MnsPayloadRtpMap getRtpPayloadTypeMappingDefault(MnsDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        MnsPayloadRtpMap result = RTP_PAYLOAD_TYPE_MAPPING_DEFAULTS.get(defaults);
        if (result == null) {
            result = RTP_PAYLOAD_TYPE_MAPPING_DEFAULT;
        }
        return result;
    }

    /**
     * Gets the default audio receive queue options.
     *
     * @return the default audio receive queue options
     */
    public static MediaQueueOptions getAudioReceiveQueueOptionsDefault() {
        return AUDIO_RECEIVE_QUEUE_OPTIONS_DEFAULT;
    }

    /**
     * Gets the default audio receive probation period.
     *
     * @return the default audio receive probation period
     */
    public static PbIntUnsigned getAudioReceiveProbationDefault() {
        return AUDIO_RECEIVE_PROBATION_DEFAULT;
    }

    /**
     * Gets the default maximum audio jitter.
     *
     * @return the default maximum audio jitter
     */
    public static PbIntUnsigned getAudioSendMaxJitterDefault() {
        return AUDIO_SEND_MAX_JITTER_DEFAULT;
    }

    /**
     * Gets the default audio-event receive queue options.
     *
     * @return the default audio-event receive queue options
     */
    public static MediaQueueOptions getAudioEventReceiveQueueOptionsDefault() {
        return AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS_DEFAULT;
    }

    /**
     * Gets the default audio-event receive probation period.
     *
     * @return the default audio-event receive probation period
     */
    public static PbIntUnsigned getAudioEventReceiveProbationDefault() {
        return AUDIO_EVENT_RECEIVE_PROBATION_DEFAULT;
    }

    /**
     * Gets the default audio-event receive silence hold period.
     *
     * @return the default audio-event receive silence hold period
     */
    public static PbIntUnsigned getAudioEventReceiveSilenceHoldDefault() {
        return AUDIO_EVENT_RECEIVE_SILENCE_HOLD_DEFAULT;
    }

    /**
     * Gets the default audio-event receive DTMF hold period.
     *
     * @return the default audio-event receive DTMF hold period
     */
    public static PbIntUnsigned getAudioEventReceiveDtmfHoldDefault() {
        return AUDIO_EVENT_RECEIVE_DTMF_HOLD_DEFAULT;
    }

    /**
     * Gets the default audio-event send DTMF maximum duration.
     *
     * @return the default audio-event send DTMF maximum duration
     */
    public static PbOptional<PbLongUnsigned> getAudioEventSendDtmfMaxDurationDefault() {
        return AUDIO_EVENT_SEND_DTMF_MAX_DURATION;
    }

    /**
     * Gets the default fax receive queue options.
     *
     * @return the default fax receive queue options
     */
    public static MediaQueueOptions getFaxReceiveQueueOptionsDefault() {
        return FAX_RECEIVE_QUEUE_OPTIONS_DEFAULT;
    }

    /**
     * These store addresses make up the stored format. Renaming one makes restore ignore older
     * stored values; the old entry then ends up in the unknown options instead.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        FLAGS("flags"),
        SECURITY("security"),
        MAX_TENTATIVE_ANSWERS("maxTentativeAnswers"),
        END_TO_ACCESS_EDGE_MEDIA_SECURITY("endToAccessEdgeMediaSecurity"),
        NULL_FLAGS("nullFlags"),
        TRANSPORT_FLAGS("transportFlags"),
        PAYLOAD_FLAGS("payloadFlags"),
        PAYLOAD_SECURITY_FLAGS("payloadSecurityFlags"),
        DESIRED_PAYLOAD_PACKETIZATION("desiredPayloadPacketization"),
        SDP_ORIGIN_USER_NAME("sdpOriginUserName"),
        SDP_ORIGIN_ADDRESS("sdpOriginAddress"),
        AUDIO_RECEIVE_PROBATION("audioReceiveProbation"),
        AUDIO_SEND_MAX_JITTER("audioSendMaxJitter"),
        AUDIO_EVENT_RECEIVE_PROBATION("audioEventReceiveProbation"),
        AUDIO_EVENT_RECEIVE_SILENCE_HOLD("audioEventReceiveSilenceHold"),
        AUDIO_EVENT_RECEIVE_DTMF_HOLD("audioEventReceiveDtmfHold"),
        AUDIO_EVENT_SEND_DTMF_MAX_DURATION("audioEventSendDtmfMaxDuration");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        NETWORK_OPTIONS("networkOptions"),
        TRANSPORT_IMN_OPTIONS("transportImnOptions"),
        MEDIA_SETUP("mediaSetup"),
        SDP_FILTER("sdpFilter"),
        RTP_DYNAMIC_PAYLOAD_TYPES("rtpDynamicPayloadTypes"),
        RTP_PAYLOAD_TYPE_MAPPING("rtpPayloadTypeMapping"),
        AUDIO_RECEIVE_QUEUE_OPTIONS("audioReceiveQueueOptions"),
        AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS("audioEventReceiveQueueOptions"),
        FAX_RECEIVE_QUEUE_OPTIONS("faxReceiveQueueOptions");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final MnsDefaults defaults;
    private final MnsNetworkOptions networkOptions;
    private final PbDefaultable<PbFlagSet<MnsFlag>> flags;
    private final PbDefaultable<MnsSecurity> security;
    private final PbDefaultable<PbIntUnsigned> maxTentativeAnswers;
    private final PbDefaultable<Boolean> endToAccessEdgeMediaSecurity;
    private final PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags;
    private final PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags;
    private final PbDefaultable<ImnOptions> transportImnOptions;
    private final PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags;
    private final PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags;
    private final PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization;
    private final PbDefaultable<MediaSetup> mediaSetup;
    private final PbDefaultable<SdpValueUserName> sdpOriginUserName;
    private final PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress;
    private final PbDefaultable<MnsSdpFilter> sdpFilter;
    private final PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes;
    private final PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping;
    private final PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions;
    private final PbDefaultable<PbIntUnsigned> audioReceiveProbation;
    private final PbDefaultable<PbIntUnsigned> audioSendMaxJitter;
    private final PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions;
    private final PbDefaultable<PbIntUnsigned> audioEventReceiveProbation;
    private final PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold;
    private final PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold;
    private final PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration;
    private final PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions;
    private final PbStore unknownOptions;
    private int hash;

    private MnsOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.networkOptions = builder.networkOptions;
        this.flags = builder.flags;
        this.security = builder.security;
        this.maxTentativeAnswers = builder.maxTentativeAnswers;
        this.endToAccessEdgeMediaSecurity = builder.endToAccessEdgeMediaSecurity;
        this.nullFlags = builder.nullFlags;
        this.transportFlags = builder.transportFlags;
        this.transportImnOptions = builder.transportImnOptions;
        this.payloadFlags = builder.payloadFlags;
        this.payloadSecurityFlags = builder.payloadSecurityFlags;
        this.desiredPayloadPacketization = builder.desiredPayloadPacketization;
        this.mediaSetup = builder.mediaSetup;
        this.sdpOriginUserName = builder.sdpOriginUserName;
        this.sdpOriginAddress = builder.sdpOriginAddress;
        this.sdpFilter = builder.sdpFilter;
        this.rtpDynamicPayloadTypes = builder.rtpDynamicPayloadTypes;
        this.rtpPayloadTypeMapping = builder.rtpPayloadTypeMapping;
        this.audioReceiveQueueOptions = builder.audioReceiveQueueOptions;
        this.audioReceiveProbation = builder.audioReceiveProbation;
        this.audioSendMaxJitter = builder.audioSendMaxJitter;
        this.audioEventReceiveQueueOptions = builder.audioEventReceiveQueueOptions;
        this.audioEventReceiveProbation = builder.audioEventReceiveProbation;
        this.audioEventReceiveSilenceHold = builder.audioEventReceiveSilenceHold;
        this.audioEventReceiveDtmfHold = builder.audioEventReceiveDtmfHold;
        this.audioEventSendDtmfMaxDuration = builder.audioEventSendDtmfMaxDuration;
        this.faxReceiveQueueOptions = builder.faxReceiveQueueOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Gets the defaults.
     *
     * @return the defaults
     */
    public MnsDefaults getDefaults() {
        return defaults;
    }

    /**
     * Gets the network options.
     *
     * @return the network options
     */
    public MnsNetworkOptions getNetworkOptions() {
        return networkOptions;
    }

    /**
     * Gets the negotiation flags.
     *
     * @return the negotiation flags
     */
    public PbDefaultable<PbFlagSet<MnsFlag>> getFlags() {
        return flags;
    }

    /**
     * Gets the security negotiation mode.
     *
     * @return the security negotiation mode
     */
    public PbDefaultable<MnsSecurity> getSecurity() {
        return security;
    }

    /**
     * Gets the maximum number of tentative answers to keep.
     *
     * @return the maximum number of tentative answers to keep
     */
    public PbDefaultable<PbIntUnsigned> getMaxTentativeAnswers() {
        return maxTentativeAnswers;
    }

    /**
     * Gets the end-to-access-edge media security.
     *
     * @return the end-to-access-edge media security
     */
    public PbDefaultable<Boolean> getEndToAccessEdgeMediaSecurity() {
        return endToAccessEdgeMediaSecurity;
    }

    /**
     * Gets the nullable negotiation extensions.
     *
     * @return the nullable negotiation extensions
     */
    public PbDefaultable<PbFlagSet<MnsNullFlag>> getNullFlags() {
        return nullFlags;
    }

    /**
     * Gets the negotiation transport layer extension flags.
     *
     * @return the negotiation transport layer extension flags
     */
    public PbDefaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() {
        return transportFlags;
    }

    /**
     * Gets the transport layer IMN options.
     *
     * @return the transport layer IMN options
     */
    public PbDefaultable<ImnOptions> getTransportImnOptions() {
        return transportImnOptions;
    }

    /**
     * Gets the negotiation payload layer extension flags.
     *
     * @return the negotiation payload layer extension flags
     */
    public PbDefaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() {
        return payloadFlags;
    }

    /**
     * Gets the negotiation payload layer security extension flags.
     *
     * @return the negotiation payload layer security extension flags
     */
    public PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() {
        return payloadSecurityFlags;
    }

    /**
     * Gets the desired payload packetization time.
     *
     * @return the desired payload packetization time
     */
    public PbDefaultable<PbOptional<PbIntPositive>> getDesiredPayloadPacketization() {
        return desiredPayloadPacketization;
    }

    /**
     * Gets the desired media setup.
     *
     * @return the desired media setup
     */
    public PbDefaultable<MediaSetup> getMediaSetup() {
        return mediaSetup;
    }

    /**
     * Gets the SDP origin user name.
     *
     * @return the SDP origin user name
     */
    public PbDefaultable<SdpValueUserName> getSdpOriginUserName() {
        return sdpOriginUserName;
    }

    /**
     * Gets the SDP origin address.
     *
     * @return the SDP origin address
     */
    public PbDefaultable<PbOptional<SdpAddress>> getSdpOriginAddress() {
        return sdpOriginAddress;
    }

    /**
     * Gets the SDP filter.
     *
     * @return the SDP filter
     */
    public PbDefaultable<MnsSdpFilter> getSdpFilter() {
        return sdpFilter;
    }

    /**
     * Gets the RTP dynamic payload types.
     *
     * @return the RTP dynamic payload types
     */
    public PbDefaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() {
        return rtpDynamicPayloadTypes;
    }

    /**
     * Gets the RTP payload type mapping.
     *
     * @return the RTP payload type mapping
     */
    public PbDefaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() {
        return rtpPayloadTypeMapping;
    }

    /**
     * Gets the audio receive queue options.
     *
     * @return the audio receive queue options
     */
    public PbDefaultable<MediaQueueOptions> getAudioReceiveQueueOptions() {
        return audioReceiveQueueOptions;
    }

    /**
     * Gets the audio receive probation period.
     *
     * @return the audio receive probation period
     */
    public PbDefaultable<PbIntUnsigned> getAudioReceiveProbation() {
        return audioReceiveProbation;
    }

    /**
     * Gets the maximum audio jitter.
     *
     * @return the maximum audio jitter
     */
    public PbDefaultable<PbIntUnsigned> getAudioSendMaxJitter() {
        return audioSendMaxJitter;
    }

    /**
     * Gets the audio-event receive queue options.
     *
     * @return the audio-event receive queue options
     */
    public PbDefaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() {
        return audioEventReceiveQueueOptions;
    }

    /**
     * Gets the audio-event receive probation period.
     *
     * @return the audio-event receive probation period
     */
    public PbDefaultable<PbIntUnsigned> getAudioEventReceiveProbation() {
        return audioEventReceiveProbation;
    }

    /**
     * Gets the audio-event receive silence hold period.
     *
     * @return the audio-event receive silence hold period
     */
    public PbDefaultable<PbIntUnsigned> getAudioEventReceiveSilenceHold() {
        return audioEventReceiveSilenceHold;
    }

    /**
     * Gets the audio-event receive DTMF hold period.
     *
     * @return the audio-event receive DTMF hold period
     */
    public PbDefaultable<PbIntUnsigned> getAudioEventReceiveDtmfHold() {
        return audioEventReceiveDtmfHold;
    }

    /**
     * Gets the audio-event send DTMF maximum duration.
     *
     * @return the audio-event send DTMF maximum duration
     */
    public PbDefaultable<PbOptional<PbLongUnsigned>> getAudioEventSendDtmfMaxDuration() {
        return audioEventSendDtmfMaxDuration;
    }

    /**
     * Gets the fax receive queue options.
     *
     * @return the fax receive queue options
     */
    public PbDefaultable<MediaQueueOptions> getFaxReceiveQueueOptions() {
        return faxReceiveQueueOptions;
    }

    /**
     * Gets the options that could not be mapped.
     *
     * @return the unknown options
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Represents these options as a store.
     *
     * @param storeOptions the store options
     * @return the options store
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // STANDARD is the builder's initial defaults, so it is only written when differing or when
        // defaults are requested; restore falls back to STANDARD when the entry is absent.
        if (defaults != MnsDefaults.STANDARD
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        storeBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), networkOptions.store());
        if (!this.flags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // Per-profile defaults are resolved here from the instance's own defaults, so an unset
            // field is written as whatever that profile implies, not as a fixed value.
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault(defaults)));
        }
        if (!this.security.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.SECURITY.getAddress(), this.security.orDefault(getSecurityDefault(defaults)));
        }
        if (!this.maxTentativeAnswers.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(
                    Values.MAX_TENTATIVE_ANSWERS.getAddress(),
                    this.maxTentativeAnswers.orDefault(getMaxTentativeAnswersDefault()).intValue());
        }
        if (!this.endToAccessEdgeMediaSecurity.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(
                    Values.END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress(),
                    this.endToAccessEdgeMediaSecurity.orDefault(getEndToAccessEdgeMediaSecurityDefault()));
        }
        if (!this.nullFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(
                    Values.NULL_FLAGS.getAddress(),
                    this.nullFlags.orDefault(getNullFlagsDefault(defaults)));
        }
        if (!this.transportFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(
                    Values.TRANSPORT_FLAGS.getAddress(),
                    this.transportFlags.orDefault(getTransportFlagsDefault(defaults)));
        }
        if (!this.transportImnOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(
                    Stores.TRANSPORT_IMN_OPTIONS.getAddress(),
                    this.transportImnOptions.orDefault(getTransportImnOptionsDefault(defaults))
                            .store(storeOptions));
        }
        if (!this.payloadFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(
                    Values.PAYLOAD_FLAGS.getAddress(),
                    this.payloadFlags.orDefault(getPayloadFlagsDefault(defaults)));
        }
        if (!this.payloadSecurityFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(
                    Values.PAYLOAD_SECURITY_FLAGS.getAddress(),
                    this.payloadSecurityFlags.orDefault(getPayloadSecurityFlagsDefault()));
        }
        if (!this.desiredPayloadPacketization.isDefault()
                || storeOptions.isIncludeDefaults()) {
            PbOptional<PbIntPositive> desiredPayloadPacketization =
                    this.desiredPayloadPacketization.orDefault(getDesiredPayloadPacketizationDefault());
            if (desiredPayloadPacketization.isPresent()) {
                storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(),
                        desiredPayloadPacketization.get().intValue());
            } else {
                // No packetization value is written as -1 rather than left out, so that restore
                // can tell an explicit "none" apart from an absent entry; restore maps -1 back to
                // an empty optional, giving a clean round trip.
                storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(), -1);
            }
        }
        if (!this.mediaSetup.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.MEDIA_SETUP.getAddress(),
                    this.mediaSetup.orDefault(getMediaSetupDefault(defaults)).store(storeOptions));
        }
        if (!this.sdpOriginUserName.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.SDP_ORIGIN_USER_NAME.getAddress(),
                    this.sdpOriginUserName.orDefault(getSdpOriginUserNameDefault()));
        }
        if (!this.sdpOriginAddress.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // An absent origin address is stored as the empty string, and restore treats an empty
            // string as an explicit empty optional, so both directions agree.
            String sdpOriginAddressStr = "";
            PbOptional<SdpAddress> optSdpOriginAddress = this.sdpOriginAddress.orDefault(
                    getSdpOriginAddressDefault());
            if (optSdpOriginAddress.isPresent()) {
                sdpOriginAddressStr = optSdpOriginAddress.get().encode();
            }
            storeBuilder.setValue(Values.SDP_ORIGIN_ADDRESS.getAddress(), sdpOriginAddressStr);
        }
        if (!this.sdpFilter.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.SDP_FILTER.getAddress(),
                    this.sdpFilter.orDefault(getSdpFilterDefault(defaults)).store());
        }
        if (!this.rtpDynamicPayloadTypes.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES.getAddress(),
                    this.rtpDynamicPayloadTypes.orDefault(getRtpDynamicPayloadTypesDefault())
                            .store());
        }
        if (!this.rtpPayloadTypeMapping.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.RTP_PAYLOAD_TYPE_MAPPING.getAddress(),
                    this.rtpPayloadTypeMapping.orDefault(getRtpPayloadTypeMappingDefault(defaults))
                            .store(storeOptions));
        }
        if (!this.audioReceiveQueueOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(),
                    this.audioReceiveQueueOptions.orDefault(getAudioReceiveQueueOptionsDefault())
                            .store());
        }
        if (!this.audioReceiveProbation.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.AUDIO_RECEIVE_PROBATION.getAddress(),
                    this.audioReceiveProbation.orDefault(getAudioReceiveProbationDefault()).intValue());
        }
        if (!this.audioSendMaxJitter.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress(),
                    this.audioSendMaxJitter.orDefault(getAudioSendMaxJitterDefault()).intValue());
        }
        if (!this.audioEventReceiveQueueOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress(),
                    this.audioEventReceiveQueueOptions.orDefault(getAudioEventReceiveQueueOptionsDefault())
                            .store());
        }
        if (!this.audioEventReceiveProbation.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_PROBATION.getAddress(),
                    this.audioEventReceiveProbation.orDefault(getAudioEventReceiveProbationDefault())
                            .intValue());
        }
        if (!this.audioEventReceiveSilenceHold.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_SILENCE_HOLD.getAddress(),
                    this.audioEventReceiveSilenceHold.orDefault(getAudioEventReceiveSilenceHoldDefault())
                            .intValue());
        }
        if (!this.audioEventReceiveDtmfHold.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_DTMF_HOLD.getAddress(),
                    this.audioEventReceiveDtmfHold.orDefault(getAudioEventReceiveDtmfHoldDefault())
                            .intValue());
        }
        if (!this.audioEventSendDtmfMaxDuration.isDefault()
                || storeOptions.isIncludeDefaults()) {
            PbOptional<PbLongUnsigned> audioEventSendDtmfMaxDuration =
                    this.audioEventSendDtmfMaxDuration.orDefault(getAudioEventSendDtmfMaxDurationDefault());
            if (audioEventSendDtmfMaxDuration.isPresent()) {
                storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(),
                        audioEventSendDtmfMaxDuration.get().longValue());
            } else {
                // No maximum duration is written as -1 rather than left out, so restore can tell
                // an explicit "no limit" from a missing entry; a stored -1 becomes an empty
                // optional again on restore.
                storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(), -1);
            }
        }
        if (!this.faxReceiveQueueOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress(),
                    this.faxReceiveQueueOptions.orDefault(getFaxReceiveQueueOptionsDefault())
                            .store());
        }

        // Unknown options are merged last, so entries this class does not map are written back
        // unchanged; the merge flag decides which side wins when addresses collide.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder initialized from these options.
     *
     * @return the new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field. 0 doubles as "not yet
        // computed", so an instance whose real hash is 0 recomputes it on every call; this stays
        // correct because every field is final.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + networkOptions.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + security.hashCode();
            result = prime * result + maxTentativeAnswers.hashCode();
            result = prime * result + endToAccessEdgeMediaSecurity.hashCode();
            result = prime * result + nullFlags.hashCode();
            result = prime * result + transportFlags.hashCode();
            result = prime * result + transportImnOptions.hashCode();
            result = prime * result + payloadFlags.hashCode();
            result = prime * result + payloadSecurityFlags.hashCode();
            result = prime * result + desiredPayloadPacketization.hashCode();
            result = prime * result + mediaSetup.hashCode();
            result = prime * result + sdpOriginUserName.hashCode();
            result = prime * result + sdpOriginAddress.hashCode();
            result = prime * result + sdpFilter.hashCode();
            result = prime * result + rtpDynamicPayloadTypes.hashCode();
            result = prime * result + rtpPayloadTypeMapping.hashCode();
            result = prime * result + audioReceiveQueueOptions.hashCode();
            result = prime * result + audioReceiveProbation.hashCode();
            result = prime * result + audioSendMaxJitter.hashCode();
            result = prime * result + audioEventReceiveQueueOptions.hashCode();
            result = prime * result + audioEventReceiveProbation.hashCode();
            result = prime * result + audioEventReceiveSilenceHold.hashCode();
            result = prime * result + audioEventReceiveDtmfHold.hashCode();
            result = prime * result + audioEventSendDtmfMaxDuration.hashCode();
            result = prime * result + faxReceiveQueueOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MnsOptions)) {
            return false;
        }
        MnsOptions other = (MnsOptions) obj;
        // Cached hashes are compared only when both are already computed; a 0 means "not
        // computed", not a real value, and must not cause a mismatch.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.networkOptions.equals(other.networkOptions)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.security.equals(other.security)) {
            return false;
        }
        if (!this.maxTentativeAnswers.equals(other.maxTentativeAnswers)) {
            return false;
        }
        if (!this.endToAccessEdgeMediaSecurity.equals(other.endToAccessEdgeMediaSecurity)) {
            return false;
        }
        if (!this.nullFlags.equals(other.nullFlags)) {
            return false;
        }
        if (!this.transportFlags.equals(other.transportFlags)) {
            return false;
        }
        if (!this.transportImnOptions.equals(other.transportImnOptions)) {
            return false;
        }
        if (!this.payloadFlags.equals(other.payloadFlags)) {
            return false;
        }
        if (!this.payloadSecurityFlags.equals(other.payloadSecurityFlags)) {
            return false;
        }
        if (!this.desiredPayloadPacketization.equals(other.desiredPayloadPacketization)) {
            return false;
        }
        if (!this.mediaSetup.equals(other.mediaSetup)) {
            return false;
        }
        if (!this.sdpOriginUserName.equals(other.sdpOriginUserName)) {
            return false;
        }
        if (!this.sdpOriginAddress.equals(other.sdpOriginAddress)) {
            return false;
        }
        if (!this.sdpFilter.equals(other.sdpFilter)) {
            return false;
        }
        if (!this.rtpDynamicPayloadTypes.equals(other.rtpDynamicPayloadTypes)) {
            return false;
        }
        if (!this.rtpPayloadTypeMapping.equals(other.rtpPayloadTypeMapping)) {
            return false;
        }
        if (!this.audioReceiveQueueOptions.equals(other.audioReceiveQueueOptions)) {
            return false;
        }
        if (!this.audioReceiveProbation.equals(other.audioReceiveProbation)) {
            return false;
        }
        if (!this.audioSendMaxJitter.equals(other.audioSendMaxJitter)) {
            return false;
        }
        if (!this.audioEventReceiveQueueOptions.equals(other.audioEventReceiveQueueOptions)) {
            return false;
        }
        if (!this.audioEventReceiveProbation.equals(other.audioEventReceiveProbation)) {
            return false;
        }
        if (!this.audioEventReceiveSilenceHold.equals(other.audioEventReceiveSilenceHold)) {
            return false;
        }
        if (!this.audioEventReceiveDtmfHold.equals(other.audioEventReceiveDtmfHold)) {
            return false;
        }
        if (!this.audioEventSendDtmfMaxDuration.equals(other.audioEventSendDtmfMaxDuration)) {
            return false;
        }
        if (!this.faxReceiveQueueOptions.equals(other.faxReceiveQueueOptions)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form uses the store form with the to-string store options, so it shows only
        // what store would write under those options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Creates new options builders.
     */
    public static final class Builder {
        /**
         * Creates a new builder.
         *
         * @return the new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized from the given options.
         *
         * @param source the options
         * @return the new builder
         */
        public static Builder copyOf(MnsOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder initialized from the given store.
         *
         * @param store the options store
         * @return the new builder
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            // The unknown options start as a full copy of the input, and every known value and
            // sub-store address is then deleted, so only entries this class does not map remain
            // and are written back out by store.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // A missing or unrecognized defaults value leaves the builder at STANDARD.
            PbOptional<MnsDefaults> defaults = MnsDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            PbOptional<PbStore> networkOptionsStore = store.getStore(Stores.NETWORK_OPTIONS.getAddress());
            if (networkOptionsStore.isPresent()) {
                builder.setNetworkOptions(MnsNetworkOptions.restore(networkOptionsStore.get()));
                PbStore networkOptionsUnknownOptionsStore = MnsNetworkOptions.restoreUnknownOptions(networkOptionsStore
                        .get());
                // A known sub-store can still hold nested entries its own type does not map; these
                // are put back under the same address so they survive a store and restore round
                // trip.
                if (!networkOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(),
                            networkOptionsUnknownOptionsStore);
                }
            }
            PbDefaultable<PbFlagSet<MnsFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(
                    Values.FLAGS.getAddress()),
                    MnsFlag.values(),
                    MnsFlag.class);
            // A flags entry that is absent or parses as default leaves the builder's default in
            // place, so the value still follows the chosen defaults profile.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            PbOptional<MnsSecurity> security = MnsSecurity.fromString(store.getValue(Values.SECURITY.getAddress()));
            if (security.isPresent()) {
                builder.setSecurity(security.get());
            }
            PbOptional<PbIntUnsigned> maxTentativeAnswers = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.MAX_TENTATIVE_ANSWERS.getAddress()));
            if (maxTentativeAnswers.isPresent()) {
                builder.setMaxTentativeAnswers(maxTentativeAnswers.get());
            }
            PbOptional<Boolean> endToAccessEdgeMediaSecurity = store.getValueBool(Values
                    .END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress());
            if (endToAccessEdgeMediaSecurity.isPresent()) {
                builder.setEndToAccessEdgeMediaSecurity(endToAccessEdgeMediaSecurity.get());
            }
            PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.NULL_FLAGS.getAddress()),
                    MnsNullFlag.values(),
                    MnsNullFlag.class);
            if (!nullFlags.isDefault()) {
                builder.setNullFlags(nullFlags);
            }
            PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.TRANSPORT_FLAGS.getAddress()),
                    MnsTransportFlag.values(),
                    MnsTransportFlag.class);
            if (!transportFlags.isDefault()) {
                builder.setTransportFlags(transportFlags);
            }
            PbOptional<PbStore> transportImnOptionsStore = store.getStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress());
            if (transportImnOptionsStore.isPresent()) {
                builder.setTransportImnOptions(ImnOptions.restore(transportImnOptionsStore.get()));
                PbStore transportImnOptionsUnknownOptionsStore = ImnOptions.restoreUnknownOptions(
                        transportImnOptionsStore.get());
                if (!transportImnOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress(),
                            transportImnOptionsUnknownOptionsStore);
                }
            }
            PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.PAYLOAD_FLAGS.getAddress()),
                    MnsPayloadFlag.values(),
                    MnsPayloadFlag.class);
            if (!payloadFlags.isDefault()) {
                builder.setPayloadFlags(payloadFlags);
            }
            PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags = PbFlagSet.parseDefaultable(store
                    .getValue(Values.PAYLOAD_SECURITY_FLAGS.getAddress()),
                    MnsPayloadSecurityFlag.values(),
                    MnsPayloadSecurityFlag.class);
            if (!payloadSecurityFlags.isDefault()) {
                builder.setPayloadSecurityFlags(payloadSecurityFlags);
            }
            PbOptional<Integer> desiredPayloadPacketizationInt = store.getValueInt(Values
                    .DESIRED_PAYLOAD_PACKETIZATION.getAddress());
            if (desiredPayloadPacketizationInt.isPresent()) {
                if (desiredPayloadPacketizationInt.get().intValue() == -1) {
                    builder.setDesiredPayloadPacketization(PbOptional.empty());
                } else if (PbIntPositive.isOk(desiredPayloadPacketizationInt.get())) {
                    builder.setDesiredPayloadPacketization(desiredPayloadPacketizationInt.get().intValue());
                }
            }
            PbOptional<PbStore> mediaSetupStore = store.getStore(Stores.MEDIA_SETUP.getAddress());
            if (mediaSetupStore.isPresent()) {
                builder.setMediaSetup(MediaSetup.restore(mediaSetupStore.get()));
                PbStore mediaSetupUnknownOptionsStore = MediaSetup.restoreUnknownOptions(mediaSetupStore.get());
                if (!mediaSetupUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.MEDIA_SETUP.getAddress(), mediaSetupUnknownOptionsStore);
                }
            }
            PbOptional<SdpValueUserName> sdpOriginUserName = SdpValueUserName.fromString(
                    store.getValue(Values.SDP_ORIGIN_USER_NAME.getAddress()));
            if (sdpOriginUserName.isPresent()) {
                builder.setSdpOriginUserName(sdpOriginUserName.get());
            }
            PbOptional<String> sdpOriginAddressStr = store.getValue(Values.SDP_ORIGIN_ADDRESS.getAddress());
            if (sdpOriginAddressStr.isPresent()) {
                // An empty string marks an explicit empty address, written that way by store; it
                // must be checked before parsing, because parsing it would not yield an address
                // and the explicit "none" would be lost.
                if (sdpOriginAddressStr.get().isEmpty()) {
                    builder.setSdpOriginAddress(PbOptional.empty());
                } else {
                    PbOptional<SdpAddress> sdpOriginAddress = SdpAddress.fromString(sdpOriginAddressStr.get());
                    // An address string that does not parse is dropped silently, so the field
                    // keeps its default instead of failing the whole restore.
                    if (sdpOriginAddress.isPresent()) {
                        builder.setSdpOriginAddress(sdpOriginAddress);
                    }
                }
            }
            PbOptional<PbStore> sdpFilterStore = store.getStore(Stores.SDP_FILTER.getAddress());
            if (sdpFilterStore.isPresent()) {
                builder.setSdpFilter(MnsSdpFilter.restore(sdpFilterStore.get()));
                PbStore sdpFilterUnknownOptionsStore = MnsSdpFilter.restoreUnknownOptions(sdpFilterStore.get());
                if (!sdpFilterUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.SDP_FILTER.getAddress(), sdpFilterUnknownOptionsStore);
                }
            }
            PbOptional<PbStore> rtpDynamicPayloadTypesStore = store.getStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES
                    .getAddress());
            if (rtpDynamicPayloadTypesStore.isPresent()) {
                builder.setRtpDynamicPayloadTypes(MnsPayloadRtpMask.restore(rtpDynamicPayloadTypesStore.get()));
            }
            PbOptional<PbStore> rtpPayloadTypeMappingStore = store.getStore(Stores.RTP_PAYLOAD_TYPE_MAPPING
                    .getAddress());
            if (rtpPayloadTypeMappingStore.isPresent()) {
                builder.setRtpPayloadTypeMapping(MnsPayloadRtpMap.restore(rtpPayloadTypeMappingStore.get()));
            }
            PbOptional<PbStore> audioReceiveQueueOptionsStore = store.getStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS
                    .getAddress());
            if (audioReceiveQueueOptionsStore.isPresent()) {
                builder.setAudioReceiveQueueOptions(MediaQueueOptions.restore(audioReceiveQueueOptionsStore.get()));
                PbStore audioReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(
                        audioReceiveQueueOptionsStore.get());
                if (!audioReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(),
                            audioReceiveQueueOptionsUnknownOptionsStore);
                }
            }
            PbOptional<PbIntUnsigned> audioReceiveProbation = PbIntUnsigned.fromInt(store.getValueInt(Values
                    .AUDIO_RECEIVE_PROBATION.getAddress()));
            if (audioReceiveProbation.isPresent()) {
                builder.setAudioReceiveProbation(audioReceiveProbation.get());
            }
            PbOptional<PbIntUnsigned> audioSendMaxJitter = PbIntUnsigned.fromInt(store
                    .getValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress()));
            if (audioSendMaxJitter.isPresent()) {
                builder.setAudioSendMaxJitter(audioSendMaxJitter.get());
            }
            PbOptional<PbStore> audioEventReceiveQueueOptionsStore = store
                    .getStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS
                    .getAddress());
            if (audioEventReceiveQueueOptionsStore.isPresent()) {
                builder.setAudioEventReceiveQueueOptions(MediaQueueOptions
                        .restore(audioEventReceiveQueueOptionsStore.get()));
                PbStore audioEventReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(
                        audioEventReceiveQueueOptionsStore.get());
                if (!audioEventReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress(),
                            audioEventReceiveQueueOptionsUnknownOptionsStore);
                }
            }
            PbOptional<PbIntUnsigned> audioEventReceiveProbation = PbIntUnsigned.fromInt(store.getValueInt(Values
                    .AUDIO_EVENT_RECEIVE_PROBATION.getAddress()));
            if (audioEventReceiveProbation.isPresent()) {
                builder.setAudioEventReceiveProbation(audioEventReceiveProbation.get());
            }
            PbOptional<PbIntUnsigned> audioEventReceiveSilenceHold = PbIntUnsigned.fromInt(store.getValueInt(Values
                    .AUDIO_EVENT_RECEIVE_SILENCE_HOLD.getAddress()));
            if (audioEventReceiveSilenceHold.isPresent()) {
                builder.setAudioEventReceiveSilenceHold(audioEventReceiveSilenceHold.get());
            }
            PbOptional<PbIntUnsigned> audioEventReceiveDtmfHold = PbIntUnsigned.fromInt(store.getValueInt(Values
                    .AUDIO_EVENT_RECEIVE_DTMF_HOLD.getAddress()));
            if (audioEventReceiveDtmfHold.isPresent()) {
                builder.setAudioEventReceiveDtmfHold(audioEventReceiveDtmfHold.get());
            }
            PbOptional<Long> audioEventSendDtmfMaxDurationLong = store.getValueLong(Values
                    .AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress());
            if (audioEventSendDtmfMaxDurationLong.isPresent()) {
                if (audioEventSendDtmfMaxDurationLong.get().longValue() == -1) {
                    builder.setAudioEventSendDtmfMaxDuration(PbOptional.empty());
                } else if (PbLongUnsigned.isOk(audioEventSendDtmfMaxDurationLong.get())) {
                    builder.setAudioEventSendDtmfMaxDuration(audioEventSendDtmfMaxDurationLong.get().longValue());
                }
            }
            PbOptional<PbStore> faxReceiveQueueOptionsStore = store.getStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS
                    .getAddress());
            if (faxReceiveQueueOptionsStore.isPresent()) {
                builder.setFaxReceiveQueueOptions(MediaQueueOptions.restore(faxReceiveQueueOptionsStore.get()));
                PbStore faxReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(
                        faxReceiveQueueOptionsStore.get());
                if (!faxReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress(),
                            faxReceiveQueueOptionsUnknownOptionsStore);
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private MnsDefaults defaults = MnsDefaults.STANDARD;
        private MnsNetworkOptions networkOptions = MnsNetworkOptions.getDefaultInstance();
        private PbDefaultable<PbFlagSet<MnsFlag>> flags = PbDefaultable.<PbFlagSet<MnsFlag>>getDefault();
        private PbDefaultable<MnsSecurity> security = PbDefaultable.<MnsSecurity>getDefault();
        private PbDefaultable<PbIntUnsigned> maxTentativeAnswers = PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<Boolean> endToAccessEdgeMediaSecurity = PbDefaultable.<Boolean>getDefault();
        private PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags = PbDefaultable.<PbFlagSet<MnsNullFlag>>getDefault();
        private PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags =
                PbDefaultable.<PbFlagSet<MnsTransportFlag>>getDefault();
        private PbDefaultable<ImnOptions> transportImnOptions = PbDefaultable.<ImnOptions>getDefault();
        private PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags =
                PbDefaultable.<PbFlagSet<MnsPayloadFlag>>getDefault();
        private PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags =
                PbDefaultable.<PbFlagSet<MnsPayloadSecurityFlag>>getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization =
                PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        private PbDefaultable<MediaSetup> mediaSetup = PbDefaultable.<MediaSetup>getDefault();
        private PbDefaultable<SdpValueUserName> sdpOriginUserName = PbDefaultable.<SdpValueUserName>getDefault();
        private PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress =
                PbDefaultable.<PbOptional<SdpAddress>>getDefault();
        private PbDefaultable<MnsSdpFilter> sdpFilter = PbDefaultable.<MnsSdpFilter>getDefault();
        private PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes =
                PbDefaultable.<MnsPayloadRtpMask>getDefault();
        private PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping =
                PbDefaultable.<MnsPayloadRtpMap>getDefault();
        private PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions =
                PbDefaultable.<MediaQueueOptions>getDefault();
        private PbDefaultable<PbIntUnsigned> audioReceiveProbation = PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<PbIntUnsigned> audioSendMaxJitter = PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions =
                PbDefaultable.<MediaQueueOptions>getDefault();
        private PbDefaultable<PbIntUnsigned> audioEventReceiveProbation =
                PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold =
                PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold =
                PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration =
                PbDefaultable.<PbOptional<PbLongUnsigned>>getDefault();
        private PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions =
                PbDefaultable.<MediaQueueOptions>getDefault();
        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Field values are shared, not copied; this is safe only because every value held here is
         * immutable.
         */
        private Builder(MnsOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.defaults = source.defaults;
            this.networkOptions = source.networkOptions;
            this.flags = source.flags;
            this.security = source.security;
            this.maxTentativeAnswers = source.maxTentativeAnswers;
            this.endToAccessEdgeMediaSecurity = source.endToAccessEdgeMediaSecurity;
            this.nullFlags = source.nullFlags;
            this.transportFlags = source.transportFlags;
            this.transportImnOptions = source.transportImnOptions;
            this.payloadFlags = source.payloadFlags;
            this.payloadSecurityFlags = source.payloadSecurityFlags;
            this.desiredPayloadPacketization = source.desiredPayloadPacketization;
            this.mediaSetup = source.mediaSetup;
            this.sdpOriginUserName = source.sdpOriginUserName;
            this.sdpOriginAddress = source.sdpOriginAddress;
            this.sdpFilter = source.sdpFilter;
            this.rtpDynamicPayloadTypes = source.rtpDynamicPayloadTypes;
            this.rtpPayloadTypeMapping = source.rtpPayloadTypeMapping;
            this.audioReceiveQueueOptions = source.audioReceiveQueueOptions;
            this.audioReceiveProbation = source.audioReceiveProbation;
            this.audioSendMaxJitter = source.audioSendMaxJitter;
            this.audioEventReceiveQueueOptions = source.audioEventReceiveQueueOptions;
            this.audioEventReceiveProbation = source.audioEventReceiveProbation;
            this.audioEventReceiveSilenceHold = source.audioEventReceiveSilenceHold;
            this.audioEventReceiveDtmfHold = source.audioEventReceiveDtmfHold;
            this.audioEventSendDtmfMaxDuration = source.audioEventSendDtmfMaxDuration;
            this.faxReceiveQueueOptions = source.faxReceiveQueueOptions;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Gets the defaults.
         *
         * @return the defaults
         */
        public MnsDefaults getDefaults() {
            return defaults;
        }

        /**
         * Sets the defaults.
         *
         * @param defaults the defaults
         * @return this object
         */
        public Builder setDefaults(MnsDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * Gets the network options.
         *
         * @return the network options
         */
        public MnsNetworkOptions getNetworkOptions() {
            return networkOptions;
        }

        /**
         * Sets the network options.
         *
         * @param networkOptions the network options
         * @return this object
         */
        public Builder setNetworkOptions(MnsNetworkOptions networkOptions) {
            PbArguments.checkNotNull(networkOptions, "networkOptions");
            this.networkOptions = networkOptions;
            return this;
        }

        /**
         * Gets the negotiation flags.
         *
         * @return the negotiation flags
         */
        public PbDefaultable<PbFlagSet<MnsFlag>> getFlags() {
            return flags;
        }

        /**
         * Sets the negotiation flags.
         *
         * @param flags the negotiation flags
         * @return this object
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<MnsFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Sets the negotiation flags.
         *
         * @param flags the flags
         * @return this object
         */
        public Builder setFlags(PbFlagSet<MnsFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Sets the negotiation flags.
         *
         * @param firstFlag the first flag
         * @param flags the additional flags
         * @return this object
         */
        public Builder setFlags(MnsFlag firstFlag, MnsFlag... flags) {
            return setFlags(PbFlagSet.of(firstFlag, flags));
        }

        /**
         * Gets the security negotiation mode.
         *
         * @return the security negotiation mode
         */
        public PbDefaultable<MnsSecurity> getSecurity() {
            return security;
        }

        /**
         * Sets the security negotiation mode.
         *
         * @param security the security negotiation mode
         * @return this object
         */
        public Builder setSecurity(PbDefaultable<MnsSecurity> security) {
            PbArguments.checkNotNull(security, "security");
            this.security = security;
            return this;
        }

        /**
         * Sets the security negotiation mode.
         *
         * @param security the security negotiation mode
         * @return this object
         */
        public Builder setSecurity(MnsSecurity security) {
            return setSecurity(PbDefaultable.of(security));
        }

        /**
         * Gets the maximum number of tentative answers to keep.
         *
         * @return the maximum number of tentative answers to keep
         */
        public PbDefaultable<PbIntUnsigned> getMaxTentativeAnswers() {
            return maxTentativeAnswers;
        }

        /**
         * Sets the maximum number of tentative answers to keep.
         *
         * @param maxTentativeAnswers the maximum number of tentative answers to keep
         * @return this object
         */
        public Builder setMaxTentativeAnswers(PbDefaultable<PbIntUnsigned> maxTentativeAnswers) {
            PbArguments.checkNotNull(maxTentativeAnswers, "maxTentativeAnswers");
            this.maxTentativeAnswers = maxTentativeAnswers;
            return this;
        }

        /**
         * Sets the maximum number of tentative answers to keep.
         *
         * @param maxTentativeAnswers the maximum number of tentative answers to keep
         * @return this object
         */
        public Builder setMaxTentativeAnswers(PbIntUnsigned maxTentativeAnswers) {
            return setMaxTentativeAnswers(PbDefaultable.of(maxTentativeAnswers));
        }

        /**
         * Sets the maximum number of tentative answers to keep.
         *
         * @param maxTentativeAnswers the maximum number of tentative answers to keep
         * @return this object
         */
        public Builder setMaxTentativeAnswers(int maxTentativeAnswers) {
            // Conversion through valueOf rejects ints that are out of range, so validation happens
            // at set time, not at build time.
            return setMaxTentativeAnswers(PbIntUnsigned.valueOf(maxTentativeAnswers));
        }

        /**
         * Gets the enablement of end-to-access-edge media security.
         *
         * @return the enablement of end-to-access-edge media security
         */
        public PbDefaultable<Boolean> getEndToAccessEdgeMediaSecurity() {
            return endToAccessEdgeMediaSecurity;
        }

        /**
         * Sets the enablement of end-to-access-edge media security.
         *
         * @param endToAccessEdgeMediaSecurity the enablement of end-to-access-edge media security
         * @return this object
         */
        public Builder setEndToAccessEdgeMediaSecurity(PbDefaultable<Boolean> endToAccessEdgeMediaSecurity) {
            PbArguments.checkNotNull(endToAccessEdgeMediaSecurity, "endToAccessEdgeMediaSecurity");
            this.endToAccessEdgeMediaSecurity = endToAccessEdgeMediaSecurity;
            return this;
        }

        /**
         * Sets the enablement of end-to-access-edge media security.
         *
         * @param endToAccessEdgeMediaSecurity the enablement of end-to-access-edge media security
         * @return this object
         */
        public Builder setEndToAccessEdgeMediaSecurity(Boolean endToAccessEdgeMediaSecurity) {
            return setEndToAccessEdgeMediaSecurity(PbDefaultable.of(endToAccessEdgeMediaSecurity));
        }

        /**
         * Sets the enablement of end-to-access-edge media security.
         *
         * @param endToAccessEdgeMediaSecurity the enablement of end-to-access-edge media security
         * @return this object
         */
        public Builder setEndToAccessEdgeMediaSecurity(boolean endToAccessEdgeMediaSecurity) {
            return setEndToAccessEdgeMediaSecurity(Boolean.valueOf(endToAccessEdgeMediaSecurity));
        }

        /**
         * Gets the nullable negotiation extensions.
         *
         * @return the nullable negotiation extensions
         */
        public PbDefaultable<PbFlagSet<MnsNullFlag>> getNullFlags() {
            return nullFlags;
        }

        /**
         * Sets the nullable negotiation extensions.
         *
         * @param nullFlags the nullable negotiation extensions
         * @return this object
         */
        public Builder setNullFlags(PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags) {
            PbArguments.checkNotNull(nullFlags, "nullFlags");
            this.nullFlags = nullFlags;
            return this;
        }

        /**
         * Sets the nullable negotiation extensions.
         *
         * @param nullFlags the flags
         * @return this object
         */
        public Builder setNullFlags(PbFlagSet<MnsNullFlag> nullFlags) {
            return setNullFlags(PbDefaultable.of(nullFlags));
        }

        /**
         * Sets the nullable negotiation extensions.
         *
         * @param firstNullFlag the first flag
         * @param nullFlags the additional flags
         * @return this object
         */
        public Builder setNullFlags(MnsNullFlag firstNullFlag, MnsNullFlag... nullFlags) {
            return setNullFlags(PbFlagSet.of(firstNullFlag, nullFlags));
        }

        /**
         * Gets the negotiation transport layer extension flags.
         *
         * @return the negotiation transport layer extension flags
         */
        public PbDefaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() {
            return transportFlags;
        }

        /**
         * Sets the negotiation transport layer extension flags.
         *
         * @param transportFlags the negotiation transport layer extension flags
         * @return this object
         */
        public Builder setTransportFlags(PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags) {
            PbArguments.checkNotNull(transportFlags, "transportFlags");
            this.transportFlags = transportFlags;
            return this;
        }

        /**
         * Sets the negotiation transport layer extension flags.
         *
         * @param transportFlags the negotiation transport layer extension flags
         * @return this object
         */
        public Builder setTransportFlags(PbFlagSet<MnsTransportFlag> transportFlags) {
            return setTransportFlags(PbDefaultable.of(transportFlags));
        }

        /**
         * Sets the negotiation transport layer extension flags.
         *
         * @param firstTransportFlag the first transport layer extension flag
         * @param secondTransportFlag the second transport layer extension flag
         * @return this object
         */
        public Builder setTransportFlags(
                MnsTransportFlag firstTransportFlag, MnsTransportFlag secondTransportFlag) {
            return setTransportFlags(PbFlagSet.of(firstTransportFlag, secondTransportFlag));
        }

        /**
         * Gets the transport layer IMN options.
         *
         * @return the transport layer IMN options
         */
        public PbDefaultable<ImnOptions> getTransportImnOptions() {
            return transportImnOptions;
        }

        /**
         * Sets the transport layer IMN options.
         *
         * @param transportImnOptions the transport layer IMN options
         * @return this object
         */
        public Builder setTransportImnOptions(PbDefaultable<ImnOptions> transportImnOptions) {
            PbArguments.checkNotNull(transportImnOptions, "transportImnOptions");
            this.transportImnOptions = transportImnOptions;
            return this;
        }

        /**
         * Sets the transport layer IMN options.
         *
         * @param transportImnOptions the transport layer IMN options
         * @return this object
         */
        public Builder setTransportImnOptions(ImnOptions transportImnOptions) {
            return setTransportImnOptions(PbDefaultable.of(transportImnOptions));
        }

        /**
         * Gets the negotiation payload layer extension flags.
         *
         * @return the negotiation payload layer extension flags
         */
        public PbDefaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() {
            return payloadFlags;
        }

        /**
         * Sets the negotiation payload layer extension flags.
         *
         * @param payloadFlags the negotiation payload layer extension flags
         * @return this object
         */
        public Builder setPayloadFlags(PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags) {
            PbArguments.checkNotNull(payloadFlags, "payloadFlags");
            this.payloadFlags = payloadFlags;
            return this;
        }

        /**
         * Sets the negotiation payload layer extension flags.
         *
         * @param payloadFlags the payload layer extension flags
         * @return this object
         */
        public Builder setPayloadFlags(PbFlagSet<MnsPayloadFlag> payloadFlags) {
            return setPayloadFlags(PbDefaultable.of(payloadFlags));
        }

        /**
         * Sets the negotiation payload layer extension flags.
         *
         * @param firstPayloadFlag the first payload layer extension flag
         * @param payloadFlags the additional payload layer extension flags
         * @return this object
         */
        public Builder setPayloadFlags(MnsPayloadFlag firstPayloadFlag, MnsPayloadFlag... payloadFlags) {
            return setPayloadFlags(PbFlagSet.of(firstPayloadFlag, payloadFlags));
        }

        /**
         * Gets the negotiation payload layer security extension flags.
         *
         * @return the negotiation payload layer security extension flags
         */
        public PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() {
            return payloadSecurityFlags;
        }

        /**
         * Sets the negotiation payload layer security extension flags.
         *
         * @param payloadSecurityFlags the negotiation payload layer security extension flags
         * @return this object
         */
        public Builder setPayloadSecurityFlags(
                PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags) {
            PbArguments.checkNotNull(payloadSecurityFlags, "payloadSecurityFlags");
            this.payloadSecurityFlags = payloadSecurityFlags;
            return this;
        }

        /**
         * Sets the negotiation payload layer security extension flags.
         *
         * @param payloadSecurityFlags negotiation payload layer security extension flags
         * @return this object
         */
        public Builder setPayloadSecurityFlags(PbFlagSet<MnsPayloadSecurityFlag> payloadSecurityFlags) {
            return setPayloadSecurityFlags(PbDefaultable.of(payloadSecurityFlags));
        }

        /**
         * Sets the negotiation payload layer security extension flags.
         *
         * @param firstPayloadSecurityFlag the first negotiation payload layer security extension flag
         * @param payloadSecurityFlags the additional negotiation payload layer security extension flags
         * @return this object
         */
        public Builder setPayloadSecurityFlags(
                MnsPayloadSecurityFlag firstPayloadSecurityFlag, MnsPayloadSecurityFlag... payloadSecurityFlags) {
            return setPayloadSecurityFlags(PbFlagSet.of(firstPayloadSecurityFlag, payloadSecurityFlags));
        }

        /**
         * Gets the desired payload packetization time.
         *
         * @return the desired payload packetization time
         */
        public PbDefaultable<PbOptional<PbIntPositive>> getDesiredPayloadPacketization() {
            return desiredPayloadPacketization;
        }

        /**
         * Sets the desired payload packetization time.
         *
         * @param desiredPayloadPacketization the desired payload packetization time
         * @return this object
         */
        public Builder setDesiredPayloadPacketization(
                PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization) {
            PbArguments.checkNotNull(desiredPayloadPacketization, "desiredPayloadPacketization");
            this.desiredPayloadPacketization = desiredPayloadPacketization;
            return this;
        }

        /**
         * Sets the desired payload packetization time.
         *
         * @param desiredPayloadPacketization the desired payload packetization time
         * @return this object
         */
        public Builder setDesiredPayloadPacketization(PbOptional<PbIntPositive> desiredPayloadPacketization) {
            return setDesiredPayloadPacketization(PbDefaultable.of(desiredPayloadPacketization));
        }

        /**
         * Sets the desired payload packetization time.
         *
         * @param desiredPayloadPacketization the desired payload packetization time
         * @return this object
         */
        public Builder setDesiredPayloadPacketization(PbIntPositive desiredPayloadPacketization) {
            return setDesiredPayloadPacketization(PbOptional.of(desiredPayloadPacketization));
        }

        /**
         * Sets the desired payload packetization time.
         *
         * @param desiredPayloadPacketization the desired payload packetization time
         * @return this object
         */
        public Builder setDesiredPayloadPacketization(int desiredPayloadPacketization) {
            return setDesiredPayloadPacketization(PbIntPositive.valueOf(desiredPayloadPacketization));
        }

        /**
         * Gets the desired media setup.
         *
         * @return the desired media setup
         */
        public PbDefaultable<MediaSetup> getMediaSetup() {
            return mediaSetup;
        }

        /**
         * Sets the desired media setup.
         *
         * @param mediaSetup the desired media setup
         * @return this object
         */
        public Builder setMediaSetup(PbDefaultable<MediaSetup> mediaSetup) {
            PbArguments.checkNotNull(mediaSetup, "mediaSetup");
            this.mediaSetup = mediaSetup;
            return this;
        }

        /**
         * Sets the desired media setup.
         *
         * @param mediaSetup the desired media setup
         * @return this object
         */
        public Builder setMediaSetup(MediaSetup mediaSetup) {
            return setMediaSetup(PbDefaultable.of(mediaSetup));
        }

        /**
         * Gets the SDP origin user name.
         *
         * @return the SDP origin user name
         */
        public PbDefaultable<SdpValueUserName> getSdpOriginUserName() {
            return sdpOriginUserName;
        }

        /**
         * Sets the SDP origin user name.
         *
         * @param sdpOriginUserName the SDP origin user name
         * @return this object
         */
        public Builder setSdpOriginUserName(PbDefaultable<SdpValueUserName> sdpOriginUserName) {
            PbArguments.checkNotNull(sdpOriginUserName, "sdpOriginUserName");
            this.sdpOriginUserName = sdpOriginUserName;
            return this;
        }

        /**
         * Sets the SDP origin user name.
         *
         * @param sdpOriginUserName the SDP origin user name
         * @return this object
         */
        public Builder setSdpOriginUserName(SdpValueUserName sdpOriginUserName) {
            return setSdpOriginUserName(PbDefaultable.of(sdpOriginUserName));
        }

        /**
         * Sets the SDP origin user name.
         *
         * @param sdpOriginUserName the SDP origin user name
         * @return this object
         */
        public Builder setSdpOriginUserName(String sdpOriginUserName) {
            return setSdpOriginUserName(SdpValueUserName.newInstance(sdpOriginUserName));
        }

        /**
         * Gets the SDP origin address.
         *
         * @return the SDP origin address
         */
        public PbDefaultable<PbOptional<SdpAddress>> getSdpOriginAddress() {
            return sdpOriginAddress;
        }

        /**
         * Sets the SDP origin address.
         *
         * @param sdpOriginAddress the SDP origin address
         * @return this object
         */
        public Builder setSdpOriginAddress(PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress) {
            PbArguments.checkNotNull(sdpOriginAddress, "sdpOriginAddress");
            this.sdpOriginAddress = sdpOriginAddress;
            return this;
        }

        /**
         * Sets the SDP origin address.
         *
         * @param sdpOriginAddress the SDP origin address
         * @return this object
         */
        public Builder setSdpOriginAddress(PbOptional<SdpAddress> sdpOriginAddress) {
            return setSdpOriginAddress(PbDefaultable.of(sdpOriginAddress));
        }

        /**
         * Sets the SDP origin address.
         *
         * @param sdpOriginAddress the SDP origin address
         * @return this object
         */
        public Builder setSdpOriginAddress(SdpAddress sdpOriginAddress) {
            return setSdpOriginAddress(PbOptional.of(sdpOriginAddress));
        }

        /**
         * Gets the SDP filter.
         *
         * @return the SDP filter
         */
        public PbDefaultable<MnsSdpFilter> getSdpFilter() {
            return sdpFilter;
        }

        /**
         * Sets the SDP filter.
         *
         * @param sdpFilter the SDP filter
         * @return this object
         */
        public Builder setSdpFilter(PbDefaultable<MnsSdpFilter> sdpFilter) {
            PbArguments.checkNotNull(sdpFilter, "sdpFilter");
            this.sdpFilter = sdpFilter;
            return this;
        }

        /**
         * Sets the SDP filter.
         *
         * @param sdpFilter the SDP filter
         * @return this object
         */
        public Builder setSdpFilter(MnsSdpFilter sdpFilter) {
            return setSdpFilter(PbDefaultable.of(sdpFilter));
        }

        /**
         * Gets the desired RTP dynamic payload types.
         *
         * @return the desired RTP dynamic payload types
         */
        public PbDefaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() {
            return rtpDynamicPayloadTypes;
        }

        /**
         * Sets the desired RTP dynamic payload types.
         *
         * @param rtpDynamicPayloadTypes the desired RTP dynamic payload types
         * @return this object
         */
        public Builder setRtpDynamicPayloadTypes(PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes) {
            PbArguments.checkNotNull(rtpDynamicPayloadTypes, "rtpDynamicPayloadTypes");
            this.rtpDynamicPayloadTypes = rtpDynamicPayloadTypes;
            return this;
        }

        /**
         * Sets the desired RTP dynamic payload types.
         *
         * @param rtpDynamicPayloadTypes the desired RTP dynamic payload types
         * @return this object
         */
        public Builder setRtpDynamicPayloadTypes(MnsPayloadRtpMask rtpDynamicPayloadTypes) {
            return setRtpDynamicPayloadTypes(PbDefaultable.of(rtpDynamicPayloadTypes));
        }

        /**
         * Gets the desired RTP payload type mapping.
         *
         * @return the desired RTP payload type mapping
         */
        public PbDefaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() {
            return rtpPayloadTypeMapping;
        }

        /**
         * Sets the desired RTP payload type mapping.
         *
         * @param rtpPayloadTypeMapping the desired RTP payload type mapping
         * @return this object
         */
        public Builder setRtpPayloadTypeMapping(PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping) {
            PbArguments.checkNotNull(rtpPayloadTypeMapping, "rtpPayloadTypeMapping");
            this.rtpPayloadTypeMapping = rtpPayloadTypeMapping;
            return this;
        }

        /**
         * Sets the desired RTP payload type mapping.
         *
         * @param rtpPayloadTypeMapping the desired RTP payload type mapping
         * @return this object
         */
        public Builder setRtpPayloadTypeMapping(MnsPayloadRtpMap rtpPayloadTypeMapping) {
            return setRtpPayloadTypeMapping(PbDefaultable.of(rtpPayloadTypeMapping));
        }

        /**
         * Gets the audio receive queue options.
         *
         * @return the audio receive queue options
         */
        public PbDefaultable<MediaQueueOptions> getAudioReceiveQueueOptions() {
            return audioReceiveQueueOptions;
        }

        /**
         * Sets the audio receive queue options.
         *
         * @param audioReceiveQueueOptions the audio receive queue options
         * @return this object
         */
        public Builder setAudioReceiveQueueOptions(PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions) {
            PbArguments.checkNotNull(audioReceiveQueueOptions, "audioReceiveQueueOptions");
            this.audioReceiveQueueOptions = audioReceiveQueueOptions;
            return this;
        }

        /**
         * Sets the audio receive queue options.
         *
         * @param audioReceiveQueueOptions the audio receive queue options
         * @return this object
         */
        public Builder setAudioReceiveQueueOptions(MediaQueueOptions audioReceiveQueueOptions) {
            return setAudioReceiveQueueOptions(PbDefaultable.of(audioReceiveQueueOptions));
        }

        /**
         * Gets the audio receive probation period.
         *
         * @return the audio receive probation period
         */
        public PbDefaultable<PbIntUnsigned> getAudioReceiveProbation() {
            return audioReceiveProbation;
        }

        /**
         * Sets the audio receive probation period.
         *
         * @param audioReceiveProbation the audio receive probation period
         * @return this object
         */
        public Builder setAudioReceiveProbation(PbDefaultable<PbIntUnsigned> audioReceiveProbation) {
            PbArguments.checkNotNull(audioReceiveProbation, "audioReceiveProbation");
            this.audioReceiveProbation = audioReceiveProbation;
            return this;
        }

        /**
         * Sets the audio receive probation period.
         *
         * @param audioReceiveProbation the audio receive probation period
         * @return this object
         */
        public Builder setAudioReceiveProbation(PbIntUnsigned audioReceiveProbation) {
            return setAudioReceiveProbation(PbDefaultable.of(audioReceiveProbation));
        }

        /**
         * Sets the audio receive probation period.
         *
         * @param audioReceiveProbation audio receive probation period
         * @return this object
         */
        public Builder setAudioReceiveProbation(int audioReceiveProbation) {
            return setAudioReceiveProbation(PbIntUnsigned.valueOf(audioReceiveProbation));
        }

        /**
         * Gets the maximum audio jitter.
         *
         * @return the maximum audio jitter
         */
        public PbDefaultable<PbIntUnsigned> getAudioSendMaxJitter() {
            return audioSendMaxJitter;
        }

        /**
         * Sets the maximum audio jitter.
         *
         * @param audioSendMaxJitter the maximum audio jitter
         * @return this object
         */
        public Builder setAudioSendMaxJitter(PbDefaultable<PbIntUnsigned> audioSendMaxJitter) {
            PbArguments.checkNotNull(audioSendMaxJitter, "audioSendMaxJitter");
            this.audioSendMaxJitter = audioSendMaxJitter;
            return this;
        }

        /**
         * Sets the maximum audio jitter.
         *
         * @param audioSendMaxJitter the maximum audio jitter
         * @return this object
         */
        public Builder setAudioSendMaxJitter(PbIntUnsigned audioSendMaxJitter) {
            return setAudioSendMaxJitter(PbDefaultable.of(audioSendMaxJitter));
        }

        /**
         * Sets the maximum audio jitter.
         *
         * @param audioSendMaxJitter the maximum audio jitter
         * @return this object
         */
        public Builder setAudioSendMaxJitter(int audioSendMaxJitter) {
            return setAudioSendMaxJitter(PbIntUnsigned.valueOf(audioSendMaxJitter));
        }

        /**
         * Gets the audio-event receive queue options.
         *
         * @return the audio-event receive queue options
         */
        public PbDefaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() {
            return audioEventReceiveQueueOptions;
        }

        /**
         * Sets the audio-event receive queue options.
         *
         * @param audioEventReceiveQueueOptions the audio-event receive queue options
         * @return this object
         */
        public Builder setAudioEventReceiveQueueOptions(
                PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions) {
            PbArguments.checkNotNull(audioEventReceiveQueueOptions, "audioEventReceiveQueueOptions");
            this.audioEventReceiveQueueOptions = audioEventReceiveQueueOptions;
            return this;
        }

        /**
         * Sets the audio-event receive queue options.
         *
         * @param audioEventReceiveQueueOptions the audio-event receive queue options
         * @return this object
         */
        public Builder setAudioEventReceiveQueueOptions(MediaQueueOptions audioEventReceiveQueueOptions) {
            return setAudioEventReceiveQueueOptions(PbDefaultable.of(audioEventReceiveQueueOptions));
        }

        /**
         * Gets the audio-event receive probation period.
         *
         * @return the audio-event receive probation period
         */
        public PbDefaultable<PbIntUnsigned> getAudioEventReceiveProbation() {
            return audioEventReceiveProbation;
        }

        /**
         * Sets the audio-event receive probation period.
         *
         * @param audioEventReceiveProbation the audio-event receive probation period
         * @return this object
         */
        public Builder setAudioEventReceiveProbation(PbDefaultable<PbIntUnsigned> audioEventReceiveProbation) {
            PbArguments.checkNotNull(audioEventReceiveProbation, "audioEventReceiveProbation");
            this.audioEventReceiveProbation = audioEventReceiveProbation;
            return this;
        }

        /**
         * Sets the audio-event receive probation period.
         *
         * @param audioEventReceiveProbation the audio-event receive probation period
         * @return this object
         */
        public Builder setAudioEventReceiveProbation(PbIntUnsigned audioEventReceiveProbation) {
            return setAudioEventReceiveProbation(PbDefaultable.of(audioEventReceiveProbation));
        }

        /**
         * Sets the audio-event receive probation period.
         *
         * @param audioEventReceiveProbation the audio-event receive probation period
         * @return this object
         */
        public Builder setAudioEventReceiveProbation(int audioEventReceiveProbation) {
            return setAudioEventReceiveProbation(PbIntUnsigned.valueOf(audioEventReceiveProbation));
        }

        /**
         * Gets the audio-event receive silence hold period.
         *
         * @return the audio-event receive silence hold period
         */
        public PbDefaultable<PbIntUnsigned> getAudioEventReceiveSilenceHold() {
            return audioEventReceiveSilenceHold;
        }

        /**
         * Sets the audio-event receive silence hold period.
         *
         * @param audioEventReceiveSilenceHold the audio-event receive silence hold period
         * @return this object
         */
        public Builder setAudioEventReceiveSilenceHold(PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold) {
            PbArguments.checkNotNull(audioEventReceiveSilenceHold, "audioEventReceiveSilenceHold");
            this.audioEventReceiveSilenceHold = audioEventReceiveSilenceHold;
            return this;
        }

        /**
         * Sets the audio-event receive silence hold period.
         *
         * @param audioEventReceiveSilenceHold the audio-event receive silence hold period
         * @return this object
         */
        public Builder setAudioEventReceiveSilenceHold(PbIntUnsigned audioEventReceiveSilenceHold) {
            return setAudioEventReceiveSilenceHold(PbDefaultable.of(audioEventReceiveSilenceHold));
        }

        /**
         * Sets the audio-event receive silence hold period.
         *
         * @param audioEventReceiveSilenceHold the audio-event receive silence hold period
         * @return this object
         */
        public Builder setAudioEventReceiveSilenceHold(int audioEventReceiveSilenceHold) {
            return setAudioEventReceiveSilenceHold(PbIntUnsigned.valueOf(audioEventReceiveSilenceHold));
        }

        /**
         * Gets the audio-event receive DTMF hold period.
         *
         * @return the audio-event receive DTMF hold period
         */
        public PbDefaultable<PbIntUnsigned> getAudioEventReceiveDtmfHold() {
            return audioEventReceiveDtmfHold;
        }

        /**
         * Sets the audio-event receive DTMF hold period.
         *
         * @param audioEventReceiveDtmfHold the audio-event receive DTMF hold period
         * @return this object
         */
        public Builder setAudioEventReceiveDtmfHold(PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold) {
            PbArguments.checkNotNull(audioEventReceiveDtmfHold, "audioEventReceiveDtmfHold");
            this.audioEventReceiveDtmfHold = audioEventReceiveDtmfHold;
            return this;
        }

        /**
         * Sets the audio-event receive DTMF hold period.
         *
         * @param audioEventReceiveDtmfHold the audio-event receive DTMF hold period
         * @return this object
         */
        public Builder setAudioEventReceiveDtmfHold(PbIntUnsigned audioEventReceiveDtmfHold) {
            return setAudioEventReceiveDtmfHold(PbDefaultable.of(audioEventReceiveDtmfHold));
        }

        /**
         * Sets the audio-event receive DTMF hold period.
         *
         * @param audioEventReceiveDtmfHold the audio-event receive DTMF hold period
         * @return this object
         */
        public Builder setAudioEventReceiveDtmfHold(int audioEventReceiveDtmfHold) {
            return setAudioEventReceiveDtmfHold(PbIntUnsigned.valueOf(audioEventReceiveDtmfHold));
        }

        /**
         * Gets the audio-event send DTMF maximum duration.
         *
         * @return the audio-event send DTMF maximum duration
         */
        public PbDefaultable<PbOptional<PbLongUnsigned>> getAudioEventSendDtmfMaxDuration() {
            return audioEventSendDtmfMaxDuration;
        }

        /**
         * Sets the audio-event send DTMF maximum duration.
         *
         * @param audioEventSendDtmfMaxDuration the audio-event send DTMF maximum duration
         * @return this object
         */
        public Builder setAudioEventSendDtmfMaxDuration(
                PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration) {
            PbArguments.checkNotNull(audioEventSendDtmfMaxDuration, "audioEventSendDtmfMaxDuration");
            this.audioEventSendDtmfMaxDuration = audioEventSendDtmfMaxDuration;
            return this;
        }

        /**
         * Sets the audio-event send DTMF maximum duration.
         *
         * @param audioEventSendDtmfMaxDuration the audio-event send DTMF maximum duration
         * @return this object
         */
        public Builder setAudioEventSendDtmfMaxDuration(PbOptional<PbLongUnsigned> audioEventSendDtmfMaxDuration) {
            return setAudioEventSendDtmfMaxDuration(PbDefaultable.of(audioEventSendDtmfMaxDuration));
        }

        /**
         * Sets the audio-event send DTMF maximum duration.
         *
         * @param audioEventSendDtmfMaxDuration the audio-event send DTMF maximum duration
         * @return this object
         */
        public Builder setAudioEventSendDtmfMaxDuration(PbLongUnsigned audioEventSendDtmfMaxDuration) {
            return setAudioEventSendDtmfMaxDuration(PbOptional.of(audioEventSendDtmfMaxDuration));
        }

        /**
         * Sets the audio-event send DTMF maximum duration.
         *
         * @param audioEventSendDtmfMaxDuration the audio-event send DTMF maximum duration
         * @return this object
         */
        public Builder setAudioEventSendDtmfMaxDuration(long audioEventSendDtmfMaxDuration) {
            // fromLong is given directly to PbOptional.of; its result decides whether an
            // out-of-range long is accepted.
            return setAudioEventSendDtmfMaxDuration(PbLongUnsigned.fromLong(audioEventSendDtmfMaxDuration));
        }

        /**
         * Gets the fax receive queue options.
         *
         * @return the fax receive queue options
         */
        public PbDefaultable<MediaQueueOptions> getFaxReceiveQueueOptions() {
            return faxReceiveQueueOptions;
        }

        /**
         * Sets the fax receive queue options.
         *
         * @param faxReceiveQueueOptions the fax receive queue options
         * @return this object
         */
        public Builder setFaxReceiveQueueOptions(PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions) {
            PbArguments.checkNotNull(faxReceiveQueueOptions, "faxReceiveQueueOptions");
            this.faxReceiveQueueOptions = faxReceiveQueueOptions;
            return this;
        }

        /**
         * Sets the fax receive queue options.
         *
         * @param faxReceiveQueueOptions the fax receive queue options
         * @return this object
         */
        public Builder setFaxReceiveQueueOptions(MediaQueueOptions faxReceiveQueueOptions) {
            return setFaxReceiveQueueOptions(PbDefaultable.of(faxReceiveQueueOptions));
        }

        /**
         * Gets the options that could not be mapped.
         *
         * @return the unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the options that could not be mapped.
         *
         * @param unknownOptions the unknown options
         * @return this object
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates new options.
         *
         * @return new options
         */
        public MnsOptions build() {
            return new MnsOptions(this);
        }

        /**
         * Represents the built options as a store.
         *
         * @param storeOptions the store options
         * @return the options store
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builders hash and compare by building a snapshot, so two builders with the same
            // settings are equal; the result changes when the builder is changed.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
