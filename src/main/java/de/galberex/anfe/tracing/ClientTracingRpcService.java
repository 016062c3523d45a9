/*
 * Receives client trace records over RPC and replays them into a dedicated client trace stream,
 * running as a halting task. newInstance builds Imp, which registers one RPC function whose
 * requests land in its request queue; startImpl hooks the task's alertable onto that queue, and
 * runImpl drains the queue, dispatching each request. Only requests for the registered function
 * are processed; any other function is logged and answered with an internal server error. Record
 * requests pass a user-interface permission check before their records are traced, and release
 * unregisters the function and alertable before freeing the retained services.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.ClientTraceRecordList;
import de.galberex.trace.ClientTraceUtils;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Service that adds client trace records received via RPC
 * to a client trace stream.
 *
 */
public final class ClientTracingRpcService extends SyncHaltTaskTemplate {

    /**
     * Reference count sort.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    ClientTracingRpcService.class);

    /**
     * Creates an instance.
     *
     * @param rpcFunctionRegistrar RCP function registrar
     * @param userManagement user management service
     * @param anchorFactory anchor factory creating the create
     *                      trace.
     *
     * @return instance
     */
    public static ClientTracingRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final TraceAnchorFactory anchorFactory) {

        final Imp imp = new Imp(rpcFunctionRegistrar, userManagement,
                anchorFactory);

        try {

            return new ClientTracingRpcService(imp);

        } finally {

            // Runs whether or not the constructor throws, releasing the reference created here so
            // a failed construction does not leave imp retained.
            References.cleanup(imp);
        }
    }

    /**
     * Constructor.
     *
     * @param imp implementation
     */
    private ClientTracingRpcService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Implementation.
     */
    static final class Imp extends SyncHaltTaskTemplate
    .Imp {

        /**
         * Reference count sort.
         */
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                        Imp.class);

        /**
         * RPC function.
         */
        private static final RpcFunction ADD_CLIENT_TRACE_RECORDS_FUNCTION
                = RpcFunction.newInstance("ANYNODEFE_ADD_CLIENT_TRACE_RECORDS");

        /**
         * RCP function registrar.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        /**
         * User management service.
         */
        private final UserManagement fixUserManagement;

        /**
         * Client trace stream.
         */
        private final TraceStream fixClientTraceStream
                = Trace.newStream("CLIENT_TRACE_RECORDS");

        /**
         * Request queue.
         */
        private final RpcRequestQueue intRequestQueue
                = RpcRequestQueue.newInstance();

        /**
         * Pending operations.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations
                = ReferenceCountedPendingOperationList.newInstance();

        /**
         * Constructor.
         *
         * @param rpcFunctionRegistrar RCP function registrar
         * @param userManagement user management service
         * @param anchorFactory anchor factory creating the create
         *                      trace.
         */
        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, ClientTracingRpcService.class,
               anchorFactory);

            PbArguments.checkNotNull(rpcFunctionRegistrar,
                    "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement,
                    "userManagement");

            // The registrar is retained before addFunction so that onReleaseImpl can later remove
            // the function through the same retained reference.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, calls to ADD_CLIENT_TRACE_RECORDS_FUNCTION are queued in
            // intRequestQueue and handled by runImpl on the task.
            fixRpcFunctionRegistrar
                    .addFunction(ADD_CLIENT_TRACE_RECORDS_FUNCTION,
                            intRequestQueue);

            fixUserManagement = References.retain(userManagement);
        }

        @Override
        protected void onReleaseImpl() {

            // Unregistering first keeps new requests from reaching the queue while the remaining
            // members are torn down.
            fixRpcFunctionRegistrar.removeFunction(
                    ADD_CLIENT_TRACE_RECORDS_FUNCTION);

            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

            // The final entry is appended before the stream is cleaned up in the last step below.
            fixClientTraceStream.append(getClass(), "onReleaseImpl",
                    "Release");

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(intRequestQueue);
            References.cleanup(intPendingOperations);
            References.cleanup(fixClientTraceStream);
        }

        @Override
        protected void startImpl() {

            // Registration is done at start rather than in the constructor, so the task is only
            // alerted about queued requests once it has started.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        protected void runImpl() {

            // Drains every queued request in one run; the loop ends only when poll returns empty.
            while (true) {

                PbOptional<RpcRequest> request = intRequestQueue.poll();

                try {

                    // The break still passes through the finally block, so even the empty optional
                    // from the last poll is cleaned up.
                    if (!request.isPresent()) {
                        break;
                    }

                    // The request's anchor is completed before dispatch, so both the handled and
                    // the unexpected branch are tied to this task's trace.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction()
                            .equals(ADD_CLIENT_TRACE_RECORDS_FUNCTION)) {

                        processAddClientTraceRecords(request.get());

                    } else {

                        isTrs.appendFmtNotable(getClass(), "runImpl",
                                "Unexpected request: %s",
                                request.get().getFunction());
                        // Every request gets a response, even one for a function this service
                        // never registered.
                        request.get().completeWithInternalServerError();
                    }

                } finally {
                    References.cleanup(request);
                }
            }

            // After the queue is empty the alertable is registered again, as in startImpl, so
            // later requests can alert the task once more.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            intPendingOperations.processAll();
        }

        /**
         * Processes an add client trace records request.
         *
         * @param request request
         */
        private void processAddClientTraceRecords(final RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // The lookup result may be empty; User.getPermissions and User.getDisplayNameTrs below
            // are given the optional as is.
            final PbOptional<User> user = fixUserManagement.lookup(
                    request.initiatingUser());

            try {

                final Permissions permissions = User.getPermissions(user);

                // The check uses includes rather than equality, so any privilege that includes
                // ACCESS is accepted.
                if (!permissions.getUserInterface()
                        .includes(AccessPrivilege.ACCESS)) {

                    isTrs.appendFmtNotable(getClass(),
                            "processAddClientTraceRecords",
                            "User has no permission to add client trace "
                            + "records. User: %s",
                            User.getDisplayNameTrs(user));
                    // A rejected request is completed with a no-permission error and its payload
                    // is never restored or traced.
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance(
                                    "No permission to add trace records."));
                    // Returning from inside the try still runs the finally block, so the looked-up
                    // user is released on this path too.
                    return;
                }

            } finally {
                References.cleanup(user);
            }

            // The payload is decoded only after the permission check passes, so records from
            // unauthorised users are never parsed.
            final ClientTraceRecordList recordList = ClientTraceRecordList
                    .restore(request.getPayload());

            // Records are traced in the list's iteration order, one stream entry per record; an
            // empty list traces nothing and still completes the request.
            for (final ClientTraceUtils.ClientTraceRecord record: recordList) {

                record.traceInto(fixClientTraceStream);
            }

            // Plain success completion is sent only after every record has been written to the
            // stream.
            request.complete();
        }
    }

}
