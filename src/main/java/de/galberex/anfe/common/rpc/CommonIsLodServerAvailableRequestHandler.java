/*
 * Answers an RPC asking whether the LOD server can be reached through the currently selected
 * backend. It refreshes the caller's session, requires user-interface access, resolves the
 * selected backend and starts an asynchronous reach attempt on it. A task attached to the
 * attempt's end signal completes the request with a stored CommonIsLodServerAvailableResponseData
 * whose flag is false only when the attempt ends in a PbException. The user and backend references
 * are released in finally blocks before the asynchronous part, while the request itself stays
 * retained until that task has run.
 */
package de.galberex.anfe.common.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;

public final class CommonIsLodServerAvailableRequestHandler extends AnynodefeRpcBackendRequestHandler
{

	/**
	 * Passed to the base handler constructor along with the three services.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CommonIsLodServerAvailableRequestHandler.class);

	/**
	 * Returned by getFunction; the name under which this handler receives requests.
	 */
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_IS_LOD_SERVER_AVAILABLE");

	public static CommonIsLodServerAvailableRequestHandler newInstance(UserManagement userManagement,
			BackendsService backendsService, BackendSelectionService backendSelectionService)
	{

		return new CommonIsLodServerAvailableRequestHandler(userManagement, backendsService, backendSelectionService);
	}

	private CommonIsLodServerAvailableRequestHandler(UserManagement userManagement, BackendsService backendsService,
			BackendSelectionService backendSelectionService)
	{

		super(SORT, userManagement, backendsService, backendSelectionService);
	}

	@Override
	public RpcFunction getFunction()
	{

		return FUNCTION;
	}

	@Override
	public void handle(RpcRequest request)
	{

		PbArguments.checkNotNull(request, "request");
		// Runs before the permission check, so even a rejected request refreshes the session,
		// creating one if none exists.
		request.sessionOrCreateSession().refresh();

		// The lookup may be empty; User.getPermissions takes the optional as is, and the finally
		// releases it on both the rejecting and the passing path.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		try
		{
			final Permissions permissions = User.getPermissions(user);
			// Only ACCESS on the user-interface permission lets the check go on; any other value
			// ends with a no-permission error before any backend is touched.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS)
			{
				request.traceStream().setNotable();
				request.traceStream().appendFmt(getClass(), "handle",
						"User has no permission to check if the LOD server is available. User: %s",
						User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException
						.newInstance("No permission to check if the LOD server is available."));
				return;
			}
		}
		finally
		{
			References.cleanup(user);
		}

		// getValue picks which backend to ask; an absent result is answered with a conflict
		// rather than an error.
		final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(
				fixBackendSelectionService.getValue());
		// Declared outside the try so it stays usable after the finally has released the backend
		// reference.
		final PbFutureResult<PbVoid, PbException> tryToReachResult;
		try
		{
			if (!backend.isPresent())
			{
				request.traceStream().setNotable();
				request.traceStream().append(getClass(), "handle", "No backend selected.");
				request.completeWithConflict();
				return;
			}
			// The future is taken while the backend reference is still held; the wait afterwards
			// does not keep the backend retained.
			tryToReachResult = backend.get().communityRequestService().tryToReachLodServer();
		}
		finally
		{
			References.cleanup(backend);
		}

		// Keep the request alive until the asynchronous result has arrived.
		References.retain(request);
		// The task is bound to the request and runs once the reach attempt signals its end,
		// whether it succeeded or failed.
		tryToReachResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction()
		{

			@Override
			public void run(Task task)
			{

				PbArguments.checkNotNull(task, "task");
				// Starts true and only a PbException from get flips it: a normal end gives
				// available=true, a failed attempt gives available=false, and either way the
				// request completes normally, never with an error.
				boolean available = true;
				try
				{
					try
					{
						tryToReachResult.get();
					}
					catch (PbException e)
					{
						available = false;
					}
					request.complete(CommonIsLodServerAvailableResponseData.Builder.newInstance()
							.setAvailable(available).build().store());
				}
				finally
				{
					// Halts the task and balances the retain on the request, even if completing
					// the request throws.
					task.halt();
					References.cleanup(request);
				}
			}

		}).asSignalable());

	}

}
