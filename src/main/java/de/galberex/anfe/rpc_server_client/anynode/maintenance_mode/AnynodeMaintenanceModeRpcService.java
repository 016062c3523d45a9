/*
 * Runs a background task that publishes the selected backend's maintenance-mode flag through a GET
 * and a SET RPC function and sends an update event whenever the flag it has cached changes. The
 * public factory builds an Imp, which registers both functions into one shared request queue. Each
 * runImpl pass rereads the session permissions, follows the currently selected backend and
 * refreshes the cached flag. It then drains the queue: GET is answered from the cache, while SET
 * becomes a coroutine in a pending list that is advanced on later passes. On halt the task waits
 * until every pending coroutine finishes, and release undoes all registrations and references.
 */
package de.galberex.anfe.rpc_server_client.anynode.maintenance_mode;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigServiceUtils;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcParameterUtils;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.BooleanSystemData;

import java.util.HashMap;

public final class AnynodeMaintenanceModeRpcService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeMaintenanceModeRpcService.class);

	/**
	 * Maps every function this service handles to a duration setting; both entries use the default
	 * and the map is filled once in the static block.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;


	/*
	 * RPC functions
	 */

	private static final RpcFunction ANYNODE_MAINTENANCE_MODE_GET_FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_ANYNODE_MAINTENANCE_MODE_GET");
	/**
	 * GET needs only user-interface access, and runImpl also uses this set to decide whether it
	 * reads the backend at all.
	 */
	private static final Permissions ANYNODE_MAINTENANCE_MODE_GET_MINIMUM_PERMISSIONS =
			Permissions.Builder.newInstance()
			.setUserInterface(AccessPrivilege.ACCESS)
			.build();

	private static final RpcFunction ANYNODE_MAINTENANCE_MODE_SET_FUNCTION =
			RpcFunction.newInstance("ANYNODEFE_ANYNODE_MAINTENANCE_MODE_SET");
	/**
	 * SET additionally requires administration access.
	 */
	private static final Permissions ANYNODE_MAINTENANCE_MODE_SET_MINIMUM_PERMISSIONS =
			Permissions.Builder.newInstance()
			.setUserInterface(AccessPrivilege.ACCESS)
			.setAdministration(AccessPrivilege.ACCESS)
			.build();


	/*
	 * RPC events
	 */

	private static final RpcEventName ANYNODE_MAINTENANCE_MODE_UPDATED_EVENT =
			RpcEventName.newInstance("ANYNODEFE_ANYNODE_MAINTENANCE_MODE_UPDATED");

	static {
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

		rpcFunctionsBuilder.put(ANYNODE_MAINTENANCE_MODE_GET_FUNCTION, PbDefaultable.getDefault());

		rpcFunctionsBuilder.put(ANYNODE_MAINTENANCE_MODE_SET_FUNCTION, PbDefaultable.getDefault());

		// The HashMap is copied into an ImmutableMap, so the public field cannot be modified.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	public static AnynodeMaintenanceModeRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
			UserManagement userManagement,
			BackendSelectionService backendSelectionService,

			/* Trs */
			TraceAnchorFactory anchorFactory
			) {

		Imp imp = new Imp(
				rpcFunctionRegistrar,
				rpcServerClientUserPermissionsService,
				userManagement,
				backendSelectionService,
				anchorFactory);

		// The finally releases the local reference taken by new Imp, including when the wrapper
		// constructor throws.
		try {
			return new AnynodeMaintenanceModeRpcService(imp);
		}
		finally {
			References.cleanup(imp);
		}
	}

	private AnynodeMaintenanceModeRpcService(Imp imp) {
		super(SORT, imp);
	}

	private Imp imp() {
		return (Imp) super.imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Each fix field is retained in the constructor and released in onReleaseImpl.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;

		/**
		 * Starts as the backend selected at construction; runImpl replaces it when the selection
		 * changes.
		 */
		private Backend<?, ?> intBackend;
		/**
		 * The last flag seen; it is empty when the session lacks GET permission or the backend has
		 * no value.
		 */
		private PbOptional<Boolean> intValue = PbOptional.empty();

		/**
		 * Both functions feed this single queue, so runImpl dispatches by function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

		/**
		 * Holds in-flight SET coroutines; runImpl advances them every pass and waits for them on
		 * halt.
		 */
		private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		@SuppressWarnings("hiding")
		private Imp(
				RpcFunctionRegistrar rpcFunctionRegistrar,
				UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
				UserManagement userManagement,
				BackendSelectionService backendSelectionService,

				/* Trs */
				TraceAnchorFactory anchorFactory
				) {

			super(SORT,
					AnynodeMaintenanceModeRpcService.class, anchorFactory);


			/*
			 * Arguments
			 */

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");


			/*
			 * Fixed attributes
			 */

			// rpcFunctionRegistrar
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());

			// Register RPC functions
			this.fixRpcFunctionRegistrar.addFunction(ANYNODE_MAINTENANCE_MODE_GET_FUNCTION, this.intRequestQueue);
			// Registration happens in the constructor, so requests can queue up before startImpl
			// schedules the first run.
			this.fixRpcFunctionRegistrar.addFunction(ANYNODE_MAINTENANCE_MODE_SET_FUNCTION, this.intRequestQueue);

			// rpcServerClientUserPermissionsService
			this.fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
			this.fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

			// userManagement
			this.fixUserManagement = References.retain(userManagement);
			this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

			// backendSelectionService
			this.fixBackendSelectionService = References.retain(backendSelectionService);
			this.fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());


			/*
			 * Internal attributes
			 */

			this.intBackend = this.fixBackendSelectionService.getBackend();
		}

		/*
		 * Task events
		 */

		@Override
		protected void startImpl() {
			// Only schedules; all reading and request handling happens in runImpl.
			this.isTask.schedule();
		}

		@Override
		protected void runImpl() {
			String trsMethod = "runImpl";

			// While halting, no new requests are polled. processAll returning false means a
			// coroutine is still running, so the task returns and haltTask is reached only once
			// the list is done.
			if (this.extHalt) {
				if (!this.intPendingCoroutines.processAll()) {
					return;
				}

				this.haltTask();
				return;
			}

			// Starting empty means a session without GET permission clears the cache, and an event
			// is sent if a value was present before.
			PbOptional<Boolean> value = PbOptional.empty();

			/*
			 * Get the user permissions
			 */

			this.fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(this.isTask.asSignalable());

			// Permissions are reread on every pass, because the task is subscribed to permission
			// updates just above.
			Permissions permissions = this.fixRpcServerClientUserPermissionsService.getPermissions();

			/*
			 * RPC user interface access I
			 */

			if (permissions.includes(ANYNODE_MAINTENANCE_MODE_GET_MINIMUM_PERMISSIONS)) {

				this.fixBackendSelectionService.addValueUpdatedSignalable(this.isTask.asSignalable());

				/*
				 * Backend selection based on the current permissions
				 */

				Backend<?, ?> backend = this.fixBackendSelectionService.getBackend();

				try {
					// The old backend's maintenance-mode subscription is removed before
					// References.copy replaces intBackend; otherwise the previous backend would
					// keep signalling this task.
					if (!this.intBackend.equals(backend)) {
						this.intBackend.anynodeConfigService().maintenanceMode().removeUpdatedSignalable(this.isTask.asSignalable());

						/*
						 * References.copy() releases an existing reference correctly
						 */

						this.intBackend = References.copy(this.intBackend, backend);
						this.intBackend.anynodeConfigService().completeAnchor(this.isTrs.parentAnchorFactory());
					}
				}
				finally {
					// Releases the reference returned by getBackend whether or not a switch
					// happened; intBackend holds its own copy.
					References.cleanup(backend);
				}

				this.intBackend.anynodeConfigService().maintenanceMode().addUpdatedSignalable(this.isTask.asSignalable());

				PbOptional<BooleanSystemData> maintenanceMode =
						this.intBackend.anynodeConfigService().maintenanceMode().get();
				// If the backend has no value yet, value stays empty.
				if (maintenanceMode.isPresent()) {
					value = PbOptional.of(maintenanceMode.get().getData());
				}
			}

			// Example: the cache is empty and the backend reports true, so of(true) differs, the
			// cache becomes true, the trace property "value" is set and the event is sent. A later
			// pass still reading true sends nothing. Losing permission yields empty, which deletes
			// the property and sends the event again.
			if (!value.equals(this.intValue)) {
				this.intValue = value;

				if (this.intValue.isPresent()) {
					this.isTrs.setProperty("value", this.intValue.get());
				}
				else {
					this.isTrs.delProperty("value");
				}

				// The event carries no payload; GET returns the value.
				this.fixRpcServerClientUserPermissionsService.session().send(ANYNODE_MAINTENANCE_MODE_UPDATED_EVENT);
			}

			/*
			 * RPC
			 */

			for (;;) {
				// Polls until the queue is empty, releasing each polled reference in the finally
				// even if handling throws. After the loop the task registers on the queue for new
				// requests and then advances the pending coroutines, including any just added.
				PbOptional<RpcRequest> request = this.intRequestQueue.poll();
				try {
					if (request.isPresent()) {
						// Request tracing hangs below this task's trace stream.
						request.get().completeAnchor(this.isTrs.childAnchorFactory());

						if (request.get().getFunction().equals(ANYNODE_MAINTENANCE_MODE_GET_FUNCTION)) {
							/*
							 * Process GetAnynodeMaintenanceMode
							 */

							this.processGetAnynodeMaintenanceMode(request.get());
						}
						else if (request.get().getFunction().equals(ANYNODE_MAINTENANCE_MODE_SET_FUNCTION)) {
							/*
							 * Process SetAnynodeMaintenanceMode
							 */

							this.intPendingCoroutines.add(new SetAnynodeMaintenanceModeRpcCoroutine(request.get()));
						}
						else {
							/*
							 * unknown function
							 */

							RpcResponseUtils.completeWithUnknownFunction(request.get(), this.isTrs, this.getClass(), trsMethod);
						}
					}
					else {
						break;
					}
				}
				finally {
					References.cleanup(request);
				}
			}

			/*
			 * Wait for events
			 */

			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());

			/*
			 * Process all pending coroutines
			 */

			this.intPendingCoroutines.processAll();
		}

		@Override
		protected void onReleaseImpl() {
			// Teardown unsubscribes from all three signal sources before dropping the references,
			// so nothing can signal a released task.
			this.fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(this.isTask.asSignalable());
			this.fixBackendSelectionService.removeValueUpdatedSignalable(this.isTask.asSignalable());
			this.intBackend.anynodeConfigService().maintenanceMode().removeUpdatedSignalable(this.isTask.asSignalable());

			this.fixRpcFunctionRegistrar.removeFunction(ANYNODE_MAINTENANCE_MODE_GET_FUNCTION);
			this.fixRpcFunctionRegistrar.removeFunction(ANYNODE_MAINTENANCE_MODE_SET_FUNCTION);

			this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
			// The queue is detached and cleared before its reference is dropped.
			this.intRequestQueue.clear();

			References.cleanup(this.fixRpcFunctionRegistrar);
			References.cleanup(this.fixRpcServerClientUserPermissionsService);
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixBackendSelectionService);
			References.cleanup(this.intBackend);
			References.cleanup(this.intRequestQueue);

			// The base class is released last, after this class's own state.
			super.onReleaseImpl();
		}

		/*
		 * RPC coroutines
		 */

		private void processGetAnynodeMaintenanceMode(RpcRequest request) {
			String trsMethod = "processGetAnynodeHotStandbyStatus";

			/*
			 * Arguments
			 */

			PbArguments.checkNotNull(request, "request");

			/*
			 * Check the permissions
			 */

			try {
				// When the check fails, the request has already been completed with an error and
				// RpcRequestCompletedException is thrown, so the method only needs to return.
				RpcPermissionsUtils.checkPermissions(request, this.isTrs, this.getClass(), trsMethod,
						this.fixUserManagement,
						ANYNODE_MAINTENANCE_MODE_GET_MINIMUM_PERMISSIONS,
						"get the maintenance mode value");
			}
			catch (RpcRequestCompletedException e) {
				return;
			}

			// Answered from the cache rather than from the backend; an empty cache completes the
			// request without a result store.
			if (this.intValue.isPresent()) {
				PbStore.Builder result = PbStore.Builder.newInstance();
				result.setValueBool("value", this.intValue.get());

				request.complete(result.build());
			}
			else {
				request.complete();
			}
		}

		/**
		 * Works in two phases. The first call checks permissions, refreshes the session, reads
		 * "value" and creates the inner coroutine. Later calls only advance that inner coroutine
		 * until it has a result.
		 */
		private final class SetAnynodeMaintenanceModeRpcCoroutine extends PbNoExceptCoroutine<PbVoid> {

			private final RpcRequest fixRequest;

			/**
			 * Null until the first phase succeeds, so it also marks which phase processImpl is in.
			 */
			private SetMaintenanceModeCoroutine intSetMaintenanceModeCoroutine;

			private SetAnynodeMaintenanceModeRpcCoroutine(RpcRequest request) {
				super();

				/*
				 * Arguments
				 */

				PbArguments.checkNotNull(request, "request");

				/*
				 * Fixed attributes
				 */

				this.fixRequest = References.retain(request);
			}

			@Override
			protected void processImpl() {
				String trsMethod = "processImpl";

				if (this.intSetMaintenanceModeCoroutine == null) {
					/*
					 * First processing step: check the permissions, read the
					 * requested value and start setting the maintenance mode
					 */

					try {
						RpcPermissionsUtils.checkPermissions(
								this.fixRequest, isTrs, this.getClass(), trsMethod,
								fixUserManagement,
								ANYNODE_MAINTENANCE_MODE_SET_MINIMUM_PERMISSIONS,
								"set the maintenance mode value");
					}
					catch (RpcRequestCompletedException e) {
						// setResult finishes this coroutine even though the request was already
						// completed by the permission check.
						this.setResult(PbVoid.getInstance());
						return;
					}

					// The session is refreshed only after the permission check passes.
					this.fixRequest.sessionOrCreateSession().refresh();

					boolean value;
					try {
						value = RpcParameterUtils.getBool(this.fixRequest, isTrs, this.getClass(), trsMethod, "value");
					}
					catch (RpcRequestCompletedException e) {
						this.setResult(PbVoid.getInstance());
						return;
					}

					this.intSetMaintenanceModeCoroutine = new SetMaintenanceModeCoroutine(value);
				}

				// false means setting is still in progress; processImpl is called again on a later
				// runImpl pass.
				if (!this.intSetMaintenanceModeCoroutine.process()) {
					return;
				}

				boolean result;
				try {
					// getResult throws PbException when setting failed, and that is mapped to a
					// generic error for the client.
					result = this.intSetMaintenanceModeCoroutine.getResult();
				}
				catch (PbException e) {
					this.fixRequest.completeWithError(
							AnynodefeReasonRpcException.newInstance(
									"Setting the maintenance mode value failed."));
					this.setResult(PbVoid.getInstance());
					return;
				}

				PbStore.Builder resultStore = PbStore.Builder.newInstance();
				// The inner coroutine's boolean is returned under the key "result".
				resultStore.setValue("result", result);

				this.fixRequest.complete(resultStore.build());
				this.setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				// If the coroutine is released before it completed the request, the client gets
				// service-unavailable instead of no answer.
				if (!this.fixRequest.isCompleted()) {
					this.fixRequest.completeWithServiceUnavailable();
				}

				/*
				 * References.cleanup() releases the existing reference
				 * correctly.
				 */

				References.cleanup(this.fixRequest);

				// Returns true after completing and releasing the request.
				return true;
			}
		}

		/**
		 * Binds the utility coroutine to the config service of intBackend at construction, so a
		 * later backend switch does not redirect a set already in progress.
		 */
		private final class SetMaintenanceModeCoroutine
		extends AnynodeConfigServiceUtils.SetMaintenanceModeCoroutine {

			public SetMaintenanceModeCoroutine(boolean value) {
				super(intBackend.anynodeConfigService(), value);
			}

			/*
			 * Context
			 */

			@Override
			protected TraceStream contextTrs() {
				// Context hooks supply this task's trace stream, its signalable and its halt flag
				// to the inherited coroutine.
				return isTrs;
			}

			@Override
			protected Signalable contextTaskSignalable() {
				return isTask.asSignalable();
			}

			@Override
			protected boolean contextHalt() {
				return extHalt;
			}
		}
	}
}
