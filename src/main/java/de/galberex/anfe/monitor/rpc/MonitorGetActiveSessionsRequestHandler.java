/*
 * Answers the ANYNODEFE_MONITOR_GET_ACTIVE_SESSIONS RPC: it checks the caller's permissions,
 * decodes the filter from the payload, reads active sessions from the selected backend's monitor
 * backend and replies with the filtered sessions plus a count of live sessions. Each failure
 * completes the request once and returns: missing permission gives
 * AnynodefeNoPermissionRpcException, an undecodable payload a bad request, no selected backend a
 * conflict, and no session data MonitorUnavailableRpcException. The user, backend and monitor
 * backend references are released in finally blocks as soon as each is no longer needed.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcBackendRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallState;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;

import java.util.EnumSet;

public final class MonitorGetActiveSessionsRequestHandler extends AnynodefeRpcBackendRequestHandler {
	/**
	 * Passed to the superclass constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorGetActiveSessionsRequestHandler.class);
	/**
	 * Returned by getFunction as the RPC function this handler answers.
	 */
	public static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_ACTIVE_SESSIONS");

	public static MonitorGetActiveSessionsRequestHandler newInstance(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService) {
		return new MonitorGetActiveSessionsRequestHandler(userManagement, backendsService, backendSelectionService);
	}

	private MonitorGetActiveSessionsRequestHandler(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService) {
		super(SORT, userManagement, backendsService, backendSelectionService);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(RpcRequest request) {
		PbArguments.checkNotNull(request, "context");
		// The lookup may come back empty; the optional is passed as is to User.getPermissions and
		// User.getDisplayNameTrs.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		try {
			final Permissions permissions = User.getPermissions(user);
			// Both conditions must hold: user interface access must be ACCESS and monitoring mode
			// must be READ_ACCESS or READ_WRITE_ACCESS; any other mode is rejected.
			if(permissions.getUserInterface() != AccessPrivilege.ACCESS || (permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_ACCESS && permissions.getMonitoringMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
				request.traceStream()
						.setNotable();
				request.traceStream()
						.appendFmt(getClass(), "handle", "User has no permission to get the active sessions. User: %s", User.getDisplayNameTrs(user));
				request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get the active sessions."));
				return;
			}
		} finally {
			// Runs on the early permission-failure return too, so the user reference is released
			// on both paths.
			References.cleanup(user);
		}

		final MonitorGetActiveSessionsRequestData requestData;
		try {
			requestData = MonitorGetActiveSessionsRequestData.restore(request.getPayload());
		} catch(PbRestorationException e) {
			request.traceStream()
					.setNotable();
			request.traceStream()
					.appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
			request.completeWithBadRequest();
			return;
		}

		// Looks up the backend for the current selection; an empty result means none is selected.
		PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
		final PbOptional<MonitorActiveSessions> activeSessions;
		try {
			if(backend.isPresent()) {
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					activeSessions = monitorBackend.getActiveSessions();
				} finally {
					// Released right after reading the sessions, even if getActiveSessions throws.
					References.cleanup(monitorBackend);
					monitorBackend = null;
				}
			} else {
				request.traceStream()
						.setNotable();
				request.traceStream()
						.append(getClass(), "handle", "No backend selected.");
				// No backend selected is answered with a conflict, after which the finally block
				// has nothing to release.
				request.completeWithConflict();
				return;
			}
		} finally {
			// Releases the backend on every path, including the early return and exceptions from
			// the monitor backend.
			if(backend.isPresent()) {
				References.cleanup(backend.get());
				backend = PbOptional.empty();
			}
		}

		if(activeSessions.isPresent()) {
			// The count covers every state except DISCONNECTED and FAILED and is taken from the
			// unfiltered list, so it does not depend on the request's filter.
			final int sessionCount = activeSessions.get()
					.getActiveSessions()
					.getSessionCount(EnumSet.complementOf(EnumSet.of(ActiveCallState.DISCONNECTED, ActiveCallState.FAILED)));

			final ActiveCallsEntryList filteredActiveSessions = requestData.getFilter()
					.apply(activeSessions.get()
							.getActiveSessions());

			MonitorActiveSessions filteredActiveSessionsCache = activeSessions.get();
			// Reference comparison: when the filter returns the same list object, the original
			// sessions object is reused; only a different list causes a rebuilt copy holding the
			// filtered entries.
			if(filteredActiveSessions != activeSessions.get()
					.getActiveSessions()) {
				filteredActiveSessionsCache = activeSessions.get()
						.newBuilder()
						.setActiveSessions(filteredActiveSessions)
						.build();
			}

			// The reply carries the filtered sessions together with the unfiltered live count
			// computed above.
			request.complete(MonitorGetActiveSessionsResponseData.Builder.newInstance(filteredActiveSessionsCache)
					.setActiveSessionCount(sessionCount)
					.build()
					.store());
		} else {
			// Reached when the monitor backend returns no active sessions.
			request.completeWithError(MonitorUnavailableRpcException.newInstance());
		}
	}
}
