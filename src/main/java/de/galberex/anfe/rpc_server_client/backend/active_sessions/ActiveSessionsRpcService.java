/*
 * Serves the active-calls query RPC. The function is registered with the registrar so that its
 * requests land in a private queue, and each request gets its own coroutine. runImpl drains the
 * queue, re-arms the queue alert and advances every pending coroutine. A coroutine checks the
 * caller's permissions, parses a filter from the payload and takes a system session from the
 * selected backend. It then answers in one of two ways. A filter that only limits the count is
 * served from the backend's cached snapshot. Any other filter is sent as a query to the monitor
 * and merged with the cached node and route lists. On halt, no new requests are taken and the task
 * halts once no coroutines remain; release unregisters the function and drops every retained
 * reference.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.rpc.AnynodefeNoBackendRpcException;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

public final class ActiveSessionsRpcService extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ActiveSessionsRpcService.class);
	/**
	 * Maps each function this service serves to a duration setting; the only entry uses the
	 * default.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	private static final RpcFunction QUERY_ACTIVE_CALLS = RpcFunction.newInstance("ANYNODEFE_QUERY_ACTIVE_CALLS");
	/**
	 * A caller needs user-interface access plus read access to monitoring mode. This is checked
	 * for each request before any backend work.
	 */
	private static final Permissions QUERY_ACTIVE_CALLS_MINIMUM_PERMISSIONS =
	Permissions.Builder.newInstance()
		.setUserInterface(AccessPrivilege.ACCESS)
		.setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
		.build();
	
	static
	{
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(QUERY_ACTIVE_CALLS, PbDefaultable.getDefault());
		// The map is built in a HashMap and then copied, so the public field cannot be modified.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	public static ActiveSessionsRpcService newInstance
	(
		RpcFunctionRegistrar rpcFunctionRegistrar,
		UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
		UserManagement userManagement,
		BackendSelectionService backendSelectionService,
		TraceAnchorFactory anchorFactory
	)
	{
		// Same pattern as the wrapper factory: the finally drops the construction reference
		// whether or not the wrapper constructor throws.
		final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement, backendSelectionService, anchorFactory);
		try
		{
			return new ActiveSessionsRpcService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	private ActiveSessionsRpcService(Imp imp)
	{
		super(SORT, imp);
	}
	
	private Imp imp()
	{
		return ((Imp)imp);
	}
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
		
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
		private final UserManagement fixUserManagement;
		private final BackendSelectionService fixBackendSelectionService;
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		private PendingNoExceptCoroutineList intCoroutines = PendingNoExceptCoroutineList.newInstance();
		
		private Imp
		(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
			UserManagement userManagement,
			BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory
		)
		{
			super(SORT, ActiveSessionsRpcService.class, anchorFactory);
			// The null checks run before any retain or registration, so a null argument fails
			// before this object holds anything.
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(rpcServerClientUserPermissionsService, "rpcServerClientUserPermissionsService");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			// From construction on, requests for the function are routed into intRequestQueue. The
			// first runImpl, called from startImpl, drains whatever queued up meanwhile.
			fixRpcFunctionRegistrar.addFunction(QUERY_ACTIVE_CALLS, intRequestQueue);
			fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
			fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());
			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
			fixBackendSelectionService = References.retain(backendSelectionService);
			fixBackendSelectionService.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		@Override
		protected final void startImpl()
		{
			// Start performs one full pass directly instead of waiting for a queue alert.
			runImpl();
		}
		
		@Override
		protected final void runImpl()
		{
			String trsMethod = "runImpl";
			
			// While halting, queued requests are not taken. Pending coroutines are driven once
			// more, and each sees extHalt and finishes. haltTask runs only when the list is empty.
			if(extHalt)
			{
				intCoroutines.processAllAndAssertEmpty();
				if(intCoroutines.isEmpty())
					haltTask();
				return;
			}
			
			while(true)
			{
				// The loop polls until the queue returns an empty optional. The finally releases
				// every polled optional, including the empty one, because break inside try still
				// runs finally.
				PbOptional<RpcRequest> request = intRequestQueue.poll();
				try
				{
					if(!request.isPresent())
						break;
					
					request.get().completeAnchor(isTrs.childAnchorFactory());
					
					// Any function other than the one registered here is completed with an
					// unknown-function error, and no coroutine is created for it.
					if(request.get().getFunction().equals(QUERY_ACTIVE_CALLS))
					{
						intCoroutines.add(new QueryActiveCallsCoroutine(request.get()));
					}
					else
					{
						RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), "runImpl");
					}
				}
				finally
				{
					References.cleanup(request);
				}
			}
			
			// The alert is re-armed only after draining, so the next enqueued request triggers
			// another run. processAll then advances old and newly added coroutines alike.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
			intCoroutines.processAll();
		}
		
		@Override
		protected final void onReleaseImpl()
		{
			// The function is removed first, so the registrar stops routing into the queue that is
			// cleared and released below.
			fixRpcFunctionRegistrar.removeFunction(QUERY_ACTIVE_CALLS);
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
			intRequestQueue.clear();
			
			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixRpcServerClientUserPermissionsService);
			References.cleanup(fixUserManagement);
			References.cleanup(fixBackendSelectionService);
			References.cleanup(intRequestQueue);
			
			// The base class release runs last, after this class's own references are dropped.
			super.onReleaseImpl();
		}
		
		private final class QueryActiveCallsCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final RpcRequest fixRequest;
			
			/**
			 * These fields keep progress between processImpl calls. The coroutine may return while
			 * the monitor query is pending and is resumed later, and a null field marks a step not
			 * yet done.
			 */
			private Backend<?, ?> intBackend;
			private XzwoSystemSession intSession;
			private ActiveSessionsFilter intFilter;
			private boolean permissionsChecked;
			private PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> intQueryResult;
			
			public QueryActiveCallsCoroutine(RpcRequest request)
			{
				fixRequest = References.retain(request);
			}
			
			@Override
			protected boolean releaseImpl()
			{
				References.cleanup(fixRequest);
				References.cleanupNullable(intBackend);
				References.cleanupNullable(intSession);
				return super.releaseImpl();
			}
			
			@Override
			protected void processImpl()
			{
				String trsMethod = "processImpl";
				
				// On halt, the coroutine finishes by setting its result without completing the
				// request.
				if(extHalt)
				{
					setResult(PbVoid.getInstance());
					return;
				}
				
				// Check permissions before loading or creating anything.
				if(!permissionsChecked)
				{
					try
					{
						// The last argument describes the action, and it is used when the request
						// is rejected.
						RpcPermissionsUtils.checkPermissions(fixRequest, isTrs, getClass(), trsMethod, fixUserManagement, QUERY_ACTIVE_CALLS_MINIMUM_PERMISSIONS, "start the active calls query");
					}
					catch(RpcRequestCompletedException e)
					{
						// The request was already completed with an error.
						setResult(PbVoid.getInstance());
						return;
					}
				}
				
				// The filter is parsed from the payload once and reused when the coroutine
				// resumes.
				if(intFilter == null)
					intFilter = ActiveSessionsFilter.restore(fixRequest.getPayload());
				
				// The backend and session are looked up only once. With no session available, the
				// request is completed with a no-backend error; intBackend is still kept, and
				// releaseImpl frees it.
				if(intSession == null)
				{
					intBackend = fixBackendSelectionService.getBackend();
					PbOptional<XzwoSystemSession> session = intBackend.anynodemonSessionEstablisher().getSession();
					try
					{
						if(session.isPresent())
						{
							// The session is retained because the optional holding it is released
							// in the finally below.
							intSession = References.retain(session.get());
						}
						else
						{
							isTrs.append
							(
								getClass(), trsMethod,
								"Can't query acitve calls: No XzwoSystemSession available."
							);
							fixRequest.completeWithError(AnynodefeNoBackendRpcException.newInstance());
							setResult(PbVoid.getInstance());
							return;
						}
					}
					finally
					{
						References.cleanup(session); // Not required anymore.
					}
				}
				
				//
				// Query ActiveCalls.
				//
				
				// Get backend status:
				// Query cache
				
				MonitorActiveSessions cachedSessions = intBackend.anynodemonBackend().getActiveSessions().orElse(MonitorActiveSessions.getEmptyInstance());
				// A count-only filter is answered from the cache without a query and keeps the
				// newest entries at the end of the list. For example, count 3 with 10 cached
				// entries gives subList(7, 10). A count of 10 or more returns the whole list.
				if(intFilter.onlyLimitsCount())
				{
					int count = intFilter.getCount().count();
					int cachedSessionsCount = cachedSessions.getActiveSessions().size();
					final ActiveCallsEntryList activeSessionsList;
					if(count < cachedSessionsCount)
					{
						activeSessionsList = cachedSessions.getActiveSessions().subList((cachedSessionsCount - count), cachedSessionsCount);
					}
					else
					{
						activeSessionsList = cachedSessions.getActiveSessions();
					}
					// The cached snapshot is rebuilt with only its session list replaced, so its
					// other fields go out unchanged.
					fixRequest.complete
					(
						GetActiveSessionsResponseData.newInstance
						(
							DateTime.newInstanceNow(), 
							cachedSessions.newBuilder().setActiveSessions(activeSessionsList).build()
						).store()
					);
				}
				else
				{				
					// Request data from anm_monitor
					
					if(intQueryResult == null)
					{
						// The query is issued only once. Its end signal reschedules the task, and
						// until then processImpl returns without a result, so the coroutine stays
						// pending.
						intQueryResult = intSession.anmMonitor().queryActiveCalls(intFilter.toXzwo());
						intQueryResult.addEndSignalable(isTask.asSignalable());
					}
					if(!intQueryResult.isEnd())
						return;
					
					try
					{
						// If the query failed, get throws PbException, and the request is answered
						// with an internal server error after the cause is traced.
						AnmMonitorQueryActiveCallsResponseData responseData = intQueryResult.get();
						// The new snapshot is stamped with the current time and combines the
						// queried sessions with the cached node and route lists.
						MonitorActiveSessions monitorActiveSessions = MonitorActiveSessions.Builder.newInstance(DateTime.newInstanceNow())
							.setActiveSessions(responseData.getActiveSessions())
							.setNodeList(cachedSessions.getNodeList())
							.setRouteList(cachedSessions.getRouteList())
							.build();
						// *** ActiveSessions and ActiveCalls are used interchangeably!
						
						fixRequest.complete(GetActiveSessionsResponseData.newInstance(DateTime.newInstanceNow(), monitorActiveSessions).store());
					}
					catch(PbException e)
					{
						isTrs.appendBuffer(getClass(), trsMethod, "Error reading active calls from monitor", e, false);
						fixRequest.completeWithInternalServerError();
					}
				}
				// Reached after either branch has completed the request, and marks the coroutine
				// as finished.
				setResult(PbVoid.getInstance());
			}
		}
	}
}
