/*
 * Serves three RPC functions against the Anynodead backend that is currently selected: one reads
 * the admin user state, one enables or disables the admin user, and one sets its password. Imp
 * registers all three functions on a single request queue when it is built and removes them when
 * it is released. Each time the task runs, runImpl drains that queue and dispatches each request
 * by its function. Every handler first requires the initiating user to hold ACCESS for both the
 * user interface and administration. Reads complete at once; writes become pending operations that
 * wake the task when their backend future ends and then complete the request.
 */
package de.galberex.anfe.anynodead_admin_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbFlagSet;

import java.util.HashMap;

/**
 * The RPC service for access to the Anynodead admin user state.
 */
public final class AnynodeadAdminUserStateRpcService extends SyncHaltTaskTemplate {
	
	/**
	 * Sort passed to the superclass constructor for this service object.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadAdminUserStateRpcService.class);

	/**
	 * The RPC functions and time outs.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	/**
	 * These name strings are the RPC function identifiers; runImpl tells requests apart by
	 * comparing their function with equals against these constants.
	 */
	private static final RpcFunction GET_ANYNODEAD_ADMIN_USER_STATE_FUNCTION =
		RpcFunction.newInstance("ANYNODEFE_GET_ANYNODEAD_ADMIN_USER_STATE");

	private static final RpcFunction SET_ANYNODEAD_ADMIN_USER_ENABLED_FUNCTION =
		RpcFunction.newInstance("ANYNODEFE_SET_ANYNODEAD_ADMIN_USER_ENABLED");

	private static final RpcFunction SET_ANYNODEAD_ADMIN_USER_PASSWORD_FUNCTION =
		RpcFunction.newInstance("ANYNODEFE_SET_ANYNODEAD_ADMIN_USER_PASSWORD");

	static {
		// All three functions get the default timeout from PbDefaultable.getDefault(). The keys
		// are the same three functions that the Imp constructor registers.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(GET_ANYNODEAD_ADMIN_USER_STATE_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(SET_ANYNODEAD_ADMIN_USER_ENABLED_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(SET_ANYNODEAD_ADMIN_USER_PASSWORD_FUNCTION, PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * Builds the Imp and wraps it in the service. The finally block cleans up the local reference
	 * to imp whether or not the wrapper constructor throws.
	 */
	public static AnynodeadAdminUserStateRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
		UserManagement userManagement, BackendsService backendsService,
		BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(rpcFunctionRegistrar, userManagement, backendsService, backendSelectionService,
			anchorFactory);
		try {
			return new AnynodeadAdminUserStateRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AnynodeadAdminUserStateRpcService(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Holds the working state of the service. Fields prefixed fix are supplied from outside and
	 * retained. Fields prefixed int are created and owned here.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp {
		
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * One queue is shared by all three functions, so the order of requests across functions is
		 * kept.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds set-enabled and set-password operations until their backend futures end.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations =
			ReferenceCountedPendingOperationList.newInstance();

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
			BackendsService backendsService, BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
			super(SORT, AnynodeadAdminUserStateRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendsService, "backendsService");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			// All null checks run before anything is retained or registered, so a null argument
			// throws with no functions registered yet.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(GET_ANYNODEAD_ADMIN_USER_STATE_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_ANYNODEAD_ADMIN_USER_ENABLED_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_ANYNODEAD_ADMIN_USER_PASSWORD_FUNCTION, intRequestQueue);
			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		@Override
		protected void onReleaseImpl() {
			// Removes the three functions and detaches the task's alertable before any references
			// are cleaned up. This mirrors the constructor and startImpl.
			fixRpcFunctionRegistrar.removeFunction(GET_ANYNODEAD_ADMIN_USER_STATE_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(SET_ANYNODEAD_ADMIN_USER_ENABLED_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(SET_ANYNODEAD_ADMIN_USER_PASSWORD_FUNCTION);
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendsService);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(intRequestQueue);
			References.cleanup(intPendingOperations);
		}

		@Override
		protected void startImpl() {
			// Lets the queue alert the task when a request can be polled.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			// Polls until the queue returns an empty optional, handling one request per pass.
			while (true) {
				PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					if (request.isPresent() == false)
						break;
					// Attaches the request's trace to a child anchor of this task's trace stream
					// before any handler logs for it.
					request.get().completeAnchor(isTrs.childAnchorFactory());
					if (request.get().getFunction().equals(GET_ANYNODEAD_ADMIN_USER_STATE_FUNCTION))
						processGetAnynodeadAdminUserState(request.get());
					else if (request.get().getFunction().equals(SET_ANYNODEAD_ADMIN_USER_ENABLED_FUNCTION))
						processSetAnynodeadAdminUserEnabled(request.get());
					else if (request.get().getFunction().equals(SET_ANYNODEAD_ADMIN_USER_PASSWORD_FUNCTION))
						processSetAnynodeadAdminUserPassword(request.get());
					else {
						// Only the three functions above are added to this queue here, so this
						// branch marks the trace notable and answers with an internal server
						// error.
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Runs for every poll, including the final empty one that ends the loop.
					References.cleanup(request);
				}
			}
			// After the queue is drained, the alertable is added again. Then the pending
			// operations are processed: an operation's process returns false while its backend
			// future has not ended.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
			intPendingOperations.processAll();
		}

		private void processGetAnynodeadAdminUserState(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			// The lookup may be empty; User.getPermissions takes the optional as it is. A user
			// lacking ACCESS in either the user interface or administration gets a no-permission
			// error. The finally block cleans up the user reference even on that early return.
			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
					isTrs.appendFmtNotable(getClass(), "processGetAnynodeadAdminUserState",
						"User has no permission to get the admin user state. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to get admin user state."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			// The backend reference is cleaned up as soon as the state has been read. A present
			// state is returned in the payload under "state"; an absent one completes the request
			// with no payload.
			Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			PbOptional<PbFlagSet<AnaAdminUserState>> adminUserState;
			try {
				adminUserState = backend.anynodeadBackend().getAdminUserState();
			} finally {
				References.cleanup(backend);
			}
			if (adminUserState.isPresent()) {
				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				payloadBuilder.setValue("state", adminUserState.get());
				request.complete(payloadBuilder.build());
			} else
				request.complete();
		}

		private void processSetAnynodeadAdminUserEnabled(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
					isTrs.appendFmtNotable(getClass(), "processSetAnynodeadAdminUserEnabled",
						"User has no permission to enable/disable the admin user. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to enable/disable the admin user."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			// The session is refreshed only after the permission check passes, and before the
			// payload is read, so a request that lacks its parameter still refreshes the session.
			request.sessionOrCreateSession().refresh();
			// If "enabled" is absent, the request is completed as a bad request and no backend
			// call is made.
			PbOptional<Boolean> enabled = request.getPayload().getValueBool("enabled");
			if (!enabled.isPresent()) {
				isTrs.setNotable();
				isTrs.append(getClass(), "processSetAnynodeadAdminUserEnabled", "Enabled parameter not found.");
				request.completeWithBadRequest();
				return;
			}
			// The pending operation retains the request itself. The local references to the
			// operation and to the backend are cleaned up after the operation has been added to
			// the list.
			Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			try {
				SetEnabledPendingOperation pendingOperation =
					new SetEnabledPendingOperation(this, request, backend.anynodeadBackend(), enabled.get());
				try {
					intPendingOperations.add(pendingOperation);
				} finally {
					References.cleanup(pendingOperation);
				}
			} finally {
				References.cleanup(backend);
			}
		}

		private void processSetAnynodeadAdminUserPassword(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
					isTrs.appendFmtNotable(getClass(), "processSetAnynodeadAdminUserPassword",
						"User has no permission to set the admin user password. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to set the admin user password."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			request.sessionOrCreateSession().refresh();
			// The password is read as a string and passed unchanged to the backend. If it is
			// absent, the request gets a bad request.
			PbOptional<String> password = request.getPayload().getValue("password");
			if (!password.isPresent()) {
				isTrs.setNotable();
				isTrs.append(getClass(), "processSetAnynodeadAdminUserPassword", "Password parameter not found.");
				request.completeWithBadRequest();
				return;
			}
			Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			try {
				SetPasswordPendingOperation pendingOperation =
					new SetPasswordPendingOperation(this, request, backend.anynodeadBackend(), password.get());
				try {
					intPendingOperations.add(pendingOperation);
				} finally {
					References.cleanup(pendingOperation);
				}
			} finally {
				References.cleanup(backend);
			}
		}

		/**
		 * Starts the backend call in its constructor and completes the RPC request from process
		 * once the call's future has ended.
		 */
		private static final class SetEnabledPendingOperation extends BaseReferenceCountedObject
			implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetEnabledPendingOperation.class);

			/**
			 * Each operation has its own trace stream, which is cleaned up in onRelease.
			 */
			private final TraceStream isTrs = Trace.newStream(SetEnabledPendingOperation.class);
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final PbFutureResult<PbOptional<Void>, AnynodeadBackendException> fixResult;
			private final boolean fixEnabled;

			public SetEnabledPendingOperation(Imp imp, RpcRequest request, AnynodeadBackend anynodeadBackend,
				boolean enabled) {
				super(SORT);
				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
				if (enabled)
					isTrs.append(getClass(), "process", "Enabling the admin user...");
				else
					isTrs.append(getClass(), "process", "Disabling the admin user...");
				fixImp = imp;
				fixRequest = References.retain(request);
				// The backend call is issued here, at construction, rather than in process.
				fixResult = anynodeadBackend.setAdminUserEnabled(enabled);
				// When the future ends, the task is signalled, so runImpl runs again and
				// processAll reaches this operation.
				fixResult.addEndSignalable(fixImp.isTask.asSignalable());
				fixEnabled = enabled;
			}

			@Override
			public boolean process() {
				// Returning false keeps the operation pending; returning true reports that the
				// request has been completed.
				if (fixResult.isEnd() == false)
					return false;
				String message;
				try {
					// get rethrows a backend failure, and the value it returns is unused. The
					// failure message follows fixEnabled: for example, with enabled false the
					// client receives "Disabling the admin user failed."
					fixResult.get();
				} catch (AnynodeadBackendException e) {
					if (fixEnabled)
						message = "Enabling the admin user failed.";
					else
						message = "Disabling the admin user failed.";
					isTrs.setNotable();
					isTrs.appendException(getClass(), "process", message, e);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(message));
					return true;
				}
				fixRequest.complete();
				return true;
			}

			@Override
			protected void onRelease() {
				// Detaches the task's signalable from the future. If no outcome was delivered, for
				// example because the operation is released before its future ends, the request is
				// completed with service unavailable so the client still gets an answer.
				fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
				if (fixRequest.isCompleted() == false)
					fixRequest.completeWithServiceUnavailable();
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		/**
		 * Works like SetEnabledPendingOperation. The password is only passed to the backend call
		 * and is not kept in a field.
		 */
		private static final class SetPasswordPendingOperation extends BaseReferenceCountedObject
			implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetPasswordPendingOperation.class);

			private final TraceStream isTrs = Trace.newStream(SetPasswordPendingOperation.class);
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final PbFutureResult<PbOptional<Void>, AnynodeadBackendException> fixResult;

			public SetPasswordPendingOperation(Imp imp, RpcRequest request, AnynodeadBackend anynodeadBackend,
				String password) {
				super(SORT);
				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
				isTrs.append(getClass(), "process", "Setting the admin user password...");
				fixImp = imp;
				fixRequest = References.retain(request);
				fixResult = anynodeadBackend.setAdminUserPassword(password);
				// The task is woken when the password future ends, so the next processAll can
				// complete the request.
				fixResult.addEndSignalable(fixImp.isTask.asSignalable());
			}

			@Override
			public boolean process() {
				// While the future is still running, the operation stays pending and the request
				// stays open.
				if (fixResult.isEnd() == false)
					return false;
				String message;
				try {
					fixResult.get();
				} catch (AnynodeadBackendException e) {
					// A backend failure is logged with its exception, but the client receives only
					// this fixed message.
					message = "Setting the admin user password failed.";
					isTrs.setNotable();
					isTrs.appendException(getClass(), "process", message, e);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(message));
					return true;
				}
				fixRequest.complete();
				return true;
			}

			@Override
			protected void onRelease() {
				// Same release rule as the enabled operation: a request still open at release is
				// answered with service unavailable.
				fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
				if (fixRequest.isCompleted() == false)
					fixRequest.completeWithServiceUnavailable();
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}
	}
}
