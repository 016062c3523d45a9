/*
 * Exposes three RPC functions that start, stop and query backend data uploads, and each of them
 * first checks that the caller's user-interface permissions include ACCESS. The public wrapper
 * owns a reference-counted Imp that registers all three functions against one request queue. When
 * that queue can be polled it alerts a Task, whose TaskFunc drains every pending request under the
 * Imp monitor and dispatches on the function. Start creates an upload connection and a
 * BackendDataUploadPeer stored under the connection's file identifier; stop removes that entry and
 * get reads it. Releasing the wrapper halts the task first and then drops the Imp, which
 * unregisters the functions and releases what it holds.
 */
package de.galberex.anfe.backend_upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.IpcBackendData;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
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

import java.util.HashMap;

import lombok.val;

public final class BackendDataUploadRpcService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendDataUploadRpcService.class);
    /**
     * Gives each of the three functions a default duration setting; it is filled once by the
     * static block below and cannot be changed afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    private static final RpcFunction START_BACKEND_DATA_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_START_BACKEND_DATA_UPLOAD");
    private static final RpcFunction STOP_BACKEND_DATA_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_STOP_BACKEND_DATA_UPLOAD");
    private static final RpcFunction GET_BACKEND_DATA_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_BACKEND_DATA_UPLOAD");

    static {
        final var rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(START_BACKEND_DATA_UPLOAD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(STOP_BACKEND_DATA_UPLOAD_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_BACKEND_DATA_UPLOAD_FUNCTION, PbDefaultable.getDefault());
        // Copying into an ImmutableMap freezes the map, so the HashMap builder is not reachable
        // once the class is initialised.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Passes an empty anchor factory, so no trace anchor is completed at construction;
     * completeAnchor can supply one later.
     */
    public static BackendDataUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                          IdBasedFileUploadRegistration fileUploadRegistration,
                                                          UserManagement userManagement) {
        return BackendDataUploadRpcService.newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, PbOptional.empty());
    }

    public static BackendDataUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                          IdBasedFileUploadRegistration fileUploadRegistration,
                                                          UserManagement userManagement,
                                                          TraceAnchorFactory anchorFactory) {
        return BackendDataUploadRpcService.newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, PbOptional.of(anchorFactory));
    }

    /**
     * Every overload ends here, so any construction creates and starts the Imp.
     */
    public static BackendDataUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                          IdBasedFileUploadRegistration fileUploadRegistration,
                                                          UserManagement userManagement,
                                                          PbOptional<TraceAnchorFactory> anchorFactory) {
        return new BackendDataUploadRpcService(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
    }

    private final Imp imp;

    /**
     * Because Imp.newInstance also starts it, the functions are registered and the queue is
     * watched before newInstance returns.
     */
    private BackendDataUploadRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                                        IdBasedFileUploadRegistration fileUploadRegistration,
                                        UserManagement userManagement,
                                        PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        this.imp = Imp.newInstance(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
    }

    /**
     * Runs under the wrapper's monitor with a released check, then forwards to the Imp, which
     * takes its own monitor and checks again.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // The task is halted before the Imp reference is dropped because Imp.halt calls
        // checkReleased. If cleanup ran first and released the last reference, the halt would
        // fail.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Holds all working state: the registrar, upload registration, user management, the request
     * queue, the peer map, the task and the trace stream.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                      IdBasedFileUploadRegistration fileUploadRegistration,
                                      UserManagement userManagement,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
            // start runs after the constructor returns, so the task is wired to a fully built
            // instance before the queue can alert it.
            Imp instance = new Imp(rpcFunctionRegistrar, fileUploadRegistration, userManagement, anchorFactory);
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(BackendDataUploadRpcService.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final IdBasedFileUploadRegistration fixFileUploadRegistration;
        private final UserManagement fixUserManagement;
        /**
         * One queue is shared by all three functions; TaskFunc tells the requests apart by their
         * function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Maps a file identifier to its peer. Once start has released its local reference, this
         * map entry is what keeps the peer.
         */
        private final ReferenceCountedObjectMap.Builder<Integer, BackendDataUploadPeer> intPeers =
                ReferenceCountedObjectMap.Builder.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                    IdBasedFileUploadRegistration fileUploadRegistration,
                    UserManagement userManagement,
                    PbOptional<TraceAnchorFactory> anchorFactory) {

            super(SORT);

            // The optional itself must be non-null even when it is empty.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(fileUploadRegistration, "fileUploadRegistration");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Retained here and released in onRelease; all three functions are routed to the same
            // queue.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(BackendDataUploadRpcService.START_BACKEND_DATA_UPLOAD_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(BackendDataUploadRpcService.STOP_BACKEND_DATA_UPLOAD_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(BackendDataUploadRpcService.GET_BACKEND_DATA_UPLOAD_FUNCTION, intRequestQueue);

            this.fixFileUploadRegistration = References.retain(fileUploadRegistration);
            this.fixUserManagement = References.retain(userManagement);
        }

        /**
         * Lets a caller attach the trace stream to an anchor after construction, when none was
         * given to newInstance.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Logs and halts the task under the monitor; checkReleased makes this fail once the Imp
         * has been released.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                isTrs.append(getClass(), "execute", "Task halt.");
                isTask.halt();
            }
        }

        /**
         * Unregistering the functions comes first so that no new requests reach the queue. Next
         * the task is detached from the queue's alert, then the collaborators, the queue and the
         * peer map are released. The trace stream goes last because the first step still logs to
         * it.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                fixRpcFunctionRegistrar.removeFunction(BackendDataUploadRpcService.START_BACKEND_DATA_UPLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(BackendDataUploadRpcService.STOP_BACKEND_DATA_UPLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(BackendDataUploadRpcService.GET_BACKEND_DATA_UPLOAD_FUNCTION);
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixFileUploadRegistration);
                References.cleanup(fixUserManagement);

                References.cleanup(intRequestQueue);
                References.cleanup(intPeers);

                References.cleanup(isTrs);
            }
        }

        /**
         * Sets the task's closure to this Imp and arms it to be alerted once the queue has a
         * request to poll.
         */
        private void start() {
            isTask.setClosure(this);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // The monitor is held for the whole drain, so request handling never overlaps
                // completeAnchor, halt or onRelease.
                synchronized (isMonitor) {
                    checkReleased();
                    // Polls until the queue is empty, so one alert handles every request that has
                    // queued up.
                    while (true) {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                // Breaking inside the try still runs the finally, so the empty
                                // optional is cleaned up as well.
                                break;
                            }

                            // Each request's trace is anchored as a child of this service's stream
                            // before it is handled.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            if (request.get().getFunction().equals(START_BACKEND_DATA_UPLOAD_FUNCTION)) {
                                processStartBackendDataUpload(request.get());

                            } else if (request.get().getFunction().equals(STOP_BACKEND_DATA_UPLOAD_FUNCTION)) {
                                processStopBackendDataUpload(request.get());

                            } else if (request.get().getFunction().equals(GET_BACKEND_DATA_UPLOAD_FUNCTION)) {
                                processGetBackendDataUpload(request.get());

                            } else {
                                // A function other than the three registered ones is logged as
                                // notable and answered with an internal server error.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                        request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Releases the request on every path, including early returns and
                            // exceptions from a handler.
                            References.cleanup(request);
                        }
                    }
                    // Re-arms the alert after the drain, in the same way start arms it at first.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            /**
             * Checks permission, refreshes or creates the session, opens a new upload and stores
             * its peer, then answers with the identifier. For example, if the new connection's
             * file identifier is 7, the response is identifier 7, and later stop or get calls with
             * 7 address this peer.
             */
            private void processStartBackendDataUpload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");
                // The looked-up user is released in the finally, whether or not the permission
                // check passes.
                final var user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    // Only the user-interface permission set is consulted; lacking ACCESS gives a
                    // no-permission error and nothing is created.
                    if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processStartBackendDataUpload", "User has no permission to start an IPC backend data upload. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to start an IPC backend data upload."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // The session is refreshed only after the permission check, so a rejected caller
                // does not refresh it.
                request.sessionOrCreateSession().refresh();

                final var connection = fixFileUploadRegistration.newUpload();
                try {
                    // The peer gets the request's event transfer session and the parent anchor
                    // factory of this stream.
                    final var peer = BackendDataUploadPeer.newInstance(connection, request.eventTransferSession(),
                            isTrs.parentAnchorFactory());
                    try {
                        intPeers.put(connection.getFileIdentifier(), peer);
                    } finally {
                        References.cleanup(peer);
                    }

                    isTrs.appendFmt(getClass(), "processStartBackendDataUpload", "IPC backend data upload started. Identifier: %d",
                            connection.getFileIdentifier());

                    final var payloadBuilder = PbStore.Builder.newInstance();
                    payloadBuilder.setValueInt("identifier", connection.getFileIdentifier());
                    request.complete(payloadBuilder.build());
                } finally {
                    // The local connection reference is released on every path, including when
                    // creating the peer or the put throws.
                    References.cleanup(connection);
                }
            }

            /**
             * Uses the same permission and session steps as start, then removes the peer named by
             * the identifier in the payload.
             */
            private void processStopBackendDataUpload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final var user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processStopBackendDataUpload", "User has no permission to stop an IPC backend data upload. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to stop an IPC backend data upload."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                final var identifier = request.getPayload().getValueInt("identifier");
                // A payload without an integer identifier is answered with bad request before the
                // map is touched.
                if (!identifier.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processStopBackendDataUpload", "Identifier parameter not found.");
                    request.completeWithBadRequest();
                    return;
                }

                // remove returns false for an unknown identifier. Stopping identifier 7 twice
                // succeeds the first time and gives bad request the second time.
                if (!intPeers.remove(identifier.get())) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processStopBackendDataUpload", "Invalid identifier. Identifier: %d",
                            identifier.get());
                    request.completeWithBadRequest();
                    return;
                }

                isTrs.appendFmt(getClass(), "processStopBackendDataUpload", "IPC backend data upload stopped. Identifier: %d",
                        identifier.get());
                // Success is answered with no payload.
                request.complete();
            }

            /**
             * Uses the same permission and session steps, then returns the stored backend data for
             * the named upload, if there is any.
             */
            private void processGetBackendDataUpload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final var user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetBackendDataUpload", "User has no permission to get the " +
                                        "IPC backend data upload data. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException
                                .newInstance("No permission to get the IPC backend data upload data."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                final var identifier = request.getPayload().getValueInt("identifier");
                if (!identifier.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "processGetBackendDataUpload", "Identifier parameter not found.");
                    request.completeWithBadRequest();
                    return;
                }

                // The data is read inside the try so that the peer reference can be released
                // before the response is built.
                PbOptional<IpcBackendData> backendData;
                final var peer = intPeers.get(identifier.get());
                try {
                    if (!peer.isPresent()) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetBackendDataUpload", "Invalid identifier. Identifier: %d",
                                identifier.get());
                        request.completeWithBadRequest();
                        return;
                    }

                    backendData = peer.get().getBackendData();
                } finally {
                    References.cleanup(peer);
                }

                isTrs.appendFmt(getClass(), "processGetBackendDataUpload", "IPC backend data upload data requested. Identifier: %d",
                        identifier.get());

                final var payloadBuilder = PbStore.Builder.newInstance();
                // With no backend data the request still succeeds, and the response is a store
                // without a backendData entry.
                if (backendData.isPresent()) {
                    payloadBuilder.setStore("backendData", backendData.get().store());
                }
                request.complete(payloadBuilder.build());
            }
        }
    }
}
