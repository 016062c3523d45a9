/*
 * Reads and writes the last access timestamp of an HTTP session as a Long attribute under the
 * filter's key. Access synchronizes on the interned session id, so equal id strings share one lock
 * and a setter's read-then-replace is not interleaved with other calls through these methods.
 */
package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import jakarta.servlet.http.HttpSession;

public final class SessionTimeoutUtils {

	private static final String LAST_ACCESS_ATTRIBUTE_NAME = SessionTimeoutServletFilter.LAST_ACCESS_ATTRIBUTE_NAME;

	// Monotonic timestamp in milliseconds, unaffected by wall clock changes.
	public static long getTimestampNow() {
		return System.nanoTime() / 1000000L;
	}
	
	public static PbOptional<Long> getLastAccess(HttpSession session) {
		PbArguments.checkNotNull(session, "session");

		Object lastAccessObj;
		synchronized (session.getId().intern()) {
			lastAccessObj = session.getAttribute(LAST_ACCESS_ATTRIBUTE_NAME);
		}
		// A missing attribute, or one of another type, gives an empty result.
		if (lastAccessObj instanceof Long) {
			return PbOptional.of((Long) lastAccessObj);
		}
		return PbOptional.empty();
	}

	public static PbOptional<Long> setLastAccess(HttpSession session, PbOptional<Long> lastAccess) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(lastAccess, "lastAccess");

		Object lastAccessObj;
		synchronized (session.getId().intern()) {
			lastAccessObj = session.getAttribute(LAST_ACCESS_ATTRIBUTE_NAME);
			// An empty optional removes the attribute; in both cases the previous Long value, if
			// there was one, is returned.
			if (lastAccess.isPresent()) {
				session.setAttribute(LAST_ACCESS_ATTRIBUTE_NAME, lastAccess.get());
			} else {
				session.removeAttribute(LAST_ACCESS_ATTRIBUTE_NAME);
			}
		}
		if (lastAccessObj instanceof Long) {
			return PbOptional.of((Long) lastAccessObj);
		}
		return PbOptional.empty();
	}

	public static PbOptional<Long> setLastAccess(HttpSession session, Long lastAccess) {
		return setLastAccess(session, PbOptional.of(lastAccess));
	}

	public static PbOptional<Long> setLastAccess(HttpSession session, long lastAccess) {
		PbArguments.checkNotNull(session, "session");
		// Delegates through the boxing overload to the optional overload.
		return setLastAccess(session, Long.valueOf(lastAccess));
	}

	public static void setLastAccessNow(HttpSession session) {
		setLastAccess(session, getTimestampNow());
	}

}
