/*
 * Serves four timezone RPC functions: listing the available timezones, listing them with their
 * offsets, reading the current timezone and setting it. The Imp registers all four on one request
 * queue, and the task's run drains that queue and checks the initiating user's permissions. For
 * each allowed request it starts a backend future and wraps it in a TimezonePendingOperation. Each
 * future signals the task when it ends, and a later run completes the RPC request with the stored
 * result or an error. A PendingAdapter for each function supplies the serialization and the trace
 * texts, so the pending-operation code is shared by all four functions.
 */
package de.galberex.anfe.admn.timezone;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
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
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;

/**
 * Public task handle. All state and request handling live in the nested Imp, which the
 * SyncHaltTemplate base drives through start, run and release.
 */
public final class TimezoneRpcService extends SyncHaltTaskTemplate {
		
	public static final de.galberex.base.refcount.ReferenceCountedObjectSort SORT
			= de.galberex.base.refcount.ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
																				TimezoneRpcService.class);
	/**
	 * Maps each of the four functions to PbDefaultable.getDefault() for its PbDuration. The static
	 * block builds it once, and after that it cannot be changed.
	 */
	public static final com.google.common.collect.ImmutableMap<de.galberex.rpc.RpcFunction,
																	PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	/**
	 * These strings are the function names that clients call. The Imp constructor and
	 * onReleaseImpl both use these same constants, so registration and unregistration stay in
	 * step.
	 */
	private static final de.galberex.rpc.RpcFunction GET_AVAILABLE_TIMEZONES_FUNCTION
			= de.galberex.rpc.RpcFunction.newInstance("ANYNODEFE_ANYNODEAD_GET_AVAILABLE_TIMEZONES");
	private static final de.galberex.rpc.RpcFunction GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION
			= de.galberex.rpc.RpcFunction.newInstance("ANYNODEFE_ANYNODEAD_GET_AVAILABLE_TIMEZONES_WITH_OFFSET");
	private static final de.galberex.rpc.RpcFunction GET_TIMEZONE_FUNCTION
			= de.galberex.rpc.RpcFunction.newInstance("ANYNODEFE_ANYNODEAD_GET_TIMEZONE");
	private static final de.galberex.rpc.RpcFunction SET_TIMEZONE_FUNCTION
			= de.galberex.rpc.RpcFunction.newInstance("ANYNODEFE_ANYNODEAD_SET_TIMEZONE");
	
	static {
		// A scratch map that is filled and then frozen by ImmutableMap.copyOf. Putting the same
		// function twice would silently keep only the last value.
		final java.util.Map<de.galberex.rpc.RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder
				= new java.util.HashMap<>();
		
		rpcFunctionsBuilder.put(GET_AVAILABLE_TIMEZONES_FUNCTION,
								PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION,
								PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(GET_TIMEZONE_FUNCTION,
								PbDefaultable.<PbDuration>getDefault());
		rpcFunctionsBuilder.put(SET_TIMEZONE_FUNCTION,
								PbDefaultable.<PbDuration>getDefault());
		RPC_FUNCTIONS = com.google.common.collect.ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	/**
	 * Creation goes through this method so the Imp reference can be released in the finally,
	 * whether the constructor succeeds or throws. After that the service relies on whatever
	 * reference its base keeps.
	 */
	public static TimezoneRpcService newInstance(final de.galberex.rpc.server.RpcFunctionRegistrar rpcFunctionRegistrar,
												final UserManagement userManagement,
												final BackendSelectionService backendSelectionService,
												final de.galberex.trace.TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(rpcFunctionRegistrar,
								userManagement,
								backendSelectionService,
								anchorFactory);
		try {
			return new TimezoneRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	/**
	 * Private, so instances come only from newInstance, which handles the Imp reference.
	 */
	private TimezoneRpcService(final Imp imp) {
		super(SORT, imp);
	}
	
	/**
	 * Does the actual work of the task: it owns the queue, the registrations and the list of
	 * pending operations.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp {
		
		public static final de.galberex.base.refcount.ReferenceCountedObjectSort SORT
			= de.galberex.base.refcount.ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
																				Imp.class);
		
		/**
		 * The three fix fields are retained in the constructor and released in onReleaseImpl.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;

		/**
		 * All four functions deliver to this single queue, and runImpl tells them apart by
		 * comparing each request's function.
		 */
		private final RpcRequestQueue intRequestQueue
				= RpcRequestQueue.newInstance();
		/**
		 * Holds the operations whose backend futures may still be running. The end of runImpl
		 * calls processAll on it.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations
				= ReferenceCountedPendingOperationList.newInstance();
		
		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
					final UserManagement userManagement,
					final BackendSelectionService backendSelectionService,
					final TraceAnchorFactory anchorFactory) {
			super(SORT, TimezoneRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			
			// The registrar is retained before any function is added. Requests that arrive are
			// only queued at this point; nothing polls them until the task runs.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(GET_AVAILABLE_TIMEZONES_FUNCTION,
												intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION,
												intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_TIMEZONE_FUNCTION,
												intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_TIMEZONE_FUNCTION,
												intRequestQueue);
			fixUserManagement = References.retain(userManagement);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}
		
		/**
		 * Unregisters the functions first so that no new requests reach the queue, then detaches
		 * the task from the queue, and only then releases the references.
		 */
		@Override
		protected void onReleaseImpl() {
			fixRpcFunctionRegistrar.removeFunction(GET_AVAILABLE_TIMEZONES_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(GET_TIMEZONE_FUNCTION);
			fixRpcFunctionRegistrar.removeFunction(SET_TIMEZONE_FUNCTION);
			intRequestQueue.removeCanPollAlertable(super.isTask.asAlertable());
			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(intRequestQueue);
			// Releasing the pending list last lets the operations drop their references. The
			// onRelease of an operation answers any request still open with service unavailable.
			References.cleanup(intPendingOperations);
		}
		
		@Override
		protected void startImpl() {
			// Lets a request that is waiting in the queue wake the task, so runImpl is called.
			intRequestQueue.addCanPollAlertable(super.isTask.asAlertable());
		}
		
		/**
		 * Polls until the queue reports empty. Each request is handled synchronously up to the
		 * point where its backend future is created; answers come later through processAll.
		 */
		@Override
		protected void runImpl() {
			while (true) {
				final PbOptional<RpcRequest> request = intRequestQueue.poll();
				
				try {
					// The break sits inside the try so that the finally also releases the empty
					// optional.
					if (!request.isPresent()) {
						break;
					}
					
					// Hangs the request's trace under the task's trace before any handler writes
					// to it.
					request.get().completeAnchor(super.isTrs.childAnchorFactory());
					
					if (request.get().getFunction().equals(GET_AVAILABLE_TIMEZONES_FUNCTION)){
						processGetAvailableTimezones(request.get());
					} else if (request.get().getFunction().equals(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION)) {
						processGetAvailableTimezonesWithOffset(request.get());
					} else if (request.get().getFunction().equals(GET_TIMEZONE_FUNCTION)) {
						processGetTimezone(request.get());
					} else if (request.get().getFunction().equals(SET_TIMEZONE_FUNCTION)) {
						processSetTimezone(request.get());
					} else {
						// Only the four functions are ever registered, so this branch marks the
						// trace notable and answers with an internal server error instead of
						// leaving the request open.
						super.isTrs.setNotable();
						super.isTrs.appendFmt(this.getClass(),
											"run",
											"Unexpected request: %s",
											request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Drops the loop's reference. A TimezonePendingOperation retains the request
					// itself, so the request stays alive until it is answered.
					References.cleanup(request);
				}
			}
			
			// Adds the alertable again once the queue is drained, as startImpl does, so that the
			// next request can wake the task.
			intRequestQueue.addCanPollAlertable(super.isTask.asAlertable());
			// Calls process on the pending operations. An operation returns false while its future
			// has not ended and true once it has answered its request.
			intPendingOperations.processAll();
		}
		
		/**
		 * Needs only user-interface access. The empty if branch means that an allowed request
		 * falls through to the backend call.
		 */
		private void processGetAvailableTimezones(final RpcRequest request){
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			
			try {
				final Permissions permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
					
				} else {
					super.isTrs.appendFmtNotable(this.getClass(),
												"processGetAvailableTimezones",
												"User has no permission to get available timezones. User: %s",
												User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
													"No permission to get available timezones."));
					return;
				}
			} finally {
				// The user lookup is released on both paths, the denied one and the allowed one.
				References.cleanup(user);
			}
			
			// The session is refreshed only after the permission check passes, so a denied request
			// leaves the session untouched.
			request.sessionOrCreateSession().refresh();
			
			// Serializes the list through its own store() and reports its size in the trace, for
			// example "Amount: 400" for a list of 400 entries.
			final PendingAdapter<PbTimezoneIanaList> adapter = new PendingAdapter<PbTimezoneIanaList> () {
									
				@Override
				public PbStore store(final PbTimezoneIanaList value) {
					PbArguments.checkNotNull(value, "value");
					
					return value.store();
				}
				
				@Override
				public String toOprationSuccessfulTrsStr(final PbTimezoneIanaList result) {
					PbArguments.checkNotNull(result, "result");
					
					return "Getting available timezones successful. Amount: " + result.size();
				}
				
				@Override
				public String operationFailedTrsStr() {
					return "Getting available timezones failed.";
				}
	
			};
			
			super.isTrs.append(this.getClass(), "processGetAvailableTimezones", "Getting available timezones...");
			// The backend is chosen anew for each request. It is released as soon as the future
			// exists, because the pending operation keeps only the future.
			final Backend<?,?> backend = fixBackendSelectionService.getBackend();
			
			try {
				// The constructor hooks the future's end signal to the task. The list then keeps
				// the operation, and the local reference is dropped.
				final TimezonePendingOperation<PbTimezoneIanaList> pendingOperation =
						new TimezonePendingOperation<>(this, request, backend.anynodeadBackend().getAvailableTimezones(), adapter);
				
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
		 * Same flow as processGetAvailableTimezones, but the backend returns a map from IANA name
		 * to offset minutes.
		 */
		private void processGetAvailableTimezonesWithOffset(final RpcRequest request){
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			
			try {
				final Permissions permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS)) {
					
				} else {
					super.isTrs.appendFmtNotable(this.getClass(),
												"processGetAvailableTimezonesWithOffset",
												"User has no permission to get available timezones with offset. User: %s",
												User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
													"No permission to get available timezones with offset."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			request.sessionOrCreateSession().refresh();
			
			final PendingAdapter<PbTimezoneIanaToOffsetMinutesMap> adapter = new PendingAdapter<PbTimezoneIanaToOffsetMinutesMap> () {
									
				@Override
				public PbStore store(final PbTimezoneIanaToOffsetMinutesMap value) {
					PbArguments.checkNotNull(value, "value");
					
					return value.store();
				}
				
				@Override
				public String toOprationSuccessfulTrsStr(final PbTimezoneIanaToOffsetMinutesMap result) {
					PbArguments.checkNotNull(result, "result");
					
					return "Getting available timezones with offset successful. Amount: " + result.size();
				}
				
				@Override
				public String operationFailedTrsStr() {
					return "Getting available timezones with offset failed.";
				}
	
			};
			
			super.isTrs.append(this.getClass(),
								"processGetAvailableTimezonesWithOffset",
								"Getting available timezones with offset...");
			final Backend<?,?> backend = fixBackendSelectionService.getBackend();
			
			try {
				final TimezonePendingOperation<PbTimezoneIanaToOffsetMinutesMap> pendingOperation =
						new TimezonePendingOperation<>(this, request, backend.anynodeadBackend().getAvailableTimezonesWithOffset(), adapter);
				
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
		 * Reading the current timezone needs both user-interface and administration access. Either
		 * one missing leads to a no-permission error.
		 */
		private void processGetTimezone(final RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			
			try {
				final Permissions permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
						&& permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
				
				} else {
					super.isTrs.appendFmtNotable(this.getClass(),
												"processGetTimezone",
												"User has no permission to get timezone. User: %s",
												User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
													"No permission to get timezone."));
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			request.sessionOrCreateSession().refresh();
			
			final PendingAdapter<PbTimezone.Iana> adapter = new PendingAdapter<PbTimezone.Iana> () {
									
				@Override
				public PbStore store(final PbTimezone.Iana value) {
					PbArguments.checkNotNull(value, "value");
					// A timezone value has no store() of its own, so it is wrapped in a store with
					// the single key "timezone".
					final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
					
					storeBuilder.setValue("timezone", value);
					
					return storeBuilder.build();
				}

				@Override
				public String toOprationSuccessfulTrsStr(final PbTimezone.Iana result) {
					PbArguments.checkNotNull(result, "result");
					
					return "Getting current timezone " + result.toString() + " successful.";
				}
				
				@Override
				public String operationFailedTrsStr() {
					return "Getting timezone failed.";
				}

			};
			
			super.isTrs.append(this.getClass(), "processGetTimezone", "Getting current timezone...");
			final Backend<?,?> backend = fixBackendSelectionService.getBackend();
			
			try {
				final TimezonePendingOperation<PbTimezone.Iana> pendingOperation =
						new TimezonePendingOperation<>(this, request, backend.timezoneService().getValue(), adapter);
				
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
		 * Same permission rule as processGetTimezone. The "timezone" payload string must be
		 * present and must parse as an IANA timezone, otherwise the request ends with bad request.
		 */
		private void processSetTimezone(final RpcRequest request){
			PbArguments.checkNotNull(request, "request");
			final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			
			try {
				final Permissions permissions = User.getPermissions(user);
				
				if (permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
						&& permissions.getAdministration().includes(AccessPrivilege.ACCESS)) {
				
				} else {
					super.isTrs.appendFmtNotable(this.getClass(),
												"processSetTimezone",
												"User has no permission to set timezone. User: %s",
												User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
													"No permission to set timezone."));
					return;
				}
				} finally {
					References.cleanup(user);
				}
			
			request.sessionOrCreateSession().refresh();
			// This is read after the session refresh, so a request that is then rejected as bad
			// has still refreshed its session.
			final PbOptional<String> timezoneStr = request.getPayload().getValue("timezone");
			
			if (!timezoneStr.isPresent()) {
				super.isTrs.setNotable();
				super.isTrs.append(this.getClass(), "processSetTimezone", "Timezone parameter not found.");
				request.completeWithBadRequest();
				return;
			}
			
			// An absent or unparsable string gives an empty optional. For example, a name that is
			// not an IANA identifier ends at the bad-request branch below.
			final PbOptional<PbTimezone.Iana> timezone = PbTimezone.Iana.fromString(timezoneStr);
			
			if (!timezone.isPresent()) {
				super.isTrs.setNotable();
				super.isTrs.appendFmt(this.getClass(), "processSetTimezone", "Timezone parameter invalid: %s.", timezoneStr);
				request.completeWithBadRequest();
				return;
			}
			
			final PendingAdapter<AnaAdminSetTimezoneResponseData> adapter = new PendingAdapter<AnaAdminSetTimezoneResponseData> () {
				
				@Override
				public PbStore store(final AnaAdminSetTimezoneResponseData value) {
					PbArguments.checkNotNull(value, "value");
					
					return value.store();
				}
				
				@Override
				public String toOprationSuccessfulTrsStr(final AnaAdminSetTimezoneResponseData result) {
					// The success text names the requested timezone and ignores the response data.
					return "Setting timezone to " + timezone.get() + " successul.";
				}
				
				@Override
				public String operationFailedTrsStr() {
					return "Setting timezone failed.";
				}
	
			};
			
			super.isTrs.appendFmt(this.getClass(), "processSetTimezone", "Setting timezone to %s...", timezone.get());
			final Backend<?,?> backend = fixBackendSelectionService.getBackend();
			
			try {
				final TimezonePendingOperation<AnaAdminSetTimezoneResponseData> pendingOperation =
						new TimezonePendingOperation<>(this, request, backend.timezoneService().setValue(timezone.get()), adapter);
				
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
		 * Binds one RPC request to one backend future and its adapter, and answers the request
		 * once the future has ended.
		 */
		private static final class TimezonePendingOperation<T> extends BaseReferenceCountedObject
																implements ReferenceCountedPendingOperation {
			
			public static final ReferenceCountedObjectSort SORT
						= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TimezonePendingOperation.class);
			/**
			 * A separate trace stream for each operation. The constructor anchors it under the
			 * task's trace, and onRelease releases it.
			 */
			private final TraceStream isTrs
					= Trace.newStream(TimezonePendingOperation.class);
			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final PbFutureResult<T, AnynodeadBackendException> fixResult;
			private final PendingAdapter<T> fixAdapter;
			
			private TimezonePendingOperation(final Imp imp, 
											final RpcRequest request,
											final PbFutureResult<T, AnynodeadBackendException> result,
											final PendingAdapter<T> adapter){
				super(SORT);
				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(adapter, "adapter");
				
				fixImp = imp;
				// Links this operation's stream to the Imp's trace, so backend results show up in
				// the task's context.
				fixImp.isTrs.parentAnchorFactory().createAndComplete(isTrs);
				fixRequest = References.retain(request);
				fixResult = result;
				fixAdapter = adapter;
				// When the future ends, the task is signalled, and its next run reaches processAll
				// and so this process.
				fixResult.addEndSignalable(fixImp.isTask.asSignalable());
			}
			
			/**
			 * Returns false while the future is still running. Once it has ended, it completes the
			 * request exactly once: with a reason error built from the failure text when get
			 * throws AnynodeadBackendException, otherwise with the adapter's store of the result.
			 * It then returns true.
			 */
			@Override
			public boolean process() {
				if (!fixResult.isEnd()) {
					return false;
				}
				
				final T result;
				
				try {
					result = fixResult.get();
				} catch (final AnynodeadBackendException e) {
					isTrs.setNotable();
					// The exception goes only into the trace. The client receives just the generic
					// failure text.
					isTrs.appendBuffer(this.getClass(), "process", fixAdapter.operationFailedTrsStr(), e, false);
					
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(fixAdapter.operationFailedTrsStr()));
					
					return true;
				}
				
				isTrs.append(this.getClass(), "process", fixAdapter.toOprationSuccessfulTrsStr(result));
				
				fixRequest.complete(fixAdapter.store(result));
				
				return true;
			}
			/**
			 * Unhooks the end signal so that a future ending later no longer wakes the task. A
			 * request that was never completed gets service unavailable, so the caller is answered
			 * even when the operation is dropped early.
			 */
			@Override
			protected void onRelease() {
				fixResult.removeEndSignalable(fixImp.isTask.asSignalable());
				
				if (!fixRequest.isCompleted()) {
					fixRequest.completeWithServiceUnavailable();
				}
				
				References.cleanup(fixRequest);
				References.cleanup(isTrs);
			}
		}
		
		/**
		 * The per-function parts of a pending operation: how a result is serialized into a
		 * PbStore, and the trace texts for success and failure.
		 */
		private interface PendingAdapter<T>{
			
			public PbStore store(T value);
			
			public String toOprationSuccessfulTrsStr(T value);
			
			public String operationFailedTrsStr();
		}
	}
}
