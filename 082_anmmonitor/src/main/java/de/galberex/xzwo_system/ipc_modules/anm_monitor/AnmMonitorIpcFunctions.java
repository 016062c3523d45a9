/*
 * Gives a client one method per monitor operation, all sent over one IPC client session that the
 * object holds for its whole life. Each public operation takes the inherited isMonitor lock and
 * calls checkReleased. It then builds a request object bound to fixSession and returns that
 * request's future result at once, without waiting for a reply. The constructor retains the
 * session and onRelease cleans it up, so each instance owns exactly one reference to it. The
 * operations cover call history, event log and message history, status and configuration queries,
 * probes, a configuration update and remote resource file handling.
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
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.res.ResDirectory;
import de.galberex.res.ResName;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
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
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorSuspendMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorResetMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorResetMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseData;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeOptions;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeResult;
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;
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
 * Reference-counted facade over one IpcClientSession; it has no state besides the session, so two
 * instances built on the same session send requests over the same connection independently.
 */
public class AnmMonitorIpcFunctions extends PbRcBaseObject {
	/**
	 * Sort handed to the base constructor; it ties every instance of this class to the
	 * XzwoSystemModule instance for the reference-counting framework.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnmMonitorIpcFunctions.class);

	/**
	 * Convenience overload for callers without a trace anchor factory; it forwards an empty
	 * optional to the general factory.
	 */
	public static AnmMonitorIpcFunctions newInstance(IpcClientSession session) {
		return newInstance(session, PbOptional.empty());
	}
	
	/**
	 * Wraps the given anchor factory in a present optional and forwards to the general factory, so
	 * all three overloads end in the same private constructor.
	 */
	public static AnmMonitorIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
		return newInstance(session, PbOptional.of(anchorFactory));
	}
	
	/**
	 * Single creation path behind the other two overloads; it calls the private constructor
	 * directly.
	 */
	public static AnmMonitorIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new AnmMonitorIpcFunctions(session, anchorFactory);
	}
	
	/**
	 * The session every request in this class is sent over; it is assigned only in the constructor
	 * and handed to each request's newInstance unchanged.
	 */
	private IpcClientSession fixSession;
	
	/**
	 * Only reachable through the static factories.
	 */
	private AnmMonitorIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// Takes its own reference to the session so it stays usable after the caller drops theirs;
		// onRelease gives that reference back.
		fixSession = PbRcReferences.retain(session);
	}
	
	/**
	 * Locking isMonitor around checkReleased and the request creation puts the check and the use
	 * of fixSession into one critical section with any other code that locks isMonitor; every
	 * public operation below repeats this shape. Unlike the event-log counterpart, this cancel
	 * completes with an optional of Void rather than PbVoid.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> exportCallHistoryCancel(AnynodemonCallHistoryExportCancelRequestData requestData) {
		// The lock is held only while the request is built and its future obtained; completion is
		// observed later through the returned future, outside the lock.
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportCallHistoryCancelRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Call-history export heartbeat; like the cancel above it completes with an optional of Void,
	 * and no duration option is passed.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> exportCallHistoryHeartbeat(AnynodemonCallHistoryExportHeartbeatRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportCallHistoryHeartbeatRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Continues a call-history export and yields its progress data; this request gets an explicit
	 * duration option of 180000 where most operations pass none.
	 */
	public PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> exportCallHistoryProceed(AnynodemonCallHistoryExportProceedRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportCallHistoryProceedRequest.newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(180000))).getResult();
		}
	}
	
	/**
	 * Starts a call-history export from a filter rather than a request data object, and passes the
	 * same 180000 duration option as the proceed step.
	 */
	public PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> exportCallHistoryStart(AnynodemonCallHistoryExportFilter filter) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportCallHistoryStartRequest.newInstance(fixSession, filter, PbOptional.of(PbDuration.valueOf(180000))).getResult();
		}
	}
	
	/**
	 * Event-log export cancel; its future completes with PbVoid, not the optional used by the
	 * call-history variant.
	 */
	public PbFutureResult<PbVoid, PbException> exportEventLogCancel(AnynodemonEventLogExportCancelRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportEventLogCancelRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Event-log heartbeat, sent without a duration option like the call-history heartbeat.
	 */
	public PbFutureResult<PbVoid, PbException> exportEventLogHeartbeat(AnynodemonEventLogExportHeartbeatRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportEventLogHeartbeatRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Continues an event-log export with the same explicit 180000 duration option as the
	 * call-history proceed step.
	 */
	public PbFutureResult<AnynodemonEventLogExportProgressData, PbException> exportEventLogProceed(AnynodemonEventLogExportProceedRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportEventLogProceedRequest.newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(180000))).getResult();
		}
	}
	
	/**
	 * Starts an event-log export from its filter, with the 180000 duration option shared by all
	 * four start and proceed calls.
	 */
	public PbFutureResult<AnynodemonEventLogExportProgressData, PbException> exportEventLogStart(AnynodemonEventLogExportFilter filter) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorExportEventLogStartRequest.newInstance(fixSession, filter, PbOptional.of(PbDuration.valueOf(180000))).getResult();
		}
	}
	
	/**
	 * Takes no arguments; the request is built from the session alone.
	 */
	public PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException> getUcmaVersion() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorGetUcmaVersionRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free query built from the session alone, like getUcmaVersion.
	 */
	public PbFutureResult<AnynodeMonitorGetVersionResponseData, PbException> getVersion() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorGetVersionRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * The only operation given Integer.MAX_VALUE as its duration option, the largest value an int
	 * can hold and far above the 180000 used for exports.
	 */
	public PbFutureResult<AnynodeMonitorNotifyChangesResponseData, PbException> notifyChanges(AnynodeMonitorNotifyChangesRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorNotifyChangesRequest.newInstance(fixSession, requestData, PbOptional.of(PbDuration.valueOf(Integer.MAX_VALUE))).getResult();
		}
	}
	
	/**
	 * Returns the AAD status list type directly rather than a response data wrapper.
	 */
	public PbFutureResult<AadStatusList, PbException> queryAadStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryAadStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * The parameter is named requestData but is typed as the active-calls filter, which is passed
	 * on unchanged.
	 */
	public PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> queryActiveCalls(AnmMonitorQueryActiveCallsFilter requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryActiveCallsRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Argument-free counters query.
	 */
	public PbFutureResult<AnynodeMonitorQueryActiveCountersResponseData, PbException> queryActiveCounters() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryActiveCountersRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * The request data is handed over as is; no checks are made on it here.
	 */
	public PbFutureResult<AnmMonitorQueryCallHistoryResponseData, PbException> queryCallHistory(AnmMonitorQueryCallHistoryRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryCallHistoryRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * An empty identifier is forwarded as an empty optional, so any default for that case lies in
	 * the request object, not here.
	 */
	public PbFutureResult<AnmMonitorSuspendCallHistoryResponseData, PbException> suspendCallHistory(PbOptional<String> identifier) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorSuspendCallHistoryRequest.newInstance(fixSession, identifier).getResult();
		}
	}
	
	/**
	 * Takes no identifier, unlike suspendCallHistory.
	 */
	public PbFutureResult<PbVoid, PbException> resumeCallHistory() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResumeCallHistoryRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Returns the shared database-state response type that the event-log and message-history
	 * database queries also use, so results from the three look alike and must be told apart by
	 * which method produced them.
	 */
	public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> queryCallHistoryDatabaseState() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryCallHistoryDatabaseStateRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * System information for the call history, driven by its own request data type.
	 */
	public PbFutureResult<AnmMonitorQueryCallHistorySystemInfoResponseData, PbException> queryCallHistorySystemInfo(AnmMonitorQueryCallHistorySystemInfoRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryCallHistorySystemInfoRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Argument-free certificate query.
	 */
	public PbFutureResult<AnynodeMonitorQueryCertificatesResponseData, PbException> queryCertificates() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryCertificatesRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * The public name says conditions while the request and response types say condition status;
	 * both refer to the same call here.
	 */
	public PbFutureResult<AnynodeMonitorQueryConditionStatusResponseData, PbException> queryConditions() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryConditionStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Event-log query passing its request data straight through.
	 */
	public PbFutureResult<AnynodeMonitorQueryEventLogResponseData, PbException> queryEventLog(AnynodeMonitorQueryEventLogRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryEventLogRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Same response type as the other two database-state queries; only the request class differs.
	 */
	public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> queryEventlogDatabaseState() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryEventLogDatabaseStateRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Returns an identifier list type rather than a response data wrapper.
	 */
	public PbFutureResult<AnmMonitorEventlogSystemIdentifierList, PbException> queryEventLogSystemIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryEventLogSystemIdentifierRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Message-history query; request data is forwarded untouched.
	 */
	public PbFutureResult<AnynodeMonitorQueryMessageHistoryResponseData, PbException> queryMessageHistory(AnynodeMonitorQueryMessageHistoryRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryMessageHistoryRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Third user of the shared database-state response type.
	 */
	public PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> queryMessageHistoryDatabaseState() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryMessageHistoryDatabaseStateRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Reset takes request data that says what to reset; nothing is checked locally.
	 */
	public PbFutureResult<AnynodeMonitorResetMessageHistoryResponseData, PbException> resetMessageHistory(AnynodeMonitorResetMessageHistoryRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResetMessageHistoryRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Same optional-identifier shape as the call-history and event-log suspend calls.
	 */
	public PbFutureResult<AnmMonitorSuspendMessageHistoryResponseData, PbException> suspendMessageHistory(PbOptional<String> identifier) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorSuspendMessageHistoryRequest.newInstance(fixSession, identifier).getResult();
		}
	}
	
	/**
	 * Counterpart of suspendMessageHistory, taking no arguments.
	 */
	public PbFutureResult<PbVoid, PbException> resumeMessageHistory() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResumeMessageHistoryRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Probe options go straight to the request; the result type comes from the cdrhook probe
	 * package.
	 */
	public PbFutureResult<CdrhookProbeResult, PbException> probeCdrhook(CdrhookProbeOptions probeOptions) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorCdrhookProbeRequest.newInstance(fixSession, probeOptions).getResult();
		}
	}
	
	/**
	 * Same shape as probeCdrhook, with the sipcap option and result types.
	 */
	public PbFutureResult<SipcapProbeResult, PbException> probeSipcap(SipcapProbeOptions probeOptions) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorSipcapProbeRequest.newInstance(fixSession, probeOptions).getResult();
		}
	}
	
	/**
	 * Argument-free LDAP status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData, PbException> queryLdapStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryLdapStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free license query.
	 */
	public PbFutureResult<AnynodeMonitorQueryLicensesResponseData, PbException> queryLicenses() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryLicensesRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Yields a generic PbStore instead of a typed response, so callers read the fields themselves.
	 */
	public PbFutureResult<PbStore, PbException> queryMetaData(AnynodeMonitorQueryMetaDataRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryMetaDataRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Argument-free network interface query.
	 */
	public PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, PbException> queryNetworkInterfaces() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryNetworkInterfacesRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Lists nodes; queryNodesStatus is a separate request with its own response type.
	 */
	public PbFutureResult<AnynodeMonitorQueryNodesResponseData, PbException> queryNodes() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryNodesRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Status counterpart to queryNodes.
	 */
	public PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData, PbException> queryNodesStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryNodesStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException> queryNumvalrtStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryNumvalrtStatusRequest.newInstance(fixSession).getResult();
		}
	}
    
	/**
	 * The only status-style query here that takes request data.
	 */
	public PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData, PbException> queryResourceUsage(AnynodeMonitorQueryResourceUsageRequestData requestData) {
    	synchronized (isMonitor) {
    		checkReleased();
			return AnmMonitorQueryResourceUsageRequest.newInstance(fixSession, requestData).getResult();
		}
    }    

	/**
	 * Argument-free status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, PbException> queryRestrtStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryRestrtStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free SIP proxy status query.
	 */
	public PbFutureResult<AnynodeMonitorQuerySipProxyStatusResponseData, PbException> querySipProxyStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQuerySipProxyStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException> queryUsrldapStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryUsrldapStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, PbException> queryUsrdbStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryUsrdbStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Argument-free status query.
	 */
	public PbFutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, PbException> queryUsrrtStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryUsrrtStatusRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Statistics query driven by its request data.
	 */
	public PbFutureResult<AnmMonitorQueryStatisticsResponseData, PbException> queryStatistics(AnmMonitorQueryStatisticsRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryStatisticsRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Argument-free system status query.
	 */
	public PbFutureResult<AnynodeMonitorQuerySystemStatusResponseData, PbException> querySystemStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQuerySystemStatusRequest.newInstance(fixSession).getResult();
		}
	}

	/**
	 * Argument-free timezone query.
	 */
	public PbFutureResult<AnynodeMonitorQueryTimezoneResponseData, PbException> queryTimezone() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorQueryTimezoneRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * Call-history reset; the request data is forwarded without local checks.
	 */
	public PbFutureResult<AnmMonitorResetCallHistoryResponseData, PbException> resetCallHistory(AnmMonitorResetCallHistoryRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResetCallHistoryRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Takes a plain String identifier, not an optional like the suspend calls, and completes with
	 * PbVoid.
	 */
	public PbFutureResult<PbVoid, PbException> terminateRegisteredClient(String identifier) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorTerminateRegisteredClientRequest.newInstance(fixSession, identifier).getResult();
		}
	}
	
	/**
	 * Passes the request data straight to the event-message request.
	 */
	public PbFutureResult<AnynodeMonitorGetEventMessagesResponseData, PbException> getEventMessages(AnynodeMonitorGetEventMessagesRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorGetEventMessagesRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Event-log reset forwarding its request data.
	 */
	public PbFutureResult<AnynodeMonitorResetEventLogResponseData, PbException> resetEventLog(AnynodeMonitorResetEventLogRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResetEventLogRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * An empty optional identifier is passed through as is.
	 */
	public PbFutureResult<AnmMonitorSuspendEventLogResponseData, PbException> suspendEventLog(PbOptional<String> identifier) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorSuspendEventLogRequest.newInstance(fixSession, identifier).getResult();
		}
	}
	
	/**
	 * Counterpart of suspendEventLog, with no arguments.
	 */
	public PbFutureResult<PbVoid, PbException> resumeEventLog() {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorResumeEventLogRequest.newInstance(fixSession).getResult();
		}
	}
	
	/**
	 * The public name says call, while the request and response data types are the
	 * session-termination ones.
	 */
	public PbFutureResult<AnynodeMonitorTerminateSessionResponseData, PbException> terminateCall(AnynodeMonitorTerminateSessionRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorTerminateCallRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	/**
	 * Uses the CsipcUpdateRequest from the csipc package rather than a monitor request, with an
	 * explicit duration option of 40000, and completes with a PbStore.
	 */
	public PbFutureResult<PbStore, PbException> updateCsConfig(PbStore csConfig) {
		synchronized (isMonitor) {
			checkReleased();
			return CsipcUpdateRequest.newInstance(fixSession, csConfig, PbOptional.of(PbDuration.valueOf(40000))).getResult();
		}
	}

	/**
	 * From here on the operations use resource file requests from the res package; each answers
	 * with a Boolean carried in the future.
	 */
	public PbFutureResult<Boolean, PbException> resFileCreateDirectory(ResName path) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileCreateDirectoryRequest.newInstance(fixSession, path).getResult();
		}		
	}
	
	/**
	 * The recursive flag is forwarded as given; whether a non-empty directory is removed is
	 * decided by the request, not here.
	 */
	public PbFutureResult<Boolean, PbException> resFileDeleteDirectory(ResName path, boolean recursive) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileDeleteDirectoryRequest.newInstance(fixSession, path, recursive).getResult();
		}			
	}
	
	/**
	 * Same session and lock pattern as the other resource file calls.
	 */
	public PbFutureResult<Boolean, PbException> resFileDelete(ResName path) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileDeleteRequest.newInstance(fixSession, path).getResult();
		}			
	}
	
	/**
	 * Existence check over the session; the Boolean answer arrives through the future.
	 */
	public PbFutureResult<Boolean, PbException> resFileExists(ResName path) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileExistsRequest.newInstance(fixSession, path).getResult();
		}			
	}
	
	/**
	 * The Boolean answer arrives through the future, like resFileExists.
	 */
	public PbFutureResult<Boolean, PbException> resFileIsDirectory(ResName path) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileIsDirectoryRequest.newInstance(fixSession, path).getResult();
		}			
	}
	
	
	/**
	 * The only resource call with an optional result, so callers must handle an empty ResDirectory
	 * optional.
	 */
	public PbFutureResult<PbOptional<ResDirectory>, PbException> resFileListDirectory(ResName path) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileListDirectoryRequest.newInstance(fixSession, path).getResult();
		}			
	}
	
	/**
	 * Takes the source path and the new name as two separate ResName values.
	 */
	public PbFutureResult<Boolean, PbException> resFileRename(ResName path, ResName newName) {
		synchronized (isMonitor) {
			checkReleased();
			return ResFileRenameRequest.newInstance(fixSession, path, newName).getResult();
		}			
	}
    
	/**
	 * Writes to the event log using the same lock and released check as every other operation.
	 */
	public PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> writeEventLog(AnynodeMonitorWriteEventLogRequestData requestData) {
		synchronized (isMonitor) {
			checkReleased();
			return AnmMonitorWriteEventLogRequest.newInstance(fixSession, requestData).getResult();
		}
	}
	
	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(fixSession);
	}
}
