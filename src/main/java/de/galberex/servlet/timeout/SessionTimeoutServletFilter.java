/*
 * Enforces an inactivity limit on existing HTTP sessions and tells the client its deadline through
 * cookies. init decodes the "config" init parameter into SessionTimeoutOptions, which doFilter
 * reads for the maximum inactive interval and for the URIs that do not count as activity. destroy
 * clears both fields, so doFilter works only between init and destroy. Per request, doFilter reads
 * the stored last access through SessionTimeoutUtils, invalidates the session once its deadline
 * has passed, otherwise records the new access, and then always sets the cookies and continues the
 * chain.
 */
package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.pb.PbStrings;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

public final class SessionTimeoutServletFilter implements Filter {

	/**
	 * Session attribute key for the last access timestamp; SessionTimeoutUtils reads and writes
	 * the attribute under this key.
	 */
	public static final String LAST_ACCESS_ATTRIBUTE_NAME = SessionTimeoutServletFilter.class.getName() + ".lastAccess";

	private TraceStream trs = null;

	private SessionTimeoutOptions config = null;

	/**
	* Constructs a new Session Timeout Servlet Filter.
	*/
	public SessionTimeoutServletFilter() {
		super();
	}

	/**
	 * @see jakarta.servlet.Filter#init(jakarta.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		PbArguments.checkNotNull(filterConfig, "filterConfig");

		this.trs = Trace.newStream("SESSION_TIMEOUT_SERVLET_FILTER");

		String configStr = filterConfig.getInitParameter("config");
		PbStore configStore;
		try {
			// The parameter text is turned into UTF-8 bytes and decoded as a headerless
			// legacy-text store; a decoding failure is rethrown as ServletException, so init
			// fails.
			configStore = (PbStore) PbStoreDecode.decodeHeaderless(PbBuffer.copyOf(PbStrings.toUtf8(configStr)), PbStoreEncoding.HEADERLESS_LEGACY_TEXT).getOrThrow();
		} catch (PbException e) {
			throw new ServletException(e);
		}
		this.config = SessionTimeoutOptions.restore(configStore);
	}

	/**
	 * @see jakarta.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		this.config = null;
		this.trs = null;
	}

	/**
	 * @see jakarta.servlet.Filter#doFilter(jakarta.servlet.ServletRequest,
	 *      jakarta.servlet.ServletResponse, jakarta.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(response, "response");
		PbArguments.checkNotNull(chain, "chain");

		PbAsserts.assertNotNull(this.trs, "trs");
		PbAsserts.assertNotNull(this.config, "config");

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Fetch requested URL and remote host.

		String requestUri = httpRequest.getRequestURI();
		String remoteAddr = httpRequest.getRemoteAddr();

		// Get session but do not force session creation.

		HttpSession session = httpRequest.getSession(false);

		// Both times use the monotonic millisecond clock; with no session or no stored value,
		// lastAccessTime stays equal to accessTime and no timeout can be detected.
		long accessTime = SessionTimeoutUtils.getTimestampNow();
		long lastAccessTime = accessTime;

		Cookie serverTimeCookie = new Cookie("serverTime", Long.toString(accessTime));
		serverTimeCookie.setPath("/");
		// Max age -1 makes this a browser-session cookie; its value shares a clock with
		// sessionExpiredTime, so their difference gives the remaining milliseconds.
		serverTimeCookie.setMaxAge(-1);

		Cookie sessionExpiredTimeCookie = new Cookie("sessionExpiredTime", "");
		sessionExpiredTimeCookie.setPath("/");
		// Max age 0 deletes the cookie on the client unless a session with a configured interval
		// is found below.
		sessionExpiredTimeCookie.setMaxAge(0);

		try {
			if (session != null) {

				// Retrieve "lastAccess".

				PbOptional<Long> sessionLastAccess = SessionTimeoutUtils.getLastAccess(session);
				if (sessionLastAccess.isPresent()) {
					lastAccessTime = sessionLastAccess.get();
				}

				// Trace current access.

				this.trs.append(getClass(), "doFilter", String.format("URL: %s, From: %s, Last Access: %d ms", requestUri, remoteAddr, lastAccessTime));

				// Enable time out for a limited session.

				if (this.config.getMaxInactiveInterval().isPresent()) {
					// Example: an interval of 1800 s and a last access of 5,000 ms give a deadline
					// of 1,805,000 ms; the long factor keeps the product out of int range.
					long lastTimeout = lastAccessTime + (this.config.getMaxInactiveInterval().get().intValue() * 1000L);
					sessionExpiredTimeCookie.setValue(Long.toString(lastTimeout));
					sessionExpiredTimeCookie.setMaxAge(-1);

					// Check if a time out occurred.

					if (lastTimeout - accessTime < 0) {
						this.trs.append(getClass(), "doFilter", String.format("Session timeout detected. Session will be invalidated. (URL: %s, From: %s, Last Access: %d ms)", requestUri, remoteAddr, lastAccessTime));
						// The following return still runs the finally block, so the cookies are
						// sent and the chain continues without a session.
						session.invalidate(); // Throws an IllegalStateException if
						// already invalidated.
						return;
					}
				}

				// Update "lastAccess" in session if URI doesn't match with
				// exclusion list.

				if (!this.config.getIgnoreAtAccessUrls().containsIgnoreCase(requestUri)) {
					// Only URIs outside the ignore list count as activity; an ignored URI leaves
					// the stored time and the old deadline in the cookie unchanged.
					this.trs.append(getClass(), "doFilter", String.format("URL: %s, From: %s, New Access: %d ms", requestUri, remoteAddr, accessTime));
					SessionTimeoutUtils.setLastAccess(session, accessTime);

					if (this.config.getMaxInactiveInterval().isPresent()) {
						long newTimeout = accessTime + (this.config.getMaxInactiveInterval().get().intValue() * 1000L);
						sessionExpiredTimeCookie.setValue(Long.toString(newTimeout));
						sessionExpiredTimeCookie.setMaxAge(-1);
					}
				} else {
					this.trs.append(getClass(), "doFilter", "Received to be ignored URI: " + requestUri);
				}

			}
		} finally {
			// Cookies are added before the chain runs, since later handlers may commit the
			// response headers.
			httpResponse.addCookie(serverTimeCookie);
			httpResponse.addCookie(sessionExpiredTimeCookie);
			// Always continue.
			chain.doFilter(request, response);
		}
	}

}
