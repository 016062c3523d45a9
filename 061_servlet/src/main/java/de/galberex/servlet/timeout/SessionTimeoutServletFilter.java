/*
 * Enforces an inactivity timeout on existing HTTP sessions and reports timing to the client
 * through two cookies. init builds SessionTimeoutOptions from the text-encoded "config" init
 * parameter, and doFilter asserts that this has happened before it does anything. For each
 * request, doFilter reads the session's stored last-access millisecond value and invalidates the
 * session once the configured interval has passed. Otherwise it refreshes that value, unless the
 * URI is on the ignore list. Once past the casts, it adds the serverTime and sessionExpiredTime
 * cookies and passes the request down the chain, whether the try block finishes, returns early or
 * throws. SessionTimeoutSessionListener writes the first last-access value through the same
 * SessionTimeoutUtils attribute.
 */
package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Validates whether a <code>HttpSession</code> is not more used for a
 * configured time and destroys the session when necessary. The last-access
 * time is set to the current timestamp (measured in milliseconds) unless
 * the request URI is contained in
 * {@link SessionTimeoutOptions#getIgnoreAtAccessUrls()}.
 */
public final class SessionTimeoutServletFilter implements Filter {

    /**
     * Attribute name under which SessionTimeoutUtils stores the Long last-access value; it must
     * equal the private constant there, which is built the same way.
     */
    public final static String LAST_ACCESS_ATTRIBUTE_NAME = SessionTimeoutServletFilter.class.getName()
            + ".lastAccess";

    /**
     * Both fields are null until init and again after destroy; doFilter asserts they are set.
     */
    private TraceStream trs = null;
    private SessionTimeoutOptions config = null;

    // ------------------------------------------------------------------------------------------

    @Override
    public void init(final FilterConfig filterConfig)
            throws ServletException {
        PbArguments.checkNotNull(filterConfig, "filterConfig");

        this.trs = Trace.newStream("SESSION_TIMEOUT_SERVLET_FILTER");

        final String configStr = filterConfig.getInitParameter("config");
        // Converts the parameter text to UTF-8 bytes and decodes them as a text-encoded store,
        // from which the options are restored.
        final PbStore configStore = PbStore.decodeFromTextBuffer(PbBuffer.copyOf(PbStrings.toUtf8(configStr)));
        this.config = SessionTimeoutOptions.restore(configStore);
    }

    @Override
    public void destroy() {
        this.config = null;
        this.trs = null;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(response, "response");
        PbArguments.checkNotNull(chain, "chain");
        PbAsserts.assertNotNull(this.trs, "trs");
        PbAsserts.assertNotNull(this.config, "config");

        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        final String requestUri = httpRequest.getRequestURI();
        final String remoteAddr = httpRequest.getRemoteAddr();
        // Passing false keeps the filter from creating a session; requests without one only
        // receive the cookies.
        final HttpSession session = httpRequest.getSession(false);

        // Milliseconds from System.nanoTime divided by 1000000, so this is a monotonic count
        // rather than wall-clock time; the serverTime cookie and the expiry cookie use the same
        // clock.
        final long accessTime = SessionTimeoutUtils.getTimestampNow();
        long lastAccessTime = accessTime;

        final Cookie serverTimeCookie = new Cookie("serverTime", Long.toString(accessTime));
        serverTimeCookie.setPath("/");
        serverTimeCookie.setMaxAge(-1);

        final Cookie sessionExpiredTimeCookie = new Cookie("sessionExpiredTime", "");
        sessionExpiredTimeCookie.setPath("/");
        // Max age 0 tells the client to delete any earlier sessionExpiredTime cookie; it becomes a
        // browser-session cookie (-1) only when a deadline is computed below.
        sessionExpiredTimeCookie.setMaxAge(0);

        try {
            if (session != null) {
                final PbOptional<Long> sessionLastAccess = SessionTimeoutUtils.getLastAccess(session);
                if (sessionLastAccess.isPresent()) {
                    // Without a stored value this request counts as the last access, so the check
                    // below cannot expire the session.
                    lastAccessTime = sessionLastAccess.get();
                }

                trs.append(this.getClass(), "doFilter", String.format("URL: %s, From: %s, Last Access: %d ms",
                        requestUri, remoteAddr, lastAccessTime));

                if (config.getMaxInactiveInterval().isPresent()) {
                    // Seconds times 1000l is a long multiplication, so large intervals do not
                    // overflow int. Example: last access 10000 and interval 300 give 310000; a
                    // request at 400000 yields 310000 - 400000 < 0, and the session is
                    // invalidated.
                    final long lastTimeout = lastAccessTime + (config.getMaxInactiveInterval().get().intValue() * 1000l);
                    sessionExpiredTimeCookie.setValue(Long.toString(lastTimeout));
                    sessionExpiredTimeCookie.setMaxAge(-1);
                    if ((lastTimeout - accessTime) < 0) {
                        trs.append(this.getClass(), "doFilter",
                                String.format(
                                        "Session timeout detected. Session will be invalidated. "
                                                + "(URL: %s, From: %s, Last Access: %d ms)",
                                        requestUri, remoteAddr, lastAccessTime));
                        session.invalidate();
                        // Returning inside try still runs finally, so the cookies carry the
                        // expired deadline and the request continues down the chain without a
                        // last-access update.
                        return;
                    }
                }

                // Ignored URIs are compared case-insensitively against the whole request URI. They
                // leave the stored last access untouched, so such requests do not extend the
                // session and the cookie keeps the deadline from the earlier access.
                if (!config.getIgnoreAtAccessUrls().containsIgnoreCase(requestUri)) {
                    trs.append(this.getClass(), "doFilter", String.format("URL: %s, From: %s, New Access: %d ms",
                            requestUri, remoteAddr, accessTime));
                    SessionTimeoutUtils.setLastAccess(session, accessTime);

                    if (config.getMaxInactiveInterval().isPresent()) {
                        final long newTimeout = accessTime + (config.getMaxInactiveInterval().get().intValue() * 1000l);
                        sessionExpiredTimeCookie.setValue(Long.toString(newTimeout));
                        sessionExpiredTimeCookie.setMaxAge(-1);
                    }
                } else {
                    trs.append(this.getClass(), "doFilter", "Received to be ignored URI: " + requestUri);
                }
            }
        } finally {
            // finally runs on every path through the try, including the early return and
            // exceptions, so the cookies are added and the chain is invoked in each of those
            // cases.
            httpResponse.addCookie(serverTimeCookie);
            httpResponse.addCookie(sessionExpiredTimeCookie);
            chain.doFilter(request, response);
        }
    }

}
