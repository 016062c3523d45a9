package de.galberex.anfe.authentication;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerRequestQueueFilter;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * The auto login web filter automatically logs in all incoming HTTP requests as
 * super user, if the web server doesn't have the authentication set to enabled.
 */
public final class AutoLoginWebFilter extends WebServerRequestQueueFilter {

    /**
     * The object sort
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort
            .newInstance(AnfeModule.INSTANCE, AutoLoginWebFilter.class);

    /**
     * Creates a new instance
     *
     * @param webServerRequestQueueRegistrar the registrar
     * @param webServerService the webServerService
     * @param userManagement the user management
     * @param webServerSessionDataService the web server session data service
     * @param anchorFactory the (optional) anchor factory
     * @return The instance, never <code>null</code>
     */
    public static AutoLoginWebFilter newInstance(
            final WebServerRequestQueueRegistrar webServerRequestQueueRegistrar,
            WebApplicationServer webServerService,
            UserManagement userManagement,
            WebServerSessionDataService webServerSessionDataService,
            final TraceAnchorFactory anchorFactory) {

        // The Imp is created with its own reference; the filter takes another in its constructor,
        // so this local one is dropped in the finally block even if construction throws.
        Imp imp = new Imp(webServerRequestQueueRegistrar,
                webServerService, userManagement,
                webServerSessionDataService, anchorFactory);

        try {
            return new AutoLoginWebFilter(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    /**
     * The constructor.
     *
     * @param imp the implementation
     */
    private AutoLoginWebFilter(Imp imp) {
        super(SORT, imp);
    }

    /**
     * The implementation.
     */
    private static final class Imp extends WebServerRequestQueueFilter.Imp {

        /**
         * The object sort
         */
        public static final PbRcObjectSort SORT = PbRcObjectSort
                .newInstance(AnfeModule.INSTANCE, Imp.class);

        //<editor-fold defaultstate="collapsed" desc="Fix Service Parameter">
        /**
         * The web application server
         */
        private final WebApplicationServer fixWebServerService;

        /**
         * The user management
         */
        private final UserManagement fixUserManagement;

        /**
         * The web server session data service
         */
        private final WebServerSessionDataService fixWebServerSessionDataService;
        //</editor-fold>

        public Imp(WebServerRequestQueueRegistrar webServerRequestQueueRegistrar,
                WebApplicationServer webServerService,
                UserManagement userManagement,
                WebServerSessionDataService webServerSessionDataService,
                TraceAnchorFactory anchorFactory) {
            // All three services are checked for null only after the base class has been set up; a
            // null service throws from here.
            super(SORT, AutoLoginWebFilter.class, webServerRequestQueueRegistrar,
                    anchorFactory);
            PbArguments.checkNotNull(webServerService, "webServerService");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(webServerSessionDataService, "webServerSessionDataService");

            //<editor-fold defaultstate="collapsed" desc="Fix Service Init">
            // Fix services
            this.fixWebServerService = PbRcReferences.retain(webServerService);
            // Each service is retained first and then given this filter's anchor factory, so its
            // trace is tied to this filter.
            fixWebServerService.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = PbRcReferences.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixWebServerSessionDataService = PbRcReferences.retain(webServerSessionDataService);
            fixWebServerSessionDataService.completeAnchor(isTrs.parentAnchorFactory());
            //</editor-fold>
        }

        /**
         * Always returns true; with authentication enabled on the web application server this
         * filter does nothing and the request passes on to later filters.
         */
        protected boolean pass(WebServerConnection webServerConnection) {
            final String trsMethod = "pass";
            PbArguments.checkNotNull(webServerConnection, "connection");

            // log in automatically only if the web server has authentication disabled
            if (!fixWebServerService.getAuthentication().isEnabled()) {
                // The user reference is released in the finally block whether or not the auto
                // login runs.
                PbOptional<UsrUser> genericUser = webServerConnection.getUser();
                try {
                    // check, if there is already an authenticated user
                    if (!genericUser.isPresent()) {
                        isTrs.appendFmt(getClass(), trsMethod, "Logging in automatically as super user. URI: %s",
                                webServerConnection.getUri());
                        // authenticate as super user
                        SuperUser superUser = fixUserManagement.superUser();
                        // Every request without a user is logged in as super user while
                        // authentication is disabled, and each one updates the super user's login
                        // records.
                        webServerConnection.setUser(superUser.genericUser());

                        // now create login data
                        LoginData.Builder loginDataBuilder = LoginData.Builder.newInstance();
                        // last login date
                        loginDataBuilder.setLastLogin(superUser.getLastLogin());
                        // last failed login date
                        loginDataBuilder.setLastFailedLogin(superUser.getLastFailedLogin());
                        // count of failed logins since last login
                        loginDataBuilder.setFailedLogins(superUser.getFailedLogins());
                        // The login data holds the state from before this login, so the session
                        // sees the last login and failed logins as they were.
                        LoginData loginData = loginDataBuilder.build();
                        // set last login
                        superUser.recordLastLogin();
                        // reset failed logins
                        superUser.resetLoginFailures();

                        // write data to session
                        fixWebServerSessionDataService.setLoginData(
                                webServerConnection.sessionOrCreateSession(), loginData);
                    }
                } finally {
                    PbRcReferences.cleanup(genericUser);
                }
            }

            return true;
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the three services retained in the constructor before the base class
            // releases its own resources.
            PbRcReferences.cleanup(fixWebServerService);
            PbRcReferences.cleanup(fixUserManagement);
            PbRcReferences.cleanup(fixWebServerSessionDataService);

            super.onReleaseImpl();
        }
    }
}
