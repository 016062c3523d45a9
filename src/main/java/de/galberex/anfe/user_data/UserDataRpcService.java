/*
 * Serves seven user-data RPC functions (user config read and write, user info, display name, local
 * user name, local password availability and permissions) for the user who initiated each request.
 * UserDataRpcService is a reference-counted front that checks its own released state under its
 * monitor and hands each call to an inner Imp. Imp registers each function with the registrar
 * against one shared request queue. A task drains that queue and dispatches each request by
 * function to a handler. Each handler looks up the initiating user, requires the user-interface
 * privilege, completes the request and releases the looked-up user. Construction registers
 * everything through Imp.newInstance; release halts the task, removes the functions and drops
 * every retained reference.
 */
package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserConfig;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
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

/**
 * Public, reference-counted entry point; the real state and the request processing live in Imp,
 * and this class only adds its own released check in front of Imp's.
 */
public final class UserDataRpcService extends BaseReferenceCountedObject {

    /**
     * Sort passed to the base reference-counted constructor, so instances of this class are
     * counted under this module and class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, UserDataRpcService.class);

    /**
     * These function identifiers are used in three places: start registers them, Imp.onRelease
     * removes them, and the dispatch chain in TaskFunc.run matches them. A new function has to be
     * added to all three, or it is either never routed here or answered with an internal server
     * error.
     */
    private static final RpcFunction GET_USER_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USER_CONFIG");
    private static final RpcFunction SET_USER_CONFIG_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_USER_CONFIG");
    private static final RpcFunction GET_USER_INFO_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_INFO_CONFIG");
    private static final RpcFunction GET_USER_DISPLAY_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USER_DISPLAY_NAME");
    private static final RpcFunction GET_LOCAL_USER_NAME_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_LOCAL_USER_NAME");
    private static final RpcFunction GET_USER_LOCAL_PASSWORD_AVAILABLE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USER_LOCAL_PASSWORD_AVAILABLE");
    private static final RpcFunction GET_USER_PERMISSIONS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_USER_PERMISSIONS");

    /**
     * Overload without a trace anchor: Imp then does not anchor its trace stream at construction,
     * and completeAnchor can do it later.
     */
    public static UserDataRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService) {
        return newInstance(rpcFunctionRegistrar, userManagement, webServerSessionPolicyService, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Wraps the given factory in a present optional; a null factory fails the non-null check in
     * the Imp constructor on its get call only if the optional itself accepts null, so callers
     * should pass a real factory here.
     */
    public static UserDataRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService, TraceAnchorFactory anchorFactory) {
        return newInstance(rpcFunctionRegistrar, userManagement, webServerSessionPolicyService, PbOptional.of(anchorFactory));
    }

    /**
     * Both overloads funnel here; the optional itself must be non-null, because Imp checks it.
     */
    public static UserDataRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UserDataRpcService(rpcFunctionRegistrar, userManagement, webServerSessionPolicyService, anchorFactory);
    }

    /**
     * Sole owner of the work and state; this object releases it in onRelease, so nothing else
     * should retain it.
     */
    private final Imp imp;

    private UserDataRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance both builds and starts Imp, so all functions are registered with the
        // registrar before this constructor returns.
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, webServerSessionPolicyService, anchorFactory);
    }

    /**
     * Checks this object's released state under its monitor, then delegates, so an anchor can't be
     * completed on an Imp that is being released.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Rejects a null request before taking the monitor, then passes it to Imp's queue under the
     * same released check as completeAnchor.
     */
    public void transferRequest(RpcRequest request) {
        PbArguments.checkNotNull(request, "request");
        synchronized (isMonitor) {
            checkReleased();
            imp.transferRequest(request);
        }
    }

    @Override
    protected void onRelease() {
        // Halt comes first because Imp.halt itself calls checkReleased, so it has to run while
        // this object still holds its reference to imp; the cleanup afterwards can then trigger
        // Imp.onRelease.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Holds the registrar, user management and session policy references, the request queue, the
     * trace stream and the task that processes requests; every public method and the task body run
     * under this object's monitor.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService, PbOptional<TraceAnchorFactory> anchorFactory) {
            // Start runs after the constructor, so registration and alert setup only happen once
            // all fields and retained references are in place.
            Imp instance = new Imp(rpcFunctionRegistrar, userManagement, webServerSessionPolicyService, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Trace stream that is anchored by a factory when one is given, and is the parent of every
         * request's trace anchor.
         */
        private final TraceStream isTrs = Trace.newStream(UserDataRpcService.class);
        /**
         * Task whose function is TaskFunc; it is alerted by the request queue and has this Imp set
         * as its closure in start.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * The three collaborators are retained in the constructor and cleaned up in onRelease, so
         * this object keeps them alive for its whole lifetime.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        private final WebServerSessionPolicyService fixWebServerSessionPolicyService;

        /**
         * Single queue shared by all seven functions and by transferRequest; TaskFunc.run is its
         * only consumer.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, WebServerSessionPolicyService webServerSessionPolicyService, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(webServerSessionPolicyService, "webServerSessionPolicyService");
            // The optional must be non-null even when empty; only a present factory anchors the
            // trace stream here.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            // Retained only after all argument checks pass, so a failing check leaves no reference
            // to undo.
            this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            this.fixUserManagement = References.retain(userManagement);
            this.fixWebServerSessionPolicyService = References.retain(webServerSessionPolicyService);
        }

        /**
         * Lets a caller anchor the trace stream later, for example when construction used the
         * overload without a factory.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Halts the task under the monitor, so a batch that is being drained in TaskFunc.run
         * finishes before halt proceeds.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        public void transferRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");
            synchronized (isMonitor) {
                checkReleased();
                // When the queue refuses the request, it is completed as service unavailable here,
                // so the caller gets an answer instead of a dropped request.
                if (!intRequestQueue.offer(request)) {
                    request.completeWithServiceUnavailable();
                }
            }
        }

        @Override
        protected void onRelease() {
            // Removes every registered function before cleaning up the registrar and queue. The
            // registrar is released last among the uses that need it, because removeFunction has
            // to be called on it first.
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                fixRpcFunctionRegistrar.removeFunction(GET_USER_CONFIG_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(SET_USER_CONFIG_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USER_INFO_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USER_DISPLAY_NAME_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_LOCAL_USER_NAME_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USER_LOCAL_PASSWORD_AVAILABLE_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(GET_USER_PERMISSIONS_FUNCTION);
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(fixWebServerSessionPolicyService);
                References.cleanup(intRequestQueue);
                References.cleanup(isTrs);
            }
        }

        private void start() {
            // The closure is set before the queue can alert the task, and the alertable is added
            // only after all functions are registered.
            isTask.setClosure(this);
            fixRpcFunctionRegistrar.addFunction(GET_USER_CONFIG_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_USER_CONFIG_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USER_INFO_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USER_DISPLAY_NAME_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_LOCAL_USER_NAME_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USER_LOCAL_PASSWORD_AVAILABLE_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_USER_PERMISSIONS_FUNCTION, intRequestQueue);
            // Arms the task to be alerted when the queue has something to poll; run registers it
            // again after each drain.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Task body plus one handler per function; the handlers run only from run, so they already
         * hold Imp's monitor.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // The whole drain holds the monitor, so transferRequest, completeAnchor and halt
                // wait until the current batch is done; checkReleased throws when the task runs
                // after release.
                synchronized (isMonitor) {
                    checkReleased();
                    while (true) {
                        // Polls until the queue is empty, processing one request per iteration; an
                        // empty poll breaks out of the loop.
                        final PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }
                            // Gives the request a trace anchor under this service's stream before
                            // any handler traces for it.
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // Dispatches on function equality; the chain must stay in step with
                            // the registrations in start.
                            if (request.get().getFunction().equals(GET_USER_CONFIG_FUNCTION)) {

                                processGetUserConfig(request.get());

                            } else if (request.get().getFunction().equals(SET_USER_CONFIG_FUNCTION)) {

                                processSetUserConfig(request.get());

                            } else if (request.get().getFunction().equals(GET_USER_INFO_FUNCTION)) {

                                processGetUserInfo(request.get());

                            } else if (request.get().getFunction().equals(GET_USER_DISPLAY_NAME_FUNCTION)) {

                                processGetUserDisplayName(request.get());

                            } else if (request.get().getFunction().equals(GET_LOCAL_USER_NAME_FUNCTION)) {

                                processGetLocalUserName(request.get());

                            } else if (request.get().getFunction().equals(GET_USER_LOCAL_PASSWORD_AVAILABLE_FUNCTION)) {

                                processGetUserLocalPasswordAvailable(request.get());

                            } else if (request.get().getFunction().equals(GET_USER_PERMISSIONS_FUNCTION)) {

                                processGetUserPermissions(request.get());

                            } else {
                                // A function not in the chain is traced as notable and answered
                                // with an internal server error, so the request is still
                                // completed.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Releases the polled optional on every path, including the empty poll
                            // that ends the loop and exceptions thrown by a handler.
                            References.cleanup(request);
                        }
                    }
                    // Re-arms the alert after the queue is drained, so requests that arrive later
                    // start a new run.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            /**
             * Returns the initiating user's stored config, or an empty completion when no user is
             * found but the permission check passed.
             */
            private void processGetUserConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // The looked-up user optional is owned by this handler and released in finally,
                // whichever way the request completes.
                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    // Only an exact ACCESS user-interface privilege passes; any other value
                    // completes the request with a no-permission error and traces the user's
                    // display name.
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetUserConfig", "User has no permission to get user config. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get user config."));
                        return;
                    }

                    if (user.isPresent()) {
                        request.complete(user.get().getConfig().store(false));
                    } else {
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

            /**
             * Replaces the initiating user's config with the request payload, after clamping any
             * session timeout to the current system policy.
             */
            private void processSetUserConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processSetUserConfig", "User has no permission to set user config. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set user config."));
                        return;
                    }

                    // Unlike the getters, a missing user is an error here, because there is no
                    // user whose config could be set.
                    if (!user.isPresent()) {
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No user available."));
                        return;
                    }

                    UserConfig newUserConfig = UserConfig.restore(request.getPayload());

                    // UserConfig could contain session timeout.
                    // Validate this value if it is present and limit it by current system policy.
                    // Set this validated value.
                    PbOptional<PbIntPositive> sessionTimeout = newUserConfig.getSession().getTimeoutMinutes();
                    // For example, with a minimum of 5 and a maximum of 60 minutes, a requested 2
                    // becomes 5, 90 becomes 60 and 30 stays 30. Each bound falls back to the
                    // policy default when the options leave it unset.
                    if (sessionTimeout.isPresent()) {
                        final int minValue = fixWebServerSessionPolicyService.getOptions().getGlobalMinimumSessionTimeoutMinutes().orDefault(WebServerSessionPolicy.getGlobalMinimumSessionTimeoutDefault()).intValue();
                        final int maxValue = fixWebServerSessionPolicyService.getOptions().getGlobalMaximumSessionTimeoutMinutes().orDefault(WebServerSessionPolicy.getGlobalMaximumSessionTimeoutDefault()).intValue();
                        if (sessionTimeout.get().intValue() < minValue) {
                            sessionTimeout = PbOptional.of(PbIntPositive.valueOf(minValue));
                        } else if (sessionTimeout.get().intValue() > maxValue) {
                            sessionTimeout = PbOptional.of(PbIntPositive.valueOf(maxValue));
                        }
                        // The config is rebuilt whenever a timeout is present, even when the value
                        // is unchanged; a config without a timeout is stored as sent.
                        newUserConfig = newUserConfig.newBuilder().setSession(newUserConfig.getSession().newBuilder().setTimeoutMinutes(sessionTimeout.get()).build()).build();
                    }

                    user.get().setConfig(newUserConfig);
                } finally {
                    References.cleanup(user);
                }
                // Reached only when neither early return was taken; the user is released before
                // the success completion.
                request.complete();
            }

            /**
             * Completes with a UserInfo built from the user, or empty when no user is found after
             * the permission check passes.
             */
            private void processGetUserInfo(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetUserInfo", "User has no permission to get user info. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get user info."));
                        return;
                    }

                    if (user.isPresent()) {
                        request.complete(UserInfo.newInstance(user.get()).store());
                    } else {
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

            /**
             * Answers with a store holding the key displayName, or empty for a missing user.
             */
            private void processGetUserDisplayName(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetUserDisplayName", "User has no permission to get user display name. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get user display name."));
                        return;
                    }

                    if (user.isPresent()) {
                        PbStore.Builder resultBuilder = PbStore.Builder.newInstance();
                        resultBuilder.setValue("displayName", user.get().getDisplayName());
                        request.complete(resultBuilder.build());
                    } else {
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

            /**
             * Completes empty both when the user is missing and when the user has no local user
             * name, so the caller can't tell the two cases apart.
             */
            private void processGetLocalUserName(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetLocalUserName", "User has no permission to get local user name. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get local user name."));
                        return;
                    }

                    if (user.isPresent() && user.get().getLocalUserName().isPresent()) {
                        PbStore.Builder resultBuilder = PbStore.Builder.newInstance();
                        resultBuilder.setValue("localUserName", user.get().getLocalUserName().get());
                        request.complete(resultBuilder.build());
                    } else {
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

            /**
             * The check here uses includes rather than equality, so it passes for any
             * user-interface privilege whose includes(ACCESS) is true.
             */
            private void processGetUserLocalPasswordAvailable(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetUserLocalPasswordAvailable", "User has no permission to get user local password availability. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get user local password availability."));
                        return;
                    }

                    if (user.isPresent()) {
                        PbStore.Builder builder = PbStore.Builder.newInstance(1);
                        // Answers with the boolean key available; a missing user gets an empty
                        // completion instead of false.
                        builder.setValueBool("available", user.get().isLocalPasswordAvailable());
                        request.complete(builder.build());
                    } else {
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

            /**
             * Returns the initiating user's own permissions in stored form, behind the same exact
             * ACCESS check as the other getters.
             */
            private void processGetUserPermissions(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetUserPermissions", "User has no permission to get user permissions. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get user permissions."));
                        return;
                    }

                    // Send the current user permissions
                    if (user.isPresent()) {
                        request.complete(user.get().getPermissions().store());
                    } else {
                        // No current user available.
                        request.complete();
                    }
                } finally {
                    References.cleanup(user);
                }
            }

        }

    }

}
