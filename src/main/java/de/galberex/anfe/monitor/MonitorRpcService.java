/*
 * Serves six monitoring RPC functions by registering them on an RPC registrar, all feeding one
 * request queue that a background task drains. For each request the task checks the caller's
 * permissions, resolves the currently selected backend and either answers at once (node detail
 * status) or creates a pending operation that issues backend calls and waits on their futures.
 * Those futures signal the same task, whose every run ends by letting all pending operations try
 * to finish. The public class is a reference-counted handle around the inner `Imp`, which owns the
 * task, queue, pending list and retained services; releasing the handle halts the task and then
 * drops `Imp`, whose own release unregisters the functions and releases everything it retained.
 */
package de.galberex.anfe.monitor;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.rpc.MonitorGetEventLogRequestData;
import de.galberex.anfe.monitor.rpc.MonitorGetEventLogResponseData;
import de.galberex.anfe.monitor.rpc.MonitorGetNodeDetailStatusRequestData;
import de.galberex.anfe.monitor.rpc.MonitorGetNodeDetailStatusResponseData;
import de.galberex.anfe.monitor.rpc.MonitorResetCallHistoryResponseData;
import de.galberex.anfe.monitor.rpc.MonitorResetEventLogResponseData;
import de.galberex.anfe.monitor.rpc.MonitorUnavailableRpcException;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogResponseData;
import de.galberex.xzwo.misc.odbc_info.MiscOdbcInfoResult;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.HashMap;

/**
 * Public handle that owns one reference to `Imp` and forwards to it; releasing this handle is what
 * shuts the service down.
 */
public final class MonitorRpcService extends BaseReferenceCountedObject {
	/**
	 * Identifies this class to the reference-counting framework; each reference-counted class in
	 * this file declares its own `SORT`.
	 */
	public static final ReferenceCountedObjectSort SORT = 
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MonitorRpcService.class);
	
	//IMPLEMENTATION REMARK: "const" and "init-once"
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;
	/**
	 * The same six constants are used to fill `RPC_FUNCTIONS`, to register and remove functions in
	 * `Imp`, and to dispatch in `TaskFunc`. A new function has to be added in all four places, or
	 * it will be registered but answered with an internal server error, or left registered after
	 * release.
	 */
	private static final RpcFunction GET_EVENT_LOG_FUNCTION = 
			RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_EVENT_LOG");
	private static final RpcFunction RESET_CALL_HISTORY_FUNCTION = 
			RpcFunction.newInstance("ANYNODEFE_MONITOR_RESET_CALL_HISTORY");
	private static final RpcFunction RESET_EVENT_LOG_FUNCTION = 
			RpcFunction.newInstance("ANYNODEFE_MONITOR_RESET_EVENT_LOG");
	private static final RpcFunction GET_NODE_DETAIL_STATUS_FUNCTION = 
			RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_NODE_DETAIL_STATUS");
	private static final RpcFunction TERMINATE_REGISTERED_CLIENT =
			RpcFunction.newInstance("ANYNODEFE_MONITOR_TERMINATE_REGISTERED_CLIENT");
	private static final RpcFunction GET_ODBC_INFO = RpcFunction.newInstance("ANYNODEFE_MONITOR_GET_ODBC_INFO");
	
	static {
		// Every function gets the default duration value; a mutable map is filled first and then
		// frozen below.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put( 
				GET_EVENT_LOG_FUNCTION,
				PbDefaultable.<PbDuration> getDefault() );
		rpcFunctionsBuilder.put( 
				RESET_CALL_HISTORY_FUNCTION, 
				PbDefaultable.<PbDuration> getDefault() );
		rpcFunctionsBuilder.put( 
				RESET_EVENT_LOG_FUNCTION, 
				PbDefaultable.<PbDuration> getDefault() );
		rpcFunctionsBuilder.put( 
				GET_NODE_DETAIL_STATUS_FUNCTION, 
				PbDefaultable.<PbDuration> getDefault() );
		rpcFunctionsBuilder.put( 
				TERMINATE_REGISTERED_CLIENT, 
				PbDefaultable.<PbDuration> getDefault() );
		rpcFunctionsBuilder.put(
				GET_ODBC_INFO,
				PbDefaultable.<PbDuration> getDefault() );
		// Freezing the map lets callers read the function table but not change it after class
		// initialisation.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}
	
	/**
	 * Overload for callers without a trace anchor; the anchor can still be supplied later through
	 * `completeAnchor`.
	 */
	public static MonitorRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement pUserManagement,
			BackendsService pBackendsService,
			BackendSelectionService pBackendSelectionService) {
		return newInstance( 
				rpcFunctionRegistrar, 
				pUserManagement,
				pBackendsService, 
				pBackendSelectionService, 
				PbOptional.<TraceAnchorFactory>empty() );
	}

	/**
	 * Overload that wraps a known anchor factory so the trace stream is anchored during
	 * construction.
	 */
	public static MonitorRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement pUserManagement,
			BackendsService pBackendsService, 
			BackendSelectionService pBackendSelectionService,
			TraceAnchorFactory pAnchorFactory) {
		return newInstance( 
				rpcFunctionRegistrar, 
				pUserManagement,
				pBackendsService, 
				pBackendSelectionService, 
				PbOptional.<TraceAnchorFactory>of(pAnchorFactory) );
	}

	/**
	 * All overloads end here; the optional form is what `Imp` actually consumes.
	 */
	public static MonitorRpcService newInstance(
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement pUserManagement,
			BackendsService pBackendsService,
			BackendSelectionService pBackendSelectionService, 
			PbOptional<TraceAnchorFactory> pAnchorFactory) {
		return new MonitorRpcService(
				rpcFunctionRegistrar, 
				pUserManagement,
				pBackendsService, 
				pBackendSelectionService, 
				pAnchorFactory);
	}
	
	/**
	 * Holds all state; the handle keeps exactly this one reference and gives it up in `onRelease`.
	 */
	private final Imp imp;
	
	/**
	 * `Imp` registers the functions and arms the task before returning, so requests can be queued
	 * and handled as soon as this constructor finishes.
	 */
	private MonitorRpcService( 
			RpcFunctionRegistrar rpcFunctionRegistrar,
			UserManagement pUserManagement,
			BackendsService pBackendsService,
			BackendSelectionService pBackendSelectionService,
			PbOptional<TraceAnchorFactory> pAnchorFactory) {
		super(SORT);
		imp = Imp.newInstance( 
				rpcFunctionRegistrar, 
				pUserManagement,
				pBackendsService,
				pBackendSelectionService, 
				pAnchorFactory);
	}
	
	/**
	 * Checks the handle is still live under its own monitor before forwarding, so an anchor is
	 * never completed on a shut-down service.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized ( isMonitor ) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * The task is halted before the reference is dropped, so no further run can touch the queue,
	 * pending list or services while `Imp` releases them; `Imp.halt` still passes its own release
	 * check because this handle's reference is held until the cleanup call.
	 */
	@Override
	protected void onRelease() {
		imp.halt();
		References.cleanup(imp);
	}
	
	/**
	 * Holds every working object of the service; the task function, the pending operations and the
	 * request handlers all act on this instance and its monitor.
	 */
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = 
				ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Construction and `start` are split so the task closure and queue alert are set up only
		 * on a fully built instance.
		 */
		public static Imp newInstance(
				RpcFunctionRegistrar rpcFunctionRegistrar,
				UserManagement pUserManagement,
				BackendsService pBackendsService,
				BackendSelectionService pBackendSelectionService, 
				PbOptional<TraceAnchorFactory> pAnchorFactory) {
			Imp instance = new Imp(
					rpcFunctionRegistrar,
					pUserManagement, 
					pBackendsService, 
					pBackendSelectionService, 
					pAnchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * Per-instance trace stream; request anchors are derived from it so request traces nest
		 * under it.
		 */
		private final TraceStream isTrs = Trace.newStream( MonitorRpcService.class );
		/**
		 * The task function is an inner class, so every run acts on this `Imp` instance.
		 */
		private final Task isTask = Task.newInstance( new TaskFunc() );
		/**
		 * The four services below are retained in the constructor and released in `onRelease`;
		 * nothing else releases them.
		 */
		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		private final BackendSelectionService fixBackendSelectionService;
		/**
		 * One queue serves all six functions; the task tells requests apart by their function, not
		 * by queue.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds requests whose answers depend on backend futures; it is worked through at the end
		 * of every task run.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = 
				ReferenceCountedPendingOperationList.newInstance();

		private Imp( 
				RpcFunctionRegistrar rpcFunctionRegistrar,
				UserManagement pUserManagement,
				BackendsService pBackendsService,
				BackendSelectionService pBackendSelectionService, 
				PbOptional<TraceAnchorFactory> pAnchorFactory ) {
			super(SORT);
			
			// All arguments are checked before anything is retained or registered, so a null
			// argument leaves no function registered and no reference taken.
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(pUserManagement, "userManagement");
			PbArguments.checkNotNull(pBackendsService, "backendsService");
			PbArguments.checkNotNull(pBackendSelectionService, "backendSelectionService");
			PbArguments.checkNotNull(pAnchorFactory, "anchorFactory");
			
			// Without a factory the stream stays unanchored until `completeAnchor` is called.
			if ( pAnchorFactory.isPresent() ) {
				pAnchorFactory.get().createAndComplete(isTrs);
			}
			
			// The registrar is retained before functions are added to it, and in `onRelease` it is
			// released only after they are removed again.
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.addFunction(GET_EVENT_LOG_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(RESET_CALL_HISTORY_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(RESET_EVENT_LOG_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_NODE_DETAIL_STATUS_FUNCTION, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(TERMINATE_REGISTERED_CLIENT, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_ODBC_INFO, intRequestQueue);
			// Retained so these services outlive any request being handled; they are released
			// together in `onRelease`.
			fixUserManagement = References.retain(pUserManagement);
			fixBackendsService = References.retain(pBackendsService);
			fixBackendSelectionService = References.retain(pBackendSelectionService);
		}
		
		/**
		 * Anchors the trace stream after construction; the argument check runs before the lock,
		 * and the release check inside it.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized ( isMonitor ) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		/**
		 * Stops the task under the monitor, so a run that is already in progress finishes before
		 * the halt takes effect.
		 */
		public void halt() {
			synchronized ( isMonitor ) {
				checkReleased();
				isTask.halt();
				isTrs.append( getClass(), "halt", "Task halt." );
			}
		}
		
		/**
		 * Order matters: functions are removed first so no new request reaches the queue, then the
		 * queue stops alerting the task, and only then are the retained objects released.
		 */
		@Override
		protected void onRelease() {
			synchronized ( isMonitor ) {
				isTrs.append( getClass(), "onRelease", "Release" );
				
				fixRpcFunctionRegistrar.removeFunction(GET_EVENT_LOG_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(RESET_CALL_HISTORY_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(RESET_EVENT_LOG_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(GET_NODE_DETAIL_STATUS_FUNCTION);
				fixRpcFunctionRegistrar.removeFunction(TERMINATE_REGISTERED_CLIENT);
				fixRpcFunctionRegistrar.removeFunction(GET_ODBC_INFO);

				// Undoes the arming done in `start` and in each task run, so the queue no longer
				// wakes the task.
				intRequestQueue.removeCanPollAlertable( isTask.asAlertable() );

				References.cleanup(fixRpcFunctionRegistrar);
				References.cleanup(fixUserManagement);
				References.cleanup(fixBackendsService);
				References.cleanup(fixBackendSelectionService);
				References.cleanup(intRequestQueue);
				References.cleanup(intPendingOperations);
				
				// Released last because the steps above may still write to it.
				References.cleanup(isTrs);
			}
		}
		
		/**
		 * The closure ties the task to this instance; arming the queue alert afterwards means the
		 * first request wakes a fully configured task.
		 */
		private void start() {
			isTask.setClosure(this);
			
			intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
		}
		
		/**
		 * Runs whenever the queue alerts the task or a pending operation's future or session
		 * signals it; each run drains the queue and then works through all pending operations.
		 */
		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {
				// The whole run holds `Imp`'s monitor, so request handling and pending operations
				// never overlap with `completeAnchor`, `halt` or `onRelease`.
				synchronized ( isMonitor ) {
					checkReleased();
					
					while (true) {
						// An empty result means the queue is drained and ends the loop; every
						// request that is present is handled in arrival order.
						PbOptional<RpcRequest> request = intRequestQueue.poll();
						
						try {
							if (request.isPresent() == false) {
								break;
							}
							
							// Gives the request a child anchor of the service stream, so its trace
							// entries appear beneath it.
							request.get().completeAnchor( isTrs.childAnchorFactory() );
							
							// Dispatch by function equality; a function that matches none of the
							// six is traced as notable and answered with an internal server error.
							if (request.get().getFunction().equals(GET_EVENT_LOG_FUNCTION)) {
								processGetEventLogRequest( request.get() );
							} else if (request.get().getFunction().equals(RESET_CALL_HISTORY_FUNCTION)) {
								processResetCallHistoryRequest( request.get() );
							} else if (request.get().getFunction()
									.equals(RESET_EVENT_LOG_FUNCTION)) {
								processResetEventLogRequest( request.get() );
							} else if (request.get().getFunction()
									.equals(GET_NODE_DETAIL_STATUS_FUNCTION)) {
								processGetNodeDetailStatusRequest( request.get() );
							}  else if (request.get().getFunction()
									.equals(TERMINATE_REGISTERED_CLIENT)) {
								processTerminateRegisteredClientRequest( request.get() );
							}  else if (request.get().getFunction()
									.equals(GET_ODBC_INFO)) {
								processGetOdbcInfoRequest( request.get() );
							} else {
								isTrs.setNotable();
								isTrs.appendFmt( 
										getClass(), 
										"run", 
										"Unexpected request: %s",
										request.get().getFunction() );
								
								request.get().completeWithInternalServerError();
							}
						} finally {
							// Runs on every iteration, including the empty one that breaks the
							// loop and any handler that throws, so the polled reference is always
							// released.
							References.cleanup(request);
						}
					}
					
					// The queue alert is re-armed only after the queue is empty, so the next
					// request to arrive wakes the task again.
					intRequestQueue.addCanPollAlertable( isTask.asAlertable() );
					
					// Operations whose futures have ended since the last run answer their requests
					// here; those still waiting stay in the list for a later run.
					intPendingOperations.processAll();
				}
			}
		}
		
		/**
		 * Needs user-interface access and read-write monitoring rights; on success it builds a
		 * `ResetCallHistoryOperation`, which sends the reset to the backend at construction time.
		 */
		private void processResetCallHistoryRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			// Refreshes (or creates) the caller's session first, so even a denied request
			// refreshes it.
			request.sessionOrCreateSession().refresh();
			
			// The lookup may find no user; permissions and display names are taken from the
			// optional as it is.
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			String userDisplay;
			try {
				Permissions permissions = User.getPermissions(user);
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false || 
					 permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt(
							getClass(),
							"handle",
							"User has no permission to reset the call history. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError( 
							AnynodefeNoPermissionRpcException.newInstance("No permission to reset the call history." ) );
					return;
				}
				// Uses "-" when the user has no display name; read before the user is released.
				userDisplay = User.getDisplayName(user).toString("-");
			} finally {
				References.cleanup(user);
			}
			
			// The backend is resolved from the current selection at request time; with no
			// selection the caller gets a conflict answer.
			PbOptional<? extends Backend<?, ?>> backend = 
					fixBackendsService.getBackend( fixBackendSelectionService.getValue() );
			try {
				if ( backend.isPresent() == false ) {
					request.traceStream().setNotable();
					request.traceStream().append( getClass(), "handle", "No backend selected." );
					request.completeWithConflict();
					return;
				}
				
				// Both strings go to the backend with the reset request.
				String host = " (IP address: " +  request.getRemoteAddress() + ")";
				
				// The monitor backend is needed only while the operation's constructor sends the
				// request; the operation keeps the future, not the backend, so this reference is
				// released right after.
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					ResetCallHistoryOperation operation = 
							new ResetCallHistoryOperation(this, request, monitorBackend, userDisplay, host);
					try {
						// The reference from construction is released right after adding, so the
						// pending list's hold is what keeps the operation alive until it finishes.
						intPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
				} finally {
					References.cleanup(monitorBackend);
					monitorBackend = null;
				}
			} finally {
				// Releases the backend on every path, including the early conflict return;
				// `backend.get()` is only read when a backend is present.
				if ( backend.isPresent() ) {
					References.cleanup( backend.get() );
					backend = PbOptional.empty();
				}
			}
		}

		/**
		 * Needs user-interface access and only read monitoring rights; the payload is parsed after
		 * the permission check, so unauthorised callers get a no-permission answer rather than a
		 * bad-request answer.
		 */
		private void processGetEventLogRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "context");
			request.sessionOrCreateSession().refresh();
			
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			try {
				Permissions permissions = User.getPermissions(user);
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false || 
					 permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt( 
							getClass(),
							"handle",
							"User has no permission to get the event log. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError( 
							AnynodefeNoPermissionRpcException.newInstance("No permission to get the event log.") );
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			MonitorGetEventLogRequestData requestData;
			try {
				// A payload that cannot be restored is answered with bad request, and the
				// exception is written to the request's trace.
				requestData = MonitorGetEventLogRequestData.restore( request.getPayload() );
			} catch (PbRestorationException e) {
				request.traceStream().setNotable();
				request.traceStream().appendBuffer( 
						getClass(), 
						"handle", 
						"Invalid request payload.", 
						e,
						false );
				request.completeWithBadRequest();
				return;
			}
			
			PbOptional<? extends Backend<?, ?>> backend = 
					fixBackendsService.getBackend( fixBackendSelectionService.getValue() );
			try {
				if ( backend.isPresent() == false ) {
					request.traceStream().setNotable();
					request.traceStream().append( getClass(), "handle", "No backend selected." );
					request.completeWithConflict();
					return;
				}
				
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					// The constructor sends both the event-log query and the system-identifier
					// query; the answer comes later from `process`.
					GetEventLogOperation operation =
							new GetEventLogOperation(this, request, monitorBackend, requestData);
					try {
						intPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
				} finally {
					References.cleanup(monitorBackend);
					monitorBackend = null;
				}
			} finally {
				if ( backend.isPresent() ) {
					References.cleanup( backend.get() );
					backend = PbOptional.empty();
				}
			}
		}
		
		/**
		 * Same steps as the call-history reset: read-write monitoring rights, user display name
		 * and caller address, then a pending operation that sends the reset at construction.
		 */
		private void processResetEventLogRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			request.sessionOrCreateSession().refresh();
			
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			String userDisplay;
			try {
				Permissions permissions = User.getPermissions(user);
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false || 
					 permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt(
							getClass(),
							"handle",
							"User has no permission to reset the event log. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError(
							AnynodefeNoPermissionRpcException.newInstance("No permission to reset the event log.") );
					return;
				}
				userDisplay = User.getDisplayName( user ).toString("-");
			} finally {
				References.cleanup(user);
			}
			
			PbOptional<? extends Backend<?, ?>> backend = 
					fixBackendsService.getBackend( fixBackendSelectionService.getValue() );
			try {
				if ( backend.isPresent() == false ) {
					request.traceStream().setNotable();
					request.traceStream().append( getClass(), "handle", "No backend selected." );
					request.completeWithConflict();
					return;
				}
				
				String host = " (IP address: " + request.getRemoteAddress() + ")";
				
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					ResetEventLogOperation operation = 
							new ResetEventLogOperation(this, request, monitorBackend, userDisplay, host);
					try {
						intPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
				} finally {
					References.cleanup(monitorBackend);
					monitorBackend = null;
				}
			} finally {
				if ( backend.isPresent() ) {
					References.cleanup( backend.get() );
					backend = PbOptional.empty();
				}
			}
		}

		/**
		 * The only handler that answers without a pending operation: it reads the backend's node
		 * detail status list directly and completes the request before returning.
		 */
		private void processGetNodeDetailStatusRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			request.sessionOrCreateSession().refresh();
			
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			try {
				Permissions permissions = User.getPermissions( user );
				
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS)  == false || 
					 permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt( 
							getClass(),
							"handle",
							"User has no permission to get detailed status information of this Node. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError( AnynodefeNoPermissionRpcException.newInstance
							("No permission to get detailed status information of this Node.") );
					
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			MonitorGetNodeDetailStatusRequestData requestData;
			try {
				// A malformed payload is answered with bad request before any backend is touched.
				requestData = MonitorGetNodeDetailStatusRequestData.restore( 
						request.getPayload() );
			} catch (PbRestorationException e) {
				request.traceStream().setNotable();
				request.traceStream().appendBuffer( 
						getClass(), "handle", "Invalid request payload.", e, false );
				request.completeWithBadRequest();
				return;
			}
			
			// Stays empty unless a matching node is found; an empty result becomes a
			// monitor-unavailable error below.
			PbOptional<MonitorNodeDetailStatus> nodeDetailStatus = PbOptional.empty();
			PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(
					fixBackendSelectionService.getValue() );
			try {
				if ( backend.isPresent() == false ) {
					request.traceStream().setNotable();
					request.traceStream().append( getClass(), "handle", "No backend selected." );
					request.completeWithConflict();
					return;
				} 
				
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					PbOptional<MonitorNodeDetailStatusList> nodeDetailStatusList = 
							monitorBackend.getNodeDetailStatuses();
					
					if ( nodeDetailStatusList.isPresent() ) {
						// Linear search taking the first match; statuses without a name are
						// skipped. For example, with nodes named "n1", unnamed and "n2" and a
						// requested name "n2", the third entry is chosen; with no list or no match
						// the request gets the unavailable error.
						for ( MonitorNodeDetailStatus status : nodeDetailStatusList.get() ) {
							if ( status.getName().isPresent() && 
									status.getName().get().equals(requestData.getName()) ) {
								nodeDetailStatus = PbOptional.of(status);
								break;
							}
						}
					}
				} finally {
					References.cleanup(monitorBackend);
					monitorBackend = null;
				}
			} finally {
				if ( backend.isPresent() ) {
					References.cleanup( backend.get() );
				}
				backend = PbOptional.empty();
			}
			
			// Completion happens after the backend references are released, using only the status
			// found.
			if ( nodeDetailStatus.isPresent() ) {
				request.complete( MonitorGetNodeDetailStatusResponseData.Builder.newInstance()
						.setNodeDetailStatus(nodeDetailStatus.get())
						.build()
						.store() );
			} else {
				request.completeWithError( MonitorUnavailableRpcException.newInstance() );
			}
		}
		
		/**
		 * Needs user-interface access and administration access instead of monitoring rights; the
		 * client identifier is read from the raw payload rather than restored into request data.
		 */
		private void processTerminateRegisteredClientRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			request.sessionOrCreateSession().refresh();
			
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			try {
				Permissions permissions = User.getPermissions(user);
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false || 
					 permissions.getAdministration().includes(AccessPrivilege.ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt( 
							getClass(),
							"handle",
							"User has no permission to terminate registered clients. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError( 
							AnynodefeNoPermissionRpcException.newInstance ("No permission to terminate registered clients.") );
					return;
				}
			} finally {
				References.cleanup(user);
			}
			
			PbOptional<String> registeredClientIdentifier = request.getPayload().getValue("registeredClientIdentifier");
			// A missing identifier is answered with bad request without any trace entry.
			if ( registeredClientIdentifier.isPresent() == false )  {
				request.completeWithBadRequest();
				return;
			}
			
			PbOptional<? extends Backend<?, ?>> backend = 
					fixBackendsService.getBackend( fixBackendSelectionService.getValue() );
			try {
				if ( backend.isPresent() == false ) {
					request.traceStream().setNotable();
					request.traceStream().append( getClass(), "handle", "No backend selected." );
					request.completeWithConflict();
					return;
				}
				
				MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
				try {
					// Unlike the other handlers, the backend call is made and the task's
					// signalable registered here, and the operation only waits on the future it is
					// given.
					PbFutureResult<PbVoid, ? extends MonitorBackendException> result = 
							monitorBackend.terminateRegisteredClient( registeredClientIdentifier.get() );
					result.addEndSignalable( isTask.asSignalable() );
					
					TerminateRegisteredClientOperation operation =
							new TerminateRegisteredClientOperation(request, result);
					try {
						intPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
				} finally {
					References.cleanup(monitorBackend);
				}
			} finally {
				// Releases the optional as a whole, which also covers the early conflict return.
				References.cleanup(backend);
			}
		}
		
		/**
		 * Requires read-write monitoring rights, and works from the selected backend entry instead
		 * of a monitor backend, because the operation has to wait for a backend session first.
		 */
		private void processGetOdbcInfoRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			request.sessionOrCreateSession().refresh();
			
			PbOptional<User> user = fixUserManagement.lookup( request.initiatingUser() );
			try {
				Permissions permissions = User.getPermissions(user);
				if ( permissions.getUserInterface().includes(AccessPrivilege.ACCESS) == false || 
					 permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS) == false ) {
					request.traceStream().setNotable();
					request.traceStream().appendFmt(
							getClass(),
							"handle",
							"User has no permission to read ODBC drivers. User: %s",
							User.getDisplayNameTrs(user) );
					
					request.completeWithError( 
							AnynodefeNoPermissionRpcException.newInstance("No permission to get ODBC drivers.") );
					return;
				}
			} finally {
				References.cleanup(user);
			}

			// No presence check is made here; the entry is handed to the operation, which retains
			// its own reference.
			BackendEntry<?> backendEntry = fixBackendSelectionService.getBackendEntry();
			try {
				GetOdbcInfoOperation operation = new GetOdbcInfoOperation(this, request, backendEntry);
				try {
					intPendingOperations.add(operation);
				} finally {
					References.cleanup(operation);
				}
			} finally {
				References.cleanup(backendEntry);
			}
		}
		
		/**
		 * Runs in stages across several `process` calls: wait for a backend session, send the
		 * driver query once, then wait for its future and answer the request. `false` means still
		 * waiting; `true` means the request has been answered.
		 */
		private static final class GetOdbcInfoOperation extends BaseReferenceCountedObject 
				implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = 
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetOdbcInfoOperation.class);
			
			private final Imp fixClosure;
			private final RpcRequest fixRequest;
			private final BackendEntry<?> fixBackendEntry;
			
			/**
			 * Stays null until a session is available; once set it is kept for later calls and
			 * released in `onRelease`.
			 */
			private XzwoSystemSession intSession = null;
			/**
			 * Null until the query is sent; setting it once means later `process` calls only check
			 * the same future and never send it again.
			 */
			private PbFutureResult<MiscOdbcInfoResult, PbException> odbcInfoResult = null;
			
			public GetOdbcInfoOperation(Imp closure, RpcRequest request, BackendEntry<?> backendEntry) {
				super(SORT);
				
				PbArguments.checkNotNull(backendEntry, "backendEntry");
				PbArguments.checkNotNull(request, "request");
				
				fixClosure = closure;
				fixRequest = References.retain(request);
				fixBackendEntry = References.retain(backendEntry);
			}

			@Override
			public final boolean process() {
				if ( intSession == null ) {
					// With no session yet, the task is signalled on the next session update and
					// the operation stays pending.
					PbOptional<XzwoSystemSession> optSession = fixBackendEntry.backend().anynodemonSessionEstablisher().getSession();
					if ( optSession.isPresent() == false ) {
						fixBackendEntry.backend().anynodemonSessionEstablisher().addSessionUpdatedSignalable( fixClosure.isTask.asSignalable() );
						return false;
					}
					
					intSession = optSession.get();
				}
				
				if ( odbcInfoResult == null ) {
					odbcInfoResult = intSession.misc().odbcInfo();
					// The future's end signals the task, whose next run calls `process` again and
					// reaches the result below.
					odbcInfoResult.addEndSignalable( fixClosure.isTask.asSignalable() );
				}
				
				if ( odbcInfoResult.isEnd() == false ) {
					return false;
				}
				
				try {
					// A failed query throws here and is answered with a generic reason error; both
					// paths report the operation done.
					MiscOdbcInfoResult odbcInfo = odbcInfoResult.get();
					fixRequest.complete( odbcInfo.getOdbcDrivers().store() );
					return true;
				} catch (PbException e) {
					fixClosure.isTrs.setNotable();
					fixClosure.isTrs.appendBuffer( getClass(), "process", "Reading ODBC drivers failed.", e, false );
					fixRequest.completeWithError( AnynodefeReasonRpcException.newInstance("Reading ODBC drivers failed.") );
					return true;
				}
			}			
			
			@Override
			protected void onRelease() {
				References.cleanup(fixBackendEntry);
				References.cleanup(fixRequest);
				References.cleanupNullable(intSession);
			}
		}
		
		/**
		 * Sends the call-history reset at construction, so its future exists as soon as the
		 * operation does; `process` only waits for it and turns the outcome into the RPC answer.
		 */
		private static final class ResetCallHistoryOperation extends BaseReferenceCountedObject 
				implements ReferenceCountedPendingOperation {
		
			public static final ReferenceCountedObjectSort SORT = 
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResetCallHistoryOperation.class);
			
			private final Imp fixClosure;
			private final RpcRequest fixRequest;
			private final PbFutureResult<AnmMonitorResetCallHistoryResponseData, ? extends MonitorBackendException>
					resetCallHistoryResult; 
			/**
			 * Set once the request has been answered; any later `process` call returns done at
			 * once without reading the future again.
			 */
			private boolean intEnd;						
			
			public ResetCallHistoryOperation(
					Imp closure,
					RpcRequest request, 
					MonitorBackend monitorBackend,
					String user,
					String host) {			
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(request, "request");
				
				fixClosure = closure;
				fixRequest = References.retain(request);
				
				fixClosure.isTrs.append(getClass(), "ResetCallHistoryOperation", "Resetting Call History...");
				
				// The request data carries the user display name and the caller-address text
				// prepared by the handler.
				resetCallHistoryResult = monitorBackend.resetCallHistory( 
										AnmMonitorResetCallHistoryRequestData.newInstance
										(user,host) );
								
				resetCallHistoryResult.addEndSignalable( fixClosure.isTask.asSignalable() );
			}
			
			@Override
			public final boolean process() {
				// Locks the operation's own monitor; the release check keeps a released operation
				// from answering a request.
				synchronized ( isMonitor ) {
					checkReleased();
					
					if ( intEnd ) {
						return true;
					}
					
					if ( resetCallHistoryResult.isEnd() == false ) {
						return false;
					}
					
					AnmMonitorResetCallHistoryResponseData responseData;
					try {
						responseData = resetCallHistoryResult.get();
					} catch (MonitorBackendException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer( getClass(), "process", "Resetting Call History failed.", e, false );
						
						// A missing IPC service maps to the monitor-unavailable error; any other
						// backend failure maps to a generic reason error.
						if ( e instanceof MonitorBackendNoIpcServiceException ) {
							fixRequest.completeWithError( MonitorUnavailableRpcException.newInstance() );
						} else {
							fixRequest.completeWithError( AnynodefeReasonRpcException.newInstance("Resetting Call History failed.") );
						}
						
						intEnd = true;
						return true;
					}
					
					// The backend's succeeded flag is passed through, so a reset the backend
					// reports as unsuccessful still completes normally, with `succeeded` false.
					fixRequest.complete( MonitorResetCallHistoryResponseData.Builder.newInstance()
										.setSucceeded( responseData.isSucceeded() )
										.build()
										.store() );
					fixClosure.isTrs.append(getClass(), "process", "Resetting Call History successful." );
					
					intEnd = true;
					return true;
				}
			}

			@Override
			protected void onRelease() {
				// Stops a finished or abandoned future from waking the task for this operation.
				resetCallHistoryResult.removeEndSignalable( fixClosure.isTask.asSignalable() );
				
				// A request not yet answered when the operation is released is answered with
				// service unavailable, so the client still gets a reply.
				if ( fixRequest.isCompleted() == false ) {
					fixRequest.completeWithServiceUnavailable();
				}
				
				References.cleanup(fixRequest);
			}
		}
		
		/**
		 * Sends two queries at construction, the filtered event log and the event-log system
		 * identifiers, and answers only when both have ended.
		 */
		private static final class GetEventLogOperation extends BaseReferenceCountedObject 
				implements ReferenceCountedPendingOperation {
			
			public static final ReferenceCountedObjectSort SORT = 
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetEventLogOperation.class);
			
			private final Imp fixClosure;
			private final RpcRequest fixRequest;
			private final PbFutureResult<AnynodeMonitorQueryEventLogResponseData, ? extends MonitorBackendException> 
					getEventLogResult;
			private final PbFutureResult<AnmMonitorEventlogSystemIdentifierList, ? extends MonitorBackendException> 
					getEventLogSystemIdentifier;
			private boolean intEnd;
			
			public GetEventLogOperation(
					Imp closure,
					RpcRequest request,
					MonitorBackend monitorBackend,
					MonitorGetEventLogRequestData requestData ) {
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(request, "request");
				
				fixClosure = closure;
				fixRequest = References.retain(request);
				
				fixClosure.isTrs.append( getClass(), "GetEventLogOperation", "Getting Event Log..." );
				
				// The filter from the request payload is passed through unchanged.
				getEventLogResult = monitorBackend.queryEventLog( 
										AnynodeMonitorQueryEventLogRequestData.newInstance( requestData.getFilter()) );
						
				getEventLogSystemIdentifier = monitorBackend.queryEventLogSystemIdentifier();
				
				getEventLogResult.addEndSignalable( fixClosure.isTask.asSignalable() );
				getEventLogSystemIdentifier.addEndSignalable( fixClosure.isTask.asSignalable() );
			}

			@Override
			public final boolean process() {
				synchronized ( isMonitor ) {
					checkReleased();
					
					if ( intEnd ) {
						return true;
					}
					
					// Both futures must have ended; for example, if the log has arrived but the
					// identifiers have not, this returns `false` and the identifiers' end signal
					// triggers another try.
					if ( getEventLogResult.isEnd() == false || getEventLogSystemIdentifier.isEnd() == false ) {
						return false;
					}
					
					AnynodeMonitorQueryEventLogResponseData eventLogResponseData;
					AnmMonitorEventlogSystemIdentifierList systemIdentifierList;
					try {
						// Either future may throw; one failure fails the whole request, so no
						// partial log is returned.
						eventLogResponseData = getEventLogResult.get();
						systemIdentifierList = getEventLogSystemIdentifier.get();
					} catch (MonitorBackendException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer( getClass(), "process", "Getting Event Log failed.", e, false );
						
						if ( e instanceof MonitorBackendNoIpcServiceException ) {
							fixRequest.completeWithError( MonitorUnavailableRpcException.newInstance() );
						} else {
							fixRequest.completeWithError( AnynodefeReasonRpcException.newInstance("Requesting event log failed.") );
						}
						
						intEnd = true;
						return true;
					}
					
					// The answer combines the entries and total count from the log query with the
					// identifier list from the second query.
					fixRequest.complete( MonitorGetEventLogResponseData.Builder.newInstance()
											.setEntries( eventLogResponseData.getEntries() )
											.setTotalCount(eventLogResponseData.getTotalCount() )
											.setSystemIdentifiers( systemIdentifierList )
											.build()									
											.store() );					
					fixClosure.isTrs.append(getClass(), "process", "Getting event log successful." );
					
					intEnd = true;
					return true;					
				}
			}

			@Override
			protected void onRelease() {
				// Both signalables are removed, matching the two added in the constructor.
				getEventLogResult.removeEndSignalable( fixClosure.isTask.asSignalable() );
				getEventLogSystemIdentifier.removeEndSignalable( fixClosure.isTask.asSignalable() );
				
				if ( fixRequest.isCompleted() == false ) {
					fixRequest.completeWithServiceUnavailable();
				}
				
				References.cleanup(fixRequest);
			}
		}
		
		/**
		 * Sends the event-log reset at construction with the user display name and caller-address
		 * text, then waits on one future, in the same way as the call-history reset.
		 */
		private static final class ResetEventLogOperation extends BaseReferenceCountedObject 
				implements ReferenceCountedPendingOperation {
		
			public static final ReferenceCountedObjectSort SORT = 
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResetEventLogOperation.class);
			
			private final Imp fixClosure;
			private final RpcRequest fixRequest;
			private final PbFutureResult<AnynodeMonitorResetEventLogResponseData, ? extends MonitorBackendException> 
					resetEventLogResult; 
			private boolean intEnd;						
			
			public ResetEventLogOperation(
					Imp closure, 
					RpcRequest request, 
					MonitorBackend monitorBackend, 
					String user, 
					String host) {			
				
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(request, "request");
				
				fixClosure = closure;
				fixRequest = References.retain(request);
				
				fixClosure.isTrs.append( getClass(), "ResetEventLogOperation", "Resetting event log..." );
				
				resetEventLogResult = monitorBackend.resetEventLog( 
										AnynodeMonitorResetEventLogRequestData.newInstance(user, host) );
				
				resetEventLogResult.addEndSignalable( fixClosure.isTask.asSignalable() );
			}
			
			@Override
			public final boolean process() {
				synchronized ( isMonitor ) {
					checkReleased();
					
					// Returns done at once once the request has been answered, without reading the
					// future again.
					if ( intEnd ) {
						return true;
					}
					
					if ( resetEventLogResult.isEnd() == false ) {
						return false;
					}
					
					AnynodeMonitorResetEventLogResponseData responseData;
					try {
						responseData = resetEventLogResult.get();
					} catch (MonitorBackendException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer( getClass(), "process", "Resetting event log failed.", e, false );
						
						// Same error mapping as the other operations: no IPC service gives
						// monitor-unavailable, anything else gives a generic reason error.
						if ( e instanceof MonitorBackendNoIpcServiceException ) {
							fixRequest.completeWithError( MonitorUnavailableRpcException.newInstance() );
						} else {
							fixRequest.completeWithError( AnynodefeReasonRpcException.newInstance("Resetting event log failed.") );
						}
						
						intEnd = true;
						return true;
					}
					
					// The backend's succeeded flag is passed through unchanged into the response.
					fixRequest.complete( MonitorResetEventLogResponseData.Builder.newInstance()
										.setSucceeded( responseData.isSucceeded() )
										.build()
										.store() );
					
					fixClosure.isTrs.append(getClass(), "process", "Resetting event log failed successful." );
					
					intEnd = true;
					return true;
				}
			}

			@Override
			protected void onRelease() {
				// Removes the signalable added in the constructor, then answers any still-open
				// request before releasing it.
				resetEventLogResult.removeEndSignalable( fixClosure.isTask.asSignalable() );
				
				if ( fixRequest.isCompleted() == false ) {
					fixRequest.completeWithServiceUnavailable();
				}
				
				References.cleanup(fixRequest);
			}
		}
		
		/**
		 * Waits on a future created and signal-registered by the caller; it holds no Imp reference
		 * and, unlike the other operations, removes no end signalable on release.
		 */
		private static final class TerminateRegisteredClientOperation extends BaseReferenceCountedObject 
				implements ReferenceCountedPendingOperation {
			
			public static final ReferenceCountedObjectSort SORT = 
					ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TerminateRegisteredClientOperation.class);
			
			/**
			 * The only operation without a closure; it needs neither the trace stream nor the task
			 * because the handler registered the signalable.
			 */
			private final RpcRequest fixRequest;
			private final PbFutureResult<PbVoid, ? extends MonitorBackendException> fixResult;
			
			private boolean intEnd;
			
			public TerminateRegisteredClientOperation(
					RpcRequest request,
					PbFutureResult<PbVoid, ? extends MonitorBackendException> result ) {
				super(SORT);
				
				PbArguments.checkNotNull(request, "request");
				
				fixRequest = References.retain(request);
				// The future is stored as given; only the request is retained.
				fixResult = result;
			}

			@Override
			public final boolean process() {
				synchronized ( isMonitor ) {
					checkReleased();
					
					if ( intEnd ) {
						return true;
					}
					
					if ( fixResult.isEnd() == false ) {
						return false;
					}
					
					// The future carries no value; success completes the request with no payload.
					try {
						@SuppressWarnings("unused")
						PbVoid nothing = fixResult.get();
						fixRequest.complete();
					} catch (MonitorBackendException e) {
						if ( e instanceof MonitorBackendNoIpcServiceException ) {
							fixRequest.completeWithError( MonitorUnavailableRpcException.newInstance() );
						} else {
							fixRequest.completeWithError( 
									AnynodefeReasonRpcException.newInstance("Terminating registered client failed." ) );
						}
					}
					
					// Reached after success and after either failure answer, so any later call
					// returns done immediately.
					intEnd = true;
					return true;
				}
			}

			@Override
			protected void onRelease() {
				// Any request still open when the operation is released is answered with service
				// unavailable, so no client is left without a reply.
				if ( fixRequest.isCompleted() == false ) {
					fixRequest.completeWithServiceUnavailable();
				}
				
				References.cleanup(fixRequest);
			}
		}
	}
}
