/*
 * Serves four RPC functions for soundfiles: starting an upload, stopping it, reading its result,
 * and listing the selected backend's builtin soundfiles. The public outer class only holds an Imp.
 * The Imp registers all four functions with the registrar on one request queue and drains that
 * queue on its own Task. Each handler first requires ACCESS on the user interface for the
 * initiating user, refreshes the session, then does its work and completes the request on the path
 * it takes. Started uploads are kept as SoundfileUploadPeer objects in a map keyed by the integer
 * identifier that start returns and that stop and get-data expect back; every access to that map,
 * and release, runs under Imp's monitor.
 */
package de.galberex.anfe.soundfile;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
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

/**
 * Reference-counted front for the service: callers only create it, re-anchor its tracing and
 * release it, while the queue, task and upload map live in the nested Imp; on release the Imp's
 * task is halted before the Imp itself is cleaned up.
 */
public final class SoundfileRpcService extends BaseReferenceCountedObject {

    // ---------------------------------------------------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                               SoundfileRpcService.class);

    // ---------------------------------------------------------------------------------------------------------------------

    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    // ---------------------------------------------------------------------------------------------------------------------

    public static final String BUILTIN_SOUNDFILES_DIRECTORY = "soundfiles";

    // ---------------------------------------------------------------------------------------------------------------------

    private static final RpcFunction START_SOUNDFILE_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_START_SOUNDFILE_UPLOAD");

    /**
     * The strings given to newInstance are the function names clients call; START, STOP and
     * GET_SOUNDFILE_UPLOAD_DATA are tied together by the identifier START hands out.
     */
    private static final RpcFunction STOP_SOUNDFILE_UPLOAD_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_STOP_SOUNDFILE_UPLOAD");

    private static final RpcFunction GET_SOUNDFILE_UPLOAD_DATA_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_SOUNDFILE_UPLOAD_DATA");

    private static final RpcFunction GET_BUILTIN_SOUNDFILES_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_GET_BUILTIN_SOUNDFILES_FUNCTION");

    /**
     * Created and started inside the constructor, so it exists for the whole life of this object
     * until onRelease halts and cleans it up.
     */
    private final Imp imp;

    // ---------------------------------------------------------------------------------------------------------------------

    static {
        // Builds the public table of the four functions served here, each paired with
        // PbDefaultable.getDefault() rather than an explicit duration; the set matches the
        // functions Imp registers and dispatches.
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(START_SOUNDFILE_UPLOAD_FUNCTION,      PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(STOP_SOUNDFILE_UPLOAD_FUNCTION,       PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_SOUNDFILE_UPLOAD_DATA_FUNCTION,   PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(GET_BUILTIN_SOUNDFILES_FUNCTION,      PbDefaultable.getDefault());
        // copyOf freezes the table at class initialization; adding a function means adding it
        // here, in Imp's constructor, in Imp.onRelease and in the dispatch chain in TaskFunc.run,
        // or it will be unregistered, unreleased or answered with an internal server error.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public static SoundfileRpcService newInstance(RpcFunctionRegistrar             rpcFunctionRegistrar,
                                                  IdBasedFileUploadRegistration    fileUploadRegistration,
                                                  UserManagement                   userManagement,
                                                  BackendSelectionService          backendSelectionService,
                                                  SoundfileUploadConfigService     soundfileUploadConfigService,
                                                  TraceAnchorFactory               traceAnchorFactory) {
        // The only way to create the service, since the constructor is private; the Imp is already
        // started when this returns, so requests for the four functions can be queued and handled
        // from then on.
        return new SoundfileRpcService(rpcFunctionRegistrar,
                                       fileUploadRegistration,
                                       userManagement,
                                       backendSelectionService,
                                       soundfileUploadConfigService,
                                       traceAnchorFactory);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    private SoundfileRpcService(RpcFunctionRegistrar             rpcFunctionRegistrar,
                                IdBasedFileUploadRegistration    fileUploadRegistration,
                                UserManagement                   userManagement,
                                BackendSelectionService          backendSelectionService,
                                SoundfileUploadConfigService     soundfileUploadConfigService,
                                TraceAnchorFactory               anchorFactory) {
        super(SORT);

        // Null checks on every dependency happen inside Imp's constructor, so a missing dependency
        // throws here and no outer object is handed out.
        this.imp = Imp.newInstance(rpcFunctionRegistrar,
                                   fileUploadRegistration,
                                   userManagement,
                                   backendSelectionService,
                                   soundfileUploadConfigService,
                                   anchorFactory);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Rejects calls after release under the outer monitor; the Imp then takes its own monitor
        // and repeats the check before anchoring its trace stream.
        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Order matters: Imp.halt calls checkReleased, so the task has to be halted while the Imp is
     * still held, and only then is the outer reference to the Imp dropped.
     */
    @Override
    protected void onRelease() {
        this.imp.halt();
        // When this is the Imp's last reference, Imp.onRelease runs, unregistering the functions
        // and cleaning up every retained dependency, the queue and the upload map.
        References.cleanup(this.imp);
    }

    // =====================================================================================================================
    // =====================================================================================================================
    // =====================================================================================================================
    // =====================================================================================================================
    // =====================================================================================================================
    // =====================================================================================================================

    static final class Imp extends BaseReferenceCountedObject {

        // -----------------------------------------------------------------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                   Imp.class);

        // -----------------------------------------------------------------------------------------------------------------

        public static Imp newInstance(RpcFunctionRegistrar             rpcFunctionRegistrar,
                                      IdBasedFileUploadRegistration    fileUploadRegistration,
                                      UserManagement                   userManagement,
                                      BackendSelectionService          backendSelectionService,
                                      SoundfileUploadConfigService     soundfileUploadConfigService,
                                      TraceAnchorFactory               anchorFactory) {
            // The constructor retains dependencies and registers the functions on the queue; start
            // then gives the task its closure and hooks it to the queue, which needs the fully
            // constructed Imp.
            Imp instance = new Imp(rpcFunctionRegistrar,
                                   fileUploadRegistration,
                                   userManagement,
                                   backendSelectionService,
                                   soundfileUploadConfigService,
                                   anchorFactory);
            instance.start();

            return instance;
        }

        // -----------------------------------------------------------------------------------------------------------------

        private final TraceStream isTrs;
        /**
         * Runs TaskFunc.run when alerted through the queue, and is halted from halt.
         */
        private final Task        isTask;

        /**
         * Each of these dependencies is retained in the constructor and cleaned up in onRelease.
         */
        private final RpcFunctionRegistrar             fixRpcFunctionRegistrar;
        private final IdBasedFileUploadRegistration    fixFileUploadRegistration;
        private final BackendSelectionService          fixBackendSelectionService;
        private final UserManagement                   fixUserManagement;
        private final SoundfileUploadConfigService     fixConfigService;

        /**
         * One queue receives all four functions; TaskFunc.run drains it and picks the handler by
         * comparing the request's function.
         */
        private final RpcRequestQueue                                             intRequestQueue;
        /**
         * Open uploads keyed by the file identifier of their upload connection: start puts, stop
         * removes and get-data only reads; an identifier missing from the map is answered with a
         * bad request by stop and get-data.
         */
        private final ReferenceCountedObjectMap.Builder<Integer, SoundfileUploadPeer> intPeers;

        // -----------------------------------------------------------------------------------------------------------------

        private Imp(RpcFunctionRegistrar             rpcFunctionRegistrar,
                    IdBasedFileUploadRegistration    fileUploadRegistration,
                    UserManagement                   userManagement,
                    BackendSelectionService          backendSelectionService,
                    SoundfileUploadConfigService     soundfileUploadConfigService,
                    TraceAnchorFactory               anchorFactory) {
            super(SORT);

            // The trace stream and task are created before the null checks below; the task gets
            // its TaskFunc now, but its closure only in start.
            this.isTrs  = Trace.newStream(SoundfileRpcService.class);
            this.isTask = Task.newInstance(new TaskFunc());

            this.intRequestQueue = RpcRequestQueue.newInstance();
            this.intPeers        = ReferenceCountedObjectMap.Builder.newInstance();

            // All null checks come before any retain or addFunction call, so a rejected argument
            // leaves nothing registered and nothing retained.
            PbArguments.checkNotNull(rpcFunctionRegistrar,          "rpcFunctionRegistrar");
            PbArguments.checkNotNull(fileUploadRegistration,        "fileUploadRegistration");
            PbArguments.checkNotNull(backendSelectionService,       "backendSelectionService");
            PbArguments.checkNotNull(userManagement,                "userManagement");
            PbArguments.checkNotNull(soundfileUploadConfigService,  "soundfileUploadConfigService");
            PbArguments.checkNotNull(anchorFactory,                 "anchorFactory");

            // Anchors the trace stream with the factory given at construction; completeAnchor can
            // later anchor it again with another factory.
            anchorFactory.createAndComplete(this.isTrs);

            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // All four functions feed the same queue; requests can be queued from this point on,
            // and the task is attached to the queue only later in start.
            this.fixRpcFunctionRegistrar.addFunction(START_SOUNDFILE_UPLOAD_FUNCTION,     this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(STOP_SOUNDFILE_UPLOAD_FUNCTION,      this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_SOUNDFILE_UPLOAD_DATA_FUNCTION,  this.intRequestQueue);
            this.fixRpcFunctionRegistrar.addFunction(GET_BUILTIN_SOUNDFILES_FUNCTION,     this.intRequestQueue);

            this.fixFileUploadRegistration = References.retain(fileUploadRegistration);
            this.fixBackendSelectionService   = References.retain(backendSelectionService);
            this.fixUserManagement            = References.retain(userManagement);
            this.fixConfigService             = References.retain(soundfileUploadConfigService);
        }

        // -----------------------------------------------------------------------------------------------------------------

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // The argument is checked before taking the monitor, so a null factory fails even on a
            // released object.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                this.checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        // -----------------------------------------------------------------------------------------------------------------

        public void halt() {
            // Uses the same monitor as TaskFunc.run, so halt waits for a running drain to finish
            // instead of halting in the middle of a handler.
            synchronized (this.isMonitor) {
                this.checkReleased();

                this.isTrs.append(this.getClass(),
                                  "execute",
                                  "Task halt.");

                this.isTask.halt();
            }
        }

        // -----------------------------------------------------------------------------------------------------------------

        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(this.getClass(),
                                  "onRelease",
                                  "Release");
                // Functions are removed from the registrar before the queue is cleaned up, so the
                // registrar no longer points these functions at the queue once it is gone.
                this.fixRpcFunctionRegistrar.removeFunction(START_SOUNDFILE_UPLOAD_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(STOP_SOUNDFILE_UPLOAD_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(GET_SOUNDFILE_UPLOAD_DATA_FUNCTION);
                this.fixRpcFunctionRegistrar.removeFunction(GET_BUILTIN_SOUNDFILES_FUNCTION);
                // Detaches the task from the queue; run re-adds this alertable after every drain,
                // so this undoes the latest of those additions.
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

                References.cleanup(this.fixRpcFunctionRegistrar);
                References.cleanup(this.fixFileUploadRegistration);
                References.cleanup(this.fixBackendSelectionService);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.intRequestQueue);
                // Cleaning up the map drops the references it still holds to uploads that were
                // never stopped.
                References.cleanup(this.intPeers);
                References.cleanup(this.fixConfigService);
                References.cleanup(this.isTrs);
            }
        }

        // -----------------------------------------------------------------------------------------------------------------

        private void start() {
            // The task receives this Imp as its closure before the queue can alert it.
            this.isTask.setClosure(this);

            // From here the queue can alert the task; run adds the same alertable again at the end
            // of each drain.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        // ------------------------------------------------------------------------------------------------------------------

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // All handler work runs under the monitor, so intPeers and the trace stream are
                // never used by a handler at the same time as halt, completeAnchor or onRelease.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    // Drains every queued request in one run; the loop ends only when poll returns
                    // an empty optional.
                    while (true) {
                        PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
                        // The finally also runs on the break, so the empty optional from the final
                        // poll is cleaned up as well.
                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Anchors the request's trace as a child of this service's stream
                            // before any handler writes to it.
                            request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

                            // Dispatch compares the request's function with the four registered
                            // constants in turn; anything else on this queue is traced as notable
                            // and answered with an internal server error.
                            if (request.get().getFunction().equals(START_SOUNDFILE_UPLOAD_FUNCTION)) {
                                this.processStartSoundfileUpload(request.get());
                            } else if (request.get().getFunction().equals(STOP_SOUNDFILE_UPLOAD_FUNCTION)) {
                                this.processStopSoundfileUpload(request.get());
                            } else if (request.get().getFunction().equals(GET_SOUNDFILE_UPLOAD_DATA_FUNCTION)) {
                                this.processGetSoundfileUploadData(request.get());
                            } else if (request.get().getFunction().equals(GET_BUILTIN_SOUNDFILES_FUNCTION)) {
                                this.processGetBuiltinSoundfiles(request.get());
                            } else {
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(this.getClass(),
                                                         "run",
                                                         "Unexpected request: %s",
                                                         request.get().getFunction());

                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Releases this iteration's request reference after its handler has
                            // completed it, or after a handler throws.
                            References.cleanup(request);
                        }
                    }

                    // Adds the alertable back once the queue is empty, the same call start made,
                    // so the queue can alert the task for later requests.
                    Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());
                }
            }

            // ------------------------------------------------------------------------------------------------------------------

            private void processStartSoundfileUpload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // The user optional is cleaned up in the finally on both the denied path, which
                // returns, and the allowed path.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    // The permission needed is ACCESS on the user interface; the other three
                    // handlers apply exactly the same check.
                    Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(),
                                                 "processStartSoundfileUpload",
                                                 "User has no permission to start a config upload. User: %s",
                                                 User.getDisplayNameTrs(user));

                        // A denied request is completed with a no-permission error and returns
                        // before the session refresh and before any connection, peer or map entry
                        // is created.
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to start a config upload."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // Only permitted requests reach this refresh, which creates a session when the
                // request has none.
                request.sessionOrCreateSession().refresh();

                // The backend selected at this moment goes to the new peer; this method's own
                // reference to it is dropped in the outer finally.
                Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                try {
                    // Opens a new identifier-based upload; its file identifier becomes both the
                    // key in intPeers and the value returned to the client.
                    IdBasedFileUploadConnection connection = Imp.this.fixFileUploadRegistration.newUpload();
                    try {
                        // The peer's maximum file size is the configured option when it is set,
                        // otherwise SoundfileUploadConfig.getMaxFileSizeDefault(); the peer also
                        // gets the request's event transfer session, the backend and a parent
                        // anchor for its tracing.
                        SoundfileUploadPeer peer = SoundfileUploadPeer.newInstance(connection,
                                                                                       request.eventTransferSession(),
                                                                                       backend,
                                                                                       Imp.this.fixConfigService.getOptions().getMaxFileSize().orDefault(SoundfileUploadConfig.getMaxFileSizeDefault()),
                                                                                       Imp.this.isTrs.parentAnchorFactory());
                        try {
                            // The local peer reference is cleaned up right after put, whether or
                            // not put throws, so from here on the map entry is what holds the
                            // peer.
                            Imp.this.intPeers.put(connection.getFileIdentifier(),
                                                  peer);
                        } finally {
                            References.cleanup(peer);
                        }

                        Imp.this.isTrs.appendFmt(this.getClass(),
                                                 "processStartSoundfileUpload",
                                                 "Soundfile upload started. Identifier: %d",
                                                 connection.getFileIdentifier());

                        // The response holds only the integer "identifier"; for a connection with
                        // file identifier 7 the client receives identifier 7 and sends 7 back to
                        // stop the upload or read its data.
                        PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                        payloadBuilder.setValueInt("identifier",
                                                   connection.getFileIdentifier());

                        request.complete(payloadBuilder.build());
                    } finally {
                        // The local connection reference is released after the response has been
                        // sent; the peer was given the connection when it was created.
                        References.cleanup(connection);
                    }
                } finally {
                    References.cleanup(backend);
                }
            }

            // ------------------------------------------------------------------------------------------------------------------

            private void processStopSoundfileUpload(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // Same permission gate as start; a denied request never reaches the payload or the
                // map.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(),
                                                 "processStopSoundfileUpload",
                                                 "User has no permission to stop a config upload. User: %s",
                                                 User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to stop a config upload."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // The identifier is read as an integer under the key "identifier", the same key
                // start writes; if it is absent the request is a bad request and nothing is
                // removed.
                PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
                if (!identifier.isPresent()) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(this.getClass(),
                                          "processStopSoundfileUpload",
                                          "Identifier parameter not found.");

                    request.completeWithBadRequest();
                    return;
                }

                // remove both checks and deletes: false means no open upload under that
                // identifier, so a second stop for identifier 7 after the first one succeeded is
                // answered with a bad request.
                if (!Imp.this.intPeers.remove(identifier.get())) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendFmt(this.getClass(),
                                             "processStopSoundfileUpload",
                                             "Invalid identifier. Identifier: %d",
                                             identifier.get());

                    request.completeWithBadRequest();
                    return;
                }

                Imp.this.isTrs.appendFmt(this.getClass(),
                                         "processStopSoundfileUpload",
                                         "Soundfile upload stopped. Identifier: %d",
                                         identifier.get());

                // A successful stop completes with no payload.
                request.complete();
            }

            // ------------------------------------------------------------------------------------------------------------------

            private void processGetSoundfileUploadData(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // Same permission gate as start and stop, before the payload is looked at.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(),
                                                 "processGetSoundfileUploadData",
                                                 "User has no permission to get the soundfile upload data. User: %s",
                                                 User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the soundfile upload data."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // Same "identifier" key and missing-key handling as stop.
                PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
                if (!identifier.isPresent()) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(this.getClass(),
                                          "processGetSoundfileUploadData",
                                          "Identifier parameter not found.");

                    request.completeWithBadRequest();
                    return;
                }

                PbOptional<SoundfileUploadResult> uploadResult;

                // get only reads the entry, so the upload stays in the map and its data can be
                // requested repeatedly until a stop removes it.
                PbOptional<SoundfileUploadPeer> peer = Imp.this.intPeers.get(identifier.get());
                try {
                    if (!peer.isPresent()) {
                         Imp.this.isTrs.setNotable();
                         Imp.this.isTrs.appendFmt(this.getClass(),
                                                  "processGetSoundfileUploadData",
                                                  "Invalid identifier. Identifier: %d",
                                                  identifier.get());

                         request.completeWithBadRequest();
                         return;
                    }

                    // Only the result is kept past the finally, which releases this method's
                    // reference to the peer; an unknown identifier returns from inside the try, so
                    // the peer optional is still cleaned up.
                    uploadResult = peer.get().getResult();
                } finally {
                    References.cleanup(peer);
                }

                Imp.this.isTrs.appendFmt(this.getClass(),
                                         "processGetSoundfileUploadData",
                                         "Soundfile upload data requested. Identifier: %d",
                                         identifier.get());

                // The "result" store is set only when the peer reports a result; otherwise the
                // response is an empty store with no "result" key.
                PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                if (uploadResult.isPresent()) {
                    payloadBuilder.setStore("result", uploadResult.get().store(false));
                }

                request.complete(payloadBuilder.build());
            }

            // ------------------------------------------------------------------------------------------------------------------

            private void processGetBuiltinSoundfiles(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // Same permission gate as the other handlers; no identifier is read here.
                PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(this.getClass(),
                                                 "processGetBuiltinSoundfiles",
                                                 "User has no permission to get the builtin soundfiles. User: %s",
                                                 User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the builtin soundfiles."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                request.sessionOrCreateSession().refresh();

                // Reads the builtin soundfiles from whichever backend is selected at this moment;
                // no upload state or identifier is involved.
                Backend<?, ?> backend = Imp.this.fixBackendSelectionService.getBackend();
                try {
                    // The backend's soundfile store is sent as the whole response payload, not
                    // wrapped under a key; the backend reference is released afterwards in the
                    // finally.
                    request.complete(backend.getBuiltinSoundfiles().store(false));
                } finally {
                    References.cleanup(backend);
                }
            }

        }
    }
}
