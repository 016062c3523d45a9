/*
 * Stamps each newly created HTTP session with a last access time, giving the timeout filter a
 * baseline, and traces session creation and destruction on its own trace stream. The listener is
 * reference counted under SORT, and onRelease cleans up the trace stream.
 */
package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.servlet.ServletModule;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

public class SessionTimeoutSessionListener extends BaseReferenceCountedObject implements HttpSessionListener {

	/**
	* The sort of {@link SessionTimeoutSessionListener}.
	*/
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(ServletModule.INSTANCE, SessionTimeoutSessionListener.class);

	private final TraceStream trs = Trace.newStream("SESSION_TIMEOUT_SESSION_LISTENER");

	/**
	* Constructs a new Session Timeout Session Listener.
	*/
	public SessionTimeoutSessionListener() {
		super(SessionTimeoutSessionListener.SORT);
	}

	/**
	 * @see jakarta.servlet.http.HttpSessionListener#sessionCreated(jakarta.servlet.http.HttpSessionEvent)
	 */
	@Override
	public void sessionCreated(HttpSessionEvent sessionEvent) {
		PbArguments.checkNotNull(sessionEvent, "sessionEvent");

		HttpSession session = sessionEvent.getSession();
		long accessTime = SessionTimeoutUtils.getTimestampNow();
		// Without this value the filter falls back to the time of the request, so the time between
		// creation and the first request would not count toward the timeout.
		SessionTimeoutUtils.setLastAccess(session, accessTime);

		this.trs.append(getClass(), "sessionCreated", String.format("Session created (Id: %s, Last Access: %d)", session.getId(), accessTime));
	}

	/**
	 * @see jakarta.servlet.http.HttpSessionListener#sessionDestroyed(jakarta.servlet.http.HttpSessionEvent)
	 */
	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		PbArguments.checkNotNull(sessionEvent, "sessionEvent");

		// Destruction is only traced; the last access attribute is not touched here.
		this.trs.append(getClass(), "sessionDestroyed", String.format("Session destroyed (Id: %s)", sessionEvent.getSession().getId()));
	}

	/**
	* @see de.galberex.pb.rc.PbRcBaseObject#onRelease()
	*/
	@Override
	protected void onRelease() {
		// The trace stream is cleaned up before super.onRelease completes the release of this
		// object.
		References.cleanup(this.trs);

		super.onRelease();
	}

}
