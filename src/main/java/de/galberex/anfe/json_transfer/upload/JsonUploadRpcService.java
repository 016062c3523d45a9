/*
 * Serves three RPC functions for JSON uploads: starting an upload, stopping it, and reading the
 * JSON it received. The public service is a reference-counted shell that delegates to Imp. Imp
 * registers all three functions on one request queue, and its task drains that queue under the
 * shared monitor. Each request goes to a handler chosen by its function. Every handler requires
 * the user-interface ACCESS privilege and refreshes the session. Uploads are kept as peers keyed
 * by file identifier: start adds one, stop removes it, and get reads its data. On release the task
 * is halted, the functions are unregistered and every held reference is cleaned up.
 */
package de.galberex.anfe.json_transfer.upload;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * This service provides access to JSON data upload to the anynodefe RPC interface.
 */
public final class JsonUploadRpcService extends BaseReferenceCountedObject
{

	/**
	 * Sort passed to the base class so that reference counting can tell this type apart from Imp.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, JsonUploadRpcService.class);

	/**
	 * List of available RPC functions and their timeout values.
	 * The default timeout value is used.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	/**
	 * These three instances are used for registration in the Imp constructor, for dispatch in
	 * TaskFunc.run and for removal in Imp.onRelease, so all three places must use the same
	 * objects.
	 */
	private static final RpcFunction START_JSON_UPLOAD_FUNCTION;
	private static final RpcFunction STOP_JSON_UPLOAD_FUNCTION;
	private static final RpcFunction GET_JSON_UPLOAD_DATA_FUNCTION;

	static
	{
		START_JSON_UPLOAD_FUNCTION = RpcFunction.newInstance("ANYNODEFE_START_JSON_UPLOAD");
		STOP_JSON_UPLOAD_FUNCTION = RpcFunction.newInstance("ANYNODEFE_STOP_JSON_UPLOAD");
		GET_JSON_UPLOAD_DATA_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_JSON_UPLOAD_DATA");
		// Every function gets the default timeout; copying into an ImmutableMap keeps callers from
		// changing the published table.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(START_JSON_UPLOAD_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(STOP_JSON_UPLOAD_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_JSON_UPLOAD_DATA_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Returns a new instance of {@code JsonUploadRpcService}.
	 *
	 * @param rpcFunctionRegistrar a reference counted RPC function registrar, must not be {@code null}
	 * @param fileUpload a reference counted JSON data upload registration, must not be {@code null}
	 * @param userManagement a reference counted user manager implementation, must not be {@code null}
	 * @return a new instance of {@code JsonUploadRpcService}
	 */
	public static JsonUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement)
	{

		// With an empty factory the trace stream stays unanchored until completeAnchor is called.
		return newInstance(rpcFunctionRegistrar, fileUpload, userManagement, PbOptional.<TraceAnchorFactory>empty());

	}

	/**
	 * Returns a new instance of {@code JsonUploadRpcService}.
	 *
	 * @param rpcFunctionRegistrar a reference counted RPC function registrar, must not be {@code null}
	 * @param fileUpload a reference counted JSON data upload registration, must not be {@code null}
	 * @param userManagement a reference counted user manager implementation, must not be {@code null}
	 * @param anchorFactory a trace anchor factory, must not be {@code null}
	 * @return a new instance of {@code JsonUploadRpcService}
	 */
	public static JsonUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement, TraceAnchorFactory anchorFactory)
	{

		// Wrapping the factory here makes the Imp constructor complete the anchor right away.
		return newInstance(rpcFunctionRegistrar, fileUpload, userManagement, PbOptional.of(anchorFactory));

	}

	/**
	 * Returns a new instance of {@code JsonUploadRpcService}.
	 *
	 * @param rpcFunctionRegistrar a reference counted RPC function registrar, must not be {@code null}
	 * @param fileUpload a reference counted JSON data upload registration, must not be {@code null}
	 * @param userManagement a reference counted user manager implementation, must not be {@code null}
	 * @param anchorFactory a trace anchor factory, must not be {@code null}
	 * @return a new instance of {@code JsonUploadRpcService}
	 */
	public static JsonUploadRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
	{

		// Every overload ends here, so construction and startup have a single path.
		return new JsonUploadRpcService(rpcFunctionRegistrar, fileUpload, userManagement, anchorFactory);

	}

	/**
	 * Holds all working state; the outer object only guards access and ties Imp's lifetime to its
	 * own.
	 */
	private final Imp imp;

	private JsonUploadRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
	{

		super(SORT);

		// Imp.newInstance both builds and starts the worker, so the functions are registered and
		// the task is hooked to the queue before this constructor returns.
		this.imp = Imp.newInstance(rpcFunctionRegistrar, fileUpload, userManagement, anchorFactory);

	}

	/**
	 * Complete the given anchor factory.
	 * This is done automatically if the anchor factory was passed to the constructor.
	 * This method must only be called to solve circular dependencies.
	 * 
	 * @param anchorFactory the anchor factory, must not be {@code null}
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{

		// Checking for release under the monitor stops completeAnchor from reaching an Imp that
		// has already been cleaned up.
		synchronized (isMonitor)
		{
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}

	}

	/* (non-Javadoc)
	 * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
	 */
	@Override
	protected void onRelease()
	{

		// The task is halted before the Imp reference is dropped, so no queued request is
		// processed while Imp releases its resources.
		imp.halt();

		References.cleanup(imp);

	}

	/**
	 * Does the actual work behind the public shell; it is reference counted separately and has its
	 * own monitor.
	 */
	static final class Imp extends BaseReferenceCountedObject
	{

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
		{

			Imp instance = new Imp(rpcFunctionRegistrar, fileUpload, userManagement, anchorFactory);
			// start runs only after the constructor has finished, so setClosure and the alertable
			// registration see a fully built instance.
			instance.start();

			return instance;

		}

		// ##############################################################################################################
		// MEMBERS
		// ##############################################################################################################

		private final TraceStream isTrs;
		/**
		 * Runs TaskFunc whenever the request queue signals that it can be polled.
		 */
		private final Task isTask;

		/**
		 * The fix fields are retained in the constructor and cleaned up in onRelease.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final IdBasedFileUploadRegistration fixFileUploadRegistration;
		private final UserManagement fixUserManagement;

		/**
		 * One queue receives requests for all three functions; TaskFunc.run tells them apart by
		 * function.
		 */
		private final RpcRequestQueue intRequestQueue;
		/**
		 * Maps file identifiers to live peers: the start handler adds, the stop handler removes
		 * and the get handler reads.
		 */
		private final ReferenceCountedObjectMap.Builder<Integer, JsonUploadPeer> intPeers;

		// ##############################################################################################################
		// CONSTRUCTION
		// ##############################################################################################################

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, IdBasedFileUploadRegistration fileUpload, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
		{

			super(SORT);

			this.isTrs = Trace.newStream(JsonUploadRpcService.class);
			// The task exists from here on but is not triggered until start links it to the queue.
			this.isTask = Task.newInstance(new TaskFunc());

			this.intRequestQueue = RpcRequestQueue.newInstance();
			this.intPeers = ReferenceCountedObjectMap.Builder.newInstance();

			// These checks run before anything is retained or registered, so a null argument fails
			// before the registrar holds this queue.
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(fileUpload, "fileUploadRegistration");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Without a factory, the anchor must be completed later through completeAnchor.
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}

			// The registrar is retained first because it is used at once to route all three
			// functions into the single queue.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(START_JSON_UPLOAD_FUNCTION, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(STOP_JSON_UPLOAD_FUNCTION, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(GET_JSON_UPLOAD_DATA_FUNCTION, this.intRequestQueue);
			this.fixFileUploadRegistration = References.retain(fileUpload);
			this.fixUserManagement = References.retain(userManagement);

		}

		// ##############################################################################################################
		// METHODS
		// ##############################################################################################################

		/**
		 * Complete the given anchor factory.
		 * 
		 * @param anchorFactory the anchor factory, must not be {@code null}
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{

			// Argument checking happens before the monitor is taken, so a null argument fails
			// without locking.
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor)
			{
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}

		}

		/**
		 * Halt the internal execution.
		 */
		public void halt()
		{

			synchronized (isMonitor)
			{
				checkReleased();

				// Trace entry recorded before the task stops, while the stream is still open.
				isTrs.append(this.getClass(), "execute", "Task halt.");

				isTask.halt();
			}

		}

		// ##############################################################################################################
		// BASE METHODS
		// ##############################################################################################################

		/* (non-Javadoc)
		 * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
		 */
		@Override
		protected void onRelease()
		{

			// Release runs under the same monitor as the task, so it cannot interleave with a
			// request drain.
			synchronized (isMonitor)
			{
				isTrs.append(this.getClass(), "onRelease", "Release");

				// Unregistering first stops the registrar from routing new requests into a queue
				// that is about to be cleaned up.
				this.fixRpcFunctionRegistrar.removeFunction(START_JSON_UPLOAD_FUNCTION);
				this.fixRpcFunctionRegistrar.removeFunction(STOP_JSON_UPLOAD_FUNCTION);
				this.fixRpcFunctionRegistrar.removeFunction(GET_JSON_UPLOAD_DATA_FUNCTION);
				// Detaching the task keeps the queue from waking it after release.
				this.intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

				// These are no longer needed.
				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixFileUploadRegistration);
				References.cleanup(fixUserManagement);
				References.cleanup(intRequestQueue);
				// Releases the peer map together with any uploads that were never stopped.
				References.cleanup(intPeers);

				// The trace stream is cleaned up last, so the release trace above is still
				// written.
				References.cleanup(isTrs);
			}

		}

		// ##############################################################################################################
		// INTERNAL - TASK
		// ##############################################################################################################

		private void start()
		{

			// The task closure is set to this Imp.
			isTask.setClosure(this);
			// From here on, the queue wakes the task when a request can be polled.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());

		}

		/**
		 * Task body that drains the queue and holds the three request handlers.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{

			@Override
			public void run(Task task)
			{

				// The whole drain runs under the monitor, which serializes it with completeAnchor,
				// halt and onRelease.
				synchronized (isMonitor)
				{
					// Throws if Imp was released while this run was pending.
					checkReleased();

					PbOptional<RpcRequest> request;
					// Polls until the queue is empty, so one wake-up can handle many requests.
					while ((request = intRequestQueue.poll()).isPresent())
					{
						try
						{
							// Links the request's trace to this service's stream before any
							// handler logs.
							request.get().completeAnchor(isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(START_JSON_UPLOAD_FUNCTION))
							{
								processStartJsonDataUpload(request.get());
							}
							else if (request.get().getFunction().equals(STOP_JSON_UPLOAD_FUNCTION))
							{
								processStopJsonDataUpload(request.get());
							}
							else if (request.get().getFunction().equals(GET_JSON_UPLOAD_DATA_FUNCTION))
							{
								processGetJsonDataUploadData(request.get());
							}
							else
							{
								// Reached only for a function that was not registered here; the
								// request is still completed, as an internal server error.
								isTrs.setNotable();
								isTrs.appendFmt(this.getClass(), "run", "Unexpected request: %s", request.get().getFunction());

								request.get().completeWithInternalServerError();
							}

						}
						finally
						{
							// Runs even when a handler throws, so every polled request has its
							// reference released.
							References.cleanup(request);
						}
					}

					// The task's alertable is registered again after each drain, as start does at
					// first, so later requests wake the task once more.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
				}

			}

			/**
			 * Checks permission, refreshes the session, opens a new upload, stores its peer under
			 * the file identifier, and replies with that identifier.
			 */
			private void processStartJsonDataUpload(RpcRequest request)
			{

				PbArguments.checkNotNull(request, "request");

				// The lookup may come back empty; the resulting Permissions then decide access.
				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					Permissions permissions = User.getPermissions(user);
					// Without user-interface ACCESS the request fails with a no-permission error.
					// The finally block still releases the user lookup on that path.
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
					{
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processStartIpcAccessDataUpload", "User has no permission to start an JSON data upload. User: %s", User.getDisplayNameTrs(user));

						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to start an JSON data upload."));

						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				// The session is created or refreshed only after the permission check has passed.
				request.sessionOrCreateSession().refresh();

				// The finally below releases this method's own reference to the connection; the
				// peer built from it is what the map keeps.
				IdBasedFileUploadConnection fileUploadConnection = fixFileUploadRegistration.newUpload();
				try
				{
					JsonUploadPeer peer = JsonUploadPeer.newInstance(fileUploadConnection, request.eventTransferSession(), isTrs.parentAnchorFactory());
					try
					{
						// The key is the same file identifier returned to the client, so the stop
						// and get handlers can find this peer.
						intPeers.put(fileUploadConnection.getFileIdentifier(), peer);
					}
					finally
					{
						// The local peer reference is released once the map holds the peer, or if
						// put throws.
						References.cleanup(peer);
					}

					isTrs.appendFmt(this.getClass(), "processStartJsonDataUpload", "JSON data upload started. Identifier: %d", fileUploadConnection.getFileIdentifier());

					PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
					// The client receives the identifier in the reply payload; for identifier 7
					// the payload is identifier=7.
					payloadBuilder.setValueInt("identifier", fileUploadConnection.getFileIdentifier());

					request.complete(payloadBuilder.build());
				}
				finally
				{
					References.cleanup(fileUploadConnection);
				}

			}

			/**
			 * Uses the same permission check and session refresh as start, then removes the peer
			 * named by the payload's identifier.
			 */
			private void processStopJsonDataUpload(RpcRequest request)
			{

				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					Permissions permissions = User.getPermissions(user);
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
					{
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processStopJsonDataUpload", "User has no permission to stop an JSON data upload. User: %s", User.getDisplayNameTrs(user));

						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to stop an JSON data upload."));

						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				// A payload without an integer identifier gets a bad request reply.
				PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
				if (!identifier.isPresent())
				{
					isTrs.setNotable();
					isTrs.append(this.getClass(), "processStopJsonDataUpload", "Identifier parameter not found.");

					request.completeWithBadRequest();

					return;
				}

				// Removal reports false for an unknown identifier, so a second stop on the same
				// identifier also gets a bad request reply.
				if (!intPeers.remove(identifier.get()))
				{
					isTrs.setNotable();
					isTrs.appendFmt(this.getClass(), "processStopJsonDataUpload", "Invalid identifier. Identifier: %d", identifier.get());

					request.completeWithBadRequest();

					return;
				}

				isTrs.appendFmt(this.getClass(), "processStopJsonDataUpload", "JSON data upload stopped. Identifier: %d", identifier.get());

				request.complete();

			}

			/**
			 * Uses the same permission and identifier checks as stop, then replies with the peer's
			 * JSON data as text.
			 */
			private void processGetJsonDataUploadData(RpcRequest request)
			{

				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					Permissions permissions = User.getPermissions(user);
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
					{
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processGetJsonDataUploadData", "User has no permission to get the JSON data upload data. User: %s", User.getDisplayNameTrs(user));

						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the JSON data upload data."));

						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				PbOptional<Integer> identifier = request.getPayload().getValueInt("identifier");
				if (!identifier.isPresent())
				{
					isTrs.setNotable();
					isTrs.append(this.getClass(), "processGetJsonDataUploadData", "Identifier parameter not found.");

					request.completeWithBadRequest();

					return;
				}

				PbOptional<JsonArray> jsonData;

				// The lookup returns a reference to the peer, which the finally releases on both
				// the error path and the success path.
				PbOptional<JsonUploadPeer> peer = intPeers.get(identifier.get());
				try
				{
					if (!peer.isPresent())
					{
						isTrs.setNotable();
						isTrs.appendFmt(this.getClass(), "processGetJsonDataUploadData", "Invalid identifier. Identifier: %d", identifier.get());

						request.completeWithBadRequest();

						return;
					}

					// The data is read while the peer reference is still held, so the value is
					// available after the peer is released.
					jsonData = peer.get().getJsonData();
				}
				finally
				{
					References.cleanup(peer);
				}

				isTrs.appendFmt(this.getClass(), "processGetJsonDataUploadData", "JSON data upload data requested. Identifier: %d", identifier.get());

				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				// When the peer has no data yet, the reply carries no jsonData key, and callers
				// must treat a missing key as no data.
				if (jsonData.isPresent())
				{
					// The array is sent as its string form.
					payloadBuilder.setValue("jsonData", jsonData.get().toString());
				}

				request.complete(payloadBuilder.build());

			}

		}

	}

}
