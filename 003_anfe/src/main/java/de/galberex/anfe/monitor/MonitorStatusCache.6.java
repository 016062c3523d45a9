package de.galberex.anfe.monitor;

import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.base.Asserts;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Holds the cached monitor status of several categories; the work is done by the nested Imp object
 * and its task.
 */
public final class MonitorStatusCache extends BaseReferenceCountedObject {

    /**
     * Each status category keeps three fields: the running query, a flag asking for a new query,
     * and the last result. The task function moves each category between these states.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);
        /**
         * The task runs TaskFunc. Every query started below registers this task as its end
         * signalable, so the task runs again when a query finishes.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * Every update method asserts that a session is present, so the task must not run one of
         * them while this is empty.
         */
        private Optional<XzwoSystemSession> intSession = Optional.empty();
        // References to the querying futures.
        private Optional<FutureResult<AnynodeMonitorQueryLdapStatusResponseData, UnexpectedException>> intQueryLdapStatusResult = Optional.empty();
        private Optional<FutureResult<AadStatusList, UnexpectedException>> intQueryAadStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, UnexpectedException>> intQueryNetworkInterfacesResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNodesStatusResponseData, UnexpectedException>> intQueryNodesStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, UnexpectedException>> intQueryNumvalrtStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, UnexpectedException>> intQueryRestrtStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, UnexpectedException>> intQueryUsrldapStatusResult = Optional.empty();
        private Optional<FutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, UnexpectedException>> intQueryUsrdbStatusResult = Optional.empty();
        // Whether a query is scheduled to be started.
        private boolean intQueryLdapStatusScheduled;
        private boolean intQueryAadStatusScheduled;
        private boolean intQueryNetworkInterfacesScheduled;
        private boolean intQueryNodesStatusScheduled;
        private boolean intQueryNumvalrtStatusScheduled;
        private boolean intQueryRestrtStatusScheduled;
        private boolean intQueryUsrldapStatusScheduled;
        private boolean intQueryUsrdbStatusScheduled;
        // Caching of the querying results.
        private Optional<AnynodeMonitorQueryLdapStatusResponseData> intQueryLdapStatusResponseData = Optional.empty();
        private Optional<AadStatusList> intQueryAadStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNetworkInterfacesResponseData> intQueryNetworkInterfacesResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNodesStatusResponseData> intQueryNodesStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryNUMVALRTStatusResponseData> intQueryNumvalrtStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryRESTRTStatusResponseData> intQueryRestrtStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryUSRLDAPStatusResponseData> intQueryUsrldapStatusResponseData = Optional.empty();
        private Optional<AnynodeMonitorQueryUSRDBStatusResponseData> intQueryUsrdbStatusResponseData = Optional.empty();

        /**
         * All update methods follow the same pattern. First, collect a finished query if there is
         * one. Then, if a query is scheduled, start it. They differ only in the query, the fields
         * and the change handler.
         */
        private final class TaskFunc implements Task.TaskFunction {

            private void updateNodeStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryNodesStatusResult.isPresent()) {
                    // An unfinished query returns before the scheduled flag below is checked. This
                    // keeps a second query from starting alongside the first. The flag is handled
                    // on the run that follows the end signal.
                    if (!intQueryNodesStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryNodesStatusResponseData, UnexpectedException> result = intQueryNodesStatusResult.
                            get();
                    // The future field is cleared before the result is read, so it is empty
                    // whether or not get() throws. The assertNotPresent below relies on this when
                    // a new query is started in the same run.
                    intQueryNodesStatusResult = Optional.empty();
                    try {
                        // get() is only called after isEnd() returned true, so it yields the
                        // finished result or throws the query's failure.
                        intQueryNodesStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateNodeStatus", "Updating nodes status failed.", e, false);
                        // On failure the cache becomes empty instead of keeping the previous nodes
                        // status. Readers then see "no data" rather than stale data.
                        intQueryNodesStatusResponseData = Optional.empty();
                    }
                    if (intQueryNodesStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNodeStatus", "Updating nodes status successful.");
                    }
                    // Called after every finished query, whether it succeeded or failed. The
                    // handler therefore also sees the transition to an empty cache.
                    handleNodesStatusChanged();
                }
                // Reached either when no query was pending or right after a finished one was
                // collected. In both cases the future field is empty here.
                if (intQueryNodesStatusScheduled) {
                    // The flag is cleared before the query starts, so one request yields exactly
                    // one query. A request made while this new query runs sets the flag again for
                    // the next round.
                    intQueryNodesStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryNodesStatusResult, "intQueryNodesStatusRequest");
                    isTrs.append(getClass(), "updateNodeStatus", "Updating nodes status..");
                    intQueryNodesStatusResult = Optional.of(intSession.get().anmMonitor().queryNodesStatus());
                    // Registering the task as end signalable makes the task run again when this
                    // query ends. The result is collected on that run, because no code polls for
                    // it.
                    intQueryNodesStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateRoutes() {
            }

            private void updateNetworkInterface() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryNetworkInterfacesResult.isPresent()) {
                    // Same early return as for nodes status: a pending query blocks both
                    // collecting and starting until it ends.
                    if (!intQueryNetworkInterfacesResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, UnexpectedException> result = intQueryNetworkInterfacesResult.
                            get();
                    // Cleared before get() so a failure still leaves the field empty for the start
                    // step below.
                    intQueryNetworkInterfacesResult = Optional.empty();
                    try {
                        intQueryNetworkInterfacesResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.
                                appendBuffer(getClass(), "updateNetworkInterface",
                                             "Updating network interfaces failed.", e, false);
                        // A failed query empties the cached network interfaces instead of keeping
                        // the previous list.
                        intQueryNetworkInterfacesResponseData = Optional.empty();
                    }
                    if (intQueryNetworkInterfacesResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNetworkInterface", "Updating network interfaces successful.");
                    }
                    // Runs for both successful and failed completions.
                    handleNetworkInterfacesChanged();
                }
                if (intQueryNetworkInterfacesScheduled) {
                    intQueryNetworkInterfacesScheduled = false;
                    Asserts.assertNotPresent(intQueryNetworkInterfacesResult, "intQueryNetworkInterfacesRequest");
                    isTrs.
                            append(getClass(), "updateNetworkInterface", "Updating network interfaces..");
                    intQueryNetworkInterfacesResult = Optional.of(intSession.
                            get().anmMonitor().queryNetworkInterfaces());
                    // The end signal reruns the task, which collects this result on its next run.
                    intQueryNetworkInterfacesResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateRegistrations() {
            }

            private void updateLdapStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryLdapStatusResult.isPresent()) {
                    // A running LDAP status query defers any scheduled one until it has ended.
                    if (!intQueryLdapStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryLdapStatusResponseData, UnexpectedException> result = intQueryLdapStatusResult.
                            get();
                    // Cleared ahead of get() so that the following assertNotPresent holds even
                    // after an exception.
                    intQueryLdapStatusResult = Optional.empty();
                    try {
                        intQueryLdapStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateLdapStatus", "Updating LDAP status failed.", e, false);
                        // A failure drops the earlier LDAP status; the cache never mixes an old
                        // result with a failed query.
                        intQueryLdapStatusResponseData = Optional.empty();
                    }
                    if (intQueryLdapStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateLdapStatus", "Updating LDAP status successful.");
                    }
                    // Runs after success and after failure alike.
                    handleLdapStatusChanged();
                }
                if (intQueryLdapStatusScheduled) {
                    intQueryLdapStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryLdapStatusResult, "intQueryLdapStatusRequest");
                    isTrs.append(getClass(), "updateLdapStatus", "Updating LDAP status..");
                    intQueryLdapStatusResult = Optional.of(intSession.get().anmMonitor().queryLdapStatus());
                    intQueryLdapStatusResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateAadStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryAadStatusResult.isPresent()) {
                    // A running AAD status query defers any scheduled one until it has ended.
                    if (!intQueryAadStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AadStatusList, UnexpectedException> result = intQueryAadStatusResult.get();
                    // Cleared ahead of get() so that the start step's assertion holds after a
                    // failure.
                    intQueryAadStatusResult = Optional.empty();
                    try {
                        intQueryAadStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateAadStatus", "Updating AAD status failed.", e, false);
                        // A failure leaves no AAD status list cached.
                        intQueryAadStatusResponseData = Optional.empty();
                    }
                    if (intQueryAadStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateAadStatus", "Updating AAD status successful.");
                    }
                    handleAadStatusChanged();
                }
                if (intQueryAadStatusScheduled) {
                    intQueryAadStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryAadStatusResult, "intQueryAadStatusRequest");
                    isTrs.append(getClass(), "updateAadStatus", "Updating AAD status..");
                    intQueryAadStatusResult = Optional.of(intSession.get().anmMonitor().queryAadStatus());
                    intQueryAadStatusResult.get().addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateNumvalrtStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryNumvalrtStatusResult.isPresent()) {
                    // A running numvalrt query defers any scheduled one until it has ended.
                    if (!intQueryNumvalrtStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, UnexpectedException> result = intQueryNumvalrtStatusResult.
                            get();
                    // Cleared ahead of get() so that the start step's assertion holds after a
                    // failure.
                    intQueryNumvalrtStatusResult = Optional.empty();
                    try {
                        intQueryNumvalrtStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateNumvalrtStatus", "Updating numvalrt status failed.", e, false);
                        // A failure leaves no numvalrt status cached.
                        intQueryNumvalrtStatusResponseData = Optional.empty();
                    }
                    if (intQueryNumvalrtStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateNumvalrtStatus", "Updating numvalrt status successful.");
                    }
                    handleNumvalrtStatusChanged();
                }
                if (intQueryNumvalrtStatusScheduled) {
                    intQueryNumvalrtStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryNumvalrtStatusResult, "intQueryNumvalrtStatusRequest");
                    isTrs.append(getClass(), "updateNumvalrtStatus", "Updating numvalrt status..");
                    intQueryNumvalrtStatusResult = Optional.of(intSession.
                            get().anmMonitor().queryNumvalrtStatus());
                    intQueryNumvalrtStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateRestrtStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryRestrtStatusResult.isPresent()) {
                    // A running restrt query defers any scheduled one until it has ended.
                    if (!intQueryRestrtStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, UnexpectedException> result = intQueryRestrtStatusResult.
                            get();
                    // Cleared ahead of get() so that the start step's assertion holds after a
                    // failure.
                    intQueryRestrtStatusResult = Optional.empty();
                    try {
                        intQueryRestrtStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateRestrtStatus", "Updating restrt status failed.", e, false);
                        // A failure leaves no restrt status cached.
                        intQueryRestrtStatusResponseData = Optional.empty();
                    }
                    if (intQueryRestrtStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateRestrtStatus", "Updating restrt status successful.");
                    }
                    handleRestrtStatusChanged();
                }
                if (intQueryRestrtStatusScheduled) {
                    intQueryRestrtStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryRestrtStatusResult, "intQueryRestrtStatusRequest");
                    isTrs.append(getClass(), "updateRestrtStatus", "Updating restrt status..");
                    intQueryRestrtStatusResult = Optional.of(intSession.
                            get().anmMonitor().queryRestrtStatus());
                    intQueryRestrtStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateUsrldapStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryUsrldapStatusResult.isPresent()) {
                    // A running usrldap query defers any scheduled one until it has ended.
                    if (!intQueryUsrldapStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, UnexpectedException> result = intQueryUsrldapStatusResult.
                            get();
                    // Cleared ahead of get() so that the start step's assertion holds after a
                    // failure.
                    intQueryUsrldapStatusResult = Optional.empty();
                    try {
                        intQueryUsrldapStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateUsrldapStatus", "Updating usrldap status failed.", e, false);
                        // A failure leaves no usrldap status cached.
                        intQueryUsrldapStatusResponseData = Optional.empty();
                    }
                    if (intQueryUsrldapStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateUsrldapStatus", "Updating usrldap status successful.");
                    }
                    handleUsrldapStatusChanged();
                }
                if (intQueryUsrldapStatusScheduled) {
                    intQueryUsrldapStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryUsrldapStatusResult, "intQueryUsrldapStatusRequest");
                    isTrs.append(getClass(), "updateUsrldapStatus", "Updating usrldap status..");
                    intQueryUsrldapStatusResult = Optional.of(intSession.
                            get().anmMonitor().queryUsrldapStatus());
                    intQueryUsrldapStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }

            private void updateUsrdbStatus() {
                Asserts.assertPresent(intSession, "intSession");
                if (intQueryUsrdbStatusResult.isPresent()) {
                    // A running usrdb query defers any scheduled one until it has ended.
                    if (!intQueryUsrdbStatusResult.get().isEnd()) {
                        return;
                    }
                    FutureResult<AnynodeMonitorQueryUSRDBStatusResponseData, UnexpectedException> result = intQueryUsrdbStatusResult.
                            get();
                    // Cleared ahead of get() so that the start step's assertion holds after a
                    // failure.
                    intQueryUsrdbStatusResult = Optional.empty();
                    try {
                        intQueryUsrdbStatusResponseData = Optional.of(result.get());
                    } catch (UnexpectedException e) {
                        isTrs.appendBuffer(getClass(), "updateUsrdbStatus", "Updating usrdb status failed.", e, false);
                        // A failure leaves no usrdb status cached.
                        intQueryUsrdbStatusResponseData = Optional.empty();
                    }
                    if (intQueryUsrdbStatusResponseData.isPresent()) {
                        isTrs.append(getClass(), "updateUsrdbStatus", "Updating usrdb status successful.");
                    }
                    handleUsrdbStatusChanged();
                }
                if (intQueryUsrdbStatusScheduled) {
                    intQueryUsrdbStatusScheduled = false;
                    Asserts.assertNotPresent(intQueryUsrdbStatusResult, "intQueryUsrdbStatusRequest");
                    isTrs.append(getClass(), "updateUsrdbStatus", "Updating usrdb status..");
                    intQueryUsrdbStatusResult = Optional.of(intSession.
                            get().anmMonitor().queryUsrdbStatus());
                    intQueryUsrdbStatusResult.get().
                            addEndSignalable(isTask.asSignalable());
                }
            }
        }
    }

}
