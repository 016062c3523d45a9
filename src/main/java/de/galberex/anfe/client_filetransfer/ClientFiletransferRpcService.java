/*
 * Exposes four RPC functions for client file transfer: starting a download of data sent by the
 * client, and starting, stopping and reading from uploads. The public class is a reference-counted
 * wrapper that owns one Imp and forwards to it. Imp registers all four functions with the
 * registrar so that they feed one request queue. A task wakes when that queue can be polled,
 * drains it under the object monitor and dispatches each request by function. It then runs pending
 * operations and drops download event services that have ended. Uploads are kept in a map keyed by
 * file identifier, so later stop and data requests can find them.
 */
package de.galberex.anfe.client_filetransfer;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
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

import java.util.HashMap;
import java.util.Iterator;

/**
 * Public face of the service. It holds no state of its own besides the Imp, and every operation
 * and the release path go through that Imp.
 */
public final class ClientFiletransferRpcService extends BaseReferenceCountedObject {

    // public

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    ClientFiletransferRpcService.class);
    /**
     * Maps each function this service handles to the default duration value. Filled once in the
     * static block and immutable afterwards, it lists the same four functions that Imp registers
     * and dispatches on.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    /**
     * These four constants are used as the RPC_FUNCTIONS keys, for registration in the Imp
     * constructor, for removal in Imp.onRelease and for dispatch in TaskFunc.run. A new function
     * has to appear in all four places.
     */
    private static final RpcFunction START_DOWNLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_START_CLIENT_DOWNLOAD_FUNCTION");
    private static final RpcFunction START_CLIENT_FILETRANSFER_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_START_CLIENT_FILETRANSFER_UPLOAD");
    private static final RpcFunction STOP_CLIENT_FILETRANSFER_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_STOP_CLIENT_FILETRANSFER_UPLOAD");
    private static final RpcFunction GET_CLIENT_FILETRANSFER_UPLOAD_DATA_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_CLIENT_FILETRANSFER_UPLOAD_DATA");

    /**
     * Builds a service with an empty anchor factory, so no trace anchor is completed at
     * construction; completeAnchor can supply one later.
     */
    public static ClientFiletransferRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            IdBasedFileDownloadRegistration downloadRegistration,
            IdBasedFileUploadRegistration fileUploadRegistration) {
        return newInstance(
                rpcFunctionRegistrar,
                userManagement,
                downloadRegistration,
                fileUploadRegistration,
                PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Wraps the given anchor factory in an optional, so Imp completes it against its trace stream
     * during construction.
     */
    public static ClientFiletransferRpcService
    newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            IdBasedFileDownloadRegistration downloadRegistration,
            IdBasedFileUploadRegistration fileUploadRegistration,
            TraceAnchorFactory anchorFactory) {
        return newInstance(
                rpcFunctionRegistrar,
                userManagement,
                downloadRegistration,
                fileUploadRegistration,
                PbOptional.of(anchorFactory));
    }

    /**
     * Every overload ends here. The instance returned already has its functions registered and its
     * task attached to the request queue, because Imp.newInstance starts Imp before returning.
     */
    public static ClientFiletransferRpcService newInstance(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            IdBasedFileDownloadRegistration downloadRegistration,
            IdBasedFileUploadRegistration fileUploadRegistration,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return
                new ClientFiletransferRpcService(
                        rpcFunctionRegistrar,
                        userManagement,
                        downloadRegistration,
                        fileUploadRegistration,
                        anchorFactory);
    }

    /**
     * Checks for release under the wrapper's monitor and then passes the factory on. Imp completes
     * it with its own trace stream, so the anchor links to the service's trace rather than to a
     * request.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    // Base

    static {
        // Built in a mutable HashMap and then copied into an ImmutableMap, so RPC_FUNCTIONS cannot
        // be changed after class initialisation. All four entries carry the default duration.
        HashMap<RpcFunction,PbDefaultable<PbDuration>> rpcFunctionsBuilder =
                new HashMap<RpcFunction,PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(
                START_DOWNLOAD_FUNCTION,
                PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(
                START_CLIENT_FILETRANSFER_UPLOAD_FUNCTION,
                PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(
                STOP_CLIENT_FILETRANSFER_UPLOAD_FUNCTION,
                PbDefaultable.<PbDuration>getDefault());
        rpcFunctionsBuilder.put(
                GET_CLIENT_FILETRANSFER_UPLOAD_DATA_FUNCTION,
                PbDefaultable.<PbDuration>getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Imp.newInstance both constructs and starts the implementation, so by the end of this
     * constructor requests for the four functions can already reach the queue.
     */
    private ClientFiletransferRpcService(
            RpcFunctionRegistrar rpcFunctionRegistrar,
            UserManagement userManagement,
            IdBasedFileDownloadRegistration downloadRegistration,
            IdBasedFileUploadRegistration fileUploadRegistration,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        this.imp =
                Imp
                .newInstance(
                        rpcFunctionRegistrar,
                        userManagement,
                        downloadRegistration,
                        fileUploadRegistration,
                        anchorFactory);
    }

    /**
     * Imp's task is halted first so it stops handling requests; only then is the wrapper's
     * reference to Imp dropped through References.cleanup.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    // data

    private final Imp imp;

    // others

    static final class Imp extends BaseReferenceCountedObject {

        /**
         * A separate sort for the inner object, so it is accounted apart from the wrapper that
         * owns it.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Construction and start are split. The constructor retains dependencies and registers
         * functions, while start sets the task closure and subscribes the task to the queue once
         * the object is fully built. Callers only ever receive a started instance.
         */
        public static Imp newInstance(
                RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement,
                IdBasedFileDownloadRegistration downloadRegistration,
                IdBasedFileUploadRegistration fileUploadRegistration,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance =
                    new Imp(
                            rpcFunctionRegistrar,
                            userManagement,
                            downloadRegistration,
                            fileUploadRegistration,
                            anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Rejects a null factory before taking the monitor, then completes the factory with this
         * Imp's trace stream, the same step the constructor takes for an optional factory.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task and records that in the trace. It is checked against release first, so it
         * belongs before onRelease, which is how the wrapper calls it.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * The optional anchor is completed first, so the trace stream is anchored before anything
         * else traces through it. All four functions are then registered against the one queue
         * this Imp owns. The download and upload registrations receive a parent anchor factory
         * from the same stream, which nests their traces under this service.
         */
        private Imp(
                RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement,
                IdBasedFileDownloadRegistration downloadRegistration,
                IdBasedFileUploadRegistration fileUploadRegistration,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // All functions share intRequestQueue; TaskFunc.run tells requests apart by comparing
            // getFunction with these constants.
            this.fixRpcFunctionRegistrar.addFunction(START_DOWNLOAD_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(START_CLIENT_FILETRANSFER_UPLOAD_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(STOP_CLIENT_FILETRANSFER_UPLOAD_FUNCTION, intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_CLIENT_FILETRANSFER_UPLOAD_DATA_FUNCTION, intRequestQueue);
            this.fixDownloadRegistration = References.retain(downloadRegistration);
            // Each registration is retained before it is anchored, and the retained field is the
            // reference released in onRelease.
            this.fixDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());
            this.fixUploadRegistration = References.retain(fileUploadRegistration);
            this.fixUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
            this.fixUserManagement = References.retain(userManagement);
        }

        /**
         * The functions are unregistered first so that no new requests are routed here. The task
         * is then detached from the queue, and only after that are the retained dependencies and
         * owned collections released, with the trace stream last.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                fixRpcFunctionRegistrar.removeFunction(START_DOWNLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(START_CLIENT_FILETRANSFER_UPLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(STOP_CLIENT_FILETRANSFER_UPLOAD_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_CLIENT_FILETRANSFER_UPLOAD_DATA_FUNCTION);
                // Removes the same alertable that start and each task run add, before the queue
                // itself is cleaned up.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(intRequestQueue);
                References.cleanup(intPendingOperations);
                References.cleanup(fixDownloadRegistration);
                References.cleanup(fixUploadRegistration);
                References.cleanup(intDownloadEventServices);
                References.cleanup(intPeers);
                References.cleanup(isTrs);
            }
        }

        // private

        private void start() {
            // Runs after the constructor has completed, so the closure handed to the task is a
            // fully initialised Imp.
            this.isTask.setClosure(this);
            // Subscribes the task to the queue, so that a pollable queue wakes the task and
            // TaskFunc.run drains it.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Service-level trace stream shared by all handlers. Requests, download connections and
         * event services take child or parent anchors from it.
         */
        private final TraceStream isTrs =
                Trace.newStream(ClientFiletransferRpcService.class);

        /**
         * The task runs TaskFunc.run whenever it is woken; halt stops it.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Holds the same monitor as completeAnchor, halt and onRelease, so request
                // handling never interleaves with those calls. A released Imp is refused before
                // any polling.
                synchronized (isMonitor) {
                    checkReleased();
                    // Polls until the queue yields an empty optional. The finally block cleans up
                    // every polled optional, including the empty one that ends the loop and any
                    // request whose handler throws.
                    for (;;) {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }
                            // Anchors each request's trace as a child of the service stream before
                            // the handler runs, so handler traces are linked to the service.
                            request.get().completeAnchor(isTrs.childAnchorFactory());
                            if (request.get().getFunction().equals(START_DOWNLOAD_FUNCTION)) {
                                processStartDownload(request.get());
                            } else if (request.get().getFunction().equals(START_CLIENT_FILETRANSFER_UPLOAD_FUNCTION)) {
                                processStartUpload(request.get());
                            } else if (request.get().getFunction().equals(STOP_CLIENT_FILETRANSFER_UPLOAD_FUNCTION)) {
                                processStopUpload(request.get());
                            } else if (request.get().getFunction().equals(GET_CLIENT_FILETRANSFER_UPLOAD_DATA_FUNCTION)) {
                                processGetUploadData(request.get());
                            } else {
                                // A function without a handler is marked notable in the trace and
                                // answered with an internal server error, so the caller never
                                // waits without a reply.
                                isTrs.setNotable();
                                isTrs.appendFmt(
                                        getClass(),
                                        "run",
                                        "Unexpected request: %s",
                                        request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            References.cleanup(request);
                        }
                    }
                    // Subscribes the task again after the queue has been drained, in the same way
                    // as start, so that later requests wake it.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                    // Pending operations and finished download services are handled on every run,
                    // after all queued requests.
                    intPendingOperations.processAll();
                    processDownloadEventServices();
                }
            }

            /**
             * Checks the user's access and refreshes the session, then decodes the payload into a
             * file name and data. It opens a download connection, sets the name and a size equal
             * to the data's size (for example, 1024 bytes of data gives a file size of 1024), and
             * starts sending. The send future and identifier go to an event service that reports
             * on the request's event session, and the identifier is returned under
             * "downloadIdentifier".
             */
            private void processStartDownload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");
                // check permission
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    // The download check, like the upload handlers, accepts any user interface
                    // privilege that includes ACCESS.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        // Unlike the upload handlers, the refusal is traced on the request's own
                        // stream instead of the service stream.
                        request.traceStream().setNotable();
                        request.traceStream().appendFmt(
                                getClass(),
                                "handle",
                                "User has no permission to open a file transfer. User: %s",
                                User.getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to open a file transfer."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
                // The session is refreshed only once the permission check has passed; refused
                // requests leave it untouched.
                request.sessionOrCreateSession().refresh();
                ClientFiletransferDownloadRequestData requestData =
                        ClientFiletransferDownloadRequestData.restore(request.getPayload());
                // Declared outside the try so the identifier stays usable after the connection
                // reference is released, since it is needed for the reply.
                int identifier;
                IdBasedFileDownloadConnection downloadConnection =
                        fixDownloadRegistration.newDownload();
                try {
                    downloadConnection.completeAnchor(isTrs.childAnchorFactory());
                    identifier = downloadConnection.getFileIdentifier();
                    downloadConnection.setFileName(requestData.getFilename());
                    downloadConnection.setFileSize(requestData.getData().size());
                    PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> sendResult =
                            downloadConnection.send(requestData.getData());
                    // The event service holds the send future and identifier and reports progress
                    // on the caller's event session; it remains in intDownloadEventServices until
                    // isEnd returns true.
                    ClientFiletransferDownloadEventService
                            downloadEventService =
                                    ClientFiletransferDownloadEventService.newInstance(
                                            request.eventTransferSession(),
                                            sendResult,
                                            identifier,
                                            isTrs.parentAnchorFactory());
                    try {
                        // Once added, the local reference is released in finally, leaving the list
                        // as what keeps the service.
                        intDownloadEventServices.add(downloadEventService);
                    } finally {
                        References.cleanup(downloadEventService);
                    }
                } finally {
                    // The connection reference is dropped once the send has been started; the
                    // pending send is followed through the event service's future.
                    References.cleanup(downloadConnection);
                }
                PbStore.Builder payload = PbStore.Builder.newInstance();
                payload.setValue("downloadIdentifier", identifier);
                request.complete(payload.build());
            }
        }

        /**
         * Walks the list with an explicit iterator so that ended services can be removed in place;
         * services that have not ended stay for a later run.
         */
        private void processDownloadEventServices() {
            Iterator<ClientFiletransferDownloadEventService> iterator =
                    intDownloadEventServices.iterator();
            while (iterator.hasNext()) {
                ClientFiletransferDownloadEventService eventService =
                        iterator.next();
                if (eventService.isEnd()) {
                    iterator.remove();
                }
            }
        }

        /**
         * Checks access, refreshes the session and opens a new upload connection. It wraps the
         * connection and the caller's event session in a peer stored under the connection's file
         * identifier. That identifier is returned under "identifier" and is the key the stop and
         * data handlers later look up.
         */
        private void processStartUpload(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            // check permission
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processStartUpload",
                            "User has no permission to start upload. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance(
                                    "No permission to start upload."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            request.sessionOrCreateSession().refresh();
            IdBasedFileUploadConnection connection =
                    fixUploadRegistration.newUpload();
            try {
                ClientFiletransferUploadPeer clientFiletransferUpload =
                        ClientFiletransferUploadPeer.newInstance(
                                connection,
                                request.eventTransferSession(),
                                isTrs.parentAnchorFactory());
                try {
                    // The map keeps the peer under the file identifier; the local reference is
                    // released right after it is stored.
                    intPeers.put(connection.getFileIdentifier(), clientFiletransferUpload);
                } finally {
                    References.cleanup(clientFiletransferUpload);
                }
                isTrs.appendFmt(
                        getClass(),
                        "processStartUpload",
                        "Upload started. Identifier: %d",
                        connection.getFileIdentifier());
                PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                // Written as an int, which matches the getValueInt reads of "identifier" in
                // processStopUpload and processGetUploadData.
                payloadBuilder.setValueInt("identifier", connection.getFileIdentifier());
                request.complete(payloadBuilder.build());
            } finally {
                // The connection reference is released in finally after the reply has been sent.
                References.cleanup(connection);
            }
        }

        /**
         * Requires an int "identifier" in the payload and removes the matching peer. If start
         * returned 7, stopping with 7 removes that peer and completes with an empty reply. A
         * second stop with 7 finds nothing and gets a bad request, as does a request with no
         * identifier at all.
         */
        private void processStopUpload(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            // check permission
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processStopUpload",
                            "User has no permission to stop upload. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance(
                                    "No permission to stop upload."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            request.sessionOrCreateSession().refresh();
            PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
            if (!identifier.isPresent()) {
                isTrs.setNotable();
                isTrs.append(getClass(), "processStopUpload", "Identifier parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            // remove returning false means no peer is stored under that identifier, which covers
            // both unknown and already stopped uploads.
            if (!intPeers.remove(identifier.get())) {
                isTrs.setNotable();
                isTrs.appendFmt(
                        getClass(),
                        "processStopUpload",
                        "Invalid identifier. Identifier: %d",
                        identifier.get());
                request.completeWithBadRequest();
                return;
            }
            isTrs.appendFmt(getClass(), "processStopUpload", "Upload stopped. Identifier: %d", identifier.get());
            request.complete();
        }

        /**
         * Looks up the peer for the payload's int "identifier" and returns whatever data it
         * currently has. A missing identifier or an unknown peer gets a bad request. Data requests
         * leave the peer in the map, so they can be repeated until a stop request removes it.
         */
        private void processGetUploadData(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            // check permission
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetUploadData",
                            "User has no permission to get the upload data. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance(
                                    "No permission to get the upload data."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            request.sessionOrCreateSession().refresh();
            PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
            if (!identifier.isPresent()) {
                isTrs.setNotable();
                isTrs.append(getClass(), "processGetUploadData", "Identifier parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            // Declared outside the try so the data obtained from the peer survives the release of
            // the peer reference in finally.
            PbOptional<PbBuffer> data;
            PbOptional<ClientFiletransferUploadPeer> peer = intPeers.get(identifier.get());
            try {
                if (!peer.isPresent()) {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetUploadData",
                            "Invalid identifier. Identifier: %d",
                            identifier.get());
                    request.completeWithBadRequest();
                    return;
                }
                data = peer.get().getData();
            } finally {
                // Runs on every path, including the early return for an unknown identifier.
                References.cleanup(peer);
            }
            isTrs.appendFmt(getClass(), "processGetUploadData", "upload data requested. Identifier: %d", identifier.get());
            PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            // With no data available the reply is an empty store without a "data" entry, which the
            // caller can read as nothing to fetch yet.
            if (data.isPresent()) {
                payloadBuilder.setStore("data", data.get().store());
            }
            request.complete(payloadBuilder.build());
        }

        /**
         * Retained in the constructor and released in onRelease; the registrar reference is also
         * used there to unregister the functions.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final IdBasedFileDownloadRegistration fixDownloadRegistration;
        private final IdBasedFileUploadRegistration fixUploadRegistration;
        /**
         * Created with the object and owned by it; every entry point feeds requests into this
         * queue, which only TaskFunc.run drains.
         */
        private final RpcRequestQueue intRequestQueue =
                RpcRequestQueue.newInstance();
        /**
         * Drained on each task run through processAll and released in onRelease.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
                ReferenceCountedPendingOperationList.newInstance();
        /**
         * Download event services waiting for their transfer to end; pruned at the end of every
         * task run.
         */
        private final ReferenceCountedObjectList.Builder<ClientFiletransferDownloadEventService> intDownloadEventServices =
                ReferenceCountedObjectList.Builder.newInstance();
        /**
         * Active upload peers keyed by file identifier: written by processStartUpload, read by
         * processGetUploadData and removed by processStopUpload.
         */
        private final ReferenceCountedObjectMap.Builder<Integer,ClientFiletransferUploadPeer> intPeers =
                ReferenceCountedObjectMap.Builder.newInstance();

    }

}
