/*
 * Answers an RPC call that probes an LDAP directory through the currently selected backend, and
 * sends the probe's result back to the caller. The public wrapper owns a reference-counted Imp. On
 * start, Imp registers the probe function with the registrar and tells the task to run when the
 * request queue has something to poll. Each task run first drains the queue: it checks the
 * caller's user-interface permission and the backend selection, starts an asynchronous probe, and
 * keeps it as a ProbeRequest. It then walks the pending probes, waiting on unfinished ones and
 * answering the RPC request for finished ones. All of Imp's state is read and changed under its
 * monitor.
 */
package de.galberex.anfe.ldap_dial_string_directory;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapResult;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Thin reference-counted facade: every piece of work happens in Imp, and releasing the wrapper
 * halts Imp's task and then drops the only reference the wrapper holds to it.
 */
public final class LdapDialStringDirectoryService extends BaseReferenceCountedObject
{

    //#################################################################################################################
    // STATIC
    //#################################################################################################################

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            LdapDialStringDirectoryService.class);

    /**
     * The only function this service answers; a request for any other function that reaches the
     * queue is answered with an internal server error.
     */
    private static final RpcFunction PROBE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_LDAP_DIRECTORY_PROBE");

    /**
     * Maps each function this service handles to the defaultable's default duration; it is built
     * once in the static block and cannot be changed afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    static
    {
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(PROBE_FUNCTION, PbDefaultable.<PbDuration> getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    //#################################################################################################################
    // PUBLIC
    //#################################################################################################################

    public static LdapDialStringDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService)
    {
        // With an empty optional, no trace anchor is created during construction; completeAnchor
        // can attach one later.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory> empty());
    }

    public static LdapDialStringDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
    {
        // Wrapping the factory makes Imp anchor its trace stream while it is being constructed.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }

    public static LdapDialStringDirectoryService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // Every overload ends up here, so construction and the immediate start of Imp live in one
        // place.
        return new LdapDialStringDirectoryService(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
    }

    private LdapDialStringDirectoryService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // Imp is already started when this returns, so the probe function is registered with the
        // registrar as soon as the wrapper exists.
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The wrapper's checkReleased runs under the wrapper's monitor before the call is
        // forwarded to Imp, which checks again under its own monitor.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    //#################################################################################################################
    // PROTECTED
    //#################################################################################################################

    @Override
    protected void onRelease()
    {
        // The task is halted before the reference is dropped, so no further run starts while Imp
        // tears down; halt's checkReleased passes because the wrapper still holds Imp at this
        // point.
        imp.halt();
        References.cleanup(imp);
    }

    //#################################################################################################################
    // PRIVATE
    //#################################################################################################################

    private final Imp imp;

    //#################################################################################################################
    // IMP
    //#################################################################################################################

    static final class Imp extends BaseReferenceCountedObject
    {

        //#############################################################################################################
        // STATIC
        //#############################################################################################################

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);

        //#############################################################################################################
        // PUBLIC
        //#############################################################################################################

        public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            // Construction and start are split so that the task closure and the queue alert are
            // wired to an Imp whose constructor has finished.
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService, anchorFactory);
            instance.start();
            return instance;
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            // Checked before taking the lock, so a null factory fails without touching Imp's
            // state.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                // Anchors Imp's trace stream under the given factory, the same way the constructor
                // does when a factory is supplied.
                anchorFactory.createAndComplete(isTrs);
            }
        }

        public void halt()
        {
            synchronized (isMonitor) {
                checkReleased();

                // After the halt, the task does not run again, so no new requests are drained and
                // no pending probes are visited.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        //#############################################################################################################
        // PROTECTED
        //#############################################################################################################

        @Override
        protected void onRelease()
        {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // Unregistering first stops the registrar from routing new probe calls into a
                // queue that is about to be cleaned up.
                fixRpcFunctionRegistrar.removeFunction(PROBE_FUNCTION);

                // Detaches the task from every still-pending probe, so a probe that ends later
                // does not signal a task belonging to a released Imp.
                for (ProbeRequest directoryLookup : intProbeRequests)
                    directoryLookup.removeEndSignalable(isTask.asSignalable());

                // These four services were retained in the constructor; here each of those
                // references is given back.
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);

                // The queue and the pending list are cleaned up only after unregistering and
                // detaching, so nothing is still feeding or signalling into them.
                References.cleanup(intRequestQueue);
                References.cleanup(intProbeRequests);

                // The trace stream is dropped last because the steps above still append to it.
                References.cleanup(isTrs);
            }
        }

        //#############################################################################################################
        // PRIVATE
        //#############################################################################################################

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            // The optional itself must be non-null even though it may be empty.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // isTrs already exists here because Java runs field initializers right after
            // super(SORT) and before the rest of the constructor body.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(isTrs);

            // Each service is retained for Imp's lifetime and released in onRelease.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendSelectionService = References.retain(backendSelectionService);
        }

        private void start()
        {
            isTask.setClosure(this);

            // From here on, probe calls are delivered into intRequestQueue; the alertable wakes
            // the task whenever the queue can be polled.
            fixRpcFunctionRegistrar.addFunction(PROBE_FUNCTION, intRequestQueue);
            // processRequests adds this alertable again after each drain.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final TraceStream isTrs = Trace.newStream(LdapDialStringDirectoryService.class);
        /**
         * The task's function is the inner TaskFunc, so every run works on this Imp's fields.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;

        /**
         * Owned by Imp: incoming RPC requests arrive here before the task handles them.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds probes whose backend result has not yet been sent back to the RPC caller; entries
         * leave only in processPendingProbeRequests or on release.
         */
        private final ReferenceCountedObjectList.Builder<ProbeRequest> intProbeRequests = ReferenceCountedObjectList.Builder.newInstance();

        //#############################################################################################################
        // TASKFUNC
        //#############################################################################################################

        private final class TaskFunc implements Task.TaskFunction
        {

            /**
             * Requests are handled before pending probes, so a probe that finished at once can be
             * answered in the same run it was started in.
             */
            @Override
            public void run(Task task)
            {
                synchronized (isMonitor) {
                    checkReleased();
                    processRequests();
                    processPendingProbeRequests();
                }
            }

            private void processRequests()
            {
                // Drains the queue completely; the break sits inside try so the finally also
                // cleans up the final, empty poll result.
                while (true) {
                    PbOptional<RpcRequest> request = intRequestQueue.poll();

                    try {
                        if (!request.isPresent())
                            break;

                        // The request's trace is anchored as a child of Imp's stream before any
                        // branch traces or completes it.
                        request.get().completeAnchor(isTrs.childAnchorFactory());

                        if (request.get().getFunction().equals(PROBE_FUNCTION)) {
                            processProbe(request.get());
                        }
                        else {
                            // A request for a function other than PROBE_FUNCTION is marked notable
                            // in the trace and answered with an internal server error.
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "processRequests", "Unexpected request: %s", request.get().getFunction());
                            request.get().completeWithInternalServerError();
                        }
                    }
                    finally {
                        References.cleanup(request);
                    }
                }

                // The alertable is added again only after the queue reads empty, so a request that
                // arrives later wakes the task once more.
                intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            }

            private void processProbe(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                // The lookup may be empty; the user reference is cleaned up in the finally even
                // when the permission check returns early.
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

                try {
                    Permissions permissions = User.getPermissions(user);

                    // Only ACCESS on the user-interface permission lets the probe go ahead; any
                    // other value ends the request with a no-permission error before the session
                    // is refreshed or the payload is read.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processProbe", "User has no permission to probe the LDAP Directory. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to probe the LDAP Directory."));
                        return;
                    }
                }
                finally {
                    References.cleanup(user);
                }

                // The session is refreshed only after the permission check has passed.
                request.sessionOrCreateSession().refresh();
                ProbeOptions options = ProbeOptions.restore(request.getPayload());

                // The backend comes from the current selection value; if it resolves to nothing,
                // the request is answered with a conflict and no probe starts.
                PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                try {
                    if (!backend.isPresent()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processProbe", "No backend selected.");
                        request.completeWithConflict();
                        return;
                    }

                    UsrldapProbeLdapOptions xzwoOptions = options.toXzwo();

                    // Traces the exact options that are sent to the backend, before the probe
                    // starts.
                    isTrs.appendBuffer(getClass(), "processProbe", "Probing LDAP Directory...", xzwoOptions, false);

                    // usrldapProbeLdap returns a future straight away; ProbeRequest pairs that
                    // future with the RPC request so the answer can be sent once the future ends.
                    ProbeRequest probeRequest = new ProbeRequest(request, backend.get().anynodeBackend().usrldapProbeLdap(xzwoOptions));
                    try {
                        // The local reference is released right after adding, so from here on the
                        // pending list is what keeps the probe alive.
                        intProbeRequests.add(probeRequest);
                    }
                    finally {
                        References.cleanup(probeRequest);
                    }
                }
                finally {
                    References.cleanup(backend);
                }
            }

            /**
             * Runs on every task run, including wake-ups caused by a probe ending or by a new
             * request arriving.
             */
            private void processPendingProbeRequests()
            {
                Iterator<ProbeRequest> it = intProbeRequests.iterator();

                while (it.hasNext()) {
                    ProbeRequest probeRequest = it.next();

                    // An unfinished probe stays in the list, and the task is registered to be
                    // signalled when its future ends, which triggers another run.
                    if (!probeRequest.isEnd()) {
                        probeRequest.addEndSignalable(isTask.asSignalable());
                        continue;
                    }

                    // The finally removes every ended probe, whether it succeeded or failed,
                    // including the failure path that leaves by continue.
                    try {
                        UsrldapProbeLdapResult result;
                        try {
                            // getResult rethrows the backend's failure; the details go only to the
                            // trace, and the caller receives a generic reason error.
                            result = probeRequest.getResult();
                        }
                        catch (AnynodeBackendException ex) {
                            isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing failed.", ex, false);
                            probeRequest.request().completeWithError(AnynodefeReasonRpcException.newInstance("Probing the LDAP Directory failed."));
                            continue;
                        }

                        // The result is serialized and becomes the RPC response payload.
                        probeRequest.request().complete(result.store(PbStoreOptions.SERIALIZATION_INSTANCE));
                        isTrs.appendBuffer(getClass(), "processPendingProbeRequests", "Probing successful.", result, false);
                    }
                    finally {
                        it.remove();
                    }
                }
            }

        }

        //#############################################################################################################
        // PROBEREQUEST
        //#############################################################################################################

        private static final class ProbeRequest extends BaseReferenceCountedObject
        {
            //#########################################################################################################
            // STATIC
            //#########################################################################################################

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    ProbeRequest.class);

            //#########################################################################################################
            // PUBLIC
            //#########################################################################################################

            public ProbeRequest(RpcRequest request, PbFutureResult<UsrldapProbeLdapResult, AnynodeBackendException> result)
            {
                // Couples one RPC request with the future of its probe; every accessor checks for
                // release under this object's monitor.
                super(SORT);

                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(result, "result");

                // The request is retained here and released in onRelease; the future is stored as
                // it was passed in.
                this.fixRequest = References.retain(request);
                this.fixResult = result;
            }

            /**
             * Reference has lifetime of this call.
             */
            public RpcRequest request()
            {
                synchronized (isMonitor) {
                    checkReleased();

                    return fixRequest;
                }
            }

            /**
             * Unlike request(), this returns a retained reference, which the caller must clean up.
             */
            public RpcRequest getRequest()
            {
                synchronized (isMonitor) {
                    checkReleased();

                    return References.retain(fixRequest);
                }
            }

            /**
             * Registers the signalable on the future itself, so the signal comes straight from the
             * backend result when it ends.
             */
            public void addEndSignalable(Signalable signalable)
            {
                synchronized (isMonitor) {
                    checkReleased();

                    fixResult.addEndSignalable(signalable);
                }
            }

            /**
             * Used when Imp is released, so the future no longer holds on to the task's
             * signalable.
             */
            public void removeEndSignalable(Signalable signalable)
            {
                synchronized (isMonitor) {
                    checkReleased();

                    fixResult.removeEndSignalable(signalable);
                }
            }

            /**
             * processPendingProbeRequests calls getResult only once this returns true.
             */
            public boolean isEnd()
            {
                synchronized (isMonitor) {
                    checkReleased();

                    return fixResult.isEnd();
                }
            }

            /**
             * Called only after isEnd is true, so the future's get returns the stored value or
             * throws the stored backend exception.
             */
            public UsrldapProbeLdapResult getResult() throws AnynodeBackendException
            {
                synchronized (isMonitor) {
                    checkReleased();

                    return fixResult.get();
                }
            }

            //#########################################################################################################
            // PROTECTED
            //#########################################################################################################

            @Override
            protected void onRelease()
            {
                // The RPC request retained in the constructor is released here.
                References.cleanup(fixRequest);
            }

            //#########################################################################################################
            // PRIVATE
            //#########################################################################################################

            private final RpcRequest fixRequest;
            private final PbFutureResult<UsrldapProbeLdapResult, AnynodeBackendException> fixResult;

        }

    }

}
