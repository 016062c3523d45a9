package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedOptions;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ice.IceOptions;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.qos.InQosOptions;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.ms.audio.MsAudioOptions;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.xzwo.msfile.MsfileOptions;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxOptions;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.rectel.RecTelOptions;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.stack.TelteamsStackOptions;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions;

/**
 * Converts configuration objects of the config status package into their xzwo counterparts,
 * registering each result in the supplied object table.
 */
public final class ConfigStatusConfigurationTranslator {

  /**
   * Translates a media negotiation stack, possibly together with a generated ICE stack, and
   * registers the result in the table under its own name, replacing any earlier entry of that
   * name.
   */
  private static MnsStack toXzwo(MediaNegotiationViaSdpStack object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    // When replication options apply, the object's own disabledHere flag is ignored: with system
    // identifiers enabled, the stack is disabled here unless this system's identifier is listed;
    // with them off, it is never disabled here.
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }
    final MediaNegotiationViaSdpOptions sourceConfig = object.getConfig();
    Optional<CsObjectRecordName> iceStackName = Optional.empty();
    // Without ICE options, iceStackName stays empty and the resulting network options carry no ICE
    // stack reference; no ICE stack is registered.
    if (sourceConfig.getNetworkOptions().getIceOptions().isPresent()) {
      final IceOptions iceConfig = sourceConfig.getNetworkOptions().getIceOptions().get().toXzwoBuilder()
          .setInStackName(sourceConfig.getNetworkOptions().getNetworkControllerName()).build();
      // A stored ICE stack name is reused so that repeated translation replaces the same ICE
      // record; only when none is stored is a fresh UUID name generated, which yields a new record
      // on each run.
      iceStackName = sourceConfig.getNetworkOptions().getIceOptions().get().getXzwoIceStackName();
      if (!iceStackName.isPresent()) {
        iceStackName = Optional.of(CsObjectRecordName.newUuidInstance());
      }
      // The ICE stack inherits the enabled, disabledHere, comment, visible and protected settings
      // of the owning stack, so both are switched on and off together.
      final IceStack iceStack = IceStack.Builder.newInstance(iceStackName.get(), iceConfig).setEnabled(object.isEnabled())
          .setDisabledHere(disabledHere)
          .setFallback(!options.getSupportedSorts().contains(IceStack.SORT))
          .setComment(object.getComment())
          .setVisible(object.isVisible())
          .setProtected(object.isProtected())
          .build();
      // The ICE stack is registered before the MNS network options are built, so the reference set
      // on those options always resolves within the same table.
      builder.iceStacks().replace(iceStack);
    }
    // The network options are rebuilt here so that they point to the ICE stack name chosen above
    // rather than to whatever the source carried.
    final MnsNetworkOptions networkOptions = sourceConfig.getNetworkOptions().toXzwoBuilder().setIceStackName(iceStackName).build();
    final MnsOptions config = MnsOptions.Builder.newInstance().setDefaults(sourceConfig.getDefaults()).setNetworkOptions(networkOptions)
        .setFlags(sourceConfig.getFlags()).setSecurity(sourceConfig.getSecurity())
        .setMaxTentativeAnswers(sourceConfig.getMaxTentativeAnswers())
        .setEndToAccessEdgeMediaSecurity(sourceConfig.getEndToAccessEdgeMediaSecurity()).setNullFlags(sourceConfig.getNullFlags())
        .setTransportFlags(sourceConfig.getTransportFlags()).setTransportImnOptions(sourceConfig.getTransportImnOptions())
        .setPayloadFlags(sourceConfig.getPayloadFlags()).setPayloadSecurityFlags(sourceConfig.getPayloadSecurityFlags())
        .setDesiredPayloadPacketization(sourceConfig.getDesiredPayloadPacketization()).setMediaSetup(sourceConfig.getMediaSetup())
        .setSdpOriginUserName(sourceConfig.getSdpOriginUserName()).setSdpOriginAddress(sourceConfig.getSdpOriginAddress())
        .setSdpFilter(sourceConfig.getSdpFilter()).setRtpDynamicPayloadTypes(sourceConfig.getRtpDynamicPayloadTypes())
        .setRtpPayloadTypeMapping(sourceConfig.getRtpPayloadTypeMapping())
        .setAudioReceiveQueueOptions(sourceConfig.getAudioReceiveQueueOptions()).setAudioReceiveProbation(sourceConfig.getAudioReceiveProbation())
        .setAudioSendMaxJitter(sourceConfig.getAudioSendMaxJitter())
        .setAudioEventReceiveQueueOptions(sourceConfig.getAudioEventReceiveQueueOptions())
        .setAudioEventReceiveProbation(sourceConfig.getAudioEventReceiveProbation())
        .setAudioEventReceiveSilenceHold(sourceConfig.getAudioEventReceiveSilenceHold())
        .setAudioEventReceiveDtmfHold(sourceConfig.getAudioEventReceiveDtmfHold())
        .setAudioEventSendDtmfMaxDuration(sourceConfig.getAudioEventSendDtmfMaxDuration())
        .setFaxReceiveQueueOptions(sourceConfig.getFaxReceiveQueueOptions()).setUnknownOptions(sourceConfig.getUnknownOptions()).build();
    final MnsStack result = object.toXzwoObject(config, options);
    builder.mnsStacks().replace(result);
    return result;
  }

  /**
   * Translates a media recorder. Except in ADVANCED mode, a hidden backend stack of the kind
   * matching the operation mode is created or reused under the configured backend name, and the
   * recorder is rewritten to reference that name.
   */
  private static RecStack toXzwo(MediaRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    MediaRecorderOptions config = object.getConfig();
    switch (config.getOperationMode()) {
      case MULTIPLEXER: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        // An existing backend of the same name, possibly registered by an earlier translation, is
        // taken over with its options; only a missing one is created with default options.
        Optional<RecmuxStack> recmuxStack = builder.recmuxStacks().get(name);
        if (!recmuxStack.isPresent()) {
          recmuxStack = Optional.of(RecmuxStack.newInstance(name, RecmuxOptions.getDefaultInstance()));
        }
        // Whether reused or new, the backend is always hidden and marked as fallback when the
        // target lacks its sort, then written back with replace so that the table holds the
        // adjusted copy.
        recmuxStack = Optional.of(recmuxStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecmuxStack.SORT)).build());
        builder.recmuxStacks().replace(recmuxStack.get());
        // The backend name is written into the config so that a generated UUID name also reaches
        // the recorder; otherwise the recorder would reference no backend.
        config = config.newBuilder().setBackendName(recmuxStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        // The recorder is registered with add here but with replace in ADVANCED mode, so the two
        // paths can behave differently when a record of the same name already exists.
        builder.recStacks().add(result);
        return result;
      }
      case SIPREC: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        Optional<RecsiprecStack> recsiprecStack = builder.recsiprecStacks().get(name);
        if (!recsiprecStack.isPresent()) {
          recsiprecStack = Optional.of(RecsiprecStack.newInstance(name, RecsiprecOptions.getDefaultInstance()));
        }
        recsiprecStack = Optional.of(recsiprecStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecsiprecStack.SORT)).build());
        builder.recsiprecStacks().replace(recsiprecStack.get());
        config = config.newBuilder().setBackendName(recsiprecStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      case TELEPHONY: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        Optional<RecTelStack> recTelStack = builder.recTelStacks().get(name);
        if (!recTelStack.isPresent()) {
          recTelStack = Optional.of(RecTelStack.newInstance(name, RecTelOptions.getDefaultInstance()));
        }
        recTelStack = Optional.of(recTelStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecTelStack.SORT)).build());
        builder.recTelStacks().replace(recTelStack.get());
        config = config.newBuilder().setBackendName(recTelStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // ADVANCED mode registers no backend stack and keeps the configured backend name unchanged.
      case ADVANCED: {
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().replace(result);
        return result;
      }
      case FILE: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        Optional<RecFileStack> recFileStack = builder.recFileStacks().get(name);
        if (!recFileStack.isPresent()) {
          recFileStack = Optional.of(RecFileStack.newInstance(name, RecFileOptions.getDefaultInstance()));
        }
        recFileStack = Optional.of(recFileStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecFileStack.SORT)).build());
        builder.recFileStacks().replace(recFileStack.get());
        config = config.newBuilder().setBackendName(recFileStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // Any operation mode not handled above fails rather than silently producing no record.
      default:
        throw new UnimplementedEnumError(config.getOperationMode());
    }
  }

  /**
   * Unlike the translators below that use replace, the file recorder, multiplexer and telephony
   * recorder stacks are registered with add; this matters when the recorder translation has
   * already placed a hidden backend of the same name.
   */
  private static RecFileStack toXzwo(MediaFileRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final RecFileOptions config = object.getConfig().toXzwo();
    final RecFileStack result = object.toXzwoObject(config, options);
    builder.recFileStacks().add(result);
    return result;
  }

  private static RecmuxStack toXzwo(MediaRecordingMultiplexer object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final RecmuxOptions config = object.getConfig().toXzwo();
    final RecmuxStack result = object.toXzwoObject(config, options);
    builder.recmuxStacks().add(result);
    return result;
  }

  private static RecTelStack toXzwo(MediaTelephonyRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final RecTelOptions config = object.getConfig().toXzwo();
    final RecTelStack result = object.toXzwoObject(config, options);
    builder.recTelStacks().add(result);
    return result;
  }

  /**
   * The following translators all follow one pattern: convert the options, build the target object
   * from them and the generation options, and replace any record of the same name.
   */
  private static MsAudioProvider toXzwo(MediaSourcesAudioProvider object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final MsAudioOptions config = object.getConfig().toXzwo();
    final MsAudioProvider result = object.toXzwoObject(config, options);
    builder.msAudioProviders().replace(result);
    return result;
  }

  private static MsfileProvider toXzwo(MediaSourcesFileBasedProvider object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final MediaSourcesFileBasedOptions sourceConfig = object.getConfig();
    final MsfileOptions config = sourceConfig.toXzwo();
    final MsfileProvider result = object.toXzwoObject(config, options);
    builder.msfileProviders().replace(result);
    return result;
  }

  private static MsgraphClient toXzwo(MsGraphClient object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final MsgraphClientOptions config = object.getConfig().toXzwo();
    final MsgraphClient result = object.toXzwoObject(config, options);
    builder.msgraphClients().replace(result);
    return result;
  }

  private static TelteamsStack toXzwo(MsTeamsConnectivity object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final MsTeamsConnectivityOptions sourceConfig = object.getConfig();
    final TelteamsStackOptions config = sourceConfig.toXzwo();
    final TelteamsStack result = object.toXzwoObject(config, options);
    builder.telteamsStacks().replace(result);
    return result;
  }

  private static TelteamsTenant toXzwo(MsTeamsTenant object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final TelteamsTenantOptions config = object.getConfig().toXzwo();
    final TelteamsTenant result = object.toXzwoObject(config, options);
    builder.telteamsTenants().replace(result);
    return result;
  }

  private static Numvalrt toXzwo(NumberValidationRouteSupervision object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final NumberValidationRouteSupervisionOptions sourceConfig = object.getConfig();
    final NumvalrtOptions config = sourceConfig.toXzwo();
    final Numvalrt result = object.toXzwoObject(config, options);
    builder.numvalrts().replace(result);
    return result;
  }

  private static de.galberex.xzwo.oauth.client.OauthClient toXzwo(OauthClient object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final OauthClientOptions config = object.getConfig().toXzwo();
    final de.galberex.xzwo.oauth.client.OauthClient result = object.toXzwoObject(config, options);
    builder.oauthClients().replace(result);
    return result;
  }

  private static InQosStack toXzwo(QosProfile object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final InQosOptions config = object.getConfig().toXzwo();
    final InQosStack result = object.toXzwoObject(config, options);
    builder.inQosStacks().replace(result);
    return result;
  }

  /**
   * The registrar map converts references to SIP registrars into the names of the matching sipreg
   * stacks, so those stacks must be mapped before this is called.
   */
  private static de.galberex.xzwo.provisioning.server.ProvisioningServer toXzwo(ProvisioningServer object, CsObjectTable.Builder builder, CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final ProvisioningServerOptions sourceConfig = object.getConfig();
    final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions config = sourceConfig.toXzwo(sipRegistrarToXzwoSipregStackMap);
    final de.galberex.xzwo.provisioning.server.ProvisioningServer result = object.toXzwoObject(config, options);
    builder.provisioningServers().replace(result);
    return result;
  }

  private static RestrtRouteSv toXzwo(RestClientRouteSupervision object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final RestClientRouteSupervisionOptions sourceConfig = object.getConfig();
    final RestrtOptions config = sourceConfig.toXzwo();
    final RestrtRouteSv result = object.toXzwoObject(config, options);
    builder.restrtRouteSvs().replace(result);
    return result;
  }
}
