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
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Reference-counted facade over a private Imp. Every public method takes the inherited isMonitor
 * lock, calls checkReleased and then delegates to imp, so callers see one serialized view of the
 * cached monitor state. A new accessor or signalable pair should keep that same order: lock, then
 * checkReleased, then imp.
 */
public final class MonitorStatusCache extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                               MonitorStatusCache.class);

    private final Imp imp;

    /**
     * Static factory that returns a cache which is already started. The caller owns the initial
     * reference and must release it to reach onRelease.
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
        // The base class is given SORT before imp exists, so the object is counted under this sort
        // from the start.
        super(SORT);

        this.imp =
            new Imp(anynodemonSessionEstablisher,
                    anynodemonCsConfigurationService,
                    anchorFactory);

        // imp is started inside the constructor. Callers never see a cache that has not been
        // started, and the getters may return empty Optionals until data has arrived.
        this.imp.start();
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The lock is held across checkReleased and the delegate call, so no other call through
        // this facade can interleave between the check and the use of imp.
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Reads the minimum wait time applied between change notifications; Defaultable lets it report
     * the default rather than an explicit value.
     */
    public Defaultable<Count> getNotifyChangesMinimumWaitTime()
    {
        Defaultable<Count> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNotifyChangesMinimumWaitTime();
        }

        return res;
    }

    /**
     * Returns imp's boolean result unchanged; the meaning of true or false is decided by imp.
     */
    public boolean
    setNotifyChangesMinimumWaitTime(final Defaultable<Count> notifyChangesMinimumWaitTime)
    {
        boolean res;

        // The new value is passed to imp under the same lock as every reader, so a concurrent
        // getter sees either the old value or the new one.
        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        return res;
    }

    /**
     * Getters return Optional. Empty means imp holds no value for that status yet, and callers
     * must handle that case.
     */
    public Optional<MonitorActiveSessionCountTable> getActiveSessionCounts()
    {
        Optional<MonitorActiveSessionCountTable> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            // res is taken under the lock and returned after it is dropped. The caller then works
            // on the reference it got without holding isMonitor.
            res = this.imp.getActiveSessionCounts();
        }

        return res;
    }

    public Optional<MonitorActiveSessions> getActiveSessions()
    {
        Optional<MonitorActiveSessions> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getActiveSessions();
        }

        return res;
    }

    public Optional<MonitorDatabaseState> getCallHistoryDatabaseState()
    {
        Optional<MonitorDatabaseState> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCallHistoryDatabaseState();
        }

        return res;
    }

    public Optional<MonitorDatabaseState> getEventlogDatabaseState()
    {
        Optional<MonitorDatabaseState> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getEventlogDatabaseState();
        }

        return res;
    }

    public Optional<MonitorCertificateStatusList> getCertificateStatuses()
    {
        Optional<MonitorCertificateStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCertificateStatuses();
        }

        return res;
    }

    public Optional<ConditionStatusList> getConditionStatuses()
    {
        Optional<ConditionStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            // The public name is getConditionStatuses, but this delegates to
            // imp.getExtConditionStatuses. The two names differ, so search for both when tracing.
            res = this.imp.getExtConditionStatuses();
        }

        return res;
    }

    /**
     * The value is a timezone offset counted in seconds, as the name states; it is not converted
     * here.
     */
    public Optional<Integer> getCoreTimezoneSeconds()
    {
        Optional<Integer> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getCoreTimezoneSeconds();
        }

        return res;
    }

    public Optional<MonitorLdapStatusList> getLdapStatuses()
    {
        Optional<MonitorLdapStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getLdapStatuses();
        }

        return res;
    }

    /**
     * Only the future is created under the lock. It completes later, outside this call, with
     * either the list or a MonitorStatusCacheException, so the caller must handle both outcomes.
     */
    public FutureResult<MonitorLdapStatusList, MonitorStatusCacheException>
    refreshLdapStatuses()
    {
        FutureResult<MonitorLdapStatusList, MonitorStatusCacheException> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            // The refresh is requested while the lock is held, but completion does not hold
            // isMonitor. Code waiting on the future must not assume the lock is held.
            res = this.imp.refreshLdapStatuses();
        }

        return res;
    }

    public Optional<AadStatusList> getAzureActiveDirectoryStatuses()
    {
        Optional<AadStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getAzureActiveDirectoryStatuses();
        }

        return res;
    }

    /**
     * Same pattern as refreshLdapStatuses: the future yields an AadStatusList or a
     * MonitorStatusCacheException.
     */
    public FutureResult<AadStatusList, MonitorStatusCacheException>
    refreshAzureActiveDirectoryStatuses()
    {
        FutureResult<AadStatusList, MonitorStatusCacheException> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.refreshAzureActiveDirectoryStatuses();
        }

        return res;
    }

    public Optional<MonitorLicenseStatusList> getLicenseStatuses()
    {
        Optional<MonitorLicenseStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getLicenseStatuses();
        }

        return res;
    }

    public Optional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses()
    {
        Optional<MonitorNetworkInterfaceStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNetworkInterfaceStatuses();
        }

        return res;
    }

    public Optional<MonitorNodeDetailStatusList> getNodeDetailStatuses()
    {
        Optional<MonitorNodeDetailStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNodeDetailStatuses();
        }

        return res;
    }

    public Optional<MonitorNodeStatusList> getNodeStatuses()
    {
        Optional<MonitorNodeStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNodeStatuses();
        }

        return res;
    }

    public Optional<MonitorNumvalrtStatusList> getNumvalrtStatuses()
    {
        Optional<MonitorNumvalrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getNumvalrtStatuses();
        }

        return res;
    }

    public Optional<MonitorRestrtStatusList> getRestrtStatuses()
    {
        Optional<MonitorRestrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getRestrtStatuses();
        }

        return res;
    }

    public Optional<MonitorUsrldapStatusList> getUsrldapStatuses()
    {
        Optional<MonitorUsrldapStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrldapStatuses();
        }

        return res;
    }

    public Optional<MonitorUsrdbStatusList> getUsrdbStatuses()
    {
        Optional<MonitorUsrdbStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrdbStatuses();
        }

        return res;
    }

    public Optional<MonitorUsrrtStatusList> getUsrrtStatuses()
    {
        Optional<MonitorUsrrtStatusList> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUsrrtStatuses();
        }

        return res;
    }

    public Optional<PbRuntimeInfo> getRuntimeInfo()
    {
        Optional<PbRuntimeInfo> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getRuntimeInfo();
        }

        return res;
    }

    public Optional<SystemResourceStatus> getSystemResourceStatus()
    {
        Optional<SystemResourceStatus> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemResourceStatus();
        }

        return res;
    }

    public Optional<SystemResourceStatusHistory> getSystemResourceStatusHistory()
    {
        Optional<SystemResourceStatusHistory> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemResourceStatusHistory();
        }
        
        return res;
    }

    public Optional<SystemStatus> getSystemStatus()
    {
        Optional<SystemStatus> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getSystemStatus();
        }

        return res;
    }

    public Optional<MonitorUcmaVersion> getUcmaVersion()
    {
        Optional<MonitorUcmaVersion> res;

        synchronized (this.isMonitor) {
            this.checkReleased();

            res = this.imp.getUcmaVersion();
        }

        return res;
    }

    /**
     * Each status has an add/remove pair for Signalable listeners. A Signalable registered here is
     * signalled through imp when that status changes, and it should be removed with the matching
     * remove method before the caller goes away.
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
     * Removal goes through the same lock and checkReleased as registration, so it is not
     * serialized with release of the cache.
     */
    public void
    removeActiveSessionCountsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeActiveSessionCountsChangedSignalable(s);
        }
    }

    public void
    addActiveSessionsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.addActiveSessionsChangedSignalable(s);
        }
    }

    public void
    removeActiveSessionsChangedSignalable(final Signalable s)
    {
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.removeActiveSessionsChangedSignalable(s);
        }
    }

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
     * For system resource status the pairs say "Updated" rather than "Changed"; keep the exact
     * names when wiring listeners.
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
     * Runs once the last reference is gone. imp is halted before References.cleanup drops it, so
     * it stops its own work while still held and is never cleaned up while running.
     */
    @Override
    protected void onRelease()
    {
        this.imp.halt();

        References.cleanup(this.imp);
    }

    /**
     * The implementation object, itself reference counted with its own SORT, so its lifetime can
     * be tracked apart from the facade. The facade holds the only reference shown here and gives
     * it up in onRelease.
     */
    private static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * This is a separate sort from the outer SORT, so counts for Imp and MonitorStatusCache
         * are kept apart.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                   Imp.class);
    }
}
