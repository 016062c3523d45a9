/*
 * Reference-counted session listener that stamps each new session with the current
 * SessionTimeoutUtils timestamp, so the filter's first check of that session finds a stored
 * last-access value. It also traces session creation and destruction.
 */
package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.servlet.ServletModule;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Performs basic operations for the timeout handling (e.g.
 * {@link SessionTimeoutUtils#setLastAccess(HttpSession, long)}).
 */
public class SessionTimeoutSessionListener extends PbRcBaseObject implements HttpSessionListener {

    /**
     * Sort handed to the PbRcBaseObject constructor, tied to ServletModule.INSTANCE.
     */
    public final static PbRcObjectSort SORT = PbRcObjectSort.newInstance(ServletModule.INSTANCE,
            SessionTimeoutSessionListener.class);

    private final TraceStream trs = Trace.newStream("SESSION_TIMEOUT_SESSION_LISTENER");

    public SessionTimeoutSessionListener() {
        super(SORT);
    }

    @Override
    public void sessionCreated(final HttpSessionEvent sessionEvent) {
        PbArguments.checkNotNull(sessionEvent, "sessionEvent");

        final HttpSession session = sessionEvent.getSession();

        final long accessTime = SessionTimeoutUtils.getTimestampNow();
        // Uses the same monotonic millisecond clock as the filter, so both sides compare like
        // values.
        SessionTimeoutUtils.setLastAccess(session, accessTime);

        trs.append(this.getClass(), "sessionCreated",
                String.format("Session created (Id: %s, Last Access: %d)", session.getId(), accessTime));
    }

    @Override
    public void sessionDestroyed(final HttpSessionEvent sessionEvent) {
        PbArguments.checkNotNull(sessionEvent, "sessionEvent");

        // Destruction is only traced; no timeout state is changed here.
        trs.append(this.getClass(), "sessionDestroyed",
                String.format("Session destroyed (Id: %s)", sessionEvent.getSession().getId()));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
     */
    @Override
    protected void onRelease() {
        // Releases the trace stream reference before the base class finishes its own release.
        PbRcReferences.cleanup(this.trs);

        super.onRelease();
    }

}
