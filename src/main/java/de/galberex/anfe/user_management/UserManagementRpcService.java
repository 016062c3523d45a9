/*
 * Exposes ten RPC functions for user management and answers them on a single task. The constructor
 * registers each function with one shared request queue. runImpl drains that queue and dispatches
 * each request by its function to a process method. Every process method looks up the initiating
 * user, checks permissions and refreshes the session before it reads or changes users, roles,
 * policies or the AAD and LDAP authority settings. AAD directory lookups and the two LDAP tests
 * run as pending operations: their futures wake the task when they end, runImpl re-examines them
 * on every run, and an operation released before it has answered replies with an abort error.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.ldap.LdapSearchFailedRpcException;
import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.aad.AadApplicationSettings;
import de.galberex.anfe.user_management.aad.AadAuthorityServiceOptions;
import de.galberex.anfe.user_management.aad.AadDirectoryObjectIdSet;
import de.galberex.anfe.user_management.aad.AadDirectoryObjectInfoFilter;
import de.galberex.anfe.user_management.aad.AadRequestingObjectInfosFailedRpcException;
import de.galberex.anfe.user_management.aad.AadUser;
import de.galberex.anfe.user_management.aad.GetDirectoryObjectInfosByFilterResult;
import de.galberex.anfe.user_management.aad.GetDirectoryObjectInfosByIdsResult;
import de.galberex.anfe.user_management.ldap.LdapAuthenticationConnectionErrorException;
import de.galberex.anfe.user_management.ldap.LdapAuthenticationFailedException;
import de.galberex.anfe.user_management.ldap.LdapAuthenticationInvalidPasswordException;
import de.galberex.anfe.user_management.ldap.LdapAuthenticationNoConnectionToServiceException;
import de.galberex.anfe.user_management.ldap.LdapAuthenticationResult;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptions;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptionsTable;
import de.galberex.anfe.user_management.ldap.LdapAuthorityService;
import de.galberex.anfe.user_management.ldap.LdapAuthorityTestFailedRpcException;
import de.galberex.anfe.user_management.ldap.LdapAuthorityTestResult;
import de.galberex.anfe.user_management.ldap.LdapBindTestFailedRpcException;
import de.galberex.anfe.user_management.ldap.LdapRefreshRolesFailedException;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.anfe.user_management.ldap.LdapUserNameSet;
import de.galberex.anfe.user_management.rpc.GetUserManagementDataResponseData;
import de.galberex.anfe.user_management.rpc.UserRecord;
import de.galberex.anfe.user_management.rpc.UserRecordList;
import de.galberex.anfe.user_management.rpc.UserRecordType;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.ldap.LdapException;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.ldap.LdapSearchScope;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;

/**
 * RPC Interface for UserManagement.
 */
public final class UserManagementRpcService
        extends
        de.galberex.task.SyncHaltTaskTemplate
{
    //--- Sort ----------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(
                    de.galberex.anfe.AnynodefeModule.INSTANCE,
                    UserManagementRpcService.class
            );

    //--- Creation ------------------------------------------------------------

    public static UserManagementRpcService newInstance(
            final PasswordPoliciesService   passwordPolicies,
            final LoginPolicyService        loginPolicyService,
            final WebServerSessionPolicyService
                        webServerSessionPolicyService,
            final RpcFunctionRegistrar      rpcFunctionRegistrar,
            final UserManagement            userManagement,
            final TraceAnchorFactory        anchorFactory
    )
    {
        // The Imp is built before the wrapper, so all ten functions are already registered with
        // the registrar and every service is retained before the private constructor runs.
        final Imp imp = new Imp(
                passwordPolicies,
                loginPolicyService,
                webServerSessionPolicyService,
                rpcFunctionRegistrar,
                userManagement,
                anchorFactory
        );
        // The local reference from construction is released whether or not the service is created,
        // so a failing constructor does not leave the Imp retained.
        try {
            // The private constructor only forwards the Imp to the task template, together with
            // this class's own SORT.
            return new UserManagementRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private, so newInstance is the only way to obtain a service, and every service is paired
     * with an Imp built by newInstance.
     */
    private UserManagementRpcService(
            final Imp   imp
    )
    {
        // Two sorts are in play: SORT identifies this outer wrapper, while Imp passes its own SORT
        // to the template's Imp.
        super(SORT, imp);
    }

    //--- class Imp -----------------------------------------------------------

    static final class Imp
            extends
            de.galberex.task.SyncHaltTaskTemplate.Imp
    {
        //--- Constants -------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(
                        de.galberex.anfe.AnynodefeModule.INSTANCE,
                        Imp.class
                );

        /**
         * Every function name declared here must be registered in the constructor, removed in
         * onReleaseImpl and matched in runImpl. Adding one without all three leaves it either
         * unreachable or answered as an internal server error.
         */
        private static final RpcFunction GET_USER_MANAGEMENT_DATA_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_GET_USER_MANAGEMENT_DATA"
                        );

        /**
         * The only function that can change users, roles and the password, login and web server
         * session policies, and it changes any subset of them in one request.
         */
        private static final RpcFunction SET_USER_MANAGEMENT_DATA_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_SET_USER_MANAGEMENT_DATA"
                        );

        /**
         * Reading AAD options needs READ_ACCESS on user management; writing them through the next
         * function needs READ_WRITE_ACCESS.
         */
        private static final RpcFunction GET_AAD_AUTHORITY_OPTIONS_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_GET_AAD_AUTHORITY_OPTIONS"
                        );

        /**
         * Writes the whole payload as AAD options; the payload is not split into named sub-stores.
         */
        private static final RpcFunction SET_AAD_AUTHORITY_OPTIONS_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_SET_AAD_AUTHORITY_OPTIONS"
                        );

        /**
         * Answered asynchronously: the handler only validates the input and enqueues a pending
         * operation, and the reply comes later from that operation's process.
         */
        private static final RpcFunction GET_AAD_DIRECTORY_OBJECT_INFOS_BY_FILTER_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_GET_AAD_DIRECTORY_OBJECT_INFOS_BY_FILTER"
                        );

        /**
         * Works like the filter lookup, but it takes a set of directory object IDs in place of a
         * filter.
         */
        private static final RpcFunction GET_AAD_DIRECTORY_OBJECT_INFOS_BY_IDS_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_GET_AAD_DIRECTORY_OBJECT_INFOS_BY_IDS"
                        );

        /**
         * The response also carries the current role table next to the LDAP options.
         */
        private static final RpcFunction GET_LDAP_AUTHORITY_OPTIONS_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_GET_LDAP_AUTHORITY_OPTIONS"
                        );

        /**
         * The payload is restored whole as an LdapAuthorityOptionsTable and passed to
         * fixUserManagement.setLdapAuthorityOptions.
         */
        private static final RpcFunction SET_LDAP_AUTHORITY_OPTIONS_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_SET_LDAP_AUTHORITY_OPTIONS"
                        );

        /**
         * Gated on administration access rather than on user management access, unlike the other
         * functions registered here.
         */
        private static final RpcFunction LDAP_BIND_TEST_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_LDAP_BIND_TEST"
                        );

        /**
         * Tests LDAP login and, if the sent options hold authorization options, role lookup, using
         * options from the request rather than the stored ones.
         */
        private static final RpcFunction LDAP_AUTHORITY_TEST_FUNCTION =
                RpcFunction
                        .newInstance(
                                "ANYNODEFE_LDAP_AUTHORITY_TEST"
                        );

        //--- Data ------------------------------------------------------------

        // fix
        private final PasswordPoliciesService
                fixPasswordPolicies;
        /**
         * Used to read the login policy for the get response and as the fallback policy, and
         * written only when a loginPolicy store is sent.
         */
        private final LoginPolicyService
                fixLoginPolicyService;
        /**
         * Read for the get response and written only when a webServerSessionPolicy store is sent;
         * it is retained but, unlike the two policy services above, it gets no anchor completed in
         * the constructor.
         */
        private final WebServerSessionPolicyService
                fixWebServerSessionPolicyService;
        /**
         * Held so onReleaseImpl can remove the same ten functions it added; released only after
         * those removals.
         */
        private final RpcFunctionRegistrar
                fixRpcFunctionRegistrar;
        /**
         * Source of the super user, the custom users, roles and the AAD and LDAP authorities; the
         * AAD operations reach it through their plain Imp pointer.
         */
        private final UserManagement
                fixUserManagement;
        // int
        private final RpcRequestQueue
                intRequestQueue =
                        RpcRequestQueue
                                .newInstance();
        /**
         * Holds the asynchronous operations between runs. The handlers release their local
         * reference right after add, leaving this list as what keeps an operation alive, and
         * runImpl calls processAll on it at the end of every run.
         */
        private final ReferenceCountedPendingOperationList
                intPendingOperations =
                        ReferenceCountedPendingOperationList
                                .newInstance();

        //--- Construction ----------------------------------------------------

        private Imp(
                final PasswordPoliciesService   passwordPolicies,
                final LoginPolicyService        loginPolicyService,
                final WebServerSessionPolicyService
                            webServerSessionPolicyService,
                final RpcFunctionRegistrar      rpcFunctionRegistrar,
                final UserManagement            userManagement,
                final TraceAnchorFactory        anchorFactory
        )
        {
            // The superclass is constructed first, because isTrs and isTask are used below to
            // complete anchors and are read by the pending operations.
            super(SORT, UserManagementRpcService.class, anchorFactory);
            // Check parameters
            PbArguments.checkNotNull(passwordPolicies, "passwordPolicies");
            // Each check throws before any reference is retained or any function is registered, so
            // a rejected argument leaves nothing to undo.
            PbArguments.checkNotNull(webServerSessionPolicyService,
                    "webServerSessionPolicyService");
            // The registrar is checked here because addFunction is called on it below; a null
            // would otherwise fail halfway through the registrations.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            // userManagement is checked now even though it is retained last, after all
            // registrations.
            PbArguments.checkNotNull(userManagement, "userManagement");
            // Retain and register references
            fixPasswordPolicies = References.retain(passwordPolicies);
            // The service's anchor is completed from this task's parent anchor factory, which is
            // available because super ran first.
            fixPasswordPolicies
                    .completeAnchor(
                            this.isTrs.parentAnchorFactory()
                    );
            // Retained here without a null check in this constructor, unlike the services around
            // it.
            fixLoginPolicyService = References.retain(loginPolicyService);
            // Anchored in the same way as the password policy service above.
            fixLoginPolicyService
                    .completeAnchor(
                            this.isTrs.parentAnchorFactory()
                    );
            // Only retained; no anchor is completed for this service here.
            fixWebServerSessionPolicyService =
                    References
                            .retain(
                                    webServerSessionPolicyService
                            );
            // The registrar must be retained before the registrations below so that the same
            // reference can remove them in onReleaseImpl.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            // All functions share one request queue, so runImpl handles them one after another on
            // this task and never in parallel.
            fixRpcFunctionRegistrar
                    .addFunction(
                            GET_USER_MANAGEMENT_DATA_FUNCTION,
                            this.intRequestQueue
                    );
            // The order of registration has no effect on dispatch, since runImpl compares the
            // function of each request and does not depend on position.
            fixRpcFunctionRegistrar
                    .addFunction(
                            SET_USER_MANAGEMENT_DATA_FUNCTION,
                            this.intRequestQueue
                    );
            // The AAD functions are registered on the same queue as the user data functions, so an
            // AAD request is never handled concurrently with a write of users.
            fixRpcFunctionRegistrar
                    .addFunction(
                            GET_AAD_AUTHORITY_OPTIONS_FUNCTION,
                            this.intRequestQueue
                    );
            fixRpcFunctionRegistrar
                    .addFunction(
                            SET_AAD_AUTHORITY_OPTIONS_FUNCTION,
                            this.intRequestQueue
                    );
            // Registered like the synchronous functions; the asynchronous part starts only inside
            // the handler.
            fixRpcFunctionRegistrar
                    .addFunction(
                            GET_AAD_DIRECTORY_OBJECT_INFOS_BY_FILTER_FUNCTION,
                            this.intRequestQueue
                    );
            fixRpcFunctionRegistrar
                    .addFunction(
                            GET_AAD_DIRECTORY_OBJECT_INFOS_BY_IDS_FUNCTION,
                            this.intRequestQueue
                    );
            fixRpcFunctionRegistrar
                    .addFunction(
                            GET_LDAP_AUTHORITY_OPTIONS_FUNCTION,
                            this.intRequestQueue
                    );
            fixRpcFunctionRegistrar
                    .addFunction(
                            SET_LDAP_AUTHORITY_OPTIONS_FUNCTION,
                            this.intRequestQueue
                    );
            // The two LDAP test functions share the queue too; their waiting happens in pending
            // operations, so a slow LDAP server does not hold up the queue.
            fixRpcFunctionRegistrar
                    .addFunction(
                            LDAP_BIND_TEST_FUNCTION,
                            this.intRequestQueue
                    );
            fixRpcFunctionRegistrar
                    .addFunction(
                            LDAP_AUTHORITY_TEST_FUNCTION,
                            this.intRequestQueue
                    );
            // Retained last; no statement in the constructor reads it, but every handler and the
            // AAD operations do.
            fixUserManagement = References.retain(userManagement);
        }

        //--- Cleanup ---------------------------------------------------------

        @Override
        protected void onReleaseImpl()
        {
            // Functions are removed before the queue is released, so the registrar no longer
            // routes requests into a queue that is being torn down.
            this.fixRpcFunctionRegistrar.removeFunction(GET_USER_MANAGEMENT_DATA_FUNCTION);
            // Each removeFunction here mirrors one addFunction in the constructor; a function
            // registered without a removal here would stay routed to this queue.
            this.fixRpcFunctionRegistrar.removeFunction(SET_USER_MANAGEMENT_DATA_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(GET_AAD_AUTHORITY_OPTIONS_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(SET_AAD_AUTHORITY_OPTIONS_FUNCTION);
            // The long function names are removed in the same way as the short ones; only the
            // formatting differs.
            this
                    .fixRpcFunctionRegistrar
                    .removeFunction(
                            GET_AAD_DIRECTORY_OBJECT_INFOS_BY_FILTER_FUNCTION
                    );
            this
                    .fixRpcFunctionRegistrar
                    .removeFunction(
                            GET_AAD_DIRECTORY_OBJECT_INFOS_BY_IDS_FUNCTION
                    );
            this.fixRpcFunctionRegistrar.removeFunction(GET_LDAP_AUTHORITY_OPTIONS_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(SET_LDAP_AUTHORITY_OPTIONS_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(LDAP_BIND_TEST_FUNCTION);
            // After this line none of the ten functions can route new requests to intRequestQueue.
            this.fixRpcFunctionRegistrar.removeFunction(LDAP_AUTHORITY_TEST_FUNCTION);
            // The task's alertable is removed before the queue is released, so a late request
            // cannot wake a task whose references are already gone.
            this
                    .intRequestQueue
                            .removeCanPollAlertable(this.isTask.asAlertable());
            // The services are released only after the functions are removed and the alertable is
            // detached from the queue.
            References.cleanup(this.fixPasswordPolicies);
            References.cleanup(this.fixLoginPolicyService);
            References.cleanup(this.fixWebServerSessionPolicyService);
            References.cleanup(this.fixRpcFunctionRegistrar);
            // fixUserManagement is released before the pending operations, although the AAD
            // operations read it through fixImp; their onRelease does not touch it, only isTask
            // and their own request.
            References.cleanup(this.fixUserManagement);
            // The queue reference is released before the pending operations. Those operations hold
            // this Imp without retaining it and call isTask in their onRelease, so they must be
            // released here, while the Imp is still intact, and not after it.
            References.cleanup(this.intRequestQueue);
            // Releasing the pending operation list runs each operation's onRelease. Any request
            // still open is then answered with an "Aborted" error instead of being dropped.
            References.cleanup(this.intPendingOperations);
        }

        //--- Task implementation ---------------------------------------------

        @Override
        protected void startImpl()
        {
            // Registers the task to be woken when a request can be polled. It is armed here at
            // start and again after each drain in runImpl.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        /**
         * One run drains the request queue and then re-arms the poll alertable. Only after that
         * does it give every pending operation a chance to progress, so an operation enqueued in
         * this run is processed in the same run.
         */
        protected void runImpl()
        {
            // Poll and process requests
            PbOptional<RpcRequest> oRequest;
            // Drains every queued request in one run. The loop ends only when poll returns an
            // empty Optional.
            while(true) {
                // poll takes one request per iteration. If a handler throws, the finally still
                // releases the request, but the exception then leaves runImpl before the alertable
                // is armed again and before the pending operations are processed.
                oRequest =
                        this
                                .intRequestQueue
                                        .poll();
                // The finally block releases each polled Optional, including the empty one that
                // ends the loop, so every path out of an iteration gives back its reference.
                try {
                    if(!oRequest.isPresent()) {
                        // The only normal exit from the loop; the finally below still releases
                        // this empty Optional.
                        break;
                    }
                    // The request's trace anchor must be completed before dispatch, so that the
                    // handler's trace output falls under this task's child anchor.
                    oRequest
                            .get()
                                    .completeAnchor(
                                            this.isTrs.childAnchorFactory()
                                    );
                    // Each request is compared with the function constants by equals, and the
                    // first match wins; since each constant appears once in the chain, exactly one
                    // handler runs per recognised request.
                    if(oRequest.get().getFunction().equals(GET_USER_MANAGEMENT_DATA_FUNCTION)) {
                        // Runs completely before the next poll, like the other synchronous
                        // handlers.
                        this.processGetUserManagementData(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(SET_USER_MANAGEMENT_DATA_FUNCTION)) {
                        // The one handler that can write users, roles and policies; it answers in
                        // this same call.
                        this.processSetUserManagementData(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(GET_AAD_AUTHORITY_OPTIONS_FUNCTION)) {
                        // Answers at once from the stored AAD options and roles.
                        this.processGetAadAuthorityOptions(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(SET_AAD_AUTHORITY_OPTIONS_FUNCTION)) {
                        // Writes the AAD options and answers at once.
                        this.processSetAadAuthorityOptions(oRequest.get());
                    } else if(
                            oRequest
                                    .get()
                                            .getFunction()
                                            .equals(
                                                    GET_AAD_DIRECTORY_OBJECT_INFOS_BY_FILTER_FUNCTION
                                            )
                    ) {
                        // Only enqueues an operation; the answer comes from processAll at the end
                        // of this run or from a later run woken by the AAD future.
                        this.processGetAadDirectoryObjectInfosByFilter(oRequest.get());
                    } else if(
                            oRequest
                                    .get()
                                            .getFunction()
                                            .equals(
                                                    GET_AAD_DIRECTORY_OBJECT_INFOS_BY_IDS_FUNCTION
                                            )
                    ) {
                        // Enqueues an operation in the same way as the filter lookup.
                        this.processGetAadDirectoryObjectInfosByIds(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(GET_LDAP_AUTHORITY_OPTIONS_FUNCTION)) {
                        // Answers at once from the stored LDAP options and roles.
                        this.processGetLdapAuthorityOptions(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(SET_LDAP_AUTHORITY_OPTIONS_FUNCTION)) {
                        // Writes the LDAP options and answers at once.
                        this.processSetLdapAuthorityOptions(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(LDAP_BIND_TEST_FUNCTION)) {
                        // Enqueues an operation that connects, binds and runs a test search before
                        // it answers.
                        this.processLdapBindTest(oRequest.get());
                    } else if(oRequest.get().getFunction().equals(LDAP_AUTHORITY_TEST_FUNCTION)) {
                        // Enqueues an operation that authenticates and, when authorization options
                        // are present, looks up roles before it answers.
                        this.processLdapAuthorityTest(oRequest.get());
                    } else {
                        // A function that is registered but has no branch here still gets an
                        // answer, as an internal server error, so the caller never waits forever.
                        this.isTrs.setNotable();
                        // The unexpected function is written into the trace so the unhandled
                        // registration can be identified.
                        this
                                .isTrs
                                        .appendFmt(
                                                this.getClass(),
                                                "runImpl",
                                                "Unexpected request: %s",
                                                oRequest.get().getFunction()
                                        );
                        // The request is answered even though no handler exists, so the caller
                        // gets an error instead of no reply.
                        oRequest
                                .get()
                                        .completeWithInternalServerError();
                    }
                } finally {
                    References.cleanup(oRequest);
                }
            }
            // Just wait for next request
            this
                    .intRequestQueue
                            .addCanPollAlertable(this.isTask.asAlertable());
            // Process pending operations
            this.intPendingOperations.processAll();
        }

        //--- Processing ------------------------------------------------------

        private void processGetUserManagementData(
                final RpcRequest    request
        )
        {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // canEdit is true only for READ_WRITE_ACCESS on user management. A user with only
            // READ_ACCESS gets the data but canEdit is false.
            boolean canEdit;
            {
                // The lookup result is an Optional, so an initiator with no stored user still
                // reaches the permission check below.
                final PbOptional<User> oUser = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    // The permissions come from User.getPermissions on the Optional; only canEdit
                    // is carried out of this block.
                    final Permissions permissions = User.getPermissions(oUser);
                    // Reading requires both user interface ACCESS and at least READ_ACCESS on user
                    // management. A lookup that finds no user still passes through
                    // User.getPermissions, and the request is rejected unless those permissions
                    // grant both.
                    if(
                            !permissions
                                    .getUserInterface()
                                    .includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions
                                    .getUserManagement()
                                    .includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    ) {
                        // The denial is marked notable before the message is appended, and the
                        // message names the user via getDisplayNameTrs.
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                        .appendFmt(
                                                this.getClass(),
                                                "processGetUserManagementData",
                                                "User has no permission to get user management data. User: %s",
                                                User.getDisplayNameTrs(oUser)
                                        );
                        // A permission failure is answered with AnynodefeNoPermissionRpcException,
                        // which differs from the bad request used elsewhere for missing
                        // parameters.
                        request
                                .completeWithError(
                                        AnynodefeNoPermissionRpcException
                                                .newInstance(
                                                        "No permission to get user management data."
                                                )
                                );
                        // Returning here skips the session refresh, so a denied request does not
                        // keep the session alive.
                        return;
                    }
                    // Equality is used here, not includes. Example: READ_WRITE_ACCESS gives
                    // canEdit true, READ_ACCESS gives false, and any other level also gives false.
                    canEdit =
                            permissions.getUserManagement() ==
                                    ReadWriteAccessPrivilege.READ_WRITE_ACCESS;
                } finally {
                    // The looked-up user is released in every case, including the early return on
                    // missing permission.
                    References.cleanup(oUser);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Answer request
            final GetUserManagementDataResponseData.Builder resultBuilder =
                    GetUserManagementDataResponseData
                            .Builder
                            .newInstance();
            // generateUsersForClient builds one record for the super user and one per custom user,
            // sorted, without any password data.
            resultBuilder
                    .setUserRecords(
                            this.generateUsersForClient()
                    );
            // The stored role table is sent so the client can resolve the role IDs in the user
            // records.
            resultBuilder
                    .setRoles(
                            this
                                    .fixUserManagement
                                            .roles()
                                            .getOptions()
                    );
            // The policy is read for USER_MANAGEMENT, the same domain that
            // processSetUserManagementData verifies against and writes.
            resultBuilder
                    .setPasswordPolicy(
                            this
                                    .fixPasswordPolicies
                                            .getPolicy(
                                                    PasswordPolicyDomain.USER_MANAGEMENT
                                            )
                    );
            // The response uses getOptions of the login policy service, while the set handler
            // falls back to getPolicy when no login policy is sent.
            resultBuilder
                    .setLoginPolicy(
                            this
                                    .fixLoginPolicyService
                                            .getOptions()
                    );
            // The current web server session policy, the same value the set handler uses when none
            // is sent.
            resultBuilder
                    .setWebServerSessionPolicy(
                            this
                                    .fixWebServerSessionPolicyService
                                            .getOptions()
                    );
            // The LDAP authority options are included here as well, so the client gets them with
            // the user data in one response.
            resultBuilder
                    .setLdapAuthorityOptions(
                            this
                                    .fixUserManagement
                                            .ldapAuthoritys()
                                            .getOptions()
                    );
            // canEdit only informs the client; processSetUserManagementData checks permissions
            // again on its own.
            resultBuilder
                    .setCanEdit(canEdit);
            // The store(false, false) flags are fixed for this response; changing them changes
            // what the client receives for the whole record.
            request.complete(resultBuilder.store(false, false));
        }

        /**
         * Every part of the payload is optional. A part that is missing keeps its current value,
         * and only the parts present are written at the end. All validation, including the lockout
         * check, runs before the first write, so a rejected request changes nothing.
         */
        private void processSetUserManagementData(
                final RpcRequest    request
        )
        {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            {
                // Only the permission decision is needed from this lookup; unlike the get handler,
                // no value leaves this block.
                final PbOptional<User> oUser = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    // Permissions are computed from the stored user, so a change of the
                    // initiator's own roles in this request does not affect this check.
                    final Permissions permissions = User.getPermissions(oUser);
                    // Writing requires user interface ACCESS and READ_WRITE_ACCESS on user
                    // management. READ_ACCESS alone is rejected here, although it is enough for
                    // processGetUserManagementData.
                    if(
                            !permissions
                                    .getUserInterface()
                                    .includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions
                                    .getUserManagement()
                                    .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    ) {
                        // The denial is traced with the user's trace display name before the error
                        // is sent.
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                        .appendFmt(
                                                this.getClass(),
                                                "processSetUserManagementData",
                                                "User has no permission to set user management data. User: %s",
                                                User.getDisplayNameTrs(oUser)
                                        );
                        // The same no-permission exception type as the get handler, with a message
                        // about setting.
                        request
                                .completeWithError(
                                        AnynodefeNoPermissionRpcException
                                                .newInstance(
                                                        "No permission to set user management data."
                                                )
                                );
                        // Returning here means neither the session is refreshed nor any store is
                        // read.
                        return;
                    }
                } finally {
                    // Released on both the denial path and the normal path.
                    References.cleanup(oUser);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Extract users, roles and policies
            final PbOptional<PbStore> oUsersStore = request.getPayload().getStore("users");
            final PbOptional<PbStore> oRolesStore = request.getPayload().getStore("roles");
            final PbOptional<PbStore> oPasswordPolicyStore = request.getPayload().getStore("passwordPolicy");
            final PbOptional<PbStore> oWebServerSessionPolicyStore = request.getPayload().getStore("webServerSessionPolicy");
            final PbOptional<PbStore> oLoginPolicyStore = request.getPayload().getStore("loginPolicy");
            // Prepare new data
            final boolean updateUsers = oUsersStore.isPresent();
            final boolean updateRoles = oRolesStore.isPresent();
            final boolean updatePasswordPolicy = oPasswordPolicyStore.isPresent();
            final boolean updateWebServerSessionPolicy = oWebServerSessionPolicyStore.isPresent();
            final boolean updateLoginPolicy = oLoginPolicyStore.isPresent();
            // Stays null unless a users store was sent; the users branch asserts it is set.
            UserRecordList users = null;
            // Holds either the sent policy or the stored one; it is used for every password check
            // and, if sent, is what gets written.
            PasswordPolicy passwordPolicy;
            // The password policy sent in the same request is the one new passwords are checked
            // against below. A client can therefore relax the policy and set a weaker password in
            // one call.
            if(oPasswordPolicyStore.isPresent()) {
                // If a sent store cannot be restored, the exception leaves this handler before any
                // write, so nothing stored changes.
                passwordPolicy = PasswordPolicy.restore(oPasswordPolicyStore.get());
            } else {
                // Without a sent policy, new passwords are verified against the stored
                // USER_MANAGEMENT policy.
                passwordPolicy = this.fixPasswordPolicies.getPolicy(PasswordPolicyDomain.USER_MANAGEMENT);
            }
            LoginPolicy loginPolicy;
            if(oLoginPolicyStore.isPresent()) {
                // A sent login policy is restored here but only written at the end, after all
                // checks have passed.
                loginPolicy = LoginPolicy.restore(oLoginPolicyStore.get());
            } else {
                loginPolicy = this.fixLoginPolicyService.getPolicy();
            }
            WebServerSessionPolicy webServerSessionPolicy;
            if(oWebServerSessionPolicyStore.isPresent()) {
                // A sent web server session policy is restored here but takes no part in the
                // checks below.
                webServerSessionPolicy = WebServerSessionPolicy.restore(oWebServerSessionPolicyStore.get());
            } else {
                // The stored value is read even when it is not sent; it is then not written, since
                // the update flag is false.
                webServerSessionPolicy = this.fixWebServerSessionPolicyService.getOptions();
            }
            // Roles are resolved before the users are checked, so the lockout test uses the roles
            // this request will store, not the ones stored now.
            RoleTable roles;
            if(oRolesStore.isPresent()) {
                // The whole role table is restored; it replaces the stored table at the end and
                // until then feeds the lockout checks.
                roles = de.galberex.anfe.user_management.RoleTable.restore(oRolesStore.get());
            } else {
                // Without sent roles, the lockout checks use the stored table.
                roles = this.fixUserManagement.roles().getOptions();
            }
            if(oUsersStore.isPresent()) {
                // The user list is restored only when present, which keeps users null for requests
                // that change only roles or policies.
                users = UserRecordList.restore(oUsersStore.get());
            }
            // Check new users
            CustomUserTable.Builder newUsers = null;
            // Stays null until the SUPER_USER record is seen. It being non-null on a second such
            // record means a duplicate, and null after the loop means the list lacked a super
            // user; both are rejected.
            SuperUserOptions superUserOptions = null;
            // When users are sent, the list replaces all custom users. A custom user missing from
            // the list is not carried into newUsers and so is removed.
            if(updateUsers) {
                // This assert holds because updateUsers and the restore above both depend on the
                // same users store being present.
                PbAsserts.assertNotNull(users, "users");
                // Stored custom users, used to look up the ID of each edit record, so an edit
                // starts from the stored entry and keeps fields the record does not carry.
                final CustomUserTable currentUsers =
                        this
                                .fixUserManagement
                                        .customUsers()
                                        .getOptions();
                // Collects the complete new custom user table; it is written only if every record
                // passes.
                newUsers =
                        CustomUserTable
                                .Builder
                                .newInstance();
                // lockedOut starts true and becomes false once the super user or any custom user
                // would keep full management access. After that it is never set back to true,
                // because custom records only recompute it while it is still true.
                boolean lockedOut = true;
                // Records may come in any order. The super user record can appear before, between
                // or after the custom records, and lockedOut is cleared by whichever qualifying
                // record comes first.
                for(final UserRecord userRecord : users) {
                    // The record type selects between editing the single super user and editing or
                    // creating a custom user.
                    switch(userRecord.getRecordType()) {
                        case SUPER_USER:
                            // Check super user
                            if(superUserOptions != null) {
                                this.isTrs.setNotable();
                                this
                                        .isTrs
                                                .appendBuffer(
                                                        this.getClass(),
                                                        "processSetUserManagementData",
                                                        "Tried to edit super user twice.",
                                                        users.store(false),
                                                        false
                                                );
                                // A second super user record is rejected rather than letting the
                                // later one win.
                                request
                                        .completeWithError(
                                                de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                        .newInstance(
                                                                "Tried to edit super user twice."
                                                        )
                                        );
                                return;
                            }
                            // The super user is edited on a copy of its stored options, so fields
                            // the record does not carry are kept as they are.
                            final SuperUserOptions.Builder superUserOptionsBuilder =
                                    this
                                            .fixUserManagement
                                                    .superUser()
                                                    .getOptions()
                                                            .newBuilder();
                            // The account is edited on its own builder, then placed back into the
                            // options builder below.
                            final SuperUserAccount.Builder superUserAccountBuilder =
                                    superUserOptionsBuilder
                                            .getAccount()
                                                    .newBuilder();
                            // A new super user password is checked against the effective policy
                            // under the super user's name, then stored as a salted SHA-512 record
                            // with 10000 rounds.
                            if(userRecord.getLocalUserPassword().isPresent()) {
                                // A non-empty flag set means the password fails the policy. The
                                // flags themselves are not sent to the client; the error only says
                                // the policy is not met.
                                final PbFlagSet<MiscPasswordVerificationFlag> passwordsFlags =
                                        this
                                                .fixPasswordPolicies
                                                        .verify(
                                                                passwordPolicy,
                                                                SuperUser.USER_NAME.toString(),
                                                                userRecord.getLocalUserPassword().get()
                                                        );
                                if(!passwordsFlags.isEmpty()) {
                                    // The trace message does not include the password or the
                                    // flags.
                                    this.isTrs.setNotable();
                                    this
                                            .isTrs
                                                    .append(
                                                            this.getClass(),
                                                            "processSetUserManagementData",
                                                            "Password of super user does not meet the current password policy."
                                                    );
                                    // The client message names the super user through its stored
                                    // display name.
                                    request
                                            .completeWithError(
                                                    de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                            .newInstance(
                                                                    "Password of user " +
                                                                            User
                                                                                    .getDisplayName(
                                                                                            PbOptional
                                                                                                    .of(
                                                                                                            this.fixUserManagement.superUser()
                                                                                                    )
                                                                                    ) +
                                                                    " does not meet the current password policy."
                                                            )
                                            );
                                    return;
                                }
                                // A new password is stored as a fresh record with a random salt,
                                // together with the change setting taken from the record.
                                superUserAccountBuilder
                                        .setPassword(
                                                PasswordRecord
                                                        .createWithRandomSalt(
                                                                userRecord.getLocalUserPassword().get(),
                                                                PasswordAlgorithm.SHA_512_ROUNDS_10000,
                                                                userRecord.getPasswordChange()
                                                        )
                                        );
                            } else if(
                                    superUserAccountBuilder
                                            .getPassword()
                                            .isPresent()
                            ) {
                                // Without a new password the stored record is kept and rebuilt
                                // only with the record's password change setting. If no record is
                                // stored, the password stays absent.
                                superUserAccountBuilder
                                        .setPassword(
                                                superUserAccountBuilder
                                                        .getPassword()
                                                        .get()
                                                        .newBuilder()
                                                        .setChange(
                                                                userRecord.getPasswordChange()
                                                        )
                                                        .build()
                                        );
                            }
                            // Enabled state, blocked until and email address always come from the
                            // record, so the client must send them even when unchanged.
                            superUserAccountBuilder
                                    .setEnabled(userRecord.isUserEnabled())
                                    .setBlockedUntil(userRecord.getBlockedUntil())
                                    .setEmailAddress(userRecord.getEmailAddress());
                            // The rebuilt account replaces the account in the options builder;
                            // other super user options stay as stored.
                            superUserOptionsBuilder
                                    .setAccount(
                                            superUserAccountBuilder.build()
                                    );
                            // Built here, but written only after the loop and the lockout check
                            // pass.
                            superUserOptions = superUserOptionsBuilder.build();
                            // The super user prevents lockout only if it stays enabled and has
                            // usable credentials. That means a new password in this request, no
                            // stored password record, or a stored record whose digest string is
                            // not empty.
                            if(
                                    superUserOptions
                                            .getAccount()
                                            .isEnabled()
                                    && (
                                            userRecord
                                                    .getLocalUserPassword()
                                                    .isPresent()
                                            || !this
                                                    .fixUserManagement
                                                    .superUser()
                                                    .getOptions()
                                                            .getAccount()
                                                            .getPassword()
                                                            .isPresent()
                                            || !this
                                                    .fixUserManagement
                                                    .superUser()
                                                    .getOptions()
                                                            .getAccount()
                                                            .getPassword()
                                                            .get()
                                                            .getDigestBase64()
                                                            .isEmpty()
                                    )
                            ) {
                                // Example: the super user stays enabled, no new password is sent
                                // and the stored record has a non-empty digest, so lockedOut
                                // becomes false. If the stored digest were empty and no password
                                // sent, the super user would not count and a custom user would
                                // have to qualify.
                                lockedOut = false;
                            }
                            break;
                        // Records with an ID edit an existing custom user; records without one
                        // create a new user under a random ID.
                        case CUSTOM:
                            // base on existing user
                            if(
                                    userRecord
                                            .getId()
                                            .isPresent()
                            ) {
                                // get finds the stored options by the record's ID; an absent
                                // result leads to the rejection below.
                                final PbOptional<CustomUserOptions> oUserOptions =
                                        currentUsers
                                                .get(
                                                        userRecord
                                                                .getId()
                                                                .get()
                                                );
                                // An ID that is not among the current custom users is rejected
                                // instead of being created under that ID.
                                if(!oUserOptions.isPresent()) {
                                    // The trace includes the unknown ID, while the client message
                                    // below names only the display name.
                                    this.isTrs.setNotable();
                                    this
                                            .isTrs
                                                    .appendFmt(
                                                            this.getClass(),
                                                            "processSetUserManagementData",
                                                            "Try to edit user \"%s\" with ID %s, but no user with this id exists.",
                                                            userRecord.getDisplayName(),
                                                            userRecord.getId().get().toString()
                                                    );
                                    // Rejecting here prevents a record from creating a user under
                                    // an ID chosen by the client.
                                    request
                                            .completeWithError(
                                                    de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                            .newInstance(
                                                                    "Try to edit user \"" +
                                                                            userRecord.getDisplayName() +
                                                                    "\", but this user doesn't exist."
                                                            )
                                            );
                                    return;
                                }
                                // Setup account builder
                                final CustomUserAccount.Builder accountBuilder =
                                        oUserOptions
                                                .get()
                                                .getAccount()
                                                        .newBuilder()
                                                        .setEnabled(userRecord.isUserEnabled())
                                                        .setDisplayName(userRecord.getDisplayName())
                                                        .setEmailAddress(userRecord.getEmailAddress())
                                                        .setBlockedUntil(userRecord.getBlockedUntil());
                                // Check and set local username and password
                                if(userRecord.isAllowLocalAuthentication()) {
                                    // Local login needs either a current user name or a legacy V0
                                    // user name on the record.
                                    if(
                                            !userRecord.getLocalUserName().isPresent()
                                        &&
                                            !userRecord.getLocalV0Username().isPresent()
                                    ) {
                                        // A record that allows local authentication but carries
                                        // neither a current nor a V0 name is rejected.
                                        this.isTrs.setNotable();
                                        this
                                                .isTrs
                                                        .appendFmt(
                                                                this.getClass(),
                                                                "processSetUserManagementData",
                                                                "Can't edit user \"%s\" with ID %s without local user name.",
                                                                userRecord.getDisplayName(),
                                                                userRecord.getId().get().toString()
                                                        );
                                        // The client message names the display name only, not the
                                        // ID.
                                        request
                                                .completeWithError(
                                                        de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                                .newInstance(
                                                                        "Can't edit user \"" +
                                                                                userRecord.getDisplayName() +
                                                                        "\" without local user name."
                                                                )
                                                );
                                        return;
                                    }
                                    // localUserBuilder stays null when the record carries only a
                                    // V0 name. In that case the account's stored local and V0
                                    // entries are left untouched below.
                                    LocalUser.Builder localUserBuilder =
                                            null;
                                    // Three cases follow: a stored local user is renamed and keeps
                                    // its password; an account without a local user gets a new
                                    // one, taking over the V0 password if present; a record with
                                    // only a V0 name leaves localUserBuilder null.
                                    if(userRecord.getLocalUserName().isPresent()) {
                                        // The stored local user is the base, so its password
                                        // record survives the rename unless a new password
                                        // follows.
                                        if(accountBuilder.getLocal().isPresent()) {
                                            // Only the name is replaced; the password record is
                                            // handled by the branches below.
                                            localUserBuilder =
                                                    accountBuilder
                                                            .getLocal()
                                                            .get()
                                                                    .newBuilder()
                                                                    .setName(userRecord.getLocalUserName().get());
                                        } else {
                                            // A new local user is started from the name alone; it
                                            // gets a password from the V0 entry here or from a new
                                            // password below.
                                            localUserBuilder =
                                                    LocalUser
                                                            .Builder
                                                            .newInstance(
                                                                    userRecord
                                                                            .getLocalUserName()
                                                                            .get()
                                                            );
                                            // When a user name is first given to an account that
                                            // only had V0 credentials, the V0 password is carried
                                            // over into the new local user, so the login keeps
                                            // working after conversion.
                                            if(accountBuilder.getLocalV0().isPresent()) {
                                                // fromLocalV0 builds a password record from the
                                                // stored V0 entry, so the old credentials move into
                                                // the new local user.
                                                localUserBuilder.setPassword(
                                                        PasswordRecord.fromLocalV0(
                                                                accountBuilder.getLocalV0().get()
                                                        )
                                                );
                                            }
                                        }
                                    }
                                    // A new password takes precedence over any carried-over or
                                    // kept password record.
                                    if(userRecord.getLocalUserPassword().isPresent()) {
                                        // A password can only be set together with a current user
                                        // name; a V0-only user cannot get a new password.
                                        if(!userRecord.getLocalUserName().isPresent()) {
                                            // The trace formats the ID with a fallback string, as
                                            // the record's ID is printed through its Optional.
                                            this.isTrs.setNotable();
                                            this
                                                    .isTrs
                                                            .appendFmt(
                                                                    this.getClass(),
                                                                    "processSetUserManagementData",
                                                                    "Can't edit password of the deprecated user \"%s\" with ID %s.",
                                                                    userRecord.getDisplayName(),
                                                                    userRecord.getId().toString("-")
                                                            );
                                            // The client message says a user name is required,
                                            // which is the condition checked just above.
                                            request
                                                    .completeWithError(
                                                            de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                                    .newInstance(
                                                                            "Can't update the password of the user \"" +
                                                                                    userRecord.getDisplayName() +
                                                                            "\" without username."
                                                                    )
                                                    );
                                            return;
                                        }
                                        // The name given to verify is the local user name from the
                                        // record, not the display name.
                                        final PbFlagSet<MiscPasswordVerificationFlag> passwordsFlags =
                                                this
                                                        .fixPasswordPolicies
                                                                .verify(
                                                                        passwordPolicy,
                                                                        userRecord
                                                                                .getLocalUserName()
                                                                                .get()
                                                                                .toString(),
                                                                        userRecord
                                                                                .getLocalUserPassword()
                                                                                .get()
                                                                );
                                        // A failing password rejects the whole request, including
                                        // every other record already accepted.
                                        if(!passwordsFlags.isEmpty()) {
                                            this.isTrs.setNotable();
                                            // This trace uses the ID from the stored options,
                                            // which equals the record's ID that found them.
                                            this
                                                    .isTrs
                                                            .appendFmt(
                                                                    this.getClass(),
                                                                    "processSetUserManagementData",
                                                                    "Password of the user \"%s\" with ID %s does not meet the current password policy.",
                                                                    userRecord.getDisplayName(),
                                                                    oUserOptions
                                                                            .get()
                                                                                    .getId()
                                                            );
                                            // As elsewhere, the client learns only that the policy
                                            // is not met, not which rule failed.
                                            request
                                                    .completeWithError(
                                                            de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                                    .newInstance(
                                                                            "Password of the user \"" +
                                                                                    userRecord.getDisplayName() +
                                                                            "\" does not meet the current password policy."
                                                                    )
                                                    );
                                            return;
                                        }
                                        // This cannot be null here, because a local user name is
                                        // present and the branch at the name check above always
                                        // builds a local user in that case.
                                        PbAsserts.assertNotNull(localUserBuilder, "localUserBuilder");
                                        // A new salted record replaces whatever record the builder
                                        // held, using the same algorithm as for the super user.
                                        localUserBuilder
                                                .setPassword(
                                                        PasswordRecord
                                                                .createWithRandomSalt(
                                                                        userRecord
                                                                                .getLocalUserPassword()
                                                                                .get(),
                                                                        PasswordAlgorithm.SHA_512_ROUNDS_10000,
                                                                        userRecord
                                                                                .getPasswordChange()
                                                                )
                                                );
                                    } else if(localUserBuilder != null) {
                                        // With no new password, the record the builder holds is
                                        // rebuilt and only its change setting is taken from the
                                        // user record.
                                        localUserBuilder
                                                .setPassword(
                                                        localUserBuilder
                                                                .getPassword()
                                                                .newBuilder()
                                                                .setChange(
                                                                        userRecord
                                                                                .getPasswordChange()
                                                                )
                                                                .build()
                                                );
                                    }
                                    // Once a current local user is built, the V0 entry is cleared,
                                    // so an account never keeps both.
                                    if(localUserBuilder != null) {
                                        accountBuilder
                                                .setLocal(localUserBuilder.build())
                                                .setLocalV0(PbOptional.empty());
                                    }
                                } else {
                                    // Turning local authentication off removes both the current
                                    // and the V0 local credentials.
                                    accountBuilder
                                            .setLocal(PbOptional.empty())
                                            .setLocalV0(PbOptional.empty());
                                }
                                // Setup AAD user
                                if(
                                        userRecord.isAllowAadAuthentication()
                                        &&
                                        userRecord
                                                .getAadUserPrincipalName()
                                                .isPresent()
                                ) {
                                    // An AAD user is set only when the flag and a principal name
                                    // are both present; a new AAD user is built from the name
                                    // alone.
                                    accountBuilder
                                            .setAadUser(
                                                    AadUser
                                                            .Builder
                                                            .newInstance(
                                                                    userRecord
                                                                            .getAadUserPrincipalName()
                                                                            .get()
                                                            )
                                                            .build()
                                            );
                                } else {
                                    // Clears any stored AAD user, including when the flag is on
                                    // but no principal name was sent.
                                    accountBuilder
                                            .setAadUser(
                                                    PbOptional.empty()
                                            );
                                }
                                // Setup LDAP identifier list
                                if(userRecord.isAllowLdapAuthentication()) {
                                    // The record's LDAP user list replaces the stored list as a
                                    // whole.
                                    accountBuilder
                                            .setLdapUsers(
                                                    userRecord.getLdapUsers()
                                            );
                                } else {
                                    // Turning LDAP authentication off stores an empty list rather
                                    // than keeping the old one.
                                    accountBuilder
                                            .setLdapUsers(
                                                    LdapUserList.getEmptyInstance()
                                            );
                                }
                                // Add user
                                newUsers
                                        .add(
                                                oUserOptions
                                                        .get()
                                                                .newBuilder()
                                                                        .setRoleBuiltIns(userRecord.getRoleBuiltIns())
                                                                        .setRoles(userRecord.getRoles())
                                                                        .setAccount(
                                                                                accountBuilder.build()
                                                                        )
                                                                        .build()
                                        );
                            }
                            // create user
                            else {
                                // Setup account builder
                                final CustomUserAccount.Builder accountBuilder =
                                        CustomUserAccount
                                                .Builder
                                                .newInstance()
                                                        .setEnabled(userRecord.isUserEnabled())
                                                        .setDisplayName(userRecord.getDisplayName())
                                                        .setEmailAddress(userRecord.getEmailAddress())
                                                        .setBlockedUntil(userRecord.getBlockedUntil());
                                // Setup local user
                                if(userRecord.isAllowLocalAuthentication()) {
                                    // A new user with local login needs both a name and a
                                    // password. There is no stored password to fall back on.
                                    if(
                                            !userRecord
                                                    .getLocalUserName()
                                                    .isPresent()
                                            ||
                                            !userRecord
                                                    .getLocalUserPassword()
                                                    .isPresent()
                                    ) {
                                        // A new user has no stored password to fall back on, so
                                        // local login requires both a name and a password in the
                                        // record.
                                        this.isTrs.setNotable();
                                        this
                                                .isTrs
                                                        .appendFmt(
                                                                this.getClass(),
                                                                "processSetUserManagementData",
                                                                "New user \"%s\" needs a name and a password to authenticate locally.",
                                                                userRecord.getDisplayName()
                                                        );
                                        // The rejection names the new user by display name, as it
                                        // has no ID yet.
                                        request
                                                .completeWithError(
                                                        de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                                .newInstance(
                                                                        "New user \"" +
                                                                                userRecord.getDisplayName() +
                                                                        "\" needs a name and a password to authenticate locally."
                                                                )
                                                );
                                        return;
                                    }
                                    // verify password
                                    final PbFlagSet<MiscPasswordVerificationFlag> passwordsFlags =
                                            this
                                                    .fixPasswordPolicies
                                                            .verify(
                                                                    passwordPolicy,
                                                                    userRecord
                                                                            .getLocalUserName()
                                                                            .get()
                                                                            .toString(),
                                                                    userRecord
                                                                            .getLocalUserPassword()
                                                                            .get()
                                                            );
                                    // A failing password rejects the new user and the entire
                                    // request.
                                    if(!passwordsFlags.isEmpty()) {
                                        this.isTrs.setNotable();
                                        this
                                                .isTrs
                                                        .appendFmt(
                                                                this.getClass(),
                                                                "processSetUserManagementData",
                                                                "Password of the new user \"%s\" does not meet the current password policy.",
                                                                userRecord.getDisplayName()
                                                        );
                                        // The client message marks the user as new to distinguish
                                        // it from an edited user.
                                        request
                                                .completeWithError(
                                                        de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                                                .newInstance(
                                                                        "Password of the new user \"" +
                                                                                userRecord.getDisplayName() +
                                                                        "\" does not meet the current password policy."
                                                                )
                                                );
                                        // Returning here drops every record built so far; nothing
                                        // is stored.
                                        return;
                                    }
                                    // set local user and password
                                    accountBuilder
                                            .setLocal(
                                                    LocalUser
                                                            .Builder
                                                            .newInstance(userRecord.getLocalUserName().get())
                                                            .setPassword(
                                                                    PasswordRecord
                                                                            .createWithRandomSalt(
                                                                                    userRecord.getLocalUserPassword().get(),
                                                                                    PasswordAlgorithm.SHA_512_ROUNDS_10000,
                                                                                    userRecord.getPasswordChange()
                                                                            )
                                                            )
                                                            .build()
                                            );
                                }
                                // Setup AAD user
                                if(
                                        userRecord.isAllowAadAuthentication()
                                        &&
                                        userRecord
                                                .getAadUserPrincipalName()
                                                .isPresent()
                                ) {
                                    // A new account has nothing stored yet, so unlike the edit
                                    // branch there is no else that clears the AAD user.
                                    accountBuilder
                                            .setAadUser(
                                                    AadUser
                                                            .Builder
                                                            .newInstance(
                                                                    userRecord
                                                                            .getAadUserPrincipalName()
                                                                            .get()
                                                            )
                                                            .build()
                                            );
                                }
                                // Setup LDAP identifier list
                                if(userRecord.isAllowLdapAuthentication()) {
                                    // Likewise, without the flag the new account keeps the
                                    // builder's default LDAP users.
                                    accountBuilder
                                            .setLdapUsers(
                                                    userRecord.getLdapUsers()
                                            );
                                }
                                // Add user
                                newUsers
                                        .add(
                                                CustomUserOptions
                                                        .Builder
                                                        .newInstance(
                                                                CustomUserId.newRandomInstance()
                                                        )
                                                                .setRoleBuiltIns(userRecord.getRoleBuiltIns())
                                                                .setRoles(userRecord.getRoles())
                                                                .setAccount(accountBuilder.build())
                                                                .build()
                                        );
                            }
                            // Remember if lockout occures
                            if(lockedOut) {
                                // unionPermissions merges the permissions of the record's role IDs
                                // and built-in roles, looked up in roles, which may be the table
                                // sent in this request.
                                final Permissions permissions =
                                        PermissionsUtils
                                                .unionPermissions(
                                                        roles,
                                                        userRecord.getRoles(),
                                                        userRecord.getRoleBuiltIns()
                                                );
                                // Example: an enabled record allowing local authentication, with a
                                // role granting user interface ACCESS and user management
                                // READ_WRITE_ACCESS, makes lockedOut false. The same record with
                                // local authentication off keeps it true, even if it can log in
                                // through LDAP or AAD.
                                lockedOut =
                                        !permissions
                                                .getUserInterface()
                                                        .includes(AccessPrivilege.ACCESS)
                                        ||
                                        !permissions
                                                .getUserManagement()
                                                        .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                        ||
                                        !userRecord.isUserEnabled()
                                        ||
                                        !userRecord.isAllowLocalAuthentication();
                            }
                            break;
                        // Any record type added later must be handled here, or the request fails
                        // with UnimplementedEnumError.
                        default:
                            // The error is thrown, not answered, and it leaves this handler before
                            // any write.
                            throw new UnimplementedEnumError(userRecord.getRecordType());
                    }
                }
                // Checked before the lockout test, so a list without a SUPER_USER record is
                // rejected even if a custom user would keep access.
                if(superUserOptions == null) {
                    this.isTrs.setNotable();
                    this
                            .isTrs
                                    .appendBuffer(
                                            this.getClass(),
                                            "processSetUserManagementData",
                                            "No super user settings found.",
                                            users.store(false),
                                            false
                                    );
                    // The client message names the super user by its stored display name.
                    request
                            .completeWithError(
                                    de.galberex.anfe.rpc.AnynodefeReasonRpcException
                                            .newInstance(
                                                    "No necessary settings of the user \"" +
                                                            User
                                                                    .getDisplayName(
                                                                            PbOptional
                                                                                    .of(
                                                                                            this.fixUserManagement.superUser()
                                                                                    )
                                                                    ) +
                                                    "\" found."
                                            )
                            );
                    return;
                }
                // This rejects a user list that would leave nobody able to log in locally and
                // manage users. The sent roles are traced as well, because they decide the
                // permissions.
                if(lockedOut) {
                    // The full sent list is written into the trace buffer so the failed
                    // configuration can be inspected.
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "processSetUserManagementData",
                            "No enabled local user with user management and user interface permissions exists.",
                            users.store(false),
                            false
                    );
                    // Stored roles are not traced, only roles that came with this request.
                    if(updateRoles) {
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "processSetUserManagementData",
                                "Sent roles.",
                                roles.store(),
                                false
                        );
                    }
                    // This rejection covers both the super user and the custom users; changes to
                    // roles and policies in the same request are not applied either.
                    request
                            .completeWithError(
                                    de.galberex.anfe.rpc.AnynodefeReasonRpcException.newInstance(
                                            "No enabled local user with user management and user interface permissions exists."
                                    )
                            );
                    return;
                }
            } else if(updateRoles) {
                // Only when roles are sent without users: the new role table is checked against
                // the stored super user and stored custom users, since a role change alone can
                // remove the last managing login.
                boolean lockedOut;

                // Starts as locked out and is cleared by the first stored account that keeps
                // access.
                lockedOut = true;
                // The stored super user counts under the same rule as in the users branch, minus
                // the new-password case, since no password is sent here.
                if(
                        this
                                .fixUserManagement
                                .superUser()
                                .getOptions()
                                .getAccount()
                                .isEnabled()
                        &&
                        (
                                !this
                                        .fixUserManagement
                                        .superUser()
                                        .getOptions()
                                        .getAccount()
                                        .getPassword()
                                        .isPresent()
                                ||
                                !this
                                        .fixUserManagement
                                        .superUser()
                                        .getOptions()
                                        .getAccount()
                                        .getPassword()
                                        .get()
                                        .getDigestBase64()
                                        .isEmpty()
                        )
                ) {
                    lockedOut = false;
                }
                // Custom users are scanned only when the super user does not already prevent
                // lockout.
                if(lockedOut) {
                    // Each stored user recomputes lockedOut from scratch, and the loop stops at
                    // the first that keeps access. With no custom users, the body never runs and
                    // lockedOut stays true.
                    for(final CustomUserOptions userOptions : this.fixUserManagement.customUsers().getOptions()) {
                        // The sent role table is used with the stored role assignments, so this
                        // shows what each user would be allowed after the change.
                        final Permissions permissions =
                                PermissionsUtils
                                        .unionPermissions(
                                                roles,
                                                userOptions.getRoles(),
                                                userOptions.getRoleBuiltIns()
                                        );
                        // Here a stored custom user counts as having a local login if it has
                        // either a current or a V0 local entry.
                        lockedOut =
                                !permissions
                                        .getUserInterface()
                                                .includes(AccessPrivilege.ACCESS)
                                ||
                                !permissions
                                        .getUserManagement()
                                                .includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                                ||
                                !userOptions.getAccount().isEnabled()
                                ||
                                !(
                                        userOptions.getAccount().getLocal().isPresent()
                                        ||
                                        userOptions.getAccount().getLocalV0().isPresent()
                                );
                        if(!lockedOut) {
                            break;
                        }
                    }
                }
                // Reached with lockedOut true only when neither the super user nor any stored
                // custom user qualifies.
                if(lockedOut) {
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "processSetUserManagementData",
                            "Tried to change roles in this way that no enabled user with user management and user interface permissions exists.",
                            roles.store(),
                            false
                    );
                    // The client is told the roles were not saved, and nothing else in the request
                    // is applied.
                    request
                            .completeWithError(
                                    de.galberex.anfe.rpc.AnynodefeReasonRpcException.newInstance(
                                            "Can't save roles. Reason: No enabled user with user management and user interface permissions exists."
                                    )
                            );
                    return;
                }
            }
            // Update roles
            if(updateRoles) {
                // Writing starts here, after every check passed: roles first, then users, then the
                // three policies.
                this.fixUserManagement.roles().setOptions(roles);
                this.isTrs.append(this.getClass(), "processSetUserManagementData", "Roles updated.");
            }
            // Update users
            if(updateUsers) {
                // Both asserts hold, because the users branch returns unless a super user record
                // was seen and newUsers was created.
                PbAsserts.assertNotNull(superUserOptions, "superUserOptions");
                PbAsserts.assertNotNull(newUsers, "newUsers");
                // The originator records the remote address and the initiating user with the user
                // change. It is released even if a setOptions call throws.
                final RpcOriginator originator = RpcOriginator.newInstance(
                        request.getRemoteAddress(),
                        request.initiatingUser()
                );
                // The originator is created before the writes and released in the finally below.
                try {
                    // The super user is written before the custom users. Both writes come from the
                    // same validated list.
                    this.fixUserManagement.superUser().setOptions(superUserOptions, originator);
                    // The table holds only custom users from the sent list, so stored users not
                    // listed are dropped by this write.
                    this.fixUserManagement.customUsers().setOptions(newUsers.build(), originator);
                } finally {
                    References.cleanup(originator);
                }
                this.isTrs.append(this.getClass(), "processSetUserManagementData", "Users updated.");
            }
            // Update password policy
            if(updatePasswordPolicy) {
                // The policy written is the one the passwords above were verified against.
                this.fixPasswordPolicies.setPolicy(PasswordPolicyDomain.USER_MANAGEMENT, passwordPolicy);
                this.isTrs.append(this.getClass(), "processSetUserManagementData", "Password policy updated.");
            }
            // Update login policy
            if(updateLoginPolicy) {
                // Written from the restored store; no check is applied to the login policy itself.
                this.fixLoginPolicyService.setPolicy(loginPolicy);
                this.isTrs.append(this.getClass(), "processSetUserManagementData", "Login policy updated.");
            }
            // Update web server session policy
            if(updateWebServerSessionPolicy) {
                // Written from the restored store, like the login policy.
                this.fixWebServerSessionPolicyService.setOptions(webServerSessionPolicy);
                this.isTrs.append(this.getClass(), "processSetUserManagementData", "Web server session policy updated.");
            }
            // Complete
            request.complete();
        }

        /**
         * Reading needs user interface ACCESS and at least READ_ACCESS on user management. The
         * answer is a store with two entries: the AAD options and the current role table.
         */
        private void processGetAadAuthorityOptions(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                // Same lookup and release pattern as the user data handlers; only the denial texts
                // differ.
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    ) {
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                .appendFmt(
                                        this.getClass(),
                                        "processGetAadAuthorityOptions",
                                        "User has no permission to get the Azure Active Directory authority options. User: %s",
                                        User.getDisplayNameTrs(user)
                                );
                        // A denial answers with the no-permission exception and skips the session
                        // refresh.
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to get the Azure Active Directory authority options."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Answer request
            final PbStore.Builder resultStoreBuilder = PbStore.Builder.newInstance(2);
            // The AAD options are stored with the serialization options, while the trace copies in
            // the operations use the tracing options.
            resultStoreBuilder.setStore("options", this.fixUserManagement.aadAuthority().getOptions().store(PbStoreOptions.SERIALIZATION_INSTANCE));
            // Roles are stored with the default store, unlike the AAD options just above.
            resultStoreBuilder.setStore("roles", this.fixUserManagement.roles().getOptions().store());
            // The answer is complete here; nothing is written.
            request.complete(resultStoreBuilder.build());
        }

        /**
         * Writing AAD options needs READ_WRITE_ACCESS. The entire payload is restored as the
         * options; a payload that cannot be restored throws out of this handler before anything is
         * stored.
         */
        private void processSetAadAuthorityOptions(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    ) {
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                .appendFmt(
                                        this.getClass(),
                                        "processSetAadAuthorityOptions",
                                        "User has no permission to set the Azure Active Directory authority options. User: %s",
                                        User.getDisplayNameTrs(user)
                                );
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to set the Azure Active Directory authority options."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Extract and set AAD authority options
            final AadAuthorityServiceOptions aadAuthorityOptions = AadAuthorityServiceOptions.restore(request.getPayload());
            // The restored options replace the stored ones as a whole.
            this.fixUserManagement.aadAuthority().setOptions(aadAuthorityOptions);
            this.isTrs.append(this.getClass(), "processSetAadAuthorityOptions", "AAD authority options set.");
            // Complete
            request.complete();
        }

        /**
         * Checks permissions and the two required stores synchronously, then hands the lookup to a
         * pending operation that answers the request when the AAD future ends.
         */
        private void processGetAadDirectoryObjectInfosByFilter(final RpcRequest request) {
            // check parameters
            PbArguments.checkNotNull(request, "request");
            // check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    ) {
                        // This handler uses appendFmtNotable in one call, where others call
                        // setNotable and then appendFmt.
                        this.isTrs.appendFmtNotable(
                                this.getClass(),
                                "processGetAadDirectoryObjectInfosByFilter",
                                "User has no permission to get the Azure Active Directory directory object info list. User: %s",
                                User.getDisplayNameTrs(user)
                        );
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to get the directory object info list of the Azure Active Directory."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // refresh session
            request.sessionOrCreateSession().refresh();
            // extract parameter
            final PbOptional<PbStore> oApplicationSettingsStore = request.getPayload().getStore("applicationSettings");
            // Both stores are required. A missing one is answered with bad request before any AAD
            // call is made.
            if(!oApplicationSettingsStore.isPresent()) {
                this.isTrs.appendNotable(
                        this.getClass(),
                        "processGetAadDirectoryObjectInfosByFilter",
                        "ApplicationSettings parameter not found."
                );
                // A missing store is answered with bad request, not with the no-permission
                // exception.
                request.completeWithBadRequest();
                return;
            }
            final PbOptional<PbStore> oFilterStore = request.getPayload().getStore("filter");
            if(!oFilterStore.isPresent()) {
                this.isTrs.appendNotable(
                        this.getClass(),
                        "processGetAadDirectoryObjectInfosByFilter",
                        "Filter parameter not found."
                );
                request.completeWithBadRequest();
                return;
            }
            // A store that cannot be restored throws here, before any operation or AAD call
            // exists.
            final AadApplicationSettings applicationSettings = AadApplicationSettings.restore(oApplicationSettingsStore.get());
            final AadDirectoryObjectInfoFilter filter = AadDirectoryObjectInfoFilter.restore(oFilterStore.get());
            // enqueue pending operation
            final GetAadDirectoryObjectInfosByFilterOperation pendingOperation = new GetAadDirectoryObjectInfosByFilterOperation(
                    this,
                    request,
                    applicationSettings,
                    filter
            );
            // The operation's constructor has already started the AAD request. The local reference
            // is released in finally, even if add throws.
            try {
                this.intPendingOperations.add(pendingOperation);
            } finally {
                References.cleanup(pendingOperation);
            }
        }

        /**
         * Mirrors the filter lookup, with a required ids store in place of the filter.
         */
        private void processGetAadDirectoryObjectInfosByIds(final RpcRequest request) {
            // check parameters
            PbArguments.checkNotNull(request, "request");
            // check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    ) {
                        this.isTrs.appendFmtNotable(
                                this.getClass(),
                                "processGetAadDirectoryObjectInfosByIds",
                                "User has no permission to get the Azure Active Directory directory object info list. User: %s",
                                User.getDisplayNameTrs(user)
                        );
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to get the directory object info list of the Azure Active Directory."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // refresh session
            request.sessionOrCreateSession().refresh();
            // extract parameter
            final PbOptional<PbStore> oApplicationSettingsStore = request.getPayload().getStore("applicationSettings");
            if(!oApplicationSettingsStore.isPresent()) {
                this.isTrs.appendNotable(
                        this.getClass(),
                        "processGetAadDirectoryObjectInfosByIds",
                        "ApplicationSettings parameter not found."
                );
                request.completeWithBadRequest();
                return;
            }
            // The ids store is read only after the application settings were found, so a request
            // missing both reports only the settings.
            final PbOptional<PbStore> oIdsStore = request.getPayload().getStore("ids");
            if(!oIdsStore.isPresent()) {
                this.isTrs.appendNotable(
                        this.getClass(),
                        "processGetAadDirectoryObjectInfosByIds",
                        "Ids parameter not found."
                );
                request.completeWithBadRequest();
                return;
            }
            final AadApplicationSettings applicationSettings = AadApplicationSettings.restore(oApplicationSettingsStore.get());
            // A set of directory object IDs; an unrestorable store throws here before any AAD
            // call.
            final AadDirectoryObjectIdSet ids = AadDirectoryObjectIdSet.restore(oIdsStore.get());
            // enqueue pending operation
            final GetAadDirectoryObjectInfosByIdsOperation pendingOperation = new GetAadDirectoryObjectInfosByIdsOperation(
                    this,
                    request,
                    applicationSettings,
                    ids
            );
            // As with the filter operation, the list holds the operation from here on.
            try {
                this.intPendingOperations.add(pendingOperation);
            } finally {
                References.cleanup(pendingOperation);
            }
        }

        /**
         * Reading needs user interface ACCESS and at least READ_ACCESS on user management; the
         * answer carries the LDAP options and the role table.
         */
        private void processGetLdapAuthorityOptions(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_ACCESS)
                    ) {
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                .appendFmt(
                                        this.getClass(),
                                        "processGetLdapAuthorityOptions",
                                        "User has no permission to get the LDAP authority options. User: %s",
                                        User.getDisplayNameTrs(user)
                                );
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to get the LDAP authority options."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Answer request
            final PbStore.Builder resultStoreBuilder = PbStore.Builder.newInstance(2);
            // The LDAP options are stored with the flag set to true, unlike the false used for the
            // connection options trace in LdapBindTestOperation.
            resultStoreBuilder.setStore("options", this.fixUserManagement.ldapAuthoritys().getOptions().store(true));
            // The role table is added so that role references in the LDAP options can be matched
            // on the client.
            resultStoreBuilder.setStore("roles", this.fixUserManagement.roles().getOptions().store());
            request.complete(resultStoreBuilder.build());
        }

        /**
         * Writing needs READ_WRITE_ACCESS. The entire payload is restored as a table, so a client
         * must send every LDAP authority it wants to keep.
         */
        private void processSetLdapAuthorityOptions(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getUserManagement().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    ) {
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                .appendFmt(
                                        this.getClass(),
                                        "processSetLdapAuthorityOptions",
                                        "User has no permission to set the LDAP authority options. User: %s",
                                        User.getDisplayNameTrs(user)
                                );
                        request.completeWithError(
                                AnynodefeNoPermissionRpcException.newInstance(
                                        "No permission to set the LDAP authority options."
                                )
                        );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Extract and set LDAP authority options
            LdapAuthorityOptionsTable ldapAuthorityOptionsTable = LdapAuthorityOptionsTable.restore(request.getPayload());
            // The table goes to fixUserManagement.setLdapAuthorityOptions rather than through
            // ldapAuthoritys().
            this.fixUserManagement.setLdapAuthorityOptions(ldapAuthorityOptionsTable);
            this.isTrs.append(this.getClass(), "processSetLdapAuthorityOptions", "LDAP authority options set.");
            // Complete
            request.complete();
        }

        //--- Generation of data for client -----------------------------------

        private UserRecordList generateUsersForClient()
        {
            // Builds one record for the super user and one per custom user, then sorts them.
            // Password hashes and plain passwords are not copied into any record; only whether a
            // change is required.
            final UserRecordList.Builder usersBuilder =
                    UserRecordList
                            .Builder
                            .newInstance();
            // common vars
            UserRecord.Builder entryBuilder;
            // Computed once and reused for the super user and every custom user.
            boolean emptyPasswordForbidden;
            // Reset to false before each custom user, so one user's result does not carry into the
            // next.
            boolean passwordChangeRequired;
            // Package super user
            entryBuilder =
                    UserRecord
                            .Builder
                            .newInstance(
                                    UserRecordType.SUPER_USER,
                                    PbOptional.empty()
                            );
            // An empty password is checked against the user management policy. If the policy
            // rejects it, any account whose stored password still matches an empty string is
            // flagged as needing a change.
            emptyPasswordForbidden =
                    !this
                            .fixPasswordPolicies
                            .verify(
                                    PasswordPolicyDomain.USER_MANAGEMENT,
                                    SuperUser.USER_NAME.toString(),
                                    ""
                            )
                            .isEmpty();
            // Default for the super user when the policy allows empty passwords.
            passwordChangeRequired = false;
            // When the policy accepts an empty password, no account is flagged, since
            // passwordChangeRequired stays false.
            if(emptyPasswordForbidden) {
                // A super user without any stored password record also counts as needing a
                // password change.
                passwordChangeRequired =
                        !this
                                .fixUserManagement
                                .superUser()
                                .getOptions()
                                .getAccount()
                                .getPassword()
                                .isPresent()
                    ||
                        this
                                .fixUserManagement
                                .superUser()
                                .getOptions()
                                .getAccount()
                                .getPassword()
                                .get()
                                .verifyPassword(
                                        ""
                                );
            }
            // The super user always reports local authentication allowed, the fixed
            // SuperUser.USER_NAME and the fixed SuperUser.ROLE_BUILT_INS; several live values such
            // as failed logins and last login come from the super user object rather than its
            // options.
            entryBuilder
                    .setDisplayName(this.fixUserManagement.superUser().getDisplayName())
                    .setEmailAddress(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getOptions()
                                    .getAccount()
                                    .getEmailAddress()
                    )
                    .setAllowLocalAuthentication(true)
                    .setLocalUserName(SuperUser.USER_NAME)
                    .setPasswordChangeRequired(passwordChangeRequired)
                    .setPasswordChange(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getPasswordChange()
                    )
                    .setUserEnabled(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getOptions()
                                    .getAccount()
                                    .isEnabled()
                    )
                    .setBlockedUntil(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getBlockedUntil()
                    )
                    .setLastLogin(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getLastLogin()
                    )
                    .setLastFailedLogin(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getLastFailedLogin()
                    )
                    .setFailedLogins(
                            this
                                    .fixUserManagement
                                    .superUser()
                                    .getFailedLogins()
                    )
                    .setRoleBuiltIns(SuperUser.ROLE_BUILT_INS);
            // The super user is added first, but the final sort decides its position.
            usersBuilder.add(entryBuilder.build());
            // Package custom users
            CustomUserOptions customUserOptions;
            CustomUserAccount account;
            // getCustomUsers returns a reference-counted collection, released in the outermost
            // finally after the map.
            final CustomUsers customUsers = this.fixUserManagement.getCustomUsers();
            try {
                // The map is released in its own finally, after all entries were handled.
                final ReferenceCountedObjectMap<CustomUserId, CustomUser> customUsersMap = customUsers.toMap();
                try {
                    // Each custom user taken from the map is retained and released after its
                    // record is built. The map and the collection are released in the enclosing
                    // finally blocks.
                    for(final ReferenceCountedObjectMap.Entry<CustomUserId, CustomUser> entry :  customUsersMap.entrySet()) {
                        final CustomUser customUser = entry.getValue();
                        try {
                            // The options give the stored configuration; the live CustomUser below
                            // also supplies LDAP and AAD roles.
                            customUserOptions = customUser.getOptions();
                            // Package custom user
                            passwordChangeRequired = false;
                            // Custom records carry the stored ID, so a client that sends them back
                            // edits the same users instead of creating new ones.
                            entryBuilder =
                                    UserRecord
                                            .Builder
                                            .newInstance(
                                                    UserRecordType.CUSTOM,
                                                    PbOptional.of(customUserOptions.getId())
                                            );
                            // All account-derived fields below come from this one snapshot.
                            account = customUserOptions.getAccount();
                            // The allow flags are derived from stored data: local if a current or
                            // V0 entry exists, AAD if an AAD user is stored, LDAP if the LDAP list
                            // is not empty.
                            entryBuilder
                                    .setDisplayName(account.getDisplayName())
                                    .setEmailAddress(account.getEmailAddress())
                                    .setUserEnabled(account.isEnabled())
                                    .setBlockedUntil(account.getBlockedUntil())
                                    .setAllowLocalAuthentication(account.getLocal().isPresent() || account.getLocalV0().isPresent())
                                    .setAllowAadAuthentication(account.getAadUser().isPresent())
                                    .setAllowLdapAuthentication(!account.getLdapUsers().isEmpty())
                                    .setLdapUsers(account.getLdapUsers())
                                    .setLastLogin(account.getLastLogin())
                                    .setLastFailedLogin(account.getLastFailedLogin())
                                    .setFailedLogins(account.getFailedLogins())
                                    .setRoles(customUserOptions.getRoles())
                                    .setRoleBuiltIns(customUserOptions.getRoleBuiltIns())
                                    .setLdapRoles(customUser.getLdapRoles())
                                    .setLdapRoleBuiltIns(customUser.getLdapRoleBuiltIns())
                                    .setAadRoles(customUser.getAadRoles())
                                    .setAadRoleBuiltIns(customUser.getAadRoleBuiltIns());
                            // The V0 name is reported separately, so the client can see a legacy
                            // login that has no current name.
                            if(account.getLocalV0().isPresent()) {
                                entryBuilder.setLocalV0Username(account.getLocalV0().get().getName());
                                if(emptyPasswordForbidden) {
                                    // True when an empty string matches the stored V0 password.
                                    passwordChangeRequired = account.getLocalV0().get().verifyPassword("");
                                }
                            }
                            // When both a V0 and a current local entry exist, this check runs last
                            // and its result replaces the V0 result.
                            if(account.getLocal().isPresent()) {
                                // The current name and password change setting come only from the
                                // current local entry; a V0-only user reports no password change.
                                entryBuilder.setLocalUserName(account.getLocal().get().getName());
                                entryBuilder.setPasswordChange(
                                        account.getLocal().get().getPassword().getChange()
                                );
                                if(emptyPasswordForbidden) {
                                    // Example: the policy forbids empty passwords, the V0 entry
                                    // has an empty password and the current one a real password.
                                    // The V0 check yields true, then this yields false, so the
                                    // user is not flagged.
                                    passwordChangeRequired = account.getLocal().get().getPassword().verifyPassword("");
                                }

                            }
                            // The principal name is sent only if an AAD user is stored.
                            if(account.getAadUser().isPresent()) {
                                entryBuilder.setAadUserPrincipalName(
                                        account.getAadUser().get().getUserPrincipalName()
                                );
                            }
                            // Set after both checks, so it reflects the last check that ran.
                            entryBuilder.setPasswordChangeRequired(passwordChangeRequired);
                            usersBuilder.add(entryBuilder.build());
                        } finally {
                            References.cleanup(customUser);
                        }
                    }
                } finally {
                    References.cleanup(customUsersMap);
                }
            } finally {
                References.cleanup(customUsers);
            }
            // Sorting the builder fixes the order the client receives.
            return usersBuilder.sort().build();
        }

        //--- Processing tests ------------------------------------------------

        private void processLdapBindTest(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                // Same lookup pattern as the other handlers, but the check below uses
                // administration rights.
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    // Both LDAP tests require user interface ACCESS plus exactly ACCESS on
                    // administration, not user management rights.
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getAdministration().equals(AccessPrivilege.ACCESS)
                    ) {
                        // The denial is traced with the user's trace display name before the error
                        // is sent.
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                        .appendFmt(
                                                this.getClass(),
                                                "processLdapBindTest",
                                                "User has no permission to test LDAP bind. User: %s",
                                                User.getDisplayNameTrs(user)
                                        );
                        // Answered with the no-permission exception, and the session is not
                        // refreshed.
                        request
                                .completeWithError(
                                        AnynodefeNoPermissionRpcException
                                                .newInstance(
                                                        "No permission to test LDAP bind."
                                                )
                                );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Extract LDAP connection options
            final LdapConnectionOptions connectionOptions =
                    LdapConnectionOptions
                            .restore(
                                    request
                                            .getPayload()
                            );
            // enqueue pending operation
            final LdapBindTestOperation pendingOperation =
                    new LdapBindTestOperation(
                            this,
                            request,
                            connectionOptions
                    );
            // The connection attempt has already started in the operation's constructor; from here
            // on the list holds the operation.
            try {
                this
                        .intPendingOperations
                                .add(pendingOperation);
            } finally {
                References.cleanup(pendingOperation);
            }
        }

        /**
         * Requires the same permissions as the bind test. The parameters are checked in the order
         * options, username, password, and the first missing one answers bad request.
         */
        private void processLdapAuthorityTest(final RpcRequest request) {
            // Check parameters
            PbArguments.checkNotNull(request, "request");
            // Check permissions
            {
                final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
                try {
                    final Permissions permissions = User.getPermissions(user);
                    if(
                            !permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                            ||
                            !permissions.getAdministration().equals(AccessPrivilege.ACCESS)
                    ) {
                        this.isTrs.setNotable();
                        this
                                .isTrs
                                        .appendFmt(
                                                this.getClass(),
                                                "processLdapAuthorityTest",
                                                "User has no permission to test LDAP authority. User: %s",
                                                User.getDisplayNameTrs(user)
                                        );
                        request
                                .completeWithError(
                                        AnynodefeNoPermissionRpcException
                                                .newInstance(
                                                        "No permission to test LDAP authority."
                                                )
                                );
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }
            }
            // Refresh session
            request.sessionOrCreateSession().refresh();
            // Extract options
            final PbOptional<PbStore> ldapAutehnticationSettingsStore = request.getPayload().getStore("options");
            if(!ldapAutehnticationSettingsStore.isPresent()) {
                // Each missing parameter is traced as notable before bad request is sent.
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processLdapAuthorityTest", "Options parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            // Extract username
            final PbOptional<LdapUserName> username = LdapUserName.fromString(request.getPayload().getValue("username"));
            // Any empty result from fromString is treated as a missing username.
            if(!username.isPresent()) {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processLdapAuthorityTest", "Username parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            // Extract password
            final PbOptional<String> password = request.getPayload().getValue("password");
            // The password is passed on unchanged to the operation, which uses it for one
            // authentication against the sent options.
            if(!password.isPresent()) {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processLdapAuthorityTest", "Password parameter not found.");
                request.completeWithBadRequest();
                return;
            }
            // Restore options
            LdapAuthorityOptions ldapAuthorityOptions;
            // Options that cannot be restored are answered with bad request instead of letting the
            // exception end the run.
            try {
                ldapAuthorityOptions = LdapAuthorityOptions.restore(ldapAutehnticationSettingsStore.get());
            } catch(PbRestorationException e) {
                this.isTrs.setNotable();
                this.isTrs.append(this.getClass(), "processLdapAuthorityTest", "Invalid options parameter.");
                request.completeWithBadRequest();
                return;
            }
            // enqueue pending operation
            final LdapAuthorityTestOperation pendingOperation =
                    new LdapAuthorityTestOperation(
                            this,
                            request,
                            ldapAuthorityOptions,
                            username.get(),
                            password.get()
                    );
            // As with the other operations, the list holds it after add and the local reference is
            // released.
            try {
                this.intPendingOperations.add(pendingOperation);
            } finally {
                References.cleanup(pendingOperation);
            }
        }

        //--- class GetAadDirectoryObjectInfosByFilterOperation ---------------

        private static final class GetAadDirectoryObjectInfosByFilterOperation
                extends
                BaseReferenceCountedObject
                implements
                ReferenceCountedPendingOperation
        {
            //--- Sort --------------------------------------------------------

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(
                            de.galberex.anfe.AnynodefeModule.INSTANCE,
                            GetAadDirectoryObjectInfosByFilterOperation.class
                    );

            //--- Data --------------------------------------------------------

            // trs
            private final TraceStream isTrs = Trace.newStream(GetAadDirectoryObjectInfosByFilterOperation.class);
            // fix
            private final Imp fixImp;
            /**
             * Retained in the constructor and released in onRelease; it is answered either by
             * process or by onRelease, which first checks isCompleted.
             */
            private final RpcRequest
                    fixRequest;
            // future results
            private final PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException>
                    fixRequestInfosResult;

            //--- Construction ------------------------------------------------

            public GetAadDirectoryObjectInfosByFilterOperation(
                    final Imp                           imp,
                    final RpcRequest                    request,
                    final AadApplicationSettings        applicationSettings,
                    final AadDirectoryObjectInfoFilter  filter
            )
            {
                // The sort is set first; the argument checks follow.
                super(SORT);
                // imp is stored without being retained, so the operation depends on the Imp
                // outliving it.
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(applicationSettings, "applicationSettings");
                PbArguments.checkNotNull(filter, "filter");
                // fix
                this.fixImp = imp;
                // init tracing
                this
                        .fixImp
                        .isTrs
                        .parentAnchorFactory()
                        .createAndComplete(this.isTrs);
                // The trace configuration stores the application settings with the tracing
                // options, kept separate from the stored AAD options.
                final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(2);
                storeBuilder.setStore("applicationSettings", applicationSettings.store(PbStoreOptions.TRACING_INSTANCE));
                // The filter is stored with its default options next to the application settings.
                storeBuilder.setStore("filter", filter.store());
                // The trace configuration records the inputs of this lookup.
                this.isTrs.setConfiguration(storeBuilder.build());
                this.isTrs.append(
                        this.getClass(),
                        "",
                        "Getting object infos..."
                );
                // Complete anchor of AAD authority service
                this
                        .fixImp
                        .fixUserManagement
                        .aadAuthority()
                        .completeAnchor(
                                this
                                        .isTrs
                                        .parentAnchorFactory()
                        );
                // The request is retained before the AAD call is started, so onRelease always has
                // a request to answer, even if the call ends at once.
                this.fixRequest = References.retain(request);
                // The request starts at construction, so the lookup is already running before the
                // operation is added to the pending list.
                this.fixRequestInfosResult = this.fixImp
                        .fixUserManagement
                        .aadAuthority()
                        .requestDirectoryObjectInfosByFilter(applicationSettings, filter);
                // The end of the future wakes the Imp task, which then calls process through the
                // pending operation list.
                this
                        .fixRequestInfosResult
                        .addEndSignalable(
                                this
                                        .fixImp
                                        .isTask
                                        .asSignalable()
                        );
            }

            //--- ReferenceCountedPendingOperation implementation -------------

            public boolean process() {
                // Wait for the requested object infos
                if(!this.fixRequestInfosResult.isEnd()) {
                    // Returning false keeps the operation pending; the end signal registered in
                    // the constructor wakes the task again.
                    return false;
                }
                final GetDirectoryObjectInfosByFilterResult infosResult;
                try {
                    // get on an ended future either returns the result or throws its PbException.
                    infosResult = this.fixRequestInfosResult.get();
                } catch(final PbException e) {
                    // Example: an exception message of timeout yields "Requesting object info list
                    // failed. timeout"; a null message leaves the fixed text with its trailing
                    // space.
                    String errorMessage = "Requesting object info list failed. ";
                    if(e.getMessage() != null) {
                        errorMessage += e.getMessage();
                    }
                    // The exception itself goes into the trace buffer, not to the client.
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "process",
                            "Requesting object info list failed.",
                            e,
                            false
                    );
                    // The failure reaches the client as an AAD object info failure carrying the
                    // built message.
                    this.fixRequest.completeWithError(
                            AadRequestingObjectInfosFailedRpcException.newInstance(errorMessage)
                    );
                    // true reports the operation done; the request is already answered.
                    return true;
                }
                // The result is stored once and used both for the trace and for the answer.
                final PbStore resultStore = infosResult.store();
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "process",
                        "Requesting object info list successful.",
                        resultStore,
                        false
                );
                // The answer is the stored result as received from the AAD authority.
                this.fixRequest.complete(resultStore);
                return true;
            }

            //--- BaseReferenceCountedObject implementation -------------------

            @Override
            protected void onRelease() {
                // If the request is still open when the operation is released, it is answered with
                // an "Aborted" error, so the client never waits forever.
                this.fixRequestInfosResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // Reached when the operation is released; the end signal was removed just above,
                // so the future can no longer wake the task for it.
                if(!this.fixRequest.isCompleted()) {
                    this.isTrs.append(
                            this.getClass(),
                            "onRelease",
                            "Aborted."
                    );
                    this.fixRequest.completeWithError(
                            AadRequestingObjectInfosFailedRpcException.newInstance("Aborted.")
                    );
                }
                this.isTrs.append(
                        this.getClass(),
                        "onRelease",
                        "Release."
                );
                // The request is released after it has been answered here or by process.
                References.cleanup(this.fixRequest);
                // The trace stream is released last, after its final Release message.
                References.cleanup(this.isTrs);
            }
        }

        //--- class GetAadDirectoryObjectInfosByIdsOperation ------------------

        private static final class GetAadDirectoryObjectInfosByIdsOperation
                extends
                BaseReferenceCountedObject
                implements
                ReferenceCountedPendingOperation
        {
            //--- Sort --------------------------------------------------------

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(
                            de.galberex.anfe.AnynodefeModule.INSTANCE,
                            GetAadDirectoryObjectInfosByIdsOperation.class
                    );

            //--- Data --------------------------------------------------------

            // trs
            private final TraceStream isTrs = Trace.newStream(GetAadDirectoryObjectInfosByIdsOperation.class);
            // fix
            private final Imp fixImp;
            /**
             * Retained in the constructor and answered either in process or on release, as in the
             * filter operation.
             */
            private final RpcRequest
                    fixRequest;
            // future results
            private final PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException>
                    fixRequestInfosResult;

            //--- Construction ------------------------------------------------

            public GetAadDirectoryObjectInfosByIdsOperation(
                    final Imp                        imp,
                    final RpcRequest                 request,
                    final AadApplicationSettings     applicationSettings,
                    final AadDirectoryObjectIdSet    ids
            )
            {
                // Same construction order as the filter operation: sort, checks, tracing, request,
                // then the AAD call.
                super(SORT);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(applicationSettings, "applicationSettings");
                PbArguments.checkNotNull(ids, "ids");
                // fix
                this.fixImp = imp;
                // init tracing
                this
                        .fixImp
                        .isTrs
                        .parentAnchorFactory()
                        .createAndComplete(this.isTrs);
                // The trace configuration mirrors the filter operation's, with ids in place of the
                // filter.
                final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(2);
                storeBuilder.setStore("applicationSettings", applicationSettings.store(PbStoreOptions.TRACING_INSTANCE));
                storeBuilder.setStore("ids", ids.store());
                this.isTrs.setConfiguration(storeBuilder.build());
                this.isTrs.append(
                        this.getClass(),
                        "",
                        "Getting object infos..."
                );
                // Complete anchor of AAD authority service
                this
                        .fixImp
                        .fixUserManagement
                        .aadAuthority()
                        .completeAnchor(
                                this
                                        .isTrs
                                        .parentAnchorFactory()
                        );
                // Retained before the call starts, as in the filter operation.
                this.fixRequest = References.retain(request);
                // The lookup by IDs starts here; its end wakes the Imp task.
                this.fixRequestInfosResult = this.fixImp
                        .fixUserManagement
                        .aadAuthority()
                        .requestDirectoryObjectInfosByIds(applicationSettings, ids);
                // Registering the end signal lets the task run processAll once the result is
                // ready.
                this
                        .fixRequestInfosResult
                        .addEndSignalable(
                                this
                                        .fixImp
                                        .isTask
                                        .asSignalable()
                        );
            }

            //--- ReferenceCountedPendingOperation implementation -------------

            public boolean process() {
                // Wait for the requested object infos
                if(!this.fixRequestInfosResult.isEnd()) {
                    // Still running: the operation stays in the pending list.
                    return false;
                }
                final GetDirectoryObjectInfosByIdsResult infosResult;
                try {
                    // Reading an ended future returns its value or throws its PbException.
                    infosResult = this.fixRequestInfosResult.get();
                } catch(final PbException e) {
                    // The client message is the fixed prefix plus the exception message, if any.
                    String errorMessage = "Requesting object info list failed. ";
                    if(e.getMessage() != null) {
                        errorMessage += e.getMessage();
                    }
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "process",
                            "Requesting object info list failed.",
                            e,
                            false
                    );
                    // Failures are answered with the same exception type as in the filter
                    // operation.
                    this.fixRequest.completeWithError(
                            AadRequestingObjectInfosFailedRpcException.newInstance(errorMessage)
                    );
                    return true;
                }
                final PbStore resultStore = infosResult.store();
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "process",
                        "Requesting object info list successful.",
                        resultStore,
                        false
                );
                // Success answers with the stored result, which was also traced above.
                this.fixRequest.complete(resultStore);
                return true;
            }

            //--- BaseReferenceCountedObject implementation -------------------

            @Override
            protected void onRelease() {
                // Only one future exists here, so a single end signal is removed.
                this.fixRequestInfosResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // An unanswered request gets an Aborted error, so its caller is not left waiting.
                if(!this.fixRequest.isCompleted()) {
                    this.isTrs.append(
                            this.getClass(),
                            "onRelease",
                            "Aborted."
                    );
                    this.fixRequest.completeWithError(
                            AadRequestingObjectInfosFailedRpcException.newInstance("Aborted.")
                    );
                }
                this.isTrs.append(
                        this.getClass(),
                        "onRelease",
                        "Release."
                );
                // Released after answering, followed by the trace stream.
                References.cleanup(this.fixRequest);
                References.cleanup(this.isTrs);
            }
        }

        //--- class LdapBindTestOperation -------------------------------------

        private static final class LdapBindTestOperation
                extends
                BaseReferenceCountedObject
                implements
                ReferenceCountedPendingOperation
        {
            //--- Constants ---------------------------------------------------

            // Sort
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(
                            de.galberex.anfe.AnynodefeModule.INSTANCE,
                            LdapBindTestOperation.class
                    );
            // Timeout
            private static final PbOptional<PbIntPositive> TIMEOUT_SECONDS =
                    PbOptional
                            .of(
                                    PbIntPositive.valueOf(30)
                            );
            // MaxResults
            private static final PbOptional<PbIntUnsigned> MAX_RESULTS =
                    PbOptional
                            .of(
                                    PbIntUnsigned
                                            .valueOf(1)
                            );

            //--- Data --------------------------------------------------------

            // Tracing
            private final TraceStream isTrs =
                    Trace
                            .newStream(
                                    LdapBindTestOperation.class
                            );
            // Fix references
            private final Imp fixImp;
            /**
             * Retained in the constructor and answered in process or on release.
             */
            private final RpcRequest
                    fixRequest;
            /**
             * The connection future is created in the constructor and released in onRelease;
             * intConnection, taken from it, is released separately.
             */
            private final ReferenceCountedFutureResult<LdapConnection, LdapException>
                    fixLdapConnectionResult;
            // Intern references
            private LdapConnection
                    intConnection =
                            null;
            /**
             * Stays null until the connection succeeds and the test search starts; non-null marks
             * the search stage as begun.
             */
            private PbFutureResult<LdapSearchResult, LdapException>
                    intSearchResult =
                            null;

            //--- Construction ------------------------------------------------

            public LdapBindTestOperation(
                    final Imp                   imp,
                    final RpcRequest            request,
                    final LdapConnectionOptions options
            )
            {
                // Construction begins with the sort, then checks all three arguments.
                super(SORT);
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(options, "options");
                // fix references
                this.fixImp = imp;
                // The trace stream is anchored under the Imp's parent anchor factory, like the AAD
                // operations.
                this
                        .fixImp
                        .isTrs
                        .parentAnchorFactory()
                        .createAndComplete(this.isTrs);
                // The connection options are stored into the trace configuration with both flags
                // false.
                this.isTrs.setConfiguration(options.store(false, false));
                this.isTrs.append(
                        this.getClass(),
                        "",
                        "Testing bind..."
                );
                // Retained before the connection starts, so onRelease always has a request to
                // answer.
                this.fixRequest = References.retain(request);
                // newInstance returns a future for the connection; a failure of that future is
                // reported as a bind failure.
                this.fixLdapConnectionResult =
                        LdapConnection
                                .newInstance(
                                        options
                                );
                // The end of the connection future wakes the Imp task.
                this
                        .fixLdapConnectionResult
                                .addEndSignalable(
                                        this.fixImp.isTask.asSignalable()
                                );
            }

            //--- ReferenceCountedPendingOperation implementation -------------

            /**
             * @return True if operation is completed, else false.
             */
            public boolean process() {
                // Wait for ldap connection
                if(this.intConnection == null) {
                    // Stage one: while the connection future is pending, the operation stays
                    // pending.
                    if(!this.fixLdapConnectionResult.isEnd()) {
                        return false;
                    }
                    try {
                        // Once set, intConnection skips stage one on later calls to process.
                        this.intConnection = this.fixLdapConnectionResult.get();
                    } catch(final LdapException e) {
                        // The exception message, when present, replaces the generic text entirely.
                        String errorMessage = "Bind test failed.";
                        // The LDAP result code and error message from the exception are sent to
                        // the client alongside the text.
                        if(e.getMessage() != null) {
                            errorMessage = e.getMessage();
                        }
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "process",
                                "Bind test ended with error.",
                                e,
                                false
                        );
                        this.fixRequest.completeWithError(
                                LdapBindTestFailedRpcException
                                        .newInstance(
                                                errorMessage,
                                                e.getLdapResultCode(),
                                                e.getLdapErrorMessage()
                                        )
                        );
                        // The failed connection ends the operation; no search is attempted.
                        return true;
                    }
                }
                // If connect is successful, try a test search.
                if(this.intSearchResult == null) {
                    // Stage two starts the search only once, guarded by intSearchResult being
                    // null.
                    this.isTrs.append(
                            this.getClass(),
                            "process",
                            "Bind test successful. Testing search..."
                    );
                    // A base-scope search on the empty DN with filter (objectClass=*) reads the
                    // server's root entry. It proves the bind works without needing a valid base
                    // DN.
                    this.intSearchResult =
                            this.intConnection.search(
                                    // BaseDN
                                    X500Name.getEmptyInstance(),
                                    // Scope
                                    LdapSearchScope.BASE,
                                    // Filter
                                    "(objectClass=*)",
                                    // Timeout
                                    TIMEOUT_SECONDS,
                                    // MaxResults
                                    MAX_RESULTS,
                                    // MaxValues
                                    PbIntUnsigned
                                            .valueOf(1),
                                    // Attributes
                                    new String [] { }
                            );
                }
                // Stage three: while the search runs, process returns false after registering the
                // end signal.
                if(!this.intSearchResult.isEnd()) {
                    // The search future is created inside process, so its end signal is hooked up
                    // here and not in the constructor.
                    this.intSearchResult.addEndSignalable(this.fixImp.isTask.asSignalable());
                    return false;
                }
                final LdapSearchResult searchResult;
                try {
                    // get returns the search result or throws the LdapException of the search.
                    searchResult = this.intSearchResult.get();
                } catch(final LdapException e) {
                    // The exception is traced with its details before the client is answered.
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "process",
                            "Test search failed.",
                            e,
                            false
                    );
                    // The search error's result code and message are passed on like in the bind
                    // stage.
                    this.fixRequest.completeWithError(
                            LdapSearchFailedRpcException
                                    .newInstance(
                                            "Bind test failed.",
                                            e.getLdapResultCode(),
                                            e.getLdapErrorMessage()
                                    )
                    );
                    return true;
                }
                // The search result is only traced; the client gets an empty success.
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "process",
                        "Test search successful.",
                        searchResult.store(),
                        false
                );
                // Answer rpc request
                this.fixRequest.complete();
                // Done: the request has been answered.
                return true;
            }

            //--- BaseReferenceCountedObject implementation -------------------

            @Override
            protected void onRelease()
            {
                // Remove alertables
                this.fixLdapConnectionResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // Reached only if the request was never answered by process.
                if(!this.fixRequest.isCompleted()) {
                    this.isTrs.append(
                            this.getClass(),
                            "onRelease",
                            "Aborted."
                    );
                    // The abort carries no LDAP code or message, since no LDAP error occurred.
                    this.fixRequest.completeWithError(
                            LdapBindTestFailedRpcException.newInstance(
                                    "Test aborted.",
                                    PbOptional.empty(),
                                    PbOptional.empty()
                            )
                    );
                }
                // The search future only exists if the connection stage succeeded, so its signal
                // is removed only when set.
                if(this.intSearchResult != null) {
                    // Removed only when the search was started, matching the null check above.
                    this.intSearchResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                }
                this.isTrs.append(
                        this.getClass(),
                        "onRelease",
                        "Release."
                );
                // The request, the connection future and then the connection are released in this
                // order.
                References.cleanup(this.fixRequest);
                // The future is released independently of the connection taken from it.
                References.cleanup(this.fixLdapConnectionResult);
                // The connection is null when connecting failed or never finished.
                References.cleanupNullable(this.intConnection);
                // The trace stream is released last.
                References.cleanup(this.isTrs);
            }

        }

        //--- class LdapAuthorityTestOperation --------------------------------

        private static final class LdapAuthorityTestOperation
                extends
                BaseReferenceCountedObject
                implements
                ReferenceCountedPendingOperation
        {
            //--- Constants ---------------------------------------------------

            // Sort
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                    .newInstance(
                            de.galberex.anfe.AnynodefeModule.INSTANCE,
                            LdapAuthorityTestOperation.class
                    );
            // Only UserInterface result
            private static final UserRoleDeterminationResult ONLY_USER_INTERFACE_RESULT;

            //--- Data --------------------------------------------------------

            // Trs
            private final TraceStream isTrs = Trace.newStream(LdapAuthorityTestOperation.class);
            // Fields
            private final Imp fixImp;
            /**
             * Retained in the constructor and answered in process or on release.
             */
            private final RpcRequest
                    fixRequest;
            /**
             * Created by this operation from the sent options and released in onRelease.
             */
            private final LdapAuthorityService fixLdapAuthorityService;
            /**
             * The authentication future, started in the constructor.
             */
            private final PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException>
                    fixAuthenticationResult;
            /**
             * Null until authentication succeeds; caching it lets process skip the authentication
             * read on later calls.
             */
            private LdapAuthenticationResult
                    intAuthenticationResult;
            /**
             * Null when the options have no authorization part; otherwise the role refresh future.
             */
            private final PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException>
                    fixRefreshRolesResult;

            //--- Construction ------------------------------------------------

            public LdapAuthorityTestOperation(
                    final Imp                       imp,
                    final RpcRequest                request,
                    final LdapAuthorityOptions      options,
                    final LdapUserName              username,
                    final String                    password
            )
            {
                // Construction sets the sort, checks the arguments and starts both futures.
                super(SORT);
                // username and password are not checked here; processLdapAuthorityTest answers bad
                // request before construction if either is missing.
                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(request, "request");
                PbArguments.checkNotNull(options, "options");
                // Ref. temporarily
                this.fixImp = imp;
                // The trace stream is anchored under the Imp's parent anchor factory.
                this
                        .fixImp
                        .isTrs
                        .parentAnchorFactory()
                        .createAndComplete(this.isTrs);
                // The options are stored into the trace configuration with the flag set to true.
                this.isTrs.setConfiguration(options.store(true, false));
                // Ref. globally
                this.fixRequest = References.retain(request);
                // A separate authority service is built from the sent options, so the test never
                // touches the configured LDAP authorities.
                this.fixLdapAuthorityService = LdapAuthorityService.newInstance(options, this.isTrs.parentAnchorFactory());
                // The login is made with SystemOriginator as originator, not the request's
                // initiating user.
                this.fixAuthenticationResult = this.fixLdapAuthorityService.authenticate(
                        username,
                        password,
                        de.galberex.originator.SystemOriginator.instance()
                );
                // The end of authentication wakes the Imp task.
                this.fixAuthenticationResult.addEndSignalable(this.fixImp.isTask.asSignalable());
                // Refresh roles if LDAP authorization configured
                if(options.getAuthorizationOptions().isPresent()) {
                        // The examination names are set to a set holding only the tested user
                        // before refreshRoles is called for that user.
                        final LdapUserNameSet.Builder examinationNames = LdapUserNameSet.Builder.newInstance();
                        examinationNames.add(username);
                    this.fixLdapAuthorityService.setExaminationNames(examinationNames.build());
                    // Both futures start in the constructor, so role refresh may run alongside
                    // authentication; process reads the roles only after authentication succeeded.
                    this.fixRefreshRolesResult = this.fixLdapAuthorityService.refreshRoles(username);
                } else {
                    // A null here means authentication only. process then reports the
                    // user-interface-only role result.
                    this.fixRefreshRolesResult = null;
                }
            }

            //--- ReferenceCountedPendingOperation implementation -------------

            public boolean process() {
                // Authentication must end before roles are looked at. The role future only gets
                // its wake-up signal once it is awaited here.
                if(!this.fixAuthenticationResult.isEnd()) {
                    // Still authenticating: the operation stays pending.
                    return false;
                }
                // The authentication result is read once and cached. Later calls only wait for the
                // role result.
                if(this.intAuthenticationResult == null) {
                    try {
                        // get returns the authentication result or throws its failure exception.
                        this.intAuthenticationResult = this.fixAuthenticationResult.get();
                    } catch(final LdapAuthenticationFailedException e) {
                        // Example: a connection error with a message passes that message plus its
                        // LDAP code and message. Any other subtype yields its message with both
                        // LDAP fields empty, and a null message gives Unknown Error.
                        String errorMessage = "Unknown Error.";
                        PbOptional<String> ldapErrorCode = PbOptional.empty();
                        PbOptional<String> ldapErrorMessage = PbOptional.empty();
                        if(e.getMessage() != null) {
                            errorMessage = e.getMessage();
                        }
                        // Only these three exception types carry an LDAP error code and message.
                        // All others report only the message text.
                        if(e instanceof LdapAuthenticationConnectionErrorException) {
                            final LdapAuthenticationConnectionErrorException castedE =
                                    ((LdapAuthenticationConnectionErrorException) e);
                            ldapErrorCode = castedE.getErrorCode();
                            ldapErrorMessage = castedE.getErrorMessage();
                        } else if(e instanceof LdapAuthenticationNoConnectionToServiceException) {
                            final LdapAuthenticationNoConnectionToServiceException castedE =
                                    ((LdapAuthenticationNoConnectionToServiceException) e);
                            ldapErrorCode = castedE.getErrorCode();
                            ldapErrorMessage = castedE.getErrorMessage();
                        } else if(e instanceof LdapAuthenticationInvalidPasswordException) {
                            final LdapAuthenticationInvalidPasswordException castedE =
                                    ((LdapAuthenticationInvalidPasswordException) e);
                            ldapErrorCode = castedE.getErrorCode();
                            ldapErrorMessage = castedE.getErrorMessage();
                        }
                        // A failed authentication ends the operation without waiting for the role
                        // refresh.
                        this.fixRequest.completeWithError(
                                LdapAuthorityTestFailedRpcException.newInstance(
                                        errorMessage,
                                        ldapErrorCode,
                                        ldapErrorMessage
                                )
                        );
                        // The operation is done; the request has been answered with the failure.
                        return true;
                    }
                }
                // Without a role future, the answer pairs the authentication result with the fixed
                // ONLY_USER_INTERFACE_RESULT.
                if(this.fixRefreshRolesResult == null) {
                    this.fixRequest.complete(
                            LdapAuthorityTestResult.newInstance(
                                    this.intAuthenticationResult,
                                    ONLY_USER_INTERFACE_RESULT
                            ).store()
                    );
                    return true;
                }
                // Waiting on roles: the end signal is registered here and process returns false.
                if(!this.fixRefreshRolesResult.isEnd()) {
                    this.fixRefreshRolesResult.addEndSignalable(this.fixImp.isTask.asSignalable());
                    return false;
                }
                final UserRoleDeterminationResult rolesResult;
                try {
                    // get returns the role result or throws its failure.
                    rolesResult = this.fixRefreshRolesResult.get();
                } catch(final LdapRefreshRolesFailedException e) {
                    // A role lookup failure after a successful login is reported as a test
                    // failure, without LDAP error details.
                    this.fixRequest.completeWithError(
                            LdapAuthorityTestFailedRpcException.newInstance(
                                    "Authentification successful, but an error occured on checking for permissions.",
                                    PbOptional.empty(),
                                    PbOptional.empty()
                            )
                    );
                    return true;
                }
                // Success answers with the authentication result and the looked-up roles.
                this.fixRequest.complete(
                        LdapAuthorityTestResult.newInstance(
                                this.intAuthenticationResult,
                                rolesResult
                        ).store()
                );
                return true;
            }

            //--- BaseReferenceCountedObject implementation -------------------

            @Override
            protected void onRelease() {
                // The authentication future exists in every case, so its signal is removed
                // unconditionally.
                this.fixAuthenticationResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                // Only the role future can be null, so only it is guarded.
                if(this.fixRefreshRolesResult != null) {
                    this.fixRefreshRolesResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
                }
                if(!this.fixRequest.isCompleted()) {
                    this.isTrs.append(
                            this.getClass(),
                            "onRelease",
                            "Aborted."
                    );
                    // The abort uses the single-argument newInstance, without LDAP fields.
                    this.fixRequest.completeWithError(
                            LdapAuthorityTestFailedRpcException.newInstance("Test aborted.")
                    );
                }
                this.isTrs.append(
                        this.getClass(),
                        "onRelease",
                        "Release."
                );
                // The request, the temporary authority service and the trace stream are released
                // in this order.
                References.cleanup(this.fixRequest);
                // Released here, matching its creation in this operation's constructor.
                References.cleanup(this.fixLdapAuthorityService);
                References.cleanup(this.isTrs);
            }

            //--- Class code --------------------------------------------------

            static {
                // This fixed result holds only the ONLY_USER_INTERFACE built-in role. It is
                // answered when the options have no authorization part.
                RoleBuiltInSet.Builder builder = RoleBuiltInSet.Builder.newInstance();
                // The set holds exactly one built-in role.
                builder.add(RoleBuiltIn.ONLY_USER_INTERFACE);
                // Built once for the class and shared by every operation that has no role future.
                ONLY_USER_INTERFACE_RESULT =
                        UserRoleDeterminationResult
                                .Builder
                                .newInstance()
                                .setRoleBuiltIns(builder.build())
                                .build();
            }
        }
    }
}
