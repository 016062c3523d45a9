/*
 * Serves four REST endpoints that read, replace, add and remove request routers in the anynode
 * configuration working copy of a backend. startImpl registers all four URLs on one connection
 * queue. runImpl drains that queue, reads the version parameter and wraps each connection in a
 * coroutine picked by URI suffix; the coroutine is kept in a pending list that every later run
 * advances. Get reads the config in one pass. Set, add and remove suspend and resume while they
 * receive the body and acquire exclusive access, then rebuild the object table and write it back
 * with the revision they read. On shutdown the URLs are unregistered before the retained
 * references are released.
 */
package de.galberex.anfe.rest.objects.request;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.RequestRouterTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardOptions;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardUtils;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonObjectCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.JsonObject;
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RequestRouterWebService extends AsyncHaltTaskTemplate
{
	/**
	 * Request body buffer size of 1024*1024 = 1,048,576. Only the set and add registrations pass
	 * it, since those are the only ones that take a JSON body.
	 */
	private static final int BUFFER_SIZE = 1024*1024;

	/**
	 * Sort tag of the outer task object, handed to the AsyncHaltTaskTemplate constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, RequestRouterWebService.class);

	// ---------------------------------------------------------------------------------------------------------------------------------
	// constructor

	public static RequestRouterWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory traceAnchorFactory)
	{
		// Imp holds all state and behaviour; the outer object is only the handle returned to
		// callers.
		Imp imp = new Imp(registrar, userManagement, backendsService, traceAnchorFactory);

		try
		{
			return new RequestRouterWebService(imp);
		}
		finally
		{
			// The local reference to imp is dropped in finally, so it is released whether the
			// constructor returns or throws.
			References.cleanup(imp);
		}
	}

	private RequestRouterWebService(Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * Task implementation. It owns the shared connection queue and the pending coroutine list, and
	 * defines one nested coroutine class per endpoint.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		// -----------------------------------------------------------------------------------------------------------------------------
		// addresses

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

		/**
		 * Get needs only read access in configuration mode. Set and add (POST_PERMISSIONS) and
		 * remove (DELETE_PERMISSIONS) need read-write access.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		/**
		 * These paths are both the registration keys and the suffixes runImpl matches with
		 * endsWith to choose a coroutine.
		 */
		private static final String GET = "/api/requestRouters/get";
		/**
		 * With minimum and maximum both 0, each coroutine is given a version range containing only
		 * 0; the same holds for the other three endpoints.
		 */
		private static final int GET_VERSION_MIN = 0;
		private static final int GET_VERSION_MAX = 0;

		private static final String SET = "/api/requestRouters/set";
		private static final int SET_VERSION_MIN = 0;
		private static final int SET_VERSION_MAX = 0;

		private static final String ADD = "/api/requestRouters/add";
		private static final int ADD_VERSION_MIN = 0;
		private static final int ADD_VERSION_MAX = 0;

		private static final String REMOVE = "/api/requestRouters/remove";
		private static final int REMOVE_VERSION_MIN = 0;
		private static final int REMOVE_VERSION_MAX = 0;

		// -----------------------------------------------------------------------------------------------------------------------------
		// data

		private final WebServerRequestQueueRegistrar fixRegistrar;
		/**
		 * The three fix references are retained in the constructor and released in onReleaseImpl,
		 * so they stay valid for the task's whole life.
		 */
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Coroutines that have not finished yet. runImpl advances all of them on every run, and
		 * they may span several runs while waiting on I/O or exclusive access.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
		/**
		 * One queue serves all four URLs, so runImpl has to tell the requests apart by URI.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		// -----------------------------------------------------------------------------------------------------------------------------
		// constructor

		public Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory traceAnchorFactory)
		{
			// The base task must be set up first, because isTrs, used below for the anchors, comes
			// from it.
			super(SORT, RequestRouterWebService.class, traceAnchorFactory);

			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(userManagement, "userManagement");

			// member
			this.fixRegistrar = References.retain(registrar);
			// The retain above is balanced by the cleanup in onReleaseImpl; the user management
			// and backends service follow the same pairing.
			this.fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
			
			this.fixBackendsService = References.retain(backendsService);
			this.fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
		}

		// -----------------------------------------------------------------------------------------------------------------------------
		// task impl

		@Override
		protected void startImpl()
		{
			final String methodName = "startImpl";
			
			// Base start runs before the registrations, so the task exists before any request can
			// be queued.
			super.startImpl();

			// A single domain set holding the REST API domain is shared by all four registrations.
			final WebServerRequestDomainSet requestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);

			isTrs.appendFmt(getClass(), methodName, "Adding request handler for URL \"%s\".", GET);
			// Get answers only HTTP GET and, unlike set and add, gets no body buffer size.
			fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET), requestDomainSet, intQueue);

			isTrs.appendFmt(getClass(), methodName, "Adding request handler for URL \"%s\".", SET);
			// Set and add accept both POST and PUT, with a 1,048,576-byte body buffer.
			fixRegistrar.addRequestQueue(SET, ImmutableSet.of(WebServerHttpMethod.POST, WebServerHttpMethod.PUT), requestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));

			isTrs.appendFmt(getClass(), methodName, "Adding request handler for URL \"%s\".", ADD);
			fixRegistrar.addRequestQueue(ADD, ImmutableSet.of(WebServerHttpMethod.POST, WebServerHttpMethod.PUT), requestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));

			isTrs.appendFmt(getClass(), methodName, "Adding request handler for URL \"%s\".", REMOVE);
			// Remove is reachable only through HTTP DELETE.
			fixRegistrar.addRequestQueue(REMOVE, ImmutableSet.of(WebServerHttpMethod.DELETE), requestDomainSet, intQueue);

			// The task's alertable is attached only after all four URLs are registered, so the
			// task is woken once a queued connection can be polled.
			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void onReleasePreparationImpl()
		{
			// Unregistering comes before super so no new connections reach the queue while the
			// task winds down.
			final String methodName = "onReleasePreparationImpl";

			isTrs.appendFmt(getClass(), methodName, "Removing request handler for URL \"%s\".", GET);
			fixRegistrar.removeRequestQueue(GET);

			isTrs.appendFmt(getClass(), methodName, "Removing request handler for URL \"%s\".", SET);
			fixRegistrar.removeRequestQueue(SET);
			
			isTrs.appendFmt(getClass(), methodName, "Removing request handler for URL \"%s\".", ADD);
			fixRegistrar.removeRequestQueue(ADD);
			
			isTrs.appendFmt(getClass(), methodName, "Removing request handler for URL \"%s\".", REMOVE);
			fixRegistrar.removeRequestQueue(REMOVE);
			
			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl()
		{
			// Releases the references retained in the constructor, plus the queue, before the base
			// class finishes its own release.
			References.cleanup(fixRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendsService);
			References.cleanup(intQueue);
			
			super.onReleaseImpl();
		}

		@Override
		protected void runImpl()
		{
			// The base run step comes first; the queue is then drained completely before any
			// pending coroutine is advanced.
			super.runImpl();

			final String methodName = "runImpl";

			// The loop ends only when poll returns an empty optional, so every connection queued
			// so far is dispatched in this run.
			while (true)
			{
				PbOptional<WebServerConnection> connection = intQueue.poll();

				// The finally also runs on continue and break, so each polled optional is cleaned
				// up, the empty one that ends the loop included.
				try
				{
					if (!connection.isPresent())
					{
						break;
					}

					// ---------------------------------------------------------------------------------------------------------------------------------
					// check protocol version

					final String uri = connection.get().getUri();

					try
					{
						// Only the presence and validity of the version parameter are checked
						// here; the value itself is dropped. If the helper throws
						// RestRequestCompletedException, it has already answered the request, so
						// the loop moves on to the next connection.
						RestParameterUtils.getInt(connection.get(), isTrs, getClass(), methodName, uri, "version");
					}
					catch (RestRequestCompletedException e)
					{
						// request completed
						continue;
					}

					// ---------------------------------------------------------------------------------------------------------------------------------
					// select command

					if (uri.endsWith(GET))
					{
						// The coroutine is only queued here; it first runs in the processAll call
						// after the drain loop.
						intPendingCoroutines.add(new GetRequestCoroutine(connection.get()));
					}
					else if (uri.endsWith(SET))
					{
						intPendingCoroutines.add(new SetRequestCoroutine(connection.get()));
					}
					else if (uri.endsWith(ADD))
					{
						intPendingCoroutines.add(new AddRequestCoroutine(connection.get()));
					}
					else if (uri.endsWith(REMOVE))
					{
						intPendingCoroutines.add(new RemoveRequestCoroutine(connection.get()));
					}
					else
					{
						// A URI matching none of the four suffixes is answered with an
						// unimplemented-function response and gets no coroutine.
						RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), methodName, uri);
					}
				}
				finally
				{
					References.cleanup(connection);
				}
			}

			// The alertable is attached again after each drain, so connections that arrive later
			// wake the task again.
			intQueue.addCanPollAlertable(isTask.asAlertable());

			// While running, the pending coroutines are advanced and may stay pending. On halt
			// they are processed once more and must all have finished, because each checkHalted
			// reports extHalt; only then is the task halted.
			if (!extHalt)
			{
				intPendingCoroutines.processAll();
			}
			else
			{
				intPendingCoroutines.processAllAndAssertEmpty();

				haltTask();
			}
		}

		// -----------------------------------------------------------------------------------------------------------------------------
		// get request

		private final class GetRequestCoroutine extends RestRequestCoroutine
		{
			GetRequestCoroutine(WebServerConnection connection)
			{
				// Get always finishes in one pass, so unlike the other coroutines it keeps no
				// state between calls.
				super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				// Reports the outer task's halt flag, which is how a halt reaches this coroutine.
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String methodName = "processRequestImpl";
				final String operation = GET;

				// The backend entry is used for a single getConfig call and released in the
				// finally right after it, even if the call throws.
				final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), methodName, operation);
				final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
				
				try
				{
					configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
				}
				finally
				{
					References.cleanup(backendEntry);
				}
				
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				// An empty config is answered with a server error, and the throw tells the caller
				// the request is already answered.
				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// read data
				final RequestRouterTable requestRouterTable = configData.get().getData().getObjects().requestRouter();
				// An optional "requestRouter" parameter selects one router; without it the whole
				// table is returned.
				final PbOptional<String> proxyIdString = RestParameterUtils.getOptionalString(fixConnection, "requestRouter");

				// get request router id
				if(proxyIdString.isPresent())
				{
					// Get accepts only a valid record identifier. Unlike set and remove, it does
					// not fall back to matching the comment text.
					final PbOptional<CsObjectRecordName> requestRouterId = CsObjectRecordName.fromString(proxyIdString);
					
					if(!requestRouterId.isPresent())
					{
						final String reason = "Invalid id: " + proxyIdString.get();
						
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					
					// get specific request router
					final PbOptional<RequestRouter> object = requestRouterTable.get(requestRouterId);
					
					if(!object.isPresent())
					{
						final String reason = "No proxy found for id: " + requestRouterId.get();
						
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					
					// A single router is answered with its options plus its name, so the client
					// can tell which record it received.
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), methodName, operation, RequestRouterOptionsRest.toJson(object.get().getConfig(), PbOptional.of(object.get().getName())));
					setResult();
				}
				else
				{
					// get all request routers
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), methodName, operation, RequestRouterTableRest.toJson(requestRouterTable));
					setResult();
				}
			}
		}
		
		// -----------------------------------------------------------------------------------------------------------------------------
		// set request
		
		private final class SetRequestCoroutine extends RestRequestCoroutine
		{
			/**
			 * These fields survive between calls: processRequestImpl returns early whenever a step
			 * has to wait, and each null or flag check below resumes where the last call stopped.
			 */
			private BackendEntry<?> intBackendEntry;

			private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;

			private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			SetRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, SET, fixUserManagement, POST_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				// The backend entry may never have been acquired if the request ended early, hence
				// the nullable cleanup.
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String methodName = "processRequestImpl";
				final String operation = SET;

				// The backend entry is looked up once, on the first call, and reused on every
				// resumed call.
				if (intBackendEntry == null)
				{
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), methodName, operation);
				}

				if(intReceiveJsonObjectCoroutine == null)
				{
					// The receive coroutine is created once. process() returns false until the
					// whole JSON body has arrived, and the method then returns and waits to be
					// called again.
					intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, operation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				
				if (!intReceiveJsonObjectCoroutine.process())
				{
					return;
				}
	
				// Once the body is complete it is parsed again on every later call, including
				// calls that then return while exclusive access is still pending.
				final RequestRouterOptions newRequestRouterOptions = RequestRouterOptionsRest.fromJson(intReceiveJsonObjectCoroutine.getResult());
				
				if(intToken == null)
				{
					// get the Anynode config token
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						// Acquisition may span several calls; this coroutine is created only on
						// the first and driven by each later call until process() returns true.
						intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, operation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(),
						        intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process())
					{
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				
				// Once set, later calls skip the acquisition block entirely.
				intExclusiveAccessAcquired = true;
				
				// get the configuration containing the revision
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();
				// Here "requestRouter" is mandatory, unlike for get.
				final String requestRouterString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), methodName, operation, "requestRouter");
				PbOptional<RequestRouter> object = PbOptional.empty();
				
				// If the string parses as a record identifier, only an identifier lookup is done.
				// Otherwise it is compared with each router's comment text.
				final PbOptional<CsObjectRecordName> sipProxyId = CsObjectRecordName.fromString(requestRouterString);
				
				// check if object id was provided
				if (sipProxyId.isPresent())
				{
					object = objectTable.requestRouter().get(sipProxyId);
				}
				else
				{	
					// no proxy id provided, check names instead
					for(RequestRouter requestRouter : objectTable.requestRouter())
					{				
						// Example: if two routers both have the comment "main", the first match is
						// stored and the second triggers the ambiguity answer; a single match
						// becomes the target.
						if (requestRouter.getComment().equals(requestRouterString))
						{	
							// check if name is ambiguous
							if(object.isPresent())
							{
								final String reason = String.format("Request Router name %s is ambigous. Use the identifier instead.", requestRouterString);
								
								RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
								setResult();
								
								return;
							}
							
							object = PbOptional.of(requestRouter);
						}
					}
				}
	
				// check if we found a proxy for id
				if (!object.isPresent())
				{	
					// An unknown identifier or a comment with no match ends the request with a
					// bad-parameter answer and setResult, not with an exception.
					final String reason = String.format("No Request Router found for: %s", requestRouterString);
					
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
					setResult();
					
					return;
				}
				
				final ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
				// The replacement is built from the existing router, so its name and other fields
				// stay the same and only its options change.
				objectTableBuilder.requestRouters().replace(object.get().newBuilder().setConfig(newRequestRouterOptions).build());
				
				// build new configuration
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
				
				// set new configuration
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				
				try
				{
					// The write passes the token, the system identifier, Overwrite.nothing() and
					// the revision read above.
					intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				}
				catch(PbException e)
				{
					// A failed write is answered with a generic server error, and the request is
					// marked finished instead of rethrowing.
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, "Error trying to modify anynode config.");
					setResult();
					return;
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), methodName, operation);
				setResult();
			}
		}
		
		// -----------------------------------------------------------------------------------------------------------------------------
		// add request
		
		private final class AddRequestCoroutine extends RestRequestCoroutine
		{
			private BackendEntry<?> intBackendEntry;

			private ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			/**
			 * The received JSON is copied out once, and this copy is what later steps use.
			 */
			private JsonObject intReceivedJsonObject;

			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;

			private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			AddRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, ADD, fixUserManagement, POST_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String methodName = "processRequestImpl";
				final String operation = ADD;

				if (intBackendEntry == null)
				{
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), methodName, operation);
				}

				if(intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = ReceiveJsonObjectCoroutine.newInstance(isTrs, operation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				
				// Until the whole body has arrived, the method returns here without touching the
				// config.
				if (!intReceiveJsonObjectCoroutine.process())
				{
					return;
				}
				
				if(intReceivedJsonObject == null)
				{
					intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
				}
				
				if(intToken == null)
				{
					// get the Anynode config token
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						// Same resumable acquisition as in set: the coroutine is created once and
						// driven by each call until it reports completion.
						intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, operation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(),
						        intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process())
					{
						return;
					}
					
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				
				intExclusiveAccessAcquired = true;
				
				// get the configuration containing the revision
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();
				// The wizard options are built from the body together with the current object
				// table.
				final RequestRouterWizardOptions requestRouterWizardOptions = RequestRouterWizardOptionsRest.fromJson(intReceivedJsonObject, objectTable);
				final ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
				
				final Pair<ConfigStatusObjectTable, RequestRouter> result;
				
				try
				{
					// buildObjects returns the new object table and the router it created. Only
					// the table is used below.
					result = RequestRouterWizardUtils.buildObjects(objectTableBuilder, objectTable, requestRouterWizardOptions);
				}
				catch (AssertionError e)
				{
					// Invalid wizard options surface from buildObjects as an AssertionError. That
					// is answered as a server error, so the configuration is not written.
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, "Can't add Request Router: Invalid configuration.");
					setResult();
					return;
				}
				
				// The table built by the wizard replaces the object table in a copy of the current
				// configuration.
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(result.getValue0()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				
				try
				{
					// The write uses the same token, system identifier, Overwrite.nothing() and
					// revision pattern as set.
					intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				}
				catch (PbException e)
				{
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, "Error trying to modify anynode config.");
					setResult();
					
					return;
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), methodName, operation);

				setResult();
			}
		}
		
		// -----------------------------------------------------------------------------------------------------------------------------
		// remove request

		private final class RemoveRequestCoroutine extends RestRequestCoroutine
		{
			/**
			 * Remove receives no body, so its resumable state covers only the backend entry, the
			 * token and exclusive access.
			 */
			private BackendEntry<?> intBackendEntry;

			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;

			private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			RemoveRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, REMOVE, fixUserManagement, DELETE_PERMISSIONS, REMOVE_VERSION_MIN, REMOVE_VERSION_MAX);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackendEntry);

				return super.releaseRequestImpl();
			}

			@Override
			protected void processRequestImpl() throws PbException
			{
				final String methodName = "processRequestImpl";
				final String operation = REMOVE;

				if (intBackendEntry == null)
				{
					// Looked up once, like in set, and released in releaseRequestImpl.
					intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), methodName, operation);
				}
				
				if(intToken == null)
				{
					// get the Anynode config token
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						// Acquisition may take several calls; the early return below waits for
						// process() to report completion.
						intAcquireExclusiveAccessCoroutine = AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, operation, isTask.asSignalable(), fixConnection, intBackendEntry.backend(),
						        intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process())
					{
						return;
					}
					
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				
				intExclusiveAccessAcquired = true;
				
				// get the configuration containing the revision
				Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();
				final String requestRouterString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), methodName, operation, "requestRouter");
				PbOptional<RequestRouter> requestRouter = PbOptional.empty();
				
				// The target is found the same way as in set: by identifier if the string parses,
				// otherwise by a single matching comment.
				final PbOptional<CsObjectRecordName> sipProxyId = CsObjectRecordName.fromString(requestRouterString);
				
				// check if object id was provided
				if (sipProxyId.isPresent())
				{
					requestRouter = objectTable.requestRouter().get(sipProxyId);
				}
				else
				{	
					// no proxy id provided, check names instead
					for(RequestRouter proxy : objectTable.requestRouter())
					{				
						// Example: if no router has an identifier equal to "edge" and exactly one
						// has the comment "edge", that one is removed; a second match is refused
						// as ambiguous.
						if (proxy.getComment().equals(requestRouterString))
						{	
							// check if name is ambiguous
							if(requestRouter.isPresent())
							{
								final String reason = String.format("Request Router name %s is ambigous. Use the identifier instead.", requestRouterString);
								
								RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
								setResult();
								
								return;
							}
							
							requestRouter = PbOptional.of(proxy);
						}
					}
				}
	
				// check if we found a proxy for id
				if (!requestRouter.isPresent())
				{	
					final String reason = String.format("No Request Router found for: %s", requestRouterString);
					
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), methodName, operation, reason);
					setResult();
					return;
				}
				
				final ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
				// Removal is keyed by the router's name, even when it was found through its
				// comment.
				objectTableBuilder.requestRouters().remove(requestRouter.get().getName());
				
				// build new configuration
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
				
				// set new configuration
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				
				try
				{
					// The reduced table is written with the token and the revision read above, and
					// Overwrite.nothing().
					intBackendEntry.backend().anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, Overwrite.nothing(), PbOptional.of(revision));
				}
				catch(PbException e)
				{
					// As in set and add, a failed write ends the request with a server error
					// answer, not an exception.
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), methodName, operation, "Error trying to modify anynode config.");
					setResult();
					
					return;
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), methodName, operation);
				setResult();
			}
		}
	}
}
