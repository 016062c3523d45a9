/*
 * Exposes three RPC functions that start an object-import file upload, read back the configuration
 * it produced, and stop it, all served from one request queue by a single task. The public class
 * only forwards anchor completion and, on release, halts the task and releases the inner Imp
 * object, which does the work. Imp registers the functions and the task's alertable in start(),
 * right after construction. When the task runs, it drains the queue under the monitor and sends
 * each request to a handler by function. A start request creates an upload connection and a peer
 * keyed by the connection's file identifier in intPeers, and later get-config and stop requests
 * find that peer by the identifier the client sends back.
 */
package de.galberex.anfe.configuration.file_upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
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
import java.util.Map;

/**
 * Public reference-counted handle; all request handling lives in the nested Imp, which this object
 * creates and releases.
 */
public final class ImportObjectsUploadRpcService
        extends
        BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ImportObjectsUploadRpcService.class);
    /**
     * Maps each of the three functions registered by Imp.start() to PbDefaultable.getDefault();
     * built once in the static block and exposed as an ImmutableMap so callers cannot change it.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Function names as clients call them; the same constants are used to register, dispatch and
     * remove the functions, so they must stay in step.
     */
    private static final RpcFunction START_IMPORT_FUNCTION = RpcFunction.newInstance("ANYNODEFE_START_IMPORT_OBJECT_UPLOAD");
    private static final RpcFunction GET_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_IMPORT_OBJECT_UPLOAD_CONFIG");
    private static final RpcFunction STOP_IMPORT_FUNCTION = RpcFunction.newInstance("ANYNODEFE_STOP_IMPORT_OBJECT_UPLOAD");

    static
    {
        final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(START_IMPORT_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_CONFIG_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(STOP_IMPORT_FUNCTION, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * No trace anchor is given, so the trace stream stays unanchored until completeAnchor is
     * called.
     */
    public static ImportObjectsUploadRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileUploadRegistration fileUploadRegistration,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService)
    {
        return newInstance(
                rpcFunctionRegistrar,
                fileUploadRegistration,
                userManagement,
                backendsService,
                backendSelectionService,
                PbOptional.empty());
    }

    public static ImportObjectsUploadRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileUploadRegistration fileUploadRegistration,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory)
    {
        return newInstance(
                rpcFunctionRegistrar,
                fileUploadRegistration,
                userManagement,
                backendsService,
                backendSelectionService,
                PbOptional.of(anchorFactory));
    }

    /**
     * All public factories end here; the optional itself must be non-null, which Imp's constructor
     * checks, but it may be empty.
     */
    public static ImportObjectsUploadRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileUploadRegistration fileUploadRegistration,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new ImportObjectsUploadRpcService(
                rpcFunctionRegistrar,
                fileUploadRegistration,
                userManagement,
                backendsService,
                backendSelectionService,
                anchorFactory);
    }

    private final Imp imp;

    private ImportObjectsUploadRpcService(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final IdBasedFileUploadRegistration fileUploadRegistration,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // Creating the Imp also starts it, so the RPC functions are registered before this
        // constructor returns.
        super(SORT);
        imp =
                Imp.newInstance(
                        rpcFunctionRegistrar,
                        fileUploadRegistration,
                        userManagement,
                        backendsService,
                        backendSelectionService,
                        anchorFactory);
    }

    /**
     * Completes the anchor under this object's monitor and after checkReleased, so it fails once
     * the service has been released; Imp repeats both checks under its own monitor.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease()
    {
        // The task is halted before Imp is released, so no run of the task should still be
        // draining the queue while Imp removes its functions and releases its references.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Holds the retained services, the request queue, the task and the map of active upload peers;
     * every request is handled on its task while holding isMonitor.
     */
    static final class Imp
            extends
            BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final IdBasedFileUploadRegistration fileUploadRegistration,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp instance =
                    new Imp(
                            rpcFunctionRegistrar,
                            fileUploadRegistration,
                            userManagement,
                            backendsService,
                            backendSelectionService,
                            anchorFactory);
            // Registration happens in start() rather than in the constructor, so requests can only
            // be queued once every field of the instance is set.
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(ImportObjectsUploadRpcService.class);
        /**
         * Single task that serves all three functions; TaskFunc.run is its body and runs whenever
         * the queue alerts it.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final IdBasedFileUploadRegistration fixFileUploadRegistration;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * One queue receives all three functions, so the task must tell requests apart by
         * getFunction().
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Active uploads keyed by the file identifier of their connection; entries are added by
         * start requests and removed by stop requests, and the whole map is released in onRelease.
         */
        private final ReferenceCountedObjectMap.Builder<Integer, ImportObjectsUploadPeer> intPeers =
                ReferenceCountedObjectMap.Builder.newInstance();

        private Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final IdBasedFileUploadRegistration fileUploadRegistration,
                final UserManagement userManagement,
                final BackendsService backendsService,
                final BackendSelectionService backendSelectionService,
                final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);
            // Every argument is checked before any reference is retained, so a null argument fails
            // without leaving retained references behind.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(fileUploadRegistration, "fileUploadRegistration");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With an anchor factory the trace stream is anchored right away; otherwise
            // completeAnchor can do it later.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(isTrs);

            // Each service is retained here and released once in onRelease; the fields are never
            // reassigned.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);

            fixFileUploadRegistration = References.retain(fileUploadRegistration);
            fixUserManagement = References.retain(userManagement);
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Called by the outer onRelease before this object is released; it throws via
         * checkReleased if Imp has already been released.
         */
        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                isTrs.append(getClass(), "execute", "Task halt.");
                isTask.halt();
            }
        }

        @Override
        protected void onRelease()
        {
            synchronized (isMonitor)
            {
                isTrs.append(getClass(), "onRelease", "Release");

                // The functions are removed from the registrar before the registrar reference
                // itself is released, because removal needs the registrar to still be held.
                isTrs.appendFmt(getClass(), "onRelease", "Removing function \"%s\" from RPC registrar.", START_IMPORT_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(START_IMPORT_FUNCTION);
                isTrs.appendFmt(getClass(), "onRelease", "Removing function \"%s\" from RPC registrar.", GET_CONFIG_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_CONFIG_FUNCTION);
                isTrs.appendFmt(getClass(), "onRelease", "Removing function \"%s\" from RPC registrar.", STOP_IMPORT_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(STOP_IMPORT_FUNCTION);

                // Undoes the registration made in start() and in each run, so the queue no longer
                // wakes this task.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                // Releases every reference retained in the constructor, plus the queue, the peer
                // map and the trace stream owned by this object.
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixFileUploadRegistration);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);
                References.cleanup(intPeers);
                References.cleanup(isTrs);
            }
        }

        private void start()
        {
            // The task receives this Imp as its closure before it can be woken by the queue.
            isTask.setClosure(this);

            isTrs.appendFmt(getClass(), "start", "Adding function \"%s\" from RPC registrar.", START_IMPORT_FUNCTION);
            // All three functions route to intRequestQueue; a request for any of them is queued
            // there for the task.
            fixRpcFunctionRegistrar.addFunction(START_IMPORT_FUNCTION, intRequestQueue);
            isTrs.appendFmt(getClass(), "start", "Adding function \"%s\" from RPC registrar.", GET_CONFIG_FUNCTION);
            fixRpcFunctionRegistrar.addFunction(GET_CONFIG_FUNCTION, intRequestQueue);
            isTrs.appendFmt(getClass(), "start", "Adding function \"%s\" from RPC registrar.", STOP_IMPORT_FUNCTION);
            fixRpcFunctionRegistrar.addFunction(STOP_IMPORT_FUNCTION, intRequestQueue);

            // From here on, the queue can wake the task whenever a request can be polled.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Task body; it reads and changes intPeers and the trace stream only while holding
         * isMonitor.
         */
        private final class TaskFunc
                implements
                Task.TaskFunction
        {
            @Override
            public void run(final Task task)
            {
                // Holding the monitor keeps request handling apart from completeAnchor, halt and
                // onRelease.
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Drains every queued request in one run; each handler completes its request
                    // exactly once along each path shown.
                    for (;;)
                    {
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try
                        {
                            // The break sits inside the try, so the finally block still releases
                            // the empty optional.
                            if (!request.isPresent())
                                break;

                            // Links the request's trace under this service's trace before any
                            // handler logs for it.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // Dispatch by function constant; for example, a request for
                            // ANYNODEFE_STOP_IMPORT_OBJECT_UPLOAD goes to processStopConfigUpload.
                            if (request.get().getFunction().equals(START_IMPORT_FUNCTION))
                            {
                                processStartConfigUpload(request.get());
                            }
                            else if (request.get().getFunction().equals(STOP_IMPORT_FUNCTION))
                            {
                                processStopConfigUpload(request.get());
                            }
                            else if (request.get().getFunction().equals(GET_CONFIG_FUNCTION))
                            {
                                processGetConfigUploadData(request.get());
                            }
                            else
                            {
                                // Only the three registered functions should reach this queue; any
                                // other function gets an internal server error and a notable trace
                                // entry.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally
                        {
                            // Each polled request is released after its handler returns or throws.
                            References.cleanup(request);
                        }
                    }

                    // The alertable is registered with the queue again after the drain, just as in
                    // start(), so that later requests can wake the task.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            /**
             * Handles a start request: it checks permissions, opens a new upload, stores a peer
             * for it and replies with the upload's file identifier.
             */
            private void processStartConfigUpload(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final Permissions permissions = User.getPermissions(user);
                    // Starting needs both user-interface access and read-write configuration mode;
                    // stop and get-config need only user-interface access.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
                            !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processStartConfigUpload", "User has no permission to import objects. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to import objects."));
                        return;
                    }

                    // Here the session is refreshed only after the permission check passes; the
                    // other two handlers refresh it before checking.
                    request.sessionOrCreateSession().refresh();

                    // A fresh upload connection for each start request; its file identifier
                    // becomes the key in intPeers and the value the client must send back.
                    final IdBasedFileUploadConnection connection = fixFileUploadRegistration.newUpload();
                    try
                    {
                        // The peer receives the connection, the request's event transfer session,
                        // both backend services and a parent anchor factory from this service's
                        // trace.
                        final ImportObjectsUploadPeer peer = ImportObjectsUploadPeer.newInstance(connection, request.eventTransferSession(), fixBackendsService, fixBackendSelectionService, isTrs.parentAnchorFactory());
                        try
                        {
                            // If the identifier is already a key, put replaces the entry for it.
                            intPeers.put(connection.getFileIdentifier(), peer);
                        }
                        finally
                        {
                            // The local peer reference is released whether or not put succeeds,
                            // and the connection reference likewise in the outer finally.
                            References.cleanup(peer);
                        }

                        isTrs.appendFmt(getClass(), "processStartConfigUpload", "Importing objects started. Identifier: %d", connection.getFileIdentifier());
                        final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                        // The reply payload carries only the identifier, as an integer under the
                        // key "identifier".
                        payloadBuilder.setValueInt(FILE_IDENTIFIER_PARAM, connection.getFileIdentifier());
                        request.complete(payloadBuilder.build());
                    }
                    finally
                    {
                        References.cleanup(connection);
                    }
                }
                finally
                {
                    References.cleanup(user);
                }
            }

            /**
             * Handles a stop request: it removes the peer for the given identifier, which ends
             * that upload's entry in intPeers.
             */
            private void processStopConfigUpload(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                request.sessionOrCreateSession().refresh();

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processStopConfigUpload", "User has no permission to stop importing objects. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to stop importing objects."));
                        return;
                    }

                    // A missing identifier is a bad request, not a permission error.
                    final PbOptional<Integer> identifier = request.getPayload().getValueInt(FILE_IDENTIFIER_PARAM);
                    if (!identifier.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processStopConfigUpload", "Identifier parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }

                    // Remove reports whether an entry existed; an unknown identifier, or one
                    // already stopped, gets a bad request.
                    if (!intPeers.remove(identifier.get()))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processStopConfigUpload", "Invalid identifier. Identifier: %d", identifier.get());
                        request.completeWithBadRequest();
                        return;
                    }

                    isTrs.appendFmt(getClass(), "processStopConfigUpload", "Importing objects stopped. Identifier: %d", identifier.get());
                    // Completes with no payload.
                    request.complete();
                }
                finally
                {
                    References.cleanup(user);
                }
            }

            /**
             * Handles a get-config request: it looks up the peer by identifier and returns
             * whatever configuration it holds.
             */
            private void processGetConfigUploadData(final RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                request.sessionOrCreateSession().refresh();

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetConfigUploadData", "User has no permission to get the imported objects' upload data. User: %s", User
                                .getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the imported objects' upload data."));
                        return;
                    }

                    final PbOptional<Integer> identifier = request.getPayload().getValueInt(FILE_IDENTIFIER_PARAM);
                    if (!identifier.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetConfigUploadData", "Identifier parameter not found.");
                        request.completeWithBadRequest();
                        return;
                    }

                    final PbOptional<ConfigStatusConfiguration> config;
                    // A peer the caller has stopped is no longer in intPeers and so is reported as
                    // an invalid identifier.
                    final PbOptional<ImportObjectsUploadPeer> peer = intPeers.get(identifier.get());
                    try
                    {
                        if (!peer.isPresent())
                        {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processGetConfigUploadData", "Invalid identifier. Identifier: %d", identifier.get());
                            request.completeWithBadRequest();
                            return;
                        }

                        // The configuration is taken before the peer reference is released in the
                        // finally block; config is then used only after that block.
                        config = peer.get().getConfig();
                    }
                    finally
                    {
                        References.cleanup(peer);
                    }

                    isTrs.appendFmt(getClass(), "processGetConfigUploadData", "Import object upload data requested. Identifier: %d", identifier.get());
                    final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                    // If the peer has no configuration yet, the reply is a payload without the
                    // "config" key rather than an error.
                    if (config.isPresent())
                        payloadBuilder.setStore(CONFIG_PARAM, config.get().store(false, true, false));
                    request.complete(payloadBuilder.build());
                }
                finally
                {
                    References.cleanup(user);
                }
            }
        }

        /**
         * Payload keys shared by requests and replies: clients send "identifier" back on
         * get-config and stop, and receive "config" on get-config.
         */
        private static final String CONFIG_PARAM = "config";
        private static final String FILE_IDENTIFIER_PARAM = "identifier";
    }
}
