/*
 * Serves the REST endpoint that returns a backend's active sessions as JSON, running as an
 * asynchronous task that can be halted. The public class is a thin reference-counted wrapper. Imp
 * registers a connection queue for the endpoint on start, drains it in runImpl and turns each
 * matching connection into a GetRequestCoroutine kept in a pending list. The task runs again
 * whenever the queue can be polled or an operation a coroutine waits on signals it, and each run
 * advances all pending coroutines. Release first unregisters the endpoint, then drops the retained
 * registrar, user management, backend service and queue.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class ActiveSessionsWebService extends AsyncHaltTaskTemplate {

    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
            ActiveSessionsWebService.class);

    /**
     * Builds the implementation and wraps it. The finally block drops this method's own reference
     * to imp whether or not the wrapper constructor succeeds.
     */
    public static ActiveSessionsWebService newInstance(final WebServerRequestQueueRegistrar registrar,
            final UserManagement userManagement, final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory) {
        final Imp imp = new ActiveSessionsWebService.Imp(registrar, userManagement, backendsService, anchorFactory);
        try {
            return new ActiveSessionsWebService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private ActiveSessionsWebService(final Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
                ActiveSessionsWebService.Imp.class);

        /**
         * Callers need API access with read access in monitoring mode; the coroutine base class
         * receives these permissions together with the version range.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final String GET = "/api/activeSessions/get";
        /**
         * Supported request versions: 0 returns the backend's cached active sessions directly, and
         * 1 reads a filter from the request body and may query the monitor.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 1;

        /**
         * Coroutines for requests still in progress; runImpl advances them on every run of the
         * task.
         */
        private final PbPendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PbPendingNoExceptCoroutineList
                .newInstance();
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Each dependency is retained here and released in onReleaseImpl, and each has its trace
         * anchor completed from this task's parent anchor factory.
         */
        private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
                final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
            super(SORT, ActiveSessionsWebService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            fixRegistrar = PbRcReferences.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = PbRcReferences.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
            fixBackendsService = PbRcReferences.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Registers the endpoint for both GET and POST in the REST request domain, then asks the
         * queue to alert this task when connections can be polled.
         */
        @Override
        protected void startImpl() {
            super.startImpl();
            final String trsMethod = "startImpl";
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".",
                    ActiveSessionsWebService.Imp.GET);
            fixRegistrar.addRequestQueue(ActiveSessionsWebService.Imp.GET,
                    ImmutableSet.of(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
                    PbIntUnsigned.valueOf(10240));
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Unregisters the endpoint before the base class prepares release, so no new connections
         * are queued for a task that is shutting down.
         */
        @Override
        protected void onReleasePreparationImpl() {
            final String trsMethod = "onReleasePreparationImpl";
            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".",
                    ActiveSessionsWebService.Imp.GET);
            fixRegistrar.removeRequestQueue(ActiveSessionsWebService.Imp.GET);
            super.onReleasePreparationImpl();
        }

        /**
         * Releases the queue and the three references retained in the constructor.
         */
        @Override
        protected void onReleaseImpl() {
            PbRcReferences.cleanup(intQueue);
            PbRcReferences.cleanup(fixRegistrar);
            PbRcReferences.cleanup(fixUserManagement);
            PbRcReferences.cleanup(fixBackendsService);
        }

        /**
         * Drains all waiting connections, then advances the pending coroutines. When halting, it
         * processes them once more, asserts that none remain and halts the task.
         */
        @Override
        protected void runImpl() {
            super.runImpl();
            for (;;) {
                // The finally block releases the polled connection on every iteration, including
                // the empty poll that ends the loop. A coroutine that needs the connection is
                // given it before that release.
                final PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent()) {
                        break;
                    }
                    final String uri = connection.get().getUri();
                    // Only URIs ending in the endpoint path get a coroutine; any other connection
                    // is just released.
                    if (uri.endsWith(ActiveSessionsWebService.Imp.GET)) {
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    }
                } finally {
                    PbRcReferences.cleanup(connection);
                }
            }
            // Registered again after draining so that the next queued connection alerts the task.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            // extHalt is also what checkHalted reports to each coroutine.
            if (!extHalt) {
                intPendingNoExceptCoroutineList.processAll();
            } else {
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        /**
         * Handles one request across several task runs. processRequestImpl returns early while it
         * waits, and the fields below keep its progress, so each step runs once when the method is
         * entered again.
         */
        private final class GetRequestCoroutine extends RestRequestCoroutine {

            private BackendEntry<?> intBackendEntry;
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private AnmMonitorQueryActiveCallsFilter intQueryFilter;
            private PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> intQueryResult;
            private MonitorActiveSessions intActiveSessions;

            GetRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, ActiveSessionsWebService.Imp.GET, fixUserManagement,
                        ActiveSessionsWebService.Imp.GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processImpl";
                final String trsOperation = ActiveSessionsWebService.Imp.GET;
                // The backend entry is looked up only on the first call, and it is released in
                // releaseRequestImpl.
                if (intBackendEntry == null) {
                    intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
                            getClass(), trsMethod, trsOperation);
                }
                // Version 0 answers with the backend's cached active sessions and does not read a
                // request body.
                if (intVersion == GET_VERSION_MIN) {
                    final PbOptional<MonitorActiveSessions> activeSessions = PbOptional
                            .of(intBackendEntry.backend().anynodemonBackend().getActiveSessions());
                    if (activeSessions.isPresent()) {
                        // The optional dateFormat parameter selects the timestamp format; when it
                        // is absent or fromString yields nothing, the default format is used.
                        final PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection,
                                "dateFormat");
                        final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                trsOperation,
                                MonitorActiveSessionsRest.toJson(activeSessions.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                    }
                } else {
                    // Any version other than 0 reads a JSON body. The receive coroutine is created
                    // once and polled again on later calls.
                    if (intReceiveJsonObjectCoroutine == null) {
                        intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
                                trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                                PbDefaultable.getDefault(), intHalt);
                    }
                    // false means the body has not fully arrived; the method returns and is called
                    // again when the task is signalled.
                    if (!intReceiveJsonObjectCoroutine.process()) {
                        return;
                    }
                    if (intQueryFilter == null) {

                        // A RestRequestCompletedException means a response was already sent, so
                        // only the result is set. Any other PbException is answered as a client
                        // error with the message Invalid filter.
                        try {
                            intQueryFilter = ActiveSessionsFilterRest.fromJson(intReceiveJsonObjectCoroutine.getResult());
                        } catch (RestRequestCompletedException e) {
                            setResult();
                            return;
                        } catch (PbException e) {
                            String message = "Invalid filter";
                            isTrs.append(getClass(), trsMethod, message);
                            isTrs.appendBuffer(getClass(), trsMethod, message, e, false);
                            RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
                                    trsOperation, message);
                            setResult();
                            return;
                        }
                    }

                    if (intActiveSessions == null) {
                        // A filter equal to the default instance needs nothing beyond the cached
                        // snapshot, so the monitor is not queried.
                        if (intQueryFilter.equals(AnmMonitorQueryActiveCallsFilter.getDefaultInstance())) {
                            intActiveSessions = intBackendEntry.backend().anynodemonBackend().getActiveSessions();
                        } else {
                            if (intQueryResult == null) {
                                // The session is released in the finally block on both the
                                // early-return path and the query path.
                                final PbOptional<XzwoSystemSession> session = intBackendEntry.backend()
                                        .anynodemonSessionEstablisher().getSession();
                                try {
                                    // Without a monitor session, the request ends with a server
                                    // error instead of waiting.
                                    if (!session.isPresent()) {
                                        String message = "No connection to anynode monitor";
                                        isTrs.append(getClass(), trsMethod, message);
                                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
                                                trsMethod, trsOperation, message);
                                        setResult();
                                        return;
                                    }
                                    // The query is issued once. Its end signals this task, so the
                                    // coroutine is resumed when the answer arrives.
                                    intQueryResult = session.get().anmMonitor().queryActiveCalls(intQueryFilter);
                                    intQueryResult.addEndSignalable(isTask.asSignalable());
                                } finally {
                                    PbRcReferences.cleanup(session);
                                }
                            }
                            // The query is still running: return and wait for the end signal.
                            if (!intQueryResult.isEnd()) {
                                return;
                            }
                            final AnmMonitorQueryActiveCallsResponseData queryResult = intQueryResult.get();
                            // The queried sessions are wrapped in a snapshot stamped with the
                            // current time.
                            intActiveSessions = MonitorActiveSessions.Builder.newInstance(PbDateTime.newInstanceNow())
                                    .setActiveSessions(queryResult.getActiveSessions()).build();
                        }
                    }

                    // Same dateFormat handling as in version 0.
                    final PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection,
                            "dateFormat");
                    final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            MonitorActiveSessionsRest.toJson(intActiveSessions, iso.orElse(DateTimeIsoFormat.getDefault())));

                }
                // Marks the coroutine as finished; the early returns above skip this line, so the
                // coroutine stays pending until a later call.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // intBackendEntry can still be null if the request ended before the lookup
                // succeeded, hence the nullable cleanup.
                PbRcReferences.cleanupNullable(intBackendEntry);
                return super.releaseRequestImpl();
            }
        }
    }
}
