/*
 * Serves the ANYNODEAD_RUNTIME_INFO RPC. It first looks up the user who started the request and
 * rejects it with a no-permission error unless that user's user-interface privilege is ACCESS. It
 * then resolves the backend named by the backend selection service and completes the request with
 * that backend's anynodead runtime info, stored as an AnynodeadRuntimeInfoResponseData. Each
 * reference it obtains (user, backend, anynodead backend) is released in its own finally block, so
 * every return path releases them.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

public final class AnynodeadRuntimeInfoRequestHandler extends AnynodefeRpcBackendRequestHandler
{
	/**
	 * Reference-counting sort for this handler type, passed to the base constructor.
	 */
	public static final ReferenceCountedObjectSort SORT
		= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadRuntimeInfoRequestHandler.class);
	/**
	 * Function name this handler answers to, returned by getFunction.
	 */
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEAD_RUNTIME_INFO");


	public static AnynodeadRuntimeInfoRequestHandler newInstance(
		final UserManagement userManagement,
		final BackendsService backendsService,
		final BackendSelectionService backendSelectionService)
	{
		return new AnynodeadRuntimeInfoRequestHandler(userManagement, backendsService, backendSelectionService);
	}


	private AnynodeadRuntimeInfoRequestHandler(
		final UserManagement userManagement,
		final BackendsService backendsService,
		final BackendSelectionService backendSelectionService)
	{
		super(SORT, userManagement, backendsService, backendSelectionService);
	}


	@Override
	public RpcFunction getFunction()
	{
		return FUNCTION;
	}


	@Override
	public void handle(final RpcRequest request)
	{
		PbArguments.checkNotNull(request, "request");


		// The lookup may be empty. The optional is still handed to User.getPermissions, so an
		// unknown user also goes through the permission check.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		
		try
		{
			final Permissions permissions = User.getPermissions(user);
			// Only ACCESS lets the request through; any other privilege value ends it with the
			// error below.
			if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
			{
				// The trace is marked notable before the denial and the user's display name are
				// written to it.
				request.traceStream().setNotable();
				request.traceStream().appendFmt(
					getClass(),
					"handle",
					"User has no permission to get the anynodead runtime information. User: %s",
					User.getDisplayNameTrs(user));
	
				request.completeWithError(
					AnynodefeNoPermissionRpcException.newInstance("No permission to get the anynodead runtime information."));
	
				return;
			}
			
		}
		finally
		{
			// The user is not needed after the check, so it is released here on both the denied
			// and the allowed path.
			References.cleanup(user);
		}
		
		
		// The backend is looked up by the selection service's current value, and the result may be
		// empty.
		final PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(
			fixBackendSelectionService.getValue());
		
		try
		{
			if(!backend.isPresent())
			{
				request.traceStream().setNotable();
				request.traceStream().append(getClass(), "handle", "No backend selected.");
	
				// A missing selection is reported as a conflict, not as a permission error.
				request.completeWithConflict();
	
				return;
			}
			
			// The anynodead backend is a separate reference with its own inner finally, so it is
			// released before the backend it came from.
			final AnynodeadBackend anynodeadBackend = backend.get().getAnynodeadBackend();
			
			try
			{
				request.complete(
					AnynodeadRuntimeInfoResponseData.Builder.newInstance().setRuntimeInfo(anynodeadBackend.getRuntimeInfo()).store());
			}
			finally
			{
				References.cleanup(anynodeadBackend);
			}
		}
		finally
		{
			References.cleanup(backend);
		}
	}
}
