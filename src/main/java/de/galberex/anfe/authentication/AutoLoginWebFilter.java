/*
 * Lets every web request through a request queue, but first logs the connection in as the super
 * user when the web application server's authentication is disabled and the connection has no
 * user. The public factories build an Imp, hand it to the filter wrapper, and then drop the
 * factory's own reference to it. Imp retains the server, user management and session data service,
 * and releases them in onReleaseImpl before calling the superclass. In pass, the super user's
 * previous login data is copied before the new login is recorded, and that copy is stored in the
 * connection's session.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_server_session_data.WebServerSessionDataService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerRequestQueueFilter;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * Filter to automatically log in the super user if the authentication of the
 * web application server is disabled and the connection has no user yet.
 */
public final class AutoLoginWebFilter extends WebServerRequestQueueFilter {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, AutoLoginWebFilter.class);

    /**
     * Overload with no parent trace anchor factory; it passes an empty PbOptional to the general
     * factory.
     */
    public static AutoLoginWebFilter newInstance(WebServerRequestQueueRegistrar _requestQueueRegistrar,
            WebApplicationServer _webServerService, UserManagement _userManagement, WebServerSessionDataService _sessionDataService) {
        return newInstance(_requestQueueRegistrar, _webServerService, _userManagement, _sessionDataService, PbOptional.empty());
    }

    /**
     * Wraps the given parent anchor factory in a PbOptional and delegates to the general factory.
     */
    public static AutoLoginWebFilter newInstance(WebServerRequestQueueRegistrar _requestQueueRegistrar,
            WebApplicationServer _webServerService, UserManagement _userManagement, WebServerSessionDataService _sessionDataService,
            TraceAnchorFactory parentAnchorFactory) {
        return newInstance(_requestQueueRegistrar, _webServerService, _userManagement, _sessionDataService,
                PbOptional.of(parentAnchorFactory));
    }

    public static AutoLoginWebFilter newInstance(WebServerRequestQueueRegistrar _requestQueueRegistrar,
            WebApplicationServer _webServerService, UserManagement _userManagement, WebServerSessionDataService _sessionDataService,
            PbOptional<TraceAnchorFactory> parentAnchorFactory) {
        AutoLoginWebFilter.Imp imp
                = new AutoLoginWebFilter.Imp(_requestQueueRegistrar, _webServerService, _userManagement, _sessionDataService, parentAnchorFactory);
        // The finally releases the reference to imp created here, whether or not the constructor
        // throws.
        try {
            return new AutoLoginWebFilter(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AutoLoginWebFilter(AutoLoginWebFilter.Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends WebServerRequestQueueFilter.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, AutoLoginWebFilter.Imp.class);

        private final WebApplicationServer fixWebServerService;
        private final UserManagement fixUserManagement;
        private final WebServerSessionDataService fixWebServerSessionDataService;

        public Imp(WebServerRequestQueueRegistrar _requestQueueRegistrar,
                WebApplicationServer _webServerService, UserManagement _userManagement, WebServerSessionDataService _webServerSessionDataService,
                PbOptional<TraceAnchorFactory> parentAnchorFactory) {
            // The superclass sets up isTrs, whose parent anchor factory the completeAnchor calls
            // below read.
            super(SORT, AutoLoginWebFilter.class, _requestQueueRegistrar, parentAnchorFactory);

            // Null arguments fail here, before any reference is retained, so this failure leaves
            // nothing to release.
            PbArguments.checkNotNull(_webServerService, "webServerService");
            PbArguments.checkNotNull(_userManagement, "userManagement");
            PbArguments.checkNotNull(_webServerSessionDataService, "webServerSessionDataService");

            // Each dependency is retained for this filter's lifetime, and its trace anchor is
            // completed from the same parent anchor factory as this filter's.
            fixWebServerService = References.retain(_webServerService);
            fixWebServerService.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(_userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixWebServerSessionDataService = References.retain(_webServerSessionDataService);
            fixWebServerSessionDataService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected boolean pass(WebServerConnection webServerConnection) {
            PbArguments.checkNotNull(webServerConnection, "connection");

            // With authentication enabled, nothing is changed and the request still passes.
            if (!fixWebServerService.getAuthentication().isEnabled()) {
                // The optional user is cleaned up in the finally below, even if the login steps
                // throw.
                final PbOptional<UsrUser> genericUser = webServerConnection.getUser();
                try {
                    // A connection that already has a user is left untouched.
                    if (!genericUser.isPresent()) {
                        isTrs.appendFmt(getClass(), "run", "Logging in automatically as super user. URI: %s", webServerConnection.getUri());
                        final SuperUser su = fixUserManagement.superUser();
                        webServerConnection.setUser(su.genericUser());

                        // keep the previous login data before this login is recorded
                        final LoginData loginData = LoginData.Builder.newInstance()
                                .setLastLogin(su.getLastLogin())
                                .setLastFailedLogin(su.getLastFailedLogin())
                                .setFailedLogins(su.getFailedLogins())
                                .build();
                        // Recording happens only after the snapshot above, so the session receives
                        // the login before this one rather than this one.
                        su.recordLastLogin();
                        // The failure count is cleared here, while the snapshot still holds the
                        // count from before this login.
                        su.resetLoginFailures();

                        // A session is created if the connection has none, so the login data
                        // always has a place to go.
                        fixWebServerSessionDataService.setLoginData(webServerConnection.sessionOrCreateSession(), loginData);
                    }
                } finally {
                    References.cleanup(genericUser);
                }

            }
            // The filter never blocks a request: each call that completes without an exception
            // lets the request pass.
            return true;
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the three references retained in the constructor before the superclass
            // releases its own state.
            References.cleanup(fixWebServerService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixWebServerSessionDataService);
            super.onReleaseImpl();
        }
    }
}
