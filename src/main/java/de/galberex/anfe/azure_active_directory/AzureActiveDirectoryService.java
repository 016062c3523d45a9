/*
 * Exposes one RPC function that probes an Azure Active Directory through the currently selected
 * backend. The outer service only owns a reference-counted Imp; creating the service creates and
 * starts Imp, which registers the function with a request queue and wakes its task whenever
 * requests can be polled. Each task run holds the Imp monitor while it drains the queue, checks
 * the caller's user-interface permission, converts the payload into UsraadProbeAzureOptions and
 * starts an asynchronous backend probe, kept as a pending ProbeRequest. Later runs answer each RPC
 * request whose probe has ended. Releasing the service halts the task and then releases Imp, which
 * unregisters the function and drops every retained collaborator.
 */
package de.galberex.anfe.azure_active_directory;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InEui48Address;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureOptions;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureResult;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This service can trigger a probe operation on an Azure Active Directory.
 */
public final class AzureActiveDirectoryService extends BaseReferenceCountedObject {

    /**
     * Sort for reference counted objects of type {@link AzureActiveDirectoryService}.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, AzureActiveDirectoryService.class);
    /**
     * RPC functions provided by this service.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * RPC function: ANYNODEFE_AZURE_ACTIVE_DIRECTORY_PROBE.
     * <p>
     * This RPC function instructs the system to probe an Azure Active Directory.
     * <ul>
     * <li>Payload: {@link ProbeOptions}
     * <li>Response: {@link UsraadProbeAzureResult}
     * </ul>
     */
    private static final RpcFunction PROBE_FUNCTION = RpcFunction
            .newInstance("ANYNODEFE_AZURE_ACTIVE_DIRECTORY_PROBE");

    static {
        // The map is filled while mutable and then copied into an immutable map, so RPC_FUNCTIONS
        // cannot change after class initialisation; its single entry pairs the probe function with
        // the same default duration that start() passes when registering it.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(PROBE_FUNCTION, PbDefaultable.of(PbDuration.valueOf(125000)));
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Creates a new {@link AzureActiveDirectoryService} instance.
     * 
     * @param rpcFunctionRegistrar
     *            RPC function registrar
     * @param userManagement
     *            user management
     * @param backendsService
     *            backends service
     * @param backendSelectionService
     *            backend selection service
     * @return new Azure Active Directory service
     */
    public static AzureActiveDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement, BackendsService backendsService,
            BackendSelectionService backendSelectionService) {
        // Delegates with an empty anchor factory, so no anchor is completed into the new trace
        // stream during construction.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                PbOptional.<TraceAnchorFactory> empty());
    }

    /**
     * Creates a new {@link AzureActiveDirectoryService} instance.
     * 
     * @param rpcFunctionRegistrar
     *            RPC function registrar
     * @param userManagement
     *            user management
     * @param backendsService
     *            backends service
     * @param backendSelectionService
     *            backend selection service
     * @param anchorFactory
     *            anchor starting the reference
     * @return new Azure Active Directory service
     */
    public static AzureActiveDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement, BackendsService backendsService,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        // Wraps the given factory so that Imp's constructor completes an anchor into its fresh
        // trace stream.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                PbOptional.of(anchorFactory));
    }

    /**
     * Creates a new {@link AzureActiveDirectoryService} instance.
     * 
     * @param rpcFunctionRegistrar
     *            RPC function registrar
     * @param userManagement
     *            user management
     * @param backendsService
     *            backends service
     * @param backendSelectionService
     *            backend selection service
     * @param anchorFactory
     *            anchor starting the reference, if any
     * @return new Azure Active Directory service
     */
    public static AzureActiveDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement, BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        // All three factory methods end here; the constructor creates and starts Imp immediately,
        // so the probe function is already registered when this returns.
        return new AzureActiveDirectoryService(rpcFunctionRegistrar, userManagement, backendsService,
                backendSelectionService, anchorFactory);
    }

    /**
     * {@link #imp} - implementation.
     */
    final static class Imp extends BaseReferenceCountedObject {

        /**
         * Sort for reference counted objects of type {@link Imp}.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Creates a new {@link Imp} instance.
         * 
         * @param rpcFunctionRegistrar
         *            RPC function registrar
         * @param userManagement
         *            user management
         * @param backendsService
         *            backends service
         * @param backendSelectionService
         *            backend selection service
         * @param anchorFactory
         *            anchor starting the reference process, if any
         * @return new {@link Imp} instance.
         */
        public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendsService backendsService, BackendSelectionService backendSelectionService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            // Construction and start() are separate steps so that start() runs only after every
            // field is assigned; start() hands this instance to the task and registers the
            // function, after which the task may run at any time.
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                    anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * {@link #isTask} - task.
         */
        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Each run holds the Imp monitor for the whole pass, so task runs cannot interleave
             * with completeAnchor, halt or onRelease; checkReleased comes first so no work is done
             * on a released Imp.
             */
            @Override
            @SuppressWarnings({ "synthetic-access" })
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();
                    // New requests are handled before pending probes, so a probe started in this
                    // pass is visited in the same pass and gets the task's end signalable
                    // registered at once.
                    processRequests();
                    processPendingProbeRequests();
                }
            }

            @SuppressWarnings({ "synthetic-access" })
            private void processRequests() {
                // Polls until the queue returns an empty optional; each polled request is handled
                // fully before the next poll.
                while (true) {
                    PbOptional<RpcRequest> request_ = intRequestQueue.poll();
                    try {
                        if (!request_.isPresent()) {
                            break;
                        }
                        // Links the request's trace to a child anchor of this service's stream
                        // before any outcome is logged.
                        request_.get().completeAnchor(isTrs.childAnchorFactory());
                        // Only PROBE_FUNCTION is registered by start(), so any other function is
                        // treated as unexpected, logged as notable and answered with an internal
                        // server error.
                        if (request_.get().getFunction().equals(PROBE_FUNCTION)) {
                            processProbe(request_.get());
                        } else {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processRequests", "Unexpected request: %s",
                                    request_.get().getFunction());
                            request_.get().completeWithInternalServerError();
                        }
                    } finally {
                        // Runs on every iteration, including the final empty poll that breaks out
                        // and any exception thrown by processProbe.
                        References.cleanup(request_);
                    }
                }
                // The queue wakes the task through this alertable; start() adds it once, and it is
                // added again here after each complete drain so that the next incoming request
                // runs the task again.
                intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            }

            @SuppressWarnings({ "synthetic-access" })
            private void processProbe(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");
                // The initiating user may be unknown, in which case the optional is empty and
                // User.getPermissions decides the permissions from that empty value.
                PbOptional<User> user_ = fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user_);
                    // Only AccessPrivilege.ACCESS on the user interface lets the probe go ahead;
                    // any other value completes the request with a no-permission error, and
                    // nothing is queued or sent to a backend.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processProbe",
                                "User has no permission to probe the Azure Active Directory. User: %s",
                                User.getDisplayNameTrs(user_));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to probe the Azure Active Directory."));
                        return;
                    }
                } finally {
                    // Releases the looked-up user on both the early return and the normal path.
                    References.cleanup(user_);
                }
                // The session is refreshed only after the permission check passed, so rejected
                // requests do not keep a session alive.
                request.sessionOrCreateSession().refresh();
                // The payload is read back into ProbeOptions, the type named as payload of the
                // probe function.
                ProbeOptions options = ProbeOptions.restore(request.getPayload());
                // The backend is resolved from the selection service's current value; when nothing
                // resolves, the request is answered with a conflict instead of being probed.
                PbOptional<? extends Backend<?, ?>> backend_ = fixBackendsService
                        .getBackend(fixBackendSelectionService.getValue());
                try {
                    if (!backend_.isPresent()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processProbe", "No backend selected.");
                        request.completeWithConflict();
                        return;
                    }
                    // The telephone address is always copied. Each of the seven optional option
                    // groups below is converted with toXzwo when present and is otherwise
                    // explicitly set to empty, so every group on the builder is set either way.
                    UsraadProbeAzureOptions.Builder xzwoOptionsBuilder = UsraadProbeAzureOptions.Builder.newInstance()
                            .setTelAddress(options.getTelAddress());
                    if (options.getAzureActiveDirectoryOptions().isPresent()) {
                        xzwoOptionsBuilder.setUsraadOptions(options.getAzureActiveDirectoryOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setUsraadOptions(PbOptional.empty());
                    }
                    if (options.getMsGraphClientOptions().isPresent()) {
                        xzwoOptionsBuilder.setMsgraphClientOptions(options.getMsGraphClientOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setMsgraphClientOptions(PbOptional.empty());
                    }
                    if (options.getOauthClientOptions().isPresent()) {
                        xzwoOptionsBuilder.setOauthClientOptions(options.getOauthClientOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setOauthClientOptions(PbOptional.empty());
                    }
                    if (options.getHttpClientOptions().isPresent()) {
                        xzwoOptionsBuilder.setHttpClientOptions(options.getHttpClientOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setHttpClientOptions(PbOptional.empty());
                    }
                    if (options.getNetworkControllerOptions().isPresent()) {
                        xzwoOptionsBuilder.setInStackOptions(options.getNetworkControllerOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setInStackOptions(PbOptional.empty());
                    }
                    if (options.getNetworkSecurityProfileOptions().isPresent()) {
                        xzwoOptionsBuilder.setInsStackOptions(options.getNetworkSecurityProfileOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setInsStackOptions(PbOptional.empty());
                    }
                    if (options.getDigitalIdentityAndTrustOptions().isPresent()) {
                        xzwoOptionsBuilder
                                .setCryX509StackOptions(options.getDigitalIdentityAndTrustOptions().get().toXzwo());
                    } else {
                        xzwoOptionsBuilder.setCryX509StackOptions(PbOptional.empty());
                    }
                    // The mode is always copied, whereas username and device id are only set when
                    // present; when absent, the builder is left as it was for them.
                    xzwoOptionsBuilder.setMode(options.getMode());
                    if (options.getUsername().isPresent()) {
                        xzwoOptionsBuilder.setUsername(options.getUsername());
                    }
                    if (options.getDeviceId().isPresent()) {
                        // The device id is handed to the backend options as its string form rather
                        // than as the address object.
                        xzwoOptionsBuilder.setDeviceId(options.getDeviceId().get().toString());
                    }

                    UsraadProbeAzureOptions xzwoOptions = xzwoOptionsBuilder.build();
                    // The complete built options are written to the trace before the probe starts,
                    // so the trace shows exactly what was sent.
                    isTrs.appendBuffer(getClass(), "processProbe", "Probing Azure Active Directory...", xzwoOptions,
                            false);
                    // usraadProbeAzure returns a future result; the ProbeRequest pairs it with the
                    // RPC request, which the constructor retains, so the request can be completed
                    // later from processPendingProbeRequests.
                    ProbeRequest probeRequest = new ProbeRequest(request,
                            backend_.get().anynodeBackend().usraadProbeAzure(xzwoOptions));
                    try {
                        // The finally drops the reference created by new, leaving the entry to
                        // live through the pending list until it is removed there.
                        intProbeRequests.add(probeRequest);
                    } finally {
                        References.cleanup(probeRequest);
                    }
                } finally {
                    // Releases the looked-up backend on every path: no backend, successful queuing
                    // or an exception while building options.
                    References.cleanup(backend_);
                }
            }

            @SuppressWarnings({ "synthetic-access" })
            private void processPendingProbeRequests() {
                // Probes still running stay in the list and get the task's signalable, so the task
                // runs again once they end; each ended probe is answered exactly once and then
                // removed.
                Iterator<ProbeRequest> it = intProbeRequests.iterator();
                while (it.hasNext()) {
                    ProbeRequest probeRequest = it.next();
                    if (!probeRequest.isEnd()) {
                        probeRequest.addEndSignalable(isTask.asSignalable());
                        continue;
                    }
                    // The finally removes the ended entry whether the result was delivered or the
                    // backend reported an error, so no request is answered twice.
                    try {
                        UsraadProbeAzureResult result;
                        try {
                            result = probeRequest.getResult();
                        } catch (AnynodeBackendException exception) {
                            isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing failed.", exception,
                                    false);
                            probeRequest.request().completeWithError(
                                    AnynodefeReasonRpcException.newInstance("Probing the Azure Active Directory failed."));
                            continue;
                        }
                        // The result is serialised with the serialization store options and sent
                        // as the RPC response, then traced.
                        probeRequest.request().complete(result.store(PbStoreOptions.SERIALIZATION_INSTANCE));
                        isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing successful.", result,
                                false);
                    } finally {
                        it.remove();
                    }
                }
            }
        }

        /**
         * {@link #intProbeRequests} - entry.
         */
        private static final class ProbeRequest extends BaseReferenceCountedObject {

            /**
             * Sort for reference counted objects of type {@link ProbeRequest}.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(AnynodefeModule.INSTANCE, ProbeRequest.class);

            /**
             * Request being probed.
             */
            private final RpcRequest fixRequest;
            /**
             * Pending probe result.
             */
            private final PbFutureResult<UsraadProbeAzureResult, AnynodeBackendException> fixResult;

            /**
             * Create a new {@link ProbeRequest} instance.
             * 
             * @param request
             *            request
             * @param result
             *            result
             */
            public ProbeRequest(RpcRequest request, PbFutureResult<UsraadProbeAzureResult, AnynodeBackendException> result) {
                // The request is retained and released again in onRelease; the future result is
                // only stored, so onRelease has nothing to release for it.
                super(SORT);
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(result, "result");
                fixRequest = References.retain(request);
                fixResult = result;
            }

            /**
             * Get the request.
             * <p>
             * INFO: No retain!
             * 
             * @return The request.
             */
            public RpcRequest request() {
                // Returns the request without retaining it, so the caller must not release it;
                // getRequest below retains and the caller then owns that reference.
                synchronized (isMonitor) {
                    checkReleased();
                    return fixRequest;
                }
            }

            /**
             * Get the request.
             * 
             * @return The request.
             */
            public RpcRequest getRequest() {
                synchronized (isMonitor) {
                    checkReleased();
                    return References.retain(fixRequest);
                }
            }

            /**
             * Add a signalable which will be alerted when processing is ended.
             * 
             * @param signalable
             *            signalable
             */
            public void addEndSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Forwards to the future; the task uses this so that an ending probe makes it
                    // run again.
                    fixResult.addEndSignalable(signalable);
                }
            }

            /**
             * Remove end signalable.
             * 
             * @param signalable
             *            signalable
             */
            public void removeEndSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Used by Imp.onRelease so ended probes no longer signal a task whose Imp is
                    // being released.
                    fixResult.removeEndSignalable(signalable);
                }
            }

            /**
             * Is the processing done?
             * 
             * @return <code>true</code> if the processing is done
             */
            public boolean isEnd() {
                synchronized (isMonitor) {
                    checkReleased();
                    // The task checks this before getResult, so get is only called once the probe
                    // has ended.
                    return fixResult.isEnd();
                }
            }

            /**
             * Get the result.
             * <p>
             * INFO: The result is never retained.
             * 
             * @return The result.
             * @throws AnynodeBackendException
             *             if a problem occurred
             */
            public UsraadProbeAzureResult getResult() throws AnynodeBackendException {
                synchronized (isMonitor) {
                    checkReleased();
                    // Returns the probe result or throws the backend exception the probe ended
                    // with; the task catches that exception per entry.
                    return fixResult.get();
                }
            }

            @Override
            protected void onRelease() {
                // Balances the retain taken in the constructor.
                References.cleanup(fixRequest);
            }
        }

        /**
         * {@link #isTrs} - TraceStream.
         */
        private final TraceStream isTrs;

        /**
         * {@link #isTask} - task.
         */
        private final Task isTask;

        /**
         * {@link #fixRpcFunctionRegistrar} - RPC function registrar.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        /**
         * {@link #fixUserManagement} - user management.
         */
        private final UserManagement fixUserManagement;

        /**
         * {@link #fixBackendsService} - backends service.
         */
        private final BackendsService fixBackendsService;

        /**
         * {@link #fixBackendSelectionService} - backend selection service.
         */
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * {@link #intRequestQueue} - request queue.
         */
        private final RpcRequestQueue intRequestQueue;

        /**
         * {@link #intProbeRequests} - probe requests.
         */
        private final ReferenceCountedObjectList.Builder<ProbeRequest> intProbeRequests;

        /**
         * Create a new {@link Imp} instance.
         * 
         * @param rpcFunctionRegistrar
         *            RPC function registrar
         * @param userManagement
         *            user management
         * @param backendsService
         *            backends service
         * @param backendSelectionService
         *            backend selection service
         * @param anchorFactory
         *            anchor starting the reference process, if any
         */
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendsService backendsService, BackendSelectionService backendSelectionService,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            // The stream, task, queue and list are created before the argument checks; the
            // collaborators are retained only after all five checks pass.
            super(SORT);
            isTrs = Trace.newStream(AzureActiveDirectoryService.class);
            // TaskFunc is an inner class, so the task's run method works directly on this Imp's
            // fields and monitor.
            isTask = Task.newInstance(new TaskFunc());
            intRequestQueue = RpcRequestQueue.newInstance();
            intProbeRequests = ReferenceCountedObjectList.Builder.newInstance();
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With an empty factory, no anchor is completed into the trace stream here;
            // completeAnchor can do so later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Each collaborator is retained here and released in onRelease; the registrar is also
            // used there to unregister the function.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixUserManagement = References.retain(userManagement);
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * Complete the anchor which started this reference.
         * 
         * @param anchorFactory
         *            anchor factory
         */
        @SuppressWarnings({ "synthetic-access" })
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // The argument is checked before the monitor is taken; creating the anchor then
            // happens under the monitor, like task runs.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Halt background operations.
         */
        @SuppressWarnings({ "synthetic-access" })
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Stops the task under the monitor, so a run in progress finishes first; the outer
                // onRelease calls this before releasing Imp.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @SuppressWarnings({ "synthetic-access" })
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                // The function is unregistered first so the registrar no longer hands requests to
                // this queue; then each pending probe's task signalable is removed, and only
                // afterwards are the collaborators, queue, list and trace stream released, the
                // stream last.
                fixRpcFunctionRegistrar.removeFunction(PROBE_FUNCTION);
                for (ProbeRequest probeRequest : intProbeRequests) {
                    probeRequest.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                References.cleanup(intProbeRequests);
                References.cleanup(isTrs);
            }
        }

        /**
         * Start the implementation.
         */
        @SuppressWarnings({ "synthetic-access" })
        private void start() {
            // Sets this Imp as the task's closure before the function is registered and the
            // alertable added, that is before anything can wake the task.
            isTask.setClosure(this);
            // Registers the probe function with this Imp's queue as its target, using the same
            // duration as in RPC_FUNCTIONS.
            fixRpcFunctionRegistrar.addFunction(PROBE_FUNCTION, intRequestQueue,
                    PbDefaultable.of(PbDuration.valueOf(125000)));
            // The first wake-up registration; processRequests adds the alertable again after each
            // drain.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
    }

    /**
     * Imp - implementation.
     */
    private final Imp imp;

    /**
     * Create a new {@link AzureActiveDirectoryService} instance.
     * 
     * @param rpcFunctionRegistrar
     *            RPC function registrar
     * @param userManagement
     *            user management
     * @param backendsService
     *            backends service
     * @param backendSelectionService
     *            backend selection service
     * @param anchorFactory
     *            anchor starting the reference, if any
     */
    private AzureActiveDirectoryService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendsService backendsService, BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        // The service's own reference counting starts with super, then Imp is created and started,
        // so a constructed service already serves the probe function.
        super(SORT);
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                anchorFactory);
    }

    /**
     * Complete the anchor which started this reference.
     * 
     * @param anchorFactory
     *            anchor factory
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Checks the outer service under its monitor before delegating; Imp checks its own release
        // state and the argument again.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // The task is halted while Imp is still intact, so no further run touches Imp after its
        // reference is dropped by the cleanup below.
        imp.halt();
        References.cleanup(imp);
    }
}
