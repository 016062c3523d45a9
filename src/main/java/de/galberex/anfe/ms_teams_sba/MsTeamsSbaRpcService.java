/*
 * Exposes eleven SBA administration functions over RPC and serves them on one task. The public
 * wrapper builds an Imp, whose factory retains the passed services and then registers every
 * function on the registrar, all routed to a single request queue. When the queue can be polled,
 * the task drains it under the Imp monitor, checks that the caller holds ACCESS for both the user
 * interface and the administration privilege, and then reads or writes basic, secure and general,
 * diagnostics or users state through the retained services. A user refresh is asynchronous and
 * waits in a pending list until its result ends. Teardown runs in a fixed order: the wrapper halts
 * the task, then drops the Imp, whose release unregisters the functions and frees the services.
 */
package de.galberex.anfe.ms_teams_sba;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicRpcOptions;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralRpcOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralServiceStatus;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureConfig;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import static de.galberex.anfe.user_management.AccessPrivilege.ACCESS;

/**
 * Registers the Teams SBA RPC functions and serves them on one task through Imp. Releasing this
 * object halts the task and unregisters the functions.
 */
public final class MsTeamsSbaRpcService extends BaseReferenceCountedObject {

    /**
     * Identifies this wrapper class to the reference-counting base. It is handed to the base
     * constructor, so every instance carries the same sort.
     */
    private static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaRpcService.class);
    /**
     * The only state of the wrapper. All registration, request handling and retained services live
     * in the Imp, and this object only forwards completeAnchor and drives the teardown order.
     */
    private final Imp imp;

    /**
     * Overload without a trace anchor. It passes an empty optional, so the Imp's trace stream
     * stays unanchored until completeAnchor is called.
     */
    public static MsTeamsSbaRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                   UserManagement userManagement,
                                                   AnynodeConfigService anynodeConfigService,
                                                   MsTeamsSbaDiagnosticsService diagnosticsService,
                                                   MsTeamsSbaUsersService usersService,
                                                   MsTeamsSbaBasicConfigService basicConfigService,
                                                   MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                                   MsTeamsSbaStatusService statusService) {
        // Delegates to the optional-taking overload, which is the single path into the private
        // constructor.
        return newInstance(rpcFunctionRegistrar, userManagement, anynodeConfigService, diagnosticsService,
                           usersService, basicConfigService, secureAndGeneralConfigService, statusService,
                           PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Overload with a trace anchor. The factory is wrapped with PbOptional.of, and the Imp
     * constructor then completes the anchor on its trace stream right away.
     */
    public static MsTeamsSbaRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                   UserManagement userManagement,
                                                   AnynodeConfigService anynodeConfigService,
                                                   MsTeamsSbaDiagnosticsService diagnosticsService,
                                                   MsTeamsSbaUsersService usersService,
                                                   MsTeamsSbaBasicConfigService basicConfigService,
                                                   MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                                   MsTeamsSbaStatusService statusService,
                                                   TraceAnchorFactory anchorFactory) {
        // Same delegation as the overload above, but with the anchor present in the optional.
        return newInstance(rpcFunctionRegistrar, userManagement, anynodeConfigService, diagnosticsService,
                           usersService, basicConfigService, secureAndGeneralConfigService, statusService,
                           PbOptional.of(anchorFactory));
    }

    /**
     * All public factories funnel here. The optional itself is null-checked inside the Imp
     * constructor, so a null optional fails there rather than in this method.
     */
    public static MsTeamsSbaRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                   UserManagement userManagement,
                                                   AnynodeConfigService anynodeConfigService,
                                                   MsTeamsSbaDiagnosticsService diagnosticsService,
                                                   MsTeamsSbaUsersService usersService,
                                                   MsTeamsSbaBasicConfigService basicConfigService,
                                                   MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                                   MsTeamsSbaStatusService statusService,
                                                   PbOptional<TraceAnchorFactory> anchorFactory) {

        // Construction here already starts the Imp, so the returned object has its functions
        // registered and may be receiving requests.
        return new MsTeamsSbaRpcService(rpcFunctionRegistrar, userManagement, anynodeConfigService, diagnosticsService,
                                        usersService, basicConfigService, secureAndGeneralConfigService, statusService,
                                        anchorFactory);
    }

    /**
     * Private so that every instance goes through newInstance. The constructor does no checks of
     * its own and leaves argument validation to the Imp.
     */
    private MsTeamsSbaRpcService(RpcFunctionRegistrar rpcFunctionRegistrar,
                                 UserManagement userManagement,
                                 AnynodeConfigService anynodeConfigService,
                                 MsTeamsSbaDiagnosticsService diagnosticsService,
                                 MsTeamsSbaUsersService usersService,
                                 MsTeamsSbaBasicConfigService basicConfigService,
                                 MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                 MsTeamsSbaStatusService statusService,
                                 PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance both builds and starts the Imp. Once this assignment completes, all
        // eleven functions are registered on the registrar and requests can already be queued on
        // the Imp's queue.
        imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, anynodeConfigService, diagnosticsService,
                              usersService, basicConfigService, secureAndGeneralConfigService, statusService,
                              anchorFactory);

    }

    /**
     * Attaches the trace anchor later, when none was passed to newInstance. This fails once the
     * object has been released.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The wrapper's own monitor guards against racing with the wrapper's release. The Imp
        // takes its own monitor and repeats the released check, so a call after either object is
        // released fails.
        synchronized (isMonitor) {
            checkReleased();
            // Delegates to the Imp, which null-checks the factory before attaching its trace
            // stream.
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The task is halted before the Imp is released, so no request handling runs while the Imp
     * tears down.
     */
    @Override
    protected void onRelease() {
        // Halt goes through the Imp's checkReleased, so it must run while this wrapper still holds
        // its Imp reference, which is why it comes before the cleanup below.
        imp.halt();
        // Drops the wrapper's reference to the Imp. When the Imp's count reaches zero, its
        // onRelease unregisters the functions and releases the services it retained.
        References.cleanup(imp);
    }

    /**
     * Holds the task, the request queue and the retained services. Its release is driven by the
     * outer object's onRelease.
     */
    private final static class Imp extends BaseReferenceCountedObject {
        /**
         * Sort for the Imp instances, kept apart from the wrapper's sort so the two show up as
         * separate kinds of reference-counted objects.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaRpcService.Imp.class);

        /**
         * Each constant is the identity used in three places: addFunction in start, removeFunction
         * in onRelease and the equals chain in the task. A new function has to be added to all
         * three, or it will either never be served or stay registered after release.
         */
        private final static RpcFunction MS_TEAMS_SBA_GET_BASIC_CONFIG = RpcFunction.newInstance(
                "MS_TEAMS_SBA_GET_BASIC_CONFIG");
        /**
         * Write counterpart of the basic config getter. Its handler parses the payload and can
         * answer with a bad request.
         */
        private final static RpcFunction MS_TEAMS_SBA_SET_BASIC_CONFIG = RpcFunction.newInstance(
                "MS_TEAMS_SBA_SET_BASIC_CONFIG");
        /**
         * Read function for the secure and general options. Its handler replies with the options
         * as the service returns them.
         */
        private final static RpcFunction MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG = RpcFunction.newInstance(
                "MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG");
        /**
         * Write function for the secure and general options. Like the basic setter, an unparsable
         * payload ends in a bad request.
         */
        private final static RpcFunction MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG = RpcFunction.newInstance(
                "MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG");
        /**
         * Toggles the diagnostics service's enabled state from the boolean "value" field of the
         * payload.
         */
        private final static RpcFunction MS_TEAMS_SBA_CHANGE_SERVICE_STATUS = RpcFunction.newInstance(
                "MS_TEAMS_SBA_CHANGE_SERVICE_STATUS");
        /**
         * Toggles the users service's enabled state from the boolean "value" field of the payload.
         */
        private final static RpcFunction MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED = RpcFunction.newInstance(
                "MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED");
        /**
         * Status read. Its handler masks the app secret before the reply is built.
         */
        private final static RpcFunction MS_TEAMS_SBA_GET_STATUS = RpcFunction.newInstance(
                "MS_TEAMS_SBA_GET_STATUS");
        /**
         * Reads the currently held user list, or an empty list when none is held.
         */
        private final static RpcFunction MS_TEAMS_SBA_GET_USERS = RpcFunction.newInstance(
                "MS_TEAMS_SBA_GET_USERS");
        /**
         * Starts an asynchronous user refresh. Its reply is sent later from a pending operation,
         * not from the handler.
         */
        private final static RpcFunction MS_TEAMS_SBA_REFRESH_USERS = RpcFunction.newInstance(
                "MS_TEAMS_SBA_REFRESH_USERS");
        /**
         * The wire name reads "SET_READONLY_MODE", without the underscore between READ and ONLY,
         * which differs from the constant's name. Clients must use the wire name.
         */
        private final static RpcFunction MS_TEAMS_SBA_SET_READ_ONLY_MODE = RpcFunction.newInstance(
                "MS_TEAMS_SBA_SET_READONLY_MODE");
        /**
         * Combined read of the basic and secure and general options in one reply.
         */
        private final static RpcFunction MS_TEAMS_SBA_GET_FULL_CONFIG = RpcFunction.newInstance(
                "MS_TEAMS_SBA_GET_FULL_CONFIG");

        /**
         * The only way to build an Imp. It separates construction from start so that the
         * constructor never publishes this Imp to the registrar.
         */
        public static MsTeamsSbaRpcService.Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
                                                           UserManagement userManagement,
                                                           AnynodeConfigService anynodeConfigService,
                                                           MsTeamsSbaDiagnosticsService diagnosticsService,
                                                           MsTeamsSbaUsersService usersService,
                                                           MsTeamsSbaBasicConfigService basicConfigService,
                                                           MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                                                           MsTeamsSbaStatusService statusService,
                                                           PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp imp = new Imp(rpcFunctionRegistrar, userManagement, anynodeConfigService, diagnosticsService,
                              usersService, basicConfigService, secureAndGeneralConfigService, statusService,
                              anchorFactory);
            // Registration happens only after construction is complete. Requests therefore cannot
            // reach intQueue before every field is set.
            imp.start();
            // The caller receives the factory's single reference. The wrapper later drops it in
            // its own onRelease.
            return imp;
        }

        /**
         * Trace stream shared by the Imp, its task function and every pending refresh operation.
         * It can be anchored in the constructor or later, and it is released in onRelease.
         */
        private final TraceStream isTrs = Trace.newStream(MsTeamsSbaRpcService.class);
        /**
         * Field initializers run before the constructor body, so the task exists before start
         * binds it. TaskFunc is an inner class and reaches this Imp's fields directly.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * Registrar that the functions are added to in start and removed from in onRelease. It is
         * retained for the Imp's whole lifetime so the removal calls stay valid.
         */
        private final RpcFunctionRegistrar fixFunctionRegistrar;
        private final UserManagement fixUserManagement;
        /**
         * Retained and released like the other services, but none of the handlers below reads it.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        /**
         * Receives the enabled flag and the read-only flag from the change-status and read-only
         * handlers.
         */
        private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;
        /**
         * Receives the auto-update flag, serves the user list and starts refreshes, which also
         * retain it.
         */
        private final MsTeamsSbaUsersService fixUsersService;
        private final MsTeamsSbaBasicConfigService fixBasicConfigService;
        private final MsTeamsSbaSecureAndGeneralConfigService fixSecureAndGeneralConfigService;
        private final MsTeamsSbaStatusService fixStatusService;
        /**
         * One queue for all eleven functions. The registrar places incoming requests here and the
         * task polls them one at a time.
         */
        private final RpcRequestQueue intQueue = RpcRequestQueue.newInstance();
        /**
         * Holds refresh operations whose result has not yet been delivered. It keeps its own
         * reference to each one and drops an operation once its process method returns true.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
                ReferenceCountedPendingOperationList.newInstance();

        /**
         * Private, because only newInstance may call it, and newInstance calls start afterwards.
         */
        private Imp(RpcFunctionRegistrar rpcFunctionRegistrar,
                    UserManagement userManagement,
                    AnynodeConfigService anynodeConfigService,
                    MsTeamsSbaDiagnosticsService diagnosticsService,
                    MsTeamsSbaUsersService usersService,
                    MsTeamsSbaBasicConfigService basicConfigService,
                    MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
                    MsTeamsSbaStatusService statusService,
                    PbOptional<TraceAnchorFactory> anchorFactory) {

            // The Imp's own reference count starts here. The factory's return value carries this
            // first reference.
            super(SORT);

            // rpcFunctionRegistrar, anynodeConfigService and secureAndGeneralConfigService are not
            // checked here. They are retained and used as given.
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(diagnosticsService, "diagnosticsService");
            PbArguments.checkNotNull(usersService, "usersService");
            PbArguments.checkNotNull(basicConfigService, "basicConfigService");
            PbArguments.checkNotNull(statusService, "statusService");
            // The optional itself must not be null. An empty optional is valid and only defers the
            // anchor.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The trace anchor can be attached now or later through completeAnchor. An empty
            // Optional simply defers it.
            if (anchorFactory.isPresent()) {
                // Anchors the trace stream through the given factory, so the traces this Imp
                // writes are attached to the caller's context.
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Each service is retained here and balanced by exactly one cleanup in onRelease. A
            // new service field needs both calls, or it leaks or is released too early.
            fixFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixUserManagement = References.retain(userManagement);
            fixAnynodeConfigService = References.retain(anynodeConfigService);
            fixDiagnosticsService = References.retain(diagnosticsService);
            fixUsersService = References.retain(usersService);
            fixBasicConfigService = References.retain(basicConfigService);
            fixSecureAndGeneralConfigService = References.retain(secureAndGeneralConfigService);
            fixStatusService = References.retain(statusService);
        }

        /**
         * Late anchoring for an Imp built with an empty optional. The null check runs before
         * locking, so a null factory fails even after release.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                // Runs under the Imp monitor, so it cannot interleave with a task activation that
                // is writing to the same stream.
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Stops the task. Must be called before the Imp is released.
         */
        public void halt() {
            // Runs under the same monitor as the task function, so halting waits for any
            // activation already in progress to finish.
            synchronized (isMonitor) {
                checkReleased();
                // Logged before halting so the trace shows when request handling stopped.
                isTrs.append(this.getClass(), "halt", "Task halt.");
                // After this the task no longer runs, so the services can be released without a
                // request handler touching them.
                isTask.halt();
            }
        }

        /**
         * Unregisters every function that start() registered, so the registrar stops queuing
         * requests. The trace stream, the services, pending operations and the queue are released
         * afterwards.
         */
        @Override
        protected void onRelease() {
            // Runs once the count reaches zero. By then the wrapper has already halted the task,
            // so no activation can poll the queue during this teardown.
            isTrs.append(getClass(), "onRelease", "Release");
            {
                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_GET_BASIC_CONFIG + " from " +
                        "rpc function registrar.");
                // Functions are removed in the same order start added them. The two lists must
                // stay in step, or a function added in start is left registered and pointing at a
                // released queue.
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_GET_BASIC_CONFIG);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_SET_BASIC_CONFIG + " from " +
                        "rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_SET_BASIC_CONFIG);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_GET_STATUS +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_GET_STATUS);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_CHANGE_SERVICE_STATUS +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_CHANGE_SERVICE_STATUS);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_GET_USERS +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_GET_USERS);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_REFRESH_USERS +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_REFRESH_USERS);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_SET_READ_ONLY_MODE +
                        " from rpc function registrar.");
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_SET_READ_ONLY_MODE);

                isTrs.append(getClass(), "onRelease", "Removing " + MS_TEAMS_SBA_GET_FULL_CONFIG +
                        " from rpc function registrar.");
                // Last of the eleven removals. After this the registrar holds no route to this
                // Imp's queue.
                fixFunctionRegistrar.removeFunction(MS_TEAMS_SBA_GET_FULL_CONFIG);
            }
            // The trace stream is released first, so nothing after this line may trace.
            References.cleanup(isTrs);
            // The registrar is released only after every removeFunction call above has used it.
            References.cleanup(fixFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixDiagnosticsService);
            References.cleanup(fixUsersService);
            References.cleanup(fixBasicConfigService);
            References.cleanup(fixSecureAndGeneralConfigService);
            References.cleanup(fixStatusService);
            // Releasing the pending list drops any refresh still waiting. Each refresh operation's
            // onRelease then unregisters its end signal from the task.
            References.cleanup(intPendingOperations);
            // The queue is released last, after the registrar can no longer add requests to it.
            References.cleanup(intQueue);
        }

        /**
         * Every function is routed to the single intQueue. The final alert lets the task wake up
         * when the first request is queued.
         */
        private void start() {
            // Called once from newInstance, after every retained field is set.
            isTrs.append(getClass(), "start", "Start");
            // Binds the task's lifetime to this Imp, so the task function can reach the Imp's
            // state.
            isTask.setClosure(this);
            {
                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_GET_BASIC_CONFIG +
                        " to rpc function registrar.");
                // From here on, requests for this function land in intQueue. The task is not woken
                // until the alert below is added.
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_GET_BASIC_CONFIG, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_SET_BASIC_CONFIG +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_SET_BASIC_CONFIG, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_GET_STATUS +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_GET_STATUS, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_CHANGE_SERVICE_STATUS +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_CHANGE_SERVICE_STATUS, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_GET_USERS +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_GET_USERS, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_REFRESH_USERS +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_REFRESH_USERS, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_SET_READ_ONLY_MODE +
                        " to rpc function registrar.");
                // Registered under the wire name of the constant, which is the name clients must
                // send.
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_SET_READ_ONLY_MODE, intQueue);

                isTrs.append(getClass(), "start", "Adding " + MS_TEAMS_SBA_GET_FULL_CONFIG +
                        " to rpc function registrar.");
                fixFunctionRegistrar.addFunction(MS_TEAMS_SBA_GET_FULL_CONFIG, intQueue);
            }
            // Added after all registrations, so the first activation can already see any of the
            // eleven functions.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Task body for the Imp's task. It is an inner class so it can reach the queue, the
         * pending list and the trace stream without extra references.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // All request handling runs under the Imp monitor and on the task thread. The fix
                // services are therefore only touched from this single thread.
                synchronized (isMonitor) {
                    // Throws once the Imp is released. This is reached only if the task runs after
                    // release despite the halt.
                    checkReleased();
                    // Clears the notable flag at the start of each activation, so a later
                    // setNotable marks only problems from this pass.
                    if (isTrs.isNotable()) {
                        isTrs.delNotable();
                    }
                    // Drains every queued request in one activation. An empty poll ends the loop,
                    // and each polled request is released in the finally block, whether it was
                    // handled or threw.
                    while (true) {
                        // Example: with three queued requests, three loop passes handle one each,
                        // and the fourth poll comes back empty and leaves the loop.
                        final PbOptional<RpcRequest> rpcRequest = intQueue.poll();
                        try {
                            if (!rpcRequest.isPresent()) {
                                // Processed here too, so a pass woken only by a refresh end
                                // signal, with an empty queue, still delivers the finished refresh
                                // before breaking.
                                intPendingOperations.processAll();
                                break;
                            }
                            // Dispatch compares the request's function with the constants by
                            // equals. The order of the branches below does not affect which
                            // handler runs.
                            final RpcFunction function = rpcRequest.get().getFunction();

                            // Each handler must complete its request on every path, or the caller
                            // waits with no reply, because the request is released right after the
                            // handler returns.
                            if (function.equals(MS_TEAMS_SBA_SET_BASIC_CONFIG)) {
                                // Set requests for basic config parse the payload and can reply
                                // with a bad request.
                                processSetBasicConfigRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_GET_BASIC_CONFIG)) {
                                processGetBasicConfigRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_GET_SECURE_AND_GENERAL_CONFIG)) {
                                // Replies with the secure and general options once the permission
                                // check passes.
                                processGetSecureAndGeneralConfigRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_SET_SECURE_AND_GENERAL_CONFIG)) {
                                // Parses and stores new secure and general options.
                                processSetSecureAndGeneralRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_GET_STATUS)) {
                                // Replies with the status after the app secret is masked.
                                processGetStatusRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_CHANGE_SERVICE_STATUS)) {
                                // Applies an optional enabled flag to the diagnostics service.
                                processChangeServiceStatusRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_SET_AUTO_USERS_UPDATE_ENABLED)) {
                                // Applies an optional enabled flag to the users service.
                                processSetAutoUsersUpdateEnabledRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_GET_USERS)) {
                                // Replies at once with the held user list.
                                processGetUsersRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_REFRESH_USERS)) {
                                // Does not reply itself. It hands the request to a pending
                                // operation that replies when the refresh ends.
                                processRefreshUsersRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_SET_READ_ONLY_MODE)) {
                                // Applies an optional read-only flag to the diagnostics service.
                                processSetReadOnlyModeRequest(rpcRequest.get());
                            } else if (function.equals(MS_TEAMS_SBA_GET_FULL_CONFIG)) {
                                // An unknown function can only arrive if it was registered on
                                // intQueue without a branch here. It is traced and answered with
                                // an internal server error, so the caller is not left waiting.
                                processGetFullConfigRequest(rpcRequest.get());
                            } else {
                                // Marks the trace notable so the unexpected function stands out
                                // among routine entries.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
                                        rpcRequest.get().getFunction());
                                // Answers the request so the caller does not wait for a reply that
                                // would never come.
                                rpcRequest.get().completeWithInternalServerError();
                            }
                        } finally {
                            // Runs for the empty optional too and on any exception thrown by a
                            // handler, so each polled request loses this loop's reference exactly
                            // once.
                            References.cleanup(rpcRequest);
                        }
                        // The can-poll alert is armed again after each request. This way the task
                        // is woken when new requests arrive after this activation.
                        intQueue.addCanPollAlertable(isTask.asAlertable());
                        // Pending operations are given a turn after every request. This also
                        // happens when a refresh end signal, not a new request, woke the task.
                        intPendingOperations.processAll();
                    }
                }
            }

        }

        /**
         * Read path for basic config: look up the caller, apply the two-privilege check, then
         * reply with the service's current options.
         */
        private void processGetBasicConfigRequest(RpcRequest request) {
            // A null request fails here, before any lookup or reply.
            PbArguments.checkNotNull(request, "request");

            // The looked-up user is released in the finally block on every path. The permission
            // values are read before that release happens.
            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            // The try spans only the check, so the user is released before the config service is
            // called.
            try {
                // Permissions and display name are taken from the optional lookup result, and both
                // are read before the finally block releases the user.
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                // Both the user interface and the administration privilege must be ACCESS. The
                // same two-privilege check guards every function this service handles.
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    // Marks the trace notable so a refused access shows up in the trace.
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetBasicConfigRequest",
                                    "User has no permission to get basic configuration. User: %s", userDisplayName);

                    // The refusal is sent as an error reply. The return then skips the config
                    // read, and the finally block still runs.
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get basic configuration."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // Reached only after the check has passed and the user has been released.
            MsTeamsSbaBasicRpcOptions options = fixBasicConfigService.getRpcOptions();
            // The stored options form the reply payload.
            request.complete(options.store(true));
        }

        /**
         * Write path for basic config: check permissions, refresh the session, parse the payload,
         * then store it in the service.
         */
        private void processSetBasicConfigRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                // Worked case: with the user interface at ACCESS but administration at any other
                // value, the OR is true and the request is refused.
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processSetBasicConfigRequest",
                                    "User has no permission to set basic configuration. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to set basic configuration."));
                    // The session refresh and any parsing below are skipped for a refused caller.
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // The caller's session is refreshed only after the permission check has passed.
            request.sessionOrCreateSession().refresh();

            // The client's payload. It is only parsed here, and nothing is stored until parsing
            // succeeds.
            PbStore basicConfigurationStore = request.getPayload();

            final MsTeamsSbaBasicRpcOptions basicConfiguration;
            try {
                // restore throws IllegalArgumentException for a payload it cannot accept. That
                // exception is caught below.
                basicConfiguration = MsTeamsSbaBasicRpcOptions.restore(basicConfigurationStore);
            } catch (IllegalArgumentException e) {
                // An invalid or malformed basic configuration is a bad request.
                request.completeWithBadRequest();
                // Returning here leaves the current basic config unchanged.
                return;
            }

            // Reached only with fully parsed options, so the service never sees a partly read
            // payload.
            fixBasicConfigService.setRpcOptions(basicConfiguration);

            // Success reply with no payload.
            request.complete();
        }

        /**
         * Read path for the secure and general options. It uses the same check, then replies with
         * the options stored.
         */
        private void processGetSecureAndGeneralConfigRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                // Same two-privilege rule as every other handler here.
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetSecureAndGeneralConfigRequest",
                                    "User has no permission to set general configuration. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get general " +
                                    "configuration."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            // Reached only after a passed check. The options are read after the user has been
            // released.
            request.complete(
                    fixSecureAndGeneralConfigService.getRpcOptions().store(true));
        }

        /**
         * Write path for the secure and general options: check permissions, parse the payload,
         * then store it.
         */
        private void processSetSecureAndGeneralRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processSetSecureAndGeneralRequest",
                                    "User has no permission to set general configuration. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to set general " +
                                    "configuration."));
                    // A refused caller's payload is never parsed.
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            final MsTeamsSbaSecureAndGeneralRpcOptions options;
            try {
                // Parsing comes before any change, so a rejected payload leaves the service as it
                // was.
                options = MsTeamsSbaSecureAndGeneralRpcOptions.restore(request.getPayload());
            } catch (IllegalArgumentException e) {
                // An invalid value (e.g. maxArchiveFiles outside 24..10000) is a bad request.
                request.completeWithBadRequest();
                return;
            }
            // Reached only with successfully parsed options.
            fixSecureAndGeneralConfigService.setRpcOptions(options);
            // Empty success reply once the options are set.
            request.complete();
        }

        /**
         * Status read. After the check, the status is copied with the app secret replaced before
         * it is stored into the reply.
         */
        private void processGetStatusRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to get teams sba status. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get teams sba status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // The status is only rebuilt, never written back, so the service's own copy keeps the
            // real secret.
            MsTeamsSbaStatus status = fixStatusService.getStatus();
            // The app secret is replaced with "*" before the status leaves the process. Because
            // the status objects are rebuilt through their builders, only the copy sent to the
            // client is masked.
            if (status.getSecureAndGeneralConfigServiceStatus().getSecureConfig().isPresent()
                    && status.getSecureAndGeneralConfigServiceStatus().getSecureConfig().get().getAppSecret().isPresent()) {
                // hide secret value
                MsTeamsSbaSecureConfig secureConfig = status.getSecureAndGeneralConfigServiceStatus()
                        .getSecureConfig()
                        .get()
                        .newBuilder()
                        .setAppSecret("*")
                        .build();
                // Rebuilds the middle level of the status around the masked secure config. Every
                // other field of that level is carried over by its builder.
                MsTeamsSbaSecureAndGeneralServiceStatus secureAndGeneralStatus = status
                        .getSecureAndGeneralConfigServiceStatus()
                        .newBuilder()
                        .setSecureConfig(secureConfig)
                        .build();
                // The masked secure config has to be wrapped back up through both levels of the
                // status. Replacing only the inner object would leave the outer status holding the
                // real secret.
                status = status
                        .newBuilder()
                        .setSecureAndGeneralConfigServiceStatus(secureAndGeneralStatus)
                        .build();
            }
            // Sends whichever status object the variable holds: the masked copy when a secret was
            // present, otherwise the status as returned.
            request.complete(
                    status.store(true));
        }

        /**
         * Sets the diagnostics service's enabled state from the payload's boolean "value" field.
         */
        private void processChangeServiceStatusRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to change teams sba service status. User: %s",
                                    userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to change teams sba " +
                                    "service status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // A missing "value" field is not an error. The enabled state is left unchanged and the
            // request still completes successfully.
            final PbOptional<Boolean> enabled = request.getPayload().getValueBool("value");
            // Example: a payload with "value" false calls setEnabled(false) on the diagnostics
            // service, and a payload without "value" makes no call.
            if (enabled.isPresent()) {
                fixDiagnosticsService.setEnabled(enabled.get());
            }

            // Completes with no payload whether or not a value was applied.
            request.complete();
        }

        /**
         * Sets the users service's enabled flag, with the same optional "value" handling as the
         * service-status handler.
         */
        private void processSetAutoUsersUpdateEnabledRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to change teams sba users auto update status. User: %s",
                                    userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to change teams sba " +
                                    "users auto update status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // As with the service status, a missing "value" leaves the auto update setting
            // unchanged and still completes successfully.
            final PbOptional<Boolean> enabled = request.getPayload().getValueBool("value");
            if (enabled.isPresent()) {
                // Unlike the service-status handler, the flag goes to the users service, not to
                // diagnostics.
                fixUsersService.setEnabled(enabled.get());
            }

            // Success reply with no payload, also when "value" is missing.
            request.complete();
        }

        /**
         * Sets the diagnostics service's read-only flag from the payload's boolean "value" field.
         */
        private void processSetReadOnlyModeRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to change teams sba service status. User: %s",
                                    userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to change teams sba " +
                                    "service status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // A missing "value" leaves the read-only mode as it is. The flag is applied to the
            // diagnostics service, not to the users service.
            final PbOptional<Boolean> readOnly = request.getPayload().getValueBool("value");
            if (readOnly.isPresent()) {
                // Example: "value" true calls setReadOnly(true), and no "value" leaves the flag as
                // it was.
                fixDiagnosticsService.setReadOnly(readOnly.get());
            }

            // Success reply with no payload in both cases.
            request.complete();
        }

        /**
         * Reply that bundles both option sets, so a client gets them in one round trip instead of
         * two reads.
         */
        private void processGetFullConfigRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());

            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetFullConfigRequest",
                                    "User has no permission to read teams sba config. User: %s", userDisplayName);

                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to read " +
                            "teams sba config."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // Combines the basic and the secure/general options into one reply. This is unlike
            // MS_TEAMS_SBA_GET_STATUS, where the secure config's app secret is masked.
            MsTeamsSbaFullRpcOptions.Builder configBuilder = MsTeamsSbaFullRpcOptions.Builder.newInstance();

            // Both option sets are read at the same moment on the task thread, so no other request
            // handled by this Imp can change them in between.
            configBuilder
                    .setBasicConfig(fixBasicConfigService.getRpcOptions())
                    .setSecureAndGeneralConfig(fixSecureAndGeneralConfigService.getRpcOptions());

            // The builder is stored directly as the reply payload.
            request.complete(configBuilder.store(true));
        }

        /**
         * Replies at once with the users service's current list. No refresh is started here.
         */
        private void processGetUsersRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to get teams sba status. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get teams sba status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }
            // When no user list has been loaded yet, an empty list is sent rather than an error.
            PbOptional<MsTeamsSbaUserList> userList = fixUsersService.getUsers();
            if (userList.isPresent()) {
                // The list held by the service is sent as stored.
                request.complete(userList.get().store());
            } else {
                // An empty instance keeps the reply shape the same as a loaded list, so clients
                // need no separate error path.
                request.complete(MsTeamsSbaUserList.getEmptyInstance().store());
            }
        }

        /**
         * Starts an asynchronous refresh. The reply is sent later by RefreshUsersOperation, not by
         * this handler.
         */
        private void processRefreshUsersRequest(RpcRequest request) {
            PbArguments.checkNotNull(request, "request");

            final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
            try {
                Permissions permissions = User.getPermissions(user);
                PbOptional<String> userDisplayName = User.getDisplayName(user);
                if (permissions.getUserInterface() != ACCESS || permissions.getAdministration() != ACCESS) {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "processGetStatusRequest",
                                    "User has no permission to get teams sba status. User: %s", userDisplayName);

                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance("No permission to get teams sba status."));
                    return;
                }
            } finally {
                References.cleanup(user);
            }

            // The pending list keeps its own reference. The local reference is released right
            // away, so after this the operation's lifetime depends only on intPendingOperations.
            RefreshUsersOperation operation = new RefreshUsersOperation(this, request, fixUsersService);
            try {
                // After this call the pending list owns the operation. The next processAll runs
                // its process method.
                intPendingOperations.add(operation);
            } finally {
                // Runs even if add throws, so the local reference never leaks.
                References.cleanup(operation);
            }
        }

        /**
         * A pending refresh of the user list. It holds the RPC request until the asynchronous
         * refresh ends, then completes the request with the result or with an empty list.
         */
        private final static class RefreshUsersOperation extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {
            /**
             * Sort for pending refresh operations.
             */
            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RefreshUsersOperation.class);

            /**
             * Back pointer to the owning Imp, used for its trace stream and its task's signalable.
             */
            private final MsTeamsSbaRpcService.Imp fixClosure;
            /**
             * Users service that started the refresh. It is retained so it outlives the operation.
             */
            private final MsTeamsSbaUsersService fixMsTeamsSbaUsersService;
            /**
             * The client request being held. It stays open until process completes it.
             */
            private final RpcRequest fixRequest;
            /**
             * Result of the refresh started in the constructor. It is polled in process and
             * detached from the task in onRelease.
             */
            private PbFutureResult<MsTeamsSbaUserList, PbException> intRefreshUsersResult;

            /**
             * Built only by the refresh handler, on the task thread under the Imp monitor.
             */
            public RefreshUsersOperation(MsTeamsSbaRpcService.Imp closure,
                                         RpcRequest request,
                                         MsTeamsSbaUsersService msTeamsSbaUsersService) {
                super(SORT);

                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(msTeamsSbaUsersService, "msTeamsSbaUsersService");

                // The closure is deliberately not retained. The Imp owns this operation through
                // its pending list, so a retain here would form a reference cycle.
                fixClosure = closure;
                // Retained so the request stays valid after the task loop has released its own
                // reference in the finally block.
                fixRequest = References.retain(request);
                fixMsTeamsSbaUsersService = References.retain(msTeamsSbaUsersService);

                // The refresh starts at construction, so it runs from the moment the operation
                // exists. The result's end signal wakes the Imp task, which then drives process().
                fixClosure.isTrs.append(this.getClass(), "", "Requesting to referesh Teams SBA users");
                // Returns at once with a future. The refresh itself continues outside this
                // constructor.
                intRefreshUsersResult = fixMsTeamsSbaUsersService.refreshUsers();
                // When the future ends, the task is signalled. It then runs its loop again, whose
                // processAll calls process on this operation.
                intRefreshUsersResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * Called by the pending list. Its return value decides whether the list keeps the
             * operation.
             */
            @Override
            public boolean process() {
                // Runs on the task thread inside the Imp's processAll. Returning true tells the
                // pending list this operation is finished, and false keeps it queued for the next
                // pass.
                synchronized (isMonitor) {
                    // Throws if this operation is already released.
                    checkReleased();

                    // The request may already have been completed elsewhere. Completing it a
                    // second time is not attempted, so the operation simply finishes.
                    if (fixRequest.isCompleted()) {
                        // Cannot respond anymore
                        return true;
                    }

                    // The refresh is still running. The end signal registered in the constructor
                    // will wake the task, and the task will call process again.
                    if (!intRefreshUsersResult.isEnd()) {
                        // Stays queued and is checked again on every task activation until the
                        // future ends.
                        return false;
                    }

                    // Any result ends the operation, and the client always gets a user list. On
                    // failure the error is traced and an empty list is returned instead of an RPC
                    // error.
                    try {
                        // get either yields the list or throws the refresh's PbException.
                        MsTeamsSbaUserList userList = intRefreshUsersResult.get();
                        // The refreshed list goes to the client, and returning true lets the
                        // pending list drop the operation.
                        fixRequest.complete(userList.store());
                        return true;
                    } catch (PbException e) {
                        // Fixed text logged together with the caught exception.
                        String errorMsg = "Refreshing Teams SBA Users failed.";
                        // Marks the Imp's trace notable so the failed refresh stands out.
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(this.getClass(), "process", errorMsg, e, false);
                        // The failure is not passed to the client. It receives an empty list, the
                        // same shape as a successful reply.
                        fixRequest.complete(MsTeamsSbaUserList.getEmptyInstance().store());
                        return true;
                    }
                }
            }

            /**
             * Runs when the pending list drops its last reference, either after process returned
             * true or when the Imp releases the whole list.
             */
            @Override
            protected void onRelease() {
                // The end signal must be unregistered before the task reference goes away.
                // Otherwise a late refresh result would signal a task that belongs to a released
                // Imp.
                intRefreshUsersResult.removeEndSignalable(fixClosure.isTask.asSignalable());

                // Releases the service reference taken in the constructor.
                References.cleanup(fixMsTeamsSbaUsersService);
                // Releases the request. If process never completed it, the request goes away
                // without a reply.
                References.cleanup(fixRequest);
            }
        }

    }
}
