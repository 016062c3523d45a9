/*
 * Serves a REST interface for reading, listing, replacing, removing, importing and exporting a
 * backend's configuration objects. On start the task registers six URLs on one shared connection
 * queue. Each run drains that queue, dispatches every connection by URI to a request coroutine,
 * and adds it to a pending list that is processed once per run. A coroutine resumes in
 * processRequestImpl on later runs, and fields cache finished steps so they are not redone; it
 * ends either with a response and setResult or by throwing RestRequestCompletedException. Writes
 * take a token, acquire exclusive access to the working copy, rebuild the configuration through
 * the partitioning and push it along with the revision that was read.
 */
package de.galberex.anfe.rest.objects;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.object_export.ObjectExportUtils;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.backend.anynode.object_import.ObjectImportUtils;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.configuration.CsObjectRecordRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.FutureResult;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.Store;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbSort;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

/**
 * Public handle for the service; all request handling lives in the nested Imp, and instances come
 * only from newInstance.
 */
public final class ObjectsWebService extends AsyncHaltTaskTemplate {
	/*******************************************************************************************************************
	 * Sort
	 ******************************************************************************************************************/
	/** Reference counted object sort. */
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ObjectsWebService.class);

	/*******************************************************************************************************************
	 * Creation
	 ******************************************************************************************************************/
	/** Creates a new instance. */
	public static ObjectsWebService newInstance(
			final WebServerRequestQueueRegistrar aRegistrar,
			final UserManagement aUserManagement,
			final BackendsService aBackendsService,
			final ConfigUploadConfigService aConfigUploadConfigService,
			final TraceAnchorFactory aAnchorFactory) {
		// The Imp is created holding a local reference. The finally block releases that reference
		// whether or not constructing the wrapper succeeds, so this method keeps no reference
		// after it returns or throws.
		final Imp imp =
				new Imp(aRegistrar, aUserManagement, aBackendsService, aConfigUploadConfigService, aAnchorFactory);
		try {
			final ObjectsWebService instance = new ObjectsWebService(imp);
			return instance;
		} finally {
			References.cleanup(imp);
		}
	}

	/** Constructor. */
	private ObjectsWebService(final Imp aImp) {
		super(SORT, aImp);
	}

	/*******************************************************************************************************************
	 * Implementation
	 ******************************************************************************************************************/
	/** Implementation. */
	private static final class Imp extends de.galberex.task.AsyncHaltTaskTemplate.Imp {
		/*****************************************************************************************************************
		 * Sort
		 ****************************************************************************************************************/
		/** Reference counted object sort. */
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/*****************************************************************************************************************
		 * Members
		 ****************************************************************************************************************/
		/** Permissions for get requests. */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();

		/** Permissions put requests. */
		private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();

		/** Permissions post requests. */
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();

		/** Permissions delete requests. */
		private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();

		/** GET /api/objects/sorts. */
		private static final String GET_SORTS = "/api/objects/sorts";

		/** GET /api/objects/sorts version min. */
		private static final int GET_SORTS_VERSION_MIN = 0;

		/** GET /api/objects/sorts version max. */
		private static final int GET_SORTS_VERSION_MAX = 0;

		/** GET /api/objects/get. */
		private static final String GET = "/api/objects/get";

		/** GET /api/objects/get version min. */
		private static final int GET_VERSION_MIN = 0;

		/** GET /api/objects/get version max. */
		private static final int GET_VERSION_MAX = 0;

		/** URL to /api/objects/set. */
		private static final String PUT_SET = "/api/objects/set";

		/** PUT /api/objects/set version min. */
		private static final int SET_VERSION_MIN = 0;

		/** PUT /api/objects/set version max. */
		private static final int SET_VERSION_MAX = 0;

		/** URL to /api/objects/remove. */
		private static final String DELETE_REMOVE = "/api/objects/remove";

		/** DELETE /api/objects/remove version min. */
		private static final int REMOVE_VERSION_MIN = 0;

		/** DELETE /api/objects/remove version max. */
		private static final int REMOVE_VERSION_MAX = 0;

		/** URL to /api/objects/import. */
		private static final String POST_IMPORT = "/api/objects/import";

		/** POST /api/objects/import version min. */
		private static final int IMPORT_VERSION_MIN = 0;

		/** POST /api/objects/import version max. */
		private static final int IMPORT_VERSION_MAX = 0;

		/** URL to /api/objects/export. */
		private static final String GET_EXPORT = "/api/objects/export";

		/** GET /api/objects/export version min. */
		private static final int EXPORT_VERSION_MIN = 0;

		/** GET /api/objects/export version max. */
		private static final int EXPORT_VERSION_MAX = 0;

		/** Maximum data buffer for put requests. */
		private static final int MAX_BUFFER = 256;

		/** Maximum coroutine processing. */
		private static final int MAX_COROUTINE_PROCESSING = 2;

		/** Fix: Web server request queue registrar. */
		private final WebServerRequestQueueRegistrar fixRegistrar;

		/** Fix: Backends service. */
		private final BackendsService fixBackendsService;

		/** Fix: User management. */
		private final UserManagement fixUserManagement;

		/** Fix: Config upload config service. */
		private final ConfigUploadConfigService fixConfigUploadConfigService;

		/** Int: Pending coroutines. */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		/** Int: Connection queue. */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		/** Constructor. */
		private Imp(
				final WebServerRequestQueueRegistrar aRegistrar,
				final UserManagement aUserManagement,
				final BackendsService aBackendsService,
				final ConfigUploadConfigService aConfigUploadConfigService,
				final TraceAnchorFactory aAnchorFactory) {
			super(SORT, ObjectsWebService.class, aAnchorFactory);

			// A null argument fails here, before any of the services has been retained, so a
			// rejected construction owes no service cleanups.
			Arguments.checkNotNull(aRegistrar, "registrar");
			Arguments.checkNotNull(aBackendsService, "backendsService");
			Arguments.checkNotNull(aUserManagement, "userManagement");
			Arguments.checkNotNull(aConfigUploadConfigService, "configUploadConfigService");

			// Each service is retained so it stays valid for this Imp's lifetime, and its trace
			// anchor is completed from this task's parent factory. onReleaseImpl has one matching
			// cleanup for each of these four retains.
			fixRegistrar = References.retain(aRegistrar);
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			fixBackendsService = References.retain(aBackendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

			fixUserManagement = References.retain(aUserManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			fixConfigUploadConfigService = References.retain(aConfigUploadConfigService);
			fixConfigUploadConfigService.completeAnchor(isTrs.parentAnchorFactory());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void startImpl() {
			final String trsMethod = "startImpl";

			super.startImpl();

			isTrs.append(getClass(), trsMethod, "Start");
			// The queue alerts the task when a connection can be polled, which leads to a run that
			// drains it. runImpl registers this alertable again after every drain.
			intQueue.addCanPollAlertable(isTask.asAlertable());

			isTrs.appendFmt(getClass(), trsMethod, "Adding %s to webserver.", GET_SORTS);
			// All six URLs feed the same queue, so runImpl must tell requests apart by URI. The
			// GET routes use the overload without a count. Set and import pass MAX_BUFFER, 256,
			// and remove passes zero, because the remove coroutine reads only query parameters and
			// no body.
			fixRegistrar.addRequestQueue(GET_SORTS, ImmutableSet.of(WebServerHttpMethod.GET),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);

			isTrs.appendFmt(getClass(), trsMethod, "Adding %s to webserver.", GET);
			fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);

			isTrs.appendFmt(getClass(), trsMethod, "Adding %s to webserver.", PUT_SET);
			fixRegistrar.addRequestQueue(PUT_SET, ImmutableSet.of(WebServerHttpMethod.PUT),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
				Count.valueOf(MAX_BUFFER));

			isTrs.appendFmt(getClass(), trsMethod, "Adding %s to webserver.", DELETE_REMOVE);
			fixRegistrar
					.addRequestQueue(DELETE_REMOVE, ImmutableSet.of(WebServerHttpMethod.DELETE),
						WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
						Count.valueOf(0));

			isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", POST_IMPORT);
			// Import is the only route that accepts two methods; PUT and POST both reach the same
			// coroutine.
			fixRegistrar.addRequestQueue(POST_IMPORT, ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
				Count.valueOf(MAX_BUFFER));

			isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET_EXPORT);
			fixRegistrar.addRequestQueue(GET_EXPORT, ImmutableSet.of(WebServerHttpMethod.GET),
				WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onReleasePreparationImpl() {
			final String trsMethod = "onReleasePreparationImpl";

			// Each URL added in startImpl is removed here, before the superclass release
			// preparation, so the web server stops handing this queue new connections before the
			// task winds down.
			isTrs.appendFmt(getClass(), trsMethod, "Removing %s from webserver.", GET_SORTS);
			fixRegistrar.removeRequestQueue(GET_SORTS);

			isTrs.appendFmt(getClass(), trsMethod, "Removing %s from webserver.", GET);
			fixRegistrar.removeRequestQueue(GET);

			isTrs.appendFmt(getClass(), trsMethod, "Removing %s from webserver.", PUT_SET);
			fixRegistrar.removeRequestQueue(PUT_SET);

			isTrs.appendFmt(getClass(), trsMethod, "Removing %s from webserver.", DELETE_REMOVE);
			fixRegistrar.removeRequestQueue(DELETE_REMOVE);

			isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", POST_IMPORT);
			fixRegistrar.removeRequestQueue(POST_IMPORT);

			isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_EXPORT);
			fixRegistrar.removeRequestQueue(GET_EXPORT);

			super.onReleasePreparationImpl();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onReleaseImpl() {
			// The queue and the four services retained in the constructor are released here before
			// the superclass release. The pending coroutine list is not touched, because runImpl
			// processes it and asserts it is empty before halting.
			References.cleanup(intQueue);
			References.cleanup(fixRegistrar);
			References.cleanup(fixBackendsService);
			References.cleanup(fixUserManagement);
			References.cleanup(fixConfigUploadConfigService);

			super.onReleaseImpl();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void runImpl() {
			super.runImpl();

			// Drains every queued connection in one pass, and an empty poll ends the loop. The
			// finally block releases each polled connection's reference even when dispatch throws.
			// Each coroutine constructor receives the connection while that reference is still
			// held.
			for (;;) {
				final Optional<WebServerConnection> connection = intQueue.poll();
				try {
					if (connection.isPresent() == false) {
						break;
					}
					final String uri = connection.get().getUri();
					// Get, sorts, set and remove match the URI exactly, while import and export
					// match by suffix. For example, a URI that ends in /api/objects/export still
					// reaches the export coroutine. Any other URI gets an unimplemented-function
					// response immediately and creates no coroutine.
					if (uri.equals(GET)) {
						intPendingCoroutines.add(new GetRequestCoroutine(connection.get()));
					} else if (uri.equals(GET_SORTS)) {
						intPendingCoroutines.add(new GetSortsRequestCoroutine(connection.get()));
					} else if (uri.equals(PUT_SET)) {
						intPendingCoroutines.add(new SetRequestCoroutine(connection.get()));
					} else if (uri.equals(DELETE_REMOVE)) {
						intPendingCoroutines.add(new RemoveRequestCoroutine(connection.get()));
					} else if (uri.endsWith(POST_IMPORT)) {
						intPendingCoroutines.add(new ImportRequestCoroutine(connection.get()));
					} else if (uri.endsWith(GET_EXPORT)) {
						intPendingCoroutines.add(new ExportRequestCoroutine(connection.get()));
					} else {
						RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(),
							"runImpl", uri);
					}
				} finally {
					References.cleanup(connection);
				}
			}

			// Registered again only after the queue has reported empty, so a connection that
			// arrives later wakes the task for another draining pass.
			intQueue.addCanPollAlertable(isTask.asAlertable());

			// While the task is not halted, each run gives every pending coroutine one processing
			// step. Once halted, the list is processed again and must then be empty before
			// haltTask ends the task, which is why each coroutine reports the halt flag through
			// checkHalted.
			if (extHalt == false) {
				/* Process pending coroutines. */
				intPendingCoroutines.processAll();
			} else {
				/* Clean up all coroutines and finish the task. */
				intPendingCoroutines.processAllAndAssertEmpty();

				haltTask();
			}
		}

		/**
		 * Get request.
		 */
		private final class GetRequestCoroutine extends RestRequestCoroutine {
			/** Int: CS object. */
			private CsObjectRecord<?> intObject;

			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Int: Anynode config. */
			private AnynodeConfigSystemData intConfig;

			/** Int: Partitioning. */
			private AnynodePartitioningSystemData intPartitioning;

			/** Constructor. */
			public GetRequestCoroutine(final WebServerConnection aConnection) {
				// The base request coroutine receives the URI, read-level configuration permission
				// and the API version range 0 to 0 for this request.
				super(aConnection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				// Every coroutine in this class reports the owning task's shared halt flag, so all
				// of them see a halt at the same moment.
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				// Each step stores its result in a field and is skipped when that field is already
				// set, so a later call does not fetch again what an earlier call already obtained.
				final String trsMethod = "processImpl";
				final String trsOperation = GET;

				/* Acquire backend. */
				if (intBackendEntry == null) {
					// The backend entry is resolved from the connection's parameters and released
					// in releaseRequestImpl. That release tolerates null, because a request can
					// fail before this point.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get config. */
				if (intConfig == null) {
					// getConfig returns the working copy paired with its revision, and a read
					// needs only the data half. A missing working copy is answered as a server
					// error, and the request ends by throwing.
					intConfig =
							intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0()
									.orElse(null);
					if (intConfig == null) {
						final String reason = "The anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get partitioning. */
				if (intPartitioning == null) {
					// Without the partitioning no composite configuration can be built, so a
					// missing partitioning is also a server error.
					intPartitioning = intBackendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
					if (intPartitioning == null) {
						final String reason = "The composite anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get object. */
				if (intObject == null) {
					// The object name comes from the id query parameter.
					final CsObjectRecordName objectName =
							RestParameterUtils.getObjectName(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
								"id");
					// The lookup runs over the composite configuration, built from the
					// partitioning's builder with the working-copy data set into it, rather than
					// over the working copy alone.
					final CsConfiguration csConfig =
							intPartitioning
									.getData()
									.newBuilder()
									.setConfig(intConfig.getData())
									.toCsConfiguration(
										intPartitioning.toCsConfigurationGenerationOptions());

					intObject = csConfig.getObjects().getObject(objectName).orElse(null);
					// An unknown name is the caller's mistake, so it gets a client error, not a
					// server error.
					if (intObject == null) {
						final String reason =
								String.format("The object with the name \"%s\" could not be found.", objectName);
						RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Build object representation. */
				final boolean includeDefaults = false;
				// The reply leaves out default values but includes private data, and it uses the
				// same variant as the set and remove replies.
				final boolean includePrivateData = true;
				final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
				final JsonObject jsonObject =
						CsObjectRecordRest.toJson(intObject, includeDefaults, includePrivateData, variant);

				/* Complete. */
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					jsonObject);

				// setResult marks success. Every failure path in this method instead sends its
				// response first and then throws RestRequestCompletedException.
				setResult();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// Null-tolerant because the request may have ended before a backend entry was
				// obtained.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}
		}

		/**
		 * Get sorts request.
		 */
		private final class GetSortsRequestCoroutine extends RestRequestCoroutine {
			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Constructor. */
			protected GetSortsRequestCoroutine(final WebServerConnection aConnection) {
				// Uses the same read permission as get, with its own version range of 0 to 0.
				super(aConnection, isTrs, GET_SORTS, fixUserManagement, GET_PERMISSIONS, GET_SORTS_VERSION_MIN,
					GET_SORTS_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = GET_SORTS;

				/* Acquire backend. */
				if (intBackendEntry == null) {
					// Only the backend entry is cached, so everything after this is recomputed on
					// each call.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get the anynode configuration. */
				final AnynodeConfigWorkingCopyService configWorkingCopyService =
						intBackendEntry.backend().anynodeConfigWorkingCopyService();
				// Unlike get, this handler answers a missing working copy with a client error,
				// while a missing partitioning is still a server error.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configPair =
						configWorkingCopyService.getConfig();
				final Optional<AnynodeConfigSystemData> configSystemData = configPair.getValue0();
				if (!configSystemData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Get partitioning. */
				final Optional<AnynodePartitioningSystemData> partitioning =
						intBackendEntry.backend().anynodeConfigService().getPartitioning();
				if (!partitioning.isPresent()) {
					final String reason = "The composite anynode configuration is unavailable.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Get the config local data. */
				final ConfigStatusConfiguration localConfig = configSystemData.get().getData();

				/* Get request arguments. */
				final Optional<PbSort> requestedSort =
						PbSort.fromString(RestParameterUtils.getOptionalString(fixConnection, "sort"));
				// Both query parameters are optional. sort is parsed into a PbSort. When
				// displayName is given it selects the branch, and sort only narrows that branch's
				// matches.
				final Optional<String> displayName =
						RestParameterUtils.getOptionalString(fixConnection, "displayName");

				// Builds the same kind of composite configuration as get does: the partitioning's
				// data with the local working-copy data set in.
				final CsConfiguration xzwoConfig =
						partitioning
								.get()
								.getData()
								.newBuilder()
								.setConfig(localConfig)
								.toCsConfiguration(
									partitioning.get().toCsConfigurationGenerationOptions());

				/* If displayName is provided we will only evaluate the comments. */
				if (displayName.isPresent()) {
					// When no object carries the given comment, the request ends with a success
					// response that has no body, not an error. The message travels only in the
					// completion exception.
					if (!xzwoConfig.getObjects().containsComment(displayName.get())) {
						final String message = "No objects found with display name \"" + displayName.get() + "\".";
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation);
						throw RestRequestCompletedException.newInstance(message);
					}
					final JsonArray.Builder response = JsonArray.Builder.newInstance();
					for (final CsObjectRecord<?> record : xzwoConfig.getObjects()) {
						// Both sides are Optional, so a record without a comment never matches a
						// present display name.
						if (!displayName.equals(record.getComment())) {
							continue;
						}
						// With a sort given as well, records of other sorts are skipped. For
						// example, displayName=A with sort=X keeps only records whose comment is A
						// and whose sort is X, and the reply can be an empty array.
						if (requestedSort.isPresent() && !requestedSort.get().equals(record.getSort())) {
							continue;
						}
						final JsonObject.Builder object = JsonObject.Builder.newInstance();
						object.putString("id", record.getName().toString());
						// The comment is present here because it just compared equal to the
						// present displayName.
						object.putString("displayName", record.getComment().get());
						object.putString("sort", record.getSort().toString());
						response.add(object.build());
					}
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
						response.build());
					isTrs.appendFmtBuffer(getClass(), trsMethod, "Sent JSON list.", response, false);
					// This branch finishes with setResult and a plain return, not with the
					// completion exception.
					setResult();
					return;
				}

				/* If sort is provided we will evaluate objects with the specific sort. */
				if (requestedSort.isPresent()) {
					// sortTable is empty when the configuration has no table for the requested
					// sort. That case and an empty table both end with a success response that has
					// no body, and only the empty-table case is traced.
					final Optional<CsSortObjectTable<?>> objects =
							xzwoConfig.getObjects().sortTable(requestedSort.get());
					if (!objects.isPresent()) {
						final String message = "No sort table found for \"" + requestedSort.get() + "\".";
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation);
						throw RestRequestCompletedException.newInstance(message);
					}

					if (objects.get().isEmpty()) {
						final String message = "No objects found for sort table \"" + requestedSort.get() + "\".";
						isTrs.append(getClass(), trsMethod, message);
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation);
						throw RestRequestCompletedException.newInstance(message);
					}

					final JsonArray.Builder response = JsonArray.Builder.newInstance();
					for (final CsObjectRecord<?> record : objects.get()) {
						final JsonObject.Builder object = JsonObject.Builder.newInstance();
						object.putString("id", record.getName().toString());
						// Records without a comment get an empty display name here, unlike the
						// displayName branch, where a comment always exists.
						object.putString("displayName", record.getComment().orElse(""));
						object.putString("sort", record.getSort().toString());
						response.add(object.build());
					}
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
						response.build());
					isTrs.appendFmtBuffer(getClass(), trsMethod, "Sent JSON list.", response, false);
					// This branch finishes by throwing the completion exception without a message
					// after the success response, not by calling setResult.
					throw RestRequestCompletedException.newInstance();
				}

				/* Return all sorts. */
				final JsonArray response = PbSortSetRest.toJsonList(xzwoConfig.getSorts());

				/* Complete. */
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					response);
				// Reached only when neither sort nor displayName was given; the reply lists the
				// sorts that the composite configuration contains.
				isTrs.appendFmtBuffer(getClass(), trsMethod, "Sent JSON list.", response, false);
				setResult();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// Null-tolerant for requests that end before the backend entry exists.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}
		}

		/**
		 * Set request.
		 */
		private final class SetRequestCoroutine extends RestRequestCoroutine {
			/** Int: Json reception coroutine. */
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

			/** Int: Json object. */
			private JsonObject intJsonObject;

			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Int: CS object. */
			private CsObjectRecord<?> intObject;

			/** Int: Anynode config access token. */
			private ExclusiveAccessToken intToken;

			/** Int: Anynode config exclusive access acquired. */
			private boolean intExclusiveAccessAcquired;

			/** Int: Acquire anynode config exclusive access coroutine. */
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			/** Int: Anynode config. */
			private Pair<Optional<AnynodeConfigSystemData>, Revision> intConfig;

			/** Int: Anynode partitioning. */
			private AnynodePartitioningSystemData intPartitioning;

			/** Constructor. */
			public SetRequestCoroutine(final WebServerConnection aConnection) {
				// Writing requires read-write configuration permission and an API version between
				// 0 and 0.
				super(aConnection, isTrs, PUT_SET, fixUserManagement, PUT_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processImpl";
				final String trsOperation = PUT_SET;

				/* Acquire backend. */
				if (intBackendEntry == null) {
					// Every step below is guarded by its own field. After a suspension the method
					// is called again from the top and skips each step that has already finished.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get json object. */
				if (intJsonObject == null) {
					// Receiving the body can take several runs. The receive coroutine is created
					// once, with the task's signalable and alertable so the task wakes as data
					// arrives. While process() reports false, this method returns and resumes
					// later.
					if (intReceiveJsonObjectCoroutine == null) {
						intReceiveJsonObjectCoroutine =
								RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, PUT_SET,
									isTask.asSignalable(), isTask.asAlertable(), fixConnection,
									Defaultable.getDefault(), intHalt);
					}
					if (intReceiveJsonObjectCoroutine.process() == false) {
						return;
					}
					intJsonObject = intReceiveJsonObjectCoroutine.getResult();
				}

				/* Get object. */
				if (intObject == null) {
					// The object's name comes from the id query parameter, not from the body.
					// fromJson builds the record under that name from the received JSON.
					final CsObjectRecordName objectName =
							RestParameterUtils.getObjectName(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
								"id");
					intObject = CsObjectRecordRest.fromJson(objectName, intJsonObject);
				}

				/* Acquire config token. */
				if (intToken == null) {
					// The same token is used for acquiring exclusive access and for the final
					// setConfig.
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				/* Acquire config exclusive access. */
				if (!intExclusiveAccessAcquired) {
					// Acquiring exclusive access is another step that can suspend. Once process()
					// reports completion, getResult is called and the sub-coroutine is dropped, so
					// cleanupSubCoroutinesOnHalt no longer processes it.
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									isTrs, PUT_SET, isTask.asSignalable(), fixConnection, intBackendEntry.backend(),
									intToken, intHalt);
					}

					if (intAcquireExclusiveAccessCoroutine.process() == false) {
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();

					intAcquireExclusiveAccessCoroutine = null;
				}

				// Set on every call that gets past the acquisition block, so later calls skip it.
				intExclusiveAccessAcquired = true;

				/* Get config. */
				if (intConfig == null) {
					// Both halves are kept: the data is used to build the new configuration, and
					// the revision is handed back to setConfig as the base of the write.
					intConfig = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
					if (intConfig.getValue0().isPresent() == false) {
						final String reason = "The anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get partitioning. */
				if (intPartitioning == null) {
					intPartitioning = intBackendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
					if (intPartitioning == null) {
						final String reason = "The composite anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Create anynode configuration with replaced object. */
				final CsConfiguration.Builder csConfig =
						intPartitioning
								.getData()
								.newBuilder()
								.setConfig(intConfig.getValue0().get().getData())
								.toCsConfiguration(intPartitioning.toCsConfigurationGenerationOptions())
								.newBuilder();
				// replace puts the received record into the table and returns the record it
				// displaced, which is empty when nothing was displaced.
				final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();
				final Optional<? extends CsObjectRecord<?>> oldObject = csObjectTable.replace(intObject);
				csConfig.setObjects(csObjectTable.build());

				// Splits the edited composite configuration back into its working-copy part. The
				// supplier throws if the split asks for a new system identifier, so this write
				// never generates one.
				final ConfigStatusConfiguration newConfig =
						AnynodePartitioning.fromCsConfiguration(csConfig.build(),
							() -> {
								throw new AnynodePartitioningRequiresSystemIdentifierException();
							}).getConfig();

				/* Check if the config has actually changed. */
				if (intConfig.getValue0().get().getData().equals(newConfig)) {
					if (!oldObject.isPresent() || !oldObject.get().equals(intObject)) {
						final String reason =
								"Setting this object property is not allowed.\n\nPossible causes can be:\n"
										+ "- An object is to be changed that does not belong to the visible configuration of anynode Frontend "
										+ "and partly has security-relevant properties (IPC server, tracing, licenses, etc.)\n"
										+ "- An object property of an object is to be changed that has no influence on the visible "
										+ "configuration of anynode Frontend is managed automatically (e.g. the comment of a SIPRT_ROUTE or a USR_DIRECTORY).";
						RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Push new config. */
				try {
					// Writes with the token, the existing system identifier, Overwrite.nothing()
					// and the revision read earlier. Losing exclusive access surfaces as
					// NoExclusiveAccessException and becomes a server error.
					intBackendEntry
							.backend()
							.anynodeConfigWorkingCopyService()
							.setConfig(intToken,
								Optional.of(intConfig.getValue0().get().getSystemIdentifier()), newConfig,
								Overwrite.nothing(), Optional.of(intConfig.getValue1()));
				} catch (final NoExclusiveAccessException e) {
					final String reason = "Acquiring the exclusive anynode configuration access failed.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Build object representation. */
				final boolean includeDefaults = false;
				final boolean includePrivateData = true;
				final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
				// The reply echoes the record as built from the request, not as read back after
				// the write.
				final JsonObject jsonObject =
						CsObjectRecordRest.toJson(intObject, includeDefaults, includePrivateData, variant);

				/* Complete. */
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					jsonObject);

				setResult();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// Null-tolerant because parsing or access checks can end the request before the
				// backend entry is obtained.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// After the base cleanup, each sub-coroutine that is still held gets one more
				// process call, so a halt reaches the body reception and the access acquisition
				// that are in progress.
				super.cleanupSubCoroutinesOnHalt();

				if (intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
			}
		}

		/**
		 * Remove request.
		 */
		private final class RemoveRequestCoroutine extends RestRequestCoroutine {
			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Int: Object name. */
			private CsObjectRecordName intObjectName;

			/** Int: Anynode config exclusive access token. */
			private ExclusiveAccessToken intToken;

			/** Int: Anynode config exclusive access acquired. */
			private boolean intExclusiveAccessAcquired;

			/** Int: Acquire anynode config exclusive access coroutine. */
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			/** Int: Anynode config. */
			private Pair<Optional<AnynodeConfigSystemData>, Revision> intConfig;

			/** Int: Anynode partitioning. */
			private AnynodePartitioningSystemData intPartitioning;

			/** Constructor. */
			public RemoveRequestCoroutine(final WebServerConnection aConnection) {
				// Removal requires read-write permission and an API version between 0 and 0.
				super(aConnection, isTrs, DELETE_REMOVE, fixUserManagement, DELETE_PERMISSIONS, REMOVE_VERSION_MIN,
					REMOVE_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processImpl";
				final String trsOperation = DELETE_REMOVE;

				/* Acquire backend. */
				if (intBackendEntry == null) {
					// Steps follow the same guarded, resumable pattern as set, but no body is
					// received, which matches the zero buffer count registered for this URL.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get object id. */
				if (intObjectName == null) {
					// Read once from the id parameter and cached, so a resumed call uses the same
					// name.
					intObjectName =
							RestParameterUtils.getObjectName(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
								"id");
				}

				/* Acquire config token. */
				if (intToken == null) {
					// The token is read from the connection and later used for both acquiring
					// access and writing.
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				/* Acquire config exclusive access. */
				if (!intExclusiveAccessAcquired) {
					// May suspend across runs. After completion the sub-coroutine is dropped, so a
					// halt does not process it again.
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									isTrs, DELETE_REMOVE, isTask.asSignalable(), fixConnection,
									intBackendEntry.backend(), intToken, intHalt);
					}

					if (intAcquireExclusiveAccessCoroutine.process() == false) {
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();

					intAcquireExclusiveAccessCoroutine = null;
				}

				// Set on each call that gets past acquisition, so later calls skip it.
				intExclusiveAccessAcquired = true;

				/* Get config. */
				if (intConfig == null) {
					// The revision in this pair is passed to setConfig later, and the data is
					// edited to remove the object.
					intConfig = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
					if (intConfig.getValue0().isPresent() == false) {
						final String reason = "The anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get partitioning. */
				if (intPartitioning == null) {
					intPartitioning = intBackendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
					if (intPartitioning == null) {
						final String reason = "The composite anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Create anynode configuration without the removed object. */
				final CsConfiguration.Builder csConfig =
						intPartitioning
								.getData()
								.newBuilder()
								.setConfig(intConfig.getValue0().get().getData())
								.toCsConfiguration(intPartitioning.toCsConfigurationGenerationOptions())
								.newBuilder();
				final CsObjectTable.Builder csObjectTable = csConfig.getObjects().newBuilder();
				// remove returns the record it took out. A name that is not in the composite table
				// is a client error, and nothing is written.
				final Optional<? extends CsObjectRecord<?>> removedObject = csObjectTable.remove(intObjectName);
				if (!removedObject.isPresent()) {
					final String reason = String.format("Object \"%s\" not found.", intObjectName);
					RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				csConfig.setObjects(csObjectTable.build());

				// The same split as in set, including the supplier that refuses to create a system
				// identifier. There is no unchanged-configuration check here.
				final ConfigStatusConfiguration newConfig =
						AnynodePartitioning.fromCsConfiguration(csConfig.build(),
							() -> {
								throw new AnynodePartitioningRequiresSystemIdentifierException();
							}).getConfig();

				/* Push new config. */
				try {
					// A lost exclusive access becomes a server error. Otherwise the working copy
					// is replaced based on the revision that was read.
					intBackendEntry
							.backend()
							.anynodeConfigWorkingCopyService()
							.setConfig(intToken,
								Optional.of(intConfig.getValue0().get().getSystemIdentifier()), newConfig,
								Overwrite.nothing(), Optional.of(intConfig.getValue1()));
				} catch (final NoExclusiveAccessException e) {
					final String reason = "Acquiring the exclusive anynode configuration access failed.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Build object representation. */
				final boolean includeDefaults = false;
				final boolean includePrivateData = true;
				final CsConfigurationVariant variant = CsConfigurationVariant.ANYNODE;
				// The reply describes the removed record as it stood in the composite
				// configuration before removal.
				final JsonObject jsonRemovedObject =
						CsObjectRecordRest.toJson(removedObject.get(), includeDefaults, includePrivateData, variant);

				/* Complete. */
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					jsonRemovedObject);

				setResult();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// Null-tolerant for requests that end before a backend entry is obtained.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// Only the access sub-coroutine can be pending here, so it alone gets a final
				// process call on halt.
				super.cleanupSubCoroutinesOnHalt();

				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
			}
		}

		/**
		 * Import request.
		 */
		private final class ImportRequestCoroutine extends RestRequestCoroutine {
			/** Int: Mode. */
			private Optional<ObjectImportMode> intMode;

			/** Int: Comment. */
			private Optional<String> intComment;

			/** Int: Reassign ports on collision. */
			private Boolean intReassignPortsOnCollision;

			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Int: Cs config upload reception coroutine. */
			private RestRequestUtils.ReceiveCsConfigurationUploadCoroutine intReceiveCsConfigurationUploadCoroutine;

			/** Int: Configuration. */
			private CsConfiguration intCsConfiguration;

			/** Int: Anynode config exclusive access token. */
			private ExclusiveAccessToken intToken;

			/** Int: Anynode config exclusive access acquired. */
			private boolean intExclusiveAccessAcquired;

			/** Int: Acquire anynode config exclusive access coroutine. */
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			/** Constructor. */
			public ImportRequestCoroutine(final WebServerConnection aConnection) {
				// Import needs read-write permission, and its URL accepts both PUT and POST.
				super(aConnection, isTrs, POST_IMPORT, fixUserManagement, POST_PERMISSIONS, IMPORT_VERSION_MIN,
					IMPORT_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processImpl";
				final String trsOperation = POST_IMPORT;

				/* Get import configuration. */
				if (intMode == null) {
					// action selects how name collisions are handled. When absent, importObjects
					// receives CANCEL.
					intMode =
							ObjectImportMode.fromString(RestParameterUtils.getOptionalString(fixConnection, "action"));
				}

				if (intComment == null) {
					intComment = RestParameterUtils.getOptionalString(fixConnection, "cloneComment");
				}

				if (intReassignPortsOnCollision == null) {
					// Port reassignment on collision is off unless the parameter is given as true.
					intReassignPortsOnCollision =
							RestParameterUtils.getOptionalBool(fixConnection, "reassignPortsOnCollision")
									.orElse(false);
				}

				/* Acquire backend. */
				if (intBackendEntry == null) {
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get cs config. */
				if (intCsConfiguration == null) {
					// The upload coroutine receives and parses the uploaded configuration,
					// possibly over several runs. It uses the backend's session establisher and
					// the upload configuration service.
					if (intReceiveCsConfigurationUploadCoroutine == null) {
						intReceiveCsConfigurationUploadCoroutine =
								RestRequestUtils.ReceiveCsConfigurationUploadCoroutine.newInstance(isTrs, POST_IMPORT,
									isTask.asSignalable(), fixConnection, intBackendEntry.backend()
											.anynodeSessionEstablisher(), fixConfigUploadConfigService, intHalt);
					}
					if (intReceiveCsConfigurationUploadCoroutine.process() == false) {
						return;
					}
					intCsConfiguration = intReceiveCsConfigurationUploadCoroutine.getResult();
				}

				/* Acquire config token. */
				if (intToken == null) {
					// The token is needed both to acquire access and to write the result.
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				/* Acquire config exclusive access. */
				if (!intExclusiveAccessAcquired) {
					// May suspend across runs. The sub-coroutine is dropped once it completes, so
					// cleanupSubCoroutinesOnHalt skips it.
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									isTrs, POST_IMPORT, isTask.asSignalable(), fixConnection,
									intBackendEntry.backend(), intToken, intHalt);
					}

					if (intAcquireExclusiveAccessCoroutine.process() == false) {
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();

					intAcquireExclusiveAccessCoroutine = null;
				}

				// Set on every call that passes acquisition, so later calls skip it.
				intExclusiveAccessAcquired = true;

				/* Get the current anynode configuration. */
				final Pair<Optional<AnynodeConfigSystemData>, Revision> config =
						intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
				if (!config.getValue0().isPresent()) {
					final String reason = "anynode configuration is unavailable.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Get in modules interfaces. */
				InNwInterfaceTable interfaces = InNwInterfaceTable.getEmptyInstance();
				final Optional<InModuleInfo> inModuleInfo =
						intBackendEntry.backend().anynodeInModuleInfo().getValue_2();
				if (inModuleInfo.isPresent()) {
					interfaces = inModuleInfo.get().getInterfaces();
				}

				/* Import the objects from the given configuration to the backend. */
				final ConfigStatusObjectTable.Builder dstObjects =
						config.getValue0().get().getData().getObjects().newBuilder();
				// An empty name set is passed as the blacklist.
				final CsObjectRecordNameSet nameBlacklist = CsObjectRecordNameSet.getEmptyInstance();
				final String commentFallback;
				final ConfigStatusObjectTable.CloneCommentFallbackUsage commentFallbackUsage;
				// With cloneComment given, its trimmed text becomes the whole comment of clones.
				// Otherwise "Copy of " is used as a prefix, so with the default a comment Trunk
				// becomes Copy of Trunk.
				if (intComment.isPresent()) {
					commentFallback = intComment.get().trim();
					commentFallbackUsage = ConfigStatusObjectTable.CloneCommentFallbackUsage.USE_ENTIRE_STRING;
				} else {
					commentFallback = "Copy of ";
					commentFallbackUsage = ConfigStatusObjectTable.CloneCommentFallbackUsage.USE_AS_PREFIX;
				}

				// Splitting the upload may need a system identifier, and unlike set and remove, a
				// random one is generated here. Only the object table of the result is used
				// afterwards.
				final AnynodePartitioning partitioning =
						AnynodePartitioning.fromCsConfiguration(intCsConfiguration,
							() -> PbIdentifier.newRandomInstance());

				// Merges the uploaded objects into a builder that starts from the current
				// working-copy objects, using the collision mode, comment settings and port
				// reassignment chosen above.
				ObjectImportUtils.importObjects(dstObjects,
					partitioning.getConfig().getObjects(),
					nameBlacklist,
					intMode.orElse(ObjectImportMode.CANCEL), commentFallback, commentFallbackUsage,
					intReassignPortsOnCollision, interfaces);

				// Only the object table of the current configuration is replaced; every other part
				// is kept as it was.
				final ConfigStatusConfiguration newConfiguration =
						config.getValue0().get().getData().newBuilder().setObjects(dstObjects.build()).build();

				/* Set the updated objects. */
				try {
					// Written with the token, the current system identifier, Overwrite.nothing()
					// and the revision that was read. Losing exclusive access is a server error.
					intBackendEntry
							.backend()
							.anynodeConfigWorkingCopyService()
							.setConfig(intToken,
								Optional.of(config.getValue0().get().getSystemIdentifier()),
								newConfiguration, Overwrite.nothing(), Optional.of(config.getValue1()));
				} catch (final NoExclusiveAccessException e) {
					final String reason = "Acquiring exclusive anynode configuration access failed.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Complete. */
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					"Success.");

				// The success reply has already been sent with a plain text body.
				setResult();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// Null-tolerant because parameter parsing can end the request before the backend
				// is resolved.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				super.cleanupSubCoroutinesOnHalt();

				// On halt, the access sub-coroutine and then the upload sub-coroutine each get one
				// more process call if they are still held.
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}

				if (intReceiveCsConfigurationUploadCoroutine != null) {
					intReceiveCsConfigurationUploadCoroutine.process();
				}
			}
		}

		/**
		 * Export request.
		 */
		private final class ExportRequestCoroutine extends RestRequestCoroutine {
			/** Int: Root object. */
			private ConfigStatusObjectRecord<?, ?> intRootObject;

			/** Int: File name. */
			private String intFileName;

			/** Int: Include private data. */
			private Boolean intIncludePrivateData;

			/** Int: Backend entry. */
			private BackendEntry<?> intBackendEntry;

			/** Int: Anynode config. */
			private AnynodeConfigSystemData intConfig;

			/** Int: File download connection. */
			private FileDownloadConnection intFileDownloadConnection;

			/** Int: File download send result. */
			private FutureResult<Optional<Void>, FileDownloadConnectionException> intSendResult;

			/** Constructor. */
			public ExportRequestCoroutine(final WebServerConnection aConnection) {
				// Export needs only read permission and an API version between 0 and 0.
				super(aConnection, isTrs, GET_EXPORT, fixUserManagement, GET_PERMISSIONS, EXPORT_VERSION_MIN,
					EXPORT_VERSION_MAX);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processImpl";
				final String trsOperation = GET_EXPORT;

				/* Check state. */
				if (intSendResult != null) {
					/* Check if we were halted before sending ended. */
					if (!intSendResult.isEnd() && intHalt.get()) {
						// Once sending has started, calls only inspect the send result. A halt
						// before the send ends closes the request with a success completion
						// instead of waiting for the send to finish.
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation);
						throw RestRequestCompletedException.newInstance();
					}

					/* Check if we completed. */
					if (intSendResult.isEnd()) {
						// A finished send closes the request with a success completion and the
						// completion exception.
						RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation);
						throw RestRequestCompletedException.newInstance();
					}
					// The coroutine is resumed through the end signal added below, so a pass with
					// sending unfinished and no halt keeps waiting.
					return;
				}

				/* Acquire backend. */
				if (intBackendEntry == null) {
					// Resolved once and released in releaseRequestImpl.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
						getClass(), trsMethod, trsOperation);
				}

				/* Get config. */
				if (intConfig == null) {
					// Only the working-copy data is used, so the root object must exist in the
					// working copy itself, not merely in the composite configuration.
					intConfig =
							intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0()
									.orElse(null);
					if (intConfig == null) {
						final String reason = "anynode configuration is unavailable.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get root object. */
				if (intRootObject == null) {
					final CsObjectRecordName rootObjectName =
							RestParameterUtils.getObjectName(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
								"id");
					// Recorded as a trace property so later trace lines of this request carry the
					// root name.
					isTrs.setProperty("rootObjectName", rootObjectName);

					intRootObject = intConfig.getData().getObjects().getObject(rootObjectName).orElse(null);
					if (intRootObject == null) {
						final String reason =
								String.format("Object with id \"%s\" could not be found.", rootObjectName);
						RestResponseUtils.completeWithClientError(fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
				}

				/* Get file name. */
				if (intFileName == null) {
					// A filename parameter takes precedence. Otherwise a name is derived from the
					// configuration, the backend name and the root object. Because orElse
					// evaluates its argument first, the derived name is computed even when the
					// parameter is present.
					intFileName =
							RestParameterUtils.getOptionalString(fixConnection, "filename").orElse(
								ObjectExportUtils.createExportFileName(intConfig.getData(),
									BackendEntry.getName(intBackendEntry), intRootObject));
				}
				isTrs.setProperty("intFileName", intFileName);

				/* Get include private data. */
				if (intIncludePrivateData == null) {
					// Private data is left out unless includePrivateData is given as true.
					intIncludePrivateData =
							RestParameterUtils.getOptionalBool(fixConnection, "includePrivateData").orElse(false);
				}
				isTrs.setProperty("intIncludePrivateData", intIncludePrivateData);

				/* Get partitioning. */
				final AnynodePartitioningSystemData partitioning =
						intBackendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
				// Not cached; a missing partitioning is a server error.
				if (partitioning == null) {
					final String reason = "Composite anynode configuration is unavailable.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				/* Export config. */
				final ConfigStatusObjectTable objectsToExport =
						ObjectExportUtils.exportObjects(intConfig.getData().getObjects(),
							intRootObject.getName());
				// The exported object table comes from exportObjects applied to the working-copy
				// objects and the root name. It is swapped into a copy of the working-copy data,
				// and the composite output keeps only info data and includes only infos, objects
				// and the system name.
				final ConfigStatusConfiguration configToExport =
						intConfig.getData().newBuilder().setObjects(objectsToExport).build();
				final CsConfiguration csConfigurationToExport =
						partitioning
								.getData()
								.newBuilder()
								.retainInfoDataOnly()
								.setConfig(configToExport)
								.toCsConfiguration(
									partitioning.toCsConfigurationGenerationOptionsBuilder()
											.setIncludes(
												AnynodeCsConfigurationGenerationOptions.Includes.INFOS,
												AnynodeCsConfigurationGenerationOptions.Includes.OBJECTS,
												AnynodeCsConfigurationGenerationOptions.Includes.SYSTEM_NAME)
											.build());

				// The includePrivateData choice is passed to store, and the stored configuration
				// is encoded as text into the buffer that is downloaded.
				final Buffer bufferToExport =
						csConfigurationToExport
								.store(false, intIncludePrivateData, true, CsObjectRecordNameSet.getEmptyInstance(),
									CsConfigurationVariant.ANYNODE).encodeToImmutableBuffer(
									Store.EncodingType.TEXTUAL_ENCODING);

				/* Send objects to file download connection. */
				intFileDownloadConnection = FileDownloadConnection.newInstance(fixConnection, isTrs.parentAnchorFactory());
				// The download connection wraps this request's connection, carries the chosen file
				// name and sends the buffer without blocking.
				intFileDownloadConnection.setFileName(intFileName);
				intSendResult = intFileDownloadConnection.send(bufferToExport);
				// The end signal wakes the task when sending finishes, and the next call goes to
				// the state check at the top. This method returns here without setResult.
				intSendResult.addEndSignalable(isTask.asSignalable());
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean releaseRequestImpl() {
				// The download connection is also released. It is still null when the request
				// ended before sending began.
				References.cleanupNullable(intBackendEntry);
				References.cleanupNullable(intFileDownloadConnection);

				return super.releaseRequestImpl();
			}
		}
	}
}
