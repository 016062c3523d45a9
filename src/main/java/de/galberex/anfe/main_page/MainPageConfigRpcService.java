/*
 * Serves the main page config over RPC by registering a get and a set function whose requests all
 * go into one private request queue. A task drains that queue while holding the monitor, checks
 * the initiating user's permissions, and then reads or replaces the config in the shared
 * MainPageConfigService. The outer class is a counted handle: releasing it halts the task, then
 * cleans up Imp, which unregisters both functions and releases everything it retained.
 * Imp.newInstance must call start after the constructor so the task closure and queue alertable
 * are wired only once every field is set.
 */
package de.galberex.anfe.main_page;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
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
 * Holds a counted reference to Imp, so the last release of this handle halts the worker task
 * before Imp is cleaned up.
 */
public final class MainPageConfigRpcService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            MainPageConfigRpcService.class);

    public static MainPageConfigRpcService newInstance(MainPageConfigService mainPageConfigService,
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement) {
        return newInstance(mainPageConfigService, rpcFunctionRegistrar, userManagement, PbOptional.empty());
    }

    public static MainPageConfigRpcService newInstance(MainPageConfigService mainPageConfigService,
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            TraceAnchorFactory anchorFactory) {
        return newInstance(mainPageConfigService, rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
    }

    /**
     * Both other overloads end here; an empty optional means the trace stream starts without an
     * anchor and can get one later through completeAnchor.
     */
    public static MainPageConfigRpcService newInstance(MainPageConfigService mainPageConfigService,
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new MainPageConfigRpcService(mainPageConfigService, rpcFunctionRegistrar, userManagement, anchorFactory);
    }

    private MainPageConfigRpcService(MainPageConfigService mainPageConfigService,
            RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        imp = Imp.newInstance(mainPageConfigService, rpcFunctionRegistrar, userManagement, anchorFactory);
    }

    /**
     * Checks this handle is not released before forwarding, so an anchor cannot be attached
     * through a released handle.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    @Override
    protected void onRelease() {
        // The task is halted before Imp is released, so no drain can start while Imp unregisters
        // its functions and drops its references.
        imp.halt();
        References.cleanup(imp);
    }

    private final Imp imp;

    /**
     * Owns the registrations, the queue, the task and the retained collaborators; every one of
     * them is undone in its onRelease.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Construction and start are split so the task and queue refer to this instance only after
         * the constructor has fully run.
         */
        public static Imp newInstance(MainPageConfigService mainPageConfigService,
                RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance = new Imp(mainPageConfigService, rpcFunctionRegistrar, userManagement, anchorFactory);
            instance.start();
            return instance;
        }

        // *************************************************************************************************************************
        // members

        private final MainPageConfigService fixMainPageConfigService;
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;

        /**
         * Both RPC functions feed this one queue, so a single task serves get and set requests in
         * arrival order.
         */
        private final RpcRequestQueue intRequestQueue;

        private final TraceStream isTrs = Trace.newStream(MainPageConfigRpcService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * The run loop compares each request's function against these constants with equals to
         * pick a handler.
         */
        private static final RpcFunction GET_MAIN_PAGE_CONFIG_FUNCTION = RpcFunction
                .newInstance("ANYNODEFE_GET_MAIN_PAGE_CONFIG");
        private static final RpcFunction SET_MAIN_PAGE_CONFIG_FUNCTION = RpcFunction
                .newInstance("ANYNODEFE_SET_MAIN_PAGE_CONFIG");

        // *************************************************************************************************************************
        // life cycle

        private Imp(MainPageConfigService mainPageConfigService, RpcFunctionRegistrar rpcFunctionRegistrar,
                UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // Init
            intRequestQueue = RpcRequestQueue.newInstance();

            // Check the given arguments
            PbArguments.checkNotNull(mainPageConfigService, "mainPageConfigService");
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Trace
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Fix members
            fixMainPageConfigService = References.retain(mainPageConfigService);
            // Hands the config service this stream's parent anchor factory, so its trace is
            // attached under this service's trace.
            fixMainPageConfigService.completeAnchor(isTrs.parentAnchorFactory());

            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // From here on, requests for either function can be queued, even before start
            // registers the task's alertable.
            fixRpcFunctionRegistrar.addFunction(GET_MAIN_PAGE_CONFIG_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(SET_MAIN_PAGE_CONFIG_FUNCTION, intRequestQueue);

            fixUserManagement = References.retain(userManagement);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Only stops the task; function registrations and retained references stay until
         * onRelease.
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
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // Unregistering happens before the queue is cleaned up, so no new requests are
                // routed to a released queue.
                fixRpcFunctionRegistrar.removeFunction(GET_MAIN_PAGE_CONFIG_FUNCTION);
                fixRpcFunctionRegistrar.removeFunction(SET_MAIN_PAGE_CONFIG_FUNCTION);

                // Detaches the task from the queue before both are released.
                intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

                References.cleanup(fixMainPageConfigService);
                References.cleanup(fixRpcFunctionRegistrar);
                References.cleanup(fixUserManagement);
                References.cleanup(intRequestQueue);
                References.cleanup(isTrs);
            }
        }

        /**
         * Sets this Imp as the task closure and registers the task with the queue, so polling
         * becomes possible after construction.
         */
        private void start() {
            isTask.setClosure(this);
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        // *************************************************************************************************************************
        // subclasses and interface

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {

                // The whole drain holds isMonitor, which completeAnchor, halt and onRelease also
                // take, so those calls wait until the queue is empty.
                synchronized (isMonitor) {
                    checkReleased();

                    // Polls until poll returns an empty optional; each present request gets
                    // exactly one reply from a handler, the unknown-function branch or the catch.
                    for (;;) {
                        PbOptional<RpcRequest> request = intRequestQueue.poll();
                        try {
                            if (!request.isPresent()) {
                                break;
                            }

                            // Complete the anchor
                            request.get().completeAnchor(isTrs.childAnchorFactory());

                            // A request whose function matches neither constant is traced as
                            // notable and answered with an internal server error.
                            if (request.get().getFunction().equals(GET_MAIN_PAGE_CONFIG_FUNCTION)) {
                                processGetMainPageConfig(request.get());
                            } else if (request.get().getFunction().equals(SET_MAIN_PAGE_CONFIG_FUNCTION)) {
                                processSetMainPageConfig(request.get());
                            } else {
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                        request.get().getFunction());
                                request.get().completeWithInternalServerError();
                            }
                        } catch (RuntimeException e) {
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "run", "Request failed: %s", e);
                            request.get().completeWithInternalServerError();
                        } finally {
                            // Also runs for the empty optional that ends the loop, so every polled
                            // value is cleaned up.
                            References.cleanup(request);
                        }
                    }

                    // Registers the task's alertable with the queue again after the drain, the
                    // same call start makes; onRelease removes it.
                    intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }

            // *********************************************************************************************************************
            // privates

            private void processGetMainPageConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // Check permissions
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    // Reading only needs the ACCESS privilege on the user interface permission.
                    if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processGetMainPageConfig",
                                "User has no permission to get the mainPage config. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to get the mainPage config."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // The config is read after the user reference is released, and the reply carries
                // its stored form.
                MainPageConfig config = fixMainPageConfigService.getConfig();

                // Answer request
                request.complete(config.store(false));
            }

            private void processSetMainPageConfig(RpcRequest request) {
                PbArguments.checkNotNull(request, "request");

                // Check permissions
                PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
                try {
                    Permissions permissions = User.getPermissions(user);
                    // Writing needs ACCESS on both administration and user interface; missing
                    // either one, for example having user interface access only, is denied.
                    if (!permissions.getAdministration().includes(AccessPrivilege.ACCESS) || !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "processSetMainPageConfig",
                                "User has no permission to set the main page config. User: %s", User.getDisplayNameTrs(user));
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance("No permission to set the main page config."));
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // Restore mainPage config
                MainPageConfig mainPageConfig = MainPageConfig.restore(request.getPayload());
                // setConfig skips an equal config without signalling, but the trace line below is
                // still appended.
                fixMainPageConfigService.setConfig(mainPageConfig);
                isTrs.appendFmt(getClass(), "processSetMainPageConfig", "Main page config set.");

                // Answer request
                request.complete();
            }
        }
    }
}
