/*
 * Serves two REST endpoints that read and change a backend's maintenance mode flag. Connections
 * for both URLs arrive on one shared queue. runImpl drains that queue, wraps each GET in a
 * GetRequestCoroutine and each PUT in a SetRequestCoroutine, and drives all pending coroutines on
 * this task. The set path receives a JSON body, reads the system identifier, acquires exclusive
 * maintenance-mode access with a token, issues an asynchronous set and answers with the value the
 * backend returns. Handlers are registered in startImpl, unregistered in onReleasePreparationImpl,
 * and the retained dependencies are released in onReleaseImpl.
 */
package de.galberex.anfe.maintenance_mode.rest;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Public handle that can only be obtained through newInstance; all request handling lives in the
 * private Imp.
 */
public final class MaintenanceModeWebService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MaintenanceModeWebService.class);


	public static MaintenanceModeWebService newInstance(WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService,
			TraceAnchorFactory anchorFactory) {
		MaintenanceModeWebService.Imp imp = new MaintenanceModeWebService.Imp(registrar, userManagement, backendsService, anchorFactory);
		try {
			return new MaintenanceModeWebService(imp);
		} finally {
			// The local reference to imp is released whether the constructor returns or throws.
			References.cleanup(imp);
		}
	}

	private MaintenanceModeWebService(MaintenanceModeWebService.Imp imp) {
		super(SORT, imp);
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Reading the mode needs no permissions, because the set is empty.
		 */
		private static final Permissions GET_PERMISSIONS =
				Permissions.getEmptyInstance();

		/**
		 * Changing the mode requires administration access.
		 */
		private static final Permissions PUT_PERMISSIONS =
				Permissions.Builder.newInstance()
						.setAdministration(AccessPrivilege.ACCESS)
						.build();

		private static final String GET = "/api/maintenanceMode/get";
		/**
		 * Min and max are both 0, so only API version 0 is accepted for get; the set endpoint has
		 * the same range.
		 */
		private static final int GET_VERSION_MIN = 0;
		private static final int GET_VERSION_MAX = 0;

		private static final String PUT_SET = "/api/maintenanceMode/set";
		private static final int SET_VERSION_MIN = 0;
		private static final int SET_VERSION_MAX = 0;

		/**
		 * Passed only to the PUT registration as its buffer size; the GET registration is given no
		 * size.
		 */
		private static final int MAX_BUFFER_SIZE = 16;
		private static final int MAX_COROUTINE_PROCESSING = 2;


		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Holds coroutines that are created but not yet finished; it persists across runImpl
		 * calls, so a request can take several runs to complete.
		 */
		private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
				PendingNoExceptCoroutineList.newInstance();
		/**
		 * One queue for both URLs; runImpl tells the requests apart by HTTP method.
		 */
		private final WebServerConnectionQueue intQueue =
				WebServerConnectionQueue.newInstance();


		private Imp(WebServerRequestQueueRegistrar registrar,
				UserManagement userManagement,
				BackendsService backendsService,
				TraceAnchorFactory anchorFactory) {
			super(SORT, MaintenanceModeWebService.class, anchorFactory);

			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");

			// Each dependency is retained here and released in onReleaseImpl, and its anchor is
			// completed from this task's parent anchor factory.
			fixRegistrar = References.retain(registrar);
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsService = References.retain(backendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
		}

		@Override
		protected void startImpl() {
			super.startImpl();

			String trsMethod = "startImpl";
			
			isTrs.appendFmt(getClass(), trsMethod,
					"Adding request handler for URL \"%s\".",
					GET);
			fixRegistrar.addRequestQueue(GET,
					ImmutableSet.of(WebServerHttpMethod.GET),
					WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
					intQueue);

			isTrs.appendFmt(getClass(), trsMethod,
					"Adding request handler for URL \"%s\".",
					PUT_SET);
			fixRegistrar.addRequestQueue(PUT_SET,
					ImmutableSet.of(WebServerHttpMethod.PUT),
					WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
					intQueue,
					PbIntUnsigned.valueOf(MAX_BUFFER_SIZE));
			// Registering the task's alertable lets it be woken when a connection can be polled.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void onReleasePreparationImpl() {
			String trsMethod = "onReleasePreparationImpl";
			isTrs.appendFmt(getClass(), trsMethod,
					"Removing request handler for URL \"%s\".",
					GET);
			// The handlers are unregistered before the base preparation step, so the registrar
			// stops routing requests to intQueue for the rest of the release.
			fixRegistrar.removeRequestQueue(GET);

			isTrs.appendFmt(getClass(), trsMethod,
					"Removing request handler for URL \"%s\".",
					PUT_SET);
			fixRegistrar.removeRequestQueue(PUT_SET);
			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// The queue is released first, then the three retained dependencies, and the base
			// class last.
			References.cleanup(intQueue);
			References.cleanup(fixRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendsService);
			super.onReleaseImpl();
		}

		@Override
		public void runImpl() {
			for (;;) {
				// An empty optional means the queue is drained and ends the loop; the finally
				// block releases the optional's reference on every pass, including that one.
				PbOptional<WebServerConnection> connection = intQueue.poll();
				try {
					if (!connection.isPresent()) {
						break;
					}

					WebServerHttpMethod method = connection.get().getMethod();

					if (method == WebServerHttpMethod.GET) {
						intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
					} else if (method == WebServerHttpMethod.PUT) {
						intPendingNoExceptCoroutineList.add(new SetRequestCoroutine(connection.get()));
					} else {
						// Any method other than GET or PUT gets an unimplemented-function response
						// for the request URI.
						RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl", connection.get().getUri());
					}
				} finally {
					References.cleanup(connection);
				}
			}

			// The alertable is added again after every drain, so the task is woken for the next
			// connection.
			intQueue.addCanPollAlertable(isTask.asAlertable());

			// Normally every pending coroutine is advanced; when halting, they are processed with
			// the expectation that the list ends up empty, and only then is the task halted.
			if (!extHalt) {
				intPendingNoExceptCoroutineList.processAll();
			} else {
				intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
				haltTask();
			}
		}

		private final class GetRequestCoroutine extends RestRequestCoroutine {

			/**
			 * Looked up on the first call only and kept for later calls; releaseRequestImpl
			 * releases it.
			 */
			private BackendEntry<?> intBackendEntry;

			GetRequestCoroutine(WebServerConnection connection) {
				super(connection,
						isTrs,
						GET,
						fixUserManagement,
						GET_PERMISSIONS,
						GET_VERSION_MIN,
						GET_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				// Each request reports halted as soon as the owning task's extHalt flag is set.
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				String trsMethod = "processRequestImpl";
				String trsOperation = GET;

				if (intBackendEntry == null) {
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							fixBackendsService,
							isTrs,
							getClass(),
							trsMethod,
							trsOperation);
				}

				// json response
				JsonObject.Builder responseBuilder = JsonObject.Builder.newInstance();
				// When the backend has no value, the reply is an empty JSON object; a present
				// value of true gives {"modeActive": true}.
				PbOptional<BooleanSystemData> mode = intBackendEntry.backend().anynodeConfigService().maintenanceMode().get();
				if (mode.isPresent()) {
					responseBuilder.putBool("modeActive", mode.get().getData());
				}

				// completing request
				RestResponseUtils.completeWithSuccess(fixConnection,
						isTrs,
						getClass(),
						trsMethod,
						trsOperation,
						responseBuilder.build());
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// The nullable form is needed because the backend lookup can throw before the
				// field is assigned.
				References.cleanupNullable(intBackendEntry);
				return super.releaseRequestImpl();
			}
		}

		private final class SetRequestCoroutine extends RestRequestCoroutine {

			/**
			 * These fields persist between calls; each step below is guarded by one of them, so a
			 * later call resumes where an earlier one returned.
			 */
			private BackendEntry<?> intBackendEntry;
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private PbFutureResult<BooleanSystemData, PbException> intSetModeFuture;
			private PbIdentifier intSystemIdentifier;

			SetRequestCoroutine(WebServerConnection connection) {
				super(connection,
						isTrs,
						PUT_SET,
						fixUserManagement,
						PUT_PERMISSIONS,
						SET_VERSION_MIN,
						SET_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				String trsMethod = "processRequestImpl";
				String trsOperation = PUT_SET;

				if (intBackendEntry == null) {
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							fixBackendsService,
							isTrs,
							getClass(),
							trsMethod,
							trsOperation);
				}

				// json request
				if (intReceiveJsonObjectCoroutine == null) {
					// The body is received with default settings, and intHalt lets the receive
					// stop when the task halts.
					intReceiveJsonObjectCoroutine =
							RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(),
									fixConnection, PbDefaultable.getDefault(), intHalt);
				}

				// A false result means the body is not complete yet, so the method returns and
				// tries again on a later call.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return;
				}

				// getting anynode session
				if (intSystemIdentifier == null) {
					// The session is needed only to read the system identifier, and it is released
					// in finally even if that read throws.
					XzwoSystemSession anynodeSession = RestBackendUtils.getAnynodeSession(isTrs, getClass(), trsMethod, trsOperation, intBackendEntry.backend(),
							fixConnection);

					final PbOptional<PbIdentifier> systemIdentifier;
					try {
						systemIdentifier = PbOptional.of(anynodeSession.getSystemIdentifier());
					} finally {
						References.cleanup(anynodeSession);
					}

					// When there is no identifier, a server error is sent first, and then
					// RestRequestCompletedException ends the request.
					if (!systemIdentifier.isPresent()) {
						String reason = "Could not find system identifier.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					intSystemIdentifier = systemIdentifier.get();
				}

				// requesting exclusive access
				if (intToken == null) {
					// The token is taken from the connection and is used both to acquire and to
					// release exclusive access.
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								RestBackendUtils.AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine.newInstance(isTrs, trsOperation,
										isTask.asSignalable(), fixConnection, intBackendEntry.backend(), intToken, intHalt);
					}

					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}

					// getResult is called for the acquisition's outcome, and then the finished
					// sub-coroutine is dropped.
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				// This flag is set only once acquisition has ended, so later calls skip the block
				// above and releaseRequestImpl knows it must release access.
				intExclusiveAccessAcquired = true;

				if (intSetModeFuture == null) {

					// The body is parsed only while exclusive access is held, so a missing field
					// still leads to access being released in releaseRequestImpl.
					JsonObject jsonObject = intReceiveJsonObjectCoroutine.getResult();

					PbOptional<Boolean> modeActive = jsonObject.getBool("modeActive");
					if (!modeActive.isPresent()) {
						throw PbException.newInstance("Missing or invalid JSON field: \"modeActive\"");
					}

					// The set runs asynchronously; storing the future makes later calls wait on it
					// instead of issuing the set again, and the end signalable wakes the task when
					// it finishes.
					intSetModeFuture = intBackendEntry.backend().anynodeConfigService().maintenanceMode().set(intToken,
							intSystemIdentifier,
							modeActive.get());
					intSetModeFuture.addEndSignalable(isTask.asSignalable());
				}
				if (!intSetModeFuture.isEnd()) {
					return;
				}

				// The reply carries the value returned by the backend, not the value that was
				// requested.
				BooleanSystemData maintenanceModeData = intSetModeFuture.get();

				JsonObject.Builder responseBuilder = JsonObject.Builder.newInstance();
				responseBuilder.putBool("modeActive", maintenanceModeData.getData());

				RestResponseUtils.completeWithSuccess(fixConnection,
						isTrs,
						getClass(),
						trsMethod,
						trsOperation,
						responseBuilder.build());

				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				if (intSetModeFuture != null) {
					// The task's signalable is removed from the future, so a request that has
					// already finished is no longer signaled when the set ends.
					intSetModeFuture.removeEndSignalable(isTask.asSignalable());
				}
				// Exclusive access is released here, on success, failure and halt alike.
				if (intExclusiveAccessAcquired) {
					intBackendEntry.backend().anynodeConfigService().maintenanceMode().releaseExclusiveAccess(intToken);
				}
				References.cleanupNullable(intBackendEntry);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, each sub-coroutine that exists gets one more process call before the
				// base cleanup runs.
				if (intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}
	}
}
