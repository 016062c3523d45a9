package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Integers;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo.ice.IceOptions;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.xzwo.in.map.InMapOptions;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticOptions;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.xzwo.media.domain.MediaDomain;
import de.galberex.xzwo.media.domain.MediaDomainOptions;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.media.pump.MediaPumpOptions;
import de.galberex.xzwo.misc.time.MiscTimeReporter;
import de.galberex.xzwo.misc.time.MiscTimeReporterOptions;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.forwarder.MnsForwarderOptions;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrldap.UsrldapOptions;

/**
 * Holds private static helpers that convert individual configuration objects into their XZWO
 * counterparts, register each result in the build table, and return it.
 */
public final class ConfigStatusConfigurationTranslator {

  /**
   * Translates a media transcoding options configuration object to a media pump domain object. Also
   * creates the referenced media domain objects (the audio processors).
   *
   * @param object The media transcoding options to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media pump domain object.
   */
  private static MediaPumpDomain toXzwo(MediaTranscodingOptions object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");

    boolean disabledHere = object.isDisabledHere();
    // With replication options applied, the object's own disabled-here flag is ignored. The object
    // is disabled here only when system identifiers are enabled and this system's identifier is
    // not in the list; with identifiers disabled it is always enabled here.
    if (options.isApplyReplicationOptions()) {
      final var replicationOptions = object.getReplication();
      if (replicationOptions.isSystemIdentifiersEnabled()) {
        disabledHere =
            !replicationOptions.getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }
    // create the media pump options
    final MediaTranscodingOptionsOptions sourceConfig = object.getConfig();

    // create the master-to-slave HD audio flow audio modifiers
    final CsObjectRecordName masterSlaveProcessSilenceMediaDomainName = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessSilenceOptions()
        .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance());
    final MediaDomainOptions masterSlaveProcessSilenceOptions = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessSilenceOptions().toXzwo();
    // Each derived media domain copies enabled, disabled-here, comment, visibility and protection
    // from the source object so that it follows the state of its owning pump. Fallback is set when
    // the target does not support the media domain sort.
    final MediaDomain masterSlaveProcessSilenceMediaDomain =
        MediaDomain.Builder.newInstance(masterSlaveProcessSilenceMediaDomainName,
            masterSlaveProcessSilenceOptions).setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
            .setComment(object.getComment()).setVisible(object.isVisible())
            .setProtected(object.isProtected()).build();
    // replace() stores the domain under its record name, so a second translation that reuses the
    // same name overwrites the earlier entry instead of adding a duplicate.
    builder.mediaDomains().replace(masterSlaveProcessSilenceMediaDomain);

    final CsObjectRecordName masterSlaveProcessPacketDurationMediaDomainName = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessPacketDurationOptions()
        .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance());
    final MediaDomainOptions masterSlaveProcessPacketDurationOptions = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessPacketDurationOptions().toXzwo();
    final MediaDomain masterSlaveProcessPacketDurationMediaDomain =
        MediaDomain.Builder.newInstance(masterSlaveProcessPacketDurationMediaDomainName,
            masterSlaveProcessPacketDurationOptions).setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
            .setComment(object.getComment()).setVisible(object.isVisible())
            .setProtected(object.isProtected()).build();
    builder.mediaDomains().replace(masterSlaveProcessPacketDurationMediaDomain);

    // create the slave-to-master HD audio flow audio modifiers (if the slave-to-master HD audio
    // flow is not disabled)
    Optional<CsObjectRecordName> slaveMasterProcessSilenceMediaDomainName = Optional.empty();
    Optional<CsObjectRecordName> slaveMasterProcessPacketDurationMediaDomainName = Optional.empty();
    if (sourceConfig.getSlaveMasterFlowOptions().isPresent()) {
      // create the slave-to-master HD audio flow audio modifiers
      slaveMasterProcessSilenceMediaDomainName = Optional.of(sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessSilenceOptions()
          .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance()));
      final MediaDomainOptions slaveMasterProcessSilenceOptions = sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessSilenceOptions().toXzwo();
      final MediaDomain slaveMasterProcessSilenceMediaDomain =
          MediaDomain.Builder.newInstance(slaveMasterProcessSilenceMediaDomainName.get(),
              slaveMasterProcessSilenceOptions).setEnabled(object.isEnabled())
              .setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.mediaDomains().replace(slaveMasterProcessSilenceMediaDomain);

      slaveMasterProcessPacketDurationMediaDomainName = Optional
          .of(sourceConfig.getSlaveMasterFlowOptions().get().getAudioOptions()
              .getProcessPacketDurationOptions().getXzwoMediaDomainName()
              .orElse(CsObjectRecordName.newUuidInstance()));
      final MediaDomainOptions slaveMasterProcessPacketDurationOptions = sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessPacketDurationOptions()
          .toXzwo();
      final MediaDomain slaveMasterProcessPacketDurationMediaDomain =
          MediaDomain.Builder.newInstance(slaveMasterProcessPacketDurationMediaDomainName.get(),
              slaveMasterProcessPacketDurationOptions).setEnabled(object.isEnabled())
              .setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.mediaDomains().replace(slaveMasterProcessPacketDurationMediaDomain);
    }

    // The master-to-slave names are always present because those domains are always created above.
    // The slave-to-master names are passed through as they are, and may be empty.
    final MediaPumpOptions config = object.getConfig().toXzwo(
        Optional.of(masterSlaveProcessSilenceMediaDomainName),
        Optional.of(masterSlaveProcessPacketDurationMediaDomainName),
        slaveMasterProcessSilenceMediaDomainName, slaveMasterProcessPacketDurationMediaDomainName);

    // create the media pump domain
    final MediaPumpDomain result = object.toXzwoObject(config, options);
    builder.mediaPumpDomains().replace(result);
    return result;
  }

  /**
   * Translates a time range object to a time reporter domain object.
   *
   * @param object The time range to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The time reporter domain object.
   */
  private static MiscTimeReporter toXzwo(TimeRange object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    // Unlike the media transcoding and MS Teams translations, this method does not check options
    // for null and does not apply replication rules here; toXzwoObject receives the options as
    // they are.
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the time reporter options
    final MiscTimeReporterOptions config = object.getConfig().toXzwo();

    // create the time reporter domain
    final MiscTimeReporter result = object.toXzwoObject(config, options);
    builder.miscTimeReporters().replace(result);
    return result;
  }

  /**
   * Translates a HTTP client object to a HTTP client network provider domain object.
   *
   * @param object The HTTP client to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The HTTP client network provider domain object.
   */
  private static de.galberex.xzwo.http.client.HttpClient toXzwo(HttpClient object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the HTTP client options
    final HttpClientOptions config = object.getConfig().toXzwo();

    // create the HTTP client network provider domain
    final de.galberex.xzwo.http.client.HttpClient result = object.toXzwoObject(config, options);
    builder.httpClients().replace(result);
    return result;
  }

  /**
   * Translates a HTTP server object to a HTTP server network provider domain object.
   *
   * @param object The HTTP server to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The HTTP server network provider domain object.
   */
  private static de.galberex.xzwo.http.server.HttpServer toXzwo(HttpServer object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the HTTP server options
    final HttpServerOptions config = object.getConfig().toXzwo();

    // create the HTTP server network provider domain
    final de.galberex.xzwo.http.server.HttpServer result = object.toXzwoObject(config, options);
    builder.httpServers().replace(result);
    return result;
  }

  /**
   * Translates a network peer whitelist object to a peer address whitelist filter object.
   *
   * @param object The network peer whitelist to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The peer address whitelist filter object.
   */
  private static InFilter toXzwo(NetworkPeerWhitelist object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the peer address whitelist options
    final Store configStore =
        (object.getConfig().store(false, true).newBuilder().delValue(
            NetworkPeerWhitelistOptions.Values.REBUILD_INTERVAL.getAddress()).build());
    final InFilterOptions.Builder configBuilder = InFilterOptions.Builder.restore(configStore);
    // A default interval stays a default rather than being converted, so the filter applies its
    // own default instead of a fixed number of milliseconds.
    if (object.getConfig().getRebuildInterval().isDefault()) {
      configBuilder.setRebuildInterval(Defaultable.getDefault());
    } else {
      // convert seconds to milliseconds, saturating on overflow
      if (Integers.isMulOk(object.getConfig().getRebuildInterval().get().intValue(), 1000)) {
        configBuilder.setRebuildInterval(object.getConfig().getRebuildInterval().get().intValue()
            * 1000);
      } else {
        configBuilder.setRebuildInterval(Integer.MAX_VALUE);
      }
    }

    // create the peer address whitelist filter object
    final InFilter result = object.toXzwoObject(configBuilder.build(), options);
    builder.inFilters().replace(result);
    return result;
  }

  /**
   * Translates the network mappings to an incoming maps stack object.
   *
   * @param object The network mappings to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The incoming maps stack object.
   */
  private static InMapStack toXzwo(NetworkMapping object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the incoming maps stack options
    final InMapOptions config = InMapOptions.restore(object.getConfig().store(false, true));

    // create the incoming maps stack object
    final InMapStack result = object.toXzwoObject(config, options);
    builder.inMapStacks().replace(result);
    return result;
  }

  /**
   * Translates the network static mapping object to an static incoming maps stack object.
   *
   * @param object The network static mapping object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The static incoming maps stack object.
   */
  private static InMapStaticStack toXzwo(NetworkStaticMapping object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the static incoming maps stack options
    final InMapStaticOptions config = object.getConfig().toXzwo();

    // create the static incoming maps stack object
    final InMapStaticStack result = object.toXzwoObject(config, options);
    builder.inMapStaticStacks().replace(result);
    return result;
  }

  /**
   * Translates the network controller object to an incoming stack object.
   *
   * @param object The network controller object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The incoming stack object.
   */
  private static InStack toXzwo(NetworkController object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the incoming stack options
    final InOptions config = object.getConfig().toXzwo();

    // create the incoming stack object
    final InStack result = object.toXzwoObject(config, options);
    builder.inStacks().replace(result);
    return result;
  }

  /**
   * Translates the inter-process communication client object to an IPC client network provider
   * domain object.
   *
   * @param object The interprocess communication client object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The inter-process communication client object.
   */
  private static IpcClient toXzwo(InterprocessCommunicationClient object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the inter-process communication client options
    final IpcClientOptions config = object.getConfig().toXzwo();

    // create the inter-process communication client object
    final IpcClient result = object.toXzwoObject(config, options);
    builder.ipcClients().replace(result);
    return result;
  }

  /**
   * Translates the inter-process communication server object to an IPC server network provider
   * domain object.
   *
   * @param object The interprocess communication server object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The inter-process communication server object.
   */
  private static IpcServer toXzwo(InterprocessCommunicationServer object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the inter-process communication server options
    final IpcServerOptions config = IpcServerOptions.restore(object.getConfig()
        .store(false, true));

    // create the inter-process communication server object
    final IpcServer result = object.toXzwoObject(config, options);
    builder.ipcServers().replace(result);
    return result;
  }

  /**
   * Translates an LDAP directory object to a USRLDAP directory object.
   *
   * @param object The LDAP directory object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The USRLDAP directory object.
   */
  private static UsrldapDirectory toXzwo(LdapDirectory object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the LDAP directory options
    final LdapDirectoryOptions sourceConfig = object.getConfig();
    final UsrldapOptions config = sourceConfig.toXzwo();

    // create the USRLDAP directory object
    final UsrldapDirectory result = object.toXzwoObject(config, options);
    builder.usrldapDirectories().replace(result);
    return result;
  }

  /**
   * Translates a MS Teams media extension object to media negotiation stack object for MS Teams. If
   * there exists ICE options inside of the MS Teams media extension options, the ICE object is
   * also created.
   *
   * @param object The MS Teams media extension object.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media negotiation stack object for MS Teams.
   */
  private static MnsTeamsDomain toXzwo(MediaNegotiationMsTeamsExt object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");

    boolean disabledHere = object.isDisabledHere();
    // Same replication rule as for media transcoding: when replication options are applied, the
    // stored disabled-here flag is replaced. The object is disabled here only if system
    // identifiers are enabled and this system is not listed.
    if (options.isApplyReplicationOptions()) {
      final var replicationOptions = object.getReplication();
      if (replicationOptions.isSystemIdentifiersEnabled()) {
        disabledHere =
            !replicationOptions.getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }

    // create the MS teams options
    final MediaNegotiationMsTeamsExtOptions sourceConfig = object.getConfig();
    final MnsTeamsDomainOptions.Builder config = sourceConfig.toXzwoBuilder();

    // The ICE stack name stays empty unless internal network options with ICE options exist. The
    // empty value is written into the internal network options below, so the Teams domain then
    // refers to no ICE stack.
    Optional<CsObjectRecordName> iceStackName = Optional.empty();
    if (sourceConfig.getInternalNetworkOptions().isPresent()
        && sourceConfig.getInternalNetworkOptions().get().getIceOptions().isPresent()) {
      // create the ICE options
      final IceOptions iceConfig =
          sourceConfig.getInternalNetworkOptions().get().getIceOptions().get().toXzwoBuilder()
              .setInStackName(
                  sourceConfig.getInternalNetworkOptions().get().getNetworkControllerName())
              .build();

      // create the ICE object
      iceStackName =
          sourceConfig.getInternalNetworkOptions().get().getIceOptions().get().getXzwoIceStackName();
      // A configured ICE stack name is kept so the record name stays stable. Without one, a new
      // UUID name is made on each call.
      if (!iceStackName.isPresent()) {
        iceStackName = Optional.of(CsObjectRecordName.newUuidInstance());
      }
      // The ICE stack inherits the state of the Teams object it belongs to. Fallback is set when
      // the target does not support the ICE stack sort.
      final IceStack iceStack =
          IceStack.Builder.newInstance(iceStackName.get(), iceConfig)
              .setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(IceStack.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.iceStacks().replace(iceStack);
    }
    // The internal network options are rebuilt so they carry the ICE stack name chosen above, or
    // an empty name when no ICE stack was created. The Teams domain then points at the record that
    // was actually registered.
    if (config.getInternalNetworkOptions().isPresent()) {
      config.setInternalNetworkOptions(config.getInternalNetworkOptions().get().newBuilder()
          .setIceStackName(iceStackName).build());
    }

    // create the MS teams object
    final MnsTeamsDomain result = object.toXzwoObject(config.build(), options);
    builder.mnsTeamsDomains().replace(result);
    return result;
  }

  /**
   * Translates a forwarder media extension object to a media negotiation forwarder domain object.
   *
   * @param object The forwarder media extension object.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media negotiation forwarder domain object.
   */
  private static MnsForwarderDomain toXzwo(MediaNegotiationForwarderDomain object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");

    // create the forwarder options
    final MnsForwarderOptions config = object.getConfig().toXzwo();

    // create the forwarder object
    final MnsForwarderDomain result = object.toXzwoObject(config, options);
    builder.mnsForwarderDomains().replace(result);
    return result;
  }

}
