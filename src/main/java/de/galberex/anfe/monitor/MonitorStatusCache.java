/*
 * Caches monitor status values obtained over a system session and exposes them as optional
 * snapshots, each with its own change signal. The public class is a locking facade: it checks that
 * it is not released and forwards each call to the nested Imp, which owns all state under its own
 * monitor. A single Task in Imp reacts to session changes, to a long-poll change notification, to
 * the end signals of pending queries and to a set of poll timers. Each run turns raised flags into
 * queries and finished queries into cached raw responses. Most handle methods then derive the
 * public value, replace it only when it differs, and assert and swap its signal. On disconnection
 * every raw response is dropped, each exposed value ends up empty, and on connection all queries
 * are flagged again.
 */
package de.galberex.anfe.monitor;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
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
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySipProxyStatusResponseData;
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
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;
import java.util.UUID;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbAsserts;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo_jni.jvm.pb.RuntimeInfoUtils;
import de.galberex.anfe.backend.AnynodemonPreferences;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesRequestData;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import java.util.concurrent.TimeUnit;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageRequestData;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallState;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCall;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntry;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbNotEmptyStringList;
import de.galberex.anynodemon.status.ActiveCounters;
import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.base.DateTime;
import java.util.EnumSet;
import de.galberex.anfe.system_resource_status_history.HistoryPoint;
import de.galberex.anfe.system_resource_status_history.HistoryPointTable;
import de.galberex.anfe.system_resource_status_history.HistoryPointTableList;
import de.galberex.anynodemon.status.DiskStatus;
import de.galberex.anynodemon.status.ResourceStatus;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbPercent;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCount;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeStatus;
import de.galberex.anynodemon.status.ActiveNodeCounters;
import de.galberex.anynodemon.status.NetworkInterfaceStatus;
import de.galberex.anynodemon.status.NodeDetailStatus;
import de.galberex.anynodemon.status.NodeStatus;

/**
 * Every public instance method below takes this object's monitor, calls checkReleased and forwards
 * to imp while still holding it, so calls on one facade are serialized. Imp is a static nested
 * class with no path back to this object, which keeps the lock order fixed: facade monitor first,
 * then Imp's monitor. The task's own runs take only Imp's monitor. Getters hand out whatever Imp
 * has cached at that moment, and that value is empty until the first successful query after a
 * connection.
 */
public final class MonitorStatusCache extends BaseReferenceCountedObject
{
    /**
     * Sort passed to the base class. Imp registers under its own SORT, so the facade and its
     * implementation are counted as separate objects.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                               MonitorStatusCache.class);

    /**
     * Created and started in the constructor. Its task is halted and this reference dropped only
     * in onRelease, so Imp's task keeps running until the facade is released.
     */
    private final Imp imp;

    /**
     * Sole factory. Construction also starts Imp's task, so the first run is already scheduled
     * when this returns. Null arguments fail the checkNotNull checks in Imp's constructor before
     * anything is retained.
     */
    public static MonitorStatusCache
    newInstance(final XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                final CsConfigurationService anynodemonCsConfigurationService,
                final TraceAnchorFactory anchorFactory)
    {
        return new MonitorStatusCache(anynodemonSessionEstablisher,
                                      anynodemonCsConfigurationService,
                                      anchorFactory);
    }

    private MonitorStatusCache(final XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                               final CsConfigurationService anynodemonCsConfigurationService,
                               final TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        this.imp =
            new Imp(anynodemonSessionEstablisher,
                    anynodemonCsConfigurationService,
                    anchorFactory);

        // start() schedules the first run. That run registers the task with the establisher's
        // session-updated signal, so session changes are only noticed from then on.
        this.imp.start();
    }

    /**
     * Lets a later trace anchor factory attach another anchor to Imp's trace stream. The
     * constructor's factory already created the first one.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns the stored value, which stays at the default marker until a setter call.
     * listenForChanges substitutes the preference default for that marker each time it sends a
     * request.
     */
    public PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime()
    {
        PbDefaultable<PbIntUnsigned> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNotifyChangesMinimumWaitTime();
        }

        return res;
    }

    /**
     * Returns true when Imp stored the argument. The value is read only when the next change
     * notification request is built, so a request already waiting keeps the old minimum wait time.
     */
    public boolean
    setNotifyChangesMinimumWaitTime(final PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime)
    {
        boolean res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        return res;
    }

    /**
     * Sample table filled by handleAddActiveSessionCountSample. It gets one sample whenever the
     * count of sessions that are not DISCONNECTED or FAILED changes, plus one each time the 10000
     * ms sampling timer fires. The oldest samples are dropped once they lie more than 60 * 60
     * (added as seconds) before the newest. The table is emptied on disconnection.
     */
    public PbOptional<MonitorActiveSessionCountTable> getActiveSessionCounts()
    {
        PbOptional<MonitorActiveSessionCountTable> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getActiveSessionCounts();
        }

        return res;
    }

    /**
     * Snapshot built by handleActiveCallsChanged from the last active-calls response, with
     * deduplicated node and route lists added. It is empty after a failed active-calls query or a
     * disconnection.
     */
    public PbOptional<MonitorActiveSessions> getActiveSessions()
    {
        PbOptional<MonitorActiveSessions> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getActiveSessions();
        }

        return res;
    }

    /**
     * Mapped with MonitorDatabaseState.fromDatabaseState from the last call-history state
     * response. No timer polls it: it is queried at connection and when a change notification
     * reports that the call history database changed.
     */
    public PbOptional<MonitorDatabaseState> getCallHistoryDatabaseState()
    {
        PbOptional<MonitorDatabaseState> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCallHistoryDatabaseState();
        }

        return res;
    }

    /**
     * Same derivation as the call-history state, taken from the eventlog state response. It is
     * queried at connection and when a change notification flags the eventlog database.
     */
    public PbOptional<MonitorDatabaseState> getEventlogDatabaseState()
    {
        PbOptional<MonitorDatabaseState> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getEventlogDatabaseState();
        }

        return res;
    }

    /**
     * List wrapped from the last certificates response. It is queried at connection and after a
     * change notification flags certificates, and it is empty after a failed query.
     */
    public PbOptional<MonitorCertificateStatusList> getCertificateStatuses()
    {
        PbOptional<MonitorCertificateStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCertificateStatuses();
        }

        return res;
    }

    /**
     * Imp's accessor for this value is named getExtConditionStatuses. It returns the list that
     * handleConditionStatusChanged built with ConditionStatusList.copyOf from the conditions
     * response.
     */
    public PbOptional<ConditionStatusList> getConditionStatuses()
    {
        PbOptional<ConditionStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getExtConditionStatuses();
        }

        return res;
    }

    /**
     * Offset read from the last timezone response. The timezone is polled: each handled result,
     * failed or not, rearms a 5000 ms timer, so a failure shows as an empty value until a later
     * query succeeds.
     */
    public PbOptional<Integer> getCoreTimezoneSeconds()
    {
        PbOptional<Integer> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCoreTimezoneSeconds();
        }

        return res;
    }

    /**
     * LDAP list from the last LDAP status query. It is queried at connection, when a notification
     * flags LDAP, through refreshLdapStatuses, and again 5000 ms after each handled result.
     */
    public PbOptional<MonitorLdapStatusList> getLdapStatuses()
    {
        PbOptional<MonitorLdapStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getLdapStatuses();
        }

        return res;
    }

    /**
     * Returns a future for the next handled LDAP result rather than the cached one. Without a
     * session the future has already failed. Otherwise, callers that arrive while a refresh is
     * pending all get the same future.
     */
    public PbFutureResult<MonitorLdapStatusList, MonitorStatusCacheException>
    refreshLdapStatuses()
    {
        PbFutureResult<MonitorLdapStatusList, MonitorStatusCacheException> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.refreshLdapStatuses();
        }

        return res;
    }

    /**
     * Request router list wrapped from the last SIP proxy status response. It is polled 5000 ms
     * after each handled result and can be refreshed on demand through refreshSipProxyStatuses. No
     * change notification flag triggers this query.
     */
    public PbOptional<MonitorRequestRouterStatusList> getSipProxyStatuses()
    {
        PbOptional<MonitorRequestRouterStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSipProxyStatuses();
        }

        return res;
    }

    /**
     * Completion happens in Imp's handleSipProxyStatusChanged. The future gets the cached list
     * when one is present after the query, and otherwise a MonitorStatusCacheException. A session
     * change fails it instead.
     */
    public PbFutureResult<MonitorRequestRouterStatusList, MonitorStatusCacheException>
    refreshSipProxyStatuses()
    {
        PbFutureResult<MonitorRequestRouterStatusList, MonitorStatusCacheException> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.refreshSipProxyStatuses();
        }

        return res;
    }

    /**
     * Database state of the message history, polled every 10000 ms because no notification flag
     * covers it. A failed query empties it until the next successful poll.
     */
    public PbOptional<MonitorDatabaseState> getMessageHistoryDatabaseState()
    {
        PbOptional<MonitorDatabaseState> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getMessageHistoryDatabaseState();
        }

        return res;
    }

    /**
     * AAD list exactly as the AAD query returns it, without conversion. It has no poll timer: only
     * a connection, an AAD change notification or refreshAzureActiveDirectoryStatuses starts a
     * query.
     */
    public PbOptional<AadStatusList> getAzureActiveDirectoryStatuses()
    {
        PbOptional<AadStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getAzureActiveDirectoryStatuses();
        }

        return res;
    }

    /**
     * Shares one pending future among concurrent callers, like the other refresh methods. The
     * future is completed by handleAadStatusChanged once the next AAD query has been handled.
     */
    public PbFutureResult<AadStatusList, MonitorStatusCacheException>
    refreshAzureActiveDirectoryStatuses()
    {
        PbFutureResult<AadStatusList, MonitorStatusCacheException> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.refreshAzureActiveDirectoryStatuses();
        }

        return res;
    }

    /**
     * License list wrapped from the last licenses response. It is queried at connection and when a
     * change notification flags licenses.
     */
    public PbOptional<MonitorLicenseStatusList> getLicenseStatuses()
    {
        PbOptional<MonitorLicenseStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getLicenseStatuses();
        }

        return res;
    }

    /**
     * Interface list wrapped from the last network interfaces response. The same response also
     * supplies the address and port ranges in the node detail statuses.
     */
    public PbOptional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses()
    {
        PbOptional<MonitorNetworkInterfaceStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNetworkInterfaceStatuses();
        }

        return res;
    }

    /**
     * Built from three responses: node details from the nodes query, call counters from the active
     * counters query, and addresses and ports from the network interfaces query. It stays empty
     * while no nodes response is cached, even if the other two are.
     */
    public PbOptional<MonitorNodeDetailStatusList> getNodeDetailStatuses()
    {
        PbOptional<MonitorNodeDetailStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNodeDetailStatuses();
        }

        return res;
    }

    /**
     * Node statuses from the nodes status query, enriched by name with call counters and node
     * details. It stays empty while no nodes status response is cached.
     */
    public PbOptional<MonitorNodeStatusList> getNodeStatuses()
    {
        PbOptional<MonitorNodeStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNodeStatuses();
        }

        return res;
    }

    /**
     * Wrapped from the last numvalrt status response. It is queried at connection and when a
     * change notification flags numvalrt.
     */
    public PbOptional<MonitorNumvalrtStatusList> getNumvalrtStatuses()
    {
        PbOptional<MonitorNumvalrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNumvalrtStatuses();
        }

        return res;
    }

    /**
     * Wrapped from the last restrt status response. It is refreshed only when a change
     * notification flags restrt or a new session connects.
     */
    public PbOptional<MonitorRestrtStatusList> getRestrtStatuses()
    {
        PbOptional<MonitorRestrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getRestrtStatuses();
        }

        return res;
    }

    /**
     * Wrapped from the last usrldap status response. A failed query empties it until a later
     * notification or reconnection brings a new one.
     */
    public PbOptional<MonitorUsrldapStatusList> getUsrldapStatuses()
    {
        PbOptional<MonitorUsrldapStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrldapStatuses();
        }

        return res;
    }

    /**
     * Wrapped from the last usrdb status response. It is queried at connection and on usrdb change
     * notifications.
     */
    public PbOptional<MonitorUsrdbStatusList> getUsrdbStatuses()
    {
        PbOptional<MonitorUsrdbStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrdbStatuses();
        }

        return res;
    }

    /**
     * Wrapped from the last usrrt status response. It is queried at connection and on usrrt change
     * notifications.
     */
    public PbOptional<MonitorUsrrtStatusList> getUsrrtStatuses()
    {
        PbOptional<MonitorUsrrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrrtStatuses();
        }

        return res;
    }

    /**
     * Taken from the configuration service's current data, not from the monitor. It is reread on
     * every task run while a session is present and emptied on disconnection.
     */
    public PbOptional<PbRuntimeInfo> getRuntimeInfo()
    {
        PbOptional<PbRuntimeInfo> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getRuntimeInfo();
        }

        return res;
    }

    /**
     * Latest resource sample. A failed sample query keeps the previous value; the value is emptied
     * only on disconnection.
     */
    public PbOptional<SystemResourceStatus> getSystemResourceStatus()
    {
        PbOptional<SystemResourceStatus> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemResourceStatus();
        }

        return res;
    }

    /**
     * Rolling history of CPU, per-core, used disk and used memory samples. Each table is trimmed
     * to the 60 * 60 window measured back from its newest point.
     */
    public PbOptional<SystemResourceStatusHistory> getSystemResourceStatusHistory()
    {
        PbOptional<SystemResourceStatusHistory> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemResourceStatusHistory();
        }
        
        return res;
    }

    /**
     * System status taken unchanged from the last system status response.
     */
    public PbOptional<SystemStatus> getSystemStatus()
    {
        PbOptional<SystemStatus> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemStatus();
        }

        return res;
    }

    /**
     * Empty when the last version response carries zero for major, minor and build number alike,
     * or when that query failed.
     */
    public PbOptional<MonitorUcmaVersion> getUcmaVersion()
    {
        PbOptional<MonitorUcmaVersion> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUcmaVersion();
        }

        return res;
    }

    /**
     * Adds the signalable to the signal instance that is current at this moment. When the value
     * changes, that instance is asserted and replaced by a fresh one. A signalable added before
     * the swap is not attached to the replacement, so it must be added again to hear later
     * changes.
     */
    public void
    addActiveSessionCountsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addActiveSessionCountsChangedSignalable(s);
        }
    }

    /**
     * Removes from the current instance only. A signalable that sat on an instance already
     * asserted and swapped out is not found here.
     */
    public void
    removeActiveSessionCountsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeActiveSessionCountsChangedSignalable(s);
        }
    }

    /**
     * The signal is asserted by handleActiveCallsChanged whenever the rebuilt snapshot differs
     * from the cached one.
     */
    public void
    addActiveSessionsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addActiveSessionsChangedSignalable(s);
        }
    }

    /**
     * Counterpart of the add above; it acts on the signal instance current at the time of the
     * call.
     */
    public void
    removeActiveSessionsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeActiveSessionsChangedSignalable(s);
        }
    }

    /**
     * Asserted when the call-history state changes, including the change to empty on
     * disconnection.
     */
    public void
    addCallHistoryDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addCallHistoryDatabaseStateChangedSignalable(s);
        }
    }

    public void
    removeCallHistoryDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeCallHistoryDatabaseStateChangedSignalable(s);
        }
    }

    /**
     * Asserted when the eventlog state derived from a new response differs from the cached one.
     */
    public void
    addEventlogDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addEventlogDatabaseStateChangedSignalable(s);
        }
    }

    public void
    removeEventlogDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeEventlogDatabaseStateChangedSignalable(s);
        }
    }

    /**
     * Asserted only when the certificate list differs, so an identical response raises no signal.
     */
    public void
    addCertificateStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addCertificateStatusesChangedSignalable(s);
        }
    }

    public void
    removeCertificateStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeCertificateStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted by handleConditionStatusChanged when the copied condition list differs from the
     * cached one.
     */
    public void
    addConditionsStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addConditionsStatusesChangedSignalable(s);
        }
    }

    public void
    removeConditionsStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeConditionsStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the offset changes. The 5000 ms polling raises no signal while the offset
     * stays the same.
     */
    public void
    addCoreTimezoneSecondsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addCoreTimezoneSecondsChangedSignalable(s);
        }
    }

    public void
    removeCoreTimezoneSecondsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeCoreTimezoneSecondsChangedSignalable(s);
        }
    }

    /**
     * Asserted when the LDAP list differs. A refresh whose result equals the cached list completes
     * its future without asserting this signal.
     */
    public void
    addLdapStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addLdapStatusesChangedSignalable(s);
        }
    }

    public void
    removeLdapStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeLdapStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted on a change of the SIP proxy list, whether or not a refresh is pending.
     */
    public void
    addSipProxyStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addSipProxyStatusesChangedSignalable(s);
        }
    }

    public void
    removeSipProxyStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeSipProxyStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted only when a message history poll returns a different state, or fails after an
     * earlier success.
     */
    public void
    addMessageHistoryDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addMessageHistoryDatabaseStateChangedSignalable(s);
        }
    }

    public void
    removeMessageHistoryDatabaseStateChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeMessageHistoryDatabaseStateChangedSignalable(s);
        }
    }

    /**
     * Asserted when the AAD list differs from the cached one.
     */
    public void
    addAzureActiveDirectoryStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addAzureActiveDirectoryStatusesChangedSignalable(s);
        }
    }

    public void
    removeAzureActiveDirectoryStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeAzureActiveDirectoryStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when a licenses response yields a list different from the cached one.
     */
    public void
    addLicenseStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addLicenseStatusesChangedSignalable(s);
        }
    }

    public void
    removeLicenseStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeLicenseStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted on a change of the interface list. The node detail signal may fire in the same
     * pass, because node details depend on the same response.
     */
    public void
    addNetworkInterfaceStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addNetworkInterfaceStatusesChangedSignalable(s);
        }
    }

    public void
    removeNetworkInterfaceStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeNetworkInterfaceStatusesChangedSignalable(s);
        }
    }

    /**
     * Node detail statuses are rebuilt after nodes, counters or network interface results, so this
     * signal can fire after any of those three queries.
     */
    public void
    addNodeDetailStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addNodeDetailStatusesChangedSignalable(s);
        }
    }

    public void
    removeNodeDetailStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeNodeDetailStatusesChangedSignalable(s);
        }
    }

    /**
     * Node statuses are rebuilt after nodes status, nodes, counters or network interface results.
     * This signal fires only when the rebuilt list differs.
     */
    public void
    addNodeStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addNodeStatusesChangedSignalable(s);
        }
    }

    public void
    removeNodeStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeNodeStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the numvalrt list rebuilt from a response differs from the cached one.
     */
    public void
    addNumvalrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addNumvalrtStatusesChangedSignalable(s);
        }
    }

    public void
    removeNumvalrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeNumvalrtStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the restrt list changes, including to empty after a failed query.
     */
    public void
    addRestrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addRestrtStatusesChangedSignalable(s);
        }
    }

    public void
    removeRestrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeRestrtStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the usrldap list changes.
     */
    public void
    addUsrldapStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addUsrldapStatusesChangedSignalable(s);
        }
    }

    public void
    removeUsrldapStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeUsrldapStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the usrdb list changes.
     */
    public void
    addUsrdbStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addUsrdbStatusesChangedSignalable(s);
        }
    }

    public void
    removeUsrdbStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeUsrdbStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the usrrt list changes.
     */
    public void
    addUsrrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addUsrrtStatusesChangedSignalable(s);
        }
    }

    public void
    removeUsrrtStatusesChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeUsrrtStatusesChangedSignalable(s);
        }
    }

    /**
     * Asserted when the runtime info read from the configuration data differs. The task is woken
     * by the configuration service's updated signal, so configuration updates reach this signal
     * without polling.
     */
    public void
    addRuntimeInfoChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addRuntimeInfoChangedSignalable(s);
        }
    }

    public void
    removeRuntimeInfoChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeRuntimeInfoChangedSignalable(s);
        }
    }

    /**
     * Asserted on every successful resource sample, not only on changes, because
     * handleResourceUsageChanged swaps this signal unconditionally. With the 2000 ms poll, it
     * fires roughly every two seconds plus query time.
     */
    public void
    addSystemResourceStatusUpdatedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addSystemResourceStatusUpdatedSignalable(s);
        }
    }

    public void
    removeSystemResourceStatusUpdatedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeSystemResourceStatusUpdatedSignalable(s);
        }
    }

    /**
     * Like the status signal, asserted after every successful sample, together with it and in the
     * same pass.
     */
    public void
    addSystemResourceStatusHistoryUpdatedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addSystemResourceStatusHistoryUpdatedSignalable(s);
        }
    }

    public void
    removeSystemResourceStatusHistoryUpdatedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeSystemResourceStatusHistoryUpdatedSignalable(s);
        }
    }

    /**
     * Asserted when the system status differs from the cached one.
     */
    public void
    addSystemStatusChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addSystemStatusChangedSignalable(s);
        }
    }

    public void
    removeSystemStatusChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeSystemStatusChangedSignalable(s);
        }
    }

    /**
     * Asserted when the derived version changes, including to empty when all three numbers are
     * zero.
     */
    public void
    addUcmaVersionChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addUcmaVersionChangedSignalable(s);
        }
    }

    public void
    removeUcmaVersionChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeUcmaVersionChangedSignalable(s);
        }
    }

    /**
     * Halts Imp's task before dropping this facade's reference to Imp. Imp.halt asserts that the
     * task is not halted yet, so this sequence may run only once.
     */
    @Override
    protected void onRelease()
    {
        this.imp.halt();

        References.cleanup(this.imp);
    }

    /**
     * Owns the session, the raw responses, the derived values and their signals. Fields prefixed
     * int are internal: pending futures, last raw responses and per-query flags. Fields prefixed
     * ext are what the facade exposes, and fix fields are final collaborators. All of them are
     * read and written under this object's monitor, from facade calls, timer callbacks or task
     * runs.
     */
    private static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                   Imp.class);

        /**
         * Timers are scheduled with TimeUnit.MILLISECONDS, so 5 * 1000 means 5000 ms. The delay
         * counts from the moment handleTimezoneChanged rearms the timer after a result has been
         * handled, not from when the previous query was sent.
         */
        private static final PbDuration QUERY_TIMEZONE_INTERVAL = PbDuration.valueOf(5 * 1000);

        /**
         * 10000 ms between active session count samples; handleAddActiveSessionCountSample rearms
         * the timer after each sample.
         */
        private static final PbDuration QUERY_ACTIVE_SESSION_COUNT_INTERVAL = PbDuration.valueOf(10 * 1000);

        /**
         * 5000 ms from handling one LDAP result to flagging the next query.
         */
        private static final PbDuration QUERY_LDAP_STATUS_INTERVAL = PbDuration.valueOf(5 * 1000);
        /**
         * Same 5000 ms value as LDAP but a separate timer and flag, so the two polls run
         * independently of each other.
         */
        private static final PbDuration QUERY_SIP_PROXY_STATUS_INTERVAL = PbDuration.valueOf(5 * 1000);
        /**
         * anynode monitor reports no change of the message history database, so its state
         * is polled like the LDAP status.
         */
        private static final PbDuration QUERY_MESSAGE_HISTORY_DATABASE_STATE_INTERVAL = PbDuration.valueOf(10 * 1000);

        /**
         * 2000 ms pause after a successful resource sample; updateResourceUsage waits one minute
         * instead after a failed one.
         */
        private static final PbDuration QUERY_RESOURCE_USAGE_INTERVAL = PbDuration.valueOf(2 * 1000);

        /**
         * Window for the resource history tables. A point is dropped once its time plus this
         * value, added as seconds, lies before the newest point's time.
         */
        private static final PbDuration RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS = PbDuration.valueOf(60 * 60);

        /**
         * Same window rule, applied to the active session count table.
         */
        private static final PbDuration ACTIVE_SESSION_COUNT_CACHE_SAVED_HISTORY_SECONDS = PbDuration.valueOf(60 * 60);

        /**
         * Timer callbacks run outside the task. Each takes Imp's monitor, raises one flag and
         * schedules the task, leaving the query to the matching update method in the next run.
         * That method clears the flag and sends a query once no earlier query of that kind is
         * pending.
         */
        private final class QueryTimezoneTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Raising the flag alone does nothing until the task runs, so the schedule
                    // call below is needed for the query to be sent.
                    intQueryTimezoneScheduled = true;
                    isTask.schedule();
                }
            }
        }

        /**
         * No monitor query follows this flag. updateActiveSessionCounts takes the sample from the
         * cached active sessions.
         */
        private final class QueryActiveSessionCountTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();

                    intAddActiveSessionCountSampleScheduled = true;
                    isTask.schedule();
                }
            }
        }

        /**
         * Raises the LDAP flag. If an LDAP query is still running, the flag waits until that query
         * has been handled.
         */
        private final class QueryLdapStatusTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();

                    intQueryLdapStatusScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QuerySipProxyStatusTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                // Same pattern as the timezone timer. The SIP proxy status poll is requested through
                // its own flag and is independent of the other polls.
                synchronized (isMonitor) {
                    checkReleased();

                    intQuerySipProxyStatusScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryMessageHistoryDatabaseStateTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                // Same pattern as the timezone timer. The message history database state poll is requested through
                // its own flag and is independent of the other polls.
                synchronized (isMonitor) {
                    checkReleased();

                    intQueryMessageHistoryDatabaseStateScheduled = true;
                    isTask.schedule();
                }
            }
        }

        /**
         * Raises the resource flag; updateResourceUsage then sends a query built with a maximum
         * wait time of 10000.
         */
        private final class QueryResourceUsageTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(
                    final PbOptional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();

                    intQueryResourceUsageScheduled = true;
                    isTask.schedule();
                }
            }
        }

        /**
         * Trace stream for this class. Anchors are completed on it by the constructor and by
         * completeAnchor, and each new session's anchor is completed from its parent anchor
         * factory.
         */
        private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);

        /**
         * The single task that does all querying. Timer callbacks call schedule(), while query
         * futures, the session establisher and the configuration service wake it through
         * asSignalable().
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Created from the task rather than with a trigger function. listenForChanges uses only
         * whether it is scheduled, as a 10 s back-off after a failed change notification; while it
         * is scheduled, no new notification request is sent.
         */
        private final Timer fixNotifyChangesTimeoutTimer = isTask.newTimer();

        /**
         * Each poll timer calls its TriggerFunc, which raises a flag and schedules the task. All
         * poll timers are unscheduled on a session change and cleaned up in onRelease.
         */
        private final Timer fixQueryTimezoneTimer = Timer.newInstance(new QueryTimezoneTimerFunc(), PbOptional.empty());

        private final Timer fixQueryActiveSessionCountTimer = Timer.newInstance(new QueryActiveSessionCountTimerFunc(), PbOptional.empty());

        private final Timer fixQueryLdapStatusTimer = Timer.newInstance(new QueryLdapStatusTimerFunc(), PbOptional.empty());

        private final Timer fixQuerySipProxyStatusTimer = Timer.newInstance(new QuerySipProxyStatusTimerFunc(), PbOptional.empty());

        private final Timer fixQueryMessageHistoryDatabaseStateTimer = Timer.newInstance(new QueryMessageHistoryDatabaseStateTimerFunc(), PbOptional.empty());

        private final Timer fixQueryResourceUsageTimer = Timer.newInstance(new QueryResourceUsageTimerFunc(), PbOptional.empty());

        /**
         * Retained in the constructor and released in onRelease. Its session-updated signal wakes
         * the task.
         */
        private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;

        /**
         * Retained in the same way. Only updateRuntimeInfo reads it, to derive the runtime info.
         */
        private final CsConfigurationService fixAnynodemonCsConfigurationService;

        /**
         * Random identifier fixed for this Imp's lifetime and sent with every change notification
         * request, so successive requests carry the same identifier.
         */
        private final String fixNotifyChangesIdentifier = UUID.randomUUID().toString();

        /**
         * Session the cached data belongs to. Each run compares it with the establisher's session
         * to detect connect and disconnect.
         */
        private PbOptional<XzwoSystemSession> intSession = PbOptional.empty();

        /**
         * Each int...Result field holds one query's future. Present means the query is still
         * running, or has ended without being consumed yet. The update method empties the field
         * before reading the outcome, and asserts it is empty before sending a new query.
         */
        private PbOptional<PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException>> intGetUcmaVersionResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorNotifyChangesResponseData, PbException>> intNotifyChangesResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException>> intQueryActiveCallsResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryActiveCountersResponseData, PbException>> intQueryActiveCountersResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException>> intQueryCallHistoryDatabaseStateResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException>> intQueryEventlogDatabaseStateResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryCertificatesResponseData, PbException>> intQueryCertificatesResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryConditionStatusResponseData, PbException>> intQueryConditionsResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData, PbException>> intQueryLdapStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQuerySipProxyStatusResponseData, PbException>> intQuerySipProxyStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException>> intQueryMessageHistoryDatabaseStateResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AadStatusList, PbException>> intQueryAadStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryLicensesResponseData, PbException>> intQueryLicensesResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, PbException>> intQueryNetworkInterfacesResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryNodesResponseData, PbException>> intQueryNodesResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData, PbException>> intQueryNodesStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException>> intQueryNumvalrtStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData, PbException>> intQueryResourceUsageResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, PbException>> intQueryRestrtStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException>> intQueryUsrldapStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, PbException>> intQueryUsrdbStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, PbException>> intQueryUsrrtStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQuerySystemStatusResponseData, PbException>> intQuerySystemStatusResult = PbOptional.empty();

        private PbOptional<PbFutureResult<AnynodeMonitorQueryTimezoneResponseData, PbException>> intQueryTimezoneResult = PbOptional.empty();

        /**
         * Each ...Scheduled flag asks for one query at the next run. The update method clears the
         * flag just before sending, and returns early while its previous query is still running. A
         * flag raised during a query therefore survives until that query has been handled. This
         * first flag instead asks updateActiveSessionCounts for a sample.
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

        private boolean intQuerySipProxyStatusScheduled;

        private boolean intQueryMessageHistoryDatabaseStateScheduled;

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

        /**
         * Configuration data last read from the configuration service by updateRuntimeInfo. It is
         * cleared on disconnection so that the runtime info becomes empty.
         */
        private PbOptional<CsConfigurationSystemData> intCsConfiguration = PbOptional.empty();

        /**
         * Last successful raw response per query. A failed query empties its field, and handle
         * methods derive ext values only from these fields.
         */
        private PbOptional<AnynodeMonitorGetUcmaVersionResponseData> intGetUcmaVersionResponseData = PbOptional.empty();

        private PbOptional<AnmMonitorQueryActiveCallsResponseData> intQueryActiveCallsResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryActiveCountersResponseData> intQueryActiveCountersResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryCallHistoryDatabaseStateResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryEventlogDatabaseStateResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryCertificatesResponseData> intQueryCertificatesResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryConditionStatusResponseData> intQueryConditionStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryLdapStatusResponseData> intQueryLdapStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQuerySipProxyStatusResponseData> intQuerySipProxyStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryMessageHistoryDatabaseStateResponseData = PbOptional.empty();

        private PbOptional<AadStatusList> intQueryAadStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryLicensesResponseData> intQueryLicensesResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryNetworkInterfacesResponseData> intQueryNetworkInterfacesResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryNodesResponseData> intQueryNodesResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryNodesStatusResponseData> intQueryNodesStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryNUMVALRTStatusResponseData> intQueryNumvalrtStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryResourceUsageResponseData> intQueryResourceUsageResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryRESTRTStatusResponseData> intQueryRestrtStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryUSRLDAPStatusResponseData> intQueryUsrldapStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryUSRDBStatusResponseData> intQueryUsrdbStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryUSRRTStatusResponseData> intQueryUsrrtStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQuerySystemStatusResponseData> intQuerySystemStatusResponseData = PbOptional.empty();

        private PbOptional<AnynodeMonitorQueryTimezoneResponseData> intQueryTimezoneResponseData = PbOptional.empty();

        /**
         * Values exposed through the facade, each replaced only by its handle method. Most are
         * replaced only when the new value differs. The resource status, the resource history and
         * the session count table are replaced on every sample.
         */
        private PbOptional<MonitorActiveSessionCountTable> extActiveSessionCounts = PbOptional.empty();

        private PbOptional<MonitorActiveSessions> extActiveSessions = PbOptional.empty();

        private PbOptional<MonitorDatabaseState> extCallHistoryDatabaseState = PbOptional.empty();

        private PbOptional<MonitorDatabaseState> extEventlogDatabaseState = PbOptional.empty();

        private PbOptional<MonitorCertificateStatusList> extCertificateStatuses = PbOptional.empty();

        private PbOptional<ConditionStatusList> extConditionStatuses = PbOptional.empty();

        private PbOptional<Integer> extCoreTimezoneSeconds = PbOptional.empty();

        private PbOptional<MonitorLdapStatusList> extLdapStatuses = PbOptional.empty();

        private PbOptional<MonitorRequestRouterStatusList> extSipProxyStatuses = PbOptional.empty();

        private PbOptional<MonitorDatabaseState> extMessageHistoryDatabaseState = PbOptional.empty();

        private PbOptional<AadStatusList> extAzureActiveDirectoryStatuses = PbOptional.empty();

        private PbOptional<MonitorLicenseStatusList> extLicenseStatuses = PbOptional.empty();

        private PbOptional<MonitorNetworkInterfaceStatusList> extNetworkInterfaceStatuses = PbOptional.empty();

        private PbOptional<MonitorNodeDetailStatusList> extNodeDetailStatuses = PbOptional.empty();

        private PbOptional<MonitorNodeStatusList> extNodeStatuses = PbOptional.empty();

        private PbOptional<MonitorNumvalrtStatusList> extNumvalrtStatuses = PbOptional.empty();

        private PbOptional<MonitorRestrtStatusList> extRestrtStatuses = PbOptional.empty();

        private PbOptional<MonitorUsrldapStatusList> extUsrldapStatuses = PbOptional.empty();

        private PbOptional<MonitorUsrdbStatusList> extUsrdbStatuses = PbOptional.empty();

        private PbOptional<MonitorUsrrtStatusList> extUsrrtStatuses = PbOptional.empty();

        private PbOptional<PbRuntimeInfo> extRuntimeInfo = PbOptional.empty();

        private PbOptional<SystemResourceStatus> extSystemResourceStatus = PbOptional.empty();

        private PbOptional<SystemResourceStatusHistory> extSystemResourceStatusHistory = PbOptional.empty();

        private PbOptional<SystemStatus> extSystemStatus = PbOptional.empty();

        private PbOptional<MonitorUcmaVersion> extUcmaVersion = PbOptional.empty();

        /**
         * One signal per exposed value. On a change, the instance is asserted and then replaced by
         * a new one, so each instance is asserted at most once.
         */
        private Signal extActiveSessionCountsChangedSignal = Signal.newInstance();

        private Signal extActiveSessionsChangedSignal = Signal.newInstance();

        private Signal extCallHistoryDatabaseStateChangedSignal = Signal.newInstance();

        private Signal extEventlogDatabaseStateChangedSignal = Signal.newInstance();

        private Signal extCertificateStatusesChangedSignal = Signal.newInstance();

        private Signal extConditionStatusesChangedSignal = Signal.newInstance();

        private Signal extCoreTimezoneSecondsChangedSignal = Signal.newInstance();

        private Signal extLdapStatusesChangedSignal = Signal.newInstance();

        private Signal extSipProxyStatusesChangedSignal = Signal.newInstance();

        private Signal extMessageHistoryDatabaseStateChangedSignal = Signal.newInstance();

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

        private Signal extSystemResourceStatusUpdatedSignal = Signal.newInstance();

        private Signal extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();

        private Signal extSystemStatusChangedSignal = Signal.newInstance();

        private Signal extUcmaVersionChangedSignal = Signal.newInstance();

        /**
         * Present only while a refresh is pending. Each future is completed and emptied by the
         * matching handle method, or failed by the task when the session changes.
         */
        private PbOptional<SimpleFutureResult<MonitorLdapStatusList, MonitorStatusCacheException>> extRefreshLdapStatusesResult = PbOptional.empty();

        private PbOptional<SimpleFutureResult<MonitorRequestRouterStatusList, MonitorStatusCacheException>> extRefreshSipProxyStatusesResult = PbOptional.empty();

        private PbOptional<SimpleFutureResult<AadStatusList, MonitorStatusCacheException>> extRefreshAzureActiveDirectoryStatusesResult = PbOptional.empty();

        /**
         * Minimum wait time for change notifications. The default marker means the preference
         * default is sent.
         */
        private PbDefaultable<PbIntUnsigned> extNotifyChangesMinimumWaitTime = PbDefaultable.getDefault();

        /**
         * All three arguments are checked before any is used, so a null argument leaves nothing
         * retained.
         */
        private Imp(
                final XzwoSystemSessionEstablisher anynodemonSessionEstablisher,
                final CsConfigurationService anynodemonCsConfigurationService,
                final TraceAnchorFactory anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher");
            PbArguments.checkNotNull(anynodemonCsConfigurationService, "anynodemonCsConfigurationService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // First anchor for the trace stream, created from the constructor's factory;
            // completeAnchor can add more later.
            anchorFactory.createAndComplete(isTrs);

            // The establisher and the configuration service are retained, so this object holds its
            // own references to both, independent of the caller's.
            this.fixAnynodemonSessionEstablisher = References.retain(anynodemonSessionEstablisher);
            this.fixAnynodemonCsConfigurationService = References.retain(anynodemonCsConfigurationService);
        }

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory,
					"anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime() {
			synchronized (isMonitor) {
				checkReleased();
				return extNotifyChangesMinimumWaitTime;
			}
		}

		/**
		 * Compares references with ==, so a distinct but equal value still counts as a change and
		 * returns true.
		 */
		public boolean setNotifyChangesMinimumWaitTime(PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime) {
			synchronized (isMonitor) {
				checkReleased();
				if (extNotifyChangesMinimumWaitTime == notifyChangesMinimumWaitTime) return false;
				extNotifyChangesMinimumWaitTime = notifyChangesMinimumWaitTime;
				return true;
			}
		}

		public PbOptional<MonitorActiveSessionCountTable> getActiveSessionCounts() {
			synchronized (isMonitor) {
				checkReleased();
				return extActiveSessionCounts;

			}
		}

		public PbOptional<MonitorActiveSessions> getActiveSessions() {
			synchronized (isMonitor) {
				checkReleased();
				return extActiveSessions;

			}
		}

		public PbOptional<MonitorDatabaseState> getCallHistoryDatabaseState() {
			synchronized (isMonitor) {
				checkReleased();
				return extCallHistoryDatabaseState;

			}
		}

		public PbOptional<MonitorDatabaseState> getEventlogDatabaseState() {
			synchronized (isMonitor) {
				checkReleased();
				return extEventlogDatabaseState;

			}
		}

		public PbOptional<MonitorCertificateStatusList> getCertificateStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extCertificateStatuses;

			}
		}

		public PbOptional<ConditionStatusList> getExtConditionStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extConditionStatuses;

			}
		}

		public PbOptional<Integer> getCoreTimezoneSeconds() {
			synchronized (isMonitor) {
				checkReleased();
				return extCoreTimezoneSeconds;

			}
		}

		public PbOptional<MonitorLdapStatusList> getLdapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extLdapStatuses;

			}
		}

		/**
		 * Without a session the result has already failed and no flag is raised. Otherwise the
		 * first caller creates the shared future and raises the LDAP flag. If an LDAP query is
		 * already running, its result completes the future when handled, and the flag, still
		 * raised, then starts another query.
		 */
		public PbFutureResult<MonitorLdapStatusList, MonitorStatusCacheException> refreshLdapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				if (!intSession.isPresent()) return ConstFutureResult
						.newInstance(new MonitorStatusCacheException(
								"Refreshing LDAP status failed. No Session present"));
				if (!extRefreshLdapStatusesResult.isPresent()) {
					intQueryLdapStatusScheduled = true;

					extRefreshLdapStatusesResult = PbOptional.of(SimpleFutureResult.newInstance());
					isTask.schedule();
				}
				return extRefreshLdapStatusesResult.get();
			}
		}

		public PbOptional<MonitorRequestRouterStatusList> getSipProxyStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extSipProxyStatuses;

			}
		}

		/**
		 * Returns the pending SIP proxy refresh result, creating it if needed. Without a session it
		 * fails at once with a completed exception result, and no refresh is queued. While one
		 * refresh is pending, every further call gets that same result object, so concurrent
		 * callers share one query rather than each scheduling its own.
		 */
		public PbFutureResult<MonitorRequestRouterStatusList, MonitorStatusCacheException> refreshSipProxyStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				if (!intSession.isPresent()) return ConstFutureResult
						.newInstance(new MonitorStatusCacheException(
								"Refreshing SIP proxy status failed. No Session present"));
				if (!extRefreshSipProxyStatusesResult.isPresent()) {
					intQuerySipProxyStatusScheduled = true;

					extRefreshSipProxyStatusesResult = PbOptional.of(SimpleFutureResult.newInstance());
					isTask.schedule();
				}
				return extRefreshSipProxyStatusesResult.get();
			}
		}

		public PbOptional<MonitorDatabaseState> getMessageHistoryDatabaseState() {
			synchronized (isMonitor) {
				checkReleased();
				return extMessageHistoryDatabaseState;

			}
		}

		public PbOptional<AadStatusList> getAzureActiveDirectoryStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extAzureActiveDirectoryStatuses;

			}
		}

		/**
		 * Same shape as refreshLdapStatuses, applied to the AAD query; handleAadStatusChanged
		 * completes the future.
		 */
		public PbFutureResult<AadStatusList, MonitorStatusCacheException> refreshAzureActiveDirectoryStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				if (!intSession.isPresent()) return ConstFutureResult
						.newInstance(new MonitorStatusCacheException(
								"Refreshing AAD status failed. No Session present"));
				if (!extRefreshAzureActiveDirectoryStatusesResult.isPresent()) {
					intQueryAadStatusScheduled = true;

					extRefreshAzureActiveDirectoryStatusesResult = PbOptional.of(SimpleFutureResult.newInstance());
					isTask.schedule();
				}
				return extRefreshAzureActiveDirectoryStatusesResult.get();
			}
		}

		public PbOptional<MonitorLicenseStatusList> getLicenseStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extLicenseStatuses;

			}
		}

		public PbOptional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNetworkInterfaceStatuses;

			}
		}

		public PbOptional<MonitorNodeDetailStatusList> getNodeDetailStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNodeDetailStatuses;

			}
		}

		public PbOptional<MonitorNodeStatusList> getNodeStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNodeStatuses;

			}
		}

		public PbOptional<MonitorNumvalrtStatusList> getNumvalrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNumvalrtStatuses;

			}
		}

		public PbOptional<MonitorRestrtStatusList> getRestrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extRestrtStatuses;

			}
		}

		public PbOptional<MonitorUsrldapStatusList> getUsrldapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrldapStatuses;

			}
		}

		public PbOptional<MonitorUsrdbStatusList> getUsrdbStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrdbStatuses;

			}
		}

		public PbOptional<MonitorUsrrtStatusList> getUsrrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrrtStatuses;

			}
		}

		public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
			synchronized (isMonitor) {
				checkReleased();
				return extRuntimeInfo;

			}
		}

		public PbOptional<SystemResourceStatus> getSystemResourceStatus() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemResourceStatus;

			}
		}

		public PbOptional<SystemResourceStatusHistory> getSystemResourceStatusHistory() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemResourceStatusHistory;

			}
		}

		public PbOptional<SystemStatus> getSystemStatus() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemStatus;

			}
		}

		public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
			synchronized (isMonitor) {
				checkReleased();
				return extUcmaVersion;

			}
		}

		/**
		 * Imp-level add, which the facade calls while already holding its own monitor. It acts on
		 * the signal instance current at that moment.
		 */
		public void addActiveSessionCountsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionCountsChangedSignal.addSignalable(signalable);

			}
		}

		public void removeActiveSessionCountsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionCountsChangedSignal.removeSignalable(signalable);

			}
		}

		public void addActiveSessionsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionsChangedSignal.addSignalable(signalable);

			}
		}

		public void removeActiveSessionsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionsChangedSignal.removeSignalable(signalable);

			}
		}

		public void addCallHistoryDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCallHistoryDatabaseStateChangedSignal.addSignalable(signalable);

			}
		}

		public void removeCallHistoryDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCallHistoryDatabaseStateChangedSignal.removeSignalable(signalable);

			}
		}

		public void addEventlogDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEventlogDatabaseStateChangedSignal.addSignalable(signalable);

			}
		}

		public void removeEventlogDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEventlogDatabaseStateChangedSignal.removeSignalable(signalable);

			}
		}

		public void addCertificateStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCertificateStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeCertificateStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCertificateStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addConditionsStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConditionStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeConditionsStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConditionStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addCoreTimezoneSecondsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCoreTimezoneSecondsChangedSignal.addSignalable(signalable);

			}
		}

		public void removeCoreTimezoneSecondsChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extCoreTimezoneSecondsChangedSignal.removeSignalable(signalable);

			}
		}

		public void addLdapStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extLdapStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeLdapStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extLdapStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addSipProxyStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSipProxyStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeSipProxyStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSipProxyStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addMessageHistoryDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extMessageHistoryDatabaseStateChangedSignal.addSignalable(signalable);

			}
		}

		public void removeMessageHistoryDatabaseStateChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extMessageHistoryDatabaseStateChangedSignal.removeSignalable(signalable);

			}
		}

		public void addAzureActiveDirectoryStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extAzureActiveDirectoryStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeAzureActiveDirectoryStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extAzureActiveDirectoryStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addLicenseStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extLicenseStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeLicenseStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extLicenseStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addNetworkInterfaceStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNetworkInterfaceStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeNetworkInterfaceStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNetworkInterfaceStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addNodeDetailStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNodeDetailStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeNodeDetailStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNodeDetailStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addNodeStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNodeStatusesChangedSignal.addSignalable(signalable);

			}
		}

		public void removeNodeStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNodeStatusesChangedSignal.removeSignalable(signalable);

			}
		}

		public void addNumvalrtStatusesChangedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extNumvalrtStatusesChangedSignal.addSignalable(signalable);

			}
		}

        // Reacts to session changes: on disconnection all cached state is reset, on connection all updates are scheduled.
        private final class TaskFunc implements Task.TaskFunction {

            /**
             * One pass under Imp's monitor. It detects a session change and resets or sets up
             * state, then, while connected, drives every query through its update method. Every
             * wake-up source leads here, so most passes do little: each update method returns
             * early while its query is still running, and does nothing when no flag is raised.
             */
            @Override
            public void run(Task iSender) {
                synchronized (Imp.this.isMonitor) {
                    checkReleased();
                    fixAnynodemonSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable()); // Rerun the Task whenever the session is updated.
                    // The establisher hands out its session through this optional. The finally
                    // block cleans it up on every path, which is why intSession is assigned
                    // through References.copy below rather than directly.
                    PbOptional<XzwoSystemSession> newSession = fixAnynodemonSessionEstablisher.getSession();
                    try {
                        // PbOptional equality decides. When the same session is seen again, the
                        // reset and setup are skipped and only the update pass below runs.
                        if (!intSession.equals(newSession)) {
                            // Timers are stopped before the reset so that none fires for the old
                            // session. Some handle calls below, such as the timezone, LDAP, SIP
                            // and message history ones, schedule their timers again.
                            fixNotifyChangesTimeoutTimer.unschedule();
                            fixQueryTimezoneTimer.unschedule();
                            fixQueryActiveSessionCountTimer.unschedule();
                            fixQueryLdapStatusTimer.unschedule();
                            fixQuerySipProxyStatusTimer.unschedule();
                            fixQueryMessageHistoryDatabaseStateTimer.unschedule();
                            fixQueryResourceUsageTimer.unschedule();
                            // Reset only when a session was held; on the very first connection
                            // there is nothing to drop.
                            if (intSession.isPresent()) {
                                isTrs.append(getClass(), "enter", "Disconnect");
                                // These futures are dropped without being awaited. A later end
                                // signal may still wake the task, but no field refers to them any
                                // more.
                                intNotifyChangesResult = PbOptional.empty();
                                intGetUcmaVersionResult = PbOptional.empty();
                                intQueryActiveCallsResult = PbOptional.empty();
                                intQueryActiveCountersResult = PbOptional.empty();
                                intQueryCallHistoryDatabaseStateResult = PbOptional.empty();
                                intQueryEventlogDatabaseStateResult = PbOptional.empty();
                                intQueryCertificatesResult = PbOptional.empty();
                                intQueryConditionsResult = PbOptional.empty();
                                intQueryAadStatusResult = PbOptional.empty();
                                intQueryLicensesResult = PbOptional.empty();
                                intQueryNetworkInterfacesResult = PbOptional.empty();
                                intQueryNodesResult = PbOptional.empty();
                                intQueryNodesStatusResult = PbOptional.empty();
                                intQueryNumvalrtStatusResult = PbOptional.empty();
                                intQueryResourceUsageResult = PbOptional.empty();
                                intQueryRestrtStatusResult = PbOptional.empty();
                                intQueryUsrldapStatusResult = PbOptional.empty();
                                intQueryUsrdbStatusResult = PbOptional.empty();
                                intQueryUsrrtStatusResult = PbOptional.empty();
                                intQuerySystemStatusResult = PbOptional.empty();
                                intQueryTimezoneResult = PbOptional.empty();
                                // Clearing the configuration makes handleRuntimeInfoChanged below
                                // produce an empty runtime info.
                                intCsConfiguration = PbOptional.empty();
                                intGetUcmaVersionResponseData = PbOptional.empty();
                                intQueryActiveCallsResponseData = PbOptional.empty();
                                intQueryActiveCountersResponseData = PbOptional.empty();
                                intQueryCallHistoryDatabaseStateResponseData = PbOptional.empty();
                                intQueryEventlogDatabaseStateResponseData = PbOptional.empty();
                                intQueryCertificatesResponseData = PbOptional.empty();
                                intQueryConditionStatusResponseData = PbOptional.empty();
                                intQueryLdapStatusResponseData = PbOptional.empty();
                                intQuerySipProxyStatusResponseData = PbOptional.empty();
                                intQueryMessageHistoryDatabaseStateResponseData = PbOptional.empty();
                                intQueryAadStatusResponseData = PbOptional.empty();
                                intQueryLicensesResponseData = PbOptional.empty();
                                intQueryNetworkInterfacesResponseData = PbOptional.empty();
                                intQueryNodesResponseData = PbOptional.empty();
                                intQueryNodesStatusResponseData = PbOptional.empty();
                                intQueryNumvalrtStatusResponseData = PbOptional.empty();
                                intQueryResourceUsageResponseData = PbOptional.empty();
                                intQueryRestrtStatusResponseData = PbOptional.empty();
                                intQueryUsrldapStatusResponseData = PbOptional.empty();
                                intQueryUsrdbStatusResponseData = PbOptional.empty();
                                intQueryUsrrtStatusResponseData = PbOptional.empty();
                                intQuerySystemStatusResponseData = PbOptional.empty();
                                intQueryTimezoneResponseData = PbOptional.empty();
                                // With all raw responses empty, each handle call recomputes its
                                // value to empty and asserts its signal wherever a value was
                                // present. handleActiveCallsChanged may add one count sample here,
                                // which handleActiveSessionCountsReset discards two calls later.
                                handleActiveCallsChanged();
                                handleActiveCountersChanged();
                                handleActiveSessionCountsReset();
                                handleCallHistoryDatabaseStateChanged();
                                handleEventlogDatabaseStateChanged();
                                handleCertificatesChanged();
                                handleConditionStatusChanged();
                                handleConfigChanged();
                                handleLdapStatusChanged();
                                handleSipProxyStatusChanged();
                                handleMessageHistoryDatabaseStateChanged();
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
                            // A pending refresh cannot be served by the old session, so each one
                            // is failed with its own disconnection message and cleared.
                            if (extRefreshLdapStatusesResult.isPresent()) {
                                extRefreshLdapStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing LDAP status failed. Request aborted because a disconnection was detected."));
                                extRefreshLdapStatusesResult = PbOptional.empty();
                            }
                            if (extRefreshSipProxyStatusesResult.isPresent()) {
                                extRefreshSipProxyStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing SIP proxy status failed. Request aborted because a disconnection was detected."));
                                extRefreshSipProxyStatusesResult = PbOptional.empty();
                            }
                            if (extRefreshAzureActiveDirectoryStatusesResult.isPresent()) {
                                extRefreshAzureActiveDirectoryStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing AAD status failed. Request aborted because a disconnection was detected."));
                                extRefreshAzureActiveDirectoryStatusesResult = PbOptional.empty();
                            }
                            // Adopt the new session, which is empty when the establisher has none.
                            intSession = References.copy(intSession, newSession);
                            if (intSession.isPresent()) {
                                isTrs.append(getClass(), "run", "Connect");
                                // Attaches the session's trace to this stream's parent anchor
                                // factory.
                                intSession.get().completeAnchor(isTrs.parentAnchorFactory());
                                // Only raises flags; the update pass below sends the queries in
                                // this same run.
                                scheduleAllUpdates();
                                // Reports the connection to the monitor's event log with this
                                // runtime's version, or a dash when none is known; the returned
                                // result is not kept.
                                intSession.get().anmMonitor().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.FRONTEND_CONNECTED) //
                                        .setEventParam1(RuntimeInfoUtils.getRuntimeInfo().getVersion().orElse("-")) //
                                        .build() //
                                );
                            }
                        }
                        // Runs on every wake-up while connected. listenForChanges comes first, so
                        // the flags it raises are served by the update calls in the same pass.
                        // Each update method first consumes a finished query and then sends a
                        // flagged one.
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
                            updateSipProxyStatus();
                            updateMessageHistoryDatabaseState();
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
                        // Releases newSession on every path, including when an update method
                        // throws.
                        References.cleanup(newSession);
                    }
                }
            }

			/**
			 * Long-poll loop for change notifications. When the pending request has ended, its
			 * response is turned into query flags; a failure schedules a 10 s back-off instead. A
			 * new request is sent whenever none is pending and the back-off timer is not
			 * scheduled, so at most one request is tracked at a time.
			 */
			private void listenForChanges() {
				PbAsserts.assertPresent(intSession, "intSession");

				if (intNotifyChangesResult.isPresent()) {
					// Still waiting; nothing happens until the request's end signal reruns the
					// task.
					if (!intNotifyChangesResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnynodeMonitorNotifyChangesResponseData, PbException> result = intNotifyChangesResult
							.get();

					// Emptied before the outcome is read, so a new request can be sent further
					// down in this same call.
					intNotifyChangesResult = PbOptional.empty();

					final AnynodeMonitorNotifyChangesResponseData responseData;
					try {
						responseData = result.get();
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "listenForChanges", "Listening for changes failed.", e, false);

						// 10 s back-off: the check further down refuses to send while this timer
						// is scheduled, and the early return skips that check for now.
						fixNotifyChangesTimeoutTimer.schedule(10L, TimeUnit.SECONDS);
						return;
					}

					isTrs.append(getClass(), "listenForChanges", "Notify changes response received.");

					// Each reported change only raises a flag. The matching update method sends
					// the query later in this run, or after the running query of that kind has
					// been handled.
					if (responseData.isActiveCallsChanged()) {
						intQueryActiveCallsScheduled = true;
					}

					if (responseData.isActiveCallsCounterChanged()) {
						intQueryActiveCountersScheduled = true;
					}

					if (responseData.isCallHistoryDatabaseChanged()) {
						intQueryCallHistoryDatabaseStateScheduled = true;
					}

					if (responseData.isEventlogDatabaseChanged()) {
						intQueryEventlogDatabaseStateScheduled = true;
					}

					if (responseData.isStatisticsChanged()) {
						intQueryStatisticsScheduled = true;
					}

					if (responseData.isSystemInfoChanged()) {
						intQuerySystemStatusScheduled = true;
					}

					// Node info and node status are separate queries, and both results reach
					// handleNodesStatusChanged, the first by way of handleNodesChanged.
					if (responseData.isNodeInfoChanged()) {
						intQueryNodesScheduled = true;
					}

					if (responseData.isNodeStatusChanged()) {
						intQueryNodesStatusScheduled = true;
					}

					if (responseData.isRouteInfoChanged()) {
						intQueryRoutesScheduled = true;
					}

					// A network change re-queries the interfaces, whose result also rebuilds the
					// node details.
					if (responseData.isNetworkChanged()) {
						intQueryNetworkInterfacesScheduled = true;
					}

					if (responseData.isRegistrationChanged()) {
						intQueryRegistrationsScheduled = true;
					}

					// Raising the LDAP flag here also serves any pending refresh, since every
					// handled LDAP result completes it.
					if (responseData.isLdapChanged()) {
						intQueryLdapStatusScheduled = true;
					}

					// AAD has no poll timer, so this flag and a refresh are the only ways its
					// status gets queried again within one session.
					if (responseData.isAadChanged()) {
						intQueryAadStatusScheduled = true;
					}

					if (responseData.isNumvalrtChanged()) {
						intQueryNumvalrtStatusScheduled = true;
					}

					if (responseData.isRestrtChanged()) {
						intQueryRestrtStatusScheduled = true;
					}

					if (responseData.isUsrldapChanged()) {
						intQueryUsrldapStatusScheduled = true;
					}

					if (responseData.isUsrdbChanged()) {
						intQueryUsrdbStatusScheduled = true;
					}

					if (responseData.isUsrrtChanged()) {
						intQueryUsrrtStatusScheduled = true;
					}

					if (responseData.isLicensesChanged()) {
						intQueryLicensesScheduled = true;
					}

					if (responseData.isCertificatesChanged()) {
						intQueryCertificatesScheduled = true;
					}

					if (responseData.isConditionChanged()) {
						intQueryConditionsStatusScheduled = true;
					}

					// Only raises the config flag, which updateConfig clears without sending a
					// query.
					if (responseData.isConfigChanged()) {
						intGetConfigScheduled = true;
					}

					// Raises no flag for resource usage, which requests exclude;
					// updateResourceUsage polls it on its own timer.
					if (responseData.isResourceUsageChanged()) {
					}

					// A version change re-queries the version values shown through getUcmaVersion.
					if (responseData.isVersionUcmaChanged()) {
						intGetUcmaVersionScheduled = true;
					}
				}

				// Sends the next request when none is pending and no back-off is running. This
				// covers the first call after connection, the normal re-arm after a response, and
				// the retry after a back-off.
				if (!intNotifyChangesResult.isPresent() && !fixNotifyChangesTimeoutTimer.isScheduled()) {
					isTrs.append(getClass(), "listenForChanges", "Listening for changes..");

					// A stored minimum wait time wins; otherwise the preference default is sent.
					// Resource usage is excluded from notifications, and the fixed identifier is
					// attached.
					intNotifyChangesResult = PbOptional.of(intSession.get().anmMonitor().notifyChanges(
							AnynodeMonitorNotifyChangesRequestData.Builder.newInstance()
									.setMinWaitTime(extNotifyChangesMinimumWaitTime
											.orDefault(AnynodemonPreferences.getNotifyChangesMinimumWaitTimeDefault()))
									.setNotifyIdentifier(fixNotifyChangesIdentifier).setExcludeResourceUsage(true)
									.build()));

					// The task reruns when this request ends, which brings control back to the top
					// of this method.
					intNotifyChangesResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Schedules querying all information which is provided by anm.monitor.
			 * <p>
			 * <b>DOES NOT</b> perform the actual querying!
			 */
			private void scheduleAllUpdates() {
				intCsipcConfigConfigScheduled = true;
				intQueryTimezoneScheduled = true;
				intQueryActiveCallsScheduled = true;
				intQueryActiveCountersScheduled = true;
				intQueryCallHistoryDatabaseStateScheduled = true;
				intQueryEventlogDatabaseStateScheduled = true;
				intQueryStatisticsScheduled = true;
				intQuerySystemStatusScheduled = true;
				intQueryNodesScheduled = true;
				intQueryNodesStatusScheduled = true;
				intQueryRoutesScheduled = true;
				intQueryNetworkInterfacesScheduled = true;
				intQueryRegistrationsScheduled = true;
				intQueryLdapStatusScheduled = true;
				intQuerySipProxyStatusScheduled = true;
				intQueryMessageHistoryDatabaseStateScheduled = true;
				intQueryAadStatusScheduled = true;
				intQueryNumvalrtStatusScheduled = true;
				intQueryRestrtStatusScheduled = true;
				intQueryUsrldapStatusScheduled = true;
				intQueryUsrdbStatusScheduled = true;
				intQueryUsrrtStatusScheduled = true;
				intQueryLicensesScheduled = true;
				intQueryCertificatesScheduled = true;
				intQueryConditionsStatusScheduled = true;
				intGetConfigScheduled = true;
				intQueryResourceUsageScheduled = true;
				// Sampling is not flagged here. handleActiveCallsChanged takes the first sample
				// when the first active-calls snapshot arrives, and each sample then rearms the
				// 10000 ms timer.
				intAddActiveSessionCountSampleScheduled = false;
				intGetUcmaVersionScheduled = true;
			}

			/**
			 * Handles updating the timezone info.
			 */
			private void updateTimezone() {
				PbAsserts.assertPresent(intSession, "intSession");

				// Phase one consumes a finished query. A running query returns early, which also
				// postpones phase two, so at most one timezone query is in flight.
				if (intQueryTimezoneResult.isPresent()) {
					if (!intQueryTimezoneResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnynodeMonitorQueryTimezoneResponseData, PbException> result = intQueryTimezoneResult
							.get();

					// Emptied before reading, so phase two can send again in the same call.
					intQueryTimezoneResult = PbOptional.empty();

					try {
						intQueryTimezoneResponseData = PbOptional.of(result.get());
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "updateTimezone", "Updating timezone failed.", e, false);
						// A failed query drops the previous response, so the derived offset
						// becomes empty rather than stale.
						intQueryTimezoneResponseData = PbOptional.empty();
					}

					if (intQueryTimezoneResponseData.isPresent()) {
						isTrs.append(getClass(), "updateTimezone", "Updating timezone successful.");
					}

					// Called for success and failure alike; the call also rearms the 5000 ms poll
					// timer.
					handleTimezoneChanged();
				}

				// Phase two sends a query if one was flagged, either at connection or by the poll
				// timer.
				if (intQueryTimezoneScheduled) {
					intQueryTimezoneScheduled = false;

					// Phase one ensures nothing is stored here, since it either returned early or
					// emptied the field.
					PbAsserts.assertNotPresent(intQueryTimezoneResult, "intQueryTimezoneRequest");

					isTrs.append(getClass(), "updateTimezone", "Updating timezone..");

					intQueryTimezoneResult = PbOptional.of(intSession.get().anmMonitor().queryTimezone());

					// The task reruns when this query ends, leading back into phase one.
					intQueryTimezoneResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the active calls info.
			 */
			private void updateActiveCalls() {
				// Same two phases as updateTimezone, applied to the active-calls query; flagged at
				// connection and when a notification reports active calls changed.
				PbAsserts.assertPresent(intSession, "intSession");

				if (intQueryActiveCallsResult.isPresent()) {
					if (!intQueryActiveCallsResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> result = intQueryActiveCallsResult
							.get();

					intQueryActiveCallsResult = PbOptional.empty();

					try {
						intQueryActiveCallsResponseData = PbOptional.of(result.get());
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "updateActiveCalls", "Updating active sessions failed.", e,
								false);
						intQueryActiveCallsResponseData = PbOptional.empty();
					}

					if (intQueryActiveCallsResponseData.isPresent()) {
						isTrs.append(getClass(), "updateActiveCalls", "Updating active sessions successful.");
					}

					// May also add an active session count sample, when the number of live
					// sessions changed.
					handleActiveCallsChanged();
				}

				if (intQueryActiveCallsScheduled) {
					intQueryActiveCallsScheduled = false;

					PbAsserts.assertNotPresent(intQueryActiveCallsResult, "intQueryActiveCallsRequest");

					isTrs.append(getClass(), "updateActiveCalls", "Updating active calls..");

					// Uses the default filter. The sessions in the response feed
					// handleActiveCallsChanged.
					intQueryActiveCallsResult = PbOptional
							.of(intSession.get().anmMonitor()
									.queryActiveCalls(AnmMonitorQueryActiveCallsFilter.getDefaultInstance()));

					intQueryActiveCallsResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the active counters info.
			 */
			private void updateActiveCounters() {
				PbAsserts.assertPresent(intSession, "intSession");

				if (intQueryActiveCountersResult.isPresent()) {
					if (!intQueryActiveCountersResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnynodeMonitorQueryActiveCountersResponseData, PbException> result = intQueryActiveCountersResult
							.get();

					intQueryActiveCountersResult = PbOptional.empty();

					try {
						intQueryActiveCountersResponseData = PbOptional.of(result.get());
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "updateActiveCounters", "Updating active counters failed.", e,
								false);
						intQueryActiveCountersResponseData = PbOptional.empty();
					}

					if (intQueryActiveCountersResponseData.isPresent()) {
						isTrs.append(getClass(), "updateActiveCounters", "Updating active counters successful.");
					}

					// Counters feed the node detail and node status lists, so handling goes
					// through handleNodesChanged rather than updating a value of its own.
					handleActiveCountersChanged();
				}

				if (intQueryActiveCountersScheduled) {
					intQueryActiveCountersScheduled = false;

					PbAsserts.assertNotPresent(intQueryActiveCountersResult, "intQueryActiveCountersRequest");

					isTrs.append(getClass(), "updateActiveCounters", "Updating active counters..");

					intQueryActiveCountersResult = PbOptional.of(intSession.get().anmMonitor().queryActiveCounters());

					intQueryActiveCountersResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the statistics info.
			 */
			private void updateStatistics() {
			}

			/**
			 * Handles updating the system status info.
			 */
			private void updateSystemStatus() {
				PbAsserts.assertPresent(intSession, "intSession");

				if (intQuerySystemStatusResult.isPresent()) {
					if (!intQuerySystemStatusResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnynodeMonitorQuerySystemStatusResponseData, PbException> result = intQuerySystemStatusResult
							.get();

					intQuerySystemStatusResult = PbOptional.empty();

					try {
						intQuerySystemStatusResponseData = PbOptional.of(result.get());
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "updateSystemStatus", "Updating system status failed.", e,
								false);
						intQuerySystemStatusResponseData = PbOptional.empty();
					}

					if (intQuerySystemStatusResponseData.isPresent()) {
						isTrs.append(getClass(), "updateSystemStatus", "Updating system status successful.");
					}

					handleSystemStatusChanged();
				}

				// Flagged at connection and when a notification reports that system info changed.
				if (intQuerySystemStatusScheduled) {
					intQuerySystemStatusScheduled = false;

					PbAsserts.assertNotPresent(intQuerySystemStatusResult, "intQuerySystemStatusRequest");

					isTrs.append(getClass(), "updateSystemStatus", "Updating system status..");

					intQuerySystemStatusResult = PbOptional.of(intSession.get().anmMonitor().querySystemStatus());

					intQuerySystemStatusResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the nodes info.
			 */
			private void updateNodes() {
				PbAsserts.assertPresent(intSession, "intSession");

				if (intQueryNodesResult.isPresent()) {
					if (!intQueryNodesResult.get().isEnd()) {
						return;
					}

					final PbFutureResult<AnynodeMonitorQueryNodesResponseData, PbException> result = intQueryNodesResult
							.get();

					intQueryNodesResult = PbOptional.empty();

					try {
						intQueryNodesResponseData = PbOptional.of(result.get());
					} catch (final PbException e) {
						isTrs.appendBuffer(getClass(), "updateNodes", "Updating nodes failed.", e, false);
						intQueryNodesResponseData = PbOptional.empty();
					}

					if (intQueryNodesResponseData.isPresent()) {
						isTrs.append(getClass(), "updateNodes", "Updating nodes successful.");
					}

					// Nodes feed both node lists: handleNodesChanged rebuilds node details and
					// then node statuses.
					handleNodesChanged();
				}

				if (intQueryNodesScheduled) {
					intQueryNodesScheduled = false;

					PbAsserts.assertNotPresent(intQueryNodesResult, "intQueryNodesRequest");

					isTrs.append(getClass(), "updateNodes", "Updating nodes..");

					intQueryNodesResult = PbOptional.of(intSession.get().anmMonitor().queryNodes());

					intQueryNodesResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

            /**
             * Same two phases as updateTimezone, applied to the nodes status query; its result
             * affects only node statuses, not node details.
             */
            private void updateNodeStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryNodesStatusResult.isPresent()) {
                    if (!intQueryNodesStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData, PbException> result = intQueryNodesStatusResult.
                            get();
                    intQueryNodesStatusResult = PbOptional.empty();
                    try {
                        intQueryNodesStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateNodeStatus", "Updating nodes status failed.", e, false);
                        intQueryNodesStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryNodesStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNodeStatus", "Updating nodes status successful.");
                    }
                    handleNodesStatusChanged();
                }
                if (intQueryNodesStatusScheduled) {
                    intQueryNodesStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryNodesStatusResult, "intQueryNodesStatusRequest");
                    isTrs.append(getClass(), "updateNodeStatus", "Updating nodes status..");
                    intQueryNodesStatusResult = PbOptional.of(intSession.get().anmMonitor().queryNodesStatus());
                    intQueryNodesStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateRoutes() {
            }

            /**
             * Two phases as in updateTimezone. The result changes the interface list and, through
             * handleNodesChanged, the node detail and node status lists.
             */
            private void updateNetworkInterface() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryNetworkInterfacesResult.isPresent()) {
                    if (!intQueryNetworkInterfacesResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, PbException> result = intQueryNetworkInterfacesResult.
                            get();
                    intQueryNetworkInterfacesResult = PbOptional.empty();
                    try {
                        intQueryNetworkInterfacesResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.
                                appendBuffer(getClass(), "updateNetworkInterface",
                                             "Updating network interfaces failed.", e, false);
                        intQueryNetworkInterfacesResponseData = PbOptional.empty();
                    }
                    if (intQueryNetworkInterfacesResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNetworkInterface", "Updating network interfaces successful.");
                    }
                    handleNetworkInterfacesChanged();
                }
                if (intQueryNetworkInterfacesScheduled) {
                    intQueryNetworkInterfacesScheduled = false;
                    PbAsserts.assertNotPresent(intQueryNetworkInterfacesResult, "intQueryNetworkInterfacesRequest");
                    isTrs.
                            append(getClass(), "updateNetworkInterface", "Updating network interfaces..");
                    intQueryNetworkInterfacesResult = PbOptional.of(intSession.
                            get().anmMonitor().queryNetworkInterfaces());
                    intQueryNetworkInterfacesResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateRegistrations() {
            }

            /**
             * Two phases as in updateTimezone. Handling the result also completes a pending
             * refresh and rearms the 5000 ms LDAP timer.
             */
            private void updateLdapStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryLdapStatusResult.isPresent()) {
                    if (!intQueryLdapStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData, PbException> result = intQueryLdapStatusResult.
                            get();
                    intQueryLdapStatusResult = PbOptional.empty();
                    try {
                        intQueryLdapStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateLdapStatus", "Updating LDAP status failed.", e, false);
                        intQueryLdapStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryLdapStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateLdapStatus", "Updating LDAP status successful.");
                    }
                    handleLdapStatusChanged();
                }
                if (intQueryLdapStatusScheduled) {
                    intQueryLdapStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryLdapStatusResult, "intQueryLdapStatusRequest");
                    isTrs.append(getClass(), "updateLdapStatus", "Updating LDAP status..");
                    intQueryLdapStatusResult = PbOptional.of(intSession.get().anmMonitor().queryLdapStatus());
                    intQueryLdapStatusResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone; flagged at connection, by its 5000 ms timer and by
             * refreshSipProxyStatuses.
             */
            private void updateSipProxyStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQuerySipProxyStatusResult.isPresent()) {
                    // A running SIP proxy status query defers any scheduled one until it has ended.
                    if (!intQuerySipProxyStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQuerySipProxyStatusResponseData, PbException> result = intQuerySipProxyStatusResult.
                            get();
                    intQuerySipProxyStatusResult = PbOptional.empty();
                    try {
                        intQuerySipProxyStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateSipProxyStatus", "Updating SIP proxy status failed.", e, false);
                        // A failure drops the earlier SIP proxy status; the cache never mixes an old
                        // result with a failed query.
                        intQuerySipProxyStatusResponseData = PbOptional.empty();
                    }
                    if (intQuerySipProxyStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateSipProxyStatus", "Updating SIP proxy status successful.");
                    }
                    handleSipProxyStatusChanged();
                }
                if (intQuerySipProxyStatusScheduled) {
                    intQuerySipProxyStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQuerySipProxyStatusResult, "intQuerySipProxyStatusRequest");
                    isTrs.append(getClass(), "updateSipProxyStatus", "Updating SIP proxy status..");
                    intQuerySipProxyStatusResult = PbOptional.of(intSession.get().anmMonitor().querySipProxyStatus());
                    intQuerySipProxyStatusResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone; flagged at connection and by its 10000 ms timer.
             */
            private void updateMessageHistoryDatabaseState() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryMessageHistoryDatabaseStateResult.isPresent()) {
                    // A running message history database state query defers any scheduled one until it has ended.
                    if (!intQueryMessageHistoryDatabaseStateResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> result = intQueryMessageHistoryDatabaseStateResult.
                            get();
                    intQueryMessageHistoryDatabaseStateResult = PbOptional.empty();
                    try {
                        intQueryMessageHistoryDatabaseStateResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateMessageHistoryDatabaseState", "Updating message history database state failed.", e, false);
                        // A failure drops the earlier message history database state; the cache never mixes an old
                        // result with a failed query.
                        intQueryMessageHistoryDatabaseStateResponseData = PbOptional.empty();
                    }
                    if (intQueryMessageHistoryDatabaseStateResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateMessageHistoryDatabaseState", "Updating message history database state successful.");
                    }
                    handleMessageHistoryDatabaseStateChanged();
                }
                if (intQueryMessageHistoryDatabaseStateScheduled) {
                    intQueryMessageHistoryDatabaseStateScheduled = false;
                    PbAsserts.assertNotPresent(intQueryMessageHistoryDatabaseStateResult, "intQueryMessageHistoryDatabaseStateRequest");
                    isTrs.append(getClass(), "updateMessageHistoryDatabaseState", "Updating message history database state..");
                    intQueryMessageHistoryDatabaseStateResult = PbOptional.of(intSession.get().anmMonitor().queryMessageHistoryDatabaseState());
                    intQueryMessageHistoryDatabaseStateResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone. The future yields an AadStatusList directly, which
             * handleAadStatusChanged exposes without conversion.
             */
            private void updateAadStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryAadStatusResult.isPresent()) {
                    if (!intQueryAadStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AadStatusList, PbException> result = intQueryAadStatusResult.get();
                    intQueryAadStatusResult = PbOptional.empty();
                    try {
                        intQueryAadStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateAadStatus", "Updating AAD status failed.", e, false);
                        intQueryAadStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryAadStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateAadStatus", "Updating AAD status successful.");
                    }
                    handleAadStatusChanged();
                }
                if (intQueryAadStatusScheduled) {
                    intQueryAadStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryAadStatusResult, "intQueryAadStatusRequest");
                    isTrs.append(getClass(), "updateAadStatus", "Updating AAD status..");
                    intQueryAadStatusResult = PbOptional.of(intSession.get().anmMonitor().queryAadStatus());
                    intQueryAadStatusResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone, applied to numvalrt; flagged at connection and by
             * its change notification.
             */
            private void updateNumvalrtStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryNumvalrtStatusResult.isPresent()) {
                    if (!intQueryNumvalrtStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException> result = intQueryNumvalrtStatusResult.
                            get();
                    intQueryNumvalrtStatusResult = PbOptional.empty();
                    try {
                        intQueryNumvalrtStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateNumvalrtStatus", "Updating numvalrt status failed.", e, false);
                        intQueryNumvalrtStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryNumvalrtStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNumvalrtStatus", "Updating numvalrt status successful.");
                    }
                    handleNumvalrtStatusChanged();
                }
                if (intQueryNumvalrtStatusScheduled) {
                    intQueryNumvalrtStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryNumvalrtStatusResult, "intQueryNumvalrtStatusRequest");
                    isTrs.append(getClass(), "updateNumvalrtStatus", "Updating numvalrt status..");
                    intQueryNumvalrtStatusResult = PbOptional.of(intSession.
                            get().anmMonitor().queryNumvalrtStatus());
                    intQueryNumvalrtStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone, applied to restrt; flagged at connection and by its
             * change notification.
             */
            private void updateRestrtStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryRestrtStatusResult.isPresent()) {
                    if (!intQueryRestrtStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, PbException> result = intQueryRestrtStatusResult.
                            get();
                    intQueryRestrtStatusResult = PbOptional.empty();
                    try {
                        intQueryRestrtStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateRestrtStatus", "Updating restrt status failed.", e, false);
                        intQueryRestrtStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryRestrtStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateRestrtStatus", "Updating restrt status successful.");
                    }
                    handleRestrtStatusChanged();
                }
                if (intQueryRestrtStatusScheduled) {
                    intQueryRestrtStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryRestrtStatusResult, "intQueryRestrtStatusRequest");
                    isTrs.append(getClass(), "updateRestrtStatus", "Updating restrt status..");
                    intQueryRestrtStatusResult = PbOptional.of(intSession.
                            get().anmMonitor().queryRestrtStatus());
                    intQueryRestrtStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone, applied to usrldap; flagged at connection and by
             * its change notification.
             */
            private void updateUsrldapStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryUsrldapStatusResult.isPresent()) {
                    if (!intQueryUsrldapStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException> result = intQueryUsrldapStatusResult.
                            get();
                    intQueryUsrldapStatusResult = PbOptional.empty();
                    try {
                        intQueryUsrldapStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateUsrldapStatus", "Updating usrldap status failed.", e, false);
                        intQueryUsrldapStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryUsrldapStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateUsrldapStatus", "Updating usrldap status successful.");
                    }
                    handleUsrldapStatusChanged();
                }
                if (intQueryUsrldapStatusScheduled) {
                    intQueryUsrldapStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryUsrldapStatusResult, "intQueryUsrldapStatusRequest");
                    isTrs.append(getClass(), "updateUsrldapStatus", "Updating usrldap status..");
                    intQueryUsrldapStatusResult = PbOptional.of(intSession.
                            get().anmMonitor().queryUsrldapStatus());
                    intQueryUsrldapStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            /**
             * Two phases as in updateTimezone, applied to usrdb; flagged at connection and by its
             * change notification.
             */
            private void updateUsrdbStatus() {
                PbAsserts.assertPresent(intSession, "intSession");
                if (intQueryUsrdbStatusResult.isPresent()) {
                    if (!intQueryUsrdbStatusResult.get().isEnd()) {
                        return;
                    }
                    PbFutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, PbException> result = intQueryUsrdbStatusResult.
                            get();
                    intQueryUsrdbStatusResult = PbOptional.empty();
                    try {
                        intQueryUsrdbStatusResponseData = PbOptional.of(result.get());
                    } catch (PbException e) {
                        isTrs.appendBuffer(getClass(), "updateUsrdbStatus", "Updating usrdb status failed.", e, false);
                        intQueryUsrdbStatusResponseData = PbOptional.empty();
                    }
                    if (intQueryUsrdbStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateUsrdbStatus", "Updating usrdb status successful.");
                    }
                    handleUsrdbStatusChanged();
                }
                if (intQueryUsrdbStatusScheduled) {
                    intQueryUsrdbStatusScheduled = false;
                    PbAsserts.assertNotPresent(intQueryUsrdbStatusResult, "intQueryUsrdbStatusRequest");
                    isTrs.append(getClass(), "updateUsrdbStatus", "Updating usrdb status..");
                    intQueryUsrdbStatusResult = PbOptional.of(intSession.
                            get().anmMonitor().queryUsrdbStatus());
                    intQueryUsrdbStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

      /**
       * Two phases as in updateTimezone, applied to usrrt; flagged at connection and by its change
       * notification.
       */
      private void updateUsrrtStatus() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryUsrrtStatusResult.isPresent()) {
          if (intQueryUsrrtStatusResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, PbException> result = intQueryUsrrtStatusResult
              .get();
          intQueryUsrrtStatusResult = PbOptional.empty();

          try {
            intQueryUsrrtStatusResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateUsrrtStatus", "Updating usrrt status failed.", e, false);
            intQueryUsrrtStatusResponseData = PbOptional.empty();
          }

          if (intQueryUsrrtStatusResponseData.isPresent()) {
            isTrs.append(getClass(), "updateUsrrtStatus", "Updating usrrt status successful.");
          }

          handleUsrrtStatusChanged();
        }

        if (intQueryUsrrtStatusScheduled) {
          intQueryUsrrtStatusScheduled = false;
          PbAsserts.assertNotPresent(intQueryUsrrtStatusResult, "intQueryUsrrtStatusRequest");
          isTrs.append(getClass(), "updateUsrrtStatus", "Updating usrrt status..");
          intQueryUsrrtStatusResult = PbOptional.of(intSession.get().anmMonitor().queryUsrrtStatus());
          intQueryUsrrtStatusResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Two phases as in updateTimezone, applied to licenses; flagged at connection and by the
       * licenses change notification.
       */
      private void updateLicenses() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryLicensesResult.isPresent()) {
          if (intQueryLicensesResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryLicensesResponseData, PbException> result = intQueryLicensesResult
              .get();
          intQueryLicensesResult = PbOptional.empty();

          try {
            intQueryLicensesResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateLicenses", "Updating licenses failed.", e, false);
            intQueryLicensesResponseData = PbOptional.empty();
          }

          if (intQueryLicensesResponseData.isPresent()) {
            isTrs.append(getClass(), "updateLicenses", "Updating licenses successful.");
          }

          handleLicensesChanged();
        }

        if (intQueryLicensesScheduled) {
          intQueryLicensesScheduled = false;
          PbAsserts.assertNotPresent(intQueryLicensesResult, "intQueryLicensesRequest");
          isTrs.append(getClass(), "updateLicenses", "Updating licenses..");
          intQueryLicensesResult = PbOptional.of(intSession.get().anmMonitor().queryLicenses());
          intQueryLicensesResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Two phases as in updateTimezone, applied to certificates; flagged at connection and by the
       * certificates change notification.
       */
      private void updateCertificates() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryCertificatesResult.isPresent()) {
          if (intQueryCertificatesResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryCertificatesResponseData, PbException> result = intQueryCertificatesResult
              .get();
          intQueryCertificatesResult = PbOptional.empty();

          try {

            intQueryCertificatesResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateCertificates", "Updating certificates failed.", e, false);
            intQueryCertificatesResponseData = PbOptional.empty();
          }

          if (intQueryCertificatesResponseData.isPresent()) {
            isTrs.append(getClass(), "updateCertificates", "Updating certificates successful.");
          }

          handleCertificatesChanged();
        }

        if (intQueryCertificatesScheduled) {
          intQueryCertificatesScheduled = false;
          PbAsserts.assertNotPresent(intQueryCertificatesResult, "intQueryCertificatesRequest");
          isTrs.append(getClass(), "updateCertificates", "Updating certificates..");
          intQueryCertificatesResult = PbOptional.of(intSession.get().anmMonitor().queryCertificates());
          intQueryCertificatesResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Hands a finished conditions query to handleConditionStatusChanged, and sends a new query
       * when the conditions flag was raised at connection or by a notification.
       */
      private void updateConditionStatuses() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryConditionsResult.isPresent()) {
          if (intQueryConditionsResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryConditionStatusResponseData, PbException> result = intQueryConditionsResult
              .get();
          intQueryConditionsResult = PbOptional.empty();
          try {
            intQueryConditionStatusResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateConditionStatuses", "Updataing Conditions failed.", e, false);
          }

          if (intQueryConditionStatusResponseData.isPresent()) {
            isTrs.append(getClass(), "updateConditionStatuses", "Updating Conditions successfull.");
          }

          handleConditionStatusChanged();
        }

        if (intQueryConditionsStatusScheduled) {
          intQueryConditionsStatusScheduled = false;
          PbAsserts.assertNotPresent(intQueryConditionsResult, "intQueryConditionsResult");
          isTrs.append(getClass(), "updateConditionStatuses", "Updating Condition Status...");
          intQueryConditionsResult = PbOptional.of(intSession.get().anmMonitor().queryConditions());
        }
      }

      /**
       * Consumes the config flag without sending a query. Runtime info comes from the
       * configuration service in updateRuntimeInfo instead.
       */
      private void updateConfig() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intGetConfigScheduled) {
          intGetConfigScheduled = false;
        }
      }

      /**
       * Two phases as in updateTimezone, except that the poll timer is rearmed here rather than in
       * the handle method, with a delay chosen by the outcome.
       */
      private void updateResourceUsage() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryResourceUsageResult.isPresent()) {
          if (intQueryResourceUsageResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData, PbException> result = intQueryResourceUsageResult
              .get();
          intQueryResourceUsageResult = PbOptional.empty();

          try {
            intQueryResourceUsageResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateResourceUsage", "Updating resource usage failed.", e, false);
            intQueryResourceUsageResponseData = PbOptional.empty();
          }

          if (intQueryResourceUsageResponseData.isPresent()) {
            isTrs.append(getClass(), "updateResourceUsage", "Updating resource usage successful.");
            // Success rearms after 2000 ms, failure after one minute. For example, a query that
            // keeps failing is retried once a minute, while a healthy one runs about every two
            // seconds plus query time.
            fixQueryResourceUsageTimer.schedule(QUERY_RESOURCE_USAGE_INTERVAL, TimeUnit.MILLISECONDS);
          } else {
            // after a failed query, retry less often
            fixQueryResourceUsageTimer.schedule(1L, TimeUnit.MINUTES);
          }

          // On failure, handleResourceUsageChanged returns without touching the cached status or
          // history.
          handleResourceUsageChanged();
        }

        if (intQueryResourceUsageScheduled) {
          intQueryResourceUsageScheduled = false;
          PbAsserts.assertNotPresent(intQueryResourceUsageResult, "intQueryResourceUsageRequest");
          isTrs.append(getClass(), "updateResourceUsage", "Updating resource usage...");
          // Each sample request carries a maximum wait time of 10000.
          intQueryResourceUsageResult = PbOptional.of(intSession.get().anmMonitor()
              .queryResourceUsage(AnynodeMonitorQueryResourceUsageRequestData.Builder.newInstance().setMaxWaitTime(
                  PbIntUnsigned.valueOf(10000)).build()));
          intQueryResourceUsageResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Runs on every pass while connected. It registers the task with the configuration service's
       * updated signal, rereads the current configuration and rederives the runtime info, which
       * signals only when it changed.
       */
      private void updateRuntimeInfo() {
        PbAsserts.assertPresent(intSession, "intSession");
        fixAnynodemonCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());
        intCsConfiguration = fixAnynodemonCsConfigurationService.value().get();
        handleRuntimeInfoChanged();
      }

      /**
       * Needs no session: when the timer raised the flag, a sample is taken from the cached active
       * sessions.
       */
      private void updateActiveSessionCounts() {
        if (intAddActiveSessionCountSampleScheduled) {
          intAddActiveSessionCountSampleScheduled = false;
          handleAddActiveSessionCountSample();
        }
      }

      /**
       * Two phases as in updateTimezone. It is flagged at connection and when a notification
       * reports that the call history database changed; no poll timer is involved.
       */
      private void updateCallHistoryDatabaseState() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryCallHistoryDatabaseStateResult.isPresent()) {
          if (intQueryCallHistoryDatabaseStateResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> result = intQueryCallHistoryDatabaseStateResult
              .get();
          intQueryCallHistoryDatabaseStateResult = PbOptional.empty();

          try {
            intQueryCallHistoryDatabaseStateResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateCallHistoryDatabaseState",
                "Updating call history database state failed.", e, false);
            intQueryCallHistoryDatabaseStateResponseData = PbOptional.empty();
          }

          if (intQueryCallHistoryDatabaseStateResponseData.isPresent()) {
            isTrs.append(getClass(), "updateCallHistoryDatabaseState",
                "Updating call history database state successful.");
          }

          handleCallHistoryDatabaseStateChanged();
        }

        if (intQueryCallHistoryDatabaseStateScheduled) {
          intQueryCallHistoryDatabaseStateScheduled = false;
          PbAsserts
              .assertNotPresent(intQueryCallHistoryDatabaseStateResult, "intQueryCallHistoryDatabaseStateResult");
          isTrs.append(getClass(), "updateCallHistoryDatabaseState", "Updating call history database state...");
          intQueryCallHistoryDatabaseStateResult = PbOptional
              .of(intSession.get().anmMonitor().queryCallHistoryDatabaseState());
          intQueryCallHistoryDatabaseStateResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Two phases as in updateTimezone. It is flagged at connection and when a notification
       * reports that the eventlog database changed; no poll timer is involved.
       */
      private void updateEventlogDatabaseState() {
        PbAsserts.assertPresent(intSession, "intSession");

        if (intQueryEventlogDatabaseStateResult.isPresent()) {
          if (intQueryEventlogDatabaseStateResult.get().isEnd() == false) {
            return;
          }

          final PbFutureResult<AnynodeMonitorQueryDatabaseStateResponseData, PbException> result = intQueryEventlogDatabaseStateResult
              .get();
          intQueryEventlogDatabaseStateResult = PbOptional.empty();

          try {
            intQueryEventlogDatabaseStateResponseData = PbOptional.of(result.get());
          } catch (final PbException e) {
            isTrs.appendBuffer(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state failed.",
                e, false);
            intQueryEventlogDatabaseStateResponseData = PbOptional.empty();
          }

          if (intQueryEventlogDatabaseStateResponseData.isPresent()) {
            isTrs.append(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state successful.");
          }

          handleEventlogDatabaseStateChanged();
        }

        if (intQueryEventlogDatabaseStateScheduled) {
          intQueryEventlogDatabaseStateScheduled = false;
          PbAsserts.assertNotPresent(intQueryEventlogDatabaseStateResult, "intQueryEventlogDatabaseStateResult");
          isTrs.append(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state...");
          intQueryEventlogDatabaseStateResult = PbOptional.of(intSession.get().anmMonitor()
              .queryEventlogDatabaseState());
          intQueryEventlogDatabaseStateResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

			/**
			 * Two phases as in updateTimezone, applied to the version query; flagged at connection
			 * and on a version change notification.
			 */
			private void updateUcmaVersion()
			{
				PbAsserts.assertPresent(intSession, "intSession");

				if (intGetUcmaVersionResult.isPresent())
				{
					if (!intGetUcmaVersionResult.get().isEnd())
						return;

					PbFutureResult<AnynodeMonitorGetUcmaVersionResponseData, PbException> result = intGetUcmaVersionResult.get();

					intGetUcmaVersionResult = PbOptional.empty();

					// extract result out of the future

					try
					{
						intGetUcmaVersionResponseData = PbOptional.of(result.get());
					}
					catch (final PbException e)
					{
						isTrs.appendBuffer(getClass(), "updateUcmaVersion", "Updating UCMA Version failed.", e, false);
						intGetUcmaVersionResponseData = PbOptional.empty();
					}

					if (intGetUcmaVersionResponseData.isPresent())
						isTrs.append(getClass(), "updateUcmaVersion", "Updating UCMA Version successful.");

					handleUcmaVersionChanged();
				}

				if (intGetUcmaVersionScheduled)
				{
					intGetUcmaVersionScheduled = false;

					PbAsserts.assertNotPresent(intGetUcmaVersionResult, "intGetUcmaVersionRequest");
					isTrs.append(getClass(), "updateUcmaVersion", "Updating UCMA Version..");

					// request the UCMA version and wake the task when it ends
					intGetUcmaVersionResult = PbOptional.of(intSession.get().anmMonitor().getUcmaVersion());
					intGetUcmaVersionResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Derives the offset and rearms the timezone timer on every call, whether the query
			 * succeeded, failed or the session was just lost.
			 */
			private void handleTimezoneChanged()
			{
				// compute new core timezone seconds

				PbOptional<Integer> newCoreTimezoneSeconds = PbOptional.empty();
				// Example: a response of 3600 gives PbOptional.of(3600), while a failed query
				// leaves the response empty and so the offset empty.
				if (intQueryTimezoneResponseData.isPresent())
					newCoreTimezoneSeconds = PbOptional.of(intQueryTimezoneResponseData.get().getAnynodeTimezoneSeconds());

				// check if timezone data has changed

				if (!extCoreTimezoneSeconds.equals(newCoreTimezoneSeconds))
				{
					// The old signal is asserted and then replaced, so a signalable added from now
					// on sees only later changes.
					extCoreTimezoneSeconds = newCoreTimezoneSeconds;
					extCoreTimezoneSecondsChangedSignal.setAsserted();
					extCoreTimezoneSecondsChangedSignal = Signal.newInstance();
				}

				fixQueryTimezoneTimer.schedule(QUERY_TIMEZONE_INTERVAL, TimeUnit.MILLISECONDS);
			}

			/**
			 * Sets the node and route lists of the snapshot from its sessions: the nodes of the
			 * significant incoming and outgoing calls in one list and the significant routes in
			 * another, each without duplicates in order of first appearance.
			 */
			private static MonitorActiveSessions.Builder withNodesAndRoutes(MonitorActiveSessions.Builder builder)
			{
				PbNotEmptyStringList.Builder nodeListBuilder = PbNotEmptyStringList.Builder.newInstance();
				PbNotEmptyStringList.Builder routeListBuilder = PbNotEmptyStringList.Builder.newInstance();
				// Example: entries from A to B via r1 and from A to C via r1 give nodes [A, B, C]
				// and routes [r1]. Within each entry, the incoming node is added before the
				// outgoing node, and the route goes to its own list.
				for (ActiveCallsEntry entry : builder.getActiveSessions())
				{
					PbOptional<ActiveCall> incomingCall = entry.getSignificantIncoming();
					if (incomingCall.isPresent() && !nodeListBuilder.contains(incomingCall.get().getNode()))
						nodeListBuilder.add(incomingCall.get().getNode());
					PbOptional<PbNotEmptyString> route = entry.getSignificantRoute();
					if (route.isPresent() && !routeListBuilder.contains(route.get()))
						routeListBuilder.add(route.get());
					PbOptional<ActiveCall> outgoingCall = entry.getSignificantOutgoing();
					if (outgoingCall.isPresent() && !nodeListBuilder.contains(outgoingCall.get().getNode()))
						nodeListBuilder.add(outgoingCall.get().getNode());
				}
				return builder.setNodeList(nodeListBuilder.build()).setRouteList(routeListBuilder.build());
			}

			/**
			 * Rebuilds the active sessions snapshot. When it differs from the cached one, the
			 * method publishes it and decides whether the count history needs a new sample.
			 */
			private void handleActiveCallsChanged()
			{
				// compute new active sessions

				PbOptional<MonitorActiveSessions> newActiveSessions = PbOptional.empty();
				// Each build is stamped with the current time from DateTime.newInstanceNow, and
				// then gets the deduplicated node and route lists.
				if (intQueryActiveCallsResponseData.isPresent())
					newActiveSessions = PbOptional.of(withNodesAndRoutes(MonitorActiveSessions.Builder.newInstance(DateTime.newInstanceNow())
							.setActiveSessions(intQueryActiveCallsResponseData.get().getActiveSessions())).build());

				if (!extActiveSessions.equals(newActiveSessions))
				{
					boolean updateActiveSessionCounts = false;

					if (extActiveSessions.isPresent())
					{
						if (newActiveSessions.isPresent())
						{
							// Counts exclude DISCONNECTED and FAILED sessions. Example: an old
							// snapshot and a new one with 3 such live sessions each give no
							// sample, even though the snapshot changed; going from 3 to 4 adds a
							// sample.
							int oldActiveSessionCount = extActiveSessions.get().getActiveSessions()
									.getSessionCount(EnumSet.complementOf(EnumSet.of(
										ActiveCallState.DISCONNECTED,
										ActiveCallState.FAILED)));
							int newActiveSessionCount = newActiveSessions.get().getActiveSessions()
									.getSessionCount(EnumSet.complementOf(EnumSet.of(
										ActiveCallState.DISCONNECTED,
										ActiveCallState.FAILED)));

							updateActiveSessionCounts = oldActiveSessionCount != newActiveSessionCount;
						}
						else
							updateActiveSessionCounts = true;
					}
					else
					{
						// Reaching this branch means the cached value was empty and the two
						// differ, so the new value must be present.
						PbAsserts.assertPresent(newActiveSessions, "newActiveSessions");
						updateActiveSessionCounts = true;
					}

					extActiveSessions = newActiveSessions;

					extActiveSessionsChangedSignal.setAsserted();
					extActiveSessionsChangedSignal = Signal.newInstance();

					// Adding a sample also rearms the 10000 ms sampling timer.
					if (updateActiveSessionCounts)
						handleAddActiveSessionCountSample();
				}
			}

			/**
			 * Empties the count history on disconnection, signalling only when there was a history
			 * to drop.
			 */
			private void handleActiveSessionCountsReset()
			{
				if (extActiveSessionCounts.isPresent())
				{
					extActiveSessionCounts = PbOptional.empty();

					extActiveSessionCountsChangedSignal.setAsserted();
					extActiveSessionCountsChangedSignal = Signal.newInstance();
				}
			}

			private void handleCallHistoryDatabaseStateChanged()
			{
				// compute new database state

				PbOptional<MonitorDatabaseState> newCallHistoryDatabaseState = PbOptional.empty();
				// Maps the raw state with MonitorDatabaseState.fromDatabaseState; a missing
				// response gives an empty value.
				if (intQueryCallHistoryDatabaseStateResponseData.isPresent())
					newCallHistoryDatabaseState = PbOptional.of(
							MonitorDatabaseState.fromDatabaseState(intQueryCallHistoryDatabaseStateResponseData.get().getDatabaseState()));

				// check if database state has changed

				if (!extCallHistoryDatabaseState.equals(newCallHistoryDatabaseState))
				{
					extCallHistoryDatabaseState = newCallHistoryDatabaseState;
					extCallHistoryDatabaseStateChangedSignal.setAsserted();
					extCallHistoryDatabaseStateChangedSignal = Signal.newInstance();
				}
			}

			private void handleEventlogDatabaseStateChanged()
			{
				// compute new database state

				PbOptional<MonitorDatabaseState> newEventlogDatabaseState = PbOptional.empty();
				// Same mapping as for the call history, applied to the eventlog database state
				// response.
				if (intQueryEventlogDatabaseStateResponseData.isPresent())
					newEventlogDatabaseState = PbOptional.of(
							MonitorDatabaseState.fromDatabaseState(intQueryEventlogDatabaseStateResponseData.get().getDatabaseState()));

				// check if database state has changed

				if (!extEventlogDatabaseState.equals(newEventlogDatabaseState))
				{
					extEventlogDatabaseState = newEventlogDatabaseState;
					extEventlogDatabaseStateChangedSignal.setAsserted();
					extEventlogDatabaseStateChangedSignal = Signal.newInstance();
				}
			}

			/**
			 * Active counters have no exposed value of their own; they only feed the two node
			 * lists.
			 */
			private void handleActiveCountersChanged()
			{
				handleNodesChanged();
			}

			private void handleStatisticsChanged()
			{
			}

			private void handleSystemStatusChanged()
			{
				// compute new system status

				PbOptional<SystemStatus> newStatuses = PbOptional.empty();
				// The system status is taken from the response unchanged, and the signal fires
				// only when it differs.
				if (intQuerySystemStatusResponseData.isPresent())
					newStatuses = PbOptional.of(intQuerySystemStatusResponseData.get().getSystemStatus());

				// check if system status has changed

				if (!extSystemStatus.equals(newStatuses))
				{
					extSystemStatus = newStatuses;
					extSystemStatusChangedSignal.setAsserted();
					extSystemStatusChangedSignal = Signal.newInstance();
				}
			}

			/**
			 * Rebuilds node detail statuses from nodes, counters and network interfaces, then
			 * rebuilds node statuses as well, since they share the nodes and counters inputs.
			 */
			private void handleNodesChanged()
			{
				// compute active counters, network interface and node detail statuses

				PbOptional<ActiveCounters> activeCounters = PbOptional.empty();
				PbOptional<NetworkInterfaceStatusList> networkInterfaceStatuses = PbOptional.empty();
				PbOptional<NodeDetailStatusList> nodeDetailStatuses = PbOptional.empty();

				if (intQueryActiveCountersResponseData.isPresent())
					activeCounters = PbOptional.of(intQueryActiveCountersResponseData.get().getActiveCounters());

				if (intQueryNetworkInterfacesResponseData.isPresent())
					networkInterfaceStatuses = PbOptional.of(intQueryNetworkInterfacesResponseData.get().getNetworkInterfaceStatuses());

				if (intQueryNodesResponseData.isPresent())
					nodeDetailStatuses = PbOptional.of(intQueryNodesResponseData.get().getNodeDetailStatuses());

				// generate external node detail statuses

				PbOptional<MonitorNodeDetailStatusList> newNodeDetailStatuses = generateExternalNodeDetailStatuses(activeCounters,
						networkInterfaceStatuses, nodeDetailStatuses);

				// check if node detail statuses have changed

				if (!extNodeDetailStatuses.equals(newNodeDetailStatuses))
				{
					extNodeDetailStatuses = newNodeDetailStatuses;
					extNodeDetailStatusesChangedSignal.setAsserted();
					extNodeDetailStatusesChangedSignal = Signal.newInstance();
				}

				handleNodesStatusChanged();
			}

			/**
			 * Rebuilds node statuses from nodes status, counters and nodes. The result is empty
			 * whenever no nodes status response is cached.
			 */
			private void handleNodesStatusChanged()
			{
				// compute active counters and node details and statuses

				PbOptional<ActiveCounters> activeCounters = PbOptional.empty();
				PbOptional<NodeStatusList> nodeStatuses = PbOptional.empty();
				PbOptional<NodeDetailStatusList> nodeDetailStatuses = PbOptional.empty();

				if (intQueryActiveCountersResponseData.isPresent())
					activeCounters = PbOptional.of(intQueryActiveCountersResponseData.get().getActiveCounters());

				if (intQueryNodesStatusResponseData.isPresent())
					nodeStatuses = PbOptional.of(intQueryNodesStatusResponseData.get().getNodeStatuses());

				if (intQueryNodesResponseData.isPresent())
					nodeDetailStatuses = PbOptional.of(intQueryNodesResponseData.get().getNodeDetailStatuses());

				// generate external node statuses

				PbOptional<MonitorNodeStatusList> newNodeStatuses = generateExternalNodeStatuses(activeCounters,
						nodeStatuses, nodeDetailStatuses);

				// check if node statuses have changed

				if (!extNodeStatuses.equals(newNodeStatuses))
				{
					extNodeStatuses = newNodeStatuses;
					extNodeStatusesChangedSignal.setAsserted();
					extNodeStatusesChangedSignal = Signal.newInstance();
				}
			}

			private void handleRoutesChanged()
			{
			}

			/**
			 * Wraps the interface list, then rebuilds node details, whose addresses and port
			 * ranges come from this response.
			 */
			private void handleNetworkInterfacesChanged()
			{
				PbOptional<MonitorNetworkInterfaceStatusList> newStatuses = PbOptional.empty();

				if (intQueryNetworkInterfacesResponseData.isPresent())
					newStatuses = PbOptional.of(MonitorNetworkInterfaceStatusList
							.newInstance(intQueryNetworkInterfacesResponseData.get().getNetworkInterfaceStatuses()));

				// check if network interface statuses have changed

				if (!extNetworkInterfaceStatuses.equals(newStatuses))
				{
					extNetworkInterfaceStatuses = newStatuses;
					extNetworkInterfaceStatusesChangedSignal.setAsserted();
					extNetworkInterfaceStatusesChangedSignal = Signal.newInstance();
				}

				// node statuses depend on network interface statuses
				handleNodesChanged();
			}

			private void handleRegistrationsChanged()
			{
			}

			/**
			 * Publishes the LDAP list, then resolves a pending refresh from the cached value and
			 * rearms the 5000 ms LDAP timer.
			 */
			private void handleLdapStatusChanged()
			{
				// compute new ldap status

				PbOptional<MonitorLdapStatusList> newStatuses = PbOptional.empty();
				if (intQueryLdapStatusResponseData.isPresent())
					newStatuses = PbOptional.of(MonitorLdapStatusList.newInstance(intQueryLdapStatusResponseData.get().getLdapStatuses()));

				// check if ldap status has changed

				if (!extLdapStatuses.equals(newStatuses))
				{
					extLdapStatuses = newStatuses;

					extLdapStatusesChangedSignal.setAsserted();
					extLdapStatusesChangedSignal = Signal.newInstance();
				}

				// publish result of refresh request

				if (extRefreshLdapStatusesResult.isPresent())
				{
					// The refresh gets the cached list. After a failed query the refresh therefore
					// fails even if a list was cached before, because the failure has already
					// emptied it.
					if (extLdapStatuses.isPresent())
						extRefreshLdapStatusesResult.get().set(extLdapStatuses.get());
					else
						extRefreshLdapStatusesResult.get().setException(
								new MonitorStatusCacheException("Refreshing LDAP status failed."));
					extRefreshLdapStatusesResult = PbOptional.empty();
				}

				fixQueryLdapStatusTimer.schedule(Imp.QUERY_LDAP_STATUS_INTERVAL, TimeUnit.MILLISECONDS);
			}

			/**
			 * Same flow as handleLdapStatusChanged, applied to the request router list from the
			 * SIP proxy response.
			 */
			private void handleSipProxyStatusChanged()
			{
				// compute new SIP proxy status

				PbOptional<MonitorRequestRouterStatusList> newStatuses = PbOptional.empty();
				if (intQuerySipProxyStatusResponseData.isPresent())
					newStatuses = PbOptional.of(MonitorRequestRouterStatusList.newInstance(intQuerySipProxyStatusResponseData.get().getSipProxyStatuses()));

				// check if SIP proxy status has changed

				if (!extSipProxyStatuses.equals(newStatuses))
				{
					extSipProxyStatuses = newStatuses;

					extSipProxyStatusesChangedSignal.setAsserted();
					extSipProxyStatusesChangedSignal = Signal.newInstance();
				}

				// publish result of refresh request

				if (extRefreshSipProxyStatusesResult.isPresent())
				{
					if (extSipProxyStatuses.isPresent())
						extRefreshSipProxyStatusesResult.get().set(extSipProxyStatuses.get());
					else
						extRefreshSipProxyStatusesResult.get().setException(
								new MonitorStatusCacheException("Refreshing SIP proxy status failed."));
					extRefreshSipProxyStatusesResult = PbOptional.empty();
				}

				// The SIP proxy status is polled again every 5000 ms. This rearm runs on every pass, so
				// polling continues even after a failed query.
				fixQuerySipProxyStatusTimer.schedule(Imp.QUERY_SIP_PROXY_STATUS_INTERVAL, TimeUnit.MILLISECONDS);
			}

			private void handleMessageHistoryDatabaseStateChanged()
			{
				// Same mapping as the other database states; a missing response gives an empty
				// value.
				PbOptional<MonitorDatabaseState> newMessageHistoryDatabaseState = PbOptional.empty();
				if (intQueryMessageHistoryDatabaseStateResponseData.isPresent())
					newMessageHistoryDatabaseState = PbOptional.of(
							MonitorDatabaseState.fromDatabaseState(intQueryMessageHistoryDatabaseStateResponseData.get().getDatabaseState()));

				if (!extMessageHistoryDatabaseState.equals(newMessageHistoryDatabaseState))
				{
					extMessageHistoryDatabaseState = newMessageHistoryDatabaseState;

					extMessageHistoryDatabaseStateChangedSignal.setAsserted();
					extMessageHistoryDatabaseStateChangedSignal = Signal.newInstance();
				}

				// Polled again after every pass, also after a failed query.
				fixQueryMessageHistoryDatabaseStateTimer.schedule(Imp.QUERY_MESSAGE_HISTORY_DATABASE_STATE_INTERVAL, TimeUnit.MILLISECONDS);
			}

         /**
          * The cached list is the response itself. Unlike LDAP and SIP, no timer is rearmed, so
          * AAD is queried again only on a notification, a refresh or a reconnection.
          */
         private void handleAadStatusChanged()
         {
            PbOptional<AadStatusList> newStatuses = PbOptional.empty();
            if (intQueryAadStatusResponseData.isPresent())
            {
               newStatuses = intQueryAadStatusResponseData;
            }
            if (!extAzureActiveDirectoryStatuses.equals(newStatuses))
            {
               extAzureActiveDirectoryStatuses = newStatuses;
               extAzureActiveDirectoryStatusesChangedSignal.setAsserted();
               extAzureActiveDirectoryStatusesChangedSignal = Signal.newInstance();
            }
            if (extRefreshAzureActiveDirectoryStatusesResult.isPresent())
            {
               if (extAzureActiveDirectoryStatuses.isPresent())
               {
                  extRefreshAzureActiveDirectoryStatusesResult.get().set(extAzureActiveDirectoryStatuses.get());
               }
               else
               {
                  extRefreshAzureActiveDirectoryStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing AAD status failed."));
               }
               extRefreshAzureActiveDirectoryStatusesResult = PbOptional.empty();
            }
         }

         private void handleNumvalrtStatusChanged()
         {
            // Wraps the numvalrt statuses with MonitorNumvalrtStatusList.newInstance, or yields
            // empty when no response is cached.
            PbOptional<MonitorNumvalrtStatusList> newNumvalrtStatuses = PbOptional.empty();
            if (intQueryNumvalrtStatusResponseData.isPresent())
            {
               newNumvalrtStatuses = PbOptional.of(MonitorNumvalrtStatusList.newInstance(intQueryNumvalrtStatusResponseData.get().getNumvalrtStatuses()));
            }
            if (!extNumvalrtStatuses.equals(newNumvalrtStatuses))
            {
               extNumvalrtStatuses = newNumvalrtStatuses;
               extNumvalrtStatusesChangedSignal.setAsserted();
               extNumvalrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleRestrtStatusChanged()
         {
            // Wraps the restrt statuses, or yields empty without a cached response.
            PbOptional<MonitorRestrtStatusList> newRestrtStatuses = PbOptional.empty();
            if (intQueryRestrtStatusResponseData.isPresent())
            {
               newRestrtStatuses = PbOptional.of(MonitorRestrtStatusList.newInstance(intQueryRestrtStatusResponseData.get().getRestrtStatuses()));
            }
            if (!extRestrtStatuses.equals(newRestrtStatuses))
            {
               extRestrtStatuses = newRestrtStatuses;
               extRestrtStatusesChangedSignal.setAsserted();
               extRestrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrldapStatusChanged()
         {
            // Wraps the usrldap statuses, or yields empty without a cached response.
            PbOptional<MonitorUsrldapStatusList> newUsrldapStatuses = PbOptional.empty();
            if (intQueryUsrldapStatusResponseData.isPresent())
            {
               newUsrldapStatuses = PbOptional.of(MonitorUsrldapStatusList.newInstance(intQueryUsrldapStatusResponseData.get().getUsrldapStatuses()));
            }
            if (!extUsrldapStatuses.equals(newUsrldapStatuses))
            {
               extUsrldapStatuses = newUsrldapStatuses;
               extUsrldapStatusesChangedSignal.setAsserted();
               extUsrldapStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrdbStatusChanged()
         {
            // Wraps the usrdb statuses, or yields empty without a cached response.
            PbOptional<MonitorUsrdbStatusList> newUsrdbStatuses = PbOptional.empty();
            if (intQueryUsrdbStatusResponseData.isPresent())
            {
               newUsrdbStatuses = PbOptional.of(MonitorUsrdbStatusList.newInstance(intQueryUsrdbStatusResponseData.get().getUsrdbStatuses()));
            }
            if (!extUsrdbStatuses.equals(newUsrdbStatuses))
            {
               extUsrdbStatuses = newUsrdbStatuses;
               extUsrdbStatusesChangedSignal.setAsserted();
               extUsrdbStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrrtStatusChanged()
         {
            // Wraps the usrrt statuses, or yields empty without a cached response.
            PbOptional<MonitorUsrrtStatusList> newUsrrtStatuses = PbOptional.empty();
            if (intQueryUsrrtStatusResponseData.isPresent())
            {
               newUsrrtStatuses = PbOptional.of(MonitorUsrrtStatusList.newInstance(intQueryUsrrtStatusResponseData.get().getUsrrtStatuses()));
            }
            if (!extUsrrtStatuses.equals(newUsrrtStatuses))
            {
               extUsrrtStatuses = newUsrrtStatuses;
               extUsrrtStatusesChangedSignal.setAsserted();
               extUsrrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleLicensesChanged()
         {
            // Wraps the license statuses, or yields empty without a cached response.
            PbOptional<MonitorLicenseStatusList> newStatuses = PbOptional.empty();
            if (intQueryLicensesResponseData.isPresent())
            {
               newStatuses = PbOptional.of(MonitorLicenseStatusList.newInstance(intQueryLicensesResponseData.get().getLicenseStatuses()));
            }
            if (!extLicenseStatuses.equals(newStatuses))
            {
               extLicenseStatuses = newStatuses;
               extLicenseStatusesChangedSignal.setAsserted();
               extLicenseStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleCertificatesChanged()
         {
            // Wraps the certificate statuses, or yields empty without a cached response.
            PbOptional<MonitorCertificateStatusList> newStatuses = PbOptional.empty();
            if (intQueryCertificatesResponseData.isPresent())
            {
               newStatuses = PbOptional.of(MonitorCertificateStatusList.newInstance(intQueryCertificatesResponseData.get().getCertificateStatuses()));
            }
            if (!extCertificateStatuses.equals(newStatuses))
            {
               extCertificateStatuses = newStatuses;
               extCertificateStatusesChangedSignal.setAsserted();
               extCertificateStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleConditionStatusChanged()
         {
            // Copies the response's list with ConditionStatusList.copyOf before comparing it with
            // the cached one.
            PbOptional<ConditionStatusList> newConditionStatuses = PbOptional.empty();
            if (intQueryConditionStatusResponseData.isPresent())
            {
               newConditionStatuses = PbOptional.of(ConditionStatusList.copyOf(intQueryConditionStatusResponseData.get().getConditionStatuses()));
            }
            if (!extConditionStatuses.equals(newConditionStatuses))
            {
               extConditionStatuses = newConditionStatuses;
               extConditionStatusesChangedSignal.setAsserted();
               extConditionStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleConfigChanged()
         {

         }

         /**
          * Turns one resource sample into a new status and appends it to the history tables. Both
          * values are published with their signals on every successful sample, even when nothing
          * changed.
          */
         private void handleResourceUsageChanged()
         {
            // A failed query leaves the previous status and history in place.
            if (!intQueryResourceUsageResponseData.isPresent())
            {
               return;
            }

            ResourceStatus newStatus = intQueryResourceUsageResponseData.get().getResourceStatus();
            // One timestamp is shared by the status and by every history point of this sample.
            DateTime lastDateTime = DateTime.newInstanceNow();

            SystemResourceStatus.Builder statusBuilder = SystemResourceStatus.Builder.newInstance();

            statusBuilder.
               setCpu(newStatus.getCpu().getLoad()).
               setTotalMemory(newStatus.getMemory().getTotal());

            SystemResourceStatusHistory.Builder historyBuilder;
            // The history continues from the cached one via newBuilder, or starts empty.
            if (extSystemResourceStatusHistory.isPresent())
            {
               historyBuilder = extSystemResourceStatusHistory.get().newBuilder();
            }
            else
            {
               historyBuilder = SystemResourceStatusHistory.Builder.newInstance();
            }
            historyBuilder.setLastDateTime(lastDateTime);

            // CPU

            if (newStatus.getCpu().getLoad().isPresent())
            {
               // A point is appended only when a load is reported; otherwise the CPU table keeps
               // its previous points untouched.
               HistoryPointTable.Builder cpuBuilder = historyBuilder.getCpu().newBuilder();
               cpuBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getLoad().get().intValue()));
               // Trimming starts from the oldest point. With the window 60 * 60 and points at 0,
               // 10 and so on up to 3610 seconds, the point at 0 is dropped because 0 + 3600 is
               // before 3610. The point at 10 stays, because 10 + 3600 is not before 3610.
               while ((!cpuBuilder.isEmpty()) && cpuBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(cpuBuilder.lastKeyAndGet()))
               {
                  cpuBuilder.removeFirst();
               }
               historyBuilder.setCpu(cpuBuilder.build());
            }

            // CPU cores

            if (!newStatus.getCpu().getCores().isEmpty())
            {
               // Per-core tables are extended only when the core count matches the cached one. A
               // different count, for example 4 cached cores and 8 reported, replaces all core
               // histories with one fresh point per core.
               if (historyBuilder.getCpuCores().size() == newStatus.getCpu().getCores().size())
               {
                  HistoryPointTableList.Builder cpuCoresBuilder = historyBuilder.getCpuCores().newBuilder();
                  for (int i = 0; i < historyBuilder.getCpuCores().size(); ++i)
                  {
                     // Core i's table gets core i's load, and each core is trimmed by the same
                     // window rule as the total CPU table.
                     HistoryPointTable.Builder cpuCoreBuilder = cpuCoresBuilder.get(i).newBuilder();
                     cpuCoreBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getCores().get(i).intValue()));
                     while ((!cpuCoreBuilder.isEmpty()) && cpuCoreBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(cpuCoreBuilder.lastKeyAndGet()))
                     {
                        cpuCoreBuilder.removeFirst();
                     }
                     cpuCoresBuilder.set(i, cpuCoreBuilder.build());
                  }
                  historyBuilder.setCpuCores(cpuCoresBuilder.build());
               }
               else
               {
                  HistoryPointTableList.Builder cpuCoresBuilder = HistoryPointTableList.Builder.newInstance(newStatus.getCpu().getCores().size());
                  for (int i = 0; i < newStatus.getCpu().getCores().size(); ++i)
                  {
                     HistoryPointTable.Builder cpuCoreBuilder = HistoryPointTable.Builder.newInstance();
                     cpuCoreBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getCores().get(i).intValue()));
                     cpuCoresBuilder.add(cpuCoreBuilder.build());
                  }
                  historyBuilder.setCpuCores(cpuCoresBuilder.build());
               }
            }

            // Disk

            if (!newStatus.getDisk().isEmpty()) {
               // Only the first reported disk is used.
               DiskStatus diskStatus = newStatus.getDisk().get(0);

               // Used disk

               if (diskStatus.getTotal().isPresent() && diskStatus.getAvailable().isPresent()) {
                  // Used space is total minus available; for example, total 500 and available 200
                  // give 300. Without both values, no used point is added.
                  long usedDisk = diskStatus.getTotal().get().longValue() - diskStatus.getAvailable().get().longValue();
                  statusBuilder.setUsedDisk(usedDisk);

                  HistoryPointTable.Builder usedDiskBuilder = historyBuilder.getUsedDisk().newBuilder();
                  usedDiskBuilder.add(HistoryPoint.newInstance(lastDateTime, usedDisk));
                  while ((!usedDiskBuilder.isEmpty()) && usedDiskBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(usedDiskBuilder.lastKeyAndGet())) {
                     usedDiskBuilder.removeFirst();
                  }
                  historyBuilder.setUsedDisk(usedDiskBuilder.build());
               }
               // Total and path are set even when the used value could not be computed, so they
               // may be empty optionals.
               statusBuilder.setTotalDisk(diskStatus.getTotal()).setDiskPath(diskStatus.getPath());
               historyBuilder.setTotalDisk(diskStatus.getTotal()).setDiskPath(diskStatus.getPath());
            }

            // Memory

            // Used memory

            if (newStatus.getMemory().getTotal().isPresent() && newStatus.getMemory().getAvailable().isPresent())
            {
               // Used memory is total minus available; for example, 16000 and 6000 give 10000. The
               // status's total memory was already set above.
               long usedMemory = newStatus.getMemory().getTotal().get().longValue() - newStatus.getMemory().getAvailable().get().longValue();
               statusBuilder.setUsedMemory(usedMemory);

               HistoryPointTable.Builder usedMemoryBuilder = historyBuilder.getUsedMemory().newBuilder();
               usedMemoryBuilder.add(HistoryPoint.newInstance(lastDateTime, usedMemory));
               while ((!usedMemoryBuilder.isEmpty()) && usedMemoryBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(usedMemoryBuilder.lastKeyAndGet()))
               {
                  usedMemoryBuilder.removeFirst();
               }
               historyBuilder.setUsedMemory(usedMemoryBuilder.build());
            }
            // The history's total memory is copied as is, whether present or empty.
            historyBuilder.setTotalMemory(newStatus.getMemory().getTotal());

            // Done

            extSystemResourceStatus = PbOptional.of(statusBuilder.build());
            // Signals are swapped on every call here, with no equality check, so listeners hear
            // about every successful sample.
            extSystemResourceStatusUpdatedSignal.setAsserted();
            extSystemResourceStatusUpdatedSignal = Signal.newInstance();

            extSystemResourceStatusHistory = PbOptional.of(historyBuilder.build());
            extSystemResourceStatusHistoryUpdatedSignal.setAsserted();
            extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
         }

            /**
             * Empties status and history on disconnection. Each signal fires only if its value was
             * present.
             */
            private void handleResourceUsageReset() {
                if (extSystemResourceStatus.isPresent()) {
                    extSystemResourceStatus = PbOptional.empty();
                    extSystemResourceStatusUpdatedSignal.setAsserted();
                    extSystemResourceStatusUpdatedSignal = Signal.newInstance();
                }
                if (extSystemResourceStatusHistory.isPresent()) {
                    extSystemResourceStatusHistory = PbOptional.empty();
                    extSystemResourceStatusHistoryUpdatedSignal.setAsserted();
                    extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
                }
            }

            /**
             * Appends one sample stamped now: the count of sessions that are not DISCONNECTED or
             * FAILED, or a sample without a count when no snapshot is cached. It then trims the
             * table to the window, publishes it and rearms the sampling timer, so sampling
             * continues every 10000 ms once started.
             */
            private void handleAddActiveSessionCountSample() {
                isTrs.append(getClass(), "handleAddActiveSessionCountSample",
                        "Adding active session count sample..");
                final MonitorActiveSessionCountTable.Builder builder;
                // Continues from the cached table, or starts a new one.
                if (extActiveSessionCounts.isPresent()) {
                    builder = extActiveSessionCounts.get().newBuilder();
                } else {
                    builder = MonitorActiveSessionCountTable.Builder.newInstance();
                }
                if (extActiveSessions.isPresent()) {
                    final int activeSessionCount =
                            extActiveSessions.get().getActiveSessions().getSessionCount(EnumSet
                                    .complementOf(EnumSet.of(ActiveCallState.DISCONNECTED,
                                            ActiveCallState.FAILED)));
                    builder.add(MonitorActiveSessionCount.newInstance(DateTime.newInstanceNow(),
                            activeSessionCount));
                } else {
                    // Without a cached snapshot, the sample is created with only its time.
                    builder.add(MonitorActiveSessionCount.newInstance(DateTime.newInstanceNow()));
                }
                // Drop samples that fall outside the kept history window
                while (builder.first().getDateTime()
                        .addSeconds(ACTIVE_SESSION_COUNT_CACHE_SAVED_HISTORY_SECONDS)
                        .before(builder.last().getDateTime())) {
                    // Trimming starts from the oldest sample. Samples at 0 and 3610 seconds drop
                    // the first, because 0 + 3600 is before 3610.
                    builder.removeFirst();
                }
                // Published and signalled on every sample, with no equality check.
                extActiveSessionCounts = PbOptional.of(builder.build());
                extActiveSessionCountsChangedSignal.setAsserted();
                extActiveSessionCountsChangedSignal = Signal.newInstance();
                // Each sample rearms the timer, so sampling continues while connected; the timer
                // is unscheduled on a session change.
                fixQueryActiveSessionCountTimer.schedule(QUERY_ACTIVE_SESSION_COUNT_INTERVAL,
                        TimeUnit.MILLISECONDS);
            }

            /**
             * Runtime info comes from the info in the configuration data, which may itself be
             * empty. The signal fires only on a difference.
             */
            private void handleRuntimeInfoChanged() {
                PbOptional<PbRuntimeInfo> newRuntimeInfo = PbOptional.empty();
                if (intCsConfiguration.isPresent()) {
                    newRuntimeInfo = intCsConfiguration.get().getData().getInfo();
                }
                if (!extRuntimeInfo.equals(newRuntimeInfo)) {
                    extRuntimeInfo = newRuntimeInfo;
                    extRuntimeInfoChangedSignal.setAsserted();
                    extRuntimeInfoChangedSignal = Signal.newInstance();
                }
            }

            /**
             * Builds the version only when at least one of major, minor and build number is
             * non-zero. Example: 0, 0, 0 gives an empty value, while 0, 0, 5 gives a version with
             * those numbers plus the operating system info and service start time.
             */
            private void handleUcmaVersionChanged() {
                PbOptional<MonitorUcmaVersion> newVersion = PbOptional.empty();
                if (intGetUcmaVersionResponseData.isPresent()) {
                    final PbIntUnsigned majorVersion =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaMajorVersion();
                    final PbIntUnsigned minorVersion =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaMinorVersion();
                    final PbIntUnsigned buildNumber =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaBuildNumber();
                    if (!majorVersion.isZero() || !minorVersion.isZero()
                            || buildNumber.isZero() == false) {
                        newVersion = PbOptional.of(MonitorUcmaVersion.Builder.newInstance()
                                .setMajorVersion(majorVersion).setMinorVersion(minorVersion)
                                .setBuildNumber(buildNumber)
                                .setOperatingSystemInfo(intGetUcmaVersionResponseData.get()
                                        .getAnynodeUcmaOperatingSystemInfo())
                                .setServiceStartTime(intGetUcmaVersionResponseData.get()
                                        .getAnynodeUcmaServiceStartTime())
                                .build());
                    }
                }
                if (!extUcmaVersion.equals(newVersion)) {
                    extUcmaVersion = newVersion;
                    extUcmaVersionChangedSignal.setAsserted();
                    extUcmaVersionChangedSignal = Signal.newInstance();
                }
            }

            /**
             * Goes through each node status in order. When a node has a name, it copies incoming
             * and outgoing calls from the first counters entry with the same record name, then
             * type and application fields from the first node detail with that name. Nodes without
             * a name pass through unchanged, and the output keeps the input's order and size.
             */
            private PbOptional<MonitorNodeStatusList> generateExternalNodeStatuses(
                    final PbOptional<ActiveCounters> activeCounters,
                    final PbOptional<NodeStatusList> nodeStatuses,
                    final PbOptional<NodeDetailStatusList> nodeDetailStatuses) {
                // No nodes status response means no list at all, even if counters or details are
                // cached.
                if (!nodeStatuses.isPresent()) {
                    return PbOptional.empty();
                }
                final MonitorNodeStatusList.Builder monitorNodeStatusListBuilder =
                        MonitorNodeStatusList.Builder.newInstance(nodeStatuses.get().size());
                for (NodeStatus nodeStatus : nodeStatuses.get()) {
                    final MonitorNodeStatus.Builder monitorNodeStatusBuilder =
                            MonitorNodeStatus.Builder.newInstance(nodeStatus);
                    if (activeCounters.isPresent() && monitorNodeStatusBuilder.getName().isPresent()) {
                        for (ActiveNodeCounters activeNodeCounter : activeCounters.get().getNode()) {
                            if (activeNodeCounter.getNodeObjectRecordName().isPresent()
                                    && activeNodeCounter.getNodeObjectRecordName().get()
                                            .equals(monitorNodeStatusBuilder.getName().get())) {
                                monitorNodeStatusBuilder
                                        .setIncomingCalls(activeNodeCounter.getIncomingCalls())
                                        .setOutgoingCalls(activeNodeCounter.getOutgoingCalls());
                                break;
                            }
                        }
                    }
                    if (nodeDetailStatuses.isPresent() && monitorNodeStatusBuilder.getName().isPresent()) {
                        for (NodeDetailStatus nodeDetailStatus : nodeDetailStatuses.get()) {
                            if (nodeDetailStatus.getNodeObjectRecordName().isPresent() 
                                    && nodeDetailStatus.getNodeObjectRecordName().get().equals(monitorNodeStatusBuilder.getName().get())) {
                                monitorNodeStatusBuilder.setType(nodeDetailStatus.getNodeType())
                                        .setCapiController(nodeDetailStatus.getNodeCapiController())
                                        .setCapiDevice(nodeDetailStatus.getNodeCapiDevice())
                                        .setCapiManufacturer(nodeDetailStatus.getNodeCapiManufacturer())
                                        .setUcmaApplicationId(nodeDetailStatus.getNodeUcmaApplicationId())
                                        .setUcmaApplicationState(nodeDetailStatus.getNodeUcmaApplicationState())
                                        .setUcmaApplicationDisplayName(nodeDetailStatus.getNodeUcmaApplicationDisplayName())
                                        .setUcmaApplicationSipUri(nodeDetailStatus.getNodeUcmaApplicationSipUri())
                                        .setUcmaApplicationPhoneNumber(nodeDetailStatus.getNodeUcmaApplicationPhoneNumber())
                                        .setWebrtcDirectoryError(nodeDetailStatus.getNodeWebRtcDirectoryError())
                                        .setWebrtcAuthDirectoryError(nodeDetailStatus.getNodeWebRtcAuthDirectoryError())
                                        .setWebrtcTransportState(nodeDetailStatus.getNodeWebRtcTransportState())
                                        .setWebrtcTransportType(nodeDetailStatus.getNodeWebRtcTransportType());
                                break;
                            }
                        }
                    }
                    monitorNodeStatusListBuilder.add(monitorNodeStatusBuilder.build());
                }
                return PbOptional.of(monitorNodeStatusListBuilder.build());
            }

            /**
             * Same name matching for node details. Counters add the call numbers, and the first
             * network interface whose record name equals the node's network name supplies the
             * address and the TCP and UDP port ranges.
             */
            private PbOptional<MonitorNodeDetailStatusList> generateExternalNodeDetailStatuses(
                    final PbOptional<ActiveCounters> activeCounters,
                    final PbOptional<NetworkInterfaceStatusList> networkInterfaceStatuses,
                    final PbOptional<NodeDetailStatusList> nodeDetailStatuses) {
                // No nodes response means no list, whatever counters or interfaces are cached.
                if (!nodeDetailStatuses.isPresent()) {
                    return PbOptional.empty();
                }
                final MonitorNodeDetailStatusList.Builder monitorNodeDetailStatusListBuilder =
                        MonitorNodeDetailStatusList.Builder
                                .newInstance(nodeDetailStatuses.get().size());
                for (NodeDetailStatus nodeDetailStatus : nodeDetailStatuses.get()) {
                    final MonitorNodeDetailStatus.Builder monitorNodeDetailStatusBuilder =
                            MonitorNodeDetailStatus.Builder.newInstance(nodeDetailStatus);
                    if (activeCounters.isPresent() && monitorNodeDetailStatusBuilder.getName().isPresent()) {
                        for (ActiveNodeCounters activeNodeCounter : activeCounters.get().getNode()) {
                            if (activeNodeCounter.getNodeObjectRecordName().isPresent()
                                    && activeNodeCounter.getNodeObjectRecordName().get()
                                            .equals(monitorNodeDetailStatusBuilder.getName().get())) {
                                monitorNodeDetailStatusBuilder
                                        .setIncomingCalls(activeNodeCounter.getIncomingCalls())
                                        .setOutgoingCalls(activeNodeCounter.getOutgoingCalls());
                                break;
                            }
                        }
                    }
                    if (networkInterfaceStatuses.isPresent() && monitorNodeDetailStatusBuilder.getNetworkName().isPresent()) {
                        for (NetworkInterfaceStatus networkInterfaceStatus : networkInterfaceStatuses.get()) {
                            if (networkInterfaceStatus.getNetworkObjectRecordName().isPresent()
                                    && networkInterfaceStatus.getNetworkObjectRecordName().get()
                                            .equals(monitorNodeDetailStatusBuilder.getNetworkName().get())) {
                                monitorNodeDetailStatusBuilder
                                        .setInAddress(networkInterfaceStatus.getNetworkIpAddress());
                                // A range is built from the first port and the count, for example
                                // first port 5060 and count 10. Without a first port, the range is
                                // cleared.
                                if (networkInterfaceStatus.getNetworkTcpPortFirst().isPresent()) {
                                    monitorNodeDetailStatusBuilder.setNetworkTcpPortRange(
                                            networkInterfaceStatus.getNetworkTcpPortFirst().get(),
                                            networkInterfaceStatus.getNetworkTcpPortCount().intValue());
                                } else {
                                    monitorNodeDetailStatusBuilder.setNetworkTcpPortRange(PbOptional.empty());
                                }
                                if (networkInterfaceStatus.getNetworkUdpPortFirst().isPresent()) {
                                    monitorNodeDetailStatusBuilder.setNetworkUdpPortRange(
                                            networkInterfaceStatus.getNetworkUdpPortFirst().get(),
                                            networkInterfaceStatus.getNetworkUdpPortCount().intValue());
                                } else {
                                    monitorNodeDetailStatusBuilder.setNetworkUdpPortRange(PbOptional.empty());
                                }
                                break;
                            }
                        }
                    }
                    monitorNodeDetailStatusListBuilder.add(monitorNodeDetailStatusBuilder.build());
                }
                return PbOptional.of(monitorNodeDetailStatusListBuilder.build());
            }
        }

        /**
         * These add and remove methods follow TaskFunc in the source but behave like the ones
         * before it: they run under Imp's monitor and act on the signal instance current at call
         * time.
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

        /**
         * Resource status signals are swapped on every successful sample, so a signalable added
         * here stays attached only until the next sample, about 2000 ms later.
         */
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
         * Halts the task that drives all queries. The assertion makes a second halt fail, so this
         * is called once, from the facade's onRelease.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(isTask.isHalted(), "isTask.isHalted()");
                isTask.halt();
                isTrs.append(getClass(), "halt", "Halt.");
            }
        }

        /**
         * Cleans up the timers first, then the retained establisher and configuration service, the
         * held session and the trace stream. All of this happens under Imp's monitor, which every
         * timer callback and task run also takes.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(fixNotifyChangesTimeoutTimer);
                References.cleanup(fixQueryTimezoneTimer);
                References.cleanup(fixQueryActiveSessionCountTimer);
                References.cleanup(fixQueryLdapStatusTimer);
                References.cleanup(fixQuerySipProxyStatusTimer);
                References.cleanup(fixQueryMessageHistoryDatabaseStateTimer);
                References.cleanup(fixQueryResourceUsageTimer);
                References.cleanup(fixAnynodemonSessionEstablisher);
                References.cleanup(fixAnynodemonCsConfigurationService);
                References.cleanup(intSession);
                References.cleanup(isTrs);
            }
        }

        /**
         * Stores this Imp as the task's closure and schedules the first run. It is called once,
         * from the facade constructor, outside the monitor and before the facade is returned.
         */
        private void start() {
            isTask.setClosure(this);
            isTask.schedule();
        }
    }
}
