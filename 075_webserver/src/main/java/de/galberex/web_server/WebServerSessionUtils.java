package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcReferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps one retained WebServerSession per HTTP session under a single attribute key, with all
 * reads and writes of that attribute done while holding the HTTP session's monitor.
 */
public final class WebServerSessionUtils {

    /**
     * The key is prefixed with this class's name so the attribute cannot collide with other
     * attributes stored in the same HTTP session.
     */
    private static final String ATTRIBUTE = WebServerSessionUtils.class.getName() + ".INSTANCE";

    /**
     * Returns the session to join or if the session does not exist an exception
     * is thrown.
     */
    public static WebServerSession getSession(final HttpSession httpSession) {
        PbArguments.checkNotNull(httpSession, "httpSession");
        final WebServerSession session;
        // Locking the HTTP session makes the lookup and retain atomic with setSession and
        // removeSession, so a value cannot be released between reading and retaining it.
        synchronized (httpSession) {
            final Object sessionObj = httpSession.getAttribute(ATTRIBUTE);
            // A missing attribute (null) or a value of another type is treated as a broken
            // invariant, not as "no session", hence AssertionError instead of an empty result.
            if (!(sessionObj instanceof WebServerSession)) {
                throw new AssertionError("Could not get session from attributes.");
            }
            // The caller gets its own retained reference and is responsible for releasing it; the
            // attribute keeps its reference.
            session = (WebServerSession) PbRcReferences.retain((WebServerSession) sessionObj);
        }
        return session;
    }

    /**
     * Returns an optional {@code WebServerSession} depending on whether there
     * exists or there does not exist one for the current user session.
     */
    public static PbOptional<WebServerSession> getSession(final HttpServletRequest request) {
        // Passing false never creates an HTTP session, so a request without one yields empty; an
        // existing HTTP session with no attribute also yields empty.
        final HttpSession httpSession = request.getSession(false);
        if (httpSession == null) {
            return PbOptional.empty();
        }
        synchronized (httpSession) {
            if (!(httpSession.getAttribute(ATTRIBUTE) instanceof WebServerSession)) {
                return PbOptional.empty();
            }
            return PbOptional.of(getSession(httpSession));
        }
    }

    /**
     * Returns the {@code WebServerSession} of the current user session, creating
     * the HTTP session if it does not exist yet.
     */
    public static WebServerSession getSessionOrCreate(final HttpServletRequest request) {
        // Creating the HTTP session here fires the session manager's listener, which stores the
        // WebServerSession in it before the lookup below.
        final HttpSession httpSession = request.getSession(true);
        PbAsserts.assertNotNull(httpSession, "httpSession");
        return getSession(httpSession);
    }

    /**
     * Associates a session with the current user session.
     */
    static void setSession(final HttpSession httpSession, final PbOptional<WebServerSession> session) {
        // An empty optional means remove rather than store, so callers can mirror an optional
        // state onto the HTTP session.
        PbArguments.checkNotNull(session, "session");
        if (session.isPresent()) {
            setSession(httpSession, session.get());
        } else {
            removeSession(httpSession);
        }
    }

    /**
     * Associates a session with the current user session.
     */
    static void setSession(final HttpSession httpSession, final WebServerSession session) {
        // The previous value is released before the new one is stored so the attribute holds
        // exactly one reference; setting the same instance twice is balanced because the new
        // retain follows the release.
        synchronized (httpSession) {
            final Object sessionObj = httpSession.getAttribute(ATTRIBUTE);
            if (sessionObj instanceof WebServerSession) {
                PbRcReferences.cleanup((WebServerSession) sessionObj);
            }
            httpSession.setAttribute(ATTRIBUTE, PbRcReferences.retain(session));
        }
    }

    /**
     * Clears the association between a session and the current user session. This
     * method only free up the reference to the given session. The session
     * reference can not be retrieved from the current user session any longer.
     */
    static void removeSession(final HttpSession httpSession) {
        PbArguments.checkNotNull(httpSession, "httpSession");
        synchronized (httpSession) {
            final Object sessionObj = httpSession.getAttribute(ATTRIBUTE);
            // The attribute is removed before the release, so no reader holding the lock can fetch
            // a value already released.
            if (sessionObj != null) {
                httpSession.removeAttribute(ATTRIBUTE);
            }
            if (sessionObj instanceof WebServerSession) {
                PbRcReferences.cleanup((WebServerSession) sessionObj);
            }
        }
    }

    /**
     * Same as {@code setSession} but takes a {@code HttpServletRequest}.
     */
    static void setSession(final HttpServletRequest request, final PbOptional<WebServerSession> session) {
        PbArguments.checkNotNull(session, "session");
        if (session.isPresent()) {
            setSession(request, session.get());
        } else {
            removeSession(request);
        }
    }

    /**
     * Same as {@code setSession} but takes a {@code HttpServletRequest}.
     */
    static void setSession(final HttpServletRequest request, final WebServerSession session) {
        PbArguments.checkNotNull(request, "request");
        // Unlike removeSession, this calls getSession() without false, so storing creates the HTTP
        // session when needed.
        setSession(request.getSession(), session);
    }

    /**
     * Same as {@code removeSession} but takes a {@code HttpServletRequest}.
     */
    static void removeSession(final HttpServletRequest request) {
        final HttpSession httpSession = request.getSession(false);
        // Without an HTTP session there is nothing to remove.
        if (httpSession == null) {
            return;
        }
        removeSession(httpSession);
    }

    static void addSessionUpdatedSignalable(final HttpSession httpSession) {
        // intentionally empty
    }

    static void removeSessionUpdatedSignalable(final HttpSession httpSession) {
        // intentionally empty
    }

    private WebServerSessionUtils() {
        // do nothing
    }

}
