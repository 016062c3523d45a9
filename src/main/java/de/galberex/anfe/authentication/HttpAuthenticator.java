/*
 * Bridges the embedded web server's authentication queue to user management: a public
 * reference-counted wrapper guards a private implementation, which registers a request queue with
 * the web server and drains it on a task. Each polled request is accepted through its existing
 * session user, through a Basic Authorization header, through a form post to the security-check
 * URI, or through a public path allow-list; otherwise it is answered with 401. Credential checks
 * become directory lookups, capped at 100 at once, whose completion signals the same task so it
 * can finish the waiting request. All work runs under the implementation's monitor, and releasing
 * the wrapper halts the task before the implementation is cleaned up.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserPermissionsInsufficientException;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.auth.HttpAuthBasicAuthorization;
import de.galberex.rpc.RpcOriginator;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerSession;
import de.galberex.web_server.WebServerSessionManagerOptions;
import de.galberex.web_server.auth.WebServerAuthRequest;
import de.galberex.web_server.auth.WebServerAuthRequestQueue;
import de.galberex.xzwo.http.HttpStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

/**
 * Processes authentication requests from embedded {@link de.galberex.web_server.WebServer}.
 * Uses {@link UserManagement} for user lookup and identification.
 */
public final class HttpAuthenticator extends BaseReferenceCountedObject {
    /** Sort of this reference counting object. */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, HttpAuthenticator.class);

    /**
     * Owns the implementation; every public method forwards to it under this object's monitor,
     * after a released check.
     */
    private final Imp imp;

    /**
     * Creates an authenticator without trace anchoring; the anchor can be supplied later through
     * completeAnchor.
     */
    public static HttpAuthenticator newInstance(
        HttpAuthenticatorOptions options, WebServer webServer, UserManagement userManagement) {
        return newInstance(options, webServer, userManagement, PbOptional.empty());
    }

    public static HttpAuthenticator newInstance(
        HttpAuthenticatorOptions options,
        WebServer webServer,
        UserManagement userManagement,
        TraceAnchorFactory anchorFactory) {
        return newInstance(options, webServer, userManagement, PbOptional.of(anchorFactory));
    }

    /**
     * Common factory that the other overloads delegate to; the implementation is created and
     * started inside the constructor.
     */
    public static HttpAuthenticator newInstance(
        HttpAuthenticatorOptions options,
        WebServer webServer,
        UserManagement userManagement,
        PbOptional<TraceAnchorFactory> anchorFactory) {
        return new HttpAuthenticator(options, webServer, userManagement, anchorFactory);
    }

    private HttpAuthenticator(
        HttpAuthenticatorOptions options,
        WebServer webServer,
        UserManagement userManagement,
        PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        imp = Imp.newInstance(options, webServer, userManagement, anchorFactory);
    }

    /**
     * Anchors the trace stream after construction, for callers that created the authenticator
     * without an anchor factory.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    public HttpAuthenticatorOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getOptions();
        }
    }

    /**
     * Replaces the stored options; the null check runs before the monitor is taken, so a null
     * argument fails without locking.
     */
    public void setOptions(final HttpAuthenticatorOptions options) {
        PbArguments.checkNotNull(options, "options");
        synchronized (isMonitor) {
            checkReleased();

            imp.setOptions(options);
        }
    }

    @Override
    protected void onRelease() {
        // The task is halted first, so it cannot run again while the implementation's references
        // are being released.
        imp.halt();

        References.cleanup(imp);
    }

    /** Private implementation. */
    /* package */ static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Construction and start are split so the task closure and queue alertable are wired only
         * after every field is initialised.
         */
        public static Imp newInstance(
            HttpAuthenticatorOptions options, WebServer webServer, UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp instance = new Imp(options, webServer, userManagement, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * A request whose URI equals this path, compared without regard to case, is treated as a
         * form login submission.
         */
        private static final String J_SECURITY_CHECK = "/j_security_check";
        private static final String J_USERNAME = "j_username";
        private static final String J_PASSWORD = "j_password";
        /**
         * Upper bound on directory lookups in flight; while it is reached, no further requests are
         * polled from the queue.
         */
        private static final PbIntPositive MAX_PARALLEL_DIRECTORY_LOOKUPS = PbIntPositive.valueOf(100);

        private final TraceStream isTrs = Trace.newStream(HttpAuthenticator.class);
        /**
         * The task runs TaskFunc whenever the request queue alerts it or a finished lookup signals
         * it.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final WebServer fixWebServer;
        private final UserManagement fixUserManagement;
        /**
         * Requests that the web server hands over for authentication wait here until the task
         * polls them; capacity is 50000.
         */
        private final WebServerAuthRequestQueue intRequestQueue =
            WebServerAuthRequestQueue.newInstance(PbIntPositive.valueOf(50000));
        /**
         * Pending credential checks; entries leave this list only in processDirectoryLookups, or
         * when onRelease clears it.
         */
        private final ReferenceCountedObjectList.Builder<DirectoryLookup> intDirectoryLookups =
            ReferenceCountedObjectList.Builder.newInstance();

        /**
         * Stored options; read and replaced under the monitor through getOptions and setOptions.
         */
        private HttpAuthenticatorOptions extOptions = HttpAuthenticatorOptions.getDefaultInstance();

        private Imp(
            HttpAuthenticatorOptions options,
            WebServer webServer,
            UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(webServer, "webServer");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.extOptions = options;
            this.fixWebServer = References.retain(webServer);
            this.fixUserManagement = References.retain(userManagement);

            // Without an anchor factory the trace stream stays unanchored until completeAnchor is
            // called.
            if (anchorFactory.isPresent()) {
                final TraceAnchorFactory tmpAnchorFactory = anchorFactory.get();
                tmpAnchorFactory.createAndComplete(this.isTrs);
            }
            // The trace configuration is taken from the options given at construction time.
            this.isTrs.setConfiguration(this.extOptions.store());

            // From here on the web server may enqueue requests, but nothing consumes them until
            // start registers the task's alertable.
            this.fixWebServer.addAuthRequestQueue(this.intRequestQueue);
        }

        /**
         * Anchors the trace stream using the given factory; the call fails if this object is
         * already released.
         */
        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public HttpAuthenticatorOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();

                return this.extOptions;
            }
        }

        public void setOptions(final HttpAuthenticatorOptions options) {
            PbArguments.checkNotNull(options, "options");
            synchronized (isMonitor) {
                checkReleased();

                this.extOptions = options;
            }
        }

        /**
         * Stops the task; the trace entry is written after the halt.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                this.isTask.halt();
                this.isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Detaching from the web server first keeps new requests out while the queue and
                // lookups are torn down.
                this.fixWebServer.removeAuthRequestQueue(this.intRequestQueue);
                this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
                this.intRequestQueue.clear();
                // Each lookup is unhooked from the task's signal before the list is cleared, so a
                // lookup ending later does not wake the task.
                for (final DirectoryLookup directoryLookup : this.intDirectoryLookups) {
                    directoryLookup.removeEndSignalable(this.isTask.asSignalable());
                }
                this.intDirectoryLookups.clear();

                // References are released after every unregistration step, so no callback can
                // reach a cleaned-up object.
                References.cleanup(this.intRequestQueue);
                References.cleanup(this.intDirectoryLookups);
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixWebServer);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * The closure ties the task to this object; the alertable makes the task run once the
         * queue has a request to poll.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(final Task task) {
                // The task body holds the same monitor as the public methods, so options changes
                // and release never interleave with request handling.
                synchronized (isMonitor) {
                    checkReleased();

                    boolean workDone;
                    // Repeats while requests remain and lookup slots are free; for example, with
                    // 100 lookups in flight the loop ends, and a finished lookup's end signal
                    // reruns the task.
                    do {
                        processAuthRequests();
                        processDirectoryLookups();
                        workDone = !intRequestQueue.isEmpty()
                            && intDirectoryLookups.size() < MAX_PARALLEL_DIRECTORY_LOOKUPS.intValue();
                    } while (workDone);
                }
            }

            /**
             * Polls and settles requests until the lookup cap is hit (returns false) or the queue
             * is empty (returns true). A request taken by one strategy moves straight on to the
             * next poll.
             */
            private boolean processAuthRequests() {
                while (intDirectoryLookups.size() < MAX_PARALLEL_DIRECTORY_LOOKUPS.intValue()) {
                    final PbOptional<WebServerAuthRequest> authRequest = intRequestQueue.poll();
                    try {
                        if (!authRequest.isPresent()) {
                            // An empty queue means no more work for now, so the task registers to
                            // be alerted again when polling can succeed.
                            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
                            return true;
                        }

                        // A request that already carries a session user is accepted without
                        // checking credentials.
                        final PbOptional<UsrUser> usrUser = authRequest.get().getSessionUser();
                        try {
                            // The user management record, if any, supplies the session timeout; a
                            // session user with no record is still accepted.
                            final PbOptional<User> user = fixUserManagement.lookup(usrUser);
                            try {
                                if (user.isPresent()) {
                                    final PbOptional<WebServerSession> session =
                                        fixWebServer.getSession(authRequest.get().getSession().getId());
                                    try {
                                        if (session.isPresent()) {
                                            // Timeout precedence: the user's configured minutes,
                                            // else the web server's global timeout, else the
                                            // session manager default.
                                            final PbIntPositive timeout = user
                                                .get()
                                                .getConfig()
                                                .getSession()
                                                .getTimeoutMinutes()
                                                .orElse(
                                                    fixWebServer
                                                        .getGlobalSessionTimeout()
                                                        .orDefault(
                                                            WebServerSessionManagerOptions
                                                                .getGlobalSessionTimeoutDefault()));
                                            session.get().setTimeout(timeout);
                                        }
                                    } finally {
                                        References.cleanup(session);
                                    }
                                }
                            } finally {
                                References.cleanup(user);
                            }

                            // Acceptance depends only on the session user being present; the
                            // branch above only adjusts the timeout.
                            if (usrUser.isPresent()) {
                                authRequest.get().completeAuthenticated();
                                continue;
                            }
                        } finally {
                            References.cleanup(usrUser);
                        }

                        // Each try method returns true when it has taken charge of the request,
                        // whether it started a lookup or rejected the credentials early.
                        if (tryBasicAuthentication(authRequest.get())) {
                            continue;
                        }

                        if (tryFormBasedAuthentication(authRequest.get())) {
                            continue;
                        }

                        // Only requests that no credential path took over reach the public-path
                        // check.
                        if (isUnauthorizedAccessAllowed(authRequest.get())) {
                            isTrs.appendFmt(
                                getClass(),
                                "processAuthRequests",
                                "Request authorized (URI: %s).",
                                authRequest.get().getUri());
                            authRequest.get().completeAuthenticated();
                            continue;
                        }

                        isTrs.appendFmt(
                            getClass(),
                            "processAuthRequests",
                            "Request not authorized (URI: %s).",
                            authRequest.get().getUri());
                        // The request is completed here as unauthenticated and answered with
                        // status 401.
                        final WebServerConnection connection = authRequest.get().completeUnauthenticatedAndHandle();
                        try {
                            connection.setResponseStatus(401);
                        } finally {
                            References.cleanup(connection);
                        }
                    } finally {
                        // Every polled request's reference is released, whichever branch ended its
                        // handling.
                        References.cleanup(authRequest);
                    }
                }

                return false;
            }

            /**
             * Finishes requests whose lookups have ended and re-arms the task's end signal on
             * lookups still running; every ended lookup is removed from the list.
             */
            private void processDirectoryLookups() {
                final Iterator<DirectoryLookup> it = intDirectoryLookups.iterator();
                while (it.hasNext()) {
                    final DirectoryLookup directoryLookup = it.next();
                    if (!directoryLookup.isEnd()) {
                        // The signal wakes the task when the lookup ends, so a running lookup
                        // needs no polling.
                        directoryLookup.addEndSignalable(isTask.asSignalable());
                        continue;
                    }

                    try {
                        final WebServerAuthRequest authRequest = directoryLookup.getAuthRequest();
                        try {
                            AuthenticationResult authenticationResult = null;
                            try {
                                authenticationResult = directoryLookup.getResult();
                                // The authenticated user becomes the session user, so later
                                // requests of this session are accepted through the session-user
                                // path.
                                authRequest.setSessionUser(authenticationResult.user());
                                isTrs.append(getClass(), "processDirectoryLookups", "Authenticating request successful.");

                                // A successful form login is answered with a redirect to /app
                                // rather than being passed on to the requested resource.
                                if (isFormBasedAuthenticationRequest(authRequest)) {
                                    final WebServerConnection connection = authRequest.completeUnauthenticatedAndHandle();
                                    try {
                                        connection.setResponseStatus(302);
                                        connection.setResponseLocationHeader("/app");
                                    } finally {
                                        References.cleanup(connection);
                                    }
                                } else {
                                    authRequest.completeAuthenticated();
                                }
                            } catch (AuthenticationFailedDueToUserPermissionsInsufficientException e) {
                                // Failing the permission check yields 403 with a text body.
                                final WebServerConnection connection = authRequest.completeUnauthenticatedAndHandle();
                                try {
                                    connection.setResponseStatus(HttpStatusCode.FORBIDDEN.intValue());
                                    connection.sendUtf8String("Insufficient permissions.");
                                } finally {
                                    References.cleanup(connection);
                                }
                            } catch (AuthenticationFailedException e) {
                                // Other authentication failures are only written to the trace
                                // here.
                                isTrs.appendBuffer(getClass(), "processDirectoryLookups", "Authenticating request failed.", e, false);
                            } finally {
                                References.cleanupNullable(authenticationResult);
                            }
                        } finally {
                            References.cleanup(authRequest);
                        }
                    } finally {
                        // Removal sits in finally so the lookup leaves the list even when
                        // finishing its request throws.
                        it.remove();
                    }
                }
            }

            /**
             * Decides whether a request may pass without credentials by matching its lower-cased
             * URI path against a fixed set of prefixes.
             */
            private boolean isUnauthorizedAccessAllowed(final WebServerAuthRequest authRequest) {
              PbArguments.checkNotNull(authRequest, "authRequest");

              URI uri;
              try {
                  // A URI that cannot be parsed is denied rather than allowed.
                  uri = new URI(authRequest.getUri());
              } catch (final URISyntaxException e) {
                  isTrs.appendBuffer(getClass(), "isUnauthorizedAccessAllowed", "Parsing request URI failed.", e, false);
                  return false;
              }

              // An opaque URI has a null path and is denied.
              String path = uri.getPath();
              if (path == null) {
                  isTrs.appendFmt(getClass(), "isUnauthorizedAccessAllowed", "Parsed request URI has no path. URI: %s", uri);
                  return false;
              }
              // Matching ignores case; for example "/App/Public/logo.png" becomes
              // "/app/public/logo.png" and matches the first prefix.
              path = path.toLowerCase();

              if (path.startsWith("/app/public/")) {
                  return true;
              }

              if (path.startsWith("/app/sc/")) {
                  return true;
              }

              // The RPC prefixes carry no trailing slash, so any path that merely begins with them
              // also matches.
              if (path.startsWith("/app/services/rpceventwait")) {
                  return true;
              }

              if (path.startsWith("/app/services/rpcrequest")) {
                  return true;
              }

              if (path.startsWith("/app/livetrace")) {
                  return true;
              }

              // The ACME CA fetches the HTTP-01 key authorization without credentials.
              if (path.startsWith("/.well-known/acme-challenge/")) {
                  return true;
              }

              return false;
          }

            /**
             * Handles a Basic Authorization header: false if absent; true if malformed, if its
             * user name or login ID is invalid, or once a directory lookup has been started.
             */
            private boolean tryBasicAuthentication(final WebServerAuthRequest authRequest) {
                PbArguments.checkNotNull(authRequest, "authRequest");

                isTrs.appendFmt(getClass(), "tryBasicAuthentication", "Authenticating request (URI: %s)...", authRequest.getUri());

                final PbOptional<HttpAuthBasicAuthorization> basicAuthorization;
                try {
                    basicAuthorization = authRequest.decodeBasicAuthorization();
                } catch (final PbParsingException e) {
                    isTrs.appendBuffer(
                        getClass(), "tryBasicAuthentication", "Basic authentication failed. Cannot decode Basic Authorization header.", e, false);
                    // A header that is present but cannot be decoded counts as taken, so the
                    // request gets neither form login nor the public-path check.
                    return true;
                }
                if (!basicAuthorization.isPresent()) {
                    return false;
                }

                isTrs.append(getClass(), "tryBasicAuthentication", "Basic authentication request received.");

                final AuthenticationUserNameAndDomain userNameAndDomain;
                try {
                    // The Basic user name may carry a domain part, which decode separates from the
                    // user name.
                    userNameAndDomain =
                        AuthenticationUserNameAndDomain.decode(basicAuthorization.get().getUsername().toString());
                } catch (final PbParsingException e) {
                    isTrs.appendException(getClass(), "tryBasicAuthentication", "Decode user name and domain failed.", e);
                    return true;
                }

                final String password = basicAuthorization.get().getPassword().toString();
                final String userName = userNameAndDomain.getUsername().toString();

                PbOptional<AuthenticationLoginId> loginId = PbOptional.empty();
                // A domain part, when present, is read as an LDAP login ID and sends the lookup to
                // the LDAP table instead of local users.
                final PbOptional<AuthenticationDomain> loginIdAsString = userNameAndDomain.getDomain();
                if (loginIdAsString.isPresent()) {
                    // A domain that does not parse as a login ID ends the attempt before any
                    // lookup is started.
                    loginId = AuthenticationLoginId.fromString(loginIdAsString.get().toString());
                    if (!loginId.isPresent()) {
                        isTrs.appendFmt(
                            getClass(),
                            "tryBasicAuthentication",
                            "Login ID parameter invalid. Login ID: %s",
                            loginIdAsString.get().toString());
                        return true;
                    }
                }
                startDirectoryLookup(authRequest, userName, password, loginId);
                return true;
            }

            /**
             * Handles a form login: false unless the URI is the security-check path; true
             * otherwise, whether credentials were missing, the method was wrong, or a lookup was
             * started.
             */
            private boolean tryFormBasedAuthentication(final WebServerAuthRequest authRequest) {
                PbArguments.checkNotNull(authRequest, "authRequest");

                if (!isFormBasedAuthenticationRequest(authRequest)) {
                    return false;
                }

                isTrs.append(getClass(), "tryFormBasedAuthentication", "Form based authentication request received.");

                // Form-based credentials are only accepted from a POST request.
                if (!authRequest.getMethod().equals(WebServerHttpMethod.POST)) {
                    isTrs.append(
                        getClass(),
                        "tryFormBasedAuthentication",
                        "Form based authentication failed. Form-based authentication must be done with a POST request.");
                    return true;
                }

                // The user name and password are read from the request parameters named by the
                // j_username and j_password constants.
                final PbOptional<String> username = authRequest.getParameterValue(J_USERNAME);
                final PbOptional<String> password = authRequest.getParameterValue(J_PASSWORD);
                if (!username.isPresent()) {
                    isTrs.append(getClass(), "tryFormBasedAuthentication", "Form based authentication failed. No username found.");
                    return true;
                }
                if (!password.isPresent()) {
                    isTrs.append(getClass(), "tryFormBasedAuthentication", "Form based authentication failed. No password found.");
                    return true;
                }

                // Form logins never carry a login ID, so they are always checked against local
                // users.
                startDirectoryLookup(authRequest, username.get(), password.get(), PbOptional.empty());
                return true;
            }

            private boolean isFormBasedAuthenticationRequest(final WebServerAuthRequest authRequest) {
                PbArguments.checkNotNull(authRequest, "authRequest");

                // The whole URI is compared, so a query string or any other suffix makes the
                // request not a form login.
                return J_SECURITY_CHECK.equalsIgnoreCase(authRequest.getUri());
            }

            /**
             * Traces the lookup kind and user name, never the password, then queues a new lookup
             * for the task to finish later.
             */
            private void startDirectoryLookup(
                final WebServerAuthRequest authRequest, final String username, final String password, final PbOptional<AuthenticationLoginId> loginId) {
                PbArguments.checkNotNull(loginId, "loginId");

                if (loginId.isPresent()) {
                    isTrs.appendFmt(
                        getClass(),
                        "startDirectoryLookup",
                        "LDAP lookup: Credentials present. Username: \"%s\", LDAP login ID: \"%s\"",
                        username,
                        loginId.get().toString());
                } else {
                    isTrs.appendFmt(getClass(), "startDirectoryLookup", "Local lookup: Credentials present. Username: \"%s\"", username);
                }

                final DirectoryLookup directoryLookup =
                    new DirectoryLookup(
                        fixUserManagement, authRequest, username, password, loginId, isTrs.parentAnchorFactory());
                try {
                    // The local reference is released right after adding; the lookup stays
                    // reachable through the list until processDirectoryLookups removes it.
                    intDirectoryLookups.add(directoryLookup);
                } finally {
                    References.cleanup(directoryLookup);
                }
            }
        }

        /**
         * Holds one request and the future result of checking its credentials; the check is
         * started in the constructor.
         */
        private static final class DirectoryLookup extends BaseReferenceCountedObject {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DirectoryLookup.class);

            /**
             * Authentication requires at least API access; a weaker user fails the permission
             * check.
             */
            private final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
                .setApi(AccessPrivilege.ACCESS)
                .build();

            private final WebServerAuthRequest fixAuthRequest;
            /**
             * Either a pending LDAP future or an already completed constant future; in both cases
             * failures are carried as AuthenticationFailedException.
             */
            private final ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> fixResult;

            /**
             * Chooses LDAP when a login ID is given, otherwise local users, and always ends with a
             * result future, even for failures.
             */
            public DirectoryLookup(
                final UserManagement userManagement,
                final WebServerAuthRequest authRequest,
                final String username,
                final String password,
                final PbOptional<AuthenticationLoginId> loginId,
                final TraceAnchorFactory anchorFactory) {
                super(SORT);
                PbArguments.checkNotNull(userManagement, "userManagement");
                PbArguments.checkNotNull(authRequest, "authRequest");
                PbArguments.checkNotNull(loginId, "loginId");

                // The request is retained so it outlives the caller's reference until this lookup
                // is released.
                this.fixAuthRequest = References.retain(authRequest);

                // The request's remote address is recorded as originator for the authentication
                // call.
                final RpcOriginator originator = RpcOriginator.newInstance(this.fixAuthRequest.getRemoteAddress(), PbOptional.empty());
                ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> result;
                try {
                    AuthenticationResult authenticationResult = null;
                    try {
                        if (loginId.isPresent()) {
                            // A user name that is not a valid LDAP name fails at once, without
                            // contacting the directory.
                            final PbOptional<LdapUserName> ldapUserName = LdapUserName.fromString(username);
                            if (ldapUserName.isPresent()) {
                                result =
                                    userManagement.ldapUsersTable().authenticate(
                                        loginId.get(),
                                        ldapUserName.get(),
                                        password,
                                        this.MINIMUM_PERMISSIONS,
                                        originator);
                            } else {
                                result = ConstReferenceCountedFutureResult.newInstance(AuthenticationFailedException.newInstance("Invalid username."));
                            }
                        } else {
                            // Local authentication runs synchronously; its result is wrapped so
                            // callers see the same future interface as for LDAP.
                            authenticationResult =
                                userManagement.localUsers().authenticate(
                                    username, password, this.MINIMUM_PERMISSIONS, originator);
                            result = ConstReferenceCountedFutureResult.newInstance(authenticationResult);
                        }
                    } catch (final AuthenticationFailedException e) {
                        // A synchronous failure is stored in a completed future, so
                        // processDirectoryLookups handles it like an asynchronous one.
                        result = ConstReferenceCountedFutureResult.newInstance(e);
                    } finally {
                        // The local reference to the result is released once wrapped;
                        // cleanupNullable covers the LDAP and failure paths, where it stays null.
                        References.cleanupNullable(authenticationResult);
                    }
                } finally {
                    // The originator is only needed to start the check and is released in every
                    // case.
                    References.cleanup(originator);
                }
                this.fixResult = result;
            }

            /**
             * Returns an extra retained reference to the request; the caller must release it.
             */
            public WebServerAuthRequest getAuthRequest() {
                synchronized (isMonitor) {
                    checkReleased();

                    return References.retain(this.fixAuthRequest);
                }
            }

            /**
             * Registers a signalable that the result future notifies when it ends.
             */
            public void addEndSignalable(final Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();

                    this.fixResult.addEndSignalable(signalable);
                }
            }

            public void removeEndSignalable(final Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();

                    this.fixResult.removeEndSignalable(signalable);
                }
            }

            /**
             * True once the future holds either a result or a failure.
             */
            public boolean isEnd() {
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixResult.isEnd();
                }
            }

            /**
             * Returns the successful result or throws the stored failure; the task calls it only
             * after isEnd is true.
             */
            public AuthenticationResult getResult() throws AuthenticationFailedException {
                synchronized (isMonitor) {
                    checkReleased();

                    return this.fixResult.get();
                }
            }

            /**
             * Releases the request and the result future, including any lookup still pending.
             */
            @Override
            protected void onRelease() {
                References.cleanup(this.fixAuthRequest);
                References.cleanup(this.fixResult);
            }
        }
    }
}
