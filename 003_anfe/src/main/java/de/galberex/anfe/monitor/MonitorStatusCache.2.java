package de.galberex.anfe.monitor;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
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
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLicensesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySystemStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import java.util.UUID;

public final class MonitorStatusCache extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorStatusCache.class);

    private static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * The polling intervals are built as multiplied literals. Here 5 * 1000 = 5000 is passed
         * to Duration.valueOf, and the LDAP interval uses the same value. The active-session-count
         * interval is 10 * 1000 = 10000 and the resource-usage interval is 2 * 1000 = 2000.
         */
        private static final Duration QUERY_TIMEZONE_INTERVAL = Duration.valueOf(5 * 1000);
        private static final Duration QUERY_ACTIVE_SESSION_COUNT_INTERVAL = Duration.valueOf(10 * 1000);
        private static final Duration QUERY_LDAP_STATUS_INTERVAL = Duration.valueOf(5 * 1000);
        private static final Duration QUERY_RESOURCE_USAGE_INTERVAL = Duration.valueOf(2 * 1000);
        /**
         * Both history limits are 60 * 60 = 3600, and their names say seconds. They are passed to
         * the same Duration.valueOf as the intervals, so keep the unit in mind when changing
         * either group.
         */
        private static final Duration RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS = Duration.valueOf(60 * 60);
        private static final Duration ACTIVE_SESSION_COUNT_CACHE_SAVED_HISTORY_SECONDS = Duration.valueOf(60 * 60);

        private final class QueryTimezoneTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final Optional<Object> closure) {
                // Each timer callback only sets a flag and wakes the task. All four take the same
                // isMonitor lock, so the flag write and the schedule call are atomic with respect
                // to the other callbacks. Any real query work is left to the task rather than done
                // on the timer's thread.
                synchronized (isMonitor) {
                    // This check runs first, so a timer that fires after the cache is released
                    // fails here. It then never sets a flag or schedules the task on a released
                    // object.
                    checkReleased();

                    // Setting the flag before scheduling matters because the task reads it on its
                    // next run. If a later timer fires before that run, it sets the same flag
                    // again, so the repeated expiries collapse into one pending query.
                    intQueryTimezoneScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryActiveSessionCountTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final Optional<Object> closure) {
                // Same pattern as the timezone timer. Only the flag differs, so this expiry leads
                // to one active-session-count sample being added on the next task run.
                synchronized (isMonitor) {
                    checkReleased();

                    intAddActiveSessionCountSampleScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryLdapStatusTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final Optional<Object> closure) {
                // Same pattern as the timezone timer. The LDAP status poll is requested through
                // its own flag and is independent of the other polls.
                synchronized (isMonitor) {
                    checkReleased();

                    intQueryLdapStatusScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryResourceUsageTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final Optional<Object> closure) {
                // Same pattern as the timezone timer. This is the shortest interval, so it fires
                // most often and contends most for the monitor lock.
                synchronized (isMonitor) {
                    checkReleased();

                    intQueryResourceUsageScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * This timer belongs to the task, unlike the polling timers below, so its expiry is
         * handled by the task itself.
         */
        private final Timer fixNotifyChangesTimeoutTimer = isTask.newTimer();
        /**
         * Unlike the notify-changes timer, which is created from the task, the four polling timers
         * are standalone and run their own trigger functions. Those functions reach the task only
         * through a scheduled flag and isTask.schedule().
         */
        private final Timer fixQueryTimezoneTimer = Timer.newInstance(new QueryTimezoneTimerFunc(), Optional.empty());
        private final Timer fixQueryActiveSessionCountTimer = Timer.newInstance(new QueryActiveSessionCountTimerFunc(), Optional.empty());
        private final Timer fixQueryLdapStatusTimer = Timer.newInstance(new QueryLdapStatusTimerFunc(), Optional.empty());
        private final Timer fixQueryResourceUsageTimer = Timer.newInstance(new QueryResourceUsageTimerFunc(), Optional.empty());

        private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;
        private final CsConfigurationService fixAnynodemonCsConfigurationService;
        /**
         * A fresh random identifier is generated for every Imp instance. Notify-changes requests
         * from separate caches therefore carry distinct identifiers.
         */
        private final String fixNotifyChangesIdentifier = UUID.randomUUID().toString();

        /**
         * The fields below follow a naming rule. Fields prefixed "fix" are final for the object's
         * lifetime. Fields prefixed "int" hold internal request state: the pending result futures,
         * the scheduled flags and the last raw responses. Fields prefixed "ext" hold the converted
         * values, their change signals and the refresh futures handed to callers.
         */
        private Optional<XzwoSystemSession> intSession = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorGetUcmaVersionResponseData, UnexpectedException>> intGetUcmaVersionResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorNotifyChangesResponseData, UnexpectedException>> intNotifyChangesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryActiveCallsResponseData, UnexpectedException>> intQueryActiveCallsResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryActiveCountersResponseData, UnexpectedException>> intQueryActiveCountersResult = Optional.empty();
        /**
         * The call-history and eventlog database states use the same response type but keep
         * separate futures, flags and results, so the two queries never overwrite each other.
         */
        private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryCallHistoryDatabaseStateResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryEventlogDatabaseStateResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryCertificatesResponseData, UnexpectedException>> intQueryCertificatesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryConditionStatusResponseData, UnexpectedException>> intQueryConditionsResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryLdapStatusResponseData, UnexpectedException>> intQueryLdapStatusResult = Optional.empty();
        /**
         * The AAD status is kept as an AadStatusList directly, with no separate IPC response type,
         * and the converted value below uses the same type.
         */
        private Optional<FutureResult<AadStatusList, UnexpectedException>> intQueryAadStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryLicensesResponseData, UnexpectedException>> intQueryLicensesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, UnexpectedException>> intQueryNetworkInterfacesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNodesResponseData, UnexpectedException>> intQueryNodesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNodesStatusResponseData, UnexpectedException>> intQueryNodesStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, UnexpectedException>> intQueryNumvalrtStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryResourceUsageResponseData, UnexpectedException>> intQueryResourceUsageResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, UnexpectedException>> intQueryRestrtStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, UnexpectedException>> intQueryUsrldapStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, UnexpectedException>> intQueryUsrdbStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, UnexpectedException>> intQueryUsrrtStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQuerySystemStatusResponseData, UnexpectedException>> intQuerySystemStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryTimezoneResponseData, UnexpectedException>> intQueryTimezoneResult = Optional.empty();
        /**
         * Each flag records that a query or action is due. Timers and other triggers set it, and
         * the task acts on it when it runs.
         */
        private boolean intAddActiveSessionCountSampleScheduled;
        private boolean intCsipcConfigConfigScheduled;
        private boolean intGetConfigScheduled;
        private boolean intGetUcmaVersionScheduled;
        private boolean intQueryActiveCallsScheduled;
        private boolean intQueryCallHistoryDatabaseStateScheduled;
        private boolean intQueryEventlogDatabaseStateScheduled;
        private boolean intQueryActiveCountersScheduled;
        private boolean intQueryCertificatesScheduled;
        private boolean intQueryConditionsStatusScheduled;
        private boolean intQueryLdapStatusScheduled;
        private boolean intQueryAadStatusScheduled;
        private boolean intQueryLicensesScheduled;
        private boolean intQueryNetworkInterfacesScheduled;
        private boolean intQueryNodesScheduled;
        private boolean intQueryNodesStatusScheduled;
        private boolean intQueryNumvalrtStatusScheduled;
        private boolean intQueryRegistrationsScheduled;
        private boolean intQueryResourceUsageScheduled;
        private boolean intQueryRestrtStatusScheduled;
        private boolean intQueryUsrldapStatusScheduled;
        private boolean intQueryUsrdbStatusScheduled;
        private boolean intQueryUsrrtStatusScheduled;
        private boolean intQueryRoutesScheduled;
        private boolean intQueryStatisticsScheduled;
        private boolean intQuerySystemStatusScheduled;
        private boolean intQueryTimezoneScheduled;
        private Optional<CsConfigurationSystemData> intCsConfiguration = Optional.empty();
        private Optional<AnynodeMonitorGetUcmaVersionResponseData> intGetUcmaVersionResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryActiveCallsResponseData> intQueryActiveCallsResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryActiveCountersResponseData> intQueryActiveCountersResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryCallHistoryDatabaseStateResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryEventlogDatabaseStateResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryCertificatesResponseData> intQueryCertificatesResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryConditionStatusResponseData> intQueryConditionStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryLdapStatusResponseData> intQueryLdapStatusResponseData = Optional.empty();
        private Optional<AadStatusList> intQueryAadStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryLicensesResponseData> intQueryLicensesResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNetworkInterfacesResponseData> intQueryNetworkInterfacesResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNodesResponseData> intQueryNodesResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNodesStatusResponseData> intQueryNodesStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNUMVALRTStatusResponseData> intQueryNumvalrtStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryResourceUsageResponseData> intQueryResourceUsageResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryRESTRTStatusResponseData> intQueryRestrtStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryUSRLDAPStatusResponseData> intQueryUsrldapStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryUSRDBStatusResponseData> intQueryUsrdbStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryUSRRTStatusResponseData> intQueryUsrrtStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQuerySystemStatusResponseData> intQuerySystemStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryTimezoneResponseData> intQueryTimezoneResponseData = Optional.empty();

        /**
         * Every exposed value starts empty. It stays empty until the matching query has produced a
         * result, so readers must handle the empty case.
         */
        private Optional<MonitorActiveSessionCountTable> extActiveSessionCounts = Optional.empty();
        private Optional<MonitorActiveSessions> extActiveSessions = Optional.empty();
        private Optional<MonitorDatabaseState> extCallHistoryDatabaseState = Optional.empty();
        private Optional<MonitorDatabaseState> extEventlogDatabaseState = Optional.empty();
        private Optional<MonitorCertificateStatusList> extCertificateStatuses = Optional.empty();
        private Optional<ConditionStatusList> extConditionStatuses = Optional.empty();
        private Optional<Integer> extCoreTimezoneSeconds = Optional.empty();
        private Optional<MonitorLdapStatusList> extLdapStatuses = Optional.empty();
        private Optional<AadStatusList> extAzureActiveDirectoryStatuses = Optional.empty();
        private Optional<MonitorLicenseStatusList> extLicenseStatuses = Optional.empty();
        private Optional<MonitorNetworkInterfaceStatusList> extNetworkInterfaceStatuses = Optional.empty();
        private Optional<MonitorNodeDetailStatusList> extNodeDetailStatuses = Optional.empty();
        private Optional<MonitorNodeStatusList> extNodeStatuses = Optional.empty();
        private Optional<MonitorNumvalrtStatusList> extNumvalrtStatuses = Optional.empty();
        private Optional<MonitorRestrtStatusList> extRestrtStatuses = Optional.empty();
        private Optional<MonitorUsrldapStatusList> extUsrldapStatuses = Optional.empty();
        private Optional<MonitorUsrdbStatusList> extUsrdbStatuses = Optional.empty();
        private Optional<MonitorUsrrtStatusList> extUsrrtStatuses = Optional.empty();
        private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
        private Optional<SystemResourceStatus> extSystemResourceStatus = Optional.empty();
        private Optional<SystemResourceStatusHistory> extSystemResourceStatusHistory = Optional.empty();
        private Optional<SystemStatus> extSystemStatus = Optional.empty();
        private Optional<MonitorUcmaVersion> extUcmaVersion = Optional.empty();
        /**
         * Each exposed value has its own signal. Listeners subscribe per value and are not told
         * about unrelated updates.
         */
        private Signal extActiveSessionCountsChangedSignal = Signal.newInstance();
        private Signal extActiveSessionsChangedSignal = Signal.newInstance();
        private Signal extCallHistoryDatabaseStateChangedSignal = Signal.newInstance();
        private Signal extEventlogDatabaseStateChangedSignal = Signal.newInstance();
        private Signal extCertificateStatusesChangedSignal = Signal.newInstance();
        private Signal extConditionStatusesChangedSignal = Signal.newInstance();
        private Signal extCoreTimezoneSecondsChangedSignal = Signal.newInstance();
        private Signal extLdapStatusesChangedSignal = Signal.newInstance();
        private Signal extAzureActiveDirectoryStatusesChangedSignal = Signal.newInstance();
        private Signal extLicenseStatusesChangedSignal = Signal.newInstance();
        private Signal extNetworkInterfaceStatusesChangedSignal = Signal.newInstance();
        private Signal extNodeDetailStatusesChangedSignal = Signal.newInstance();
        private Signal extNodeStatusesChangedSignal = Signal.newInstance();
        private Signal extNumvalrtStatusesChangedSignal = Signal.newInstance();
        private Signal extRestrtStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrldapStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrdbStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrrtStatusesChangedSignal = Signal.newInstance();
        private Signal extRuntimeInfoChangedSignal = Signal.newInstance();
        /**
         * The resource status and its history use "Updated" signals instead of "Changed" ones, in
         * line with their fixed-interval sampling.
         */
        private Signal extSystemResourceStatusUpdatedSignal = Signal.newInstance();
        private Signal extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
        private Signal extSystemStatusChangedSignal = Signal.newInstance();
        private Signal extUcmaVersionChangedSignal = Signal.newInstance();
        /**
         * Refresh futures exist only for LDAP and AAD statuses. They start empty, and they fail
         * with MonitorStatusCacheException rather than UnexpectedException, unlike the internal
         * IPC futures.
         */
        private Optional<SimpleFutureResult<MonitorLdapStatusList, MonitorStatusCacheException>> extRefreshLdapStatusesResult = Optional.empty();
        private Optional<SimpleFutureResult<AadStatusList, MonitorStatusCacheException>> extRefreshAzureActiveDirectoryStatusesResult = Optional.empty();
        /**
         * Starts at the default. Callers may replace it with an explicit minimum wait time for
         * notify-changes.
         */
        private Defaultable<Count> extNotifyChangesMinimumWaitTime = Defaultable.getDefault();

        private Imp(
                final XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                final CsConfigurationService anynodemonCsConfigurationService,
                final TraceAnchorFactory anchorFactory) {
            // The base class must be constructed first. The SORT passed here identifies Imp
            // separately from the outer class's SORT.
            super(SORT);

            // All three arguments are checked before any of them is used or retained. A null
            // argument therefore fails before the trace stream is anchored or any reference count
            // is raised.
            Arguments.checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher");
            Arguments.checkNotNull(anynodemonCsConfigurationService, "anynodemonCsConfigurationService");
            Arguments.checkNotNull(anchorFactory, "anchorFactory");

            // The anchor factory is used only here to complete the trace stream. It is not
            // retained or stored, so the caller keeps ownership of it.
            anchorFactory.createAndComplete(isTrs);

            // The establisher and the configuration service are retained, and that is why the
            // casts are needed. This object then holds its own references to both, independent of
            // the caller's.
            this.fixAnynodemonSessionEstablisher = (XzwoSystemSessionEstablisher) References.retain(anynodemonSessionEstablisher);
            this.fixAnynodemonCsConfigurationService = (CsConfigurationService) References.retain(anynodemonCsConfigurationService);
        }

    }

}
