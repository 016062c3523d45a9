/*
 * Serves a three-step statistics query over RPC. A START call checks permissions, restores a
 * filter from the payload and returns a new random identifier bound to a QueryCoroutine. WAIT_FOR
 * calls with that identifier are parked on the coroutine until the result arrives or a 3-second
 * timer fires, and an END call removes the identifier and lets the coroutine finish. All three
 * functions feed one request queue that runImpl drains on each non-halting run before processing
 * both coroutine collections. Each QueryCoroutine takes a session from the currently selected
 * backend and drives a QueryStatisticsCoroutine, which sends a start request and then continue
 * requests while the monitor answers pending.
 */
package de.galberex.anfe.rpc_server_client.backend.statistics;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.rpc_server_client.backend.statistics.gwt.StatisticsWaitForResponseData;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestContinue;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestStart;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseCompleted;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponsePending;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatisticsFilter;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbIdentifierToNoExceptCoroutineMap;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * RPC interface for getting statistics information.
 */
public final class StatisticsRpcService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort of the outer service object; the inner Imp has a sort of its own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, StatisticsRpcService.class);


    /**
     * Builds the Imp with all dependencies and wraps it. The local Imp reference is dropped in the
     * finally block, so it is released even if the wrapper constructor throws, while the wrapper
     * holds the Imp it passed to super.
     */
    public static StatisticsRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserDataUpdatedSignaler rpcServerClientUserPermissionsService, UserManagement userManagement,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement,
                backendSelectionService, anchorFactory);
        try {
            return new StatisticsRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }


    private StatisticsRpcService(Imp imp) {
        super(SORT, imp);
    }


    /**
     * Narrows the inherited imp field to the Imp type handed to super in the constructor.
     */
    private Imp imp() {
        return (Imp) imp;
    }


    /**
     * Holds all state and logic of the service. It registers the three functions on a shared queue
     * in its constructor and dispatches queued requests in runImpl. It owns the live queries,
     * first keyed by identifier until END arrives, then in a pending list until they finish.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        //--------------------------------------------------------------------------------------------------------------
        // QueryStatisticsCoroutine
        //--------------------------------------------------------------------------------------------------------------

        private final class QueryStatisticsCoroutine extends Coroutine<AnmMonitorQueryStatisticsResponseCompleted> {

            /**
             * Retained in the constructor and released in releaseImpl; every start and continue
             * request goes through its anmMonitor().
             */
            private final XzwoSystemSession fixSession;
            private final AnmMonitorStatisticsFilter fixFilter;
            /**
             * Null until the first pending response; from then on each request is a continue
             * request for this identifier instead of a new start request.
             */
            private String intQueryIdentifier;
            /**
             * Non-null only between sending a request and reading its response, which releaseImpl
             * asserts.
             */
            private PbFutureResult<AnmMonitorQueryStatisticsResponseData, PbException> intQueryResult;
            /**
             * Set by setHalt and read when the next request is built and when a response arrives,
             * so a halt takes effect only once the request in flight has ended.
             */
            private boolean extHalt;


            public QueryStatisticsCoroutine(XzwoSystemSession session, AnmMonitorStatisticsFilter filter) {
                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(filter, "filter");

                // The session is retained because this coroutine may outlive the caller's
                // reference; the filter is stored as given.
                this.fixSession = References.retain(session);
                this.fixFilter = filter;
            }


            public void setHalt() {
                extHalt = true;
            }


            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // Loops so that a pending response is followed by a continue request in the same
                // pass. The loop is left only by suspending on an unfinished future, by ending
                // with a result or exception, or by throwing on an unexpected response type.
                while (true) {
                    if (intQueryResult == null) {
                        AnmMonitorQueryStatisticsRequestData queryRequestData;
                        // No identifier yet means the query has not been started, so a start
                        // request is sent with a copy of the filter that carries the execution
                        // time limit.
                        if (intQueryIdentifier == null) {
                            final PbIntUnsigned maxExecutionTimeSecs;
                            if (extHalt) {
                                // When an 'async halt' request was received, the filter's wait time is set to 1 second
                                // in order to avoid waiting up to MAX_EXCUTION_TIME_SECS for the response.
                                maxExecutionTimeSecs = PbIntUnsigned.valueOf(1);
                            } else {
                                maxExecutionTimeSecs = MAX_EXCUTION_TIME_SECS;
                            }
                            queryRequestData = AnmMonitorQueryStatisticsRequestStart.Builder.newInstance()
                                    .setFilter(fixFilter.newBuilder().setMaxExecutionTime(maxExecutionTimeSecs)
                                            .build())
                                    .build();
                        } else {
                            // Once started, the query is continued by its identifier; during a
                            // halt the same request is sent with cancel set rather than starting
                            // anything new.
                            final boolean cancel = extHalt;
                            queryRequestData =
                                    AnmMonitorQueryStatisticsRequestContinue.Builder
                                            .newInstance(intQueryIdentifier, cancel)
                                    .build();
                        }
                        // The future is stored before tracing, so a later pass waits on it instead
                        // of sending again.
                        intQueryResult = fixSession.anmMonitor().queryStatistics(queryRequestData);
                        isTrs.appendBuffer(getClass(), trsMethod, "Querying statistics...",
                                queryRequestData.store(), false);
                    }
                    // Not finished yet: the task is registered to be signalled when the future
                    // ends, and the coroutine suspends. The next process() call re-enters the loop
                    // and skips sending because intQueryResult is still set.
                    if (!intQueryResult.isEnd()) {
                        intQueryResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }
                    final AnmMonitorQueryStatisticsResponseData queryResponseData;
                    try {
                        queryResponseData = intQueryResult.get();
                    } catch (PbException e) {
                        // During a halt a failed request ends the coroutine with the halt
                        // exception rather than the query's own error.
                        if (extHalt) {
                            isTrs.appendExceptionNotable(getClass(), trsMethod, "Querying statistics failed.", e);
                            setHaltException();
                        } else {
                            isTrs.append(getClass(), trsMethod, "Querying statistics failed.");
                            setException(e);
                        }
                        return;
                    } finally {
                        // Cleared on every outcome, so the next loop pass sends a new request and
                        // the null assertion in releaseImpl holds.
                        intQueryResult = null;
                    }
                    // A completed response ends the coroutine; during a halt the statistics are
                    // discarded and the halt exception is set instead.
                    if (queryResponseData instanceof AnmMonitorQueryStatisticsResponseCompleted) {
                        isTrs.append(getClass(), trsMethod, "Querying statistics successful.");
                        if (extHalt) {
                            setHaltException();
                        } else {
                            setResult((AnmMonitorQueryStatisticsResponseCompleted) queryResponseData);
                        }
                        return;
                    } else if (queryResponseData instanceof AnmMonitorQueryStatisticsResponsePending) {
                        AnmMonitorQueryStatisticsResponsePending queryPendingResponseData =
                                (AnmMonitorQueryStatisticsResponsePending) queryResponseData;
                        intQueryIdentifier = queryPendingResponseData.getIdentifier();
                        isTrs.appendBuffer(getClass(), trsMethod, "Querying statistics is pending.",
                                queryPendingResponseData.store(), false);
                    } else {
                        // Only completed and pending responses are handled; any other response
                        // type is treated as unreachable.
                        throw new PbUnreachableCodeError();
                    }
                }
            }


            @Override
            protected boolean releaseImpl() {
                // Release requires that no request is in flight.
                PbAsserts.assertNull(intQueryResult, "intQueryResult");

                // Drops the session reference retained in the constructor.
                References.cleanupNullable(fixSession);
                return true;
            }

        }

        //--------------------------------------------------------------------------------------------------------------
        // QueryCoroutine
        //--------------------------------------------------------------------------------------------------------------

        private final class QueryCoroutine extends PbNoExceptCoroutine<PbVoid> {

            private final PbIdentifier fixIdentifier;
            private final AnmMonitorStatisticsFilter fixFilter;
            /**
             * Started when a WAIT_FOR request is parked, so that request is answered with an empty
             * store after WAIT_FOR_TIMEOUT_SECS if no result has arrived.
             */
            private final Timer fixWaitForTimer = isTask.newTimer();
            /**
             * Started once when the result is ready; if it fires before an END request arrives,
             * the query ends with a traced error.
             */
            private final Timer fixEndTimer = isTask.newTimer();
            /**
             * Obtained on the first processImpl pass from the backend Imp held at that moment, and
             * released in releaseImpl.
             */
            private XzwoSystemSession intSession;
            /**
             * Set while the statistics query is running and cleared once it ends, so releaseImpl
             * only halts a query that is still running.
             */
            private QueryStatisticsCoroutine intQueryStatisticsCoroutine;
            /**
             * Once set it stays set, so every later WAIT_FOR is answered at once with the
             * statistics.
             */
            private AnmMonitorQueryStatisticsResponseCompleted intQueryStatisticsResponseCompleted;
            /**
             * Request to answer the parked WAIT_FOR on this pass; it is reset only when a request
             * is actually completed.
             */
            private boolean intCompleteWaitForRequest;
            private boolean intScheduleEndTimer;
            /**
             * Tells a timer that fired apart from one that was never started, since both report
             * not scheduled.
             */
            private boolean intWaitForTimerScheduled;
            private boolean intEndTimerScheduled;
            /**
             * Guards the first part of releaseImpl so timers and requests are released only once.
             */
            private boolean intRpcRequestsReleased;
            private RpcRequest extWaitForRequest;
            private RpcRequest extEndRequest;
            private boolean extHalt;


            public QueryCoroutine(PbIdentifier identifier, AnmMonitorStatisticsFilter filter) {
                PbArguments.checkNotNull(identifier, "identifier");
                PbArguments.checkNotNull(filter, "filter");

                this.fixIdentifier = identifier;
                this.fixFilter = filter;
            }


            /**
             * Parks a WAIT_FOR request and retains it. It returns false if one is already parked,
             * so the caller answers service unavailable. The coroutine must not have ended yet.
             */
            public boolean offerWaitForRequest(RpcRequest request) {
                PbAsserts.assertFalse(isEnd(), "isEnd()");

                if (extWaitForRequest != null) {
                    // Only one 'wait for' invocation at a time is allowed.
                    return false;
                }
                extWaitForRequest = References.retain(request);
                return true;
            }


            /**
             * Attaches the END request; only one is allowed, and it is completed in releaseImpl,
             * not here.
             */
            public void setEndRequest(RpcRequest request) {
                PbAsserts.assertNull(extEndRequest, "extEndRequest");
                PbAsserts.assertFalse(isEnd(), "isEnd()");

                extEndRequest = References.retain(request);
            }


            /**
             * Only marks the flag; the next processImpl pass ends the coroutine with the halt
             * exception.
             */
            public void setHalt() {
                extHalt = true;
            }


            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // Halt takes priority over every other step; ending here leaves stopping the inner
                // query and answering parked requests to releaseImpl.
                if (extHalt) {
                    setHaltException();
                    return;
                }

                try {
                    if (intSession == null) {
                        // The session comes from whichever backend runImpl last stored; a
                        // PbException from getOrThrow ends the query through the outer catch.
                        intSession = intBackend.anynodemonSessionEstablisher().getSession2().getOrThrow();
                        intSession.completeAnchor(isTrs.parentAnchorFactory());
                    }
                    if (intQueryStatisticsResponseCompleted == null) {
                        // Created once and driven on each pass; process() returns false while the
                        // inner coroutine waits on its own futures.
                        if (intQueryStatisticsCoroutine == null) {
                            intQueryStatisticsCoroutine = new QueryStatisticsCoroutine(intSession, fixFilter);
                        }

                        if (intQueryStatisticsCoroutine.process()) {
                            try {
                                // The finally drops the finished inner coroutine on both paths, so
                                // releaseImpl has nothing left to halt.
                                intQueryStatisticsResponseCompleted = intQueryStatisticsCoroutine.getResult();
                            } finally {
                                intQueryStatisticsCoroutine = null;
                            }
                        }
                    }
                    // These flags are set on every pass once the result exists. A WAIT_FOR
                    // arriving later is therefore answered in the pass that processes it, while
                    // the END timer is started only on the first such pass.
                    if (intQueryStatisticsResponseCompleted != null) {
                        intCompleteWaitForRequest = true;
                        intScheduleEndTimer = true;
                    }

                    // A timer recorded as scheduled that no longer is has fired, so the parked
                    // WAIT_FOR is answered now, without a result if none is ready.
                    if (intWaitForTimerScheduled) {
                        if (!fixWaitForTimer.isScheduled()) {
                            intWaitForTimerScheduled = false;
                            intCompleteWaitForRequest = true;
                        }
                    }
                    if (intCompleteWaitForRequest) {
                        // Unscheduling first keeps a timer started for an answered request from
                        // firing for the next WAIT_FOR.
                        fixWaitForTimer.unschedule();
                        intWaitForTimerScheduled = false;

                        if (extWaitForRequest != null) {
                            // The caller tells the two outcomes apart by the store: empty means no
                            // result yet, otherwise the statistics are under the key "result".
                            PbStore resultStore = PbStore.getEmptyInstance();
                            if (intQueryStatisticsResponseCompleted != null) {
                                StatisticsWaitForResponseData.Builder responseBuilder =
                                        StatisticsWaitForResponseData.Builder.newInstance();
                                responseBuilder.setStatistics(intQueryStatisticsResponseCompleted.getStatistics());
                                PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
                                storeBuilder.setStore("result", responseBuilder.store());
                                resultStore = storeBuilder.build();
                            }
                            extWaitForRequest.complete(resultStore);
                            // Releases the retained request and clears the field, so a new
                            // WAIT_FOR can be parked.
                            extWaitForRequest = References.unsetNullable(extWaitForRequest);
                            isTrs.appendFmt(getClass(), trsMethod,
                                    "WAIT_FOR request completed. Identifier: %s, Result available: %b",
                                    fixIdentifier, !resultStore.isEmpty());

                            intCompleteWaitForRequest = false;
                        }
                    }

                    // A parked request that was not answered gets the wait timer. Example:
                    // WAIT_FOR arrives at second 0 with no result, the timer fires at second 3,
                    // and the next pass sees it unscheduled and completes the request with an
                    // empty store.
                    if (extWaitForRequest != null) {
                        if (!intWaitForTimerScheduled) {
                            fixWaitForTimer.schedule(WAIT_FOR_TIMEOUT_SECS, TimeUnit.SECONDS);
                            intWaitForTimerScheduled = true;
                        }
                    }

                    // intEndTimerScheduled keeps the END deadline from being restarted on later
                    // passes, even though intScheduleEndTimer is set again on every pass after the
                    // result.
                    if (intScheduleEndTimer) {
                        if (!intEndTimerScheduled) {
                            fixEndTimer.schedule(END_TIMEOUT_SECS, TimeUnit.SECONDS);
                            intEndTimerScheduled = true;
                        }
                        intScheduleEndTimer = false;
                    }

                    // An END request ends the query at once, whether or not the result has
                    // arrived; the END request itself is completed in releaseImpl.
                    if (extEndRequest != null) {
                        fixEndTimer.unschedule();
                        setResult(PbVoid.getInstance());
                    } else if (intEndTimerScheduled) {
                        if (!fixEndTimer.isScheduled()) {
                            intEndTimerScheduled = false;
                            throw PbException.newInstance(
                                    String.format("No END request was received. Identifier: %s", fixIdentifier));
                        }
                    }
                } catch (PbException e) {
                    // Failures end the query; the error is only traced.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    setResult(PbVoid.getInstance());
                }
            }


            @Override
            protected boolean releaseImpl() {
                final String trsMethod = "releaseImpl";

                // releaseImpl can run again while the inner query is still stopping, so timers and
                // requests are handled on the first call only.
                if (!intRpcRequestsReleased) {
                    References.cleanup(fixWaitForTimer);
                    References.cleanup(fixEndTimer);

                    if (extWaitForRequest != null) {
                        // A WAIT_FOR still parked at release never got an answer, so it is
                        // completed with an error.
                        extWaitForRequest.completeWithError(
                                AnynodefeReasonRpcException.newInstance("Getting statistics failed."));
                        References.cleanup(extWaitForRequest);
                        isTrs.appendFmt(getClass(), trsMethod, "WAIT_FOR request completed error. Identifier: %s",
                                fixIdentifier);
                    }
                    if (extEndRequest != null) {
                        // END is answered with an empty success however the query ended.
                        extEndRequest.complete();
                        References.cleanup(extEndRequest);
                        isTrs.appendFmt(getClass(), trsMethod, "END request completed. Identifier: %s", fixIdentifier);
                    }

                    intRpcRequestsReleased = true;
                }

                // A running inner query is halted. It sends a cancel with its next continue
                // request, or a start request limited to 1 second if it has no identifier yet.
                if (intQueryStatisticsCoroutine != null) {
                    intQueryStatisticsCoroutine.setHalt();
                    if (intQueryStatisticsCoroutine.process()) {
                        intQueryStatisticsCoroutine = null;
                    }
                }

                // Returning false defers release until the inner query has ended; the session
                // reference is dropped only on the call that returns true.
                if (intQueryStatisticsCoroutine != null) {
                    return false;
                } else {
                    References.cleanupNullable(intSession);
                    return true;
                }
            }

        }

        //--------------------------------------------------------------------------------------------------------------
        // Imp
        //--------------------------------------------------------------------------------------------------------------

        private static final PbIntUnsigned MAX_EXCUTION_TIME_SECS = PbIntUnsigned.valueOf(5);
        /**
         * Seconds a WAIT_FOR request stays parked without a result before it is answered with an
         * empty store.
         */
        private static final int WAIT_FOR_TIMEOUT_SECS = 3;
        /**
         * Seconds after the result is ready within which an END request must arrive, or the query
         * ends with a traced error.
         */
        private static final int END_TIMEOUT_SECS = 5;

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Currently selected backend, refreshed at the start of each non-halting run; queries take
         * their session from it on their first pass.
         */
        private Backend<?, ?> intBackend;
        /**
         * One queue for all three functions; runImpl tells them apart by function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Live queries keyed by the identifier returned from START; END removes the entry.
         */
        private PbIdentifierToNoExceptCoroutineMap intCoroutines = PbIdentifierToNoExceptCoroutineMap.newInstance();
        /**
         * Queries whose END has arrived; they are still processed here until they finish.
         */
        private PendingNoExceptCoroutineList intCoroutinesToEnd = PendingNoExceptCoroutineList.newInstance();


        /**
         * Retains every dependency and registers all three functions on the shared queue;
         * onReleaseImpl undoes both.
         */
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                UserManagement userManagement,
                BackendSelectionService backendSelectionService,
                TraceAnchorFactory anchorFactory) {
            super(SORT, StatisticsRpcService.class, anchorFactory);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(rpcServerClientUserPermissionsService, "rpcServerClientUserPermissionsService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixRpcFunctionRegistrar.addFunction(STATISTICS_START_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(STATISTICS_WAIT_FOR_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(STATISTICS_END_FUNCTION, intRequestQueue);

            fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
            fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendSelectionService = References.retain(backendSelectionService);
            fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
        }


        @Override
        protected final void startImpl() {
            // The first run does the same work as every later run.
            runImpl();
        }


        @Override
        protected final void runImpl() {
            final String trsMethod = "runImpl";

            // During a halt no requests are dispatched. Each query in both collections is told to
            // halt and processed, and the task halts only when both collections are empty; until
            // then each later run repeats this.
            if (extHalt) {
                for (PbNoExceptCoroutine<PbVoid> coroutine : intCoroutines) {
                    QueryCoroutine queryCoroutine = (QueryCoroutine) coroutine;
                    queryCoroutine.setHalt();
                }
                for (PbNoExceptCoroutine<PbVoid> coroutine : intCoroutinesToEnd) {
                    QueryCoroutine queryCoroutine = (QueryCoroutine) coroutine;
                    queryCoroutine.setHalt();
                }

                intCoroutines.processAll();
                intCoroutinesToEnd.processAll();

                if (intCoroutines.isEmpty() && intCoroutinesToEnd.isEmpty()) {
                    haltTask();
                }
                return;
            }

            // Registering for updates means a later backend change signals the task, and the next
            // run picks it up.
            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
            Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();
            try {
                // The stored reference is replaced only when the backend differs; either way the
                // reference returned by getBackend is released in the finally.
                if ((intBackend == null) || (!newBackend.equals(intBackend))) {
                    intBackend = References.initOrCopy(intBackend, newBackend);
                }
            } finally {
                References.cleanup(newBackend);
            }

            while (true) {
                // Drains every queued request in one run; each polled optional is released after
                // dispatch, including the empty one that ends the loop.
                PbOptional<RpcRequest> requestOpt = intRequestQueue.poll();
                try {
                    if (!requestOpt.isPresent()) {
                        break;
                    }
                    RpcRequest request = requestOpt.get();
                    request.completeAnchor(isTrs.childAnchorFactory());
                    if (request.getFunction().equals(STATISTICS_START_FUNCTION)) {
                        processStatisticsStart(request);
                    } else if (request.getFunction().equals(STATISTICS_WAIT_FOR_FUNCTION)) {
                        processStatisticsWaitFor(request);
                    } else if (request.getFunction().equals(STATISTICS_END_FUNCTION)) {
                        processStatisticsEnd(request);
                    } else {
                        // Any other function on the queue is answered as unknown.
                        RpcResponseUtils.completeWithUnknownFunction(request, isTrs, getClass(), trsMethod);
                    }
                } finally {
                    References.cleanup(requestOpt);
                }
            }
            // Re-arms the alert after draining, so a request queued later wakes the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            // Both collections are processed after dispatch, so START, WAIT_FOR and END requests
            // from this run take effect in the same run.
            intCoroutines.processAll();
            intCoroutinesToEnd.processAll();
        }


        @Override
        protected final void onReleaseImpl() {
            // Unregisters the functions and the queue alert before clearing the queue and dropping
            // every retained reference; the superclass release runs last.
            fixRpcFunctionRegistrar.removeFunction(STATISTICS_START_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(STATISTICS_WAIT_FOR_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(STATISTICS_END_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixRpcServerClientUserPermissionsService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intBackend);
            References.cleanup(intRequestQueue);
            super.onReleaseImpl();
        }


        /**
         * Handles START. After the permission check, the payload is restored as the filter, a
         * query is registered under a fresh identifier, and the identifier is returned under the
         * key "identifier". The statistics request itself is sent when the query is first
         * processed, at the end of the same run.
         */
        private void processStatisticsStart(RpcRequest request) {
            final String trsMethod = "processStatisticsStart";

            PbArguments.checkNotNull(request, "request");

            request.sessionOrCreateSession().refresh();

            // Check permissions
            try {
                // When permissions are missing, checkPermissions completes the request itself and
                // signals that by throwing RpcRequestCompletedException, so the handler only
                // returns.
                RpcPermissionsUtils.checkPermissions(
                        request, isTrs, getClass(), trsMethod, fixUserManagement, STATISTICS_START_MINIMUM_PERMISSIONS,
                        "start the statistics query");
            } catch (RpcRequestCompletedException e) {
                return;
            }

            AnmMonitorStatisticsFilter filter = AnmMonitorStatisticsFilter.restore(request.getPayload());

            PbIdentifier identifier;
            // Random identifiers are drawn until one is not already a key in intCoroutines.
            do {
                identifier = PbIdentifier.newRandomInstance();
            } while (intCoroutines.contains(identifier));
            QueryCoroutine queryCoroutine = new QueryCoroutine(identifier, filter);
            intCoroutines.add(identifier, queryCoroutine);

            isTrs.appendFmt(getClass(), trsMethod, "START request received. Identifier: %s", identifier);

            de.galberex.pb.PbStore.Builder result = PbStore.Builder.newInstance();
            result.setValue("identifier", identifier);
            request.complete(result.build());

            isTrs.appendFmt(getClass(), trsMethod, "START request completed. Identifier: %s", identifier);
        }


        /**
         * Handles WAIT_FOR by looking up the identifier among live queries and parking the request
         * on it; the answer comes later from the query coroutine, not from this method.
         */
        private void processStatisticsWaitFor(RpcRequest request) {
            final String trsMethod = "processStatisticsWaitFor";

            PbArguments.checkNotNull(request, "request");

            request.sessionOrCreateSession().refresh();

            try {
                // Check permissions
                RpcPermissionsUtils.checkPermissions(
                        request, isTrs, getClass(), trsMethod, fixUserManagement, STATISTICS_WAIT_FOR_MINIMUM_PERMISSIONS,
                        "wait for the statistics query result");

                PbIdentifier identifier = RpcParameterUtils.getPbIdentifier(
                        request, isTrs, getClass(), trsMethod, "identifier");

                // Queries already removed by END are no longer in the map, so a WAIT_FOR for them
                // is answered as unknown.
                QueryCoroutine coroutine = (QueryCoroutine) intCoroutines.get(identifier).orElse(null);
                if (coroutine == null) {
                    isTrs.appendFmtNotable(getClass(), trsMethod,
                            String.format("The statistics query identifier is unknown. Identifier: %s",
                                    identifier));
                    request.completeWithError(
                            AnynodefeReasonRpcException.newInstance("The statistics query identifier is unknown."));
                    return;
                }

                isTrs.appendFmt(getClass(), trsMethod, "WAIT FOR request received. Identifier: %s", identifier);

                // A second WAIT_FOR while one is parked is refused with service unavailable rather
                // than queued.
                if (!coroutine.offerWaitForRequest(request)) {
                    request.completeWithServiceUnavailable();
                    isTrs.appendFmt(getClass(), trsMethod,
                            "WAIT FOR request completed with service unavailable. Identifier: %s", identifier);
                }
            } catch (RpcRequestCompletedException e) {
                // The request has already been completed.
            }
        }


        /**
         * Handles END by removing the query from intCoroutines and handing it to
         * intCoroutinesToEnd with the request attached; the END request is completed when the
         * query releases.
         */
        private void processStatisticsEnd(RpcRequest request) {
            final String trsMethod = "processStatisticsEnd";

            request.sessionOrCreateSession().refresh();

            PbArguments.checkNotNull(request, "request");

            // Check permissions
            try {
                RpcPermissionsUtils.checkPermissions(
                        request, isTrs, getClass(), trsMethod, fixUserManagement, STATISTICS_END_MINIMUM_PERMISSIONS,
                        "end the statistics query");

                PbIdentifier identifier = RpcParameterUtils.getPbIdentifier(
                        request, isTrs, getClass(), trsMethod, "identifier");

                // Removing here makes later WAIT_FOR or END calls with the same identifier fail as
                // unknown.
                QueryCoroutine coroutine = (QueryCoroutine) intCoroutines.remove(identifier).orElse(null);
                if (coroutine == null) {
                    isTrs.appendFmtNotable(getClass(), trsMethod,
                            String.format("The statistics query identifier is unknown. Identifier: %s",
                                    identifier));
                    request.completeWithError(
                            AnynodefeReasonRpcException.newInstance("The statistics query identifier is unknown."));
                    return;
                }
                isTrs.appendFmt(getClass(), trsMethod, "END request received. Identifier: %s", identifier);
                // setEndRequest asserts there was no earlier END; the removal above ensures a
                // second END never reaches this query.
                coroutine.setEndRequest(request);
                intCoroutinesToEnd.add(coroutine);
            } catch (RpcRequestCompletedException e) {
                // The request has already been completed.
            }
        }

    }


    private static final RpcFunction STATISTICS_START_FUNCTION = RpcFunction.newInstance("ANYNODEFE_STATISTICS_START");
    /**
     * All three functions require the same minimum: user interface access and read access to
     * monitoring mode.
     */
    private static final Permissions STATISTICS_START_MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance()
                    .setUserInterface(AccessPrivilege.ACCESS)
                    .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                    .build();

    private static final RpcFunction STATISTICS_WAIT_FOR_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_STATISTICS_WAIT_FOR");
    private static final Permissions STATISTICS_WAIT_FOR_MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance()
                    .setUserInterface(AccessPrivilege.ACCESS)
                    .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                    .build();

    private static final RpcFunction STATISTICS_END_FUNCTION = RpcFunction.newInstance("ANYNODEFE_STATISTICS_END");
    private static final Permissions STATISTICS_END_MINIMUM_PERMISSIONS =
            Permissions.Builder.newInstance()
                    .setUserInterface(AccessPrivilege.ACCESS)
                    .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
                    .build();

    /**
     * Lists the three functions, each with a default duration, in a map fixed once the static
     * block has run.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    static {
        HashMap<RpcFunction, PbDefaultable<PbDuration>> builder = new HashMap<>();
        builder.put(STATISTICS_START_FUNCTION, PbDefaultable.getDefault());
        builder.put(STATISTICS_WAIT_FOR_FUNCTION, PbDefaultable.getDefault());
        builder.put(STATISTICS_END_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(builder);
    }

}
