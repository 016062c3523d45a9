/*
 * Serves the get-active-session-counts RPC function for the backend currently chosen by the
 * selection service. handle first looks up the initiating user and refuses the request unless the
 * user's permissions grant ACCESS to the user interface. It then resolves the selected backend,
 * asks its monitor backend for the session count table, and completes with that table, with a
 * conflict when no backend is selected, or with MonitorUnavailableRpcException when no table is
 * returned. The user, backend and monitor backend references are each released in a finally block,
 * and all of them are released before the request is completed with data.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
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

public final class MonitorGetActiveSessionCountsRequestHandler extends AnynodefeRpcBackendRequestHandler
{
	/**
	 * Passed to the superclass constructor as the reference-counting sort for this handler.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, MonitorGetActiveSessionCountsRequestHandler.class);
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_ACTIVE_SESSIONS_COUNTS");

	public static MonitorGetActiveSessionCountsRequestHandler newInstance(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService
			)
	{
		return new MonitorGetActiveSessionCountsRequestHandler(userManagement, backendsService, backendSelectionService);
	}

	private MonitorGetActiveSessionCountsRequestHandler(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService
			)
	{
		super(SORT, userManagement, backendsService, backendSelectionService);
	}

	@Override
	public RpcFunction getFunction()
	{
		return FUNCTION;
	}

	@Override
	public void handle( final RpcRequest request)
	{
		PbArguments.checkNotNull(request, "request");
		{
			// getPermissions takes the optional itself, so an unknown initiating user is still
			// passed on for evaluation rather than rejected here.
			final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
			try
			{
				final Permissions permissions = User.getPermissions(user);
				// Any privilege other than ACCESS leads to refusal; the trace entry names the user
				// by display name.
				if (permissions.getUserInterface() != AccessPrivilege.ACCESS)
				{
					request.traceStream().setNotable();
					request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get the active session count history. User: %s", User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the active session count history."));
					return;
				}
			}
			finally
			{
				// Runs on the refusal path too, so the user reference is released whether or not
				// the early return is taken.
				References.cleanup(user);
			}
		}
		// The backend is fetched before the try so the finally below can see it; the isPresent
		// guard there keeps cleanup from calling get on an empty optional.
		final PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService.getBackend(this.fixBackendSelectionService.getValue());
		final PbOptional<MonitorActiveSessionCountTable> activeSessionCounts;
		try
		{
			if ( !backend.isPresent())
			{
				request.traceStream().setNotable();
				request.traceStream().append(getClass(), "handle", "No backend selected.");
				// A missing selection is reported as a conflict; the early return also lets the
				// final local activeSessionCounts stay unassigned on this path.
				request.completeWithConflict();
				return;
			}
			{
				final MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try
				{
					activeSessionCounts = monitorBackend.getActiveSessionCounts();
				}
				finally
				{
					// Released right after the single query; the returned table is only used after
					// both this and the backend release have run.
					References.cleanup(monitorBackend);
				}
			}
		}
		finally
		{
			if (backend.isPresent()) References.cleanup(backend.get());
		}
		// An empty result means the monitor backend returned no table, which the caller sees as
		// MonitorUnavailableRpcException.
		if (activeSessionCounts.isPresent())
		{
			request.complete(MonitorGetActiveSessionCountsResponseData.Builder.newInstance()
					.setActiveSessionCounts(activeSessionCounts.get())
					.build()
					.store());
		}
		else
		{
			request.completeWithError(MonitorUnavailableRpcException.newInstance());
		}
	}





}
