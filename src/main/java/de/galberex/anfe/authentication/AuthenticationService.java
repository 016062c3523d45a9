/*
 * Runs a task that serves three login-related RPC functions over one request queue, and it hands
 * results of password policy checks to subscriber queues. newInstance builds the Imp state and
 * wraps it in the public service. startImpl registers the functions and asks to be alerted when
 * requests arrive. runImpl then alternates between answering requests and finishing pending
 * directory lookups. Auto-login and possibility queries are answered at once, while a login
 * request becomes a DirectoryLookup whose result is handled later, when it ends. Every shared
 * object is reference counted, so each retain is matched by a cleanup or cleanupNullable on every
 * exit path.
 */
package de.galberex.anfe.authentication;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserBlockedException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserDisabledException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserPermissionsInsufficientException;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.aad.AadAuthorityService;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;

import java.util.HashMap;
import java.util.Iterator;

import jakarta.servlet.http.HttpSession;

public final class AuthenticationService extends SyncHaltTaskTemplate
{
    // Public

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, AuthenticationService.class
    );

    /**
     * Builds the Imp that holds all state and the dependencies it retains, then wraps it in the
     * service.
     */
    public static AuthenticationService newInstance(
        RpcFunctionRegistrar rpcFunctionRegistrar, WebApplicationServer webServerService,
        UserManagement userManagement, PasswordPoliciesService passwordPoliciesService,
        LoginPolicyService loginPolicyService, WebServerSessionDataService webServerSessionDataService,
        TraceAnchorFactory anchorFactory
    )
    {
        final Imp imp = new Imp(
            rpcFunctionRegistrar, webServerService, userManagement, passwordPoliciesService, loginPolicyService,
            webServerSessionDataService, anchorFactory
        );
        // The finally drops the local reference from new Imp whether or not the constructor
        // throws, leaving only the hold that the service keeps through its base class.
        try {
            return new AuthenticationService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * processRequests dispatches by equality against these three objects, and startImpl and
     * onReleaseImpl register and remove exactly these three.
     */
    private static final RpcFunction AUTO_LOGIN_FUNCTION = RpcFunction.newInstance("ANYNODEFE_AUTO_LOGIN");
    private static final RpcFunction LOGIN_FUNCTION = RpcFunction.newInstance("ANYNODEFE_LOGIN");
    private static final RpcFunction GET_AUTHENTICATION_POSSIBILITIES_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_AUTHENTICATION_POSSIBILITIES");

    /**
     * Every entry maps to PbDefaultable.getDefault(), so no function gets its own duration.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
    static
    {
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        rpcFunctionsBuilder.put(AUTO_LOGIN_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(LOGIN_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(
            GET_AUTHENTICATION_POSSIBILITIES_FUNCTION, PbDefaultable.getDefault()
        );

        // copyOf freezes the map, so callers reading RPC_FUNCTIONS cannot change it after class
        // initialization.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * A queue type for subscribers to verification results, though the add and remove methods
     * accept any ReferenceCountedObjectConcurrentQueue of the same element type.
     */
    public static final class PasswordPolicyVerificationResultQueue
        extends ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
    {
        // Public

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, PasswordPolicyVerificationResultQueue.class
        );

        /**
         * Uses PbIntPositive.MAX_VALUE as the bound, the largest size the type allows.
         */
        public static PasswordPolicyVerificationResultQueue newInstance()
        {
            return new PasswordPolicyVerificationResultQueue(PbIntPositive.MAX_VALUE);
        }

        public static PasswordPolicyVerificationResultQueue newInstance(final PbIntPositive maxSize)
        {
            return new PasswordPolicyVerificationResultQueue(maxSize);
        }

        // Private

        private PasswordPolicyVerificationResultQueue(final PbIntPositive maxSize)
        {
            super(SORT, maxSize);
        }
    }

    /**
     * An event that pairs the user whose local login succeeded with the flags returned by the
     * password policy check on the password they typed.
     */
    public static final class PasswordPolicyVerificationResult extends BaseReferenceCountedObject
    {
        // Public

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, PasswordPolicyVerificationResult.class
        );

        /**
         * Returns the user without retaining it, so the caller must not clean it up and must keep
         * this event alive while using it.
         */
        public User user()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixUser;
            }
        }

        /**
         * Unlike user(), this retains the user, so the caller owns one reference and must release
         * it with References.cleanup.
         */
        public User getUser()
        {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixUser);
            }
        }

        /**
         * The flag set is returned as is, since this class does not reference-count it.
         */
        public PbFlagSet<MiscPasswordVerificationFlag> getVerificationFlags()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixVerificationFlags;
            }
        }

        // Protected

        @Override
        protected void onRelease()
        {
            // Balances the retain taken in the constructor, so the user is held exactly as long as
            // the event.
            References.cleanup(fixUser);
        }

        // Private

        private final User fixUser;
        private final PbFlagSet<MiscPasswordVerificationFlag> fixVerificationFlags;

        /**
         * Private, so only code inside AuthenticationService, namely
         * offerVerificationResultToQueues, creates these events.
         */
        private PasswordPolicyVerificationResult(
            User user, PbFlagSet<MiscPasswordVerificationFlag> verificationFlags
        )
        {
            super(SORT);

            // The null checks run before the retain, so a rejected argument leaves no reference
            // behind.
            PbArguments.checkNotNull(user, "user");
            PbArguments.checkNotNull(verificationFlags, "verificationFlags");

            fixUser = References.retain(user);
            fixVerificationFlags = verificationFlags;
        }
    }

    /**
     * checkReleased runs under the service monitor before delegating, so a released service never
     * touches its Imp.
     */
    public void addPasswordPolicyVerificationResultQueue(
        final ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
            verificationResultQueue
    )
    {
        synchronized (isMonitor) {
            checkReleased();
            imp().addPasswordPolicyVerificationResultQueue(verificationResultQueue);
        }
    }

    public void removePasswordPolicyVerificationResultQueue(
        final ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
            verificationResultQueue
    )
    {
        synchronized (isMonitor) {
            checkReleased();
            imp().removePasswordPolicyVerificationResultQueue(verificationResultQueue);
        }
    }

    // Private

    private AuthenticationService(final Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * The base class keeps the Imp under its general type, and this cast recovers the concrete
     * type passed in by the constructor.
     */
    private Imp imp()
    {
        return (Imp)imp;
    }

    /**
     * Starts authentication when constructed and keeps the outcome as a future result, which Imp
     * polls through isEnd and reads through getResult.
     */
    private static final class DirectoryLookup extends BaseReferenceCountedObject
    {
        // Public

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, DirectoryLookup.class
        );

        /**
         * Borrowed access: the request is not retained, so callers use it only while this lookup
         * is alive, as processDirectoryLookups does before it removes the lookup.
         */
        public RpcRequest request()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequest;
            }
        }

        /**
         * Retains the request for the caller, who must release it.
         */
        public RpcRequest getRequest()
        {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixRequest);
            }
        }

        public PbOptional<AuthenticationLoginId> getLoginId()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixLoginId;
            }
        }

        public String getUsername()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixUsername;
            }
        }

        public String getPassword()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixPassword;
            }
        }

        /**
         * Forwarded to the future result, so Imp can register its task signalable and be woken
         * when an LDAP lookup finishes.
         */
        public void addEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor) {
                checkReleased();
                fixResult.addEndSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor) {
                checkReleased();
                fixResult.removeEndSignalable(signalable);
            }
        }

        public boolean isEnd()
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixResult.isEnd();
            }
        }

        /**
         * Returns the stored AuthenticationResult or rethrows the stored
         * AuthenticationFailedException, and processDirectoryLookups releases the returned result
         * with cleanupNullable.
         */
        public AuthenticationResult getResult() throws AuthenticationFailedException
        {
            synchronized (isMonitor) {
                checkReleased();
                return fixResult.get();
            }
        }

        // Protected

        @Override
        protected void onRelease()
        {
            // Releases the request retained in the constructor and the future result created
            // there.
            References.cleanup(fixRequest);
            References.cleanup(fixResult);
        }

        // Public

        public DirectoryLookup(
            final UserManagement userManagement, final RpcRequest request, final String username,
            final String password, final PbOptional<AuthenticationLoginId> loginId,
            final TraceAnchorFactory anchorFactory
        )
        {
            // MINIMUM_PERMISSIONS is an instance field, and its initializer runs right after
            // super(SORT), so it is already built when the authenticate calls below use it.
            super(SORT);

            // The checks run before the retain, and anchorFactory is accepted but not used in this
            // constructor.
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(username, "username");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(loginId, "loginId");

            fixRequest = References.retain(request);
            fixUsername = username;
            fixPassword = password;
            fixLoginId = loginId;
            AuthenticationResult result = null;
            ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException>
                authenticationResult = null;
            // The originator carries the client's remote address into authentication and is
            // released in the outer finally once both authenticate paths have returned or thrown.
            final RpcOriginator rpcOriginator = RpcOriginator.newInstance(
                fixRequest.getRemoteAddress(), PbOptional.empty()
            );

            try
            {
                try
                {
                    // A present login ID selects LDAP authentication, and an absent one selects
                    // the local user table.
                    if (fixLoginId.isPresent())
                    {
                        // The username must parse as an LdapUserName, and if it does not, the
                        // lookup ends at once with an "Invalid username." failure, without
                        // contacting the directory.
                        final PbOptional<LdapUserName> domainUsername = LdapUserName.fromString(
                            username
                        );
                        if (domainUsername.isPresent())
                        {
                            // The LDAP call returns a future that can end later, which is why Imp
                            // must wait for isEnd.
                            authenticationResult = userManagement.ldapUsersTable().authenticate(
                                fixLoginId.get(), domainUsername.get(), password, MINIMUM_PERMISSIONS, rpcOriginator
                            );
                        }
                        else
                        {
                            authenticationResult =
                                ConstReferenceCountedFutureResult.<AuthenticationResult, AuthenticationFailedException>newInstance(
                                    AuthenticationFailedException.newInstance("Invalid username.")
                                );
                        }
                    }
                    else
                    {
                        // The local call returns a result directly, and it is wrapped in a
                        // ConstReferenceCountedFutureResult so that Imp treats both paths the same
                        // way.
                        result = userManagement.localUsers().authenticate(
                            username, password, MINIMUM_PERMISSIONS, rpcOriginator
                        );

                        authenticationResult = ConstReferenceCountedFutureResult.<AuthenticationResult, AuthenticationFailedException>newInstance(
                            result
                        );
                    }
                }
                catch (final AuthenticationFailedException e)
                {
                    authenticationResult = ConstReferenceCountedFutureResult.<AuthenticationResult, AuthenticationFailedException>newInstance(
                        e
                    );
                }
                finally
                {
                    // result is set only on the local success path and is null on the LDAP path
                    // and when local authentication throws, hence cleanupNullable.
                    References.cleanupNullable(result);
                }
            }
            finally
            {
                References.cleanup(rpcOriginator);
            }

            // Each path that does not throw assigns authenticationResult before this line, so
            // fixResult holds a future whenever construction succeeds.
            fixResult = authenticationResult;
        }

        // Private

        private final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
        .build();

        private final RpcRequest fixRequest;
        private final String fixUsername;
        private final String fixPassword;
        private final PbOptional<AuthenticationLoginId> fixLoginId;
        private final ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException>
            fixResult;
    }

    /**
     * The task state: the request queue, the lookups still pending, the subscriber queues and the
     * retained services, all guarded by the base class monitor or touched from the task's run
     * methods.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp
    {
        // Public

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, Imp.class
        );

        public void addPasswordPolicyVerificationResultQueue(
            final ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
                verificationResultQueue
        )
        {
            // The set builder keeps queues without duplicates, so adding one queue twice still
            // delivers each event to it once.
            synchronized (isMonitor) {
                checkReleased();
                extVerificationResultQueues.add(verificationResultQueue);
            }
        }

        public void removePasswordPolicyVerificationResultQueue(
            final ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
                verificationResultQueue
        )
        {
            synchronized (isMonitor) {
                checkReleased();
                extVerificationResultQueues.remove(verificationResultQueue);
            }
        }

        // Protected

        @Override
        protected void onReleaseImpl()
        {
            // Functions are unregistered first so that no new requests land on the queue while the
            // rest is released.
            fixRpcFunctionRegistrar.removeFunction(AUTO_LOGIN_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(LOGIN_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(GET_AUTHENTICATION_POSSIBILITIES_FUNCTION);

            // Pending lookups drop the task signalable, so a lookup that ends later does not
            // signal this released task.
            for (final DirectoryLookup directoryLookup : intDirectoryLookups)
            {
                directoryLookup.removeEndSignalable(isTask.asSignalable());
            }

            References.cleanup(fixWebServerService);
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixPasswordPoliciesService);
            References.cleanup(fixLoginPolicyService);
            References.cleanup(fixWebServerSessionDataService);
            References.cleanup(intRequestQueue);
            References.cleanup(intDirectoryLookups);
            References.cleanup(extVerificationResultQueues);
        }

        /**
         * All three functions share intRequestQueue, and the can-poll alertable wakes the task
         * when the first request arrives.
         */
        @Override
        protected void startImpl()
        {
            fixRpcFunctionRegistrar.addFunction(AUTO_LOGIN_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(LOGIN_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(GET_AUTHENTICATION_POSSIBILITIES_FUNCTION, intRequestQueue);

            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Each pass answers queued requests up to the lookup cap and then settles the lookups that
         * have ended. The loop repeats only while requests remain and room has opened. Example:
         * with 100 lookups pending, processRequests starts none. If 3 of them have ended,
         * processDirectoryLookups removes them, the size drops to 97, and the next pass starts up
         * to 3 queued logins. If none have ended, the size stays at 100, the loop exits, and an
         * end signal from a lookup wakes the task again.
         */
        protected void runImpl()
        {
            do
            {
                processRequests();
                processDirectoryLookups();
            }
            while ((!intRequestQueue.isEmpty()) && (intDirectoryLookups.size() < MAX_PARALLEL_DIRECTORY_LOOKUPS.intValue()));
        }

        // Private

        private static final PbIntPositive MAX_PARALLEL_DIRECTORY_LOOKUPS = PbIntPositive.valueOf(100);

        /**
         * MAX_PARALLEL_DIRECTORY_LOOKUPS above caps intDirectoryLookups at 100 entries, and both
         * processRequests and runImpl compare against it.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final WebApplicationServer fixWebServerService;
        private final UserManagement fixUserManagement;
        private final PasswordPoliciesService fixPasswordPoliciesService;
        private final LoginPolicyService fixLoginPolicyService;
        private final WebServerSessionDataService fixWebServerSessionDataService;
        /**
         * The single queue that all three registered RPC functions feed.
         */
        @SuppressWarnings("hiding")
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Owns one reference to each lookup from startDirectoryLookup until
         * processDirectoryLookups removes it after it ends.
         */
        private final ReferenceCountedObjectList.Builder<DirectoryLookup> intDirectoryLookups =
            ReferenceCountedObjectList.Builder.newInstance();
        /**
         * The subscriber queues registered through the service, each offered every verification
         * event.
         */
        private final ReferenceCountedObjectSet.Builder<ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>>
            extVerificationResultQueues = ReferenceCountedObjectSet.Builder.newInstance();

        private Imp(
            final RpcFunctionRegistrar rpcFunctionRegistrar, final WebApplicationServer webServerService,
            final UserManagement userManagement, final PasswordPoliciesService passwordPoliciesService,
            final LoginPolicyService loginPolicyService,
            final WebServerSessionDataService webServerSessionDataService,
            final TraceAnchorFactory anchorFactory
        )
        {
            // anchorFactory goes straight to the base class, and the parent anchor factory it
            // provides through isTrs is then handed to three of the services.
            super(SORT, AuthenticationService.class, anchorFactory);

            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(webServerService, "webServerService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(passwordPoliciesService, "passwordPoliciesService");
            PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
            PbArguments.checkNotNull(webServerSessionDataService, "webServerSessionDataService");

            // Each dependency is retained here and released in onReleaseImpl.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixWebServerService = References.retain(webServerService);
            fixUserManagement = References.retain(userManagement);
            fixPasswordPoliciesService = References.retain(passwordPoliciesService);
            fixPasswordPoliciesService.completeAnchor(isTrs.parentAnchorFactory());
            fixLoginPolicyService = References.retain(loginPolicyService);
            fixLoginPolicyService.completeAnchor(isTrs.parentAnchorFactory());
            fixWebServerSessionDataService = References.retain(webServerSessionDataService);
            fixWebServerSessionDataService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Called only after a successful local login, with the flags from checking the typed
         * password against the user management password policy.
         */
        private void offerVerificationResultToQueues(
            final User user, final PbFlagSet<MiscPasswordVerificationFlag> verificationFlags
        )
        {
            // Returns early when there are no subscribers, so no event is built for nobody.
            if (extVerificationResultQueues.isEmpty())
            {
                return;
            }

            // One event is shared by all queues, and the finally releases the creating reference
            // after the offers, so the event lives on only through what the queues hold.
            @SuppressWarnings("resource") // Cleaned up
            final PasswordPolicyVerificationResult event = new PasswordPolicyVerificationResult(
                user, verificationFlags
            );

            try
            {
                for (final ReferenceCountedObjectConcurrentQueue<PasswordPolicyVerificationResult>
                    verificationResultQueue : extVerificationResultQueues)
                {
                    verificationResultQueue.offer(event);
                }
            }
            finally
            {
                References.cleanup(event);
            }
        }

        /**
         * Handles requests until the queue is empty or the number of pending lookups reaches the
         * cap. Only login requests add lookups, so auto-login and possibility queries drain
         * without limit while the list is under the cap.
         */
        private void processRequests()
        {
            while (intDirectoryLookups.size() < MAX_PARALLEL_DIRECTORY_LOOKUPS.intValue())
            {
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try
                {
                    if (!request.isPresent())
                    {
                        break;
                    }

                    // The request's trace anchor is completed from the child anchor factory before
                    // dispatch, so its later traces belong to this task.
                    request.get().completeAnchor(isTrs.childAnchorFactory());
                    if (request.get().getFunction().equals(AUTO_LOGIN_FUNCTION))
                    {
                        processAutoLogin(request.get());
                    }
                    else if (request.get().getFunction().equals(LOGIN_FUNCTION))
                    {
                        processLogin(request.get());
                    }
                    else if (request.get().getFunction().equals(GET_AUTHENTICATION_POSSIBILITIES_FUNCTION))
                    {
                        processGetAuthenticationPossibilities(request.get());
                    }
                    else
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(
                            getClass(), "processRequests", "Unexpected request: %s", request.get().getFunction()
                        );
                        request.get().completeWithInternalServerError();
                    }
                }
                finally
                {
                    // The polled optional is released on every path, including the break for an
                    // empty queue.
                    References.cleanup(request);
                }
            }

            // The task's alertable is registered again after each pass, as startImpl does first,
            // so a request queued later wakes the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        /**
         * Answers a session-based login without credentials. It replies with a login status or an
         * error, and the reply reuses or records the previous login data.
         */
        private void processAutoLogin(final RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            isTrs.append(getClass(), "processAutoLogin", "Logging in automatically...");

            final boolean authenticationEnabled = fixWebServerService.getAuthentication().isEnabled();

            // With authentication enabled, a request without an authenticated user may auto-login
            // only for the initial super user setup. Example: zero custom users, the super user
            // enabled and not yet initialized yields true and the code continues, while any custom
            // user makes it fail with LoginFailedRpcException.
            if (authenticationEnabled && !request.initiatingUser().isPresent())
            {
                boolean inititalSuperUserLogin = false;

                final SuperUser superUser = fixUserManagement.getSuperUser();

                try
                {
                    inititalSuperUserLogin = ((fixUserManagement.customUsers().size() == 0) && superUser.isEnabled() && (!superUser.isInitialized()));
                }
                finally
                {
                    // The super user is retained by getSuperUser and released as soon as its two
                    // flags have been read.
                    References.cleanup(superUser);
                }

                if (!inititalSuperUserLogin)
                {
                    isTrs.append(
                        getClass(), "processAutoLogin", "Logging in automatically failed: Authentication is enabled."
                    );
                    request.completeWithError(LoginFailedRpcException.newInstance());

                    return;
                }
            }

            final UsrUser user;
            boolean newLoggedIn = false;

            // An already authenticated user is reused, while the fallback is the super user's
            // generic user, treated as a new login.
            if (request.initiatingUser().isPresent())
            {
                user = request.initiatingUser().get();

                final HttpSession httpSession = request.sessionOrCreateSession().getHttpSession();
                // The TREAT_AS_NEW_LOGIN attribute is read and then removed, so it counts for one
                // auto-login only, and a missing or non-Boolean value leaves newLoggedIn false.
                final Object treatAsNewLogin = httpSession.getAttribute(
                    AadAuthorityService.TREAT_AS_NEW_LOGIN
                );
                httpSession.removeAttribute(AadAuthorityService.TREAT_AS_NEW_LOGIN);

                if (treatAsNewLogin instanceof Boolean)
                {
                    newLoggedIn = ((Boolean)treatAsNewLogin).booleanValue();
                }
            }
            else
            {
                user = fixUserManagement.superUser().genericUser();
                newLoggedIn = true;
            }

            // lookup can return empty, and User.getPermissions and User.getDisplayNameTrs take the
            // optional itself, so the checks below also run for a user without stored data.
            final PbOptional<User> userData = fixUserManagement.lookup(user);

            try
            {
                final Permissions permissions = User.getPermissions(userData);

                if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(
                        getClass(), "processAutoLogin", "User has no permission to log in automatically. User: %s",
                        User.getDisplayNameTrs(userData)
                    );
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                        "No permission to log in automatically."
                    ));

                    return;
                }

                request.sessionOrCreateSession().refresh();

                final LoginStatus.Builder loginStatusBuilder = LoginStatus.Builder.newInstance();

                if (newLoggedIn)
                {
                    // Only a new login binds the user to the request and rewrites the session's
                    // login data.
                    request.setUser(user);

                    LoginData loginData = LoginData.getDefaultInstance();
                    if (userData.isPresent())
                    {
                        // Login data is copied from the stored user before recordLastLogin and
                        // resetLoginFailures run, so the reply shows the previous login and
                        // failure count, not the values just reset.
                        loginData = LoginData.Builder.newInstance()
                            .setLastLogin(userData.get().getLastLogin())
                            .setLastFailedLogin(userData.get().getLastFailedLogin())
                            .setFailedLogins(userData.get().getFailedLogins())
                        .build();

                        loginStatusBuilder
                            .setAccountUpgradeRequired(userData.get().isAccountUpgradeRequired())
                            .setLastLogin(loginData.getLastLogin())
                            .setLastFailedLogin(loginData.getLastFailedLogin())
                            .setFailedLogins(loginData.getFailedLogins())
                        ;

                        userData.get().recordLastLogin();
                        userData.get().resetLoginFailures();
                    }

                    fixWebServerSessionDataService.setLoginData(request.sessionOrCreateSession(), loginData);
                }
                else
                {
                    // A repeated auto-login reports the last login kept in the session, or the
                    // default when none is stored, and always reports no failed login and zero
                    // failures.
                    final LoginData loginData = fixWebServerSessionDataService.getLoginData(
                        request.sessionOrCreateSession()
                    ).orElse(
                        LoginData.getDefaultInstance()
                    );

                    loginStatusBuilder.setLastLogin(loginData.getLastLogin());
                    if (userData.isPresent())
                    {
                        loginStatusBuilder.setAccountUpgradeRequired(userData.get().isAccountUpgradeRequired());
                    }
                    loginStatusBuilder
                        .setLastFailedLogin(PbOptional.<DateTime>empty())
                        .setFailedLogins(PbIntUnsigned.valueOf(0))
                    ;
                }

                isTrs.appendFmt(
                    getClass(), "processAutoLogin", "Logging in automatically was successful. User: %s",
                    User.getDisplayNameTrs(userData)
                );

                request.complete(loginStatusBuilder.store());
            }
            finally
            {
                References.cleanup(userData);
            }
        }

        /**
         * Checks the credentials in the payload and starts a DirectoryLookup, and
         * processDirectoryLookups sends the reply once the lookup ends.
         */
        private void processLogin(final RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            isTrs.append(getClass(), "processLogin", "Logging in...");

            // The session is refreshed before validation, so even a rejected request refreshes it.
            request.sessionOrCreateSession().refresh();

            final PbOptional<String> username = request.getPayload().getValue("username");
            // A missing username or password is a malformed request and gets a bad-request reply,
            // not a login failure.
            if (!username.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "processLogin", "Username parameter not found.");
                request.completeWithBadRequest();

                return;
            }

            final PbOptional<String> password = request.getPayload().getValue("password");
            if (!password.isPresent())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "processLogin", "Password parameter not found.");
                request.completeWithBadRequest();

                return;
            }

            PbOptional<AuthenticationLoginId> loginId = PbOptional.empty();
            final PbOptional<String> loginIdString = request.getPayload().getValue("loginId");
            // A login ID that is present but does not parse is answered with
            // LoginFailedRpcException, the same error as wrong credentials.
            if (loginIdString.isPresent())
            {
                loginId = AuthenticationLoginId.fromString(loginIdString.get());
                if (!loginId.isPresent())
                {
                    isTrs.append(getClass(), "processLogin", "Login ID parameter invalid.");
                    request.completeWithError(LoginFailedRpcException.newInstance());

                    return;
                }
            }

            startDirectoryLookup(request, username.get(), password.get(), loginId);
        }

        /**
         * Replies only whether the AAD authority is enabled, read fresh from its options on each
         * request.
         */
        private void processGetAuthenticationPossibilities(final RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            final AuthenticationPossibilities authenticationPossibilites = AuthenticationPossibilities.Builder.newInstance()
                .setAad(fixUserManagement.aadAuthority().getOptions().isEnabled())
            .build();

            request.complete(authenticationPossibilites.store());
        }

        /**
         * Settles each lookup that has ended and leaves the others in the list with the task
         * signalable attached. A pending lookup has the signalable added again on every pass.
         */
        private void processDirectoryLookups()
        {
            final Iterator<DirectoryLookup> directoryLookups = intDirectoryLookups.iterator();
            while (directoryLookups.hasNext())
            {
                final DirectoryLookup directoryLookup = directoryLookups.next();
                if (!directoryLookup.isEnd())
                {
                    directoryLookup.addEndSignalable(isTask.asSignalable());

                    continue;
                }

                // The policy is read for each ended lookup, so a changed policy applies to the
                // next lookup handled.
                final LoginPolicy loginPolicy = fixLoginPolicyService.getPolicy();
                final boolean showLoginFailureMessage = loginPolicy.getShowLoginFailureMessage().orDefault(
                    LoginPolicy.getShowLoginFailureMessageDefault()
                );

                try
                {
                    AuthenticationResult authenticationResult = null;
                    try
                    {
                        try
                        {
                            // getResult either returns the authenticated result or throws the
                            // stored failure, and the failure branches below each complete the
                            // request and continue.
                            authenticationResult = directoryLookup.getResult();
                        }
                        catch (final AuthenticationFailedException e)
                        {
                            isTrs.appendBuffer(
                                getClass(), "processDirectoryLookups", "Login failed.", e, false
                            );
                            // A blocked user is always told so, whatever the policy says. The
                            // reply carries the blocked-until time, and a time equal to
                            // DateTime.getMaxInstance() is traced as "Completely".
                            if (e instanceof AuthenticationFailedDueToUserBlockedException)
                            {
                                final AuthenticationFailedDueToUserBlockedException exception =
                                    (AuthenticationFailedDueToUserBlockedException)e;

                                isTrs.setNotable();
                                isTrs.appendFmt(
                                    getClass(), "processDirectoryLookups",
                                    "Logging in failed. User is blocked. Username: %s, Blocked: %s",
                                    directoryLookup.getUsername(), (exception.getBlockedUntil() == DateTime.getMaxInstance()) ?
                                        "Completely" :
                                        ("Until " + exception.getBlockedUntil().toString())
                                );
                                directoryLookup.request().completeWithError(
                                    UserBlockedRpcException.newInstance(exception.getBlockedUntil())
                                );

                                continue;
                            }

                            // Disabled users and users with insufficient permissions get a
                            // specific error only when the login policy allows failure messages,
                            // and otherwise the generic LoginFailedRpcException below hides the
                            // reason.
                            if (showLoginFailureMessage)
                            {
                                if (e instanceof AuthenticationFailedDueToUserDisabledException)
                                {
                                    isTrs.setNotable();
                                    isTrs.appendFmt(
                                        getClass(), "processDirectoryLookups",
                                        "Logging in failed. User is disabled. Username: %s", directoryLookup.getUsername()
                                    );
                                    directoryLookup.request().completeWithError(
                                        UserDisabledRpcException.newInstance()
                                    );

                                    continue;
                                }

                                if (e instanceof AuthenticationFailedDueToUserPermissionsInsufficientException)
                                {
                                    isTrs.setNotable();
                                    isTrs.appendFmt(
                                        getClass(), "processDirectoryLookups",
                                        "Logging in failed. User has insufficient permissions. Username: %s", directoryLookup.getUsername()
                                    );
                                    directoryLookup.request().completeWithError(
                                        AnynodefeNoPermissionRpcException.newInstance("No permission to log in.")
                                    );

                                    continue;
                                }
                            }

                            directoryLookup.request().completeWithError(LoginFailedRpcException.newInstance());

                            continue;
                        }

                        // Permissions are checked again on the stored user data, and without a
                        // failure message the reply is the same generic login failure as a wrong
                        // password.
                        final PbOptional<User> userData = fixUserManagement.lookup(authenticationResult.user());
                        try
                        {
                            final Permissions permissions = User.getPermissions(userData);
                            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
                            {
                                isTrs.setNotable();
                                isTrs.appendFmt(
                                    getClass(), "processDirectoryLookups",
                                    "User has no permission to log in. User: %s", User.getDisplayNameTrs(userData)
                                );

                                if (showLoginFailureMessage)
                                {
                                    directoryLookup.request().completeWithError(
                                        AnynodefeNoPermissionRpcException.newInstance("No permission to log in.")
                                    );

                                    continue;
                                }

                                directoryLookup.request().completeWithError(LoginFailedRpcException.newInstance());

                                continue;
                            }

                            // The counters come from the authentication result and are stored in
                            // the session, where a later auto-login of the same session reads the
                            // last login back.
                            final LoginData loginData = LoginData.Builder.newInstance()
                                .setLastLogin(authenticationResult.getLastLogin())
                                .setLastFailedLogin(authenticationResult.getLastFailedLogin())
                                .setFailedLogins(authenticationResult.getFailedLogins())
                            .build();

                            fixWebServerSessionDataService.setLoginData(directoryLookup.request().sessionOrCreateSession(), loginData);

                            final LoginStatus.Builder loginStatusBuilder = LoginStatus.Builder.newInstance()
                                .setLastLogin(loginData.getLastLogin())
                                .setLastFailedLogin(loginData.getLastFailedLogin())
                                .setFailedLogins(loginData.getFailedLogins())
                            ;

                            if (userData.isPresent())
                            {
                                // The password policy is checked only for local logins, those
                                // without a login ID, and the flags go to the subscriber queues,
                                // while LDAP logins produce no event.
                                if (!directoryLookup.getLoginId().isPresent())
                                {
                                    final PbFlagSet<MiscPasswordVerificationFlag> verificationFlags =
                                        fixPasswordPoliciesService.verify(
                                            PasswordPolicyDomain.USER_MANAGEMENT,
                                            directoryLookup.getUsername(),
                                            directoryLookup.getPassword()
                                        );
                                    offerVerificationResultToQueues(userData.get(), verificationFlags);
                                }

                                loginStatusBuilder.setAccountUpgradeRequired(userData.get().isAccountUpgradeRequired());
                            }

                            // The user is bound to the request before complete, so the session is
                            // logged in when the reply is sent.
                            directoryLookup.request().setUser(authenticationResult.user());
                            directoryLookup.request().complete(loginStatusBuilder.store());

                            isTrs.append(getClass(), "processDirectoryLookups", "Login was successful.");
                        }
                        finally
                        {
                            References.cleanup(userData);
                        }
                    }
                    finally
                    {
                        References.cleanupNullable(authenticationResult);
                    }
                }
                finally
                {
                    // Runs for every ended lookup, including the failure paths that continue, so
                    // each ended lookup is removed once and its reference released.
                    directoryLookups.remove();
                }
            }
        }

        /**
         * Logs the kind of lookup, builds the DirectoryLookup, and puts it in the pending list.
         * For a local login the constructor authenticates synchronously on this task thread.
         */
        private void startDirectoryLookup(
            final RpcRequest request, final String username, final String password,
            final PbOptional<AuthenticationLoginId> loginId
        )
        {
            PbArguments.checkNotNull(loginId, "loginId");

            if (loginId.isPresent())
            {
                isTrs.appendFmt(
                    getClass(), "startDirectoryLookup", "LDAP lookup: Credentials present. Username: \"%s\", LDAP login ID: \"%s\"",
                    username, loginId.get().toString()
                );
            }
            else
            {
                isTrs.appendFmt(
                    getClass(), "startDirectoryLookup", "Local lookup: Credentials present. Username: \"%s\"",
                    username
                );
            }

            @SuppressWarnings("resource") // Cleaned up
            final DirectoryLookup directoryLookup = new DirectoryLookup(
                fixUserManagement, request, username, password, loginId, isTrs.parentAnchorFactory()
            );

            // The list retains the lookup, so the creating reference is released in the finally,
            // whether add succeeds or throws.
            try
            {
                intDirectoryLookups.add(directoryLookup);
            }
            finally
            {
                References.cleanup(directoryLookup);
            }
        }
    }
}
