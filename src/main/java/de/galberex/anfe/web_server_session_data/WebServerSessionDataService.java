/*
 * Keeps one login-data record per web server session, keyed by session id. The outer
 * reference-counted class forwards every call to an inner Imp under its own monitor after
 * checkReleased. Imp retains the WebServer and owns a Task that registers for session-update
 * signals. On each run the task drops records whose session is gone and adds default records for
 * new sessions. Reads and writes succeed only while the web server still holds a session with the
 * same id that equals the caller's session. Releasing the outer object halts the task and then
 * cleans up Imp, which unregisters from the web server and releases it and the trace stream.
 */
package de.galberex.anfe.web_server_session_data;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.authentication.LoginData;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerSession;

import java.util.HashMap;
import java.util.Iterator;

public final class WebServerSessionDataService extends BaseReferenceCountedObject {

	/**
	 * This reference of counted objects sort describes the {@link WebServerSessionDataService} class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerSessionDataService.class);

	/**
	 * Creates a new instance of the class {@link WebServerSessionDataService}.
	 *
	 * @param webServer the web server to use, cannot be {@code null}
	 * @return the new instance, never {@code null}
	 */
	public static WebServerSessionDataService newInstance(WebServer webServer) {
		// Passes an empty anchor factory, so no trace anchor is completed now; completeAnchor can
		// supply one later.
		return newInstance(webServer, PbOptional.<TraceAnchorFactory>empty());
	}

	/**
	 * Creates a new instance of the class {@link WebServerSessionDataService}.
	 *
	 * @param webServer     the web server to use, cannot be {@code null}
	 * @param anchorFactory the anchor factory to use, cannot be {@code null}
	 * @return the new instance, never {@code null}
	 */
	public static WebServerSessionDataService newInstance(WebServer webServer, TraceAnchorFactory anchorFactory) {
		return newInstance(webServer, PbOptional.of(anchorFactory));
	}

	/**
	 * Creates a new instance of the class {@link WebServerSessionDataService}.
	 *
	 * @param webServer     the web server to use, cannot be {@code null}
	 * @param anchorFactory the anchor factory to use, cannot be {@code null}
	 * @return the new instance, never {@code null}
	 */
	public static WebServerSessionDataService newInstance(WebServer webServer, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new WebServerSessionDataService(webServer, anchorFactory);
	}

	/**
	 * Owned by this object and cleaned up in onRelease; every public method reaches the session
	 * map only through it.
	 */
	private final Imp imp;

	private WebServerSessionDataService(WebServer webServer, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.imp = Imp.newInstance(webServer, anchorFactory);
	}

	/**
	 * Hooks Imp's trace stream under the given anchor factory, typically used when the instance
	 * was created without one.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Empty when the session is unknown to the web server or does not match its stored session;
	 * otherwise the recorded login data, which is the default instance until setLoginData stores
	 * another.
	 */
	public PbOptional<LoginData> getLoginData(WebServerSession session) {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getLoginData(session);
		}
	}

	public boolean setLoginData(WebServerSession session, LoginData loginData) {
		synchronized (isMonitor) {
			checkReleased();
			return imp.setLoginData(session, loginData);
		}
	}

	@Override
	protected void onRelease() {
		// Imp.halt calls checkReleased on Imp, so it must run before the Imp reference is cleaned
		// up.
		imp.halt();
		References.cleanup(imp);
	}

	static final class Imp extends BaseReferenceCountedObject {

		/**
		 * This reference of counted objects sort describes the {@link WebServerSessionDataService.Imp} class.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * start runs only after the constructor has finished, so the task's closure and function
		 * see a fully built Imp.
		 */
		public static Imp newInstance(WebServer webServer, PbOptional<TraceAnchorFactory> anchorFactory) {
			final Imp newInstance = new Imp(webServer, anchorFactory);
			newInstance.start();
			return newInstance;
		}

		/**
		 * Per-instance trace stream; its parent anchor factory is also handed to the web server in
		 * the constructor.
		 */
		private final TraceStream isTrs = Trace.newStream(WebServerSessionDataService.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final WebServer fixWebServer;
		/**
		 * Session id to record; read and changed only while holding isMonitor, both from callers
		 * and from the task.
		 */
		private final HashMap<String, DataRecord> intDataRecords = new HashMap<>();

		private Imp(WebServer webServer, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			checkNotNull(webServer, "webServer");
			checkNotNull(anchorFactory, "anchorFactory");
			// Without a factory the stream stays unanchored until completeAnchor is called.
			if (anchorFactory.isPresent())
				anchorFactory.get().createAndComplete(isTrs);
			// The retained reference is released in onRelease, after the signalable has been
			// removed.
			fixWebServer = References.retain(webServer);
			fixWebServer.completeAnchor(isTrs.parentAnchorFactory());
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public PbOptional<LoginData> getLoginData(WebServerSession session) {
			checkNotNull(session, "session");
			synchronized (isMonitor) {
				checkReleased();
				// The looked-up optional is cleaned up in the finally block on every path,
				// including the early returns below.
				final PbOptional<WebServerSession> sessionLookedUp = fixWebServer.getSession(session.getId());
				try {
					if (!sessionLookedUp.isPresent())
						return PbOptional.empty();
					// A different session object that reuses the same id is rejected, so stale
					// session handles cannot read another session's data.
					if (!sessionLookedUp.get().equals(session))
						return PbOptional.empty();
					DataRecord dataRecord;
					dataRecord = intDataRecords.get(session.getId());
					// The task may not have run since this session appeared, so the record is
					// created lazily here as well.
					if (dataRecord == null) {
						dataRecord = new DataRecord();
						intDataRecords.put(session.getId(), dataRecord);
					}
					return PbOptional.of(dataRecord.getLoginData());
				} finally {
					References.cleanup(sessionLookedUp);
				}
			}
		}

		/**
		 * Returns false and stores nothing for an unknown or mismatched session; returns true once
		 * loginData replaces the record's value.
		 */
		public boolean setLoginData(WebServerSession session, LoginData loginData) {
			checkNotNull(session, "session");
			checkNotNull(loginData, "loginData");
			synchronized (isMonitor) {
				checkReleased();
				final PbOptional<WebServerSession> sessionLookedUp = fixWebServer.getSession(session.getId());
				try {
					if (!sessionLookedUp.isPresent())
						return false;
					if (!sessionLookedUp.get().equals(session))
						return false;
					DataRecord dataRecord;
					dataRecord = intDataRecords.get(session.getId());
					if (dataRecord == null) {
						dataRecord = new DataRecord();
						intDataRecords.put(session.getId(), dataRecord);
					}
					dataRecord.setLoginData(loginData);
					return true;
				} finally {
					References.cleanup(sessionLookedUp);
				}
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				// Undoes the registration made in TaskFunc.run, so the web server stops signalling
				// a task whose owner is being released.
				fixWebServer.removeSessionsUpdatedSignalable(isTask.asSignalable());
				References.cleanup(fixWebServer);
				References.cleanup(isTrs);
			}
		}

		/**
		 * The closure is set before scheduling so the first run is bound to this Imp.
		 */
		private void start() {
			isTask.setClosure(this);
			isTask.schedule();
		}

		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();
					// Registration happens inside run, so the task is signalled whenever the web
					// server's session set changes, and each signal triggers another
					// synchronization pass.
					fixWebServer.addSessionsUpdatedSignalable(isTask.asSignalable());
					final ReferenceCountedObjectMap<String, WebServerSession> sessions = fixWebServer.getSessions();
					try {
						// Removal goes through the iterator, because removing from the map while
						// iterating its key set would throw ConcurrentModificationException.
						for (final Iterator<String> it = intDataRecords.keySet().iterator(); it.hasNext(); ) {
							if (!sessions.containsKey(it.next()))
								it.remove();
						}
						// After both loops the map's keys match the web server's current session
						// ids exactly, and new sessions start with default login data.
						for (final WebServerSession session : sessions.values()) {
							if (!intDataRecords.containsKey(session.getId()))
								intDataRecords.put(session.getId(), new DataRecord());
						}
					} finally {
						References.cleanup(sessions);
					}
				}
			}

		}

	}

	/**
	 * loginData is never null: it starts as LoginData.getDefaultInstance(), and the setter rejects
	 * null.
	 */
	private static final class DataRecord {

		private LoginData loginData = LoginData.getDefaultInstance();

		public DataRecord() {
		}

		public LoginData getLoginData() {
			return loginData;
		}

		public void setLoginData(LoginData loginData) {
			checkNotNull(loginData, "loginData");
			this.loginData = loginData;
		}

	}

}
