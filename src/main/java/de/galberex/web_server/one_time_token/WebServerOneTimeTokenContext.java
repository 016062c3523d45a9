/*
 * Holds the single-use record behind a one-time token: the path spec the token may be used for and
 * the session entity it was issued in. A timer started in the constructor asserts an end signal
 * after a fixed number of seconds, and callers can either poll that state or register a Signalable
 * for it. Every accessor locks the object's monitor and fails once the object is released.
 * Releasing it drops the retained session entity and the timer.
 */
package de.galberex.web_server.one_time_token;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Timer;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionEntity;

import java.util.concurrent.TimeUnit;

public final class WebServerOneTimeTokenContext extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = //
		ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
		WebServerOneTimeTokenContext.class);

	/**
	 * Lifetime of a token context, counted from construction, not from first use.
	 */
	private static final int END_TIMEOUT_SECS = 30;

	public static WebServerOneTimeTokenContext newInstance(
		String pathSpecExpected,
		WebServerSessionEntity sessionEntity) {
		return new WebServerOneTimeTokenContext(pathSpecExpected, sessionEntity);
	}

	private final String fixPathSpecExpected;
	private final WebServerSessionEntity fixSessionEntity;

	private final Timer fixEndTimer;

	/**
	 * Asserted by fixEndTimer when the timeout elapses; isEnd and the end signalables observe it.
	 */
	private final Signal extEndSignal = Signal.newInstance();

	private WebServerOneTimeTokenContext(
		String pathSpecExpected,
		WebServerSessionEntity sessionEntity) {
		super(SORT);

		PbArguments.checkNotNull(pathSpecExpected, "pathSpecExpected");
		PbArguments.checkNotNull(sessionEntity, "sessionEntity");

		fixPathSpecExpected = pathSpecExpected;
		// Retained so the session entity outlives the request that created the token; it is
		// released in onRelease.
		fixSessionEntity = References.retain(sessionEntity);
		fixEndTimer = Timer.newInstance(extEndSignal);
		// Starting the timer in the constructor means the 30-second window begins when the context
		// is created.
		fixEndTimer.schedule(END_TIMEOUT_SECS, TimeUnit.SECONDS);
	}

	public String getPathSpecExpected() {
		synchronized (isMonitor) {
			checkReleased();
			return fixPathSpecExpected;
		}
	}

	/**
	 * Returns the entity. Does not retain it.
	 */
	public WebServerSessionEntity sessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			return fixSessionEntity;
		}
	}

	/**
	 * Unlike sessionEntity, this retains the entity, so the caller owns one reference and must
	 * release it.
	 */
	public WebServerSessionEntity getSessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(fixSessionEntity);
		}
	}

	/**
	 * Becomes true once the 30 seconds have passed, even if the context is still held and not yet
	 * released.
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return extEndSignal.isAsserted();
		}
	}

	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extEndSignal.addSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extEndSignal.removeSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(fixSessionEntity);
		References.cleanup(fixEndTimer);

	}
}
