package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderOperationMode;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexerOptions;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioOptions;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderOptions;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.time_range.TimeRangeOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.commons.java.ipc.server.InterprocessCommunicationServerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.misc.time.MiscTimeReporter;
import de.galberex.xzwo.misc.time.MiscTimeReporterOptions;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.ms.audio.MsAudioOptions;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.rectel.RecTelStack;

/**
 * Translates xzwo configuration objects into their ANFE counterparts and
 * registers the results in a configuration object table.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Translates an xzwo Time Reporter to an ANFE configuration object.
     */
    private static TimeRange fromXzwo(
            final MiscTimeReporter object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The cast assumes the Time Reporter's config is always a MiscTimeReporterOptions; any
        // other type throws ClassCastException here, before anything is added to the builder.
        final TimeRangeOptions config = TimeRangeOptions.fromXzwo((MiscTimeReporterOptions) object.getConfig());

        final TimeRange result = TimeRange.fromXzwoObject(object, config);
        // Each translator adds its result to the matching list in the table builder and also
        // returns it, so callers can link it to other objects.
        builder.timeRanges().add(result);
        return result;
    }

    /**
     * Translates an xzwo HTTP Client configuration object to an ANFE
     * configuration object.
     */
    private static HttpClient fromXzwo(
            final de.galberex.xzwo.http.client.HttpClient object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The config is cast to the xzwo HttpClientOptions; the ANFE class of the same name is
        // spelled out in full to keep the two apart.
        final de.galberex.anfe.config.http.client.HttpClientOptions config =
                de.galberex.anfe.config.http.client.HttpClientOptions.Builder.fromXzwo((HttpClientOptions) object.getConfig()).build();

        final HttpClient result = HttpClient.fromXzwoObject(object, config);
        builder.httpClients().add(result);
        return result;
    }

    /**
     * Translates an xzwo HTTP server to an ANFE configuration object.
     */
    private static HttpServer fromXzwo(
            final de.galberex.xzwo.http.server.HttpServer object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The config is cast to the xzwo HttpServerOptions; the ANFE class of the same name is
        // spelled out in full to keep the two apart.
        final de.galberex.anfe.config.http.server.HttpServerOptions config =
                de.galberex.anfe.config.http.server.HttpServerOptions.Builder.fromXzwo((HttpServerOptions) object.getConfig()).build();

        final HttpServer result = HttpServer.fromXzwoObject(object, config);
        builder.httpServers().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Filter to an ANFE configuration object.
     */
    private static NetworkPeerWhitelist fromXzwo(
            final InFilter object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The rebuild interval is translated separately below
        final Store configStore = object.getConfig().store(false).newBuilder()
                .delValue(InFilterOptions.Values.REBUILD_INTERVAL.getAddress()).build();
        // The restored store no longer holds the rebuild interval, so the builder starts with no
        // value for it until one of the two branches below sets it.
        final NetworkPeerWhitelistOptions.Builder configBuilder
                = NetworkPeerWhitelistOptions.Builder.restore(configStore);

        // Convert milliseconds to seconds
        if (object.getConfig().getRebuildInterval().isDefault()) {
            // A default rebuild interval stays default rather than being converted, so it keeps
            // tracking whatever the ANFE side treats as its default.
            configBuilder.setRebuildInterval(Defaultable.getDefault());
        } else {
            // The xzwo value is in milliseconds and the ANFE value in seconds; rounding up means
            // any nonzero interval never becomes zero seconds. For example, 1500 ms becomes 2 s,
            // 1000 ms stays 1 s, and 1 ms becomes 1 s.
            configBuilder.setRebuildInterval(
                    (int) Math.ceil(object.getConfig().getRebuildInterval().get().intValue() / 1000.0));
        }

        final NetworkPeerWhitelist result = NetworkPeerWhitelist.fromXzwoObject(object, configBuilder.build());
        builder.networkPeerWhitelists().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Map Stack to an ANFE configuration object.
     */
    private static NetworkMapping fromXzwo(
            final InMapStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The options are restored from the xzwo store as-is rather than field by field.
        final NetworkMappingOptions config = NetworkMappingOptions.restore(object.getConfig().store());

        final NetworkMapping result = NetworkMapping.fromXzwoObject(object, config);
        builder.networkMappings().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Map Static Stack to an ANFE configuration object.
     */
    private static NetworkStaticMapping fromXzwo(
            final InMapStaticStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final NetworkStaticMappingOptions config =
                NetworkStaticMappingOptions.fromXzwo(object.getConfig());

        final NetworkStaticMapping result = NetworkStaticMapping.fromXzwoObject(object, config);
        builder.networkStaticMappings().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Stack to an ANFE configuration object.
     */
    private static NetworkController fromXzwo(
            final InStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final NetworkControllerOptions config =
                NetworkControllerOptions.fromXzwo(object.getConfig());

        final NetworkController result = NetworkController.fromXzwoObject(object, config);
        builder.networkControllers().add(result);
        return result;
    }

    /**
     * Translates an xzwo IPC Client to an ANFE configuration object.
     */
    private static InterprocessCommunicationClient fromXzwo(
            final IpcClient object,
            final ConfigStatusObjectTable.Builder builder) {
        // The object argument is not null-checked here, unlike in the other translators; a null
        // object fails only when getConfig is called on it.
        Arguments.checkNotNull(builder, "builder");

        final InterprocessCommunicationClientOptions config =
                InterprocessCommunicationClientOptions.fromXzwo(object.getConfig());

        final InterprocessCommunicationClient result =
                InterprocessCommunicationClient.fromXzwoObject(object, config);
        builder.interprocessCommunicationClients().add(result);
        return result;
    }

    /**
     * Translates an xzwo IPC Server to an ANFE configuration object.
     */
    private static InterprocessCommunicationServer fromXzwo(
            final IpcServer object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The store is taken with false, as the In Filter translator does, before restoring the
        // server options from it.
        final InterprocessCommunicationServerOptions config = InterprocessCommunicationServerOptions.
                restore(object.getConfig().store(false));

        final InterprocessCommunicationServer result =
                InterprocessCommunicationServer.fromXzwoObject(object, config);
        builder.interprocessCommunicationServers().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Teams Domain to an ANFE configuration object.
     */
    private static MediaNegotiationMsTeamsExt fromXzwo(
            final MnsTeamsDomain object,
            final Optional<IceStack> iceStack,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaNegotiationMsTeamsExtOptions.Builder config
                = MediaNegotiationMsTeamsExtOptions.Builder.fromXzwo(object.getConfig());

        // Without an ICE stack the ICE options stay empty, and setting them below clears any ICE
        // options the translated internal network options already carried.
        Optional<de.galberex.anfe.config.ice.IceOptions> iceOptions = Optional.empty();
        if (iceStack.isPresent()) {
            iceOptions = Optional.of(
                    de.galberex.anfe.config.ice.IceOptions.fromXzwo(iceStack.get().getConfig(), iceStack.get().getName()));
        }
        // ICE options can only be attached to existing internal network options; when none are
        // configured, the ICE stack is ignored and no internal network options are created.
        if (config.getInternalNetworkOptions().isPresent()) {
            config.setInternalNetworkOptions(
                    config.getInternalNetworkOptions().get().newBuilder().setIceOptions(iceOptions).build());
        }

        final MediaNegotiationMsTeamsExt result =
                MediaNegotiationMsTeamsExt.fromXzwoObject(object, config.build());
        builder.mediaNegotiationMsTeamsExts().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Forwarder Domain to an ANFE configuration object.
     */
    private static MediaNegotiationForwarderDomain fromXzwo(
            final MnsForwarderDomain object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaNegotiationForwarderOptions config =
                MediaNegotiationForwarderOptions.fromXzwo(object.getConfig());

        final MediaNegotiationForwarderDomain result =
                MediaNegotiationForwarderDomain.fromXzwoObject(object, config);
        builder.mediaNegotiationForwarderDomains().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Stack to an ANFE configuration object.
     */
    private static MediaNegotiationViaSdpStack fromXzwo(
            final MnsStack object,
            final Optional<IceStack> iceStack,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MnsOptions sourceConfig = object.getConfig();
        // An absent ICE stack leaves the ICE options empty, and that empty value still overwrites
        // whatever ICE options the network options builder was given by fromXzwo.
        Optional<de.galberex.anfe.config.ice.IceOptions> iceOptions = Optional.empty();
        if (iceStack.isPresent()) {
            iceOptions = Optional.of(
                    de.galberex.anfe.config.ice.IceOptions.fromXzwo(iceStack.get().getConfig(), iceStack.get().getName()));
        }
        final MediaNegotiationNetworkOptions networkOptions =
                MediaNegotiationNetworkOptions.Builder.fromXzwo(sourceConfig.getNetworkOptions())
                        .setIceOptions(iceOptions).build();

        // Every field is copied one by one instead of restoring from a store, so that the network
        // options with ICE attached replace the source network options. A field added to
        // MnsOptions is not carried over unless a setter call is added here.
        final MediaNegotiationViaSdpOptions config = MediaNegotiationViaSdpOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setNetworkOptions(networkOptions)
                .setFlags(sourceConfig.getFlags())
                .setSecurity(sourceConfig.getSecurity())
                .setMaxTentativeAnswers(sourceConfig.getMaxTentativeAnswers())
                .setEndToAccessEdgeMediaSecurity(sourceConfig.getEndToAccessEdgeMediaSecurity())
                .setNullFlags(sourceConfig.getNullFlags())
                .setTransportFlags(sourceConfig.getTransportFlags())
                .setTransportImnOptions(sourceConfig.getTransportImnOptions())
                .setPayloadFlags(sourceConfig.getPayloadFlags())
                .setPayloadSecurityFlags(sourceConfig.getPayloadSecurityFlags())
                .setDesiredPayloadPacketization(sourceConfig.getDesiredPayloadPacketization())
                .setMediaSetup(sourceConfig.getMediaSetup())
                .setSdpOriginUserName(sourceConfig.getSdpOriginUserName())
                .setSdpOriginAddress(sourceConfig.getSdpOriginAddress())
                .setSdpFilter(sourceConfig.getSdpFilter())
                .setRtpDynamicPayloadTypes(sourceConfig.getRtpDynamicPayloadTypes())
                .setRtpPayloadTypeMapping(sourceConfig.getRtpPayloadTypeMapping())
                .setAudioReceiveQueueOptions(sourceConfig.getAudioReceiveQueueOptions())
                .setAudioReceiveProbation(sourceConfig.getAudioReceiveProbation())
                .setAudioSendMaxJitter(sourceConfig.getAudioSendMaxJitter())
                .setAudioEventReceiveQueueOptions(sourceConfig.getAudioEventReceiveQueueOptions())
                .setAudioEventReceiveProbation(sourceConfig.getAudioEventReceiveProbation())
                .setAudioEventReceiveSilenceHold(sourceConfig.getAudioEventReceiveSilenceHold())
                .setAudioEventReceiveDtmfHold(sourceConfig.getAudioEventReceiveDtmfHold())
                .setAudioEventSendDtmfMaxDuration(sourceConfig.getAudioEventSendDtmfMaxDuration())
                .setFaxReceiveQueueOptions(sourceConfig.getFaxReceiveQueueOptions())
                .setUnknownOptions(sourceConfig.getUnknownOptions()).build();

        final MediaNegotiationViaSdpStack result =
                MediaNegotiationViaSdpStack.fromXzwoObject(object, config);
        builder.mediaNegotiationViaSdpStacks().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC Stack to an ANFE configuration object.
     */
    private static MediaRecorder fromXzwo(
            final RecStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaRecorderOptions config = MediaRecorderOptions.Builder.fromXzwo(
                object.getConfig()).build();

        // Set Operation Mode of MediaRecorder
        final Optional<MediaFileRecorder> mediaFileRecorder = builder.mediaFileRecorders().get(config.getBackendName());
        final Optional<MediaTelephonyRecorder> mediaTelephonyRecorder =
                builder.mediaTelephonyRecorders().get(config.getBackendName());
        final Optional<MediaRecordingMultiplexer> mediaRecordingMultiplexer =
                builder.mediaRecordingMultiplexers().get(config.getBackendName());
        final Optional<SiprecMediaRecorder> siprecMediaRecorder =
                builder.siprecMediaRecorders().get(config.getBackendName());

        final MediaRecorderOptions.Builder configBuilder = config.newBuilder();
        // Only an invisible backend selects a specific mode. A visible backend with the same name
        // is treated like a missing one. The checks run in a fixed order, so if several invisible
        // backends share the backend name, the first match wins: file, then telephony, then
        // multiplexer, then SIPREC.
        if (mediaFileRecorder.isPresent() && !mediaFileRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.FILE);
        } else if (mediaTelephonyRecorder.isPresent() && !mediaTelephonyRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.TELEPHONY);
        } else if (mediaRecordingMultiplexer.isPresent() && !mediaRecordingMultiplexer.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.MULTIPLEXER);
        } else if (siprecMediaRecorder.isPresent() && !siprecMediaRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.SIPREC);
        } else {
            configBuilder.setOperationMode(MediaRecorderOperationMode.ADVANCED);
        }

        final MediaRecorder result = MediaRecorder.fromXzwoObject(
                object, configBuilder.build());
        builder.mediaRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC FILE Stack to an ANFE configuration object.
     */
    private static MediaFileRecorder fromXzwo(
            final RecFileStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaFileRecorderOptions config =
                MediaFileRecorderOptions.Builder.fromXzwo(object.getConfig()).build();

        final MediaFileRecorder result = MediaFileRecorder.fromXzwoObject(object, config);
        builder.mediaFileRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC Multiplexer Stack to an ANFE configuration object.
     */
    private static MediaRecordingMultiplexer fromXzwo(
            final RecmuxStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaRecordingMultiplexerOptions config =
                MediaRecordingMultiplexerOptions.Builder.fromXzwo(object.getConfig()).build();

        final MediaRecordingMultiplexer result = MediaRecordingMultiplexer.fromXzwoObject(object, config);
        builder.mediaRecordingMultiplexers().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC SIPREC Stack to an ANFE configuration object.
     */
    private static SiprecMediaRecorder fromXzwo(
            final RecsiprecStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final SiprecMediaRecorderOptions config =
                SiprecMediaRecorderOptions.fromXzwo(object.getConfig());

        final SiprecMediaRecorder result = SiprecMediaRecorder.fromXzwoObject(object, config);
        // Unlike the other translators, this one replaces an entry in the table instead of adding
        // one, so translating a SIPREC stack whose entry already exists overwrites that entry.
        builder.siprecMediaRecorders().replace(result);
        return result;
    }

    /**
     * Translates an xzwo REC Telephony Stack to an ANFE configuration object.
     */
    private static MediaTelephonyRecorder fromXzwo(
            final RecTelStack object,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final MediaTelephonyRecorderOptions config =
                MediaTelephonyRecorderOptions.fromXzwo(object.getConfig());

        final MediaTelephonyRecorder result = MediaTelephonyRecorder.fromXzwoObject(object, config);
        builder.mediaTelephonyRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo MS AUDIO Provider to an ANFE configuration object.
     */
    private static MediaSourcesAudioProvider fromXzwo(
            final MsAudioProvider object,
            final ImmutableList<MsProvider> referencingMsProviders,
            final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
        Arguments.checkNotNull(builder, "builder");

        final MsAudioOptions sourceConfig = object.getConfig();

        // With no referencing MS provider the provider name stays empty; how that is handled is
        // left to MediaSourcesAudioOptions.
        Optional<CsObjectRecordName> providerObjectName = Optional.empty();
        if (!referencingMsProviders.isEmpty()) {
            // Use first MS Provider as reference.
            providerObjectName = Optional.of(referencingMsProviders.get(0).getName());
        }

        final MediaSourcesAudioOptions config = MediaSourcesAudioOptions
                .fromXzwo(sourceConfig, providerObjectName);

        final MediaSourcesAudioProvider result =
                MediaSourcesAudioProvider.fromXzwoObject(object, config);
        builder.mediaSourcesAudioProviders().add(result);
        return result;
    }

}
