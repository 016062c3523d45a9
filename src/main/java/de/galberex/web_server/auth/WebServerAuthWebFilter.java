/*
 * Decides for each web request whether it may go on to later filters, using HTTP Basic
 * credentials, a user already set on the connection, a global enabled flag and per-path options.
 * The public class is a thin reference-counted wrapper: each of its methods locks, checks that it
 * has not been released, and forwards to Imp. Imp holds the shared settings and creates one
 * PassCoroutineImpl per connection, which reads those settings through Imp.this. The coroutine's
 * processImpl may run several times for one request, because it starts authentication
 * asynchronously and returns until the result has ended. On release, the coroutine drops its
 * pending result and Imp drops the super user and the authenticator.
 */
package de.galberex.web_server.auth;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.http.auth.HttpAuthBasicAuthorization;
import de.galberex.http.auth.HttpAuthenticate;
import de.galberex.http.auth.HttpAuthenticateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.auth.UsrAuthAuthenticator;
import de.galberex.usr.auth.UsrAuthBackendNameAndUserName;
import de.galberex.usr.std.UsrStdSuperUserEntity;
import de.galberex.usr.super_user.UsrSuperUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerFilter;
import de.galberex.web_server.WebServerModule;

public final class WebServerAuthWebFilter extends WebServerFilter {

    /**
     * Identifies the wrapper class to the reference-counting machinery under WebServerModule; Imp
     * registers a separate sort of its own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthWebFilter.class);

    /**
     * The finally releases the local reference to imp whether or not the wrapper constructor
     * succeeds, so a throwing constructor does not leave the Imp held here.
     */
    public static WebServerAuthWebFilter newInstance(UsrAuthAuthenticator authenticator, TraceAnchorFactory anchorFactory) {
        WebServerAuthWebFilter.Imp imp = new WebServerAuthWebFilter.Imp(authenticator, anchorFactory);
        try {
            return new WebServerAuthWebFilter(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private WebServerAuthWebFilter(WebServerAuthWebFilter.Imp imp) {
        super(SORT, imp);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public boolean isEnabled() {
        // Every public accessor follows one pattern: take the inherited monitor, fail if already
        // released, then forward to Imp, which locks and checks again on its own monitor.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnabled();
        }
    }

    public void setEnabled(boolean enabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setEnabled(enabled);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public PbOptional<WebServerAuthWebFilterOptions> putOptions(String pathSpec, WebServerAuthWebFilterOptions options) {
        // Keys must equal the string that getPathSpecMatched reports for a connection, because the
        // coroutine looks options up by that exact key; other keys are never consulted.
        synchronized (isMonitor) {
            checkReleased();
            return imp().putOptions(pathSpec, options);
        }
    }

    public PbOptional<WebServerAuthWebFilterOptions> removeOptions(String pathSpec) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().removeOptions(pathSpec);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public HttpAuthenticate getChallenge() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getChallenge();
        }
    }

    /**
     * A null challenge is rejected inside Imp before any state changes.
     */
    public void setChallenge(HttpAuthenticate challenge) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setChallenge(challenge);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public HttpAuthenticateList getAdditionalChallenges() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAdditionalChallenges();
        }
    }

    public void setAdditionalChallenges(HttpAuthenticateList additionalChallenges) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setAdditionalChallenges(additionalChallenges);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private WebServerAuthWebFilter.Imp imp() {
        // The cast holds because the only constructor hands an Imp to super.
        return (WebServerAuthWebFilter.Imp) imp;
    }

    // =================================================================================================================

    private static final class Imp extends WebServerFilter.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthWebFilter.Imp.class);

        /**
         * Assigned to a connection when the filter is disabled and no user is set yet; it is taken
         * at construction and cleaned up in onReleaseImpl.
         */
        private final UsrSuperUser fixSuperUser;
        /**
         * Retained in the constructor and balanced by the cleanup in onReleaseImpl, so the
         * caller's own reference stays unaffected.
         */
        private final UsrAuthAuthenticator fixAuthenticator;

        /**
         * Defaults to false, so a new filter lets every request without a user through as the
         * super user until setEnabled(true) is called.
         */
        private boolean extEnabled;
        /**
         * Mutated under the monitor by putOptions and removeOptions and read by coroutines through
         * get with the matched path spec.
         */
        private final WebServerAuthWebFilterOptionsMap.Builder extOptionsMap = WebServerAuthWebFilterOptionsMap.Builder.newInstance();
        /**
         * Has no initial value; a challenge has to be set before any request reaches the
         * unauthorized branch, where encode is called on it.
         */
        private HttpAuthenticate extChallenge;
        /**
         * Starts empty; each entry becomes one extra WWW-Authenticate header after the main
         * challenge.
         */
        private HttpAuthenticateList extAdditionalChallenges = HttpAuthenticateList.getEmptyInstance();

        public Imp(UsrAuthAuthenticator authenticator, TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerAuthWebFilter.class, anchorFactory);

            // fixSuperUser
            this.fixSuperUser = UsrStdSuperUserEntity.instance.get().getUser();

            // fixAuthenticator
            this.fixAuthenticator = References.retain(authenticator);
        }

        // -------------------------------------------------------------------------------------------------------------

        public boolean isEnabled() {
            synchronized (isMonitor) {
                checkReleased();
                return extEnabled;
            }
        }

        public void setEnabled(boolean enabled) {
            synchronized (isMonitor) {
                checkReleased();
                extEnabled = enabled;
            }
        }

        // -------------------------------------------------------------------------------------------------------------

        public PbOptional<WebServerAuthWebFilterOptions> putOptions(String pathSpec, WebServerAuthWebFilterOptions options) {
            synchronized (isMonitor) {
                checkReleased();
                return extOptionsMap.put(pathSpec, options);
            }
        }

        public PbOptional<WebServerAuthWebFilterOptions> removeOptions(String pathSpec) {
            synchronized (isMonitor) {
                checkReleased();
                return extOptionsMap.remove(pathSpec);
            }
        }

        // -------------------------------------------------------------------------------------------------------------

        public HttpAuthenticate getChallenge() {
            synchronized (isMonitor) {
                checkReleased();
                return extChallenge;
            }
        }

        public void setChallenge(HttpAuthenticate challenge) {
            // The argument check runs before the lock and release check, so a null is rejected
            // even on a released filter.
            PbArguments.checkNotNull(challenge, "challenge");
            synchronized (isMonitor) {
                checkReleased();
                extChallenge = challenge;
            }
        }

        // -------------------------------------------------------------------------------------------------------------

        public HttpAuthenticateList getAdditionalChallenges() {
            synchronized (isMonitor) {
                checkReleased();
                return extAdditionalChallenges;
            }
        }

        public void setAdditionalChallenges(HttpAuthenticateList additionalChallenges) {
            PbArguments.checkNotNull(additionalChallenges, "additionalChallenges");
            synchronized (isMonitor) {
                checkReleased();
                extAdditionalChallenges = additionalChallenges;
            }
        }

        // =============================================================================================================

        @Override
        protected WebServerFilter.PassCoroutine newPassCoroutineImpl(Signalable scheduleSignalable, WebServerConnection connection) {
            // One coroutine per connection; its per-request state lives in the coroutine, while
            // settings come from this Imp.
            return new PassCoroutineImpl(scheduleSignalable, connection);
        }

        /**
         * Keeps the progress of one request across repeated processImpl runs, so the header is
         * parsed and authentication is started at most once.
         */
        private class PassCoroutineImpl extends WebServerFilter.PassCoroutine {

            // fix: -> WebServerAuthWebFilter.Imp
            // ext: .
            // int: -

            private boolean intAuthenticateDone;
            /**
             * Null means the header has not been examined yet; afterwards it holds the findFirst
             * result, empty when no Basic header exists.
             */
            private PbOptional<HttpAuthBasicAuthorization> intBasicAuthorization;
            /**
             * Null until authentication starts; later runs reuse the same pending result, which
             * releaseImpl unregisters and cleans up.
             */
            private ReferenceCountedFutureResult<UsrUser, PbException> intAuthenticateResult;

            /**
             * Makes the cleanup in releaseImpl happen once even if release is invoked again.
             */
            private boolean intReleased;

            private PassCoroutineImpl(Signalable scheduleSignalable, WebServerConnection connection) {
                super(scheduleSignalable, connection);
            }

            /**
             * Checks run in a fixed order: Basic credentials, an existing connection user, the
             * global flag, then per-path options, and finally a 401; setResult(true) lets the
             * request pass and false stops it. Example: no Authorization header, filter enabled,
             * matched path spec "/pub" mapped to options with enabled false: the header check
             * finds nothing, there is no user, the flag is true, the options come from the map,
             * and their false flag lets the request pass without a user.
             */
            protected void processImpl() {
                String trsMethod = "processImpl";

                // ---------------------------------------------------------------------------------------------------------
                // check AuthenticateDone

                if (!intAuthenticateDone) {

                    // -----------------------------------------------------------------------------------------------------
                    // check BasicAuthorization

                    if (intBasicAuthorization == null) {
                        try {
                            // A malformed Authorization header throws PbParsingException and ends
                            // the request with 400; an absent header gives an empty optional
                            // instead.
                            intBasicAuthorization = HttpAuthBasicAuthorization.findFirst(fixConnection.getRequestHeaders());
                        } catch (PbParsingException e) {
                            isTrs.appendExceptionNotable(getClass(), trsMethod, "Decoding basic authorization header failed.", e);
                            fixConnection.setResponseStatus(HttpStatusCode.BAD_REQUEST);
                            fixConnection.sendUtf8String("Parsing the Authorization header failed.");
                            setResult(false);
                            return;
                        }
                    }

                    // Without Basic credentials the whole block is skipped and only the later
                    // checks decide.
                    if (intBasicAuthorization.isPresent()) {

                        // -------------------------------------------------------------------------------------------------
                        // Authenticate

                        if (intAuthenticateResult == null) {
                            UsrAuthBackendNameAndUserName backendNameAndUserName;
                            try {
                                // The Basic user name carries both the backend name and the user
                                // name; a name that cannot be parsed ends the request with 400 and
                                // the parse message as body.
                                backendNameAndUserName = UsrAuthBackendNameAndUserName.parse(intBasicAuthorization.get().getUsername().toString());
                            } catch (PbParsingException e) {
                                isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                                fixConnection.setResponseStatus(HttpStatusCode.BAD_REQUEST);
                                fixConnection.sendUtf8String(e.getMessage());
                                setResult(false);
                                return;
                            }

                            final UsrPassword password;
                            try {
                                // A password that UsrPassword rejects also ends the request with
                                // 400 rather than 401.
                                password = UsrPassword.fromStringOrFail(intBasicAuthorization.get().getPassword().toString()).getOrThrow();
                            } catch (PbException e) {
                                isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                                fixConnection.setResponseStatus(HttpStatusCode.BAD_REQUEST);
                                fixConnection.sendUtf8String(e.getMessage());
                                setResult(false);
                                return;
                            }

                            // Authentication is asynchronous; the originator of the request is
                            // passed on to the authenticator along with the credentials.
                            intAuthenticateResult = fixAuthenticator.authenticate(
                                    backendNameAndUserName.getUserName(), password, backendNameAndUserName.getBackendName(),
                                    fixConnection.getRequestOriginator());

                            // Registering the schedule signalable gets this coroutine run again
                            // once the result ends; releaseImpl removes the registration.
                            intAuthenticateResult.addEndSignalable(fixScheduleSignalable);
                        }

                        // Returns without a result so that processImpl can continue from here on
                        // its next run.
                        if (!intAuthenticateResult.isEnd()) {
                            return;
                        }

                        // -------------------------------------------------------------------------------------------------
                        // Get AuthenticateResult

                        UsrUser user;
                        try {
                            // A failed authentication surfaces as a PbException from get and is
                            // treated like no user, so the request falls through to the remaining
                            // checks instead of being refused at once.
                            user = intAuthenticateResult.get();
                        } catch (PbException e) {
                            isTrs.appendFmt(getClass(), trsMethod, "User authentication failed.", e);
                            user = null;
                        }

                        // The finally cleans up the local user reference after setUser on both
                        // paths; cleanupNullable covers the failed case, where user is null.
                        try {
                            if (user != null) {
                                fixConnection.setUser(user);
                                isTrs.appendFmt(getClass(), trsMethod, "User assigned via basic authorization. User: %s, URL: %s", user.getKey().toDisplayText(),
                                        fixConnection.getIri(false));

                                setResult(true);
                                return;
                            }
                        } finally {
                            References.cleanupNullable(user);
                        }
                    }
                    // Reached only when no user was assigned from credentials, so later runs skip
                    // the header and authentication steps.
                    intAuthenticateDone = true;
                }

                // ---------------------------------------------------------------------------------------------------------
                // check user

                PbOptional<UsrUser> user = fixConnection.getUser();
                // The optional returned by getUser is cleaned up after the check, whether or not a
                // user was present.
                try {
                    if (user.isPresent()) {
                        setResult(true);
                        return;
                    }
                } finally {
                    References.cleanup(user);
                }

                // ---------------------------------------------------------------------------------------------------------
                // check enabled

                if (!Imp.this.extEnabled) {
                    // With the filter disabled, a request that has no user is given the super user
                    // and passes.
                    fixConnection.setUser(fixSuperUser);
                    isTrs.appendFmt(getClass(), trsMethod, "Super user assigned. URL: %s", fixConnection.getIri(false));
                    setResult(true);
                    return;
                }

                // ---------------------------------------------------------------------------------------------------------
                // get options

                WebServerAuthWebFilterOptions options = WebServerAuthWebFilterOptions.getDefaultInstance();

                // Without a matched path spec or map entry, the default options apply, whose flag
                // is true and therefore requires authentication.
                PbOptional<String> pathSpecMatched = fixConnection.getPathSpecMatched();
                if (pathSpecMatched.isPresent()) {
                    PbOptional<WebServerAuthWebFilterOptions> pathSpecOptions = Imp.this.extOptionsMap.get(pathSpecMatched.get());
                    if (pathSpecOptions.isPresent()) {
                        options = pathSpecOptions.get();
                    }
                }

                // ---------------------------------------------------------------------------------------------------------
                // check options.enabled

                if (!options.isEnabled()) {
                    setResult(true);
                    return;
                }

                // ---------------------------------------------------------------------------------------------------------
                // unauthorized response

                isTrs.appendFmt(getClass(), trsMethod, "Unauthorized access denied. URL: %s", fixConnection.getIri(false));

                // setResponseHeader places the main challenge first; the extras are added after it
                // with addResponseHeader so that none of them replaces it.
                fixConnection.setResponseHeader("WWW-Authenticate", Imp.this.extChallenge.encode());
                if (!Imp.this.extAdditionalChallenges.isEmpty()) {
                    for (var challenge : Imp.this.extAdditionalChallenges) {
                        fixConnection.addResponseHeader("WWW-Authenticate", challenge.encode());
                    }
                }

                // The 401 status together with the challenge headers asks the client to send
                // credentials.
                fixConnection.setResponseStatus(HttpStatusCode.UNAUTHORIZED);
                fixConnection.sendUtf8String("Unauthorized");

                setResult(false); // denies access to further filters
            }

            // =========================================================================================================

            @Override
            protected boolean releaseImpl() {
                // The guard keeps the unregistering and cleanup to a single time, while
                // super.releaseImpl below still runs on every call.
                if (!intReleased) {
                    // intAuthenticateResult
                    if (intAuthenticateResult != null) {
                        intAuthenticateResult.removeEndSignalable(fixScheduleSignalable);
                        References.cleanup(intAuthenticateResult);
                    }

                    intReleased = true;
                }
                return super.releaseImpl();
            }

        }

        // =============================================================================================================

        @Override
        protected void onReleaseImpl() {

            // fixSuperUser
            References.cleanup(fixSuperUser);

            // fixAuthenticator
            References.cleanup(fixAuthenticator);

            // super
            super.onReleaseImpl();
        }

    }

}
