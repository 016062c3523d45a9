/*
 * Serves two RPC functions as an asynchronous halting task: one returns the backend's system
 * trusted X.509 certificates and one asks anynode to reload them. Imp registers both functions on
 * one request queue, and its task run drains that queue. For each request it checks the initiating
 * user's permissions and turns an accepted request into a coroutine kept in a pending list. Each
 * coroutine takes the backend's anynode session, starts one cryipc call and is processed again
 * when that call's future ends, completing the request with the result or an error. On halt, the
 * pending coroutines are processed, and the list is expected to be empty, before the task halts.
 */
package de.galberex.anfe.system_trusted_certificates;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Serves the RPC functions for getting and refreshing the system trusted certificates of the backend.
 */
public final class SystemTrustedCertificatesRpcService extends AsyncHaltTaskTemplate {
    /**
     * Reference-counting sort that identifies instances of this wrapper class; it is passed to the
     * base template.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
            SystemTrustedCertificatesRpcService.class);
    /**
     * Each served function mapped to a defaultable duration, with both entries using the default;
     * filled by the static block and unmodifiable afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    private final static RpcFunction GET_SYSTEM_TRUSTED_CERTIFICATES =
            RpcFunction.newInstance("GET_SYSTEM_TRUSTED_CERTIFICATES");
    private final static RpcFunction REFRESH_SYSTEM_TRUSTED_CERTIFICATES =
            RpcFunction.newInstance("REFRESH_SYSTEM_TRUSTED_CERTIFICATES");

    /**
     * Does no checks itself; Imp checks the arguments, registers the functions and retains the
     * collaborators.
     */
    public static SystemTrustedCertificatesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                                  UserManagement userManagement,
                                                                  BackendSelectionService backendSelectionService,
                                                                  TraceAnchorFactory anchorFactory) {

        final Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);

        try {
            return new SystemTrustedCertificatesRpcService(imp);
        } finally {
            // Released in finally both when construction succeeds and when it throws, so the
            // factory keeps no reference of its own to imp.
            References.cleanup(imp);
        }
    }

    protected SystemTrustedCertificatesRpcService(Imp imp) {
        super(SORT, imp);
    }

    static {
        // Static initializers run in textual order, so this block must stay after the two
        // RpcFunction fields; placed above them, both keys would be null and ImmutableMap.copyOf
        // would throw.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
        rpcFunctionsBuilder.put(GET_SYSTEM_TRUSTED_CERTIFICATES, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REFRESH_SYSTEM_TRUSTED_CERTIFICATES, PbDefaultable.getDefault());
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * Holds the state behind the public wrapper: the retained collaborators, the request queue
     * shared by both functions and the coroutines still waiting for anynode.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
                Imp.class);
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Both functions feed this single queue, so runImpl has to dispatch each request by its
         * function.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Coroutines created for accepted requests; runImpl processes them after each drain of the
         * queue.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                    BackendSelectionService backendSelectionService,
                    TraceAnchorFactory anchorFactory) {
            super(SORT, SystemTrustedCertificatesRpcService.class, anchorFactory);

            // Every argument is checked before anything is retained or registered, so a null
            // argument leaves no reference or registration behind in this constructor.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // Functions are registered through the retained registrar, the same reference
            // onReleaseImpl later uses to remove them.
            fixRpcFunctionRegistrar.addFunction(GET_SYSTEM_TRUSTED_CERTIFICATES, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(REFRESH_SYSTEM_TRUSTED_CERTIFICATES, intRequestQueue);
            fixUserManagement = References.retain(userManagement);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }

        @Override
        protected void onReleaseImpl() {
            // Functions are removed first, then the task's alertable is detached and the queue
            // cleared; the retained references are released only at the end because these steps
            // still use them.
            fixRpcFunctionRegistrar.removeFunction(GET_SYSTEM_TRUSTED_CERTIFICATES);
            fixRpcFunctionRegistrar.removeFunction(REFRESH_SYSTEM_TRUSTED_CERTIFICATES);
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            intRequestQueue.clear();

            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intRequestQueue);
        }

        @Override
        protected void startImpl() {
            // Subscribes the task to the queue so that it is alerted once a request can be polled.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            // Drains every queued request in one run; the loop ends only when poll returns an
            // empty optional.
            for (; ; ) {
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                // The finally releases each polled optional, including the empty one that ends the
                // loop.
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // Gives the request a trace anchor under this task's trace before it is
                    // handled.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(GET_SYSTEM_TRUSTED_CERTIFICATES)) {
                        processGetSystemTrustedCertificates(request.get());
                    } else if (request.get().getFunction().equals(REFRESH_SYSTEM_TRUSTED_CERTIFICATES)) {
                        processRefreshSystemTrustedCertificates(request.get());
                    } else {
                        // Reached only if a function other than the two registered ones comes off
                        // the queue; it is traced as notable and answered with an internal server
                        // error.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }

            // Adds the task's alertable to the queue again after every drain, so later requests
            // still alert the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            // While running, pending coroutines are processed and may stay pending; on halt they
            // are processed with the list expected to end empty, and only then is the task halted.
            if (!extHalt) {
                intPendingCoroutines.processAll();
            } else {
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private void processGetSystemTrustedCertificates(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // The lookup may find no user; the optional is passed as is to User.getPermissions,
            // and the finally releases it on every path, including the early return.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            boolean permissionGranted;

            try {
                final Permissions permissions = User.getPermissions(user);

                // Both conditions must hold: access to the user interface and read access in
                // configuration mode. For example, a user with interface access but no
                // configuration read access gets a no-permission error, and the request ends here.
                permissionGranted = permissions.getUserInterface().includes(AccessPrivilege.ACCESS) &&
                        permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);

                if (!permissionGranted) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processConfigurationExportRequest",
                            "User has no permission to request system trusted certificates. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to request system trusted certificates"));

                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // Only permitted requests reach this point and get their session refreshed or created.
            request.sessionOrCreateSession().refresh();

            // Backend chosen when the request is handled; the coroutine constructor retains it, so
            // the local reference is released in finally whether or not adding succeeds.
            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {
                intPendingCoroutines.add(new GetSystemTrustedCertificatesCoroutine(request, backend));
            } finally {
                References.cleanup(backend);
            }
        }

        private void processRefreshSystemTrustedCertificates(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            // Same lookup and check as for a get request: a refresh needs only interface access
            // and configuration read access, and a refusal uses the same message.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            boolean permissionGranted;

            try {
                final Permissions permissions = User.getPermissions(user);

                permissionGranted = permissions.getUserInterface().includes(AccessPrivilege.ACCESS) &&
                        permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);

                if (!permissionGranted) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processConfigurationExportRequest",
                            "User has no permission to request system trusted certificates. User: %s",
                            User.getDisplayNameTrs(user));

                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to request system trusted certificates"));

                    return;
                }
            } finally {
                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            final Backend<?, ?> backend = fixBackendSelectionService.getBackend();

            try {
                // The coroutine is added to the pending list here and is processed when runImpl
                // processes that list.
                intPendingCoroutines.add(new RefreshSystemTrustedCertificatesCoroutine(request, backend));
            } finally {
                References.cleanup(backend);
            }
        }

        /**
         * Answers one get request in two stages: the first pass starts the certificate query, and
         * later passes return until the query's future has ended and then complete the request.
         */
        private class GetSystemTrustedCertificatesCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final RpcRequest fixRequst;
            private final Backend<?, ?> fixBackend;

            /**
             * Stays null until the query starts; a non-null value makes later passes skip the
             * session lookup.
             */
            private PbFutureResult<CryX509CertificateSet, PbException> getCertificatesResult;

            GetSystemTrustedCertificatesCoroutine(RpcRequest request, Backend<?, ?> backend) {
                fixRequst = References.retain(request);
                fixBackend = References.retain(backend);
            }

            @Override
            protected void processImpl() {
                final String method = "processImpl";

                if (getCertificatesResult == null) {
                    final PbOptional<XzwoSystemSession> session = fixBackend.anynodeSessionEstablisher().getSession();

                    try {
                        // With no session, the request fails at once and the coroutine's result is
                        // set, so it does not wait for any query.
                        if (!session.isPresent()) {
                            final String message = "No connection to anynode.";

                            isTrs.append(getClass(), method, message);

                            fixRequst.completeWithError(AnynodefeReasonRpcException.newInstance(message));

                            setResult(PbVoid.getInstance());
                            return;
                        }

                        getCertificatesResult = session.get().cryipc().x509SystemTrustedCertificates();
                        // Signals the task when the query ends, so that this coroutine is
                        // processed again and finds isEnd true.
                        getCertificatesResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(session);
                    }
                }

                // The query has not ended yet, so the coroutine returns without a result and stays
                // pending.
                if (!getCertificatesResult.isEnd()) {
                    return;
                }

                try {
                    // get either yields the certificate set or throws the query's PbException; on
                    // success the set's stored form becomes the reply.
                    final CryX509CertificateSet certificates = getCertificatesResult.get();
                    fixRequst.complete(certificates.store());

                    // The return skips the final setResult, so the result is set exactly once on
                    // each path.
                    setResult(PbVoid.getInstance());
                    return;
                } catch (PbException e) {
                    final String message = "Can't read the certificates from anynode.";

                    isTrs.appendBuffer(getClass(), method, message, e, false);

                    fixRequst.completeWithError(AnynodefeReasonRpcException.newInstance(message));
                }

                // Reached only after the catch, marking the coroutine finished once the error
                // reply has been sent.
                setResult(PbVoid.getInstance());
            }

            /**
             * Releases the request and backend retained in the constructor, then defers to the
             * base release.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequst);
                References.cleanup(fixBackend);
                return super.releaseImpl();
            }
        }

        /**
         * Follows the same two-stage flow as the get coroutine, but starts a reload and replies
         * with no payload on success.
         */
        private class RefreshSystemTrustedCertificatesCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final RpcRequest fixRequst;
            private final Backend<?, ?> fixBackend;

            private PbFutureResult<PbVoid, PbException> refreshCertificatesResult;

            RefreshSystemTrustedCertificatesCoroutine(RpcRequest request, Backend<?, ?> backend) {
                fixRequst = References.retain(request);
                fixBackend = References.retain(backend);
            }

            @Override
            protected void processImpl() {
                final String method = "processImpl";

                if (refreshCertificatesResult == null) {
                    final PbOptional<XzwoSystemSession> session = fixBackend.anynodeSessionEstablisher().getSession();

                    try {
                        if (!session.isPresent()) {
                            final String message = "No connection to anynode.";

                            isTrs.append(getClass(), method, message);

                            fixRequst.completeWithError(AnynodefeReasonRpcException.newInstance(message));

                            setResult(PbVoid.getInstance());
                            return;
                        }

                        refreshCertificatesResult = session.get().cryipc().x509SystemTrustedCertificatesReload();
                        refreshCertificatesResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(session);
                    }
                }

                if (!refreshCertificatesResult.isEnd()) {
                    return;
                }

                try {
                    // Called only so that the reload's PbException, if any, is thrown; the PbVoid
                    // value is not used.
                    refreshCertificatesResult.get();

                    fixRequst.complete();

                    setResult(PbVoid.getInstance());
                    return;
                } catch (PbException e) {
                    final String message = "Can't refresh the certificates through anynode.";

                    isTrs.appendBuffer(getClass(), method, message, e, false);

                    fixRequst.completeWithError(AnynodefeReasonRpcException.newInstance(message));
                }

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixRequst);
                References.cleanup(fixBackend);
                return super.releaseImpl();
            }
        }
    }
}
