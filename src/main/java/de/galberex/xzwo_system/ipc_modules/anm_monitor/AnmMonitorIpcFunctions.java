/*
 * Exposes remote monitoring, export, history, probe, configuration and resource-file operations as
 * asynchronous calls over one IPC client session. The session is retained when an instance is
 * built and cleaned up when the instance is released, so every request created in between goes
 * through that same session. Each public operation follows the same steps: it takes the inherited
 * isMonitor lock, calls checkReleased, builds a request object bound to the session and the
 * caller's arguments, and returns that request's future result. Some requests also receive a fixed
 * PbDuration argument; the rest get none.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportCancelRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportFilter;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportHeartbeatRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProceedRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProgressData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportCancelRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportHeartbeatRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProceedRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProgressData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLicensesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryMetaDataRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySipProxyStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySystemStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorSuspendCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorSuspendEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorSuspendMessageHistoryResponseData;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeOptions;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeResult;
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcUpdateRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileCreateDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileExistsRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileIsDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileListDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileRenameRequest;

/**
 * Reference-counted facade whose lifetime governs the shared session: the session reference is
 * held from construction until onRelease, and every operation is a thin, lock-guarded wrapper
 * around one request class.
 */
public class AnmMonitorIpcFunctions extends BaseReferenceCountedObject {

  /**
   * Sort handed to the base class in the constructor; it ties every instance to
   * XzwoSystemModule.INSTANCE and to this class.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnmMonitorIpcFunctions.class);

  /**
   * Convenience overload for callers without a trace anchor factory; it passes PbOptional.empty()
   * on to the general factory.
   */
  public static AnmMonitorIpcFunctions newInstance(IpcClientSession session) {
    return newInstance(session, PbOptional.empty());
  }

  /**
   * Convenience overload that wraps the given anchor factory in PbOptional.of and passes it on to
   * the general factory.
   */
  public static AnmMonitorIpcFunctions newInstance(IpcClientSession session,
      TraceAnchorFactory anchorFactory) {
    return newInstance(session, PbOptional.of(anchorFactory));
  }

  /**
   * Both convenience overloads end here, and this is the only code that calls the private
   * constructor, so every instance is built the same way.
   */
  public static AnmMonitorIpcFunctions newInstance(IpcClientSession session,
      PbOptional<TraceAnchorFactory> anchorFactory) {
    return new AnmMonitorIpcFunctions(session, anchorFactory);
  }

  /**
   * Session shared by all requests of this instance. The constructor is its only assignment, and
   * onRelease hands it back, so requests must not be issued after release.
   */
  private IpcClientSession fixSession;

  private AnmMonitorIpcFunctions(IpcClientSession session,
      PbOptional<TraceAnchorFactory> anchorFactory) {

    // The base class must be initialised with SORT before the session is retained, as Java
    // requires the super call to come first.
    super(SORT);

    // Retains the caller's session so this object holds its own reference to it. The matching
    // References.cleanup call is in onRelease.
    this.fixSession = References.retain(session);

  }

  /**
   * Cancels a call-history export. The result type is PbOptional<Void>, unlike the PbVoid result
   * of the event-log cancel, so callers must handle each shape separately.
   */
  public PbFutureResult<PbOptional<Void>, PbException> exportCallHistoryCancel(
      AnynodemonCallHistoryExportCancelRequestData requestData) {
    // Every operation locks on the inherited isMonitor object, so the release check and the
    // creation of the request happen as one step with respect to other callers on this instance.
    synchronized (isMonitor) {
      // Runs before the request is built: if checkReleased throws, no request is created and
      // nothing is sent over the session.
      checkReleased();
      // Only the future is returned; this class keeps no reference to the request object, so the
      // caller's future is the sole handle on the outcome.
      return AnmMonitorExportCallHistoryCancelRequest.newInstance(fixSession, requestData)
          .getResult();
    }
  }

  /**
   * Sends a heartbeat for a running call-history export, built from the caller's request data with
   * no PbDuration argument.
   */
  public PbFutureResult<PbOptional<Void>, PbException> exportCallHistoryHeartbeat(
      AnynodemonCallHistoryExportHeartbeatRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorExportCallHistoryHeartbeatRequest.newInstance(fixSession, requestData)
          .getResult();
    }
  }

  /**
   * Asks a started call-history export for its next step and returns progress data. It is one of
   * four export calls that pass a fixed PbDuration of 180000.
   */
  public PbFutureResult<AnynodemonCallHistoryExportProgressData,
      PbException> exportCallHistoryProceed(
          AnynodemonCallHistoryExportProceedRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      // The PbDuration is wrapped in PbOptional.of, so this request always receives a value rather
      // than an empty optional.
      return AnmMonitorExportCallHistoryProceedRequest
          .newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(180000))).getResult();
    }
  }

  /**
   * Starts a call-history export from a filter. It returns the same progress type as
   * exportCallHistoryProceed and uses the same fixed PbDuration of 180000.
   */
  public PbFutureResult<AnynodemonCallHistoryExportProgressData,
      PbException> exportCallHistoryStart(AnynodemonCallHistoryExportFilter filter) {
    synchronized (isMonitor) {
      checkReleased();
      // This request is built from the filter alone plus the fixed duration, with no separate
      // request-data object.
      return AnmMonitorExportCallHistoryStartRequest.newInstance(fixSession, filter, PbOptional.of(PbDuration.valueOf(180000)))
          .getResult();
    }
  }

  /**
   * Cancels an event-log export. The result is PbVoid, whereas the call-history counterpart yields
   * PbOptional<Void>.
   */
  public PbFutureResult<PbVoid, PbException> exportEventLogCancel(
      AnynodemonEventLogExportCancelRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      // No PbDuration is passed here, which matches the other cancel and heartbeat wrappers.
      return AnmMonitorExportEventLogCancelRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Heartbeat for a running event-log export, mirroring exportCallHistoryHeartbeat but returning
   * PbVoid.
   */
  public PbFutureResult<PbVoid, PbException> exportEventLogHeartbeat(
      AnynodemonEventLogExportHeartbeatRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorExportEventLogHeartbeatRequest.newInstance(fixSession, requestData)
          .getResult();
    }
  }

  /**
   * Continues an event-log export and returns its progress data. It uses the same fixed PbDuration
   * of 180000 as the call-history proceed call.
   */
  public PbFutureResult<AnynodemonEventLogExportProgressData,
      PbException> exportEventLogProceed(AnynodemonEventLogExportProceedRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorExportEventLogProceedRequest.newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(180000)))
          .getResult();
    }
  }

  /**
   * Starts an event-log export from a filter, using the fixed PbDuration of 180000 as the other
   * export start and proceed calls do.
   */
  public PbFutureResult<AnynodemonEventLogExportProgressData, PbException> exportEventLogStart(
      AnynodemonEventLogExportFilter filter) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorExportEventLogStartRequest.newInstance(fixSession, filter, PbOptional.of(PbDuration.valueOf(180000))).getResult();
    }
  }

  /**
   * Takes no arguments; the request is built from the session alone and the future yields the UCMA
   * version response.
   */
  public PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException> getUcmaVersion() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorGetUcmaVersionRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the version response for the monitored side.
   */
  public PbFutureResult<AnynodeMonitorGetVersionResponseData, PbException> getVersion() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorGetVersionRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards a change-notification request. It is the only wrapper that passes Integer.MAX_VALUE
   * (2147483647) as its PbDuration, far above the 180000 and 40000 used elsewhere.
   */
  public PbFutureResult<AnynodeMonitorNotifyChangesResponseData,
      PbException> notifyChanges(AnynodeMonitorNotifyChangesRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      // PbDuration.valueOf receives an int here; Integer.MAX_VALUE is the largest value that
      // parameter can take.
      return AnmMonitorNotifyChangesRequest
          .newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(Integer.MAX_VALUE)))
          .getResult();
    }
  }

  /**
   * The future yields an AadStatusList directly instead of a response-data wrapper.
   */
  public PbFutureResult<AadStatusList, PbException> queryAadStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryAadStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * The parameter is a filter even though it is named requestData; it is passed unchanged to the
   * request.
   */
  public PbFutureResult<AnmMonitorQueryActiveCallsResponseData,
      PbException> queryActiveCalls(AnmMonitorQueryActiveCallsFilter requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryActiveCallsRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Takes no arguments and returns the active-counter response.
   */
  public PbFutureResult<AnynodeMonitorQueryActiveCountersResponseData,
      PbException> queryActiveCounters() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryActiveCountersRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's call-history query unchanged and returns the matching response data.
   */
  public PbFutureResult<AnmMonitorQueryCallHistoryResponseData,
      PbException> queryCallHistory(AnmMonitorQueryCallHistoryRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryCallHistoryRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * The no-argument form builds a different request class from the identifier overload and yields
   * PbVoid, so no identifier comes back from it.
   */
  public PbFutureResult<PbVoid, PbException> suspendCallHistory() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorSuspendCallHistoryRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * The identifier is optional and is passed through unchanged: empty starts a suspension, the
   * identifier of an earlier reply extends it. It is undone by a later resumeCallHistory call.
   */
  public PbFutureResult<AnmMonitorSuspendCallHistoryResponseData, PbException> suspendCallHistory(
      PbOptional<String> identifier) {
    synchronized (isMonitor) {
      checkReleased();
      // The optional identifier is passed to the request as given, including when it is empty.
      return AnmMonitorSuspendCallHistoryWithIdentifierRequest.newInstance(fixSession, identifier).getResult();
    }
  }

  /**
   * Takes no arguments and yields PbVoid; the counterpart of both suspendCallHistory forms.
   */
  public PbFutureResult<PbVoid, PbException> resumeCallHistory() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorResumeCallHistoryRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's message-history query and returns its response data.
   */
  public PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, PbException> queryMessageHistory(
      AnynodeMonitorQueryMessageHistoryRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryMessageHistoryRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Returns the shared database-state response type, which is also used by the call-history and
   * event-log database-state calls. Callers can tell the three apart only by which method they
   * called.
   */
  public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData,
      PbException> queryMessageHistoryDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryMessageHistoryDatabaseStateRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Message history has only the identifier form of suspend; the optional identifier goes to the
   * request unchanged.
   */
  public PbFutureResult<AnmMonitorSuspendMessageHistoryResponseData, PbException> suspendMessageHistory(
      PbOptional<String> identifier) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorSuspendMessageHistoryRequest.newInstance(fixSession, identifier).getResult();
    }
  }

  /**
   * Yields PbVoid; it is the counterpart of suspendMessageHistory.
   */
  public PbFutureResult<PbVoid, PbException> resumeMessageHistory() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorResumeMessageHistoryRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Runs a CDR hook probe with the caller's options and returns the probe result.
   */
  public PbFutureResult<CdrhookProbeResult, PbException> probeCdrhook(CdrhookProbeOptions probeOptions) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorCdrhookProbeRequest.newInstance(fixSession, probeOptions).getResult();
    }
  }

  /**
   * Runs a SIP capture probe with the caller's options; it has the same structure as probeCdrhook.
   */
  public PbFutureResult<SipcapProbeResult, PbException> probeSipcap(SipcapProbeOptions probeOptions) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorSipcapProbeRequest.newInstance(fixSession, probeOptions).getResult();
    }
  }

  /**
   * Database state for call history, using the same response type as the message-history and
   * event-log variants.
   */
  public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData,
      PbException> queryCallHistoryDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryCallHistoryDatabaseStateRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's system-info request for call history and returns its response data.
   */
  public PbFutureResult<AnmMonitorQueryCallHistorySystemInfoResponseData,
      PbException> queryCallHistorySystemInfo(
          AnmMonitorQueryCallHistorySystemInfoRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryCallHistorySystemInfoRequest.newInstance(fixSession, requestData)
          .getResult();
    }
  }

  /**
   * Takes no arguments and returns the certificate response.
   */
  public PbFutureResult<AnynodeMonitorQueryCertificatesResponseData,
      PbException> queryCertificates() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryCertificatesRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * The method is named queryConditions, but it builds the condition-status request and returns
   * its response type.
   */
  public PbFutureResult<AnynodeMonitorQueryConditionStatusResponseData,
      PbException> queryConditions() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryConditionStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's event-log query unchanged and returns the matching response data.
   */
  public PbFutureResult<AnynodeMonitorQueryEventLogResponseData,
      PbException> queryEventLog(AnynodeMonitorQueryEventLogRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryEventLogRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Database state for the event log, using the same response type as the other database-state
   * calls.
   */
  public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData,
      PbException> queryEventlogDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryEventLogDatabaseStateRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Returns a list of event-log system identifiers rather than a response-data wrapper.
   */
  public PbFutureResult<AnmMonitorEventlogSystemIdentifierList,
      PbException> queryEventLogSystemIdentifier() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryEventLogSystemIdentifierRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the LDAP status response.
   */
  public PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData,
      PbException> queryLdapStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryLdapStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the license response.
   */
  public PbFutureResult<AnynodeMonitorQueryLicensesResponseData,
      PbException> queryLicenses() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryLicensesRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Returns a raw PbStore instead of a typed response. Only updateCsConfig shares this result
   * type.
   */
  public PbFutureResult<PbStore, PbException> queryMetaData(
      AnynodeMonitorQueryMetaDataRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryMetaDataRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Takes no arguments and returns the network-interface response.
   */
  public PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData,
      PbException> queryNetworkInterfaces() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryNetworkInterfacesRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the node list response. The status of those nodes comes from
   * queryNodesStatus.
   */
  public PbFutureResult<AnynodeMonitorQueryNodesResponseData,
      PbException> queryNodes() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryNodesRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the node-status response.
   */
  public PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData,
      PbException> queryNodesStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryNodesStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * The method name is lower-cased while the request and response types keep the NUMVALRT
   * spelling; the same pattern holds for the RESTRT and USR status calls below.
   */
  public PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData,
      PbException> queryNumvalrtStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryNumvalrtStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's resource-usage request and returns its response data.
   */
  public PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData,
      PbException> queryResourceUsage(
          AnynodeMonitorQueryResourceUsageRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryResourceUsageRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Takes no arguments and returns the RESTRT status response.
   */
  public PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData,
      PbException> queryRestrtStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryRestrtStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the SIP proxy status response.
   */
  public PbFutureResult<AnynodeMonitorQuerySipProxyStatusResponseData,
      PbException> querySipProxyStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQuerySipProxyStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the USRLDAP status response.
   */
  public PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData,
      PbException> queryUsrldapStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryUsrldapStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the USRDB status response.
   */
  public PbFutureResult<AnynodeMonitorQueryUSRDBStatusResponseData,
      PbException> queryUsrdbStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryUsrdbStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the USRRT status response.
   */
  public PbFutureResult<AnynodeMonitorQueryUSRRTStatusResponseData,
      PbException> queryUsrrtStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryUsrrtStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's statistics request and returns the statistics response data.
   */
  public PbFutureResult<AnmMonitorQueryStatisticsResponseData,
      PbException> queryStatistics(AnmMonitorQueryStatisticsRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryStatisticsRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Takes no arguments and returns the system-status response.
   */
  public PbFutureResult<AnynodeMonitorQuerySystemStatusResponseData,
      PbException> querySystemStatus() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQuerySystemStatusRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Takes no arguments and returns the time-zone response.
   */
  public PbFutureResult<AnynodeMonitorQueryTimezoneResponseData,
      PbException> queryTimezone() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorQueryTimezoneRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Forwards the caller's reset request for call history and returns its response data.
   */
  public PbFutureResult<AnmMonitorResetCallHistoryResponseData,
      PbException> resetCallHistory(AnmMonitorResetCallHistoryRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorResetCallHistoryRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Takes a plain String identifier rather than a request-data object, and yields PbVoid.
   */
  public PbFutureResult<PbVoid, PbException> terminateRegisteredClient(String identifier) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorTerminateRegisteredClientRequest.newInstance(fixSession, identifier)
          .getResult();
    }
  }

  /**
   * Forwards the caller's event-message request and returns the response data.
   */
  public PbFutureResult<AnynodeMonitorGetEventMessagesResponseData,
      PbException> getEventMessages(AnynodeMonitorGetEventMessagesRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorGetEventMessagesRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Forwards the caller's event-log reset request and returns its response data.
   */
  public PbFutureResult<AnynodeMonitorResetEventLogResponseData,
      PbException> resetEventLog(AnynodeMonitorResetEventLogRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorResetEventLogRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * The no-argument form yields PbVoid and builds a different request class from the identifier
   * overload.
   */
  public PbFutureResult<PbVoid, PbException> suspendEventLog() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorSuspendEventLogRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Works like suspendCallHistory(PbOptional) but for the event log; it is undone by resumeEventLog.
   */
  public PbFutureResult<AnmMonitorSuspendEventLogResponseData, PbException> suspendEventLog(
      PbOptional<String> identifier) {
    synchronized (isMonitor) {
      checkReleased();
      // The optional identifier reaches the request unchanged.
      return AnmMonitorSuspendEventLogWithIdentifierRequest.newInstance(fixSession, identifier).getResult();
    }
  }

  /**
   * Takes no arguments and yields PbVoid; it is the counterpart of both suspendEventLog forms.
   */
  public PbFutureResult<PbVoid, PbException> resumeEventLog() {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorResumeEventLogRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * The method is named terminateCall, but it sends the caller's terminate-session request data
   * and returns the terminate-session response.
   */
  public PbFutureResult<AnynodeMonitorTerminateSessionResponseData,
      PbException> terminateCall(AnynodeMonitorTerminateSessionRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorTerminateCallRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Sends a configuration PbStore and returns a PbStore. It uses a request class from the csipc
   * package with a fixed PbDuration of 40000, the only non-monitor request here that passes a
   * duration.
   */
  public PbFutureResult<PbStore, PbException> updateCsConfig(PbStore csConfig) {
    synchronized (isMonitor) {
      checkReleased();
      return CsipcUpdateRequest.newInstance(fixSession, csConfig, PbOptional.of(PbDuration.valueOf(40000)))
          .getResult();
    }
  }

  /**
   * The resource-file wrappers each return a Boolean future, except listing, and pass the ResName
   * arguments through unchanged.
   */
  public PbFutureResult<Boolean, PbException> resFileCreateDirectory(ResName path) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileCreateDirectoryRequest.newInstance(fixSession, path).getResult();
    }
  }

  /**
   * The recursive flag is forwarded as given; this wrapper does not decide how a non-empty
   * directory is treated.
   */
  public PbFutureResult<Boolean, PbException> resFileDeleteDirectory(ResName path,
      boolean recursive) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileDeleteDirectoryRequest.newInstance(fixSession, path, recursive).getResult();
    }
  }

  /**
   * Deletes the file named by path; the outcome arrives as a Boolean in the future.
   */
  public PbFutureResult<Boolean, PbException> resFileDelete(ResName path) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileDeleteRequest.newInstance(fixSession, path).getResult();
    }
  }

  /**
   * Reports through a Boolean future whether path exists; the request is built from the session
   * and path only.
   */
  public PbFutureResult<Boolean, PbException> resFileExists(ResName path) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileExistsRequest.newInstance(fixSession, path).getResult();
    }
  }

  /**
   * Reports through a Boolean future whether path is a directory.
   */
  public PbFutureResult<Boolean, PbException> resFileIsDirectory(ResName path) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileIsDirectoryRequest.newInstance(fixSession, path).getResult();
    }
  }

  /**
   * The only resource-file call whose future holds a PbOptional<ResDirectory> instead of a
   * Boolean, so callers must handle the empty case.
   */
  public PbFutureResult<PbOptional<ResDirectory>, PbException> resFileListDirectory(ResName path) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileListDirectoryRequest.newInstance(fixSession, path).getResult();
    }
  }

  /**
   * Takes both the current path and the new name as ResName values and passes them in that order.
   */
  public PbFutureResult<Boolean, PbException> resFileRename(ResName path, ResName newName) {
    synchronized (isMonitor) {
      checkReleased();
      return ResFileRenameRequest.newInstance(fixSession, path, newName).getResult();
    }
  }

  /**
   * Forwards the caller's event-log write request and returns its response data.
   */
  public PbFutureResult<AnynodeMonitorWriteEventLogResponseData,
      PbException> writeEventLog(AnynodeMonitorWriteEventLogRequestData requestData) {
    synchronized (isMonitor) {
      checkReleased();
      return AnmMonitorWriteEventLogRequest.newInstance(fixSession, requestData).getResult();
    }
  }

  /**
   * Releases the session reference taken by References.retain in the constructor. After that, the
   * shared session is no longer held by this object.
   */
  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }

}
