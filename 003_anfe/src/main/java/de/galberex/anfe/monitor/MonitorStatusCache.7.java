package de.galberex.anfe.monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLicensesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.base.Asserts;
import de.galberex.base.Count;
import de.galberex.base.Duration;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;
import java.util.concurrent.TimeUnit;

public final class MonitorStatusCache extends BaseReferenceCountedObject {
  private static final class Imp extends BaseReferenceCountedObject {
    /**
     * Delay, in milliseconds, before the next resource usage query after a successful one. After a
     * failure the delay is one minute.
     */
    private static final Duration QUERY_RESOURCE_USAGE_INTERVAL = Duration.valueOf(2000);
    private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);
    private final Task isTask = Task.newInstance(new TaskFunc());
    /**
     * Firing this timer leads to a new resource usage query. It is rearmed only when a resource
     * usage result is consumed in updateResourceUsage.
     */
    private final Timer fixQueryResourceUsageTimer = Timer.newInstance(new QueryResourceUsageTimerFunc(), Optional
        .empty());
    private final CsConfigurationService fixAnynodemonCsConfigurationService;
    private Optional<XzwoSystemSession> intSession = Optional.empty();
    /**
     * Each query kind has three fields: a pending future, which is present only while a request is
     * in flight; a scheduled flag, which asks for a new request; and the last response data, which
     * is empty before the first answer or after a failed one.
     */
    private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryCallHistoryDatabaseStateResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException>> intQueryEventlogDatabaseStateResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryCertificatesResponseData, UnexpectedException>> intQueryCertificatesResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryConditionStatusResponseData, UnexpectedException>> intQueryConditionsResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryLicensesResponseData, UnexpectedException>> intQueryLicensesResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryResourceUsageResponseData, UnexpectedException>> intQueryResourceUsageResult = Optional
        .empty();
    private Optional<FutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, UnexpectedException>> intQueryUsrrtStatusResult = Optional
        .empty();
    /**
     * The scheduled flags are set elsewhere and cleared by the task when it acts on them. Setting
     * one while a query is pending defers the request rather than losing it.
     */
    private boolean intAddActiveSessionCountSampleScheduled;
    private boolean intGetConfigScheduled;
    private boolean intQueryCallHistoryDatabaseStateScheduled;
    private boolean intQueryEventlogDatabaseStateScheduled;
    private boolean intQueryCertificatesScheduled;
    private boolean intQueryConditionsStatusScheduled;
    private boolean intQueryLicensesScheduled;
    private boolean intQueryResourceUsageScheduled;
    private boolean intQueryUsrrtStatusScheduled;
    private Optional<CsConfigurationSystemData> intCsConfiguration = Optional.empty();
    private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryCallHistoryDatabaseStateResponseData = Optional
        .empty();
    private Optional<AnynodeMonitorQueryDatabaseStateResponseData> intQueryEventlogDatabaseStateResponseData = Optional
        .empty();
    private Optional<AnynodeMonitorQueryCertificatesResponseData> intQueryCertificatesResponseData = Optional.empty();
    private Optional<AnynodeMonitorQueryConditionStatusResponseData> intQueryConditionStatusResponseData = Optional
        .empty();
    private Optional<AnynodeMonitorQueryLicensesResponseData> intQueryLicensesResponseData = Optional.empty();
    private Optional<AnynodeMonitorQueryResourceUsageResponseData> intQueryResourceUsageResponseData = Optional.empty();
    private Optional<AnynodeMonitorQueryUSRRTStatusResponseData> intQueryUsrrtStatusResponseData = Optional.empty();

    private final class TaskFunc implements Task.TaskFunction {
      /**
       * Consumes a finished status query, if one exists, and then starts a new one if requested.
       * The session must be present.
       */
      private void updateUsrrtStatus() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryUsrrtStatusResult.isPresent()) {
          // While a query is still outstanding, the method returns at once and leaves the
          // scheduled flag set. A request made meanwhile is kept and sent only after the pending
          // result has been consumed, so there is never more than one query of this kind in
          // flight.
          if (intQueryUsrrtStatusResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryUSRRTStatusResponseData, UnexpectedException> result = intQueryUsrrtStatusResult
              .get();
          // The pending result is cleared before it is read. This way the follow-up request below
          // sees an empty slot, and a failing get() cannot leave a finished future behind that
          // would be read again.
          intQueryUsrrtStatusResult = Optional.empty();

          try {
            intQueryUsrrtStatusResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateUsrrtStatus", "Updating usrrt status failed.", e, false);
            // On failure the earlier data is dropped rather than kept, so listeners see no data
            // instead of stale data.
            intQueryUsrrtStatusResponseData = Optional.empty();
          }

          if (intQueryUsrrtStatusResponseData.isPresent()) {
            isTrs.append(getClass(), "updateUsrrtStatus", "Updating usrrt status successful.");
          }

          // The change handler runs after both success and failure, so listeners also learn when
          // data disappears.
          handleUsrrtStatusChanged();
        }

        if (intQueryUsrrtStatusScheduled) {
          intQueryUsrrtStatusScheduled = false;
          // Reaching this point implies the slot is empty: a pending query returned early above
          // and a finished one was cleared.
          Asserts.assertNotPresent(intQueryUsrrtStatusResult, "intQueryUsrrtStatusRequest");
          isTrs.append(getClass(), "updateUsrrtStatus", "Updating usrrt status..");
          intQueryUsrrtStatusResult = Optional.of(intSession.get().anmMonitor().queryUsrrtStatus());
          // The task is signalled when the query ends, and that run picks up the result in the
          // branch above.
          intQueryUsrrtStatusResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Follows the same consume-then-request pattern as updateUsrrtStatus, applied to the license
       * data.
       */
      private void updateLicenses() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryLicensesResult.isPresent()) {
          if (intQueryLicensesResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryLicensesResponseData, UnexpectedException> result = intQueryLicensesResult
              .get();
          intQueryLicensesResult = Optional.empty();

          try {
            intQueryLicensesResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateLicenses", "Updating licenses failed.", e, false);
            intQueryLicensesResponseData = Optional.empty();
          }

          if (intQueryLicensesResponseData.isPresent()) {
            isTrs.append(getClass(), "updateLicenses", "Updating licenses successful.");
          }

          handleLicensesChanged();
        }

        if (intQueryLicensesScheduled) {
          intQueryLicensesScheduled = false;
          Asserts.assertNotPresent(intQueryLicensesResult, "intQueryLicensesRequest");
          isTrs.append(getClass(), "updateLicenses", "Updating licenses..");
          intQueryLicensesResult = Optional.of(intSession.get().anmMonitor().queryLicenses());
          intQueryLicensesResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Follows the same consume-then-request pattern as updateUsrrtStatus, applied to the
       * certificate data.
       */
      private void updateCertificates() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryCertificatesResult.isPresent()) {
          if (intQueryCertificatesResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryCertificatesResponseData, UnexpectedException> result = intQueryCertificatesResult
              .get();
          intQueryCertificatesResult = Optional.empty();

          try {

            intQueryCertificatesResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateCertificates", "Updating certificates failed.", e, false);
            intQueryCertificatesResponseData = Optional.empty();
          }

          if (intQueryCertificatesResponseData.isPresent()) {
            isTrs.append(getClass(), "updateCertificates", "Updating certificates successful.");
          }

          handleCertificatesChanged();
        }

        if (intQueryCertificatesScheduled) {
          intQueryCertificatesScheduled = false;
          Asserts.assertNotPresent(intQueryCertificatesResult, "intQueryCertificatesRequest");
          isTrs.append(getClass(), "updateCertificates", "Updating certificates..");
          intQueryCertificatesResult = Optional.of(intSession.get().anmMonitor().queryCertificates());
          intQueryCertificatesResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Consumes a finished condition query and then starts a new one if requested. The session
       * must be present.
       */
      private void updateConditionStatuses() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryConditionsResult.isPresent()) {
          if (intQueryConditionsResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryConditionStatusResponseData, UnexpectedException> result = intQueryConditionsResult
              .get();
          intQueryConditionsResult = Optional.empty();
          try {
            intQueryConditionStatusResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateConditionStatuses", "Updataing Conditions failed.", e, false);
          }

          if (intQueryConditionStatusResponseData.isPresent()) {
            isTrs.append(getClass(), "updateConditionStatuses", "Updating Conditions successfull.");
          }

          handleConditionStatusChanged();
        }

        if (intQueryConditionsStatusScheduled) {
          intQueryConditionsStatusScheduled = false;
          Asserts.assertNotPresent(intQueryConditionsResult, "intQueryConditionsResult");
          isTrs.append(getClass(), "updateConditionStatuses", "Updating Condition Status...");
          intQueryConditionsResult = Optional.of(intSession.get().anmMonitor().queryConditions());
        }
      }

      private void updateConfig() {
        Asserts.assertPresent(intSession, "intSession");

        if (intGetConfigScheduled) {
          intGetConfigScheduled = false;
        }
      }

      /**
       * Follows the same pattern as updateUsrrtStatus, but also arms the timer that drives the
       * next resource usage query. The delay is short after success and one minute after failure.
       */
      private void updateResourceUsage() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryResourceUsageResult.isPresent()) {
          if (intQueryResourceUsageResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryResourceUsageResponseData, UnexpectedException> result = intQueryResourceUsageResult
              .get();
          intQueryResourceUsageResult = Optional.empty();

          try {
            intQueryResourceUsageResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateResourceUsage", "Updating resource usage failed.", e, false);
            intQueryResourceUsageResponseData = Optional.empty();
          }

          if (intQueryResourceUsageResponseData.isPresent()) {
            isTrs.append(getClass(), "updateResourceUsage", "Updating resource usage successful.");
            // The 2000 ms interval restarts only after a successful answer arrives, so queries
            // never overlap: the next one is due 2000 ms after the previous one ended, not after
            // it started.
            fixQueryResourceUsageTimer.schedule(QUERY_RESOURCE_USAGE_INTERVAL, TimeUnit.MILLISECONDS);
          } else {
            // after a failed query, retry less often
            fixQueryResourceUsageTimer.schedule(1L, TimeUnit.MINUTES);
          }

          handleResourceUsageChanged();
        }

        if (intQueryResourceUsageScheduled) {
          intQueryResourceUsageScheduled = false;
          Asserts.assertNotPresent(intQueryResourceUsageResult, "intQueryResourceUsageRequest");
          isTrs.append(getClass(), "updateResourceUsage", "Updating resource usage...");
          // The request allows the monitor a maximum wait of 10000, passed as a count. The unit is
          // defined by the request type.
          intQueryResourceUsageResult = Optional.of(intSession.get().anmMonitor()
              .queryResourceUsage(AnynodeMonitorQueryResourceUsageRequestData.Builder.newInstance().setMaxWaitTime(
                  Count.valueOf(10000)).build()));
          intQueryResourceUsageResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Reads the current configuration value and passes it on. The result may be empty if no
       * configuration is available.
       */
      private void updateRuntimeInfo() {
        Asserts.assertPresent(intSession, "intSession");
        // The task registers for updates each time it runs, so a later configuration change wakes
        // the task and this method reads the new value.
        fixAnynodemonCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());
        // This method does not check whether the value changed. The handler is called on every
        // task run.
        intCsConfiguration = fixAnynodemonCsConfigurationService.value().get();
        handleRuntimeInfoChanged();
      }

      /**
       * Adds a session count sample only when one was requested, and clears the request first so
       * that each request yields exactly one sample.
       */
      private void updateActiveSessionCounts() {
        if (intAddActiveSessionCountSampleScheduled) {
          intAddActiveSessionCountSampleScheduled = false;
          handleAddActiveSessionCountSample();
        }
      }

      /**
       * Follows the same consume-then-request pattern as updateUsrrtStatus, applied to the call
       * history database state.
       */
      private void updateCallHistoryDatabaseState() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryCallHistoryDatabaseStateResult.isPresent()) {
          if (intQueryCallHistoryDatabaseStateResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException> result = intQueryCallHistoryDatabaseStateResult
              .get();
          intQueryCallHistoryDatabaseStateResult = Optional.empty();

          try {
            intQueryCallHistoryDatabaseStateResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateCallHistoryDatabaseState",
                "Updating call history database state failed.", e, false);
            intQueryCallHistoryDatabaseStateResponseData = Optional.empty();
          }

          if (intQueryCallHistoryDatabaseStateResponseData.isPresent()) {
            isTrs.append(getClass(), "updateCallHistoryDatabaseState",
                "Updating call history database state successful.");
          }

          handleCallHistoryDatabaseStateChanged();
        }

        if (intQueryCallHistoryDatabaseStateScheduled) {
          intQueryCallHistoryDatabaseStateScheduled = false;
          Asserts
              .assertNotPresent(intQueryCallHistoryDatabaseStateResult, "intQueryCallHistoryDatabaseStateResult");
          isTrs.append(getClass(), "updateCallHistoryDatabaseState", "Updating call history database state...");
          intQueryCallHistoryDatabaseStateResult = Optional
              .of(intSession.get().anmMonitor().queryCallHistoryDatabaseState());
          intQueryCallHistoryDatabaseStateResult.get().addEndSignalable(isTask.asSignalable());
        }
      }

      /**
       * Follows the same consume-then-request pattern as updateUsrrtStatus, applied to the
       * eventlog database state.
       */
      private void updateEventlogDatabaseState() {
        Asserts.assertPresent(intSession, "intSession");

        if (intQueryEventlogDatabaseStateResult.isPresent()) {
          if (intQueryEventlogDatabaseStateResult.get().isEnd() == false) {
            return;
          }

          final FutureResult<AnynodeMonitorQueryDatabaseStateResponseData, UnexpectedException> result = intQueryEventlogDatabaseStateResult
              .get();
          intQueryEventlogDatabaseStateResult = Optional.empty();

          try {
            intQueryEventlogDatabaseStateResponseData = Optional.of(result.get());
          } catch (final UnexpectedException e) {
            isTrs.appendBuffer(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state failed.",
                e, false);
            intQueryEventlogDatabaseStateResponseData = Optional.empty();
          }

          if (intQueryEventlogDatabaseStateResponseData.isPresent()) {
            isTrs.append(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state successful.");
          }

          handleEventlogDatabaseStateChanged();
        }

        if (intQueryEventlogDatabaseStateScheduled) {
          intQueryEventlogDatabaseStateScheduled = false;
          Asserts.assertNotPresent(intQueryEventlogDatabaseStateResult, "intQueryEventlogDatabaseStateResult");
          isTrs.append(getClass(), "updateEventlogDatabaseState", "Updating eventlog database state...");
          intQueryEventlogDatabaseStateResult = Optional.of(intSession.get().anmMonitor()
              .queryEventlogDatabaseState());
          intQueryEventlogDatabaseStateResult.get().addEndSignalable(isTask.asSignalable());
        }
      }
    }
  }
}
