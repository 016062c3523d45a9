/*
 * Handles an RPC call that resets the call history of the currently selected monitor backend. The
 * handle method first refreshes the session and checks the initiating user's permissions. It then
 * resolves the selected backend and asks its monitor backend for a reset, passing the user's
 * display name and remote address. The reply is completed later by a task attached to the reset
 * future's end signal. Each reference-counted user, backend and monitor backend object obtained
 * here is passed to References.cleanup in a finally block.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;

public final class MonitorResetMessageHistoryRequestHandler
		extends
			AnynodefeRpcBackendRequestHandler {

	/**
	 * Passed to the superclass constructor as the sort of this reference-counted handler.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnfeModule.INSTANCE, MonitorResetMessageHistoryRequestHandler.class);

	/**
	 * Returned by getFunction as the function name this handler answers.
	 */
	public static final RpcFunction FUNCTION = RpcFunction
			.newInstance("ANYNODEFE_MONITOR_RESET_MESSAGE_HISTORY");

	/**
	 * The constructor is private, so this factory is the only way to create a handler.
	 */
	public static MonitorResetMessageHistoryRequestHandler newInstance(
			UserManagement userManagement, BackendsService backendsService,
			BackendSelectionService backendSelectionService) {
		return new MonitorResetMessageHistoryRequestHandler(userManagement,
				backendsService, backendSelectionService);
	}

	private MonitorResetMessageHistoryRequestHandler(
			UserManagement userManagement, BackendsService backendsService,
			BackendSelectionService backendSelectionService) {
		super(SORT, userManagement, backendsService, backendSelectionService);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");

		request.sessionOrCreateSession().refresh();

		final PbOptional<User> user = this.fixUserManagement.lookup(request
				.initiatingUser());
		// The user reference is released in the finally block on both the rejected and the
		// permitted path; the display name is read from it before this release.
		final String initiatingUserName;
		try {
			final Permissions permissions = User.getPermissions(user);
			// Both conditions must hold: a user with interface access but without read-write
			// monitoring access is rejected with a no-permission error.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS
					|| permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS) {
				request.traceStream().setNotable();
				request.traceStream()
						.appendFmt(
								getClass(),
								"handle",
								"User has no permission to reset the call history. User: %s",
								User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException
						.newInstance("No permission to reset the call history."));
				return;
			}
			initiatingUserName = User.getDisplayName(user).toString("-");
		} finally {
			References.cleanup(user);
		}

		// The backend is looked up from the current selection value; an empty result means no
		// backend is selected and is answered with a conflict completion rather than an error.
		final PbOptional<? extends Backend<?, ?>> backend = this.fixBackendsService
				.getBackend(this.fixBackendSelectionService.getValue());
		try {
			if (!backend.isPresent()) {
				request.traceStream().setNotable();
				request.traceStream().append(getClass(), "handle",
						"No backend selected.");
				request.completeWithConflict();
				return;
			}

			final String initiatingUserHost = " (IP address: "
					+ request.getRemoteAddress() + ")";

			MonitorBackend anynodemonBackendLocal = backend.get()
					.getAnynodemonBackend();
			try {
				final PbFutureResult<AnmMonitorResetCallHistoryResponseData, ? extends MonitorBackendException> resetCallHistoryResult = anynodemonBackendLocal
						.resetCallHistory(AnmMonitorResetCallHistoryRequestData
								.newInstance(initiatingUserName,
										initiatingUserHost));
				// The task runs once the future signals its end, usually after handle has
				// returned, so the request is completed from inside the task and not here.
				resetCallHistoryResult.addEndSignalable(Task.newInstance(
						request, new Task.TaskFunction() {
							@Override
							public void run(final Task task) {
								PbArguments.checkNotNull(task, "task");

								try {
									final AnmMonitorResetCallHistoryResponseData responseData;
									try {
										// A MonitorBackendException thrown by get is traced with
										// its buffer and reported to the caller as the monitor
										// being unavailable.
										responseData = resetCallHistoryResult
												.get();
									} catch (MonitorBackendException exc) {
										request.traceStream().setNotable();
										request.traceStream()
												.appendBuffer(
														getClass(),
														"run",
														"Resetting call history failed.",
														exc, false);
										request.completeWithError(MonitorUnavailableRpcException
												.newInstance());
										return;
									}

									// Only a successful response completes normally, rebuilt into
									// this module's response type with succeeded set to true; an
									// unsuccessful one is traced and reported as unavailable.
									if (responseData.isSucceeded()) {
										request.complete(MonitorResetMessageHistoryResponseData.Builder
												.newInstance()
												.setSucceeded(
														responseData
																.isSucceeded())
												.build().store());
									} else {
										request.traceStream().setNotable();
										request.traceStream()
												.append(getClass(),
														"run",
														"Resetting call history failed. Succeeded: false.");
										request.completeWithError(MonitorUnavailableRpcException
												.newInstance());
									}
								} finally {
									// Halting in finally stops the task on every path, including
									// the early return after an exception.
									task.halt();
								}
							}
						}).asSignalable());
			} finally {
				// This cleanup runs when handle leaves the block, possibly before the task runs;
				// the task uses only the future and the request.
				References.cleanup(anynodemonBackendLocal);
				anynodemonBackendLocal = null;
			}
		} finally {
			// Cleanup is only needed when a backend was found, since the empty result holds
			// nothing to release.
			if (backend.isPresent()) {
				References.cleanup(backend.get());
			}
		}
	}
}
