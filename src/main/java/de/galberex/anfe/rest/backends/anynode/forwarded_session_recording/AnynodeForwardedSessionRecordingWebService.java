/*
 * Serves two POST REST paths, one looking up forwarded session recording identifiers by a local
 * tel ident and one setting the mute state of a forwarded session, by registering both paths on
 * one shared connection queue. When the task runs, runImpl drains that queue, hands each
 * connection to a per-request coroutine chosen by exact URI, prunes ended sessions and then drives
 * all pending coroutines. Each coroutine resumes on every run at its first unfinished step and
 * waits by returning early; it puts the task's signalable on each pending result so that the
 * result's end signals the task. Set-mute coroutines share two maps keyed by request identifier,
 * one of established sessions and one of establishments still in progress, so later requests reuse
 * what earlier ones built. The expected order is startImpl to register paths, runImpl repeatedly,
 * then onReleasePreparationImpl to unregister and detach signalables, and onReleaseImpl to drop
 * references.
 */
package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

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
import de.galberex.base.ByRef;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.xzwo.tel.TelIdent;
import de.galberex.xzwo.tel.TelIdentDbLookupMode;
import de.galberex.xzwo_system.RecForwardSession;
import de.galberex.xzwo_system.RecForwardSessionEstablishment;
import de.galberex.xzwo_system.RecForwardSessionEstablishmentMap;
import de.galberex.xzwo_system.RecForwardSessionMap;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.Iterator;

/**
 * Public task handle; all state and request handling live in the nested Imp, which the constructor
 * hands to the template base.
 */
public final class AnynodeForwardedSessionRecordingWebService
		extends
			AsyncHaltTaskTemplate {

	/**
	 * Reference-counting sort of the outer task, passed to the template base in the private
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, AnynodeForwardedSessionRecordingWebService.class);

	/**
	 * <p>
	 * Creates the task. The <code>registrar</code> and all other given arguments are retained by the task.
	 * </p>
	 */
	public static AnynodeForwardedSessionRecordingWebService newInstance(
			WebServerRequestQueueRegistrar registrar,
			UserManagement userManagement,
			BackendsService backendsService,
			TraceAnchorFactory anchorFactory) {

		// The new Imp is released in finally whether or not the wrapper constructor throws, so
		// this method never keeps its own reference to it.
		Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);

		try {
			return new AnynodeForwardedSessionRecordingWebService(imp);
		}
		finally {
			References.cleanup(imp);
		}
	}

	private AnynodeForwardedSessionRecordingWebService(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Task implementation holding the retained services, the shared queue, the session maps and
	 * the pending request coroutines.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * One permission set used by both paths; it sets ACCESS for both the api and the
		 * administration privilege.
		 */
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setApi(AccessPrivilege.ACCESS)
				.setAdministration(AccessPrivilege.ACCESS)
				.build();

		private static final String POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION = "/api/forwardedSessionRecording/lookupByLocalSessionIdentification";
		/**
		 * Minimum and maximum are both 0, so the version range handed to the coroutine base is the
		 * single value 0.
		 */
		private static final int LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MIN = 0;
		private static final int LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MAX = 0;

		private static final String POST_SET_MUTE = "/api/forwardedSessionRecording/setMute";
		/**
		 * As with the lookup path, the version range for set-mute is the single value 0.
		 */
		private static final int SET_MUTE_VERSION_MIN = 0;
		private static final int SET_MUTE_VERSION_MAX = 0;

		/**
		 * Fix, is retained.
		 */
		private final WebServerRequestQueueRegistrar fixRegistrar;

		/**
		 * Fix, is retained.
		 */
		private final BackendsService fixBackendsService;

		/**
		 * Fix, is retained.
		 */
		private final UserManagement fixUserManagement;

		/**
		 * Sessions whose establishment has completed, keyed by the identifier from the set-mute
		 * request; runImpl removes entries once they report isEnd.
		 */
		private final RecForwardSessionMap.Builder intRecForwardSessions = RecForwardSessionMap.Builder
				.newInstance();

		/**
		 * Establishments still in progress, keyed by request identifier; an entry is put when a
		 * set-mute request starts one and removed on success, or on failure if the map still holds
		 * that same instance.
		 */
		private final RecForwardSessionEstablishmentMap.Builder intRecForwardSessionEstablishments = RecForwardSessionEstablishmentMap.Builder
				.newInstance();

		/**
		 * Single queue registered for both paths; runImpl tells the requests apart by their URI.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		/**
		 * Request coroutines not yet finished; processed on every run of the task.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		private Imp(
				WebServerRequestQueueRegistrar registrar,
				UserManagement userManagement,
				BackendsService backendsService,
				TraceAnchorFactory anchorFactory) {

			// The base constructor must come first in Java, so the null checks follow it.
			super(SORT, AnynodeForwardedSessionRecordingWebService.class, anchorFactory);

			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Each collaborator is retained before completeAnchor is called on it; onReleaseImpl
			// releases all three.
			this.fixRegistrar = References.retain(registrar);
			this.fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
		}

		@Override
		protected void startImpl() {

			final String trsMethod = "startImpl";

			{
				isTrs.appendFmt(
						getClass(),
						trsMethod,
						"Adding %s to request queue.",
						POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION);

				// Both paths accept only POST, use the REST request domain and feed the same
				// queue; they differ only in the last numeric argument.
				this.fixRegistrar
						.addRequestQueue(
								POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION,
								ImmutableSet.of(WebServerHttpMethod.POST),
								WebServerRequestDomainSet
										.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
								this.intQueue,
								PbIntUnsigned
										.valueOf(1_000));
			}

			{
				isTrs.appendFmt(
						getClass(),
						trsMethod,
						"Adding %s to request queue.",
						POST_SET_MUTE);

				this.fixRegistrar
						.addRequestQueue(
								POST_SET_MUTE,
								ImmutableSet.of(WebServerHttpMethod.POST),
								WebServerRequestDomainSet
										.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
								this.intQueue,
								PbIntUnsigned
										.valueOf(100));
			}

			// Lets the queue alert the task once a connection can be polled; runImpl adds it again
			// on every run after draining.
			this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		/**
		 * Runs before release so that no new connections arrive and no session or establishment
		 * can still signal this task.
		 */
		@Override
		protected void onReleasePreparationImpl() {

			final String trsMethod = "onReleasePreparationImpl";

			isTrs.appendFmt(
					getClass(),
					trsMethod,
					"Removing %s from request queue.",
					POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION);

			this.fixRegistrar.removeRequestQueue(
					POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION);

			isTrs.appendFmt(
					getClass(),
					trsMethod,
					"Removing %s from request queue.",
					POST_SET_MUTE);

			this.fixRegistrar.removeRequestQueue(
					POST_SET_MUTE);

			// Establishments still in progress would otherwise keep the task's signalable
			// registered.
			for (RecForwardSessionEstablishment session : this.intRecForwardSessionEstablishments.values()) {
				session.removeEndSignalable(this.isTask.asSignalable());
			}
			
			for (RecForwardSession session : this.intRecForwardSessions.values()) {
				session.removeEndSignalable(this.isTask.asSignalable());
			}

			// The base preparation runs last, after this class has detached everything it
			// registered.
			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {

			// Drops the references taken in the constructor and the two maps and the queue.
			References.cleanup(this.fixRegistrar);
			References.cleanup(this.fixBackendsService);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.intRecForwardSessions);
			References.cleanup(this.intRecForwardSessionEstablishments);
			References.cleanup(this.intQueue);

			super.onReleaseImpl();
		}

		@Override
		protected void runImpl() {

			final String trsMethod = "runImpl";

			while (true) {
				// Polls until empty; every optional is cleaned up in finally, including the empty
				// one that ends the loop, because finally also runs on break.
				PbOptional<WebServerConnection> connection = this.intQueue.poll();
				try {

					if (!connection.isPresent()) {
						break;
					}

					String uri = connection.get().getUri();

					if (uri.equals(POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION)) {
						// The coroutine is only queued here; it does its first work when
						// processAll runs below.
						this.intPendingCoroutines.add(new LookupByLocalSessionIdentificationCoroutine(connection.get()));
					}
					else if (uri.equals(POST_SET_MUTE)) {
						this.intPendingCoroutines.add(new SetMuteCoroutine(connection.get()));
					}
					else {
						// Only the two registered paths are expected, but any other URI still
						// receives an unimplemented-function response rather than being left open.
						RestResponseUtils.completeWithUnimplementedFunction(
								connection.get(),
								isTrs,
								getClass(),
								trsMethod,
								uri);
					}
				}
				finally {
					References.cleanup(connection);
				}
			}
			
			// Removal goes through the iterator so that the map can be changed during the walk.
			for (Iterator<RecForwardSession> iterator = this.intRecForwardSessions.values().iterator(); iterator
					.hasNext();) {
				
				RecForwardSession session = iterator.next();
				if (session.isEnd()) {
					this.isTrs.appendFmt(
							getClass(),
							trsMethod,
							"Session removed. Session identifier: %s",
							session.getIdentifier());
					iterator.remove();
				}
			}

			this.intQueue.addCanPollAlertable(this.isTask.asAlertable());

			// extHalt is also what each coroutine's checkHalted returns, so on halt all pending
			// coroutines are expected to finish in this pass, which processAllAndAssertEmpty
			// asserts before the task halts.
			if (!this.extHalt) {
				this.intPendingCoroutines.processAll();
			}
			else {
				this.intPendingCoroutines.processAllAndAssertEmpty();
				haltTask();
			}
		}

		/**
		 * Looks up the identifiers of forwarded session recordings by a local tel ident, using the ANYNODE session
		 * of the named backend.
		 * 
		 * <table>
		 * <caption>Summary of HTTP request details of operation {@link LookupByLocalSessionIdentificationCoroutine}:
		 * </caption>
		 * <tr>
		 * <td>Method</td>
		 * <td>Path</td>
		 * <td>Maximum Version</td>
		 * <td>Minimum Version</td>
		 * <td>Required Permissions</td>
		 * </tr>
		 * <tr>
		 * <td>POST</td>
		 * <td>{@link #POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION}</td>
		 * <td>{@link #LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MAX}</td>
		 * <td>{@link #LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MIN}</td>
		 * <td>{@link #POST_PERMISSIONS}</td>
		 * </tr>
		 * </table>
		 */
		private final class LookupByLocalSessionIdentificationCoroutine
				extends
					RestRequestCoroutine {

			/**
			 * Each nullable field marks a finished step: processRequestImpl is called again on
			 * later runs and skips every step whose field is already set.
			 */
			private BackendEntry<?> intBackendEntry;

			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

			private JsonObject intJsonObject;

			private TelIdent intIdent;

			private XzwoSystemSession intAnynodeSession;

			private PbFutureResult<PbIdentifierSet, PbException> intForwardLookupByLocalTelIdentResult;

			private PbIdentifierSet intIdentifiers;

			/**
			 * Halt flag handed by reference to the body-receiving coroutine.
			 */
			private final ByRef<Boolean> intHalt = ByRef.newInstance(false);

			public LookupByLocalSessionIdentificationCoroutine(WebServerConnection connection) {
				super(
						connection,
						isTrs, 
						POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION, 
						fixUserManagement,
						POST_PERMISSIONS,
						LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MIN,
						LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {

				final String trsMethod = "processRequestImpl";

				final String trsOperation = POST_LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION;

				// Backend chosen by the request's parameters; released in releaseRequestImpl.
				if (this.intBackendEntry == null) {
					this.intBackendEntry = RestParameterUtils.getBackendEntry(
							this.fixConnection,
							fixBackendsService,
							isTrs,
							getClass(),
							trsMethod,
							trsOperation);
				}

				if (this.intJsonObject == null) {

					if (this.intReceiveJsonObjectCoroutine == null) {

						// Body limit of 1_048_576, which is 2^20.
						PbDefaultable<PbIntUnsigned> maxBodySize = PbDefaultable.of(
								PbIntUnsigned.valueOf(1_048_576));

						this.intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine
								.newInstance(
										isTrs,
										trsOperation,
										isTask.asSignalable(),
										isTask.asAlertable(),
										this.fixConnection,
										maxBodySize,
										this.intHalt);
					}

					// False means the body is not complete yet; returning here resumes at this
					// step on a later run.
					if (!this.intReceiveJsonObjectCoroutine.process()) {
						return;
					}

					try {
						this.intJsonObject = this.intReceiveJsonObjectCoroutine.getResult();
					}
					catch (RestRequestCompletedException e) {
						throw e;
					}
					catch (PbException e) {

						RestResponseUtils.completeWithServerError(
								this.fixConnection,
								isTrs,
								getClass(),
								trsMethod,
								trsOperation,
								e);

						// After the error response, this exception ends the coroutine without
						// another response.
						throw RestRequestCompletedException.newInstance(e);
					}
				}

				if (this.intIdent == null) {
					this.intIdent = TelIdentJsonUtils.fromJson(
							this.intJsonObject);
				}

				if (this.intAnynodeSession == null) {
					// Session taken from the backend resolved above; released in
					// releaseRequestImpl.
					this.intAnynodeSession = RestBackendUtils.getAnynodeSession(
							isTrs,
							getClass(),
							trsMethod,
							trsOperation,
							this.intBackendEntry.backend(),
							this.fixConnection);
				}

				if (this.intIdentifiers == null) {

					if (this.intForwardLookupByLocalTelIdentResult == null) {
						// Starts the lookup only once; on later runs only the stored future is
						// checked.
						this.intForwardLookupByLocalTelIdentResult = this.intAnynodeSession
								.rec()
								.forwardLookupByLocalTelIdent(
										TelIdentDbLookupMode.ENUMERATE,
										this.intIdent);
						// Without this registration the future's end would not signal the task,
						// and the coroutine could wait indefinitely.
						this.intForwardLookupByLocalTelIdentResult.addEndSignalable(isTask.asSignalable());
					}

					if (!this.intForwardLookupByLocalTelIdentResult.isEnd()) {
						return;
					}

					try {
						this.intIdentifiers = this.intForwardLookupByLocalTelIdentResult.get();
					}
					catch (PbException e) {
						RestResponseUtils.completeWithServerError(
								this.fixConnection,
								isTrs,
								getClass(),
								trsMethod,
								trsOperation,
								e);

						throw RestRequestCompletedException.newInstance(e);
					}
				}

				// The identifier set is returned as a JSON array in the success response.
				JsonArray identifiersJson = PbIdentifierSetJsonUtils.toJson(this.intIdentifiers);

				RestResponseUtils.completeWithSuccess(
						this.fixConnection,
						isTrs,
						getClass(),
						trsMethod,
						trsOperation,
						identifiersJson);

				// Marks the coroutine done so it leaves the pending list.
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {

				// The future may be null if the request ended before the lookup was started.
				if (this.intForwardLookupByLocalTelIdentResult != null) {
					this.intForwardLookupByLocalTelIdentResult.removeEndSignalable(isTask.asSignalable());
				}

				References.cleanupNullable(this.intBackendEntry);
				References.cleanupNullable(this.intAnynodeSession);

				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {

				// When halted, the body receiver gets one more run before the base cleanup.
				if (this.intReceiveJsonObjectCoroutine != null) {
					this.intReceiveJsonObjectCoroutine.process();
				}

				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Sets the mute state of a {@link RecForwardSession}. If no session is known for the requested identifier, it
		 * is established first, using the ANYNODE session of the named backend.
		 * 
		 * <table>
		 * <caption>Summary of HTTP request details of operation {@link SetMuteCoroutine}:</caption>
		 * <tr>
		 * <td>Method</td>
		 * <td>Path</td>
		 * <td>Version Min</td>
		 * <td>Version Max</td>
		 * <td>Required Permissions</td>
		 * </tr>
		 * <tr>
		 * <td>POST</td>
		 * <td>{@link #POST_SET_MUTE}</td>
		 * <td>{@link #SET_MUTE_VERSION_MIN}</td>
		 * <td>{@link #SET_MUTE_VERSION_MAX}</td>
		 * <td>{@link #POST_PERMISSIONS}</td>
		 * </tr>
		 * </table>
		 */
		private final class SetMuteCoroutine
				extends
					RestRequestCoroutine {

			private BackendEntry<?> intBackendEntry;

			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

			private JsonObject intJsonObject;

			private SetMuteRequestData intRequestData;

			private RecForwardSession intRecForwardSession;

			/**
			 * Separate flag because null is a valid lookup result, meaning "no session", and must
			 * not cause a second lookup.
			 */
			private boolean intRecForwardSessionLookupedUp;

			private RecForwardSessionEstablishment intRecForwardSessionEstablishment;

			/**
			 * Same role as the session flag: a null establishment after lookup means a new one has
			 * to be started.
			 */
			private boolean intRecForwardSessionEstablishmentLookupedUp;

			private PbFutureResult<PbVoid, PbException> intSetMuteResult;

			/**
			 * Halt indicator for the body receiving coroutine.
			 */
			private final ByRef<Boolean> intHalt = ByRef.newInstance(false);

			public SetMuteCoroutine(WebServerConnection connection) {
				super(
						connection, 
						isTrs,
						POST_SET_MUTE, 
						fixUserManagement, 
						POST_PERMISSIONS, 
						SET_MUTE_VERSION_MIN, 
						SET_MUTE_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				
				final String trsMethod = "processRequestImpl";

				final String trsOperation = POST_SET_MUTE;

				if (this.intBackendEntry == null) {
					this.intBackendEntry = RestParameterUtils.getBackendEntry(
							this.fixConnection,
							fixBackendsService,
							isTrs,
							getClass(),
							trsMethod,
							trsOperation);
				}

				if (this.intJsonObject == null) {

					if (this.intReceiveJsonObjectCoroutine == null) {

						PbDefaultable<PbIntUnsigned> maxBodySize = PbDefaultable.of(
								PbIntUnsigned.valueOf(1_048_576));

						this.intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine
								.newInstance(
										isTrs,
										trsOperation,
										isTask.asSignalable(),
										isTask.asAlertable(),
										this.fixConnection,
										maxBodySize,
										this.intHalt);
					}

					if (!this.intReceiveJsonObjectCoroutine.process()) {
						return;
					}

					try {
						this.intJsonObject = this.intReceiveJsonObjectCoroutine.getResult();
					}
					catch (RestRequestCompletedException e) {
						throw e;
					}
					catch (PbException e) {
						RestResponseUtils.completeWithServerError(
								this.fixConnection,
								isTrs,
								getClass(),
								trsMethod,
								trsOperation,
								e);

						throw RestRequestCompletedException.newInstance(e);
					}
				}

				if (this.intRequestData == null) {
					this.intRequestData = SetMuteRequestDataJsonUtils.fromJson(
							this.intJsonObject);
				}

				// An existing session for the identifier is reused, so a second set-mute for the
				// same identifier skips establishment.
				if (!this.intRecForwardSessionLookupedUp) {
					this.intRecForwardSession = intRecForwardSessions
							.get(intRequestData.getIdentifier())
							.orElse(null);
					this.intRecForwardSessionLookupedUp = true;
				}

				if (this.intRecForwardSession == null) {

					if (!this.intRecForwardSessionEstablishmentLookupedUp) {
						this.intRecForwardSessionEstablishment = intRecForwardSessionEstablishments
								.get(intRequestData.getIdentifier())
								.orElse(null);
						this.intRecForwardSessionEstablishmentLookupedUp = true;
					}

					if (this.intRecForwardSessionEstablishment == null) {

						// Session only needed to start the establishment; its reference is
						// released in finally whether creation succeeds or throws.
						XzwoSystemSession anynodeSession = RestBackendUtils.getAnynodeSession(
								isTrs,
								getClass(),
								trsMethod,
								trsOperation,
								this.intBackendEntry.backend(),
								this.fixConnection);

						try {

							this.intRecForwardSessionEstablishment = RecForwardSessionEstablishment.newInstance(
									XzwoProduct.ANYNODE,
									anynodeSession,
									this.intRequestData.getIdentifier(),
									isTrs.parentAnchorFactory());
						}
						finally {
							References.cleanup(anynodeSession);
						}

						this.intRecForwardSessionEstablishment.addEndSignalable(isTask.asSignalable());
						// Published at once so that a concurrent request for the same identifier
						// finds this establishment at the lookup above and waits on it instead of
						// starting another.
						intRecForwardSessionEstablishments.put(
								this.intRequestData.getIdentifier(),
								this.intRecForwardSessionEstablishment);
					}

					// Waiting for the establishment; its end signals the task, and the next run
					// resumes here.
					if (!this.intRecForwardSessionEstablishment.isEnd()) {
						return;
					}

					try {
						this.intRecForwardSession = this.intRecForwardSessionEstablishment.getResult();
					}
					catch (PbException e) {
						// Removes the entry only if the map still holds this exact instance
						// (identity compare). For example, if request A's establishment failed and
						// request B had already put a new one under the same identifier, B's entry
						// is kept.
						if (intRecForwardSessionEstablishments.getRetainless(this.intRequestData.getIdentifier())
								.orElse(null) == this.intRecForwardSessionEstablishment) {
							intRecForwardSessionEstablishments.remove(this.intRequestData.getIdentifier());
						}
						RestResponseUtils.completeWithServerError(
								this.fixConnection,
								isTrs,
								getClass(),
								trsMethod,
								trsOperation,
								e);

						throw RestRequestCompletedException.newInstance(e);
					}

					// On success the session moves from the establishments map to the sessions
					// map, and its end signals the task so runImpl can prune it.
					this.intRecForwardSession.completeAnchor(isTrs.parentAnchorFactory());
					intRecForwardSessionEstablishments.remove(this.intRequestData.getIdentifier());
					intRecForwardSessions.put(this.intRequestData.getIdentifier(), this.intRecForwardSession);
					this.intRecForwardSession.addEndSignalable(isTask.asSignalable());
				}

				if (this.intSetMuteResult == null) {
					// Issued once; later runs only check whether the stored future has ended.
					this.intSetMuteResult = this.intRecForwardSession.setMute(this.intRequestData.isMute());
					this.intSetMuteResult.addEndSignalable(isTask.asSignalable());
				}

				if (!this.intSetMuteResult.isEnd()) {
					return;
				}

				try {
					// Only called to surface a failure; the void result is ignored.
					this.intSetMuteResult.get();
				}
				catch (PbException e) {
					RestResponseUtils.completeWithServerError(
							this.fixConnection,
							isTrs,
							getClass(),
							trsMethod,
							trsOperation,
							e);

					throw RestRequestCompletedException.newInstance(e);
				}

				// Success response carries no body, unlike the lookup path.
				RestResponseUtils.completeWithSuccess(
						this.fixConnection,
						isTrs,
						getClass(),
						trsMethod,
						trsOperation);

				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {

				// The set-mute future may be null if the request ended before it was issued.
				if (this.intSetMuteResult != null) {
					this.intSetMuteResult.removeEndSignalable(isTask.asSignalable());
				}

				References.cleanupNullable(this.intBackendEntry);
				References.cleanupNullable(this.intRecForwardSession);
				// Releases this coroutine's own references; the shared maps hold their own
				// entries.
				References.cleanupNullable(this.intRecForwardSessionEstablishment);

				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {

				// When halted, the body receiver gets one more run before the base cleanup, as in
				// the lookup coroutine.
				if (this.intReceiveJsonObjectCoroutine != null) {
					this.intReceiveJsonObjectCoroutine.process();
				}

				super.cleanupSubCoroutinesOnHalt();
			}
		}
	}
}
