/*
 * Serves event log exports over the REST web server. When started, it registers a connection queue
 * for GET and POST requests on a fixed export path, and each task run drains that queue. A
 * connection whose user holds the required permissions goes to a coroutine kept in a pending list;
 * other users get an access-denied response. The coroutine parses export options from the request,
 * picks a remote backend by name or the local backend, and drives an
 * EventLogExportDownloadConnection whose end and error signals wake the task. On release the path
 * is unregistered first, then the retained services are released.
 */
package de.galberex.anfe.event_log.export;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class EventLogExportWebService extends AsyncHaltTaskTemplate {

	private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, EventLogExportWebService.class);

	//**********************************************************************************************************************************************

	public static EventLogExportWebService newInstance(final WebServerRequestQueueRegistrar registrar,
			final UserManagement userManagement, final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
		// This method's reference to imp is released in every case, including when the constructor
		// throws.
		try {
			return new EventLogExportWebService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	//**********************************************************************************************************************************************

	private EventLogExportWebService(final Imp imp) {
		super(SORT, imp);
	}

	//**********************************************************************************************************************************************

	private final static class Imp extends AsyncHaltTaskTemplate.Imp {

		private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Minimum rights for an export: API access plus read access to monitoring mode, checked
		 * against the user's permissions with includes.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setApi(AccessPrivilege.ACCESS)
				.setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();
		/**
		 * Registered for both GET and POST, and matched by suffix in runImpl.
		 */
		private static final String GET_POST = "/app/monitor/eventlog/export/v0";

		//******************************************************************************************************************************************

		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		//******************************************************************************************************************************************

		private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();

		//******************************************************************************************************************************************

		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		//******************************************************************************************************************************************

		private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement, final BackendsService backendsService,
				final TraceAnchorFactory anchorFactory) {
			super(SORT, EventLogExportWebService.class, anchorFactory);
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");

			// Each service is retained for the lifetime of this object and released in
			// onReleaseImpl, with its trace anchor completed under this task's parent anchor
			// factory.
			this.fixRegistrar = References.retain(registrar);
			this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
		}

		//******************************************************************************************************************************************

		@Override
		protected void startImpl() {
			super.startImpl();

			this.isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET_POST);
			// Requests are accepted only in the REST API request domain and land in intQueue; the
			// alertable registration lets a filled queue wake the task.
			this.fixRegistrar.addRequestQueue(GET_POST, ImmutableSet.of(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
					WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{RestApi.WEB_SERVER_REQUEST_DOMAIN}), this.intQueue);
			this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		//******************************************************************************************************************************************

		@Override
		protected void onReleasePreparationImpl() {
			this.isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET_POST);
			// Unregistered in release preparation, before onReleaseImpl releases the queue and the
			// registrar, so the registrar stops delivering into the queue before it is released.
			this.fixRegistrar.removeRequestQueue(GET_POST);

			super.onReleasePreparationImpl();
		}

		//******************************************************************************************************************************************

		@Override
		protected void onReleaseImpl() {
			References.cleanup(this.intQueue);
			References.cleanup(this.fixRegistrar);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixBackendsService);

			super.onReleaseImpl();
		}

		//******************************************************************************************************************************************

		@Override
		public void runImpl() {
			for (;;) {
				// Polls until the queue is empty. Each polled connection is released after
				// handling, so anything needing it longer, such as the export coroutine, retains
				// its own reference.
				final PbOptional<WebServerConnection> connection = this.intQueue.poll();
				try {
					if (!connection.isPresent()) {
						break;
					}

					final String uri = connection.get().getUri();
					// Suffix match against the registered path; any other URI delivered here is
					// answered as an unimplemented function.
					if (uri.endsWith(GET_POST)) {
						handleExportRequest(connection.get());
					} else {
						RestResponseUtils.completeWithUnimplementedFunction(connection.get(), this.isTrs, getClass(), "runImpl", uri);
					}
				} finally {
					References.cleanup(connection);
				}
			}

			// Registered again after the drain, so that connections arriving later wake the task
			// for another run.
			this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

			// While running, pending coroutines are processed and may stay pending. Once a halt is
			// requested, the list is processed with the assertion that it empties, and the task is
			// then halted.
			if (!this.extHalt) {
				this.intPendingNoExceptCoroutineList.processAll();
			} else {
				this.intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
				haltTask();
			}
		}

		//******************************************************************************************************************************************

		private void handleExportRequest(final WebServerConnection connection) {
			PbArguments.checkNotNull(connection, "connection");

			// The lookup result is an optional passed to User.getPermissions as is, and it is
			// released whether or not access is granted.
			final PbOptional<User> user = this.fixUserManagement.lookup(connection.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				if (!permissions.includes(GET_PERMISSIONS)) {
					RestResponseUtils.completeWithAccessDenied(connection, this.isTrs, getClass(), "handleExportRequest", GET_POST);
					return;
				}
			} finally {
				References.cleanup(user);
			}

			// Access granted: the response is produced later by the coroutine, not here.
			this.intPendingNoExceptCoroutineList.add(new ExportEventLogCoroutine(connection));
		}

		//******************************************************************************************************************************************

		final private class ExportEventLogCoroutine extends PbNoExceptCoroutine<PbVoid> {

			//**************************************************************************************************************************************

			private final WebServerConnection fixConnection;

			//**************************************************************************************************************************************

			private EventLogExportDownloadConnection intEventLogExportDownloadConnection;

			//**************************************************************************************************************************************

			public ExportEventLogCoroutine(final WebServerConnection connection) {
				// Retained because runImpl releases its own reference as soon as
				// handleExportRequest returns; releaseImpl releases this one.
				this.fixConnection = References.retain(connection);
			}

			//**************************************************************************************************************************************

			protected void processImpl() {
				// Parsed on every processImpl call but used only while the download connection is
				// still null. A missing request parameter maps to null, which fromHttpParameters
				// turns into an empty optional.
				final EventLogExportOptions exportOptions = EventLogExportOptions.fromHttpParameters(
						parameter -> this.fixConnection.getRequestParameterValue(parameter).orElse(null));

				// The download connection is created once; later calls only check whether it has
				// ended.
				if (this.intEventLogExportDownloadConnection == null) {
					final Backend<?, ?> backend;
					if (exportOptions.getBackendName().isPresent()) {
						// A name that getBackend does not resolve falls back to the local backend,
						// the same as when no name is given.
						final PbOptional<RemoteBackend> remoteBackend = EventLogExportWebService.Imp.this.fixBackendsService.getBackend(
								exportOptions.getBackendName().get());
						try {
							if (remoteBackend.isPresent()) {
								// Its own reference: remoteBackend's is released below, backend's after the download starts.
								backend = References.retain(remoteBackend.get());
							} else {
								backend = EventLogExportWebService.Imp.this.fixBackendsService.getLocalBackend();
							}
						} finally {
							References.cleanup(remoteBackend);
						}
					} else {
						backend = EventLogExportWebService.Imp.this.fixBackendsService.getLocalBackend();
					}
					try {
						final FileDownloadConnection fileDownloadConnection = FileDownloadConnection.newInstance(this.fixConnection,
								EventLogExportWebService.Imp.this.isTrs.parentAnchorFactory());
						try {
							this.intEventLogExportDownloadConnection = EventLogExportDownloadConnection.newInstance(
									EventLogExportWebService.Imp.this.isTrs.parentAnchorFactory(), backend, fileDownloadConnection, exportOptions);
							// End and error both signal the task, so it runs again and processes
							// the pending list, which calls back into this coroutine.
							this.intEventLogExportDownloadConnection.addEndSignalable(EventLogExportWebService.Imp.this.isTask.asSignalable());
							this.intEventLogExportDownloadConnection.addErrorSignalable(EventLogExportWebService.Imp.this.isTask.asSignalable());
						} finally {
							// This method's reference to the file download connection is released
							// once it has been handed to the export connection.
							References.cleanup(fileDownloadConnection);
						}
					} finally {
						References.cleanup(backend);
					}
				}

				// Returning without a result keeps the coroutine pending; only isEnd completes it,
				// an error signal alone does not.
				if (!this.intEventLogExportDownloadConnection.isEnd()) {
					return;
				}

				setResult(PbVoid.getInstance());
			}

			//**************************************************************************************************************************************

			@Override
			protected boolean releaseImpl() {
				References.cleanup(this.fixConnection);
				// Nullable because the coroutine may be released before processImpl ever created
				// the download connection.
				References.cleanupNullable(this.intEventLogExportDownloadConnection);

				return super.releaseImpl();
			}
		}
	}
}
