/*
 * Serves four network RPC functions: local address and domain names for a network stack
 * configuration, DNS domains, network interfaces, and a native interface vector. The public
 * reference-counted wrapper owns an inner Imp, which registers all four functions against one
 * request queue and starts a task that is alerted when that queue can be polled. The task drains
 * the queue under the Imp monitor and dispatches each request by function. Each handler checks the
 * initiating user's user-interface privilege and refreshes the session before answering; the
 * domains handler answers later, from a continuation task. Releasing the wrapper halts the task
 * first and then cleans up Imp, whose release unregisters the functions and drops its retained
 * references.
 */
package de.galberex.anfe.network;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.NetworkStackOptions;
import de.galberex.network.NetworkSystem;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.in.nw.jna.InNwJnaInterfaces;
import de.galberex.xzwo_jni.jvm.in.SystemInterfaces;

/**
 * Reference-counted facade whose only state is the owned Imp; all request handling happens inside
 * Imp.
 */
public final class NetworkRpcService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, NetworkRpcService.class);

    /**
     * Created in the constructor and owned by this wrapper until onRelease cleans it up.
     */
    private final Imp imp;

    /**
     * With no anchor factory, the trace stream stays unanchored until completeAnchor is called.
     */
    public static NetworkRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement) {

        return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.<TraceAnchorFactory> empty());
    }

    public static NetworkRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final TraceAnchorFactory anchorFactory) {

        return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; a null factory in the previous overload reaches PbOptional.of, not
     * this method.
     */
    public static NetworkRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new NetworkRpcService(rpcFunctionRegistrar, userManagement, anchorFactory);
    }

    private NetworkRpcService(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // Imp.newInstance already arms the task, so requests can be served as soon as this
        // constructor returns.
        this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, anchorFactory);
    }

    /**
     * Lets a caller anchor the service trace stream after construction, when the factory was not
     * available earlier.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {

        synchronized (isMonitor) {

            checkReleased();

            imp.completeAnchor(anchorFactory);
        }

    }

    @Override
    protected void onRelease() {

        // Halting must precede cleanup, because Imp.halt calls checkReleased and so needs Imp
        // still live; afterwards the task stops handling queued requests.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Holds the queue, the task and the retained registrar and user management; every entry point
     * synchronizes on isMonitor.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement, final PbOptional<TraceAnchorFactory> anchorFactory) {

            // start runs after the constructor so the task closure and queue alertable never see a
            // partly built Imp.
            final Imp instance = new Imp(rpcFunctionRegistrar, userManagement, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * The task compares each request's function against these four constants with equals to
         * pick a handler.
         */
        private static final RpcFunction GET_ADDRESS_AND_DOMAIN_NAMES_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_ADDRESS_AND_DOMAIN_NAMES");

        private static final RpcFunction GET_DOMAINS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_DOMAINS");

        private static final RpcFunction GET_NETWORK_INTERFACES_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_NETWORK_INTERFACES");

        private static final RpcFunction GET_NW_INTERFACES_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_NW_INTERFACES");

        private final TraceStream isTrs = Trace.newStream(NetworkRpcService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());

        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

        private final UserManagement fixUserManagement;

        /**
         * One queue shared by all four functions, so one task serves them in arrival order.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
                final PbOptional<TraceAnchorFactory> anchorFactory) {

            super(SORT);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            // The optional itself must be non-null; an empty optional is allowed.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // A present factory anchors the stream at once; otherwise completeAnchor does it
            // later.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(isTrs);

            // Retained because onRelease still needs the registrar to remove the functions; the
            // matching cleanup is in onRelease.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.addFunction(GET_ADDRESS_AND_DOMAIN_NAMES_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_DOMAINS_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_NETWORK_INTERFACES_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_NW_INTERFACES_FUNCTION, intRequestQueue);

            // Retained for the permission lookups each handler performs; released in onRelease.
            fixUserManagement = References.retain(userManagement);
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {

                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Called by the wrapper's onRelease before Imp is cleaned up.
         */
        public void halt() {

            synchronized (isMonitor) {

                checkReleased();

                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {

            // Unregistering comes first so no new requests reach the queue, then the task
            // alertable is detached, and the trace stream is cleaned up last so the earlier append
            // still works.
            synchronized (isMonitor) {

                isTrs.append(getClass(), "onRelease", "Release");

                fixRpcFunctionRegistrar.removeFunction(GET_ADDRESS_AND_DOMAIN_NAMES_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_DOMAINS_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_NETWORK_INTERFACES_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_NW_INTERFACES_FUNCTION);

                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(intRequestQueue);
                References.cleanup(isTrs);
            }
        }

        private void start() {

            // Binds this Imp as the task closure before the alertable can cause a run.
            isTask.setClosure(this);

            // Arms the task; TaskFunc repeats this call at the end of each run after the queue is
            // drained.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {

                // The whole drain holds isMonitor, so handlers never interleave with
                // completeAnchor, halt or onRelease.
                synchronized (isMonitor) {

                    checkReleased();

                    while (true) {

                        // An empty result means the queue is drained and ends the loop.
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();

                        // The finally below releases the polled optional on every path, including
                        // the break on empty and exceptions from a handler.
                        try {

                            if (!request.isPresent())
                                break;

                            // Each request's trace becomes a child of the service stream before it
                            // is handled.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            if (request.get().getFunction().equals(GET_ADDRESS_AND_DOMAIN_NAMES_FUNCTION)) {

                                processGetAddressAndDomainNames(request.get());

                            } else if (request.get().getFunction().equals(GET_DOMAINS_FUNCTION)) {

                                processGetDomains(request.get());

                            } else if (request.get().getFunction().equals(GET_NETWORK_INTERFACES_FUNCTION)) {

                                processGetInterfaces(request.get());

                            } else if (request.get().getFunction().equals(GET_NW_INTERFACES_FUNCTION)) {

                                processGetNwInterfaces(request.get());

                            } else {

                                // An unknown function is still answered, with an internal server
                                // error, and marked notable in the service trace.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }

                        } finally {

                            References.cleanup(request);
                        }
                    }

                    // Queue drained: wait for the next request.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }
        }

        /**
         * Synchronous handler: checks permission, refreshes the session, decodes the payload into
         * stack options, looks up the matching stack configuration and replies with its address
         * and domain names.
         */
        private void processGetAddressAndDomainNames(final RpcRequest request) {

            PbArguments.checkNotNull(request, "request");

            // The lookup can come back empty; User.getPermissions takes the optional as is.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {

                // Only ACCESS passes; any other privilege value rejects the request before the
                // session is touched.
                if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {

                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to lookup a certificate chain."));
                    return;
                }

            } finally {

                // The user is released on both the reject and the pass path; nothing below uses
                // it.
                References.cleanup(user);
            }

            // Reached only after the permission check, so rejected users never refresh a session.
            request.sessionOrCreateSession().refresh();

            final GetAddressAndDomainNamesRequestData requestData;
            try {
                // A payload that fails to restore is answered with bad request and traced on the
                // request's own stream.
                requestData = GetAddressAndDomainNamesRequestData.restore(request.getPayload());

            } catch (final PbRestorationException e) {

                request.traceStream().setNotable();
                request.traceStream().appendBuffer(getClass(), "handle", "Invalid request.", e, false);
                request.completeWithBadRequest();
                return;
            }

            final NetworkStackOptions networkStackOptions = requestData.getNetworkStackOptions();

            // Copies interface, address and address version from the requested stack options into
            // the lookup options.
            final InOptions inOptions =
                    InOptions.Builder.newInstance().setInterface(networkStackOptions.getInterface())
                    .setAddress(networkStackOptions.getAddress())
                    .setAddressVersion(networkStackOptions.getAddressVersion()).build();

            final MaintInStackConfig config = SystemInterfaces.getMaintInStackConfigByOptions(inOptions);

            request.complete(GetAddressAndDomainNamesResponseData.Builder.newInstance().setAddress(config.getAddress())
                    .setDomainNames(config.getDomainNames()).store());
        }

        /**
         * Asynchronous handler: it starts a DNS query and returns at once, so the request loop
         * keeps going while the query runs.
         */
        private void processGetDomains(final RpcRequest request) {

            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {

                if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {

                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to lookup a certificate chain."));
                    return;
                }

            } finally {

                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            // Passing the request's parent anchor factory nests the query's trace under this
            // request.
            final PbFutureResult<IdnaDomainNameList, DnsQueryException> domainsResult =
                    DnsQuery.getDomains(PbOptional.of(request.traceStream().parentAnchorFactory()));

            // The continuation task is bound to the request and signalled when the future ends; it
            // completes the request later, outside isMonitor.
            domainsResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction() {

                @Override
                public void run(final Task task) {

                    PbArguments.checkNotNull(task, "task");

                    final IdnaDomainNameList domains;
                    try {

                        try {
                            // A failed query rethrows DnsQueryException here, which becomes
                            // GetDomainsRpcException for the caller.
                            domains = domainsResult.get();

                        } catch (final DnsQueryException e) {

                            request.traceStream().setNotable();
                            request.traceStream().appendBuffer(getClass(), "run", "Getting domains failed.", e, false);
                            request.completeWithError(GetDomainsRpcException.newInstance());
                            return;
                        }

                        request.complete(GetDomainsResponseData.Builder.newInstance().setDomains(domains).store());

                    } finally {

                        // Halting in finally means the continuation runs once, whether the query
                        // succeeded or failed.
                        task.halt();
                    }
                }
            }).asSignalable());
        }

        /**
         * Synchronous handler that replies with the interface list from NetworkSystem after the
         * usual permission check and session refresh.
         */
        private void processGetInterfaces(final RpcRequest request) {

            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {

                if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {

                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to lookup a certificate chain."));
                    return;
                }

            } finally {

                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            request.complete(GetNetworkInterfacesResponseData.Builder.newInstance()
                    .setNetworkInterfaces(NetworkSystem.getInterfaces()).store(false));
        }

        /**
         * Synchronous handler that replies with the stored native interface vector after the usual
         * permission check and session refresh.
         */
        private void processGetNwInterfaces(final RpcRequest request) {

            final String trsMethod = "processGetNwInterfaces";

            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {

                if (User.getPermissions(user).getUserInterface() != AccessPrivilege.ACCESS) {

                    isTrs.setNotable();
                    isTrs.appendFmt(
                            getClass(),
                            "processGetNwInterfaces",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs(user));
                    request.completeWithError(AnynodefeNoPermissionRpcException
                            .newInstance("No permission to lookup a certificate chain."));
                    return;
                }

            } finally {

                References.cleanup(user);
            }

            request.sessionOrCreateSession().refresh();

            // Builds the reply payload from the current native interface vector at the moment of
            // the request.
            request.complete(InNwJnaInterfaces.vector().store());
        }
    }
}
