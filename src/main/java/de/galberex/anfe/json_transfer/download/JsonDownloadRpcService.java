/*
 * Exposes one RPC function that takes a JSON string from a request payload and offers it to the
 * caller as a file download, answering with the download's numeric identifier. The outer service
 * is a reference-counted shell around the inner Imp; its release halts Imp's task and then drops
 * Imp. Imp registers the function with the registrar, collects incoming requests in a queue and
 * drains them on a task that is woken when the queue can be polled. Imp's methods and the task
 * work under Imp's monitor. Each request is checked against the initiating user's permissions
 * before its payload is read.
 */
package de.galberex.anfe.json_transfer.download;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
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

/**
 * \brief Service for providing the user with JSON id based json downloads.
 *
 */
public final class JsonDownloadRpcService extends BaseReferenceCountedObject {
    // Interface functions

    public static JsonDownloadRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
        final UserManagement userManagement) {
        // Variant without tracing: passes an empty optional, so Imp creates no anchor for its
        // trace stream at construction.
        return newInstance(
            rpcFunctionRegistrar,
            backendDataExportDownloadRegistration,
            userManagement,
            PbOptional.<TraceAnchorFactory> empty());
    }

    /**
     * Wraps the given anchor factory in a present optional, so Imp's trace stream is anchored
     * during construction.
     */
    public static JsonDownloadRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
        final UserManagement userManagement,
        final TraceAnchorFactory anchorFactory) {
        return newInstance(
            rpcFunctionRegistrar,
            backendDataExportDownloadRegistration,
            userManagement,
            PbOptional.of(anchorFactory));
    }

    /**
     * Every overload ends here; because Imp.newInstance also starts Imp, the function is
     * registered and the task armed before this returns.
     */
    public static JsonDownloadRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
        final UserManagement userManagement,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new JsonDownloadRpcService(
            rpcFunctionRegistrar,
            backendDataExportDownloadRegistration,
            userManagement,
            anchorFactory);
    }

    /**
     * Sort under which instances of this service are reference counted.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, JsonDownloadRpcService.class);

    /**
     * Function name used both to register with the registrar and to recognise requests in
     * TaskFunc.run.
     */
    private static final RpcFunction EXPORT_JSON_FUNCTION = RpcFunction.newInstance("EXPORT_JSON_FUNCTION");

    /**
     * Functions this service exposes, each mapped to a duration setting; the only entry is
     * EXPORT_JSON_FUNCTION with the default duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    static {
        // Filled in a mutable HashMap and then copied into an ImmutableMap, so the published map
        // cannot be changed afterwards.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(EXPORT_JSON_FUNCTION, PbDefaultable.<PbDuration> getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Delegates to Imp under this object's monitor, so the anchor is created for Imp's trace
     * stream.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    // Internals

    private JsonDownloadRpcService(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
        final UserManagement userManagement,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The outer object owns the only reference it creates to Imp, and releases it in
        // onRelease.
        imp = Imp.newInstance(
            rpcFunctionRegistrar,
            backendDataExportDownloadRegistration,
            userManagement,
            anchorFactory);
    }

    /**
     * Halts Imp's task before dropping the reference, so the task is stopped while Imp is still
     * alive; Imp's own onRelease then unregisters the function and clears the queue.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    private final Imp imp;

    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Imp.class);

        /**
         * Construction and start are split so the task's closure and alertable are attached only
         * after the constructor has fully set up every field.
         */
        public static Imp newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp retrn = new Imp(
                rpcFunctionRegistrar,
                backendDataExportDownloadRegistration,
                userManagement,
                anchorFactory);
            retrn.start();
            return retrn;
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task; the request queue and registration stay in place until onRelease.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        /**
         * The function is removed from the registrar first so no new requests reach the queue,
         * then the task's alertable is detached and queued requests cleared before the held
         * references are released.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                fixRpcFunctionRegistrar.removeFunction(EXPORT_JSON_FUNCTION);
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
                intRequestQueue.clear();
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixJsonDataExportDownloadRegistration);
                References.cleanup(fixUserManagement);
                References.cleanup(intRequestQueue);
                References.cleanup(intPendingOperations);
                References.cleanup(isTrs);
            }
        }

        // Internal

        private final TraceStream isTrs = Trace.newStream(JsonDownloadRpcService.class);

        /**
         * The task runs TaskFunc.run whenever it is alerted.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        private final IdBasedFileDownloadRegistration fixJsonDataExportDownloadRegistration;

        private final UserManagement fixUserManagement;

        /**
         * Receives every request the registrar routes to EXPORT_JSON_FUNCTION.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        /**
         * Processed once at the end of each task run, after the queue has been drained.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList
            .newInstance();

        private Imp(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileDownloadRegistration backendDataExportDownloadRegistration,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(backendDataExportDownloadRegistration, "backendDataExportDownloadRegistration");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // The anchor is completed before the function is registered, so the trace stream is
            // anchored before any request can be queued.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(EXPORT_JSON_FUNCTION, intRequestQueue);
            fixJsonDataExportDownloadRegistration = References.retain(backendDataExportDownloadRegistration);
            // Places the download registration's trace under this service's trace stream.
            fixJsonDataExportDownloadRegistration.completeAnchor(isTrs.parentAnchorFactory());
            fixUserManagement = References.retain(userManagement);
        }

        private void start() {
            isTask.setClosure(this);
            // The alertable wakes the task when a request can be polled from the queue.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Polls until the queue is empty; each polled optional, including the empty
                    // one that ends the loop, is released in the finally block.
                    for (;;) {
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }
                            request.get().completeAnchor(isTrs.childAnchorFactory());
                            // Only EXPORT_JSON_FUNCTION is registered here, so any other function
                            // is traced as notable and answered with an internal server error.
                            if (request.get().getFunction().equals(EXPORT_JSON_FUNCTION)) {
                                processExportStaticUserDirectoryData(request.get());
                            } else {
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
                    // The alertable is added again after draining so that requests arriving later
                    // wake the task once more.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                    intPendingOperations.processAll();
                }
            }

            /**
             * Checks permissions, then reads the payload, creates a download and answers with its
             * identifier; each failing step completes the request with an error and returns early.
             */
            private void processExportStaticUserDirectoryData(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");
                // The lookup may find no user; User.getPermissions takes the optional as it is.
                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    // All three privileges are required: user interface access, and read-write
                    // access in both configuration and monitoring mode. Missing any one answers
                    // with a no-permission error before the payload is read.
                    if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        && permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
                        isTrs.setNotable();
                        isTrs.appendFmt(
                            getClass(),
                            "processExportStaticUserDirectoryData",
                            "User has no permission to export static user directory data. User: %s",
                            User.getDisplayNameTrs(user));
                        request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to export static user directory data."));
                        return;
                    }
                } finally {
                    // Released on both the permitted and the refused path.
                    References.cleanup(user);
                }
                // The session is refreshed only for permitted requests.
                request.sessionOrCreateSession().refresh();

                final PbOptional<String> jsonData = request.getPayload().getValue("jsonData");
                final PbOptional<String> directoryComment = request.getPayload().getValue("comment");
                // A missing jsonData value is a bad request and no download is created; a missing
                // comment is allowed and falls back to an empty string below.
                if (!jsonData.isPresent()) {
                    request.completeWithBadRequest();
                    return;
                }

                // A fresh download connection is created per request and released once the data
                // has been sent.
                final IdBasedFileDownloadConnection downloadConnection = fixJsonDataExportDownloadRegistration.newDownload();
                // Assigned inside the try block but read after it, to build the response once the
                // connection is released.
                final int fileIdentifier;
                try {
                    downloadConnection.completeAnchor(isTrs.childAnchorFactory());
                    fileIdentifier = downloadConnection.getFileIdentifier();

                    // The JSON text is encoded as UTF-8, so the file size is in bytes, not
                    // characters: a one-character string "ä" gives size 2.
                    final PbBuffer buffer = PbBuffer.Builder.newInstance().appendUtf8(jsonData.get()).build();
                    final String filename = generateFilenameFromComment(directoryComment.orElse(""));
                    downloadConnection.setFileName(filename);
                    downloadConnection.setFileSize(buffer.size());
                    downloadConnection.send(buffer);
                } finally {
                    // Releases the connection on both success and exception; the identifier
                    // obtained from it is still returned to the caller.
                    References.cleanup(downloadConnection);
                }

                // The response carries only the download identifier, which the client uses to
                // fetch the file.
                final PbStore.Builder payload = PbStore.Builder.newInstance();
                payload.setValue("downloadIdentifier", fileIdentifier);
                request.complete(payload.build());
            }
        };

        /**
         * Keeps only ASCII digits, letters, underscore and hyphen from the comment and appends
         * ".json"; for example "My report 2!" becomes "Myreport2.json". If nothing remains, as for
         * an empty comment or "äöü", the result is "export.json". The builder's capacity is the
         * comment length plus the extension length, an upper bound because characters are only
         * ever dropped.
         */
        private String generateFilenameFromComment(final String comment) {
            final String ext = ".json";
            final StringBuilder sb = new StringBuilder( //
                comment.length() + ext.length());
            for (int i = 0; i < comment.length(); i++) {
                final char ch = comment.charAt(i);
                if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_'
                    || ch == '-') {
                    sb.append(ch);
                }
            }
            if (sb.length() == 0) {
                sb.append("export");
            }
            sb.append(ext);
            return sb.toString();
        }

    }
    ;

}
