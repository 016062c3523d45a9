/*
 * Serves two RPC functions that read and change the domain through the currently selected backend.
 * The constructor registers both functions on one request queue, and a task woken by that queue
 * drains it in runImpl, checks the caller's user-interface and administration access, refreshes
 * the session and starts an asynchronous backend call wrapped in a pending operation. Each pending
 * operation signals the same task when its future ends, so a later runImpl pass reaches processAll
 * and the operation answers the RPC request with the result or an error. Releasing an operation
 * answers a still-open request as service unavailable.
 */
package de.galberex.anfe.admn.domain;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetDomainResponseData;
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

import java.util.HashMap;

public final class DomainRpcService extends SyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DomainRpcService.class);
	/**
	 * Maps each function served here to a PbDuration left at its default; filled once in the
	 * static block below.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction GET_DOMAIN_FUNCTION = RpcFunction.newInstance("ANYNODEFE_GET_DOMAIN");
	private static final RpcFunction SET_DOMAIN_FUNCTION = RpcFunction.newInstance("ANYNODEFE_SET_DOMAIN");

	public static DomainRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
			final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		DomainRpcService.Imp imp = new DomainRpcService.Imp(rpcFunctionRegistrar, userManagement, backendSelectionService, anchorFactory);
		try {
			return new DomainRpcService(imp);
		} finally {
			// The finally drops the reference made by new Imp both when construction succeeds and
			// when it throws.
			References.cleanup(imp);
		}
	}

	private DomainRpcService(final Imp imp) {
		super(SORT, imp);
	}

	static {
		// Built in a mutable map and then copied, so the published map cannot be changed.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> b = new HashMap<>();
		b.put(GET_DOMAIN_FUNCTION, PbDefaultable.getDefault());
		b.put(SET_DOMAIN_FUNCTION, PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(b);
	}

	static final class Imp extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DomainRpcService.Imp.class);

		////
		// factory parameter
		//

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;

		////
		// intern objects
		//

		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar, final UserManagement userManagement,
				final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
			super(SORT, DomainRpcService.class, anchorFactory);

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			// Both functions are registered here, before startImpl adds the alertable, so requests
			// can queue up early and are handled once the task starts polling.
			fixRpcFunctionRegistrar.addFunction(GET_DOMAIN_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_DOMAIN_FUNCTION, intRequestQueue);
			fixUserManagement = References.retain(userManagement);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}

		@Override
		protected void onReleaseImpl() {
			// Functions are unregistered before the queue is released, so no new request reaches a
			// queue that is being cleaned up.
			fixRpcFunctionRegistrar.removeFunction(GET_DOMAIN_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(SET_DOMAIN_FUNCTION);
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(intRequestQueue);
			References.cleanup(intPendingOperations);
		}

		////
		// tasks
		//

		@Override
		protected void startImpl() {
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			// Drains every queued request in one pass; the loop ends when poll returns empty.
			for (;;) {
				PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}
					// The request's trace anchor is completed before dispatch so its traces hang
					// under this task's stream.
					request.get().completeAnchor(isTrs.childAnchorFactory());

					if (request.get().getFunction().equals(GET_DOMAIN_FUNCTION)) {
						processGetDomain(request.get());
					} else if (request.get().getFunction().equals(SET_DOMAIN_FUNCTION)) {
						processSetDomain(request.get());
					} else {
						// Only functions registered on this queue should arrive; any other is
						// logged and answered with an internal server error.
						isTrs.appendFmtNotable(DomainRpcService.Imp.class, "runImpl", "Unexpected request: %s", request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Runs on every path, including the break on an empty poll and any exception
					// from the handlers.
					References.cleanup(request);
				}
			}
			// Registers the task again on the queue once it is drained, so a later request wakes
			// it.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());

			// Runs after the queue is drained, so operations added in this same pass are also
			// checked.
			intPendingOperations.processAll();
		}

		////
		// process
		//

		private void processGetDomain(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				// permission check
				Permissions permissions = User.getPermissions(user);
				// Both user-interface and administration ACCESS are required; lacking either
				// answers with a no-permission error and no backend call is made.
				if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
						|| (!permissions.getAdministration().includes(AccessPrivilege.ACCESS))) {
					isTrs.appendFmtNotable(DomainRpcService.Imp.class, "processGetDomain", "User has no permission to get domain. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get domain."));
					return;
				}
			} finally {
				// The looked-up user is released whether the check passes or fails.
				References.cleanup(user);
			}

			// context refresh
			request.sessionOrCreateSession().refresh();

			Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			try {
				GetDomainPendingOperation pendingOperation = new GetDomainPendingOperation(this, request, backend.anynodeadBackend());
				try {
					// The finally blocks release only this method's own references to the
					// operation and the backend.
					intPendingOperations.add(pendingOperation);
				} finally {
					References.cleanup(pendingOperation);
				}
			} finally {
				References.cleanup(backend);
			}
		}

		private void processSetDomain(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				// permission check
				Permissions permissions = User.getPermissions(user);
				// Same rule as for getting: user-interface and administration ACCESS are both
				// required.
				if ((!permissions.getUserInterface().includes(AccessPrivilege.ACCESS))
						|| (!permissions.getAdministration().includes(AccessPrivilege.ACCESS))) {
					isTrs.appendFmtNotable(DomainRpcService.Imp.class, "processSetDomain", "User has no permission to set domain. User: %s",
							User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to set domain."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			// context refresh
			request.sessionOrCreateSession().refresh();

			// request payload
			PbOptional<String> domain = request.getPayload().getValue("domain");
			// A missing "domain" entry answers bad request before any backend call; the value
			// itself is not validated here and goes to the backend as it is.
			if (!domain.isPresent()) {
				isTrs.appendNotable(DomainRpcService.Imp.class, "processSetHostname", "domain parameter not found.");
				request.completeWithBadRequest();
				return;
			}

			// The backend is looked up per request, so each call uses whatever the selection
			// service returns at that moment.
			Backend<?, ?> backend = fixBackendSelectionService.getBackend();
			try {
				SetDomainPendingOperation pendingOperation = new SetDomainPendingOperation(this, request, backend.anynodeadBackend(), domain.get());
				try {
					intPendingOperations.add(pendingOperation);
				} finally {
					References.cleanup(pendingOperation);
				}
			} finally {
				References.cleanup(backend);
			}
		}

		////
		// async operations
		//

		private static final class GetDomainPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					GetDomainPendingOperation.class);

			////
			// logging
			//
			private final TraceStream isTrs = Trace.newStream(GetDomainPendingOperation.class);

			////
			// instance
			//

			private final DomainRpcService.Imp fixImp;
			private final RpcRequest fixRequest;
			/**
			 * Future of the backend read; its value may be absent when the backend reports no
			 * domain.
			 */
			private final PbFutureResult<PbOptional<String>, AnynodeadBackendException> fixResult;

			private GetDomainPendingOperation(final DomainRpcService.Imp imp, final RpcRequest request, final AnynodeadBackend anynodeadBackend) {
				super(SORT);

				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");

				// Only the request is retained; fixImp is held without its own reference.
				fixImp = imp;
				fixRequest = References.retain(request);

				// The backend call starts right away; its end signal wakes the task so the next
				// runImpl reaches processAll.
				fixResult = anynodeadBackend.getDomain();
				fixResult.addEndSignalable(fixImp.isTask.asSignalable());
			}

			@Override
			public boolean process() {
				// get result first. The request must be closed on every possible state here.
				if (!fixResult.isEnd()) {
					// Returning false reports the operation as not yet done while the future is
					// still running.
					return false;
				}

				PbOptional<String> result;
				try {
					result = fixResult.get();
				} catch (AnynodeadBackendException e) {
					// A backend failure is logged with its exception and answered with a
					// WARNING-level reason error.
					isTrs.appendBufferNotable(GetDomainPendingOperation.class, "process", "Getting domain failed.", e, false);
					fixRequest.completeWithError(
							AnynodefeReasonRpcException.newInstance("Getting domain failed.", AnynodefeReasonRpcExceptionSeverity.WARNING));
					return true;
				}

				// A present value becomes a one-entry store; for example a backend result of
				// "example.org" is answered as {domain: example.org}, while an absent one
				// completes with no payload.
				if (result.isPresent()) {
					PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
					storeBuilder.setValue("domain", result.get());
					fixRequest.complete(storeBuilder.build());
				} else {
					fixRequest.complete();
				}
				return true;
			}

			@Override
			protected void onRelease() {
				// The signalable is removed first so an ending future no longer signals the task
				// for an operation that is gone.
				fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
				// Guarantees an answer for every retained request; if the operation is released
				// while the future is still running, the caller gets service unavailable.
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}

		private static final class SetDomainPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
					SetDomainPendingOperation.class);

			////
			// logging
			//
			private final TraceStream isTrs = Trace.newStream(SetDomainPendingOperation.class);

			////
			// instance
			//

			private final DomainRpcService.Imp fixImp;
			private final RpcRequest fixRequest;
			/**
			 * Future of the backend write; on success its response data is forwarded to the
			 * caller.
			 */
			private final PbFutureResult<AnaAdminSetDomainResponseData, AnynodeadBackendException> fixResult;

			private SetDomainPendingOperation(final DomainRpcService.Imp imp, final RpcRequest request, final AnynodeadBackend anynodeadBackend,
					final String domain) {
				super(SORT);

				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
				// Traces the requested domain before the backend call is issued.
				isTrs.appendBuffer(SetDomainPendingOperation.class, "", "Setting domain name...", domain, false);

				fixImp = imp;
				fixRequest = References.retain(request);

				// As with reading, the call starts here and its end signal wakes the task.
				fixResult = anynodeadBackend.setDomain(domain);
				fixResult.addEndSignalable(fixImp.isTask.asSignalable());
			}

			@Override
			public boolean process() {
				// get result first. The request must be closed on every possible state here.
				if (!fixResult.isEnd()) {
					return false;
				}
				AnaAdminSetDomainResponseData result;
				try {
					result = fixResult.get();
				} catch (AnynodeadBackendException e) {
					// A failed write is logged with its exception and answered with a
					// WARNING-level reason error instead of the response data.
					isTrs.appendBufferNotable(SetDomainPendingOperation.class, "process", "Setting domain failed.", e, false);
					fixRequest.completeWithError(
							AnynodefeReasonRpcException.newInstance("Setting domain failed.", AnynodefeReasonRpcExceptionSeverity.WARNING));
					return true;
				}

				// The response data is turned into a store and sent back as it is, without further
				// checks here.
				fixRequest.complete(result.store());
				return true;
			}

			@Override
			protected void onRelease() {
				fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
				// Same rule as for reading: a request still open on release is answered as service
				// unavailable.
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}
	}
}
