package de.galberex.anfe.monitor;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallState;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySystemStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.anynodemon.status.ActiveCounters;
import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.base.Asserts;
import de.galberex.base.DateTime;
import de.galberex.base.Duration;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public final class MonitorStatusCache extends BaseReferenceCountedObject
{
	private static final class Imp extends BaseReferenceCountedObject
	{
		private static final Duration QUERY_TIMEZONE_INTERVAL = Duration.valueOf(5000);
		private static final Duration QUERY_LDAP_STATUS_INTERVAL = Duration.valueOf(5000);

		private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final Timer fixQueryTimezoneTimer = Timer.newInstance(new QueryTimezoneTimerFunc(), Optional.empty());
		private final Timer fixQueryLdapStatusTimer = Timer.newInstance(new QueryLdapStatusTimerFunc(), Optional.empty());

		// int
		private Optional<XzwoSystemSession> intSession = Optional.empty();
		/**
		 * Holds the in-flight UCMA version request. It is present only between issuing the request
		 * and consuming its result in the task.
		 */
		private Optional<FutureResult<AnynodeMonitorGetUcmaVersionResponseData, UnexpectedException>> intGetUcmaVersionResult = Optional.empty();
		/**
		 * Set to ask the task to issue a new UCMA version request. It is consumed only once no
		 * earlier request is still in flight.
		 */
		private boolean intGetUcmaVersionScheduled;
		private Optional<AnynodeMonitorGetUcmaVersionResponseData> intGetUcmaVersionResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryActiveCallsResponseData> intQueryActiveCallsResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryActiveCountersResponseData> intQueryActiveCountersResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryCallHistoryDatabaseStateResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryEventlogDatabaseStateResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryLdapStatusResponseData> intQueryLdapStatusResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryNetworkInterfacesResponseData> intQueryNetworkInterfacesResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryNodesResponseData> intQueryNodesResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryNodesStatusResponseData> intQueryNodesStatusResponseData = Optional.empty();
		private Optional<AnynodeMonitorQuerySystemStatusResponseData> intQuerySystemStatusResponseData = Optional.empty();
		private Optional<AnynodeMonitorQueryTimezoneResponseData> intQueryTimezoneResponseData = Optional.empty();

		// ext
		private Optional<MonitorActiveSessionCountTable> extActiveSessionCounts = Optional.empty();
		private Optional<MonitorActiveSessions> extActiveSessions = Optional.empty();
		private Optional<MonitorDatabaseState> extCallHistoryDatabaseState = Optional.empty();
		private Optional<MonitorDatabaseState> extEventlogDatabaseState = Optional.empty();
		/**
		 * Derived from the last timezone response. It is empty until the first response arrives or
		 * after the response is dropped.
		 */
		private Optional<Integer> extCoreTimezoneSeconds = Optional.empty();
		private Optional<MonitorLdapStatusList> extLdapStatuses = Optional.empty();
		private Optional<MonitorNetworkInterfaceStatusList> extNetworkInterfaceStatuses = Optional.empty();
		private Optional<MonitorNodeDetailStatusList> extNodeDetailStatuses = Optional.empty();
		private Optional<MonitorNodeStatusList> extNodeStatuses = Optional.empty();
		private Optional<SystemStatus> extSystemStatus = Optional.empty();

		private Signal extActiveSessionCountsChangedSignal = Signal.newInstance();
		private Signal extActiveSessionsChangedSignal = Signal.newInstance();
		private Signal extCallHistoryDatabaseStateChangedSignal = Signal.newInstance();
		private Signal extEventlogDatabaseStateChangedSignal = Signal.newInstance();
		private Signal extCoreTimezoneSecondsChangedSignal = Signal.newInstance();
		private Signal extLdapStatusesChangedSignal = Signal.newInstance();
		private Signal extNetworkInterfaceStatusesChangedSignal = Signal.newInstance();
		private Signal extNodeDetailStatusesChangedSignal = Signal.newInstance();
		private Signal extNodeStatusesChangedSignal = Signal.newInstance();
		private Signal extSystemStatusChangedSignal = Signal.newInstance();

		/**
		 * Pending caller waiting for an LDAP status refresh. It is completed and cleared by the
		 * next LDAP status pass.
		 */
		private Optional<SimpleFutureResult<MonitorLdapStatusList, MonitorStatusCacheException>> extRefreshLdapStatusesResult = Optional.empty();

		private final class TaskFunc implements Task.TaskFunction
		{
			private void updateUcmaVersion()
			{
				Asserts.assertPresent(intSession, "intSession");

				if (intGetUcmaVersionResult.isPresent())
				{
					// The request is still running. Return without touching the scheduled flag, so
					// a pending reschedule waits until this result has been taken.
					if (!intGetUcmaVersionResult.get().isEnd())
						return;

					FutureResult<AnynodeMonitorGetUcmaVersionResponseData, UnexpectedException> result = intGetUcmaVersionResult.get();

					// The future is cleared before its value is read, so a failed read still frees
					// the slot for the next scheduled request.
					intGetUcmaVersionResult = Optional.empty();

					// extract result out of the future

					try
					{
						intGetUcmaVersionResponseData = Optional.of(result.get());
					}
					catch (final UnexpectedException e)
					{
						isTrs.appendBuffer(getClass(), "updateUcmaVersion", "Updating UCMA Version failed.", e, false);
						// On failure the cached response is dropped rather than kept. Listeners
						// then see the version as absent instead of a stale value.
						intGetUcmaVersionResponseData = Optional.empty();
					}

					if (intGetUcmaVersionResponseData.isPresent())
						isTrs.append(getClass(), "updateUcmaVersion", "Updating UCMA Version successful.");

					handleUcmaVersionChanged();
				}

				if (intGetUcmaVersionScheduled)
				{
					intGetUcmaVersionScheduled = false;

					// A new request is only started after the previous future has been consumed
					// and cleared above, so at most one UCMA version request is outstanding at any
					// time.
					Asserts.assertNotPresent(intGetUcmaVersionResult, "intGetUcmaVersionRequest");
					isTrs.append(getClass(), "updateUcmaVersion", "Updating UCMA Version..");

					// request the UCMA version and wake the task when it ends
					intGetUcmaVersionResult = Optional.of(intSession.get().anmMonitor().getUcmaVersion());
					// Registering the task as end-signalable is what makes the task run again once
					// the request finishes, so the first branch of this method can pick up the
					// result. Without it the future would sit unread until some other event woke
					// the task.
					intGetUcmaVersionResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			private void handleTimezoneChanged()
			{
				// compute new core timezone seconds

				Optional<Integer> newCoreTimezoneSeconds = Optional.empty();
				if (intQueryTimezoneResponseData.isPresent())
					newCoreTimezoneSeconds = Optional.of(intQueryTimezoneResponseData.get().getAnynodeTimezoneSeconds());

				// check if timezone data has changed

				if (!extCoreTimezoneSeconds.equals(newCoreTimezoneSeconds))
				{
					extCoreTimezoneSeconds = newCoreTimezoneSeconds;
					// Observers wait on the current signal instance. Asserting it wakes them, and
					// replacing it with a fresh one makes later waiters block until the next
					// change. Swapping the order would either wake no one or leave an asserted
					// signal that fires immediately forever.
					extCoreTimezoneSecondsChangedSignal.setAsserted();
					extCoreTimezoneSecondsChangedSignal = Signal.newInstance();
				}

				// The timer is rearmed on every pass, changed or not, so the timezone keeps being
				// polled every 5000 ms. Skipping this would stop all further timezone updates.
				fixQueryTimezoneTimer.schedule(QUERY_TIMEZONE_INTERVAL, TimeUnit.MILLISECONDS);
			}

			private void handleActiveCallsChanged()
			{
				// compute new active sessions

				Optional<MonitorActiveSessions> newActiveSessions = Optional.empty();
				if (intQueryActiveCallsResponseData.isPresent())
					newActiveSessions = Optional.of(MonitorActiveSessions.Builder.newInstance(DateTime.newInstanceNow())
							.setActiveSessions(intQueryActiveCallsResponseData.get().getActiveSessions()).build());

				// The snapshot is built with the current time. Two snapshots of the same sessions
				// can therefore differ, so this branch may be taken even when the session list
				// itself is unchanged.
				if (!extActiveSessions.equals(newActiveSessions))
				{
					boolean updateActiveSessionCounts = false;

					if (extActiveSessions.isPresent())
					{
						if (newActiveSessions.isPresent())
						{
							// Only sessions that are neither DISCONNECTED nor FAILED are counted.
							// A change in ended calls alone does not add a count sample.
							int oldActiveSessionCount = extActiveSessions.get().getActiveSessions()
									.getSessionCount(EnumSet.complementOf(EnumSet.of(
										ActiveSessionsCallState.DISCONNECTED,
										ActiveSessionsCallState.FAILED)));
							int newActiveSessionCount = newActiveSessions.get().getActiveSessions()
									.getSessionCount(EnumSet.complementOf(EnumSet.of(
										ActiveSessionsCallState.DISCONNECTED,
										ActiveSessionsCallState.FAILED)));

							updateActiveSessionCounts = oldActiveSessionCount != newActiveSessionCount;
						}
						else
							updateActiveSessionCounts = true;
					}
					else
					{
						// Both old and new being empty is ruled out by the equals check above, so
						// if the old value is empty the new one must be present.
						Asserts.assertPresent(newActiveSessions, "newActiveSessions");
						updateActiveSessionCounts = true;
					}

					extActiveSessions = newActiveSessions;

					extActiveSessionsChangedSignal.setAsserted();
					extActiveSessionsChangedSignal = Signal.newInstance();

					// A count sample is added when sessions appear, disappear, or the live count
					// differs. For example, 3 live sessions becoming 4 adds a sample, while 3
					// becoming 3 with one extra FAILED call does not.
					if (updateActiveSessionCounts)
						handleAddActiveSessionCountSample();
				}
			}

			private void handleActiveSessionCountsReset()
			{
				// The signal only fires when there was data to clear. Resetting an already empty
				// table stays silent.
				if (extActiveSessionCounts.isPresent())
				{
					extActiveSessionCounts = Optional.empty();

					extActiveSessionCountsChangedSignal.setAsserted();
					extActiveSessionCountsChangedSignal = Signal.newInstance();
				}
			}

			private void handleCallHistoryDatabaseStateChanged()
			{
				// compute new database state

				Optional<MonitorDatabaseState> newCallHistoryDatabaseState = Optional.empty();
				if (intQueryCallHistoryDatabaseStateResponseData.isPresent())
					newCallHistoryDatabaseState = Optional.of(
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

				Optional<MonitorDatabaseState> newEventlogDatabaseState = Optional.empty();
				if (intQueryEventlogDatabaseStateResponseData.isPresent())
					newEventlogDatabaseState = Optional.of(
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
			 * Active counters feed both node detail and node statuses, so the full node
			 * recomputation chain is run.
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

				Optional<SystemStatus> newStatuses = Optional.empty();
				if (intQuerySystemStatusResponseData.isPresent())
					newStatuses = Optional.of(intQuerySystemStatusResponseData.get().getSystemStatus());

				// check if system status has changed

				if (!extSystemStatus.equals(newStatuses))
				{
					extSystemStatus = newStatuses;
					extSystemStatusChangedSignal.setAsserted();
					extSystemStatusChangedSignal = Signal.newInstance();
				}
			}

			/**
			 * This combines three cached responses, and any of them may still be empty. The
			 * generator receives each as an Optional and decides what a partial set yields.
			 */
			private void handleNodesChanged()
			{
				// compute active counters, network interface and node detail statuses

				Optional<ActiveCounters> activeCounters = Optional.empty();
				Optional<NetworkInterfaceStatusList> networkInterfaceStatuses = Optional.empty();
				Optional<NodeDetailStatusList> nodeDetailStatuses = Optional.empty();

				if (intQueryActiveCountersResponseData.isPresent())
					activeCounters = Optional.of(intQueryActiveCountersResponseData.get().getActiveCounters());

				if (intQueryNetworkInterfacesResponseData.isPresent())
					networkInterfaceStatuses = Optional.of(intQueryNetworkInterfacesResponseData.get().getNetworkInterfaceStatuses());

				if (intQueryNodesResponseData.isPresent())
					nodeDetailStatuses = Optional.of(intQueryNodesResponseData.get().getNodeDetailStatuses());

				// generate external node detail statuses

				Optional<MonitorNodeDetailStatusList> newNodeDetailStatuses = generateExternalNodeDetailStatuses(activeCounters,
						networkInterfaceStatuses, nodeDetailStatuses);

				// check if node detail statuses have changed

				if (!extNodeDetailStatuses.equals(newNodeDetailStatuses))
				{
					extNodeDetailStatuses = newNodeDetailStatuses;
					extNodeDetailStatusesChangedSignal.setAsserted();
					extNodeDetailStatusesChangedSignal = Signal.newInstance();
				}

				// Node statuses also depend on active counters and node details, so they are
				// recomputed after every node detail recomputation.
				handleNodesStatusChanged();
			}

			private void handleNodesStatusChanged()
			{
				// compute active counters and node details and statuses

				Optional<ActiveCounters> activeCounters = Optional.empty();
				Optional<NodeStatusList> nodeStatuses = Optional.empty();
				Optional<NodeDetailStatusList> nodeDetailStatuses = Optional.empty();

				if (intQueryActiveCountersResponseData.isPresent())
					activeCounters = Optional.of(intQueryActiveCountersResponseData.get().getActiveCounters());

				if (intQueryNodesStatusResponseData.isPresent())
					nodeStatuses = Optional.of(intQueryNodesStatusResponseData.get().getNodeStatuses());

				if (intQueryNodesResponseData.isPresent())
					nodeDetailStatuses = Optional.of(intQueryNodesResponseData.get().getNodeDetailStatuses());

				// generate external node statuses

				Optional<MonitorNodeStatusList> newNodeStatuses = generateExternalNodeStatuses(activeCounters,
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
			 * The external interface list and the node detail list are both derived from the same
			 * network interfaces response. Both are refreshed here.
			 */
			private void handleNetworkInterfacesChanged()
			{
				Optional<MonitorNetworkInterfaceStatusList> newStatuses = Optional.empty();

				if (intQueryNetworkInterfacesResponseData.isPresent())
					newStatuses = Optional.of(MonitorNetworkInterfaceStatusList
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

			private void handleLdapStatusChanged()
			{
				// compute new ldap status

				Optional<MonitorLdapStatusList> newStatuses = Optional.empty();
				if (intQueryLdapStatusResponseData.isPresent())
					newStatuses = Optional.of(MonitorLdapStatusList.newInstance(intQueryLdapStatusResponseData.get().getLdapStatuses()));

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
					if (extLdapStatuses.isPresent())
						extRefreshLdapStatusesResult.get().set(extLdapStatuses.get());
					else
						extRefreshLdapStatusesResult.get().setException(
								new MonitorStatusCacheException("Refreshing LDAP status failed."));
					extRefreshLdapStatusesResult = Optional.empty();
				}

				// The LDAP status is polled again every 5000 ms. This rearm runs on every pass, so
				// polling continues even after a failed query.
				fixQueryLdapStatusTimer.schedule(Imp.QUERY_LDAP_STATUS_INTERVAL, TimeUnit.MILLISECONDS);
			}

		}

	}
}
