/*
 * Answers the ANYNODEFE_GET_MEDIA_RECORDING_STATE RPC by reporting whether the currently selected
 * backend is recording media. The public class is a reference-counted shell; its Imp registers the
 * function with the RPC registrar and owns the request queue, the task and the retained services.
 * When the queue becomes pollable, TaskFunc drains it under Imp's monitor. For each request it
 * checks the caller's permissions, resolves the selected backend and completes the request with
 * the backend's recording state. Releasing the shell halts Imp's task and then drops Imp, whose
 * own release unregisters the function and drops every retained service.
 */
package de.galberex.anfe.media_recording;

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
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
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

public final class MediaRecordingStateRpcService extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE,
        MediaRecordingStateRpcService.class);

    /**
     * One entry per function this service handles, here only the media recording state function,
     * paired with PbDefaultable.getDefault(); the map is immutable once the static block has
     * filled it.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    private static final RpcFunction GET_MEDIA_RECORDING_STATE_FUNCTION =
        RpcFunction.newInstance("ANYNODEFE_GET_MEDIA_RECORDING_STATE");

    private final Imp imp;

    /**
     * The map is built in a mutable HashMap and then copied, so RPC_FUNCTIONS is assigned exactly
     * once as an ImmutableMap.
     */
    static
    {
        HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        rpcFunctionsBuilder.put(GET_MEDIA_RECORDING_STATE_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    public static MediaRecordingStateRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService)
    {

        // Without an anchor factory an empty PbOptional is passed on, so Imp skips completing the
        // trace anchor at construction.
        return newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
            PbOptional.empty());
    }

    public static MediaRecordingStateRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService,
        final TraceAnchorFactory anchorFactory)
    {

        return newInstance(
            rpcFunctionRegistrar,
            userManagement,
            backendsService,
            backendSelectionService,
            PbOptional.of(anchorFactory));
    }

    public static MediaRecordingStateRpcService newInstance(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService,
        final PbOptional<TraceAnchorFactory> anchorFactory)
    {

        return new MediaRecordingStateRpcService(
            rpcFunctionRegistrar,
            userManagement,
            backendsService,
            backendSelectionService,
            anchorFactory);
    }

    private MediaRecordingStateRpcService(
        final RpcFunctionRegistrar rpcFunctionRegistrar,
        final UserManagement userManagement,
        final BackendsService backendsService,
        final BackendSelectionService backendSelectionService,
        final PbOptional<TraceAnchorFactory> anchorFactory)
    {

        super(SORT);

        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
            anchorFactory);
    }

    /**
     * Holds this object's monitor and then Imp's monitor in that order; both monitors are checked
     * against release, so calling this after release fails in checkReleased().
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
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
        // The task is halted before Imp is dropped, because Imp's onRelease releases the queue and
        // services that the task function reads.
        imp.halt();

        References.cleanup(imp);
    }

    /**
     * Owns the work and state: a TraceStream, a Task running TaskFunc, the retained registrar and
     * services, and the queue the registrar feeds. All request handling runs while Imp's monitor
     * is held.
     */
    static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Imp.class);

        public static Imp newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
        {

            // start() must run after the constructor, because it hands this object to the task as
            // its closure and subscribes the task to the queue.
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
                anchorFactory);
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(MediaRecordingStateRpcService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;

        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
        {

            super(SORT);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The anchor is completed only when a factory was given; otherwise completeAnchor can
            // link the stream later.
            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // The function is registered right after the registrar is retained, so requests can
            // land in intRequestQueue before start() subscribes the task to it.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(GET_MEDIA_RECORDING_STATE_FUNCTION, intRequestQueue);

            fixUserManagement = References.retain(userManagement);
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor)
            {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Throws through checkReleased() if Imp is already released, so the shell's onRelease must
         * call it before dropping Imp.
         */
        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                isTask.halt();

                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease()
        {
            synchronized (isMonitor)
            {
                isTrs.append(getClass(), "onRelease", "Release");

                // Unregistering comes first so that the registrar stops routing new requests into
                // a queue that is released a few lines later.
                fixRpcFunctionRegistrar.removeFunction(GET_MEDIA_RECORDING_STATE_FUNCTION);

                // Unsubscribes the task that start() or the last run subscribed, so no alert
                // reaches it after the queue is released.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intRequestQueue);

                References.cleanup(isTrs);
            }
        }

        private void start()
        {
            isTask.setClosure(this);

            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(final Task task)
            {
                // The whole drain runs under Imp's monitor, which serialises it against
                // completeAnchor, halt and onRelease.
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Keeps polling until the queue is empty, so one wakeup handles every request
                    // that arrived since the last run.
                    while (true)
                    {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try
                        {
                            if (!request.isPresent())
                            {
                                // Breaking here still runs the finally block, so the empty
                                // optional is cleaned up like a present one.
                                break;
                            }

                            // Each request gets an anchor under this service's trace stream before
                            // it is handled.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            if (request.get().getFunction().equals(GET_MEDIA_RECORDING_STATE_FUNCTION))
                            {
                                processGetMediaRecordingState(request.get());
                            }
                            else
                            {
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run",
                                    "Unexpected request: %s",
                                    request.get().getFunction());

                                request.get().completeWithInternalServerError();
                            }
                        }
                        finally
                        {
                            // Releases this loop's reference to the request after it has been
                            // completed or rejected, including when handling throws.
                            References.cleanup(request);
                        }
                    }

                    // The subscription is renewed once the queue is drained, as start() first set
                    // it up, so the next request wakes the task again.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            /**
             * Answers with one of four outcomes: a no-permission error, a conflict when no backend
             * is selected, a payload with a "state" boolean, or an empty completion when the
             * backend has no state value.
             */
            private void processGetMediaRecordingState(RpcRequest request)
            {
                PbArguments.checkNotNull(request, "request");

                // The lookup yields an optional User for the request's initiating user, and it is
                // released in the finally block even when the permission check returns early.
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try
                {
                    Permissions permissions = User.getPermissions(user);
                    // Both privileges must be ACCESS. For example, a user with userInterface
                    // ACCESS but administration at any other value is refused with
                    // AnynodefeNoPermissionRpcException.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS
                        || permissions.getAdministration() != AccessPrivilege.ACCESS)
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetMediaRecordingState",
                            "User has no permission to get the media recording state. User: %s",
                            User.getDisplayNameTrs(user));

                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                            "No permission to get the media recording state."));
                        return;
                    }
                }
                finally
                {
                    References.cleanup(user);
                }

                // The backend is the one whose key matches the current value of the backend
                // selection, and the result is empty when no registered backend matches.
                PbOptional<? extends Backend<?, ?>> backend =
                    fixBackendsService.getBackend(fixBackendSelectionService.getValue());

                PbOptional<Boolean> state;

                try
                {
                    if (!backend.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "processGetMediaRecordingState", "No backend selected.");

                        // A missing backend is reported as a conflict rather than an error, and
                        // the finally block below still releases the empty optional.
                        request.completeWithConflict();
                        return;
                    }

                    // Only the boolean is kept past the finally block, so the backend reference
                    // can be released before the reply is built.
                    state = backend.get().mediaRecordingStateService().getValue();
                }
                finally
                {
                    References.cleanup(backend);
                }

                // A present value is sent as the store entry "state", for example state=true while
                // recording. An absent value completes the request with no payload.
                if (state.isPresent())
                {
                    PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();

                    payloadBuilder.setValueBool("state", state.get());

                    request.complete(payloadBuilder.build());
                }
                else
                {
                    request.complete();
                }
            }
        }
    }
}
