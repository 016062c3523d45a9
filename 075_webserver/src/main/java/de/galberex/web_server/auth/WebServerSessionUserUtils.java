/*
 * Static helpers that read, set and remove the user stored in a web server session. Each
 * HttpSession variant obtains a WebServerSession through WebServerSessionUtils.getSession and
 * cleans it up in a finally block, so the reference is released even when the session call throws.
 * The request variants that read or remove a user use getSession(false) and do nothing when no
 * session exists. The set variants call getSession(), which creates one.
 */
package de.galberex.web_server.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerSession;
import de.galberex.web_server.WebServerSessionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class WebServerSessionUserUtils {

    // HttpSession
    public static PbOptional<UsrUser> getUser(final HttpSession httpSession) {
        final WebServerSession session = WebServerSessionUtils.getSession(httpSession);
        try {
            // The finally block runs after the return value has been computed, so the user is read
            // before the session wrapper is cleaned up.
            return session.getUser();
        } finally {
            PbRcReferences.cleanup(session);
        }
    }

    public static PbOptional<UsrUser> getUser(final HttpServletRequest request) {
        PbArguments.checkNotNull(request, "request");
        // This passes false so that a request without a session yields empty instead of creating a
        // session only to read it.
        final HttpSession httpSession = request.getSession(false);
        if (httpSession == null) {
            return PbOptional.empty();
        }
        return getUser(httpSession);
    }

    public static void setUser(final HttpSession httpSession, final PbOptional<UsrUser> user) {
        final WebServerSession session = WebServerSessionUtils.getSession(httpSession);
        try {
            session.setUser(user);
        } finally {
            PbRcReferences.cleanup(session);
        }
    }

    public static void setUser(final HttpSession httpSession, final UsrUser user) {
        final WebServerSession session = WebServerSessionUtils.getSession(httpSession);
        try {
            session.setUser(user);
        } finally {
            PbRcReferences.cleanup(session);
        }
    }

    /**
     * This returns whatever WebServerSession.trySetUser reports, after cleaning up the wrapper.
     */
    public static boolean trySetUser(final HttpSession httpSession, final UsrUser user) {
        final WebServerSession session = WebServerSessionUtils.getSession(httpSession);
        try {
            return session.trySetUser(user);
        } finally {
            PbRcReferences.cleanup(session);
        }
    }

    public static void removeUser(final HttpSession httpSession) {
        // Setting an empty optional is how the user is removed.
        setUser(httpSession, PbOptional.empty());
    }

    // HttpServletRequest
    public static void setUser(final HttpServletRequest request, final PbOptional<UsrUser> user) {
        PbArguments.checkNotNull(request, "request");
        // A present user is stored, which may create a session. An empty one only removes the user
        // from an existing session.
        if (user.isPresent()) {
            setUser(request, user.get());
        } else {
            removeUser(request);
        }
    }

    public static void setUser(final HttpServletRequest request, final UsrUser user) {
        PbArguments.checkNotNull(request, "request");
        // request.getSession() creates a session if needed, so the user is always stored
        // somewhere.
        setUser(request.getSession(), user);
    }

    public static boolean trySetUser(final HttpServletRequest request, final UsrUser user) {
        PbArguments.checkNotNull(request, "request");
        return trySetUser(request.getSession(), user);
    }

    public static void removeUser(final HttpServletRequest request) {
        PbArguments.checkNotNull(request, "request");
        // When no session exists there is no stored user to remove, so the method returns without
        // creating a session.
        final HttpSession httpSession = request.getSession(false);
        if (httpSession == null) {
            return;
        }
        removeUser(httpSession);
    }

}
