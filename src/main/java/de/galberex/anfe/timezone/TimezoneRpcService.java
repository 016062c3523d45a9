/*
 * Serves three RPC functions that report the selected backend's current timezone, its available
 * timezones, and those timezones with offsets. The outer class holds one Imp and forwards anchor
 * completion and release to it. Imp registers all three functions against one request queue, and a
 * task does the work whenever the queue alerts it or a backend result signals its end. Each pass
 * drains the queue under the monitor, checks the caller's user-interface permission, picks the
 * currently selected backend and wraps its asynchronous call in a pending operation. It then
 * checks every pending operation, answers finished requests with a stored result or a reason
 * error, and drops them from the list.
 */
package de.galberex.anfe.timezone;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;

import java.util.HashMap;
import java.util.Iterator;

public final class TimezoneRpcService extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE,
					TimezoneRpcService.class);
	
	/**
	 * Public table of the three functions Imp registers, each paired with
	 * PbDefaultable.getDefault() as its duration value.
	 */
	public static final ImmutableMap<RpcFunction,PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	/**
	 * These three names are the keys TaskFunc.run dispatches on. A function registered here but
	 * given no branch there ends its requests with an internal server error.
	 */
	private static final RpcFunction GET_TIMEZONE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_GET_TIMEZONE");
	private static final RpcFunction GET_AVAILABLE_TIMEZONES_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_GET_AVAILABLE_TIMEZONES");
	private static final RpcFunction GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_ANYNODE_GET_AVAILABLE_TIMEZONES_WITH_OFFSET");
	/**
	 * Filled through a HashMap and then copied, so the public map cannot be changed. Its iteration
	 * order follows the HashMap, not the order of the put calls.
	 */
	static
	{
		@SuppressWarnings("CollectionWithoutInitialCapacity")
		HashMap<RpcFunction,PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(GET_TIMEZONE_FUNCTION,PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(GET_AVAILABLE_TIMEZONES_FUNCTION,PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION,PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	
	/**
	 * Passes an empty optional, so Imp's trace stream stays unanchored until completeAnchor is
	 * called.
	 */
	public static TimezoneRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService)
	{
		return newInstance(rpcFunctionRegistrar,userManagement,backendsService,backendSelectionService,PbOptional.<TraceAnchorFactory>empty());
	}
	public static TimezoneRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
	{
		return newInstance(rpcFunctionRegistrar,userManagement,backendsService,backendSelectionService,PbOptional.of(anchorFactory));
	}
	/**
	 * Every overload ends here; construction goes through Imp.newInstance, which also starts Imp.
	 */
	public static TimezoneRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new TimezoneRpcService(rpcFunctionRegistrar,userManagement,backendsService,backendSelectionService,anchorFactory);
	}
	
	/**
	 * Holds all state and the worker task; the outer object only forwards to it.
	 */
	private final Imp imp;
	
	@SuppressWarnings("TypeMayBeWeakened")
	private TimezoneRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		// Imp.newInstance both builds and starts Imp, so the functions are registered and the
		// queue alert is armed before this constructor returns.
		imp = Imp.newInstance(rpcFunctionRegistrar,userManagement,backendsService,backendSelectionService,anchorFactory);
	}
	
	/**
	 * Anchors the trace stream afterwards for callers that had no factory at construction. The
	 * outer monitor is held while Imp takes its own monitor.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		synchronized(isMonitor)
		{
			checkReleased();
			
			imp.completeAnchor(anchorFactory);
		}
	}
	
	// -------------------------------------------------------------------------------------
	// BaseReferenceCountedObject
	// -------------------------------------------------------------------------------------
	@Override
	protected void onRelease()
	{
		// Imp.halt checks that Imp is not yet released, so it has to run before the cleanup that
		// may release Imp and unregister its functions.
		imp.halt();
		References.cleanup(imp);
	}
	
	// -------------------------------------------------------------------------------------
	// Imp
	// -------------------------------------------------------------------------------------
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE,
						Imp.class);
		/**
		 * Sort given to every PendingOperation this Imp creates.
		 */
		public static final ReferenceCountedObjectSort PENDING_OPERATION_SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE,
						PendingOperation.class);
		
		/**
		 * start runs only after the constructor has finished, so the task closure and the queue
		 * alert are set up on a fully built object.
		 */
		public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			final Imp object = new Imp(rpcFunctionRegistrar,userManagement,backendsService,backendSelectionService,anchorFactory);
			object.start();
			return object;
		}
		
		private final TraceStream isTrs = Trace.newStream(TimezoneRpcService.class);
		/**
		 * Runs TaskFunc. It is alerted by the request queue and signalled when a backend result
		 * ends.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		/**
		 * The four fix fields are retained in the constructor and cleaned up in onRelease.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		
		/**
		 * One queue receives requests for all three functions; run tells them apart by the
		 * request's function.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Backend operations still waiting for their result. Each creator cleans up its own
		 * reference right after adding one here.
		 */
		private final ReferenceCountedObjectList.Builder<PendingOperation<?>> intPendingOperations = ReferenceCountedObjectList.Builder.newInstance();
		
		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			
			PbArguments.checkNotNull(rpcFunctionRegistrar,"rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement,"userManagement");
			PbArguments.checkNotNull(backendsService,"backendsService");
			PbArguments.checkNotNull(backendSelectionService,"backendSelectionService");
			// An absent anchor has to be passed as an empty optional, not as null.
			PbArguments.checkNotNull(anchorFactory,"anchorFactory");
			
			// The stream is anchored before anything is traced to it.
			if(anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}
			
			// Registration only routes requests into intRequestQueue. Nothing handles them until
			// start arms the task's alert on that queue.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(GET_TIMEZONE_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_AVAILABLE_TIMEZONES_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION, intRequestQueue);
			fixUserManagement = References.retain(userManagement);
			fixBackendsService = References.retain(backendsService);
			fixBackendSelectionService = References.retain(backendSelectionService);
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			// The null check runs before the lock, so a bad argument fails without touching the
			// monitor.
			PbArguments.checkNotNull(anchorFactory,"anchorFactory");
			
			synchronized(isMonitor)
			{
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		/**
		 * Stops the worker task only. The functions stay registered and the queue stays alive
		 * until onRelease.
		 */
		public void halt()
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				isTask.halt();
				isTrs.append(getClass(),"halt","Task halt.");
			}
		}
		
		// -------------------------------------------------------------------------------------
		// BaseReferenceCountedObject
		// -------------------------------------------------------------------------------------
		@Override
		protected void onRelease()
		{
			// Functions are unregistered first so no new requests reach the queue. Then the task's
			// alert is detached and the references are dropped.
			synchronized(isMonitor)
			{
				isTrs.append(getClass(),"onRelease","Release");
				
				fixRpcFunctionRegistrar.removeFunction(GET_TIMEZONE_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(GET_AVAILABLE_TIMEZONES_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION);
				intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
				
				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(fixBackendsService);
				References.cleanup(fixBackendSelectionService);
				References.cleanup(intRequestQueue);
				// Cleaning the list releases each unfinished operation. Its onRelease answers its
				// request with service unavailable, so no caller is left waiting.
				References.cleanup(intPendingOperations);
				
				// The trace stream is cleaned up last so every earlier step can still trace.
				References.cleanup(isTrs);
			}
		}
		
		private void start()
		{
			// The task gets this Imp as its closure.
			isTask.setClosure(this);
			// run adds this same alertable again after every drain, so the registration is renewed
			// on every pass.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}
		
		// -------------------------------------------------------------------------------------
		// TaskFunc
		// -------------------------------------------------------------------------------------
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run(Task task)
			{
				// The whole pass holds the monitor, so it never runs at the same time as
				// completeAnchor, halt or onRelease. It fails once Imp is released.
				synchronized(isMonitor)
				{
					checkReleased();
					
					// Drains every queued request before any pending operation is checked.
					while(true)
					{
						final PbOptional<RpcRequest> request = intRequestQueue.poll();
						try
						{
							// The break still runs the finally block, which cleans up the empty
							// optional. A handler that throws also has its request cleaned up
							// there.
							if(!request.isPresent()){break;}
							
							// Anchors the request's trace under this service's stream, so later
							// request traces appear as its children.
							request.get().completeAnchor(isTrs.childAnchorFactory());
							if(request.get().getFunction().equals(GET_TIMEZONE_FUNCTION))
							{
								processGetTimezone(request.get());
							}
							else if(request.get().getFunction().equals(GET_AVAILABLE_TIMEZONES_FUNCTION))
							{
								processGetAvailableTimezones(request.get());
							}
							else if(request.get().getFunction().equals(GET_AVAILABLE_TIMEZONES_WITH_OFFSET_FUNCTION))
							{
								processGetAvailableTimezonesWithOffset(request.get());
							}
							else
							{
								// Reachable only if the queue holds a function other than the
								// three registered above.
								isTrs.setNotable();
								isTrs.appendFmt(getClass(),"run","Unexpected request: %s",request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						}
						finally
						{
							References.cleanup(request);
						}
					}
					// Re-armed after the queue is empty, so the next incoming request alerts the
					// task again.
					intRequestQueue.addCanPollAlertable(isTask.asAlertable());
					
					// Runs on every pass, whether the pass came from new requests or from a result
					// that ended. That way results which arrived in the meantime are answered.
					processPendingOperations();
				}
			}
			
			/**
			 * Goes through four steps: permission check, session refresh, backend lookup, and
			 * pending operation. Each early exit completes the request before returning.
			 */
			private void processGetTimezone(final RpcRequest request)
			{
				PbArguments.checkNotNull(request,"request");
				
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					// getPermissions receives the optional as it is, so the case of no user found
					// is decided inside it. Only ACCESS on the user interface passes.
					if(User.getPermissions(user).getUserInterface()!=AccessPrivilege.ACCESS)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(),"processGetTimezone","User has no permission to get timezone. User: %s",User.getDisplayNameTrs(user));
						
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get timezone."));
						return;
					}
				}
				finally
				{
					// The user reference is released on both paths, including the early return on
					// denial.
					References.cleanup(user);
				}
				
				// Refreshed only after the permission check passes, so a denied call leaves the
				// session untouched.
				request.sessionOrCreateSession().refresh();
				
				// The backend is looked up from the current selection on each request, so changing
				// the selection affects only later requests.
				final PbOptional<? extends Backend<?,?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try
				{
					if(!backend.isPresent())
					{
						request.traceStream().setNotable();
						request.traceStream().append(getClass(),"processGetTimezone","No backend selected.");
						// No backend is selected, so the caller gets a conflict and nothing is
						// queued.
						request.completeWithConflict();
						return;
					}
					
					// Puts the single value under the key "timezone" in a store created with
					// capacity 1.
					final PendingAdapter<PbTimezone.Iana> adapter = new PendingAdapter<PbTimezone.Iana>(){
						@Override public PbStore store(PbTimezone.Iana value)
						{
							PbArguments.checkNotNull(value,"value");
							
							final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
							storeBuilder.setValue("timezone",value);
							return storeBuilder.build();
						}
						@Override public String toOprationSuccessfulTrsStr(PbTimezone.Iana result)
						{
							PbArguments.checkNotNull(result,"result");
							
							return "Getting current timezone "+result.toString()+" successful.";
						}
					};
					
					isTrs.append(getClass(),"processGetTimezone","Getting current timezone...");
					// Starts the backend call and keeps its future result. The PendingOperation
					// constructor registers the task to be signalled when that result ends.
					final PendingOperation<PbTimezone.Iana> pendingOperation = new PendingOperation<>(
							request,
							backend.get().anynodeBackend().getCurrentTimezone(),
							"Getting timezone failed.",
							adapter
					);
					try
					{
						// The list keeps the operation and this method drops its own reference
						// right away. The operation then lives until processPendingOperations
						// removes it or the list is cleaned up.
						intPendingOperations.add(pendingOperation);
					}
					finally
					{
						References.cleanup(pendingOperation);
					}
				}
				finally
				{
					// The backend reference is released on every path, including the conflict
					// return.
					References.cleanup(backend);
				}
			}
			
			/**
			 * Same steps as processGetTimezone; only the denial text, the backend call and the
			 * adapter differ.
			 */
			private void processGetAvailableTimezones(final RpcRequest request)
			{
				PbArguments.checkNotNull(request,"request");
				
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					if(User.getPermissions(user).getUserInterface()!=AccessPrivilege.ACCESS)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(),"processGetAvailableTimezones","User has no permission to get available timezones. User: %s",User.getDisplayNameTrs(user));
						
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get available timezones."));
						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}
				
				request.sessionOrCreateSession().refresh();
				
				final PbOptional<? extends Backend<?,?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try
				{
					if(!backend.isPresent())
					{
						request.traceStream().setNotable();
						request.traceStream().append(getClass(),"processGetAvailableTimezones","No backend selected.");
						request.completeWithConflict();
						return;
					}
					
					final PendingAdapter<PbTimezoneIanaList> adapter = new PendingAdapter<PbTimezoneIanaList>(){
						@Override public PbStore store(PbTimezoneIanaList value)
						{
							PbArguments.checkNotNull(value,"value");
							
							// The list stores itself, unlike the single timezone, which needs a
							// store built by hand.
							return value.store();
						}
						@Override public String toOprationSuccessfulTrsStr(PbTimezoneIanaList result)
						{
							PbArguments.checkNotNull(result,"result");
							
							// The success trace records how many timezones were returned.
							return "Getting available timezones successful. Amount: "+result.size();
						}
					};
					
					isTrs.append(getClass(),"processGetAvailableTimezones","Getting available timezones...");
					final PendingOperation<PbTimezoneIanaList> pendingOperation = new PendingOperation<>(
							request,
							backend.get().anynodeBackend().getAvailableTimezones(),
							"Getting available timezones failed.",
							adapter
					);
					try
					{
						intPendingOperations.add(pendingOperation);
					}
					finally
					{
						References.cleanup(pendingOperation);
					}
				}
				finally
				{
					References.cleanup(backend);
				}
			}
			
			/**
			 * Same steps again, for the map from each timezone to its offset minutes.
			 */
			private void processGetAvailableTimezonesWithOffset(final RpcRequest request)
			{
				PbArguments.checkNotNull(request,"request");
				
				final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
				try
				{
					if(User.getPermissions(user).getUserInterface()!=AccessPrivilege.ACCESS)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(),"processGetAvailableTimezonesWithOffset","User has no permission to get available timezones with offset. User: %s",User.getDisplayNameTrs(user));
						
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to get available timezones with offset."));
						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}
				
				request.sessionOrCreateSession().refresh();
				
				final PbOptional<? extends Backend<?,?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
				try
				{
					if(!backend.isPresent())
					{
						request.traceStream().setNotable();
						request.traceStream().append(getClass(),"processGetAvailableTimezonesWithOffset","No backend selected.");
						request.completeWithConflict();
						return;
					}
					
					final PendingAdapter<PbTimezoneIanaToOffsetMinutesMap> adapter = new PendingAdapter<PbTimezoneIanaToOffsetMinutesMap>(){
						@Override public PbStore store(PbTimezoneIanaToOffsetMinutesMap value)
						{
							PbArguments.checkNotNull(value,"value");
							
							// The map stores itself; the success trace records its size.
							return value.store();
						}
						@Override public String toOprationSuccessfulTrsStr(PbTimezoneIanaToOffsetMinutesMap result)
						{
							PbArguments.checkNotNull(result,"result");
							
							return "Getting available timezones with offset successful. Amount: "+result.size();
						}
					};
					
					isTrs.append(getClass(),"processGetAvailableTimezonesWithOffset","Getting available timezones with offset...");
					final PendingOperation<PbTimezoneIanaToOffsetMinutesMap> pendingOperation = new PendingOperation<>(
							request,
							backend.get().anynodeBackend().getAvailableTimezonesWithOffset(),
							"Getting available timezones with offset failed.",
							adapter
					);
					try
					{
						intPendingOperations.add(pendingOperation);
					}
					finally
					{
						References.cleanup(pendingOperation);
					}
				}
				finally
				{
					References.cleanup(backend);
				}
			}
			
			/**
			 * Finished operations are removed as the iterator passes them. Unfinished ones return
			 * false and stay for a later pass.
			 */
			private void processPendingOperations()
			{
				for(final Iterator<PendingOperation<?>> it = intPendingOperations.iterator(); it.hasNext();)
				{
					final PendingOperation<?> pendingOperation = it.next();
					if(pendingOperation.process())
					{
						// Removal drops the list's reference. By now the request is complete, so
						// the operation's onRelease only releases the request.
						it.remove();
					}
				}
			}
		}
		
		// -------------------------------------------------------------------------------------
		// PendingAdapter
		// -------------------------------------------------------------------------------------
		interface PendingAdapter<T>
		{
			/**
			 * Turns the backend's result into the store sent as the RPC response.
			 */
			public PbStore store(T value);
			/**
			 * Builds the trace line written when the result arrives.
			 */
			public String toOprationSuccessfulTrsStr(T result);
		}
		
		// -------------------------------------------------------------------------------------
		// PendingOperation
		// -------------------------------------------------------------------------------------
		private final class PendingOperation<T> extends BaseReferenceCountedObject
		{
			private final RpcRequest fixRequest;
			/**
			 * The result is held without retain; only the request is retained.
			 */
			private final PbFutureResult<T,AnynodeBackendException> fixResult;
			/**
			 * Used for both the trace entry and the error message sent to the caller when the
			 * backend call fails.
			 */
			private final String fixOperationFailedTrsStr;
			private final PendingAdapter<T> fixAdapter;
			
			@SuppressWarnings("TypeMayBeWeakened")
			private PendingOperation(
					RpcRequest request,
					PbFutureResult<T,AnynodeBackendException> result,
					String operationFailedTrsStr,
					PendingAdapter<T> adapter)
			{
				super(PENDING_OPERATION_SORT);
				
				PbArguments.checkNotNull(request,"request");
				PbArguments.checkNotNull(result,"result");
				PbArguments.checkNotNull(operationFailedTrsStr,"operationFailedTrsStr");
				PbArguments.checkNotNull(adapter,"adapter");
				
				fixRequest = References.retain(request);
				fixResult = result;
				fixOperationFailedTrsStr = operationFailedTrsStr;
				fixAdapter = adapter;
				
				// Signals the task when the result ends, so a pass runs and process sees it. The
				// signal is removed in onRelease.
				fixResult.addEndSignalable(isTask.asSignalable());
			}
			
			public boolean process()
			{
				// Not ended yet, so false keeps the operation in the list.
				if(!fixResult.isEnd()){return false;}
				
				T result;
				try
				{
					// get throws the backend exception when the call failed. The caller then
					// receives only fixOperationFailedTrsStr, and the exception goes to the trace.
					result = fixResult.get();
				}
				catch(AnynodeBackendException ex)
				{
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(),"process",fixOperationFailedTrsStr,ex,false);
					fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(fixOperationFailedTrsStr));
					return true;
				}
				
				// The success trace is written before the request is completed with the adapter's
				// store.
				isTrs.append(getClass(),"process",fixAdapter.toOprationSuccessfulTrsStr(result));
				fixRequest.complete(fixAdapter.store(result));
				return true;
			}
			
			// -------------------------------------------------------------------------------------
			// BaseReferenceCountedObject
			// -------------------------------------------------------------------------------------
			@Override
			protected void onRelease()
			{
				// The signal is removed first, so an ending result no longer signals the task for
				// an operation that is gone.
				fixResult.removeEndSignalable(isTask.asSignalable());
				// If Imp is released while the backend call is still running, the request is
				// answered with service unavailable instead of being dropped.
				if(!fixRequest.isCompleted())
				{
					fixRequest.completeWithServiceUnavailable();
				}
				References.cleanup(fixRequest);
			}
		}
	}
}
