/*
 * Serves one RPC function by checking that the initiating user has user-interface access,
 * resolving the currently selected backend, asking its monitor backend for the core timezone
 * offset in seconds and completing the request with that value stored as
 * MonitorGetCoreTimezoneSecondsResponseData. All of this happens synchronously inside handle. Each
 * object obtained on the way (user, backend, monitor backend) goes through References.cleanup in a
 * finally block, so it is handed back on every exit path, early returns included.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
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

public final class MonitorGetCoreTimezoneSecondsRequestHandler extends AnynodefeRpcBackendRequestHandler
{
	/**
	 * Passed to the superclass constructor as this handler's reference-counted object sort, scoped
	 * to the module instance.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorGetCoreTimezoneSecondsRequestHandler.class);
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_CORE_TIMEZONE_SECONDS");
	
	public static MonitorGetCoreTimezoneSecondsRequestHandler newInstance(UserManagement _userManagement, BackendsService _backendsService, BackendSelectionService _backendSelectionService)
	{
		return new MonitorGetCoreTimezoneSecondsRequestHandler(_userManagement, _backendsService, _backendSelectionService);
	}
	
	private MonitorGetCoreTimezoneSecondsRequestHandler(UserManagement _userManagement, BackendsService _backendsService, BackendSelectionService _backendSelectionService)
	{
		super(SORT, _userManagement, _backendsService, _backendSelectionService);
	}
	
	@Override
	public RpcFunction getFunction()
	{
		return FUNCTION;
	}
	
	@Override
	public void handle(RpcRequest _request)
	{
		PbArguments.checkNotNull(_request, "request");
		
		// Check permission
		final PbOptional<User> user = fixUserManagement.lookup(_request.initiatingUser());
		try
		{
			// The lookup result is passed to getPermissions as an optional even when no user was
			// found, and only AccessPrivilege.ACCESS on the user interface lets the request
			// through.
			final Permissions permissions = User.getPermissions(user);
			if(permissions.getUserInterface() != AccessPrivilege.ACCESS)
			{
				// On refusal the trace is marked notable, the user's display name is logged and
				// the request is completed with a no-permission error; the return still runs the
				// finally block, so the user is cleaned up.
				_request.traceStream().setNotable();
				_request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the timezone offset seconds. User: %s", User.getDisplayNameTrs(user));
				_request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the timezone offset seconds."));
				return;
			}
		}
		finally
		{
			References.cleanup(user);
		}
		
		// The backend is looked up by the selection service's current value; an absent result
		// means nothing usable is selected and is answered with a conflict rather than an error.
		PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
		try
		{
			if(!backend.isPresent())
			{
				_request.traceStream().setNotable();
				_request.traceStream().append(getClass(), "handle", "No backend selected.");
				_request.completeWithConflict();
				return;
			}
			
			MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
			try
			{
				// getCoreTimezoneSeconds is called synchronously and its value becomes the only
				// field of the response, which is serialized with store() before completing.
				_request.complete(MonitorGetCoreTimezoneSecondsResponseData.
					Builder.newInstance().setTimezoneSeconds(monitorBackend.getCoreTimezoneSeconds()).
					build().store());
			}
			finally
			{
				// The monitor backend is cleaned up before the backend it came from, in reverse
				// order of acquisition; nulling the local keeps it from being used after cleanup.
				References.cleanup(monitorBackend);
				monitorBackend = null;
			}
		}
		finally
		{
			// The presence check is needed because the early conflict return also passes through
			// here with an empty optional.
			if(backend.isPresent())
			{
				References.cleanup(backend.get());
				backend = PbOptional.empty();
			}
		}
	}
}
