/*
 * Serves GET requests on one fixed path and checks each caller's media-recording permission. It
 * validates the "file" and optional "backendName" parameters, then hands each accepted request to
 * a MediaRecordingDownloadConnection bound to the chosen backend. The public class is a
 * reference-counted wrapper that passes anchor completion to an inner Imp and, on release, halts
 * it and cleans it up. Imp registers a connection queue with the registrar when it is built. Its
 * task is woken by that queue and by ending downloads; each run drains the queue, then drops
 * finished connections, all under Imp's monitor.
 */
package de.galberex.anfe.media_recording;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.res.ResNameComponent;

public final class MediaRecordingDownloadService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, MediaRecordingDownloadService.class);

	/**
	 * Convenience overload for callers without a trace anchor; it passes an empty optional, so the
	 * anchor can still be supplied later through completeAnchor.
	 */
	public static MediaRecordingDownloadService newInstance(
			WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService) {
		return MediaRecordingDownloadService.newInstance(registrar, userManagement, backendsService, PbOptional.empty());
	}

	public static MediaRecordingDownloadService newInstance(
			WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService,
			TraceAnchorFactory anchorFactory) {
		return MediaRecordingDownloadService.newInstance(registrar, userManagement, backendsService, PbOptional.of(anchorFactory));
	}

	/**
	 * Every overload ends here; the Imp, and with it the path registration and task wiring, is
	 * created inside the private constructor.
	 */
	public static MediaRecordingDownloadService newInstance(
			WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new MediaRecordingDownloadService(registrar, userManagement, backendsService, anchorFactory);
	}

	private final Imp imp;

	private MediaRecordingDownloadService(
			WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		this.imp = Imp.newInstance(registrar, userManagement, backendsService, anchorFactory);
	}

	/**
	 * Checked against this wrapper's released state under its monitor before the anchor is
	 * forwarded to Imp.
	 */
	public void completeAnchor(
			TraceAnchorFactory anchorFactory) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Imp's task is halted before the wrapper gives up its reference, so no further task run
	 * starts once this wrapper is released.
	 */
	@Override
	protected void onRelease() {
		this.imp.halt();
		References.cleanup(this.imp);
	}

	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		private static final String HTTP_PATH_SPEC = "/app/monitor/callhistory/recording/v0";

		/**
		 * start is called only after the constructor has returned, so the task closure and queue
		 * subscription refer to a fully built Imp.
		 */
		public static Imp newInstance(
				WebServerRequestQueueRegistrar registrar,
				UserManagement userManagement,
				BackendsService backendsService,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp instance = new Imp(registrar, userManagement, backendsService, anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * Trace stream whose parent anchor factory is passed to every collaborator, web connection
		 * and download connection, so their traces nest under this service.
		 */
		private final TraceStream isTrs;
		private final Task isTask;
		/**
		 * The fix-prefixed collaborators are retained in the constructor and each is cleaned up
		 * exactly once in onRelease.
		 */
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Receives the web connections the registrar routes to HTTP_PATH_SPEC; the task polls it.
		 */
		private final WebServerConnectionQueue intQueue;
		/**
		 * Downloads still in progress; each entry is removed by processPendingConnections once it
		 * reports its end.
		 */
		private final ReferenceCountedObjectList.Builder<MediaRecordingDownloadConnection> intConnections;

		private Imp(
				WebServerRequestQueueRegistrar registrar,
				UserManagement userManagement,
				BackendsService backendsService,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			this.isTrs = Trace.newStream(MediaRecordingDownloadService.class);
			this.isTask = Task.newInstance(new TaskFunc());

			// With no factory here, the trace stream stays unanchored until completeAnchor is
			// called.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}

			this.intQueue = WebServerConnectionQueue.newInstance();
			this.intConnections = ReferenceCountedObjectList.Builder.newInstance();

			this.fixRegistrar = References.retain(registrar);
			this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());

			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());

			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());

			this.isTrs.appendFmt(this.getClass(), "", "Adding request handler for URL \"%s\".",
					HTTP_PATH_SPEC);
			// Accepts only GET and only requests in the REST API domain; matching connections are
			// delivered into intQueue.
			this.fixRegistrar.addRequestQueue(HTTP_PATH_SPEC,
					ImmutableSet.of(WebServerHttpMethod.GET),
					WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }),
					this.intQueue);
		}

		public void completeAnchor(
				TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (super.isMonitor) {

				super.checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public void halt() {
			synchronized (super.isMonitor) {
				super.checkReleased();

				this.isTask.halt();
				this.isTrs.append(this.getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * Deregisters the path first so no new connections are queued. It then detaches the task
		 * from the queue and from every live connection so their events stop waking it, and
		 * finally releases all held references.
		 */
		@Override
		protected void onRelease() {

			synchronized (super.isMonitor) {

				this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request handler for URL \"%s\".",
						HTTP_PATH_SPEC);
				this.fixRegistrar.removeRequestQueue(HTTP_PATH_SPEC);

				this.intQueue.removeCanPollAlertable(this.isTask.asAlertable());
				for (var connection : this.intConnections) {
					connection.removeEndSignalable(this.isTask.asSignalable());
				}

				this.isTrs.append(this.getClass(), "onRelease", "Release");
				References.cleanup(this.isTrs);
				References.cleanup(this.fixRegistrar);
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.fixBackendsService);
				References.cleanup(this.intQueue);
				References.cleanup(this.intConnections);
			}
		}

		/**
		 * The task runs TaskFunc when the queue signals that it can be polled.
		 */
		private void start() {
			this.isTask.setClosure(this);
			this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(
					Task task) {
				// Holding Imp's monitor for the whole run keeps it from interleaving with
				// completeAnchor, halt or onRelease.
				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();

					this.processConnectionQueue();
					this.processPendingConnections();
				}
			}

			/**
			 * Polls until the queue is empty. Every rejection uses continue inside the try blocks,
			 * so the finally clauses still clean up the connection, user and backend references
			 * for that request.
			 */
			private void processConnectionQueue() {
				for (;;) {
					final PbOptional<WebServerConnection> webserverConnection = Imp.this.intQueue.poll();
					try {
						if (!webserverConnection.isPresent()) {
							break;
						}
						webserverConnection.get().completeAnchor(Imp.this.isTrs.parentAnchorFactory());

						// The session is refreshed for each polled request, including ones
						// rejected below.
						webserverConnection.get().sessionOrCreateSession().refresh();

						// Check permissions before connecting to the backend.
						final PbOptional<UsrUser> genericUser = webserverConnection.get().getUser();
						try {
							final PbOptional<User> user = Imp.this.fixUserManagement.lookup(genericUser);
							try {
								// getPermissions takes the optional user, so a request with no
								// matched user is still judged; any privilege other than ACCESS
								// gives a 403 with a short text body.
								final Permissions permissions = User.getPermissions(user);
								if (permissions.getMediaRecording() != AccessPrivilege.ACCESS) {
									Imp.this.isTrs.setNotable();
									Imp.this.isTrs.appendFmt(this.getClass(), "run", "User has no permission to download media recordings. User: %s", User.getDisplayNameTrs(user));
									webserverConnection.get().setResponseStatus(403);
									webserverConnection.get().sendUtf8String("No permission to download media recordings.");
									continue;
								}
							} finally {
								References.cleanup(user);
							}
						} finally {
							References.cleanup(genericUser);
						}

						// A missing file parameter gives a 400 with no body.
						final String fileStr = webserverConnection.get().getRequestParameterValue("file").orElse(null);
						if (fileStr == null) {
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), "run", "No file parameter.");
							webserverConnection.get().setResponseStatus(400);
							continue;
						}
						// The value must parse as a ResNameComponent; otherwise it is a 400 and
						// the raw value is traced.
						final ResNameComponent file = ResNameComponent.fromString(fileStr).orElse(null);
						if (file == null) {
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendFmt(this.getClass(), "run", "Invalid file parameter: %s", fileStr);
							webserverConnection.get().setResponseStatus(400);
							continue;
						}

						// Stays empty when the parameter is absent or does not parse; the empty
						// name is still passed to getBackend.
						PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();
						final PbOptional<String> backendNameStr = webserverConnection.get().getRequestParameterValue("backendName");
						if (backendNameStr.isPresent()) {
							backendName = AnynodefeBackendName.fromString(backendNameStr.get());
						}
						// Prints "-" when no backend name was parsed, so the trace line below is
						// never blank.
						final String backensNameTrsStr = backendName.toString("-");
						final PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend(backendName);
						try {
							if (!backend.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.appendFmt(this.getClass(), "run", "Invalid backendName parameter: %s", backensNameTrsStr);
								webserverConnection.get().setResponseStatus(400);
								continue;
							}

							// From here the download connection owns the web connection's
							// response; this loop sends nothing more for the request.
							final MediaRecordingDownloadConnection connection = MediaRecordingDownloadConnection.newInstance(
									backend.get().anynodeBackend(),
									webserverConnection.get(),
									file,
									Imp.this.isTrs.parentAnchorFactory());
							try {
								// The end signal wakes the task so processPendingConnections can
								// drop the finished connection; the local reference is cleaned up
								// in finally, and the list entry keeps the connection tracked.
								connection.addEndSignalable(Imp.this.isTask.asSignalable());
								Imp.this.intConnections.add(connection);
							} finally {
								References.cleanup(connection);
							}

						} finally {
							References.cleanup(backend);
						}

					} finally {
						References.cleanup(webserverConnection);
					}
				}
				// Re-subscribes the task to the queue after draining, as start did, so later
				// requests wake it again.
				Imp.this.intQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());
			}

			/**
			 * Removes through the iterator any connection whose isEnd is true; unfinished
			 * downloads stay for a later run.
			 */
			private void processPendingConnections() {
				for (var it = Imp.this.intConnections.iterator(); it.hasNext();) {
					final MediaRecordingDownloadConnection connection = it.next();
					if (connection.isEnd()) {
						it.remove();
					}
				}
			}
		}
	}
}
