package de.galberex.anfe.anynodeucma_live_trace;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.base.refcount.References.retain;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynodemon_live_trace.AnynodemonLiveTraceRpcService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * RPC service for the anynodeucma live trace.
 *
 */
public final class AnynodeucmaLiveTraceRpcService extends SyncHaltTaskTemplate {

    /**
     * The reference counted object sort.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeucmaLiveTraceRpcService.class);

    /**
     * The RPC functions.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * RPC function that checks if the anynodeucma live trace is available.
     */
    private static final RpcFunction ANYNODEUCMA_LIVE_TRACE_AVAILABLE_FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_ANYNODEUCMA_LIVE_TRACE_AVAILABLE");

    static {
        // Each function maps to the default timeout; a new RPC function must be added here as well
        // as registered in Imp and dispatched in runImpl.
        final Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<RpcFunction, PbDefaultable<PbDuration>>();
        rpcFunctionsBuilder.put(ANYNODEUCMA_LIVE_TRACE_AVAILABLE_FUNCTION, PbDefaultable.<PbDuration>getDefault());
        // The map is copied so the public constant cannot be changed after class initialization.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Creates a new instance.
     *
     * @param rpcFunctionRegistrar
     *            the RPC function registrar. Must not be <code>null</code>.
     * @param userManagement
     *            the user management. Must not be <code>null</code>.
     * @param anynodeucmaLiveTraceAccessDataService
     *            the anynodeucma live trace access data service. Must not be <code>null</code>.
     * @param anchorFactory
     *            the child anchor factory. Must not be <code>null</code>.
     * @return the instance. Never <code>null</code>.
     */
    public static AnynodeucmaLiveTraceRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final AnynodeucmaLiveTraceAccessDataService anynodeucmaLiveTraceAccessDataService,
            final TraceAnchorFactory anchorFactory) {
        // The factory builds the Imp first and hands it to the wrapper, which is expected to
        // retain it.
        final AnynodeucmaLiveTraceRpcService.Imp imp =
                new AnynodeucmaLiveTraceRpcService.Imp(rpcFunctionRegistrar, userManagement,
                        anynodeucmaLiveTraceAccessDataService, anchorFactory);
        // The local reference to imp is cleaned up in every case, so if the wrapper constructor
        // throws, the Imp is released rather than leaked.
        try {
            return new AnynodeucmaLiveTraceRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Implementation class.
     *
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {

        /**
         * The reference counted object sort.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeucmaLiveTraceRpcService.Imp.class);

        /**
         * The RPC function registrar.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        /**
         * The user management.
         */
        private final UserManagement fixUserManagement;

        /**
         * The anynodeucma live trace access data service.
         */
        private final AnynodeucmaLiveTraceAccessDataService fixAnynodeucmaLiveTraceAccessDataService;

        /**
         * The RPC request queue.
         */
        private final RpcRequestQueue intRequestQueue;

        /**
         * Creates a new instance.
         *
         * @param rpcFunctionRegistrar
         *            the RPC function registrar. Must not be <code>null</code>.
         * @param userManagement
         *            the user management. Must not be <code>null</code>.
         * @param anynodeucmaLiveTraceAccessDataService
         *            the anynodeucma live trace access data service. Must not be <code>null</code>.
         * @param anchorFactory
         *            the child anchor factory. Must not be <code>null</code>.
         */
        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
                final AnynodeucmaLiveTraceAccessDataService anynodeucmaLiveTraceAccessDataService,
                final TraceAnchorFactory anchorFactory) {
            // The trace class passed here is the anynodemon service class, not this class, so
            // trace output from this task is attributed to that class.
            super(SORT, AnynodemonLiveTraceRpcService.class, anchorFactory);

            checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            checkNotNull(userManagement, "userManagement");
            checkNotNull(anynodeucmaLiveTraceAccessDataService, "anynodeucmaLiveTraceAccessDataService");

            // The queue is created before registration because addFunction routes incoming
            // requests of the function into it.
            intRequestQueue = RpcRequestQueue.newInstance();

            // Each collaborator is retained here and cleaned up in onReleaseImpl, so the Imp keeps
            // them alive for as long as it is not released.
            fixRpcFunctionRegistrar = retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(ANYNODEUCMA_LIVE_TRACE_AVAILABLE_FUNCTION, intRequestQueue);

            fixUserManagement = retain(userManagement);

            fixAnynodeucmaLiveTraceAccessDataService = retain(anynodeucmaLiveTraceAccessDataService);
        }

        @Override
        protected void onReleaseImpl() {
            // The function is unregistered first so that the registrar stops routing new requests
            // into the queue before the queue is cleaned up.
            fixRpcFunctionRegistrar.removeFunction(ANYNODEUCMA_LIVE_TRACE_AVAILABLE_FUNCTION);
            // The task alertable is detached before the queue is cleaned up, so the queue no
            // longer wakes a task that is being released.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

            // These cleanups balance the retain calls made in the constructor, one for each.
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodeucmaLiveTraceAccessDataService);

            // The queue is cleaned up last, after nothing can add to it or poll it any more.
            References.cleanup(intRequestQueue);
        }

        /**
         * Registering the task's alertable means the task is woken whenever the queue can be
         * polled.
         */
        @Override
        protected void startImpl() {
            // Request queue can always be polled
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * The loop drains every pending request and stops only on an empty poll.
         */
        protected void runImpl() {
            while (true) {
                // poll returns an empty Optional when no request is waiting, which ends the loop.
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                // The finally block runs on every path, including the break, so each polled
                // Optional is cleaned up exactly once.
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // The request's anchor is completed before dispatch so that trace entries
                    // written while it is handled hang under this task's trace.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // Only the availability function is registered by this service, so any other
                    // function is treated as unexpected.
                    if (request.get().getFunction().equals(ANYNODEUCMA_LIVE_TRACE_AVAILABLE_FUNCTION)) {
                        processIsAvailable(request.get());
                    } else {
                        // An unknown function is traced as notable and still answered, so the
                        // caller never waits without a response.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    // The empty Optional is cleaned up too, because the finally block also runs
                    // when the loop breaks.
                    References.cleanup(request);
                }
            }

            // Whenever we stopped processing requests, we restart request processing
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Processes an incoming is available request.
         *
         * @param request
         *            the RPC request. Must not be <code>null</code>.
         */
        private void processIsAvailable(final RpcRequest request) {
            // Every request gets a reply exactly once: either the permission error or the payload.
            checkNotNull(request, "request");

            // lookup can return empty, for example when the initiating user is unknown;
            // User.getPermissions receives the Optional either way.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                // Find out if the user has sufficient permissions
                final Permissions permissions = User.getPermissions(user);
                // Both the user interface privilege and the tracing privilege must include ACCESS;
                // lacking either one leads to the permission error.
                if (!(permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        && permissions.getTracing().includes(AccessPrivilege.ACCESS))) {
                    isTrs.appendFmtNotable(getClass(), "processIsAvailable",
                            "User has no permission to check if the anynodeucma live trace is available. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to check if the anynodeucma live trace is available."));
                    // The user reference is still cleaned up by the finally block before this
                    // early return takes effect.
                    return;
                }
            } finally {
                // The user is released before the payload is built, because only the permission
                // check needs it.
                References.cleanup(user);
            }
            final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            // The flag is true only when the access data service currently holds a value, so the
            // answer is a snapshot taken when the request is handled.
            payloadBuilder.setValueBool("available", fixAnynodeucmaLiveTraceAccessDataService.getValue().isPresent());
            request.complete(payloadBuilder.build());
        }

    }

    /**
     * Creates a new instance.
     *
     * @param imp
     *            the implementation. Must not be <code>null</code>.
     */
    private AnynodeucmaLiveTraceRpcService(final Imp imp) {
        // The wrapper shares the Imp with the base template, which is expected to retain it; the
        // factory then drops its own reference.
        super(SORT, imp);
    }

}
