/*
 * Lets a web request whose connection has no user yet adopt the user of an existing web server
 * session, named by the request's authorizationId parameter. The public factories build a private
 * Imp and hand it to the superclass filter, and the request queue machinery then calls Imp.pass
 * for each connection. Imp holds a retained reference to the web server for its session lookups
 * and releases it when it is itself released. The filter never rejects a request; it only attaches
 * a user when a matching session is found.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerRequestQueueFilter;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.web_server.WebServerSession;

public final class AuthenicationIdLoginWebFilter extends WebServerRequestQueueFilter {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AuthenicationIdLoginWebFilter.class);

    public static AuthenicationIdLoginWebFilter newInstance(WebServerRequestQueueRegistrar registrar,
            WebServer webserver) {
        return newInstance(registrar, webserver, PbOptional.empty());
    }

    public static AuthenicationIdLoginWebFilter newInstance(WebServerRequestQueueRegistrar registrar,
            WebServer webserver, TraceAnchorFactory anchorFactory) {
        return newInstance(registrar, webserver, PbOptional.of(anchorFactory));
    }

    public static AuthenicationIdLoginWebFilter newInstance(WebServerRequestQueueRegistrar registrar,
            WebServer webserver, PbOptional<TraceAnchorFactory> anchorFactory) {
        Imp imp = new Imp(registrar, webserver, anchorFactory);
        try {
            return new AuthenicationIdLoginWebFilter(imp);
        } finally {
            // The finally drops the factory's local reference to imp whether or not the
            // constructor throws, so only references taken by the superclass keep imp alive.
            References.cleanup(imp);
        }
    }

    private AuthenicationIdLoginWebFilter(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends WebServerRequestQueueFilter.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AuthenicationIdLoginWebFilter.Imp.class);

        private final WebServer fixWebserver;

        public Imp(WebServerRequestQueueRegistrar registrar, WebServer webserver,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT, AuthenicationIdLoginWebFilter.class, registrar, anchorFactory);
            PbArguments.checkNotNull(webserver, "webserver");

            this.fixWebserver = References.retain(webserver);
            // Links the web server's trace anchor to this filter's parent anchor factory once the
            // web server is retained.
            this.fixWebserver.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        @Override
        protected boolean pass(WebServerConnection connection) {
            PbArguments.checkNotNull(connection, "connection");

            // Connections that already carry a user are left untouched; only an absent user starts
            // the session lookup.
            PbOptional<UsrUser> genericUser = connection.getUser();
            try {
                if (!genericUser.isPresent()) {
                    String sessionId = connection.getRequestParameterValue("authorizationId").orElse(null);
                    if (sessionId != null) {
                        PbOptional<WebServerSession> session = fixWebserver.getSession(sessionId);
                        try {
                            if (session.isPresent()) {
                                this.isTrs.appendFmt(getClass(), "run", "Session found. Authorization ID: %s",
                                        sessionId);

                                // References.set swaps the held reference for the session's user,
                                // so the finally below cleans up that user instead of the original
                                // empty optional.
                                genericUser = References.set(genericUser, session.get().getUser());
                                connection.setUser(genericUser);
                            } else {
                                // An unknown authorization ID is only traced as notable; the
                                // request still passes without a user.
                                this.isTrs.setNotable();
                                this.isTrs.appendFmt(getClass(), "run", "Session not found. Authorization ID: %s",
                                        sessionId);
                            }
                        } finally {
                            References.cleanup(session);
                        }
                    }
                }
            } finally {
                References.cleanup(genericUser);
            }

            // Always true, so the request continues whether or not a user was attached.
            return true;
        }

        @Override
        protected void onReleaseImpl() {
            // The web server is released before the superclass releases its own state.
            References.cleanup(fixWebserver);
            super.onReleaseImpl();
        }
    }
}
