package de.galberex.anfe.anynode_live_trace;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
 * The service to handle the anynode live trace rpc messages.
 */
public final class AnynodeLiveTraceRpcService extends SyncHaltTaskTemplate {
    /** the sort of this object */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLiveTraceRpcService.class);

    /** function to detect if the anynode live trace menu is available */
    private static final RpcFunction ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION
            = RpcFunction.newInstance("ANYNODEFE_ANYNODE_LIVE_TRACE_AVAILABLE");

    /** the rpc functions handled by this service */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    static {
        // The HashMap is only a builder. The published map is the immutable copy below.
        Map<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        // Default timeout, meaning no duration specific to this function.
        rpcFunctionsBuilder.put(ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION, PbDefaultable.getDefault());

        // turn into immutable map
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }


    /**
     * Create a new instance.
     * During its complete lifetime, execute this function during initialization. Do not call this function
     * during releasing particularly not withing the execution of other life cycle functions (e.g. onClose or onRelease()).
     * @param rpcFunctionRegistrar rpcFunctionRegistrar
     * @param userManagement userManagement
     * @param anynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService
     * @param anchorFactory anchorFactory
     * @return a new instance
     */
    public static AnynodeLiveTraceRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                         UserManagement userManagement,
                                                         AnynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService,
                                                         TraceAnchorFactory anchorFactory) {
        // The factory pattern is the same as in the event service: the finally block drops only
        // the local imp reference once the wrapper has taken its own.
        Imp imp = new Imp(rpcFunctionRegistrar, userManagement, anynodeLiveTraceAccessDataService, anchorFactory);
        try {
            return new AnynodeLiveTraceRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Constructor.
     * @param imp imp
     */
    private AnynodeLiveTraceRpcService(Imp imp) {
        super(SORT, imp);
    }


    /**
     * Implementation.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {
        /** the sort of this object */
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);


        /** the rpcFunctionRegistrar */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        /** the userManagement */
        private final UserManagement fixUserManagement;

        /** the anynodeLiveTraceAccessDataService */
        private final AnynodeLiveTraceAccessDataService fixAnynodeLiveTraceAccessDataService;


        /** the request queue */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();


        /**
         * Constructor.
         * @param rpcFunctionRegistrar rpcFunctionRegistrar
         * @param userManagement userManagement
         * @param anynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService
         * @param anchorFactory anchorFactory
         */
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                    UserManagement userManagement,
                    AnynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService,
                    TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodeLiveTraceRpcService.class, anchorFactory);

            // rpcFunctionRegistrar is not checked here; References.retain is relied on for it.
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodeLiveTraceAccessDataService, "anynodeLiveTraceAccessDataService");
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // The function is registered during construction, so requests can queue before
            // startImpl() attaches the alertable. They wait until then.
            fixRpcFunctionRegistrar.addFunction(ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixAnynodeLiveTraceAccessDataService = References.retain(anynodeLiveTraceAccessDataService);
        }

        @Override
        protected void onReleaseImpl() {
            // The function is unregistered first, so no new requests arrive while the remaining
            // references are cleaned up.
            fixRpcFunctionRegistrar.removeFunction(ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodeLiveTraceAccessDataService);
            References.cleanup(intRequestQueue);
        }

        @Override
        protected void startImpl() {
            // Polling is armed only on start. An alert from the queue wakes the task, which then
            // calls runImpl().
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * All queued requests are drained until poll() returns empty. Every polled request is
         * cleaned up in finally, even when handling it throws.
         */
        protected void runImpl() {
            while (true) {
                PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // complete the anchor
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    // is it a `is available` request
                    if (request.get().getFunction().equals(ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION)) {
                        processIsAvailable(request.get());
                    } else {
                        // Any function other than the registered one is unexpected. It is traced
                        // as notable and answered with an internal server error.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());

                        // complete request with internal server error
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }
            // The alertable is re-armed after draining, so requests that arrive later wake the
            // task again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }


        /**
         * Handle the {@link #ANYNODE_LIVE_TRACE_AVAILABLE_FUNCTION} requests.
         * @param request request
         */
        private void processIsAvailable(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // resolve the initiator
            PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            // The looked-up user must always be released, including on the early return for a
            // forbidden request.
            try {
                // get the user's permissions and check if we request tracing permission
                Permissions permissions = User.getPermissions(user);
                boolean isAllowed = permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                        && permissions.getTracing().includes(AccessPrivilege.ACCESS);
                if (!isAllowed) {
                    isTrs.appendFmtNotable(getClass(), "processIsAvailable",
                            "User has no permission to check if the anynode live trace is available. User: %s",
                            User.getDisplayNameTrs(user));

                    // send forbidden error
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to check if the anynode live trace is available."));
                    // The request has already been completed with the error, so the result below
                    // must not be sent as well.
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // complete with the result
            PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            // Only presence is reported. The access data itself is never sent to the client, so
            // "available" is true exactly when getValue() is present.
            payloadBuilder.setValueBool("available", fixAnynodeLiveTraceAccessDataService.getValue().isPresent());
            request.complete(payloadBuilder.build());
        }
    }
}
