package de.galberex.anfe.admn.shutdown;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

/**
 * Task serving the get and set shutdown action RPC functions. Requests are queued by the registrar
 * and processed in runImpl.
 */
public final class ShutdownRpcService extends SyncHaltTaskTemplate {

	// Instantiation ***************************************************************************************************************

	/**
	 * New instance.
	 *
	 * @param rpcFunctionRegistrar
	 *            An RpcFunctionRegistrar object. Must not be null. Will be retained.
	 * @param userManagement
	 *            The user management. Must not be null. Will be retained.
	 * @param backendSelectionService
	 *            BackendSelectionService object. Must not be null. Will be retained.
	 * @param anchorFactory
	 *            The anchor factory. Must not be null.
	 * @return The ShutdownRpcService object. Must not be null. Must be released when it is no longer needed.
	 */
	public static ShutdownRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
			final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {

		// The creation reference to imp is dropped once the wrapper holds its own, or if
		// construction fails.
		final ShutdownRpcService.Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);

		try {
			return new ShutdownRpcService(imp);
		}

		finally {
			References.cleanup(imp);
		}
	}

	/**
	 * ReferenceCountedObject sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ShutdownRpcService.class);

	// The constructor
	private ShutdownRpcService(final ShutdownRpcService.Imp imp) {

		super(SORT, imp);
	}

	// The implementation class.
	static final class Imp extends SyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ShutdownRpcService.Imp.class);

		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
				final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {

			super(SORT, ShutdownRpcService.class, anchorFactory);

			// The arguments are not null:
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

			// Adds the RPC functions to the registrar and starts queueing requests.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			// Both functions feed one queue, so runImpl dispatches on the function name.
			fixRpcFunctionRegistrar.addFunction(GET_SHUTDOWN_ACTION_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_SHUTDOWN_ACTION_FUNCTION, intRequestQueue);
			// The user management is retained.
			fixUserManagement = References.retain(userManagement);
			// The BackendSelectionService is retained.
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		// From the super class:
		@Override
		protected void onReleaseImpl() {

			// The RPC Functions are removed from the registrar.
			fixRpcFunctionRegistrar.removeFunction(GET_SHUTDOWN_ACTION_FUNCTION);
			// Functions are unregistered before the queue is cleaned up, so the registrar no
			// longer delivers to a released queue.
			fixRpcFunctionRegistrar.removeFunction(SET_SHUTDOWN_ACTION_FUNCTION);
			// The alertable is removed from the request queue.
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendSelectionService);

			// The queue is released last because the alertable removal above still uses it.
			References.cleanup(intRequestQueue);
		}

		// From SyncHaltTaskTemplate.Imp:
		@Override
		protected void startImpl() {

			// Registering the alertable wakes the task once requests can be polled.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		// From SyncHaltTaskTemplate.Imp:
		@Override
		protected void runImpl() {

			// Drains all queued requests; an empty poll ends the loop.
			while (true) {
				// A Request is polled from the request queue.
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					// The empty Optional still reaches the cleanup in finally before the break.
					if (!request.isPresent())
						break;

					// The functions to process the request are called depending on the request.
					request.get().completeAnchor(isTrs.childAnchorFactory());
					if (request.get().getFunction().equals(GET_SHUTDOWN_ACTION_FUNCTION)) {
						processGetShutdownAction(request.get());
					} else if (request.get().getFunction().equals(SET_SHUTDOWN_ACTION_FUNCTION)) {
						processSetShutdownAction(request.get());
					} else {
						// The request is unexpected.
						isTrs.setNotable();
						// Unknown functions are logged and answered, so the caller is never left
						// without a response.
						isTrs.appendFmt(getClass(), "runImpl", "Unexpected request: %s", request.get().getFunction());
						// The request is completed with internal server error.
						request.get().completeWithInternalServerError();
					}
				}

				finally {
					References.cleanup(request);
				}
			}
			// The alertable is added to the request queue again.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		private void processGetShutdownAction(final RpcRequest request) {

			PbArguments.checkNotNull(request, "request");

			// The initiating user is looked up in the user management.
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				// If the user has no user interface access,
				// the request is completed with a no permission error.
				if (!User.getPermissions(user).getUserInterface().includes(AccessPrivilege.ACCESS)) {
					isTrs.appendFmtNotable(getClass(), "processGetShutdownAction", "User has no permission to get the shutdown state. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the shutdown state."));
					return;
				}
			}

			finally {
				References.cleanup(user);
			}

			// The backend is looked up per request, so a change of backend selection takes effect
			// on the next call.
			final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			ShutdownAction action;
			try {
				action = backend.shutdownService().getAction();
			}

			finally {
				References.cleanup(backend);
			}

			// The response is created.
			final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance(1);
			payloadBuilder.setValue("action", action);
			// The request is completed.
			request.complete(payloadBuilder.build());
		}

		private void processSetShutdownAction(final RpcRequest request) {

			PbArguments.checkNotNull(request, "request");

			// The initiating user is looked up in the user management.
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				// If the user has no user interface access or no administration access,
				// the request is completed with a no permission error.
				final Permissions permissions = User.getPermissions(user);
				// Writing requires both user interface and administration access, which is
				// stricter than reading.
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
					isTrs.appendFmtNotable(getClass(), "processSetShutdownAction", "User has no permission to set the shutdown action. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set the shutdown action."));
					return;
				}
			}

			finally {
				References.cleanup(user);
			}

			// Refreshes the RPC session.
			request.sessionOrCreateSession().refresh();

			// A missing or unrecognised value gives an empty Optional, which is answered with bad
			// request below.
			final PbOptional<ShutdownAction> action = ShutdownAction.fromString(request.getPayload().getValue("action"));

			if (!action.isPresent()) {
				// Action parameter not found.
				isTrs.appendNotable(getClass(), "processSetShutdownAction", "Action parameter not found.");
				request.completeWithBadRequest();
				return;
			}

			final Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			try {
				// The originator records the remote address and user with the change. It is
				// released after setAction, so the backend must retain it if it needs to keep it.
				final RpcOriginator originator = RpcOriginator.newInstance(request.getRemoteAddress(), request.initiatingUser());
				try {
					backend.shutdownService().setAction(action.get(), originator);
				}

				finally {
					References.cleanup(originator);
				}
			}

			finally {
				References.cleanup(backend);
			}

			// Reached only after setAction returns; an exception skips the completion.
			request.complete();
		}

		// Fix storage
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;

		private final UserManagement fixUserManagement;

		private final BackendSelectionService fixBackendSelectionService;

		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
	}

	private static final RpcFunction GET_SHUTDOWN_ACTION_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_SHUTDOWN_ACTION");

	private static final RpcFunction SET_SHUTDOWN_ACTION_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_SHUTDOWN_ACTION");

	/**
	 * Each function maps to the default timeout.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	// Static initialiser
	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(GET_SHUTDOWN_ACTION_FUNCTION, PbDefaultable.<PbDuration> getDefault());
		rpcFunctionsBuilder.put(SET_SHUTDOWN_ACTION_FUNCTION, PbDefaultable.<PbDuration> getDefault());
		// Copied into an immutable map, so RPC_FUNCTIONS cannot be modified after class
		// initialisation.
		RPC_FUNCTIONS = ImmutableMap.<RpcFunction, PbDefaultable<PbDuration>> copyOf(rpcFunctionsBuilder);
	}
}
