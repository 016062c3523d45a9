/*
 * Wraps a remote monitor connection behind one release-checked, lock-guarded object. Status values
 * and their change signals are read from a MonitorStatusCache, while requests travel over the
 * current XzwoSystemSession. Each public method of MonitorBackend takes its own monitor, checks
 * release and forwards to the nested Imp, which takes its monitor in turn and either consults the
 * cache or sends the request. A Task owned by Imp tracks the session establisher, swaps intSession
 * when it changes and fires the connected and remote-address signals. Without a session, requests
 * fail at once, and release halts the task before Imp lets go of its resources.
 */
package de.galberex.anfe.monitor;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteIpcClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorSuspendCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorSuspendEventLogResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorSuspendMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrdbStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistory;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportCancelRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportHeartbeatRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProceedRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProgressData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryMetaDataRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionResponseData;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeOptions;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeResult;
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.base.refcount.TransformedReferenceCountedFutureResult;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseData;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * The anynodefe monitor backend.
 */
public final class MonitorBackend
    extends BaseReferenceCountedObject {

  /**
   * Sort under which the reference-counting base tracks instances of the outer class. Imp
   * registers a separate SORT, so the two objects are counted apart even though one owns the
   * other.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorBackend.class);

  /**
   * The outer methods take this object's monitor and then Imp's, always in that order. Any new
   * code that locks both must keep the same order.
   */
  private final Imp imp;

  /**
   * This factory is the only way to create a backend, since the constructor is private. The
   * returned object already has its task scheduled, so the caller must release it to halt the task
   * and let go of the establisher.
   */
  public static MonitorBackend newInstance(
      XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
      CsConfigurationService anynodemonCsConfigurationService,
      TraceAnchorFactory anchorFactory) {

    return new MonitorBackend(
        anynodemonSessionEstablisher,
        anynodemonCsConfigurationService,
        anchorFactory);
  }

  /**
   * The background task is started inside the constructor, so session tracking is already running
   * when newInstance returns.
   */
  private MonitorBackend(
      XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
      CsConfigurationService anynodemonCsConfigurationService,
      TraceAnchorFactory anchorFactory) {

    // Base setup comes first because isMonitor and checkReleased, which every method below uses,
    // are not declared in this class and come from BaseReferenceCountedObject.
    super(SORT);

    // Imp checks the establisher and anchor factory for null and anchors its trace stream. If that
    // throws, start is never reached and no session tracking begins.
    imp = new Imp(
        anynodemonSessionEstablisher,
        anynodemonCsConfigurationService,
        anchorFactory);

    // From here on the task may swap intSession and fire Imp's signals, so two calls to
    // isConnected on a fresh backend can already disagree.
    imp.start();
  }

  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    // Every public method fails through checkReleased once the backend has been released,
    // including the signal add and remove methods.
    synchronized (isMonitor) {
      // Release is checked on the outer object before Imp is touched, so a released backend fails
      // here even when the factory is null, which Imp alone would reject as an argument error.
      checkReleased();

      // Imp takes its own monitor inside this call, nested within the outer one. That is the lock
      // order every forwarder in this class keeps.
      imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * The result is a snapshot, because the task may install or drop a session right after this
   * returns. To follow changes, register with addConnectedUpdatedSignalable and read this again
   * after each notification.
   */
  public boolean isConnected() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.isConnected();
    }
  }

  /**
   * The address is read from the live session, not the cache. It is empty when no session is held,
   * and also when the session itself reports no local address.
   */
  public PbOptional<InAddress> getLocalAddress() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getLocalAddress();
    }
  }

  /**
   * The task compares this same value between the old and new session to decide whether the
   * remote-address signal fires. Empty on both sides counts as equal.
   */
  public PbOptional<InAddress> getRemoteAddress() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getRemoteAddress();
    }
  }

  /**
   * The value is taken from the status cache, and this method issues no session request.
   */
  public PbOptional<MonitorActiveSessionCountTable> getActiveSessionCounts() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getActiveSessionCounts();
    }
  }

  /**
   * This pairs with addActiveSessionsChangedSignalable, so read it again after each notification
   * to get the new value.
   */
  public PbOptional<MonitorActiveSessions> getActiveSessions() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getActiveSessions();
    }
  }

  /**
   * The call history, event log and message history databases each have their own state getter and
   * change signal, and all three share the MonitorDatabaseState type.
   */
  public PbOptional<MonitorDatabaseState> getCallHistoryDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getCallHistoryDatabaseState();
    }
  }

  /**
   * This is the cached state of the event log database. Changes are announced through
   * addEventlogDatabaseStateChangedSignalable.
   */
  public PbOptional<MonitorDatabaseState> getEventlogDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getEventlogDatabaseState();
    }
  }

  /**
   * The certificate list is returned as the cache getter of the same name returns it.
   */
  public PbOptional<MonitorCertificateStatusList> getCertificateStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getCertificateStatuses();
    }
  }

  /**
   * The change signal for this list is registered through add and remove methods that use the
   * Conditions spelling on Imp and on the cache.
   */
  public PbOptional<ConditionStatusList> getConditionStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getConditionStatuses();
    }
  }

  /**
   * This returns the cached value in seconds as an Integer. queryTimezone below instead sends a
   * request to the monitor and needs a session.
   */
  public PbOptional<Integer> getCoreTimezoneSeconds() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getCoreTimezoneSeconds();
    }
  }

  /**
   * This returns the last list held by the cache, while refreshLdapStatuses asks the cache to
   * fetch a new one.
   */
  public PbOptional<MonitorLdapStatusList> getLdapStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getLdapStatuses();
    }
  }

  /**
   * The returned future fails with MonitorBackendException when the status cache's refresh fails.
   */
  public PbFutureResult<MonitorLdapStatusList, MonitorBackendException> refreshLdapStatuses() {
    // Both monitors are held only while the future is built. It may complete after they are
    // released, so completion code must not rely on either lock.
    synchronized (isMonitor) {
      checkReleased();

      return imp.refreshLdapStatuses();
    }
  }
  /**
   * The list type is MonitorRequestRouterStatusList, and the cache getter uses the same SipProxy
   * name as this method.
   */
  public PbOptional<MonitorRequestRouterStatusList> getSipProxyStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getSipProxyStatuses();
    }
  }

  /**
   * The returned future fails with MonitorBackendException when the status cache's refresh fails.
   */
  public PbFutureResult<MonitorRequestRouterStatusList, MonitorBackendException> refreshSipProxyStatuses() {
    // As with the LDAP refresh, only the future's creation runs under the locks, and on success
    // its value is the list the cache produced.
    synchronized (isMonitor) {
      checkReleased();

      return imp.refreshSipProxyStatuses();
    }
  }

  /**
   * This is the cached state of the message history database, the third of the three database
   * states.
   */
  public PbOptional<MonitorDatabaseState> getMessageHistoryDatabaseState() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getMessageHistoryDatabaseState();
    }
  }


  /**
   * This returns the cached AadStatusList, and refreshAzureActiveDirectoryStatuses below requests
   * a fresh one.
   */
  public PbOptional<AadStatusList> getAzureActiveDirectoryStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getAzureActiveDirectoryStatuses();
    }
  }

  /**
   * The future fails with a MonitorBackendException that wraps the cache's exception. On success
   * it yields the cache's list unchanged.
   */
  public PbFutureResult<AadStatusList, MonitorBackendException> refreshAzureActiveDirectoryStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.refreshAzureActiveDirectoryStatuses();
    }
  }

  /**
   * The cached license status list is read without contacting the monitor.
   */
  public PbOptional<MonitorLicenseStatusList> getLicenseStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getLicenseStatuses();
    }
  }

  /**
   * This returns the cached network interface list, and its change signal is
   * addNetworkInterfaceStatusesChangedSignalable.
   */
  public PbOptional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getNetworkInterfaceStatuses();
    }
  }

  /**
   * The node detail list is kept apart from getNodeStatuses below, and each has its own change
   * signal.
   */
  public PbOptional<MonitorNodeDetailStatusList> getNodeDetailStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getNodeDetailStatuses();
    }
  }

  /**
   * The value is read from and written to the status cache, and it applies to how that cache
   * notifies changes.
   */
  public PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime() {
    // The value is read under both monitors, so through this backend it never interleaves with
    // setNotifyChangesMinimumWaitTime.
    synchronized (isMonitor) {
      checkReleased();

      return imp.getNotifyChangesMinimumWaitTime();
    }
  }

  /**
   * The boolean result comes straight from the status cache.
   */
  public boolean setNotifyChangesMinimumWaitTime(PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime) {
    // This setting governs only the signals owned by the cache. The connected and remote-address
    // signals in Imp are asserted as soon as the task sees a change.
    synchronized (isMonitor) {
      checkReleased();

      return imp.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
    }
  }

  /**
   * This returns the cached node status list. getNodeDetailStatuses returns the detailed variant.
   */
  public PbOptional<MonitorNodeStatusList> getNodeStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getNodeStatuses();
    }
  }

  /**
   * The cached Numvalrt status list is passed through from the cache getter of the same name.
   */
  public PbOptional<MonitorNumvalrtStatusList> getNumvalrtStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getNumvalrtStatuses();
    }
  }

  /**
   * The cached Restrt status list is passed through unchanged.
   */
  public PbOptional<MonitorRestrtStatusList> getRestrtStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getRestrtStatuses();
    }
  }

  /**
   * This returns the cached Usrldap status list, and its change signal is
   * addUsrldapStatusesChangedSignalable.
   */
  public PbOptional<MonitorUsrldapStatusList> getUsrldapStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getUsrldapStatuses();
    }
  }

  /**
   * The cached Usrdb status list is passed through unchanged.
   */
  public PbOptional<MonitorUsrdbStatusList> getUsrdbStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getUsrdbStatuses();
    }
  }

  /**
   * The cached Usrrt status list is passed through unchanged.
   */
  public PbOptional<MonitorUsrrtStatusList> getUsrrtStatuses() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getUsrrtStatuses();
    }
  }

  /**
   * This returns the cached PbRuntimeInfo. Its change signal uses the Changed suffix, while the
   * system resource signals use Updated.
   */
  public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getRuntimeInfo();
    }
  }

  /**
   * This returns the cached current system resource status. getSystemResourceStatusHistory returns
   * the separate history type.
   */
  public PbOptional<SystemResourceStatus> getSystemResourceStatus() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getSystemResourceStatus();
    }
  }

  /**
   * The cached SystemResourceStatusHistory is announced by its own Updated signal, separate from
   * the current-status signal.
   */
  public PbOptional<SystemResourceStatusHistory> getSystemResourceStatusHistory() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getSystemResourceStatusHistory();
    }
  }

  /**
   * This returns the cached SystemStatus.
   */
  public PbOptional<SystemStatus> getSystemStatus() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getSystemStatus();
    }
  }

  /**
   * The cached MonitorUcmaVersion is passed through from the cache.
   */
  public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getUcmaVersion();
    }
  }

  /**
   * The returned result counts references. The caller must release it and the client it yields.
   */
  public ReferenceCountedFutureResult<ResourceFileStreamReadClient, MonitorBackendException> newFileStreamRead(
      ResourceFileStreamReadIpcOptions options, TraceAnchorFactory anchorFactory) {
    // The anchor factory goes straight to the IPC client, so the stream's trace is anchored where
    // the caller chooses rather than under this backend's stream.
    synchronized (isMonitor) {
      checkReleased();

      return imp.newFileStreamRead(options, anchorFactory);
    }
  }

  /**
   * The returned result counts references. The caller must release it and the client it yields.
   */
  public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, MonitorBackendException> newFileStreamWrite(
      ResourceFileStreamWriteOptions options, TraceAnchorFactory anchorFactory) {
    // This follows the pattern of newFileStreamRead with the write client types. Write client
    // failures are converted into MonitorBackendException.
    synchronized (isMonitor) {
      checkReleased();

      return imp.newFileStreamWrite(options, anchorFactory);
    }
  }

  /**
   * This fails at once with MonitorBackendNoIpcServiceException while no session is established.
   * The other request methods below behave the same way.
   */
  public PbFutureResult<PbVoid, ? extends MonitorBackendException> suspendCallHistory() {
    // This form takes no identifier and yields PbVoid, whereas the overload that takes an
    // identifier returns the monitor's response data.
    synchronized (isMonitor) {
      checkReleased();

      return imp.suspendCallHistory();
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeCallHistory() {
    // There is no identifier overload for resuming, and the result carries no data, only success
    // or failure.
    synchronized (isMonitor) {
      checkReleased();

      return imp.resumeCallHistory();
    }
  }

  /**
   * Suspends the call history, event log or message history database for a backup; the identifier
   * names the holder of the suspension.
   */
  public PbFutureResult<AnmMonitorSuspendCallHistoryResponseData, ? extends MonitorBackendException> suspendCallHistory(PbOptional<String> identifier) {
    // The optional identifier is forwarded as is, so an empty optional reaches the monitor
    // unchanged.
    synchronized (isMonitor) {
      checkReleased();

      return imp.suspendCallHistory(identifier);
    }
  }

  public PbFutureResult<AnmMonitorSuspendEventLogResponseData, ? extends MonitorBackendException> suspendEventLog(PbOptional<String> identifier) {
    // This is the event log counterpart of the identifier-taking suspendCallHistory and returns
    // AnmMonitorSuspendEventLogResponseData.
    synchronized (isMonitor) {
      checkReleased();

      return imp.suspendEventLog(identifier);
    }
  }

  public PbFutureResult<AnmMonitorSuspendMessageHistoryResponseData, ? extends MonitorBackendException> suspendMessageHistory(PbOptional<String> identifier) {
    // This is the message history counterpart and returns
    // AnmMonitorSuspendMessageHistoryResponseData. Unlike the other two databases, message history
    // has no suspend method without an identifier.
    synchronized (isMonitor) {
      checkReleased();

      return imp.suspendMessageHistory(identifier);
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeMessageHistory() {
    // This resumes message history and yields PbVoid on success.
    synchronized (isMonitor) {
      checkReleased();

      return imp.resumeMessageHistory();
    }
  }

  public PbFutureResult<AnmMonitorResetCallHistoryResponseData, ? extends MonitorBackendException> resetCallHistory(
      AnmMonitorResetCallHistoryRequestData data) {
    // The request data is sent unchanged, and the monitor's AnmMonitorResetCallHistoryResponseData
    // is returned.
    synchronized (isMonitor) {
      checkReleased();

      return imp.resetCallHistory(data);
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> terminateRegisteredClient(String identifier) {
    // The identifier string is handed to the monitor call as given, and the result carries no
    // data.
    synchronized (isMonitor) {
      checkReleased();

      return imp.terminateRegisteredClient(identifier);
    }
  }

  public PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, ? extends MonitorBackendException> getEventMessages(
      AnynodeMonitorGetEventMessagesRequestData data) {
    // The request and the response both pass through without change.
    synchronized (isMonitor) {
      checkReleased();

      return imp.getEventMessages(data);
    }
  }

  public PbFutureResult<AnynodeMonitorQueryEventLogResponseData, ? extends MonitorBackendException> queryEventLog(
      AnynodeMonitorQueryEventLogRequestData data) {
    // The query data is forwarded unchanged, and the response is the monitor's
    // AnynodeMonitorQueryEventLogResponseData.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryEventLog(data);
    }
  }

  public PbFutureResult<AnmMonitorEventlogSystemIdentifierList, ? extends MonitorBackendException> queryEventLogSystemIdentifier() {
    // This takes no arguments and yields an AnmMonitorEventlogSystemIdentifierList from the
    // monitor.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryEventLogSystemIdentifier();
    }
  }

  public PbFutureResult<AnynodeMonitorResetEventLogResponseData, ? extends MonitorBackendException> resetEventLog(
      AnynodeMonitorResetEventLogRequestData data) {
    // The reset request data is forwarded, and the monitor's response data is returned.
    synchronized (isMonitor) {
      checkReleased();

      return imp.resetEventLog(data);
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> suspendEventLog() {
    // This is the argumentless form of suspendEventLog. It yields PbVoid, while the identifier
    // form returns response data.
    synchronized (isMonitor) {
      checkReleased();

      return imp.suspendEventLog();
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeEventLog() {
    // This resumes the event log, and the result carries no data.
    synchronized (isMonitor) {
      checkReleased();

      return imp.resumeEventLog();
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> exportEventLogCancel(
      AnynodemonEventLogExportCancelRequestData requestData) {
    // There are four export calls. Start and proceed yield AnynodemonEventLogExportProgressData,
    // while heartbeat and cancel yield PbVoid.
    synchronized (isMonitor) {
      checkReleased();

      return imp.exportEventLogCancel(requestData);
    }
  }

  public PbFutureResult<PbVoid, ? extends MonitorBackendException> exportEventLogHeartbeat(
      AnynodemonEventLogExportHeartbeatRequestData requestData) {
    // The heartbeat request data is forwarded unchanged, and only success or failure is reported.
    synchronized (isMonitor) {
      checkReleased();

      return imp.exportEventLogHeartbeat(requestData);
    }
  }

  public PbFutureResult<AnynodemonEventLogExportProgressData, ? extends MonitorBackendException> exportEventLogProceed(
      AnynodemonEventLogExportProceedRequestData requestData) {
    // Proceed returns progress data from the monitor, the same type that exportEventLogStart
    // returns.
    synchronized (isMonitor) {
      checkReleased();

      return imp.exportEventLogProceed(requestData);
    }
  }

  public PbFutureResult<AnynodemonEventLogExportProgressData, ? extends MonitorBackendException> exportEventLogStart(
      AnynodemonEventLogExportFilter filter) {
    // The filter is sent to the monitor, and the monitor's progress data is returned.
    synchronized (isMonitor) {
      checkReleased();

      return imp.exportEventLogStart(filter);
    }
  }

  public PbFutureResult<AnynodeMonitorWriteEventLogResponseData, ? extends MonitorBackendException> writeEventLog(
      AnynodeMonitorWriteEventLogRequestData data) {
    // The write request goes to the monitor unchanged, and the monitor's response data is
    // returned.
    synchronized (isMonitor) {
      checkReleased();

      return imp.writeEventLog(data);
    }
  }

  public PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, ? extends MonitorBackendException> queryMessageHistory(
      AnynodeMonitorQueryMessageHistoryRequestData data) {
    // For the message history query, the request and the response both pass through unchanged.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryMessageHistory(data);
    }
  }

  public PbFutureResult<AnmMonitorQueryStatisticsResponseData, ? extends MonitorBackendException> queryStatistics(
      AnmMonitorQueryStatisticsRequestData data) {
    // For the statistics query, the request data is forwarded and the response is returned as
    // received.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryStatistics(data);
    }
  }

  /**
   * Lets anynode monitor try a CDR Event Notification client with the given options.
   */
  public PbFutureResult<CdrhookProbeResult, ? extends MonitorBackendException> probeCdrhook(
      CdrhookProbeOptions probeOptions) {
    // The probe options are forwarded unchanged, and the CdrhookProbeResult is returned as
    // received.
    synchronized (isMonitor) {
      checkReleased();

      return imp.probeCdrhook(probeOptions);
    }
  }

  /**
   * Lets anynode monitor try a SIP capture agent with the given options.
   */
  public PbFutureResult<SipcapProbeResult, ? extends MonitorBackendException> probeSipcap(
      SipcapProbeOptions probeOptions) {
    // The SipcapProbeResult is returned as received from the monitor.
    synchronized (isMonitor) {
      checkReleased();

      return imp.probeSipcap(probeOptions);
    }
  }

  public PbFutureResult<PbStore, ? extends MonitorBackendException> queryMetaData(
      AnynodeMonitorQueryMetaDataRequestData data) {
    // The result is a raw PbStore, passed through without interpretation.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryMetaData(data);
    }
  }

  public PbFutureResult<AnynodeMonitorQueryTimezoneResponseData, ? extends MonitorBackendException> queryTimezone() {
    // Unlike getCoreTimezoneSeconds, this sends a request over the session and fails at once
    // without one.
    synchronized (isMonitor) {
      checkReleased();

      return imp.queryTimezone();
    }
  }

  public PbFutureResult<AnynodeMonitorGetVersionResponseData, ? extends MonitorBackendException> getVersion() {
    // The version is requested from the monitor on each call, and this class stores no copy of it.
    synchronized (isMonitor) {
      checkReleased();

      return imp.getVersion();
    }
  }

  /**
   * This is sent to the monitor as terminateCall.
   */
  public PbFutureResult<AnynodeMonitorTerminateSessionResponseData, ? extends MonitorBackendException> terminateSession(
      AnynodeMonitorTerminateSessionRequestData data) {
    // The request and response keep their TerminateSession type names on both sides of the renamed
    // remote call.
    synchronized (isMonitor) {
      checkReleased();

      return imp.terminateSession(data);
    }
  }

  public PbFutureResult<PbStore, MonitorBackendException> updateCsConfig(PbStore csConfig) {
    // The error type is declared as exactly MonitorBackendException rather than a wildcard, so
    // callers can handle it without a cast.
    synchronized (isMonitor) {
      checkReleased();

      return imp.updateCsConfig(csConfig);
    }
  }

  /**
   * The signal fires once per change and is then replaced, so the listener must add itself again
   * after each notification.
   */
  public void addRemoteAddressUpdatedSignalable(Signalable signalable) {
    // The registration goes to a signal held by Imp, not to the status cache.
    synchronized (isMonitor) {
      checkReleased();

      imp.addRemoteAddressUpdatedSignalable(signalable);
    }
  }

  public void removeRemoteAddressUpdatedSignalable(Signalable signalable) {
    // Removal reaches only the signal that is current inside Imp at this moment.
    synchronized (isMonitor) {
      checkReleased();

      imp.removeRemoteAddressUpdatedSignalable(signalable);
    }
  }

  /**
   * The signal fires once per change and is then replaced, so the listener must add itself again
   * after each notification.
   */
  public void addConnectedUpdatedSignalable(Signalable signalable) {
    // The listener is registered on Imp's connected signal, which the task asserts when a session
    // appears or disappears.
    synchronized (isMonitor) {
      checkReleased();

      imp.addConnectedUpdatedSignalable(signalable);
    }
  }

  public void removeConnectedUpdatedSignalable(Signalable signalable) {
    // The listener is removed from Imp's current connected signal.
    synchronized (isMonitor) {
      checkReleased();

      imp.removeConnectedUpdatedSignalable(signalable);
    }
  }

  public void addActiveSessionCountsChangedSignalable(Signalable signalable) {
    // From here on, every signal registration is forwarded through Imp to the status cache, so the
    // cache's rules decide when these signals fire.
    synchronized (isMonitor) {
      checkReleased();

      imp.addActiveSessionCountsChangedSignalable(signalable);
    }
  }

  public void removeActiveSessionCountsChangedSignalable(Signalable signalable) {
    // The listener is removed from the cache's active session counts signal.
    synchronized (isMonitor) {
      checkReleased();

      imp.removeActiveSessionCountsChangedSignalable(signalable);
    }
  }

  public void addActiveSessionsChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addActiveSessionsChangedSignalable(signalable);
    }
  }

  public void removeActiveSessionsChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeActiveSessionsChangedSignalable(signalable);
    }
  }

  public void addCallHistoryDatabaseStateChangedSignalable(Signalable signalable) {
    // This is the call history database state signal, held by the cache.
    synchronized (isMonitor) {
      checkReleased();

      imp.addCallHistoryDatabaseStateChangedSignalable(signalable);
    }
  }

  public void removeCallHistoryDatabaseStateChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeCallHistoryDatabaseStateChangedSignalable(signalable);
    }
  }

  public void addEventlogDatabaseStateChangedSignalable(Signalable signalable) {
    // This is the event log database state signal, held by the cache.
    synchronized (isMonitor) {
      checkReleased();

      imp.addEventlogDatabaseStateChangedSignalable(signalable);
    }
  }

  public void removeEventlogDatabaseStateChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeEventlogDatabaseStateChangedSignalable(signalable);
    }
  }

  public void addCertificateStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for the list returned by getCertificateStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addCertificateStatusesChangedSignalable(signalable);
    }
  }

  public void removeCertificateStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeCertificateStatusesChangedSignalable(signalable);
    }
  }

  /**
   * This is forwarded to the similarly named addConditionsStatusesChangedSignalable on the
   * implementation.
   */
  public void addConditionStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addConditionsStatusesChangedSignalable(signalable);
    }
  }

  /**
   * This is forwarded to the similarly named removeConditionsStatusesChangedSignalable on the
   * implementation.
   */
  public void removeConditionStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeConditionsStatusesChangedSignalable(signalable);
    }
  }

  public void addCoreTimezoneSecondsChangedSignalable(Signalable signalable) {
    // This is the signal for the value returned by getCoreTimezoneSeconds. queryTimezone does not
    // go through it.
    synchronized (isMonitor) {
      checkReleased();

      imp.addCoreTimezoneSecondsChangedSignalable(signalable);
    }
  }

  public void removeCoreTimezoneSecondsChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeCoreTimezoneSecondsChangedSignalable(signalable);
    }
  }

  public void addLdapStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for the list returned by getLdapStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addLdapStatusesChangedSignalable(signalable);
    }
  }

  public void removeLdapStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeLdapStatusesChangedSignalable(signalable);
    }
  }
  public void addSipProxyStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for the list returned by getSipProxyStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addSipProxyStatusesChangedSignalable(signalable);
    }
  }

  public void removeSipProxyStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeSipProxyStatusesChangedSignalable(signalable);
    }
  }

  public void addMessageHistoryDatabaseStateChangedSignalable(Signalable signalable) {
    // This is the message history database state signal, the third of the database signals.
    synchronized (isMonitor) {
      checkReleased();

      imp.addMessageHistoryDatabaseStateChangedSignalable(signalable);
    }
  }

  public void removeMessageHistoryDatabaseStateChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeMessageHistoryDatabaseStateChangedSignalable(signalable);
    }
  }


  public void addAzureActiveDirectoryStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for getAzureActiveDirectoryStatuses, forwarded to the cache method of the
    // same name.
    synchronized (isMonitor) {
      checkReleased();

      imp.addAzureActiveDirectoryStatusesChangedSignalable(signalable);
    }
  }

  public void removeAzureActiveDirectoryStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeAzureActiveDirectoryStatusesChangedSignalable(signalable);
    }
  }

  public void addLicenseStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for getLicenseStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addLicenseStatusesChangedSignalable(signalable);
    }
  }

  public void removeLicenseStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeLicenseStatusesChangedSignalable(signalable);
    }
  }

  public void addNetworkInterfaceStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addNetworkInterfaceStatusesChangedSignalable(signalable);
    }
  }

  public void removeNetworkInterfaceStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeNetworkInterfaceStatusesChangedSignalable(signalable);
    }
  }

  public void addNodeDetailStatusesChangedSignalable(Signalable signalable) {
    // Node detail and node statuses have separate signals, so register on both to follow both
    // lists.
    synchronized (isMonitor) {
      checkReleased();

      imp.addNodeDetailStatusesChangedSignalable(signalable);
    }
  }

  public void removeNodeDetailStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeNodeDetailStatusesChangedSignalable(signalable);
    }
  }

  public void addNodeStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addNodeStatusesChangedSignalable(signalable);
    }
  }

  public void removeNodeStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeNodeStatusesChangedSignalable(signalable);
    }
  }

  public void addNumvalrtStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for getNumvalrtStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addNumvalrtStatusesChangedSignalable(signalable);
    }
  }

  public void removeNumvalrtStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeNumvalrtStatusesChangedSignalable(signalable);
    }
  }

  public void addRestrtStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addRestrtStatusesChangedSignalable(signalable);
    }
  }

  public void removeRestrtStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeRestrtStatusesChangedSignalable(signalable);
    }
  }

  public void addUsrldapStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for getUsrldapStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addUsrldapStatusesChangedSignalable(signalable);
    }
  }

  public void removeUsrldapStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeUsrldapStatusesChangedSignalable(signalable);
    }
  }

  public void addUsrdbStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addUsrdbStatusesChangedSignalable(signalable);
    }
  }

  public void removeUsrdbStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeUsrdbStatusesChangedSignalable(signalable);
    }
  }

  public void addUsrrtStatusesChangedSignalable(Signalable signalable) {
    // This is the signal for getUsrrtStatuses.
    synchronized (isMonitor) {
      checkReleased();

      imp.addUsrrtStatusesChangedSignalable(signalable);
    }
  }

  public void removeUsrrtStatusesChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeUsrrtStatusesChangedSignalable(signalable);
    }
  }

  public void addRuntimeInfoChangedSignalable(Signalable signalable) {
    // This is the signal for getRuntimeInfo.
    synchronized (isMonitor) {
      checkReleased();

      imp.addRuntimeInfoChangedSignalable(signalable);
    }
  }

  public void removeRuntimeInfoChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeRuntimeInfoChangedSignalable(signalable);
    }
  }

  public void addSystemResourceStatusUpdatedSignalable(Signalable signalable) {
    // The system resource signals use the Updated suffix, as the connected and remote-address
    // signals do, rather than Changed.
    synchronized (isMonitor) {
      checkReleased();

      imp.addSystemResourceStatusUpdatedSignalable(signalable);
    }
  }

  public void removeSystemResourceStatusUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeSystemResourceStatusUpdatedSignalable(signalable);
    }
  }

  public void addSystemResourceStatusHistoryUpdatedSignalable(Signalable signalable) {
    // The history signal is independent of the current-status signal above.
    synchronized (isMonitor) {
      checkReleased();

      imp.addSystemResourceStatusHistoryUpdatedSignalable(signalable);
    }
  }

  public void removeSystemResourceStatusHistoryUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeSystemResourceStatusHistoryUpdatedSignalable(signalable);
    }
  }

  public void addSystemStatusChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addSystemStatusChangedSignalable(signalable);
    }
  }

  public void removeSystemStatusChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeSystemStatusChangedSignalable(signalable);
    }
  }

  public void addUcmaVersionChangedSignalable(Signalable signalable) {
    // This is the signal for getUcmaVersion.
    synchronized (isMonitor) {
      checkReleased();

      imp.addUcmaVersionChangedSignalable(signalable);
    }
  }

  public void removeUcmaVersionChangedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeUcmaVersionChangedSignalable(signalable);
    }
  }

  /**
   * The task is halted before Imp is released, so no further session updates touch Imp after its
   * references are gone.
   */
  @Override
  protected void onRelease() {
    // halt asserts that the task is still running, so this release path must not run twice.
    imp.halt();

    // This gives up this backend's reference to Imp, and Imp's onRelease answers by releasing what
    // it holds.
    References.cleanup(imp);
  }

  /**
   * Imp owns the session, the status cache and the task, and is released separately from the outer
   * backend. Every method checks release under Imp's own monitor.
   */
  static final class Imp
      extends BaseReferenceCountedObject {

    /**
     * Imp has its own sort, so its reference count is tracked apart from the outer backend's.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * The stream is created with the outer class, so Imp's trace entries appear under
     * MonitorBackend. It is anchored in the constructor, re-anchored by completeAnchor and
     * released last in onRelease.
     */
    private final TraceStream isTrs = Trace.newStream(MonitorBackend.class);
    /**
     * The task is created during field initialisation, before the constructor body runs. start
     * later gives it this Imp as closure and schedules it.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());

    /**
     * Imp holds its own reference here. Each task run adds the task to the establisher's
     * session-updated signal and reads its session.
     */
    private final XzwoSystemSessionEstablisher fixSessionEstablisher;

    /**
     * Imp creates this cache and releases it in onRelease. Every status getter, refresh, wait-time
     * accessor and cache signal forwarder below goes to it.
     */
    private final MonitorStatusCache fixMonitorStatusCache;

    /**
     * This holds a reference of its own to the current session. It is written only by TaskFunc
     * through References.copy and released in onRelease.
     */
    private PbOptional<XzwoSystemSession> intSession = PbOptional.empty();

    /**
     * The field is not final because the task replaces it with a new instance after asserting it.
     */
    private Signal extConnectedUpdatedSignal = Signal.newInstance();
    /**
     * This is replaced in the same way as the connected signal whenever the remote address
     * changes.
     */
    private Signal extRemoteAddressUpdatedSignal = Signal.newInstance();

    /**
     * Imp is created unstarted. The outer constructor calls start after construction, so the task
     * never sees a partly built object.
     */
    private Imp(
        XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
        CsConfigurationService anynodemonCsConfigurationService,
        TraceAnchorFactory anchorFactory) {

      super(SORT);

      // A null here throws before the trace stream is anchored or the establisher is retained.
      PbArguments.checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher");

      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      // The trace stream is anchored first so that the status cache created below can hang its
      // trace under it.
      anchorFactory.createAndComplete(isTrs);

      // Imp holds its own reference to the establisher, and onRelease gives it back. The caller
      // keeps its own reference.
      fixSessionEstablisher = References.retain(anynodemonSessionEstablisher);

      // The status cache watches the same establisher independently. Every status getter and its
      // change signal is served from the cache, not from intSession, so it may hold values while
      // not connected.
      fixMonitorStatusCache = MonitorStatusCache.newInstance(
          anynodemonSessionEstablisher, anynodemonCsConfigurationService,
          isTrs.parentAnchorFactory());
    }

    /**
     * Re-anchoring checks release under the monitor, because the trace stream is cleaned up in
     * onRelease.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      // Null is rejected before the monitor is taken, so a null factory fails with an argument
      // error even after release.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    /**
     * Connected is true exactly while the task holds a session.
     */
    public boolean isConnected() {
      // intSession is read under the same monitor the task uses to swap it, so the answer reflects
      // a settled state.
      synchronized (isMonitor) {
        checkReleased();

        return intSession.isPresent();
      }
    }

    /**
     * This takes only Imp's monitor. When it is called through the outer backend, that monitor is
     * already held.
     */
    public void addConnectedUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // The signalable is added to whichever signal is current. After that signal fires and is
        // replaced, the signalable must be added again.
        extConnectedUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeConnectedUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // Removing the signalable affects only the current signal. If it was added before the last
        // replacement, it is not on this signal.
        extConnectedUpdatedSignal.removeSignalable(signalable);
      }
    }

    public void addRemoteAddressUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // The signalable is added to whichever signal is current. After that signal fires and is
        // replaced, the signalable must be added again.
        extRemoteAddressUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeRemoteAddressUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // Removing the signalable affects only the current signal. If it was added before the last
        // replacement, it is not on this signal.
        extRemoteAddressUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * The held session is asked on each call, and the address is never stored.
     */
    public PbOptional<InAddress> getLocalAddress() {
      synchronized (isMonitor) {
        checkReleased();

        // When no session is established, the result is empty rather than a failure.
        if (!intSession.isPresent()) {
          return PbOptional.empty();
        }

        // The session may report no local address, so an empty result does not by itself mean
        // disconnected.
        return intSession.get().getLocalAddress();
      }
    }

    public PbOptional<InAddress> getRemoteAddress() {
      synchronized (isMonitor) {
        checkReleased();

        // When no session is established, the result is empty rather than a failure.
        if (!intSession.isPresent()) {
          return PbOptional.empty();
        }

        // The task runs this same query on the old and new sessions when deciding whether to fire
        // the remote-address signal.
        return intSession.get().getRemoteAddress();
      }
    }

    /**
     * The status getters from here on only check release and return what the cache returns, and
     * none of them looks at intSession.
     */
    public PbOptional<MonitorActiveSessionCountTable> getActiveSessionCounts() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getActiveSessionCounts();
      }
    }

    public PbOptional<MonitorActiveSessions> getActiveSessions() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getActiveSessions();
      }
    }

    public PbOptional<MonitorDatabaseState> getCallHistoryDatabaseState() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getCallHistoryDatabaseState();
      }
    }

    public PbOptional<MonitorDatabaseState> getEventlogDatabaseState() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getEventlogDatabaseState();
      }
    }

    public PbOptional<MonitorCertificateStatusList> getCertificateStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getCertificateStatuses();
      }
    }

    public PbOptional<ConditionStatusList> getConditionStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getConditionStatuses();
      }
    }

    public PbOptional<Integer> getCoreTimezoneSeconds() {
      synchronized (isMonitor) {
        checkReleased();

        // The cache's Integer is returned as is, with no unit conversion here.
        return fixMonitorStatusCache.getCoreTimezoneSeconds();
      }
    }

    public PbOptional<MonitorLdapStatusList> getLdapStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getLdapStatuses();
      }
    }

    /**
     * The refresh is delegated to the cache. Data passes through unchanged and cache failures are
     * wrapped as MonitorBackendException.
     */
    public PbFutureResult<MonitorLdapStatusList, MonitorBackendException> refreshLdapStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return PbTransformedFutureResult.newInstance(
            fixMonitorStatusCache.refreshLdapStatuses(),
            new PbTransformedFutureResult.Transformation<MonitorLdapStatusList, MonitorLdapStatusList, MonitorStatusCacheException, MonitorBackendException>() {
              @Override
              public MonitorLdapStatusList transform(MonitorLdapStatusList data)
                  throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(MonitorStatusCacheException exception) {
                // The cache exception is wrapped through the MonitorBackendException constructor,
                // whereas the stream methods below use MonitorBackendException.newInstance.
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbOptional<MonitorRequestRouterStatusList> getSipProxyStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        // This uses the same cache-backed pattern as LDAP, for the request router list.
        return fixMonitorStatusCache.getSipProxyStatuses();
      }
    }

    /**
     * The refresh is delegated to the cache. Data passes through unchanged and cache failures are
     * wrapped as MonitorBackendException.
     */
    public PbFutureResult<MonitorRequestRouterStatusList, MonitorBackendException> refreshSipProxyStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return PbTransformedFutureResult.newInstance(
            fixMonitorStatusCache.refreshSipProxyStatuses(),
            new PbTransformedFutureResult.Transformation<MonitorRequestRouterStatusList, MonitorRequestRouterStatusList, MonitorStatusCacheException, MonitorBackendException>() {
              @Override
              public MonitorRequestRouterStatusList transform(MonitorRequestRouterStatusList data)
                  throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(MonitorStatusCacheException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbOptional<MonitorDatabaseState> getMessageHistoryDatabaseState() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getMessageHistoryDatabaseState();
      }
    }

    public PbOptional<AadStatusList> getAzureActiveDirectoryStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        // This returns the cache's AadStatusList without conversion.
        return fixMonitorStatusCache.getAzureActiveDirectoryStatuses();
      }
    }

    /**
     * The refresh is delegated to the cache. Data passes through unchanged and cache failures are
     * wrapped as MonitorBackendException.
     */
    public PbFutureResult<AadStatusList, MonitorBackendException> refreshAzureActiveDirectoryStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return PbTransformedFutureResult.newInstance(
            fixMonitorStatusCache.refreshAzureActiveDirectoryStatuses(),
            new PbTransformedFutureResult.Transformation<AadStatusList, AadStatusList, MonitorStatusCacheException, MonitorBackendException>() {
              @Override
              public AadStatusList transform(AadStatusList data)
                  throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(MonitorStatusCacheException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbOptional<MonitorLicenseStatusList> getLicenseStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getLicenseStatuses();
      }
    }

    public PbOptional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getNetworkInterfaceStatuses();
      }
    }

    public PbOptional<MonitorNodeDetailStatusList> getNodeDetailStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getNodeDetailStatuses();
      }
    }

    /**
     * The value is read from and written to the status cache, and it applies to how that cache
     * notifies changes.
     */
    public PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getNotifyChangesMinimumWaitTime();
      }
    }

    /**
     * The boolean result comes straight from the status cache.
     */
    public boolean setNotifyChangesMinimumWaitTime(PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime) {
      synchronized (isMonitor) {
        checkReleased();

        // The cache's answer is returned, and Imp keeps no copy of the setting.
        return fixMonitorStatusCache.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
      }
    }

    public PbOptional<MonitorNodeStatusList> getNodeStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getNodeStatuses();
      }
    }

    public PbOptional<MonitorNumvalrtStatusList> getNumvalrtStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getNumvalrtStatuses();
      }
    }

    public PbOptional<MonitorRestrtStatusList> getRestrtStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getRestrtStatuses();
      }
    }

    public PbOptional<MonitorUsrldapStatusList> getUsrldapStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getUsrldapStatuses();
      }
    }

    public PbOptional<MonitorUsrdbStatusList> getUsrdbStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getUsrdbStatuses();
      }
    }

    public PbOptional<MonitorUsrrtStatusList> getUsrrtStatuses() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getUsrrtStatuses();
      }
    }

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
      synchronized (isMonitor) {
        checkReleased();

        // This returns the cache's runtime info as is.
        return fixMonitorStatusCache.getRuntimeInfo();
      }
    }

    public PbOptional<SystemResourceStatus> getSystemResourceStatus() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getSystemResourceStatus();
      }
    }

    public PbOptional<SystemResourceStatusHistory> getSystemResourceStatusHistory() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getSystemResourceStatusHistory();
      }
    }

    public PbOptional<SystemStatus> getSystemStatus() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getSystemStatus();
      }
    }

    public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
      synchronized (isMonitor) {
        checkReleased();

        return fixMonitorStatusCache.getUcmaVersion();
      }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamReadClient, MonitorBackendException> newFileStreamRead(
        ResourceFileStreamReadIpcOptions options, TraceAnchorFactory anchorFactory) {
      // Imp holds its monitor for the whole construction, so the task cannot drop the session
      // between the presence check and the ipcSession call.
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          // With no session there is nothing to open a stream on. The caller gets an already
          // failed result instead of an exception thrown at the call site.
          return ConstReferenceCountedFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The client is built on the session's ipcSession with the caller's options and anchor
        // factory.
        ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> result =
            ResourceFileStreamReadIpcClient.newInstance(intSession.get().ipcSession(), options, anchorFactory);
        try {
          return TransformedReferenceCountedFutureResult.newInstance(
              result,
              new TransformedReferenceCountedFutureResult.Transformation<ResourceFileStreamReadClient, ResourceFileStreamReadClient, ResourceFileStreamReadException, MonitorBackendException>() {
                @Override
                public ResourceFileStreamReadClient transform(ResourceFileStreamReadClient object)
                    throws MonitorBackendException {
                  // The transformed result holds its own reference to the client, so it stays
                  // alive after the finally block below releases the source result.
                  return References.retain(object);
                }

                @Override
                public MonitorBackendException transform(ResourceFileStreamReadException exception) {
                  // Read client failures are converted through newInstance rather than through the
                  // constructor the request wrappers use.
                  return MonitorBackendException.newInstance(exception);
                }
              });
        }
        finally {
          // Only the local reference to the source result is released here. The transformed result
          // keeps whatever it needs, and this runs even if wrapping throws.
          References.cleanup(result);
        }
      }
    }

    public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, MonitorBackendException> newFileStreamWrite(
        ResourceFileStreamWriteOptions options, TraceAnchorFactory anchorFactory) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          // With no session there is nothing to open a stream on. The caller gets an already
          // failed result instead of an exception thrown at the call site.
          return ConstReferenceCountedFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // This is the write counterpart, with the same session check, wrapping and release of the
        // source result.
        ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> result =
            ResourceFileStreamWriteIpcClient.newInstance(intSession.get().ipcSession(), options, anchorFactory);
        try {
          return TransformedReferenceCountedFutureResult.newInstance(
              result,
              new TransformedReferenceCountedFutureResult.Transformation<ResourceFileStreamWriteClient, ResourceFileStreamWriteClient, ResourceFileStreamWriteException, MonitorBackendException>() {
                @Override
                public ResourceFileStreamWriteClient transform(ResourceFileStreamWriteClient object)
                    throws MonitorBackendException {
                  // The transformed result holds its own reference to the client, so it stays
                  // alive after the finally block below releases the source result.
                  return References.retain(object);
                }

                @Override
                public MonitorBackendException transform(ResourceFileStreamWriteException exception) {
                  return MonitorBackendException.newInstance(exception);
                }
              });
        }
        finally {
          // Only the local reference to the source result is released here. The transformed result
          // keeps whatever it needs, and this runs even if wrapping throws.
          References.cleanup(result);
        }
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> suspendCallHistory() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          // Every request below follows the same rule. Without a session, the result is an
          // immediately completed failure with MonitorBackendNoIpcServiceException. Otherwise the
          // remote call's UnexpectedException is wrapped in MonitorBackendException, and the value
          // is passed through unchanged.
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The request is issued on the session's anmMonitor while the monitor is held, and the
        // caller receives the wrapped future, not the raw remote one.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().suspendCallHistory(),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                // The value from the remote call is discarded and the shared VoidType instance is
                // returned in its place.
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeCallHistory() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().resumeCallHistory(),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                // The remote value is replaced with the shared instance, as in suspendCallHistory.
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorSuspendCallHistoryResponseData, ? extends MonitorBackendException> suspendCallHistory(PbOptional<String> identifier) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The identifier overload maps to the remote overload of the same name.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().suspendCallHistory(identifier),
            new PbTransformedFutureResult.Transformation<AnmMonitorSuspendCallHistoryResponseData, AnmMonitorSuspendCallHistoryResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorSuspendCallHistoryResponseData transform(AnmMonitorSuspendCallHistoryResponseData result)
                  throws MonitorBackendException {
                // The response data passes through as received.
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorSuspendEventLogResponseData, ? extends MonitorBackendException> suspendEventLog(PbOptional<String> identifier) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The event log suspension with an identifier is wrapped in the same way.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().suspendEventLog(identifier),
            new PbTransformedFutureResult.Transformation<AnmMonitorSuspendEventLogResponseData, AnmMonitorSuspendEventLogResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorSuspendEventLogResponseData transform(AnmMonitorSuspendEventLogResponseData result)
                  throws MonitorBackendException {
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorSuspendMessageHistoryResponseData, ? extends MonitorBackendException> suspendMessageHistory(PbOptional<String> identifier) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().suspendMessageHistory(identifier),
            new PbTransformedFutureResult.Transformation<AnmMonitorSuspendMessageHistoryResponseData, AnmMonitorSuspendMessageHistoryResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorSuspendMessageHistoryResponseData transform(AnmMonitorSuspendMessageHistoryResponseData result)
                  throws MonitorBackendException {
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeMessageHistory() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().resumeMessageHistory(),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                // Here the remote PbVoid is returned as received, whereas suspendCallHistory and
                // resumeCallHistory return PbVoid.getInstance(). Either way the caller gets a
                // PbVoid.
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorResetCallHistoryResponseData, ? extends MonitorBackendException> resetCallHistory(
        AnmMonitorResetCallHistoryRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The reset data goes to the monitor unchanged.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().resetCallHistory(data),
            new PbTransformedFutureResult.Transformation<AnmMonitorResetCallHistoryResponseData, AnmMonitorResetCallHistoryResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorResetCallHistoryResponseData transform(
                  AnmMonitorResetCallHistoryResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> terminateRegisteredClient(
        String identifier) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The remote terminateRegisteredClient takes the same identifier string.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().terminateRegisteredClient(identifier),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid v) throws MonitorBackendException {
                // As in resumeMessageHistory, the remote PbVoid is returned unchanged.
                return v;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, ? extends MonitorBackendException> getEventMessages(
        AnynodeMonitorGetEventMessagesRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().getEventMessages(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorGetEventMessagesResponseData, AnynodeMonitorGetEventMessagesResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorGetEventMessagesResponseData transform(
                  AnynodeMonitorGetEventMessagesResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorQueryEventLogResponseData, ? extends MonitorBackendException> queryEventLog(
        AnynodeMonitorQueryEventLogRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryEventLog(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorQueryEventLogResponseData, AnynodeMonitorQueryEventLogResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorQueryEventLogResponseData transform(
                  AnynodeMonitorQueryEventLogResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorEventlogSystemIdentifierList, ? extends MonitorBackendException> queryEventLogSystemIdentifier() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // There is no request data, because the remote call takes no arguments.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryEventLogSystemIdentifier(),
            new PbTransformedFutureResult.Transformation<AnmMonitorEventlogSystemIdentifierList, AnmMonitorEventlogSystemIdentifierList, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorEventlogSystemIdentifierList transform(
                  AnmMonitorEventlogSystemIdentifierList data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorResetEventLogResponseData, ? extends MonitorBackendException> resetEventLog(
        AnynodeMonitorResetEventLogRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().resetEventLog(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorResetEventLogResponseData, AnynodeMonitorResetEventLogResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorResetEventLogResponseData transform(
                  AnynodeMonitorResetEventLogResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> suspendEventLog() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // This calls the argumentless remote suspendEventLog, distinct from the identifier form
        // above.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().suspendEventLog(),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                // The remote value is replaced with the shared instance.
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> resumeEventLog() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().resumeEventLog(),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> exportEventLogCancel(
        AnynodemonEventLogExportCancelRequestData requestData) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The cancel data goes to the remote export cancel call.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().exportEventLogCancel(requestData),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbVoid, ? extends MonitorBackendException> exportEventLogHeartbeat(
        AnynodemonEventLogExportHeartbeatRequestData requestData) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().exportEventLogHeartbeat(requestData),
            new PbTransformedFutureResult.Transformation<PbVoid, PbVoid, PbException, MonitorBackendException>() {
              @Override
              public PbVoid transform(PbVoid result)
                  throws MonitorBackendException {
                return PbVoid.getInstance();
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodemonEventLogExportProgressData, ? extends MonitorBackendException> exportEventLogProceed(
        AnynodemonEventLogExportProceedRequestData requestData) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // Proceed and start both return the monitor's progress data unchanged.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().exportEventLogProceed(requestData),
            new PbTransformedFutureResult.Transformation<AnynodemonEventLogExportProgressData, AnynodemonEventLogExportProgressData, PbException, MonitorBackendException>() {
              @Override
              public AnynodemonEventLogExportProgressData transform(
                  AnynodemonEventLogExportProgressData result) throws MonitorBackendException {
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodemonEventLogExportProgressData, ? extends MonitorBackendException> exportEventLogStart(
        AnynodemonEventLogExportFilter filter) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().exportEventLogStart(filter),
            new PbTransformedFutureResult.Transformation<AnynodemonEventLogExportProgressData, AnynodemonEventLogExportProgressData, PbException, MonitorBackendException>() {
              @Override
              public AnynodemonEventLogExportProgressData transform(
                  AnynodemonEventLogExportProgressData result) throws MonitorBackendException {
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorWriteEventLogResponseData, ? extends MonitorBackendException> writeEventLog(
        AnynodeMonitorWriteEventLogRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The write data is forwarded, and the response is returned.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().writeEventLog(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorWriteEventLogResponseData, AnynodeMonitorWriteEventLogResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorWriteEventLogResponseData transform(
                  AnynodeMonitorWriteEventLogResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<CdrhookProbeResult, ? extends MonitorBackendException> probeCdrhook(
        CdrhookProbeOptions probeOptions) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The probe options are forwarded to the remote probeCdrhook.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().probeCdrhook(probeOptions),
            new PbTransformedFutureResult.Transformation<CdrhookProbeResult, CdrhookProbeResult, PbException, MonitorBackendException>() {
              @Override
              public CdrhookProbeResult transform(
                  CdrhookProbeResult data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<SipcapProbeResult, ? extends MonitorBackendException> probeSipcap(
        SipcapProbeOptions probeOptions) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The Sipcap probe is forwarded in the same way.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().probeSipcap(probeOptions),
            new PbTransformedFutureResult.Transformation<SipcapProbeResult, SipcapProbeResult, PbException, MonitorBackendException>() {
              @Override
              public SipcapProbeResult transform(
                  SipcapProbeResult data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, ? extends MonitorBackendException> queryMessageHistory(
        AnynodeMonitorQueryMessageHistoryRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryMessageHistory(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorQueryMessageHistoryResponseData, AnynodeMonitorQueryMessageHistoryResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorQueryMessageHistoryResponseData transform(AnynodeMonitorQueryMessageHistoryResponseData result)
                  throws MonitorBackendException {
                return result;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnmMonitorQueryStatisticsResponseData, ? extends MonitorBackendException> queryStatistics(
        AnmMonitorQueryStatisticsRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The statistics request is forwarded like the other queries, with the data unchanged.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryStatistics(data),
            new PbTransformedFutureResult.Transformation<AnmMonitorQueryStatisticsResponseData, AnmMonitorQueryStatisticsResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnmMonitorQueryStatisticsResponseData transform(
                  AnmMonitorQueryStatisticsResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbStore, ? extends MonitorBackendException> queryMetaData(
        AnynodeMonitorQueryMetaDataRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryMetaData(data),
            new PbTransformedFutureResult.Transformation<PbStore, PbStore, PbException, MonitorBackendException>() {
              @Override
              public PbStore transform(PbStore data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorQueryTimezoneResponseData, ? extends MonitorBackendException> queryTimezone() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The request goes to the monitor on each call, and this method stores no value in Imp or
        // the cache.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().queryTimezone(),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorQueryTimezoneResponseData, AnynodeMonitorQueryTimezoneResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorQueryTimezoneResponseData transform(
                  AnynodeMonitorQueryTimezoneResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorGetVersionResponseData, ? extends MonitorBackendException> getVersion() {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The version is fetched through anmMonitor, as every other request here is.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().getVersion(),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorGetVersionResponseData, AnynodeMonitorGetVersionResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorGetVersionResponseData transform(
                  AnynodeMonitorGetVersionResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<AnynodeMonitorTerminateSessionResponseData, ? extends MonitorBackendException> terminateSession(
        AnynodeMonitorTerminateSessionRequestData data) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        // The public name is terminateSession, but the call sent to the monitor is terminateCall.
        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().terminateCall(data),
            new PbTransformedFutureResult.Transformation<AnynodeMonitorTerminateSessionResponseData, AnynodeMonitorTerminateSessionResponseData, PbException, MonitorBackendException>() {
              @Override
              public AnynodeMonitorTerminateSessionResponseData transform(
                  AnynodeMonitorTerminateSessionResponseData data) throws MonitorBackendException {
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    public PbFutureResult<PbStore, MonitorBackendException> updateCsConfig(PbStore csConfig) {
      synchronized (isMonitor) {
        checkReleased();

        if (!intSession.isPresent()) {
          return ConstFutureResult.newInstance(new MonitorBackendNoIpcServiceException());
        }

        return PbTransformedFutureResult.newInstance(
            intSession.get().anmMonitor().updateCsConfig(csConfig),
            new PbTransformedFutureResult.Transformation<PbStore, PbStore, PbException, MonitorBackendException>() {
              @Override
              public PbStore transform(PbStore data) throws MonitorBackendException {
                // The store returned is the monitor's reply, not the csConfig that was sent.
                return data;
              }

              @Override
              public MonitorBackendException transform(PbException exception) {
                return new MonitorBackendException(exception);
              }
            });
      }
    }

    /**
     * The signal forwarders from here down check release under Imp's monitor and then register
     * with the cache, and Imp keeps no list of its own.
     */
    public void addActiveSessionCountsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addActiveSessionCountsChangedSignalable(signalable);
      }
    }

    public void removeActiveSessionCountsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeActiveSessionCountsChangedSignalable(signalable);
      }
    }

    public void addActiveSessionsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addActiveSessionsChangedSignalable(signalable);
      }
    }

    public void removeActiveSessionsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeActiveSessionsChangedSignalable(signalable);
      }
    }

    public void addCallHistoryDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addCallHistoryDatabaseStateChangedSignalable(signalable);
      }
    }

    public void removeCallHistoryDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeCallHistoryDatabaseStateChangedSignalable(signalable);
      }
    }

    public void addEventlogDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addEventlogDatabaseStateChangedSignalable(signalable);
      }
    }

    public void removeEventlogDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeEventlogDatabaseStateChangedSignalable(signalable);
      }
    }

    public void addCertificateStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addCertificateStatusesChangedSignalable(signalable);
      }
    }

    public void removeCertificateStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeCertificateStatusesChangedSignalable(signalable);
      }
    }

    /**
     * The Conditions spelling matches the cache's method.
     */
    public void addConditionsStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addConditionsStatusesChangedSignalable(signalable);
      }
    }

    public void removeConditionsStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeConditionsStatusesChangedSignalable(signalable);
      }
    }

    public void addCoreTimezoneSecondsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addCoreTimezoneSecondsChangedSignalable(signalable);
      }
    }

    public void removeCoreTimezoneSecondsChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeCoreTimezoneSecondsChangedSignalable(signalable);
      }
    }

    public void addLdapStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addLdapStatusesChangedSignalable(signalable);
      }
    }

    public void removeLdapStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeLdapStatusesChangedSignalable(signalable);
      }
    }
    public void addSipProxyStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addSipProxyStatusesChangedSignalable(signalable);
      }
    }

    public void removeSipProxyStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeSipProxyStatusesChangedSignalable(signalable);
      }
    }

    public void addMessageHistoryDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addMessageHistoryDatabaseStateChangedSignalable(signalable);
      }
    }

    public void removeMessageHistoryDatabaseStateChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeMessageHistoryDatabaseStateChangedSignalable(signalable);
      }
    }

    public void addAzureActiveDirectoryStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addAzureActiveDirectoryStatusesChangedSignalable(signalable);
      }
    }

    public void removeAzureActiveDirectoryStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeAzureActiveDirectoryStatusesChangedSignalable(signalable);
      }
    }

    public void addLicenseStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addLicenseStatusesChangedSignalable(signalable);
      }
    }

    public void removeLicenseStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeLicenseStatusesChangedSignalable(signalable);
      }
    }

    public void addNetworkInterfaceStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addNetworkInterfaceStatusesChangedSignalable(signalable);
      }
    }

    public void removeNetworkInterfaceStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeNetworkInterfaceStatusesChangedSignalable(signalable);
      }
    }

    public void addNodeDetailStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addNodeDetailStatusesChangedSignalable(signalable);
      }
    }

    public void removeNodeDetailStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeNodeDetailStatusesChangedSignalable(signalable);
      }
    }

    public void addNodeStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addNodeStatusesChangedSignalable(signalable);
      }
    }

    public void removeNodeStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeNodeStatusesChangedSignalable(signalable);
      }
    }

    public void addNumvalrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addNumvalrtStatusesChangedSignalable(signalable);
      }
    }

    public void removeNumvalrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeNumvalrtStatusesChangedSignalable(signalable);
      }
    }

    public void addRestrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addRestrtStatusesChangedSignalable(signalable);
      }
    }

    public void removeRestrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeRestrtStatusesChangedSignalable(signalable);
      }
    }

    public void addUsrldapStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addUsrldapStatusesChangedSignalable(signalable);
      }
    }

    public void removeUsrldapStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeUsrldapStatusesChangedSignalable(signalable);
      }
    }

    public void addUsrdbStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addUsrdbStatusesChangedSignalable(signalable);
      }
    }

    public void removeUsrdbStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeUsrdbStatusesChangedSignalable(signalable);
      }
    }

    public void addUsrrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addUsrrtStatusesChangedSignalable(signalable);
      }
    }

    public void removeUsrrtStatusesChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeUsrrtStatusesChangedSignalable(signalable);
      }
    }

    public void addRuntimeInfoChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addRuntimeInfoChangedSignalable(signalable);
      }
    }

    public void removeRuntimeInfoChangedSignalable(
        Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeRuntimeInfoChangedSignalable(signalable);
      }
    }

    /**
     * The system resource signals are forwarded to the cache like the rest.
     */
    public void addSystemResourceStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addSystemResourceStatusUpdatedSignalable(signalable);
      }
    }

    public void removeSystemResourceStatusUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeSystemResourceStatusUpdatedSignalable(signalable);
      }
    }

    public void addSystemResourceStatusHistoryUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addSystemResourceStatusHistoryUpdatedSignalable(signalable);
      }
    }

    public void removeSystemResourceStatusHistoryUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeSystemResourceStatusHistoryUpdatedSignalable(signalable);
      }
    }

    public void addSystemStatusChangedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addSystemStatusChangedSignalable(signalable);
      }
    }

    public void removeSystemStatusChangedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeSystemStatusChangedSignalable(signalable);
      }
    }

    public void addUcmaVersionChangedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.addUcmaVersionChangedSignalable(signalable);
      }
    }

    public void removeUcmaVersionChangedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        fixMonitorStatusCache.removeUcmaVersionChangedSignalable(signalable);
      }
    }

    /**
     * This may run only once. A second call fails the assertion because the task is already
     * halted. The outer onRelease is the single caller.
     */
    public void halt() {
      synchronized (isMonitor) {
        // A halt after release fails here, before the assertion is reached.
        checkReleased();

        PbAsserts.assertFalse(isTask.isHalted(), "isTask.isHalted()");

        // The trace entry is written before the task stops.
        isTrs.append(getClass(), "halt", "Task halt.");
        // Halting under the monitor keeps a running TaskFunc from seeing a half torn-down state.
        isTask.halt();
      }
    }

    /**
     * Everything this object retained or created is released here: the establisher, the status
     * cache, the current session if any, and the trace stream.
     */
    @Override
    protected void onRelease() {
      // The monitor is taken so that no task run reads intSession or the establisher while they
      // are being released.
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");

        // The establisher is released first, because the outer onRelease has already halted the
        // task that subscribes to it.
        References.cleanup(fixSessionEstablisher);

        References.cleanup(fixMonitorStatusCache);

        // This releases Imp's reference to the current session, if there is one. An empty optional
        // leaves nothing to release.
        References.cleanup(intSession);

        // The stream is released last, after the Release entry above has been written.
        References.cleanup(isTrs);
      }
    }

    /**
     * This is called once by the outer constructor after Imp is fully built. The closure passes
     * this object to the task, and scheduling starts the first run that picks up the session.
     */
    private void start() {
      // The closure is set before scheduling, so the first run already has it.
      isTask.setClosure(this);
      // The first run registers with the establisher and installs any session that is already
      // established.
      isTask.schedule();
    }

    /**
     * The task runs once at start and again each time the establisher's session-updated signal
     * fires.
     */
    private final class TaskFunc
        implements Task.TaskFunction {
      @Override
      public void run(Task task) {
        // The task runs under the Imp's monitor, so a session swap cannot interleave with any
        // getter or request that reads intSession.
        synchronized (isMonitor) {
          // A run that begins after release stops here, before it touches the establisher.
          checkReleased();

          // Run again whenever the established session changes.
          fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

          // The established session is returned as a reference this method owns. The finally block
          // below releases it on every path, whether or not the session changed.
          PbOptional<XzwoSystemSession> newSession = fixSessionEstablisher.getSession();
          try {
            // Nothing is notified when the establisher reports the same session again. Only a
            // different session, or a switch between present and empty, updates state.
            if (!intSession.equals(newSession)) {
              // Session has changed.

              boolean lastConnected = intSession.isPresent();
              // Both remote addresses are read before the copy below. The copy may drop the last
              // reference to the old session, after which it can no longer be queried.
              PbOptional<InAddress> remoteAddress = PbOptional.empty();
              PbOptional<InAddress> newRemoteAddress = PbOptional.empty();
              // For example, suppose the old session is empty and the new one has remote address
              // A. lastConnected is false and newConnected is true, so the connected signal fires,
              // and because empty differs from A the remote signal fires too. Going from S1 at A
              // to S2 at A fires neither signal, although intSession still changes to S2.
              if (intSession.isPresent()) {
                remoteAddress = intSession.get().getRemoteAddress();
              }
              if (newSession.isPresent()) {
                newRemoteAddress = newSession.get().getRemoteAddress();
              }

              // intSession keeps its own reference to the new session and gives up the one it held
              // on the old session. That lets the finally block release newSession
              // unconditionally.
              intSession = References.copy(intSession, newSession);

              boolean newConnected = newSession.isPresent();
              // Connected means only that a session is present. Going from one session straight to
              // another leaves it unchanged, so connected listeners are not fired.
              if (lastConnected != newConnected) {
                // Connected status has been changed.
                extConnectedUpdatedSignal.setAsserted();
                // The asserted signal is replaced, not reused. Listeners attached before this
                // point are notified once and are not carried over, so they must register again to
                // hear about the next change.
                extConnectedUpdatedSignal = Signal.newInstance();
              }

              // An empty address on either side counts as a value. Connecting, disconnecting, or
              // reconnecting to another peer all fire this signal.
              if (!remoteAddress.equals(newRemoteAddress)) {
                // Remote address has been updated.
                extRemoteAddressUpdatedSignal.setAsserted();
                // As with the connected signal, a fresh signal takes new registrations, and
                // earlier listeners are not moved onto it.
                extRemoteAddressUpdatedSignal = Signal.newInstance();
              }
            }
          }
          finally {
            References.cleanup(newSession);
          }
        }
      }
    }
  }
}
