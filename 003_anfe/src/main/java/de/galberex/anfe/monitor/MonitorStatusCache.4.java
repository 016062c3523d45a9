package de.galberex.anfe.monitor;

import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLicensesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.base.Asserts;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo_jni.jvm.pb.RuntimeInfoUtils;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Reference counted front for the monitor status cache. The work is done by the nested Imp.
 */
public final class MonitorStatusCache extends BaseReferenceCountedObject {

    /**
     * Holds the cached monitor responses for the current session, the pending requests and the
     * change signals. All mutable state is guarded by isMonitor.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);

        // Reacts to session changes: on disconnection all cached state is reset, on connection all updates are scheduled.
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task iSender) {
                // The whole run holds the shared monitor, so public methods never see a half reset
                // or half updated state.
                synchronized (Imp.this.isMonitor) {
                    // A released cache does no further work even if a late session update
                    // reschedules the task.
                    checkReleased();
                    fixAnynodemonSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable()); // Rerun the Task whenever the session is updated.
                    Optional<XzwoSystemSession> newSession = fixAnynodemonSessionEstablisher.getSession();
                    try {
                        // The reset and reconnect block runs only when the established session
                        // differs from the held one. A rerun with the same session skips straight
                        // to the update calls below.
                        if (!intSession.equals(newSession)) {
                            // The notify timeout timer and the periodic query timers are stopped
                            // on every session change. This keeps a timer armed for the old
                            // session from firing into the new one. They are stopped even when
                            // there was no previous session, and a new connection re-arms them
                            // through scheduleAllUpdates.
                            fixNotifyChangesTimeoutTimer.unschedule();
                            fixQueryTimezoneTimer.unschedule();
                            fixQueryActiveSessionCountTimer.unschedule();
                            fixQueryLdapStatusTimer.unschedule();
                            fixQueryResourceUsageTimer.unschedule();
                            // This branch runs only when a session was actually held, so the first
                            // connection from no session skips the reset and sends no change
                            // notifications.
                            if (intSession.isPresent()) {
                                isTrs.append(getClass(), "enter", "Disconnect");
                                // Every pending request result and every cached response is
                                // emptied before any handler runs. The handlers therefore observe
                                // the disconnected, empty state, and the update calls start new
                                // requests instead of waiting on ones from the old session.
                                intNotifyChangesResult = Optional.empty();
                                intGetUcmaVersionResult = Optional.empty();
                                intQueryActiveCallsResult = Optional.empty();
                                intQueryActiveCountersResult = Optional.empty();
                                intQueryCallHistoryDatabaseStateResult = Optional.empty();
                                intQueryEventlogDatabaseStateResult = Optional.empty();
                                intQueryCertificatesResult = Optional.empty();
                                intQueryConditionsResult = Optional.empty();
                                intQueryAadStatusResult = Optional.empty();
                                intQueryLicensesResult = Optional.empty();
                                intQueryNetworkInterfacesResult = Optional.empty();
                                intQueryNodesResult = Optional.empty();
                                intQueryNodesStatusResult = Optional.empty();
                                intQueryNumvalrtStatusResult = Optional.empty();
                                intQueryResourceUsageResult = Optional.empty();
                                intQueryRestrtStatusResult = Optional.empty();
                                intQueryUsrldapStatusResult = Optional.empty();
                                intQueryUsrdbStatusResult = Optional.empty();
                                intQueryUsrrtStatusResult = Optional.empty();
                                intQuerySystemStatusResult = Optional.empty();
                                intQueryTimezoneResult = Optional.empty();
                                intCsConfiguration = Optional.empty();
                                intGetUcmaVersionResponseData = Optional.empty();
                                intQueryActiveCallsResponseData = Optional.empty();
                                intQueryActiveCountersResponseData = Optional.empty();
                                intQueryCallHistoryDatabaseStateResponseData = Optional.empty();
                                intQueryEventlogDatabaseStateResponseData = Optional.empty();
                                intQueryCertificatesResponseData = Optional.empty();
                                intQueryConditionStatusResponseData = Optional.empty();
                                intQueryLdapStatusResponseData = Optional.empty();
                                intQueryAadStatusResponseData = Optional.empty();
                                intQueryLicensesResponseData = Optional.empty();
                                intQueryNetworkInterfacesResponseData = Optional.empty();
                                intQueryNodesResponseData = Optional.empty();
                                intQueryNodesStatusResponseData = Optional.empty();
                                intQueryNumvalrtStatusResponseData = Optional.empty();
                                intQueryResourceUsageResponseData = Optional.empty();
                                intQueryRestrtStatusResponseData = Optional.empty();
                                intQueryUsrldapStatusResponseData = Optional.empty();
                                intQueryUsrdbStatusResponseData = Optional.empty();
                                intQueryUsrrtStatusResponseData = Optional.empty();
                                intQuerySystemStatusResponseData = Optional.empty();
                                intQueryTimezoneResponseData = Optional.empty();
                                // These handlers are called for every category after the caches
                                // are cleared, so listeners learn that the previous data is gone.
                                // Adding a new cached category means clearing it above and adding
                                // its handler here.
                                handleActiveCallsChanged();
                                handleActiveCountersChanged();
                                handleActiveSessionCountsReset();
                                handleCallHistoryDatabaseStateChanged();
                                handleEventlogDatabaseStateChanged();
                                handleCertificatesChanged();
                                handleConditionStatusChanged();
                                handleConfigChanged();
                                handleLdapStatusChanged();
                                handleAadStatusChanged();
                                handleLicensesChanged();
                                handleNetworkInterfacesChanged();
                                handleNodesChanged();
                                handleNodesStatusChanged();
                                handleNumvalrtStatusChanged();
                                handleRegistrationsChanged();
                                handleResourceUsageReset();
                                handleRestrtStatusChanged();
                                handleUsrldapStatusChanged();
                                handleUsrdbStatusChanged();
                                handleUsrrtStatusChanged();
                                handleRoutesChanged();
                                handleRuntimeInfoChanged();
                                handleStatisticsChanged();
                                handleSystemStatusChanged();
                                handleTimezoneChanged();
                                handleUcmaVersionChanged();
                            }
                            // Any pending LDAP or AAD refresh is failed with an exception on every
                            // session change, including a first connection, and then dropped. A
                            // caller waiting on the result is never left hanging across sessions.
                            if (extRefreshLdapStatusesResult.isPresent()) {
                                extRefreshLdapStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing LDAP status failed. Request aborted because a disconnection was detected."));
                                extRefreshLdapStatusesResult = Optional.empty();
                            }
                            if (extRefreshAzureActiveDirectoryStatusesResult.isPresent()) {
                                extRefreshAzureActiveDirectoryStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing AAD status failed. Request aborted because a disconnection was detected."));
                                extRefreshAzureActiveDirectoryStatusesResult = Optional.empty();
                            }
                            // The held session is replaced through References.copy, because
                            // newSession is cleaned up in the finally block below. Assigning it
                            // directly would keep a reference that is released at the end of this
                            // run.
                            intSession = References.copy(intSession, newSession);
                            // The new session may be absent. In that case only the reset above has
                            // happened and nothing is scheduled.
                            if (intSession.isPresent()) {
                                isTrs.append(getClass(), "run", "Connect");
                                // The session's trace anchor is completed before any work is
                                // scheduled on it, so requests started from here trace under this
                                // cache's stream.
                                intSession.get().completeAnchor(isTrs.parentAnchorFactory());
                                scheduleAllUpdates();
                                // A frontend connected event is written once per new session. Its
                                // first parameter is the runtime version, or "-" when the version
                                // is absent.
                                intSession.get().anmMonitor().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.FRONTEND_CONNECTED) //
                                        .setEventParam1(RuntimeInfoUtils.getRuntimeInfo().getVersion().orElse("-")) //
                                        .build() //
                                );
                            }
                        }
                        // The update calls run on every task run while a session is held, not only
                        // after a change. Each update method therefore has to tolerate being
                        // called repeatedly while its request is still pending.
                        if (intSession.isPresent()) {
                            listenForChanges();
                            updateActiveCalls();
                            updateActiveCounters();
                            updateActiveSessionCounts();
                            updateCallHistoryDatabaseState();
                            updateEventlogDatabaseState();
                            updateCertificates();
                            updateConditionStatuses();
                            updateConfig();
                            updateLdapStatus();
                            updateAadStatus();
                            updateLicenses();
                            updateNetworkInterface();
                            updateNodes();
                            updateNodeStatus();
                            updateNumvalrtStatus();
                            updateRegistrations();
                            updateResourceUsage();
                            updateRestrtStatus();
                            updateUsrldapStatus();
                            updateUsrdbStatus();
                            updateUsrrtStatus();
                            updateRoutes();
                            updateRuntimeInfo();
                            updateStatistics();
                            updateSystemStatus();
                            updateTimezone();
                            updateUcmaVersion();
                        }
                    } finally {
                        // This releases the reference returned by getSession on every path,
                        // including when a step above throws. The held copy in intSession is kept.
                        References.cleanup(newSession);
                    }
                }
            }
        }

        /**
         * Field initializers run in declaration order. The task has to be created before
         * fixNotifyChangesTimeoutTimer, which is derived from it.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * This timer belongs to the task. The query timers below are standalone instances, each
         * driven by its own timer function.
         */
        private final Timer fixNotifyChangesTimeoutTimer = isTask.newTimer();
        /**
         * Created without an owner task. These timers are unscheduled on every session change and
         * released in onRelease.
         */
        private final Timer fixQueryTimezoneTimer = Timer.newInstance(new QueryTimezoneTimerFunc(), Optional.empty());
        private final Timer fixQueryActiveSessionCountTimer = Timer.newInstance(new QueryActiveSessionCountTimerFunc(), Optional.empty());
        private final Timer fixQueryLdapStatusTimer = Timer.newInstance(new QueryLdapStatusTimerFunc(), Optional.empty());
        private final Timer fixQueryResourceUsageTimer = Timer.newInstance(new QueryResourceUsageTimerFunc(), Optional.empty());
        private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;
        private final CsConfigurationService fixAnynodemonCsConfigurationService;
        /**
         * This holds a counted reference. It is replaced only through References.copy in the task
         * and released in onRelease.
         */
        private Optional<XzwoSystemSession> intSession = Optional.empty();
        /**
         * A present result means a request is in flight or finished for the current session. All
         * of these are cleared on disconnect.
         */
        private Optional<FutureResult<AnynodeMonitorGetUcmaVersionResponseData, UnexpectedException>> intGetUcmaVersionResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorNotifyChangesResponseData, UnexpectedException>> intNotifyChangesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryActiveCallsResponseData, UnexpectedException>> intQueryActiveCallsResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryActiveCountersResponseData, UnexpectedException>> intQueryActiveCountersResult = Optional.empty();

        /**
         * Call history and event log database state share one response type but are tracked in
         * separate futures.
         */
        private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryCallHistoryDatabaseStateResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryEventlogDatabaseStateResult = Optional.empty();

        private Optional<FutureResult<AnynodeMonitorQueryCertificatesResponseData, UnexpectedException>> intQueryCertificatesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryConditionStatusResponseData, UnexpectedException>> intQueryConditionsResult = Optional.empty();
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
        /**
         * These signals notify external listeners. Registration and removal go through the
         * synchronized methods below.
         */
        private Signal extNumvalrtStatusesChangedSignal = Signal.newInstance();
        private Signal extRestrtStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrldapStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrdbStatusesChangedSignal = Signal.newInstance();
        private Signal extUsrrtStatusesChangedSignal = Signal.newInstance();
        private Signal extRuntimeInfoChangedSignal = Signal.newInstance();
        private Signal extSystemResourceStatusUpdatedSignal = Signal.newInstance();
        private Signal extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
        private Signal extSystemStatusChangedSignal = Signal.newInstance();
        private Signal extUcmaVersionChangedSignal = Signal.newInstance();

        /**
         * Every add and remove method takes the shared monitor and checks release first, so
         * listener sets never change during a task run or after release.
         */
        public void removeNumvalrtStatusesChangedSignalable(Signalable iNumvalrtStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extNumvalrtStatusesChangedSignal.removeSignalable(iNumvalrtStatusesChangedSignalable);
            }
        }

        public void addRestrtStatusesChangedSignalable(Signalable iRestrtStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extRestrtStatusesChangedSignal.addSignalable(iRestrtStatusesChangedSignalable);
            }
        }

        public void removeRestrtStatusesChangedSignalable(Signalable iRestrtStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extRestrtStatusesChangedSignal.removeSignalable(iRestrtStatusesChangedSignalable);
            }
        }

        public void addUsrldapStatusesChangedSignalable(Signalable iUsrldapStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrldapStatusesChangedSignal.addSignalable(iUsrldapStatusesChangedSignalable);
            }
        }

        public void removeUsrldapStatusesChangedSignalable(Signalable iUsrldapStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrldapStatusesChangedSignal.removeSignalable(iUsrldapStatusesChangedSignalable);
            }
        }

        public void addUsrdbStatusesChangedSignalable(Signalable iUsrdbStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrdbStatusesChangedSignal.addSignalable(iUsrdbStatusesChangedSignalable);
            }
        }

        public void removeUsrdbStatusesChangedSignalable(Signalable iUsrdbStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrdbStatusesChangedSignal.removeSignalable(iUsrdbStatusesChangedSignalable);
            }
        }

        public void addUsrrtStatusesChangedSignalable(Signalable iUsrrtStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrrtStatusesChangedSignal.addSignalable(iUsrrtStatusesChangedSignalable);
            }
        }

        public void removeUsrrtStatusesChangedSignalable(Signalable iUsrrtStatusesChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsrrtStatusesChangedSignal.removeSignalable(iUsrrtStatusesChangedSignalable);
            }
        }

        public void addRuntimeInfoChangedSignalable(Signalable iRuntimeInfoChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extRuntimeInfoChangedSignal.addSignalable(iRuntimeInfoChangedSignalable);
            }
        }

        public void removeRuntimeInfoChangedSignalable(Signalable iRuntimeInfoChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extRuntimeInfoChangedSignal.removeSignalable(iRuntimeInfoChangedSignalable);
            }
        }

        public void addSystemResourceStatusUpdatedSignalable(Signalable iSysResStaUpdatedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemResourceStatusUpdatedSignal.addSignalable(iSysResStaUpdatedSignalable);
            }
        }

        public void removeSystemResourceStatusUpdatedSignalable(Signalable iSysResStaUpdatedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemResourceStatusUpdatedSignal.removeSignalable(iSysResStaUpdatedSignalable);
            }
        }

        public void addSystemResourceStatusHistoryUpdatedSignalable(Signalable iSysResStaHistUpdatedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemResourceStatusHistoryUpdatedSignal.addSignalable(iSysResStaHistUpdatedSignalable);
            }
        }

        public void removeSystemResourceStatusHistoryUpdatedSignalable(Signalable iSysResStaHistUpdatedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemResourceStatusHistoryUpdatedSignal.removeSignalable(iSysResStaHistUpdatedSignalable);
            }
        }

        public void addSystemStatusChangedSignalable(Signalable iSysStaChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemStatusChangedSignal.addSignalable(iSysStaChangedSignalable);
            }
        }

        public void removeSystemStatusChangedSignalable(Signalable iSysStaChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extSystemStatusChangedSignal.removeSignalable(iSysStaChangedSignalable);
            }
        }

        public void addUcmaVersionChangedSignalable(Signalable iUcmaVersionChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUcmaVersionChangedSignal.addSignalable(iUcmaVersionChangedSignalable);
            }
        }

        public void removeUcmaVersionChangedSignalable(Signalable iUcmaVersionChangedSignalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUcmaVersionChangedSignal.removeSignalable(iUcmaVersionChangedSignalable);
            }
        }

        /**
         * Halting is allowed only once. A second call fails the assertion, since the task must not
         * already be halted.
         */
        public void halt() {
            synchronized (isMonitor) {
                // This is checked first, so halting a released cache is rejected before the task
                // is touched.
                checkReleased();
                Asserts.assertFalse(isTask.isHalted(), "isTask.isHalted()");
                isTask.halt();
                isTrs.append(getClass(), "halt", "Halt.");
            }
        }

        /**
         * The timers, the session establisher, the configuration service, the held session and the
         * trace stream are released under the monitor, so a task run cannot overlap the release.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(fixNotifyChangesTimeoutTimer);
                References.cleanup(fixQueryTimezoneTimer);
                References.cleanup(fixQueryActiveSessionCountTimer);
                References.cleanup(fixQueryLdapStatusTimer);
                References.cleanup(fixQueryResourceUsageTimer);
                References.cleanup(fixAnynodemonSessionEstablisher);
                References.cleanup(fixAnynodemonCsConfigurationService);
                References.cleanup(intSession);
                References.cleanup(isTrs);
            }
        }

        /**
         * The closure is set before the first schedule, so the first run already has it. That run
         * registers for session updates and picks up the current session.
         */
        private void start() {
            // The task closure is this Imp instance.
            isTask.setClosure(this);
            isTask.schedule();
        }
    }

}
