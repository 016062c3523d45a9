package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import javax.servlet.http.HttpSession;

/**
 * Utility functions for the session timeout handling functionality.
 */
public final class SessionTimeoutUtils {

    /**
     * Must equal SessionTimeoutServletFilter.LAST_ACCESS_ATTRIBUTE_NAME, as both name the same
     * session attribute.
     */
    private final static String LAST_ACCESS_ATTRIBUTE_NAME = SessionTimeoutServletFilter.class.getName() + ".lastAccess";

    // ------------------------------------------------------------------------------------------

    /**
     * Returns the current timestamp (measured in milliseconds) based on
     * the most precise available system timer.
     *
     * @return Current timestamp (measured in milliseconds).
     */
    public static long getTimestampNow() {
        // nanoTime has an arbitrary origin and may be negative; values are only meaningful as
        // differences within one JVM, e.g. 3500000000 ns becomes 3500 ms.
        return System.nanoTime() / 1000000l;
    }

    /**
     * Returns the timestamp (measured in milliseconds) of the last access
     * on the specified <code>HttpSession</code>. When the timestamp is not
     * available, an empty optional will be returned.
     *
     * @param session
     *                       <code>HttpSession</code> for which the last
     *                       access timestamp should be returned.
     * @return Timestamp (measured in milliseconds) of the last access.
     */
    public static PbOptional<Long> getLastAccess(final HttpSession session) {
        PbArguments.checkNotNull(session, "session");

        final Object lastAccessObj;
        // Interned id gives one lock object per session id across threads, so reads and writes of
        // the attribute in these methods are serialised.
        synchronized (session.getId().intern()) {
            lastAccessObj = session.getAttribute(LAST_ACCESS_ATTRIBUTE_NAME);
        }

        // Any non-Long value under the attribute name is treated as absent.
        if (lastAccessObj instanceof Long) {
            return PbOptional.of((Long) lastAccessObj);
        }
        return PbOptional.empty();
    }

    /**
     * Sets the timestamp (measured in milliseconds) on the specified
     * <code>HttpSession</code>. When the specified timestamp is not
     * present the attribute is removed from the session. An optional
     * containing the old timestamp will be returned.
     *
     * @param session
     *                          <code>HttpSession</code> for which the
     *                          timestamp should be stored.
     * @param lastAccess
     *                          {@link PbOptional} timestamp (measured in
     *                          milliseconds) which should be stored as
     *                          last-access timestamp.
     * @return Timestamp (measured in milliseconds) of the last access.
     */
    public static PbOptional<Long> setLastAccess(final HttpSession session, final PbOptional<Long> lastAccess) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(lastAccess, "lastAccess");

        final Object lastAccessObj;
        // Read and write happen under one lock so the returned old value is exactly the one
        // replaced.
        synchronized (session.getId().intern()) {
            lastAccessObj = session.getAttribute(LAST_ACCESS_ATTRIBUTE_NAME);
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

    /**
     * Sets the timestamp (measured in milliseconds) on the specified
     * <code>HttpSession</code>. An optional containing the old
     * timestamp will be returned.
     *
     * @param session
     *                          <code>HttpSession</code> for which the
     *                          timestamp should be stored.
     * @param lastAccess
     *                          Timestamp (measured in milliseconds)
     *                          which should be stored as last-access
     *                          timestamp.
     * @return Timestamp (measured in milliseconds) of the last access.
     */
    public static PbOptional<Long> setLastAccess(final HttpSession session, final Long lastAccess) {
        return setLastAccess(session, PbOptional.of(lastAccess));
    }

    /**
     * Sets the timestamp (measured in milliseconds) on the specified
     * <code>HttpSession</code>. An optional containing the old
     * timestamp will be returned.
     *
     * @param session
     *                          <code>HttpSession</code> for which the
     *                          timestamp should be stored.
     * @param lastAccess
     *                          Timestamp (measured in milliseconds)
     *                          which should be stored as
     *                          last-access timestamp.
     * @return Timestamp (measured in milliseconds) of the last access.
     */
    public static PbOptional<Long> setLastAccess(final HttpSession session, final long lastAccess) {
        PbArguments.checkNotNull(session, "session");

        return setLastAccess(session, Long.valueOf(lastAccess));
    }

    /**
     * Sets the timestamp (measured in milliseconds) for current system
     * time on the specified <code>HttpSession</code>.
     *
     * @param session
     *                          <code>HttpSession</code> for which the
     *                          timestamp should be stored.
     * @see #getTimestampNow()
     */
    public static void setLastAccessNow(final HttpSession session) {
        setLastAccess(session, getTimestampNow());
    }

}
