/*
 * Runs the system update RPC channel. Incoming requests are queued and served by an internal
 * channel server bound to start, request and stop functions and one event name. When a client
 * starts a channel, the session factory requires the initiating user to have exactly ACCESS for
 * both user interface and administration. It then looks up the currently selected backend and
 * opens a FeAdmnSystemUpdateRpcServerChannelSession on that backend's anynodead backend. Public
 * methods lock the monitor and check for release first. onRelease drops the retained services, the
 * queue, the channel server and the trace stream.
 */
package de.galberex.anfe.admn.system_update;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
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
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServerChannelServer;
import de.galberex.rpc.server.RpcServerChannelSession;
import de.galberex.rpc.server.RpcServerChannelSessionFactory;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

public final class FeAdmnSystemUpdateRpcServerChannelServer extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort			SORT				= ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, FeAdmnSystemUpdateRpcServerChannelServer.class);

	/**
	 * Maps each of the three channel functions to a default duration; filled by the static block
	 * below.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>>	RPC_FUNCTIONS;


	// region Construction FeAdmnSystemUpdateRpcServerChannel

	public static FeAdmnSystemUpdateRpcServerChannelServer newInstance(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService) {
		// Passes an empty optional, so the constructor does not complete the trace stream's
		// anchor.
		return newInstance(userManagement, backendsService, backendSelectionService, PbOptional.empty());
	}



	public static FeAdmnSystemUpdateRpcServerChannelServer newInstance(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(userManagement, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}



	public static FeAdmnSystemUpdateRpcServerChannelServer newInstance(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new FeAdmnSystemUpdateRpcServerChannelServer(userManagement, backendsService, backendSelectionService,
				anchorFactory);
	}

	// endregion


	// region Private constants for RPC function and event names

	private static final RpcFunction	START_FUNCTION	= RpcFunction.newInstance("FE_ADMN_SYSTEM_UPDATE_START");
	private static final RpcFunction	REQUEST_FUNCTION	= RpcFunction.newInstance("FE_ADMN_SYSTEM_UPDATE_REQUEST");
	private static final RpcFunction	STOP_FUNCTION	= RpcFunction.newInstance("FE_ADMN_SYSTEM_UPDATE_STOP");

	private static final RpcEventName	EVENT_NAME		= RpcEventName.newInstance("FE_ADMN_SYSTEM_UPDATE_EVENT");

	// endregion



	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		// Each function gets PbDefaultable.getDefault(). The function constants are declared above
		// this block, so Java's textual initialization order guarantees they are set before these
		// puts.
		rpcFunctionsBuilder.put(START_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(REQUEST_FUNCTION, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(STOP_FUNCTION, PbDefaultable.getDefault());

		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}


	// region Private fields

	private final TraceStream						isTrs	= Trace.newStream("ANYNODEFE_SYSTEM_UPDATE_RPC_SERVER_CHANNEL");

	private final UserManagement							fixUserManagement;
	private final BackendsService							fixBackendsService;
	private final BackendSelectionService					fixBackendSelectionService;

	private final RpcRequestQueue									intRequestQueue;
	private final RpcServerChannelServer							intChannelServer;

	// endregion



	private FeAdmnSystemUpdateRpcServerChannelServer(
			final UserManagement userManagement,
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		PbArguments.checkNotNull(userManagement, "userManagement");
		PbArguments.checkNotNull(backendsService, "backendsService");
		PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Each service is retained for the lifetime of this server and released in onRelease.
		fixUserManagement = References.retain(userManagement);
		fixBackendsService = References.retain(backendsService);
		fixBackendSelectionService = References.retain(backendSelectionService);

		// The trace stream's anchor is completed only when a factory was given at construction.
		if (anchorFactory.isPresent()) {
			anchorFactory.get().createAndComplete(isTrs);
		}

		intRequestQueue = RpcRequestQueue.newInstance();
		// The channel server shares this trace stream and queue. Its session factory is an inner
		// class, so it reads this object's services when a start request arrives.
		intChannelServer = RpcServerChannelServer.newInstance(isTrs, intRequestQueue, START_FUNCTION,
				REQUEST_FUNCTION, STOP_FUNCTION, EVENT_NAME, new RpcServerChannelSessionFactoryImpl());
	}



	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (isMonitor) {
			checkReleased();

			intChannelServer.completeAnchor(anchorFactory);
		}
	}



	public void transferRequest(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");

		synchronized (isMonitor) {
			checkReleased();

			// When the queue refuses the request, it is completed with service-unavailable instead
			// of being dropped.
			if (!intRequestQueue.offer(request)) {
				request.completeWithServiceUnavailable();
			}
		}
	}



	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();

			return intChannelServer.isEnd();
		}
	}



	public void addEndSignalable(final Signalable endSignalable) {
		synchronized (isMonitor) {
			checkReleased();

			intChannelServer.addEndSignalable(endSignalable);
		}
	}



	public void removeEndSignalable(final Signalable endSignalable) {
		synchronized (isMonitor) {
			checkReleased();

			intChannelServer.removeEndSignalable(endSignalable);
		}
	}



	@Override
	protected void onRelease() {
		// Releases the retained services first, then the queue and channel server, and the trace
		// stream last.
		References.cleanup(fixUserManagement);
		References.cleanup(fixBackendsService);
		References.cleanup(fixBackendSelectionService);

		References.cleanup(intRequestQueue);
		References.cleanup(intChannelServer);

		References.cleanup(isTrs);
	}



	private final class RpcServerChannelSessionFactoryImpl implements RpcServerChannelSessionFactory {

		@Override
		public PbOptional<? extends RpcServerChannelSession> startSession(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			// refresh session
			request.sessionOrCreateSession()
					.refresh();

			// Complete request anchor.
			request.completeAnchor(isTrs.childAnchorFactory());

			// The user may be absent; User.getPermissions receives the optional as is.
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				final Permissions permissions = User.getPermissions(user);
				// Both privileges must equal ACCESS. If administration is ACCESS but user
				// interface is anything else, the request fails with a no-permission error and no
				// session is made.
				if (permissions.getUserInterface() != AccessPrivilege.ACCESS ||
						permissions.getAdministration() != AccessPrivilege.ACCESS) {

					isTrs.setNotable();
					isTrs.appendFmt(getClass(), "startSession",
							"User has no permission to start a system update communication channel. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException
							.newInstance("No permission to start a system update communication channel."));
					return PbOptional.empty();
				}
			} finally {
				// Releases the looked-up user on both the rejecting early return and the normal
				// path.
				References.cleanup(user);
			}

			// The backend is resolved from the current selection value; an empty result means
			// nothing is selected.
			final PbOptional<? extends Backend<?, ?>> backend =
					fixBackendsService.getBackend(fixBackendSelectionService.getValue());
			try {
				if (!backend.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "startSession",
							"No backend selected.");
					// With no backend selected, the request is answered with a conflict and no
					// session starts.
					request.completeWithConflict();
					return PbOptional.empty();
				}

				final AnynodeadBackend anynodeadBackend = backend.get().getAnynodeadBackend();
				try {
					// The start request is completed before the session object is created.
					request.complete();

					return PbOptional.of(FeAdmnSystemUpdateRpcServerChannelSession.newInstance(
							request.eventTransferSession(),
							anynodeadBackend, isTrs.parentAnchorFactory()));
				} finally {
					// Releases this method's reference to the anynodead backend once the session
					// has been built.
					References.cleanup(anynodeadBackend);
				}
			} finally {
				// Releases the backend reference on every exit, including the conflict return.
				References.cleanup(backend);
			}
		}

	}

}
