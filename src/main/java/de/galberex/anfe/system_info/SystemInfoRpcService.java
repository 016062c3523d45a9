/*
 * Serves the RPC function ANYNODEFE_GET_SYSTEM_INFO, which returns the stored system information
 * of the currently selected backend. Requests enter through the facade's transferRequest, which
 * delegates to the nested Imp; Imp offers them to a request queue and answers service unavailable
 * when the queue refuses one. The queue alerts the task, whose run drains the queue, dispatches
 * each request by function and then registers its alertable again. A request succeeds only for a
 * user with ACCESS to the user interface and while a backend is selected, otherwise it completes
 * with a no-permission error or a conflict. RPC_FUNCTIONS publishes the served functions with
 * their durations.
 */
package de.galberex.anfe.system_info;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Service to transfer information to the RPC client about the system information. The following RPC functions
 * are served:
 * <ul>
 * <li>{@code ANYNODEFE_GET_SYSTEM_INFO}</li>
 * </ul>
 */
public final class SystemInfoRpcService extends BaseReferenceCountedObject {

    /**
     * Sort under which the reference counting framework tracks instances of this facade.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( //
            AnynodefeModule.INSTANCE, SystemInfoRpcService.class //
    );

    /**
     * Immutable map from each served RPC function to its duration; the one entry uses the default
     * duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction GET_SYSTEM_INFO_FUNCTION = RpcFunction.newInstance( //
            "ANYNODEFE_GET_SYSTEM_INFO");

    static {

        // Filled in a mutable map and then copied, so the published map cannot be changed
        // afterwards.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        rpcFunctionsBuilder.put( //
                GET_SYSTEM_INFO_FUNCTION, //
                PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Overload without a trace anchor; it passes an empty optional to the general factory.
     */
    public static SystemInfoRpcService //
            newInstance( //
                    UserManagement userManagement, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService //
            ) {

        return newInstance( //
                userManagement, //
                backendsService, //
                backendSelectionService, //
                PbOptional.empty());
    }

    /**
     * Overload whose anchor factory is wrapped in an optional, anchoring the trace stream during
     * construction.
     */
    public static SystemInfoRpcService //
            newInstance( //
                    UserManagement userManagement, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService, //
                    TraceAnchorFactory anchorFactory //
            ) {

        return newInstance( //
                userManagement, //
                backendsService, //
                backendSelectionService, //
                PbOptional.of(anchorFactory));
    }

    /**
     * General factory that the other overloads end in.
     */
    public static SystemInfoRpcService //
            newInstance( //
                    UserManagement userManagement, //
                    BackendsService backendsService, //
                    BackendSelectionService backendSelectionService, //
                    PbOptional<TraceAnchorFactory> anchorFactory //
            ) {

        return new SystemInfoRpcService( //
                userManagement, //
                backendsService, //
                backendSelectionService, //
                anchorFactory //
        );
    }

    /**
     * Owns the queue, task and retained services; the facade only guards access with its monitor.
     */
    private final Imp imp;

    private SystemInfoRpcService( //
            UserManagement userManagement, //
            BackendsService backendsService, //
            BackendSelectionService backendSelectionService, //
            PbOptional<TraceAnchorFactory> anchorFactory //
    ) {

        super(SORT);

        imp = Imp.newInstance( //
                userManagement, //
                backendsService, //
                backendSelectionService, //
                anchorFactory //
        );
    }

    /**
     * The task is halted before the facade drops its reference to Imp.
     */
    @Override
    protected void onRelease() {

        imp.halt();

        References.cleanup(imp);
    }

    /**
     * Completes the trace anchor.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {

        synchronized (isMonitor) {

            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The null check is made before locking; Imp checks the request again under its own monitor.
     */
    public void transferRequest(RpcRequest request) {

        PbArguments.checkNotNull(request, "request");

        synchronized (isMonitor) {

            checkReleased();

            imp.transferRequest(request);
        }
    }

    /**
     * Holds the queue and task; transferRequest and the task function lock the same monitor, so
     * offers never interleave with a drain of the queue.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( //
                AnynodefeModule.INSTANCE, Imp.class //
        );

        public static Imp newInstance( //
                UserManagement userManagement, //
                BackendsService backendsService, //
                BackendSelectionService backendSelectionService, //
                PbOptional<TraceAnchorFactory> anchorFactory //
        ) {

            Imp instance = new Imp( //
                    userManagement, //
                    backendsService, //
                    backendSelectionService, //
                    anchorFactory //
            );

            instance.start();

            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(SystemInfoRpcService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());

        private final UserManagement fixUserManagement;

        private final BackendsService fixBackendsService;

        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Requests wait here between transferRequest and the task run; it is released with Imp.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp( //
                UserManagement userManagement, //
                BackendsService backendsService, //
                BackendSelectionService backendSelectionService, //
                PbOptional<TraceAnchorFactory> anchorFactory //
        ) {

            super(SORT);

            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With an anchor factory present, the trace stream is anchored at once; otherwise
            // completeAnchor can do it later.
            if (anchorFactory.isPresent()) {

                anchorFactory.get()
                        .createAndComplete(isTrs);
            }

            // Each retained reference is released in onRelease.
            fixUserManagement = References.retain(userManagement);

            fixBackendsService = References.retain(backendsService);

            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * Completes the trace anchor.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {

                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public void halt() {

            synchronized (isMonitor) {

                checkReleased();

                isTask.halt();

                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        public void transferRequest(RpcRequest request) {

            PbArguments.checkNotNull(request, "request");

            synchronized (isMonitor) {

                checkReleased();

                // A refused request is completed at once with service unavailable and is not kept
                // by this service.
                if (!intRequestQueue.offer(request)) {

                    request.completeWithServiceUnavailable();
                }
            }
        }

        /**
         * Retained services, the queue and the trace stream are released while holding the
         * monitor.
         */
        @Override
        protected void onRelease() {

            synchronized (isMonitor) {

                isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                References.cleanup(isTrs);
            }
        }

        /**
         * Unlike a scheduled start, nothing runs here; the task runs only after the queue alerts
         * that it can be polled.
         */
        private void start() {

            isTask.setClosure(this);

            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {

                synchronized (isMonitor) {

                    checkReleased();

                    // Drains the queue until poll returns empty, so one alert serves every request
                    // queued by then.
                    for (;;) {

                        PbOptional<RpcRequest> request = intRequestQueue.poll();

                        try {

                            // The finally block still runs on this break, releasing the empty
                            // optional as well.
                            if (!request.isPresent()) {

                                break;
                            }

                            // Anchors the request's trace under this service's stream before it is
                            // handled.
                            request.get()
                                    .completeAnchor(isTrs.childAnchorFactory());

                            if (request.get()
                                    .getFunction()
                                    .equals(GET_SYSTEM_INFO_FUNCTION)) {

                                processGetSystemInfo(request.get());

                            } else {

                                // Requests for any function other than the one served are traced
                                // as notable and failed with an internal server error.
                                isTrs.setNotable();

                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",

                                        request.get()
                                                .getFunction());

                                request.get()
                                        .completeWithInternalServerError();
                            }

                        } finally {

                            References.cleanup(request);
                        }
                    }

                    // The alertable is registered again after every drain, as start does once,
                    // while the monitor is still held.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            /**
             * Called from run, which already holds the monitor, so the synchronized block below
             * re-enters it.
             */
            private void processGetSystemInfo(RpcRequest request) {

                PbArguments.checkNotNull(request, "request");

                // The looked-up user is released in the finally block, including after the early
                // return for a missing permission.
                PbOptional<User> user = fixUserManagement.lookup( //
                        request.initiatingUser());

                try {

                    Permissions permissions = User.getPermissions(user);

                    // Any privilege other than ACCESS rejects the request, and the reason with the
                    // user's display name goes to the request's trace.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {

                        request.traceStream()
                                .setNotable();

                        request.traceStream()
                                .appendFmt(getClass(), "processGetSystemInfo",
                                        "User has no permission to get the system information. User: %s",

                                        User.getDisplayNameTrs(user));

                        request.completeWithError( //
                                AnynodefeNoPermissionRpcException.newInstance( //
                                        "No permission to get the system information."));

                        return;
                    }

                } finally {

                    References.cleanup(user);
                }

                SystemInfo systemInfo;

                synchronized (isMonitor) {

                    // The backend for the current selection is looked up in a single step, and its
                    // reference is released in the finally block.
                    PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend( //
                            fixBackendSelectionService.getValue());

                    try {

                        // No selected backend completes the request with a conflict instead of a
                        // value.
                        if (!backend.isPresent()) {

                            isTrs.setNotable();

                            isTrs.append(getClass(), "processGetSystemInfo", "No backend selected.");

                            request.completeWithConflict();

                            return;
                        }

                        // The value is read while the backend reference is still held, before the
                        // finally releases it.
                        systemInfo = backend.get()
                                .systemInfoService()
                                .getValue();

                    } finally {

                        References.cleanup(backend);
                    }
                }

                // Completes the request with the stored form of the system information, after the
                // backend reference has been released.
                request.complete( //
                        systemInfo.store());
            }
        }
    }
}
