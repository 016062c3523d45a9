package de.galberex.anfe.authentication;

import de.galberex.anfe.AnfeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerRequestQueueFilter;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.WebServerSession;

/**
 * A special filter that logs in a user by the authentication ID contained in
 * the authorizationId request parameter. If the authentication ID matches an
 * existing web server session, the user of that session is set on the
 * connection.
 */
public final class AuthenicationIdLoginWebFilter extends WebServerRequestQueueFilter {

    /**
     * The object sort
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort
            .newInstance(AnfeModule.INSTANCE, AuthenicationIdLoginWebFilter.class);

    /**
     * Creates a new instance
     *
     * @param webServerRequestQueueRegistrar the registrar
     * @param fixWebserver the fix authentication Id login WebServer
     * @param anchorFactory the (optional) anchor factory
     * @return The instance, never <code>null</code>
     */
    public static AuthenicationIdLoginWebFilter newInstance(
            final WebServerRequestQueueRegistrar webServerRequestQueueRegistrar,
            WebServer fixWebserver,
            final TraceAnchorFactory anchorFactory) {
        // The Imp is created with its own reference; the filter takes another in its constructor,
        // so this local one is dropped in the finally block whether construction succeeds or
        // throws.
        Imp imp = new Imp(webServerRequestQueueRegistrar, fixWebserver, anchorFactory);
        try {
            return new AuthenicationIdLoginWebFilter(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    /**
     * The constructor.
     *
     * @param imp the implementation
     */
    private AuthenicationIdLoginWebFilter(Imp imp) {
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

        /* Fix parameter */
        private final WebServer fixWebserver;

        /**
         * The constructor.
         *
         * @param webServerRequestQueueRegistrar the webServerRequestQueueRegistrar
         * @param fixWebserver the fix authentication Id login WebServer
         * @param anchorFactory the (optional) anchor factory
         */
        public Imp(WebServerRequestQueueRegistrar webServerRequestQueueRegistrar, WebServer fixWebserver,
                TraceAnchorFactory anchorFactory) {
            super(SORT, AuthenicationIdLoginWebFilter.class, webServerRequestQueueRegistrar,
                    anchorFactory);
            PbArguments.checkNotNull(fixWebserver, "webserver");

            /* Keep parameter */
            this.fixWebserver = PbRcReferences.retain(fixWebserver);
            // Ties the web server's trace to this filter's anchor factory; the web server must
            // already be retained before this call.
            fixWebserver.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Always returns true, so requests are never blocked here; the filter only sets a user
         * when none is present yet.
         */
        protected boolean pass(WebServerConnection webServerConnection) {
            final String trsMethod = "pass";
            PbArguments.checkNotNull(webServerConnection, "connection");
            // The connection's user is fetched as a reference-counted optional and is released in
            // the outer finally, also when no lookup happens.
            PbOptional<UsrUser> genericUser = webServerConnection.getUser();
            try {
                if (!genericUser.isPresent()) {
                    // get authorization Id from request
                    String authId = webServerConnection.getRequestParameterValue("authorizationId")
                            .orElse(null);
                    // Requests without an authorizationId parameter pass unchanged with no trace
                    // entry.
                    if (authId != null) {
                        // check if AuthId maybe valid session
                        PbOptional<WebServerSession> session = fixWebserver.getSession(authId);
                        try {
                            if (session.isPresent()) {
                                isTrs.appendFmt(getClass(), trsMethod, "Session found for authorization ID.");
                                // the authentication ID is valid as session id
                                genericUser = PbRcReferences.set(genericUser, session.get().getUser());
                                webServerConnection.setUser(genericUser);
                            } else {
                                // A missing session is marked notable in the trace, but the
                                // request is still passed without a user.
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), trsMethod, "Session not found for authorization ID.");
                            }
                        } finally {
                            // The session reference is released right after the user has been
                            // taken from it.
                            PbRcReferences.cleanup(session);
                        }
                    }
                }
            } finally {
                PbRcReferences.cleanup(genericUser);
            }

            return true;
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the web server retained in the constructor before the base class releases
            // its own resources.
            PbRcReferences.cleanup(fixWebserver);

            super.onReleaseImpl();
        }
    }
}
