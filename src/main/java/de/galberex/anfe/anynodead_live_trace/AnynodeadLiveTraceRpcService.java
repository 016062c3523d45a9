/*
 * Answers the RPC function ANYNODEFE_ANYNODEAD_LIVE_TRACE_AVAILABLE with whether an
 * AnynodeadLiveTraceAccessDataService currently holds IPC access data. When Imp is constructed, it
 * registers that function with the registrar against its own request queue. startImpl then lets
 * the queue alert the task, and runImpl drains the queue, answering the known function and failing
 * any other. Each request is checked against the initiating user's permissions before a store with
 * the single boolean "available" is returned. Release unregisters the function, detaches the
 * alertable and cleans up every retained reference and the queue.
 */
package de.galberex.anfe.anynodead_live_trace;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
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
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class AnynodeadLiveTraceRpcService
extends SyncHaltTaskTemplate {
	
	// Publics
	
	public final static ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					AnynodeadLiveTraceRpcService.class);
	
	/**
	 * Lists the functions this service handles, each mapped to a default duration. The static
	 * block below fills it once, and it cannot change afterwards.
	 */
	public final static ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	
	/**
	 * The finally block drops the factory's own Imp reference on both success and failure, as in
	 * the event service.
	 */
	public final static AnynodeadLiveTraceRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			AnynodeadLiveTraceAccessDataService anynodeadLiveTraceAccessDataService,
			TraceAnchorFactory anchorFactory) {
		Imp imp =
				new Imp(
						rpcFunctionRegistrar,
						userManagement,
						anynodeadLiveTraceAccessDataService,
						anchorFactory);
		try {
			return new AnynodeadLiveTraceRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	// Imp
	
	// Internals and privates
	
	private final static RpcFunction ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODEAD_LIVE_TRACE_AVAILABLE");
	
	private AnynodeadLiveTraceRpcService(Imp imp) {
		super(SORT, imp);
	}
	
	static {
		// This block comes after the declaration of ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION in the
		// source, so that constant is already set when it is used as a key. If the block came
		// first, the key would be null, and ImmutableMap.copyOf rejects null keys, which would
		// make class initialisation fail.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder =
				new HashMap<>();
		rpcFunctionsBuilder.put(
				ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION,
				PbDefaultable.<PbDuration> getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	static final class Imp
	extends SyncHaltTaskTemplate.Imp {
	
	// Publics
	
	public final static ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					Imp.class);
	
	// Internals and privates
	
	private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
	private final UserManagement fixUserManagement;
	private final AnynodeadLiveTraceAccessDataService fixAnynodeadLiveTraceAccessDataService;
	
	/**
	 * Each Imp has its own queue, and it is the last thing cleaned up in onReleaseImpl.
	 */
	private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
	
	private Imp(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement userManagement,
			AnynodeadLiveTraceAccessDataService anynodeadLiveTraceAccessDataService,
			TraceAnchorFactory anchorFactory) {
		super(
				SORT,
				AnynodeadLiveTraceRpcService.class,
				anchorFactory);
		PbArguments.checkNotNull(
				rpcFunctionRegistrar,
				"rpcFunctionRegistrar");
		PbArguments.checkNotNull(
				userManagement,
				"userManagement");
		PbArguments.checkNotNull(
				anynodeadLiveTraceAccessDataService,
				"anynodeadLiveTraceAccessDataService");
		fixRpcFunctionRegistrar = References.<RpcFunctionRegistrar> retain(rpcFunctionRegistrar);
		// The function is bound to this queue as soon as Imp exists. The task is first alerted
		// only once startImpl adds the alertable.
		fixRpcFunctionRegistrar.addFunction(
				ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION,
				intRequestQueue);
		fixUserManagement = References.<UserManagement> retain(userManagement);
		fixAnynodeadLiveTraceAccessDataService = References.<AnynodeadLiveTraceAccessDataService> retain(anynodeadLiveTraceAccessDataService);
	}
	
	@Override
	protected final void onReleaseImpl() {
		// The function is unregistered first so that the registrar sends no new requests into the
		// queue while the queue is detached and cleaned up.
		fixRpcFunctionRegistrar.removeFunction(ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION);
		intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
		References.cleanup(fixRpcFunctionRegistrar);
		References.cleanup(fixUserManagement);
		References.cleanup(fixAnynodeadLiveTraceAccessDataService);
		References.cleanup(intRequestQueue);
	}
	
	@Override
	protected final void startImpl() {
		// From here on, the queue alerts the task when a request can be polled, and that leads to
		// runImpl.
		intRequestQueue.addCanPollAlertable(isTask.asAlertable());
	}
	
	protected final void runImpl() {
		// The loop polls until the queue returns an empty optional. The finally block cleans up
		// every polled optional, including the empty one that ends the loop.
		while (true) {
			PbOptional<RpcRequest> request = intRequestQueue.poll();
			try {
				if (! request.isPresent()) {
					break;
				}
				// The request's trace anchor is completed from the task's child anchor factory
				// before dispatch, so the trace entries below attach to it.
				request.get().completeAnchor(isTrs.childAnchorFactory());
				if (request.get().getFunction().equals(ANYNODEAD_LIVE_TRACE_AVAILABLE_FUNCTION)) {
					processIsAvailable(request.get());
				} else {
					// Any function other than the registered one is traced as notable and answered
					// with an internal server error, so that request still gets a reply.
					isTrs.setNotable();
					isTrs.appendFmt(
							getClass(),
							"run",
							"Unexpected request: %s",
							request.get().getFunction());
					request.get().completeWithInternalServerError();
				}
			} finally {
				References.cleanup(request);
			}
		}
		// Once the queue is drained, the alertable is added again as in startImpl, so that later
		// requests alert the task once more.
		intRequestQueue.addCanPollAlertable(isTask.asAlertable());
	}
	
	private void processIsAvailable(RpcRequest request) {
		PbArguments.checkNotNull(
				request,
				"request");
		// The optional goes to User.getPermissions as it is, so an initiating user the lookup
		// cannot find still goes through the same permission check.
		PbOptional<User> user =
				fixUserManagement.lookup(request.initiatingUser());
		try {
			Permissions permissions = User.getPermissions(user);
			// Both privileges are required, matching isSendingEventsAllowedImpl in the event
			// service. Missing either one rejects the request.
			if (! permissions.getUserInterface().includes(AccessPrivilege.ACCESS) ||
					! permissions.getTracing().includes(AccessPrivilege.ACCESS)) {
				isTrs.appendFmtNotable(
						getClass(),
						"processIsAvailable",
						"User has no permission to check if the anynodead live trace is available. User: %s",
						User.getDisplayNameTrs(user));
				// The request is completed with a no-permission error and the method returns, so
				// no payload is built for it.
				request.completeWithError(
						AnynodefeNoPermissionRpcException.newInstance("No permission to check if the anynodead live trace is available."));
				return;
			}
		} finally {
			// The user reference is released on both the rejecting path and the allowed path.
			References.cleanup(user);
		}
		PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
		// The flag is true exactly when getValue yields access data. For example, when no data is
		// present the reply is a store with "available" set to false.
		payloadBuilder.setValueBool(
				"available",
				fixAnynodeadLiveTraceAccessDataService.getValue().isPresent());
		request.complete(payloadBuilder.build());
	}
	
	}

}
