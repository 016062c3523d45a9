/*
 * Serves three RPC functions that read, add or replace, and remove entries of the network
 * interface configuration table held by the selected backend's config service. The public wrapper
 * owns a reference-counted Imp, which registers all three functions on one shared request queue
 * and runs a Task that drains the queue under Imp's monitor. For each request the task checks the
 * caller's permissions. A read is answered at once from the backend; a write becomes a pending
 * operation that acquires exclusive access with a random token, edits a copy of the table and
 * writes it back. The futures of each operation signal the same task, so every task run both
 * drains new requests and advances all pending operations, and the wrapper halts the task before
 * it releases Imp.
 */
package de.galberex.anfe.network_interface_configs;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.HashMap;

/**
 * Thin reference-counted front for Imp. Its only state is imp, and each public call takes the
 * wrapper's monitor and checks for release before delegating.
 */
public final class NetworkInterfaceConfigsRpcService extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, NetworkInterfaceConfigsRpcService.class);

    /**
     * Maps each of the three functions served here to a duration setting. It is filled once in the
     * static block and is immutable afterwards, so readers need no lock.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * These same three instances are used to register, to dispatch by equals in TaskFunc.run and
     * to unregister in onRelease, so any new function must be added in all of those places and in
     * RPC_FUNCTIONS.
     */
    private final static RpcFunction GET_NETWORK_INTERFACE_CONFIGS_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_NETWORK_INTERFACE_CONFIGS");

    private final static RpcFunction PUT_NETWORK_INTERFACE_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_PUT_NETWORK_INTERFACE_CONFIG");

    private final static RpcFunction REMOVE_NETWORK_INTERFACE_CONFIG_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_REMOVE_NETWORK_INTERFACE_CONFIG");

    static {
        // The HashMap is only a builder that is copied into the ImmutableMap below. Every entry
        // uses PbDefaultable.getDefault(), so no function sets its own duration here.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_NETWORK_INTERFACE_CONFIGS_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(PUT_NETWORK_INTERFACE_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REMOVE_NETWORK_INTERFACE_CONFIG_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Overload without a trace anchor; it passes an empty optional, so the trace stream can be
     * anchored later through completeAnchor.
     */
    public static NetworkInterfaceConfigsRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendSelectionService backendSelectionService) {
        return newInstance(rpcFunctionRegistrar, userManagement, backendSelectionService, PbOptional.empty());
    }

    /**
     * Overload that wraps a given anchor factory so that Imp anchors its trace stream during
     * construction.
     */
    public static NetworkInterfaceConfigsRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        return newInstance(rpcFunctionRegistrar, userManagement, backendSelectionService, PbOptional.of(anchorFactory));
    }

    /**
     * Every overload funnels into this one. A null optional is rejected by Imp's constructor,
     * while an empty optional just leaves the stream unanchored for now.
     */
    public static NetworkInterfaceConfigsRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new NetworkInterfaceConfigsRpcService(
                rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    }

    /**
     * Created in the constructor and cleaned up only in onRelease; the wrapper never hands it out,
     * so it holds Imp's only outside reference.
     */
    private final Imp imp;

    private NetworkInterfaceConfigsRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                                              BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
    }

    /**
     * Holds the wrapper's monitor while Imp.completeAnchor takes Imp's own monitor, so locks are
     * always taken wrapper first and Imp second on this path.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The task is halted before Imp is cleaned up, because Imp.halt calls checkReleased and so
     * must run while imp is still alive. Halting first also stops the task from running against an
     * Imp whose references are being released.
     */
    @Override
    protected void onRelease() {
        imp.halt();

        References.cleanup(imp);
    }

    /**
     * Does all request handling. The trace stream, the task, the queue and the pending operations
     * list are created here. The registrar, user management and backend selection are retained
     * here, and all of them are released in onRelease. TaskFunc.run and the operations' process
     * methods all run under isMonitor.
     */
    static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * start runs only after the constructor has finished, so the task gets a fully built
         * closure. The functions are already registered by then, so requests that arrive in
         * between wait in the queue until start adds the alertable.
         */
        public static Imp newInstance(
                RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);

            instance.start();

            return instance;
        }

        /**
         * Every log line of this service and its operations goes here. Each request gets a child
         * anchor factory from it, and the backend's config service gets a parent anchor factory
         * from it.
         */
        private final TraceStream isTrs;
        /**
         * Runs TaskFunc. It is woken by the queue's poll alertable and by the end signalables that
         * the pending operations add to their futures.
         */
        private final Task isTask;

        /**
         * Each of these is retained once in the constructor and cleaned up once in onRelease.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * One queue is shared by all three functions; TaskFunc.run dispatches on the request's
         * function.
         */
        private final RpcRequestQueue intRequestQueue;
        /**
         * Holds Put and Remove operations while they wait on backend futures; the list is
         * processed at the end of every task run.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations;

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                    BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // anchorFactory is an optional, so an absent factory is allowed but a null reference
            // is not.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.isTrs = Trace.newStream(NetworkInterfaceConfigsRpcService.class);
            this.isTask = Task.newInstance(new TaskFunc());

            this.intRequestQueue = RpcRequestQueue.newInstance();
            this.intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

            // With a factory the stream is anchored now; without one it stays unanchored until
            // completeAnchor is called.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // The queue must already exist here, because all three functions are bound to it
            // during registration.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixRpcFunctionRegistrar.addFunction(GET_NETWORK_INTERFACE_CONFIGS_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(PUT_NETWORK_INTERFACE_CONFIG_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(REMOVE_NETWORK_INTERFACE_CONFIG_FUNCTION, intRequestQueue);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        /**
         * The argument is checked before the monitor is taken, so a null factory fails without
         * locking.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Takes the same monitor as TaskFunc.run, so halt waits for a run in progress to finish
         * before stopping the task.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Order matters. Functions are unregistered first so no new requests reach the queue. The
         * task's alertable is then detached and the queue cleared. The pending operations are
         * cleaned up next, and each one gives back its exclusive access in its own onRelease. The
         * retained dependencies follow, and the trace stream is released last because this method
         * writes to it first.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                fixRpcFunctionRegistrar.removeFunction(GET_NETWORK_INTERFACE_CONFIGS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(PUT_NETWORK_INTERFACE_CONFIG_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(REMOVE_NETWORK_INTERFACE_CONFIG_FUNCTION);

                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                intRequestQueue.clear();
                References.cleanup(intPendingOperations);

                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                References.cleanup(isTrs);
            }
        }

        /**
         * Sets this Imp as the task's closure, then makes the queue wake the task once it can be
         * polled.
         */
        private void start() {
            isTask.setClosure(this);

            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * The task's only function: each run drains the request queue, then advances the pending
         * operations.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Runs under Imp's monitor, so it never overlaps halt, completeAnchor or
                // onRelease, and process calls on operations made below see consistent state.
                synchronized (isMonitor) {
                    checkReleased();

                    // Drains the queue until poll returns empty, so one wake-up handles every
                    // request queued so far.
                    while (true) {
                        // The polled optional is cleaned up in the finally block whether or not it
                        // holds a request, including when a handler throws.
                        PbOptional<RpcRequest> request = intRequestQueue.poll();

                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // The request is anchored before dispatch so that its own trace links
                            // under this service's stream.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // Matches by equals against the three registered functions. Any other
                            // function is logged as notable and answered with an internal server
                            // error, so the request is never left open.
                            if (request.get().getFunction().equals(GET_NETWORK_INTERFACE_CONFIGS_FUNCTION)) {
                                processGetNetworkInterfaceConfigs(request.get());
                            } else if (request.get().getFunction().equals(PUT_NETWORK_INTERFACE_CONFIG_FUNCTION)) {
                                processPutNetworkInterfaceConfig(request.get());
                            } else if (request.get().getFunction().equals(REMOVE_NETWORK_INTERFACE_CONFIG_FUNCTION)) {
                                processRemoveNetworkInterfaceConfig(request.get());
                            } else {
                                isTrs.setNotable();
                                isTrs.appendFmt(
                                        getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            References.cleanup(request);
                        }
                    }

                    // The alertable is added again once the queue is empty, as start did at first,
                    // so the task is woken for requests that arrive later.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());

                    // Runs after draining, so operations created in this run get their first
                    // process call at once. It also runs when only a future's end signal woke the
                    // task.
                    intPendingOperations.processAll();
                }
            }

            /**
             * Needs user interface ACCESS plus configuration mode READ_ACCESS. The looked-up user
             * is cleaned up in the finally block on both the refused path and the allowed path.
             */
            private void processGetNetworkInterfaceConfigs(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {
                    Permissions permissions = User.getPermissions(user);

                    // Both checks must pass. For example, a user with user interface access whose
                    // configuration mode lacks read access gets a no-permission error, and the
                    // session is not refreshed.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                            !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetNetworkInterfaceConfigs", "User has no permission to get " +
                                "the network interface configurations. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to get the network interface configurations"));

                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // The session is refreshed only for callers who passed the permission check.
                request.sessionOrCreateSession().refresh();

                // A read calls get() directly, with no exclusive access and no pending operation,
                // so the reply reflects whatever table the backend holds at this moment.
                Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try {
                    PbOptional<NetworkInterfaceConfigTableSystemData> networkInterfaceConfigs =
                            backend.anynodeConfigService().networkInterfaceConfigs().get();

                    // A present table is returned under the key "networkInterfaceConfigs". An
                    // absent table completes the request with no payload, so clients must handle
                    // an empty reply.
                    if (networkInterfaceConfigs.isPresent()) {
                        PbStore.Builder payload = PbStore.Builder.newInstance();

                        payload.setStore("networkInterfaceConfigs", networkInterfaceConfigs.get().store());

                        request.complete(payload.build());
                    } else {
                        request.complete();
                    }
                } finally {
                    // The backend reference is dropped in the finally block even if get or
                    // complete throws.
                    References.cleanup(backend);
                }
            }

            /**
             * Same flow as the read, but it needs READ_WRITE_ACCESS in configuration mode. After
             * validation it only creates an operation; the write happens later in
             * PutNetworkInterfaceConfigOperation.process.
             */
            private void processPutNetworkInterfaceConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {
                    Permissions permissions = User.getPermissions(user);

                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                            !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processPutNetworkInterfaceConfig", "User has no permission to set " +
                                "the network interface configurations. User: %s", User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to set the network interface configurations."));

                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // Any case in which fromString yields no identifier ends the request as a bad
                // request before any backend work is started.
                PbOptional<PbIdentifier> systemIdentifier =
                        PbIdentifier.fromString(request.getPayload().getValue("systemIdentifier"));

                if (systemIdentifier.isPresent() == false) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processPutNetworkInterfaceConfig",
                            "Putting the network interface configuration failed. Missing systemIdentifier parameter.");

                    request.completeWithBadRequest();

                    return;
                }

                // The "value" store must be present and must restore into a
                // NetworkInterfaceConfig; both a missing store and a restoration failure give a
                // bad request.
                PbOptional<PbStore> valueStore = request.getPayload().getStore("value");

                if (!valueStore.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processPutNetworkInterfaceConfig",
                            "Putting the network interface configuration failed. Missing value parameter.");

                    request.completeWithBadRequest();

                    return;
                }

                // value is assigned only inside the try block; the catch block returns, so value
                // is always set after it.
                NetworkInterfaceConfig value;

                try {
                    value = NetworkInterfaceConfig.restore(valueStore.get());
                } catch (PbRestorationException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "processPutNetworkInterfaceConfig",
                            "Putting the network interface configuration failed. Missing value parameter.", e, false);

                    request.completeWithBadRequest();

                    return;
                }

                // The operation retains the request and the backend itself, so the local backend
                // reference and the local operation reference are both dropped right after add,
                // and the pending list keeps the operation alive until it finishes.
                Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try {
                    PutNetworkInterfaceConfigOperation operation =
                        new PutNetworkInterfaceConfigOperation(Imp.this, request, backend,
                                systemIdentifier.get(), value);

                    try {
                        intPendingOperations.add(operation);
                    } finally {
                        References.cleanup(operation);
                    }
                } finally {
                    References.cleanup(backend);
                }
            }

            /**
             * Needs the same READ_WRITE_ACCESS as put. The entry to remove is named by its
             * interface identifier, not by a config value.
             */
            private void processRemoveNetworkInterfaceConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {
                    Permissions permissions = User.getPermissions(user);

                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                            !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processRemoveNetworkInterfaceConfig",
                                "User has no permission to set the network interface configurations. User: %s",
                                User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                                "No permission to set the network interface configurations."));

                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                PbOptional<PbIdentifier> systemIdentifier =
                        PbIdentifier.fromString(request.getPayload().getValue("systemIdentifier"));

                if (systemIdentifier.isPresent() == false) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processRemoveNetworkInterfaceConfig",
                            "Removing the network interface configuration failed. Missing systemIdentifier parameter.");

                    request.completeWithBadRequest();

                    return;
                }

                // The interface identifier is used as a raw string without parsing; only its
                // presence is checked here.
                PbOptional<String> interfaceIdentifier = request.getPayload().getValue("interfaceIdentifier");

                if (!interfaceIdentifier.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processRemoveNetworkInterfaceConfig",
                        "Removing the network interface configuration failed. Missing interfaceIdentifier parameter.");

                    request.completeWithBadRequest();

                    return;
                }

                // Same ownership pattern as put: after add, the pending list holds the only
                // reference this method created.
                Backend<?, ?> backend = fixBackendSelectionService.getBackend();
                try {
                    RemoveNetworkInterfaceConfigOperation operation =
                            new RemoveNetworkInterfaceConfigOperation(Imp.this, request, backend,
                                systemIdentifier.get(), interfaceIdentifier.get());

                    try {
                        intPendingOperations.add(operation);
                    } finally {
                        References.cleanup(operation);
                    }
                } finally {
                    References.cleanup(backend);
                }
            }
        }

        /**
         * Pending operation that runs in three phases over repeated process calls. First it waits
         * for exclusive access. Next it reads the table, adds or replaces fixValue and starts set.
         * Last it waits for the set result and completes the request. The int fields record which
         * phase has been reached, so each call resumes where the last one stopped.
         */
        private static final class PutNetworkInterfaceConfigOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                            PutNetworkInterfaceConfigOperation.class);

            private final Imp fixClosure;
            private final RpcRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private final PbIdentifier fixSystemIdentifier;
            private final NetworkInterfaceConfig fixValue;
            /**
             * A fresh random token for each operation; the same token is used for the acquire, the
             * set and the release.
             */
            private final ExclusiveAccessToken fixToken;
            /**
             * Started in the constructor, so the acquire is already running before the operation
             * is first processed.
             */
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireExclusiveAccess;

            /**
             * Becomes true once the acquire has succeeded. intPutNetworkInterfaceConfigsResult
             * stays null until set has been started.
             */
            private boolean intExclusiveAccess;
            private PbFutureResult<NetworkInterfaceConfigTableSystemData, PbException>
                    intPutNetworkInterfaceConfigsResult;

            public PutNetworkInterfaceConfigOperation(
                    Imp closure, RpcRequest request, Backend<?, ?> backend, PbIdentifier systemIdentifier,
                    NetworkInterfaceConfig value) {
                super(SORT);

                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
                PbArguments.checkNotNull(value, "value");

                this.fixClosure = closure;
                this.fixRequest = References.retain(request);
                this.fixBackend = References.retain(backend);
                this.fixSystemIdentifier = systemIdentifier;
                this.fixValue = value;
                this.fixToken = ExclusiveAccessToken.newRandomInstance();

                // Anchors the backend's config service under this service's trace stream before
                // the first call on it.
                this.fixBackend.anynodeConfigService().completeAnchor(fixClosure.isTrs.parentAnchorFactory());

                fixClosure.isTrs.append(getClass(), "",
                        "Acquiring exclusive access for anynode service network interface configurations...");
                this.fixAcquireExclusiveAccess =
                        this.fixBackend.anynodeConfigService().networkInterfaceConfigs().acquireExclusiveAccess(
                                this.fixToken, true, ExclusiveAccessPriority.STANDARD);
                // When the acquire ends, the task is signalled, and its run calls processAll,
                // which calls process again.
                this.fixAcquireExclusiveAccess.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();

                    // A request already completed elsewhere ends the operation at once; returning
                    // true lets the pending list drop it without touching the backend, and onRelease
                    // gives back any exclusive access.
                    if (fixRequest.isCompleted()) {
                        return true;
                    }

                    // Phase one: returns false to keep waiting until the acquire future has ended.
                    if (!intExclusiveAccess) {
                        if (!fixAcquireExclusiveAccess.isEnd()) {
                            return false;
                        }

                        try {
                            // The acquire result value is ignored; only a thrown PbException
                            // matters. A failure completes the request with a reason error and
                            // ends the operation.
                            fixAcquireExclusiveAccess.get();
                        } catch (PbException e) {
                            String errorMsg =
                                    "Acquiring exclusive access for anynode service network interface configurations " +
                                    "failed.";

                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);

                            this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                            return true;
                        }

                        fixClosure.isTrs.append(getClass(), "process",
                                "Acquiring exclusive access for anynode service network interface configurations " +
                                "successful.");

                        intExclusiveAccess = true;
                    }

                    // Phase two runs only once, because it leaves
                    // intPutNetworkInterfaceConfigsResult non-null or returns after completing the
                    // request.
                    if (intPutNetworkInterfaceConfigsResult == null) {
                        // The table is read only after exclusive access is held, and the edited
                        // copy is written back with the same token.
                        NetworkInterfaceConfigTableSystemData configs =fixBackend.anynodeConfigService()
                                .networkInterfaceConfigs().get().orElse(null);

                        if (configs == null) {
                            String errorMsg =
                                    "The anynode service network interface configurations are unavailable.";

                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.append(getClass(), "process", errorMsg);

                            this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                            return true;
                        }

                        // Edits a copy made by a builder from the current data. add returns the
                        // entry it displaced, so a present result means an existing configuration
                        // was replaced, and the log lines record which case happened.
                        NetworkInterfaceConfigTable.Builder configsBuilder =
                                configs.getData().newBuilder();
                        PbOptional<NetworkInterfaceConfig> old = configsBuilder.add(fixValue);

                        if (old.isPresent()) {
                            fixClosure.isTrs.appendFmtBuffer(getClass(), "",
                                    "Replacing network interface configuration. InterfaceIdentifier: %s", fixValue.store(),
                                    false, fixValue.getInterfaceIdentifier());
                        } else {
                            fixClosure.isTrs.appendFmtBuffer(getClass(), "",
                                    "Adding network interface configuration. InterfaceIdentifier: %s", fixValue.store(),
                                    false, fixValue.getInterfaceIdentifier());
                        }

                        fixClosure.isTrs.append(getClass(), "",
                                "Setting the anynode service network interface configurations...");
                        // Writes the whole rebuilt table, not just the one entry, for the given
                        // system identifier. The result future signals the task when it ends.
                        intPutNetworkInterfaceConfigsResult =
                            fixBackend.anynodeConfigService().networkInterfaceConfigs().set(
                                        fixToken, fixSystemIdentifier, configsBuilder.build());
                        intPutNetworkInterfaceConfigsResult.addEndSignalable(fixClosure.isTask.asSignalable());
                    }

                    // Phase three: keeps returning false until the set future has ended.
                    if (!intPutNetworkInterfaceConfigsResult.isEnd()) {
                        return false;
                    }

                    try {
                        intPutNetworkInterfaceConfigsResult.get();
                    } catch (PbException e) {
                        String errorMsg = "Setting the anynode service network interface configurations failed.";

                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);

                        fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                        return true;
                    }

                    fixClosure.isTrs.append(getClass(), "process",
                            "Setting the anynode service network interface configurations was successful.");

                    // Success completes the request without a payload; the table returned by set
                    // is not used.
                    fixRequest.complete();

                    return true;
                }
            }

            /**
             * Detaches the task from both futures so that a later end signal does not wake the
             * task for this operation. The set future exists only if phase two got that far, hence
             * the null check.
             */
            @Override
            protected void onRelease() {
                fixAcquireExclusiveAccess.removeEndSignalable(fixClosure.isTask.asSignalable());
                if (intPutNetworkInterfaceConfigsResult != null) {
                    intPutNetworkInterfaceConfigsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }

                // Exclusive access is released here, however the operation ended; a release with
                // this token also aborts its acquire if that is still pending.
                fixBackend.anynodeConfigService().networkInterfaceConfigs().releaseExclusiveAccess(fixToken);

                // Drops the references retained in the constructor; fixClosure was never retained,
                // so it is not cleaned up.
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
            }
        }

        /**
         * Same three phases as the put operation, but the entry is removed by interface
         * identifier. If no entry matches, no set call is made.
         */
        private static final class RemoveNetworkInterfaceConfigOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                            RemoveNetworkInterfaceConfigOperation.class);

            private final Imp fixClosure;
            private final RpcRequest fixRequest;
            private final Backend<?, ?> fixBackend;
            private final PbIdentifier fixSystemIdentifier;
            private final String fixInterfaceIdentifier;
            private final ExclusiveAccessToken fixToken;
            private final PbFutureResult<PbOptional<Void>, PbException> fixAcquireExclusiveAccess;

            private boolean intExclusiveAccess;
            /**
             * Set when remove finds no entry. In that case intPutNetworkInterfaceConfigsResult
             * stays null and phase three is skipped.
             */
            private boolean intInterfaceIdentifierNotFound;
            private PbFutureResult<NetworkInterfaceConfigTableSystemData, PbException>
                    intPutNetworkInterfaceConfigsResult;

            public RemoveNetworkInterfaceConfigOperation(
                    Imp closure, RpcRequest request, Backend<?, ?> backend, PbIdentifier systemIdentifier,
                    String interfaceIdentifier) {
                super(SORT);

                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(backend, "backend");
                PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

                this.fixClosure = closure;
                this.fixRequest = References.retain(request);
                this.fixBackend = References.retain(backend);
                this.fixSystemIdentifier = systemIdentifier;
                this.fixInterfaceIdentifier = interfaceIdentifier;
                this.fixToken = ExclusiveAccessToken.newRandomInstance();

                this.fixBackend.anynodeConfigService().completeAnchor(fixClosure.isTrs.parentAnchorFactory());

                fixClosure.isTrs.append(getClass(), "",
                        "Acquiring exclusive access for anynode service network interface configurations...");
                this.fixAcquireExclusiveAccess =
                        this.fixBackend.anynodeConfigService().networkInterfaceConfigs().acquireExclusiveAccess(
                                this.fixToken, true, ExclusiveAccessPriority.STANDARD);
                this.fixAcquireExclusiveAccess.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            @Override
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();

                    // As in put, a request that is already completed ends the operation with no
                    // further backend work.
                    if (fixRequest.isCompleted()) {
                        return true;
                    }

                    if (!intExclusiveAccess) {
                        if (!fixAcquireExclusiveAccess.isEnd()) {
                            return false;
                        }

                        try {
                            fixAcquireExclusiveAccess.get();
                        } catch (PbException e) {
                            String errorMsg =
                                    "Acquiring exclusive access for anynode service network interface configurations " +
                                            "failed.";

                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);

                            this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                            return true;
                        }

                        fixClosure.isTrs.append(getClass(), "process",
                                "Acquiring exclusive access for anynode service network interface configurations " +
                                        "successful.");

                        intExclusiveAccess = true;
                    }

                    // Phase two runs once: afterwards either the set future is non-null or the
                    // not-found flag is set, and either one keeps this block from running again.
                    if (intPutNetworkInterfaceConfigsResult == null && !intInterfaceIdentifierNotFound) {
                        NetworkInterfaceConfigTableSystemData configs =fixBackend.anynodeConfigService()
                                .networkInterfaceConfigs().get().orElse(null);

                        if (configs == null) {
                            String errorMsg =
                                    "The anynode service network interface configurations are unavailable.";

                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.append(getClass(), "process", errorMsg);

                            this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                            return true;
                        }

                        NetworkInterfaceConfigTable.Builder configsBuilder =
                                configs.getData().newBuilder();
                        // The log records the removed entry's stored form, taken from the returned
                        // old value.
                        PbOptional<NetworkInterfaceConfig> old = configsBuilder.remove(fixInterfaceIdentifier);

                        if (old.isPresent()) {
                            fixClosure.isTrs.appendFmtBuffer(getClass(), "",
                                    "Removing network interface configuration. InterfaceIdentifier: %s", old.get().store(),
                                    false, fixInterfaceIdentifier);

                            fixClosure.isTrs.append(getClass(), "",
                                    "Setting the anynode service network interface configurations...");
                            intPutNetworkInterfaceConfigsResult =
                                    fixBackend.anynodeConfigService().networkInterfaceConfigs().set(
                                            fixToken, fixSystemIdentifier, configsBuilder.build());
                            intPutNetworkInterfaceConfigsResult.addEndSignalable(fixClosure.isTask.asSignalable());
                        } else {
                            // Nothing to remove, so the table is left unchanged and the request still succeeds.
                            fixClosure.isTrs.appendFmt(getClass(), "",
                                    "Network interface configuration not found. InterfaceIdentifier: %s",
                                    fixInterfaceIdentifier);

                            intInterfaceIdentifierNotFound = true;
                        }
                    }

                    // When this block is reached, the set future is non-null, because phase two
                    // either started set or returned after completing the request.
                    if (!intInterfaceIdentifierNotFound) {
                        if (!intPutNetworkInterfaceConfigsResult.isEnd()) {
                            return false;
                        }

                        try {
                            intPutNetworkInterfaceConfigsResult.get();
                        } catch (PbException e) {
                            String errorMsg = "Setting the anynode service network interface configurations failed.";

                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.appendBuffer(getClass(), "process", errorMsg, e, false);

                            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(errorMsg));

                            return true;
                        }

                        fixClosure.isTrs.append(getClass(), "process",
                                "Setting the anynode service network interface configurations was successful.");
                    }

                    // Reached both after a successful set and on the not-found path, so removing a
                    // missing entry still reports success.
                    fixRequest.complete();

                    return true;
                }
            }

            @Override
            protected void onRelease() {
                // On the not-found path the set future was never created, so only the acquire
                // future is always detached here.
                fixAcquireExclusiveAccess.removeEndSignalable(fixClosure.isTask.asSignalable());
                if (intPutNetworkInterfaceConfigsResult != null) {
                    intPutNetworkInterfaceConfigsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }

                // Exclusive access is released here, however the operation ended; a release with
                // this token also aborts its acquire if that is still pending.
                fixBackend.anynodeConfigService().networkInterfaceConfigs().releaseExclusiveAccess(fixToken);

                // Drops the backend and request references retained in the constructor.
                References.cleanup(fixBackend);
                References.cleanup(fixRequest);
            }
        }
    }
}
