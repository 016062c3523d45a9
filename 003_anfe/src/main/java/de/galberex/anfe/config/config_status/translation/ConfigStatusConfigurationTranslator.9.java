package de.galberex.anfe.config.config_status.translation;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingSelection;
import de.galberex.anfe.config.tracing.TracingStubOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSvOptions;
import de.galberex.xzwo.telucma.TelucmaOptions;
import de.galberex.xzwo.telucma.TelucmaServerConfiguration;
import de.galberex.xzwo.telucma.TelucmaStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcOptions;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.trio.file.TrioFile;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.xzwo.trio.split.TrioSplit;
import de.galberex.xzwo.trio.split.TrioSplitOptions;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrOptions;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrdb.UsrdbOptions;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketOptions;

/**
 * Translates configuration objects (telephony stacks, media sources, routes,
 * directories, tracing) into their counterparts in the CS object table.
 */
public final class ConfigStatusConfigurationTranslator
{
  private static final CsObjectRecordName DEFAULT_TRACE_FILE_OBJECT_NAME;
  private static final CsObjectRecordName DEFAULT_TRACE_SPLIT_OBJECT_NAME;
  private static final CsObjectRecordName TRACE_STUB_OBJECT_NAME;
  static
  {
    DEFAULT_TRACE_FILE_OBJECT_NAME = CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_FILE-1");
    DEFAULT_TRACE_SPLIT_OBJECT_NAME = CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_SPLIT-1");
    TRACE_STUB_OBJECT_NAME = CsObjectRecordName.newInstance("anynodefe-trace-STUB-1");
  }

  private static TelucmaStack toXzwo(TelephonyViaUcmaStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final TelephonyViaUcmaOptions sourceConfig = object.getConfig();
    Store unknownOptions = sourceConfig.getUnknownOptions();
    final Optional<Store> serverCofigurationsUnknownOptions = unknownOptions.getStore(
      TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress());
    final TelucmaServerConfiguration serverConfiguration;
    if (serverCofigurationsUnknownOptions.isPresent()) {
      // A server configuration store found among the unknown options is passed into the server
      // configuration conversion. It is then removed from the unknown options so the same data is
      // not written a second time as a raw store.
      serverConfiguration = sourceConfig.getServerConfiguration().toXzwo(serverCofigurationsUnknownOptions.get());
      unknownOptions = unknownOptions.newBuilder().delStore(
        TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress()).build();
    }
    else {
      serverConfiguration = sourceConfig.getServerConfiguration().toXzwo();
    }
    final TelucmaOptions config = TelucmaOptions.Builder.newInstance().
      setIpcClientName(sourceConfig.getInterprocessCommunicationClientName()).
      setMnsStackName(sourceConfig.getMediaNegotiationViaSdpStackName()).
      setWaitTimeoutMin(sourceConfig.getWaitTimeoutMin()).
      setWaitTimeoutMax(sourceConfig.getWaitTimeoutMax()).
      setServerConfiguration(serverConfiguration).
      setUnknownOptions(unknownOptions).
      build();
    final TelucmaStack result = object.toXzwoObject(config, options);
    // Replace, not add, so converting a stack with an existing name overwrites that record. The
    // webrtc and websocket stacks below use add instead.
    builder.telucmaStacks().replace(result);
    return result;
  }

  private static TelwebrtcStack toXzwo(TelephonyViaWebrtcStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    final TelwebrtcOptions config = object.getConfig().toXzwo();
    final TelwebrtcStack result = object.toXzwoObject(config, options);
    builder.telwebrtcStacks().add(result);
    return result;
  }

  private static WebrtcStack toXzwo(WebrtcServerStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    final WebrtcOptions config = object.getConfig().toXzwo();
    final WebrtcStack result = object.toXzwoObject(config, options);
    builder.webrtcStacks().add(result);
    return result;
  }

  private static de.galberex.xzwo.websocket.WebsocketStack toXzwo(WebsocketStack object,
    CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    final WebsocketOptions config = object.getConfig().toXwzo();
    final de.galberex.xzwo.websocket.WebsocketStack result = object.toXzwoObject(config, options);
    builder.websocketStacks().add(result);
    return result;
  }

  /**
   * Rebuilds the three trace records (file, split, stub) from the tracing options. The fixed
   * record names mean that repeated runs overwrite the same records.
   */
  @GwtIncompatible
  private static void tracingOptionsToXzwo(TracingOptions tracingOptions, Optional<PbRuntimeInfo> info,
    ModuleTable.Builder modulesBuilder, CsObjectTable.Builder objectTableBuilder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(tracingOptions, "tracingOptions");
    Arguments.checkNotNull(info, "info");
    Arguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Clearing and then replacing leaves exactly one trio file record, the default trace file, in
    // the table, so any other trio file from an earlier generation is dropped.
    final TrioFileOptions.Builder fileConfigBuilder = TrioFileOptions.Builder.newInstance();
    fileConfigBuilder.setResName(ResNameUtils.getTraceFileInstance());
    fileConfigBuilder.setFlags(tracingOptions.getFileOptions().getFlags());
    Store unknownFileOptions = tracingOptions.getFileOptions().getUnknownOptions();
    // A file name or resource name left in the unknown options is dropped, because the resource
    // name set above must be the only one that takes effect.
    if (unknownFileOptions.hasAddress(TrioFileOptions.Values.FILENAME.getAddress()) ||
      unknownFileOptions.hasAddress(TrioFileOptions.Values.RES_NAME.getAddress()))
    {
      unknownFileOptions = unknownFileOptions.newBuilder().
        delValue(TrioFileOptions.Values.FILENAME.getAddress()).
        delValue(TrioFileOptions.Values.RES_NAME.getAddress()).
        build();
    }
    fileConfigBuilder.setUnknownOptions(unknownFileOptions);
    // Only the sink matching the selection is enabled, and only while tracing is active. At most
    // one of the file and split records is enabled at any time.
    final boolean traceFileEnabled = tracingOptions.isTraceActive() &&
      tracingOptions.getSelection().equals(TracingSelection.FILE);
    final TrioFile file = TrioFile.Builder.newInstance(DEFAULT_TRACE_FILE_OBJECT_NAME, fileConfigBuilder.build()).
      setComment("anynodefe-trace").
      setEnabled(traceFileEnabled).
      setFallback(!options.getSupportedSorts().contains(TrioFile.SORT)).
      build();
    // Clearing first leaves exactly one trio file in the table afterwards: whatever trio files the
    // builder held before are removed, not only a record with the default name.
    objectTableBuilder.trioFiles().clear();
    objectTableBuilder.trioFiles().replace(file);
    final TrioSplitOptions.Builder splitConfigBuilder = TrioSplitOptions.Builder.newInstance();
    splitConfigBuilder.setDirectoryResName(ResNameUtils.getTraceSplitInstance());
    splitConfigBuilder.setFlags(tracingOptions.getSplitOptions().getFlags());
    splitConfigBuilder.setCount(tracingOptions.getSplitOptions().getCount());
    splitConfigBuilder.setSize(tracingOptions.getSplitOptions().getSize());
    Store unknownSplitOptions = tracingOptions.getSplitOptions().getUnknownOptions();
    // Directory name overrides in the unknown options are dropped so the fixed split directory
    // resource name is the only one used.
    if (unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress()) ||
      unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress()))
    {
      unknownSplitOptions = unknownSplitOptions.newBuilder().
        delValue(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress()).
        delValue(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress()).
        build();
    }
    splitConfigBuilder.setUnknownOptions(unknownSplitOptions);
    final boolean traceSplitEnabled = tracingOptions.isTraceActive() &&
      tracingOptions.getSelection().equals(TracingSelection.SPLIT);
    final TrioSplit split = TrioSplit.Builder.newInstance(DEFAULT_TRACE_SPLIT_OBJECT_NAME,
      splitConfigBuilder.build()).
      setComment("anynodefe-trace").
      setEnabled(traceSplitEnabled).
      setFallback(!options.getSupportedSorts().contains(TrioSplit.SORT)).
      build();
    // Same rule as for the trio files: after this step the table holds only the default trace
    // split record.
    objectTableBuilder.trioSplits().clear();
    objectTableBuilder.trioSplits().replace(split);
    // The stub stores the current selection. It is replaced on every run, so it always matches the
    // enabled sink.
    final CsStub stub = CsStub.Builder.newInstance(TRACE_STUB_OBJECT_NAME,
      TracingStubOptions.newInstance(tracingOptions.getSelection()).store()).
      build();
    objectTableBuilder.csStubs().replace(stub);
  }

  /**
   * Wraps a media sources provider in an MS provider record under the given name. The backend
   * provider is referenced by its own name.
   */
  private static MsProvider createMsProvider(MediaSourcesProvider<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName msProviderName)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        // With replication applied, the locally stored flag is ignored. The record is disabled on
        // this system exactly when a system identifier list is in use and this system's identifier
        // is not in it. For example, a list of "a" and "b" on system "c" gives true, and on "a"
        // gives false.
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        // With replication applied but no system identifier list, the object runs on every system,
        // even if it was marked disabled here.
        disabledHere = false;
      }
    }
    final MsOptions config = MsOptions.Builder.newInstance().
      setBackendProviderName(object.getName()).
      build();
    final MsProvider result = MsProvider.Builder.newInstance(msProviderName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(MsProvider.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.msProviders().replace(result);
    // After the record is stored, references that still point at the backend name are redirected
    // to the new record name, so the table refers to the wrapper record instead of the backend
    // provider.
    builder.msProviders().replaceReferences(object.getName(), msProviderName);
    return result;
  }

  /**
   * Wraps a SIP routes route in a SIPRT route record that refers to the backend route by name.
   * Replication is handled the same way as for media providers.
   */
  private static SiprtRoute createSiprtRoute(SipRoutesRoute<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName siprtRouteName)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final SiprtOptions config = SiprtOptions.Builder.newInstance().
      setBackendRouteName(object.getName()).
      build();
    final SiprtRoute result = SiprtRoute.Builder.newInstance(siprtRouteName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(SiprtRoute.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.siprtRoutes().replace(result);
    // Same redirection as for media providers: references to the backend route name now point at
    // the record just added.
    builder.siprtRoutes().replaceReferences(object.getName(), siprtRouteName);
    return result;
  }

  /**
   * Wraps a route supervision in a TELRT supervision record that refers to the backend by name.
   * Replication is handled the same way as for media providers.
   */
  private static TelrtRouteSv createTelrtRouteSv(RouteSupervision<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName telrtRouteSvName)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final TelrtRouteSvOptions config = TelrtRouteSvOptions.Builder.newInstance().
      setBackendName(object.getName()).
      build();
    final TelrtRouteSv result = TelrtRouteSv.Builder.newInstance(telrtRouteSvName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(TelrtRouteSv.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.telrtRouteSvs().replace(result);
    // References to the supervised backend name are moved over to the new supervision record.
    builder.telrtRouteSvs().replaceReferences(object.getName(), telrtRouteSvName);
    return result;
  }

  /**
   * Wraps a directory in a USR directory record that refers to the backend directory by name.
   * Replication is handled the same way as for media providers.
   */
  private static UsrDirectory createUsrDirectory(Directory<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName usrDirectoryName)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    Arguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final UsrOptions config = UsrOptions.Builder.newInstance().
      setBackendDirectoryName(object.getName()).
      build();
    final UsrDirectory result = UsrDirectory.Builder.newInstance(usrDirectoryName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(UsrDirectory.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.usrDirectories().replace(result);
    // References to the backend directory name are moved over to the new directory record.
    builder.usrDirectories().replaceReferences(object.getName(), usrDirectoryName);
    return result;
  }

  private static UsrdbDirectory toXzwo(DbDirectory object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final DbDirectoryOptions sourceConfig = object.getConfig();
    final UsrdbOptions config = sourceConfig.toXzwo();
    final UsrdbDirectory result = object.toXzwoObject(config, options);
    builder.usrdbDirectories().replace(result);
    return result;
  }

  private static UsrrtRouteSv toXzwo(DirectoryRouteSupervision object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    Arguments.checkNotNull(object, "object");
    Arguments.checkNotNull(builder, "builder");
    final DirectoryRouteSupervisionOptions sourceConfig = object.getConfig();
    final UsrrtOptions config = sourceConfig.toXzwo();
    final UsrrtRouteSv result = object.toXzwoObject(config, options);
    builder.usrrtRouteSvs().replace(result);
    return result;
  }
}
