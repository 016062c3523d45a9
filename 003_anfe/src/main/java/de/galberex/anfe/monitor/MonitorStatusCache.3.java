package de.galberex.anfe.monitor;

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
import de.galberex.base.Arguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class MonitorStatusCache extends BaseReferenceCountedObject {

	// Keeps the cached monitor statuses, their change signals and the pending refresh requests,
	// and offers synchronized access to them.
	private static final class Imp extends BaseReferenceCountedObject {

		/**
		 * Trace stream for this cache; completeAnchor attaches it to a caller's trace anchor.
		 */
		private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);


		/**
		 * Runs the queued queries off the caller's thread. The refresh methods only schedule it,
		 * so they return before any query has finished.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		/**
		 * Stays empty until a session is attached. While empty, the refresh methods fail at once
		 * instead of queuing a query.
		 */
		private Optional<XzwoSystemSession> intSession = Optional.empty();
		/**
		 * Set by refreshLdapStatuses and read by the task function to decide whether an LDAP query
		 * is pending. Guarded by isMonitor.
		 */
		private boolean intQueryLdapStatusScheduled;
		private boolean intQueryAadStatusScheduled;




		/**
		 * Each cached value starts empty and stays empty until a status is received, so readers
		 * must handle an absent value. All of these fields are read and written only under
		 * isMonitor.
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
		 * One signal per cached value, for listeners to register with. Adding and removing
		 * listeners is done under isMonitor, just like the values themselves.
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
		/**
		 * Present only while an LDAP refresh is outstanding; all callers share it until it
		 * completes.
		 */
		private Optional<SimpleFutureResult<MonitorLdapStatusList, MonitorStatusCacheException>> extRefreshLdapStatusesResult = Optional.empty();
		private Optional<SimpleFutureResult<AadStatusList, MonitorStatusCacheException>> extRefreshAzureActiveDirectoryStatusesResult = Optional.empty();
		/**
		 * Holds the library default until it is set through setNotifyChangesMinimumWaitTime.
		 */
		private Defaultable<Count> extNotifyChangesMinimumWaitTime = Defaultable.getDefault();


		/**
		 * Anchors this cache's trace stream under the given factory. A null factory is rejected
		 * before the monitor is taken, and a released cache throws instead of tracing.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			Arguments.checkNotNull(anchorFactory,
					"anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public Defaultable<Count> getNotifyChangesMinimumWaitTime() {
			synchronized (isMonitor) {
				checkReleased();
				return extNotifyChangesMinimumWaitTime;
			}
		}

		/**
		 * Returns true only when the value changed, so callers can skip follow-up work when
		 * nothing is new. The check compares references, not contents: a different Defaultable
		 * instance holding an equal value still counts as a change.
		 */
		public boolean setNotifyChangesMinimumWaitTime(Defaultable<Count> notifyChangesMinimumWaitTime) {
			synchronized (isMonitor) {
				checkReleased();
				if (extNotifyChangesMinimumWaitTime == notifyChangesMinimumWaitTime) return false;
				extNotifyChangesMinimumWaitTime = notifyChangesMinimumWaitTime;
				return true;
			}
		}

		/**
		 * Every getter returns the current Optional as it stands, taken under the monitor so it
		 * cannot be read halfway through an update. Each getter throws once the cache is released.
		 */
		public Optional<MonitorActiveSessionCountTable> getActiveSessionCounts() {
			synchronized (isMonitor) {
				checkReleased();
				return extActiveSessionCounts;

			}
		}

		public Optional<MonitorActiveSessions> getActiveSessions() {
			synchronized (isMonitor) {
				checkReleased();
				return extActiveSessions;

			}
		}

		public Optional<MonitorDatabaseState> getCallHistoryDatabaseState() {
			synchronized (isMonitor) {
				checkReleased();
				return extCallHistoryDatabaseState;

			}
		}

		public Optional<MonitorDatabaseState> getEventlogDatabaseState() {
			synchronized (isMonitor) {
				checkReleased();
				return extEventlogDatabaseState;

			}
		}

		public Optional<MonitorCertificateStatusList> getCertificateStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extCertificateStatuses;

			}
		}

		/**
		 * Unlike the other getters, this one keeps the field's ext prefix in its name; it is left
		 * as it stands.
		 */
		public Optional<ConditionStatusList> getExtConditionStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extConditionStatuses;

			}
		}

		public Optional<Integer> getCoreTimezoneSeconds() {
			synchronized (isMonitor) {
				checkReleased();
				return extCoreTimezoneSeconds;

			}
		}

		public Optional<MonitorLdapStatusList> getLdapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extLdapStatuses;

			}
		}

		/**
		 * Returns the pending LDAP refresh result, creating it if needed. Without a session it
		 * fails at once with a completed exception result, and no refresh is queued. While one
		 * refresh is pending, every further call gets that same result object, so concurrent
		 * callers share one query rather than each scheduling its own.
		 */
		public FutureResult<MonitorLdapStatusList, MonitorStatusCacheException> refreshLdapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				if (!intSession.isPresent()) return ConstFutureResult
						.newInstance(new MonitorStatusCacheException(
								"Refreshing LDAP status failed. No Session present"));
				if (!extRefreshLdapStatusesResult.isPresent()) {
					// The flag tells the task function which query to run. It is set before the
					// task is scheduled, so the task sees the request once it runs; both happen
					// under the monitor.
					intQueryLdapStatusScheduled = true;

					extRefreshLdapStatusesResult = Optional.of(SimpleFutureResult.newInstance());
					// Scheduling is done only when a new result is created. Repeat calls while a
					// refresh is pending add no further task runs.
					isTask.schedule();
				}
				// The result is present here in both branches: it was either pending already or
				// created just above.
				return extRefreshLdapStatusesResult.get();
			}
		}

		public Optional<AadStatusList> getAzureActiveDirectoryStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extAzureActiveDirectoryStatuses;

			}
		}

		/**
		 * Works the same way as refreshLdapStatuses, for the Azure Active Directory statuses. Its
		 * flag and pending result are kept apart from the LDAP ones, so both refreshes can be
		 * pending at the same time and neither replaces the other.
		 */
		public FutureResult<AadStatusList, MonitorStatusCacheException> refreshAzureActiveDirectoryStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				if (!intSession.isPresent()) return ConstFutureResult
						.newInstance(new MonitorStatusCacheException(
								"Refreshing AAD status failed. No Session present"));
				if (!extRefreshAzureActiveDirectoryStatusesResult.isPresent()) {
					// This flag is read by the task function, like the LDAP flag, and is set
					// before scheduling for the same reason.
					intQueryAadStatusScheduled = true;

					extRefreshAzureActiveDirectoryStatusesResult = Optional.of(SimpleFutureResult.newInstance());
					isTask.schedule();
				}
				// The result is present here in both branches, so get() does not fail.
				return extRefreshAzureActiveDirectoryStatusesResult.get();
			}
		}

		public Optional<MonitorLicenseStatusList> getLicenseStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extLicenseStatuses;

			}
		}

		public Optional<MonitorNetworkInterfaceStatusList> getNetworkInterfaceStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNetworkInterfaceStatuses;

			}
		}

		public Optional<MonitorNodeDetailStatusList> getNodeDetailStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNodeDetailStatuses;

			}
		}

		public Optional<MonitorNodeStatusList> getNodeStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNodeStatuses;

			}
		}

		public Optional<MonitorNumvalrtStatusList> getNumvalrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extNumvalrtStatuses;

			}
		}

		public Optional<MonitorRestrtStatusList> getRestrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extRestrtStatuses;

			}
		}

		public Optional<MonitorUsrldapStatusList> getUsrldapStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrldapStatuses;

			}
		}

		public Optional<MonitorUsrdbStatusList> getUsrdbStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrdbStatuses;

			}
		}

		public Optional<MonitorUsrrtStatusList> getUsrrtStatuses() {
			synchronized (isMonitor) {
				checkReleased();
				return extUsrrtStatuses;

			}
		}

		public Optional<PbRuntimeInfo> getRuntimeInfo() {
			synchronized (isMonitor) {
				checkReleased();
				return extRuntimeInfo;

			}
		}

		public Optional<SystemResourceStatus> getSystemResourceStatus() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemResourceStatus;

			}
		}

		public Optional<SystemResourceStatusHistory> getSystemResourceStatusHistory() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemResourceStatusHistory;

			}
		}

		public Optional<SystemStatus> getSystemStatus() {
			synchronized (isMonitor) {
				checkReleased();
				return extSystemStatus;

			}
		}

		public Optional<MonitorUcmaVersion> getUcmaVersion() {
			synchronized (isMonitor) {
				checkReleased();
				return extUcmaVersion;

			}
		}

		/**
		 * Each add and remove pair guards its signal list with the monitor, so listeners can be
		 * registered from any thread. After release, every such call throws.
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

		/**
		 * These methods use the name Conditions, while the field uses Condition; both refer to the
		 * same condition statuses signal.
		 */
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

    }
}
