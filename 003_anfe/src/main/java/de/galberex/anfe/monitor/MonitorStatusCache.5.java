package de.galberex.anfe.monitor;

import de.galberex.anfe.backend.AnynodemonPreferences;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCallsRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCallsResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySystemStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.base.Asserts;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.XzwoSystemSession;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class MonitorStatusCache extends BaseReferenceCountedObject {

	private static final class Imp extends BaseReferenceCountedObject {
		private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);

		private final Task isTask = Task.newInstance(new TaskFunc());

		private final Timer fixNotifyChangesTimeoutTimer = isTask.newTimer();

		private final String fixNotifyChangesIdentifier = UUID.randomUUID().toString();

		private Optional<XzwoSystemSession> intSession = Optional.empty();

		private Optional<FutureResult<AnynodeMonitorNotifyChangesResponseData, UnexpectedException>> intNotifyChangesResult = Optional
				.empty();
		private Optional<FutureResult<AnynodeMonitorQueryActiveCallsResponseData, UnexpectedException>> intQueryActiveCallsResult = Optional
				.empty();
		private Optional<FutureResult<AnynodeMonitorQueryActiveCountersResponseData, UnexpectedException>> intQueryActiveCountersResult = Optional.empty();
		private Optional<FutureResult<AnynodeMonitorQueryNodesResponseData, UnexpectedException>> intQueryNodesResult = Optional
				.empty();
		private Optional<FutureResult<AnynodeMonitorQuerySystemStatusResponseData, UnexpectedException>> intQuerySystemStatusResult = Optional.empty();
		private Optional<FutureResult<AnynodeMonitorQueryTimezoneResponseData, UnexpectedException>> intQueryTimezoneResult = Optional
				.empty();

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

		private Optional<AnynodeMonitorQueryActiveCallsResponseData> intQueryActiveCallsResponseData = Optional
				.empty();
		private Optional<AnynodeMonitorQueryActiveCountersResponseData> intQueryActiveCountersResponseData = Optional
				.empty();
		private Optional<AnynodeMonitorQueryNodesResponseData> intQueryNodesResponseData = Optional.empty();
		private Optional<AnynodeMonitorQuerySystemStatusResponseData> intQuerySystemStatusResponseData = Optional
				.empty();
		private Optional<AnynodeMonitorQueryTimezoneResponseData> intQueryTimezoneResponseData = Optional.empty();

		private Defaultable<Count> extNotifyChangesMinimumWaitTime = Defaultable.getDefault();

		private final class TaskFunc implements Task.TaskFunction {
			private void listenForChanges() {
				Asserts.assertPresent(intSession, "intSession");

				// A notify-changes request still in flight means nothing new can be learned yet;
				// returning here also keeps a second long-poll from being started alongside it.
				if (intNotifyChangesResult.isPresent()) {
					if (!intNotifyChangesResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorNotifyChangesResponseData, UnexpectedException> result = intNotifyChangesResult
							.get();

					// The finished future is cleared before its result is read, so whether it
					// succeeded or failed, the block at the end of this method is free to issue
					// the next request.
					intNotifyChangesResult = Optional.empty();

					final AnynodeMonitorNotifyChangesResponseData responseData;
					try {
						responseData = result.get();
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "listenForChanges", "Listening for changes failed.", e, false);

						// After a failure, the next listen is held back until this timer fires,
						// because the new-request check also requires the timer to be idle;
						// without it a failing session would be re-polled in a tight loop. The
						// timer runs on the same task, so its firing is expected to bring control
						// back here.
						fixNotifyChangesTimeoutTimer.schedule(10L, TimeUnit.SECONDS);
						return;
					}

					isTrs.append(getClass(), "listenForChanges", "Notify changes response received.");

					// Each change flag only marks the matching query as due; the query itself is
					// sent by its own update method, so several notifications arriving before that
					// runs collapse into a single request.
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

					if (responseData.isNodeInfoChanged()) {
						intQueryNodesScheduled = true;
					}

					if (responseData.isNodeStatusChanged()) {
						intQueryNodesStatusScheduled = true;
					}

					if (responseData.isRouteInfoChanged()) {
						intQueryRoutesScheduled = true;
					}

					if (responseData.isNetworkChanged()) {
						intQueryNetworkInterfacesScheduled = true;
					}

					if (responseData.isRegistrationChanged()) {
						intQueryRegistrationsScheduled = true;
					}

					if (responseData.isLdapChanged()) {
						intQueryLdapStatusScheduled = true;
					}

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

					if (responseData.isConfigChanged()) {
						intGetConfigScheduled = true;
					}

					// The request below sets excludeResourceUsage, so this flag is not acted on
					// and resource usage is not refreshed by notifications.
					if (responseData.isResourceUsageChanged()) {
					}

					if (responseData.isVersionUcmaChanged()) {
						intGetUcmaVersionScheduled = true;
					}
				}

				// A new long-poll starts only when none is outstanding and no retry delay is
				// pending. The same branch therefore covers the first call, the cycle right after
				// a response, and the retry once the failure timer has expired.
				if (!intNotifyChangesResult.isPresent() && !fixNotifyChangesTimeoutTimer.isScheduled()) {
					isTrs.append(getClass(), "listenForChanges", "Listening for changes..");

					// The fixed identifier, generated once per instance, is sent with every
					// request so the monitor can tell this listener apart across the whole
					// sequence of polls. When no minimum wait time has been set, the preference
					// default is used.
					intNotifyChangesResult = Optional.of(intSession.get().anmMonitor().notifyChanges(
							AnynodeMonitorNotifyChangesRequestData.Builder.newInstance()
									.setMinWaitTime(extNotifyChangesMinimumWaitTime
											.orDefault(AnynodemonPreferences.getNotifyChangesMinimumWaitTimeDefault()))
									.setNotifyIdentifier(fixNotifyChangesIdentifier).setExcludeResourceUsage(true)
									.build()));

					// Registering the task as an end signalable wakes the task when the request
					// completes, which lets the next cycle collect the result through the isEnd
					// check above.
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
				intAddActiveSessionCountSampleScheduled = false;
				intGetUcmaVersionScheduled = true;
			}

			/**
			 * Handles updating the timezone info.
			 */
			private void updateTimezone() {
				Asserts.assertPresent(intSession, "intSession");

				if (intQueryTimezoneResult.isPresent()) {
					if (!intQueryTimezoneResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorQueryTimezoneResponseData, UnexpectedException> result = intQueryTimezoneResult
							.get();

					intQueryTimezoneResult = Optional.empty();

					try {
						intQueryTimezoneResponseData = Optional.of(result.get());
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "updateTimezone", "Updating timezone failed.", e, false);
						// A failed query clears the cached timezone rather than keeping the
						// previous value, so readers see "unknown" instead of stale data.
						intQueryTimezoneResponseData = Optional.empty();
					}

					if (intQueryTimezoneResponseData.isPresent()) {
						isTrs.append(getClass(), "updateTimezone", "Updating timezone successful.");
					}

					handleTimezoneChanged();
				}

				if (intQueryTimezoneScheduled) {
					// The flag is cleared before the request is sent, so a change notified while
					// the request is in flight sets it again and triggers another query after this
					// one.
					intQueryTimezoneScheduled = false;

					// This cannot fire in normal flow: a pending result either returned early
					// above or was cleared in the harvesting phase.
					Asserts.assertNotPresent(intQueryTimezoneResult, "intQueryTimezoneRequest");

					isTrs.append(getClass(), "updateTimezone", "Updating timezone..");

					intQueryTimezoneResult = Optional.of(intSession.get().anmMonitor().queryTimezone());

					intQueryTimezoneResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the active calls info.
			 */
			private void updateActiveCalls() {
				Asserts.assertPresent(intSession, "intSession");

				if (intQueryActiveCallsResult.isPresent()) {
					if (!intQueryActiveCallsResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorQueryActiveCallsResponseData, UnexpectedException> result = intQueryActiveCallsResult
							.get();

					intQueryActiveCallsResult = Optional.empty();

					try {
						intQueryActiveCallsResponseData = Optional.of(result.get());
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "updateActiveCalls", "Updating active sessions failed.", e,
								false);
						intQueryActiveCallsResponseData = Optional.empty();
					}

					if (intQueryActiveCallsResponseData.isPresent()) {
						isTrs.append(getClass(), "updateActiveCalls", "Updating active sessions successful.");
					}

					handleActiveCallsChanged();
				}

				if (intQueryActiveCallsScheduled) {
					intQueryActiveCallsScheduled = false;

					Asserts.assertNotPresent(intQueryActiveCallsResult, "intQueryActiveCallsRequest");

					isTrs.append(getClass(), "updateActiveCalls", "Updating active calls..");

					intQueryActiveCallsResult = Optional
							.of(intSession.get().anmMonitor()
									.queryActiveCalls(AnynodeMonitorQueryActiveCallsRequestData.getDefaultInstance()));

					intQueryActiveCallsResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the active counters info.
			 */
			private void updateActiveCounters() {
				Asserts.assertPresent(intSession, "intSession");

				if (intQueryActiveCountersResult.isPresent()) {
					if (!intQueryActiveCountersResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorQueryActiveCountersResponseData, UnexpectedException> result = intQueryActiveCountersResult
							.get();

					intQueryActiveCountersResult = Optional.empty();

					try {
						intQueryActiveCountersResponseData = Optional.of(result.get());
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "updateActiveCounters", "Updating active counters failed.", e,
								false);
						intQueryActiveCountersResponseData = Optional.empty();
					}

					if (intQueryActiveCountersResponseData.isPresent()) {
						isTrs.append(getClass(), "updateActiveCounters", "Updating active counters successful.");
					}

					handleActiveCountersChanged();
				}

				if (intQueryActiveCountersScheduled) {
					intQueryActiveCountersScheduled = false;

					Asserts.assertNotPresent(intQueryActiveCountersResult, "intQueryActiveCountersRequest");

					isTrs.append(getClass(), "updateActiveCounters", "Updating active counters..");

					intQueryActiveCountersResult = Optional.of(intSession.get().anmMonitor().queryActiveCounters());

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
				Asserts.assertPresent(intSession, "intSession");

				if (intQuerySystemStatusResult.isPresent()) {
					if (!intQuerySystemStatusResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorQuerySystemStatusResponseData, UnexpectedException> result = intQuerySystemStatusResult
							.get();

					intQuerySystemStatusResult = Optional.empty();

					try {
						intQuerySystemStatusResponseData = Optional.of(result.get());
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "updateSystemStatus", "Updating system status failed.", e,
								false);
						intQuerySystemStatusResponseData = Optional.empty();
					}

					if (intQuerySystemStatusResponseData.isPresent()) {
						isTrs.append(getClass(), "updateSystemStatus", "Updating system status successful.");
					}

					handleSystemStatusChanged();
				}

				if (intQuerySystemStatusScheduled) {
					intQuerySystemStatusScheduled = false;

					Asserts.assertNotPresent(intQuerySystemStatusResult, "intQuerySystemStatusRequest");

					isTrs.append(getClass(), "updateSystemStatus", "Updating system status..");

					intQuerySystemStatusResult = Optional.of(intSession.get().anmMonitor().querySystemStatus());

					intQuerySystemStatusResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

			/**
			 * Handles updating the nodes info.
			 */
			private void updateNodes() {
				Asserts.assertPresent(intSession, "intSession");

				if (intQueryNodesResult.isPresent()) {
					if (!intQueryNodesResult.get().isEnd()) {
						return;
					}

					final FutureResult<AnynodeMonitorQueryNodesResponseData, UnexpectedException> result = intQueryNodesResult
							.get();

					intQueryNodesResult = Optional.empty();

					try {
						intQueryNodesResponseData = Optional.of(result.get());
					} catch (final UnexpectedException e) {
						isTrs.appendBuffer(getClass(), "updateNodes", "Updating nodes failed.", e, false);
						intQueryNodesResponseData = Optional.empty();
					}

					if (intQueryNodesResponseData.isPresent()) {
						isTrs.append(getClass(), "updateNodes", "Updating nodes successful.");
					}

					handleNodesChanged();
				}

				if (intQueryNodesScheduled) {
					intQueryNodesScheduled = false;

					Asserts.assertNotPresent(intQueryNodesResult, "intQueryNodesRequest");

					isTrs.append(getClass(), "updateNodes", "Updating nodes..");

					intQueryNodesResult = Optional.of(intSession.get().anmMonitor().queryNodes());

					intQueryNodesResult.get().addEndSignalable(isTask.asSignalable());
				}
			}

		}
	}

}
