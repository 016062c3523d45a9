/*
 * Records login information for a session on its first request: it looks up the session's user,
 * copies that user's last login, last failed login and failed-login count into login data, updates
 * the user's login records, and stores the copied data on the session. The public filter only
 * locks its monitor, checks it is not released and forwards calls to a private reference-counted
 * implementation. That implementation retains the user management and session data services and
 * keeps an options map keyed by path spec. For each connection it creates a pass coroutine, and
 * every path through that coroutine that returns normally sets the result to true.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.usr.std.UsrStdSuperUserEntity;
import de.galberex.usr.super_user.UsrSuperUser;
import de.galberex.usr.super_user.UsrSuperUserEntity;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerFilter;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSession;

/**
 * A web filter to enable the recording of login information.
 * 
 * <p>
 * This will apply once after a new session was created.
 */
public final class AnfeLoginRecordingWebFilter extends WebServerFilter {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, AnfeLoginRecordingWebFilter.class);

    /**
     * The finally block drops the creator's reference to the implementation whether construction
     * succeeds or throws, so only what the filter keeps of it stays alive.
     */
    public static AnfeLoginRecordingWebFilter newInstance(final UserManagement userManagement, final WebServerSessionDataService webServerSessionDataService, TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(userManagement, webServerSessionDataService, anchorFactory);

        try {
            return new AnfeLoginRecordingWebFilter(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnfeLoginRecordingWebFilter(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Locks the filter's monitor and checks release before forwarding, and the implementation then
     * locks its own monitor for the map update; the result is whatever the options map's put
     * returns for this path spec.
     */
    public PbOptional<WebServerAuthWebFilterOptions> putOptions(final String pathSpec, final WebServerAuthWebFilterOptions options) {
        synchronized (this.isMonitor) {
            this.checkReleased();

            return imp().putOptions(pathSpec, options);
        }
    }

    /**
     * Uses the same locking and release check as putOptions, and returns what the options map's
     * remove returns.
     */
    public PbOptional<WebServerAuthWebFilterOptions> removeOptions(final String pathSpec) {
        synchronized (this.isMonitor) {
            this.checkReleased();

            return imp().removeOptions(pathSpec);
        }
    }


    private Imp imp() {
        return (Imp) this.imp;
    }


    /**
     * Owns the shared state of the filter: the super-user reference, the options map and the two
     * retained services, all released in onReleaseImpl.
     */
    private static final class Imp extends WebServerFilter.Imp {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

        /**
         * Obtained once, when the implementation is created, from the standard super-user entity,
         * and cleaned up when the implementation is released.
         */
        private final UsrSuperUser fixSuperUser =
            ((UsrSuperUserEntity) UsrStdSuperUserEntity.instance.get()).getUser();
        private final WebServerAuthWebFilterOptionsMap.Builder extOptionsMap = WebServerAuthWebFilterOptionsMap.Builder.newInstance();
        private final UserManagement fixUserManagement;
        private final WebServerSessionDataService fixWebServerSessionDataService;

        public Imp(final UserManagement userManagement, final WebServerSessionDataService webServerSessionDataService, TraceAnchorFactory anchorFactory) {
            super(SORT, AnfeLoginRecordingWebFilter.class, anchorFactory);

            // Each service is retained before use so it stays valid for the implementation's
            // lifetime; completeAnchor then ties its tracing to this filter's parent anchor
            // factory.
            this.fixUserManagement = References.retain(userManagement);
            this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixWebServerSessionDataService = References.retain(webServerSessionDataService);
            this.fixWebServerSessionDataService.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        public PbOptional<WebServerAuthWebFilterOptions> putOptions(final String pathSpec, final WebServerAuthWebFilterOptions options) {
            synchronized (this.isMonitor) {
                this.checkReleased();

                return this.extOptionsMap.put(pathSpec, options);
            }
        }

        public PbOptional<WebServerAuthWebFilterOptions> removeOptions(final String pathSpec) {
            synchronized (this.isMonitor) {
                this.checkReleased();

                return this.extOptionsMap.remove(pathSpec);
            }
        }


        @Override
        protected WebServerFilter.PassCoroutine newPassCoroutineImpl(final Signalable scheduleSignalable,
            final WebServerConnection connection) {
            return new PassCoroutineImpl(scheduleSignalable, connection);
        }

        /**
         * Drops the references this implementation holds before the base class finishes its own
         * release.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(this.fixSuperUser);
            References.cleanup(this.fixUserManagement);
            References.cleanup(this.fixWebServerSessionDataService);

            super.onReleaseImpl();
        }


        private class PassCoroutineImpl extends PassCoroutine {
            private PassCoroutineImpl(final Signalable scheduleSignalable,
                final WebServerConnection connection) {
                super(scheduleSignalable, connection);
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // The session optional is cleaned up in the outermost finally, so it is released
                // on every exit, early returns included.
                final PbOptional<WebServerSession> sessionOptional = this.fixConnection.getSession();

                try {
                    if (!sessionOptional.isPresent()) {
                        this.setResult(true);
                        return;
                    }

                    // Sessions that already existed are skipped, so a login is recorded only once
                    // per session.
                    if (!sessionOptional.get().isNew()) { // record login info only if new session
                        this.setResult(true);
                        return;
                    }

                    // Reference-counted, so it gets its own finally block for cleanup.
                    final PbRcOptional<UsrUser> userOptional = sessionOptional.get().getUser2();

                    try {
                        if (!userOptional.isPresent()) { // session has no user
                            this.setResult(true);
                            return;
                        }

                        final PbOptional<User> anfeUserOptional = fixUserManagement.lookup(userOptional.get());

                        try {

                            // Users the user management does not know are passed through without
                            // any change.
                            if (!anfeUserOptional.isPresent()) { // only update statistics for users known to AnyNode-FE
                                this.setResult(true);
                                return;
                            }

                            // Order matters: the snapshot is built before the two updates below,
                            // so it holds the user's values as they stood before this login.
                            final LoginData loginData = LoginData.Builder.newInstance()
                                .setLastLogin(anfeUserOptional.get().getLastLogin())
                                .setLastFailedLogin(anfeUserOptional.get().getLastFailedLogin())
                                .setFailedLogins(anfeUserOptional.get().getFailedLogins())
                                .build();

                            anfeUserOptional.get().recordLastLogin();
                            anfeUserOptional.get().resetLoginFailures();

                            Imp.this.isTrs.appendFmt(this.getClass(), trsMethod, "User login was recorded. URI: %s", this.fixConnection.getUri());

                            // The pre-update snapshot is attached to the session, where the
                            // session data service can return it later.
                            fixWebServerSessionDataService.setLoginData(sessionOptional.get(), loginData);
                        } finally {
                            // Cleanup runs innermost first, so the looked-up user is released
                            // before the session's user and the session.
                            References.cleanup(anfeUserOptional);
                        }
                    } finally {
                        References.cleanup(userOptional);
                    }
                } finally {
                    References.cleanup(sessionOptional);
                }

                // Reached only after a login was recorded; each skip above has already set the
                // same result and returned.
                this.setResult(true);
            }

            /**
             * Adds nothing to the base class release and only returns its result.
             */
            @Override
            protected boolean releaseImpl() {
                return super.releaseImpl();
            }
        }
    }
}
