/*
 * Serves one RPC "get" function that returns the network interface table of the currently selected
 * backend, and sends an event whenever that table changes. The constructor retains its
 * collaborators and registers the get function with a private request queue. Each scheduled
 * runImpl subscribes to permission, backend-selection and module-info updates, then recomputes the
 * table only if the user's permissions include the get permissions. It publishes an event on
 * change and then drains queued requests, so answers always reflect the table computed in the same
 * run. A halt request finishes pending coroutines before halting, and onReleaseImpl undoes the
 * subscriptions and releases the retained references.
 */
package de.galberex.anfe.rpc_server_client.backend.nw_interfaces;

import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

public abstract class NwInterfacesRpcServiceTemplate extends AsyncHaltTaskTemplate
{

	protected NwInterfacesRpcServiceTemplate(final ReferenceCountedObjectSort sort, final Imp imp)
	{
		super(sort, imp);
	}

	private Imp imp()
	{
		return (Imp) this.imp;
	}

	protected static abstract class Imp extends AsyncHaltTaskTemplate.Imp
	{

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final RpcFunction fixGetFunction;
		private final Permissions fixGetPermissions;
		private final RpcEventName fixEventName;
		private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
		@SuppressWarnings("unused")
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;

		private Backend<?, ?> intBackend;
		/**
		 * Last published table; it stays empty while the user lacks the get permissions or the
		 * backend has no module info, and runImpl compares against it to decide whether to send
		 * the event.
		 */
		private PbOptional<InNwInterfaceTable> intInterfaces = PbOptional.empty();
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz,
				final RpcFunctionRegistrar rpcFunctionRegistrar, final RpcFunction getFunction,
				final Permissions getPermissions, final RpcEventName eventName,
				final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
				final UserManagement userManagement, final BackendSelectionService backendSelectionService,
				final TraceAnchorFactory anchorFactory)
		{
			super(sort, clazz, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(getFunction, "getFunction");
			PbArguments.checkNotNull(eventName, "eventName");
			PbArguments.checkNotNull(getPermissions, "getPermissions");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

			this.fixGetFunction = getFunction;
			this.fixGetPermissions = getPermissions;
			this.fixEventName = eventName;
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixRpcFunctionRegistrar.addFunction(this.fixGetFunction, this.intRequestQueue);
			this.fixRpcServerClientUserPermissionsService = References
				.retain(rpcServerClientUserPermissionsService);
			this.fixRpcServerClientUserPermissionsService.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixBackendSelectionService.completeAnchor(this.isTrs.parentAnchorFactory());
			// The backend is kept here without cleanup; runImpl swaps it when the selection
			// changes and onReleaseImpl releases it.
			this.intBackend = this.fixBackendSelectionService.getBackend();
		}

		@Override
		protected final void startImpl()
		{

			// Starting does no work itself; scheduling leads to runImpl, which does the first
			// evaluation.
			this.isTask.schedule();
		}

		@Override
		protected final void runImpl()
		{

			final String trsMethod = "runImpl";

			// On halt, no requests are served; if processAll reports that coroutines are still
			// pending, the run returns without halting so a later run can try again.
			if (this.extHalt)
			{

				if (!this.intPendingCoroutines.processAll())
					return;

				haltTask();
				return;
			}

			PbOptional<InNwInterfaceTable> interfaces = PbOptional.empty();
			// The subscription is made on every run, so a permission change wakes the task and the
			// table is re-evaluated.
			this.fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(this.isTask.asSignalable());
			final Permissions permissions = this.fixRpcServerClientUserPermissionsService.getPermissions();
			// Without the permission, interfaces stays empty, so a table published earlier is
			// withdrawn below and an event is sent.
			if (permissions.includes(this.fixGetPermissions))
			{
				this.fixBackendSelectionService.addValueUpdatedSignalable(this.isTask.asSignalable());
				final Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();
				try
				{
					// The old backend's module-info subscription is removed before the swap, so
					// updates from a deselected backend no longer wake this task; References.copy
					// replaces the held reference with the new backend.
					if (!this.intBackend.equals(backend))
					{

						this.intBackend.anynodeInModuleInfo().removeValueUpdatedSignalable(this.isTask.asSignalable());

						this.intBackend = References.copy(this.intBackend, backend);
						this.intBackend.anynodeInModuleInfo().completeAnchor(this.isTrs.parentAnchorFactory());
					}
				}
				finally
				{
					// The local reference from getBackend is cleaned up on every path, including
					// exceptions, since intBackend holds its own copy.
					References.cleanup(backend);
				}
				this.intBackend.anynodeInModuleInfo().addValueUpdatedSignalable(this.isTask.asSignalable());
				final PbOptional<InModuleInfo> moduleInfo = this.intBackend.anynodeInModuleInfo().getValue();
				if (moduleInfo.isPresent())
				{
					interfaces = PbOptional.of(moduleInfo.get().getInterfaces());
				}
			}

			// The event fires only on a change; for example, losing the permission turns a present
			// table into empty, which deletes the trace property and sends one event.
			if (!interfaces.equals(this.intInterfaces))
			{
				this.intInterfaces = interfaces;
				if (this.intInterfaces.isPresent())
				{
					this.isTrs.setProperty("interfaces", this.intInterfaces.get());
				}
				else
				{
					this.isTrs.delProperty("interfaces");
				}
				this.fixRpcServerClientUserPermissionsService.session().send(this.fixEventName);
			}

			// Each polled optional is cleaned up in finally, including the empty one that ends the
			// loop.
			for (;;)
			{
				final PbOptional<RpcRequest> request = this.intRequestQueue.poll();
				try
				{
					if (!request.isPresent())
						break;

					request.get().completeAnchor(this.isTrs.childAnchorFactory());

					if (request.get().getFunction().equals(this.fixGetFunction))
					{

						processGetNetworkInterfaces(request.get());

					}
					else
					{

						// Requests for any function other than the registered get function are
						// answered as unknown.
						RpcResponseUtils.completeWithUnknownFunction(request.get(), this.isTrs, getClass(), "runImpl");
					}
				}
				finally
				{
					References.cleanup(request);
				}
			}
			// The alertable is added after draining, so a request that arrives later reschedules
			// the task.
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());

			this.intPendingCoroutines.processAll();
		}

		@Override
		protected final void onReleaseImpl()
		{
			// Subscriptions are removed before the services that own them are released, and
			// super.onReleaseImpl runs last.
			this.fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(this.isTask.asSignalable());
			this.fixBackendSelectionService.removeValueUpdatedSignalable(this.isTask.asSignalable());
			this.intBackend.anynodeInModuleInfo().removeValueUpdatedSignalable(this.isTask.asSignalable());
			this.fixRpcFunctionRegistrar.removeFunction(this.fixGetFunction);
			this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
			this.intRequestQueue.clear();
			References.cleanup(this.fixRpcFunctionRegistrar);
			References.cleanup(this.fixRpcServerClientUserPermissionsService);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixBackendSelectionService);
			References.cleanup(this.intBackend);
			References.cleanup(this.intRequestQueue);
			super.onReleaseImpl();
		}

		/**
		 * Answers with a store holding the cached table under "interfaces", or completes with no
		 * result when the table is empty.
		 */
		private void processGetNetworkInterfaces(final RpcRequest request)
		{
			PbArguments.checkNotNull(request, "request");

			if (this.intInterfaces.isPresent())
			{

				final PbStore.Builder result = PbStore.Builder.newInstance();
				result.setStore("interfaces", this.intInterfaces.get().store());
				request.complete(result.build());
			}
			else
			{

				request.complete();
			}
		}
	}

}
